/*
 * Runs for each alarm Intent on the IntentService worker thread and posts a notification.
 * onHandleIntent copies the extras into fields. sendNotification then reads those fields to build
 * a notification that opens Activity_Alarm with the same text and id. Finally, the wake lock taken
 * for this Intent is released.
 */
package minovan.maangata.com.minovan;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

public class Alarm_Service extends IntentService {
    
    private String stringAPoner;
    private String stringAPonerEnNotificacion;
    /**
     * Used both as the notification id and as the PendingIntent request code; it defaults to 0
     * when the extra is missing.
     */
    private int idIntent;

    private NotificationManager alarmNotificationManager;

    public Alarm_Service() {
        super("Alarma");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        stringAPoner = intent.getExtras().getString("stringAPoner","No hay nada");
        stringAPonerEnNotificacion =
                intent.getExtras()
                        .getString("stringAPonerEnNotificacion","No hay nada que poner en la notificación");
        // The fields must be set before sendNotification, which reads stringAPoner and idIntent
        // from the fields rather than taking them as arguments.
        idIntent=intent.getExtras().getInt("idIntent", 0);


        sendNotification(stringAPonerEnNotificacion);
        // Releases the wake lock that Alarm_Receiver took with startWakefulService.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

    }

    private void sendNotification(String msg) {
        Log.d("AlarmService", "Preparing to send notification...: " + msg);
        alarmNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent activity = new Intent(this, Activity_Alarm.class);
        activity.putExtra("stringAPoner",stringAPoner);
        activity.putExtra("idIntent",idIntent);

        // With FLAG_UPDATE_CURRENT, a pending intent with the same request code gets its extras
        // replaced. notify with the same id replaces the earlier notification. So two alarms
        // sharing an idIntent show only the latest.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                idIntent, activity, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder alarmNotificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
                this).setContentTitle("Hora de tomar la medicación")
                .setSmallIcon(R.drawable.capsula_alarma)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText(msg)).setContentText(msg).setAutoCancel(true);
        alarmNotificationBuilder.setContentIntent(contentIntent);

        alarmNotificationManager.notify(idIntent, alarmNotificationBuilder.build());
        Log.d("AlarmService", "Notification sent.");
    }
}
