/*
 * Shows one promotional image full screen, loaded by Picasso from the "url" extra, with the
 * "descricao" extra as the toolbar title. Picasso delivers the image to the Target t, which puts
 * the bitmap on the view. The toolbar menu saves or shares whatever the view currently shows: both
 * paths copy its drawing cache into a new Bitmap instead of keeping the downloaded one. On Q and
 * up, saving writes through MediaStore. Below Q it first needs storage permission, then writes a
 * public Pictures file and broadcasts a media scan; a granted request re-enters savePhoto through
 * onRequestPermissionsResult.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FullDivulgacao extends AppCompatActivity {

	private Context context = this;
	private Activity activity = this;
	private Funcoes funcoes;
	private SimpleDraweeView imgDivulgacao;

	/**
	 * Used only when the activity starts with no extras at all; otherwise onCreate overwrites it
	 * with the "url" extra.
	 */
	private String url = "http://about:blank";
	/**
	 * Serves as the toolbar title and the default share text, and below Q it becomes the saved
	 * file name.
	 */
	private String descricao = "";

	/**
	 * Kept in a field because Picasso holds a Target only weakly, so a local one could be
	 * collected before the load ends. The failure and prepare callbacks do nothing, so the view
	 * keeps whatever it showed before.
	 */
	Target t = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if(bitmap != null)
				imgDivulgacao.setImageBitmap(bitmap);
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_divulgacao);
		funcoes = new Funcoes(context);

		// Habilita a toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_download_divulgacao);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle("");

		// On KitKat and up, pads the toolbar down by the status bar height so its content starts
		// below the status bar.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			url = extras.getString("url");
			descricao = extras.getString("descricao");
		}

		TextView mTextView = (TextView)findViewById(com.startapp.appbarber.R.id.toolbar_title);
		mTextView.setText(descricao);

		imgDivulgacao = (SimpleDraweeView) findViewById(R.id.imgDivulgacao);

		Uri uri = Uri.parse(url);
		// The error and placeholder drawables are handed to onBitmapFailed and onPrepareLoad. Both
		// ignore them, so neither drawable appears in the view.
		Picasso.get()
			.load(uri)
			.error(R.drawable.sem_usuario)
			.placeholder(R.drawable.sem_usuario)
			.into(t);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_divulgacao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.download_image:
				Log.e("download_image", "download_image");
				savePhoto();
				break;
			case R.id.share_image:
				try {
					Log.e("share_image", "share_image");
					// The cache is copied with createBitmap before it is disabled, since disabling
					// it releases the cached bitmap.
					imgDivulgacao.setDrawingCacheEnabled(true);
					imgDivulgacao.buildDrawingCache(true);
					Bitmap bitmap = Bitmap.createBitmap(imgDivulgacao.getDrawingCache());
					imgDivulgacao.setDrawingCacheEnabled(false);

					// The share text is kept apart from the field, so a later pre-Q save still uses
					// the description as its file name.
					String texto = descricao;
					// Only the "Passo a Passo" description swaps the share text for a formatted
					// string built from the stored "empresa" preference.
					if (descricao.equals("Passo a Passo")) {
						texto = context.getString(R.string.texto_compartilhar, funcoes.RecuperaPreferencias("empresa"));
					}

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					share.putExtra(Intent.EXTRA_STREAM, funcoes.getLocalBitmapUri(bitmap));
					share.putExtra(Intent.EXTRA_TEXT, texto);
					share.setType("image/*");
					startActivity(Intent.createChooser(share, context.getString(R.string.compartilhar)));

				} catch (Exception e) { e.printStackTrace(); }

				break;
		}

		// Handled items also fall through to the superclass, and its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without storage permission this only requests it and returns; onRequestPermissionsResult
	 * calls it again once granted. The check is skipped on Q and up.
	 */
	public void savePhoto() {
		imgDivulgacao.setDrawingCacheEnabled(true);
		imgDivulgacao.buildDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(imgDivulgacao.getDrawingCache());
		imgDivulgacao.setDrawingCacheEnabled(false);

		if (bitmap != null) {
			// On Q and up, the || short-circuits past showDownloadPermission. Below Q, a false
			// result from it ends the method with nothing saved.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || showDownloadPermission()) {
				Log.e("savePhoto", "savePhoto");
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
					// DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, which is why
					// only the first value is divided by 1000.
					values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
					values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
					// Places the image under Pictures/<app_name string> in shared storage.
					values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + context.getResources().getString(R.string.app_name));
					// IS_PENDING hides the row from other apps until it is cleared below; if the
					// write fails, the row is deleted instead.
					values.put(MediaStore.Images.Media.IS_PENDING, true);

					// RELATIVE_PATH and IS_PENDING are introduced in API 29.
					Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					// If the insert returns null, the method ends without showing any message.
					if (uri != null) {
						try {
							OutputStream fos = context.getContentResolver().openOutputStream(uri);
							if (fos != null) {
								// PNG is lossless, so the quality value of 90 has no effect on the
								// output.
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
								fos.close();
								// The update reuses the same ContentValues, so every column is
								// written again along with IS_PENDING set to false.
								values.put(MediaStore.Images.Media.IS_PENDING, false);
								context.getContentResolver().update(uri, values, null, null);
								Toasty.success(context, "Imagem salva na galeria.").show();
							} else {
								context.getContentResolver().delete(uri, null, null);
								Toasty.error(context, "Falha ao salvar a imagem.").show();
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							context.getContentResolver().delete(uri, null, null);
							Toasty.error(context, "Falha ao salvar a imagem.").show();
						}
						catch (IOException e) {
							e.printStackTrace();
							context.getContentResolver().delete(uri, null, null);
							Toasty.error(context, "Falha ao salvar a imagem.").show();
						}
					}

				} else {
					// The name is the description plus ".png", so saving two images with the same
					// description overwrites the first file.
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), descricao + ".png");

					try {
						FileOutputStream output = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
						output.close();

						// This local shadows the field with the application context, used for the
						// broadcast and the success toast.
						Context context = getApplicationContext();
						// Asks the media scanner to index the new file so that it shows up in the
						// gallery.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(file);
						mediaScanIntent.setData(contentUri);
						context.sendBroadcast(mediaScanIntent);

						Toasty.success(context, "Imagem salva na galeria.").show();

					} catch (IOException e) {
						e.printStackTrace();
						Toasty.error(context, "Falha ao salvar a imagem.").show();
					}
				}
			}

		} else {
			// Reached only when the drawing-cache copy comes back null.
			Toast.makeText(getApplicationContext(), "No image taken!", Toast.LENGTH_SHORT).show();
		}
	}

	// Permissões
	private static int REQUEST_PERMITION_CODE = 3002;

	/**
	 * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise both rationale
	 * branches send the same request under REQUEST_PERMITION_CODE, and the method returns false.
	 */
	public boolean showDownloadPermission() {

		// Download Usuário
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
			}
			else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
			}
		}
		else {
			return true;
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == REQUEST_PERMITION_CODE) {
			// Only a grant of exactly one result reruns savePhoto. An empty results array is
			// treated like a denial.
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				savePhoto();
			}
			else {
				Toast.makeText(context, "Permissão Negada.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
