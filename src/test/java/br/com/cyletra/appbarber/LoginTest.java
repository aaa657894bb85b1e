package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends EntryTest {

    /** Job 2: a client signs in with e-mail and password from the start and reaches the home menu, which asks once for notifications. */
    @Test
    public void clientSignsInWithEmailAndReachesTheHomeMenu() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        assertEquals(MenuPrincipal.class, home.getClass());
        Funcoes funcoes = new Funcoes(home);
        assertEquals("1", funcoes.RecuperaPreferencias("tipoperfil"));
        assertEquals("1", funcoes.RecuperaPreferencias("pescodigoempresa"));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("1", funcoes.RecuperaPreferencias("showPermissionNotification"));
    }

    /** Job 2 by login name: the manager signs in as "carlos" and his home menu has the manager's drawer. */
    @Test
    public void managerSignsInWithLoginNameAndGetsTheManagersDrawer() throws Exception {
        Activity home = signIn("carlos", "senha123");
        assertEquals(MenuPrincipal.class, home.getClass());
        assertEquals("1", prefs().RecuperaPreferencias("gestor"));
        List<String> items = drawerItems(home);
        assertTrue(items.toString(), items.contains(home.getString(R.string.menu_caixa)));
        assertTrue(items.toString(), items.contains(home.getString(R.string.menu_cupons)));
    }

    /** Auto-login: with the e-mail and password saved by an earlier login, Login signs the professional in by itself. */
    @Test
    public void savedCredentialsSignInWhenLoginOpens() throws Exception {
        prefs().GravaPreferencias("usuario", "profissional@example.com");
        prefs().GravaPreferencias("ususenha", "senha123");
        Activity home = awaitNext(openLogin(), MenuPrincipal.class);
        assertEquals("3", prefs().RecuperaPreferencias("tipoperfil"));
        List<String> items = drawerItems(home);
        assertTrue(items.toString(), items.contains(home.getString(R.string.menu_comandas)));
        assertFalse(items.toString(), items.contains(home.getString(R.string.menu_caixa)));
    }

    /** A wrong password, and then an empty one, keep the user on Login with their message. */
    @Test
    public void mistakesShowTheirMessage() throws Exception {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.edtUsuario)).setText("cliente@example.com");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("errada");
        login.findViewById(R.id.btnLogin).performClick();
        dialogShowing("Usuário ou senha inválidos.");

        ((EditText) login.findViewById(R.id.edtUsuario)).setText("carlos");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("");
        login.findViewById(R.id.btnLogin).performClick();
        dialogShowing(login.getString(R.string.insira_senha));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** An account that is only pre-registered (no salon accepted it yet) is taken to the salons with the stand-in's message, once she grants the location asked for. */
    @Test
    public void preRegisteredUserIsTakenToTheSalons() throws Exception {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.edtUsuario)).setText("novo@example.com");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("senha123");
        login.findViewById(R.id.btnLogin).performClick();
        await("the location to be asked", () -> shadowOf(login).getLastRequestedPermission() != null);
        allowLocation();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = awaitStarted(login, Saloes.class);
        assertEquals("Seu cadastro ainda não foi aceito por nenhum estabelecimento.", next.getStringExtra("mensagem"));
        assertEquals("1", prefs().RecuperaPreferencias("pcacodigo"));
    }

    /** Job 12: "Termos de uso" on Login and on SignUp open the terms document, served by the stand-in, in the browser. */
    @Test
    public void termsOfUseOpenInTheBrowser() throws Exception {
        allowLocation();
        Login login = openLogin();
        login.findViewById(R.id.txtTermoUso).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Utils.URL_TERMO_USO, terms.getDataString());

        login.findViewById(R.id.txtCadastreSe).performClick();
        SignUp signUp = follow(login, SignUp.class);
        signUp.findViewById(R.id.txtTermoUso).performClick();
        assertEquals(Utils.URL_TERMO_USO, shadowOf(signUp).getNextStartedActivity().getDataString());
        assertTrue(new Funcoes(login).restGet(Utils.URL_TERMO_USO).startsWith("%PDF"));
    }
}
