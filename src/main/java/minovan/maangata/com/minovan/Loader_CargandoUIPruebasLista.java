/*
 * Gathers in one background pass what the tests list needs: the users with their heights, and a
 * cursor of tests for everyone or for one user. The result is a two-element Object array with the
 * ArrayList first and the Cursor second.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class Loader_CargandoUIPruebasLista extends AsyncTaskLoader<Object[]> {

    private String usuario;
    private Context context;

    public Loader_CargandoUIPruebasLista(Context context, String usuario) {
        super(context);
        this.context = context;
        this.usuario = usuario;
    }

    @Override
    public Object [] loadInBackground() {

        ArrayList<UsuarioYEstatura> array = Usuarios_Metodos.dameUsuariosConEstatura();
        Cursor todo;

        if (usuario.equals(context.getString(R.string.todos))) {
            Pruebas_Metodos.crearDB(context);
            todo = Pruebas_Metodos.todoPruebas();
        } else {
            Pruebas_Metodos.crearDB(context);
            todo = Pruebas_Metodos.todoPruebasConUsuario(usuario);
        }

        return new Object [] {array, todo};
    }
}
