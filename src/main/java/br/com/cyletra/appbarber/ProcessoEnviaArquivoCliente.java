/*
 * Uploads a photo for a given pescodigo on a worker thread. The call takes three arguments: the
 * bitmap, then two strings. It rotates the bitmap, scales it to 40%, saves it as a JPEG in the
 * app's external pictures folder, uploads it to S3 with public-read access and passes the image
 * address to the server's alteraCliente method. onPreExecute shows a loading dialog kept in
 * progress, and onProgressUpdate shows the server's message as a toast. onPostExecute cancels the
 * dialog and finishes the activity. Only IOException is caught in doInBackground; any other
 * exception leaves the method and onPostExecute does not run.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments are untyped Objects, so their order and types are checked only by the casts in
 * doInBackground.
 */
public class ProcessoEnviaArquivoCliente extends AsyncTask<Object, String, Integer> {

    private Context context;
    private Activity activity;
    private Funcoes funcoes;
    /**
     * Set in onPreExecute and cancelled in onPostExecute.
     */
    private MaterialDialog progress;

    /**
     * Filled from the first argument and overwritten by the rotated and then the scaled copy.
     */
    private Bitmap bmp;
    private String usuCodigo;
    private String pesCodigo;


    public ProcessoEnviaArquivoCliente(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        this.funcoes = new Funcoes(context);
    }

    @Override
    protected void onPreExecute() {

        progress = UtilKt.showAlertLoading(context,this.context.getResources().getString(R.string.txt_aguarde),
                this.context.getResources().getString(R.string.enviando_arquivo),null,null,false,null,null);
        progress.show();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try
        {
            String file;
            JSONObject result;
            String xml;

            // A "degree" value that is missing or not numeric throws a runtime exception. It is
            // not caught here, so the task stops without closing the dialog.
            float degree = Float.parseFloat(funcoes.RecuperaPreferencias("degree"));
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            // The expected order is bitmap, then two strings; a wrong type throws
            // ClassCastException, which is not caught.
            bmp = (Bitmap) params[0];
            usuCodigo = (String) params[1];
            pesCodigo = (String) params[2];

            int newWidth;
            int newHeight;

            // Unlike a fixed-locale formatter, this one uses the device's default locale.
            String time_stamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(Calendar.getInstance().getTime());

            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            newWidth = (int) (bmp.getWidth() * 0.4f);
            newHeight = (int) (bmp.getHeight() * 0.4f);

            // Both steps reassign bmp, so the field ends up holding the scaled bitmap. The 40%
            // size is measured after rotation.
            bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);

            // The name is both the local file name and the S3 key; it changes only once per
            // second, so two uploads in the same second collide.
            String namePhoto = (funcoes.RecuperaPreferencias("usucodigo") + "-" +time_stamp + ".png") ;

            Log.e("namePhoto",namePhoto);
            File file1 = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),namePhoto);

            FileOutputStream out = null;
            // Only FileNotFoundException is caught; in that case the reopen below throws and the
            // IOException catch ends the task before any upload.
            try {
                out = new FileOutputStream(file1);

                // JPEG quality 30 of 100 keeps the uploaded file small.
                bmp.compress(Bitmap.CompressFormat.JPEG, 30, out);
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            new FileInputStream(file1).close();

            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_WEST_2 // Region
            );

            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);

            // The object is public-read; the address sent to the server is Utils.HOST_S3 plus this
            // same key.
            PutObjectRequest por = new PutObjectRequest("appbeleza-appbarber", namePhoto,file1)
                    .withCannedAcl(CannedAccessControlList.PublicRead);

            s3Client.putObject(por);

            GetObjectRequest getRequest = new GetObjectRequest("appbeleza-appbarber", namePhoto);

            // S3 errors from the put or the get are runtime exceptions, so they are not handled by
            // the IOException catch.
            S3Object getResponse = s3Client.getObject(getRequest);

            InputStream stream = getResponse.getObjectContent();

            Log.e("getRequest",getRequest.getBucketName());

            Log.e("getResponse",getResponse.getKey());

            if(true){

                String imagem = ( Utils.HOST_S3 + namePhoto );

                // pescodigo comes from the third argument, and the values are concatenated without
                // URL encoding.
                file = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraCliente&imagem=" + imagem + "&id=" + funcoes.RecuperaPreferencias("id") + "&pescodigo="+pesCodigo;
                // If the server gives no result or an empty array, these defaults make the toast
                // show "Falha ao enviar.".
                xml = "1";
                String msg = "Falha ao enviar.";

                JSONParser jParser = new JSONParser();

                result = jParser.getJSONFromUrl(file);

                if (result != null) {
                    try {
                        JSONArray jArray = result.getJSONArray("alteraCliente");
                        // Only the last array element's erro and resultado are kept.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jbjc = jArray.getJSONObject(i);
                            xml = jbjc.getString("erro");
                            msg = jbjc.getString("resultado");

                        }

                        // The image address is stored under imagemCliente only when erro is "0".
                        if (xml.equals("0")) {
                            funcoes.GravaPreferencias("imagemCliente", imagem);
                            Log.e("Upload result", "succeeded");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                publishProgress(xml, msg);
            }
            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // xml is never null here, so the toast appears on success and on failure alike.
        if(values[0] != null){
            Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        try {
            // Cancelling the dialog and finishing the activity happen together, so the screen
            // closes whatever the server answered.
            progress.cancel();
            activity.finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
