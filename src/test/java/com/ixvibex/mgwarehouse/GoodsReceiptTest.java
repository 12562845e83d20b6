/*
 * Drives the supplier goods-receipt flow through the app's screens. Each test writes
 * config_standard.txt and goes from the main tile through the header screen, where the supplier
 * and orders are chosen, to the rows screen, where articles are read and lots loaded. It then
 * confirms on the DDT screen. Assertions check the gesListeMagazzino_T, gesListeMagazzino_R and
 * gesLotti_ListeR tables, the JSON the web host received, toasts, and whether screens finished.
 * The fields locations and lotManagement are read by config, so a test must change them before
 * calling openRows.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Goods receipt from a supplier (BF), or a supplier order (OF) with CreaOfnoBF=1. */
public class GoodsReceiptTest extends AppCase {
    /**
     * Supplier picked in the header's client field by every flow in this class.
     */
    private static final String SUPPLIER = "Forniture Carico Srl";
    private MainActivity main;
    /**
     * Config value for location management; "1" makes each read open the location dialog, which
     * rowEditWithoutALocationClosesAndKeepsTheRow relies on.
     */
    private String locations = "0";
    /**
     * Config value for lot management, "1" unless a test sets "0" before openRows.
     */
    private String lotManagement = "1";

    @Test
    public void receiptOfOneOrderWithTwoNewLots() throws Exception {
        // Mode "0" is the plain BF receipt; the trailing space in "2/21 " stops startsWith from
        // also matching an entry such as "2/210".
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART003", "4");
        read(rows, "ART004", "2");
        // Both lots go on the list row at position 1; the lot query below only requires them to be
        // linked to a row of this header.
        lots(rows, 1, "NEWLOT-J6A", "NEWLOT-J6B");
        // Empty note and DDT number 4711; the header is found below by the "NUMERO BOLLA: 4711"
        // text the app writes into NOTE.
        String json = confirm(rows, "", "4711");

        List<List<Object>> head = rows("SELECT ID, TIPO_OPERAZIONE, STAMPA, NOME FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NUMERO BOLLA: 4711%");
        assertEquals(1, head.size());
        assertEquals("BF", head.get(0).get(1));
        // STAMPA is stored as 0 for a freshly confirmed receipt.
        assertEquals(0, ((Number) head.get(0).get(2)).intValue());
        // One row per article in read order by ID, each with the quantity as read.
        assertEquals("[[ART003, 4], [ART004, 2]]", String.valueOf(rows(
                "SELECT CODICE_ARTICOLO, QUANTITA FROM gesListeMagazzino_R WHERE ID_TESTATA = ? ORDER BY ID", head.get(0).get(0))));
        assertEquals("[[NEWLOT-J6A], [NEWLOT-J6B]]", String.valueOf(rows("SELECT L.lotto_matricola FROM gesLotti_ListeR L JOIN gesListeMagazzino_R R"
                + " ON L.ID_RIGA = R.ID WHERE R.ID_TESTATA = ? ORDER BY L.lotto_matricola", head.get(0).get(0))));
        // The DDT number travels as the numeric NUM_DOCUM field with Livello 0.
        assertTrue(json, json.contains("\"NUM_DOCUM\":{\"Tipo\":\"N\",\"Livello\":0,\"Valore\":\"4711\"}"));
        // Each allocation line is matched as a whole string, one per article read on order 21.
        assertTrue(json, json.contains("21@2@20250701@ART003@1@10@4@6@0@4@"));
        assertTrue(json, json.contains("21@2@20250701@ART004@2@2@2@0@0@2@"));
        // After a successful confirm neither BF_righe.csv nor BF_lotti.csv is left in the files
        // directory.
        assertFalse(new File(app.getFilesDir(), "BF_righe.csv").exists());
        assertFalse(new File(app.getFilesDir(), "BF_lotti.csv").exists());
    }

    @Test
    public void supplierOrderModeForcesNoOrderAndNumberZero() throws Exception {
        // Mode "1" with no order added, so the receipt becomes an OF document.
        CaricoMerceRighe rows = openRows("1");
        // In this mode the header shows the supplier-order caption and ticks the no-order
        // checkbox.
        assertTrue(Host.texts(main).contains("Ordine\nFornitore"));
        assertTrue(CaricoMerce.checksenzaof.isChecked());
        // A price typed before the read is stored on the row; the query casts PREZZO to DOUBLE so
        // it prints as 2.5.
        typeOver(rows, R.id.txtprezzo, "2.5");
        read(rows, "ART005", "3");
        // A null number leaves the DDT field as shown, which the JSON then reports as NUM_DOCUM 0
        // with NUM_ORDFOR -1.
        String json = confirm(rows, "receipt ordine", null);

        List<List<Object>> head = rows("SELECT ID, TIPO_OPERAZIONE FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NOTA: receipt ordine%");
        assertEquals("OF", head.get(0).get(1));
        assertEquals("[[ART005, 3, 2.5]]", String.valueOf(rows("SELECT CODICE_ARTICOLO, QUANTITA, CAST(PREZZO AS DOUBLE)"
                + " FROM gesListeMagazzino_R WHERE ID_TESTATA = ?", head.get(0).get(0))));
        assertTrue(json, json.contains("\"NUM_DOCUM\":{\"Tipo\":\"N\",\"Livello\":0,\"Valore\":\"0\"}"));
        assertTrue(json, json.contains("\"NUM_ORDFOR\":{\"Tipo\":\"N\",\"Livello\":0,\"Valore\":\"-1\"}"));
    }

