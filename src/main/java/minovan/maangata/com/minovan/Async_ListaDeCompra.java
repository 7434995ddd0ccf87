/*
 * Writes a PDF shopping list of medicines on a background thread, then hands the file to the same
 * viewer screen that the report uses. doInBackground creates a time-stamped file under
 * FarmaMed/listaCompra/pdf. Into it go a greeting, one italic block with a line for each row from
 * dameLosMedicamentosPorListaDeCompra, and a closing thank-you line. A null result, returned when
 * the stream cannot be opened, stops onPostExecute before it starts the viewer.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Async_ListaDeCompra extends AsyncTask<Void, Void, File> {

    private Context mContext;

    public Async_ListaDeCompra(Context context) {
        this.mContext = context;
    }

    @Override
    protected File doInBackground(Void... params) {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // No acceso al SD card.
            Log.e("TEST", "this is bad");
        }

        // The two-argument File constructor adds "pdf" as a subfolder of FarmaMed/listaCompra;
        // mkdirs below creates any missing levels.
        File fol = new File(Environment.getExternalStorageDirectory() + File.separator + "FarmaMed" + File.separator + "listaCompra", "pdf");

        if(!fol.exists()) {
            fol.mkdirs();
        }

        mContext.getApplicationContext().getSharedPreferences("usuario", Context.MODE_PRIVATE);

        // získame dátum, ktorý v správnom formáte pridáme do názvu .pdf
        Date cDate = new Date();
        // Names go down to the second, so two lists made within the same second share a file and
        // the later one replaces the earlier.
        String fechaBruta = new SimpleDateFormat("yyyyMMdd_HHmmss").format(cDate);
        File file = new File(fol, fechaBruta + ".pdf");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning null is the signal that makes onPostExecute show nothing.
            return null;
        }

        Document doc = new Document();
        try {
            PdfWriter.getInstance(doc, fileOut);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        doc.open();

        Cursor cursor = Medicamentos_Metodos.dameLosMedicamentosPorListaDeCompra();

        String encabezado = mContext.getString(R.string.buenosDiasConComa) + "\n" + mContext.getString(R.string.encabezadoEmailListaCompra) + "\n\n";

        try {
            doc.add(new Paragraph(encabezado));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        String info = "";

        // With a null cursor the italic block is left out, and only the greeting and the closing
        // line are written.
        if(cursor != null) {
            Font cursiva=new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.ITALIC,BaseColor.BLACK);

            while(cursor.moveToNext()) {
                // Every row yields exactly one line, chosen by three tests: column 26 nonzero,
                // column 27 not "-", and column 29 nonzero. When all three hold, the line has
                // columns 1, 5, 26 and 27 plus CN. With 26 nonzero and 29 zero, the CN part is
                // dropped, and 26 and 27 are dropped too when 27 is "-". Any other row prints
                // columns 1 and 5 with CN.
                if (cursor.getInt(26) != 0 && !cursor.getString(27).equals("-") && cursor.getInt(29) != 0) {

                    info = info + "\t- " + cursor.getString(1) + " " +
                            cursor.getString(5) + " " +
                            cursor.getInt(26) + " " +
                            cursor.getString(27) + ". CN: " +
                            cursor.getInt(29) + ".\n";

                } else if (cursor.getInt(26) != 0 && (!cursor.getString(27).equals("-") || cursor.getInt(29) == 0)) {

                    // Reached only when column 26 is nonzero and column 29 is zero, so these two
                    // tests just split on column 27.
                    if (cursor.getInt(26) != 0 && !cursor.getString(27).equals("-") && cursor.getInt(29) == 0) {

                        info = info + "\t- " + cursor.getString(1) + " " +
                                cursor.getString(5) + " " +
                                cursor.getInt(26) + " " +
                                cursor.getString(27) + ".\n";

                    } else if (cursor.getInt(26) != 0 && (cursor.getString(27).equals("-") && cursor.getInt(29) == 0)) {
                        info = info + "\t- " + cursor.getString(1) + " " +
                                cursor.getString(5) + ".\n";
                    }
                } else {

                    // Covers rows where column 26 is zero, or where column 27 is "-" while column
                    // 29 is nonzero.
                    info = info + "\t- " + cursor.getString(1) + " " +
                            cursor.getString(5) + ". CN: " +
                            cursor.getInt(29) + ".\n";

                }

            }

            try {
                // All lines go into a single Paragraph, added once the loop has finished.
                doc.add(new Paragraph(info,cursiva));
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            cursor.close();
        }


        // info is reused for the closing line, which is written whether or not the cursor was
        // null.
        info =  "\n" + mContext.getString(R.string.muchasGracias);

        try {
            doc.add(new Paragraph(info));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        doc.close();

        return file;

    }

    @Override
    protected void onPostExecute(File result) {

        if (result == null) return;
        Intent intent = new Intent(mContext.getApplicationContext(), DialogoDelLosPDF.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The listaDeCompra flag and the listaCompraPDF key set this intent apart from the
        // report's; the File travels as a Serializable extra.
        intent.putExtra("listaDeCompra", true);
        intent.putExtra("listaCompraPDF", result);
        mContext.startActivity(intent);

    }
}
