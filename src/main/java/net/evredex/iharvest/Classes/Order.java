/*
 * Holds one work order as plain values for display: the constructor copies its thirteen arguments
 * into private fields, and the getters return them unchanged. Nothing is validated or converted,
 * so null strings and any numbers pass straight through to whoever reads them. OrderCustomAdapter
 * reads the order number, finca, lote, date-time, farm name and frente from it to fill a list row.
 */
package net.evredex.iharvest.Classes;

/**
 * Clase que maneja las ordenes de trabajo descargadas,
 * se usa para mostrarlas en pantalla
 */
public class Order   {

    private int _id;
    private int _OrderNumber;
    private String _DateTime;
    private String _Finca;
    private String _Lote;
    private int _Actividad;
    private String _Estado;
    private String _NombreFinca;
    private int _Tipo;
    private String _CentroCosto;
    private String _FrenteC;
    private String _Empresa;
    private String _TEXTO;

    /**
     * Argument order matters here: several neighbouring parameters are all String, so swapping two
     * of them still compiles but stores each value under the wrong getter.
     */
    public Order(int id, int orderNumber, String dateTime, String finca, String lote,
                 int actividad, String estado, String nombreFinca, int tipo, String centroCosto,
                 String frenteC, String empresa, String texto){

        _id = id;
        _OrderNumber = orderNumber;
        _DateTime = dateTime;
        _Finca = finca;
        _Lote = lote;
        _Actividad = actividad;
        _Estado = estado;
        _NombreFinca = nombreFinca;
        _Tipo = tipo;
        _CentroCosto = centroCosto;
        _FrenteC = frenteC;
        _Empresa = empresa;
        _TEXTO = texto;

    }

    public int get_id() {
        return _id;
    }

    public int get_OrderNumber() {
        return _OrderNumber;
    }

    public String get_DateTime() {
        return _DateTime;
    }

    public String get_Finca() {return _Finca;}

    public String get_Lote() {return _Lote;}

    public int get_Actividad() {return _Actividad;}

    public String get_Estado() {return _Estado;}

    public String get_NombreFinca() {return _NombreFinca;}

    public int get_Tipo() {return _Tipo;}

    public String get_CentroCosto() {return _CentroCosto;}

    public String get_FrenteC() {return _FrenteC;}

    public String get_Empresa() {return _Empresa;}

    public String get_TEXTO() {return _TEXTO;}

    /**
     * _TEXTO is the only field that can change after construction; every other value stays as the
     * constructor set it.
     */
    public void set_TEXTO(String _TEXTO) {this._TEXTO = _TEXTO;}
}
