/*
 * Shows and saves the record for one appointment: three text notes and up to three photos.
 * onCreate reads the appointment code from the intent extras, wires the three photo slots and the
 * save button, and starts two background fetches. One fetch fills the text fields. The other fills
 * the photo slots and records which slots already hold a saved image. When the user takes or picks
 * a photo, onActivityResult decides whether it replaces a saved image or adds a new one, then
 * hands the bitmap to an upload task that stores the file in S3, saves its address through the web
 * service and refetches the images. The save button sends the text fields, inserting or editing
 * depending on whether the fetch found a record.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.facebook.drawee.view.SimpleDraweeView;

import customfonts.MyEditText2;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Each AsyncTask below is an inner class, so it reads and writes this activity's fields and views
 * directly; their onProgressUpdate and onPostExecute methods run on the UI thread and are where
 * views change.
 */
public class ProntuarioActivity  extends AppCompatActivity {

    private Context context=this;
    private Activity activity=this;
    /**
     * Helper built with this activity, used for the stored preferences "id", "degree" and
     * "usucodigo", the hash in upload file names and writing a bitmap to a file.
     */
    private Funcoes funcoes;
    /**
     * Read once here from the stored preference "id" and sent with every image save; the other
     * tasks read the preference again themselves.
     */
    private String id;

    private SimpleDraweeView imgProntuario1;
    private SimpleDraweeView imgProntuario2;
    private SimpleDraweeView imgProntuario3;
    /**
     * Appointment code from the "agecodigo" intent extra, or an empty string when the intent has
     * no extras; it keys both fetches, the text insert and image inserts.
     */
    private String agecodigo;
    private String pescodigocliente;
    /**
     * One flag per photo slot, set true by ProcessoBuscaProntuarioImagens when the fetched list
     * has a row at that slot's position and never set back to false here; a true flag makes the
     * slot's menu use itensFoto and makes a new photo replace the saved one instead of adding
     * another.
     */
    private Boolean temImagem=false, temImagem2=false, temImagem3=false;
    /**
     * Fetched image rows in server order; row k belongs to slot k, which is what lets
     * visualizaImagem and onActivityResult use the slot index directly as the list index.
     */
    private ArrayList<AgendamentoImagem> agendamentoImagens=new ArrayList<>();
    /**
     * Slot (0, 1 or 2) whose menu launched the picker; kept in a field because the picked image
     * arrives later in onActivityResult, which has no other way to know the slot.
     */
    private int idxInsereImagem;
    private String tipoInsereImagem;
    private MyEditText2 edtProntuarioMaterial, edtProntuarioTipoCorte, edtProntuarioObservacao;

    private LinearLayout layout_imgProntuario1;
    private LinearLayout layout_imgProntuario2;
    private LinearLayout layout_imgProntuario3;

    /**
     * mADeCodigo is the existing text record's code and stays empty until ProcessoBuscaProntuario
     * finds one; mAImCodigo ends up holding the code of the last fetched image row.
     */
    private String mADeCodigo="", mAImCodigo="";

    private static final int REQUEST_PERMITION_CODE = 12;

    // Request codes used by EasyImage
    private static final int REQUEST_CODE_FOTO_CAMERA = 9068;
    private static final int REQUEST_CODE_FOTO_GALERIA_GALLERY = 4972;
    private static final int REQUEST_CODE_FOTO_GALERIA_DOCUMENTS = 2924;
    /**
     * onActivityResult accepts all four codes, though the slot menus launch only the camera and
     * gallery ones.
     */
    private static final int REQUEST_CODE_FOTO_GALERIA_CHOOSE = 32768;

