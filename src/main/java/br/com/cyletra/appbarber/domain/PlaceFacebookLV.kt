/*
 * Holds a place's id, name and category as required strings, with no defaults.
 */
package br.com.cyletra.appbarber.domain

data class PlaceFacebookLV(var id:String,
                           var name:String,
                           var category:String)
