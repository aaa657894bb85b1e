/*
 * Feeds a RecyclerView with the items of a package, one row per PacoteItensLV, showing what the
 * item is, its quantity and its value. It holds the caller's list by reference, so addListItem and
 * removeListItem change that list and then notify the view. Rows report clicks, with their
 * position, to the listener set last.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.PacoteItensLV;
import br.com.cyletra.appbarber.domain.PacotesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.List;

public class PacotesItensAdapter extends RecyclerView.Adapter<PacotesItensAdapter.PacoteItensHolder> {

    private Funcoes funcoes;
    private String id;
    private Context contexto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared with the caller; the positions passed to every method index into it.
     */
    private List<PacoteItensLV> mList;
    private List<PacotesLV> filteredUserList;



    public PacotesItensAdapter(Context context, List<PacoteItensLV> mList) {
        this.mList = mList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.contexto = context;
        funcoes = new Funcoes(contexto);
        id = funcoes.RecuperaPreferencias("id");
        filteredUserList = new ArrayList<PacotesLV>();
    }

    public class PacoteItensHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView text_pacote_detalhe;
        public TextView text_pacote_qtd;
        public TextView text_pacote_valor;

        /**
         * All holders use the same layout, so viewType only groups holders for recycling and the
         * constructor does not read it.
         */
        public PacoteItensHolder(View itemView, int viewType) {
            super(itemView);
            text_pacote_detalhe = itemView.findViewById(R.id.text_pacote_detalhe);
            text_pacote_qtd = itemView.findViewById(R.id.text_pacote_qtd);
            text_pacote_valor = itemView.findViewById(R.id.text_pacote_valor);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }
    @Override
    public PacoteItensHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_pacote_itens, viewGroup, false);
        return new PacoteItensHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(PacoteItensHolder holder, int pos) {
        // An empty service description marks a product, so the product label and description are
        // shown instead; a null service description would throw here.
        if(!mList.get(pos).getSerdescricao().equals("")) {
            holder.text_pacote_detalhe.setText(contexto.getResources().getString(R.string.txtServico) + ": " + mList.get(pos).getSerdescricao());
        } else {
            holder.text_pacote_detalhe.setText(contexto.getResources().getString(R.string.txtProduto) + ": " + mList.get(pos).getProdescricao());
        }
        holder.text_pacote_qtd.setText(contexto.getResources().getString(R.string.quantidade) + ": " + mList.get(pos).getPtequantidade());
        // The value is shown as stored, with no label or currency formatting added.
        holder.text_pacote_valor.setText(mList.get(pos).getCitvalor());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Appends at the end whatever position is given, so callers should pass the old list size to
     * keep the view's insert on the right row.
     */
    public void addListItem(PacoteItensLV c, int position) {
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Index-based removal; an out-of-range position throws before any notification.
     */
    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemViewType(int position) {
        // Sorts rows into first, middle, last or only types by position and count, so with two
        // items position 0 gets the start type and position 1 the end type.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }
    public PacoteItensLV getItem(int position){
        return mList.get(position);
    }

}
