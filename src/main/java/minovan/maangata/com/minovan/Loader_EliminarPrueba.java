/*
 * Removes the test record with the given id on a background thread; nothing is returned, and the
 * id is fixed when the loader is created.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_EliminarPrueba extends AsyncTaskLoader<Void> {

    private long id;

    public Loader_EliminarPrueba(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Void loadInBackground() {
        Pruebas_Metodos.borrarPruebas(id);
        return null;
    }
}
