/*
 * Lists commission entries for an order, each row showing a date, a description and an item value
 * after localized labels. As in the other adapters, it shows the caller's own list and changes it
 * through addListItem and removeListItem. Row taps are forwarded to an optional listener, which is
 * read from the adapter field when the tap happens.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComissaoComandaItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class ComissaoComandaAdapter extends RecyclerView.Adapter<ComissaoComandaAdapter.ComissaoComandaHolder>{

    private List<ComissaoComandaItemLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;

    public ComissaoComandaAdapter(Context context, List<ComissaoComandaItemLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;
    }

    @Override
    public ComissaoComandaHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_comissao_comanda, viewGroup, false);
        return new ComissaoComandaHolder(v);
    }

    @Override
    public void onBindViewHolder(ComissaoComandaHolder holder, final int position) {

        // Each text is built from a label, ": " and the stored value, with no number formatting.
        // For example, a date value "D" shows as the txtData label followed by ": D".
        String data = contexto.getString(R.string.txtData) + ": " + mList.get(position).getData();
        String valor = contexto.getString(R.string.valor_item) + ": " + mList.get(position).getValor();

        holder.txtData.setText(data);
        // The description is shown without a label.
        holder.txtDescricao.setText(mList.get(position).getDescricao());
        holder.txtValor.setText(valor);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(ComissaoComandaItemLV c, int position){
        // The item is always appended to the end of the list, and position is used only for the
        // insert notification.
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        // position must be from 0 to size-1, or List.remove throws IndexOutOfBoundsException.
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public ComissaoComandaItemLV getItem(int position){
        return this.mList.get(position);
    }

    public class ComissaoComandaHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView txtDescricao;
        public TextView txtValor;
        public TextView txtData;


        public ComissaoComandaHolder(View itemView) {
            super(itemView);

            txtDescricao = (TextView)itemView.findViewById(R.id.txtComissaoComandaDescricao);
            txtValor = (TextView)itemView.findViewById(R.id.txtComissaoComandaValor);
            txtData = (TextView)itemView.findViewById(R.id.txtComissaoComandaData);

            // The whole row is clickable and reports its adapter position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }
}
