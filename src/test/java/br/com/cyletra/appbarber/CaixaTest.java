/*
 * Drives the manager's cash-register and coupon screens end to end under Robolectric in Brazilian
 * Portuguese. Each test signs in, reaches a screen from the drawer or by intent, taps its views,
 * and then checks both the text on screen and the rows the backend database holds afterwards.
 * Entry and exit forms are the activities Caixa starts for a result, and forResult checks that
 * each one gets the open register's code. Confirmation dialogs are answered through positive, and
 * the three totals are compared as one joined string by assertTotais.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 81-84: the cash register, a cash entry, a cash exit (vale, sangria, next register), discount coupons. */
@Config(qualifiers = "pt-rBR")
public class CaixaTest extends AppTest {

    /** Job 81: the manager opens Caixa from the drawer; the open register's movements and totals show; one is deleted. */
    @Test
    public void managerSeesTheOpenRegisterAndDeletesAMovement() throws Exception {
        CaixaActivity caixa = caixa();
        // The header's expected text is built from today's date in dd/MM/yyyy plus a fixed 08:50,
        // so this only passes while the fixture dates register 2 as opened today.
        String hoje = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertEquals("Caixa nº 2 aberto em " + hoje + " 08:50", text(caixa, R.id.txtCaixaAbertura));
        RecyclerView list = caixa.findViewById(R.id.rv_caixa);
        // The fixture's open register starts with three movements, whose totals are R$ 45,00 in
        // and R$ 70,00 out, for a balance of 45 − 70 = −25.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Venda avulsa - Óleo para barba", text(row(list, 0), R.id.txtMovCaixaDesc));
        assertEquals("Cartão de crédito - Visa", text(row(list, 0), R.id.txtMovCaixaPgto));
        assertEquals("Vale para profissional - Rafael Lima", text(row(list, 1), R.id.txtMovCaixaPgto));
        assertTotais(caixa, "R$ 45,00", "R$ 70,00", "-R$ 25,00");

        // Deletes the third row; the dialog's "Sim" must be tapped before anything is sent.
        row(list, 2).findViewById(R.id.icon_delete_mov_caixa).performClick();
        positive();
        // The list reloads asynchronously, so the count is polled instead of read at once.
        await("the movement to be deleted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Movimentação excluída com sucesso.", ShadowToast.getTextOfLatestToast());
        // Checks that the movement with code 4 is gone from the table itself and not merely hidden
        // from the list.
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM caixa_movimentacao WHERE fcm_codigo = 4"));
        // Only outflows drop, from 70 to 20, so the deleted movement was a R$ 50,00 exit; the
        // balance becomes 45 − 20 = 25.
        assertTotais(caixa, "R$ 45,00", "R$ 20,00", "R$ 25,00");
    }

    /** Job 81's branches: closing the register leaves "no register open"; opening one shows a new, empty register. */
    @Test
    public void closingAndOpeningTheRegister() throws Exception {
        CaixaActivity caixa = caixa();
        // Closing asks for confirmation first; the closed layout turning visible is the sign the
        // server call has finished.
        caixa.findViewById(R.id.btnFecharCaixa).performClick();
        positive();
        await("the register to close", () -> caixa.findViewById(R.id.layout_caixa_fechado).getVisibility() == View.VISIBLE);
        assertEquals("Caixa fechado com sucesso.", ShadowToast.getTextOfLatestToast());
        // The closed register keeps its row, with aberto set to 0.
        assertEquals("0", backend.db.value("SELECT aberto FROM caixa WHERE fca_codigo = 2"));

        caixa.findViewById(R.id.btnAbrirCaixa).performClick();
        positive();
        // Register 100 is the code the test expects for the next register, and both the layout and
        // the header must change before the test goes on.
        await("the new register", () -> caixa.findViewById(R.id.layout_caixa_aberto).getVisibility() == View.VISIBLE
                && text(caixa, R.id.txtCaixaAbertura).startsWith("Caixa nº 100 "));
        assertEquals(0, ((RecyclerView) caixa.findViewById(R.id.rv_caixa)).getAdapter().getItemCount());
        assertTotais(caixa, "R$ 0,00", "R$ 0,00", "R$ 0,00");
        // The new row is open and records user 1 as the one who opened it.
        assertEquals("1", backend.db.value("SELECT usu_abertura FROM caixa WHERE fca_codigo = 100 AND aberto = '1'"));
    }

