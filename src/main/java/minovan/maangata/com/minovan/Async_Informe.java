/*
 * Builds a PDF report about one named user on a background thread, then opens a viewer screen for
 * it. doInBackground looks up the user by name and creates a time-stamped file under external
 * storage. It then writes sections in a fixed order: header, personal data, medicines, illness
 * history and measurement series, each filled from a cursor query keyed by the user's name.
 * Measurement rows are sorted into one list per variable and rendered through
 * simplificandoImprimirPruebas. onPostExecute receives the file, or null when the output stream
 * could not be opened, and reads the usuario field that doInBackground set.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AsyncTask with no input or progress values. The File result passes from doInBackground to
 * onPostExecute, which runs on the UI thread. AsyncTask allows each instance to be executed once.
 */
public class Async_Informe extends AsyncTask<Void, Void, File> {

    /**
     * Used for string resources while the PDF is written and to start the viewer afterwards.
     */
    private Context mContext;
    /**
     * Set in doInBackground and read again in onPostExecute for the name extras, so it must stay
     * set between the two calls.
     */
    private Usuario usuario;
    /**
     * Name given to the constructor; only the user lookup uses it, and the three later queries use
     * the loaded user's name instead.
     */
    private String queUsuario;

    public Async_Informe(Context context, String quien) {
        this.mContext = context;
        this.queUsuario = quien;
    }

