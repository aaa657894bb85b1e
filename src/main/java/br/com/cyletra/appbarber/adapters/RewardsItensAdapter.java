/*
 * Shows reward items in a RecyclerView, each row with a points label, a description and an image.
 * The image is the item's own figura URL, or a bundled drawable picked by tipo when figura is
 * empty. Row taps go to an optional RecyclerViewOnClickListenerHack with the current adapter
 * position, and the list passed to the constructor is used and changed directly.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.RewardsItensLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RewardsItensAdapter extends RecyclerView.Adapter<RewardsItensAdapter.RewardsItensHolder> {

    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    private LayoutInflater mLayoutInflater;
    private List<RewardsItensLV> mList;

    public RewardsItensAdapter(Context c, List<RewardsItensLV> l){
        this.mList = l;
        this.contexto = c;

        // The inflater is fetched only for a non-null context, and onCreateViewHolder uses it, so
        // rows can be created only if a context was given.
        if (c != null) {
            mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public RewardsItensHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_rewards_itens, parent, false);

        return new RewardsItensHolder(v);
    }

    @Override
    public void onBindViewHolder(RewardsItensHolder rewardsItensHolder, int position) {

        // Builds the label from the points value, a space and the localized R.string.pontos text;
        // for points "150" it is "150" followed by that text.
        rewardsItensHolder.txtRewardsItensPonto.setText(mList.get(position).getPontos() + " " + contexto.getResources().getString(R.string.pontos));
        rewardsItensHolder.txtRewardsItensDescricao.setText(mList.get(position).getDescricao());
        Uri uriPhoto;
        // Without a figura, tipo "servico" picks the services icon and any other tipo, including
        // "", picks the products icon.
        if (mList.get(position).getFigura().equals("")) {
            if (mList.get(position).getTipo().equals("servico"))
                uriPhoto = Uri.parse("res:/"+R.drawable.icon_bene_servicos_borda_branco);
            else
                uriPhoto = Uri.parse("res:/"+R.drawable.icon_bene_produtos_borda_branco);
        } else {
            uriPhoto = Uri.parse(mList.get(position).getFigura());
        }
        rewardsItensHolder.imgRewardsItensFigura.setImageURI(uriPhoto);
    }

    public class RewardsItensHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView txtRewardsItensPonto;
        TextView txtRewardsItensDescricao;
        SimpleDraweeView imgRewardsItensFigura;

        RewardsItensHolder(View itemView) {
            super(itemView);

            txtRewardsItensDescricao = (TextView) itemView.findViewById(R.id.txtRewardsItensDescricao);
            txtRewardsItensPonto = (TextView) itemView.findViewById(R.id.txtRewardsItensPonto);
            imgRewardsItensFigura = (SimpleDraweeView) itemView.findViewById(R.id.imgRewardsItensFigura);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null ){
                // getAdapterPosition may be RecyclerView.NO_POSITION if the row is being removed,
                // and that value is passed to the listener as is.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Always appends to the end of mList; position is only passed to notifyItemInserted.
     */
    public void addListItem(RewardsItensLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removes by index and notifies the view, so the index must be in range for mList.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public RewardsItensLV getItem(int p){
        return mList.get(p);
    }

}
