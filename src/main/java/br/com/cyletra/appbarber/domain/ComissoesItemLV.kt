/*
 * Holds one commission entry as a plain data class, with names, amounts, percentage, client, date
 * and totals all kept as text.
 */
package br.com.cyletra.appbarber.domain

/**
 * All fifteen properties are mutable Strings, so amounts stay unparsed, and the generated equals,
 * hashCode and copy cover every field.
 */
data class ComissoesItemLV(
    var nome: String,
    var descricao: String,
    var valor: String,
    var valorLiq: String,
    var comissaoPrincipal: String,
    var comissaoPrincipalLiq: String,
    var porcentagem: String,
    var cliente: String,
    var data: String,
    var totalServicoLiq: String,
    var totalServico: String,
    var totalProduto: String,
    var totalPrincipal: String,
    var totalPrincipalLiq: String,
    var totalPrincipalDescontado: String
)
