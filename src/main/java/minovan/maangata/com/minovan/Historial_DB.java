/*
 * Opens the SQLite database "historial_db" at schema version 2. On first install it creates a
 * single table of the same name with a sample row. When upgrading from version 1 it adds the
 * usuario column.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Historial_DB extends SQLiteOpenHelper{

    public Historial_DB(Context context) {
        super(context, "historial_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE historial_db (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                " , enfermedad TEXT DEFAULT '-', tipoEnfermedad TEXT DEFAULT '-', pronostico TEXT DEFAULT '-', infoExtra TEXT DEFAULT '-', nombreMedicamento TEXT DEFAULT '-', flag TEXT DEFAULT '-', usuario TEXT DEFAULT '-')");
        // Values are positional, so they must follow the column order of the CREATE statement;
        // null for _id lets AUTOINCREMENT assign the key.
        db.execSQL("INSERT INTO historial_db VALUES (null, 'Enfermedad ejemplo', 'Aguda', 'pronostico', 'Información extra ejemplo', 'Nombre del medicamento', '', 'UsuarioX')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows kept from version 1 get NULL in usuario, since this column has no '-' default; ADD
        // COLUMN appends it last, matching the column order of a freshly created table.
        if (oldVersion < 2){
            //actualizar db si es vesión 1 añadiendo un campo extra tipo TEXT
            db.execSQL("ALTER TABLE historial_db ADD COLUMN usuario TEXT");
        }
    }


}
