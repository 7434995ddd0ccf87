/*
 * Writes four tables to tab-separated files off the UI thread. The files are meds.csv, hist.csv,
 * pruebas.csv and usuarios.csv, placed in FarmaMed/datos on external storage. Each section opens a
 * writer, walks a cursor from the matching *_Metodos class, writes one line per row and closes
 * both. Any I/O failure clears flagParaToast. A failure to create a writer stops the export, so
 * later files are not rewritten. onPostExecute then shows the success toast only when the flag is
 * still true.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The task takes no input and reports no progress or result value. Its outcome travels only
 * through flagParaToast.
 */
public class Async_Exportar extends AsyncTask <Void, Void, Void> {
    /**
     * Set to true at the start of doInBackground and to false by any IOException. Because it is
     * public, callers can also read it once the task has finished.
     */
    public boolean flagParaToast;

    /**
     * Used only in onPostExecute to build the toast and read its string resource.
     */
    private Context mContext;


    public Async_Exportar(Context c){
        mContext = c;
    }


    @Override
    protected Void doInBackground(Void... params) {

        // Stands in for a null or empty usuario value. String.split drops trailing empty strings,
        // so an empty last field would shorten the line that Async_Importar counts. That class
        // reads "-" back as an empty value.
        String vacio = "-";
        String s="";
        //------------------------------Medicamentos--------------------------
        flagParaToast=true;

        //directorios
        File sdCard = Environment.getExternalStorageDirectory ();
        // This must match the path Async_Importar reads from, or an export cannot be re-imported.
        File dir = new File (sdCard.getAbsolutePath () + File.separator + "FarmaMed" + File.separator + "datos");
        // If mkdirs fails, the FileWriter below throws, and the export stops with the flag
        // cleared.
        if (!dir.exists())
            dir.mkdirs();

        //archivo medicamentos
        File fmeds = new File(dir, "meds.csv");
        FileWriter fwmeds = null;
        try {
            // FileWriter without append truncates any earlier meds.csv. If it cannot be opened,
            // the method returns before touching the other three files.
            fwmeds = new FileWriter(fmeds);
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
            return null;
        }
        BufferedWriter bwmeds = new BufferedWriter(fwmeds);
        // Only a non-null cursor is read. A null cursor still leaves an empty meds.csv behind.
        Cursor c = Medicamentos_Metodos.todoMeds();
        if(c!=null){
            while(c.moveToNext()){
                String usuario = vacio;
                // Column 33 holds the user. Null and "" both become "-", and any other value is
                // written as is.
                if(c.getString(33)!=null){
                    if(c.getString(33).equals(""))
                        usuario = vacio;
                    else
                        usuario = c.getString(33);
                }
                // The line holds columns 1 to 31 in order, then the user from column 33, for 32
                // fields in all. Columns 0 and 32 are not written. getDouble renders whole numbers
                // with a decimal point, so a stored 5 in column 6 is written as "5.0".
                s= c.getString(1)+"\t"+c.getString(2)+"\t"+c.getString(3)+"\t"+c.getString(4)+"\t"+
                        c.getString(5)+"\t"+c.getDouble(6)+"\t"+c.getString(7)+"\t"+c.getInt(8)+"\t"+c.getInt(9)+"\t"+
                        c.getInt(10)+"\t"+c.getInt(11)+"\t"+c.getInt(12)+"\t"+c.getString(13)+"\t"+ c.getInt(14) +"\t"+
                        c.getInt(15) +"\t"+c.getString(16)+"\t"+c.getString(17)+"\t"+c.getString(18)+"\t"+
                        c.getString(19)+"\t"+c.getString(20)+"\t"+c.getString(21)+"\t"+
                        c.getInt(22)+"\t"+c.getInt(23)+"\t"+c.getInt(24)+"\t"+c.getInt(25)+
                        "\t"+c.getInt(26)+"\t"+c.getString(27)+"\t"+c.getInt(28)+"\t"+c.getInt(29)+
                        "\t"+c.getString(30)+"\t"+c.getInt(31)+"\t"+usuario+"\n";

                try {
                    // A failed row marks the export as failed, but the loop still tries the
                    // remaining rows.
                    bwmeds.write(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    flagParaToast=false;
                }
            }
            c.close();
        }
        try {
            // Closing the BufferedWriter flushes buffered lines to the file. A failure here can
            // leave the file short even though every write succeeded.
            bwmeds.close();
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //-------------------------------------------------------------------------

        //------------------------------Enfermedades--------------------------
        File fhist = new File(dir, "hist.csv");
        FileWriter fwhist = null;
        try {
            fwhist = new FileWriter(fhist);
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
            return null;
        }
        BufferedWriter bwhist = new BufferedWriter(fwhist);
        // Each line gets columns 1 to 5 plus the user from column 7, for 6 fields. Columns 0 and 6
        // are skipped.
        Cursor chist = Historial_Metodos.todoHist();
        if(chist!=null){

            while(chist.moveToNext()){

                String usuario = vacio;
                if(chist.getString(7)!=null){
                    if(chist.getString(7).equals(""))
                        usuario = vacio;
                    else
                        usuario = chist.getString(7);
                }

                s = chist.getString(1)+"\t"+chist.getString(2)+"\t"+chist.getString(3)+"\t"+chist.getString(4)+"\t"+chist.getString(5)+"\t"+usuario+"\n";

                try {
                    bwhist.write(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    flagParaToast=false;
                }
            }
            chist.close();
        }
        try {
            bwhist.close();
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //-------------------------------------------------------------------------


        //------------------------------Pruebas de Seguimiento--------------------------
        File fpruebas = new File(dir, "pruebas.csv");
        FileWriter fwpruebas = null;
        try {
            fwpruebas = new FileWriter(fpruebas);
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
            return null;
        }
        BufferedWriter bwpruebas = new BufferedWriter(fwpruebas);
        Cursor cpruebas = Pruebas_Metodos.todoPruebas();
        if(cpruebas!=null) {
            while (cpruebas.moveToNext()) {

                String usuario = vacio;
                if(cpruebas.getString(15)!=null){
                    if(cpruebas.getString(15).equals(""))
                        usuario = vacio;
                    else
                        usuario = cpruebas.getString(15);
                }

                // Each line gets columns 1 to 13 plus the user from column 15, for 14 fields;
                // column 14 is skipped. Columns 5, 8, 9 and 13 are written as doubles, for example
                // "36.6" or "70.0".
                s= cpruebas.getInt(1)+"\t"+cpruebas.getInt(2)+"\t"+cpruebas.getInt(3)+"\t"+
                        cpruebas.getInt(4)+"\t"+cpruebas.getDouble(5)+"\t"+cpruebas.getInt(6)+"\t"+
                        cpruebas.getInt(7)+"\t"+cpruebas.getDouble(8)+"\t"+cpruebas.getDouble(9)+"\t"+
                        cpruebas.getInt(10)+"\t"+cpruebas.getString(11)+"\t"+cpruebas.getString(12)+"\t"+
                        cpruebas.getDouble(13)+"\t"+ usuario+"\n";

                try {
                    bwpruebas.write(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    flagParaToast=false;
                }
            }
            cpruebas.close();
        }
        try {
            bwpruebas.close();
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
        }



        //------------------------------Usuario--------------------------
        File fusuarios = new File(dir, "usuarios.csv");
        FileWriter fwusuarios = null;
        try {
            fwusuarios = new FileWriter(fusuarios);
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
            return null;
        }
        BufferedWriter bwusuarios = new BufferedWriter(fwusuarios);
        // This reuses the variable c, which was closed after the medicines loop.
        c = Usuarios_Metodos.dameUsuariosEnCursor();
        if(c!=null) {
            while (c.moveToNext()) {
                s="";
                //la columna 7 no se exporta
                for (int i=1;i<c.getColumnCount();i++){
                    if(i!=7){
                        // An empty value is written as "-", like the usuario fields above. The
                        // separator is a tab, or a newline after the last column index.
                        if(c.getString(i).equals("")) {
                            s = s + vacio;
                            if (i != c.getColumnCount() - 1)
                                s = s + "\t";
                            else
                                s = s + "\n";
                        }
                        else{
                            s = s + c.getString(i);
                            if (i != c.getColumnCount() - 1)
                                s = s + "\t";
                            else
                                s = s + "\n";
                        }
                    }
                }

                try {
                    bwusuarios.write(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    flagParaToast=false;
                }
            }
            c.close();
        }
        try {
            bwusuarios.close();
        } catch (IOException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //-------------------------------------------------------------------------

        return null;
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // No toast is shown when the flag is false; a failure shows only in the printed stack
        // traces.
        if(flagParaToast)
            Toast.makeText(mContext, mContext.getString(R.string.datosGuardadosSatisfactoriamente), Toast.LENGTH_SHORT).show();

    }
}
