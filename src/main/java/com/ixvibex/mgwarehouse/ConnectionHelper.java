/*
 * Opens a SQL Server connection through the jTDS JDBC driver using host, instance, port, database
 * and credentials read from ParmConfig. It returns null after logging and showing a toast when
 * anything fails.
 */
package com.ixvibex.mgwarehouse;

import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionHelper {

    String ip, database, uname, pass, port;
    Connection con;
    public String error;

    public Connection conectionclass() {
        String porta_sql = "";
        Connection connection = null;

        try {
            //Recupera l'host a monte del carattere '\' e l'istanza a valle (senza '\' la stringa intera e' l'host: istanza di default)
            int barra = ParmConfig.IstanzaSqlServer.indexOf("\\");
            // "srv\\SQLEXPRESS" gives ip "srv" and instance "SQLEXPRESS"; "srv" gives ip "srv" and
            // an empty instance name.
            ip = barra < 0 ? ParmConfig.IstanzaSqlServer : ParmConfig.IstanzaSqlServer.substring(0,barra);

            // controllo di default
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // permitAll lets the network call run on the calling thread; salva calls this from the
            // UI thread, where the default policy would reject network access.
            StrictMode.setThreadPolicy(policy);

            // Loads the driver so that DriverManager can resolve the jtds URL; a missing driver
            // ends in the catch.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            // With an empty port setting porta_sql stays "", so the URL has nothing between ':'
            // and ';'.
            if(!ParmConfig.PortaSqlServer.equals(""))
            {
                porta_sql = ParmConfig.PortaSqlServer;
            }


            String ConnectionURL = "jdbc:jtds:sqlserver://" + ip + ":" + porta_sql + ";" +"instanceName=" + (barra < 0 ? "" : ParmConfig.IstanzaSqlServer.substring(barra + 1)) +";" + "DatabaseName=" + ParmConfig.DBMxIntegrazione +
                    ";" +"integratedSecurity=false;user="+ ParmConfig.UtenteSqlServer +";password=" + ParmConfig.PasswordSqlServer + ";";

            // One-second login timeout, set globally for DriverManager, so a wrong host fails
            // fast.
            DriverManager.setLoginTimeout(1);
            connection = DriverManager.getConnection(ConnectionURL);

        }
        catch (Exception ex) {
            Log.e("Errore di Connessione: ",ex.getMessage());
            Toast.makeText(MainActivity.MainContext,  "Errore Connessione: " + ex.toString() + ".\n" + ex.getMessage() , Toast.LENGTH_SHORT).show();
        }

        // null whenever any step above failed.
        return connection;
    }
}
