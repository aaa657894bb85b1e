/*
 * Shows one professional's day: booked appointments in a list and free slots as buttons, for a day
 * the user moves with arrows or a date picker. Each change of day or professional goes through
 * buscaAgenda, which starts two independent background requests keyed by profCodigo and diaAgenda:
 * ProcessoBuscaAgenda fills the list and ProcessoHorariosLivres fills the slot buttons. For a
 * manager, ProcessoProfissional fills the professional picker once, and picking an entry rewrites
 * the prof fields and reloads. Tapping an appointment, a free slot or the fit-in button opens
 * another screen, and an OK result from any of them runs buscaAgenda again.
 */
package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.AgendaListAdapter;
import br.com.cyletra.appbarber.adapters.FilterAdapter;
import br.com.cyletra.appbarber.domain.AgendaListaLV;
import br.com.cyletra.appbarber.domain.FilterLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import customfonts.MyTextView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agenda do profissional: os agendamentos de um dia, os horários livres desse dia e o encaixe.
 * O profissional é o usuário logado; o gestor pode escolher outro profissional.
 */
public class Agenda extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

    /**
     * Request codes that onActivityResult checks; only results for these three trigger a reload.
     */
    private static final int REQUEST_DETALHES = 5301;
    private static final int REQUEST_NOVO_AGENDAMENTO = 5302;
    private static final int REQUEST_ENCAIXE = 5303;

    /**
     * The activity itself, kept so the inner tasks and lambdas can pass it wherever a Context is
     * needed.
     */
    private Context context = this;
    private Funcoes funcoes;
    /**
     * id is appended to every service URL; isGestor is compared with "1" to decide whether the
     * professional picker is enabled.
     */
    private String id, isGestor;

    /**
     * Profissional cuja agenda é exibida. Começa com o usuário logado.
     */
    private String profCodigo, profNome, profImagem;

    /**
     * Dia exibido (a hora não é usada).
     */
    private final Calendar diaAgenda = Calendar.getInstance();
    /**
     * Created once and reused, so its listener always writes into the same diaAgenda instance.
     */
    private DatePickerDialog datePickerDialog;

    private TextView txtDia, txtProfissional, txtSemHorariosLivres;
    private SimpleDraweeView imgProfissional;
    private LinearLayout containerHorariosLivres;
    private ProgressLinearLayout progressActivity;
    private SwipeRefreshLayout swipeContainerAgenda;
    private RecyclerView rvAgenda;
    private Drawable emptyDrawable, errorDrawable;
    private View.OnClickListener errorClickListener;

    /**
     * Null until ProcessoProfissional publishes; the profile row ignores taps while it is null,
     * and every dialog opening reuses this same adapter.
     */
    private FilterAdapter adpFilterProfissional;
    /**
     * Filled only by ProcessoProfissional, which runs once per onCreate, so entries are not
     * appended twice.
     */
    private ArrayList<FilterLV> filterListProfissional = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda);

        funcoes = new Funcoes(context, this);

        // Preferences are read once; the pescodigo, usunome and imagemCliente values seed the
        // displayed professional, which a manager may later replace.
        id = funcoes.RecuperaPreferencias("id");
        isGestor = funcoes.RecuperaPreferencias("gestor");
        profCodigo = funcoes.RecuperaPreferencias("pescodigo");
        profNome = funcoes.RecuperaPreferencias("usunome");
        profImagem = funcoes.RecuperaPreferencias("imagemCliente");

        Toolbar toolbar = findViewById(R.id.tbAgendaProfissional);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView tvTitle = findViewById(com.startapp.appbarber.R.id.toolbar_title);
        tvTitle.setText(getResources().getString(R.string.menu_agenda));

        funcoes.CriaNavigationDrawer(this, toolbar);

        txtDia = findViewById(R.id.txt_agenda_dia);
        txtProfissional = findViewById(R.id.txt_agenda_profissional);
        imgProfissional = findViewById(R.id.img_agenda_profissional);
        txtSemHorariosLivres = findViewById(R.id.txt_agenda_sem_horarios);
        containerHorariosLivres = findViewById(R.id.container_agenda_horarios_livres);
        progressActivity = findViewById(R.id.progressActivity);
        swipeContainerAgenda = findViewById(R.id.swipeContainerAgenda);
        rvAgenda = findViewById(R.id.rv_agenda);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvAgenda.setLayoutManager(llm);

        // The empty and error icons are built once and reused for every state change of
        // progressActivity.
        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_calendar_times).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
        // Retry from the error view reruns the full load, both the appointment list and the free
        // slots.
        errorClickListener = v -> buscaAgenda();

        IconicsImageView btnDiaAnterior = findViewById(R.id.btn_agenda_dia_anterior);
        IconicsImageView btnDiaProximo = findViewById(R.id.btn_agenda_dia_proximo);
        btnDiaAnterior.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_chevron_left).color(Color.BLACK).sizeDp(24));
        btnDiaProximo.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_chevron_right).color(Color.BLACK).sizeDp(24));

        // Each arrow shifts diaAgenda by one day and reloads; see mudaDia for month rollover.
        btnDiaAnterior.setOnClickListener(v -> mudaDia(-1));
        btnDiaProximo.setOnClickListener(v -> mudaDia(1));

        // O DatePicker recebe o dia exibido sempre que é aberto.
        datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // set replaces only year, month and day; the time fields of diaAgenda stay as they
            // were, and nothing here reads them.
            diaAgenda.set(year, month, dayOfMonth);
            buscaAgenda();
        }, diaAgenda.get(Calendar.YEAR), diaAgenda.get(Calendar.MONTH), diaAgenda.get(Calendar.DAY_OF_MONTH));

        txtDia.setOnClickListener(v -> {
            datePickerDialog.updateDate(diaAgenda.get(Calendar.YEAR), diaAgenda.get(Calendar.MONTH),
                    diaAgenda.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        FloatingActionButton fabEncaixe = findViewById(R.id.fab_agenda_encaixe);
        fabEncaixe.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).color(Color.WHITE).sizeDp(24));
        fabEncaixe.setOnClickListener(v -> abreEncaixe());

        // The spinner started by pull-to-refresh is stopped by ProcessoBuscaAgenda.onPostExecute
        // or, when offline, by buscaAgenda itself.
        swipeContainerAgenda.setOnRefreshListener(this::buscaAgenda);

        // Shows the logged-in user before any manager choice.
        mostraProfissional();

        // Só o gestor escolhe o profissional (a lista vem de buscaProfissionais, como em Comissões).
        if (isGestor.equals("1")) {
            findViewById(R.id.layout_agenda_profissional).setOnClickListener(v -> {
                // Taps before ProcessoProfissional has published are ignored, since the dialog
                // needs the adapter.
                if (adpFilterProfissional != null) {
                    openDialogProfissional();
                }
            });
            // Runs in parallel with the first buscaAgenda below; the order does not matter because
            // this list only feeds the picker dialog.
            new ProcessoProfissional(context).execute();
        }

        buscaAgenda();
    }

    private void mostraProfissional() {
        txtProfissional.setText(profNome);
        // An empty or missing image address is swapped for a fixed placeholder URI, so the view
        // always gets a parseable value.
        String url = (profImagem == null || profImagem.equals("")) ? "http://about:blank" : profImagem;
        imgProfissional.setImageURI(Uri.parse(url));
    }

    private void mudaDia(int dias) {
        // Calendar.add carries over month and year boundaries: the last day of a month plus 1
        // becomes day 1 of the next month, and day 1 minus 1 becomes the last day of the previous
        // one.
        diaAgenda.add(Calendar.DAY_OF_MONTH, dias);
        buscaAgenda();
    }

    /**
     * Atualiza o título do dia e busca os agendamentos e os horários livres do profissional.
     */
    private void buscaAgenda() {
        // The header is updated before the connection check, so even offline it names the day that
        // failed to load.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
        txtDia.setText(funcoes.nomeDiaSemana(diaAgenda.get(Calendar.DAY_OF_WEEK)) + " - " + sdf.format(diaAgenda.getTime()));

        int dia = diaAgenda.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March is 2 and is sent as 3; day and year are sent as
        // they are.
        int mes = diaAgenda.get(Calendar.MONTH) + 1;
        int ano = diaAgenda.get(Calendar.YEAR);

        // The old slot buttons are removed first, so slots of the previous day or professional
        // cannot be tapped while the new ones load or after that request fails.
        containerHorariosLivres.removeAllViews();
        txtSemHorariosLivres.setVisibility(View.GONE);

        if (funcoes.verificaConexao()) {
            // The two tasks report separately: the list task drives progressActivity and the
            // refresh spinner, while the slot task touches only the button container and shows a
            // toast on failure.
            new ProcessoBuscaAgenda().execute(profCodigo, String.valueOf(dia), String.valueOf(mes), String.valueOf(ano));
            new ProcessoHorariosLivres().execute(profCodigo, String.valueOf(dia), String.valueOf(mes), String.valueOf(ano));
        } else {
            // No task runs offline, so the refresh spinner has to be stopped here.
            swipeContainerAgenda.setRefreshing(false);
            progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg),
                    getString(R.string.tentar_novamente), errorClickListener);
        }
    }

    private void createListView(ArrayList<String> allCodigos, ArrayList<String> allNomes, ArrayList<String> allImagens,
                                ArrayList<String> allStatus, ArrayList<String> allServicos, ArrayList<String> allValores,
                                ArrayList<String> allDatas) {

        // The seven lists are parallel and filled together in one loop, so index i describes the
        // same appointment in each of them.
        if (allCodigos.size() > 0) {
            // Skips the content transition when the content view is already showing.
            if (!progressActivity.isContent()) {
                progressActivity.showContent();
            }

            List<AgendaListaLV> itens = new ArrayList<>();
            for (int i = 0; i < allCodigos.size(); i++) {
                itens.add(new AgendaListaLV(allCodigos.get(i), allNomes.get(i), allImagens.get(i), allStatus.get(i),
                        allServicos.get(i), allValores.get(i), allDatas.get(i)));
            }

            AgendaListAdapter adapter = new AgendaListAdapter(context, itens);
            adapter.setRecyclerViewOnClickListenerHack(this);
            // A new adapter is made per load; onClickListener reads rows back from whichever
            // adapter is current.
            rvAgenda.setAdapter(adapter);
        } else {
            // Clearing the adapter makes onClickListener return early instead of reading rows of
            // an older day.
            rvAgenda.setAdapter(null);
            progressActivity.showEmpty(emptyDrawable, getString(R.string.agenda_sem_agendamentos), "");
        }
    }

    /**
     * Um botão por horário livre; o toque abre o novo agendamento nesse dia e hora.
     */
    private void montaHorariosLivres(ArrayList<String> horas) {
        // Cleared again here because this runs after the request returns, and the container must
        // hold only this answer's slots.
        containerHorariosLivres.removeAllViews();

        // An empty answer is a successful load with no free time, so the notice replaces the
        // buttons; a failed load shows neither.
        if (horas.isEmpty()) {
            txtSemHorariosLivres.setVisibility(View.VISIBLE);
            return;
        }
        txtSemHorariosLivres.setVisibility(View.GONE);

        for (final String hora : horas) {
            // Each button is inflated without a parent and added afterwards; the captured hora is
            // the slot passed on to NewSchedule.
            View inflaterHorarioButton = View.inflate(context, R.layout.btn_horarios, null);
            Button btnHorario = inflaterHorarioButton.findViewById(R.id.btnHorarios);
            btnHorario.setText(hora);
            btnHorario.setOnClickListener(v -> abreNovoAgendamento(hora));
            containerHorariosLivres.addView(inflaterHorarioButton);
        }
    }

    /**
     * NewSchedule lê dataIns como ano/mês/dia e horaIns como hora:minuto.
     */
    private void abreNovoAgendamento(String hora) {
        // Only the date part of diaAgenda is formatted here; the time comes from the tapped slot,
        // sent as horaIns.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", new Locale("pt", "BR"));

        Intent it = new Intent(context, NewSchedule.class);
        it.putExtra("profCodigo", profCodigo);
        it.putExtra("profNome", profNome);
        it.putExtra("profImagem", profImagem);
        it.putExtra("titleAgendamentoNovo", getString(R.string.novo_agendamento));
        it.putExtra("dataIns", sdf.format(diaAgenda.getTime()));
        it.putExtra("horaIns", hora);
        // An OK result from this screen reloads the day, so the booked slot leaves the free list.
        startActivityForResult(it, REQUEST_NOVO_AGENDAMENTO);
    }

    /**
     * NewScheduleEncaixe usa só ano, mês e dia do Calendar "datahora".
     */
    private void abreEncaixe() {
        Intent it = new Intent(context, NewScheduleEncaixe.class);
        it.putExtra("profCodigo", profCodigo);
        it.putExtra("profNome", profNome);
        // A clone is passed, so the extra does not share the instance that the arrows and the date
        // picker keep changing.
        it.putExtra("datahora", (Calendar) diaAgenda.clone());
        startActivityForResult(it, REQUEST_ENCAIXE);
    }

    @Override
    public void onClickListener(View view, int position) {
        // The adapter is read from the view, so a click always maps to the list on screen; it is
        // null after an empty load.
        AgendaListAdapter adapter = (AgendaListAdapter) rvAgenda.getAdapter();
        if (adapter == null) {
            return;
        }
        AgendaListaLV item = adapter.getItem(position);

        // Horário bloqueado ("4") não é um agendamento de cliente.
        if (item.getCodigo().equals("") || item.getStatus().equals("4")) {
            return;
        }

        // Only rows with a code and a status other than 4 get here; the code identifies the
        // appointment to the details screen.
        Intent it = new Intent(context, AppointmentDetails.class);
        it.putExtra("agecodigo", item.getCodigo());
        startActivityForResult(it, REQUEST_DETALHES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detalhes, novo agendamento e encaixe devolvem RESULT_OK quando a agenda pode ter mudado.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_DETALHES
                || requestCode == REQUEST_NOVO_AGENDAMENTO || requestCode == REQUEST_ENCAIXE)) {
            // Cancelled or non-OK returns leave the day as it is, with no extra request.
            buscaAgenda();
        }
    }

    /**
     * Must only be called once adpFilterProfissional exists, which the caller checks; each call
     * builds a new dialog around the same adapter and resets its filter text and click listener.
     */
    public void openDialogProfissional() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.filter_general, null);
        SuperRecyclerView rvFilter = layout.findViewById(R.id.rv_filter_any);
        TextView edtFilter = layout.findViewById(R.id.edt_filter_any);
        MyTextView2 toolbarTitle = layout.findViewById(R.id.toolbar_title_filter);
        toolbarTitle.setText(getString(R.string.selecione_profissional));

        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters as the user types; the adapter's own filter decides how the text
                // matches.
                adpFilterProfissional.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Limpa um filtro que tenha ficado da abertura anterior.
        adpFilterProfissional.getFilter().filter("");

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvFilter.setLayoutManager(llm);
        // The shared adapter is attached to this dialog's list; a previous dialog's list no longer
        // matters once that dialog is gone.
        rvFilter.setAdapter(adpFilterProfissional);

        // A null listener just closes the dialog without changing the professional.
        builder.setPositiveButton(getString(R.string.fechar), null);
        builder.setView(layout);
        final AlertDialog dialog = builder.show();

        // Set after show so the lambda can capture this dialog; each opening replaces the
        // listener, so a pick dismisses the current dialog only.
        adpFilterProfissional.setRecyclerViewOnClickListenerHack((view, position) -> {
            FilterLV item = adpFilterProfissional.getItem(position);
            // The three prof fields are rewritten, then the header is redrawn and the day is
            // reloaded for the new professional; diaAgenda is kept.
            profCodigo = item.getFilter_cod();
            profNome = item.getFilter_text();
            profImagem = item.getFilter_image();
            mostraProfissional();
            buscaAgenda();
            dialog.dismiss();
        });
    }

    /**
     * Profissionais do estabelecimento, para o gestor escolher de quem é a agenda.
     */
    public class ProcessoProfissional extends AsyncTask<String, String, Boolean> {
        /**
         * The Context handed to the adapter; onCreate passes the activity.
         */
        private Context context;

        ProcessoProfissional(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // id restricts the list to the account read from preferences.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + id;
            Log.e("Url Profissionais", url);

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            try {
                // A null answer leaves the list empty; the adapter is still created below, so the
                // picker opens with nothing to choose.
                if (json != null) {
                    JSONArray emp = json.getJSONArray("profissionais");
                    for (int i = 0; i < emp.length(); i++) {
                        JSONObject jo = emp.getJSONObject(i);
                        FilterLV filterLV = new FilterLV();
                        filterLV.setFilter_cod(jo.getString("Pes_Codigo"));
                        filterLV.setFilter_text(jo.getString("Pes_Nome"));
                        filterLV.setFilter_image(jo.getString("PAF_Imagem"));
                        // Rows read before a JSONException stay in the list, so a broken answer
                        // can yield a partial picker.
                        filterListProfissional.add(filterLV);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // publishProgress moves the adapter creation onto the UI thread; it runs whether or
            // not parsing succeeded, and the returned true is not read.
            publishProgress();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Until this runs, taps on the profile row are ignored.
            adpFilterProfissional = new FilterAdapter(context, filterListProfissional);
        }
    }

    /**
     * Agendamentos do profissional no dia. Status: 1 agendado, 2 realizado, 3 cancelado,
     * 4 bloqueado, 5 ausente.
     */
    public class ProcessoBuscaAgenda extends AsyncTask<String, ArrayList<String>, Integer> {

        /**
         * 0 on success, 1 when the answer is missing or malformed; a new task is created per load,
         * so it starts at 0 each time.
         */
        private int ckeckResults = 0;

        @Override
        protected void onPreExecute() {
            // During pull-to-refresh the swipe spinner is already visible, so the full-screen
            // loading view is skipped.
            if (!swipeContainerAgenda.isRefreshing()) {
                progressActivity.showLoading();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params come from buscaAgenda in the order professional, day, month (1 to 12), year.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaAgendaProfissional"
                    + "&profissional=" + params[0]
                    + "&dia=" + params[1] + "&mes=" + params[2] + "&ano=" + params[3]
                    + "&id=" + id;
            Log.e("Url Agenda", url);

            final ArrayList<String> allCodigos = new ArrayList<>();
            final ArrayList<String> allNomes = new ArrayList<>();
            final ArrayList<String> allImagens = new ArrayList<>();
            final ArrayList<String> allStatus = new ArrayList<>();
            final ArrayList<String> allServicos = new ArrayList<>();
            final ArrayList<String> allValores = new ArrayList<>();
            final ArrayList<String> allDatas = new ArrayList<>();

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);

                        // An empty client name marks a booking without a registered client and is
                        // shown as sem_cadastro.
                        String cliente = jo.getString("Cliente");

                        allCodigos.add(jo.getString("Age_Codigo"));
                        allNomes.add(cliente.equals("") ? getString(R.string.sem_cadastro) : cliente);
                        allImagens.add(jo.getString("Img_Cliente"));
                        allStatus.add(jo.getString("Age_Status"));
                        allServicos.add(jo.getString("Ser_Descricao"));
                        allValores.add(jo.getString("Ser_Valor"));
                        // Only the start and end times are kept, through periodo.
                        allDatas.add(periodo(jo.getString("Age_Dat_Inicio"), jo.getString("Age_Dat_Fim")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the error are dropped: with ckeckResults set, nothing is
                    // published.
                    ckeckResults = 1;
                }
            } else {
                ckeckResults = 1;
            }

            if (ckeckResults == 0) {
                // The lists reach the UI thread before onPostExecute, which on success only stops
                // the spinner.
                publishProgress(allCodigos, allNomes, allImagens, allStatus, allServicos, allValores, allDatas);
            }
            return ckeckResults;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(ArrayList<String>... values) {
            // values keep the order of the publishProgress call: codes, names, images, status,
            // services, values, times.
            createListView(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner stops in every outcome; on failure the error view with retry replaces
            // the list.
            swipeContainerAgenda.setRefreshing(false);
            if (result != 0) {
                progressActivity.showError(errorDrawable, getString(R.string.falha_conexao), "",
                        getString(R.string.tentar_novamente), errorClickListener);
            }
        }
    }

    /**
     * "dd/MM/yyyy HH:mm" de início e fim viram "HH:mm - HH:mm".
     */
    private static String periodo(String inicio, String fim) {
        // The time is everything after the first space, e.g. "dd/MM/yyyy 09:00" gives "09:00"; a
        // value with no space is used whole.
        String horaIni = inicio.contains(" ") ? inicio.substring(inicio.indexOf(" ") + 1) : inicio;
        String horaFim = fim.contains(" ") ? fim.substring(fim.indexOf(" ") + 1) : fim;
        // An empty end gives only the start, e.g. "09:00"; otherwise the result reads "09:00 -
        // 09:30".
        return horaFim.equals("") ? horaIni : horaIni + " - " + horaFim;
    }

    /**
     * Horários livres do profissional no dia ("HH:mm").
     */
    public class ProcessoHorariosLivres extends AsyncTask<String, ArrayList<String>, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosLivresProfissional"
                    + "&profissional=" + params[0]
                    + "&dia=" + params[1] + "&mes=" + params[2] + "&ano=" + params[3]
                    + "&id=" + id;
            Log.e("Url Horarios Livres", url);

            ArrayList<String> horas = new ArrayList<>();
            // Starts as failure and becomes 0 only after the whole array is read, so a null answer
            // or any JSONException reports failure.
            int result = 1;

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row contributes its Hora text unchanged; the button label and the
                        // horaIns extra both use it.
                        horas.add(jsonArray.getJSONObject(i).getString("Hora"));
                    }
                    result = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (result == 0) {
                // An empty array still publishes, which shows the no-free-slots notice.
                publishProgress(horas);
            }
            return result;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(ArrayList<String>... values) {
            montaHorariosLivres(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != 0) {
                // A failure here only shows a toast; the list loaded by the other task is left as
                // it is, and the slot area stays empty.
                Toast.makeText(context, getString(R.string.falha_conexao), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
