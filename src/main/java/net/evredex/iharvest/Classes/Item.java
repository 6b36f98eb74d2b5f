package net.evredex.iharvest.Classes;

/**
 * Clase que maneja un elemento de lista (maquina, persona o impresora),
 * se usa en los spinners y listas de pantalla
 */
public class Item {

    /**
     * id is what lookups compare, in Utils.AlistExists and when a spinner selection is restored;
     * the description is only shown.
     */
    private String id;
    private String description;

    public Item(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
