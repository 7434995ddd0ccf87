/*
 * The list is fed by Loader_DameUsuariosEnCursor through a SimpleCursorAdapter. Creating a user
 * first inserts a placeholder row on the main thread and then opens Usuarios_Ficha with "nuevo"
 * set. Deleting a user asks whether to keep or erase its data, moves the active user stored in
 * "prefsUsuarioActivo" away from a deleted one, and then runs Loader_EliminarUsuario with a
 * bundle. Both the deletion loader and any return from the form end by restarting the users
 * loader, so the list always shows the database as it is after the change.
 */
package minovan.maangata.com.minovan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The users screen: the FAB creates a user, a tap opens its form, a long press deletes it. The
 * list reloads after each of them.
 */
public class Usuarios_Lista extends AppCompatActivity {

    /**
     * The adapter owns the cursor it shows; the loader callbacks swap it with changeCursor, which
     * closes the old one.
     */
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.usuarios_lista);
        setTitle(R.string.usuarios);

        // Los loaders de borrar usuario usan las cuatro bases: se crean por si la app se abre aquí
        Medicamentos_Metodos.crearDB(getApplicationContext());
        Historial_Metodos.crearDB(getApplicationContext());
        Pruebas_Metodos.crearDB(getApplicationContext());
        Usuarios_Metodos.crearDB(getApplicationContext());

        // La columna nombre del cursor en cada fila; el _id llega como id del elemento
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] { "nombre" }, new int[] { android.R.id.text1 }, 0);

        ListView listViewUsuarios = (ListView) findViewById(R.id.listViewUsuarios);
        listViewUsuarios.setAdapter(adapter);
        listViewUsuarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(Usuarios_Lista.this, Usuarios_Ficha.class);
                // Without "nuevo" the form loads the existing row and only closes when cancelled,
                // so no row is deleted.
                intent.putExtra("id", l);
                // The result code is ignored: onActivityResult reloads the list for any result.
                startActivityForResult(intent, Constantes.REQUEST_TRAS_EDITAR_UN_REGISTRO);
            }
        });
        listViewUsuarios.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is read by position, so the cursor must have the name at index 1, as in
                // usuarios_db's column order (_id, nombre, ...).
                Cursor cursor = (Cursor) adapter.getItem(i);
                preguntaYEliminaUsuario(l, cursor.getString(1));
                // Returning true consumes the long press, so the tap handler does not also open
                // the form.
                return true;
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabUsuarios);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usuarioNuevo();
            }
        });

        cargaUsuarios();
    }

    public void cargaUsuarios() {
        // restartLoader drops any earlier loader with this id, so each call runs a new query;
        // forceLoad makes that query start now instead of waiting for the loader to start itself.
        getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_LOADER_ID, null, dandomeUsuarios).forceLoad();
    }

    public void usuarioNuevo() {
        // The row is inserted synchronously so its id can go in the intent; if the user backs out
        // of the form, Usuarios_Ficha deletes this placeholder again.
        long id = Usuarios_Metodos.nuevoUsuario();

        Intent intent = new Intent(this, Usuarios_Ficha.class);
        intent.putExtra("id", id);
        intent.putExtra("nuevo", true);

        // This request code differs from the one used for editing, but both lead to the same
        // reload.
        startActivityForResult(intent, Constantes.REQUEST_CODE_NUEVO_USUARIO);
    }

    /**
     * Saved, cancelled or deleted on back: the list is reloaded whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cargaUsuarios();
    }

    /**
     * Offers three choices: keep the user's data, erase it, or cancel. Cancel has a null listener,
     * so the dialog just closes and nothing is deleted.
     */
    public void preguntaYEliminaUsuario(final long id, final String nombre) {
        // Los datos que quedan al conservar pasan a usuario "": borrar "todo" de un usuario sin
        // nombre se llevaría también esos, así que solo se borra el usuario
        if (nombre.equals("")) {
            // A nameless user is deleted at once with the keep selector, and no dialog is shown.
            eliminaUsuario(id, nombre, Constantes.SELECTOR_BORRAR_USUARIO_Y_CONSERVAR, Constantes.ELIMINAR_USUARIO_LOADER_ID);
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.eliminarUsuario) + " " + nombre)
                .setMessage(getString(R.string.queHacerConLosDatosDelUsuario))
                .setPositiveButton(getString(R.string.conservarSusDatos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int i) {
                        eliminaUsuario(id, nombre, Constantes.SELECTOR_BORRAR_USUARIO_Y_CONSERVAR, Constantes.ELIMINAR_USUARIO_LOADER_ID);
                    }
                })
                .setNegativeButton(getString(R.string.borrarSusDatos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int i) {
                        // Erasing everything uses its own loader id, separate from the id used for
                        // deleting with data kept; both report to the same callbacks.
                        eliminaUsuario(id, nombre, Constantes.SELECTOR_BORRAR_TODO_DE_USUARIO, Constantes.ELIMINAR_USUARIO_CON_TODO_LOADER_ID);
                    }
                })
                .setNeutralButton(getString(R.string.cancelar), null)
                .show();
    }

    public void eliminaUsuario(long id, String nombre, int selector, int loaderId) {
        // Si se borra el usuario activo, pasa a ser "Todos"
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        if (nombre.equals(prefs.getString("usuarioActivo", ""))) {
            prefs.edit().putString("usuarioActivo", getString(R.string.todos)).apply();
        }

        Bundle mBundle = new Bundle();
        mBundle.putLong("id", id);
        mBundle.putString("nombre", nombre);
        mBundle.putInt("selector", selector);

        // restartLoader, so that each deletion takes its own bundle
        getLoaderManager().restartLoader(loaderId, mBundle, eliminandoUsuario).forceLoad();
    }

    /**
     * Callbacks that load the users cursor into the adapter.
     */
    private LoaderManager.LoaderCallbacks<Cursor> dandomeUsuarios = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new Loader_DameUsuariosEnCursor(Usuarios_Lista.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor closes the previous cursor
            adapter.changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releasing the cursor here keeps the adapter from holding one the loader is about to
            // drop.
            adapter.changeCursor(null);
        }
    };

    /**
     * Shared by both deletion loader ids; the bundle passed to restartLoader supplies the id, the
     * name and the selector.
     */
    private LoaderManager.LoaderCallbacks<Void> eliminandoUsuario = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            return new Loader_EliminarUsuario(Usuarios_Lista.this, bundle.getLong("id"),
                    bundle.getString("nombre"), bundle.getInt("selector"));
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            // The reload runs only after the deletion has finished, so the deleted row no longer
            // appears.
            cargaUsuarios();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };
}
