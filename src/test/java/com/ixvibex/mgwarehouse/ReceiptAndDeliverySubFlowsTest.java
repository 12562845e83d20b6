/*
 * Drives the delivery and receipt screens under Robolectric, from a main-screen tile through the
 * rows screen to the confirmation screen. It checks the JSON request the Host web server received
 * and the rows written to gesListeMagazzino_T and gesListeMagazzino_R. Each flow first writes
 * config_standard.txt so the parameters the screens read are fixed. The generate, fields and lines
 * helpers all work from the DatiInput object of the first non-stop request sent after the generate
 * button.
 */
package com.ixvibex.mgwarehouse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;


import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BC without orders; rows screens' info, edit, compare; confirmation inputs. */
public class ReceiptAndDeliverySubFlowsTest extends AppCase {
    @Test
    public void deliveryNoteWithoutOrders() throws Exception {
        BollaConsegnaRighe rows = deliveryRows("Ferramenta Rossi Srl");
        readAt(rows, "ART001", "3");
        click(rows, R.id.btn_procediConCreazioneOcBc);
        JsonObject in = generate(next(), R.id.btn_GeneraBollaCliente);
        assertEquals("BC 501.00001 -1", fields(in, "TIPO_DOC", "CLIENTE", "NUM_ORDCLI"));
        assertEquals("[\"@@@@@0@0@0@0@0@0@\"]", in.getAsJsonObject("ELENCO_ORDCLI").get("Valori").toString());
        // NOTE is matched with LIKE inside the select list so the query yields a boolean, and the
        // expected true shows that the header's note records the choice to proceed without orders.
        assertEquals("[[BC, ART001, 3, true]]", rows("SELECT T.TIPO_OPERAZIONE, R.CODICE_ARTICOLO, R.QUANTITA, T.NOTE LIKE '%SENZA EVASIONE: true%'"
                + " FROM gesListeMagazzino_T T JOIN gesListeMagazzino_R R ON R.ID_TESTATA = T.ID WHERE T.NOME = ?", valore(in, "NOME_LETTURA")).toString());
    }

    @Test
    public void deliveryRowInfoEditAndConfirmationChoices() throws Exception {
        BollaConsegnaRighe rows = deliveryRows("Edilizia Bianchi Spa");
        readAt(rows, "ART001", "2");
        select(rows, 0);
        click(rows, R.id.btn_InfoArticolo);
        InfoArticoloBollaConsegna info = next();
        assertEquals("248", text(info, R.id.tvRimanente)); // stock 250, read 2
        click(info, R.id.btnBack);

        click(rows, R.id.btn_modificariga);
        ModificaRiga edit = next();
        typeOver(edit, R.id.txtquantita, "6");
        click(edit, R.id.btn_ConfermaModificheRiga);
        // The edit screen closes on confirm, so the quantity of 6 set here is what lines() later
        // finds for ART001.
        assertTrue(edit.isFinishing());

        click(rows, R.id.btn_procediConCreazioneOcBc);
        ConfermaBollaConsegnaBC conf = next();
        // agent and price list come from the customer's CLIENTI_ATT row
        assertEquals("Mario Verdi", conf.txtagentedoc.getText().toString());
        // Spinner positions are set directly, and idle() lets the selection listeners run before
        // the carrier field is checked as enabled.
        conf.spinnervaluta.setSelection(1);
        conf.spinnercausaleBC.setSelection(3);
        conf.spinnertrasporto.setSelection(2);
        idle();
        assertTrue(conf.txtvettore.isEnabled());
        pick(conf.txtvettore, "Viteria Lombarda Srl", DialogInterface.BUTTON_NEGATIVE);
        JsonObject in = generate(conf, R.id.btn_GeneraBollaCliente);
        // The expected string pairs each field with a choice made above, for example VALUTA 2 from
        // currency position 1 and TIPO_TRASPORTO V from transport position 2.
        assertEquals("701.00001 2 2 3 V 601.00001", fields(in, "AGENTE", "NUM_LISTINO", "VALUTA", "CAUSALE", "TIPO_TRASPORTO", "VETTORE"));
        assertEquals("[[ART001, 6, 0.0]]", lines(in));
    }

    @Test
    public void receiptRowInfoEditCompareAndConfirmationChoices() throws Exception {
        // This parameter set differs from the one in deliveryRows only in the 16th, 17th and 19th
        // values.
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "",
                "1", "1", "1", "0", "0", "1", "0");
        click(main(), R.id.caricomerce);
        CaricoMerce header = next();
        pick(header.findViewById(R.id.clientetext), "Forniture Carico Srl", DialogInterface.BUTTON_NEGATIVE);
        click(header, R.id.btnaggOF); // the first open order, 2/21
        click(header, R.id.btn_procedi);
        CaricoMerceRighe rows = next();
        read(rows, "ART003", "4");

