/*
 * Lets the user edit or delete one client record. onCreate fills the name, email, phone, birth
 * date, dialing code and photo from a ClienteItemParcelable extra, then wires up a date picker, a
 * country-code picker bound to the phone field and a save button. Saving runs
 * ProcessoAlteraCliente; the delete menu item, after a yes/no dialog, runs ProcessoRemoveCliente.
 * Each task builds a query URL with encodeParam, fetches JSON through JSONParser off the main
 * thread and passes the server's "erro" and "resultado" back through publishProgress. On "0" the
 * task finishes the activity with RESULT_OK and a Bundle whose "type" is "change" or "delete"; on
 * anything else it shows an error toast.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.cyletra.appbarber.masks.BrazilPhoneMask;
import br.com.cyletra.appbarber.parcelables.ClienteItemParcelable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import customfonts.MyButton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both background tasks reach this screen only through a WeakReference and read its codigo,
 * funcoes and position fields directly.
 */
public class AlteraCliente extends AppCompatActivity {

    private final Context context = this;
    private final Activity activity = this;
    private Funcoes funcoes;
    private EditText edtNome, edtEmail, edtDataNascimento;
    private EditText edtCelular;
    /**
     * These fields default to "" so the later equals checks do not meet null when there are no
     * extras or no parcelable.
     */
    private String nome = "";
    private String email = "";
    private String celular = "";
    private String urlImagem = "";
    private String codigo = "";
    private String datanascimento = "";
    /**
     * List position of the client, as a string from the "position" extra; it is sent back on
     * delete.
     */
    private String position = "";
    private String ddi = "";

    /**
     * Seeds the date picker's initial date (today when no birth date is known) and receives each
     * picked date before formatting.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * Captured when the activity is created and used as the picker's max date, so no birth date
     * after that moment can be chosen.
     */
    private final Calendar mCalendarMaxDate = Calendar.getInstance();

