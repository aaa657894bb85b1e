/*
 * Mutable data class of seven String properties, none defaulted, so every constructor call passes
 * all.
 */
package br.com.cyletra.appbarber.domain

data class AgendaListaLV (
        var codigo: String,
        var nome: String,
        var imagem: String,
        var status: String,
        var servico: String,
        var valor: String,
        var data: String

)
