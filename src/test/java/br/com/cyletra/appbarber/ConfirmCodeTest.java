package br.com.cyletra.appbarber;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmCodeTest extends EntryTest {

    /**
     * Job 10: Bruno's request to Studio Exemplo waits for the code the salon sent to his e-mail. ConfirmCode, opened as
     * MaisDetalhes opens it, takes the four digits; the stand-in validates the request and the app goes back to Login.
     */
    @Test
    public void rightCodeValidatesTheRequestAndReturnsToLogin() throws Exception {
        ConfirmCode screen = openConfirmCode();
        type(screen, "4821");
        await("the success message", () -> "Código confirmado! Aguarde a aprovação do estabelecimento.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", row("SELECT validado FROM solicitacao_cadastro WHERE sca_codigo = 1").getString("validado"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong code is told, and the request stays unvalidated. */
    @Test
    public void wrongCodeIsTold() throws Exception {
        ConfirmCode screen = openConfirmCode();
        type(screen, "1111");
        await("the error message", () -> "Código inválido.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", row("SELECT validado FROM solicitacao_cadastro WHERE sca_codigo = 1").getString("validado"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** ConfirmCode with the extras MaisDetalhes gives it after a request whose salon checks codes by e-mail. */
    private static ConfirmCode openConfirmCode() throws Exception {
        return (ConfirmCode) open(new Intent(RuntimeEnvironment.getApplication(), ConfirmCode.class)
                .putExtra("email", "novo@example.com").putExtra("celular", "(11) 99555-5555").putExtra("pescodigo", "1").putExtra("type", 1));
    }

    private static void type(ConfirmCode screen, String code) {
        int[] fields = {R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }
}
