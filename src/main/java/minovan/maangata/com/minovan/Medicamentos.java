/*
 * Holds one medication's data as plain private fields, each read and written through a getter and
 * setter pair, with no checks or logic. The schedule slots, their check flags, the psychotropic
 * and narcotic marks and the purchase-notification values are stored as ints, not booleans, and
 * times and dates are stored as Strings, so callers decide their format and meaning.
 */
package minovan.maangata.com.minovan;

public class Medicamentos
{
    private int id;
    private String usuario;
    private String nombreCom;
    private String principioActivo;
    /**
     * Stored as an int; the entry dialog in MainActivity only accepts six-digit values from 600000
     * to 999999 before starting its lookup.
     */
    private int codigoNacional;
    private String dosis;
    /**
     * A double, so a dose can be a fraction of a unit, such as 0.5.
     */
    private double nComprxToma;
    private String unidadXToma;
    /**
     * One int for each daily time slot (morning, lunch, dinner, night), each with a matching check
     * field and alarm-time String below.
     */
    private int mañana;
    private int comida;
    private int cena;
    private int noche;
    private int checkMañana;
    private int checkComida;
    private int checkCena;
    private int checkNoche;
    /**
     * Alarm times are kept as text, so nothing here checks their format.
     */
    private String horaAlarmaMañana;
    private String horaAlarmaComida;
    private String horaAlarmaCena;
    private String horaAlarmaNoche;
    /**
     * Dates are Strings too, so comparing or sorting them depends on how callers format them.
     */
    private String fechaFinEnvase;
    private String fechaUltimaCompra;
    private String enfermedad;
    private String comentarios;
    private String funcion;
    /**
     * A duration is split into an amount and a separate unit String, read together.
     */
    private int duracionCantidad;
    private String duracionUnidad;
    private int psicotropo;
    private int estupefaciente;
    /**
     * The package size is likewise an amount paired with a unit String.
     */
    private int tamañoEnvase;
    private String tamañoEnvaseUnidad;
    private int notificacionCompraEnvase;
    private int checkCompraEnvase;

    public String getUsuario()
    {
        return usuario;
    }

    public void setUsuario(String usuario)
    {
        this.usuario = usuario;
    }

    public String getNombreCom()
    {
        return nombreCom;
    }

    public void setNombreCom(String nombreCom)
    {
        this.nombreCom = nombreCom;
    }

    public String getPrincipioActivo()
    {
        return principioActivo;
    }

    public void setPrincipioActivo(String principioActivo)
    {
        this.principioActivo = principioActivo;
    }

    public String getDosis()
    {
        return dosis;
    }

    public void setDosis(String dosis)
    {
        this.dosis = dosis;
    }

    public double getnComprxToma()
    {
        return nComprxToma;
    }

    public void setnComprxToma(double nComprxToma)
    {
        this.nComprxToma = nComprxToma;
    }

    /**
     * Returns the same int field as getMañana; the is-prefix does not turn it into a boolean.
     */
    public int isMañana()
    {
        return mañana;
    }

    public void setMañana(int mañana)
    {
        this.mañana = mañana;
    }

    /**
     * Duplicates getComida further down, returning the same int.
     */
    public int isComida()
    {
        return comida;
    }

    public void setComida(int comida)
    {
        this.comida = comida;
    }

    public int isCena()
    {
        return cena;
    }

    public void setCena(int cena)
    {
        this.cena = cena;
    }

    public String getEnfermedad()
    {
        return enfermedad;
    }

    public void setEnfermedad(String enfermedad)
    {
        this.enfermedad = enfermedad;
    }

    /**
     * Same int as getNoche; both names stay usable for callers.
     */
    public int isNoche()
    {
        return noche;
    }

    public void setNoche(int noche)
    {
        this.noche = noche;
    }

    public String getDuracionUnidad()
    {
        return duracionUnidad;
    }

    public void setDuracionUnidad(String duracionUnidad)
    {
        this.duracionUnidad = duracionUnidad;
    }

    public int getDuracionCantidad()
    {
        return duracionCantidad;
    }

    public void setDuracionCantidad(int duracionCantidad)
    {
        this.duracionCantidad = duracionCantidad;
    }

    public String getFuncion()
    {
        return funcion;
    }

    public void setFuncion(String funcion)
    {
        this.funcion = funcion;
    }

    /**
     * Second reader for the morning slot, identical to isMañana.
     */
    public int getMañana()
    {
        return mañana;
    }

