/*
 * Queries off the main thread the medicines linked to one disease name and returns the open
 * cursor.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_CargarMedicamentosPorEnfermedad extends AsyncTaskLoader<Cursor> {

    /**
     * Disease name given at construction and used as the filter.
     */
    private String enfermedadBundle;

    public Loader_CargarMedicamentosPorEnfermedad (Context context, String enfermedadBundle) {
        super(context);
        this.enfermedadBundle = enfermedadBundle;
    }

    @Override
    public Cursor loadInBackground() {
        return Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(enfermedadBundle);
    }
}
