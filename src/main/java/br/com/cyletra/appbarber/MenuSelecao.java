package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyletra.appbarber.adapters.FilterAdapter;
import br.com.cyletra.appbarber.domain.FilterLV;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import customfonts.MyButton;
import customfonts.MyEditText2;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Início do agendamento do cliente: escolhe o serviço, opcionalmente o profissional, e o dia, e
 * abre Horarios com esses dados.
 */
public class MenuSelecao extends AppCompatActivity {

    private Context context = this;
    private Funcoes funcoes;
    private String id;

    /**
     * Dia escolhido. Os descontos dos serviços dependem do dia da semana, por isso a lista é
     * buscada para o dia da semana deste Calendar.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private final Calendar mCalendarMinDay = Calendar.getInstance();
    private int diaSemanaServicos = -1;
    private DatePickerDialog dtpcker;

    private MyEditText2 edtServico, edtProfissional, edtData;
    private TextView txtServicoDetalhes;

    private final ArrayList<ServicoSelecao> servicos = new ArrayList<>();
    private ServicoSelecao servicoSelecionado;
    private String serCodigoSelecionado = "";
    private boolean carregandoServicos = false;

    /**
     * "-1" = qualquer profissional (Horarios entende profCodigo -1 como nenhum escolhido).
     */
    private String profCodigo = "-1";

    private FilterAdapter adpFilterServico, adpFilterProfissional;

    /**
     * Uma linha de buscaServicos tipo=4: o que Horarios recebe nos extras.
     */
    private static class ServicoSelecao {
        String codigo, descricao, intervalo, valor, figura, tipoValor;
        String desconto, descontoTexto, descontoDiaTodo, descontoHoraIni1, descontoHoraFim1, descontoValor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_selecao);

        funcoes = new Funcoes(context, this);
        id = funcoes.RecuperaPreferencias("id");

        Toolbar toolbar = findViewById(R.id.tbMenuSelecao);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView tvTitle = findViewById(com.startapp.appbarber.R.id.toolbar_title);
        tvTitle.setText(getResources().getString(R.string.menu_agendar));

        funcoes.CriaNavigationDrawer(this, toolbar);

        edtServico = findViewById(R.id.edt_selecao_servico);
        edtProfissional = findViewById(R.id.edt_selecao_profissional);
        edtData = findViewById(R.id.edt_selecao_data);
        txtServicoDetalhes = findViewById(R.id.txt_selecao_servico_detalhes);

