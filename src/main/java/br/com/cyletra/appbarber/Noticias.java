/*
 * Shows a pull-to-refresh list of news items for the user id stored in preferences. On create, and
 * on every refresh or retry, it checks connectivity, then a background task fetches the items as
 * JSON and splits each field into parallel lists. It hands those lists to the UI thread, which
 * builds adapter rows or an empty state. Tapping a row reports an unread item as read through a
 * second task, flips its local flag and opens a detail screen with a shared-image transition. All
 * of these steps move the one shared progress layout between its loading, content, empty and error
 * states.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.NoticiasAdapter;
import br.com.cyletra.appbarber.domain.NoticiasItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerTransition;
import br.com.cyletra.appbarber.parcelables.NoticiaItemParcelable;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The adapter built in createListView is given this activity as its click listener, so row taps
 * arrive in onClickListener below.
 */
public class Noticias extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
		RecyclerViewOnClickListenerTransition {
	private Funcoes funcoes;
	public Context context = this;
	public Activity activity = this;
	/**
	 * Read once in onCreate and sent as args[0] of each fetch; it must be set before the first
	 * executaProcessoNoticia call.
	 */
	private String IdUsuario;
	private SuperRecyclerView listViewV;
	private ProgressLinearLayout progressActivity;
	private View.OnClickListener errorClickListener;
	private Drawable emptyDrawable;
	private Drawable errorDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticias);
		funcoes = new Funcoes(context, activity);
		Toolbar toolbar = findViewById(R.id.tbNoticias);
		TextView tvTitulo = findViewById(com.startapp.appbarber.R.id.toolbar_title);
		tvTitulo.setText(getResources().getString(R.string.menuNoticias));
		funcoes.CriaNavigationDrawer(this, toolbar);

		progressActivity = findViewById(R.id.progressActivity);
		emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_newspaper2).colorRes(R.color.primary_color);
		errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
		// Retry goes back through executaProcessoNoticia, so the connectivity check is repeated
		// before any new request.
		errorClickListener = view -> executaProcessoNoticia();

		listViewV = findViewById(R.id.ListaNoticias);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listViewV.setLayoutManager(mLayoutManager);
		// Set before the refresh listener and the first fetch, because both end up passing this
		// value to ProcessoNoticia.
		IdUsuario = funcoes.RecuperaPreferencias("id");
		listViewV.setRefreshListener(this);
		listViewV.setRefreshingColorResources(android.R.color.holo_orange_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		executaProcessoNoticia();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// With CLEAR_TOP and SINGLE_TOP, an existing MenuPrincipal is brought forward and the
		// activities above it, this one included, are removed. The default back behaviour is not
		// used.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(context, MenuPrincipal.class);
		startActivity(intent);
	}

	public void executaProcessoNoticia() {
		if (funcoes.verificaConexao()) {
			// onPreExecute switches this to loading straight away, so content shows only briefly
			// before the task starts.
			progressActivity.showContent();
			new ProcessoNoticia().execute(IdUsuario);
		} else {
			progressActivity.showError(errorDrawable, getString(R.string.sem_conexao),
					getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
		}
	}

	/**
	 * The class is static, so it keeps no reference to the activity. args[0] is the item's NUs
	 * code and args[1] is the user id. The reply is parsed, but onProgressUpdate is empty and the
	 * result is always 1, so the screen never reacts to it.
	 */
	public static class ProcessoMarcaLidoNotificacao extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... args) {
			String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaNoticiaUsuarioLido&nuscodigo=" + args[0] + "&id=" + args[1];
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);
			String erro = null;
			String resultado = null;
			if (json != null) {
				try {
					JSONArray result = json.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject c = result.getJSONObject(i);
						// erro and resultado keep the last non-empty value seen across rows. A
						// missing key makes getString throw JSONException, which ends the loop and
						// skips the sleep.
						if (!c.getString("erro").isEmpty()) {
							erro = c.getString("erro");
						}
						if (!c.getString("resultado").isEmpty()) {
							resultado = c.getString("resultado");
						}
						publishProgress(erro, resultado);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 1;
		}

		protected void onProgressUpdate(String... resposta) {

		}
	}

	/**
	 * An inner, non-static class so its callbacks can reach progressActivity and createListView.
	 */
	public class ProcessoNoticia extends AsyncTask<String, ArrayList<String>, Integer> {

		protected void onPreExecute() {
			progressActivity.showLoading();
		}

		protected Integer doInBackground(String... args) {
			String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaNoticia&tipo=1&id=" + args[0];
			ArrayList<String> ArrayNome = new ArrayList<>();
			ArrayList<String> ArrayDescricao = new ArrayList<>();
			ArrayList<String> ArrayTitulo = new ArrayList<>();
			ArrayList<String> ArrayCodigo = new ArrayList<>();
			ArrayList<String> ArrayUrlIcone = new ArrayList<>();
			ArrayList<String> ArrayLida = new ArrayList<>();
			ArrayList<String> ArrayCodUsu = new ArrayList<>();
			ArrayList<String> ArrayData = new ArrayList<>();
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);
			if (json != null) {
				try {
					JSONArray buscaNoticia = json.getJSONArray("buscaNoticia");
					// Each row adds one entry to every list, so index i means the same item in all
					// of them. A missing required key throws before publishProgress, and nothing
					// is published for that fetch.
					for (int i = 0; i < buscaNoticia.length(); i++) {
						JSONObject c = buscaNoticia.getJSONObject(i);
						String nome = c.getString("Pes_Nome");
						String descricao = c.getString("Not_Descricao");
						String titulo = c.getString("Not_Titulo");
						String codigo = c.getString("Not_Codigo");
						String urlicon = c.getString("Not_Imagem");
						String lida = c.getString("NUs_Lida");
						ArrayNome.add(nome);
						ArrayDescricao.add(descricao);
						ArrayTitulo.add(titulo);
						ArrayCodigo.add(codigo);
						ArrayUrlIcone.add(urlicon);
						ArrayLida.add(lida);
						ArrayCodUsu.add(c.getString("NUs_Codigo"));
						// The start date is optional. An empty string keeps ArrayData the same
						// length as the other lists.
						if (c.has("Not_Dat_Inicio")) {
							ArrayData.add(c.getString("Not_Dat_Inicio"));
						} else {
							ArrayData.add("");
						}
					}
					// The argument order must match createListView's parameters: description,
					// title, code, icon URL, read flag, NUs code, date. This gives resposta[0] to
					// resposta[6].
					publishProgress(ArrayDescricao, ArrayTitulo, ArrayCodigo, ArrayUrlIcone, ArrayLida, ArrayCodUsu, ArrayData);
					try {
						Thread.sleep(200);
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
		 * If json was null or parsing failed, nothing was published and the layout is still
		 * loading, so this switches it to content. If createListView already showed the empty
		 * state, isLoading is false and that state stays.
		 */
		protected void onPostExecute(Integer result) {
			try {
				if (progressActivity.isLoading()) {
					progressActivity.showContent();
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Runs on the UI thread, so createListView can touch views.
		 */
		protected void onProgressUpdate(ArrayList<String>... resposta) {
			createListView(resposta[0], resposta[1], resposta[2], resposta[3], resposta[4], resposta[5], resposta[6]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The last login is stored as epoch milliseconds. Exceptions are swallowed so that the
			// badge is still cleared below.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(funcoes.RecuperaPreferenciasLong("lastLogin"));
			Utils.sessionVerify(context, cal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the launcher icon badge count every time the screen comes back to the foreground.
		ShortcutBadger.removeCount(getApplicationContext());
	}

	private void createListView(ArrayList<String> ArrayDescricao, ArrayList<String> ArrayTitulo, ArrayList<String> ArrayCodigo,
								ArrayList<String> ArrayUrlIcone, ArrayList<String> ArrayLido, ArrayList<String> ArrayCodUsuario, ArrayList<String> ArrayData) {
		ArrayList<NoticiasItemLV> items = new ArrayList<>();
		// Titles decide emptiness. This holds for all the lists because each fetch fills them to
		// the same length.
		if (ArrayTitulo.size() > 0) {
			if (!progressActivity.isContent()) {
				progressActivity.showContent();
			}
			for (int i = 0; i < ArrayTitulo.size(); i++) {
				// Not_Codigo must be numeric. A value like "12a" throws NumberFormatException
				// here, on the UI thread.
				NoticiasItemLV item = new NoticiasItemLV(ArrayTitulo.get(i), ArrayDescricao.get(i), ArrayUrlIcone.get(i),
						Integer.parseInt(ArrayCodigo.get(i)), ArrayLido.get(i), ArrayCodUsuario.get(i), ArrayData.get(i));
				items.add(item);
			}
			// Each fetch builds a fresh adapter that replaces the previous one, rather than
			// updating its data.
			NoticiasAdapter adapter = new NoticiasAdapter(this, items);
			adapter.setRecyclerViewOnClickListenerTransition(this);
			listViewV.setAdapter(adapter);
		} else {
			progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhuma_noticia), getString(R.string.nao_ha_noticia));
		}
	}

	@Override
	public void onRefresh() {
		executaProcessoNoticia();
	}

	public void onClickListener(View view, int position, ImageView shareImageView) {
		NoticiasAdapter adapter = (NoticiasAdapter) listViewV.getAdapter();
		NoticiasItemLV CurrentItem = adapter.getItemHistorico(position);
		TextView TeE = new TextView(context);
		TeE.setText(CurrentItem.getDescricao());
		Linkify.addLinks(TeE, Linkify.WEB_URLS);
		TeE.setLinksClickable(true);
		// "0" marks an unread item. It is set to "1" locally without waiting for the server, and
		// the adapter is notified so the row redraws. A second tap sends nothing.
		if (CurrentItem.getLida().equals("0")) {
			// The preference "id" is read again here instead of using IdUsuario.
			new ProcessoMarcaLidoNotificacao().execute(CurrentItem.getNuscodigo(), funcoes.RecuperaPreferencias("id"));
			CurrentItem.setLida("1");
			adapter.notifyDataSetChanged();
		}
		Intent i = new Intent();
		i.setClass(context, NewsActivity.class);
		NoticiaItemParcelable item = new NoticiaItemParcelable();
		item.setData(CurrentItem.getData());
		item.setTitle(CurrentItem.getTitulo());
		item.setDescricao(CurrentItem.getDescricao());
		item.setUrlImagem(CurrentItem.getIconeRid());
		i.putExtra("noticiaParcelable", item);
		// The same transition name goes both into the extra and into the animation options, so the
		// detail screen can match its image to shareImageView.
		i.putExtra("sharedImage", ViewCompat.getTransitionName(shareImageView));
		ActivityOptionsCompat options = ActivityOptionsCompat.
				makeSceneTransitionAnimation(this, shareImageView, ViewCompat.getTransitionName(shareImageView));
		context.startActivity(i, options.toBundle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.noticias, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed to EasyImage. Cancelled or failed results return
		// without any callback.
		if (resultCode == RESULT_OK) {
			EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
				@Override
				public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
				}

				@Override
				public void onImagesPicked(List<File> imageFile, EasyImage.ImageSource source, int type) {
					Intent i = new Intent();
					// Only the first picked file is forwarded. The request tag "fotoperfil" and
					// the source name go with it to ControlaImagem.
					i.putExtra("file", imageFile.get(0).getPath());
					i.putExtra("source", source.toString());
					i.putExtra("request", "fotoperfil");
					i.setClass(context, ControlaImagem.class);
					startActivity(i);
				}

				@Override
				public void onCanceled(EasyImage.ImageSource source, int type) {
				}
			});
		}
	}
}
