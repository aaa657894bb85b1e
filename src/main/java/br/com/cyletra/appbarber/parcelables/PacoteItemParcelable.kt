/*
 * Carries a package item's six string fields, any of which may be null, through a Parcel for
 * passing between Android components; the Parcel constructor reads them in the order writeToParcel
 * writes them, and CREATOR rebuilds instances and arrays.
 */
package br.com.cyletra.appbarber.parcelables

import android.os.Parcel
import android.os.Parcelable

class PacoteItemParcelable() : Parcelable {
    var codigo: String? = null
    var descricao: String? = null
    var qtdusada: String? = null
    var qtdsessao: String? = null
    var datacadastro: String? = null
    var dataexp: String? = null

    /**
     * The parcel stores no field names, so swapping two reads here would silently put, for
     * example, qtdsessao into qtdusada.
     */
    constructor(parcel: Parcel) : this() {
        codigo = parcel.readString()
        descricao = parcel.readString()
        qtdusada = parcel.readString()
        qtdsessao = parcel.readString()
        datacadastro = parcel.readString()
        dataexp = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigo)
        parcel.writeString(descricao)
        parcel.writeString(qtdusada)
        parcel.writeString(qtdsessao)
        parcel.writeString(datacadastro)
        parcel.writeString(dataexp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PacoteItemParcelable> {
        override fun createFromParcel(parcel: Parcel): PacoteItemParcelable {
            return PacoteItemParcelable(parcel)
        }

        override fun newArray(size: Int): Array<PacoteItemParcelable?> {
            return arrayOfNulls(size)
        }
    }

}
