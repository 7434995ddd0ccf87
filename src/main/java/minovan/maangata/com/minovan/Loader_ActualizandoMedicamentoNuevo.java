/*
 * Saves the given Medicamentos under id through Medicamentos_Metodos.actualizaMeds on the loader's
 * background thread. It always returns null, so callers learn only of completion, through
 * onLoadFinished.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class Loader_ActualizandoMedicamentoNuevo extends AsyncTaskLoader<Void> {

    //Variables
    private long id;
    private Medicamentos med;


    public Loader_ActualizandoMedicamentoNuevo(Context context, long id, Medicamentos med){
        super(context);
        this.id = id;
        this.med = med;
    }

    @Override
    public Void loadInBackground(){
        Medicamentos_Metodos.actualizaMeds(id, med);

        return null;
    }

}
