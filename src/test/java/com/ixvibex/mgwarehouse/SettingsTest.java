/*
 * Tests the settings flows. These are the connection screen Configurazione, which saves to
 * azienda.txt and can download a JSON configuration, and the standard-parameter screen
 * DatiStandard, which saves to config_standard.txt and enforces rules between its checkboxes. They
 * also cover the line-by-line parsing in ParmConfig and ParmStandard and the refusal of a wrong
 * activation code. Screens are reached from the main drawer. Most checks compare the saved file,
 * read back by lines(), with the values of the Host constants and server ports.
 */
package com.ixvibex.mgwarehouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connection settings, standard parameters, activation. */
public class SettingsTest extends AppCase {
    /**
     * Toast shown after a successful configuration download; the download test polls for it.
     */
    private static final String CONFIG = "CONFIGURAZIONE recuperata con successo";
    /**
     * Positions in spinnerConfigurazione that switch DatiStandard between its inventory and
     * standard panels.
     */
    private static final int INVENTORY = 0;
    private static final int STANDARD = 1;

    @Test
    public void settingsSavedReloadedAndConnected() throws Exception {
        Configurazione conf = configurazione(menu());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("127.0.0.1:" + Host.web.port(), conf.txtWebShaker.getText().toString());
        // The SQL request count is taken before saving, so the licence-check assertion looks only
        // at queries sent from here on.
        int sent = Host.sql.received().size();

        type(conf, R.id.txtUtente, "magazzino");
        click(conf, R.id.btn_salva);

        assertEquals("CONFIGURAZIONE SALVATA", toast());
        assertTrue(conf.isFinishing());
        // azienda.txt holds eight lines in this order: web address, SQL instance, company, ERP
        // user, ERP password, SQL port, SQL user and SQL password.
        assertEquals(Arrays.asList("127.0.0.1:" + Host.web.port(), "127.0.0.1\\SQLEXPRESS", Host.DITTA, "magazzino", Host.ERP_PASSWORD,
                String.valueOf(Host.sql.port()), Host.SQL_USER, Host.SQL_PASSWORD), lines("azienda.txt"));
        assertEquals("magazzino", ParmConfig.Utente_mexal);
        assertTrue("the licence check ran", Host.sql.received().subList(sent, Host.sql.received().size()).stream().anyMatch(s -> s.contains("GETDATE()")));
    }

    @Test
    public void configurationDownloadFillsTheFields() throws Exception {
        MainActivity main = menu();
        // Blanking azienda.txt and rereading it with Leggi_config makes the screen open with empty
        // fields, so the download is what fills them.
        Host.write(app, "azienda.txt", "", "", "", "", "", "", "", ""); // a device with nothing set yet
        ParmConfig.Leggi_config();
        Configurazione conf = configurazione(main);
        download("https://127.0.0.1:" + Host.web.port() + "/config/configurazione.json");

        assertTrue(Host.waitFor(() -> CONFIG.equals(toast()), 10000));
        List<String> fields = Arrays.asList("127.0.0.1:" + Host.web.port(), "127.0.0.1\\SQLEXPRESS", Host.DITTA, Host.ERP_USER, Host.ERP_PASSWORD,
                String.valueOf(Host.sql.port()), Host.SQL_USER, Host.SQL_PASSWORD);
        // The eight fields are compared in the same order as the lines of azienda.txt.
        assertEquals(fields, Arrays.asList(conf.txtWebShaker, conf.txtIstanzaSqlServer, conf.txtditta, conf.txtUtente, conf.txtPassword,
                conf.txtPortaSqlServer, conf.txtUtenteSqlServer, conf.txtPasswordSqlServer).stream().map(t -> t.getText().toString()).collect(Collectors.toList()));
        click(conf, R.id.btn_salva);
        assertEquals("CONFIGURAZIONE SALVATA", toast());
        assertEquals(fields, lines("azienda.txt"));
    }

    @Test
    public void settingsScreenRestartedAfterTheProcessDied() throws Exception {
        Configurazione.context_orig = null; // a new process: the caller kept by Show is gone
        // setup() runs the lifecycle through resume with no caller activity, and the screen must
        // still load the company from azienda.txt.
        Configurazione conf = Robolectric.buildActivity(Configurazione.class).setup().get();
        idle();
        assertEquals(Host.DITTA, conf.txtditta.getText().toString());
    }

