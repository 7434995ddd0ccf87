package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Alarms and notifications (JOBS.md 8, 9, 10), driven from the launcher's medication list and
 * the medication form as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private MainActivityWithDrawer main;

    @Before
    public void loadersEnElMismoHilo() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void fin() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void laAlarmaDeUnaTomaSuenaNotificaYSeParaYApagarlaLaCancela() {
        long id = medicamento("Sintrom", 1, "comprimidos");
        Medicamentos_Nuevo form = abrirFicha(id);

        ponerHora(form, R.id.checkMañanaNuevo, 8, 5);
        assertEquals("08:05", texto(form, R.id.horaAlarmaMañanaNuevo));
        guardar(form);

        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(alarma.getTriggerAtMs());
        assertEquals(8, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, hora.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarma.getIntervalMs());

        Intent disparo = disparar(alarma.operation);
        Intent sonido = shadowOf(app).getNextStartedService();
        assertEquals(Alarm_Sonido.class.getName(), sonido.getComponent().getClassName());
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Alarm_Service.class.getName(), servicio.getComponent().getClassName());

        Robolectric.buildIntentService(Alarm_Service.class, servicio).create().get().onHandleIntent(servicio);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        assertEquals("Tienes que tomar 1 comprimidos de Sintrom", shadowOf(aviso).getContentText().toString());
        Intent pantalla = shadowOf(aviso.contentIntent).getSavedIntent();
        Activity_Alarm alarmaActivity = Robolectric.buildActivity(Activity_Alarm.class, pantalla).setup().get();
        assertEquals("1 comprimidos de", texto(alarmaActivity, R.id.alarmTextInfo));
        assertEquals("Sintrom", texto(alarmaActivity, R.id.alarmTextInfo2));
        alarmaActivity.findViewById(R.id.botonPararAlarma).performClick();
        assertEquals(Alarm_Sonido.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarmaActivity.isFinishing());

        Medicamentos_Nuevo otraVez = abrirFicha(id);
        assertEquals("08:05", texto(otraVez, R.id.horaAlarmaMañanaNuevo));
        otraVez.findViewById(R.id.checkMañanaNuevo).performClick();
        guardar(otraVez);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
        assertEquals(0, Medicamentos_Metodos.medicamento(id).getCheckMañana());
    }


    @Test
    public void elAvisoDeCompraSeArmaCincoDiasAntesNotificaConLaRecetaYApagarloLoCancela() {
        long id = medicamento("Orfidal", 1, "comprimidos");
        Medicamentos_Nuevo form = abrirFicha(id);
        ((TextView) form.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        Calendar compra = Calendar.getInstance();
        elegirFecha(form, compra);
        ((android.widget.Switch) form.findViewById(R.id.switchPsico)).setChecked(true);
        form.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        guardar(form);

        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        Calendar esperado = (Calendar) compra.clone();
        esperado.add(Calendar.DATE, 30 - 5);
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(alarma.getTriggerAtMs());
        assertEquals(esperado.get(Calendar.DAY_OF_YEAR), hora.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, hora.get(Calendar.MINUTE));
        assertEquals(1, Medicamentos_Metodos.medicamento(id).getNotificacionCompraEnvase());

        disparar(alarma.operation);
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Notificacion_Service.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildIntentService(Notificacion_Service.class, servicio).create().get().onHandleIntent(servicio);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        Notificacion_CincoDias_Activity pantalla = Robolectric.buildActivity(Notificacion_CincoDias_Activity.class,
                shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
        String texto = texto(pantalla, R.id.textViewNotifCinco);
        assertTrue(texto, texto.startsWith(app.getString(R.string.quedan5DiasParaQueAcabeEnvase) + " Orfidal. "));
        assertTrue(texto, texto.contains(app.getString(R.string.esNecesariaRecetaMedicaParaAdquirirMed)));

        Medicamentos_Nuevo otraVez = abrirFicha(id);
        assertTrue(((android.widget.ToggleButton) otraVez.findViewById(R.id.toggleRecibirNotifCompraEnvase)).isChecked());
        otraVez.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        guardar(otraVez);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }

    @Test
    public void laNotificacionDeLaListaDeLaCompraAbreLaListaEnFrioYSusBotonesQuitanODejanLasMarcas() throws Exception {
        long marcado = medicamento("Ventolin", 1, "inhalaciones");
        Medicamentos med = Medicamentos_Metodos.medicamento(marcado);
        med.setCheckCompraEnvase(1);
        Medicamentos_Metodos.actualizaMeds(marcado, med);
        long otro = medicamento("Adiro", 1, "comprimidos");

        shadowOf(main).clickMenuItem(R.id.notifListaDeLaCompra);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(Activity_ListaDeLaCompra.class.getName(), abrir.getComponent().getClassName());

        procesoNuevo();
        Activity_ListaDeLaCompra lista = Robolectric.buildActivity(Activity_ListaDeLaCompra.class, abrir).setup().get();
        idle();
        assertEquals("\n\nVentolin", texto(lista, R.id.textViewConLosMeds));
        lista.findViewById(R.id.botonSoloSalir).performClick();
        assertTrue(lista.isFinishing());
        assertEquals(1, Medicamentos_Metodos.medicamento(marcado).getCheckCompraEnvase());

        procesoNuevo();
        Activity_ListaDeLaCompra otraVez = Robolectric.buildActivity(Activity_ListaDeLaCompra.class, abrir).setup().get();
        idle();
        otraVez.findViewById(R.id.botonSalirYQuitar).performClick();
        assertTrue(otraVez.isFinishing());
        assertEquals(0, Medicamentos_Metodos.medicamento(marcado).getCheckCompraEnvase());
        assertEquals(0, Medicamentos_Metodos.medicamento(otro).getCheckCompraEnvase());
        assertEquals("Adiro", Medicamentos_Metodos.medicamento(otro).getNombreCom());
    }


    // ------------------ faults in the rules these rest on ------------------

    @Test
    public void unaHoraYaPasadaHoyNoSuenaAlGuardarSinoMañanaEnPunto() {
        long id = medicamento("Sintrom", 1, "comprimidos");
        Calendar hace = Calendar.getInstance();
        hace.add(Calendar.MINUTE, -2);
        armarMañana(id, hace.get(Calendar.HOUR_OF_DAY), hace.get(Calendar.MINUTE));

        Calendar primera = Calendar.getInstance();
        primera.setTimeInMillis(shadowOf(alarmas).getNextScheduledAlarm().getTriggerAtMs());
        assertTrue("primer aviso en el pasado: " + primera.getTime(), primera.after(Calendar.getInstance()));
        assertEquals(hace.get(Calendar.HOUR_OF_DAY), primera.get(Calendar.HOUR_OF_DAY));
        assertEquals(hace.get(Calendar.MINUTE), primera.get(Calendar.MINUTE));
        assertEquals(0, primera.get(Calendar.SECOND));
        assertEquals(0, primera.get(Calendar.MILLISECOND));
    }

    @Test
    public void unaAlarmaCuyaTomaYaNoExisteNoSuena() {
        long apagada = medicamento("Sintrom", 1, "comprimidos");
        long borrada = medicamento("Adiro", 1, "comprimidos");
        armarMañana(apagada, 8, 0);
        armarMañana(borrada, 8, 0);

        // the intake switched off in the form
        Medicamentos_Nuevo form = abrirFicha(apagada);
        ((android.widget.Switch) form.findViewById(R.id.mañanaNuevo)).setChecked(false);
        guardar(form);
        // the medication deleted from the list (context menu "Eliminar")
        ListView filas = listaDeMedicamentos();
        int fila = fila(filas, borrada);
        filas.getOnItemLongClickListener().onItemLongClick(filas, null, fila, borrada);
        fragmento().onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
        idle();
        assertNull(Medicamentos_Metodos.medicamento(borrada));

        for (ShadowAlarmManager.ScheduledAlarm a : new java.util.ArrayList<>(shadowOf(alarmas).getScheduledAlarms())) {
            disparar(a.operation);
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dosTomasALaMismaHoraSeCallanConElBoton() {
        java.util.List<android.media.MediaPlayer> tonos = tonoDeAlarma();
        armarMañana(medicamento("Sintrom", 1, "comprimidos"), 8, 0);
        armarMañana(medicamento("Adiro", 1, "comprimidos"), 8, 0);
        for (ShadowAlarmManager.ScheduledAlarm a : new java.util.ArrayList<>(shadowOf(alarmas).getScheduledAlarms())) {
            disparar(a.operation);
        }
        // the system runs one Alarm_Sonido, which gets both start commands
        org.robolectric.android.controller.ServiceController<Alarm_Sonido> sonido =
                Robolectric.buildService(Alarm_Sonido.class).create();
        Intent servicio = null;
        int arranques = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(Alarm_Sonido.class.getName())) {
                sonido.withIntent(i).startCommand(0, ++arranques);
            } else {
                servicio = i;
            }
        }
        assertEquals(2, arranques);

        Robolectric.buildIntentService(Alarm_Service.class, servicio).create().get().onHandleIntent(servicio);
        Notification aviso = shadowOf(notificaciones()).getAllNotifications().get(0);
        Robolectric.buildActivity(Activity_Alarm.class, shadowOf(aviso.contentIntent).getSavedIntent()).setup().get()
                .findViewById(R.id.botonPararAlarma).performClick();
        assertEquals(Alarm_Sonido.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sonido.destroy();

        assertEquals(2, tonos.size());
        for (android.media.MediaPlayer tono : tonos) {
            assertFalse(shadowOf(tono).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED);
        }
    }

    @Test
    public void unaTomaConCamposEnBlancoSeGuardaYSuPantallaSeAbre() {
        // amount per intake tapped (the tap clears its 0.0) and left blank
        Medicamentos_Nuevo form = abrirFicha(medicamento("Sintrom", 0, "comprimidos"));
        form.findViewById(R.id.nComprXTomaNuevo).performClick();
        ponerHora(form, R.id.checkMañanaNuevo, 8, 0);
        guardar(form);
        assertEquals(1, shadowOf(alarmas).getScheduledAlarms().size());

        // name left blank: the alarm's screen still opens
        long sinNombre = medicamento("", 1, "comprimidos");
        armarMañana(sinNombre, 9, 0);
        ShadowAlarmManager.ScheduledAlarm alarma = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmas).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getLongExtra("idDelMed", -1) == sinNombre) alarma = a;
        }
        Intent disparo = shadowOf(alarma.operation).getSavedIntent();
        Intent pantalla = new Intent(app, Activity_Alarm.class).putExtras(disparo);
        Activity_Alarm abierta = Robolectric.buildActivity(Activity_Alarm.class, pantalla).setup().get();
        assertEquals("1 comprimidos de", texto(abierta, R.id.alarmTextInfo));
    }

    @Test
    public void elAvisoDeCompraSigueALaFichaGuardada() {
        // a new purchase date turns the toggle off: no reminder is left
        Medicamentos_Nuevo form = abrirFicha(medicamento("Orfidal", 1, "comprimidos"));
        ((TextView) form.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        Calendar hoy = Calendar.getInstance();
        elegirFecha(form, hoy);
        form.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        Calendar otroDia = (Calendar) hoy.clone();
        otroDia.add(Calendar.DATE, 3);
        elegirFecha(form, otroDia);
        assertFalse(((android.widget.ToggleButton) form.findViewById(R.id.toggleRecibirNotifCompraEnvase)).isChecked());
        guardar(form);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());

        // an intake added after arming it: 30 units at 2 a day end in 15 days, reminder on day 10
        Medicamentos_Nuevo otra = abrirFicha(medicamento("Lexatin", 1, "comprimidos"));
        ((TextView) otra.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        elegirFecha(otra, hoy);
        otra.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        ((android.widget.Switch) otra.findViewById(R.id.nocheNuevo)).setChecked(true);
        guardar(otra);
        Calendar aviso = Calendar.getInstance();
        aviso.setTimeInMillis(shadowOf(alarmas).getNextScheduledAlarm().getTriggerAtMs());
        Calendar esperado = (Calendar) hoy.clone();
        esperado.add(Calendar.DATE, 10);
        assertEquals(esperado.get(Calendar.DAY_OF_YEAR), aviso.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void elAvisoDeCompraSeNiegaSiNoPuedeFecharse() {
        // amount per intake 0, as a new medication shows it ("0.0"): a toast asks for it
        Medicamentos_Nuevo cero = abrirFicha(medicamento("Orfidal", 0, "comprimidos"));
        ((TextView) cero.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        elegirFecha(cero, Calendar.getInstance());
        cero.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        assertEquals(app.getString(R.string.introducirCantidadPorToma), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());

        // a package bought 60 days ago that lasted 30: it has run out, no reminder is offered
        Medicamentos_Nuevo acabado = abrirFicha(medicamento("Lexatin", 1, "comprimidos"));
        ((TextView) acabado.findViewById(R.id.tamañoEnvaseNuevo)).setText("30");
        Calendar hace60 = Calendar.getInstance();
        hace60.add(Calendar.DATE, -60);
        elegirFecha(acabado, hace60);
        assertEquals(android.view.View.INVISIBLE, acabado.findViewById(R.id.toggleRecibirNotifCompraEnvase).getVisibility());
        assertTrue(texto(acabado, R.id.notificacionDeCompra).startsWith(app.getString(R.string.envaseDeberiaHaberTerminadoEl)));

        // package size tapped (the tap clears its 0) and left blank, then the date: no crash
        Medicamentos_Nuevo vacio = abrirFicha(medicamento("Tranxilium", 1, "comprimidos"));
        vacio.findViewById(R.id.tamañoEnvaseNuevo).performClick();
        elegirFecha(vacio, Calendar.getInstance());
        vacio.findViewById(R.id.toggleRecibirNotifCompraEnvase).performClick();
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }

    // ------------------ helpers ------------------

    /** Starts the launcher and stores a medication of user Ana, morning intake on. */
    private long medicamento(String nombre, double porToma, String unidad) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivityWithDrawer.class).setup().get();
            idle();
            long u = Usuarios_Metodos.nuevoUsuario();
            Usuario ana = new Usuario();
            ana.setNombre("Ana");
            ana.setApellidos("Pérez");
            ana.setFechaNacimiento("1/1/1970");
            ana.setPeso("");
            ana.setEstatura("");
            ana.setSexo("Mujer");
            ana.setEmailFarmacia("");
            ana.setEmailMedico("");
            ana.setExtra("");
            Usuarios_Metodos.actualizaUsuarios(u, ana);
        }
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

    private Medicamentos_Fragment fragmento() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Medicamentos_Fragment) return (Medicamentos_Fragment) f;
        }
        throw new AssertionError("sin pestaña de medicamentos");
    }

    /** The launcher's medication list, reloaded as on returning from the form. */
    private ListView listaDeMedicamentos() {
        fragmento().actualizaListView();
        idle();
        return (ListView) main.findViewById(R.id.listViewMedicamentos);
    }

    private static int fila(ListView filas, long id) {
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            if (filas.getAdapter().getItemId(i) == id) return i;
        }
        throw new AssertionError("sin fila " + id);
    }

    /** Taps the medication's row in the launcher's list and opens the form the fragment asks for. */
    private Medicamentos_Nuevo abrirFicha(long id) {
        ListView filas = listaDeMedicamentos();
        filas.performItemClick(null, fila(filas, id), id);
        Intent abrir = shadowOf(main).getNextStartedActivity();
        assertEquals(Medicamentos_Nuevo.class.getName(), abrir.getComponent().getClassName());
        Medicamentos_Nuevo form = Robolectric.buildActivity(Medicamentos_Nuevo.class, abrir).setup().get();
        idle();
        return form;
    }


    /** Checks a slot's toggle and picks the time in the dialog it opens. */
    private static void ponerHora(Medicamentos_Nuevo form, int toggle, int hora, int minuto) {
        form.findViewById(toggle).performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(hora, minuto);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the form, sets the morning alarm and saves. */
    private void armarMañana(long id, int hora, int minuto) {
        Medicamentos_Nuevo form = abrirFicha(id);
        ponerHora(form, R.id.checkMañanaNuevo, hora, minuto);
        guardar(form);
    }

    /** A device alarm tone that plays: the players it opens are collected. */
    private java.util.List<android.media.MediaPlayer> tonoDeAlarma() {
        android.net.Uri tono = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(app, tono, null),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int canal = 0; canal < 6; canal++) audio.setStreamVolume(canal, 5, 0);
        java.util.List<android.media.MediaPlayer> tonos = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, sombra) -> tonos.add(player));
        return tonos;
    }

    /** Taps the purchase date and picks that day in the date dialog. */
    private static void elegirFecha(Medicamentos_Nuevo form, Calendar dia) {
        form.findViewById(R.id.fechaCompraEnvaseNuevo).performClick();
        android.app.DatePickerDialog fecha = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Stands for a cold start: the static database helper a new process would not have yet. */
    private static void procesoNuevo() throws Exception {
        java.lang.reflect.Field helper = Medicamentos_Metodos.class.getDeclaredField("database");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private void guardar(Medicamentos_Nuevo form) {
        shadowOf(form).clickMenuItem(R.id.aceptarMedicamentos);
        idle();
        assertTrue(form.isFinishing());
    }

    /** Delivers the alarm's broadcast as the system would when it goes off. */
    private Intent disparar(PendingIntent operacion) {
        Intent intent = shadowOf(operacion).getSavedIntent();
        try {
            operacion.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
        return intent;
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
