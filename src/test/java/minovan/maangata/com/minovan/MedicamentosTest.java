/*
 * Robolectric tests for the medications tab, its form Medicamentos_Nuevo and the shopping-list
 * PDF. Fixtures are either written directly with med and guardar or taken from the data present at
 * launch: a "Medicamento ejemplo" row shown for UsuarioX and an "Enfermedad ejemplo" entry in the
 * illness spinner, neither created here. The overridden arrancar sets the active user, launches
 * main and waits for the list adapter. After that, lista, filas and fila read the list,
 * fabSinCodigo and tocarFila open the form, and menuDeFila drives the context menu. Because the
 * list reloads off the main thread, checks after a change use idleHasta. The field tocado holds
 * the intent from the latest tocarFila call and is valid only after one.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Medications and the shopping-list PDF, driven from the
 * launcher's Medicamentos tab, its FAB, its context menu and its options menu as a user would.
 */
public class MedicamentosTest extends PruebaDeLaApp {

    /**
     * These are indexes into the title array in menuDeFila, not menu ids; items are matched by
     * their title text.
     */
    private static final int ELIMINAR = 0, EDITAR = 1, LISTA_COMPRA = 2;

    // 1
    @Test
    public void listaLosMedicamentosDelUsuarioActivoYTodosConTodos() {
        // Creates the medication store with the application context, so med and guardar can write
        // rows before arrancar launches the activity.
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        Medicamentos deAna = med("Ibuprofeno", "Ana");
        // With 0.5 per dose and only morning and night on, the row's four slots read "0.5 0 0 0.5"
        // in the order mañana, comida, cena, noche.
        deAna.setnComprxToma(0.5);
        deAna.setMañana(1);
        deAna.setNoche(1);
        deAna.setEnfermedad("Gripe");
        // The shopping mark shows the bolsa_comprar icon; with no purchase date set, the
        // end-of-package text stays invisible.
        deAna.setCheckCompraEnvase(1);
        guardar(deAna);

        arrancar("Ana");
        assertEquals(1, filas());
        assertEquals("Ibuprofeno", texto(fila(0), R.id.nombreComercial));
        assertEquals("0.5 0 0 0.5", tomas(fila(0)));
        assertEquals("Gripe", texto(fila(0), R.id.enfermedadElemListView));
        assertEquals("Ana", texto(fila(0), R.id.usuarioElementoMedicamento));
        assertEquals(R.drawable.bolsa_comprar, icono(fila(0)));
        assertEquals(View.INVISIBLE, fila(0).findViewById(R.id.fechaFindeEnvaseListView).getVisibility());

        // UsuarioX sees only the example row, whose four slots are all 2 except night and whose
        // end date is shown.
        arrancar("UsuarioX");
        assertEquals(1, filas());
        View ejemplo = fila(0);
        assertEquals("Medicamento ejemplo", texto(ejemplo, R.id.nombreComercial));
        assertEquals("2 2 2 0", tomas(ejemplo));
        assertEquals("El envase termina el 1/01/2021.", texto(ejemplo, R.id.fechaFindeEnvaseListView));
        assertEquals(R.drawable.bolsa_no_comprar, icono(ejemplo));

        arrancar("Todos");
        assertEquals(2, filas());
    }

