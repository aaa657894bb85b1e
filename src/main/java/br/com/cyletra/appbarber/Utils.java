package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

/**
 * Hosts, keys, font paths and small helpers shared by the whole app.
 * Every base URL comes from one setting, the system property "appbarber.server", whose default is
 * this machine.
 */
public class Utils {

	public static final String SERVER = System.getProperty("appbarber.server", "https://localhost:8443");

	public static final String HOST_URL_SSL = SERVER;
	public static final String API_APP = SERVER + "/api/";
	public static final String API_KEY = "appbarber-local";
	public static final String HOST_FINTECH_PAGARME = SERVER + "/pagarme";
	public static final String API_KEY_PAGARME = "pagarme-local";
	public static final String RECIPIENT_ID_PAGARME = "re_local";
	public static final String HOST_FINTECH_CONTASTAR = SERVER + "/contastar";
	public static final String CONTASTAR_CLIENTID = "appbarber";
	public static final String CONTASTAR_SECRET = "contastar-local";
	public static final String CONTASTAR_STATUS_ATIVO = "ATIVO";
	public static final String HOST_S3 = SERVER + "/s3/";
	public static final String URL_TERMO_USO = SERVER + "/termos_de_uso.pdf";
	public static final String URL_SITE = SERVER + "/";
	public static final String TOKEN_LOGIN_HASH = "appbarber";
	public static final String NOTIFICATION_TYPE_LEMBRETE_LOCAL = "Lembrete";
	public static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	public static final String FONT_APP_PATH_REGULAR = "fonts/DejaVuSans.ttf";
	public static final String FONT_APP_PATH_BOLD = "fonts/DejaVuSans-Bold.ttf";
	public static final String FONT_DASHBOARD_PATH_REGULAR = "fonts/DejaVuSansCondensed.ttf";
	public static final String FONT_DASHBOARD_PATH_BOLD = "fonts/DejaVuSansCondensed-Bold.ttf";

	/** A login older than this must be made again. */
	public static final long SESSION_HOURS = 12;

	/**
	 * Sends the user back to Login when the last login is older than SESSION_HOURS; Login signs in
	 * again with the saved credentials, or asks for them.
	 */
	public static void sessionVerify(Context context, Calendar lastLogin) {
		long age = Calendar.getInstance().getTimeInMillis() - lastLogin.getTimeInMillis();
		if (age > TimeUnit.HOURS.toMillis(SESSION_HOURS)) {
			Intent intent = new Intent(context, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	/** Keeps only the digits. */
	public static String unmask(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	/** Fills each '#' of the mask with the next character of str, stopping when str runs out. */
	public static String mask(String format, String str) {
		StringBuilder masked = new StringBuilder();
		int i = 0;
		for (char m : format.toCharArray()) {
			if (i >= str.length()) {
				break;
			}
			if (m == '#') {
				masked.append(str.charAt(i++));
			} else {
				masked.append(m);
			}
		}
		return masked.toString();
	}

	public static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	public static int getNavigationBarHeight(Context context) {
		return dimension(context, "navigation_bar_height");
	}

	public static int getNavigationBarWidth(Context context) {
		return dimension(context, "navigation_bar_width");
	}

	private static int dimension(Context context, String name) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/** "agora", "há 5 min", "há 3 h", "há 2 dias" from a past time in milliseconds. */
	public static String ConvertTimeStampintoAgo(long millis) {
		long diff = Math.max(0, System.currentTimeMillis() - millis);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
		if (minutes < 1) {
			return "agora";
		} else if (minutes < 60) {
			return "há " + minutes + " min";
		} else if (minutes < 60 * 24) {
			return "há " + (minutes / 60) + " h";
		}
		long days = minutes / (60 * 24);
		return days == 1 ? "há 1 dia" : "há " + days + " dias";
	}
}
