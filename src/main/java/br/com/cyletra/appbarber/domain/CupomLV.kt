/*
 * Holds one coupon record as mutable strings, so datacadastro, datafim, desconto and habilitado
 * stay unparsed text.
 */
package br.com.cyletra.appbarber.domain

data class CupomLV(
    var codigo : String,
    var descricao : String,
    var datacadastro : String,
    var datafim : String,
    var desconto : String,
    var cadastradopor : String,
    var item : String,
    var cupom : String,
    var habilitado : String )
