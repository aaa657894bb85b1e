/*
 * Four string fields plus an Int iconeRid, all required at construction.
 */
package br.com.cyletra.appbarber.domain

data class RewardsPontosLV(
    var descricao: String,
    var iconeRid: Int,
    var dataExpiracao: String,
    var dataGeracao: String,
    var pontos: String
)
