/*
 * Holds one mechanised-detail record for display: two constructors fill the same nine fields, and
 * the getters hand them back, with the cleaner pair filtered on the way out. medetailCustomAdapter
 * reads the autovolteo, tractor, optractor, cosechadora and opcosechadora values from it.
 */
package net.evredex.iharvest.Classes;

/**
 * Clase que maneja el objecto detallemecanizado,
 * se usa para organizar la informcion del detalle en pantalla
 */
public class detalleMecanizado {

    private int id;
    private String carreta;
    private String tractor;
    private String optractor;
    private String cosechadora;
    private String opcosechadora;
    private String autovolteo;
    private String cleaner;
    private String opcleaner;

    /**
     * The seven-argument form sets cleaner and opcleaner to empty strings rather than leaving them
     * null, so their getters return "" for records built this way.
     */
    public detalleMecanizado(int id, String carreta, String tractor, String optractor, String cosechadora, String opcosechadora, String autovolteo){
        this.id = id;
        this.carreta = carreta;
        this.tractor = tractor;
        this.optractor = optractor;
        this.cosechadora = cosechadora;
        this.opcosechadora = opcosechadora;
        this.autovolteo = autovolteo;
        this.cleaner = "";
        this.opcleaner = "";

    }

    public detalleMecanizado(int id, String carreta, String tractor, String optractor, String cosechadora, String opcosechadora, String autovolteo, String cleaner, String opcleaner){
        this.id = id;
        this.carreta = carreta;
        this.tractor = tractor;
        this.optractor = optractor;
        this.cosechadora = cosechadora;
        this.opcosechadora = opcosechadora;
        this.autovolteo = autovolteo;
        this.cleaner = cleaner;
        this.opcleaner = opcleaner;

    }

    public int getId() {
        return id;
    }

    public String getCarreta() {
        return carreta;
    }

    public String getTractor() {
        return tractor;
    }

    public String getOpTractor() {return optractor;}

    public String getCosechadora() {return cosechadora;}

    public String getOpcosechadora() {return opcosechadora;}

    public String getAutoVolteo() {return autovolteo;}

    /**
     * Returns "" when the field is null or holds the text "null"; otherwise removes every
     * occurrence of "SIN", so "SIN" gives "" and "SIN12" gives "12", while a value without it
     * comes back as is.
     */
    public String getCleaner() {return (cleaner != null && !cleaner.equals("null")) ? cleaner.replace("SIN","") : "";}
    public String getOpCleaner() {return (opcleaner != null && !opcleaner.equals("null")) ? opcleaner.replace("SIN","") : "";}
}
