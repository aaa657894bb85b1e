/*
 * Robolectric tests sign in as a pre-registered user at a fixed location, then drive the Saloes
 * list, its filter dialog, the MaisDetalhes screen and the registration-request button, checking
 * adapters, views, started intents and backend rows. saloes() grants the location permission,
 * seeds the location manager, signs in and records the activity in opened. The @After method then
 * reads each recorded activity's private timer by reflection and cancels it. The helpers find the
 * salon adapter, open a listed salon's details, pick autocomplete suggestions, and run the main
 * looper while polling until a condition holds.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.SaloesAdapter;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-18: the pre-registered user browses salons, sees one's details and asks to be registered. */
public class SaloesTest extends AppTest {
    /**
     * Each Saloes activity made by saloes() is kept here, so stopPolling can cancel its timer once
     * the test ends.
     */
    private final List<Activity> opened = new ArrayList<>();

    /** Stops the request polling of the Saloes screens the test left open, as leaving them would. */
    @After
    public void stopPolling() throws Exception {
        // The timer field is private, so it is read by reflection; it can be null on a screen that
        // has not scheduled it.
        Field timer = Saloes.class.getDeclaredField("timer");
        timer.setAccessible(true);
        for (Activity activity : opened) {
            // Only a non-null timer is cancelled, so a screen that never scheduled one is skipped.
            if (timer.get(activity) != null) {
                ((Timer) timer.get(activity)).cancel();
            }
        }
    }

    /** Job 13: near Studio Exemplo, the salons within reach are listed nearest first; "ver todos" shows them on the map pager. */
    @Test
    public void nearbySalonsAreListedNearestFirstAndShownTogether() throws Exception {
        // By the time saloes() returns, the user is placed at the same coordinates as the nearest
        // salon.
        Activity saloes = saloes();
        SaloesAdapter list = listed(saloes);
        // The order asserted is the nearest-first order; entry 1's distance text is the distancia
        // label, a colon, and the distance in kilometres with one decimal.
        assertEquals(Arrays.asList("Studio Exemplo", "Barbearia Vizinha", "Espaço Bela Vista", "Barbearia Paulista"), names(list));
        assertEquals(saloes.getString(R.string.distancia) + ": 1.1 KM", list.getItemSalao(1).getDistancia());

        saloes.findViewById(R.id.btnVerTodosSaloes).performClick();
        MapaDetalhesTodos mapa = follow(saloes, MapaDetalhesTodos.class);
        ViewPager pager = mapa.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Studio Exemplo", pager.getAdapter().getPageTitle(0));
        // The address is searched for anywhere in the window's decor view, not in one particular
        // view.
        assertTrue(shows(mapa.getWindow().getDecorView(), "Rua Augusta, 1500 - Consolação"));
    }

    /** Job 14: picking a state and a city in the filter replaces the list with that city's salons. */
    @Test
    public void filterByStateAndCityListsThatCitysSalons() throws Exception {
        Activity saloes = saloes();
        listed(saloes);
        // The filter dialog is opened from the toolbar menu item and taken as the latest dialog.
        Dialog filtro = filtro(saloes);
        // The state is picked before the city, each through choose(), which mimics a tap on the
        // suggestion.
        choose(filtro.findViewById(R.id.autocomplete_filter_estado), "Rio de Janeiro");
        choose(filtro.findViewById(R.id.autocomplete_filter_cidade), "Rio de Janeiro");
        // getActionButton is a Kotlin extension of MaterialDialog, reached from Java through its
        // generated DialogActionExtKt class.
        DialogActionExtKt.getActionButton((com.afollestad.materialdialogs.MaterialDialog) filtro, WhichButton.POSITIVE).performClick();

        // The list is replaced asynchronously, so the names are polled until they are exactly the
        // one salon of that city.
        await("the filtered list", () -> names(adapter(saloes)).equals(List.of("Salão Beira-Mar")));
    }

