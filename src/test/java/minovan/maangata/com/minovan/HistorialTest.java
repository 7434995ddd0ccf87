/*
 * Robolectric tests for the history tab, which build fixture rows with crearHistorial,
 * crearUsuario and the medication store, then drive the launcher activity main through taps,
 * long-presses and context-menu picks. The tab's list fills asynchronously, so every read of it
 * goes through pestañaConFilas, which idles until the expected row count is shown and then returns
 * the ListView. Each Historial_Nuevo form is built with abrir from the intent the launcher
 * started, filled with escribir and elegir, and closed with guardar. Afterwards the tests check
 * both the shown rows and the stored Historial and Medicamentos records.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The history tab, driven from the launcher as a user would.
 */
public class HistorialTest extends PruebaDeLaApp {

    /**
     * These become the ids of the RoboMenuItem that menuDeFila passes to main.onMenuItemSelected.
     */
    private static final int ELIMINAR = 3, EDITAR = 4; // Historial_Fragment's context menu items

    @Test
    public void muestraLasEnfermedadesDelUsuarioActivoConSusMedicamentos() {
        arrancar("Ana");
        // Bea's illness and Salbutamol are decoys: with Ana active, the tab must show one row,
        // Gripe, whose medication text names both of Ana's drugs and not Bea's.
        historial("Gripe", "Aguda", "Ana");
        historial("Asma", "Crónica", "Bea");
        medicamento("Paracetamol", "Gripe", "Ana");
        medicamento("Ibuprofeno", "Gripe", "Ana");
        medicamento("Salbutamol", "Asma", "Bea");

        pestaña(HISTORIAL);

        ListView filas = pestañaConFilas(1);
        // A null convertView makes the adapter inflate a fresh row, so its text can be read
        // without the ListView having laid out any children.
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Gripe", texto(fila, R.id.nombreEnfermedad));
        String meds = texto(fila, R.id.medicacion);
        // The medication text is the failure message, so a failed check shows what the row
        // actually listed.
        assertTrue(meds, meds.contains("Paracetamol") && meds.contains("Ibuprofeno") && !meds.contains("Salbutamol"));
        assertEquals("Ana", texto(fila, R.id.usuarioTextFragmentEnfermedad));
    }

    @Test
    public void unaEnfermedadNuevaSeGuardaYRenombrarlaRenombraSusMedicamentos() {
        arrancar("Ana");
        // The user spinner in the form needs these names, because elegir throws when the value is
        // not among its items.
        usuarios("Ana", "Bea");
        // This medication is tied to "Gripe" before any history entry exists, so the rename later
        // in the test can be seen carrying over to it.
        long med = medicamento("Paracetamol", "Gripe", "Ana");
        pestaña(HISTORIAL);

        main.findViewById(R.id.fabMain).performClick();
        ShadowActivity.IntentForResult nueva = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Historial_Nuevo.class.getName(), nueva.intent.getComponent().getClassName());
        // The id extra names the row the form will fill, and the stored entry is later read back
        // by that id; -1 means the extra was absent.
        long id = nueva.intent.getLongExtra("id", -1);
        Historial_Nuevo form = abrir(Historial_Nuevo.class, nueva.intent);
        // Typed in lower case; the assertion below expects it stored as "Gripe".
        escribir(form, R.id.nombreEnfermedadHist, "gripe");
        elegir(form, R.id.tipoEnfermedadSpinner, "Crónica");
        escribir(form, R.id.infoExtra, "Fiebre alta");
        elegir(form, R.id.spinnerUsuarioHistorialNuevo, "Ana");
        guardar(form, R.id.aceptarHistorial);

        Historial h = Historial_Metodos.historial_caso(id);
        assertEquals("Gripe", h.getEnfermedad());
        assertEquals("Crónica", h.getTipoEnfermedad());
        assertEquals("Fiebre alta", h.getInfoExtra());
        assertEquals("Ana", h.getUsuario());
        // The launcher is given a cancelled result for the form's intent before the tab is read
        // again.
        shadowOf(main).receiveResult(nueva.intent, Activity.RESULT_CANCELED, null);
        ListView filas = pestañaConFilas(1);

        // A tap opens the entry; a new name carries over to its medication.
        filas.performItemClick(null, 0, filas.getAdapter().getItemId(0));
        ShadowActivity.IntentForResult tocada = shadowOf(main).getNextStartedActivityForResult();
        Historial_Nuevo ficha = abrir(Historial_Nuevo.class, tocada.intent);
        assertEquals("Gripe", texto(ficha, R.id.nombreEnfermedadHist));
        assertEquals("Crónica", ((Spinner) ficha.findViewById(R.id.tipoEnfermedadSpinner)).getSelectedItem());
        // Only the name changes here, so the check on the medication shows that renaming the entry
        // rewrote that medication's illness.
        escribir(ficha, R.id.nombreEnfermedadHist, "Gripe A");
        guardar(ficha, R.id.aceptarHistorial);

