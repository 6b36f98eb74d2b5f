package datamaxoneil.printer;

/**
 * Stand-in for the Datamax-O'Neil SDK's EZ print parameters: only the font is used.
 */
public class ParametersEZ {
    private String font = "";

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }
}
