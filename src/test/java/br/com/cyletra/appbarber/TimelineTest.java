/*
 * Exercises the salon's social timeline as the client Ana. timeline() signs her in, opens the
 * timeline from the drawer and waits for the three seeded posts, which the tests then address by
 * child position. Publishing and editing happen in an editor activity started for result. Each
 * test opens that captured intent itself, waits for the editor to finish, and then feeds RESULT_OK
 * back so the timeline reloads. The h2400dp qualifier gives a tall screen, which keeps every post
 * row laid out as a child for the getChildAt lookups.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salon's social timeline (Timeline, TimelineEditPost, PostsAdapter) and the photo viewer (Anexo). */
@Config(qualifiers = "h2400dp")
public class TimelineTest extends ClientAppTest {

    /** Job 52: the timeline lists the salon's posts, newest first, and a new post shows on top once published. */
    @Test
    public void timelineListsThePostsAndPublishesANewOne() throws Exception {
        Timeline timeline = timeline();
        RecyclerView posts = timeline.findViewById(R.id.rv_timeline);
        // Posts are listed newest first: Ana's post is at row 0 and the barber's at row 1.
        assertEquals("Adorei o corte de hoje! Recomendo o Rafa.", postText(posts, 0));
        assertEquals("Degradê navalhado de hoje. Quem vem amanhã?", postText(posts, 1));
        assertEquals("Carlos Almeida", ((TextView) posts.getChildAt(2).findViewById(R.id.txt_name_user)).getText().toString());

        timeline.findViewById(R.id.fabNovoPost).performClick();
        ShadowActivity.IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
        // The floating button starts the editor for result with NEWPOST_REQUEST. The captured
        // intent is opened by hand and reused later in receiveResult.
        assertEquals(Timeline.NEWPOST_REQUEST, request.requestCode);
        Activity edit = open(request.intent);
        ((EditText) edit.findViewById(R.id.edtTimelinePost)).setText("Bora marcar o próximo!");
        edit.findViewById(R.id.btnSalvarPost).performClick();
        // Saving runs asynchronously, and the editor finishing marks that the post was stored.
        waitFor("the post published", edit::isFinishing);
        assertTrue(ShadowToast.showedToast("Postagem publicada."));
        // The accented character is stored as a backslash-u escape, so the expected literal
        // contains that escape, not "ó".
        assertEquals("Bora marcar o pr\\u00F3ximo!", backend.db.value("SELECT descricao FROM postagem WHERE usu_codigo = 3 ORDER BY dat_cadastro DESC"));

        // Returning RESULT_OK to the timeline makes it reload. The new post then makes four rows,
        // with it on top.
        shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor("the new post on top", () -> posts.getChildCount() == 4 && postText(posts, 0).equals("Bora marcar o próximo!"));
    }

    /** Job 52: the author edits and deletes her own post; on another's post she is offered neither. */
    @Test
    public void authorEditsAndDeletesHerOwnPost() throws Exception {
        Timeline timeline = timeline();
        RecyclerView posts = timeline.findViewById(R.id.rv_timeline);
        posts.getChildAt(1).findViewById(R.id.imgMenuPost).performClick();
        // Row 1 belongs to another user, so its menu offers only "Denunciar".
        assertEquals(Arrays.asList("Denunciar"), popupItems());

        // Row 0 is Ana's own post, which offers "Editar" and "Excluir".
        posts.getChildAt(0).findViewById(R.id.imgMenuPost).performClick();
        popupItem("Editar");
        ShadowActivity.IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
        Activity edit = open(request.intent);
        EditText text = edit.findViewById(R.id.edtTimelinePost);
        assertEquals("Adorei o corte de hoje! Recomendo o Rafa.", text.getText().toString());
        text.setText("Adorei o corte de hoje!");
        edit.findViewById(R.id.btnSalvarPost).performClick();
        waitFor("the post changed", edit::isFinishing);
        // pos_codigo 602 is the post shown at row 0.
        assertEquals("Adorei o corte de hoje!", backend.db.value("SELECT descricao FROM postagem WHERE pos_codigo = 602"));
        shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor("the changed post", () -> postText(posts, 0).equals("Adorei o corte de hoje!"));

        posts.getChildAt(0).findViewById(R.id.imgMenuPost).performClick();
        popupItem("Excluir");
        // Deletion asks for confirmation first, and the positive button confirms it.
        press(dialogShowing(timeline.getString(R.string.excluir_postagem)), WhichButton.POSITIVE);
        waitFor("the post gone", () -> posts.getChildCount() == 2);
        assertTrue(ShadowToast.showedToast("Postagem excluída."));
        // The row stays in postagem with ativo set to 0. The list then drops it, leaving two rows.
        assertEquals("0", backend.db.value("SELECT ativo FROM postagem WHERE pos_codigo = 602"));
    }

