package br.com.cyletra.appbarber;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {

    /** Job 2: a client signs in with e-mail and password from the start and reaches the home menu. */
    @Test
    public void clientSignsInWithEmailAndReachesTheHomeMenu() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        assertEquals(MenuPrincipal.class, home.getClass());
        Funcoes funcoes = new Funcoes(home);
        assertEquals("1", funcoes.RecuperaPreferencias("tipoperfil"));
        assertEquals("1", funcoes.RecuperaPreferencias("pescodigoempresa"));
    }
}