    // 2
    @Test
    public void anadirSinCodigoNacionalGuardaElNuevoYLoMuestra() {
        usuario("Ana");
        arrancar("Ana");
        // Ana starts with an empty list, because the example row is shown only under UsuarioX.
        assertEquals(0, filas());
        // A row already exists before the form opens; fabSinCodigo asserts it can be loaded by the
        // intent's id.
        IntentForm nuevo = fabSinCodigo();
        Medicamentos_Nuevo form = nuevo.form;

        escribir(form, R.id.nomComercialNuevo, "omeprazol");
        escribir(form, R.id.dosisNuevo, "20 mg");
        escribir(form, R.id.nComprXTomaNuevo, "1");
        ((Switch) form.findViewById(R.id.mañanaNuevo)).setChecked(true);
        // the illness spinner holds the history's illnesses
        Spinner enfermedades = (Spinner) form.findViewById(R.id.enfermedadMedicamentoNuevoSpinner);
        // getPosition looks the illness up by its text; the adapter is cast to
        // ArrayAdapter<String> to use it.
        int ejemplo = ((ArrayAdapter<String>) enfermedades.getAdapter()).getPosition("Enfermedad ejemplo");
        enfermedades.setSelection(ejemplo);
        aceptar(form, R.id.aceptarMedicamentos);

        Medicamentos guardado = Medicamentos_Metodos.medicamento(nuevo.id);
        assertEquals("Enfermedad ejemplo", guardado.getEnfermedad());
        // The name typed in lower case is expected to be stored capitalised.
        assertEquals("Omeprazol", guardado.getNombreCom());
        assertEquals("20 mg", guardado.getDosis());
        assertEquals(1, guardado.getMañana());
        // A medication added without a national code keeps 0 in that field.
        assertEquals(0, guardado.getCodigoNacional());
        volver(main, nuevo.enviado, form);
        // a new medication belongs to the active user, so it shows in the active user's list
        assertEquals("Ana", guardado.getUsuario());
        // filas() is -1 until the adapter is bound, so the wait holds until exactly the new row is
        // listed.
        idleHasta("no llegó: la lista con el nuevo", () -> filas() == 1);
        assertEquals("Omeprazol", texto(fila(0), R.id.nombreComercial));
    }

    // 2: back or cancel on a new one deletes the placeholder row
    @Test
    public void atrasOCancelarEnUnoNuevoBorraElHueco() {
        arrancar("UsuarioX");
        IntentForm atras = fabSinCodigo();
        // Back on a new medication finishes the form and deletes the row that was created for it.
        atras.form.onBackPressed();
        idle();
        assertTrue(atras.form.isFinishing());
        assertNull(Medicamentos_Metodos.medicamento(atras.id));

        IntentForm cancelar = fabSinCodigo();
        cancelar.form.onOptionsItemSelected(new RoboMenuItem(R.id.cancelarMedicamentos));
        idle();
        assertTrue(cancelar.form.isFinishing());
        assertNull(Medicamentos_Metodos.medicamento(cancelar.id));
        // Only the example row is left, so neither attempt added a row.
        assertEquals(1, cuenta());
    }

    // 4
    @Test
    public void editarDesdeLaFilaOElMenuGuardaLosCambios() {
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Medicamento ejemplo");
        // tocado is read right after tocarFila, which set it.
        ShadowActivity.IntentForResult editar = tocado;
        long id = editar.intent.getLongExtra("id", -1);
        assertEquals("Medicamento ejemplo", texto(form, R.id.nomComercialNuevo));

        escribir(form, R.id.nomComercialNuevo, "Amoxicilina");
        // A comma decimal is read as 1.5.
        escribir(form, R.id.nComprXTomaNuevo, "1,5");
        ((Switch) form.findViewById(R.id.cenaNuevo)).setChecked(false);
        aceptar(form, R.id.aceptarMedicamentos);
        Medicamentos editado = Medicamentos_Metodos.medicamento(id);
        assertEquals("Amoxicilina", editado.getNombreCom());
        assertEquals(1.5, editado.getnComprxToma(), 0);
        assertEquals(0, editado.getCena());
        assertEquals("UsuarioX", editado.getUsuario());
        volver(main, editar.intent, form);
        idleHasta("no llegó: la fila editada", () -> "Amoxicilina".equals(texto(fila(0), R.id.nombreComercial)));
        // The example had morning, lunch and dinner on; with dinner off and 1.5 per dose, the
        // slots read "1.5 1.5 0 0".
        assertEquals("1.5 1.5 0 0", tomas(fila(0)));

        // Editing through the context menu starts the form with getNextStartedActivity rather than
        // for a result, and it carries the same id.
        menuDeFila(0, EDITAR);
        Intent porMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(id, porMenu.getLongExtra("id", -1));
        assertEquals("Amoxicilina", texto(formulario(porMenu), R.id.nomComercialNuevo));
    }

    // 5
    @Test
    public void eliminarDesdeElMenuBorraElMedicamento() {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        long id = guardar(med("Enalapril", "UsuarioX"));
        arrancar("UsuarioX");
        // The added row is listed second, after the example, so it is addressed as row 1.
        assertEquals("Enalapril", texto(fila(1), R.id.nombreComercial));

        menuDeFila(1, ELIMINAR);

        idleHasta("no llegó: la lista sin él", () -> filas() == 1);
        assertNull(Medicamentos_Metodos.medicamento(id));
        assertEquals("Medicamento ejemplo", texto(fila(0), R.id.nombreComercial));
        // The store is back to the example row alone.
        assertEquals(1, cuenta());
    }

