/*
 * When the instance ID token is refreshed, sets the "status" flag in the default shared
 * preferences to false and then starts RegistrationIntentService.
 */
package br.com.cyletra.appbarber.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply updates the in-memory preferences at once, so the false value is already there
        // when the service starts.
        sharedPreferences.edit().putBoolean("status", false).apply();

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
