/*
 * Deletes one medicine and then, in the same background pass, queries all medicines. Because of
 * that order, the returned cursor already excludes the deleted row, and the caller receives the
 * cursor open.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class Loader_EliminarMedicamentoYCargarUI_Meds_Fragment extends AsyncTaskLoader<Cursor> {

    private long idParaIrANuevo;

    public Loader_EliminarMedicamentoYCargarUI_Meds_Fragment(Context context,  long idParaIrANuevo) {
        super(context);
        this.idParaIrANuevo = idParaIrANuevo;
    }

    @Override
    public Cursor loadInBackground() {

        Medicamentos_Metodos.borrarMedicamento(idParaIrANuevo);

        Cursor lista = Medicamentos_Metodos.todoMeds();
        return lista;
    }
}
