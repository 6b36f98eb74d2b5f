package net.evredex.iharvest;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Lee un codigo: el lector de mano lo escribe en el campo (o la persona), y con Enter o Aceptar
 * queda en Utils.BarCodeValue con RESULT_OK. Atras devuelve RESULT_CANCELED.
 */
public class fBarcode extends Activity {
    private EditText barcodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        barcodeValue = findViewById(R.id.barcodeValue);
        Button barcodeOK = findViewById(R.id.barcodeOK);

        // Any editor action accepts, including the Enter the scanner sends. Returning true marks
        // it handled.
        barcodeValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                aceptar();
                return true;
            }
        });
        barcodeOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aceptar();
            }
        });
    }

    private void aceptar() {
        // An empty field is accepted too and stored as "".
        Utils.BarCodeValue = barcodeValue.getText().toString();
        setResult(RESULT_OK);
        finish();
    }
}
