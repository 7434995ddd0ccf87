/*
 * Completes a medication record and saves it. onCreate starts Loader_CreaUnMedicamento for the
 * record id. When that load finishes, cargandoUI keeps the record in med, wires the views, and
 * parses the "stringConInfo" extra to preselect a unit per dose. It then starts the users loader,
 * which fills the user spinner. The continue button runs guardaCambios, which parses the same text
 * again, copies the form into med, computes the package end date and saves through
 * Medicamentos_Metodos and the update loader; that loader closes the screen when it finishes.
 * Pressing back deletes the record through eliminaMed instead. The view fields, med, formateador
 * and arrayUnidadCadaToma stay null until cargandoUI finishes, so saving and date calculation
 * depend on that load having completed.
 */
package minovan.maangata.com.minovan;

import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Medicamentos_Intermedio extends AppCompatActivity {

    /**
     * Record id from the "id" extra, -1 when the extra is absent. The same id is passed to the
     * load, update and delete loaders.
     */
    private long id;
    private TextView cnIntermedio, nombreMedIntermedio, fechaCompraEnvaseInt;
    private Spinner spinnerUsuario;
    private EditText cantidadXToma;
    private Switch mañanaInt, comidaInt, cenaInt, nocheInt;
    private Button botonContinuarIntermedio;
    /**
     * Package size in units. It stays 0 until guardaCambios parses it, and
     * calculoYPuestaDeFechaFinEnvase returns an empty date while it is 0.
     */
    private int tamañoEnvase;
    private DatePicker fechaEnvasePickerInt;
    private DatePickerDialog fechaEnvaseDialogInt;
    /**
     * Pattern dd/MM/yyyy, created in cargandoUI. It formats picker dates and parses the purchase
     * date back. It is null before the load finishes, which makes the end-date calculation return
     * empty.
     */
    private SimpleDateFormat formateador;
    /**
     * Record delivered by Loader_CreaUnMedicamento, null until then. guardaCambios fills it and
     * the update loader receives this same reference.
     */
    private Medicamentos med;

    /**
     * Replaced by the list from the users loader. guardaCambios indexes it with the user spinner
     * position, so the two must stay in step.
     */
    private ArrayList<String> arrayUsuarios;

    private Spinner cantidadIntermedioSpinner;
    private String usuarioActivo;

    /**
     * Thirteen unit labels at fixed positions 0 to 12. The keyword matching reads them by index,
     * so inserting or reordering entries changes which unit each keyword selects.
     */
    private List<String> arrayUnidadCadaToma;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicamentos_intermedio);

        // Requires the launching intent to carry extras; getExtras() returning null would throw
        // here.
        id = getIntent().getExtras().getLong("id", -1);
        obtenerUsuarioActivo();

        // Only starts the load; every view field is assigned later, in cargandoUI.onLoadFinished.
        generaVistas();

    }

    public void generaVistas() {
        //Aquí mediante el componente loader creo las vistas
        Bundle args = new Bundle();
        args.putLong("id", id);
        getLoaderManager().initLoader(Constantes.CREA_UN_MEDICAMENTO_LOADER_ID, args, cargandoUI).forceLoad();

    }

    /**
     * Rebuilds the record from the "stringConInfo" text and the form, then saves it. It must only
     * run after cargandoUI has filled med and the views, which is guaranteed because the button
     * that calls it is wired there.
     */
    public void guardaCambios() {
    String cnyNombre, nom, infoMed;
    cnyNombre = getIntent().getExtras().getString("stringConInfo");
    // The name is the text before the first " 1--1 " and the rest describes the product. Without
    // the separator, elementos[1] throws ArrayIndexOutOfBoundsException.
    String[] elementos = cnyNombre.split(" 1--1 ");
    nom=elementos[0];
    infoMed=elementos[1];
    String[] deTodoMed = infoMed.split(" ");
    String tam="", dosApli="",comen="";
    // Each token is routed by its first character. For "500 MG 20 COMPRIMIDOS", "500" starts
    // dosApli, "MG" is appended to it, "20" starts tam and "COMPRIMIDOS" joins tam, giving dose
    // "500 MG" and package "20 COMPRIMIDOS". A leading word, as in "CREMA 30 G", goes to comen and
    // sets dosApli to "--"; later digits then go to tam, giving "30 G". An empty token from two
    // adjacent spaces throws at charAt(0).
    for (int i=0; i<deTodoMed.length;i++){
        if (i==0 && Character.isLetter(deTodoMed[i].charAt(0))){
            comen=comen+" "+deTodoMed[i];
            dosApli="--";
        } else if (Character.isLetter(deTodoMed[i].charAt(0)) && dosApli.equals("--") && tam.equals("")){
            comen=comen+" "+deTodoMed[i];
        } else if (Character.isDigit(deTodoMed[i].charAt(0)) && dosApli.equals("")){
            dosApli=dosApli+" "+deTodoMed[i];
            if (Character.isSpaceChar(dosApli.charAt(0))){
                dosApli=dosApli.substring(1);
            }
        }else if (Character.isDigit(deTodoMed[i].charAt(0)) && (!dosApli.equals("") || !dosApli.equals("--"))) {
            tam = tam + " " + deTodoMed[i];
            if (Character.isSpaceChar(tam.charAt(0))){
                tam=tam.substring(1);
            }
        }else if (Character.isLetter(deTodoMed[i].charAt(0)) && dosApli.contains(" ") && tam.equals("")){
            comen=comen+" "+deTodoMed[i];
            if (Character.isSpaceChar(comen.charAt(0))){
                comen=comen.substring(1);
            }
        }else if (Character.isLetter(deTodoMed[i].charAt(0)) && tam.equals("") && (!dosApli.equals("") || !dosApli.equals("--"))){
            dosApli=dosApli+" "+deTodoMed[i];
        }else if (Character.isLetter(deTodoMed[i].charAt(0)) && !tam.equals("")){
            tam=tam+" "+deTodoMed[i];
        }else if (Character.isLetter(deTodoMed[i].charAt(0)) && tam.contains(" ")){
            comen= comen+" "+deTodoMed[i];
        }
    }

    // Drops a single leading semicolon from the comment; a leading space added by the first branch
    // is not removed.
    if (!comen.equals("") && comen.substring(0,1).equals(";")){
            comen=comen.substring(1);
        }
        // Si la dosis tiene más de tres campos, lo sobrante pasa al comentario
        if (dosApli.split(" ").length > 3){
            // Example: dose "1 MG ML SOLUCION ORAL" has third field "ML", so the dose becomes "1
            // MG ML". The comment gets "; " followed by "SOLUCIONORAL", because the loop joins the
            // remaining fields without separators.
            String[] dosisEncogida=dosApli.split(" ");
            if (dosisEncogida[2].equals("ML")){
                dosApli=dosisEncogida[0]+" "+dosisEncogida[1]+" "+dosisEncogida[2];
            } else {
                dosApli=dosisEncogida[0]+" "+dosisEncogida[1];
            }
            comen=comen+"; ";
            for (int i=3; i<dosisEncogida.length;i++){
                comen=comen+dosisEncogida[i];
            }
        }
        String unidadXToma = "";
        String tipoUnidad="";
        String[] partesUnidad;
        // Takes the unit from the package part when there is one, else from the dose part. Either
        // way the number comes first and the unit keyword second, so the chosen part needs at
        // least two tokens or index 1 throws.
        if (!tam.equals("")){
            partesUnidad=tam.split(" ");
            tipoUnidad=partesUnidad[1];
            // The first matching pattern wins. "G" and "L" are compared exactly, so a token such
            // as "MG" matches nothing and the unit stays empty.
            if (tipoUnidad.matches(".*COMPR.*")){
                unidadXToma = arrayUnidadCadaToma.get(0);
            } else  if (tipoUnidad.matches(".*CAPS.*")){
                unidadXToma = arrayUnidadCadaToma.get(2);
            } else if (tipoUnidad.matches(".*AMP.*")){
                unidadXToma = arrayUnidadCadaToma.get(8);
            } else if (tipoUnidad.matches(".*SOLU.*") || tipoUnidad.matches(".*SUSP.*") || tipoUnidad.matches(".*ML.*")){
                unidadXToma = arrayUnidadCadaToma.get(1);
            } else if (tipoUnidad.matches(".*SUPOS.*")){
                unidadXToma = arrayUnidadCadaToma.get(6);
            } else if (tipoUnidad.equals("G")){
                unidadXToma = arrayUnidadCadaToma.get(7);
            } else if (tipoUnidad.equals("L")){
                unidadXToma = arrayUnidadCadaToma.get(9);
            } else if (tipoUnidad.matches(".*SOBR.*")){
                unidadXToma = arrayUnidadCadaToma.get(10);
            } else if (tipoUnidad.matches(".*NEBU.*")){
                unidadXToma = arrayUnidadCadaToma.get(11);
            } else if (tipoUnidad.matches(".*CAPS.*INH.*")){
                unidadXToma = arrayUnidadCadaToma.get(4);
            } else if (tipoUnidad.matches(".*COLIRIO.*")) {
                unidadXToma = arrayUnidadCadaToma.get(12);
            }
        } else {
            partesUnidad = dosApli.split(" ");
            tipoUnidad = partesUnidad[1];
            if (tipoUnidad.matches(".*COMPR.*")){
                unidadXToma = arrayUnidadCadaToma.get(0);
            } else  if (tipoUnidad.matches(".*CAPS.*")){
                unidadXToma = arrayUnidadCadaToma.get(2);
            } else if (tipoUnidad.matches(".*AMP.*")){
                unidadXToma = arrayUnidadCadaToma.get(8);
            } else if (tipoUnidad.matches(".*SOLU.*") || tipoUnidad.matches(".*SUSP.*") || tipoUnidad.matches(".*ML.*")){
                unidadXToma = arrayUnidadCadaToma.get(1);
            } else if (tipoUnidad.matches(".*SUPOS.*")){
                unidadXToma = arrayUnidadCadaToma.get(6);
            } else if (tipoUnidad.equals("G")){
                unidadXToma = arrayUnidadCadaToma.get(7);
            } else if (tipoUnidad.equals("L")){
                unidadXToma = arrayUnidadCadaToma.get(9);
            } else if (tipoUnidad.matches(".*SOBR.*")){
                unidadXToma = arrayUnidadCadaToma.get(10);
            } else if (tipoUnidad.matches(".*NEBU.*")){
                unidadXToma = arrayUnidadCadaToma.get(11);
            } else if (tipoUnidad.matches(".*CAPS.*INH.*")){
                unidadXToma = arrayUnidadCadaToma.get(4);
            } else if (tipoUnidad.matches(".*COLIRIO.*")){
                unidadXToma = arrayUnidadCadaToma.get(12);
            }
        }

        // Both setters receive the unit derived from the text. setUnidadXToma is called again
        // further down with the spinner value.
        med.setUnidadXToma(unidadXToma);
        med.setTamañoEnvaseUnidad(unidadXToma);

        // The code shown on screen comes from the "codigoNacional" extra and must parse as an int.
        med.setCodigoNacional(Integer.parseInt(cnIntermedio.getText().toString()));
        med.setNombreCom(nom);
        // An empty field saves 0.0. A decimal comma is accepted, so "1,5" is stored as 1.5.
        if (cantidadXToma.getText().toString().isEmpty()){
            med.setnComprxToma(0.0);
        } else {
            med.setnComprxToma(Double.parseDouble(cantidadXToma.getText().toString().replace(",", ".")));
            }
        cantidadXToma.setTextColor(Color.BLACK);
        // The parsed dose replaces the stored one only when the loaded record already has a dose.
        if (med.getDosis()!=null) {
            med.setDosis(dosApli);
        }
        // tamañoEnvase has to be set before calculoYPuestaDeFechaFinEnvase runs below, which
        // returns an empty end date while it is 0. The first token of the chosen part must be an
        // integer, or parsing throws.
        tamañoEnvase=Integer.valueOf(partesUnidad[0]);
        med.setTamañoEnvase(Integer.parseInt(partesUnidad[0]));

        if (!comen.isEmpty()){
            med.setComentarios(comen);
        }
        // Each intake switch is stored as 1 when checked and 0 otherwise.
        if (mañanaInt.isChecked()){
            med.setMañana(1);
        } else {
            med.setMañana(0);
        }
        if (comidaInt.isChecked()){
            med.setComida(1);
        } else {
            med.setComida(0);
        }
        if (cenaInt.isChecked()){
            med.setCena(1);
        } else {
            med.setCena(0);
        }
        if (nocheInt.isChecked()){
            med.setNoche(1);
        } else {
            med.setNoche(0);
        }

        // The dialog exists only after the date field has been tapped at least once. Otherwise no
        // purchase date is set here and the field still shows its placeholder text.
        if (fechaEnvaseDialogInt!=null) {
            fechaEnvasePickerInt=fechaEnvaseDialogInt.getDatePicker();
            // DatePicker months are 0-based, hence the +1. The text is unpadded, for example day 5
            // with month index 2 gives "5/3/" plus the year. The dd/MM/yyyy parser still reads it
            // because the fields are separated by slashes.
            int mes=fechaEnvasePickerInt.getMonth()+1;
            String fechaElegida = fechaEnvasePickerInt.getDayOfMonth()+"/"+mes+"/"+fechaEnvasePickerInt.getYear();
            fechaCompraEnvaseInt.setText(fechaElegida);
            if (fechaCompraEnvaseInt.getText().toString().equals(getApplicationContext().getString(R.string.clickAqui))){
                med.setFechaUltimaCompra(" ");
            } else {
                med.setFechaUltimaCompra(fechaCompraEnvaseInt.getText().toString());
            }
        }
        // Reads the date text just rewritten above. If the picker was never opened, parsing the
        // placeholder throws a ParseException that is caught, and the end date counts from the
        // current day.
        String fFinalMedicamento = calculoYPuestaDeFechaFinEnvase();
        med.setFechaFinEnvase(fFinalMedicamento);


        // The disease default is used only when the "tieneEnfermedad" extra is true and no
        // "enfermedad" extra is present.
        if (getIntent().getExtras().getBoolean("tieneEnfermedad", false)) {
            med.setEnfermedad(getIntent().getExtras().getString("enfermedad", getApplicationContext().getString(R.string.indeterminada)));
        }

        // This overwrites the unit derived from the package text above, so the unit saved is
        // whatever the spinner shows. The spinner was preselected with that derived unit on load,
        // so the two only differ if the user changed it.
        med.setUnidadXToma(arrayUnidadCadaToma.get(cantidadIntermedioSpinner.getSelectedItemPosition()));

        // A hand-entered disease is set after the one above, so it wins when both flags are set.
        if (getIntent().getExtras().getBoolean("añadeEnfAMano", false)){
            med.setEnfermedad(getIntent().getExtras().getString("enfermedad"));
        }

        // Needs the users loader to have finished; until then the list and the spinner hold no
        // users.
        med.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));

        // Saves directly, then the update loader below writes med again. The screen closes only
        // when that loader finishes.
        Medicamentos_Metodos.actualizaMeds(id, med);

        //Aquí tengo que hacer otro request al loader
        Bundle args = new Bundle();
        args.putLong("id", id);
        // restartLoader discards any earlier loader with this id, so each tap creates a loader
        // holding the current med.
        getLoaderManager().restartLoader(Constantes.ACTUALIZA_MEDS_LOADER_ID, args, actualizaMed).forceLoad();

    }

    // EL LOADER CARGANDOUI SE ENCARGA DE GENERAR LAS VISTAS
    private LoaderManager.LoaderCallbacks<Medicamentos> cargandoUI= new LoaderManager.LoaderCallbacks<Medicamentos>() {
        @Override
        public Loader<Medicamentos> onCreateLoader(int i, Bundle bundle) {
            // The id comes from the bundle built in generaVistas.
            long id= bundle.getLong("id");
            return new Loader_CreaUnMedicamento(Medicamentos_Intermedio.this, id);
        }

        @Override
        public void onLoadFinished(Loader<Medicamentos> loader, Medicamentos medica) {
            // Stored before the views are wired so that guardaCambios, reachable only through the
            // button wired below, always sees a loaded record.
            med = medica;
            cnIntermedio = (TextView)findViewById(R.id.cnIntermedio);
            cnIntermedio.setText(getIntent().getExtras().getString("codigoNacional"));
            cnIntermedio.setTextColor(Color.BLACK);

            nombreMedIntermedio = (TextView)findViewById(R.id.nombreMedIntermedio);
            // Shows the same text with its "1--1 " marker removed, so "name 1--1 info" displays as
            // "name info".
            nombreMedIntermedio.setText(getIntent().getExtras().getString("stringConInfo").replace("1--1 ",""));
            nombreMedIntermedio.setTextColor(Color.BLACK);
            cantidadXToma = (EditText)findViewById(R.id.cantidadxTomaIntermedioEdit);
            cantidadXToma.setHint("ej. 1");
            cantidadXToma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The example hint disappears once the field is clicked.
                    cantidadXToma.setHint("");
                }
            });
            cantidadIntermedioSpinner=(Spinner)findViewById(R.id.cantidadXTomaIntermedioSpinner);
            // Rebuilt from string resources on every load, so the labels follow the device
            // language while the indexes stay fixed.
            arrayUnidadCadaToma=new ArrayList<String>();
            arrayUnidadCadaToma.add(0, getApplicationContext().getString(R.string.comprimidos));
            arrayUnidadCadaToma.add(1, getApplicationContext().getString(R.string.mililitros));
            arrayUnidadCadaToma.add(2, getApplicationContext().getString(R.string.capsulas));
            arrayUnidadCadaToma.add(3, getApplicationContext().getString(R.string.aplicaciones));
            arrayUnidadCadaToma.add(4, getApplicationContext().getString(R.string.inhalaciones));
            arrayUnidadCadaToma.add(5, getApplicationContext().getString(R.string.unidad));
            arrayUnidadCadaToma.add(6, getApplicationContext().getString(R.string.supositorio));
            arrayUnidadCadaToma.add(7, getApplicationContext().getString(R.string.gramos));
            arrayUnidadCadaToma.add(8, getApplicationContext().getString(R.string.ampollas));
            arrayUnidadCadaToma.add(9, getApplicationContext().getString(R.string.litros));
            arrayUnidadCadaToma.add(10, getApplicationContext().getString(R.string.sobres));
            arrayUnidadCadaToma.add(11, getApplicationContext().getString(R.string.nebulizaciones));
            arrayUnidadCadaToma.add(12, getApplicationContext().getString(R.string.gotas));

            String nombreTotal, medTotal;
            String nomMedi, tamMedi, restoMedi, unidadXToma="";
            nombreTotal=getIntent().getExtras().getString("stringConInfo");

            // Same precondition as in guardaCambios: the extra must contain " 1--1 " followed by
            // text, or index 1 throws.
            medTotal = nombreTotal.split(" 1--1 ")[1];
            String[] medicamentoTrasSplit = medTotal.split(" ");
            nomMedi="";
            tamMedi="";
            restoMedi="";
            // Same routing as in guardaCambios, with nomMedi, tamMedi and restoMedi in the roles
            // of comen, dosApli and tam. The default unit is therefore taken from the same part
            // that saving later uses.
            for (int b = 0; b<medicamentoTrasSplit.length;b++){
                if (b==0 && Character.isLetter(medicamentoTrasSplit[b].charAt(0))){
                    nomMedi=nomMedi+" "+medicamentoTrasSplit[b];
                    tamMedi="--";
                } else if (Character.isLetter(medicamentoTrasSplit[b].charAt(0)) && tamMedi.equals("--") && restoMedi.equals("")){
                    nomMedi=nomMedi+" "+medicamentoTrasSplit[b];
                }else if (Character.isDigit(medicamentoTrasSplit[b].charAt(0)) && tamMedi.equals("")){
                    tamMedi=tamMedi+" "+medicamentoTrasSplit[b];
                    if (Character.isSpaceChar(tamMedi.charAt(0))){
                        tamMedi=tamMedi.substring(1);
                    }
                }else if (Character.isDigit(medicamentoTrasSplit[b].charAt(0)) && (!tamMedi.equals("") || !tamMedi.equals("--"))) {
                    restoMedi= restoMedi+" "+medicamentoTrasSplit[b];
                    if (Character.isSpaceChar(restoMedi.charAt(0))){
                        restoMedi=restoMedi.substring(1);
                    }
                }else if (Character.isLetter(medicamentoTrasSplit[b].charAt(0)) && tamMedi.contains(" ") && restoMedi.equals("")){
                    nomMedi=nomMedi+" "+medicamentoTrasSplit[b];
                    if (Character.isSpaceChar(nomMedi.charAt(0))){
                        nomMedi=nomMedi.substring(1);
                    }
                }else if (Character.isLetter(medicamentoTrasSplit[b].charAt(0)) && restoMedi.equals("") && (!tamMedi.equals("") || !tamMedi.equals("--"))){
                    tamMedi=tamMedi+" "+medicamentoTrasSplit[b];
                }else if (Character.isLetter(medicamentoTrasSplit[b].charAt(0)) && !restoMedi.equals("")){
                    restoMedi=restoMedi+" "+medicamentoTrasSplit[b];
                }else if (Character.isLetter(medicamentoTrasSplit[b].charAt(0)) && tamMedi.contains(" ")){
                    nomMedi= nomMedi+" "+medicamentoTrasSplit[b];
                }
            }
            if (!restoMedi.equals("")) {
                String[] dosYUni = restoMedi.split(" ");
                String tipoUnidad = dosYUni[1];

                if (tipoUnidad.matches(".*COMPR.*")) {
                    unidadXToma = arrayUnidadCadaToma.get(0);
                } else if (tipoUnidad.matches(".*CAPS.*")){
                    unidadXToma = arrayUnidadCadaToma.get(2);
                } else if (tipoUnidad.matches(".*AMP.*")){
                    unidadXToma=arrayUnidadCadaToma.get(8);
                } else if (tipoUnidad.matches(".*SOLU.*") || tipoUnidad.matches(".*SUSP.*") || tipoUnidad.matches(".*ML.*") ) {
                    unidadXToma = arrayUnidadCadaToma.get(1);
                } else if (tipoUnidad.matches(".*SUPOS.*")){
                    unidadXToma = arrayUnidadCadaToma.get(6);
                } else if (tipoUnidad.equals("G")){
                    unidadXToma = arrayUnidadCadaToma.get(7);
                } else if (tipoUnidad.equals("L")){
                    unidadXToma = arrayUnidadCadaToma.get(9);
                } else if (tipoUnidad.matches(".*SOBR.*")){
                    unidadXToma = arrayUnidadCadaToma.get(10);
                } else if (tipoUnidad.matches(".*NEBU.*")){
                    unidadXToma = arrayUnidadCadaToma.get(11);
                } else if (tipoUnidad.matches(".*CAPS.*INH.*")){
                    unidadXToma = arrayUnidadCadaToma.get(4);
                } else if (tipoUnidad.matches(".*COLIRIO.*")){
                    unidadXToma=arrayUnidadCadaToma.get(12);
                }
            } else {
                if (tamMedi.split(" ")[1].matches(".*COMPR.*")){
                    unidadXToma=arrayUnidadCadaToma.get(0);
                } else if (tamMedi.split(" ")[1].matches(".*CAPS.*")){
                    unidadXToma=arrayUnidadCadaToma.get(2);
                }else if (tamMedi.split(" ")[1].matches(".*AMP.*")){
                    unidadXToma=arrayUnidadCadaToma.get(8);
                }else if (tamMedi.split(" ")[1].matches(".*SOLU.*") || tamMedi.split(" ")[1].matches(".*SUSP.*")|| tamMedi.split(" ")[1].matches(".*ML.*")){
                    unidadXToma=arrayUnidadCadaToma.get(1);
                }else if (tamMedi.split(" ")[1].matches(".*SUPOS.*")){
                    unidadXToma=arrayUnidadCadaToma.get(6);
                }else if (tamMedi.split(" ")[1].equals("G")){
                    unidadXToma=arrayUnidadCadaToma.get(7);
                }else if (tamMedi.split(" ")[1].equals("L")){
                    unidadXToma=arrayUnidadCadaToma.get(9);
                }else if (tamMedi.split(" ")[1].matches(".*SOBR.*")){
                    unidadXToma = arrayUnidadCadaToma.get(10);
                }else if (tamMedi.split(" ")[1].matches(".*NEBU.*")){
                    unidadXToma = arrayUnidadCadaToma.get(11);
                }else if (tamMedi.split(" ")[1].matches(".*CAPS.*INH.*")){
                    unidadXToma = arrayUnidadCadaToma.get(4);
                }else if (tamMedi.split(" ")[1].matches(".*COLIRIO.*")){
                    unidadXToma=arrayUnidadCadaToma.get(12);
                }

            }

            ArrayAdapter<String> adaptadorUnidadTomaSpinner = new ArrayAdapter<String>(Medicamentos_Intermedio.this, android.R.layout.simple_spinner_item, arrayUnidadCadaToma);
            adaptadorUnidadTomaSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cantidadIntermedioSpinner.setAdapter(adaptadorUnidadTomaSpinner);
            // When no keyword matched, unidadXToma is empty, and lastIndexOf returns -1 unless
            // some label is itself empty.
            int posicionPorDefecto = arrayUnidadCadaToma.lastIndexOf(unidadXToma);
            cantidadIntermedioSpinner.setSelection(posicionPorDefecto);

            botonContinuarIntermedio = (Button)findViewById(R.id.botonIntermedio);
            // The button is only wired once the record and the views exist, so saving cannot run
            // before the load finishes.
            botonContinuarIntermedio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guardaCambios();
                }
            });
            mañanaInt = (Switch) findViewById(R.id.mañanaIntermedio);
            comidaInt = (Switch) findViewById(R.id.comidaIntermedio);
            cenaInt = (Switch) findViewById(R.id.cenaIntermedio);
            nocheInt = (Switch) findViewById(R.id.nocheIntermedio);

            fechaCompraEnvaseInt = (TextView)findViewById(R.id.fechaCompraEnvaseNuevoIntermedio);
            // Placeholder shown until a date is picked.
            fechaCompraEnvaseInt.setText("Click aquí");
            fechaCompraEnvaseInt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prepararDatePicker();
                    fechaEnvaseDialogInt.show();
                }
            });
            fechaCompraEnvaseInt.setTextColor(Color.BLACK);
            // formateador is created here, after the date listener is set, but a date can only be
            // picked after this whole method has run.
            formateador = new SimpleDateFormat("dd/MM/yyyy");

            //SPINNER DE USUARIOS

            spinnerUsuario = (Spinner)findViewById(R.id.spinnerUsuarioMedicamentoIntermedio);

            arrayUsuarios= new ArrayList<>();

            // Started last because its callback sets an adapter on spinnerUsuario, which is only
            // assigned just above. The null bundle works because that loader's onCreateLoader does
            // not read it.
            getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_LOADER_ID, null, dameUsuariosParaSpinner).forceLoad();
        }
        @Override
        public void onLoaderReset(Loader<Medicamentos> loader) {
        }
    };

    /**
     * Update loader: it receives med when the loader is created and closes the screen once the
     * write completes.
     */
    private LoaderManager.LoaderCallbacks<Void> actualizaMed= new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            long id= bundle.getLong("id");
            // med is captured at creation, which is why guardaCambios fills it before restarting
            // this loader.
            return new Loader_ActualizandoMedicamentoNuevo(Medicamentos_Intermedio.this, id, med);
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
     * Delete loader used by back navigation. It removes the record with this id and closes the
     * screen when done.
     */
    private LoaderManager.LoaderCallbacks<Void> eliminaMed= new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            long id= bundle.getLong("id");
            return new Loader_EliminarMed(Medicamentos_Intermedio.this, id);
        }
        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<String>> dameUsuariosParaSpinner = new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
        @Override
        public Loader<ArrayList<String>> onCreateLoader(int i, Bundle bundle) {
            return new Loader_DameUsuariosEnArrayList(Medicamentos_Intermedio.this);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> arrayString) {
            // The spinner positions used in guardaCambios index this same list.
            arrayUsuarios =arrayString;
            ArrayAdapter<String> adaptador;
            adaptador = new ArrayAdapter<String>(Medicamentos_Intermedio.this, android.R.layout.simple_spinner_item, arrayString);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUsuario.setAdapter(adaptador);
            // Selects the "usuario" extra, or else the active user from preferences. The value
            // that means all users leaves the spinner at its default. A name missing from the list
            // gives indexOf -1.
            String seleccion = getIntent().getExtras().getString("usuario", usuarioActivo);
            if (!seleccion.equals(getApplicationContext().getString(R.string.todos))) {
                int posicion = arrayUsuarios.indexOf(seleccion);
                spinnerUsuario.setSelection(posicion);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<String>> loader) {

        }
    };

    @Override
    public void onBackPressed(){
        Bundle args = new Bundle();
        args.putLong("id", id);
        getLoaderManager().initLoader(Constantes.ELIMINAR_MEDICAMENTO_LOADER_ID, args, eliminaMed).forceLoad();
    }

    /**
     * Builds a new dialog on every tap, opening on the current date. A chosen date is written as
     * zero-padded dd/MM/yyyy; guardaCambios later rewrites it unpadded from the same picker.
     */
    public void prepararDatePicker(){
        Calendar calendar = Calendar.getInstance();
        fechaEnvaseDialogInt = new DatePickerDialog(Medicamentos_Intermedio.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                fechaCompraEnvaseInt.setText(formateador.format(c.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the package end date as dd/MM/yyyy, or an empty string when any view, the formatter
     * or the package size is missing, or when the daily total is 0.
     */
    public String calculoYPuestaDeFechaFinEnvase(){
        double nComprimidosPorDia;
        String fechaCaducidadFinEnvase="";
        if (mañanaInt !=null && comidaInt!=null && cenaInt!=null && nocheInt!=null && formateador!=null && fechaCompraEnvaseInt!=null && tamañoEnvase!=0) {
            double nPorTomaMañana = prepSwitchCalc(mañanaInt);
            double nPorTomaComida = prepSwitchCalc(comidaInt);
            double nPorTomaCena = prepSwitchCalc(cenaInt);
            double nPorTomaNoche = prepSwitchCalc(nocheInt);
            nComprimidosPorDia = nPorTomaMañana + nPorTomaComida + nPorTomaCena + nPorTomaNoche;
            // The daily total is 0 when no switch is checked or the quantity per intake is 0, and
            // then no date is produced.
            if (nComprimidosPorDia != 0) {
                // Package size divided by units per day, truncated to whole days below. For
                // example, 30 units with 2 per toma, morning and night checked, gives 4 per day
                // and 7.5 days, so the end date is the purchase date plus 7.
                double nDiasQueDura = tamañoEnvase / nComprimidosPorDia;
                Calendar caducidadCalendario = Calendar.getInstance();
                try {
                    caducidadCalendario.setTime(formateador.parse(fechaCompraEnvaseInt.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The cast truncates, so partial days are dropped and a package lasting less than
                // one day gives the purchase date itself.
                caducidadCalendario.add(Calendar.DAY_OF_MONTH, (int) nDiasQueDura);

                fechaCaducidadFinEnvase = formateador.format(caducidadCalendario.getTime());
            }
        }
        return fechaCaducidadFinEnvase;
    }

    /**
     * Returns the amount for one intake switch: 0 if unchecked, otherwise the quantity per intake
     * with a comma accepted, so "1,5" gives 1.5. With an empty quantity a checked switch counts as
     * 1 and a toast is shown. Since it runs once per switch, one calculation can show up to four
     * toasts. Non-numeric text throws NumberFormatException.
     */
    public double prepSwitchCalc(Switch s){
        double resPrimario;
        if (s.isChecked()){
            resPrimario=1;
        } else {
            resPrimario=0;
        }
        if (!cantidadXToma.getText().toString().equals("")){
            resPrimario = resPrimario*(Double.valueOf(cantidadXToma.getText().toString().replace(",", ".")));
        } else {
            Toast.makeText(Medicamentos_Intermedio.this, getApplicationContext().getString(R.string.debesIntroducirCantidadPorToma),Toast.LENGTH_SHORT).show();
        }
        return resPrimario;
    }

    /**
     * Reads the active user from the private "prefsUsuarioActivo" preferences. When no user is
     * stored, it falls back to the value that stands for all users, which is also the value that
     * leaves the user spinner unselected.
     */
    public void obtenerUsuarioActivo(){
        SharedPreferences ajustes = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = ajustes.getString("usuarioActivo",getApplicationContext().getString(R.string.todos));
    }
}
