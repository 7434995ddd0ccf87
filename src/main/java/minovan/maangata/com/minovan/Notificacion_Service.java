/*
 * Handles each delivered intent on an IntentService worker thread. It copies the message, the id
 * and the psico and estupe flags from the extras into fields, then sendNotification posts a
 * notification built from them. Tapping that notification opens Notificacion_CincoDias_Activity
 * with the same extras. The two methods share these fields, so they must be set before
 * sendNotification runs.
 */
package minovan.maangata.com.minovan;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

public class Notificacion_Service extends IntentService {



    // COMPRA ENVASES:

    private NotificationManager notifCompraEnvase;
    /**
     * Serves as both the PendingIntent request code and the notification id.
     */
    private int idPendingIntent;
    private String stringANotifCincoDias;
    private boolean psico;
    private boolean estupe;

    public Notificacion_Service() {
        super("Notificacion");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extraBundle = intent.getExtras();
        idPendingIntent = extraBundle.getInt("idPendingIntent", 777);
        stringANotifCincoDias = extraBundle.getString("stringANotifCincoDias", getApplicationContext().getString(R.string.nadaSinRecibir));
        psico = extraBundle.getBoolean("psico", false);
        estupe = extraBundle.getBoolean("estupe", false);

        sendNotification(stringANotifCincoDias);
        // Releases the wake lock that Notificacion_Receiver took with startWakefulService.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        Log.d("AlarmService", "Preparing to send notification...: " + msg);

        notifCompraEnvase = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, Notificacion_CincoDias_Activity.class);
        intent.putExtra("idPendingIntent", idPendingIntent);
        intent.putExtra("stringANotifCincoDias", stringANotifCincoDias);
        intent.putExtra("psico", psico);
        intent.putExtra("estupe", estupe);
        // FLAG_UPDATE_CURRENT swaps in new extras on an existing PendingIntent with the same
        // request code, and notify with the same id replaces the earlier notification, so each id
        // shows one notification carrying the latest text.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idPendingIntent, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The chained setters return the parent support-library builder type, so the result is
        // cast back to this builder.
        NotificationCompat.Builder notifCompraEnvaseBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle(getApplicationContext().getString(R.string.notificacionCompraDeEnvase))
                .setSmallIcon(R.drawable.notifi_5_dias)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)) // Para que se expanda la notificación y se vea mejor
                .setContentText(msg)
                .setAutoCancel(true);

        notifCompraEnvaseBuilder.setContentIntent(pendingIntent);
        notifCompraEnvase.notify(idPendingIntent, notifCompraEnvaseBuilder.build());

        Log.d("AlarmService", "Notification sent.");
    }

}
