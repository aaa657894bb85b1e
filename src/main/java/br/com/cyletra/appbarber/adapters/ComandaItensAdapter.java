/*
 * Shows the items of an order in a RecyclerView, one ComandaItensLV per row with an icon, a name,
 * a price and a quantity. For each item, onBindViewHolder decides whether it is a product or a
 * service and picks both the text and the icon from that. The constructor keeps the caller's list,
 * and addListItem and removeListItem change it in place. A tap on a row sends the holder's
 * position to the RecyclerViewOnClickListenerHack, and taps are ignored until one is set.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComandaItensLV;
import br.com.cyletra.appbarber.domain.ComandasLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ComandaItensAdapter extends RecyclerView.Adapter<ComandaItensAdapter.ComandaItensHolder> {
    private List<ComandaItensLV> mList;
    private List<ComandasLV> filteredUserList;
    private LayoutInflater mLayoutInflater;
    private Context contexto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public ComandaItensAdapter(Context c, List<ComandaItensLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = c;

        filteredUserList = new ArrayList<>();

    }

    @Override
    public ComandaItensHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_comandas_itens, parent, false);
        ComandaItensAdapter.ComandaItensHolder holder = new ComandaItensAdapter.ComandaItensHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ComandaItensHolder holder, int position) {

        String produto;
        int idDrawable;
        // A non-empty product name marks a product row. Otherwise the service name and the
        // services icon are used, so an item with neither name shows blank text with the services
        // icon.
        if(!mList.get(position).getProduto().equals("")){
            produto = mList.get(position).getProduto();
            idDrawable = R.drawable.btn_produtos;
        }
        else{
            produto = mList.get(position).getServico();
            idDrawable = R.drawable.btn_servicos;
        }
        // The icon is set from a local drawable on every bind, replacing whatever the recycled
        // holder showed before.
        holder.imgComanda.setImageDrawable(contexto.getResources().getDrawable(idDrawable));

        mList.get(position).getNomeCliente();

        holder.nome.setText(produto);
        // Each line is a resource label followed by the model's raw string, with a space before
        // the value and ": " before the quantity. The number format therefore comes unchanged from
        // the model.
        holder.valor.setText(contexto.getString(R.string.txtDinheiro)+" "+mList.get(position).getValorItem());
        holder.qtd.setText(contexto.getString(R.string.quantidade)+": "+mList.get(position).getQuantidade());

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
    public void addListItem(ComandaItensLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removal is by index, so later rows move up by one. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public ComandaItensLV getItem(int position){return mList.get(position);
    }

    /**
     * Looks up the icon and the name, value and quantity views in the list_comandas_itens row. A
     * tap anywhere on the row sends the holder's position to the listener when one is set.
     */
    public class ComandaItensHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imgComanda;
        public TextView nome, valor, qtd, dataAbertura, codigo;

        public ComandaItensHolder(View itemView) {
            super(itemView);

            imgComanda = (SimpleDraweeView) itemView.findViewById(R.id.imgFotoComandaItem);
            nome = (TextView) itemView.findViewById(R.id.textNomeClienteComandaItem);
            valor = (TextView) itemView.findViewById(R.id.textValorComandaItem);
            qtd = (TextView) itemView.findViewById(R.id.textQtdComandaItem);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null)
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
        }

    }
}
