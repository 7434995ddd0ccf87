/*
 * Fetches one stored user by id on a background thread and hands the resulting Usuario to the
 * loader's callbacks.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_CargaUsuario extends AsyncTaskLoader<Usuario> {

    private long id;

    public Loader_CargaUsuario(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Usuario loadInBackground() {
        return Usuarios_Metodos.cargaUsuarioExistente(id);
    }
}
