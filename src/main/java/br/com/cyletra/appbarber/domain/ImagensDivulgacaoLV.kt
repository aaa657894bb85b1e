/*
 * A code, description and image, each a required mutable string.
 */
package br.com.cyletra.appbarber.domain

data class ImagensDivulgacaoLV(
    var codigo : String,
    var descricao : String,
    var imagem : String
)
