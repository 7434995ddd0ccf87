/*
 * Carries one user between usuarios_db and the screens: Usuarios_Ficha fills the form from it and
 * writes the edited text back into it before saving, and UsuarioEID and UsuarioYEstatura reuse its
 * fields for the drawer and for the BMI.
 */
package minovan.maangata.com.minovan;

/**
 * Plain holder for one row of usuarios_db. Every field is text, as the table keeps it: an unset
 * birth date holds the clickAqui text and the height is whole centimetres as digits, or "".
 */
public class Usuario {

    /**
     * The row's _id; it has a setter and no getter here.
     */
    private long id;
    private String nombre;
    private String apellidos;
    /**
     * Either a dd/MM/yyyy date written by the form's date picker or the clickAqui text when none
     * was chosen.
     */
    private String fechaNacimiento;
    private String peso;
    private String estatura;
    private String sexo;
    /**
     * The flag column is the only one with no '' default, so it may hold null, and the export
     * leaves it out of its empty-string checks.
     */
    private String flag;
    private String emailFarmacia;
    private String emailMedico;
    private String extra;

    //getters y setters
    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public String getEstatura() {
        return estatura;
    }

    public void setEstatura(String estatura) {
        this.estatura = estatura;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEmailFarmacia() {
        return emailFarmacia;
    }

    public void setEmailFarmacia(String emailFarmacia) {
        this.emailFarmacia = emailFarmacia;
    }

    public String getEmailMedico() {
        return emailMedico;
    }

    public void setEmailMedico(String emailMedico) {
        this.emailMedico = emailMedico;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
