/*
 * Drives, in one sequence on a single inventory header, the side flows reachable from the
 * inventory rows screen. Each step changes or reads the static BollaInventarioRighe.riga list, and
 * lines() prints it sorted as "code;quantity;location id" after every step. The location dialog,
 * the row editor, deletion, article info, camera scan and reading history are covered in turn. The
 * run ends by generating the inventory and checking the saved rows and the two messages sent. A
 * second test checks that a price-list price survives the location dialog.
 */
package com.ixvibex.mgwarehouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inventory's shared sub-flows from the rows screen: location dialog, ModificaRiga, delete, article info, camera scan, reading history. */
public class InventorySubFlowsTest extends AppCase {

    @Test
    public void rowsScreenSubFlowsReachTheirResults() throws Exception {
        // nanoTime keeps the note unique, so the final query matches only this run's header.
        String note = "inventory sub " + System.nanoTime();
        // config_standard.txt as in InventoryTest, with location management on (line 19)
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "", "1", "", "", "", "", "", "", "", "", "", "0", "0", "0", "1", "0", "1", "0");
        MainActivity main = menu();
        click(main, R.id.bolla_inventario);
        BollaInventario inv = next();
        type(inv, R.id.txtData, "15/06/" + java.time.Year.now());  // the info screen reads the stock of that year
        type(inv, R.id.txtnotadoc, note);
        click(inv, R.id.btn_procediINV);
        BollaInventarioRighe rows = next();

        read(rows, "8001234000011", "5");                 // ART001: the location dialog lists every location
        // Chooses the location by description; pick also requires exactly three entries.
        pick(locations(), "Scaffale A ripiano 2");
        read(rows, "8001234000035", "4");                 // ART003: "Chiudi" gives no location
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // ART001 got location id 2 from the dialog and ART003 got 0 from "Chiudi".
        assertEquals(Arrays.asList("ART001;5;2", "ART003;4;0"), lines());

