/*
 * Removes the history entry with the given id on a background thread and leaves medicines filed
 * under that disease untouched.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_EliminarUnCasoDelHistorial extends AsyncTaskLoader<Void> {

    private long id;

    public Loader_EliminarUnCasoDelHistorial (Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Void loadInBackground() {
        Historial_Metodos.borrarHistorial(id);
        return null;
    }
}
