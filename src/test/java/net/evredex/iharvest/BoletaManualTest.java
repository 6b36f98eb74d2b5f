/*
 * Exercises the manual ticket flow: choosing the cart and the front's machines, adding cutters
 * with their counts, and closing the ticket into hboleta and dboleta. It then covers the print
 * dialog. Print output is read from the IMPRESORA file, as CPCL by default or as EZ text once
 * Printer is DATAMAX. Sending is checked against a local test server, which appends each received
 * ticket as a tab-separated line to boletas.txt.
 */
package net.evredex.iharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.detalleManual;

public class BoletaManualTest extends PruebaBase {
    /**
     * The file is named after the configured printer id, with dashes in place of its colons. It is
     * deleted before each ticket so that any content means new output.
     */
    static final File IMPRESORA = new File(System.getProperty("java.io.tmpdir"), "00-17-AC-16-77-D7.prn");

    /** Master data, the front's machinery and an order picked; the app is on Boleta manual. */
    private void abrirBoletaManual() {
        // Cart CA-10 and cutters 7001 and 7002 are master records. The front has exactly one
        // loader, tractor and operator of each kind, so every spinner starts on the only choice.
        maquina("CA-10", "Carreta 10", "CARRETA");
        persona("7001", "Pedro Cortes", "CORTADOR");
        persona("7002", "Ana Lopez", "CORTADOR");
        enFrente("AL", "AL-3", "Alzadora Bell");
        enFrente("TR", "TR-1", "Tractor 1");
        enFrente("OAL", "4410", "Juan Perez");
        enFrente("OTR", "4420", "Luis Gomez");
        IMPRESORA.delete();
        iniciar();
        elegirOrden();
        menu(R.id.menuManual);
    }

    /**
     * Type then save; used for valid and invalid input alike, with the caller reading the errors.
     */
    private void cortador(String ficha, String cantidad) {
        escribir(R.id.manualCortador, ficha);
        escribir(R.id.manualCantidad, cantidad);
        clic(R.id.btnManualSave);
    }

    /** A new ticket for cart CA-10 with two cutters, 7001 (12) and 7002 (18). */
    private void boletaConCortadores() {
        abrirBoletaManual();
        escribir(R.id.newTiquetCarreta, "CA-10");
        clic(R.id.newTiquetContinue);
        cortador("7001", "12");
        cortador("7002", "18");
    }

