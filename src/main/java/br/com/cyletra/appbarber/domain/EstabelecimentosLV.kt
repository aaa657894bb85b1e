/*
 * Holds codigo, nome, tipoperfil and imagem as mutable strings.
 */
package br.com.cyletra.appbarber.domain

data class EstabelecimentosLV(
    var codigo : String,
    var nome : String,
    var tipoperfil : String,
    var imagem : String )
