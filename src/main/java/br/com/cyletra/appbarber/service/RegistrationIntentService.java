/*
 * Fetches a GCM registration token in the background and records under the "status" preference
 * whether a non-blank token was obtained; while "status" is true, later intents skip the fetch.
 */
package br.com.cyletra.appbarber.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.cyletra.appbarber.Funcoes;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String SERVER_API_KEY = "YOUR_SERVER_API_KEY";
    private static final String LOG = "LOG";
    private Funcoes funcoes;

    public RegistrationIntentService() {
        super(LOG);
        funcoes = new Funcoes(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The lock is on the string constant "LOG", so this block also excludes any other code
        // locking that same literal.
        synchronized (LOG) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Boolean sentToken = sharedPreferences.getBoolean("status", false);

            InstanceID instanceID = InstanceID.getInstance(this);
            try {
                if (!sentToken) {
                    String token = instanceID.getToken(SENDER_ID, "GCM", null);
                    // A null or blank token leaves "status" false, so the next intent retries the
                    // fetch.
                    sharedPreferences.edit().putBoolean("status", token != null && token.trim().length() > 0).apply();

                    // The token is passed on under "tokenGCM" even when it is blank.
                    funcoes.GravaPreferencias("tokenGCM", token);

                }
            } catch (IOException e) {
                // On IOException "status" stays false, so a later intent fetches again.
                e.printStackTrace();
            }
        }
    }
}
