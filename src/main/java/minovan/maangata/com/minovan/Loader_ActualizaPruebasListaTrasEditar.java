package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_ActualizaPruebasListaTrasEditar extends AsyncTaskLoader<Void> {

    private long mLong;

    public Loader_ActualizaPruebasListaTrasEditar(Context context, long id) {
        super(context);
        mLong = id;
    }

    /**
     * Reads the test stored under mLong and writes it back under the same id.
     */
    @Override
    public Void loadInBackground() {
        Pruebas mPrueba = Pruebas_Metodos.prueba(mLong);

        Pruebas_Metodos.actualizaPruebas(mLong, mPrueba);

        return null;
    }
}
