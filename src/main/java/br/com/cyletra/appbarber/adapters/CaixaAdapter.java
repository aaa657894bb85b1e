/*
 * Lists cash movements in a RecyclerView and colors each row green for money in and red otherwise.
 * A movement can be deleted through a confirmation dialog. Confirming starts
 * ProcessoRemoveMovimentacao, an AsyncTask that calls the Service.php endpoint with the stored
 * user id and the movement code and then handles the server's answer on the UI thread. The row is
 * removed only when that answer reports success. Every add or remove also notifies the
 * OnChangeItemListListener, so that listener must be set before the list changes. The caller's
 * list is kept and changed in place.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.domain.CaixaLV;
import br.com.cyletra.appbarber.interfaces.OnChangeItemListListener;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaixaAdapter extends RecyclerView.Adapter<CaixaAdapter.CaixaHolder> {
    private List<CaixaLV> mList;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private OnChangeItemListListener mOnChangeItemListListener;
    /**
     * Preference helper. The delete task uses it to read the stored user id into the request URL.
     */
    private Funcoes funcoes;

    public CaixaAdapter(Context c, List<CaixaLV> l){
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        funcoes = new Funcoes(context);

    }

    @Override
    public CaixaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_caixa_movimentacoes, parent, false);
        CaixaAdapter.CaixaHolder holder = new CaixaAdapter.CaixaHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CaixaHolder holder, final int position) {
        holder.txtMovCaixaDesc.setText(mList.get(position).getDescricao());
        holder.txtMovCaixaValor.setText(mList.get(position).getValor());
        holder.txtMovCaixaPgto.setText(mList.get(position).getPagamento());

        // An entrada of "1" marks money coming in. Any other value, such as "0", is drawn in red
        // as money going out.
        if(mList.get(position).getEntrada().equals("1")){
            holder.txtMovCaixaDesc.setTextColor(context.getResources().getColor(R.color.md_light_green_400));
            holder.txtMovCaixaValor.setTextColor(context.getResources().getColor(R.color.md_light_green_400));
            holder.txtMovCaixaPgto.setTextColor(context.getResources().getColor(R.color.md_light_green_400));
        }
        else {
            holder.txtMovCaixaDesc.setTextColor(context.getResources().getColor(R.color.md_red_400));
            holder.txtMovCaixaValor.setTextColor(context.getResources().getColor(R.color.md_red_400));
            holder.txtMovCaixaPgto.setTextColor(context.getResources().getColor(R.color.md_red_400));
        }

        // A new light-gray 18dp trash icon is built on every bind and set on the delete button.
        IconicsDrawable cash_multiple = new IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_ios_trash)
                .color(Color.parseColor("#d1d2d3"))
                .sizeDp(18);
        holder.icon_delete_mov_caixa.setIcon(cash_multiple);

        // Each bind replaces the delete button's listener. The dialog reads this row's description
        // and code from mList when it opens and when it is confirmed. Because cancelable is false,
        // the dialog can only be closed with its buttons.
        holder.icon_delete_mov_caixa.setOnClickListener(v -> new MaterialDialog(context)
                .title(R.string.confirmar_exclusao, context.getString(R.string.confirmar_exclusao))
                .message(R.string.excluir_movimentacao, context.getString(R.string.excluir_movimentacao, mList.get(position).getDescricao()), false, 1.0f)
                .positiveButton(R.string.btn_sim, context.getString(R.string.btn_sim), dialog -> {

                    // The code and the row index are passed as strings because the task takes
                    // String parameters, and onProgressUpdate parses the index back with
                    // Integer.parseInt. The lambda returns null to meet the callback's return
                    // type.
                    new ProcessoRemoveMovimentacao(context).execute(mList.get(position).getCodigo(), String.valueOf(position));

                    return null;
                })
                .negativeButton(R.string.btn_nao, context.getString(R.string.btn_nao), null)
                .cancelable(false)
                .show());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public void setOnChangeItemListListener(OnChangeItemListListener onChangeItemListListener) {
        this.mOnChangeItemListListener = onChangeItemListListener;
    }

    /**
     * Posts both a ranged refresh and a full refresh, then tells the owner the list changed. This
     * throws NullPointerException if setOnChangeItemListListener was never called.
     */
    public void addListItem(CaixaLV c, int position) {
        mList.add(c);
        notifyItemInserted(position);
        notifyDataSetChanged();
        mOnChangeItemListListener.onChangeItemListListener();
    }

    /**
     * The delete task calls this only after the server reports success. Like addListItem, it needs
     * the change listener to be set.
     */
    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        mOnChangeItemListListener.onChangeItemListListener();
    }

    public CaixaLV getItem(int position){return mList.get(position);
    }

    public class CaixaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyTextView2 txtMovCaixaDesc, txtMovCaixaValor, txtMovCaixaPgto;
        public IconicsImageView icon_delete_mov_caixa;

        public CaixaHolder(View itemView) {
            super(itemView);

            txtMovCaixaDesc = (MyTextView2) itemView.findViewById(R.id.txtMovCaixaDesc);
            txtMovCaixaValor = (MyTextView2) itemView.findViewById(R.id.txtMovCaixaValor);
            txtMovCaixaPgto = (MyTextView2) itemView.findViewById(R.id.txtMovCaixaPgto);
            icon_delete_mov_caixa = (IconicsImageView) itemView.findViewById(R.id.icon_delete_mov_caixa);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null)
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
        }

    }

    /**
     * An inner, non-static task, so it can use the adapter's funcoes and removeListItem, while its
     * own context field hides the adapter's. AsyncTask allows only one execute per instance, so
     * each delete needs a new task.
     */
    public class ProcessoRemoveMovimentacao extends AsyncTask<String, String, Integer> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoRemoveMovimentacao(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute(){

            // The loading dialog is created and shown on the UI thread before the request starts.
            // onProgressUpdate is the only place that dismisses it.
            progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.excluindo_item), null, null, false, null, null);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... args) {
            // erro "0" means success and the server's own strings are passed on. A null response,
            // an empty result array or a JSONException each set erro to "1" with the
            // connection-failure message.
            String erro = "", resultado = "";

            // args[0] is the movement code and args[1] is the row index as a string. The index is
            // not sent; it is only carried through to onProgressUpdate.
            String URL = Utils.HOST_URL_SSL+"/Service.php?metodo=removeFinanceiroCaixaMovimentacao&id="+funcoes.RecuperaPreferencias("id")+"&fcmcodigo="+args[0];
            Log.e("removeCaixaMovimentacao", URL);

            String pos = args[1];

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(URL);
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    if (jsonArray.length() > 0) {
                        // If the result holds several objects, erro and resultado keep the values
                        // from the last one.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            erro = c.getString("erro");
                            resultado = c.getString("resultado");
                        }
                    } else {
                        erro = "1";
                        resultado = context.getString(R.string.falha_conexao);
                    }
                } catch (JSONException e) {
                    erro = "1";
                    resultado = context.getString(R.string.falha_conexao);
                    e.printStackTrace();
                }
            } else {
                erro = "1";
                resultado = context.getString(R.string.falha_conexao);
            }

            // publishProgress moves the outcome onto the UI thread, where the toast, the row
            // removal and the dialog dismissal have to run.
            publishProgress(erro, resultado, pos);

            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // For example, ("0", message, "3") shows a success toast and removes row 3, while
            // ("1", message, "3") shows an error toast and leaves the list as it is. The dialog is
            // dismissed in both cases.
            if(progress[0].equals("0")) {
                Toasty.success(context, progress[1], Toast.LENGTH_LONG).show();
                removeListItem(Integer.parseInt(progress[2]));
            }
            else
                Toasty.error(context, progress[1], Toast.LENGTH_LONG).show();

            this.progress.dismiss();
        }
    }

}
