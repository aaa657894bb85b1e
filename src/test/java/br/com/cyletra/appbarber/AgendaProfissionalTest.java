package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.adapters.ProntuarioAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 53-62: the professional's agenda, the appointment sheet and the client's records. Rafael's agenda holds
 * Marina's appointment tomorrow (seed appointment 3), Ana's done one a week ago (1, with a record) and, on
 * workingDay(), a blocked 14:00-15:00 (seed-agenda.sql).
 */
public class AgendaProfissionalTest extends AppTest {

    /** Job 53: the professional's agenda shows a day's appointments and its free times; a blocked period opens nothing. */
    @Test
    public void professionalSeesTheDaysAppointmentsAndFreeTimes() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        assertEquals("Rafael Lima", text(agenda, R.id.txt_agenda_profissional));
        step(agenda, days(workingDay()));
        assertTrue(texts(list(agenda)).contains("Bloqueado"));
        List<String> livres = freeTimes(agenda);
        for (String hora : new String[]{"09:00", "11:45", "13:00", "13:45", "15:00", "18:45"}) {
            assertTrue(hora + " in " + livres, livres.contains(hora));
        }
        for (String hora : new String[]{"08:45", "12:00", "14:00", "14:45", "19:00"}) {
            assertFalse(hora + " in " + livres, livres.contains(hora));
        }
        shadowOf(agenda).clearNextStartedActivities();
        rowContaining(list(agenda), "Bloqueado").performClick();
        assertNull(shadowOf(agenda).getNextStartedActivity());
    }

    /** Job 53: a manager shows another professional's agenda; a tap on an appointment opens its sheet. */
    @Test
    public void managerPicksAnotherProfessionalAndOpensAnAppointment() throws Exception {
        Agenda agenda = agendaOf("gestor@example.com");
        step(agenda, 1);
        assertFalse(texts(list(agenda)).contains("Marina Souza"));
        agenda.findViewById(R.id.layout_agenda_profissional).performClick();
        rowContaining(latestDialog(), "Rafael Lima").performClick();
        await("Rafael's agenda", () -> texts(list(agenda)).contains("Marina Souza"));
        assertEquals("Rafael Lima", text(agenda, R.id.txt_agenda_profissional));
        String linha = texts(rowContaining(list(agenda), "Marina Souza"));
        assertTrue(linha, linha.contains("Corte masculino") && linha.contains("10:00 - 10:30") && linha.contains("Agendado"));
        rowContaining(list(agenda), "Marina Souza").performClick();
        Intent sheet = shadowOf(agenda).getNextStartedActivity();
        assertEquals(AppointmentDetails.class.getName(), sheet.getComponent().getClassName());
        assertEquals("3", sheet.getStringExtra("agecodigo"));
    }

    /** Job 54: the sheet shows the client, service, time, price, note, origin, phone and confirmation. */
    @Test
    public void appointmentSheetShowsTheAppointment() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        String shown = texts(sheet.getWindow().getDecorView());
        for (String expected : new String[]{"Marina Souza", "Corte masculino", "10:00 - 10:30", "R$ 40,00", "Primeira vez no salão.",
                "Android", "30 MIN", "(11) 99444-4444"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }
        assertTrue(((SwitchCompat) sheet.findViewById(R.id.switchConfirmado)).isChecked());
    }

    /** Job 55: the confirmation and preferred-professional rows turn their flags over in the store. */
    @Test
    public void confirmAndPreferenceToggleTheFlags() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        sheet.findViewById(R.id.layout_appointment_confirm).performClick();
        await("the confirmation toggled", () -> marina("confirmado").equals("0"));
        sheet.findViewById(R.id.layout_appointment_preferencia).performClick();
        await("the preference toggled", () -> marina("preferencia").equals("0"));
    }

    /** Job 56: marking the client absent sets status 5 and closes the sheet for the agenda to reload. */
    @Test
    public void markingAbsentSetsStatusFive() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        sheet.findViewById(R.id.layout_ausente).performClick();
        positive(ShadowDialog.getLatestDialog());
        await("the sheet to close", sheet::isFinishing);
        assertEquals("5", marina("status"));
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }

    /** Job 57: cancelling without a reason says so and changes nothing; with one the appointment is cancelled. */
    @Test
    public void cancellingNeedsAReasonAndStoresIt() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        sheet.findViewById(R.id.layout_cancelar).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertEquals(sheet.getString(R.string.informe_motivo), ShadowToast.getTextOfLatestToast());
        assertEquals("1", marina("status"));

        sheet.findViewById(R.id.layout_cancelar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtMotivoComanda)).setText("Cliente viajou");
        positive(dialog);
        await("the sheet to close", sheet::isFinishing);
        assertEquals("3", marina("status"));
        assertEquals("Cliente viajou", marina("motivo"));
    }

    /** Job 58: the note typed on the sheet is saved. */
    @Test
    public void noteIsSaved() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        ((TextView) sheet.findViewById(R.id.txt_appointment_obs)).setText("Quer manter o comprimento");
        sheet.findViewById(R.id.salvar_obs_icon).performClick();
        await("the note saved", () -> marina("observacao").equals("Quer manter o comprimento"));
    }

    /** Job 59: the reminder opens WhatsApp with the client's number and the appointment. */
    @Test
    public void whatsappReminderOpensWhatsapp() throws Exception {
        AppointmentDetails sheet = sheetOfMarina();
        sheet.findViewById(R.id.layout_appointment_reminder_whatsapp).performClick();
        Intent whatsapp = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString(), whatsapp.getDataString().startsWith("http://api.whatsapp.com/send?phone=5511994444444&text="));
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("Corte masculino"));
    }

    /** Job 60: a free time opens the booking; without a service it says so; the booking is stored and takes the time. */
    @Test
    public void bookingAFreeTimeStoresTheAppointment() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        Calendar dia = workingDay();
        step(agenda, days(dia));
        NewSchedule booking = booking(agenda, "11:00");
        assertEquals("11:00", text(booking, R.id.hora_schedule));
        booking.findViewById(R.id.btnConfirmar).performClick();
        assertEquals(booking.getString(R.string.selecione_servico), ShadowToast.getTextOfLatestToast());

        booking.findViewById(R.id.servico_schedule).performClick();
        rowContaining(latestDialog(), "Barba").performClick();
        booking.findViewById(R.id.cliente_schedule).performClick();
        rowContaining(latestDialog(), "Ana Paula Ribeiro").performClick();
        booking.findViewById(R.id.btnConfirmar).performClick();
        await("the booking", booking::isFinishing);
        JSONObject stored = backend.db.row("SELECT cliente, ser_codigo, FORMATDATETIME(dat_inicio, 'dd/MM/yyyy HH:mm') AS inicio"
                + " FROM agendamento WHERE profissional = 4 AND age_codigo >= 100");
        assertEquals("5", stored.getString("cliente"));
        assertEquals("2", stored.getString("ser_codigo"));
        assertEquals(String.format("%1$td/%1$tm/%1$tY 11:00", dia), stored.getString("inicio"));

        deliverResult(agenda, booking);
        await("the agenda reloaded", () -> texts(list(agenda)).contains("Ana Paula Ribeiro"));
        await("the time taken", () -> !freeTimes(agenda).contains("11:00") && freeTimes(agenda).contains("11:30"));
    }

    /** Job 60: a client registered from the booking (NovoCliente) comes back to it and is booked. */
    @Test
    public void bookingANewClient() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        step(agenda, days(workingDay()));
        NewSchedule booking = booking(agenda, "11:00");
        await("the add-client button", () -> booking.findViewById(R.id.cliente_add_icon).getVisibility() == View.VISIBLE);
        booking.findViewById(R.id.cliente_add_icon).performClick();
        NovoCliente novo = follow(booking, NovoCliente.class);
        ((TextView) novo.findViewById(R.id.edtNovoClienteNome)).setText("Paulo Mendes");
        ((TextView) novo.findViewById(R.id.edtNovoClienteCelular)).setText("11 99666-6666");
        novo.findViewById(R.id.fabSalvarNovoCliente).performClick();
        await("the client registered", novo::isFinishing);
        deliverResult(booking, novo);
        assertEquals("Paulo Mendes", text(booking, R.id.cliente_schedule));

        booking.findViewById(R.id.servico_schedule).performClick();
        rowContaining(latestDialog(), "Corte masculino").performClick();
        booking.findViewById(R.id.btnConfirmar).performClick();
        await("the booking", booking::isFinishing);
        assertEquals("Paulo Mendes", backend.db.value("SELECT c.nome FROM agendamento a JOIN pessoa c ON c.pes_codigo = a.cliente"
                + " WHERE a.age_codigo >= 100"));
    }

    /** Job 61: a fit-in for a walk-in client is stored with its comanda, shows in the agenda and takes its time. */
    @Test
    public void fitInIsStoredAndShown() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        step(agenda, days(workingDay()));
        NewScheduleEncaixe encaixe = fitIn(agenda);
        encaixe.findViewById(R.id.servico_schedule).performClick();
        rowContaining(latestDialog(), "Corte + barba").performClick();
        encaixe.findViewById(R.id.hora_schedule).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(16, 20);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        encaixe.findViewById(R.id.btnConfirmar).performClick();
        await("the fit-in", encaixe::isFinishing);
        JSONObject stored = backend.db.row("SELECT a.encaixe, a.cliente, FORMATDATETIME(a.dat_inicio, 'HH:mm') AS inicio,"
                + " FORMATDATETIME(a.dat_fim, 'HH:mm') AS fim, c.status, i.valor FROM agendamento a JOIN comanda c ON c.com_codigo = a.com_codigo"
                + " JOIN comanda_item i ON i.age_codigo = a.age_codigo WHERE a.age_codigo >= 100");
        assertEquals("1", stored.getString("encaixe"));
        assertEquals("", stored.getString("cliente"));
        assertEquals("16:20", stored.getString("inicio"));
        assertEquals("17:10", stored.getString("fim"));
        assertEquals("1", stored.getString("status"));
        assertEquals("60.00", stored.getString("valor"));

        deliverResult(agenda, encaixe);
        await("the agenda reloaded", () -> texts(list(agenda)).contains("Sem cadastro"));
        await("17:00 taken", () -> !freeTimes(agenda).contains("17:00") && freeTimes(agenda).contains("17:15"));
    }

    /** Job 61: picking a service the professional does not perform shows the warning. */
    @Test
    public void fitInWarnsWhenTheProfessionalDoesNotPerformTheService() throws Exception {
        backend.db.update("DELETE FROM servico_profissional WHERE ser_codigo = 4 AND profissional = 4");
        NewScheduleEncaixe encaixe = fitIn(agendaOf("profissional@example.com"));
        encaixe.findViewById(R.id.servico_schedule).performClick();
        rowContaining(latestDialog(), "Coloração").performClick();
        String warning = encaixe.getString(R.string.message_associacao_servico_profissional);
        await("the warning", () -> texts(latestDialog()).contains(warning));
    }

    /** Job 62: from the sheet, the client's records; an appointment without a record gets one. */
    @Test
    public void recordIsWrittenFromTheSheet() throws Exception {
        Prontuario list = recordsOf(sheetOfMarina());
        ProntuarioActivity record = record(list, "Corte masculino");
        ((TextView) record.findViewById(R.id.edtProntuarioMaterial)).setText("Tesoura e navalha");
        ((TextView) record.findViewById(R.id.edtProntuarioTipoCorte)).setText("Social curto");
        ((TextView) record.findViewById(R.id.edtProntuarioObservacao)).setText("Pele sensível");
        record.findViewById(R.id.btnSalvarProntuario).performClick();
        await("the record saved", record::isFinishing);
        JSONObject stored = backend.db.row("SELECT material, corte, detalhes FROM agendamento_detalhe WHERE age_codigo = 3");
        assertEquals("Tesoura e navalha", stored.getString("material"));
        assertEquals("Social curto", stored.getString("corte"));
        assertEquals("Pele sensível", stored.getString("detalhes"));
    }

    /** Job 62: a past appointment's record is listed with its cut, opens filled in and is changed in place. */
    @Test
    public void recordIsChangedInPlace() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        step(agenda, -7);
        rowContaining(list(agenda), "Ana Paula Ribeiro").performClick();
        Prontuario list = recordsOf(follow(agenda, AppointmentDetails.class));
        RecyclerView rows = find(list.findViewById(R.id.rv_servicos), RecyclerView.class);
        int rafael = rows.getChildAdapterPosition(rowContaining(rows, "Rafael Lima"));
        assertEquals("Degradê baixo com risca lateral.", ((ProntuarioAdapter) rows.getAdapter()).getItem(rafael).getCorte());

        ProntuarioActivity record = record(list, "Rafael Lima");
        await("the record", () -> text(record, R.id.edtProntuarioTipoCorte).equals("Degradê baixo com risca lateral."));
        assertEquals("Máquina 1 e 2, tesoura, pomada modeladora.", text(record, R.id.edtProntuarioMaterial));
        ((TextView) record.findViewById(R.id.edtProntuarioTipoCorte)).setText("Degradê médio");
        record.findViewById(R.id.btnSalvarProntuario).performClick();
        await("the record saved", record::isFinishing);
        assertEquals("Degradê médio", backend.db.value("SELECT corte FROM agendamento_detalhe WHERE age_codigo = 1"));
        assertEquals("1", backend.db.value("SELECT COUNT(*) FROM agendamento_detalhe WHERE age_codigo = 1"));
    }

    /**
     * Job 62: a photo from the gallery goes to the S3 stand-in and into the record, and opens full screen; picked again
     * on the same screen, it replaces the record's photo.
     */
    @Test
    public void recordPhotoIsUploadedAndShown() throws Exception {
        Prontuario list = recordsOf(sheetOfMarina());
        ProntuarioActivity record = record(list, "Corte masculino");
        shadowOf(record.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(record.getCacheDir(), "corte.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(record, photo);
        await("the photo stored", () -> !value("SELECT COUNT(*) FROM agendamento_imagem WHERE age_codigo = 3").equals("0"));
        String url = value("SELECT imagem FROM agendamento_imagem WHERE age_codigo = 3");
        assertTrue(url, url.startsWith(Utils.HOST_S3));
        assertNotNull(backend.stored(url.substring(Utils.HOST_S3.length())));

        awaitPhotoOffered(record);
        ShadowDialog.getLatestDialog().dismiss();
        pickPhoto(record, photo);
        await("the photo replaced", () -> !value("SELECT imagem FROM agendamento_imagem WHERE age_codigo = 3").equals(url));
        assertEquals("1", value("SELECT COUNT(*) FROM agendamento_imagem WHERE age_codigo = 3"));
        String replaced = value("SELECT imagem FROM agendamento_imagem WHERE age_codigo = 3");

        ProntuarioActivity again = record(list, "Corte masculino");
        awaitPhotoOffered(again);
        rowContaining(latestDialog(), "Ver foto").performClick();
        assertEquals(replaced, follow(again, Anexo.class).getIntent().getStringExtra("url"));
    }

    /** Job 62: a picked file that is no picture is not sent; the record gets no photo and the failure is told. */
    @Test
    public void aFileThatIsNoPictureAddsNoPhoto() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ProntuarioActivity record = record(recordsOf(sheetOfMarina()), "Corte masculino");
        shadowOf(record.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File notes = new File(record.getCacheDir(), "notas.png");
        Files.write(notes.toPath(), "Não é uma foto".getBytes(StandardCharsets.UTF_8));
        pickPhoto(record, notes);
        await("the failure told", () -> record.getString(R.string.falha_enviar).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", value("SELECT COUNT(*) FROM agendamento_imagem WHERE age_codigo = 3"));
    }

    /** Picks the file from the gallery for the record's first photo. */
    private static void pickPhoto(ProntuarioActivity record, File file) {
        record.findViewById(R.id.imgProntuario1).performClick();
        rowContaining(latestDialog(), "Escolher da galeria").performClick();
        Intent gallery = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(record).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits until the first photo's dialog offers "Ver foto", and leaves that dialog open. */
    private static void awaitPhotoOffered(ProntuarioActivity record) {
        await("the photo loaded", () -> {
            record.findViewById(R.id.imgProntuario1).performClick();
            boolean listed = texts(latestDialog()).contains("Ver foto");
            if (!listed) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            return listed;
        });
    }

    /** Signs in, opens the agenda with the home menu's first button and waits for today to load. */
    private static Agenda agendaOf(String user) throws Exception {
        Activity home = signIn(user, "senha123");
        home.findViewById(R.id.btnAgendar).performClick();
        Agenda agenda = follow(home, Agenda.class);
        awaitDay(agenda);
        return agenda;
    }

    /** Moves the agenda that many days on (back when negative) with its arrows. */
    private static void step(Agenda agenda, int days) {
        for (int i = 0; i < Math.abs(days); i++) {
            agenda.findViewById(days > 0 ? R.id.btn_agenda_dia_proximo : R.id.btn_agenda_dia_anterior).performClick();
            awaitDay(agenda);
        }
    }

    /** Waits for the day's free times, which load after its appointments. */
    private static void awaitDay(Agenda agenda) {
        await("the day's lists", () -> agenda.findViewById(R.id.txt_agenda_sem_horarios).getVisibility() == View.VISIBLE
                || ((ViewGroup) agenda.findViewById(R.id.container_agenda_horarios_livres)).getChildCount() > 0);
    }

    /** Two days from now, three when that is a Sunday (the day of seed-agenda.sql's blocked period). */
    private static Calendar workingDay() {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, 2);
        if (dia.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dia.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dia;
    }

    private static int days(Calendar dia) {
        Calendar hoje = Calendar.getInstance();
        return dia.get(Calendar.DAY_OF_YEAR) - hoje.get(Calendar.DAY_OF_YEAR)
                + (dia.get(Calendar.YEAR) - hoje.get(Calendar.YEAR)) * hoje.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    private static View list(Agenda agenda) {
        return agenda.findViewById(R.id.rv_agenda);
    }

    private static List<String> freeTimes(Agenda agenda) {
        List<String> horas = new ArrayList<>();
        ViewGroup container = agenda.findViewById(R.id.container_agenda_horarios_livres);
        for (int i = 0; i < container.getChildCount(); i++) {
            horas.add(texts(container.getChildAt(i)).trim());
        }
        return horas;
    }

    /** Taps a free time and opens the booking it starts, once its lists have loaded. */
    private static NewSchedule booking(Agenda agenda, String hora) throws Exception {
        assertTrue(hora + " in " + freeTimes(agenda), freeTimes(agenda).contains(hora));
        ViewGroup container = agenda.findViewById(R.id.container_agenda_horarios_livres);
        container.getChildAt(freeTimes(agenda).indexOf(hora)).findViewById(R.id.btnHorarios).performClick();
        NewSchedule booking = follow(agenda, NewSchedule.class);
        await("the lists", () -> booking.findViewById(R.id.servico_schedule).isEnabled() && booking.findViewById(R.id.cliente_schedule).isEnabled());
        return booking;
    }

    /** Taps the agenda's "+" and opens the fit-in it starts, once its services have loaded. */
    private static NewScheduleEncaixe fitIn(Agenda agenda) throws Exception {
        agenda.findViewById(R.id.fab_agenda_encaixe).performClick();
        NewScheduleEncaixe encaixe = follow(agenda, NewScheduleEncaixe.class);
        await("the services", () -> encaixe.findViewById(R.id.servico_schedule).isEnabled());
        return encaixe;
    }

    /** Rafael's agenda, tomorrow, and the sheet of Marina's appointment. */
    private static AppointmentDetails sheetOfMarina() throws Exception {
        Agenda agenda = agendaOf("profissional@example.com");
        step(agenda, 1);
        rowContaining(list(agenda), "Marina Souza").performClick();
        AppointmentDetails sheet = follow(agenda, AppointmentDetails.class);
        await("the sheet", () -> text(sheet, R.id.txt_appointment_client).equals("Marina Souza"));
        return sheet;
    }

    /** The client's records, opened from the sheet. */
    private static Prontuario recordsOf(AppointmentDetails sheet) throws Exception {
        await("the sheet", () -> sheet.findViewById(R.id.layout_appointment_prontuario).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.layout_appointment_prontuario).performClick();
        Prontuario list = follow(sheet, Prontuario.class);
        await("the records", () -> texts(list.findViewById(R.id.rv_servicos)).contains("Corte masculino"));
        return list;
    }

    /** Opens the record in the row that shows the text. */
    private static ProntuarioActivity record(Prontuario list, String text) throws Exception {
        rowContaining(list.findViewById(R.id.rv_servicos), text).performClick();
        return follow(list, ProntuarioActivity.class);
    }

    /** A column of Marina's appointment (seed appointment 3) in the store. */
    private String marina(String column) {
        return value("SELECT " + column + " FROM agendamento WHERE age_codigo = 3");
    }

    private String value(String sql) {
        try {
            return backend.db.value(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The row of the first list under the view that shows the text. */
    private static View rowContaining(View root, String text) {
        RecyclerView list = find(root, RecyclerView.class);
        assertNotNull("no list", list);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Every text shown under a view, one a line (lists are laid out first, as a screen would). */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof RecyclerView) {
            layOut((RecyclerView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
    }

    /** Taps the positive button of a material dialog. */
    private static void positive(Dialog dialog) {
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
