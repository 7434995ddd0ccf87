package minovan.maangata.com.minovan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Pantalla de ayuda, abierta desde el menú principal. Solo muestra texto.
 */
public class Activity_Ayuda extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
    }

}
