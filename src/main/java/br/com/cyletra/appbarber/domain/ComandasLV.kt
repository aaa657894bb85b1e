/*
 * Data holder with eight mutable String fields, so values such as valorTotal and dataCadastro stay
 * unparsed text.
 */
package br.com.cyletra.appbarber.domain

data class ComandasLV  (
        var codigo:String,
        var dataCadastro:String,
        var valorTotal: String,
        var obs:String,
        var codCliente: String,
        var nomeCliente:String,
        var codExterno: String,
        var imgCliente: String
        )
