/*
 * Moves every medicine filed under one disease name to another name in the background. The cursor
 * lists the matching rows, and each row is reloaded by the id in column 0 and saved with the new
 * name.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_CambiarNombreEnfermedadEnTodosMeds extends AsyncTaskLoader<Void> {

    /**
     * Current disease name used to find the rows; nombreEnf is the replacement written into them.
     */
    private String enfermedad;
    private String nombreEnf;

    public Loader_CambiarNombreEnfermedadEnTodosMeds (Context context, String enfermedad, String nombreEnf) {
        super(context);
        this.enfermedad = enfermedad;
        this.nombreEnf = nombreEnf;
    }

    @Override
    public Void loadInBackground() {
        Cursor hListMeds = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(enfermedad);
        while (hListMeds.moveToNext()) {
            long id = hListMeds.getLong(0);
            Medicamentos cambio = Medicamentos_Metodos.medicamento(id);
            cambio.setEnfermedad(nombreEnf);
            Medicamentos_Metodos.actualizaMeds(id, cambio);
        }
        hListMeds.close();
        return null;
    }
}
