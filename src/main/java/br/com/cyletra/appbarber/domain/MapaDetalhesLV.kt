/*
 * Ten required strings describe a place; latitude, longitude and distance stay text and need
 * parsing before arithmetic.
 */
package br.com.cyletra.appbarber.domain

data class MapaDetalhesLV (
    var nome : String,
    var endereco: String,
    var telefone: String,
    var cidade : String,
    var latitude : String,
    var longitude : String,
    var email : String,
    var imagem : String,
    var distancia : String,
    var codigo : String
)
