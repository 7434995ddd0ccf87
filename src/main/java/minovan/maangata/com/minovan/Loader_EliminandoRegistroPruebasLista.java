/*
 * Reads the test record with the given id on a background thread and returns it; it only fetches
 * the record and deletes nothing itself.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_EliminandoRegistroPruebasLista extends AsyncTaskLoader<Pruebas> {

    private long id;

    public Loader_EliminandoRegistroPruebasLista (Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Pruebas loadInBackground() {
        return Pruebas_Metodos.prueba(id);
    }
}
