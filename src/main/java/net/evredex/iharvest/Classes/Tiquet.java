/*
 * Holds one harvest ticket: header values, flags and timestamps, plus a list of manual cut rows
 * (Cortadores) or a list of mechanized rows (AutoVolteos). It saves, updates and deletes the
 * header, and loads the rows for idboleta, each through a DataBaseHelper that is opened and closed
 * per call. The print builders turn the ticket into either printer command text or a DocumentEZ.
 * Each of them also builds a tilde-separated payload ending in "<END>" and stores it in XMLdata.
 * SendData posts that payload in a background task, reporting through context and msgView. The
 * rows must be loaded before printing, and a print builder must run before SendData so that
 * XMLdata holds the payload.
 */
package net.evredex.iharvest.Classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

import datamaxoneil.printer.DocumentEZ;
import datamaxoneil.printer.ParametersEZ;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.evredex.iharvest.DataBaseHelper;
import net.evredex.iharvest.R;
import net.evredex.iharvest.Utils;

public class Tiquet
{
    private String Id;
    /**
     * Ticket type passed to wsPostBoleta by sendBoleta. Neither field constructor sets it, so
     * setTipoBoleta must be called before SendData.
     */
    private String TipoBoleta;
    /**
     * Key for loading detail rows and, parsed as an int, the id sent with the payload; it is also
     * the first data field after the version in every payload.
     */
    private String idboleta;
    private String NoOrden;
    private  String fecha;
    private  String finca;
    private  String lote;
    private  String carreta;
    private  String tractor;
    private  String optractor;
    private  String alzadora;
    private  String opalzadora;
    private  String apuntador;
    private  String frentea;
    private  String frentec;
    /**
     * impreso, feriado and piedras are 0 or 1 when set by the field constructors. The setters
     * accept any int, which is then written unchanged into the manual payload and printout.
     */
    private  int impreso;
    private  int feriado;
    private  int piedras;
    /**
     * startB and endB are both set to the construction time and are formatted by every print
     * builder. The no-argument constructor leaves them null, so they must be set before any
     * builder runs.
     */
    private Date startB;
    private  Date endB;
    private  int syncid;
    private double lat;
    private double lon;
    private  String otros1;
    private  String otros2;
    private  String Texto;
    /**
     * Both lists start empty so the builders can loop over them even on a ticket that never loaded
     * rows. The load methods and setters replace the list object rather than filling it.
     */
    private ArrayList<detalleManual> Cortadores = new ArrayList<detalleManual>();
    private ArrayList<detalleMecanizado> AutoVolteos = new ArrayList<detalleMecanizado>();
    /**
     * Starts at 850 and is recomputed only by getTiquetMecanicoPrintData, at 140 per AutoVolteo
     * plus 400. For example, 3 rows give 820.
     */
    public  int printSize = 850;
    /**
     * Payload from the most recent print builder call and the data SendData posts; it stays empty
     * until a builder has run.
     */
    public String XMLdata = "";
    /**
     * Must be set before SendData, because sendBoleta builds its ProgressDialog from it when the
     * task object is created, and its toasts use it.
     */
    public Context context = null;
    /**
     * Optional status view; when non-null it turns red or green with a result message after a
     * send.
     */
    public TextView msgView = null;


    /**
     * Leaves every string and date null and both lists empty, for filling field by field through
     * the setters.
     */
    public Tiquet()
    {
    }

    /**
     * Stores only the ids of the Item arguments, so each Item must be non-null. apuntador and both
     * fronts are copied from the Utils statics at this moment, and later changes to Utils do not
     * reach this ticket.
     */
    public Tiquet(String id,String noorden, Item carreta, Item tractor,Item opTractor , Item alzadora, Item opAlzadora, boolean impreso, boolean feriado, boolean piedra,double nlat, double nlon, String vfinca, String vlote,String pOtros1, String pOtros2, String ppTexto)
    {
        // One Date is taken and reused, so fecha, startB and endB all hold exactly the same
        // instant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date fecheste = Calendar.getInstance().getTime();
        idboleta = id;
        NoOrden = noorden;
        fecha = dateFormat.format(fecheste);
        finca = vfinca;
        lote = vlote;
        this.carreta = carreta.getId();
        this.tractor = tractor.getId();
        this.optractor = opTractor.getId();
        this.alzadora = alzadora.getId();
        this.opalzadora = opAlzadora.getId();
        apuntador = Utils.Apuntador;
        frentea = Utils.FrenteAlce;
        frentec = Utils.FrenteCorte;
        // Booleans become 0/1 ints, the form the print and payload code writes out. syncid starts
        // at 0.
        this.impreso = impreso ? 1 : 0;
        this.feriado = feriado ? 1 : 0;
        this.piedras = piedra ? 1 : 0;
        startB = fecheste;
        endB = fecheste;
        syncid = 0;
        lat = nlat;
        lon = nlon;
        otros1 = pOtros1;
        otros2 = pOtros2;
        Texto = ppTexto;
    }

