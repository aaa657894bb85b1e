/*
 * Prepares a photo on a worker thread and uploads it. It rotates and shrinks the bitmap, writes it
 * as a JPEG in the app's external pictures folder, uploads that file to an S3 bucket with
 * public-read access, then calls the server's alteraCliente method with the image address.
 * onPreExecute shows a loading dialog and doInBackground does all file, network and parsing work.
 * The server's erro and resultado strings go through publishProgress to onProgressUpdate, which
 * shows a toast. onPostExecute closes the dialog that onPreExecute stored in the progress field
 * and finishes the activity.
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes Bitmap arguments and publishes pairs of Strings; the Integer result is always null, so
 * onPostExecute ignores its argument.
 */
public class ProcessoEnviaArquivo extends AsyncTask<Bitmap, String, Integer> {

    private Context context;
    private Activity activity;
    private Funcoes funcoes;
    /**
     * Created in onPreExecute and cancelled in onPostExecute, so it must not be touched before the
     * task starts.
     */
    private MaterialDialog progress;

    public ProcessoEnviaArquivo(Context context, Activity activity){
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
    protected Integer doInBackground(Bitmap... params) {

        try
        {
            String file;
            String xml;

            // If RecuperaPreferencias gives no number for "degree", parsing throws and the generic
            // catch below abandons the upload, but onPostExecute still finishes the activity.
            float degree = Float.parseFloat(funcoes.RecuperaPreferencias("degree"));
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            // Only the first bitmap is used; calling execute with no arguments throws here and
            // ends up in the generic catch.
            Bitmap mbitmap = params[0];

            // The time stamp concatenates day, month, year, hour, minute and second with no
            // separators, so two uploads by one user within the same second get the same name and
            // key.
            String time_stamp = new SimpleDateFormat("ddMMyyyyHHmmss", new Locale("pt", "BR")).format(Calendar.getInstance().getTime());

            // With the filter flag set, a 90 or 270 degree turn swaps width and height, which the
            // 40% scaling below then measures.
            Bitmap bmp = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), matrix, true);

            // The target size is 40% of the rotated bitmap, e.g. 3000x2000 turned 90 degrees gives 800x1200.
            int newWidth = (int) (bmp.getWidth() * 0.4f);
            int newHeight = (int) (bmp.getHeight() * 0.4f);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);

            // This name is used both as the local file name and as the S3 object key, so the two
            // always match.
            String namePhoto = (funcoes.RecuperaPreferencias("usucodigo") + "-" +time_stamp + ".png") ;

            Log.e("namePhoto",namePhoto);
            File file1 = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),namePhoto);

            FileOutputStream out = null;
            // Only FileNotFoundException is caught here; other IOExceptions from compress, flush
            // or close go to the outer catch and skip the upload.
            try {
                out = new FileOutputStream(file1);

                // Quality 30 of 100 gives a small, heavily compressed file.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // If the file could not be created, opening it throws FileNotFoundException, which the
            // IOException catch handles before any network call.
            new FileInputStream(file1).close();

            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_WEST_2 // Region
            );

            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);

            // The server later receives Utils.HOST_S3 plus this same key, and the public-read ACL
            // lets that address be read.
            PutObjectRequest por = new PutObjectRequest("appbeleza-appbarber", namePhoto,file1)
                    .withCannedAcl(CannedAccessControlList.PublicRead);

            s3Client.putObject(por);

            GetObjectRequest getRequest = new GetObjectRequest("appbeleza-appbarber", namePhoto);

            // The object is read back after the put. SDK failures in either call are runtime
            // exceptions, which only the last catch handles.
            S3Object getResponse = s3Client.getObject(getRequest);

            InputStream stream = getResponse.getObjectContent();

            Log.e("getResponse",getResponse.getKey());

            String imagem = ( Utils.HOST_S3 + namePhoto );

            JSONObject result;

            // The values are joined into the query string as they are, without URL encoding.
            file = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraCliente&imagem=" +  imagem + "&id=" + funcoes.RecuperaPreferencias("id") + "&pescodigo=" + funcoes.RecuperaPreferencias("pescodigo");
            // These defaults are kept when the server gives no result or an empty array, so
            // onProgressUpdate then shows "Falha ao enviar.".
            xml = "1";
            String msg = "Falha ao enviar.";

            JSONParser jParser = new JSONParser();

            result = jParser.getJSONFromUrl(file);

            if (result != null) {
                try {
                    JSONArray jArray = result.getJSONArray("alteraCliente");
                    // Each element overwrites xml and msg, so only the last element decides the
                    // outcome.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jbjc = jArray.getJSONObject(i);
                        xml = jbjc.getString("erro");
                        msg = jbjc.getString("resultado");

                    }

                    // The image address is stored under imagemCliente only when the server reports
                    // erro "0".
                    if (xml.equals("0")) {
                        funcoes.GravaPreferencias("imagemCliente", imagem);
                        Log.e("Upload result", "succeeded");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This is reached on success and on server-side failure alike, but not after an
            // exception, so an exception gives no toast.
            publishProgress(xml, msg);

            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // values[0] comes from xml, which is not null on this path, so the toast appears for both
        // outcomes.
        if(values[0] != null){
            Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        try {
            // This runs even when doInBackground caught an exception, so the activity is finished
            // whether or not the upload worked.
            progress.cancel();
            activity.finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
