/*
 * Fetches off the main thread the list of users paired with their heights and returns that list
 * unchanged as the loader's result.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

public class Loader_DameUsuarioYEstaturaEnArrayList extends AsyncTaskLoader<ArrayList<UsuarioYEstatura>> {

    public Loader_DameUsuarioYEstaturaEnArrayList(Context context) {
        super(context);
    }

    @Override
    public ArrayList<UsuarioYEstatura> loadInBackground() {
        ArrayList<UsuarioYEstatura> array = Usuarios_Metodos.dameUsuariosConEstatura();
        return array;
    }
}
