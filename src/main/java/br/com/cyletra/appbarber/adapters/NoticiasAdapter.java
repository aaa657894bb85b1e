package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.domain.NoticiasItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerTransition;

import com.squareup.picasso.Picasso;

import customfonts.MyTextView2;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * News feed adapter. Unread items are emphasized, the date is shown as relative time, and clicks
 * pass the image for a transition.
 */
public class NoticiasAdapter extends RecyclerView.Adapter<NoticiasAdapter.NoticiasHolder>{
    private List<NoticiasItemLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerTransition mRecyclerViewOnClickListenerTransition;
    private Funcoes funcoes;
    private Context context;

    public NoticiasAdapter(Context contexto, List<NoticiasItemLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = contexto;
        funcoes = new Funcoes(context);
    }
    /*
    Neste método é que criamos o layout XML e para isto o LayoutInflater é utilizado.
     Retornamos uma nova instância de NoticiasHolder, customizada para o layout.
     */
    @Override
    public NoticiasHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Este método é chamado sempre que o RecyclerView precisa de uma nova célula para exibir um item.
        View view = mLayoutInflater.inflate(R.layout.list_noticias_v2, viewGroup, false);
        return new NoticiasAdapter.NoticiasHolder(view);
    }

    /*
    Este método chamado depois do onCreateViewHolder(), é chamado para associarmos a cada View
    os dados a partir da fonte de dados (neste caso a lista chamada de mList) para incluirmos
    os dados nos TextViews.
     */
    @Override
    public void onBindViewHolder(NoticiasHolder viewHolder, int i) {
        //Este método é invocado para associar cada item de dados à célula. O RecyclerView passa o índice do item i como argumento.
        //É um padrão de projeto o ViewHolder para evitar buscas às views desnecessárias, ganhando assim em performance.
        String imagem_noticia_url = mList.get(i).getIconeRid();
        // Image fallback order: the item's icon, then the stored "imagem" preference, then a URL
        // that cannot load. Picasso rejects an empty path, and the unloadable URL makes it show
        // the btn_noticias error drawable.
        if (imagem_noticia_url.equals("")){
            imagem_noticia_url = funcoes.RecuperaPreferencias("imagem");
            if(imagem_noticia_url.equals("")){
                imagem_noticia_url = "https://about:blank";
            }
        }

        Picasso.get().load(imagem_noticia_url).error(R.drawable.btn_noticias).placeholder(R.drawable.btn_noticias).into(viewHolder.imgNoticia);
        // The title becomes the shared-element transition name that onClick hands over with
        // imgNoticia. Items with equal titles get the same name.
        ViewCompat.setTransitionName(viewHolder.imgNoticia, mList.get(i).getTitulo());
        viewHolder.txtTituloNoticia.setText(StringEscapeUtils.unescapeJava(mList.get(i).getTitulo()));
        viewHolder.txtDescricaoNoticia.setText(StringEscapeUtils.unescapeJava(mList.get(i).getDescricao()));
        // getLida() equal to "0" selects bold text and a colored divider. Both branches set every
        // style because recycled cells keep the previous row's styling.
        if(mList.get(i).getLida().equals("0")){
            viewHolder.txtTituloNoticia.setTypeface(viewHolder.txtTituloNoticia.getTypeface(), Typeface.BOLD);
            viewHolder.txtDescricaoNoticia.setTypeface(viewHolder.txtDescricaoNoticia.getTypeface(), Typeface.BOLD);
            viewHolder.vw_divider.setBackgroundColor(context.getResources().getColor(R.color.primary_color_light));
        }else{
            viewHolder.txtTituloNoticia.setTypeface(Typeface.create(viewHolder.txtTituloNoticia.getTypeface(), Typeface.NORMAL));
            viewHolder.txtDescricaoNoticia.setTypeface(Typeface.create(viewHolder.txtDescricaoNoticia.getTypeface(), Typeface.NORMAL));
            viewHolder.vw_divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        String dateTime = mList.get(i).getData();
        // A non-empty value must be "dd/MM/yyyy HH:mm" with one space. Without the space,
        // dataHoraSplit[1] throws ArrayIndexOutOfBoundsException.
        if(!mList.get(i).getData().equals("")){
            //Formatação da Data e Hora no formato dd/MM/yyyy HH:mm
            String[] dataHoraSplit = dateTime.split(" ");
            String[] dataS = dataHoraSplit[0].split("/");
            String[] horaS = dataHoraSplit[1].split(":");
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Calendar months are zero-based, so a month of 1 becomes 0 (JANUARY). set() leaves
            // seconds and milliseconds at the current time's values.
            calendar.set(Integer.parseInt(dataS[2]), (Integer.parseInt(dataS[1])-1), Integer.parseInt(dataS[0]), Integer.parseInt(horaS[0]), Integer.parseInt(horaS[1]));
            String hora = Utils.ConvertTimeStampintoAgo(calendar.getTimeInMillis());
            viewHolder.txtData.setText(hora);

        }else{
            // Cleared explicitly so a recycled cell does not show another item's time.
            viewHolder.txtData.setText("");
        }

    }

    @Override
    public int getItemCount() {
        //O RecyclerView usa esse método para determinar o tamanho da lista.
        return mList.size();
    }

    //Este método recebe a interface construída sendo que o Listener respectivo do evento será definido por quem usa o adapter.
    public void setRecyclerViewOnClickListenerTransition(RecyclerViewOnClickListenerTransition r){
        mRecyclerViewOnClickListenerTransition = r;
    }

    /**
     * Always appends; position must equal the new last index for the notification to match.
     */
    public void addListItem(NoticiasItemLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }
    public NoticiasItemLV getItemHistorico(int position){
        return mList.get(position);
    }

    /*
    Criamos uma classe interna (precisamos acessar a variável mRecyclerViewOnClickListenerTransition,
    se a classe for static não conseguiremos utilizá-la)

    Implementamos nossa interface View.OnClickListener, este Listener tem apenas um método
    onClick(View v) triggered sempre que uma ação (click) é realizado na view associada.

    Desta forma estamos obtendo um Listener para a View associada e a partir dela utilizando o método
    getPosition() conseguimos obter a posição do item na lista de exibição.
     */
    public class NoticiasHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imgNoticia;
        MyTextView2 txtTituloNoticia;
        MyTextView2 txtDescricaoNoticia;
        public MyTextView2 txtData;
        public View vw_divider;

        NoticiasHolder(View itemView) {
            super(itemView);
            imgNoticia = (ImageView) itemView.findViewById(R.id.imgNoticia);
            txtTituloNoticia = (MyTextView2) itemView.findViewById(R.id.txtTituloNoticia);
            txtDescricaoNoticia = (MyTextView2) itemView.findViewById(R.id.txtDescNoticia);
            txtData = (MyTextView2) itemView.findViewById(R.id.txtTime);
            vw_divider = (View) itemView.findViewById(R.id.vw_divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerTransition != null){
                // imgNoticia is passed so the listener can run the shared-element transition under
                // the name set at bind.
                mRecyclerViewOnClickListenerTransition.onClickListener(v, getPosition(), imgNoticia);
            }
        }
    }
}
