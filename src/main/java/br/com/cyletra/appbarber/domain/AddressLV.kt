/*
 * Holds one address record as a mutable data class of String fields.
 */
package br.com.cyletra.appbarber.domain

/**
 * All properties default to empty strings, so a no-argument instance works; latitude and longitude
 * are text too.
 */
data class AddressLV (
        var codigo: String = "",
        var descricao: String = "",
        var endereco: String = "",
        var numero: String = "",
        var complemento: String = "",
        var bairro: String = "",
        var cep: String = "",
        var cidcodigo: String = "",
        var cidade: String = "",
        var cidadeestado: String = "",
        var latitude: String = "",
        var longitude: String = "",
        var principal: String = "",
        var penprincipal: String = "",
        var estcodigo: String = "",
        var tpecodigo: String = ""
)