    @Test
    public void configurationDownloadWithABadUrl() throws Exception {
        Configurazione conf = configurazione(menu());
        download("https://127.0.0.1:" + Host.web.port() + "/config/missing.json");

        assertTrue(Host.waitFor(() -> "ERRORE CONTROLLARE L'URL DEL FILE DI CONFIGURAZIONE".equals(toast()), 10000));
        // A failed download leaves both the fields and the saved file unchanged, and the last of
        // the eight lines still holds the SQL password.
        assertEquals(Host.DITTA, conf.txtditta.getText().toString());
        assertEquals(Host.SQL_PASSWORD, lines("azienda.txt").get(7));
    }

    @Test
    public void settingsFilesAreReadByLineAndTrimmed() throws Exception {
        menu();
        // Values are padded with spaces and a ninth line is added to show that each value is
        // trimmed and only the first eight lines are used. DBMxIntegrazione is built as
        // MxIntegrazione_ plus the trimmed company, here XY.
        Host.write(app, "azienda.txt", " ws:1 ", "h\\I ", " XY", "u ", " p", " 1433", "sa ", " pw ", "ignored");
        assertTrue(ParmConfig.Leggi_config());
        assertEquals(Arrays.asList("ws:1", "h\\I", "XY", "u", "p", "1433", "sa", "pw", "MxIntegrazione_XY"), Arrays.asList(ParmConfig.WebShaker,
                ParmConfig.IstanzaSqlServer, ParmConfig.Ditta, ParmConfig.Utente_mexal, ParmConfig.Password_mexal, ParmConfig.PortaSqlServer,
                ParmConfig.UtenteSqlServer, ParmConfig.PasswordSqlServer, ParmConfig.DBMxIntegrazione));

        // Twenty-two lines, the count that the save writes; values are trimmed, so " 3 " reads as
        // 3 and " PR" as PR.
        Host.write(app, "config_standard.txt", "1 ", "30", " PR", "1", "2", " 3 ", "a", "b", "c", "d", "e", "f", "g", "h", "#", "1", "0", "1", "0", "1", "0", " 1");
        assertTrue(ParmStandard.Leggi_config());
        assertEquals(Arrays.asList("1", "PR", "3", "a", "h", "#", "1", "0", "1"), Arrays.asList(ParmStandard.CalcoloRetifica, ParmStandard.TipoInventario,
                ParmStandard.Magazzino, ParmStandard.SezBC, ParmStandard.SezIN, ParmStandard.SplitCarART, ParmStandard.NoEticINV,
                ParmStandard.GesLotti, ParmStandard.GesEtichette));
        // A one-line file still reads as success, and values past its end come back as empty
        // strings, as Magazzino shows.
        Host.write(app, "config_standard.txt", "0");
        assertTrue(ParmStandard.Leggi_config());
        assertEquals("", ParmStandard.Magazzino);
    }

    @Test
    public void standardParametersSaved() throws Exception {
        MainActivity main = menu();
        drawer(main, R.id.dati_standard);
        DatiStandard ds = next();
        // The warehouse spinner holds three entries from the database.
        assertEquals(3, ds.spinner_magazzino.getCount());
        assertEquals("Listino rivenditori (..2)", ds.spinnerlis_def.getItemAtPosition(2));

        type(ds, R.id.txtGGInventario, "30");
        ds.spinnertipo_inv.setSelection(1);
        ds.spinnerlis_inv.setSelection(1);
        type(ds, R.id.txtSezIN, "9");
        click(ds, R.id.chkNoEticINV);
        panel(ds, STANDARD);
        ds.spinnerlis_def.setSelection(2);
        ds.spinner_magazzino.setSelection(1);
        int id = 0;
        // id counts up from 0, so the seven section fields get 2 to 8 in order. These become
        // values 7 to 13 of the saved file, between the warehouse code at value 6 and SezIN 9 at
        // value 14.
        for (int f : new int[]{R.id.txtSezBC, R.id.txtSezOC, R.id.txtSezOX, R.id.txtSezPR, R.id.txtSezPX, R.id.txtSezBF, R.id.txtSezBD}) {
            type(ds, f, String.valueOf(2 + id++));
        }
        type(ds, R.id.txtCarSplitting, "#");
        click(ds, R.id.chkGesLotti);
        click(ds, R.id.btn_salva);

        assertEquals("CONFIGURAZIONE SALVATA", toast());
        assertTrue(ds.isFinishing());
        // Warehouse position 1 is saved as code 2, which the save also puts into
        // ParmStandard.Magazzino.
        assertEquals(Arrays.asList("1", "30", "IN", "1", "2", "2", "2", "3", "4", "5", "6", "7", "8", "9", "#", "1", "0", "0", "0", "0", "1", "0"),
                lines("config_standard.txt"));
        assertEquals("2", ParmStandard.Magazzino);
        assertEquals("1", ParmStandard.GesLotti);
    }

