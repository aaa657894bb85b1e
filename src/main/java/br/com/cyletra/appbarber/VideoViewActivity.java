/*
 * Plays a video from the launching intent's "url" extra and uses its "nome" extra as the title.
 * onCreate attaches a MediaController to the VideoView and sets the URI, playback starts from the
 * prepared listener, and the toolbar's home arrow triggers back navigation.
 */
package br.com.cyletra.appbarber;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class VideoViewActivity extends AppCompatActivity  {
    private VideoView videoView;
    private Toolbar tbVideo;
    private Funcoes funcoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video);
        funcoes = new Funcoes(this, this);

        final MediaController mediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoview);
        tbVideo = (Toolbar) findViewById(R.id.tbVideo);
        mediaController.setMediaPlayer(videoView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer, the toolbar is padded down by the status bar height so its
            // content sits below the status bar.
            tbVideo.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        setSupportActionBar(tbVideo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry extras with a non-null "url", since both getExtras() and Uri.parse
        // are called on it directly.
        final String url = getIntent().getExtras().getString("url");

        setTitle(getIntent().getExtras().getString("nome"));
        Log.e("URL", "URL:" + url);
        final Uri uri = Uri.parse(url);
        Log.e("URL", "URI:" + uri.toString());
        //Setting MediaController and URI, then starting the videoView
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the media is prepared, after seeking to 1 ms.
                videoView.seekTo(1);
                videoView.start();
            }
        });
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the activity through onBackPressed, and the event is still
            // passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows only the title and the
        // home arrow.
        return true;
    }
}
