/*
 * Binds closing-order items to rows that show a name, a value and a quantity, each after a
 * localized label. The adapter shows the list it was given rather than a copy, so addListItem and
 * removeListItem change the caller's list and then notify the RecyclerView. Row taps go to the
 * listener set through setRecyclerViewOnClickListenerHack. Each holder reads that adapter field at
 * click time, so the listener can be set after rows already exist.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComandaItensFinalizaLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class ComandaItensFinalizaAdapter extends RecyclerView.Adapter<ComandaItensFinalizaAdapter.ComandaItensFinalizaHolder>{

    private List<ComandaItensFinalizaLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;


    public ComandaItensFinalizaAdapter(Context context, List<ComandaItensFinalizaLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;
    }

    @Override
    public ComandaItensFinalizaHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_comandas_itens_finaliza, viewGroup, false);
        return new ComandaItensFinalizaHolder(v);
    }

    @Override
    public void onBindViewHolder(ComandaItensFinalizaAdapter.ComandaItensFinalizaHolder holder, final int position) {
        // Value and quantity are joined as plain strings after their labels, so the text appears
        // exactly as the item stores it, with no number formatting.
        String valor = contexto.getString(R.string.txtDinheiro) + " " + mList.get(position).getValorItem();
        String qtd = contexto.getString(R.string.quantidade) + ": " + mList.get(position).getQuantidade();

        String nome;
        // A non-empty product name is used as the row name. Otherwise the row is treated as a
        // service and shows service and professional joined by " - ", e.g. service "S" and
        // professional "P" give "S - P". getProduto must not return null, since equals is called
        // on it.
        if(!mList.get(position).getProduto().equals("")) {
            nome = mList.get(position).getProduto();
        }else{
            nome = mList.get(position).getServico() + " - " + mList.get(position).getProfissional();
        }

        holder.nome.setText(nome);
        holder.valor.setText(valor);
        holder.qtd.setText(qtd);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(ComandaItensFinalizaLV c, int position){
        // The item is always appended to the end of the list, and position is used only for the
        // insert notification.
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        // Removes by index, so position must be from 0 to size-1 or List.remove throws
        // IndexOutOfBoundsException.
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public ComandaItensFinalizaLV getItem(int position){
        return this.mList.get(position);
    }


    public class ComandaItensFinalizaHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nome;
        private TextView valor;
        private TextView qtd;

        private ComandaItensFinalizaHolder(View itemView) {
            super(itemView);
            nome = (TextView)itemView.findViewById(R.id.textNomeClienteComandaItem);
            valor = (TextView)itemView.findViewById(R.id.textValorComandaItem);
            qtd = (TextView)itemView.findViewById(R.id.textQtdComandaItem);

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
