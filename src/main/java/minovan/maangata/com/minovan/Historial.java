/*
 * Holds one medical history entry as six text values, read and written only through paired getters
 * and setters with no checks, so any field stays null until set. The fields parallel the text
 * columns of historial_db other than flag.
 */
package minovan.maangata.com.minovan;

public class Historial {

    private String usuario;
    private String enfermedad;
    private String infoExtra;
    /**
     * The accent is part of the field and accessor names, unlike the pronostico database column.
     */
    private String pronóstico;
    private String tipoEnfermedad;
    private String nombreMedicamento;

    //getters y setters
    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getEnfermedad() {
        return enfermedad;
    }

    public void setEnfermedad(String enfermedad) {
        this.enfermedad = enfermedad;
    }

    public String getInfoExtra() {
        return infoExtra;
    }

    public void setInfoExtra(String infoExtra) {
        this.infoExtra = infoExtra;
    }

    public String getPronóstico() {
        return pronóstico;
    }

    public void setPronóstico(String pronóstico) {
        this.pronóstico = pronóstico;
    }

    public String getTipoEnfermedad() {
        return tipoEnfermedad;
    }

    public void setTipoEnfermedad(String tipoEnfermedad) {
        this.tipoEnfermedad = tipoEnfermedad;
    }

    public String getNombreMedicamento() {
        return nombreMedicamento;
    }

    public void setNombreMedicamento(String nombreMedicamento) {
        this.nombreMedicamento = nombreMedicamento;
    }



    /**
     * This has a return type, so it is an ordinary method that does nothing, not a constructor;
     * objects come from the implicit no-argument constructor.
     */
    public void Historial(){
    }
}
