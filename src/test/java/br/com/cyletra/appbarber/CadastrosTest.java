/*
 * Drives the manager's client and service screens under Robolectric, on the backend store that
 * AppTest resets before each test: sign in, open a screen from the drawer, fill forms and tap,
 * then check the toasts, the store's rows through SQL and the rows the list shows. Screens opened
 * through next keep their ActivityController in the static screens map, so that returnTo can run
 * the parent's restart, the child's result and the resume in Android's order. Lists are read by
 * laying out the whole window and joining each live row's visible texts with " | ". Taps find a
 * TextView by its exact text and climb to the list row that holds it.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 75-80: the manager's clients (list, register, edit, delete) and services (catalogue, create, edit, delete). */
@Config(qualifiers = "w400dp-h1600dp")
public class CadastrosTest extends AppTest {
    /**
     * The manager's sign-in; the same password also signs in the professional in the parameter 44
     * and 45 test.
     */
    private static final String MANAGER = "gestor@example.com";
    private static final String PASSWORD = "senha123";

    /** Job 75: the manager opens Clientes from the drawer, sees the salon's clients, searches one, opens a photo. */
    @Test
    public void managerListsSearchesTheClients() throws Exception {
        // menu signs in, opens the drawer, taps the item and asserts the class of the screen it
        // opens.
        Cliente clientes = menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class);
        SuperRecyclerView list = clientes.findViewById(R.id.rv_clientes);
        // containsAll ignores the order and any further rows; await keeps idling the looper while
        // the list loads.
        await("the clients", () -> rows(list).containsAll(List.of("Ana Paula Ribeiro | (11) 99333-3333 | Total de pontos: 50",
                "Marina Souza | (11) 99444-4444 | Total de pontos: 0", "Pedro Henrique Dias | (11) 99666-6666 | Total de pontos: 0")));

        MenuItem search = ((Toolbar) clientes.findViewById(R.id.tbClientes)).getMenu().findItem(R.id.search);
        // The adapter instance is kept so that the wait below ends only once a new adapter is set,
        // which is how the reload is told apart from the first load.
        RecyclerView.Adapter<?> loaded = recycler(list).getAdapter();
        search.expandActionView();
        // Opening the empty search field reloads the list; the user types once it is back.
        await("the reload", () -> recycler(list).getAdapter() != loaded);
        ((SearchView) search.getActionView()).setQuery("pedro", true);
        // equals, not contains: the search must leave exactly this one row.
        await("the search", () -> rows(list).equals(List.of("Pedro Henrique Dias | (11) 99666-6666 | Total de pontos: 0")));

