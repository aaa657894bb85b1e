/*
 * Shows FilterLV entries as rows with an optional image and a text, and narrows them by that text
 * through Android's Filter. originalData keeps the full list while mList holds what is shown.
 * ItemFilter always searches originalData, and publishResults swaps the matching subset into
 * mList. Taps go to the listener registered through setRecyclerViewOnClickListenerHack, with the
 * row position in the shown list.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.FilterLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> implements Filterable {
    private List<FilterLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    /**
     * When false, every row hides its image view; a null value throws NullPointerException on
     * unboxing in onBindViewHolder.
     */
    private Boolean showImage = true;
    /**
     * Single filter instance returned by every getFilter call.
     */
    private FilterAdapter.ItemFilter mFilter = new FilterAdapter.ItemFilter();
    private List<FilterLV> originalData = null;


    public FilterAdapter(Context c, List<FilterLV> l)
    {
        mList = l;
        // Both fields start as the same list object. After filtering, mList is a new list, so
        // addListItem and removeListItem apply their edits to originalData as well.
        originalData = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        contexto = c;
    }

    /**
     * Same as the first constructor, but lets the caller turn row images off.
     */
    public FilterAdapter(Context c, List<FilterLV> l, Boolean mostraImagem)
    {
        mList = l;
        originalData = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        contexto = c;
        showImage = mostraImagem;
    }

    @Override
    public FilterAdapter.FilterHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.list_filter, parent,false);
        FilterHolder filterHolder = new FilterHolder(view);
        return filterHolder;
    }

    @Override
    public void onBindViewHolder(final FilterHolder filterHolder, int position)
    {
        if (showImage == true) {
            String imageUrl = mList.get(position).getFilter_image();
            if (imageUrl.equals("")) {
                imageUrl = "http://about:blank";
            }
            Uri imageUri = Uri.parse(imageUrl);
            filterHolder.img_filter.setImageURI(imageUri);
        }else{
            //Desabilita a imagem
            filterHolder.img_filter.setVisibility(View.GONE);
        }
        filterHolder.txt_filter.setText(mList.get(position).getFilter_text());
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

    public void addListItem(FilterLV l, int position)
    {
        mList.add(l);
        if (mList != originalData) {
            originalData.add(l);
        }
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        FilterLV removed = mList.remove(position);
        if (mList != originalData) {
            // originalData drops the first entry equal to the removed one, so with duplicate
            // entries it may remove a different copy from the one shown.
            originalData.remove(removed);
        }
        notifyItemRemoved(position);
    }

    /**
     * List.get throws IndexOutOfBoundsException for a bad index, and the second catch swallows it,
     * so an out-of-range i returns null rather than throwing.
     */
    public FilterLV getItem(int i) {
        FilterLV item = null;
        try {
            item = mList.get(i);
        }catch (ArrayIndexOutOfBoundsException aioe)
        {
            aioe.printStackTrace();
        }catch (Exception e)
        {

        }
        return item;
    }

    public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public SimpleDraweeView img_filter;
        public TextView txt_filter;

        public FilterHolder(View itemView)
        {
            super(itemView);

            img_filter = (SimpleDraweeView) itemView.findViewById(R.id.img_filter);
            txt_filter = (TextView) itemView.findViewById((R.id.txt_filter));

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

    @Override
    public Filter getFilter()
    {
        return mFilter;
    }
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring search in the default locale: "barba" keeps
            // "Barba" and "Corte e barba" and drops "Corte". An empty constraint keeps every
            // entry; a null constraint throws NullPointerException.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Searching originalData rather than mList means each new constraint starts from the
            // full list, so deleting typed characters widens the result again.
            final List<FilterLV> list = originalData;

            int count = list.size();
            final ArrayList<FilterLV> nlist = new ArrayList<FilterLV>(count);

            String filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getFilter_text();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mList now refers to the new list and no longer to originalData, which the identity
            // checks in addListItem and removeListItem rely on.
            mList = (ArrayList<FilterLV>) results.values;
            notifyDataSetChanged();
        }

    }
}
