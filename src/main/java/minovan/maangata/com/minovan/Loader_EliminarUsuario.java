/*
 * Deletes a user in the background, first dealing with the medicine, history and test records that
 * carry that user's name according to a selector. One selector value keeps those records but
 * blanks their user field, another deletes them outright, and any other value leaves them alone.
 * In all cases the user row is deleted last, by id.
 */
package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class Loader_EliminarUsuario extends AsyncTaskLoader<Void> {

    /**
     * Id of the user row deleted at the end; the record loops use their own local ids, so this
     * field is read only there.
     */
    private long id;
    /**
     * Name used to match dependent records in all three tables.
     */
    private String usuario;
    /**
     * Compared with Constantes.SELECTOR_BORRAR_USUARIO_Y_CONSERVAR and
     * Constantes.SELECTOR_BORRAR_TODO_DE_USUARIO to pick the branch.
     */
    private int selector;

    public Loader_EliminarUsuario(Context context, long id, String usuario, int selector) {
        super(context);
        this.id = id;
        this.usuario = usuario;
        this.selector = selector;
    }

    @Override
    public Void loadInBackground() {

        //Si el selector es conservar, establecer a vacio "" los medicamentos, historial y pruebas relacionados con el usuario, si es borrar borrar la información también.
        if (selector == Constantes.SELECTOR_BORRAR_USUARIO_Y_CONSERVAR) {
            Cursor todo = Medicamentos_Metodos.todoMedsConUsuario(usuario);
            while (todo.moveToNext()) {
                long id = todo.getLong(0);
                Medicamentos vuelta = Medicamentos_Metodos.medicamento(id);
                // Each record is reloaded in full by the id in column 0, so only the user field
                // changes before it is saved.
                vuelta.setUsuario("");
                Medicamentos_Metodos.actualizaMeds(id, vuelta);
            }
            todo.close();

            Cursor todoH = Historial_Metodos.todoHistConUsuario(usuario);
            while (todoH.moveToNext()) {
                long idAux = todoH.getLong(0);
                Historial vueltaH = Historial_Metodos.historial_caso(idAux);
                vueltaH.setUsuario("");
                Historial_Metodos.actualizaHistorial(idAux, vueltaH);
            }
            todoH.close();

            Cursor todoPruebas = Pruebas_Metodos.todoPruebasConUsuario(usuario);
            while (todoPruebas.moveToNext()) {
                long id = todoPruebas.getLong(0);
                Pruebas vueltaPruebas = Pruebas_Metodos.prueba(id);
                vueltaPruebas.setUsuario("");
                Pruebas_Metodos.actualizaPruebas(id, vueltaPruebas);
            }
            todoPruebas.close();
        } else if (selector == Constantes.SELECTOR_BORRAR_TODO_DE_USUARIO) {

            // Each matching medicine is deleted by the id read from column 0 of the cursor.
            Cursor todo = Medicamentos_Metodos.todoMedsConUsuario(usuario);
            while (todo.moveToNext()) {
                long id = todo.getLong(0);
                Medicamentos_Metodos.borrarMedicamento(id);
            }
            todo.close();

            Cursor todoH = Historial_Metodos.todoHistConUsuario(usuario);
            while (todoH.moveToNext()) {
                long id = todoH.getLong(0);
                Historial_Metodos.borrarHistorial(id);
            }
            todoH.close();

            Cursor todoPruebas = Pruebas_Metodos.todoPruebasConUsuario(usuario);
            while (todoPruebas.moveToNext()) {
                long id = todoPruebas.getLong(0);
                Pruebas_Metodos.borrarPruebas(id);
            }
            todoPruebas.close();
        }

        //Borrar el usuario
        Usuarios_Metodos.borrarUsuario(id);

        return null;
    }
}
