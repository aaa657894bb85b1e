/*
 * Lists places in a RecyclerView, each row showing the place name and an icon picked from its
 * category. The icon is a scissors when the category exactly matches one of the beauty or barber
 * categories in LIST_CATEGORY, and a location pin otherwise, both in the same grey. The caller's
 * list is held by reference; add and remove edit it and notify the view, and row clicks reach the
 * listener with their position.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.PlaceFacebookLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import java.util.Arrays;
import java.util.List;

public class PlaceFacebookAdapter extends RecyclerView.Adapter<PlaceFacebookAdapter.BonusHolder> {

    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<PlaceFacebookLV> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    /**
     * Matched with List.contains, so comparisons are exact and case-sensitive: "Barbearia"
     * matches, while "barbearia" or "Barbearia e Salão" do not.
     */
    private List<String> LIST_CATEGORY = Arrays.asList("Salão de beleza", "Saúde/beleza", "Salão de cabeleireiro", "Beleza, cosméticos e cuidados pessoais", "Barbearia", "Empresa de produtos de beleza/cosméticos", "Esmalteria", "Maquiador");



    public PlaceFacebookAdapter(Context context, List<PlaceFacebookLV> l) {
        mList = l;
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public class BonusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtPlaceFacebook;
        public IconicsImageView icon_category;

        public BonusHolder(View itemView) {
            super(itemView);
            txtPlaceFacebook = itemView.findViewById(R.id.txtPlaceFacebook);
            icon_category = itemView.findViewById(R.id.icon_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looked up at click time; clicks made before a listener is set are dropped.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }

    @Override
    public BonusHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_place_facebook, viewGroup, false);

        return new BonusHolder(v);
    }

    @Override
    public void onBindViewHolder(BonusHolder holder, int position) {

        holder.txtPlaceFacebook.setText(mList.get(position).getName());
        // A null category is not in the list, so it falls to the location icon, as does any
        // category not listed, such as "Restaurante".
        if(LIST_CATEGORY.contains(mList.get(position).getCategory())){
            // A new drawable is built on each bind, so a recycled row always gets the icon for its
            // current place.
            holder.icon_category.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_scissors).color(Color.parseColor("#616161")));
        } else {
            holder.icon_category.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_location).color(Color.parseColor("#616161")));
        }
        holder.txtPlaceFacebook.setText(mList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Appends to the end whatever position is, so pass the old list size to keep the view's insert
     * on the right row.
     */
    public void addListItem(PlaceFacebookLV c, int position) {
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Index-based removal that throws on a position outside the list before notifying.
     */
    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public PlaceFacebookLV getItem(int position){
        return mList.get(position);
    }

}
