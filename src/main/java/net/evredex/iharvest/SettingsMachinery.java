/*
 * Lets the user keep one list of machines per category, with the spinner position (0 to 4) as the
 * key that all three listeners share. Picking a position binds the ListView to the matching static
 * list in Utils. The add button looks up the typed code in "iHarvestMA.db" under a category string
 * read from Utils.config. A found, not-yet-listed machine is appended to that static list and
 * written to "iHarvestTRX.db" with a two-letter tag. Tapping a row asks for confirmation and then
 * removes it from both the list and the database.
 */
package net.evredex.iharvest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
 * Use the {@link SettingsMachinery#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsMachinery extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that pair the arguments written by newInstance with the values read back in
     * onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Rebuilt on every spinner selection, and the add handler calls notifyDataSetChanged on it. It
     * only stays in step with the list being written while the spinner position and this adapter
     * match. It is null until the first selection event assigns it.
     */
    private ItemCustomAdapter ItemAdapter = null;
    /**
     * Its selected position (0 to 4) picks the static list, the Utils.config key and the database
     * tag in all three listeners, so those three mappings must keep the same order.
     */
    private Spinner settings_type;

    /**
     * Holds the machine code typed by the user; it also shows the validation errors.
     */
    private EditText settings_id;
    private ListView settings_list;
    /**
     * Both helpers are reassigned on each add or delete and closed at the end of that action, so
     * no connection is kept between clicks.
     */
    DataBaseHelper db;
    DataBaseHelper dbTRX;

    /**
     * Copied from the arguments in onCreate; stays null when the fragment is built with the empty
     * constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Checked for null before use in onButtonPressed and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsMachinery() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsMachinery.
     */
    public static SettingsMachinery newInstance(String param1, String param2) {
        // The strings go through setArguments so they survive fragment recreation; onCreate reads
        // them back under the same keys.
        SettingsMachinery fragment = new SettingsMachinery();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the public constructor is used directly, in which case both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_machinery, container, false);


        // Capturo los elementos del layout
        settings_id = view.findViewById(R.id.settingsMach_id);
        // Views are looked up in the freshly inflated view and kept in fields so the anonymous
        // listeners below can reach them.
        settings_type = view.findViewById(R.id.settingsMach_type);
        settings_list = view.findViewById(R.id.settingsMach_list);
        final Button addBtn = view.findViewById(R.id.settingsMach_add);



        // Cuando cambie de categoria limpio el listview y lo cambio
        settings_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // invalidate only asks for a redraw; the content itself changes through the
                // setAdapter calls below.
                settings_list.invalidate();
                // Each branch builds a new adapter over the Utils list for that position (0
                // Cosechadoras, 1 Alzadoras, 2 Tractores, 3 AutoVolteos, 4 Cleaners). Any other
                // position leaves the previous adapter in place.
                if (i==0) {
                    // Cosechadoras
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.Cosechadoras);
                    settings_list.setAdapter(ItemAdapter);
                } else
                if (i==1) {
                    // Alzadoras
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.Alzadoras);
                    settings_list.setAdapter(ItemAdapter);
                } else
                if (i==2) {
                    // Tractores
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.Tractores);
                    settings_list.setAdapter(ItemAdapter);
                } else
                if (i==3) {
                    // AutoVolteos
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.AutoVolteos);
                    settings_list.setAdapter(ItemAdapter);
                }else
                if (i==4) {
                    // Cleaners
                    ItemAdapter = new ItemCustomAdapter(adapterView.getContext(), Utils.Cleaners);
                    settings_list.setAdapter(ItemAdapter);
                }

            }

            // With no selection the current adapter is kept as it is.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Cuando haga click sobre el boton sumar
        addBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifico que no este en blanco
                if (settings_id.getText().toString().equals("")) {
                    // Empty input only sets the error; no database is opened on this path.
                    settings_id.setError(getString(R.string.required));
                } else {
                    // primero debo revisar que el id esta en la configuracion
                    Item thisMachine = null;
                    String thisCategory = "";
                    // Both helpers are opened with version 9 on every click; the lookup uses the
                    // first and the insert uses the second.
                    db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                    dbTRX = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                    // The position is read at click time, so the category follows whatever the
                    // spinner shows now.
                    int holderPosition = settings_type.getSelectedItemPosition();
                    if (holderPosition == 0) {
                        // 0 Cosechadoras
                        thisCategory = Utils.config.get("CategoriasCosechadoras").toString();
                    } else if (holderPosition == 1) {
                        // 1 Alzadoras
                        thisCategory = Utils.config.get("CategoriasAlzadoras").toString();
                    } else if (holderPosition == 2) {
                        // 2 Tractores
                        thisCategory = Utils.config.get("CategoriasTractores").toString();
                    } else if (holderPosition == 3) {
                        // 3 AutoVolteos
                        thisCategory = Utils.config.get("CategoriasAVolteo").toString();
                    } else if (holderPosition == 4) {
                        // 4 Cleaners
                        try {
                            // Only this key is wrapped in a try. If reading it throws,
                            // thisCategory keeps "" and the lookup below still runs with that
                            // empty category.
                            thisCategory = Utils.config.get("CategoriasCleaners").toString();
                        } catch (Exception e) {
                            // Logs and continues instead of aborting the add.
                            Log.d("iHarvest", "No hay Categorias de Cleaner (CategoriasClieaners Definidas.");
                        }

                    }

                    // Busco el elemento por ID (Y Categoria)
                    thisMachine = db.getMachine(thisCategory, settings_id.getText().toString()); //Trae datos de la Maquina.
                    // A null result means the code was not found under that category. The text is
                    // left in the box so the user can correct it.
                    if (thisMachine==null) {
                        // El id no es una entrada valida.
                        settings_id.setError("Codigo Invalido.  No existe.");

                    }
                    else {
                        // Precedo a insertar el ID si no existe
                        settings_id.setError(null);
                        // Each branch checks for a duplicate with AlistExists against the same
                        // list. It then appends in memory, persists with the branch's tag (CO, AL,
                        // TR, AV, CL) and finally refreshes the adapter.
                        if (holderPosition == 0) {
                            // 0 Cosechadoras
                            if (!Utils.AlistExists(Utils.Cosechadoras, thisMachine)) {
                                settings_id.setError(null);
                                Utils.Cosechadoras.add(thisMachine);
                                dbTRX.addMachine ("CO", thisMachine);
                                // The shared list changed underneath the adapter, so this call is
                                // what makes the new row appear.
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                // A duplicate is neither added nor persisted.
                                settings_id.setError("Maquina ya se encuentra ingresada.");
                            }

                        } else if (holderPosition == 1) {
                            // 1 Alzadoras
                            if (!Utils.AlistExists(Utils.Alzadoras, thisMachine)) {
                                Utils.Alzadoras.add(thisMachine);
                                dbTRX.addMachine ("AL", thisMachine);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Maquina ya se encuentra ingresada.");
                            }
                        } else if (holderPosition == 2) {
                            // 2 Tractores
                            if (!Utils.AlistExists(Utils.Tractores, thisMachine)) {
                                Utils.Tractores.add(thisMachine);
                                dbTRX.addMachine ("TR", thisMachine);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Maquina ya se encuentra ingresada.");
                            }
                        } else if (holderPosition == 3) {
                            // 3 AutoVolteos
                            if (!Utils.AlistExists(Utils.AutoVolteos, thisMachine)) {
                                Utils.AutoVolteos.add(thisMachine);
                                dbTRX.addMachine ("AV", thisMachine);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Maquina ya se encuentra ingresada.");
                            }
                        } else if (holderPosition == 4) {
                            // 4 Cleaners
                            if (!Utils.AlistExists(Utils.Cleaners, thisMachine)) {
                                Utils.Cleaners.add(thisMachine);
                                dbTRX.addMachine ("CL", thisMachine);
                                ItemAdapter.notifyDataSetChanged();
                            } else {
                                settings_id.setError("Maquina ya se encuentra ingresada.");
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

        // Elimino la maquina de la lista cuando le doy click.
        settings_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog uses the list's context, which the dialog builder needs.
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                // The item is taken from the adapter currently attached to the list, so it is
                // exactly the row that was tapped.
                ItemCustomAdapter tempAdapter = (ItemCustomAdapter) settings_list.getAdapter();
                final Item thisItem = tempAdapter.getItem(position);
                builder.setTitle(parent.getContext().getString(R.string.operador_delete_confirm));
                // The id and the description are shown on two lines so the user can confirm the
                // right machine.
                builder.setMessage(String.format("%s \n%s", thisItem.getId(), thisItem.getDescription()));
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the transaction database is needed here, because deletion does no
                        // code lookup.
                        dbTRX = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                        // The position is read when "SI" is pressed and picks both the list and
                        // the tag; it is assumed to still match the list the row came from.
                        int holderPosition = settings_type.getSelectedItemPosition();
                        if (holderPosition == 0) {
                            // 0 Cosechadoras
                            Utils.Cosechadoras.remove(thisItem);
                            dbTRX.deleteMachine ("CO", thisItem);
                        } else if (holderPosition == 1) {
                            // 1 Alzadoras
                            Utils.Alzadoras.remove(thisItem);
                            dbTRX.deleteMachine ("AL", thisItem);
                        } else if (holderPosition == 2) {
                            // 2 Tractores
                            Utils.Tractores.remove(thisItem);
                            dbTRX.deleteMachine ("TR", thisItem);
                        } else if (holderPosition == 3) {
                            // 3 AutoVolteos
                            Utils.AutoVolteos.remove(thisItem);
                            dbTRX.deleteMachine ("AV", thisItem);
                        } else if (holderPosition == 4) {
                            // 4 Cleaners
                            Utils.Cleaners.remove(thisItem);
                            dbTRX.deleteMachine ("CL", thisItem);
                        }

                        // Refreshes the adapter the item was taken from, so the removed row
                        // disappears.
                        tempAdapter.notifyDataSetChanged();
                        dbTRX.close();
                        dialog.dismiss();
                    }
                });
                // "NO" only closes the dialog; neither the list nor the database is touched.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                // The dialog is only built and shown here; the actual removal waits for the
                // positive button.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        return view;
    }

    /**
     * Forwards the uri to the listener only when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach means onButtonPressed does nothing afterwards.
        mListener = null;
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
