/*
 * Drives the machinery and operator settings screens through the UI. Each test seeds master
 * records and starts the app, then adds codes under a chosen category. It checks the field errors,
 * the visible list rows and the rows written to elem in iHarvestTRX.db. It also restarts the app
 * to confirm the Utils lists are rebuilt from elem. The last test checks that the operator chosen
 * for a tractor on the manual ticket screen is stored against that machine and reselected later.
 */
package net.evredex.iharvest;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;

import net.evredex.iharvest.Classes.Item;

public class AjustesTest extends PruebaBase {

    /**
     * The spinner position selects the category; idle follows so the change is applied before the
     * next code is typed.
     */
    private void categoria(int spinnerId, int posicion) {
        ((Spinner) ver(spinnerId)).setSelection(posicion);
        idle();
    }

    /**
     * The same step serves accepted and rejected codes; callers then read the field error, the
     * list or elem.
     */
    private void agregar(int campo, int boton, String codigo) {
        escribir(campo, codigo);
        clic(boton);
    }

    /**
     * Category positions map to elem kinds as the final query shows: 0 (the default) is CO, 1 is
     * AL and 3 is AV.
     */
    @Test
    public void maquinariaSeAgregaPorCategoriaYVuelveAlReiniciar() {
        maquina("AL-3", "Alzadora Bell", "ALZADORA");
        maquina("AV-9", "AutoVolteo 9", "AUTOVOLTEO");
        maquina("CO-7", "Cosechadora 7", "COSECHADORA");
        iniciar();
        menu(R.id.menuMaquinaria);
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "AL-3");
        // A code must exist as a machine of the selected kind, so the loader AL-3 is rejected
        // while the harvester category is showing.
        assertEquals("Codigo Invalido.  No existe.", error(R.id.settingsMach_id));
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "CO-7");
        categoria(R.id.settingsMach_type, 1);
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "AL-3");
        categoria(R.id.settingsMach_type, 3);
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "AV-9");
        // Only the current category's machines are listed, so after switching to autovolteos just
        // AV-9 shows, though elem holds three rows.
        assertEquals(1, filas(R.id.settingsMach_list));
        assertEquals("AL|AL-3|Alzadora Bell\nAV|AV-9|AutoVolteo 9\nCO|CO-7|Cosechadora 7", consulta("iHarvestTRX.db", "SELECT tipo, id, descripcion FROM elem ORDER BY tipo"));

        // Emptying the in-memory list before restarting proves the loader comes back from elem,
        // not from a list that survived the restart.
        Utils.Alzadoras.clear();
        iniciar();
        assertEquals("AL-3", Utils.Alzadoras.get(0).getId());
        assertEquals("AV-9", Utils.AutoVolteos.get(0).getId());
    }

    /**
     * Position 2 is tractors. Each rejection leaves the table untouched: an empty code, a code of
     * another kind, and a repeat of TR-1.
     */
    @Test
    public void maquinariaRechazaVaciaDesconocidaYRepetida() {
        maquina("TR-1", "Tractor 1", "TRACTOR");
        maquina("AL-3", "Alzadora Bell", "ALZADORA");
        iniciar();
        menu(R.id.menuMaquinaria);
        categoria(R.id.settingsMach_type, 2);
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "");
        assertEquals(app.getString(R.string.required), error(R.id.settingsMach_id));
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "AL-3");
        assertEquals("Codigo Invalido.  No existe.", error(R.id.settingsMach_id));
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "TR-1");
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "TR-1");
        assertEquals("Maquina ya se encuentra ingresada.", error(R.id.settingsMach_id));
        assertEquals(1, filas(R.id.settingsMach_list));
        assertEquals("TR|TR-1", consulta("iHarvestTRX.db", "SELECT tipo, id FROM elem"));
    }

    /**
     * Position 4 is cleaners. Removal needs a confirmation: answering no keeps the row, while yes
     * drops it from the screen list, Utils.Cleaners and elem together.
     */
    @Test
    public void maquinaSeQuitaConSi() {
        maquina("CL-1", "Cleaner 1", "CLEANER");
        iniciar();
        menu(R.id.menuMaquinaria);
        categoria(R.id.settingsMach_type, 4);
        agregar(R.id.settingsMach_id, R.id.settingsMach_add, "CL-1");
        clicFila(R.id.settingsMach_list, 0);
        responder(false);
        assertEquals(1, filas(R.id.settingsMach_list));
        clicFila(R.id.settingsMach_list, 0);
        responder(true);
        assertEquals(0, filas(R.id.settingsMach_list));
        assertEquals(0, Utils.Cleaners.size());
        assertEquals("", consulta("iHarvestTRX.db", "SELECT * FROM elem"));
    }

    /**
     * Operator positions 2 and 3 store OTR and OCL. The same person may appear under several
     * kinds. Deleting row 1 of the tractor list, which is 4420, leaves 4410 there and in the
     * cleaner kind.
     */
    @Test
    public void operadoresSeAgreganQuitanYVuelvenAlReiniciar() {
        persona("4410", "Juan Perez", "OPERADOR");
        persona("4420", "Luis Gomez", "OPERADOR");
        iniciar();
        menu(R.id.menuOperadores);
        categoria(R.id.settings_type, 2);
        agregar(R.id.settings_id, R.id.settings_add, "4410");
        agregar(R.id.settings_id, R.id.settings_add, "4420");
        categoria(R.id.settings_type, 3);
        agregar(R.id.settings_id, R.id.settings_add, "4410");
        categoria(R.id.settings_type, 2);
        clicFila(R.id.settings_list, 1);
        responder(true);
        assertEquals(1, filas(R.id.settings_list));
        assertEquals("OCL|4410|Juan Perez\nOTR|4410|Juan Perez", consulta("iHarvestTRX.db", "SELECT tipo, id, descripcion FROM elem ORDER BY tipo"));

        Utils.OPTractores.clear();
        iniciar();
        assertEquals("4410", Utils.OPTractores.get(0).getId());
        assertEquals("4410", Utils.OPCleaners.get(0).getId());
    }

    /**
     * The default operator category is OAL. 9999 is not a known person. Entering 4410 a second
     * time adds no second row.
     */
    @Test
    public void operadoresRechazanVacioDesconocidoYRepetido() {
        persona("4410", "Juan Perez", "OPERADOR");
        iniciar();
        menu(R.id.menuOperadores);
        agregar(R.id.settings_id, R.id.settings_add, "");
        assertEquals(app.getString(R.string.required), error(R.id.settings_id));
        agregar(R.id.settings_id, R.id.settings_add, "9999");
        assertEquals("Codigo Invalido.  No existe.", error(R.id.settings_id));
        agregar(R.id.settings_id, R.id.settings_add, "4410");
        agregar(R.id.settings_id, R.id.settings_add, "4410");
        assertEquals(1, filas(R.id.settings_list));
        assertEquals("OAL|4410", consulta("iHarvestTRX.db", "SELECT tipo, id FROM elem"));
    }

    /**
     * TR-1 is the default tractor. Picking operator position 1 (4420) writes the operador column
     * of TR-1 only.
     */
    @Test
    public void elOperadorDeCadaMaquinaSeRecuerda() {
        enFrente("TR", "TR-1", "Tractor 1");
        enFrente("TR", "TR-2", "Tractor 2");
        enFrente("OTR", "4410", "Juan Perez");
        enFrente("OTR", "4420", "Luis Gomez");
        iniciar();
        elegirOrden();
        menu(R.id.menuManual);
        Spinner tractor = ver(R.id.newTiquetTractor);
        Spinner operador = ver(R.id.newTiquetOPTractor);
        operador.setSelection(1);
        idle();
        assertEquals("TR|TR-1|4420\nTR|TR-2|", consulta("iHarvestTRX.db", "SELECT tipo, id, IFNULL(operador, '') FROM elem WHERE tipo = 'TR' ORDER BY id"));

        // TR-2 has no stored operator, so the operator spinner keeps its current choice and
        // nothing is written for TR-2.
        tractor.setSelection(1);
        idle();
        assertEquals(1, operador.getSelectedItemPosition());
        assertEquals("TR|TR-1|4420\nTR|TR-2|", consulta("iHarvestTRX.db", "SELECT tipo, id, IFNULL(operador, '') FROM elem WHERE tipo = 'TR' ORDER BY id"));

        // No order is picked again; Utils.OrdenActual is static and still set, so the menu guard
        // lets the manual screen open. It opens on TR-1 with 4420 restored.
        iniciar();
        menu(R.id.menuManual);
        tractor = ver(R.id.newTiquetTractor);
        operador = ver(R.id.newTiquetOPTractor);
        assertEquals("TR-1", ((Item) tractor.getSelectedItem()).getId());
        assertEquals("4420", ((Item) operador.getSelectedItem()).getId());
    }
}
