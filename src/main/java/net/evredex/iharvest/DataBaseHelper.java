/*
 * Wraps a SQLite database that SQLiteAssetHelper opens from the directory in Utils.dbPath, and
 * gives one read or write method per table operation. Most methods open a connection with
 * getWritableDatabase or getReadableDatabase and close it before returning, so no connection is
 * held between calls. Reads map cursor rows to Order, Item, Tiquet, detalleManual and
 * detalleMecanizado by fixed column position, so the column order of each table must match those
 * indices. Ticket headers live in hboleta, cutter lines in dboleta and machine lines in dboletam:
 * addTiquet writes the header and then its cutter lines, and getTiquet reads them back in the same
 * order. getOperadores and getMachines return no data; instead they refill static lists held in
 * Utils.
 */
package net.evredex.iharvest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Order;
import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.Classes.detalleManual;
import net.evredex.iharvest.Classes.detalleMecanizado;

public class DataBaseHelper extends SQLiteAssetHelper {
    /**
     * Upper bound on the rows getTiquets returns. It is formatted into the LIMIT clause, so only
     * the newest 300 headers by _id are loaded.
     */
    final int MaxRecords = 300;

    /**
     * The name and version are passed on unchanged. Utils.dbPath is passed as the database
     * directory, and the cursor factory is null, so default cursors are used.
     */
    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, Utils.dbPath, null, version);
    }

    /**
     * Runs one raw SQL statement that takes no bind arguments and returns no rows. Errors from
     * execSQL propagate to the caller, so the method returns true whenever it returns at all.
     */
    public boolean DoCommand(String Command) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Command);
        db.close();

        return true;
    }

    /**
     * Runs SQLite's integrity check. Any exception, including a failure to open the database, is
     * swallowed and reported as false.
     */
    public boolean isOk() {
        SQLiteDatabase db;
        boolean rs = false;

        try {
            db = this.getWritableDatabase();
            rs = db.isDatabaseIntegrityOk();
            db.close();
        } catch (Exception e) {

        }

        return rs;
    }

    /**
     * InsertStatement must be an INSERT with one ? per map entry, and every element of data must
     * be a Gson LinkedTreeMap of String to String. All rows run in one transaction on a single
     * compiled statement. For example, the map {a:"1", b:"x"} with "INSERT INTO t VALUES (?,?)"
     * binds "1" to index 1 and "x" to index 2.
     */
    public void BulkInsert(String InsertStatement, List data) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // The statement is compiled once and reused for every row, which is why the bindings
            // are cleared at the start of each iteration. Without that, a row with fewer entries
            // would keep values from the previous row in its trailing slots.
            SQLiteStatement stmt = db.compileStatement(InsertStatement);
            db.beginTransaction();

            LinkedTreeMap<String, String> map;

            for (int i = 0; i < data.size(); i++) {
                stmt.clearBindings();
                // SQLite bind indices start at 1, so the counter restarts at 1 for each row.
                int j = 1;
                map = (LinkedTreeMap<String, String>) data.get(i);

                Iterator it = map.entrySet().iterator();

                // Values are bound positionally, in the map's insertion order
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    // The cast requires every value to be a String. A value of another type throws
                    // ClassCastException, and bindString rejects null. Either failure reaches the
                    // catch and aborts the whole batch.
                    String value = (String) pair.getValue();

                    stmt.bindString(j, value);

                    j++;

                }

                stmt.execute();
            }

            // setTransactionSuccessful must be called before endTransaction, or the inserts are
            // rolled back instead of committed.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            // getMessage may be null. The original exception is kept as the cause of the rethrown
            // one.
            String descripcionError = e.getMessage();
            // Nothing of the batch is kept, and the caller is told.
            db.endTransaction();
            db.close();
            throw new IllegalStateException(descripcionError, e);
        }


        db.close(); // Closing database connection

    }

    /**
     * Reads every tOrdenes row sorted by OrdenTrabajo. Columns 0, 1, 5 and 8 are parsed with
     * Integer.parseInt, so a null or non-numeric value in any of them throws NumberFormatException
     * out of the method. An empty table gives an empty list.
     */
    public ArrayList<Order> getOrders() {

        String selectQuery = "SELECT  * FROM tOrdenes Order by OrdenTrabajo";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList item = new ArrayList();

        if (cursor.moveToFirst()) {
            do {
                String bGiro = "";

                try {
                    // Column 12 is read defensively. If reading it throws, bGiro stays "" and the
                    // row is still loaded with the other twelve columns.
                    bGiro = cursor.getString(12);
                } catch (Exception ex) {

                }

                // Columns 0 to 11 map positionally onto the Order constructor, with bGiro as the
                // last argument.
                Order _item = new Order(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
                        Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11), bGiro);

                item.add(_item);

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * Uses the same row mapping as getOrders(), but only rows whose FrenteC equals frente, which
     * is bound as a parameter. Any exception from the query or from parsing is logged and caught,
     * so the rows collected before the failing row are returned instead of an error.
     */
    public ArrayList<Order> getOrders(String frente) {

        ArrayList item = new ArrayList();
        try {
            String selectQuery = "SELECT  * FROM tOrdenes WHERE FrenteC = ? Order by OrdenTrabajo";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{frente});

            if (cursor.moveToFirst()) {
                do {
                    String bGiro = "";

                    try {
                        bGiro = cursor.getString(12);
                    } catch (Exception ex) {

                    }

                    Order _item = new Order(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
                            Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11), bGiro);

                    item.add(_item);

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }

            db.close();

        }catch (Exception ex) {
            Log.d("iHarvest", ex.getMessage());
        }

        return item;
    }

    /**
     * Looks up orders by OrdenTrabajo. If several rows match, each one overwrites item, so the
     * last row the cursor returns wins. With no match the result is null.
     */
    public Order getOrder(int ot) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM tOrdenes where OrdenTrabajo = ?", new String[]{String.valueOf(ot)});

        Order item = null;

        if (cursor.moveToFirst()) {
            do {

                String bGiro = "";

                try {
                    bGiro = cursor.getString(12);
                } catch (Exception ex) {

                }

                item = new Order(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
                        Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11), bGiro);


            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();


        return item;
    }

    /**
     * Inserts one tOrdenes row from the eleven given values. Any other column, such as the one
     * getOrders reads into bGiro, takes its table default. The result is true unless insert
     * throws.
     */
    public boolean addOrder(int orden, String fecha, String finca, String lote, String actividad, String estado, String nombreFinca, String tipo, String cc, String fc, String empresa) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("OrdenTrabajo", orden);
        values.put("Fecha", fecha);
        values.put("Finca", finca);
        values.put("Lote", lote);
        values.put("Actividad", actividad);
        values.put("Estado", estado);
        values.put("NombreFinca", nombreFinca);
        values.put("Tipo", tipo);
        values.put("CentroCosto", cc);
        values.put("FrenteC", fc);
        values.put("Empresa", empresa);

        boolean bReturn = false;

        try {
            db.insert("tOrdenes", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Matches tMaquinaria rows on Maquina and builds the Item from columns 2 and 3. The last
     * matching row wins, and the result is null when none match.
     */
    public Item getMachine(String maquina) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM tMaquinaria where  Maquina = ?", new String[]{maquina});
        Item item = null;


        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(2), cursor.getString(3));

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * categorias is pasted into the IN list verbatim, so it must already be a comma-separated SQL
     * list; only maquina is bound. For example, categorias "'CO','AL'" yields "Categoria IN (
     * 'CO','AL' )".
     */
    public Item getMachine(String categorias, String maquina) {
        String selectQuery = "SELECT  * FROM tMaquinaria where Categoria IN ( " + categorias + " ) AND Maquina = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{maquina});
        Item item = null;


        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(2), cursor.getString(3));

            } while (cursor.moveToNext());
        }


        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * Matches tPersonal on Funcionario and builds the Item from columns 1 and 2. The
     * category-filtered overload below reads columns 2 and 3 instead. The last matching row wins,
     * and the result is null when none match.
     */
    public Item getPerson(String strPerson) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM tPersonal where  Funcionario = ?", new String[]{strPerson});
        Item item = null;


        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(1), cursor.getString(2));

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * Like the overload above, but also filtered on Puesto. categorias must be a ready-made SQL
     * list, since it is concatenated into the IN clause while strPerson is bound.
     */
    public Item getPerson(String categorias, String strPerson) {
        String selectQuery = "SELECT  * FROM tPersonal where Puesto IN ( " + categorias + " ) AND Funcionario = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{strPerson});
        Item item = null;


        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(2), cursor.getString(3));

            } while (cursor.moveToNext());
        }


        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * When brgn equals "1", the lookup also requires FrenteAlce to equal frente; any other value
     * searches by Apuntador alone. The Item takes columns 1 and 3, the last match wins, and errors
     * are logged with null returned.
     */
    public Item getApuntador(String strPerson, String frente, String brgn) {
        Item item = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor;

            if (brgn.equals("1")) {
                cursor = db.rawQuery("SELECT  * FROM tApuntadores where Apuntador = ? AND FrenteAlce = ?", new String[]{strPerson, frente});
            } else {
                cursor = db.rawQuery("SELECT  * FROM tApuntadores where Apuntador = ?", new String[]{strPerson});
            }

            if (cursor.moveToFirst()) {
                do {
                    item = new Item(cursor.getString(1), cursor.getString(3));

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();

        }catch (Exception ex) {
            Log.d("iHarvest", ex.getMessage());
        }

        return item;


    }

    /**
     * Adds one row to elem, tagged with OPE as its tipo, with the item's id and description. The
     * row is stamped with the current Utils.FrenteCorte and Utils.FrenteAlce, so those must be set
     * before calling. addMachine writes the same columns to the same table, and tipo is what tells
     * operators and machines apart.
     */
    public boolean addOperador(String OPE, Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("tipo", OPE);
        values.put("id", item.getId());
        values.put("descripcion", item.getDescription());
        values.put("frentec", Utils.FrenteCorte);
        values.put("frentea", Utils.FrenteAlce);


        boolean bReturn = false;

        try {
            db.insert("elem", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Deletes every elem row with this tipo and id, duplicates included. The frente columns are
     * not part of the match. The result is true unless execSQL throws.
     */
    public boolean deleteOperador(String OPE, Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean bReturn = false;

        String itemId = item.getId();
        String[] pArgs = new String[]{OPE, itemId};

        try {
            db.execSQL("DELETE FROM elem WHERE tipo=? AND id=? ", pArgs);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Rebuilds one static Utils list from elem. The list for the code is first replaced by an
     * empty one, then filled with Item(column 2, column 3) in id order. There are four branches,
     * for OAL, OCO, OTR and OCL. When no branch matches, rows are still read but nothing is
     * stored. The method always returns true when it returns.
     */
    public boolean getOperadores(String tipo) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        Item item = null;
        String selectQuery = "";

        if (tipo == "OAL") {
            Utils.OPAlzadoras = new ArrayList<>();
        } else if (tipo == "OCO") {
            Utils.OPCosechadoras = new ArrayList<>();
        } else if (tipo == "OTR") {
            Utils.OPTractores = new ArrayList<>();
        } else if (tipo == "OCL") {
            Utils.OPCleaners = new ArrayList<>();
        }


        selectQuery = "SELECT  * FROM elem WHERE tipo = ? ORDER BY id";
        cursor = db.rawQuery(selectQuery, new String[]{tipo});

        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(2), cursor.getString(3));

                if (tipo == "OAL") {
                    Utils.OPAlzadoras.add(item);
                } else if (tipo == "OCO") {
                    Utils.OPCosechadoras.add(item);
                } else if (tipo == "OTR") {
                    Utils.OPTractores.add(item);
                } else if (tipo == "OCL") {
                    Utils.OPCleaners.add(item);
                }

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        db.close();

        return true;
    }

    /**
     * Stores a machine in elem with exactly the columns addOperador uses, including the current
     * Utils frente values. getMachines reads these rows back by tipo.
     */
    public boolean addMachine(String OPE, Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("tipo", OPE);
        values.put("id", item.getId());
        values.put("descripcion", item.getDescription());
        values.put("frentec", Utils.FrenteCorte);
        values.put("frentea", Utils.FrenteAlce);


        boolean bReturn = false;

        try {
            db.insert("elem", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Uses the same DELETE as deleteOperador, removing all elem rows with this tipo and id. Only
     * the tipo value tells a machine row from an operator row.
     */
    public boolean deleteMachine(String OPE, Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean bReturn = false;

        String itemId = item.getId();
        String[] pArgs = new String[]{OPE, itemId};

        try {
            db.execSQL("DELETE FROM elem WHERE tipo=? AND id=? ", pArgs);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Returns the text at column position 6 of the last elem row matching tipo and id, or "" when
     * no row matches.
     */
    public String getOperador(String tipo, String id) {


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM elem where tipo = ? and id = ?", new String[]{tipo, id});

        String operador = "";

        if (cursor.moveToFirst()) {
            do {
                operador = cursor.getString(6);

            } while (cursor.moveToNext());
        }


        if (!cursor.isClosed()) {
            cursor.close();
        }

        db.close();

        return operador;
    }

    /**
     * Works like getOperadores but for the machine codes AL, CO, TR, AV and CL. Each matched code
     * gets a fresh list, filled with Item(column 2, column 3) in id order. An unmatched code
     * stores nothing. The method returns true.
     */
    public boolean getMachines(String tipo) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        Item item = null;
        String selectQuery = "";

        if (tipo == "AL") {
            Utils.Alzadoras = new ArrayList<>();
        } else if (tipo == "CO") {
            Utils.Cosechadoras = new ArrayList<>();
        } else if (tipo == "TR") {
            Utils.Tractores = new ArrayList<>();
        } else if (tipo == "AV") {
            Utils.AutoVolteos = new ArrayList<>();
        } else if (tipo == "CL") {
            Utils.Cleaners = new ArrayList<>();
        }


        selectQuery = "SELECT  * FROM elem WHERE tipo = ? ORDER BY id";
        cursor = db.rawQuery(selectQuery, new String[]{tipo});

        if (cursor.moveToFirst()) {
            do {
                item = new Item(cursor.getString(2), cursor.getString(3));

                if (tipo == "AL") {
                    Utils.Alzadoras.add(item);
                } else if (tipo == "CO") {
                    Utils.Cosechadoras.add(item);
                } else if (tipo == "TR") {
                    Utils.Tractores.add(item);
                } else if (tipo == "AV") {
                    Utils.AutoVolteos.add(item);
                } else if (tipo == "CL") {
                    Utils.Cleaners.add(item);
                }

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        db.close();

        return true;
    }

    /**
     * startB and endB are stored as text in dd/MM/yyyy HH:mm:ss, the same pattern getTiquet parses
     * back. If either date is null, format throws before anything is written. The header uses
     * insertOrThrow, so a constraint failure lands in the catch and yields false. The longitude is
     * stored in the column named lot.
     */
    public boolean addTiquet(Tiquet data) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("idboleta", data.getIdBoleta());
        values.put("NoOrden", data.getNoOrden());
        values.put("fecha", data.getFecha());
        values.put("finca", data.getFinca());
        values.put("lote", data.getLote());
        values.put("carreta", data.getCarreta());
        values.put("tractor", data.getTractor());
        values.put("optractor", data.getOPTractor());
        values.put("alzadora", data.getAlzadora());
        values.put("opalzadora", data.getOPAlzadora());
        values.put("apuntador", data.getApuntador());
        values.put("frentea", data.getFrenteAlce());
        values.put("frentec", data.getFrenteCorte());
        values.put("impreso", data.getImpreso());
        values.put("piedras", data.getPiedras());
        values.put("feriado", data.getFeriado());
        values.put("startB", sdf.format(data.getStartB()));
        values.put("endB", sdf.format(data.getEndB()));
        values.put("syncid", data.getSyncid());
        values.put("lat", data.getLat());
        values.put("lot", data.getLon());
        values.put("otros1", data.getOtros1());
        values.put("otros2", data.getOtros2());
        values.put("texto", data.getTexto());

        boolean bReturn = false;

        try {
            db.insertOrThrow("hboleta", null, values);

            // Cutter lines are written only after the header insert has succeeded. If
            // insertOrThrow throws, this loop is skipped. Each call to addTiquetCortador opens its
            // own connection and stamps its own time.
            for (int i = 0; i < data.getCortadores().size(); i++) {
                detalleManual tm = data.getCortadores().get(i);
                addTiquetCortador(data.getIdBoleta(), tm.getFicha(), tm.getCantidad());
            }

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Rewrites every header column except idboleta on the row whose idboleta matches. Cutter and
     * machine lines are not touched. The result is true unless update throws, including when no
     * row matches.
     */
    public boolean updateTiquet(Tiquet data) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();

        args.put("NoOrden", data.getNoOrden());
        args.put("fecha", data.getFecha());
        args.put("finca", data.getFinca());
        args.put("lote", data.getLote());
        args.put("carreta", data.getCarreta());
        args.put("tractor", data.getTractor());
        args.put("optractor", data.getOPTractor());
        args.put("alzadora", data.getAlzadora());
        args.put("opalzadora", data.getOPAlzadora());
        args.put("apuntador", data.getApuntador());
        args.put("frentea", data.getFrenteAlce());
        args.put("frentec", data.getFrenteCorte());
        args.put("impreso", data.getImpreso());
        args.put("piedras", data.getPiedras());
        args.put("feriado", data.getFeriado());
        args.put("startB", sdf.format(data.getStartB()));
        args.put("endB", sdf.format(data.getEndB()));
        args.put("syncid", data.getSyncid());
        args.put("lat", data.getLat());
        args.put("lot", data.getLon());
        args.put("otros1", data.getOtros1());
        args.put("otros2", data.getOtros2());
        args.put("texto", data.getTexto());

        boolean bReturn = true;

        try {
            String pWhere = "idboleta = ?";
            String[] pArgs = new String[]{data.getIdBoleta()};

            db.update("hboleta", args, pWhere, pArgs);

        } catch (Exception ex) {
            bReturn = false;

        }

        db.close();

        return bReturn;

    }

    /**
     * Removes the header and its dboleta and dboletam lines, all keyed by idboleta, as three
     * separate statements. If any statement throws, the result is false.
     */
    public boolean deleteTiquet(Tiquet data) {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean bReturn = true;

        String idboleta = data.getIdBoleta();
        String[] pArgs = new String[]{idboleta};

        try {
            db.execSQL("DELETE FROM hboleta WHERE idboleta = ?", pArgs);
            db.execSQL("DELETE FROM dboleta WHERE idboleta = ?", pArgs);
            db.execSQL("DELETE FROM dboletam WHERE idboleta = ?", pArgs);

        } catch (Exception ex) {
            bReturn = false;

        }

        db.close();

        return bReturn;

    }

    /**
     * Writes returnVal into otros1 of the hboleta row whose idboleta equals data.getId(). That id
     * is appended to the SQL text, while returnVal is bound. SQL errors propagate, and the method
     * otherwise returns true.
     */
    public boolean addPreBoleta(Tiquet data, String returnVal) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("UPDATE hboleta SET otros1 = ? WHERE idboleta = " + data.getId(), new Object[]{returnVal});

        db.close();

        return true;

    }

    /**
     * Marks the header's otros2 as 'E' in the table. It also sets the same value on the passed
     * Tiquet, so callers see the change without reloading. The row is matched on data.getId().
     */
    public boolean marcarEnviado(Tiquet data) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("UPDATE hboleta SET otros2 = 'E' WHERE idboleta = " + data.getId());

        db.close();

        data.setOtros2("E");

        return true;

    }

    /**
     * Inserts one dboleta line for a cutter. fecha is the device's current time in dd/MM/yyyy
     * HH:mm:ss, not the ticket's own date. getDetalleManual orders lines by this text. The result
     * is true unless insert throws.
     */
    public boolean addTiquetCortador(String tiquetId, String ficha, double cantidad) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date currentDate = Calendar.getInstance().getTime();

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idboleta", tiquetId);
        values.put("fecha", sdf.format(currentDate));
        values.put("ficha", ficha);
        values.put("cantidad", cantidad);

        boolean bReturn = false;

        try {
            db.insert("dboleta", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Builds each detalleManual from columns 2 and 3, with column 4 parsed as a double. A null or
     * non-numeric cantidad throws out of the method. Lines come back ordered by the fecha text,
     * descending.
     */
    public ArrayList<detalleManual> getDetalleManual(String boletaId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM dboleta WHERE idboleta  = ? Order by fecha DESC", new String[]{boletaId});

        ArrayList items = new ArrayList<detalleManual>();

        if (cursor.moveToFirst()) {
            do {
                detalleManual _cutter = new detalleManual(cursor.getString(2),
                        cursor.getString(3), Double.parseDouble(cursor.getString(4)));

                items.add(_cutter);

            } while (cursor.moveToNext());
        }


        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return items;
    }

    /**
     * Column 0 is parsed as an integer row id. When Utils.useCleaner is set, columns 8 and 9 are
     * passed as well, matching the nine-argument addTiquetAVolteo; otherwise only columns 2 to 7
     * are used. Any exception is logged, and the lines read so far are returned.
     */
    public ArrayList<detalleMecanizado> getDetalleMecanizado(String boletaId) {
        ArrayList items = new ArrayList<detalleMecanizado>();

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM dboletam WHERE idboleta  = ? Order by carreta DESC", new String[]{boletaId});


            if (cursor.moveToFirst()) {
                do {

                    detalleMecanizado _auto;

                    if (Utils.useCleaner) {
                        _auto = new detalleMecanizado(Integer.valueOf(cursor.getString(0)),
                                cursor.getString(2),
                                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6), cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9));
                    } else {
                        _auto = new detalleMecanizado(Integer.valueOf(cursor.getString(0)),
                                cursor.getString(2),
                                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6), cursor.getString(7));
                    }

                    items.add(_auto);

                } while (cursor.moveToNext());
            }


            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }catch (Exception ex) {
            Log.d("iHarvest", ex.getMessage());
        }

        return items;
    }

    /**
     * Adds a mechanized line without cleaner data. The cleaner and opcleaner columns are left at
     * their table defaults.
     */
    public boolean addTiquetAVolteo(String tiquetId, String carreta, String alzadora,
                                    String opalzadora, String tractor, String optractor, String avolteo) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idboleta", tiquetId);
        values.put("carreta", carreta);
        values.put("tractor", tractor);
        values.put("optractor", optractor);
        values.put("alzadora", alzadora);
        values.put("opalzadora", opalzadora);
        values.put("avolteo", avolteo);

        boolean bReturn = false;

        try {
            db.insert("dboletam", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Like the seven-argument overload, but also stores cleaner and opcleaner, the two fields
     * getDetalleMecanizado reads when Utils.useCleaner is set.
     */
    public boolean addTiquetAVolteo(String tiquetId, String carreta, String alzadora,
                                    String opalzadora, String tractor, String optractor, String avolteo, String cleaner, String opcleaner) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idboleta", tiquetId);
        values.put("carreta", carreta);
        values.put("tractor", tractor);
        values.put("optractor", optractor);
        values.put("alzadora", alzadora);
        values.put("opalzadora", opalzadora);
        values.put("avolteo", avolteo);
        values.put("cleaner", cleaner);
        values.put("opcleaner", opcleaner);

        boolean bReturn = false;

        try {
            db.insert("dboletam", null, values);

            bReturn = true;
        } catch (Exception ex) {

        }

        db.close();

        return bReturn;

    }

    /**
     * Deletes the single dboletam line whose _id matches. The result is false only if execSQL
     * throws.
     */
    public boolean removeTiquetAVolteo(int id) {
        boolean bReturn = true;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String[] pArgs = new String[]{String.valueOf(id)};

            db.execSQL("DELETE FROM dboletam WHERE _id = ?", pArgs);


        } catch (Exception ex) {
            bReturn = false;

        }

        db.close();

        return bReturn;


    }

    /**
     * Maps hboleta columns 1 to 26 by position, skipping columns 19 and 25. impreso, piedras,
     * feriado and syncid go through Integer.valueOf, and lat and lon through Float.valueOf, so a
     * null or non-numeric value there throws out of the method. If several rows share the
     * idboleta, the last one wins. The result is null when no row matches.
     */
    public Tiquet getTiquet(String tiquetId) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM hboleta where idBoleta  = ?", new String[]{tiquetId});

        Tiquet item = null;

        if (cursor.moveToFirst()) {
            do {
                item = new Tiquet();

                item.setNoOrden(cursor.getString(1));
                item.setFecha(cursor.getString(2));
                item.setFinca(cursor.getString(3));
                item.setLote(cursor.getString(4));
                item.setCarreta(cursor.getString(5));
                item.setIdboleta(cursor.getString(6));
                item.setTractor(cursor.getString(7));
                item.setOptractor(cursor.getString(8));
                item.setAlzadora(cursor.getString(9));
                item.setOpalzadora(cursor.getString(10));
                item.setApuntador(cursor.getString(11));
                item.setFrenteAlce(cursor.getString(12));
                item.setFrenteCorte(cursor.getString(13));
                item.setImpreso(Integer.valueOf(cursor.getString(14)));
                item.setPiedras(Integer.valueOf(cursor.getString(15)));
                item.setFeriado(Integer.valueOf(cursor.getString(16)));
                // A date parse failure is swallowed. If startB parses but endB does not, only
                // startB is set.
                try {
                    item.setStartB(sdf.parse(cursor.getString(17)));
                    item.setEndB(sdf.parse(cursor.getString(18)));
                } catch (Exception ex) {

                }
                item.setSyncid(Integer.valueOf(cursor.getString(20)));
                item.setLat(Float.valueOf(cursor.getString(21)));
                item.setLon(Float.valueOf(cursor.getString(22)));
                item.setOtros1(cursor.getString(23));
                item.setOtros2(cursor.getString(24));
                item.setTexto(cursor.getString(26));


            } while (cursor.moveToNext());
        }


        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        // Cutter lines are loaded only when a header was found, through getDetalleManual on its
        // own connection opened after this one is closed. Mechanized lines are not loaded here.
        if (item != null) {
            item.setCortadores(getDetalleManual(tiquetId));
        }

        return item;
    }

    /**
     * Returns at most MaxRecords headers, newest _id first, using the same column mapping as
     * getTiquet but without cutter lines. With 450 headers stored, the 300 with the highest _id
     * are returned.
     */
    public ArrayList<Tiquet> getTiquets() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // %s formats the int 300, giving "limit 300".
        String selectQuery = String.format("SELECT  * FROM hboleta order by _id DESC limit %s", MaxRecords);

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList items = new ArrayList<Tiquet>();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Tiquet item = new Tiquet();

                item.setNoOrden(cursor.getString(1));
                item.setFecha(cursor.getString(2));
                item.setFinca(cursor.getString(3));
                item.setLote(cursor.getString(4));
                item.setCarreta(cursor.getString(5));
                item.setIdboleta(cursor.getString(6));
                item.setTractor(cursor.getString(7));
                item.setOptractor(cursor.getString(8));
                item.setAlzadora(cursor.getString(9));
                item.setOpalzadora(cursor.getString(10));
                item.setApuntador(cursor.getString(11));
                item.setFrenteAlce(cursor.getString(12));
                item.setFrenteCorte(cursor.getString(13));
                item.setImpreso(Integer.valueOf(cursor.getString(14)));
                item.setPiedras(Integer.valueOf(cursor.getString(15)));
                item.setFeriado(Integer.valueOf(cursor.getString(16)));
                try {
                    item.setStartB(sdf.parse(cursor.getString(17)));
                    item.setEndB(sdf.parse(cursor.getString(18)));
                } catch (Exception ex) {

                }

                item.setSyncid(Integer.valueOf(cursor.getString(20)));
                item.setLat(Float.valueOf(cursor.getString(21)));
                item.setLon(Float.valueOf(cursor.getString(22)));
                item.setOtros1(cursor.getString(23));
                item.setOtros2(cursor.getString(24));
                item.setTexto(cursor.getString(26));

                items.add(item);

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return items;
    }

    /**
     * Returns every header whose impreso equals 2, newest _id first, with no row limit. The column
     * mapping is that of getTiquet.
     */
    public ArrayList<Tiquet> getCarretasStandBy() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String selectQuery = "SELECT  * FROM hboleta WHERE impreso = 2 order by _id DESC ";

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList items = new ArrayList<Tiquet>();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Tiquet item = new Tiquet();

                item.setNoOrden(cursor.getString(1));
                item.setFecha(cursor.getString(2));
                item.setFinca(cursor.getString(3));
                item.setLote(cursor.getString(4));
                item.setCarreta(cursor.getString(5));
                item.setIdboleta(cursor.getString(6));
                item.setTractor(cursor.getString(7));
                item.setOptractor(cursor.getString(8));
                item.setAlzadora(cursor.getString(9));
                item.setOpalzadora(cursor.getString(10));
                item.setApuntador(cursor.getString(11));
                item.setFrenteAlce(cursor.getString(12));
                item.setFrenteCorte(cursor.getString(13));
                item.setImpreso(Integer.valueOf(cursor.getString(14)));
                item.setPiedras(Integer.valueOf(cursor.getString(15)));
                item.setFeriado(Integer.valueOf(cursor.getString(16)));
                try {
                    item.setStartB(sdf.parse(cursor.getString(17)));
                    item.setEndB(sdf.parse(cursor.getString(18)));
                } catch (Exception ex) {

                }

                item.setSyncid(Integer.valueOf(cursor.getString(20)));
                item.setLat(Float.valueOf(cursor.getString(21)));
                item.setLon(Float.valueOf(cursor.getString(22)));
                // Unlike getTiquet and getTiquets, column 24 is not read here, so otros2 keeps
                // whatever value a new Tiquet starts with.
                item.setOtros1(cursor.getString(23));

                item.setTexto(cursor.getString(26));

                items.add(item);

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return items;
    }


}
