/*
 * Registration screen for a new customer. It collects name, surname, email, a phone number with
 * country code and a password, or fills the name and email from a Facebook login instead of using
 * a password. onCreate wires the views, the country picker and the Facebook callback; a successful
 * login sets boolFb and urlImagefb, which the submit checks and the background task read later. On
 * submit the fields are validated in a fixed order, then ProcessoEnviaContato sends them to the
 * service and saves the returned customer code and form data in preferences. Depending on the
 * returned code it opens the salon list, a login prompt or a toast.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.hbb20.CountryCodePicker;

import customfonts.MyEditText2;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoCadastro extends AppCompatActivity {
	private Context context = this;
	private Activity activity = this;
	/**
	 * Recreated in every onCreate and shared by the login call, onActivityResult and onDestroy, so
	 * all three must see the same instance.
	 */
	public static CallbackManager callbackManager;
	private Button btn_fb_login;
	/**
	 * Becomes true once Facebook login succeeds; from then on the password checks are skipped and
	 * the task sends the Facebook id and picture instead of a password.
	 */
	private Boolean boolFb = false;
	private ProfilePictureView imgFb;
	/**
	 * Filled from picture.data.url in the Graph response; stays empty until that response arrives.
	 */
	private String urlImagefb = "";
	private Funcoes funcoes;
	private MyEditText2 edtNomeCliente;
	private MyEditText2 edtSobrenomeCliente;
	private MyEditText2 edtEmailCliente;
	private MyEditText2 edtTelCliente;
	private MyEditText2 edtSenhaCliente;
	private MyEditText2 edtSenhaClienteRep;
	private RelativeLayout password_layout;
	private RelativeLayout password_confirm_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before clickButtonFacebook can run, because the extras check below may start
		// a login during onCreate.
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_novo_cadastro);
		activity = this;
		TextView txtTermoUso = (TextView) findViewById(com.startapp.appbarber.R.id.txtTermoUso);
		funcoes = new Funcoes(context,this);
		ScrollView scrollCadastro = (ScrollView)findViewById(R.id.scroll_cadastro);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Pushes the scrolling content down by the status bar height on KitKat and later.
			scrollCadastro.setPadding(0,funcoes.getStatusBarHeight(), 0, 0);
		}
		boolFb = false;
		btn_fb_login = (Button)findViewById(R.id.login_button_sol);
		Button btnCadastroNovo = (Button)findViewById(R.id.btnCadastroNovo);

		Button btnSouBarbeiro = (Button)findViewById(R.id.sou_barbeiro);
		btnSouBarbeiro.setOnClickListener(v -> {
            try {
                startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://salon-app.example/"))
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

		txtTermoUso.setOnClickListener(v -> {
		    startActivity(
                new Intent(
                    Intent.ACTION_VIEW, Uri.parse(Utils.URL_TERMO_USO)
                )
            );
        });
		
		btn_fb_login.setOnClickListener(v -> {
            clickButtonFacebook();
        });

		//CHAMA O FACEBOOK QUANDO A TELA FOR ABERTA PARA UM NOVO CADASTRO VIA FACEBOOK
		Bundle extras = getIntent().getExtras();

		// Only the extra "newregisterfacebook" equal to "1" starts the login at once. Missing
		// extras or any other value leave the plain form. The login result comes back through
		// onActivityResult after onCreate returns, and by then the callback below is registered.
		if (extras != null) {
            String boolNewFb = extras.getString("newregisterfacebook");
            if (boolNewFb != null) {
                if (boolNewFb.equals("1")) {
                    clickButtonFacebook();

                }
            }
        }

		password_confirm_layout = (RelativeLayout)findViewById(R.id.password_confirm_layout);
		password_layout = (RelativeLayout)findViewById(R.id.password_layout);
		edtNomeCliente = (MyEditText2) findViewById(R.id.edtSolCadNome);
		edtSobrenomeCliente = (MyEditText2) findViewById(R.id.edtSolCadSobrenome);
		edtEmailCliente = (MyEditText2) findViewById(R.id.edtSolCadEmail);
		edtTelCliente = (MyEditText2) findViewById(R.id.edtSolCadTelefone);
		edtSenhaCliente = (MyEditText2) findViewById(R.id.edtSolCadSenha);
		edtSenhaClienteRep = (MyEditText2) findViewById(R.id.edtSolCadSenhaRep);
		imgFb = (ProfilePictureView)findViewById(R.id.pictureFb);
		edtSenhaCliente.setHint(getString(R.string.senha_obrigatorio)+"("+getString(R.string.informe_senha_caracteres)+")");

		CountryCodePicker ccp = (CountryCodePicker)findViewById(com.startapp.appbarber.R.id.ccp);

		// Links the phone field to the picker, so the number is read together with the selected
		// country.
		ccp.registerCarrierNumberEditText(edtTelCliente);
		ccp.setFlagSize(36);
		ccp.setCountryForNameCode("BR");
		// A limit of 13 characters matches the default country set just above, whose code is "55".
		edtTelCliente.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
		ccp.setTypeFace(Typeface.createFromAsset(context.getAssets(), Utils.FONT_APP_PATH_REGULAR));
		ccp.setDialogTypeFace(Typeface.createFromAsset(context.getAssets(),Utils.FONT_APP_PATH_REGULAR));
		ccp.setSearchAllowed(true);

		// limita o tamanho do telefone conforme o DDI escolhido
		ccp.setOnCountryChangeListener(() -> {
            String countryCode = ccp.getSelectedCountryCode();
            // Only "55" (13 characters) and "1" (12 characters) change the limit; any other code
            // keeps whatever filter was applied last.
            switch (countryCode){
                case "55":
                    edtTelCliente.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                    break;

                case "1":
                    edtTelCliente.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    break;

            }

        });

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				// The flag is set as soon as login reports success, before the token check and
				// before the profile data arrives.
				boolFb = true;
				try {

					if(AccessToken.getCurrentAccessToken() != null) {
						imgFb.setProfileId(loginResult.getAccessToken().getUserId());

						// The Graph "me" request runs asynchronously. Its callback fills the name
						// and email and hides the password fields and the Facebook button, since
						// this sign-up goes without a password.
						GraphRequest request = GraphRequest.newMeRequest(
								AccessToken.getCurrentAccessToken(),
								(object, response) -> {
                                    JSONObject json = response.getJSONObject();
                                    // A null body leaves the form unchanged. A missing key throws,
                                    // and the remaining steps are skipped: if "email" is absent,
                                    // the names are filled but the password fields stay visible
                                    // and urlImagefb stays empty.
                                    if (json != null) {
                                        try {

                                            Log.e("json facebook",json.toString());
                                            edtNomeCliente.setText(json.getString("first_name"));
                                            edtSobrenomeCliente.setText(json.getString("last_name"));
                                            edtEmailCliente.setText(json.getString("email"));
                                            imgFb.setVisibility(View.VISIBLE);
                                            edtSenhaCliente.setVisibility(View.GONE);
                                            edtSenhaClienteRep.setVisibility(View.GONE);
                                            btn_fb_login.setVisibility(View.GONE);
                                            password_layout.setVisibility(View.GONE);
                                            password_confirm_layout.setVisibility(View.GONE);
                                            urlImagefb = json.getJSONObject("picture").getJSONObject("data").getString("url");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
						Bundle parameters = new Bundle();
						// picture.width(500).height(500) makes the response carry the URL later
						// sent as the customer image.
						parameters.putString("fields", "id,name,first_name, last_name, link,email,picture.width(500).height(500)");
						request.setParameters(parameters);
						request.executeAsync();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("erro","erro: "+e.getMessage());
				}
			}
			@Override
			public void onCancel() {
				Log.e("LoginManager","onCancel");
			}
			@Override
			public void onError(FacebookException exception) {
				// Errors without a message are ignored silently.
				if(exception.getMessage()!=null){
					Toasty.error(context, exception.getMessage(), Toast.LENGTH_LONG).show();

				}

			}
		});



		// Checks run in order: name, surname, email format through funcoes.isValidEmail, phone,
		// password present, password at least 4 characters, and repeat matches. The first failure
		// shows its toast and stops. For example, password "abc" passes the empty check but fails
		// on length. With boolFb the three password checks always pass.
		btnCadastroNovo.setOnClickListener(v -> {
            if (edtNomeCliente.getText().toString().equals("")) {
                Toast.makeText(context,getString(R.string.informe_nome), Toast.LENGTH_LONG).show();
            }
            else if (edtSobrenomeCliente.getText().toString().equals("")) {
                Toast.makeText(context,getString(R.string.informe_sobrenome), Toast.LENGTH_LONG).show();
            }
            else if (!funcoes.isValidEmail(edtEmailCliente.getText().toString())) {
                Toast.makeText(context,getString(R.string.informe_email), Toast.LENGTH_LONG).show();
            }

            else if (edtTelCliente.getText().toString().equals("")) {
                Toast.makeText(context,getString(R.string.informe_telefone), Toast.LENGTH_LONG).show();
            }

            else if ((edtSenhaCliente.getText().toString().equals("") && !boolFb)) {
                Toast.makeText(context,getString(R.string.informe_senha), Toast.LENGTH_LONG).show();
            }
            else if ((edtSenhaCliente.getText().toString().length()<4) && !boolFb) {
                Toast.makeText(context,getString(R.string.informe_senha_caracteres), Toast.LENGTH_LONG).show();
            }

            else if (!((edtSenhaCliente.getText().toString().equals(edtSenhaClienteRep.getText().toString())) || boolFb)) {
                Toast.makeText(context,getString(R.string.senhas_nao_conferem), Toast.LENGTH_LONG).show();
            }
            else if (((edtSenhaCliente.getText().toString().equals(edtSenhaClienteRep.getText().toString())) || boolFb)) {
                String stCelular_sem_formatacao = edtTelCliente.getText().toString();

                String stDDI = ccp.getSelectedCountryCode();

                ProcessoEnviaContato atualizacao =new ProcessoEnviaContato(context);
                // Parameter order matters to doInBackground: [0] "first last", [1] email, [2]
                // phone as typed, [3] password, [4] token, [5] DDI.
                atualizacao.execute(
                  edtNomeCliente.getText().toString()
                      +" "
                      +edtSobrenomeCliente.getText().toString(),
                  edtEmailCliente.getText().toString(),
                  stCelular_sem_formatacao,
                  edtSenhaCliente.getText().toString(),
                  funcoes.RecuperaPreferencias("tokenGCM"),
                  stDDI
                );

            }
        });

    }

    /**
     * Requests public_profile and email; the result is delivered to the registered
     * FacebookCallback through onActivityResult.
     */
    private void clickButtonFacebook() {
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the FacebookCallback registered in onCreate is never invoked.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Detaches the callback so a later login result cannot reach this destroyed screen's
		// views.
		LoginManager.getInstance().unregisterCallback(callbackManager);
		super.onDestroy();
	}

	/**
	 * onPreExecute shows a loading dialog, and doInBackground sends the request and writes the
	 * preferences. It passes its outcome through a single publishProgress, which onProgressUpdate
	 * turns into navigation or a message. onPostExecute only closes the dialog.
	 */
	public class ProcessoEnviaContato extends AsyncTask<String, String, Integer> {

		private MaterialDialog progress;
		private Context context;
		public ProcessoEnviaContato(Context context) {
			this.context = context;
		}


		@Override
		protected void onPreExecute() {
			final Context finalContext = context;

			// The dialog stays up until onPostExecute cancels it.
			progress = UtilKt.showAlertLoading(finalContext,
                finalContext.getResources().getString(R.string.txt_aguarde),
                finalContext.getResources().getString(R.string.realizando_solicitacao),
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

			String erro = "";
			String mensagem = "";
			String pessoa = "";
			String strNomeCliente = params[0];
			String stEmailCliente = params[1];
			String stTelefoneCliente = params[2];
			String stDSenhaCliente = "";
			String stFoneTratato = stTelefoneCliente;
			String stDDI = params[5];
			String stToken = funcoes.RecuperaPreferencias("tokenGCM");
			String stIdFb = "";
			String stImagefb = "";
			String urlInsereCadastro = "";
			// In the Facebook branch no senha parameter is sent and stDSenhaCliente stays "". '&'
			// in the picture URL is replaced by %26 so it does not split the query. The other
			// branch sends funcoes.MD5 of the typed password.
			if(boolFb) {

				stIdFb = AccessToken.getCurrentAccessToken().getUserId();
				stImagefb = urlImagefb;
				urlInsereCadastro = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePessoaCadastro&nome=" + Uri.encode(strNomeCliente) + "&email=" + Uri.encode(stEmailCliente) +"&celular=" + Uri.encode(stFoneTratato)+"&ddi="+stDDI+"&facebookid=" + stIdFb + "&imagem=" + urlImagefb.replace("&","%26") + "&token=" + stToken + "&so=Android&sistema=2";
			}else{
				stDSenhaCliente = params[3];
				urlInsereCadastro = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePessoaCadastro&nome=" + Uri.encode(strNomeCliente) + "&email=" + Uri.encode(stEmailCliente) + "&celular=" + Uri.encode(stFoneTratato)+"&ddi="+stDDI+"&senha=" + funcoes.MD5(stDSenhaCliente) + "&token=" + stToken + "&so=Android&sistema=2";
			}
			// Spaces still left after Uri.encode, for example in the token or DDI, become %20
			// across the whole URL.
			JSONObject json = new JSONParser().getJSONFromUrl(urlInsereCadastro.replace(" ", "%20"));
			if (json != null) {
				try {
					// Every element of "result" overwrites erro and mensagem, so the last element
					// decides the outcome.
					JSONArray dados = json.getJSONArray("result");
					if (dados.length() > 0) {
						for (int i = 0; i < dados.length(); i++) {
							JSONObject j = dados.getJSONObject(i);

							if (!j.getString("erro").isEmpty()) {

								erro = j.getString("erro");
								// "0" means success: the returned pcacodigo and the form data are
								// stored. The Facebook id and image are "" for a password sign-up,
								// and the password is "" for a Facebook one.
								if (erro.equals("0")) {
									pessoa = j.getString("pcacodigo");

									// grava os dados do cadastro nas preferências
									funcoes.GravaPreferencias("pcacodigo", pessoa);
									funcoes.GravaPreferencias("pcacelular", stTelefoneCliente);
									funcoes.GravaPreferencias("pcaddi", stDDI);
									funcoes.GravaPreferencias("pcanome", strNomeCliente);
									funcoes.GravaPreferencias("pcaimagem", stImagefb);
									funcoes.GravaPreferencias("pcaemail", stEmailCliente);
									funcoes.GravaPreferencias("usuario", stEmailCliente);
									funcoes.GravaPreferencias("tokenGCM", stToken);
									funcoes.GravaPreferencias("ususenha", stDSenhaCliente);
									funcoes.GravaPreferencias("facebookid", stIdFb);
								}
							} else {
								// An empty "erro" field counts as failure code "1".
								erro = "1";
							}
							if(!j.getString("resultado").isEmpty()){
								mensagem = j.getString("resultado");
							}else{
								// An empty "resultado" forces failure "1" with the generic
								// message, even when erro was "0" and the preferences were already
								// written.
								mensagem = getString(R.string.falha_enviar);
								erro = "1";
							}


						}
					} else {
						// An empty array, a JSON error and a null response all produce erro "1"
						// with falha_enviar.
						erro = "1";
						mensagem = getString(R.string.falha_enviar);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					erro = "1";
					mensagem = getString(R.string.falha_enviar);
				}
			} else {
				erro = "1";
				mensagem = getString(R.string.falha_enviar);
			}

			// Order read by onProgressUpdate: [0] code, [1] message, [2] customer code, [3] email,
			// [4] Facebook id. The returned 1 is not read by onPostExecute.
			publishProgress(erro,mensagem,pessoa,stEmailCliente,stIdFb );
			return 1;
		}


		@Override
		protected void onPostExecute(Integer result) {
			try{
				// Runs after the progress update queued from doInBackground, so the navigation has
				// already been started.
				progress.cancel();
				finalize();
			}catch (Throwable erro){
				erro.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "0" opens Saloes with the server message, reusing an existing instance and clearing
			// the screens above it. "2" asks whether to go to login. Any other code just shows the
			// message.
			if (values[0].equals("0")) {
				Intent intent = new Intent();
				intent.setClass(NovoCadastro.this, Saloes.class);
				intent.putExtra("origem", "1");
				intent.putExtra("titulo", "");
				intent.putExtra("mensagem", values[1]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else if (values[0].equals("2")){
				UtilKt.showAlertYesNo(
					context,
					values[1],
					"",
					context.getResources().getString(R.string.btnIntroEntrar).toUpperCase(),
					context.getResources().getString(R.string.fechar).toUpperCase(),
					false,
					dialog -> {

                        // An empty Facebook id from a password sign-up leaves the stored
                        // facebookid untouched; the email is always saved as usuario before Login
                        // opens.
                        if (!values[4].equals("")) {
                            funcoes.GravaPreferencias("facebookid", values[4]);
                        }
                        funcoes.GravaPreferencias("usuario", values[3]);
                        Intent intent6 = new Intent();
                        intent6.setClass(NovoCadastro.this, Login.class);
                        dialog.dismiss();
                        startActivity(intent6);
                        return null;

                    },
                    dialog -> {
                        dialog.dismiss();
                        return null;
                    }
                ).show();
			}else {
				Toast.makeText(
				  context,
				  values[1],
				  Toast.LENGTH_LONG
				).show();
			}


		}
	}
}
