/*
 * Holds one row of comanda item data as a plain record, with every value, even comValorTot,
 * valorItem and quantidade, kept as a non-null String.
 */
package br.com.cyletra.appbarber.domain

/**
 * As a data class, its equals, hashCode, toString and copy use all 26 properties, and each var can
 * be reassigned after construction.
 */
data class ComandaItensFinalizaLV(
    var comCodigo: String,
    var codigoItem: String,
    var proSerCodigo: String,
    var comDatCadastro: String,
    var comValorTot: String,
    var valorItem: String,
    var valorUnit: String,
    var usuCadastro: String,
    var nomeCliente: String,
    var descontoItem: String,
    var quantidade: String,
    var comissao: String,
    var produto: String,
    var servico: String,
    var profissional: String,
    var tipoDesconto: String,
    var comissaoPadrao: String,
    var existePacote: String,
    var nomePacote: String,
    var ppdCodigo: String,
    var comissaoPrincipal: String,
    var encaixe: String,
    var venda: String,
    var proValor: String,
    var cortesia: String,
    var pagonline: String
)
