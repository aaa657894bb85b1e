/*
 * Lists services in a RecyclerView, each row showing the description, commission, duration, price
 * and image, with buttons to edit and delete. Edit starts EditService for a result, carrying the
 * row's fields. Delete asks for confirmation and then runs PocessoExcluirServico. That task calls
 * the removeServico web method with the service code and the user id read from preferences at
 * construction, and removes the row when the reply's erro is "0". getFilter returns a UserFilter
 * that narrows rows by description, replacing the contents of the same backing list the adapter
 * displays.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.EditService;
import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.domain.ServicosLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicosAdapter extends RecyclerView.Adapter<ServicosAdapter.SolicitacoesHolder> implements Filterable {

    private List<ServicosLV> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context contexto;
    private Activity activity;

    private List<ServicosLV> filteredUserList;
    private Funcoes funcoes;
    /**
     * User id from preferences, read once in the constructor and sent as the id parameter of the
     * delete request.
     */
    private String id;

    public ServicosAdapter(Activity a, Context c, List<ServicosLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contexto   = c;
        this.activity   = a;

        funcoes   = new Funcoes(this.contexto);
        id = funcoes.RecuperaPreferencias("id");
        filteredUserList = new ArrayList<>();

    }

    @Override
    public SolicitacoesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.servicos_list, viewGroup, false);
        SolicitacoesHolder spvh = new SolicitacoesHolder(v);
        return spvh;
    }

    @Override
    public void onBindViewHolder(ServicosAdapter.SolicitacoesHolder holder, final int position) {

        // Currency and value are joined without a space; for example "R$" and "30,00" give
        // "R$30,00".
        String monetario = mList.get(position).getMoeda()+mList.get(position).getValor();
        holder.descricao.setText(mList.get(position).getDescricao());
        // A blank or whitespace-only commission shows the sem_comissao text instead of a value;
        // getComissao must not return null.
        if(mList.get(position).getComissao().trim().equals("")){
            holder.comissao.setText(contexto.getResources().getString(R.string.comissao) + ": " +  contexto.getResources().getString(R.string.sem_comissao));
        }else{
            holder.comissao.setText(contexto.getResources().getString(R.string.comissao)+ ": " +  mList.get(position).getComissao());
        }

        holder.tempo.setText(mList.get(position).getTempo() + " " + contexto.getResources().getString(R.string.txtMinutos));
        holder.valor.setText(monetario);


        String imagem = mList.get(position).getImagem();

        // A null or empty image becomes a fixed URL, so the drawee view always gets a parsed Uri.
        if(imagem==null || imagem.equals("")){
            imagem = "http://about:blank" ;
        }
        holder.img_listserice.setImageURI(Uri.parse(imagem));

        // Both listeners use the position captured at this bind; removeListItem's full refresh
        // rebinds the rows, so the captured values follow the list.
        holder.btnServiceDelete.setOnClickListener(v -> deleteService(position));
        holder.btnServiceEdit.setOnClickListener(v -> {
            // Skips the click when the captured position is no longer inside the list, so get
            // cannot throw.
            if(position<mList.size()) {

                Intent i = new Intent();
                i.putExtra("codigo", mList.get(position).getCodigo());
                i.putExtra("descricao", mList.get(position).getDescricao());
                i.putExtra("valor", mList.get(position).getValor());
                i.putExtra("tempo", mList.get(position).getTempo());
                i.putExtra("comissao", mList.get(position).getComissao());
                i.putExtra("position", position);
                i.setClass(contexto, EditService.class);
                // Starts EditService with request code 1003, so the result returns to the activity
                // given to the constructor.
                activity.startActivityForResult(i, 1003);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SolicitacoesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView pontos;
        public TextView descricao;
        public TextView comissao;
        public TextView tempo;
        public TextView valor;
        public TextView obs;
        public SimpleDraweeView img_listserice;
        public MaterialButton btnServiceDelete;
        public MaterialButton btnServiceEdit;

        public SolicitacoesHolder(View itemView){
            super(itemView);
            descricao = (TextView) itemView.findViewById(R.id.textDescService);
            comissao  = (TextView) itemView.findViewById(R.id.textServiceComissao);
            tempo     = (TextView) itemView.findViewById(R.id.textServiceTempo);
            valor     = (TextView) itemView.findViewById(R.id.textServiceValor);
            img_listserice = itemView.findViewById(R.id.img_listserice);
            btnServiceDelete     = itemView.findViewById(R.id.btnServiceDelete);
            btnServiceEdit       = itemView.findViewById(R.id.btnServiceEdit);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }

        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack ro){
        mRecyclerViewOnClickListenerHack = ro;
    }

    /**
     * Out-of-range positions do nothing. Confirming passes the service code and the position as
     * text to the task, so they reach doInBackground as args[0] and args[1]; either button
     * dismisses the dialog.
     */
    public void deleteService(int position){

        if(position<mList.size()) {
            UtilKt.showAlertYesNo(contexto,
                    contexto.getString(R.string.confirmar_exclusao),
                    contexto.getString(R.string.excluir_servico, getItem(position).getDescricao()),
                    contexto.getString(R.string.btn_sim),
                    contexto.getString(R.string.btn_nao),
                    false,
                    materialDialog -> {
                        new PocessoExcluirServico(contexto).execute(getItem(position).getCodigo(), String.valueOf(position));
                        materialDialog.dismiss();
                        return null;
                    },
                    materialDialog -> {
                        materialDialog.dismiss();
                        return null;
                    }).show();
        }
    }

    public void addListItem(ServicosLV c, int i){
        mList.add(c);
        notifyItemInserted(i);
        notifyDataSetChanged();

    }

    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
        // Calling notifyDataSetChanged after notifyItemRemoved rebinds every row, so the positions
        // captured by the edit and delete listeners shift to match the shortened list.
        notifyDataSetChanged();
    }

    public ServicosLV getItem(int position){
        return mList.get(position);
    }




    @Override
    public Filter getFilter() {
        return new UserFilter(this, mList);
    }

    /**
     * Filters over a copy of the adapter's list taken when getFilter is called, so the full set
     * stays available after publishResults has narrowed the displayed list.
     */
    private static class UserFilter extends Filter {

        private final ServicosAdapter adapterFilter;

        private final List<ServicosLV> originalList;

        private final List<ServicosLV> filterList;

        private UserFilter(ServicosAdapter adapterFilter, List<ServicosLV> originalList) {
            super();
            this.adapterFilter = adapterFilter;
            this.originalList = new LinkedList<>(originalList);
            this.filterList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // filterList is reused across runs, so it is cleared first to drop the previous
            // result.
            filterList.clear();
            final FilterResults results = new FilterResults();
            // An empty query restores every item of the copy. Otherwise the query is lowercased
            // and trimmed and matched as a substring of each lowercased, trimmed description, so
            // "corte " matches "Corte Masculino".
            if (charSequence.length() == 0) {
                filterList.addAll(originalList);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final ServicosLV lv : originalList) {
                    Log.e("userGetNome",lv.getDescricao());
                    Log.e("filterPattern",filterPattern);
                    if (lv.getDescricao().toLowerCase().trim().contains(filterPattern)) {

                        filterList.add(lv);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread and replaces the displayed list's contents in place rather
            // than swapping the reference, so mList keeps pointing to the same list object.
            adapterFilter.mList.clear();
            adapterFilter.mList.addAll((ArrayList<ServicosLV>) filterResults.values);
            adapterFilter.notifyDataSetChanged();
            Log.e("publishResults"," "+filterResults.count);
        }
    }

    /**
     * Deletes one service on the server. onPreExecute shows a loading dialog, and doInBackground
     * requests the removal and forwards the reply through publishProgress. onProgressUpdate then
     * updates the list, and onPostExecute reports failure and closes the dialog.
     */
    public class PocessoExcluirServico extends AsyncTask<String, String, Integer> {
        private MaterialDialog progress;
        private Context context;

        public PocessoExcluirServico(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {

            progress = UtilKt.showAlertLoading(context,
                    context.getResources().getString(R.string.txt_aguarde),
                    context.getResources().getString(R.string.excluindo_servico),
                    null,
                    null,
                    false,
                    null,
                    null);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // args[0] is the service code from deleteService; id is the user id from preferences.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=removeServico&sercodigo=" + args[0]+"&id="+id;
            Log.e("url removeservico", url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);

            if (json != null) {
                try {
                    JSONArray menuJSON = json.getJSONArray("removeServico");
                    String erro = "";
                    String resultado = "";

                    // When the array holds several objects, the erro and resultado of the last one
                    // win; an empty array leaves both empty, so the row is not removed.
                    for (int i = 0; i < menuJSON.length(); i++) {
                        JSONObject menuobj = menuJSON.getJSONObject(i);
                        erro = menuobj.getString("erro");
                        resultado = menuobj.getString("resultado");
                    }
                    // Hands erro, resultado and the row position to onProgressUpdate, which runs
                    // on the main thread where the list may be changed.
                    publishProgress(erro, resultado, args[1]);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 1 means a reply was parsed, even one that reports an error.
                    return 1;
                } catch (JSONException e) {
                    Log.e("catch", e.getMessage());
                    e.printStackTrace();
                }
            }

            // 0 means no usable reply arrived, and onPostExecute then shows a message. The dialog
            // is closed whatever the outcome.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer num) {

            if (num == 0) {
                Toast.makeText(context, "Não foi possível excluir o serviço.", Toast.LENGTH_LONG).show();
            }
            try {
                progress.dismiss();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // progresso: [erro, resultado, posição do item]
        @Override
        protected void onProgressUpdate(String... progresso) {
            // The server's resultado text is shown in every case; the row is removed only when
            // erro is exactly "0", with the position parsed back from text.
            Toast.makeText(context, progresso[1], Toast.LENGTH_LONG).show();
            if(progresso[0].equals("0")) {

                removeListItem(Integer.parseInt(progresso[2]));
            }
        }
    }

}
