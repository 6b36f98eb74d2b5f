/*
 * Lets the user keep one list of operators per category, with the spinner position (0 to 3) as the
 * key that all three listeners share. Picking a position binds the ListView to the matching static
 * list in Utils. The add button looks up the typed id in "iHarvestMA.db". A found, not-yet-listed
 * person is appended to that list and written to "iHarvestTRX.db" with a three-letter tag. Tapping
 * a row asks for confirmation and then removes it from both the list and the database.
 */
package net.evredex.iharvest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.CustomAdapters.ItemCustomAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsOperators#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsOperators extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Replaced on every spinner selection and refreshed by the add handler, and null until the
     * first selection. It must wrap the same list the add writes to, which holds while the spinner
     * position is unchanged.
     */
    private ItemCustomAdapter ItemAdapter = null;
    /**
     * Its position (0 OPAlzadoras, 1 OPCosechadoras, 2 OPTractores, 3 OPCleaners) picks the list
     * and the tag in all three listeners. This order differs from the machine screen, where
     * position 0 is Cosechadoras.
     */
    private Spinner settings_type;

    private EditText settings_id;
    private ListView settings_list;
    /**
     * Both helpers are reassigned per action and closed at its end.
     */
    DataBaseHelper db;
    DataBaseHelper dbTRX;

    /**
     * Filled from the arguments in onCreate; null if the fragment was built without them.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Used only by onButtonPressed after a null check, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsOperators() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsOperators.
     */
    public static SettingsOperators newInstance(String param1, String param2) {
        // Stores the two strings as arguments so they survive recreation.
        SettingsOperators fragment = new SettingsOperators();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null arguments mean the plain constructor was used, and the params are then left null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_operator, container, false);

        // Capturo los elementos del layout
        settings_id = view.findViewById(R.id.settings_id);
        // The views are kept in fields so the listeners can reach them.
        settings_type = view.findViewById(R.id.settings_type);
        settings_list = view.findViewById(R.id.settings_list);
        final Button addBtn = view.findViewById(R.id.settings_add);

        // Cuando cambie de categoria limpio el listview y lo cambio
        settings_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a redraw request; the list content changes through setAdapter.
                settings_list.invalidate();
                // Builds a fresh adapter over the shared Utils list for this position. Position 4
                // or higher is not handled and keeps the old adapter.
                if (i==0) {
                    // OPAlzadoras;
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.OPAlzadoras);
                    settings_list.setAdapter(ItemAdapter);
                } else if (i==1) {
                    // OPCosechadoras;
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.OPCosechadoras);
                    settings_list.setAdapter(ItemAdapter);
                } else if (i==2) {
                    // OPTractores;
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.OPTractores);
                    settings_list.setAdapter(ItemAdapter);
                } else if (i==3) {
                    // OPCleaners;
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.OPCleaners);
                    settings_list.setAdapter(ItemAdapter);
                }
            }

            // With no selection, the previous adapter stays attached.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Cuando haga click sobre el boton sumar
        addBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifico que no este en blanco
                if (settings_id.getText().toString().equals("")) {
                    // Blank input stops here without opening any database.
                    settings_id.setError(getString(R.string.required));
                } else {
                    // primero debo revisar que el id esta en la configuracion
                    Item person = null;
                    // Both helpers use version 9 and are opened on every click.
                    db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                    dbTRX = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);

                    // Busco el elemento por ID
                    person = db.getPerson(settings_id.getText().toString()); //Trae datos del operador
                    // Null means the id does not exist; the text is kept for correction.
                    if (person==null) {
                        // El id no es una entrada valida.
                        settings_id.setError("Codigo Invalido.  No existe.");

                    }
                    else {
                        // Precedo a insertar el ID si no existe
                        settings_id.setError(null);
                        // The position is read only after a successful lookup and picks the list
                        // and the tag.
                        int holderPosition = settings_type.getSelectedItemPosition();
                        // Each branch checks for a duplicate with AlistExists, then appends in
                        // memory, persists with its tag (OAL, OCO, OTR, OCL) and refreshes the
                        // adapter.
                        if (holderPosition == 0) {
                            // OPAlzadoras;
                            if (!Utils.AlistExists(Utils.OPAlzadoras, person)) {
                                Utils.OPAlzadoras.add(person);
                                dbTRX.addOperador ("OAL", person);
                                // The adapter was built over this same list by the selection
                                // listener, so refreshing it shows the new row.
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                // A duplicate is neither added nor written.
                                settings_id.setError("Operador  ya se encuentra ingresada.");
                            }

                        } else if (holderPosition == 1) {
                            // OPCosechadoras;
                            if (!Utils.AlistExists(Utils.OPCosechadoras, person)) {
                                Utils.OPCosechadoras.add(person);
                                dbTRX.addOperador ("OCO", person);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Operador  ya se encuentra ingresada.");
                            }
                        } else if (holderPosition == 2) {
                            // OPTractores;
                            if (!Utils.AlistExists(Utils.OPTractores, person)) {
                                Utils.OPTractores.add(person);
                                dbTRX.addOperador ("OTR", person);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Operador  ya se encuentra ingresada.");
                            }
                        } else if (holderPosition == 3) {
                            // OPCleaners;
                            if (!Utils.AlistExists(Utils.OPCleaners, person)) {
                                Utils.OPCleaners.add(person);
                                dbTRX.addOperador ("OCL", person);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Operador  ya se encuentra ingresada.");
                            }
                        }
                        // Limpio la caja de texto y seteo el foco
                        settings_id.setText("");
                        settings_id.requestFocus();
                    }
                    // cierre de base de datos.
                    db.close();
                    dbTRX.close();
                }
            }
        });

        // Elimino el operador de la lista cuando le doy click.
        settings_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                // The item comes from the adapter currently attached, so it matches the tapped
                // row.
                ItemCustomAdapter tempAdapter = (ItemCustomAdapter) settings_list.getAdapter();
                final Item thisItem = tempAdapter.getItem(position);
                builder.setTitle(parent.getContext().getString(R.string.operador_delete_confirm));
                // The dialog shows the id and the description on two lines.
                builder.setMessage(String.format("%s \n%s", thisItem.getId(), thisItem.getDescription()));
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the transaction database is needed to delete.
                        dbTRX = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                        // The current spinner position decides which list and which tag the
                        // removal uses.
                        int holderPosition = settings_type.getSelectedItemPosition();
                        if (holderPosition == 0) {
                            // OPAlzadoras;
                            Utils.OPAlzadoras.remove(thisItem);
                            dbTRX.deleteOperador ("OAL", thisItem);
                        } else if (holderPosition == 1) {
                            // OPCosechadoras;
                            Utils.OPCosechadoras.remove(thisItem);
                            dbTRX.deleteOperador ("OCO", thisItem);
                        } else if (holderPosition == 2) {
                            // OPTractores;
                            Utils.OPTractores.remove(thisItem);
                            dbTRX.deleteOperador ("OTR", thisItem);
                        } else if (holderPosition == 3) {
                            // OPCleaners;
                            Utils.OPCleaners.remove(thisItem);
                            dbTRX.deleteOperador ("OCL", thisItem);
                        }
                        // Refreshes the displayed adapter so the row disappears.
                        tempAdapter.notifyDataSetChanged();
                        dbTRX.close();
                        dialog.dismiss();
                    }
                });
                // Cancelling leaves the list and the database unchanged.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                // Building and showing the dialog does not delete anything; the delete happens in
                // the positive button.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        return view;
    }

    /**
     * Forwards the uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach makes onButtonPressed a no-op from then on.
        mListener = null;
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri forwarded by onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
