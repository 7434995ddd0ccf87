/*
 * Builds sample data for a user named Ana, then exercises the launcher menu's export, import,
 * tutorial and help entries, and checks the results on disk or on screen. Export writes four
 * tab-separated files under FarmaMed/datos in external storage; fila and exportados read them
 * back, and the import test compares sorted dumps taken before and after. The tutorial tests count
 * app starts by finishing the screen and calling arrancar again. The latest alert dialog staying
 * the same object is the proof that no new offer was shown.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Export and import, the tutorial and the help screen, from the
 * launcher's options menu as a user would; and the shopping list, report and export files when they
 * cannot be opened.
 */
public class DatosTest extends PruebaDeLaApp {

    @Test
    public void exportarEscribeLosCuatroArchivosConSusCampos() throws Exception {
        arrancar();
        datosDeAna("Fiebre alta");

        shadowOf(main).clickMenuItem(R.id.exportar);
        idle();

        assertEquals(main.getString(R.string.datosGuardadosSatisfactoriamente), ShadowToast.getTextOfLatestToast());
        // fila picks the single line that begins with the medication name. Of its 32 fields, index
        // 5 holds the 0.5 set by setnComprxToma, 15 the illness, 28 the national code and 31 the
        // user.
        String[] med = fila("meds.csv", "Paracetamol\t");
        assertEquals(32, med.length);
        assertEquals("0.5", med[5]);
        assertEquals("Gripe", med[15]);
        assertEquals("712729", med[28]);
        assertEquals("Ana", med[31]);
        String[] hist = fila("hist.csv", "Gripe\t");
        // A history row has six fields, with the extra information at index 3 and the user last.
        assertEquals(6, hist.length);
        assertEquals("Crónica", hist[1]);
        assertEquals("Fiebre alta", hist[3]);
        assertEquals("Ana", hist[5]);
        String[] prueba = fila("pruebas.csv", "130\t");
        assertEquals(14, prueba.length);
        assertEquals("37.8", prueba[8]);
        assertEquals("1/3/2024", prueba[10]);
        assertEquals("09:00", prueba[11]);
        assertEquals("Ana", prueba[13]);
        String[] usuario = fila("usuarios.csv", "Ana\t");
        assertEquals(9, usuario.length);
        // The fifth argument to crearUsuario, 170, lands at index 4.
        assertEquals("170", usuario[4]);
        assertEquals("-", usuario[3]); // an empty field
    }

    @Test
    public void importarAñadeLasFilasExportadasYAvisaDeUnaLineaMala() throws Exception {
        arrancar();
        datosDeAna("Fiebre alta");
        shadowOf(main).clickMenuItem(R.id.exportar);
        idle();
        // Taken before the extra line is appended, so it holds only exported rows.
        List<String> antes = exportados();
        // true opens the file for appending; the added line has 4 fields, where exported history
        // rows have 6.
        try (FileWriter hist = new FileWriter(new File(datos(), "hist.csv"), true)) {
            hist.write("Asma\tCrónica\t-\tAna\n"); // 4 fields
        }

        shadowOf(main).clickMenuItem(R.id.importar);
        idle();

        assertTrue(ShadowToast.showedToast(main.getString(R.string.datosIntroducidos)));
        // The bad line is reported together with its field count, 4.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.infoPatologiasTiene) + " 4"));
        // Exported again, every row is there twice: the import added a copy of each.
        shadowOf(main).clickMenuItem(R.id.exportar);
        idle();
        // The second export rewrites the files. Matching every earlier row exactly twice also
        // shows the four-field line was not imported, since importing it would add a history row.
        List<String> doble = new ArrayList<>(antes);
        doble.addAll(antes);
        Collections.sort(doble);
        assertEquals(doble, exportados());
    }

