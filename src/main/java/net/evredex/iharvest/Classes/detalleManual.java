package net.evredex.iharvest.Classes;

/**
 * Clase que maneja el objecto detallemanual,
 * se usa para organizar la informcion del detalle en pantalla
 */
public class detalleManual {

    private String fecha;
    private String ficha;
    private double cantidad;

    /**
     * The quantity is stored as a double but read back only through getCantidad as an int.
     */
    public detalleManual(String fecha, String ficha, double cantidad){
        this.fecha = fecha;
        this.ficha = ficha;
        this.cantidad = cantidad;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFicha() {
        return ficha;
    }

    /**
     * The cast truncates toward zero: 12.9 gives 12 and -2.5 gives -2.
     */
    public int getCantidad() {return (int)cantidad;}
}
