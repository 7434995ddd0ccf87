package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file usuarios_db at schema version 1.
 */
public class Usuarios_DB extends SQLiteOpenHelper {

    // Lo que guarda una fecha de nacimiento sin poner (Async_Informe la compara con este texto)
    private String clickAqui;

    public Usuarios_DB(Context context) {
        super(context, "usuarios_db", null, 1);
        clickAqui = context.getString(R.string.clickAqui);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is a contract: Usuarios_Metodos, Async_Exportar and Async_Importar read by
        // position. Export calls getString(i).equals("") on every column but flag, so those
        // default to '' and never hold null.
        db.execSQL("CREATE TABLE usuarios_db (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", nombre TEXT DEFAULT '', apellidos TEXT DEFAULT '', fechaNacimiento TEXT DEFAULT ''" +
                ", peso TEXT DEFAULT '', estatura TEXT DEFAULT '', sexo TEXT DEFAULT '', flag TEXT" +
                ", emailFarmacia TEXT DEFAULT '', emailMedico TEXT DEFAULT '', extra TEXT DEFAULT '')");
        // Seeds the owner of the other three databases' sample rows, so the users spinners of the
        // forms are never empty. null lets AUTOINCREMENT assign _id.
        db.execSQL("INSERT INTO usuarios_db VALUES (null, ?, '', ?, '', '', '', '', '', '', '')",
                new Object[] { "UsuarioX", clickAqui });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
