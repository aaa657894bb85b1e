/*
 * Composes a discount coupon with a live preview. Each text field's watcher copies its input into
 * a preview TextView, and the service spinner writes its choice into the item line. onCreate
 * starts ProcessoServico, which loads services for the stored user id from the service endpoint on
 * a worker thread. It fills servicos with display names and servicosClasse with full records, then
 * pushes the names into the spinner through onProgressUpdate.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.cyletra.appbarber.domain.ValoresComboServico;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import customfonts.MyEditText2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoCupom extends AppCompatActivity {

    private Context context = this;
    private Activity activity = this;

    private Funcoes funcoes;
    private MaterialSpinner comboSer;
    private RelativeLayout vw_divider;

    /**
     * servicos holds the names shown in the spinner, and servicosClasse holds the full records;
     * both are appended in the same loop iteration for each returned service.
     */
    public ArrayList<String> servicos = new ArrayList<>();
    public ArrayList<ValoresComboServico> servicosClasse = new ArrayList<>();

    private MyEditText2 edtNovoCupomDescricao, edtNovoCupomCodigo, edtNovoCupomDesconto;

    private TextView txtDescricaoCupom, txtItemCupom, txtDataCupom, txtDescontoCupom, txtCupom;

    /**
     * Read from preferences in onCreate before ProcessoServico starts, because its query uses this
     * value.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_cupom);

        funcoes = new Funcoes(context);
        id = funcoes.RecuperaPreferencias("id");

        Toolbar toolbar =  findViewById(R.id.tbNovoCupom);

        // From API 19 on, top padding equal to the status bar height is added so the toolbar
        // content sits below the status bar.
        if(Build.VERSION.SDK_INT >= 19){

            // Status bar height
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");


        IconicsImageView descricao_icon =  findViewById(R.id.descricao_icon);

        IconicsImageView desconto_icon =  findViewById(R.id.desconto_icon);
        IconicsImageView quantidade_icon =  findViewById(R.id.quantidade_icon);
        IconicsImageView servico_icon =  findViewById(com.startapp.appbarber.R.id.servico_icon);
        IconicsImageView cupom_icon =  findViewById(R.id.cupom_icon);
        IconicsImageView expiracao_icon =  findViewById(R.id.expiracao_icon);

        comboSer =  findViewById(R.id.selNovoCupomServico);

        vw_divider =  findViewById(R.id.vw_divider);

        txtDescricaoCupom = (TextView) findViewById(R.id.txtDescricaoCupom);
        txtItemCupom = (TextView) findViewById(R.id.txtItemCupom);
        txtDataCupom = (TextView) findViewById(R.id.txtDataCupom);
        txtDescontoCupom = (TextView) findViewById(R.id.txtDescontoCupom);
        txtCupom = (TextView) findViewById(R.id.txtCupom);

        // Starting labels for the preview; the listeners below rewrite them with these same
        // prefixes plus the typed values.
        txtItemCupom.setText("Item: ");
        txtDescontoCupom.setText("Desconto: ");
        txtDataCupom.setText("Encerramento: ");

        edtNovoCupomDescricao = (MyEditText2) findViewById(R.id.edtNovoCupomDescricao);
        edtNovoCupomCodigo = (MyEditText2) findViewById(R.id.edtNovoCupomCodigo);
        edtNovoCupomDesconto = (MyEditText2) findViewById(R.id.edtNovoCupomDesconto);


        cupom_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_ticket_alt).sizeDp(24));
        descricao_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle).sizeDp(24));
        desconto_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_percent).sizeDp(24));
        quantidade_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_sort_numeric_up).sizeDp(24));
        servico_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_cut).sizeDp(24));
        expiracao_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_calendar_times).sizeDp(24));

        // Loads services asynchronously; spinner items appear only after the task publishes.
        new ProcessoServico(context).execute();


        vw_divider.setBackgroundColor(getResources().getColor(R.color.green_color));

        // Caps the dropdown height so a long service list scrolls instead of growing.
        comboSer.setDropdownMaxHeight(500);

        comboSer.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Items are the service names, so selecting "Corte" shows "Item: Corte".
                txtItemCupom.setText("Item: " + item.toString());
            }
        });



        edtNovoCupomDescricao.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The description preview follows every keystroke.
                txtDescricaoCupom.setText(s);
            }
        });

        edtNovoCupomCodigo.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the preview is upper-cased: typing "promo10" shows "PROMO10" while the
                // field keeps the typed text.
                txtCupom.setText(s.toString().toUpperCase());
            }
        });

        edtNovoCupomDesconto.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing 15 shows "Desconto: 15%"; the input is copied as typed, with no numeric
                // check here.
                txtDescontoCupom.setText("Desconto: " + s + "%");
            }
        });
    }

    /**
     * Shows a loading dialog, fetches services on a worker thread, then publishes once so the
     * spinner is filled on the UI thread. onPostExecute closes the dialog and warns when parsing
     * failed.
     */
    public class ProcessoServico extends AsyncTask<String, String, Boolean> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoServico(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.carregando_servico), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String total = "0";
            boolean sucesso = true;
            // tipo is fixed at 4, and id is the outer field set in onCreate.
            String urlConexao =
                    Utils.HOST_URL_SSL + "/Service.php?"
                            + "metodo=" + "buscaServicos" + "&"
                            + "tipo=" + "4" + "&"
                            + "id=" + id;

            //Faz a requisição ao servidor
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(urlConexao);

            try {
                // A null reply leaves both lists untouched and sucesso true, so no failure toast
                // appears and the spinner keeps its current items.
                if (json != null) {
                    JSONArray servicosServer = json.getJSONArray("servicos");

                    // Only the name list is emptied before refilling.
                    servicos.clear();

                    // percorre os serviços retornados
                    for (int i = 0; i < servicosServer.length(); i++) {
                        ValoresComboServico jornadas = new ValoresComboServico();
                        JSONObject c = servicosServer.getJSONObject(i);

                        // Storing each json item in variable

                        jornadas.setCodigo(c.getString("Ser_Codigo"));
                        jornadas.setNome(c.getString("Ser_Descricao"));
                        jornadas.setTempo(c.getString("Ser_Intervalo_Padrao"));
                        jornadas.setValor(c.getString("Ser_Valor"));
                        jornadas.setImagem(c.getString("Ser_Figura"));

                        jornadas.setTipoValor(c.getString("Ser_Tip_Preco"));

                        jornadas.setDesconto1(c.getString("Desconto"));
                        jornadas.setDescontoTexto(c.getString("Desconto1"));
                        jornadas.setDescontoDiaInteiro(c.getString("SDe_Dia_Inteiro"));
                        //Desconto horario
                        jornadas.setDescontoHoraIni1(c.getString("SDe_Hor_Ini1"));
                        jornadas.setDescontoHoraFim1(c.getString("SDe_Hor_Fim1"));
                        jornadas.setDescontoHoraIni2(c.getString("SDe_Hor_Ini2"));
                        jornadas.setDescontoHoraFim2(c.getString("SDe_Hor_Fim2"));
                        //Desconto valor
                        jornadas.setDescontoValor(c.getString("Ser_Valor_Desconto"));

                        jornadas.setObs(c.getString("Ser_Observacao"));

                        // Overwritten for each item, so total ends with the last item's
                        // TotalNoticias; it is published, but onProgressUpdate does not read it.
                        total = c.getString("TotalNoticias");

                        servicos.add(c.getString("Ser_Descricao"));
                        servicosClasse.add(jornadas);

                    }
                }

            } catch (JSONException e) {
                // A missing key stops the loop; items added before it stay in the lists, and
                // sucesso false triggers the failure toast.
                e.printStackTrace();
                sucesso = false;
            }

            // Runs even after a failure, so names loaded before the error still reach the spinner.
            publishProgress(total);

            return sucesso;
        }


        protected void onPostExecute(Boolean resposta) {
            try {
                progress.cancel();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The failure toast appears only when a JSONException was caught.
            if (!resposta) {
                Toast.makeText(context, context.getString(R.string.falha_consulta), Toast.LENGTH_LONG).show();
            }
        }

        protected void onProgressUpdate(String... args) {
            try {
                // An empty name list leaves the spinner's items unchanged.
                if (servicos.size() > 0) {
                    comboSer.setItems(servicos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
