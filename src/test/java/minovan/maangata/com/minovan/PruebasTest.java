/*
 * Tests health readings and the medical report through the launcher's Pruebas tab and menu, the
 * way a user would reach them. Each test starts the launcher with arrancar, then seeds users and
 * readings straight into the stores with usuario, lectura and guardar. Most tests then open one
 * type's list through abrirTipo and check its rows, the chart intent, the saved records or the
 * toast. They rely on the base class's inline AsyncTask executor, so a plain idle() is enough to
 * deliver the loaders' results. PruebasNuevoAlCerrar captures the result code at finish time, and
 * the test hands that result back to the list itself.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Health readings and the medical report, driven from the launcher's
 * Pruebas tab and menu as a user would.
 */
public class PruebasTest extends PruebaDeLaApp {

    /**
     * Positions of these types in the Pruebas tab's list, which abrirTipo checks holds nine rows;
     * each position is also passed as the row id of the click.
     */
    private static final int OTROS = 8, PESO = 5, TEMPERATURA = 6, GLUCEMIA = 1, DOLOR = 7;

    @Test
    public void otrosMuestraLasLecturasNoNulasDelUsuarioActivo() {
        arrancar("Ana");
        usuario("Ana", "170");
        usuario("Bea", "160");
        // A fractional value, to check that the row and the chart keep 2.5 rather than a rounded
        // number.
        Pruebas decimal = lectura("Ana", "1/3/2024", "09:00");
        decimal.setOtros(2.5);
        guardar(decimal);
        Pruebas deBea = lectura("Bea", "2/3/2024", "09:00");
        deBea.setOtros(7);
        guardar(deBea);
        // This reading sets only its weight, so its Otros value is left unset and must not give a
        // row.
        Pruebas sinOtros = lectura("Ana", "3/3/2024", "09:00");
        sinOtros.setPeso(70);
        guardar(sinOtros);

        Pruebas_Lista lista = abrirTipo(OTROS);

        assertFalse(lista.isFinishing());
        ListView filas = (ListView) lista.findViewById(R.id.listViewPruebasLista);
        // Exactly one row: Bea's reading is dropped by the active-user filter, and the weight-only
        // reading is dropped because it has no Otros value.
        assertEquals(1, filas.getAdapter().getCount());
        String fila = filas.getAdapter().getItem(0).toString();
        assertTrue(fila, fila.contains("1/3/2024") && fila.contains("2.5"));

        // Its chart holds that reading.
        lista.findViewById(R.id.fabAGraficas).performClick();
        Intent grafica = siguiente(lista, Activity_Graficas.class);
        assertEquals(lista.getString(R.string.otros), grafica.getStringExtra("descripcion"));
        // The chart's points travel as a Serializable extra, so the cast is unchecked.
        List<Entry> entradas = (List<Entry>) grafica.getSerializableExtra("entradas");
        assertEquals(1, entradas.size());
        // A delta of 0 demands the exact float 2.5.
        assertEquals(2.5f, entradas.get(0).getVal(), 0);
    }