        assertEquals("Gripe A", Historial_Metodos.historial_caso(id).getEnfermedad());
        assertEquals("Gripe A", Medicamentos_Metodos.medicamento(med).getEnfermedad());
        shadowOf(main).receiveResult(tocada.intent, Activity.RESULT_CANCELED, null);
        // the tab reloads on its own thread: its one row turns into the new name
        idleHasta("la fila no llegó a Gripe A", () -> {
            ListView lista = pestañaConFilas(1);
            return "Gripe A".equals(texto(lista.getAdapter().getView(0, null, lista), R.id.nombreEnfermedad));
        });
    }

    @Test
    public void editarYEliminarUnaEntradaDesdeSuMenuContextual() {
        arrancar("Ana");
        usuarios("Ana");
        long id = historial("Gripe", "Aguda", "Ana");
        long med = medicamento("Paracetamol", "Gripe", "Ana");
        pestaña(HISTORIAL);
        ListView filas = pestañaConFilas(1);

        // Editing from the context menu must start Historial_Nuevo with the row's stored id, which
        // is checked before the form is opened.
        menuDeFila(filas, 0, EDITAR);
        Intent editar = siguienteHacia(Historial_Nuevo.class);
        assertEquals(id, editar.getLongExtra("id", -1));
        Historial_Nuevo ficha = abrir(Historial_Nuevo.class, editar);
        escribir(ficha, R.id.infoExtra, "Tos");
        guardar(ficha, R.id.aceptarHistorial);
        assertEquals("Tos", Historial_Metodos.historial_caso(id).getInfoExtra());

        // Deleting empties the tab, removes the stored entry, and resets the linked medication's
        // illness to "Indeterminada".
        menuDeFila(filas, 0, ELIMINAR);

        pestañaConFilas(0);
        assertNull(Historial_Metodos.historial_caso(id));
        assertEquals("Indeterminada", Medicamentos_Metodos.medicamento(med).getEnfermedad());
    }

    @Test
    public void cancelarUnaEntradaYaGuardadaNoLaBorra() {
        arrancar("Ana");
        long id = historial("Gripe", "Aguda", "Ana");
        long med = medicamento("Paracetamol", "Gripe", "Ana");
        // The form is opened straight on an existing id, without going through the tab.
        Historial_Nuevo ficha = abrir(Historial_Nuevo.class, new Intent(main, Historial_Nuevo.class).putExtra("id", id));
        escribir(ficha, R.id.infoExtra, "Tos");
        // Cancelling keeps the stored empty infoExtra that historial() wrote and leaves the
        // medication's illness untouched.
        guardar(ficha, R.id.cancelarHistorial);

        assertEquals("", Historial_Metodos.historial_caso(id).getInfoExtra());
        assertEquals("Gripe", Medicamentos_Metodos.medicamento(med).getEnfermedad());
    }

    // ------------------ helpers ------------------

    /**
     * The fragment's loaders are support-library ones, run on their own threads: idles the main
     * looper until the shown list has this many rows (at most 5 s).
     */
    private ListView pestañaConFilas(int filas) {
        // The message carries the expected count, so a timeout shows which wait failed.
        idleHasta("la pestaña Historial no llegó a " + filas + " filas", () -> {
            ListView lista = (ListView) main.findViewById(R.id.listViewHistorial);
            // The view or its adapter may not exist until the loaders finish, so both are
            // null-checked before counting.
            return lista != null && lista.getAdapter() != null && lista.getAdapter().getCount() == filas;
        });
        return (ListView) main.findViewById(R.id.listViewHistorial);
    }

    /** Long-presses a row (the fragment keeps its id), then picks a context menu item. */
    private void menuDeFila(ListView filas, int fila, int accion) {
        // The listener is called directly with a null view; only the position and the adapter's
        // item id are passed.
        filas.getOnItemLongClickListener().onItemLongClick(filas, null, fila, filas.getAdapter().getItemId(fila));
        // The pick is delivered as a context-menu feature selection on the activity, carrying the
        // item id given in accion.
        main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(accion));
        // Work queued by the pick runs before the caller checks anything.
        idle();
    }

    /**
     * Selects the first spinner item equal to valor and fails with the missing value named if none
     * matches.
     */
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
            // Every other user field is left as an empty string.
            crearUsuario(nombre, "", "", "", "", "", "", "", "");
        }
    }

    private static long historial(String enfermedad, String tipo, String usuario) {
        // Type and user are set, the three fields between them are blank.
        return crearHistorial(enfermedad, tipo, "", "", "", usuario);
    }

    private static long medicamento(String nombre, String enfermedad, String usuario) {
        // Creates an empty row, loads it, sets name, illness and user, then writes it back with
        // actualizaMeds and returns its id.
        long id = Medicamentos_Metodos.nuevoMedicamento();
        Medicamentos m = Medicamentos_Metodos.medicamento(id);
        m.setNombreCom(nombre);
        m.setEnfermedad(enfermedad);
        m.setUsuario(usuario);
        Medicamentos_Metodos.actualizaMeds(id, m);
        return id;
    }
}
