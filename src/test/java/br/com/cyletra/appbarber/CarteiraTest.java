/*
 * Tests a client's card wallet on the ContaStar gateway: listing, deleting, picking and adding
 * cards, including the case where the account is created with the first card and the failure
 * cases. contaStar switches the salon's wallet parameter on and signs in the fixture client, and
 * cartoes walks from the drawer through Ajuda to the card list. Gateways.PAID is reset to false
 * around every test by the superclass, so each test that needs gateway calls to succeed sets it to
 * true first. Results are checked in the cartao and usuario tables and in the intent a picking
 * screen returns.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.cyletra.appbarber.backend.Gateways;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarteiraTest extends CarteiraAppTest {
    /**
     * Ana's fixture card as the list shows it, used both to find its row and to build the
     * confirmation texts.
     */
    private static final String CARTAO_ANA = "555555******4444";

    /** The salon has the ContaStar wallet on (parameter 93, whose second value is its ContaStar user); Ana signs in. */
    private Activity contaStar() throws Exception {
        // Parameter 93 is updated before sign-in, so it is already in place when the first screen
        // of the session opens.
        backend.db.update("UPDATE parametro SET valor_principal = '1', valor_secundario = 'usr_local_studio' WHERE empresa = 1 AND codigo = 93");
        return signIn("cliente@example.com", "senha123");
    }

    /** Ajuda's "formas de pagamento" opens the client's ContaStar cards. */
    private static CreditCardsActivity cartoes(Activity home) throws Exception {
        drawer(home, home.getString(R.string.menu_ajuda));
        // opened passes over any other activity started along the way, such as a permission
        // request.
        Ajuda ajuda = opened(home, Ajuda.class);
        ajuda.findViewById(R.id.card_ajuda_formas_pagamento).performClick();
        return opened(ajuda, CreditCardsActivity.class);
    }

    /** Job 42: from Ajuda the client sees her ContaStar cards and deletes one. */
    @Test
    public void clientSeesHerContaStarCardsAndDeletesOne() throws Exception {
        // Gateway calls are set to succeed; the last test keeps the default false and gets a 401
        // refusal instead.
        Gateways.PAID = true;
        CreditCardsActivity cartoes = cartoes(contaStar());
        awaitRow(cartoes.findViewById(R.id.rv_creditcards), CARTAO_ANA).performClick();
        // The dialog is found by the same string resource the screen formats with the card number.
        confirm(cartoes.getString(R.string.excluir_cartao_credito, CARTAO_ANA));
        awaitToast("Cartão excluído com sucesso.");
        // Deleting keeps the card's row and sets ativo to 0.
        assertEquals("0", backend.db.value("SELECT ativo FROM cartao WHERE card_id = 'cc_local_ana'"));
    }

    /** A screen picking a card gets back the tapped card's id, number and brand. */
    @Test
    public void pickingACardReturnsItsIdNumberAndBrand() throws Exception {
        Gateways.PAID = true;
        // The mode extra set to 2 opens the list for picking, so a tap asks to select the card
        // instead of to delete it.
        CreditCardsActivity cartoes = (CreditCardsActivity) open(new Intent(contaStar(), CreditCardsActivity.class).putExtra("mode", 2));
        awaitRow(cartoes.findViewById(R.id.rv_creditcards), CARTAO_ANA).performClick();
        confirm("Deseja selecionar o cartão " + CARTAO_ANA + "?");
        ShadowActivity shadow = shadowOf(cartoes);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The three extras are joined into one string so that a single assertion checks id, number
        // and brand together.
        assertEquals("cc_local_ana " + CARTAO_ANA + " mastercard", result.getStringExtra("cardId") + " "
                + result.getStringExtra("cardNumber") + " " + result.getStringExtra("cardBrand"));
    }

    /** Job 43: the client adds a card to her ContaStar wallet; back in the wallet both cards show. */
    @Test
    public void clientAddsACardToHerContaStarWallet() throws Exception {
        Gateways.PAID = true;
        CreditCardsActivity cartoes = cartoes(contaStar());
        // Waiting for the existing card first makes sure the list has loaded before the add button
        // is used.
        awaitRow(cartoes.findViewById(R.id.rv_creditcards), CARTAO_ANA);
        cartoes.findViewById(R.id.btnAddNewCreditCard).performClick();
        Intent add = startedForResult(cartoes, NewCreditCardActivity.class.getName());
        NewCreditCardActivity novo = (NewCreditCardActivity) open(add);
        fill(novo, "4111111111111111", "1230");
        novo.findViewById(R.id.btnAddNewCreditCard).performClick();
        awaitToast("Cartão cadastrado com sucesso.");
        assertTrue(novo.isFinishing());
        // The new card is stored as visa, with the expiry as the typed digits and principal set to
        // 1.
        assertEquals("visa 1230 1", backend.db.value("SELECT bandeira || ' ' || expiracao || ' ' || principal FROM cartao"
                + " WHERE gateway = 'C' AND cliente_externo = 'cli_local_ana' AND ultimos_digitos = '1111'"));
        // The new-card screen's result is handed back by hand so the wallet reloads with both
        // cards.
        shadowOf(cartoes).receiveResult(add, shadowOf(novo).getResultCode(), shadowOf(novo).getResultIntent());
        awaitRow(cartoes.findViewById(R.id.rv_creditcards), "411111******1111");
        awaitRow(cartoes.findViewById(R.id.rv_creditcards), CARTAO_ANA);
    }

    /** Job 43, a client with no ContaStar account yet: it is opened with the card and kept in her profile. */
    @Test
    public void aFirstCardOpensTheClientsContaStarAccount() throws Exception {
        Gateways.PAID = true;
        // An empty contastar_id makes user 3 a client who has no ContaStar account yet.
        backend.db.update("UPDATE usuario SET contastar_id = '' WHERE usu_codigo = 3");
        CreditCardsActivity cartoes = cartoes(contaStar());
        cartoes.findViewById(R.id.btnAddNewCreditCard).performClick();
        NewCreditCardActivity novo = (NewCreditCardActivity) open(startedForResult(cartoes, NewCreditCardActivity.class.getName()));
        fill(novo, "4111111111111111", "1230");
        novo.findViewById(R.id.btnAddNewCreditCard).performClick();
        awaitToast("Cartão cadastrado com sucesso.");
        String conta = backend.db.value("SELECT cliente_externo FROM cartao WHERE gateway = 'C' AND ultimos_digitos = '1111'");
        // The account id the server gave the card must also be saved in the app's preferences
        // under usucontastarid.
        assertEquals(conta, new Funcoes(novo).RecuperaPreferencias("usucontastarid"));
        // The profile row is written asynchronously, so it is polled; the database call's checked
        // exception is wrapped so the lambda can throw it.
        await("the account kept in the profile", () -> {
            try {
                return conta.equals(backend.db.value("SELECT contastar_id FROM usuario WHERE usu_codigo = 3"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** An incomplete or past expiry is refused on the form; with the account not active the wallet refuses the card. */
    @Test
    public void aPastExpiryOrAnInactiveAccountAddsNoCard() throws Exception {
        // PAID is still false here, so a card that passes the form is later refused by the
        // gateway.
        NewCreditCardActivity novo = (NewCreditCardActivity) open(new Intent(contaStar(), NewCreditCardActivity.class));
        // Only two expiry digits are given, which the form rejects before any request is made.
        fill(novo, "4111111111111111", "12");
        novo.findViewById(R.id.btnAddNewCreditCard).performClick();
        assertEquals("Expiração Inválida", String.valueOf(((TextInputLayout) novo.findViewById(R.id.layoutNewCreditCardExpiration)).getError()));
        ((EditText) novo.findViewById(R.id.edtNewCreditCardExpiration)).setText("");
        ((EditText) novo.findViewById(R.id.edtNewCreditCardExpiration)).setText("1220");
        // 1220 is a full expiry but a past one, and it is rejected with the same error.
        novo.findViewById(R.id.btnAddNewCreditCard).performClick();
        assertEquals("Expiração Inválida", String.valueOf(((TextInputLayout) novo.findViewById(R.id.layoutNewCreditCardExpiration)).getError()));
        ((EditText) novo.findViewById(R.id.edtNewCreditCardExpiration)).setText("");
        ((EditText) novo.findViewById(R.id.edtNewCreditCardExpiration)).setText("1230");
        novo.findViewById(R.id.btnAddNewCreditCard).performClick();
        // A valid expiry reaches the wallet, which answers 401 while the gateway is unpaid.
        awaitToast("Falha ao cadastrar. Erro: 401");
        assertFalse(novo.isFinishing());
        // Only the fixture's existing ContaStar card remains.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM cartao WHERE gateway = 'C'"));
    }

    /** Types the card's data as a user does; the fields' masks format them. */
    private static void fill(NewCreditCardActivity novo, String numero, String validade) {
        ((EditText) novo.findViewById(R.id.edtNewCreditCardNumber)).setText(numero);
        ((EditText) novo.findViewById(R.id.edtNewCreditCardName)).setText("ANA P RIBEIRO");
        ((EditText) novo.findViewById(R.id.edtNewCreditCardExpiration)).setText(validade);
        ((EditText) novo.findViewById(R.id.edtNewCreditCardCVV)).setText("123");
        ((EditText) novo.findViewById(R.id.edtNewCreditCardCPF)).setText("39053344705");
        ((EditText) novo.findViewById(R.id.edtNewCreditCardNascimento)).setText("25071992");
    }
}
