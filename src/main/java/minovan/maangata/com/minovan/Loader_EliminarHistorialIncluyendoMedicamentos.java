/*
 * Deletes a history entry in the background after reassigning its medicines. The entry is loaded
 * first to learn its disease name, and every medicine under that name is set to "Indeterminada"
 * and saved. Only then is the entry removed, because deleting it first would lose the disease name
 * the lookup needs.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_EliminarHistorialIncluyendoMedicamentos extends AsyncTaskLoader<Void> {

    private long idParaIrANuevo;

    public Loader_EliminarHistorialIncluyendoMedicamentos(Context context, long idParaIrANuevo) {
        super(context);
        this.idParaIrANuevo = idParaIrANuevo;
    }

    @Override
    public Void loadInBackground() {

        Cursor hListMeds = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(Historial_Metodos.historial_caso(idParaIrANuevo).getEnfermedad());
        while (hListMeds.moveToNext()) {
            long id = hListMeds.getLong(0);
            Medicamentos cambio = Medicamentos_Metodos.medicamento(id);
            cambio.setEnfermedad("Indeterminada");
            Medicamentos_Metodos.actualizaMeds(id, cambio);
        }
        hListMeds.close();

        Historial_Metodos.borrarHistorial(idParaIrANuevo);

        return null;
    }
}