    /**
     * Builds the screen and then starts the two fetches; they finish while the user can already
     * interact, so the text fields, slot flags and mADeCodigo may change after the first taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_prontuario);

        funcoes = new Funcoes(context, activity);
        id = funcoes.RecuperaPreferencias("id");


        Toolbar myToolbar = (Toolbar) findViewById(R.id.tbProntuario);
        TextView txtTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        Button btnSalvarProntuario = (Button) findViewById(R.id.btnSalvarProntuario);

        txtTitle.setText(getString(R.string.menuProntuario));

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Clears the default activity title so only the custom toolbar_title text appears.
        setTitle("");

        // Without extras agecodigo becomes "" rather than null, so URLs built from it carry an
        // empty value instead of the text "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            agecodigo = extras.getString("agecodigo");
        }else{
            agecodigo = "";
        }

        imgProntuario1 = (SimpleDraweeView) findViewById(R.id.imgProntuario1);
        imgProntuario2 = (SimpleDraweeView) findViewById(R.id.imgProntuario2);
        imgProntuario3 = (SimpleDraweeView) findViewById(R.id.imgProntuario3);

        layout_imgProntuario1 = (LinearLayout) findViewById(R.id.layout_imgProntuario1);
        layout_imgProntuario2 = (LinearLayout) findViewById(R.id.layout_imgProntuario2);
        layout_imgProntuario3 = (LinearLayout) findViewById(R.id.layout_imgProntuario3);

        edtProntuarioMaterial = (MyEditText2) findViewById(R.id.edtProntuarioMaterial);
        edtProntuarioTipoCorte = (MyEditText2) findViewById(R.id.edtProntuarioTipoCorte);
        edtProntuarioObservacao = (MyEditText2) findViewById(R.id.edtProntuarioObservacao);

        // The three slot listeners are identical apart from the slot index and flag. Menu index 0
        // opens the camera, index 1 the gallery, and index 2 the viewer, but only when the slot
        // has an image; any other choice cancels the dialog.
        imgProntuario1.setOnClickListener(view -> {

            String[] arrayItensFoto = (temImagem ?
                    getResources().getStringArray(R.array.itensFoto):
                            getResources().getStringArray(R.array.itensPostFoto));


            UtilKt.showAlertItens(context, null, null, Arrays.asList(arrayItensFoto), false, (dialog, index, item) -> {
                if (index==0){
                    // When the permission is missing this tap only requests CAMERA and
                    // READ_EXTERNAL_STORAGE together; both branches differ only in the log line,
                    // and the camera opens on a later tap that finds the permission granted.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        // Must be set before the picker launches, since onActivityResult reads it
                        // to choose the slot and the matching row in agendamentoImagens.
                        idxInsereImagem=0;
                        EasyImage.openCameraForImage(activity, REQUEST_CODE_FOTO_CAMERA);
                    }
                }else if(index==1){
                    // The gallery choice checks only READ_EXTERNAL_STORAGE, yet requests both
                    // permissions just like the camera choice.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        idxInsereImagem=0;
                        EasyImage.openGallery(activity, REQUEST_CODE_FOTO_GALERIA_GALLERY);
                    }
                }else if(temImagem && index==2){
                    // Slot 0 reads position 0 of agendamentoImagens; the menu offers this only
                    // when temImagem is true.
                    visualizaImagem(0);
                }else{
                    dialog.cancel();
                }
                return null;
            }).show();
        });

        // Same flow as slot 0, using index 1 and the flag temImagem2 for the menu items and the
        // view choice.
        imgProntuario2.setOnClickListener(view -> {

            String[] arrayItensFoto = (temImagem2 ?
                    getResources().getStringArray(R.array.itensFoto):
                    getResources().getStringArray(R.array.itensPostFoto));


            UtilKt.showAlertItens(context, null, null, Arrays.asList(arrayItensFoto), false, (dialog, index, item) -> {
                if (index==0){
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        idxInsereImagem=1;
                        EasyImage.openCameraForImage(activity, REQUEST_CODE_FOTO_CAMERA);
                    }
                }else if(index==1){
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        idxInsereImagem=1;
                        EasyImage.openGallery(activity, REQUEST_CODE_FOTO_GALERIA_GALLERY);
                    }
                }else if(temImagem2 && index==2){
                    visualizaImagem(1);
                }else{
                    dialog.cancel();
                }
                return null;
            }).show();
        });

        // Same flow as slot 0, using index 2 and the flag temImagem3 for the menu items and the
        // view choice.
        imgProntuario3.setOnClickListener(view -> {

            String[] arrayItensFoto = (temImagem3 ?
                    getResources().getStringArray(R.array.itensFoto):
                    getResources().getStringArray(R.array.itensPostFoto));


            UtilKt.showAlertItens(context, null, null, Arrays.asList(arrayItensFoto), false, (dialog, index, item) -> {
                if (index==0){
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        idxInsereImagem=2;
                        EasyImage.openCameraForImage(activity, REQUEST_CODE_FOTO_CAMERA);
                    }
                }else if(index==1){
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Já Negou");
                        }else{
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMITION_CODE);
                            Log.e("Permissão","Nunca Permitiu");
                        }
                    }else{
                        if(temImagem){
                            tipoInsereImagem="2";
                        }else{
                            tipoInsereImagem="1";
                        }
                        idxInsereImagem=2;
                        EasyImage.openGallery(activity, REQUEST_CODE_FOTO_GALERIA_GALLERY);
                    }
                }else if(temImagem3 && index==2){
                    visualizaImagem(2);
                }else{
                    dialog.cancel();
                }
                return null;
            }).show();
        });

        // Parâmetros para o ProcessoBuscaProntuario ( Tipo = 5 )
        // 1 - Código do agendamento;
        // 2 - Código do cliente;
        // 3 - Código do tipo;
        new ProcessoBuscaProntuario(context).execute(agecodigo,"","5");

        // Parâmetros para o ProcessoBuscaProntuarioImagens ( Tipo = 2 )
        // 1 - Código do agendamento;
        // 2 - Código do cliente;
        // 3 - Código do tipo;
        new ProcessoBuscaProntuarioImagens(context).execute(agecodigo,"","2");



        // Insert or edit is chosen by mADeCodigo, which stays empty until ProcessoBuscaProntuario
        // finds a record, so a save tapped before that fetch returns inserts; operation "1" sends
        // the record code where insert sends the appointment code.
        btnSalvarProntuario.setOnClickListener(view -> {

            // Parâmetros para o ProcessoInsereProntuario (Operação = 2 Insere, Operação = 1 Altera )
            // 1 - Operação (1 = Edita, 2 - Insere);
            // 2 - Código do agendamento;
            // 3 - Material;
            // 4 - Detalhes;
            // 5 - Corte;
            if(mADeCodigo.equals("")){
                // Arguments go in the order material, observation, cut, matching parametros[2],
                // [3] and [4] read as material, detalhes and corte in ProcessoInsereProntuario.
                new ProcessoInsereProntuario(context).execute("2",agecodigo,edtProntuarioMaterial.getText().toString(),edtProntuarioObservacao.getText().toString(),edtProntuarioTipoCorte.getText().toString());
            }else{

                Log.e("Edita","Edita Protuario");
                new ProcessoInsereProntuario(context).execute("1",mADeCodigo, edtProntuarioMaterial.getText().toString(),edtProntuarioObservacao.getText().toString(),edtProntuarioTipoCorte.getText().toString());
            }
            // Only logs which case applies; images are not saved here but as soon as each one is
            // picked.
            if(mAImCodigo.equals("")){
                Log.e("Insere IMG","Insere IMG Protuario");
            }else{
                Log.e("Edita IMG","Edita IMG Protuario");
            }

        });
    }

    /**
     * Opens Anexo with the slot's image address and caption as the "url" and "nome" extras; idx
     * must be below agendamentoImagens.size(), and the slot menus call this only when that slot's
     * flag is true.
     */
    public void visualizaImagem(int idx){
        Intent intent = new Intent();
        intent.putExtra("url", this.agendamentoImagens.get(idx).getImagem());
        intent.putExtra("nome", this.agendamentoImagens.get(idx).getLegenda());
        intent.setClass(this, Anexo.class);
        this.startActivity(intent);
    }

