/*
 * Checks that logging out from the drawer ends the session both on the device and in backend.db.
 * The device token is saved before sign-in and the session id is captured after it. The test then
 * confirms the logout and checks the device row, the session row and the saved password.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;

import com.afollestad.materialdialogs.WhichButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends EntryTest {

    /**
     * Job 11: the client taps "Sair" in the drawer and confirms: the stand-in disconnects her device and ends her
     * session, the saved password is forgotten, and Login opens (once).
     */
    @Test
    public void clientLogsOutFromTheDrawer() throws Exception {
        // Saved before signIn so that signing in registers this token in the dispositivo table.
        prefs().GravaPreferencias("tokenGCM", "token-teste-ana");
        Activity home = signIn("cliente@example.com", "senha123");
        // Captured while signed in, so the session row can be looked up after logout.
        String session = prefs().RecuperaPreferencias("id");
        assertEquals("1", row("SELECT conectado FROM dispositivo WHERE device_token = ?", "token-teste-ana").getString("conectado"));

        tapDrawerItem(home, home.getString(R.string.menu_sair));
        press(dialogShowing(home.getString(R.string.msg_sair)), WhichButton.POSITIVE);
        Login login = awaitNext(home, Login.class);

        // awaitNext has already taken the first Login, so any further start would mean Login was
        // opened twice.
        assertNull("Login opened twice", shadowOf(home).getNextStartedActivity());
        assertEquals("0", row("SELECT conectado FROM dispositivo WHERE device_token = ?", "token-teste-ana").getString("conectado"));
        assertEquals("0", row("SELECT ativo FROM sessao WHERE token = ?", session).getString("ativo"));
        // Clearing the saved password keeps Login from signing in again by itself, which the last
        // assertion checks.
        assertEquals("", prefs().RecuperaPreferencias("ususenha"));
        assertNull("Login signed in again", shadowOf(login).getNextStartedActivity());
    }
}