    /** That ticket closed with SI; returns the print dialog. */
    private Dialog boletaCerrada() {
        // Closing asks for confirmation; answering yes saves the ticket and opens the print
        // dialog, which getLatestDialog returns.
        boletaConCortadores();
        clic(R.id.btnManualClose);
        responder(true);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks inside the dialog rather than the activity, then lets the resulting work run.
     */
    private void boton(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void nuevaBoletaPideCarretaMaquinasYOperadores() {
        abrirBoletaManual();
        clic(R.id.newTiquetContinue);
        // Continuing with no cart is refused before any machine check.
        assertEquals(app.getString(R.string.required), error(R.id.newTiquetCarreta));

        String[] mensajes = {"Debe de ingresar la ALZADORA", "Debe de ingresar el Operador ALZADORA",
                "Debe de ingresar el TRACTOR", "Debe de ingresar el Operador de TRACTOR"};
        List<ArrayList<Item>> listas = Arrays.asList(Utils.Alzadoras, Utils.OPAlzadoras, Utils.Tractores, Utils.OPTractores);
        List<ArrayList<Item>> guardadas = new ArrayList<>();
        for (ArrayList<Item> lista : listas) guardadas.add(new ArrayList<>(lista));
        for (ArrayList<Item> lista : listas) lista.clear();
        // Each pass restores list i after checking its message, so pass i finds the earlier lists
        // filled and the rest empty. Pass 0 has all four empty and reports the loader; pass 1 has
        // loaders back and reports the loader operator, and so on down to the tractor operator.
        for (int i = 0; i < mensajes.length; i++) {
            menu(R.id.menuManual);
            escribir(R.id.newTiquetCarreta, "CA-10");
            clic(R.id.newTiquetContinue);
            assertEquals(mensajes[i], ((TextView) ver(R.id.newTiquetMsg)).getText().toString());
            listas.get(i).addAll(guardadas.get(i));
        }

        menu(R.id.menuManual);
        escribir(R.id.newTiquetCarreta, "CA-99");
        clic(R.id.newTiquetContinue);
        // An unknown cart code is refused even with all machine lists filled.
        assertEquals("Codigo Invalido.  No existe.", error(R.id.newTiquetCarreta));

        escribir(R.id.newTiquetCarreta, "CA-10");
        clic(R.id.newTiquetContinue);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ManualDetailFragment);
        // The trailing 1 matches idboleta '1', which the close test queries for the first ticket.
        assertEquals("Carreta:CA-10 - 1", ((TextView) ver(R.id.manualHeader)).getText().toString());
        // The default spinner choices are copied into Utils.CurrentTiquet when the detail screen
        // opens.
        assertEquals("TR-1", Utils.CurrentTiquet.getTractor());
        assertEquals("4410", Utils.CurrentTiquet.getOPAlzadora());
    }

    @Test
    public void cortadoresSeAgreganValidanQuitanYLeen() {
        boletaConCortadores();
        ListView lista = ver(R.id.manualList);
        // The list shows the newest cutter first, so 7002, entered last, is at position 0.
        assertEquals(2, lista.getCount());
        assertEquals("7002", ((detalleManual) lista.getItemAtPosition(0)).getFicha());

        cortador("", "5");
        assertEquals("Debe de ingresar", error(R.id.manualCortador));
        cortador("9999", "5");
        assertEquals("Codigo Invalido.", error(R.id.manualCortador));
        cortador("7001", "");
        assertEquals("Debe de ingresar", error(R.id.manualCantidad));
        // 12 and 18 were accepted, but 51 is over the maximum. None of these four attempts changes
        // the list count.
        cortador("7001", "51");
        assertEquals("Cantidad es invalida. MAX", error(R.id.manualCantidad));
        assertEquals(2, lista.getCount());

        // Deleting row 0 with a yes removes 7002 and leaves 7001.
        clicFila(R.id.manualList, 0);
        responder(true);
        assertEquals(1, lista.getCount());
        assertEquals("7001", ((detalleManual) lista.getItemAtPosition(0)).getFicha());

        // The footer opens the code reader, and the read value fills the cutter field.
        clic(R.id.manualFooter);
        leerCodigo("7002");
        assertEquals("7002", ((TextView) ver(R.id.manualCortador)).getText().toString());
    }

    @Test
    public void cerrarGuardaLaBoletaYAbreLaImpresion() {
        Dialog impresion = boletaCerrada();
        // impreso is 0 right after closing, before any print or send.
        assertEquals("7001|F10|L03|CA-10|TR-1|4420|AL-3|4410|5001|0", consulta("iHarvestTRX.db",
                "SELECT NoOrden, finca, lote, carreta, tractor, optractor, alzadora, opalzadora, apuntador, impreso FROM hboleta WHERE idboleta = '1'"));
        // dboleta gets one row per cutter with its count.
        assertEquals("7001|12\n7002|18", consulta("iHarvestTRX.db", "SELECT ficha, cantidad FROM dboleta WHERE idboleta = '1' ORDER BY ficha"));
        Spinner impresoras = impresion.findViewById(R.id.printPrinters);
        // The printer spinner starts on the configured printer's id, in its colon form.
        assertEquals("00:17:AC:16:77:D7", ((Item) impresoras.getSelectedItem()).getId());

        // With no Impresoras value the printer list is empty. Close is then refused with a toast
        // before any confirmation, so no responder call is needed.
        Utils.config.remove("Impresoras");
        menu(R.id.menuManual);
        escribir(R.id.newTiquetCarreta, "CA-10");
        clic(R.id.newTiquetContinue);
        clic(R.id.btnManualClose);
        assertEquals("No hay impresoras configuradas", toast());
    }

    @Test
    public void imprimeCpclEnZebraYDocumentoEzEnOtras() throws Exception {
        Dialog impresion = boletaCerrada();
        // Sending is off here, so only the print file is produced.
        Utils.useOnlineServices = false;
        boton(impresion, R.id.printButtonOK);
        esperar(() -> IMPRESORA.length() > 0);
        String cpcl = archivo(IMPRESORA);
        // 12 + 18 gives Total Unadas: 30. The cutters share the row at y 230 in two columns at x
        // 30 and 230, newest first. The barcode data ends with ficha~cantidad pairs and <END>.
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 750 1\r\nTEXT 0 3 30 10 Envio de Cana: 1"));
        assertTrue(cpcl, cpcl.contains("TEXT 0 2 30 200 Total Unadas: 30\r\n"));
        assertTrue(cpcl, cpcl.contains("TEXT 0 2 30 230 7002     18\r\nTEXT 0 2 230 230 7001     12\r\n"));
        assertTrue(cpcl, cpcl.endsWith("7002~18~7001~12~<END>\r\nENDPDF\r\nPRINT\r\n"));

        // The second closed ticket carries number 2. With DATAMAX the output switches to EZ text
        // with plain \n line ends.
        impresion = boletaCerrada();
        Utils.config.setProperty("Printer", "DATAMAX");
        boton(impresion, R.id.printButtonOK);
        // The wait is for the closing {AHEAD:200}, so the checks read a finished document rather
        // than one still being written.
        esperar(() -> archivo(IMPRESORA).endsWith("{AHEAD:200}"));
        String ez = archivo(IMPRESORA);
        assertTrue(ez, ez.startsWith("{FORM:MF204}\nT,10,30,MF107,Envio de Cana: 2"));
        assertTrue(ez, ez.contains("T,200,30,MF204,Total Unadas: 30\nT,230,30,MF204,7002     18\nT,230,230,MF204,7001     12\n"));
        assertTrue(ez, ez.contains("B,PDF417,270,210,8,6,ECN~1.0~2~"));
    }

    @Test
    public void imprimirEnviaYEnviarVuelveAEnviar() throws Exception {
        Dialog impresion = boletaCerrada();
        iniciarServidor();
        File recibidas = new File(datosServidor, "boletas.txt");
        TextView mensaje = impresion.findViewById(R.id.printMessage);
        assertEquals(View.VISIBLE, impresion.findViewById(R.id.sendButtonOK).getVisibility());

        // With the server up, printing also sends the ticket: the message turns green and
        // Utils.CurrentTiquet is cleared.
        boton(impresion, R.id.printButtonOK);
        esperar(() -> "Datos Enviados".equals(mensaje.getText().toString()));
        assertEquals(app.getColor(R.color.green), ((ColorDrawable) mensaje.getBackground()).getColor());
        assertNull(Utils.CurrentTiquet);
        // The fields come in the order of wsPostBoleta's form: hhid 101, type ECN and idboleta 1
        // first, with the ticket data sixth.
        String[] boleta = archivo(recibidas).split("\t");
        assertEquals("101", boleta[0]);
        assertEquals("ECN", boleta[1]);
        assertEquals("1", boleta[2]);
        assertTrue(boleta[5], boleta[5].startsWith("ECN~1.0~1~") && boleta[5].endsWith("~30~7002~18~7001~12~<END>\n"));

        // Blanking the message makes the next wait see a fresh "Datos Enviados". The send button
        // posts again, so a second line is expected, and printing once more gives a third.
        mensaje.setText("");
        boton(impresion, R.id.sendButtonOK);
        esperar(() -> "Datos Enviados".equals(mensaje.getText().toString()));
        assertEquals(2, archivo(recibidas).split("\n").length);

        boton(impresion, R.id.printButtonOK);
        esperar(() -> archivo(recibidas).split("\n").length == 3);
    }

    @Test
    public void enviarConElServidorCaido() throws Exception {
        Dialog impresion = boletaCerrada();
        iniciarServidor();
        // With the server stopped, the send fails and the message turns red.
        servidor.stop(0);
        servidor = null;
        TextView mensaje = impresion.findViewById(R.id.printMessage);
        boton(impresion, R.id.sendButtonOK);
        esperar(() -> "NO LOGRO ENVIAR AL SERVIDOR".equals(mensaje.getText().toString()));
        assertEquals(app.getColor(R.color.red), ((ColorDrawable) mensaje.getBackground()).getColor());
    }
}
