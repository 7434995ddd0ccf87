package minovan.maangata.com.minovan;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Screen shown when an alarm fires. It shows the medication text and offers a button that stops
 * the alarm sound.
 */
public class Activity_Alarm extends AppCompatActivity {

    private TextView textViewInfo1,textViewInfo2;
    private Button botonParar;
    private Intent mIntent;
    private PendingIntent mPendingIntent;
    /**
     * Request code for the PendingIntent below. It defaults to 777 when the extra is absent.
     */
    private int idIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_activity_layout);

        //Obtenemos UNOS EXTRAS con el método getIntent().getExtras().getString, String,
        // ():Si lo encuentra devuelve el valor String asociado en stringAPoner sino pondrá el tercer parámetro.
        // Después partimos la String para crear un array de Strings
        String[] arrayDeInformacion = getIntent().getExtras().getString("stringAPoner",getString(R.string.noHayNada)).split("  //  ");
        //Obtenemos el id del intent
        idIntent = getIntent().getExtras().getInt("idIntent", 777);

        //Obtenemos una referencia al TextView para modificar el texto
        textViewInfo1 = (TextView)findViewById(R.id.alarmTextInfo);
        textViewInfo2= (TextView)findViewById(R.id.alarmTextInfo2);
        //Le metemos el texto
        textViewInfo1.setText(arrayDeInformacion[0]+" "+arrayDeInformacion[1]+" "+getString(R.string.de));
        // The extra must split on "  //  " into at least three parts, because indexes 0, 1 and 2
        // are all read.
        textViewInfo2.setText(arrayDeInformacion[2]);

        //Obtenemos los Extras
        mIntent = getIntent();

        //Creamos el PendingIntent con los extras obtenidos
        mPendingIntent = PendingIntent.getActivity(this,
                idIntent,
                mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        botonParar = (Button)findViewById(R.id.botonPararAlarma);

        botonParar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the sound first; the ringtone itself is stopped in Alarm_Sonido.onDestroy.
                detenerAlarma();
                finish();
            }
        });
    }

    public void detenerAlarma(){
        //Para el servicio de alarma
        Intent mServiceIntent = new Intent(this, Alarm_Sonido.class);
        // Stopping matches by component, so a new Intent naming Alarm_Sonido is enough.
        getApplicationContext().stopService(mServiceIntent);
    }

}
