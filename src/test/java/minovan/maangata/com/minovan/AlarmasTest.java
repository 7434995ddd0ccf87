/*
 * Robolectric tests that drive the medication form and the launcher's list as a user would, then
 * follow each alarm through its whole path. A test stores a medication directly with
 * Medicamentos_Metodos, opens its form by tapping its row in the launcher's list, sets toggles and
 * dialogs, and saves. It then checks the shadow AlarmManager, delivers the stored PendingIntent,
 * runs the started IntentService by hand, and opens the activity held by the notification's
 * content intent. The first medicamento call starts the launcher and creates user Ana, so every
 * helper that uses main depends on that call having run first.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Alarms and notifications, driven from the launcher's medication list and
 * the medication form as a user would.
 */
public class AlarmasTest extends PruebaDeLaApp {

    /**
     * The Robolectric application, shared by all helpers for services, notifications and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Under Robolectric this manager records alarms instead of firing them; the tests fire them
     * with disparar.
     */
    private final AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Job 9: a slot's time armed daily from the form; it rings, notifies, its screen stops the sound; off cancels it. */
    @Test
    public void laAlarmaDeUnaTomaSuenaNotificaYSeParaYApagarlaLaCancela() {
        long id = medicamento("Sintrom", 1, "comprimidos");
        Medicamentos_Nuevo form = abrirFicha(id);

        // Turning on the morning toggle opens a time dialog, and 8:05 is chosen in it.
        ponerHora(form, R.id.checkMañanaNuevo, 8, 5);
        assertEquals("08:05", texto(form, R.id.horaAlarmaMañanaNuevo));
        guardar(form, R.id.aceptarMedicamentos);

        // Reads back the alarm the save scheduled, from its trigger time to its interval.
        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(alarma.getTriggerAtMs());
        assertEquals(8, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, hora.get(Calendar.MINUTE));
        // A one-day repeat interval makes the alarm ring every day at 08:05.
        assertEquals(AlarmManager.INTERVAL_DAY, alarma.getIntervalMs());

        // The broadcast starts the sound service first and Alarm_Service second;
        // getNextStartedService returns them in that order.
        disparar(alarma.operation);
        // The wake lock is kept here so it can be checked once the screen has had a minute.
        PowerManager.WakeLock pantallaEncendida = ShadowPowerManager.getLatestWakeLock();
        Intent sonido = shadowOf(app).getNextStartedService();
        assertEquals(Alarm_Sonido.class.getName(), sonido.getComponent().getClassName());
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Alarm_Service.class.getName(), servicio.getComponent().getClassName());

        // onHandleIntent is called directly so the notification is posted before the next line
        // reads it.
        Robolectric.buildIntentService(Alarm_Service.class, servicio).create().get().onHandleIntent(servicio);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        // The amount was stored as the double 1, and the text is expected to show it as "1", not
        // "1.0".
        assertEquals("Tienes que tomar 1 comprimidos de Sintrom", shadowOf(aviso).getContentText().toString());
        Intent pantalla = shadowOf(aviso.contentIntent).getSavedIntent();
        Activity_Alarm alarmaActivity = Robolectric.buildActivity(Activity_Alarm.class, pantalla).setup().get();
        assertEquals("1 comprimidos de", texto(alarmaActivity, R.id.alarmTextInfo));
        assertEquals("Sintrom", texto(alarmaActivity, R.id.alarmTextInfo2));
        alarmaActivity.findViewById(R.id.botonPararAlarma).performClick();
        assertEquals(Alarm_Sonido.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarmaActivity.isFinishing());
        // One minute of main-looper time passes; after it the wake lock must no longer be held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(pantallaEncendida.isHeld());

