/*
 * Shows a list of ValeItemLV records in a RecyclerView, one list_vales row per item with a
 * labelled date, the description and a labelled value. The adapter keeps the caller's list by
 * reference, so addListItem and removeListItem change that same list and then notify the
 * RecyclerView of the single inserted or removed row. Each row's holder listens for taps on the
 * whole row and passes the view and its adapter position to the listener given through the setter,
 * if one has been set.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ValeItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class ValeAdapter extends RecyclerView.Adapter<ValeAdapter.ValeHolder> {

    private LayoutInflater mLayoutInflater;

    private List<ValeItemLV> mList;

    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    private Context contexto;

    public ValeAdapter(Context c, List<ValeItemLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = c;
    }

    @Override
    public ValeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View view = mLayoutInflater.inflate(R.layout.list_vales, parent, false);

        ValeHolder vh = new ValeHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ValeHolder holder, int position) {
        // Each labelled line is the localized label string, a colon and a space, then the item's
        // field.
        holder.txtData.setText(contexto.getString(R.string.txtData)+": "+mList.get(position).getData());
        holder.txtDescricao.setText(mList.get(position).getDescricao());
        holder.txtValor.setText(contexto.getString(R.string.valor_item)+": "+mList.get(position).getValor());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * position may run from 0 to the current size inclusive; the list's add throws for anything
     * outside that range.
     */
    public void addListItem(ValeItemLV c, int position) {
        mList.add(position, c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public ValeItemLV getItemComissoes(int posicao){
        return mList.get(posicao);
    }

    public class ValeHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener{
        public TextView txtDescricao;
        public TextView txtValor;
        public TextView txtData;


        public ValeHolder(View itemView) {

            super(itemView);

            txtDescricao = itemView.findViewById(R.id.txtValeDescricao);
            txtValor = itemView.findViewById(R.id.txtValeValor);
            txtData = itemView.findViewById(R.id.txtValeData);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing until setRecyclerViewOnClickListenerHack has been called.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }

}
