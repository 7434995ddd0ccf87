/*
 * Writes an edited Pruebas record to storage under the given id on a background thread and
 * produces no result; both the record and the id are fixed when the loader is built.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_ActualizarPruebas extends AsyncTaskLoader<Void> {

    private Pruebas pruebas;
    private long id;

    public Loader_ActualizarPruebas (Context context, Pruebas pruebas, long id) {
        super(context);
        this.pruebas = pruebas;
        this.id = id;
    }

    @Override
    public Void loadInBackground() {
        Pruebas_Metodos.actualizaPruebas(id, pruebas);
        return null;
    }
}
