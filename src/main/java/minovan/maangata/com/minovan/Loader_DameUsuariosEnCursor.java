/*
 * Returns the raw users cursor from a background query; unlike the list-building loaders, it
 * leaves the cursor open for the caller.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_DameUsuariosEnCursor extends AsyncTaskLoader<Cursor> {

    public Loader_DameUsuariosEnCursor(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return Usuarios_Metodos.dameUsuariosEnCursor();
    }
}
