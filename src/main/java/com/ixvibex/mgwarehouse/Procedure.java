/*
 * Turns a typed or scanned code into an article, adds reading rows to the list shown by a
 * CustomAdapter, and keeps lookup lists, reading headers and lot rows in step with the database. A
 * scan usually runs inserisci, then cercaarticolo, then inserisci_ex, then RichiestaEtichette or
 * ConfermaInsRiga, and optionally the location dialog of ChiamataUbicazioni. It ends in
 * SommaQuantEtic, which merges duplicate rows and saves the list to a private crash file through
 * AggiornaLettureFile. At each step, CONTESTO.FunzioneCorrente and the ParmStandard flags decide
 * which dialogs appear, which warehouse is read and which crash files are written. Dialog
 * listeners run later on the UI thread, so several paths finish after the calling method has
 * returned and re-enable the form from inside those listeners. Other helpers format date fields,
 * filter numeric input, open the lot screens and compute a passcode from the device serial.
 */
package com.ixvibex.mgwarehouse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static database helpers. Each call opens its own connection through ConnectionHelper and closes
 * it in finally. Errors are shown as a Toast on the given Context, and the method returns a
 * neutral value ("", false or 0) instead of throwing.
 */
public class Procedure {
    private static final int REQUEST_CODE = 101;
    /**
     * Platform layout for list rows with a radio button, for lists where one item can be chosen at
     * a time.
     */
    public static final int SINGLE_CHOICE = android.R.layout.simple_list_item_single_choice;//Single choice
    /**
     * Shared scratch SQL text. In this class only ConfermaInsRiga and CancellaRigheTesta assign
     * it; the other methods declare a local query variable that hides this field.
     */
    public static String query;
    /**
     * Lookup lists filled by CaricaMagazzini, CaricaValute, CaricaTrasporto, CaricaListini,
     * CaricaBeni and CaricaCausali. Each call assigns a new list, so a reference taken from an
     * earlier call keeps its old entries.
     */
    public static ArrayList<String> magazzino = null;
    public static ArrayList<String> valuta = null;
    public static ArrayList<String> trasporto = null;
    public static ArrayList<String> listino = null;
    public static ArrayList<String> bene = null;
    public static ArrayList<String> causali = null;
    public static boolean eliminariga = false;
    /**
     * Shared by every screen; FunzioneCorrente ("BF", "BD", "BC", "INV") selects the warehouse and
     * the lot dialog below.
     */
    public static Contesto CONTESTO = new Contesto();
    /**
     * ParmString1 holds the last text FormattaData wrote, and ParmString2 is the mask it fills
     * untyped places from. The mask must be at least eight characters long before FormattaData
     * runs, because it is cut with substring at the typed length.
     */
    public static String ParmString1 = "";
    public static String ParmString2 = "";
    /**
     * FormattaData sets month and year on ParmCalendar1 to learn the length of a month, so it must
     * be assigned before eight digits reach a field that uses that method.
     */
    public static Calendar ParmCalendar1 = null;
    public static Calendar ParmCalendar2 = null;
    public static int ParmInt1 = 0;
    public static int ParmInt2 = 0;
    /**
     * Each field holds the player started most recently by ErrorSound or OKSound. The player's
     * completion listener releases it and sets the field back to null.
     */
    public static MediaPlayer error = null;
    public static MediaPlayer ok = null;
    /**
     * Overwritten on every location load and on a location pick in INV.
     */
    private static String magazzino_sel = "";
    /** INTERVALLO DEL TIMER DI CONTROLLO DELLA CONNESSIONE (in millisecondi)
     */
    public static int IntervalNet = 3000;

    //Ordinamento delle righe lotto per codice articolo
    public static Comparator<RIGA_LOTTO> CompArticolo = new Comparator<RIGA_LOTTO>() {
        @Override
        public int compare(RIGA_LOTTO u1, RIGA_LOTTO u2) {
            // This is plain String.compareTo, so the order is case-sensitive and goes character by
            // character: "A10" sorts before "A9", and "B1" before "a1".
            return u1.codice_articolo.compareTo(u2.codice_articolo);
        }
    };

    //Ordinamento delle righe lotto per lotto/matricola
    public static Comparator<RIGA_LOTTO> CompLotto = new Comparator<RIGA_LOTTO>() {
        @Override
        public int compare(RIGA_LOTTO u1, RIGA_LOTTO u2) {
            // Lot codes are also compared as text, so "L100" comes before "L20".
            return u1.lotto_matricola.compareTo(u2.lotto_matricola);
        }
    };

        /**
         * Only the fields that the comparators above and the location filters read are set:
         * article, lot and location id. Text fields are empty, the selection flag is false, and
         * every other number is 0.
         */
        public static RIGA_LOTTO NewLottoComp (String codice_articolo,
                                               String lotto_matricola,
                                               int id_ubicazione) {
        return new RIGA_LOTTO(codice_articolo,
                lotto_matricola,
                "",
                false,
                0,
                0,
                0,
                0,
                "",
                "",
                0,
                "",
                id_ubicazione);
    }

    /**
     * Checks a dd/MM/yyyy date in two steps. The pattern accepts only a two-digit day from 01 to
     * 31, a two-digit month from 01 to 12 and a four-digit year, and null is refused before it.
     * The non-lenient parse then refuses dates that fit the pattern but do not exist, such as day
     * 31 in April or 29 February in a year that is not a leap year. Any exception gives false
     * instead of propagating.
     */
    public static Boolean checkDateFormat(String date) {
        // The day alternatives are 10-19, 01-09, 30-31 and 20-29, so day 00 or day 32 fails here,
        // before any parsing.
        if (date == null || !date.matches("^(1[0-9]|0[1-9]|3[0-1]|2[0-9])/(0[1-9]|1[0-2])/[0-9]{4}$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Without this, the formatter would roll 31 April over to 1 May and report success.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException | java.text.ParseException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * Reformats a date field while the user types, using static state: ParmString1 is the last
     * text written, ParmString2 is the mask and ParmCalendar1 gives month lengths. Typed text is
     * cut down to digits and padded from the mask while fewer than eight digits are present. Once
     * all eight are there, the value is clamped to a real date and written back as dd/MM/yyyy,
     * with the cursor moved past the inserted slashes. Because the state is static, two fields
     * using this method share it and overwrite each other's last text.
     */
    public static void FormattaData(CharSequence s, int start, int before, int count, EditText txtData)
    {
        String clean;
        String cleanC;
        // setText below calls the watcher again with the text it just wrote. Comparing that text
        // with ParmString1 stops the second pass from formatting again.
        if (!s.toString().equals(ParmString1))
        {
            // Removes every character that is not a digit, dots included, so "12/0" becomes "120"
            // and "12/03/2" becomes "12032".
            clean = s.toString().replaceAll("[^\\d.]|\\.", "");//Evita i separatori
            cleanC = ParmString1.replaceAll("[^\\d.]|\\.", "");

            int cl = clean.length();
            // The cursor starts after the digits and moves one place further for each slash it has
            // passed. Three digits give position 4 ("12/3|"), five digits give 7 ("12/34/5|"), and
            // eight digits give 10.
            int sel = cl;
            for (int i = 2; i <= cl && i < 6; i += 2) {
                sel++;
            }

            //Se le cifre non sono cambiate il cursore torna indietro di una posizione
            if (clean.equals(cleanC)) sel--;

            //Data incompleta: completa con la maschera, altrimenti corregge giorno, mese e anno
            if (clean.length() < 8){
                // Fills the missing places from the mask. With the mask "DDMMYYYY", the digits
                // "120" become "120MYYYY" and then "12/0M/YYYY".
                clean = clean + ParmString2.substring(clean.length());
            }
            else
            {
                int day  = Integer.parseInt(clean.substring(0,2));
                int mon  = Integer.parseInt(clean.substring(2,4));
                int year = Integer.parseInt(clean.substring(4,8));
                // The month is clamped to 1..12 and the year to 1900..2100, so month 13 becomes 12
                // and any year below 1900 becomes 1900.
                mon  = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                ParmCalendar1.set(Calendar.MONTH, mon-1);
                year = (year<1900)?1900:(year>2100)?2100:year;
                ParmCalendar1.set(Calendar.YEAR, year);

                // Month and year are set on the calendar before the maximum is read, so the day
                // limit follows that month in that year. A day of 0 becomes 1.
                day = (day < 1) ? 1 : (day > ParmCalendar1.getActualMaximum(Calendar.DATE))? ParmCalendar1.getActualMaximum(Calendar.DATE):day;
                // "%02d" prints all four digits of a year between 1900 and 2100, so clean is
                // always eight characters here for the substrings below.
                clean = String.format("%02d%02d%02d", day, mon, year);
            }

            clean = String.format("%s/%s/%s", clean.substring(0, 2),
                    clean.substring(2, 4),
                    clean.substring(4, 8));

            // An empty field whose digits did not change reaches -1 after the step back. It is
            // raised to 0 here.
            sel = sel < 0 ? 0 : sel;
            ParmString1 = clean;

            // ParmString1 is updated before setText, so the watcher call that setText triggers
            // sees equal text and returns at once.
            txtData.setText(ParmString1);
            // The formatted text is always ten characters, so the cursor never goes past position
            // 10.
            txtData.setSelection(sel < ParmString1.length() ? sel : ParmString1.length());
        }
    }

    /**
     * Returns one RIGA_ARTICOLI per order row that matches filtro, together with the article's
     * stock for the current year and the locations recorded for it in IMP_MMA_D. filtro is placed
     * after WHERE exactly as given, so it must be a complete condition over the columns of O and
     * A. Messages go to BollaConsegnaRighe.context_orig, which must hold a Context. After an
     * error, the rows read so far are still returned.
     */
    public static ArrayList<RIGA_ARTICOLI> CaricaOrdine (String filtro){
        Connection connect = null;
        RIGA_ARTICOLI riga_ord = new RIGA_ARTICOLI();
        ArrayList<RIGA_ARTICOLI> lista_art_ord= new ArrayList<RIGA_ARTICOLI>();
        try
        {
            ConnectionHelper conStr=new ConnectionHelper();
            connect = conStr.conectionclass();//Connection Object
            connect = TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                String query="";

                // For each order row, esistenza is the stock for the current year, or 0.
                // cod_ubicazione joins the distinct location codes as "A1; B2; ", and
                // des_ubicazione joins their descriptions, each followed by CR LF. isnull makes
                // both lists come back as '' rather than null.
                query="select q1.*," +
                        "isnull((select top 1 esistenza from ARTICOLI_PROG_ANNO where codice=q1.CODICE_ARTICOLO and anno=YEAR(GETDATE())),0) as esistenza\n" +
                        ",isnull((select STRING_AGG(trim(q2.cod_ubi)+'; ','') as cod_ubi from (SELECT DISTINCT UBI.CDS_DESC AS des_ubi,UBI.CDS_COD as cod_ubi \n" +
                        "FROM [imp_rp].[dbo].[IMP_MMA_D] D INNER JOIN [imp_rp].[dbo].[IMP_ANAUBI] UBI ON UBI.NGL_ID=D.NGL_ID_UBI\n" +
                        "WHERE D.CKY_ART=q1.CODICE_ARTICOLO) q2),'') as cod_ubicazione\n" +
                        ",isnull((select STRING_AGG(trim(q2.des_ubi)+CHAR(13)+CHAR(10),'') as des_ubi from (SELECT DISTINCT UBI.CDS_DESC AS des_ubi,UBI.CDS_COD as cod_ubi \n" +
                        "FROM [imp_rp].[dbo].[IMP_MMA_D] D INNER JOIN [imp_rp].[dbo].[IMP_ANAUBI] UBI ON UBI.NGL_ID=D.NGL_ID_UBI\n" +
                        "WHERE D.CKY_ART=q1.CODICE_ARTICOLO) q2),'') as des_ubicazione\n" +
                        "from (select trim(CODICE_ARTICOLO) as CODICE_ARTICOLO,QUANTITA_ORDINATA,trim(a.CDS_ART)+trim(a.CDS_AGGIUN_ART) as des_art\n" +
                        "from SITUA_ORDINATO_CLI O inner join imp_rp.dbo.IMP_ARTI A on O.CODICE_ARTICOLO=A.CKY_ART where "+filtro+") as q1";
                //Esegue la query e crea un array di righe articoli in base alle ricerche.
                if(connect.isClosed()){connect = conStr.conectionclass();}
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                while(rs.next()) {
                    String cod_ubic = "";
                    // An empty list is skipped because lastIndexOf would return -1 and
                    // substring(0, -1) would throw. Otherwise "A1; B2; " becomes "A1; B2".
                    if ( !rs.getString("cod_ubicazione").equals("") ) {
                        //ottiene il campo "cod_ubicazione" senza il carattere finale "; ".
                        cod_ubic = rs.getString("cod_ubicazione").substring(0, rs.getString("cod_ubicazione").lastIndexOf("; "));
                    }
                    // The descriptions keep their CR LF separators, including the last one; only
                    // the codes lose their trailing separator.
                    riga_ord = new RIGA_ARTICOLI(rs.getString("CODICE_ARTICOLO"), rs.getString("DES_ART"), cod_ubic, rs.getString("QUANTITA_ORDINATA"), "",rs.getString("esistenza"),rs.getString("des_ubicazione"));
                    lista_art_ord.add(riga_ord);
                }
                rs.close();
                st.close();
            }
            else
            {
                Toast.makeText(BollaConsegnaRighe.context_orig, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception ex)
        {
            Toast.makeText(BollaConsegnaRighe.context_orig, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if(connect.isClosed() == false) { connect.close(); }
            }
            catch(Exception ex) { }
        }
        return lista_art_ord;
    }

    /**
     * Returns the code for an exact name. clifor "C" searches CLIENTI_ATT, "F" searches
     * FORNITORI_ATT and "CF" searches DESTINATARI, all by CDS_CNT_RAGSOC; "IS" searches
     * INDIRIZZI_SPEDIZIONE by CDS_DESCR. Any other value leaves the query empty, which fails when
     * executed and gives "" with an error toast. When several rows share the name, the last one
     * read wins. The name goes through StringaRicSql first, so quotes are doubled and commas
     * dropped before the comparison.
     */
    public static String CercaCodice (String ragsociale, String clifor, Context othis){
        Connection connect = null;
        String codfor="";

        try
        {
            String clifor_ = clifor;
            ConnectionHelper conStr=new ConnectionHelper();
            connect = conStr.conectionclass();//Connection Object
            connect = TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                String query="";
                if (clifor_.equals("C")) {
                    query="Select CKY_CNT from CLIENTI_ATT where CDS_CNT_RAGSOC='"+ StringaRicSql(ragsociale)+"'";
                }
                else if (clifor_.equals("F")) {
                    query="Select CKY_CNT from FORNITORI_ATT where CDS_CNT_RAGSOC='"+ StringaRicSql(ragsociale)+"'";
                }
                else if (clifor_.equals("CF")) {//per la rag.soc. dei destinatari della consegna
                    query="Select CKY_CNT from DESTINATARI where CDS_CNT_RAGSOC='"+ StringaRicSql(ragsociale)+"'";
                }
                else if (clifor_.equals("IS")) {
                    query="Select CKY_INDIR_ALT from INDIRIZZI_SPEDIZIONE where CDS_DESCR='"+ StringaRicSql(ragsociale)+"'";
                }

                // A connection that has closed since TentaRiconnessione returned it is replaced
                // once from the same helper. The same guard comes before most statements in this
                // class.
                if(connect.isClosed()){connect = conStr.conectionclass();}
                //Esegue la query e legge il codice trovato.
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                while(rs.next()) {
                    if (clifor_.equals("IS")) {
                        codfor = rs.getString("CKY_INDIR_ALT");
                    }
                    else {
                        codfor = rs.getString("CKY_CNT");
                    }
                }
                rs.close();
                st.close();
            }
            else
            {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception ex)
        {
            Toast.makeText(othis, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            codfor="";
        }
        finally {
            try {
                if(connect.isClosed() == false) { connect.close(); }
            }
            catch(Exception ex) { }
        }
        return codfor;
    }

    /**
     * Entry point for a typed or scanned code. cercaarticolo gets inserisci_ex as a reflective
     * Method and passes it on to ListaArticoli.CaricaParam when it opens the article list. For a
     * direct hit, this method calls inserisci_ex itself. NoSuchMethodException can come only from
     * that reflective lookup.
     */
    public static void inserisci (View view, EditText txtcodice, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, String msg_err, ArrayList<String> query_specifica, boolean RichiediEtichetta) throws NoSuchMethodException {
        ArrayList<String> trovato;
        String ricerca = txtcodice.getText().toString();

        // Only one trailing newline is removed: "123\n" becomes "123", while "123\n\n" keeps one
        // newline. matches("") is true only for the empty string.
        if ( !ricerca.matches("") ) { //Controlla se dopo ogni codice c'è una enter e la toglie
            if ( ricerca.charAt(ricerca.length()-1) == ( '\n' ) ) {
                ricerca = ricerca.subSequence(0,ricerca.length()-1).toString();
            }

            // The class list must match the parameters of inserisci_ex in order and type. If that
            // signature changes and this list does not, getMethod throws NoSuchMethodException
            // here.
            trovato = cercaarticolo(ricerca,query_specifica, view.getContext(), Procedure.class.getMethod("inserisci_ex", ArrayList.class, EditText.class, EditText.class, EditText.class, EditText.class, ArrayList.class, CustomAdapter.class, View.class, String.class, boolean.class), txtcodice, txtquantita, txtprezzo, txtetichetta,riga,myCustomerAdapter,view,msg_err,RichiediEtichetta);  //Trovato conterrà i risultati della ricerca

            // A DESCRIZIONE result means the choice went to the ListaArticoli screen together with
            // inserisci_ex, so no row is added here.
            if (!trovato.get(1).equals("DESCRIZIONE") && !trovato.get(1).equals("COD_STR")) { //Le ricerche per descrizione o con wildcards non vengono inserite qui
                inserisci_ex(trovato, txtcodice, txtquantita, txtprezzo, txtetichetta, riga, myCustomerAdapter, view, msg_err,RichiediEtichetta);
            }
        }
        else { //Codice vuoto: riattiva il form
            // Only a FormBase context can be re-enabled. For any other context the cast throws and
            // the empty catch ignores it, and the same pattern recurs throughout this class.
            try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
        }
    }

    /**
     * Adds the article that was found, or shows msg_err when trovato.get(0) is empty. With no
     * label field, the row goes in at once with 0 labels, through the location dialog when
     * locations are managed for BC, BF or INV. With a label field, a barcode or alias hit goes
     * straight to ConfermaInsRiga unless RichiediEtichetta is set; every other case asks about
     * labels first. Non-numeric quantity or price text raises NumberFormatException, which the
     * catch turns into a toast, leaving the fields as typed.
     */
    public static void inserisci_ex (ArrayList<String> trovato, EditText txtcodice, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, View view, String msg_err, boolean RichiediEtichetta){
        try {
            if(!trovato.get(0).equals("")) { //Controlla se in inserisci è stato ricevuto un codice articolo valido
                if (txtetichetta == null)  //Se il campo txtetichetta è disabilitato aggiunge direttamente l'articolo nella riga
                {
                    if (txtprezzo == null) //Se il campo prezzo è disabilitato
                    {
                        // GesUbicazioni "1" sends BC, BF and INV through the location dialog. BD
                        // and every other function add the row directly.
                        if (ParmStandard.GesUbicazioni.equals("1") && (CONTESTO.FunzioneCorrente.equals("BC") || CONTESTO.FunzioneCorrente.equals("BF") || CONTESTO.FunzioneCorrente.equals("INV") )) {
                            // The dialog's listener adds the row later. Here the quantity is
                            // parsed once and handed over with 0 labels and price 0.00.
                            ChiamataUbicazioni(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),0, 0.00, riga, myCustomerAdapter, trovato, view);
                        } else {
                            riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), 0, 0.00, "", 0));
                            myCustomerAdapter.notifyDataSetChanged();
                            SommaQuantEtic(riga, myCustomerAdapter.ListOrig, trovato.get(0), "");
                        }
                    }
                    else //Il campo prezzo è attivo
                    {
                        if (ParmStandard.GesUbicazioni.equals("1") && (CONTESTO.FunzioneCorrente.equals("BC") || CONTESTO.FunzioneCorrente.equals("BF") || CONTESTO.FunzioneCorrente.equals("INV") )){
                            ChiamataUbicazioni(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),0, Double.parseDouble(txtprezzo.getText().toString()), riga, myCustomerAdapter, trovato, view);
                        }
                        else{
                            riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()),0, Double.parseDouble(txtprezzo.getText().toString()),"",0));
                            myCustomerAdapter.notifyDataSetChanged();
                            SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");
                        }
                    }
                    // The fields are cleared even while a location dialog may still be open. The
                    // dialog already holds the parsed values, so clearing does not change the row
                    // it adds.
                    ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
                    try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
                    return;
                }

