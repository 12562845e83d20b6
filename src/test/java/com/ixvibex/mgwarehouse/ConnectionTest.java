/*
 * Checks the app's ParmConfig, ConnectionHelper and licence check against the SQL Server that Host
 * runs. Each test first starts MainActivity, then calls the app's static configuration, connection
 * or licence code directly. The licence test moves Host.sql's clock and restores it in finally, so
 * later tests see the server's own time again.
 */
package com.ixvibex.mgwarehouse;

import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDateTime;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's own connection code against the SQL Server stand-in. */
public class ConnectionTest extends AppCase {
    @Test
    public void connectsWithTheSettingsOfAziendaTxt() throws Exception {
        // The activity's start runs first, so the settings written by AppCase have been taken up
        // before they are read.
        main();
        assertTrue(ParmConfig.Leggi_config());
        // The integration database name is built from the company code in the settings.
        assertEquals("MxIntegrazione_" + Host.DITTA, ParmConfig.DBMxIntegrazione);

        try (Connection c = new ConnectionHelper().conectionclass();
             ResultSet rs = c.createStatement().executeQuery("SELECT NOTE FROM gesListeMagazzino_T WHERE NOME = '00000000000000000001'")) {
            assertTrue(rs.next());
            assertEquals("Inventario scaffale A", rs.getString("NOTE"));
        }
    }

    @Test
    public void licencePassesOnTheServerDateAndRefusesFromTheExpiry() throws Exception {
        main();
        assertTrue(Procedure.ControlloLicenza());
        try {
            // One minute before the expiry still passes and the expiry minute is refused, so the
            // check follows the server clock, not the device's, down to the minute.
            Host.sql.setClock(LocalDateTime.of(2050, 12, 30, 23, 59));
            assertTrue(Procedure.ControlloLicenza());
            Host.sql.setClock(LocalDateTime.of(2050, 12, 31, 0, 0));
            assertFalse(Procedure.ControlloLicenza());

            // at start the app shows the refusal and closes
            MainActivity refused = main();
            assertEquals("CONTROLLARE LICENZA APP!", toast());
            assertTrue(refused.isFinishing());
        } finally {
            Host.sql.setClock(null);
        }
    }

    @Test
    public void wrongSqlPasswordGivesNoConnection() throws Exception {
        main();
        // azienda.txt is rewritten with only the last value changed. Leggi_config still succeeds
        // because it only reads the file, and the failure shows up when connecting.
        Host.write(app, "azienda.txt", "127.0.0.1:" + Host.web.port(), "127.0.0.1\\SQLEXPRESS", Host.DITTA, Host.ERP_USER,
                Host.ERP_PASSWORD, String.valueOf(Host.sql.port()), Host.SQL_USER, "wrong");
        assertTrue(ParmConfig.Leggi_config());

        assertNull(new ConnectionHelper().conectionclass());
        assertTrue(toast().startsWith("Errore Connessione: "));
    }
}
