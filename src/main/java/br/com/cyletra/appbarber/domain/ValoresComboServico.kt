/*
 * Holds a record of sixteen mutable String properties, each defaulting to empty, so an instance
 * can be created without arguments and filled in later.
 */
package br.com.cyletra.appbarber.domain

/**
 * As a data class, it gets equals, hashCode, toString and copy built from all sixteen constructor
 * properties.
 */
data class ValoresComboServico(
    var codigo: String = "",
    var nome: String = "",
    var valor: String = "",
    var tempo: String = "",
    var imagem: String = "",
    var tipoValor: String = "",
    var descontoDiaInteiro: String = "",
    var descontoValor: String = "",
    var descontoTexto: String = "",
    var desconto1: String = "",
    var desconto2: String = "",
    var descontoHoraIni1: String = "",
    var descontoHoraFim1: String = "",
    var descontoHoraIni2: String = "",
    var descontoHoraFim2: String = "",
    var obs: String = ""
)
