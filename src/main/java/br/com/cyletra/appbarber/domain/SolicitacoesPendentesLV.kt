/*
 * Holds five mutable String properties per record; data-class equality compares all five,
 * including the date text.
 */
package br.com.cyletra.appbarber.domain

data class SolicitacoesPendentesLV (var codigo: String,
                            var nome: String,
                            var imagem: String,
                            var status: String,
                            var data: String)