        select(rows, R.id.listaarticoliINV, BollaInventarioRighe.riga, "ART001");  // ModificaRiga: new quantity and location
        click(rows, R.id.btn_modificariga);
        ModificaRiga edit = next();
        ListView places = edit.findViewById(R.id.listaubicazioni);
        // The row editor offers the same three locations; the one with id 1 is clicked.
        assertEquals(3, places.getAdapter().getCount());
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            if (((UBICAZIONE) places.getAdapter().getItem(i)).getId() == 1) places.getAdapter().getView(i, null, places).performClick();
        }
        typeOver(edit, R.id.txtquantita, "7");
        click(edit, R.id.btn_ConfermaModificheRiga);
        // Quantity and location of ART001 are replaced in place: 5 becomes 7 and location 2
        // becomes 1.
        assertEquals(Arrays.asList("ART001;7;1", "ART003;4;0"), lines());

        select(rows, R.id.listaarticoliINV, BollaInventarioRighe.riga, "ART003");  // delete: SI is the negative button
        click(rows, R.id.btn_eliminariga);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the confirm handler remove the row before it is checked.
        idle();
        assertEquals(Arrays.asList("ART001;7;1"), lines());

        select(rows, R.id.listaarticoliINV, BollaInventarioRighe.riga, "ART001");  // article info: read quantity and stock
        click(rows, R.id.btn_InfoArticolo);
        InfoArticoloBollaInventario info = next();
        idle();
        assertEquals("ART001", text(info, R.id.tvCodice).trim());
        assertEquals("7", text(info, R.id.tvQuantLetta).trim());
        assertEquals("250.000", text(info, R.id.tvEsistenza).trim());     // warehouse 1 of the year
        assertEquals("700.000", text(info, R.id.tvDisponibilita).trim()); // 250 + 500 ordered - 50 committed
        click(info, R.id.btnBack);

        click(rows, R.id.bt_scan);                        // camera scan: the code comes back as a read row
        // The scan button starts Capture for a result; the result is fed back with SCAN_RESULT and
        // an EAN_13 format, just as the scanner would return it.
        Intent scan = shadowOf(rows).getNextStartedActivityForResult().intent;
        assertEquals(Capture.class.getName(), scan.getComponent().getClassName());
        shadowOf(rows).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8001234000028").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        idle();
        pick(locations(), "Scaffale B ripiano 1");
        // The scanned code is added as ART002 with quantity 1 and the location picked after it, id
        // 3.
        assertEquals(Arrays.asList("ART001;7;1", "ART002;1;3"), lines());

        click(rows, R.id.btn_RichiamaStorico);            // reading history lists every reading header
        Storico_letture history = next();
        // The history lists one entry per header in gesListeMagazzino_T, so the counts must match.
        int headers = rows("SELECT ID FROM gesListeMagazzino_T").size();
        assertTrue(headers > 0);
        assertEquals(headers, ((ListView) history.findViewById(R.id.listateste)).getAdapter().getCount());
        click(history, R.id.btnBack);

        // Generation sends two messages, so the wait looks for sent + 2.
        int sent = Host.web.received().size();
        click(rows, R.id.btn_gen_inventario);
        // The saved rows keep the final quantities and locations, matched through the note in
        // NOTE.
        assertEquals(Arrays.asList(Arrays.asList("ART001", 7, 1), Arrays.asList("ART002", 1, 3)),
                rows("SELECT R.CODICE_ARTICOLO, CAST(R.QUANTITA AS INT), R.ID_UBICAZIONE FROM gesListeMagazzino_R R JOIN gesListeMagazzino_T T ON R.ID_TESTATA = T.ID WHERE T.NOTE LIKE ? ORDER BY 1", "%NOTA: " + note));
        assertTrue(Host.waitFor(() -> Host.web.received().size() >= sent + 2, 20000));
    }

    @Test
    public void priceListPriceIsKeptThroughTheLocationDialog() throws Exception {
        // price list 1 for the inventory (line 4), no label prompt (16), location management on (19)
        Host.write(app, "config_standard.txt", "0", "0", "IN", "1", "", "1", "", "", "", "", "", "", "", "", "", "1", "0", "0", "1", "0", "1", "0");
        click(menu(), R.id.bolla_inventario);
        BollaInventario inv = next();
        type(inv, R.id.txtData, "15/06/2025");
        type(inv, R.id.txtnotadoc, "inventory listino");
        click(inv, R.id.btn_procediINV);
        BollaInventarioRighe rows = next();
        read(rows, "8001234000011", "5");                 // ART001 costs 0.12 in list 1
        pick(locations(), "Scaffale A ripiano 2");
        // The price-list price 0.12 is still on the row after a location was picked.
        assertEquals(0.12, BollaInventarioRighe.riga.get(0).prezzo, 0);
    }

    private static void read(BollaInventarioRighe rows, String code, String quantity) {
        typeOver(rows, R.id.txtquantitaINV, quantity);  // as a keyboard replaces the shown quantity
        type(rows, R.id.txtcodiceINV, code);
        click(rows, R.id.btn_inserisci);
    }


    /**
     * Requires the last dialog to be showing and returns its list of locations.
     */
    private static ListView locations() {
        AlertDialog alert = (AlertDialog) dialog();
        assertTrue(alert.isShowing());
        return alert.getListView();
    }

    /**
     * Requires three locations, clicks each entry whose description equals place (none if nothing
     * matches), then idles so the handler runs.
     */
    private static void pick(ListView list, String place) {
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UBICAZIONE) list.getAdapter().getItem(i)).getDescrizione().equals(place)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
    }



    /**
     * Sorting makes the comparison independent of reading order.
     */
    private static List<String> lines() {
        List<String> out = new ArrayList<>();
        for (RIGA_LETTURA r : BollaInventarioRighe.riga) out.add(r.codice_articolo + ";" + r.quantita + ";" + r.id_ubicazione);
        out.sort(null);
        return out;
    }
}
