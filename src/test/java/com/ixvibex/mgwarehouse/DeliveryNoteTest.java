/*
 * Drives the customer delivery note and customer order flow, from MainActivity's tile to the
 * document sent to the web service. rowsScreen walks the header screen BollaConsegna through the
 * document type, the customer and an optional order, into BollaConsegnaRighe. The local read
 * overload adds an article and picks its location in the dialog that follows. generate passes
 * through ConfermaBollaConsegnaBC, waits for the success toast, and returns the first non-stop
 * command that Host.web received after the click. Tests then check that command's fields, and the
 * header, rows and lots written to the gesListeMagazzino tables. The static lists of BollaConsegna
 * and BollaConsegnaRighe are read directly.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer delivery note (BC) and customer order (OC), from MainActivity's tile. */
public class DeliveryNoteTest extends AppCase {
    private static final String CUSTOMER = "Ricambi Verdi Snc";
    /**
     * This is the label of the order as the available-orders list shows it; rowsScreen selects it
     * by indexOf.
     */
    private static final String ORDER = "OC-1/20 10/06/2025";
    /**
     * This is the toast text that generate waits for.
     */
    private static final String OK = "Operazione Terminata\ncon Successo.";

    @Test
    public void deliveryNoteDrawsOnTheChosenOrderWithLots() throws Exception {
        // Type 0 keeps the spinner's default document type, so the spinner is left alone.
        BollaConsegnaRighe righe = rowsScreen(0, ORDER);
        read(righe, "ART001", 3, "Scaffale A ripiano 1");
        // ART001 gets a toast and no lots screen. ART004 manages lots, so its read starts
        // ScaricoLotti.
        assertEquals("Questo Articolo NON GESTISCE\nLotti/Matricole!", toast());
        read(righe, "ART004", 2, "Scaffale A ripiano 1");
        ScaricoLotti lots = next();
        lot(lots, "L2025A");
        lot(lots, "L2025C");
        click(lots, R.id.btnconferma);
        assertTrue(lots.isFinishing());

        JsonObject doc = generate(righe, null);
        assertEquals("GENERA_BC_APP", doc.get("NomeEtichetta").getAsString());
        assertEquals("EseguiEticCollageRemoto", doc.get("cmd").getAsString());
        JsonObject in = doc.getAsJsonObject("DatiInput");
        // Every DatiInput field is an object whose value sits under Valore.
        assertEquals("BC", valore(in, "TIPO_DOC"));
        assertEquals("501.00003", valore(in, "CLIENTE"));
        assertEquals("2", valore(in, "NUM_ORDCLI"));
        // ART004 read 2: line 2 (ordered 1) is filled with 1, the rest passes to line 3 (ordered 5, 4 left)
        assertEquals("[\"OC@20@1@20250610@ART001@1@5@3@2@1@3@\",\"OC@20@1@20250610@ART004@2@1@1@0@1@2@\","
                + "\"OC@20@1@20250610@ART004@3@5@1@4@1@2@\"]", in.getAsJsonObject("ELENCO_ORDCLI").get("Valori").toString());

        String name = valore(in, "NOME_LETTURA");
        // NOME_LETTURA ties the document to the reading saved in the database. The header is found
        // by that name, then its rows and lots by ID_TESTATA.
        List<List<Object>> t = rows("SELECT ID, TIPO_OPERAZIONE, NOTE FROM gesListeMagazzino_T WHERE NOME = ?", name);
        assertEquals("BC", t.get(0).get(1));
        assertTrue(t.get(0).get(2).toString().contains("SENZA EVASIONE: false"));
        // Both rows were read at the same location, so both carry location ID 1. Ordering by code
        // makes the string comparison deterministic.
        assertEquals("[[ART001, 3, 1], [ART004, 2, 1]]", rows("SELECT CODICE_ARTICOLO, QUANTITA, ID_UBICAZIONE FROM gesListeMagazzino_R"
                + " WHERE ID_TESTATA = ? ORDER BY CODICE_ARTICOLO", t.get(0).get(0)).toString());
        assertEquals("[[L2025A, 1], [L2025C, 3]]", rows("SELECT L.lotto_matricola, L.id_lotto FROM gesLotti_ListeR L JOIN gesListeMagazzino_R R"
                + " ON L.ID_RIGA = R.ID WHERE R.ID_TESTATA = ? ORDER BY 1", t.get(0).get(0)).toString());
        // Once the document is generated, the rows and lots work files no longer exist.
        assertFalse(app.getFileStreamPath("CLI_righe.csv").exists());
        assertFalse(app.getFileStreamPath("CLI_lotti.csv").exists());
    }

