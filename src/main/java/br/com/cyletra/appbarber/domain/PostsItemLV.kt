/*
 * Holds one post as nine string fields with no defaults, so every value, including counts such as
 * likes, must be passed as text.
 */
package br.com.cyletra.appbarber.domain

data class PostsItemLV (var nome:String,
                        var fotousuario:String,
                        var imagem:String,
                        var data:String,
                        var likes:String,
                        var islike:String,
                        var descricao:String,
                        var codigo:String,
                        var usucadastro:String )
