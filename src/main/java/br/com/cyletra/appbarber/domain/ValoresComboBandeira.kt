/*
 * Holds three mutable string fields, each with a default, so any of them may be omitted when
 * constructing.
 */
package br.com.cyletra.appbarber.domain

data class ValoresComboBandeira(
    var tbacodigo: String = "",
    var tbadescricao: String = "",
    var tbataxa: String = "",
)