    @Test
    public void rowEditWithoutALocationClosesAndKeepsTheRow() throws Exception {
        // Location management on, so the read below opens the location dialog.
        locations = "1";
        CaricoMerceRighe rows = openRows("1");
        read(rows, "ART005", "3");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Chiudi: no location chosen
        // Lets the dialog's click handler run before the row is selected.
        idle();
        select(rows, R.id.listaarticoli, CaricoMerceRighe.riga, "ART005");
        click(rows, R.id.btn_modificariga);
        // next() returns the activity started by the last click, here the row editor.
        ModificaRiga edit = next();
        typeOver(edit, R.id.txtquantita, "5");
        click(edit, R.id.btn_ConfermaModificheRiga);

        // The edit is accepted with no location: the screen finishes and the single row is
        // replaced rather than duplicated, with quantity 5 and id_ubicazione 0.
        assertTrue(edit.isFinishing());
        assertEquals(1, CaricoMerceRighe.riga.size());
        RIGA_LETTURA row = CaricoMerceRighe.riga.get(0);
        assertEquals("ART005 5 0", row.codice_articolo + " " + row.quantita + " " + row.id_ubicazione);
    }

    @Test
    public void eachReceiptAllocatesOnlyFromItsOwnOrders() throws Exception {
        // First receipt takes 2 pieces of ART003 from order 21 only.
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART003", "2");
        confirm(rows, "receipt primo", "4801");
        // a second receipt in the same run, on the other order only
        rows = openRows("0", "2/22 ");
        read(rows, "ART003", "5");
        String json = confirm(rows, "receipt secondo", "4802");
        // The second receipt's 5 pieces come from order 22, the only order added this time.
        assertTrue(json, json.contains("22@2@20250702@ART003@1@30@5@25@0@5@"));
        // No allocation line for order 21 may appear in the second document.
        assertFalse(json, json.contains("21@2@"));
        // both orders: the first order line is filled, the rest goes to the next one
        rows = openRows("0", "2/21 ", "2/22 ");
        read(rows, "ART003", "15");
        json = confirm(rows, "receipt terzo", "4803");
        assertTrue(json, json.contains("21@2@20250701@ART003@1@10@10@0@0@15@"));
        assertTrue(json, json.contains("22@2@20250702@ART003@1@30@5@25@0@15@"));
    }

    @Test
    public void aFailedOrderLookupSendsNothing() throws Exception {
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART003", "4");
        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF confirm = next();
        type(confirm, R.id.txtnumbolla, "4901");
        // Counts documents already received, so the check below sees only sends made by this
        // click.
        int before = Host.web.received().size();
        // Renaming SITUA_ORDINATO makes the order lookup fail during confirm; the finally block
        // restores the table whatever the click throws.
        sql("ALTER TABLE SITUA_ORDINATO RENAME TO SITUA_ORDINATO_OFF");
        try {
            click(confirm, R.id.btngenerabolla);
        } finally {
            sql("ALTER TABLE SITUA_ORDINATO_OFF RENAME TO SITUA_ORDINATO");
        }
        // Nothing new may arrive within 3 s, the DDT screen stays open and no header with number
        // 4901 is written.
        assertFalse(Host.waitFor(() -> Host.web.received().size() > before, 3000));
        assertFalse(confirm.isFinishing());
        assertEquals(0, rows("SELECT ID FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NUMERO BOLLA: 4901%").size());
    }

    @Test
    public void aDdtNumberOfAnotherYearIsNoDuplicate() throws Exception {
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART003", "1");
        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF confirm = next();
        type(confirm, R.id.txtnumbolla, "100");
        // Date in the year before the current one, computed at run time; number 100 with the
        // default date is refused as an existing DDT in
        // knownLotsAndAnExistingSupplierDdtAreRefused.
        type(confirm, R.id.txtDataBF, "15/03/" + (Calendar.getInstance().get(Calendar.YEAR) - 1));
        click(confirm, R.id.btngenerabolla);
        assertTrue(toast(), Host.waitFor(() -> "Operazione Terminata\ncon Successo.".equals(toast()), 20000));
    }

    @Test
    public void deletingAfterTheSupplierIsConfirmedAgainRemovesNothing() throws Exception {
        config("0");
        click(main(), R.id.caricomerce);
        CaricoMerce header = next();
        // The negative button confirms the supplier choice.
        pick(header.findViewById(R.id.clientetext), SUPPLIER, DialogInterface.BUTTON_NEGATIVE);
        click(header, R.id.btnaggOF);
        ListView orders = header.findViewById(R.id.listordinifornitori);
        // Taps the first order in the list of added orders.
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        pick(header.findViewById(R.id.clientetext), SUPPLIER, DialogInterface.BUTTON_NEGATIVE); // the order list is emptied
        click(header, R.id.btnaggOF);
        // Cancel after the supplier was confirmed again must leave the one re-added order in
        // place.
        click(header, R.id.btncanOF);
        assertEquals(1, CaricoMerce.listaordinifornitori.size());
    }

