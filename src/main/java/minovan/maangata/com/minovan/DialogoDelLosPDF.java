/*
 * Presents a small chooser for one PDF file passed in the launching intent: send it by email
 * through a share chooser, open it in a PDF viewer, or close. The boolean extra "listaDeCompra" is
 * checked first and selects the shopping-list texts and the File extra "listaCompraPDF". Otherwise
 * "informe" selects the report texts and "informePDF". Each branch labels the three views and
 * attaches their click listeners, so if neither flag is true the views keep their layout text and
 * react to nothing.
 */
package minovan.maangata.com.minovan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class DialogoDelLosPDF extends AppCompatActivity {

    /**
     * The first two views act as buttons for the two actions and the third as a cancel button; all
     * three are labelled and wired only inside the branches of onCreate.
     */
    private TextView opcion1, opcion2, cancelar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, which otherwise return null.
        setContentView(R.layout.dialogo_layout);

        opcion1 = (TextView) findViewById(R.id.dialogoOpcion1);
        opcion2 = (TextView) findViewById(R.id.dialogoOpcion2);
        cancelar = (TextView) findViewById(R.id.dialogoCancelar);

        //DIALOGO LISTA DE COMPRA
        if (this.getIntent().getExtras().getBoolean("listaDeCompra")){
            opcion1.setText(getApplicationContext().getString(R.string.enviarListaEmail));

            setTitle(getApplicationContext().getString(R.string.listaDeCompra));
            opcion2.setText(getApplicationContext().getString(R.string.verListaCompra));
            cancelar.setText(getApplicationContext().getString(R.string.cancelar));

            //VARIABLE FINAL REF A LA LISTA DE COMPRA
            final File listaCompra = (File) this.getIntent().getExtras().get("listaCompraPDF");

            opcion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The MIME type narrows the chooser to apps registered for that email type,
                    // and EXTRA_STREAM attaches the PDF as a file URI.
                    Intent pmail = new Intent(Intent.ACTION_SEND);
                    pmail.setType("vnd.android.cursor.dir/email");
                    pmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(listaCompra));
                    pmail.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.listaDeMedicinasQueNecesito));
                    // The body is built as greeting, blank line, message, blank line, then the
                    // sign-off followed by a period.
                    pmail.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getString(R.string.buenosDiasConDosPuntos) + "\n\n" + getApplicationContext().getString(R.string.mensajeMailListaCompra)  + "\n\n" + getApplicationContext().getString(R.string.saludos) + ".");

                    // createChooser shows the app list on every tap instead of reusing a
                    // remembered default app.
                    startActivity(Intent.createChooser(pmail, getApplicationContext().getString(R.string.seleccionaComoMandarElMail) + ":"));
                }
            });//FIN-> opcion1.setOnClickListener
            opcion2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    // setDataAndType is needed because setData and setType each clear the other;
                    // the PDF type routes the file to a viewer app.
                    pdfIntent.setDataAndType(Uri.fromFile(listaCompra), "application/pdf");
                    // NO_HISTORY drops the viewer from the back stack once the user leaves it, so
                    // going back lands on this dialog again.
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(pdfIntent);
                }
            });//FIN-> opcion2.setOnClickListener
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without sending or opening anything.
                    finish();
                }
            });//FIN-> cancelar.setOnClickListener

        }//FIN DIALOGO LISTA DE COMPRA

        //DIALOGO INFORME
        else if (this.getIntent().getExtras().getBoolean("informe")){
            // Reached only when "listaDeCompra" is false; the same three actions follow, but with
            // report texts and the "informePDF" file.
            opcion1.setText(getApplicationContext().getString(R.string.enviarInformePorEmail));

            setTitle(getString(R.string.informe));
            opcion2.setText(getString(R.string.verInforme));
            cancelar.setText(getString(R.string.cancelar));

            //VARIABLE FINAL REF AL INFORME
            final File informePDF = (File) this.getIntent().getExtras().get("informePDF");

            opcion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pmail = new Intent(Intent.ACTION_SEND);
                    pmail.setType("vnd.android.cursor.dir/email");
                    getApplicationContext().getSharedPreferences("Usuario", MODE_PRIVATE);
                    pmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(informePDF));
                    pmail.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.informeMedico));
                    // Unlike the shopping-list mail, the report body joins its message and
                    // sign-off with no blank line between them and ends with a space.
                    pmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.buenosDiasConDosPuntos) + "\n\n" + getString(R.string.cuerpoMailInforme) + getString(R.string.saludos) + " ");
                    startActivity(Intent.createChooser(pmail, getString(R.string.seleccionaComoMandarElMail) + ":"));
                }
            });//FIN-> opcion1.setOnClickListener
            opcion2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(Uri.fromFile(informePDF), "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(pdfIntent);
                }
            });//FIN-> opcion2.setOnClickListener
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });//FIN-> cancelar.setOnClickListener

        }//FIN DIALOGO INFORME

    }//onCreate
}
