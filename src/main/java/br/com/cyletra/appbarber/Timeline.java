package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.PostsAdapter;
import br.com.cyletra.appbarber.domain.PostsItemLV;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rede social: the posts of the salon, newest first. Each post can be edited, deleted, reported or
 * shared through PostsAdapter; the button opens TimelineEditPost to write a new one. Both the new
 * post and an edit come back under NEWPOST_REQUEST, and RESULT_OK reloads the list.
 */
public class Timeline extends AppCompatActivity {

	/**
	 * Request code of TimelineEditPost, for a new post (here) and for an edit (PostsAdapter).
	 */
	public static final int NEWPOST_REQUEST = 1052;

	private Context context = this;
	private Activity activity = this;
	private Funcoes funcoes;
	private String id;
	private RecyclerView rv_timeline;
	private ProgressLinearLayout progressActivity;
	private SwipeRefreshLayout swipeContainerTimeline;
	private Drawable emptyDrawable;
	private Drawable errorDrawable;
	private View.OnClickListener errorClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rows show their photos in SimpleDraweeView, which needs Fresco set up before any row
		// is inflated; this screen may be the first to need it.
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(this);
		}
		setContentView(R.layout.activity_timeline);

		funcoes = new Funcoes(context, activity);

		//Recupera as preferências
		id = funcoes.RecuperaPreferencias("id");

		//Cria a ToolBar
		Toolbar toolbar = findViewById(R.id.tbTimeline);
		setSupportActionBar(toolbar);
		// Remove o nome do app na toolbar
		setTitle("");
		//Cria o Navigation Drawer
		funcoes.CriaNavigationDrawer(this, toolbar);

		TextView tvToolbar = findViewById(com.startapp.appbarber.R.id.toolbar_title);
		tvToolbar.setText(getString(R.string.menu_social));

		progressActivity = findViewById(R.id.progressActivity);
		swipeContainerTimeline = findViewById(R.id.swipeContainerTimeline);
		rv_timeline = findViewById(R.id.rv_timeline);
		rv_timeline.setLayoutManager(new LinearLayoutManager(context));

		emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_comments).colorRes(R.color.primary_color);
		errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
		errorClickListener = view -> buscaPostagens();

		swipeContainerTimeline.setOnRefreshListener(this::buscaPostagens);

		FloatingActionButton fabNovoPost = findViewById(R.id.fabNovoPost);
		fabNovoPost.setOnClickListener(view -> {
			// No extras: TimelineEditPost then creates a new post.
			Intent intent = new Intent();
			intent.setClass(context, TimelineEditPost.class);
			startActivityForResult(intent, NEWPOST_REQUEST);
		});

		buscaPostagens();
	}

	/**
	 * Loads the posts again, or shows the offline state with a retry button.
	 */
	private void buscaPostagens() {
		if (funcoes.verificaConexao()) {
			// showContent first clears an earlier error or empty state; onPreExecute then shows
			// the loading state.
			progressActivity.showContent();
			new ProcessoBuscaPostagens().execute(id);
		} else {
			swipeContainerTimeline.setRefreshing(false);
			progressActivity.showError(errorDrawable, getString(R.string.sem_conexao),
					getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
		}
	}

	/**
	 * Busca as postagens do salão na web service. args[0] is the session id.
	 */
	public class ProcessoBuscaPostagens extends AsyncTask<String, ArrayList<PostsItemLV>, Integer> {

		@Override
		protected void onPreExecute() {
			progressActivity.showLoading();
		}

		@Override
		protected Integer doInBackground(String... args) {
			String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPostagem&id=" + args[0];

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);

			// A null response or a missing key publishes nothing: onPostExecute then shows the
			// connection failure.
			if (json != null) {
				try {
					ArrayList<PostsItemLV> posts = new ArrayList<>();
					JSONArray result = json.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject c = result.getJSONObject(i);
						posts.add(new PostsItemLV(
								c.getString("Usu_Nome"),
								c.getString("Usu_Imagem"),
								c.getString("Pos_Imagem"),
								c.getString("Pos_Dat_Cadastro"),
								c.getString("Pos_Curtidas"),
								c.getString("Pos_Curtiu"),
								c.getString("Pos_Descricao"),
								c.getString("Pos_Codigo"),
								c.getString("Usu_Codigo")));
					}
					publishProgress(posts);
					return 1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@SafeVarargs
		@Override
		protected final void onProgressUpdate(ArrayList<PostsItemLV>... values) {
			createListView(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Still loading means nothing was published: the request or the parse failed.
				if (progressActivity.isLoading()) {
					progressActivity.showError(errorDrawable, getString(R.string.falha_conexao), "",
							getString(R.string.tentar_novamente), errorClickListener);
				}
				// Runs on every outcome, so the swipe spinner always stops.
				swipeContainerTimeline.setRefreshing(false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the posts, or the empty state when there are none. The adapter keeps this list, so its
	 * own removals (delete) change it too.
	 */
	private void createListView(ArrayList<PostsItemLV> posts) {
		if (posts.size() > 0) {
			progressActivity.showContent();
			rv_timeline.setAdapter(new PostsAdapter(activity, context, posts));
		} else {
			rv_timeline.setAdapter(null);
			progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhuma_postagem),
					getString(R.string.nenhuma_postagem_msg));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new or edited post was saved: reload, so it shows as the server has it.
		if (requestCode == NEWPOST_REQUEST && resultCode == RESULT_OK) {
			buscaPostagens();
		}
	}
}