    /**
     * mes is kept 1-based here, while Calendar.MONTH is 0-based, so every conversion adds or
     * subtracts one.
     */
    private int ano, mes, dia;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altera_cliente);
        // The enter transition waits for Picasso; both its success and error callbacks start it,
        // so a failed image load does not block the transition.
        supportPostponeEnterTransition();

        this.funcoes = new Funcoes(this.context, this.activity);

        final ImageView imgFotoNovoUsuario = findViewById(R.id.imgFotoNovoUsuario);

        final MyButton fabSalvarNovoCliente = findViewById(R.id.fabSalvarNovoCliente);

        this.edtCelular = findViewById(R.id.edtAlteraClienteCelular);

        this.edtNome = findViewById(R.id.edtAlteraClienteNome);
        this.edtEmail = findViewById(R.id.edtAlteraClienteEmail);
        this.edtDataNascimento = findViewById(R.id.edtAlteraClienteDataNascimento);

        final CountryCodePicker ccp = (CountryCodePicker) findViewById(com.startapp.appbarber.R.id.ccp);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Bundle args = this.getIntent().getExtras();

        if (args != null) {
            final ClienteItemParcelable clienteItemParcelable = args.getParcelable("clienteParcelable");

            if (clienteItemParcelable != null) {
                this.nome = clienteItemParcelable.getNome();
                this.email = clienteItemParcelable.getEmail();
                this.celular = clienteItemParcelable.getCelular();
                this.urlImagem = clienteItemParcelable.getUrlImagem();
                this.codigo = clienteItemParcelable.getCodigo();
                this.datanascimento = clienteItemParcelable.getDatanascimento();
                this.ddi = clienteItemParcelable.getDdi();
            }

            // Read even when the parcelable is missing.
            this.position = args.getString("position");

            // The birth date is expected as dd/MM/yyyy; for example "07/03/1990" gives dia 7, mes
            // 3, ano 1990, stored in the Calendar as MONTH 2.
            if (!this.datanascimento.equals("")) {
                final String[] elements = this.datanascimento.split("/");

                this.dia = Integer.parseInt(elements[0]);
                this.mes = Integer.parseInt(elements[1]);
                this.ano = Integer.parseInt(elements[2]);

                this.mCalendar.set(Calendar.DATE, this.dia);
                this.mCalendar.set(Calendar.MONTH, this.mes - 1);
                this.mCalendar.set(Calendar.YEAR, this.ano);
            }

            // An empty URL is swapped for a placeholder because Picasso rejects an empty path; a
            // null URL is left unchanged.
            if (this.urlImagem != null && this.urlImagem.equals("")) {
                this.urlImagem = "http://about:blank";
            }

            // setTransitionName exists only from API 21, so older devices skip the shared-element
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgFotoNovoUsuario.setTransitionName(args.getString("sharedImageCliente"));
            }
        } else {
            // Without extras, ddi stays "", so the parse below fails and the dialing code falls
            // back to 55.
            this.nome = "";
            this.email = "";
            this.celular = "";
            this.urlImagem = "http://about:blank";
            this.codigo = "";
        }

        // Picking year 2000, month 0, day 15 stores mes 1, sets the Calendar to 15 January 2000
        // and writes "15/01/2000" into the date field.
        final DatePickerDialog dataPickerDialog = new DatePickerDialog(this.context,
                (datePicker, ano, mes, dia) -> {
                    AlteraCliente.this.ano = ano;

                    AlteraCliente.this.mes = (mes + 1);

                    AlteraCliente.this.dia = dia;

                    AlteraCliente.this.mCalendar.set(ano, mes, dia);
                    final int dia1 = AlteraCliente.this.mCalendar.get(Calendar.DAY_OF_MONTH);

                    final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
                    final String formattedDate = sdf.format(AlteraCliente.this.mCalendar.getTime());

                    AlteraCliente.this.edtDataNascimento.setText(formattedDate);
                }, this.mCalendar.get(Calendar.YEAR), this.mCalendar.get(Calendar.MONTH), this.mCalendar.get(Calendar.DAY_OF_MONTH));
        dataPickerDialog.getDatePicker().setMaxDate(this.mCalendarMaxDate.getTimeInMillis());

        // Values are read from the fields at click time, so user edits are sent rather than the
        // values loaded in onCreate.
        fabSalvarNovoCliente.setOnClickListener(view -> {
            final String nome = AlteraCliente.this.edtNome.getText().toString();
            final String email = AlteraCliente.this.edtEmail.getText().toString();
            final String celular = AlteraCliente.this.edtCelular.getText().toString();
            final String chrData = AlteraCliente.this.edtDataNascimento.getText().toString();
            // Only the numeric country code is sent as ddi; the name code is just logged.
            final String ddi = ccp.getSelectedCountryCode();
            Log.e("namecode", ccp.getSelectedCountryNameCode());

            new ProcessoAlteraCliente(AlteraCliente.this).execute(nome, email, celular, AlteraCliente.this.codigo, chrData, ddi);
        });

        // Registering the phone field lets the picker pair the selected country with the number
        // typed there.
        ccp.registerCarrierNumberEditText(this.edtCelular);
        ccp.setFlagSize(36);
        Log.e("DDI", "DDI: " + this.ddi);
        // Default used when the stored ddi is empty or not numeric; the NumberFormatException is
        // caught and printed.
        int ddi = 55;

        try {
            ddi = Integer.parseInt(this.ddi);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        ccp.setCountryForPhoneCode(ddi);
        ccp.setTypeFace(Typeface.createFromAsset(this.context.getAssets(), Utils.FONT_APP_PATH_REGULAR));

        // The mask pattern comes from a string resource and is attached before the texts are set,
        // so the initial birth date also passes through the mask's watcher.
        final BrazilPhoneMask dateMask = new BrazilPhoneMask(this.edtDataNascimento, getString(R.string.mask_data_input));
        this.edtDataNascimento.addTextChangedListener(dateMask);

        this.edtNome.setText(this.nome);
        this.edtCelular.setText(this.celular);
        this.edtEmail.setText(this.email);
        this.edtDataNascimento.setText(this.datanascimento);

        Picasso.get()
                .load(this.urlImagem)
                .noFade()
                .into(imgFotoNovoUsuario, new Callback() {
                    @Override
                    public void onSuccess() {
                        supportStartPostponedEnterTransition();
                    }

                    @Override
                    public void onError(final Exception e) {
                        supportStartPostponedEnterTransition();
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_altera_cliente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Whichever item matched, the super result is returned; the home arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.icDeleteClient) {
            deleteClient();
        } else if (item.getItemId() == R.id.icEditImage) {
            editImageClient();
        }
        return super.onOptionsItemSelected(item);
    }

    public void deleteClient() {
        // The message includes the client's name; "yes" starts the removal with codigo and
        // position, and both buttons dismiss the dialog.
        UtilKt.showAlertYesNo(this.context, this.context.getString(R.string.confirmar_exclusao),
                this.context.getString(R.string.excluir_cliente, this.nome),
                this.context.getString(R.string.btn_sim), this.context.getString(R.string.btn_nao), false,
                dialog -> {
                    new ProcessoRemoveCliente(AlteraCliente.this).execute(this.codigo, String.valueOf(this.position));
                    dialog.dismiss();
                    return null;
                }, dialog -> {
                    dialog.dismiss();
                    return null;
                }).show();

        Log.e("deleteClient", "!deleteClient");
    }

    public void editImageClient() {
        Log.e("editImageClient", "!editImageClient");
    }

    /**
     * Each time the screen returns, the session is checked against the stored lastLogin time; any
     * exception is only printed and the screen stays open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            final Calendar lastLoginCalendar = Calendar.getInstance();
            final long timeInMillis = this.funcoes.RecuperaPreferenciasLong("lastLogin");
            lastLoginCalendar.setTimeInMillis(timeInMillis);
            Utils.sessionVerify(this.context, lastLoginCalendar);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null becomes "". URLEncoder form-encodes spaces as "+", which is replaced with "%20", so
     * "Ana Maria" becomes "Ana%20Maria". A literal plus is already "%2B" by then and is not
     * affected.
     */
    private static String encodeParam(final String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch only wraps a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Params in order: nome, email, celular, codigo, datanasc, ddi.
     */
    private static class ProcessoAlteraCliente extends AsyncTask<String, String, Boolean> {

        private final WeakReference<AlteraCliente> activityReference;
        private MaterialDialog progress;

        ProcessoAlteraCliente(final AlteraCliente context) {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            // Modal loading dialog that stays shown until onPostExecute cancels it.
            this.progress = UtilKt.showAlertLoading(this.activityReference.get(), this.activityReference.get().context.getString(R.string.txt_aguarde),
                    this.activityReference.get().context.getString(R.string.alterando_cliente),
                    null, null, false, null, null);
            this.progress.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            String erro = null, UsuarioNaoEncontrado = null;

            // The pescodigo value is read from the activity's codigo rather than from args[3]; the
            // user id comes from stored preferences.
            final String Url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraCliente&nome=" + encodeParam(args[0]) +
                    "&email=" + encodeParam(args[1]) + "&celular=" +
                    encodeParam(args[2]) + "&pescodigo=" + encodeParam(this.activityReference.get().codigo) + "&datanasc=" +
                    encodeParam(args[4]) + "&ddi=" +
                    encodeParam(args[5]) + "&id=" + encodeParam(this.activityReference.get().funcoes.RecuperaPreferencias("id"));

            Log.e("Url Altera Cliente", Url);

            final JSONParser jParser = new JSONParser(); // Cria objeto JSONparser
            final JSONObject json = jParser.getJSONFromUrl(Url); // busca dados no servidor

            if (json != null) {
                try {
                    final JSONArray jsonArray = json.getJSONArray("alteraCliente");

                    // If the array holds several entries, only the last entry's erro and resultado
                    // survive the loop.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject listaObj = jsonArray.getJSONObject(i);

                        erro = listaObj.getString("erro");
                        UsuarioNaoEncontrado = listaObj.getString("resultado");

                    }
                } catch (final JSONException e) {
                    // A malformed reply leaves erro null, which onProgressUpdate treats as an
                    // error.
                    e.printStackTrace();
                }
            } else {
                // No reply at all is reported as error "1" with a local failure message.
                erro = "1";
                UsuarioNaoEncontrado = this.activityReference.get().context.getString(R.string.falha_alterar_cliente);
            }

            // Results go through publishProgress so the toast and finish run on the main thread;
            // the returned true is not inspected by onPostExecute.
            this.publishProgress(erro, UsuarioNaoEncontrado);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                // Any exception or error from closing the dialog, for example once the window is
                // gone, is printed rather than allowed to crash.
                this.progress.cancel();
            } catch (final Exception e) {
                e.printStackTrace();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            final AlteraCliente activity = this.activityReference.get();

            // The UI is touched only while the activity still exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                if ("0".equals(values[0])) {
                    try {
                        Toasty.success(activity, values[1], Toast.LENGTH_LONG).show();

                        final Bundle data = new Bundle();
                        data.putString("type", "change");

                        // The caller gets RESULT_OK with type "change" and can refresh its list.
                        activity.funcoes.finishWithResult(activity, Activity.RESULT_OK, data);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toasty.error(activity, values[1], Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Params in order: codigo and the list position.
     */
    private static class ProcessoRemoveCliente extends AsyncTask<String, String, Boolean> {

        private final WeakReference<AlteraCliente> activityReference;
        private final Funcoes funcoes;
        private MaterialDialog progress;

        ProcessoRemoveCliente(final AlteraCliente context) {
            this.activityReference = new WeakReference<>(context);
            // Funcoes is built on the main thread from the activity, so the background step can
            // read the stored id without going through the WeakReference.
            this.funcoes = new Funcoes(context);
        }

        @Override
        protected void onPreExecute() {
            this.progress = UtilKt.showAlertLoading(this.activityReference.get().context,
                    this.activityReference.get().context.getResources().getString(R.string.txt_aguarde),
                    this.activityReference.get().context.getResources().getString(R.string.excluindo_cliente),
                    null, null, false, null, null);
            this.progress.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            String erro = null, UsuarioNaoEncontrado = null;

            // Only the client code and the stored user id are sent.
            final String Url = Utils.HOST_URL_SSL + "/Service.php?metodo=removeCliente&pescodigo=" + encodeParam(args[0]) +
                    "&id=" + encodeParam(this.funcoes.RecuperaPreferencias("id"));

            Log.e("Url Remove Cliente", Url);

            final JSONParser jParser = new JSONParser(); // Cria objeto JSONparser
            final JSONObject json = jParser.getJSONFromUrl(Url);

            if (json != null) {
                try {
                    final JSONArray jsonArray = json.getJSONArray("removeCliente");

                    // As in the edit task, only the last array entry's values are kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject listaObj = jsonArray.getJSONObject(i);

                        erro = listaObj.getString("erro");
                        UsuarioNaoEncontrado = listaObj.getString("resultado");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                erro = "1";
                // A missing reply is treated as error "1" with a local failure message.
                UsuarioNaoEncontrado = this.activityReference.get().context.getString(R.string.falha_cliente);
            }

            // The position is passed as a third value, but onProgressUpdate reads it from the
            // activity instead.
            this.publishProgress(erro, UsuarioNaoEncontrado, args[1]);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                this.progress.cancel();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Unlike the edit task, this branch does not check whether the activity is finishing.
            if ("0".equals(values[0])) {
                try {
                    Toasty.success(this.activityReference.get().context, values[1], Toast.LENGTH_LONG).show();

                    final Bundle data = new Bundle();
                    data.putString("type", "delete");
                    // The position lets the caller remove the matching row from its list.
                    data.putString("position", this.activityReference.get().position);

                    this.funcoes.finishWithResult(this.activityReference.get(), Activity.RESULT_OK, data);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toasty.error(this.activityReference.get(), values[1], Toast.LENGTH_LONG).show();
            }
        }
    }
}
