package br.com.cyletra.appbarber.parcelables;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved card, passed in an ArrayList under "cards". It is Java so that Kotlin callers can use
 * both setCodigo(..) and the codigo property. The fields are parcelled as strings in a fixed
 * order, which the Parcel constructor and writeToParcel must share.
 */
public class CardsParcelable implements Parcelable {
    private String codigo;
    private String brand;
    private String number;
    private String name;

    public CardsParcelable() {
    }

    protected CardsParcelable(Parcel in) {
        codigo = in.readString();
        brand = in.readString();
        number = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(brand);
        dest.writeString(number);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardsParcelable> CREATOR = new Creator<CardsParcelable>() {
        @Override
        public CardsParcelable createFromParcel(Parcel in) {
            return new CardsParcelable(in);
        }

        @Override
        public CardsParcelable[] newArray(int size) {
            return new CardsParcelable[size];
        }
    };

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