    // 6
    @Test
    public void marcarYDesmarcarParaLaListaDeLaCompra() {
        arrancar("UsuarioX");
        // The item id is taken before the toggles so the stored row can be checked after each one.
        long id = lista().getAdapter().getItemId(0);

        // The same menu item toggles the mark, and a toast reports whether the row was added to or
        // removed from the list.
        menuDeFila(0, LISTA_COMPRA);
        idleHasta("no llegó: la marca", () -> icono(fila(0)) == R.drawable.bolsa_comprar);
        assertEquals(1, Medicamentos_Metodos.medicamento(id).getCheckCompraEnvase());
        assertEquals(main.getString(R.string.medicamentoAñadido), ShadowToast.getTextOfLatestToast());

        menuDeFila(0, LISTA_COMPRA);
        idleHasta("no llegó: sin marca", () -> icono(fila(0)) == R.drawable.bolsa_no_comprar);
        assertEquals(0, Medicamentos_Metodos.medicamento(id).getCheckCompraEnvase());
        assertEquals(main.getString(R.string.medicamentoEliminado), ShadowToast.getTextOfLatestToast());

        // the switch in the form
        Medicamentos_Nuevo form = tocarFila("Medicamento ejemplo");
        // The form's switch reflects the stored mark, which the two toggles above left at 0.
        Switch compra = (Switch) form.findViewById(R.id.listaDeCompraNuevo);
        assertFalse(compra.isChecked());
        compra.setChecked(true);
        aceptar(form, R.id.aceptarMedicamentos);
        assertEquals(1, Medicamentos_Metodos.medicamento(id).getCheckCompraEnvase());
    }

    // 7
    @Test
    public void laFechaFinDeEnvaseCuentaLasTomasEncendidas() {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        Medicamentos m = med("Enalapril", "UsuarioX");
        m.setTamañoEnvase(30);
        m.setnComprxToma(1);
        m.setMañana(1);
        long id = guardar(m);
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Enalapril");
        // Before a purchase date is chosen, the end field shows a prompt instead of a date.
        assertEquals(form.getString(R.string.primeroPonFechaInicioYPosologia), texto(form, R.id.fechaFinEnvaseNuevo));

        // Month 2 produces March, so the month argument counts from 0.
        elegirFechaDeCompra(form, 2030, 2, 1); // 01/03/2030
        assertEquals("01/03/2030", texto(form, R.id.fechaCompraEnvaseNuevo));
        // Thirty units at one per day from 01/03 run out on 31/03.
        assertEquals("31/03/2030", texto(form, R.id.fechaFinEnvaseNuevo));       // 30 / 1
        ((Switch) form.findViewById(R.id.cenaNuevo)).setChecked(true);
        assertEquals("16/03/2030", texto(form, R.id.fechaFinEnvaseNuevo));       // 30 / 2
        escribir(form, R.id.nComprXTomaNuevo, "1.5");
        ((Switch) form.findViewById(R.id.nocheNuevo)).setChecked(true);
        // 1.5 units in three slots is 4.5 a day, so 30 units last 6.67 days; the date shown is six
        // days on, so the fraction is dropped.
        assertEquals("07/03/2030", texto(form, R.id.fechaFinEnvaseNuevo));       // 30 / 4.5 = 6.67
        assertTrue(texto(form, R.id.notificacionDeCompra).endsWith("02/03/2030?"));
        ((Switch) form.findViewById(R.id.mañanaNuevo)).setChecked(false);
        // With morning off, two slots of 1.5 make 3 a day, giving 10 days.
        assertEquals("11/03/2030", texto(form, R.id.fechaFinEnvaseNuevo));       // 30 / 3

        aceptar(form, R.id.aceptarMedicamentos);
        // The stored end date and purchase date are the ones the form last showed.
        assertEquals("11/03/2030", Medicamentos_Metodos.medicamento(id).getFechaFinEnvase());
        assertEquals("01/03/2030", Medicamentos_Metodos.medicamento(id).getFechaUltimaCompra());
    }

