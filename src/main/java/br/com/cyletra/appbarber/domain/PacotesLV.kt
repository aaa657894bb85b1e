/*
 * Holds one package record as string fields, each defaulting to empty, so it can be built without
 * arguments.
 */
package br.com.cyletra.appbarber.domain

data class PacotesLV (
var codigo:String="",
var descricao:String="",
var valorVenda:String="",
var valorTotal:String="",
var dataCadastro:String="",
var observacao:String="",
var disponivel:String="",
var expiracao:String="",
var pagOnline:String="",
var imagem:String="",
var qtdMaxParcelas:String=""
)
