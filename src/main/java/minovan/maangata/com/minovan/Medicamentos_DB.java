/*
 * Creates and versions the SQLite database behind the medication list: one table, medicamentos_db,
 * whose column order is read by position elsewhere (the list adapter reads index 1 for the trade
 * name, 6 for the dose per intake, 8 to 11 for the four intake flags, and 16, 30, 31 and 33). A
 * fresh install builds the full schema, including usuario, and inserts one sample row. An existing
 * version 1 database gets usuario added by onUpgrade; ALTER TABLE appends it as the last column,
 * so it also ends up at position 33.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Medicamentos_DB extends SQLiteOpenHelper {

    public Medicamentos_DB(Context context){
        // Version 2 makes SQLiteOpenHelper call onUpgrade on a version 1 file, while onCreate runs
        // only when no database file exists yet.
        super(context,"medicamentos_db", null, 2);
    }

//v2: añadido usuario

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The sample row supplies all 34 columns by position, with null letting AUTOINCREMENT pick
        // _id. Its nComprxToma of 2, with the morning, lunch and dinner flags at 1 and night at 0,
        // makes its list row show 2, 2, 2 and 0.
        db.execSQL("CREATE TABLE medicamentos_db (_id INTEGER PRIMARY KEY" +
            " AUTOINCREMENT, nombreComercial, nombrePA TEXT DEFAULT 'Principio Activo', " +
            "funcion TEXT DEFAULT 'Funcion', duracionUnidad TEXT DEFAULT 'Tiempo'," +
            "dosis TEXT DEFAULT 'X mg', nComprxToma REAL '0', unidadXToma TEXT DEFAULT '-', " +
            "mañana INTEGER DEFAULT '0', comida INTEGER DEFAULT '0'," +
            "cena INTEGER DEFAULT '0', noche INTEGER DEFAULT '0', " +
            "duracionCantidad INTEGER DEFAULT '0', comentarios TEXT DEFAULT '-', " +
            "psicotropo INTEGER DEFAULT '0', estupefaciente INTEGER DEFAULT '0', " +
            "enfermedad TEXT DEFAULT '-', fechaultimacompra TEXT, " +
            "horaAlarmaMañana TEXT, horaAlarmaComida TEXT, horaAlarmaCena TEXT, horaAlarmaNoche TEXT, " +
            "checkMañana INTEGER DEFAULT '0', checkComida INTEGER DEFAULT '0', " +
            "checkCena INTEGER DEFAULT '0', checkNoche INTEGER DEFAULT '0', " +
            "tamañoEnvase INTEGER DEFAULT '0', tamañoEnvaseUnidad TEXT DEFAULT '-', " +
            "notificacionCompraEnvase INTEGER DEFAULT '0', codigoNacional INTEGER DEFAULT '0', " +
            "fechaFinEnvase TEXT, aparecerEnNotifCompra INTEGER DEFAULT '0'," +
            "flag TEXT DEFAULT '-', usuario TEXT)");

        //v2: anadido user (33)
        db.execSQL("INSERT INTO medicamentos_db VALUES (null, 'Medicamento ejemplo', " +
                "'Ejemplo', 'Función ejemplo', 'mes', '500 mg', 2, 'ml', 1, " +
                "1, 1, 0, 2, '-', 0, 0, '-', '', '', '', '', '', 0, 0, 0, 0, 0," +
                " '-', 0, 0, '1/01/2021', 0, '-', 'UsuarioX')");
    }

    //Estado v1
     //null, nombreComercial = "",nombrePA = "",
     //funcion = "",duracionUnidad = "",dosisString = "",
     //nComprxToma,unidadXToma,
     //mañana, comida, cena, noche,duracionCantidad,
     //comentarios, psicotropo, estupefaciente
     //enfermedad, fechaUltimaCompra
     //horaAlarmaMañana, horaAlarmaComida, horaAlarmaCena, horaAlarmaNoche
     //checkMañana, checkComida, checkCena, checkNoche, tamañoEnvase, tamañoEnvaseUnidad
     //notificacionCompraEnvase, codigoNacional, fechaFinEnvase, aparecerEnNotifCompra, flag

    //Version 2
    //ON UPGRADE
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
                db.execSQL("ALTER TABLE medicamentos_db ADD COLUMN usuario TEXT");
        }

    }
}
