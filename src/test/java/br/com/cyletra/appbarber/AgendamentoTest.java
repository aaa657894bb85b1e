package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.backend.Gateways;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-37: the client books a service, follows, cancels and pays appointments, and reads the service history. */
public class AgendamentoTest extends AppTest {

    // ------------------------------------------------------------------ job 26: service, professional and day

    /** Job 26: Agendar, a service, a professional and a day open Horarios with what it reads. */
    @Test
    public void clientPicksServiceProfessionalAndDayAndSeesTheSlotsScreen() throws Exception {
        LocalDate day = bookedDay();
        Horarios horarios = horarios("Barba", "Rafa", day);
        Intent it = horarios.getIntent();
        assertArrayEquals(new int[]{day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 2, 20, 4}, it.getIntArrayExtra("configs"));
        assertEquals("Barba", it.getStringExtra("serNome"));
        assertEquals("30.00", it.getStringExtra("serValor"));
        assertEquals(day.getDayOfWeek() == DayOfWeek.TUESDAY ? "20% de desconto às terças-feiras" : "", it.getStringExtra("descontoTexto"));
    }

    /** MenuSelecao: "Ver horários" before a service is chosen asks for one. */
    @Test
    public void seeingSlotsWithoutAServiceAsksForOne() throws Exception {
        MenuSelecao selecao = menuSelecao();
        selecao.findViewById(R.id.btnVerHorarios).performClick();
        assertEquals(selecao.getString(R.string.selecione_servico), ShadowToast.getTextOfLatestToast());
        assertNull(started(selecao, Horarios.class));
    }

    // ------------------------------------------------------------------ job 27: free slots