    @Override
    protected File doInBackground(Void... params) {

        // The target folder is FarmaMed/informes/pdf under external storage; the two-argument File
        // constructor adds "pdf" as a subfolder of the first path.
        File fol = new File(Environment.getExternalStorageDirectory() + File.separator + "FarmaMed" + File.separator + "informes", "pdf");

        // mkdirs also creates any missing parent folders, and its result is not checked here. If
        // the folder cannot be made, opening the stream fails and the task returns null.
        if(!fol.exists()) {
            fol.mkdirs();
        }

        // Loaded once here; the personal data block, the three queries and onPostExecute all read
        // from this same object.
        usuario = Usuarios_Metodos.dameUsuarioPorNombre(queUsuario);

        // získame dátum, ktorý v správnom formáte pridáme do názvu .pdf
        Date cDate = new Date();
        // The timestamp goes down to the second, in the default locale and time zone. Two reports
        // built within the same second get the same name, and the later one replaces the earlier
        // because FileOutputStream truncates an existing file.
        String fechaBruta = new SimpleDateFormat("yyyyMMdd_HHmmss").format(cDate);
        File file = new File(fol, fechaBruta + ".pdf");
        // A failure here is only printed; whether the file can be written is decided when the
        // stream is opened below.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fileOut = null;
        try {
            // Opening the stream is the only failure that ends the task early: returning null
            // makes onPostExecute skip the viewer.
            fileOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Document doc = new Document();
        try {
            // Attaches a writer so that content added to doc is encoded into fileOut; it must
            // happen before doc.open().
            PdfWriter.getInstance(doc, fileOut);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Content can only be added after open. Each add below sits in its own try, so one failed
        // element does not stop the rest of the report.
        doc.open();

        String cabecera = mContext.getString(R.string.cabeceraInforme) + "\n\n";
        String datos = "";

        // Bold 16-point Times in black, shared by every section heading; body text uses the
        // default font.
        Font negritaAlReves = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD, BaseColor.BLACK);
        try {
            doc.add(new Paragraph(cabecera, negritaAlReves));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        datos = mContext.getString(R.string.datosPacienteInforme) + "\n";

        try {
            doc.add(new Paragraph(datos, negritaAlReves));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // When the stored birth date equals the clickAqui string resource, a dash is printed in
        // its place; otherwise the stored value is shown. Both branches write the same four lines:
        // name with surname, sex, birth date, and height followed by cm.
        if(usuario.getFechaNacimiento().equals(mContext.getString(R.string.clickAqui))){
            datos = mContext.getString(R.string.nombre) + " " + usuario.getNombre() + " " + usuario.getApellidos() + ".\n" +
            mContext.getString(R.string.sexo) + " " + usuario.getSexo() + ". \n" +
            mContext.getString(R.string.fechaNacimiento) + " -" + "\n" +
            mContext.getString(R.string.estatura) + " " + usuario.getEstatura() + " cm.\n\n";
        } else{
            datos = mContext.getString(R.string.nombre) + " " + usuario.getNombre() + " " + usuario.getApellidos() + ".\n" +
            mContext.getString(R.string.sexo) + " " + usuario.getSexo() + ". \n" +
            mContext.getString(R.string.fechaNacimiento) + " " + usuario.getFechaNacimiento() + "\n" +
            mContext.getString(R.string.estatura) + " " + usuario.getEstatura() + " cm.\n\n";
        }

        try {
            doc.add(new Paragraph(datos));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        String medicamentos = mContext.getString(R.string.relacionDeMedicamentos) + "\n";
        try {
            doc.add(new Paragraph(medicamentos, negritaAlReves));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Medicines linked to this user. A null cursor leaves the heading with no entries under
        // it.
        Cursor cursorMedsConUsuario = Medicamentos_Metodos.todoMedsConUsuario(usuario.getNombre());
        String lineaDeMed = "", lineaDeDosis = "";

        if(cursorMedsConUsuario != null) {

            // moveToNext starts before the first row, so it visits every row once and returns
            // false at once on an empty cursor.
            while (cursorMedsConUsuario.moveToNext()) {

                lineaDeMed = "\t- "+cursorMedsConUsuario.getString(16) + ": " +
                        cursorMedsConUsuario.getString(1) + " " +
                        cursorMedsConUsuario.getString(5) + " " +
                        cursorMedsConUsuario.getInt(26) + " " +
                        cursorMedsConUsuario.getString(27) + ". CN: " +
                        cursorMedsConUsuario.getInt(29) + ".\n";
                lineaDeDosis = "\tTomar: " + cursorMedsConUsuario.getDouble(6) + " " +
                        cursorMedsConUsuario.getString(7) + ". " +
                        cursorMedsConUsuario.getInt(8) + "   " +
                        cursorMedsConUsuario.getInt(9) + "   " +
                        cursorMedsConUsuario.getInt(10) + "   " +
                        cursorMedsConUsuario.getInt(11) + ".\n";

                try {
                    // Added as a Phrase, so the newline characters inside the text end each line
                    // rather than a paragraph break.
                    doc.add(new Phrase(lineaDeMed + lineaDeDosis));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            // Closed after the loop; the history and measurement cursors follow the same pattern.
            cursorMedsConUsuario.close();
        }

        String historial = "\n" + mContext.getString(R.string.historialEnfermedadesRecogidas) + "\n";

        try {
            doc.add(new Paragraph(historial, negritaAlReves));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        Cursor cursorHistorialConUsuario = Historial_Metodos.todoHistConUsuario(usuario.getNombre());
        String lineaDeHistorial = "";

        if(cursorHistorialConUsuario != null) {

            while (cursorHistorialConUsuario.moveToNext()) {

                // Four layouts, chosen by whether columns 3 and 4 are empty strings. Both filled
                // gives columns 1, 2, 3 and 4, with a comma after column 1. Only one filled puts
                // that one after column 2, with periods between them. Neither filled gives columns
                // 1 and 2 alone. Every layout ends with the treatment text from column 5. For
                // example, column 3 set to A and column 4 empty gives a tab, dash, column 1,
                // column 2 and A, each followed by a period.
                if(!cursorHistorialConUsuario.getString(3).equals("") && !cursorHistorialConUsuario.getString(4).equals("")){

                // Each "  //  " marker in column 5 is replaced with the platform line separator,
                // so that text prints across several lines.
                lineaDeHistorial = "\t- "+cursorHistorialConUsuario.getString(1) + ", " +
                        cursorHistorialConUsuario.getString(2) + ". " +
                        cursorHistorialConUsuario.getString(3) + ". " +
                        cursorHistorialConUsuario.getString(4) + ".\n" +
                        mContext.getString(R.string.tratamiento) + " " +
                        cursorHistorialConUsuario.getString(5).replace("  //  ", System.getProperty("line.separator")) + "\n";

                    try {
                        doc.add(new Phrase(lineaDeHistorial));
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                } else if (!cursorHistorialConUsuario.getString(3).equals("")) {

                    lineaDeHistorial = "\t- "+cursorHistorialConUsuario.getString(1) + ". " +
                            cursorHistorialConUsuario.getString(2) + ". " +
                            cursorHistorialConUsuario.getString(3) + ".\n" +
                            mContext.getString(R.string.tratamiento) + " " +
                            cursorHistorialConUsuario.getString(5).replace("  //  ", System.getProperty("line.separator")) + "\n";

                    try {
                        doc.add(new Phrase(lineaDeHistorial));
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                }else if (!cursorHistorialConUsuario.getString(4).equals("")) {

                    lineaDeHistorial = "\t- "+cursorHistorialConUsuario.getString(1) + ". " +
                            cursorHistorialConUsuario.getString(2) + ". " +
                            cursorHistorialConUsuario.getString(4) + ".\n" +
                            mContext.getString(R.string.tratamiento) + " " +
                            cursorHistorialConUsuario.getString(5).replace("  //  ", System.getProperty("line.separator")) + "\n";

                    try {
                        doc.add(new Phrase(lineaDeHistorial));
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                } else{

                    lineaDeHistorial = "\t- "+cursorHistorialConUsuario.getString(1) + ". " +
                            cursorHistorialConUsuario.getString(2) + ".\n" +
                            mContext.getString(R.string.tratamiento) + " " +
                            cursorHistorialConUsuario.getString(5).replace("  //  ", System.getProperty("line.separator")) + "\n";

                    try {
                        doc.add(new Phrase(lineaDeHistorial));
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                }

            }
            cursorHistorialConUsuario.close();
        }

        String otros = mContext.getString(R.string.seguimientoVariables) + "\n";

        try {
            doc.add(new Paragraph(otros, negritaAlReves));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // One list per measured variable, filled in a single pass over the rows so each variable
        // can be printed as its own block afterwards.
        List<String> pruebasTensionMax = new ArrayList<>();
        List<String> pruebasTensionMin = new ArrayList<>();
        List<String> pruebasPulso = new ArrayList<>();
        List<String> pruebasGlicemia = new ArrayList<>();
        List<String> pruebasHbGlicosilada = new ArrayList<>();
        List<String> pruebasColesterol = new ArrayList<>();
        List<String> pruebasTrigliceridos = new ArrayList<>();
        List<String> pruebasPeso = new ArrayList<>();
        List<String> pruebasTemperatura = new ArrayList<>();
        List<String> pruebasDolor = new ArrayList<>();
        List<String> pruebasOtros = new ArrayList<>();
        String textoResultado = "";

        // Measurement rows for this user; every variable is read from the same row.
        Cursor cursorPruebasConUsuario = Pruebas_Metodos.todoPruebasConUsuario(usuario.getNombre());

        if(cursorPruebasConUsuario != null) {

            while (cursorPruebasConUsuario.moveToNext()) {

                // A zero in a measurement column counts as not recorded, so only nonzero values
                // enter a list. Each entry starts with columns 11 and 12. For example, a row whose
                // column 1 holds 130 adds "x, y: 130 mmHg." to the first list, where x and y are
                // the values of columns 11 and 12.
                if (cursorPruebasConUsuario.getInt(1) != 0) {
                    pruebasTensionMax.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(1) + " mmHg.");
                }

                if (cursorPruebasConUsuario.getInt(2) != 0) {
                    pruebasTensionMin.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(2) + " mmHg.");
                }
                if (cursorPruebasConUsuario.getInt(3) != 0) {
                    pruebasPulso.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(3) + " lat/min.");
                }
                if (cursorPruebasConUsuario.getInt(4) != 0) {
                    pruebasGlicemia.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(4) + " mg/dL.");
                }
                // Columns 5, 8, 9 and 13 are read as doubles so decimals are kept; a value of 0.0
                // is skipped, like the integer zeros.
                if (cursorPruebasConUsuario.getDouble(5) != 0) {
                    pruebasHbGlicosilada.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getDouble(5) + " %.");
                }
                if (cursorPruebasConUsuario.getInt(6) != 0) {
                    pruebasColesterol.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(6) + " mg/dL.");
                }
                if (cursorPruebasConUsuario.getInt(7) != 0) {
                    pruebasTrigliceridos.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(7) + " mg/dL.");
                }
                if (cursorPruebasConUsuario.getDouble(8) != 0) {
                    pruebasPeso.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getDouble(8) + " kg.");
                }
                if (cursorPruebasConUsuario.getDouble(9) != 0) {
                    pruebasTemperatura.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getDouble(9) + " ºC.");
                }
                if (cursorPruebasConUsuario.getInt(10) != 0) {
                    pruebasDolor.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getInt(10) + ".");
                }
                if (cursorPruebasConUsuario.getDouble(13) != 0) {
                    pruebasOtros.add(cursorPruebasConUsuario.getString(11) + ", " +
                            cursorPruebasConUsuario.getString(12) + ": " + cursorPruebasConUsuario.getDouble(13) + ".");
                }
            }

            // Blocks print in a fixed order and only for variables with at least one entry. They
            // are all inside the null check, so a null cursor leaves the heading on its own.
            if(pruebasTensionMax.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasTensionMax, "", mContext.getString(R.string.tensionMax));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasTensionMin.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasTensionMin,"",mContext.getString(R.string.tensionMin));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasPulso.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasPulso,"",mContext.getString(R.string.pulso));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasGlicemia.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasGlicemia,"",mContext.getString(R.string.glucemia));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasHbGlicosilada.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasHbGlicosilada,"",mContext.getString(R.string.hbGlicosilada));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasColesterol.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasColesterol,"",mContext.getString(R.string.colesterol));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasTrigliceridos.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasTrigliceridos,"",mContext.getString(R.string.trigliceridos));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasPeso.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasPeso,"",mContext.getString(R.string.peso));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasTemperatura.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasTemperatura,"",mContext.getString(R.string.temperatura));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasDolor.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasDolor,"",mContext.getString(R.string.dolor));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            if(pruebasOtros.size() >= 1){
                textoResultado = simplificandoImprimirPruebas(pruebasOtros,"",mContext.getString(R.string.otros));
                try {
                    doc.add(new Paragraph(textoResultado));
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            cursorPruebasConUsuario.close();
        }

        // Closing the document writes out the finished PDF. The file is returned even when some
        // adds failed.
        doc.close();

        return file;

    }

    /**
     * Builds one text block: a blank line, cabecera followed by variable and a colon, then each
     * entry on its own tab-indented line. With cabecera empty, variable V and entries a and b, the
     * result is \nV: \n\ta\n\tb\n.
     */
    public String simplificandoImprimirPruebas(List<String>pruebas, String cabecera, String variable){

        String texto = "\n" + cabecera + variable + ": " + "\n";

        // An empty list would leave only the heading; the callers above skip empty lists before
        // calling.
        for(int i = 0; i < pruebas.size(); i ++) {
            texto = texto + "\t" +pruebas.get(i) + "\n";
        }

        return texto;
    }

    /**
     * Runs on the UI thread after doInBackground finishes.
     */
    @Override
    protected void onPostExecute(File result) {

            // Null means the output stream could not be opened, so no viewer is started.
            if (result == null) return;
            Intent intent = new Intent(mContext.getApplicationContext(), DialogoDelLosPDF.class);
            // mContext may not be an Activity, and the platform rejects starting an activity from
            // a non-Activity context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The informe flag set to true marks this as the report. The File goes along as a
            // Serializable extra, together with the user's name and surname.
            intent.putExtra("informe", true);
            intent.putExtra("informePDF", result);
            intent.putExtra("nombre", usuario.getNombre());
            intent.putExtra("apellidos", usuario.getApellidos());
            mContext.startActivity(intent);
    }
}
