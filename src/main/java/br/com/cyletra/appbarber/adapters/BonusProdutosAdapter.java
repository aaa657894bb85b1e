/*
 * Shows bonus entries in a RecyclerView, with an image, a name and a point value in each row.
 * onCreateViewHolder inflates a row layout for each new holder. onBindViewHolder then fills that
 * row from the BonusProdutosLV at its position and picks a fallback icon by the entry's type. The
 * constructor keeps the caller's list, so addListItem and removeListItem change that list in
 * place. A tap on a row goes through the holder to the RecyclerViewOnClickListenerHack, and taps
 * are ignored until one is set.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.BonusProdutosLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BonusProdutosAdapter extends RecyclerView.Adapter<BonusProdutosAdapter.BonusProdutosHolder> {
    private List<BonusProdutosLV> mList;
    private LayoutInflater mLayoutInflater;
    private Context contexto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public BonusProdutosAdapter(Context c, List<BonusProdutosLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = c;

    }

    @Override
    public BonusProdutosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.produtos_list, parent, false);
        BonusProdutosAdapter.BonusProdutosHolder holder = new BonusProdutosAdapter.BonusProdutosHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BonusProdutosHolder holder, int position) {
        String urlFigura = mList.get(position).getUrlFigura();

        // Picasso rejects an empty path, so an empty URL is replaced before either loader gets it.
        if(urlFigura.equals(""))
            urlFigura = "http://about:blank";

        // Only a type of exactly "servico" picks the services icon. Any other value, including
        // "Servico", gets the products icon. The same drawable is used as the drawee's failure
        // image and as Picasso's placeholder and error image.
        final int imageFailure;
        if(mList.get(position).getTipo().equals("servico"))
            imageFailure = R.drawable.btn_servicos;
        else
            imageFailure = R.drawable.btn_produtos;

        // The failure image is set before the URI, so a failed load from the drawee shows the same
        // icon as a failed Picasso load.
        holder.imgServico.getHierarchy().setFailureImage(contexto.getResources().getDrawable(imageFailure));
        holder.imgServico.setImageURI(Uri.parse(urlFigura));
        Log.e("urlFoto", urlFigura);
        // Picasso loads the same URL into the view. The callback only logs the outcome, so a
        // failed load leaves the error drawable in place and the text below is still bound.
        Picasso.get()
                .load(urlFigura)
                .error(imageFailure)
                .placeholder(imageFailure)
                .into(holder.imgServico, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e("onSuccess()", "Carregou Imagem Produto");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("onError()", "Falha ao carregar Imagem do Produto");
                    }
                });

        holder.servico.setText(mList.get(position).getServico());
        holder.pontos.setText(mList.get(position).getPontos());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * c is always appended to the end of mList, and position is only passed on to
     * notifyItemInserted.
     */
    public void addListItem(BonusProdutosLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removal is by index, so later rows move up by one. An index outside 0..size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public BonusProdutosLV getItemProduto(int position){
        return mList.get(position);
    }

    /**
     * Looks up the image and the two text views in the produtos_list row and sends a tap anywhere
     * on the row to the adapter's listener with the holder's current position.
     */
    public class BonusProdutosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imgServico;
        public TextView servico, pontos;

        public BonusProdutosHolder(View itemView) {
            super(itemView);

            imgServico = (SimpleDraweeView) itemView.findViewById(R.id.imgBonusProduto);
            servico = (TextView)itemView.findViewById(R.id.textServico);
            pontos = (TextView)itemView.findViewById(R.id.textPontos);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null)
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
        }
    }
}
