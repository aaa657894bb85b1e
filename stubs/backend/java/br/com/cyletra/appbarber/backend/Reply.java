/*
 * Part of the backend stand-in (see Backend): the answers' envelopes, as the app reads them.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Reply {
    private Reply() {
    }

    /** {key: rows}. */
    static JSONObject rows(String key, JSONArray rows) throws JSONException {
        return new JSONObject().put(key, rows);
    }

    /** {key: [{erro, resultado}]}: one status row. */
    static JSONObject status(String key, String erro, String resultado) throws JSONException {
        return rows(key, new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado)));
    }
}
