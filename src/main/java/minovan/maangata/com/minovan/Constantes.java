/*
 * Holds app-wide constants that screens share. They cover the user name that stands for every
 * user, two selector values for deleting a user, request codes for activity results, loader IDs
 * and one PendingIntent request code. Senders and receivers compare against these same values, so
 * changing one changes which handler reacts.
 */
package minovan.maangata.com.minovan;

public class Constantes {

    /**
     * Compared against user names to select all users at once rather than one.
     */
    public static final String USUARIO_TODOS = "Todos";
    public static final int SELECTOR_BORRAR_TODO_DE_USUARIO = 20;
    public static final int SELECTOR_BORRAR_USUARIO_Y_CONSERVAR = 21;
    /**
     * Every request code here is below 65536, the limit for codes started through a support
     * Fragment.
     */
    public static final int REQUEST_CODE_NUEVO_USUARIO = 8768;
    public static final int REQUEST_PARA_VOLVER_DESDE_NUEVO_MEDICAMENTO = 2080;
    /**
     * This and REQUEST_CODE_VOLVER_A_MAIN share the value 1, so a result handler that sees both
     * cannot tell them apart by the code alone.
     */
    public static final int REQUEST_CODE_PRUEBA_NUEVO = 1;
    public static final int REQUEST_CODE_VOLVER_A_MAIN = 1;
    public static final int REQUEST_CODE_MED_NUEVO = 2;
    public static final int REQUEST_CODE_HIST_NUEVO = 4;
    public static final int REQUEST_CODE_VOLVER_A_HISTMEDS = 1234;
    public static final int REQUEST_TRAS_EDITAR_UN_REGISTRO = 9876;
    public static final int CODIGO_HISTORIAL_A_MEDICAMENTOS = 3865;

    /**
     * Loader IDs name loaders inside one LoaderManager, and initLoader with an ID already in use
     * reuses that loader. Every ID listed below is distinct.
     */
    public static final int CARGANDO_UI_PRUEBAS_LISTA_LOADER_ID = 5551;
    public static final int ACTUALIZAR_PRUEBAS_LOADER_ID = 6661;
    public static final int ACTUALIZAR_PRUEBAS_TRAS_EDITAR_LOADER_ID = 4441;
    public static final int ELIMINANDO_PRUEBA_LOADER_ID = 7771;
    public static final int CREANDO_PRUEBA_NUEVA_LOADER_ID = 8881;

    public static final int ELIMINANDO_HISTORIAL_INCLUYENDO_MEDS_LOADER_ID = 881;
    public static final int INICIANDO_UI_HISTORIAL_NUEVO_LOADER_ID = 771;
    public static final int ACTUALIZANDO_HISTORIAL_LOADER_ID = 991;

    public static final int CARGAR_MEDS_POR_ENFERMEDAD_LOADER_ID = 55;
    public static final int INICIANDO_UI_MEDICAMENTO_NUEVO_LOADER_ID = 221;
    public static final int ACTUALIZAR_MEDICAMENTOS_NUEVO_LOADER_ID = 9991;

    public static final int ACTUALIZA_USUARIO_LOADER_ID = 99911;
    public static final int DAME_USUARIOS_LOADER_ID = 2221;
    public static final int DAME_USUARIOS_PARA_INFORME_LOADER_ID = 66611;
    public static final int DAME_USUARIOS_Y_ESTATURA_LOADER_ID = 55511;
    public static final int CARGA_USUARIO_EXISTENTE_LOADER_ID = 1111;

    public static final int ELIMINAR_MED_Y_CARGAR_UI_MEDS_FRAGMENT_LOADER_ID = 441;
    public static final int ACTUALIZA_MEDS_LOADER_ID = 22;
    public static final int CARGA_MEDICAMENTOS_LOADER_ID = 77;

    public static final int DAME_LAS_ENFERMEDADES_LOADER_ID = 111;
    public static final int ELIMINAR_CASO_HISTORIAL_LOADER_ID = 66;
    public static final int CARGA_HISTORIALES_LOADER_ID = 88;

    public static final int CREANDO_MED_POR_ID_LOADER_ID = 33;
    public static final int ELIMINAR_MEDICAMENTO_LOADER_ID = 44;
    public static final int AÑADIR_A_LISTACOMPRA_Y_REINICIAR_UI_LOADER_ID = 331;
    public static final int CREA_UN_MEDICAMENTO_LOADER_ID = 3331;

    public static final int INICIANDO_UI_METODOS_FRAGMENT_LOADER_ID = 551;
    public static final int ENCUENTRA_EL_CN_LOADER_ID = 99;
    public static final int INICIANDO_UI_LISTADELACOMPRA_LOADER_ID = 661;
    public static final int CREANDO_UN_CASO_HISTORIAL_LOADER_ID = 11;

    public static final int ELIMINAR_USUARIO_CON_TODO_LOADER_ID = 77711;
    public static final int ELIMINAR_USUARIO_LOADER_ID = 88811;

    /**
     * For PendingIntent, reusing a request code with an equal Intent returns the existing
     * PendingIntent rather than a new one.
     */
    public static final int idPendingIntentListaCompra = 777777;

}
