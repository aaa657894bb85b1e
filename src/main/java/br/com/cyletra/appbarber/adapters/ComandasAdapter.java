/*
 * Shows orders as rows with a client photo, name, opening date, number, optional note, linked card
 * and total, and supports text search. Tapping the photo starts the Anexo activity with the image
 * URL and client name, but only when the order has a photo. Tapping the row goes to the optional
 * listener. UserFilter searches its own copy of the list, taken when getFilter is first called. On
 * each result it clears and refills the adapter's list, which is the same object the caller passed
 * in.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Anexo;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComandasLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComandasAdapter extends RecyclerView.Adapter<ComandasAdapter.ComandasHolder> implements Filterable {

    private List<ComandasLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    /**
     * Created lazily in getFilter and then reused, so its copy of the list is taken only once.
     */
    private UserFilter mFilter;

    public ComandasAdapter(Context context, List<ComandasLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;
    }

    @Override
    public ComandasHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_comandas, viewGroup, false);
        return new ComandasHolder(v);
    }

    @Override
    public void onBindViewHolder(ComandasAdapter.ComandasHolder holder, final int position) {

        String urlImg;
        final boolean temImagem;

        String c = mList.get(position).getImgCliente();
        // An empty image string still gets a URI, so a recycled view never keeps the previous
        // row's picture. temImagem set to false makes the photo click do nothing.
        if(c.equals("")) {
            urlImg = "http://about:blank";
            temImagem = false;
        }else{
            urlImg = c;
            temImagem = true;
        }

        holder.imgComanda.setImageURI(Uri.parse(urlImg));

        // Final copies are needed because the click lambda captures them. They hold this row's
        // values at bind time.
        final String finalUrlImg = urlImg;
        final String nomeCliente = mList.get(position).getNomeCliente();

        // An empty client name shows the sem_cadastro string instead.
        if(mList.get(position).getNomeCliente().equals("")) {
            holder.nome.setText(contexto.getString(R.string.sem_cadastro));
        }else{
            holder.nome.setText(mList.get(position).getNomeCliente());
        }
        holder.dataAbertura.setText(mList.get(position).getDataCadastro());
        holder.codigo.setText(("N°: " + mList.get(position).getCodigo()));

        // Both branches set visibility because holders are recycled: a note hidden with GONE for
        // one row must be made VISIBLE again for the next row that has one.
        if(mList.get(position).getObs().equals("")){
            holder.obs.setVisibility(View.GONE);
        }else{
            holder.obs.setVisibility(View.VISIBLE);
            holder.obs.setText(mList.get(position).getObs());
        }

        String campoCartao;
        // An empty external code shows the no-card string. Otherwise the cartao label, ": " and
        // the code are shown.
        if(mList.get(position).getCodExterno().equals("")) {
            campoCartao = contexto.getString(R.string.sem_cartao_associado);
        }else{
            campoCartao = contexto.getString(R.string.cartao) + ": " + mList.get(position).getCodExterno();
        }

        holder.cartao.setText(campoCartao);

        // An empty total shows "0,00" after the currency label. Any other total is shown as
        // stored.
        if(mList.get(position).getValorTotal().equals("")){
            holder.valor.setText(contexto.getString(R.string.txtDinheiro) + " 0,00");
        }else {
            holder.valor.setText(contexto.getString(R.string.txtDinheiro) + " " + mList.get(position).getValorTotal());
        }

        // A new listener is set on every bind, replacing the one from the row this holder showed
        // before.
        holder.imgComanda.setOnClickListener(view -> {
            if(temImagem) {
                Intent i = new Intent();
                i.setClass(contexto, Anexo.class);
                i.putExtra("url", finalUrlImg);
                i.putExtra("nome", nomeCliente);
                contexto.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(ComandasLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public ComandasLV getItem(int position){
        return this.mList.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // The filter receives the current mList at first call. Items added to the adapter
            // later are not in its search copy.
            mFilter = new UserFilter(this, mList);
        }
        return mFilter;
    }

    private static class UserFilter extends Filter {

        private final ComandasAdapter adapterFilter;
        private final List<ComandasLV> originalList;
        private final List<ComandasLV> filterList;

        private UserFilter(ComandasAdapter adapterFilter, List<ComandasLV> originalList) {
            this.adapterFilter = adapterFilter;
            // Copying into a LinkedList keeps later changes to the adapter's list, including the
            // clear in publishResults, from changing what is searched.
            this.originalList = new LinkedList<>(originalList);
            this.filterList = new ArrayList<>();
        }


        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // filterList is reused across runs and cleared first. results.values points to this
            // same list object.
            filterList.clear();
            final FilterResults results = new FilterResults();

            // An empty query restores every item of the copy.
            if (charSequence.length() == 0) {
                filterList.addAll(originalList);
            } else {
                // The query and each field are lowercased and trimmed, then tested with a
                // substring match on name, code or external code. For example, the query " AB "
                // becomes "ab" and matches a code "ab12" or an external code "XAB".
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final ComandasLV comandas : originalList) {
                    if (comandas.getNomeCliente().toLowerCase().trim().contains(filterPattern) || comandas.getCodigo().toLowerCase().trim().contains(filterPattern) || comandas.getCodExterno().toLowerCase().trim().contains(filterPattern)) {
                        filterList.add(comandas);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Clearing mList does not empty the results, because results.values is filterList, not
            // mList. The cast holds because filterList is an ArrayList.
            adapterFilter.mList.clear();
            adapterFilter.mList.addAll((ArrayList<ComandasLV>) results.values);
            adapterFilter.notifyDataSetChanged();
        }
    }

    public class ComandasHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SimpleDraweeView imgComanda;
        TextView nome;
        TextView dataAbertura;
        TextView codigo;
        TextView valor;
        TextView cartao;
        TextView obs;

        ComandasHolder(View itemView) {
            super(itemView);
            imgComanda = itemView.findViewById(R.id.imgFotoComanda);
            nome = itemView.findViewById(R.id.textNomeClienteComanda);
            dataAbertura = itemView.findViewById(R.id.textDataAberturaComanda);
            codigo = itemView.findViewById(R.id.textCodigoComanda);
            valor = itemView.findViewById(R.id.textValorComanda);
            cartao = itemView.findViewById(R.id.textCartaoComanda);
            obs = itemView.findViewById(R.id.textObsComanda);

            // The whole row is clickable. Photo taps are handled separately by the listener set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, row taps are ignored.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }
}