        // The row is matched by its first text, and the photo view inside it is clicked.
        row(list, "Pedro Henrique Dias").findViewById(R.id.imgCliente).performClick();
        // The started intent is only checked, never opened, so the photo screen does not come up.
        Intent photo = shadowOf(clientes).getNextStartedActivity();
        assertEquals(Anexo.class.getName(), photo.getComponent().getClassName());
        assertEquals("Pedro Henrique Dias", photo.getStringExtra("nome"));
    }

    /** Parameters 44 and 45: a professional who may not see the client list (44) but may add clients (45) gets the form. */
    @Test
    public void professionalWithParameter45OnlyGetsTheNewClientForm() throws Exception {
        // Changed before signing in; the store is reset for each test, so the change doesn't carry
        // over to the next one.
        backend.db.update("UPDATE parametro SET valor_principal = '0' WHERE empresa = 1 AND codigo = 44");
        // menu asserts the class, so this fails if "Clientes" opens the list instead of the form.
        NovoCliente novo = menu(signIn("profissional@example.com", PASSWORD), "Clientes", NovoCliente.class);
        assertEquals("Novo cliente", ((TextView) novo.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Job 76: the manager registers a client; the store holds it with its login and the list shows it. */
    @Test
    public void managerRegistersAClient() throws Exception {
        Cliente clientes = menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class);
        NovoCliente novo = newClient(clientes);
        // Order of the arguments: name, mobile, e-mail, password, confirmation, birth date.
        fill(novo, "João Pereira", "11988887777", "joao@example.com", "segredo1", "segredo1", "05/06/1995");
        novo.findViewById(R.id.fabSalvarNovoCliente).performClick();
        // The wait ends when the form calls finish, which comes after the save.
        await("the client to be saved", novo::isFinishing);

        assertEquals("Cliente cadastrado com sucesso.", ShadowToast.getTextOfLatestToast());
        // The date is formatted in SQL as the form shows it, so it can be compared with the typed
        // text as a plain string.
        JSONObject row = backend.db.row("SELECT pe.pes_codigo, pe.empresa, pe.celular, pe.ddi, FORMATDATETIME(pe.dat_nascimento, 'dd/MM/yyyy') AS nasc,"
                + " u.email, u.senha, pf.tpr_codigo FROM pessoa pe JOIN perfil pf ON pf.pes_codigo = pe.pes_codigo JOIN usuario u"
                + " ON u.usu_codigo = pf.usu_codigo WHERE pe.nome = 'João Pereira'");
        assertEquals("1", row.getString("empresa"));
        // The country code is stored although only the local number was typed.
        assertEquals("55", row.getString("ddi"));
        assertEquals("05/06/1995", row.getString("nasc"));
        assertEquals("joao@example.com", row.getString("email"));
        // The password is stored as its MD5, computed with the app's own helper so the comparison
        // doesn't depend on the hex digits' case.
        assertEquals(new Funcoes(novo).MD5("segredo1"), row.getString("senha"));
        assertEquals("1", row.getString("tpr_codigo"));
        Intent result = shadowOf(novo).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(novo).getResultCode());
        // The result carries the new person's key as "codigo".
        assertEquals(row.getString("pes_codigo"), result.getStringExtra("codigo"));

        // Restarting the list with the form's result is what lets it reload; the wait below checks
        // that it did.
        returnTo(clientes, novo);
        SuperRecyclerView list = clientes.findViewById(R.id.rv_clientes);
        // startsWith, since the number's format in the row is not checked here.
        await("the list to show the new client", () -> rows(list).stream().anyMatch(r -> r.startsWith("João Pereira")));
    }

    /** The form's own checks (name, matching passwords) and the server's refusal of an e-mail already a client here. */
    @Test
    public void newClientFormShowsItsChecksAndTheServersRefusal() throws Exception {
        NovoCliente novo = newClient(menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class));
        View save = novo.findViewById(R.id.fabSalvarNovoCliente);
        // With every field empty, the name is the first check to fail.
        save.performClick();
        assertEquals("Informe o nome.", ShadowToast.getTextOfLatestToast());

        // The passwords differ and the birth date is left empty; the e-mail already belongs to a
        // client of this salon.
        fill(novo, "Ana Paula", "11977776666", "cliente@example.com", "senha123", "senha124", "");
        save.performClick();
        assertEquals("As senhas não conferem.", ShadowToast.getTextOfLatestToast());

        ((EditText) novo.findViewById(R.id.edtNovoClienteSenhaConfirm)).setText("senha123");
        // Only the confirmation was corrected, so the form's checks pass and the request reaches
        // the server.
        save.performClick();
        // startsWith, since the rest of the message comes from the server.
        await("the server's answer", () -> ShadowToast.getTextOfLatestToast().startsWith("Já existe"));
        assertFalse(novo.isFinishing());
        // Still one such person: the refusal stored nothing.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM pessoa WHERE email = 'cliente@example.com' AND empresa = 1"));
    }

    /** Job 76, from the phone's contacts: the contact picked fills the name and the mobile number. */
    @Test
    public void newClientIsFilledFromAContact() throws Exception {
        NovoCliente novo = newClient(menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class));
        // The permission is granted first so the app can read the contacts, then the Contacts
        // provider below is registered under the contacts authority.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        novo.findViewById(R.id.imgContatos).performClick();
        Intent pick = shadowOf(novo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick as if contact 7 was chosen; the provider echoes that id back in its
        // row.
        shadowOf(novo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        assertEquals("Beatriz Lopes", ((EditText) novo.findViewById(R.id.edtNovoClienteNome)).getText().toString());
        // Non-digits are stripped, so the provider's "(11) 95555-4444" compares equal whatever
        // mask the field applies.
        assertEquals("11955554444", ((EditText) novo.findViewById(R.id.edtNovoClienteCelular)).getText().toString().replaceAll("\\D", ""));
    }

    /** Job 77: the manager opens a client from the list, changes the mobile number and saves; the list reloads it. */
    @Test
    public void managerEditsAClient() throws Exception {
        Cliente clientes = menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class);
        // openClient waits for the name to be listed, taps its row and opens the edit screen.
        AlteraCliente altera = openClient(clientes, "Pedro Henrique Dias");
        assertEquals("pedro@example.com", ((EditText) altera.findViewById(R.id.edtAlteraClienteEmail)).getText().toString());
        assertEquals("02/11/1988", ((EditText) altera.findViewById(R.id.edtAlteraClienteDataNascimento)).getText().toString());

        EditText celular = altera.findViewById(R.id.edtAlteraClienteCelular);
        celular.setText("11912345678");
        // The text is read back after setText, since the field may reformat it; the store and the
        // row are compared with that text.
        String typed = celular.getText().toString();
        altera.findViewById(R.id.fabSalvarNovoCliente).performClick();
        await("the change to be saved", altera::isFinishing);

        // 1301 is the key of the client opened above in the seeded store.
        assertEquals(typed, backend.db.value("SELECT celular FROM pessoa WHERE pes_codigo = 1301"));
        returnTo(clientes, altera);
        SuperRecyclerView list = clientes.findViewById(R.id.rv_clientes);
        await("the list to show the new number", () -> rows(list).contains("Pedro Henrique Dias | " + typed + " | Total de pontos: 0"));
    }

    /** Job 77: the manager deletes a client from its screen after confirming; the store loses it and so does the list. */
    @Test
    public void managerDeletesAClient() throws Exception {
        Cliente clientes = menu(signIn(MANAGER, PASSWORD), "Clientes", Cliente.class);
        AlteraCliente altera = openClient(clientes, "Pedro Henrique Dias");
        // The delete item is in the edit screen's toolbar menu.
        shadowOf(altera).clickMenuItem(R.id.icDeleteClient);
        // confirm taps the positive button of the latest dialog, which must be a MaterialDialog.
        confirm();
        await("the client to be deleted", altera::isFinishing);

        assertEquals("Cliente excluído com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM pessoa WHERE pes_codigo = 1301"));
        // The client's login goes with it, not only the person row.
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM usuario WHERE email = 'pedro@example.com'"));
        returnTo(clientes, altera);
        // Only the first text of each row is compared, so phone numbers and points do not matter
        // here.
        List<String> names = names(clientes.findViewById(R.id.rv_clientes));
        assertTrue(names.containsAll(List.of("Ana Paula Ribeiro", "Marina Souza")));
        assertFalse(names.contains("Pedro Henrique Dias"));
    }

    /** Job 78: the manager opens Serviços from the drawer, sees the catalogue and deletes a service from its row. */
    @Test
    public void managerListsServicesAndDeletesOne() throws Exception {
        Servicos servicos = menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class);
        SuperRecyclerView list = servicos.findViewById(R.id.rv_servicos);
        // Each row reads description | price | commission | minutes.
        await("the services", () -> rows(list).containsAll(List.of("Barba | R$30.00 | Comissão: 40.00 | 20 minutos",
                "Coloração | R$90.00 | Comissão: 30.00 | 60 minutos", "Corte + barba | R$60.00 | Comissão: 40.00 | 50 minutos",
                "Corte masculino | R$40.00 | Comissão: 40.00 | 30 minutos", "Hidratação | R$50.00 | Comissão: 30.00 | 45 minutos")));

        // The delete button inside the row, not the row itself, is tapped.
        row(list, "Hidratação").findViewById(R.id.btnServiceDelete).performClick();
        confirm();
        // Rows still animating out have no adapter position and are left out, so the wait ends
        // when the adapter drops the row.
        await("the row to go", () -> !names(list).contains("Hidratação"));
        assertEquals("Serviço excluído com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM servico WHERE ser_codigo = 1301"));
    }

    /** Job 79: the manager creates a service with its time, price, commission and a professional who performs it. */
    @Test
    public void managerCreatesAServiceWithItsProfessional() throws Exception {
        Servicos servicos = menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class);
        NewService novo = newService(servicos);
        // pick keeps tapping while the professionals are still loading; the dialog it answers is
        // dismissed once the name is tapped.
        pick(novo.findViewById(R.id.profissionais_layout), "Rafael Lima").dismiss();
        ((EditText) novo.findViewById(R.id.servico_descricao)).setText("Sobrancelha");
        // Typed key by key, so the digits are read as cents: "2500" is stored as 25.00 and "1250"
        // as 12.50.
        type(novo.findViewById(R.id.servico_valor), "2500");
        type(novo.findViewById(R.id.servico_comissao), "1250");
        pick(novo.findViewById(R.id.tempo_servico), "30 minutos");
        assertEquals("30 minutos", ((EditText) novo.findViewById(R.id.tempo_servico)).getText().toString());

        novo.findViewById(R.id.btnConfirmar).performClick();
        await("the service to be saved", novo::isFinishing);

        assertEquals("Serviço cadastrado com sucesso.", ShadowToast.getTextOfLatestToast());
        JSONObject row = backend.db.row("SELECT ser_codigo, empresa, valor, comissao, intervalo_padrao FROM servico WHERE descricao = 'Sobrancelha'");
        assertEquals("1", row.getString("empresa"));
        assertEquals("25.00", row.getString("valor"));
        assertEquals("12.50", row.getString("comissao"));
        // The interval is stored in minutes: "30 minutos" gives 30.
        assertEquals("30", row.getString("intervalo_padrao"));
        // The link table holds the key of the professional picked above for the new service.
        assertEquals("4", backend.db.value("SELECT profissional FROM servico_profissional WHERE ser_codigo = ?", row.getString("ser_codigo")));
        returnTo(servicos, novo);
        SuperRecyclerView list = servicos.findViewById(R.id.rv_servicos);
        await("the list to show it", () -> names(list).contains("Sobrancelha"));
    }

    /** The service form's checks: a description first, then a time. */
    @Test
    public void newServiceFormAsksForDescriptionAndTime() throws Exception {
        NewService novo = newService(menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class));
        View save = novo.findViewById(R.id.btnConfirmar);
        // The description is checked before the time, so the second tap reaches the time check.
        save.performClick();
        assertEquals("Informe a descrição.", ShadowToast.getTextOfLatestToast());
        ((EditText) novo.findViewById(R.id.servico_descricao)).setText("Sobrancelha");
        save.performClick();
        // The message has no final period; the comparison is exact.
        assertEquals("Informe o tempo", ShadowToast.getTextOfLatestToast());
        assertFalse(novo.isFinishing());
    }

    /** Job 80: the manager opens a service from the list, changes its price and time and saves; the list reloads it. */
    @Test
    public void managerEditsAService() throws Exception {
        Servicos servicos = menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class);
        EditService edit = openService(servicos, "Hidratação");
        EditText valor = edit.findViewById(R.id.servico_valor_edit);
        // The price is shown in the Brazilian currency format while the commission is shown as a
        // raw decimal.
        assertEquals("R$50,00", valor.getText().toString());
        assertEquals("30.00", ((EditText) edit.findViewById(R.id.servico_comissao_edit)).getText().toString());
        // "6000" typed as cents gives 60.00, the value the store query below expects.
        type(valor, "6000");
        pick(edit.findViewById(R.id.tempo_servico_edit), "60 minutos");
        edit.findViewById(R.id.btnConfirmar).performClick();
        await("the change to be saved", edit::isFinishing);

        // toasts() lists every toast shown with its mark, so equals also proves no other toast
        // came up.
        assertEquals(List.of("✔ Serviço alterado com sucesso."), toasts());
        // Both columns are joined into one string, so a single comparison checks price and
        // interval: "60.00 60".
        assertEquals("60.00 60", backend.db.value("SELECT valor || ' ' || intervalo_padrao FROM servico WHERE ser_codigo = 1301"));
        returnTo(servicos, edit);
        SuperRecyclerView list = servicos.findViewById(R.id.rv_servicos);
        await("the list to show it", () -> rows(list).contains("Hidratação | R$60.00 | Comissão: 30.00 | 60 minutos"));
    }

    /** gaps §5.6: a change the server refuses shows its error alone (no success toast first) and the screen stays. */
    @Test
    public void refusedServiceChangeShowsOnlyTheError() throws Exception {
        EditService edit = openService(menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class), "Hidratação");
        // The service is removed after the screen has loaded it, so the save refers to a row that
        // no longer exists.
        backend.db.update("DELETE FROM servico WHERE ser_codigo = 1301");
        edit.findViewById(R.id.btnConfirmar).performClick();
        await("the server's answer", () -> !toasts().isEmpty());
        // Exactly one toast, the error with its mark, and no success toast before it.
        assertEquals(List.of("✖ Serviço não encontrado."), toasts());
        assertFalse(edit.isFinishing());
    }

    /** Job 80: deleting a service from its edit screen, opened with the row's Editar button, removes that row. */
    @Test
    public void managerDeletesAServiceFromItsEditScreen() throws Exception {
        Servicos servicos = menu(signIn(MANAGER, PASSWORD), "Serviços", Servicos.class);
        SuperRecyclerView list = servicos.findViewById(R.id.rv_servicos);
        await("the services", () -> names(list).contains("Hidratação"));
        // The row's Editar button opens the edit screen instead of a tap on the row.
        row(list, "Hidratação").findViewById(R.id.btnServiceEdit).performClick();
        EditService edit = next(servicos, EditService.class);
        edit.findViewById(R.id.btnExcluir).performClick();
        confirm();
        await("the service to be deleted", edit::isFinishing);

        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM servico WHERE ser_codigo = 1301"));
        returnTo(servicos, edit);
        assertFalse(names(list).contains("Hidratação"));
        assertTrue(names(list).containsAll(List.of("Barba", "Coloração", "Corte + barba", "Corte masculino")));
    }

    // ---- helpers: what a user does on these screens ----

    /** Opens the screen's navigation drawer, taps the item and answers the screen it opens. */
    private static <T extends Activity> T menu(Activity screen, String item, Class<T> expected) throws Exception {
        // The first DrawerLayout in the window is opened, and the looper is idled so its items are
        // laid out before tap looks for the text.
        find(screen.getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START);
        idle();
        // The text is looked up anywhere in the window, open drawer included.
        tap(screen.getWindow().getDecorView(), item);
        return next(screen, expected);
    }

    /** The screens opened here, with their lifecycle. */
    private static final Map<Activity, ActivityController<?>> screens = new IdentityHashMap<>();

    /**
     * The map is static and outlives each test; clearing it keeps activities of an earlier test
     * from being taken as parents.
     */
    @Before
    public void forgetScreens() {
        screens.clear();
    }

    /**
     * Opens the screen the given one started, checking its class, as Android does: the first pauses, the new one
     * comes up, then the first stops.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(from.getClass().getSimpleName() + " started nothing", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // A screen opened outside next, such as the one signIn answers, has no controller here and
        // so is neither paused nor stopped.
        ActivityController<?> parent = screens.get(from);
        if (parent != null) {
            parent.pause();
        }
        // setup takes the new screen through create, start and resume; visible attaches its
        // window.
        ActivityController<T> child = Robolectric.buildActivity(expected, intent).setup().visible();
        screens.put(child.get(), child);
        // The parent stops only after the child is visible, as Android orders it.
        if (parent != null) {
            parent.stop();
        }
        return child.get();
    }

    /**
     * The child screen has finished: its parent comes back (restart, the child's result, resume), as Android does.
     */
    private static void returnTo(Activity parent, Activity child) {
        // The parent must have been opened through next, otherwise there is no controller to
        // drive.
        ActivityController<?> controller = screens.get(parent);
        controller.restart();
        // The result is delivered between restart and resume, so the parent handles it before it
        // resumes, as on a device; the child's own intent stands for the request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.resume();
        // Runs what the resume posted to the main looper, such as a reload.
        idle();
    }

    private static NovoCliente newClient(Cliente clientes) throws Exception {
        // The floating button on the client list opens the new-client form.
        clientes.findViewById(R.id.fab).performClick();
        return next(clientes, NovoCliente.class);
    }

    private static NewService newService(Servicos servicos) throws Exception {
        // The new-service action is a menu item of the service list.
        shadowOf(servicos).clickMenuItem(R.id.item_novo_servico);
        return next(servicos, NewService.class);
    }

    /** Taps the client's row once the list shows it. */
    private static AlteraCliente openClient(Cliente clientes, String nome) throws Exception {
        SuperRecyclerView list = clientes.findViewById(R.id.rv_clientes);
        // The list loads in the background, so the tap waits until the name is listed.
        await("the clients", () -> names(list).contains(nome));
        tap(list, nome);
        return next(clientes, AlteraCliente.class);
    }

    /** Taps the service's row once the list shows it. */
    private static EditService openService(Servicos servicos, String descricao) throws Exception {
        SuperRecyclerView list = servicos.findViewById(R.id.rv_servicos);
        await("the services", () -> names(list).contains(descricao));
        tap(list, descricao);
        return next(servicos, EditService.class);
    }

    /** Types into a field key by key, after clearing it, as a user does. */
    private static void type(EditText field, String text) {
        // The field is cleared, then each character is appended on its own, so the field's text
        // watchers see every key, as with "2500" typed as cents.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void fill(NovoCliente novo, String nome, String celular, String email, String senha, String confirma, String nascimento) {
        ((EditText) novo.findViewById(R.id.edtNovoClienteNome)).setText(nome);
        ((EditText) novo.findViewById(R.id.edtNovoClienteCelular)).setText(celular);
        ((EditText) novo.findViewById(R.id.edtNovoClienteEmail)).setText(email);
        ((EditText) novo.findViewById(R.id.edtNovoClienteSenha)).setText(senha);
        ((EditText) novo.findViewById(R.id.edtNovoClienteSenhaConfirm)).setText(confirma);
        ((EditText) novo.findViewById(R.id.edtNovoClienteNascimento)).setText(nascimento);
    }

    /**
     * Taps the field that opens a list dialog and picks the option; a field that opens nothing yet (its list is
     * still loading) is tapped again. Answers the dialog.
     */
    private static Dialog pick(View field, String option) {
        // A one-slot array, since the lambda cannot assign a local variable.
        Dialog[] opened = new Dialog[1];
        await("\"" + option + "\" to be offered", () -> {
            // The count is taken before the click: a click that opens no dialog, because the list
            // is still loading, leaves it unchanged and the attempt repeats.
            int before = ShadowDialog.getShownDialogs().size();
            field.performClick();
            idle();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            if (dialogs.size() > before) {
                // The dialog shown last is the one this click opened.
                opened[0] = dialogs.get(dialogs.size() - 1);
                if (withText(opened[0].getWindow().getDecorView(), option) != null) {
                    return true;
                }
                // A dialog without the option is dismissed, so the next attempt opens a fresh one
                // that may have finished loading.
                opened[0].dismiss();
            }
            return false;
        });
        // The option is tapped inside the dialog that was opened, not in the screen behind it.
        tap(opened[0].getWindow().getDecorView(), option);
        return opened[0];
    }

    /** Taps "Sim" in the confirmation dialog shown last. */
    private static void confirm() {
        // The latest dialog is cast to MaterialDialog, so any other kind of dialog shown last
        // fails here.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        idle();
    }

    /** Taps the view showing the text: the list row holding it, or the view itself. */
    private static void tap(View root, String text) {
        // withText lays the window out before searching, so freshly bound rows are found.
        View view = withText(root, text);
        assertTrue("no \"" + text + "\" shown", view != null);
        // Climbs until the view is a direct child of a RecyclerView, that is a list row, or until
        // it has no view parent.
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // Outside any list the climb reached the root, so the TextView itself is tapped instead.
        if (!(view.getParent() instanceof RecyclerView)) {
            view = withText(root, text);
        }
        view.performClick();
        idle();
    }

    /** The rows a list shows, each as its texts joined by " | ". */
    private static List<String> rows(SuperRecyclerView list) {
        // The RecyclerView inside the SuperRecyclerView holds the rows.
        RecyclerView recycler = recycler(list);
        // The whole window is laid out so that rows the adapter just bound become children before
        // they are read.
        layout(recycler.getRootView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // A row on its way out (the removal animation) is no longer part of the list.
            if (recycler.getChildAdapterPosition(recycler.getChildAt(i)) != RecyclerView.NO_POSITION) {
                List<String> texts = new ArrayList<>();
                texts(recycler.getChildAt(i), texts);
                rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    private static RecyclerView recycler(SuperRecyclerView list) {
        return find(list, RecyclerView.class);
    }

    /** The row whose first text is the given one. */
    private static View row(SuperRecyclerView list, String name) {
        // Same layout step as rows, so the row looked up is current.
        RecyclerView recycler = recycler(list);
        layout(recycler.getRootView());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(recycler.getChildAt(i), texts);
            if (recycler.getChildAdapterPosition(recycler.getChildAt(i)) != RecyclerView.NO_POSITION && texts.get(0).equals(name)) {
                return recycler.getChildAt(i);
            }
        }
        // Unlike the row helper in AppTest, a missing row fails here instead of answering null.
        throw new AssertionError("no row " + name);
    }

    /** The first text of each row. */
    private static List<String> names(SuperRecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // The separator is escaped because split takes a regular expression.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    /** The texts of the toasts shown, as the user reads them (a coloured toast with its mark). */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast whose view is not a TextView is counted with an empty text.
            texts.add(toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : "");
        }
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        // A view that is not visible is skipped with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Edit fields, buttons and empty texts are left out, so a row reads only the texts it
        // shows as labels.
        if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof android.widget.Button) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View withText(View root, String text) {
        layout(root.getRootView());
        // The match is exact and answers the first TextView in traversal order.
        return find(root, TextView.class, view -> text.equals(view.getText().toString()));
    }

    /** Lays the window's views out, as the next frame would. */
    private static void layout(View root) {
        // A window not yet laid out has width or height zero, so 480 by 800 is used; for example a
        // fresh root gets an exact 480 by 800 measure.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    private static void idle() {
        // Runs every task posted to the main looper up to now.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's contacts: one contact with a mobile number. */
    public static final class Contacts extends ContentProvider {
        /**
         * Answering true lets the provider be created and used.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries are matched by URI prefix, and selection and arguments are ignored;
            // "data1" is the column under which the contacts contract keeps the number.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"(11) 95555-4444"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME});
            // The id echoes the queried URI's last segment, so a pick of "7" is answered with id 7
            // and the name below.
            contacts.addRow(new Object[]{uri.getLastPathSegment(), "1", "Beatriz Lopes"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not served: they answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
