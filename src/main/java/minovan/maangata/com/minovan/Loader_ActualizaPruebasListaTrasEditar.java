package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_ActualizaPruebasListaTrasEditar extends AsyncTaskLoader<Void> {

    private long id;

    public Loader_ActualizaPruebasListaTrasEditar(Context context, long id) {
        super(context);
        this.id = id;
    }

    /**
     * Reads the test stored under id and writes it back under the same id.
     */
    @Override
    public Void loadInBackground() {
        Pruebas mPrueba = Pruebas_Metodos.prueba(id);

        Pruebas_Metodos.actualizaPruebas(id, mPrueba);

        return null;
    }
}
