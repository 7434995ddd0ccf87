/*
 * Loads, off the main thread, the history record for an ID and then the medications for that
 * record's illness. Both come back in a two-element array: the Historial object first, then the
 * joined names string.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * Carga en segundo plano el historial con el ID recibido y los medicamentos de su enfermedad.
 */

public class Loader_IniciandoUIHistorialNuevo extends AsyncTaskLoader<Object[]> {

    private long idParaHist;


    public Loader_IniciandoUIHistorialNuevo(Context context, long idParaHist) {
        super(context);

        this.idParaHist = idParaHist;

    }

    @Override
    public Object[] loadInBackground() {

        String medicamentos="";

        Historial_Metodos.crearDB(getContext());


        Historial historial_caso= Historial_Metodos.historial_caso(idParaHist);

        // The illness read from the record drives this query, so the record must be loaded first.
        // Each name is followed by "  //  ".
        Cursor medicamentosCursor = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(historial_caso.getEnfermedad());


        while (medicamentosCursor.moveToNext()){
            medicamentos += medicamentosCursor.getString(1);
            medicamentos += "  //  ";
        }
        medicamentosCursor.close();

        return new Object[]{historial_caso,medicamentos};
    }
}
