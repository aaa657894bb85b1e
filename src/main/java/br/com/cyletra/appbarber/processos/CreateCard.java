/*
 * Sends card details to the payment host's cards endpoint on a background thread. The task yields
 * true only when the reply parses as JSON that holds an "id" field. The caller passes four strings
 * in a fixed order, and funcoes.restPost sends them, joined with the API key, as one form body.
 */
package br.com.cyletra.appbarber.processos;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCard extends AsyncTask<String, Boolean, Boolean> {

	private Context context;
	private Funcoes funcoes;

	public CreateCard(Context context) {
		this.context = context;
		funcoes = new Funcoes(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String result = null;

		String API_KEY_PAGARME = Utils.API_KEY_PAGARME;
		// params must hold at least four entries in this order: card number, holder name,
		// expiration date, CVV.
		String card_number = params[0];
		String holder_name = params[1];
		String expiration_date = params[2];
		String card_cvv = params[3];

		String url = Utils.HOST_FINTECH_PAGARME + "/1/cards";
		String urlParameters = "api_key=" + API_KEY_PAGARME +
				"&card_number=" + card_number + "&holder_name=" + holder_name +
				"&card_expiration_date=" + expiration_date + "&card_cvv=" + card_cvv;

		result = funcoes.restPost(url, urlParameters);

		JSONObject json = null;
		try {
			// A reply that is not JSON ends the task here with false.
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		if (json != null) {
			try {
				Log.e("JJson CARD Pagarme", json.toString());
				// A reply without "id" throws here, so a created card is judged by that field
				// alone.
				Log.e("RRetorno Pagarme", json.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		publishProgress();

		return true;
	}
}
