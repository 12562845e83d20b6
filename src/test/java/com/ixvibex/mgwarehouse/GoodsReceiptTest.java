package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6: goods receipt from a supplier (BF), or a supplier order (OF) with CreaOfnoBF=1. */
public class GoodsReceiptTest extends AppCase {
    private static final String SUPPLIER = "Forniture Carico Srl";

    @Test
    public void receiptOfOneOrderWithTwoNewLots() throws Exception {
        CaricoMerceRighe rows = openRows("0", "2/21 ");
        read(rows, "ART003", "4");
        read(rows, "ART004", "2");
        lots(rows, 1, "NEWLOT-J6A", "NEWLOT-J6B");
        String json = confirm(rows, "4711");

        List<List<Object>> head = rows("SELECT ID, TIPO_OPERAZIONE, STAMPA, NOME FROM gesListeMagazzino_T WHERE NOTE LIKE ?", "%NUMERO BOLLA: 4711%");
        assertEquals(1, head.size());
        assertEquals("BF", head.get(0).get(1));
        assertEquals(0, ((Number) head.get(0).get(2)).intValue());
        assertEquals("[[ART003, 4], [ART004, 2]]", String.valueOf(rows(
                "SELECT CODICE_ARTICOLO, QUANTITA FROM gesListeMagazzino_R WHERE ID_TESTATA = ? ORDER BY ID", head.get(0).get(0))));
        assertEquals("[[NEWLOT-J6A], [NEWLOT-J6B]]", String.valueOf(rows("SELECT L.lotto_matricola FROM gesLotti_ListeR L JOIN gesListeMagazzino_R R"
                + " ON L.ID_RIGA = R.ID WHERE R.ID_TESTATA = ? ORDER BY L.lotto_matricola", head.get(0).get(0))));
        assertTrue(json, json.contains("\"NUM_DOCUM\":{\"Tipo\":\"N\",\"Livello\":0,\"Valore\":\"4711\"}"));
        assertTrue(json, json.contains("21@2@20250701@ART003@1@10@4@6@0@4@"));
        assertTrue(json, json.contains("21@2@20250701@ART004@2@2@2@0@0@2@"));
        assertFalse(new File(app.getFilesDir(), "BF_righe.csv").exists());
    }

    private void config(String creaOf) throws Exception {
        Host.write(app, "config_standard.txt", "0", "0", "IN", "", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "",
                "1", "1", "1", "0", creaOf, "1", "0");
    }

    /** From the main tile to the rows screen, the supplier confirmed and the orders starting with these texts added. */
    private CaricoMerceRighe openRows(String creaOf, String... orders) throws Exception {
        config(creaOf);
        MainActivity main = main();
        click(main, R.id.caricomerce);
        CaricoMerce header = next();
        AutoCompleteTextView supplier = header.findViewById(R.id.clientetext);
        supplier.setText(SUPPLIER);
        ListView choices = new ListView(header);
        choices.setAdapter(supplier.getAdapter());
        idle();
        supplier.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Spinner spinner = header.findViewById(R.id.spinnerordinifornitori);
        for (String order : orders) {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().startsWith(order)) spinner.setSelection(i);
            }
            click(header, R.id.btnaggOF);
        }
        click(header, R.id.btn_procedi);
        return next();
    }

    private static void read(CaricoMerceRighe rows, String code, String quantity) {
        type(rows, R.id.txtcodice, code);
        // typed over the shown value, as a keyboard does (setText would pass the field's filter an empty "before")
        android.text.Editable shown = ((android.widget.EditText) rows.findViewById(R.id.txtquantita)).getText();
        shown.replace(0, shown.length(), quantity);
        click(rows, R.id.btn_inserisci);
    }

    private void lots(CaricoMerceRighe rows, int row, String... codes) throws Exception {
        ListView list = rows.findViewById(R.id.listaarticoli);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(rows, R.id.btn_gest_lotti);
        CaricoLotti lots = next();
        for (String code : codes) {
            type(lots, R.id.txtcodice, code);
            click(lots, R.id.btn_inserisci);
        }
        click(lots, R.id.btnconferma);
    }

    /** Confirms with this supplier DDT number and returns the document the WebShaker stand-in received. */
    private String confirm(CaricoMerceRighe rows, String number) throws Exception {
        click(rows, R.id.btn_procediConGenerazioneBf);
        ConfermaCaricoMerceBF confirm = next();
        type(confirm, R.id.txtnumbolla, number);
        int before = Host.web.received().size();
        click(confirm, R.id.btngenerabolla);
        assertTrue(toast(), Host.waitFor(() -> "Operazione Terminata\ncon Successo.".equals(toast()), 20000));
        assertTrue(confirm.isFinishing());
        return Host.web.received().get(before);
    }
}
