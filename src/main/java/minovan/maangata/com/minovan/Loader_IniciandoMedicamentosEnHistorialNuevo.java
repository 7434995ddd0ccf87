/*
 * Builds, off the main thread, one string with the medication names stored for a given illness,
 * each name followed by the "  //  " separator, so the result ends with that separator and is
 * empty when no rows match.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Carga en segundo plano los medicamentos de una enfermedad, separados por "  //  ".
 */

public class Loader_IniciandoMedicamentosEnHistorialNuevo extends AsyncTaskLoader<String> {


    private String enfermedadBundle;


    public Loader_IniciandoMedicamentosEnHistorialNuevo(Context context, String enfermedadBundle) {
        super(context);

        this.enfermedadBundle = enfermedadBundle;
    }

    @Override
    public String loadInBackground() {

        String medicamentos="";

        Cursor medicamentosCursor = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(enfermedadBundle);

        // The name comes from column 1 of each row, and the cursor is closed once every row has
        // been read.
        while (medicamentosCursor.moveToNext()){
            medicamentos += medicamentosCursor.getString(1);
            medicamentos += "  //  ";
        }
        medicamentosCursor.close();


        return medicamentos;
    }
}
