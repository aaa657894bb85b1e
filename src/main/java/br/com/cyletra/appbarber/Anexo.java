package br.com.cyletra.appbarber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

/**
 * Full-screen image viewer. It loads the "url" extra with Picasso into a zoomable view and shows
 * the "nome" extra, which may be empty, as the toolbar title. The back arrow closes it.
 */
public class Anexo extends AppCompatActivity {

	private Context context = this;
	private SubsamplingScaleImageView imgAnexo;

	/**
	 * Kept in a field because Picasso holds a Target only weakly: a local one could be collected
	 * before the image arrives.
	 */
	private final Target target = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// cachedBitmap: the view must not recycle a bitmap that Picasso keeps in its cache.
			imgAnexo.setImage(ImageSource.cachedBitmap(bitmap));
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			Log.e("Anexo", "falha ao carregar a imagem", e);
			mostraFalha();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anexo);

		Toolbar toolbar = findViewById(R.id.tbAnexo);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Remove o nome do app na toolbar
		setTitle("");

		String url = "";
		String nome = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A caller may put a null value, which getString(key, default) would return as is.
			if (extras.getString("url") != null) {
				url = extras.getString("url");
			}
			if (extras.getString("nome") != null) {
				nome = extras.getString("nome");
			}
		}

		TextView tvTitulo = findViewById(com.startapp.appbarber.R.id.toolbar_title);
		tvTitulo.setText(nome);

		imgAnexo = findViewById(R.id.imgAnexo);

		// Picasso rejects an empty path, so a missing address goes straight to the failure state.
		if (url.trim().isEmpty()) {
			mostraFalha();
		} else {
			Picasso.get().load(url).into(target);
		}
	}

	/**
	 * Shows the placeholder picture and tells the user the image could not be loaded.
	 */
	private void mostraFalha() {
		imgAnexo.setImage(ImageSource.resource(R.drawable.sem_usuario));
		Toasty.error(context, getString(R.string.falha_carregar_imagem), 3000).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Picasso.get().cancelRequest(target);
		super.onDestroy();
	}
}
