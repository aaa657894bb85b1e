/*
 * Shows the free appointment times for one service on a selected date, grouped per professional,
 * and books the time the user confirms. onCreate reads the service and date from the launching
 * intent or falls back to today, sets up a date picker limited to the next five months, then calls
 * buscaHorarios and ProcessoHasToken. buscaHorarios runs ProcessoHorarios, whose result
 * montaHorarios turns into cards of time buttons; when a professional is fixed it also runs
 * ProcessoHorariosDisponiveis, which fills a strip of per-day counter chips. Tapping a time opens
 * a summary dialog through mostraDialogConfirmacao and confirmaAgendamento, where an optional
 * coupon is checked by ProcessoValidaToken, and confirming runs InsereAgendamento. Every task
 * reads the shared selected date (ano, mes, dia, mCalendar, diaSemana) and the shared flags
 * hasToken and hasValidToken, and hands its results to the UI thread through publishProgress.
 */
package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import customfonts.MyEditText3;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Horarios extends AppCompatActivity {

    /**
     * The activity itself; the inner tasks and the dialogs receive it as their context.
     */
    private Context context = this;
    /**
     * ano, mes and dia hold the selected date with a 1-based month (March = 3), which is the form
     * used in URLs, preference writes and dialog text, while mCalendar takes mes-1. A profCodigo
     * of -1 means no professional is fixed. diaSemana is the Calendar.DAY_OF_WEEK of the selected
     * date.
     */
    private int ano, mes, dia, serCodigo, profCodigo,serTempo,diaSemana;
    /**
     * Mirrors the selected date; every place that changes ano/mes/dia (onCreate, the picker
     * callback, a counter chip) sets this calendar as well, so the title and weekday stay in step.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Keeps the creation instant and becomes the picker's lower bound. mCalendarMaxDay is moved
     * five months ahead in onCreate and becomes the upper bound.
     */
    private final Calendar mCalendarMinDay = Calendar.getInstance();
    private final Calendar mCalendarMaxDay = Calendar.getInstance();
    private LinearLayout containerHorarios;
    private TextView txtTitleAgenda,txtNomeSer;
    private LinearLayout layout_horario_disponivel_contador;
    /**
     * Service name and price and discount strings taken from the launching intent; the discount
     * strings are overwritten by ProcessoServico after a picker date change. pesCodigo starts at
     * "-1" and is replaced from preferences on the first confirmation.
     */
    private String nomeSer = "",serValor="",pesCodigo="-1",tipoValor = "",desconto = "",descontoDiaTodo = "",descontoValor="-1",
            descontoHoraIni1 = "",descontoHoraFim1 = "",descontoTexto = "";
    /**
     * Inflated once in onCreate and added back to the container each time the empty state is
     * shown.
     */
    private View viewSemRegistros;
    private DatePickerDialog dtpcker;
    /**
     * errorClickListener retries buscaHorarios; listaDeEsperaClickListener is the button action of
     * the empty state and offers the waiting list.
     */
    private View.OnClickListener errorClickListener,listaDeEsperaClickListener;
    private Funcoes funcoes;
    private Drawable emptyDrawable,errorDrawable;
    private ProgressLinearLayout progressActivity;
    /**
     * hasToken becomes true only when ProcessoHasToken gets erro "0", and it controls whether the
     * coupon field appears. hasValidToken becomes true only after ProcessoValidaToken accepts a
     * code, goes back to false on any edit, and decides whether InsereAgendamento sends the
     * coupon.
     */
    private boolean hasToken = false,hasValidToken = false;
    private ChipGroup chipGroup;
    private ImageView imgSeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco has to be initialized before the layout is inflated, because the cards use
        // SimpleDraweeView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_horarios);
        setTitle("");

        funcoes = new Funcoes(this,this);

        final Toolbar toolbar = findViewById(R.id.tbAgenda);
        layout_horario_disponivel_contador = findViewById(R.id.layout_horario_disponivel_contador);
        progressActivity = findViewById(R.id.progressActivity);
        txtTitleAgenda = findViewById(R.id.txtTbAgenda);
        txtNomeSer = findViewById(R.id.txtNomeServico);
        imgSeta = findViewById(R.id.imgSetaUp);

        // Upper bound for the picker: five calendar months after now.
        mCalendarMaxDay.add(Calendar.MONTH, 5);//daqui a 5 meses

        chipGroup = findViewById(R.id.chipsContador);

        // Icons that progressActivity shows for the empty-times state and for the connection error
        // state.
        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_clock2).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);

        // On API 19 and above the toolbar is given a top padding equal to the status bar height
        // returned by funcoes.
        if (Build.VERSION.SDK_INT >= 19) {
            // status bar height
            int actionBarHeight = funcoes.getStatusBarHeight();
            toolbar.setPadding(0, actionBarHeight, 0, 0);
        }

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){ getSupportActionBar().setDisplayHomeAsUpEnabled(true); }

        // The null-intent branch below repeats the same defaults as a missing configs array.
        Intent it = getIntent();
        if(it != null){

            // configs is read by index: year, 1-based month, day, service code, service duration,
            // professional code. An array shorter than six throws ArrayIndexOutOfBoundsException.
            int[] configs = it.getIntArrayExtra("configs");

            // getStringExtra returns null for a missing key. tipoValor is later called with equals
            // in confirmaAgendamento, so it must be present by the time a time is confirmed.
            nomeSer     = it.getStringExtra("serNome");
            serValor = it.getStringExtra("serValor");
            tipoValor   = it.getStringExtra("tipoValor");
            descontoDiaTodo = it.getStringExtra("descontoDiaTodo");
            descontoValor   = it.getStringExtra("descontoValor");
            descontoHoraIni1 = it.getStringExtra("descontoHoraIni1");
            descontoHoraFim1 = it.getStringExtra("descontoHoraFim1");

            descontoTexto = it.getStringExtra("descontoTexto");
            desconto = it.getStringExtra("desconto");

            //constroi titulo view
            txtNomeSer.setText(nomeSer);

            if (configs != null){
                ano         = configs[0];
                mes         = configs[1];
                dia         = configs[2];
                serCodigo   = configs[3];
                serTempo    = configs[4];
                profCodigo  = configs[5];
            }else{
                // Defaults: today's date, service 0, a 30-minute duration and no fixed
                // professional (-1).
                ano         = mCalendar.get(Calendar.YEAR);
                mes         = mCalendar.get(Calendar.MONTH) + 1;
                dia         = mCalendar.get(Calendar.DAY_OF_MONTH);
                serCodigo   = 0;
                serTempo    = 30;
                profCodigo  = -1;
            }
        }else{
            ano         = mCalendar.get(Calendar.YEAR);
            mes         = mCalendar.get(Calendar.MONTH) + 1;
            dia         = mCalendar.get(Calendar.DAY_OF_MONTH);
            serCodigo   = 0;
            serTempo    = 30;
            profCodigo  = -1;
        }

        // The month is converted back to 0-based for Calendar, so mes 3 becomes Calendar month 2
        // (March). The weekday derived here feeds the title and ProcessoServico.
        mCalendar.set(ano, mes-1, dia);
        diaSemana = mCalendar.get(Calendar.DAY_OF_WEEK);

        // Writes the selected day, month and year through funcoes under
        // diaHorario/mesHorario/anoHorario, together with the flag hasDiaHorario. Later date
        // changes rewrite the same three int keys.
        funcoes.GravaPreferenciasBool("hasDiaHorario",true);
        funcoes.GravaPreferenciasInt("diaHorario",dia);
        funcoes.GravaPreferenciasInt("mesHorario",mes);
        funcoes.GravaPreferenciasInt("anoHorario",ano);

        // The picker reports a 0-based monthOfYear, so mes is set to monthOfYear+1. The times are
        // reloaded, and ProcessoServico then refreshes the discount fields for the new weekday.
        dtpcker = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(year, monthOfYear, dayOfMonth);
            diaSemana = mCalendar.get(Calendar.DAY_OF_WEEK);

            ano = year;mes = monthOfYear+1;dia = dayOfMonth;
            funcoes.GravaPreferenciasInt("diaHorario",dia);
            funcoes.GravaPreferenciasInt("mesHorario",mes);
            funcoes.GravaPreferenciasInt("anoHorario",ano);

            buscaHorarios();
            new ProcessoServico(context).execute();
        },mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // The picker opens on the date held by mCalendar at this point and only allows days from
        // now to five months ahead.
        dtpcker.getDatePicker().setMinDate(mCalendarMinDay.getTimeInMillis());
        dtpcker.getDatePicker().setMaxDate(mCalendarMaxDay.getTimeInMillis());

        // Retry action for the connection error state; it repeats the whole load.
        this.errorClickListener = view -> {
            buscaHorarios(); };

        // Asks for confirmation with the service name and date, then queues a waiting-list
        // request. The date is sent unpadded as day/month/year, so dia 5 and mes 3 give "5/3/"
        // followed by the year.
        this.listaDeEsperaClickListener = view -> {
            UtilKt.showAlertYesNo(
                    context,
                    context.getString(R.string.lista_espera),
                    context.getString(
                            R.string.lista_espera_msg,
                            nomeSer,
                            dia,
                            mes,
                            ano
                    ),
                    context.getString(
                            R.string.btn_sim
                    ),
                    context.getString(
                            R.string.btn_nao
                    ),
                    false,
                    dialog ->  {
                        // With no fixed professional an empty string is sent, so the URL carries
                        // pescodigoprofissional with no value.
                        String profisional = profCodigo != -1 ? String.valueOf(profCodigo) : "";

                        final String data = dia+"/"+mes+"/"+ano;
                        // These locals shadow the pesCodigo field and are read fresh from the
                        // preference keys usucodigo and pescodigo on each confirmation.
                        String usuCodigo = funcoes.RecuperaPreferencias("usucodigo");
                        String pesCodigo = funcoes.RecuperaPreferencias("pescodigo");

                        // Argument order matters: InsereListaEspera reads index 0 as user, 1 as
                        // service, 2 as professional, 3 as date and 4 as client code.
                        new InsereListaEspera(context).execute(usuCodigo,String.valueOf(serCodigo),profisional,data,pesCodigo);

                        dialog.dismiss();
                        return null;
                    },
                    dialog -> {
                        dialog.dismiss();
                        return null;
                    }

            ).show();
        };

        containerHorarios = findViewById(R.id.containerHorarios);

        // Inflated with a null root; montaHorarios adds it to containerHorarios when there are no
        // times.
        viewSemRegistros = View.inflate(Horarios.this,R.layout.load_fragment,null);

        // AsyncTask.execute runs tasks one after another by default, so ProcessoHorarios (and the
        // counter task if one is started) runs before ProcessoHasToken.
        buscaHorarios();

        //verifica se o salão requer cupom
        new ProcessoHasToken(context).execute();

    }

    /**
     * One professional card: a primary nickname and photo, an optional second nickname and photo,
     * the code from PesCodigoPrincipal, and the list of bookable times. ProcessoHorarios builds it
     * with the no-argument constructor and setters, so valor stays null there.
     */
    public class Profissionais {

        private String codigo;
        private String apelido;
        private String imagem;
        private String apelido2;
        private String imagem2;
        private String valor;
        private ArrayList<HorarioProfissional> horarios;

        public Profissionais(){}

        public Profissionais(String apelido, String imagem,String apelido2, String imagem2, String codigo,String valor,ArrayList<HorarioProfissional> horarios) {
            this.apelido = apelido;
            this.imagem = imagem;
            this.horarios = horarios;
            this.imagem2 = imagem2;
            this.apelido2 = apelido2;
            this.codigo = codigo;
            this.valor  = valor;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getApelido() {
            return apelido;
        }

        public void setApelido(String apelido) {
            this.apelido = apelido;
        }

        public String getImagem() {
            return imagem;
        }

        public void setImagem(String imagem) {
            this.imagem = imagem;
        }

        public String getApelido2() {
            return apelido2;
        }

        public void setApelido2(String apelido2) {
            this.apelido2 = apelido2;
        }

        public String getImagem2() {
            return imagem2;
        }

        public void setImagem2(String imagem2) {
            this.imagem2 = imagem2;
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }

        public ArrayList<HorarioProfissional> getHorarios() {
            return horarios;
        }

        public void setHorarios(ArrayList<HorarioProfissional> horarios) {
            this.horarios = horarios;
        }

    }


    /**
     * One bookable slot. dataini is the time string from DataIni, whose last three characters are
     * cut off for the button label; valor is the price string from Valor, with a dot as the
     * decimal separator.
     */
    public class HorarioProfissional {

        private String dataini;
        private String valor;

        HorarioProfissional(){}

        public String getDataini() {
            return dataini;
        }

        public void setDataini(String dataini) {
            this.dataini = dataini;
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }
    }

    /**
     * Only the date is passed in; the task itself reads profCodigo and serCodigo from the
     * activity.
     */
    public void buscaHorariosDisponiveis(int dia,int mes,int ano){
        new ProcessoHorariosDisponiveis(context).execute(dia,mes,ano);
    }

    /**
     * Rebuilds a Calendar from the stored lastLogin millis and passes it to Utils.sessionVerify on
     * every resume. Any exception is only printed, so the screen stays open.
     */
    @Override
    protected void onResume() {

        super.onResume();

        try {

            Calendar lastActivity = Calendar.getInstance();
            lastActivity.setTimeInMillis(funcoes.RecuperaPreferenciasLong("lastLogin"));

            Utils.sessionVerify(context,lastActivity);

        } catch (Exception ex) {ex.printStackTrace();}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_agenda, menu);
        return true;

    }

    /**
     * home acts as back; icCalendar opens the date picker, whose callback reloads everything for
     * the chosen day.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.icCalendar:
                dtpcker.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setTitleAgenda(String text){
        txtTitleAgenda.setText(text);
    }

    /**
     * Refreshes the title, then loads the times; when a professional is fixed it also loads the
     * per-day counters.
     */
    public void buscaHorarios(){

        // The title is the weekday name for diaSemana, a dash, and mCalendar formatted with a
        // zero-padded day and month, for example day 5 of March gives "05/03/" followed by the
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        setTitleAgenda(funcoes.nomeDiaSemana(diaSemana)+ " - "+ sdf.format(mCalendar.getTime()));

        // With no connection only the error state with a retry button is shown and no task is
        // started.
        if(funcoes.verificaConexao()){
                    if(!progressActivity.isContent()){
                        progressActivity.showContent();
                    }
                    imgSeta.setVisibility(View.GONE);
                    // The parameter order (day, month, year, professional, service) matches the
                    // indexes that ProcessoHorarios.doInBackground reads.
                    new ProcessoHorarios(Horarios.this).execute(dia,mes,ano,profCodigo,serCodigo);
                    // The counter strip only appears for a fixed professional; with -1 the strip
                    // keeps whatever it last showed.
                    if(profCodigo != -1){
                        Calendar calendar = (Calendar)mCalendar.clone();
                        calendar.add(Calendar.DAY_OF_MONTH,1);

                        buscaHorariosDisponiveis(dia,mes,ano);
                    }

        }else{
             //exibe mensagem de erro
            progressActivity.showError(errorDrawable,getString(R.string.sem_conexao),getString(R.string.sem_conexao_msg),getString(R.string.tentar_novamente),errorClickListener);
        }

    }

    /**
     * Fetches the count of free slots per day and publishes three parallel lists. Note the order:
     * values[0] is the day label, values[1] the total and values[2] the full dd/MM/yyyy date, even
     * though the lists are created in another order.
     */
    public class ProcessoHorariosDisponiveis extends AsyncTask<Integer, ArrayList<String>, Integer> {

        private Context context;

        ProcessoHorariosDisponiveis(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            String url = "";

            // The professional filter is added only when profCodigo is set; otherwise the counts
            // cover the service alone.
            if (profCodigo != -1) {
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosDisponiveisContador" +
                        "&dia=" + params[0] + "&mes=" + params[1] + "&ano=" + params[2] +
                        "&profissional=" + profCodigo +
                        "&servico=" + serCodigo +
                        "&id=" + funcoes.RecuperaPreferencias("id");
            }else {
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosDisponiveisContador" +
                        "&dia=" + params[0] + "&mes=" + params[1] + "&ano=" + params[2] +
                        "&servico=" + serCodigo +
                        "&id=" + funcoes.RecuperaPreferencias("id");
            }

            Log.e("contador",url);

            // Each entry of result adds one item to all three lists, so index i refers to the same
            // day in each list.
            ArrayList<String> dias = new ArrayList<>();
            ArrayList<String> diaCompleto = new ArrayList<>();
            ArrayList<String> totais = new ArrayList<>();

            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if (rootJson != null) {
                try {

                    JSONArray dadosJSON = rootJson.getJSONArray("result");

                    // Every entry must have Dia, DiaCompleto and Total; a missing key throws
                    // JSONException and stops the loop.
                    for ( int i = 0; i < dadosJSON.length(); i ++) {

                        JSONObject json = dadosJSON.getJSONObject(i);

                        //0 - dia,1 - total
                        dias.add(json.getString("Dia"));
                        diaCompleto.add(json.getString("DiaCompleto"));
                        totais.add(json.getString("Total"));
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    // After a JSONException the lists keep the entries parsed before it, and those
                    // are still published below.
                    e.printStackTrace();
                }

                // Published only when a response arrived; a null response leaves the chip strip as
                // it was.
                publishProgress(dias,totais,diaCompleto);
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {

            // The chips are rebuilt from scratch on each update, so chips for earlier dates never
            // pile up.
            chipGroup.removeAllViews();

            if(values[0].size() > 0){

                for ( int i = 0; i < values[0].size(); i ++){

                    // Total must be an integer string; anything else throws NumberFormatException
                    // here on the UI thread.
                    int total = Integer.parseInt(values[1].get(i));

                    Chip chip = new Chip(context);
                    chip.setText(values[0].get(i));
                    chip.setId(Integer.parseInt(values[1].get(i)));

                    View inflaterContador = View.inflate(context,R.layout.view_contador_horario,null);
                    LinearLayout layoutContador = inflaterContador.findViewById(R.id.layout_contador_horario);

                    // Background by count: 0 uses the empty circle, 1 to 4 the medium one, 5 or
                    // more the full one. For example, a total of 3 gets the medium circle.
                    if(total == 0){
                        layoutContador.setBackground(getResources()
                                .getDrawable(R.drawable.circle_contador_horario_vazio));
                    }else{
                        if(total < 5){
                            layoutContador.setBackground(getResources()
                                    .getDrawable(R.drawable.circle_contador_horario_medio));
                        }else{
                            layoutContador.setBackground(getResources()
                                    .getDrawable(R.drawable.circle_contador_horario));
                        }
                    }

                    MyTextView2 txtContador = inflaterContador.findViewById(R.id.txt_contador_horario);
                    txtContador.setText(values[1].get(i));

                    // The inflated counter is rendered to a bitmap and used as the chip icon, so
                    // each chip shows its count inside the coloured circle.
                    Bitmap bitmap = convertViewToBitmap(inflaterContador);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);

                    // The chip whose DiaCompleto equals the selected date, formatted the same way,
                    // is highlighted in dark blue-grey with white text.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

                    if(values[2].get(i).equals(sdf.format(mCalendar.getTime()))){
                        chip.setChipBackgroundColorResource(R.color.md_blue_grey_700);
                        chip.setTextColor(getResources().getColor(R.color.white));
                    }

                    // DiaCompleto is split as dd/MM/yyyy, so date[0] is the day, date[1] the month
                    // (1-based) and date[2] the year.
                    final String[] date = values[2].get(i).split("/");

                    chip.setChipIcon(d);
                    // Tapping a chip makes its day the selected date: it updates the preferences,
                    // mCalendar, the picker and the weekday, then reloads. The strip is hidden
                    // here, but the reload starts a new counter task that shows it again when data
                    // returns.
                    chip.setOnClickListener(v -> {
                        ano = Integer.parseInt(date[2]);
                        mes = Integer.parseInt(date[1]);
                        dia = Integer.parseInt(date[0]);
                        funcoes.GravaPreferenciasInt("diaHorario",dia);
                        funcoes.GravaPreferenciasInt("mesHorario",mes);
                        funcoes.GravaPreferenciasInt("anoHorario",ano);
                        mCalendar.set(ano, mes-1, dia);
                        dtpcker.updateDate(ano,mes-1,dia);
                        diaSemana = mCalendar.get(Calendar.DAY_OF_WEEK);
                        buscaHorarios();
                        layout_horario_disponivel_contador.setVisibility(View.GONE);
                    });

                    chipGroup.addView(chip);

                }

                // The strip is visible only when at least one day came back.
                layout_horario_disponivel_contador.setVisibility(View.VISIBLE);

            }else{

                layout_horario_disponivel_contador.setVisibility(View.GONE);

            }

        }

    }

    /**
     * A view that was never attached has no size, so it is measured with UNSPECIFIED specs (its
     * natural size), laid out at that size, and then its drawing cache is returned as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap b = v.getDrawingCache();
        return b;
    }

    /**
     * Loads the times per professional. ckeckResults is 0 for erro "0", 1 for erro "1", and 2 for
     * any other code, a null response, a parse error or an interrupted sleep. The list, which may
     * be empty, is always published, so montaHorarios always runs and always leaves the loading
     * state.
     */
    public class ProcessoHorarios extends AsyncTask<Integer, ArrayList<Profissionais>, Integer> {

        private Context context;
        private Integer ckeckResults;

        ProcessoHorarios(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Sets the loading state; the failure branch of montaHorarios only shows an error
            // while this state is still active.
            progressActivity.showLoading();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            String url = "";
                if (profCodigo != -1) {
                    url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosDisponiveis_v3" +
                            "&dia=" + params[0] + "&mes=" + params[1] + "&ano=" + params[2] +
                            "&profissional=" + params[3] +
                            "&servico=" + params[4] +
                            "&id=" + funcoes.RecuperaPreferencias("id");
                }else {

                    url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosDisponiveis_v3" +
                            "&dia=" + params[0] + "&mes=" + params[1] + "&ano=" + params[2] +
                            "&servico=" + params[4] +
                            "&id=" + funcoes.RecuperaPreferencias("id");
                }

            Log.e("disponiveis",url);

            ArrayList<Profissionais> profissionais = new ArrayList<>();
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if (rootJson != null) {
                try {

                    // Both erro and result are read before branching, so a response without result
                    // ends in status 2 even when erro is "1".
                    String erro = rootJson.getString("erro");

                    JSONArray dadosJSON = rootJson.getJSONArray("result");

                    // Only erro "0" fills the list, so status 1 always arrives with an empty list.
                    if(erro.equals("0")){

                        ckeckResults = 0;

                        for ( int i = 0; i < dadosJSON.length(); i ++) {

                            Profissionais prof = new Profissionais();
                            ArrayList<HorarioProfissional> horarios = new ArrayList<>();
                            JSONObject json = dadosJSON.getJSONObject(i);

                            prof.setApelido(json.getString("Apelido"));
                            prof.setImagem(json.getString("Imagem"));
                            prof.setImagem2(json.getString("Imagem2"));
                            prof.setApelido2(json.getString("Apelido2"));
                            prof.setCodigo(json.getString("PesCodigoPrincipal"));

                            JSONArray horariosJSON = json.getJSONArray("horarios");
                            for (int j = 0; j < horariosJSON.length(); j ++) {
                                JSONObject jsonHorario = horariosJSON.getJSONObject(j);
                                HorarioProfissional horarioProfissional = new HorarioProfissional();

                                horarioProfissional.setDataini(jsonHorario.getString("DataIni"));
                                horarioProfissional.setValor(jsonHorario.getString("Valor"));

                                horarios.add(horarioProfissional);
                            }
                            prof.setHorarios(horarios);

                            profissionais.add(prof);
                        }

                    }else if(erro.equals("1")){
                        ckeckResults = 1;
                    }else{
                        ckeckResults = 2;
                    }

                    // Waits 500 ms before publishing. An interruption sets status 2 even though
                    // the list is already filled, and montaHorarios then shows the error instead.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ckeckResults = 2;
                    }

                } catch (JSONException e) {
                    ckeckResults = 2;
                }

            }else{
                ckeckResults = 2;
            }

            // Called from outside the try so that every path, including a null response, reaches
            // the UI.
            publishProgress(profissionais);

            return 0;
        }

        @Override
        protected void onProgressUpdate(ArrayList<Profissionais>... values) {

            montaHorarios(values[0],ckeckResults);

        }

    }

    /**
     * Replaces the contents of containerHorarios from the result. Status 1 shows the empty state
     * with a waiting-list button and a bouncing arrow. Status 0 builds one card per professional;
     * an empty list simply shows no cards. Any other status shows the connection error.
     */
    public void montaHorarios(ArrayList<Profissionais> profissionais,Integer status){

        containerHorarios.removeAllViews();
        // Status 1 always comes with an empty list, so this test and status == 1 agree.
        if(status == 1 && profissionais.isEmpty()){      //Sem Horário

            // The error layout is reused for the empty state, with the waiting-list listener as
            // its button action and a grey background.
            progressActivity.showError(emptyDrawable,getString(R.string.nenhum_horario_disponivel),getString(R.string.escolha_outra_data),getString(R.string.lista_espera),listaDeEsperaClickListener);
            progressActivity.setBackgroundColor(getResources().getColor(R.color.md_grey_300));
            imgSeta.setVisibility(View.VISIBLE);

            // Bounces the arrow for 3000 ms after it is made visible.
            YoYo.with(Techniques.Bounce)
                    .duration(3000)
                    .playOn(findViewById(R.id.imgSetaUp));

            containerHorarios.addView(viewSemRegistros);

        }else if(status == 0) {

            if(!progressActivity.isContent()){
                progressActivity.showContent();
            }

            // The cards are added in server order, each with its own grid of time buttons.
            for (int i = 0; i < profissionais.size(); i++) {
                final Drawable logoSalao;
                View inflaterCard = View.inflate(Horarios.this,R.layout.card_horario,null);

                TextView nomeProf = inflaterCard.findViewById(R.id.nomeCardProfissional);
                TextView nomeProf2 = inflaterCard.findViewById(R.id.nomeCardProfissional2);

                SimpleDraweeView imgProf = inflaterCard.findViewById(R.id.imgCardProfissional);
                SimpleDraweeView imgProf2 = inflaterCard.findViewById(R.id.imgCardProfissional2);

                nomeProf.setText(profissionais.get(i).getApelido());

                // This code is captured by the button listener and sent as the booking's
                // professional. It is separate from the activity's profCodigo filter.
                String codigo = profissionais.get(i).getCodigo();
                String url = profissionais.get(i).getImagem();
                // The logo on every card comes from the stored preference imagem, not from the
                // server response.
                String url2 = funcoes.RecuperaPreferencias("imagem");

                // The second person is shown only when Apelido2 is neither empty nor the literal
                // "null", which is what org.json getString returns for a JSON null.
                if(!profissionais.get(i).getApelido2().equals("") && !profissionais.get(i).getApelido2().equals("null")){
                    imgProf2.setVisibility(View.VISIBLE);
                    nomeProf2.setVisibility(View.VISIBLE);
                    nomeProf2.setText(profissionais.get(i).getApelido2());

                    String url_prof2 = profissionais.get(i).getImagem2();

                    // An empty or null photo URL is replaced by a fixed URI string before it is
                    // parsed.
                    if(url_prof2 == null || url_prof2.equals("")){
                        url_prof2 = "http://about:blank";
                    }

                    imgProf2.setImageURI(Uri.parse(url_prof2));
                }else{
                    imgProf2.setVisibility(View.GONE);
                    nomeProf2.setVisibility(View.GONE);
                }

                //carrega foto da agenda virtual ou não
                SimpleDraweeView imgLogo = inflaterCard.findViewById(R.id.imgCardLogoSalao);

                Uri myUri = Uri.parse(url2);
                imgLogo.setImageURI(myUri);

                if(url == null || url.equals("")){
                    url = "http://about:blank";
                }

                imgProf.setImageURI(Uri.parse(url));

                if(!url2.equals("")){
                    logoSalao = imgLogo.getDrawable();
                }else{
                    logoSalao = null;
                }

                // Each time becomes one button in the card's GridLayout, in the order the server
                // returned them.
                ArrayList<HorarioProfissional> horarios = profissionais.get(i).getHorarios();
                if(horarios.size() > 0) {

                    GridLayout layoutHorariosByDay = inflaterCard.findViewById(R.id.layoutHorarios);

                    for ( int j = 0; j < horarios.size(); j ++) {

                        final View inflaterHorarioButton = View.inflate(Horarios.this,R.layout.btn_horarios,null);
                        Button btnHorario = inflaterHorarioButton.findViewById(R.id.btnHorarios);
                        // The last three characters are dropped, so "14:00:00" is labelled
                        // "14:00"; confirmaAgendamento later parses this label as HH:mm.
                        btnHorario.setText(horarios.get(j).getDataini().substring(0,horarios.get(j).getDataini().length()-3) );

                        layoutHorariosByDay.addView(inflaterHorarioButton);

                        // The price uses a comma, so "35.50" becomes "35,50"; confirmaAgendamento
                        // turns the comma back into a dot before parsing.
                        String valorStr = horarios.get(j).getValor().replace(".",",");

                        // The clicked button carries the time as its text. The professional's
                        // photo drawable is read at click time, after Fresco may have loaded it.
                        btnHorario.setOnClickListener(v -> {
                            final View btnHorario1 = v;

                            mostraDialogConfirmacao(btnHorario1,codigo,imgProf.getDrawable(),nomeProf.getText().toString(),valorStr);
                        });

                    }

                }

                containerHorarios.addView(inflaterCard);

            }

        }else{
            //exibe mensagem de erro
            if(progressActivity.isLoading()){
                // Shown only while still loading, so a failure that arrives after content was
                // shown leaves the screen unchanged.
                progressActivity.showError(errorDrawable,getString(R.string.sem_conexao),getString(R.string.sem_conexao_msg),getString(R.string.tentar_novamente),errorClickListener);
            }
        }
    }

    /**
     * Gathers the booking fields and opens the summary dialog. The date is built year first and
     * unpadded, for example the year followed by "/3/5" for March 5, which differs from the
     * day-first form used for the waiting list.
     */
    public void mostraDialogConfirmacao(final View button, final String profCodigo, Drawable foto, String nomeProfissional,String valor){

        final Button b = (Button) button;
        DecimalFormat dfmt = new DecimalFormat("00");
        // The time is taken from the button label, for example "09:30".
        String dia_str = ano+"/"+mes+"/"+dia;
        String hora_str = b.getText().toString();
        String codigo = String.valueOf(serCodigo);

        // The client code is fetched from preferences only while the field still holds "-1", then
        // kept for later bookings. The user argument is read from the preference key usuario.
        if(pesCodigo.equals("-1")){
            pesCodigo = funcoes.RecuperaPreferencias("pescodigo");
        }

        //chama tela de confirmação
        confirmaAgendamento(funcoes.RecuperaPreferencias("usuario"),codigo,profCodigo,dia_str,
                hora_str,pesCodigo,foto,nomeProfissional,tipoValor,valor);
    }

    /**
     * Builds the summary view, connects the coupon field to validation, shows date, service,
     * professional and price, and sends the booking on "yes". The data and hora arguments are
     * passed on to InsereAgendamento unchanged.
     */
    private void confirmaAgendamento(String usuCodigo, String serCodigo, String profCodigo, String data, String hora, String pescodigo,Drawable foto,String nomeProfissional,String tipoValor,String valor){

        View resumo = View.inflate(context,R.layout.view_resumo_horario,null);
        final TextView txtData      = resumo.findViewById(R.id.txtResumoData);
        final TextView txtServico   = resumo.findViewById(R.id.txtResumoServico);
        final TextView txtProf      = resumo.findViewById(R.id.txtResumoProfissional);
        final TextView txtValor      = resumo.findViewById(R.id.txtResumoValor);
        final TextView txtTipoValor      = resumo.findViewById(R.id.txtResumoTipoValor);
        final TextInputLayout inputLayout_token  = resumo.findViewById(R.id.inputLayout_token);
        final MyEditText3 edtObsAgendamento  = resumo.findViewById(R.id.edtObsAgendamento);
        final MyEditText3 edtTokenAgendamento = resumo.findViewById(R.id.edtTokenAgendamento);
        final LinearLayout layoutLembrete = resumo.findViewById(R.id.layoutResumoLembrete);
        final RelativeLayout layoutToken = resumo.findViewById(R.id.token_layout);

        //lembrete - deixar oculto
        layoutLembrete.setVisibility(View.GONE);

        // Tapping the end icon validates the coupon unless it is already valid or empty. Spaces
        // are sent as %20, and the date-time is sent as day/month/year plus a space and the HH:mm
        // time.
        inputLayout_token.setEndIconOnClickListener(v -> {
            if(!hasValidToken){
                if(edtTokenAgendamento.getText().toString().length() > 0){
                    new ProcessoValidaToken(context,txtValor,inputLayout_token).execute(edtTokenAgendamento.getText().toString().replace(" ","%20"),dia+"/"+mes+"/"+ano+" "+hora,profCodigo);
                }
            }
        });

        // Any edit while the coupon feature is on, or while an error is shown, clears the
        // validity, the error and the check icon, so the coupon has to be validated again before
        // it is sent.
        edtTokenAgendamento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(hasToken || inputLayout_token.isErrorEnabled()){
                    hasValidToken = false;
                    inputLayout_token.setError("");
                    inputLayout_token.setEndIconDrawable(Horarios.this.context.getResources().getDrawable(R.drawable.ic_autorenew_24px));
                }

            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Losing focus with text present also starts a validation, so a tap and a focus change can
        // each start one.
        edtTokenAgendamento.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                if(edtTokenAgendamento.getText().toString().length() > 0){
                    if(!hasValidToken){
                        new ProcessoValidaToken(context,txtValor,inputLayout_token).execute(edtTokenAgendamento.getText().toString().replace(" ","%20"),dia+"/"+mes+"/"+ano+" "+hora,profCodigo);
                    }
                }
            }
        });

        // hasToken is set asynchronously, so a dialog opened before ProcessoHasToken returns hides
        // the coupon field.
        if(hasToken){
            layoutToken.setVisibility(View.VISIBLE);
        }else{
            layoutToken.setVisibility(View.GONE);
        }

        // Splits the HH:mm time, so "09:30" gives hour 9 and minute 30. The full date-time is then
        // formatted with the mask and locale held in resources.
        final Calendar mCalendarDia = Calendar.getInstance();
        String[] date = hora.split(":");
        int hourOfDay = Integer.parseInt(date[0]);
        int minute    = Integer.parseInt(date[1]);
        mCalendarDia.set(ano,mes-1, dia, hourOfDay, minute);

        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.mask_data_hora),
                new Locale(context.getResources().getString(R.string.locale_1),context.getResources().getString(R.string.locale_2)));

        txtData.setText(" "+sdf.format(mCalendarDia.getTime()));
        txtServico.setText(" "+txtNomeSer.getText().toString());
        txtProf.setText(" "+nomeProfissional);

        // The price is formatted as currency in the device's default locale. For example "35,50"
        // becomes 35.5 before formatting.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        String valorFormat = format.format(Float.parseFloat(valor.replace(",",".")));
        txtValor.setText(valorFormat);

        String aPartirDe = getString(R.string.a_partir_de);

        // The "a partir de" price type is shown as is; any other type shows the generic details
        // label.
        if(tipoValor.equals(aPartirDe)){
            txtTipoValor.setText(tipoValor+": ");
        }else{
            txtTipoValor.setText(getString(R.string.detalhes_valor)+": ");
        }

        // The value of parameter "52" is passed on as params[8], and InsereAgendamento sends
        // geralink=1 only when that value is "1".
        final String parGeraLink = UtilKt.buscaParametro(context,"52");

        // "Yes" checks the connection and sends the booking with nine parameters in a fixed order:
        // user, service, professional, date, time, client, note, coupon, link flag. The note is
        // passed unencoded and the coupon with spaces as %20. "No" just closes the dialog.
        MaterialDialog alerta = UtilKt.showAlertCustomView(
                context,
                context.getString(R.string.resumo),
                resumo,
                context.getString(R.string.btn_sim),
                context.getString(R.string.btn_nao),
                false,
                dialog -> {
                    if(funcoes.verificaConexao()){
                        new InsereAgendamento(context).execute(usuCodigo,serCodigo,profCodigo,data,hora,pescodigo,edtObsAgendamento.getText().toString(),edtTokenAgendamento.getText().toString().replace(" ","%20"),parGeraLink);
                    }else{
                        Toast.makeText(context,getString(R.string.falha_conexao),Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                    return null;
                },
                dialog -> {
                    dialog.dismiss();
                    return null;
                },
                true
        );

        // Keeps the soft keyboard hidden when the summary opens. An exception from getWindow is
        // only printed, so the dialog still appears.
        try {
            alerta.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        alerta.show();

    }

    /**
     * Asks the server (tipo=3) whether the service accepts coupons. The values from the last entry
     * of result win, and hasToken becomes true only for erro "0".
     */
    public class ProcessoHasToken extends AsyncTask<String, String, Boolean>{

        private String errNumber,errMsg;
        private Context context;

        ProcessoHasToken(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            errNumber = "";
            errMsg    = "";

            // The request uses only the activity's serCodigo and the stored id; the params
            // argument is ignored.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaCupomDesconto&tipo=3&servico="+serCodigo+"&id="+funcoes.RecuperaPreferencias("id");
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if(rootJson != null){
                try {
                    JSONArray rootArray = rootJson.getJSONArray("result");
                    for ( int i = 0; i < rootArray.length(); i ++) {
                        JSONObject c = rootArray.getJSONObject(i);
                        errNumber     = c.getString("erro");
                        errMsg        = c.getString("resultado");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Published even after a failure. An empty errNumber gives "" here, which makes
            // hasToken false.
            publishProgress(errNumber,errMsg);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... update) {

            try{
                hasToken = update[0].equals("0");
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

    }

    /**
     * Validates a coupon for the service, date-time and professional (tipo=2). On erro "0" it
     * replaces the displayed price with the returned value and marks the coupon valid; otherwise
     * it shows the server's message as the field error and marks the coupon invalid.
     */
    public class ProcessoValidaToken extends AsyncTask<String, String, Boolean>{

        private String errNumber,errMsg,value;
        private Context context;
        private TextView txtValor;
        private TextInputLayout inputLayout_token;

        ProcessoValidaToken(Context context,TextView txtValor,TextInputLayout inputLayout_token){
            this.context = context;
            this.txtValor = txtValor;
            this.inputLayout_token = inputLayout_token;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            errNumber = "";
            errMsg    = "";
            value     = "";

            // params[1] gets its spaces encoded, so a date-time such as "5/3/" plus the year, a
            // space and "09:30" is sent with %20 in place of the space.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaCupomDesconto&tipo=2&datainicio="+params[1].replace(" ","%20")+"&servico="+serCodigo+"&cupom="+params[0]+"&profissional="+params[2]+"&id="+funcoes.RecuperaPreferencias("id");
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if(rootJson != null){
                try {
                    JSONArray rootArray = rootJson.getJSONArray("result");
                    for ( int i = 0; i < rootArray.length(); i ++) {
                        JSONObject c = rootArray.getJSONObject(i);
                        errNumber     = c.getString("erro");
                        value         = c.getString("valor");
                        errMsg        = c.getString("resultado");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(errNumber,errMsg,value);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... update) {

            try{

                // Only "0" is success; "" from a failed request or any other code takes the error
                // branch.
                if(update[0].equals("0")) {
                    serValor = update[2];
                    String valor = update[2];
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    // The returned valor is parsed with a dot decimal separator. If parsing
                    // throws, the exception is caught before hasValidToken is set, so the flag
                    // keeps its previous value.
                    String valorFormat = format.format(Float.parseFloat(valor));
                    txtValor.setText(valorFormat);
                    inputLayout_token.setError("");
                    inputLayout_token.setEndIconDrawable(R.drawable.ic_baseline_check_circle_green_24px);
                    hasValidToken = true;
                }else{
                    inputLayout_token.setError(update[1]);
                    hasValidToken = false;
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

    }

    /**
     * Fetches the service's data for the selected weekday (tipo=4) and copies only the discount
     * values back to the activity. The inner fields shadow the activity's names, which is why
     * Horarios.this is needed; descontoDiaTodo has no inner counterpart and is written directly.
     */
    public class ProcessoServico extends AsyncTask<String, String, Boolean>{

        private Context context;
        private String serCodigo,serDescricao,serIntervalo,serExtra,serTipoValor;
        private String descontoTexto,descontoHoraIni1,descontoHoraFim1,desconto,descontoDia,descontoValor;

        ProcessoServico(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Reset on each run, so a failed request publishes empty strings and clears the
            // activity's discount values.
            serCodigo       = "";
            serDescricao    = "";
            serIntervalo    = "";
            serExtra        = "";
            serTipoValor    = "";
            descontoTexto   = "";
            descontoValor   = "";
            descontoHoraIni1 = "";
            descontoHoraFim1 = "";
            desconto        = "";
            descontoDia     = "";

            // Uses diaSemana and the activity's serCodigo as they are when the task runs, which is
            // after the picker callback has updated them.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaServicos&tipo=4&dia="+diaSemana+"&sercodigo="+Horarios.this.serCodigo+"&id="+funcoes.RecuperaPreferencias("id");
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if(rootJson != null){
                try {
                    JSONArray rootArray = rootJson.getJSONArray("servicos");
                    // With several entries in servicos the last one wins, because each entry
                    // overwrites the same fields.
                    for ( int i = 0; i < rootArray.length(); i ++) {
                        JSONObject c = rootArray.getJSONObject(i);
                        serCodigo    = c.getString("Ser_Codigo");
                        serDescricao = c.getString("Ser_Descricao");
                        serIntervalo = c.getString("Ser_Intervalo_Padrao");
                        serExtra     = c.getString("Ser_Valor");
                        serTipoValor = c.getString("Ser_Tip_Preco");
                        //desconto
                        desconto     = c.getString("Desconto");
                        descontoTexto = c.getString("Desconto1");
                        descontoDia  = c.getString("SDe_Dia_Inteiro");
                        descontoHoraIni1 = c.getString("SDe_Hor_Ini1");
                        descontoHoraFim1 = c.getString("SDe_Hor_Fim1");
                        descontoValor = c.getString("Ser_Valor_Desconto");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(serCodigo,serDescricao,serIntervalo,serExtra,serTipoValor,desconto,descontoTexto,descontoDia,descontoHoraIni1,descontoHoraFim1,descontoValor);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... update) {

            // Only indexes 5 to 10 are used: discount, text, whole-day flag, start, end and
            // discounted value.
            try{
                //desconto
                Horarios.this.desconto = update[5];
                Horarios.this.descontoTexto = update[6];
                descontoDiaTodo = update[7];
                Horarios.this.descontoHoraIni1 = update[8];
                Horarios.this.descontoHoraFim1 = update[9];
                Horarios.this.descontoValor = update[10];
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

    }

    /**
     * Sends a waiting-list request while a loading dialog is shown, then shows the server's
     * message in a dialog with a single close button.
     */
    public class InsereListaEspera extends AsyncTask<String, String, Integer> {

        private Context context;
        private MaterialDialog progress;

        InsereListaEspera(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancellable loading dialog, closed again in onPostExecute.
            progress = UtilKt.showAlertLoading(
                    context,
                    getString(R.string.txt_aguarde),
                    getString(
                            R.string.inserindo_lista_espera
                    ),
                    null,
                    null,
                    false,
                    null,
                    null
            );

            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Builds the request from params by index: 4 client, 0 user, 1 service, 2
            // professional, 3 date, with a fixed description.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereListaEspera&pescodigocliente="+params[4]+"&usucodigocliente="+params[0]+"&sercodigo="+params[1]+"&pescodigoprofissional="+params[2]+"&data="+params[3]+"&id="+funcoes.RecuperaPreferencias("id")+"&descricao=Inserido%20pelo%20Aplicativo%20Android";
            // getting JSON string from URL
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if(rootJson != null){
                try {
                    JSONArray rootArray = rootJson.getJSONArray("result");
                    String erro = null;
                    String resultado = null;

                    for ( int i = 0; i < rootArray.length(); i ++) {

                        JSONObject c = rootArray.getJSONObject(i);
                        erro         = c.getString("erro");
                        resultado    = c.getString("resultado");

                    }

                    // Published inside the try, so a response without result shows no message and
                    // only closes the loading dialog.
                    publishProgress(erro,resultado);

                    try {
                        Thread.sleep(500);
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
         * Runs after the 500 ms sleep, so the result dialog appears before the loading dialog
         * closes.
         */
        @Override
        protected void onPostExecute(Integer result) {

            if(progress != null){
                progress.cancel();
            }

        }

        @Override
        protected void onProgressUpdate(String... update) {

            // "0".equals also covers a null erro from an empty result; anything other than "0"
            // gets the failure title.
            if("0".equals(update[0])) { //0-OK - 1-ERRO
                UtilKt.showAlertYesNo(
                        context,
                        null,
                        update[1],
                        context.getString(
                                R.string.fechar
                        ),
                        null,
                        false,
                        dialog ->  {
                            dialog.dismiss();
                            return null;
                        },
                        dialog -> {
                            dialog.dismiss();
                            return null;
                        }

                ).show();
            }else{
                UtilKt.showAlertYesNo(
                        context,
                        context.getString(
                                R.string.falha_lista_espera
                        ),
                        update[1],
                        context.getString(
                                R.string.fechar
                        ),
                        null,
                        false,
                        dialog ->  {
                            dialog.dismiss();
                            return null;
                        },
                        dialog -> {
                            dialog.dismiss();
                            return null;
                        }

                ).show();
            }
        }

    }

    /**
     * Sends the booking while a loading dialog is shown. On success it opens AgendamentoDetalhes
     * for the new appointment code; otherwise it shows the server's message as an error toast.
     */
    public class InsereAgendamento extends AsyncTask<String, String, Integer> {

        private Context context;
        private MaterialDialog progress;

        InsereAgendamento(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(
                    context,
                    getString(R.string.txt_aguarde),
                    getString(
                            R.string.agendando_horario
                    ),
                    null,
                    null,
                    false,
                    null,
                    null
            );

            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String url;
            String validToken, geraLink;

            //params[0] = pessoa usuario
            //params[1] = serCodigo
            //params[2] = profCodigo Pessoa
            //params[3] = data
            //params[4] = hora_str
            //params[5] = pesCodigo
            //params[6] = observacao
            //params[7] = token
            //params[8] = gera link ?

            geraLink = params[8].equals("1") ? "1" : "0";

            // The coupon is sent only after it has been validated; otherwise the cupom parameter
            // is empty. The note goes through UtilKt.putEmoji before being added to the URL.
            if(hasValidToken){
                validToken = params[7].replace(" ","%20");
            }else{
                validToken = "";
            }

            // getting JSON string from URL
            url = Utils.HOST_URL_SSL + "/Service.php?metodo=agendaHorario&cliente="+params[5]+"&usuario="+params[0]+"&servico="+params[1]+"&profissional="+params[2]+"&dia="+params[3]+"&hora="+params[4]+"&observacao="+UtilKt.putEmoji(params[6])+"&cupom="+validToken+"&id="+funcoes.RecuperaPreferencias("id")+"&geralink="+geraLink+"&ageorigem=3";

            // The reply is read from the agendaHorario array. As in the other tasks, the last
            // entry's erro, resultado and agecodigo win.
            JSONParser jParser = new JSONParser();
            JSONObject rootJson = jParser.getJSONFromUrl(url);
            if(rootJson != null) {
                try {
                    JSONArray rootArray = rootJson.getJSONArray("agendaHorario");
                    String erro = null;
                    String resultado = null;
                    String agecodigo = null;

                    for ( int i = 0; i < rootArray.length(); i ++) {

                        JSONObject c = rootArray.getJSONObject(i);
                        erro         = c.getString("erro");
                        resultado    = c.getString("resultado");
                        agecodigo    = c.getString("agecodigo");

                    }

                    // Publishes erro, message, service, date, time and appointment code;
                    // onProgressUpdate uses only indexes 0, 1 and 5.
                    publishProgress(erro,resultado,params[1],params[3],params[4],agecodigo);

                    try {
                        Thread.sleep(500);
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
         * Closes the loading dialog after the sleep. Exceptions from cancel are only printed.
         */
        @Override
        protected void onPostExecute(Integer result) {

            try{
                progress.cancel();
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(String... update) {

            // Success opens the details screen with agecodigo and agendamento "1" and the
            // CLEAR_TOP flag. Any other code, or a null one, shows the server's message as an
            // error toast.
            if(update[0] != null && update[0].equals("0")) { //0-OK - 1-ERRO

                Intent in = new Intent();
                in.putExtra("agecodigo",update[5]);
                in.putExtra("agendamento","1");
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(Horarios.this,AgendamentoDetalhes.class);
                startActivity(in);

            }else{
                Toasty.error(context,update[1]).show(); //msg padrão
            }

        }

    }
}
