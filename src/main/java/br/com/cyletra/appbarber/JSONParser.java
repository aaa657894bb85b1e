package br.com.cyletra.appbarber;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL of the web service and parses the JSON object it answers, through the client that
 * pins the app's certificate (CustomTrust), as Funcoes.restGet does.
 */
public class JSONParser {

	/** The parsed object, or null when the request or the parse fails. */
	public JSONObject getJSONFromUrl(String url) {
		String text = getTextFromUrl(url);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text.trim());
		} catch (Exception e) {
			Log.e("JSONParser", "resposta inválida de " + url, e);
			return null;
		}
	}

	/** The body of a successful GET, or null. */
	public String getTextFromUrl(String url) {
		try {
			Request request = new Request.Builder().url(url).get().addHeader("cache-control", "no-cache").build();
			try (Response response = new CustomTrust(applicationContext(), false).getClient().newCall(request).execute()) {
				return response.isSuccessful() ? response.body().string() : null;
			}
		} catch (Exception e) {
			Log.e("JSONParser", "falha ao buscar " + url, e);
			return null;
		}
	}

	/** JSONParser is built without a Context; the certificate is read through the running application. */
	private static Context applicationContext() throws ReflectiveOperationException {
		return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
