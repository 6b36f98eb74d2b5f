/*
 * Exercises the mechanized ticket flow. Carts are queued as waiting hboleta rows with impreso 2,
 * and machine rows are added to dboletam. Each machine row records the harvester, tractor,
 * autovolteo and cleaner together with their operators. Closing can first require a pre-ticket
 * code. The tests also cover the CPCL and EZ output in the shared IMPRESORA file and how
 * useCleaner and PDFNoClean shape the cleaner fields. A last test posts the ticket to the test
 * server.
 */
package net.evredex.iharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evredex.iharvest.Classes.Item;

public class BoletaMecanizadaTest extends PruebaBase {
    /**
     * Shares the manual test's file, so both read output for the same configured printer.
     */
    static final File IMPRESORA = BoletaManualTest.IMPRESORA;

    /**
     * A test may call abrirMecanizada several times; the flag seeds master records only on the
     * first call. A fresh test instance starts with it false again.
     */
    private boolean sembrado;

    /** Master carts, the front's machinery (once) and an order picked; the app is on Boleta mecanizada. */
    private void abrirMecanizada() {
        if (!sembrado) sembrar();
        // Deleted on every open so each later wait for output sees only the new ticket.
        IMPRESORA.delete();
        iniciar();
        elegirOrden();
        menu(R.id.menuMecanizada);
    }

    private void sembrar() {
        sembrado = true;
        maquina("CA-10", "Carreta 10", "CARRETA");
        maquina("CA-11", "Carreta 11", "CARRETA");
        enFrente("CO", "CO-7", "Cosechadora 7");
        enFrente("TR", "TR-1", "Tractor 1");
        enFrente("AV", "AV-9", "AutoVolteo 9");
        enFrente("CL", "CL-1", "Cleaner 1");
        enFrente("OCO", "4430", "Mario Diaz");
        enFrente("OCO", "4431", "Rosa Diaz");
        enFrente("OTR", "4420", "Luis Gomez");
        enFrente("OCL", "4440", "Eva Ruiz");
    }

    /**
     * Typing a cart and continuing queues it as waiting; the caller checks the error or the list.
     */
    private void enEspera(String carreta) {
        escribir(R.id.newCarreta, carreta);
        clic(R.id.newCarretaContinue);
    }

    private String mensaje() {
        return ((TextView) ver(R.id.newTiquetMecaMsg)).getText().toString();
    }

    /** Cart CA-10 waiting, opened, with the given number of machine rows. */
    private void detalleConFilas(int cantidad) {
        abrirMecanizada();
        enEspera("CA-10");
        clicFila(R.id.carreta_list, 0);
        for (int i = 0; i < cantidad; i++) clic(R.id.newTiquetMecaContinue);
    }

