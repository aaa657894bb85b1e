/*
 * Checks the commission screens against data whose rows fall 45 to 30 days before today. A
 * professional or the manager signs in and picks that period in the two date pickers; the manager
 * also picks a professional from the icAltProf menu. The test then searches and reads the
 * displayed totals as strings. tab() switches the ViewPager and returns the fragment's view once
 * laid out. date() sets each picker relative to today, so the rows stay inside the period whatever
 * day the tests run.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.fragments.TabComissao;
import br.com.cyletra.appbarber.fragments.TabComissaoComanda;
import br.com.cyletra.appbarber.fragments.TabVales;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 72-73: the commission report (Commission and its tabs, Comissoes, Relatorios) and the totals (TotalCommission, CommissionDetails). */
@Config(qualifiers = "pt-rBR")
public class ComissoesTest extends AppTest {

    /** Job 72: the professional opens Comissões from the home, picks a period, and the three tabs show their commissions, vales and comandas. */
    @Test
    public void professionalSeesCommissionsValesAndComandasOfThePeriod() throws Exception {
        // btnVisualizar opens Commission; for a professional the professional name field is
        // hidden.
        Activity home = signIn("profissional@example.com", "senha123");
        home.findViewById(R.id.btnVisualizar).performClick();
        Commission commission = follow(home, Commission.class);
        assertEquals(View.GONE, commission.findViewById(R.id.txtNomeProfissional).getVisibility());
        period(commission);
        commission.findViewById(R.id.btnPesquisarComissoes).performClick();

        // Tab 0 lists three commissions, with gross 35.00, net 32.66 and discounted 33.40 in its
        // toolbar.
        View comissoes = tab(commission, TabComissao.class, 0);
        RecyclerView list = recycler(comissoes.findViewById(R.id.comissoesList));
        await("the commissions", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Corte masculino", text(row(list, 0), R.id.txtComissaoServico));
        assertEquals("Ana Paula Ribeiro", text(row(list, 0), R.id.txtComissaoCliente));
        assertEquals("Valor da comissão: 14.40", text(row(list, 0), R.id.txtComissaoValorTotal));
        assertEquals("Total bruto\n35.00", text(comissoes, R.id.toolbar_total_valor_bruto));
        assertEquals("Total líquido\n32.66", text(comissoes, R.id.toolbar_total_valor_liquido));
        assertEquals("Total descontado\n33.40", text(comissoes, R.id.toolbar_total_valor_descontado));

        // Tab 1 totals the vales at 25.00.
        View vales = tab(commission, TabVales.class, 1);
        RecyclerView valesList = recycler(vales.findViewById(R.id.comissoesValeList));
        await("the vales", () -> valesList.getAdapter() != null);
        assertEquals("Vale Rafael - adiantamento", text(row(valesList, 0), R.id.txtValeDescricao));
        assertEquals("Total: 25.00", text(vales, R.id.toolbar_total_vale));

        // Tab 2 lists two comandas; the first is worth 21.40, leaving 33.40 - 21.40 = 12.00 for
        // the second.
        View comandas = tab(commission, TabComissaoComanda.class, 2);
        RecyclerView comandasList = recycler(comandas.findViewById(R.id.comissoesComissaoComandaList));
        await("the comandas", () -> comandasList.getAdapter() != null);
        assertEquals(2, comandasList.getAdapter().getItemCount());
        assertEquals("Valor: 21.40", text(row(comandasList, 0), R.id.txtComissaoComandaValor));
        assertEquals("Total: 33.40", text(comandas, R.id.toolbar_total_comissao_comanda));
    }

    /** Job 72 (needs buscaProfissionais): the manager picks Rafael from the menu; a comanda closed since counts at the next search. */
    @Test
    public void managerPicksAProfessionalAndAClosedComandaCounts() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        home.findViewById(R.id.btnVisualizar).performClick();
        Commission commission = follow(home, Commission.class);
        Toolbar toolbar = commission.findViewById(R.id.tbComissoes);
        // The manager's toolbar shows the professional picker item.
        assertTrue(toolbar.getMenu().findItem(R.id.icAltProf).isVisible());
        period(commission);
        pickProfessional(commission, "Rafa");
        assertEquals("Rafa", text(commission.findViewById(android.R.id.content), R.id.txtNomeProfissional));
        View comissoes = tab(commission, TabComissao.class, 0);
        // The wait ends when the gross total ends in 35.00, the figure the professional sees for
        // the same period.
        await("Rafael's commissions", () -> text(comissoes, R.id.toolbar_total_valor_bruto).endsWith("35.00"));

        // Comanda 1203 is closed (status 2) 32 days ago, inside the 45-to-30-day period, with a
        // 40.00 service item for professional 4; searching again raises the gross total from 35.00
        // to 51.00, adding 16.00.
        backend.db.update("INSERT INTO comanda (com_codigo, empresa, cliente, vlr_total, status, tpa_codigo, valor_pago, dat_cadastro, dat_fechamento)"
                + " VALUES (1203, 1, 6, 40.00, 2, 1, 40.00, CAST(CURRENT_DATE - 32 AS TIMESTAMP), CAST(CURRENT_DATE - 32 AS TIMESTAMP))");
        backend.db.update("INSERT INTO comanda_item (com_codigo, ser_codigo, profissional, vlr_unitario, valor, comissao_principal) VALUES (1203, 1, 4, 40.00, 40.00, 40.00)");
        commission.findViewById(R.id.btnPesquisarComissoes).performClick();
        View again = tab(commission, TabComissao.class, 0);
        await("the closed comanda's commission", () -> text(again, R.id.toolbar_total_valor_bruto).endsWith("51.00"));
    }