    /** Job 27: with a professional chosen, the day strip counts the free slots and the card lists them. */
    @Test
    public void slotsOfTheChosenProfessionalAndTheDayStrip() throws Exception {
        LocalDate day = bookedDay();
        Horarios horarios = horarios("Corte masculino", "Rafa", day);
        List<String> slots = slots(horarios, "Rafa");
        // 09:00-12:00 and 13:00-19:00, 30 minutes, every 15 minutes (parameter 5).
        assertEquals(Arrays.asList("09:00", "09:15", "09:30", "09:45", "10:00", "10:15", "10:30", "10:45", "11:00", "11:15", "11:30",
                "13:00"), slots.subList(0, 12));
        assertEquals("18:30", slots.get(slots.size() - 1));

        ChipGroup chips = horarios.findViewById(R.id.chipsContador);
        await("the day strip", () -> chips.getChildCount() > 0);
        String label = new String[]{"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"}[day.getDayOfWeek().getValue() - 1] + " " + day.getDayOfMonth();
        Chip chip = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((Chip) chips.getChildAt(i)).getText().toString().equals(label)) {
                chip = (Chip) chips.getChildAt(i);
            }
        }
        assertNotNull(label, chip);
        assertEquals(slots.size(), chip.getId());
    }

    /** Slot rule: a booked appointment takes its time (and the service's length before it) from its professional only. */
    @Test
    public void aBookedTimeIsNotOfferedForItsProfessional() throws Exception {
        Horarios horarios = horarios("Corte masculino", null, bookedDay());
        List<String> carlos = slots(horarios, "Carlos");
        for (String taken : new String[]{"14:45", "15:00", "15:15", "15:30", "15:45"}) {
            assertFalse(taken, carlos.contains(taken));
        }
        assertTrue(carlos.contains("14:30") && carlos.contains("16:00"));
        assertTrue(slots(horarios, "Rafa").contains("15:00"));
    }

    // ------------------------------------------------------------------ job 28: booking

    /** Job 28: confirming a slot with a note books it and opens its details. */
    @Test
    public void confirmingASlotBooksItAndOpensTheDetails() throws Exception {
        LocalDate day = bookedDay();
        Horarios horarios = horarios("Corte masculino", "Rafa", day);
        MaterialDialog resumo = tapSlot(horarios, "Rafa", "10:00");
        ((EditText) resumo.findViewById(R.id.edtObsAgendamento)).setText("Sem pressa");
        AgendamentoDetalhes detalhes = confirm(horarios, resumo);

        JSONObject age = backend.db.row("SELECT a.cliente, a.profissional, FORMATDATETIME(a.dat_inicio, 'yyyy-MM-dd HH:mm') AS ini,"
                + " FORMATDATETIME(a.dat_fim, 'HH:mm') AS fim, a.observacao, a.valor, a.status, i.valor AS item FROM agendamento a"
                + " JOIN comanda_item i ON i.age_codigo = a.age_codigo WHERE CAST(a.age_codigo AS VARCHAR) = ?",
                detalhes.getIntent().getStringExtra("agecodigo"));
        assertEquals("5", age.getString("cliente"));
        assertEquals("4", age.getString("profissional"));
        assertEquals(day + " 10:00", age.getString("ini"));
        assertEquals("10:30", age.getString("fim"));
        assertEquals("Sem pressa", age.getString("observacao"));
        assertEquals("40.00", age.getString("item"));
        assertEquals("1", age.getString("status"));
        await("the details", () -> ((TextView) detalhes.findViewById(R.id.txtDetalheProf)).getText().toString().equals("Rafa"));
    }

    /** Coupons: a wrong one is refused in the field; a valid one lowers the price that is booked. */
    @Test
    public void aValidCouponLowersTheBookedPriceAndAWrongOneIsRefused() throws Exception {
        Horarios horarios = horarios("Corte masculino", "Rafa", bookedDay());
        // The coupon field shows once the salon's answer (it has coupons) came: a summary opened before is opened again.
        MaterialDialog[] resumo = new MaterialDialog[1];
        await("the coupon field", () -> {
            if (resumo[0] != null) {
                resumo[0].dismiss();
            }
            resumo[0] = tapSlot(horarios, "Rafa", "10:00");
            return resumo[0].findViewById(R.id.token_layout).getVisibility() == View.VISIBLE;
        });
        MaterialDialog current = resumo[0];
        TextInputLayout token = current.findViewById(R.id.inputLayout_token);
        ((EditText) current.findViewById(R.id.edtTokenAgendamento)).setText("NAOEXISTE");
        token.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        await("the refusal", () -> "Cupom inválido.".equals(String.valueOf(token.getError())));

        ((EditText) current.findViewById(R.id.edtTokenAgendamento)).setText("BEMVINDO");
        token.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        TextView valor = current.findViewById(R.id.txtResumoValor);
        await("the discounted price", () -> valor.getText().toString().contains("36"));
        String agecodigo = confirm(horarios, current).getIntent().getStringExtra("agecodigo");
        JSONObject age = backend.db.row("SELECT valor, cupom FROM agendamento WHERE CAST(age_codigo AS VARCHAR) = ?", agecodigo);
        assertEquals("36.00", age.getString("valor"));
        assertEquals("BEMVINDO", age.getString("cupom"));
    }

    // ------------------------------------------------------------------ job 29: waiting list

    /** Job 29: a day without free slots offers the waiting list, which records the client. */
    @Test
    public void aDayWithoutSlotsPutsTheClientOnTheWaitingList() throws Exception {
        LocalDate sunday = LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        Horarios horarios = horarios("Barba", null, sunday);
        Button join = await(horarios, Button.class, horarios.getString(R.string.lista_espera));
        join.performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        await("the answer", () -> text(ShadowDialog.getLatestDialog()).startsWith("Você entrou na lista de espera"));
        JSONObject row = backend.db.row("SELECT usu_codigo, ser_codigo, profissional FROM lista_espera WHERE cliente = 5 AND data = ?",
                java.sql.Date.valueOf(sunday));
        assertEquals("3", row.getString("usu_codigo"));
        assertEquals("2", row.getString("ser_codigo"));
        assertEquals("", row.getString("profissional"));
    }

    // ------------------------------------------------------------------ jobs 30-32: my agenda, details, cancel

    /** Job 30: Minha agenda lists the client's open appointment from the stand-in. */
    @Test
    public void myAgendaListsTheOpenAppointments() throws Exception {
        MinhaAgenda agenda = minhaAgenda();
        assertEquals(backend.db.value("SELECT COUNT(*) FROM agendamento WHERE cliente = 5 AND status = 1 AND dat_fim >= LOCALTIMESTAMP"),
                String.valueOf(((ViewGroup) agenda.findViewById(R.id.container_card_agendamento)).getChildCount()));
        View card = nextAppointment(agenda);
        assertEquals("Corte + barba", ((TextView) card.findViewById(R.id.ageNomeSer)).getText().toString());
        assertEquals("Carlos", ((TextView) card.findViewById(R.id.ageProfSer)).getText().toString());
        assertEquals("60.00", ((TextView) card.findViewById(R.id.duracao)).getText().toString());
    }

    /** Job 31: tapping the appointment shows its date, professional, service, value and length. */
    @Test
    public void appointmentDetailsShowTheBooking() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        assertEquals("Corte + barba", text(detalhes, R.id.txtDetalheServico));
        assertEquals("Carlos", text(detalhes, R.id.txtDetalheProf));
        assertEquals(bookedDay().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 15:00", text(detalhes, R.id.txtDetalheDatIni));
        assertEquals("R$ 60,00", text(detalhes, R.id.txtDetalheValor));
        assertEquals("50 minutos", text(detalhes, R.id.txtDetalheDuracao));
    }

    /** Job 32: cancelling closes the appointment, returns to Minha agenda, and its time is offered again. */
    @Test
    public void cancellingTheAppointmentFreesItsTime() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        detalhes.findViewById(R.id.btnCancelarAgendamento).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        Intent[] back = new Intent[1];
        await("the return to Minha agenda", () -> (back[0] = started(detalhes, MinhaAgenda.class)) != null);
        assertEquals("Agendamento cancelado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", backend.db.value("SELECT status FROM agendamento WHERE age_codigo = 2"));
        assertEquals("0", backend.db.value("SELECT ativo FROM comanda_item WHERE age_codigo = 2"));

        // Booking again from Minha agenda's drawer, Carlos's 15:00 is free again.
        MinhaAgenda agenda = (MinhaAgenda) open(back[0]);
        drawer(agenda, agenda.getString(R.string.menu_agendar));
        MenuSelecao selecao = follow(agenda, MenuSelecao.class);
        assertTrue(slots(choose(selecao, "Corte + barba", "Carlos", bookedDay()), "Carlos").contains("15:00"));
    }

    // ------------------------------------------------------------------ jobs 33-34: reminder and calendar

    /**
     * Job 33: a reminder 23 h 15 before (the day before) sets an alarm and a Notificacao row that keeps the appointment's
     * day; when it fires the client is notified and the row goes.
     */
    @Test
    public void aReminderRingsBeforeTheAppointment() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        detalhes.findViewById(R.id.layout_lembrete).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker_not_hour)).setValue(24);
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertEquals(detalhes.getString(R.string.lembrete_adicionado), ShadowToast.getTextOfLatestToast());
        assertEquals(detalhes.getString(R.string.detalhes_remove_lembrete), text(detalhes, R.id.txtAddLembrete));
        assertEquals(1, reminders());
        LocalDate day = bookedDay();
        assertEquals("the appointment's day (month from 0)", day.getDayOfMonth() + "/" + (day.getMonthValue() - 1) + "/" + day.getYear(),
                DatabaseUtils.stringForQuery(new Banco(detalhes).getReadableDatabase(), "SELECT Age_Data FROM Notificacao", null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) detalhes.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth() - 1, 15, 45, 0);
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) detalhes.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, reminders());
    }

    /** Job 34: "add to calendar" hands the appointment to the device calendar. */
    @Test
    public void addingToTheCalendarInsertsTheEvent() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        detalhes.findViewById(R.id.layout_calendar).performClick();
        Intent event = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Corte + barba", event.getStringExtra(CalendarContract.Events.TITLE));
        long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(50, Math.round((event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin) / 60_000.0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(begin);
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(bookedDay().getDayOfMonth(), at.get(Calendar.DAY_OF_MONTH));
    }

    // ------------------------------------------------------------------ jobs 35-36: online payment (billing answers unpaid)

    /** Job 35: paying with the saved pagar.me card is refused by the gateway; the appointment stays unpaid. */
    @Test
    public void payingWithTheSavedCardIsRefused() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        await("the saved card", () -> text(detalhes, R.id.txtPagamentoOnline).equals("411111******1111"));
        assertEquals(detalhes.getString(R.string.detalhes_clique_pagar), text(detalhes, R.id.txtAdicionarPagamentoOnline));
        detalhes.findViewById(R.id.layout_pagamento).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        await("the refusal", () -> detalhes.getString(R.string.falha_pagamento).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.db.value("SELECT pag_online FROM comanda_item WHERE age_codigo = 2"));
    }

    /** Job 35, paid (test switch): the payment is recorded on the appointment's item and the screen says it is paid. */
    @Test
    public void aPaidPaymentIsRecordedOnTheAppointment() throws Exception {
        Gateways.PAID = true;
        AgendamentoDetalhes detalhes = detalhes();
        await("the saved card", () -> text(detalhes, R.id.txtPagamentoOnline).equals("411111******1111"));
        detalhes.findViewById(R.id.layout_pagamento).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        await("the payment", () -> detalhes.getString(R.string.detalhes_pagamento_pago).equals(text(detalhes, R.id.txtAdicionarPagamentoOnline)));
        JSONObject item = backend.db.row("SELECT i.pag_online, i.card_id, t.status FROM comanda_item i JOIN transacao t"
                + " ON t.id_transaction = i.id_transaction WHERE i.age_codigo = 2");
        assertEquals("1", item.getString("pag_online"));
        assertEquals("card_local_ana", item.getString("card_id"));
        assertEquals("paid", item.getString("status"));
    }

    /** Job 35, change card: removing the saved card unlinks it from the client, and the next payment asks for a card. */
    @Test
    public void removingTheSavedCardUnlinksIt() throws Exception {
        AgendamentoDetalhes detalhes = detalhes();
        await("the saved card", () -> detalhes.findViewById(R.id.btnAlterarInserirCartao).getVisibility() == View.VISIBLE);
        detalhes.findViewById(R.id.btnAlterarInserirCartao).performClick();
        await("the removal", () -> detalhes.getString(R.string.detalhes_cartao_informado).equals(text(detalhes, R.id.txtPagamentoOnline)));
        assertEquals("", backend.db.value("SELECT card_id FROM usuario WHERE usu_codigo = 3"));
        assertEquals("", new Funcoes(detalhes).RecuperaPreferencias("cardid"));
    }

    /** Job 35, new card: the scanned card is hashed with the key the (local) gateway hands out, then refused. */
    @Test
    public void aScannedCardIsHashedWithTheGatewaysKeyAndRefused() throws Exception {
        backend.db.update("UPDATE usuario SET card_id = '' WHERE usu_codigo = 3");
        AgendamentoDetalhes detalhes = detalhes();
        detalhes.findViewById(R.id.layout_pagamento).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        Intent scan = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(io.card.payment.CardIOActivity.class.getName(), scan.getComponent().getClassName());
        Intent result = new Intent().putExtra("io.card.payment.scanResult",
                new CreditCard("4111111111111111", 12, 2030, "123", "", "ANA P RIBEIRO"));
        shadowOf(detalhes).receiveResult(scan, Activity.RESULT_OK, result);
        await("the refusal", () -> detalhes.getString(R.string.falha_pagamento).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.db.value("SELECT pag_online FROM comanda_item WHERE age_codigo = 2"));
    }

    /** Job 36: with the ContaStar wallet on but the account not active, the wallet payment is not offered. */
    @Test
    public void theWalletIsNotOfferedWhileTheAccountIsNotActive() throws Exception {
        backend.db.update("UPDATE parametro SET valor_principal = '1' WHERE empresa = 1 AND codigo = 93");
        AgendamentoDetalhes detalhes = detalhes();
        assertFalse(Utils.CONTASTAR_STATUS_ATIVO.equals(new Funcoes(detalhes).RecuperaPreferencias("CONTASTAR_STATUS")));
        assertEquals(View.GONE, detalhes.findViewById(R.id.layout_pagamento_contastar).getVisibility());
        assertEquals(View.VISIBLE, detalhes.findViewById(R.id.layout_pagamento).getVisibility());
    }

    /** Job 36, active account (test switch): the wallet's main card is offered and opens the wallet payment with its items. */
    @Test
    public void anActiveWalletOffersItsMainCardAndOpensThePayment() throws Exception {
        backend.db.update("UPDATE parametro SET valor_principal = '1' WHERE empresa = 1 AND codigo = 93");
        Gateways.PAID = true;
        AgendamentoDetalhes detalhes = detalhes();
        await("the wallet's card", () -> text(detalhes, R.id.txtPagamentoOnline_contastar).equals("555555******4444"));
        detalhes.findViewById(R.id.layout_pagamento_contastar).performClick();
        Payment payment = (Payment) open(started(detalhes, Payment.class));
        assertEquals("cc_local_ana", payment.getIntent().getStringExtra("cardId"));
        assertEquals(1, ((RecyclerView) payment.findViewById(R.id.listItensPayment)).getAdapter().getItemCount());
        await("the main card on the payment", () -> text(payment, R.id.txtCartaoCreditoPayment).equals("555555******4444"));
    }

    // ------------------------------------------------------------------ job 37: history

    /** Job 37: the detailed history of a period lists the client's services; a row shows its details. */
    @Test
    public void theHistoryListsTheServicesOfThePeriod() throws Exception {
        SuperRecyclerView list = historico(0);
        String period = "cliente = 5 AND dat_inicio BETWEEN LOCALTIMESTAMP - INTERVAL '30' DAY AND LOCALTIMESTAMP";
        assertEquals(backend.db.value("SELECT COUNT(*) FROM agendamento WHERE " + period), String.valueOf(list.getAdapter().getItemCount()));
        // seed.sql's appointment 1: Rafa, a week ago, done and paid in cash.
        int row = Integer.parseInt(backend.db.value("SELECT COUNT(*) FROM agendamento WHERE " + period
                + " AND dat_inicio < (SELECT dat_inicio FROM agendamento WHERE age_codigo = 1)"));
        RecyclerView rows = recycler(list);
        layout(rows.getRootView());
        assertEquals("Corte masculino", ((TextView) rows.getChildAt(row).findViewById(R.id.histServico)).getText().toString());
        rows.getChildAt(row).performClick();
        String detalhes = text(ShadowDialog.getLatestDialog());
        assertTrue(detalhes, detalhes.contains("Rafa") && detalhes.contains("Realizado") && detalhes.contains("Dinheiro"));
    }

    /** Job 37, summary: the totals per done service and their sum. */
    @Test
    public void theHistorySummaryTotalsTheDoneServices() throws Exception {
        SuperRecyclerView list = historico(1);
        String done = " FROM agendamento a JOIN servico s ON s.ser_codigo = a.ser_codigo WHERE a.cliente = 5 AND a.status = 2"
                + " AND a.dat_inicio BETWEEN LOCALTIMESTAMP - INTERVAL '30' DAY AND LOCALTIMESTAMP";
        assertEquals(backend.db.value("SELECT COUNT(DISTINCT s.descricao)" + done), String.valueOf(list.getAdapter().getItemCount()));
        Activity activity = (Activity) list.getContext();
        assertEquals(activity.getString(R.string.total) + ": " + backend.db.value("SELECT CAST(SUM(a.valor) AS DECIMAL(10,2))" + done),
                text(activity, R.id.toolbar_title_botton));
    }

    /** Historic (the tabbed twin) opens from its manifest entry with its two tabs and the client's point balance. */
    @Test
    public void historicOpensFromItsEntry() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        Activity historic = open(new Intent(home, Historic.class));
        TabLayout tabs = historic.findViewById(R.id.stl_tabs_rewards);
        assertEquals(2, tabs.getTabCount());
        TextView total = historic.findViewById(R.id.txtRewardsTotalPontos);
        await("the balance", () -> total.getText().toString().equals("50"));
    }

    // ------------------------------------------------------------------ MenuPrincipal forgets the chosen day

    /** Back on the home menu, the day Horarios remembered is forgotten (the day as well as the month and year). */
    @Test
    public void theHomeMenuForgetsTheDayHorariosRemembered() throws Exception {
        Horarios horarios = horarios("Barba", null, bookedDay());
        Funcoes funcoes = new Funcoes(horarios);
        assertTrue(funcoes.RecuperaPreferenciasInt("diaHorario") > 0);
        open(new Intent(horarios, MenuPrincipal.class));
        for (String key : new String[]{"diaHorario", "mesHorario", "anoHorario"}) {
            assertFalse(key, horarios.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).contains(key));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the app's background tasks end inside this test, so that none answers into the next one. */
    @After
    public void settle() throws Exception {
        Gateways.PAID = false;
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day of Ana's next appointment (Carlos, Corte + barba, 15:00-15:50), never a Sunday. */
    private LocalDate bookedDay() throws Exception {
        return LocalDate.parse(backend.db.value("SELECT CAST(CAST(dat_inicio AS DATE) AS VARCHAR) FROM agendamento WHERE age_codigo = 2"));
    }

    private MenuSelecao menuSelecao() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        home.findViewById(R.id.btnAgendar).performClick();
        return follow(home, MenuSelecao.class);
    }

    /** Signs Ana in and goes through Agendar to Horarios; profissional null = any. */
    private Horarios horarios(String servico, String profissional, LocalDate day) throws Exception {
        return choose(menuSelecao(), servico, profissional, day);
    }

    /** On MenuSelecao: the day in the picker, the service and the professional in their lists, then "Ver horários". */
    private Horarios choose(MenuSelecao selecao, String servico, String profissional, LocalDate day) throws Exception {
        EditText edtServico = selecao.findViewById(R.id.edt_selecao_servico);
        String carregando = selecao.getString(R.string.carregando_servico);
        selecao.findViewById(R.id.edt_selecao_data).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the services", () -> !carregando.contentEquals(edtServico.getHint()));
        edtServico.performClick();
        pick(servico);
        View edtProfissional = selecao.findViewById(R.id.edt_selecao_profissional);
        await("the professionals", edtProfissional::isEnabled);
        if (profissional != null) {
            edtProfissional.performClick();
            pick(profissional);
        }
        selecao.findViewById(R.id.btnVerHorarios).performClick();
        return follow(selecao, Horarios.class);
    }

    /** Taps the row of the open list dialog that shows the text. */
    private static void pick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = recycler(dialog.findViewById(R.id.rv_filter_any));
        await("the list " + text, () -> {
            layout(dialog.getWindow().getDecorView());
            return find(list, TextView.class, text) != null;
        });
        View row = find(list, TextView.class, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The slot times of a professional's card, once the slots are shown. */
    private static List<String> slots(Horarios horarios, String profissional) {
        ViewGroup container = horarios.findViewById(R.id.containerHorarios);
        await("the slots", () -> card(container, profissional) != null);
        List<String> times = new ArrayList<>();
        ViewGroup grid = card(container, profissional).findViewById(R.id.layoutHorarios);
        for (int i = 0; i < grid.getChildCount(); i++) {
            times.add(((Button) grid.getChildAt(i).findViewById(R.id.btnHorarios)).getText().toString());
        }
        return times;
    }

    private static View card(ViewGroup container, String profissional) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView nome = container.getChildAt(i).findViewById(R.id.nomeCardProfissional);
            if (nome != null && nome.getText().toString().equals(profissional)) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a slot and answers the booking summary. */
    private static MaterialDialog tapSlot(Horarios horarios, String profissional, String hora) {
        slots(horarios, profissional);
        ViewGroup grid = card(horarios.findViewById(R.id.containerHorarios), profissional).findViewById(R.id.layoutHorarios);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = grid.getChildAt(i).findViewById(R.id.btnHorarios);
            if (button.getText().toString().equals(hora)) {
                button.performClick();
            }
        }
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the summary and opens the details the booking leads to. */
    private static AgendamentoDetalhes confirm(Horarios horarios, MaterialDialog resumo) throws Exception {
        DialogActionExtKt.getActionButton(resumo, WhichButton.POSITIVE).performClick();
        Intent[] next = new Intent[1];
        await("the booking", () -> (next[0] = started(horarios, AgendamentoDetalhes.class)) != null);
        return (AgendamentoDetalhes) open(next[0]);
    }

    /** The next activity of that class the given one started (skipping others, such as permission requests), or null. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private MinhaAgenda minhaAgenda() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        if ("1".equals(backend.db.value("SELECT valor_principal FROM parametro WHERE empresa = 1 AND codigo = 93"))) {
            // The home screen fetches the wallet's status in the background; the details read it.
            Funcoes funcoes = new Funcoes(home);
            await("the wallet's status", () -> !funcoes.RecuperaPreferencias("CONTASTAR_STATUS").isEmpty());
        }
        home.findViewById(R.id.btnVisualizar).performClick();
        MinhaAgenda agenda = follow(home, MinhaAgenda.class);
        await("the appointments", () -> ((ViewGroup) agenda.findViewById(R.id.container_card_agendamento)).getChildCount() > 0);
        return agenda;
    }

    /** The card of Ana's next appointment (seed.sql's 2) in Minha agenda. */
    private View nextAppointment(MinhaAgenda agenda) throws Exception {
        String inicio = bookedDay().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 15:00";
        ViewGroup cards = agenda.findViewById(R.id.container_card_agendamento);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (((TextView) cards.getChildAt(i).findViewById(R.id.ageDataSer)).getText().toString().equals(inicio)) {
                return cards.getChildAt(i).findViewById(R.id.card_meu_agendamento);
            }
        }
        throw new AssertionError("no card for " + inicio);
    }

    /** Minha agenda, then the details of Ana's next appointment, loaded. */
    private AgendamentoDetalhes detalhes() throws Exception {
        MinhaAgenda agenda = minhaAgenda();
        nextAppointment(agenda).performClick();
        AgendamentoDetalhes detalhes = follow(agenda, AgendamentoDetalhes.class);
        await("the details", () -> !text(detalhes, R.id.txtDetalheServico).isEmpty());
        return detalhes;
    }

    /** Historico from the drawer, the period from 30 days ago to now, the report type, then its list. */
    private SuperRecyclerView historico(int tipo) throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        drawer(home, home.getString(R.string.menu_historico));
        Historico historico = follow(home, Historico.class);
        shadowOf(Looper.getMainLooper()).idle();
        historico.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate from = LocalDate.now().minusDays(30);
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) historico.findViewById(R.id.selRelatorio)).setSelection(tipo);
        historico.findViewById(R.id.btnConfirmaHistorico).performClick();
        await("the report", () -> {
            SuperRecyclerView list = historico.findViewById(R.id.rv_list);
            return list != null && list.getAdapter() != null;
        });
        return historico.findViewById(R.id.rv_list);
    }

    /** Rows of Notificacao, the app's reminder table. */
    private static int reminders() {
        Cursor cursor = new Banco(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT * FROM Notificacao", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The message of a shown dialog, or "". */
    private static String text(Dialog dialog) {
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.md_text_message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for a view of the type with the text to show up under the activity. */
    private static <T extends TextView> T await(Activity activity, Class<T> type, String text) {
        await(text, () -> find(activity.getWindow().getDecorView(), type, text) != null);
        return find(activity.getWindow().getDecorView(), type, text);
    }

    /** The first shown view of the type with the text under root. */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a window out at phone size, so that its lists make their rows. */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
