/*
 * Removes an item from a comanda through the service while a loading dialog is shown, then reports
 * the outcome in a toast. onPreExecute opens the dialog on the UI thread. doInBackground sends the
 * item code, the encoded reason and the stored user id, then reduces the reply to an erro code and
 * a message. onProgressUpdate shows the message, and onPostExecute closes the dialog. progress has
 * to be set in onPreExecute because onPostExecute cancels it.
 */
package br.com.cyletra.appbarber.processos;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessoRemoveComandaItem extends AsyncTask<String, String, Boolean> {

	private MaterialDialog progress;
	private Context context;
	private Funcoes funcoes;

	public ProcessoRemoveComandaItem(Context context) {
		this.context = context;
		funcoes = new Funcoes(context);
	}

	@Override
	protected void onPreExecute() {
		progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.excluindo_item), null, null, false, null, null);
		progress.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		JSONObject json = null;
		// erro and resultado stay null if the "result" array is empty, and the last entry wins
		// when there are several.
		String url, erro = null, resultado = null;
		JSONParser jsonParser = new JSONParser();

		url = Utils.HOST_URL_SSL + "/Service.php?metodo=removeComandaItens&citcodigo=" + params[0] + "&motivo=" + Uri.encode(params[1]) + "&id=" + funcoes.RecuperaPreferencias("id");

		Log.e("Url Remove ComandaItem", url);

		json = jsonParser.getJSONFromUrl(url);
		if (json != null) {

			try {
				JSONArray array = json.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					erro = obj.getString("erro");
					resultado = obj.getString("resultado");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Both failure paths use the same message and erro "1", so the toast reads the
				// same for an unreadable reply and for no reply.
				resultado = context.getString(R.string.falha_excluir_item);
				erro = "1";
			}
		} else {
			resultado = context.getString(R.string.falha_excluir_item);
			erro = "1";
		}

		// The outcome goes through publishProgress because toasts must be made on the UI thread.
		publishProgress(erro, resultado);

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.cancel();
		try {
			finalize();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	@Override
	protected void onProgressUpdate(String... values) {

		// erro may be missing when the response could not be read
		if ("0".equals(values[0])) {
			try {
				Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();
		}


	}
}
