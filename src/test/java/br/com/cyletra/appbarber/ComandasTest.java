/*
 * Drives the comanda screens through Robolectric in Brazilian Portuguese: the manager signs in,
 * taps list rows and dialog entries, and each test checks both what the screens show and the rows
 * the backend's database holds afterwards. The tests reach their screen through the private
 * helpers. comandas() signs in and opens the list. itens, novoItem, editItem and finalizar each go
 * one step further from a row. removeItem, pay, choose, pick and pickProduct act inside the
 * dialogs those screens open. After a tap the main looper is idled so queued work runs before the
 * next step. Most tests use comanda 3, shown in row 0, whose items total 75.00.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.fragments.TabNovoItemProduto;
import br.com.cyletra.appbarber.fragments.TabNovoItemServico;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 63-71: open comandas (tabs), their items, adding, editing and removing items, closing and cancelling. */
@Config(qualifiers = "pt-rBR")
public class ComandasTest extends AppTest {

    /** Job 63: the manager opens Comandas from the home menu; the open comandas are listed and a tap opens the items. */
    @Test
    public void managerListsTheOpenComandasAndOpensOnesItems() throws Exception {
        // The manager's list holds four open comandas; rows 0 and 2 are checked here, row 2 being
        // a comanda with no registered client but with a card number and a note.
        Comandas comandas = comandas();
        RecyclerView list = comandas.findViewById(R.id.rv_comandas);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Marina Souza", text(row(list, 0), R.id.textNomeClienteComanda));
        assertEquals("R$ 75,00", text(row(list, 0), R.id.textValorComanda));
        assertEquals("Sem cadastro", text(row(list, 2), R.id.textNomeClienteComanda));
        assertEquals("Cartão: 12", text(row(list, 2), R.id.textCartaoComanda));
        assertEquals("Pagará em dinheiro", text(row(list, 2), R.id.textObsComanda));

        // A row tap opens a list dialog whose entry 0 leads to the items; the started intent
        // carries the comanda's code as the string extra "codigo", here 3 for row 0.
        row(list, 0).performClick();
        choose(0);
        Intent next = shadowOf(comandas).getNextStartedActivity();
        assertEquals(ComandaItens.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("codigo"));
    }

    /** Job 64: the items of a comanda are listed with the comanda's total. */
    @Test
    public void comandaItemsShowItsItemsAndTotal() throws Exception {
        // Comanda 3 holds a service in row 0 and a product in row 1, the two later edited as
        // AlteraServicoComanda and AlteraProdutoComanda.
        ComandaItens itens = itens(0);
        RecyclerView list = recycler(itens.findViewById(R.id.rv_comandaItens));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Corte masculino", text(row(list, 0), R.id.textNomeClienteComandaItem));
        assertEquals("Pomada modeladora", text(row(list, 1), R.id.textNomeClienteComandaItem));
        assertEquals("Total: R$ 75.00", ((TextView) itens.findViewById(com.startapp.appbarber.R.id.toolbar_title)).getText().toString());
    }

