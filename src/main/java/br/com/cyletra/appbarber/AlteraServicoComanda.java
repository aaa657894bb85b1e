/*
 * Screen for editing one service line of an order: it shows the unit price and the total for the
 * received quantity, and lets the user mark the line as a courtesy or apply a six-character
 * discount token. Typing in the unit price box is reformatted as cents and recalculates the total.
 * Tokens are checked in the background, and a valid one lowers the unit price by the returned
 * percentage. On save, the values are normalized and sent to the server, with a discount password
 * prompt first when one is configured and the price was changed. A success reply closes the
 * screen.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import customfonts.MyButton2;
import customfonts.MyEditText3;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AlteraServicoComanda extends AppCompatActivity {

    private final Activity activity = this;
    /**
     * Extras received from the caller; valorUnit also supplies valorItemAux, so it must be present
     * and parseable.
     */
    private String citCodigo = "";
    private String valorTotal = "";
    private String valorUnit = "";
    private String qtd = "";
    private String descricao = "";
    private EditText edtValorUnit;
    private EditText edtToken;
    private MyTextView2 edtValorTot;
    private GifImageView loading_token;
    private ImageView img_check_token;
    private CheckBox cbCortesia;
    private Funcoes funcoes;
    private Context context;
    private Locale locale;
    /**
     * Re-entry guard for the unit price watcher, because its own setText fires onTextChanged
     * again.
     */
    private boolean mIsUpdating = false;
    private String serCodigo = "";
    /**
     * Original unit price as a float, for example "12,50" becomes 12.5. Both the token discount
     * and the token reset start from this value.
     */
    private Float valorItemAux = 0f;
    /**
     * True only after the server accepted the current token. While true, the token is sent on save
     * and the discount password prompt is skipped.
     */
    private boolean hasToken = false;
    /**
     * Lets one token check start when the field reaches six characters. It is re-armed only after
     * the field drops below six.
     */
    private boolean auxCountChar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altera_servico_comanda);

        context = this;

        funcoes = new Funcoes(context, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serCodigo = extras.getString("serCodigo");
            citCodigo = extras.getString("citCodigo");
            valorTotal = extras.getString("valorTotal");
            valorUnit = extras.getString("valorUnit");
            qtd = extras.getString("qtd");
            descricao = extras.getString("descricao");
            // Comma is turned into a dot because Float.parseFloat only accepts a dot as the
            // decimal separator.
            valorItemAux = Float.parseFloat(valorUnit.replace(',', '.'));
        }

        Toolbar mToolbar = findViewById(R.id.tbComandaItensAlteraSer);
        setSupportActionBar(mToolbar);
        this.setTitle(descricao);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pads the toolbar by the status bar height so its content sits below the status bar on
        // API 19 and later.
        if (Build.VERSION.SDK_INT >= 19)
            mToolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);

        edtValorTot = findViewById(R.id.edtComNovoSerValorTot);
        edtValorUnit = findViewById(R.id.edtComNovoSerValorUnit);
        edtToken = findViewById(R.id.edtToken);
        cbCortesia = findViewById(com.startapp.appbarber.R.id.cbCortesia);
        loading_token = findViewById(R.id.loading_token);
        img_check_token = findViewById(R.id.ic_check_token);

        MyButton2 btnSalvar = findViewById(com.startapp.appbarber.R.id.btnSalvarNovoSer);
        btnSalvar.setOnClickListener(view -> {
            // Server parameter holding the hash of the discount password. Null or empty means no
            // password is required.
            String senhaDesconto = UtilKt.buscaParametro(context, "41");
            String valorTot;
            // Strips the currency text, "R" and spaces, and turns commas into dots, so "12,50"
            // becomes "12.50" for the request.
            String valorUni = edtValorUnit.getText().toString().replace(getString(R.string.txtDinheiro),"")
                    .replace("R", "")
                    .replace(",", ".")
                    .replace(" ", "");
            String cortesia;
            String token = "";
            boolean temSenha = false;
            if (hasToken) {
                token = edtToken.getText().toString();
            }
            // A courtesy line is always sent as zero, whatever prices are on screen.
            if (cbCortesia.isChecked()) {
                cortesia = "1";
                valorTot = "0.00";
                valorUni = "0.00";
            } else {
                cortesia = "0";
                valorTot = edtValorTot.getText().toString().replace(getString(R.string.txtDinheiro),"")
                        .replace("R", "")
                        .replace(",", ".")
                        .replace(" ", "");
                try {
                    // Asks for the password only when a password hash exists, no token is active,
                    // and the normalized price string differs from the original extra string.
                    if (senhaDesconto != null && !senhaDesconto.equals("") && !valorUnit.equals(valorUni) && !hasToken)
                        temSenha = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (temSenha) {
                final View viewSenha = getLayoutInflater().inflate(R.layout.view_discount_password, null, false);
                // Effectively final copies, because the dialog lambda cannot capture the
                // reassigned locals.
                String finalValorTot = valorTot;
                String finalValorUni = valorUni;
                String finalCortesia = cortesia;
                String finalToken = token;
                UtilKt.showAlertCustomView(context, null, viewSenha, context.getString(R.string.btn_confirmar), context.getString(R.string.btn_cancelar), false, (iDialog) -> {
                    MyEditText3 edtSenha = viewSenha.findViewById(R.id.edt_discount_password);
                    if (edtSenha.getText().toString().equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.informe_senha_desconto), Toast.LENGTH_LONG).show();
                    } else {
                        // The typed password is hashed with funcoes.MD5 and compared with the
                        // stored value. On a match the same request is sent as on an unprotected
                        // save.
                        if (senhaDesconto.equals(funcoes.MD5(edtSenha.getText().toString()))) {
                            new ProcessoAlteraServicoComanda(this).execute(qtd, finalValorTot, finalValorUni, finalCortesia, citCodigo, finalToken);
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.senha_desconto_invalida), Toast.LENGTH_LONG).show();
                    }
                    return null;
                }, (iDialog) -> {
                    iDialog.dismiss();
                    return null;
                }, false).show();
            } else
                new ProcessoAlteraServicoComanda(this).execute(qtd, valorTot, valorUni, cortesia, citCodigo, token);
        });

        // Locale built from resources. It only controls how the unit price watcher formats
        // decimals.
        locale = new Locale(getString(R.string.locale_1), getString(R.string.locale_2));

        edtValorUnit.addTextChangedListener(new TextWatcher() {
            final EditText mText = edtValorUnit;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the cursor at the end, so each keystroke appends a digit to the cents
                // value.
                mText.setSelection(mText.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set only while this method calls setText. The nested call clears the flag and
                // returns without formatting again.
                if (mIsUpdating) {
                    mIsUpdating = false;
                    return;
                }

                mIsUpdating = true;
                // Keeps only digits and reads them as cents. For example "12,505" gives "12505",
                // which shows as 125.05 in the locale's format.
                String userInput = s.toString().replaceAll("[^\\d]", "");

                try {
                    // Empty input throws here and is caught, so the text is left as typed, but the
                    // total is still recalculated below.
                    double asDouble = Double.parseDouble(userInput);
                    String dblresult = String.format(locale, "%.2f", asDouble / 100);
                    if (!mText.getText().toString().contentEquals(dblresult))
                        mText.setText(dblresult);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                mIsUpdating = false;

                mText.setSelection(mText.getText().length());

                calculaValorTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        edtToken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The sixth character starts one validation. auxCountChar stops edits that keep
                // the length at six from starting another.
                if (charSequence.length() == 6 && auxCountChar) {
                    img_check_token.setVisibility(View.GONE);
                    loading_token.setVisibility(View.VISIBLE);
                    auxCountChar = false;
                    new ProcessoValidaToken((AlteraServicoComanda) activity).execute(charSequence.toString(), serCodigo);
                } else if (charSequence.length() < 6 && img_check_token.getVisibility() == View.VISIBLE) {
                    // Formats with the default locale, unlike the watcher. The unit price watcher
                    // then reformats this text as cents.
                    edtValorUnit.setText(String.format("%.2f", valorItemAux));
                    calculaValorTotal();
                    img_check_token.setVisibility(View.GONE);
                    hasToken = false;
                    auxCountChar = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cbCortesia.setOnCheckedChangeListener((compoundButton, b) -> calculaValorTotal());

        // Fills the total first, then sets the unit price, whose watcher reformats it and
        // recalculates the total.
        edtValorTot.setText(valorTotal);

        edtValorUnit.setText(valorUnit);

        edtValorUnit.setFocusable(true);
        edtValorUnit.setEnabled(true);
    }

    /**
     * Computes the total from the unit price text and qtd. Separators are removed so the text
     * becomes whole cents: "12,50" gives 1250, and with qtd "3" that is 3750, divided by 100 to
     * show 37,50 or 37.50 depending on the default locale. qtd must be an integer string. An empty
     * unit price leaves the total unchanged.
     */
    public void calculaValorTotal() {
        if (cbCortesia.isChecked())
            edtValorTot.setText("0,00");
        else {

            if (!edtValorUnit.getText().toString().equals("")) {
                double valor = Double.parseDouble(edtValorUnit.getText().toString()
                        .replace(" ", "")
                        .replace(",", "")
                        .replace(".", "")
                        .replace(getString(R.string.txtDinheiro), "")
                        .trim()
                        .replace("\u00a0", ""));
                int qtdAux;
                double resultado;

                qtdAux = Integer.parseInt(qtd);
                resultado = valor * qtdAux;
                resultado /= 100;

                String valorTotalStr = String.format("%.2f", resultado);
                valorTotalStr = valorTotalStr.replace(" ", "");
                edtValorTot.setText(valorTotalStr);
            }
        }
    }

    /**
     * Result handler for the token check, run on the UI thread. Only erro "0" counts as valid. A
     * null erro, from a failed JSON parse, falls into the invalid branch.
     */
    public void validaToken(String erro, String resultado, String desconto) {
        if (erro != null && erro.equals("0")) {
            hasToken = true;
            loading_token.setVisibility(View.GONE);
            img_check_token.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24px));
            img_check_token.setVisibility(View.VISIBLE);
            // desconto is a percentage of the original price: 50 with "10" gives 50 - 5 = 45.00.
            // It must parse as a float.
            edtValorUnit.setText(String.format("%.2f", (valorItemAux - (valorItemAux * Float.parseFloat(desconto) / 100f))));
            calculaValorTotal();
            Toasty.success(context, resultado).show();
        } else {
            hasToken = false;
            img_check_token.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_error_red_24px));
            img_check_token.setVisibility(View.VISIBLE);
            loading_token.setVisibility(View.GONE);
            Toasty.error(context, "Token Inválido").show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the saved last login time with the current session rules. Any exception is only
        // printed, so the screen stays open.
        try {
            Calendar calendarLastLogin = Calendar.getInstance();
            calendarLastLogin.setTimeInMillis(funcoes.RecuperaPreferenciasLong("lastLogin"));
            Utils.sessionVerify(context, calendarLastLogin);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks a token with the server off the UI thread. It holds the activity through a
     * WeakReference so a pending request does not keep a closed screen alive. Arguments are the
     * token and serCodigo.
     */
    private static class ProcessoValidaToken extends AsyncTask<String, String, Boolean> {

        private final WeakReference<AlteraServicoComanda> activityReference;

        ProcessoValidaToken(AlteraServicoComanda context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String erro = null, resultado = null, desconto = "";
            // Query built by hand: only spaces become %20, and non-breaking spaces are removed
            // from the whole URL just below.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaToken" +
                    "&token=" + args[0].replace(" ", "%20") +
                    "&sercodigo=" + args[1].replace(" ", "%20") +
                    "&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url.replaceAll("\u00A0", ""));
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");

                    // If the result array has several entries, the values from the last one are
                    // kept.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject c = result.getJSONObject(i);

                        erro = c.getString("erro");
                        resultado = c.getString("resultado");
                        desconto = c.getString("desconto");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No response is reported as error "1" with the generic failure message, which the
                // screen shows as an invalid token.
                erro = "1";
                resultado = activityReference.get().context.getResources().getString(R.string.falha_adicionar_servico);
            }
            // The result is delivered through publishProgress, so validaToken runs on the UI
            // thread. The Boolean return value is unused.
            publishProgress(erro, resultado, desconto);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... args) {
            final AlteraServicoComanda activity = activityReference.get();
            // Skips the callback when the activity was collected or is finishing.
            if (activity != null && !activity.isFinishing())
                activity.validaToken(args[0], args[1], args[2]);
        }
    }

    /**
     * Sends the edited line to the server. Arguments in order are qtd, total, unit price, courtesy
     * flag, citCodigo and token. procodigo and venda are sent empty.
     */
    private static class ProcessoAlteraServicoComanda extends AsyncTask<String, String, Boolean> {

        private final WeakReference<AlteraServicoComanda> activityReference;

        ProcessoAlteraServicoComanda(AlteraServicoComanda context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String erro, resultado = null;
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraComandaItens" +
                    "&procodigo=" + "" +
                    "&qtd=" + args[0].replace(" ", "%20") +
                    "&valor=" + args[1].replace(" ", "%20") +
                    "&valorunitario=" + args[2].replace(" ", "%20") +
                    "&cortesia=" + args[3] +
                    "&citcodigo=" + args[4] +
                    "&venda=" + "" +
                    "&token=" + args[5].replace(" ", "%20") +
                    "&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url.replaceAll("\u00A0", ""));
            if (json != null) {
                // Stays null if the reply has no parseable result. It is then handled as a failure
                // with a null message.
                erro = null;
                try {
                    JSONArray result = json.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject c = result.getJSONObject(i);

                        erro = c.getString("erro");
                        resultado = c.getString("resultado");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                erro = "1";
                resultado = activityReference.get().context.getResources().getString(R.string.falha_adicionar_servico);
            }
            publishProgress(erro, resultado);
            return true;
        }

        @Override
        protected void onProgressUpdate(String... args) {
            final AlteraServicoComanda activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                // Only "0" is success: the server message is shown and the screen closes. Any
                // other code keeps the screen open with the message as an error toast.
                if ("0".equals(args[0])) {
                    try {
                        Toasty.success(activity, args[1], Toast.LENGTH_LONG).show();
                        activity.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else
                    Toasty.error(activity, args[1], Toast.LENGTH_LONG).show();
            }
        }

    }
}