    /** A name no salon has leaves the list empty, with the "no salon found" message. */
    @Test
    public void filterByUnknownNameShowsNoSalonFound() throws Exception {
        Activity saloes = saloes();
        listed(saloes);
        Dialog filtro = filtro(saloes);
        ((EditText) filtro.findViewById(R.id.filter_nome)).setText("Salão Inexistente");
        // Submitting the filter with only a name set searches by that name.
        DialogActionExtKt.getActionButton((com.afollestad.materialdialogs.MaterialDialog) filtro, WhichButton.POSITIVE).performClick();

        // ProgressRelativeLayout is polled until it switches to its empty state; the message is
        // then looked for inside it.
        ProgressRelativeLayout progress = saloes.findViewById(R.id.progressActivitySaloes);
        await("the empty list", progress::isEmpty);
        assertTrue(shows(progress, saloes.getString(R.string.nenhum_salao_encontrado)));
    }

    /** Job 15: a salon's details: gallery, average rating, presentation, hours, payments, reviews, services, professionals. */
    @Test
    public void salonDetailsShowItsPresentationServicesAndProfessionals() throws Exception {
        // Details open by tapping the salon's row in the list.
        MaisDetalhes detalhes = details(saloes(), "Studio Exemplo");
        assertEquals("Studio Exemplo", ((TextView) detalhes.findViewById(R.id.headerTitle)).getText().toString());
        // The expected rating is computed from the same table with AVG and formatted with
        // Locale.US to one decimal, so the separator is a dot, for example 4.25 gives "4.3".
        String media = backend.db.value("SELECT AVG(CAST(nota AS DOUBLE PRECISION)) FROM avaliacao WHERE empresa = 1");
        await("the average rating", () -> ((TextView) detalhes.findViewById(R.id.headerNota)).getText().toString()
                .equals(String.format(java.util.Locale.US, "%.1f", Double.parseDouble(media))));
        // The address shown joins street and number, complement and district with " - ".
        await("the presentation", () -> ((TextView) detalhes.findViewById(R.id.infoTxtEndereco)).getText().toString()
                .equals("Rua Augusta, 1500 - Loja 2 - Consolação"));
        // Yes and no come from string resources, so the expected text follows the device language.
        assertEquals(detalhes.getString(R.string.espaco_crianca) + ": " + detalhes.getString(R.string.btn_sim),
                text(detalhes, R.id.infoTxtAtendeCrianca));
        assertEquals("Wifi: " + detalhes.getString(R.string.btn_sim), text(detalhes, R.id.infoTxtWifi));
        // The hours tab fills in asynchronously; six rows are expected, and the first one is
        // Monday.
        await("the opening hours", () -> ((LinearLayout) detalhes.findViewById(R.id.tabHorarios)).getChildCount() == 6);
        // A day with two ranges shows them on two lines, each as start, the "as" string, and end.
        assertTrue(shows(detalhes.findViewById(R.id.tabHorarios), "09:00 " + detalhes.getString(R.string.as) + " 12:00\n13:00 "
                + detalhes.getString(R.string.as) + " 19:00"));
        assertTrue(shows(((LinearLayout) detalhes.findViewById(R.id.tabHorarios)).getChildAt(0), "Segunda-feira"));
        // The first tab's label is reached through the tab strip's first child, and its colour is
        // compared with primary_color_dark.
        TextView tab = (TextView) ((ViewGroup) ((ViewGroup) detalhes.findViewById(R.id.stl_tabs_detalhes)).getChildAt(0)).getChildAt(0);
        assertEquals(detalhes.getColor(R.color.primary_color_dark), tab.getCurrentTextColor());
        // The payment tab must both show "Pix" and be visible, since it can hold its text while
        // still hidden.
        await("the payment forms", () -> shows(detalhes.findViewById(R.id.tabFormasPagamento), "Pix")
                && detalhes.findViewById(R.id.tabFormasPagamento).getVisibility() == View.VISIBLE);
        // Reviews, services and professionals each load on their own, so each one is awaited
        // separately.
        await("the reviews", () -> ((RecyclerView) detalhes.findViewById(R.id.feedback_list)).getAdapter().getItemCount() == 2);
        await("the services", () -> ((LinearLayout) detalhes.findViewById(R.id.layoutMaisDetalhesServico)).getChildCount() == 4);
        assertTrue(shows(detalhes.findViewById(R.id.layoutMaisDetalhesServico), "Corte masculino"));

        ((ViewPager) detalhes.findViewById(R.id.vp_tabs_detalhes)).setCurrentItem(2, false);
        // The professionals layout is checked for null first, as it may not exist until the pager
        // has moved to item 2.
        await("the professionals", () -> detalhes.findViewById(R.id.layoutMaisDetalhesProfissional) != null
                && shows(detalhes.findViewById(R.id.layoutMaisDetalhesProfissional), "Rafael Lima")
                && shows(detalhes.findViewById(R.id.layoutMaisDetalhesProfissional), "Carlos Almeida"));

        // The gallery pager gets its adapter only once the images load; two pictures are expected.
        await("the gallery", () -> ((ViewPager) detalhes.findViewById(R.id.main_scrolllayout)).getAdapter() != null
                && ((ViewPager) detalhes.findViewById(R.id.main_scrolllayout)).getAdapter().getCount() == 2);
        // The expand item of the header opens Anexo with the URL of the first gallery image.
        assertTrue(shadowOf(detalhes).getOptionsMenu().findItem(R.id.men_expandir_imagem_header).isVisible());
        shadowOf(detalhes).clickMenuItem(R.id.men_expandir_imagem_header);
        Intent anexo = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(Anexo.class.getName(), anexo.getComponent().getClassName());
        assertTrue(anexo.getStringExtra("url").endsWith("/s3/galeria/studio-exemplo-1.jpg"));
    }

