/*
 * Edits one item of an order: it reads the item's values from the Intent extras and lets the user
 * change unit price, quantity, the "para uso" and "cortesia" flags and an optional six-character
 * token. It keeps the shown total in step and sends the result to a Service.php endpoint.
 * ProcessoValidaToken checks a token and calls back validaToken with a discount percentage, and
 * ProcessoAlteraProdutoComanda saves the change and closes the screen on success. The shared
 * fields hasToken, qtdProd and valorItemAux link the token, the quantity buttons and the price.
 * When parameter "41" is set, a changed price needs a password whose hash matches it before
 * saving.
 */
package br.com.cyletra.appbarber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import customfonts.MyEditText3;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AlteraProdutoComanda extends AppCompatActivity {

    /**
     * Raw extras from the launching Intent, kept as strings; paraUso uses "0" for a checked box
     * while cortesia uses "1", the same encodings the save handler writes back.
     */
    private String citCodigo               = "";
    private String valorTotal              = "";
    private String valorUnit               = "";
    private String qtd                     = "";
    private String paraUso                 = "";
    private String cortesia                = "";
    private String descricao               = "";
    private String proCodigo               = "";
    private EditText edtToken;

    private Funcoes funcoes;

    private TextView edtValorTot;
    private EditText edtValorUnit;
    private EditText edtQtd;
    private CheckBox cbParaUso;
    private CheckBox cbCortesia;

    private Context context;
    private AlteraProdutoComanda activity;
    /**
     * Quantity counter driven by the plus and minus buttons; it starts at 1 and is overwritten by
     * the "qtd" extra when present.
     */
    private int qtdProd = 1;

    private Locale locale;
    /**
     * Set while the unit-price watcher writes its own reformatted text, so the nested callback
     * that setText fires returns at once.
     */
    private boolean mIsUpdating = false;

    /**
     * hasToken turns true only after the server accepts a token; auxCountChar lets one validation
     * request go out when the field reaches six characters; valorItemAux is the original unit
     * price, the base for token discounts and for restoring the price.
     */
    private boolean hasToken       = false;
    private boolean auxCountChar   = true;
    private Float valorItemAux     = 0f;

    private RelativeLayout  quantidade_layout, token_layout;
    private GifImageView    loading_token;
    private ImageView       img_check_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altera_produto_comanda);

        this.context    = this;
        this.activity   = this;
        funcoes = new Funcoes(this.context, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            citCodigo  = extras.getString("citCodigo");
            valorTotal = extras.getString("valorTotal");
            valorUnit  = extras.getString("valorUnit");
            qtd        = extras.getString("qtd");
            // With no "qtd" extra, qtdProd keeps its default of 1.
            if(qtd != null)
                qtdProd    = Integer.parseInt(qtd);
            paraUso     = extras.getString("paraUso");
            cortesia     = extras.getString("cortesia");
            descricao = extras.getString("descricao");
            proCodigo = extras.getString("proCodigo");

            // The extra uses a decimal comma, so "12,50" becomes 12.5f here.
            valorItemAux = Float.parseFloat(valorUnit.replace(',', '.'));

        }

        Toolbar toolbar = findViewById(R.id.tbComandaItensAlteraPro);
        setSupportActionBar(toolbar);

        setTitle(descricao);

        //Exibe o botao para voltar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Inclui a altura da status bar como espaçamento no topo da view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        edtValorTot  = findViewById(R.id.edtComNovoProValorTot);
        edtValorUnit = findViewById(R.id.edtComNovoProValorUnit);
        edtQtd       = findViewById(R.id.edtComNovoProQtd);
        cbParaUso    = findViewById(com.startapp.appbarber.R.id.cbParaUso);
        cbCortesia   = findViewById(com.startapp.appbarber.R.id.cbCortesia);
        edtToken      = findViewById(R.id.edtToken);
        img_check_token      = findViewById(R.id.ic_check_token);
        loading_token      = findViewById(R.id.loading_token);
        token_layout      = findViewById(R.id.token_layout);
        quantidade_layout      = findViewById(R.id.quantidade_layout);

        Button btnSalvar = findViewById(com.startapp.appbarber.R.id.btnSalvarNovoPro);

        IconicsImageView btPlus = findViewById(com.startapp.appbarber.R.id.quantidade_icon_plus);
        IconicsImageView btMinus = findViewById(com.startapp.appbarber.R.id.quantidade_icon_minus);

        IconicsDrawable plus = new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_plus_circle)
                .color(Color.BLACK)
                .sizeDp(20);
        btPlus.setIcon(plus);

        IconicsDrawable minus = new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_minus_circle)
                .color(Color.BLACK)
                .sizeDp(20);
        btMinus.setIcon(minus);

        // Both buttons go through somaQtd and diminuiQtd, which ignore clicks while a token is
        // active.
        btPlus.setOnClickListener(this::somaQtd);
        btMinus.setOnClickListener(this::diminuiQtd);


        btnSalvar.setOnClickListener(v -> {

            // Strips the currency string resource and any "R", then turns the comma into a dot, so
            // a shown "12,50" is sent as "12.50".
            String valor        = edtValorUnit.getText().toString().replace(getString(R.string.txtDinheiro), "").replace("R", "").replace(",", ".").trim();
            String valorTot        = edtValorTot.getText().toString().replace(getString(R.string.txtDinheiro), "").replace("R", "").replace(",", ".").trim();
            String qtd          = edtQtd.getText().toString();
            // When not null or empty, this parameter is compared below with the hash of the typed
            // password; a null or empty value lets price changes be saved without a prompt.
            String bloquearDesc = UtilKt.buscaParametro(context, "41");

            String token;
            if(hasToken){
                token = edtToken.getText().toString();
            } else {
                token = "";
            }

            // Local copy that shadows the field; a checked box is sent as "0", unchecked as "1".
            String paraUso;
            if (cbParaUso.isChecked())
                paraUso  = "0";
            else
                paraUso  = "1";

            // Unlike paraUso, the cortesia field itself is overwritten, and the dialog lambda
            // reads it from there.
            if (cbCortesia.isChecked())
                cortesia  = "1";
            else
                cortesia  = "0";

            boolean teveAlteracaoDeValor = false;


            try {
                // A password is required only when the lock parameter is set, the unit price text
                // differs from the original after the comma swap (original "12,50" against typed
                // "12.00"), the item is not for own use and no token was accepted.
                if(bloquearDesc != null && !bloquearDesc.equals("") && !valorUnit.replace(",", ".").equals(valor) && !cbParaUso.isChecked() && !hasToken)
                    teveAlteracaoDeValor = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (teveAlteracaoDeValor){

                // A fresh view is inflated on each save click, so the password field always starts
                // empty.
                View viewSenha = getLayoutInflater().inflate(R.layout.view_discount_password, null, false);

                //abre a janela para o usuario informar a senha de autorizacao para desconto

                UtilKt.showAlertCustomView(context,
                        null,
                        viewSenha,
                        context.getString(R.string.btn_confirmar),
                        context.getString(R.string.btn_cancelar),
                        false,
                        dialog -> {

                            final String auxVenda      = paraUso;
                            final String auxValortot   = valorTot;
                            final String auxValor      = valor;
                            final String auxToken      = token;

                            MyEditText3 senha = viewSenha.findViewById(R.id.edt_discount_password);
                            // An empty password only shows a toast; nothing is sent.
                            if (senha.getText().toString().equals("")){
                                Toast.makeText(context, context.getResources().getString(R.string.informe_senha_desconto), Toast.LENGTH_LONG).show();
                            }else {
                                final String senhaMd5 = funcoes.MD5(senha.getText().toString());
                                // The parameter holds the expected hash; only an exact string
                                // match with the value from funcoes.MD5 triggers the save.
                                if (bloquearDesc.equals(senhaMd5)){

                                    new ProcessoAlteraProdutoComanda(activity).execute(proCodigo, qtd, auxVenda, auxValortot, auxValor, cortesia, auxToken );

                                }else {
                                    //exibe a mensagem de erro
                                    Toast.makeText(context, context.getResources().getString(R.string.senha_desconto_invalida), Toast.LENGTH_LONG).show();
                                }
                            }
                            return null;
                        },
                        dialog -> {
                            dialog.dismiss();
                            return null;
                        },
                        false
                ).show();

            } else {
                // Argument order must match what ProcessoAlteraProdutoComanda reads: product code,
                // quantity, venda flag, total, unit price, cortesia, token.
                new ProcessoAlteraProdutoComanda(activity).execute(proCodigo, qtd, paraUso, valorTot, valor, cortesia, token );
            }

        });

        // Built from string resources; only the unit-price formatter uses it.
        locale = new Locale(getString(R.string.locale_1), getString(R.string.locale_2));

        edtValorUnit.addTextChangedListener(new TextWatcher() {

            final EditText mText = edtValorUnit;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Keeps the cursor at the end so typed digits are always appended.
                mText.setSelection(mText.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The setText call below fires this method again; that nested call finds the flag
                // set, clears it and returns without reformatting.
                if (mIsUpdating) {
                    mIsUpdating = false;
                    return;
                }

                mIsUpdating = true;

                // All non-digits are dropped and the digits are read as cents: typing "1250" gives
                // 1250 / 100 = 12.5, shown as "12.50" or "12,50" depending on the locale.
                String str = s.toString().replaceAll("[^\\d]", "");
                double s1;

                try {
                    // An empty string throws here; the exception is caught, the text stays as it
                    // is and the total is still recalculated.
                    s1 = Double.parseDouble(str);
                    str = String.format(locale, "%.2f", (s1 / 100));
                    // Writes only when the text differs, which avoids an extra nested callback.
                    if (!mText.getText().toString().contentEquals(str))
                        mText.setText(str);


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                mIsUpdating = false;

                mText.setSelection(mText.getText().length());

                calculaValorTotal();

            }
        });

        edtToken.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reaching exactly six characters shows the spinner and sends one validation
                // request; auxCountChar stays false until the text is shortened again after a
                // result icon appears.
                if(s.length() == 6 && auxCountChar) {
                    img_check_token.setVisibility(View.GONE);
                    loading_token.setVisibility(View.VISIBLE);
                    auxCountChar = false;
                    new ProcessoValidaToken(activity).execute(s.toString(), proCodigo);
                }else if (s.length() < 6 && img_check_token.getVisibility() == View.VISIBLE){
                    edtValorUnit.setText(String.format("%.2f", valorItemAux));
                    calculaValorTotal();
                    img_check_token.setVisibility(View.GONE);
                    hasToken = false;
                    auxCountChar = true;
                    quantidade_layout.setBackgroundColor(context.getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setChecked does not fire these click listeners, so the initial values set below do not
        // trigger a recalculation.
        cbParaUso.setOnClickListener(v -> calculaValorTotal());

        cbCortesia.setOnClickListener(v -> calculaValorTotal());

        edtValorTot.setText(valorTotal);
        // Setting the unit price fires its watcher, which reformats the text and calls
        // calculaValorTotal before edtQtd is filled; that call finds the quantity empty and leaves
        // the total alone.
        edtValorUnit.setText(valorUnit);
        edtQtd.setText(qtd);
        cbParaUso.setChecked(paraUso.equals("0"));
        cbCortesia.setChecked(cortesia.equals("1"));
    }

    /**
     * Callback from ProcessoValidaToken on the UI thread. erro "0" means the token is accepted:
     * quantity is forced to 1 and the percentage is taken off the original price, so valorItemAux
     * 50 with desconto "10" gives 5 off and a unit price of "45.00". Any other erro, including
     * null, shows the error icon and leaves hasToken false.
     */
    public void validaToken(final String erro, String resultado, String desconto) {
        if(erro != null && erro.equals("0")){
            hasToken = true;
            loading_token.setVisibility(View.GONE);
            img_check_token.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24px));
            img_check_token.setVisibility(View.VISIBLE);
            quantidade_layout.setBackgroundColor(context.getColor(R.color.md_grey_100));
            qtdProd = 1;
            edtQtd.setText(String.valueOf(qtdProd));
            Float valorDesc = valorItemAux * Float.parseFloat(desconto) / 100;
            edtValorUnit.setText(String.format("%.2f", (valorItemAux - valorDesc)));
            calculaValorTotal();
            Toasty.success(context, resultado).show();
        }else {
            hasToken = false;
            img_check_token.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_error_red_24px));
            img_check_token.setVisibility(View.VISIBLE);
            loading_token.setVisibility(View.GONE);
            Toasty.error(context, "Token Inv\u00e1lido").show();
        }
    }

    /**
     * A checked "para uso" or "cortesia" box shows a total of zero. Otherwise every separator and
     * the currency string are removed from the unit price, so it is read as cents: "12,50" becomes
     * 1250, and with quantity 3 the total is 1250 * 3 / 100 = 37.5, shown as "37.50". This relies
     * on the unit price text always having two decimals, as the watcher and the "%.2f" formats
     * produce.
     */
    public void calculaValorTotal (){

        double vlrTotal = 0;

        if (cbParaUso.isChecked()) {
            edtValorTot.setText(String.format("%.2f", 0.00));
        } else {
            if (cbCortesia.isChecked()) {
                edtValorTot.setText(String.format("%.2f", 0.00));
            } else {

                // An empty quantity or unit price leaves the shown total unchanged.
                if (!edtQtd.getText().toString().equals("") && !edtValorUnit.getText().toString().equals("")) {


                    double valorUnit = Double.valueOf(edtValorUnit.getText()
                            .toString()
                            .replace(" ", "")
                            .replace(",", "")
                            .replace(".", "")
                            .replace(getString(R.string.txtDinheiro), "")
                            .trim()
                            .replace("\u00A0", ""));

                    int qtd = Integer.valueOf(edtQtd.getText().toString());
                    vlrTotal = (valorUnit * qtd / 100);

                    edtValorTot.setText(String.format("%.2f", vlrTotal).replace(" ", ""));
                }

            }
        }

    }

    /**
     * Ignored while a token is active, because validaToken fixes the quantity at 1. Going above 1
     * clears and disables the token field; clearing fires the token watcher, which resets the
     * price only if a result icon is showing.
     */
    public void somaQtd(View view) {
        if (!hasToken) {
            qtdProd++;
            edtQtd.setText(String.valueOf(qtdProd));
            edtToken.setEnabled(false);
            edtToken.setText("");
            token_layout.setBackgroundColor(context.getColor(R.color.md_grey_100));
            calculaValorTotal();
        }
    }

    /**
     * The quantity never goes below 1, and the token field is enabled again only when it returns
     * to 1.
     */
    public void diminuiQtd (View view) {
        if (qtdProd > 1 && !hasToken) {
            qtdProd--;
            edtQtd.setText(String.valueOf(qtdProd));
            if (qtdProd == 1) {
                edtToken.setEnabled(true);
                token_layout.setBackgroundColor(context.getColor(R.color.white));
            }
            calculaValorTotal();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the last-login time from the stored "lastLogin" milliseconds and passes it to
     * Utils.sessionVerify on every resume; any exception is only logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(funcoes.RecuperaPreferenciasLong("lastLogin"));
            Utils.sessionVerify(context, c);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * tokens[0] is the token and tokens[1] the product code, with spaces turned into %20. The
     * outcome goes through publishProgress so validaToken runs on the UI thread; when the result
     * array has several entries, the last one wins. A null response is reported as erro "1" with a
     * local failure message.
     */
    private static class ProcessoValidaToken extends AsyncTask<String, String, Boolean> {

        /**
         * A weak reference lets the activity be collected while the request runs; onProgressUpdate
         * drops the result if it is gone or finishing.
         */
        private final WeakReference<AlteraProdutoComanda> activityReference;

        ProcessoValidaToken(AlteraProdutoComanda context){
            activityReference = new WeakReference<>(context);
        }

        @SuppressLint("WrongThread")
        @Override
        protected Boolean doInBackground(String... tokens) {
            String erro     = null;
            String resultado= null;
            String desconto = "";

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaToken"
                    + "&token="     + tokens[0].replace(" ", "%20")
                    + "&procodigo="     + tokens[1].replace(" ", "%20")
                    + "&id="        + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONParser jsonParser = new JSONParser();
            JSONObject json       = jsonParser.getJSONFromUrl(url.replaceAll("\u00A0", ""));

            if (json != null) {
                JSONArray ret;

                try {
                    ret = json.getJSONArray("result");

                    for (int i = 0; i < ret.length(); i++) {

                        JSONObject item = ret.getJSONObject(i);
                        erro            = item.getString("erro");
                        resultado       = item.getString("resultado");
                        desconto       = item.getString("desconto");

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                erro = "1";
                resultado = activityReference.get().context.getResources().getString(R.string.falha_adicionar_servico);
            }

            publishProgress(erro, resultado, desconto);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            final AlteraProdutoComanda activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.validaToken(values[0], values[1], values[2]);
        }
    }

    /**
     * Sends the edited item with parameters in the order set by the save handler, plus citCodigo
     * and the stored "id" preference. As in ProcessoValidaToken, the last result entry wins and a
     * null response becomes erro "1" with a local message.
     */
    private static class ProcessoAlteraProdutoComanda extends AsyncTask<String, String, Boolean> {

        private final WeakReference<AlteraProdutoComanda> activityReference;

        ProcessoAlteraProdutoComanda(AlteraProdutoComanda context){
            activityReference = new WeakReference<>(context);
        }

        @SuppressLint("WrongThread")
        @Override
        protected Boolean doInBackground(String... param) {
            String erro     = null;
            String resultado= null;

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraComandaItens"
                    + "&procodigo=" + param[0].replace(" ", "%20")
                    + "&qtd="       + param[1].replace(" ", "%20")
                    + "&venda="     + param[2].replace(" ", "%20")
                    + "&valor="     + param[3].replace(" ", "%20")
                    + "&citcodigo=" + activityReference.get().citCodigo
                    + "&valorunitario=" + param[4].replace(" ", "%20")
                    + "&cortesia="  + param[5].replace(" ", "%20")
                    + "&token="     + param[6]
                    + "&id="    + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONParser jsonParser = new JSONParser();
            JSONObject json       = jsonParser.getJSONFromUrl(url.replaceAll("\u00A0", ""));


            if (json != null) {
                JSONArray ret;

                try {
                    ret = json.getJSONArray("result");

                    for (int i = 0; i < ret.length(); i++) {

                        JSONObject item = ret.getJSONObject(i);
                        erro            = item.getString("erro");
                        resultado       = item.getString("resultado");

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                erro = "1";
                resultado = activityReference.get().context.getString(R.string.falha_adicionar_produto);
            }

            publishProgress(erro, resultado);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            final AlteraProdutoComanda activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Only erro "0" counts as success, closing the screen after the toast; null, such as
            // when the JSON had no "result", falls into the error branch and the screen stays
            // open.
            if ("0".equals(values[0])) {
                try {
                    Toasty.success(activity, values[1], Toast.LENGTH_LONG).show();
                    activity.finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Toasty.error(activity, values[1], Toast.LENGTH_LONG).show();
            }
        }
    }
}