    // 7/8: the reminder toggle is refused without a purchase date, slots, package size or amount
    @Test
    public void elAvisoDeCompraSeRechazaSinFechaTomasTamanoOCantidad() {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        guardar(med("Enalapril", "UsuarioX"));
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Enalapril");
        ToggleButton aviso = (ToggleButton) form.findViewById(R.id.toggleRecibirNotifCompraEnvase);

        // Each tap is refused while something is missing, and the toast names the first gap in the
        // order date, daily slots, package size, amount per dose.
        aviso.performClick();
        assertFalse(aviso.isChecked());
        assertEquals(form.getString(R.string.primeroSeleccionarFechaInicio), ShadowToast.getTextOfLatestToast());

        elegirFechaDeCompra(form, 2030, 2, 1);
        aviso.performClick();
        assertFalse(aviso.isChecked());
        assertEquals(form.getString(R.string.activarTomasDiarias), ShadowToast.getTextOfLatestToast());

        ((Switch) form.findViewById(R.id.mañanaNuevo)).setChecked(true);
        aviso.performClick();
        assertFalse(aviso.isChecked());
        assertEquals(form.getString(R.string.introducirTamañoEnvase), ShadowToast.getTextOfLatestToast());

        escribir(form, R.id.tamañoEnvaseNuevo, "30");
        // med() set no amount, and the form shows it as "0.0", which still counts as missing.
        assertEquals("0.0", texto(form, R.id.nComprXTomaNuevo)); // the amount as the form shows it
        aviso.performClick();
        assertFalse("aviso armado con 0.0 por toma", aviso.isChecked());
        assertEquals(form.getString(R.string.introducirCantidadPorToma), ShadowToast.getTextOfLatestToast());

        AlarmManager alarmas = (AlarmManager) form.getSystemService(Context.ALARM_SERVICE);
        // None of the refused taps scheduled an alarm.
        assertNull(shadowOf(alarmas).getNextScheduledAlarm());
    }

    // 4: cancel on a saved one drops the edits and keeps the medication
    @Test
    public void cancelarEnUnoGuardadoLoDejaComoEstaba() {
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Medicamento ejemplo");
        long id = tocado.intent.getLongExtra("id", -1);
        escribir(form, R.id.nomComercialNuevo, "Amoxicilina");
        // Cancelling on a saved medication keeps its stored name.
        aceptar(form, R.id.cancelarMedicamentos);
        assertEquals("Medicamento ejemplo", Medicamentos_Metodos.medicamento(id).getNombreCom());
    }

    // 7: the size emptied by a tap and an amount with a comma count as the save reads them
    @Test
    public void laFechaFinAceptaElTamanoVacioYLaCantidadConComa() {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        Medicamentos m = med("Enalapril", "UsuarioX");
        m.setMañana(1);
        guardar(m);
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Enalapril");
        elegirFechaDeCompra(form, 2030, 2, 1);
        escribir(form, R.id.nComprXTomaNuevo, "1,5");
        ((Switch) form.findViewById(R.id.cenaNuevo)).setChecked(true);
        // Tapping the size field clears it, so the next recompute runs with an empty size.
        form.findViewById(R.id.tamañoEnvaseNuevo).performClick(); // the tap clears its 0
        ((Switch) form.findViewById(R.id.nocheNuevo)).setChecked(true);
        escribir(form, R.id.tamañoEnvaseNuevo, "30");
        ((Switch) form.findViewById(R.id.nocheNuevo)).setChecked(false);
        // Size 30 at 1.5 in morning and dinner is 3 a day, so 10 days after 01/03.
        assertEquals("11/03/2030", texto(form, R.id.fechaFinEnvaseNuevo));       // 30 / (1.5 * 2)
    }

    // 7: a date dialog cancelled leaves the purchase date unset
    @Test
    public void unaFechaCanceladaSeGuardaSinFecha() {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        long id = guardar(med("Enalapril", "UsuarioX"));
        arrancar("UsuarioX");
        Medicamentos_Nuevo form = tocarFila("Enalapril");
        form.findViewById(R.id.fechaCompraEnvaseNuevo).performClick();
        // Cancelling the date dialog leaves the purchase date unset, and it is saved as an empty
        // string.
        ShadowDialog.getLatestDialog().cancel();
        aceptar(form, R.id.aceptarMedicamentos);
        assertEquals("", Medicamentos_Metodos.medicamento(id).getFechaUltimaCompra());
    }

