/*
 * Reads the four tab-separated files written by Async_Exportar and inserts their lines into the
 * medicines, history, follow-up test and user tables. Each file is read line by line. The line is
 * split on tabs and checked for an accepted field count, then turned into a parameterised INSERT.
 * Numeric fields are bound through valorNumerico, and a "-" user becomes a literal ''. Each file
 * runs inside its own transaction, committed only if reading finished without an IOException. A
 * missing file or a bad line sets a flag, and the next file is still processed. onPostExecute
 * turns the flags into a series of toasts.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * No input, progress or result values are used. Everything the UI needs is kept in the flag and
 * count fields below.
 */
public class Async_Importar extends AsyncTask<Void, Void, Void> {

    private Context mContext;

    /**
     * Starts true. It becomes false when any of the four files cannot be opened or a read fails,
     * which suppresses the general success toast.
     */
    private Boolean flagParaToast;

    /**
     * The four flagDatosNoMetidos* flags mean an IOException hit while reading that file, so its
     * transaction was rolled back and none of its lines were kept.
     */
    private boolean flagDatosNoMetidosMeds;
    private boolean flagDatosNoMetidosHist;
    private boolean flagDatosNoMetidosPruebas;
    /**
     * The four flagLongitudLinea* flags mean at least one line in that file had an unexpected
     * field count and was skipped; the other lines were still inserted.
     */
    private boolean flagLongitudLineaMeds;
    private boolean flagLongitudLineaHist;
    private boolean flagLongitudLineaPruebas;
    /**
     * The four flagNoHay* flags mean that file could not be opened, so its table was not touched.
     */
    private boolean flagNoHayEnfermedades;
    private boolean flagNoHayMedicamentos;
    private boolean flagNoHayPruebasDeSeguimiento;
    private boolean flagNoHayUsuarios;
    private boolean flagLongitudLineaUsuario;
    private boolean flagDatosNoMetidosUsuario;

    /**
     * Each holds the field count of the last rejected line for its table. onPostExecute appends it
     * to the matching toast; earlier bad counts are overwritten.
     */
    private int camposMeds;
    private int camposHist;
    private int camposPruebas;
    private int camposUsuario;

    /**
     * Created at the start of doInBackground and used only to obtain a writable database for each
     * section.
     */
    private Medicamentos_DB medsdb;
    private Historial_DB histdb;
    private Pruebas_DB pruebasdb;
    private Usuarios_DB usuariosdb;

    public Async_Importar(Context c){
        mContext = c;
    }

