/*
 * Builds a list of user name and id pairs from the users cursor on a background thread, then
 * closes the cursor before returning. Column 0 supplies the id and column 1 the name, and an empty
 * cursor yields an empty list.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class Loader_DameUsuariosComoArrayListUsuarioEID extends AsyncTaskLoader<ArrayList<UsuarioEID>> {

    public Loader_DameUsuariosComoArrayListUsuarioEID(Context context) {
        super(context);
    }

    @Override
    public ArrayList<UsuarioEID> loadInBackground() {
        ArrayList<UsuarioEID> array = new ArrayList<>();
        Cursor cursor = Usuarios_Metodos.dameUsuariosEnCursor();

        while (cursor.moveToNext()) {
            UsuarioEID usu = new UsuarioEID();
            usu.setUsuario(cursor.getString(1));
            usu.setId(cursor.getLong(0));
            array.add(usu);
        }
        cursor.close();
        return array;
    }
}
