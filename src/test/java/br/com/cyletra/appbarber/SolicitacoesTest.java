/*
 * Drives the salon manager's handling of client registration requests through Robolectric. Each
 * test signs in as the manager, opens the request list from the home button, answers one row's
 * dialog, and then checks both the row's tag and the backend tables. solicitacoes waits until the
 * adapter has rows, so fixed positions can be used: Lucas at 0, Bruno at 1 and Marina at 2. answer
 * idles the main looper after the button press, so work posted by the dialog runs before the test
 * starts polling.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 74: the clients' registration requests, approved or rejected by the salon's staff. */
@Config(qualifiers = "pt-rBR")
public class SolicitacoesTest extends AppTest {

    /** Job 74: the home's badge counts the pending requests; approving Bruno's creates the client, who can then sign in. */
    @Test
    public void approvingARequestRegistersTheClientWhoCanThenSignIn() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        TextView badge = home.findViewById(R.id.notif_count_noticia);
        // The badge only becomes visible once the pending count has loaded, so it is polled rather
        // than read at once.
        await("the pending badge", () -> badge.getVisibility() == View.VISIBLE);
        // The expected count comes from the pending rows (aprovado IS NULL) for empresa 1, so the
        // check still holds if the seeded requests change.
        assertEquals(backend.db.value("SELECT COUNT(*) FROM solicitacao_cadastro WHERE empresa = 1 AND aprovado IS NULL"), badge.getText().toString());

        RecyclerView list = solicitacoes(home);
        assertEquals("Bruno Costa", text(row(list, 1), R.id.textNomeSol));
        assertEquals("Pendente", text(row(list, 1), R.id.tagViewSol));
        // Row 1 is Bruno's request, and the positive button approves it. The list updates only
        // after the backend answers, hence the await that follows.
        answer(list, 1, DialogInterface.BUTTON_POSITIVE);
        await("the list to show the approval", () -> text(row(list, 1), R.id.tagViewSol).equals("Aprovado"));
        assertEquals("Solicitação aprovada com sucesso.", ShadowToast.getTextOfLatestToast());
        // Approval stores "1" in aprovado. sca_codigo 1 is Bruno's request.
        assertEquals("1", backend.db.value("SELECT aprovado FROM solicitacao_cadastro WHERE sca_codigo = 1"));
        // The join through perfil, usuario and pessoa shows that a client profile (tpr_codigo 1)
        // now exists at empresa 1 for the approved pca_codigo 1.
        assertEquals("Bruno Costa", backend.db.value("SELECT p.nome FROM perfil pf JOIN usuario u ON u.usu_codigo = pf.usu_codigo"
                + " JOIN pessoa p ON p.pes_codigo = pf.pes_codigo WHERE u.pca_codigo = 1 AND pf.empresa = 1 AND pf.tpr_codigo = 1"));

        // The app is launched again through the intro and Login to show that the approved account
        // can sign in with its own credentials.
        Activity intro = launch();
        intro.findViewById(R.id.btnIntroLogin).performClick();
        Login login = follow(intro, Login.class);
        ((EditText) login.findViewById(R.id.edtUsuario)).setText("novo@example.com");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("senha123");
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes asynchronously, so the test polls the next started intent. getComponent
        // is checked for null before its class name is compared.
        await("Bruno's home", () -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MenuPrincipal.class.getName());
        });
    }

    /** Job 74: rejecting Lucas's request marks it rejected and registers no one; an answered request offers nothing more. */
    @Test
    public void rejectingARequestMarksItRejected() throws Exception {
        RecyclerView list = solicitacoes(signIn("gestor@example.com", "senha123"));
        assertEquals("Lucas Martins", text(row(list, 0), R.id.textNomeSol));
        answer(list, 0, DialogInterface.BUTTON_NEGATIVE);
        // The negative button rejects the request, and the tag changes to "Reprovado".
        await("the list to show the rejection", () -> text(row(list, 0), R.id.tagViewSol).equals("Reprovado"));
        // Rejection stores "0", whereas approval stores "1".
        assertEquals("0", backend.db.value("SELECT aprovado FROM solicitacao_cadastro WHERE sca_codigo = 1201"));
        // No usuario row is created for the rejected e-mail.
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM usuario WHERE email = 'lucas@example.com'"));

        // The latest dialog is captured before the tap. assertSame then proves that tapping an
        // answered row opened no new dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Job 74's error path: a request from someone already a client of the salon is not approved, and stays pending. */
    @Test
    public void approvingSomeoneAlreadyAClientShowsTheErrorAndKeepsTheRequestPending() throws Exception {
        RecyclerView list = solicitacoes(signIn("gestor@example.com", "senha123"));
        assertEquals("Marina Souza", text(row(list, 2), R.id.textNomeSol));
        answer(list, 2, DialogInterface.BUTTON_POSITIVE);
        // The constant is placed first in equals, so the poll returns false instead of throwing
        // while no toast has been shown yet.
        await("the error", () -> "Este cliente já está cadastrado no estabelecimento.".equals(ShadowToast.getTextOfLatestToast()));
        // An empty value means aprovado was left unset, so the request is still pending.
        assertEquals("", backend.db.value("SELECT aprovado FROM solicitacao_cadastro WHERE sca_codigo = 1202"));
        // Marina (usu_codigo 4) still has exactly one profile at empresa 1, so no duplicate was
        // created.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM perfil WHERE usu_codigo = 4 AND empresa = 1"));
    }

    /** Opens Solicitações from the staff home's button and waits for the requests. */
    private static RecyclerView solicitacoes(Activity home) throws Exception {
        home.findViewById(R.id.btnNoticias).performClick();
        Solicitacoes solicitacoes = follow(home, Solicitacoes.class);
        RecyclerView list = recycler(solicitacoes.findViewById(R.id.rv_solicitacoes));
        // The requests load asynchronously. Callers index rows directly, so the helper waits for
        // at least one item.
        await("the requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the row and answers its dialog (positive Aprovar, negative Reprovar). */
    private static void answer(RecyclerView list, int position, int button) {
        row(list, position).performClick();
        // The latest dialog is the one the row tap just opened. DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE selects its button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the tasks the button click posted to the main thread before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }



}
