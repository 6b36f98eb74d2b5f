/*
 * Collects the data for a manual ticket: the current order in a header, a carreta code, four
 * spinners for tractor, tractor operator, alzadora and alzadora operator, and two checkboxes.
 * Picking a machine calls Utils.getOperador with "TR" or "AL" and passes the matching operator
 * spinner; picking an operator calls Utils.setOperador with the pair of ids. Continue validates
 * every input, checks the carreta in the master database, builds Utils.CurrentTiquet, and then
 * replaces content_frame with ManualDetailFragment. Pressing Enter or Done in the carreta field
 * triggers the same Continue click.
 */
package net.evredex.iharvest;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.CustomAdapters.ItemCustomAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewTiquetFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class NewTiquetFragment extends Fragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView newTiquetHeader;
    private TextView newTiquetMsg;
    private EditText newTiquetCarreta;
    private Spinner newTiquetTractor;
    private Spinner newTiquetOPTractor;
    private Spinner newTiquetAlzadora;
    private Spinner newTiquetOPAlzadora;
    private Button newTiquetContinue;

    private CheckBox newTiquetPiedras;
    private CheckBox newTiquetFeriado;

    DataBaseHelper db;

    private OnFragmentInteractionListener mListener;
    private ScrollView ScrollViewBackground;

    public NewTiquetFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewTiquetFragment.
     */
    public static NewTiquetFragment newInstance(String param1, String param2) {
        NewTiquetFragment fragment = new NewTiquetFragment();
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
        View view = inflater.inflate(R.layout.fragment_new_tiquet, container, false);

        newTiquetHeader = view.findViewById(R.id.newTiquetHeader);
        newTiquetTractor = view.findViewById(R.id.newTiquetTractor);
        newTiquetOPTractor = view.findViewById(R.id.newTiquetOPTractor);
        newTiquetAlzadora = view.findViewById(R.id.newTiquetAlzadora);
        newTiquetOPAlzadora = view.findViewById(R.id.newTiquetOPAlzadora);
        newTiquetCarreta = view.findViewById(R.id.newTiquetCarreta);
        newTiquetContinue = view.findViewById(R.id.newTiquetContinue);
        newTiquetMsg = view.findViewById(R.id.newTiquetMsg);

        ScrollViewBackground = view.findViewById(R.id.ScrollViewBackground);

        newTiquetPiedras = view.findViewById(R.id.newTiquetPiedras);
        newTiquetFeriado = view.findViewById(R.id.newTiquetFeriado);

        // Example: order 123, finca "F1", lote "L2", name "Norte" gives "Orden: 123" and, on the
        // next line, "Finca/Lote: F1 L2  Norte".
        newTiquetHeader.setText(String.format("Orden: %s\nFinca/Lote: %s %s  %s"
                , Utils.OrdenActual.get_OrderNumber(), Utils.OrdenActual.get_Finca(), Utils.OrdenActual.get_Lote()
                , Utils.OrdenActual.get_NombreFinca()));

        //Cargar datos de Spinners previos
        newTiquetTractor.setAdapter(new ItemCustomAdapter(getContext(), Utils.Tractores));
        // Both spinners take their entries from the shared Utils lists, so they show whatever
        // those lists hold when the view is created.
        newTiquetOPTractor.setAdapter(new ItemCustomAdapter(getContext(), Utils.OPTractores));
        // Passing the operator spinner lets Utils.getOperador act on it directly for the chosen
        // tractor id. The try keeps a failed lookup or cast from escaping the selection callback.
        newTiquetTractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Item item = (Item) parent.getItemAtPosition(position);
                    Utils.getOperador(getContext(), "TR", item.getId(), newTiquetOPTractor);
                } catch (Exception ex) {
                    // No se esta leyendo TRACTOR, no hacer nada.
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newTiquetOPTractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Item item = (Item) parent.getItemAtPosition(position);
                    // Saves the pairing of the tractor currently selected with this operator. If
                    // no tractor is selected, the cast result is null, getId throws, and the catch
                    // skips saving.
                    Utils.setOperador(getContext(), "TR", ((Item) newTiquetTractor.getSelectedItem()).getId(), item.getId());
                } catch (Exception ex) {
                    // No es OPERADOR, no hacer nada.
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newTiquetAlzadora.setAdapter(new ItemCustomAdapter(getContext(), Utils.Alzadoras));
        newTiquetOPAlzadora.setAdapter(new ItemCustomAdapter(getContext(), Utils.OPAlzadoras));
        // Same pattern as the tractor pair, using the "AL" code and the alzadora operator spinner.
        newTiquetAlzadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Item item = (Item) parent.getItemAtPosition(position);
                    Utils.getOperador(getContext(), "AL", item.getId(), newTiquetOPAlzadora);
                } catch (Exception ex) {
                    // No se esta leyendo ALZADORA, no hacer nada.
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newTiquetOPAlzadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Item item = (Item) parent.getItemAtPosition(position);
                    // Needs a selected alzadora; a null selection throws inside the try and
                    // nothing is saved.
                    Utils.setOperador(getContext(), "AL", ((Item) newTiquetAlzadora.getSelectedItem()).getId(), item.getId());
                } catch (Exception ex) {
                    // No es OPERADOR, no hacer nada.
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newTiquetCarreta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls after the tap so the Continue button's bottom edge comes into view.
                NewTiquetFragment.scrollToView(ScrollViewBackground, newTiquetContinue);
            }
        });

        newTiquetCarreta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards report Done through actionId and may pass a null event, while
                // hardware Enter arrives as a key event. Either path reuses the Continue click, so
                // validation is not duplicated here.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    newTiquetContinue.performClick();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return  false;
            }
        });

        newTiquetContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous message so only the current failure, if any, is shown.
                newTiquetMsg.setText(null);

                // The first failing check wins. A missing carreta is flagged on the field itself,
                // while missing spinner selections go to the message line in the order alzadora,
                // its operator, tractor, its operator.
                if(newTiquetCarreta.getText().toString().equals("")) {
                    newTiquetCarreta.setError(getString(R.string.required)); //Campo obligatorio
                } else if (newTiquetAlzadora.getSelectedItem() == null) {
                    newTiquetMsg.setText("Debe de ingresar la ALZADORA");
                } else if (newTiquetOPAlzadora.getSelectedItem() == null) {
                    newTiquetMsg.setText("Debe de ingresar el Operador ALZADORA");
                } else if (newTiquetTractor.getSelectedItem() == null) {
                    newTiquetMsg.setText("Debe de ingresar el TRACTOR");
                } else if (newTiquetOPTractor.getSelectedItem() == null) {
                    newTiquetMsg.setText("Debe de ingresar el Operador de TRACTOR");
                } else {
                    //Validar Carreta en la base de datos de maestros
                    db = new DataBaseHelper(getContext(), "iHarvestMA.db", 9);
                    // A null result means the typed code is not a machine of the configured
                    // carreta category, and nothing is built.
                    Item Carreta = db.getMachine(Utils.config.get("CategoriasCarreta").toString(), newTiquetCarreta.getText().toString());
                    if (Carreta != null) {
                        newTiquetCarreta.setError(null);
                        // The field is cleared only on success, so an invalid code stays visible
                        // next to its error.
                        newTiquetCarreta.setText("");

                        // Stores the id from the master record rather than the raw typed text, and
                        // the new ticket uses that id.
                        Utils.Carreta = Carreta.getId();
                        // The constructor takes the items in the order carreta, tractor, tractor
                        // operator, alzadora, alzadora operator. The first flag is always false,
                        // followed by the feriado and piedras checkboxes.
                        Utils.CurrentTiquet = new Tiquet(Utils.getNextBoleta(getContext()), Utils.OrdenActual,
                                new Item(Utils.Carreta, ""), (Item) newTiquetTractor.getSelectedItem(),
                                (Item) newTiquetOPTractor.getSelectedItem(),
                                (Item) newTiquetAlzadora.getSelectedItem(),
                                (Item) newTiquetOPAlzadora.getSelectedItem(),
                                false, newTiquetFeriado.isChecked(), newTiquetPiedras.isChecked(),
                                Utils.lat, Utils.lon, "", "",
                                Utils.OrdenActual.get_TEXTO());

                        //Instance of Master Fragment Class
                        ManualDetailFragment manualFragment = new ManualDetailFragment();
                        // Replaces the form and keeps it on the back stack, so Back returns to it.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, manualFragment,"manualDetail");
                        transaction.addToBackStack(null);
                        transaction.commit();
                        newTiquetCarreta.requestFocus();
                    } else {
                        newTiquetCarreta.setError("Codigo Invalido.  No existe.");
                    }
                    db.close();
                }
            }
        });

        return  view;
    }

    /**
     * Posting defers the scroll until the pending layout pass, so getBottom reflects the laid-out
     * position. Example: a bottom of 1200 gives scrollTo(0, 1200), and ScrollView clamps it to its
     * maximum scroll.
     */
    public static void scrollToView(final ScrollView scrollView, final View view) {
        // Scroll so that the bottom of the view is reached
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, view.getBottom());
            }
        });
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
