/*
 * Every constructor field is required, with no defaults; only codigo is an Int, and the rest are
 * text.
 */
package br.com.cyletra.appbarber.domain

data class NoticiasItemLV(
    var titulo : String,
    var descricao : String,
    var iconeRid : String,
    var codigo : Int,
    var lida : String,
    var nuscodigo : String,
    var data : String


)
