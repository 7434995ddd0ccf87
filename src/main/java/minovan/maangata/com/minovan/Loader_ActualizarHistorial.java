package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * Saves a Historial and keeps linked medications' disease names in step with it.
 */
public class Loader_ActualizarHistorial extends AsyncTaskLoader<Void> {
	
	//VARIABLES
	private Historial hist;
	private long id;
	private String nombreEnf;
	private String enfermedad;

	public Loader_ActualizarHistorial(Context context, Historial hist, long id, String nombreEnf, String enfermedad) {
		super(context);
		this.hist = hist;
		this.id = id;
		this.nombreEnf = nombreEnf;
		this.enfermedad = enfermedad;
	}

	@Override
	public Void loadInBackground() {

		//Si el nombre de la enfermedad que había en el principio, es diferente a la que hay que guardar, lo cambiamos en todos los medicamentos vinculados
		if (!nombreEnf.equals(enfermedad)){
			//Obtengo todos los medicamentos vinculados a ese nombre de enfermedad (en principio)
			Cursor loadedCursor = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(enfermedad);

			//Actualizo la enfermedad de cada uno de estos medicamentos
			while (loadedCursor.moveToNext()){
				// Column 0 of the cursor must be the medication id.
				long idMed = loadedCursor.getLong(0);
				Medicamentos medication = Medicamentos_Metodos.medicamento(idMed);

				medication.setEnfermedad(nombreEnf);
				Medicamentos_Metodos.actualizaMeds(idMed, medication);
			}

			// Closed once every matching medication has been updated.
			loadedCursor.close();
		}

		//Actualizo Historial
		Historial_Metodos.actualizaHistorial(id, hist);
		
		return null;
	}

}
