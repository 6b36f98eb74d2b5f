package net.evredex.iharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import net.evredex.iharvest.Classes.Order;

public class OrdenesTest extends PruebaBase {

    private Order fila(int i) {
        return (Order) ((ListView) ver(R.id.order_list)).getItemAtPosition(i);
    }

    @Test
    public void listaSoloLasOrdenesDelFrente() {
        orden(7002, "1");
        orden(7001, "1");
        orden(7003, "2");
        iniciar();
        assertEquals(2, filas(R.id.order_list));
        assertEquals(7001, fila(0).get_OrderNumber());
        assertEquals(7002, fila(1).get_OrderNumber());
    }

    @Test
    public void elegirUnaOrdenConSiYNoConNo() {
        orden(7001, "1");
        orden(7002, "1");
        iniciar();
        clicFila(R.id.order_list, 1);
        responder(false);
        assertNull(Utils.OrdenActual);

        clicFila(R.id.order_list, 1);
        responder(true);
        assertEquals(7002, Utils.OrdenActual.get_OrderNumber());
        menu(R.id.menuManual);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewTiquetFragment);
    }

    @Test
    public void agregarOrdenPorCodigo() {
        iniciar();
        clic(R.id.orderFooter);
        leerCodigo("OC~7005~2026-12-03 06:00~F12~L09~1~A~Las Flores~1~CC120~1~01");
        assertEquals("Orden procesada OK", toast());
        assertEquals(1, filas(R.id.order_list));
        assertEquals("Las Flores", fila(0).get_NombreFinca());
    }

    @Test
    public void codigosDeOrdenRechazados() {
        orden(7005, "1");
        iniciar();
        clic(R.id.orderFooter);
        leerCodigo("OC~7005~2026-12-03 06:00~F12~L09~1~A~Otra~1~CC120~1~01");
        assertEquals("Esta orden ya se encuentra", toast());
        assertEquals("El Jobo", fila(0).get_NombreFinca());

        clic(R.id.orderFooter);
        leerCodigo("OX~7006~2026-12-03 06:00~F12~L09~1~A~Otra~1~CC120~1~01");
        assertEquals("Codigo no es una Orden.", toast());

        clic(R.id.orderFooter);
        leerCodigo("OC~7007~2026-12-03 06:00~F12~L09~1~A~Otra~1~CC120~1");
        assertEquals("Codigo invalido.", toast());

        clic(R.id.orderFooter);
        leerCodigo("OC~70O8~2026-12-03 06:00~F12~L09~1~A~Otra~1~CC120~1~01");
        assertEquals("Codigo invalido.", toast());
        assertEquals(1, filas(R.id.order_list));
    }

    @Test
    public void refrescarOrdenesDelServidor() throws Exception {
        orden(6000, "1");
        iniciar();
        iniciarServidor();
        Files.write(new File(datosServidor, "ordenes.txt").toPath(), String.join("\n",
                "101~7101~2026-12-05 06:00~F30~L01~1~A~Santa Rita~1~CC300~1~01~Con \"quema\"",
                "101~7102~2026-12-05 06:00~F31~L02~1~A~El Carmen~2~CC310~2~01~",
                "999~7103~2026-12-05 06:00~F32~L03~1~A~Otra terminal~1~CC320~1~01~").getBytes());

        clic(R.id.BtnOrderRefresh);
        esperar(() -> "Datos Obtenidos.".equals(toast()));

        assertEquals(1, filas(R.id.order_list));
        assertEquals(7101, fila(0).get_OrderNumber());
        assertEquals("Con \"quema\"", fila(0).get_TEXTO());
        assertEquals("1|7101\n2|7102", consulta("iHarvestMA.db", "SELECT _id, OrdenTrabajo FROM tOrdenes ORDER BY _id"));

        // Leaving the screen before the answer arrives
        CountDownLatch enviar = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { enviar.await(); } catch (InterruptedException e) { }
        });
        clic(R.id.BtnOrderRefresh);
        menu(R.id.menuMaquinaria);
        enviar.countDown();
        CountDownLatch respondio = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(respondio::countDown);
        respondio.await();
        menu(R.id.menuOrdenes);
        assertEquals(1, filas(R.id.order_list));
    }

    @Test
    public void refrescarConElServidorCaido() throws Exception {
        orden(6000, "1");
        iniciar();
        iniciarServidor();
        servidor.stop(0);
        servidor = null;

        clic(R.id.BtnOrderRefresh);
        esperar(() -> "No logro contactar al servidor.".equals(toast()));
        assertEquals(1, filas(R.id.order_list));
        assertEquals(6000, fila(0).get_OrderNumber());

        // A row the database refuses
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] cuerpo = "[{\"_id\":\"1\",\"OrdenTrabajo\":null}]".getBytes();
            intercambio.sendResponseHeaders(200, cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
            intercambio.close();
        });
        servidor.start();
        Utils.config.setProperty("ServerUrl", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
        ShadowToast.reset();
        clic(R.id.BtnOrderRefresh);
        esperar(() -> toast() != null);
        assertEquals("No logro contactar al servidor.", toast());
        clic(R.id.orderFooter);
        leerCodigo("OC~7005~2026-12-03 06:00~F12~L09~1~A~Las Flores~1~CC120~1~01");
        assertEquals("Orden procesada OK", toast());
    }
}
