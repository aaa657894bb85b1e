/*
 * Writes a log entry to the service for the user id kept in preferences, built from a description
 * and an optional type code. Type "7" also shows a confirmation toast once the request is done. It
 * does this by passing the type from the background thread to onProgressUpdate on the UI thread.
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
import br.com.cyletra.appbarber.Utils;

public class ProcessoInsereLog extends AsyncTask<String, String, Boolean> {

	private Context context;
	private Funcoes funcoes;

	public ProcessoInsereLog(Context context) {
		this.context = context;
		funcoes = new Funcoes(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url;

		String descricao = Uri.encode(params[0]);
		String tipo = null;

		// A null type falls back to "1", but params must still have two entries.
		if (params[1] != null) {
			tipo = params[1];
		} else {
			tipo = "1";
		}

		String id = funcoes.RecuperaPreferencias("id");

		JSONParser jsonParser = new JSONParser();

		url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereLog&tlocodigo=" + tipo + "&id=" + id + "&descricao=" + descricao;

		Log.e("Url Log", url);

		jsonParser.getJSONFromUrl(url);

		if (tipo.equals("7")) {
			publishProgress(tipo);
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (values[0].equals("7")) {
			Toast.makeText(context, context.getString(R.string.denuncia_enviada), Toast.LENGTH_LONG).show();
		}
	}
}
