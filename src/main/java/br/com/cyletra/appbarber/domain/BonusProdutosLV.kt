/*
 * Holds a bonus item's service, image URL, type, points and code as strings.
 */
package br.com.cyletra.appbarber.domain

data class BonusProdutosLV(
    var servico: String,
    var urlFigura: String,
    var tipo: String,
    var pontos: String,
    var codigo: String
)
