/*
 * Shows payment lines in a RecyclerView, each with a description and a value formatted as reais to
 * two decimals. The list is only read for binding; this adapter has no click handling and no
 * methods that change the list.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.PaymentLV;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentHolder> {

    private final LayoutInflater mLayoutInflater;
    private final List<PaymentLV> mList;

    public PaymentAdapter(Context context, List<PaymentLV> list){
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class PaymentHolder extends RecyclerView.ViewHolder{
        public TextView description, value;

        public PaymentHolder(View itemView){
            super(itemView);
            description = itemView.findViewById(R.id.textItemPaymentDescription);
            value = itemView.findViewById(R.id.textItemPaymentValue);
        }
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View v = mLayoutInflater.inflate(R.layout.list_payment_items, viewGroup, false);

        return new PaymentHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentHolder paymentHolder, int i){

        paymentHolder.description.setText(mList.get(i).getDescricao());

        // The stored value is parsed as a float and printed with two decimals in the default
        // locale, so "12.5" becomes "R$ 12.50", or "R$ 12,50" under a comma-decimal locale; a
        // value that is not a plain number, such as an empty string or "12,5", makes parseFloat
        // throw.
        String valor = "R$ " + String.format("%.2f", Float.parseFloat(mList.get(i).getValor()));

        paymentHolder.value.setText(valor);
    }

    @Override
    public int getItemCount(){
        return mList.size();
    }

    public PaymentLV getItem(int position){
        return mList.get(position);
    }

}
