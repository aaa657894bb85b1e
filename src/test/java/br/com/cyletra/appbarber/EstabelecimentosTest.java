package br.com.cyletra.appbarber;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EstabelecimentosTest extends EntryTest {

    /** Job 5: Marina signs in with her e-mail, the app lists her two salons and she enters Barbearia Vizinha, where she is the manager. */
    @Test
    public void userWithTwoSalonsEntersTheOneSheManages() throws Exception {
        // As in the app's own process the first time it runs, where Estabelecimentos can come before any screen
        // that sets up Fresco (Robolectric keeps it set up from the tests that ran before).
        Fresco.shutDown();
        Estabelecimentos salons = (Estabelecimentos) signIn("multi@example.com", "senha123");
        RecyclerView list = salons.findViewById(R.id.rv_estab);
        assertEquals(List.of("Studio Exemplo", "Barbearia Vizinha"), rows(list));

        tapRow(list, "Barbearia Vizinha");
        Activity home = awaitNext(salons, MenuPrincipal.class);
        assertEquals("2", prefs().RecuperaPreferencias("pescodigoempresa"));
        assertEquals("3", prefs().RecuperaPreferencias("tipoperfil"));
        assertEquals("1", prefs().RecuperaPreferencias("gestor"));
        assertTrue(drawerItems(home).contains(home.getString(R.string.menu_caixa)));
    }

    /** Job 6: in Studio Exemplo as a client, Marina opens the drawer's account header and switches to Barbearia Vizinha. */
    @Test
    public void clientSwitchesSalonFromTheDrawer() throws Exception {
        Estabelecimentos salons = (Estabelecimentos) signIn("multi@example.com", "senha123");
        tapRow(salons.findViewById(R.id.rv_estab), "Studio Exemplo");
        Activity home = awaitNext(salons, MenuPrincipal.class);
        assertEquals("1", prefs().RecuperaPreferencias("tipoperfil"));

        tapDrawerHeader(home);
        tapDrawerItem(home, "Barbearia Vizinha");
        Activity reloaded = awaitNext(home, MenuPrincipal.class);
        assertEquals("2", prefs().RecuperaPreferencias("pescodigoempresa"));
        assertEquals("3", prefs().RecuperaPreferencias("tipoperfil"));
        assertTrue(drawerItems(reloaded).contains(reloaded.getString(R.string.menu_caixa)));
    }
}
