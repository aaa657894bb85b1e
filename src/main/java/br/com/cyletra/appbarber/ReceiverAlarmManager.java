/*
 * Handles two kinds of broadcast for appointment reminders. A BOOT_COMPLETED intent makes it read
 * every row of the Notificacao table and register one RTC_WAKEUP alarm per row, each aimed back at
 * this receiver. Any other intent is taken as a fired alarm: its horario extra is reformatted, a
 * reminder is sent through funcoes.sendNotification and the row whose Not_Codigo equals agecodigo
 * is deleted. The acessoBanco field is opened in onReceive and closed in its finally block, so
 * buildNotification only works while onReceive's try is running.
 */
package br.com.cyletra.appbarber;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReceiverAlarmManager extends BroadcastReceiver {

    /**
     * These row fields are scratch values overwritten on each cursor iteration; they are not kept
     * between broadcasts.
     */
    private int codigoBd;
    private int codigoNot;
    private String servico;
    private String dataNot;
    private String horaNot;
    private String dataAge;
    private String horaAge;

    private SQLiteDatabase acessoBanco;

    /**
     * Extras from the last received intent; buildNotification reads agecodigo from here instead of
     * taking it as a parameter.
     */
    private String mServico;
    private String mData;
    private String agecodigo;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without extras all three are empty, so parsing mData below throws and no notification is
        // sent.
        if(intent.getExtras() != null){

            Bundle bundle = intent.getExtras();
            mServico = bundle.getString("servico","");
            mData = bundle.getString("horario","");
            agecodigo = bundle.getString("agecodigo","");
        }
        else{

            mServico = "";
            mData = "";
            agecodigo = "";
        }

        Cursor cursor = null;
        // ACESSO BANCO PARA GUARDAR ALARM MANAGER QUE ESTEJAM ATIVOS
        try{

            Banco banco = new Banco(context);
            acessoBanco = banco.getWritableDatabase();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // The alarms this class registers carry no action, so when they fire they take the
            // else branch.
            if(intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){

                cursor = acessoBanco.query("Notificacao",
                        new String[]{"_id","Not_Codigo","Not_Descricao","Not_Data","Not_Hora","Age_Data","Age_Hora"},
                        null,
                        null,
                        null,
                        null,
                        null);


                if(cursor.getCount()>0){

                    cursor.moveToFirst();

                    // Every row is handled in one try, so a row that fails to parse stops the
                    // rescheduling of all rows after it.
                    while(!cursor.isAfterLast()){

                        codigoBd = cursor.getInt(0);
                        codigoNot = cursor.getInt(1);
                        servico = cursor.getString(2);
                        dataNot = cursor.getString(3);
                        horaNot = cursor.getString(4);
                        dataAge = cursor.getString(5);
                        horaAge = cursor.getString(6);

                        // Dates are stored as day/month/year and times as hour:minute strings; for
                        // example, a Not_Hora of "14:30" gives hour 14 and minute 30.
                        String[] dataO = dataNot.split("/");
                        String[] dataL = dataAge.split("/");
                        String[] horaO = horaNot.split(":");
                        String[] horaL = horaAge.split(":");
                        int day = Integer.parseInt(dataO[0]);
                        int month = Integer.parseInt(dataO[1]);
                        int year = Integer.parseInt(dataO[2]);
                        int hour = Integer.parseInt(horaO[0]);
                        int minute = Integer.parseInt(horaO[1]);
                        int day1 = Integer.parseInt(dataL[0]);
                        int month1 = Integer.parseInt(dataL[1]);
                        int year1 = Integer.parseInt(dataL[2]);
                        int hour1 = Integer.parseInt(horaL[0]);
                        int minute1 = Integer.parseInt(horaL[1]);

                        // The calendar starts at the current moment, so the milliseconds keep
                        // their current value; the alarm time comes from Not_Data and Not_Hora.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.AM_PM,Calendar.PM);
                        calendar.set(Calendar.MONTH,month);
                        calendar.set(Calendar.YEAR,year);
                        calendar.set(Calendar.DAY_OF_MONTH,day);
                        calendar.set(Calendar.HOUR_OF_DAY,hour);
                        calendar.set(Calendar.MINUTE,minute);
                        calendar.set(Calendar.SECOND,0);

                        Intent intent1 = new Intent(context, ReceiverAlarmManager.class);
                        intent1.putExtra("agecodigo",String.valueOf(codigoNot));
                        intent1.putExtra("servico",servico);
                        // The text shown comes from Age_Data and Age_Hora, padded by the parse and
                        // format round trip. For example, hour 9 and minute 5 become "09:05", in
                        // the pattern the fired alarm parses again.
                        intent1.putExtra("horario",sdf.format(sdf.parse(day1+"/"+(month1+1)+"/"+year1+" "+hour1+":"+minute1)));

                        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            flags = PendingIntent.FLAG_IMMUTABLE;

                        // Not_Codigo is used as the request code, so rows with different codes get
                        // separate pending intents.
                        PendingIntent pIntent = PendingIntent.getBroadcast(context,codigoNot,intent1, flags);

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // AlarmManager delivers an alarm whose time has already passed right away.
                        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pIntent);

                        cursor.moveToNext();
                    }

                }

            }
            else{

                // A horario that does not match dd/MM/yyyy HH:mm throws ParseException, and then
                // neither the notification nor the deletion happens.
                Date data = sdf.parse(mData);
                String data2 = sdf.format(data);

                buildNotification(context,mServico,data2);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally{
            // The finally block runs after buildNotification, so the delete there still has an
            // open database.
            if(cursor != null) cursor.close();
            if(acessoBanco != null) acessoBanco.close();
        }
    }

    private void buildNotification(Context context, String mServico, String mData) {

        // Tapping the notification opens AgendamentoDetalhes with the appointment code and
        // agendamento set to "0".
        Intent notifyIntent = new Intent(context, AgendamentoDetalhes.class);
        notifyIntent.putExtra("agecodigo",agecodigo);
        notifyIntent.putExtra("agendamento","0");

        Funcoes funcoes = new Funcoes(context);
        funcoes.sendNotification(context.getString(R.string.lembrete_agendamento),
                context.getString(R.string.lembrete_agendamento_msg,mServico,mData),
                agecodigo,
                Utils.NOTIFICATION_TYPE_LEMBRETE_LOCAL,
                notifyIntent);

        // If agecodigo is not an integer, parseInt throws after the notification has already been
        // sent, so the row stays in the table.
        int codAgendamento = Integer.parseInt(agecodigo);
        // The parsed integer is concatenated into the where clause, and every row with that
        // Not_Codigo is removed.
        acessoBanco.delete("Notificacao", "Not_Codigo = " + codAgendamento, null);
    }
}
