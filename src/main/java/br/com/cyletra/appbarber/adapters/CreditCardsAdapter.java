/*
 * Shows saved payment cards, each row with the holder name, the number, a brand logo and a
 * selected state. The selected state comes from the item's description holding the text "true".
 * The logo comes from the brand name, matched without regard to case or surrounding spaces, and
 * falls back to the Visa drawable. Unlike the other adapters, add and remove also call
 * notifyDataSetChanged, so every visible row is rebound after a change. Taps go to the listener
 * when one is set.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.CreditCardsLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.List;
import java.util.Locale;

public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.CreditCardsHolder> {

    private List<CreditCardsLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    private Activity activity;
    private Funcoes funcoes;
    private String id;


    public CreditCardsAdapter(Activity activity, Context context, List<CreditCardsLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;
        this.activity = activity;
        funcoes = new Funcoes(contexto);
        // The stored "id" preference is read once, when the adapter is built. Later preference
        // changes are not seen by this instance.
        id = funcoes.RecuperaPreferencias("id");
    }

    @Override
    public CreditCardsAdapter.CreditCardsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.list_creditcards_slim, viewGroup, false);
        return new CreditCardsAdapter.CreditCardsHolder(v);
    }

    @Override
    public void onBindViewHolder(CreditCardsAdapter.CreditCardsHolder holder, final int position) {

        holder.name.setText(mList.get(position).getNome());

        // Only the exact string "true" marks the row selected, so "True" or "1" leave it
        // unselected. Setting it on every bind clears the state a recycled row had before.
        holder.itemView.setSelected(mList.get(position).getDescricao().equals("true"));

        holder.number.setText(mList.get(position).getNumero());

        // The brand is trimmed and lowercased with Locale.ROOT, so " VISA " matches "visa"
        // whatever the device language. The branches are checked in order, and the first match
        // picks the drawable.
        if(mList.get(position).getBrand().trim().toLowerCase(Locale.ROOT).equals("visa")){
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_visa));
        }else if(mList.get(position).getBrand().trim().toLowerCase(Locale.ROOT).equals("mastercard")){
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_mastercard));
        }else if(mList.get(position).getBrand().trim().toLowerCase(Locale.ROOT).equals("elo")){
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_elo));
        }else if(mList.get(position).getBrand().trim().toLowerCase(Locale.ROOT).equals("amex")){
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_amex));
        }else if(mList.get(position).getBrand().trim().toLowerCase(Locale.ROOT).equals("hipercard")){
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_hipercard));
        } else {
            // An unknown or empty brand also shows the Visa logo.
            holder.brand.setImageDrawable(AppCompatResources.getDrawable(contexto, R.drawable.creditcard_visa));
        }

    } //onBindViewHolder


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(CreditCardsLV p, int position){
        mList.add(p);
        // After the item notification, notifyDataSetChanged makes every row rebind, so all
        // selection states and logos are redrawn from the list.
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    public void removeListItem(int position){
        mList.remove(position);
        // position must be from 0 to size-1, or List.remove throws IndexOutOfBoundsException
        // before any notification.
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public CreditCardsLV getItem(int position){
        return this.mList.get(position);
    }


    public class CreditCardsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView description;
        public TextView number;
        public ImageView brand;


        public CreditCardsHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtCreditCardName);
            number = itemView.findViewById(R.id.txtCreditCardNumber);
            brand = itemView.findViewById(R.id.imgCreditCardBrand);

            itemView.setOnClickListener(this);
        }

        /**
         * Marks only the given view as selected and does not change the item's data, so the next
         * bind resets the view from getDescricao.
         */
        public void select(View v){
            v.setSelected(true);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }


    }

}
