/*
 * Shows one news item passed as a NoticiaItemParcelable extra: the title and body unescaped, the
 * date as given, links in the body made clickable, and a header image loaded by Picasso. The
 * shared-element enter transition is held until that image load succeeds or fails. When the item
 * has no image URL, the one stored in preferences under imagem is used instead. Tapping the image
 * opens Anexo with its URL. The share icon loads the image again into a Picasso Target and shares
 * it with the text, falling back to text alone if the load fails.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.cyletra.appbarber.parcelables.NoticiaItemParcelable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import customfonts.MyTextView2;

import org.apache.commons.lang.StringEscapeUtils;

public class NewsActivity extends AppCompatActivity
{
    private Context context = this;
    private String textNews = "";
    private String dataNews = "";
    private String titleNews = "";
    private String urlFotoNews = "";
    /**
     * This field is only ever set here, so the share click always takes the image path.
     */
    private Boolean hasImage = true;
    private Funcoes funcoes;
    private ImageView imgNews;
    /**
     * Kept in a field because Picasso holds Targets by weak reference, and a local Target could be
     * collected before its callback fires.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before any of its views are inflated, so this comes before
        // setContentView.
        Fresco.initialize(this);

        setContentView(R.layout.activity_news);

        // Adiando a animação de transição até a imagem carregar
        supportPostponeEnterTransition();

        Toolbar toolbarNews = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarNews);

        funcoes = new Funcoes(context);

        RelativeLayout layoutApp = (RelativeLayout) findViewById(R.id.appBarLayoutNews);

        MyTextView2 text = (MyTextView2) findViewById(R.id.textNews);
        MyTextView2 data = (MyTextView2) findViewById(R.id.dataNews);
        MyTextView2 title = (MyTextView2) findViewById(R.id.titleNews);

        final IconicsImageView iconCopy = (IconicsImageView) findViewById(R.id.iconCopyNews);
        final IconicsImageView iconShare = (IconicsImageView) findViewById(R.id.iconShareNews);

        iconCopy.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_ios_copy));

        iconShare.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_android_share_alt));

        imgNews = (ImageView) findViewById(R.id.imgNews);

        // Both branches enable the Up arrow. From KitKat on, the app bar also gets top padding
        // equal to the status bar height reported by Funcoes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            layoutApp.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();

        // Pegar imagem, texto e data

        if (bundle != null) {

            // The image URL, body, title and date all come from this item; with no extras they
            // stay empty strings.
            NoticiaItemParcelable item = bundle.getParcelable("noticiaParcelable");

            this.urlFotoNews = item.getUrlImagem();
            this.textNews = item.getDescricao();
            this.titleNews = item.getTitle();
            this.dataNews = item.getData();

            // Obtendo string da imagem compartilhada
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // The name must equal the transition name of the view in the calling activity for
                // the shared-element animation to link the two.
                String imageTransitionName = bundle.getString("sharedImage");
                imgNews.setTransitionName(imageTransitionName);
            }

        }

        // An empty title so the action bar shows no title text.
        setTitle("");

        // Sem imagem na notícia, pegar imagem pela preferência
        if (this.urlFotoNews == null) {

            // A null URL and an empty URL both fall back to the image saved in preferences.
            this.urlFotoNews = funcoes.RecuperaPreferencias("imagem");

        } else if (this.urlFotoNews.equals("")) {

            this.urlFotoNews = funcoes.RecuperaPreferencias("imagem");
        }

        // Aplicando o carregamento da imagem
        Picasso.get()
                .load(this.urlFotoNews)
                .error(R.drawable.btn_noticias)
                .noFade()
                .into(imgNews, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Both callbacks resume the held transition, because skipping either would
                        // leave the enter animation waiting. On error, Picasso shows btn_noticias
                        // instead.
                        supportStartPostponedEnterTransition();
                    }

                    @Override
                    public void onError(Exception e) {
                        supportStartPostponedEnterTransition();
                    }
                });

        imgNews.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent();
                i.setClass(NewsActivity.this, Anexo.class);
                // Passes the URL as it stands after the preference fallback, with an empty nome.
                i.putExtra("url", urlFotoNews);
                i.putExtra("nome", "");
                startActivity(i);
            }
        });

        // unescapeJava turns escape sequences into real characters, so a backslash followed by n
        // becomes a line break.
        title.setText(StringEscapeUtils.unescapeJava(this.titleNews));

        data.setText(this.dataNews);

        text.setText(StringEscapeUtils.unescapeJava(this.textNews));

        // Finds web addresses in the body and turns them into link spans, and setLinksClickable
        // lets taps open them.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        text.setLinksClickable(true);

        // iconShare
        iconShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("t", "Share");

                try
                {
                    if(hasImage)
                    {
                        Log.e("hasImagem", "true");
                        // The Target receives the bitmap asynchronously, and sharing starts only
                        // from its callbacks.
                        shareTarget = new Target()
                        {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                            {
                                try
                                {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The stream extra is the Uri that funcoes.getLocalBitmapUri
                                    // returns for the loaded bitmap, and it goes out with the
                                    // title and body joined by a newline.
                                    share.putExtra(Intent.EXTRA_STREAM, funcoes.getLocalBitmapUri(bitmap));
                                    share.putExtra(Intent.EXTRA_TEXT, titleNews + "\n" + textNews);
                                    share.setType("image/*");
                                    startActivity(Intent.createChooser(share, "Compartilhar com"));
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                    Log.e("onBitmapLoaded", ex.getMessage());
                                }
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable)
                            {
                                // A failed load still shares, as plain text only, with the chooser
                                // titled from R.string.compartilhar.
                                Log.e("errorDrawable", "onBitmapFailed");

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, titleNews + "\n" + textNews);
                                share.setType("text/plain");
                                startActivity(Intent.createChooser(share, context.getResources().getString(R.string.compartilhar)));
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable)
                            {

                            }
                        };
                        // Loads the same URL used for the header, after its fallback.
                        Picasso.get().load(urlFotoNews).into(shareTarget);
                    }
                    else // Compartilhar somente com texto
                    {
                        Log.e("hasImagem", "false");

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, titleNews + "\n" + textNews);
                        share.setType("text/plain");
                        startActivity(Intent.createChooser(share, String.valueOf(context.getResources().getString(R.string.compartilhar))));
                    }

                }
                catch(Exception ex)
                {
                    // Any exception while building or starting the share is logged, and the click
                    // does nothing further.
                    ex.printStackTrace();
                    Log.e("exc", ex.getMessage());
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow behaves like Back.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
