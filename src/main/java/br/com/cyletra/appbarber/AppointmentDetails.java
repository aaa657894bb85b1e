/*
 * Shows one appointment fetched from the server by its code, and lets the user confirm it, mark it
 * as preferred, save a note, cancel it with a reason, mark the client absent, open its command
 * sheet or record, and send a WhatsApp reminder. onCreate wires the views and click handlers, then
 * starts ProcessoBuscaAgendamento. That task's onProgressUpdate fills the screen and sets the
 * fields the handlers read: mComcodigo, mCodCliente, mNomeCliente, mDataAgendamento and the three
 * flags. Most handlers ignore taps while isLoading is true; the load task sets it before its
 * request and clears it afterwards. Each write action runs its own AsyncTask, which sends a GET to
 * Service.php, reads erro and resultado from the JSON reply and shows a toast.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import customfonts.MyEditText2;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends AppCompatActivity {

    /**
     * Both fields hold this same instance: one typed as Context for views, dialogs and resources,
     * the other as AppointmentDetails so it can be handed to the static task classes.
     */
    private final Context context = AppointmentDetails.this;
    private final AppointmentDetails activity = AppointmentDetails.this;
    /**
     * Request code for FinalizarComandaActivity; onActivityResult acts only on this value.
     */
    private static final int REQUEST_COMANDA = 1090;
    /**
     * Logged-in id, read from preferences in onCreate and sent as the id parameter of the load
     * request.
     */
    private String id = "";
    /**
     * Appointment code taken from the "agecodigo" extra. Bundle.getString gives null when the key
     * is absent, and onCreate skips the load for null or empty values.
     */
    private String agecodigo = "";
    /**
     * Filled from Com_Codigo by the load task; while it is empty, onProgressUpdate leaves every
     * view as laid out.
     */
    private String mComcodigo = "";
    /**
     * Client code from PesCodigoCliente. An empty value hides the record entry and the WhatsApp
     * reminder.
     */
    private String mCodCliente = "";
    /**
     * Client name shown on screen and passed to the command sheet; falls back to the sem_cadastro
     * string when the server sends an empty name.
     */
    private String mNomeCliente = "";
    /**
     * Raw start date-time string from the server, passed unchanged as the "data" extra of the
     * command sheet.
     */
    private String mDataAgendamento = "";
    private MyTextView2 txt_appointment_date, txt_appointment_year, txt_appointment_client, txt_appointment_service, txt_appointment_hour,
            txt_appointment_price, txt_appointment_origem, txt_appointment_interval, txt_appointment_pagonline,txt_appointment_telefone;
    private MyEditText2 txt_appointment_obs;
    private SimpleDraweeView img_appointment_client;
    private SwitchCompat switchConfirmado, switchPreferencia;
    private Funcoes funcoes;
    private LinearLayout layout_appointment_reminder_whatsapp;
    private LinearLayout layout_appointment_prontuario;
    private RelativeLayout layout_buttons_appointment;
    private CircleProgressBar cpb;
    private ScrollView scrollAppointment;
    /**
     * isLoading starts true, so the guarded handlers ignore taps until the first load finishes.
     * When no appointment code arrives, no load runs and these handlers stay inert. The other
     * three flags mirror the server values and are flipped locally by the toggles.
     */
    private Boolean isPagOnline = false, isConfirmed = false, isPreferencia = false, isLoading = true;
    /**
     * Replaced in onCreate by the "gestor" preference. A value of "1" always shows the phone and
     * reminder, whatever parameter "40" says.
     */
    private String isGestor = "0";

    /**
     * Binds views and icons, attaches one click handler per action, starts the load when a code is
     * present, and then decides whether the phone number is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);

        // Extras may be absent entirely, in which case agecodigo keeps its empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            agecodigo = bundle.getString("agecodigo");
        }

        funcoes = new Funcoes(context);
        // Read once here for the load URL; the update tasks read the "id" preference again on
        // their own.
        id = funcoes.RecuperaPreferencias("id");

        Toolbar toolbar = findViewById(R.id.tbAppointmentDetails);
        MyTextView2 toolbarTitle = findViewById(com.startapp.appbarber.R.id.toolbar_title);

        toolbarTitle.setText(context.getString(R.string.menuDetalhesAgendamento));
        setSupportActionBar(toolbar);
        // Empty title so only the custom toolbar_title text shows in the action bar.
        setTitle("");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // From KitKat on, the toolbar is pushed down by the status bar height, so its content does
        // not sit under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        cpb = findViewById(R.id.pbAppointment);
        cpb.setColorSchemeColors(Color.parseColor("#eb088d"),Color.parseColor("#C2185B"), Color.RED);

        txt_appointment_year        = findViewById(R.id.txt_appointment_year);
        txt_appointment_date        = findViewById(R.id.txt_appointment_date);
        txt_appointment_client      = findViewById(R.id.txt_appointment_client);
        txt_appointment_pagonline   = findViewById(R.id.txt_appointment_pagonline);
        txt_appointment_telefone    = findViewById(R.id.txt_appointment_telefone);
        txt_appointment_service     = findViewById(R.id.txt_appointment_service);
        txt_appointment_hour        = findViewById(R.id.txt_appointment_hour);
        txt_appointment_price       = findViewById(R.id.txt_appointment_price);
        txt_appointment_obs         = findViewById(R.id.txt_appointment_obs);
        txt_appointment_origem      = findViewById(R.id.txt_appointment_origem);
        txt_appointment_interval    = findViewById(R.id.txt_appointment_interval);
        layout_appointment_reminder_whatsapp = findViewById(R.id.layout_appointment_reminder_whatsapp);
        RelativeLayout layout_appointment_confirm = findViewById(R.id.layout_appointment_confirm);
        RelativeLayout layout_appointment_preferencia = findViewById(R.id.layout_appointment_preferencia);
        layout_buttons_appointment = findViewById(R.id.layout_buttons_appointment);
        LinearLayout layout_comanda = findViewById(R.id.layout_comanda);
        LinearLayout layout_cancelar = findViewById(R.id.layout_cancelar);
        LinearLayout layout_ausente = findViewById(R.id.layout_ausente);
        layout_appointment_prontuario = findViewById(R.id.layout_appointment_prontuario);
        scrollAppointment = findViewById(R.id.scrollAppointment);
        img_appointment_client = findViewById(R.id.img_appointment_client);

        switchPreferencia = findViewById(R.id.switchPreferencia);
        switchConfirmado = findViewById(R.id.switchConfirmado);

        IconicsImageView comanda_icon = findViewById(R.id.comanda_icon);
        IconicsImageView cancelar_icon = findViewById(R.id.cancelar_icon);
        IconicsImageView prontuario_icon = findViewById(R.id.prontuario_icon);
        IconicsImageView preferencia_icon = findViewById(R.id.preferencia_icon);
        IconicsImageView confirmado_icon = findViewById(R.id.confirmado_icon);
        IconicsImageView ausente_icon = findViewById(R.id.ausente_icon);
        IconicsImageView whatsapp_icon = findViewById(R.id.whatsapp_icon);
        IconicsImageView salvar_obs_icon = findViewById(R.id.salvar_obs_icon);

        comanda_icon.setIcon(new IconicsDrawable(context)
                .color(context.getResources().getColor(R.color.md_blue_500)).icon(Ionicons.Icon.ion_ios_paper).sizeDp(16));
        cancelar_icon.setIcon(new IconicsDrawable(context)
                .color(context.getResources().getColor(R.color.md_grey_500)).icon(Ionicons.Icon.ion_trash_a).sizeDp(16));
        prontuario_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_android_clipboard).sizeDp(16));
        preferencia_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_android_star).sizeDp(16));
        confirmado_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_android_done).sizeDp(16));
        ausente_icon.setIcon(new IconicsDrawable(context)
                .color(context.getResources().getColor(R.color.md_red_400)).icon(Ionicons.Icon.ion_android_close).sizeDp(16));
        salvar_obs_icon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_save2).sizeDp(16));
        whatsapp_icon.setIcon(new IconicsDrawable(context)
                .color(context.getResources().getColor(R.color.md_green_500)).icon(FontAwesome.Icon.faw_whatsapp).sizeDp(16));

        // Opens the command sheet with the loaded code, name, date, client code and online-payment
        // flag; obs, cartao and valor are sent blank. The result comes back through
        // onActivityResult.
        layout_comanda.setOnClickListener(v -> {
            if(!isLoading) {
                Intent it = new Intent();
                it.setClass(context, FinalizarComandaActivity.class);
                it.putExtra("codigo", mComcodigo);
                it.putExtra("nome", mNomeCliente);
                it.putExtra("data", mDataAgendamento);
                it.putExtra("obs", "");
                it.putExtra("cartao", "");
                it.putExtra("valor", "");
                it.putExtra("codcliente", mCodCliente);
                it.putExtra("pagonline", isPagOnline);
                startActivityForResult(it, REQUEST_COMANDA);
            }
        });

        // Opens the client record for this appointment. The entry is hidden when there is no
        // client code, so it is only reachable for registered clients.
        layout_appointment_prontuario.setOnClickListener(v -> {
            if(!isLoading) {
                Intent in = new Intent();
                in.putExtra("agecodigo", agecodigo);
                in.putExtra("pescodigocliente", mCodCliente);
                in.setClass(AppointmentDetails.this, Prontuario.class);
                startActivity(in);
            }
        });

        // Asks for a cancellation reason in a custom dialog. The "yes" button always dismisses the
        // dialog. A reason that is blank after trimming only shows an error toast and sends
        // nothing; otherwise the untrimmed text goes to ProcessoAgendamentoCancelar.
        layout_cancelar.setOnClickListener(v -> {
            if(!isLoading) {
                View viewCancelaComanda = View.inflate(context, R.layout.view_cancela_comanda, null);
                EditText edtMotivoComanda = viewCancelaComanda.findViewById(R.id.edtMotivoComanda);
                TextView txtCancelaComanda = viewCancelaComanda.findViewById(R.id.txtCancelaComanda);
                String message = context.getResources().getString(R.string.cancelar_agendamento_msg);
                txtCancelaComanda.setText(context.getResources().getString(R.string.informe_motivo));
                UtilKt.showAlertCustomView(context, message, viewCancelaComanda,
                                context.getString(R.string.btn_sim), context.getString(R.string.btn_nao),
                                false,
                                materialDialog -> {
                            if (edtMotivoComanda.getText().toString().trim().equals("")) {
                                Toasty.error(context, getString(R.string.informe_motivo), Toast.LENGTH_LONG).show();
                            } else {
                                new ProcessoAgendamentoCancelar(activity).execute(agecodigo, edtMotivoComanda.getText().toString());
                            }
                            materialDialog.dismiss();
                            return null;
                        }, materialDialog -> {
                            materialDialog.dismiss();
                            return null;
                        }, true)
                        .show();
            }
        });

        // After a yes/no confirmation, sends the absent status; on success that task closes the
        // screen.
        layout_ausente.setOnClickListener(v -> {
            if(!isLoading) {
                UtilKt.showAlertYesNo(context, context.getString(R.string.ausente),
                        context.getString(R.string.confirma_ausente),
                        context.getString(R.string.btn_sim), context.getString(R.string.btn_nao),
                        false,
                        materialDialog -> {
                            new ProcessoAgendamentoAusente(activity).execute(agecodigo);
                            materialDialog.dismiss();
                            return null;
                        }, materialDialog -> {
                            materialDialog.dismiss();
                            return null;
                        })
                        .show();
            }
        });

        // Tapping the row flips the switch and the flag before any request is sent. Type "5" is
        // the confirmation toggle, and the task undoes both flips if the server gives no reply.
        layout_appointment_confirm.setOnClickListener(v -> {
            if(!isLoading) {
                switchConfirmado.setChecked(!isConfirmed);
                isConfirmed = !isConfirmed;
                new ProcessoAtualizaAgendamento(activity).execute(agecodigo, "5");
            }
        });

        // Same optimistic flip for the preference row, with type "6"; the task treats any type
        // other than "5" as this flag.
        layout_appointment_preferencia.setOnClickListener(v -> {
            if(!isLoading) {
                switchPreferencia.setChecked(!isPreferencia);
                isPreferencia = !isPreferencia;
                new ProcessoAtualizaAgendamento(activity).execute(agecodigo, "6");
            }
        });

        // A click on the switch itself has already toggled its checked state, so only the flag is
        // flipped here before the same type "5" request.
        switchConfirmado.setOnClickListener(view -> {
            if(!isLoading) {
                isConfirmed = !isConfirmed;
                new ProcessoAtualizaAgendamento(activity).execute(agecodigo, "5");
            }
        });

        // Counterpart for the preference switch: the flag is flipped to match the state the switch
        // already shows, then type "6" is sent.
        switchPreferencia.setOnClickListener(view -> {
            if(!isLoading) {
                isPreferencia = !isPreferencia;
                new ProcessoAtualizaAgendamento(activity).execute(agecodigo, "6");
            }
        });

        // Saving the note is the only action with no isLoading check, so it can run before the
        // load completes, with whatever text the field holds.
        salvar_obs_icon.setOnClickListener(view -> {
            String obs = txt_appointment_obs.getText() != null ? txt_appointment_obs.getText().toString() : "";
            // The whole text is percent-encoded, spaces included. The task replaces spaces again,
            // which has no effect on text that has already passed through here.
            new ProcessoAgendamentoAtualizaObs(activity).execute(agecodigo, Uri.encode(obs));
        });

        // Without a code nothing is fetched, and isLoading keeps the other actions disabled.
        if (agecodigo != null && !agecodigo.equals("")) {
            new ProcessoBuscaAgendamento(activity).execute(agecodigo);
        }
        isGestor = funcoes.RecuperaPreferencias("gestor");

        // Phone shown for a manager ("1") or when parameter "40" is not "1". The load task applies
        // the same test to the WhatsApp reminder.
        if(isGestor.equals("1") || !UtilKt.buscaParametro(context,"40").equals("1")) {
            txt_appointment_telefone.setVisibility(View.VISIBLE);
        } else {
            txt_appointment_telefone.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back key, so it also returns
        // RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not use the default handling; it passes RESULT_OK with no data to
        // funcoes.finishWithResult.
        funcoes.finishWithResult(activity, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when the command sheet answers this request with RESULT_OK; any
        // other code or result leaves it open.
        if (requestCode == REQUEST_COMANDA) {
            if (resultCode == RESULT_OK) {
                funcoes.finishWithResult(activity,RESULT_OK,null);
            }
        }
    }

    /**
     * Fetches the appointment and publishes all of its fields as one progress update, so the views
     * are filled on the UI thread. It also writes the shared activity fields that the click
     * handlers read.
     */
    private static class ProcessoBuscaAgendamento extends AsyncTask<String, String, Boolean> {

        /**
         * Weak reference to the screen; every callback reaches the activity through get().
         */
        private final WeakReference<AppointmentDetails> activityReference;

        ProcessoBuscaAgendamento(AppointmentDetails context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Dims the content to half opacity, shows the spinner and blocks the guarded handlers
         * until onPostExecute.
         */
        protected void onPreExecute() {
            activityReference.get().cpb.setVisibility(View.VISIBLE);
            activityReference.get().scrollAppointment.setAlpha(0.5f);
            activityReference.get().layout_buttons_appointment.setAlpha(0.5f);
            activityReference.get().isLoading = true;
        }

        /**
         * Requests buscaAgendamento with tipo=2, the appointment code and the stored id, then
         * copies the result rows into locals.
         */
        protected Boolean doInBackground(String... params) {

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaAgendamento"
                    + "&tipo=2"
                    + "&agecodigo=" + params[0]
                    + "&id=" + activityReference.get().id;
            JSONObject json = new JSONParser().getJSONFromUrl(url);

            // Each local starts as "", so publishProgress always sends 16 strings, even when the
            // reply is null or parsing fails part-way.
            String state = "";
            String dataFim = "";
            String result = "";

            String obs = "";
            String origem = "";
            String preferencia = "";


            String confirmado = "";
            String cobertura = "";
            String nomecliente = "";
            String telefonecliente = "";
            String pic_cliente = "";
            String service = "";
            String intervalo = "";
            String valor = "";

            String cartoes = "";
            String dddffone = "";

            if (json != null) {
                try {
                    JSONArray resultado = json.getJSONArray("result");
                    // When the array holds several rows, the last row's values win, both for the
                    // locals and for the activity fields.
                    for (int i = 0; i < resultado.length(); i++) {
                        JSONObject ob1 = resultado.getJSONObject(i);
                        // The key-to-local mapping does not follow the local names: cobertura
                        // holds Confirmado, confirmado holds CIt_Pag_Online, cartoes holds
                        // Profissional and dddffone holds CelularDDI.
                        result = ob1.getString("PesCodigoCliente");
                        state = ob1.getString("Age_Dat_Inicio");
                        dataFim = ob1.getString("Age_Dat_Fim");
                        service = ob1.getString("Ser_Descricao");
                        nomecliente = ob1.getString("Cliente");
                        intervalo = ob1.getString("Ser_Intervalo_Padrao");
                        pic_cliente = ob1.getString("Img_Cliente");
                        valor = ob1.getString("Ser_Valor");
                        telefonecliente = ob1.getString("Celular_Cliente");
                        obs = ob1.getString("Observacao");
                        origem = ob1.getString("Origem");
                        cobertura = ob1.getString("Confirmado");
                        preferencia = ob1.getString("Preferencia");
                        confirmado = ob1.getString("CIt_Pag_Online");
                        cartoes = ob1.getString("Profissional");
                        dddffone = ob1.getString("CelularDDI");

                        // Set on the background thread before publishProgress, so onProgressUpdate
                        // sees it. A missing key throws JSONException and ends the loop, but the
                        // values read so far are still published.
                        activityReference.get().mComcodigo = ob1.getString("Com_Codigo");

                        // An empty client name is replaced by the sem_cadastro text; the local
                        // nomecliente keeps the empty value.
                        if(nomecliente.equals(""))
                            activityReference.get().mNomeCliente = activityReference.get().getString(R.string.sem_cadastro);
                        else
                            activityReference.get().mNomeCliente = nomecliente;

                        activityReference.get().mDataAgendamento = state;
                        activityReference.get().mCodCliente = result;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Progress indexes: 0 client code, 1 start, 2 service, 3 name, 4 interval, 5 image, 6
            // price, 7 phone, 8 note, 9 origin, 10 end, 11 Confirmado, 12 Preferencia, 13
            // CIt_Pag_Online, 14 Profissional, 15 CelularDDI.
            publishProgress(result, state, service, nomecliente, intervalo, pic_cliente, valor, telefonecliente, obs, origem, dataFim, cobertura, preferencia, confirmado, cartoes, dddffone);

            // The return value is always true, and onPostExecute does not read it.
            return true;
        }

        /**
         * Restores full opacity, hides the spinner and re-enables the guarded handlers, whether or
         * not the fetch succeeded.
         */
        protected void onPostExecute(Boolean result) {
            activityReference.get().cpb.setVisibility(View.GONE);
            activityReference.get().scrollAppointment.setAlpha(1.0f);
            activityReference.get().layout_buttons_appointment.setAlpha(1.0f);
            activityReference.get().isLoading = false;
        }

        /**
         * Parses the start and end times, derives the duration, date and price labels, sets the
         * switches and badges, and shows or hides the reminder and the record entry.
         */
        protected void onProgressUpdate(String... progress) {


            // An empty Com_Codigo means nothing usable was loaded, and the screen is left
            // untouched.
            if (activityReference.get().mComcodigo != null && !activityReference.get().mComcodigo.equals("")) {
                // Start and end are expected as "day/month/year hour:minute", separated by one
                // space; the date is split on "/" and the time on ":".
                String[] dados = progress[1].split(" ");

                String[] dadosdFim = progress[10].split(" ");

                String[] data = dados[0].split("/");
                String[] hora = dados[1].split(":");

                String[] dataFim = dadosdFim[0].split("/");
                String[] horasFim = dadosdFim[1].split(":");

                Calendar beginTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                String[] meses = activityReference.get().getResources().getStringArray(R.array.meses_min);

                int anoIni = 0, diaIni=0, mesIni=0, horaIni=0, minutoIni=0;
                int anoFim = 0, diaFim=0, mesFim=0, horaFim=0, minutoFim=0;

                anoIni = Integer.parseInt(data[2]);
                mesIni = Integer.parseInt(data[1]);
                diaIni = Integer.parseInt(data[0]);

                horaIni = Integer.parseInt(hora[0]);
                minutoIni = Integer.parseInt(hora[1]);

                anoFim = Integer.parseInt(dataFim[2]);
                mesFim = Integer.parseInt(dataFim[1]);
                diaFim = Integer.parseInt(dataFim[0]);

                horaFim = Integer.parseInt(horasFim[0]);
                minutoFim = Integer.parseInt(horasFim[1]);

                // Both moments go through the same Calendar.set with the month as parsed, so for a
                // same-day slot the difference is the clock gap alone.
                beginTime.set(anoIni, mesIni, diaIni, horaIni, minutoIni);
                endTime.set(anoFim, mesFim, diaFim, horaFim, minutoFim);

                // Milliseconds become whole seconds and then whole minutes by truncating division.
                // Example: a slot from 14:00 to 14:45 gives 2700 s and then 45.
                long dif_segundos = (endTime.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000;
                int dif_minutos = (int) (dif_segundos / 60);

                String origem = progress[9];

                // Origin codes: "1" shows iOS, "3" Android and "4" Facebook / Site; any other
                // value, including an empty one, shows Web.
                switch (origem){
                    case "1":
                        origem = "iOS";
                        break;
                    case "3":
                        origem = "Android";
                        break;
                    case "4":
                        origem = "Facebook / Site";
                        break;
                    default:
                        origem = "Web";
                        break;
                }

                // Only "1" sets the flag and the switch; any other value leaves them as they were,
                // which is false on the first load.
                if(progress[11].equals("1")){
                    activityReference.get().isConfirmed = true;
                    activityReference.get().switchConfirmado.setChecked(true);
                }

                if(progress[12].equals("1")){
                    activityReference.get().isPreferencia = true;
                    activityReference.get().switchPreferencia.setChecked(true);
                }

                // Both branches set the flag, because it also feeds the "pagonline" extra sent to
                // the command sheet.
                if(progress[13].equals("1")) {
                    activityReference.get().isPagOnline = true;
                    activityReference.get().txt_appointment_pagonline.setText(R.string.pago_online);
                    activityReference.get().txt_appointment_pagonline.setVisibility(View.VISIBLE);
                } else {
                    activityReference.get().isPagOnline = false;
                    activityReference.get().txt_appointment_pagonline.setText("");
                    activityReference.get().txt_appointment_pagonline.setVisibility(View.GONE);
                }

                // Example: 45 minutes gives "45 MIN". The date is the day text plus the month
                // abbreviation from meses_min at index month minus one, upper-cased, so month 3
                // reads meses[2]. The hour becomes "14:00 - 14:45", and a price of "35.50" becomes
                // the currency string plus " 35,50".
                String interval = dif_minutos + " MIN";
                String date = data[0] + " | " + meses[mesIni-1].toUpperCase();
                String hour = dados[1] + " - " + dadosdFim[1];
                String price = activityReference.get().getString(R.string.moeda) + " " + progress[6].replace(".",",");


                activityReference.get().txt_appointment_interval.setText(interval);
                activityReference.get().txt_appointment_year.setText(data[2]);
                activityReference.get().txt_appointment_date.setText(date);
                activityReference.get().txt_appointment_client.setText(activityReference.get().mNomeCliente);
                activityReference.get().txt_appointment_service.setText(progress[2]);
                activityReference.get().txt_appointment_hour.setText(hour);
                activityReference.get().txt_appointment_price.setText(price);
                // The note is stored with Java-style backslash escapes; unescapeJava turns
                // sequences such as \n back into the characters they stand for.
                activityReference.get().txt_appointment_obs.setText(StringEscapeUtils.unescapeJava(progress[8]));
                activityReference.get().txt_appointment_telefone.setText(progress[7]);

                // The reminder needs both a registered client and a CelularDDI value; if either is
                // empty it is hidden.
                if(activityReference.get().mCodCliente.equals("") || progress[15].equals("") ){
                    activityReference.get().layout_appointment_reminder_whatsapp.setVisibility(View.GONE);
                } else {
                    // Same manager-or-parameter "40" test that onCreate uses for the phone line.
                    if(activityReference.get().isGestor.equals("1") || !UtilKt.buscaParametro(activityReference.get(),"40").equals("1")) {
                        activityReference.get().layout_appointment_reminder_whatsapp.setVisibility(View.VISIBLE);
                        // The listener captures progress and dados from this update, so the
                        // reminder uses the values of the load that attached it.
                        activityReference.get().layout_appointment_reminder_whatsapp.setOnClickListener(v -> {
                            try{
                                // Reminder text filled with the client name, service, start date,
                                // start time, the Profissional value and the "empresa" preference.
                                String message = activityReference.get().getResources()
                                        .getString(R.string.txt_lembrete_whatsapp,
                                                activityReference.get().mNomeCliente,
                                                progress[2],
                                                dados[0],
                                                dados[1],
                                                progress[14],
                                                activityReference.get().funcoes.RecuperaPreferencias("empresa")
                                        );

                                // Uses CelularDDI, not the Celular_Cliente value shown on screen.
                                String phoneNumberWithCountryCode = progress[15];

                                // Strips parentheses, hyphens and spaces: "(12) 3456-7890" becomes
                                // "1234567890". Other characters are kept.
                                phoneNumberWithCountryCode = phoneNumberWithCountryCode
                                        .replace("(", "")
                                        .replace(")", "")
                                        .replace("-", "")
                                        .replace(" ", "");

                                // A VIEW intent on the WhatsApp send URL, with the message
                                // URL-encoded as UTF-8. Any failure, including no app able to
                                // handle it, is printed and ignored.
                                Intent sendIntent = new Intent("android.intent.action.VIEW");
                                sendIntent.setData(Uri.parse(
                                        "http://api.whatsapp.com/send?phone=" + phoneNumberWithCountryCode + "&text=" + URLEncoder.encode(message, "UTF-8")));
                                activityReference.get().startActivity(sendIntent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        });
                    } else {
                        activityReference.get().layout_appointment_reminder_whatsapp.setVisibility(View.GONE);
                    }
                }

                activityReference.get().txt_appointment_origem.setText(origem);

                // The image string is used directly as a URI for the drawee view.
                Uri imageUri = Uri.parse(progress[5]);
                activityReference.get().img_appointment_client.setImageURI(imageUri);

                // The record entry is shown only when the appointment has a registered client.
                if(activityReference.get().mCodCliente.equals("")) activityReference.get().layout_appointment_prontuario.setVisibility(View.GONE);
                else activityReference.get().layout_appointment_prontuario.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one flag toggle to atualizaHorario. If no reply is published, the local flip made by
     * the caller is undone.
     */
    private static class ProcessoAtualizaAgendamento extends AsyncTask<String, String, Integer> {

        /**
         * Blocking "please wait" dialog, shown in onPreExecute and cancelled in onPostExecute.
         */
        private MaterialDialog progress;
        private final WeakReference<AppointmentDetails> activityReference;

        /**
         * Saved in doInBackground and read in onPostExecute to know which flag to undo.
         */
        private String tipo;
        /**
         * Becomes true only once onProgressUpdate runs, that is, once the server answered with a
         * parsable result.
         */
        private boolean respondeu = false;

        ProcessoAtualizaAgendamento(AppointmentDetails context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(activityReference.get(),
                        activityReference.get().getString(R.string.txt_aguarde),
                        activityReference.get().getString(R.string.atualizando_agendamento),
                        null,null,false,null,null);
            progress.show();
        }

        protected Integer doInBackground(String... params) {
            String erro;
            String msg;

            // Request carries the appointment code, the toggle type and the stored id.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaHorario"
                    + "&agecodigo=" + params[0]
                    + "&tipo=" + params[1]
                    + "&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");
            tipo = params[1];

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            // A null reply, a missing "result" array or a missing key skips publishProgress, so
            // respondeu stays false and the flip is undone.
            if (json != null) {
                try {
                    JSONArray resultados = json.getJSONArray("result");
                    erro = null;
                    msg = null;

                    // With several rows, only the last row's erro and resultado are published.
                    for (int i = 0; i < resultados.length(); i++) {
                        JSONObject ob1 = resultados.getJSONObject(i);
                        erro = ob1.getString("erro");
                        msg = ob1.getString("resultado");
                    }
                    publishProgress(erro, msg);
                    try {
                        // Pauses 100 ms after publishing, before the task returns.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        /**
         * Runs after every request, successful or not, so the dialog is always dismissed.
         */
        protected void onPostExecute(Integer result) {
            progress.cancel();
            AppointmentDetails activity = activityReference.get();
            // Example: the user turns confirmation on (false becomes true) and the server is
            // unreachable; isConfirmed goes back to false, the switch is unchecked and an error
            // toast is shown.
            if (!respondeu && activity != null) {
                // Only type "5" reverts the confirmation; every other type reverts the preference.
                if ("5".equals(tipo)) {
                    activity.isConfirmed = !activity.isConfirmed;
                    activity.switchConfirmado.setChecked(activity.isConfirmed);
                } else {
                    activity.isPreferencia = !activity.isPreferencia;
                    activity.switchPreferencia.setChecked(activity.isPreferencia);
                }
                Toasty.error(activity, "Não foi possível atualizar o agendamento").show();
            }
        }

        /**
         * erro "0" shows the server message as success, any other value as an error. A
         * server-reported error still marks the reply as received, so the switch keeps its new
         * state.
         */
        protected void onProgressUpdate(String... progress) {
            respondeu = true;
            if (progress[0].equals("0")) {
                Toasty.success(activityReference.get(), progress[1]).show();
            } else {
                Toasty.error(activityReference.get(), progress[1]).show();
            }
        }
    }

    /**
     * Cancels the appointment with a reason and closes the screen when the server reports success.
     */
    private static class ProcessoAgendamentoCancelar extends AsyncTask<String, String, Integer> {

        private MaterialDialog progress;
        private final WeakReference<AppointmentDetails> activityReference;

        ProcessoAgendamentoCancelar(AppointmentDetails context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(activityReference.get(),
                    activityReference.get().getString(R.string.txt_aguarde),
                    activityReference.get().getString(R.string.atualizando_agendamento),
                    null,null,false,null,null);
            progress.show();
        }

        protected Integer doInBackground(String... params) {
            String erro;
            String msg;

            // Here the reason is encoded with Uri.encode; the appointment code goes in the
            // "agendamento" parameter.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=cancelaHorario"
                    + "&agendamento=" + params[0]
                    + "&motivo=" + Uri.encode(params[1])
                    + "&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json != null) {
                try {
                    // The reply array of this method is read under "cancelaHorario", not "result".
                    JSONArray resultados = json.getJSONArray("cancelaHorario");
                    erro = null;
                    msg = null;

                    for (int i = 0; i < resultados.length(); i++) {
                        JSONObject ob1 = resultados.getJSONObject(i);
                        erro = ob1.getString("erro");
                        msg = ob1.getString("resultado");
                    }
                    publishProgress(erro, msg);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        /**
         * Only dismisses the dialog; the closing happens in onProgressUpdate.
         */
        protected void onPostExecute(Integer result) {
            progress.cancel();
        }

        /**
         * On erro "0" the screen closes with RESULT_OK; on any other value it stays open with the
         * error shown.
         */
        protected void onProgressUpdate(String... progress) {
            if (progress[0].equals("0")) {
                Toasty.success(activityReference.get(), progress[1]).show();
                activityReference.get().funcoes.finishWithResult(activityReference.get(), Activity.RESULT_OK, null);
            } else {
                Toasty.error(activityReference.get(), progress[1]).show();
            }
        }
    }

    /**
     * Marks the client as absent through atualizaHorario and closes the screen on success.
     */
    private static class ProcessoAgendamentoAusente extends AsyncTask<String, String, Integer> {

        private MaterialDialog progress;
        private final WeakReference<AppointmentDetails> activityReference;

        ProcessoAgendamentoAusente(AppointmentDetails context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(activityReference.get(),
                    activityReference.get().getString(R.string.txt_aguarde),
                    activityReference.get().getString(R.string.atualizando_agendamento),
                    null,null,false,null,null);
            progress.show();
        }

        protected Integer doInBackground(String... params) {
            String erro;
            String msg;

            // Same endpoint as the toggles, but with status=5 and tipo=1 fixed, so only the
            // appointment code varies.
            String url =  Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaHorario"
                        +"&agecodigo=" + params[0]
                        +"&status=" + "5"
                        +"&tipo="   + "1"
                        +"&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            if (json != null) {
                try {

                    JSONArray resultados = json.getJSONArray("result");
                    erro = null;
                    msg = null;

                    for (int i = 0; i < resultados.length(); i++) {
                        JSONObject ob1 = resultados.getJSONObject(i);
                        erro = ob1.getString("erro");
                        msg = ob1.getString("resultado");
                    }
                    publishProgress(erro, msg);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        protected void onPostExecute(Integer result) {
            progress.cancel();
        }

        /**
         * Same handling as the cancel task: success closes the screen with RESULT_OK, failure only
         * shows the message.
         */
        protected void onProgressUpdate(String... progress) {
            if (progress[0].equals("0")) {
                Toasty.success(activityReference.get(), progress[1]).show();
                activityReference.get().funcoes.finishWithResult(activityReference.get(), Activity.RESULT_OK, null);
            } else {
                Toasty.error(activityReference.get(), progress[1]).show();
            }
        }
    }

    /**
     * Saves the appointment note through atualizaHorario and reports the outcome; the screen stays
     * open either way.
     */
    private static class ProcessoAgendamentoAtualizaObs extends AsyncTask<String, String, Integer> {

        private MaterialDialog progress;
        private final WeakReference<AppointmentDetails> activityReference;

        ProcessoAgendamentoAtualizaObs(AppointmentDetails context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(activityReference.get(),
                    activityReference.get().getString(R.string.txt_aguarde),
                    activityReference.get().getString(R.string.atualizando_agendamento),
                    null,null,false,null,null);
            progress.show();
        }

        protected Integer doInBackground(String... params) {
            String erro;
            String msg;

            // The note comes already encoded from the save handler. status is sent empty and tipo
            // fixed at 2 for this update.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaHorario"
                    + "&agecodigo=" + params[0]
                    + "&observacao=" + params[1].replace(" ", "%20")
                    + "&status=" + ""
                    + "&tipo=" + "2"
                    + "&id=" + activityReference.get().funcoes.RecuperaPreferencias("id");

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json != null) {
                try {
                    JSONArray resultados = json.getJSONArray("result");
                    erro = null;
                    msg = null;

                    for (int i = 0; i < resultados.length(); i++) {
                        JSONObject ob1 = resultados.getJSONObject(i);
                        erro = ob1.getString("erro");
                        msg = ob1.getString("resultado");
                    }
                    publishProgress(erro, msg);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        protected void onPostExecute(Integer result) {
            progress.cancel();
        }

        /**
         * Only a toast is shown; the field keeps the typed text whatever the outcome.
         */
        protected void onProgressUpdate(String... progress) {
            if (progress[0].equals("0")) {
                Toasty.success(activityReference.get(), progress[1]).show();
            } else {
                Toasty.error(activityReference.get(), progress[1]).show();
            }
        }
    }
}
