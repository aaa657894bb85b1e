/*
 * Carries a package offer's fields, all nullable strings, between Android components through a
 * Parcel. The Parcel constructor and writeToParcel handle the same eleven fields in the same
 * order, and CREATOR lets the platform rebuild instances and arrays from that data.
 */
package br.com.cyletra.appbarber.parcelables

import android.os.Parcel
import android.os.Parcelable

class PacoteDisponivelParcelable() : Parcelable {
    var codigo: String? = null
    var descricao: String? = null
    var valor_venda: String? = null
    var valor_total: String? = null
    var data_cadastro: String? = null
    var observacao: String? = null
    var disponivel: String? = null
    var expiracao: String? = null
    var pagonline: String? = null
    var imagem: String? = null
    var qtd_max_parcelas: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both, or every later field gets the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        codigo = parcel.readString()
        descricao = parcel.readString()
        valor_venda = parcel.readString()
        valor_total = parcel.readString()
        data_cadastro = parcel.readString()
        observacao = parcel.readString()
        disponivel = parcel.readString()
        expiracao = parcel.readString()
        pagonline = parcel.readString()
        imagem = parcel.readString()
        qtd_max_parcelas = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigo)
        parcel.writeString(descricao)
        parcel.writeString(valor_venda)
        parcel.writeString(valor_total)
        parcel.writeString(data_cadastro)
        parcel.writeString(observacao)
        parcel.writeString(disponivel)
        parcel.writeString(expiracao)
        parcel.writeString(pagonline)
        parcel.writeString(imagem)
        parcel.writeString(qtd_max_parcelas)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the class's static CREATOR field when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PacoteDisponivelParcelable> {
        override fun createFromParcel(parcel: Parcel): PacoteDisponivelParcelable {
            return PacoteDisponivelParcelable(parcel)
        }

        override fun newArray(size: Int): Array<PacoteDisponivelParcelable?> {
            return arrayOfNulls(size)
        }
    }

}
