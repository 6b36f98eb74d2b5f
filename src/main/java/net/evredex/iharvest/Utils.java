package net.evredex.iharvest;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Order;
import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.Classes.detalleMecanizado;

/**
 * Estado compartido de la aplicacion, su configuracion y los llamados al servidor.
 */
public class Utils {
    public static final String Version = "1.0";
    public static final int ACTIVITY_BARCODE = 100;
    public static final int ACTIVITY_ADDITIONAL_1 = 101;

    // Configuracion: se carga del archivo assets/iHarvest.properties al iniciar (MainActivity)
    public static Properties config = new Properties();
    public static String dbPath = null; // null: carpeta de bases de datos de la aplicacion
    public static String TerminalId = "";
    public static String FrenteAlce = "";
    public static String FrenteCorte = "";
    public static String Apuntador = "";
    public static boolean useCleaner = false;
    public static boolean useOnlineServices = false;
    public static boolean askPreBoleta = false;
    public static int askAdditional = 0;
    public static String PrefixPreBoleta = "";

    // Estado de trabajo
    public static double lat = 0;
    public static double lon = 0;
    /**
     * Set by fBarcode just before it finishes with RESULT_OK.
     */
    public static String BarCodeValue = "";
    public static String Carreta = "";
    /**
     * Null until an order is picked. MainActivity refuses the manual and mechanized screens while
     * it is null.
     */
    public static Order OrdenActual = null;
    public static Tiquet CurrentTiquet = null;
    public static ArrayList<detalleMecanizado> detalleMecanizado = null;
    public static String strAdditional1 = "";
    public static String strAdditional2 = "";
    public static String strAdditional3 = "";
    public static String strAdditional4 = "";

    // Maquinaria y operadores del frente, leidos de elem (DataBaseHelper.getMachines / getOperadores)
    public static ArrayList<Item> Alzadoras = new ArrayList<>();
    public static ArrayList<Item> Cosechadoras = new ArrayList<>();
    public static ArrayList<Item> Tractores = new ArrayList<>();
    public static ArrayList<Item> AutoVolteos = new ArrayList<>();
    public static ArrayList<Item> Cleaners = new ArrayList<>();
    public static ArrayList<Item> OPAlzadoras = new ArrayList<>();
    public static ArrayList<Item> OPCosechadoras = new ArrayList<>();
    public static ArrayList<Item> OPTractores = new ArrayList<>();
    public static ArrayList<Item> OPCleaners = new ArrayList<>();

    /**
     * Compares by id only, so a different description still counts as present. item must not be
     * null.
     */
    public static boolean AlistExists(ArrayList<Item> list, Item item) {
        for (Item element : list) {
            if (element.getId().equals(item.getId())) return true;
        }
        return false;
    }

    /**
     * Siguiente numero de boleta de esta terminal; el contador se guarda en las preferencias.
     */
    public static String getNextBoleta(Context context) {
        // commit writes the counter before the number is returned. On a new install the first call
        // gives "1", the next "2".
        SharedPreferences prefs = context.getSharedPreferences("iHarvest", Context.MODE_PRIVATE);
        int next = prefs.getInt("boleta", 0) + 1;
        prefs.edit().putInt("boleta", next).commit();
        return String.valueOf(next);
    }

    /**
     * Impresoras del valor Impresoras ("MAC~Nombre;MAC~Nombre"): id la MAC, descripcion el nombre.
     */
    public static ArrayList<Item> getPrintList() {
        ArrayList<Item> list = new ArrayList<>();
        // An absent value gives one empty entry. Entries without exactly one "~" are skipped, so
        // the list can be empty. Example: "AA:BB~Sala" gives id AA:BB and description Sala.
        for (String printer : config.getProperty("Impresoras", "").split(";")) {
            String[] parts = printer.split("~");
            if (parts.length == 2) list.add(new Item(parts[0].trim(), parts[1].trim()));
        }
        return list;
    }

    /**
     * Selecciona en el spinner el operador asignado a la maquina; sin asignacion no lo cambia.
     */
    public static void getOperador(Context context, String tipo, String id, Spinner spinner) {
        DataBaseHelper db = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        String operador = db.getOperador(tipo, id);
        db.close();
        // With no saved operator the spinner keeps its selection, and the same happens when the
        // saved id is not among its items.
        if (operador == null || operador.equals("")) return;
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every spinner item must be an Item.
            if (((Item) spinner.getItemAtPosition(i)).getId().equals(operador)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Guarda el operador de la maquina en elem, la columna que lee DataBaseHelper.getOperador.
     */
    public static void setOperador(Context context, String tipo, String id, String operador) {
        DataBaseHelper db = new DataBaseHelper(context, "iHarvestTRX.db", 9);
        // Updates every elem row with that tipo and id.
        db.getWritableDatabase().execSQL("UPDATE elem SET operador = ? WHERE tipo = ? AND id = ?", new Object[]{operador, tipo, id});
        db.close();
    }

    /**
     * Trae del servidor la tabla (JSON: lista de objetos con los valores en el orden de las
     * columnas) y reemplaza sus filas en la base de maestros.
     */
    public static String wsRefreshOrdenes(Context context, String tabla, String metodo, String terminal, String insert) throws IOException {
        // The download and parse come before the delete, so a server error or bad JSON throws
        // before the table is emptied.
        String data = callServer(metodo + "?terminal=" + URLEncoder.encode(terminal, "UTF-8"), null);
        List rows = new Gson().fromJson(data, List.class);
        DataBaseHelper db = new DataBaseHelper(context, "iHarvestMA.db", 9);
        db.DoCommand("DELETE FROM " + tabla);
        db.BulkInsert(insert, rows);
        db.close();
        return data;
    }

    /**
     * Envia la boleta al servidor y devuelve su respuesta.
     */
    public static String wsPostBoleta(String hhId, String tipoBoleta, String data, double lat, double lon, int idBoleta) throws IOException {
        // Text values are URL-encoded. Numbers go as Java prints them, e.g. idBoleta 3 gives
        // "idboleta=3".
        String body = "hhid=" + URLEncoder.encode(hhId, "UTF-8") + "&tipo=" + URLEncoder.encode(tipoBoleta, "UTF-8")
                + "&idboleta=" + idBoleta + "&lat=" + lat + "&lon=" + lon + "&data=" + URLEncoder.encode(data, "UTF-8");
        return callServer("postBoleta", body);
    }

    // GET, o POST de un formulario cuando hay cuerpo, a la direccion del valor ServerUrl
    private static String callServer(String path, String body) throws IOException {
        // path is appended as is, so ServerUrl must end where a path can follow. Without ServerUrl
        // the address starts with "null" and throws MalformedURLException, an IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getProperty("ServerUrl") + path).openConnection();
        // 5 s to connect and 15 s per read. Either timeout reaches the caller as an IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Any status but 200 throws, other 2xx codes included.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Servidor respondio " + conn.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }
}