    /**
     * Same as the constructor above, except that the order number, finca and lote come from the
     * Order. The order number is turned into text with String.valueOf.
     */
    public Tiquet(String id,Order order, Item carreta, Item tractor,Item opTractor , Item alzadora, Item opAlzadora, boolean impreso, boolean feriado, boolean piedra,double nlat, double nlon,String pOtros1, String pOtros2, String ppTexto)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date fecheste = Calendar.getInstance().getTime();
        idboleta = id;
        NoOrden = String.valueOf(order.get_OrderNumber());
        fecha = dateFormat.format(fecheste);
        finca = order.get_Finca();
        lote = order.get_Lote();
        this.carreta = carreta.getId();
        this.tractor = tractor.getId();
        this.optractor = opTractor.getId();
        this.alzadora = alzadora.getId();
        this.opalzadora = opAlzadora.getId();
        apuntador = Utils.Apuntador;
        frentea = Utils.FrenteAlce;
        frentec = Utils.FrenteCorte;
        this.impreso = impreso ? 1 : 0;
        this.feriado = feriado ? 1 : 0;
        this.piedras = piedra ? 1 : 0;
        startB = fecheste;
        endB = fecheste;
        syncid = 0;
        lat = nlat;
        lon = nlon;
        this.otros1 = pOtros1;
        this.otros2 = pOtros2;
        this.Texto = ppTexto;

    }

    public String getId() {
        return Id;
    }

    public String getTipoBoleta() {
        return TipoBoleta;
    }

    public String getIdBoleta() {
        return idboleta;
    }

    public String getNoOrden() {
        return NoOrden;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFinca() {
        return finca;
    }

    public String getLote() {
        return lote;
    }

    public String getCarreta() {
        return carreta;
    }

    public String getTractor() {
        return tractor;
    }

    public String getOPTractor() {
        return optractor;
    }

    public String getAlzadora() {
        return alzadora;
    }

    public String getOPAlzadora() {
        return opalzadora;
    }

    public String getApuntador() {
        return apuntador;
    }

    public String getFrenteAlce() {
        return frentea;
    }

    public String getFrenteCorte() {
        return frentec;
    }

    public int getImpreso() {
        return impreso;
    }

    public int getPiedras() {
        return piedras;
    }

    public int getFeriado() {
        return feriado;
    }

    public Date getStartB() {
        return startB;
    }

    public Date getEndB() {
        return endB;
    }

    public int getSyncid() {
        return syncid;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getOtros1() {
        return otros1;
    }

    public String getOtros2() {
        return otros2;
    }

    public String getTexto() {
        return Texto;
    }

    /**
     * Returns the list object itself, so changes made by the caller change what the manual
     * builders total and print.
     */
    public ArrayList<detalleManual> getCortadores() {
        return Cortadores;
    }

    public ArrayList<detalleMecanizado> getAutoVolteos() {
        return AutoVolteos;
    }

    //================ SETS ==========================================

    public void setIdboleta(String idboleta) {
        this.idboleta = idboleta;
    }

    public void setTipoBoleta(String tipoBoleta) {
        this.TipoBoleta = tipoBoleta;
    }

    public void setNoOrden(String noOrden) {
        this.NoOrden = noOrden;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFinca(String finca) {
        this.finca = finca;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public void setCarreta(String carreta) {
        this.carreta = carreta;
    }

    public void setTractor(String tractor) {
        this.tractor = tractor;
    }

    public void setOptractor(String optractor) {
        this.optractor = optractor;
    }

    public void setAlzadora(String alzadora) {
        this.alzadora = alzadora;
    }

    public void setOpalzadora(String opalzadora) {
        this.opalzadora = opalzadora;
    }

    public void setApuntador(String apuntador) {
        this.apuntador = apuntador;
    }

    public void setFrenteAlce(String frentea) {
        this.frentea = frentea;
    }

    public void setFrenteCorte(String frentec) {
        this.frentec = frentec;
    }

    public void setImpreso(int impreso) {
        this.impreso = impreso;
    }

    public void setPiedras(int piedras) {
        this.piedras = piedras;
    }

    public void setFeriado(int feriado) {
        this.feriado = feriado;
    }

    public void setStartB(Date startB) {
        this.startB = startB;
    }

    public void setEndB(Date endB) {
        this.endB = endB;
    }

    public void setSyncid(int syncid) {
        this.syncid = syncid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setOtros1(String otros1) {
        this.otros1 = otros1;
    }

    public void setOtros2(String otros2) {
        this.otros2 = otros2;
    }

    public void setTexto(String texto) {
        Texto = texto;
    }

    /**
     * Keeps the caller's list object; later changes to it show up in this ticket.
     */
    public void setCortadores(ArrayList<detalleManual> cortadores) {
        Cortadores = cortadores;
    }

    public void setAutoVolteos(ArrayList<detalleMecanizado> autoVolteos) {
        AutoVolteos = autoVolteos;
    }
//================ END SET ======================================

    public boolean saveTiquet(Context context)  //salva la informacion general de la boleta
    {
        // Each call opens its own helper on "iHarvestTRX.db" at version 9 and closes it before
        // returning, so no connection outlives the call. The result is whatever addTiquet reports.
        boolean result = false;
        DataBaseHelper myDB = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        result = myDB.addTiquet(this);
        myDB.close();
        return result;

    }

    /**
     * Same open, act, close pattern as saveTiquet, delegating to updateTiquet on this ticket.
     */
    public boolean updateTiquet(Context context)  //actualiza la informacion general de la boleta
    {
        boolean result = false;
        DataBaseHelper myDB = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        result = myDB.updateTiquet(this);
        myDB.close();
        return result;

    }

    /**
     * Same open, act, close pattern, delegating to deleteTiquet on this ticket.
     */
    public boolean deleteTiquet(Context context)
    {
        boolean result = false;
        DataBaseHelper myDB = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        result = myDB.deleteTiquet(this);
        myDB.close();
        return result;

    }

    /**
     * Replaces Cortadores with the rows stored under idboleta. Run this before the manual
     * builders, since they total and print only from this list.
     */
    public void loadCortadores(Context context)
    {
        DataBaseHelper myDB = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        Cortadores = myDB.getDetalleManual(this.idboleta);
        myDB.close();
    }

    /**
     * Replaces AutoVolteos with the rows stored under idboleta, which the mechanized builders
     * read.
     */
    public void loadAutoVolteos(Context context)
    {
        DataBaseHelper myDB = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        AutoVolteos = myDB.getDetalleMecanizado(this.idboleta);
        myDB.close();
    }

    /**
     * Fixed test page in the same command text as the real tickets. Each TEXT line gives font,
     * size, x and y, and ends with CRLF. The barcode block is the "B PDF-417" line, one data line,
     * then ENDPDF.
     */
    public String getTiquetTest()
    {
        String prt = "";
        String cmd = "";

        //================================== Texto ================================================

        prt += "TEXT 0 3 30 10 PRUEBA IMPRESION " + "\r\n";
        prt = prt + "TEXT 0 2 30 50 0123456789-0123456789-0123456789" + "\r\n";
        prt = prt + "TEXT 0 2 30 80 ABCDEFGHIJKLMNOPRSTUVWXYZ" + "\r\n";
        cmd = "B PDF-417 210 120 C 8 S 6\r\n0123456789abcedfghijklmnoprqrstuvwxyz\r\n";
        prt = prt + cmd + "ENDPDF\r\n";


      return prt;
    }

    /**
     * Builds the manual ticket. The header payload fields go in a fixed order, and empty fields
     * still add a "~" so later positions stay put. A ficha~cantidad pair is added for each row
     * with a positive quantity, then "<END>". The printout uses the same values, and the barcode
     * below the rows carries the payload.
     */
    public String getTiquetManualPrintData(boolean pCopia) //***************************** MANUAL    ***********************************************************************************
    {
        String nCCopia = ""; //Indica si la boleta es copia
        // A copy adds the marker to the title line only; the payload does not record it.
        if(pCopia) nCCopia = "** COPIA **";
        String prt = "";
        String cmd = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date now = Calendar.getInstance().getTime();

        //=================================== Campos del encabezado de la boleta ==================
        String xmlPdf = "ECN~" + Utils.Version + "~";
        // Every print builder stamps the payload and the header with the print time (now), not the
        // stored fecha.
        xmlPdf = xmlPdf + idboleta + "~"; //id boleta
        xmlPdf = xmlPdf + dateFormat.format(now) + "~"; //fecha
        // lat and lon are written with Java's default double formatting.
        xmlPdf = xmlPdf + lat + "~"; //latitud
        xmlPdf = xmlPdf + lon + "~"; //longitud
        // Fields in this block are appended as they are, so a null value appears as the text
        // "null".
        xmlPdf = xmlPdf + carreta + "~";
        xmlPdf = xmlPdf + finca + "~";
        xmlPdf = xmlPdf + lote + "~";
        xmlPdf = xmlPdf + NoOrden + "~";  //numero de orden
        xmlPdf = xmlPdf + "~"; //proyecto
        xmlPdf = xmlPdf + frentec + "~";
        xmlPdf = xmlPdf + frentea + "~"; //frente alce
        xmlPdf = xmlPdf + alzadora + "~"; //alzadora
        xmlPdf = xmlPdf + opalzadora + "~"; //operador alzadora
        xmlPdf = xmlPdf + dateFormat.format(startB) + "~";
        xmlPdf = xmlPdf + dateFormat.format(endB) + "~";
        xmlPdf = xmlPdf + tractor + "~";
        xmlPdf = xmlPdf + optractor + "~";
        xmlPdf = xmlPdf + "~"; //nùmero de tractor que transporta las unadas
        xmlPdf = xmlPdf + piedras + "~";
        xmlPdf = xmlPdf + feriado + "~";
        xmlPdf = xmlPdf + apuntador + "~";
        // Only positive quantities count, so zero or negative rows stay out of the total, the
        // payload and the printed grid.
        int vtotal = 0;
        detalleManual dCorte;
        for(int x = 0;x < this.getCortadores().size();x++)
        {
            dCorte = this.getCortadores().get(x);
            if(dCorte.getCantidad() > 0) vtotal = vtotal + dCorte.getCantidad();
        }
        // With askPreBoleta set, the REF field (otros1) goes in before the total. Every later
        // position then shifts by one, so the reader of the payload must know the setting.
        if(Utils.askPreBoleta) xmlPdf = xmlPdf + this.getOtros1() + "~";  //REF
        xmlPdf  = xmlPdf + String.valueOf(vtotal) + "~"; //Total unadas capturadas

        //============ Campos del detalle de la boleta ====================

        String ISO = Utils.config.get("ISOENVIO")!=null?Utils.config.get("ISOENVIO").toString(): "";

        //========================== Cadena PDF ================================
        prt += "TEXT 0 3 30 10 Envio de Cana: " + idboleta + nCCopia + "  " + this.getOtros1() + "\r\n"; //Número de boleta y copia
        // ISO comes from the ISOENVIO config entry, or empty text when it is missing.
        prt = prt + String.format("TEXT 0 2 30 40 %s ",ISO) + " Fecha: " + dateFormat.format(now) + "  Ver. "+Utils.Version+"\r\n";
        prt = prt + "TEXT 0 2 30 60 Finca/Lote  : " + finca + "/" + lote +  "**" + "\r\n";
        prt = prt + "TEXT 0 2 30 80 No. Orden   : " + NoOrden + "    Frente Corte: " + frentec + "    Frente Alce: " + frentea + "\r\n";
        prt = prt + "TEXT 0 2 30 100 Hora Inicio Alce: " + dateFormat.format(startB) + "    Hora Final Alce: " + dateFormat.format(endB) + "\r\n";
        prt = prt + "TEXT 0 2 30 120 Carreta     : " + carreta + "  Apuntador  : " + apuntador + "\r\n";
        prt = prt + "TEXT 0 2 30 140 Alzadora    : " + alzadora + "  " + opalzadora + "    Mvto Interno: " + tractor + "  " + optractor + "\r\n";
        prt = prt + "TEXT 0 2 30 160 Piedra      :" + piedras + "   Feriado: " + feriado + "\r\n";
        prt = prt + "TEXT 0 2 30 180 " + this.getTexto() + "\r\n";
        prt = prt + "TEXT 0 2 30 200 Total Unadas: " + vtotal + "\r\n";

        // The rows print in a grid four columns wide, starting at y 230 and x 30, 230, 430, 630,
        // with 20 dots per row.
        int nColumnas = 0;
        int nFilas = 230;
        detalleManual Corte;
        //===================================== Detalle de las boletas ========================
        for(int x = 0;x < this.getCortadores().size();x++)
        {
            Corte = this.getCortadores().get(x);
            if(Corte.getCantidad() > 0)
            {
                xmlPdf  = xmlPdf + Corte.getFicha() + "~" + String.valueOf(Corte.getCantidad()) + "~";

                // The check runs before a row is placed, so a new line starts only when a fifth
                // item needs space. For example, with 6 positive rows the first four are at y 230,
                // the fifth at x 30, y 250, and the sixth at x 230, y 250.
                if(nColumnas > 3)  //pasa fila
                {
                    nFilas += 20;
                    nColumnas = 0;
                }

                prt = prt + "TEXT 0 2 " + String.valueOf(30 + (200 * nColumnas))+ " " + String.valueOf(nFilas) + " " + Corte.getFicha() + "     " + Corte.getCantidad() + "\r\n";
                nColumnas++;
            }
        }

        xmlPdf = xmlPdf + "<END>";
        // The barcode goes 40 dots below the last grid row. In the 6-row example nFilas is 250, so
        // the barcode starts at y 290.
        cmd = "B PDF-417 210 " + String.valueOf(nFilas + 40) + " C 8 S 6";
        if(!cmd.equals(""))
        {
            prt = prt + cmd + "\r\n";
            prt = prt + xmlPdf + "\r\n";
            prt = prt + "ENDPDF\r\n";
        }

        // Storing the payload here is what lets SendData post the same data the barcode carries.
        XMLdata  = xmlPdf;

  return prt;
    }

    /**
     * Builds the mechanized ticket. Its header payload uses the same positions as the manual one,
     * but the alzadora and tractor fields are empty, piedras and feriado are fixed "0", and the
     * total is fixed "1". Then come 5 or 7 fields per AutoVolteo, then "<END>".
     */
    public String getTiquetMecanicoPrintData(boolean pCopia)
    {
        String nCCopia = ""; //Indica si la boleta es copia
        if(pCopia) nCCopia = "** COPIA **";
        String prt = "";
        String cmd = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date now = Calendar.getInstance().getTime();

        //=================================== Campos del encabezado de la boleta ==================
        String xmlPdf = "MEN~" + Utils.Version + "~";
        xmlPdf = xmlPdf + idboleta + "~"; //id boleta
        xmlPdf = xmlPdf + dateFormat.format(now) + "~"; //fecha
        xmlPdf = xmlPdf + lat + "~"; //latitud
        xmlPdf = xmlPdf + lon + "~"; //longitud
        xmlPdf = xmlPdf + carreta + "~";  //carreta
        xmlPdf = xmlPdf + finca + "~"; //finca
        xmlPdf = xmlPdf + lote + "~"; //lote
        xmlPdf = xmlPdf + NoOrden + "~";  //numero de orden
        xmlPdf = xmlPdf + "~"; //proyecto
        xmlPdf = xmlPdf + frentec + "~";
        xmlPdf = xmlPdf + frentea + "~"; //frente alce
        xmlPdf = xmlPdf + "~"; //alzadora
        xmlPdf = xmlPdf + "~"; //operador alzadora
        xmlPdf = xmlPdf + dateFormat.format(startB) + "~";
        xmlPdf = xmlPdf + dateFormat.format(endB) + "~";
        xmlPdf = xmlPdf + "~"; //ficha del tractor que deja las unadas
        xmlPdf = xmlPdf + "~"; //operador del tractor que deja las unadas
        xmlPdf = xmlPdf + "~"; //nùmero de tractor que transporta las unadas
        xmlPdf = xmlPdf + "0" + "~";  //piedras
        xmlPdf = xmlPdf + "0" + "~";  //feriado
        xmlPdf = xmlPdf + apuntador + "~"; //apuntador
        xmlPdf = xmlPdf + "1" + "~"; //Total unadas capturadas
        // Here the REF field comes after the fixed total, whereas the manual payload puts it
        // before the total.
        if(Utils.askPreBoleta) xmlPdf = xmlPdf +  this.getOtros1() + "~";  //REF
        //============ Campos del detalle de la boleta ====================

        String ISO = Utils.config.get("ISOENVIO")!=null?Utils.config.get("ISOENVIO").toString(): "";

        //========================== Cadena PDF ================================
        prt += "TEXT 0 3 30 10 Envio de Cana: " + idboleta + nCCopia + "  " + otros1 + "\r\n"; //Número de boleta y copia
        // The header has one line per value: start and end times are on separate lines at 120 and
        // 140, and the text line is at 180, so the rows begin at 200.
        prt = prt + String.format("TEXT 0 2 30 40 %s ",ISO) + "Ver. "+Utils.Version+"\r\n";
        prt = prt + "TEXT 0 2 30 60 Fecha: " + dateFormat.format(now) + "    Apuntador  : " + apuntador + "\r\n";
        prt = prt + "TEXT 0 2 30 80 Orden: " + NoOrden + "    Frente Corte: " + frentea + "\r\n";
        prt = prt + "TEXT 0 2 30 100 Finca: " + finca + "    Lote: " + lote + "  **"  + "\r\n";
        prt = prt + "TEXT 0 2 30 120 Hora Inicio Corte: " + dateFormat.format(startB) + "\r\n";
        prt = prt + "TEXT 0 2 30 140 Hora Final  Corte: " + dateFormat.format(endB) + "\r\n";
        prt = prt + "TEXT 0 2 30 160 Carreta: " + carreta + "\r\n";
        prt = prt + "TEXT 0 2 30 180 " + this.getTexto() + "\r\n";

        //===================================== Detalle de las boletas ========================
        int vFilas = 200;
        // Each row adds tractor, tractor operator, cosechadora, its operator and the AutoVolteo,
        // in that order. Cleaner fields may follow.
        for(int x = 0;x < this.AutoVolteos.size();x++)
        {
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getTractor() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getOpTractor() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getCosechadora() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getOpcosechadora() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getAutoVolteo() + "~";
            // The check is repeated for every row. Boolean.parseBoolean is true only for "true" in
            // any case, so any other value keeps the cleaner fields.
            Boolean noClean = false;
            if(Utils.config.containsKey("PDFNoClean"))
                noClean = Boolean.parseBoolean(Utils.config.get("PDFNoClean").toString());
            // With PDFNoClean true, a row has 5 fields. Otherwise it has 7: the real cleaner
            // values when useCleaner is on, or two empty fields that keep the positions the same.
            if(!noClean)
            {
                if (Utils.useCleaner) {
                    xmlPdf = xmlPdf + this.AutoVolteos.get(x).getCleaner() + "~";
                    xmlPdf = xmlPdf + this.AutoVolteos.get(x).getOpCleaner() + "~";
                } else {
                    xmlPdf = xmlPdf + "~~";
                }
            }

            prt = prt + "TEXT 0 2 30 " + String.valueOf(vFilas) + " Cosechadora : " + this.AutoVolteos.get(x).getCosechadora() + "  " + this.AutoVolteos.get(x).getOpcosechadora() + "\r\n";
            // The cleaner line depends only on useCleaner, so it can print even when PDFNoClean
            // leaves it out of the payload.
            if (Utils.useCleaner)
                prt = prt + "TEXT 0 2 300 " + String.valueOf(vFilas) + " Cleaner : " + this.AutoVolteos.get(x).getCleaner() + "  " + this.AutoVolteos.get(x).getOpCleaner()  + "\r\n";
            prt = prt + "TEXT 0 2 30 " + String.valueOf(vFilas + 20) + " Mvto Interno: " + this.AutoVolteos.get(x).getTractor() + "  " + this.AutoVolteos.get(x).getOpTractor() + "\r\n";
            prt = prt + "TEXT 0 2 30 " + String.valueOf(vFilas + 40) + " AutoVolteo  : " + this.AutoVolteos.get(x).getAutoVolteo() + "\r\n";
            // Each row takes 70 dots: lines at vFilas, +20 and +40, and the cleaner at x 300 on
            // the first line. With 2 rows, the blocks start at 200 and 270, and vFilas ends at
            // 340.
            vFilas += 70;   //siguiente bloque de filas
        }
        xmlPdf = xmlPdf + "<END>";
        // Default barcode spot, 40 dots below the rows; in the 2-row example that is x 210, y 380.
        cmd = "B PDF-417 210 " + String.valueOf(vFilas + 40) + " C 8 S 6";

        // If PrinterSize is missing or cannot be read, the exception is swallowed and cmd keeps
        // the default assigned just above.
        try {

            // PrinterSize "2" moves the barcode to x 60 and 30 dots below the rows; in the 2-row
            // example that is y 370.
            if(Utils.config.get("PrinterSize").toString().equals("2"))
            {
                cmd = "B PDF-417 60 " + String.valueOf(vFilas + 30) + " C 8 S 6";
            }
            else
            {
                cmd = "B PDF-417 210 " + String.valueOf(vFilas + 40) + " C 8 S 6";
            }

        } catch (Exception e) {

        }
        // Grows with the number of rows, e.g. 2 rows give 680. Only this builder updates it; the
        // others leave the last value.
        printSize = (this.AutoVolteos.size() * 140) + 400;
        if(!cmd.equals(""))
        {
            prt = prt + cmd + "\r\n";
            prt = prt + xmlPdf + "\r\n";
            prt = prt + "ENDPDF\r\n";
        }

        XMLdata  = xmlPdf;

        return prt;
    }

    //************************ END MECHANIZADO *******************************************************

    public DocumentEZ getTiquetTest4te()
    {
        // Same test page as getTiquetTest, as a DocumentEZ. writeText takes row before column, the
        // reverse of the TEXT lines, so (10, 30) here matches "30 10" there.
        DocumentEZ document = new DocumentEZ("MF204");
        ParametersEZ param = new ParametersEZ();

        // Only calls that pass param use font MF107; the others use the document default.
        param.setFont("MF107");
        document.writeText("PRUEBA IMPRESION", 10, 30, param);
        document.writeText("0123456789-0123456789-0123456789", 50, 30);
        document.writeText("ABCDEFGHIJKLMNOPRSTUVWXYZ", 80, 30);
        // Arguments are the data, row 120, column 210, and then 8 and 6, the same values as in the
        // text barcode command.
        document.writeBarCodePDF417("0123456789abcedfghijklmnoprqrstuvwxyz",120,210,8,6);
        return document;
    }

    /**
     * Builds the same manual payload as getTiquetManualPrintData, with the same four-column grid
     * and REF placement. It returns a DocumentEZ in place of command text, and only the title line
     * uses param.
     */
    public DocumentEZ getTiquetManualPrintData4te(boolean pCopia)
    {
        DocumentEZ document = new DocumentEZ("MF204");
        ParametersEZ param = new ParametersEZ();

        param.setFont("MF107");

        String nCCopia = ""; //Indica si la boleta es copia
        if(pCopia) nCCopia = "** COPIA **";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date now = Calendar.getInstance().getTime();


        //=================================== Campos del encabezado de la boleta ==================
        String xmlPdf = "ECN~" + Utils.Version + "~";
        // Field order must match getTiquetManualPrintData, so any change to the payload layout has
        // to be made in both builders.
        xmlPdf = xmlPdf + idboleta + "~"; //id boleta
        xmlPdf = xmlPdf + dateFormat.format(now) + "~"; //fecha
        xmlPdf = xmlPdf + lat + "~"; //latitud
        xmlPdf = xmlPdf + lon + "~"; //longitud
        xmlPdf = xmlPdf + carreta + "~";
        xmlPdf = xmlPdf + finca + "~";
        xmlPdf = xmlPdf + lote + "~";
        xmlPdf = xmlPdf + NoOrden + "~";  //numero de orden
        xmlPdf = xmlPdf + "~"; //proyecto
        xmlPdf = xmlPdf + frentec + "~";
        xmlPdf = xmlPdf + frentea + "~"; //frente alce
        xmlPdf = xmlPdf + alzadora + "~"; //alzadora
        xmlPdf = xmlPdf + opalzadora + "~"; //operador alzadora
        xmlPdf = xmlPdf + dateFormat.format(startB) + "~";
        xmlPdf = xmlPdf + dateFormat.format(endB) + "~";
        xmlPdf = xmlPdf + tractor + "~";
        xmlPdf = xmlPdf + optractor + "~";
        xmlPdf = xmlPdf + "~"; //nùmero de tractor que transporta las unadas
        xmlPdf = xmlPdf + piedras + "~";
        xmlPdf = xmlPdf + feriado + "~";
        xmlPdf = xmlPdf + apuntador + "~";
        int vtotal = 0;
        detalleManual dCorte;
        for(int x = 0;x < this.getCortadores().size();x++)
        {
            dCorte = this.getCortadores().get(x);
            if(dCorte.getCantidad() > 0) vtotal = vtotal + dCorte.getCantidad();
        }
        if(Utils.askPreBoleta) xmlPdf = xmlPdf + this.getOtros1() + "~";  //REF
        xmlPdf  = xmlPdf + String.valueOf(vtotal) + "~"; //Total unadas capturadas

        //============ Campos del detalle de la boleta ====================

        String ISO = Utils.config.get("ISOENVIO")!=null?Utils.config.get("ISOENVIO").toString(): "";

        //========================== Cadena PDF ================================
        document.writeText("Envio de Cana: " + idboleta + nCCopia + "  " + this.getOtros1(), 10, 30, param); //Número de boleta y copia
        // The ISO value and the date are joined with fixed spaces instead of going through
        // String.format as in the text version.
        document.writeText(ISO + "    Fecha: " + dateFormat.format(now) + "  Ver. "+Utils.Version, 40, 30);
        document.writeText("Finca/Lote  : " + finca + "/" + lote +  "  **" , 60, 30);
        document.writeText("No. Orden   : " + NoOrden + "    Frente Corte: " + frentec + "    Frente Alce: " + frentea, 80, 30);
        document.writeText("Hora Inicio Alce: " + dateFormat.format(startB) + "    Hora Final Alce: " + dateFormat.format(endB), 100, 30);
        document.writeText("Carreta     : " + carreta + "  Apuntador  : " + apuntador, 120, 30);
        document.writeText("Alzadora    : " + alzadora + "  " + opalzadora + "   Mvto Interno: " + tractor + "  " + optractor, 140, 30);
        document.writeText("Piedras     : " + piedras + "   Feriado: " + feriado, 160, 30);
        // Joining with "" makes the call take text even if the value is not a string; a null Texto
        // prints as "null".
        document.writeText("" + this.getTexto(), 180, 30); //texto
        document.writeText("Total Unadas: " + vtotal, 200, 30);

        int nColumnas = 0;
        int nFilas = 230;
        detalleManual Corte;
        //===================================== Detalle de las boletas ========================
        for(int x = 0;x < this.getCortadores().size();x++)
        {
            Corte = this.getCortadores().get(x);
            if(Corte.getCantidad() > 0)
            {
                xmlPdf  = xmlPdf + Corte.getFicha() + "~" + String.valueOf(Corte.getCantidad()) + "~";

                if(nColumnas > 3)  //pasa fila
                {
                    nFilas += 20;
                    nColumnas = 0;
                }
                // Column x: 30, 230, 430 or 630 for columns 0 to 3.
                int nInicio = 30 + (200 * nColumnas);
                document.writeText(Corte.getFicha() + "     " + Corte.getCantidad(), nFilas, nInicio);
                nColumnas++;
            }
        }
        xmlPdf = xmlPdf + "<END>";
        // Always at column 210, 40 dots below the last grid row; this builder has no PrinterSize
        // branch.
        document.writeBarCodePDF417(xmlPdf, nFilas + 40, 210, 8, 6);

        this.XMLdata  = xmlPdf;
        return document;
    }

    /**
     * Builds the same mechanized payload as getTiquetMecanicoPrintData as a DocumentEZ. Start and
     * end times share one line, so the rows begin at 180 instead of 200. The barcode stays at
     * column 210, and printSize is left unchanged.
     */
    public DocumentEZ getTiquetMecanicoPrintData4te(boolean pCopia)
    {
        DocumentEZ document = new DocumentEZ("MF204");
        ParametersEZ param = new ParametersEZ();

        param.setFont("MF107");


        String nCCopia = ""; //Indica si la boleta es copia
        if(pCopia) nCCopia = "** COPIA **";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date now = Calendar.getInstance().getTime();

        //=================================== Campos del encabezado de la boleta ==================
        String xmlPdf = "MEN~" + Utils.Version + "~";
        // Field order must match getTiquetMecanicoPrintData, including the REF position after the
        // fixed "1".
        xmlPdf = xmlPdf + idboleta + "~"; //id boleta
        xmlPdf = xmlPdf + dateFormat.format(now) + "~"; //fecha
        xmlPdf = xmlPdf + lat + "~"; //latitud
        xmlPdf = xmlPdf + lon + "~"; //longitud
        xmlPdf = xmlPdf + carreta + "~";  //carreta
        xmlPdf = xmlPdf + finca + "~"; //finca
        xmlPdf = xmlPdf + lote + "~"; //lote
        xmlPdf = xmlPdf + NoOrden + "~";  //numero de orden
        xmlPdf = xmlPdf + "~"; //proyecto
        xmlPdf = xmlPdf + frentec + "~";
        xmlPdf = xmlPdf + frentea + "~"; //frente alce
        xmlPdf = xmlPdf + "~"; //alzadora
        xmlPdf = xmlPdf + "~"; //operador alzadora
        xmlPdf = xmlPdf + dateFormat.format(startB) + "~";
        xmlPdf = xmlPdf + dateFormat.format(endB) + "~";
        xmlPdf = xmlPdf + "~"; //ficha del tractor que deja las unadas
        xmlPdf = xmlPdf + "~"; //operador del tractor que deja las unadas
        xmlPdf = xmlPdf + "~"; //nùmero de tractor que transporta las unadas
        xmlPdf = xmlPdf + "0" + "~";  //piedras
        xmlPdf = xmlPdf + "0" + "~";  //feriado
        xmlPdf = xmlPdf + apuntador + "~"; //apuntador
        xmlPdf = xmlPdf + "1" + "~"; //Total unadas capturadas
        if(Utils.askPreBoleta) xmlPdf = xmlPdf +  this.getOtros1() + "~";  //REF
        //============ Campos del detalle de la boleta ====================

        String ISO = Utils.config.get("ISOENVIO")!=null?Utils.config.get("ISOENVIO").toString(): "";

        //========================== Cadena PDF ================================
        document.writeText("Envio de Cana: " + idboleta + nCCopia , 10, 30, param); //Número de boleta y copia
        // Unlike the text version, the title line carries no otros1, and this line starts with two
        // spaces.
        document.writeText("  " + ISO + "  Ver. "+Utils.Version, 40, 30);
        document.writeText("Fecha: " + dateFormat.format(now) + "    Apuntador  : " + apuntador, 60, 30);
        document.writeText("Orden: " + NoOrden + "    Frente Corte: " + frentea, 80, 30);
        document.writeText("Finca: " + finca + "    Lote: " + lote + "  **" , 100, 30);
        document.writeText("Hora Inicio Corte: " + dateFormat.format(startB) + "    Hora Final Corte: " + dateFormat.format(endB), 120, 30);
        document.writeText("Carreta: " + carreta, 140, 30);
        document.writeText("" + this.getTexto(), 160, 30);

        //===================================== Detalle de las boletas ========================
        int vFilas = 180;
        // Same per-row fields and PDFNoClean/useCleaner rules as the text builder; each block is
        // 70 dots tall.
        for(int x = 0;x < this.AutoVolteos.size();x++)
        {
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getTractor() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getOpTractor() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getCosechadora() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getOpcosechadora() + "~";
            xmlPdf  = xmlPdf + this.AutoVolteos.get(x).getAutoVolteo() + "~";
            Boolean noClean = false;
            if(Utils.config.containsKey("PDFNoClean"))
                noClean = Boolean.parseBoolean(Utils.config.get("PDFNoClean").toString());
            if(!noClean)
            {
                if (Utils.useCleaner) {
                    xmlPdf = xmlPdf + this.AutoVolteos.get(x).getCleaner() + "~";
                    xmlPdf = xmlPdf + this.AutoVolteos.get(x).getOpCleaner() + "~";
                } else {
                    xmlPdf = xmlPdf + "~~";
                }
            }

            document.writeText("Cosechadora : " + this.AutoVolteos.get(x).getCosechadora() + "  " + this.AutoVolteos.get(x).getOpcosechadora(), vFilas, 30);
            if (Utils.useCleaner)
                document.writeText(" Cleaner : " + this.AutoVolteos.get(x).getCleaner() + "  " + this.AutoVolteos.get(x).getOpCleaner(), vFilas, 300);
            document.writeText("Mvto Interno: " + this.AutoVolteos.get(x).getTractor() + "  " + this.AutoVolteos.get(x).getOpTractor(), vFilas + 20, 30);
            document.writeText("AutoVolteo  : " + this.AutoVolteos.get(x).getAutoVolteo(), vFilas + 40, 30);
            vFilas += 70;   //siguiente bloque de filas
        }
        xmlPdf = xmlPdf + "<END>";
        // With 2 rows, vFilas ends at 320, so the barcode starts at row 360.
        document.writeBarCodePDF417(xmlPdf, vFilas + 40, 210, 8, 6);
        this.XMLdata  = xmlPdf;
        return document;
    }

    //************************ END MECHANIZADO *******************************************************

    public void SendData()
    {
       // Posts whatever XMLdata holds now, so a print builder must run first. A new task is
       // created per call because an AsyncTask instance runs only once. execute must be called on
       // the UI thread, and this method returns before the send finishes.
       new sendBoleta().execute(this.XMLdata, this.idboleta);
    }

    /**
     * Inner class, so it reads context, msgView and TipoBoleta from the enclosing ticket when it
     * runs. A null result means the send failed.
     */
    private class sendBoleta extends AsyncTask<String, String, String> {
        /**
         * Created together with the task, so context must already be set when SendData runs.
         */
        ProgressDialog progDailog = new ProgressDialog(context);
        String data = "";

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the background work starts. Cancelling it only closes the
            // dialog; the send keeps running.
            super.onPreExecute();
            progDailog.setMessage("Enviando Boleta...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }
        @Override
        protected String doInBackground(String... aurl) {
            // Stays null unless every step in the try finishes. A missing HHId entry, a bad id or
            // an exception from wsPostBoleta all leave it null, and the value wsPostBoleta returns
            // does not decide success.
            String respuesta =null;
            // The post uses the device's current Utils.lat and Utils.lon, not the ticket's stored
            // lat and lon.
            try {
                // The ticket type is this ticket's own, and the ticket id must parse as an int. A
                // non-numeric id throws here, is caught, and is reported as a failed send.
                data = Utils.wsPostBoleta(Utils.config.get("HHId").toString(), TipoBoleta, aurl[0],Utils.lat,Utils.lon,Integer.parseInt(aurl[1]));
                respuesta="OK";
            } catch (Exception e) {
            }
            return respuesta;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the background step, so the dialog and views can be
            // touched here.
            progDailog.dismiss();
            // Failure shows an error toast and a red status, success a plain toast and a green
            // status; msgView is updated only when present.
            if(result == null)
            {
                FancyToast.makeText(context,"NO LOGRO ENVIAR LA BOLETA",FancyToast.LENGTH_LONG,FancyToast.ERROR,true).show();
                // Any error while updating msgView is swallowed so the toast shown above still
                // stands.
                try
                {
                    if(msgView!=null)
                    {
                        msgView.setBackgroundResource(R.color.red);
                        msgView.setText("NO LOGRO ENVIAR AL SERVIDOR");
                    }
                }
                catch (Exception e)
                {
                }

            }
            else
            {
                Toast.makeText(context, "Datos Enviados", Toast.LENGTH_LONG).show();
                try
                {
                    if(msgView!=null)
                    {
                        msgView.setBackgroundResource(R.color.green);
                        msgView.setText("Datos Enviados");
                    }
                }
                catch (Exception e)
                {
                }

            }
        }
    }
}
