/*
 * Fills a RecyclerView with one row per RewardsPontosLV entry of a points history, showing the
 * description, the generation date, an optional expiry date and the points value. The list given
 * to the constructor is the adapter's backing list. addListItem and removeListItem change that
 * list and then notify RecyclerView, so callers should change rows through them. A click on a row
 * reaches the listener set with setRecyclerViewOnClickListenerHack, together with the row's
 * position.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.RewardsPontosLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class RewardsPontosAdapter extends RecyclerView.Adapter<RewardsPontosAdapter.RewardsPontosHolder>{

    private List<RewardsPontosLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;

    public RewardsPontosAdapter(Context c, List<RewardsPontosLV> l){
        mList = l;
        contexto = c;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RewardsPontosAdapter.RewardsPontosHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_rewards_pontos, viewGroup, false);
        RewardsPontosHolder spvh = new RewardsPontosHolder(v);
        return spvh;
    }

    @Override
    public void onBindViewHolder(RewardsPontosAdapter.RewardsPontosHolder rewardsPontosHolder, int i) {

        // An empty expiry string hides the field with GONE, so the row takes no space for it;
        // getDataExpiracao must not return null. Both branches set text and visibility because
        // holders are recycled and may still carry the previous row's state.
        if(mList.get(i).getDataExpiracao().equals("")){
            rewardsPontosHolder.txtRewardsPontosExpiracao.setText("");
            rewardsPontosHolder.txtRewardsPontosExpiracao.setVisibility(View.GONE);
        }else {
            rewardsPontosHolder.txtRewardsPontosExpiracao.setText(contexto.getString(R.string.expiracao) + ": " + mList.get(i).getDataExpiracao());
            rewardsPontosHolder.txtRewardsPontosExpiracao.setVisibility(View.VISIBLE);
        }
        rewardsPontosHolder.txtRewardsPontosGeracao.setText(contexto.getString(R.string.txtData) + ": " + mList.get(i).getDataGeracao());
        rewardsPontosHolder.txtRewardsPontosDescricao.setText(mList.get(i).getDescricao());
        // Empty points leave the text color as it was; any other value must parse as an int or
        // parseInt throws. For "-10" the value turns red, for "0" or "25" green.
        if (!mList.get(i).getPontos().equals("")) {
            // Negative points in red, positive in green
            if (Integer.parseInt(mList.get(i).getPontos()) < 0) {
                rewardsPontosHolder.txtRewardsPontosValor.setTextColor(contexto.getResources().getColor(R.color.md_red_500));
            } else {
                rewardsPontosHolder.txtRewardsPontosValor.setTextColor(contexto.getResources().getColor(R.color.md_green_500));
            }
        }
        rewardsPontosHolder.txtRewardsPontosValor.setText(mList.get(i).getPontos());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RewardsPontosHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView txtRewardsPontosDescricao;
        public TextView txtRewardsPontosValor;
        public TextView txtRewardsPontosExpiracao;
        public TextView txtRewardsPontosGeracao;



        public RewardsPontosHolder(View itemView){
            super(itemView);
            txtRewardsPontosDescricao = (TextView) itemView.findViewById(R.id.txtRewardsPontosDescricao);
            txtRewardsPontosValor = (TextView) itemView.findViewById(R.id.txtRewardsPontosValor);
            txtRewardsPontosExpiracao = (TextView) itemView.findViewById(R.id.txtRewardsPontosExpiracao);
            txtRewardsPontosGeracao = (TextView) itemView.findViewById(R.id.txtRewardsPontosGeracao);
            // The whole row is clickable and routes to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, clicks are ignored; otherwise the listener gets the clicked view
            // and this holder's position.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }

        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack ro){
        mRecyclerViewOnClickListenerHack = ro;
    }

    /**
     * c goes to the end of the list, and i is the position reported to notifyItemInserted.
     */
    public void addListItem(RewardsPontosLV c, int i){
        mList.add(c);
        notifyItemInserted(i);
    }

    /**
     * Removes from the backing list first, so getItemCount already reflects the removal when
     * RecyclerView reacts to notifyItemRemoved.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public RewardsPontosLV getItem(int position){
        return mList.get(position);
    }
}