        // Reopening the form shows that the chosen time was saved with the medication.
        Medicamentos_Nuevo otraVez = abrirFicha(id);
        assertEquals("08:05", texto(otraVez, R.id.horaAlarmaMañanaNuevo));
        // Tapping the checked toggle turns the slot off, and saving then cancels the alarm and
        // stores 0.
        otraVez.findViewById(R.id.checkMañanaNuevo).performClick();
        guardar(otraVez, R.id.aceptarMedicamentos);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
        assertEquals(0, Medicamentos_Metodos.medicamento(id).getCheckMañana());
    }

    /** Job 8: the purchase reminder at 09:30 five days before the end; its screen adds the prescription note; off cancels it. */
    @Test
    public void elAvisoDeCompraSeArmaCincoDiasAntesNotificaConLaRecetaYApagarloLoCancela() {
        long id = medicamento("Orfidal", 1, "comprimidos");
        Medicamentos_Nuevo form = abrirFicha(id);
        ((TextView) form.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        Calendar compra = Calendar.getInstance();
        elegirFecha(form, compra);
        ((Switch) form.findViewById(R.id.switchPsico)).setChecked(true);
        form.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        guardar(form, R.id.aceptarMedicamentos);

        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        Calendar esperado = (Calendar) compra.clone();
        esperado.add(Calendar.DATE, 30 - 5);
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(alarma.getTriggerAtMs());
        esperado.set(Calendar.HOUR_OF_DAY, 9);
        esperado.set(Calendar.MINUTE, 30);
        // Both sides are formatted to the minute, so seconds and milliseconds in the trigger time
        // do not count.
        assertEquals(dia(esperado), dia(hora));
        assertEquals(1, Medicamentos_Metodos.medicamento(id).getNotificacionCompraEnvase());

        disparar(alarma.operation);
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Notificacion_Service.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildIntentService(Notificacion_Service.class, servicio).create().get().onHandleIntent(servicio);
        // The notification service must release its wake lock by the time it has handled the
        // intent.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        Notificacion_CincoDias_Activity pantalla = Robolectric.buildActivity(Notificacion_CincoDias_Activity.class,
                shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
        String texto = texto(pantalla, R.id.textViewNotifCinco);
        // The expected text is the string resource, then a space, the name and ". ", followed by
        // the prescription note.
        assertTrue(texto, texto.startsWith(app.getString(R.string.quedan5DiasParaQueAcabeEnvase) + " Orfidal. "));
        assertTrue(texto, texto.contains(app.getString(R.string.esNecesariaRecetaMedicaParaAdquirirMed)));

        Medicamentos_Nuevo otraVez = abrirFicha(id);
        // The toggle opens checked, read back from the stored reminder flag, and tapping it turns
        // the reminder off.
        assertTrue(((ToggleButton) otraVez.findViewById(R.id.toggleRecibirNotifCompraEnvase)).isChecked());
        otraVez.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        guardar(otraVez, R.id.aceptarMedicamentos);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }

    /** Job 10: the menu's notification opens the marked medications even in a new process; the two buttons. */
    @Test
    public void laNotificacionDeLaListaDeLaCompraAbreLaListaEnFrioYSusBotonesQuitanODejanLasMarcas() throws Exception {
        // Only Ventolin is marked for purchase; Adiro stays unmarked as a control.
        long marcado = medicamento("Ventolin", 1, "inhalaciones");
        Medicamentos med = Medicamentos_Metodos.medicamento(marcado);
        med.setCheckCompraEnvase(1);
        Medicamentos_Metodos.actualizaMeds(marcado, med);
        long otro = medicamento("Adiro", 1, "comprimidos");

        // The menu item posts a notification whose content intent opens the shopping list.
        shadowOf(main).clickMenuItem(R.id.notifListaDeLaCompra);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(Activity_ListaDeLaCompra.class.getName(), abrir.getComponent().getClassName());

        // The static helper is cleared, so the list screen has to open the database by itself.
        procesoNuevo();
        Activity_ListaDeLaCompra lista = abrir(Activity_ListaDeLaCompra.class, abrir);
        // Only the marked medication is listed; Adiro does not appear.
        assertEquals("\n\nVentolin", texto(lista, R.id.textViewConLosMeds));
        // This button only closes the screen and leaves the mark at 1.
        lista.findViewById(R.id.botonSoloSalir).performClick();
        assertTrue(lista.isFinishing());
        assertEquals(1, Medicamentos_Metodos.medicamento(marcado).getCheckCompraEnvase());

        procesoNuevo();
        Activity_ListaDeLaCompra otraVez = abrir(Activity_ListaDeLaCompra.class, abrir);
        // This button clears the marks. The asserts after it check that the unmarked row keeps
        // both its flag and its name.
        otraVez.findViewById(R.id.botonSalirYQuitar).performClick();
        assertTrue(otraVez.isFinishing());
        assertEquals(0, Medicamentos_Metodos.medicamento(marcado).getCheckCompraEnvase());
        assertEquals(0, Medicamentos_Metodos.medicamento(otro).getCheckCompraEnvase());
        assertEquals("Adiro", Medicamentos_Metodos.medicamento(otro).getNombreCom());
    }

    // ------------------ faults in the rules these rest on ------------------

    /** The reminder is refused while the amount per intake is 0, as a new medication shows it. */
    @Test
    public void elAvisoDeCompraSeNiegaSiNoPuedeFecharse() {
        // amount per intake 0, as a new medication shows it ("0.0"): a toast asks for it
        Medicamentos_Nuevo cero = abrirFicha(medicamento("Orfidal", 0, "comprimidos"));
        ((TextView) cero.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        // A new medication shows an amount of 0, so no end date can be worked out and the reminder
        // toggle must refuse.
        elegirFecha(cero, Calendar.getInstance());
        cero.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        assertEquals(app.getString(R.string.introducirCantidadPorToma), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }

    /** Two doses ring before the first is stopped: stopping the sound silences both; a deleted medication's alarm rings nothing. */
    @Test
    public void dosAlarmasSeParanJuntasYLaDeUnMedicamentoBorradoNoSuena() {
        // The alarm is saved first so its PendingIntent can be fired after the medication is
        // deleted.
        long id = medicamento("Sintrom", 1, "comprimidos");
        Medicamentos_Nuevo form = abrirFicha(id);
        ponerHora(form, R.id.checkMañanaNuevo, 8, 5);
        guardar(form, R.id.aceptarMedicamentos);
        PendingIntent alarma = shadowOf(alarmas).getNextScheduledAlarm().operation;

        // a default alarm tone that plays, at a volume above 0
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The first start command begins playing and leaves the ringtone in the static
        // Alarm_Sonido.r.
        ServiceController<Alarm_Sonido> sonido = Robolectric.buildService(Alarm_Sonido.class).create().startCommand(0, 1);
        Ringtone primero = Alarm_Sonido.r;
        assertTrue(primero.isPlaying());
        // A second start while the first still plays replaces r; destroying the service must then
        // stop both the first ringtone and the current one.
        sonido.startCommand(0, 2);
        sonido.destroy(); // as Activity_Alarm's button stops it
        assertFalse(primero.isPlaying());
        assertFalse(Alarm_Sonido.r.isPlaying());

        // Once the row is gone, firing its alarm must start no service at all.
        Medicamentos_Metodos.borrarMedicamento(id);
        disparar(alarma);
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ------------------ helpers ------------------

    /** Starts the launcher and stores a medication of user Ana, morning intake on. */
    private long medicamento(String nombre, double porToma, String unidad) {
        // Only the first call starts the launcher and creates Ana; later calls add rows to the
        // same app.
        if (main == null) {
            arrancar();
            crearUsuario("Ana", "Pérez", "1/1/1970", "", "", "Mujer", "", "", "");
        }
        // The row is created and filled through Medicamentos_Metodos, bypassing the form, so each
        // test starts from known values.
        long id = Medicamentos_Metodos.nuevoMedicamento();
        Medicamentos med = Medicamentos_Metodos.medicamento(id);
        med.setNombreCom(nombre);
        med.setnComprxToma(porToma);
        med.setUnidadXToma(unidad);
        med.setTamañoEnvaseUnidad(unidad);
        med.setDuracionUnidad(app.getString(R.string.dias));
        med.setMañana(1);
        med.setEnfermedad("Indeterminada");
        med.setUsuario("Ana");
        Medicamentos_Metodos.actualizaMeds(id, med);
        return id;
    }

    /**
     * Finds the medication tab among the launcher's fragments and fails the test if there is none.
     */
    private Medicamentos_Fragment fragmento() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Medicamentos_Fragment) return (Medicamentos_Fragment) f;
        }
        throw new AssertionError("sin pestaña de medicamentos");
    }

    /** The launcher's medication list, reloaded as on returning from the form. */
    private ListView listaDeMedicamentos() {
        // The adapter is cleared first, so a non-null adapter shows that the fragment's reload has
        // finished.
        ListView filas = (ListView) main.findViewById(R.id.listViewMedicamentos);
        filas.setAdapter(null);
        fragmento().actualizaListView();
        esperar(() -> filas.getAdapter() != null); // its loader runs on a thread of its own
        return filas;
    }

    /**
     * Finds a row's position by its item id, the medication's _id, and fails if no row matches.
     */
    private static int fila(ListView filas, long id) {
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            if (filas.getAdapter().getItemId(i) == id) return i;
        }
        throw new AssertionError("sin fila " + id);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void esperar(BooleanSupplier hecho) {
        // 10_000_000_000 ns is 10 s. Between checks it sleeps briefly and runs the main looper so
        // that loader results are delivered.
        for (long fin = System.nanoTime() + 10_000_000_000L; !hecho.getAsBoolean(); ) {
            if (System.nanoTime() > fin) throw new AssertionError("no terminó a tiempo");
            dormir(10);
            idle();
        }
    }

    /** Taps the medication's row in the launcher's list and opens the form the fragment asks for. */
    private Medicamentos_Nuevo abrirFicha(long id) {
        ListView filas = listaDeMedicamentos();
        // The tap is sent with a null view; the fragment only needs the position and the id.
        filas.performItemClick(null, fila(filas, id), id);
        // The intent the fragment started is taken from main and built into the form activity.
        return abrir(Medicamentos_Nuevo.class, siguiente(main, Medicamentos_Nuevo.class));
    }


    /** Checks a slot's toggle and picks the time in the dialog it opens. */
    private static void ponerHora(Medicamentos_Nuevo form, int toggle, int hora, int minuto) {
        form.findViewById(toggle).performClick();
        // The toggle's click opens this time dialog, so it is the latest dialog shown.
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(hora, minuto);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the purchase date and picks that day in the date dialog. */
    private static void elegirFecha(Medicamentos_Nuevo form, Calendar dia) {
        elegirFechaDeCompra(form, dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
    }

    /** Stands for a cold start: the static database helper a new process would not have yet. */
    private static void procesoNuevo() throws Exception {
        // Sets the static "database" field of Medicamentos_Metodos to null by reflection.
        java.lang.reflect.Field helper = Medicamentos_Metodos.class.getDeclaredField("database");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Delivers the alarm's broadcast as the system would when it goes off. */
    private Intent disparar(PendingIntent operacion) {
        // The intent is read before sending, so the caller can still inspect it afterwards.
        Intent intent = shadowOf(operacion).getSavedIntent();
        try {
            // A cancelled PendingIntent throws here, which turns into a test failure.
            operacion.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Runs the main looper so the receiver handles the broadcast before disparar returns.
        idle();
        return intent;
    }

    private static String dia(Calendar c) {
        // Formats to the minute, for comparing trigger times without seconds.
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getTime());
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Job 9: a time already past today is armed for tomorrow, not rung at once. */
    @Test
    public void unaHoraYaPasadaHoySeArmaParaManana() {
        // 00:00 has already passed at almost any moment of the day, so the trigger must fall later
        // than now.
        Medicamentos_Nuevo form = abrirFicha(medicamento("Sintrom", 1, "comprimidos"));
        ponerHora(form, R.id.checkMañanaNuevo, 0, 0);
        guardar(form, R.id.aceptarMedicamentos);
        long alarma = shadowOf(alarmas).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(alarma > Calendar.getInstance().getTimeInMillis());
    }
}
