/*
 * Shows one appointment's details and lets the user cancel it, add it to the device calendar, set
 * or remove a local reminder alarm, and pay online by card. onCreate wires the views and starts
 * ProcessoDetalhesAgendamento. Its result reaches detalhesAgendamento on the UI thread, which
 * fills the screen, may open the reminder dialog and sets up the payment row. Card state is shared
 * through the cardid field, a saved preference and temCartao: SearchCard loads a saved card, a
 * scanned card goes through ProcessoCardHash to PaymentCard, and ProcessoRemoveCardID clears it.
 * Each reminder exists both as an AlarmManager broadcast and as a row in the local Notificacao
 * table.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import br.com.cyletra.appbarber.fragments.ModalBottomSheetPayment;
import br.com.cyletra.appbarber.interfaces.CallbackInterface;
import br.com.cyletra.appbarber.parcelables.PaymentItemsParcelable;
import br.com.cyletra.appbarber.processos.GetCreditCards;
import br.com.cyletra.appbarber.processos.ProcessoInsereLog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;

import customfonts.MyTextView;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class calls deprecated APIs in many places (AsyncTask, getColor, startActivityForResult,
 * getParcelableExtra), so deprecation warnings are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class AgendamentoDetalhes extends AppCompatActivity{

    /**
     * Both fields point at this instance; the inner tasks and dialog lambdas use them in place of
     * a qualified this.
     */
    private final Context context = this;
    private final Activity activity = this;
    /**
     * id is the logged-in user id from preferences. codigo is the appointment code from the
     * launching intent, and is empty when there are no extras. isAgendamento is "1" only when the
     * screen opens straight after a booking.
     */
    private String id, codigo, isAgendamento;
    /**
     * One ContentValues is reused for every reminder insert; each insert puts the same six keys,
     * so every row written has all six values overwritten.
     */
    private ContentValues valores;
    private SQLiteDatabase acessoBanco;
    /**
     * temLembrete tells whether a Notificacao row exists for codigo, temCartao whether a card was
     * loaded into the payment row, and temPagamento whether the server reported this appointment
     * as already paid online.
     */
    private Boolean temLembrete, temCartao, temPagamento;
    private MyTextView txtDatIni, txtProfissional, txtServico, txtValor, txtDuracao, txtLembrete, txtAddLembrete, txtPagamentoOnline, txtAdicionarPagamentoOnline, txtPagamentoOnlineContaStar, txtAdicionarPagamentoOnlineContaStar;
    private Button btnAlteraInsereCartao;
    private RelativeLayout layout_pagamento, layout_pagamento_contastar;
    private ImageView imgBrandCard;
    private View vw_divider_lem;
    private Funcoes funcoes;
    /**
     * cardhash is built by ProcessoCardHash. cardid is the saved card id and is cleared when a
     * card is removed or fails to load. codRecebedor and taxaRecebedor feed the payment split, and
     * an empty codRecebedor hides the payment row.
     */
    private String cardhash, cardid, codRecebedor, taxaRecebedor;

    /**
     * Cap for online payment amounts. detalhesAgendamento replaces it with parameter 83 when that
     * parameter is set, and a service value must be strictly below the cap.
     */
    private Float valorMaxPgtoOnline;
    private ModalBottomSheetPayment modalBottomSheetPayment;

    /**
     * Links the scanner launch in onScanPress to its handling in onActivityResult.
     */
    private static final int REQUEST_SCAN_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_detalhes);
        // Both payment flags start false, so the screen treats the appointment as unpaid and
        // cardless until the server or the card lookup says otherwise.
        temPagamento = temCartao = false;
        valorMaxPgtoOnline = 100f;
        funcoes = new Funcoes(context, AgendamentoDetalhes.this);
        id = funcoes.RecuperaPreferencias("id");
        cardid = funcoes.RecuperaPreferencias("cardid");
        codRecebedor = funcoes.RecuperaPreferencias("recebedor");
        taxaRecebedor = funcoes.RecuperaPreferencias("txrecebedor");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbAgendaDetalhes);

        TextView tvTituloTb = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);

        txtDatIni = (MyTextView)findViewById(R.id.txtDetalheDatIni);
        txtProfissional = (MyTextView)findViewById(R.id.txtDetalheProf);
        txtServico = (MyTextView)findViewById(R.id.txtDetalheServico);
        txtDuracao = (MyTextView)findViewById(R.id.txtDetalheDuracao);
        txtValor = (MyTextView)findViewById(R.id.txtDetalheValor);
        txtLembrete = (MyTextView)findViewById(R.id.txtLembrete);
        txtAddLembrete = (MyTextView)findViewById(R.id.txtAddLembrete);
        txtPagamentoOnline = (MyTextView)findViewById(R.id.txtPagamentoOnline);
        txtAdicionarPagamentoOnline = (MyTextView)findViewById(R.id.txtAdicionarPagamentoOnline);

        MaterialButton btnCancelar = (MaterialButton)findViewById(R.id.btnCancelarAgendamento);
        btnAlteraInsereCartao = (Button)findViewById(R.id.btnAlterarInserirCartao);
        Button btnContinuar = (Button)findViewById(R.id.btnContinuarAgendando);
        imgBrandCard = (ImageView)findViewById(R.id.imgBrandCard);
        // Raises the button above its siblings so it is drawn and receives taps over the payment
        // row.
        btnAlteraInsereCartao.bringToFront();
        vw_divider_lem = findViewById(R.id.vw_divider_lem);

        RelativeLayout layout_calendar = (RelativeLayout)findViewById(R.id.layout_calendar);
        RelativeLayout layout_lembrete = (RelativeLayout)findViewById(R.id.layout_lembrete);
        layout_pagamento = (RelativeLayout)findViewById(R.id.layout_pagamento);
        layout_pagamento_contastar = (RelativeLayout)findViewById(R.id.layout_pagamento_contastar);
        txtPagamentoOnlineContaStar = (MyTextView)findViewById(R.id.txtPagamentoOnline_contastar);
        txtAdicionarPagamentoOnlineContaStar = (MyTextView)findViewById(R.id.txtAdicionarPagamentoOnline_contastar);

        Banco dataBase = new Banco(context);
        // A single writable handle is kept for the activity's lifetime and used by buscaLembrete,
        // AgendaNotificacao and both reminder-cancel methods.
        acessoBanco = dataBase.getWritableDatabase();
        valores = new ContentValues();

        // From KitKat on, the toolbar gets top padding equal to the status bar height so its
        // content does not sit under the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // Without extras the code is empty and isAgendamento is "0", so the automatic reminder
        // dialog in detalhesAgendamento is never offered.
        if(bundle != null){
            codigo = bundle.getString("agecodigo");
            isAgendamento = bundle.getString("agendamento");
            if(isAgendamento != null && isAgendamento.equals("1")){
                Toasty.success(context, getString(R.string.agendamento_realizado), Toast.LENGTH_LONG).show();
            }
        }else{
            codigo = "";
            isAgendamento = "0";
        }

        btnContinuar.setOnClickListener(view -> {
            Intent intent1 = new Intent();
            intent1.setClass(context, MenuSelecao.class);
            // CLEAR_TOP brings back an existing MenuSelecao in this task and finishes every
            // activity above it, this one included.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        });

        String usuID = funcoes.RecuperaPreferencias("id");

        tvTituloTb.setText(R.string.menuDetalhesAgendamento);

        layout_lembrete.setOnClickListener(view -> {
            // buscaLembrete sets temLembrete before onCreate ends, so at click time the flag
            // matches the Notificacao table. A tap then either offers removal or opens the add
            // dialog.
            if(temLembrete){
                UtilKt.showAlertYesNo(context,
                        context.getString(R.string.remover_lembrete),
                        context.getString(R.string.remover_lembrete_msg),
                        context.getString(R.string.btn_sim),
                        context.getString(R.string.btn_nao),
                        false,
                        dialog1 -> {
                            cancelaLembrete();
                            dialog1.dismiss();
                            return null;
                        },dialog1 -> {
                            dialog1.dismiss();
                            return null;
                        }).show();
            }else {
                String servico = txtServico.getText().toString();
                // The date label is split on the space into date and time. If the text has no time
                // part, indexing [1] throws ArrayIndexOutOfBoundsException, which the catch below
                // only logs.
                String[] strDataHora = txtDatIni.getText().toString().split(" ");
                String data = strDataHora[0];
                String[] strData = data.split("/");
                try {
                    // AgendaNotificacao reads its date as year/month/day. The data_us_format flag
                    // decides whether the three displayed parts are passed in their shown order or
                    // reversed.
                    AgendaNotificacao(servico, getResources().getBoolean(R.bool.data_us_format) ? strData[0] + "/" + strData[1] + "/" + strData[2] : strData[2] + "/" + strData[1] + "/" + strData[0], strDataHora[1], codigo);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layout_calendar.setOnClickListener(view -> {
            try {
                String servico = txtServico.getText().toString();
                // The duration label is the minute count followed by the txtMinutos text, so
                // removing that word and trimming leaves a bare number for parseInt; for example
                // "45 " plus the label becomes "45".
                String dur = txtDuracao.getText().toString().replace(getResources().getString(R.string.txtMinutos),"").trim();
                String[] strDataHora = txtDatIni.getText().toString().split(" ");
                String data = strDataHora[0];
                String hora = strDataHora[1];
                String[] strData = data.split("/");
                String[] strHora = hora.split(":");

                int dia = Integer.parseInt(strData[0]);
                int mes = Integer.parseInt(strData[1]);
                int ano = Integer.parseInt(strData[2]);
                int h = Integer.parseInt(strHora[0]);
                int min = Integer.parseInt(strHora[1]);

                Calendar beginTime = Calendar.getInstance();
                // Calendar months are zero-based, hence mes-1.
                beginTime.set(ano, mes-1,dia,h,min);

                Calendar endTime = Calendar.getInstance();
                // Calendar is lenient, so minutes past 59 roll into the hour. A 14:50 start with a
                // duration of 30 sets minute 80, which normalises to 15:20.
                endTime.set(ano, mes-1,dia,h,min + Integer.parseInt(dur));

                String desc = servico + " com "+ txtProfissional.getText().toString();

                Intent cal = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                                endTime.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, servico)
                        .putExtra(CalendarContract.Events.DESCRIPTION, desc)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, funcoes.RecuperaPreferencias("empresa"))
                        .putExtra(CalendarContract.Events.AVAILABILITY,
                                CalendarContract.Events.AVAILABILITY_BUSY);
                // The login is added as an attendee email only when it passes the email check.
                if(funcoes.isValidEmail(funcoes.RecuperaPreferencias("usuario"))){
                    cal.putExtra(Intent.EXTRA_EMAIL, funcoes.RecuperaPreferencias("usuario"));
                }
                // Request code 9898 gets no handling of its own; onActivityResult acts only on
                // REQUEST_SCAN_CODE.
                startActivityForResult(cal, 9898);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btnCancelar.setOnClickListener(view -> {
            UtilKt.showAlertYesNo(context,
                    context.getString(R.string.confirmar_cancelamento),
                    context.getString(R.string.cancelar_agendamento_msg),
                    context.getString(R.string.btn_sim),
                    context.getString(R.string.btn_nao),
                    false,
                    dialog1 -> {
                        // The cancellation runs on a background task. On server success it also
                        // removes the local reminder and leaves the screen through onBackPressed.
                        new ProcessoCancelaAgendamento(context).execute(usuID, codigo);
                        dialog1.dismiss();
                        return null;
                    },dialog1 -> {
                        dialog1.dismiss();
                        return null;
                    }).show();
        });

        btnAlteraInsereCartao.setOnClickListener(v -> {
            // Clears the card on the server, then resets the card row through buscaCardId.
            new ProcessoRemoveCardID(context).execute();
        });

        // Details load asynchronously. Everything that depends on them, including the payment row
        // and the automatic reminder dialog, happens in detalhesAgendamento when they arrive.
        new ProcessoDetalhesAgendamento(context).execute(usuID, codigo);

        // Reads the reminder from the local table right away, without waiting for the network
        // load.
        buscaLembrete();
        // The alternate card section is shown only when parameter 93 is "1" and the stored status
        // equals Utils.CONTASTAR_STATUS_ATIVO.
        if(UtilKt.buscaParametro(context, "93").equals("1") && funcoes.RecuperaPreferencias("CONTASTAR_STATUS").equals(Utils.CONTASTAR_STATUS_ATIVO)){
            layout_pagamento_contastar.setVisibility(View.VISIBLE);
            vw_divider_lem.setVisibility(View.VISIBLE);
            txtAdicionarPagamentoOnlineContaStar.setText(R.string.detalhes_clique_pagar);
            // The callback receives the raw response text and uses only the first entry of
            // cartoes_credito. An empty array leaves the section showing its tap-to-pay text with
            // no click action, and malformed JSON is only logged.
            this.getCardsContaStar(result -> {
                Log.e("RESULT", "IPADDR: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray cardsArray = obj.getJSONArray("cartoes_credito");
                    if(cardsArray.length() > 0){
                        Log.e("CARD 0", cardsArray.getJSONObject(0).getString("id"));
                        String cardId = cardsArray.getJSONObject(0).getString("id");
                        String cardBrand = cardsArray.getJSONObject(0).getString("bandeira");
                        // The masked number is the first six digits, six asterisks and the last
                        // four.
                        String cardNumber = cardsArray.getJSONObject(0).getString("primeiros6") + "******" + cardsArray.getJSONObject(0).getString("ultimos4");

                        txtPagamentoOnlineContaStar.setText(cardNumber);
                        // Brand matching ignores case and surrounding spaces; any unrecognised
                        // brand falls back to the visa drawable.
                        if(cardBrand.trim().toLowerCase(Locale.ROOT).equals("visa")){
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_visa));
                        }else if(cardBrand.trim().toLowerCase(Locale.ROOT).equals("mastercard")){
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_mastercard));
                        }else if(cardBrand.trim().toLowerCase(Locale.ROOT).equals("amex")){
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_amex));
                        }else if(cardBrand.trim().toLowerCase(Locale.ROOT).equals("elo")){
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_elo));
                        }else if(cardBrand.trim().toLowerCase(Locale.ROOT).equals("hipercard")){
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_hipercard));
                        }else{
                            imgBrandCard.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_visa));
                        }
                        imgBrandCard.setVisibility(View.VISIBLE);
                        // A tap opens Payment with a one-element item list (code 1, value 30,
                        // quantity 1) plus the card's masked number, id and brand as intent
                        // extras.
                        layout_pagamento_contastar.setOnClickListener(view -> {
                            ArrayList<PaymentItemsParcelable> itens = new ArrayList<>();
                            PaymentItemsParcelable item = new PaymentItemsParcelable();
                            item.setCodigo("1");
                            item.setDescricao("Barba Completa");
                            item.setValor(30f);
                            item.setQtd(1);
                            itens.add(item);

                            Bundle bundle1 = new Bundle();
                            bundle1.putParcelableArrayList("itens", itens);
                            bundle1.putString("cardNumber", cardNumber);
                            bundle1.putString("cardId", cardId);
                            bundle1.putString("cardBrand", cardBrand);
                            Intent it = new Intent();
                            it.setClass(context, Payment.class);
                            it.putExtra("itens", itens);
                            it.putExtra("cardNumber", cardNumber);
                            it.putExtra("cardId", cardId);
                            it.putExtra("cardBrand", cardBrand);
                            startActivity(it);
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation goes through the overridden onBackPressed, so both the toolbar arrow
            // and the back key land on MinhaAgenda.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the linked user id from preferences and starts GetCreditCards with an authorization
     * value, that user id and store "1". The response text is delivered to callback.
     */
    public void getCardsContaStar(CallbackInterface callback){
        String usucontastarid = funcoes.RecuperaPreferencias("usucontastarid");
        String authorization = "YOUR_CONTASTAR_AUTH_TOKEN", userId = usucontastarid, loja = "1";
        new GetCreditCards(callback).execute(authorization, userId, loja);
    }

    @Override
    public void onBackPressed() {
        // super is not called. MinhaAgenda is started with CLEAR_TOP and SINGLE_TOP, so an
        // existing instance in the task is reused, and the activities above it, this one included,
        // are finished. Without such an instance, a new MinhaAgenda opens on top of this screen.
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.setClass(this, MinhaAgenda.class);
        startActivity(it);
        // Uses a slide-right animation in place of the default transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Rebuilds the reminder label from the Notificacao rows for codigo and sets temLembrete. When
     * several rows match, the last one read wins.
     */
    private void buscaLembrete(){
        String lembrete = getResources().getString(R.string.detalhes_lembrete_informado);
        Cursor cursor = acessoBanco.query("Notificacao", new String[]{"_id", "Not_Codigo", "Not_Descricao", "Not_Data", "Not_Hora", "Age_Data", "Age_Hora"}, "Not_Codigo = ?", new String[]{codigo}, null, null, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String data = cursor.getString(3);
                String hora = cursor.getString(4);
                String [] strData = data.split("/");

                // The month is stored zero-based
                int m = Integer.parseInt(strData[1]) + 1;
                String mes = "" + m;
                // After adding one to the month, a stored day 5, month 4 and time 9:5 becomes
                // "5/5/<year> 9:5".
                lembrete = strData[0]+"/"+mes+"/"+strData[2]+" "+hora;
                temLembrete = true;
                cursor.moveToNext();
            }

        }else{
            temLembrete = false;
            lembrete = getResources().getString(R.string.detalhes_lembrete_informado);
        }
        cursor.close();

        if(temLembrete){
            // Parsing and then re-formatting zero-pads the stored parts, so "5/5/<year> 9:5" is
            // shown as "05/05/<year> 09:05". If parsing fails, the unpadded text is shown as
            // built.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
            try {
                Date data = sdf.parse(lembrete);
                if (data != null) {
                    lembrete = sdf.format(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            txtAddLembrete.setText(getResources().getString(R.string.detalhes_remove_lembrete));
        }else{
            txtAddLembrete.setText(getResources().getString(R.string.detalhes_add_lembrete));
        }

        txtLembrete.setText(lembrete);
    }

    /**
     * Rebuilds a PendingIntent that matches the one AgendaNotificacao registered: same action,
     * receiver class and request code. Extras are ignored when PendingIntents are matched, so this
     * one finds the scheduled alarm. The method then deletes the row and refreshes the label.
     */
    private void cancelaLembrete(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("br.com.cyletra.appbarber.ALARM_NOTIFICATION");
        intent.setClass(context, ReceiverAlarmManager.class);

        final int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }

        // Precondition: codigo must be a numeric string, since it becomes the request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(codigo), intent, flags);
        pendingIntent.cancel();
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        acessoBanco.delete("Notificacao", "Not_Codigo = " + codigo, null);
        buscaLembrete();
    }

    /**
     * Does the same cancellation as cancelaLembrete but does not refresh the label. It runs after
     * the appointment itself is cancelled, just before the screen is left. Exceptions, such as a
     * non-numeric codigo, are only logged.
     */
    private void cancelaLembreteHorario() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent("br.com.cyletra.appbarber.ALARM_NOTIFICATION");
            intent.setClass(context, ReceiverAlarmManager.class);

            final int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = 0;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(codigo), intent, flags);
            pendingIntent.cancel();
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            acessoBanco.delete("Notificacao", "Not_Codigo = " + codigo, null);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one appointment from the service using the user id and appointment code given to
     * execute. It hands the fields to detalhesAgendamento on the UI thread.
     */
    public class ProcessoDetalhesAgendamento extends AsyncTask<String, String, Integer> {

        private Context context ;

        ProcessoDetalhesAgendamento(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... parm) {
            Integer x = 1;

            String Url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaAgendamento&tipo=2&id="+parm[0]+"&agecodigo="+parm[1];
            Log.e("URKL", Url);
            // Criar um objeto JSONParser
            JSONParser jParser = new JSONParser();

            // Obter o JSon string do JSONParser
            JSONObject json = jParser.getJSONFromUrl(Url);

            // A null response publishes nothing, so the detail views keep their layout text and
            // the payment row is never set up.
            if(json != null){
                // Classificicar tudo que foi retornado em um JSONArray
                JSONArray atributos;

                try {
                    atributos = json.getJSONArray("result");
                    String codigo = "", dataInicio = "", servico = "", profissional="",codProfissional = "", valor="",imagem="",complemento="", duracao = "";
                    String pagOnline = "0", cardId = "", idTransaction = "";

                    // Each element overwrites the same locals, so only the last entry in result is
                    // shown. With an empty array, every field keeps its default: empty strings,
                    // and "0" for pagOnline.
                    for(int i = 0; i< atributos.length(); i++) {
                        JSONObject C = atributos.getJSONObject(i);

                        // Obtem valor do json na string key
                        codigo = C.getString("Age_Codigo");
                        dataInicio = C.getString("Age_Dat_Inicio");
                        servico = C.getString("Ser_Descricao");
                        profissional = C.getString("Profissional");
                        codProfissional = C.getString("PesCodigoProfissional");
                        valor = C.getString("Ser_Valor");
                        imagem = C.getString("PAF_Imagem");
                        duracao = C.getString("Ser_Intervalo_Padrao");
                        pagOnline = C.getString("CIt_Pag_Online");
                        cardId = C.getString("CIt_CardId");
                        idTransaction = C.getString("CIt_IdTransaction");
                    }

                    // publishProgress passes twelve values, with complemento always empty, to
                    // onProgressUpdate on the UI thread. Their order must match the parameters of
                    // detalhesAgendamento.
                    publishProgress(codigo, dataInicio, servico, profissional, codProfissional, valor, imagem, complemento, duracao, pagOnline, cardId, idTransaction);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return x;
        }

        protected void onProgressUpdate(String... args) {

            detalhesAgendamento(args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7],args[8],args[9],args[10],args[11]);
        }
    }

    /**
     * Shows a loading dialog, calls cancelaHorario with the user id and appointment code given to
     * execute, and reports the server's erro and resultado fields.
     */
    public class ProcessoCancelaAgendamento extends AsyncTask<String, String, Integer> {

        private Context context ;
        private MaterialDialog progress;

        ProcessoCancelaAgendamento(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context,
                    context.getString(R.string.txt_aguarde),
                    getString(R.string.detalhes_cancelando_agendamento),
                    null,
                    null,
                    false,
                    null,
                    null);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... parm) {
            Integer x = 1;

            String Url = Utils.HOST_URL_SSL+"/Service.php?metodo=cancelaHorario&id="+parm[0]+"&agendamento="+parm[1];

            // Criar um objeto JSONParser
            JSONParser jParser = new JSONParser();

            // Obter o JSon string do JSONParser
            JSONObject json = jParser.getJSONFromUrl(Url);

            if(json != null){
                // Classificicar tudo que foi retornado em um JSONArray
                JSONArray atributos;

                try {
                    atributos = json.getJSONArray("cancelaHorario");
                    String result = null, msg = null;

                    for(int i = 0; i< atributos.length(); i++) {
                        JSONObject C = atributos.getJSONObject(i);


                        // Obtem valor do json nas strings
                        result = C.getString("erro");
                        msg = C.getString("resultado");
                    }

                    // Both values stay null when the array is empty, and onProgressUpdate then
                    // shows no message.
                    publishProgress(result, msg);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return x;
        }

        protected void onProgressUpdate(String... args) {

            // The dialog is closed here only while the activity is not finishing.
            if(!activity.isFinishing() && progress != null){
                if(progress.isShowing())
                    progress.cancel();
            }
            if(args[0] != null){
                // erro "1" shows resultado as an error. Any other non-null value counts as
                // success: the local alarm and row are removed and the screen returns to
                // MinhaAgenda.
                if(args[0].equals("1")){
                    Toasty.error(context, args[1], Toast.LENGTH_LONG).show();
                }else{
                    Toasty.success(context, args[1], Toast.LENGTH_LONG).show();
                    cancelaLembreteHorario();
                    onBackPressed();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // This also closes the dialog when nothing was published, such as after a null
            // response or a JSONException.
            if(!activity.isFinishing() && progress != null && progress.isShowing()){
                progress.cancel();
            }
        }
    }

    /**
     * Fills the detail views and, depending on the state, opens the reminder dialog and prepares
     * the payment row. For example, valor "30.00" is shown as the txtDinheiro text, a space and
     * "30,00", and duracao "45" is shown as "45" followed by the minutes label.
     */
    private void detalhesAgendamento(String codigo, String data_inicio, String servico, String profissional, String codProfissional, String valor, String imagem, String complemento, String duracao, String pagOnline, String cardId, String idTransaction){

        txtDatIni.setText(data_inicio);
        String dur = duracao+" "+getResources().getString(R.string.txtMinutos);
        txtDuracao.setText(dur);
        txtProfissional.setText(profissional);
        txtServico.setText(servico);
        String str = getResources().getString(R.string.txtDinheiro)+" "+valor.replace(".",",");
        txtValor.setText(str);

        // Right after a booking, the reminder dialog opens automatically. The displayed
        // day/month/year is reversed into the year/month/day order AgendaNotificacao reads.
        if("1".equals(isAgendamento) && !txtDatIni.getText().toString().equals("")){
            String[] strDataHora = txtDatIni.getText().toString().split(" ");
            String data = strDataHora[0];
            String[] strData = data.split("/");
            AgendaNotificacao(servico, strData[2]+"/"+strData[1]+"/"+strData[0], strDataHora[1], this.codigo);
        }

        // With no receiver code in preferences, online payment is off and its row is hidden.
        if(!codRecebedor.equals("")){
            vw_divider_lem.setVisibility(View.VISIBLE);
            layout_pagamento.setVisibility(View.VISIBLE);
            String vlMax = UtilKt.buscaParametro(context, "83");
            if(vlMax != null && !vlMax.equals("")){
                valorMaxPgtoOnline = Float.parseFloat(vlMax);
            }else{
                valorMaxPgtoOnline = 100f;
            }
            // A paid appointment loads the card the server recorded for it and gets no click
            // action. An unpaid one loads the saved card, and its row becomes tappable.
            if(pagOnline.equals("1")){
                temPagamento = true;
                buscaCardId(cardId);
            }else{
                temPagamento = false;
                buscaCardId(cardid);
                layout_pagamento.setOnClickListener(view -> {
                    // Recovers the amount from the display text: the currency prefix and space are
                    // removed, the comma becomes a dot, and "(A partir de)" is dropped, so a label
                    // ending in "30,00" gives 30.0.
                    Float val = Float.parseFloat(str.replace(context.getResources().getString(R.string.txtDinheiro)+" ", "").replace(",",".").replace("(A partir de)", "").trim());
                    // The check is strict: with the default cap of 100, an amount of 100 is
                    // refused and 99.99 is accepted.
                    if(valorMaxPgtoOnline > val){
                        UtilKt.showAlertYesNo(context,
                                context.getString(R.string.confirmar_pagamento),
                                context.getString(R.string.detalhes_confirmar_pagamento),
                                context.getString(R.string.btn_sim),
                                context.getString(R.string.btn_nao),
                                false,
                                dialog1 -> {
                                    // With a loaded card, the charge goes straight to PaymentCard
                                    // using cardid. Otherwise the scanner opens, and the charge
                                    // continues from onActivityResult.
                                    if(temCartao){
                                        new PaymentCard(activity).execute();
                                    }else{
                                        onScanPress();
                                    }
                                    dialog1.dismiss();
                                    return null;
                                },dialog1 -> {
                                    dialog1.dismiss();
                                    return null;
                                }).show();

                    }else{
                        UtilKt.showAlertYesNo(context,
                                "Oops! Algo deu errado.",
                                "Valor do pagamento maior que o permitido. Consulte o estabelecimento para maiores informações.",
                                "OK",
                                null,
                                true,
                                null,
                                null).show();
                    }

                });
            }

        }else{
            layout_pagamento.setVisibility(View.GONE);
        }


    }

    /**
     * The parameter hides the cardid field. An empty id resets the card row to its no-card state
     * without a network call; otherwise SearchCard fetches the card and CarregaDadosCartao fills
     * the row.
     */
    private void buscaCardId(String cardid){
        if(cardid.equals("")){
            temCartao = false;
            txtPagamentoOnline.setText(getResources().getString(R.string.detalhes_cartao_informado));
            txtAdicionarPagamentoOnline.setText(getString(R.string.detalhes_add_lembrete));
            btnAlteraInsereCartao.setVisibility(View.GONE);
            imgBrandCard.setVisibility(View.GONE);
        }else{
            new SearchCard(context).execute(cardid);
        }
    }

    /**
     * Looks up a card by id at the gateway's cards endpoint, using the API key from Utils. A
     * response that does not parse yields null, and onProgressUpdate then leaves the card row
     * untouched.
     */
    public class SearchCard extends AsyncTask<String, JSONObject, Boolean> {

        private Funcoes funcoes;
        private Context context;

        SearchCard(Context context){
            this.context = context;
            funcoes = new Funcoes(context);
        }

        @Override
        protected Boolean doInBackground(String... parm) {
            String key = Utils.API_KEY_PAGARME;

            String Url = Utils.HOST_FINTECH_PAGARME+"/1/cards/"+parm[0]+"?api_key="+key;
            String card = funcoes.restGet(Url);

            JSONObject result = null;

            try {
                result = new JSONObject(card);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            publishProgress(result);

            return true;
        }

        protected void onProgressUpdate(JSONObject... args) {
            if(args[0] != null)
                CarregaDadosCartao(args[0]);
        }
    }

    /**
     * A response that has "object", or whose errors string is empty, is treated as a card.
     * Otherwise the saved id is cleared and the row reset. When neither key exists, getString
     * throws and the catch leaves all state as it was.
     */
    public void CarregaDadosCartao(JSONObject obj){
        try {
            if(obj.has("object") || obj.getString("errors").isEmpty()){
                // Both fields are required; a missing one aborts loading the card
                obj.getString("holder_name");
                obj.getString("expiration_date");
                String brand = obj.getString("brand");
                String number = obj.getString("first_digits")+"******"+obj.getString("last_digits");
                // Card data
                temCartao = true;
                txtPagamentoOnline.setText(number);
                // A paid appointment shows the paid label in green and hides the remove button. An
                // unpaid one offers tap-to-pay and shows the button as remove.
                if(temPagamento){
                    txtAdicionarPagamentoOnline.setText(R.string.detalhes_pagamento_pago);
                    txtAdicionarPagamentoOnline.setTextColor(getResources().getColor(R.color.md_green_700));
                    btnAlteraInsereCartao.setVisibility(View.GONE);
                }else{
                    txtAdicionarPagamentoOnline.setText(R.string.detalhes_clique_pagar);
                    btnAlteraInsereCartao.setText(R.string.btn_remover);
                    btnAlteraInsereCartao.setVisibility(View.VISIBLE);
                }

                // Brands other than these three keep whatever image was set before, but the image
                // is still made visible.
                if(brand.equals("visa")){
                    imgBrandCard.setImageResource(R.drawable.visa_blue);
                }else if(brand.equals("mastercard")){
                    imgBrandCard.setImageResource(R.drawable.master_blue);
                }else if(brand.equals("elo")){
                    imgBrandCard.setImageResource(R.drawable.elo_black);
                }

                imgBrandCard.setVisibility(View.VISIBLE);
            }else{
                cardid = "";
                temCartao = false;
                txtPagamentoOnline.setText(getResources().getString(R.string.detalhes_cartao_informado));
                txtAdicionarPagamentoOnline.setText(getString(R.string.detalhes_add_lembrete));
                btnAlteraInsereCartao.setVisibility(View.GONE);
                imgBrandCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the card on the user's profile by sending alteraPerfil with an empty cardid. When the
     * answer is erro "0", it also clears the saved preference and the cardid field.
     */
    public class ProcessoRemoveCardID extends AsyncTask<String, String, Boolean> {

        private Funcoes funcoes;
        private Context context ;
        private MaterialDialog progress;


        ProcessoRemoveCardID(Context context){
            this.context = context;
            funcoes = new Funcoes(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = UtilKt.showAlertLoading(context,
                    getString(R.string.txt_aguarde),
                    getString(R.string.detalhes_removendo_cartao),
                    null,
                    null,
                    false,
                    null,
                    null);
            progress.show();

        }
        @Override
        protected Boolean doInBackground(String... parm) {

            String Url = Utils.HOST_URL_SSL+"/Service.php?metodo=alteraPerfil&cardid=&id="+id;

            // Criar um objeto JSONParser
            JSONParser jParser = new JSONParser();

            // Obter o JSon string do JSONParser
            JSONObject json = jParser.getJSONFromUrl(Url);

            String result = "", msg= "";
            if(json != null){
                // Classificicar tudo que foi retornado em um JSONArray
                JSONArray atributos;

                try {
                    atributos = json.getJSONArray("alteraPerfil");

                    for(int i = 0; i< atributos.length(); i++) {
                        JSONObject C = atributos.getJSONObject(i);


                        // Obtem valor do json nas strings
                        result = C.getString("erro");
                        msg = C.getString("resultado");
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After a null response or a parse failure, result stays empty, so no local state or
            // UI changes and only the dialog closes.
            if(result.equals("0")){
                funcoes.GravaPreferencias("cardid", "");
                cardid = "";
            }

            publishProgress(result, msg);

            return true;
        }

        protected void onProgressUpdate(String... args) {
            if(args[0].equals("0")){
                Toasty.success(context, args[1], Toast.LENGTH_LONG).show();
                btnAlteraInsereCartao.setVisibility(View.GONE);
                // With cardid now empty, this resets the card row to its no-card state.
                buscaCardId(cardid);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // Any exception from closing the dialog is only logged.
                progress.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a key id and public key from the gateway, then encrypts the scanned card data with
     * CardHash on the UI thread and starts PaymentCard. The constructor also replaces the
     * activity's funcoes field.
     */
    public class ProcessoCardHash extends AsyncTask<String, String, Boolean> {

        private Context context;

        ProcessoCardHash(Context context){
            this.context = context;
            funcoes = new Funcoes(context);
        }

        @Override
        protected Boolean doInBackground(String... parm) {

            String args = parm[0];
            String IDToken = "";
            String publicKey = "";
            String Url = Utils.HOST_FINTECH_PAGARME+"/1/transactions/card_hash_key?api_key="+Utils.API_KEY_PAGARME;

            // Criar um objeto JSONParser
            JSONParser jParser = new JSONParser();
            // Obter o JSon string do JSONParser
            JSONObject json = jParser.getJSONFromUrl(Url);
            if(json != null){
                try {
                    // Obtem valor do json nas strings
                    IDToken = json.getString("id");
                    publicKey = json.getString("public_key");

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The PEM header and footer are removed and real newlines become literal backslash-n
            // sequences before the key reaches CardHash.
            publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----","");
            publicKey = publicKey.replace("-----END PUBLIC KEY-----\n","");
            publicKey = publicKey.replace("\n","\\n");

            // This is published even when the fetch failed, leaving id and key empty; any
            // exception CardHash throws then is caught in onProgressUpdate.
            publishProgress(IDToken, publicKey, args);

            return true;
        }

        protected void onProgressUpdate(String... args) {
            try {
                String cardData = args[2];
                String publicKey = args[1];

                CardHash card = new CardHash(cardData, publicKey);
                String card_hash = card.generateCardHash();
                // cardhash is the key id, an underscore and the generated hash: id 123 with hash
                // abc gives "123_abc".
                cardhash = args[0]+"_"+card_hash;
                new PaymentCard(context).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Charges the appointment amount at the gateway and splits it between the establishment's
     * receiver and the second recipient from Utils. On success it records the transaction on the
     * appointment and saves the card on the profile.
     */
    public class PaymentCard extends AsyncTask<String, String, Boolean> {

        private Funcoes funcoes;
        private Context context ;
        private String amount;

        PaymentCard(Context context){
            this.context = context;
            funcoes = new Funcoes(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, getString(R.string.detalhes_realizando_pagamento), Toast.LENGTH_LONG).show();
            // The amount is sent as digits only: with the prefix and space removed and the comma
            // dropped, "30,00" becomes "3000".
            amount = txtValor.getText().toString();
            amount = amount.replace(getString(R.string.txtDinheiro)+" ", "");
            amount = amount.replace(",", "");
        }

        @Override
        protected Boolean doInBackground(String... parm) {

            String key = Utils.API_KEY_PAGARME;
            String user1 = codRecebedor;
            String user2 = Utils.RECIPIENT_ID_PAGARME;

            int tx1;
            try {
                // The receiver gets 100 minus the percentage in taxaRecebedor. For example, "10"
                // gives 90 to codRecebedor and 10 to the second recipient. A value parseInt
                // rejects, such as an empty string, stops here with the failure message.
                tx1 = 100 - Integer.parseInt(taxaRecebedor);
            } catch (NumberFormatException e) {
                publishProgress("1", getString(R.string.falha_pagamento));
                return false;
            }
            taxaRecebedor = taxaRecebedor.replace(".",",");

            String Url = Utils.HOST_FINTECH_PAGARME+"/1/transactions";
            // In the split, the first recipient is liable and pays no processing fee; the second
            // pays the fee and is not liable.
            String args = "api_key="+key+"&amount="+amount+"&card_hash="+cardhash+"&split_rules[0][recipient_id]="+user1+"&split_rules[0][charge_processing_fee]=false&split_rules[0][liable]=true&split_rules[0][percentage]="+tx1+"&split_rules[1][recipient_id]="+user2+"&split_rules[1][charge_processing_fee]=true&split_rules[1][liable]=false&split_rules[1][percentage]="+taxaRecebedor;
            // A saved card id replaces the card hash in the request when one is present.
            if(!cardid.equals("")){
                args = "api_key="+key+"&amount="+amount+"&card_id="+cardid+"&split_rules[0][recipient_id]="+user1+"&split_rules[0][charge_processing_fee]=false&split_rules[0][liable]=true&split_rules[0][percentage]="+tx1+"&split_rules[1][recipient_id]="+user2+"&split_rules[1][charge_processing_fee]=true&split_rules[1][liable]=false&split_rules[1][percentage]="+taxaRecebedor;
            }

            String paymentResult = funcoes.restPost(Url, args);
            JSONObject result = null;
            String result1 = "1", msg = "";
            try {
                result = new JSONObject(paymentResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // result1 starts at "1", so the UI shows an error unless atualizaHorario answers erro
            // "0". A response that does not parse publishes "1" with an empty message.
            if(result != null){
                try {
                    String status = result.getString("status");
                    String idTransaction = result.getString("id");
                    String cardid = result.getJSONObject("card").getString("id");

                    // Only status "paid" triggers the server updates. "refused" sets the failure
                    // text, and any other status keeps an empty message.
                    if(status.equals("paid")){
                        String Url1 = Utils.HOST_URL_SSL+"/Service.php?metodo=atualizaHorario&tipo=4&agecodigo="+codigo+"&idtransaction="+idTransaction+"&cardid="+cardid+"&id="+id;
                        // Criar um objeto JSONParser
                        JSONParser jParser = new JSONParser();
                        // Obter o JSon string do JSONParser
                        JSONObject json1 = jParser.getJSONFromUrl(Url1);
                        if(json1 != null){
                            // Classificicar tudo que foi retornado em um JSONArray
                            JSONArray atributos = json1.getJSONArray("result");

                            for(int i = 0; i< atributos.length(); i++) {
                                JSONObject C = atributos.getJSONObject(i);

                                // Obtem valor do json nas strings
                                result1 = C.getString("erro");
                                msg = C.getString("resultado");
                            }
                        }

                        // Saves the card used in the user's profile; its result only decides the local update
                        String Url2 = Utils.HOST_URL_SSL+"/Service.php?metodo=alteraPerfil&cardid="+cardid+"&id="+id;
                        JSONObject json2 = jParser.getJSONFromUrl(Url2);
                        String resultPerfil = "1";
                        if(json2 != null){
                            JSONArray atributos1 = json2.getJSONArray("alteraPerfil");

                            for(int i = 0; i< atributos1.length(); i++) {
                                JSONObject C1 = atributos1.getJSONObject(i);

                                resultPerfil = C1.getString("erro");
                                C1.getString("resultado");
                            }
                        }
                        // The card id returned by the charge becomes the saved card only when
                        // alteraPerfil answers erro "0". It is stored in preferences and in the
                        // outer field, which the local cardid hides.
                        if(resultPerfil.equals("0")){
                            funcoes.GravaPreferencias("cardid", cardid);
                            AgendamentoDetalhes.this.cardid = cardid;
                        }
                    }else{
                        if(status.equals("refused")){
                            msg = getString(R.string.falha_pagamento);
                        }
                    }


                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(result1, msg);

            return true;
        }

        protected void onProgressUpdate(String... args) {
            if(args[0].equals("0")){
                Toasty.success(context, args[1], Toast.LENGTH_LONG).show();
                txtAdicionarPagamentoOnline.setText(R.string.detalhes_pagamento_pago);
                txtAdicionarPagamentoOnline.setTextColor(getResources().getColor(R.color.md_green_700));
                // Removing the click listener keeps this screen from starting a second charge.
                layout_pagamento.setOnClickListener(null);
                btnAlteraInsereCartao.setVisibility(View.GONE);
            }else{
                Toasty.error(context, args[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    //Lembretes
    public boolean AgendaNotificacao(String servico, String dataCasa, String horaCasa, String codigo){
        // Opens a dialog where the user picks how long before the appointment to be reminded;
        // dataCasa must be year/month/day and horaCasa hour:minute. Confirming schedules a wake-up
        // broadcast to ReceiverAlarmManager, stores a Notificacao row and logs the action;
        // cancelling only logs. The method returns true whatever happens.
        final View view = getLayoutInflater().inflate(R.layout.view_notificacao, null, false);
        final NumberPicker nHour = view.findViewById(R.id.numberpicker_not_hour);
        final NumberPicker nMinute = view.findViewById(R.id.numberpicker_not_minute);
        final MyTextView2 txtPrevia = view.findViewById(R.id.txt_hint_lembrete_add);

        final String [] minutes = {"00", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        final String [] minutes1 = {"15", "20", "25", "30", "35", "40", "45", "50", "55"};
        final String [] hours = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

        // Picker values start at 1 and the shown text is hours[value-1], so value 1 shows "00" and
        // value 24 shows "23".
        nHour.setMinValue(1);
        nHour.setMaxValue(24);
        nHour.setDisplayedValues(hours);

        // The minute picker starts with the list that has no "00", so the default lead time is
        // 00:15.
        nMinute.setMinValue(1);
        nMinute.setMaxValue(9);
        nMinute.setDisplayedValues(minutes1);

        // With zero hours the "00" minute option is not offered
        nHour.setOnValueChangedListener((numberPicker, valOld, valNew) -> {
            if(valNew > 1){
                // Growing to ten entries sets the array before raising the max, and shrinking
                // lowers the max before setting the array. This keeps the displayed array at least
                // as long as the max−min+1 range at every step. The value index is kept, so value
                // 1 changes from "15" to "00" when the list switches.
                nMinute.setMinValue(1);
                nMinute.setDisplayedValues(minutes);
                nMinute.setMaxValue(minutes.length);
            }else{
                nMinute.setMinValue(1);
                nMinute.setMaxValue(minutes1.length);
                nMinute.setDisplayedValues(minutes1);
            }

            String hora = nHour.getDisplayedValues()[nHour.getValue()-1];
            String minutos = nMinute.getDisplayedValues()[nMinute.getValue()-1];

            // The preview is the appointment time minus the lead time: 14:30 with 01 and 15 shows
            // 13:15.
            String previa = calculaHorarioLembrete(dataCasa, horaCasa, hora, minutos);

            txtPrevia.setText(context.getResources().getString(R.string.txt_previa_lembrete, previa));
        });

        nMinute.setOnValueChangedListener((numberPicker, valOld, valNew) -> {
            String hora = nHour.getDisplayedValues()[nHour.getValue()-1];
            String minutos = nMinute.getDisplayedValues()[nMinute.getValue()-1];

            String previa = calculaHorarioLembrete(dataCasa, horaCasa, hora, minutos);

            txtPrevia.setText(context.getResources().getString(R.string.txt_previa_lembrete, previa));
        });


        // Fills the preview once with the default picks, before any picker change.
        String hora = nHour.getDisplayedValues()[nHour.getValue()-1];
        String minutos = nMinute.getDisplayedValues()[nMinute.getValue()-1];

        String previa = calculaHorarioLembrete(dataCasa, horaCasa, hora, minutos);

        txtPrevia.setText(context.getResources().getString(R.string.txt_previa_lembrete, previa));

        try {
            UtilKt.showAlertCustomView(context,
                    null,
                    view,
                    context.getString(R.string.btn_cadastrar),
                    context.getString(R.string.btn_cancelar),
                    false,
                    dialog1 -> {
                        // This format is used only for the log text.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR"));
                        try {
                            String[] strData = dataCasa.split("/");
                            String[] strHora = horaCasa.split(":");
                            int mDia = Integer.parseInt(strData[2]);
                            int mMes = Integer.parseInt(strData[1]);
                            int mAno = Integer.parseInt(strData[0]);
                            int mHora = Integer.parseInt(strHora[0]);
                            int mMinuto = Integer.parseInt(strHora[1]);

                            Calendar c = Calendar.getInstance();
                            // HOUR_OF_DAY is set after AM_PM, and Calendar takes the hour from the
                            // field set most recently, so the PM setting does not change the time.
                            c.set(Calendar.AM_PM, Calendar.PM);
                            c.set(Calendar.MONTH, mMes - 1);
                            c.set(Calendar.YEAR, mAno);
                            c.set(Calendar.DAY_OF_MONTH, mDia);
                            c.set(Calendar.HOUR_OF_DAY, mHora);
                            c.set(Calendar.MINUTE, mMinuto);
                            c.set(Calendar.SECOND, 0);

                            String hora1 = nHour.getDisplayedValues()[nHour.getValue()-1];
                            String minutos1 = nMinute.getDisplayedValues()[nMinute.getValue()-1];

                            int hr = Integer.parseInt(hora1);
                            int min = Integer.parseInt(minutos1);

                            // Subtraction through add rolls across days: an appointment at 00:30
                            // with a 01:00 lead time gives 23:30 on the previous day.
                            c.add(Calendar.HOUR_OF_DAY, -hr);
                            c.add(Calendar.MINUTE, -min);

                            Intent intent = new Intent("br.com.cyletra.appbarber.ALARM_NOTIFICATION");
                            intent.setClass(context, ReceiverAlarmManager.class);
                            String descricao = txtServico.getText().toString();
                            intent.putExtra("agecodigo", codigo);
                            intent.putExtra("servico", descricao);
                            // This extra is unpadded, so 09:05 is sent as 9:5.
                            intent.putExtra("horario", mDia + "/" + mMes + "/" + mAno + " " + mHora + ":" + mMinuto);

                            final int flags;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                flags = PendingIntent.FLAG_IMMUTABLE;
                            } else {
                                flags = 0;
                            }

                            // The appointment code is the request code, so each appointment has
                            // one alarm slot. AlarmManager.set with a matching PendingIntent
                            // replaces an earlier alarm, and both cancel methods rebuild this same
                            // PendingIntent to find it.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(codigo), intent, flags);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device. On newer
                            // Android versions, set may deliver the alarm inexactly.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

                            String log = "Lembrete do agendamento: " + codigo + ". Horário: " + sdf.format(c.getTime());
                            valores.put("Not_Codigo", codigo);
                            valores.put("Not_Descricao", descricao);
                            // Not_Data stores the zero-based month from Calendar.MONTH, which
                            // buscaLembrete turns back by adding one. Age_Data also stores the
                            // month zero-based.
                            valores.put("Not_Data", c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR));
                            valores.put("Not_Hora", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
                            valores.put("Age_Data", mDia + "/" + (mMes - 1) + "/" + mAno);
                            valores.put("Age_Hora", mHora + ":" + mMinuto);

                            // After the insert, buscaLembrete re-reads the table, so the label and
                            // temLembrete switch to the remove action.
                            acessoBanco.insert("Notificacao", null, valores);
                            new ProcessoInsereLog(context).execute(log, "2");
                            buscaLembrete();
                            Toasty.success(context, getString(R.string.lembrete_adicionado), Toast.LENGTH_LONG).show();
                            dialog1.cancel();
                        } catch (Exception e) {
                            // Any failure in parsing or scheduling, such as a malformed dataCasa,
                            // is shown with the exception message, and the dialog closes.
                            Toasty.error(context, getString(R.string.falha_lembrete) + " erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            dialog1.cancel();
                        }
                        return null;
                    },dialog1 -> {
                        // Closing without adding also writes a log entry, with the same type "2"
                        // as the add log.
                        String log = "Não foi adicionado lembrete do agendamento: "+codigo;
                        new ProcessoInsereLog(context).execute(log, "2");
                        dialog1.dismiss();
                        return null;
                    },
                    true).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the appointment time minus the lead time, formatted as dd/MM/yyyy HH:mm:ss. It
     * parses dataCasa and horaCasa the same way as the confirm action in AgendaNotificacao, so the
     * preview matches the scheduled time.
     */
    public String calculaHorarioLembrete(String dataCasa, String horaCasa, String horaAgenda, String minutoAgenda){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR"));

            String[] strData = dataCasa.split("/");
            String[] strHora = horaCasa.split(":");
            int mDia = Integer.parseInt(strData[2]);
            int mMes = Integer.parseInt(strData[1]);
            int mAno = Integer.parseInt(strData[0]);
            int mHora = Integer.parseInt(strHora[0]);
            int mMinuto = Integer.parseInt(strHora[1]);

            Calendar c = Calendar.getInstance();
            c.set(Calendar.AM_PM, Calendar.PM);
            c.set(Calendar.MONTH, mMes - 1);
            c.set(Calendar.YEAR, mAno);
            c.set(Calendar.DAY_OF_MONTH, mDia);
            c.set(Calendar.HOUR_OF_DAY, mHora);
            c.set(Calendar.MINUTE, mMinuto);
            c.set(Calendar.SECOND, 0);

            String hora = horaAgenda;
            String minutos = minutoAgenda;

            int hr = Integer.parseInt(hora);
            int min = Integer.parseInt(minutos);

            c.add(Calendar.HOUR_OF_DAY, -hr);
            c.add(Calendar.MINUTE, -min);

        return sdf.format(c.getTime());
    }

    /**
     * Launches the card scanner requiring expiry, CVV and cardholder name, with no card image
     * returned and no logo shown. The result arrives in onActivityResult under REQUEST_SCAN_CODE.
     */
    public void onScanPress()
    {
        Intent intwnt = new Intent(this, CardIOActivity.class)
                .putExtra("io.card.payment.requireExpiry", true)
                .putExtra("io.card.payment.requireCVV", true)
                .putExtra("io.card.payment.requireCardholderName", true)
                .putExtra("io.card.payment.capturedCardImage", false)
                .putExtra("io.card.payment.hideLogo", true)
                .putExtra("io.card.payment.intentSenderIsPayPal", false)
                .putExtra("io.card.payment.guideColor", Color.BLUE);
        startActivityForResult(intwnt, REQUEST_SCAN_CODE);
    }


    /**
     * Turns a scan result into a form-encoded string (card_number, optional card_holder_name,
     * card_expiration_date as MMYY, card_cvv) and passes it to ProcessoCardHash, which encrypts it
     * and starts the charge. Results without a scanResult extra are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_SCAN_CODE) && (data != null) && (data.hasExtra("io.card.payment.scanResult")))
        {
            CreditCard cardScan = data.getParcelableExtra("io.card.payment.scanResult");
            if (cardScan != null)
            {
                String url = "";

                url += "card_number="+cardScan.cardNumber+"&";

                if (cardScan.cardholderName != null){
                    url += "card_holder_name="+cardScan.cardholderName+"&";
                }

                if (cardScan.isExpiryValid())
                {
                    // Expiry sent as MMYY
                    String m = "";
                    // The month is zero-padded and the year cut to its last two digits, so month 3
                    // with a four-digit year ending in 29 gives "0329".
                    if (cardScan.expiryMonth < 10){
                        m = "0"+cardScan.expiryMonth;
                    }else{
                        m = ""+cardScan.expiryMonth;
                    }
                    String y = String.valueOf(cardScan.expiryYear).substring(2,4);
                    url += "card_expiration_date="+m+y+"&";

                }

                // The CVV comes last and has no trailing separator; without a CVV the string ends
                // with "&".
                if(cardScan.cvv != null) {
                    url += "card_cvv="+cardScan.cvv;
                }

                new ProcessoCardHash(context).execute(url);
            }
        }
    }
}
