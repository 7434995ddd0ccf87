package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Solo recoge el Medicamento con el ID recibido.
 */

public class Loader_IniciandoUIMedicamentoNuevo extends AsyncTaskLoader<Medicamentos> {

    private long id ;


    public Loader_IniciandoUIMedicamentoNuevo(Context context, long id) {
        super(context);

        this.id = id;
    }


    /**
     * Looks up the medicine for this id off the main thread. Whatever
     * Medicamentos_Metodos.medicamento returns goes to the Activity.
     */
    @Override
    public Medicamentos loadInBackground() {
        // SEnd back to the Activity an object with all the medicamento info


        Medicamentos objMedicamento = Medicamentos_Metodos.medicamento(id); // Va a recoger el medicamento para ese ID
        return objMedicamento;
    }
}
