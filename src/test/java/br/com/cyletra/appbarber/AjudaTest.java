/*
 * Drives the help screen and the marketing-material and video screens under Robolectric. Each test
 * signs in as a client, manager or professional and taps cards or menu items. It checks the
 * intents those taps start and what they leave behind: log rows in the backend database, a gallery
 * insert or a downloaded file. The private helpers take started intents off the activity's queue,
 * skipping permission requests, and answer a permission request as granted.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.provider.AppFileProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 49-51: help and about (Ajuda), the manager's web admin, the marketing material; the Videos screen. */
@Config(qualifiers = "pt-rBR")
public class AjudaTest extends ClientAppTest {

    /** Job 49: the client opens Ajuda from the drawer: terms, site and rating open outside; sharing the app is logged. */
    @Test
    public void clientOpensTermsSiteRatingAndSharesTheApp() throws Exception {
        Ajuda ajuda = ajuda("cliente@example.com");
        // The pt-BR qualifier on the class fixes the language of every expected text in these
        // tests.
        assertEquals("Versão: 2.8.5", ((TextView) ajuda.findViewById(R.id.txtVersion)).getText().toString());
        // Card visibility depends on the signed-in user: both cards are hidden for the client, the
        // web-admin card is visible for the manager, and it is hidden for the professional.
        assertEquals(View.GONE, ajuda.findViewById(R.id.card_ajuda_divulgação).getVisibility());
        assertEquals(View.GONE, ajuda.findViewById(R.id.card_webadmin).getVisibility());

        // Each view() call takes started intents off the queue until it reaches an ACTION_VIEW, so
        // each of these three checks reads only the intent its own tap started.
        assertEquals(Utils.URL_TERMO_USO, view(ajuda, R.id.card_ajuda_termo));
        assertEquals(Utils.URL_SITE, view(ajuda, R.id.card_ajuda_sobre));
        assertEquals("market://details?id=" + ajuda.getPackageName(), view(ajuda, R.id.card_ajuda_avaliar));

        ajuda.findViewById(R.id.card_ajuda_compartilhar).performClick();
        // chosen() unwraps the chooser's EXTRA_INTENT, so the assertions below see the share
        // intent itself.
        Intent share = chosen(ajuda);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Baixe o aplicativo de Studio Exemplo e agende seus horários pelo celular!", share.getStringExtra(Intent.EXTRA_TEXT));
        // The log row is written in the background, so await polls. The count must be exactly "1",
        // and the description must match the stored text character for character.
        await("the share to be logged", () -> "1".equals(value("SELECT COUNT(*) FROM log WHERE tlo_codigo = 5 AND usu_codigo = 3"
                + " AND descricao = 'Compatilhou Link'")));
    }

    /** Job 50: the manager opens the web admin, signed in by a hash of the password. */
    @Test
    public void managerOpensTheWebAdmin() throws Exception {
        Ajuda ajuda = ajuda("gestor@example.com");
        assertEquals(View.VISIBLE, ajuda.findViewById(R.id.card_webadmin).getVisibility());
        // Parsing the address lets the path and each query parameter be checked on their own.
        Uri admin = Uri.parse(view(ajuda, R.id.card_webadmin));
        Funcoes funcoes = new Funcoes(ajuda);
        assertEquals("/php/authmobile.php", admin.getPath());
        assertEquals(funcoes.RecuperaPreferencias("id"), admin.getQueryParameter("id"));
        // The test builds h with the app's own Funcoes.MD5 from a fixed prefix and the hashed
        // password. ajuda() signs in with "senha123", so changing either one changes the expected
        // value.
        assertEquals(funcoes.MD5("appbarber" + funcoes.MD5("senha123")), admin.getQueryParameter("h"));
        assertEquals("1", admin.getQueryParameter("p"));
    }

