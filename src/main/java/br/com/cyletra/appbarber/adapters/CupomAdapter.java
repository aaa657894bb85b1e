/*
 * Binds a list of CupomLV coupons to RecyclerView rows inflated from list_cupom. onBindViewHolder
 * prefixes the end date, item and discount with localized labels. It turns Java escape sequences
 * in the text fields back into characters and colours a divider by the enabled flag. Rows report
 * taps, with the row position, to the listener set through setRecyclerViewOnClickListenerHack;
 * with no listener, taps are ignored. addListItem and removeListItem change the shared list and
 * tell RecyclerView about the change.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.CupomLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import customfonts.MyTextView2;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class CupomAdapter extends RecyclerView.Adapter<CupomAdapter.CupomHolder>{
    /**
     * The caller's list is kept by reference, so edits the caller makes show after the next notify
     * call.
     */
    private List<CupomLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context context;

    public CupomAdapter(Context c, List<CupomLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        context = c;
    }

    @Override
    public CupomHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.list_cupom, parent,false);

        CupomHolder cupomHolder = new CupomHolder(view);

        return cupomHolder;
    }

    @Override
    public void onBindViewHolder(final CupomHolder cupomHolder, int position) {

        // Text fields pass through StringEscapeUtils.unescapeJava, so a stored backslash followed
        // by n shows as a line break; the discount on the later line is shown as stored.
        cupomHolder.txtDataCupom.setText(context.getString(R.string.encerramento) + ": " + StringEscapeUtils.unescapeJava(mList.get(position).getDatafim()));
        cupomHolder.txtItemCupom.setText(context.getString(R.string.item) + ": " + StringEscapeUtils.unescapeJava(mList.get(position).getItem()));
        cupomHolder.txtDescricaoCupom.setText(StringEscapeUtils.unescapeJava(mList.get(position).getDescricao()));
        cupomHolder.txtCupom.setText(StringEscapeUtils.unescapeJava(mList.get(position).getCupom()));
        cupomHolder.txtDescontoCupom.setText(context.getString(R.string.desconto) + ": " + mList.get(position).getDesconto());
        // Only the exact string "1" counts as enabled and gives a green divider; "0", an empty
        // string or any other value gives red, and a null flag throws NullPointerException.
        if (mList.get(position).getHabilitado().equals("1")){
            cupomHolder.vw_divider.setBackgroundColor(context.getResources().getColor(R.color.green_color));
        }else{
            cupomHolder.vw_divider.setBackgroundColor(context.getResources().getColor(R.color.md_red_A200));
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(CupomLV l, int position) {
        // The item is always appended at the end; position is only what RecyclerView is told, so
        // it must be the new last index, mList.size() - 1, for the display to match.
        mList.add(l);
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        // Removes by index, shifting every later coupon down by one.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public CupomLV getItem(int i) {
        return mList.get(i);
    }

    public class CupomHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public MyTextView2 txtCupom;
        public MyTextView2 txtDescricaoCupom;
        public MyTextView2 txtDataCupom;
        public MyTextView2 txtItemCupom;
        public MyTextView2 txtDescontoCupom;
        public RelativeLayout vw_divider;

        public CupomHolder(View itemView) {
            super(itemView);
            txtCupom = (MyTextView2) itemView.findViewById(R.id.txtCupom);
            txtDescricaoCupom = (MyTextView2) itemView.findViewById(R.id.txtDescricaoCupom);
            txtDataCupom = (MyTextView2) itemView.findViewById(R.id.txtDataCupom);
            txtItemCupom = (MyTextView2) itemView.findViewById(R.id.txtItemCupom);
            txtDescontoCupom = (MyTextView2) itemView.findViewById(R.id.txtDescontoCupom);
            vw_divider = (RelativeLayout) itemView.findViewById(R.id.vw_divider);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

}
