/*
 * Reports a client's new image to the service with a GET request. When the service confirms it,
 * the image is also stored in local preferences under "imagemCliente". params are image, id and
 * pescodigo, in that order, and the task's result is always null.
 */
package br.com.cyletra.appbarber.processos;

import android.content.Context;
import android.os.AsyncTask;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessoAlteraFotoCliente extends AsyncTask<String, String, Boolean> {

	private final Funcoes funcoes;


	public ProcessoAlteraFotoCliente(Context context) {

		funcoes = new Funcoes(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		JSONObject json = null;
		// erro starts at "1", so a null reply or a parse failure leaves the preference untouched.
		String url, erro = "1";
		JSONParser jsonParser = new JSONParser();

		url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraCliente&imagem=" + params[0] + "&id=" + params[1] + "&pescodigo=" + params[2];

		json = jsonParser.getJSONFromUrl(url);
		if (json != null) {

			try {
				JSONArray array = json.getJSONArray("alteraCliente");
				// When the array has several entries, the last one's erro decides.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					erro = obj.getString("erro");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (erro.equals("0")) {
			funcoes.GravaPreferencias("imagemCliente", params[0]);
		}

		return null;
	}
}
