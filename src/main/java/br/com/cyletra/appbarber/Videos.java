/*
 * Runs a screen for one promotional video: a toolbar with a back arrow, a thumbnail and two
 * buttons that use the same video address under the HOST_S3 base. The watch button hands that
 * address to VideoViewActivity to stream it. The download button first asks for write-storage
 * permission; only after it is granted does FileLoader fetch the file while a loading dialog
 * shows. The file is then offered to other apps through the share chooser. The dialog is closed on
 * both the success and the error path, and a refused permission leaves the screen unchanged.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.kotlinpermissions.KotlinPermissions;
import com.kotlinpermissions.ResponsePermissionCallback;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.util.List;

import br.com.cyletra.appbarber.provider.AppFileProvider;

public class Videos extends AppCompatActivity {

    /**
     * Helper built in onCreate; used here only to read the status bar height for the toolbar
     * padding.
     */
    private Funcoes funcoes;
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Both fields hold this activity, so the nested anonymous callbacks can reach it without
     * writing Videos.this.
     */
    private Context context = this;
    private AppCompatActivity activity = this;
    private static int REQUEST_PERMITION_CODE = 10123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);


        funcoes = new Funcoes(Videos.this);

        final MaterialButton btnDownload = (MaterialButton)findViewById((R.id.btnDownload));
        MaterialButton btnVerVideo = (MaterialButton)findViewById(R.id.btnVerVideo);
        Toolbar toolbar = (Toolbar)findViewById(R.id.tbVideos);
        SimpleDraweeView thumb = findViewById(R.id.video_thumb);
        // The thumbnail address is the HOST_S3 base plus a fixed path; the drawee view loads the
        // image on its own after this call.
        thumb.setImageURI(Uri.parse(Utils.HOST_S3 + "divulgacao-apps/thumbs/capa.png"));



        TextView mTitle = (TextView)findViewById(com.startapp.appbarber.R.id.toolbar_title);
        // The visible title is this custom TextView inside the toolbar; setTitle("") below blanks
        // the default action-bar title so it does not show as well.
        mTitle.setText("Vídeos");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must stay in this order.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // On API 19 and later the toolbar is padded by the status bar height, which moves its
        // contents down below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }


        btnVerVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The player gets the stream address under "url" and a label under "nome"; the
                // file is streamed and not saved here.
                Intent mIntent = new Intent();
                mIntent.setClass(Videos.this,VideoViewActivity.class);
                mIntent.putExtra("url", Utils.HOST_S3 + "divulgacao-apps/videos/SolicitacaoCadastroClientes.mp4");
                mIntent.putExtra("nome", "videos");
                startActivity(mIntent);

            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download runs only in onAccepted; the onDenied and onForeverDenied callbacks
                // are empty, so a refusal shows nothing.
                KotlinPermissions.with(activity)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onAccepted(new ResponsePermissionCallback() {
                            @Override
                            public void onResult(List<String> list) {

                                final MaterialDialog progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde), context.getResources().getString(R.string.atualizando_solicitacao),null,null,false,null,null);

                                progress.show();

                                // Same address as the watch button; the file is stored under the
                                // "appbarber" directory and onLoad or onError is called when the
                                // request ends.
                                FileLoader.with(context)
                                        .load(Utils.HOST_S3 + "divulgacao-apps/videos/SolicitacaoCadastroClientes.mp4")
                                        .fromDirectory("appbarber", 4)
                                        .asFile(new FileRequestListener<File>() {
                                            @Override
                                            public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                                                // The response body is the local File that was
                                                // written.
                                                File loadedFile = response.getBody();


                                                try {
                                                    // The dialog is closed first, so it is already gone
                                                    // if the steps below throw.
                                                    progress.dismiss();

                                                     // getCanonicalPath can throw IOException, which is
                                                     // one reason these steps sit inside the try block.
                                                     final String filePath = loadedFile.getCanonicalPath();
                                                    Log.e("onLoad", "onLoad:" + filePath + " Name:" + loadedFile.getName());

                                                    // Shares the downloaded video through the system chooser
                                                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                                                    // NEW_TASK lets the chooser start from a context
                                                    // that is given as a plain Context.
                                                    waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The file goes out as a content URI from the
                                                    // provider, not as a raw path; the authority string
                                                    // must match the provider's manifest entry or
                                                    // getUriForFile cannot resolve the file.
                                                    waIntent.putExtra(Intent.EXTRA_STREAM, AppFileProvider.getUriForFile(context, "br.com.cyletra.appbarber.provider", loadedFile));
                                                    waIntent.putExtra(Intent.EXTRA_TEXT, "Teste Vídeo");

                                                    waIntent.setType("video/*");
                                                    Intent shareIntent = Intent.createChooser(waIntent, "Compartilhar com");
                                                    startActivity(shareIntent);




                                                }
                                                catch (Exception e) {
                                                    // Failures are only printed; the user gets no
                                                    // message, and the dialog has already been closed.
                                                    e.printStackTrace();
                                                }



                                            }

                                            @Override
                                            public void onError(FileLoadRequest request, Throwable t) {
                                                // A failed download is logged and the dialog is
                                                // closed, with no message to the user.
                                                Log.e("onError", "onError: " + t.getMessage());
                                                progress.dismiss();
                                            }
                                        });
                            }
                        })
                        .onDenied(new ResponsePermissionCallback() {
                            @Override
                            public void onResult(List<String> result) {
                            }
                        })
                        .onForeverDenied(new ResponsePermissionCallback() {
                            @Override
                            public void onResult(List<String> result) {
                            }
                        })
                        .ask();
            }
        });

    }

}
