/*
 * Shows the user's saved addresses in a RecyclerView and offers edit, delete and text filtering.
 * Edit starts AddressMapActivity for result 1003 on the host activity. Delete asks for
 * confirmation, then PocessoExcluirServico calls the server's removePessoaEndereco method with the
 * address code and the user id from preferences. Only when the server reports erro "0" is the row
 * removed. Filtering matches on the description against the full snapshot in filteredUserList and
 * writes the matches into mList in place. mList is the list the caller passed in, so the caller's
 * list changes too.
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

import br.com.cyletra.appbarber.AddressMapActivity;
import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.domain.AddressLV;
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

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> implements Filterable {

    /**
     * The caller's own list and the rows on screen; the filter's publishResults clears it and
     * refills it with the matches.
     */
    private List<AddressLV> mList;
    /**
     * Full, unfiltered copy of the addresses. It stays empty until getFilter is first called, and
     * addListItem and removeListItem keep it current only after that.
     */
    private List<AddressLV> filteredUserList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Funcoes funcoes;
    /**
     * The logged-in user's id from preferences; every delete request sends it.
     */
    private String id;
    private Context contexto;
    private Activity activity;



    public AddressAdapter(Activity activity, Context context, List<AddressLV> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contexto = context;
        this.activity = activity;

        funcoes = new Funcoes(contexto);
        id = funcoes.RecuperaPreferencias("id");
        filteredUserList = new ArrayList<>();




    }

    public class AddressHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView comissao;
        public TextView descricao;
        public TextView tempo;
        public TextView valor;
        public TextView obs;
        public SimpleDraweeView img_listserice;
        public TextView pontos;
        public MaterialButton btnServiceDelete;
        public MaterialButton btnServiceEdit;


        public AddressHolder(View itemView) {
            super(itemView);

            descricao = (TextView) itemView.findViewById(R.id.textDescService);
            comissao = (TextView) itemView.findViewById(R.id.textServiceComissao);
            tempo = (TextView) itemView.findViewById(R.id.textServiceTempo);
            valor = (TextView) itemView.findViewById(R.id.textServiceValor);
            img_listserice = (SimpleDraweeView) itemView.findViewById(R.id.img_listserice);
            btnServiceDelete = (MaterialButton) itemView.findViewById(R.id.btnServiceDelete);
            btnServiceEdit = (MaterialButton) itemView.findViewById(R.id.btnServiceEdit);



            itemView.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null){
                // Reports the tapped row's adapter position to the listener given through
                // setRecyclerViewOnClickListenerHack; until one is set, taps do nothing.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_address, parent, false);
        AddressHolder vh = new AddressHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, final int position) {
        holder.descricao.setText(mList.get(position).getDescricao());
        // The views are named for service fields but carry address data: comissao shows the CEP,
        // tempo the city/state and valor the neighbourhood.
        holder.comissao.setText(mList.get(position).getCep());
        holder.tempo.setText(mList.get(position).getCidadeestado());
        holder.valor.setText(mList.get(position).getBairro());
        holder.img_listserice.setImageURI(Uri.parse("https://cdn.onlinewebfonts.com/svg/img_569265.png"));
        // The lambda keeps the position from bind time, so it refers to whatever is at that index
        // when the button is tapped.
        holder.btnServiceDelete.setOnClickListener(v -> deleteService(position));
        holder.btnServiceEdit.setOnClickListener(v -> {
            // The bounds check skips the tap if the list has shrunk below that index since
            // binding, for example after filtering or a delete.
            if (position < mList.size()) {
                Intent editServiceIntent = new Intent();
                editServiceIntent.putExtra("codigo", mList.get(position).getCodigo());
                editServiceIntent.putExtra("descricao", mList.get(position).getDescricao());
                editServiceIntent.setClass(contexto, AddressMapActivity.class);
                // The activity is started through the host activity so that request code 1003
                // returns to that activity's onActivityResult.
                activity.startActivityForResult(editServiceIntent, 1003);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    public void deleteService(final int position) {

        // Same guard as edit: a stale index past the end of the list opens no dialog.
        if (position < mList.size()) {


            UtilKt.showAlertYesNo(contexto, contexto.getString(R.string.confirmar_exclusao),
                    contexto.getString(R.string.excluir_servico, getItem(position).getDescricao()), contexto.getString(R.string.btn_sim), contexto.getString(R.string.btn_nao), false, (dialog -> {
                        PocessoExcluirServico pocessoExcluirServico = new PocessoExcluirServico(contexto);
                        // Both arguments go as strings: the address code for the server call and
                        // the row index, which comes back through onProgressUpdate to pick the row
                        // to remove.
                        pocessoExcluirServico.execute(getItem(position).getCodigo(), String.valueOf(position));
                        dialog.dismiss();

                        // Returning null satisfies the callback's return type; the dialog has
                        // already been dismissed.
                        return null;
                    }), (dialog -> {
                        dialog.dismiss();
                        return null;
                    })).show();


        }
    }

    public void addListItem(AddressLV c, int position) {
        // The item is always appended at the end. position is used only for the insert notice, and
        // the notifyDataSetChanged that follows rebinds every row anyway.
        mList.add(c);
        // The item is added to the snapshot only if a snapshot exists; otherwise the next
        // getFilter copies mList and picks it up then.
        if (!filteredUserList.isEmpty()) filteredUserList.add(c);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }


    public void removeListItem(int position) {
        // The row is removed from mList by index, and the same object is then removed from the
        // snapshot by equality. If no snapshot has been taken, the second remove finds nothing and
        // does nothing.
        filteredUserList.remove(mList.remove(position));
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public AddressLV getItem(int position) {
        return mList.get(position);
    }


    @Override
    public Filter getFilter() {
        // The snapshot holds the full list: taken from mList when the first filter is created,
        // then kept in step by addListItem and removeListItem.
        if (filteredUserList.isEmpty()) filteredUserList.addAll(mList);
        // UserFilter copies the snapshot into its own list, so a filter object made earlier does
        // not see items added or removed after it was created.
        return new UserFilter(this, filteredUserList);
    }

    /**
     * Deletes one address on the server. Shows a loading dialog, reports the server's answer on
     * the UI thread through onProgressUpdate, then closes the dialog.
     */
    public class PocessoExcluirServico extends AsyncTask<String, String, Integer> {

        /**
         * Context used to build the loading dialog and the toast.
         */
        private Context context;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so one dialog covers the whole
         * request.
         */
        private MaterialDialog progress;


        public PocessoExcluirServico(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread, so the dialog is on screen before the network
            // call starts.
            progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.excluindo_servico),null,null,false,null,null);

            progress.show();

        }


        @Override
        protected Integer doInBackground(String... param) {

            String method = "removePessoaEndereco";

            int success;
            // The query holds the method name, the address code from param[0] and the stored user
            // id.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=" + method + "&" +
                    "pencodigo=" + param[0] + "&" +
                    "id=" + id;
            Log.e("url removeservico", url);
            JSONParser jParser = new JSONParser();
            // If the request fails, json is null: nothing is published, so no toast appears and no
            // row is removed, but the dialog still closes.
            JSONObject json = jParser.getJSONFromUrl(url);

            String errorCadastro = "";
            String resultado = "";

            if (json != null) {
                try {
                    // The answer is an array stored under the method's own name. The loop keeps
                    // only the last entry's erro and resultado; with two entries, the second one
                    // wins.
                    JSONArray caddados = json.getJSONArray(method);
                    for (int i = 0; i < caddados.length(); i++) {
                        JSONObject c = caddados.getJSONObject(i);

                        errorCadastro = c.getString("erro");
                        resultado = c.getString("resultado");
                    }

                    // values: error flag, message, list position
                    publishProgress(errorCadastro, resultado, param[1]);
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    Log.e("catch", e.getMessage());
                    e.printStackTrace();
                }
            }

            success = 1;

            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {

            try {
                progress.dismiss();

                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }


        @Override
        protected void onProgressUpdate(String... values) {


            // The server's resultado text is shown whether or not the delete succeeded.
            Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();


            // An erro of "0" means the delete succeeded. Only then is the row at the index from
            // values[2] removed; for example, deleting row 2 sends "2", which leads to
            // removeListItem(2).
            if (values[0].equals("0")) {
                removeListItem(Integer.parseInt(values[2]));
            }
        }
    }

    /**
     * Filter that runs performFiltering on a worker thread and publishResults on the UI thread, as
     * Filter does; only publishResults touches the adapter.
     */
    private static class UserFilter extends Filter {

        private final AddressAdapter adapterFilter;
        private final List<AddressLV> originalList;
        private final List<AddressLV> filterList;

        private UserFilter(AddressAdapter a, List<AddressLV> originalList) {
            this.adapterFilter = a;
            // A private copy of the snapshot, so filtering is not affected by later edits to the
            // adapter's lists.
            this.originalList = new LinkedList<>(originalList);
            this.filterList = new ArrayList<>();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // The same result list is reused for each run, so it is cleared first.
            filterList.clear();
            final Filter.FilterResults results = new Filter.FilterResults();

            // An empty query brings back every address in the snapshot.
            if (constraint.length() == 0) {
                filterList.addAll(originalList);
            } else {
                // Matching is a case-insensitive substring test, trimmed on both sides; for
                // example " rua " becomes "rua" and matches "Rua das Flores".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final AddressLV user : originalList) {
                    Log.e("userGetNome", user.getDescricao());
                    Log.e("filterPattern", filterPattern);
                    if (user.getDescricao().toLowerCase().trim().contains(filterPattern)) {

                        filterList.add(user);
                    }
                }
            }

            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            adapterFilter.mList.clear();
            // results.values is always filterList, an ArrayList, so the cast holds. mList is
            // refilled in place, not replaced.
            adapterFilter.mList.addAll((ArrayList<AddressLV>) results.values);
            adapterFilter.notifyDataSetChanged();
            Log.e("publishResults", " " + results.count);
        }
    }


}
