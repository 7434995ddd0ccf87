package minovan.maangata.com.minovan;

/**
 * A user's name and height (Usuarios_Metodos.dameUsuariosConEstatura), for the BMI in Pruebas_Lista.
 */
public class UsuarioYEstatura extends Usuario {
}