    /** Job 16: asking an accredited salon to register me stores the request and says to wait for the salon. */
    @Test
    public void registrationRequestIsStoredAndTheUserWaitsForTheSalon() throws Exception {
        // This salon takes requests that wait for its answer, so the reply is a dialog rather than
        // a new screen.
        MaisDetalhes detalhes = details(saloes(), "Espaço Bela Vista");
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();

        await("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detalhes.getString(R.string.aguarde_retorno_estabelecimento)));
        // Exactly one stored request is expected, still unanswered (aprovado null), with the
        // user's e-mail and password hash.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM solicitacao_cadastro WHERE empresa = 501 AND pca_codigo = 1"
                + " AND aprovado IS NULL AND senha = 'e7d80ffeefa212b7c5c55700e4f7193e' AND email = 'novo@example.com'"));
    }

    /** A second request to a salon that has not answered yet shows the server's refusal and stores nothing more. */
    @Test
    public void repeatedRequestShowsTheRefusal() throws Exception {
        MaisDetalhes detalhes = details(saloes(), "Espaço Bela Vista");
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();
        // The second tap comes only after the first answer's dialog is showing, so the first
        // request is already stored.
        await("the first answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();

        await("the refusal", () -> "Sua solicitação já foi enviada e aguarda o retorno do estabelecimento.".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at one after the refusal.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM solicitacao_cadastro WHERE empresa = 501 AND pca_codigo = 1"));
    }

    /** A salon that checks requests by e-mail sends a code, and the app asks for it (ConfirmCode, e-mail). */
    @Test
    public void salonThatChecksByEmailLeadsToTheCodeScreen() throws Exception {
        // This salon checks requests by e-mail, so the button leads to ConfirmCode instead of a
        // dialog.
        MaisDetalhes detalhes = details(saloes(), "Studio Exemplo");
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();

        await("the code screen", () -> shadowOf(detalhes).peekNextStartedActivity() != null);
        Intent next = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(ConfirmCode.class.getName(), next.getComponent().getClassName());
        assertEquals("novo@example.com", next.getStringExtra("email"));
        assertEquals("1", next.getStringExtra("pescodigo"));
        // type 1 marks the e-mail route; the code stored for the request has four characters.
        assertEquals(1, next.getIntExtra("type", 0));
        String codigo = backend.db.value("SELECT codigo_validacao FROM solicitacao_cadastro WHERE sca_codigo = 1");
        assertEquals(4, codigo.length());
    }

    /** A salon that accepts requests at once makes me its client: the app goes to Login, which signs me in there. */
    @Test
    public void salonThatAcceptsAtOnceLeadsToLoginAsItsClient() throws Exception {
        // This salon accepts at once, so the app goes straight to Login, which then signs in by
        // itself.
        MaisDetalhes detalhes = details(saloes(), "Barbearia Paulista");
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();

        await("the login", () -> shadowOf(detalhes).peekNextStartedActivity() != null);
        Login login = follow(detalhes, Login.class);
        await("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The intent Login starts is opened by hand; the home screen must be MenuPrincipal, bound
        // to company 503.
        Activity home = open(shadowOf(login).getNextStartedActivity());
        assertEquals(MenuPrincipal.class, home.getClass());
        assertEquals("503", new Funcoes(home).RecuperaPreferencias("pescodigoempresa"));
        // The request row is stored already approved, with aprovado set to 1.
        assertEquals("1", backend.db.value("SELECT aprovado FROM solicitacao_cadastro WHERE empresa = 503 AND pca_codigo = 1"));
    }

    /** Job 17: the same button at a salon that is not accredited recommends it to us and shows the salon's message. */
    @Test
    public void nonAccreditedSalonIsRecommended() throws Exception {
        // A salon that is not accredited gets a recommendation instead of a registration request.
        MaisDetalhes detalhes = details(saloes(), "Barbearia Vizinha");
        detalhes.findViewById(R.id.btnSolicitarCadastro).performClick();

        // The toast is checked at once against the salon's mensagem column, while the
        // recommendation row is awaited, since it is stored asynchronously.
        assertEquals(backend.db.value("SELECT mensagem FROM pessoa WHERE pes_codigo = 2"), ShadowToast.getTextOfLatestToast());
        await("the recommendation", () -> count("SELECT COUNT(*) FROM indicacao WHERE empresa = 2 AND nome = 'Barbearia Vizinha'"
                + " AND email = 'vizinha@example.com'") == 1);
        // No registration request may be stored for a salon that is not accredited.
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM solicitacao_cadastro WHERE empresa = 2"));
    }

    /** Job 18: the drawer lists my requests, polled every 30 s; a request opens the login. */
    @Test
    public void drawerListsMyRequestsAndOneOpensLogin() throws Exception {
        Activity saloes = saloes();
        // The wait is longer than the default one, so that a polling round can fill the drawer;
        // row returns the drawer view holding the name, or null until it shows.
        View item = await(40, "the requests in the drawer", () -> row(saloes.findViewById(R.id.material_drawer_recycler_view), "Studio Exemplo"));
        item.performClick();

        Intent next = shadowOf(saloes).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    /** SolicitacoesPendentes (no screen opens it) lists the stored person's requests from its entry. */
    @Test
    public void pendingRequestsScreenListsMyRequests() throws Exception {
        // The person code is written to preferences before the screen opens, and the list must
        // then hold that person's one request.
        new Funcoes(RuntimeEnvironment.getApplication()).GravaPreferencias("pcacodigo", "1");
        Activity pendentes = open(new Intent(RuntimeEnvironment.getApplication(), SolicitacoesPendentes.class));

        await("the requests", () -> ((RecyclerView) pendentes.findViewById(R.id.activity_sol_pen)).getAdapter() != null
                && ((RecyclerView) pendentes.findViewById(R.id.activity_sol_pen)).getAdapter().getItemCount() == 1);
        assertTrue(shows(pendentes.findViewById(R.id.activity_sol_pen), "Studio Exemplo"));
    }

    /** DetalhesSalao (no screen opens it) shows a salon's opening hours from its entry. */
    @Test
    public void salonMapScreenShowsOpeningHours() throws Exception {
        // DetalhesSalao is opened with every extra it is given here, with empty strings for the
        // values this test does not need.
        Activity salao = open(new Intent(RuntimeEnvironment.getApplication(), DetalhesSalao.class).putExtra("todos", false)
                .putExtra("codigo", "1").putExtra("nome", "Studio Exemplo").putExtra("endereco", "Rua Augusta, 1500")
                .putExtra("telefone", "").putExtra("cidade", "").putExtra("latitude", "-23.5505").putExtra("longitude", "-46.6333")
                .putExtra("email", "").putExtra("imagem", "").putExtra("distancia", ""));
        // The main looper runs for 600 ms, so the work the screen posts while starting is done
        // before the button is clicked.
        idle(600);
        salao.findViewById(R.id.fabHorarioFuncionamento).performClick();

        // The hours dialog shows each day's ranges joined with " | ".
        await("the hours", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sábado")
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "09:00 - 12:00 | 13:00 - 19:00"));
    }

    /** Signs in as the pre-registered user, on a device that lets the app use its location, next to Studio Exemplo. */
    private Activity saloes() throws Exception {
        // Location permission, an enabled network provider and a last known location are all set
        // up before sign-in, so the salon list can sort by distance.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(location).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Signing in as the pre-registered user must land on Saloes, not on the client home
        // screen.
        Activity saloes = signIn("novo@example.com", "senha123");
        assertEquals(Saloes.class, saloes.getClass());
        // The activity is recorded so its polling timer is cancelled after the test.
        opened.add(saloes);
        return saloes;
    }

    private static SaloesAdapter adapter(Activity saloes) {
        // The RecyclerView is searched for inside rv_saloes; the cast result can be null while no
        // adapter has been set.
        RecyclerView list = find(saloes.findViewById(R.id.rv_saloes), RecyclerView.class);
        return (SaloesAdapter) list.getAdapter();
    }

    /**
     * Waits until the adapter exists and holds at least one salon, then returns it.
     */
    private static SaloesAdapter listed(Activity saloes) {
        await("the salons", () -> adapter(saloes) != null && adapter(saloes).getItemCount() > 0);
        return adapter(saloes);
    }

    private static List<String> names(SaloesAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list, so callers can poll names() before the list has
        // loaded.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemSalao(i).getNome());
        }
        return names;
    }

    /** Taps the listed salon's row and opens the details it asks for. */
    private static MaisDetalhes details(Activity saloes, String nome) throws Exception {
        // A name that is not listed gives -1, for which no view holder is ever found, so the wait
        // below times out.
        int position = names(listed(saloes)).indexOf(nome);
        RecyclerView list = find(saloes.findViewById(R.id.rv_saloes), RecyclerView.class);
        // The row's view holder may not be laid out yet right after loading, so it is awaited
        // before the click.
        await("the row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow(saloes, MaisDetalhes.class);
    }

    /** Opens the filter dialog from the toolbar menu. */
    private static Dialog filtro(Activity saloes) {
        // The menu click shows the dialog synchronously, so the latest dialog is the filter one.
        shadowOf(saloes).clickMenuItem(R.id.men_filtrar_saloes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Picks a suggestion of an autocomplete field, as a tap on it does: the field takes its text and reports the pick. */
    private static void choose(AutoCompleteTextView field, String text) {
        // The suggestions arrive asynchronously, so the wait lasts until the adapter holds the
        // wanted text.
        await("the suggestions of " + text, () -> field.getAdapter() != null && position(field, text) >= 0);
        int position = position(field, text);
        // The false argument sets the text without starting filtering, so no new suggestion list
        // replaces the current one.
        field.setText(text, false);
        // The listener is called directly with null parent and view, and the position also stands
        // in as the row id.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /**
     * Items are compared through String.valueOf, so any item type matches by its text; -1 when
     * none matches.
     */
    private static int position(AutoCompleteTextView field, String text) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(field.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps checked exceptions in AssertionError so this can run inside an await lambda; a
     * non-numeric result throws NumberFormatException.
     */
    private int count(String sql) {
        try {
            return Integer.parseInt(backend.db.value(sql));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run for a while. */
    private static void idle(long millis) throws InterruptedException {
        // Drains the main looper every 20 ms until the deadline, so 600 ms gives about thirty
        // rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As await, for longer waits, answering what the supplier found. */
    private static <T> T await(int seconds, String what, java.util.function.Supplier<T> supplier) throws InterruptedException {
        // The long literal makes the multiplication run in long; 40 seconds becomes 40000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The first non-null value the supplier gives is returned, and it is whatever the
            // caller's lambda found.
            T found = supplier.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        // fail throws AssertionError, so the null return after it is only there for the compiler.
        fail("timed out waiting for " + what);
        return null;
    }
}
