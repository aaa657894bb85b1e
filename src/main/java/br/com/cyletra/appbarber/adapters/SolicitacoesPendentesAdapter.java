/*
 * Shows SolicitacoesPendentesLV entries as RecyclerView cards with a logo, a name and a status
 * word, and forwards row taps to a RecyclerViewOnClickListenerHack with the tapped position. The
 * list passed to the constructor is used directly: addListItem and removeListItem change it and
 * then notify the RecyclerView.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.SolicitacoesPendentesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import customfonts.MyTextView2;

import java.util.List;

public class SolicitacoesPendentesAdapter extends RecyclerView.Adapter<SolicitacoesPendentesAdapter.SolicitacoesPendentesHolder> {

    private Context context;
    private List<SolicitacoesPendentesLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Funcoes funcoes;
    private String id;
    private Activity activity;

    public SolicitacoesPendentesAdapter(Activity a, Context c, List<SolicitacoesPendentesLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        activity = a;
        funcoes = new Funcoes(context);
        // The preference is read once, when the adapter is built, so a later change to the stored
        // id is not seen by this instance.
        id = funcoes.RecuperaPreferencias("id");

    }

    @Override
    public SolicitacoesPendentesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_solicitacoes_pendentes, parent, false);
        SolicitacoesPendentesHolder vh = new SolicitacoesPendentesHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(SolicitacoesPendentesHolder holder, int position) {

        // getImagem must not return null, because equals is called on it. An empty string becomes
        // a placeholder URI, so every bind sets some image.
        String imgUrl = mList.get(position).getImagem();
        String novaImgUrl = imgUrl.equals("") ? "http://about:blank" : imgUrl;
        Uri uri = Uri.parse(novaImgUrl);
        holder.thumbLogo.setImageURI(uri);

        holder.txtNome.setText(mList.get(position).getNome());

        String status, st = mList.get(position).getStatus();
        // Maps "0" to "Reprovado", "1" to "Aprovado", and any other value, such as "2", to
        // "Pendente". These words are fixed strings, not resources, and st must not be null.
        status = st.equals("0") ? "Reprovado" : (st.equals("1") ? "Aprovado" : "Pendente");

        holder.txtStatus.setText(status);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;

    }

    /**
     * Always appends at the end; position only steers the insert notification.
     */
    public void addListItem(SolicitacoesPendentesLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * position must be a valid index of mList, or List.remove throws before the notification is
     * sent.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public SolicitacoesPendentesLV getItemPosts(int position){
        return mList.get(position);
    }

    /**
     * Looks up the card views once per inflated row and sends row taps to the shared listener.
     */
    public class SolicitacoesPendentesHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public CardView card;
        public MyTextView2 txtNome, txtStatus, txtData;
        public SimpleDraweeView thumbLogo;

        public SolicitacoesPendentesHolder(View itemView) {
            super(itemView);

            txtData = (MyTextView2) itemView.findViewById(R.id.txtData);
            txtNome = (MyTextView2) itemView.findViewById(R.id.txtNomeEmpresa);
            txtStatus = (MyTextView2) itemView.findViewById(R.id.txtStatus);
            thumbLogo = (SimpleDraweeView) itemView.findViewById(R.id.thumb_logo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setRecyclerViewOnClickListenerHack has been called.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }


}
