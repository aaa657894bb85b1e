/*
 * Holds card details as mutable Strings; each property defaults to empty text, so CreditCardsLV()
 * yields a blank record.
 */
package br.com.cyletra.appbarber.domain

data class CreditCardsLV(
    var codigo :String = "",
    var brand: String = "",
    var descricao: String = "",
    var nome: String = "",
    var numero: String = "",
    var mes: String = "",
    var ano: String = ""
)
