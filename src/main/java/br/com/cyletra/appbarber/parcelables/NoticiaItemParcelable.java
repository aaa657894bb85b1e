/*
 * Carries a news item's four string fields, any of which may be null, to the receiving screen:
 * setters fill it, writeToParcel flattens it and CREATOR rebuilds it through the protected Parcel
 * constructor.
 */
package br.com.cyletra.appbarber.parcelables;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item handed to NewsActivity in the "noticiaParcelable" extra. The fields are parcelled
 * as strings in a fixed order, which the Parcel constructor and writeToParcel must share.
 */
public class NoticiaItemParcelable implements Parcelable {
    private String data;
    private String title;
    private String descricao;
    private String urlImagem;

    public NoticiaItemParcelable() {
    }

    /**
     * Must read data, title, descricao and urlImagem in the order writeToParcel writes them; a
     * mismatch raises no error, it only leaves fields holding each other's text.
     */
    protected NoticiaItemParcelable(Parcel in) {
        data = in.readString();
        title = in.readString();
        descricao = in.readString();
        urlImagem = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(title);
        dest.writeString(descricao);
        dest.writeString(urlImagem);
    }

    @Override
    public int describeContents() {
        // Returns 0 since the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<NoticiaItemParcelable> CREATOR = new Creator<NoticiaItemParcelable>() {
        @Override
        public NoticiaItemParcelable createFromParcel(Parcel in) {
            return new NoticiaItemParcelable(in);
        }

        @Override
        public NoticiaItemParcelable[] newArray(int size) {
            return new NoticiaItemParcelable[size];
        }
    };

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }
}
