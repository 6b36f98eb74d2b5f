/*
 * Shows and edits the machinery detail of the ticket held in Utils.CurrentTiquet. That detail
 * covers the harvester, tractor and optional cleaner with their operators, plus the auto volteo,
 * and each saved row is listed below. Choosing a machine asks Utils to fill its operator spinner,
 * and choosing an operator passes the machine and operator pair back to Utils. Continue checks the
 * spinners in a fixed order, stores a row through DataBaseHelper and rebuilds the list from the
 * ticket; tapping a row offers to remove it. The footer closes the ticket: after confirmation and
 * an optional pre-boleta scan handled in onActivityResult, SaveAndPrint updates the ticket and
 * opens a print dialog whose cancel button clears the shared ticket state and leaves the fragment.
 */
package net.evredex.iharvest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import datamaxoneil.printer.DocumentEZ;

import java.util.Calendar;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.detalleMecanizado;
import net.evredex.iharvest.Classes.printer;
import net.evredex.iharvest.CustomAdapters.ItemCustomAdapter;
import net.evredex.iharvest.CustomAdapters.medetailCustomAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MecaDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MecaDetailFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two argument strings, left null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Views looked up in onCreateView; the listeners created there read these fields, so they hold
     * views only once that method has run.
     */
    private TextView newTiquetMecaHeader;
    /**
     * Each machine spinner has an operator spinner beside it: selecting a machine refreshes its
     * operator spinner, and selecting an operator records the pair.
     */
    private Spinner Cosechadora;
    private Spinner OPCosechadora;
    private Spinner Tractor;
    private Spinner OPTractor;
    private Spinner Cleaner;
    private Spinner OPCleaner;
    private Spinner AVolteo;
    private Button btnContinue;
    private ListView detalle;
    /**
     * Validation message; Continue treats an empty text here as meaning every check passed.
     */
    private TextView newTiquetMecaMsg;
    private Button mecaFooter;
    private Button btnDeleteCarreta;
    /**
     * Container and label of the cleaner pair, hidden entirely when Utils.useCleaner is false.
     */
    private View CleanerLayout;
    private View CleanerText;

    /**
     * Host callback; cleared in onDetach and checked for null in onButtonPressed.
     */
    private OnFragmentInteractionListener mListener;

    public MecaDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MecaDetailFragment.
     */
    public static MecaDetailFragment newInstance(String param1, String param2) {
        MecaDetailFragment fragment = new MecaDetailFragment();
        // Passing the values through setArguments lets Android restore them when it recreates the
        // fragment with the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor; the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView = inflater.inflate(R.layout.fragment_meca_detail, container, false);

        newTiquetMecaHeader = theView.findViewById(R.id.newTiquetMecaHeader);
        Cosechadora = theView.findViewById(R.id.newTiquetMecaCosechadora);
        OPCosechadora = theView.findViewById(R.id.newTiquetMecaOPCosechadora);
        Tractor = theView.findViewById(R.id.newTiquetMecaTractor);
        OPTractor = theView.findViewById(R.id.newTiquetMecaOPTractor);
        AVolteo = theView.findViewById(R.id.newTiquetMecaAvolteo);
        btnContinue = theView.findViewById(R.id.newTiquetMecaContinue);
        detalle = theView.findViewById(R.id.mecaItems_list);
        newTiquetMecaMsg = theView.findViewById(R.id.newTiquetMecaMsg);
        mecaFooter = theView.findViewById(R.id.mecaFooter);
        btnDeleteCarreta = theView.findViewById(R.id.btnDeleteCarreta);

        Cleaner = theView.findViewById(R.id.newTiquetMecaCleaner);
        OPCleaner = theView.findViewById(R.id.newTiquetMecaOPCleaner);

        CleanerLayout = theView.findViewById(R.id.CleanerLayout);
        CleanerText = theView.findViewById(R.id.CleanerText);
        // Only visibility depends on Utils.useCleaner here; the cleaner spinners are still wired
        // below, and Continue checks the flag again before saving cleaner values.
        if (Utils.useCleaner) {
            CleanerLayout.setVisibility(View.VISIBLE);
            CleanerText.setVisibility(View.VISIBLE);
        } else {
            CleanerLayout.setVisibility(View.GONE);
            CleanerText.setVisibility(View.GONE);
        }

        newTiquetMecaHeader.setText(Utils.Carreta);
        // The list shown comes from the current ticket and is also kept in
        // Utils.detalleMecanizado, so Utils.CurrentTiquet must be set before this view is built.
        Utils.detalleMecanizado = Utils.CurrentTiquet.getAutoVolteos();
        detalle.setAdapter(new medetailCustomAdapter(getContext(), Utils.detalleMecanizado));

        Cosechadora.setAdapter(new ItemCustomAdapter(getContext(), Utils.Cosechadoras));
        OPCosechadora.setAdapter(new ItemCustomAdapter(getContext(), Utils.OPCosechadoras));

        // Android also calls onItemSelected for a spinner's initial selection, so the operator
        // list for the first harvester loads without a user tap.
        Cosechadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);
                try {
                    // The CO code and the machine id tell Utils.getOperador which operators to
                    // place in OPCosechadora; any exception is discarded without a message.
                    Utils.getOperador(getContext(), "CO", it.getId(), OPCosechadora);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        OPCosechadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);
                try {
                    // Records the chosen operator against the currently selected harvester; with
                    // no harvester selected the getId call fails and the exception is discarded.
                    Utils.setOperador(getContext(), "CO", ((Item) Cosechadora.getSelectedItem()).getId(), it.getId());
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Same pairing as for the harvester, using the TR code for the tractor and its operators.
        Tractor.setAdapter(new ItemCustomAdapter(getContext(), Utils.Tractores));
        OPTractor.setAdapter(new ItemCustomAdapter(getContext(), Utils.OPTractores));

        Tractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);
                try {
                    Utils.getOperador(getContext(), "TR", it.getId(), OPTractor);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        OPTractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);
                try {
                    Utils.setOperador(getContext(), "TR", ((Item) Tractor.getSelectedItem()).getId(), it.getId());
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Cleaner.setAdapter(new ItemCustomAdapter(getContext(), Utils.Cleaners));
        OPCleaner.setAdapter(new ItemCustomAdapter(getContext(), Utils.OPCleaners));

        Cleaner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);

                // A cleaner whose id is SIN disables the operator spinner and moves it back to its
                // first entry instead of loading operators; any other id re-enables it and loads
                // the CL operators.
                if (it.getId().equals("SIN")) {
                    OPCleaner.setEnabled(false);
                    // Moving the selection here can fire the OPCleaner listener, which then
                    // records that first entry against the SIN cleaner.
                    OPCleaner.setSelection(0);
                } else {
                    OPCleaner.setEnabled(true);
                    try {
                        Utils.getOperador(getContext(), "CL", it.getId(), OPCleaner);
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        OPCleaner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Item it = (Item) adapterView.getItemAtPosition(i);
                try {
                    Utils.setOperador(getContext(), "CL", ((Item) Cleaner.getSelectedItem()).getId(), it.getId());
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The auto volteo spinner has no listener; its value is read only when Continue is
        // pressed.
        AVolteo.setAdapter(new ItemCustomAdapter(getContext(), Utils.AutoVolteos));

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is cleared first because the save decision below depends only on
                // whether it is still empty.
                newTiquetMecaMsg.setBackgroundColor(Color.TRANSPARENT);
                newTiquetMecaMsg.setText(null);

                // Checks run in a fixed order and only the first missing value is reported: with a
                // harvester chosen but no operator selected, the operator message appears and the
                // tractor is not checked.
                if (Cosechadora.getSelectedItem() == null) {
                    newTiquetMecaMsg.setText("Debe de ingresar la COSECHADORA");
                } else if (OPCosechadora.getSelectedItem() == null) {
                    newTiquetMecaMsg.setText("Debe de ingresar la operador COSECHADORA");
                } else if (Tractor.getSelectedItem() == null) {
                    newTiquetMecaMsg.setText("Debe de ingresar el TRACTOR");
                } else if (OPTractor.getSelectedItem() == null) {
                    newTiquetMecaMsg.setText("Debe de ingresar la operador TRACTOR");
                } else if (AVolteo.getSelectedItem() == null) {
                    newTiquetMecaMsg.setText("Debe de ingresar el AUTO VOLTEO");
                } else if (Cleaner.getSelectedItem() == null) {
                    // no cleaner selected, nothing more to validate
                } else if (Utils.useCleaner && (!((Item) Cleaner.getSelectedItem()).getId().equals("SIN"))) {
                    // The cleaner operator is required only when cleaners are in use and the
                    // chosen cleaner is not SIN; an operator entry with an empty id counts as
                    // missing.
                    if (OPCleaner.getSelectedItem() == null) {
                        newTiquetMecaMsg.setText("Debe de ingresar el Operador del Cleaner");
                    } else if (((Item) OPCleaner.getSelectedItem()).getId().equals("")) {
                        newTiquetMecaMsg.setText("Debe de ingresar el Operador del Cleaner");
                    }
                }

                // An empty message means no check failed, so the row can be stored.
                if (newTiquetMecaMsg.getText().toString().equals("")) {
                    // A new helper is opened for each save, with the same file name and version
                    // used by the delete handler, and closed after the insert.
                    DataBaseHelper db = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                    // With cleaners in use the cleaner ids are stored, and an absent selection
                    // becomes an empty string; otherwise both cleaner values are saved empty
                    // whatever the hidden spinners hold.
                    if (Utils.useCleaner) {
                        if (db.addTiquetAVolteo(Utils.CurrentTiquet.getIdBoleta(),
                                Utils.CurrentTiquet.getCarreta(),
                                ((Item) Cosechadora.getSelectedItem()).getId(),
                                ((Item) OPCosechadora.getSelectedItem()).getId(),
                                ((Item) Tractor.getSelectedItem()).getId(),
                                ((Item) OPTractor.getSelectedItem()).getId(),
                                ((Item) AVolteo.getSelectedItem()).getId(),
                                Cleaner.getSelectedItem() == null ? "" : ((Item) Cleaner.getSelectedItem()).getId(),
                                OPCleaner.getSelectedItem() == null ? "" : ((Item) OPCleaner.getSelectedItem()).getId())) {
                            // Only after a successful insert is the ticket's list reloaded and a
                            // fresh adapter set so the new row appears; a failed insert leaves the
                            // list unchanged and shows no message.
                            Utils.CurrentTiquet.loadAutoVolteos(getContext());
                            Utils.detalleMecanizado = Utils.CurrentTiquet.getAutoVolteos();
                            detalle.invalidate();
                            detalle.setAdapter(new medetailCustomAdapter(getContext(), Utils.detalleMecanizado));
                        }
                    } else {
                        if (db.addTiquetAVolteo(Utils.CurrentTiquet.getIdBoleta(),
                                Utils.CurrentTiquet.getCarreta(),
                                ((Item) Cosechadora.getSelectedItem()).getId(),
                                ((Item) OPCosechadora.getSelectedItem()).getId(),
                                ((Item) Tractor.getSelectedItem()).getId(),
                                ((Item) OPTractor.getSelectedItem()).getId(),
                                ((Item) AVolteo.getSelectedItem()).getId(),
                                "",
                                "")) {
                            Utils.CurrentTiquet.loadAutoVolteos(getContext());
                            Utils.detalleMecanizado = Utils.CurrentTiquet.getAutoVolteos();
                            detalle.invalidate();
                            detalle.setAdapter(new medetailCustomAdapter(getContext(), Utils.detalleMecanizado));
                        }
                    }
                    db.close();
                } else {
                    // The red background marks the text as an error; it goes back to transparent
                    // on the next press.
                    newTiquetMecaMsg.setBackgroundColor(Color.RED);
                }
            }
        });

        // Tapping a saved row asks for confirmation before removing it by its id.
        detalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapterView.getContext());
                // The row comes from whichever adapter is currently set, the one Continue and the
                // delete handler replace, so the position matches what is on screen.
                final detalleMecanizado detalleM = ((medetailCustomAdapter) detalle.getAdapter()).getItem(i);

                builder.setTitle("Quiere eliminar este Auto Volteo?");
                builder.setMessage(String.format("Volteo: %s", detalleM.getAutoVolteo()));
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DataBaseHelper db = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                        db.removeTiquetAVolteo(detalleM.getId());

                        // After removal the ticket reloads its rows and the list gets a new
                        // adapter, the same refresh that follows an insert.
                        Utils.CurrentTiquet.loadAutoVolteos(getContext());
                        Utils.detalleMecanizado = Utils.CurrentTiquet.getAutoVolteos();
                        detalle.invalidate();
                        detalle.setAdapter(new medetailCustomAdapter(getContext(), Utils.detalleMecanizado));

                        db.close();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        mecaFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing needs at least one configured printer; with none, only a toast appears
                // and nothing is saved.
                if (Utils.getPrintList().size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Cierre de boleta");
                    builder.setMessage("Seguro quiere imprimir la boleta?");
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With askPreBoleta the barcode screen opens and saving continues in
                            // onActivityResult; with askAdditional equal to 1 the four additional
                            // strings are cleared first; otherwise the ticket is saved at once.
                            if (Utils.askPreBoleta) {
                                Toast.makeText(getActivity(), "Lea el codigo de la PRE-BOLETA", Toast.LENGTH_LONG).show();
                                Intent myIntent = new Intent(getActivity(), fBarcode.class);
                                // Starting it from the fragment routes the answer to this
                                // fragment's onActivityResult under Utils.ACTIVITY_BARCODE.
                                startActivityForResult(myIntent, Utils.ACTIVITY_BARCODE);
                            } else if (Utils.askAdditional == 1) {
                                Utils.strAdditional1 = "";
                                Utils.strAdditional2 = "";
                                Utils.strAdditional3 = "";
                                Utils.strAdditional4 = "";
                                // Saved with the fields empty, as onActivityResult saves them.
                                SaveAndPrint("");
                            } else {
                                SaveAndPrint("");
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), "No hay impresoras configuradas", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Deleting the carreta removes the whole ticket, clears the shared ticket and detail list
        // and pops this fragment off the back stack.
        btnDeleteCarreta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Quiere eliminar este Carreta?");
                builder.setMessage(String.format("Carreta: %s", Utils.Carreta));
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utils.CurrentTiquet.deleteTiquet(getContext());
                        // The shared ticket is cleared only after deleteTiquet has used it.
                        Utils.CurrentTiquet = null;
                        Utils.detalleMecanizado = null;
                        detalle.invalidate();
                        getFragmentManager().popBackStack();

                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return theView;
    }

    /**
     * Forwards a URI to the host when a listener is set; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful scan is accepted only if Utils.BarCodeValue begins with
        // Utils.PrefixPreBoleta, and it then becomes the ticket's Otros1; with prefix P, a read of
        // P123 is saved while X123 only shows the toast. A cancelled scan does nothing, so the
        // ticket stays open.
        if (requestCode == Utils.ACTIVITY_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Utils.BarCodeValue.startsWith(Utils.PrefixPreBoleta)) {
                    SaveAndPrint(Utils.BarCodeValue);
                } else {
                    Toast.makeText(getActivity(), "PRE-BOLETA es invalida.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // After the additional-data screen, the ticket is saved with an empty Otros1 unless
        // strAdditional1 and strAdditional2 are both non-empty, in which case a toast is shown and
        // nothing is saved.
        if (requestCode == Utils.ACTIVITY_ADDITIONAL_1) {
            if (resultCode == Activity.RESULT_OK) {
                if ((!Utils.strAdditional1.equals("")) && (!Utils.strAdditional2.equals(""))) {
                    Toast.makeText(getActivity(), "Datos del Cleaner son incorrectos.", Toast.LENGTH_LONG).show();
                } else {
                    SaveAndPrint("");
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is dropped here so the host is not called after it has detached.
        mListener = null;
    }

    /**
     * Marks the current ticket as type MEN and printed, saves it, then opens the print dialog;
     * otros becomes Otros1 and is an empty string when no pre-boleta was read.
     */
    private void SaveAndPrint(String otros) {
        Utils.CurrentTiquet.setTipoBoleta("MEN");
        Utils.CurrentTiquet.setOtros1(otros);
        // The close time is the moment of saving, not the moment of printing.
        Utils.CurrentTiquet.setEndB(Calendar.getInstance().getTime());
        Utils.CurrentTiquet.setImpreso(1);

        // The dialog appears only when updateTiquet reports success; a failed update leaves the
        // screen unchanged and shows no message.
        if (Utils.CurrentTiquet.updateTiquet(getContext())) {
            // Both print formats are built once here and reused by every press of the print
            // button.
            final String printInfo = Utils.CurrentTiquet.getTiquetMecanicoPrintData(false);
            final DocumentEZ printInfoEz = Utils.CurrentTiquet.getTiquetMecanicoPrintData4te(false);
            final Dialog prtDialog = new Dialog(getContext());
            prtDialog.setContentView(R.layout.print_dialog);
            prtDialog.setTitle("Impresion");
            // The dialog cannot be cancelled, so only the cancel button closes it, and that button
            // also clears the ticket state.
            prtDialog.setCancelable(false);
            final Spinner printers = prtDialog.findViewById(R.id.printPrinters);
            printers.setAdapter(new ItemCustomAdapter(getContext(), Utils.getPrintList()));
            TextView msgView = prtDialog.findViewById(R.id.printMessage);
            // The ticket is given the dialog's message view to hold while the dialog is open.
            Utils.CurrentTiquet.msgView = msgView;
            Button printOk = prtDialog.findViewById(R.id.printButtonOK);
            printOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        printer prt = new printer();
                        // The selected printer item's id is used as the Bluetooth MAC address. An
                        // empty printer list makes getSelectedItem return null, and the resulting
                        // exception is caught and shown below.
                        prt.theBtMacAddress = ((Item) printers.getSelectedItem()).getId();

                        // Any Printer setting other than ZEBRA, compared in upper case, sends the
                        // EZ document; for ZEBRA the CPCL text is sent with a size of at least
                        // 850, so a printSize of 600 prints with 850 and one of 1200 prints with
                        // 1200.
                        if (!Utils.config.get("Printer").toString().toUpperCase().equals("ZEBRA")) {
                            prt.sendEZOverBluetooth(printInfoEz, 1);
                        } else {
                            if (Utils.CurrentTiquet.printSize <= 850) {
                                prt.sendCpclOverBluetooth(printInfo, 850, 1);
                            } else {
                                prt.sendCpclOverBluetooth(printInfo, Utils.CurrentTiquet.printSize, 1);
                            }
                        }

                        // When online services are enabled, the ticket data is sent right after
                        // each print attempt that does not throw. A failure here is logged and
                        // shown.
                        if (Utils.useOnlineServices) {
                            Utils.CurrentTiquet.context = getContext();
                            Utils.CurrentTiquet.SendData();
                        }
                    }
                    catch (Exception e) {
                        // Failures from the printer lookup, the print itself and the online send
                        // all land here, are logged under the iHarvest tag and are reported with
                        // the same toast.
                        Log.d("iHarvest", String.valueOf(e));
                        Toast.makeText(getContext(), "No logro imprimir la boleta.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button sendOk = prtDialog.findViewById(R.id.sendButtonOK);
            // Without online services the manual send button is hidden, though its listener is
            // still attached below.
            if (!Utils.useOnlineServices) {
                sendOk.setVisibility(View.GONE);
            }
            sendOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ticket is given a context before SendData, and this is done again on
                    // every press.
                    Utils.CurrentTiquet.context = getContext();
                    Utils.CurrentTiquet.SendData();
                }
            });

            Button printCancel = prtDialog.findViewById(R.id.printButtonCANCEL);
            printCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog, clears the shared ticket and detail list, and
                    // pops this fragment off the back stack.
                    prtDialog.dismiss();
                    Utils.CurrentTiquet = null;
                    Utils.detalleMecanizado = null;
                    detalle.invalidate();
                    getFragmentManager().popBackStack();
                }
            });
            prtDialog.show();
        }
    }

    /**
     * Contract through which the host activity receives URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