    /** Job 82: a card entry (revenue type, payment type, brand, value, description) is posted and listed in the register. */
    @Test
    public void aCashEntryIsPostedAndListed() throws Exception {
        CaixaActivity caixa = caixa();
        caixa.findViewById(R.id.btnCaixaEntrada).performClick();
        CaixaEntrada entrada = forResult(caixa, CaixaEntrada.class);
        Spinner tipos = entrada.findViewById(R.id.selFormaPagamentoEntrada);
        Spinner receitas = entrada.findViewById(R.id.selTipoReceitaEntrada);
        // The spinners fill asynchronously, so the test waits until they hold more than their
        // first entries before choosing.
        await("the payment and revenue types", () -> tipos.getCount() > 1 && receitas.getCount() > 2);

        // With no value typed, the screen refuses the entry with a toast at once, before any
        // confirmation dialog opens.
        entrada.findViewById(R.id.btnInserirEntrada).performClick();
        assertEquals(entrada.getString(R.string.informe_valor), ShadowToast.getTextOfLatestToast());

        ((EditText) entrada.findViewById(R.id.edtCaixaEntradaValor)).setText("3000");
        ((EditText) entrada.findViewById(R.id.edtCaixaEntradaDescricao)).setText("Corte & barba");
        // The value 3000 is digits read as cents, so 30.00 is the amount expected in the database
        // further down.
        select(receitas, "Serviços");
        select(tipos, "Cartão de débito");
        Spinner bandeiras = entrada.findViewById(R.id.selBandeiraEntrada);
        // The card brands are awaited only once a card payment type is chosen, because that is
        // when the test expects the brand spinner to fill.
        await("the card brands", () -> bandeiras.getCount() > 1);
        select(bandeiras, "Elo");
        entrada.findViewById(R.id.btnInserirEntrada).performClick();
        positive();
        // The form finishing is the sign that the posting succeeded.
        await("the entry to be posted", entrada::isFinishing);
        JSONObject mov = backend.db.row("SELECT fca_codigo, entrada, valor, tpa_codigo, tba_codigo, tre_codigo FROM caixa_movimentacao"
                + " WHERE descricao = 'Corte & barba'");
        assertEquals("2", mov.getString("fca_codigo"));
        assertEquals("1", mov.getString("entrada"));
        assertEquals("30.00", mov.getString("valor"));
        // The codes 3, 6 and 1 are the fixture's ids for Cartão de débito, Elo and Serviços, the
        // three options chosen above.
        assertEquals("3", mov.getString("tpa_codigo"));
        assertEquals("6", mov.getString("tba_codigo"));
        assertEquals("1", mov.getString("tre_codigo"));

        // Returns to the register screen with the form's result, which makes the register reload
        // its list.
        back(caixa, entrada);
        RecyclerView list = caixa.findViewById(R.id.rv_caixa);
        await("the list to reload", () -> list.getAdapter().getItemCount() == 4);
        // The new row is found by its text, as the test does not rely on where it is placed in the
        // list.
        assertEquals("Cartão de débito - Elo", text(row(list, "Corte & barba"), R.id.txtMovCaixaPgto));
        // Adding the R$ 30,00 entry gives 45 + 30 = 75 in; the balance becomes 75 − 70 = 5.
        assertTotais(caixa, "R$ 75,00", "R$ 70,00", "R$ 5,00");
    }

