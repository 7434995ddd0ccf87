/*
 * Builds the form for one test record. onCreate reads the "id" extra and the active user, then
 * refrescaVistas starts a loader that returns the Pruebas object. When that object arrives, its
 * callback fills every view, prepares the date and time dialogs and starts a second loader that
 * fills the user spinner; arrayUsuarios is only set at that point. The accept item copies the
 * views back into the same prueba object and starts the update loader, or starts the delete loader
 * when every field still shows its zero text. Cancel, and back on a "nuevo" screen, also start the
 * delete loader before finishing.
 */
package minovan.maangata.com.minovan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for creating or editing one test record, chosen by the "id" extra. The "nuevo" and
 * "editarDesdeLista" extras decide which fields are editable, what is shown and what result is
 * returned.
 */
public class Pruebas_Nuevo extends AppCompatActivity {


    /**
     * The views are looked up in the record loader's onLoadFinished, so they stay null until the
     * first load has finished.
     */
    private TextView otros, tension_max, tension_min, pulso, azucar, hbGlico, colesterol, trigliceridos,
            imc, temperatura, peso, fecha, hora;
    /**
     * Each callback is built in onCreate before any loader starts, because refrescaVistas,
     * guardaCambios and the menu handlers pass these objects to the LoaderManager.
     */
    private LoaderManager.LoaderCallbacks<Pruebas> creandoPruebaNueva;
    /**
     * This is the record returned by the first loader. guardaCambios writes the view values into
     * this same object, and the update loader is built with it.
     */
    private Pruebas prueba;
    /**
     * The value is -1 when the intent carries no "id" extra. It is sent in a Bundle to the record,
     * update and delete loaders.
     */
    private long id;
    private TimePickerDialog horaDialog;
    /**
     * These are set by the time dialog's listener to the hour and minute the user picked.
     */
    private int horaFinal, minutoFinal;
    /**
     * Holds the values 0 to 10, each at the index equal to its value, so a spinner position is
     * also the pain value.
     */
    private ArrayList<Integer> arlDolor;
    private Spinner spinnerDolor;
    private LoaderManager.LoaderCallbacks<Void> eliminandoPrueba, actualizandoPruebas;
    private DatePicker mDatePicker;
    private DatePickerDialog fechaDialog;
    /**
     * Read from preferences in onCreate before the first load, because the user spinner callback
     * compares against it.
     */
    private String usuarioActivo;
    /**
     * This stays null until the user loader delivers, and guardaCambios uses that null as its
     * readiness check.
     */
    private ArrayList<String> arrayUsuarios;
    private Spinner spinnerUsuario;
    private LoaderManager.LoaderCallbacks<ArrayList<String>> dameUsuariosParaSpinner;


