package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class Loader_CargaHistorial extends AsyncTaskLoader<Cursor> {

    private String usuario;
    private Context mContext;

    public Loader_CargaHistorial(Context context, String usuario) {
        super(context);
        this.usuario = usuario;
        this.mContext = context;
    }

    @Override
    public Cursor loadInBackground() {

        Cursor todo;

        // A user whose name equals that label also gets the whole history, since only string
        // equality is checked.
        if (usuario.equals(mContext.getString(R.string.todos))) {
            Historial_Metodos.crearDB(getContext());
            todo = Historial_Metodos.todoHist();
        } else {
            Historial_Metodos.crearDB(getContext());
            todo = Historial_Metodos.todoHistConUsuario(usuario);
        }

        return todo;
    }
}
