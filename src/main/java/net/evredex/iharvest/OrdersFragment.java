/*
 * Shows the cutting orders for Utils.FrenteAlce from "iHarvestMA.db". Confirming a tapped order
 * with SI makes it Utils.OrdenActual. The footer opens the fBarcode activity, and on RESULT_OK the
 * scanned text in Utils.BarCodeValue is parsed by processBarCode, which inserts a new order and
 * reloads the list. The refresh button runs getOrdenes, which calls Utils.wsRefreshOrdenes on a
 * background thread and reloads the list from the database on the main thread when it finishes.
 */
package net.evredex.iharvest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.Order;
import net.evredex.iharvest.CustomAdapters.OrderCustomAdapter;

/**
 * A simple {@link Fragment} subclass that lists the cutting orders.
 */
public class OrdersFragment extends Fragment {
    private TextView orderFooter;
    private ImageButton BtnOrderRefresh;
    ListView order_list;
    DataBaseHelper db;

    public OrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        order_list = view.findViewById(R.id.order_list);
        db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
        // The list is filtered by the current Utils.FrenteAlce value at the time the view is
        // built.
        ArrayList<Order> orders = db.getOrders(Utils.FrenteAlce);
        order_list.setAdapter(new OrderCustomAdapter(getContext(), orders));
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(parent.getContext());
                // Declared final so the SI listener can capture it; pressing NO only closes the
                // dialog and leaves Utils.OrdenActual unchanged.
                final Order thisOrder = ((OrderCustomAdapter) order_list.getAdapter()).getItem(position);
                builder1.setTitle(parent.getContext().getString(R.string.ordersSelected));
                builder1.setMessage(String.format("%s \n%s", thisOrder.get_OrderNumber(), thisOrder.get_NombreFinca()));
                builder1.setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.OrdenActual = thisOrder;
                                dialog.dismiss();
                            }
                        });
                builder1.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert1 = builder1.create();
                alert1.show();
            }
        });

        db.close();

        orderFooter = view.findViewById(R.id.orderFooter);
        orderFooter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(getActivity(), fBarcode.class);
                // The scan result comes back through onActivityResult, matched by
                // Utils.ACTIVITY_BARCODE.
                startActivityForResult(i, Utils.ACTIVITY_BARCODE);
            }
        });

        BtnOrderRefresh = view.findViewById(R.id.BtnOrderRefresh);
        BtnOrderRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new getOrdenes().execute();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.ACTIVITY_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is read from Utils.BarCodeValue, not from the returned Intent,
                // and any other result code does nothing.
                processBarCode(Utils.BarCodeValue);
            }
        }
    }

    private Boolean processBarCode(String barCode) {
        Boolean Allowed = false;
        String msg = "";
        // Splits on "~" and drops the spaces around it. Example: "OC ~ 45 ~ A" gives "OC", "45",
        // "A". String.split discards trailing empty fields, so those do not count toward the
        // length.
        String[] BarCode = barCode.split("\\s*~\\s*");

        // Order barcode: "OC", order number and ten more fields
        if (BarCode.length >= 12) {
            if (BarCode[0].equals("OC")) {
                /* Nueva Orden */
                db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                // A field 1 that is not an integer makes the code invalid.
                Order newOrden = null;
                try {
                    newOrden = db.getOrder(Integer.valueOf(BarCode[1]));
                } catch (NumberFormatException e) {
                    msg = "Codigo invalido.";
                }
                // A non-empty msg at this point means parsing failed, so the existing-order lookup
                // and the insert are both skipped.
                if (!msg.equals("")) {
                    // invalid order number, nothing saved
                } else if (newOrden != null) {
                    // A successful lookup means the order is already stored, so no duplicate is
                    // inserted.
                    msg = "Esta orden ya se encuentra";
                } else {
                    // Fields 2 to 11 go to addOrder in order, and any fields after index 11 are
                    // ignored. Allowed becomes true only if addOrder reports success.
                    Allowed = db.addOrder(Integer.valueOf(BarCode[1]), BarCode[2],
                            BarCode[3], BarCode[4], BarCode[5],
                            BarCode[6], BarCode[7], BarCode[8],
                            BarCode[9], BarCode[10], BarCode[11]);
                    if (Allowed) {
                        order_list.invalidate();
                        // Reloads with the same FrenteAlce filter, so the new order appears only
                        // if it belongs to the current front.
                        ArrayList<Order> listOrders = db.getOrders(Utils.FrenteAlce);
                        order_list.setAdapter(new OrderCustomAdapter(getContext(), listOrders));

                        msg = "Orden procesada OK";
                    } else {
                        msg = "Problemas al grabar la boleta";
                    }
                }

                db.close();
            } else {
                msg= "Codigo no es una Orden.";
            }
        } else {
            msg= "Codigo invalido.";
        }

        // Every branch above sets a non-empty msg, so one toast is always shown per scan.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

        return Allowed;
    }

    /**
     * The ProgressDialog is created when the task is constructed, so the task must be created
     * while the fragment is attached to an activity.
     */
    private class getOrdenes extends AsyncTask<String, String, String> {
        String data ="";
        ProgressDialog progDailog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Refrescando Ordenes...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Any exception from the web call makes the task return null, and onPostExecute
                // treats a null result as a failed server contact. The insert template has
                // thirteen placeholders for the rows written to tOrdenes.
                data = Utils.wsRefreshOrdenes(getContext(), "tOrdenes", "getOrdenesDeCorteJSON", Utils.TerminalId, "INSERT INTO tOrdenes VALUES (?, ?, ?, ?,   ?, ?, ?, ?,   ?, ?, ?, ?, ?)");
                return "OK";
            }catch (Exception ex){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();
            // The screen was left meanwhile: the orders are read again when it opens.
            if (getContext() == null) {
                return;
            }
            if(result == null){
                Toast.makeText(getContext(), "No logro contactar al servidor.", Toast.LENGTH_LONG).show();
            }else{
                // A new helper is opened here, after the background refresh, and it is closed once
                // the list is rebuilt.
                db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                ArrayList<Order> listOrders = db.getOrders(Utils.FrenteAlce);
                order_list.invalidate();
                order_list.setAdapter(new OrderCustomAdapter(getContext(), listOrders));
                db.close();
                Toast.makeText(getContext(), "Datos Obtenidos.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
