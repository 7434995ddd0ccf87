/*
 * Support-library version of the history deletion. Medicines filed under the entry's disease are
 * moved to "Indeterminada", and then the entry is removed.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class Loader_EliminarHistorialIncluyendoMedicamentos_FRAGMENT extends AsyncTaskLoader<Void> {

    private long idParaIrANuevo;

    public Loader_EliminarHistorialIncluyendoMedicamentos_FRAGMENT(Context context, long idParaIrANuevo) {
        super(context);
        this.idParaIrANuevo = idParaIrANuevo;
    }

    @Override
    public Void loadInBackground() {
        // The history entry must still exist at this point, since its disease name is read here
        // before the delete below.
        Cursor hListMeds = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(Historial_Metodos.historial_caso(idParaIrANuevo).getEnfermedad());

        while (hListMeds.moveToNext()) {
            long id = hListMeds.getLong(0);
            Medicamentos cambio = Medicamentos_Metodos.medicamento(id);
            cambio.setEnfermedad("Indeterminada");
            Medicamentos_Metodos.actualizaMeds(id, cambio);
        }
        hListMeds.close();

        // Runs only after the cursor is closed, so the entry disappears once all its medicines
        // have been reassigned.
        Historial_Metodos.borrarHistorial(idParaIrANuevo);

        return null;
    }
}
