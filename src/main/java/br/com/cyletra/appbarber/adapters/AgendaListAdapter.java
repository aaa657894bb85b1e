/*
 * Binds agenda entries to rows showing the client name, the booking date, the service and a status
 * label. The label is decoded from a numeric status code. Taps on a row go to an optional listener
 * as the row's position. Callers add and remove entries through methods that change the backing
 * list and send the matching RecyclerView notices.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.AgendaListaLV;
import br.com.cyletra.appbarber.domain.ComandasLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class AgendaListAdapter extends RecyclerView.Adapter<AgendaListAdapter.AgendaListHolder> {

    /**
     * The caller's list, used directly; the add and remove methods change it and therefore the
     * caller's list too.
     */
    private List<AgendaListaLV> mList;
    private List<ComandasLV> filteredUserList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;


    public AgendaListAdapter(Context context, List<AgendaListaLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;

        filteredUserList = new ArrayList<ComandasLV>();

    }

    public class AgendaListHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView nome;
        public TextView dataAgendamento;
        public TextView tempo;
        public TextView status;
        public TextView servico;
        public View agenda_view_status;




        public AgendaListHolder(View itemView) {
            super(itemView);

            agenda_view_status = itemView.findViewById(R.id.agenda_view_status);
            nome = (TextView) itemView.findViewById(R.id.agenda_nome_cliente);
            dataAgendamento = (TextView) itemView.findViewById(R.id.agenda_data);
            status = (TextView) itemView.findViewById(R.id.agenda_text_status);
            tempo = (TextView) itemView.findViewById(R.id.agenda_tempo_servico);
            servico = (TextView) itemView.findViewById(R.id.agenda_servico);


            itemView.setOnClickListener(this);


        }





        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null){
                // Gives the tapped row's adapter position to the listener set through
                // setRecyclerViewOnClickListenerHack; until one is set, taps are ignored.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    @Override
    public AgendaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_agenda, parent, false);
        AgendaListHolder vh = new AgendaListHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AgendaListHolder holder, final int position) {
        holder.nome.setText(mList.get(position).getNome());
        holder.dataAgendamento.setText(mList.get(position).getData());
        holder.servico.setText(mList.get(position).getServico());

        // Status codes map as "1" Agendado, "2" Realizado, "3" Cancelado, "4" Bloqueado and "5"
        // Ausente. Any other string, such as "6", shows Indefinido.
        String status = "";
        if ((mList.get(position).getStatus()).equals("1"))
            status = "Agendado";
        else if ((mList.get(position).getStatus()).equals("2"))
            status = "Realizado";
        else if ((mList.get(position).getStatus()).equals("3"))
            status = "Cancelado";
        else if ((mList.get(position).getStatus()).equals("4"))
            status = "Bloqueado";
        else if ((mList.get(position).getStatus()).equals("5"))
            status = "Ausente";
        else
            status = "Indefinido";

        // The text is set on every bind, so a recycled row never keeps an earlier entry's label.
        holder.status.setText(status);


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(AgendaListaLV c, int position) {
        // The entry is always appended at the end; position only tells RecyclerView where to
        // animate the insert, so it should equal the old size.
        mList.add(c);
        notifyItemInserted(position);
    }


    public void removeListItem(int position) {
        // Removing by index moves every later entry down one place, and notifyItemRemoved tells
        // RecyclerView to shift those rows the same way.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the entry at that index, for example to handle a tap reported by the listener.
     */
    public AgendaListaLV getItem(int position) {
        return mList.get(position);
    }



}
