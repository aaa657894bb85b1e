/*
 * Holds one package item row as eight mutable text fields that default to empty; as a data class,
 * equality compares all eight.
 */
package br.com.cyletra.appbarber.domain

data class PacoteItensLV(var codigo: String = "",
                         var sercodigo: String = "",
                            var serdescricao: String = "",
                            var procodigo: String = "",
                            var prodescricao: String = "",
                            var ptequantidade: String = "",
                            var citvalor: String = "",
                            var citvalortotal: String = "")
