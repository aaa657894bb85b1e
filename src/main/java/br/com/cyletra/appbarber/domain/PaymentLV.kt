/*
 * Carries one payment entry as four string fields, all empty by default.
 */
package br.com.cyletra.appbarber.domain

data class PaymentLV( var codigo:String="",
                      var descricao:String="",
                      var valor:String="",
                      var quantidade:String="")
