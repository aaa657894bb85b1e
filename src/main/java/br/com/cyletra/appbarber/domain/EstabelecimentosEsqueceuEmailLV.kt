/*
 * Groups client and company identifiers with contact fields, all mutable strings; data-class
 * equality compares all nine.
 */
package br.com.cyletra.appbarber.domain

data class EstabelecimentosEsqueceuEmailLV(
    var CodigoCliente : String , var Cliente : String , var Empresa : String , var CodigoEmpresa : String , var Email : String , var Celular: String , var Facebook : String , var Apple : String, var MensagemSMS : String )
