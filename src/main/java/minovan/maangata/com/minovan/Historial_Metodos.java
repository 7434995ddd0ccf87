/*
 * Static SQLite helpers for the historial_db table. crearDB stores one shared Historial_DB, and
 * every other method opens it for reading or writing, so crearDB must run first. Rows can be read
 * by id into a Historial, listed in full or by user, updated, deleted, or inserted blank. A new
 * row is marked with flag 'nuevoHist' so its generated _id can be found right after the insert,
 * and actualizaHistorial resets the flag to ''.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Historial_Metodos {

    /**
     * Replaced on each crearDB call; every method uses whichever helper was stored last.
     */
    private static Historial_DB database;

    static Historial_DB crearDB(Context context) {
        database = new Historial_DB(context);
        return database;
    }

    public static Historial historial_caso(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        Historial historial = null;

        String sql = "SELECT * FROM historial_db WHERE _id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is read, and with no match the method returns null.
        if (cursor.moveToNext()) {
            historial = new Historial();
            // Fields are read by position, so the column order of historial_db must match these
            // indexes.
            historial.setEnfermedad(cursor.getString(1));
            historial.setTipoEnfermedad(cursor.getString(2));
            historial.setPronóstico(cursor.getString(3));
            historial.setInfoExtra(cursor.getString(4));
            historial.setNombreMedicamento(cursor.getString(5));
            historial.setUsuario(cursor.getString(7));
            //la columna 6 (flag) no se lee
        }
        cursor.close();
        return historial;
    }

    public static void actualizaHistorial(long id, Historial hist) {

        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();

        try {
            String queryMod = "UPDATE historial_db"
                    + " set enfermedad = ?"
                    + ", tipoEnfermedad = ?"
                    + ", pronostico = ?"
                    + ", infoExtra = ?"
                    + ", nombreMedicamento = ?"
                    + ", flag = ''"
                    + ", usuario = ?"
                    + " WHERE _id = " + id;
            // String.valueOf turns a null field into the text "null" rather than SQL NULL.
            db.execSQL(queryMod, new Object[]{
                    String.valueOf(hist.getEnfermedad()),
                    String.valueOf(hist.getTipoEnfermedad()),
                    String.valueOf(hist.getPronóstico()),
                    String.valueOf(hist.getInfoExtra()),
                    String.valueOf(hist.getNombreMedicamento()),
                    String.valueOf(hist.getUsuario())});
        } catch (Exception e) {
        }
        // The transaction is marked successful even after the catch block swallows an exception,
        // so endTransaction commits whatever ran.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static Cursor todoHist() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM historial_db", null);
        return c;
    }

    // Solo muestra los Historiales correspondientes al usuario
    public static Cursor todoHistConUsuario(String usuario) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM historial_db WHERE usuario = ? COLLATE NOCASE",
                new String[]{String.valueOf(usuario)});
        return c;
    }

    public static Cursor soloEnfermedades() {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT enfermedad FROM historial_db";
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    public static int nuevoHistorial(){
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO historial_db" +
                    " (enfermedad, tipoEnfermedad, pronostico, infoExtra, nombreMedicamento, flag, usuario)" +
                    " VALUES ('', '', '', '', '', 'nuevoHist', '')");
        } catch (Exception e) {
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Returns the id of the first row the query yields that is still flagged 'nuevoHist', or
        // -1 if there is none. If an earlier row still carries the flag, this can be that row's
        // id.
        Cursor c = db.rawQuery("SELECT _id FROM historial_db" +
                " WHERE flag = 'nuevoHist' COLLATE NOCASE", null);
        int idNuevo = -1;
        if (c.moveToNext()) {
            idNuevo = c.getInt(0);
        }
        c.close();
        return idNuevo;
    }

    public static void borrarHistorial(long id) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();

        try {
            db.execSQL("DELETE FROM historial_db WHERE _id = " + id);
        } catch (Exception e) {
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

}
