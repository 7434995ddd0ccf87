package minovan.maangata.com.minovan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lists the history of the active user through loaders, with a context menu to delete or edit an
 * entry.
 */
public class Historial_Fragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView listViewHistorial;
    private Historial_DB histDB;
    private String usuarioActivo;
    private SharedPreferences prefs;
    private long idParaIrANuevo;
    private int queCargar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); /* El fragment gestiona su propio menu --- De lo contrario, el menu del frament esta deshabilitado */
        histDB = Historial_Metodos.crearDB(getActivity().getApplicationContext()); /* Creamos el objeto con el que accederemos a la BD. */
        obtenerUsuarioActivo(); /* Obtengo el usuario activo, el resto de funciones que necesiten saberlo puede llamar a esta para evitar problemas. */
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Metemos "a mano" la vista */
        View v = inflater.inflate(R.layout.historial_fragment_layout, container, false);

        listViewHistorial = (ListView) v.findViewById(R.id.listViewHistorial);
        listViewHistorial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent vistaDetalladaEnfermedad = new Intent(getActivity().getApplicationContext(), Historial_Nuevo.class);
                vistaDetalladaEnfermedad.putExtra("id", l);
                // Request code 1 is what onActivityResult checks to reload the list.
                startActivityForResult(vistaDetalladaEnfermedad, Constantes.REQUEST_CODE_VOLVER_A_MAIN);
            }
        });
        //registramos los eventos del listvew
        registerForContextMenu(listViewHistorial);
        listViewHistorial.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                /* idParaIrANuevo es el _id nativo de la bbdd del elemento clicled
                * en el switch del menú contextual se usara en la siguiente Activity */
                idParaIrANuevo = l;
                // Returning false lets the long click go on to open the context menu registered
                // above.
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // queCargar tells onLoadFinished to build a new adapter (1) or swap the cursor of the
        // existing one (2).
        queCargar = 1; //cargamos el historial
        obtenerUsuarioActivo();
        // Loader id 88 is shared by loading and refreshing. restartLoader drops any previous
        // loader so the current usuarioActivo is used, and forceLoad runs the query right away.
        getLoaderManager().restartLoader(Constantes.CARGA_HISTORIALES_LOADER_ID, null, cargarHistorial).forceLoad();
    }
    //metodo para actualizar datos en caso de necesitarlo desde otra parte del código
    public void actualizaListView() {
        // Mode 2 assumes an earlier mode-1 load already set the adapter; otherwise getAdapter()
        // returns null.
        queCargar = 2; //actualizamos el listview
        obtenerUsuarioActivo();
        getLoaderManager().restartLoader(Constantes.CARGA_HISTORIALES_LOADER_ID, null, cargarHistorial).forceLoad();
    }

    //callbacks para cargar/actualizar el historial
    private LoaderManager.LoaderCallbacks<Cursor> cargarHistorial = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new Loader_CargaHistorial(getActivity().getApplicationContext(), usuarioActivo);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor leaves the list as it was.
            if (cursor != null) {
                if (queCargar == 1) { //carga
                    HistorialCursorAdapter anterior = (HistorialCursorAdapter) listViewHistorial.getAdapter();
                    HistorialCursorAdapter adapter = new HistorialCursorAdapter(getContext(), cursor);
                    listViewHistorial.setAdapter(adapter);
                    // The replaced adapter's cursor is closed, unless the loader handed the same one again.
                    if (anterior != null && anterior.getCursor() != cursor) {
                        anterior.getCursor().close();
                    }
                }
                else if (queCargar == 2){ //actualiza
                    HistorialCursorAdapter adapter = (HistorialCursorAdapter) listViewHistorial.getAdapter();
                    // changeCursor also closes the previous cursor.
                    adapter.changeCursor(cursor);
                }
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    //actualizamos el listview cuando volvemos la actividad para ver una enfermedad guardada o para crear una nueva
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constantes.REQUEST_CODE_VOLVER_A_MAIN) {
            queCargar = 1;
            obtenerUsuarioActivo();
            // initLoader reuses loader 88 if it exists, keeping the user it was created with.
            // queCargar = 1 then builds a fresh adapter.
            getLoaderManager().initLoader(Constantes.CARGA_HISTORIALES_LOADER_ID, null, cargarHistorial).forceLoad();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 3 and 4 must match the cases in onContextItemSelected.
        menu.add(0, 3, 0, getContext().getString(R.string.eliminar));
        menu.add(0, 4, 0, getContext().getString(R.string.editar));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
                // The toast appears before the deletion, which runs asynchronously in loader 66.
                Toast.makeText(getActivity().getApplicationContext(), getContext().getString(R.string.entradaEliminada), Toast.LENGTH_SHORT).show();
                //callback eliminar entrada y todos los medicamentos que tenga guardados
                getLoaderManager().restartLoader(Constantes.ELIMINAR_CASO_HISTORIAL_LOADER_ID, null, eliminandoCasoHistorial).forceLoad();
                return true;
            case 4:
                //editar entrada CON TODOS los medicamentos que tenga guardados
                Intent i = new Intent(getActivity().getApplicationContext(), Historial_Nuevo.class);
                i.putExtra("id", idParaIrANuevo);
                startActivityForResult(i, Constantes.REQUEST_CODE_VOLVER_A_MAIN);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private LoaderManager.LoaderCallbacks eliminandoCasoHistorial = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Reads idParaIrANuevo when the loader is created. restartLoader above makes sure the
            // current value is used.
            return new Loader_EliminarHistorialIncluyendoMedicamentos_FRAGMENT(getActivity().getApplicationContext(), idParaIrANuevo);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Refreshes the list in place once the entry and its medications are deleted.
            actualizaListView();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    public void obtenerUsuarioActivo(){
        SharedPreferences prefs = getActivity().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = prefs.getString("usuarioActivo", getContext().getString(R.string.todos));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
