/*
 * Shows the medicines linked to one disease in a list, and lets the user add, open, delete, edit
 * or toggle a medicine on the shopping list. Each data operation runs through a LoaderManager
 * loader whose callbacks are held in fields. One loader fills the ListView. Others look up a
 * national code, delete a medicine, or update one and return a refreshed cursor. The disease name
 * comes from the launching intent in onCreate and is kept in enfermedadBundle, which the list and
 * update loaders filter by. A long press stores the row id in idParaLongClick, and the
 * context-menu actions read it later, so the long-click listener must run before a menu item is
 * handled.
 */
package minovan.maangata.com.minovan;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Clase para mostrar el listView de cursorAdapter de los medicamentos correspondientes a una
 * enfermedad. La enfermedad llega como extra (con 'enfermedad' como llave) en el bundle de esta
 * clase; si no viene, el título por defecto es 'Medicamentos'.
 */

public class Historial_Medicamentos_Activity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private Medicamentos_DB medsDB;

    //variables para la gestion de los medicamentos por enfermedades
    private ListView listViewHistMeds;
    /**
     * Set from the 'id' extra, or -1 when that key is absent.
     */
    private long idHist;
    /**
     * Holds 0 until the first long press, because a long field starts at zero.
     */
    private long idParaLongClick; //un ID para saber el medicamento que ha sido "longclicked".

    private Historial hist;
    private FloatingActionButton fabNuevoMed;
    private String enfermedadBundle;

    //variables para el loader
    private ArrayList<String> cargarElLoader_EncuentraElCN;
    private String enfermedad;
    /**
     * Starts false and turns true in encontrandoElCN's onLoadFinished once the loader's input list
     * has a disease entry. It is never set back to false, and its current value goes into each new
     * Loader_EncuentraElCN.
     */
    private boolean flagParaEnfermedad;
    /**
     * This flag and the next are copied back from each finished lookup loader and passed into the
     * next one, so their values carry from one lookup to the next.
     */
    private boolean flagCNNoEncontrado;
    private boolean flagParaLongitudCNMalIntroducido;
    private int codigoNacionalQueMeto;

    private String usuarioActivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historial_medicamentos_layout);

        //Abrimos la base de datos de los Medicamentos y capturamos el id
        medsDB = Medicamentos_Metodos.crearDB(this);

        //idHist pasado desde el intent anterior
        idHist = getIntent().getExtras().getLong("id", -1);

        // getExtras() is dereferenced directly here and in several handlers, so the activity must
        // be started with a non-null extras bundle. A missing 'enfermedad' key gives the title
        // 'Medicamentos', and the list loader then filters by that same string.
        enfermedadBundle = getIntent().getExtras().getString("enfermedad", "Medicamentos");
        setTitle(enfermedadBundle);

        obtenerUsuarioActivo();

        // onResume calls this same method straight after onCreate, so on first start the listeners
        // are set and the list loader is force-loaded twice.
        iniciamosMedicinasPorEnfermedad();

    }

    /**
     * Este método gestiona el loader de todos los medicamentos por una enfermedad en concreta
     * (enfermedad proveniente del bundle).
     */
    public void iniciamosMedicinasPorEnfermedad(){

        // initLoader reuses an existing loader with this id instead of building a new one, so
        // forceLoad is what makes it query the current data again.
        getLoaderManager().initLoader(Constantes.CARGAR_MEDS_POR_ENFERMEDAD_LOADER_ID, null, cargandoMedsPorEnfermedad).forceLoad();
        listViewHistMeds = (ListView)findViewById(R.id.listViewHistMeds);
        listViewHistMeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idMed) {
                Intent intent = new Intent(getApplicationContext(), Medicamentos_Nuevo.class);
                // The id the adapter supplies for the tapped row is passed on as the 'id' extra.
                intent.putExtra("id", idMed);
                // This request code makes onActivityResult reload the list on return.
                Historial_Medicamentos_Activity.this.startActivityForResult(intent, Constantes.REQUEST_CODE_VOLVER_A_HISTMEDS);
            }
        });
        // Registering lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listViewHistMeds);

        listViewHistMeds.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                idParaLongClick = id;
                // Returning false leaves the event unconsumed so the context menu still opens.
                // Returning true would suppress the menu and the stored id would never be used.
                return false;
            }
        });
        fabNuevoMed = (FloatingActionButton)findViewById(R.id.fabHistMeds);
        fabNuevoMed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medNuevo();
            }
        });

    }

    /**
     * Uses the same loader id as iniciamosMedicinasPorEnfermedad, so it re-queries the existing
     * loader without binding the listeners again. It runs after a delete.
     */
    public void actualizaListView(){
        getLoaderManager().initLoader(Constantes.CARGAR_MEDS_POR_ENFERMEDAD_LOADER_ID, null, cargandoMedsPorEnfermedad).forceLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the list. resultCode and data are ignored, so a cancelled edit
        // also triggers a reload.
        if (requestCode == Constantes.REQUEST_CODE_VOLVER_A_HISTMEDS) {
            iniciamosMedicinasPorEnfermedad();
        }
        if (requestCode == Constantes.REQUEST_CODE_MED_NUEVO) {
            iniciamosMedicinasPorEnfermedad();
        }
    }
    /**
     * Pide el código nacional del nuevo medicamento. Si es válido se busca con el loader
     * 'encontrandoElCN'; si no se conoce, abre 'Medicamentos_Nuevo' pasando el string enfermedad.
     */
    public void medNuevo(){

        // Created in code as the dialog's view. It is final so the button listener can read its
        // text.
        final EditText entradaCN = new EditText(this);

        entradaCN.setHint(getApplicationContext().getString(R.string.introduceloAqui));

        //Primero obliga a poner numerico, el default en caso contrario trata como string (puede ser o no numerico)
        entradaCN.setInputType(InputType.TYPE_CLASS_NUMBER);


        new AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getString(R.string.siSabesElCNIntroduceloAqui))
                .setView(entradaCN)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The checks run in order and only the first failure shows a toast. For
                        // example, 'abc123' fails the letter test and '12345' fails the length
                        // test. '512345' gives 512345/100000 = 5, which is below 6, while '612345'
                        // gives 6 and passes.
                        if (entradaCN.getText().toString().matches(".*[a-zA-Z]+.*")) {
                            Toast.makeText(Historial_Medicamentos_Activity.this,
                                    getApplicationContext().getString(R.string.cNSoloAdmiteNumeros), Toast.LENGTH_SHORT).show();
                        } else if (entradaCN.getText().toString().length() != 6) {
                            Toast.makeText(Historial_Medicamentos_Activity.this,
                                    getApplicationContext().getString(R.string.cN6Digitos), Toast.LENGTH_SHORT).show();

                        } else if (Integer.parseInt(entradaCN.getText().toString())/100000 < 6) { //primer dígito menor que 6
                            Toast.makeText(Historial_Medicamentos_Activity.this,
                                    getApplicationContext().getString(R.string.cNComprendidoEntre), Toast.LENGTH_SHORT).show();
                        } else {

                            String codigoNacional = entradaCN.getText().toString();
                            // The loader reads this list. Index 0 holds the national code and
                            // index 1 holds the disease from this activity's intent, or
                            // "Indeterminada" when none came.
                            cargarElLoader_EncuentraElCN = new ArrayList<>();
                            cargarElLoader_EncuentraElCN.add(codigoNacional);
                            cargarElLoader_EncuentraElCN.add(getIntent().getExtras().getString("enfermedad", getApplicationContext().getString(R.string.indeterminada)));
                            // restartLoader throws away any earlier lookup loader, so
                            // onCreateLoader builds a fresh Loader_EncuentraElCN from this list
                            // and the current flag values.
                            getLoaderManager().restartLoader(Constantes.ENCUENTRA_EL_CN_LOADER_ID, null, encontrandoElCN).forceLoad();
                        }
                    }
                })
                .setNegativeButton(getApplicationContext().getText(R.string.noSeCN), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Creates a blank medicine row first. Its id goes out with 'nuevo' set, so
                        // Medicamentos_Nuevo edits that row.
                        Long id = (long) Medicamentos_Metodos.nuevoMedicamento();
                        Intent intent = new Intent(Historial_Medicamentos_Activity.this, Medicamentos_Nuevo.class);
                        intent.putExtra("id", id);
                        intent.putExtra("nuevo", true);
                        intent.putExtra("enfermedad", getIntent().getExtras().getString("enfermedad", getApplicationContext().getString(R.string.indeterminada)));
                        intent.putExtra("tieneEnfermedad", true);
                        // getString returns null when this activity itself received no 'usuario'
                        // extra, and that null is forwarded.
                        intent.putExtra("usuario", getIntent().getExtras().getString("usuario"));
                        startActivityForResult(intent, Constantes.REQUEST_CODE_MED_NUEVO);
                    }
                })
                .show();
    }

    /**
     * Handles the national-code lookup. A non-null result array means the code was found: data[0]
     * is the code and data[1] is the info string, and both are forwarded to
     * Medicamentos_Intermedio.
     */
    private LoaderManager.LoaderCallbacks<String[]> encontrandoElCN =
            new LoaderManager.LoaderCallbacks<String[]>() {
                @Override
                public Loader<String[]> onCreateLoader(int id, Bundle args) {
                    Loader cargador = new Loader_EncuentraElCN(cargarElLoader_EncuentraElCN, getApplicationContext(),
                            flagParaLongitudCNMalIntroducido, flagCNNoEncontrado, flagParaEnfermedad);
                    return cargador;
                }
                @Override
                public void onLoadFinished(Loader<String[]> loader, String[] data) {
                    // The loader's public flags are copied into the activity fields so the next
                    // loader created receives them.
                    flagCNNoEncontrado = ((Loader_EncuentraElCN) loader).flagCNNoEncontrado;
                    flagParaLongitudCNMalIntroducido = ((Loader_EncuentraElCN) loader).flagParaLongitudCNMalIntroducido;
                    // medNuevo always adds two entries. After a lookup started there, index 1 is
                    // the disease and the flag becomes true.
                    if (cargarElLoader_EncuentraElCN.size() >= 2){
                        enfermedad = cargarElLoader_EncuentraElCN.get(1);
                        flagParaEnfermedad = true;
                    }
                    if (data != null) { //Si encuentra el CN...
                        // A blank medicine row is created only when the code was found. Its id
                        // goes to Medicamentos_Intermedio together with the lookup data.
                        Long id = (long) Medicamentos_Metodos.nuevoMedicamento();
                        Intent intent = new Intent(Historial_Medicamentos_Activity.this, Medicamentos_Intermedio.class);
                        intent.putExtra("id", id);
                        intent.putExtra("nuevo", true);
                        intent.putExtra("codigoNacional", data[0]);
                        intent.putExtra("nuevoConInfo", true);
                        intent.putExtra("stringConInfo", data[1]);
                        intent.putExtra("tieneEnfermedad", true);
                        intent.putExtra("sinMeds", true);
                        intent.putExtra("usuario", getIntent().getExtras().getString("usuario"));
                        if (flagParaEnfermedad == true){
                            // An empty disease string is sent as 'Indeterminada'. For example, an
                            // intent extra of "" leads to 'Indeterminada' here. Both branches set
                            // 'añadeEnfAMano'.
                            if (enfermedad.equals("")) {
                                intent.putExtra("enfermedad", "Indeterminada");
                                intent.putExtra("añadeEnfAMano", true);
                            } else {
                                intent.putExtra("enfermedad", enfermedad);
                                intent.putExtra("añadeEnfAMano", true);
                            }
                        }

                        // This is started without a request code, so on return the list reloads
                        // only through onResume.
                        startActivity(intent);
                    }
                    // These two toasts are checked separately from the data check, so each raised
                    // flag shows its own message.
                    if (flagCNNoEncontrado == true) {
                        Toast.makeText(Historial_Medicamentos_Activity.this,
                                "El código nacional introducido no se ha encontrado.", Toast.LENGTH_SHORT).show();
                    }
                    if (flagParaLongitudCNMalIntroducido == true) {
                        Toast.makeText(Historial_Medicamentos_Activity.this,
                                "El código nacional debe tener 6 caracteres", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onLoaderReset(Loader<String[]> loader) {
                }
            };


    /**
     * Carga los medicamentos de la enfermedad recibida en el bundle ('enfermedad')
     * y los muestra en el listView.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cargandoMedsPorEnfermedad =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // enfermedadBundle is read only when the loader is created. Later initLoader
                    // calls reuse this loader with the same disease.
                    Loader cargador = new Loader_CargarMedicamentosPorEnfermedad(Historial_Medicamentos_Activity.this, enfermedadBundle);
                    return cargador;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // A new adapter is built around each delivered cursor and replaces the
                    // previous one on the list.
                    MedicamentosCursorAdapter adapter = new MedicamentosCursorAdapter(Historial_Medicamentos_Activity.this,
                            cursor, getApplicationContext());
                    listViewHistMeds.setAdapter(adapter);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 5, 6 and 7 are the values matched in onContextItemSelected, so changing one
        // needs the same change there.
        menu.add(0, 5, 0, getApplicationContext().getString(R.string.eliminar));
        menu.add(0, 6, 0, getApplicationContext().getString(R.string.editar));
        menu.add(0, 7, 0, getApplicationContext().getString(R.string.añadirOQuitarDeListaCompra));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                // The id travels in the args bundle, so the delete loader receives the row that
                // was long-pressed at the time this item was picked.
                Bundle args = new Bundle();
                args.putLong("idParaLongClick", idParaLongClick);
                getLoaderManager().restartLoader(Constantes.ELIMINAR_MEDICAMENTO_LOADER_ID, args, eliminandoMed).forceLoad();
                return true;
            case 6:
                Intent intent = new Intent(this, Medicamentos_Nuevo.class);
                intent.putExtra("id", idParaLongClick);
                startActivityForResult(intent, Constantes.REQUEST_CODE_VOLVER_A_HISTMEDS);
                return true;
            // Case 7 has no return, so after starting the update it continues to default and
            // returns the superclass result.
            case 7:
                añadirAListaCompra();
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }
    //Cargamos el loader de borrado de medicamento
    private LoaderManager.LoaderCallbacks<Void> eliminandoMed =
            new LoaderManager.LoaderCallbacks<Void>() {

                @Override
                public Loader<Void> onCreateLoader(int id, Bundle args) {
                    // args is non-null here because the only restartLoader call with this loader
                    // id passes the bundle built in onContextItemSelected.
                    Long idMed = args.getLong("idParaLongClick");
                    Loader cargador = new Loader_EliminarMed(Historial_Medicamentos_Activity.this, idMed);
                    return cargador;
                }
                @Override
                public void onLoadFinished(Loader<Void> loader, Void none) {
                    // After the row is removed, the list loader is force-loaded again so the list
                    // shows the change.
                    actualizaListView();
                }
                @Override
                public void onLoaderReset(Loader<Void> loader) {
                }
            };

    /**
     * Called from context item 7 and uses the id stored by the most recent long press.
     */
    public void añadirAListaCompra(){
        Bundle args = new Bundle();
        args.putLong("idParaLongClick", idParaLongClick);
        getLoaderManager().restartLoader(Constantes.ACTUALIZA_MEDS_LOADER_ID, args, actualizandoMeds).forceLoad();
    }


    //Añade o quita el medicamento de la lista de la compra y recarga el listView
    private LoaderManager.LoaderCallbacks<Object[]> actualizandoMeds =
            new LoaderManager.LoaderCallbacks<Object[]>() {

                @Override
                public Loader<Object[]> onCreateLoader(int id, Bundle args) {
                    Long idMed = args.getLong("idParaLongClick");
                    // Gets the same disease the list is filtered by, along with the long-pressed
                    // id.
                    Loader cargador = new Loader_ActualizarMedsYAnadeAListaCompra(Historial_Medicamentos_Activity.this, idMed, enfermedadBundle);
                    return cargador;
                }
                @Override
                public void onLoadFinished(Loader loader, Object[] array) {
                    // The loader returns a two-element array. Index 0 is the updated Medicamentos
                    // and index 1 is a cursor that replaces the list adapter.
                    Medicamentos med = (Medicamentos) array[0];
                    Cursor data = (Cursor) array[1];

                    MedicamentosCursorAdapter adapter = new MedicamentosCursorAdapter(Historial_Medicamentos_Activity.this,
                            data, getApplicationContext());
                    listViewHistMeds.setAdapter(adapter);

                    // A value of 1 shows the added message and 0 shows the removed message. Any
                    // other value shows no toast.
                    if (med.getCheckCompraEnvase() == 1){
                        Toast.makeText(Historial_Medicamentos_Activity.this,
                        getApplicationContext().getString(R.string.medicamentoAñadido), Toast.LENGTH_SHORT).show();
                    } else if (med.getCheckCompraEnvase() == 0){
                        Toast.makeText(Historial_Medicamentos_Activity.this,
                                getApplicationContext().getString(R.string.medicamentoEliminado), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onLoaderReset(Loader loader) {
                }
            };


    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the activity returns to the foreground, including after
        // Medicamentos_Intermedio, which is not started for a result.
        iniciamosMedicinasPorEnfermedad();
    }

    public void obtenerUsuarioActivo(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = prefs.getString("usuarioActivo", getApplicationContext().getString(R.string.todos));
    }

}
