/*
 * Deletes the medicine with the given id on a background thread; the loader yields no data, so
 * callers only learn that the work finished.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_EliminarMed extends AsyncTaskLoader<Void> {

    private long idParaLongClick;

    public Loader_EliminarMed (Context context,  long idParaLongClick) {
        super(context);
        this.idParaLongClick = idParaLongClick;
    }

    @Override
    public Void loadInBackground() {
        Medicamentos_Metodos.borrarMedicamento(idParaLongClick);
        return null;
    }
}
