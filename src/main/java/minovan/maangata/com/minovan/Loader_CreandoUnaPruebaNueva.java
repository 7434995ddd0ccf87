/*
 * Reads the Pruebas record stored under the given id on a background thread and delivers it as the
 * loader's result, without writing anything.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_CreandoUnaPruebaNueva extends AsyncTaskLoader<Pruebas> {

    private long id;

    public Loader_CreandoUnaPruebaNueva(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Pruebas loadInBackground() {
        return Pruebas_Metodos.prueba(id);
    }
}
