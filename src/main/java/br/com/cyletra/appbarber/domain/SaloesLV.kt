/*
 * Holds one record of fourteen mutable String properties; coordinates and distance stay text,
 * unparsed and unchecked.
 */
package br.com.cyletra.appbarber.domain

/**
 * As a data class, equals, hashCode, toString and copy cover every property, so changing any var
 * also changes its hash.
 */
data class SaloesLV ( var nome: String,
                      var endereco:String,
                      var telefone: String,
                      var cidade:String,
                      var latitude: String,
                      var longitude: String,
                      var email:String,
                      var imagem: String,
                      var distancia: String,
                      var codigo: String,
                      var abreviatura: String,
                      var credenciado: String,
                      var siscodigo:String,
                      var mensagem: String) {
}
