/*
 * Shows an image from a file path in a zoomable view and lets the user rotate or crop it before
 * saving. The floating button captures what the view currently renders as a bitmap. What happens
 * next depends on the "request" extra: an upload for an existing client, handing the picture to
 * the NovoCliente screen, or a default upload. The rotation angle is mirrored into preferences
 * under "degree".
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class ControlaImagem extends AppCompatActivity {

	private SubsamplingScaleImageView imgControl;
	private Context context;
	private Activity activity;

	/**
	 * sSource and sRequest come from the extras; sPesCodigo is read only when the request is
	 * "alteracliente".
	 */
	private String sSource,sRequest,sPesCodigo;

	private Bitmap bmp;

	private Funcoes funcoes;

	// Image location URL

	private File mFile;

	// Image location Crop URL

	private File mFileCrop;

	//SALVA ROTACAO

	private float degree = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controla_imagem);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		context=this;
		activity = this;

		//Carregando Principais
		funcoes=new Funcoes(context,activity);

		imgControl = (SubsamplingScaleImageView) findViewById(R.id.imagemControl);

		Bundle data = getIntent().getExtras();



		//Variavel de rotação
		funcoes.GravaPreferencias("degree",String.valueOf(degree));


		//Valida Conteudo
		if (data != null) {
			final String path = data.getString("file");
			sSource = data.getString("source");
			sRequest = data.getString("request");

			if (sRequest != null && sRequest.equals("alteracliente")){
				sPesCodigo = data.getString("pescodigo");
			}


			// Image location URL

			mFile = new File(path);

			// Image location Crop URL

			mFileCrop = new File(path);

			imgControl.setImage(ImageSource.uri(path));
			// EXIF orientation is honoured so camera photos appear upright before any manual
			// rotation.
			imgControl.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

		}


		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 try{

					 //Bitmap para salvar
					 imgControl.buildDrawingCache();
					 // The drawing cache holds the view as rendered on screen, not the
					 // full-resolution file.
					 bmp = imgControl.getDrawingCache();


					 Log.e("ControleImagem",String.valueOf(sRequest));

					 // A null request maps to "", which takes the default upload branch.
					 switch (sRequest == null ? "" : sRequest) {

						 case "alteracliente":

							 //Bitmap para salvar
							 ProcessoEnviaArquivoCliente requestCliente = new ProcessoEnviaArquivoCliente(context, activity);
							 // The client code is passed as both the second and third argument.
							 requestCliente.execute(bmp, sPesCodigo, sPesCodigo);
							 break;

						 case "novocliente":

							 // Puts the bitmap straight into the static image view of NovoCliente
							 // and closes this screen.
							 NovoCliente.imgFotoUsuario.setImageBitmap(bmp);
							 finish();
							 break;
						 default:
							 //Bitmap para salvar
							 ProcessoEnviaArquivo request = new ProcessoEnviaArquivo(context, activity);
							 request.execute(bmp);
							 break;
					 }
				 }
				 catch(Exception e){
					e.printStackTrace();
				 }
			}
		});

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_controla_imagem, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id){

			case R.id.rotate_imagem:
				degree = (degree + 90);
				funcoes.GravaPreferencias("degree",String.valueOf(degree));
				// The animation always runs from 0 to the full cumulative angle, so the view shows
				// the total rotation rather than one more step.
				rotate(degree);
				return true;

			case R.id.men_crop_imagem:
				Uri outputUri = Uri.fromFile(mFileCrop);
				// Crops to a square; the result arrives in onActivityResult under
				// Crop.REQUEST_CROP.
				Crop.of(Uri.fromFile(mFile),outputUri).asSquare().start(activity);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			imgControl.setImage(ImageSource.uri(Uri.fromFile(mFileCrop)));
			// For camera images the cropped file is shown with a fixed 270-degree orientation.
			if(sSource.equals("CAMERA")) {
				imgControl.setOrientation(SubsamplingScaleImageView.ORIENTATION_270);
			}
		}
	}

	private void rotate(float degree) {
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// Zero duration with fillAfter applies the rotation at once and keeps it after the
		// animation ends.
		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);
		imgControl.startAnimation(rotateAnim);
	}

}
