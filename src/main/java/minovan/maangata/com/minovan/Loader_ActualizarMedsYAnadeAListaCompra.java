/*
 * Flips one medicine's shopping-list flag off the main thread. It then returns the updated
 * medicine together with a fresh cursor of the medicines for one disease. The flag is read,
 * toggled and written back before the list is queried, so the returned cursor already reflects the
 * change.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_ActualizarMedsYAnadeAListaCompra extends AsyncTaskLoader<Object[]> {

    private long idParaLongClick;
    private String enfermedadBundle;

    public Loader_ActualizarMedsYAnadeAListaCompra (Context context, long idParaLongClick, String enfermedadBundle) {
        super(context);
        this.idParaLongClick = idParaLongClick;
        this.enfermedadBundle = enfermedadBundle;
    }

    @Override
    public Object[] loadInBackground() {
        //Cargamos el medicamento con la id pulsada
        final Medicamentos medPulsado = Medicamentos_Metodos.medicamento(idParaLongClick);

        // Only the values 0 and 1 are swapped; any other value is left as it is but still written
        // back.
        if (medPulsado.getCheckCompraEnvase() == 0){
            medPulsado.setCheckCompraEnvase(1);
        } else if (medPulsado.getCheckCompraEnvase() == 1){
            medPulsado.setCheckCompraEnvase(0);
        }

        Medicamentos_Metodos.actualizaMeds(idParaLongClick, medPulsado);

        Cursor lista = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(enfermedadBundle);

        // Position 0 holds the Medicamentos and position 1 the open Cursor, so callers cast by
        // position.
        return new Object[] {medPulsado, lista};
    }
}
