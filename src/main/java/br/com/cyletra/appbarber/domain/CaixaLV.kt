/*
 * Groups one cash record's fields, amount and date included, as strings, with no parsing or
 * validation.
 */
package br.com.cyletra.appbarber.domain

data class CaixaLV(
    var codigo: String,
    var descricao: String,
    var valor: String,
    var entrada: String,
    var datacadastro: String,
    var proxcaixa: String,
    var comcodigo: String,
    var pagamento: String
)