    /**
     * Closing from the footer needs a yes; the print dialog that follows is returned.
     */
    private Dialog cerrar() {
        clic(R.id.mecaFooter);
        responder(true);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void carretasEnEsperaSeValidanYQuedanGuardadas() {
        abrirMecanizada();
        enEspera("");
        // This screen's messages differ from the manual screen's, such as the accented "Inválido"
        // on unknown codes.
        assertEquals(app.getString(R.string.requiredMessage), error(R.id.newCarreta));
        enEspera("CA-99");
        assertEquals("Codigo Inv\u00e1lido.  No existe.", error(R.id.newCarreta));
        enEspera("CA-10");
        enEspera("CA-11");
        enEspera("CA-10");
        assertEquals(app.getString(R.string.carretaAlreadyIn), error(R.id.newCarreta));
        assertEquals(2, filas(R.id.carreta_list));
        // A waiting cart is already an hboleta row: idboleta 1 and 2, order 7001, impreso 2. The
        // duplicate CA-10 adds nothing. The restart below shows the list is read back from the
        // database.
        assertEquals("1|CA-10|7001|2\n2|CA-11|7001|2", consulta("iHarvestTRX.db", "SELECT idboleta, carreta, NoOrden, impreso FROM hboleta ORDER BY _id"));

        iniciar();
        menu(R.id.menuMecanizada);
        assertEquals(2, filas(R.id.carreta_list));
    }

    @Test
    public void filasDeMaquinasSeValidanAgreganYQuitan() {
        detalleConFilas(0);
        assertEquals("CA-10", ((TextView) ver(R.id.newTiquetMecaHeader)).getText().toString());
        assertEquals(View.VISIBLE, ver(R.id.CleanerLayout).getVisibility());
        ((Spinner) ver(R.id.newTiquetMecaOPCosechadora)).setSelection(1);
        clic(R.id.newTiquetMecaContinue);
        assertEquals(1, filas(R.id.mecaItems_list));
        assertEquals("CA-10|TR-1|4420|CO-7|4431|AV-9|CL-1|4440", consulta("iHarvestTRX.db",
                "SELECT carreta, tractor, optractor, alzadora, opalzadora, avolteo, cleaner, opcleaner FROM dboletam WHERE idboleta = '1'"));

        String[] mensajes = {"Debe de ingresar la COSECHADORA", "Debe de ingresar la operador COSECHADORA",
                "Debe de ingresar el TRACTOR", "Debe de ingresar la operador TRACTOR", "Debe de ingresar el AUTO VOLTEO",
                "Debe de ingresar el Operador del Cleaner"};
        List<ArrayList<Item>> listas = Arrays.asList(Utils.Cosechadoras, Utils.OPCosechadoras, Utils.Tractores,
                Utils.OPTractores, Utils.AutoVolteos, Utils.OPCleaners);
        List<ArrayList<Item>> guardadas = new ArrayList<>();
        for (ArrayList<Item> lista : listas) guardadas.add(new ArrayList<>(lista));
        for (ArrayList<Item> lista : listas) lista.clear();
        // As in the manual test, each pass refills list i after checking its message, so pass i
        // reports the first still-empty list. The message box turns red each time. Cleaners is not
        // emptied, so the last message concerns its operator.
        for (int i = 0; i < mensajes.length; i++) {
            menu(R.id.menuMecanizada);
            clicFila(R.id.carreta_list, 0);
            clic(R.id.newTiquetMecaContinue);
            assertEquals(mensajes[i], mensaje());
            assertEquals(Color.RED, ((ColorDrawable) ver(R.id.newTiquetMecaMsg).getBackground()).getColor());
            listas.get(i).addAll(guardadas.get(i));
        }

        menu(R.id.menuMecanizada);
        clicFila(R.id.carreta_list, 0);
        // The harvester operator chosen earlier, 4431, is preselected again. Deleting the only row
        // then empties dboletam.
        assertEquals("4431", ((Item) ((Spinner) ver(R.id.newTiquetMecaOPCosechadora)).getSelectedItem()).getId());
        clicFila(R.id.mecaItems_list, 0);
        responder(true);
        assertEquals(0, filas(R.id.mecaItems_list));
        assertEquals("", consulta("iHarvestTRX.db", "SELECT * FROM dboletam"));
    }

    @Test
    public void eliminarCarretaBorraLaBoletaYVuelveALaLista() {
        detalleConFilas(2);
        assertEquals(2, filas(R.id.mecaItems_list));
        // Deleting the cart removes its hboleta row and all its dboletam rows, and returns to the
        // now empty waiting list.
        clic(R.id.btnDeleteCarreta);
        responder(true);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewMecaFragment);
        assertEquals(0, filas(R.id.carreta_list));
        assertEquals("", consulta("iHarvestTRX.db", "SELECT idboleta FROM hboleta UNION ALL SELECT idboleta FROM dboletam"));
    }