    // 11
    @Test
    public void elPdfDeLaListaDeLaCompraSeGuardaYSeOfreceEnviarloOVerlo() throws Exception {
        Medicamentos_Metodos.crearDB(RuntimeEnvironment.getApplication());
        Medicamentos conCn = med("Sintrom", "Ana");
        conCn.setDosis("4 mg");
        conCn.setTamañoEnvase(20);
        conCn.setTamañoEnvaseUnidad("comprimidos");
        conCn.setCodigoNacional(654321);
        // Only rows with the shopping mark go into the PDF; the example row is unmarked and must
        // be absent.
        conCn.setCheckCompraEnvase(1);
        guardar(conCn);
        arrancar("Todos");

        main.onOptionsItemSelected(new RoboMenuItem(R.id.generarListaDeLaCompra));
        idle();

        Intent dialogo = siguiente(main, DialogoDelLosPDF.class);
        // The file travels as a serializable extra; canonical paths are compared so that path
        // aliases do not affect the folder check.
        File pdf = (File) dialogo.getSerializableExtra("listaCompraPDF");
        File carpeta = new File(Environment.getExternalStorageDirectory(), "FarmaMed/listaCompra");
        assertTrue(pdf.getPath(), pdf.getCanonicalPath().startsWith(carpeta.getCanonicalPath()));
        assertTrue(pdf.getName().endsWith(".pdf"));
        String texto = textoDelPdf(pdf);
        // Each line is built from name, dose, package size and unit, then the national code.
        assertTrue(texto, texto.contains("- Sintrom 4 mg 20 comprimidos. CN: 654321."));
        assertFalse(texto, texto.contains("Medicamento ejemplo"));

        // The options dialog is built from the same intent the launcher sent.
        DialogoDelLosPDF opciones = Robolectric.buildActivity(DialogoDelLosPDF.class, dialogo).setup().get();
        // Option 1 opens a chooser around ACTION_SEND with the file's Uri as the stream.
        opciones.findViewById(R.id.dialogoOpcion1).performClick();
        Intent elegir = shadowOf(opciones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals(Uri.fromFile(pdf), correo.getParcelableExtra(Intent.EXTRA_STREAM));

        // Option 2 opens the same file for viewing with the PDF MIME type.
        opciones.findViewById(R.id.dialogoOpcion2).performClick();
        Intent ver = shadowOf(opciones).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals(Uri.fromFile(pdf), ver.getData());
        assertEquals("application/pdf", ver.getType());
    }

    // ------------------ helpers ------------------

    private static class IntentForm {
        /**
         * The intent the launcher started for the form, which volver later uses.
         */
        Intent enviado;
        /**
         * The id extra of that intent: the row created before the form opened.
         */
        long id;
        Medicamentos_Nuevo form;
    }

    /** Starts the launcher with this active user and idles until its medication list is shown. */
    @Override
    protected void arrancar(String usuarioActivo) {
        // The active user has to be set before lanzar, because the list is filled for that user.
        ponerUsuarioActivo(usuarioActivo);
        lanzar();
        // The wait ends once the adapter is bound, even if the list has no rows.
        idleHasta("no llegó: la lista de medicamentos", () -> lista().getAdapter() != null);
    }

    /** FAB, then "No sé el código nacional" in its dialog: the new form that opens. */
    private IntentForm fabSinCodigo() {
        main.findViewById(R.id.fabMain).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the FAB's dialog is the path without a national code.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        IntentForm nuevo = new IntentForm();
        nuevo.enviado = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Medicamentos_Nuevo.class.getName(), nuevo.enviado.getComponent().getClassName());
        // The -1 default would fail the non-null check below.
        nuevo.id = nuevo.enviado.getLongExtra("id", -1);
        assertNotNull(Medicamentos_Metodos.medicamento(nuevo.id));
        nuevo.form = formulario(nuevo.enviado);
        return nuevo;
    }

    /**
     * The form intent from the latest tocarFila, read by tests for its id extra.
     */
    private ShadowActivity.IntentForResult tocado;