    /**
     * Job 51: a professional opens the marketing material from Ajuda, sees the stand-in's images, opens one full size,
     * saves it to the gallery (after granting storage) and shares it.
     */
    @Test
    public void professionalSavesAndSharesMarketingMaterial() throws Exception {
        Ajuda ajuda = ajuda("profissional@example.com");
        assertEquals(View.GONE, ajuda.findViewById(R.id.card_webadmin).getVisibility());
        ajuda.findViewById(R.id.card_ajuda_divulgação).performClick();
        DivulgacaoActivity divulgacao = follow(ajuda, DivulgacaoActivity.class);
        RecyclerView list = divulgacao.findViewById(R.id.rv_divulgacao);
        // The adapter is set only once the image list has loaded, which is why the test polls for
        // it before counting two rows.
        await("the images", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out its rows, so getChildAt(1) exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Terça da barba: 20% de desconto", ((TextView) list.getChildAt(1).findViewById(R.id.info_text)).getText().toString());

        list.getChildAt(1).performClick();
        // Peeking leaves the intent on the queue, so follow() can still open it below.
        Intent next = shadowOf(divulgacao).peekNextStartedActivity();
        assertEquals(Utils.HOST_S3 + "divulgacao-apps/figuras/terca-da-barba.png", next.getStringExtra("url"));
        FullDivulgacao full = follow(divulgacao, FullDivulgacao.class);
        assertEquals("Terça da barba: 20% de desconto", ((TextView) full.findViewById(com.startapp.appbarber.R.id.toolbar_title)).getText().toString());
        ImageView image = full.findViewById(R.id.imgDivulgacao);
        // A BitmapDrawable appears only after the image has loaded. A width of 540 shows that the
        // full image was decoded.
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(540, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ShadowContentResolver gallery = shadowOf(full.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to this gallery row are captured in saved, so the test can inspect what
        // the save produced.
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        shadowOf(full).clickMenuItem(R.id.download_image);
        assertEquals("Imagem salva na galeria.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pictures/AppBarber", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // A non-null decode shows that a readable image was written, not just some bytes.
        assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));

        shadowOf(full).clickMenuItem(R.id.share_image);
        Intent share = chosen(full);
        assertEquals("image/*", share.getType());
        assertEquals("Terça da barba: 20% de desconto", share.getStringExtra(Intent.EXTRA_TEXT));
        // The content scheme means the image is shared through a content provider, not as a file
        // path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** The Videos screen (nothing opens it; from its manifest entry): the video plays, and downloads to be shared. */
    @Test
    public void videosPlaysAndSharesTheVideo() throws Exception {
        signIn("gestor@example.com", "senha123");
        // The screen is opened straight from an intent naming its class.
        Videos videos = (Videos) open(new Intent(RuntimeEnvironment.getApplication(), Videos.class));
        forgetStarted(videos);
        String url = Utils.HOST_S3 + "divulgacao-apps/videos/SolicitacaoCadastroClientes.mp4";

        videos.findViewById(R.id.btnVerVideo).performClick();
        VideoViewActivity player = follow(videos, VideoViewActivity.class);
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());

        videos.findViewById(R.id.btnDownload).performClick();
        // The download asks for storage first, so the permission must be granted after the tap for
        // the download to go on.
        grant(videos, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Polling uses peek, which leaves the chooser on the queue for chosen() to take.
        await("the download", () -> shadowOf(videos).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(videos).peekNextStartedActivity().getAction()));
        Intent share = chosen(videos);
        assertEquals("video/*", share.getType());
        File video = new File(videos.getExternalFilesDir("appbarber"), "SolicitacaoCadastroClientes.mp4");
        // The expected URI is built with the same authority and file location the app uses, so the
        // two compare equal only if the app shared that exact file.
        assertEquals(AppFileProvider.getUriForFile(videos, "br.com.cyletra.appbarber.provider", video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream served = getClass().getResourceAsStream("/s3/divulgacao-apps/videos/SolicitacaoCadastroClientes.mp4")) {
            // Comparing every byte with the resource shows the whole video was written to the
            // file.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(video.toPath()));
        }
    }

    /**
     * Every user signs in with the same password and reaches Ajuda through the drawer.
     */
    private Ajuda ajuda(String user) throws Exception {
        Activity home = signIn(user, "senha123");
        drawer(home, R.string.menu_ajuda);
        Ajuda ajuda = follow(home, Ajuda.class);
        forgetStarted(ajuda);
        return ajuda;
    }

    /** Taps the card and answers the address of the ACTION_VIEW it starts. */
    private static String view(Activity activity, int card) {
        activity.findViewById(card).performClick();
        // getDataString gives the ACTION_VIEW's URI as text, for comparison with the expected
        // address.
        return started(activity, Intent.ACTION_VIEW).getDataString();
    }

    /** The intent offered in the chooser the activity started. */
    private static Intent chosen(Activity activity) {
        return started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The started intent with the action, past the permission requests that the screens before made meanwhile. */
    private static Intent started(Activity activity, String action) {
        // getNextStartedActivity removes each intent it returns, so intents before the match are
        // gone afterwards. The loop ends when the queue is empty.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
            // Any other action fails the test at once rather than being skipped.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", intent.getAction());
        }
        // This is reached only when the queue ran out without an intent carrying the action.
        throw new AssertionError("nothing started with " + action);
    }

    /** The user grants the permission the activity asked for last. */
    private static void grant(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without a request, the screen never asked for the permission, so there is nothing to
        // grant.
        assertNotNull("no permission asked", request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(permission));
        // Granting at the application level makes later permission checks by the app pass, not
        // just this one callback.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is reported as granted, in the same order and count as the
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling runs whatever the result handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String value(String sql) {
        try {
            return backend.db.value(sql);
        } catch (Exception e) {
            // The checked exception is wrapped in an AssertionError, so value() can be called
            // inside the lambda passed to await.
            throw new AssertionError(e);
        }
    }
}
