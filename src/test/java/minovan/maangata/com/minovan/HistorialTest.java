package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The history tab (JOBS.md 15, 16, 17), driven from the launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

    private static final int ELIMINAR = 3, EDITAR = 4; // Historial_Fragment's context menu items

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
    public void muestraLasEnfermedadesDelUsuarioActivoConSusMedicamentos() {
        arrancar("Ana");
        historial("Gripe", "Aguda", "Ana");
        historial("Asma", "Crónica", "Bea");
        medicamento("Paracetamol", "Gripe", "Ana");
        medicamento("Ibuprofeno", "Gripe", "Ana");
        medicamento("Salbutamol", "Asma", "Bea");

        pestañaHistorial();

        ListView filas = pestañaConFilas(1);
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Gripe", texto(fila, R.id.nombreEnfermedad));
        String meds = texto(fila, R.id.medicacion);
        assertTrue(meds, meds.contains("Paracetamol") && meds.contains("Ibuprofeno") && !meds.contains("Salbutamol"));
        assertEquals("Ana", texto(fila, R.id.usuarioTextFragmentEnfermedad));
    }

    @Test
    public void unaEnfermedadNuevaSeGuardaYRenombrarlaRenombraSusMedicamentos() {
        arrancar("Ana");
        usuarios("Ana", "Bea");
        long med = medicamento("Paracetamol", "Gripe", "Ana");
        pestañaHistorial();

        main.findViewById(R.id.fabMain).performClick();
        ShadowActivity.IntentForResult nueva = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Historial_Nuevo.class.getName(), nueva.intent.getComponent().getClassName());
        long id = nueva.intent.getLongExtra("id", -1);
        Historial_Nuevo form = abrir(nueva.intent);
        escribir(form, R.id.nombreEnfermedadHist, "gripe");
        elegir(form, R.id.tipoEnfermedadSpinner, "Crónica");
        escribir(form, R.id.infoExtra, "Fiebre alta");
        elegir(form, R.id.spinnerUsuarioHistorialNuevo, "Ana");
        guardar(form);

        Historial h = Historial_Metodos.historial_caso(id);
        assertEquals("Gripe", h.getEnfermedad());
        assertEquals("Crónica", h.getTipoEnfermedad());
        assertEquals("Fiebre alta", h.getInfoExtra());
        assertEquals("Ana", h.getUsuario());
        shadowOf(main).receiveResult(nueva.intent, Activity.RESULT_CANCELED, null);
        ListView filas = pestañaConFilas(1);

        // A tap opens the entry; a new name carries over to its medication.
        filas.performItemClick(null, 0, filas.getAdapter().getItemId(0));
        ShadowActivity.IntentForResult tocada = shadowOf(main).getNextStartedActivityForResult();
        Historial_Nuevo ficha = abrir(tocada.intent);
        assertEquals("Gripe", texto(ficha, R.id.nombreEnfermedadHist));
        assertEquals("Crónica", ((Spinner) ficha.findViewById(R.id.tipoEnfermedadSpinner)).getSelectedItem());
        escribir(ficha, R.id.nombreEnfermedadHist, "Gripe A");
        guardar(ficha);

        assertEquals("Gripe A", Historial_Metodos.historial_caso(id).getEnfermedad());
        assertEquals("Gripe A", Medicamentos_Metodos.medicamento(med).getEnfermedad());
        shadowOf(main).receiveResult(tocada.intent, Activity.RESULT_CANCELED, null);
        filas = pestañaConFilas(1);
        assertEquals("Gripe A", texto(filas.getAdapter().getView(0, null, filas), R.id.nombreEnfermedad));
    }

    @Test
    public void editarYEliminarUnaEntradaDesdeSuMenuContextual() {
        arrancar("Ana");
        usuarios("Ana");
        long id = historial("Gripe", "Aguda", "Ana");
        long med = medicamento("Paracetamol", "Gripe", "Ana");
        pestañaHistorial();
        ListView filas = pestañaConFilas(1);

        menuDeFila(filas, 0, EDITAR);
        Intent editar = siguienteHacia(Historial_Nuevo.class);
        assertEquals(id, editar.getLongExtra("id", -1));
        Historial_Nuevo ficha = abrir(editar);
        escribir(ficha, R.id.infoExtra, "Tos");
        guardar(ficha);
        assertEquals("Tos", Historial_Metodos.historial_caso(id).getInfoExtra());

        menuDeFila(filas, 0, ELIMINAR);

        pestañaConFilas(0);
        assertNull(Historial_Metodos.historial_caso(id));
        assertEquals("Indeterminada", Medicamentos_Metodos.medicamento(med).getEnfermedad());
    }

    // ------------------ helpers ------------------

    private void arrancar(String usuarioActivo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE)
                .edit().putString("usuarioActivo", usuarioActivo).commit();
        main = Robolectric.buildActivity(MainActivityWithDrawer.class).setup().get();
        idle();
    }

    private void pestañaHistorial() {
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(1).select();
        idle();
    }

    /**
     * The fragment's loaders are support-library ones, run on their own threads: idles the main
     * looper until the shown list has this many rows (at most 5 s).
     */
    private ListView pestañaConFilas(int filas) {
        for (int i = 0; i < 500; i++) {
            idle();
            ListView lista = (ListView) main.findViewById(R.id.listViewHistorial);
            if (lista != null && lista.getAdapter() != null && lista.getAdapter().getCount() == filas) return lista;
            dormir();
        }
        throw new AssertionError("la pestaña Historial no llegó a " + filas + " filas");
    }

    /** Long-presses a row (the fragment keeps its id), then picks a context menu item. */
    private void menuDeFila(ListView filas, int fila, int accion) {
        filas.getOnItemLongClickListener().onItemLongClick(filas, null, fila, filas.getAdapter().getItemId(fila));
        main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(accion));
        idle();
    }

    private Historial_Nuevo abrir(Intent intent) {
        Historial_Nuevo form = Robolectric.buildActivity(Historial_Nuevo.class, intent).setup().get();
        idle();
        return form;
    }

    private void guardar(Historial_Nuevo form) {
        shadowOf(form).clickMenuItem(R.id.aceptarHistorial);
        idle();
        assertTrue(form.isFinishing());
    }

    private Intent siguienteHacia(Class<?> destino) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (destino.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("no se abrió " + destino.getSimpleName());
    }

    private static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    private static void elegir(Activity a, int id, String valor) {
        Spinner spinner = (Spinner) a.findViewById(id);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (valor.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(valor + " no está en el spinner");
    }

    private static void usuarios(String... nombres) {
        for (String nombre : nombres) {
            long id = Usuarios_Metodos.nuevoUsuario();
            Usuario u = new Usuario();
            u.setNombre(nombre);
            u.setApellidos("");
            u.setFechaNacimiento("");
            u.setPeso("");
            u.setEstatura("");
            u.setSexo("");
            u.setEmailFarmacia("");
            u.setEmailMedico("");
            u.setExtra("");
            Usuarios_Metodos.actualizaUsuarios(id, u);
        }
    }

    private static long historial(String enfermedad, String tipo, String usuario) {
        long id = Historial_Metodos.nuevoHistorial();
        Historial h = new Historial();
        h.setEnfermedad(enfermedad);
        h.setTipoEnfermedad(tipo);
        h.setPronóstico("");
        h.setInfoExtra("");
        h.setNombreMedicamento("");
        h.setUsuario(usuario);
        Historial_Metodos.actualizaHistorial(id, h);
        return id;
    }

    private static long medicamento(String nombre, String enfermedad, String usuario) {
        long id = Medicamentos_Metodos.nuevoMedicamento();
        Medicamentos m = Medicamentos_Metodos.medicamento(id);
        m.setNombreCom(nombre);
        m.setEnfermedad(enfermedad);
        m.setUsuario(usuario);
        Medicamentos_Metodos.actualizaMeds(id, m);
        return id;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void dormir() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
