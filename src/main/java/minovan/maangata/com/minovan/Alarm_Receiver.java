package minovan.maangata.com.minovan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

/*
Cuando salta la alarma comprueba si la toma de ese horario sigue marcada
en el medicamento y, si es así, hace sonar la alarma y lanza Alarm_Service
manteniendo el dispositivo despierto.
 */

public class Alarm_Receiver extends WakefulBroadcastReceiver {

    /**
     * Time-slot codes carried in the "indicadorDelCheck" extra. They must match the codes sent
     * with that extra.
     */
    private int REQUEST_MAÑANA = 111;
    private int REQUEST_COMIDA = 222;
    private int REQUEST_CENA= 333;
    private int REQUEST_NOCHE = 444;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stays 0 for a code that matches no slot, so no alarm sounds in that case.
        int cuantoHayQueColocar = 0;
        long rowMeds = intent.getExtras().getLong("idDelMed");

        // The alarm may wake the app with no helper created yet in this process.
        Medicamentos_Metodos.crearDB(context);
        Medicamentos med = Medicamentos_Metodos.medicamento(rowMeds);
        // A medication deleted since its alarm was armed has no dose left to ring for.
        if(med==null) return;

        int indicadorDeCheckHorario = intent.getExtras().getInt("indicadorDelCheck");

        if(indicadorDeCheckHorario == REQUEST_MAÑANA){
            cuantoHayQueColocar = med.getCheckMañana();
        }
        else if(indicadorDeCheckHorario == REQUEST_COMIDA){
            cuantoHayQueColocar = med.getCheckComida();
        }
        else if(indicadorDeCheckHorario == REQUEST_CENA){
            cuantoHayQueColocar = med.getCheckCena();
        }
        else if (indicadorDeCheckHorario == REQUEST_NOCHE){
            cuantoHayQueColocar = med.getCheckNoche();
        }

        // Only a value of 1 means that dose is still marked. Any other value skips the alarm.
        if(cuantoHayQueColocar==1){
            Intent servicioDeSonido = new Intent(context, Alarm_Sonido.class);
            // The sound runs in its own service, which Activity_Alarm stops.
            context.startService(servicioDeSonido);

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), Alarm_Service.class.getName())));

            setResultCode(Activity.RESULT_OK);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);


            // FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on when
            // acquired; the timeout releases it after a minute.
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.acquire(60 * 1000);
        }

    }
}
