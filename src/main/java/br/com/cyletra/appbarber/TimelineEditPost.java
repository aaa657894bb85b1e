package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import customfonts.MyButton;
import customfonts.MyEditText2;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Writes a timeline post: text and, optionally, a photo. With the extra "poscodigo" it edits that
 * post, starting from the extras "descricao" (Java-escaped, as the server keeps it) and "imagem"
 * (URL, or ""); without it, it creates a new one. A new photo is uploaded to S3 on save and its URL
 * sent with the text. It finishes with RESULT_OK once the server accepts the post.
 */
public class TimelineEditPost extends AppCompatActivity {

	private Context context = this;
	private Activity activity = this;
	private Funcoes funcoes;
	private String id;

	/** Code of the post being edited; empty for a new post. */
	private String poscodigo = "";
	/** URL of the photo the post already has; empty when it has none. */
	private String imagem = "";
	/** Photo picked on this screen, not yet uploaded; null while none was picked. */
	private Bitmap bmpNovaImagem;
	/** Local address of the picked photo, for "Ver foto" before it is uploaded. */
	private String urlNovaImagem = "";

	private MyEditText2 edtTimelinePost;
	private ImageView imgTimelinePost;

	private static final int REQUEST_PERMITION_CODE = 12;
	/** Maximum side, in pixels, of a picked photo kept in memory. */
	private static final int TAMANHO_MAXIMO_FOTO = 1600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_edit_post);

		funcoes = new Funcoes(context, activity);
		id = funcoes.RecuperaPreferencias("id");

		Bundle extras = getIntent().getExtras();
		String descricao = "";
		if (extras != null) {
			if (extras.getString("poscodigo") != null) {
				poscodigo = extras.getString("poscodigo");
			}
			if (extras.getString("descricao") != null) {
				descricao = extras.getString("descricao");
			}
			if (extras.getString("imagem") != null) {
				imagem = extras.getString("imagem");
			}
		}

		Toolbar toolbar = findViewById(R.id.tbTimelineEditPost);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Remove o nome do app na toolbar
		setTitle("");

		TextView tvToolbar = findViewById(com.startapp.appbarber.R.id.toolbar_title);
		tvToolbar.setText(getString(poscodigo.equals("") ? R.string.nova_postagem : R.string.editar_postagem));

		edtTimelinePost = findViewById(R.id.edtTimelinePost);
		// The server keeps the text Java-escaped (accents as \\uXXXX); the user edits it plain.
		edtTimelinePost.setText(StringEscapeUtils.unescapeJava(descricao));

		imgTimelinePost = findViewById(R.id.imgTimelinePost);
		if (imagem.equals("")) {
			mostraSemImagem();
		} else {
			Picasso.get().load(imagem).into(imgTimelinePost);
		}
		imgTimelinePost.setOnClickListener(view -> escolheImagem());

		MyButton btnSalvarPost = findViewById(R.id.btnSalvarPost);
		btnSalvarPost.setOnClickListener(view -> {
			String texto = edtTimelinePost.getText().toString().trim();
			if (texto.equals("") && !temImagem()) {
				Toasty.error(context, getString(R.string.postagem_vazia), 3000).show();
			} else {
				new ProcessoSalvaPostagem(context).execute(texto);
			}
		});
	}

	private boolean temImagem() {
		return bmpNovaImagem != null || !imagem.equals("");
	}

	/**
	 * An "add photo" icon stands in the image's place while the post has none.
	 */
	private void mostraSemImagem() {
		imgTimelinePost.setScaleType(ImageView.ScaleType.CENTER);
		imgTimelinePost.setImageDrawable(new IconicsDrawable(context, GoogleMaterial.Icon.gmd_add_a_photo)
				.colorRes(R.color.primary_color).sizeDp(48));
	}

	/**
	 * Camera, gallery or, when there is a photo, view it. Without the needed permission this only
	 * asks for it, and the user picks again after granting.
	 */
	private void escolheImagem() {
		String[] arrayItensFoto = (temImagem() ?
				getResources().getStringArray(R.array.itensFoto) :
				getResources().getStringArray(R.array.itensPostFoto));

		UtilKt.showAlertItens(context, null, null, Arrays.asList(arrayItensFoto), false, (dialog, index, item) -> {
			if (index == 0) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
				} else {
					EasyImage.openCameraForImage(activity, 0);
				}
			} else if (index == 1) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
				} else {
					EasyImage.openGallery(activity, 0);
				}
			} else if (temImagem() && index == 2) {
				Intent intent = new Intent();
				intent.setClass(context, Anexo.class);
				intent.putExtra("url", bmpNovaImagem != null ? urlNovaImagem : imagem);
				intent.putExtra("nome", "");
				startActivity(intent);
			} else {
				dialog.cancel();
			}
			return null;
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// EasyImage ignores request codes that are not its own.
		EasyImage.handleActivityResult(requestCode, resultCode, data, activity, new EasyImage.Callbacks() {
			@Override
			public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
				e.printStackTrace();
				Toasty.error(context, getString(R.string.falha_carregar_imagem), 3000).show();
			}

			@Override
			public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
				// Only the first picked file is used.
				File arquivo = imageFiles.get(0);
				Bitmap bmp = carregaImagem(arquivo);
				if (bmp == null) {
					Toasty.error(context, getString(R.string.falha_carregar_imagem), 3000).show();
				} else {
					bmpNovaImagem = bmp;
					urlNovaImagem = Uri.fromFile(arquivo).toString();
					imgTimelinePost.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgTimelinePost.setImageBitmap(bmp);
				}
			}

			@Override
			public void onCanceled(EasyImage.ImageSource source, int type) {
			}
		});
	}

	/**
	 * Reads the picked photo at most TAMANHO_MAXIMO_FOTO pixels a side, turned upright as its EXIF
	 * orientation says. Null when the file is not an image.
	 */
	private Bitmap carregaImagem(File arquivo) {
		BitmapFactory.Options opcoes = new BitmapFactory.Options();
		opcoes.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(arquivo.getPath(), opcoes);
		if (opcoes.outWidth <= 0 || opcoes.outHeight <= 0) {
			return null;
		}
		int amostra = 1;
		while (Math.max(opcoes.outWidth, opcoes.outHeight) / amostra > TAMANHO_MAXIMO_FOTO) {
			amostra *= 2;
		}
		opcoes = new BitmapFactory.Options();
		opcoes.inSampleSize = amostra;
		Bitmap bmp = BitmapFactory.decodeFile(arquivo.getPath(), opcoes);
		if (bmp == null) {
			return null;
		}

		int graus = 0;
		try {
			int orientacao = new ExifInterface(arquivo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientacao == ExifInterface.ORIENTATION_ROTATE_90) {
				graus = 90;
			} else if (orientacao == ExifInterface.ORIENTATION_ROTATE_180) {
				graus = 180;
			} else if (orientacao == ExifInterface.ORIENTATION_ROTATE_270) {
				graus = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (graus != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(graus);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	/**
	 * Uploads the photo to S3 and returns its public URL, or "" when the upload fails.
	 */
	private String enviaArquivoAWS(Bitmap bmp) {
		String retorno = "";
		try {
			String now = new SimpleDateFormat("ddMMyyyyHHmmss").format(Calendar.getInstance().getTime());
			String md5 = funcoes.MD5(funcoes.RecuperaPreferencias("usucodigo"));
			String namePhoto = md5 + "-" + now + "-" + UUID.randomUUID().toString() + ".jpg";
			Log.e("namePhoto", namePhoto);
			File file = funcoes.getLocalBitmapToFile(bmp);
			CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context,
					"COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2);
			AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider);
			amazonS3Client.putObject(new PutObjectRequest("sample-bucket", namePhoto, file)
					.withCannedAcl(CannedAccessControlList.PublicRead));
			retorno = Utils.HOST_S3 + namePhoto;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retorno;
	}

	/**
	 * Saves the post: uploads a newly picked photo first, then calls inserePostagem (new post) or
	 * alteraPostagem (poscodigo set). parametros[0] is the plain text. On erro "0" it returns
	 * RESULT_OK and finishes; otherwise the server's message is shown and the screen stays.
	 */
	public class ProcessoSalvaPostagem extends AsyncTask<String, String, Integer> {

		private Context context;
		private MaterialDialog progress;

		ProcessoSalvaPostagem(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progress = UtilKt.showAlertLoading(context,
					context.getResources().getString(R.string.txt_aguarde),
					context.getResources().getString(R.string.salvando),
					null,
					null,
					false,
					null,
					null);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... parametros) {
			String imagemPost = imagem;
			if (bmpNovaImagem != null) {
				imagemPost = enviaArquivoAWS(bmpNovaImagem);
				if (imagemPost.equals("")) {
					publishProgress("1", context.getString(R.string.falha_enviar_imagem), "");
					return 0;
				}
			}

			String descricao = URLEncoder.encode(StringEscapeUtils.escapeJava(parametros[0]));
			String url;
			if (poscodigo.equals("")) {
				url = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePostagem&descricao=" + descricao
						+ "&imagem=" + URLEncoder.encode(imagemPost) + "&id=" + id;
			} else {
				url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraPostagem&poscodigo=" + poscodigo
						+ "&descricao=" + descricao + "&imagem=" + URLEncoder.encode(imagemPost) + "&id=" + id;
			}
			Log.e("url salvaPostagem", url);

			String erro = "1";
			String resultado = context.getString(R.string.falha_enviar);

			JSONObject json = new JSONParser().getJSONFromUrl(url);
			if (json != null) {
				try {
					JSONArray result = json.getJSONArray("result");
					// Only the last row counts.
					for (int i = 0; i < result.length(); i++) {
						JSONObject c = result.getJSONObject(i);
						erro = c.getString("erro");
						resultado = c.getString("resultado");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					erro = "1";
					resultado = context.getString(R.string.falha_enviar);
				}
			}
			publishProgress(erro, resultado, imagemPost);
			return 1;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (values[0].equals("0")) {
				Toasty.success(context, values[1], 2000).show();
				setResult(RESULT_OK);
				finish();
			} else {
				// The photo, once uploaded, is kept, so a retry does not upload it again.
				if (!values[2].equals("")) {
					imagem = values[2];
					bmpNovaImagem = null;
				}
				Toasty.error(context, values[1], 3000).show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				progress.dismiss();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
