/*
 * Feeds a ListView with one row per CreditCardsLV, showing the card name, the number and a brand
 * logo. getView reuses the recycled row when one is given and otherwise inflates the layout id
 * passed as resource. It then looks up the three child views by id and fills those it finds.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.CreditCardsLV;

import java.util.List;
import java.util.Locale;

public class CreditCardsListAdapter extends ArrayAdapter<CreditCardsLV> {

    /**
     * Row layout inflated for new rows; the textViewResourceId given to the constructor goes only
     * to ArrayAdapter.
     */
    private int resourceLayout;
    private Context mContext;

    public CreditCardsListAdapter(Context context, int resource, int textViewResourceId, List<CreditCardsLV> objects) {
        super(context, resource, textViewResourceId, objects);
        resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            // Inflated with no parent, so layout params declared on the row's root element are not
            // applied here.
            view = vi.inflate(resourceLayout, null);
        }

        CreditCardsLV p = getItem(position);

        // A null item leaves the row as inflated or recycled, so a reused row keeps the previous
        // card's text and logo.
        if (p != null) {
            TextView txtNome = (TextView) view.findViewById(R.id.txtCreditCardName);
            TextView txtNumero = (TextView) view.findViewById(R.id.txtCreditCardNumber);
            ImageView img = (ImageView) view.findViewById(R.id.imgCreditCardBrand);

            // Each view is null-checked, so a layout lacking one of these ids still binds the
            // others.
            if (txtNome != null) {
                txtNome.setText(p.getNome());
            }

            if (txtNumero != null) {
                txtNumero.setText(p.getNumero());
            }

            if (img != null) {
                // Unknown brands fall back to the Visa image
                if (p.getBrand().trim().toLowerCase(Locale.ROOT).equals("visa")) {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_visa));
                } else if (p.getBrand().trim().toLowerCase(Locale.ROOT).equals("mastercard")) {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_mastercard));
                } else if (p.getBrand().trim().toLowerCase(Locale.ROOT).equals("elo")) {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_elo));
                } else if (p.getBrand().trim().toLowerCase(Locale.ROOT).equals("amex")) {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_amex));
                } else if (p.getBrand().trim().toLowerCase(Locale.ROOT).equals("hipercard")) {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_hipercard));
                } else {
                    img.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.creditcard_visa));
                }
            }
        }

        return view;
    }
}
