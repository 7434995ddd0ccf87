/*
 * Holds the measurements of one reading; Pruebas_Lista reads them back with a user's height from
 * UsuarioYEstatura. No constructor sets anything, so an unset int or double field stays 0 and an
 * unset text field stays null until its setter runs.
 */
package minovan.maangata.com.minovan;

/**
 * Plain holder for one row of pruebas_db. Its fields mirror the columns apart from _id and flag.
 */
public class Pruebas {

    /**
     * Blood pressure is kept as two whole numbers, the high reading and the low one.
     */
    private int tension_max;
    private int tension_min;
    private int pulso;
    private int azucar;
    /**
     * Decimal values use double, so a value like 6.5 is kept as it is; the integer fields drop any
     * fraction before they get here.
     */
    private double hbGlicosilada;
    private int colesterol;
    private int trigliceridos;
    /**
     * Weight is a double here, while Usuario keeps its weight as text.
     */
    private double peso;
    private double temperatura;
    private int dolor;
    /**
     * Date and time are plain strings; nothing in this class parses or checks their format.
     */
    private String fecha;
    private String hora;
    private double otros;
    /**
     * The owner is stored by name, not by id, so renaming a user has to carry its readings over to
     * the new name, as Usuarios_Ficha does through Loader_ActualizarUsuario.
     */
    private String usuario;

    //getters y setters
    public int getTension_max() {
        return tension_max;
    }

    public void setTension_max(int tension_max) {
        this.tension_max = tension_max;
    }

    public int getTension_min() {
        return tension_min;
    }

    public void setTension_min(int tension_min) {
        this.tension_min = tension_min;
    }

    public int getPulso() {
        return pulso;
    }

    public void setPulso(int pulso) {
        this.pulso = pulso;
    }

    public int getAzucar() {
        return azucar;
    }

    public void setAzucar(int azucar) {
        this.azucar = azucar;
    }

    public double getHbGlicosilada() {
        return hbGlicosilada;
    }

    public void setHbGlicosilada(double hbGlicosilada) {
        this.hbGlicosilada = hbGlicosilada;
    }

    public int getColesterol() {
        return colesterol;
    }

    public void setColesterol(int colesterol) {
        this.colesterol = colesterol;
    }

    public int getTrigliceridos() {
        return trigliceridos;
    }

    public void setTrigliceridos(int trigliceridos) {
        this.trigliceridos = trigliceridos;
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public double getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(double temperatura) {
        this.temperatura = temperatura;
    }

    public int getDolor() {
        return dolor;
    }

    public void setDolor(int dolor) {
        this.dolor = dolor;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public double getOtros() {
        return otros;
    }

    public void setOtros(double otros) {
        this.otros = otros;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
