package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Procedure {


    public static Contesto CONTESTO = new Contesto();

    public static String LeggiMovimCrash(String nomefile,ArrayList<RIGA_LETTURA> rigalett, AppCompatActivity acti, CustomAdapter myCustomerAdapter)
    {
        String retval="OK";

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bConfig = null;
        boolean trovato=false;
        try {

            String str;
            int linea=0;

            java.io.File fil = acti.getFileStreamPath(nomefile);

            // A missing file is not an error: the list is left untouched and "OK" is returned.
            if(!fil.exists())
            {
                return retval;
            }
            // FOR READING

            fis = acti.openFileInput(nomefile);

            isr = new InputStreamReader(fis);
            bConfig = new BufferedReader(isr);

            while(true)
            {
                linea++;
                str = bConfig.readLine();
                if(str == null){
                    break;
                }
                str = str.trim();
                if (str.equals("")) {
                    continue;
                }
                trovato=true;
                // split drops trailing empty fields, so a row whose last field is empty has too
                // few parts. That raises an exception, which the generic catch turns into an
                // "ERRORE" result.
                String[] separated = str.split(";");
                // Each non-blank row needs at least 6 fields: a string, two ints, a double, a
                // string and an int.
                RIGA_LETTURA rigalet=new RIGA_LETTURA(separated[0],Integer.valueOf(separated[1]),Integer.valueOf(separated[2]),Double.valueOf(separated[3]),separated[4],Integer.valueOf(separated[5]));


                // Rows read before a malformed line stay in the list. The adapter is not notified
                // in that case, because the exception skips the check below.
                rigalett.add(rigalet);

            } // FINE WHILE DI LETTURA


            if(trovato){
                myCustomerAdapter.notifyDataSetChanged();
            }

        }
        catch (IOException e) {
            Toast.makeText(acti, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
            retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
        }
        catch (Exception e) {
            Toast.makeText(acti, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
            retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
        }
        finally
        {
            // Closing runs reader, then stream reader, then file stream. A failing close
            // overwrites retval even after a successful read.
            if (bConfig != null)
            {
                try
                {
                    bConfig.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(acti, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(MainActivity.MainContext, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(MainActivity.MainContext, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
        }
        return retval;
    }

    public static String LeggiLottiCrash(String nomefile, ArrayList<RIGA_LOTTO> rigalett, AppCompatActivity acti)
    {
        String retval="OK";

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bConfig = null;
        try {

            String str;
            int linea=0;

            java.io.File fil = acti.getFileStreamPath(nomefile);

            if(!fil.exists())
            {
                return retval;
            }
            // FOR READING

            fis = acti.openFileInput(nomefile);

            isr = new InputStreamReader(fis);
            bConfig = new BufferedReader(isr);

            while(true)
            {
                linea++;
                str = bConfig.readLine();
                if(str == null){
                    break;
                }
                str = str.trim();
                if (str.equals("")) {
                    continue;
                }
                String[] separated = str.split(";");

                // Each row needs at least 13 fields. Field 3 is true only when it is exactly "1".
                RIGA_LOTTO rigalet=new RIGA_LOTTO(separated[0],separated[1],separated[2],separated[3].equals("1"),Integer.valueOf(separated[4]),Integer.valueOf(separated[5]),Integer.valueOf(separated[6]),Integer.valueOf(separated[7]),separated[8],separated[9],Integer.valueOf(separated[10]),separated[11],Integer.valueOf(separated[12]));


                // Unlike LeggiMovimCrash, no adapter is notified here; the caller must refresh any
                // view of rigalett.
                rigalett.add(rigalet);

            } // FINE WHILE DI LETTURA

        }
        catch (Exception e) {
            Toast.makeText(acti, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
            retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
        }
        finally
        {
            if (bConfig != null)
            {
                try
                {
                    bConfig.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(acti, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(MainActivity.MainContext, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    Toast.makeText(MainActivity.MainContext, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    retval="ERRORE: Errore: "+e.toString()+".\n"+e.getMessage();
                }
            }
        }
        return retval;
    }


    public static void CancellaFileCrash(Context othis)
    {
        String file_crash="";
        String file_lotti="";

        // An unrecognised FunzioneCorrente leaves both names empty. "INV" sets no lots file, so
        // the second delete is skipped for it.
        switch (CONTESTO.FunzioneCorrente) {
            case "BF":
                file_crash=othis.getString(R.string.FILE_CRASH_BF);
                file_lotti=othis.getString(R.string.LOTTI_CRASH_BF);
                break;
            case "BD":
                file_crash=othis.getString(R.string.FILE_CRASH_BD);
                file_lotti=othis.getString(R.string.LOTTI_CRASH_BD);
                break;
            case "INV":
                file_crash=othis.getString(R.string.FILE_CRASH_INVENTARIO);
                break;
            case "BC":
                file_crash=othis.getString(R.string.FILE_CRASH_CLICONS);
                file_lotti=othis.getString(R.string.LOTTI_CRASH_CLICONS);
                break;
        }

        try {
            java.io.File fil = othis.getFileStreamPath(file_crash);

            if(fil.exists())
            {
                fil.delete();
            }
        }
        catch (Exception e) {
            Toast.makeText(othis, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if(!file_lotti.equals("")) {
            try {

                java.io.File fil = othis.getFileStreamPath(file_lotti);

                if (fil.exists()) {
                    fil.delete();
                }
            } catch (Exception e) {
                Toast.makeText(othis, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    public static void FormattaEditNumero(final EditText campo, final String ValoreMin, InputFilter FilterAdd){
        if(FilterAdd!=null) {
            // setFilters replaces any filters already on the field. CustomInputFilter runs before
            // FilterAdd.
            campo.setFilters(new InputFilter[]
                    {
                            new CustomInputFilter(ValoreMin), FilterAdd
                    });
        }
        else{
            campo.setFilters(new InputFilter[]
                    {
                            new CustomInputFilter(ValoreMin)
                    });
        }
        // The check runs on both gaining and losing focus, so a blank field always ends up showing
        // ValoreMin.
        campo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable campotxt= campo.getText();
                String valorecampotx=campotxt.toString().trim();

                if(valorecampotx.equals("")){
                    campo.setText(ValoreMin);
                }
            }
        });
    }

    public static String InsertErrore(Context othis,String errore)
    {
        String retval="OK";

        Date c = Calendar.getInstance().getTime();
        // The date uses the device locale, unlike AggiornaTxtData, which fixes Locale.US for the
        // same pattern.
        SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String datasis = data_sistema.format(c);

        // An empty name from AggiornaLettura means no entry could be created, and InsertTestata is
        // not attempted.
        String nome_lettura = AggiornaLettura(othis);

        if(nome_lettura.equals(""))
        {
            retval="ERRORE: IMPOSSIBILE CREARE UN ENTRY ERROR!";
        }
        else {
            if(!InsertTestata(nome_lettura,"C",datasis,ParmConfig.Utente_mexal,othis,false,"ER",errore))
            {
                retval="ERRORE: IMPOSSIBILE CREARE UN ENTRY ERROR!";

            }
        }
        return retval;
    }

    public static void AggiornaTxtData(EditText edit_text_data,Calendar myCalendar)
    {
        String myFormat="dd/MM/yyyy";
        // Locale.US keeps the day, month and year as ASCII digits whatever the device locale is.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        edit_text_data.setText(dateFormat.format(myCalendar.getTime()));
    }


    public static class CustomInputFilter implements InputFilter {

        String ValMin_="1";
        public CustomInputFilter(String ValMin){
            this.ValMin_=ValMin;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {

            String retval=null;

            int dstart_ = dstart;
            String dest_ = dest.toString();

            if (dest_.equals("")) {
                dest_="0";
            }

            String source_ = source.toString();
            int LenDest=dest_.length();
            try {
                double diDest = Double.parseDouble(dest_);

                if (diDest<=0) {
                    if(!this.ValMin_.equals("0")) {
                        retval=this.ValMin_;
                    }
                    else{
                        // With a minimum of "0", the value is reset only when the field holds at
                        // most one character and the edit is a deletion or a typed "0".
                        if (LenDest<=1)
                            if (source_.equals("0") || source_.equals(""))
                            {
                                retval=this.ValMin_;
                            }
                    }
                }
                else {
                    // For a positive one-character value, deleting it or typing "0" in front of it
                    // puts ValMin_ in place of the edit.
                    if ((dest_.equals("") || LenDest<=1) && (source_.equals("")))
                        retval=this.ValMin_;
                     else
                    if (LenDest<=1)
                        if (source_.equals("0") && dstart==0)
                            retval=this.ValMin_;
                }

            } catch (NumberFormatException ex) {
                retval=this.ValMin_;
            }

            if(retval!=null) {
                return retval;
            }
            return null;
        }
    }

    public static class ControlloDecimali implements InputFilter {
        Pattern mPattern;
        public ControlloDecimali(int num_prima_dizero,int num_dopo_dizero){
            String dd="[0-9]{0,"+(num_prima_dizero-1)+"}+((\\.[0-9]{0,"+(num_dopo_dizero-1)+"})?)||(\\.)?";
            // The pattern is tested against dest, the text before this edit, so one more character
            // gets in once the limit is reached. With (5,3), dest may hold up to 4 integer digits
            // and 2 decimals; a fifth digit can still be typed, and after that every insertion is
            // refused.
            mPattern = Pattern.compile("[0-9]{0,"+(num_prima_dizero-1)+"}+((\\.[0-9]{0,"+(num_dopo_dizero-1)+"})?)||(\\.)?");

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
