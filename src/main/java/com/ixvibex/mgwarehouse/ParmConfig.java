/*
 * Loads the app's connection and company settings from a private text file, one value per line,
 * into public static fields that other classes read directly. Leggi_config first clears every
 * field, then assigns each line by its position, derives the integration database name from the
 * company line, and reports success as a Boolean. MainActivity.MainContext must be set before the
 * call, because the file is opened through it. Until a call succeeds, the fields stay empty
 * strings.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ParmConfig
{

    public static String WebShaker="";
      public static String IstanzaSqlServer="";
       public static String Ditta="";
    public static String Utente_mexal="";
     public static String Password_mexal="";

    public static String PortaSqlServer="";

    public static String UtenteSqlServer="";

    public static String PasswordSqlServer="";
    /**
     * Never read from the file; Leggi_config builds it from Ditta.
     */
    public static String DBMxIntegrazione="";


    /**
     * JSON request with cmd "stop" that holds the literal markers @@#AZIENDA@@# and @@#DATA@@#;
     * nothing in this class substitutes them.
     */
    public static String stop_webshaker="{\"Client\": {\"Tipo\": \"WebShaker\",\"Versione\": 1000},\"cmd\": \"stop\",\"SiglaAzienda\": \"@@#AZIENDA@@#\",\"SottoAzienda\": \"\",\"Data\": \"@@#DATA@@#\",\"CodiceApp\": \"YOUR_APP_CODE\",\"CodiceAppEst\": \"\",\"NomeCollage\": \"\",\"NomeEtichetta\": \"\",\"DatiInput\": {}}";

    /**
     * File name resolved inside the app's private files directory by Context.openFileInput.
     */
    public static String nome_file="azienda.txt";

    public ParmConfig()
    {


    }

    /**
     * Returns true only if the file was opened, read and closed without an exception. On false,
     * the fields keep whatever was assigned before the failure, or stay empty.
     */
    public static Boolean Leggi_config()
    {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        Boolean errore=false;

        BufferedReader inputBuffer = null;
        // The reset stops values from an earlier call surviving when the file is now shorter or
        // missing.
        WebShaker="";
        IstanzaSqlServer="";
        Ditta="";
        Utente_mexal="";
        Password_mexal="";
        PortaSqlServer= "";
        UtenteSqlServer= "";
        PasswordSqlServer= "";
        DBMxIntegrazione="";

        Context C=MainActivity.MainContext;
        try{

            // A missing file throws FileNotFoundException, which the catch below turns into a
            // false result with every field left empty.
            fIn = C.openFileInput(nome_file);
            isr = new InputStreamReader(fIn);
            inputBuffer = new BufferedReader(isr);

            String riga = null;
            int progressivo =0;

            // The counter maps line number to field. Lines after the eighth are ignored, and a
            // file with fewer lines leaves the remaining fields empty.
            while ((riga = inputBuffer.readLine()) != null) {
                progressivo++;
                switch(progressivo)
                {
                    case 1:
                        WebShaker=riga.trim();
                        break;

                    case 2:
                        IstanzaSqlServer=riga.trim();
                        break;

                    case 3:
                        Ditta=riga.trim();
                        break;

                    case 4:
                        Utente_mexal=riga.trim();
                        break;

                    case 5:
                        Password_mexal=riga.trim();
                        break;

                    case 6:
                        PortaSqlServer=riga.trim();
                        break;

                    case 7:
                        UtenteSqlServer=riga.trim();
                        break;

                    case 8:
                        PasswordSqlServer=riga.trim();
                        break;
                }


            }


            // For example, Ditta "ABC" gives "MxIntegrazione_ABC". With an empty or absent third
            // line, DBMxIntegrazione stays empty.
            if(!Ditta.equals("")) {
                DBMxIntegrazione = "MxIntegrazione_" + Ditta;
            }

        }catch(Exception e ){

            // Read errors are only recorded here; only failures while closing are logged and shown
            // as a toast.
            errore=true;
        }finally
        {
            // Each stream is closed in its own try, so a failure on one close still lets the next
            // close run.
            if(inputBuffer!=null) {
                try {
                    inputBuffer.close();
                } catch (IOException e) {
                    Log.e("Configurazione APP", "Errore: " + e.getMessage());
                    Toast.makeText(MainActivity.MainContext, "Errore: " +e.toString()+".\n"+e.getMessage() , Toast.LENGTH_SHORT).show();

                    errore=true;
                }
            }


            if(isr!=null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e("Configurazione APP", "Errore: " + e.getMessage());
                    Toast.makeText(MainActivity.MainContext, "Errore: " +e.toString()+".\n"+e.getMessage() , Toast.LENGTH_SHORT).show();

                    errore=true;
                }
            }

            if(fIn!=null) {
                try {
                    fIn.close();
                } catch (IOException ic)
                {
                    Log.e("Configurazione APP", "Errore: " + ic.getMessage());
                    Toast.makeText(MainActivity.MainContext, "Errore: " +ic.toString()+".\n"+ic.getMessage() , Toast.LENGTH_SHORT).show();

                    errore=true;


                }

            }

        }

        if(errore)
        {
            return false;
        }else{

            return true;
        }
    }


}
