/*
 * Opens the pruebas_db database at schema version 2. A fresh install runs onCreate, which builds
 * the full table including usuario and inserts one starting row. A database from version 1 runs
 * onUpgrade instead, which adds the usuario column.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Pruebas_DB extends SQLiteOpenHelper {

    public Pruebas_DB(Context context) {
        super(context, "pruebas_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions here, with _id at 0, azucar at 4, otros at 13 and usuario at 15, are
        // the indexes that Pruebas_Fragment passes as valores.
        db.execSQL("CREATE TABLE pruebas_db (_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", tension_max INT DEFAULT 0" +
                ", tension_min INT DEFAULT 0" +
                ", pulso INT DEFAULT 0" +
                ", azucar INT DEFAULT 0" +
                ", hbGlicosilada REAL DEFAULT 0.0" +
                ", colesterol INT DEFAULT 0" +
                ", trigliceridos INT DEFAULT 0" +
                ", peso REAL DEFAULT 0.0" +
                ", temperatura REAL DEFAULT 00." +
                ", dolor INT DEFAULT 0" +
                ", fecha TEXT DEFAULT '14/01/1925'" +
                ", hora TEXT DEFAULT '3:00'" +
                ", otros REAL DEFAULT 0" +
                ", flag TEXT " +
                ", usuario TEXT)");

        // A null _id lets AUTOINCREMENT assign the key.
        db.execSQL("INSERT INTO pruebas_db VALUES (null, 120, 0, 0, 0, 0.0, 0, 0, 0.0, 0.0, 0, '14/01/1925', '3:00', 0, null, 'UsuarioX')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 2){
            db.execSQL("ALTER TABLE pruebas_db ADD COLUMN usuario TEXT");
        }
    }

}
