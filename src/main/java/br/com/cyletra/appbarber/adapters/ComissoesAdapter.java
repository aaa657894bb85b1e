/*
 * Shows commission records, each row with a date, a service description, a client, the commission
 * amount, a percentage and the item value. The rows use MyTextView2 views. Binding only builds
 * label-plus-value strings, so no arithmetic on the amounts happens here. addListItem and
 * removeListItem change the caller's list directly, and taps reach the listener only when one is
 * set.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComissoesItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import customfonts.MyTextView2;

import java.util.List;

public class ComissoesAdapter extends RecyclerView.Adapter<ComissoesAdapter.ComissoesHolder>{

    private LayoutInflater mLayoutInflater;
    private List<ComissoesItemLV> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;

    public ComissoesAdapter(Context context, List<ComissoesItemLV> l){
        mList = l;
        contexto = context;
        // The inflater comes from contexto, so contexto must be assigned on the line before it.
        mLayoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ComissoesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_comissoes, viewGroup, false);
        return new ComissoesHolder(v);
    }

    @Override
    public void onBindViewHolder(ComissoesHolder holder, final int position) {


        String data = contexto.getString(R.string.txtData) + ": " + mList.get(position).getData();
        // Each string is a localized label, ": " and the stored value without formatting, e.g. a
        // percentage value "P" shows as the porcentagem label followed by ": P".
        String valorComissao = contexto.getString(R.string.valor_comissao) + ": " + mList.get(position).getComissaoPrincipal();
        String porcentagem = contexto.getString(R.string.porcentagem) + ": " + mList.get(position).getPorcentagem();
        String valorItem = contexto.getString(R.string.valor_item) + ": " + mList.get(position).getValor();


        holder.txtData.setText(data);
        holder.txtServico.setText(mList.get(position).getDescricao());
        holder.txtCliente.setText(mList.get(position).getCliente());
        // The commission amount goes into txtValorTotal and the item value into txtValorServico.
        holder.txtValorTotal.setText(valorComissao);
        holder.txtPorcentagem.setText(porcentagem);
        holder.txtValorServico.setText(valorItem);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(ComissoesItemLV c, int position){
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

    /**
     * Returns the backing list's entry at position itself, not a copy, and throws for an
     * out-of-range index.
     */
    public ComissoesItemLV getItemComissoes(int position){
        return this.mList.get(position);
    }

    public class ComissoesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public MyTextView2 txtServico;
        public MyTextView2 txtCliente;
        public MyTextView2 txtValorServico;
        public MyTextView2 txtValorTotal;
        public MyTextView2 txtData;
        public MyTextView2 txtPorcentagem;

        public ComissoesHolder(View itemView) {
            super(itemView);

            // The casts require these ids to be MyTextView2 views in list_comissoes. Any other
            // view type throws ClassCastException here, when the holder is created.
            txtServico = (MyTextView2)itemView.findViewById(R.id.txtComissaoServico);
            txtCliente = (MyTextView2)itemView.findViewById(R.id.txtComissaoCliente);
            txtValorServico = (MyTextView2)itemView.findViewById(R.id.txtComissaoValorServico);
            txtValorTotal = (MyTextView2)itemView.findViewById(R.id.txtComissaoValorTotal);
            txtData = (MyTextView2)itemView.findViewById(R.id.txtComissaoData);
            txtPorcentagem = (MyTextView2)itemView.findViewById(R.id.txtComissaoPorcentagem);

            // The whole row is clickable and reports its position to the listener.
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
