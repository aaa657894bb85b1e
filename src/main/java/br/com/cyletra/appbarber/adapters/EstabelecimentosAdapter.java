/*
 * Shows establishments as RecyclerView rows from list_estabelecimentos, each with a logo loaded
 * through a Fresco SimpleDraweeView and a name. The constructor also reads the stored preference
 * "id" through Funcoes into the id field. Taps on a row go to the listener set through
 * setRecyclerViewOnClickListenerHack, along with the row position.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.EstabelecimentosLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import customfonts.MyTextView2;

import java.util.List;

public class EstabelecimentosAdapter extends RecyclerView.Adapter<EstabelecimentosAdapter.EstabelecimentosHolder>{
    private List<EstabelecimentosLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Activity activity;
    private Context context;
    /**
     * Value of the stored "id" preference, read once when the adapter is built, so a later change
     * to the stored value is not seen by this instance.
     */
    private String id;
    private Funcoes funcoes;

    public EstabelecimentosAdapter(Activity a, Context c, List<EstabelecimentosLV> l ) {
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        context = c;
        activity = a;
        funcoes = new Funcoes(context);
        id = funcoes.RecuperaPreferencias("id");

    }

    @Override
    public EstabelecimentosHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.list_estabelecimentos, parent,false);

        EstabelecimentosHolder estabelecimentosHolder = new EstabelecimentosHolder(view);

        return estabelecimentosHolder;
    }

    @Override
    public void onBindViewHolder(final EstabelecimentosHolder estabelecimentosHolder, int position) {

        String imageUrl = mList.get(position).getImagem();
        // An empty image address is replaced by a fixed placeholder URI, so Uri.parse and
        // setImageURI always get a non-empty address; a null address throws NullPointerException
        // on equals.
        if (imageUrl.equals("")) {
            imageUrl = "http://about:blank";
        }
        Uri imageUri = Uri.parse(imageUrl);
        estabelecimentosHolder.thumbLogo.setImageURI(imageUri);
        // Both the logo and the name are set on every bind because holders are recycled between
        // positions.
        estabelecimentosHolder.txtNome.setText(mList.get(position).getNome());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(EstabelecimentosLV l, int position) {
        // The new item is appended at the end while RecyclerView is told about position, so
        // position should be mList.size() - 1.
        mList.add(l);
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the item at index i; an index outside the list throws from List.get.
     */
    public EstabelecimentosLV getItemPosts(int i) {
        return mList.get(i);
    }

    public class EstabelecimentosHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public MyTextView2 txtStatus;
        public SimpleDraweeView thumbLogo;
        public MyTextView2 txtNome;
        public MyTextView2 txtData;

        public EstabelecimentosHolder(View itemView) {
            super(itemView);
            thumbLogo = (SimpleDraweeView) itemView.findViewById(R.id.thumb_logo);
            txtNome = (MyTextView2) itemView.findViewById(R.id.txtNomeEmpresa);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }


}
