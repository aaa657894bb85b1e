/*
 * Shows the user's contracted packages as RecyclerView rows, each with description, contract date,
 * sessions used against the total, and the used share as an integer percentage that also drives a
 * progress bar. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from mList,
 * which the add and remove methods change in place before notifying the RecyclerView. A row click
 * goes from the holder to the listener given to setRecyclerViewOnClickListenerHack, if one is set,
 * along with the clicked position.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.MeusPacotesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class MeusPacotesAdapter extends RecyclerView.Adapter<MeusPacotesAdapter.MeusPacotesHolder> {
    private List<MeusPacotesLV> mList;
    private List<MeusPacotesLV> filteredUserList;
    private LayoutInflater mLayoutInflater;
    private Activity activity;
    private String id;
    private Context contexto;
    private Funcoes funcoes;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    /**
     * The list is held by reference, so changes the caller makes to it outside the adapter need a
     * notify call before the RecyclerView rebinds the affected rows.
     */
    public MeusPacotesAdapter(Activity act, Context ctx, List<MeusPacotesLV> pacotes) {
        mList = pacotes;
        mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = ctx;
        activity = act;
        funcoes = new Funcoes(contexto);
        id = funcoes.RecuperaPreferencias("id");
        filteredUserList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MeusPacotesHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.list_meus_pacotes, viewGroup, false);
        return new MeusPacotesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MeusPacotesHolder meusPacotesHolder, int i) {
        meusPacotesHolder.descricao.setText(mList.get(i).getDescricao());
        // The translated label is prefixed and the stored date text is appended unchanged, with no
        // date formatting.
        String dataCadastro = contexto.getResources().getString(R.string.data_contratacao) + ": " + mList.get(i).getDataCadastro();
        meusPacotesHolder.data.setText(dataCadastro);
        // txtQuantidadeUso is a format string that takes the used count first and the total
        // session count second.
        String textoQuantidade = contexto.getResources().getString(R.string.txtQuantidadeUso, mList.get(i).getQtdusada(), mList.get(i).getQtdsessao());
        meusPacotesHolder.txtQtdUsada.setText(textoQuantidade);
        // Only the last row hides its divider; the else branch matters because holders are
        // recycled, and a holder that was last before would otherwise keep a hidden divider on
        // another row.
        if ((getItemCount() - 1) == i) {
            meusPacotesHolder.divider.setVisibility(View.GONE);
        } else {
            meusPacotesHolder.divider.setVisibility(View.VISIBLE);
        }
        // Percentual inteiro de sessões já usadas
        int percentage = Integer.parseInt(mList.get(i).getQtdusada()) * 100 / Integer.parseInt(mList.get(i).getQtdsessao());
        // Both counts must be integer strings and the total nonzero. Multiplying first keeps the
        // value: 2 used of 3 gives 200 / 3 = 66, while 2 / 3 * 100 would be 0 in integer math.
        meusPacotesHolder.mProgressBar.setProgress(percentage);
        // Every row gets this same fixed URI, so nothing from the package decides the thumbnail.
        Uri uri = Uri.parse("http://about:blank");
        meusPacotesHolder.img_listserice.setImageURI(uri);
        meusPacotesHolder.txtPorcentagemUsada.setText(percentage + "%");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Not static, so onClick can read the adapter's listener field.
     */
    public class MeusPacotesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView descricao;
        public TextView data;
        public TextView txtQtdUsada;
        public TextView txtPorcentagemUsada;
        public ProgressBar mProgressBar;
        public MaterialButton btnServiceEdit;
        public MaterialButton btnServiceDelete;
        public SimpleDraweeView img_listserice;
        public View divider;

        public MeusPacotesHolder(@NonNull View itemView) {
            super(itemView);
            descricao = (TextView) itemView.findViewById(R.id.txtMeuPacoteDesc);
            data = (TextView) itemView.findViewById(R.id.txtMeuPacoteData);
            txtQtdUsada = (TextView) itemView.findViewById(R.id.txtQtdUsada);
            txtPorcentagemUsada = (TextView) itemView.findViewById(R.id.txtPorcentagemUsada);
            img_listserice = (SimpleDraweeView) itemView.findViewById(R.id.img_listserice);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_meus_pacotes);
            divider = (View) itemView.findViewById(R.id.view_divider_meus_pacotes);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks that happen before a listener is set are ignored.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public void addListItem(MeusPacotesLV c, int position) {
        // The item is always appended at the end; position only tells the RecyclerView where to
        // animate, so it should equal the old size, e.g. 4 items means position 4.
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        // Removes by index; an out-of-range position throws IndexOutOfBoundsException before any
        // notification is sent.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public MeusPacotesLV getItem(int position) {
        return mList.get(position);
    }
}
