/*
 * Binds a list of SolicitacoesLV requests to RecyclerView rows, showing name, phone, date, email,
 * a photo and a colored status chip, and filters the rows by name. The displayed list mList is the
 * caller's own list object, changed in place by addListItem, removeListItem and the filter's
 * publishResults. UserFilter keeps its own copy of the items, and each filtering pass rebuilds
 * mList from that copy. Once the filter exists, add and remove keep the copy in step with mList.
 * Taps on the row and on the chip both go to the shared RecyclerViewOnClickListenerHack with the
 * tapped adapter position.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.SolicitacoesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SolicitacoesAdapter extends RecyclerView.Adapter<SolicitacoesAdapter.SolicitacoesHolder> implements Filterable {

    private Context contexto;
    /**
     * mList is the list passed to the constructor, not a copy, so the caller sees its contents
     * change when filtering publishes results.
     */
    private List<SolicitacoesLV> mList, filteredUserList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    /**
     * Created lazily by getFilter. While it is null, add and remove only touch mList.
     */
    private UserFilter userFilter;

    public SolicitacoesAdapter(Context c, List<SolicitacoesLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = c;
        filteredUserList = new ArrayList<>();
    }

    @Override
    public SolicitacoesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.solicitacoes_list, parent, false);
        SolicitacoesHolder vh = new SolicitacoesHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(SolicitacoesHolder holder, int position) {

        // Every getter reads from mList at the given position, so after filtering, positions refer
        // to the filtered rows and not to the full set.
        holder.nome.setText(mList.get(position).getNome());
        holder.celular.setText(mList.get(position).getCelular2());
        holder.datasol.setText(mList.get(position).getDatasol());
        holder.email.setText(mList.get(position).getEmail());

        String url = mList.get(position).getImagem();
        // A null or empty image URL is replaced with a placeholder URI, so a new URI is set on
        // every bind, including rows that have no image.
        String novaUrl = url == null || url.equals("") ? "http://about:blank" : url;
        holder.imgFotoSolUsuario.setImageURI(Uri.parse(novaUrl));

        // "1" selects the approved chip, "0" the rejected chip, and any other value, such as "2"
        // or an empty string, the pending chip. getAprovado must not return null, because equals
        // is called on it.
        String status = mList.get(position).getAprovado();

        holder.tagView.setCheckable(false);
        // The position is read at tap time. Unlike the row click, there is no null check
        // here, so the listener must be set before a chip can be tapped.
        holder.tagView.setOnClickListener(view -> {
            mRecyclerViewOnClickListenerHack.onClickListener(view, holder.getAdapterPosition());
        });

        if (status.equals("1")) {
            // Each branch swaps in a drawable from an XML chip resource, then hides the close
            // icon, turns checking off again and sets white text. This fully resets the chip look
            // on each bind of a recycled holder.
            ChipDrawable c = ChipDrawable.createFromResource(contexto, R.xml.chip_success);
            holder.tagView.setChipDrawable(c);
            holder.tagView.setCloseIconVisible(false);
            holder.tagView.setCheckable(false);
            holder.tagView.setText(contexto.getString(R.string.aprovado));
            holder.tagView.setTextColor(Color.parseColor("#FFFFFF"));

        } else if (status.equals("0")) {
            ChipDrawable c = ChipDrawable.createFromResource(contexto, R.xml.chip_warning);
            holder.tagView.setChipDrawable(c);
            holder.tagView.setCloseIconVisible(false);
            holder.tagView.setCheckable(false);
            holder.tagView.setText(contexto.getString(R.string.reprovado));
            holder.tagView.setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            //Stylar Chip
            ChipDrawable c = ChipDrawable.createFromResource(contexto, R.xml.chip_pending);
            holder.tagView.setChipDrawable(c);
            holder.tagView.setCloseIconVisible(false);
            holder.tagView.setCheckable(false);
            holder.tagView.setText(contexto.getString(R.string.pendente));
            holder.tagView.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, contents of mList.
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;

    }

    /**
     * The item is always appended to the end of mList, and position is only passed to
     * notifyItemInserted. For the notification to match the insert, position must equal the old
     * size.
     */
    public void addListItem(SolicitacoesLV c, int position){
        mList.add(c);
        if (userFilter != null) userFilter.originalList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removes by index from the shown list and by object equality from the filter's copy, so a
     * later filter pass does not bring the item back. If the copy holds equal duplicates, only the
     * first match is removed.
     */
    public void removeListItem(int position){
        SolicitacoesLV removed = mList.remove(position);
        if (userFilter != null) userFilter.originalList.remove(removed);
        notifyItemRemoved(position);
    }

    /**
     * Reads from the current, possibly filtered, list, so the position must come from a click on
     * that same data.
     */
    public SolicitacoesLV getItemProduto(int position){
        return mList.get(position);
    }

    /**
     * Looks up the row views once per inflated layout and routes taps on the whole row to the
     * shared listener.
     */
    public class SolicitacoesHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView imgServico;
        public TextView nome, celular, email, datasol, cpf;
        public SimpleDraweeView imgFotoSolUsuario;
        public Chip tagView;

        public SolicitacoesHolder(View itemView) {
            super(itemView);
            imgServico = (ImageView) itemView.findViewById(R.id.imgBonusProduto);
            nome = (TextView)itemView.findViewById(R.id.textNomeSol);
            celular = (TextView)itemView.findViewById(R.id.textCelularSol);
            datasol = (TextView)itemView.findViewById(R.id.textDataSol);
            email = (TextView)itemView.findViewById(R.id.textEmailSol);
            tagView = (Chip) itemView.findViewById(R.id.tagViewSol);
            imgFotoSolUsuario = (SimpleDraweeView) itemView.findViewById(R.id.imgFotoSolUsuario);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null){
                // Unlike the chip handler, this one ignores the tap when no listener has been set.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is built once and holds a snapshot of mList as it is at the first call.
        if (userFilter == null) userFilter = new UserFilter(this, mList);
        return userFilter;
    }

    /**
     * Being static, it holds no hidden reference to the outer adapter and reaches it only through
     * adapterFilter.
     */
    private static class UserFilter extends Filter {

        private final SolicitacoesAdapter adapterFilter;

        /**
         * A LinkedList copy of the items at creation time. It is the source for every filtering
         * pass and is kept current only by addListItem and removeListItem.
         */
        private final List<SolicitacoesLV> originalList;

        /**
         * Reused across passes and handed out as results.values, so publishResults reads the same
         * list object that the next performFiltering clears.
         */
        private final List<SolicitacoesLV> filterList;

        private UserFilter(SolicitacoesAdapter adapterFilter, List<SolicitacoesLV> originalList) {
            this.adapterFilter = adapterFilter;
            this.originalList = new LinkedList<>(originalList);
            this.filterList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filterList.clear();
            final FilterResults results = new FilterResults();
            // constraint must not be null, because length() is called on it. A constraint of only
            // spaces is not empty here, but it trims to "", which every name contains, so all
            // items are still kept.
            if (constraint.length() == 0) {
                filterList.addAll(originalList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final SolicitacoesLV user : originalList) {
                    Log.e("userGetNome", user.getNome());
                    Log.e("filterPattern", filterPattern);
                    // Case-insensitive substring test on trimmed text. For example, the constraint
                    // " Silva " becomes "silva" and matches the name "Ana Silva". getNome must not
                    // return null for any item.
                    if (user.getNome().toLowerCase().trim().contains(filterPattern)) {
                        filterList.add(user);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread. It clears mList and refills it from
            // filterList, and the cast holds because filterList is an ArrayList. It then redraws
            // every row.
            adapterFilter.mList.clear();
            adapterFilter.mList.addAll((ArrayList<SolicitacoesLV>) results.values);
            adapterFilter.notifyDataSetChanged();
            Log.e("publishResults", " " + results.count);
        }
    }

}
