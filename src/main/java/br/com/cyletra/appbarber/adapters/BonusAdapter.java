/*
 * Binds bonus items to rows showing the service, the expiry and the points. Taps on a row go to an
 * optional listener as the row's position. Callers add and remove items through methods that
 * change the backing list and send matching notices, and read an item back by position with
 * getItemHistorico.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.BonusItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BonusAdapter extends RecyclerView.Adapter<BonusAdapter.BonusHolder> {

    /**
     * The caller's list, used directly, so the add and remove methods change it as well.
     */
    private List<BonusItemLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;


    public BonusAdapter(Context context, List<BonusItemLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class BonusHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public SimpleDraweeView imgServico;
        public TextView servico;
        public TextView dataExp;
        public TextView pontos;

        public BonusHolder(View itemView) {
            super(itemView);

            imgServico = (SimpleDraweeView) itemView.findViewById(R.id.imgBonus);
            servico = (TextView) itemView.findViewById(R.id.textServico);
            dataExp = (TextView) itemView.findViewById(R.id.textDataExp);
            pontos = (TextView) itemView.findViewById(R.id.textPontos);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Passes the tapped row's adapter position to the listener set through
            // setRecyclerViewOnClickListenerHack; taps do nothing until one is set.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    @Override
    public BonusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.bonus_list, parent, false);
        BonusHolder vh = new BonusHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(BonusHolder holder, final int position) {
        // The expiry field shows getHoraExp, and the points are expected as a string because
        // setText receives them directly.
        holder.dataExp.setText(mList.get(position).getHoraExp());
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

    public void addListItem(BonusItemLV c, int position) {
        // The item is always appended; position is used only for the insert notice, so callers
        // should pass the old list size.
        mList.add(c);
        notifyItemInserted(position);
    }


    public void removeListItem(int position) {
        // The item is removed by index, later items move down one place, and notifyItemRemoved
        // shifts the rows to match.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up the item by index; an index outside the list throws.
     */
    public BonusItemLV getItemHistorico(int position) {
        return mList.get(position);
    }
}