    @Test
    public void sinPoderAbrirLosArchivosNiElExportarNiLosPdfSeDanPorHechos() throws Exception {
        arrancar();
        // FarmaMed is a plain file: no folder, no file in it can be opened.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FarmaMed").createNewFile());
        shadowOf(main).clickMenuItem(R.id.exportar);
        idle();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.datosGuardadosSatisfactoriamente)));
        // Called directly with a RoboMenuItem instead of through the menu shadow.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.generarListaDeLaCompra));
        idle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.generarInforme));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // UsuarioX
        idle();
        // Drains every started intent; none of them may target the PDF dialog screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(DialogoDelLosPDF.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void elTutorialSeOfreceAlPrimerInicioYEstaEnElMenu() {
        arrancar();

        // On the first start the tutorial offer is already showing.
        AlertDialog oferta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(oferta.isShowing());
        assertEquals(main.getString(R.string.primeraVezQueAbresAppQuieresTutorial),
                shadowOf(oferta).getTitle().toString());
        oferta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Tutorial tutorial = abrir(Tutorial.class, siguiente(main, Tutorial.class));
        // Accepting the offer stores tutorialMostrado as true in the CosasDelTutorial preferences.
        assertTrue(tutorial.getSharedPreferences("CosasDelTutorial", Context.MODE_PRIVATE)
                .getBoolean("tutorialMostrado", false));

        shadowOf(main).clickMenuItem(R.id.tutorial);
        siguiente(main, Tutorial.class);

        // Seen once: the ninth start does not offer it again.
        cerrar(main);
        // For starts two to nine, the latest dialog stays the first offer, so none of these starts
        // showed a new one.
        for (int inicio = 2; inicio <= 9; inicio++) {
            cerrar(arrancar());
            assertSame(oferta, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void noVistoSeOfreceOtraVezEnElNovenoInicio() {
        arrancar();
        AlertDialog primera = ShadowAlertDialog.getLatestAlertDialog();
        // After this refusal the offer stays away for starts two to eight and returns, with other
        // wording, on the ninth.
        primera.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        cerrar(main);
        for (int inicio = 2; inicio <= 8; inicio++) {
            cerrar(arrancar());
            assertSame("inicio " + inicio, primera, ShadowAlertDialog.getLatestAlertDialog());
        }

        arrancar();

        AlertDialog novena = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(primera, novena);
        assertEquals(main.getString(R.string.todaviaNoTutorialVerAhora), shadowOf(novena).getTitle().toString());
        novena.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        siguiente(main, Tutorial.class);
    }

    @Test
    public void ayudaAbreLaPantallaConSuTexto() {
        arrancar();

        shadowOf(main).clickMenuItem(R.id.ayuda);
        Activity_Ayuda ayuda = abrir(Activity_Ayuda.class, siguiente(main, Activity_Ayuda.class));

        String mostrado = textoDe(ayuda);
        // The help screen shows exactly the textoAyuda string, which must mention the Exportar and
        // Historial entries.
        assertEquals(ayuda.getString(R.string.textoAyuda), mostrado);
        assertTrue(mostrado, mostrado.contains("Exportar") && mostrado.contains("Historial"));
    }

    // ------------------ helpers ------------------

    private static void cerrar(MainActivityWithDrawer activity) {
        activity.finish();
        // idle lets the finish run through the lifecycle before the next start.
        idle();
    }

    /** The text of the screen's TextView. */
    private static String textoDe(Activity a) {
        ViewGroup raiz = (ViewGroup) a.findViewById(android.R.id.content);
        View v = raiz.getChildAt(0);
        while (!(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return ((TextView) v).getText().toString();
    }

    /** Ana, with a medication, an illness (with this extra info) and a reading, beside the seeds. */
    private static void datosDeAna(String infoExtra) {
        // The arguments fill the user's fields in order, and the empty ones are exported as a
        // dash.
        crearUsuario("Ana", "Pérez", "1/1/1970", "", "170", "Mujer", "farmacia@ejemplo.es", "", "");

        long m = Medicamentos_Metodos.nuevoMedicamento();
        Medicamentos med = Medicamentos_Metodos.medicamento(m);
        med.setNombreCom("Paracetamol");
        med.setnComprxToma(0.5);
        med.setMañana(1);
        med.setEnfermedad("Gripe");
        med.setCodigoNacional(712729);
        med.setFechaFinEnvase("12/03/2024");
        med.setUsuario("Ana");
        Medicamentos_Metodos.actualizaMeds(m, med);

        crearHistorial("Gripe", "Crónica", "", infoExtra, "Paracetamol", "Ana");

        long p = Pruebas_Metodos.nuevaPrueba();
        // The reading is built fresh and stored under the id from nuevaPrueba, unlike the
        // medication, which is loaded first.
        Pruebas prueba = new Pruebas();
        prueba.setTension_max(130);
        prueba.setTension_min(80);
        prueba.setTemperatura(37.8);
        prueba.setFecha("1/3/2024");
        prueba.setHora("09:00");
        prueba.setUsuario("Ana");
        Pruebas_Metodos.actualizaPruebas(p, prueba);
    }

    private static File datos() {
        // This is the folder export writes to, inside the FarmaMed path that the failure test
        // replaces with a plain file.
        return new File(Environment.getExternalStorageDirectory(), "FarmaMed" + File.separator + "datos");
    }

    /** The one line of an exported file that starts with this text, split at its tabs. */
    private static String[] fila(String archivo, String inicio) throws Exception {
        String encontrada = null;
        for (String linea : Files.readAllLines(new File(datos(), archivo).toPath(), StandardCharsets.UTF_8)) {
            if (linea.startsWith(inicio)) {
                // A second line with the same start fails the test, so each prefix must be unique.
                assertEquals("más de una línea empieza por " + inicio, null, encontrada);
                encontrada = linea;
            }
        }
        assertTrue("ninguna línea de " + archivo + " empieza por " + inicio, encontrada != null);
        // The limit -1 keeps trailing empty fields, so the field counts include empty columns at
        // the end.
        return encontrada.split("\t", -1);
    }

    /** Every line of the four exported files, prefixed by the file name, sorted. */
    private static List<String> exportados() throws Exception {
        // Each line is prefixed by its file name and the whole list is sorted, so two dumps
        // compare equal whatever the row order.
        List<String> lineas = new ArrayList<>();
        for (String archivo : new String[] {"meds.csv", "hist.csv", "pruebas.csv", "usuarios.csv"}) {
            for (String linea : Files.readAllLines(new File(datos(), archivo).toPath(), StandardCharsets.UTF_8)) {
                lineas.add(archivo + ": " + linea);
            }
        }
        Collections.sort(lineas);
        return lineas;
    }
}