    @Test
    public void standardParametersExclusionsAndEntries() throws Exception {
        MainActivity main = menu();
        // Cleared first, so the assertSame after opening proves that the screen stored the main
        // activity as its caller.
        DatiStandard.context_orig = null;
        drawer(main, R.id.list_goods);
        DatiStandard ds = next();
        assertSame(main, DatiStandard.context_orig);

        // Calcoli_inv starts ticked, so the first tap on GesUbic is undone. The sequence then
        // ticks GesUbic first and tries Calcoli_inv, showing that the two boxes exclude each other
        // whichever is ticked first.
        assertTrue(ds.chkCalcoli_inv.isChecked());
        panel(ds, STANDARD);
        click(ds, R.id.chkGesUbic);
        assertFalse("locations undone while rettifica is on", ds.chkGesUbic.isChecked());
        panel(ds, INVENTORY);
        click(ds, R.id.chkCalcoli_inv);
        panel(ds, STANDARD);
        click(ds, R.id.chkGesUbic);
        panel(ds, INVENTORY);
        click(ds, R.id.chkCalcoli_inv);
        assertFalse("rettifica undone while locations are on", ds.chkCalcoli_inv.isChecked());
        panel(ds, STANDARD);
        click(ds, R.id.chkGesUbic);
        panel(ds, INVENTORY);
        click(ds, R.id.chkCalcoli_inv);
        // Inventory type position 3 clears the rettifica box, and a later tap on it is refused
        // with a toast.
        ds.spinnertipo_inv.setSelection(3);
        idle();
        assertFalse("type PR unticks rettifica", ds.chkCalcoli_inv.isChecked());
        click(ds, R.id.chkCalcoli_inv);
        assertFalse(ds.chkCalcoli_inv.isChecked());
        assertEquals("Calcolo di rettifica non ammesso con il tipo inventario PRI", toast());

        // without a database connection the form does not open
        Host.write(app, "azienda.txt", "127.0.0.1:" + Host.web.port(), "127.0.0.1\\SQLEXPRESS", Host.DITTA, Host.ERP_USER, Host.ERP_PASSWORD,
                String.valueOf(Host.sql.port()), Host.SQL_USER, "wrong");
        ParmConfig.Leggi_config();
        // Earlier activity starts are dropped so the final assertNull sees only what this drawer
        // tap started.
        shadowOf(app).clearNextStartedActivities();
        main.SetDisattivato(false);
        drawer(main, R.id.dati_standard);
        assertEquals("Connessione Database Incompleta!", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongActivationCodeIsRefused() throws Exception {
        main();
        Autenticazione activation = next();
        // The activation screen shows the device serial from Procedure.RetSerial among its texts.
        assertTrue("the device serial to ask a code for", Host.texts(activation).contains(Procedure.RetSerial()));

        type(activation, R.id.txtCodice, "WRONG-CODE");
        click(activation, R.id.btnConferma);

        assertEquals("Codice di attivazione non valido!", toast());
        assertFalse(activation.isFinishing());
        // The wrong code is still stored in authcode.txt, CTRLAuthCode rejects it, and no activity
        // is started.
        assertEquals(Arrays.asList("WRONG-CODE"), lines("authcode.txt"));
        assertFalse(Procedure.CTRLAuthCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }



    /** Shows a panel of the standard parameters, as picking it in the spinner does (laid out at once, as a tap does). */
    private static void panel(DatiStandard ds, int position) {
        // setSelection(position, false) selects without animation, and idle() then delivers the
        // selection callback that switches the panel.
        ds.spinnerConfigurazione.setSelection(position, false);
        idle();
    }

    private Configurazione configurazione(MainActivity main) throws Exception {
        drawer(main, R.id.salva_config);
        return next();
    }

    /** types the URL into the dialog that Configurazione shows and confirms it */
    private static void download(String url) {
        AlertDialog ask = (AlertDialog) dialog();
        // The dialog's EditText is found by a depth-first walk of its decor view.
        editText(ask.getWindow().getDecorView()).setText(url);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        // Returns the first EditText in depth-first child order, or null when the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> lines(String file) throws Exception {
        // Reads from the app's private files directory; openFileInput throws when the file does
        // not exist, which fails the test.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput(file)))) {
            return in.lines().collect(Collectors.toList());
        }
    }
}
