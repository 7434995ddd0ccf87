/*
 * Receives the purchase alarm broadcast and passes it to Notificacion_Service through
 * startWakefulService, which keeps the device awake until the service releases the wake lock.
 */
package minovan.maangata.com.minovan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class Notificacion_Receiver extends WakefulBroadcastReceiver { // WakefulBroadcastReceiver en vez de BroadcastReceiver

    // COMPRA ENVASES:

    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent points this same intent, extras included, at the service.
        startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), Notificacion_Service.class.getName())));
        setResultCode(Activity.RESULT_OK);
    }

}
