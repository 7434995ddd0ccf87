/*
 * Static data access for the usuarios_db table through a Usuarios_DB helper held in one shared
 * field, so crearDB must run before any other method. Reads map result columns by position into
 * Usuario or UsuarioYEstatura objects, or hand back names or a raw cursor. New users take two
 * steps: nuevoUsuario inserts a blank row flagged 'nuevoUsuario' and returns its _id, then
 * actualizaUsuarios fills that row and clears the flag. Deletion is by _id.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Usuarios_Metodos {
	
	/**
	 * Shared by every method and null until crearDB assigns it, so any other call made first
	 * throws a NullPointerException.
	 */
	private static Usuarios_DB database;
	
	/**
	 * Each call replaces the shared helper. The helper is also returned so the caller can use it
	 * directly.
	 */
	static Usuarios_DB crearDB (Context context) {
		database = new Usuarios_DB(context);
		return database;
	}
	
	/**
	 * Collects column 1 of every row, which is the name column in the positional mapping used
	 * below. An empty table gives an empty list.
	 */
	static ArrayList<String> dameUsuariosEnArray () {
		ArrayList<String> usuarios = new ArrayList<String>();
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM usuarios_db", null);
		while(c.moveToNext()) {
			usuarios.add(c.getString(1));
		}
		return usuarios;
	}

	/**
	 * Hands back the open cursor over all rows, so the caller reads it and closes it.
	 */
	static Cursor dameUsuariosEnCursor () {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM usuarios_db", null);
		return c;
	}
	
	/**
	 * Maps columns by position: 0 to the id, 1 to nombre, and so on through 10 to extra. The
	 * table's column order must match the insert list in nuevoUsuario. Returns null when no row
	 * has this id.
	 */
	static Usuario cargaUsuarioExistente(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT * FROM usuarios_db WHERE _id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        Usuario u = null;
        if (cursor.moveToNext()) {
            u = new Usuario();
            u.setId(cursor.getLong(0));
            u.setNombre(cursor.getString(1));
            u.setApellidos(cursor.getString(2));
            u.setFechaNacimiento(cursor.getString(3));
            u.setPeso(cursor.getString(4));
            u.setEstatura(cursor.getString(5));
            u.setSexo(cursor.getString(6));
            u.setFlag(cursor.getString(7));
            u.setEmailFarmacia(cursor.getString(8));
            u.setEmailMedico(cursor.getString(9));
            u.setExtra(cursor.getString(10));
        }
        return u;
    }

    /**
     * Binds the nine values in the same order as the placeholders. It also sets flag to '', which
     * takes the row out of nuevoUsuario's placeholder lookup.
     */
    public static void actualizaUsuarios(long rowid, Usuario u) {
        SQLiteDatabase db =  database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE usuarios_db SET nombre = ?, " +
                                                    "apellidos = ?, " +
                                                    "fechaNacimiento = ?, " +
                                                    "peso = ?, " +
                                                    "estatura = ?, " +
                                                    "sexo = ?, " +
                                                    "flag = '', " +
                                                    "emailFarmacia = ?, " +
                                                    "emailMedico = ?, " +
                                                    "extra = ?" +
                                                    " WHERE _id = " + rowid,
                    new Object[] { u.getNombre(), u.getApellidos(), u.getFechaNacimiento(), u.getPeso(),
                            u.getEstatura(), u.getSexo(), u.getEmailFarmacia(), u.getEmailMedico(), u.getExtra() });
        } catch (Exception ignored) { }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts an all-empty row whose flag is 'nuevoUsuario', then finds its generated _id by
     * matching that flag case-insensitively. Returns -1 when no flagged row is found. The lookup
     * takes the first flagged row, so the returned id is the new row's only if every earlier
     * placeholder was already cleared by actualizaUsuarios.
     */
    public static int nuevoUsuario() {
        SQLiteDatabase db =  database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO usuarios_db (nombre, " +
                                                "apellidos, " +
                                                "fechaNacimiento, " +
                                                "peso, " +
                                                "estatura, " +
                                                "sexo, " +
                                                "flag, " +
                                                "emailFarmacia, " +
                                                "emailMedico, " +
                                                "extra" + ")" +
                                                " VALUES ('', '', '', '', '', '', 'nuevoUsuario', '', '', '')");
        } catch (Exception ignored) { }
        db.setTransactionSuccessful();
        db.endTransaction();
        String sql = "SELECT _id FROM usuarios_db WHERE flag = 'nuevoUsuario' COLLATE NOCASE";
        Cursor c = db.rawQuery(sql, null);
        int r = -1;
        if (c.moveToNext()) {
            r = c.getInt(0);
        }
        c.close();
        return r;
    }

    /**
     * Removes the row with this id. An id that matches no row leaves the table unchanged.
     */
    public static void borrarUsuario(long idUsuario) {
        SQLiteDatabase db =  database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM usuarios_db WHERE _id = " + idUsuario);
        } catch (Exception ignored) { }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The name is bound as a parameter rather than spliced into the SQL. If several rows share the
     * name, the first row the cursor yields is used; null if none match.
     */
    public static Usuario dameUsuarioPorNombre(String nombreUsuario) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT * FROM usuarios_db WHERE nombre = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(nombreUsuario) });
        Usuario u = null;
        if (cursor.moveToNext()) {
            u = new Usuario();
            u.setId(cursor.getLong(0));
            u.setNombre(cursor.getString(1));
            u.setApellidos(cursor.getString(2));
            u.setFechaNacimiento(cursor.getString(3));
            u.setPeso(cursor.getString(4));
            u.setEstatura(cursor.getString(5));
            u.setSexo(cursor.getString(6));
            u.setFlag(cursor.getString(7));
            u.setEmailFarmacia(cursor.getString(8));
            u.setEmailMedico(cursor.getString(9));
            u.setExtra(cursor.getString(10));
        }
        return u;
    }

    /**
     * Selects only nombre and estatura, so indexes 0 and 1 here refer to those two columns, not to
     * the table's positions.
     */
    public static ArrayList<UsuarioYEstatura> dameUsuariosConEstatura() {
        ArrayList<UsuarioYEstatura> usuarios = new ArrayList<UsuarioYEstatura>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT nombre, " +
                                        "estatura FROM usuarios_db", null);
        while(c.moveToNext()) {
            UsuarioYEstatura usuario = new UsuarioYEstatura();
            usuario.setNombre(c.getString(0));
            usuario.setEstatura(c.getString(1));
            usuarios.add(usuario);
        }
        return usuarios;
    }
}
