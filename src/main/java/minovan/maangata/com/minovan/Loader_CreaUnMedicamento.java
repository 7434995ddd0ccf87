/*
 * Reads the medicine stored under the given id on a background thread and delivers it as the
 * loader's result; it writes nothing.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_CreaUnMedicamento extends AsyncTaskLoader<Medicamentos> {

    private long id;

    public Loader_CreaUnMedicamento(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public Medicamentos loadInBackground() {
        return Medicamentos_Metodos.medicamento(id);
    }
}
