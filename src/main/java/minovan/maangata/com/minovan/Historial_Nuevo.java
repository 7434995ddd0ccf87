package minovan.maangata.com.minovan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Edit screen for one Historial record. Every database call runs in a loader, and the screen
 * closes only after a save or delete loader finishes, or at once when a saved record is left.
 */
public class Historial_Nuevo extends AppCompatActivity {
    private Spinner tipoEnf;
    private Spinner spinnerUsuario;
    private TextView nombreEnf;
    private TextView infoExtra;
    private TextView nombreMed;

    private String enfermedad;
    private String usuarioActivo;
    private Historial hist;
    private ArrayList<String> arrayTipoEnf;
    private ArrayList<String> arrayUsuarios;
    private long id;

    //VARIABLES PARA EL LOADER
    private ArrayList<String> cargarElLoader_EncuentraElCN;
    private int codigoNacionalQueMeto;
    private boolean flagParaLongitudCNMalIntroducido;
    private boolean flagCNNoEncontrado;
    private boolean flagParaEnfermedad;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.historial_nuevo);

        //Obtengo el id y lo guardo en una variable global
        id = getIntent().getExtras().getLong("id", -1);

        //Creo un objeto Historial vacío
        hist = new Historial();

        //Cargo la interfaz con ese ID
        refrescaVistas(id);
    }

    /**
     * Loader id 771 is restarted rather than initialised, so the record is queried again with the
     * current id each time.
     */
    public void refrescaVistas(long id) {
        this.id = id;

        Bundle mBundle = new Bundle();
        mBundle.putLong("id", id);

        getLoaderManager().restartLoader(Constantes.INICIANDO_UI_HISTORIAL_NUEVO_LOADER_ID, mBundle, iniciandoElUI).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<String[]> encontrandoElCN = new LoaderManager.LoaderCallbacks<String[]>() {
        @Override
        public Loader<String[]> onCreateLoader(int i, Bundle bundle) {
            // The loader takes its input from cargarElLoader_EncuentraElCN, filled just before the
            // loader starts: the national code at index 0 and the formatted disease name at index
            // 1.
            return new Loader_EncuentraElCN(cargarElLoader_EncuentraElCN, getApplicationContext(), flagParaLongitudCNMalIntroducido, flagCNNoEncontrado, flagParaEnfermedad);
        }

        @Override
        public void onLoadFinished(Loader<String[]> loader, String[] informacion) {
            flagCNNoEncontrado = ((Loader_EncuentraElCN) loader).flagCNNoEncontrado;
            flagParaLongitudCNMalIntroducido = ((Loader_EncuentraElCN) loader).flagParaLongitudCNMalIntroducido;
            //Antes de lanzar la nueva activity, tengo que recoger la enfermedad que se comentó al inicio

            if (cargarElLoader_EncuentraElCN.size() >= 2){

                //Recojo la String de la Enfermedad
                enfermedad = cargarElLoader_EncuentraElCN.get(1);

                flagParaEnfermedad = true;
            }

            //Primero compruebo que se haya rellenado la información y entonces lanzo la siguiente activity
            if (informacion != null){
                //Creo un nuevo Medicamento

                long idNuevo = Medicamentos_Metodos.nuevoMedicamento();
                // Gets informacion[0] as the national code and informacion[1] as the extra text,
                // so a non-null result must have at least two entries.
                Intent intent = new Intent(Historial_Nuevo.this, Medicamentos_Intermedio.class);
                intent.putExtra("id", idNuevo);
                intent.putExtra("nuevo", true);
                intent.putExtra ("codigoNacional", informacion[0]);

                //Para información extra sobre el medicamento
                intent.putExtra("nuevoConInfo", true);
                intent.putExtra("stringConInfo", informacion[1]);
                intent.putExtra("tieneEnfermedad", true);
                intent.putExtra("sinMeds", true);
                intent.putExtra("usuario", hist.getUsuario());

                //Añado, si hay una enfermedad, porque se llama desde Historial --> Medicamentos
                if (flagParaEnfermedad){
                    // An empty disease name is sent as "Indeterminada".
                    if (enfermedad.equals("")){
                        intent.putExtra("enfermedad", "Indeterminada");
                        intent.putExtra("añadeEnfAMano", true);
                    }else{
                        intent.putExtra("enfermedad", enfermedad);
                        intent.putExtra("añadeEnfAMano", true);
                    }
                }

                startActivityForResult(intent, Constantes.REQUEST_CODE_MED_NUEVO);
            }


            //Comprobacion para ver si saltan los mensajes de "Codigo Nacional no encontrado" y de "Longitud incorrecta"
            if (flagCNNoEncontrado){
                Toast.makeText(Historial_Nuevo.this, getApplicationContext().getString(R.string.codigoNacionalNoEncontrado), Toast.LENGTH_SHORT).show();
            }
            if (flagParaLongitudCNMalIntroducido){
                Toast.makeText(Historial_Nuevo.this, getApplicationContext().getString(R.string.cN6Digitos), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<String[]> loader) {

        }
    };

    /**
     * Request codes 2, 2080 and 3865 all come back here, and resultCode is not checked. The screen
     * always reloads so that medications added elsewhere show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Bundle mBundle = new Bundle();
        mBundle.putLong("id", id);

        //Para que se refresque la vista tras volver de otra activity
        getLoaderManager().restartLoader(Constantes.INICIANDO_UI_HISTORIAL_NUEVO_LOADER_ID, mBundle, iniciandoElUI).forceLoad();
    }

    @Override
    public void onBackPressed(){
        // A "nuevo" record was created only to open this screen. Backing out deletes it and its
        // medications, and the screen closes when that loader finishes.
        if (getIntent().getExtras().getBoolean("nuevo", false)){
            //Si es un historial nuevo, lo elimino al salir
            Bundle mBundle = new Bundle();
            mBundle.putLong("idParaEliminar", id);

            getLoaderManager().initLoader(Constantes.ELIMINAR_CASO_HISTORIAL_LOADER_ID, mBundle, eliminandoUnCasoHistorial).forceLoad();
        }else{
            finish();
        }
    }


    private LoaderManager.LoaderCallbacks<Void> eliminandoUnCasoHistorial = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            long idEliminar = bundle.getLong("idParaEliminar");

            return new Loader_EliminarHistorialIncluyendoMedicamentos(Historial_Nuevo.this, idEliminar);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            // Finishes only after the delete completes, so the activity outlives the background
            // work.
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };


    private LoaderManager.LoaderCallbacks<Void> actualizandoHistorial = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            long idActualizar = bundle.getLong("idParaActualizar");
            String nombreEnf = bundle.getString("nombreEnf");
            String enfermedad = bundle.getString("enfermedad");

            // Passes the current hist. guardaCambios has already copied the screen fields into it.
            return new Loader_ActualizarHistorial(Historial_Nuevo.this, hist, idActualizar, nombreEnf, enfermedad);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Capitalises only the first character. For example, "gripe" becomes "Gripe" and "dolor de
     * cabeza" becomes "Dolor de cabeza".
     */
    public String formatoParaGuardar(TextView tv){
        //Pone en mayúscula la primera letra; si está vacío devuelve "indeterminada"

        String cadena;

        if (!tv.getText().toString().isEmpty()){
            String primerCaracter = tv.getText().toString().substring(0,1);
            String primerCaracterMayus = primerCaracter.toUpperCase();
            String restoCaracteres = tv.getText().toString().substring(1);
            cadena = primerCaracterMayus + restoCaracteres;
        }else{
            cadena = getApplicationContext().getString(R.string.indeterminada);
        }

        return cadena;
    }


    /**
     * Copies every field into hist, then runs the update loader. The activity finishes when the
     * update completes.
     */
    public void guardaCambios(){
        if (!nombreEnf.getText().toString().equals("")){
            hist.setEnfermedad(formatoParaGuardar(nombreEnf));
        }else{
            hist.setEnfermedad(getApplicationContext().getString(R.string.indeterminada));
        }

        if (!infoExtra.getText().toString().equals("")){
            hist.setInfoExtra(formatoParaGuardar(infoExtra));
        }else{
            hist.setInfoExtra("");
        }

        // Spinner positions match arrayTipoEnf because the adapter was built from that same list.
        hist.setTipoEnfermedad(arrayTipoEnf.get(tipoEnf.getSelectedItemPosition()));

        //Lo hago para el nombre del medicamento porque, si se puede ver en la pantalla con varias líneas, al coger el campo entero da estos separadores
        //Y si al coger el contenido de este campo ya le quito los separadores, se mantienen cuando vuelve a entrar
        if (nombreMed.getText().toString().contains(System.getProperty("line.separator"))){
            hist.setNombreMedicamento(nombreMed.getText().toString().replace(System.getProperty("line.separator"), "  //  "));
        }else{
            hist.setNombreMedicamento(nombreMed.getText().toString());
        }

        // arrayUsuarios is replaced by the users loader result, so positions match the spinner
        // adapter.
        hist.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));

        Bundle mBundle = new Bundle();
        mBundle.putLong("idParaActualizar", id);
        //El nombre que saco en pantalla
        mBundle.putString("nombreEnf", formatoParaGuardar(nombreEnf));
        //El nombre de la enfermedad que había antes, por si es diferente
        mBundle.putString("enfermedad", enfermedad);

        getLoaderManager().initLoader(Constantes.ACTUALIZANDO_HISTORIAL_LOADER_ID, mBundle, actualizandoHistorial).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<Object[]> iniciandoElUI = new LoaderManager.LoaderCallbacks<Object[]>() {
        @Override
        public Loader<Object[]> onCreateLoader(int i, Bundle bundle) {
            long id = bundle.getLong("id");

            return new Loader_IniciandoUIHistorialNuevo(Historial_Nuevo.this, id);
        }

        @Override
        public void onLoadFinished(Loader<Object[]> loader, Object[] objetos) {
            // The loader result is an array: objetos[0] is the Historial, objetos[1] holds the
            // linked medication names joined with "  //  ".
            hist = (Historial) objetos[0];
            String nombresMed = (String) objetos[1];

            // usuarioActivo must be set before the users loader starts below, because its callback
            // uses it to pick the selection.
            obtenerUsuarioActivo();

            //Recojo la String de la Enfermedad
            enfermedad = hist.getEnfermedad();

            if (hist != null){
                //TextView con el nombre de la enfermedad
                nombreEnf = (EditText) findViewById(R.id.nombreEnfermedadHist);
                nombreEnf.setText(hist.getEnfermedad());
                // Starts non-focusable so the keyboard does not open on entry. A tap makes the
                // field editable.
                nombreEnf.setFocusable(false);
                nombreEnf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nombreEnf.setFocusableInTouchMode(true);
                    }
                });

                //Spinner con el tipo de enfermedad
                tipoEnf = (Spinner) findViewById(R.id.tipoEnfermedadSpinner);
                arrayTipoEnf = new ArrayList<String>();

                // List order fixes the spinner positions: 0 is acute, 1 is chronic.
                arrayTipoEnf.add(0, getApplicationContext().getString(R.string.aguda));
                arrayTipoEnf.add(1, getApplicationContext().getString(R.string.cronica));

                ArrayAdapter<String> adaptadorTipoEnf = new ArrayAdapter<String>(Historial_Nuevo.this, android.R.layout.simple_spinner_item, arrayTipoEnf);
                adaptadorTipoEnf.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

                tipoEnf.setAdapter(adaptadorTipoEnf);
                tipoEnf.setSelection(arrayTipoEnf.indexOf(hist.getTipoEnfermedad()));

                //TextView con la información extra de la enfermedad
                infoExtra = (EditText) findViewById(R.id.infoExtra);
                infoExtra.setText(hist.getInfoExtra());
                infoExtra.setFocusable(false);
                infoExtra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoExtra.setFocusableInTouchMode(true);
                    }
                });
                //Negro
                infoExtra.setTextColor(0xFF000000);

                //TextView con el nombre del medicamento, que aparecerá como TextButton
                //Si no hay medicamentos asociados... sale el mensaje por pantalla
                nombreMed = (TextView) findViewById(R.id.medicamentoHistorial);
                // An empty names string means no medications are linked. A tap then offers to add
                // one by national code.
                if (nombresMed.equals("")){
                    //Gris
                    nombreMed.setTypeface(null, Typeface.ITALIC);
                    nombreMed.setTextColor(0xFF888888);
                    nombreMed.setText(getApplicationContext().getString(R.string.noHayMedicamentosAsociados) + ".");
                    nombreMed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final EditText entradaCN = new EditText(Historial_Nuevo.this);
                            entradaCN.setHint(getApplicationContext().getString(R.string.introduceloAqui));
                            entradaCN.setInputType(InputType.TYPE_CLASS_NUMBER);

                            new AlertDialog.Builder(Historial_Nuevo.this).setTitle(getApplicationContext().getString(R.string.siSabesCNMedicamentoIntroduceloAqui))
                                    .setView(entradaCN)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo, int i) {
                                            //Si el texto dentro del EditText contiene alguna letra...
                                            if (entradaCN.getText().toString().matches(".*[a-zA-Z]+.*")) {
                                                Toast.makeText(Historial_Nuevo.this, getApplicationContext().getString(R.string.cNSoloAdmiteNumeros), Toast.LENGTH_SHORT).show();
                                            } else {
                                                //Si el número no tiene 6 dígitos
                                                if (entradaCN.getText().toString().length() != 6) {
                                                    Toast.makeText(Historial_Nuevo.this, getApplicationContext().getString(R.string.cN6Digitos), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    //Si la longitud es la adecuada, compruebo que el número esté en un rango correcto)
                                                    if ((Integer.parseInt(entradaCN.getText().toString())/ 100000) < 6) {
                                                        Toast.makeText(Historial_Nuevo.this, getApplicationContext().getString(R.string.cNComprendidoEntre), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        //Si todo ha ido bien de momento, lanzo un Loader que me busca el CÓDIGO y me lanza a la nueva activity
                                                        String cn = entradaCN.getText().toString();

                                                        //Reinicio la variable
                                                        cargarElLoader_EncuentraElCN = new ArrayList<String>();

                                                        //Le paso el código nacional al loader
                                                        cargarElLoader_EncuentraElCN.add(cn);

                                                        //Tengo que pasarle también el nombre de la enfermedad
                                                        cargarElLoader_EncuentraElCN.add(formatoParaGuardar(nombreEnf));

                                                        // The bundle is null because the input travels
                                                        // through cargarElLoader_EncuentraElCN.
                                                        getLoaderManager().restartLoader(Constantes.ENCUENTRA_EL_CN_LOADER_ID, null, encontrandoElCN).forceLoad();

                                                        //Para que se actualice el campo en la BD
                                                        hist.setEnfermedad(formatoParaGuardar(nombreEnf));
                                                        hist.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));
                                                        Historial_Metodos.actualizaHistorial(id, hist);
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(getApplicationContext().getString(R.string.noSeCN), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo, int i) {

                                            //Creo un nuevo Medicamento
                                            long idNuevo = Medicamentos_Metodos.nuevoMedicamento();
                                            Intent intent = new Intent(Historial_Nuevo.this, Medicamentos_Nuevo.class);
                                            intent.putExtra("id", idNuevo);
                                            intent.putExtra("nuevo", true);

                                            //Si el usuario no introdujo el nombre de la enfermedad le pongo "-"
                                            if (nombreEnf.getText().toString().equals("")){
                                                intent.putExtra("enfermedad", "-");
                                                intent.putExtra("añadeEnfAMano", true);
                                            }else{
                                                intent.putExtra("enfermedad", formatoParaGuardar(nombreEnf));
                                                intent.putExtra("añadeEnfAMano", true);
                                            }

                                            //Para que se actualice el campo en la BD
                                            hist.setEnfermedad(formatoParaGuardar(nombreEnf));
                                            hist.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));
                                            Historial_Metodos.actualizaHistorial(id, hist);
                                            intent.putExtra("usuario", hist.getUsuario());

                                            startActivityForResult(intent, Constantes.REQUEST_PARA_VOLVER_DESDE_NUEVO_MEDICAMENTO);
                                        }
                                    })
                                    .show();
                        }
                    });
                }else{
                    //Negro
                    nombreMed.setTypeface(null, Typeface.NORMAL);
                    nombreMed.setTextColor(0xFF000000);
                    // Turns the stored "  //  " separators back into line breaks for display.
                    nombreMed.setText(nombresMed.replace("  //  ", System.getProperty("line.separator")));

                    nombreMed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the medications screen first, then saves. Saving finishes this
                            // activity once the update loader completes.
                            clickEnMedicamentos();
                            guardaCambios();
                        }
                    });
                }

                spinnerUsuario = (Spinner) findViewById(R.id.spinnerUsuarioHistorialNuevo);
                arrayUsuarios = new ArrayList<String>();

                getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_LOADER_ID, null, dameUsuariosParaSpinner).forceLoad();
            }
        }

        @Override
        public void onLoaderReset(Loader<Object[]> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<String>> dameUsuariosParaSpinner = new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
        @Override
        public Loader<ArrayList<String>> onCreateLoader(int i, Bundle bundle) {
            return new Loader_DameUsuariosEnArrayList(Historial_Nuevo.this);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> arrayString) {
            arrayUsuarios = arrayString;

            ArrayAdapter<String> adaptadorUsuarios = new ArrayAdapter<String>(Historial_Nuevo.this, android.R.layout.simple_spinner_item, arrayString);
            adaptadorUsuarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerUsuario.setAdapter(adaptadorUsuarios);

            //Si no hay usuario para ese historial, directamente, meto al usuario seleccionado
            if (hist.getUsuario() == null){
                hist.setUsuario(usuarioActivo);
            }

            if (hist.getUsuario().equals("")){
                //Si no hay usuario pero el usuario activo es "todos"
                if (usuarioActivo.equals(getApplicationContext().getString(R.string.todos))){
                    spinnerUsuario.setSelection(0);
                }else{
                    spinnerUsuario.setSelection(arrayUsuarios.indexOf(usuarioActivo));
                }
            }else{
                if (hist.getUsuario().equals(getApplicationContext().getString(R.string.todos))){
                    spinnerUsuario.setSelection(0);
                }else{
                    spinnerUsuario.setSelection(arrayUsuarios.indexOf(hist.getUsuario()));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<String>> loader) {

        }
    };

    public void clickEnMedicamentos(){
        //Lanza la nueva activity pasándole el nombre del historial para poder hacer su seguimiento
        Intent intent = new Intent(Historial_Nuevo.this, Historial_Medicamentos_Activity.class);
        intent.putExtra("id", id);
        intent.putExtra("enfermedad", enfermedad);
        intent.putExtra("usuario", hist.getUsuario());
        startActivityForResult(intent, Constantes.CODIGO_HISTORIAL_A_MEDICAMENTOS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.historial_nuevo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Accept saves the record. Cancel deletes it if it was new; otherwise it leaves unsaved.
        int itemId = item.getItemId();

        if (itemId == R.id.aceptarHistorial){
            guardaCambios();
        }else if (itemId == R.id.cancelarHistorial){
            //Al cancelar, como al volver atrás, elimino el historial si es nuevo
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    public void obtenerUsuarioActivo(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = sharedPref.getString("usuarioActivo", getApplicationContext().getString(R.string.todos));
    }
}
