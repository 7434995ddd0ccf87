package minovan.maangata.com.minovan;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class Alarm_Sonido extends Service {

    /**
     * Each start stops and replaces r, so only one ringtone plays and onDestroy stops it.
     */
    public static Ringtone r;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Obtenemos el sonido de alarma por defecto

        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);

        //Paramos el tono de una alarma anterior antes de perder su referencia
        if (r != null) {
            r.stop();
        }

        //Obtenemos el ringtone de la dirección que le demos a través
        //de notification
        r = RingtoneManager.getRingtone(getBaseContext(), notification);

        //Reproducimos el tono hasta que otro método haga un r.stop()
        r.play();

        //START_NOT_STICKY: si el sistema mata el servicio no se vuelve a crear
        return START_NOT_STICKY;
    }


    /**
     * Runs when Activity_Alarm calls stopService.
     */
    @Override
    public void onDestroy() {

        //Detiene el reproductor cuando el servicio es destruido
        r.stop();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