    @Test
    public void cerrarConYSinPreBoletaOConDatosAdicionales() {
        detalleConFilas(1);
        // With pre-tickets required, confirming the close asks for a code. XX-55 is refused, and
        // the ticket stays waiting (impreso 2) with no otros1.
        Utils.askPreBoleta = true;
        clic(R.id.mecaFooter);
        responder(true);
        assertEquals("Lea el codigo de la PRE-BOLETA", toast());
        leerCodigo("XX-55");
        assertEquals("PRE-BOLETA es invalida.", toast());
        assertEquals("2|", consulta("iHarvestTRX.db", "SELECT impreso, IFNULL(otros1, '') FROM hboleta"));

        clic(R.id.mecaFooter);
        responder(true);
        // PB-55 is accepted: impreso becomes 1, otros1 holds the code and the print dialog shows.
        // The ticket data carries the code after the 5001 and 1 fields.
        leerCodigo("PB-55");
        assertEquals("1|PB-55", consulta("iHarvestTRX.db", "SELECT impreso, otros1 FROM hboleta"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Utils.CurrentTiquet.XMLdata.contains("~5001~1~PB-55~TR-1~"));

        Utils.askPreBoleta = false;
        menu(R.id.menuMecanizada);
        // Closed carts leave the waiting list. CA-11, closed without a pre-ticket, keeps an empty
        // otros1.
        assertEquals(0, filas(R.id.carreta_list));
        enEspera("CA-11");
        clicFila(R.id.carreta_list, 0);
        cerrar();
        assertEquals("1|CA-10|PB-55\n1|CA-11|", consulta("iHarvestTRX.db", "SELECT impreso, carreta, otros1 FROM hboleta ORDER BY _id"));

        // With one additional question configured, the close still marks ticket 3 as printed.
        Utils.askAdditional = 1;
        menu(R.id.menuMecanizada);
        enEspera("CA-10");
        clicFila(R.id.carreta_list, 0);
        cerrar();
        assertEquals("1|CA-10", consulta("iHarvestTRX.db", "SELECT impreso, carreta FROM hboleta WHERE idboleta = '3'"));
    }

    @Test
    public void imprimeCpclDeLargoMinimo850YDocumentoEz() throws Exception {
        detalleConFilas(1);
        cerrar().findViewById(R.id.printButtonOK).performClick();
        esperar(() -> IMPRESORA.length() > 0);
        // One machine row gives a label length of 850, and four rows give 960.
        assertTrue(archivo(IMPRESORA).startsWith("! 0 200 200 850 1\r\nTEXT 0 3 30 10 Envio de Cana: 1"));

        detalleConFilas(4);
        cerrar().findViewById(R.id.printButtonOK).performClick();
        esperar(() -> IMPRESORA.length() > 0);
        String cpcl = archivo(IMPRESORA);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 960 1\r\n"));
        // The harvester and cleaner with their operators share the line at y 410, in columns at x
        // 30 and 300.
        assertTrue(cpcl, cpcl.contains("TEXT 0 2 30 410 Cosechadora : CO-7  4430\r\nTEXT 0 2 300 410 Cleaner : CL-1  4440\r\n"));

        detalleConFilas(1);
        Dialog impresion = cerrar();
        // The third ticket prints as EZ once Printer is DATAMAX, with the PDF417 data starting
        // MEN~1.0~3~.
        Utils.config.setProperty("Printer", "DATAMAX");
        impresion.findViewById(R.id.printButtonOK).performClick();
        esperar(() -> archivo(IMPRESORA).endsWith("{AHEAD:200}"));
        String ez = archivo(IMPRESORA);
        assertTrue(ez, ez.contains("T,180,30,MF204,Cosechadora : CO-7  4430\nT,180,300,MF204, Cleaner : CL-1  4440\n"));
        assertTrue(ez, ez.contains("B,PDF417,290,210,8,6,MEN~1.0~3~"));
    }

    @Test
    public void camposDelCleanerSegunUseCleanerYPDFNoClean() {
        detalleConFilas(1);
        cerrar();
        // With the cleaner in use, the ticket data ends with tractor, harvester, autovolteo and
        // cleaner, each machine followed by its operator.
        assertTrue(Utils.CurrentTiquet.XMLdata.endsWith("~TR-1~4420~CO-7~4430~AV-9~CL-1~4440~<END>"));

        abrirMecanizada();
        // Turned off after the screen opens but before the cart is chosen. The cleaner fields are
        // hidden and stored empty, and the ticket data keeps both empty fields before <END>.
        Utils.useCleaner = false;
        enEspera("CA-10");
        clicFila(R.id.carreta_list, 0);
        assertEquals(View.GONE, ver(R.id.CleanerLayout).getVisibility());
        assertEquals(View.GONE, ver(R.id.CleanerText).getVisibility());
        clic(R.id.newTiquetMecaContinue);
        assertEquals("|", consulta("iHarvestTRX.db", "SELECT cleaner, opcleaner FROM dboletam WHERE idboleta = '2'"));
        cerrar();
        assertTrue(Utils.CurrentTiquet.XMLdata.endsWith("~AV-9~~~<END>"));

        abrirMecanizada();
        // PDFNoClean drops the cleaner fields from the ticket data altogether, so it ends at the
        // autovolteo.
        Utils.config.setProperty("PDFNoClean", "true");
        enEspera("CA-10");
        clicFila(R.id.carreta_list, 0);
        clic(R.id.newTiquetMecaContinue);
        cerrar();
        assertTrue(Utils.CurrentTiquet.XMLdata.endsWith("~CO-7~4430~AV-9~<END>"));

        abrirMecanizada();
        // With no cleaners listed, the row stores an empty cleaner but still saves the cleaner
        // operator 4440.
        Utils.Cleaners.clear();
        enEspera("CA-10");
        clicFila(R.id.carreta_list, 0);
        clic(R.id.newTiquetMecaContinue);
        assertEquals("|4440", consulta("iHarvestTRX.db", "SELECT cleaner, opcleaner FROM dboletam WHERE idboleta = '4'"));
    }

    @Test
    public void imprimirEnviaLaBoletaMecanizada() throws Exception {
        detalleConFilas(1);
        Dialog impresion = cerrar();
        iniciarServidor();
        TextView mensaje = impresion.findViewById(R.id.printMessage);
        impresion.findViewById(R.id.printButtonOK).performClick();
        esperar(() -> "Datos Enviados".equals(mensaje.getText().toString()));
        // The server line carries type MEN and idboleta 1, with the ticket data sixth, ending in
        // the cleaner fields.
        String[] boleta = archivo(new File(datosServidor, "boletas.txt")).split("\t");
        assertEquals("MEN", boleta[1]);
        assertEquals("1", boleta[2]);
        assertTrue(boleta[5], boleta[5].startsWith("MEN~1.0~1~") && boleta[5].endsWith("~AV-9~CL-1~4440~<END>\n"));
    }
}
