/*
 * Holds five mutable string fields with no defaults, so callers must pass every value when
 * constructing.
 */
package br.com.cyletra.appbarber.domain

data class ValoresComboDespesas(
    var pescodigo: String,
    var tdecodigo: String,
    var descricao: String,
    var tdevale: String,
    var vale: String,
)
