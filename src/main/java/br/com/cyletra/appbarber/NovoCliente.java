/*
 * Registers a new client. onCreate wires the form, a country-code picker bound to the phone field,
 * a birth-date picker and a contact picker, and the save button validates input before starting
 * ProcessoInsereCliente. The contact flow goes through buscaContatos. It either requests
 * READ_CONTACTS, re-entering itself from onRequestPermissionsResult once granted, or it opens the
 * system picker, whose result onActivityResult copies into the name and phone fields. The task
 * sends the data as a GET query and passes erro, resultado, pescodigo and the name to the UI
 * thread. On success the activity finishes with RESULT_OK and a bundle carrying the new code and
 * name.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.hbb20.CountryCodePicker;

import customfonts.MyEditText2;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoCliente extends AppCompatActivity {
    /**
     * Both fields point at this instance; they are handed to Funcoes and to the permission
     * helpers.
     */
    private Context context = NovoCliente.this;
    private Activity activity = this;

    private RelativeLayout layoutNovoCliente;
    private Funcoes funcoes;

    private MyEditText2 edtSenha, edtConfirmaSenha, edtEmail, edtCelular, edtNome, edtDataNascimento;

    private int ano;
    private int mes;
    private int dia;

    public ImageView calendar_icon;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Static, so it outlives the instance; onDestroy sets it to null so the field stops holding
     * this activity's view after destruction.
     */
    public static ImageView imgFotoUsuario;

    private Bitmap bmpArquivo;

    private String urlImagemEnviada = "";

    /**
     * REQUEST_PERMITION_CODE tags the contacts permission request, and PICK_CONTACT tags the
     * contact picker result read in onActivityResult.
     */
    static final int REQUEST_PERMITION_CODE = 987;
    static final int PICK_CONTACT = 1;


    /**
     * Holds the creation moment at first, which seeds the picker's initial and maximum date; the
     * date callback then overwrites it with the chosen day.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_cliente);
        Toolbar toolbar =  findViewById(R.id.toolbar);

        TextView txtTitulo = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);

        funcoes = new Funcoes(context, activity);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");
        //set the toolbar title
        txtTitulo.setText(getString(R.string.novo_cliente));


        imgFotoUsuario =  findViewById(R.id.imgFotoNovoUsuario);
        layoutNovoCliente =  findViewById(R.id.layout_novo_cliente);
        Button fabSalvarNovoCliente =  findViewById(R.id.fabSalvarNovoCliente);

        edtSenha =  findViewById(R.id.edtNovoClienteSenha);
        edtConfirmaSenha = findViewById(R.id.edtNovoClienteSenhaConfirm);
        edtCelular = findViewById(R.id.edtNovoClienteCelular);
        edtNome = findViewById(R.id.edtNovoClienteNome);
        edtEmail =  findViewById(R.id.edtNovoClienteEmail);
        edtDataNascimento =  findViewById(R.id.edtNovoClienteNascimento);

        calendar_icon =  findViewById(R.id.calendar_icon);

        // Linking the phone field lets the picker work with the typed number; Brazil is the
        // default country, and getSelectedCountryCode later supplies the ddi sent to the server.
        CountryCodePicker ccp = (CountryCodePicker) findViewById(com.startapp.appbarber.R.id.ccp);
        ccp.registerCarrierNumberEditText(edtCelular);
        ccp.setFlagSize(36);
        ccp.setCountryForNameCode("BR");
        ccp.setTypeFace(Typeface.createFromAsset(context.getAssets(), Utils.FONT_APP_PATH_REGULAR));

        //Coloca DatePicke
        datePickerDialog = new DatePickerDialog(context, (view, year, month, day) -> {

            ano = year;
            // DatePicker months are zero-based, so mes is stored one-based: choosing March gives
            // month 2 and mes 3.
            mes = month + 1;
            dia = day;

            mCalendar.set(year, month, day);

            int checkYear = mCalendar.get(Calendar.DAY_OF_MONTH);

            // The slashes are quoted literals, so 5 March 1990 is written as 05/03/1990.
            SimpleDateFormat sdf = new SimpleDateFormat("dd'/'MM'/'yyyy", new Locale("PT", "BR"));
            String data = sdf.format(mCalendar.getTime());

            edtDataNascimento.setText(data);
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        // Set while mCalendar still holds the creation moment, so no birth date later than that
        // moment can be picked.
        datePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());
        calendar_icon.setOnClickListener(view -> datePickerDialog.show());
        findViewById(R.id.imgContatos).setOnClickListener(view -> buscaContatos());


        // Reformats typed text in the date field according to the mask string resource.
        MaskEditTextChangedListener maskData = new MaskEditTextChangedListener(getString(R.string.mask_data_input), edtDataNascimento);
        edtDataNascimento.addTextChangedListener(maskData);

        fabSalvarNovoCliente.setOnClickListener(view -> {
            String nome = edtNome.getText().toString();
            // Spaces become "%20" here; codificaParametro turns them back and URL-encodes, so a
            // password "a b" reaches the server as "a+b". The name is passed without this
            // replacement.
            String email = edtEmail.getText().toString().replace(" ", "%20");
            String senha = edtSenha.getText().toString().replace(" ", "%20");
            String confirmaSenha = edtConfirmaSenha.getText().toString().replace(" ", "%20");
            String celular = edtCelular.getText().toString().replace(" ", "%20");
            String datanasc = edtDataNascimento.getText().toString().replace(" ", "%20");
            String ddi = ccp.getSelectedCountryCode();

            // Name and phone are required. E-mail and password go together: an e-mail needs a
            // valid format, a password and a matching confirmation, and a password without an
            // e-mail is rejected. Only the first failing rule shows a toast.
            if (nome.equals("")) {
                Toasty.error(context, getString(R.string.informe_nome)).show();
            } else if (celular.equals("")) {
                Toasty.error(context, getString(R.string.informe_celular)).show();
            } else if (email.equals("") && !senha.equals("")) {
                Toasty.error(context, getString(R.string.insira_email)).show();
            } else if (!email.equals("") && !funcoes.isValidEmail(email)) {
                Toasty.error(context, getString(R.string.informe_email)).show();
            } else if (!email.equals("") && senha.equals("")) {
                Toasty.error(context, getString(R.string.insira_senha)).show();
            } else if (!email.equals("") && !senha.equals(confirmaSenha)) {
                Toasty.error(context, getString(R.string.senhas_nao_conferem)).show();
            } else {
                // Argument order matters: doInBackground reads args[0] to args[5] as name, e-mail,
                // password, phone, birth date and ddi.
                new ProcessoInsereCliente(context).execute(nome, email, senha, celular, datanasc, ddi);
            }
        });

        collapsingToolbarLayout =  findViewById(R.id.collapseToolBar);
    }

    private void buscaContatos() {
        // Without READ_CONTACTS both branches send the same request under REQUEST_PERMITION_CODE
        // and differ only in the log line; the picker opens later through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Não tem permissão para ler os contatos do celular
            // 1ª verificação:
            // Verifica se o usuário já negou a permissão anteriormente (true)
            //               Ou nunca pediu permissão (false)
            boolean bPermissaoAcesso = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
            if (bPermissaoAcesso) {

                // O usuário já negou a permissão
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMITION_CODE);
                Log.e("Permissão", "Já Negou");
            } else {

                // Primeiro acesso, pede autorização ao usuário
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMITION_CODE);
                Log.e("Permissão", "Nunca Permitiu");
            }
        } else {
            //Se ja tiver permissões
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant re-enters buscaContatos, which then finds the permission and opens the
        // picker; a denial or an empty result does nothing.
        if (requestCode == REQUEST_PERMITION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buscaContatos();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imgFotoUsuario = null;
    }

    private String codificaParametro(String valor) {
        try {
            // Turns "%20" back into spaces, then form-encodes as UTF-8, so "Ana%20Silva" becomes
            // "Ana+Silva"; if the encoding is refused, the raw value is returned.
            return URLEncoder.encode(valor.replace("%20", " "), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The returned URI points at one contact, and only its first row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String num = "";
                        // HAS_PHONE_NUMBER is "1" when the contact has a phone; then the first
                        // phone row for that contact id is read, and its data1 column holds the
                        // number.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            num = phones.getString(phones.getColumnIndex("data1"));
                            phones.close();

                        }

                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        edtNome.setText(name);
                        // The phone field is replaced only when a number was found, so a contact
                        // without a phone keeps what was typed; the name is always replaced.
                        if (!num.equals("")) {
                            edtCelular.setText(num);
                        }
                        Log.e("number", "number is:" + num);
                        Log.e("name", "name is:" + name);
                    }
                }
                break;

            // A result tagged with the permission code runs buscaContatos again.
            case REQUEST_PERMITION_CODE:
                buscaContatos();
                break;
        }
    }

    //Insere o cliente
    public class ProcessoInsereCliente extends AsyncTask<String, String, Boolean> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoInsereCliente(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.cadastrando_cliente), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            String erro = null;
            String resultado = null;
            String pescodigo = null;

            // The password is sent twice: as senha, hashed by funcoes.MD5 after "%20" is turned
            // back into spaces, and as senhaemail, URL-encoded. imagem is always empty, and id
            // comes from the stored preference "id".
            String urlConexao =
                    Utils.HOST_URL_SSL + "/Service.php?"
                            + "metodo=" + "insereCliente" + "&"
                            + "nome=" + codificaParametro(args[0]) + "&"
                            + "email=" + codificaParametro(args[1]) + "&"
                            + "senha=" + funcoes.MD5(args[2].replace("%20", " ")) + "&"
                            + "senhaemail=" + codificaParametro(args[2]) + "&"
                            + "celular=" + codificaParametro(args[3]) + "&"
                            + "datanasc=" + codificaParametro(args[4]) + "&"
                            + "imagem=" + "".replace(" ", "%20") + "&"
                            + "ddi=" + codificaParametro(args[5]) + "&"
                            + "id=" + funcoes.RecuperaPreferencias("id");

            // A URL completa contém a senha, por isso não é registrada no log
            Log.e("Url Insere Cliente", Utils.HOST_URL_SSL + "/Service.php?metodo=insereCliente");

            //Faz a requisição ao servidor
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(urlConexao);

            try {
                // With no parsed reply, erro is set to "1" and a failure message is set, so
                // onProgressUpdate shows it as an error.
                if (json != null) {
                    JSONArray envioCadastro = json.getJSONArray("insereCliente");

                    // percorre os resultados retornados
                    for (int i = 0; i < envioCadastro.length(); i++) {
                        JSONObject c = envioCadastro.getJSONObject(i);

                        // Storing each json item in variable

                        erro = c.getString("erro");
                        resultado = c.getString("resultado");
                        pescodigo = c.getString("pescodigo");
                    }
                } else {
                    erro = "1";
                    resultado = getString(R.string.falha_cadastrar_jornada);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            publishProgress(erro, resultado, pescodigo, args[0]);
            // Always true; success is decided from erro in onProgressUpdate, not from this value.
            return true;
        }


        protected void onPostExecute(Boolean resposta) {

            // Closes the dialog opened in onPreExecute once the reply has been published.
            progress.cancel();
            try {
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        protected void onProgressUpdate(String... args) {


            // erro "0" means success: the server message is toasted and finishWithResult closes
            // the screen with RESULT_OK. The bundle carries insert, codigo (pescodigo) and nome
            // (the typed name). Any other value, including null, only toasts resultado.
            if ("0".equals(args[0])) {
                try {
                    Toast.makeText(context, args[1], Toast.LENGTH_LONG).show();
                    // close this activity

                    Bundle it = new Bundle();
                    it.putString("insert", "insert");
                    it.putString("codigo", args[2]);
                    it.putString("nome", args[3]);
                    funcoes.finishWithResult(activity, Activity.RESULT_OK, it);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context, args[1], Toast.LENGTH_LONG).show();
            }
        }
    }
}
