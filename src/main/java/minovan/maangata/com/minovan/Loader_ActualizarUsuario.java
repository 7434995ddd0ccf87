/*
 * Renames a user in the background and carries the new name into every medicine, history and test
 * record that held the old one. Each of the three tables is walked the same way: a cursor of rows
 * matching the old name, a full reload of each row by the id in column 0, the name set, and the
 * row saved. The user row itself is updated last, after all dependent rows.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_ActualizarUsuario extends AsyncTaskLoader<Void> {

    private long id;
    private Usuario usuario;
    /**
     * Name the dependent records currently carry; it is the match key for the three cursors, so it
     * must be the value from before the edit.
     */
    private String antiguoNombre;

    public Loader_ActualizarUsuario(Context context, long id, Usuario usuario, String antiguoNombre) {
        super(context);
        this.id = id;
        this.usuario = usuario;
        this.antiguoNombre = antiguoNombre;
    }

    @Override
    public Void loadInBackground() {

        //Cargar los registros de medicamentos, historial y pruebas que tenian como usuario el nombre antiguo y pasarlos al nuevo nombre.
        Cursor todo = Medicamentos_Metodos.todoMedsConUsuario(antiguoNombre);
        // Each loop declares its own local id that shadows the field, so the field is only read in
        // the final user update.
        while (todo.moveToNext()) {
            long id = todo.getLong(0);
            Medicamentos vuelta = Medicamentos_Metodos.medicamento(id);
            vuelta.setUsuario(usuario.getNombre());
            Medicamentos_Metodos.actualizaMeds(id, vuelta);
        }
        todo.close();

        Cursor todoH = Historial_Metodos.todoHistConUsuario(antiguoNombre);
        while (todoH.moveToNext()) {
            long id = todoH.getLong(0);
            Historial vueltaH = Historial_Metodos.historial_caso(id);
            vueltaH.setUsuario(usuario.getNombre());
            Historial_Metodos.actualizaHistorial(id, vueltaH);
        }
        todoH.close();

        Cursor todoPruebas = Pruebas_Metodos.todoPruebasConUsuario(antiguoNombre);
        while (todoPruebas.moveToNext()) {
            long id = todoPruebas.getLong(0);
            Pruebas vueltaPruebas = Pruebas_Metodos.prueba(id);
            vueltaPruebas.setUsuario(usuario.getNombre());
            Pruebas_Metodos.actualizaPruebas(id, vueltaPruebas);
        }
        todoPruebas.close();

        //Editar el usuario
        Usuarios_Metodos.actualizaUsuarios(id, usuario);

        return null;
    }
}
