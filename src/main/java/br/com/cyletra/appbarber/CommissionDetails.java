/*
 * Shows commission tabs for one professional and date range received in intent extras, with no
 * date pickers or search. The extras go straight into a TabsCommissionsAdapter, and the
 * professional's name is shown only to managers. The toolbar's up arrow acts like the back button.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.TabsCommissionsAdapter;

public class CommissionDetails extends AppCompatActivity {
	//Tab
	private ViewPager mViewPager;
	private Toolbar toolbar;

	private Context context=this;

	private String id;
	private String isGestor;
	private String profCodigo,nomeProfissional,dataIni,dataFim;

	private TextView txtNomeProfissional;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_details);

		Funcoes fnc = new Funcoes(context,CommissionDetails.this);

		//setup Toolbar
		toolbar = (Toolbar) findViewById(R.id.tbComissoes);

		setSupportActionBar(toolbar);
		//habilita titulo na Toolbar
		setTitle("");
		TextView mTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
		mTitle.setText(getResources().getString(R.string.detalhes));

		// From KitKat on, the toolbar is pushed down by the status bar height taken from Funcoes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			toolbar.setPadding(0, fnc.getStatusBarHeight(), 0, 0);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Get the tab layout and the ViewPager that displays the tabs
		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_tabs);
		mViewPager = (ViewPager) findViewById(R.id.container);

		// Without extras, code, name and dates stay null and are passed to the label and adapter
		// as null.
		Bundle extra = getIntent().getExtras();

		//Busca dados sessão
		if (extra != null) {
			profCodigo = extra.getString("profcodigo");
			nomeProfissional = extra.getString("profnome");
			dataIni = extra.getString("dataIni");
			dataFim = extra.getString("dataFim");
		}

		id = fnc.RecuperaPreferencias("id");
		isGestor = fnc.RecuperaPreferencias("gestor") ;

		//Dados Comissão
		txtNomeProfissional = (TextView) findViewById(R.id.txtNomeProfissional);
		// The name comes from the extras, not from preferences as in the list screen.
		txtNomeProfissional.setText(nomeProfissional);

		// Create the adapter that returns a fragment for each tab
		mViewPager.setAdapter(new TabsCommissionsAdapter(getSupportFragmentManager(),context,dataIni,dataFim,profCodigo));

		//Cores e propriedades das Tabs
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_200));
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primary_color_dark));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextSize(10);
		mSlidingTabLayout.setViewPager(mViewPager);

		// Same manager rule as the list screen: only "1" shows the professional's name.
		if(isGestor.equals("1")){
			txtNomeProfissional.setVisibility(View.VISIBLE);

		}
		else{
			txtNomeProfissional.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// The up arrow runs the normal back behaviour, then the item still goes to the superclass.
		if(menuItem.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);

	}

}