    @Test
    public void customerOrderSendsTheCommandAndTheConsigneeKeptOnNo() throws Exception {
        // Type 1 switches to the customer order, and no order is added to draw on.
        BollaConsegnaRighe righe = rowsScreen(1, null);
        read(righe, "ART002", "4");
        JsonObject doc = generate(righe, conf -> {
            conf.spinnerbeni.setSelection(2);
            click(conf, R.id.chkDestinatario);
            // AppCase.pick answers with the negative button, SI, to accept a consignee. The second
            // pick, answered with the positive button, must leave the first choice in the field.
            pick(conf.txtdestinatario, "Via Roma 1 Milano", DialogInterface.BUTTON_NEGATIVE);
            pick(conf.txtdestinatario, "Via Po 10 Torino", DialogInterface.BUTTON_POSITIVE);
            assertEquals("Via Roma 1 Milano", conf.txtdestinatario.getText().toString());
        });
        assertEquals("GENERA_ORDCLI", doc.get("NomeEtichetta").getAsString());
        assertEquals("EseguiEticCollageRemoto", doc.get("cmd").getAsString());
        JsonObject in = doc.getAsJsonObject("DatiInput");
        assertEquals("OC", valore(in, "TIPO_DOC"));
        assertEquals("2", valore(in, "BENE"));
        assertEquals("1", valore(in, "DESTINATARIO"));
        // With no order added, the order number is sent as -1.
        assertEquals("-1", valore(in, "NUM_ORDCLI"));
        // no order is drawn on: ART002's lines in another customer's order stay out
        assertEquals("[\"@@@@@0@0@0@0@0@0@\"]", in.getAsJsonObject("ELENCO_ORDCLI").get("Valori").toString());
        List<List<Object>> t = rows("SELECT ID, TIPO_OPERAZIONE FROM gesListeMagazzino_T WHERE NOME = ?", valore(in, "NOME_LETTURA"));
        assertEquals("OC", t.get(0).get(1));
        assertEquals("[[ART002, 4]]", rows("SELECT CODICE_ARTICOLO, QUANTITA FROM gesListeMagazzino_R WHERE ID_TESTATA = ?", t.get(0).get(0)).toString());
    }

    @Test
    public void aCancelledConsigneeChoiceKeepsTheAcceptedOne() throws Exception {
        BollaConsegnaRighe righe = rowsScreen(1, null);
        read(righe, "ART002", "4");
        JsonObject doc = generate(righe, conf -> {
            click(conf, R.id.chkDestinatario);
            pick(conf.txtdestinatario, "Via Roma 1 Milano", DialogInterface.BUTTON_NEGATIVE);
            ListView one = new ListView(conf);
            one.setAdapter(new ArrayAdapter<>(conf, android.R.layout.simple_list_item_1, Collections.singletonList("Via Po 10 Torino")));
            conf.txtdestinatario.setText("Via Po 10 Torino");
            conf.txtdestinatario.getOnItemClickListener().onItemClick(one, null, 0, 0);
            idle();
            // Cancelling the dialog answers neither way. pick always taps a button, so the
            // suggestion is fed to the listener by hand here.
            dialog().cancel();
            idle();
            assertEquals("Via Roma 1 Milano", conf.txtdestinatario.getText().toString());
        });
        assertEquals("1", valore(doc.getAsJsonObject("DatiInput"), "DESTINATARIO"));
    }

    @Test
    public void aBarcodeReadTakesTheCustomerListPrice() throws Exception {
        BollaConsegnaRighe righe = rowsScreen(0, ORDER);
        read(righe, "8001234000011", 1, "Scaffale A ripiano 1"); // ART001, list 2 of the customer: 0.09
        // The barcode resolves to ART001, and the row's price comes from the customer's list.
        assertEquals(0.09, BollaConsegnaRighe.riga.get(0).prezzo, 0.0001);
    }

