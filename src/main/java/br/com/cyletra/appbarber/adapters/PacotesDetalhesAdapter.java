/*
 * Feeds a RecyclerView with the entries of a package history, one row per PacoteDetalhesLV, each
 * drawn as a point on a vertical timeline. The list passed to the constructor is held by
 * reference, so addListItem and removeListItem edit the caller's list and then notify the view.
 * getItemViewType tags each row by its place in the list, onCreateViewHolder passes that tag to
 * the holder, and the holder shapes its timeline line with it. Row clicks go to whichever listener
 * was set last, along with the clicked position.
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
import br.com.cyletra.appbarber.domain.PacoteDetalhesLV;
import br.com.cyletra.appbarber.domain.PacotesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.List;

public class PacotesDetalhesAdapter extends RecyclerView.Adapter<PacotesDetalhesAdapter.PacoteDetalhesHolder> {

    private Funcoes funcoes;
    private String id;
    private Context contexto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared with the caller, not copied; every position used by this adapter indexes into it.
     */
    private List<PacoteDetalhesLV> mList;
    private List<PacotesLV> filteredUserList;



    public PacotesDetalhesAdapter(Context context, List<PacoteDetalhesLV> mList) {
        this.mList = mList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.contexto = context;
        funcoes = new Funcoes(contexto);
        id = funcoes.RecuperaPreferencias("id");
        filteredUserList = new ArrayList<PacotesLV>();
    }

    public class PacoteDetalhesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView text_pacote_detalhe;
        public TextView text_pacote_data;
        public TextView text_pacote_profissional;
        public TimelineView timelineView;


        /**
         * viewType comes from getItemViewType, so initLine draws the line ends to match the row's
         * place in the list.
         */
        public PacoteDetalhesHolder(View itemView, int viewType) {
            super(itemView);
            text_pacote_detalhe = itemView.findViewById(R.id.text_pacote_detalhe);
            text_pacote_data = itemView.findViewById(R.id.text_pacote_data);
            text_pacote_profissional = itemView.findViewById(R.id.text_pacote_profissional);
            timelineView = itemView.findViewById(R.id.timeline_detalhes_pacote);
            itemView.setOnClickListener(this);

            timelineView.initLine(viewType);
        }

        @Override
        public void onClick(View view) {
            // The listener field is read at click time, so it can be set before or after rows are
            // created; with none set, clicks are ignored.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }
    @Override
    public PacoteDetalhesHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_pacote_detalhes, viewGroup, false);
        return new PacoteDetalhesHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(PacoteDetalhesHolder holder, int pos) {

        if(!mList.get(pos).getServico().equals("")) {
            holder.text_pacote_detalhe.setText(contexto.getResources().getString(R.string.txtServico) + ": " + mList.get(pos).getServico());
        } else {
            holder.text_pacote_detalhe.setText(contexto.getResources().getString(R.string.txtProduto) + ": " + mList.get(pos).getProduto());
        }
        holder.text_pacote_data.setText(contexto.getResources().getString(R.string.txtData) + ": "  +mList.get(pos).getDataCadastro());
        holder.text_pacote_profissional.setText(contexto.getResources().getString(R.string.txtProfissional) + ": "  +mList.get(pos).getProfissional());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The entry is always appended to the end of the list, while RecyclerView is told about an
     * insert at position, so position should equal the list size before the call.
     */
    public void addListItem(PacoteDetalhesLV c, int position) {
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Uses the index form of List.remove; a position outside 0 to size minus one throws before the
     * view is notified.
     */
    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and count, so with three entries positions 0, 1 and 2
        // get the start, middle and end types, and a single entry gets the type for a lone item.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }
    public PacoteDetalhesLV getItem(int position){
        return mList.get(position);
    }

}
