/*
 * Shows the signed-in customer's discount coupons in a RecyclerView and lets the user share one as
 * text. onCreate sets up the toolbar, drawer, list and pull-to-refresh, then calls buscaCupons,
 * which starts PocessoBuscaCupons. That task fetches JSON for the stored customer id on a
 * background thread and splits each result row into parallel string lists. It hands them to the UI
 * thread, where createListView zips them into CupomLV items and installs a new adapter, or shows
 * the empty state. Tapping a row opens a bottom sheet whose share option sends a plain-text
 * intent.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.CupomAdapter;
import br.com.cyletra.appbarber.domain.CupomLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cupons
 */
public class Cupom extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

  /**
   * Aliases of this, so the inner task class and the lambdas can reach the activity without a
   * qualified this.
   */
  private Context context = this;
  private Activity activity = this;
  private RecyclerView rv_cupom;
  private ProgressLinearLayout progressActivity;
  private SwipeRefreshLayout swipeContainerCupom;
  private Drawable emptyDrawable;

  private Funcoes funcoes;
  /**
   * Customer id, read once in onCreate and appended to the request URL, so every refresh asks for
   * the same customer.
   */
  private String id;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cupom);

    // Must exist before the preference read and the drawer setup below, since both go through it.
    funcoes = new Funcoes(context);

    //Recupera as preferências
    id = funcoes.RecuperaPreferencias("id");

    //Cria a ToolBar
    Toolbar toolbar = findViewById(R.id.tbCupom);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true); //define Botão MENU (de voltar)!
    }
    // Remove o nome do app na toolbar
    setTitle("");
    //Cria o Navigation Drawer
    funcoes.CriaNavigationDrawer(this, toolbar);

    TextView tvToolbar = findViewById(com.startapp.appbarber.R.id.toolbar_title);
    tvToolbar.setText(getResources().getString(R.string.menuCupom));

    swipeContainerCupom = findViewById(R.id.swipeContainerCupom);

    progressActivity = findViewById(R.id.progressActivity);
    rv_cupom = findViewById(R.id.rv_cupom);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    rv_cupom.setLayoutManager(layoutManager);

    emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_ticket_alt).colorRes(R.color.primary_color);

    // Pull-to-refresh reruns the same fetch; the spinner it starts is cleared in onPostExecute.
    swipeContainerCupom.setOnRefreshListener(this::buscaCupons);

    buscaCupons();

  }

  /**
   * Busca cupons
   */
  private void buscaCupons() {
    // execute calls onPreExecute on this thread, which right away switches the layout to its
    // loading state.
    progressActivity.showContent();
    PocessoBuscaCupons pf = new PocessoBuscaCupons();
    pf.execute();
  }

  /**
   * Busca os cupons do cliente na web service
   */
  public class PocessoBuscaCupons extends AsyncTask<String, ArrayList<String>, Integer> {

    PocessoBuscaCupons() {
    }

    @Override
    protected void onPreExecute() {
      // Replaces the list with the loading view until results or the empty state arrive.
      progressActivity.showLoading();
    }

    @Override
    protected Integer doInBackground(String... strings) {
      // tipo is fixed at 1, and id is appended as stored, without encoding.
      String URL = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaCupomDesconto&tipo=1&id=" + id;

      // Cria os ArrayList
      ArrayList<String> listaCDe_Codigo = new ArrayList<>();
      // The lists are parallel: index i in every list belongs to result row i.
      ArrayList<String> listaCadastro = new ArrayList<>();
      ArrayList<String> listaCodigoItem = new ArrayList<>();
      ArrayList<String> listaCupom = new ArrayList<>();
      ArrayList<String> listaDataCadastro = new ArrayList<>();
      ArrayList<String> listaDataFim = new ArrayList<>();
      ArrayList<String> listaDescontoDescricao = new ArrayList<>();
      ArrayList<String> listaDescricao = new ArrayList<>();
      ArrayList<String> listaHabilitado = new ArrayList<>();
      ArrayList<String> listaItem = new ArrayList<>();
      ArrayList<String> listaQtdPorCliente = new ArrayList<>();

      JSONParser jParser = new JSONParser();
      // Blocking network call, allowed here because doInBackground runs off the UI thread; a null
      // reply skips parsing and publishes nothing.
      JSONObject json = jParser.getJSONFromUrl(URL);

      if (json != null) {
        try {
          // getJSONArray and each getString throw if a key is missing, so one malformed row aborts
          // the whole parse and nothing is published.
          JSONArray jResult = json.getJSONArray("result");
          for (int i = 0; i < jResult.length(); i++) {
            JSONObject jo = jResult.getJSONObject(i);
            listaCDe_Codigo.add(jo.getString("CDe_Codigo"));
            listaDescricao.add(jo.getString("Descricao"));
            listaCadastro.add(jo.getString("Cadastro"));
            listaCodigoItem.add(jo.getString("CodigoItem"));
            listaCupom.add(jo.getString("Cupom"));
            listaDataCadastro.add(jo.getString("DataCadastro"));
            listaDataFim.add(jo.getString("DataFim"));
            listaDescontoDescricao.add(jo.getString("DescontoDescricao"));
            listaHabilitado.add(jo.getString("Habilitado"));
            listaItem.add(jo.getString("Item"));
            listaQtdPorCliente.add(jo.getString("QtdPorCliente"));
          }
          // The argument order fixes the indices read in onProgressUpdate: 0 is CDe_Codigo, 1
          // Descricao, 2 Cadastro, 3 CodigoItem, 4 Cupom, 5 DataCadastro, 6 DataFim, 7
          // DescontoDescricao, 8 Habilitado, 9 Item, 10 QtdPorCliente.
          this.publishProgress(listaCDe_Codigo, listaDescricao, listaCadastro, listaCodigoItem, listaCupom,
              listaDataCadastro, listaDataFim, listaDescontoDescricao, listaHabilitado, listaItem,
              listaQtdPorCliente);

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

    @Override
    protected void onPostExecute(Integer result) {
      try {
        // Switches only if still loading, so an empty state set by createListView is kept instead
        // of being replaced by a blank list.
        if (progressActivity.isLoading())
          progressActivity.showContent();
        // Stops the swipe spinner after every run, whether or not the swipe started it.
        swipeContainerCupom.setRefreshing(false);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(ArrayList<String>... values) {
      // Runs on the UI thread, so createListView can touch views; the indices follow the
      // publishProgress order.
      createListView(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7],
          values[8], values[9], values[10]);
    }
  }

  /**
   * Cria o Recicler View com os cupons do cliente
   * 
   * @param listaCDe_Codigo
   * @param listaDescricao
   * @param listaCadastro
   * @param listaCodigoItem
   * @param listaCupom
   * @param listaDataCadastro
   * @param listaDataFim
   * @param listaDescontoDescricao
   * @param listaHabilitado
   * @param listaItem
   * @param listaQtdPorCliente
   */
  private void createListView(ArrayList<String> listaCDe_Codigo, ArrayList<String> listaDescricao,
                              ArrayList<String> listaCadastro, ArrayList<String> listaCodigoItem,
                              ArrayList<String> listaCupom, ArrayList<String> listaDataCadastro,
                              ArrayList<String> listaDataFim, ArrayList<String> listaDescontoDescricao,
                              ArrayList<String> listaHabilitado, ArrayList<String> listaItem,
                              ArrayList<String> listaQtdPorCliente) {

    // With two result rows, the list ends up holding two CupomLV objects built from index 0 and
    // index 1 of each list.
    ArrayList<CupomLV> spotList = new ArrayList<>();
    // Zero rows leads to the else branch, which shows the ticket icon with the "no coupons" text.
    if (listaCDe_Codigo.size() > 0) {
      // Mostra o conteúdo se ele não estiver sendo exibido
      if (!progressActivity.isContent()) {
        progressActivity.showContent();
      }
      for (int i = 0; i < listaCDe_Codigo.size(); i++) {
        // CupomLV takes its nine values in this order, so reordering these arguments would swap
        // fields on screen.
        spotList.add(new CupomLV(listaCDe_Codigo.get(i), listaDescricao.get(i), listaDataCadastro.get(i),
            listaDataFim.get(i), listaDescontoDescricao.get(i), listaCadastro.get(i), listaItem.get(i),
            listaCupom.get(i), listaHabilitado.get(i)));
      }
      // Each fetch builds a new adapter that replaces the old list, and the adapter sends row taps
      // back to onClickListener below.
      CupomAdapter ca = new CupomAdapter(context, spotList);
      ca.setRecyclerViewOnClickListenerHack(this);

      rv_cupom.setAdapter(ca);
    } else {
      progressActivity.showEmpty(
          emptyDrawable,
          getString(R.string.nenhum_cupom),
          "");
    }
  }

  @Override
  public void onClickListener(View view, int position) {
    // Null until a fetch has produced at least one row, because the adapter is only set in the
    // non-empty branch.
    CupomAdapter cupomAdapter = (CupomAdapter) rv_cupom.getAdapter();

    if (cupomAdapter != null) {
      CupomLV cupomLV = cupomAdapter.getItem(position);

      BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
      mBottomSheetDialog.setTitle(getString(R.string.o_que_deseja_fazer));
      // Inflated with a null parent because the dialog, not a view group, owns the sheet's layout.
      View sheetView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_share, null);
      mBottomSheetDialog.setContentView(sheetView);
      mBottomSheetDialog.show();

      LinearLayout share = sheetView.findViewById(R.id.layout_bottomsheet_share);

      share.setOnClickListener(view12 -> {
        // Fills the message template with the coupon code, discount, item and the stored "empresa"
        // preference.
        String sharingBody = context.getString(R.string.compartilhar_cupom_msg,
            cupomLV.getCupom(), cupomLV.getDesconto(), cupomLV.getItem(), funcoes.RecuperaPreferencias("empresa"));

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingBody);

        // The chooser lets the user pick the app that receives the text, and the sheet is closed
        // after the chooser is started.
        context.startActivity(
            Intent.createChooser(sharingIntent, context.getString(R.string.compartilhar_cupom)));
        mBottomSheetDialog.dismiss();
      });
    }
  }
}
