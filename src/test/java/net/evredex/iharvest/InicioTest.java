package net.evredex.iharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class InicioTest extends PruebaBase {

    @Test
    public void abreLasOrdenesConConfiguracionYMaquinaria() {
        enFrente("CO", "CO-7", "John Deere");
        enFrente("OTR", "4410", "Juan Perez");
        orden(7001, "1");

        iniciar();

        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrdersFragment);
        assertEquals(1, filas(R.id.order_list));
        assertTrue(app.getActionBar().isShowing());
        assertEquals("1", Utils.FrenteAlce);
        assertEquals("ZEBRA", Utils.config.get("Printer"));
        assertEquals("CO-7", Utils.Cosechadoras.get(0).getId());
        assertEquals("4410", Utils.OPTractores.get(0).getId());
    }

    @Test
    public void lasBoletasPidenUnaOrdenElegida() {
        iniciar();
        menu(R.id.menuManual);
        assertEquals("Debe seleccionar una orden.", toast());
        menu(R.id.menuMecanizada);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrdersFragment);

        menu(R.id.menuMaquinaria);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsMachinery);
        menu(R.id.menuOperadores);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsOperators);
    }

    @Test
    public void laUbicacionDelEquipoLlegaAUtils() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        iniciar();
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(14.3);
        aqui.setLongitude(-90.8);
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(aqui);
        idle();
        assertEquals(14.3, Utils.lat, 0.0001);
        assertEquals(-90.8, Utils.lon, 0.0001);
    }

    @Test
    public void elLectorSinCodigoVuelveCancelado() {
        fBarcode lector = Robolectric.buildActivity(fBarcode.class, new Intent()).setup().get();
        lector.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lector).getResultCode());
        assertTrue(lector.isFinishing());
    }
}
