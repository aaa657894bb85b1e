/*
 * Holds codigo, nome and sigla; equality compares all three strings.
 */
package br.com.cyletra.appbarber.domain

data class EstadosLV(
    var codigo : String,
    var nome : String,
    var sigla : String )
