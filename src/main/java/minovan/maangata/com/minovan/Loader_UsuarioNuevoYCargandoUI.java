/*
 * Fetches, off the main thread, the existing user stored under the given ID and returns it as the
 * load result.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_UsuarioNuevoYCargandoUI extends AsyncTaskLoader<Usuario> {

    /**
     * ID of the user record to load, fixed when the loader is built.
     */
    private long id;

    public Loader_UsuarioNuevoYCargandoUI(Context context, long id) {
        super(context);

        this.id = id;
    }

    @Override
    public Usuario loadInBackground() {


        Usuario usuario_caso = Usuarios_Metodos.cargaUsuarioExistente(id);


        // Esto es lo que le envio de vuelta al OnLoadFinished()
        return usuario_caso;

    }
}
