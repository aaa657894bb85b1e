/*
 * Shows the details of one establishment whose data arrives as intent extras: a collapsing header
 * with name, city, photo pager and rating, a set of tabs, and a button that sends a registration
 * request. onCreate reads the extras, wires the header, toolbar and tabs, and starts two
 * background fetches keyed by codigo. The image fetch fills three shared lists and then builds the
 * photo pager; the rating fetch sets hasRating, which the header listener also reads. The options
 * menu and the image fetch can finish in either order, so each of them can make the expand-image
 * item visible. The button's server reply code decides between a toast, a confirmation screen, the
 * login screen or a success dialog.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.MyPagerAdapter;
import br.com.cyletra.appbarber.adapters.TabsMaisDetalhesAdapter;
import br.com.cyletra.appbarber.processos.ProcessoIndicaNaoCredenciado;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaisDetalhes extends AppCompatActivity {
	private Context context;
	private String codigo;
	private String siscodigo;
	private String nome;
	private String endereco;
	private String telefone;
	private String cidade;
	private String latitude;
	private String longitude;
	/**
	 * Set only from the extras; when true the request button is hidden and the tab adapter is told
	 * so.
	 */
	private Boolean isContato=false;
	/**
	 * Written by ProcessoBuscaRating on its background thread and read on the UI thread by the
	 * header listener and by the rating update.
	 */
	private Boolean hasRating=false;
	private String email;
	private String imagem;
	private String distancia;
	private String mensagem;
	private String credenciado;

	/**
	 * These three lists are cleared and refilled by ProcessoBuscaImagem; imagemSalao alone decides
	 * how many photo pages exist and whether the expand item is shown.
	 */
	private final ArrayList<String> codigoImg = new ArrayList<> ();
	private final ArrayList<String> imagemSalao = new ArrayList<> ();
	private final ArrayList<String> pimcodigo = new ArrayList<> ();

	private ViewPager mFramePager;
	private SlidingTabLayout mSlidingTabLayout;
	private TextView txtHeaderTitle, txtHeaderSubtitle, headerNota;
	private RatingBar headerRating;
	private LinearLayout layout_rating;
	private Menu mMenu;
	private SimpleDraweeView imgHeaderImage;
	private CircleIndicator titleIndicator;

	private Funcoes funcoes;

	/**
	 * nome and cidade start empty so the title calls and the cidade.equals("") check in the header
	 * listener have a non-null value even without extras.
	 */
	public MaisDetalhes() {
		this.nome = "";
		this.cidade = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mais_detalhes);
		context = this;
		funcoes = new Funcoes(context,this);
		final Toolbar toolbar = findViewById(R.id.toolbarDetalhes);

		final Bundle extras = getIntent().getExtras();

		// Each getString falls back to "", so later equals("") checks treat a missing extra the
		// same as an empty one.
		if (extras!=null)
		{
			this.nome = extras.getString("nome","");
			this.endereco = extras.getString("endereco","");
			this.telefone = extras.getString("telefone","");
			this.cidade = extras.getString("cidade","");
			this.latitude = extras.getString("latitude","");
			this.longitude = extras.getString("longitude","");
			this.email = extras.getString("email","");
			this.imagem = extras.getString("imagem","");
			this.distancia = extras.getString("distancia","");
			this.codigo = extras.getString("codigo","");
			this.siscodigo = extras.getString("sistema","");
			this.mensagem = extras.getString("mensagem","");
			this.credenciado = extras.getString("credenciado","");
			this.isContato = extras.getBoolean("isContato",false);
		}

		txtHeaderTitle = findViewById(R.id.headerTitle);
		txtHeaderSubtitle = findViewById(R.id.headerSubtitle);
		headerNota = findViewById(R.id.headerNota);
		headerRating = findViewById(R.id.headerRating);
		imgHeaderImage = findViewById(R.id.headerImage);
		titleIndicator = findViewById(R.id.cpi);
		layout_rating = findViewById(R.id.layout_rating);
		DrawableCompat.setTint(headerRating.getProgressDrawable(), Color.YELLOW);

		final Button btnSolicitarCadastro = findViewById(R.id.btnSolicitarCadastro);

		// In contact mode no registration request can be sent from this screen.
		if (this.isContato)
			btnSolicitarCadastro.setVisibility(View.GONE);

		final AppBarLayout appbar = findViewById (R.id.app_bar_layout);
		final SlidingTabLayout stl_tabs_detalhes = findViewById (R.id.stl_tabs_detalhes);
		final ViewPager vp_tabs_detalhes = findViewById (R.id.vp_tabs_detalhes);
		
		try {
			// On the first offset call the listener records the total scroll range and hides the
			// header views. After that, an offset equal to minus the range means fully collapsed.
			// Example: range 300, offset -300 gives 0, so the views are hidden and isVisible is
			// set to true. Any other offset shows them once, then clears isVisible so they are not
			// shown again until the bar collapses. Because isVisible starts true, the first
			// expanded layout shows the header.
			appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				boolean isVisible = true;
				int scrollRange = -1;

				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					if (scrollRange == -1) {
						scrollRange = appBarLayout.getTotalScrollRange();

						txtHeaderTitle.setVisibility(View.GONE);
						txtHeaderSubtitle.setVisibility(View.GONE);
						titleIndicator.setVisibility(View.GONE);
						imgHeaderImage.setVisibility(View.GONE);
						if (hasRating)
							layout_rating.setVisibility(View.GONE);
					}

					if (scrollRange + verticalOffset == 0) {
						txtHeaderTitle.setVisibility(View.GONE);
						txtHeaderSubtitle.setVisibility(View.GONE);
						titleIndicator.setVisibility(View.GONE);
						imgHeaderImage.setVisibility(View.GONE);
						headerNota.setVisibility(View.GONE);
						if (hasRating)
							headerRating.setVisibility(View.GONE);

						isVisible = true;

					} else if(isVisible) {
						txtHeaderTitle.setVisibility(View.VISIBLE);
						titleIndicator.setVisibility(View.VISIBLE);
						imgHeaderImage.setVisibility(View.VISIBLE);
						headerNota.setVisibility(View.VISIBLE);
						if (hasRating)
							headerRating.setVisibility(View.VISIBLE);

						// The subtitle is shown only when there is a city to display.
						if (cidade.equals(""))
							txtHeaderSubtitle.setVisibility(View.GONE);
						else
							txtHeaderSubtitle.setVisibility(View.VISIBLE);

						isVisible = false;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty image extra is replaced by a fixed URL so Uri.parse gets a non-empty string;
		// the view then shows its own fallback.
		final String urlImagem = imagem.equals("") ? "http://about:blank" : imagem;

		imgHeaderImage.setImageURI (Uri.parse(urlImagem));

		txtHeaderTitle.setText(nome);
		txtHeaderSubtitle.setText(cidade);

		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The toolbar repeats the header's name and city so they stay visible once the header
		// collapses.
		setTitle (nome);
		getSupportActionBar().setSubtitle (cidade);

		// The tab fragments receive the establishment code and the contact flag.
		vp_tabs_detalhes.setAdapter (new TabsMaisDetalhesAdapter (getSupportFragmentManager(),this,codigo,this.isContato));

		stl_tabs_detalhes.setBackgroundColor (getResources().getColor (android.R.color.white));
		stl_tabs_detalhes.setSelectedIndicatorColors (getResources().getColor (R.color.primary_color_dark));
		stl_tabs_detalhes.setDistributeEvenly (true);
		stl_tabs_detalhes.setTextSize (10);

		stl_tabs_detalhes.setViewPager (vp_tabs_detalhes);
		
		// When credenciado is "1" the request goes through ProcessoEnviaContato. It reads its ten
		// values by position: code, establishment email, user name, user email, mobile, password,
		// token, image, pcacodigo and ddi, in that order. Any other credenciado value sends an
		// indication instead and shows the mensagem extra right away, without waiting for the
		// server.
		btnSolicitarCadastro.setOnClickListener(v -> {
			if (credenciado.equals("1"))
				new ProcessoEnviaContato(context).execute(codigo,email,funcoes.RecuperaPreferencias("pcanome"),funcoes.RecuperaPreferencias("pcaemail"),funcoes.RecuperaPreferencias("pcacelular"),funcoes.RecuperaPreferencias("ususenha"),funcoes.RecuperaPreferencias("tokenGCM"),funcoes.RecuperaPreferencias("pcaimagem"),funcoes.RecuperaPreferencias("pcacodigo"),funcoes.RecuperaPreferencias("pcaddi"));
			else {
				new ProcessoIndicaNaoCredenciado(context).execute(codigo,email,nome,siscodigo);
				Toast toast = Toast.makeText(context, mensagem, Toast.LENGTH_LONG);
				toast.show();
			}
		});

		// Both fetches use the same establishment code and deliver their results through
		// onProgressUpdate, which runs on the UI thread.
		new ProcessoBuscaImagem().execute(codigo);
		new ProcessoBuscaRating().execute(codigo);
	}

	/**
	 * Fetches the average rating. The loop overwrites media on every row, so the last row decides.
	 * Rows ["4.5", ""] leave media "" and hasRating false. An empty result sets hasRating false. A
	 * null response leaves hasRating unchanged.
	 */
	public class ProcessoBuscaRating extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int retorno = 1;

			final String urlImages = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPessoaAvaliacao&tipo=6&empresa=" + params [0];
			final JSONParser jParser = new JSONParser();

			// Spaces in the URL are escaped because the code value is appended unencoded.
			final JSONObject json = jParser.getJSONFromUrl(urlImages.replace(" ","%20"));

			String media = "";

			if (json!=null)
			{
				try {
					final JSONArray arrayJson = json.getJSONArray("result");

					if (arrayJson.length()>0) {
						for (int i = 0; i < arrayJson.length(); i++) {
							final JSONObject jObject = arrayJson.getJSONObject(i);

							media = "";

							if (!jObject.getString("Media").isEmpty())
								media = jObject.getString("Media");

							hasRating = !media.equals("");
						}
					} else
						hasRating = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The rating is passed through publishProgress so the views are updated on the UI
			// thread.
			publishProgress(media);

			return retorno;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (hasRating) {
				// The same Media string drives both the stars and the text. This runs only when
				// hasRating is true, which means media is non-empty.
				headerRating.setRating(Float.parseFloat(values[0]));
				headerNota.setText(values[0]);
				layout_rating.setVisibility(View.VISIBLE);
			} else
				layout_rating.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the establishment's photos into the shared lists. They are cleared first so a
	 * repeated run does not append to old results. A JSONException part-way through keeps the rows
	 * already added.
	 */
	public class ProcessoBuscaImagem extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int retorno = 1;

			final String urlImages = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPessoaImagem&tipo=3&pescodigo=" + params [0];
			final JSONParser jParser = new JSONParser();

			codigoImg.clear();
			imagemSalao.clear();
			pimcodigo.clear();

			final JSONObject json = jParser.getJSONFromUrl(urlImages.replace(" ","%20"));

			if (json!=null)
			{
				try {
					final JSONArray arrayJson = json.getJSONArray("result");

					if (arrayJson.length()>0) {
						for (int i = 0; i < arrayJson.length(); i++) {
							final JSONObject jObject = arrayJson.getJSONObject(i);

							if (!jObject.getString("Pes_Codigo").isEmpty())
								codigoImg.add(jObject.getString("Pes_Codigo"));

							if (!jObject.getString("PIm_Imagem").isEmpty())
								imagemSalao.add(jObject.getString("PIm_Imagem"));

							if (!jObject.getString("PIm_Codigo").isEmpty())
								pimcodigo.add(jObject.getString("PIm_Codigo"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Called with no values only to reach the UI thread, where initViewPager reads the
			// lists directly.
			publishProgress();

			return retorno;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			initViewPager (codigoImg, imagemSalao, pimcodigo);
		}
	}

	/**
	 * Builds one pager page per photo URL. With no photos it builds a single page with an empty
	 * URL, so the intro02 fallback drawable is shown. The expand menu item is turned on here only
	 * when photos exist and the menu was already created. Any exception is printed and leaves the
	 * pager unchanged.
	 */
	public void initViewPager(final ArrayList<String> codigoImg, final ArrayList<String> imagemSalao, final ArrayList<String> pimcodigo) {
		mFramePager = findViewById (R.id.main_scrolllayout);

		final ArrayList<View> views = new ArrayList<>();

		try {
			final LayoutInflater inflater = (LayoutInflater) this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			// The answer may come before the menu exists; onCreateOptionsMenu then shows the item itself.
			final MenuItem men_expandir_imagem_header = mMenu == null ? null : mMenu.findItem (R.id.men_expandir_imagem_header);

			if (imagemSalao.size() > 0) {
				for (int i = 0; i < imagemSalao.size(); i++) {
					final View vw = inflater.inflate (R.layout.layer_image_mais_detalhes, null);

					initFramePagerView (vw, R.drawable.intro02, imagemSalao.get (i));

					views.add (vw);
				}

				if (men_expandir_imagem_header != null)
					men_expandir_imagem_header.setVisible (true);
			} else {
				final View vw = inflater.inflate (R.layout.layer_image_mais_detalhes, null);

				initFramePagerView (vw, R.drawable.intro02, "");

				views.add (vw);
			}

			final MyPagerAdapter adapter = new MyPagerAdapter (views);

			mFramePager.setAdapter (adapter);

			// The circle indicator is rebound to the new adapter so its dot count matches the page
			// count.
			titleIndicator.setViewPager (mFramePager);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate (R.menu.menu_mais_detalhes,menu);
		// If the menu is created after the image fetch, the item's visibility follows the photos
		// already loaded. Otherwise initViewPager turns it on later through mMenu.
		menu.findItem (R.id.men_expandir_imagem_header).setVisible (!imagemSalao.isEmpty());

		mMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		// The home arrow behaves like the back key.
		if (item.getItemId()==android.R.id.home)
			onBackPressed();
		else if (item.getItemId() == R.id.men_expandir_imagem_header)
		{
			final Intent intent = new Intent();

			intent.setClass (MaisDetalhes.this, Anexo.class);

			// The item is visible only when imagemSalao is non-empty. In that case each page
			// matches one entry, so the current page index selects that page's URL for the Anexo
			// screen.
			intent.putExtra ("url", imagemSalao.get(mFramePager.getCurrentItem()));
			intent.putExtra ("nome", nome);

			startActivity (intent);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads one photo into the page's image view. An empty URL is swapped for a fixed non-empty
	 * one so Picasso still runs and falls back to the resID drawable. Both callbacks do nothing.
	 */
	public void initFramePagerView(View pagerView, int resID, String ImgUrl) {
		final ImageView iv;

		iv = pagerView.findViewById(R.id.image);

		if (ImgUrl.equals(""))
			ImgUrl = "http://about:blank";

		Picasso.get()
				.load(ImgUrl)
				.error(resID)
				.into(iv, new Callback() {
					@Override
					public void onSuccess() {  }

					@Override
					public void onError(final Exception ex) {  }
				});
	}

	/**
	 * Sends the registration request. onPreExecute shows a blocking loading dialog, doInBackground
	 * builds the URL and reads the reply, onProgressUpdate acts on the result code, and
	 * onPostExecute closes the dialog.
	 */
	public class ProcessoEnviaContato extends AsyncTask<String,String,Integer>
	{
		private final Context context;
		private MaterialDialog progress;

		public ProcessoEnviaContato (Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde),getString(R.string.realizando_solicitacao),null,null,false,null,null);
			progress.show ();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int retorno = 1;

			final String fbid = funcoes.RecuperaPreferencias("facebookid");
			String urlContato;
			final JSONParser jParser = new JSONParser();
			String retornoInsert = "";

			final boolean isFacebook = !fbid.equals("");

			// A stored third-party id selects the v2 method with idterceiro and tipo. Otherwise a
			// stored Facebook id is sent as facebookid. Failing both, the password is sent as an
			// MD5 hash. The image parameter is included only in the first two forms.
			if (!funcoes.RecuperaPreferencias ("idTerceiro").equals (""))
				urlContato = Utils.HOST_URL_SSL + "/Service.php?metodo=insereSolicitacaoNovoCadastro_v2&pescodigoempresa="+params[0]+"&emailempresa="+Uri.encode(params[1])+"&nomecliente="+Uri.encode(params[2])+"&emailcliente="+Uri.encode(params[3])+"&celularcliente="+Uri.encode(params[4])+"&idterceiro="+funcoes.RecuperaPreferencias("idTerceiro")+"&tipo="+funcoes.RecuperaPreferencias("tipoTerceiro")+"&imagem="+params[7]+"&tokencliente="+params[6]+"&pcacodigo="+params[8]+"&ddi="+params[9]+"&socliente=Android";
			else
			{
				if (isFacebook)
					urlContato = Utils.HOST_URL_SSL + "/Service.php?metodo=insereSolicitacaoNovoCadastro&pescodigoempresa="+params[0]+"&emailempresa="+Uri.encode(params[1])+"&nomecliente="+Uri.encode(params[2])+"&emailcliente="+Uri.encode(params[3])+"&celularcliente="+Uri.encode(params[4])+"&facebookid="+funcoes.RecuperaPreferencias("facebookid")+"&imagem="+params[7]+"&tokencliente="+params[6]+"&pcacodigo="+params[8]+"&ddi="+params[9]+"&socliente=Android";
				else
					urlContato = Utils.HOST_URL_SSL + "/Service.php?metodo=insereSolicitacaoNovoCadastro&pescodigoempresa="+params[0].replace(" ","%20")+"&emailempresa="+Uri.encode(params[1])+"&nomecliente="+Uri.encode(params[2])+"&emailcliente="+Uri.encode(params[3])+"&celularcliente="+Uri.encode(params[4])+"&senhacliente="+ funcoes.MD5 (params[5])+"&tokencliente="+params[6]+"&pcacodigo="+params[8]+"&ddi="+params[9]+"&socliente=Android";
			}

			// only the path is logged, the query carries the password hash and tokens
			Log.e("url sol cad",urlContato.substring(0, urlContato.indexOf('?')));

			final JSONObject json = jParser.getJSONFromUrl(urlContato.replace(" ","%20"));

			// The defaults make a reply without usable rows count as failure code "1".
			String retornoSO = "1";
			String atualizaSenha = "0";

			if (json!=null)
			{
				try {
					Log.e("jsontext",json.toString());
					final JSONArray arrayJson = json.getJSONArray("result");
					
					if (arrayJson.length()>0) {
						for (int i = 0; i < arrayJson.length(); i++) {
							final JSONObject jObject = arrayJson.getJSONObject(i);

							// A non-empty erro becomes the result code, and the user's email is
							// saved as "usuario". Outside a Facebook login the plain password is
							// saved as well. With several rows the last one decides.
							if (!jObject.getString("erro").isEmpty()) {
								retornoSO = jObject.getString("erro");

								funcoes.GravaPreferencias("usuario", params[3]);
								if (!isFacebook)
									funcoes.GravaPreferencias("ususenha",params[5]);
							}
							else
								retornoSO = "1";

							// A missing resultado forces code "1" with a generic failure message,
							// even if erro was set.
							if (!jObject.getString("resultado").isEmpty())
								retornoInsert = jObject.getString("resultado");
							else {
								retornoSO = "1";
								retornoInsert = getString(R.string.falha_enviar);
							}

							if (!jObject.getString("aprovacao").isEmpty())
								atualizaSenha = jObject.getString("aprovacao");
							else
								atualizaSenha = "0";
						}
					} else {
						retornoSO = "1";
						// The prefixes 1, 2 and 3 on the failure text tell apart an empty result,
						// a JSON error and no response at all.
						retornoInsert = "1: " + getString(R.string.falha_enviar);
					}
				} catch (JSONException e) {
					e.printStackTrace();

					retornoSO = "1";
					retornoInsert = "2: " + getString(R.string.falha_enviar);
				}
			} else {
				retornoSO = "1";
				retornoInsert = "3: " + getString(R.string.falha_enviar);
			}

			// The three values passed on are, in order: result code, message, and the approval
			// flag.
			publishProgress(retornoSO,retornoInsert,atualizaSenha);

			return retorno;
		}

		@Override
		protected void onPostExecute(Integer r)
		{
			try {
				// Errors from closing the dialog are caught and printed so the task still ends
				// without crashing.
				progress.cancel();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			// Java selects the matching case regardless of source order, so default handles every
			// code other than "0", "2" and "3", including the failure code "1". Codes "2" and "3"
			// open ConfirmCode with the saved email and mobile and type 1 or 2.
			switch (values[0]) {
				default:
					Toast toast = Toast.makeText(context, values[1], Toast.LENGTH_LONG);
					toast.show();
					break;
				case "2": {
					Intent intent = new Intent();
					intent.setClass(MaisDetalhes.this, ConfirmCode.class);
					intent.putExtra("email", funcoes.RecuperaPreferencias("pcaemail"));
					intent.putExtra("celular", funcoes.RecuperaPreferencias("pcacelular"));
					intent.putExtra("pescodigo", codigo);
					intent.putExtra("type", 1);

					startActivity(intent);
				}
				break;
				case "3": {
					Intent intent = new Intent();
					intent.setClass(MaisDetalhes.this, ConfirmCode.class);
					intent.putExtra("email", funcoes.RecuperaPreferencias("pcaemail"));
					intent.putExtra("celular", funcoes.RecuperaPreferencias("pcacelular"));
					intent.putExtra("pescodigo", codigo);
					intent.putExtra("type", 2);

					startActivity(intent);
				}
				break;
				case "0":
					// Code "0" with approval "1" goes to the login screen. Any other approval
					// value shows a success dialog whose first action leaves this screen and whose
					// second only closes the dialog.
					if (values[2].equals("1")) {
						Intent intent = new Intent();
						intent.setClass(MaisDetalhes.this, Login.class);
						startActivity(intent);
					} else {
						UtilKt.showAlertYesNo (context, context.getString(R.string.solicitacao_enviada_sucesso), context.getString(R.string.aguarde_retorno_estabelecimento), context.getString(R.string.fechar), null, false,
								(MaterialDialog dialog) -> {
									onBackPressed();
									return null;
								},
								(MaterialDialog dialog) -> {
									dialog.dismiss();
									return null;
								}).show();
					}
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			final Calendar currentSession = Calendar.getInstance();

			// A stored lastLogin of 0 means there is nothing to check. Otherwise the saved time in
			// milliseconds becomes a Calendar and is passed to Utils.sessionVerify each time the
			// screen resumes.
			if (funcoes.RecuperaPreferenciasLong ("lastLogin") != 0) {
				currentSession.setTimeInMillis (funcoes.RecuperaPreferenciasLong ("lastLogin"));

				Utils.sessionVerify(context, currentSession);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