    /**
     * Fetches the text record (tipo "5") for the appointment and copies its notes into the three
     * fields.
     */
    public class ProcessoBuscaProntuario extends AsyncTask<String, String, Boolean> {

        private Context context = null;

        ProcessoBuscaProntuario(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... parametros) {
            String agecodigo = parametros[0];
            String pescodigocliente= parametros[1];
            String tipo= parametros[2];
            String cliente="", email="", telefone="", imagem="", dataInicio="", profissional="", servicos="", ageCodigo="";
            String mADeCodigo="", mADeDetalhes="", mADeMaterial="", mADeCorte="";

            String id = funcoes.RecuperaPreferencias("id");
            // Codes and id are concatenated into the query string as they are, without URL
            // encoding.
            String url = Utils.HOST_URL_SSL  +"/Service.php?metodo=buscaAgendamentoProntuario&tipo="+tipo+"&pescodigocliente="+pescodigocliente+"&id="+id+"&agecodigo="+agecodigo;
            Log.e("ProcessoAtualizaPost", url);
            JSONObject resultado = new JSONParser().getJSONFromUrl(url);
            // A null response publishes nothing: the fields keep their text and mADeCodigo keeps
            // its value.
            if(resultado!=null) {
                try {
                    JSONArray jsonArray = resultado.getJSONArray("result");
                    // Each row overwrites the locals, so with several rows the last one is shown;
                    // with no rows every local stays "", and publishing clears the three fields.
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject object = jsonArray.getJSONObject(a);
                        cliente = object.getString("Cliente");
                        email = object.getString("PAF_Email");
                        telefone = object.getString("PAF_Telefone");
                        imagem = object.getString("PAF_Imagem");
                        profissional= object.getString("Profissional");
                        servicos= object.getString("Ser_Descricao");
                        dataInicio= object.getString("Age_Dat_Inicio");
                        ageCodigo= object.getString("Age_Codigo");
                        mADeCodigo= object.getString("ADe_Codigo");
                        mADeDetalhes= object.getString("ADe_Detalhes");
                        mADeMaterial= object.getString("ADe_Material");
                        mADeCorte= object.getString("ADe_Corte");

                        // Qualified with ProntuarioActivity.this because the local mADeCodigo
                        // shadows the field; this write, made on the background thread, is what
                        // switches the save button from insert to edit.
                        ProntuarioActivity.this.mADeCodigo = object.getString("ADe_Codigo");
                    }

                    // Of the twelve values sent, onProgressUpdate uses only positions 9 to 11:
                    // details, material and cut.
                    publishProgress(cliente, email, telefone, imagem, profissional, servicos, dataInicio, ageCodigo, mADeCodigo, mADeDetalhes, mADeMaterial, mADeCorte);
                    try
                    {
                        long milliseconds = 300;
                        Thread.sleep(milliseconds);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    // A row missing any key ends here without publishing, though mADeCodigo may
                    // already hold a code written for an earlier row.
                    Log.e("catch",e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... item) {
            super.onProgressUpdate(item);

            // Details go to the observation field, material to the material field and cut to the
            // cut-type field, by position.
            edtProntuarioObservacao.setText(item[9]);
            edtProntuarioMaterial.setText(item[10]);
            edtProntuarioTipoCorte.setText(item[11]);
        }
    }


    /**
     * Fetches the appointment's image rows (tipo "2"), rebuilds agendamentoImagens and loads up to
     * three images into the slots.
     */
    public class ProcessoBuscaProntuarioImagens extends AsyncTask<String, ArrayList<String>, Boolean> {

        private Context context = null;

        ProcessoBuscaProntuarioImagens(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... parametros) {
            String agecodigo = parametros[0];
            String pescodigocliente= parametros[1];
            String tipo= parametros[2];

            ArrayList<String> arrayImagens = new ArrayList<String>();
            ArrayList<String> arrayLegendas = new ArrayList<String>();
            ArrayList<String> arrayAImCodigo = new ArrayList<>();

            String id = funcoes.RecuperaPreferencias("id");
            String url = Utils.HOST_URL_SSL +"/Service.php?metodo=buscaAgendamentoProntuario&tipo="+tipo+"&pescodigocliente="+pescodigocliente+"&id="+id+"&agecodigo="+agecodigo;
            Log.e("ProcessoAtualizaPost", url);
            JSONObject resultado = new JSONParser().getJSONFromUrl(url);
            if(resultado!=null) {
                try {
                    JSONArray jsonArray = resultado.getJSONArray("result");

                    // Cleared only once a non-null response with a "result" array has arrived, so
                    // a failed request keeps the previous rows; the list is changed here on the
                    // background thread.
                    agendamentoImagens.clear();

                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject object = jsonArray.getJSONObject(a);

                        arrayImagens.add(object.getString("AIm_Imagem"));
                        arrayLegendas.add(object.getString("AIm_Legenda"));
                        arrayAImCodigo.add(object.getString("AIm_Codigo"));
                        // Ends holding the code of the last row, or keeps its previous value when
                        // there are no rows.
                        mAImCodigo = object.getString("AIm_Codigo");

                        AgendamentoImagem agendamentoImagem = new AgendamentoImagem(object.getString("AIm_Codigo"),object.getString("AIm_Imagem"),object.getString("AIm_Legenda"));
                        agendamentoImagens.add(agendamentoImagem);
                    }

                    // Only the address list is read in onProgressUpdate; captions and codes reach
                    // the UI through agendamentoImagens instead.
                    publishProgress(arrayImagens,arrayLegendas,arrayAImCodigo);

                    try
                    {
                        long milliseconds = 300;
                        Thread.sleep(milliseconds);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("catch",e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... item) {
            super.onProgressUpdate(item);

            // Row k fills slot k and sets its flag for k = 0, 1, 2; extra rows are not shown.
            // Example: two rows fill slots 0 and 1 and set temImagem and temImagem2, while slot 2
            // keeps its image and flag.
            for (int k = 0; k < item[0].size(); k++) {
                if(k==0){
                    imgProntuario1.setImageURI(Uri.parse(item[0].get(k)));
                    temImagem = true;
                }else if(k==1){
                    imgProntuario2.setImageURI(Uri.parse(item[0].get(k)));
                    temImagem2 = true;
                }else if(k==2){
                    imgProntuario3.setImageURI(Uri.parse(item[0].get(k)));
                    temImagem3 = true;
                }
            }
        }
    }

    /**
     * Saves the three text notes, inserting for operation "2" or editing for any other value, and
     * closes the screen when the service reports success.
     */
    public class ProcessoInsereProntuario extends AsyncTask<String, String, Boolean> {

        /**
         * Own helper built with the one-argument constructor; inside this task it shadows the
         * activity's funcoes.
         */
        private Funcoes funcoes;
        private Context context = null;
        private MaterialDialog progress;

        ProcessoInsereProntuario(Context context) {
            this.context = context;
            this.funcoes = new Funcoes(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = UtilKt.showAlertLoading(
                context,
                context.getResources().getString(R.string.txt_aguarde),
                    context.getResources().getString(R.string.salvando),
                null,
                    null,
                false,
                 null,
                    null
            );
            // Shown before the background work starts; it is dismissed in onProgressUpdate on
            // success and again, guarded, in onPostExecute.
            progress.show();

        }

        @Override
        protected Boolean doInBackground(String... parametros) {
            String tipo = parametros[0];
            String codigoAgendamento = parametros[1];
            String material = parametros[2];
            String detalhes = parametros[3];
            String corte = parametros[4];

            String id = funcoes.RecuperaPreferencias("id");
            String url="";

            // Insert keys the row by appointment code (agecodigo) and edit by record code
            // (adecodigo); both send tipo=2 and URL-encode the three texts with the platform
            // default charset, while the code and id go in raw.
            if(tipo.equals("2")) {
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereAgendamentoProntuario&agecodigo="+codigoAgendamento+"&id="+id+"&material="+ URLEncoder.encode(material)+"&detalhes="+URLEncoder.encode(detalhes)+"&corte="+URLEncoder.encode(corte)+"&tipo=2";
                Log.e("InsereProntuario", url);
            }else{
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraAgendamentoProntuario&adecodigo="+codigoAgendamento+"&id="+id+"&material="+ URLEncoder.encode(material)+"&detalhes="+URLEncoder.encode(detalhes)+"&corte="+URLEncoder.encode(corte)+"&tipo=2";
                Log.e("alteraProntuario", url);
            }

            String textoMensagem = "";
            String erro = "";

            JSONObject resultado = new JSONParser().getJSONFromUrl(url);
            if (resultado != null) {
                try {
                    JSONArray jsonArray = resultado.getJSONArray("result");
                    // The last row's erro and resultado win; an empty array leaves erro as "",
                    // which is not "0" and so counts as failure below.
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject object = jsonArray.getJSONObject(a);
                        erro = object.getString("erro");
                        textoMensagem = object.getString("resultado");
                    }

                } catch (JSONException e) {
                    // JSON errors and a null response both end as erro "1" with the falha_enviar
                    // message.
                    e.printStackTrace();
                    textoMensagem = getString(R.string.falha_enviar);
                    erro = "1";
                }
            } else {
                textoMensagem = getString(R.string.falha_enviar);
                erro = "1";
            }

            publishProgress(erro, textoMensagem);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... item) {
            super.onProgressUpdate(item);

            // Only erro "0" shows the server message and finishes the activity; for any other
            // value no message appears, the screen stays open and onPostExecute closes the dialog.
            if (item[0].equals("0")) {
                Toast.makeText(context, item[1], Toast.LENGTH_LONG).show();
                progress.dismiss();
                finish();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Guarded because on success the dialog was already dismissed and the activity
            // finished before this runs.
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one picked bitmap and then saves its address for slot idx, inserting for operation
     * "2" (keyed by appointment code) or replacing for any other value (keyed by image row code).
     */
    public class ProcessoInsereProntuarioImagem extends AsyncTask<String, String, Boolean> {

        private Context context = null;
        private MaterialDialog progress;
        private Bitmap bmp;
        private int idx;

        ProcessoInsereProntuarioImagem(Context context, int idx, Bitmap bmp) {
            this.context = context;
            this.idx = idx;
            this.bmp = bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = UtilKt.showAlertLoading(
                    context,
                    context.getResources().getString(R.string.txt_aguarde),
                    this.context.getResources().getString(R.string.salvando),
                    null,
                    null,
                    false,
                    null,
                    null
            );
            progress.show();

        }

        @Override
        protected Boolean doInBackground(String... parametros) {
            String tipo = parametros[0];
            String codigo = parametros[1];

            // Runs on the background thread, since the upload makes blocking network calls.
            String imagem = enviaArquivoAWS(bmp);
            // An empty address means the picture was not read or not uploaded: nothing is saved.
            if (imagem.isEmpty()) {
                publishProgress("1", getString(R.string.falha_enviar), imagem);
                return true;
            }

            String url="";

            // Both URLs send tipo=1 and the S3 address unencoded; they use the activity's id field
            // read in onCreate rather than reading the preference again.
            if(tipo.equals("2")) {
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereAgendamentoProntuario&agecodigo="+codigo+"&id="+id+"&imagem="+ imagem+"&tipo=1";
                Log.e("InsereProntuarioIMG", url);
            }else{
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraAgendamentoProntuario&aimcodigo="+codigo+"&id="+id+"&imagem="+ imagem+"&tipo=1";
                Log.e("alteraProntuarioIMG", url);
            }

            String textoMensagem = "";
            String erro = "";

            JSONObject resultado = new JSONParser().getJSONFromUrl(url);
            if (resultado != null) {
                try {
                    JSONArray jsonArray = resultado.getJSONArray("result");
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject object = jsonArray.getJSONObject(a);
                        erro = object.getString("erro");
                        textoMensagem = object.getString("resultado");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    textoMensagem = getString(R.string.falha_enviar);
                    erro = "1";
                }
            } else {
                textoMensagem = getString(R.string.falha_enviar);
                erro = "1";
            }

            publishProgress(erro, textoMensagem,imagem);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... item) {
            super.onProgressUpdate(item);

            // On erro "0" the slot shows the uploaded file at once from its address; the refetch
            // that follows then rebuilds the rows.
            if (item[0].equals("0")) {

                if(idx ==0){
                    imgProntuario1.setImageURI(Uri.parse(item[2]));
                }else if(idx ==1){
                    imgProntuario2.setImageURI(Uri.parse(item[2]));
                }else if(idx ==2){
                    imgProntuario3.setImageURI(Uri.parse(item[2]));
                }
                // Reloads the record's images, so the slot's flag and code are those just saved.
                new ProcessoBuscaProntuarioImagens(context).execute(agecodigo,"","2");
            }
            // Unlike the text save, the message appears on success and failure alike, including
            // the failed upload, and the screen stays open.
            Toast.makeText(context, item[1], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Closes the loading dialog in every outcome, including the early return for a failed
            // upload.
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the bitmap, writes it to a local file, uploads it to S3 under a unique name with
     * public read access and returns its public address; any exception along the way leaves the
     * result as "".
     */
    private String enviaArquivoAWS(Bitmap bmp){
        String retorno="";
        try {
            float degree = (funcoes.RecuperaPreferencias("degree").equals("") ? 0 : Float.parseFloat(funcoes.RecuperaPreferencias("degree")));
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(degree);
            // Each side is halved, and halved again if either half is still over 1000 px:
            // 4000x3000 becomes 2000x1500 and then 1000x750, while 1600x1200 stops at 800x600.
            int dstWidth = (int) (0.5f * bmp.getWidth());
            int dstHeight = (int) (0.5f * bmp.getHeight());
            Log.e("dstHeight 1", " " + dstHeight);
            Log.e("dstWidth 1", " " + dstWidth);
            if (dstHeight > 1000 || dstWidth > 1000) {
                dstWidth = (int) (0.5f * dstWidth);
                dstHeight = (int) (0.5f * dstHeight);
            }
            Log.e("dstHeight 2", " " + dstHeight);
            Log.e("dstWidth 2", " " + dstWidth);

            // Timestamp to the second; the random UUID added below keeps two uploads in the same
            // second from sharing a name.
            SimpleDateFormat aspas = new SimpleDateFormat("ddMMyyyyHHmmss");
            String now = aspas.format(Calendar.getInstance().getTime());

            Bitmap bmpOut = null;
            bmpOut = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
            // Object name is the hash of the stored "usucodigo", then the timestamp, then the
            // UUID, with a .png extension.
            String md5 = funcoes.MD5(funcoes.RecuperaPreferencias("usucodigo"));
            String namePhoto = md5 + "-" + now + "-" + UUID.randomUUID().toString() + ".png";
            Log.e("namePhoto", namePhoto);
            File file = funcoes.getLocalBitmapToFile(bmpOut);
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, "COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2);
            AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider);
            // The PublicRead canned ACL lets the returned address be opened without credentials.
            amazonS3Client.putObject(new PutObjectRequest("sample-bucket", namePhoto, file).withCannedAcl(CannedAccessControlList.PublicRead));
            // Reading the object back makes a missing object throw, so the method returns ""
            // rather than an address.
            GetObjectRequest getRequest = new GetObjectRequest("sample-bucket", namePhoto);
            S3Object response = amazonS3Client.getObject(getRequest);
            response.getObjectContent();
            Log.e("getRequest", getRequest.getBucketName());
            Log.e("getResponse", response.getKey());
            // Reached only when the upload and the read-back both succeeded.
            retorno = Utils.HOST_S3 + namePhoto;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Handles results for the four picker request codes; any other code, or a result other than
     * RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FOTO_CAMERA || requestCode == REQUEST_CODE_FOTO_GALERIA_GALLERY || requestCode == REQUEST_CODE_FOTO_GALERIA_DOCUMENTS || requestCode == REQUEST_CODE_FOTO_GALERIA_CHOOSE ) {
            if (resultCode == Activity.RESULT_OK) {
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
                    // Picker errors, like cancels below, leave the screen and slots as they were.
                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    }
                    @Override
                    public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {

                        // Only the first picked file is used; if it cannot be decoded, decodeFile
                        // returns null, enviaArquivoAWS fails inside its try and the task reports
                        // falha_enviar.
                        Bitmap bmp = BitmapFactory.decodeFile(imagesFiles.get(0).getPath());

                        String codigo="";
                        String tipo="";

                        // A slot whose flag is true replaces its saved image with operation "1"
                        // and the code of the row at the same index; otherwise operation "2" adds
                        // one under the appointment code. Example: slot 1 with temImagem2 true
                        // sends "1" and agendamentoImagens.get(1).getCodigo().
                        if(idxInsereImagem==0){
                            if(temImagem){
                                codigo =  agendamentoImagens.get(idxInsereImagem).getCodigo();
                                tipo ="1";
                            }else{
                                tipo ="2";
                                codigo =  agecodigo;
                            }
                        }else if(idxInsereImagem==1){
                            if(temImagem2){
                                codigo =  agendamentoImagens.get(idxInsereImagem).getCodigo();
                                tipo ="1";
                            }else{
                                tipo ="2";
                                codigo =  agecodigo;
                            }
                        }else{
                            if(temImagem3){
                                codigo =  agendamentoImagens.get(idxInsereImagem).getCodigo();
                                tipo ="1";
                            }else{
                                tipo ="2";
                                codigo =  agecodigo;
                            }
                        }

                        // Parâmetros para o ProcessoInsereProntuarioImagem (Operação = 2 Insere, Operação = 1 Altera )
                        // 1 - Operação (1 = Edita, 2 - Insere);
                        // 2 - Código do agendamento ou código do item se for alteração;
                        new ProcessoInsereProntuarioImagem(context, idxInsereImagem, bmp).execute(tipo,codigo);
                    }
                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int statusQuerer) {
                    }
                });
            }
        }
    }

    /**
     * One fetched image row: server code, image address and caption; its position in
     * agendamentoImagens is the slot it appears in.
     */
    class AgendamentoImagem {
        private String codigo;
        private String imagem;
        private String legenda;

        AgendamentoImagem(String codigo, String imagem, String legenda) {
            this.codigo = codigo;
            this.imagem = imagem;
            this.legenda = legenda;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getImagem() {
            return imagem;
        }

        public void setImagem(String imagem) {
            this.imagem = imagem;
        }

        public String getLegenda() {
            return legenda;
        }

        public void setLegenda(String legenda) {
            this.legenda = legenda;
        }
    }

}
