/*
 * Shows the shopping list of medications and lets the user clear it. onCreate starts a loader
 * whose result array holds a list of names at index 0 and a list of row ids at index 1. The text
 * is filled and the two buttons are wired only when that result arrives. One button resets the
 * purchase flag of every listed medication and closes the screen; the other only closes it.
 */
package minovan.maangata.com.minovan;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Activity_ListaDeLaCompra extends AppCompatActivity {

    private TextView listaDeCompra;
    private Button botonQuitarDeLista, botonSoloSalir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_compra_activity);

        // forceLoad starts loading at once; until onLoadFinished runs, the text stays empty and
        // the buttons have no listeners.
        getLoaderManager().initLoader(Constantes.INICIANDO_UI_LISTADELACOMPRA_LOADER_ID,null,iniciandoUI).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<Object[]> iniciandoUI = new LoaderManager.LoaderCallbacks<Object[]>() {
        @Override
        public Loader<Object[]> onCreateLoader(int id, Bundle args) {
            return new Loader_IniciandoUIListaDeLaCompra(Activity_ListaDeLaCompra.this);
        }

        @Override
        public void onLoadFinished(Loader<Object[]> loader, Object[] data) {
            //Obtenemos la lista de nombres y la de ids que devuelve el loader
            List<String> listaDeLosNombres = (ArrayList<String>) data[0];
            // Declared final so the click listener below can read it after this method returns.
            final List<Long> arrayConIds = (ArrayList<Long>) data[1];
            String listaCompra = "";

            // Each name is preceded by two line breaks, so names are separated by a blank line; an
            // empty list leaves the text empty.
            for(int i=0;i<listaDeLosNombres.size();i++){
                listaCompra += "\n\n"+listaDeLosNombres.get(i);
            }

            listaDeCompra = (TextView) findViewById(R.id.textViewConLosMeds);
            listaDeCompra.setText(listaCompra);
            listaDeCompra.setTypeface(null, Typeface.ITALIC);

            botonQuitarDeLista = (Button)findViewById(R.id.botonSalirYQuitar);
            botonQuitarDeLista.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each medication is read, has its checkCompraEnvase set to 0, and is written
                    // back under the same id before the activity finishes.
                    for(int i=0;i<arrayConIds.size();i++) {
                        Medicamentos med = Medicamentos_Metodos.medicamento(arrayConIds.get(i));
                        med.setCheckCompraEnvase(0);
                        Medicamentos_Metodos.actualizaMeds(arrayConIds.get(i), med);
                    }
                    finish();
                }
            });

            botonSoloSalir = (Button)findViewById(R.id.botonSoloSalir);
            botonSoloSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {finish();
                }
            });

        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


}
