/*
 * Lists history entries as rows from item_historico with three text fields: professional, service,
 * and a third filled from getDataini. Taps on a row reach the listener set through
 * setRecyclerViewOnClickListenerHack, along with the row position; with none set, taps are
 * ignored.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.HistoricoLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.HistoricoHolder>{
    private List<HistoricoLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public HistoricoAdapter(Context c, List<HistoricoLV> l)
    {
        mList = l;
        // A null context is accepted, but the inflater then stays null and onCreateViewHolder
        // throws NullPointerException, so a context is needed before any row is built.
        if (c!= null) {
            mLayoutInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public HistoricoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.item_historico, parent,false);
        HistoricoHolder historicoHolder = new HistoricoHolder(view);
        return historicoHolder;
    }

    @Override
    public void onBindViewHolder(HistoricoHolder historicoHolder, int position)
    {
        // All three texts are set on every bind because holders are recycled between positions.
        historicoHolder.profissional.setText(mList.get(position).getProfisional());
        historicoHolder.servico.setText(mList.get(position).getServico());
        historicoHolder.valor.setText(mList.get(position).getDataini());
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r)
    {
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(HistoricoLV lv, int position)
    {
        // The entry is appended at the end; position is only passed to notifyItemInserted, so it
        // should be mList.size() - 1 for the rows to line up.
        mList.add(lv);
        notifyItemInserted(position);
    }

    public void removeListItem(int position)
    {
        // Later entries shift down one index, and RecyclerView is told only about this position.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public HistoricoLV getItemHistorico(int i)
    {
        // Throws for an index outside the list.
        return mList.get(i);
    }

    public class HistoricoHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView profissional;
        public TextView servico;
        public TextView valor;

        public HistoricoHolder(View itemView)
        {
            super(itemView);
            profissional = (TextView) itemView.findViewById(R.id.histProfissional);
            servico = (TextView) itemView.findViewById(R.id.histServico);
            valor = (TextView) itemView.findViewById(R.id.histValor);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v)
        {
            if (mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }
}