    /** Job 83 (needs buscaProfissionais): an advance (vale) to Rafael is posted as an outflow of the register. */
    @Test
    public void aValeToAProfessionalIsPostedAsAnOutflow() throws Exception {
        CaixaActivity caixa = caixa();
        // 1500 is read as cents and becomes 15.00; the expense type picks the vale option, which
        // makes the professional spinner matter.
        CaixaSaida saida = saida(caixa, "1500", "Adiantamento", "Vale para profissional");
        Spinner profissionais = saida.findViewById(R.id.selProfissionalVale);
        await("the professionals", () -> profissionais.getCount() > 1);

        // Here the confirmation comes before the check, so "Sim" is tapped and only then does the
        // missing-professional toast appear.
        saida.findViewById(R.id.btnInserirSaida).performClick();
        positive();
        await("the error", () -> "Informe o profissional do vale.".equals(ShadowToast.getTextOfLatestToast()));

        select(profissionais, "Rafael Lima");
        saida.findViewById(R.id.btnInserirSaida).performClick();
        positive();
        await("the vale to be posted", saida::isFinishing);
        JSONObject mov = backend.db.row("SELECT fca_codigo, entrada, valor, tde_codigo, profissional FROM caixa_movimentacao"
                + " WHERE descricao = 'Adiantamento'");
        assertEquals("2", mov.getString("fca_codigo"));
        assertEquals("0", mov.getString("entrada"));
        assertEquals("15.00", mov.getString("valor"));
        assertEquals("1", mov.getString("tde_codigo"));
        // Rafael Lima is stored as professional 4 and the expense type as 1, and entrada 0 marks
        // an outflow.
        assertEquals("4", mov.getString("profissional"));

        back(caixa, saida);
        RecyclerView list = caixa.findViewById(R.id.rv_caixa);
        await("the list to reload", () -> list.getAdapter().getItemCount() == 4);
        // The R$ 15,00 vale raises exits to 70 + 15 = 85, so the balance becomes 45 − 85 = −40.
        assertTotais(caixa, "R$ 45,00", "R$ 85,00", "-R$ 40,00");
    }

    /** Job 83's flags: a withdrawal for the next register is listed but left out of this register's totals, and moves to the next one. */
    @Test
    public void anOutflowForTheNextRegisterIsLeftOutOfTheTotals() throws Exception {
        CaixaActivity caixa = caixa();
        CaixaSaida saida = saida(caixa, "1000", "Troco amanhã", "Retirada (sangria)");
        // These two taps set the sangria and next-register flags, which the database row then
        // holds as 1.
        saida.findViewById(R.id.txtSangriaSaida).performClick();
        saida.findViewById(R.id.txtProxCaixaSaida).performClick();
        saida.findViewById(R.id.btnInserirSaida).performClick();
        positive();
        await("the outflow to be posted", saida::isFinishing);
        JSONObject mov = backend.db.row("SELECT fcm_codigo, sangria, proximo_caixa FROM caixa_movimentacao WHERE descricao = 'Troco amanhã'");
        assertEquals("1", mov.getString("sangria"));
        assertEquals("1", mov.getString("proximo_caixa"));

        back(caixa, saida);
        RecyclerView list = caixa.findViewById(R.id.rv_caixa);
        await("the list to reload", () -> list.getAdapter().getItemCount() == 4);
        // The movement appears as a fourth row, yet the totals stay at 45, 70 and −25, so the R$
        // 10,00 flagged for the next register is not counted here.
        assertTotais(caixa, "R$ 45,00", "R$ 70,00", "-R$ 25,00");

        caixa.findViewById(R.id.btnFecharCaixa).performClick();
        positive();
        await("the register to close", () -> caixa.findViewById(R.id.layout_caixa_fechado).getVisibility() == View.VISIBLE);
        caixa.findViewById(R.id.btnAbrirCaixa).performClick();
        positive();
        // The adapter may be replaced when the register reloads, so it is null-checked before it
        // is counted.
        await("the new register", () -> text(caixa, R.id.txtCaixaAbertura).startsWith("Caixa nº 100 ") && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 1);
        assertEquals("Troco amanhã", text(row(list, 0), R.id.txtMovCaixaDesc));
        // In register 100 the carried-over R$ 10,00 counts as an exit: 0 − 10 = −10.
        assertTotais(caixa, "R$ 0,00", "R$ 10,00", "-R$ 10,00");
    }

    /** Job 84 (needs buscaCupomDesconto tipo=1): Cupons lists the salon's coupons; a tap shares one as text. */
    @Test
    public void couponsAreListedAndShared() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        drawer(home, home.getString(R.string.menu_cupons));
        Cupom cupom = follow(home, Cupom.class);
        RecyclerView list = cupom.findViewById(R.id.rv_cupom);
        await("the coupons", () -> list.getAdapter() != null);
        // The fixture salon has a single coupon, BEMVINDO.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("BEMVINDO", text(row(list, 0), R.id.txtCupom));

