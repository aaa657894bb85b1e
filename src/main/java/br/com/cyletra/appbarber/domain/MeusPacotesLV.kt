/*
 * Holds nine mutable String fields, all defaulting to empty, so an instance needs no constructor
 * arguments; counts and dates stay text.
 */
package br.com.cyletra.appbarber.domain

data class MeusPacotesLV (
    var ppacodigo : String = "",
    var paccodigo : String = "",
    var ptecodigo : String = "",
    var descricao : String = "",
    var qtdusada : String = "",
    var qtdsessao : String= "",
    var dataCadastro : String = "",
    var dataExpiracao : String = "",
    var pagOnline: String = "")
