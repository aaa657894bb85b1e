/*
 * Data holder of six mutable String fields, so valor and total are text, not numbers.
 */
package br.com.cyletra.appbarber.domain

data class ComissaoComandaItemLV (
        var codigo:String,
        var nome:String,
        var descricao:String,
        var valor:String,
        var data:String,
        var total:String
        )
