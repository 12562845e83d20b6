/*
 * Opens the main screen through main() and checks that it stays open and has an action bar, a
 * toolbar titled MG Warehouse, the six tile labels and the nine drawer items. It then checks that
 * the activity started next is the activation screen and that it stays open.
 */
package com.ixvibex.mgwarehouse;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppCase {
    @Test
    public void startsWithTilesDrawerAndTheActivationScreen() throws Exception {
        MainActivity main = main();

        assertFalse("the licence check passed on the stand-in's date", main.isFinishing());
        assertNotNull(main.getSupportActionBar());
        assertEquals("MG Warehouse", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(Host.texts(main).containsAll(java.util.Arrays.asList("Inventario", "DDT Consegna", "DDT Deposito", "Carico Merce", "Info Articolo", "Storico Letture")));
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each drawer id must resolve to a menu item, because findItem returns null for an id the
        // menu lacks and assertNotNull then fails.
        for (int id : new int[]{R.id.salva_config, R.id.dati_standard, R.id.list_goods, R.id.add_production, R.id.add_customer,
                R.id.add_report, R.id.nav_call, R.id.nav_send_sms, R.id.Main_Menu}) {
            assertNotNull(drawer.findItem(id));
        }
        // no activation code was entered: the check opened the activation screen
        Autenticazione activation = next();
        assertFalse(activation.isFinishing());
    }
}
