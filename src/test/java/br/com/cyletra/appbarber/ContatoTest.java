/*
 * Drives the contact screen, which the client reaches from her drawer, through changing and
 * deleting her own review of the salon. Each test first calls contact. It then waits for the
 * screen to load, acts through the review card's popup menu and MaterialDialogs, and checks both
 * the card and the avaliacao rows in the backend's store. Both tests work on the same review, code
 * 1, which starts with five stars and a known comment.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contact my salon (MaisDetalhes as contact) and my own review of it. */
public class ContatoTest extends ClientAppTest {

    /** Job 24: the contact screen shows my review of the salon, and I change it. */
    @Test
    public void contactShowsMyReviewAndIChangeIt() throws Exception {
        MaisDetalhes contato = contact();
        TextView comment = contato.findViewById(R.id.txtHasFeedbackComment);
        // The review is shown only after the screen opens, so the test polls the comment text
        // instead of reading it once.
        waitFor("my review", () -> comment.getText().toString().equals("Ótimo atendimento, recomendo!"));
        assertEquals(5f, ((RatingBar) contato.findViewById(R.id.feedback_rating)).getRating(), 0f);

        contato.findViewById(R.id.btnMenuFeedback).performClick();
        popupItem("Editar");
        // The edit dialog is found by its comment field, and it must come filled with the current
        // comment.
        MaterialDialog edit = dialogWith(R.id.new_feedback_comentario);
        EditText text = edit.findViewById(R.id.new_feedback_comentario);
        assertEquals("Ótimo atendimento, recomendo!", text.getText().toString());
        ((RatingBar) edit.findViewById(R.id.new_feedback_rating)).setRating(4);
        text.setText("Atendimento impecável");
        // Confirming must change three things: the card, a toast and the stored row.
        press(edit, WhichButton.POSITIVE);

        waitFor("the changed review", () -> comment.getText().toString().equals("Atendimento impecável"));
        assertTrue(ShadowToast.showedToast("Avaliação alterada."));
        JSONObject review = backend.db.row("SELECT nota, comentario FROM avaliacao WHERE ava_codigo = 1");
        // The rating of 4 set in the dialog is read back from the store as the text 4.0.
        assertEquals("4.0", review.getString("nota"));
        assertEquals("Atendimento impec\\u00E1vel", review.getString("comentario"));
    }

    /** Job 24: I delete my review, and the contact screen then lets me write a new one. */
    @Test
    public void deletedReviewMakesWayForANewOne() throws Exception {
        MaisDetalhes contato = contact();
        View myReview = contato.findViewById(R.id.edtHasFeed);
        View newReview = contato.findViewById(R.id.edtNewFeed);
        waitFor("my review", () -> myReview.getVisibility() == View.VISIBLE);

        contato.findViewById(R.id.btnMenuFeedback).performClick();
        popupItem("Excluir");
        // Deleting asks for confirmation first, and the dialog is picked out by the
        // excluir_avaliacao text.
        press(dialogShowing(contato.getString(R.string.excluir_avaliacao)), WhichButton.POSITIVE);
        // The screen swaps cards: the new-review card shows and the card with my review is hidden.
        waitFor("the new-review card", () -> newReview.getVisibility() == View.VISIBLE && myReview.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("Avaliação excluída."));
        // An empty answer means review 1 is no longer in the store.
        assertEquals("", backend.db.value("SELECT ava_codigo FROM avaliacao WHERE ava_codigo = 1"));

        newReview.performClick();
        MaterialDialog write = dialogWith(R.id.new_feedback_comentario);
        ((RatingBar) write.findViewById(R.id.new_feedback_rating)).setRating(3);
        ((EditText) write.findViewById(R.id.new_feedback_comentario)).setText("Bom, mas demorou");
        press(write, WhichButton.POSITIVE);
        waitFor("my new review", () -> myReview.getVisibility() == View.VISIBLE);
        assertEquals("Bom, mas demorou", ((TextView) contato.findViewById(R.id.txtHasFeedbackComment)).getText().toString());
        // The new review is looked up by salon 1 and person 5 rather than by the deleted code 1,
        // and its 3 stars read back as 3.0.
        assertEquals("3.0", backend.db.value("SELECT nota FROM avaliacao WHERE empresa = 1 AND pes_codigo = 5"));
    }

    /** Ana, from her home, taps "Contato" in the drawer. */
    private MaisDetalhes contact() throws Exception {
        // Signs in as the client whose review these tests use; the contact screen is the activity
        // the home starts after its Contato item is tapped.
        Activity home = signIn("cliente@example.com", "senha123");
        forgetStarted(home);
        drawer(home, R.string.menu_contato);
        return follow(home, MaisDetalhes.class);
    }
}
