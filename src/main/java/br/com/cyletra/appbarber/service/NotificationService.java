package br.com.cyletra.appbarber.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.MenuPrincipal;
import br.com.cyletra.appbarber.Noticias;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.Utils;

import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that polls once a minute for the stored user's unread news and messages. It shows
 * the latest of each as a notification and then reports it to the server as read. onBind returns null, so the
 * service is only started, never bound.
 */
public class NotificationService extends Service {
    //Variáveis
    private Context contexto;
    private String idUsuario;

    //Preferencias
    private SharedPreferences sharedPreferences;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    @Override
    public void onCreate() {
        // Kept so the tasks created inside the handler callback get the service as their context.
        contexto = this;

        // The timer thread only posts to mHandler. The fetch task is created and executed on the
        // thread that ran onCreate, which AsyncTask.execute requires.
        Timer timer = new Timer();

        // Bound to the looper of the thread running onCreate, so mUpdateResults runs there and not
        // on the timer thread.
        final Handler mHandler = new Handler();
        final Runnable mUpdateResults = new Runnable() {
            public void run() {

                // Read again on every tick, so an id saved or cleared in preferences takes effect
                // on the next poll without restarting the service.
                idUsuario = RecuperaPreferencias("id");

                // An id that is absent from preferences comes back as an empty string, and then no
                // request is made.
                if(!idUsuario.equals("") && idUsuario != null) {

                    ProcessoBuscaNotificacao processoBuscaNotificacao = new ProcessoBuscaNotificacao(contexto);
                    processoBuscaNotificacao.execute();
                    new ProcessoBuscaMensagem(contexto).execute();

                }
            }
        };

        // The first run is after 2 s, then every 60 s. At a fixed rate, late runs are timed from
        // the original start, so delayed ticks can come close together. Each tick starts a new
        // task.
        timer.scheduleAtFixedRate(new TimerTask() { public void run() { mHandler.post(mUpdateResults); } }, 2000, 60000);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns an empty string when the key is absent. The preferences are opened on every call and
     * the field is cleared before returning.
     */
    public String RecuperaPreferencias(String key) {
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        String retorno = sharedPreferences.getString(key, "");
        sharedPreferences = null;
        return retorno;
    }

    //Processo de Notificação de Notícias
    public class ProcessoBuscaNotificacao extends AsyncTask<String, String, Integer> {
        private String pesnome;
        private String titulo;
        private String descricao;
        private String notcodigo;
        private String usucodigo;
        private String nuscodigo;
        private Context context;


        public ProcessoBuscaNotificacao(Context context) {
            this.context = context;
        }

        /**
         * Loads unread news for idUsuario. Each field keeps the last non-empty value seen across
         * all rows, so one notification is raised per poll. A missing key in any row throws
         * JSONException, which ends the loop, and then nothing is published.
         */
        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaNoticiaUsuarioNaoLida&id="+idUsuario;
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray listaResultado = json.getJSONArray("result");
                    for (int i = 0; i < listaResultado.length(); i++) {
                        JSONObject result = listaResultado.getJSONObject(i);
                        if (!result.getString("Pes_Nome").isEmpty()) {
                            pesnome = result.getString("Pes_Nome");
                        }
                        if (!result.getString("Not_Titulo").isEmpty()) {
                            titulo = result.getString("Not_Titulo");
                        }
                        if (!result.getString("Not_Descricao").isEmpty()) {
                            descricao = result.getString("Not_Descricao");
                        }
                        if (!result.getString("Not_Codigo").isEmpty()) {
                            notcodigo = result.getString("Not_Codigo");
                        }
                        if (!result.getString("Usu_Codigo").isEmpty()) {
                            usucodigo = result.getString("Usu_Codigo");
                        }
                        if (!result.getString("Usu_Codigo").isEmpty()) {
                            nuscodigo = result.getString("NUs_Codigo");
                        }
                    }

                    try {
                        // An empty array leaves the fields null, so nothing is published and no
                        // notification is shown.
                        if (listaResultado.length() > 0) {
                            publishProgress(pesnome, titulo, descricao, notcodigo, usucodigo, nuscodigo);
                        }
                        // Keeps the task alive 2 s after publishing. A task queued behind it for
                        // serial execution waits that long too.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Always 1, whatever the response was.
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The order follows publishProgress: index 1 is the title, 2 the description and 5 the
            // NUs_Codigo used to mark the news read. The other values are not shown.
            sendNotification(progress[1], progress[2], progress[5]);
        }
    }

    public class ProcessoMarcaLidaNotificacao extends AsyncTask<String, String, Integer> {
        private String pesnome;
        private String titulo;
        private String descricao;
        private String notcodigo;
        private String usucodigo;
        private String nuscodigo;
        private Context context;

        public ProcessoMarcaLidaNotificacao(Context context) {
            this.context = context;
        }

        /**
         * params[0] is the code handed over by sendNotification. It goes into the query string
         * exactly as received.
         */
        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaNoticiaUsuario&nuscodigo=" + params[0] + "&id=" + idUsuario;


            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);

            String status = null;
            String result = null;

            if (json != null) {
                try {
                    JSONArray listaResultado = json.getJSONArray("result");
                    // Keeps the last non-empty erro and resultado across rows.
                    for (int i = 0; i < listaResultado.length(); i++) {
                        JSONObject ret = listaResultado.getJSONObject(i);
                        if (!ret.getString("erro").isEmpty()) {
                            status = ret.getString("erro");
                        }
                        if (!ret.getString("resultado").isEmpty()) {
                            result = ret.getString("resultado");
                        }
                    }

                    status.equals("0");
                    Thread.sleep(2000);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

    }

    public class ProcessoBuscaMensagem extends AsyncTask<String, String, Integer> {
        private String pesnome;
        private String titulo;
        private String descricao;
        private String datenvio;
        private String mencodigo;

        private String usucodigo;
        private Context context;


        public ProcessoBuscaMensagem(Context context) {
            this.context = context;
        }

        /**
         * Same flow as ProcessoBuscaNotificacao, but for messages of tipo=1. Its last value is
         * MEn_Codigo.
         */
        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaMensagemUsuario&tipo=1&id="+idUsuario;
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);
            Log.e("URL Mensagem", url);
            if (json != null) {
                Log.e("JSON Mensagem", json.toString());
                try {
                    JSONArray listaResultado = json.getJSONArray("result");
                    for (int i = 0; i < listaResultado.length(); i++) {
                        JSONObject result = listaResultado.getJSONObject(i);
                        if (!result.getString("Pes_Nome").isEmpty()) {
                            pesnome = result.getString("Pes_Nome");
                        }
                        if (!result.getString("MEn_Titulo").isEmpty()) {
                            titulo = result.getString("MEn_Titulo");
                        }
                        if (!result.getString("MEn_Descricao").isEmpty()) {
                            descricao = result.getString("MEn_Descricao");
                        }
                        if (!result.getString("MEn_Dat_Envio").isEmpty()) {
                            datenvio = result.getString("MEn_Dat_Envio");
                        }
                        if (!result.getString("Usu_Codigo").isEmpty()) {
                            usucodigo = result.getString("Usu_Codigo");
                        }
                        if (!result.getString("MEn_Codigo").isEmpty()) {
                            mencodigo = result.getString("MEn_Codigo");
                        }
                    }

                    try {
                        if (listaResultado.length() > 0) {
                            publishProgress(pesnome, titulo, descricao, datenvio, usucodigo, mencodigo);
                        }
                        // Holds the task for 500 ms here, compared with 2 s in the news fetch.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[5] is MEn_Codigo, which is passed on to mark the message read.
            sendNotificationMessage(progress[1], progress[2], progress[5]);
        }
    }

    public class ProcessoMarcaLidaMensagem extends AsyncTask<String, String, Integer> {
        private String pesnome;
        private String titulo;
        private String descricao;
        private String notcodigo;
        private String usucodigo;
        private String mencodigo;
        private Context context;

        public ProcessoMarcaLidaMensagem(Context context) {
            this.context = context;
        }

        protected Integer doInBackground(String... params) {
            // params[0] is the message code from sendNotificationMessage, inserted into the URL
            // exactly as received.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaMensagemUsuario&mencodigo=" + params[0] + "&id=" + idUsuario;


            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);

            String status = null;
            String result = null;

            if (json != null) {
                try {
                    JSONArray listaResultado = json.getJSONArray("result");
                    for (int i = 0; i < listaResultado.length(); i++) {
                        JSONObject ret = listaResultado.getJSONObject(i);
                        if (!ret.getString("erro").isEmpty()) {
                            status = ret.getString("erro");
                        }
                        if (!ret.getString("resultado").isEmpty()) {
                            result = ret.getString("resultado");
                        }
                    }

                    status.equals("0");
                    Thread.sleep(2000);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }
    }


    /**
     * Shows a notification that opens Noticias, marks the news read on the server and sets the
     * launcher badge.
     */
    public void sendNotification(String strTitulo, String strMensagem, String strCodigo) {

        Intent notificationIntent = new Intent(this, Noticias.class);

        int flag;
        // FLAG_IMMUTABLE only exists from M onward. Below M, FLAG_UPDATE_CURRENT replaces the
        // extras of any matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The request code is the low 28 bits of the clock, so it is never negative and usually
        // differs per call. For example, 0x123456789 & 0xfffffff = 0x23456789.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), notificationIntent, flag);

        Notification noti = new Notification.Builder(this)
                .setTicker(strTitulo)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(strTitulo)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle().bigText(strMensagem))
                .build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both methods use the fixed id 0, so a new news or message notification replaces the one
        // already shown instead of stacking.
        int meuID = 0;
        mNotificationManager.notify(meuID, noti);

        //atualiza para leitura
        ProcessoMarcaLidaNotificacao processoMarcaLidaNotificacao = new ProcessoMarcaLidaNotificacao(contexto);
        // Marked read as soon as it is posted, not when the user taps it.
        processoMarcaLidaNotificacao.execute(strCodigo);

        // The badge is set to 1 no matter how many rows the poll returned.
        ShortcutBadger.applyCount(contexto, 1);
    }

    public void sendNotificationMessage(String strTitulo, String strMensagem, String strCodigo) {

        Intent notificationIntent = new Intent(this, MenuPrincipal.class);
        // These extras carry the message text and a flag for MenuPrincipal, which opens when the
        // notification is tapped.
        notificationIntent.putExtra("mensagem", strMensagem);
        notificationIntent.putExtra("notificacao", true);

        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), notificationIntent, flag);

        Notification noti = new Notification.Builder(this)
                .setTicker(strMensagem)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(strMensagem)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle().bigText(strMensagem))
                .build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int meuID = 0;
        mNotificationManager.notify(meuID, noti);

        //atualiza para leitura
        ProcessoMarcaLidaMensagem processoMarcaLidaMensagem = new ProcessoMarcaLidaMensagem(contexto);
        // The message is marked read on the server as soon as it is posted.
        processoMarcaLidaMensagem.execute(strCodigo);

        ShortcutBadger.applyCount(contexto, 1);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
