package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Carga en segundo plano los nombres e IDs de los medicamentos de la lista de la compra.
 */

public class Loader_IniciandoUIListaDeLaCompra extends AsyncTaskLoader<Object[]> {


    public Loader_IniciandoUIListaDeLaCompra(Context context) {
        super(context);


    }

    @Override
    public Object[] loadInBackground() {


        // The notification may open the list with no helper created yet in this process.
        Medicamentos_Metodos.crearDB(getContext());
        Cursor medicamentosCursor = Medicamentos_Metodos.dameLosMedicamentosPorListaDeCompra();

        List<String> medicamentosEnCursor = new ArrayList<>();
        List<Long> idsDeLosMedicamentos = new ArrayList<>();


        // Both lists are filled from the same row, so index i of the names matches index i of the
        // ids. Column 0 is the id and column 1 is the name.
        while (medicamentosCursor.moveToNext()) {       // Con esto sacamos una lista de medicamentos
            medicamentosEnCursor.add(medicamentosCursor.getString(1));  // Se mete medicamentos en una array list

            idsDeLosMedicamentos.add(medicamentosCursor.getLong(0)); // Salvar ids para acceder a ellos luego

        }
        medicamentosCursor.close();
        // The order is names, then ids. The receiver casts each list by position.
        return new Object[]{medicamentosEnCursor,idsDeLosMedicamentos};

    }


}
