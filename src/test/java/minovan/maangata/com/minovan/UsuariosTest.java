/*
 * Tests users: the active user picked in the launcher's drawer, which is stored in the preferences
 * and filters the medications tab, and the users screen, which creates, renames and deletes users
 * together with their records. Here the AsyncTasks stay on Android's own executor, so loaders run
 * on background threads; every check waits through esperarIgual or esperar. Those helpers idle the
 * main looper and sleep in 20 ms steps up to 250 times. The drawer only slides when deslizar steps
 * it frame by frame. Forms are built as separate activities: abrirFicha stores the request in
 * ultimoPedido, and guardar later hands the form's result back through that request, so abrirFicha
 * has to come first.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Users: the active user chosen in the launcher's drawer, and the users screen,
 * driven as a user would from MainActivityWithDrawer.
 */
public class UsuariosTest extends PruebaDeLaApp {

    /** Android's own: the loaders run on background threads, so the waits here idle the main looper. */
    @Override
    protected Executor tareas() {
        // With null, the base class's @Before skips overrideExecutor, so AsyncTasks keep Android's
        // executor.
        return null;
    }

    // ---------------------------------------------------------------- job 24

    @Test
    public void elUsuarioDelDrawerFiltraLasPestañasYSeConservaAlVolverAArrancar() {
        // Creates the four databases before any rows are seeded.
        bases();
        usuario("Ana");
        usuario("Bea");
        medicamento("Ibuprofeno", "Ana");
        medicamento("Omeprazol", "Bea");
        arrancar();
        esperarIgual(3, () -> usuariosDeLaLista(main).size()); // "Todos": the sample row, Ana's, Bea's

        elegirEnElDrawer("Bea");
        esperarIgual(Arrays.asList("Bea"), () -> usuariosDeLaLista(main));
        // The drawer choice is stored under "usuarioActivo" in the preferences.
        assertEquals("Bea", prefs().getString("usuarioActivo", null));

        // A second launcher replaces main; it reads Bea back from the preferences.
        arrancar(); // a later start
        esperarIgual(Arrays.asList("Bea"), () -> usuariosDeLaLista(main));
        // Bea's row is the only one drawn in bold.
        assertEquals(Arrays.asList("Bea"), resaltados(abrirDrawer()));

        elegirEnElDrawer("Todos");
        esperarIgual(3, () -> usuariosDeLaLista(main).size());
        assertEquals("Todos", prefs().getString("usuarioActivo", null));
    }

    // ---------------------------------------------------------------- job 25

