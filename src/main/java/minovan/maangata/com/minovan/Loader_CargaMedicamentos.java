/*
 * Returns a cursor over every medicine, queried on a background thread; the caller receives the
 * cursor still open.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class Loader_CargaMedicamentos extends AsyncTaskLoader<Cursor> {

    public Loader_CargaMedicamentos(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return Medicamentos_Metodos.todoMeds();
    }
}
