/*
 * Holds six mutable String properties; valor and total stay text, so arithmetic needs parsing, and
 * equality compares all six.
 */
package br.com.cyletra.appbarber.domain

data class ValeItemLV (var codigo: String,
                                var nome: String,
                                var descricao: String,
                                var valor: String,
                                var data: String,
                                var total: String)
