package net.evredex.iharvest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Order;
import servidor.ServidorIHarvest;

/** Shared steps: start the app, seed its databases, answer its dialogs, run the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    protected MainActivity app;
    protected HttpServer servidor;
    protected File datosServidor;

    @Before
    public void limpiar() {
        Utils.OrdenActual = null;
        Utils.CurrentTiquet = null;
        Utils.lat = 0;
        Utils.lon = 0;
    }

    @After
    public void detener() {
        if (servidor != null) servidor.stop(0);
    }

    protected MainActivity iniciar() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return app;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void menu(int id) {
        shadowOf(app).clickMenuItem(id);
        idle();
    }

    protected <T extends View> T ver(int id) {
        idle();
        return app.findViewById(id);
    }

    protected void escribir(int id, String texto) {
        ((EditText) ver(id)).setText(texto);
    }

    protected void clic(int id) {
        ver(id).performClick();
        idle();
    }

    protected void clicFila(int listId, int posicion) {
        AdapterView<?> list = ver(listId);
        list.performItemClick(null, posicion, posicion);
        idle();
    }

    protected void responder(boolean si) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(si ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String error(int id) {
        CharSequence error = ((EditText) ver(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Reads the code in fBarcode, as the scanner or a person does, and hands the result back. */
    protected void leerCodigo(String codigo) {
        Intent pedido = shadowOf(app).getNextStartedActivity();
        fBarcode lector = Robolectric.buildActivity(fBarcode.class, pedido).setup().get();
        ((EditText) lector.findViewById(R.id.barcodeValue)).setText(codigo);
        lector.findViewById(R.id.barcodeOK).performClick();
        shadowOf(app).receiveResult(pedido, shadowOf(lector).getResultCode(), shadowOf(lector).getResultIntent());
        idle();
    }

    protected void sql(String base, String sentencia, Object... valores) {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), base, 9);
        db.getWritableDatabase().execSQL(sentencia, valores);
        db.close();
    }

    /** The rows of a query, each row's columns joined by "|", rows by "\n". */
    protected String consulta(String base, String sentencia, String... valores) {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), base, 9);
        SQLiteDatabase sqlite = db.getReadableDatabase();
        StringBuilder out = new StringBuilder();
        try (Cursor c = sqlite.rawQuery(sentencia, valores)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
                out.append('\n');
            }
        }
        db.close();
        return out.toString().trim();
    }

    /** A machine (CO, AL, TR, AV, CL) or an operator (OCO, OAL, OTR, OCL) of the front, in elem. */
    protected void enFrente(String tipo, String id, String descripcion) {
        DataBaseHelper trx = new DataBaseHelper(RuntimeEnvironment.getApplication(), "iHarvestTRX.db", 9);
        if (tipo.startsWith("O")) trx.addOperador(tipo, new Item(id, descripcion));
        else trx.addMachine(tipo, new Item(id, descripcion));
        trx.close();
    }

    protected void elegirOrden() {
        Utils.OrdenActual = new Order(1, 7001, "2026-12-01 06:00", "F10", "L03", 1, "A", "El Jobo", 1, "CC100", "1", "01", "Corte");
    }

    protected int filas(int listId) {
        return ((ListView) ver(listId)).getCount();
    }

    protected void maquina(String codigo, String descripcion, String categoria) {
        sql("iHarvestMA.db", "INSERT INTO tMaquinaria (Empresa, Maquina, Descripcion, Categoria) VALUES ('01', ?, ?, ?)", codigo, descripcion, categoria);
    }

    protected void persona(String codigo, String nombre, String puesto) {
        sql("iHarvestMA.db", "INSERT INTO tPersonal (Funcionario, Nombre, Cuadrilla, Puesto) VALUES (?, ?, 'C1', ?)", codigo, nombre, puesto);
    }

    protected void orden(int numero, String frente) {
        sql("iHarvestMA.db", "INSERT INTO tOrdenes (OrdenTrabajo, Fecha, Finca, Lote, Actividad, Estado, NombreFinca, Tipo, CentroCosto, FrenteC, Empresa, TEXTO)"
                + " VALUES (?, '2026-12-01 06:00', 'F10', 'L03', 1, 'A', 'El Jobo', 1, 'CC100', ?, '01', 'Corte')", numero, frente);
    }

    protected void iniciarServidor() throws Exception {
        datosServidor = Files.createTempDirectory("servidor").toFile();
        servidor = ServidorIHarvest.iniciar(0, datosServidor);
        Utils.config.setProperty("ServerUrl", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
    }

    protected String archivo(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condicion.getAsBoolean()) throw new AssertionError("no llego a tiempo");
    }

}