    /** Job 65: an item is removed with a reason; the total drops and the list reloads without it. */
    @Test
    public void removingAnItemWithAReasonTakesItOffTheComanda() throws Exception {
        ComandaItens itens = itens(0);
        RecyclerView list = recycler(itens.findViewById(R.id.rv_comandaItens));
        // Row 1 is the product item, cit_codigo 4; the removal keeps the row but sets ativo to 0
        // and stores the reason, and the total falls from 75.00 to 40.00, so the item was worth
        // 35.00.
        removeItem(list, 1, "Cliente desistiu");
        // The list reloads only after the removal has gone through the backend, so the test waits
        // for the adapter to drop to one row.
        await("the list to reload", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Item excluído com sucesso.", ShadowToast.getTextOfLatestToast());
        JSONObject item = backend.db.row("SELECT ativo, motivo FROM comanda_item WHERE cit_codigo = 4");
        assertEquals("0", item.getString("ativo"));
        assertEquals("Cliente desistiu", item.getString("motivo"));
        assertEquals("Total: R$ 40.00", ((TextView) itens.findViewById(com.startapp.appbarber.R.id.toolbar_title)).getText().toString());
    }

    /** Job 65's rules: no reason, no removal; a service paid online can't be removed. */
    @Test
    public void removalNeedsAReasonAndSparesAServicePaidOnline() throws Exception {
        Comandas comandas = comandas();
        ComandaItens itens = itens(comandas, 0);
        // An empty reason is refused with a toast, and item 4 stays active with ativo "1".
        removeItem(recycler(itens.findViewById(R.id.rv_comandaItens)), 1, "");
        assertEquals(itens.getString(R.string.informe_motivo), ShadowToast.getTextOfLatestToast());
        assertEquals("1", backend.db.value("SELECT ativo FROM comanda_item WHERE cit_codigo = 4"));

        // Row 3 is a comanda whose first item is a service paid online; entry 1 of the item's
        // dialog is the removal, which here only toasts and leaves item 1102 active.
        ComandaItens online = itens(comandas, 3);
        RecyclerView list = recycler(online.findViewById(R.id.rv_comandaItens));
        row(list, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(online.getString(R.string.pago_online_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("1", backend.db.value("SELECT ativo FROM comanda_item WHERE cit_codigo = 1102"));
    }

    /** Job 66: a product is added to the comanda with its quantity. */
    @Test
    public void addingAProductPutsItOnTheComanda() throws Exception {
        NovoItemComanda novo = novoItem();
        // The product tab is a fragment of NovoItemComanda, found by its class among the screen's
        // fragments rather than by pager position.
        View tab = fragment(novo, TabNovoItemProduto.class).getView();
        pickProduct(tab, "Óleo para barba");
        // One tap on plus takes the quantity from 1 to 2; at a unit price of 45.00 the item is
        // worth 90.00 and the comanda's total rises from 75.00 to 75.00 + 90.00 = 165.00.
        tab.findViewById(R.id.quantidade_icon_plus).performClick();
        tab.findViewById(R.id.btnSalvarNovoPro).performClick();
        // The screen finishes itself once the item is saved, so isFinishing marks the end of the
        // save.
        await("the product to be added", novo::isFinishing);
        assertEquals("Produto adicionado à comanda.", ShadowToast.getTextOfLatestToast());
        JSONObject item = backend.db.row("SELECT quantidade, valor FROM comanda_item WHERE com_codigo = 3 AND pro_codigo = 2");
        assertEquals("2", item.getString("quantidade"));
        assertEquals("90.00", item.getString("valor"));
        assertEquals("165.00", backend.db.value("SELECT vlr_total FROM comanda WHERE com_codigo = 3"));
    }

    /** Job 66's rule: a product sold below its price needs the discount password (parameter 41). */
    @Test
    public void aLowerProductPriceNeedsTheDiscountPassword() throws Exception {
        NovoItemComanda novo = novoItem();
        View tab = fragment(novo, TabNovoItemProduto.class).getView();
        pickProduct(tab, "Óleo para barba");
        ((EditText) tab.findViewById(R.id.valor_unit_text)).setText("4000");
        tab.findViewById(R.id.btnSalvarNovoPro).performClick();
        MaterialDialog senha = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) senha.findViewById(R.id.edt_discount_password)).setText("9999");
        DialogActionExtKt.getActionButton(senha, WhichButton.POSITIVE).performClick();
        assertEquals(novo.getString(R.string.senha_desconto_invalida), ShadowToast.getTextOfLatestToast());
        ((EditText) senha.findViewById(R.id.edt_discount_password)).setText("1234");
        DialogActionExtKt.getActionButton(senha, WhichButton.POSITIVE).performClick();
        await("the product to be added", novo::isFinishing);
        assertEquals("40.00", backend.db.value("SELECT vlr_unitario FROM comanda_item WHERE com_codigo = 3 AND pro_codigo = 2"));
    }

    /** Job 67 (needs buscaServicos and agendaHorarioEncaixe): a service is added as a fit-in. */
    @Test
    public void addingAServiceBooksAFitInOnTheComanda() throws Exception {
        NovoItemComanda novo = novoItem();
        View tab = fragment(novo, TabNovoItemServico.class).getView();
        // The service field is awaited until enabled, which it becomes once the services are in.
        await("the services", () -> tab.findViewById(R.id.servico_descricao).isEnabled());
        tab.findViewById(R.id.servico_descricao).performClick();
        pick("Barba");
        tab.findViewById(R.id.btnSalvarNovoSer).performClick();
        await("the service to be added", novo::isFinishing);
        // Exactly one active item for service 2 must exist on comanda 3 afterwards.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM comanda_item WHERE com_codigo = 3 AND ser_codigo = 2 AND ativo = '1'"));
    }

    /** Job 68: a product item's quantity is changed. */
    @Test
    public void editingAProductItemChangesItsQuantity() throws Exception {
        // Row 1 is product item 4 at 35.00 each; one plus makes quantity 2 and value 70.00, and
        // the total becomes 75.00 - 35.00 + 70.00 = 110.00.
        AlteraProdutoComanda altera = editItem(1, AlteraProdutoComanda.class);
        altera.findViewById(R.id.quantidade_icon_plus).performClick();
        altera.findViewById(R.id.btnSalvarNovoPro).performClick();
        await("the item to be saved", altera::isFinishing);
        JSONObject item = backend.db.row("SELECT quantidade, valor FROM comanda_item WHERE cit_codigo = 4");
        assertEquals("2", item.getString("quantidade"));
        assertEquals("70.00", item.getString("valor"));
        assertEquals("110.00", backend.db.value("SELECT vlr_total FROM comanda WHERE com_codigo = 3"));
    }

    /** Job 69: a discount token (buscaToken) lowers a service item's value without the password, and is spent. */
    @Test
    public void aDiscountTokenLowersAServiceItemAndIsSpent() throws Exception {
        // Row 0 is service item 3, worth 40.00; the token brings it to 36.00, the total to 75.00 -
        // 40.00 + 36.00 = 71.00, and marks the token row usado = 1.
        AlteraServicoComanda altera = editItem(0, AlteraServicoComanda.class);
        ((EditText) altera.findViewById(R.id.edtToken)).setText("DESC10");
        // The token is checked after being typed, and the check icon turning visible shows it was
        // accepted before saving.
        await("the token to be checked", () -> altera.findViewById(R.id.ic_check_token).getVisibility() == View.VISIBLE);
        altera.findViewById(R.id.btnSalvarNovoSer).performClick();
        await("the item to be saved", altera::isFinishing);
        JSONObject item = backend.db.row("SELECT valor, token FROM comanda_item WHERE cit_codigo = 3");
        assertEquals("36.00", item.getString("valor"));
        assertEquals("DESC10", item.getString("token"));
        assertEquals("1", backend.db.value("SELECT usado FROM token_desconto WHERE token = 'DESC10'"));
        assertEquals("71.00", backend.db.value("SELECT vlr_total FROM comanda WHERE com_codigo = 3"));
    }

    /** Job 69: a service item sold twice opens with its unit price, not the item's total. */
    @Test
    public void aServiceItemOpensWithItsUnitPrice() throws Exception {
        // The row is changed before the screen opens, so it loads 2 × 40.00 = 80.00 and must show
        // the unit price 80.00 / 2 = 40,00, written with the pt-BR comma.
        backend.db.update("UPDATE comanda_item SET quantidade = 2, valor = 80.00 WHERE cit_codigo = 3");
        AlteraServicoComanda altera = editItem(0, AlteraServicoComanda.class);
        assertEquals("40,00", ((EditText) altera.findViewById(R.id.edtComNovoSerValorUnit)).getText().toString());
    }

    /** Job 70: a comanda is paid by credit card (Visa): it is closed, the cash register gets the inflow and the list drops it. */
    @Test
    public void closingAComandaRecordsThePaymentAndLeavesTheList() throws Exception {
        Comandas comandas = comandas();
        // Row 0 is comanda 3; the credit card payment answers one confirmation dialog.
        FinalizarComandaActivity finalizar = finalizar(comandas, 0);
        pay(finalizar, "Cartão de crédito", "Visa", null, 1);
        await("the comanda to be closed", finalizar::isFinishing);
        // Status 2, payment type 2 and brand 1 are the codes this test expects for a comanda
        // closed with a Visa credit card, and the register movement under fca_codigo 2 carries the
        // whole 75.00.
        JSONObject comanda = backend.db.row("SELECT status, tpa_codigo, tba_codigo, valor_pago FROM comanda WHERE com_codigo = 3");
        assertEquals("2", comanda.getString("status"));
        assertEquals("2", comanda.getString("tpa_codigo"));
        assertEquals("1", comanda.getString("tba_codigo"));
        assertEquals("75.00", comanda.getString("valor_pago"));
        assertEquals("75.00", backend.db.value("SELECT valor FROM caixa_movimentacao WHERE com_codigo = 3 AND fca_codigo = 2"));

        // Back on Comandas the list reloads without comanda 3, leaving three rows.
        back(comandas, finalizar);
        RecyclerView list = comandas.findViewById(R.id.rv_comandas);
        await("the list to reload", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Ana Paula Ribeiro", text(row(list, 0), R.id.textNomeClienteComanda));
    }

    /** Job 70's rules: a payment type is required; paying more than the total credits the difference to the client. */
    @Test
    public void paymentTypeIsRequiredAndAnOverpaymentIsCredited() throws Exception {
        FinalizarComandaActivity finalizar = finalizar(comandas(), 0);
        // With no payment type chosen, the tap only toasts and nothing closes.
        finalizar.findViewById(R.id.btnFinalizaComanda).performClick();
        assertEquals("Informe o pagamento", ShadowToast.getTextOfLatestToast());

        // "8000" is 80.00 in cents against a 75.00 total; the cash payment answers two dialogs,
        // client 6's account gets the 5.00 difference as an inflow (entrada 1), and the register
        // gets the full 80.00.
        pay(finalizar, "Dinheiro", null, "8000", 2);
        await("the comanda to be closed", finalizar::isFinishing);
        JSONObject conta = backend.db.row("SELECT cliente, valor, entrada FROM pessoa_conta WHERE com_codigo = 3");
        assertEquals("6", conta.getString("cliente"));
        assertEquals("5.00", conta.getString("valor"));
        assertEquals("1", conta.getString("entrada"));
        assertEquals("80.00", backend.db.value("SELECT valor FROM caixa_movimentacao WHERE com_codigo = 3"));
    }

    /** Job 70: when the client's account refuses the difference, the comanda still closes and the refusal is told. */
    @Test
    public void aDifferenceTheAccountRefusesIsTold() throws Exception {
        FinalizarComandaActivity finalizar = finalizar(comandas(), 0);
        // Client 6 loses its company, so the account refuses the 5.00 difference; the comanda
        // still closes, the refusal toast is awaited because it may come after finishing, and no
        // account row is written.
        backend.db.update("UPDATE pessoa SET empresa = NULL WHERE pes_codigo = 6");
        pay(finalizar, "Dinheiro", null, "8000", 2);
        await("the comanda to be closed", finalizar::isFinishing);
        await("the refusal", () -> "Informe o cliente e o valor do lançamento.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.db.value("SELECT COUNT(*) FROM pessoa_conta WHERE com_codigo = 3"));
    }

    /** Job 71: a comanda is cancelled with a reason. */
    @Test
    public void cancellingAComandaWithAReason() throws Exception {
        FinalizarComandaActivity finalizar = finalizar(comandas(), 0);
        finalizar.findViewById(R.id.btnCancelarComanda).performClick();
        // The cancel button opens a MaterialDialog with a reason field; confirming finishes the
        // screen with RESULT_OK and stores status 3 and the reason.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtMotivoComanda)).setText("Aberta por engano");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        await("the comanda to be cancelled", finalizar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finalizar).getResultCode());
        JSONObject comanda = backend.db.row("SELECT status, motivo FROM comanda WHERE com_codigo = 3");
        assertEquals("3", comanda.getString("status"));
        assertEquals("Aberta por engano", comanda.getString("motivo"));
    }

    // ---- helpers ----

    /** The manager signs in and opens Comandas from the home menu. */
    private Comandas comandas() throws Exception {
        // btnPerfil on the manager's home leads to Comandas; the wait ends once the list has its
        // adapter.
        Activity home = signIn("gestor@example.com", "senha123");
        home.findViewById(R.id.btnPerfil).performClick();
        Comandas comandas = follow(home, Comandas.class);
        RecyclerView list = comandas.findViewById(R.id.rv_comandas);
        await("the open comandas", () -> list.getAdapter() != null);
        return comandas;
    }

    /** ComandaItens of the comanda in the given row of the list. */
    private ComandaItens itens(int position) throws Exception {
        return itens(comandas(), position);
    }

    /**
     * Entry 0 of the row's dialog opens the items; the wait needs at least one item, so a comanda
     * with none would time out here.
     */
    private static ComandaItens itens(Comandas comandas, int position) throws Exception {
        row(comandas.findViewById(R.id.rv_comandas), position).performClick();
        choose(0);
        ComandaItens itens = follow(comandas, ComandaItens.class);
        RecyclerView list = recycler(itens.findViewById(R.id.rv_comandaItens));
        await("the items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return itens;
    }

    /** NovoItemComanda from the FAB of comanda 3's items. */
    private NovoItemComanda novoItem() throws Exception {
        ComandaItens itens = itens(0);
        // The FAB on comanda 3's items starts NovoItemComanda.
        itens.findViewById(R.id.fabNovoProdutoServico).performClick();
        return follow(itens, NovoItemComanda.class);
    }

    /** The edit screen of an item of comanda 3, from the item's "Alterar item". */
    private <T extends Activity> T editItem(int position, Class<T> screen) throws Exception {
        ComandaItens itens = itens(0);
        row(recycler(itens.findViewById(R.id.rv_comandaItens)), position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        return follow(itens, screen);
    }

    /** "Excluir item" on a row, with the reason typed in the confirmation. */
    private static void removeItem(RecyclerView list, int position, String motivo) {
        row(list, position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edtMotivoComandaItem)).setText(motivo);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation queued; callers still await the reload where the
        // result comes through the backend.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FinalizarComandaActivity from the choice dialog of a row of Comandas, once its items and payment types are in. */
    private static FinalizarComandaActivity finalizar(Comandas comandas, int position) throws Exception {
        row(comandas.findViewById(R.id.rv_comandas), position).performClick();
        // Entry 1 of the row's dialog opens FinalizarComandaActivity; the wait wants more than one
        // entry in the payment type spinner and an adapter on the items list.
        choose(1);
        FinalizarComandaActivity finalizar = follow(comandas, FinalizarComandaActivity.class);
        Spinner tipos = finalizar.findViewById(R.id.selTipoPagamento);
        RecyclerView itens = finalizar.findViewById(R.id.list_itens_comanda);
        await("the payment types and items", () -> tipos.getAdapter() != null && tipos.getAdapter().getCount() > 1
                && itens.getAdapter() != null);
        return finalizar;
    }

    /** Picks the payment type (and card brand), types the amount (digits, as cents) if given, and answers "Sim" to the dialogs. */
    private static void pay(FinalizarComandaActivity finalizar, String tipo, String bandeira, String valor, int dialogs) {
        select(finalizar.findViewById(R.id.selTipoPagamento), tipo);
        if (bandeira != null) {
            Spinner bandeiras = finalizar.findViewById(R.id.selBandeira);
            // The brands are awaited after the type is chosen, and the spinner must hold more than
            // one entry before the brand is picked.
            await("the card brands", () -> bandeiras.getAdapter() != null && bandeiras.getAdapter().getCount() > 1);
            select(bandeiras, bandeira);
        }
        if (valor != null) {
            ((EditText) finalizar.findViewById(R.id.edtValorTot)).setText(valor);
        }
        finalizar.findViewById(R.id.btnFinalizaComanda).performClick();
        // Each confirmation is taken as the latest MaterialDialog at its turn, so dialogs must
        // equal the number the payment raises.
        for (int i = 0; i < dialogs; i++) {
            DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps an entry of the open list dialog (MaterialDialog listItems). */
    private static void choose(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog)).itemClicked(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the product picker of the product tab and taps the product. */
    private static void pickProduct(View tab, String produto) {
        await("the products", () -> tab.findViewById(R.id.produto_descricao).isEnabled());
        tab.findViewById(R.id.produto_descricao).performClick();
        pick(produto);
        // The field then shows the chosen product's name.
        assertEquals(produto, ((TextView) tab.findViewById(R.id.produto_descricao)).getText().toString());
    }

    /** Taps the row showing the text in the picker dialog last opened (layout filter_general). */
    private static void pick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = recycler(dialog.findViewById(R.id.rv_filter_any));
        // Rows are compared by their txt_filter text; the first equal one is tapped, and no match
        // fails naming the text sought.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text.equals(text(row, R.id.txt_filter))) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so the tabs are among the
        // manager's fragments.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no fragment " + type.getSimpleName());
    }



}
