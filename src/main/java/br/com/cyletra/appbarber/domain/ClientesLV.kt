/*
 * Holds one client's profile and contact fields as strings.
 */
package br.com.cyletra.appbarber.domain

/**
 * All fields default to empty, so it can be built without arguments.
 */
data class ClientesLV(
    var nome: String = "",
    var urlFigura: String = "",
    var email: String = "",
    var pontos: String = "",
    var codigo: String = "",
    var celular: String = "",
    var telefone: String = "",
    var nascimento: String = "",
    var login: String = "",
    var cpf: String = "",
    var ddi: String = ""
)
