/*
 * Lists the goods lines entered for a warehouse load, either matched against the supplier orders
 * picked on the CaricoMerce screen or, in the no-order mode, without any order check. Show saves
 * the calling activity and the no-order flag in static fields, then starts the activity. onCreate
 * reads the chosen warehouse and orders from CaricoMerce's static widgets, builds an SQL filter
 * from those orders, binds the views, and reloads rows and lots saved in crash files. Entered rows
 * live in the static lists riga and riga_lotti, which are shared with Procedure and the dialogs it
 * opens. The flag Disattivato makes handlers ignore clicks while another action is running; some
 * paths leave it set, and a later callback or another screen clears it.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

public class CaricoMerceRighe extends AppCompatActivity implements FormBase, MagDetachChanges {

    /**
     * Calling activity set by Show. onCreatePanelView casts it to FormBase,
     * procediConGenerazioneBf passes it on, and Ritorna sets it back to null.
     */
    public static AppCompatActivity context_orig=null;

    private Button bt_scan;
    private EditText txtcodice;
    private EditText txtquantita;
    private EditText txtetichetta;
    private Button btnConfronta;
    private EditText txtprezzo;
    TextView TotQTA;
    public  String Magazzino_des="";
    public static String Magazzino_sel="";
    /**
     * OR-joined SQL condition with one group per selected order, built in onCreate; empty in
     * no-order mode.
     */
    public static String numero_ord_for="";
    public static  String cod_articolo = "";
    public static  String des_articolo = "";
    /**
     * Filled by InfoArticolo from the selected row just before InfoArticoloCaricoMerce opens.
     */
    public static  int quant_articolo_somma = 0;
    public static  int etic_articolo_somma = 0;
    /**
     * Copy of numero_ord_for that goes into the SITUA_ORDINATO filters in confronta and inserisci.
     */
    public static String num_of_conf ="";
    private ArrayList<String> totorfor;
    CustomAdapter myCustomerAdapter=null;
    private ListView listaarticoli;
    private TextView prezzo;
    public static  Context context=null;
    /**
     * Static so that Procedure helpers and other screens can work on the same rows; Ripulisci sets
     * it to null and onCreate recreates it.
     */
    public static ArrayList<RIGA_LETTURA> riga;
    public static  ArrayList<RIGA_LOTTO> riga_lotti;
    private ArrayList<String> query_specifica=null;
    /**
     * Set by Show from CaricoMerce.checksenzaof; true means rows are not checked against orders.
     */
    public static boolean SenzaOF =false;
    /**
     * Busy lock: handlers return at once while it is true.
     */
    public boolean Disattivato=false;

    @Override
    public void SetDisattivato(boolean val) {
        Disattivato=val;
    }

    /**
     * Passes the reflected Ritorna method and this activity to Procedure.CallRipulisci. Any
     * failure, including a missing method, releases the lock and shows the error.
     */
    public void  onBackPressed_ex(View view) {
        if (Disattivato)
            return;
        try {
            Procedure.CallRipulisci(CaricoMerceRighe.class.getMethod("Ritorna"), CaricoMerceRighe.this, false );
        } catch (NoSuchMethodException e) {
            Disattivato=false;
            Toast.makeText(this,
                    "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            Disattivato=false;
            Toast.makeText(this,
                    "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        //disattivato..usare il proprio btnback
    }

    @Override
    public void Ritorna() {
        Ripulisci();
        try {
            context_orig=null;
            finish();
        }catch (Exception e) {
            Disattivato=false;
            Toast.makeText(this,
                    "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * CaricoMerce.checksenzaof must already be set up, because it is read here before the intent
     * is sent.
     */
    public static void Show(AppCompatActivity context) {
        context_orig=context;
        if(CaricoMerce.checksenzaof.isChecked()){
            SenzaOF = true;
        }else{
            SenzaOF = false;
        }
        Intent intent = new Intent(context, CaricoMerceRighe.class);
        context.startActivity(intent);
    }
    TextView tvCodice, tvQuantita, tvEtichetta;
    ImageButton btnBack;

    /**
     * Detaches the adapter and empties and nulls every list. The static lists stay null until
     * onCreate builds new ones.
     */
    public void Ripulisci() {
        try {
            if (listaarticoli != null) {
                listaarticoli.setAdapter(null);
                listaarticoli = null;
            }
            if (totorfor!= null) {
                totorfor.clear();
                totorfor = null;
            }
            if(myCustomerAdapter!=null){
                myCustomerAdapter=null;
            }
            if(query_specifica!=null){
                query_specifica.clear();
                query_specifica=null;
            }
            if(riga!=null){
                riga.clear();
                riga=null;
            }
            if(riga_lotti!=null){
                riga_lotti.clear();
                riga_lotti=null;
            }
        }catch (Exception e) {
            Toast.makeText(this,
                    "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Disattivato=false;
        Procedure.onActivityResult_ex(null, txtcodice,  requestCode,resultCode,data,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*removes top bar*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_carico_merce_righe);

        context = this;

        // Drops lists that an earlier instance may have left in the static fields before new ones
        // are made.
        Ripulisci();

        riga = new ArrayList<RIGA_LETTURA>();
        riga_lotti = new ArrayList<RIGA_LOTTO>();
        query_specifica = new ArrayList<String>();

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(false);

        //IMPOSTO IL TITOLO IN BASE SE UTILIZZARE BOLLA O OF
        if (ParmStandard.CreaOfnoBF.equals("1")) {
            //UTILIZZERA' IL TITOLO OF ACQUISTO
            myActionBar.setTitle(R.string.OF_ACQUISTO);;
        }
        else {
            myActionBar.setTitle(R.string.DDT_ACQUISTO);
        }

        final String tempmag=String.valueOf(CaricoMerce.spinnermagazzino.getSelectedItem());
        // Example: the spinner text "Main (..01)" gives the code "01" here and the description
        // "Main" on the next line. Text without "(.." makes substring throw.
        Magazzino_sel= tempmag.substring(tempmag.indexOf("(..")+3).replace(")","");
        Magazzino_des= tempmag.substring(0,tempmag.indexOf("(..")).trim();


        if (!SenzaOF) {
            numero_ord_for = "";
            totorfor = CaricoMerce.listaordinifornitori;
            // Each entry must hold a "section/number" token, a space and a date token; otherwise
            // the split indexes throw. For example, "2/15 x" becomes (NUMERO=15 and SEZIONALE=2
            // and DATA='x'), and a second entry is added after " OR ".
            for (int i = 0; i < totorfor.size(); i++) {
                String[] Tokens = totorfor.get(i).split(" ");
                String[] Tokens2 = Tokens[0].split("/");
                String databf = "'"+Tokens[1]+"'";
                String Sezbf = Tokens2[0];
                String Numbf = Tokens2[1];
                String tempquery = "(NUMERO=" + Numbf + " and SEZIONALE=" + Sezbf + " and DATA=" +databf+")";
                if (numero_ord_for.length() == 0)
                    numero_ord_for = tempquery;
                else
                    numero_ord_for = numero_ord_for + " OR " + tempquery;
            }

            num_of_conf = numero_ord_for ;
        } else {
            numero_ord_for = "";
            num_of_conf="";
        }

        //inizializzo il controllo sulla lista
        TotQTA = (TextView) findViewById(R.id.TotQTA);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        listaarticoli = (ListView) findViewById(R.id.listaarticoli);
        txtcodice = (EditText) findViewById(R.id.txtcodice);
        btnConfronta = (Button) findViewById(R.id.btnConfronta);
        txtquantita = (EditText) findViewById(R.id.txtquantita);
        txtetichetta = (EditText) findViewById(R.id.txtetichetta);
        txtprezzo = (EditText) findViewById(R.id.txtprezzo);
        prezzo=(TextView) findViewById(R.id.prezzo);
        // With no orders there is nothing to compare, so the button is disabled and the price
        // field is shown; with orders the price field is hidden.
        if (SenzaOF) {
            btnConfronta.setEnabled(false);
        } else {
            txtprezzo.setVisibility(View.GONE);
            prezzo.setVisibility(View.GONE);
        }
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvQuantita = (TextView) findViewById(R.id.tvQuantita);
        tvEtichetta = (TextView) findViewById(R.id.tvEtichetta);

        /* *** COLLEGA LA LISTA (di videata) AL CUSTOMERADAPTER (classe creata da noi) *** */
        myCustomerAdapter = new CustomAdapter(this, riga,0,listaarticoli);
        listaarticoli.setAdapter(myCustomerAdapter);

        tvCodice.setTextColor(Color.parseColor("red"));
        tvQuantita.setTextColor(Color.parseColor("red"));
        tvEtichetta.setTextColor(Color.parseColor("red"));

        // start scanner on button press
        bt_scan = (Button) findViewById(R.id.bt_scan);
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Disattivato)
                    return;
                try {
                    // The lock covers only the launch of the scanner; onActivityResult also clears
                    // it when the result arrives.
                    Disattivato = true;
                    final IntentIntegrator integrator = new IntentIntegrator(CaricoMerceRighe.this);
                    Procedure.AvviaScan(integrator);
                    Disattivato = false;
                }
                catch (Exception e) {
                    Disattivato=false;
                    Toast.makeText(bt_scan.getContext(),
                            "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });



        listaarticoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view,final int position,long id){
                if (Disattivato)
                    return;
                Disattivato = true;
                view.setSelected(true);
                myCustomerAdapter.idselected = position;
                myCustomerAdapter.notifyDataSetChanged();
                Disattivato = false;
            }
        });


        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));

        // Default values: quantity 1, labels 0, price 0. Only the price field gets a
        // ControlloDecimali(9, 1) check.
        Procedure.FormattaEditNumero(txtquantita,"1", null);
        Procedure.FormattaEditNumero(txtetichetta,"0",  null);
        Procedure.FormattaEditNumero(txtprezzo,"0",  new Procedure.ControlloDecimali(9, 1));

        // Reloads rows saved after a crash into riga. Any result other than "OK" only shows a
        // warning, and the screen still opens.
        if (!Procedure.LeggiMovimCrash(getString(R.string.FILE_CRASH_BF), riga, this,myCustomerAdapter).equals("OK"))  {
            Toast.makeText(this, "Si sono verificati dei problemi in fase\ndi recupero Righe Inserite", Toast.LENGTH_SHORT).show();
        }
        if (!Procedure.LeggiLottiCrash(getString(R.string.LOTTI_CRASH_BF), riga_lotti, this).equals("OK"))  {
            Toast.makeText(this, "Si sono verificati dei problemi in fase\ndi recupero Lotti/Matricole Inseriti", Toast.LENGTH_SHORT).show();
        }

        txtcodice.requestFocus();
    }



    /**
     * Releases the caller's lock once this activity builds its panel. context_orig must be
     * non-null and must implement FormBase.
     */
    @Override
    public   View onCreatePanelView(int featureId)  {
        ((FormBase)context_orig).SetDisattivato(false);
        return  super.onCreatePanelView(featureId);
    }


    /**
     * Recomputes the totals first, then compares riga with the SITUA_ORDINATO rows of the selected
     * orders.
     */
    public void confronta(View CurrView){
        if (Disattivato)
            return;
        Disattivato=true;
        SommaQuantEtic();
        Procedure.ConfrontaOrdini("Select * from SITUA_ORDINATO where " + num_of_conf + " " ,  CurrView, riga, listaarticoli);
        Disattivato=false;
    }


    @Override
    public void inserisci(View CurrView) throws NoSuchMethodException {

        if(txtquantita.getText().toString().equals(""))    {  //quantita a zero
            Toast.makeText(CaricoMerceRighe.this, "La quantità deve essere maggiore di 0!!!",
                Toast.LENGTH_LONG).show();
            txtquantita.setText("1");
            txtetichetta.setText("0");
            txtprezzo.setText("0");
            txtcodice.setText("");
            return;
        }

        if (Disattivato)
            return;
        Disattivato=true;

        // recupero dati dalle caselle
        String ricerca= txtcodice.getText().toString();
        if(ricerca.matches("")) {
            Disattivato=false;
            return;
        }

        if (SenzaOF) {
            Procedure.inserisci(CurrView, txtcodice, txtquantita, txtprezzo, txtetichetta, riga,
                    myCustomerAdapter, "Articolo non presente in Anagrafica! Articolo non inserito!",
                    null, false);
            return;
        }

        // Drops a single trailing newline before the text goes into the queries; the no-order path
        // above gets the text unchanged.
        if (ricerca.charAt(ricerca.length() - 1) == '\n')
                ricerca=ricerca.subSequence(0,ricerca.length()-1).toString();

        // Five lookups in index order: exact barcode, exact code, exact alias, substring on
        // barcode, code, alias or description, and substring on code with ART_STR<>0. The join and
        // num_of_conf limit each one to articles in the selected orders.
        query_specifica.clear();
        query_specifica.add(0,"Select TOP 1 L.codice as codice from ARTICOLI_LETTI L inner join SITUA_ORDINATO O ON L.codice = O.CODICE_ARTICOLO where L.barcode = '"+ Procedure.StringaRicSql(ricerca) +"' and ("+num_of_conf+") order by L.codice asc");
        query_specifica.add(1,"Select TOP 1 L.codice as codice from ARTICOLI_LETTI L inner join SITUA_ORDINATO O ON L.codice = O.CODICE_ARTICOLO where L.codice = '"+ Procedure.StringaRicSql(ricerca) +"' and ("+num_of_conf+") order by L.codice asc");
        query_specifica.add(2,"Select TOP 1 L.codice as codice from ARTICOLI_LETTI L inner join SITUA_ORDINATO O ON L.codice = O.CODICE_ARTICOLO where L.alias = '"+ Procedure.StringaRicSql(ricerca) +"' and ("+num_of_conf+") order by L.codice asc");
        query_specifica.add(3,"select distinct L.codice, L.descrizione from [ARTICOLI_LETTI] L inner join SITUA_ORDINATO O ON L.codice = O.CODICE_ARTICOLO where (L.barcode like '%"+ Procedure.StringaRicSql(ricerca) +"%'  or L.codice like '%"+ Procedure.StringaRicSql(ricerca) +"%'  or L.alias like '%"+ Procedure.StringaRicSql(ricerca) +"%'  or L.descrizione like '%"+ Procedure.StringaRicSql(ricerca) +"%' )  and ("+num_of_conf+") order by L.codice ");
        query_specifica.add(4,"select distinct [codice], [descrizione] from [ARTICOLI_LETTI] L inner join SITUA_ORDINATO O ON L.codice = O.CODICE_ARTICOLO where codice like '%"+ Procedure.StringaRicSql(ricerca) +"%' AND ART_STR<>0 and ("+num_of_conf+") ORDER BY codice asc");
        String msg_err = "Articolo non presente negli Ordini Selezionati! Articolo non inserito!";
        // cercaarticolo receives inserisci_ex as a reflected callback. For the DESCRIZIONE and
        // CODPARZ result types it is left to that callback; for every other type it is called
        // directly on the next line.
        ArrayList<String> trovato = Procedure.cercaarticolo(ricerca, query_specifica,this, CaricoMerceRighe.class.getMethod("inserisci_ex", ArrayList.class, EditText.class, EditText.class, EditText.class, EditText.class, ArrayList.class,CustomAdapter.class, View.class, String.class, boolean.class), txtcodice, txtquantita, txtprezzo, txtetichetta, riga, myCustomerAdapter, CurrView, msg_err,false);
        if (!trovato.get(1).equals("DESCRIZIONE") && !trovato.get(1).equals("CODPARZ"))
            inserisci_ex(trovato, txtcodice, txtquantita,txtprezzo,txtetichetta,riga,myCustomerAdapter, CurrView, msg_err,false);

    }

    /**
     * trovato.get(0) holds the code found, where an empty string means not found, and
     * trovato.get(1) holds the kind of match. BARCODE and ALIAS matches are confirmed straight
     * away and release the lock; other matches go to RichiestaEtichette, which is not followed
     * here by releasing the lock.
     */
    public void inserisci_ex(ArrayList <String> trovato,EditText txtcodice,EditText txtquantita,EditText txtprezzo,EditText txtetichetta, ArrayList<RIGA_LETTURA> riga,CustomAdapter myCustomerAdapter, View CurrView, String msg_err, boolean RichiediEtichetta) {
        if (!trovato.get(0).equals("")) {
            if (trovato.get(1).equals("BARCODE") || trovato.get(1).equals("ALIAS")) {
                Procedure.ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta, txtcodice, CurrView);
                Disattivato = false;
            } else
                Procedure.RichiestaEtichette(txtetichetta, txtquantita, txtprezzo, riga, myCustomerAdapter, trovato, CurrView, txtcodice);
        } else {
            Toast.makeText(CurrView.getContext(), msg_err, Toast.LENGTH_LONG).show();
            Procedure.ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
            Disattivato=false;
        }
    }

    /**
     * Needs at least one row. Totals are recomputed before the confirmation screen opens, and on
     * that path the lock stays set.
     */
    public void procediConGenerazioneBf(View CurrView) {
        //SE ANCORA NON SONO STATI FATTI SPOSTAMENTI DISABILITARE LA PROSIMA ATTIVITA
        if (Disattivato)
            return;
        Disattivato=true;
        if (riga.size()!=0) {
            SommaQuantEtic();
            ConfermaCaricoMerceBF.Show(this,context_orig);
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The confirmation text has the form "description;quantity;labels" followed by any lot text
     * from StringaLotti. The lock is not cleared here once SmsElimina is called.
     */
    public void eliminariga(View CurrView) {
        if (Disattivato)
            return;
        Disattivato=true;
        if (riga.size()!=0) {
            if (myCustomerAdapter.idselected != -1){
                final String mess_agg = Procedure.StringaLotti(riga_lotti,riga,myCustomerAdapter,this);
                Procedure.SmsElimina(this, riga.get(myCustomerAdapter.idselected).descrizione + ";"
                        + riga.get(myCustomerAdapter.idselected).quantita + ";"
                        + riga.get(myCustomerAdapter.idselected).etichetta + mess_agg,riga,myCustomerAdapter, riga_lotti);
            }
            else {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the selected row into the static fields before opening InfoArticoloCaricoMerce, and
     * keeps the lock set on that path.
     */
    public void InfoArticolo(View CurrView) {
        if (Disattivato)
            return;
        Disattivato=true;
        if (riga.size()!=0) {
            if (myCustomerAdapter.idselected != -1){
                  cod_articolo = riga.get(myCustomerAdapter.idselected).codice_articolo;
                  des_articolo= riga.get(myCustomerAdapter.idselected).descrizione;
                  quant_articolo_somma = riga.get(myCustomerAdapter.idselected).quantita;
                  etic_articolo_somma = riga.get(myCustomerAdapter.idselected).etichetta;
                InfoArticoloCaricoMerce.Show(this,riga.get(myCustomerAdapter.idselected));
            }
            else {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recomputes totals over riga and then redraws the list.
     */
    public void SommaQuantEtic() {
        Procedure.SommaQuantEtic(riga,null,null,null);
        myCustomerAdapter.notifyDataSetChanged();
    }

    //IMPOSTA I LOTTI DA UN BUTTON INTERNO ALLA RIGA
    public void AprilottiDiretti(View view, int id_art) {
        Disattivato=true;
        if (riga.size()!=0) {
            if (id_art != -1) {
                try {
                    Procedure.ApriLotti(riga.get(id_art).codice_articolo, riga.get(id_art).quantita, "CARICO", Magazzino_sel, Magazzino_des, riga_lotti, this,CaricoMerceRighe.class.getMethod("AggiornaLotti", ArrayList.class),"",riga.get(id_art).id_ubicazione, view);
                } catch (NoSuchMethodException e) {
                    Disattivato=false;
                    Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Disattivato = false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    public void gest_lotti(View view) {
        if (Disattivato)
            return ;
        Disattivato=true;
        if (riga.size() != 0) {
            if (myCustomerAdapter.idselected != -1) {
                try {
                    Procedure.ApriLotti(riga.get(myCustomerAdapter.idselected).codice_articolo, riga.get(myCustomerAdapter.idselected).quantita, "CARICO", Magazzino_sel, Magazzino_des, riga_lotti, this,CaricoMerceRighe.class.getMethod("AggiornaLotti", ArrayList.class),"",riga.get(myCustomerAdapter.idselected).id_ubicazione, view);
                } catch (NoSuchMethodException e) {
                    Disattivato=false;
                    Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the contents in place, so every holder of riga_lotti sees the new lots, then writes
     * them to "BF_lotti.csv".
     */
    public void AggiornaLotti(ArrayList<RIGA_LOTTO> lotti_input) {
        riga_lotti.clear();
        riga_lotti.addAll(lotti_input);
        Procedure.ScriviLotti("BF_lotti.csv",riga_lotti,CaricoLotti.act );
    }

    /**
     * Never sets the lock. con_lotti is true when StringaLotti returns non-empty text for the
     * selected row.
     */
    public void modificariga(View CurrView) {
        if (Disattivato)
            return;

        if (riga.size()!=0) {
            if (myCustomerAdapter.idselected != -1){
                boolean con_lotti = (!Procedure.StringaLotti(riga_lotti,riga,myCustomerAdapter,this).equals(""));
                ModificaRiga.Show(this,true,true,riga,con_lotti,riga.get(myCustomerAdapter.idselected),myCustomerAdapter,listaarticoli);
                Disattivato=false;
            }
            else {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnDataChanged() {
        if (myCustomerAdapter!=null)
            TotQTA.setText("QTA TOT: "+String.valueOf(myCustomerAdapter.TotQuantita));
    }
}
