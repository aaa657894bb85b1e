/*
 * Shows a list of records in a RecyclerView, each row giving service description, professional and
 * start date from a ProntuarioLV. Row taps go to an optional RecyclerViewOnClickListenerHack with
 * the row's position. The list passed to the constructor is used directly, and addListItem and
 * removeListItem change it and notify the view.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ProntuarioLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;

public class ProntuarioAdapter extends RecyclerView.Adapter<ProntuarioAdapter.ProntuarioHolder> {

    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;
    private List<ProntuarioLV> mList;
    private Context contexto;

    public ProntuarioAdapter(Context c, List<ProntuarioLV> l){
        this.mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contexto = c;
    }

    @Override
    public ProntuarioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_prontuario, parent, false);

        return new ProntuarioHolder(v);
    }

    @Override
    public void onBindViewHolder(ProntuarioHolder profHolder, int position) {

        // Fields are copied straight into the three TextViews without formatting; agedatinicio is
        // shown as the string it arrives as.
        profHolder.servico.setText(mList.get(position).getSerdescricao());
        profHolder.profissional.setText(mList.get(position).getProfissional());
        profHolder.data.setText(mList.get(position).getAgedatinicio());
    }

    public class ProntuarioHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView servico;
        public TextView profissional;
        public TextView data;

        public ProntuarioHolder(View itemView) {
            super(itemView);

            servico = (TextView) itemView.findViewById(R.id.txtProntuarioServico);
            profissional = (TextView) itemView.findViewById(R.id.txtProntuarioProfissional);
            data = (TextView) itemView.findViewById(R.id.txtProntuarioData);
            // The whole row is clickable, and onClick forwards to the adapter's listener only if
            // one has been set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null ){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The item is always appended to the end of mList; position is used only for
     * notifyItemInserted.
     */
    public void addListItem(ProntuarioLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removes by index and notifies the view; the index must be valid for mList.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public ProntuarioLV getItem(int p){
        return mList.get(p);
    }

}
