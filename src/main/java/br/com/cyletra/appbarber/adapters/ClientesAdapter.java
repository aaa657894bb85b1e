/*
 * Shows clients in a RecyclerView with a round photo, name, phone and point total, and filters
 * them by name through Filterable. mList is both the list on screen and the list the filter
 * overwrites. UserFilter keeps its own copy of the full client set, matches against that copy and
 * refills mList with the matches. Once the filter exists, addListItem and removeListItem also
 * update that copy so later searches see the change. Tapping the photo opens Anexo with the photo
 * URL and the client's name. Tapping the rest of the row calls the transition listener and passes
 * the photo view along.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Anexo;
import br.com.cyletra.appbarber.CircleTransformPicasso;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ClientesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerTransition;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClientesAdapter extends RecyclerView.Adapter<ClientesAdapter.ClientesHolder> implements Filterable {
    private List<ClientesLV> mList, filteredUserList;
    private UserFilter userFilter;
    private LayoutInflater mLayoutInflater;
    private Context contexto;
    private RecyclerViewOnClickListenerTransition mRecyclerViewOnClickListenerTransition;

    public ClientesAdapter(Context c, List<ClientesLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = c;

        filteredUserList = new ArrayList<>();

    }

    @Override
    public ClientesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.clientes_list, parent, false);
        ClientesAdapter.ClientesHolder holder = new ClientesAdapter.ClientesHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClientesHolder holder, int position) {
        String urlFigura = mList.get(position).getUrlFigura();
        final String nomeCliente = mList.get(position).getNome();

        // Picasso rejects an empty path, so an empty URL is replaced with a default picture
        // address.
        if(urlFigura.equals(""))
            urlFigura = "https://sistema.example/img/nopicture.png";

        // urlFigura is reassigned above, so it is copied into a final local that the click
        // listener below can capture.
        final String urlImagem = urlFigura;

        // CircleTransformPicasso reshapes the loaded image. sem_usuario shows while loading and
        // when the load fails, and the callback does nothing in either case.
        Picasso.get()
                .load(urlFigura)
                .transform(new CircleTransformPicasso())
                .error(R.drawable.sem_usuario)
                .placeholder(R.drawable.sem_usuario)
                .into(holder.imgCliente, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        // The client's name becomes the photo's transition name, so two clients with the same name
        // share one transition name.
        ViewCompat.setTransitionName(holder.imgCliente, mList.get(position).getNome());

        holder.servico.setText(mList.get(position).getNome());
        holder.celular.setText(mList.get(position).getCelular());
        holder.pontos.setText(contexto.getString(R.string.total_pontos)+" "+mList.get(position).getPontos());

        // The photo's own listener handles taps on the photo and opens Anexo. Taps on the rest of
        // the row reach ClientesHolder.onClick instead.
        holder.imgCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(true){
                    Intent i = new Intent();
                    i.setClass(contexto, Anexo.class);
                    i.putExtra("url", urlImagem);
                    i.putExtra("nome", nomeCliente);
                    contexto.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerTransition(RecyclerViewOnClickListenerTransition rlh){
        mRecyclerViewOnClickListenerTransition = rlh;
    }

    /**
     * Before getFilter is first called there is no copy to update. The first getFilter call then
     * copies mList, which already includes c.
     */
    public void addListItem(ClientesLV c, int position){
        mList.add(c);
        if (userFilter != null) userFilter.originalList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        // The filter's copy drops the entry by equals, so if entries repeat, only the first equal
        // one is removed.
        ClientesLV removed = mList.remove(position);
        if (userFilter != null) userFilter.originalList.remove(removed);
        notifyItemRemoved(position);
    }

    public ClientesLV getItemProduto(int position){
        return mList.get(position);
    }

    @Override
    public Filter getFilter() {
        // The filter is built once and copies mList as it stands at the first call. The copy is
        // needed because publishResults clears and refills mList.
        if (userFilter == null) userFilter = new UserFilter(this, mList);
        return userFilter;
    }

    /**
     * Static, so it reaches the adapter only through adapterFilter. originalList holds the full
     * client set, and filterList is reused for every result.
     */
    private static class UserFilter extends Filter{
        private final ClientesAdapter adapterFilter;
        private final List<ClientesLV> originalList, filterList;

        private UserFilter(ClientesAdapter entityFilter, List<ClientesLV> ol) {
            this.adapterFilter = entityFilter;
            originalList = new LinkedList<>(ol);
            filterList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread. filterList is cleared and refilled each
            // time, so each result replaces the one before.
            filterList.clear();
            final FilterResults results = new FilterResults();
            // An empty constraint brings back every client in originalList.
            if (constraint.length() == 0) {
                filterList.addAll(originalList);
            } else {
                // For example, the constraint " Ana " becomes "ana". It matches the name "Mariana"
                // because each name is also lowercased and trimmed before the contains test.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (ClientesLV c : originalList) {
                    Log.e("userGetNome", c.getNome());
                    Log.e("filterPattern", filterPattern);
                    if (c.getNome().toLowerCase().trim().contains(filterPattern)) {
                        filterList.add(c);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. mList is cleared and refilled with copies of the entries, so
            // it never becomes the filterList object that the next performFiltering clears.
            adapterFilter.mList.clear();
            adapterFilter.mList.addAll((ArrayList<ClientesLV>) results.values);
            adapterFilter.notifyDataSetChanged();
            Log.e("publishResults", " "+results.count);
        }
    }

    public class ClientesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgCliente;
        public TextView servico, celular, pontos;

        public ClientesHolder(View itemView) {
            super(itemView);

            imgCliente = (ImageView) itemView.findViewById(R.id.imgCliente);
            servico = (TextView)itemView.findViewById(R.id.textServico);
            celular = (TextView)itemView.findViewById(R.id.textCelular);
            pontos = (TextView)itemView.findViewById(R.id.textPontos);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerTransition != null)
                mRecyclerViewOnClickListenerTransition.onClickListener(v, getPosition(), imgCliente);
        }
    }
}
