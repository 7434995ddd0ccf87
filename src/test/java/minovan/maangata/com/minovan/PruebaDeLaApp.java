package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the launcher, the AsyncTasks' executor, and the steps a user takes
 * that more than one test class repeats.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaDeLaApp {

    /** Two of the launcher's tabs (the first is Medicamentos). */
    protected static final int HISTORIAL = 1, PRUEBAS = 2;

    /** The launcher, once the test has started it. */
    protected MainActivityWithDrawer main;

    /**
     * The executor the AsyncTasks run on: by default one that runs them at once, so that idle()
     * then delivers the framework loaders' results (the fragments' support loaders still run on
     * their own threads, hence idleHasta). Null leaves Android's own.
     */
    protected Executor tareas() {
        return new InlineExecutorService();
    }

    @Before
    public void loadersEnElMismoHilo() {
        Executor tareas = tareas();
        if (tareas != null) {
            ShadowPausedAsyncTask.overrideExecutor(tareas);
        }
    }

    @After
    public void fin() {
        ShadowPausedAsyncTask.reset();
    }

    // ------------------ the launcher ------------------

    /** Starts the launcher, without idling the main looper. */
    protected MainActivityWithDrawer lanzar() {
        main = Robolectric.buildActivity(MainActivityWithDrawer.class).setup().get();
        return main;
    }

    /** Starts the launcher and idles the main looper. */
    protected MainActivityWithDrawer arrancar() {
        lanzar();
        idle();
        return main;
    }

    /** Starts the launcher with this active user stored (null: the stored one stays, "Todos" at first). */
    protected void arrancar(String usuarioActivo) {
        if (usuarioActivo != null) {
            ponerUsuarioActivo(usuarioActivo);
        }
        arrancar();
    }

    /** Selects this tab of the launcher and idles. */
    protected void pestaña(int posicion) {
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(posicion).select();
        idle();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
    }

    protected static void ponerUsuarioActivo(String nombre) {
        prefs().edit().putString("usuarioActivo", nombre).commit();
    }

    /** Stores a user with all its fields but flag; its id. */
    protected static long crearUsuario(String nombre, String apellidos, String fechaNacimiento, String peso,
            String estatura, String sexo, String emailFarmacia, String emailMedico, String extra) {
        long id = Usuarios_Metodos.nuevoUsuario();
        Usuario u = new Usuario();
        u.setNombre(nombre);
        u.setApellidos(apellidos);
        u.setFechaNacimiento(fechaNacimiento);
        u.setPeso(peso);
        u.setEstatura(estatura);
        u.setSexo(sexo);
        u.setEmailFarmacia(emailFarmacia);
        u.setEmailMedico(emailMedico);
        u.setExtra(extra);
        Usuarios_Metodos.actualizaUsuarios(id, u);
        return id;
    }

    /** Stores a history entry with all its fields; its id. */
    protected static long crearHistorial(String enfermedad, String tipoEnfermedad, String pronóstico,
            String infoExtra, String nombreMedicamento, String usuario) {
        long id = Historial_Metodos.nuevoHistorial();
        Historial h = new Historial();
        h.setEnfermedad(enfermedad);
        h.setTipoEnfermedad(tipoEnfermedad);
        h.setPronóstico(pronóstico);
        h.setInfoExtra(infoExtra);
        h.setNombreMedicamento(nombreMedicamento);
        h.setUsuario(usuario);
        Historial_Metodos.actualizaHistorial(id, h);
        return id;
    }

    // ------------------ from screen to screen ------------------

    /** The next activity the launcher started towards this one, passing over the others. */
    protected Intent siguienteHacia(Class<?> destino) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (destino.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("no se abrió " + destino.getSimpleName());
    }

    /** The next activity started from there, which must be this one. */
    protected static Intent siguiente(Activity desde, Class<?> destino) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(destino.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the activity for this intent and idles the main looper. */
    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        idle();
        return a;
    }

    /** Taps this item of the form's options menu, and checks the form closed. */
    protected static void guardar(Activity form, int item) {
        shadowOf(form).clickMenuItem(item);
        idle();
        assertTrue(form.isFinishing());
    }

    /** Hands this item straight to the form's onOptionsItemSelected, and checks the form closed. */
    protected static void aceptar(Activity form, int item) {
        form.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
        assertTrue(form.isFinishing());
    }

    /** Measures and lays out the activity's window as a 480 × 800 screen: Robolectric draws no frames. */
    protected static void maquetar(Activity a) {
        View raiz = a.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
    }

    /** Hands what the finished form holds back to the activity that started it, and idles. */
    protected static void volver(Activity a, Intent enviado, Activity form) {
        shadowOf(a).receiveResult(enviado, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    // ------------------ fields ------------------

    /** Types the text into this field of the form. */
    protected static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Selects each item equal to the value (none: the selection stays as it is). */
    protected static void seleccionar(Spinner spinner, Object valor) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(valor)) {
                spinner.setSelection(i);
            }
        }
    }

    /** Taps the medication form's purchase date and picks that day in the date dialog. */
    protected static void elegirFechaDeCompra(Medicamentos_Nuevo form, int año, int mes, int dia) {
        form.findViewById(R.id.fechaCompraEnvaseNuevo).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(año, mes, dia);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ------------------ the main looper ------------------

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, at most 500 times 10 ms apart: the fragments'
     * loaders run on their own threads.
     */
    protected static void idleHasta(String siNoLlega, BooleanSupplier condicion) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condicion.getAsBoolean()) return;
            dormir(10);
        }
        throw new AssertionError(siNoLlega);
    }

    /** Lets the loaders' own threads run for these milliseconds. */
    protected static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
