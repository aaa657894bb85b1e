/*
 * Holds one record as eleven mutable strings; each defaults to empty, so an instance can be built
 * with no arguments and filled in later.
 */
package br.com.cyletra.appbarber.domain

data class ProntuarioLV (
    var agecodigo:String = "",
    var pescodigo:String = "",
    var adecodigo:String = "",
    var agedatinicio:String = "",
    var serdescricao:String = "",
    var pafimagem:String = "",
    var cliente: String = "",
    var profissional: String = "",
    var detalhes: String = "",
    var material: String = "",
    var corte: String = ""
)
