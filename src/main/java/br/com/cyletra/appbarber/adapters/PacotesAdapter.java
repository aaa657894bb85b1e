/*
 * Lists packages in a RecyclerView, one row per entry of mList, showing description, total value,
 * notes and an image loaded from the entry's image address. onCreateViewHolder inflates the row
 * layout and onBindViewHolder fills it, while add and remove change the list in place and notify
 * the RecyclerView. A row click is forwarded with its position to the listener given to
 * setRecyclerViewOnClickListenerHack, when one is set.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.PacotesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PacotesAdapter extends RecyclerView.Adapter<PacotesAdapter.PacotesHolder>{
    private List<PacotesLV> mList;
    private LayoutInflater mLayoutInflater;
    private Context contexto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    /**
     * The list is held by reference, so outside changes to it need a notify call before the
     * affected rows are rebound.
     */
    public PacotesAdapter(Context ctx, List<PacotesLV> pacotes){
        mList = pacotes;
        mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = ctx;
    }

    @NonNull
    @Override
    public PacotesAdapter.PacotesHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Este método é chamado sempre que o RecyclerView precisa de uma nova célula para exibir um item.
        View view = mLayoutInflater.inflate(R.layout.list_pacotes, viewGroup, false);
        return new PacotesAdapter.PacotesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PacotesAdapter.PacotesHolder pacotesHolder, int i) {
        pacotesHolder.descricao.setText(mList.get(i).getDescricao());
        // The value is shown as stored text after the translated label, with no currency
        // formatting.
        String valorTotal = contexto.getResources().getString(R.string.valor_total) + ": " + mList.get(i).getValorTotal();
        pacotesHolder.valorTotal.setText(valorTotal);
        pacotesHolder.obs.setText(mList.get(i).getObservacao());
        String servico_imagem = mList.get(i).getImagem();
        // An empty image string becomes a fixed URI so the image view always gets a parseable
        // address; a null image string throws here because equals is called on it.
        if (servico_imagem.equals("")){
            servico_imagem = "http://about:blank";
        }
        // Only the last row hides its divider; the else branch resets recycled holders that were
        // last before.
        if((getItemCount() - 1) == i){
            pacotesHolder.divider.setVisibility(View.GONE);
        }else{
            pacotesHolder.divider.setVisibility(View.VISIBLE);
        }
        Uri uri = Uri.parse(servico_imagem);
        // The drawee view fetches and displays whatever the URI points to.
        pacotesHolder.img_listserice.setImageURI(uri);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Not static, so onClick can reach the adapter's listener field.
     */
    public class PacotesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView descricao;
        public TextView obs;
        public TextView valorTotal;
        SimpleDraweeView img_listserice;
        public View divider;
        PacotesHolder(View itemView) {
            super(itemView);
            descricao = (TextView) itemView.findViewById(R.id.textPacoteDesc);
            obs = (TextView) itemView.findViewById(R.id.textPacoteObs);
            valorTotal = (TextView) itemView.findViewById(R.id.textPacoteValorTotal);
            img_listserice = (SimpleDraweeView) itemView.findViewById(R.id.img_listserice);
            divider = (View) itemView.findViewById(R.id.view_divider_pacotes_disponiveis);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are ignored.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(PacotesLV c, int position){
        // The item is always appended; position should be the old size (e.g. 3 items means
        // position 3) so the insert animation lands on the new row.
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        // Removes by index; an out-of-range position throws before notifying.
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public PacotesLV getItem(int position){
        // Uses the same indexing as mList, so a position reported by the click listener maps
        // directly to its package.
        return mList.get(position);
    }
}