    @Test
    public void knownLotsAndAnExistingSupplierDdtAreRefused() throws Exception {
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART004", "1");
        ListView list = rows.findViewById(R.id.listaarticoli);
        // The row must be selected before the lots screen can be opened for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(rows, R.id.btn_gest_lotti);
        CaricoLotti lots = next();
        // l2025a is already loaded, so it is refused.
        lot(lots, "l2025a");
        assertEquals("Lotto/Matricola GI\u00c0 CARICATO!", toast());
        lot(lots, "NEWLOT-J6C");
        // The same code twice in one session is refused the second time.
        lot(lots, "NEWLOT-J6C");
        assertEquals("Lotto/Matricola GI\u00c0 PRESENTE\nnella Selezione Corrente!", toast());
        // A second accepted lot would exceed the quantity 1 read, so it is refused.
        lot(lots, "NEWLOT-J6D");
        assertEquals("Numero di Lotti/Matric. Caricati \nSUPERIORE alla Quantit\u00e0 LETTA.", toast());
        click(lots, R.id.btnconferma);
        // Only NEWLOT-J6C survives the confirm.
        assertEquals(1, CaricoMerceRighe.riga_lotti.size());

        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF confirm = next();
        // Number 100 with the default date matches an existing supplier DDT: toast, screen kept
        // open and nothing sent.
        type(confirm, R.id.txtnumbolla, "100");
        int before = Host.web.received().size();
        click(confirm, R.id.btngenerabolla);
        assertEquals("Bolla fornitore esistente con i dati inseriti!!!", toast());
        assertFalse(confirm.isFinishing());
        assertEquals(before, Host.web.received().size());
    }

    @Test
    public void aLotKnownOnlyForAnotherArticleIsLoaded() throws Exception {
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART004", "1");
        lots(rows, 0, "TRF-A");  // a lot of TRF01 only
        // The lot is accepted even though the same code exists for another article.
        assertEquals(1, CaricoMerceRighe.riga_lotti.size());
    }

    @Test
    public void aNewLotIsLoadedWithLotAndLocationManagementOff() throws Exception {
        // Lot management "0" together with locations "0" from the field default.
        lotManagement = "0";
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART004", "1");
        lots(rows, 0, "NEWLOT-J6E");
        assertEquals(1, CaricoMerceRighe.riga_lotti.size());
    }


    /**
     * Writes 22 config values; locations is the 19th, creaOf the 20th and lotManagement the 21st.
     */
    private void config(String creaOf) throws Exception {
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "",
                "1", "1", "1", locations, creaOf, lotManagement, "0");
    }

    /** From the main tile to the rows screen, the supplier confirmed and the orders starting with these texts added. */
    private CaricoMerceRighe openRows(String creaOf, String... orders) throws Exception {
        // Config is written before main() opens the main screen.
        config(creaOf);
        main = main();
        click(main, R.id.caricomerce);
        CaricoMerce header = next();
        pick(header.findViewById(R.id.clientetext), SUPPLIER, DialogInterface.BUTTON_NEGATIVE);
        Spinner spinner = header.findViewById(R.id.spinnerordinifornitori);
        for (String order : orders) {
            // For each order text, the last spinner entry that starts with it is selected before
            // adding; a text with no match leaves the previous selection, which is then added
            // again.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().startsWith(order)) spinner.setSelection(i);
            }
            click(header, R.id.btnaggOF);
        }
        // Proceeding opens the rows screen, which next() returns.
        click(header, R.id.btn_procedi);
        return next();
    }

    /**
     * Selects the row at the given position, opens its lots screen, enters each code in order and
     * confirms.
     */
    private void lots(CaricoMerceRighe rows, int row, String... codes) throws Exception {
        ListView list = rows.findViewById(R.id.listaarticoli);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(rows, R.id.btn_gest_lotti);
        CaricoLotti lots = next();
        for (String code : codes) lot(lots, code);
        click(lots, R.id.btnconferma);
    }


    /** Confirms with this note and supplier DDT number (null: left as shown); returns the document the WebShaker stand-in received. */
    private String confirm(CaricoMerceRighe rows, String note, String number) throws Exception {
        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF confirm = next();
        if (number != null) type(confirm, R.id.txtnumbolla, number);
        type(confirm, R.id.txtnotadocbf, note);
        // The document returned is the first one received after this count, at index before.
        int before = Host.web.received().size();
        click(confirm, R.id.btngenerabolla);
        // Waits up to 20 s for the success toast, then requires the DDT screen to be finishing.
        assertTrue(toast(), Host.waitFor(() -> "Operazione Terminata\ncon Successo.".equals(toast()), 20000));
        assertTrue(confirm.isFinishing());
        return Host.web.received().get(before);
    }
}