        row(list, 0).performClick();
        // Tapping a coupon opens a bottom sheet, which is the latest dialog at this point.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layout_bottomsheet_share).performClick();
        Intent chooser = shadowOf(cupom).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text goes first as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Use o cupom BEMVINDO e ganhe "));
    }

    /** NovoCupom (needs buscaServicos tipo=4), from its manifest entry: the services load and the preview follows the form. */
    @Test
    public void newCouponFormLoadsServicesAndPreviewsTheCoupon() throws Exception {
        signIn("gestor@example.com", "senha123");
        // NovoCupom is opened by class name against the application, as its manifest entry allows,
        // without going through another screen.
        NovoCupom novo = (NovoCupom) open(new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), NovoCupom.class.getName()));
        MaterialSpinner servicos = novo.findViewById(R.id.selNovoCupomServico);
        // MaterialSpinner has no count, so its items list is polled until the services have
        // loaded.
        await("the services", () -> servicos.getItems() != null && servicos.getItems().size() > 0);
        ((EditText) novo.findViewById(R.id.edtNovoCupomCodigo)).setText("verao");
        ((EditText) novo.findViewById(R.id.edtNovoCupomDesconto)).setText("15");
        // The preview follows the form as text is set, upper-casing the code from verao to VERAO
        // and labelling 15 as a percentage.
        assertEquals("VERAO", text(novo, R.id.txtCupom));
        assertEquals("Desconto: 15%", text(novo, R.id.txtDescontoCupom));
    }

    // ---- helpers ----

    /** The manager signs in and opens Caixa from the drawer, once its register is loaded. */
    private CaixaActivity caixa() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        drawer(home, home.getString(R.string.menu_caixa));
        CaixaActivity caixa = follow(home, CaixaActivity.class);
        RecyclerView list = caixa.findViewById(R.id.rv_caixa);
        // The adapter is set only once the register has loaded, so a non-null adapter is the
        // signal that the screen is ready.
        await("the register", () -> list.getAdapter() != null);
        return caixa;
    }

    /** CaixaSaida from "Saída", with the value (digits, as cents), description and expense type filled in. */
    private static CaixaSaida saida(CaixaActivity caixa, String valor, String descricao, String despesa) throws Exception {
        caixa.findViewById(R.id.btnCaixaSaida).performClick();
        CaixaSaida saida = forResult(caixa, CaixaSaida.class);
        Spinner despesas = saida.findViewById(R.id.selTipoDespesaSaida);
        // Waits for the expense types to load before one is selected by its label.
        await("the expense types", () -> despesas.getCount() > 2);
        ((EditText) saida.findViewById(R.id.edtCaixaSaidaValor)).setText(valor);
        ((EditText) saida.findViewById(R.id.edtCaixaSaidaDescricao)).setText(descricao);
        select(despesas, despesa);
        return saida;
    }

    /** Opens the screen the activity started for a result. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(next);
        // Every form Caixa starts must carry fcacodigo "2", the open register of the fixture.
        assertEquals("2", next.intent.getStringExtra("fcacodigo"));
        return type.cast(open(next.intent));
    }

    private static void assertTotais(CaixaActivity caixa, String entradas, String saidas, String saldo) {
        // Currency formatting can put a non-breaking space after R$, so both sides swap it for a
        // plain space before comparing; the three values are joined with "|" so one assertion
        // shows them all.
        assertEquals(("Entradas: " + entradas + "|Saídas: " + saidas + "|Saldo: " + saldo).replace('\u00a0', ' '),
                (text(caixa, R.id.txtCaixaEntradas) + "|" + text(caixa, R.id.txtCaixaSaidas) + "|" + text(caixa, R.id.txtCaixaSaldo))
                        .replace('\u00a0', ' '));
    }

    /** Taps "Sim" on the dialog last shown. */
    private static void positive() {
        // Idling first lets the dialog show, then idling again lets the tap's callbacks and the
        // requests they start run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
