package minovan.maangata.com.minovan;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Recoge en segundo plano la información del medicamento con el ID recibido.
 */

public class Loader_MedicamentoPorID extends AsyncTaskLoader<Medicamentos> {


    private long idParaLongClick;

    public Loader_MedicamentoPorID(Context context, long idParaLongClick) {
        super(context);
        this.idParaLongClick = idParaLongClick;
    }

    /**
     * Same lookup as Loader_IniciandoUIMedicamentoNuevo, but on the support-library
     * AsyncTaskLoader, so it needs the support LoaderManager.
     */
    @Override
    public Medicamentos loadInBackground() {

        Medicamentos medicamentos = Medicamentos_Metodos.medicamento(idParaLongClick);
        return medicamentos;

    }
}
