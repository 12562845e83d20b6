package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class Procedure {
    private static final int REQUEST_CODE = 101;
    public static final int SINGLE_CHOICE = android.R.layout.simple_list_item_single_choice;//Single choice
    public static String query;
    public static ArrayList<String> magazzino = null;
    public static ArrayList<String> valuta = null;
    public static ArrayList<String> trasporto = null;
    public static ArrayList<String> listino = null;
    public static ArrayList<String> bene = null;
    public static ArrayList<String> causali = null;
    public static boolean eliminariga = false;
    public static Contesto CONTESTO = new Contesto();
    public static String ParmString1 = "";
    public static String ParmString2 = "";
    public static Calendar ParmCalendar1 = null;
    public static Calendar ParmCalendar2 = null;
    public static int ParmInt1 = 0;
    public static int ParmInt2 = 0;
    public static MediaPlayer error = null;
    public static MediaPlayer ok = null;
    private static String magazzino_sel = "";
    public static int IntervalNet = 3000;

    //Ordinamento delle righe lotto per codice articolo
    public static Comparator<RIGA_LOTTO> CompArticolo = new Comparator<RIGA_LOTTO>() {
        @Override
        public int compare(RIGA_LOTTO u1, RIGA_LOTTO u2) {
            return u1.codice_articolo.compareTo(u2.codice_articolo);
        }
    };

    //Ordinamento delle righe lotto per lotto/matricola
    public static Comparator<RIGA_LOTTO> CompLotto = new Comparator<RIGA_LOTTO>() {
        @Override
        public int compare(RIGA_LOTTO u1, RIGA_LOTTO u2) {
            return u1.lotto_matricola.compareTo(u2.lotto_matricola);
        }
    };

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

    public static Boolean checkDateFormat(String date) {
        if (date == null || !date.matches("^(1[0-9]|0[1-9]|3[0-1]|2[0-9])/(0[1-9]|1[0-2])/[0-9]{4}$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            format.parse(date);
            return true;
        } catch (ParseException | java.text.ParseException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
    public static void FormattaData(CharSequence s, int start, int before, int count, EditText txtData)
    {
        String clean;
        String cleanC;
        if (!s.toString().equals(ParmString1))
        {
            clean = s.toString().replaceAll("[^\\d.]|\\.", "");//Evita i separatori
            cleanC = ParmString1.replaceAll("[^\\d.]|\\.", "");

            int cl = clean.length();
            int sel = cl;
            for (int i = 2; i <= cl && i < 6; i += 2) {
                sel++;
            }

            //Se le cifre non sono cambiate il cursore torna indietro di una posizione
            if (clean.equals(cleanC)) sel--;

            //Data incompleta: completa con la maschera, altrimenti corregge giorno, mese e anno
            if (clean.length() < 8){
                clean = clean + ParmString2.substring(clean.length());
            }
            else
            {
                int day  = Integer.parseInt(clean.substring(0,2));
                int mon  = Integer.parseInt(clean.substring(2,4));
                int year = Integer.parseInt(clean.substring(4,8));
                mon  = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                ParmCalendar1.set(Calendar.MONTH, mon-1);
                year = (year<1900)?1900:(year>2100)?2100:year;
                ParmCalendar1.set(Calendar.YEAR, year);

                day = (day > ParmCalendar1.getActualMaximum(Calendar.DATE))? ParmCalendar1.getActualMaximum(Calendar.DATE):day;
                clean = String.format("%02d%02d%02d", day, mon, year);
            }

            clean = String.format("%s/%s/%s", clean.substring(0, 2),
                    clean.substring(2, 4),
                    clean.substring(4, 8));

            sel = sel < 0 ? 0 : sel;
            ParmString1 = clean;

            txtData.setText(ParmString1);
            txtData.setSelection(sel < ParmString1.length() ? sel : ParmString1.length());
        }
    }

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
                    if ( !rs.getString("cod_ubicazione").equals("") ) {
                        //ottiene il campo "cod_ubicazione" senza il carattere finale "; ".
                        cod_ubic = rs.getString("cod_ubicazione").substring(0, rs.getString("cod_ubicazione").lastIndexOf("; "));
                    }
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

    public static void inserisci (View view, EditText txtcodice, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, String msg_err, ArrayList<String> query_specifica, boolean RichiediEtichetta) throws NoSuchMethodException {
        ArrayList<String> trovato;
        String ricerca = txtcodice.getText().toString();

        if ( !ricerca.matches("") ) { //Controlla se dopo ogni codice c'è una enter e la toglie
            if ( ricerca.charAt(ricerca.length()-1) == ( '\n' ) ) {
                ricerca = ricerca.subSequence(0,ricerca.length()-1).toString();
            }

            trovato = cercaarticolo(ricerca,query_specifica, view.getContext(), Procedure.class.getMethod("inserisci_ex", ArrayList.class, EditText.class, EditText.class, EditText.class, EditText.class, ArrayList.class, CustomAdapter.class, View.class, String.class, boolean.class), txtcodice, txtquantita, txtprezzo, txtetichetta,riga,myCustomerAdapter,view,msg_err,RichiediEtichetta);  //Trovato conterrà i risultati della ricerca

            if (!trovato.get(1).equals("DESCRIZIONE") && !trovato.get(1).equals("COD_STR")) { //Le ricerche per descrizione o con wildcards non vengono inserite qui
                inserisci_ex(trovato, txtcodice, txtquantita, txtprezzo, txtetichetta, riga, myCustomerAdapter, view, msg_err,RichiediEtichetta);
            }
        }
        else { //Codice vuoto: riattiva il form
            try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
        }
    }

    public static void inserisci_ex (ArrayList<String> trovato, EditText txtcodice, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, View view, String msg_err, boolean RichiediEtichetta){
        try {
            if(!trovato.get(0).equals("")) { //Controlla se in inserisci è stato ricevuto un codice articolo valido
                if (txtetichetta == null)  //Se il campo txtetichetta è disabilitato aggiunge direttamente l'articolo nella riga
                {
                    if (txtprezzo == null) //Se il campo prezzo è disabilitato
                    {
                        if (ParmStandard.GesUbicazioni.equals("1") && (CONTESTO.FunzioneCorrente.equals("BC") || CONTESTO.FunzioneCorrente.equals("BF") || CONTESTO.FunzioneCorrente.equals("INV") )) {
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

    public static void RichiestaEtichette(EditText txtetichetta, EditText txtquantita , EditText txtprezzo, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, ArrayList<String> trovato, View view,EditText txtcodice){
        //per abilitare o bypassare la richiesta delle etichette
        boolean ConRichiesta=true;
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
            qtaEtic= ( txtetichetta.getText().toString().trim().equals("") ) ? 0 : Integer.parseInt( txtetichetta.getText().toString().trim() );
        }
        int qtaLett= ( txtquantita.getText().toString().trim().equals("") ) ? 0 :  Integer.parseInt( txtquantita.getText().toString().trim() ) ;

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

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try { ((FormBase) view.getContext()).SetDisattivato(false); } catch (Exception td) {}
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

}
