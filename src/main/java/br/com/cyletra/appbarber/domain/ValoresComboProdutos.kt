/*
 * Holds one product record as a mutable data class whose fields are all strings defaulting to
 * empty, so an instance can be built with no arguments and filled in field by field.
 */
package br.com.cyletra.appbarber.domain

/**
 * Equality, hashCode and copy cover every listed field, so two records match only when all texts
 * match; amounts such as valor stay text and need parsing before arithmetic.
 */
data class ValoresComboProdutos(

   //VARIAVEIS

    var codigo: String = "",

    var descricao: String = "",

    var marca: String = "",

    var categoria: String = "",

    var valor: String = "",

    var valorvenda: String = "",

    var valorcompra: String = "",

    var saldo: String = "",

    var ponto: String = "",

    var ponacumula: String = "",

    var usaponto: String = "",

    var figura: String = "",

    var qtdminima: String = "",

    var statusqtdminima: String = "",

    var forcodigo: String = "",

    var procomissao: String = "",

    var comissao: String = "",

    var obs: String = "",

    var valorprofissional: String = "",

    var tcacodigo: String = "",

    var moeda: String = ""

)
