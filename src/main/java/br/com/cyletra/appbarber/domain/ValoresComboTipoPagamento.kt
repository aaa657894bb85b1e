/*
 * Plain holder for one payment-type option, with every field a string that defaults to empty when
 * not supplied.
 */
package br.com.cyletra.appbarber.domain

data class ValoresComboTipoPagamento(
    var tpacodigo: String = "",
    var tpadescricao: String = "",
    var tpacartao: String = "",
    var tpadisapresentacao: String = "",
    var disponivel: String = "",
    var tbacodigo: String = "",
    var figcaminho: String = "",
    var tpapagonline: String = "",
    var tpaponto: String = ""
)