        ((IconicsImageView) findViewById(R.id.selecao_servico_icon)).setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_scissors).color(Color.BLACK).sizeDp(24));
        ((IconicsImageView) findViewById(R.id.selecao_profissional_icon)).setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_person).color(Color.BLACK).sizeDp(24));
        ((IconicsImageView) findViewById(R.id.selecao_data_icon)).setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_calendar).color(Color.BLACK).sizeDp(24));

        edtProfissional.setText(getString(R.string.selecao_qualquer_profissional));
        edtProfissional.setEnabled(false);

        // Dias anteriores a hoje não podem ser escolhidos, como em Horarios.
        dtpcker = new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(year, monthOfYear, dayOfMonth);
            mostraData();
            // Outro dia da semana pode ter outros descontos.
            if (mCalendar.get(Calendar.DAY_OF_WEEK) != diaSemanaServicos) {
                buscaServicos();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dtpcker.getDatePicker().setMinDate(mCalendarMinDay.getTimeInMillis());

        edtData.setOnClickListener(v -> dtpcker.show());

        edtServico.setOnClickListener(v -> {
            if (adpFilterServico != null && !carregandoServicos) {
                openDialogServicos();
            } else if (!carregandoServicos) {
                buscaServicos();
            }
        });

        edtProfissional.setOnClickListener(v -> {
            if (adpFilterProfissional != null) {
                openDialogProfissionais();
            }
        });

        MyButton btnVerHorarios = findViewById(R.id.btnVerHorarios);
        btnVerHorarios.setOnClickListener(v -> abreHorarios());

        mostraData();
        buscaServicos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Calendar lastActivity = Calendar.getInstance();
            lastActivity.setTimeInMillis(funcoes.RecuperaPreferenciasLong("lastLogin"));
            Utils.sessionVerify(context, lastActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mostraData() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
        edtData.setText(funcoes.nomeDiaSemana(mCalendar.get(Calendar.DAY_OF_WEEK)) + " - " + sdf.format(mCalendar.getTime()));
    }

    private void buscaServicos() {
        if (!funcoes.verificaConexao()) {
            Toasty.error(context, getString(R.string.sem_conexao_msg)).show();
            return;
        }
        new ProcessoServicos(context).execute(String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * Mostra preço, duração e o texto de desconto do serviço escolhido.
     */
    private void mostraServico() {
        if (servicoSelecionado == null) {
            txtServicoDetalhes.setVisibility(View.GONE);
            return;
        }

        String valor = servicoSelecionado.valor;
        try {
            valor = NumberFormat.getCurrencyInstance().format(Float.parseFloat(servicoSelecionado.valor.replace(",", ".")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (servicoSelecionado.tipoValor.equals(getString(R.string.a_partir_de))) {
            valor = servicoSelecionado.tipoValor + " " + valor;
        }

        String detalhes = valor + " - " + servicoSelecionado.intervalo + " " + getString(R.string.txtMinutos);
        if (!servicoSelecionado.descontoTexto.equals("") && !servicoSelecionado.descontoTexto.equals("null")) {
            detalhes = detalhes + "\n" + servicoSelecionado.descontoTexto;
        }

        txtServicoDetalhes.setText(detalhes);
        txtServicoDetalhes.setVisibility(View.VISIBLE);
    }

    private void abreHorarios() {
        if (servicoSelecionado == null || carregandoServicos) {
            Toasty.error(context, getString(R.string.selecione_servico)).show();
            return;
        }

        int serCodigo, serTempo, prof;
        try {
            serCodigo = Integer.parseInt(servicoSelecionado.codigo);
            prof = Integer.parseInt(profCodigo);
        } catch (NumberFormatException e) {
            Toasty.error(context, getString(R.string.selecione_servico)).show();
            return;
        }
        try {
            serTempo = Integer.parseInt(servicoSelecionado.intervalo);
        } catch (NumberFormatException e) {
            serTempo = 30;
        }

        // configs: ano, mês de 1 a 12, dia, serCodigo, serTempo, profCodigo (-1 = qualquer).
        int[] configs = {mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH), serCodigo, serTempo, prof};

        Intent it = new Intent(context, Horarios.class);
        it.putExtra("configs", configs);
        it.putExtra("serNome", servicoSelecionado.descricao);
        it.putExtra("serValor", servicoSelecionado.valor);
        it.putExtra("tipoValor", servicoSelecionado.tipoValor);
        it.putExtra("desconto", servicoSelecionado.desconto);
        it.putExtra("descontoTexto", servicoSelecionado.descontoTexto);
        it.putExtra("descontoDiaTodo", servicoSelecionado.descontoDiaTodo);
        it.putExtra("descontoValor", servicoSelecionado.descontoValor);
        it.putExtra("descontoHoraIni1", servicoSelecionado.descontoHoraIni1);
        it.putExtra("descontoHoraFim1", servicoSelecionado.descontoHoraFim1);
        startActivity(it);
    }

    private void openDialogServicos() {
        AlertDialog dialog = openDialogFilter(adpFilterServico, getString(R.string.selecione_servico));
        adpFilterServico.setRecyclerViewOnClickListenerHack((view, position) -> {
            FilterLV item = adpFilterServico.getItem(position);
            selecionaServico(item.getFilter_cod());
            edtServico.setText(item.getFilter_text());

            // Outro serviço: volta para qualquer profissional e busca quem faz este serviço.
            profCodigo = "-1";
            edtProfissional.setText(getString(R.string.selecao_qualquer_profissional));
            adpFilterProfissional = null;
            edtProfissional.setEnabled(false);
            new ProcessoProfissionais(context).execute(serCodigoSelecionado);

            dialog.dismiss();
        });
    }

    private void openDialogProfissionais() {
        AlertDialog dialog = openDialogFilter(adpFilterProfissional, getString(R.string.selecione_profissional));
        adpFilterProfissional.setRecyclerViewOnClickListenerHack((view, position) -> {
            FilterLV item = adpFilterProfissional.getItem(position);
            profCodigo = item.getFilter_cod();
            edtProfissional.setText(item.getFilter_text());
            dialog.dismiss();
        });
    }

    /**
     * Diálogo de lista com pesquisa (filter_general), como nas outras telas.
     */
    private AlertDialog openDialogFilter(final FilterAdapter adapter, String titulo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.filter_general, null);
        SuperRecyclerView rvFilter = layout.findViewById(R.id.rv_filter_any);
        TextView edtFilter = layout.findViewById(R.id.edt_filter_any);
        MyTextView2 toolbarTitle = layout.findViewById(R.id.toolbar_title_filter);
        toolbarTitle.setText(titulo);

        adapter.getFilter().filter("");

        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvFilter.setLayoutManager(llm);
        rvFilter.setAdapter(adapter);

        builder.setPositiveButton(getString(R.string.fechar), null);
        builder.setView(layout);
        return builder.show();
    }

    private void selecionaServico(String codigo) {
        serCodigoSelecionado = codigo;
        servicoSelecionado = null;
        for (ServicoSelecao s : servicos) {
            if (s.codigo.equals(codigo)) {
                servicoSelecionado = s;
                break;
            }
        }
        mostraServico();
    }

    /**
     * Serviços do estabelecimento com o desconto do dia da semana escolhido.
     */
    public class ProcessoServicos extends AsyncTask<String, String, Boolean> {

        private Context context;
        private int diaSemana;
        private final ArrayList<ServicoSelecao> lista = new ArrayList<>();
        private final ArrayList<FilterLV> filterList = new ArrayList<>();

        ProcessoServicos(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            carregandoServicos = true;
            edtServico.setHint(getString(R.string.carregando_servico));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            diaSemana = Integer.parseInt(params[0]);

            // dia = dia da semana do Calendar, de 1 (domingo) a 7 (sábado), como em Horarios.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaServicos&tipo=4&dia=" + params[0] + "&id=" + id;
            Log.e("Url Servicos", url);

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            if (json == null) {
                return false;
            }

            try {
                JSONArray jsonArray = json.getJSONArray("servicos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    ServicoSelecao s = new ServicoSelecao();
                    s.codigo = c.getString("Ser_Codigo");
                    s.descricao = c.getString("Ser_Descricao");
                    s.intervalo = c.getString("Ser_Intervalo_Padrao");
                    s.valor = c.getString("Ser_Valor");
                    s.figura = c.getString("Ser_Figura");
                    s.tipoValor = c.getString("Ser_Tip_Preco");
                    s.desconto = c.getString("Desconto");
                    s.descontoTexto = c.getString("Desconto1");
                    s.descontoDiaTodo = c.getString("SDe_Dia_Inteiro");
                    s.descontoHoraIni1 = c.getString("SDe_Hor_Ini1");
                    s.descontoHoraFim1 = c.getString("SDe_Hor_Fim1");
                    s.descontoValor = c.getString("Ser_Valor_Desconto");
                    lista.add(s);

                    FilterLV filterLV = new FilterLV();
                    filterLV.setFilter_cod(s.codigo);
                    filterLV.setFilter_text(s.descricao);
                    filterLV.setFilter_image(s.figura);
                    filterList.add(filterLV);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            carregandoServicos = false;

            if (!sucesso) {
                // Os dados carregados antes são de outro dia da semana.
                servicoSelecionado = null;
                adpFilterServico = null;
                diaSemanaServicos = -1;
                mostraServico();
                edtServico.setHint(getString(R.string.selecione_servico));
                Toasty.error(context, getString(R.string.falha_conexao)).show();
                return;
            }

            servicos.clear();
            servicos.addAll(lista);
            diaSemanaServicos = diaSemana;
            adpFilterServico = new FilterAdapter(context, filterList);

            if (servicos.isEmpty()) {
                edtServico.setHint(getString(R.string.selecao_nenhum_servico));
            } else {
                edtServico.setHint(getString(R.string.selecione_servico));
            }

            // Mantém o serviço já escolhido, agora com os dados do novo dia da semana.
            if (!serCodigoSelecionado.equals("")) {
                selecionaServico(serCodigoSelecionado);
                if (servicoSelecionado == null) {
                    serCodigoSelecionado = "";
                    edtServico.setText("");
                }
            }
        }
    }

    /**
     * Profissionais que fazem o serviço escolhido; a primeira opção é qualquer profissional.
     */
    public class ProcessoProfissionais extends AsyncTask<String, String, Boolean> {

        private Context context;
        private String serCodigo;
        private final ArrayList<FilterLV> filterList = new ArrayList<>();

        ProcessoProfissionais(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            serCodigo = params[0];

            FilterLV qualquer = new FilterLV();
            qualquer.setFilter_cod("-1");
            qualquer.setFilter_text(getString(R.string.selecao_qualquer_profissional));
            filterList.add(qualquer);

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&sercodigo=" + serCodigo + "&id=" + id;
            Log.e("Url Profissionais", url);

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("profissionais");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String apelido = jo.getString("Pes_Apelido");
                        FilterLV filterLV = new FilterLV();
                        filterLV.setFilter_cod(jo.getString("Pes_Codigo"));
                        filterLV.setFilter_text(apelido.equals("") || apelido.equals("null") ? jo.getString("Pes_Nome") : apelido);
                        filterLV.setFilter_image(jo.getString("PAF_Imagem"));
                        filterList.add(filterLV);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Uma resposta de um serviço escolhido antes é ignorada.
            if (!serCodigo.equals(serCodigoSelecionado)) {
                return;
            }
            adpFilterProfissional = new FilterAdapter(context, filterList);
            edtProfissional.setEnabled(true);
        }
    }
}
