package br.com.cyletra.appbarber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts and cancels one notification identified by a fixed tag.
 */
public class NewMessageNotification
{
    private static final String NOTIFICATION_TAG = "NewMessage";

    /**
     * idNotificacao only sets the notification's number, not its id. Every call uses tag
     * "NewMessage" with id 0, so a new message replaces the one shown instead of stacking.
     */
    public static void notify(final Context context, final String titulo, final String texto, final int idNotificacao, final PendingIntent pendingIntent)
    {
        final Resources res = context.getResources();

        final String ticker = titulo;
        final String title = titulo;
        final String text = texto;

        // The expanded view shows texto as its big text and as the summary line.
        final String bigText = texto;

        final Notification notification = new NotificationCompat.Builder(context)

                // Setamos as configurações padrão (som, vibração, luzes).
                .setDefaults(Notification.DEFAULT_ALL)

                // Set required fields, including the small icon, the
                // notification title, and text.
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setContentText(text)

                // All fields below this line are optional.

                // Use a default priority
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                // Set ticker text (preview) information for this notification.
                .setTicker(ticker)

                .setNumber(idNotificacao)

                // Intent com o conteúdo que queremos passar
                .setContentIntent(pendingIntent)

                // Large notification style
                // Swipe down to see all text...
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText)
                        .setBigContentTitle(title)
                        .setSummaryText(text))

                // setAutoCancel() faz com que a notificação seja cancelada assim que o usuário clicar nela
                .setAutoCancel(true)
            .build();

        notify(context, notification);
    }

    private static void notify(final Context context, final Notification notification)
    {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tag-based notify exists from ECLAIR (API 5). Older versions fall back to the tag's
        // hashCode as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        }
        else
        {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Must use the same tag and id pair as notify, or the posted notification stays.
     */
    public static void cancel(final Context context)
    {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            nm.cancel(NOTIFICATION_TAG, 0);
        }
        else
        {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }

    }
}