    /**
     * All four callbacks are assigned first and refrescaVistas runs last. The record callback
     * starts the user loader, and that loader's callback needs dameUsuariosParaSpinner and
     * usuarioActivo to already exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.pruebas_nuevo);

        creandoPruebaNueva = new LoaderManager.LoaderCallbacks<Pruebas>() {
            @Override
            public Loader<Pruebas> onCreateLoader(int id, Bundle args) {
                // The id comes from the Bundle that refrescaVistas builds.
                return new Loader_CreandoUnaPruebaNueva(Pruebas_Nuevo.this, args.getLong("id"));
            }

            @Override
            public void onLoadFinished(Loader<Pruebas> loader, Pruebas data) {
                // A null result leaves every view unbound and the user loader unstarted.
                prueba = data;
                if (prueba != null) {

                    fecha = (TextView) findViewById(R.id.fechaPruebasNuevo);
                    final Calendar c = Calendar.getInstance();
                    final SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");

                    // A record opened from the list shows its stored date. Any other launch shows
                    // the current date instead.
                    if (getIntent().getExtras().getBoolean("editarDesdeLista", false)) {
                        fecha.setText(prueba.getFecha());
                    } else {
                        fecha.setText(formateador.format(c.getTime()));
                    }

                    // Only a new record gets a clickable date. The dialog is prepared in both
                    // branches, so fechaDialog is set after every successful load.
                    if (getIntent().getExtras().getBoolean("nuevo", false)) {
                        fecha.setClickable(true);
                        prepareDatePicker();
                        fecha.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fechaDialog.show();
                            }
                        });
                    } else {
                        prepareDatePicker();
                    }
                    fecha.setTextColor(Color.BLACK);

                    hora = (TextView) findViewById(R.id.horaPruebasNuevo);
                    // HH is the 24-hour field, so 2 PM shows as 14:00.
                    final SimpleDateFormat formateadorHora = new SimpleDateFormat("HH:mm");

                    if (getIntent().getExtras().getBoolean("editarDesdeLista", false)) {
                        hora.setText(prueba.getHora());
                    } else {
                        hora.setText(formateadorHora.format(c.getTime()));
                    }

                    if (getIntent().getExtras().getBoolean("nuevo", false)) {
                        hora.setClickable(true);
                        prepareTimePicker();
                        hora.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                horaDialog.show();
                            }
                        });
                    } else {
                        prepareTimePicker();
                    }
                    hora.setTextColor(Color.BLACK);

                    tension_max = (EditText) findViewById(R.id.tensionMaxPruebasNuevo);
                    // String.valueOf prints the stored value as is, so a new record shows "0" for
                    // an int field and "0.0" for a double one. guardaCambios compares the text
                    // against exactly these strings.
                    tension_max.setText(String.valueOf(prueba.getTension_max()));
                    focusableStuff(tension_max);

                    tension_min = (EditText) findViewById(R.id.tensionMinPruebasNuevo);
                    tension_min.setText(String.valueOf(prueba.getTension_min()));
                    focusableStuff(tension_min);

                    pulso = (EditText) findViewById(R.id.pulsoPruebasNuevo);
                    pulso.setText(String.valueOf(prueba.getPulso()));
                    focusableStuff(pulso);

                    azucar = (EditText) findViewById(R.id.azucarPruebasNuevo);
                    azucar.setText(String.valueOf(prueba.getAzucar()));
                    focusableStuff(azucar);

                    hbGlico = (EditText) findViewById(R.id.hbGlicosiladaPruebasNuevo);
                    hbGlico.setText(String.valueOf(prueba.getHbGlicosilada()));
                    focusableStuff(hbGlico);

                    colesterol = (EditText) findViewById(R.id.colesterolPruebasNuevo);
                    colesterol.setText(String.valueOf(prueba.getColesterol()));
                    focusableStuff(colesterol);

                    trigliceridos = (EditText) findViewById(R.id.trigliPruebasNuevo);
                    trigliceridos.setText(String.valueOf(prueba.getTrigliceridos()));
                    focusableStuff(trigliceridos);

                    temperatura = (EditText) findViewById(R.id.temperaturaPruebasNuevo);
                    temperatura.setText(String.valueOf(prueba.getTemperatura()));
                    focusableStuff(temperatura);

                    peso = (EditText) findViewById(R.id.pesoPruebasNuevo);
                    peso.setText(String.valueOf(prueba.getPeso()));
                    focusableStuff(peso);

                    arlDolor = new ArrayList<>();
                    // Values run from 0 to 10 inclusive, which makes 11 entries.
                    for (int i = 0; i <= 10; i++) {
                        arlDolor.add(i);
                    }

                    spinnerDolor = (Spinner) findViewById(R.id.dolorPruebasSpinner);
                    ArrayAdapter<Integer> adaptadorDolor = new ArrayAdapter<Integer>(Pruebas_Nuevo.this,
                            android.R.layout.simple_spinner_item, arlDolor);
                    adaptadorDolor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerDolor.setAdapter(adaptadorDolor);
                    int indexDolor = prueba.getDolor();
                    // The stored pain value is turned into a spinner position. For example, a
                    // value of 7 is found at index 7.
                    indexDolor = arlDolor.lastIndexOf(indexDolor);
                    spinnerDolor.setSelection(indexDolor);

                    otros = (TextView) findViewById(R.id.otrosPruebasNuevo);
                    // otros is printed with String.valueOf like the numeric fields, so an unset
                    // value shows "0.0".
                    otros.setText(String.valueOf(prueba.getOtros()));
                    focusableStuff(otros);

                    spinnerUsuario = (Spinner) findViewById(R.id.spinnerUsuarioPruebasNuevo);
                    // The user spinner is bound just above, so its loader can only start from
                    // here. restartLoader discards any earlier user loader, and forceLoad makes
                    // the new one run.
                    Loader<ArrayList<String>> aDameUsuariosParaSpinner =
                            getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_LOADER_ID, null, dameUsuariosParaSpinner);
                    aDameUsuariosParaSpinner.forceLoad();
                }
            }

            @Override
            public void onLoaderReset(Loader<Pruebas> loader) {

            }
        };


        actualizandoPruebas = new LoaderManager.LoaderCallbacks<Void>() {
            @Override
            public Loader<Void> onCreateLoader(int id, Bundle args) {
                // The loader is created with the prueba object that guardaCambios has just filled
                // from the views.
                return new Loader_ActualizarPruebas(Pruebas_Nuevo.this, prueba, args.getLong("id"));
            }

            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {

            }

            @Override
            public void onLoaderReset(Loader<Void> loader) {

            }
        };

        eliminandoPrueba = new LoaderManager.LoaderCallbacks<Void>() {
            @Override
            public Loader<Void> onCreateLoader(int id, Bundle args) {
                return new Loader_EliminarPrueba(Pruebas_Nuevo.this, args.getLong("id"));
            }

            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {
                // After a delete, only a screen opened from the list reports RESULT_CANCELED. This
                // can replace the RESULT_OK set by the accept item.
                if (getIntent().getExtras().getBoolean("editarDesdeLista", false) == true) {
                    setResult(Activity.RESULT_CANCELED);
                }
            }

            @Override
            public void onLoaderReset(Loader<Void> loader) {

            }
        };

        dameUsuariosParaSpinner = new LoaderManager.LoaderCallbacks<ArrayList<String>>() {


            @Override
            public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
                return new Loader_DameUsuariosEnArrayList(Pruebas_Nuevo.this);
            }

            @Override
            public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
                // Keeping the list lets guardaCambios map the selected position back to a user
                // name.
                arrayUsuarios = data;
                ArrayAdapter<String> adaptadorUsuarios =
                        new ArrayAdapter<String>(Pruebas_Nuevo.this,
                                android.R.layout.simple_spinner_item, data);
                adaptadorUsuarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerUsuario.setAdapter(adaptadorUsuarios);
                // A null or empty user marks a record that has no owner yet.
                if (prueba.getUsuario() == null || prueba.getUsuario().equals("")) {
                    // A new record takes the active user, and the first row under "Todos".
                    if (usuarioActivo.equals(getApplicationContext().getString(R.string.todos))) {
                        spinnerUsuario.setSelection(0);
                    } else {
                        spinnerUsuario.setSelection(arrayUsuarios.indexOf(usuarioActivo));
                    }
                } else {
                    // A record that already has a user selects that name's position in the loaded
                    // list.
                    spinnerUsuario.setSelection(arrayUsuarios.indexOf(prueba.getUsuario()));
                }
            }

            @Override
            public void onLoaderReset(Loader<ArrayList<String>> loader) {

            }
        };

        // The user must be read before the first load, because the user spinner callback calls
        // usuarioActivo.equals.
        id = getIntent().getExtras().getLong("id", -1);
        obtenerUsuarioActivo();
        refrescaVistas(id);
    }

    /**
     * If a loader already exists under this id, initLoader keeps it and ignores the new Bundle.
     * forceLoad then makes it run again.
     */
    public void refrescaVistas(long id) {
        this.id = id;
        Bundle datosAEnviar = new Bundle();
        datosAEnviar.putLong("id", this.id);
        Loader<Pruebas> aCreandoPruebaNueva =
                getLoaderManager().initLoader(Constantes.CREANDO_PRUEBA_NUEVA_LOADER_ID, datosAEnviar, creandoPruebaNueva);
        aCreandoPruebaNueva.forceLoad();
    }


