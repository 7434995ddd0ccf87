/*
 * Edits one medication record on an Android screen. A loader reads the record named by the "id"
 * extra, and onLoadFinished binds every field, switch and spinner to it. guardaCambios copies the
 * views back into the shared med object, starts an update loader and closes the screen; leaving a
 * record flagged as new without saving deletes it instead. Each of the four daily intake slots has
 * a toggle and a time that arm or cancel a daily repeating AlarmManager broadcast. The purchase
 * date, package size and per-intake amounts give the day the package runs out and an optional
 * reminder five days before it, and calculoYPuestaDeFechaFinEnvase checks its views for null
 * because it can run before they are bound.
 */
package minovan.maangata.com.minovan;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Views, lists and the record are fields assigned in cargandoUI's onLoadFinished, not in onCreate,
 * so they stay null until the record has loaded and every method reading them depends on that load
 * having finished.
 */
public class Medicamentos_Nuevo extends AppCompatActivity {

    private TextView nomComercial;
    private TextView dosis;
    private TextView tamañoEnvase;
    private Spinner tamañoEnvaseUnidadSpinner;
    /**
     * Rebuilt by prepararDatePicker on each tap of the purchase date, so it is null until the
     * first tap in this screen.
     */
    private DatePickerDialog fechaEnvaseDialog;
    private TimePickerDialog comidaPicker;
    private TimePickerDialog mañanaPicker;
    private TimePickerDialog cenaPicker;
    private TimePickerDialog nochePicker;
    /**
     * alarmManager and pendingIntent are reassigned on every arm or cancel in
     * siCheckEstaCheckedToggle, so they only hold the last slot handled.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Set by calculoYPuestaDeFechaFinEnvase to the purchase date plus the package's days minus
     * five, formatted as dd/MM/yyyy, and read when the reminder question is built.
     */
    private String fecha5DiasAntesString;
    private AlarmManager alarmaManagerNotifCompra;
    private DatePicker fechaEnvasePicker;
    private TextView duracionCantidad;
    private Spinner duracionUnidadSpinner;
    private TextView cantidadCantidad;
    private Spinner unidadCadaTomaSpinner;

    private Switch mañana;
    private Switch comida;
    private Switch cena;
    private Switch noche;

    private ToggleButton checkMañana;
    private ToggleButton checkComida;
    private ToggleButton checkCena;
    private ToggleButton checkNoche;

    private TextView horaAlarmaMañana;
    private TextView horaAlarmaComida;
    private TextView horaAlarmaCena;
    private TextView horaAlarmaNoche;

    private TextView funcion;
    private TextView comentarios;

    private Switch psicotropo;
    private Switch estupefaciente;
    private Spinner spinnerSelectorEnfermedad;
    private TextView codigoNacionalText;

    private Spinner spinnerUsuario;

    /**
     * guardaCambios indexes these lists with the spinner positions, so each list's order must
     * match the adapter built from it.
     */
    private ArrayList<String> arrayDuracionTrat;
    /**
     * Backs both unit spinners; the text-to-unit mapping in onLoadFinished picks its entries by
     * index, from 0 to 12, so the order of the adds fixes what each index means.
     */
    private ArrayList<String> arrayUnidadCadaToma;
    /**
     * Disease names from dandomeLasEnfermedades after the extras have edited them; the disease
     * spinner's position indexes this list when saving and when returning the result.
     */
    private ArrayList<String> arlEnfs;
    private ArrayList<String> arrayEnfs;
    private ToggleButton notificacionCompraEnvase;

    private PendingIntent pendingIntentNotifComprarEnvase;
    private Switch listaDeCompra;

    private TextView fechaCompraEnvase;

    private TextView notif5diasText;
    /**
     * The record being edited: set by cargandoUI, written by guardaCambios and handed to the
     * update loader at the moment that loader is created.
     */
    private Medicamentos med;
    /**
     * Record id from the "id" extra, -1 when the extra is absent; it keys the loaders, the delete
     * on back and the first digits of every slot alarm request code.
     */
    private long id;
    /**
     * Slot indicators appended to the record id to build each slot's alarm request code; the
     * receiver also gets them as "indicadorDelCheck".
     */
    private int REQUEST_MAÑANA = 111;
    private int REQUEST_COMIDA = 222;
    private int REQUEST_CENA = 333;
    private int REQUEST_NOCHE = 444;
    private TextView fechaFinEnvaseText;
    /**
     * Pattern dd/MM/yyyy, created in onLoadFinished; picked dates are written with it and the
     * purchase date text is parsed with it for every end-date and reminder calculation.
     */
    private SimpleDateFormat formateador;
    private ImageView mañanaReloj;
    private ImageView comidaReloj;
    private ImageView cenaReloj;
    private ImageView nocheReloj;

    /**
     * User names from dameUsuariosParaSpinner; guardaCambios stores the name at the user spinner's
     * position.
     */
    private ArrayList<String> arrayUsuarios;
    /**
     * Active user read from shared preferences by obtenerUsuarioActivo, used only as a fallback
     * selection for a record that has no user yet.
     */
    private String usuarioActivo;

