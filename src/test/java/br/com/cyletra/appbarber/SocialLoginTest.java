package br.com.cyletra.appbarber;

import android.app.Activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocialLoginTest extends EntryTest {

    /**
     * Job 3: Marina signed in with Facebook before (the SDK's user id is saved); when the app opens, Login signs her in
     * with it, she has two salons, picks Studio Exemplo and reaches its home menu as a client.
     */
    @Test
    public void facebookUserPicksHerSalonAndReachesTheHomeMenu() throws Exception {
        prefs().GravaPreferencias("facebookid", "fb-marina");
        Estabelecimentos salons = awaitNext(openLogin(), Estabelecimentos.class);
        RecyclerView list = salons.findViewById(R.id.rv_estab);
        assertEquals(List.of("Studio Exemplo", "Barbearia Vizinha"), rows(list));

        tapRow(list, "Studio Exemplo");
        Activity home = awaitNext(salons, MenuPrincipal.class);
        assertEquals("1", prefs().RecuperaPreferencias("pescodigoempresa"));
        assertEquals("1", prefs().RecuperaPreferencias("tipoperfil"));
        assertEquals(home.getString(R.string.txtHello, "Marina Souza"), ((TextView) home.findViewById(R.id.txtHello)).getText().toString());
    }

    /** Job 3 with one salon: Login signs Ana straight in, and keeps her Facebook id for the next start. */
    @Test
    public void facebookUserWithOneSalonKeepsHerIdForTheNextStart() throws Exception {
        backend.db.update("UPDATE usuario SET facebook_id = 'fb-ana' WHERE usu_codigo = 3");
        prefs().GravaPreferencias("facebookid", "fb-ana");
        awaitNext(openLogin(), MenuPrincipal.class);
        assertEquals("fb-ana", prefs().RecuperaPreferencias("facebookid"));
    }

    /** Job 4: Rafael taps "Google", the sign-in service answers with his account, and he reaches the professional's home menu. */
    @Test
    public void googleUserReachesTheProfessionalsHomeMenu() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.login_button_google).performClick();
        answerGoogleSignIn(login, "google-rafael", "profissional@example.com", "Rafael", "Lima");

        Activity home = awaitNext(login, MenuPrincipal.class);
        assertEquals("3", prefs().RecuperaPreferencias("tipoperfil"));
        assertEquals("google-rafael", prefs().RecuperaPreferencias("idTerceiro"));
        List<String> items = drawerItems(home);
        assertTrue(items.toString(), items.contains(home.getString(R.string.menu_agenda)));
        assertFalse(items.toString(), items.contains(home.getString(R.string.menu_caixa)));
    }
}
