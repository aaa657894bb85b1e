/*
 * Data class with no defaults; iconeRid is its only Int property.
 */
package br.com.cyletra.appbarber.domain

data class BonusItemLV (
        var servico: String,
        var iconeRid: Int,
        var horaExp: String,
        var pontos: String
)
