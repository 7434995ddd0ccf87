/*
 * A static data-access layer for the medicamentos_db table. One shared Medicamentos_DB handle, set
 * by crearDB, serves reads that map a row to a Medicamentos object or return cursors, and writes
 * that run inside transactions. Adding a medicine takes two steps. First nuevoMedicamento inserts
 * an empty row tagged with flag 'nuevoMed' and returns its _id. Then actualizaMeds fills that row
 * and sets flag to '-', so the next nuevoMedicamento finds only its own new row. Methods that
 * return a Cursor leave closing it to the caller.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Medicamentos_Metodos {

    /**
     * Every method below reads this field, and it is null until crearDB runs, so crearDB must be
     * called before any other method here.
     */
    private static Medicamentos_DB database;

    /**
     * Each call builds a new helper and replaces the shared one, so all later calls use the helper
     * made from the most recent context.
     */
    static Medicamentos_DB crearDB(Context context) {
        database = new Medicamentos_DB(context);
        return database;
    }

    /**
     * Returns the first row whose _id equals id_med as a Medicamentos, or null when no row
     * matches; the cursor is closed before returning in both cases.
     */
    public static Medicamentos medicamento(long id_med) {
        SQLiteDatabase db = database.getReadableDatabase();

        String consulta = "SELECT * FROM medicamentos_db WHERE _id = " + id_med;
        Cursor c = db.rawQuery(consulta, null);

        Medicamentos medicamento = null;
        if (c.moveToNext()) {
            medicamento = new Medicamentos();
            // Columns are read by position, so these indexes must follow the table's column order;
            // index 32 is not read, and usuario comes from index 33.
            medicamento.setId(c.getInt(0));
            medicamento.setNombreCom(c.getString(1));
            medicamento.setPrincipioActivo(c.getString(2));
            medicamento.setFuncion(c.getString(3));
            medicamento.setDuracionUnidad(c.getString(4));
            medicamento.setDosis(c.getString(5));
            medicamento.setnComprxToma(c.getDouble(6));
            medicamento.setUnidadXToma(c.getString(7));
            medicamento.setMañana(c.getInt(8));
            medicamento.setComida(c.getInt(9));
            medicamento.setCena(c.getInt(10));
            medicamento.setNoche(c.getInt(11));
            medicamento.setDuracionCantidad(c.getInt(12));
            medicamento.setComentarios(c.getString(13));
            medicamento.setPsicotropo(c.getInt(14));
            medicamento.setEstupefaciente(c.getInt(15));
            medicamento.setEnfermedad(c.getString(16));
            medicamento.setFechaUltimaCompra(c.getString(17));
            medicamento.setHoraAlarmaMañana(c.getString(18));
            medicamento.setHoraAlarmaComida(c.getString(19));
            medicamento.setHoraAlarmaCena(c.getString(20));
            medicamento.setHoraAlarmaNoche(c.getString(21));
            medicamento.setCheckMañana(c.getInt(22));
            medicamento.setCheckComida(c.getInt(23));
            medicamento.setCheckCena(c.getInt(24));
            medicamento.setCheckNoche(c.getInt(25));
            medicamento.setTamañoEnvase(c.getInt(26));
            medicamento.setTamañoEnvaseUnidad(c.getString(27));
            medicamento.setNotificacionCompraEnvase(c.getInt(28));
            medicamento.setCodigoNacional(c.getInt(29));
            medicamento.setFechaFinEnvase(c.getString(30));
            medicamento.setCheckCompraEnvase(c.getInt(31));
            medicamento.setUsuario(c.getString(33));
        }
        c.close();

        return medicamento;
    }

    /**
     * Overwrites the columns of the row whose _id is id_med with the values in med; an id with no
     * row updates nothing.
     */
    public static void actualizaMeds(long id_med, Medicamentos med){
        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();

        try {
            // Numbers are pasted into the SQL text, while the 16 text columns use ? placeholders,
            // so the placeholders must stay in the same order as valores below or text lands in
            // the wrong columns; setting flag to '-' clears the 'nuevoMed' tag that
            // nuevoMedicamento searches for.
            String sql = "UPDATE medicamentos_db " +
                    "SET nombreComercial = ?, " +
                    "nombrePA = ?, " +
                    "funcion = ?, " +
                    "duracionUnidad = ?, " +
                    "dosis = ?, " +
                    "nComprxToma = " + med.getnComprxToma() + ", " +
                    "unidadXToma = ?, " +
                    "mañana = " + med.getMañana() + ", " +
                    "comida = " + med.getComida() + ", " +
                    "cena = " + med.getCena() + ", " +
                    "noche = " + med.getNoche() + ", " +
                    "duracionCantidad = " + med.getDuracionCantidad() + ", " +
                    "comentarios = ?, " +
                    "psicotropo = " + med.getPsicotropo() + ", " +
                    "estupefaciente = " + med.getEstupefaciente() + ", " +
                    "enfermedad = ?, " +
                    "fechaultimacompra = ?, " +
                    "horaAlarmaMañana = ?, " +
                    "horaAlarmaComida = ?, " +
                    "horaAlarmaCena = ?, " +
                    "horaAlarmaNoche = ?, " +
                    "checkMañana = " + med.getCheckMañana() + ", " +
                    "checkComida = " + med.getCheckComida() + ", " +
                    "checkCena = " + med.getCheckCena() + ", " +
                    "checkNoche = " + med.getCheckNoche() + ", " +
                    "tamañoEnvase = " + med.getTamañoEnvase() + ", " +
                    "tamañoEnvaseUnidad = ?, " +
                    "notificacionCompraEnvase = " + med.getNotificacionCompraEnvase() + ", " +
                    "codigoNacional = " + med.getCodigoNacional() + ", " +
                    "fechaFinEnvase = ?, " +
                    "aparecerEnNotifCompra = " + med.getCheckCompraEnvase() + ", " +
                    "flag = '-', " +
                    "usuario = ?" +
                    " WHERE _id = " + id_med;

            // Los textos van como parámetros para que las comillas no rompan la sentencia
            Object[] valores = new Object[] {
                    String.valueOf(med.getNombreCom()),
                    String.valueOf(med.getPrincipioActivo()),
                    String.valueOf(med.getFuncion()),
                    String.valueOf(med.getDuracionUnidad()),
                    String.valueOf(med.getDosis()),
                    String.valueOf(med.getUnidadXToma()),
                    String.valueOf(med.getComentarios()),
                    String.valueOf(med.getEnfermedad()),
                    String.valueOf(med.getFechaUltimaCompra()),
                    String.valueOf(med.getHoraAlarmaMañana()),
                    String.valueOf(med.getHoraAlarmaComida()),
                    String.valueOf(med.getHoraAlarmaCena()),
                    String.valueOf(med.getHoraAlarmaNoche()),
                    String.valueOf(med.getTamañoEnvaseUnidad()),
                    String.valueOf(med.getFechaFinEnvase()),
                    String.valueOf(med.getUsuario())};

            // Any exception from execSQL is caught below, so the method returns normally and the
            // transaction is still marked successful and ended.
            db.execSQL(sql, valores);
        } catch (Exception e) {
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns an open cursor over every row and column; the caller must close it.
     */
    public static Cursor todoMeds(){
        SQLiteDatabase db = database.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM medicamentos_db", null);
        return c;
    }

    public static Cursor todoMedsConUsuario(String usuarioActivo){
        SQLiteDatabase db = database.getReadableDatabase();

        String consulta = "SELECT * FROM medicamentos_db WHERE usuario = ?";
        // String.valueOf turns a null user into the text "null", so the argument array never holds
        // a null and the query then matches rows whose usuario is that text.
        Cursor c = db.rawQuery(consulta, new String[] {String.valueOf(usuarioActivo)});

        return c;
    }

    public static Cursor soloEnfermedades() {
        SQLiteDatabase db = database.getReadableDatabase();

        // There is no DISTINCT, so the same enfermedad appears once for each medicine that has it,
        // null values included; the caller closes the cursor.
        Cursor c = db.rawQuery("SELECT enfermedad FROM medicamentos_db", null);
        return c;
    }

    /**
     * Returns the _id of the row tagged 'nuevoMed', or -1 when the lookup finds no such row.
     */
    public static int nuevoMedicamento (){
        int id_med = -1;
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();

        try {
            // Every field starts as empty text, including numeric ones, and flag gets the
            // 'nuevoMed' tag that the lookup below uses to find this row.
            String sql = "INSERT INTO medicamentos_db (nombreComercial, nombrePA, funcion, duracionUnidad, dosis, nComprXToma, unidadXToma, mañana, comida, cena, noche, duracionCantidad, comentarios, psicotropo, estupefaciente, enfermedad, fechaultimacompra, horaAlarmaMañana, horaAlarmaComida, horaAlarmaCena, horaAlarmaNoche, checkMañana, checkComida, checkCena, checkNoche, tamañoEnvase, tamañoEnvaseUnidad, notificacionCompraEnvase, codigoNacional, fechaFinEnvase, aparecerEnNotifCompra, flag, usuario) VALUES ('', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 'nuevoMed', '')";
            db.execSQL(sql);
        } catch (Exception e) {
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // COLLATE NOCASE makes the tag match ignore case; if several rows still carry the tag,
        // only the first row returned is used.
        String consulta = "SELECT _id FROM medicamentos_db WHERE flag = 'nuevoMed' COLLATE NOCASE";

        Cursor c = db.rawQuery(consulta, null);

        if(c.moveToNext()){
            id_med = c.getInt(0);
        }
        c.close();

        return id_med;
    }

    static Cursor dameLosMedicamentosPorEnfermedad(String enfermedad){
        SQLiteDatabase db = database.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM medicamentos_db WHERE enfermedad = ?", new String[] {String.valueOf(enfermedad)});

        return c;
    }

    static Cursor dameLosMedicamentosPorListaDeCompra(){
        SQLiteDatabase db = database.getReadableDatabase();

        // actualizaMeds writes aparecerEnNotifCompra from getCheckCompraEnvase, so this returns
        // the medicines marked for the purchase list.
        String consulta = "SELECT * FROM medicamentos_db WHERE aparecerEnNotifCompra = 1";

        Cursor c = db.rawQuery(consulta, null);
        return c;
    }

    /**
     * Deletes the row whose _id is id_med; an id with no row deletes nothing.
     */
    public static void borrarMedicamento(long id_med){
        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();
        try{
            db.execSQL("DELETE FROM medicamentos_db WHERE _id = " + id_med);
        }catch(Exception e){}
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