    /**
     * The field starts unfocusable so it does not take focus when the screen opens. A tap makes it
     * focusable in touch mode and clears a "0" or "0.0" placeholder so the user can type over it.
     */
    public void focusableStuff(final TextView texto) {
        texto.setFocusable(false);
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View s) {
                texto.setFocusableInTouchMode(true);

                if (texto.getText().toString().equals("0") || texto.getText().toString().equals("0.0")) {
                    texto.setText("");
                }

            }
        });
    }

    /**
     * Either deletes the record or updates it, and finishes the activity in both cases.
     */
    public void guardaCambios() {

        // Until the user loader has filled arrayUsuarios (it runs after the record's), there is
        // nothing to save.
        if (arrayUsuarios == null) return;

        // The record counts as empty when every field still shows its initial zero text and the
        // pain value is 0. The temperature, weight and otros fields also accept "0,0" as a
        // comma-decimal zero. For example, changing only pulso to 72 fails this test, and the
        // method falls through to the update branch.
        if (tension_max.getText().toString().equals("0") && tension_min.getText().toString().equals("0") &&
                pulso.getText().toString().equals("0") && azucar.getText().toString().equals("0") &&
                hbGlico.getText().toString().equals("0.0") && colesterol.getText().toString().equals("0") &&
                trigliceridos.getText().toString().equals("0") && (temperatura.getText().toString().equals("0.0") || temperatura.getText().toString().equals("0,0")) &&
                (peso.getText().toString().equals("0.0") || peso.getText().toString().equals("0,0")) && arlDolor.get(spinnerDolor.getSelectedItemPosition()) == 0 &&
                (otros.getText().toString().equals("0.0") || otros.getText().toString().equals("0,0"))) {

            Toast.makeText(Pruebas_Nuevo.this, getApplicationContext().getString(R.string.noSeIntrodujeronDatosYSeBorroRegistro), Toast.LENGTH_SHORT).show();
            // The delete loader gets the same id Bundle that the update would use.
            Bundle datosAEnviar = new Bundle();
            datosAEnviar.putLong("id", id);
            Loader<Void> aEliminandoPrueba =
                    getLoaderManager().initLoader(Constantes.ELIMINANDO_PRUEBA_LOADER_ID, datosAEnviar, eliminandoPrueba);
            aEliminandoPrueba.forceLoad();

            finish();
        } else {

            // An empty field is skipped, so the record keeps its previous value. A field cleared
            // by focusableStuff and left blank therefore stays at zero.
            if (!tension_max.getText().toString().equals(""))
                prueba.setTension_max(Integer.parseInt(quitarElIntroYDemasInt(tension_max)));
            if (!tension_min.getText().toString().equals(""))
                prueba.setTension_min(Integer.parseInt(quitarElIntroYDemasInt(tension_min)));
            if (!pulso.getText().toString().equals(""))
                prueba.setPulso(Integer.parseInt(quitarElIntroYDemasInt(pulso)));
            if (!azucar.getText().toString().equals(""))
                prueba.setAzucar(Integer.parseInt(quitarElIntroYDemasInt(azucar)));
            if (!hbGlico.getText().toString().equals(""))
                prueba.setHbGlicosilada(Double.parseDouble(quitarElIntroYDemasInt(hbGlico)));
            if (!colesterol.getText().toString().equals(""))
                prueba.setColesterol(Integer.parseInt(quitarElIntroYDemasInt(colesterol)));
            if (!trigliceridos.getText().toString().equals(""))
                prueba.setTrigliceridos(Integer.parseInt(quitarElIntroYDemasInt(trigliceridos)));
            if (!temperatura.getText().toString().equals("")) {
                // A comma decimal is converted before parsing, so "36,6" becomes "36.6", which
                // parses to 36.6.
                if (temperatura.getText().toString().contains(",")) {
                    prueba.setTemperatura(Double.parseDouble(quitarElIntroYDemasInt(temperatura).replace(",", ".")));
                } else {
                    prueba.setTemperatura(Double.parseDouble(quitarElIntroYDemasInt(temperatura)));
                }
            }
            if (!peso.getText().toString().equals("")) {
                if (peso.getText().toString().contains(",")) {
                    prueba.setPeso(Double.parseDouble(quitarElIntroYDemasInt(peso).replace(",", ".")));
                } else {
                    prueba.setPeso(Double.parseDouble(quitarElIntroYDemasInt(peso)));
                }
            }
            // The spinner position is looked up in arlDolor, so position 4 stores pain 4.
            prueba.setDolor(arlDolor.get(spinnerDolor.getSelectedItemPosition()));
            if (!otros.getText().toString().equals("")) {
                if (otros.getText().toString().contains(",")) {
                    prueba.setOtros(Double.parseDouble(quitarElIntroYDemasInt(otros).replace(",", ".")));
                } else {
                    prueba.setOtros(Double.parseDouble(quitarElIntroYDemasInt(otros)));
                }
            }


            // For a new record, the date is built from the dialog's picker, not from fecha's text.
            // If the dialog was never opened, the picker still holds the date it was created with.
            if (getIntent().getExtras().getBoolean("nuevo", false)) {
                mDatePicker = fechaDialog.getDatePicker();

                // DatePicker months are zero-based, so April reads as 3 and is stored as 4.
                int months = mDatePicker.getMonth() + 1;

                // No zero padding is added here, so day 5 of April becomes "5/4/" followed by the
                // year.
                String date = mDatePicker.getDayOfMonth() + "/" + months + "/"
                        + mDatePicker.getYear();

                prueba.setFecha(date);
            }

            // An edited record keeps its stored time. Only a new one takes the text shown in hora.
            if (getIntent().getExtras().getBoolean("nuevo", false))
                prueba.setHora(hora.getText().toString());

            // arrayUsuarios is filled by the user loader: a save before it finishes returns above.
            prueba.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));

            // The update uses the same id Bundle. finish() follows immediately, so the activity
            // does not wait for the loader to complete.
            Bundle datosAEnviar = new Bundle();
            datosAEnviar.putLong("id", id);
            Loader<Void> aActualizandoPruebas =
                    getLoaderManager().initLoader(Constantes.ACTUALIZAR_PRUEBAS_LOADER_ID, datosAEnviar, actualizandoPruebas);
            aActualizandoPruebas.forceLoad();
            finish();
        }
    }


    /**
     * The dialog opens on the current date, not the record's date. Choosing a date writes
     * dd/MM/yyyy text into fecha, while guardaCambios reads the picker's own fields instead.
     */
    public void prepareDatePicker() {
        final SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        final Calendar c = Calendar.getInstance();
        fechaDialog = new DatePickerDialog(Pruebas_Nuevo.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only the date part of newDate is set. The formatter prints just day,
                        // month and year, so the time fields carried over from getInstance do not
                        // show.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        fecha.setText(formateador.format(newDate.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public void prepareTimePicker() {
        final Calendar c = Calendar.getInstance();
        int horaActual = c.get(Calendar.HOUR_OF_DAY);
        int minutoActual = c.get(Calendar.MINUTE);
        // The final true argument puts the dialog in 24-hour mode, and it opens on the current
        // hour and minute.
        horaDialog = new TimePickerDialog(Pruebas_Nuevo.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pad hour and/or minute with a leading zero when below 10
                        if (minute >= 0 && minute <= 9 && hourOfDay >= 0 && hourOfDay <= 9) {
                            // When both parts are below 10, both are padded, so 9 and 5 give
                            // "09:05".
                            hora.setText(new StringBuilder().append(0).append(hourOfDay).
                                    append(":").append(0).append(minute));
                            horaFinal = hourOfDay;
                            minutoFinal = minute;
                        } else if (minute >= 0 && minute <= 9) {
                            // When only the minute is below 10, only it is padded, so 14 and 7
                            // give "14:07".
                            hora.setText(new StringBuilder().append(hourOfDay).append(":")
                                    .append(0).append(minute));
                            horaFinal = hourOfDay;
                            minutoFinal = minute;
                        } else if (hourOfDay >= 0 && hourOfDay <= 9) {
                            // When only the hour is below 10, only it is padded, so 9 and 30 give
                            // "09:30".
                            hora.setText(new StringBuilder().append(0).append(hourOfDay).
                                    append(":").append(minute));
                            horaFinal = hourOfDay;
                            minutoFinal = minute;
                        } else {
                            hora.setText(new StringBuilder().append(hourOfDay).append(":")
                                    .append(minute));
                            horaFinal = hourOfDay;
                            minutoFinal = minute;
                        }
                    }

                }, horaActual, minutoActual, true);
    }

    /**
     * On a new record, going back starts the delete loader for this id before finishing. On an
     * edit, the screen just closes and changes made in the views are not written to the record.
     */
    public void onBackPressed() {

        if (getIntent().getExtras().getBoolean("nuevo", false)) {
            Bundle datosAEnviar = new Bundle();
            datosAEnviar.putLong("id", id);
            Loader<Void> aEliminandoPrueba =
                    getLoaderManager().initLoader(Constantes.ELIMINANDO_PRUEBA_LOADER_ID, datosAEnviar, eliminandoPrueba);
            aEliminandoPrueba.forceLoad();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Text containing any ASCII letter is rejected with a toast and returns "0". Otherwise a
     * single trailing newline is dropped, so "120\n" becomes "120". Callers only pass non-empty
     * text, because substring at length - 1 needs at least one character.
     */
    public String quitarElIntroYDemasInt(TextView textView) {
        if (textView.getText().toString().matches(".*[a-zA-Z]+.*")) {
            Toast.makeText(Pruebas_Nuevo.this, getApplicationContext().getString(R.string.soloPuedenIntroducirseNumeros), Toast.LENGTH_SHORT).show();

            return "0";
        } else {
            String stringSinElIntro;
            stringSinElIntro = textView.getText().toString();
            if (stringSinElIntro.substring(stringSinElIntro.length() - 1).equals("\n"))
                stringSinElIntro = stringSinElIntro.substring(0, stringSinElIntro.length() - 1);
            return stringSinElIntro;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pruebas_nuevo_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // guardaCambios calls finish() in both of its branches, so the result is set first.
            case R.id.aceptarPruebas: {
                // Only an edit opened from the list returns RESULT_OK with its launching intent.
                if (getIntent().getExtras().getBoolean("editarDesdeLista", false) == true) {
                    Intent intent = getIntent();
                    setResult(Activity.RESULT_OK, intent);
                }
                guardaCambios();
                break;
            }
            case R.id.cancelarPruebas: {
                // Cancel starts the delete loader for this id whether the record is new or being
                // edited. restartLoader builds a fresh loader with this Bundle.
                Bundle datosAEnviar = new Bundle();
                datosAEnviar.putLong("id", id);
                Loader<Void> aEliminandoPrueba =
                        getLoaderManager().restartLoader(Constantes.ELIMINANDO_PRUEBA_LOADER_ID, datosAEnviar, eliminandoPrueba);
                aEliminandoPrueba.forceLoad();
                finish();
                break;
            }
        }
        // After either item is handled, the framework's default result is still returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This must run before the user spinner loader finishes, since that callback reads
     * usuarioActivo.
     */
    public void obtenerUsuarioActivo() {
        SharedPreferences prefs = this.getApplicationContext().
                getSharedPreferences("prefsUsuarioActivo", MODE_PRIVATE);
        usuarioActivo = prefs.getString("usuarioActivo", getApplicationContext().getString(R.string.todos)); //Si no hay valor guardado, se usa el usuario por defecto "Todos"
    }

}
