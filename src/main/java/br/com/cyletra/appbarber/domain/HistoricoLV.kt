/*
 * Seven required mutable strings; the date, points and value stay text, unparsed.
 */
package br.com.cyletra.appbarber.domain

data class HistoricoLV(
    var servico : String,
    var status: String,
    var dataini: String,
    var profisional : String,
    var pagamento: String,
    var pontos : String,
    var valor : String
)
