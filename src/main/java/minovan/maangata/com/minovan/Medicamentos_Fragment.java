/*
 * Shows the active user's medications in a ListView and lets the user open, edit or delete one, or
 * toggle it on the shopping list. The active user comes from private SharedPreferences. Every
 * refresh restarts a loader, and the finished Cursor is wrapped in a new
 * MedicamentosCursorAdapter. A tap opens Medicamentos_Nuevo with the row id. A long press stores
 * the id in idParaIrANuevo and then opens the context menu, whose three actions all use that
 * stored id. Returning from Medicamentos_Nuevo reloads the list.
 */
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

public class Medicamentos_Fragment extends Fragment implements AdapterView.OnItemClickListener {
//VARIABLES:
    private Medicamentos_DB medsDB;
    private SharedPreferences prefs;
    private String usuarioActivo;
    /**
     * This is the only request code used, and onActivityResult ignores the code and result and
     * reloads in every case.
     */
    private final int REQUEST_CODE_VOLVER_A_MAIN = 1;
    private ListView listViewMeds;
    private long idParaIrANuevo;
    /**
     * Holds the tapped medication's shopping-list state before the toggle. A toast is shown only
     * when the result differs from it.
     */
    private int verificarSiHaCambiadoElEstadoDelMed;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reading the user here sets usuarioActivo before the first loader asks for it, and
        // actualizaListView reads it again on every refresh.
        obtenerUsuarioActivo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.medicamentos_fragment_layout, container, false);
        listViewMeds = (ListView) inflatedView.findViewById(R.id.listViewMedicamentos);

        listViewMeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starting the activity from the fragment sends the return to this fragment's
                // onActivityResult, which reloads the list.
                Intent intentAfromFragmentAMedicamentoNuevo = new Intent(getContext(),Medicamentos_Nuevo.class);
                //Pasaremos ese ID al MedicamentoNuevaActividad y en el oncreate, podremos capturarlo
                //sabiendo que el id es el mismo que el de _id de la DB.
                intentAfromFragmentAMedicamentoNuevo.putExtra("id", id);
                startActivityForResult(intentAfromFragmentAMedicamentoNuevo, REQUEST_CODE_VOLVER_A_MAIN);
            }
        });

        // Registering makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listViewMeds);


        listViewMeds.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This runs before the context menu is built, so the menu actions in
                // onContextItemSelected and añadirAListaCompra act on this row. Returning false
                // lets the long press go on to open that menu.
                idParaIrANuevo = id;
                return false;
            }
        });

        return inflatedView;
    }
/////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //creamos la DB de medicamentos
        medsDB = Medicamentos_Metodos.crearDB(getContext());//importante pasar el contexto

        // The first load happens only after the database helper has been created on the line
        // above.
        actualizaListView();

    }





    // Actualizamos el ListView con los medicamentos listadoos en la BBDD