    /** Taps the list row with this name: the form the fragment opens for it. */
    private Medicamentos_Nuevo tocarFila(String nombre) {
        ListView lista = lista();
        // Rows are compared by the name the row view shows, and the first match is tapped with its
        // position and adapter id.
        for (int i = 0; i < filas(); i++) {
            if (nombre.equals(texto(fila(i), R.id.nombreComercial))) {
                lista.performItemClick(fila(i), i, lista.getAdapter().getItemId(i));
                // The form is started for a result, so its intent is taken from the for-result
                // queue and kept in tocado.
                tocado = shadowOf(main).getNextStartedActivityForResult();
                return formulario(tocado.intent);
            }
        }
        // The missing name is in the message.
        throw new AssertionError("sin fila " + nombre);
    }

    private Medicamentos_Nuevo formulario(Intent intent) {
        assertEquals(Medicamentos_Nuevo.class.getName(), intent.getComponent().getClassName());
        return abrir(Medicamentos_Nuevo.class, intent);
    }

    /** Long-presses a row of the list, then picks an item of the context menu that opens. */
    private void menuDeFila(int fila, int accion) {
        maquetar(main);
        ListView lista = lista();
        // getChildAt indexes visible children only, so the row's position is shifted by the first
        // visible position; the call must return true for the menu to exist.
        assertTrue(lista.showContextMenuForChild(lista.getChildAt(fila - lista.getFirstVisiblePosition())));
        // The context menu is read back as the latest dialog, cast to AlertDialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Titles are in the order ELIMINAR, EDITAR, LISTA_COMPRA, and items are found by title, so
        // their order in the menu does not matter.
        String[] opciones = {main.getString(R.string.eliminar), main.getString(R.string.editar),
                main.getString(R.string.añadirOQuitarDeListaCompra)};
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (opciones[accion].equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("sin opción " + opciones[accion]);
    }

    private ListView lista() {
        return (ListView) main.findViewById(R.id.listViewMedicamentos);
    }

    private int filas() {
        // -1 when no adapter is bound, so a wait for a row count cannot pass on an unbound list.
        return lista().getAdapter() == null ? -1 : lista().getAdapter().getCount();
    }

    private View fila(int i) {
        // Each call inflates a fresh row view from the adapter.
        return lista().getAdapter().getView(i, null, lista());
    }

    private static String tomas(View fila) {
        // The four slots in the order mañana, comida, cena, noche, separated by single spaces.
        return texto(fila, R.id.mañana) + " " + texto(fila, R.id.comida) + " "
                + texto(fila, R.id.cena) + " " + texto(fila, R.id.noche);
    }

    private static int icono(View fila) {
        // The resource the icon's drawable came from, compared against the R.drawable ids.
        return shadowOf(((ImageView) fila.findViewById(R.id.imagenCompraListView)).getDrawable()).getCreatedFromResId();
    }

    private static void usuario(String nombre) {
        // The user store is created before the user is written to it.
        Usuarios_Metodos.crearDB(RuntimeEnvironment.getApplication());
        crearUsuario(nombre, "", "", "", "", "", "", "", "");
    }

    private static String textoDelPdf(File pdf) throws Exception {
        // Only the text of page 1 is read.
        return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
    }

    private static Medicamentos med(String nombre, String usuario) {
        // A new row is created and loaded; the values set here stay only in the object until
        // guardar writes them.
        Medicamentos m = Medicamentos_Metodos.medicamento(Medicamentos_Metodos.nuevoMedicamento());
        m.setNombreCom(nombre);
        m.setUsuario(usuario);
        m.setUnidadXToma("comprimidos");
        m.setTamañoEnvaseUnidad("comprimidos");
        m.setDuracionUnidad("días");
        m.setEnfermedad("Indeterminada");
        return m;
    }

    private static long guardar(Medicamentos m) {
        // The row is written back under its own id, which is also returned.
        Medicamentos_Metodos.actualizaMeds(m.getId(), m);
        return m.getId();
    }

    private static int cuenta() {
        // The cursor is closed once it is counted.
        android.database.Cursor c = Medicamentos_Metodos.todoMeds();
        int n = c.getCount();
        c.close();
        return n;
    }
}