        ListView list = rows.findViewById(R.id.listaarticoli);
        click(rows, R.id.btnConfronta);
        // Compare colours the first row, and with 4 read against the ordered 10 it comes out in
        // this pink shade; after the edit to 10 it turns green.
        assertEquals(Color.rgb(254, 184, 194), colour(list));
        select(rows, 0);
        click(rows, R.id.btn_InfoArticolo);
        InfoArticoloCaricoMerce info = next();
        assertEquals("10", text(info, R.id.tvQuantOrdinata));
        // The remaining 6 is the ordered 10 minus the 4 read.
        assertEquals("6", text(info, R.id.tvQuantrimanente));
        click(info, R.id.btnBack);

        click(rows, R.id.btn_modificariga);
        ModificaRiga edit = next();
        typeOver(edit, R.id.txtquantita, "10");
        typeOver(edit, R.id.txtprezzo, "1.5");
        click(edit, R.id.btn_ConfermaModificheRiga);
        click(rows, R.id.btnConfronta);
        assertEquals(Color.GREEN, colour(list));

        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF conf = next();
        type(conf, R.id.txtnumbolla, "4901");
        click(conf, R.id.txtDataBF);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so month 2 appears as 03 in the field.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/2025", text(conf, R.id.txtDataBF));
        ((Spinner) conf.findViewById(R.id.spinnervaluta)).setSelection(1);
        click(conf, R.id.checkordinegenerico);
        JsonObject in = generate(conf, R.id.btngenerabolla);
        // DAT_DOCUM carries the picked date as year, month and day digits with no separators,
        // while the field shows it as dd/MM/yyyy.
        assertEquals("20250305 2 TRUE", fields(in, "DAT_DOCUM", "VALUTA", "ORDINE_GENERICO"));
        // The failure message is the whole DatiInput, so a failed match shows the full request.
        assertTrue(in.toString(), in.toString().contains("21@2@20250701@ART003@1@10@10@0@"));
        assertEquals("[[ART003, 10, 1.5]]", lines(in));
    }

    /** BC tile, customer confirmed, "senza OC" ticked, rows screen. */
    private BollaConsegnaRighe deliveryRows(String customer) throws Exception {
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "", "0", "0", "1", "1", "0", "1", "0");
        click(main(), R.id.bolla_consegna);
        BollaConsegna bc = next();
        pick(bc.clientetext, customer, DialogInterface.BUTTON_NEGATIVE);
        click(bc, R.id.checksenzaoc);
        click(bc, R.id.btn_Procedi);
        return next();
    }


    /**
     * After the read the screen shows a list dialog; clicking item 0 of its ListView picks the
     * first entry, and idle() runs whatever that click posted before the caller continues.
     */
    private static void readAt(BollaConsegnaRighe rows, String code, String quantity) {
        read(rows, code, quantity);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        idle();
    }

    private static void select(Activity rows, int row) {
        ListView list = rows.findViewById(R.id.listaarticoli);
        // performItemClick needs a row view, which getView builds from the adapter, so the click
        // works even if the list was never laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static int colour(ListView list) {
        // Measuring and laying the list out at 400 by 400 pixels makes it create child views;
        // before that getChildAt(0) would return null. The background is cast to ColorDrawable, so
        // a row without a plain colour background fails with a ClassCastException.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 400, 400);
        return ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
    }



    /** Generates; DatiInput of the document the WebShaker stand-in received, answered OK. */
    private static JsonObject generate(Activity conf, int button) throws Exception {
        // The request count before the click marks where this document's requests start, so
        // requests sent earlier in the same test are ignored.
        int before = Host.web.received().size();
        click(conf, button);
        // Waits up to 20 seconds for the success toast, with the current toast text as the failure
        // message.
        assertTrue(toast(), Host.waitFor(() -> "Operazione Terminata\ncon Successo.".equals(toast()), 20000));
        assertTrue(conf.isFinishing());
        for (String body : Host.web.received().subList(before, Host.web.received().size())) {
            JsonObject doc = JsonParser.parseString(body).getAsJsonObject();
            // Requests whose cmd is stop are skipped, and the first other request is taken as the
            // document.
            if (!"stop".equals(doc.get("cmd").getAsString())) return doc.getAsJsonObject("DatiInput");
        }
        throw new AssertionError("no document received");
    }

    private static String valore(JsonObject in, String field) {
        return in.getAsJsonObject(field).get("Valore").getAsString();
    }

    private static String fields(JsonObject in, String... names) {
        StringBuilder b = new StringBuilder();
        // Joins the Valore of each named field with single spaces, so TIPO_DOC, CLIENTE and
        // NUM_ORDCLI give "BC 501.00001 -1".
        for (String name : names) b.append(b.length() > 0 ? " " : "").append(valore(in, name));
        return b.toString();
    }

    /** The reading's rows written for the document. */
    private static String lines(JsonObject in) throws Exception {
        // PREZZO is cast to DOUBLE so prices print as 0.0 or 1.5 in the expected strings, and the
        // rows are found through the header named by the document's NOME_LETTURA.
        return rows("SELECT R.CODICE_ARTICOLO, R.QUANTITA, CAST(R.PREZZO AS DOUBLE) FROM gesListeMagazzino_R R JOIN gesListeMagazzino_T T"
                + " ON R.ID_TESTATA = T.ID WHERE T.NOME = ?", valore(in, "NOME_LETTURA")).toString();
    }
}
