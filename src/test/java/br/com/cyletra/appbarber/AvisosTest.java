package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyletra.appbarber.backend.Gateways;
import br.com.cyletra.appbarber.provider.AppBelezaWidgetProvider;
import br.com.cyletra.appbarber.service.MyGcmListenerService;
import br.com.cyletra.appbarber.service.MyInstanceIDListenerService;
import br.com.cyletra.appbarber.service.NotificationService;
import br.com.cyletra.appbarber.service.RegistrationIntentService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs in the background: push messages and token, the news and messages poller, reminders, the widget, the wallet status. */
public class AvisosTest extends ClientAppTest {
    private final List<Service> started = new ArrayList<>();

    /** The poller's timer outlives the test: with no user in its preferences its later ticks ask for nothing. */
    @After
    public void signOutServices() {
        for (Service service : started) {
            service.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a service as Android does for this intent. */
    private <T extends Service> T start(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        started.add(service);
        return service;
    }

    /** Starts the next service of this class that the app asked Android to start. */
    private <T extends Service> T startNext(Class<T> type) {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedService();
            assertNotNull("the app started no " + type.getSimpleName(), next);
        } while (!next.getComponent().getClassName().equals(type.getName()));
        return start(type, next);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification with this id, once posted. */
    private static Notification notification(int id) {
        waitFor("notification " + id, () -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(notifications()).getNotification(id);
    }

    /** The screen a notification opens when tapped. */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Opens the app, whose start asks for a push token, and answers the token once stored. */
    private String pushToken() throws Exception {
        launch();
        startNext(RegistrationIntentService.class);
        Funcoes funcoes = new Funcoes(app());
        waitFor("the push token", () -> !funcoes.RecuperaPreferencias("tokenGCM").isEmpty());
        return funcoes.RecuperaPreferencias("tokenGCM");
    }

    private String value(String sql, Object... args) {
        try {
            return backend.db.value(sql, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Job 85: a push raises the badge and a notification; tapping it signs in again and home shows the message. */
    @Test
    public void pushOpensLoginAndHomeShowsItsMessage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        signIn("cliente@example.com", "senha123");
        start(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app(), MyGcmListenerService.class).putExtra("from", "181187").putExtra("title", "Studio")
                .putExtra("message", "Seu horário de amanhã foi confirmado.").putExtra("codmsg", "7")
                .putExtra("badge", "2").putExtra("tipo", "1"));

        Notification push = notification(7);
        assertEquals("Studio", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2", new Funcoes(app()).RecuperaPreferencias("badgeNoticias"));
        Login login = (Login) open(tap(push));
        await("the login to open home", () -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MenuPrincipal.class);
        dialogShowing("Seu horário de amanhã foi confirmado.");
    }

    /** Job 86: the app's start gets a push token, and the login sends it as the device's token. */
    @Test
    public void pushTokenIsMadeAtStartAndSentAtLogin() throws Exception {
        String token = pushToken();
        signIn("cliente@example.com", "senha123");
        assertEquals("3", value("SELECT usu_codigo FROM dispositivo WHERE device_token = ?", token));

        // A refresh of the token asks for it again.
        start(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")
                .setClass(app(), MyInstanceIDListenerService.class));
        startNext(RegistrationIntentService.class);
        assertEquals(token, new Funcoes(app()).RecuperaPreferencias("tokenGCM"));
    }

    /** Job 87: at home the poller notifies the unread news and message, and reports them notified. */
    @Test
    public void pollerNotifiesUnreadNewsAndMessages() throws Exception {
        Activity home = signIn("cliente@example.com", "senha123");
        startNext(NotificationService.class);

        waitFor("the news and message notified", () -> value("SELECT notificada FROM noticia_usuario WHERE nus_codigo = 2").equals("1")
                && value("SELECT notificada FROM mensagem WHERE men_codigo = 1").equals("1"));
        assertEquals("0", value("SELECT notificada FROM noticia_usuario WHERE nus_codigo = 3"));
        Notification message = notification(0);
        assertEquals("Você ainda tem 6 sessões no seu Pacote Corte + Barba.", message.extras.getString(Notification.EXTRA_TITLE));
        open(tap(message));
        dialogShowing("Você ainda tem 6 sessões no seu Pacote Corte + Barba.");
    }

    /** Job 88: after a reboot the stored reminders are scheduled again; one fires, notifies, and is forgotten. */
    @Test
    public void rebootReschedulesRemindersThatThenFire() throws Exception {
        Calendar lembrete = Calendar.getInstance();
        lembrete.add(Calendar.DAY_OF_MONTH, 1);
        lembrete.set(Calendar.HOUR_OF_DAY, 9);
        lembrete.set(Calendar.MINUTE, 30);
        // As AgendamentoDetalhes stores it: the day (months from 0) and time of the reminder, and the appointment's time.
        ContentValues row = new ContentValues();
        row.put("Not_Codigo", 4);
        row.put("Not_Descricao", "Corte");
        row.put("Not_Data", lembrete.get(Calendar.DAY_OF_MONTH) + "/" + lembrete.get(Calendar.MONTH) + "/" + lembrete.get(Calendar.YEAR));
        row.put("Not_Hora", "9:30");
        row.put("Age_Data", lembrete.get(Calendar.DAY_OF_MONTH) + "/" + lembrete.get(Calendar.MONTH) + "/" + lembrete.get(Calendar.YEAR));
        row.put("Age_Hora", "10:0");
        SQLiteDatabase banco = new Banco(app()).getWritableDatabase();
        banco.insert("Notificacao", null, row);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(lembrete.getTimeInMillis() / 60_000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() / 60_000);

        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Notification reminder = notification(4);
        assertEquals(app().getString(R.string.lembrete_agendamento), reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent detalhes = tap(reminder);
        assertEquals(AgendamentoDetalhes.class.getName(), detalhes.getComponent().getClassName());
        assertEquals("4", detalhes.getStringExtra("agecodigo"));
        assertEquals(0, banco.query("Notificacao", null, null, null, null, null, null).getCount());
    }

    /** Job 89: the home-screen widget's button opens Login. */
    @Test
    public void widgetButtonOpensLogin() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int id = shadowOf(widgets).createWidget(AppBelezaWidgetProvider.class, R.layout.appwidget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.button).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the widget opened nothing", next);
        Activity login = open(next);
        assertTrue(login instanceof Login);
    }

    /** Job 90: with the ContaStar wallet on, home stores the account's status: not active, as billing is unpaid here. */
    @Test
    public void homeStoresTheContaStarStatus() throws Exception {
        backend.db.update("UPDATE parametro SET valor_principal = '1' WHERE empresa = 1 AND codigo = 93");
        signIn("cliente@example.com", "senha123");
        Funcoes funcoes = new Funcoes(app());
        waitFor("the account status", () -> !funcoes.RecuperaPreferencias("CONTASTAR_STATUS").isEmpty());
        assertEquals("INATIVO", funcoes.RecuperaPreferencias("CONTASTAR_STATUS"));
        assertFalse(Gateways.PAID);
    }
}