    /**
     * Turns a field into the value to bind. Surrounding whitespace is ignored for the number
     * checks. " 12 " gives Long 12, and "2.5" gives Double 2.5. "abc" fails both parses and comes
     * back unchanged as the original string, untrimmed.
     */
    private static Object valorNumerico(String v) {
        String t = v.trim();
        try {
            // Trying Long first keeps whole numbers as integers, so "7" binds as 7 rather than
            // 7.0.
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            // no es entero
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        //flags
        flagDatosNoMetidosMeds=false;
        flagDatosNoMetidosHist=false;
        flagDatosNoMetidosPruebas=false;
        flagLongitudLineaMeds=false;
        flagLongitudLineaHist=false;
        flagLongitudLineaPruebas=false;
        flagNoHayEnfermedades=false;
        flagNoHayMedicamentos=false;
        flagNoHayPruebasDeSeguimiento=false;
        flagParaToast=true;
        flagLongitudLineaUsuario=false;
        flagNoHayUsuarios=false;
        flagDatosNoMetidosUsuario=false;

        // The helpers are created before any file is opened, so a database exists even when a file
        // turns out to be missing.
        medsdb = Medicamentos_Metodos.crearDB(mContext);
        histdb = Historial_Metodos.crearDB(mContext);
        pruebasdb = Pruebas_Metodos.crearDB(mContext);
        usuariosdb = Usuarios_Metodos.crearDB(mContext);


        //directorios
        File medsFile = new File (Environment.getExternalStorageDirectory()+ File.separator + "FarmaMed" + File.separator+"datos", "meds.csv");
        File histFile= new File(Environment.getExternalStorageDirectory()+ File.separator + "FarmaMed" + File.separator+"datos", "hist.csv");
        File pruebasFile = new File(Environment.getExternalStorageDirectory()+ File.separator + "FarmaMed" + File.separator+"datos", "pruebas.csv");
        File usuariosFile = new File(Environment.getExternalStorageDirectory()+ File.separator + "FarmaMed" + File.separator+"datos", "usuarios.csv");

        //---------------------------------LEER TXT DE MEDICAMENTOS--------------------------
        FileReader filemeds = null;
        try {
            // A missing or unreadable file leaves filemeds null. The branch below records that and
            // skips the whole section.
            filemeds= new FileReader(medsFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //leer si el archivo existe
        if (filemeds == null) {
            flagNoHayMedicamentos=true;
        }else{

            //obtener la información del archivo y de la DB:
            BufferedReader brmeds= new BufferedReader(filemeds);
            // Lists 32 target columns. Each line appends one placeholder or literal per column and
            // a closing parenthesis.
            String s="INSERT INTO medicamentos_db (nombreComercial, nombrePA, funcion, duracionUnidad, dosis, nComprXToma, unidadXToma, mañana, comida, cena, noche, duracionCantidad, comentarios, psicotropo, estupefaciente, enfermedad, fechaultimacompra, horaAlarmaMañana, horaAlarmaComida, horaAlarmaCena, horaAlarmaNoche, checkMañana, checkComida, checkCena, checkNoche, tamañoEnvase, tamañoEnvaseUnidad, notificacionCompraEnvase, codigoNacional, fechaFinEnvase, aparecerEnNotifCompra, usuario) values(";
            String[] splito;
            SQLiteDatabase db = medsdb.getWritableDatabase();
            // One transaction covers the whole file, so a read error rolls back every line already
            // inserted from it.
            db.beginTransaction();

            try {
                String line;
                //para cada linea del archivo
                while ((line = brmeds.readLine()) != null) {

                    // The builder and argument list are fresh for every line, so the bound values
                    // always pair with this line's placeholders.
                    StringBuilder stringBuilder = new StringBuilder(s);
                    List<Object> args = new ArrayList<Object>();
                    // A line ending in tabs yields fewer pieces, because split drops trailing
                    // empty strings, and falls into the rejected-length branch.
                    splito = line.split("\t");

                    //32 campos: con usuario; 31 campos: sin usuario
                    if(splito.length==32) {
                        // In the 32-field form, fields 0–30 each end with ", ". Field 31 is the
                        // user and closes the value list without a comma.
                        for (int i = 0; i < splito.length; i++) {
                            //elementos del array que se guardan como números, sin comillas
                            if (i == 5 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 13 || i == 14
                                    || i == 21 || i == 22 || i == 23 || i == 24 || i == 25 || i == 27 || i == 28
                                    || i == 30) {
                                stringBuilder.append("?, ");
                                // These fields bind as numbers. A "1" in field 7 binds as Long 1,
                                // and a "2.5" in field 5 as Double 2.5. Field 5 is the dose as
                                // exported with getDouble.
                                args.add(valorNumerico(splito[i]));
                            } else if (i == 31) {
                                // A "-" user is written as the literal '' with no argument added.
                                // This keeps the number of "?" marks equal to args.size().
                                if (splito[i].equals("-")) {
                                    stringBuilder.append("''");
                                }else {
                                    stringBuilder.append("?");
                                    args.add(splito[i]);
                                }
                            } else {
                                stringBuilder.append("?, ");
                                // Text fields are bound as strings exactly as read, including any
                                // whitespace.
                                args.add(splito[i]);
                            }
                        }
                    }else if(splito.length==31) {
                        // The 31-field form has no user field. All 31 values get placeholders, and
                        // the '' added afterwards fills the usuario column.
                        for (int i = 0; i < splito.length; i++) {
                            //elementos del array que se guardan como números, sin comillas
                            if (i == 5 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 13 || i == 14
                                    || i == 21 || i == 22 || i == 23 || i == 24 || i == 25 || i == 27 || i == 28
                                    || i == 30) {
                                stringBuilder.append("?, ");
                                args.add(valorNumerico(splito[i]));
                            } else {
                                stringBuilder.append("?, ");
                                args.add(splito[i]);
                            }
                        }
                        stringBuilder.append("''");
                    }else{      //borrar todo lo importado si la linea tiene un fallo?
                        // The line is skipped and later lines are still imported. A 30-field line,
                        // for example, sets camposMeds to 30 for the toast.
                        flagLongitudLineaMeds =true;
                        camposMeds = splito.length;
                        continue;
                    }

                    stringBuilder.append(");");
                    // Values are bound as arguments, so text containing quotes or commas cannot
                    // change the statement.
                    db.execSQL(stringBuilder.toString(), args.toArray());

                }
                // The reader is only closed on this path; after an IOException it is left to the
                // catch.
                brmeds.close();
            } catch (IOException e) {
                e.printStackTrace();
                flagParaToast=false;
                flagDatosNoMetidosMeds =true;
            }
            // Without setTransactionSuccessful, endTransaction rolls back every insert made for
            // this file.
            if (!flagDatosNoMetidosMeds) db.setTransactionSuccessful();
            db.endTransaction();
            // The database is closed after the transaction ends, so each section gets a new one
            // from its helper.
            db.close();
        }
        //----------------------------------------------------------------------------------------------

        //---------------------------------LEER TXT DE ENFERMEDADES--------------------------
        FileReader filehist = null;
        try {
            filehist= new FileReader(histFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //leer si el archivo existe
        if (filehist == null) {
            // Recorded so onPostExecute can report the missing history file. Reading continues
            // with the tests file.
            flagNoHayEnfermedades=true;
        }else{

            //obtener la información del archivo y de la DB:
            BufferedReader brhist= new BufferedReader(filehist);
            // Six target columns: five text fields plus usuario.
            String s="INSERT INTO historial_db (enfermedad, tipoEnfermedad, pronostico, infoExtra, nombreMedicamento, usuario) values(";
            String[] splito;
            SQLiteDatabase db = histdb.getWritableDatabase();
            db.beginTransaction();

            try {
                String line;
                //para cada linea del archivo
                while ((line = brhist.readLine()) != null) {

                    StringBuilder stringBuilder = new StringBuilder(s);
                    List<Object> args = new ArrayList<Object>();
                    splito = line.split("\t");

                    //6 campos: con usuario; 5 campos: sin usuario
                    if(splito.length==6) {
                        // In the 6-field form, field 5 is the user and closes the value list. "-"
                        // becomes '', and anything else is bound as text.
                        for (int i = 0; i < splito.length; i++) {
                            //usuario
                            if (i == 5) {
                                if(splito[i].equals("-"))
                                    stringBuilder.append("''");
                                else {
                                    stringBuilder.append("?");
                                    args.add(splito[i]);
                                }
                            } else {
                                stringBuilder.append("?, ");
                                args.add(splito[i]);
                            }
                        }
                    }else if(splito.length==5) {
                        // The 5-field form has no user field. Each value gets "?, ", and the ''
                        // appended afterwards closes the list as the usuario value.
                        for (int i = 0; i < splito.length; i++) {
                            stringBuilder.append("?, ");
                            args.add(splito[i]);
                        }
                        stringBuilder.append("''");
                    }else{
                        // The line is skipped and the rest of the file is still read. camposHist
                        // keeps this line's count for the toast.
                        flagLongitudLineaHist=true;
                        camposHist = splito.length;
                        continue;
                    }

                    stringBuilder.append(");");
                    db.execSQL(stringBuilder.toString(), args.toArray());
                }
                brhist.close();
            } catch (IOException e) {
                e.printStackTrace();
                flagParaToast=false;
                flagDatosNoMetidosHist =true;
            }
            // Commits only when the whole file was read, matching the medicines section.
            if (!flagDatosNoMetidosHist) db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        //----------------------------------------------------------------------------------------------

        //---------------------------------LEER TXT DE PRUEBAS DE SEGUIMIENTO--------------------------
        FileReader filepruebas = null;
        try {
            filepruebas = new FileReader(pruebasFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //leer si el archivo existe
        if (filepruebas == null) {
            flagNoHayPruebasDeSeguimiento=true;
        }else{

            //obtener la información del archivo y de la DB:
            BufferedReader brpruebas= new BufferedReader(filepruebas);
            // Fourteen target columns. Fields 10 and 11 (fecha and hora) are text, field 13 is the
            // user, and every other field is bound through valorNumerico.
            String s="INSERT INTO pruebas_db (tension_max, tension_min, pulso, azucar, hbGlicosilada, colesterol, trigliceridos, peso, temperatura, dolor, fecha, hora, otros, usuario) values(";
            String[] splito;
            SQLiteDatabase db = pruebasdb.getWritableDatabase();
            db.beginTransaction();

            try {
                String line;
                //para cada linea del archivo
                while ((line = brpruebas.readLine()) != null) {

                    StringBuilder stringBuilder = new StringBuilder(s);
                    List<Object> args = new ArrayList<Object>();
                    splito = line.split("\t");

                    //14 campos: con usuario; 13 campos: sin usuario
                    if(splito.length==14) {
                        for (int i = 0; i < splito.length; i++) {
                            // Date and time are bound as text so valorNumerico never reads them as
                            // numbers. A number such as "120" in field 0 binds as Long 120, and
                            // "36.6" in field 8 as Double 36.6.
                            if (i == 10 || i == 11) {
                                stringBuilder.append("?, ");
                                args.add(splito[i]);
                            } else if (i == 13) {
                                // "-" becomes the literal '' and adds no argument. Any other user
                                // value is bound as text and closes the list.
                                if (splito[i].equals("-"))
                                    stringBuilder.append("''");
                                else {
                                    stringBuilder.append("?");
                                    args.add(splito[i]);
                                }
                            } else {
                                stringBuilder.append("?, ");
                                args.add(valorNumerico(splito[i]));
                            }
                        }
                    }else if(splito.length==13) {
                        // The 13-field form has no user field and applies the same text and number
                        // rules. The '' added afterwards fills usuario.
                        for(int i=0;i<splito.length;i++){
                            if (i == 10 || i == 11) {
                                stringBuilder.append("?, ");
                                args.add(splito[i]);
                            } else {
                                stringBuilder.append("?, ");
                                args.add(valorNumerico(splito[i]));
                            }
                        }
                        stringBuilder.append("''");

                    }else{
                        // The line is skipped and the rest of the file is still read.
                        // camposPruebas keeps this line's count for the toast.
                        flagLongitudLineaPruebas=true;
                        camposPruebas = splito.length;
                        continue;
                    }
                    stringBuilder.append(");");
                    db.execSQL(stringBuilder.toString(), args.toArray());
                }
                brpruebas.close();
            } catch (IOException e) {
                e.printStackTrace();
                flagParaToast=false;
                flagDatosNoMetidosPruebas=true;
            }

            //cerrar db
            if (!flagDatosNoMetidosPruebas) db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        //----------------------------------------------------------------------------------------------

        //---------------------------------LEER TXT USUARIO--------------------------
        FileReader fileusuarios = null;
        try {
            fileusuarios= new FileReader(usuariosFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flagParaToast=false;
        }
        //leer si el archivo existe
        if (fileusuarios == null) {
            flagNoHayUsuarios=true;
        }else{

            //obtener la información del archivo y de la DB:
            BufferedReader brusuarios= new BufferedReader(fileusuarios);
            // Nine target columns. Any field may be "-", not only the last.
            String s="INSERT INTO usuarios_db (nombre, apellidos, fechaNacimiento, peso, estatura, sexo, emailFarmacia, emailMedico, extra) values(";
            String[]splito;
            SQLiteDatabase db = usuariosdb.getWritableDatabase();
            db.beginTransaction();

            try {
                String line;
                //para cada linea del archivo
                while ((line = brusuarios.readLine()) != null) {

                    StringBuilder stringBuilder = new StringBuilder(s);
                    List<Object> args = new ArrayList<Object>();
                    splito = line.split("\t");

                    //cada usuario tiene 9 campos
                    if(splito.length==9) {
                        for (int i = 0; i < splito.length; i++) {
                            // Every "-" field becomes the literal '' instead of a placeholder. So
                            // "Ana\t-\t…" binds "Ana", writes '' for apellidos, and passes one
                            // argument fewer.
                            if (splito[i].equals("-"))
                                stringBuilder.append("''");
                            else {
                                stringBuilder.append("?");
                                args.add(splito[i]);
                            }
                            // The comma is added after every value except the last, because this
                            // loop, unlike the others, does not bake it into each placeholder.
                            if (i!=splito.length-1) stringBuilder.append(", ");
                        }
                    }else{
                        flagLongitudLineaUsuario=true;
                        // The line is skipped and the rest of the file is still read.
                        // camposUsuario keeps this line's count for the toast.
                        camposUsuario = splito.length;
                        continue;
                    }
                    stringBuilder.append(");");
                    db.execSQL(stringBuilder.toString(), args.toArray());
                }
                brusuarios.close();

            } catch (IOException e) {
                e.printStackTrace();
                flagParaToast=false;
                flagDatosNoMetidosUsuario=true;
            }

            //cerrar db
            if (!flagDatosNoMetidosUsuario) db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        //----------------------------------------------------------------------------------------------


        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The general success toast shows only when every file was opened and read. The specific
        // toasts below can still follow it, because rejected lines do not clear flagParaToast.
        if(flagParaToast)
            Toast.makeText(mContext, mContext.getString(R.string.datosIntroducidos), Toast.LENGTH_SHORT).show();
        if(flagDatosNoMetidosMeds)
            Toast.makeText(mContext, mContext.getString(R.string.noSeHaPodidoIntroducirInfoMedicamentos), Toast.LENGTH_SHORT).show();
        if(flagDatosNoMetidosHist)
            Toast.makeText(mContext, mContext.getString(R.string.noSeHaPodidoIntroducirInfoPatologias), Toast.LENGTH_SHORT).show();
        if(flagDatosNoMetidosPruebas)
            Toast.makeText(mContext, mContext.getString(R.string.noSeHaPodidoIntroducirInfoPruebas), Toast.LENGTH_SHORT).show();
        if(flagDatosNoMetidosUsuario)
            Toast.makeText(mContext, mContext.getString(R.string.noSeHaPodidoIntroducirInfoUsuarios), Toast.LENGTH_SHORT).show();
        // Appends the field count of the last rejected line, so a 30-field medicines line shows
        // the message followed by " 30".
        if(flagLongitudLineaMeds)
            Toast.makeText(mContext, mContext.getString(R.string.infoMedicamentosTiene)+" "+camposMeds, Toast.LENGTH_SHORT).show();
        if(flagLongitudLineaHist)
            Toast.makeText(mContext, mContext.getString(R.string.infoPatologiasTiene)+" "+camposHist, Toast.LENGTH_SHORT).show();
        if(flagLongitudLineaPruebas)
            Toast.makeText(mContext, mContext.getString(R.string.infoPruebasTiene)+" "+camposPruebas, Toast.LENGTH_SHORT).show();
        if(flagLongitudLineaUsuario)
            Toast.makeText(mContext, mContext.getString(R.string.infoUsuariosTiene)+" "+camposUsuario, Toast.LENGTH_SHORT).show();
        // The missing-file toasts use the application context; the others use mContext directly.
        if(flagNoHayEnfermedades)
            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.noDatosPatologias), Toast.LENGTH_SHORT).show();
        if(flagNoHayPruebasDeSeguimiento)
            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.noDatosPruebas)+" ", Toast.LENGTH_SHORT).show();
        if(flagNoHayMedicamentos)
            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.noDatosMedicamentos)+" ", Toast.LENGTH_SHORT).show();
        if(flagNoHayUsuarios)
            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.noDatosUsuarios)+" ", Toast.LENGTH_SHORT).show();

    }
}
