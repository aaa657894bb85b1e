/*
 * Carries one set of commission figures as mutable String properties; it has no logic of its own,
 * so it neither parses nor formats the amounts.
 */
package br.com.cyletra.appbarber.domain

/**
 * No property has a default, so every constructor call must supply all nineteen values.
 */
data class ComissoesTotalLV(

    var SerBruto: String,
    var SerLiq: String,
    var SerDescontado: String,

    var ProdBruto: String,
    var ProdLiq: String,
    var ProdDescontado: String,

    var ValorVale: String,
    var ValorComanda: String,

    var SaldoBruto: String,
    var SaldoLiq: String,
    var SaldoDescontado: String,

    var TotalVale: String,
    var TotalComanda: String,

    var TotalPacote: String,
    var TotalPacoteLiq: String,
    var TotalPacoteDescontado: String,

    var AuxiliarBruto: String,
    var AuxiliarLiquido: String,
    var AuxiliarDescontado: String

)
