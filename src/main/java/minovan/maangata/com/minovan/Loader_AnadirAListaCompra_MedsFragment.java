/*
 * Support-library variant of the shopping-list toggle. It flips one medicine's flag between 0 and
 * 1, saves it, and returns the medicine with a cursor over all medicines rather than one
 * disease's.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class Loader_AnadirAListaCompra_MedsFragment extends AsyncTaskLoader<Object[]> {

    private long idParaIrANuevo;

    public Loader_AnadirAListaCompra_MedsFragment(Context context, long idParaIrANuevo) {
        super(context);
        this.idParaIrANuevo = idParaIrANuevo;
    }

    @Override
    public Object [] loadInBackground() {

        //Cargamos el medicamento con la id pulsada
        final Medicamentos medPulsado = Medicamentos_Metodos.medicamento(idParaIrANuevo);

        // Other values pass through unchanged but are still saved.
        if (medPulsado.getCheckCompraEnvase() == 0){
            medPulsado.setCheckCompraEnvase(1);
        } else if (medPulsado.getCheckCompraEnvase() == 1){
            medPulsado.setCheckCompraEnvase(0);
        }

        Medicamentos_Metodos.actualizaMeds(idParaIrANuevo, medPulsado);

        Cursor lista = Medicamentos_Metodos.todoMeds();

        // Position 0 holds the medicine and position 1 the open cursor, queried after the save so
        // it includes the new flag.
        return new Object[] {medPulsado, lista};
    }

}