    @Test
    public void deleteAfterTheOrderListWasEmptiedRemovesNothing() throws Exception {
        MainActivity main = start();
        click(main, R.id.bolla_consegna);
        BollaConsegna bc = next();
        customer(bc);
        bc.spinnerordiniclienti.setSelection(bc.listaclientidisponibili.indexOf(ORDER));
        // The order is added and its row tapped, then the list is refreshed and deleted, which
        // leaves the tapped row behind.
        click(bc, R.id.btnaggOC);
        bc.listviewordiniclienti.performItemClick(bc.listviewordiniclienti.getAdapter().getView(0, null, bc.listviewordiniclienti), 0, 0);
        click(bc, R.id.btnRefresh);
        click(bc, R.id.btncanOC);
        customer(bc);
        bc.spinnerordiniclienti.setSelection(bc.listaclientidisponibili.indexOf(ORDER));
        click(bc, R.id.btnaggOC);
        // After the order is added again, the delete must not act on the row tapped before the
        // refresh, so the one order stays.
        click(bc, R.id.btncanOC); // no row tapped since the refresh
        assertEquals(1, BollaConsegna.listaordiniclienti.size());
    }

    @Test
    public void screensRebuiltInANewProcessOpen() throws Exception {
        start();
        // a new process has the callers kept by Show at null
        BollaConsegna.context_orig = null;
        // Both callers are cleared before the screens are built.
        InfoArticoloBollaConsegna.context_orig = null;
        // Built with no calling screen, neither screen may finish at once.
        assertFalse(Robolectric.buildActivity(BollaConsegna.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(InfoArticoloBollaConsegna.class).setup().get().isFinishing());
    }

    @Test
    public void mistakesAreRefusedWithTheirMessage() throws Exception {
        MainActivity main = start();
        click(main, R.id.bolla_consegna);
        BollaConsegna bc = next();
        // Proceeding is refused first with no customer, then with no order, and no screen is
        // started either time.
        click(bc, R.id.btn_Procedi);
        assertEquals("Non hai confermato il Cliente!!!", toast());
        customer(bc);
        click(bc, R.id.btn_Procedi);
        assertEquals("Seleziona Almeno un Ordine Cliente", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        BollaConsegnaRighe righe = rowsScreen(0, ORDER);
        type(righe, R.id.txtcodice, "ART002");
        click(righe, R.id.btn_inserisci);
        // ART002 is not in the chosen order, so it is refused. riga stays empty, which makes
        // proceeding fail as well.
        assertEquals("Articolo non presente negli Ordini Selezionati! Articolo non inserito!", toast());
        click(righe, R.id.btn_procediConCreazioneOcBc);
        assertEquals("Non hai inserito nessun articolo!!!", toast());
        assertTrue(BollaConsegnaRighe.riga.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noMoreLotsThanTheQuantityRead() throws Exception {
        BollaConsegnaRighe righe = rowsScreen(0, ORDER);
        read(righe, "ART004", 1, "Scaffale A ripiano 1");
        ScaricoLotti lots = next();
        lot(lots, "L2025A");
        lot(lots, "L2025C");
        // With 1 read, the second lot goes over the quantity and is refused with this toast, so
        // only one lot stays selected on confirm.
        assertEquals("Numero di Lotti/Matric. Scaricati \nSUPERIORE alla Quantità LETTA.", toast());
        click(lots, R.id.btnconferma);
        assertEquals(1, BollaConsegnaRighe.riga_lotti.stream().filter(l -> l.selezionato).count());
        assertTrue(lots.isFinishing());
    }

    @Test
    public void orderInfoReturnsAndCompareColoursTheShownRows() throws Exception {
        BollaConsegnaRighe righe = rowsScreen(0, ORDER);
        read(righe, "ART001", 2, "Scaffale A ripiano 1");
        read(righe, "ART001", 3, "Scaffale A ripiano 2");
        click(righe, R.id.btnInfoOrdine);
        InfoOrdine info = next();
        // InfoOrdine adds up both reads of ART001: 2 + 3 = 5.
        assertTrue(Host.texts(info).contains("Letta: 5"));
        click(info, R.id.btnBack);
        assertTrue(info.isFinishing());
        // Back returns without starting a screen and leaves both rows in place.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, BollaConsegnaRighe.riga.size());

        // the list scrolled to its second row: the one shown child is data row 1
        ListView list = righe.findViewById(R.id.listaarticoli);
        list.setSelection(1);
        // Laying the list out at 480 by 10 pixels gives it real children. With the selection at 1,
        // child 0 is data row 1, and Confronta's green is checked on that row.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(10, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
        assertEquals(1, list.getFirstVisiblePosition());
        righe.findViewById(R.id.btnConfronta).performClick();
        assertEquals(android.graphics.Color.GREEN, ((android.graphics.drawable.ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    private interface Step {
        /**
         * Choices run on the confirmation screen before generating, and may use the throwing
         * AppCase helpers.
         */
        void on(ConfermaBollaConsegnaBC conf) throws Exception;
    }

    /** Stock with locations and lots, no label prompt. */
    private MainActivity start() throws Exception {
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "", "0", "0", "1", "1", "0", "1", "0");
        MainActivity main = main();
        // Dropping what MainActivity's start opened means next() only sees screens that the test's
        // taps start.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Tile, document type, customer confirmed, the order added (if any), then the rows screen. */
    private BollaConsegnaRighe rowsScreen(int type, String order) throws Exception {
        MainActivity main = start();
        click(main, R.id.bolla_consegna);
        BollaConsegna bc = next();
        if (type != 0) {
            BollaConsegna.spinnertipodoc.setSelection(type);
            // The static spinner's listener is called directly, so the type change takes effect at
            // once.
            BollaConsegna.spinnertipodoc.getOnItemSelectedListener().onItemSelected(BollaConsegna.spinnertipodoc, null, type, type);
        }
        customer(bc);
        if (order != null) {
            bc.spinnerordiniclienti.setSelection(bc.listaclientidisponibili.indexOf(order));
            click(bc, R.id.btnaggOC);
        }
        click(bc, R.id.btn_Procedi);
        return next();
    }

    private void customer(BollaConsegna bc) {
        // The negative button, SI, confirms the customer.
        pick(bc.clientetext, CUSTOMER, DialogInterface.BUTTON_NEGATIVE);
    }


    private static void read(BollaConsegnaRighe righe, String code, int quantity, String location) {
        read(righe, code, String.valueOf(quantity));
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The location is matched by description and clicked with no view. If none matches,
            // nothing is clicked and the dialog stays open.
            if (((UBICAZIONE) list.getAdapter().getItem(i)).getDescrizione().equals(location)) list.performItemClick(null, i, i);
        }
        idle();
    }



    /** Confirmation screen: optional choices, then generate; the document the WebShaker stand-in got, answered OK. */
    private JsonObject generate(BollaConsegnaRighe righe, Step choices) throws Exception {
        // The count taken before the click skips bodies from earlier tests and steps.
        int before = Host.web.received().size();
        click(righe, R.id.btn_procediConCreazioneOcBc);
        ConfermaBollaConsegnaBC conf = next();
        if (choices != null) choices.on(conf);
        click(conf, R.id.btn_GeneraBollaCliente);
        // Polls for up to 20000 ms, as the success toast may come later than the click.
        assertTrue(Host.waitFor(() -> OK.equals(toast()), 20000));
        assertTrue(conf.isFinishing() && righe.isFinishing());
        List<String> got = Host.web.received();
        for (String body : got.subList(before, got.size())) {
            JsonObject doc = JsonParser.parseString(body).getAsJsonObject();
            // Stop commands are skipped and the first other body is returned; with none, the
            // method fails below.
            if (!"stop".equals(doc.get("cmd").getAsString())) return doc;
        }
        throw new AssertionError("no document received");
    }

    private static String valore(JsonObject in, String field) {
        return in.getAsJsonObject(field).get("Valore").getAsString();
    }
}
