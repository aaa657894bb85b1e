/*
 * Shows a five-page swipeable intro with a dot indicator and two buttons: one opens Login, the
 * other leads on to the salon list. Opening the activity also starts RegistrationIntentService.
 * The salon button requests fine location if it is missing. The permission result only stores an
 * outcome code in "perm_location"; navigation waits for a later tap once the permission is held.
 * That tap checks the network location provider, then MudaTelaVerSaloes picks SignUp or Saloes.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.MyPagerAdapter;
import br.com.cyletra.appbarber.service.RegistrationIntentService;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class Intro extends AppCompatActivity {
	public Context contexto = this;
	public Activity activity = this;
	private Funcoes funcoes;

	private static final int REQUEST_PERMITION_CODE = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		funcoes = new Funcoes(contexto, this);
		initViewPager();
		startService(new Intent(this, RegistrationIntentService.class));
	}

	@Override
	public void onBackPressed() {
		// Opens the home screen instead of calling super, so the activity is left running rather
		// than finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void MudaTelaVerSaloes() {

		// An empty stored "pcacodigo" sends the user to SignUp instead of the salon list.
		if (funcoes.RecuperaPreferencias("pcacodigo").equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, SignUp.class);
			startActivity(intent);

		} else {
			Intent intent2 = new Intent();
			intent2.setClass(this, Saloes.class);
			intent2.putExtra("origem", "1");
			intent2.putExtra("titulo", "");
			intent2.putExtra("mensagem", "");
			// CLEAR_TOP with SINGLE_TOP reuses a Saloes instance already in the task and clears
			// every activity above it.
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
		}
	}

	public void initViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.main_scrolllayout);
		Button btnIntroLogin = (Button) findViewById(R.id.btnIntroLogin);
		Button btnIntroSaloes = (Button) findViewById(R.id.btnIntroSaloes);

		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every page inflates the same layout with no parent, and initFramePagerView then fills in
		// its image and text.
		View transparentLayer1 = layoutInflater.inflate(R.layout.transparent_layer_image, null);
		initFramePagerView(transparentLayer1, R.drawable.intro02, getString(R.string.txt_intro_01));
		View transparentLayer2 = layoutInflater.inflate(R.layout.transparent_layer_image, null);
		initFramePagerView(transparentLayer2, R.drawable.intro03, getString(R.string.txt_intro_02));
		View transparentLayer3 = layoutInflater.inflate(R.layout.transparent_layer_image, null);
		initFramePagerView(transparentLayer3, R.drawable.intro04, getString(R.string.txt_intro_03));
		View transparentLayer4 = layoutInflater.inflate(R.layout.transparent_layer_image, null);
		initFramePagerView(transparentLayer4, R.drawable.intro05, getString(R.string.txt_intro_04));
		View transparentLayer5 = layoutInflater.inflate(R.layout.transparent_layer_image, null);
		initFramePagerView(transparentLayer5, R.drawable.intro01, getString(R.string.txt_intro_05));

		// The add order sets the page order, so the intro01 image appears on the last page.
		views.add(transparentLayer1);
		views.add(transparentLayer2);
		views.add(transparentLayer3);
		views.add(transparentLayer4);
		views.add(transparentLayer5);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
				views);
		viewPager.setAdapter(myPagerAdapter);
		CircleIndicator indicator = (CircleIndicator)findViewById(R.id.cpi);
		indicator.setViewPager(viewPager);

		btnIntroLogin.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(Intro.this, Login.class);
			startActivity(intent);
		});

		btnIntroSaloes.setOnClickListener(v -> {
			// Both rationale branches send the same request; the outcome arrives in
			// onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
				}
				else {
					ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
				}
			}

			else {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only the network provider is checked; if it is off, Funcoes shows a settings
				// prompt instead of navigating.
				boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if (network_enabled) {
					MudaTelaVerSaloes();
				} else {
					funcoes.showSettingsAlert();
				}
			}
		});
	}

	/**
	 * The given view must contain R.id.image and R.id.text; otherwise findViewById returns null
	 * and the setters throw.
	 */
	public void initFramePagerView(View transparentLayer1, int imageReference, String text) {
		ImageView image = (ImageView) transparentLayer1.findViewById(R.id.image);
		TextView textView = (TextView) transparentLayer1.findViewById(R.id.text);

		image.setImageResource(imageReference);
		textView.setText(text);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == REQUEST_PERMITION_CODE) {

			// Matches by permission name because each entry in permissions pairs with grantResults
			// at the same index.
			for (int i = 0; i < permissions.length; i++){
				String permission = permissions[i];

				if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){

					if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
						// Stores "2" when denied and no rationale is to be shown, "1" when denied
						// with a rationale still available, and "0" when granted.
						if (!shouldShowRequestPermissionRationale(permission)) {
							funcoes.GravaPreferencias("perm_location", "2");
						} else {
							funcoes.GravaPreferencias("perm_location", "1");
						}

					} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						funcoes.GravaPreferencias("perm_location", "0");
					}
				}
			}
		}
	}
}
