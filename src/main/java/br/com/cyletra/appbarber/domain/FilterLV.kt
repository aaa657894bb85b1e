/*
 * Three mutable strings (code, text, image), each defaulting to empty.
 */
package br.com.cyletra.appbarber.domain

data class FilterLV (
    var filter_cod : String = "",
    var filter_text : String = "",
    var filter_image : String = ""
)
