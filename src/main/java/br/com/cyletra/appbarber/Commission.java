/*
 * Shows a professional's commissions for a date range in tabs. On creation it reads session values
 * from preferences and fills two read-only date spinners with the last seven days. It then passes
 * the formatted range and professional code to a TabsCommissionsAdapter behind the ViewPager. The
 * two date dialogs keep the dates in order by limiting each other. The search button, or choosing
 * a professional, rebuilds the adapter from the current spinner text. For managers ("gestor" equal
 * to "1") a background task loads the professional list, which feeds a filterable selection dialog
 * opened from the toolbar menu.
 */
package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.FilterAdapter;
import br.com.cyletra.appbarber.adapters.TabsCommissionsAdapter;
import br.com.cyletra.appbarber.domain.FilterLV;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import customfonts.MyTextView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commission extends AppCompatActivity {
	//Tab
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private Toolbar toolbar;

	/**
	 * The activity itself, passed to the dialogs, adapters and the background task.
	 */
	private Context context=this;

	private String id,isGestor;
	private TextView txtNomeProfissional;
	/**
	 * profCodigo starts as the logged-in user's code and is replaced when a manager picks another
	 * professional; every adapter rebuild reads it.
	 */
	private String profCodigo,nomeProfissional;

	private DatePickerDialog datePickerDialogStart,datePickerDialogEnd;

	private MaterialSpinner edtDataIni,edtDataFim;

	/**
	 * Both calendars start at the current moment; onCreate moves startTime back seven days, and
	 * the date pickers later change only their date fields.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();

	//LAYOUTS
	private Button btnPesquisarComissoes;

	//HINT
	private boolean isFirstClick = true;

	//ADAPTERS
	private FilterAdapter adpFilterProfissional;
	//ARRAYS
	private ArrayList filterListProfissional = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission);

		Funcoes fnc = new Funcoes(context,Commission.this);

		//setup Toolbar
		toolbar = (Toolbar) findViewById(R.id.tbComissoes);

		setSupportActionBar(toolbar);
		//habilita titulo na Toolbar
		setTitle("");
		TextView mTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
		mTitle.setText(getResources().getString(R.string.menuComissoes));
		fnc.CriaNavigationDrawer(Commission.this, toolbar);

		// Get the tab layout and the ViewPager that displays the tabs
		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_tabs);
		mViewPager = (ViewPager) findViewById(R.id.container);

		//Busca dados sessão
		btnPesquisarComissoes = (Button) findViewById(R.id.btnPesquisarComissoes);

		// Session values read from preferences; isGestor is compared with "1" to switch the
		// manager features on.
		id = fnc.RecuperaPreferencias("id");
		profCodigo = fnc.RecuperaPreferencias("pescodigo");
		nomeProfissional = fnc.RecuperaPreferencias("usunome");
		isGestor = fnc.RecuperaPreferencias("gestor") ;


		//Dados Comissão
		txtNomeProfissional = (TextView) findViewById(R.id.txtNomeProfissional);
		btnPesquisarComissoes = (Button) findViewById(R.id.btnPesquisarComissoes);
		txtNomeProfissional.setText(nomeProfissional);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		// add rolls across month boundaries, e.g. day 3 minus 7 days lands on day 26 of a
		// preceding 30-day month.
		startTime.add(Calendar.DAY_OF_MONTH, -7);
		//DatePickers
		edtDataIni = (MaterialSpinner) findViewById(R.id.selDataIni);
		edtDataFim = (MaterialSpinner) findViewById(R.id.selDataFim);

		// With no key listener the spinner takes no typed input, so its date changes only through
		// the picker dialogs.
		edtDataIni.setKeyListener(null);
		edtDataIni.setText(sdf.format(startTime.getTime()));

		edtDataFim.setKeyListener(null);
		edtDataFim.setText(sdf.format(endTime.getTime()));



		// Opens on startTime's date; a chosen date is written back into startTime and into the
		// spinner text that atualizaComissoes later reads.
		datePickerDialogStart = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {

						// set changes only year, month and day, so the time of day from
						// getInstance is kept.
						startTime.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						edtDataIni.setText(sdf.format(startTime.getTime()));
						// The two lines below recompute both limits after each pick: the start
						// dialog cannot pass the end date, and the end dialog cannot go before the
						// start date.
						edtDataIni.collapse();



						//Positive button ( SET )
						datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
						datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());

					}
				}, startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));

		datePickerDialogEnd = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {

						// Same flow as the start picker, applied to endTime and edtDataFim.
						endTime.set(year, monthOfYear, dayOfMonth);

						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						edtDataFim.setText(sdf.format(endTime.getTime()));
						edtDataFim.collapse();

						//Positive button ( SET )
						datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
						datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
					}
				}, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH));

		// Initial limits before any pick, under the same rule as inside the listeners.
		datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
		datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());

		//Acao no Spinner DataIni
		edtDataIni.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Show the date picker dialog
				datePickerDialogStart.show();

			}
		});

		//Acao no Spinner DataFim
		edtDataFim.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Show the date picker dialog
				datePickerDialogEnd.show();

			}
		});


		// Create the adapter that returns a fragment for each tab
		mViewPager.setAdapter(new TabsCommissionsAdapter(getSupportFragmentManager(),context,edtDataIni.getText().toString()+"%2000:00",edtDataFim.getText().toString()+"%2023:59",profCodigo));


		//Cores e propriedades das Tabs
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_200));
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primary_color_dark));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextSize(10);
		mSlidingTabLayout.setViewPager(mViewPager);


		// Picking dates only changes the spinner text; the tabs reload when this button is pressed
		// or a professional is chosen.
		btnPesquisarComissoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				atualizaComissoes();
			}
		});

		// Only managers see the professional's name and trigger loading of the list behind the
		// selection dialog.
		if(isGestor.equals("1")){
			txtNomeProfissional.setVisibility(View.VISIBLE);
			new ProcessoProfissional(context).execute();
		}
		else{
			txtNomeProfissional.setVisibility(View.GONE);
		}

	}

	/**
	 * Class ProcessoProfissional
	 */
	public class ProcessoProfissional extends AsyncTask<String,String,Boolean> {
		private Context context;

		public ProcessoProfissional(Context context) {
			this.context = context;
		}

		/**
		 * Runs off the UI thread: fetches the professionals for the session id and appends one
		 * FilterLV per entry to filterListProfissional. It then publishes so the adapter is built
		 * on the UI thread. It returns true in every case. A null reply leaves the list unchanged,
		 * and a JSONException (e.g. a missing key) stops the loop but keeps the entries already
		 * added.
		 */
		@Override
		protected Boolean doInBackground(String... args) {

			//Construção da URL
			final String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id="+id;

			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			JSONObject json =  jParser.getJSONFromUrl(url);

			try {

				if(json != null) {

					JSONArray emp = json.getJSONArray("profissionais");


					//Monta o JSON
					for (int i = 0; i < emp.length(); i++) {
						FilterLV filterLV = new FilterLV();
						JSONObject jo = emp.getJSONObject(i);
						//Seta a lista
						filterLV.setFilter_cod(jo.getString("Pes_Codigo"));
						filterLV.setFilter_text(jo.getString("Pes_Apelido"));
						filterLV.setFilter_image(jo.getString("PAF_Imagem"));
						// Entries accumulate in the activity's list, so running the task again
						// would append the same professionals a second time.
						filterListProfissional.add(filterLV);
					}
				}


			} catch (JSONException jsonException) {
				Log.e("retorno catch", ""+jsonException.getMessage());
				jsonException.printStackTrace();
			}

			//Publica
			publishProgress();
			return true;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The adapter exists only after this runs, and onOptionsItemSelected checks it for
			// null, so the selection dialog cannot open before the task has published.
			adpFilterProfissional = new FilterAdapter(context,filterListProfissional);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {


		}

	}

	/**
	 * Builds a dialog from filter_general with a search field and a recycler bound to the shared
	 * adapter. Typing filters the list, and tapping an item hands its position and the dialog to
	 * clickFilterListProfissional. Requires adpFilterProfissional to be non-null.
	 */
	public void openDialogProfissional(){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//INFLA O XML CRIADO PARA SER EXIBIDO
		LayoutInflater inflater = LayoutInflater.from(Commission.this);
		View layout = inflater.inflate(R.layout.filter_general, null);

		SuperRecyclerView rvFilter = (SuperRecyclerView) layout.findViewById(R.id.rv_filter_any);
		TextView itemDescription = (TextView) layout.findViewById(R.id.edt_filter_any);
		MyTextView2 toolbarTitle = (MyTextView2) layout.findViewById(R.id.toolbar_title_filter);

		toolbarTitle.setText(context.getResources().getString(R.string.selecione_profissional));

		itemDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters the adapter again on every change of the search text.
				adpFilterProfissional.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//ListViewEspera
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvFilter.setLayoutManager(llm);


		rvFilter.setAdapter(adpFilterProfissional );

		builder.setPositiveButton(context.getResources().getString(R.string.fechar), null);

		builder.setView(layout);
		// show returns the dialog, which is kept so the item click can dismiss it.
		final AlertDialog dialog = builder.show();

		//onCLICKITEM Recycler-View da edtProfissional
		adpFilterProfissional.setRecyclerViewOnClickListenerHack((view, position) -> {
			clickFilterListProfissional(position, dialog);
		});


	}

	/**
	 * Copies the chosen entry's name and code into the activity, so later searches keep this
	 * professional. It then rebuilds the tabs and closes the dialog.
	 */
	public void clickFilterListProfissional(int position, AlertDialog dialog){
		nomeProfissional = adpFilterProfissional.getItem(position).getFilter_text();
		txtNomeProfissional.setText(nomeProfissional);
		profCodigo = adpFilterProfissional.getItem(position).getFilter_cod();

		atualizaComissoes();
		dialog.dismiss();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comissoes, menu);


		// Item 0 of menu_comissoes is visible only to managers.
		if(isGestor.equals("1")) {
			menu.getItem(0).setVisible(true);
		}
		else{
			menu.getItem(0).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			// Opens the selection only for managers and once the adapter exists; other item ids
			// fall through to the superclass.
			case R.id.icAltProf:
				if(isGestor.equals("1")) {
					if(adpFilterProfissional != null){
						try {
							openDialogProfissional();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void atualizaComissoes(){
		// Each spinner text (dd/MM/yyyy) gets "%20", a percent-encoded space, plus 00:00 for the
		// start and 23:59 for the end, so both whole days are covered. A fresh adapter is set,
		// which rebuilds the tabs with the new range and professional.
		mViewPager.setAdapter(new TabsCommissionsAdapter(getSupportFragmentManager(),context,edtDataIni.getText().toString()+"%2000:00",edtDataFim.getText().toString()+"%2023:59",profCodigo));

	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Goes to MenuPrincipal instead of finishing. CLEAR_TOP with SINGLE_TOP reuses an existing
		// MenuPrincipal in the task and removes the activities above it.
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.setClass(context,  MenuPrincipal.class);
		startActivity(it);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps pager positions 0 to 2 onto section numbers 1 to 3 of PlaceholderFragment.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {

			return 3;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number goes into the fragment arguments, which Android restores when it
			// recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_commission, container, false);
			TextView textView = (TextView) rootView.findViewById(R.id.section_label);
			return rootView;
		}
	}
}
