/*
 * Groups five string fields, all required at construction, with pontos kept as text.
 */
package br.com.cyletra.appbarber.domain

data class RewardsItensLV(
    var codigo: String,
    var descricao: String,
    var figura: String,
    var tipo: String,
    var pontos: String
)
