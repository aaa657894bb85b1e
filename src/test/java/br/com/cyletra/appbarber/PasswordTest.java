package br.com.cyletra.appbarber;

import android.widget.EditText;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends EntryTest {

    /** Job 8: from Login "Esqueceu a senha", Ana gives her e-mail; the stand-in mails her a new password, which is now hers. */
    @Test
    public void forgottenPasswordIsMailed() throws Exception {
        EsqueceuSenha screen = openEsqueceuSenha();
        ((EditText) screen.findViewById(R.id.edtEmailEsqueceu)).setText("cliente@example.com");
        screen.findViewById(R.id.btnConfirmarEsqueceuSenha).performClick();
        awaitText(screen, "Enviamos uma nova senha para cliente@example.com.");

        String senha = mailedPassword("cliente@example.com");
        assertEquals(prefs().MD5(senha), row("SELECT senha FROM usuario WHERE email = ?", "cliente@example.com").getString("senha"));
    }

    /** An e-mail of two logins asks which one, and only that login gets a new password; an unknown e-mail is told so. */
    @Test
    public void sharedEmailAsksForTheLoginAndUnknownEmailIsTold() throws Exception {
        EsqueceuSenha screen = openEsqueceuSenha();
        ((EditText) screen.findViewById(R.id.edtEmailEsqueceu)).setText("familia@example.com");
        screen.findViewById(R.id.btnConfirmarEsqueceuSenha).performClick();
        choose(dialogShowing("joao.pereira"), "lucia.pereira");
        awaitText(screen, "Enviamos uma nova senha para familia@example.com.");
        assertTrue(row("SELECT texto FROM envio WHERE destino = ?", "familia@example.com").getString("texto").contains("lucia.pereira"));
        assertEquals(prefs().MD5("senha123"), row("SELECT senha FROM usuario WHERE login = ?", "joao.pereira").getString("senha"));

        ((EditText) screen.findViewById(R.id.edtEmailEsqueceu)).setText("ninguem@example.com");
        screen.findViewById(R.id.btnConfirmarEsqueceuSenha).performClick();
        await("the error toast", () -> "E-mail não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 9: "Não lembro o e-mail": Ana's mobile number finds her at Studio Exemplo; picking the salon sends her an SMS with her login e-mail. */
    @Test
    public void forgottenEmailIsSentBySms() throws Exception {
        EsqueceuEmail screen = openEsqueceuEmail();
        ((EditText) screen.findViewById(R.id.edtCelularEsqueceu)).setText("11993333333");
        screen.findViewById(R.id.btnConfirmarEsqueceuEmail).performClick();
        choose(dialogShowing("Studio Exemplo"), "Studio Exemplo");
        awaitText(screen, "Enviamos um SMS para (11) 99333-3333 com o seu e-mail de acesso.");

        JSONObject sms = row("SELECT destino, texto FROM envio WHERE canal = 'S'");
        assertEquals("(11) 99333-3333", sms.getString("destino"));
        assertEquals("Studio Exemplo: o e-mail do seu acesso ao aplicativo é cliente@example.com", sms.getString("texto"));
    }

    /** A mobile number nobody has is told so, and no SMS goes out. */
    @Test
    public void unknownMobileIsTold() throws Exception {
        EsqueceuEmail screen = openEsqueceuEmail();
        ((EditText) screen.findViewById(R.id.edtCelularEsqueceu)).setText("11912345678");
        screen.findViewById(R.id.btnConfirmarEsqueceuEmail).performClick();
        awaitText(screen, screen.getString(R.string.nenhum_estabelecimento_telefone));
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM envio"));
    }

    private static EsqueceuSenha openEsqueceuSenha() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.txtEsqueceuSenha).performClick();
        return follow(login, EsqueceuSenha.class);
    }

    private static EsqueceuEmail openEsqueceuEmail() throws Exception {
        EsqueceuSenha screen = openEsqueceuSenha();
        screen.findViewById(R.id.txtNaoLembraEmail).performClick();
        return follow(screen, EsqueceuEmail.class);
    }

    /** The new password in the mail the stand-in sent to the address. */
    private String mailedPassword(String email) throws Exception {
        Matcher matcher = Pattern.compile(" é (\\w+)\\.").matcher(row("SELECT texto FROM envio WHERE canal = 'E' AND destino = ?", email).getString("texto"));
        assertTrue(matcher.find());
        return matcher.group(1);
    }
}
