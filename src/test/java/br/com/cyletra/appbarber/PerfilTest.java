/*
 * Robolectric tests drive the PerfilGeral screen of a signed-in client through saving her data,
 * her address and her password, linking Facebook and deactivating the account, then check the
 * toast shown and the rows the backend database holds afterwards. Each client test starts from
 * perfil(), which signs in, opens the profile from the home button and waits until the name field
 * is filled, so later reads see loaded data. The Facebook test swaps the SDK executor for a plain
 * list, so the queued Graph request can be found by reflection and answered by hand, and it
 * restores the executor in a finally block.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44-48: my data, my address, my password, linking Facebook and deactivating my account (PerfilGeral). */
@Config(qualifiers = "pt-rBR")
public class PerfilTest extends ClientAppTest {

    /** Job 44: the client opens Perfil from the home menu, sees the stand-in's data, edits it and saves. */
    @Test
    public void clientSeesAndChangesHerData() throws Exception {
        // perfil() waited only until the name field was non-empty; the other fields are read as
        // having loaded along with it.
        PerfilGeral perfil = perfil();
        assertEquals("Ana Paula Ribeiro", text(perfil, R.id.txtNome));
        assertEquals("390.533.447-05", text(perfil, R.id.txtCpf));
        assertEquals("25/07/1992", text(perfil, R.id.TxtDataNascimento));
        assertEquals("cliente@example.com", text(perfil, R.id.txtEmail));
        assertEquals("Rua Vergueiro", text(perfil, R.id.TxtEndereco));

        // Typing only replaces the field text; nothing reaches the backend until the save button
        // is clicked.
        type(perfil, R.id.txtNome, "Ana Paula Ribeiro Lima");
        type(perfil, R.id.txtRg, "11.222.333-4");
        type(perfil, R.id.txtEmail, "ana.lima@example.com");
        type(perfil, R.id.TxtDataNascimento, "26/07/1992");
        perfil.findViewById(R.id.btnAlterarPerfil).performClick();
        // The save goes through the backend asynchronously, so the test waits for the success
        // toast before it queries the database.
        await("the change to be saved", () -> "Perfil alterado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));

        // FORMATDATETIME turns the stored birth date back into dd/MM/yyyy, so it can be compared
        // with the text typed on the screen.
        JSONObject pessoa = backend.db.row("SELECT nome, rg, email, FORMATDATETIME(dat_nascimento, 'dd/MM/yyyy') AS nascimento, ddi"
                + " FROM pessoa WHERE pes_codigo = 5");
        assertEquals("Ana Paula Ribeiro Lima", pessoa.getString("nome"));
        assertEquals("11.222.333-4", pessoa.getString("rg"));
        assertEquals("ana.lima@example.com", pessoa.getString("email"));
        assertEquals("26/07/1992", pessoa.getString("nascimento"));
        // ddi has no field on the screen, so this checks the value the save writes with the row.
        assertEquals("55", pessoa.getString("ddi"));
        // The e-mail is held in both pessoa and usuario, and the usuario row must follow the
        // change too.
        assertEquals("ana.lima@example.com", backend.db.value("SELECT email FROM usuario WHERE usu_codigo = 3"));
    }

    /** Job 44's rules: an empty e-mail is refused on the screen, one used by another user by the stand-in. */
    @Test
    public void anEmptyOrTakenEmailIsRefused() throws Exception {
        PerfilGeral perfil = perfil();
        // An empty e-mail is refused on the device before any request, so the toast is asserted at
        // once, with no await.
        type(perfil, R.id.txtEmail, "");
        perfil.findViewById(R.id.btnAlterarPerfil).performClick();
        assertEquals("Informe o e-mail.", ShadowToast.getTextOfLatestToast());

        // This address belongs to another user, and only the backend can tell, so this refusal
        // needs the await.
        type(perfil, R.id.txtEmail, "gestor@example.com");
        perfil.findViewById(R.id.btnAlterarPerfil).performClick();
        await("the refusal", () -> "Este e-mail já é usado por outro usuário.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stored e-mail is still the old one.
        assertEquals("cliente@example.com", backend.db.value("SELECT email FROM pessoa WHERE pes_codigo = 5"));
    }

    /** Job 45: the client changes her address; only the address changes. */
    @Test
    public void clientChangesHerAddress() throws Exception {
        PerfilGeral perfil = perfil();
        type(perfil, R.id.TxtEndereco, "Avenida Paulista");
        type(perfil, R.id.TxtNumero, "900");
        // An empty complement is saved as an empty string, not as null, as the assert on
        // complemento below shows.
        type(perfil, R.id.TxtComplemento, "");
        type(perfil, R.id.TxtBairro, "Bela Vista");
        type(perfil, R.id.TxtCep, "01310-100");
        // The address has its own button, separate from the profile save above.
        perfil.findViewById(R.id.btnAlterarEndereco).performClick();
        await("the address to be saved", () -> "Endereço alterado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject pessoa = backend.db.row("SELECT endereco, numero, complemento, bairro, cep, nome FROM pessoa WHERE pes_codigo = 5");
        assertEquals("Avenida Paulista", pessoa.getString("endereco"));
        assertEquals("900", pessoa.getString("numero"));
        assertEquals("", pessoa.getString("complemento"));
        assertEquals("Bela Vista", pessoa.getString("bairro"));
        assertEquals("01310-100", pessoa.getString("cep"));
        // The name is read back to show that saving the address leaves the profile fields
        // untouched.
        assertEquals("Ana Paula Ribeiro", pessoa.getString("nome"));
    }

    /** Job 46: the client changes her password; the stand-in keeps the new one. */
    @Test
    public void clientChangesHerPassword() throws Exception {
        PerfilGeral perfil = perfil();
        // Current password, then the new one twice; password() clicks the change button after
        // filling all three.
        password(perfil, "senha123", "nova senha", "nova senha");
        await("the password to be changed", () -> "Senha alterada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // The expected hash is built with the same Funcoes.MD5 the app uses, so both sides hash
        // the text the same way.
        assertEquals(md5("nova senha"), backend.db.value("SELECT senha FROM usuario WHERE usu_codigo = 3"));
    }

    /** Job 46's rules: a repeated password that differs and a wrong current password change nothing. */
    @Test
    public void aMismatchOrAWrongCurrentPasswordIsRefused() throws Exception {
        PerfilGeral perfil = perfil();
        // A mismatch between the new and repeated password is caught on the device, so the toast
        // is checked with no wait.
        password(perfil, "senha123", "nova senha", "outra senha");
        assertEquals("As senhas não são iguais.", ShadowToast.getTextOfLatestToast());

        // A wrong current password needs the backend to tell, so this waits; afterwards the stored
        // hash is still that of the first password.
        password(perfil, "errada", "nova senha", "nova senha");
        await("the refusal", () -> "A senha atual não confere.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(md5("senha123"), backend.db.value("SELECT senha FROM usuario WHERE usu_codigo = 3"));
    }

    /**
     * Job 47: the client taps "associate Facebook"; the SDK's login answers with her token and the Graph with her
     * profile (both invoked here, as no Facebook service runs); her Facebook id and picture are linked.
     */
    @Test
    public void clientLinksHerFacebookAccount() throws Exception {
        PerfilGeral perfil = perfil();
        View button = perfil.findViewById(R.id.associar_button_fb);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Runnables handed to the SDK executor are only collected here, not run, so the Graph
        // request stays queued until graphMe finds it.
        List<Runnable> graph = new ArrayList<>();
        // The previous executor is kept so the finally block can put it back for the tests that
        // follow.
        Executor executor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(graph::add);
        try {
            button.performClick();
            // The click starts FacebookActivity for a result; its intent carries the login request
            // that the reply must echo.
            Intent login = shadowOf(perfil).getNextStartedActivityForResult().intent;
            assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
            // Delivering RESULT_OK with a built login result makes the SDK treat the login as
            // having succeeded with the given user id.
            shadowOf(perfil).receiveResult(login, Activity.RESULT_OK, facebookLogin(login, "fb-1001"));
            // The picture URL is built on Utils.HOST_S3, and the same string is expected back,
            // unchanged, in the database and in the preferences.
            String picture = Utils.HOST_S3 + "facebook/fb-1001.jpg?height=200&width=200";
            // The callback is invoked directly with a JSON body that has id, name and
            // picture.data.url, the shape a Graph "me" answer has.
            graphMe(graph).getCallback().onCompleted(new GraphResponse(null, null, "", new JSONObject().put("id", "fb-1001")
                    .put("name", "Ana Paula Ribeiro").put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)))));
            await("the link", () -> "Conta do Facebook associada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
            // Once linked, the associate button is hidden.
            assertEquals(View.GONE, button.getVisibility());
            JSONObject usuario = backend.db.row("SELECT facebook_id, imagem FROM usuario WHERE usu_codigo = 3");
            assertEquals("fb-1001", usuario.getString("facebook_id"));
            assertEquals(picture, usuario.getString("imagem"));
            // The link is also written to local preferences under usufacebookid and imagemCliente.
            Funcoes funcoes = new Funcoes(perfil);
            assertEquals("fb-1001", funcoes.RecuperaPreferencias("usufacebookid"));
            assertEquals(picture, funcoes.RecuperaPreferencias("imagemCliente"));
        } finally {
            FacebookSdk.setExecutor(executor);
        }
    }

    /** The result FacebookActivity hands back for a login request that succeeded for the Facebook user. */
    private static Intent facebookLogin(Intent login, String userId) throws Exception {
        // The original request is taken from the login intent's bundle, so the result built below
        // refers to that same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId, Arrays.asList("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Values are written in the sequence the result's CREATOR is made to read: a code string,
        // the token, two null strings, the request and two ints of -1.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(request, 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // The position is rewound to zero so createFromParcel reads from the first value written.
        parcel.setDataPosition(0);
        // LoginClient$Result is loaded by name and built through its public static CREATOR field.
        Parcelable result = (Parcelable) ((Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result")
                .getField("CREATOR").get(null)).createFromParcel(parcel);
        // The parcel goes back to the pool once the result has been read out of it.
        parcel.recycle();
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }

    /** The Graph "me" request with the picture that the SDK queued on its executor. */
    private static GraphRequest graphMe(List<Runnable> queued) throws Exception {
        // Each queued runnable's fields are scanned for a GraphRequestAsyncTask, whose private
        // getRequests method yields the batch it would send.
        for (Runnable runnable : queued) {
            for (Field field : runnable.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(runnable) instanceof GraphRequestAsyncTask) {
                    Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                    requests.setAccessible(true);
                    for (GraphRequest request : (GraphRequestBatch) requests.invoke(field.get(runnable))) {
                        // Only the "me" request whose fields parameter mentions picture is taken;
                        // String.valueOf turns a missing parameter into "null", so contains never
                        // sees null.
                        if ("me".equals(request.getGraphPath()) && String.valueOf(request.getParameters().getString("fields")).contains("picture")) {
                            return request;
                        }
                    }
                }
            }
        }
        // Reached when no queued task holds a matching request, so the test fails with a message
        // rather than a null.
        throw new AssertionError("no Graph request for the profile picture");
    }

    /** Job 48: the client confirms twice; her account is deactivated, she is logged out and can't sign in again. */
    @Test
    public void clientDeactivatesHerAccount() throws Exception {
        PerfilGeral perfil = perfil();
        perfil.findViewById(R.id.btnDesativarCadastro).performClick();
        // Deactivation asks twice: the positive answer to the first dialog leads to a second one,
        // which also has to be confirmed.
        confirm();
        confirm();
        // The wait ends only when the next started activity is Login, which is the sign of logout.
        await("the logout", () -> shadowOf(perfil).peekNextStartedActivity() != null
                && Login.class.getName().equals(shadowOf(perfil).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("Cadastro desativado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend.db.value("SELECT ativo FROM usuario WHERE usu_codigo = 3"));
        // The log row is waited for separately, and its count must be exactly one.
        await("the log", () -> "1".equals(value("SELECT COUNT(*) FROM log WHERE tlo_codigo = 15 AND usu_codigo = 3")));

        Login login = follow(perfil, Login.class);
        // After follow has taken Login, nothing else may have been started; a second logout would
        // leave another intent queued.
        assertNull("logout opens Login once", shadowOf(perfil).getNextStartedActivity());
        // Signing in again with the old credentials must now fail with the invalid-login dialog
        // and start no screen.
        type(login, R.id.edtUsuario, "ana");
        type(login, R.id.edtSenha, "senha123");
        login.findViewById(R.id.btnLogin).performClick();
        dialogShowing("Usuário ou senha inválidos.");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Jobs 47-48: staff reach Perfil from the drawer, without the Facebook and deactivation buttons. */
    @Test
    public void staffHaveNeitherFacebookNorDeactivation() throws Exception {
        // A staff account reaches the profile through the drawer item, not through the client home
        // button.
        Activity home = signIn("profissional@example.com", "senha123");
        drawer(home, R.string.menu_perfil);
        PerfilGeral perfil = follow(home, PerfilGeral.class);
        await("the profile", () -> "Rafael Lima".equals(text(perfil, R.id.txtNome)));
        assertEquals(View.GONE, perfil.findViewById(R.id.associar_button_fb).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.btnDesativarCadastro).getVisibility());
    }

    /**
     * Signs in as the client, opens Perfil from the home button and waits for the name before
     * calling forgetStarted.
     */
    private PerfilGeral perfil() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        home.findViewById(R.id.btnPerfil).performClick();
        PerfilGeral perfil = follow(home, PerfilGeral.class);
        await("the profile", () -> !text(perfil, R.id.txtNome).isEmpty());
        forgetStarted(perfil);
        return perfil;
    }

    /**
     * Fills current, new and repeated passwords in that order, then clicks change; it waits for
     * nothing.
     */
    private static void password(PerfilGeral perfil, String atual, String nova, String repetida) {
        type(perfil, R.id.txtSenhaAntiga, atual);
        type(perfil, R.id.txtSenhaNova, nova);
        type(perfil, R.id.txtRepetirSenhaNova, repetida);
        perfil.findViewById(R.id.btnAlterar).performClick();
    }

    /** Taps the positive button of the dialog last shown. */
    private static void confirm() {
        // Always acts on the newest dialog, so each call confirms whichever dialog was shown last.
        press((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE);
    }

    /**
     * Checked exceptions from the query become AssertionError, so this can be called from inside
     * an await lambda.
     */
    private String value(String sql) {
        try {
            return backend.db.value(sql);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uses the application context, so it works in a static helper with no activity.
     */
    private static String md5(String text) {
        return new Funcoes(org.robolectric.RuntimeEnvironment.getApplication()).MD5(text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
