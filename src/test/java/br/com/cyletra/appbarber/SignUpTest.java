package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.WhichButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends EntryTest {

    /**
     * Job 7: from Login "Cadastre-se" a new user fills the form; the stand-in keeps the pre-registration and the app
     * opens the salons list. The next time the app opens, Login signs the new account in, and takes it to the salons.
     */
    @Test
    public void newUserSignsUpAndCanThenSignIn() throws Exception {
        SignUp signUp = openSignUp();
        fill(signUp, "Paula", "Mendes", "paula@example.com", "11987654321", "segredo1", "segredo1");
        signUp.findViewById(R.id.btnConfirmRegister).performClick();

        Intent next = awaitStarted(signUp, Saloes.class);
        assertEquals("1", next.getStringExtra("origem"));
        JSONObject pca = row("SELECT pca_codigo, nome, ddi, senha FROM pessoa_cadastro WHERE email = ?", "paula@example.com");
        assertEquals("Paula Mendes", pca.getString("nome"));
        assertEquals("55", pca.getString("ddi"));
        assertEquals(prefs().MD5("segredo1"), pca.getString("senha"));

        Login again = openLogin();
        awaitStarted(again, Saloes.class);
        assertEquals(pca.getString("pca_codigo"), prefs().RecuperaPreferencias("pcacodigo"));
    }

    /** Sign-up with a Google account: the account fills the name and e-mail, the user gives the mobile, and the pre-registration keeps the account id. */
    @Test
    public void googleAccountFillsTheSignUp() throws Exception {
        SignUp signUp = openSignUp();
        signUp.findViewById(R.id.registerWithGoogle).performClick();
        answerGoogleSignIn(signUp, "google-paula", "paula.g@example.com", "Paula", "Gomes");
        assertEquals("paula.g@example.com", ((EditText) signUp.findViewById(R.id.newRegisterEmail)).getText().toString());
        ((EditText) signUp.findViewById(R.id.newRegisterPhone)).setText("11987654321");
        signUp.findViewById(R.id.btnConfirmRegister).performClick();

        awaitStarted(signUp, Saloes.class);
        JSONObject pca = row("SELECT nome, id_terceiro, tipo_terceiro FROM pessoa_cadastro WHERE email = ?", "paula.g@example.com");
        assertEquals("Paula Gomes", pca.getString("nome"));
        assertEquals("google-paula", pca.getString("id_terceiro"));
        assertEquals("3", pca.getString("tipo_terceiro"));
    }

    /** Sign-up mistakes: an empty form marks its fields; an e-mail already registered offers to sign in instead. */
    @Test
    public void emptyFieldsAndAKnownEmailAreTold() throws Exception {
        SignUp signUp = openSignUp();
        signUp.findViewById(R.id.btnConfirmRegister).performClick();
        assertEquals("Informe o Nome.", String.valueOf(((TextInputLayout) signUp.findViewById(R.id.newRegisterFirstName_inputLayout)).getError()));
        assertEquals("Informe o e-mail.", String.valueOf(((TextInputLayout) signUp.findViewById(R.id.newRegisterEmail_inputLayout)).getError()));

        fill(signUp, "Ana", "Ribeiro", "cliente@example.com", "11993333333", "segredo1", "segredo1");
        signUp.findViewById(R.id.btnConfirmRegister).performClick();
        press(dialogShowing("Você já possui cadastro com o e-mail cliente@example.com."), WhichButton.POSITIVE);
        assertEquals(Login.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cliente@example.com", prefs().RecuperaPreferencias("usuario"));
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM pessoa_cadastro WHERE email = ?", "cliente@example.com"));
    }

    /** NovoCadastro, the older sign-up that nothing opens, works from its manifest entry: it keeps the pre-registration and opens the salons. */
    @Test
    public void olderSignUpFormWorksFromItsEntry() throws Exception {
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), NovoCadastro.class));
        ((EditText) form.findViewById(R.id.edtSolCadNome)).setText("Otavio");
        ((EditText) form.findViewById(R.id.edtSolCadSobrenome)).setText("Nunes");
        ((EditText) form.findViewById(R.id.edtSolCadEmail)).setText("otavio@example.com");
        ((EditText) form.findViewById(R.id.edtSolCadTelefone)).setText("11976543210");
        ((EditText) form.findViewById(R.id.edtSolCadSenha)).setText("segredo1");
        ((EditText) form.findViewById(R.id.edtSolCadSenhaRep)).setText("segredo1");
        form.findViewById(R.id.btnCadastroNovo).performClick();

        awaitStarted(form, Saloes.class);
        JSONObject pca = row("SELECT pca_codigo, nome, senha FROM pessoa_cadastro WHERE email = ?", "otavio@example.com");
        assertEquals("Otavio Nunes", pca.getString("nome"));
        assertEquals(pca.getString("pca_codigo"), prefs().RecuperaPreferencias("pcacodigo"));
    }

    /** Login, "Cadastre-se" (the app asks for the location first). */
    private static SignUp openSignUp() throws Exception {
        allowLocation();
        Login login = openLogin();
        login.findViewById(R.id.txtCadastreSe).performClick();
        return follow(login, SignUp.class);
    }

    private static void fill(SignUp signUp, String first, String last, String email, String phone, String password, String confirm) {
        ((EditText) signUp.findViewById(R.id.newRegisterFirstName)).setText(first);
        ((EditText) signUp.findViewById(R.id.newRegisterLastName)).setText(last);
        ((EditText) signUp.findViewById(R.id.newRegisterEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.newRegisterPhone)).setText(phone);
        ((EditText) signUp.findViewById(R.id.newRegisterPassword)).setText(password);
        ((EditText) signUp.findViewById(R.id.newRegisterPasswordConfirm)).setText(confirm);
    }
}
