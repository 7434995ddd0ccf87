/*
 * Shows the text of a purchase notification opened from Notificacion_Service. It reads the message
 * and the psico and estupe flags from the launching intent's extras and adds a prescription note
 * when either flag is set. The exit button only closes the screen.
 */
package minovan.maangata.com.minovan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Notificacion_CincoDias_Activity extends AppCompatActivity {

    private int idPendingIntent;
    private Button botonSalirNotif;
    private TextView textView;
    private String stringANotifCincoDias;
    private String construcString;
    private boolean psico;
    private boolean estupe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacion_cincodias);

        Bundle extraBundle = this.getIntent().getExtras();
        idPendingIntent = extraBundle.getInt("idPendingIntent", 777);
        // Uses the sinInfo string when the extra is missing.
        stringANotifCincoDias = extraBundle.getString("stringANotifCincoDias", getApplicationContext().getString(R.string.sinInfo));
        psico = extraBundle.getBoolean("psico", false);
        estupe = extraBundle.getBoolean("estupe", false);

        textView = (TextView) findViewById(R.id.textViewNotifCinco);

        // psico is checked first, so when both flags are true only the psicotropo note is added.
        // For example, a message M with psico true shows M, a period, two line breaks, then the
        // prescription text and a final period.
        if(true == psico){
            construcString = stringANotifCincoDias + ". " + System.getProperty("line.separator") + System.getProperty("line.separator") + getApplicationContext().getString(R.string.esNecesariaRecetaMedicaParaAdquirirMed) + ". ";
        }else if(true == estupe){
            construcString = stringANotifCincoDias + ". " + System.getProperty("line.separator") + System.getProperty("line.separator") + getApplicationContext().getString(R.string.esNecesariaRecetaEstupe) + ". ";
        }else{
            construcString = stringANotifCincoDias + ". ";
        }

        textView.setText(construcString);

        botonSalirNotif = (Button) findViewById(R.id.botonSalirNotif5);
        botonSalirNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
