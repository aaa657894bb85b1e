/*
 * Holds one professional's name, photo, default time, prices and discount text as mutable strings,
 * each defaulting to empty.
 */
package br.com.cyletra.appbarber.domain

data class ValoresComboProfissional(
    var codigo: String = "",
    var nome: String= "",
    var foto: String = "",
    var tempopadrao: String = "",
    var valorservico: String = "",
    var valorservicodesconto: String = "",
    var textoDesconto: String = ""
)
