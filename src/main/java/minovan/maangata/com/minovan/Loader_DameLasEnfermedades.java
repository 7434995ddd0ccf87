package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Devuelve las enfermedades conocidas, sin repetir: primero las del historial y después las de los
 * medicamentos, para que el spinner del formulario pueda mostrar la enfermedad del propio
 * medicamento aunque no esté en el historial. Cada carga da una lista nueva que el receptor puede
 * cambiar.
 */
public class Loader_DameLasEnfermedades extends AsyncTaskLoader<ArrayList<String>> {

    public Loader_DameLasEnfermedades(Context context) {
        super(context);
    }

    @Override
    public ArrayList<String> loadInBackground() {
        ArrayList<String> enfermedades = new ArrayList<>();

        Historial_Metodos.crearDB(getContext());
        Medicamentos_Metodos.crearDB(getContext());

        Cursor enfsHistorial = Historial_Metodos.soloEnfermedades();
        añadirSinRepetir(enfsHistorial, enfermedades);
        enfsHistorial.close();

        Cursor enfsMedicamentos = Medicamentos_Metodos.soloEnfermedades();
        añadirSinRepetir(enfsMedicamentos, enfermedades);
        enfsMedicamentos.close();

        return enfermedades;
    }

    // los null se saltan: el ArrayAdapter del spinner no los puede pintar
    private void añadirSinRepetir(Cursor c, ArrayList<String> enfermedades) {
        while (c.moveToNext()) {
            String enfermedad = c.getString(0);
            if (enfermedad != null && !enfermedades.contains(enfermedad)) {
                enfermedades.add(enfermedad);
            }
        }
    }
}
