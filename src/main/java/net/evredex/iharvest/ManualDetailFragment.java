/*
 * Builds the screen for entering cutter and quantity rows by hand for the current ticket, and for
 * closing that ticket. Rows are checked, then put at the head of detalle, which the list adapter
 * shows. A scanned code can fill the cutter field: the footer starts the scan activity and
 * onActivityResult copies Utils.BarCodeValue into the field. Closing copies the rows onto
 * Utils.CurrentTiquet, builds both print forms and saves the ticket. It then shows a dialog that
 * prints over Bluetooth, can send the ticket online, or discards it. Utils.CurrentTiquet must be
 * set before the view is created and until closing.
 */
package net.evredex.iharvest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import datamaxoneil.printer.DocumentEZ;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.Classes.detalleManual;
import net.evredex.iharvest.Classes.printer;
import net.evredex.iharvest.CustomAdapters.ItemCustomAdapter;
import net.evredex.iharvest.CustomAdapters.mdetailCustomAdapter;

/**
 * Keeps the rows entered in the detalle field and wires every view listener in onCreateView; the
 * two validation helpers are used only by the save button.
 */
public class ManualDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditText manualCantidad, manualCortador;
    private Button btnSave;
    /**
     * Rows entered so far, newest at index 0. The list adapter is built on this list, so each
     * change must be followed by notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<detalleManual> detalle = new ArrayList<>();
    private ListView manualList;
    private OnFragmentInteractionListener mListener;

    public ManualDetailFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments go in a Bundle, not the constructor, because the system recreates fragments
     * through the empty constructor and restores only the Bundle.
     */
    public static ManualDetailFragment newInstance(String param1, String param2) {
        ManualDetailFragment fragment = new ManualDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_manual_detail, container, false);
        TextView manualHeader = v.findViewById(R.id.manualHeader);
        TextView manualFooter = v.findViewById(R.id.manualFooter);
        manualCortador = v.findViewById(R.id.manualCortador);
        manualCantidad = v.findViewById(R.id.manualCantidad);
        Button btnClose = v.findViewById(R.id.btnManualClose);
        btnSave = v.findViewById(R.id.btnManualSave);
        manualList = v.findViewById(R.id.manualList);
        // For example, a label "Carreta", Utils.Carreta "12" and a ticket id "345" give
        // "Carreta:12 - 345". This reads Utils.CurrentTiquet, so it fails if no ticket is current.
        manualHeader.setText(String.format(getString(R.string.carreta) + ":%s - %s", Utils.Carreta, Utils.CurrentTiquet.getIdBoleta()));

        manualList.setAdapter(new mdetailCustomAdapter(getContext(), detalle));

        manualFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result does not come back here; it arrives in onActivityResult under
                // the Utils.ACTIVITY_BARCODE request code.
                Intent manualStartIntent = new Intent(getActivity(), fBarcode.class);
                startActivityForResult(manualStartIntent, Utils.ACTIVITY_BARCODE);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timestamp for the new row, using a 24-hour clock, taken when the button is
                // pressed.
                DateFormat dateFormat3 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date timeB = Calendar.getInstance().getTime();
                // Errors from the last attempt are cleared first, so only the first failed check
                // below shows an error.
                manualCortador.setError(null);
                manualCantidad.setError(null);
                // Checks run in order and stop at the first failure: empty cutter, then unknown
                // cutter (a database lookup), then empty quantity, then a quantity that won't
                // parse or is over the limit.
                if (manualCortador.getText().toString().equals(""))
                    manualCortador.setError("Debe de ingresar");
                else if (!ValidarCortador(manualCortador.getText().toString()))
                    manualCortador.setError("Codigo Invalido.");
                else if (manualCantidad.getText().toString().equals(""))
                    manualCantidad.setError("Debe de ingresar");
                else if (!ValidarCantidad(manualCantidad.getText().toString()))
                    manualCantidad.setError("Cantidad es invalida. MAX");
                else {
                    // The quantity is parsed again here; ValidarCantidad has already shown that it
                    // parses, so this cannot throw.
                    detalle.add(0, new detalleManual( dateFormat3.format(timeB),
                            manualCortador.getText().toString(),
                            Double.valueOf(manualCantidad.getText().toString())));
                    ((mdetailCustomAdapter) manualList.getAdapter()).notifyDataSetChanged();
                    // Both fields are emptied and focus goes back to the cutter field, ready for
                    // the next row.
                    manualCantidad.setText("");
                    manualCortador.setText("");
                    manualCortador.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard between shown and hidden instead of
                    // forcing one state.
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing starts only if at least one printer is configured; otherwise a toast is
                // shown and the ticket stays open.
                if(Utils.getPrintList().size()>0) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(ManualDetailFragment.this.getContext());
                    builder.setTitle("Cierre de boleta");
                    builder.setMessage("Seguro quiere imprimir la boleta?");
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type, cutters and end time are set before the print data is built,
                            // so both print forms include them.
                            Utils.CurrentTiquet.setTipoBoleta("ECN");
                            Utils.CurrentTiquet.setCortadores(detalle);
                            Utils.CurrentTiquet.setEndB(Calendar.getInstance().getTime());
                            // Both formats are built up front; which one is sent is decided when
                            // OK is pressed, from the Printer setting.
                            final String printInfo = Utils.CurrentTiquet.getTiquetManualPrintData(false);
                            final DocumentEZ printInfoEz = Utils.CurrentTiquet.getTiquetManualPrintData4te(false);
                            // If saving fails, no print dialog appears, but the confirm dialog
                            // below is still dismissed.
                            if (Utils.CurrentTiquet.saveTiquet(getContext())) {
                                // Captured in a local because the OK and cancel buttons set
                                // Utils.CurrentTiquet to null, while the send button still needs
                                // the ticket after that.
                                final Tiquet tiquet = Utils.CurrentTiquet;
                                final Dialog prtDialog = new Dialog(getContext());
                                prtDialog.setContentView(R.layout.print_dialog);
                                prtDialog.setTitle("Impresion");
                                // Not cancelable, so the dialog closes only through its own
                                // buttons.
                                prtDialog.setCancelable(false);
                                TextView msgView = prtDialog.findViewById(R.id.printMessage);
                                // The ticket keeps a reference to this dialog's message view,
                                // where the send reports whether the server got it.
                                Utils.CurrentTiquet.msgView = msgView;
                                final Spinner printers = prtDialog.findViewById(R.id.printPrinters);
                                // Each spinner entry is an Item whose id is used below as the
                                // printer's Bluetooth address.
                                printers.setAdapter(new ItemCustomAdapter(getContext(), Utils.getPrintList()));
                                Button btnOK = prtDialog.findViewById(R.id.printButtonOK);
                                btnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            printer Printer = new printer();
                                            Printer.theBtMacAddress = ((Item) printers.getSelectedItem()).getId();
                                            // Zebra printers get the CPCL text built earlier; any
                                            // other value of the Printer setting falls through to
                                            // the EZ document. A missing Printer key throws here
                                            // and is shown by the catch below, leaving the dialog
                                            // open and the ticket untouched.
                                            if (Utils.config.get("Printer").toString().toUpperCase().equals("ZEBRA")) {
                                                Printer.sendCpclOverBluetooth(printInfo, 750, 1);
                                            } else
                                                Printer.sendEZOverBluetooth(printInfoEz, 1);
                                            // The online send runs only after the print call
                                            // returns without an exception.
                                            if (Utils.useOnlineServices) {
                                                tiquet.context=getContext();
                                                tiquet.SendData();
                                            }
                                            // Clearing the current ticket and the detail list only
                                            // after printing and sending ends work on it; both
                                            // buttons keep their own reference.
                                            Utils.CurrentTiquet = null;
                                            detalle = new ArrayList<>();
                                        }catch(Exception ex){
                                            // The two lines that clear the ticket run only if
                                            // nothing before them threw. After a failure the
                                            // ticket and rows stay as they were, so OK can be
                                            // pressed again.
                                            Toast.makeText(getContext(), "No logro imprimir la boleta.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                Button sBtnOK = prtDialog.findViewById(R.id.sendButtonOK);
                                // The send button is hidden when online services are off; its
                                // listener is still attached but cannot be reached.
                                if(!Utils.useOnlineServices){
                                    sBtnOK.setVisibility(View.GONE);

                                }
                                // Each press calls SendData again on the same ticket, even after
                                // OK has cleared the current ticket.
                                sBtnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tiquet.context=getContext();
                                        tiquet.SendData();
                                    }
                                });
                                Button btnCancel = prtDialog.findViewById(R.id.printButtonCANCEL);
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel drops the ticket without printing and leaves this
                                        // screen. The ticket was already saved before this dialog
                                        // opened.
                                        prtDialog.dismiss();
                                        Utils.CurrentTiquet = null;
                                        detalle = new ArrayList<>();
                                        getFragmentManager().popBackStack();
                                    }
                                });
                                prtDialog.show();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else
                    Toast.makeText(getActivity(), "No hay impresoras configuradas", Toast.LENGTH_LONG).show();
            }
        });

        manualCantidad.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A hardware Enter key-down or the keyboard's Done action submits the row as if
                // Save were pressed. Returning false lets the system go on with its default
                // handling.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    btnSave.performClick();
                }
                return false;
            }
        });

        manualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(parent.getContext());
                mdetailCustomAdapter adapter = (mdetailCustomAdapter) manualList.getAdapter();
                // Final so that the confirm listener removes this exact row. detalle.remove
                // removes the first element equal to it.
                final detalleManual detalleM = adapter.getItem(position);
                builder.setTitle("Quiere eliminar este " + getString(R.string.Cortador) + "?");
                // Shows the cutter label, the cutter code and, on a new line, the quantity, so the
                // user can check the row before removing it.
                builder.setMessage(String.format("%s: %s \n%s", getString(R.string.Cortador), detalleM.getFicha(), detalleM.getCantidad()));
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        detalle.remove(detalleM);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return v;
    }

    /**
     * Returns true only if entrada parses as a number no greater than the MaxUnidades setting.
     * With MaxUnidades "50", "50" passes, "50.5" fails and "abc" fails. Any exception, including
     * one while reading the setting, leaves the result false.
     */
    private Boolean ValidarCantidad(String entrada)
    {
        Boolean conversionSatisfactoria = false;
        try {
            Double cantidad = Double.parseDouble(entrada);
            // The limit is read and parsed again on every check, so a change to the setting
            // applies to the next row.
            Double maxUnidades = Double.parseDouble(Utils.config.get("MaxUnidades").toString());
            conversionSatisfactoria = true;
            if (cantidad > maxUnidades) {
                conversionSatisfactoria = false;
            }
        }
        catch (Exception ex) {}
        return conversionSatisfactoria;
    }

    private Boolean ValidarCortador(String entrada)
    {
        // A new helper is opened for each check and closed right after, so no database handle
        // outlives the call.
        DataBaseHelper db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
        // A cutter is valid when a person with this code exists for the post named by the
        // PuestoCortadores setting.
        boolean found = db.getPerson(Utils.config.get("PuestoCortadores").toString(), entrada) != null;
        db.close();
        return found;
    }

    /**
     * Forwards to the listener only if one is set; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful barcode request is handled. The code is read from Utils.BarCodeValue,
        // not from the returned intent.
        if (requestCode == Utils.ACTIVITY_BARCODE)
            if (resultCode == Activity.RESULT_OK) {
                manualCortador.setText(Utils.BarCodeValue);
                // Focus moves to the quantity field, since the cutter field has just been filled.
                manualCantidad.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for passing interactions in this fragment on to a listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
