/*
 * Turns each incoming push message into a local notification. It reads the title, message, codmsg,
 * badge and tipo extras, stores the badge count and shows it. It then builds an intent that opens
 * Login with tipo as dirfragment and the message flagged as coming from a notification.
 */
package br.com.cyletra.appbarber.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.Login;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String s, Bundle bundle) {
		Log.e("onMessageReceived", "onMessageReceived");
		Funcoes funcoes = new Funcoes(this);

		try {

			String title = bundle.getString("title");
			String message = bundle.getString("message");
			String codmsg = bundle.getString("codmsg");
			String badge = bundle.getString("badge");
			String tipo = bundle.getString("tipo");

			funcoes.GravaPreferencias("badgeNoticias", badge);
			funcoes.atualizaBadge(badge);

			Intent intent = new Intent(this, Login.class);
			intent.putExtra("dirfragment", tipo);
			intent.putExtra("mensagem", message);
			intent.putExtra("notificacao", true);

			funcoes.sendNotification(title, message, codmsg, tipo, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
