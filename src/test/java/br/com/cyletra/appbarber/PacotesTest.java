/*
 * Tests buying and following the client's packages. pacotes opens the list from the drawer, and
 * itens opens the one offered package once its items have loaded. Each test then checks the screen
 * against backend.db. Gateways.PAID decides whether the payment gateway accepts a charge, and
 * tests change seeded rows by SQL before the screens open. A purchase creates a pacote_pessoa row
 * with ppa_codigo 100 or above, a transacao row and a caixa_movimentacao row. A refused payment
 * leaves only the one seeded pacote_pessoa row.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.cyletra.appbarber.backend.Gateways;
import br.com.cyletra.appbarber.parcelables.PacoteDisponivelParcelable;

import com.google.android.material.tabs.TabLayout;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PacotesTest extends CarteiraAppTest {
    /**
     * Name of the single package offered, used to find its row and to build the confirmation
     * message.
     */
    private static final String PACOTE = "Pacote Corte + Barba (4x)";

    /** Opens Pacotes from the client's drawer. */
    private static Pacotes pacotes() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        drawer(home, home.getString(R.string.menu_pacotes));
        return opened(home, Pacotes.class);
    }

    /** Taps the package offered in the DISPONÍVEIS tab and opens its items. */
    private static PacoteItens itens() throws Exception {
        Pacotes pacotes = pacotes();
        awaitRow(pacotes.findViewById(R.id.rv_pacotes), PACOTE).performClick();
        PacoteItens itens = opened(pacotes, PacoteItens.class);
        // Waits for an item row so that callers get a screen whose items are already bound.
        awaitRow(itens.findViewById(R.id.rv_pacote_itens), "Serviço: Barba");
        return itens;
    }

    /** Job 40: the client buys a package online with her saved card; the paid package opens with its sessions, charged to the cent. */
    @Test
    public void clientBuysAPackagePaidOnlineAndItOpensWithItsSessions() throws Exception {
        // Makes the gateway accept the charge. The other tests leave it unpaid, so payments there
        // are refused.
        Gateways.PAID = true;
        // A price with cents checks that the amount keeps both decimals all the way from the
        // message to the cash entry.
        backend.db.update("UPDATE pacote SET vlr_total = 149.90");
        PacoteItens itens = itens();
        TextView cartao = itens.findViewById(R.id.txtCartaoCreditoPacote);
        await("the saved card", () -> cartao.getText().toString().equals("411111******1111"));
        itens.findViewById(R.id.btnConfirmarCompraPacote).performClick();
        confirm(itens.getString(R.string.confirma_pagamento_pacote, PACOTE, "149.90"));
        PacoteDetalhes detalhes = opened(itens, PacoteDetalhes.class);
        // A new purchase has used none of its 8 sessions.
        assertEquals("0 de 8 utilizados", ((TextView) detalhes.findViewById(R.id.txtPacoteDetalhesQtdUsada)).getText().toString());
        JSONObject comprado = backend.db.row("SELECT pp.valor, pp.pag_online, pp.card_id, t.status, t.valor AS cobrado FROM pacote_pessoa pp"
                + " JOIN transacao t ON t.id_transaction = pp.id_transaction WHERE pp.cliente = 5 AND pp.ppa_codigo >= 100");
        // The five fields are joined into one string, so a failure shows them all at once.
        assertEquals("149.90 1 card_local_ana paid 149.90", comprado.getString("valor") + " " + comprado.getString("pag_online") + " "
                + comprado.getString("card_id") + " " + comprado.getString("status") + " " + comprado.getString("cobrado"));
        // Only the row tied to the new purchase is read, because ppa_codigo is 100 or above.
        assertEquals("149.90", backend.db.value("SELECT valor FROM caixa_movimentacao WHERE ppa_codigo >= 100"));
    }

    /** Unpaid by default: the gateway refuses the payment, the client is told so and gets no package. */
    @Test
    public void aRefusedPaymentBuysNoPackage() throws Exception {
        PacoteItens itens = itens();
        itens.findViewById(R.id.btnConfirmarCompraPacote).performClick();
        // Without the update above, the seeded price of 280.00 appears in the prompt.
        confirm(itens.getString(R.string.confirma_pagamento_pacote, PACOTE, "280.00"));
        awaitToast(itens.getString(R.string.falha_pagamento));
        // The single transacao row records the refusal.
        assertEquals("refused", backend.db.value("SELECT status FROM transacao"));
        // Only the seeded pacote_pessoa row remains, so no package was granted.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM pacote_pessoa"));
    }

    /** A package not sold online can't be bought in the app. */
    @Test
    public void aPackageNotSoldOnlineIsRefusedWithItsMessage() throws Exception {
        backend.db.update("UPDATE pacote SET pag_online = '0'");
        PacoteItens itens = itens();
        itens.findViewById(R.id.btnComprarPacoteSemPagamento).performClick();
        awaitToast(itens.getString(R.string.pacote_nao_habilitado_compra_online));
    }

    /** Job 40, a client with no saved card: the card scanned with card.io is saved at pagar.me and in her profile. */
    @Test
    public void aCardScannedWithCardIoIsSavedForTheClient() throws Exception {
        // Clears the client's saved card so that tapping the payment area asks for a new one.
        backend.db.update("UPDATE usuario SET card_id = '' WHERE usu_codigo = 3");
        PacoteItens itens = itens();
        itens.findViewById(R.id.layout_pagamento_online_pacote).performClick();
        // startedForResult finds the card.io activity that was started for a result, and its
        // Intent is used to deliver the scan back.
        Intent scan = startedForResult(itens, CardIOActivity.class.getName());
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 8, 2031, "123", null, "ANA P RIBEIRO"));
        shadowOf(itens).receiveResult(scan, Activity.RESULT_OK, scanned);
        TextView cartao = itens.findViewById(R.id.txtCartaoCreditoPacote);
        // The card is shown masked: its first six digits, six asterisks, then its last four.
        await("the new card", () -> cartao.getText().toString().equals("555555******4444"));
        // expiracao is MMYY, so month 8 of 2031 becomes '0831'.
        String cardId = backend.db.value("SELECT card_id FROM cartao WHERE gateway = 'P' AND ultimos_digitos = '4444' AND expiracao = '0831'");
        // The card id saved for the scan must also be the one stored in the client's profile.
        assertEquals(cardId, backend.db.value("SELECT card_id FROM usuario WHERE usu_codigo = 3"));
    }

    /** Job 41: the client sees her packages and, tapping one, the sessions she used and where. */
    @Test
    public void clientSeesHerPackagesAndHowSheUsedThem() throws Exception {
        Pacotes pacotes = pacotes();
        ((TabLayout) pacotes.findViewById(R.id.stl_tabs_pacotes)).getTabAt(1).select();
        awaitRow(pacotes.findViewById(R.id.rv_meus_pacotes), "2 de 8 utilizados").performClick();
        PacoteDetalhes detalhes = opened(pacotes, PacoteDetalhes.class);
        // Worked numbers: 2 of 8 sessions used is 2 / 8 = 25 percent.
        assertEquals(25, ((ProgressBar) detalhes.findViewById(R.id.txtPacoteDetalhesProgressBar)).getProgress());
        awaitRow(detalhes.findViewById(R.id.rv_pacote_detalhes), "Serviço: Corte masculino");
        awaitRow(detalhes.findViewById(R.id.rv_pacote_detalhes), "Serviço: Barba");
        awaitRow(detalhes.findViewById(R.id.rv_pacote_detalhes), "Profissional: Carlos Almeida");
    }

    /** BuyPackage, which nothing opens, starts from its manifest entry with the package it is given. */
    @Test
    public void buyPackageOpensFromItsEntryWithThePackage() throws Exception {
        // BuyPackage reads its package from the "parcelable" extra, so the test builds one with
        // the fields that are checked.
        PacoteDisponivelParcelable pacote = new PacoteDisponivelParcelable();
        pacote.setCodigo("1");
        pacote.setDescricao(PACOTE);
        pacote.setPagonline("1");
        Intent intent = new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), BuyPackage.class.getName());
        BuyPackage buy = (BuyPackage) open(intent.putExtra("parcelable", pacote));
        // The getters must return the code, description and pag-online flag taken from the extra.
        assertEquals("1 " + PACOTE + " 1", buy.getPaccodigo() + " " + buy.getDescricao() + " " + buy.getPagonline());
    }
}
