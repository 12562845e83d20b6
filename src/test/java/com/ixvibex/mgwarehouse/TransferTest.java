/*
 * Covers transfers between warehouses started from the bolla_deposito tile, through the header
 * with a customer and two warehouse spinners, then the rows screen with reads, article info and
 * the lot screen ScaricoLotti. The confirmation then sends a GENERA_DDT_TRASFER request. The
 * @Before method writes config_standard.txt first, so each test starts with lots and locations on.
 * header(), lots() and confirm() drive the screens in that order. The tests check the request's
 * DatiInput, the rows in gesListeMagazzino_T, gesListeMagazzino_R and gesLotti_ListeR, and the CSV
 * files the rows screen keeps while it is open.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.widget.Spinner;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfer between warehouses (BD), from MainActivity's tile to the GENERA_DDT_TRASFER document. */
public class TransferTest extends AppCase {
    @Before
    public void lotsAndLocationsOn() throws Exception {
        // config_standard.txt: GesUbicazioni (19) and GesLotti (21) on (the transfer's lot list needs GesLotti); SezBD (13) 7
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "", "1", "", "", "", "", "", "", "7", "", "", "", "", "", "1", "0", "1", "0");
    }

    @Test
    public void transfersTwoArticlesOneWithALot() throws Exception {
        BollaDeposito header = header(1);
        click(header, R.id.btn_procediBD);
        BollaDepositoRighe righe = next();
        read(righe, "ART001", "2");
        select(righe, R.id.listaarticoli, BollaDepositoRighe.riga, "ART001");
        click(righe, R.id.btn_InfoArticolo);
        InfoArticoloBollaDeposito info = next(); // stock in both warehouses, before and after the transfer
        // Reading 2 of ART001 takes the source warehouse from 250 to 248 and the destination from
        // 40 to 42.
        assertEquals("250 248 40 42", text(info, R.id.tvEsistenza_DA) + " " + text(info, R.id.tvRimanente_DA) + " "
                + text(info, R.id.tvEsistenza_A) + " " + text(info, R.id.tvRimanente_A));
        read(righe, "TRF01", "1");
        ScaricoLotti lots = lots(righe, "TRF01");
        lot(lots, "TRF-A");
        click(lots, R.id.btnconferma);
        assertTrue(lots.isFinishing());
        // the lot update reached the rows screen and its lot file
        assertEquals(1, BollaDepositoRighe.riga_lotti.stream().filter(l -> l.selezionato && l.lotto_matricola.equals("TRF-A")).count());
        // While open, the rows screen keeps its reads and lots in BD_righe.csv and BD_lotti.csv;
        // both are gone once the document is generated.
        assertTrue(new String(Files.readAllBytes(file("BD_lotti.csv").toPath())).contains("TRF01;TRF-A;"));
        assertTrue(file("BD_righe.csv").exists());

        JsonObject dati = confirm(righe, 2, "transfer with lot");

        // The note text differs in each test, so it finds the header that this confirm wrote.
        List<List<Object>> t = rows("SELECT NOME, TIPO_OPERAZIONE, NOTE, ID FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NOTA: transfer with lot");
        assertEquals(1, t.size());
        assertEquals("BD", t.get(0).get(1));
        String note = (String) t.get(0).get(2);
        // The note records both warehouses, the section 7 from config_standard.txt and the
        // causale.
        assertTrue(note, note.contains("DA MAGAZZINO: Magazzino Centrale (..1)") && note.contains("A MAGAZZINO: Deposito Nord (..2)(2)")
                && note.contains("SEZIONALE: 7") && note.contains("CAUSALE: 2"));
        // The third column adds ETICHETTA and the integer price, so 0 means they sum to zero;
        // ORDER BY keeps ART001 first.
        assertEquals("[[ART001, 2, 0, 0], [TRF01, 1, 0, 0]]", rows("SELECT TRIM(CODICE_ARTICOLO), CAST(QUANTITA AS INT), ETICHETTA + CAST(PREZZO AS INT),"
                + " ID_UBICAZIONE FROM gesListeMagazzino_R WHERE ID_TESTATA = ? ORDER BY CODICE_ARTICOLO", t.get(0).get(3)).toString());
        // Exactly one lot row links the TRF01 row of this header to lot TRF-A with id_lotto 601.
        assertEquals(1, rows("SELECT 1 FROM gesLotti_ListeR L JOIN gesListeMagazzino_R R ON L.ID_RIGA = R.ID WHERE R.ID_TESTATA = ?"
                + " AND R.CODICE_ARTICOLO = 'TRF01' AND L.lotto_matricola = 'TRF-A' AND L.id_lotto = 601", t.get(0).get(3)).size());

        assertEquals(t.get(0).get(0), valore(dati, "NOME_LETTURA"));
        assertEquals("1", valore(dati, "DA_MAGAZZ"));
        assertEquals("2", valore(dati, "A_MAGAZZ"));
        assertEquals("2", valore(dati, "CAUSALE"));
        assertEquals("7", valore(dati, "SEZ_DOCUM"));
        assertEquals("501.00001", valore(dati, "CLIENTE"));
        // Both working files are deleted after generation, and the header and rows screens have
        // both closed.
        assertFalse(file("BD_righe.csv").exists() || file("BD_lotti.csv").exists());
        assertTrue(righe.isFinishing() && header.isFinishing());
    }

    @Test
    public void refusesTheSameWarehouseAndALotAlreadyInTheArrivalWarehouse() throws Exception {
        BollaDeposito header = header(0);
        click(header, R.id.btn_procediBD);
        // Position 0 in both spinners is the same warehouse, so the toast is shown and the rows
        // screen is not started.
        assertEquals("I Magazzini devono essere Differenti!", toast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        BollaDeposito.spinnermagazzino2.setSelection(1);
        click(header, R.id.btn_procediBD);
        BollaDepositoRighe righe = next();
        read(righe, "TRF01", "1");
        ScaricoLotti lots = lots(righe, "TRF01");
        lot(lots, "TRF-B");
        // TRF-B is already loaded in the arrival warehouse, so picking it is refused and the lot
        // quantity stays 0.
        assertEquals("MAGAZZINO 2:\nLotto/Matricola GIÀ CARICATO\nper questo Articolo!", toast());
        assertEquals("0", text(lots, R.id.tvquantita_lotti));
    }

    @Test
    public void lotsAreListedWithoutLocationManagement() throws Exception {
        // as in lotsAndLocationsOn, with GesUbicazioni (19) off
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "", "1", "", "", "", "", "", "", "7", "", "", "", "", "", "0", "0", "1", "0");
        BollaDeposito header = header(1);
        click(header, R.id.btn_procediBD);
        BollaDepositoRighe righe = next();
        read(righe, "TRF01", "1");
        ScaricoLotti lots = lots(righe, "TRF01");
        lot(lots, "TRF-A");
        // With locations off, picking TRF-A still sets the lot quantity to 1.
        assertEquals("1", text(lots, R.id.tvquantita_lotti));
    }

    @Test
    public void withoutACausaleSendsAnEmptyCode() throws Exception {
        BollaDeposito header = header(2);
        click(header, R.id.btn_procediBD);
        BollaDepositoRighe righe = next();
        read(righe, "ART002", "3");

        JsonObject dati = confirm(righe, 0, "transfer no causale");

        // Causale position 0 sends an empty CAUSALE and leaves the note's CAUSALE line empty.
        assertEquals("", valore(dati, "CAUSALE"));
        // Destination position 2 is sent as warehouse 3.
        assertEquals("3", valore(dati, "A_MAGAZZ"));
        assertEquals(3, rows("SELECT R.QUANTITA FROM gesListeMagazzino_R R JOIN gesListeMagazzino_T T ON R.ID_TESTATA = T.ID WHERE T.NOTE LIKE ?", "%NOTA: transfer no causale").get(0).get(0));
        String note = (String) rows("SELECT NOTE FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NOTA: transfer no causale").get(0).get(0);
        assertTrue(note, note.contains("CAUSALE: \n"));
    }

    @Test
    public void customerSuggestionsFollowARefresh() throws Exception {
        click(menu(), R.id.bolla_deposito);
        BollaDeposito header = next();
        type(header, R.id.clientetext, "Fe");
        // The suggestion count is polled for up to 5 seconds; "Fe" matches one customer before the
        // insert.
        assertTrue(Host.waitFor(() -> header.clientetext.getAdapter().getCount() == 1, 5000));
        sql("INSERT INTO CLIENTI_ATT (CKY_CNT, CDS_CNT_RAGSOC) VALUES ('501.00099', 'Fornaci Nuove Srl')");
        // The finally block deletes the inserted customer, so later tests see the table as it was.
        try {
            // The refresh reloads the customers, so "Fo" then finds the row inserted after the
            // screen opened.
            click(header, R.id.btnRefresh);
            type(header, R.id.clientetext, "Fo");
            assertTrue(Host.waitFor(() -> header.clientetext.getAdapter().getCount() == 1, 5000));
            assertEquals("Fornaci Nuove Srl", header.clientetext.getAdapter().getItem(0));
        } finally {
            sql("DELETE FROM CLIENTI_ATT WHERE CKY_CNT = '501.00099'");
        }
    }

    @Test
    public void screensRebuiltInANewProcessOpen() throws Exception {
        // a new process has the callers kept by Show at null
        BollaDeposito.context_orig = null;
        ConfermaBollaDepositoBD.context_orig = null;
        // Each screen must stay open when built without a caller.
        assertFalse(Robolectric.buildActivity(BollaDeposito.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ConfermaBollaDepositoBD.class).setup().get().isFinishing());
    }

    /** From the tile: the customer picked from the suggestions and confirmed with SI, from warehouse 1 to the one at position to. */
    private BollaDeposito header(int to) throws Exception {
        click(menu(), R.id.bolla_deposito);
        BollaDeposito header = next();
        pick(header.clientetext, "Ferramenta Rossi Srl", DialogInterface.BUTTON_NEGATIVE);
        // spinnermagazzino1 and spinnermagazzino2 are static and set through the class; source
        // position 0 is sent as DA_MAGAZZ 1.
        BollaDeposito.spinnermagazzino1.setSelection(0);
        BollaDeposito.spinnermagazzino2.setSelection(to);
        return header;
    }



    private ScaricoLotti lots(BollaDepositoRighe righe, String code) throws Exception {
        // Selects the article's row by code, then opens the lot screen for that row.
        select(righe, R.id.listaarticoli, BollaDepositoRighe.riga, code);
        click(righe, R.id.btn_gest_lotti);
        return next();
    }



    /** Confirms with the causale at the given position and the note; returns the DatiInput of the document answered "OK". */
    private JsonObject confirm(BollaDepositoRighe righe, int causale, String note) throws Exception {
        click(righe, R.id.btn_procediConCreazioneBD);
        ConfermaBollaDepositoBD conferma = next();
        ((Spinner) conferma.findViewById(R.id.spinnercausaleBD)).setSelection(causale);
        type(conferma, R.id.txtnotadocBD, note);
        click(conferma, R.id.btn_GeneraBollaTrasf);
        // Waits up to 15 seconds for the success toast.
        assertTrue(Host.waitFor(() -> "Operazione Terminata\ncon Successo.".equals(toast()), 15000));
        assertTrue(conferma.isFinishing());
        // Every request is scanned, not only new ones, and the first GENERA_DDT_TRASFER whose body
        // contains the note is taken, so each test needs a distinct note.
        for (String body : Host.web.received()) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (body.contains("GENERA_DDT_TRASFER") && body.contains(note)) return json.getAsJsonObject("DatiInput");
        }
        throw new AssertionError("no GENERA_DDT_TRASFER with " + note);
    }

    private static String valore(JsonObject dati, String field) {
        // Returns a field's Valore string; a field object without Valore makes getAsString throw a
        // NullPointerException.
        return dati.getAsJsonObject(field).get("Valore").getAsString();
    }


    private File file(String name) {
        // Resolves names in the app's private files directory, where the rows screen writes its
        // CSV files.
        return new File(app.getFilesDir(), name);
    }
}
