package com.ixvibex.mgwarehouse;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Funzioni.connWebShaker, called as the inventory job calls it, against the WebShaker stand-in. */
public class WebShakerTest extends AppCase {
    private static final String READING = "00000000000000000001";

    @Test
    public void documentOfAnExistingReadingIsOkThenStopAndCrashFileDeleted() throws Exception {
        main();
        BollaInventarioRighe job = Robolectric.buildActivity(BollaInventarioRighe.class).get();
        File crash = job.getFileStreamPath(job.getString(R.string.FILE_CRASH_INVENTARIO));
        Host.write(job, crash.getName(), "ART001;1");
        int before = Host.web.received().size();

        assertTrue(new Funzioni().connWebShaker(inventory(), job, null, crash.getName(), ""));

        // Success needs two new messages, the document and then a stop command, and the crash file
        // removed; waitFor gives up after 10000 ms.
        assertTrue("the stop follows", Host.waitFor(() -> Host.web.received().size() >= before + 2 && !crash.exists(), 10000));
        List<String> got = Host.web.received().subList(before, before + 2);
        assertTrue(got.get(0).contains("\"NomeEtichetta\":\"GENERA_INVENTARIO_APP\"") && got.get(0).contains(READING));
        assertTrue(got.get(1).contains("\"cmd\":\"stop\""));
        assertEquals("Operazione Terminata\ncon Successo.", toast());
    }

    @Test
    public void wrongErpPasswordWritesAnErrorHeader() throws Exception {
        main();
        // Same line order as Host.writeSettings, but the fifth line, the ERP password, is "wrong"
        // instead of Host.ERP_PASSWORD.
        Host.write(app, "azienda.txt", "127.0.0.1:" + Host.web.port(), "127.0.0.1\\SQLEXPRESS", Host.DITTA, Host.ERP_USER,
                "wrong", String.valueOf(Host.sql.port()), Host.SQL_USER, Host.SQL_PASSWORD);
        ParmConfig.Leggi_config();
        BollaInventarioRighe job = Robolectric.buildActivity(BollaInventarioRighe.class).get();
        // The seeded database lives across tests, so only error rows with an ID above the current
        // highest are taken as written by this call.
        int last = (Integer) rows("SELECT MAX(ID) FROM gesListeMagazzino_T").get(0).get(0);

        new Funzioni().connWebShaker(inventory(), job, null, job.getString(R.string.FILE_CRASH_INVENTARIO), "");

        assertTrue(Host.waitFor(() -> errors(last).size() > 0, 10000));
        List<Object> header = errors(last).get(0);
        assertEquals("C", header.get(0));
        assertEquals(Host.ERP_USER, header.get(1));
        assertTrue(header.get(2).toString(), header.get(2).toString().startsWith("ERRORE CRITICO"));
        assertTrue(header.get(2).toString(), header.get(2).toString().contains("AuthFailureError"));  // the refusal itself, not a failed retry
        assertFalse(Host.web.received().isEmpty());
    }

    /** the document the inventory job sends for the seed's inventory reading */
    private static String inventory() {
        MxCrea_INV dati = new MxCrea_INV(READING, "20250610", "1", "1", "IN", "N", "", "Inventario scaffale A");
        return new Gson().toJson(new MxWEBServer(ParmConfig.Ditta, "10/06/2025", "colrem", "GENERA_INVENTARIO_APP", dati, ""));
    }

    /**
     * Wraps the checked exception of rows() so the query can run inside the BooleanSupplier that
     * waitFor polls.
     */
    private static List<List<Object>> errors(int after) {
        try {
            return rows("SELECT STATO, UTENTE_CREAZIONE, NOTE FROM gesListeMagazzino_T WHERE ID > ? AND TIPO_OPERAZIONE = 'ER'", after);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