    private TextView usuario;
    private TextView principioActivo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.medicamento_nuevo);

        Bundle bundle = getIntent().getExtras();
        // A missing "id" extra gives -1. The record itself is read only by the loader that
        // refrescaVistas starts, so no view is bound when onCreate returns.
        id = bundle.getLong("id", -1);

        refrescaVistas(id);
    }

    /**
     * The id goes into the bundle because onCreateLoader reads it from its args, not from the
     * field.
     */
    public void refrescaVistas(long id) {
        this.id = id;
        Bundle bundle = new Bundle();
        bundle.putLong("id", this.id);

        // initLoader reuses a loader already registered under this id and forceLoad makes it load
        // again; cargandoUI's onLoadFinished then binds the views.
        getLoaderManager().initLoader(Constantes.INICIANDO_UI_MEDICAMENTO_NUEVO_LOADER_ID, bundle, cargandoUI).forceLoad();

    }

    /**
     * Called from onLoadFinished after spinnerSelectorEnfermedad has been found, because the
     * callback fills that spinner and, without the disease extras, reads med.
     */
    public void dameEnfermedades() {
        getLoaderManager().initLoader(Constantes.DAME_LAS_ENFERMEDADES_LOADER_ID, null, dandomeLasEnfermedades).forceLoad();
    }


    /**
     * Copies every view into med, arms or cancels the slot alarms, then starts the update loader
     * and closes the screen. It reads fields and lists that are only set after the record has
     * loaded.
     */
    public void guardaCambios() {
        // Text fields are stored with their first character upper-cased, so "ibuprofeno" becomes
        // "Ibuprofeno", and an empty field is stored as a single space.
        if (!nomComercial.getText().toString().equals("")) {
            med.setNombreCom(nomComercial.getText().toString().substring(0, 1).toUpperCase() + nomComercial.getText().toString().substring(1));
        } else {
            med.setNombreCom(" ");
        }
        if (!principioActivo.getText().toString().equals("")) {
            med.setPrincipioActivo(principioActivo.getText().toString().substring(0, 1).toUpperCase() + principioActivo.getText().toString().substring(1));
        } else {
            med.setPrincipioActivo(" ");
        }
        if (!dosis.getText().toString().equals("")) {
            med.setDosis(dosis.getText().toString());
        } else {
            med.setDosis(" ");
        }

        if (!funcion.getText().toString().equals("")) {
            med.setFuncion(funcion.getText().toString().substring(0, 1).toUpperCase() + funcion.getText().toString().substring(1));
        } else {
            med.setFuncion(" ");
        }
        // An empty duration is stored as 0; any other text goes through Integer.parseInt, which
        // throws for text that is not a whole number, such as "2.5".
        if (duracionCantidad.getText().toString().equals("")) {
            med.setDuracionCantidad(0);
        } else {
            med.setDuracionCantidad(Integer.parseInt(duracionCantidad.getText().toString()));
        }

        // The spinner position indexes the same list that filled its adapter, so the stored text
        // is the entry the user sees.
        med.setDuracionUnidad(arrayDuracionTrat.get(duracionUnidadSpinner.getSelectedItemPosition()));

        med.setnComprxToma(cantidadPorToma());

        med.setUnidadXToma(arrayUnidadCadaToma.get(unidadCadaTomaSpinner.getSelectedItemPosition()));

        if (fechaEnvaseDialog != null) {
            fechaEnvasePicker = fechaEnvaseDialog.getDatePicker();
            // With the dialog cancelled the placeholder is still shown. It is stored as "", which
            // the load path turns back into the placeholder.
            if (fechaCompraEnvase.getText().toString().equals(getApplicationContext().getString(R.string.clickAqui))) {
                med.setFechaUltimaCompra("");
            } else {
                med.setFechaUltimaCompra(fechaCompraEnvase.getText().toString());
            }
        } else {
            if (fechaCompraEnvase.getText().toString().equals(getApplicationContext().getString(R.string.clickAqui))) {
                med.setFechaUltimaCompra("");
            } else {
                med.setFechaUltimaCompra(fechaCompraEnvase.getText().toString());
            }
        }
        med.setTamañoEnvase(tamañoDelEnvase());
        // The package unit is picked from the same unit list as the per-intake unit.
        med.setTamañoEnvaseUnidad(arrayUnidadCadaToma.get(tamañoEnvaseUnidadSpinner.getSelectedItemPosition()));

        // Every boolean in the record is stored as 1 or 0.
        if (notificacionCompraEnvase.isChecked()) {
            med.setNotificacionCompraEnvase(1);
        } else {
            med.setNotificacionCompraEnvase(0);
        }
        if (mañana.isChecked()) {
            med.setMañana(1);
        } else {
            med.setMañana(0);
        }
        if (comida.isChecked()) {
            med.setComida(1);
        } else {
            med.setComida(0);
        }
        if (cena.isChecked()) {
            med.setCena(1);
        } else {
            med.setCena(0);
        }
        if (noche.isChecked()) {
            med.setNoche(1);
        } else {
            med.setNoche(0);
        }
        // Each call arms or cancels its slot's alarm right away, before the record is written, and
        // uses the slot's own indicator; the night alarm of record 12 has request code 12444.
        med.setCheckMañana(guardaAlarma(mañana, checkMañana, horaAlarmaMañana, REQUEST_MAÑANA));
        med.setCheckComida(guardaAlarma(comida, checkComida, horaAlarmaComida, REQUEST_COMIDA));
        med.setCheckCena(guardaAlarma(cena, checkCena, horaAlarmaCena, REQUEST_CENA));
        med.setCheckNoche(guardaAlarma(noche, checkNoche, horaAlarmaNoche, REQUEST_NOCHE));
        // The time text is stored even when the slot's toggle is off, so switching the alarm on
        // later starts from the same time.
        med.setHoraAlarmaMañana(horaAlarmaMañana.getText().toString());
        med.setHoraAlarmaComida(horaAlarmaComida.getText().toString());
        med.setHoraAlarmaCena(horaAlarmaCena.getText().toString());
        med.setHoraAlarmaNoche(horaAlarmaNoche.getText().toString());
        if (!comentarios.getText().toString().equals("")) {
            med.setComentarios(comentarios.getText().toString());
        } else {
            med.setComentarios(" ");
        }
        if (psicotropo.isChecked()) {
            med.setPsicotropo(1);
        } else {
            med.setPsicotropo(0);
        }
        if (estupefaciente.isChecked()) {
            med.setEstupefaciente(1);
        } else {
            med.setEstupefaciente(0);
        }

        med.setEnfermedad(arlEnfs.get(spinnerSelectorEnfermedad.getSelectedItemPosition()));

        // The "desconocido" text stands for code 0, as onLoadFinished shows a stored 0; any other
        // text must parse as an int.
        if (codigoNacionalText.getText().toString().equals(getApplicationContext().getString(R.string.desconocido))) {
            med.setCodigoNacional(0);
        } else {
            med.setCodigoNacional(Integer.parseInt(codigoNacionalText.getText().toString()));
        }
        if (listaDeCompra.isChecked()) {
            med.setCheckCompraEnvase(1);
        } else {
            med.setCheckCompraEnvase(0);
        }
        // The placeholder message is stored as a single space instead of an end date.
        if (fechaFinEnvaseText.getText().toString().equals(getApplicationContext().getString(R.string.primeroPonFechaInicioYPosologia))) {
            med.setFechaFinEnvase(" ");
        } else {
            med.setFechaFinEnvase(fechaFinEnvaseText.getText().toString());
        }
        // With "sinMeds" the chosen disease goes back to the caller as the result extra
        // "enfermedad"; setResult has to run before finish for the caller to receive it.
        if (getIntent().getExtras().getBoolean("sinMeds")) {
            Intent intent = new Intent();
            intent.putExtra("enfermedad", arlEnfs.get(spinnerSelectorEnfermedad.getSelectedItemPosition()));
            setResult(RESULT_OK, intent);
        }
        med.setUsuario(arrayUsuarios.get(spinnerUsuario.getSelectedItemPosition()));

        // The update loader takes med when it is created here, so every setter above must have run
        // first; the id travels in the bundle.
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        getLoaderManager().initLoader(Constantes.ACTUALIZAR_MEDICAMENTOS_NUEVO_LOADER_ID, bundle, actualizandoMedicamentosNuevo).forceLoad();

        // finish does not wait for the update loader, whose onLoadFinished does nothing.
        finish();
    }

    /**
     * Builds a fresh dialog preset to today on every call. Picking a date writes it as dd/MM/yyyy
     * into the purchase date and recomputes the end date from it.
     */
    public void prepararDatePicker() {
        final Calendar nuevoCalendario = Calendar.getInstance();
        fechaEnvaseDialog = new DatePickerDialog(Medicamentos_Nuevo.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        nuevoCalendario.set(year, month, dayOfMonth);
                        fechaCompraEnvase.setText(formateador.format(nuevoCalendario.getTime()));
                        calculoYPuestaDeFechaFinEnvase();
                    }
                }, nuevoCalendario.get(Calendar.YEAR), nuevoCalendario.get(Calendar.MONTH), nuevoCalendario.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onBackPressed() {
        // The "nuevo" and "nuevoConInfo" extras mark a record created for this screen; leaving
        // without saving deletes it by id, while an existing record is left as stored.
        if (getIntent().getExtras().getBoolean("nuevo", false) || getIntent().getExtras().getBoolean("nuevoConInfo", false)) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            getLoaderManager().initLoader(Constantes.ELIMINAR_MEDICAMENTO_LOADER_ID, bundle, eliminandoMedicamento).forceLoad();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Returns, without showing it, a 24-hour dialog preset to the current time. The chosen time is
     * written to tv with both parts padded to two digits: 7 and 5 give "07:05", 14 and 30 give
     * "14:30".
     */
    public TimePickerDialog prepareTimePicker(final TextView tv) {
        int hour = 0;
        int minute = 0;
        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;

        mTimePicker = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (selectedHour >= 0 && selectedHour <= 9) {
                    if (selectedMinute >= 0 && selectedMinute <= 9) {
                        tv.setText(0 + "" + selectedHour + ":" + 0 + "" + selectedMinute);
                    } else {
                        tv.setText(0 + "" + selectedHour + ":" + selectedMinute);
                    }
                } else {
                    if (selectedMinute >= 0 && selectedMinute <= 9) {
                        tv.setText(selectedHour + ":" + 0 + "" + selectedMinute);
                    } else {
                        tv.setText(selectedHour + ":" + selectedMinute);
                    }
                }
            }
        }, hour, minute, true);
        return mTimePicker;
    }





    ////////////////////////////ALARM CHECK MEDICAMENTOS///////////////////////////////////////////////
    public void siCheckEstaCheckedToggle(ToggleButton toggle, TextView hora, int indicador) {
        // Arms the slot's daily alarm when its toggle is on and cancels it otherwise. The time
        // text must hold hour and minute separated by a colon, as the pickers write it; other text
        // makes parseInt throw, and guardaAlarma skips the call for an empty time.
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        String[] separar = hora.getText().toString().split(":");
        int horas = Integer.parseInt(separar[0]);
        int minutos = Integer.parseInt(separar[1]);

        String stringAConocer;
        String stringAPonerEnNotificacion = "";
        double tomaXnMed = cantidadPorToma();
        double parteEntera = (long) tomaXnMed;
        double parteDecimal = tomaXnMed - parteEntera;
        // The request code is the medication id followed by the slot's indicator, so id 12 gives
        // 12111 in the morning. Arming and cancelling one slot use the same code.
        int idIntent = Integer.parseInt(id + "" + indicador);

        if (med != null) {
            // A whole amount is shown without decimals, so 2.0 becomes "2"; a fractional amount
            // shows the field's text as typed, for example "1,5".
            if (parteDecimal == 0) {
                stringAPonerEnNotificacion = getApplicationContext().getString(R.string.tienesQueTomar) + " " + (int) tomaXnMed + " " + arrayUnidadCadaToma.get(unidadCadaTomaSpinner.getSelectedItemPosition()) + " " + getApplicationContext().getString(R.string.de) + " " + nomComercial.getText().toString();
                stringAConocer = (int) tomaXnMed + "  //  " + arrayUnidadCadaToma.get(unidadCadaTomaSpinner.getSelectedItemPosition()) + "  //  " + nomComercial.getText().toString();
            } else {
                stringAPonerEnNotificacion = getApplicationContext().getString(R.string.tienesQueTomar) + " " + cantidadCantidad.getText().toString() + " " + arrayUnidadCadaToma.get(unidadCadaTomaSpinner.getSelectedItemPosition()) + " " + getApplicationContext().getString(R.string.de) + " " + nomComercial.getText().toString();
                stringAConocer = cantidadCantidad.getText().toString() + "  //  " + arrayUnidadCadaToma.get(unidadCadaTomaSpinner.getSelectedItemPosition()) + "  //  " + nomComercial.getText().toString();
            }
        } else {
            // Without a loaded record a fixed fallback text is sent and the notification text
            // stays empty.
            stringAConocer = "Toma tu medicina - no pasa la info de la medicina";
        }

        // The receiver gets both texts plus the request code, the record id and the slot indicator
        // as extras.
        Intent alarmIntent = new Intent(this, Alarm_Receiver.class);
        alarmIntent.putExtra("stringAPoner", stringAConocer);
        alarmIntent.putExtra("stringAPonerEnNotificacion", stringAPonerEnNotificacion);
        alarmIntent.putExtra("idIntent", idIntent);

        alarmIntent.putExtra("idDelMed", id);
        alarmIntent.putExtra("indicadorDelCheck", indicador);

        if (toggle.isChecked()) {
            // The alarm keeps today's date with the chosen hour and minute, and the seconds come
            // from now. A time that has already passed today goes to tomorrow, since AlarmManager
            // delivers past trigger times straight away.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, horas);
            calendar.set(Calendar.MINUTE, minutos);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }

            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and replaces its
            // extras, and setRepeating replaces an alarm already set for it, so saving a slot
            // again moves its alarm instead of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(this, idIntent, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP wakes the device, and INTERVAL_DAY repeats the alarm every 24 hours from
            // the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // The same request code and receiver class identify the alarm armed earlier, so cancel
            // removes it.
            pendingIntent = PendingIntent.getBroadcast(this, idIntent, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);

        }
    }

    /**
     * Looks up the view by resource id, which must be an EditText, and returns it. It starts
     * unfocusable, so the keyboard does not open while the screen loads; the first tap makes it
     * focusable and clears a "0" or "0.0", which is how stored zero amounts and durations are
     * shown.
     */
    public TextView ponerEnMarchaEditText(TextView finalTv, Medicamentos med, final int id) {
        finalTv = (EditText) findViewById(id);
        finalTv.setFocusable(false);
        final TextView finalTv1 = finalTv;
        finalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalTv1.setFocusableInTouchMode(true);
                if (finalTv1.getText().toString().equals("0") || finalTv1.getText().toString().equals("0.0")) {
                    finalTv1.setText("");
                }
            }
        });
        return finalTv1;
    }

    /**
     * While the "sinMeds" extra is set, the disease spinner selects the "enfermedad" extra, which
     * defaults to indeterminada, instead of columnaBBDD. lastIndexOf picks the last duplicate and
     * returns -1 when nothing matches.
     */
    public Spinner ponerEnMarchaSpinner(ArrayList<String> array, Spinner spinner, String columnaBBDD) {

        // Each call builds a new adapter over the given list, so a list changed later needs
        // another call to show up in the spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (getIntent().getExtras().getBoolean("sinMeds", false) && spinner == spinnerSelectorEnfermedad) {
            spinner.setAdapter(adapter);
            spinner.setSelection(array.lastIndexOf(getIntent().getExtras().getString("enfermedad", getApplicationContext().getString(R.string.indeterminada))));
        } else {
            spinner.setAdapter(adapter);
            spinner.setSelection(array.lastIndexOf(columnaBBDD));
        }
        return spinner;
    }

    /**
     * Binds one slot's alarm: shows its stored time, which a tap changes, and its stored state,
     * before preparandoToggle attaches the listener that asks for a time.
     */
    public ToggleButton preparaAlarma(int idToggle, final TextView hora, ImageView reloj, int check, String horaGuardada) {
        hora.setText(horaGuardada);
        hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareTimePicker(hora).show();
            }
        });
        ToggleButton toggle = (ToggleButton) findViewById(idToggle);
        // The stored state is set before preparandoToggle attaches its listener, so restoring a
        // checked toggle whose time is empty opens no dialog while loading.
        toggle.setChecked(check == 1);
        return preparandoToggle(toggle, hora, reloj);
    }

    /**
     * An alarm stays on only while its intake is on. A slot with a time is armed or cancelled
     * here, and the value returned is the check stored for it.
     */
    public int guardaAlarma(Switch toma, ToggleButton toggle, TextView hora, int indicador) {
        if (!toma.isChecked()) {
            toggle.setChecked(false);
        }
        // An empty time means no time was ever picked for this slot, so no alarm is armed or
        // cancelled for it.
        if (!hora.getText().toString().equals("")) {
            siCheckEstaCheckedToggle(toggle, hora, indicador);
        }
        return toggle.isChecked() ? 1 : 0;
    }

    /**
     * Turning the toggle on while the slot has no time opens a time picker preset to now and hides
     * the clock icon. Cancelling that dialog turns the toggle back off and shows the icon again.
     * With a time already set only the toggle's state changes, and the alarm follows on save.
     */
    public ToggleButton preparandoToggle(final ToggleButton cb, final TextView tv, final ImageView iv) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb.isChecked() && tv.getText().toString().equals("")) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;

                    mTimePicker = new TimePickerDialog(Medicamentos_Nuevo.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            if (selectedHour >= 0 && selectedHour <= 9) {
                                if (selectedMinute >= 0 && selectedMinute <= 9) {
                                    tv.setText(0 + "" + selectedHour + ":" + 0 + "" + selectedMinute);
                                } else {
                                    tv.setText(0 + "" + selectedHour + ":" + selectedMinute);
                                }
                            } else {
                                if (selectedMinute >= 0 && selectedMinute <= 9) {
                                    tv.setText(selectedHour + ":" + 0 + "" + selectedMinute);
                                } else {
                                    tv.setText(selectedHour + ":" + selectedMinute);
                                }
                            }
                        }
                    }, hour, minute, true);
                    mTimePicker.show();
                    // The icon is hidden as soon as the dialog opens, and only a cancel brings it
                    // back.
                    iv.setVisibility(View.GONE);

                    mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cb.setChecked(false);
                            iv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });


        return cb;
    }

    /**
     * The slot's share of the daily amount: the per-intake amount when the switch is on, 0 when it
     * is off. Summed over the four slots it gives the daily use, so 1.5 per intake with morning
     * and night on gives 3.0.
     */
    public double prepSwitchCalc(Switch tomaSwitch) {
        double cantidad = 0;
        if (tomaSwitch.isChecked()) {
            cantidad = cantidadPorToma();
        } else {
            cantidad = 0.0 * cantidadPorToma();
        }
        return cantidad;
    }

    /**
     * The amount per intake, as guardaCambios stores it: empty text is 0, and the comma is swapped
     * for a dot so that "1,5" is 1.5.
     */
    public double cantidadPorToma() {
        String cantidad = cantidadCantidad.getText().toString().replace(",", ".");
        return cantidad.equals("") ? 0 : Double.parseDouble(cantidad);
    }

    /**
     * The package size, as guardaCambios stores it: empty text is 0.
     */
    public int tamañoDelEnvase() {
        return tamañoEnvase.getText().toString().equals("") ? 0 : Integer.parseInt(tamañoEnvase.getText().toString());
    }

    /**
     * Runs on each tap of the reminder toggle. Switching on needs a purchase date, at least one
     * slot on, a non-zero package size and a non-zero amount per intake; a failed check shows a
     * toast and turns the toggle back off. Switching off cancels any reminder already set for this
     * record.
     */
    public void notificacionComprarEnvase() {
        if (!fechaCompraEnvase.getText().toString().equals("Click aquí")) {
            if (notificacionCompraEnvase.isChecked()) {
                double tomasDiarias = prepSwitchCalc(mañana) + prepSwitchCalc(comida) + prepSwitchCalc(cena) + prepSwitchCalc(noche);
                if (mañana.isChecked() || comida.isChecked() || cena.isChecked() || noche.isChecked()) {
                    if (tamañoDelEnvase() == 0) {
                        Toast.makeText(this, getApplicationContext().getString(R.string.introducirTamañoEnvase), Toast.LENGTH_SHORT).show();
                        notificacionCompraEnvase.setChecked(false);
                    } else if (cantidadPorToma() == 0) {
                        Toast.makeText(this, getApplicationContext().getString(R.string.introducirCantidadPorToma), Toast.LENGTH_SHORT).show();
                        notificacionCompraEnvase.setChecked(false);
                    } else {
                        // Days the package lasts, truncated by the cast below: 30 units at 1.5 a
                        // day give 20 days, so the reminder goes off at 9:30 on the purchase date
                        // plus 15 days.
                        double fechaCaducidadNoFor = (double) tamañoDelEnvase() / tomasDiarias;
                        Calendar fechayhora = Calendar.getInstance();
                        try {
                            // If the text does not parse, the calendar stays at the current moment
                            // and the offset is added to today instead.
                            fechayhora.setTime(formateador.parse(fechaCompraEnvase.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        fechayhora.add(Calendar.DATE, (int) fechaCaducidadNoFor - 5);
                        String fechaNueva = formateador.format(fechayhora.getTime());
                        // Only the time of day is set here; the date was already moved by the add
                        // above.
                        fechayhora.set(Calendar.HOUR_OF_DAY, 9);
                        fechayhora.set(Calendar.MINUTE, 30);

                        String stringANotifCincoDias = getApplicationContext().getString(R.string.quedan5DiasParaQueAcabeEnvase) + " " + nomComercial.getText().toString();

                        // The request code is the record id followed by 555, so record 12 gives
                        // 12555, and the off branch rebuilds the same code to find it.
                        int idPendingIntent = Integer.parseInt(med.getId() + "555");

                        Intent notificacionCincodias = new Intent(this, Notificacion_Receiver.class);

                        notificacionCincodias.putExtra("idPendingIntent", idPendingIntent);
                        notificacionCincodias.putExtra("stringANotifCincoDias", stringANotifCincoDias);
                        // The psicotropo and estupefaciente flags are added only when on, so the
                        // receiver finds them absent otherwise.
                        if (psicotropo.isChecked()) {
                            notificacionCincodias.putExtra("psico", true);
                        }
                        if (estupefaciente.isChecked()) {
                            notificacionCincodias.putExtra("estupe", true);
                        }

                        pendingIntentNotifComprarEnvase = PendingIntent.getBroadcast(this, idPendingIntent, notificacionCincodias, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmaManagerNotifCompra = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        // set fires once, unlike the daily slot alarms, and a trigger time already
                        // past is delivered straight away.
                        alarmaManagerNotifCompra.set(AlarmManager.RTC_WAKEUP, fechayhora.getTimeInMillis(), pendingIntentNotifComprarEnvase);


                    }
                } else {
                    Toast.makeText(this, getApplicationContext().getString(R.string.activarTomasDiarias), Toast.LENGTH_SHORT).show();
                    notificacionCompraEnvase.setChecked(false);
                }
            } else {
                // The reminder may have been armed in an earlier visit: its intent is found again
                // by its request code.
                pendingIntentNotifComprarEnvase = PendingIntent.getBroadcast(this, Integer.parseInt(med.getId() + "555"), new Intent(this, Notificacion_Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmaManagerNotifCompra = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                alarmaManagerNotifCompra.cancel(pendingIntentNotifComprarEnvase);
            }
        } else {
            // The placeholder text means no purchase date has been picked yet.
            Toast.makeText(this, getApplicationContext().getString(R.string.primeroSeleccionarFechaInicio), Toast.LENGTH_LONG).show();
            notificacionCompraEnvase.setChecked(false);
        }
    }

    /**
     * Recomputes the package end date shown in fechaFinEnvaseText and, once the reminder text view
     * is bound, the five-day message and whether the reminder toggle is visible. It does nothing
     * until the checked views and the date format exist, and nothing while every slot is off,
     * since the day count divides by the daily amount.
     */
    public void calculoYPuestaDeFechaFinEnvase() {
        if (mañana != null) {
            if (comida != null) {
                if (cena != null) {
                    if (noche != null) {
                        if (formateador != null) {
                            if (fechaCompraEnvase != null) {
                                if (tamañoEnvase != null) {
                                    double tomasDiarias = prepSwitchCalc(mañana) + prepSwitchCalc(comida) + prepSwitchCalc(cena) + prepSwitchCalc(noche);
                                    if (tomasDiarias != 0) {
                                        double fechaCaducidadNoFor = (double) tamañoDelEnvase() / tomasDiarias;
                                        Calendar fechayhora = Calendar.getInstance();
                                        try {
                                            fechayhora.setTime(formateador.parse(fechaCompraEnvase.getText().toString()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        Calendar hoy = Calendar.getInstance();
                                        final Calendar cincoDiasAnteriores = Calendar.getInstance();

                                        if (notif5diasText != null) {
                                            try {
                                                cincoDiasAnteriores.setTime(formateador.parse(fechaCompraEnvase.getText().toString()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // The cast truncates: 10 units at 3 a day give 3.33,
                                            // so 3 days, and the five-day mark falls 2 days before
                                            // the purchase date.
                                            cincoDiasAnteriores.add(Calendar.DATE, (int) fechaCaducidadNoFor - 5);
                                            fecha5DiasAntesString = formateador.format(cincoDiasAnteriores.getTime());

                                            Calendar diaQueAcabaLaMed = Calendar.getInstance();

                                            try {
                                                diaQueAcabaLaMed.setTime(formateador.parse(fechaCompraEnvase.getText().toString()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            diaQueAcabaLaMed.add(Calendar.DATE, ((int) fechaCaducidadNoFor));

                                            // A mark before the purchase date means the package
                                            // lasts under five days, so the toggle is hidden.
                                            // Otherwise the toggle is offered while the end date,
                                            // taken at midnight, is still ahead of now; once it is
                                            // not, the message gives the day the package should
                                            // have ended.
                                            if (fechayhora.getTimeInMillis() > cincoDiasAnteriores.getTimeInMillis()) {
                                                notif5diasText.setText(getApplicationContext().getString(R.string.envaseDuraMenos5Dias));
                                                notificacionCompraEnvase.setVisibility(View.INVISIBLE);
                                            } else if (fechayhora.getTimeInMillis() <= cincoDiasAnteriores.getTimeInMillis() && diaQueAcabaLaMed.getTimeInMillis() >= hoy.getTimeInMillis()) {
                                                notif5diasText.setText(getApplicationContext().getString(R.string.notificacion5DiasAntesDeAcabarEnvaseMasDia) + fecha5DiasAntesString + "?");
                                                notificacionCompraEnvase.setVisibility(View.VISIBLE);
                                            } else if (diaQueAcabaLaMed.getTimeInMillis() < hoy.getTimeInMillis()) {
                                                notif5diasText.setText(getApplicationContext().getString(R.string.envaseDeberiaHaberTerminadoEl) + " " + formateador.format(diaQueAcabaLaMed.getTime()) + ".");
                                                notificacionCompraEnvase.setVisibility(View.INVISIBLE);
                                            }

                                        }
                                        Calendar fechaCaducidad = Calendar.getInstance();
                                        try {
                                            fechaCaducidad.setTime(formateador.parse(fechaCompraEnvase.getText().toString()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        fechaCaducidad.add(Calendar.DATE, (int) fechaCaducidadNoFor);
                                        String caducidad = formateador.format(fechaCaducidad.getTime());

                                        // Both calendars start from the parsed purchase date, so
                                        // the fallback message appears only when the day count is
                                        // negative.
                                        if (fechaCaducidad.getTimeInMillis() < fechayhora.getTimeInMillis()) {
                                            fechaFinEnvaseText.setText(getApplicationContext().getString(R.string.segunDatosElENvaseTerminaAntesDeSerComprado));
                                        } else {
                                            fechaFinEnvaseText.setText(caducidad);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medicamentos_nuevo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // guardaCambios already calls finish(). Cancel, as back does, deletes the record by this.id
        // only when it is new. The local id holds the menu item id, not the record id.
        if (id == R.id.aceptarMedicamentos) {
            guardaCambios();
            finish();
        }
        if (id == R.id.cancelarMedicamentos) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads the record by id and binds the whole screen to it; with a null record nothing is
     * bound.
     */
    private LoaderManager.LoaderCallbacks<Medicamentos> cargandoUI = new LoaderManager.LoaderCallbacks<Medicamentos>() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Loader loader = new Loader_IniciandoUIMedicamentoNuevo(Medicamentos_Nuevo.this, args.getLong("id"));
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Medicamentos data) {
            // med is shared with the listeners set up below and with guardaCambios.
            med = data;
            if (med != null) {
                tamañoEnvaseUnidadSpinner = (Spinner) findViewById(R.id.tamañoEnvaseSpinner);
                // The index lookups below and the saving by spinner position depend on this exact
                // order.
                arrayUnidadCadaToma = new ArrayList<>();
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

                unidadCadaTomaSpinner = (Spinner) findViewById(R.id.unidadCadaTomaSpinner);
                notif5diasText = (TextView) findViewById(R.id.notificacionDeCompra);

                // With "nuevoConInfo" the fields come from the "stringConInfo" extra instead of
                // the record: the name before the " 1--1 " separator, then the words after it
                // shared among dose, comments and package data.
                if (getIntent().getExtras().getBoolean("nuevoConInfo")) {
                    String[] infoNueva = getIntent().getExtras().getString("stringConInfo").split(" 1--1 ");

                    String nombre = infoNueva[0];
                    String[] palabras = infoNueva[1].split(" ");
                    String laDosis = "";
                    String losComentarios = "";
                    String datosDelEnvase = "";

                    // Reparte las palabras entre la dosis, los comentarios y los datos del envase
                    for (int i = 0; i < palabras.length; i++) {
                        // Each word goes by whether it starts with a letter or a digit and by what
                        // is filled so far. Tracing "400 MG 20 COMPRIMIDOS": 400 starts the dose,
                        // MG joins it, 20 starts the package data and COMPRIMIDOS joins that,
                        // giving dose "400 MG", package "20 COMPRIMIDOS" and no comments. A first
                        // word that starts with a letter goes to the comments and sets the dose to
                        // "--".
                        if (i == 0 && Character.isLetter(palabras[i].charAt(0))) {
                            losComentarios = losComentarios + " " + palabras[i];
                            laDosis = "--";
                        } else if (Character.isLetter(palabras[i].charAt(0)) && laDosis.equals("--") && datosDelEnvase.equals("")) {
                            losComentarios = losComentarios + " " + palabras[i];
                        } else if (Character.isDigit(palabras[i].charAt(0)) && laDosis.equals("")) {
                            laDosis = laDosis + " " + palabras[i];
                            if (Character.isSpaceChar(laDosis.charAt(0))) {
                                laDosis = laDosis.substring(1);
                            }
                        } else if (Character.isDigit(palabras[i].charAt(0)) && (!laDosis.equals("") || !laDosis.equals("--"))) {
                            datosDelEnvase = datosDelEnvase + " " + palabras[i];
                            if (Character.isSpaceChar(datosDelEnvase.charAt(0))) {
                                datosDelEnvase = datosDelEnvase.substring(1);
                            }
                        } else if (Character.isLetter(palabras[i].charAt(0)) && laDosis.contains(" ") && datosDelEnvase.equals("")) {
                            losComentarios = losComentarios + " " + palabras[i];
                            if (Character.isSpaceChar(losComentarios.charAt(0))) {
                                losComentarios = losComentarios.substring(1);
                            }
                        } else if (Character.isLetter(palabras[i].charAt(0)) && datosDelEnvase.equals("") && (!laDosis.equals("") || !laDosis.equals("--"))) {
                            laDosis = laDosis + " " + palabras[i];
                        } else if (Character.isLetter(palabras[i].charAt(0)) && !datosDelEnvase.equals("")) {
                            datosDelEnvase = datosDelEnvase + " " + palabras[i];
                        } else if (Character.isLetter(palabras[i].charAt(0)) && datosDelEnvase.contains(" ")) {
                            losComentarios = losComentarios + " " + palabras[i];
                        }
                    }

                    if (!losComentarios.equals("") && losComentarios.substring(0, 1).equals(";")) {
                        losComentarios = losComentarios.substring(1);
                    }

                    if (laDosis.split(" ").length > 3) {
                        String[] laDosisDetalle = laDosis.split(" ");
                        if (laDosisDetalle[2].equals("ML")) {
                            laDosis = laDosisDetalle[0] + " " + laDosisDetalle[1] + " " + laDosisDetalle[2];
                        } else {
                            laDosis = laDosisDetalle[0] + " " + laDosisDetalle[1];
                        }
                        losComentarios = losComentarios + "; ";
                        for (int i = 3; i < laDosisDetalle.length; i++) {
                            losComentarios = losComentarios + laDosisDetalle[i];
                        }
                    }


                    nomComercial = ponerEnMarchaEditText(nomComercial, med, R.id.nomComercialNuevo);
                    nomComercial.setText(nombre);

                    dosis = ponerEnMarchaEditText(dosis, med, R.id.dosisNuevo);
                    dosis.setText(laDosis);

                    tamañoEnvase = ponerEnMarchaEditText(tamañoEnvase, med, R.id.tamañoEnvaseNuevo);
                    // The package data's first word is the size and the second selects the unit,
                    // so "20 COMPRIMIDOS" gives size 20 and index 0 for both unit spinners.
                    String[] separarEnvase = datosDelEnvase.split(" ");
                    tamañoEnvase.setText(separarEnvase[0]);

                    String tamañoEnvaseUnidad = "";
                    String unidadEnvase = "";

                    // The checks run in order and the first match wins; "G" and "L" must equal the
                    // word, while the other patterns only need to appear inside it.
                    if (separarEnvase[1].matches(".*COMPR.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(0);
                        unidadEnvase = arrayUnidadCadaToma.get(0);
                    } else if (separarEnvase[1].matches(".*CAPS.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(2);
                        unidadEnvase = arrayUnidadCadaToma.get(2);
                    } else if (separarEnvase[1].matches(".*AMP.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(8);
                        unidadEnvase = arrayUnidadCadaToma.get(8);
                    } else if (separarEnvase[1].matches(".*SOLU.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(1);
                        unidadEnvase = arrayUnidadCadaToma.get(1);
                    } else if (separarEnvase[1].matches(".*SUSP.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(1);
                        unidadEnvase = arrayUnidadCadaToma.get(1);
                    } else if (separarEnvase[1].matches(".*ML.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(1);
                        unidadEnvase = arrayUnidadCadaToma.get(1);
                    } else if (separarEnvase[1].matches(".*SUPOS.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(6);
                        unidadEnvase = arrayUnidadCadaToma.get(6);
                    } else if (separarEnvase[1].equals("G")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(7);
                        unidadEnvase = arrayUnidadCadaToma.get(7);
                    } else if (separarEnvase[1].equals("L")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(9);
                        unidadEnvase = arrayUnidadCadaToma.get(9);
                    } else if (separarEnvase[1].matches(".*SOBR.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(10);
                        unidadEnvase = arrayUnidadCadaToma.get(10);
                    } else if (separarEnvase[1].matches(".*NEBU.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(11);
                        unidadEnvase = arrayUnidadCadaToma.get(11);
                    } else if (separarEnvase[1].matches(".*CAPS.*INH.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(2);
                        unidadEnvase = arrayUnidadCadaToma.get(4);
                    } else if (separarEnvase[1].matches(".*COLIRIO.*")) {
                        tamañoEnvaseUnidad = arrayUnidadCadaToma.get(1);
                        unidadEnvase = arrayUnidadCadaToma.get(12);
                    }


                    tamañoEnvaseUnidadSpinner = ponerEnMarchaSpinner(arrayUnidadCadaToma, tamañoEnvaseUnidadSpinner, tamañoEnvaseUnidad);
                    unidadCadaTomaSpinner = ponerEnMarchaSpinner(arrayUnidadCadaToma, unidadCadaTomaSpinner, unidadEnvase);

                    comentarios = ponerEnMarchaEditText(comentarios, med, R.id.comentariosNuevo);
                    comentarios.setText(losComentarios);
                    comentarios.setTextColor(Color.BLACK);

                    // The code comes from the "codigoNacional" extra, and a missing extra shows as
                    // "0".
                    codigoNacionalText = (TextView) findViewById(R.id.codigoNacionalNuevo);
                    codigoNacionalText.setText(String.valueOf(getIntent().getExtras().getInt("codigoNacional")));
                    codigoNacionalText.setTextColor(Color.BLACK);

                } else {
                    // An existing record, or a new one without info, shows every field as stored.
                    nomComercial = ponerEnMarchaEditText(nomComercial, med, R.id.nomComercialNuevo);
                    nomComercial.setText(med.getNombreCom());

                    dosis = ponerEnMarchaEditText(dosis, med, R.id.dosisNuevo);
                    dosis.setText(med.getDosis());

                    tamañoEnvase = ponerEnMarchaEditText(tamañoEnvase, med, R.id.tamañoEnvaseNuevo);
                    // A stored size of 0 shows as "0", which ponerEnMarchaEditText clears on the
                    // first tap.
                    tamañoEnvase.setText(String.valueOf(med.getTamañoEnvase()));

                    String tamañoEnvaseUnidad = med.getTamañoEnvaseUnidad();
                    tamañoEnvaseUnidadSpinner = ponerEnMarchaSpinner(arrayUnidadCadaToma, tamañoEnvaseUnidadSpinner, tamañoEnvaseUnidad);

                    String unidadCadaToma = med.getUnidadXToma();
                    unidadCadaTomaSpinner = ponerEnMarchaSpinner(arrayUnidadCadaToma, unidadCadaTomaSpinner, unidadCadaToma);

                    comentarios = ponerEnMarchaEditText(comentarios, med, R.id.comentariosNuevo);
                    comentarios.setText(med.getComentarios());
                    comentarios.setTextColor(Color.BLACK);

                    codigoNacionalText = (TextView) findViewById(R.id.codigoNacionalNuevo);
                    // A stored code of 0 shows the "desconocido" text, which guardaCambios maps
                    // back to 0.
                    if (med.getCodigoNacional() == 0) {
                        codigoNacionalText.setText(getString(R.string.desconocido));
                    } else {
                        codigoNacionalText.setText(String.valueOf(med.getCodigoNacional()));
                    }
                    codigoNacionalText.setTextColor(Color.BLACK);
                }

                principioActivo=ponerEnMarchaEditText(principioActivo, med, R.id.princActivoNuevo);
                principioActivo.setText(med.getPrincipioActivo());
                if(!principioActivo.getText().toString().equals("")){
                    principioActivo.setHint("");
                }

                funcion = ponerEnMarchaEditText(funcion, med, R.id.funcionNuevo);
                funcion.setText(med.getFuncion());
                duracionCantidad = ponerEnMarchaEditText(duracionCantidad, med, R.id.duracionNumeroNuevo);
                // A stored duration of 0 shows as "0" and is cleared on the first tap.
                duracionCantidad.setText(String.valueOf(med.getDuracionCantidad()));

                duracionUnidadSpinner = (Spinner) findViewById(R.id.duracionUnidadNuevoSpinner);
                // Same rule as the unit list: this order must match the adapter positions that
                // guardaCambios reads.
                arrayDuracionTrat = new ArrayList<>();
                arrayDuracionTrat.add(0, getApplicationContext().getString(R.string.dias));
                arrayDuracionTrat.add(1, getApplicationContext().getString(R.string.semanas));
                arrayDuracionTrat.add(2, getApplicationContext().getString(R.string.meses));
                arrayDuracionTrat.add(3, getApplicationContext().getString(R.string.años));

                String duracion = med.getDuracionUnidad();
                duracionUnidadSpinner = ponerEnMarchaSpinner(arrayDuracionTrat, duracionUnidadSpinner, duracion);

                cantidadCantidad = ponerEnMarchaEditText(cantidadCantidad, med, R.id.nComprXTomaNuevo);
                // The stored amount is shown as text, and a zero shown as "0" or "0.0" is cleared
                // on the first tap.
                cantidadCantidad.setText(String.valueOf(med.getnComprxToma()));

                fechaCompraEnvase = (TextView) findViewById(R.id.fechaCompraEnvaseNuevo);
                if (med.getFechaUltimaCompra().equals("")) {
                    fechaCompraEnvase.setText(getApplicationContext().getString(R.string.clickAqui));
                } else {
                    fechaCompraEnvase.setText(med.getFechaUltimaCompra());
                }
                // Each tap builds a new date picker and turns the reminder toggle off, so the
                // reminder has to be switched on again for the new date.
                fechaCompraEnvase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepararDatePicker();
                        fechaEnvaseDialog.show();
                        notificacionCompraEnvase.setChecked(false);
                    }
                });
                fechaCompraEnvase.setTextColor(Color.BLACK);
                // On the first load formateador and the slot switches are still unassigned here,
                // so this call returns without effect; the calls near the end of binding do the
                // work.
                calculoYPuestaDeFechaFinEnvase();

                formateador = new SimpleDateFormat("dd/MM/yyyy");


                mañana = (Switch) findViewById(R.id.mañanaNuevo);
                if (med.getMañana() == 0) {
                    mañana.setChecked(false);
                } else {
                    mañana.setChecked(true);
                }
                // The stored state is set before this listener, so loading triggers nothing.
                // Switching a slot off clears its alarm check in med at once, and any change
                // recomputes the end date while a purchase date is set.
                mañana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!b) {
                            med.setCheckMañana(0);
                        }
                        if (!fechaCompraEnvase.getText().toString().equals("Click aquí")) {
                            calculoYPuestaDeFechaFinEnvase();
                        }
                    }
                });

                comida = (Switch) findViewById(R.id.comidaNuevo);
                if (med.getComida() == 0) {
                    comida.setChecked(false);
                } else {
                    comida.setChecked(true);
                }
                comida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!b) {
                            med.setCheckComida(0);
                        }
                        if (!fechaCompraEnvase.getText().toString().equals("Click aquí")) {
                            calculoYPuestaDeFechaFinEnvase();
                        }
                    }
                });

                cena = (Switch) findViewById(R.id.cenaNuevo);
                if (med.getCena() == 0) {
                    cena.setChecked(false);
                } else {
                    cena.setChecked(true);
                }
                cena.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!b) {
                            med.setCheckCena(0);
                        }
                        if (!fechaCompraEnvase.getText().toString().equals("Click aquí")) {
                            calculoYPuestaDeFechaFinEnvase();
                        }
                    }
                });


                noche = (Switch) findViewById(R.id.nocheNuevo);
                if (med.getNoche() == 0) {
                    noche.setChecked(false);
                } else {
                    noche.setChecked(true);
                }
                noche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!b) {
                            med.setCheckNoche(0);
                        }
                        if (!fechaCompraEnvase.getText().toString().equals("Click aquí")) {
                            calculoYPuestaDeFechaFinEnvase();
                        }
                    }
                });

                psicotropo = (Switch) findViewById(R.id.switchPsico);
                if (med.getPsicotropo() == 0) {
                    psicotropo.setChecked(false);
                } else {
                    psicotropo.setChecked(true);
                }

                // The time views and icons are bound before preparaAlarma, which uses them.
                horaAlarmaMañana = (TextView) findViewById(R.id.horaAlarmaMañanaNuevo);
                horaAlarmaComida = (TextView) findViewById(R.id.horaAlarmaComidaNuevo);
                horaAlarmaCena = (TextView) findViewById(R.id.horaAlarmaCenaNuevo);
                horaAlarmaNoche = (TextView) findViewById(R.id.horaAlarmaNocheNuevo);
                mañanaReloj = (ImageView) findViewById(R.id.mañanaRelojNuevo);
                comidaReloj = (ImageView) findViewById(R.id.comidaRelojNuevo);
                cenaReloj = (ImageView) findViewById(R.id.cenaRelojNuevo);
                nocheReloj = (ImageView) findViewById(R.id.nocheRelojNuevo);
                // Each slot gets its stored check and time; guardaAlarma writes them back on save.
                checkMañana = preparaAlarma(R.id.checkMañanaNuevo, horaAlarmaMañana, mañanaReloj, med.getCheckMañana(), med.getHoraAlarmaMañana());
                checkComida = preparaAlarma(R.id.checkComidaNuevo, horaAlarmaComida, comidaReloj, med.getCheckComida(), med.getHoraAlarmaComida());
                checkCena = preparaAlarma(R.id.checkCenaNuevo, horaAlarmaCena, cenaReloj, med.getCheckCena(), med.getHoraAlarmaCena());
                checkNoche = preparaAlarma(R.id.checkNocheNuevo, horaAlarmaNoche, nocheReloj, med.getCheckNoche(), med.getHoraAlarmaNoche());
                estupefaciente = (Switch) findViewById(R.id.switchEstupefaciente);
                if (med.getEstupefaciente() == 0) {
                    estupefaciente.setChecked(false);
                } else {
                    estupefaciente.setChecked(true);
                }
                // The disease spinner is found before its loader starts, because the loader's
                // callback fills it.
                spinnerSelectorEnfermedad = (Spinner) findViewById(R.id.enfermedadMedicamentoNuevoSpinner);

                dameEnfermedades();

                notificacionCompraEnvase = (ToggleButton) findViewById(R.id.toggleRecibirNotifCompraEnvase);
                if (med.getNotificacionCompraEnvase() == 1) {
                    notificacionCompraEnvase.setChecked(true);
                } else {
                    notificacionCompraEnvase.setChecked(false);
                }
                // A click listener, not a checked-change one, so the setChecked calls made
                // elsewhere in this screen never run the checks or arm a reminder.
                notificacionCompraEnvase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificacionComprarEnvase();
                    }
                });

                // Bound after the purchase date text, which the check below reads.
                fechaFinEnvaseText = (TextView) findViewById(R.id.fechaFinEnvaseNuevo);

                if (fechaCompraEnvase.getText().toString().equals(getApplicationContext().getString(R.string.clickAqui))) {
                    fechaFinEnvaseText.setText(getApplicationContext().getString(R.string.primeroPonFechaInicioYPosologia));
                } else {
                    calculoYPuestaDeFechaFinEnvase();
                }
                fechaFinEnvaseText.setTextColor(Color.BLACK);

                // Its state is stored as the purchase-list flag by guardaCambios.
                listaDeCompra = (Switch) findViewById(R.id.listaDeCompraNuevo);
                if (med.getCheckCompraEnvase() == 0) {
                    listaDeCompra.setChecked(false);
                } else {
                    listaDeCompra.setChecked(true);
                }
                listaDeCompra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });

                // With no end date yet the general reminder text is shown. Otherwise the
                // calculation runs first, because the question below uses fecha5DiasAntesString,
                // which it sets.
                if (fechaFinEnvaseText.getText().toString().equals(getApplicationContext().getString(R.string.primeroPonFechaInicioYPosologia))) {
                    notif5diasText.setText(getApplicationContext().getString(R.string.notificacion5DiasAntesDeAcabarEnvase));
                } else {
                    calculoYPuestaDeFechaFinEnvase();
                    notif5diasText.setText(getApplicationContext().getString(R.string.notificacion5DiasAntesDeAcabarEnvaseMasDia) + " " + fecha5DiasAntesString + "?");
                }
                // The user spinner and its list are set before the users loader starts;
                // restartLoader makes a reload fetch the users again.
                spinnerUsuario = (Spinner) findViewById(R.id.spinnerUsuarioMedicamentoNuevo);
                arrayUsuarios = new ArrayList<>();

                getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_LOADER_ID, null, dameUsuariosParaSpinner).forceLoad();

            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Fills the disease spinner from the loaded names after the extras have edited them.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<String>> dandomeLasEnfermedades = new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
        @Override
        public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
            Loader_DameLasEnfermedades loader_dameLasEnfermedades = new Loader_DameLasEnfermedades(Medicamentos_Nuevo.this);
            return loader_dameLasEnfermedades;
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
            arlEnfs = data;
            // With "añadeEnfAMano" the caller's disease joins the list: "-" is always added, any
            // other name only when it is missing.
            if (getIntent().getExtras().getBoolean("añadeEnfAMano", false)) {
                if (getIntent().getExtras().getString("enfermedad").equals("-")) {
                    arlEnfs.add("-");
                } else {
                    if (!arlEnfs.contains(getIntent().getExtras().get("enfermedad"))) {
                        arlEnfs.add(getIntent().getExtras().getString("enfermedad"));
                    }
                }
            }
            // List.remove drops the first empty entry, and "Indeterminada" is appended when
            // missing, so the list always holds that fallback entry.
            if (arlEnfs.contains("")) {
                arlEnfs.remove("");
            }
            if (!arlEnfs.contains("Indeterminada")) {
                arlEnfs.add("Indeterminada");
            }

            // The selection comes from the "enfermedad" extra when "tieneEnfermedad" or
            // "añadeEnfAMano" is set, otherwise from the record; under "sinMeds"
            // ponerEnMarchaSpinner can still replace it.
            String enfermedad = "";
            if (getIntent().getExtras().getBoolean("tieneEnfermedad", false)) {


                enfermedad = getIntent().getExtras().getString("enfermedad");

            } else if (getIntent().getExtras().getBoolean("añadeEnfAMano", false)) {

                enfermedad = getIntent().getExtras().getString("enfermedad");

            } else {
                enfermedad = med.getEnfermedad();
            }

            spinnerSelectorEnfermedad = ponerEnMarchaSpinner(arlEnfs, spinnerSelectorEnfermedad, enfermedad);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<String>> loader) {

        }
    };

    /**
     * Hands med and the id to the update loader; its completion does nothing, since the screen has
     * already finished.
     */
    private LoaderManager.LoaderCallbacks<Void> actualizandoMedicamentosNuevo = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            Loader loader = new Loader_ActualizandoMedicamentoNuevo(Medicamentos_Nuevo.this, args.getLong("id"), med);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Deletes the record by id, then restarts the record loader with the same id, so cargandoUI
     * runs again after the delete.
     */
    private LoaderManager.LoaderCallbacks<Void> eliminandoMedicamento = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            Loader loader = new Loader_EliminarMed(Medicamentos_Nuevo.this, args.getLong("id"));
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            getLoaderManager().restartLoader(Constantes.INICIANDO_UI_MEDICAMENTO_NUEVO_LOADER_ID, bundle, cargandoUI).forceLoad();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<String>> dameUsuariosParaSpinner = new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
        @Override
        public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
            Loader loader = new Loader_DameUsuariosEnArrayList(Medicamentos_Nuevo.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
            // guardaCambios reads this list by spinner position, so it must be the same list as
            // the adapter's.
            arrayUsuarios = data;


            ArrayAdapter<String> adaptadorUsuarios = new ArrayAdapter<String>(Medicamentos_Nuevo.this, android.R.layout.simple_spinner_item, data);
            adaptadorUsuarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUsuario.setAdapter(adaptadorUsuarios);
            // A new medication (no user yet) takes the user of the history entry it comes from
            // ("usuario"), else the active user. indexOf returns -1 when the user is not in the list.
            obtenerUsuarioActivo();
            String seleccion = med.getUsuario().equals("") ? getIntent().getExtras().getString("usuario", usuarioActivo) : med.getUsuario();
            spinnerUsuario.setSelection(arrayUsuarios.indexOf(seleccion));
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<String>> loader) {

        }
    };


    public void obtenerUsuarioActivo() {
        SharedPreferences prefsUsuarioActivo = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", MODE_PRIVATE);
        usuarioActivo = prefsUsuarioActivo.getString("usuarioActivo", getApplicationContext().getString(R.string.todos));
    }


}
