/*
 * Robolectric tests of what the home screen shows and asks for when the client arrives, plus two
 * activities that only manifest entries reach. Most tests sign in, find a dialog or view, press
 * it, and check the started Intent, a SharedPreferences key or a row in backend.db. Prompts that
 * the home raises on arrival are found with alertDialog or dialogWith and answered with press. The
 * tests then reopen MenuPrincipal to see whether a prompt comes back. tapFace turns a face choice
 * into a real touch on the SmileRating view.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hsalf.smilerating.SmileRating;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client's home (MenuPrincipal) and what it asks on arrival, the professionals' Dashboard and the AppLink entry. */
public class HomeTest extends ClientAppTest {

    /** Job 19: the home shows the unread-news badge and its four buttons open the client's screens. */
    @Test
    public void homeShowsUnreadNewsBadgeAndItsButtonsOpenTheClientScreens() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        TextView badge = home.findViewById(R.id.notif_count_noticia);
        // The unread count is fetched after the screen opens, so the test waits for the badge to
        // become visible before reading it.
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // Drops the activities started so far, so that each getNextStartedActivity in the loop
        // returns what the button just tapped started.
        forgetStarted(home);
        // The two arrays are parallel: button i must start screens[i], so both must keep the same
        // length and order.
        int[] buttons = {R.id.btnAgendar, R.id.btnVisualizar, R.id.btnNoticias, R.id.btnPerfil};
        Class<?>[] screens = {MenuSelecao.class, MinhaAgenda.class, Noticias.class, PerfilGeral.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 19: opened from a push message, the home shows the message. */
    @Test
    public void homeOpenedFromAPushMessageShowsTheMessage() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        // Reopening the home with the notificacao flag and a mensagem extra takes the push-message
        // path, which shows the text in a dialog.
        open(new Intent(home, MenuPrincipal.class).putExtra("notificacao", true).putExtra("mensagem", "Seu horário foi confirmado."));
        dialogShowing("Seu horário foi confirmado.");
    }

