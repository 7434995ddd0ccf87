/*
 * Drives the national-code flows screen by screen. A helper presses a floating button, responde
 * fills the newest dialog and presses one of its buttons, siguiente takes the intent that was
 * started, and abrir turns that intent into the next screen. A saved medication is then read back
 * through the "id" extra on the intent of the screen that saved it. Started intents are consumed
 * one at a time, and toasts are checked through the latest one shown, so each assertion sees only
 * what the step before it produced.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * National-code lookup, a medication added from a new history entry and the medications of one
 * illness, followed from screen to screen as the app joins them.
 */
public class CodigoNacionalTest extends PruebaDeLaApp {

    /** Loaders run their background work at once, on this thread; their results wait for the main looper. */
    @Override
    protected Executor tareas() {
        return Runnable::run;
    }

    @Before
    public void arranca() {
        lanzar();
    }

    @Test
    public void unCodigoDelCatalogoRellenaElFormularioYContinuarLoGuarda() {
        // Catalogue code 768901 reaches the intermediate screen, whose name field and dose-unit
        // spinner are filled from that catalogue entry.
        Medicamentos_Intermedio inter = abrir(Medicamentos_Intermedio.class, pideCodigo(main, "768901"));
        assertEquals("ACETILCISTEINA EJEMPLO 600 MG 20 SOBRES", texto(inter, R.id.nombreMedIntermedio));
        assertEquals(main.getString(R.string.sobres),
                ((Spinner) inter.findViewById(R.id.cantidadXTomaIntermedioSpinner)).getSelectedItem());

        // continuar enters 1 as the amount per dose and presses the button; isFinishing shows that
        // the screen accepted the form and closed.
        continuar(inter);
        assertTrue(inter.isFinishing());
        // The id of the saved medication is read from the intermediate screen's own intent, with
        // -1 when the extra is absent.
        Medicamentos med = Medicamentos_Metodos.medicamento(inter.getIntent().getLongExtra("id", -1));
        // On save the catalogue name is split: "ACETILCISTEINA EJEMPLO 600 MG 20 SOBRES" gives the
        // name "ACETILCISTEINA EJEMPLO", a pack size of 20 and the unit sobres.
        assertEquals("ACETILCISTEINA EJEMPLO", med.getNombreCom());
        assertEquals(768901, med.getCodigoNacional());
        assertEquals(20, med.getTamañoEnvase());
        assertEquals(main.getString(R.string.sobres), med.getUnidadXToma());
    }