    @Test
    public void unTipoSinLecturasAvisaYSeCierra() {
        arrancar("Ana");
        usuario("Ana", "170");

        // No reading has a pain value, so this type has nothing to list.
        Pruebas_Lista lista = abrirTipo(DOLOR);

        // The list closes itself right after opening and leaves the toast asking for a record.
        assertTrue(lista.isFinishing());
        assertEquals(lista.getString(R.string.tienesQueIntroducirAlgunRegistro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pesoMuestraElImcConLaEstaturaDeSuUsuarioOPideLaEstatura() {
        arrancar(null); // "Todos"
        usuario("Ana", "200");
        // Bea has an empty height, so her row must ask for the height instead of showing a BMI.
        usuario("Bea", "");
        Pruebas deAna = lectura("Ana", "1/3/2024", "09:00");
        deAna.setPeso(77);
        guardar(deAna);
        Pruebas deBea = lectura("Bea", "1/3/2024", "10:00");
        deBea.setPeso(60.5);
        guardar(deBea);

        Pruebas_Lista lista = abrirTipo(PESO);

        ListView filas = (ListView) lista.findViewById(R.id.listViewPruebasLista);
        assertEquals(2, filas.getAdapter().getCount());
        // Both readings share a date; the test expects Ana's, which is at 09:00 and was saved
        // first, as row 0.
        String ana = filas.getAdapter().getItem(0).toString();
        String bea = filas.getAdapter().getItem(1).toString();
        // Ana's height is "200" (cm), so 77 kg / (2.00 m × 2.00 m) = 19.25.
        assertTrue(ana, ana.contains("77.0 kg") && ana.contains("19.25"));
        assertTrue(bea, bea.contains("60.5 kg")
                && bea.contains(lista.getString(R.string.añadeTuEstaturaEnLaInformacionDeUsuario)));
    }

    @Test
    public void dosLecturasBorradasEnUnaVisitaQuedanBorradas() {
        arrancar("Ana");
        usuario("Ana", "170");
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            // Gives dates 1/3, 2/3 and 3/3/2024 with temperatures 36.5, 37.5 and 38.5, each also
            // carrying a glucose value of 100.
            Pruebas p = lectura("Ana", (i + 1) + "/3/2024", "09:00");
            p.setTemperatura(36.5 + i);
            p.setAzucar(100);
            ids[i] = guardar(p);
        }
        Pruebas_Lista lista = abrirTipo(TEMPERATURA);

        // After the first delete the list reloads, so row 0 is the next reading; the asserts below
        // expect ids[0] and then ids[1] to be cleared.
        menuDeFila(lista, 0, R.id.eliminarRegistro);
        menuDeFila(lista, 0, R.id.eliminarRegistro);

        // A cleared measure reads back as 0.0, while the record itself still exists.
        assertEquals(0.0, Pruebas_Metodos.prueba(ids[0]).getTemperatura(), 0);
        assertEquals(0.0, Pruebas_Metodos.prueba(ids[1]).getTemperatura(), 0);
        assertEquals(38.5, Pruebas_Metodos.prueba(ids[2]).getTemperatura(), 0);
        // Only the listed measure is cleared: the record keeps its other readings.
        assertEquals(100, Pruebas_Metodos.prueba(ids[1]).getAzucar());
        ListView filas = (ListView) lista.findViewById(R.id.listViewPruebasLista);
        // Only the 38.5 reading remains listed.
        assertEquals(1, filas.getAdapter().getCount());
    }

    @Test
    public void dosEdicionesEnUnaVisitaMuestranSuFechaYGuardanElCambio() {
        arrancar("Ana");
        usuario("Ana", "170");
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            // Dates 3/2/2020 and 4/2/2020, both at 08:15, both with glucose 110.
            Pruebas p = lectura("Ana", (i + 3) + "/2/2020", "08:15");
            p.setAzucar(110);
            ids[i] = guardar(p);
        }
        Pruebas_Lista lista = abrirTipo(GLUCEMIA);

        for (int i = 0; i < 2; i++) {
            menuDeFila(lista, i, R.id.editarRegistro);
            // The list started its form for a result; that intent is reused with its class swapped
            // to PruebasNuevoAlCerrar so that the subclass records the code set at finish.
            ShadowActivity.IntentForResult editar = shadowOf(lista).getNextStartedActivityForResult();
            PruebasNuevoAlCerrar form = abrir(PruebasNuevoAlCerrar.class,
                    new Intent(editar.intent).setClass(lista, PruebasNuevoAlCerrar.class));

            // The form opens prefilled with the edited row's own date and time.
            assertEquals((i + 3) + "/2/2020", texto(form, R.id.fechaPruebasNuevo));
            assertEquals("08:15", texto(form, R.id.horaPruebasNuevo));

            ((TextView) form.findViewById(R.id.azucarPruebasNuevo)).setText(String.valueOf(140 + i));
            aceptar(form, R.id.aceptarPruebas);
            assertEquals(Activity.RESULT_OK, form.resultadoAlCerrar);
            // The two activities are built separately and are not linked, so the result reaches
            // the list only through receiveResult.
            shadowOf(lista).receiveResult(editar.intent, form.resultadoAlCerrar, shadowOf(form).getResultIntent());
            idle();
        }

        for (int i = 0; i < 2; i++) {
            Pruebas guardada = Pruebas_Metodos.prueba(ids[i]);
            assertEquals(140 + i, guardada.getAzucar());
            assertEquals((i + 3) + "/2/2020", guardada.getFecha());
            // Row i must show its new value with the unit, for example "140 mg/dL".
            String fila = ((ListView) lista.findViewById(R.id.listViewPruebasLista)).getAdapter().getItem(i).toString();
            assertTrue(fila, fila.contains((140 + i) + " mg/dL"));
        }
    }

    @Test
    public void unaLecturaNuevaSeGuardaConSusValoresDolorYUsuario() {
        arrancar("Ana");
        usuario("Ana", "170");
        pestaña(PRUEBAS);
        // An earlier new reading that was never saved: its row is still marked as new.
        long olvidada = Pruebas_Metodos.nuevaPrueba();
        main.findViewById(R.id.fabMain).performClick();
        Intent nueva = siguienteHacia(Pruebas_Nuevo.class);
        // -1 is only the fallback if the intent carries no "id" extra.
        assertNotEquals(olvidada, nueva.getLongExtra("id", -1));
        Pruebas_Nuevo form = abrir(Pruebas_Nuevo.class, nueva);
        ((EditText) form.findViewById(R.id.tensionMaxPruebasNuevo)).setText("130");
        ((EditText) form.findViewById(R.id.temperaturaPruebasNuevo)).setText("37.8");
        ((Spinner) form.findViewById(R.id.dolorPruebasSpinner)).setSelection(4);
        // The user spinner is left as it opens: on the active user.

        form.onOptionsItemSelected(new RoboMenuItem(R.id.aceptarPruebas));
        idle();

        Pruebas guardada = Pruebas_Metodos.prueba(nueva.getLongExtra("id", -1));
        assertEquals(130, guardada.getTension_max());
        assertEquals(37.8, guardada.getTemperatura(), 0.001);
        // Spinner position 4 is stored as a pain value of 4.
        assertEquals(4, guardada.getDolor());
        assertEquals("Ana", guardada.getUsuario());
        // The date is filled in even though the test never typed one.
        assertFalse(guardada.getFecha().isEmpty());
    }

    @Test
    public void unaLecturaNuevaConTodoACeroSeBorra() {
        arrancar("Ana");
        usuario("Ana", "170");
        pestaña(PRUEBAS);
        main.findViewById(R.id.fabMain).performClick();
        Intent nueva = siguienteHacia(Pruebas_Nuevo.class);
        long id = nueva.getLongExtra("id", -1);
        Pruebas_Nuevo form = abrir(Pruebas_Nuevo.class, nueva);

        // Nothing was entered, so accepting removes the new row, and prueba(id) then returns null.
        aceptar(form, R.id.aceptarPruebas);
        assertNull(Pruebas_Metodos.prueba(id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laGraficaDelUsuarioElegidoSeGuardaComoImagen() throws Exception {
        arrancar("Ana");
        usuario("Ana", "170");
        for (int i = 0; i < 2; i++) {
            Pruebas p = lectura("Ana", (i + 1) + "/3/2024", "09:00");
            p.setPeso(70.5 + i);
            guardar(p);
        }
        Pruebas_Lista lista = abrirTipo(PESO);
        View fab = lista.findViewById(R.id.fabAGraficas);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        Activity_Graficas grafica = Robolectric.buildActivity(Activity_Graficas.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        // Robolectric draws no frames; the layout gives the chart a 480 × 800 size to draw into.
        maquetar(grafica);
        grafica.findViewById(R.id.fabGraficasGuardar).performClick();

        // The gallery lists the saved chart, and its file is a JPEG.
        byte[] jpeg = null;
        // The DATA column holds the path of the saved file, which is read back from disk.
        try (Cursor galeria = grafica.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (galeria.moveToNext()) {
                if (galeria.getString(0).startsWith("peso_")) jpeg = Files.readAllBytes(new File(galeria.getString(1)).toPath());
            }
        }
        // A byte is signed, so & 0xff turns -1 into 255 before it is compared; the first two bytes
        // must be 0xFF 0xD8, the JPEG start marker.
        assertTrue(jpeg != null && jpeg.length > 2 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
        // A successful save closes the chart screen.
        assertTrue(grafica.isFinishing());
    }

    @Test
    public void unaGraficaQueLaGaleriaNoTomaLoDiceYSigueAbierta() {
        arrancar("Ana");
        usuario("Ana", "170");
        Pruebas p = lectura("Ana", "1/3/2024", "09:00");
        p.setPeso(70.5);
        guardar(p);
        Pruebas_Lista lista = abrirTipo(PESO);
        lista.findViewById(R.id.fabAGraficas).performClick();
        Activity_Graficas grafica = abrir(Activity_Graficas.class, shadowOf(lista).getNextStartedActivity());
        // The gallery has no storage to take an image.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        grafica.findViewById(R.id.fabGraficasGuardar).performClick();

        assertEquals("No se pudo guardar la gráfica", ShadowToast.getTextOfLatestToast());
        // On failure the chart screen stays open.
        assertFalse(grafica.isFinishing());
    }

    @Test
    public void elInformePdfGuardaLosDecimales() throws Exception {
        arrancar("Ana");
        usuario("Ana", "170");
        long idMed = Medicamentos_Metodos.nuevoMedicamento();
        Medicamentos med = Medicamentos_Metodos.medicamento(idMed);
        med.setNombreCom("Paracetamol");
        // Half a tablet per dose, to check that the report prints 0.5 and not 0.
        med.setnComprxToma(0.5);
        med.setUsuario("Ana");
        Medicamentos_Metodos.actualizaMeds(idMed, med);
        Pruebas p = lectura("Ana", "1/3/2024", "09:00");
        p.setHbGlicosilada(6.4);
        p.setPeso(70.5);
        p.setTemperatura(37.8);
        p.setOtros(0.5);
        guardar(p);

        // The report menu item first opens a dialog listing the users.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.generarInforme));
        idle();
        AlertDialog usuarios = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the dialog item at Ana's index in the listed names.
        shadowOf(usuarios).clickOnItem(Arrays.asList(shadowOf(usuarios).getItems()).indexOf("Ana"));
        idle();

        Intent dialogoPdf = siguienteHacia(DialogoDelLosPDF.class);
        // The generated report file reaches DialogoDelLosPDF as the Serializable extra
        // "informePDF".
        File pdf = (File) dialogoPdf.getSerializableExtra("informePDF");
        PdfReader lector = new PdfReader(pdf.getPath());
        StringBuilder texto = new StringBuilder();
        // PdfReader numbers its pages from 1, so the loop runs through getNumberOfPages inclusive.
        for (int pagina = 1; pagina <= lector.getNumberOfPages(); pagina++) {
            texto.append(new PdfTextExtractor(lector).getTextFromPage(pagina));
        }
        String informe = texto.toString();
        assertTrue(informe, informe.contains("Tomar: 0.5"));
        assertTrue(informe, informe.contains("6.4 %"));
        assertTrue(informe, informe.contains("70.5 kg"));
        assertTrue(informe, informe.contains("37.8"));
        // The Otros line reads "date, time: value." with the value 0.5.
        assertTrue(informe, informe.contains("1/3/2024, 09:00: 0.5."));
    }

    // ------------------ helpers ------------------

    /** Pruebas_Nuevo keeping the result it holds when it finishes: the one Android delivers. */
    public static class PruebasNuevoAlCerrar extends Pruebas_Nuevo {
        /**
         * MIN_VALUE differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so it shows that
         * finish was never reached.
         */
        int resultadoAlCerrar = Integer.MIN_VALUE;

        @Override
        public void finish() {
            // Read before super.finish, while the result code is the one the form set.
            resultadoAlCerrar = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /** Taps a type in the Pruebas tab and opens the Pruebas_Lista the fragment asks for. */
    private Pruebas_Lista abrirTipo(int tipo) {
        pestaña(PRUEBAS);
        ListView tipos = (ListView) main.findViewById(R.id.listViewPruebas);
        assertEquals(9, tipos.getAdapter().getCount());
        // The position is also passed as the item id.
        tipos.performItemClick(null, tipo, tipo);
        // pestaña has already idled, so the fragment's request to open the list is waiting as a
        // started activity.
        return abrir(Pruebas_Lista.class, siguienteHacia(Pruebas_Lista.class));
    }

    /** Long-presses a row of the list, then picks an item of its context menu. */
    private void menuDeFila(Pruebas_Lista lista, int fila, int accion) {
        ListView filas = (ListView) lista.findViewById(R.id.listViewPruebasLista);
        // Calls the list's long-click listener with no view, then hands the menu item to
        // onContextItemSelected, in the order a real long press and menu choice follow.
        filas.getOnItemLongClickListener().onItemLongClick(filas, null, fila, fila);
        lista.onContextItemSelected(new RoboMenuItem(accion));
        idle();
    }

    private void usuario(String nombre, String estatura) {
        // Only name and height vary; the other fields are fixed or empty.
        crearUsuario(nombre, "Pérez", "1/1/1970", "", estatura, "Mujer", "", "", "");
    }

    /**
     * A reading with only user, date and time; callers set the measures they test.
     */
    private Pruebas lectura(String usuario, String fecha, String hora) {
        Pruebas p = new Pruebas();
        p.setUsuario(usuario);
        p.setFecha(fecha);
        p.setHora(hora);
        return p;
    }

    /**
     * nuevaPrueba creates the row first, and actualizaPruebas then fills it under that id.
     */
    private long guardar(Pruebas p) {
        long id = Pruebas_Metodos.nuevaPrueba();
        Pruebas_Metodos.actualizaPruebas(id, p);
        return id;
    }
}
