/*
 * Carries a client's seven string fields, any of which may be null. Code fills it with the empty
 * constructor and the setters; Android flattens it through writeToParcel and rebuilds it in the
 * receiving screen through CREATOR, which calls the protected Parcel constructor.
 */
package br.com.cyletra.appbarber.parcelables;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client handed to AlteraCliente in the "clienteParcelable" extra. The fields are parcelled as
 * strings in a fixed order, which the Parcel constructor and writeToParcel must share.
 */
public class ClienteItemParcelable implements Parcelable {
    private String nome;
    private String email;
    private String celular;
    private String ddi;
    private String urlImagem;
    private String codigo;
    private String datanascimento;

    /**
     * Needed beside the Parcel constructor so callers can build an empty instance and fill it with
     * setters; every field starts null.
     */
    public ClienteItemParcelable() {
    }

    /**
     * Reads in the same order writeToParcel writes; because all seven values are strings, swapping
     * two lines compiles and runs but puts, say, the email into nome.
     */
    protected ClienteItemParcelable(Parcel in) {
        nome = in.readString();
        email = in.readString();
        celular = in.readString();
        ddi = in.readString();
        urlImagem = in.readString();
        codigo = in.readString();
        datanascimento = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also takes null, and readString then returns null, so unset fields stay null
        // after the round trip.
        dest.writeString(nome);
        dest.writeString(email);
        dest.writeString(celular);
        dest.writeString(ddi);
        dest.writeString(urlImagem);
        dest.writeString(codigo);
        dest.writeString(datanascimento);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its exact name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<ClienteItemParcelable> CREATOR = new Creator<ClienteItemParcelable>() {
        @Override
        public ClienteItemParcelable createFromParcel(Parcel in) {
            return new ClienteItemParcelable(in);
        }

        @Override
        public ClienteItemParcelable[] newArray(int size) {
            return new ClienteItemParcelable[size];
        }
    };

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getDdi() {
        return ddi;
    }

    public void setDdi(String ddi) {
        this.ddi = ddi;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDatanascimento() {
        return datanascimento;
    }

    public void setDatanascimento(String datanascimento) {
        this.datanascimento = datanascimento;
    }
}
