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

/**
 * Adapter for promotional images with a description. It keeps the caller's list by reference, so
 * outside changes must be followed by a notify call.
 */
public class ImagensDivulgacaoAdapter extends RecyclerView.Adapter<ImagensDivulgacaoAdapter.ImagensDivulgacaoHolder>{
    private List<ImagensDivulgacaoLV> mList;
    private LayoutInflater mLayoutInflater;
    private Activity activity;
    private String id;
    private LayoutInflater mInflater;
    private Funcoes funcoes;
    private Context context;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public ImagensDivulgacaoAdapter(Context contexto, List<ImagensDivulgacaoLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = contexto;
        funcoes = new Funcoes(context);
        mInflater = LayoutInflater.from(context);
        id = funcoes.RecuperaPreferencias("id");
    }

    @Override
    public ImagensDivulgacaoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Este método é chamado sempre que o RecyclerView precisa de uma nova célula para exibir um item.
        View view = mLayoutInflater.inflate(R.layout.list_divulgacao, viewGroup, false);
        return new ImagensDivulgacaoAdapter.ImagensDivulgacaoHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagensDivulgacaoHolder viewHolder, int i) {
        //Este método é invocado para associar cada item de dados à célula. O RecyclerView passa o índice do item i como argumento.
        //É um padrão de projeto o ViewHolder para evitar buscas às views desnecessárias, ganhando assim em performance.
        String imagem_url = mList.get(i).getImagem();
        // An empty image field becomes a URL that cannot load. This way every bind sets a URI, and
        // a recycled cell does not keep the previous item's picture.
        if(imagem_url.equals("")){
            imagem_url = "http://about:blank";
        }
        Uri uri = Uri.parse(imagem_url);
        viewHolder.imgDivulgacaoThumb.setImageURI(uri);
        // Both views are set on every bind because cells are reused across positions.
        viewHolder.info_text.setText(mList.get(i).getDescricao());
    }

    @Override
    public int getItemCount() {
        //O RecyclerView usa esse método para determinar o tamanho da lista.
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The item is always appended at the end of mList. position only tells RecyclerView where the
     * row appeared, so it must equal the new last index.
     */
    public void addListItem(ImagensDivulgacaoLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removes from the caller's own list, since mList is not a copy.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public ImagensDivulgacaoLV getItem(int position){
        return mList.get(position);
    }

    /*
    Criamos uma classe interna (precisamos acessar a variável mRecyclerViewOnClickListenerHack,
    se a classe for static não conseguiremos utilizá-la)

    Implementamos nossa interface View.OnClickListener, este Listener tem apenas um método
    onClick(View v) triggered sempre que uma ação (click) é realizado na view associada.

    Desta forma estamos obtendo um Listener para a View associada e a partir dela utilizando o método
    getPosition() conseguimos obter a posição do item na lista de exibição.
     */
    public class ImagensDivulgacaoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * These fields are filled once per holder so binding never repeats findViewById.
         */
        public SimpleDraweeView imgDivulgacaoThumb;
        public MyTextView2 info_text;
        public CardView card;

        public ImagensDivulgacaoHolder(View itemView) {
            super(itemView);
            imgDivulgacaoThumb = (SimpleDraweeView) itemView.findViewById(R.id.imgDivulgacaoThumb);
            info_text = (MyTextView2) itemView.findViewById(R.id.info_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null){
                // getPosition() gives the position at the last layout, which can lag the adapter
                // index while updates are pending.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }
}
