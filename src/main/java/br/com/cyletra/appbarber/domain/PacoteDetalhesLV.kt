/*
 * Holds one package detail record as thirteen mutable text fields, each empty by default, so an
 * instance can be created without arguments and filled in afterwards.
 */
package br.com.cyletra.appbarber.domain

/**
 * Quantities, dates and values are all kept as strings, so any arithmetic or date handling needs
 * parsing first.
 */
data class PacoteDetalhesLV(var codigo: String = "",
                               var ppacodigo: String = "",
                               var comcodigo: String = "",
                               var dataCadastro: String = "",
                               var citquantidade: String = "",
                               var citvalor: String = "",
                               var citvalorunitario: String = "",
                               var servico: String = "",
                               var produto: String = "",
                               var tipo: String = "",
                               var profissional: String = "",
                               var ptequantidade: String = "",
                               var ptevalor: String = "")
