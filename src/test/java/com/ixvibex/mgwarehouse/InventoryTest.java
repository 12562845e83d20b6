/*
 * Exercises the inventory header screen and its rows screen in count mode and label-loading mode.
 * Each test writes config_standard.txt from standard(), opens the header from the main screen and
 * fills it through header(). It then reads articles with read() and answers the label prompt with
 * answer(). Count mode saves to gesListeMagazzino_T/_R, sends two messages and removes the crash
 * file. Label mode writes a batch to gesEtichetta_T/_R and sends nothing. Rows are inspected
 * through the static BollaInventarioRighe.riga list, and the crash file carries rows over from an
 * interrupted count.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inventory count and label loading (BollaInventario -> BollaInventarioRighe). */
public class InventoryTest extends AppCase {
    /**
     * File holding the rows read so far; it exists while counting and is gone after a successful
     * send.
     */
    private static final String CRASH = "INV_righe.csv";

    @Test
    public void inventoryCountIsSavedAndSentToWebShaker() throws Exception {
        String note = "inventory " + System.nanoTime();
        // NoEticINV "0" keeps the label prompt for code hits; type position 1 of the type spinner.
        BollaInventarioRighe rows = header(standard("0"), false, 1, note);
        read(rows, "8001234000028", "2");          // ART002 by barcode: no label prompt
        read(rows, "ART001", "3");                 // ART001 by code: label prompt
        answer(DialogInterface.BUTTON_POSITIVE);   // SI: labels = quantity
        // A second ART001 read answered NO adds 1 to the quantity and no labels: the row ends as 4
        // pieces with 3 labels.
        read(rows, "ART001", "1");
        answer(DialogInterface.BUTTON_NEGATIVE);
        read(rows, "TRAP750", "1");                // ART004 by alias, managed by lots
        // The lot code varies per run, so the lot query below finds only this run's lot.
        String lot = "LJ1" + System.nanoTime() % 100000;
        select(rows, R.id.listaarticoliINV, BollaInventarioRighe.riga, "ART004");
        click(rows, R.id.btn_gest_lotti);
        CaricoLotti lots = next();
        lot(lots, lot);
        click(lots, R.id.btnconferma);
        // The crash file exists before generation.
        assertTrue(new File(app.getFilesDir(), CRASH).exists());

        int sent = Host.web.received().size();
        click(rows, R.id.btn_gen_inventario);

        List<List<Object>> head = rows("SELECT ID, NOME, TIPO_OPERAZIONE, NOTE FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NOTA: " + note);
        assertEquals(1, head.size());
        String name = (String) head.get(0).get(1);
        // NOME is a 20-digit string, reused as NOME_LETTURA in the JSON.
        assertTrue(name.matches("\\d{20}"));
        assertEquals("IN", head.get(0).get(2));
        // NOTE lists warehouse, section, date, document type, rectification flag and note on
        // separate lines.
        assertEquals("MAGAZZINO: Magazzino Centrale (..1) (1)\nSEZIONALE: 1\nDATA INVENTARIO: 15/06/2025\nTIPO DOCUM: IN\nRETTIFICA: N\nNOTA: " + note,
                head.get(0).get(3));
        // Quantity and label count per article: ART001 4/3, ART002 2/0, ART004 1/0.
        assertEquals(Arrays.asList(Arrays.asList("ART001", 4, 3), Arrays.asList("ART002", 2, 0), Arrays.asList("ART004", 1, 0)),
                rows("SELECT CODICE_ARTICOLO, CAST(QUANTITA AS INT), CAST(ETICHETTA AS INT) FROM gesListeMagazzino_R WHERE ID_TESTATA = ? ORDER BY 1", head.get(0).get(0)));
        assertEquals(Arrays.asList(Arrays.asList("ART004", 1)), rows("SELECT R.CODICE_ARTICOLO, L.quantita FROM gesLotti_ListeR L JOIN gesListeMagazzino_R R ON L.ID_RIGA = R.ID WHERE L.lotto_matricola = ?", lot));

        assertTrue(Host.waitFor(() -> Host.web.received().size() >= sent + 2 && !new File(app.getFilesDir(), CRASH).exists(), 20000));
        // the crash file goes only on WebShaker's "OK"
        JsonObject doc = JsonParser.parseString(Host.web.received().get(sent)).getAsJsonObject();
        assertEquals("GENERA_INVENTARIO_APP", doc.get("NomeEtichetta").getAsString());
        // Pairs of field name and expected value, checked two at a time against DatiInput.
        String[] fields = {"NOME_LETTURA", name, "DATA_LETTURA", "20250615", "MAGAZZ_INV", "1", "SEZIO_INV", "1", "DOCUM_INV", "IN",
                "CALCOLI", "N", "DATA_CONTROLLO", "", "NOTE_VARIE", note};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], doc.getAsJsonObject("DatiInput").getAsJsonObject(fields[i]).get("Valore").getAsString());
        }
        // The second message sent contains "stop".
        assertTrue(Host.web.received().get(sent + 1).contains("stop"));
        assertTrue(rows.isFinishing());
    }

    @Test
    public void labelLoadingWritesLabelBatchWithoutWebShaker() throws Exception {
        String note = "labels " + System.nanoTime();
        // Label mode with type position 0; the generate button then reads "CARICA ETICHETTE".
        BollaInventarioRighe rows = header(standard("0"), true, 0, note);
        assertEquals("CARICA ETICHETTE", ((android.widget.Button) rows.findViewById(R.id.btn_gen_inventario)).getText().toString());
        read(rows, "8001234000059", "5");
        read(rows, "BUL840", "2");
        int sent = Host.web.received().size();
        click(rows, R.id.btn_gen_inventario);

        List<List<Object>> head = rows("SELECT ID, DATA_CREAZIONE, NEGOZIO FROM gesEtichetta_T WHERE NOME_LETTURA = ?", note);
        assertEquals(1, head.size());
        assertEquals("Magazzino Centrale (..1)", head.get(0).get(2));
        // Both reads land in gesEtichetta_R as ART005 5 and ART002 2, and the checks after it show
        // nothing sent and no crash file.
        assertEquals(Arrays.asList(Arrays.asList("ART002", 2), Arrays.asList("ART005", 5)),
                rows("SELECT CODICE, CAST(QUANTITA AS INT) FROM gesEtichetta_R WHERE ID_TESTATA = ? ORDER BY 1", head.get(0).get(0)));
        assertEquals(sent, Host.web.received().size());
        assertFalse(new File(app.getFilesDir(), CRASH).exists());
        assertTrue(rows.isFinishing());
    }

    @Test
    public void labelConfirmTappedTwiceWritesOneBatch() throws Exception {
        String note = "labels twice " + System.nanoTime();
        BollaInventarioRighe rows = header(standard("0"), true, 0, note);
        read(rows, "8001234000059", "1");
        click(rows, R.id.btn_gen_inventario);
        // A second tap must not write a second batch with the same note.
        click(rows, R.id.btn_gen_inventario);
        assertEquals(1, rows("SELECT ID FROM gesEtichetta_T WHERE NOME_LETTURA = ?", note).size());
    }

    @Test
    public void mistakesAreRefusedAndNothingIsWritten() throws Exception {
        BollaInventario inv = open(standard("0"));
        // An empty note is refused before the date is checked.
        type(inv, R.id.txtnotadoc, "");
        click(inv, R.id.btn_procediINV);
        assertEquals("Inserisci una nota/nome operatore!", toast());
        type(inv, R.id.txtnotadoc, "inventory wrong date");
        // "1506" is not a valid date; the checks after it show no activity started.
        type(inv, R.id.txtData, "1506");
        click(inv, R.id.btn_procediINV);
        assertEquals("Bisogna Specificare una Data Inventario Valida per l'Inventario!", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(inv, R.id.txtData, "15/06/2025");
        click(inv, R.id.btn_procediINV);
        BollaInventarioRighe rows = next();
        // An unknown article adds no row.
        read(rows, "NO-SUCH-ARTICLE", "1");
        assertEquals("Articolo non presente in Anagrafica! Articolo non inserito!", toast());
        assertTrue(BollaInventarioRighe.riga.isEmpty());
        // Generating with no rows is refused, the screen stays open and no header is written.
        click(rows, R.id.btn_gen_inventario);
        assertEquals("Non hai inserito nessun articolo!!!", toast());
        assertFalse(rows.isFinishing());
        assertTrue(rows("SELECT * FROM gesListeMagazzino_T WHERE NOTE LIKE '%inventory wrong date%'").isEmpty());
    }

    @Test
    public void aRefreshedHeaderOpensTheRows() throws Exception {
        BollaInventario inv = open(standard("0"));
        // After refresh the header still opens the rows screen.
        click(inv, R.id.btnRefresh);
        click(inv, R.id.btn_procediINV);
        assertTrue(next() instanceof BollaInventarioRighe);
    }

    @Test
    public void lookupTriesBarcodeThenCodeThenAliasThenTheDescriptionList() throws Exception {
        // NoEticINV "1": the code hit INVL-C below is read with no answer() call.
        BollaInventarioRighe rows = header(standard("1"), false, 1, "inventory lookup");
        read(rows, "INVL-B", "1");   // barcode of INVL-A wins over the code INVL-B
        read(rows, "INVL-C", "1");   // code INVL-C wins over the alias of INVL-B
        read(rows, "INVL-AA", "1");  // alias of INVL-A
        // INVL-A is counted twice, once by the barcode "INVL-B" and once by its alias.
        assertEquals(Arrays.asList("INVL-A;2", "INVL-C;1"), lines());
        read(rows, "lookup order", "1");  // only the descriptions match: pick list
        ListaArticoli list = next();
        ListView items = list.findViewById(R.id.elencoarticoli);
        assertEquals(3, items.getAdapter().getCount());
        // Picks the entry at position 1, which adds INVL-B.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        click(list, R.id.btnseleziona);
        assertEquals(Arrays.asList("INVL-A;2", "INVL-B;1", "INVL-C;1"), lines());
    }

    @Test
    public void labelCountIsAskedOnlyForCodeHitsWithoutLabels() throws Exception {
        BollaInventarioRighe rows = header(standard("0"), false, 1, "inventory labels");
        read(rows, "8001234000035", "4");      // barcode: no prompt
        // ART003 was already read 4 by barcode with 0 labels; this code read adds 2 pieces, and SI
        // adds 2 labels: 6 pieces, 2 labels.
        read(rows, "ART003", "2");             // code: prompt, SI gives labels = quantity
        answer(DialogInterface.BUTTON_POSITIVE);
        // A label count typed before the read suppresses the prompt and is stored as 7.
        type(rows, R.id.txtetichettaINV, "7");
        read(rows, "ART005", "2");             // code with a label count typed: no prompt
        assertEquals(Arrays.asList("ART003;6;2", "ART005;2;7"), labelLines());
    }

    @Test
    public void rowsOfAnInterruptedCountAreReloadedFromTheCrashFile() throws Exception {
        // Two rows left by an interrupted count; their first three fields come back as code,
        // quantity and label count.
        Host.write(app, CRASH, "ART001;3;3;0.12;;0", "ART005;2;0;0;;0");
        BollaInventarioRighe rows = header(standard("0"), false, 1, "inventory crash");
        assertEquals(Arrays.asList("ART001;3;3", "ART005;2;0"), labelLines());
        read(rows, "ART005", "1");
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The new read merges into the reloaded row, 2 + 1 = 3, and the crash file is rewritten
        // with it.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), CRASH).toPath())).contains("ART005;3;0"));
    }

    /** config_standard.txt: no rectification, type IN, warehouse 1, NoEticINV as given, lots on, no locations, no labels mode. */
    private String[] standard(String noEticINV) {
        // 22 values; NoEticINV is the 16th.
        return new String[]{"0", "0", "IN", "", "", "1", "", "", "", "", "", "", "", "", "", noEticINV, "0", "0", "0", "0", "1", "0"};
    }

    private BollaInventario open(String[] standard) throws Exception {
        Host.write(app, "config_standard.txt", standard);
        MainActivity main = main();
        shadowOf(app).clearNextStartedActivities();  // the activation screen opened by the start-up check
        click(main, R.id.bolla_inventario);
        return next();
    }

    private BollaInventarioRighe header(String[] standard, boolean labels, int type, String note) throws Exception {
        BollaInventario inv = open(standard);
        if (labels) click(inv, R.id.chkCaricoEtichette);
        ((Spinner) inv.findViewById(R.id.spinnertipo_inv)).setSelection(type);
        idle();
        type(inv, R.id.txtData, "15/06/2025");
        type(inv, R.id.txtnotadoc, note);
        click(inv, R.id.btn_procediINV);
        return next();
    }

    private static void read(BollaInventarioRighe rows, String code, String quantity) {
        typeOver(rows, R.id.txtquantitaINV, quantity);
        type(rows, R.id.txtcodiceINV, code);
        click(rows, R.id.btn_inserisci);
    }

    /**
     * Requires the last dialog to be showing, clicks the given button and idles so its handler
     * finishes.
     */
    private static void answer(int button) {
        AlertDialog alert = (AlertDialog) dialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        alert.getButton(button).performClick();
        idle();
    }


    private static List<String> lines() {
        List<String> out = new ArrayList<>();
        for (RIGA_LETTURA r : BollaInventarioRighe.riga) out.add(r.codice_articolo + ";" + r.quantita);
        out.sort(null);
        return out;
    }

    private static List<String> labelLines() {
        List<String> out = new ArrayList<>();
        for (RIGA_LETTURA r : BollaInventarioRighe.riga) out.add(r.codice_articolo + ";" + r.quantita + ";" + r.etichetta);
        out.sort(null);
        return out;
    }
}
