/*
 * Holds one service record as a mutable data class; every property is a String defaulting to
 * empty, so an instance can be built without arguments and filled in afterwards.
 */
package br.com.cyletra.appbarber.domain

/**
 * Generated equals, hashCode, copy and toString cover all twenty-one properties.
 */
data class ServicosLV(
    var codigo: String = "",
    var descricao: String = "",
    var tempo: String = "",
    var valor: String = "",
    var ponto: String = "",
    var usaPonto: String = "",
    var pitPonto: String = "",
    var duplo: String = "",
    var usaApp: String = "",
    var tempoRetorno: String = "",
    var comissao: String = "",
    var tipoPreco: String = "",
    var observacao: String = "",
    var msgRetorno: String = "",
    var disponivelApr: String = "",
    var disponivelValorApr: String = "",
    var simultaneo: String = "",
    var tcaCodigo: String = "",
    var categoria: String = "",
    var moeda: String = "",
    var imagem: String = ""
)
