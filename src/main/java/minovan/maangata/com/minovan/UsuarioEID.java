package minovan.maangata.com.minovan;

/**
 * A user's id and name, for the drawer. getUsuario and setUsuario are the name.
 */
public class UsuarioEID extends Usuario {

    public String getUsuario() {
        return getNombre();
    }

    public void setUsuario(String usuario) {
        setNombre(usuario);
    }
}
