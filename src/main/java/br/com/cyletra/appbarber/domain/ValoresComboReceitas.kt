/*
 * Holds two codes and a description as mutable strings; each must be passed, since none has a
 * default.
 */
package br.com.cyletra.appbarber.domain

data class ValoresComboReceitas(
    var pescodigo: String,
    var trecodigo: String,
    var descricao: String
)
