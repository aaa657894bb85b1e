/*
 * Hosts the history screens in one container, starting on a HistoricoData fragment and switching
 * to HistoricoFragment through changeFragment. fragAtual records which screen is showing. The
 * toolbar's home button reads it through voltaFragment, stepping back to screen 1 before leaving
 * the activity. Each time the activity resumes, it checks the session against the stored
 * "lastLogin" time.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.cyletra.appbarber.fragments.HistoricoData;
import br.com.cyletra.appbarber.fragments.HistoricoFragment;

import java.util.Calendar;

public class Historico extends AppCompatActivity {

	public Context context = this;
	public Activity activity = this;
	public Toolbar toolbar;

	/**
	 * Created once per onCreate and reused; each switch to screen 2 gives it new arguments.
	 */
	private HistoricoFragment fragRelatorio;
	private HistoricoData fragData;
	/**
	 * Set to 1 when onCreate shows screen 1, then kept by changeFragment; voltaFragment treats any
	 * value other than 1 as "not on
	 * screen 1".
	 */
	private int fragAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historico);

		Funcoes funcoes = new Funcoes(context, activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tbHistoricoTopo);
		TextView tv = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
		tv.setText(getResources().getString(R.string.menuHistorico));

		funcoes.CriaNavigationDrawer(Historico.this, toolbar);

		fragRelatorio = new HistoricoFragment();

		// A new instance always starts with fragData null, so this block runs on every onCreate,
		// recreation included.
		if (fragData == null) {

			fragData = new HistoricoData();
			fragAtual = 1;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// The "mainFrag" tag is set only on this first replace; later replaces in
			// changeFragment add no tag.
			transaction.replace(R.id.rl_fragment_container, fragData, "mainFrag");
			transaction.commit();
		}
	}

	public void voltaFragment() {

		if (fragAtual != 1)
			changeFragment(1, null);
		else
			onBackPressed();
	}

	/**
	 * Values other than 1 and 2 leave both the fragment and fragAtual unchanged.
	 */
	public void changeFragment(int fragAtivo, Bundle parentBundle) {

		if (fragAtivo == 1) {

			fragAtual = 1;

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.replace(R.id.rl_fragment_container, fragData);
			transaction.commit();

		} else if (fragAtivo == 2) {

			fragAtual = 2;

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.replace(R.id.rl_fragment_container, fragRelatorio);
			// The arguments are set before commit, so the fragment already has them when it
			// attaches.
			fragRelatorio.setArguments(parentBundle);
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the toolbar shows no menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				voltaFragment();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Calendar authStartDate = Calendar.getInstance();
			// Any exception, whether from reading the time or from sessionVerify, is only printed
			// and the activity keeps running.
			authStartDate.setTimeInMillis(new Funcoes(context).RecuperaPreferenciasLong("lastLogin"));
			Utils.sessionVerify(context, authStartDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