    @Test
    public void laPantallaDeUsuariosCreaRenombraYBorraConservandoOBorrandoSusDatos() {
        bases();
        usuario("Bea");
        // Bea owns one medication, one illness and one reading, which the deletion with data must
        // remove.
        long[] deBea = datosDe("Bea");
        arrancar();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.usuario));
        // The users screen is built from the intent that the menu item started.
        Usuarios_Lista lista = Robolectric.buildActivity(Usuarios_Lista.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        esperarIgual(Arrays.asList("UsuarioX", "Bea"), () -> nombres(lista));

        // Create
        lista.findViewById(R.id.fabUsuarios).performClick();
        // A new user's form opens with an empty name.
        Usuarios_Ficha ficha = abrirFicha(lista, "");
        escribir(ficha, R.id.nombreUsuarioFicha, "Ana");
        escribir(ficha, R.id.estaturaUsuarioFicha, "170");
        ficha.findViewById(R.id.fechaNacimientoUsuarioFicha).performClick();
        idle();
        // The birth date picker lives in a dialog fragment tagged "fechaNacimiento".
        DatePickerDialog selector = (DatePickerDialog) ((DialogoSelectorFecha) ficha.getSupportFragmentManager()
                .findFragmentByTag("fechaNacimiento")).getDialog();
        // DatePicker months count from 0, so month 4 is May and the birth date is stored as
        // "07/05/1980".
        selector.updateDate(1980, 4, 7);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        guardar(lista, ficha);
        esperarIgual(Arrays.asList("UsuarioX", "Bea", "Ana"), () -> nombres(lista));
        assertEquals("170", Usuarios_Metodos.dameUsuarioPorNombre("Ana").getEstatura());
        assertEquals("07/05/1980", Usuarios_Metodos.dameUsuarioPorNombre("Ana").getFechaNacimiento());

        // Edit: a rename carries over to Ana's records
        long[] deAna = datosDe("Ana");
        // Tapping a row opens that user's form for editing.
        tocar(lista, "Ana");
        ficha = abrirFicha(lista, "Ana");
        escribir(ficha, R.id.nombreUsuarioFicha, "Anabel");
        guardar(lista, ficha);
        esperarIgual(Arrays.asList("UsuarioX", "Bea", "Anabel"), () -> nombres(lista));
        // A rename rewrites the user name on each of Ana's three records.
        assertDatosDe("Anabel", deAna);
        assertEquals("170", Usuarios_Metodos.dameUsuarioPorNombre("Anabel").getEstatura());

        // Delete keeping the data: it stays, with no user
        borrar(lista, "Anabel", DialogInterface.BUTTON_POSITIVE);
        esperarIgual(Arrays.asList("UsuarioX", "Bea"), () -> nombres(lista));
        assertDatosDe("", deAna);

        // Delete with the data
        borrar(lista, "Bea", DialogInterface.BUTTON_NEGATIVE);
        esperarIgual(Arrays.asList("UsuarioX"), () -> nombres(lista));
        assertNull(Medicamentos_Metodos.medicamento(deBea[0]));
        assertNull(Historial_Metodos.historial_caso(deBea[1]));
        assertNull(Pruebas_Metodos.prueba(deBea[2]));
        // The records already left without a user are not touched by Bea's deletion.
        assertDatosDe("", deAna);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** The active user follows a rename and turns "Todos" when deleted. */
    @Test
    public void elUsuarioActivoSigueAlRenombrarYPasaATodosAlBorrarlo() {
        bases();
        usuario("Ana");
        medicamento("Ibuprofeno", "Ana");
        ponerUsuarioActivo("Ana");
        arrancar();
        esperarIgual(Arrays.asList("Ana"), () -> usuariosDeLaLista(main));
        // The drawer's header row 0 opens the users screen.
        Usuarios_Lista lista = abrirListaDesdeElDrawer();

        tocar(lista, "Ana");
        Usuarios_Ficha ficha = abrirFicha(lista, "Ana");
        escribir(ficha, R.id.nombreUsuarioFicha, "Anabel");
        guardar(lista, ficha);
        esperarIgual(Arrays.asList("UsuarioX", "Anabel"), () -> nombres(lista));
        // The stored active user follows the rename.
        assertEquals("Anabel", prefs().getString("usuarioActivo", null));

        borrar(lista, "Anabel", DialogInterface.BUTTON_NEGATIVE);
        esperarIgual(Arrays.asList("UsuarioX"), () -> nombres(lista));
        assertEquals("Todos", prefs().getString("usuarioActivo", null));
    }

    /**
     * A new user left by Back or by Cancel is deleted, not left as a nameless row; saved, it takes
     * none of the records a "keep" deletion left without user.
     */
    @Test
    public void unUsuarioNuevoSinGuardarSeBorraYGuardadoNoTomaLosDatosSinUsuario() {
        bases();
        // An empty user name, as a deletion that keeps the data leaves it.
        long huerfano = medicamento("Ibuprofeno", ""); // as a "keep" deletion leaves it
        arrancar();
        Usuarios_Lista lista = abrirListaDesdeElDrawer();
        esperarIgual(Arrays.asList("UsuarioX"), () -> nombres(lista));

        lista.findViewById(R.id.fabUsuarios).performClick();
        Usuarios_Ficha porAtras = abrirFicha(lista, "");
        escribir(porAtras, R.id.nombreUsuarioFicha, "Ana");
        // Back is pressed with a name typed but never saved.
        porAtras.onBackPressed();
        // The form finishes asynchronously, so the test waits for it.
        esperar(porAtras::isFinishing);

        lista.findViewById(R.id.fabUsuarios).performClick();
        Usuarios_Ficha porCancelar = abrirFicha(lista, "");
        porCancelar.onOptionsItemSelected(new RoboMenuItem(R.id.cancelarUsuario));
        esperar(porCancelar::isFinishing);
        // Neither abandoned form left a row behind.
        assertEquals(Arrays.asList("UsuarioX"), Usuarios_Metodos.dameUsuariosEnArray());

        lista.findViewById(R.id.fabUsuarios).performClick();
        Usuarios_Ficha guardada = abrirFicha(lista, "");
        escribir(guardada, R.id.nombreUsuarioFicha, "Carla");
        guardar(lista, guardada);
        esperarIgual(Arrays.asList("UsuarioX", "Carla"), () -> nombres(lista));
        // The new user does not take over the medication whose user is empty.
        assertEquals("", Medicamentos_Metodos.medicamento(huerfano).getUsuario());
    }

    /**
     * The name is the key the records carry: empty, "Todos" or another user's name (in any letter
     * case, since the history matches users without case) is refused and nothing is saved.
     */
    @Test
    public void unNombreVacioTodosODeOtroUsuarioNoSeGuarda() {
        bases();
        usuario("Ana");
        usuario("Bea");
        arrancar();
        Usuarios_Lista lista = abrirListaDesdeElDrawer();
        esperarIgual(Arrays.asList("UsuarioX", "Ana", "Bea"), () -> nombres(lista));
        tocar(lista, "Bea");
        Usuarios_Ficha ficha = abrirFicha(lista, "Bea");

        // " " counts as empty, and "ana" clashes with Ana because names match without regard to
        // letter case.
        for (String malo : new String[] { " ", "Todos", "Ana", "ana" }) {
            // Reset so that each assert sees only the toast of this attempt.
            ShadowToast.reset();
            escribir(ficha, R.id.nombreUsuarioFicha, malo);
            ficha.onOptionsItemSelected(new RoboMenuItem(R.id.aceptarUsuario));
            idle();
            assertEquals("'" + malo + "'", ficha.getString(R.string.nombreDeUsuarioNoValido), ShadowToast.getTextOfLatestToast());
        }
        // 50 tries of 20 ms idle plus 20 ms sleep is about 1 s; false means the form never
        // finished, so nothing was saved.
        assertFalse("se guardó", intentar(ficha::isFinishing, 50)); // ~1 s: time for a wrongly started save to end

        assertEquals(Arrays.asList("UsuarioX", "Ana", "Bea"), Usuarios_Metodos.dameUsuariosEnArray());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the drawer and waits for its rows (header, the users, "Todos"). */
    private ListView abrirDrawer() {
        DrawerLayout cajon = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        cajon.openDrawer(GravityCompat.START);
        deslizar(cajon, () -> cajon.isDrawerOpen(GravityCompat.START));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        esperar(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount()
                == Usuarios_Metodos.dameUsuariosEnArray().size() + 2);
        return drawer;
    }

    /** Taps that name's row; the app then closes the drawer. */
    private void elegirEnElDrawer(String nombre) {
        ListView drawer = abrirDrawer();
        Adapter filas = drawer.getAdapter();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < filas.getCount(); i++) {
            if (nombre.equals(filas.getItem(i))) {
                drawer.performItemClick(null, i, i);
                DrawerLayout cajon = (DrawerLayout) main.findViewById(R.id.drawer_layout);
                // The app closes the drawer after a tap; this waits until it is fully off screen.
                deslizar(cajon, () -> !cajon.isDrawerVisible(GravityCompat.START));
                return;
            }
        }
        fail("no está " + nombre + " en el drawer");
    }

    /**
     * Robolectric draws no frames, and the drawer slides in its draw pass (computeScroll): each
     * step here is one frame.
     */
    private static void deslizar(DrawerLayout cajon, BooleanSupplier hasta) {
        // At most 120 frames of 16 ms, about 2 s of looper time, checking the condition before
        // each one.
        for (int i = 0; i < 120 && !hasta.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the slide by the time the looper has just moved on.
            cajon.computeScroll();
        }
        assertTrue("el drawer no terminó de deslizarse", hasta.getAsBoolean());
    }

    /** The drawer rows shown highlighted (bold). */
    private static List<String> resaltados(ListView drawer) {
        List<String> nombres = new ArrayList<>();
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, whose typeface shows the
            // highlight.
            TextView fila = (TextView) drawer.getAdapter().getView(i, null, drawer);
            // getTypeface can be null for a row with the default typeface, and such a row is not
            // bold.
            boolean negrita = fila.getTypeface() != null && (fila.getTypeface().getStyle() & Typeface.BOLD) != 0;
            if (negrita) nombres.add(fila.getText().toString());
        }
        return nombres;
    }

    private Usuarios_Lista abrirListaDesdeElDrawer() {
        // Row 0 is the header, which opens the users screen.
        abrirDrawer().performItemClick(null, 0, 0);
        return Robolectric.buildActivity(Usuarios_Lista.class, siguiente(main, Usuarios_Lista.class)).setup().get();
    }

    /** Opens the form the users screen has asked for and waits until it shows that user's name. */
    private Usuarios_Ficha abrirFicha(Usuarios_Lista lista, String nombre) {
        // Fails if the users screen started no form for a result.
        IntentForResult pedido = shadowOf(lista).getNextStartedActivityForResult();
        assertNotNull(pedido);
        Usuarios_Ficha ficha = Robolectric.buildActivity(Usuarios_Ficha.class, pedido.intent).setup().get();
        // The wait relies on the birth date field being filled once the user has loaded, and for
        // new users too.
        esperar(() -> !texto(ficha, R.id.fechaNacimientoUsuarioFicha).isEmpty()); // filled once loaded
        assertEquals(nombre, texto(ficha, R.id.nombreUsuarioFicha));
        // Kept so that guardar can hand the form's result back under the same request.
        ultimoPedido = pedido;
        return ficha;
    }

    /**
     * Set by abrirFicha and read by guardar; it stays null until a form has been opened.
     */
    private IntentForResult ultimoPedido;

    /** Saves through the form's menu and hands its result back to the users screen. */
    private void guardar(Usuarios_Lista lista, Usuarios_Ficha ficha) {
        ficha.onOptionsItemSelected(new RoboMenuItem(R.id.aceptarUsuario));
        esperar(ficha::isFinishing);
        // A save must finish with RESULT_OK before its result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
        volver(lista, ultimoPedido.intent, ficha);
    }

    private void tocar(Usuarios_Lista lista, String nombre) {
        ListView filas = (ListView) lista.findViewById(R.id.listViewUsuarios);
        // The row's position comes from the listed names; the item id comes from the adapter, as a
        // real tap passes it.
        int i = nombres(lista).indexOf(nombre);
        filas.performItemClick(null, i, filas.getAdapter().getItemId(i));
    }

    /** Long-presses a user and answers the dialog (positive: keep the data; negative: delete it). */
    private void borrar(Usuarios_Lista lista, String nombre, int boton) {
        ListView filas = (ListView) lista.findViewById(R.id.listViewUsuarios);
        int i = nombres(lista).indexOf(nombre);
        // The long press goes straight to the listener with the adapter's row id; the app answers
        // with a confirmation dialog.
        filas.getOnItemLongClickListener().onItemLongClick(filas, null, i, filas.getAdapter().getItemId(i));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(boton).performClick();
        idle();
    }

    private static List<String> nombres(Usuarios_Lista lista) {
        List<String> nombres = new ArrayList<>();
        Adapter filas = ((ListView) lista.findViewById(R.id.listViewUsuarios)).getAdapter();
        // Before the loader sets an adapter, filas is null and the list is empty.
        for (int i = 0; filas != null && i < filas.getCount(); i++) {
            // Column 1 of each cursor row holds the user's name.
            nombres.add(((Cursor) filas.getItem(i)).getString(1));
        }
        return nombres;
    }

    /** The user of each row of the medications tab. */
    private static List<String> usuariosDeLaLista(Activity main) {
        List<String> usuarios = new ArrayList<>();
        ListView lista = (ListView) main.findViewById(R.id.listViewMedicamentos);
        // The medications list may not exist yet, and its adapter may still be null; either gives
        // an empty list.
        Adapter filas = lista == null ? null : lista.getAdapter();
        for (int i = 0; filas != null && i < filas.getCount(); i++) {
            Cursor fila = (Cursor) filas.getItem(i);
            // The column is looked up by its name "usuario".
            usuarios.add(fila.getString(fila.getColumnIndex("usuario")));
        }
        return usuarios;
    }

    private static void bases() {
        Context app = RuntimeEnvironment.getApplication();
        Medicamentos_Metodos.crearDB(app);
        Historial_Metodos.crearDB(app);
        Pruebas_Metodos.crearDB(app);
        Usuarios_Metodos.crearDB(app);
    }

    private static void usuario(String nombre) {
        // Only the name and birth date are set; the other fields stay empty.
        crearUsuario(nombre, "", "1/1/1970", "", "", "", "", "", "");
    }

    private static long medicamento(String nombre, String usuario) {
        long id = Medicamentos_Metodos.nuevoMedicamento();
        // Reads back the blank row that nuevoMedicamento created, then fills it.
        Medicamentos med = Medicamentos_Metodos.medicamento(id);
        med.setNombreCom(nombre);
        med.setUsuario(usuario);
        Medicamentos_Metodos.actualizaMeds(id, med);
        return id;
    }

    /** One medication, one illness and one reading of that user: their ids. */
    private static long[] datosDe(String usuario) {
        long med = medicamento("Paracetamol de " + usuario, usuario);
        long hist = Historial_Metodos.nuevoHistorial();
        Historial h = Historial_Metodos.historial_caso(hist);
        h.setEnfermedad("Gripe");
        h.setUsuario(usuario);
        Historial_Metodos.actualizaHistorial(hist, h);
        long prueba = Pruebas_Metodos.nuevaPrueba();
        // The reading is built as a new object instead of being read back, and is then stored
        // under the new id.
        Pruebas p = new Pruebas();
        p.setPeso(70.5);
        p.setFecha("1/3/2024");
        p.setHora("09:00");
        p.setUsuario(usuario);
        Pruebas_Metodos.actualizaPruebas(prueba, p);
        return new long[] { med, hist, prueba };
    }

    private static void assertDatosDe(String usuario, long[] ids) {
        Medicamentos med = Medicamentos_Metodos.medicamento(ids[0]);
        Historial hist = Historial_Metodos.historial_caso(ids[1]);
        Pruebas prueba = Pruebas_Metodos.prueba(ids[2]);
        // An empty user means the records were kept without an owner.
        assertEquals(usuario, med.getUsuario());
        assertTrue(med.getNombreCom().startsWith("Paracetamol"));
        assertEquals(usuario, hist.getUsuario());
        assertEquals("Gripe", hist.getEnfermedad());
        assertEquals(usuario, prueba.getUsuario());
        assertEquals(70.5, prueba.getPeso(), 0);
    }

    /** Loaders run on background threads: idles the main looper until the value is the expected one. */
    private static void esperarIgual(Object esperado, Supplier<Object> valor) {
        // The result of the wait is ignored; the assertEquals that follows reports both the
        // expected and the actual value.
        intentar(() -> esperado.equals(valor.get()), 250);
        assertEquals(esperado, valor.get());
    }

    private static void esperar(BooleanSupplier condicion) {
        // 250 tries of 20 ms idle plus 20 ms sleep is about 10 s of wall time.
        assertTrue("no llegó a cumplirse en 5 s", intentar(condicion, 250));
    }

    private static boolean intentar(BooleanSupplier condicion, int veces) {
        // The condition is checked before each step, so a condition that already holds costs no
        // idling.
        for (int i = 0; i < veces && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames and animations too
            // The sleep gives the loaders' background threads time to post their results to the
            // main looper.
            dormir(20);
        }
        return condicion.getAsBoolean();
    }
}
