/*
 * Posts a fixed transaction request to the payment host's transactions endpoint on a background
 * thread, splitting the charge between two recipients. params are not read, and every value,
 * including the amount and card id, is fixed in the request string. The reply is only parsed and
 * logged, and the task returns true whatever happened.
 */
package br.com.cyletra.appbarber.processos;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCard extends AsyncTask<String, Boolean, Boolean> {

	private Context context;
	private Funcoes funcoes;

	public PaymentCard(Context context) {
		this.context = context;
		funcoes = new Funcoes(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String result = null;

		String API_KEY_PAGARME = Utils.API_KEY_PAGARME;

		String url = Utils.HOST_FINTECH_PAGARME + "/1/transactions";
		// The two split percentages, 93 and 7, add up to 100. Only the second recipient pays
		// processing fees and is liable.
		String urlParameters = "api_key=" + API_KEY_PAGARME +
				"&amount=410" +
				"&card_id=CARD_ID_PLACEHOLDER" +
				"&split_rules[0][recipient_id]=RECIPIENT_ID_PLACEHOLDER_1" +
				"&split_rules[0][charge_processing_fee]=false" +
				"&split_rules[0][liable]=false" +
				"&split_rules[0][percentage]=93" +
				"&split_rules[1][recipient_id]=RECIPIENT_ID_PLACEHOLDER_2" +
				"&split_rules[1][charge_processing_fee]=true" +
				"&split_rules[1][liable]=true" +
				"&split_rules[1][percentage]=7";

		result = funcoes.restPost(url, urlParameters);


		// A reply that is not JSON leaves json null, so the logging below is skipped.
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {
			try {
				Log.e("JJson Pagarme", json.toString());
				Log.e("RRetorno Pagarme", json.getString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		publishProgress();

		return true;
	}
}
