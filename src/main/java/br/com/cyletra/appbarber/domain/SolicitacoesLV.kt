/*
 * Holds one record as sixteen mutable String properties; fields for dates and totals stay text, so
 * the code reading them must parse them.
 */
package br.com.cyletra.appbarber.domain

/**
 * As a data class, equals, hashCode and copy use all sixteen properties, so two instances match
 * only when every string matches.
 */
data class SolicitacoesLV (var codigo: String,
                            var nome: String,
                            var cpf: String,
                            var celular: String,
                            var celular2: String,
                            var email: String,
                            var login: String,
                            var senha: String,
                            var datasol: String,
                            var aprovado: String,
                            var dataaprovado: String,
                            var total: String,
                            var facebookid: String,
                            var imagem: String,
                            var scatipo: String,
                            var idterceiro: String)
