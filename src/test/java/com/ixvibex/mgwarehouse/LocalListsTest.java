/*
 * Covers the app's local lists and menu actions apart from the warehouse flows. Customers,
 * suppliers, stock items and reports are added through drawer or FAB edit screens and then read
 * back from their list screens. The class also covers the CSV export, help and about, the mail,
 * dial and SMS intents, and the content provider's item URIs. List rows are read through adapter
 * views by shown(), assertListed() waits for a list's loader before comparing, and tap() clicks a
 * row as a user would.
 */
package com.ixvibex.mgwarehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.ixvibex.mgwarehouse.data.InventoryContract.CustomersEntry;
import com.ixvibex.mgwarehouse.data.InventoryContract.FornitoriEntry;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the menu and reads back through list views or the content resolver.
 */
public class LocalListsTest extends AppCase {



    /** Asserts the two texts of each row the list shows, once its loader has delivered them. */
    private static void assertListed(Activity list, int id, String... expected) throws Exception {
        ListView view = list.findViewById(id);
        Host.waitFor(() -> shown(view).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), shown(view));
    }

    /**
     * Builds each row view with getView and joins its tvNome and tvDettaglio texts with "|".
     */
    private static List<String> shown(ListView view) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            android.view.View row = view.getAdapter().getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.tvNome)).getText() + "|" + ((TextView) row.findViewById(R.id.tvDettaglio)).getText());
        }
        return rows;
    }

    /**
     * Passes the adapter's item id, so the listener gets the same id a real tap would.
     */
    private static void tap(Activity list, int id, int position) {
        ListView view = list.findViewById(id);
        ListAdapter adapter = view.getAdapter();
        view.performItemClick(adapter.getView(position, null, view), position, adapter.getItemId(position));
    }

    @Test
    public void customersAddedFromTheDrawerAreListedAndEdited() throws Exception {
        MainActivity main = menu();
        drawer(main, R.id.add_customer);
        EditCustomersActivity add = next();
        type(add, R.id.edit_name, "Rossi Mario");
        type(add, R.id.edit_address, "Via Roma 1");
        type(add, R.id.edit_phone, "0511234");
        type(add, R.id.edit_email, "rossi@example.it");
        type(add, R.id.edit_notes, "cliente nuovo");
        click(add, R.id.btnSalva);
        // Saving a filled form closes the add screen.
        assertTrue(add.isFinishing());

        click(main, R.id.customer);
        CustomersActivity list = next();
        assertListed(list, R.id.elenco, "Rossi Mario|0511234");
        // Tapping the row opens the editor filled with the saved values.
        tap(list, R.id.elenco, 0);
        EditCustomersActivity edit = next();
        assertEquals("Via Roma 1", ((TextView) edit.findViewById(R.id.edit_address)).getText().toString());
        type(edit, R.id.edit_phone, "0519999");
        click(edit, R.id.btnSalva);
        // The open list shows the edited phone without being reopened.
        assertListed(list, R.id.elenco, "Rossi Mario|0519999");
    }

    @Test
    public void suppliersAddedWithTheFabAreListedAndEdited() throws Exception {
        MainActivity main = menu();
        click(main, R.id.suppliers);
        FornitoriActivity list = next();
        click(list, R.id.fabFornitori);
        EditFornitoriActivity add = next();
        type(add, R.id.edit_name, "Bianchi Srl");
        type(add, R.id.edit_codice, "F001");
        type(add, R.id.edit_phone, "0212345");
        click(add, R.id.btnSalva);
        // Name and phone are the two texts shown for a supplier.
        assertListed(list, R.id.list_fornitori, "Bianchi Srl|0212345");

        tap(list, R.id.list_fornitori, 0);
        EditFornitoriActivity edit = next();
        assertEquals("F001", ((TextView) edit.findViewById(R.id.edit_codice)).getText().toString());
        type(edit, R.id.edit_name, "Bianchi Spa");
        click(edit, R.id.btnSalva);
        assertListed(list, R.id.list_fornitori, "Bianchi Spa|0212345");

        // the "Report Fornitori" tile opens the same list
        click(main, R.id.suppliers_report);
        Suppliers report = next();
        assertListed(report, R.id.list_fornitori, "Bianchi Spa|0212345");
    }

    @Test
    public void stockItemsFromAddProductionAreListed() throws Exception {
        MainActivity main = menu();
        drawer(main, R.id.add_production);
        EditActivity add = next();
        type(add, R.id.edit_name, "Vite M6");
        type(add, R.id.edit_quantity, "40");
        type(add, R.id.edit_price, "0.15");
        click(add, R.id.btnSalva);

        // A stock item shows its quantity as detail.
        click(main, R.id.stocks);
        Stocks list = next();
        assertListed(list, R.id.elenco, "Vite M6|40");
    }

    @Test
    public void reportsFromAddReportAreListedAsCustomersDebit() throws Exception {
        MainActivity main = menu();
        drawer(main, R.id.add_report);
        EditReportActivity add = next();
        type(add, R.id.edit_customer, "Verdi Luca");
        type(add, R.id.edit_amount, "120.5");
        click(add, R.id.btnSalva);

        click(main, R.id.customers_debit);
        ReportsActivity list = next();
        // A report shows its amount as detail.
        assertListed(list, R.id.elenco, "Verdi Luca|120.5");
    }

    @Test
    public void excelExportsEachListToItsCsvFile() throws Exception {
        MainActivity main = menu();
        ContentValues cliente = new ContentValues();
        // A name containing a comma, to check quoting in the CSV.
        cliente.put("name", "Neri, Anna");
        cliente.put("phone", "333");
        app.getContentResolver().insert(CustomersEntry.CONTENT_URI_2, cliente);

        String[] files = {"Customers reports.csv", "Suppliers reports.csv", "Stocks reports.csv"};
        String[] headers = {"_id,name,address,phone,email,notes", "_id,name,codice,address,phone,email,notes", "_id,name,quantity,price"};
        for (int which = 0; which < 3; which++) {
            click(main, R.id.excel);
            AlertDialog dialog = (AlertDialog) dialog();
            // Position 0, 1 or 2 picks customers, suppliers or stock.
            dialog.getListView().performItemClick(null, which, which);
            idle();
            assertEquals("check your storage file name is " + files[which], toast());
            File csv = new File(app.getExternalFilesDir(null), files[which]);
            List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            assertEquals(headers[which], lines.get(0));
            // each test has its own device database: only the customer above is in any list
            assertEquals(which == 0 ? 2 : 1, lines.size());
            // The comma name is quoted and empty fields stay empty between commas.
            if (which == 0) assertTrue(lines.get(1).endsWith(",\"Neri, Anna\",,333,,"));
        }
    }

    @Test
    public void helpAndAboutOpenAndUnlockTheMenu() throws Exception {
        MainActivity main = menu();
        click(main, R.id.help);
        HelpActivity help = next();
        assertEquals("file:///android_res/raw/indicazioni.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webHelp)).getLastLoadedUrl());

        click(main, R.id.about); // opens only if Help gave the menu back
        AboutActivity about = next();
        assertEquals("MG Warehouse", ((TextView) about.findViewById(R.id.tvNomeApp)).getText().toString());
        assertEquals("Versione " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.tvVersione)).getText().toString());
        // Help can be opened again after About.
        click(main, R.id.help);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mailDialerAndSmsIntents() throws Exception {
        MainActivity main = menu();
        click(main, R.id.fab);
        // The FAB starts a send intent with fixed subject and body.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("This is subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("This is body", mail.getStringExtra(Intent.EXTRA_TEXT));

        drawer(main, R.id.nav_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dialer and SMS intents carry empty tel: and sms: URIs.
        assertEquals(Uri.parse("tel:"), call.getData());

        drawer(main, R.id.nav_send_sms);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:"), sms.getData());
    }

    @Test
    public void emptyFormsAreRefusedAndTheProviderAnswersByItemUri() throws Exception {
        MainActivity main = menu();
        drawer(main, R.id.add_customer);
        EditCustomersActivity add = next();
        // An empty customer form is refused and nothing is inserted.
        click(add, R.id.btnSalva);
        assertEquals("please fill the fields", toast());
        assertFalse(add.isFinishing());
        try (Cursor c = app.getContentResolver().query(CustomersEntry.CONTENT_URI_2, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }

        // a supplier with only a code counts as empty, as in MainActivity.uploadFornitore
        click(main, R.id.suppliers);
        FornitoriActivity list = next();
        click(list, R.id.fabFornitori);
        EditFornitoriActivity fornitore = next();
        type(fornitore, R.id.edit_codice, "F002");
        click(fornitore, R.id.btnSalva);
        assertEquals("please fill the fields", toast());

        // item Uris: query and update touch that row only
        ContentValues v = new ContentValues();
        v.put("name", "A");
        Uri a = app.getContentResolver().insert(FornitoriEntry.CONTENT_URI_2, v);
        v.put("name", "B");
        Uri b = app.getContentResolver().insert(FornitoriEntry.CONTENT_URI_2, v);
        v.put("name", "A2");
        // Updating through item URI a changes exactly one row, and querying b returns only B,
        // unchanged.
        assertEquals(1, app.getContentResolver().update(a, v, null, null));
        try (Cursor c = app.getContentResolver().query(b, new String[]{"name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("B", c.getString(0));
            assertEquals(1, c.getCount());
        }
        try (Cursor c = app.getContentResolver().query(a, new String[]{"name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("A2", c.getString(0));
        }
    }
}
