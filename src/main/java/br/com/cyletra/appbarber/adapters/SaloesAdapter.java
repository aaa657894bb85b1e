/*
 * Shows a list of SaloesLV entries in a RecyclerView, each row with a logo loaded by Picasso, a
 * name and a distance. Binding starts a Picasso request into a Target kept on the holder. The next
 * bind of the same holder cancels that request first, so an older, slower load cannot overwrite
 * the new row's logo. Row clicks go to the listener from setRecyclerViewOnClickListenerHack, and
 * addListItem and removeListItem edit the constructor's list before notifying.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.SaloesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class SaloesAdapter extends RecyclerView.Adapter<SaloesAdapter.SaloesHolder>{

    private List<SaloesLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    private Activity activity;



    private Funcoes funcoes;

    public SaloesAdapter(Activity a, Context c, List<SaloesLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contexto   = c;
        this.activity = a;
        funcoes = new Funcoes(this.contexto);

    }

    @Override
    public SaloesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.saloes_list, viewGroup, false);
        SaloesHolder spvh = new SaloesHolder(v);
        return spvh;
    }

    @Override
    public void onBindViewHolder(final SaloesAdapter.SaloesHolder myViewHolder, final int position) {
        String imageUrl;
        // Picasso rejects an empty path, so an empty image string is swapped for a fixed URL; when
        // that does not load, the error drawable (the logo) appears. getImagem must not return
        // null.
        if(mList.get(position).getImagem().equals("")){
        imageUrl = "http://about:blank" ;
        } else{
        imageUrl = mList.get(position).getImagem();
        }

        final String urlFoto = imageUrl;

        // Cancels the request this holder started at its previous bind; on the first bind
        // logoTarget is still null.
        if (myViewHolder.logoTarget != null) {
            Picasso.get().cancelRequest(myViewHolder.logoTarget);
        }

        Picasso.get()
                .load(imageUrl)
                .error(R.drawable.logo)
                .placeholder(R.drawable.logo)
                .into(myViewHolder.logoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        Log.e("width image","Width: " + width);
                        Log.e("height image","height: " + height);
                        // Only logs: a 1200 x 800 image is logged with its URL because its width
                        // exceeds 1000, and the bitmap is shown either way.
                        if(height > 1000 || width > 1000){
                            Log.e("URL IMAGEM TAMANHO", urlFoto);
                        }
                        myViewHolder.logoSalao.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        myViewHolder.logoSalao.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        myViewHolder.logoSalao.setImageDrawable(placeHolderDrawable);
                    }
                });



        myViewHolder.nomeSalao.setText(mList.get(position).getNome());
        myViewHolder.distanciaSalao.setText(mList.get(position).getDistancia());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SaloesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView logoSalao;
        public TextView  nomeSalao;
        public TextView distanciaSalao;
        public RelativeLayout itemlist_salao;
        /**
         * Holds the Picasso target of the current load, both to keep it reachable and to cancel it
         * on rebind.
         */
        public Target logoTarget;


        public SaloesHolder(View itemView){
            super(itemView);
            itemlist_salao  = (RelativeLayout) itemView.findViewById(R.id.itemlist_salao);
            logoSalao       = (ImageView) itemView.findViewById(R.id.imgLogoSalao);
            nomeSalao       = (TextView) itemView.findViewById(R.id.textNomeSalao);
            distanciaSalao  = (TextView) itemView.findViewById(R.id.textDistanciaSalao);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No listener means clicks do nothing; otherwise the listener gets the view and this
            // holder's position.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }

        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack ro){
        mRecyclerViewOnClickListenerHack = ro;
    }

    /**
     * c is appended at the end, and i is the position reported to notifyItemInserted.
     */
    public void addListItem(SaloesLV c, int i){
        mList.add(c);
        notifyItemInserted(i);
    }

    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public SaloesLV getItemSalao(int position){
        return mList.get(position);
    }
}
