/*
 * Loads the warehouse behaviour options from a private text file, one value per line, into public
 * static string fields that other classes read directly. Leggi_config clears all 22 fields, reads
 * the file line by line, stores each trimmed line in the field matching its position, and returns
 * whether everything succeeded. The file is opened through MainActivity.MainContext, so that
 * context must exist before the call. Other code compares these values as strings. For example,
 * RIGA_LETTURA runs its lot query only when GesUbicazioni and GesLotti both equal "1".
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ParmStandard
{
    public static String CalcoloRetifica = "";

    public static String GGInventario = "";
    public static String TipoInventario = "";

    public static String ListinoINV = "";

    public static String ListinoDEF = "";

    public static String Magazzino = "";

    public static String SezBC = "";

    public static String SezOC = "";

    public static String SezOX = "";

    public static String SezPR = "";

    public static String SezPX = "";

    public static String SezBF = "";

    public static String SezBD = "";

    public static String SezIN = "";

    public static String SplitCarART = "";

    public static String NoEticINV = "";

    public static String NoEticBF = "";

    public static String NoEticBC = "";

    public static String GesUbicazioni = "";

    public static String CreaOfnoBF = "";

    public static String GesLotti = "";

    public static String GesEtichette = "";

    /**
     * File name resolved inside the app's private files directory by Context.openFileInput.
     */
    public static String nome_file="config_standard.txt";



    public ParmStandard()
    {



    }

    /**
     * Returns false if opening, reading or closing throws. Fields assigned before the failure keep
     * their values, and the rest stay empty.
     */
    public static Boolean Leggi_config()
    {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        Boolean errore=false;

        BufferedReader inputBuffer = null;

        // Clearing every field first means a shorter or missing file cannot leave values from a
        // previous call behind.
        CalcoloRetifica="";
        GGInventario="";
        TipoInventario="";
        ListinoINV="";
        ListinoDEF="";
        Magazzino="";
        SezBC="";
        SezOC="";
        SezOX="";
        SezPR="";
        SezPX="";
        SezBF="";
        SezBD="";
        SezIN="";
        SplitCarART="";
        NoEticINV="";
        NoEticBF="";
        NoEticBC="";
        GesUbicazioni="";
        CreaOfnoBF="";
        GesLotti="";
        GesEtichette="";
        // A null MainContext makes the openFileInput call below throw, which the catch turns into
        // a false result.
        Context C=MainActivity.MainContext;
        try{

            // A missing file throws FileNotFoundException, so the method returns false with all
            // fields empty.
            fIn = C.openFileInput(nome_file);
            isr = new InputStreamReader(fIn);
            inputBuffer = new BufferedReader(isr);

            String riga = null;
            int progressivo =0;

            // Trailing whitespace and spaces are trimmed, so " 1 " compares equal to "1". Lines
            // beyond 22 are ignored, and missing lines leave their fields as "".
            while ((riga = inputBuffer.readLine()) != null) {
                progressivo++;
                switch(progressivo)
                {
                    case 1:
                        CalcoloRetifica=riga.trim();
                        break;

                    case 2:
                        GGInventario=riga.trim();
                        break;

                    case 3:
                        TipoInventario=riga.trim();
                        break;

                    case 4:
                        ListinoINV=riga.trim();
                        break;

                    case 5:
                        ListinoDEF=riga.trim();
                        break;

                    case 6:
                        Magazzino=riga.trim();
                        break;

                    case 7:
                        SezBC=riga.trim();
                        break;

                    case 8:
                        SezOC=riga.trim();
                        break;

                    case 9:
                        SezOX=riga.trim();
                        break;

                    case 10:
                        SezPR=riga.trim();
                        break;

                    case 11:
                        SezPX=riga.trim();
                        break;

                    case 12:
                        SezBF=riga.trim();
                        break;

                    case 13:
                        SezBD=riga.trim();
                        break;

                    case 14:
                        SezIN=riga.trim();
                        break;

                    case 15:
                        SplitCarART=riga.trim();
                        break;

                    case 16:
                        NoEticINV=riga.trim();
                        break;

                    case 17:
                        NoEticBF=riga.trim();
                        break;

                    case 18:
                        NoEticBC=riga.trim();
                        break;

                    case 19:
                        GesUbicazioni=riga.trim();
                        break;

                    case 20:
                        CreaOfnoBF=riga.trim();
                        break;

                    case 21:
                        GesLotti=riga.trim();
                        break;

                    case 22:
                        GesEtichette=riga.trim();
                        break;
                }


            }


        }catch(Exception e ){

            // Read failures are not logged or shown; the only sign is the false return value.
            errore=true;
        }finally
        {
            // The three closes are tried separately, so one failing close does not skip the
            // others. Each close failure is logged, shown as a toast and counted as an error.
            if(inputBuffer!=null) {
                try {
                    inputBuffer.close();
                } catch (IOException e) {
                    Log.e("Configurazione Standard", "Errore: " + e.getMessage());
                    Toast.makeText(MainActivity.MainContext, "Errore: " +e.toString()+".\n"+e.getMessage() , Toast.LENGTH_SHORT).show();

                    errore=true;
                }
            }


            if(isr!=null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e("Configurazione Standard", "Errore: " + e.getMessage());
                    Toast.makeText(MainActivity.MainContext, "Errore: " +e.toString()+".\n"+e.getMessage() , Toast.LENGTH_SHORT).show();

                    errore=true;
                }
            }

            if(fIn!=null) {
                try {
                    fIn.close();
                } catch (IOException ic)
                {
                    Log.e("Configurazione Standard", "Errore: " + ic.getMessage());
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
