package com.ixvibex.mgwarehouse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Procedure {

    public static Contesto CONTESTO = new Contesto();

    public static void VarPerModificaRiga(String codice_articolo, String ubicazione, int quantita, int etichetta, double prezzo, CustomAdapter myCustomerAdapter, boolean con_lotti_, int id_ubicazione)
    {

        ModificaRiga.cod_modificato = codice_articolo;
        ModificaRiga.des_ubicazione = ubicazione;
        ModificaRiga.quant_modificata = quantita;
        ModificaRiga.etic_modificata = etichetta;
        ModificaRiga.prezz_modificato = prezzo;
        ModificaRiga.myCustomerAdapter_modificato = myCustomerAdapter;
        ModificaRiga.con_lotti = con_lotti_;

    }

    public static String ModificaRiga(final Context othis, CustomAdapter myCustomerAdapter, boolean con_lotti, ArrayList<RIGA_LETTURA> riga, String cod_articolo, int quant_letta, int ettic_modificata,
                                      double prezz_modificato, ListView Listariga, String des_ubic_modificato, int id_ubic_modificato, int id_ubic_sel) {

        boolean isPiuDiUnaRiga = false;   //Verifica se ci sono più righe con lo stesso articolo e stessa ubicazione, in questo caso non si fa la modifica

        if (ParmStandard.GesUbicazioni.equals("1") && !CONTESTO.FunzioneCorrente.equals("BD"))
            {

                int cont = 0;
                for (int i = 0; i < riga.size(); i++)
                {

                    if (cod_articolo.equals(riga.get(i).codice_articolo) && (riga.get(i).getId_ubicazione() == id_ubic_modificato))
                    {

                        cont = cont + 1;

                        if (cont == 2)
                        {

                            isPiuDiUnaRiga = true;

                        }
                    }

                }

            }

            String ret = "";

            if (isPiuDiUnaRiga == false)  //Ok c'è solo una riga
            {

                for (int i = 0; i < riga.size(); i++) {  //Remove e AddElement non serve cerca il codice articolo nel set sorgente e lo riscrive

                    if (cod_articolo.equals(riga.get(i).codice_articolo) && (riga.get(i).getId_ubicazione() == id_ubic_sel)) {

                        riga.set(i, new RIGA_LETTURA(riga.get(i).codice_articolo, quant_letta, ettic_modificata, prezz_modificato, des_ubic_modificato, id_ubic_modificato));
                        //La riga viene sostituita con i nuovi valori modificati..
                        SommaQuantEtic(riga,Listariga,riga.get(i).codice_articolo,String.valueOf(riga.get(i).id_ubicazione));  //Verifica su tutte le righe omologhe per il conteggio prdotto n volte

                        myCustomerAdapter.notifyDataSetChanged();

                    }

                }

            }

        else
        {

            ret = "Riga non modificabile";

        }

        return ret;

    }

    public static String StringaLotti(ArrayList<RIGA_LOTTO> riga_lotti, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, Context c)
    {

        boolean con_lotti = false;
        String mess_agg = "";

        if (riga_lotti.size() > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                try {

                    final String finalCodart = riga.get(myCustomerAdapter.idselected).codice_articolo;

                    con_lotti = (( riga_lotti.stream().filter(riga_lotto -> riga_lotto.codice_articolo.equals(finalCodart)).count() )>0);


                } catch (Exception ex) {

                    Toast.makeText(c, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

                }

                if (con_lotti)
                {

                    mess_agg = "\n(Presenti Lotti/Matricole)";

                }

            }

        }

        return mess_agg;

    }

    public static boolean CtrlConLotti(ArrayList<RIGA_LOTTO> riga_lotti, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, Context c)
    {

        boolean con_lotti = false;

        if (riga_lotti.size() > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                try {

                    final String finalCodart = riga.get(myCustomerAdapter.idselected).codice_articolo;

                    con_lotti = (( riga_lotti.stream().filter(riga_lotto -> riga_lotto.codice_articolo.equals(finalCodart) && (riga_lotto.selezionato==true) ).count() )>0);


                } catch (Exception ex) {

                    Toast.makeText(c, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

                }

            }

        }

        return con_lotti;

    }

    public static String CalcPassCode()
    {

        String SerialBD;
        String PassCode;
        byte[] aa;
        long kk;
        int i;

        PassCode = "";  //Ritorna il passcode calcolato, altrimenti ritorna "@@@"

        SerialBD = RetSerial();

        if (SerialBD.equals("")) return "@@@";     //Se il seriale non può essere recuperato o non è valido ritorna la stringa "@@@"

        aa = SerialBD.getBytes(StandardCharsets.US_ASCII);

        long[] xx = {0x00,0x00,0x00,0x00}; //Maschera chiave (valori segnaposto)

        i = -1;

        kk = 0;

        for (byte bb : aa) {

            i = i + 1;

            switch (i)
            {

                case 0:
                    kk = (bb & xx[i]) >> 1;
                    break;
                case 1:
                    kk = (bb & xx[i]) << 1;
                    break;
                case 2:
                    kk = (bb & xx[i]) >> 1;
                    break;
                case 3:
                    kk = (bb & xx[i]) << 1;
                    break;
                default:
                    break;

            }

            kk = kk + 47; //Sposta il valore nei caratteri stampabili

            if (kk >= 58  && kk <= 64)  //I caratteri tra '9' e 'A' diventano lettere maiuscole
            {
                kk = (kk - 58) + 65;
            }

            if (kk > 90) //Non oltre 'Z'
            {
                kk = 90;
            }

            if (kk < 48) //Non sotto '0'
            {
                kk = 48;
            }


            PassCode = PassCode + (char) kk;

            if (i == 3) i = -1; //reset Chiave

        }

        return PassCode.toUpperCase();

    }

    public static void ControllaAutenticazione()
    {

        if (!CTRLAuthCode()) {
            Intent intent = new Intent(MainActivity.MainContext, Autenticazione.class);
            MainActivity.MainContext.startActivity(intent);
        }

    }

    public static boolean CTRLAuthCode()
    {

        boolean procedi;

        procedi = false;

        String nome_file = "authcode.txt";

        String AuthCod = nome_file;
        FileInputStream fis = null;
        InputStreamReader isr = null;

        BufferedReader bConfig = null;

        boolean salta;

        int linea;
        String PassCodeVer;

        String PassCode;

        PassCode = "";
        linea = 0;
        salta = false;

        try {

            fis = MainActivity.MainContext.openFileInput(AuthCod);

            isr = new InputStreamReader(fis);

            bConfig = new BufferedReader(isr);

            String riga;

            while ((riga = bConfig.readLine()) != null) {

                linea = linea + 1;

                switch (linea) {

                    case 1:
                        PassCode = riga.trim();
                        break;

                    default:
                        break;

                }

            }

        } catch (Exception ex) {

            Log.e("Controllo AUTH Code", "Errore: " + ex.getMessage());

            salta = true;

        } finally
        {

            try {
                if (bConfig != null) {
                    bConfig.close();
                }
            } catch (IOException e) {
                Log.e("Controllo AUTH Code", "Errore: " + e.getMessage());
                MessaggioSys(MainActivity.MainContext,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
                salta = true;
            }

            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                Log.e("Controllo AUTH Code", "Errore: " + e.getMessage());
                MessaggioSys(MainActivity.MainContext,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
                salta = true;
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e("Controllo AUTH Code", "Errore: " + e.getMessage());
                MessaggioSys(MainActivity.MainContext,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
                salta = true;
            }

        }

        if (salta || PassCode.equals(""))
        {

            //Rimanda all'autenticazione

        } else {

            PassCodeVer = CalcPassCode();

            if (PassCodeVer.equals("@@@")) {

                //Rimanda all'autenticazione

            } else {
                if (PassCode.equals(PassCodeVer)) {

                    procedi = true;

                }
            }

        }

        return procedi;

    }

    public static Dialog ScreenWait(Context c)
    {

        Dialog newfinestra;

        newfinestra = new Dialog(c);

        View vista = LayoutInflater.from(c).inflate(R.layout.waiting,null);

        newfinestra.setContentView(vista);

        float scale = c.getResources().getDisplayMetrics().density;

        int pixels = (int) (400 * scale + 0.5f);

        vista.getLayoutParams().height = pixels;

        newfinestra.setCancelable(true);

        newfinestra.create();

        return newfinestra;

    }

    public static String RetSerial()
    {

        String serial = "";

        try {

            Class<?> c = Class.forName("android.os.SystemProperties");

            Method get = c.getMethod("get", String.class);

            //Prova a prendere il seriale differenziando il parametro del seriale in funzione delle diverse marche tablet/smartphone
            serial = (String) get.invoke(c, "gsm.sn1");

            if (serial.equals("")) serial = (String) get.invoke(c, "ril.serialnumber");

            if (serial.equals("")) serial = (String) get.invoke(c, "ro.serialno");

            if (serial.equals("")) serial = (String) get.invoke(c, "sys.serialnumber");

            //Se ancora vuoto andare di full serial
            if (serial.equals("")) serial = Build.SERIAL;

            if ((serial == null) || serial.equals("") || serial.equals("unknown")) serial = "";

        } catch (Exception ignored) {

            serial = "";

            ignored.printStackTrace();

        }

        if (serial.equals("")) {


            if (ActivityCompat.checkSelfPermission(MainActivity.MainContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {

                ActivityCompat.requestPermissions((Activity) MainActivity.MainContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);

                SystemClock.sleep(5000);

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                serial = Build.getSerial();

            }

        }


        if ((serial == null) || serial.equals("") || serial.equals("unknown")) {

            //Ripiego sul DeviceId della telefonia
            TelephonyManager physicalTelefonyManager = (TelephonyManager) MainActivity.MainContext.getSystemService(Context.TELEPHONY_SERVICE);

            serial = physicalTelefonyManager.getDeviceId();

        }


        if ((serial == null) || serial.equals("") || serial.equals("unknown")) {
            //Ultimo ripiego: ANDROID_ID
            serial = Settings.Secure.getString(MainActivity.MainContext.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        }

        return serial + "ACMEX";

    }

    public static void hideKeyboardFrom(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public static void AggiornaLettureFile(ArrayList<RIGA_LETTURA> listalett, AppCompatActivity acti)
    {

        switch(CONTESTO.FunzioneCorrente)
        {

            case "INV":

                ScriviRighe(acti.getString(R.string.FILE_CRASH_INVENTARIO),listalett, acti);

                break;

            case "BD":

                ScriviRighe(acti.getString(R.string.FILE_CRASH_BD),listalett, acti);
                ScriviLotti(acti.getString(R.string.LOTTI_CRASH_BD),BollaDepositoRighe.riga_lotti, acti);

                break;

            case "BC":
            case "OC":
            case "PX":
            case "OX":
            case "PR":

                ScriviRighe(acti.getString(R.string.FILE_CRASH_CLICONS),listalett, acti);
                ScriviLotti(acti.getString(R.string.LOTTI_CRASH_CLICONS),BollaConsegnaRighe.riga_lotti, acti);

                break;

            case "BF":

                ScriviRighe(acti.getString(R.string.FILE_CRASH_BF),listalett, acti);
                ScriviLotti(acti.getString(R.string.LOTTI_CRASH_BF),CaricoMerceRighe.riga_lotti, acti);

                break;

            default:
                break;


        }

    }

    public static void ScriviRighe(String nomefile, ArrayList<RIGA_LETTURA> listalett, AppCompatActivity acti) {

        String record;

        record = "";

        FileOutputStream outputStreamWriter = null;

        try {

            outputStreamWriter = acti.openFileOutput(nomefile, Context.MODE_PRIVATE);

            if (listalett.size() > 0) {

                for (RIGA_LETTURA riga : listalett) {

                    record = riga.codice_articolo + ";" + String.valueOf(riga.quantita) + ";" + String.valueOf(riga.etichetta) + ";" + String.valueOf(riga.prezzo) + ";" + riga.des_ubicazione + ";" + (String.valueOf(riga.id_ubicazione) + "\n");

                    outputStreamWriter.write(record.getBytes());  //Crea il file..

                }

            } else {

                outputStreamWriter.write(record.getBytes());  //Reset del file

            }

            outputStreamWriter.flush();

        } catch (IOException ex) {

            Toast.makeText(acti, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {

            Toast.makeText(acti, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        } finally {

            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (Exception e) {
                Toast.makeText(acti, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void ScriviLotti(String nomefile, ArrayList<RIGA_LOTTO> listalotti, AppCompatActivity acti) {

        String record;

        record = "";

        FileOutputStream outputStreamWriter = null;

        try {

            outputStreamWriter = acti.openFileOutput(nomefile, Context.MODE_PRIVATE);

            if (listalotti.size() > 0) {

                for (RIGA_LOTTO riga : listalotti) {

                    //Il campo "seleziona" viene scritto come 0 o 1

                    record = riga.codice_articolo + ";" + riga.lotto_matricola  + ";" + riga.data_creazione  + ";" + ((riga.selezionato)?"1":"0") + ";" + String.valueOf(riga.esistenza)  + ";" + String.valueOf(riga.ordinato)  + ";" + String.valueOf(riga.impegnato)  + ";" + String.valueOf(riga.disponibilita)  + ";" + riga.deposito + ";" + riga.ID_lotto  + ";" + String.valueOf(riga.ResIDImage)  + ";" + riga.tipo_lotto + ";" + (String.valueOf(riga.id_ubicazione) + "\n"); ;

                    outputStreamWriter.write(record.getBytes());  //Crea il file..

                }

            } else {

                outputStreamWriter.write(record.getBytes());  //Reset del file

            }

            outputStreamWriter.flush();

        } catch (IOException ex) {

            Toast.makeText(acti, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {

            Toast.makeText(acti, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        } finally {

            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (Exception e) {
                Toast.makeText(acti, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