    public int getComida()
    {
        return comida;
    }

    public int getCena()
    {
        return cena;
    }

    public int getNoche()
    {
        return noche;
    }

    public String getUnidadXToma()
    {
        return unidadXToma;
    }

    public void setUnidadXToma(String unidadXToma)
    {
        this.unidadXToma = unidadXToma;
    }

    public String getComentarios()
    {
        return comentarios;
    }

    public void setComentarios(String comentarios)
    {
        this.comentarios = comentarios;
    }

    public int getPsicotropo()
    {
        return psicotropo;
    }

    public void setPsicotropo(int psicotropo)
    {
        this.psicotropo = psicotropo;
    }

    public int getEstupefaciente()
    {
        return estupefaciente;
    }

    public void setEstupefaciente(int estupefaciente)
    {
        this.estupefaciente = estupefaciente;
    }

    public String getFechaUltimaCompra()
    {
        return fechaUltimaCompra;
    }

    public void setFechaUltimaCompra(String fechaUltimaCompra)
    {
        this.fechaUltimaCompra = fechaUltimaCompra;
    }

    public String getHoraAlarmaMañana()
    {
        return horaAlarmaMañana;
    }

    public void setHoraAlarmaMañana(String horaAlarmaMañana)
    {
        this.horaAlarmaMañana = horaAlarmaMañana;
    }

    public String getHoraAlarmaComida()
    {
        return horaAlarmaComida;
    }

    public void setHoraAlarmaComida(String horaAlarmaComida)
    {
        this.horaAlarmaComida = horaAlarmaComida;
    }

    public String getHoraAlarmaCena()
    {
        return horaAlarmaCena;
    }

    public void setHoraAlarmaCena(String horaAlarmaCena)
    {
        this.horaAlarmaCena = horaAlarmaCena;
    }

    public String getHoraAlarmaNoche()
    {
        return horaAlarmaNoche;
    }

    public int getCheckMañana()
    {
        return checkMañana;
    }

    public void setCheckMañana(int checkMañana)
    {
        this.checkMañana = checkMañana;
    }

    public int getCheckComida()
    {
        return checkComida;
    }

    public void setCheckComida(int checkComida)
    {
        this.checkComida = checkComida;
    }

    public int getCheckCena()
    {
        return checkCena;
    }

    public void setCheckCena(int checkCena)
    {
        this.checkCena = checkCena;
    }

    public int getCheckNoche()
    {
        return checkNoche;
    }

    public void setCheckNoche(int checkNoche)
    {
        this.checkNoche = checkNoche;
    }

    /**
     * Setter for the night alarm time, kept apart from its getter above.
     */
    public void setHoraAlarmaNoche(String horaAlarmaNoche)
    {
        this.horaAlarmaNoche = horaAlarmaNoche;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Only sets the field in memory; nothing here keeps the id unique.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public int getTamañoEnvase()
    {
        return tamañoEnvase;
    }

    public void setTamañoEnvase(int tamañoEnvase)
    {
        this.tamañoEnvase = tamañoEnvase;
    }

    public String getTamañoEnvaseUnidad()
    {
        return tamañoEnvaseUnidad;
    }

    public void setTamañoEnvaseUnidad(String tamañoEnvaseUnidad)
    {
        this.tamañoEnvaseUnidad = tamañoEnvaseUnidad;
    }

    public int getNotificacionCompraEnvase()
    {
        return notificacionCompraEnvase;
    }

    public void setNotificacionCompraEnvase(int notificacionCompraEnvase)
    {
        this.notificacionCompraEnvase = notificacionCompraEnvase;
    }

    public String getFechaFinEnvase()
    {
        return fechaFinEnvase;
    }

    public void setFechaFinEnvase(String fechaFinEnvase)
    {
        this.fechaFinEnvase = fechaFinEnvase;
    }

    public int getCodigoNacional()
    {
        return codigoNacional;
    }

    public void setCodigoNacional(int codigoNacional)
    {
        this.codigoNacional = codigoNacional;
    }

    public int getCheckCompraEnvase()
    {
        return checkCompraEnvase;
    }

    public void setCheckCompraEnvase(int checkCompraEnvase)
    {
        this.checkCompraEnvase = checkCompraEnvase;
    }

    /**
     * Declared with a void return type, so this is an ordinary method, not a constructor; new
     * Medicamentos() uses the default constructor and does not call it.
     */
    public void Medicamentos()
    {

    }
}
