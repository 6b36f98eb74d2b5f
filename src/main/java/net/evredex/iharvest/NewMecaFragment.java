/*
 * Lists the standby Tiquet records from "iHarvestTRX.db" and lets the user add a new one by typing
 * a carreta code. A code is accepted only when it is not empty, not already in the list, and found
 * by getMachine in "iHarvestMA.db" under the "CategoriasCarreta" category from Utils.config.
 * Tapping a row loads that ticket's auto volteos, publishes it through Utils.CurrentTiquet and
 * Utils.Carreta, and swaps content_frame to MecaDetailFragment. TicketList is shared by the list
 * adapter and the duplicate check, and is reloaded after each insert so both see the new row.
 */
package net.evredex.iharvest;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.CustomAdapters.TiquetCustomAdapter;

public class NewMecaFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private ListView carreta_list;
    private EditText newCarreta;
    private Button newCarretaContinue;
    private DataBaseHelper db;

    /**
     * Backs both the list adapter and AlreadyExist; it is reassigned after every insert, so the
     * duplicate check always runs against the latest reload.
     */
    private ArrayList<Tiquet> TicketList;

    public NewMecaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewMecaFragment.
     */
    public static NewMecaFragment newInstance(String param1, String param2) {
        NewMecaFragment fragment = new NewMecaFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_meca, container, false);

        carreta_list = view.findViewById(R.id.carreta_list);
        newCarreta = view.findViewById(R.id.newCarreta);
        newCarretaContinue = view.findViewById(R.id.newCarretaContinue);

        // Reads the standby list once when the view is built; this helper is closed at the end of
        // onCreateView after the read.
        db = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
        TicketList = db.getCarretasStandBy();
        carreta_list.setAdapter(new TiquetCustomAdapter(getContext(), TicketList));
        carreta_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads from the current adapter rather than TicketList, so the position matches
                // whatever list is on screen after any reload.
                Tiquet ticket = ((TiquetCustomAdapter) carreta_list.getAdapter()).getItem(position);
                ticket.loadAutoVolteos(parent.getContext());
                // The choice is stored in Utils' static fields before the transaction, so they are
                // already set when the detail fragment is created.
                Utils.CurrentTiquet = ticket;
                Utils.Carreta = ticket.getCarreta();
                //Instance of Boleta Fragment Class
                MecaDetailFragment boletaFragment = new MecaDetailFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, boletaFragment,"mecanizadoDetail");
                // Puts the replaced list on the back stack, so Back returns here.
                transaction.addToBackStack(null);
                transaction.commit();
                newCarreta.requestFocus();
            }
        });

        newCarretaContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCarreta.setError(null);

                String CarretaStr = newCarreta.getText().toString();
                // Checks run cheapest first: empty text, then the in-memory list, then the master
                // database, and only the first failure is shown on the field.
                if (CarretaStr.equals("")) {
                    newCarreta.setError(getString(R.string.requiredMessage)); //Campo obligatorio
                } else if (AlreadyExist(CarretaStr)) {
                    newCarreta.setError(getString(R.string.carretaAlreadyIn));
                } else {
                    //Validar Carreta en la base de datos de maestros
                    db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                    Item Carreta = db.getMachine(Utils.config.get("CategoriasCarreta").toString(), CarretaStr);
                    if (Carreta != null) {
                        //Crear Carreta en Stand By o cola de envio para enviar boletas
                        DataBaseHelper trxDb = new DataBaseHelper(getContext(), "iHarvestTRX.db", 9);
                        // Builds a ticket with the next boleta number, the current order, the
                        // typed carreta with an empty description, four blank items, three false
                        // flags, the current coordinates and the order text.
                        Tiquet newTicket = new Tiquet(Utils.getNextBoleta(getContext()), Utils.OrdenActual, new Item(CarretaStr, ""),
                                new Item("", ""), new Item("", ""), new Item("", ""), new Item("", ""), false, false, false,
                                Utils.lat, Utils.lon, "", "", Utils.OrdenActual.get_TEXTO());
                        newTicket.setImpreso(2); // Enviar boletas en Stand By
                        trxDb.addTiquet(newTicket);

                        // Reloads from the database and sets a fresh adapter, so both the screen
                        // and AlreadyExist include the ticket just added.
                        TicketList = trxDb.getCarretasStandBy();
                        carreta_list.invalidate();
                        carreta_list.setAdapter(new TiquetCustomAdapter(getContext(), TicketList));

                        // Clearing the field after a successful add readies it for the next code;
                        // on failure the text stays for correction.
                        newCarreta.setText("");
                        trxDb.close();
                    } else {
                        newCarreta.setError("Codigo Inv\u00e1lido.  No existe.");
                    }
                    db.close();
                }
            }
        });

        db.close();
        return view;
    }

    /**
     * Linear scan with exact, case-sensitive equals against each ticket's carreta; an empty list
     * returns false. Example: carretas "C1","C2" and input "C2" match at i=1.
     */
    private boolean AlreadyExist(String CarretaStr) {
        boolean exists = false;
        for(int i=0; i< TicketList.size(); i++) {
            if(TicketList.get(i).getCarreta().equals(CarretaStr)) {
                exists = true;
                // Setting i to the size ends the loop after the first match.
                i = TicketList.size();
            }
        }

        return exists;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