    /** Job 72's rule: with parameter 67 on, a professional may not open the commissions; a manager still may. */
    @Test
    public void parameter67KeepsProfessionalsOutOfTheCommissions() throws Exception {
        // Parameter 67 is set to '1' for company 1 before sign-in.
        backend.db.update("UPDATE parametro SET valor_principal = '1' WHERE empresa = 1 AND codigo = 67");
        Activity home = signIn("profissional@example.com", "senha123");
        // Draining what sign-in started lets the assertNull below see only what the btnVisualizar
        // tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;
        }
        home.findViewById(R.id.btnVisualizar).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.sem_permissao), ShadowToast.getTextOfLatestToast());
    }

    /** Job 73 (needs buscaProfissionais): the manager's totals (TotalCommission, from its entry) for Rafael and the period, then their details. */
    @Test
    public void managerSeesTotalsAndTheirDetails() throws Exception {
        Activity home = signIn("gestor@example.com", "senha123");
        TotalCommission total = (TotalCommission) open(new Intent(home, TotalCommission.class));
        period(total);
        pickProfessional(total, "Rafa");
        View screen = total.findViewById(android.R.id.content);
        // The balances subtract the vales: 28.00 + 7.00 - 25.00 = 10.00 gross and 25.90 + 6.76 -
        // 25.00 = 7.66 net.
        await("the totals", () -> text(screen, R.id.txtServicoBruto).equals("28.00"));
        assertEquals("26.40", text(screen, R.id.txtServicoDescontado));
        assertEquals("25.90", text(screen, R.id.txtServicoLiquido));
        assertEquals("7.00", text(screen, R.id.txtProdutoBruto));
        assertEquals("6.76", text(screen, R.id.txtProdutoLiquido));
        assertEquals("25.00", text(screen, R.id.txtValesBruto));
        assertEquals("10.00", text(screen, R.id.txtSaldoBruto));
        assertEquals("7.66", text(screen, R.id.txtSaldoLiquido));

        // CommissionDetails keeps the chosen professional and lists the same three commissions.
        total.findViewById(R.id.btnVerDetalhesComissao).performClick();
        CommissionDetails details = follow(total, CommissionDetails.class);
        assertEquals("Rafa", text(details.findViewById(android.R.id.content), R.id.txtNomeProfissional));
        View comissoes = tab(details, TabComissao.class, 0);
        RecyclerView list = recycler(comissoes.findViewById(R.id.comissoesList));
        await("the commissions", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Job 73's rule: a period without closed comandas gives zero commissions, and the vale leaves a negative balance. */
    @Test
    public void aPeriodWithOnlyAValeLeavesANegativeBalance() throws Exception {
        Activity home = signIn("profissional@example.com", "senha123");
        TotalCommission total = (TotalCommission) open(new Intent(home, TotalCommission.class));
        // From 39 to 36 days ago there is no closed comanda but there is the vale, so the gross
        // balance is 0.00 - 25.00 = -25.00.
        period(total, 39, 36);
        total.findViewById(R.id.btnPesquisarComissoes).performClick();
        View screen = total.findViewById(android.R.id.content);
        await("the totals", () -> text(screen, R.id.txtSaldoBruto).equals("-25.00"));
        assertEquals("0.00", text(screen, R.id.txtServicoBruto));
    }

    /** Comissoes (the older twin) and Relatorios, which nothing opens, work from their entries. */
    @Test
    public void olderCommissionScreensOpenFromTheirEntries() throws Exception {
        Activity home = signIn("profissional@example.com", "senha123");
        // Comissoes shows one list and a single total, 35.00 for the three commissions.
        Comissoes comissoes = (Comissoes) open(new Intent(home, Comissoes.class));
        period(comissoes);
        comissoes.findViewById(R.id.btnPesquisarComissoes).performClick();
        RecyclerView list = recycler(comissoes.findViewById(R.id.comissoesList));
        await("the commissions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("Total: 35.00", text(comissoes.findViewById(android.R.id.content), R.id.toolbar_total_valor));

        Activity relatorios = open(new Intent(home, Relatorios.class));
        // Relatorios is only checked to stay open.
        assertFalse(relatorios.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Picks the period of this file's rows (45 to 30 days ago) in the two date pickers. */
    private static void period(Activity screen) {
        period(screen, 45, 30);
    }

    private static void period(Activity screen, int desde, int ate) {
        date(screen, R.id.selDataIni, desde);
        date(screen, R.id.selDataFim, ate);
    }

    /**
     * Calendar.add with a negative day count crosses month and year ends, and Calendar.MONTH is
     * zero-based like updateDate's month, so it is passed unchanged; the positive button then sets
     * the field.
     */
    private static void date(Activity screen, int field, int diasAtras) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -diasAtras);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manager's menu item icAltProf, then the professional's row in the picker. */
    private static void pickProfessional(AppCompatActivity screen, String apelido) {
        // The menu click is repeated inside the wait until a dialog other than the one latest
        // before it appears, as the picker only shows once the professionals are in.
        Dialog before = ShadowDialog.getLatestDialog();
        await("the professionals", () -> {
            shadowOf(screen).clickMenuItem(R.id.icAltProf);
            return ShadowDialog.getLatestDialog() != before;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = recycler(dialog.findViewById(R.id.rv_filter_any));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (apelido.equals(text(row, R.id.txt_filter))) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // On no match, the nicknames seen are joined with '|' into the error together with the
        // dialog's class.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            seen.append(text(row(list, i), R.id.txt_filter)).append('|');
        }
        throw new AssertionError("no professional " + apelido + " in " + seen + " " + dialog.getClass());
    }

    /** The view of the pager's tab at the position, once shown. */
    private static View tab(AppCompatActivity screen, Class<? extends Fragment> type, int position) {
        // setCurrentItem followed by idling lets the pager create the tab; a fragment of the type
        // that has no view yet is skipped.
        ViewPager pager = screen.findViewById(R.id.container);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }



}
