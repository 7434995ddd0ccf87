/*
 * Reads and writes rows of the pruebas_db table through one static helper, so crearDB must run
 * before any other method. nuevaPrueba inserts an empty row tagged with the 'nuevoMed' flag and
 * returns its _id. actualizaPruebas then fills that row by id and clears the flag. prueba reads
 * one row back into a Pruebas object, and borrarPruebas deletes a row by id. The two listing
 * methods return cursors that stay open for the caller to close.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Pruebas_Metodos {

    /**
     * Shared by every method and null until crearDB assigns it, so any earlier call throws
     * NullPointerException.
     */
    private static Pruebas_DB database;

    static Pruebas_DB crearDB(Context c){
        database = new Pruebas_DB(c);
        return database;
    }

    public static Pruebas prueba(long id){
        SQLiteDatabase db = database.getReadableDatabase();
        Pruebas pruebas = null;
        // Columns are read by position, so this relies on the table's order: 0 is _id, 1 to 13 the
        // measurements, 14 the flag and 15 usuario. With no matching row the loop body is skipped
        // and null is returned.
        Cursor c= db.rawQuery("SELECT * FROM pruebas_db WHERE _id = "+id,null);
        if(c.moveToNext()){
            pruebas =new Pruebas();
            pruebas.setTension_max(c.getInt(1));
            pruebas.setTension_min(c.getInt(2));
            pruebas.setPulso(c.getInt(3));
            pruebas.setAzucar(c.getInt(4));
            pruebas.setHbGlicosilada(c.getDouble(5));
            pruebas.setColesterol(c.getInt(6));
            pruebas.setTrigliceridos(c.getInt(7));
            pruebas.setPeso(c.getDouble(8));
            pruebas.setTemperatura(c.getDouble(9));
            pruebas.setDolor(c.getInt(10));
            pruebas.setFecha(c.getString(11));
            pruebas.setHora(c.getString(12));
            pruebas.setOtros(c.getDouble(13));
            // la columna 14 es el flag
            pruebas.setUsuario(c.getString(15));
        }
        c.close();
        db.close();
        return pruebas;
    }

    public static void actualizaPruebas(long id, Pruebas pruebas){
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try{
            // Numbers are joined into the SQL text, while fecha, hora and usuario are bound as
            // arguments. String.valueOf turns a null field into the text "null". Clearing flag
            // removes the marker that nuevaPrueba searches for.
            db.execSQL("UPDATE pruebas_db set tension_max = " + pruebas.getTension_max() + ", " +
                    "tension_min = " + pruebas.getTension_min() + ", " +
                    "pulso = " + pruebas.getPulso() + ", " +
                    "azucar = " + pruebas.getAzucar() + ", " +
                    "hbGlicosilada = " + pruebas.getHbGlicosilada() + ", " +
                    "colesterol = " + pruebas.getColesterol() + ", " +
                    "trigliceridos = " + pruebas.getTrigliceridos() + ", " +
                    "peso = " + pruebas.getPeso() + ", " +
                    "temperatura = " + pruebas.getTemperatura() + ", " +
                    "dolor = " + pruebas.getDolor() + ", " +
                    "fecha = ?, " +
                    "hora = ?, " +
                    "otros = " + pruebas.getOtros() + ", " +
                    "flag = '', " +
                    "usuario = ? " +
                    "WHERE _id = "+ id,
                    new Object[]{String.valueOf(pruebas.getFecha()), String.valueOf(pruebas.getHora()),
                            String.valueOf(pruebas.getUsuario())});
        }catch (Exception e){
            // hubo un error
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static Cursor todoPruebas (){
        SQLiteDatabase db = database.getReadableDatabase();
        // The cursor and its connection stay open, and closing them is left to the caller.
        return db.rawQuery("SELECT * FROM pruebas_db",null);
    }

    public static Cursor todoPruebasConUsuario (String usuario){
        SQLiteDatabase db = database.getReadableDatabase();
        // A null usuario becomes the text "null", so it matches rows holding that text instead of
        // throwing.
        return db.rawQuery("SELECT * FROM pruebas_db WHERE usuario = ?", new String[]{String.valueOf(usuario)});
    }

    public static int nuevaPrueba(){
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try{
            db.execSQL("INSERT INTO pruebas_db (tension_max, tension_min, pulso, azucar, hbGlicosilada, " +
                    "colesterol, trigliceridos, peso, temperatura, dolor, fecha, hora, otros, flag, usuario) " +
                    "VALUES ('', '', '', '', '', '', '', '', '', '', '', '', '', 'nuevoMed', '')");
        }catch (Exception e){
            // hubo un error
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        // Finds the row inserted above by its marker. A row never saved keeps its marker too, so
        // the newest marked row, the one just inserted, is taken.
        Cursor c= db.rawQuery("SELECT _id FROM pruebas_db WHERE flag = 'nuevoMed' COLLATE NOCASE ORDER BY _id DESC",null);
        // Stays -1 when no marked row is found, for example if the insert above failed.
        int id = -1;
        if(c.moveToNext()){
            id = c.getInt(0);
        }
        c.close();

        return id;
    }

    public static void borrarPruebas(long id){
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try{
            // An id with no row deletes nothing and raises no error.
            db.execSQL("DELETE FROM pruebas_db WHERE _id = "+ id);
        }catch (Exception e){
            // hubo un error
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
