/*
 * Lists partner promotions in a RecyclerView, each row a Fresco image with its description text
 * from an ImagensDivulgacaoLV. The constructor keeps the caller's list by reference, and
 * onBindViewHolder turns each item's image path into a Uri for the image view. Clicks on a row
 * pass the view and position to the listener set through setRecyclerViewOnClickListenerHack, and
 * getItem lets that listener fetch the clicked item.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ImagensDivulgacaoLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import customfonts.MyTextView2;

import java.util.List;

public class ParceriasAdapter extends RecyclerView.Adapter<ParceriasAdapter.ParceriasHolder> {

    private Activity activity;
    private String id;
    private Context context;
    private Funcoes funcoes;

    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;

    private LayoutInflater mInflater;
    /**
     * Same list object the caller passed in; add and remove edit it directly.
     */
    private List<ImagensDivulgacaoLV> mList;

    public ParceriasAdapter(Context context, List<ImagensDivulgacaoLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        funcoes = new Funcoes(this.context);
        mInflater = LayoutInflater.from(context);
        id = funcoes.RecuperaPreferencias("id");
    }

    public class ParceriasHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imgDivulgacaoThumb;
        public CardView card;
        public MyTextView2 info_text;

        public ParceriasHolder(View itemView) {
            super(itemView);
            imgDivulgacaoThumb = itemView.findViewById(R.id.imgDivulgacaoThumb);
            info_text = itemView.findViewById(R.id.info_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time, so the listener may be set after rows exist; with none set the
            // click does nothing.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }

    @Override
    public ParceriasHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_parcerias, viewGroup, false);

        return new ParceriasHolder(v);
    }

    @Override
    public void onBindViewHolder(ParceriasHolder holder, int pos) {



        // A null path would throw at the equals check below, so items must carry at least an empty
        // string.
        String imgLocation = mList.get(pos).getImagem();
        Uri imgUri;

        // Empty image paths get a blank URI so the view shows no image
        if (imgLocation.equals("")) {
            imgUri = Uri.parse("http://about:blank");
        } else {
            // Non-empty paths are parsed as they are, with no scheme added.
            imgUri = Uri.parse(imgLocation);
        }

        holder.imgDivulgacaoThumb.setImageURI(imgUri);
        holder.info_text.setText(mList.get(pos).getDescricao());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The item goes to the end of the list whatever position is given, so position should be the
     * list size before the call for the view to match.
     */
    public void addListItem(ImagensDivulgacaoLV c, int position) {
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Index-based List.remove; position must be within the list or it throws before notifying.
     */
    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Lets a click listener map the position it receives back to the clicked item.
     */
    public ImagensDivulgacaoLV getItem(int position){
        return mList.get(position);
    }

}