    /** Job 52: a post with a photo uploads it first; a post's photo opens full screen (Anexo) from the timeline. */
    @Test
    public void postWithAPhotoUploadsItAndItOpensFullScreen() throws Exception {
        // Granting the camera and storage permissions up front lets the photo picker proceed
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Timeline timeline = timeline();
        timeline.findViewById(R.id.fabNovoPost).performClick();
        ShadowActivity.IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
        Activity edit = open(request.intent);

        edit.findViewById(R.id.imgTimelinePost).performClick();
        MaterialDialog choice = dialogShowing("Escolher da galeria");
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(choice)).itemClicked(1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picked photo is returned as the gallery result, and the save then uploads it before
        // publishing.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, pickedPhoto(edit));
        edit.findViewById(R.id.btnSalvarPost).performClick();
        waitFor("the post published", edit::isFinishing);

        String url = backend.db.value("SELECT imagem FROM postagem WHERE usu_codigo = 3 ORDER BY dat_cadastro DESC");
        assertTrue(url, url.startsWith(Utils.HOST_S3) && url.endsWith(".jpg"));
        // The storage key is the URL without the Utils.HOST_S3 prefix, and the backend must hold a
        // file under that key.
        assertNotNull("the photo was not uploaded", backend.stored(url.substring(Utils.HOST_S3.length())));

        shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, null);
        RecyclerView posts = timeline.findViewById(R.id.rv_timeline);
        waitFor("the new post", () -> posts.getChildCount() == 4);
        // The new post at row 0 shows its thumbnail because it has an image.
        assertEquals(View.VISIBLE, posts.getChildAt(0).findViewById(R.id.thumb_post).getVisibility());

        // Clears the intents started so far, so the next getNextStartedActivity returns the one
        // the thumbnail tap starts.
        forgetStarted(timeline);
        row(posts, "Degradê navalhado de hoje. Quem vem amanhã?").findViewById(R.id.thumb_post).performClick();
        Intent full = shadowOf(timeline).getNextStartedActivity();
        assertEquals(Utils.HOST_S3 + "post-degrade.jpg", full.getStringExtra("url"));
        Activity anexo = open(full);
        SubsamplingScaleImageView image = anexo.findViewById(R.id.imgAnexo);
        // Decoding is asynchronous, so the test waits until the viewer reports that it has an
        // image.
        waitFor("the photo shown", image::hasImage);
    }

    /** Job 52: an empty post is refused with a message, and nothing is sent. */
    @Test
    public void emptyPostIsRefused() throws Exception {
        Timeline timeline = timeline();
        timeline.findViewById(R.id.fabNovoPost).performClick();
        Activity edit = open(shadowOf(timeline).getNextStartedActivityForResult().intent);
        edit.findViewById(R.id.btnSalvarPost).performClick();
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.postagem_vazia)));
        // The count stays at the three seeded posts, which shows that nothing was sent.
        assertEquals("3", backend.db.value("SELECT COUNT(*) FROM postagem"));
    }

    /** Ana, from her home, taps "Rede social" in the drawer and waits for the posts. */
    private Timeline timeline() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        // Earlier started intents are cleared so that follow picks up the Timeline started from
        // the drawer.
        forgetStarted(home);
        drawer(home, R.string.menu_social);
        Timeline timeline = follow(home, Timeline.class);
        RecyclerView posts = timeline.findViewById(R.id.rv_timeline);
        // Waits for the adapter and all three seeded posts, because the callers index rows 0 to 2.
        waitFor("the posts", () -> posts.getAdapter() != null && posts.getChildCount() == 3);
        return timeline;
    }

    private static String postText(RecyclerView posts, int row) {
        return ((TextView) posts.getChildAt(row).findViewById(R.id.txt_timeline_post)).getText().toString();
    }
}
