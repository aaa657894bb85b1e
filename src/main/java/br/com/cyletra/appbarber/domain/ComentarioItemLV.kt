/*
 * Data holder whose seven fields, including nota and media, are all mutable Strings.
 */
package br.com.cyletra.appbarber.domain

data class ComentarioItemLV (
        var codigo:String,
        var nota:String,
        var comentario:String,
        var data:String,
        var nome:String,
        var imagem:String,
        var media:String

        )
