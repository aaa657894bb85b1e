/*
 * Robolectric tests of the client's loyalty programme. Each test signs in as the same client,
 * opens Rewards or Historic, and checks what the screen shows or writes against rows in
 * backend.db. The balance is the 50 points earned in the seeded data minus the points in resgate
 * rows. The tests either add those rows by SQL before the screen opens, or expect the redemption
 * to write them. Inherited helpers such as signIn, drawer, opened, awaitRow, confirm and await
 * drive the screens and wait for their asynchronous loads.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FidelidadeTest extends CarteiraAppTest {

    /** Opens the loyalty programme from the client's drawer. */
    private static Rewards rewards() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        drawer(home, home.getString(R.string.menu_programa_fidelidade));
        // opened waits for the Rewards activity that the drawer item started and returns it.
        return opened(home, Rewards.class);
    }

    /** Job 38: the client sees her point balance and the points each appointment earned. */
    @Test
    public void clientSeesHerPointBalanceAndWhereTheyCameFrom() throws Exception {
        Rewards rewards = rewards();
        TextView total = rewards.findViewById(R.id.txtRewardsTotalPontos);
        // The balance arrives after the screen is shown, so its text is polled instead of being
        // read at once.
        await("the balance", () -> total.getText().toString().equals("50"));
        View list = rewards.findViewById(R.id.rewards_pontos_list);
        awaitRow(list, "Corte masculino");
        awaitRow(list, "Barba");
        // Only two rows are awaited by name, but the count of 3 checks one more row that is not
        // named here.
        assertEquals(3, recycler(list).getAdapter().getItemCount());
    }

    /** Job 39: redeeming a reward takes its points from the balance. */
    @Test
    public void clientRedeemsARewardAndTheBalanceDrops() throws Exception {
        Rewards rewards = rewards();
        ((TabLayout) rewards.findViewById(R.id.stl_tabs_rewards)).getTabAt(1).select();
        // Tab 1, selected just above, holds the redeemable items. Clicking the row found there
        // starts the redemption.
        awaitRow(rewards.findViewById(R.id.rewards_itens_list), "Barba grátis").performClick();
        confirm(rewards.getString(R.string.confirmar_resgate_msg, "Barba grátis"));
        awaitDialog(rewards.getString(R.string.resgate_sucesso));
        TextView total = rewards.findViewById(R.id.txtRewardsTotalPontos);
        // Worked numbers: the 50-point balance minus the 30 points this reward costs leaves 20.
        await("the new balance", () -> total.getText().toString().equals("20"));
        // The sum over the client's resgate rows shows that the redemption was written with the 30
        // points it cost.
        assertEquals("30", backend.db.value("SELECT SUM(ponto) FROM resgate WHERE cliente = 5"));
    }

    /** A reward that costs more than the balance is refused with the stand-in's message, and nothing is taken. */
    @Test
    public void aRewardCostingMoreThanTheBalanceIsRefused() throws Exception {
        // Pre-spends 30 of the 50 points, so the balance is already 20 when the screen opens.
        backend.db.update("INSERT INTO resgate (empresa, cliente, pit_codigo, ponto) VALUES (1, 5, 1, 30)");
        Rewards rewards = rewards();
        ((TabLayout) rewards.findViewById(R.id.stl_tabs_rewards)).getTabAt(1).select();
        awaitRow(rewards.findViewById(R.id.rewards_itens_list), "Pomada modeladora").performClick();
        confirm(rewards.getString(R.string.confirmar_resgate_msg_produto, "Pomada modeladora"));
        // A cost of 50 points against 20 held is refused, and the toast text is compared word for
        // word.
        awaitToast("Pontos insuficientes: Pomada modeladora custa 50 pontos e você tem 20.");
        // Only the row inserted above remains, so the refused redemption wrote nothing.
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM resgate"));
    }

    /** Historic (the tabbed twin) tells a refused redemption with the stand-in's message too. */
    @Test
    public void historicTellsARefusedRedemption() throws Exception {
        backend.db.update("INSERT INTO resgate (empresa, cliente, pit_codigo, ponto) VALUES (1, 5, 1, 30)");
        // Historic is opened straight by an Intent from the signed-in home, with no drawer item.
        // Its item list needs no tab switch.
        Activity historic = open(new Intent(signIn("cliente@example.com", "senha123"), Historic.class));
        awaitRow(historic.findViewById(R.id.rewards_itens_list), "Pomada modeladora").performClick();
        // For the same product, Historic's prompt uses confirmar_resgate_msg where Rewards uses
        // confirmar_resgate_msg_produto.
        confirm(historic.getString(R.string.confirmar_resgate_msg, "Pomada modeladora"));
        awaitToast("Pontos insuficientes: Pomada modeladora custa 50 pontos e você tem 20.");
    }
}