    @Test
    public void unCodigoQueNoEstaODeCincoCifrasDaSuMensaje() {
        // 699999 has six digits and is not under 600000, so only the catalogue lookup can reject
        // it; 65432 fails because it has five digits.
        pideCodigo(main, "699999");
        assertEquals(main.getString(R.string.codigoNacionalNoEncontrado), ShadowToast.getTextOfLatestToast());
        pideCodigo(main, "65432");
        assertEquals(main.getString(R.string.cN6Digitos), ShadowToast.getTextOfLatestToast());
        // Null here means neither rejected code opened a screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // A code that is not numeric, or under 600000, is refused before any lookup.
    @Test
    public void unCodigoNoNumericoOMenorQue600000SeRechaza() {
        pideCodigo(main, "12a456");
        assertEquals(main.getString(R.string.cNSoloAdmiteNumeros), ShadowToast.getTextOfLatestToast());
        // 599999 has six digits, so only the lower bound rejects it.
        pideCodigo(main, "599999");
        assertEquals(main.getString(R.string.cNComprendidoEntre), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void desdeUnHistorialNuevoElMedicamentoPorCodigoLlevaSuEnfermedadYSuUsuario() {
        // A second user is created and chosen, so the user checked on the saved medication is one
        // the test picked, not UsuarioX.
        String otro = nuevoUsuario("Ana");
        Historial_Nuevo hist = historialNuevo("gripe", otro);

        // The illness was typed as "gripe" and comes back as "Gripe".
        Medicamentos med = añadePorCodigo(hist, "654321");
        assertEquals("Gripe", med.getEnfermedad());
        assertEquals(otro, med.getUsuario());

        // Back in the entry, the typed illness is still there and lists its medication.
        hist.onActivityResult(2, Activity.RESULT_OK, null);
        idle();
        assertEquals("Gripe", texto(hist, R.id.nombreEnfermedadHist));
        // trim() drops any spaces the medication field puts around the names it lists.
        assertEquals("PARACETAMOL EJEMPLO", texto(hist, R.id.medicamentoHistorial).trim());
    }

    // The path without a code
    @Test
    public void desdeUnHistorialNuevoElMedicamentoSinCodigoLlevaSuEnfermedadYSuUsuario() {
        String otro = nuevoUsuario("Ana");
        Historial_Nuevo hist = historialNuevo("gripe", otro);

        hist.findViewById(R.id.medicamentoHistorial).performClick();
        // While the entry has no medication, clicking the field opens the code dialog. An empty
        // answer with the negative button leads to the manual form, Medicamentos_Nuevo.
        Medicamentos_Nuevo nuevo = abrir(Medicamentos_Nuevo.class, responde(hist, "", DialogInterface.BUTTON_NEGATIVE));
        shadowOf(nuevo).clickMenuItem(R.id.aceptarMedicamentos);
        idle();

        Medicamentos med = Medicamentos_Metodos.medicamento(nuevo.getIntent().getLongExtra("id", -1));
        assertEquals("Gripe", med.getEnfermedad());
        assertEquals(otro, med.getUsuario());
    }

    // A second code typed in the same screen is looked up, not the first one again.
    @Test
    public void unSegundoCodigoEnLaMismaPantallaSeBuscaDeNuevo() {
        Historial_Nuevo hist = historialNuevo("gripe", "UsuarioX");
        hist.findViewById(R.id.medicamentoHistorial).performClick();
        responde(hist, "699999", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.codigoNacionalNoEncontrado), ShadowToast.getTextOfLatestToast());

        hist.findViewById(R.id.medicamentoHistorial).performClick();
        Medicamentos_Intermedio inter = abrir(Medicamentos_Intermedio.class, responde(hist, "712345", DialogInterface.BUTTON_POSITIVE));
        // The intermediate screen shows 712345, so the second answer was looked up and the
        // rejected first code was not reused.
        assertEquals("712345", texto(inter, R.id.cnIntermedio));
    }

    @Test
    public void losMedicamentosDeUnaEnfermedadSeListanYSeAñadeUno() {
        String otro = nuevoUsuario("Ana");
        Historial_Nuevo hist = historialNuevo("gripe", otro);
        añadePorCodigo(hist, "654321");
        hist.onActivityResult(2, Activity.RESULT_OK, null);
        idle();
        // The entry now has a medication, so the same click opens its medication list instead of
        // the code dialog.
        hist.findViewById(R.id.medicamentoHistorial).performClick();
        // Kept as a controller so the list can be paused and resumed later.
        ActivityController<Historial_Medicamentos_Activity> lista = Robolectric.buildActivity(
                Historial_Medicamentos_Activity.class, siguiente(hist)).setup();
        idle();
        assertEquals(1, filas(lista.get()));

        lista.get().findViewById(R.id.fabHistMeds).performClick();
        Medicamentos_Intermedio inter = abrir(Medicamentos_Intermedio.class,
                responde(lista.get(), "712345", DialogInterface.BUTTON_POSITIVE));
        continuar(inter);
        // Pausing and resuming makes the list read its rows again; the medication just added
        // brings the count from one to two.
        lista.pause().resume();
        idle();
        assertEquals(2, filas(lista.get()));
        Medicamentos med = Medicamentos_Metodos.medicamento(inter.getIntent().getLongExtra("id", -1));
        assertEquals("Gripe", med.getEnfermedad());
        assertEquals(otro, med.getUsuario());
    }

    // The national code in the older twin, MainActivity: a code that is not in the catalogue gives its message.
    @Test
    public void enMainActivityUnCodigoQueNoEstaDaSuMensaje() {
        MainActivity vieja = abrir(MainActivity.class, null);
        vieja.findViewById(R.id.fabMain).performClick();
        responde(vieja, "699999", DialogInterface.BUTTON_POSITIVE);
        assertEquals("El código nacional introducido no se ha encontrado.", ShadowToast.getTextOfLatestToast());
    }

    // The medical report in MainActivity: the report is for the user chosen, as in the launcher.
    @Test
    public void enMainActivityElInformeEsDelUsuarioElegido() {
        MainActivity vieja = abrir(MainActivity.class, null);
        shadowOf(vieja).clickMenuItem(R.id.generarInforme);
        idle();
        android.app.AlertDialog usuarios = ShadowAlertDialog.getLatestAlertDialog();
        // The report first lists the users in a dialog, and the item labelled UsuarioX is clicked;
        // indexOf gives -1 if the list lacks that name.
        shadowOf(usuarios).clickOnItem(Arrays.asList(shadowOf(usuarios).getItems()).indexOf("UsuarioX"));
        idle();
        assertEquals("UsuarioX", siguiente(vieja).getStringExtra("nombre"));
    }

    // --- the steps a user takes ---

    private Intent pideCodigo(MainActivityWithDrawer activity, String codigo) {
        // On the first tab, fabMain opens the national-code dialog.
        activity.findViewById(R.id.fabMain).performClick();
        return responde(activity, codigo, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types the code in the latest dialog, presses its button, and returns the intent it started. */
    private Intent responde(Activity activity, String codigo, int boton) {
        // The latest dialog is the one the caller's click just opened, so that click must come
        // before this call.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // campo returns the first text field in the dialog; if the dialog has none, it returns
        // null and this line throws.
        campo(dialogo.getWindow().getDecorView()).setText(codigo);
        // Screens use both the framework AlertDialog and the support one, so the button is fetched
        // from whichever class the dialog is; any other dialog class fails the cast.
        View pulsar = dialogo instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialogo).getButton(boton)
                : ((android.support.v7.app.AlertDialog) dialogo).getButton(boton);
        pulsar.performClick();
        idle();
        // Null when the button started nothing, as for a rejected code.
        return siguiente(activity);
    }

    /** A new history entry from the History tab's FAB, with its illness typed and its user chosen. */
    private Historial_Nuevo historialNuevo(String enfermedad, String usuario) {
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(1).select();
        // With the History tab (index 1) selected, the same floating button opens a new history
        // entry.
        main.findViewById(R.id.fabMain).performClick();
        Historial_Nuevo hist = abrir(Historial_Nuevo.class, siguiente(main));
        ((TextView) hist.findViewById(R.id.nombreEnfermedadHist)).setText(enfermedad);
        seleccionar((Spinner) hist.findViewById(R.id.spinnerUsuarioHistorialNuevo), usuario);
        return hist;
    }

    /** Adds a medication by code from an entry that has none, and returns it as saved. */
    private Medicamentos añadePorCodigo(Historial_Nuevo hist, String codigo) {
        hist.findViewById(R.id.medicamentoHistorial).performClick();
        Medicamentos_Intermedio inter = abrir(Medicamentos_Intermedio.class,
                responde(hist, codigo, DialogInterface.BUTTON_POSITIVE));
        continuar(inter);
        return Medicamentos_Metodos.medicamento(inter.getIntent().getLongExtra("id", -1));
    }

    private static void continuar(Medicamentos_Intermedio inter) {
        ((EditText) inter.findViewById(R.id.cantidadxTomaIntermedioEdit)).setText("1");
        // The amount per dose is filled first; the button then saves the form, and idle lets the
        // save finish.
        inter.findViewById(R.id.botonIntermedio).performClick();
        idle();
    }

    private static int filas(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listViewHistMeds)).getAdapter().getCount();
    }

    private String nuevoUsuario(String nombre) {
        // The new user starts blank, so it is loaded, renamed and saved back under the same id.
        // Only the name is returned, because saved medications and the user spinners refer to
        // users by name.
        long id = Usuarios_Metodos.nuevoUsuario();
        Usuario u = Usuarios_Metodos.cargaUsuarioExistente(id);
        u.setNombre(nombre);
        Usuarios_Metodos.actualizaUsuarios(id, u);
        return nombre;
    }

    private static Intent siguiente(Activity activity) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // screens in order and give null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A depth-first search: returns the view itself if it is an EditText, otherwise the first one
     * found among its children in order, or null.
     */
    private static EditText campo(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = campo(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    // The medications of one illness opened without one: a code not found gives its message, the next one is looked
    // up, and with or without a code the medication goes to "Indeterminada".
    @Test
    public void sinEnfermedadUnCodigoNoEncontradoAvisaYElSiguienteSeBusca() {
        // An id of -1 means no illness was chosen, and the medication then falls under
        // "Indeterminada".
        Historial_Medicamentos_Activity lista = abrir(Historial_Medicamentos_Activity.class,
                new Intent(main, Historial_Medicamentos_Activity.class).putExtra("id", -1L));
        lista.findViewById(R.id.fabHistMeds).performClick();
        responde(lista, "699999", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.codigoNacionalNoEncontrado), ShadowToast.getTextOfLatestToast());

        lista.findViewById(R.id.fabHistMeds).performClick();
        Intent inter = responde(lista, "712345", DialogInterface.BUTTON_POSITIVE);
        // The intermediate screen receives the typed code and the fallback illness as extras.
        assertEquals("712345", inter.getStringExtra("codigoNacional"));
        assertEquals("Indeterminada", inter.getStringExtra("enfermedad"));

        lista.findViewById(R.id.fabHistMeds).performClick();
        Medicamentos_Nuevo nuevo = abrir(Medicamentos_Nuevo.class, responde(lista, "", DialogInterface.BUTTON_NEGATIVE));
        shadowOf(nuevo).clickMenuItem(R.id.aceptarMedicamentos);
        idle();
        assertEquals("Indeterminada", Medicamentos_Metodos.medicamento(nuevo.getIntent().getLongExtra("id", -1)).getEnfermedad());
    }
}
