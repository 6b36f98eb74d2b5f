/*
 * Loads the asset configuration into the Utils statics, refills the machine and operator lists
 * from the transaction database, shows the orders screen and keeps Utils.lat/lon updated from GPS.
 * Every menu choice swaps the single fragment in content_frame, and the two ticket screens are
 * refused until Utils.OrdenActual holds a chosen order. Location updates start only once fine
 * location permission is granted: a denied check requests it, and a grant reported back retries
 * the start. Updates stop in onDestroy.
 */
package net.evredex.iharvest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.InputStream;

/**
 * Pantalla principal: carga la configuracion y la maquinaria, muestra las ordenes y abre cada
 * pantalla desde el menu.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cargarConfiguracion();

        // One short-lived helper refills every category: CO, AL, TR, AV and CL are machine kinds,
        // and the O-prefixed codes are their operator lists. AjustesTest clears Utils.Alzadoras
        // and restarts to show these lists are rebuilt from elem here. There is no OAV call, so
        // autovolteos get no operator list.
        DataBaseHelper db = new DataBaseHelper(this, "iHarvestTRX.db", 9);
        db.getMachines("CO");
        db.getMachines("AL");
        db.getMachines("TR");
        db.getMachines("AV");
        db.getMachines("CL");
        db.getOperadores("OCO");
        db.getOperadores("OAL");
        db.getOperadores("OTR");
        db.getOperadores("OCL");
        db.close();

        // Only on first creation; after a recreation the fragment manager restores the previous
        // screen, and replacing it here would throw the user back to the orders list.
        if (savedInstanceState == null) {
            mostrar(new OrdersFragment());
        }
        iniciarUbicacion();
    }

    /**
     * Lee assets/iHarvest.properties: los valores de Utils y el resto en Utils.config.
     */
    private void cargarConfiguracion() {
        // Clearing first keeps keys from an earlier load from surviving. A missing or unreadable
        // file is only logged, and the getProperty calls below fall back to empty strings, false
        // and 0.
        try (InputStream in = getAssets().open("iHarvest.properties")) {
            Utils.config.clear();
            Utils.config.load(in);
        } catch (Exception ex) {
            Log.d("iHarvest", "No se pudo leer la configuracion: " + ex.getMessage());
        }
        Utils.TerminalId = Utils.config.getProperty("HHId", "");
        Utils.FrenteAlce = Utils.config.getProperty("FrenteAlce", "");
        Utils.FrenteCorte = Utils.config.getProperty("FrenteCorte", "");
        Utils.Apuntador = Utils.config.getProperty("Apuntador", "");
        // parseBoolean gives true only for "true" in any case, so a missing or misspelled value
        // turns the feature off. The parseInt below has no such fallback, and a non-numeric
        // askAdditional throws from onCreate.
        Utils.useCleaner = Boolean.parseBoolean(Utils.config.getProperty("useCleaner"));
        Utils.useOnlineServices = Boolean.parseBoolean(Utils.config.getProperty("useOnlineServices"));
        Utils.askPreBoleta = Boolean.parseBoolean(Utils.config.getProperty("askPreBoleta"));
        Utils.askAdditional = Integer.parseInt(Utils.config.getProperty("askAdditional", "0"));
        Utils.PrefixPreBoleta = Utils.config.getProperty("PrefixPreBoleta", "");
    }

    private void mostrar(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping the whole back stack inclusively leaves nothing to go back to, so each menu
        // choice starts a fresh screen. The commit is asynchronous and runs after this method
        // returns.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Las boletas se hacen sobre la orden elegida en la lista de ordenes.
        if ((id == R.id.menuManual || id == R.id.menuMecanizada) && Utils.OrdenActual == null) {
            Toast.makeText(this, "Debe seleccionar una orden.", Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == R.id.menuOrdenes) {
            mostrar(new OrdersFragment());
        } else if (id == R.id.menuManual) {
            mostrar(new NewTiquetFragment());
        } else if (id == R.id.menuMecanizada) {
            mostrar(new NewMecaFragment());
        } else if (id == R.id.menuMaquinaria) {
            mostrar(new SettingsMachinery());
        } else if (id == R.id.menuOperadores) {
            mostrar(new SettingsOperators());
        } else {
            // Ids not handled above go to the superclass, which reports them as not consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void iniciarUbicacion() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions go in one request with code 1. The method returns here, and
            // location starts later from onRequestPermissionsResult if the grant comes back.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT}, 1);
            return;
        }
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        } catch (Exception ex) {
            Log.d("iHarvest", "Sin ubicacion: " + ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, and that is fine location because it comes first in the
        // request array; the Bluetooth answer and the request code are not looked at.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            iniciarUbicacion();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Shared coordinates stay 0 until the first fix arrives and then hold the latest one.
        Utils.lat = location.getLatitude();
        Utils.lon = location.getLongitude();
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
}
