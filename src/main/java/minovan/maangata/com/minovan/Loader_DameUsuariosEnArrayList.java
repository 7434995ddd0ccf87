/*
 * Returns the user names as an ArrayList of strings, fetched on a background thread and passed
 * through unchanged.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

public class Loader_DameUsuariosEnArrayList extends AsyncTaskLoader<ArrayList<String>> {

    public Loader_DameUsuariosEnArrayList(Context context) {
        super(context);
    }

    @Override
    public ArrayList<String> loadInBackground() {
        ArrayList<String> array = Usuarios_Metodos.dameUsuariosEnArray();
        return array;
    }
}
