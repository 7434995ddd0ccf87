/*
 * Returns a cursor of medications, choosing either every user's entries or only the active user's
 * entries.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Carga en segundo plano los medicamentos de todos los usuarios o solo los del usuario activo.
 */

public class Loader_IniciandoUIMedicamentosFragment extends AsyncTaskLoader<Cursor> {

    private String usuarioActivo;
    private Context mContext;


    public Loader_IniciandoUIMedicamentosFragment(Context context, String usuarioActivo) {
        super(context);

        this.usuarioActivo = usuarioActivo;
        this.mContext = context;
    }


    @Override
    public Cursor loadInBackground() {

        if (usuarioActivo.equals(mContext.getString(R.string.todos))) {
            return   Medicamentos_Metodos.todoMeds();
        }else {
            return   Medicamentos_Metodos.todoMedsConUsuario(usuarioActivo);
        }
    }
}