                //Con il campo etichette attivo la riga passa per la conferma o per la richiesta delle etichette
                if( (trovato.get(1).equals("BARCODE") || trovato.get(1).equals("ALIAS")) && !RichiediEtichetta )
                {
                    ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta, txtcodice, view);
                    try {
                        ((FormBase) view.getContext()).SetDisattivato(false);
                    } catch (Exception td) {
                    }
                }
                else
                {
                    RichiestaEtichette( txtetichetta,  txtquantita,  txtprezzo,  riga,  myCustomerAdapter,  trovato,  view,  txtcodice);
                }
                // The label path re-enables the form itself, either in RichiestaEtichette or in
                // its dialog, so this return skips the final re-enable below.
                return;
            }
            else
            {
                Toast.makeText(view.getContext(), msg_err, Toast.LENGTH_LONG).show();
                ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
            }


        }catch (Exception ex){
            try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
            Toast.makeText(view.getContext(), "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
    }

    /**
     * Decides whether to ask how many labels to print before ConfermaInsRiga adds the row. The
     * question is skipped when the current function's NoEtic flag is "1", when a non-zero label
     * count is already typed, or when the quantity is 0 or blank. BD has no such flag, so it is
     * always asked unless one of the other conditions holds.
     */
    public static void RichiestaEtichette(EditText txtetichetta, EditText txtquantita , EditText txtprezzo, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, ArrayList<String> trovato, View view,EditText txtcodice){
        //per abilitare o bypassare la richiesta delle etichette
        boolean ConRichiesta=true;
        // Each flag counts only when it is exactly "1"; any other value, the empty string
        // included, keeps the question.
        if (CONTESTO.FunzioneCorrente.equals("INV") && ParmStandard.NoEticINV.equals("1")){
            ConRichiesta=false;
        }
        else if (CONTESTO.FunzioneCorrente.equals("BF") && ParmStandard.NoEticBF.equals("1")){
            ConRichiesta=false;
        }
        else if (CONTESTO.FunzioneCorrente.equals("BC") && ParmStandard.NoEticBC.equals("1")){
            ConRichiesta=false;
        }

        int qtaEtic=0;
        if (txtetichetta!=null) {
            // Blank label text counts as 0. Other non-numeric text throws NumberFormatException,
            // which inserisci_ex catches and shows as a toast.
            qtaEtic= ( txtetichetta.getText().toString().trim().equals("") ) ? 0 : Integer.parseInt( txtetichetta.getText().toString().trim() );
        }
        int qtaLett= ( txtquantita.getText().toString().trim().equals("") ) ? 0 :  Integer.parseInt( txtquantita.getText().toString().trim() ) ;

        // Example: quantity 5 and labels 0, with no NoEtic flag set, shows the dialog. Quantity 5
        // with 2 labels already typed, or quantity 0, adds the row at once.
        if (!ConRichiesta || qtaEtic!=0 || qtaLett==0)
        {//siccome non c'è la richiesta delle etichette non va a gestire le etichette
            ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta, txtcodice, view);
            try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Etichette da Stampare");
            builder.setMessage("Vuoi Stampare tante Etichette quante Unità hai letto?");
            builder.setPositiveButton("SÌ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // SÌ copies the quantity read into the label field, so ConfermaInsRiga then
                    // stores one label per unit, for example 5 units and 5 labels.
                    txtetichetta.setText(txtquantita.getText());
                    dialog.dismiss();
                    ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta, txtcodice, view);
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta, txtcodice, view);
                }
            });

            // Runs after either button and also after a back press. Backing out adds no row,
            // because only the buttons call ConfermaInsRiga.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
                }
            });

            // show returns at once, so the row is added only later, from the button listeners.
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Adds a scanned row for the article in trovato.get(0). In INV with ListinoINV set, the price
     * comes from the price list; otherwise it comes from txtprezzo, or is 0 when there is no price
     * field. With GesUbicazioni "1" and function BC, BF or INV, the row is added by the location
     * dialog instead. The dialog does not block, so the fields are reset before a location is
     * picked. Non-numeric quantity or label text throws NumberFormatException; only the price-list
     * branch catches it and shows it in a toast.
     */
    public static void ConfermaInsRiga(ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, ArrayList<String> trovato, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, EditText txtcodice, View view) {

        if(txtprezzo!=null)
        {
            // in inventario con listino impostato recupero il prezzo da listino
            if(CONTESTO.FunzioneCorrente.equals("INV")&&!ParmStandard.ListinoINV.equals(""))
            {
                // recupero listino
                String codart=trovato.get(0);
                // Stays 0 when the article has no row in the chosen list.
                double prezzoart = 0;
                // esegui query recupero prezzo
                Connection connect = null;
                PreparedStatement st = null;
                ResultSet rs = null;
                try {
                    ConnectionHelper conStr = new ConnectionHelper();
                    connect = conStr.conectionclass();
                    connect = TentaRiconnessione(connect, conStr);
                    if (connect != null) {
                        String listino = ParmStandard.ListinoINV;
                        // The number of bound parameters follows listino: one when it is empty,
                        // two when it is not.
                        query = "Select top 1 [NPZ_LIS] from [ARTICOLI_LISTINI] where [CKY_ART] = ?";
                        if (listino.equals(""))
                            query = query + " and [PRG_LISTINI]= 0";
                        else
                            query = query + " and [PRG_LISTINI]= ?";


                        if (connect.isClosed())
                            connect = conStr.conectionclass();
                        st = connect.prepareStatement(query);
                        st.setString(1, codart);
                        if (!listino.equals(""))
                            st.setString(2, listino);
                        rs = st.executeQuery();
                        // TOP 1 gives at most one row. A NULL price makes parseDouble throw, which
                        // ends up in the error toast.
                        while (rs.next()) {
                            prezzoart = Double.parseDouble(rs.getString("NPZ_LIS"));
                        }
                        rs.close();
                        st.close();
                        // chiudo la connessione prima di aggiungere la riga
                        try {
                            // Closed here because the location dialog opens its own connection
                            // through CaricaUbicazioni.
                            if (!connect.isClosed())
                                connect.close();
                        } catch (Exception e) {
                        }

                        // In this branch, the price taken from the list, not the price field, goes
                        // to the location dialog or to the new row.
                        if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                            // controllo se bisogna gestire l'ubicazione
                            ChiamataUbicazioni(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), prezzoart, riga, myCustomerAdapter, trovato, view);
                        }else {
                            // aggiungo riga anche con prezzo
                            riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), prezzoart, "", 0));
                            // notifico adapter e sommo quantità
                            myCustomerAdapter.notifyDataSetChanged();
                            SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");

                        }
                    } else {
                        Toast.makeText(txtcodice.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(txtcodice.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        // A null connection throws inside this try and is ignored, so no error
                        // escapes the finally.
                        if (!connect.isClosed())
                            connect.close();
                    } catch (Exception e) {
                    }
                }
            }else
            {
                // uso prezzo
                if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                    // controllo se bisogna gestire l'ubicazione
                    ChiamataUbicazioni(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), Double.parseDouble(txtprezzo.getText().toString()), riga, myCustomerAdapter, trovato, view);
                }else {
                    // aggiungo riga anche con prezzo
                    riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), Double.parseDouble(txtprezzo.getText().toString()), "", 0));
                    // notifico adapter e sommo quantità
                    myCustomerAdapter.notifyDataSetChanged();
                    SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");
                }
            }
        }else
        {
            // nessun campo prezzo
            if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                // controllo se bisogna gestire l'ubicazione
                ChiamataUbicazioni(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),Integer.parseInt(txtetichetta.getText().toString()),0,riga,myCustomerAdapter,trovato,view);
            }else {
                // aggiungo riga senza prezzo
                riga.add(new RIGA_LETTURA(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),Integer.parseInt(txtetichetta.getText().toString()), 0, "", 0));
                // notifico adapter e sommo quantità
                myCustomerAdapter.notifyDataSetChanged();
                SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");
            }
        }
        // soliti parametri reset
        ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
    }


    public static String ControllaData(View view)
    {
        String ret="";
        Connection connect = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            // tento riconnessione se non connesso
            connect = TentaRiconnessione(connect, conStr);
            if (connect != null) {
                String query = "";
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                st = connect.createStatement();
                rs = st.executeQuery(query);
                while (rs.next()) {
                }
                rs.close();
                st.close();
            } else {
                Toast.makeText(view.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(view.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }


    /**
     * Appends to the caller's list. On a missing connection or an error the list stays empty or
     * partly filled, and the caller still shows the dialog.
     */
    public static void CaricaUbicazioni(List<UBICAZIONE> ubicazioni, String cod_articolo, View view){

        Connection connect = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            // tento riconnessione se non connesso
            connect = TentaRiconnessione(connect, conStr);
            if (connect != null) {
                magazzino_sel="";
                // Any other function leaves the warehouse empty, so the query runs with "" as
                // magazzino.
                switch(CONTESTO.FunzioneCorrente)
                {
                    case"BF":
                        magazzino_sel=CaricoMerceRighe.Magazzino_sel;
                        break;
                    case"BD":
                        magazzino_sel=BollaDepositoRighe.Magazzino_sel;
                        break;
                    case"BC":
                        magazzino_sel=BollaConsegnaRighe.Magazzino_sel;
                        break;
                    case"INV":
                        magazzino_sel=BollaInventarioRighe.Magazzino_sel;
                        break;
                }
                // esegui query recupero ubicazioni disponibili
                String query="select trim(A.CDS_DESC) as des_ubicazione,isnull(B.esistenza,'') as esistenza,isnull(B.qta_massima,'') as qta_massima,A.NGL_ID as id_ubicazione  from [imp_rp].[dbo].[IMP_ANAUBI] A\n" +
                        "left join [MxIntegrazione_IMP].[dbo].[ESISTENZA_UBICAZIONE] B on A.NGL_ID=B.id_ubicazione and B.codice_articolo=? and B.magazzino=? order by (qta_massima-esistenza) desc";

                if (connect.isClosed())
                    connect = conStr.conectionclass();
                st = connect.prepareStatement(query);
                st.setString(1, cod_articolo);
                st.setString(2, magazzino_sel);
                rs = st.executeQuery();
                while (rs.next()) {
                    // esistenza and qta_massima are passed on as text. Only the location id is
                    // read as an int, and the chosen row later carries it as id_ubicazione.
                    ubicazioni.add(new UBICAZIONE(rs.getString("des_ubicazione"),rs.getString("esistenza"),rs.getString("qta_massima"),rs.getInt("id_ubicazione")));
                }
                rs.close();
                st.close();

            } else {
                // in caso sia nullo
                Toast.makeText(view.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(view.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {

                if (!connect.isClosed())
                    connect.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Lets the user pick a location for a scanned row. The chosen location, or none when Chiudi is
     * pressed, goes into a new RIGA_LETTURA. SommaQuantEtic then merges it with any row of the
     * same article and location and returns an index, stored in myCustomerAdapter.idselected; BF,
     * BD and BC pass that index to their AprilottiDiretti. The method returns as soon as the
     * dialog is shown, and a back press closes it without adding anything.
     */
    public static void ChiamataUbicazioni(String codice_articolo_,int quantita_,int etichetta_, double prezzo_,ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter,ArrayList<String> trovato,View view)
    {
        // Copies handed to the dialog listeners below.
        final String codice_articolo=codice_articolo_;
        final int quantita=quantita_;
        final int etichetta=etichetta_;
        final double prezzo=prezzo_;
        List<UBICAZIONE> ubicazioni=new ArrayList<UBICAZIONE>();
        // Runs on the calling thread and finishes before the dialog is built.
        CaricaUbicazioni(ubicazioni,codice_articolo,view);
        AdapterUbicazione adapter = new AdapterUbicazione(view.getContext(), R.layout.ubicazione_item,ubicazioni,false);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Seleziona ubicazione");

        // -1 means no item is preselected.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // i is the position in the adapter, which lists the locations in the order
                // CaricaUbicazioni returned them.
                UBICAZIONE ub_sel = adapter.getItem(i);
                // aggiungo riga con ubicazione
                riga.add(new RIGA_LETTURA(codice_articolo, quantita, etichetta, prezzo, ub_sel.getDescrizione(), ub_sel.getId()));
                //notifico adapter e sommo quantità
                myCustomerAdapter.idselected = SommaQuantEtic(riga, myCustomerAdapter.ListOrig, trovato.get(0), String.valueOf(ub_sel.getId()));
                // chiudo mini dialog
                dialog.dismiss();
                // The list is refreshed after the merge, so it shows the row as SommaQuantEtic
                // left it.
                myCustomerAdapter.notifyDataSetChanged();
                // ctrl nel caso avessi aprilottiDiretti
                switch(CONTESTO.FunzioneCorrente)
                {
                    case "BF":
                        // A new instance is created only to call AprilottiDiretti with the view
                        // and the selected index; it is not started as an activity.
                        CaricoMerceRighe caricoMerceRighe=new CaricoMerceRighe();
                        caricoMerceRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BD":
                        BollaDepositoRighe bollaDepositoRighe=new BollaDepositoRighe();
                        bollaDepositoRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BC":
                        BollaConsegnaRighe bollaConsegnaRighe=new BollaConsegnaRighe();
                        bollaConsegnaRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    // Inventory opens no lot dialog; it only refreshes the shared warehouse.
                    case "INV":
                        magazzino_sel=BollaInventarioRighe.Magazzino_sel;
                        break;
                }
            }
        });
        // su chiudi senza selezione aggiungo e sommo ma di default è 0
        builder.setNeutralButton("Chiudi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Without a choice the row gets an empty location and id 0.
                riga.add(new RIGA_LETTURA(codice_articolo, quantita, etichetta, prezzo, "", 0));
                // notifico adapter e sommo quantità
                myCustomerAdapter.idselected = SommaQuantEtic(riga, myCustomerAdapter.ListOrig, trovato.get(0), "");


                myCustomerAdapter.notifyDataSetChanged();
                // ctrl nel caso avessi aprilottiDiretti
                switch(CONTESTO.FunzioneCorrente)
                {
                    // INV has no case here, so closing without a choice in inventory does nothing
                    // more.
                    case "BF":
                        CaricoMerceRighe caricoMerceRighe=new CaricoMerceRighe();
                        caricoMerceRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BD":
                        BollaDepositoRighe bollaDepositoRighe=new BollaDepositoRighe();
                        bollaDepositoRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BC":
                        BollaConsegnaRighe bollaConsegnaRighe=new BollaConsegnaRighe();
                        bollaConsegnaRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                }
            }
        });




        AlertDialog dialog = builder.create();
        dialog.show();
    }




    /**
     * Quantity goes back to 1 and price and label to 0. Null price or label fields are skipped.
     * The last requestFocus wins, so the cursor always ends on the code field.
     */
    public static void ResetTxtQta(EditText txtquantita,EditText txtetichetta,EditText txtcodice,EditText txtprezzo)
    {
        txtquantita.setText("1");
        if(txtprezzo!=null)
            txtprezzo.setText("0");
        txtcodice.setText("");
        if(txtetichetta!=null)
            txtetichetta.setText("0");
        txtquantita.requestFocus();
        if(txtprezzo!=null)
            txtprezzo.requestFocus();
        txtcodice.requestFocus();
    }

    /**
     * True means use is allowed. With no connection the answer is true. Any error while reading or
     * parsing the date gives false.
     */
    public static boolean ControlloLicenza()
    {
        boolean ret = false;

        ConnectionHelper conStr = new ConnectionHelper();
        // TentaRiconnessione is not called here, so a single failed attempt already counts as no
        // connection.
        Connection connect = conStr.conectionclass();


        if (connect != null) {
            try {
                // The expiry date is compared with the server date, not the device clock.
                String datascadenza="2050-12-31";
                String dataattualestr=null;
                long Diff=0;
                // recupero data attuale
                String query="SELECT FORMAT( GETDATE(), 'yyyy-MM-dd', 'en-US' ) AS 'dataattuale'";
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                while (rs.next()) {
                    dataattualestr=rs.getString("dataattuale");
                }
                rs.close();
                st.close();

                // confronto data attuale con scadenza
                LocalDate oggi = LocalDate.parse(dataattualestr);
                LocalDate scadenza = LocalDate.parse(datascadenza);
                // Convert both dates to LocalDateTime
                // by adding the zero hour, zero minute
                // zero second and zero nano of second
                Duration dur = Duration.between(oggi.atStartOfDay(),
                        scadenza.atStartOfDay());

                Diff=dur.toDays();


                // The expiry must be strictly after today. On 2050-12-30 the difference is 1 day
                // and use is allowed; on 2050-12-31 it is 0 and use is refused.
                if(Diff>0)
                {
                    // con una licenza valida;
                    ret= true;
                }
            }
            catch(Exception ex)
            {
                ret= false;
            }
        }
        else
        {
            // senza connessione non blocco l'uso
            ret= true;
        }



        return ret;
    }

    /**
     * Resolves a code through up to five lookups, each tried only while nothing has been found:
     * barcode, article code, alias, lot (only with GesLotti "1" in BC or INV), and finally a LIKE
     * search. The result is a two-element list holding the article code and the kind of hit:
     * BARCODE, CODART, ALIAS, CODLOTT, DESCRIZIONE or "". When query_specifica is given, its
     * entries replace the built queries: 0 for barcode, 1 for code and lot, 2 for alias, 3 for the
     * LIKE search. A LIKE search that finds matches opens ListaArticoli and returns an empty code.
     */
    public static  ArrayList<String> cercaarticolo(String codicearticolo, ArrayList<String> query_specifica, Context oThis, Method elaborazione_ex, EditText txtcodice, EditText txtquantita,
                                       EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, View view,
                                       String MsgErr, boolean RichiediEtichetta) {

        Connection connect = null;
        String trovato = "";
        String TipoRicerca = "";
        Dialog pd = null;

        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            ResultSet rs = null;
            if (connect != null) {
                // One Statement serves every lookup. Running the next query on it closes the
                // previous ResultSet, as JDBC requires, so only the last ResultSet is closed
                // explicitly below.
                Statement st = connect.createStatement();

                // local query, the static field is left untouched
                String query;

                //TENTA RICERCA A BARCODE
                query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE barcode='" + StringaRicSql(codicearticolo) + "' order by codice asc" : query_specifica.get(0);

                rs = st.executeQuery(query);

                // The built query returns at most one row. A replacement query that returns
                // several rows keeps the last code and plays the sound once per row.
                while (rs.next()) {
                    trovato = rs.getString("codice");
                    OKSound();
                    TipoRicerca = "BARCODE";
                }

                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                    //TENTA RICERCA PER CODICE
                    String CodArtic = codicearticolo;
                    // split reads SplitCarART as a regular expression, and only the first part is
                    // searched. With "-", "ABC-12" is looked up as "ABC".
                    if (!ParmStandard.SplitCarART.equals("")) {
                        String[] Parti = codicearticolo.split(ParmStandard.SplitCarART);
                        CodArtic = Parti[0];
                    }

                    query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE codice='" + StringaRicSql(CodArtic) + "' order by codice asc" : query_specifica.get(1);

                    rs = st.executeQuery(query);

                    while (rs.next()) {
                        trovato = rs.getString("codice");
                        OKSound();
                        TipoRicerca = "CODART";
                    }

                }

                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {

                    query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE alias='" + StringaRicSql(codicearticolo) + "' order by codice asc" : query_specifica.get(2);

                    rs = st.executeQuery(query);

                    while (rs.next()) {
                        trovato = rs.getString("codice");
                        OKSound();
                        TipoRicerca = "ALIAS";
                    }
                }

                // Lots with esistenza of 0 or below are skipped, so a lot that is used up no
                // longer leads to its article. With query_specifica, this stage runs entry 1
                // again, the same query as the code stage.
                if (ParmStandard.GesLotti.equals("1") && (CONTESTO.FunzioneCorrente.equals("BC") || CONTESTO.FunzioneCorrente.equals("INV"))) {

                    if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {

                        String CodArtic = codicearticolo;
                        if (!ParmStandard.SplitCarART.equals("")) {
                            String[] Parti = codicearticolo.split(ParmStandard.SplitCarART);
                            CodArtic = Parti[0];
                        }

                        query = query_specifica == null ? ParmStandard.GesLotti.equals("1")  ? "Select top 1 ltrim(rtrim(codice_articolo)) as codice from LOTTI_MATRICOLE WHERE lotto='" + StringaRicSql(CodArtic) + "' and esistenza>0 order by codice asc" : "select '' as codice" : query_specifica.get(1);

                        rs = st.executeQuery(query);

                        while (rs.next()) {
                            trovato = rs.getString("codice");
                            OKSound();
                            TipoRicerca = "CODLOTT";
                        }
                    }
                }

                //TENTA RICERCA PER DESCRIZIONE
                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                    // The wait dialog stays up while the LIKE query runs. When there are matches,
                    // it is handed to ListaArticoli.CaricaParam; otherwise it is hidden and
                    // cancelled below.
                    pd = Procedure.ScreenWait(txtcodice.getContext());

                    synchronized (pd) {
                        pd.notifyAll();
                        pd.show();
                    }

                    // A match in any column counts: "12" finds codes such as "A120" or
                    // descriptions containing "12". StringaRicSql doubles quotes and drops commas,
                    // but % and _ typed by the user keep their LIKE meaning.
                    query = query_specifica == null ? "select distinct [codice], [descrizione] from [ARTICOLI_LETTI] where barcode like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or codice like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or alias like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or descrizione like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " ORDER BY codice asc" : query_specifica.get(3);

                    rs = st.executeQuery(query);

                    ArrayList<RIGA_ARTICOLI> RigaArticoli = new ArrayList<>();
                    while (rs.next()) {
                        // Columns are read by position, codice first and descrizione second, so a
                        // replacement query at index 3 must keep that order.
                        RigaArticoli.add(new RIGA_ARTICOLI(rs.getString(1), rs.getString(2), "", "", "", "", ""));
                    }

                    if (RigaArticoli.size() > 0) {

                        TipoRicerca = "DESCRIZIONE";
                        // trovato stays empty for a list search. The DESCRIZIONE type is what
                        // tells inserisci not to insert.
                        trovato = "";

                        ListaArticoli.CaricaParam(elaborazione_ex, txtcodice, txtquantita, txtprezzo, txtetichetta,
                                riga, myCustomerAdapter, view, MsgErr, RigaArticoli, RichiediEtichetta, pd);

                        Intent intent = new Intent(oThis, ListaArticoli.class);
                        oThis.startActivity(intent);

                    } else {
                        TipoRicerca = "";
                        trovato = "";

                        pd.hide();
                        pd.cancel();
                    }

                }

                rs.close();
                st.close();
            } else {
                Toast.makeText(oThis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                trovato = "";
                TipoRicerca = "";
            }
        } catch (Exception ex) {
            // The wait dialog is closed on any error so that it does not stay on screen.
            if (pd != null)
                pd.cancel();
            Toast.makeText(oThis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            trovato = "";
            TipoRicerca = "";
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }
        }

        // Index 0 holds the code and index 1 the kind of hit; callers read both by position.
        ArrayList<String> stringarray = new ArrayList<>();
        stringarray.add(0, trovato);
        stringarray.add(1, TipoRicerca);

        // The error sound plays only when nothing matched and no list was opened, so a DESCRIZIONE
        // result stays silent.
        if (!TipoRicerca.equals("DESCRIZIONE")) {
            if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                if (trovato.equals("")) {
                    ErrorSound();
                }
            }
        }

        return stringarray;
    }

    /**
     * Merges the rows of riga that share article code and location id, then selects the row for
     * Codart and Idubic in ListOrig and saves the list to the crash file. Quantities and labels
     * are added together; the price comes from the second row unless only the first row has one.
     * Returns the selected index, the last index when no row matches, or -1 when ListOrig or
     * Codart is null.
     */
    public static int SommaQuantEtic(ArrayList<RIGA_LETTURA> riga, final ListView ListOrig, String Codart, String Idubic) {

        int record = -1;

        // Example: rows A×2 at location 0, B×1 and A×3 at location 0. At i=0 and j=2 the A rows
        // match, so row 0 becomes A×5 and row 2 is removed, leaving A×5 and B×1.
        for (int i = 0; i < riga.size(); i++) {

            for (int j = 0; j < riga.size(); j++) {

                if ( (i != j && riga.get(i).codice_articolo.equals(riga.get(j).codice_articolo) ) ) {

                        // Prices 3.0 and 0 keep 3.0; 0 and 4.5 give 4.5; 3.0 and 4.5 give 4.5, the
                        // value from row j.
                        double prezzo_ = riga.get(i).prezzo != 0 && riga.get(j).prezzo == 0 ? riga.get(i).prezzo : riga.get(j).prezzo;


                        // Rows of the same article at different locations stay separate, for
                        // example A at location 1 and A at location 2.
                        boolean ammetti = riga.get(i).id_ubicazione == riga.get(j).id_ubicazione && riga.get(i).codice_articolo.equals(riga.get(j).codice_articolo);

                        if (ammetti) {

                            int somma_ = 0;
                            int etichetta_ = 0;

                            somma_ = riga.get(i).quantita + riga.get(j).quantita;
                            etichetta_ = riga.get(i).etichetta + riga.get(j).etichetta;


                            // The merged row takes row j's code and location, whose id equals row
                            // i's, and row j is then removed from the list.
                            riga.set(i, new RIGA_LETTURA(riga.get(j).codice_articolo, somma_, etichetta_, prezzo_, riga.get(j).des_ubicazione, riga.get(j).id_ubicazione));
                            riga.remove(j);

                            // The removal shifts later rows down. Setting j to 0 makes the loop's
                            // j++ restart at index 1 and scan the shorter list again for more
                            // copies of row i.
                            j = 0;

                        }
                }

            }

        }

        // A null location id is treated as "0", the id used by rows without a location.
        if (Idubic == null) {
            Idubic = "0";
        }


        // Selection and title are skipped when ListOrig or Codart is null, and -1 is returned. The
        // merge above and the file write below still happen.
        if (ListOrig != null && Codart != null) {

            try {
                for (int i1 = 0; i1 < riga.size(); i1++) {
                    if (riga.get(i1).codice_articolo.equals(Codart) && riga.get(i1).id_ubicazione == Integer.parseInt(Idubic)) {

                        record = i1;
                        break;

                    }
                }
            } catch (Exception ex) {

            }

            // not found: select the last row
            if (record < 0) {
                // When no row matches, the last row is selected, or -1 is used for an empty list.
                record = riga.size() - 1;
            }

            final int record_ = record;

            // Posting waits to set the selection until the list has handled the data change the
            // caller is about to announce or has just announced.
            ListOrig.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        ListOrig.setSelection(record_);
                    } catch (Exception ex) {

                    }

                }
            });


            if (CONTESTO.FunzioneCorrente.equals("INV")) {

                try {
                    AppCompatActivity acti = (AppCompatActivity) ListOrig.getContext();
                    ActionBar ab = acti.getSupportActionBar();
                    // In inventory, the action bar title becomes the INVENTARIO string followed by
                    // the code in brackets.
                    ab.setTitle(acti.getString(R.string.INVENTARIO) + " (" + Codart + ")");
                    acti.notifyAll();
                } catch (Exception ex) {}
            }
        }

        try {
            // Without a list view, the write uses MainActivity.MainContext. If the context is not
            // an AppCompatActivity, the cast fails and the crash file is not updated.
            AppCompatActivity acti = (AppCompatActivity) (ListOrig != null ? ListOrig.getContext() : MainActivity.MainContext);
            Procedure.AggiornaLettureFile(riga, acti);
        } catch (Exception ex) {}

        return record;
    }

    /**
     * True only if a connection was obtained, after up to two waits in TentaRiconnessione, and a
     * statement could be created on it. The statement and the connection are closed again at once.
     */
    public static boolean IsConnect() {

        boolean connected_ = false;
        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            Connection connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                connected_ = true;
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                st.close();
                connect.close();
            }

        } catch (Exception e) {
            connected_ = false;
        }

        return connected_;
    }


    /**
     * Each entry is "name (..NKY_DEP)", for example "MAIN (..1)", and GetValList cuts out the
     * number after "(..". Unlike the listini, beni and causali lists, this one has no "--Nessuna
     * Selezione--" entry, so index 0 is the first warehouse.
     */
    public static  ArrayList<String> CaricaMagazzini(Context othis) {
        Connection connect = null;
        magazzino = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(Magazzino)) as Magazzino, NKY_DEP from MAGAZZINI order by NKY_DEP";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while (rs.next()) {
                    String val = rs.getString("Magazzino") + " (.." + rs.getString("NKY_DEP") + ")";
                    magazzino.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                magazzino.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            magazzino.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return magazzino;

    }

    /**
     * Same shape as CaricaMagazzini, with NKY_VLT as the number after "(..", ordered by that
     * number and with no placeholder entry.
     */
    public static  ArrayList<String> CaricaValute(Context othis) {
        Connection connect = null;
        valuta = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(valuta)) as valuta, NKY_VLT from VALUTE order by NKY_VLT";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while (rs.next()) {
                    String val = rs.getString("valuta") + " (.." + rs.getString("NKY_VLT") + ")";
                    valuta.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                valuta.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            valuta.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return valuta;

    }

    /**
     * A fixed list with no database access. Index 0 is the "--Nessuna Selezione--" placeholder,
     * followed by the three choices.
     */
    public static  ArrayList<String> CaricaTrasporto(Context othis) {
        trasporto = new ArrayList<>();
        try {
            String val = "--Nessuna Selezione--";
            trasporto.add(val);

            val = "Mittente";
            trasporto.add(val);
            val = "Vettore";
            trasporto.add(val);
            val = "Destinatario";
            trasporto.add(val);

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            trasporto.clear();
        }

        return trasporto;

    }

    /**
     * The placeholder is added only after the query has run, so index i ≥ 1 holds the (i−1)th list
     * in NKY_LIS order. On an error the whole list, placeholder included, is cleared.
     */
    public static  ArrayList<String> CaricaListini(Context othis) {
        Connection connect = null;
        listino = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(listino)) as listino, NKY_LIS from LISTINI order by NKY_LIS";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                listino.add(val);

                while (rs.next()) {
                    val = rs.getString("listino") + " (.." + rs.getString("NKY_LIS") + ")";
                    listino.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                listino.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            listino.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return listino;

    }

    public static  ArrayList<String> CaricaBeni(Context othis) {
        Connection connect = null;
        bene = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select CDS_ASPBEN as bene , NKY_ASPBEN from ASPETTO_ESTERIORE_BENI order by NKY_ASPBEN";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                bene.add(val);

                while (rs.next()) {
                    // Column labels are matched regardless of case, so "BENE" reads the alias
                    // bene.
                    val = rs.getString("BENE") + " (.." + rs.getString("NKY_ASPBEN") + ")";
                    bene.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                bene.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            bene.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return bene;

    }


    /**
     * Rows of CAUSALI_MAG ordered by NKY_CAUM, after the placeholder, in the same "text
     * (..number)" form that GetValList reads.
     */
    public static  ArrayList<String> CaricaCausali(Context othis) {
        Connection connect = null;
        causali = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(CDS_CAUM)) as causale, NKY_CAUM from CAUSALI_MAG order by NKY_CAUM ";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                causali.add(val);

                while (rs.next()) {
                    val = rs.getString("causale") + " (.." + rs.getString("NKY_CAUM") + ")";
                    causali.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                causali.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            causali.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return causali;

    }

    // RITORNA L'ULTIMO NUMERO GENERATO
    public static String AggiornaLettura(Context othis)
    {
        String ret = "";
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                // The stored procedure must return a result set with a codice column. If it
                // returns no result set, executeQuery throws and the method returns "" with an
                // error toast.
                String query = "exec RIT_NUMLETTURE";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                // Only the last row's codice is kept. With no rows, ret stays "" and the method
                // returns "".
                while(rs.next())
                {
                    ret = rs.getString("codice");
                }
                rs.close();
                st.close();
            }
            else
            {
                ret = "";
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = "";
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                // If the connection is still null, this throws NullPointerException, which the
                // empty catch absorbs. The same pattern appears in every finally block below.
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        String formatted_lettura = "";
        if (!ret.equals("")) {
            // The code is zero-padded to 20 digits: "57" becomes "00000000000000000057". This runs
            // outside the try, so a value that is not an int throws NumberFormatException to the
            // caller.
            int lettura_int = Integer.parseInt(ret);
            formatted_lettura = String.format("%020d", lettura_int);
        }
        return formatted_lettura;
    }

    // APRO NOMINATIVI
    public static boolean caricaNominativi(String tipoNominativo,ArrayList<String> listanom,Context othis){

        // This is always true, so the list is emptied on every call. After a failure, the caller
        // gets an empty or partial list together with false.
        if(listanom.size()>=0){
            listanom.clear();
        }

        boolean ret = true;
        String query = "";
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                // Query Creation
                if(tipoNominativo.equals("F")) {
                    query = "Select * from FORNITORI_ATT ";
                }
                else if(tipoNominativo.equals("C")) {
                    query = "Select * from CLIENTI_ATT ";
                }
                else if(tipoNominativo.equals("CF")) {
                    query = "Select * from DESTINATARI ";
                }
                else if(tipoNominativo.equals("IS")) {
                    query = "Select * from INDIRIZZI_SPEDIZIONE ";
                }

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                //Reading Information
                while (rs.next())
                {
                    String ragionesociale = "";
                    // IS rows carry their description in CDS_DESCR. The other three tables use
                    // CDS_CNT_RAGSOC.
                    if(tipoNominativo.equals("IS")) {
                        ragionesociale = rs.getString("CDS_DESCR");
                    }
                    else {
                        ragionesociale = rs.getString("CDS_CNT_RAGSOC");
                    }
                    listanom.add(ragionesociale);
                }
                rs.close();
                st.close();
            }
            else
            {
                ret = false;
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = false;
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                    if (!connect.isClosed())
                        connect.close();
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA True SE CI RIESCE
    public static boolean InsertTestata(String nome_lettura, String stato, String data_creazione , String utente_creazione, Context cont,boolean Stampa,String tipo_operazione,String Note_operazione)
    {
        boolean ret = true;
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                connect.setAutoCommit(false);
                String NOTE = Note_operazione.trim();
                // Notes are trimmed first. Anything longer than 500 characters is cut to its first
                // 499, so 600 characters become 499, while exactly 500 stays 500.
                if (!NOTE.equals(""))
                    if (NOTE.length() > 500)
                        NOTE = NOTE.substring(0,499);

                String query = "if exists(select NOME from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where NOME = ?) delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where NOME = ?; ";
                query += "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T]";
                query += "(NOME,STATO,DATA_CREAZIONE,UTENTE_CREAZIONE,STAMPA,TIPO_OPERAZIONE,NOTE)";
                // STAMPA is written as a literal 1 or 0, so there are eight placeholders in all.
                // The first two feed the exists/delete guard and the third is the inserted NOME,
                // which is why nome_lettura is bound three times.
                query += "values (?,?,?,?,";
                query += (Stampa ? "1" : "0");
                query += ",?,?)";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, nome_lettura);
                st.setString(2, nome_lettura);
                st.setString(3, nome_lettura);
                st.setString(4, stato);
                st.setString(5, data_creazione);
                st.setString(6, utente_creazione);
                st.setString(7, tipo_operazione);
                st.setString(8, NOTE);
                st.executeUpdate();
                // The delete of an existing header with the same name and the new insert are
                // committed together. On failure, the catch rolls back, so the old header stays.
                connect.commit();
                st.close();
            }
            else
            {
                ret = false;
                Toast.makeText(cont, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = false;
            Log.d("Errore", ex.toString());
            Toast.makeText(cont, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            try
            {
                // A rollback is tried only on an open connection. A failure there is ignored, and
                // the finally block still closes the connection.
                if (connect != null)
                    if (!connect.isClosed())
                        connect.rollback();
            }
            catch (Exception ignore) {}
        }
        finally {
            try
            {
                if (!connect.isClosed())
                    if (!connect.isClosed())
                        connect.close();
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA L'ID DELLA TESTATA RICAVANDOLO DA TABELLA
    public static int IdTestata(String nome_lettura,Context cont)
    {
        int ret = 0;
        Connection connect = null;
        try {

            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                // The table name has no database prefix here, so it is resolved in the
                // connection's default database, while InsertTestata names
                // ParmConfig.DBMxIntegrazione explicitly.
                String query = "select ID from gesListeMagazzino_T where NOME=? ";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, nome_lettura);
                ResultSet rs = st.executeQuery();
                // The last matching row wins. A result of 0 means no header with that name, no
                // connection, or an error.
                while(rs.next())
                {
                    // ID is read as a string and parsed, so a non-numeric value lands in the catch
                    // and gives 0.
                    ret = Integer.parseInt(rs.getString("ID"));
                }

                rs.close();
                st.close();
            }
            else
            {
                ret = 0;
                Toast.makeText(cont, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = 0;
            Toast.makeText(cont, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA La Quantità SE ESISTE, Altrimenti restituisce 0
    // ESISTENZA SE E' PRESENTE NEL MAGAZZINO SCELTO, DALLA TABELLA ARTICOLI_LETTI
    public static int ControlloEsistenza(Context c,final String codice_articolo,String Magazzino)
    {
        int ret = 0;
        Connection connect = null;
        try
        {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,connectionHelper);

            boolean trovato = false;
            int esistenza = 0;
            int totsomm = 0;
            if (connect != null)
            {
                String query = "";
                // The lookup tries barcode, then codice, then alias, and stops at the first query
                // that returns a row. An empty Magazzino searches every deposit, and a non-empty
                // one is bound as the second parameter.
                if (!Magazzino.equals(""))
                    query = "select top 1 esistenza from ARTICOLI_LETTI where barcode=? and deposito = ? order by codice asc";
                else
                    query = "select top 1 esistenza from ARTICOLI_LETTI where barcode=? order by codice asc";

                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, codice_articolo);
                if (!Magazzino.equals(""))
                    st.setString(2, Magazzino);
                ResultSet rs = st.executeQuery();
                while (rs.next())
                {
                    trovato = true;
                    // The quantity is truncated toward zero: "12.7" gives 12 and "-3.5" gives -3.
                    // A null esistenza makes parseDouble throw, so the method returns 0 and shows
                    // a toast.
                    esistenza = (int)Double.parseDouble(rs.getString("esistenza"));
                    totsomm = esistenza;
                }
                ret = totsomm;
                rs.close();
                st.close();

                if (!trovato)
                {
                    if (Magazzino.equals(""))
                        query = "select top 1 esistenza from ARTICOLI_LETTI where codice =? order by codice asc";
                    else
                        query = "select top 1 esistenza from ARTICOLI_LETTI where codice =? and deposito = ? order by codice asc";

                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();

                    st = connect.prepareStatement(query);
                    st.setString(1, codice_articolo);
                    if (!Magazzino.equals(""))
                        st.setString(2, Magazzino);
                    rs = st.executeQuery();
                    totsomm = 0;

                    while (rs.next())
                    {
                        trovato = true;
                        esistenza = (int)Double.parseDouble(rs.getString("esistenza"));
                        totsomm = esistenza;
                    }
                    ret = totsomm;
                    rs.close();
                    st.close();
                }

                if (!trovato)
                {
                    if (!Magazzino.equals(""))
                        query = "select top 1 esistenza from ARTICOLI_LETTI where alias =? and deposito = ? order by codice asc";
                    else
                        query = "select top 1 esistenza from ARTICOLI_LETTI where alias =? order by codice asc";

                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();

                    st = connect.prepareStatement(query);
                    st.setString(1, codice_articolo);
                    if (!Magazzino.equals(""))
                        st.setString(2, Magazzino);
                    rs = st.executeQuery();
                    totsomm = 0;

                    // This is the last fallback, so it does not set trovato. If nothing matches
                    // here, 0 is returned, just as for zero stock or an error.
                    while (rs.next())
                    {
                        totsomm = (int)Double.parseDouble(rs.getString("esistenza"));
                    }
                    ret = totsomm;
                    rs.close();
                    st.close();
                }
            }
            else
            {
                Toast.makeText(c, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = 0;
            Toast.makeText(c, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA IL NOME DEL MAGAZZINO CON IL NUMERO INDICATO
    public static String NomeMagazzino(Context c,String num_magazzino)
    {
        String ret = "";
        Connection connect = null;
        try
        {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,connectionHelper);

            if (connect != null) {
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                PreparedStatement st = connect.prepareStatement("select Magazzino from [MAGAZZINI] where [NKY_DEP] = ?");
                st.setString(1, num_magazzino);
                ResultSet rs = st.executeQuery();
                // The last matching row wins and the name is trimmed. With no match, the empty
                // string is returned. A null Magazzino value throws on trim and is caught.
                while (rs.next()) {
                    ret = rs.getString("Magazzino").trim();
                }
                rs.close();
                st.close();
            }
            else
            {
                Toast.makeText(c, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(c, "Errore: " + ex.toString(), Toast.LENGTH_LONG).show();
            ex.toString();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }

        return ret;
    }

    // APRE LA FINESTRA CHIEDENDO SE CONFERMARE LA CANCELLAZIONE DELLA RIGA
    public static void SmsElimina(final Context c, String messaggio, final ArrayList<RIGA_LETTURA> riga, final CustomAdapter myCustomerAdapter, final ArrayList<RIGA_LOTTO> riga_lotti)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Cancella riga");
        builder.setMessage("Sei sicuro di cancellare la riga con questi dati: " + messaggio + "?");

        // The button roles are swapped. The positive button is labelled NO and only closes the
        // dialog. The negative button, labelled SI, performs the deletion.
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (riga_lotti != null)
                {
                    // This runs before riga.remove because it needs the selected row while it is
                    // still in the list.
                    Procedure.Rimuovi_agg(c,riga.get(myCustomerAdapter.idselected),riga_lotti);
                }

                riga.remove(myCustomerAdapter.idselected);
                myCustomerAdapter.notifyDataSetChanged();

                // Setting -1 marks that no row is selected any more, since the old index now
                // points at a different row or past the end.
                myCustomerAdapter.idselected = -1;

                try
                {
                    // If c is not an AppCompatActivity, the cast throws and the file update is
                    // skipped without any message.
                    AppCompatActivity acti = (AppCompatActivity)c;
                    Procedure.AggiornaLettureFile(riga,acti);
                } catch (Exception ignore) {
                }

                dialog.dismiss();
            }
        });

        // This runs on every dismissal (either button or back), so the form is always re-enabled,
        // whether or not a row was deleted.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                try
                {
                    ((FormBase)c).SetDisattivato(false);
                }
                catch (Exception ex){ }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // CANCELLA LA TESTATA ED I DETTAGLI DALLA TABELLA IN BASE ALL'ID DELLA TESTATA
    // (un solo tentativo: se fallisce lo segnala con un messaggio)
    public static void CancellaRigheTesta(Context oThis,int id_testata)
    {
        boolean ret = true;
        Connection connect = null;
        // The loop ends after one pass: a missing connection or a failed delete shows its toast
        // and stops it, as a success does.
        while (ret) {
            try {
                ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
                connect = conStr.conectionclass();

                connect = Procedure.TentaRiconnessione(connect,conStr);

                if (connect != null)
                {
                    // Detail rows (_R) are deleted before the header (_T), in one batch. The id is
                    // an int, so concatenating it adds only digits.
                    query = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] where ID_TESTATA = " + String.valueOf(id_testata) + ";";
                    query += "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where ID = " + String.valueOf(id_testata);

                    if (connect.isClosed())
                        connect = conStr.conectionclass();

                    Statement st = connect.createStatement();
                    st.executeUpdate(query);

                    ret = false;
                    st.close();
                }
                else
                {
                    ret = false;
                    Toast.makeText(oThis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                ret = false;
                Log.d("Errore", "Errore: " + ex.toString());
                Toast.makeText(oThis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            finally {
                try {
                    if (!connect.isClosed())
                        if (!connect.isClosed())
                            connect.close();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Fa riprodurre il suono di 'Errore'.
     */
    public static void ErrorSound() {
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared. The call on null
            // then lands in the empty catch, and nothing plays.
            error = MediaPlayer.create(MainActivity.MainContext, R.raw.error);

            error.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // mp is the player that finished, so an older sound still releases itself even
                    // after error points at a newer player. The field is set to null either way.
                    mp.reset();
                    mp.release();
                    error = null;
                }
            });

            error.setVolume(1, 1);

            error.start();
        } catch (Exception ex) { }
    }

    /**
     * Fa riprodurre il suono di 'Ok'.
     */
    public static void OKSound() {

        try {
            // Same lifecycle as ErrorSound, with the ok sound and the ok field.
            ok = MediaPlayer.create(MainActivity.MainContext, R.raw.ok);

            ok.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                    ok = null;
                }
            });

            ok.setVolume(1, 1);

            ok.start();
        } catch (Exception ex) { }
    }


    /** Tenta Riconnessione a mano! (in certi casi serve far subito una riconnessione a mano)
     * @param connect
     * @param connectionHelper
     * @return
     */
    public static Connection TentaRiconnessione(Connection connect, ConnectionHelper connectionHelper) {
        // Primo tentativo di riconnessione:
        if (connect == null) {
            // Each retry first waits IntervalNet milliseconds (3000 by default) on the calling
            // thread and then asks the helper again, so an unreachable server costs two waits, 6
            // seconds by default. A connection that is already non-null is returned at once,
            // without waiting.
            try {
                SystemClock.sleep(Procedure.IntervalNet);
                connect = connectionHelper.conectionclass();  // Va in riconnessione prima!
            } catch (Exception ex) {

                // These toasts use MainActivity.MainContext because no Context is passed in.
                Toast.makeText(MainActivity.MainContext, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        // Ritenta Riconnessione (sicurezza):
        if (connect == null) {
            try {
                SystemClock.sleep(Procedure.IntervalNet);
                connect = connectionHelper.conectionclass();  // Va in riconnessione prima!
            } catch (Exception ex) {

                Toast.makeText(MainActivity.MainContext, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        return connect;   // La passa indietro!
    }

    /** Chiede conferma e richiama il metodo di pulizia della form corrente.
     *
     * @param Ripulisci : Quella corrente che va a ripulire a mano le sue mem occupate!
     * @param c
     * @param NoCancFileCrash : se true non cancella il file di crash
     */

    public static void CallRipulisci(Method Ripulisci, Context c, boolean NoCancFileCrash)
    {
        // Asks for confirmation before leaving the current form. The positive button is labelled
        // NO and only re-enables the form. The negative button, SI, deletes the crash files unless
        // NoCancFileCrash is true, and then runs Ripulisci on c.
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Annulla e Ritorna");
        builder.setMessage("Sei sicuro di voler Annullare e Ritornare?\n(Ogni Dato non processato verr\u00e0 perso)");
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FormBase f = (FormBase)c;
                    f.SetDisattivato(false);
                } catch (Exception ex) { }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The crash files are deleted first, so the saved rows are gone even if Ripulisci
                // then fails.
                if (!NoCancFileCrash) {
                    CancellaFileCrash(c);
                }
                CallRipulisci_ex(Ripulisci, c);
                dialog.dismiss();
            }
        });

        // A back press cancels the dialog, and this listener re-enables the form just as the NO
        // button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    FormBase f = (FormBase)c;
                    f.SetDisattivato(false);
                } catch (Exception ex) { }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    // Prosegue:
    private static void CallRipulisci_ex(Method Ripulisci, Context c) {
        try {
            // Ripulisci must be callable on c with no arguments. An exception it throws arrives
            // wrapped in InvocationTargetException, with the thrown exception in getCause.
            Ripulisci.invoke(c);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
            Toast.makeText(c, "Errore: " + e.toString() + "." + '\n' + e.getMessage(), Toast.LENGTH_SHORT).show();

        } catch (InvocationTargetException e) {

            e.printStackTrace();
            Toast.makeText(c, "Errore: " + e.toString() + "." + '\n' + e.getMessage(), Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {

            Toast.makeText(c, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Richiama il GarbageCollector, per liberare la memoria RAM.
     */
    public static void FreeMem() {
        // These calls only request finalization and collection; the runtime decides whether and
        // when to run them.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /** Sistema la stringa per Query
     * @param val
     * @return
     */
    public static String StringaRicSql(String val) {
        // Example: "l'arte, srl" becomes "l''arte srl". A null value throws NullPointerException.
        // Both patterns are plain characters, so replaceAll acts here like replace.
        return val.replaceAll("'","''").replaceAll(",","");
    }

    /**
     * Richiama lo scanner per la lettura del barcode.
     */
    public static void AvviaScan(IntentIntegrator intentIntegrator) {
        // initiateScan only starts the scanner activity; the code arrives later through the
        // activity's onActivityResult. So FreeMem runs before any result exists.
        intentIntegrator.setPrompt("Per il flash usa Volume Su");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setCaptureActivity(Capture.class);
        intentIntegrator.initiateScan();
        FreeMem();
    }

    /**
     * SAPERE!!! --> DA ATTIVARE NELLA FORM, LA SEGUENTE FUNZIONE:
     * protected void onActivityResult(int requestCode, int resultCode, Intent data)
     */
    public static void onActivityResult_ex(IntentResult intentResult, EditText txtcodice, int requestCode, int resultCode, Intent data, Context othis) {

        try {
            // parseActivityResult returns null for a request code that is not the scanner's, and
            // the incoming intentResult argument is overwritten either way. This method must only
            // receive the scanner's own result, because a null result makes the next check throw
            // outside any try.
            intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        // A cancelled scan also has null contents, so it ends in the camera message below too.
        if (intentResult.getContents() != null) {
            txtcodice.setText( intentResult.getContents());

            // Inserisci:
            if (txtcodice.getText().toString().length() > 0) {
                try {
                    FormBase f = (FormBase)othis;
                    f.inserisci(txtcodice);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                    Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                    toast1.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                    toast1.show();
                }
            } else {
                txtcodice.setText("");
                Toast toast = Toast.makeText(othis, "Codice Scansionato VUOTO!", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            txtcodice.setText("");
            Toast toast = Toast.makeText(othis, "Si sono verificati dei problemi con la Telecamera!", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Funzione per il formato della data nei campi EditText!!!
     * Bisogna passare il nome della variabile Campo Text che riguarda un campo data da riempire!
     * @param txtCampoData
     * @return
     */
    public static TextWatcher DataFormat(EditText txtCampoData) {

        return (new TextWatcher() {
            // current remembers the last text this watcher wrote, so the setText below, which
            // calls onTextChanged again, is recognised and ignored.
            private String current = "";
            // Fills the places not yet typed. Its eight characters line up with the eight digits
            // of ddMMyyyy.
            private String ddmmyyyy = "DDMMYYYY";
            // Only month and year are set on cal before its month length is read. Its other fields
            // keep the values from when the watcher was created.
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    if (clean.length() < 8) {
                        // Example: the digits "1203" become "1203YYYY", shown as "12/03/YYYY".
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        if (mon < 1) {
                            mon = 1;
                        } else if (mon > 12) {
                            mon = 12;
                        }
                        cal.set(Calendar.MONTH, mon - 1);
                        if (year<1900) {
                            year = 1900;
                        } else if (year>2100) {
                            year = 2100;
                        }
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012

                        day = (day < 1) ? 1 : (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE):day;
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    txtCampoData.setText(current);
                    txtCampoData.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /** Vedi resource URL, dentro una WebView
     * @param resourceId  : Esempio --> (R.raw.indicazioni)
     * @param extension   : Esempio --> "html"
     * @return
     */
    public static String getResourceURL(int resourceId, String extension, AppCompatActivity othis) {
        String result = "";
        try {

            String resName = othis.getResources().getResourceName(resourceId);

            int index = resName.indexOf("/");
            resName = resName.substring(0, index);

            index = resName.indexOf(":");
            String resType = resName.substring(index + 1);

            StringBuilder link = new StringBuilder(128);
            link.append("file:///android_res/");
            link.append(resType).append("/");
            link.append(othis.getResources().getResourceEntryName(resourceId));
            link.append(".").append(extension);
            result = link.toString();
        } catch (Exception ex) {

            Toast.makeText(othis, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }

        return result;
    }

    // ====================================================================================================================================
    // GESTIONE LOTTI E MATRICOLE BASE:
    // ====================================================================================================================================

    /**
     * Funzioni per Popolamento, lista dei lotti/matricole, usare con Context "othis" appena prima della chiamata alla Form relativa!
     * @param codice_articolo
     * @param quantita
     * @param Deposito
     * @param othis
     * @param view
     */
    public static void ApriLotti(String codice_articolo, int quantita, String tipo_elab, String Deposito, String Deposito_des, ArrayList<RIGA_LOTTO> riga_lotti, Context othis, Method AggiornaLotti_ex, String Deposito_arr, int id_ubicazione, View view)
    {

        // Opens the lot screen for one article. First, CTRL_LOTTI_ART needs a row with non-empty
        // data_gestione and tipo_lotto; otherwise the article is reported as not managing lots.
        // SCARICO and TRASFERIMENTO load the lots with esistenza of 0 or more, filtered by
        // Deposito when given and by id_ubicazione when locations are managed, then open
        // ScaricoLotti. CARICO and INVENTARIO open CaricoLotti with the lot type. Any other
        // tipo_elab opens nothing and leaves the form as it is.
        Connection connect = null;
        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            // Tentativi di riconnessione:
            connect = TentaRiconnessione(connect, connectionHelper);

            if (connect == null) {
                Toast.makeText(view.getContext(),"Manca la connessione!!!",Toast.LENGTH_LONG).show();
                FormBase f = (FormBase) view.getContext();
                f.SetDisattivato(false);
                return;
            }

            String query = "";
            String lotto_gestito = "";

            if (connect.isClosed())
                connect = connectionHelper.conectionclass();

            PreparedStatement ps = connect.prepareStatement("select data_gestione, tipo_lotto from CTRL_LOTTI_ART where codice_articolo=?");
            ps.setString(1, codice_articolo.replaceAll(",", ""));
            ResultSet rs = ps.executeQuery();

            // With several rows, the last qualifying one sets lotto_gestito. A row with either
            // field empty is ignored.
            while (rs.next()) {
                if (!rs.getString("data_gestione").equals("") && !rs.getString("tipo_lotto").equals(""))
                    lotto_gestito = rs.getString("tipo_lotto");
            }

            rs.close();
            ps.close();

            if (lotto_gestito.equals("")) {
                Toast.makeText(view.getContext(), "Questo Articolo NON GESTISCE\nLotti/Matricole!", Toast.LENGTH_LONG).show();
                FormBase f = (FormBase) view.getContext();
                f.SetDisattivato(false);
                return;
            }

            // SCARICO o Trasferimento:
            if (tipo_elab.equals("SCARICO") || tipo_elab.equals("TRASFERIMENTO")) {

                // (Carico gestito a parte!!!)

                if (!Deposito.equals("")) {

                    // Con Deposito:
                    // Gestisce lotti e matricole -- con o senza ubicazioni
                    if (ParmStandard.GesLotti.equals("1")) {
                        if (ParmStandard.GesUbicazioni.equals("1")) {
                            // Deposito only has its quotes doubled, while the article code goes
                            // through StringaRicSql, which also drops commas. id_ubicazione is an
                            // int, so only digits are added to the text.
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto,id_ubicazione " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and deposito = '" + Deposito.replace("'", "''") + "'" + " and esistenza >= 0" + " and id_ubicazione=" + String.valueOf(id_ubicazione) + " order by lotto";
                        } else {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and deposito = '" + Deposito.replace("'", "''") + "'" + " and esistenza >= 0 order by lotto";
                        }
                    } else {
                        query = "select ''";
                    }
                } else {

                    // Senza Deposito:
                    // Gestisce lotti e matricole -- con o senza ubicazioni
                    if (ParmStandard.GesLotti.equals("1")) {
                        if (ParmStandard.GesUbicazioni.equals("1")) {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto,id_ubicazione " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and esistenza >= 0" + " and id_ubicazione=" + String.valueOf(id_ubicazione) + " order by lotto";
                        } else {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and esistenza >= 0 order by lotto";
                        }
                    } else {
                        query = "select ''";
                    }
                }

                // Controllo connessione:
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                // =================================================
                Statement st = connect.createStatement();
                rs = st.executeQuery(query);
                // =================================================
                int id_ubic = 0;
                ArrayList<RIGA_LOTTO> lotti = new ArrayList<>();

                while (rs.next()) {

                    // Without location management, the id stays 0 for every lot.
                    if (ParmStandard.GesUbicazioni.equals("1"))
                        id_ubic = rs.getInt("id_ubicazione");

                    // The float columns are cast to int, which truncates toward zero: 2.9 becomes
                    // 2 and -0.5 becomes 0.
                    int Immagine = ValutaIMGLotto(( int ) rs.getFloat("esistenza"), ( int ) rs.getFloat("ordinato"), ( int ) rs.getFloat("impegnato"), ( int ) rs.getFloat("disponibile"));
                    lotti.add(new RIGA_LOTTO(codice_articolo, rs.getString("lotto"), rs.getString("creazione"), false, ( int ) rs.getFloat("esistenza"), ( int ) rs.getFloat("ordinato"), (int ) rs.getFloat("impegnato"), (int ) rs.getFloat("disponibile"), rs.getString("deposito"), rs.getString("ID_lotto"), Immagine, rs.getString("tipo_lotto"), id_ubic));
                }

                rs.close();
                st.close();

                if (lotti.size() > 0) {

                    // Ordina:
                    Collections.sort(lotti, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));

                    // Carica esistenti:
                    if (riga_lotti.size() == 0)
                        riga_lotti.addAll(lotti);
                } else {
                    Toast.makeText(view.getContext(), "Nessun Lotto/Matricola TROVATO\nper questo Articolo!", Toast.LENGTH_LONG).show();
                    FormBase f = (FormBase) view.getContext();
                    f.SetDisattivato(false);
                    return;  // Esce se "lotti" vuoto!
                }

                if (tipo_elab.equals("SCARICO")) {
                    //  Passa i parametri tramite "ScaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    ScaricoLotti.CaricaParam(lotti, riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, query, "", id_ubicazione);
                    Intent intent = new Intent(view.getContext(), ScaricoLotti.class);
                    view.getContext().startActivity(intent);
                } else {
                    //  Passa i parametri tramite "ScaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    ScaricoLotti.CaricaParam(lotti, riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, query, Deposito_arr, id_ubicazione);
                    Intent intent = new Intent(view.getContext(), ScaricoLotti.class);
                    view.getContext().startActivity(intent);
                }

            } else {

                // CARICO and INVENTARIO load no existing lots here. CaricoLotti receives
                // riga_lotti and the lot type read above.
                if (tipo_elab.equals("CARICO") || tipo_elab.equals("INVENTARIO")) {
                    // Passa i parametri tramite "CaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    CaricoLotti.CaricaParam(riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, lotto_gestito, id_ubicazione);
                    Intent intent = new Intent(view.getContext(), CaricoLotti.class);
                    view.getContext().startActivity(intent);
                }
            }

        } catch (Exception ex) {

            Toast.makeText(view.getContext(),
                    "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();

            // If the context is not a FormBase, the cast fails here too, and rethrow passes that
            // ClassCastException to the caller without a throws clause.
            FormBase f = null;
            try {
                f = (FormBase)view.getContext();
                f.SetDisattivato(false);
            } catch (Exception inner) {
                // Rilancia l'eccezione senza dichiararla
                throw rethrow(inner);
            }

        } finally {
            try {
                // Chiusura della connessione (per evitare problemi).
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ex) { }
        }
    }

    // Valuta il risultato di una certa riga, generando la relativa immagine! :
    public static int ValutaIMGLotto(int esistenza, int ordinato, int impegnato, int disponibilita) {
        // The order of the tests matters. Stock -1 gives ic_delete whatever else holds. Stock 0
        // with 5 available gives presence_busy, stock 5 with 0 available gives ic_help, 0 and 0
        // gives ic_lock_lock, and 5 and 5 gives presence_online.
        if (esistenza < 0)
            return android.R.drawable.ic_delete;
        else if (esistenza <= 0 && disponibilita > 0)
            return android.R.drawable.presence_busy;
        else if (esistenza > 0 && disponibilita <= 0)
            return R.drawable.ic_help;
        else if (esistenza <= 0 && disponibilita <= 0)
            return android.R.drawable.ic_lock_lock;
        else
            return android.R.drawable.presence_online;  // default
    }

    // ====================================================================================================================================
    // GESTIONE SEL
    // ====================================================================================================================================

    /**
     * Listener per il campo EditText del codice: alla pressione di Invio richiama "inserisci" della form.
     * @return
     */
    public static TextView.OnEditorActionListener CodiceListener(EditText txtcodice) {

        // Handles Enter from a hardware keyboard or a scanner that sends key events. Both key-down
        // and key-up are consumed, but only key-up runs the form's inserisci, so one press inserts
        // once, and an empty code field is ignored. Editor actions with no key event, such as the
        // soft keyboard's action button, return false and keep their default handling.
        return new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            event.setSource(32);
                            return true;
                        case KeyEvent.ACTION_UP:
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_ENTER: {

                                    // Laddove avviene la pressione del tasto (Enter):
                                    if (txtcodice.getText().toString().length() > 0) {
                                        try {


                                            FormBase f = (FormBase)(txtcodice.getContext());
                                            f.inserisci(v);

                                        } catch (NoSuchMethodException ex) {
                                            ex.printStackTrace();
                                            Toast toast1 = Toast.makeText(txtcodice.getContext(), "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                                            toast1.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(txtcodice.getContext(), "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    event.setSource(32);
                                    return true;
                                }
                                default:
                                    return true;
                            }
                        default:
                            break;
                    }
                }
                return false;
            }
        };
    }

    // La rende cliccabile solo se c'è qualche lotto selezionato!
    public static boolean CtrlLottiSEL(ArrayList<RIGA_LOTTO> riga) {
        // An empty list gives false.
        for (RIGA_LOTTO r : riga) {
            if (r.selezionato) return true;
        }
        return false;
    }

    /**
     * Rewrites the lot rows of the reading named nome_lettura in one transaction. Nothing happens,
     * and true is returned, when riga_lotti is empty or when a SCARICO has no selected lot.
     * Otherwise every existing lot row of that reading is deleted, and then each selected lot, or
     * every lot for CARICO, is inserted with quantity 1. Any error returns false, with a toast and
     * a rollback.
     */
    public static boolean InsertLottoMat( ArrayList<RIGA_LOTTO> riga_lotti, String nome_lettura, Context othis, String TipoOperaz) {
        boolean result = true;

        // Example: SCARICO with no lot selected writes nothing and returns true. CARICO writes
        // every lot, selected or not.
        if (riga_lotti.size() != 0 && (!TipoOperaz.equals("SCARICO") || CtrlLottiSEL(riga_lotti)) ) {
            ConnectionHelper connectionHelper;
            Connection connect = null;

            try {
                connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect,connectionHelper);

                connect.setAutoCommit(false);
                Statement st = connect.createStatement();
                if (connect != null) { // Controllo la connessione

                    // Every lot row attached to any detail row of this reading is deleted first,
                    // so the inserts below rebuild the set from riga_lotti alone.
                    String query = "delete from ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesLotti_ListeR] where ID_riga in (select R.id from [dbo].[gesListeMagazzino_R] R inner join [dbo].[gesListeMagazzino_T] T on R.ID_TESTATA = T.ID and T.NOME = '" + StringaRicSql(nome_lettura) + "')";
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    st.executeUpdate(query);

                    for (RIGA_LOTTO src : riga_lotti) {
                        if (src.selezionato || TipoOperaz.equals("CARICO") ) {
                            // INSERT ... SELECT writes one lot row for each detail row of the
                            // reading with the same trimmed article code and location id, each
                            // with quantity 1.
                            query = "insert into ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesLotti_ListeR] ([ID_RIGA],[lotto_matricola],[quantita],[id_lotto],[tipo_lotto]) select R.ID, '" + StringaRicSql(src.lotto_matricola) + "', 1, " + src.ID_lotto + ", ? from ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesListeMagazzino_R] R inner join ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesListeMagazzino_T] T on R.ID_TESTATA = T.ID WHERE ltrim(rtrim(R.CODICE_ARTICOLO)) = '" + StringaRicSql(src.codice_articolo) + "' and T.NOME = '" + StringaRicSql(nome_lettura) + "' and ID_UBICAZIONE=" + String.valueOf(src.id_ubicazione) + " ";
                            if (connect.isClosed())
                                connect = connectionHelper.conectionclass();
                            PreparedStatement psIns = connect.prepareStatement(query);
                            psIns.setString(1, String.valueOf(src.tipo_lotto));
                            psIns.executeUpdate();
                            psIns.close();
                        }
                    }



                    // The delete and the inserts are committed together. An exception before this
                    // point rolls them all back in the catch.
                    connect.commit();
                    st.close();
                } else {
                    Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    result = false;
                }

            } catch (Exception ex) {
                result = false;
                Log.d("Errore","Errore: " + ex.toString());
                Toast.makeText(othis,"Errore: " + ex.toString()+".\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();
                if (connect != null) { // Controllo la connessione
                    try {
                        if (!connect.isClosed())
                            connect.rollback();
                    } catch (Exception ignored) {}
                }
            } finally {
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ignored) {}
            }

        }
        return  result;
    }

    /**
     * Removes from riga_lotti every lot of the deleted row's article at the same location. Lots of
     * other articles, or of the same article at other locations, stay. Example: deleting A at
     * location 2 drops A's lots at 2 but keeps A's lots at 1.
     */
    public static void Rimuovi_agg(Context c, RIGA_LETTURA elim, ArrayList<RIGA_LOTTO> riga_lotti ) {
        if (riga_lotti.size() > 0) {
            try {

                ArrayList<RIGA_LOTTO> rec = new ArrayList<>();

                for (int i=0; i < riga_lotti.size(); i++) {
                    if (!riga_lotti.get(i).codice_articolo.equals(elim.codice_articolo) || riga_lotti.get(i).id_ubicazione != elim.id_ubicazione)
                        rec.add(riga_lotti.get(i));
                }

                // Clearing and refilling keeps the same list object, so anything else holding
                // riga_lotti sees the change.
                riga_lotti.clear();
                riga_lotti.addAll(rec);
            } catch (Exception e) {
                Toast.makeText(c,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds the full lot list for the form: first the previous lots of other articles or
     * locations, then all current lots for this article and location. The merged list goes to
     * aggiornaLottiEx, invoked on context_orig, which must take one ArrayList argument. If that
     * call fails, the method returns false and shows a toast on othis.
     */
    public static boolean AggiornaMatricole( final Context othis, final ArrayList<RIGA_LOTTO> lotti_attuali, final ArrayList<RIGA_LOTTO> lotti_prec, final Method aggiornaLottiEx, final Context context_orig, final String codice_articolo, final int id_ubicazione)
    {
        boolean ret = true;
        try
        {
            ArrayList<RIGA_LOTTO> lotti_agg = new ArrayList<>();

            for (RIGA_LOTTO src : lotti_prec) {
                if ( !src.codice_articolo.equals(codice_articolo) || src.id_ubicazione != id_ubicazione )
                    lotti_agg.add(src);
            }

            for (RIGA_LOTTO src : lotti_attuali) {
                lotti_agg.add(src);
            }

            aggiornaLottiEx.invoke(context_orig,lotti_agg);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    /**
     * Saves and closes the lot screen when the number of lots equals the quantity read. Any
     * difference, for example 3 lots for 5 units, asks first: SÌ saves and closes, NO keeps the
     * screen open, and every dismissal re-enables it. othis must be a FormBase.
     */
    public static void ConfermaLotti(final Context othis, final ArrayList<RIGA_LOTTO> lotti_attuali, final ArrayList<RIGA_LOTTO> lotti_prec, final int ContaQuantita, final int QtaPrec, final Method aggiornaLottiEx, final Context context_orig, final String codice_articolo, final int id_ubicazione)
    {
        if ( ContaQuantita == QtaPrec) {
            if (AggiornaMatricole(othis,lotti_attuali,lotti_prec,aggiornaLottiEx,context_orig,codice_articolo,id_ubicazione))
                ((FormBase) othis).Ritorna();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(othis);
            builder.setTitle("Controllo Input Lotti");
            builder.setMessage("Lotti/Matricole imputati INFERIORI alla Q.tà LETTA\nVuoi Proseguire?");
            builder.setPositiveButton("SÌ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean ret = AggiornaMatricole(othis,lotti_attuali,lotti_prec,aggiornaLottiEx,context_orig,codice_articolo,id_ubicazione);
                    dialog.dismiss();
                    if (ret)
                        ((FormBase) othis).Ritorna();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    ((FormBase) othis).SetDisattivato(false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Returns the index of the last entry whose "(..n)" value equals ParmStandard.Magazzino, or 0
     * when none does. Example: in ["MAIN (..1)", "B (..2)"], Magazzino "2" gives 1.
     */
    public static int GetMagazzinoSalvato(ArrayList<String> listamagazzini)
    {
        int ret = 0;

        for (int i=0; i<listamagazzini.size(); i++)
        {
            String spinner_precedente = listamagazzini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.Magazzino.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }

    /**
     * Index 0 of a CaricaListini list is the placeholder, so a missing match selects the
     * placeholder.
     */
    public static int GetListinoINV(ArrayList<String> listalistini)
    {
        int ret = 0;
        for (int i=0; i < listalistini.size(); i++) {
            String spinner_precedente = listalistini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.ListinoINV.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }

    /**
     * Same search as GetListinoINV, matched against ParmStandard.ListinoDEF.
     */
    public static int GetListinoDEF(ArrayList<String> listalistini)
    {
        int ret = 0;
        for (int i=0; i < listalistini.size(); i++) {
            String spinner_precedente = listalistini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.ListinoDEF.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }


    // Restituisce il testo che segue "(.." senza le parentesi chiuse
    public static String GetValList(String ValoreItem)
    {
        // "MAIN (..12)" gives "12". Without the marker, indexOf returns -1 and substring starts at
        // 2, so "--Nessuna Selezione--" gives "Nessuna Selezione--".
        return ValoreItem.substring(ValoreItem.indexOf("(..") +3).replace(")","");
    }

    /**
     * Colours the list rows by comparing the total quantity read for each article with the
     * quantity ordered: pink when below, yellow when above, green when equal. QuerySpec must
     * return CODICE_ARTICOLO and QUANTITA_ORDINATA. Totals add up every row of the article, so
     * rows A×2 and A×3 against an order of 5 both turn green. If the query fails, the lists stay
     * empty and nothing is coloured.
     */
    public static void ConfrontaOrdini(String QuerySpec, View view, ArrayList<RIGA_LETTURA> riga, ListView listaarticoli){

        ConnectionHelper connectionHelper;
        Connection connect = null;

        ArrayList<String> lista_codiciordini_articoli = new ArrayList<String>();
        ArrayList<Integer> lista_codiciordini_quantita = new ArrayList<Integer>();

        try{
            connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = TentaRiconnessione(connect,connectionHelper);
            if (connect != null) { // Controllo la connessione

                String query = QuerySpec;
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while(rs.next()) {
                    // Order codes are trimmed so they can equal the reading codes, which are
                    // compared as they are.
                    lista_codiciordini_articoli.add(rs.getString("CODICE_ARTICOLO").trim());
                    lista_codiciordini_quantita.add(rs.getInt("QUANTITA_ORDINATA"));
                }
                rs.close();
                st.close();
            } else
                Toast.makeText(view.getContext(), "Connessione SQL Fallita!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        //confrontiamo
        for (int i=0; i < riga.size(); i++){
            int quant_tot = 0;
            for (int j=0; j < lista_codiciordini_articoli.size(); j++) {
                if (riga.get(i).codice_articolo.equals(lista_codiciordini_articoli.get(j))) {
                    for (int k=0; k < riga.size(); k++) {
                        if (riga.get(k).codice_articolo.equals(lista_codiciordini_articoli.get(j)))
                            quant_tot += riga.get(k).quantita;
                    }

                    // getChildAt counts only the rows on screen, so the index is shifted by the
                    // first visible position. A row scrolled out of view gives null and keeps its
                    // colour.
                    View vista_riga = listaarticoli.getChildAt(i - listaarticoli.getFirstVisiblePosition());
                    if (vista_riga == null) break;
                    if ( quant_tot < lista_codiciordini_quantita.get(j))
                       vista_riga.setBackgroundColor(Color.rgb(254,184,194));
                    if ( quant_tot > lista_codiciordini_quantita.get(j))
                        vista_riga.setBackgroundColor(Color.YELLOW);
                    if ( quant_tot == lista_codiciordini_quantita.get(j))
                        vista_riga.setBackgroundColor(Color.GREEN);
                    // Conta solo la prima riga d'ordine corrispondente
                    break;
               }
            }
        }

    }

    /**
     * Returns the price list number of the customer in BollaConsegna.cod_cliente_scelto, or ""
     * when the customer is not found. Instead of a number, it returns a text starting with "Manca"
     * or "Errore" when there is no connection or an error. Both come back as the same String, so a
     * caller can tell them apart only by the text.
     */
    public static String ListinoClienteScelto() {
        String ret = "";
        String ListinoClie = "";

        ConnectionHelper connectionHelper;
        Connection connect = null;
        try{
                connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect,connectionHelper);

                String query = "select ltrim(rtrim(cast([NGB_LIS] as varchar(5)))) as listino from [CLIENTI_ATT] where [CKY_CNT]='" + StringaRicSql(BollaConsegna.cod_cliente_scelto) + "'";

                if (connect != null) { // Controllo la connessione
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    Statement st = connect.createStatement();
                    ResultSet rs = st.executeQuery(query);

                    while(rs.next()) {
                        ListinoClie = rs.getString("listino");
                    }

                    rs.close();
                    st.close();
                } else {
                    ret = "Manca la Connessione!!!";
                }
        } catch (Exception e) {
            ret = "Errore: " + e.toString()+".\n"+e.getMessage();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        if (ret.equals(""))
            ret = ListinoClie;

        return ret;
    }

    /**
     * Checks whether lot codice_lotto exists for the article, and in Magazzino when that is not
     * empty. With neither GesUbicazioni nor GesLotti set, the query returns no row and the answer
     * is false. With no connection the answer is true, and any error gives false.
     */
    public static boolean CTRLEsistenzaLotto(String codice_articolo, String codice_lotto, String Magazzino, Context othis, int id_ubicazione) {
        Boolean con_lotto = false;

        ConnectionHelper connectionHelper;
        Connection connect = null;
        try{
            connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = TentaRiconnessione(connect,connectionHelper);

            String query;
            boolean conDeposito = false;
            if (Magazzino.equals(""))
            {
                query = "select '' where 1 = 0";
                if (ParmStandard.GesUbicazioni.equals("1") || ParmStandard.GesLotti.equals("1"))
                    query = "select top 1 ID_lotto from [LOTTI_MATRICOLE_UBICAZIONI] where lotto = '" + StringaRicSql(codice_lotto) + "' and codice_articolo = ?";
            }
            else
            {
                query = "select '' where 1 = 0";
                if (ParmStandard.GesUbicazioni.equals("1") || ParmStandard.GesLotti.equals("1")) {
                    query = "select top 1 ID_lotto from [LOTTI_MATRICOLE_UBICAZIONI] where lotto = '" + StringaRicSql(codice_lotto) + "' and codice_articolo = ? and deposito = ?";
                    conDeposito = true;
                }
            }


            if (connect != null) { // Controllo la connessione
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();
                PreparedStatement st = connect.prepareStatement(query);
                // The no-row query is recognised by its exact text to decide whether to bind, so
                // both assignments above must keep this literal unchanged.
                if (!query.equals("select '' where 1 = 0"))
                    st.setString(1, codice_articolo);
                if (conDeposito)
                    st.setString(2, Magazzino);
                ResultSet rs = st.executeQuery();

                while(rs.next()) {
                    con_lotto = true;
                }

                rs.close();
                st.close();
            } else {
                Toast.makeText(othis,"Manca la Connessione!!!",Toast.LENGTH_SHORT).show();
                con_lotto = true;
            }
        } catch (Exception e) {
            Toast.makeText(othis, "Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        return con_lotto;
    }

    /**
     * Information dialog with a single OK button, placed in the negative slot, which only closes
     * it.
     */
    public static void MessaggioSys(Context c, String Titolo, String Messaggio)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(Titolo);
        builder.setMessage(Messaggio);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the stock figures for one article in deposit magazzino and year sAnno_rif. An empty
     * magazzino skips the query; the four figures then show 0 and the location views stay empty,
     * which is also what a deposit with no matching row gives. tvUbicazione and tvSubUbicazione
     * may be null.
     */
    public static void CambiaMagazzino(String magazzino, String codice_articolo, TextView tvEsistenza, TextView tvOrdinato, TextView tvImpegnato, TextView tvDisponibilita, TextView tvUbicazione, TextView tvSubUbicazione, String sAnno_rif, Context othis ){

        String sEsistenza = "0";
        String sOrdinato = "0";
        String sImpegnato = "0";
        String sDisponibilita = "0";
        String sUbicazione = "";
        String sSottoUbicazione = "";

        if (!magazzino.equals("")) {

            // dispo is esistenza + ordfor − ordcli, so 10 + 5 − 20 gives −5.
            String query = "select top 1 esistenza, ordfor, ordcli, (esistenza + ordfor - ordcli) as dispo, ubicazione, sottoubicazione from ARTICOLI_PROG_ANNO where codice='" + StringaRicSql(codice_articolo) + "' and deposito = ? and anno = ?";
            Connection connect = null;
            try {
                ConnectionHelper connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect, connectionHelper);

                if (connect != null) { // Controllo la connessione
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    PreparedStatement st = connect.prepareStatement(query);
                    st.setString(1, magazzino);
                    st.setString(2, sAnno_rif);
                    ResultSet rs = st.executeQuery();

                    while (rs.next()) {
                        sEsistenza = rs.getString("esistenza").trim();
                        sOrdinato = rs.getString("ordfor").trim();
                        sImpegnato = rs.getString("ordcli").trim();
                        sDisponibilita = rs.getString("dispo").trim();
                        // Objects.toString turns a null location into "" before trim is called.
                        sUbicazione = Objects.toString(rs.getString("ubicazione"), "").trim();
                        sSottoUbicazione = Objects.toString(rs.getString("sottoubicazione"), "").trim();
                    }

                    rs.close();
                    st.close();
                } else
                    Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(othis, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ignored) {
                }
            }
        }

        tvEsistenza.setText(sEsistenza);
        tvOrdinato.setText(sOrdinato);
        tvImpegnato.setText(sImpegnato);
        tvDisponibilita.setText(sDisponibilita);

        if (tvUbicazione != null) {
            tvUbicazione.setText(sUbicazione);
        }
        if (tvSubUbicazione != null){
            tvSubUbicazione.setText(sSottoUbicazione);
        }
        // Each negative value is shown in white on red and the others in black on white. For
        // example, −5 available turns the availability field red.
        if (Double.parseDouble(sEsistenza)<0) {
            tvEsistenza.setBackgroundColor(Color.RED);
            tvEsistenza.setTextColor(Color.WHITE);
        } else {
            tvEsistenza.setBackgroundColor(Color.WHITE);
            tvEsistenza.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sOrdinato)<0) {
            tvOrdinato.setBackgroundColor(Color.RED);
            tvOrdinato.setTextColor(Color.WHITE);
        } else {
            tvOrdinato.setBackgroundColor(Color.WHITE);
            tvOrdinato.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sImpegnato)<0) {
            tvImpegnato.setBackgroundColor(Color.RED);
            tvImpegnato.setTextColor(Color.WHITE);
        } else {
            tvImpegnato.setBackgroundColor(Color.WHITE);
            tvImpegnato.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sDisponibilita)<0) {
            tvDisponibilita.setBackgroundColor(Color.RED);
            tvDisponibilita.setTextColor(Color.WHITE);
        } else {
            tvDisponibilita.setBackgroundColor(Color.WHITE);
            tvDisponibilita.setTextColor(Color.BLACK);
        }
    }

    /**
     * Copies the row being edited into static fields of ModificaRiga, overwriting whatever an
     * earlier edit left there.
     */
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

    /**
     * Rewrites the rows of cod_articolo at location id_ubic_sel with the edited values and the new
     * location id_ubic_modificato, then merges them through SommaQuantEtic. Returns "" when it
     * proceeds. When locations are managed outside BD and two or more rows of the article already
     * sit at the new location, it changes nothing and returns "Riga non modificabile". Example:
     * A×2 at location 1 and A×3 at location 2; moving the first row to location 2 is allowed and
     * ends as one row A×5.
     */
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

                    // Rows are found by their old location id_ubic_sel and rewritten with the new
                    // one, id_ubic_modificato.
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

    /**
     * Returns "\n(Presenti Lotti/Matricole)" when riga_lotti holds any lot for the article of the
     * selected reading row, at any location, and "" otherwise. Streams need API 24, so on older
     * systems the result is always "". An idselected outside riga shows a toast and gives "".
     */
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

    /**
     * Same test as StringaLotti, but only lots marked as selected count, and the answer is a
     * boolean.
     */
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

    /**
     * Derives one character per byte of RetSerial's text, read as US-ASCII, with any non-ASCII
     * character becoming '?' first. Each byte is masked with one of four key entries, taken in
     * turn, and shifted right by one for entries 0 and 2 or left by one for entries 1 and 3. The
     * result plus 47 is mapped into digits and upper-case letters. CTRLAuthCode compares the code
     * with the one stored on the device.
     */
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

            // Values 58 to 64 are moved into the letters: 58 becomes 65 ('A') and 60 becomes 67
            // ('C').
            if (kk >= 58  && kk <= 64)  //I caratteri tra '9' e 'A' diventano lettere maiuscole
            {
                kk = (kk - 58) + 65;
            }

            // Together with the floor below, every character ends between '0' and 'Z'; for
            // example, 95 becomes 90 ('Z').
            if (kk > 90) //Non oltre 'Z'
            {
                kk = 90;
            }

            if (kk < 48) //Non sotto '0'
            {
                kk = 48;
            }


            PassCode = PassCode + (char) kk;

            // After entry 3 the key starts again at entry 0, so the fifth byte uses the same entry
            // as the first.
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

    /**
     * Reads the first line of the private file authcode.txt, trims it and compares it with
     * CalcPassCode; later lines are ignored. A missing or unreadable file, an empty first line, or
     * "@@@" from CalcPassCode all give false. The comparison is case-sensitive, and the computed
     * code is upper case.
     */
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

            // openFileInput reads from the app's private files directory. A missing file throws
            // FileNotFoundException, which sets salta.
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

        // Converts 400 dp to pixels and rounds: density 2.0 gives 800, and 1.5 gives 600.
        int pixels = (int) (400 * scale + 0.5f);

        vista.getLayoutParams().height = pixels;

        newfinestra.setCancelable(true);

        newfinestra.create();

        return newfinestra;

    }

    /**
     * Returns a device identifier followed by a fixed suffix. It tries, in order, four system
     * properties read through reflection, Build.SERIAL, Build.getSerial on API 26 and later, the
     * telephony device id, and finally ANDROID_ID in upper case. It moves to the next source while
     * the value is empty or "unknown". Before Build.getSerial it asks for READ_PHONE_STATE if that
     * is missing; requestPermissions returns at once, and the 5-second sleep blocks the calling
     * thread meanwhile.
     */
    public static String RetSerial()
    {

        String serial = "";

        try {

            Class<?> c = Class.forName("android.os.SystemProperties");

            // SystemProperties is not public API, so it is reached by name. The first argument of
            // invoke is ignored for this static method.
            Method get = c.getMethod("get", String.class);

            //Prova a prendere il seriale differenziando il parametro del seriale in funzione delle diverse marche tablet/smartphone
            serial = (String) get.invoke(c, "gsm.sn1");

            if (serial.equals("")) serial = (String) get.invoke(c, "ril.serialnumber");

            if (serial.equals("")) serial = (String) get.invoke(c, "ro.serialno");

            if (serial.equals("")) serial = (String) get.invoke(c, "sys.serialnumber");

            //Se ancora vuoto andare di full serial
            if (serial.equals("")) serial = Build.SERIAL;

            // Build.SERIAL can hold "unknown", which counts as empty here just like a null.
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

    /**
     * Hides the soft keyboard for the window that holds view. Flag 0 hides it however it was
     * shown.
     */
    public static void hideKeyboardFrom(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Saves the reading rows to the current function's crash files, and for BD, BC and BF also the
     * static lot list of that screen. OC, PX, OX and PR share the BC files, and any other function
     * writes nothing.
     */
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

    /**
     * Writes one line per row with the fields code;quantity;labels;price;location;id, for example
     * "ABC;2;0;4.5;SHELF A;3". A ';' or a line break inside the code or the location text would
     * shift the fields that LeggiMovimCrash reads back.
     */
    public static void ScriviRighe(String nomefile, ArrayList<RIGA_LETTURA> listalett, AppCompatActivity acti) {

        String record;

        record = "";

        FileOutputStream outputStreamWriter = null;

        try {

            // MODE_PRIVATE truncates an existing file, so each call replaces the previous
            // contents.
            outputStreamWriter = acti.openFileOutput(nomefile, Context.MODE_PRIVATE);

            if (listalett.size() > 0) {

                for (RIGA_LETTURA riga : listalett) {

                    // String.valueOf prints a price of 0 as "0.0", which Double.valueOf reads back
                    // without trouble.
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

    /**
     * Writes one line of 13 ';'-separated fields per lot, in the order LeggiLottiCrash reads them.
     * Each call replaces the file, and an empty list leaves it empty.
     */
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

    /**
     * Appends the rows saved by ScriviRighe to rigalett without clearing it first, so a list that
     * already holds rows gets the saved ones after them. Returns "OK", or "ERRORE: " followed by
     * the exception text.
     */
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

            // getFileStreamPath resolves the name inside the app's private files directory without
            // opening the file.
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
                // Lines are trimmed and blank ones skipped, so the empty file ScriviRighe writes
                // for an empty list reads back as no rows.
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

    /**
     * Reads the 13-field lines written by ScriviLotti and appends them to rigalett without
     * clearing it. A missing file returns "OK" with nothing added, and an exception gives "ERRORE:
     * " plus its text.
     */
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


    /**
     * Attaches CustomInputFilter with ValoreMin, plus FilterAdd when given, and a focus listener
     * to the field. That listener replaces any focus listener the field already had.
     */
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

    /**
     * Records an error as a new reading header. AggiornaLettura supplies the name, and
     * InsertTestata writes it with state "C", printing off, type "ER" and the error text as its
     * note, so the 500-character note rule applies. Returns "OK" or an "ERRORE:" text.
     */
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


    /**
     * Puts ValMin_ in place of an edit in a few cases, so the field does not end up blank, at or
     * below zero, or non-numeric. Example with minimum "1": deleting the only character of "5"
     * puts "1" in its place.
     */
    public static class CustomInputFilter implements InputFilter {

        String ValMin_="1";
        public CustomInputFilter(String ValMin){
            this.ValMin_=ValMin;
        }

        /**
         * The returned text replaces only the part being edited (source from start to end), not
         * the whole field; null keeps the edit as typed.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {

            String retval=null;

            String dest_ = dest.toString();

            // A blank field counts as 0, so the ≤ 0 branch below handles it.
            if (dest_.equals("")) {
                dest_="0";
            }

            String source_ = source.toString();
            int LenDest=dest_.length();
            try {
                double diDest = Double.parseDouble(dest_);

                // With a minimum other than "0", any edit made while the field holds 0 or less is
                // replaced by the minimum.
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
                // Field text that is not a number, such as "." or "-", also gives ValMin_.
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
            // The pattern is tested against dest, the text before this edit, so one more character
            // gets in once the limit is reached. With (5,3), dest may hold up to 4 integer digits
            // and 2 decimals; a fifth digit can still be typed, and after that every insertion is
            // refused.
            mPattern = Pattern.compile("[0-9]{0,"+(num_prima_dizero-1)+"}+((\\.[0-9]{0,"+(num_dopo_dizero-1)+"})?)||(\\.)?");

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the typed characters, and null keeps them.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }

    // Rilancia un'eccezione (anche checked) senza dichiararla
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // At a call written as throw rethrow(x), T is inferred as RuntimeException, so the
        // compiler needs no throws clause. The cast is erased at run time, so the exception passed
        // in, checked or not, propagates unchanged.
        throw (T) t;
    }
}