public void actualizaListView(){

    // Re-reading the preferences here picks up a change of active user made while the fragment was
    // alive.
    obtenerUsuarioActivo();

    // restartLoader drops any earlier loader under this id, so onCreateLoader runs again with the
    // current usuarioActivo, and forceLoad starts the load right away.
    getLoaderManager().restartLoader(Constantes.INICIANDO_UI_METODOS_FRAGMENT_LOADER_ID,null, iniciandoUIMetodosFragment).forceLoad();
    }

    ////////////////////////////////////////////////
    ///// DEFINIMOS EL LOCDER MANAGER DE LA UI//////
    ////////////////////////////////////////////////
    private LoaderManager.LoaderCallbacks<Cursor> iniciandoUIMetodosFragment =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return new Loader_IniciandoUIMedicamentosFragment(getContext(),usuarioActivo);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    //en este metodo definimos que muestre los datos a apartir de la base de datos;

                    MedicamentosCursorAdapter cursorAdapter =
                            new MedicamentosCursorAdapter(getContext(),data, getContext());
                    // A new adapter is set on every load rather than swapping the cursor into the
                    // existing one.
                    listViewMeds.setAdapter(cursorAdapter);

                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };


    //////////////////////////////////////
    /////ON ACTIVITY RESULT///////////////
    //////////////////////////////////////


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //recargamos el ListView al volver de la actividad del medicamento
        actualizaListView();
    }
    ////////////////////////////////////////////
    /////Creamos un menu contextual oculto///////
    //////////////////////////////////////////////

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        //Definimos que si id es el 0 la opcion es borar si es el id 1 la opcion es actualizar medicamento...
        menu.add(0,0, 0, getContext().getString(R.string.eliminar));
        // The item ids 0, 1 and 2 given here are the cases matched in onContextItemSelected.
        menu.add(0,1, 0, getContext().getString(R.string.editar));
        menu.add(0,2, 0, getContext().getString(R.string.añadirOQuitarDeListaCompra));
    }
    ////////////////////////////////////////////////////////////
    /////Asignandole valor a cada uno de ls acciones a realizar///
    /// //////////////////////////////////////////////////////////

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case 0: //eliminar
                Bundle bundleMedicamentos = new Bundle();
                bundleMedicamentos.putLong("idParaIrANuevo",idParaIrANuevo);
                // The id travels in the Bundle so that onCreateLoader of eliminandoMedYCargandoUI
                // can hand it to the delete loader, whose Cursor then rebinds the list.
                getLoaderManager().restartLoader(Constantes.ELIMINAR_MED_Y_CARGAR_UI_MEDS_FRAGMENT_LOADER_ID,bundleMedicamentos, eliminandoMedYCargandoUI).forceLoad();
                return true;
            case 1:
                Intent intentAmedicamentosNuevo = new Intent(getContext(), Medicamentos_Nuevo.class);
                intentAmedicamentosNuevo.putExtra("id",idParaIrANuevo);
                startActivityForResult(intentAmedicamentosNuevo,REQUEST_CODE_VOLVER_A_MAIN);
                return true;
            case 2:
                añadirAListaCompra();
                // Unlike the other cases this one breaks, so the method returns the superclass
                // result instead of true.
                break;
        }
        return super.onContextItemSelected(item);
    }



    ////////////////////////////////////////
    // FUNCION PRINCIPAL PARA AÑADIR A LISTA COMPRA
    ////////////////////////////////////////


    public void añadirAListaCompra(){
        Bundle bundleMedicamentos = new Bundle();
        bundleMedicamentos.putLong("idParaIrANuevo", idParaIrANuevo);
        // The state is read before the loader runs so that onLoadFinished can tell whether the
        // toggle changed it: for example, 0 before and 1 after shows the added toast.
        verificarSiHaCambiadoElEstadoDelMed = Medicamentos_Metodos.medicamento(idParaIrANuevo).getCheckCompraEnvase();
        getLoaderManager().restartLoader(Constantes.AÑADIR_A_LISTACOMPRA_Y_REINICIAR_UI_LOADER_ID,bundleMedicamentos,añadiendoAListaCompra).forceLoad();
    }

    //AnadirAlistaCompra
    private LoaderManager.LoaderCallbacks<Object[]> añadiendoAListaCompra =
            new LoaderManager.LoaderCallbacks<Object[]>() {
                @Override
                public Loader<Object[]> onCreateLoader(int id, Bundle bundle) {
                    return new Loader_AnadirAListaCompra_MedsFragment(getContext(),bundle.getLong("idParaIrANuevo"));
                }

                @Override
                public void onLoadFinished(Loader<Object[]> loader, Object[] data) {

             // data[0] is the medication and data[1] the Cursor for the list, as the casts here
             // and below expect.
             Medicamentos medicamentosLoader = (Medicamentos) data[0];
            // No toast appears when the value is unchanged. A change to 1 announces an add and a
            // change to 0 a removal, and the stored value is updated so a later result with no
            // change stays silent.
            if(verificarSiHaCambiadoElEstadoDelMed != medicamentosLoader.getCheckCompraEnvase()){
                if(medicamentosLoader.getCheckCompraEnvase() == 1){
                Toast.makeText(getContext(),getContext().getString(R.string.medicamentoAñadido),Toast.LENGTH_SHORT).show();
                verificarSiHaCambiadoElEstadoDelMed = medicamentosLoader.getCheckCompraEnvase();
                }else if(medicamentosLoader.getCheckCompraEnvase() == 0){
                    Toast.makeText(getContext(),getContext().getString(R.string.medicamentoEliminado),Toast.LENGTH_SHORT).show();
                    verificarSiHaCambiadoElEstadoDelMed = medicamentosLoader.getCheckCompraEnvase();
                }
            }


            //CURSOR ADAPTER PARA EL LISTVIEW
            MedicamentosCursorAdapter cursorAdapter =
                    new MedicamentosCursorAdapter(getContext(),(Cursor)data[1], getContext());
            // The ListView is looked up again from the fragment's view before the new adapter is
            // set.
            listViewMeds = (ListView) getView().findViewById(R.id.listViewMedicamentos);
            listViewMeds.setAdapter(cursorAdapter);
                }

                @Override
                public void onLoaderReset(Loader<Object[]> loader) {
                }
            };


///////////////////////////////////
    //ELIMINAR MEDICAMENTO Y CARGAR UI
    ///////////////////////////////////////////


    private LoaderManager.LoaderCallbacks<Cursor> eliminandoMedYCargandoUI =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
                    // The id from the last long press is read back from the Bundle built in
                    // onContextItemSelected.
                    return new Loader_EliminarMedicamentoYCargarUI_Meds_Fragment(getContext(),bundle.getLong("idParaIrANuevo"));
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

                    //CURSOR ADAPTER PARA EL LISTVIEW
                    MedicamentosCursorAdapter cursorAdapter = new MedicamentosCursorAdapter(getContext(),data, getContext());
                    listViewMeds.setAdapter(cursorAdapter);

                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }
            };

 ////////////////////////////////
    //ON ITEM CLICK
    ////////////////////////////

    //ON ITEM
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //requerido por la interfaz; los clicks se gestionan en el listener del ListView
    }




    public void obtenerUsuarioActivo(){
        prefs = this.getActivity().getSharedPreferences("prefsUsuarioActivo",Context.MODE_PRIVATE);
        usuarioActivo = prefs.getString("usuarioActivo",getContext().getString(R.string.todos));
    }

}
