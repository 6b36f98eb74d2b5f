package datamaxoneil.printer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Datamax-O'Neil SDK's EZ document (not served by any registry). It builds
 * its data from the calls made on it, one line each, in a plain format of its own:
 * "{FORM:name}", "T,row,col,font,text", "B,PDF417,row,col,a,b,data" and "{END}".
 */
public class DocumentEZ {
    private final StringBuilder data = new StringBuilder();
    private final String defaultFont;

    public DocumentEZ(String defaultFont) {
        this.defaultFont = defaultFont;
        data.append("{FORM:").append(defaultFont).append("}\n");
    }

    public void writeText(String text, int row, int col) {
        writeText(text, row, col, null);
    }

    public void writeText(String text, int row, int col, ParametersEZ parameters) {
        String font = parameters != null && !parameters.getFont().isEmpty() ? parameters.getFont() : defaultFont;
        data.append("T,").append(row).append(',').append(col).append(',').append(font).append(',').append(text).append('\n');
    }

    public void writeBarCodePDF417(String text, int row, int col, int a, int b) {
        data.append("B,PDF417,").append(row).append(',').append(col).append(',').append(a).append(',').append(b).append(',').append(text).append('\n');
    }

    public byte[] getDocumentData() {
        return (data + "{END}\n").getBytes(StandardCharsets.UTF_8);
    }
}