    /** Job 19: back on the home, the day, month and year picked for a booking (Horarios) are forgotten. */
    @Test
    public void homeForgetsTheDayPickedForABooking() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        Funcoes funcoes = new Funcoes(home);
        // Stores a day picked for a booking under the keys the home is expected to clear.
        funcoes.GravaPreferenciasBool("hasDiaHorario", true);
        funcoes.GravaPreferenciasInt("diaHorario", 12);
        funcoes.GravaPreferenciasInt("mesHorario", 6);
        funcoes.GravaPreferenciasInt("anoHorario", 2030);
        open(new Intent(home, MenuPrincipal.class));
        // Reads the PREFS_PRIVATE file directly so that contains can prove each key was removed,
        // not just overwritten.
        SharedPreferences stored = home.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        for (String key : new String[]{"hasDiaHorario", "diaHorario", "mesHorario", "anoHorario"}) {
            assertFalse(key, stored.contains(key));
        }
    }

    /** Job 20: on the first launch the home offers the new app; "Baixar" opens its link and the offer stops. */
    @Test
    public void newAppPromptOpensTheSalonsDownloadLink() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        AlertDialog prompt = alertDialog();
        assertEquals("AppBarber Cliente", shadowOf(prompt).getTitle().toString());
        // Clears earlier starts so that the next started activity is the one the Baixar button
        // opens.
        forgetStarted(home);

        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://sites.salonapp.example/link/1/studioexemplo"), browser.getData());
        // Pressing Baixar also sets dont_show_again, which stops the offer on later launches.
        assertTrue(new Funcoes(home).RecuperaPreferenciasBool("dont_show_again"));
    }

    /** Job 20: once answered "Não", the offer does not come back on the next launches. */
    @Test
    public void newAppPromptAnsweredNoDoesNotComeBack() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        AlertDialog prompt = alertDialog();
        // The neutral button is the "Não" answer.
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        for (int launch = 0; launch < 4; launch++) {
            open(new Intent(home, MenuPrincipal.class));
        }
        // After four relaunches the latest alert dialog is still the one answered, so no new offer
        // was shown.
        assertSame(prompt, alertDialog());
    }

    /** Job 21: a client who has not reviewed the salon is asked to, and the review is stored. */
    @Test
    public void clientWithoutAReviewRatesTheSalon() throws Exception {
        Activity home = signIn("julia@example.com", "senha123");
        // julia has no review yet, so the home asks for one. dialogWith finds the open dialog that
        // contains the rating bar.
        MaterialDialog ask = dialogWith(R.id.new_feedback_rating);
        ((RatingBar) ask.findViewById(R.id.new_feedback_rating)).setRating(4);
        ((EditText) ask.findViewById(R.id.new_feedback_comentario)).setText("Ótimo lugar");
        press(ask, WhichButton.POSITIVE);

        // The review is sent asynchronously, so its toast is awaited before the database is read.
        waitFor("the review toast", () -> ShadowToast.showedToast("Avaliação enviada. Obrigado!"));
        JSONObject review = backend.db.row("SELECT nota, comentario FROM avaliacao WHERE empresa = 1 AND pes_codigo = 601");
        assertEquals("4.0", review.getString("nota"));
        assertEquals("\\u00D3timo lugar", review.getString("comentario"));
        assertTrue(new Funcoes(home).RecuperaPreferenciasBool("hasAppReview"));
    }

    /** Job 22: the survey about the last appointment records the face chosen and the note. */
    @Test
    public void satisfactionSurveyRecordsTheFaceAndTheNote() throws Exception {
        signIn("cliente@example.com", "senha123");
        MaterialDialog survey = dialogWith(R.id.smile_rating);
        String title = ((TextView) survey.findViewById(R.id.txtTitlePesquisa)).getText().toString();
        // The survey title must name both the service and the professional of the last
        // appointment.
        assertTrue(title, title.contains("Corte masculino") && title.contains("Rafael Lima"));
        tapFace(survey.findViewById(R.id.smile_rating), SmileRating.GOOD);
        ((EditText) survey.findViewById(R.id.edtObsPesquisa)).setText("Muito bom");
        press(survey, WhichButton.POSITIVE);

        waitFor("the survey toast", () -> ShadowToast.showedToast("Obrigado pela sua avaliação!"));
        JSONObject answer = backend.db.row("SELECT nota, observacao, avaliado FROM agendamento_pesquisa WHERE aps_codigo = 1");
        // The chosen face is stored as its word label, not as the face constant.
        assertEquals("Ótimo", answer.getString("nota"));
        assertEquals("Muito bom", answer.getString("observacao"));
        // avaliado is 1 once the survey is answered.
        assertEquals("1", answer.getString("avaliado"));
    }

    /** Job 22: confirming without a face sends nothing; declining is recorded and the survey is not asked again. */
    @Test
    public void surveyNeedsAFaceAndCanBeDeclined() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        // Pressing confirm before any face is tapped only shows a toast. avaliado stays empty,
        // meaning the survey is still unanswered.
        press(dialogWith(R.id.smile_rating), WhichButton.POSITIVE);
        assertTrue(ShadowToast.showedToast("Selecione uma opção"));
        assertEquals("", backend.db.value("SELECT avaliado FROM agendamento_pesquisa WHERE aps_codigo = 1"));

        // Reopening the home asks the still-unanswered survey again.
        open(new Intent(home, MenuPrincipal.class));
        press(dialogWith(R.id.smile_rating), WhichButton.NEGATIVE);
        // The lambda cannot throw a checked exception, so a failed query is rethrown as an
        // AssertionError.
        waitFor("the survey declined", () -> {
            try {
                return backend.db.value("SELECT avaliado FROM agendamento_pesquisa WHERE aps_codigo = 1").equals("0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A declined survey stores avaliado 0 and the nao_quero_avaliar text as its nota.
        assertEquals(home.getString(R.string.nao_quero_avaliar), backend.db.value("SELECT nota FROM agendamento_pesquisa WHERE aps_codigo = 1"));
    }

    /** Dashboard (nothing opens it): from its entry, its bottom bar opens the professional's screens. */
    @Test
    public void dashboardBottomBarOpensTheProfessionalsScreens() throws Exception {
        Activity home = signIn("profissional@example.com", "senha123");
        Activity dashboard = open(new Intent(home, Dashboard.class));
        BottomNavigationView bar = dashboard.findViewById(R.id.bottom_navigation);
        // Exactly four items are expected. Each id below is paired by index with the screen it
        // must start, for example menu_noticias with Comandas.
        assertEquals(4, bar.getMenu().size());

        int[] items = {R.id.menu_minha_agenda, R.id.menu_noticias, R.id.menu_perfil, R.id.menu_solicitacoes};
        Class<?>[] screens = {Commission.class, Comandas.class, PerfilGeral.class, Solicitacoes.class};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** AppLink (nothing opens it): a link to the app opens it, showing the name the link carries. */
    @Test
    public void appLinkShowsTheNameItCarries() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appbarber://link?nome=Studio%20Exemplo"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the package manager proves that a manifest entry accepts the
        // appbarber scheme from a browser.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes the link", target);
        // The resolved activity is set explicitly, so the test opens exactly what the system
        // would.
        Activity appLink = open(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        assertEquals(AppLink.class, appLink.getClass());
        // The nome query parameter arrives URL-decoded, so %20 shows as a space.
        assertEquals("Studio Exemplo", ((TextView) appLink.findViewById(R.id.textView2)).getText().toString());
    }

    /** A tap on one of the survey's faces. */
    private static void tapFace(View rating, int face) {
        // Positions depend on the view's width, so nothing is tapped until the view has been laid
        // out.
        waitFor("the faces laid out", () -> rating.getWidth() > 0);
        // Assumes five faces of equal width, indexed from 0, and aims at the centre of the chosen
        // one. For example, width 500 and face index 3 gives x = 500 × 3.5 / 5 = 350.
        float x = rating.getWidth() * (face + 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same x, 50 ms apart, makes a tap. y = 10 stays inside the view.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // Fails if the tap selected no face, for example when the tap landed outside every face.
        assertFalse(((SmileRating) rating).getSelectedSmile() == SmileRating.NONE);
    }
}
