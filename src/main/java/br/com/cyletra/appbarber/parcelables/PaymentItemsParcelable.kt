/*
 * Carries a payment item's code, description, value and quantity through a Parcel; the Parcel
 * constructor reads the four fields in the order writeToParcel writes them, and CREATOR rebuilds
 * instances and arrays.
 */
package br.com.cyletra.appbarber.parcelables

import android.os.Parcel
import android.os.Parcelable

class PaymentItemsParcelable() : Parcelable {
    var codigo: String? = null
    var descricao: String? = null
    var valor: Float? = null
    var qtd: Int? = null

    constructor(parcel: Parcel) : this() {
        // A null string written to the parcel is read back as null, so these fields may be
        // null after unparcelling.
        codigo = parcel.readString()
        descricao = parcel.readString()
        // The float and int are read as primitives, so valor and qtd are never null after
        // unparcelling.
        valor = parcel.readFloat()
        qtd = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigo)
        parcel.writeString(descricao)
        // valor and qtd must be set before parcelling; if either is null, the !! throws
        // NullPointerException.
        parcel.writeFloat(valor!!)
        parcel.writeInt(qtd!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentItemsParcelable> {
        override fun createFromParcel(parcel: Parcel): PaymentItemsParcelable {
            return PaymentItemsParcelable(parcel)
        }

        override fun newArray(size: Int): Array<PaymentItemsParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
