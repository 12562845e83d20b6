/*
 * Collects the article rows of a delivery document before the document is confirmed. onCreate
 * reads the warehouse, document type and customer orders chosen on the BollaConsegna screen,
 * builds an SQL OR filter from those orders, restores rows and lots saved in the crash files, and
 * binds the rows to a CustomAdapter. Reading a code runs inserisci, which looks up the list price
 * and then adds a row; for BC documents tied to orders, it first checks that the article appears
 * in those orders. Static fields hold the rows, lots and filters so that Procedure and the screens
 * opened from here can read and change them. Most action handlers check and raise the Disattivato
 * flag, so a second tap that arrives while an action is still running is ignored.
 */
package com.ixvibex.mgwarehouse;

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

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Ritorna and OnDataChanged override interface methods, which lets caller code such as Procedure
 * reach this screen through FormBase and MagDetachChanges.
 */
public class BollaConsegnaRighe extends AppCompatActivity implements FormBase, MagDetachChanges {
    private ListView listaarticoli;//LISTA DI PRODOTTI

    /**
     * Rebuilt in onCreate over the riga list and set to null in Ripulisci, so code outside this
     * class must check it for null.
     */
    public static CustomAdapter myCustomerAdapter = null;//LISTA DI PRODOTTI

    private EditText  txtquantita, //QUANTITA' PRODOTTO
                      txtprezzo;   //PREZZO PRODOTTO

    TextView TotQTA;

    private String Magazzino_des = "";

    private Button bt_scan; //BOTTONE PER LA LETTURA DEL BARCODE DEL PRODOTTO

    public Button btnConfronta,btnInfoOrdine,btnOrdiniDaEvadere;

    public static String Magazzino_sel="";

    private String DocSel="";

    private EditText txtetichetta = null;

    ImageButton btnBack;

    /**
     * The adapter wraps this same list instance, so every add or remove must be followed by
     * notifyDataSetChanged on myCustomerAdapter.
     */
    public static ArrayList<RIGA_LETTURA> riga; //CONTIENE I PRODOTTI E LA QUANTITA' DA INSERIRE NEL DOCUMENTO
    /**
     * Saved to the crash file by AggiornaLotti and read back in onCreate, so lots survive a
     * restart of the screen.
     */
    public static ArrayList<RIGA_LOTTO> riga_lotti; //CONTIENE I LOTTI/MATRICOLE DEI PRODOTTI INSERITI

    /**
     * Holds five queries at fixed positions 0 to 4, which Procedure.cercaarticolo runs; inserisci
     * clears and refills it on every lookup against the orders.
     */
    private ArrayList<String> query_specifica = null; //STRINGA PER QUERY DA ESEGUIRE PER CONTROLLARE LA PRESENZA DELL'ARTICOLO NEGLI ORDINI SELEZIONATI

    public static ArrayList<MxRIGA_OF> righe=null;

    /**
     * Filled from the selected row by InfoArticolo just before InfoArticoloBollaConsegna opens,
     * together with quant_articolo_somma and des_articolo.
     */
    public static String cod_articolo=""; //CODICE ARTICOLO (COPIA)
    public static int quant_articolo_somma=0;
    public static String des_articolo=""; //DESCRIZIONE ARTICOLO ASSOCIATO ALLA RIGA CHE SI STA GUARDANDO

    private ArrayList<String> totorcli;

    /**
     * Number of the price list used for the price lookup; it falls back to "0" when no list is
     * found.
     */
    public static String list_default="0";

    /**
     * Copied from the BollaConsegna checkbox in Show; when true, no orders were chosen and article
     * lookups skip the order check.
     */
    public static boolean SenzaOC=false;

    /**
     * Built in onCreate as one bracketed condition per selected order, joined by OR; it stays
     * empty when SenzaOC is true.
     */
    public static  String numero_ord_cli="";
    /**
     * The copy of the order filter that the lookup queries, confronta and InfoOrdine put into
     * their SQL.
     */
    public static String num_of_conc="";

    TextView tvQuantita;
    TextView tvCodice;

    private EditText txtcodice;

    //QUERY UTILIZZATA PER RECUPERARE IL PREZZO DELL'ARTICOLO DAL LISTINO
    public static String query;

    /**
     * The calling activity, stored by Show; onCreatePanelView casts it to FormBase and
     * ConfermaBollaConsegnaBC receives it, and Ritorna clears it.
     */
    public static AppCompatActivity context_orig=null;


    /**
     * Guard shared by the handlers: a handler returns at once while it is true, sets it on entry,
     * and clears it on its error and early-exit paths.
     */
    public boolean Disattivato=false;

    /**
     * Leaves the screen: Ripulisci frees the lists, the caller reference is dropped and the
     * activity finishes; if that throws, the guard is released so the user can retry.
     */
    @Override
    public void Ritorna()
    {
        Ripulisci();

        try
        {
            context_orig=null;
            finish();
        }
        catch (Exception ex) {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void SetDisattivato(boolean Disattivato_)
    {
        Disattivato=Disattivato_;
    }

    /**
     * Handler of the on-screen back button, the only way out because the system back key is
     * disabled; the guard stays raised unless the lookup or the call throws.
     */
    public void onBackPressed_ex(View view)
    {
        if(Disattivato)
            return;

        Disattivato=true;
        try {

            // getMethod only finds public methods, so Ritorna must stay public and keep its empty
            // parameter list, or NoSuchMethodException is shown below.
            Method metodo = BollaConsegnaRighe.class.getMethod("Ritorna");
            Procedure.CallRipulisci(metodo,BollaConsegnaRighe.this,false);
        }
        catch (NoSuchMethodException ex) {
            Disattivato = false;
            Toast.makeText(BollaConsegnaRighe.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads BollaConsegna.checksenzaoc and stores the caller before starting the activity, so
     * BollaConsegna must have its views ready when this runs.
     */
    public static void Show(final AppCompatActivity context)
    {
        context_orig=context;
        SenzaOC=BollaConsegna.checksenzaoc.isChecked();
        Intent intent = new Intent(context, BollaConsegnaRighe.class);
        context.startActivity(intent);
    }


    /**
     * Left empty on purpose so the system back key does nothing; onBackPressed_ex handles leaving
     * the screen.
     */
    @Override
    public void onBackPressed()
    {
        //IL TASTO INDIETRO DI SISTEMA NON FA NULLA
    }

    /**
     * Releases the lists and the adapter held in static fields; onCreate also calls it first, so a
     * new instance never shows rows left over from an earlier one.
     */
    public void Ripulisci()
    {
        try
        {
            // The adapter is detached before the references are dropped, so the ListView stops
            // drawing from a list that is about to be cleared.
            if(listaarticoli!=null)
                listaarticoli.setAdapter(null);

            if(listaarticoli!=null)
                listaarticoli=null;

            if(myCustomerAdapter!=null)
                myCustomerAdapter=null;

            // riga is cleared before being set to null because the adapter shares this instance; a
            // null check guards each list since Ripulisci can run twice.
            if(riga!=null)
            {
                riga.clear();
                riga=null;
            }

            if(riga_lotti!=null)
            {
                riga_lotti.clear();
                riga_lotti=null;
            }

            if(query_specifica!=null)
            {
                query_specifica.clear();
                query_specifica=null;
            }

            // totorcli is the same list object as BollaConsegna.listaordiniclienti, so clear()
            // here also empties the order list held by BollaConsegna.
            if(totorcli!=null)
            {
                totorcli.clear();
                totorcli=null;
            }

        }
        catch (Exception ex)
        {
            Toast.makeText(BollaConsegnaRighe.this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the barcode scanner reply started by bt_scan; the guard is released here and the
     * result goes, with txtcodice, to Procedure.onActivityResult_ex.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Disattivato=false;
        Procedure.onActivityResult_ex(null,txtcodice,requestCode,resultCode,data,BollaConsegnaRighe.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen with the action bar hidden, although the bar's title is still set
        // further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_bolla_consegna_righe);

        // Static lists may outlive the previous instance, so they are freed before riga and
        // riga_lotti are created again.
        Ripulisci();

        //ISTANZIO IL VETTORE DI APPOGGIO DELLA LETTURA
        riga = new ArrayList<>();

        //ISTANZIO IL VETTORE DI APPOGGIO DEI LOTTI/MATRICOLE
        riga_lotti = new ArrayList<>();

        //TASTO PER RICHIAMARE SCHERMATA CON LE INFORMAZIONI RIGUARDANDO L'ORDINE
        btnInfoOrdine=findViewById(R.id.btnInfoOrdine);

        // The order info button only makes sense when orders were chosen, so it is hidden for
        // documents made without orders.
        if(!BollaConsegna.checksenzaoc.isChecked()) {
            //VISIBILE SOLO SE SONO STATI SELEZIONATI DEGLI ORDINI
            btnInfoOrdine.setVisibility(View.VISIBLE);

        }
        else
        {
            btnInfoOrdine.setVisibility(View.GONE);
        }

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(false);

        //CAMBIO IL TITOLO DELLA BARRA
        myActionBar.setTitle(R.string.DDT_CONSEGNA);

        //RECUPERO IL TIPO DOCUMENTO
        DocSel=Procedure.GetValList(String.valueOf(BollaConsegna.spinnertipodoc.getSelectedItem()));

        //CAMBIO IL TITOLO DELLA BARRA
        String SottoTitolo=" ("+DocSel+")";
        // Adds the document code to the title; for example a "BC" type gives a title ending in "
        // (BC)".
        myActionBar.setTitle(myActionBar.getTitle()+SottoTitolo);

        // A result of "1" means the default list ParmStandard.ListinoDEF is used; any other value
        // is the customer's own list, and an empty result ends up as "0".
        if(Procedure.ListinoClienteScelto().equals("1"))
        {
            list_default=ParmStandard.ListinoDEF;
        }
        else
        {
            list_default=Procedure.ListinoClienteScelto();
        }
        //SE NON SONO STATI TORVATI LISTINI NE PRENDO UNO "0"
        if(list_default.equals(""))
            list_default="0";

        //SE L'UTENTE HA VOLUTO CREARE L'ORDINE ESPLICITAMENTE NE SELEZIONO UNO/PIU'
        if(!SenzaOC) {
            //RECUPERO LA LISTA DEGLI ORDINI DEL CLIENTE SELEZIONATI
            totorcli=BollaConsegna.listaordiniclienti;
            // Reset first, because the static value may still hold the filter from an earlier
            // document.
            numero_ord_cli="";
            //AGGIUNGO UNA RESTRIZIONE PER OGNI ORDINE SUI CAMPI (TIPO,NUMERO,SEZIONALE,DATA)
            for (int i = 0; i < totorcli.size(); i++) {
                // Each entry is expected as "TIPO-SEZ/NUM DATA"; for example "T-S/N D" yields
                // (TIPO ='T' and NUMERO=N and SEZIONALE=S and DATA='D'), with section and number
                // left unquoted.
                String[] sss = totorcli.get(i).split("-");
                String tipord = "'" + sss[0] + "'";
                String[] s = sss[1].split(" ");
                String[] ss = s[0].split("/");
                String dataord = "'" + s[1] + "'";
                String sezord = ss[0];
                String numord = ss[1];
                String sqlwhere = "(TIPO =" + tipord + " and NUMERO=" + numord + " and SEZIONALE=" + sezord + " and DATA=" + dataord + ")";

                // The first order starts the string and later ones are added with " OR ", so two
                // orders give "(...) OR (...)".
                if (numero_ord_cli.length() == 0) {
                    numero_ord_cli = sqlwhere;
                } else {
                    numero_ord_cli = numero_ord_cli + " OR " + sqlwhere;
                }
            }

            num_of_conc=numero_ord_cli;
        }
        else
        {
            // Without orders both filters are empty; the buttons that use them are disabled or
            // hidden in this case.
            numero_ord_cli="";
            num_of_conc="";
        }

        //INIZIALIZZO LA QUERY PER LA RICERCA SPECIFICA
        query_specifica=new ArrayList<String>();

        btnBack = findViewById(R.id.btnBack);

        //RECUPERO LA REFERENCE DELL'OGGETTO A VIDEO
        listaarticoli = findViewById(R.id.listaarticoli);
        txtcodice = findViewById(R.id.txtcodice);
        txtquantita=findViewById(R.id.txtquantita);
        txtprezzo=findViewById(R.id.txtprezzo);
        TotQTA=findViewById(R.id.TotQTA);
        btnConfronta=findViewById(R.id.btnConfronta);

        // Confronta compares against the selected orders, so it is disabled when there are none.
        if(BollaConsegna.checksenzaoc.isChecked())
        {
            //BLOCCO IL TASTO CONFRONTA PERCHE NON Sono state SELEZIONATI ORDINI
            btnConfronta.setEnabled(false);
        }

        // Expects the spinner text to contain "(.."; for example "Centrale (..01)" gives
        // Magazzino_sel "01" and Magazzino_des "Centrale".
        String magazzino_scelto=String.valueOf(BollaConsegna.spinnermagazzino.getSelectedItem());
        //RECUPERO CODICE MAGAZZINO SCELTO
        Magazzino_sel=magazzino_scelto.substring(magazzino_scelto.indexOf("(..")+3).replace(")","");
        //RECUPERO DESCRIZIONE MAGAZZINO SCELTO
        Magazzino_des=magazzino_scelto.substring(0,magazzino_scelto.indexOf("(..")).trim();

        // Only BC documents use a label: the field is enabled and made numeric with default "0".
        // Otherwise it is hidden and txtetichetta is set to null.
        if(Procedure.GetValList(String.valueOf(BollaConsegna.spinnertipodoc.getSelectedItem())).equals("BC"))
        {
            //ABILITO IL CAMPO DELL'ETICHETTA
            txtetichetta=findViewById(R.id.txtetichetta);
            txtetichetta.setEnabled(true);

            TextView tvEtichetta=findViewById(R.id.etichetta);
            tvEtichetta.setEnabled(true);

            tvEtichetta=findViewById(R.id.tvEtichetta);
            tvEtichetta.setEnabled(true);
            tvEtichetta.setTextColor(Color.parseColor("red"));

            Procedure.FormattaEditNumero(txtetichetta,"0",null);
        }
        else {
            TextView tvEtichetta=findViewById(R.id.etichetta);
            tvEtichetta.setVisibility(View.GONE);
            txtetichetta=findViewById(R.id.txtetichetta);
            txtetichetta.setVisibility(View.GONE);
            // The null marks "no label" for inserisci, which passes txtetichetta!=null, and for
            // eliminariga, which then leaves the label out of the message.
            txtetichetta=null;
        }

        tvCodice=findViewById(R.id.tvCodice);
        tvQuantita=findViewById(R.id.tvQuantita);

        //CREO L'ADAPTER RELATIVO ALLA LISTA DEI PRODOTTI LETTI

        myCustomerAdapter = new CustomAdapter(this,riga,R.layout.listview_item,listaarticoli);

        // The adapter works directly on riga, so rows restored below appear without creating
        // another adapter.
        listaarticoli.setAdapter(myCustomerAdapter);

        tvCodice.setTextColor(Color.parseColor("red"));
        tvQuantita.setTextColor(Color.parseColor("red"));

        bt_scan = findViewById(R.id.bt_scan);
        //SE PREMO SUL BOTTONE ACTION DI SCANSIONE AVVIO QR-BARCODE SCAN
        bt_scan.setOnClickListener(new View.OnClickListener() {
            // The guard covers only the start of the scan; the reply arrives later in
            // onActivityResult, which releases it again.
            public void onClick(View v) {

                if(Disattivato)
                    return;

                try
                {
                    Disattivato=true;
                    IntentIntegrator scanIntegrator = new IntentIntegrator(BollaConsegnaRighe.this);
                    Procedure.AvviaScan(scanIntegrator);
                    Disattivato=false;
                }
                catch(Exception ex)
                {
                    Disattivato=false;
                    Toast.makeText(bt_scan.getContext(), "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Stores the tapped position in idselected, which eliminariga, gest_lotti, InfoArticolo
        // and modificariga read; -1 means nothing is selected.
        listaarticoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long arg3) {

                if(Disattivato)
                    return;

                Disattivato=true;
                view.setSelected(true);
                // Redrawing lets the adapter highlight the row at idselected.
                myCustomerAdapter.idselected = position;
                myCustomerAdapter.notifyDataSetChanged();
                Disattivato=false;
            }
        });

        // Procedure supplies the listener that reacts to the keyboard action on the code field.
        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));

        // Quantity becomes a numeric field starting at "1"; inserisci resets it to "1" when it is
        // found empty.
        Procedure.FormattaEditNumero(txtquantita,"1",null);

        String ris="";
        // Reloads rows saved in the crash file into riga through the adapter; any result other
        // than "OK" shows a warning, but the screen stays usable.
        ris=Procedure.LeggiMovimCrash(getString(R.string.FILE_CRASH_CLICONS),riga,this,myCustomerAdapter);
        if(!ris.equals("OK"))
        {
            Toast.makeText(BollaConsegnaRighe.this, "Si sono verificati dei problemi in fase\ndi recupero Righe Inserite",Toast.LENGTH_SHORT).show();
        }

        //RECUPERO DAL FILE I LOTTI
        ris=Procedure.LeggiLottiCrash(getString(R.string.LOTTI_CRASH_CLICONS),riga_lotti,BollaConsegnaRighe.this);
        // The same recovery for lots, written by AggiornaLotti; a failure only shows a warning.
        if(!ris.equals("OK"))
        {
            Toast.makeText(BollaConsegnaRighe.this, "Si sono verificati dei problemi in fase\ndi recupero Lotti/Matricole Inseriti",Toast.LENGTH_SHORT).show();
        }

        // Focus goes to the code field so the next typed or scanned code lands there.
        txtcodice.requestFocus();
    }

    /**
     * Releases the guard of the calling screen, which BollaConsegna raised before Show;
     * context_orig must implement FormBase for the cast to succeed.
     */
    @Override
    public View onCreatePanelView(int featureId)
    {
        ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Works in two phases: it first fills txtprezzo from the price list, then inserts the row. An
     * empty quantity skips both phases and resets the fields instead.
     */
    public void inserisci(View view) throws NoSuchMethodException {

        if(!txtquantita.getText().toString().equals("")) {
            //SE SONO STATI CLICCATI 2 PULSANTI CONTEMPORANEAMENTE VADO AVANTI SOLO CON IL PRIMO
            if(Disattivato)
                return;

            Connection connect = null;

            try  {
                ConnectionHelper connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();//Connetto al database
                //PROVO A RICONNETTERMI
                connect = Procedure.TentaRiconnessione(connect,connectionHelper);
                if (connect != null)
                {
                    // Stays 0.0 when no price row matches, so an article without a list price is
                    // inserted at zero.
                    Double prezzoart= 0.00;
                    //IL TESTO LETTO E' UN BARCODE, UN CODICE O UN ALIAS: NE PRENDO IL CODICE ARTICOLO
                    query="Select top 1 [NPZ_LIS] from [ARTICOLI_LISTINI] where [CKY_ART] = ISNULL((Select top 1 codice from ARTICOLI_LETTI where barcode = ? order by codice),"
                            +" ISNULL((Select top 1 codice from ARTICOLI_LETTI where codice = ?),(Select top 1 codice from ARTICOLI_LETTI where alias = ? order by codice))) and [PRG_LISTINI]= ?";
                    // The same fallback to "0" that onCreate applies, repeated because
                    // list_default is public and static and may be changed elsewhere.
                    String listino;
                    if(list_default.equals(""))
                        listino="0";
                    else
                        listino=list_default;
                    if(connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    PreparedStatement st=connect.prepareStatement(query);
                    String letto=txtcodice.getText().toString().trim();
                    // The read text is bound three times so the subquery can resolve it first as a
                    // barcode, then as a code, then as an alias.
                    st.setString(1, letto);
                    st.setString(2, letto);
                    st.setString(3, letto);
                    st.setString(4, listino);
                    ResultSet rs=st.executeQuery();
                    while (rs.next())
                    {
                        // The price comes back as text; a value that cannot be parsed throws,
                        // which shows an error toast and leaves txtprezzo unchanged.
                        prezzoart = Double.parseDouble(rs.getString("NPZ_LIS"));
                    }
                    rs.close();
                    st.close();

                    //SE LA CONNESSIONE E' ANCORA APERTA CHIUDO
                    try {
                        if (!connect.isClosed())
                            connect.close();
                    } catch (Exception ex) {
                    }

                    // Procedure.inserisci and inserisci_ex receive txtprezzo, so the price written
                    // here goes with the new row.
                    txtprezzo.setText(prezzoart.toString());
                }
                else {
                    Toast.makeText(txtcodice.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception ex) {
                Toast.makeText(txtcodice.getContext(), "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                //FORZO LA CHIUSURA DELLA CONNESSIONE IN MANIERA DA ESSERE SICURO CHE VENGA EFFETTUATA
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ex) {
                }
            }

            // The guard is raised only after the price lookup; the branches that hand over to
            // Procedure.inserisci do not clear it here.
            Disattivato=true;
            //MI BLOCCO NELLA FUNZIONE PER EVITARE MULTIPLE CHIAMATE SULLO STESSO REFERENCE DELL'OGGETTO
            String ricerca=txtcodice.getText().toString();

            //SE IL CAMPO DI RICERCA E' VUOTO RIABILITO I PULSANTI
            if(ricerca.matches(""))
            {
                Disattivato=false;
            } else
            {
                //SE IL DOCUMENTO E' DI TIPO BOLLA CONSEGNA BC
                if(DocSel.equals("BC"))
                {
                    //CONTROLLO SE HO SCELTO IL PULSANTE "CREA BOLLA CONSEGNA SENZA SELEZIONE ORDINI"
                    if(SenzaOC)
                    {
                        //SE L'UTENTE HA OPTATO PER GENERARE UNA BOLLA SENZA SELEZIONE DI NESSUN ORDINE
                        Procedure.inserisci(view, txtcodice, txtquantita, txtprezzo,txtetichetta, riga, myCustomerAdapter, "Articolo non presente in Anagrafica! Articolo non inserito!", null,txtetichetta!=null);
                    }
                    else
                    {
                        //SE L'UTENTE NON HA OPTATO PER GENERARE UNA BOLLA SENZA SELEZIONE DI NESSUN ORDINE (CHE E' IL CASO DEFAULT)
                        //SE PREMO LA FINE (AL POSTO DI INSERIRE UN CODICE O BARCODE) DEVO TOGLIERE L'ULTIMO CARATTERE "FINE"
                        if(ricerca.charAt(ricerca.length()-1)=='\n')
                            ricerca = ricerca.subSequence(0,ricerca.length()-1).toString();

                        // By this point a trailing newline from the enter key has been removed;
                        // the five queries are rebuilt for the current text at fixed positions.
                        query_specifica.clear();

                        // Positions 0, 1 and 2 are exact matches on barcode, code and alias; each
                        // joins the ordered articles and is limited to the selected orders through
                        // num_of_conc.
                        query_specifica.add(0,"Select TOP 1 L.codice as " +
                                "codice from ARTICOLI_LETTI L " +
                                "inner join SITUA_ORDINATO_CLI O " +
                                "ON L.codice = O.CODICE_ARTICOLO " +
                                "where L.barcode = '"+ Procedure.StringaRicSql(ricerca)+"' " +
                                "and ("+num_of_conc+")"+" order by L.codice asc");

                        query_specifica.add(1,"Select TOP 1 L.codice as " +
                                "codice from ARTICOLI_LETTI L " +
                                "inner join SITUA_ORDINATO_CLI O " +
                                "ON L.codice = O.CODICE_ARTICOLO " +
                                "where L.codice = '"+Procedure.StringaRicSql(ricerca)+"' " +
                                "and ("+num_of_conc+")"+" order by L.codice asc");


                        query_specifica.add(2,"Select TOP 1 L.codice as " +
                                "codice from ARTICOLI_LETTI L " +
                                "inner join SITUA_ORDINATO_CLI O " +
                                "ON L.codice = O.CODICE_ARTICOLO " +
                                "where L.alias = '"+Procedure.StringaRicSql(ricerca)+"' " +
                                "and ("+num_of_conc+")"+" order by L.codice asc");

                        // Position 3 is a partial match on barcode, code, alias or description,
                        // returning code and description, with no row limit.
                        query_specifica.add(3,"select distinct L.codice, L.descrizione" +
                                " from [ARTICOLI_LETTI] L " +
                                "inner join SITUA_ORDINATO_CLI O ON L.codice = O.CODICE_ARTICOLO " +
                                "where (L.barcode like '%"+Procedure.StringaRicSql(ricerca)+"%' " +
                                " or L.codice like '%"+Procedure.StringaRicSql(ricerca)+"%' " +
                                " or L.alias like '%"+Procedure.StringaRicSql(ricerca)+"%' " +
                                " or L.descrizione like '%"+Procedure.StringaRicSql(ricerca)+"%' " +
                                ") " +
                                " and ("+num_of_conc+")"+
                                " order by L.codice ");


                        // Position 4 is a partial match on the code alone, restricted to rows with
                        // ART_STR<>0.
                        query_specifica.add(4,"select distinct [codice], [descrizione] " +
                                "from [ARTICOLI_LETTI] L " +
                                "inner join SITUA_ORDINATO_CLI O ON L.codice = O.CODICE_ARTICOLO " +
                                "where codice like '%"+Procedure.StringaRicSql(ricerca)+"%' AND ART_STR<>0 and ("+
                                num_of_conc+
                                ") ORDER BY codice asc");

                        String msg_err="Articolo non presente negli Ordini Selezionati! Articolo non inserito!";

                        // inserisci_ex is passed through reflection so cercaarticolo can call it
                        // later, for example after a choice from a list; the parameter types here
                        // must match its signature exactly.
                        ArrayList<String> trovato=Procedure.cercaarticolo(ricerca, query_specifica,this, BollaConsegnaRighe.class.getMethod("inserisci_ex",ArrayList.class,EditText.class,EditText.class,EditText.class,EditText.class,ArrayList.class,CustomAdapter.class,View.class,String.class,boolean.class),this.txtcodice,this.txtquantita,this.txtprezzo,this.txtetichetta,riga, myCustomerAdapter,view,msg_err,false);

                        // Index 1 of the result names the kind of match; for DESCRIZIONE or
                        // CODPARZ the insert is left to the callback, while an exact match such as
                        // BARCODE is inserted right away.
                        if(!(trovato.get(1).equals("DESCRIZIONE") || trovato.get(1).equals("CODPARZ")))
                        {
                            inserisci_ex(trovato,this.txtcodice,this.txtquantita,this.txtprezzo,this.txtetichetta,riga, myCustomerAdapter,view,msg_err,false);
                        }
                    }
                }
                else //SE IL DOCUMENTO NON E' DI TIPO BOLLA CONSEGNA BC
                {
                    // Other document types skip the order check and pass no label field.
                    Procedure.inserisci(view, txtcodice, txtquantita, txtprezzo, null, riga, myCustomerAdapter, "Articolo non presente in Anagrafica! Articolo non inserito!", null,false);
                }
            }
        }
        else
        {
            //STAMPO A VIDEO UN MESSAGGIO TOAST PER DIRE CHE LA QUANTITA DEVE ESSERE SUPERIORE A 0
            Toast.makeText(BollaConsegnaRighe.this, "La quantità deve essere maggiore di 0!!!",Toast.LENGTH_LONG).show();
            // Resets the fields after the empty quantity message, ready for the next read.
            txtquantita.setText("1");
            txtcodice.setText("");
        }
    }


    /**
     * Adds the row found by cercaarticolo. An empty code at index 0 means not found. BARCODE and
     * ALIAS matches are confirmed directly, and other kinds go through the label request.
     */
    public void inserisci_ex(ArrayList<String> trovato,EditText txtcodice,EditText txtquantita,EditText txtprezzo,EditText txtetichetta,ArrayList<RIGA_LETTURA> riga,CustomAdapter myCustomerAdapter,View view,String msg_err,boolean RichiediEtichetta)
    {

        if (!trovato.get(0).equals("")) {
            //CERCO SE L'ARTICOLO E' ANCHE SU "ARTICOLI_LETTI" E PASSO I DATI RESI DALLA FUNZIONE

            if(trovato.get(1).equals("BARCODE") || trovato.get(1).equals("ALIAS")) {
                Procedure.ConfermaInsRiga(riga, myCustomerAdapter, trovato, txtquantita, txtprezzo, txtetichetta,txtcodice, view);
                // Released only on the direct path; with RichiestaEtichette the guard is not
                // cleared in this method.
                Disattivato=false;
            }
            else
            {
                Procedure.RichiestaEtichette(txtetichetta, txtquantita, txtprezzo, riga, myCustomerAdapter, trovato, view, txtcodice);
            }
        }
        else
        {
            Toast.makeText(view.getContext(), msg_err,Toast.LENGTH_LONG).show();

            //RESETTO I CAMPI E LE COMBO
            Procedure.ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
            // After an article is not found, the fields are reset and the guard is released so the
            // next read can proceed.
            Disattivato=false;
        }
    }


    /**
     * Needs at least one row. Equal rows are merged before ConfermaBollaConsegnaBC opens with the
     * original caller, and on that path the guard stays raised.
     */
    public void procediConCreazioneOcBc(View view) {

        if(Disattivato)
            return;

        Disattivato=true;

        // CONTROLLO CHE SIA STATO INSERITO ALMENO UN ARTICOLO
        if(riga.size()!=0) {

             Procedure.SommaQuantEtic(riga,null,null,null);
             //RICHIAMO LA CLASSE PER CONFERMARE LA CREAZIONE DEL DOCUMENTO BC
             ConfermaBollaConsegnaBC.Show(this, context_orig);

        } else {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation before a delete, using a message built as "descrizione;quantita" plus
     * ";etichetta" for BC documents and the lot text; for example "Vite;5;12".
     */
    public void eliminariga(View view)
    {

        if(Disattivato)
            return;

        Disattivato=true;

        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                String mess_agg="";
                mess_agg=Procedure.StringaLotti(riga_lotti,riga,myCustomerAdapter, BollaConsegnaRighe.this);

                //CHIAMO LA FUNZIONE PER CONFERMARE L'ELIMINAZIONE DEL PRODOTTO DALLA LISTA
                Procedure.SmsElimina(this,riga.get(myCustomerAdapter.idselected).descrizione+";"+riga.get(myCustomerAdapter.idselected).quantita+(txtetichetta!=null?";"+riga.get(myCustomerAdapter.idselected).etichetta:"")+mess_agg,riga,myCustomerAdapter,riga_lotti);

            }
            else
            {
                Disattivato=false;
                Toast.makeText(BollaConsegnaRighe.this, "Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as gest_lotti, except that the row index comes from the caller instead of the list
     * selection.
     */
    public void AprilottiDiretti(View view,int id_art) {

        if(Disattivato)
            return;

        Disattivato=true;

        if(riga.size()!=0)
        {
            if(id_art!=-1)
            {
                try
                {
                    //CHIAMO LA FUNZIONE PER APRIRE I LOTTI/MATRICOLE APRENDO LA RELATIVA DIALOG
                    Procedure.ApriLotti(riga.get(id_art).codice_articolo, riga.get(id_art).quantita, "SCARICO", Magazzino_sel, Magazzino_des,riga_lotti,this, BollaConsegnaRighe.class.getMethod("AggiornaLotti",ArrayList.class),"",riga.get(id_art).id_ubicazione,view);

                }
                catch (NoSuchMethodException e) {
                    Disattivato=false;
                    Toast.makeText(BollaConsegnaRighe.this, "Errore: "+e.toString()+".\n"+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Disattivato=false;
                Toast.makeText(BollaConsegnaRighe.this, "Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the lot/serial dialog for the selected row, with its code, quantity and location.
     */
    public void gest_lotti(View view) {

        if(Disattivato)
            return;

        Disattivato=true;

        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                try
                {
                    //CHIAMO LA FUNZIONE PER APRIRE I LOTTI/MATRICOLE APRENDO LA RELATIVA DIALOG
                    Procedure.ApriLotti(riga.get(myCustomerAdapter.idselected).codice_articolo,riga.get(myCustomerAdapter.idselected).quantita,"SCARICO",Magazzino_sel,Magazzino_des,riga_lotti,this, BollaConsegnaRighe.class.getMethod("AggiornaLotti",ArrayList.class),"",riga.get(myCustomerAdapter.idselected).id_ubicazione,view);

                }
                catch (NoSuchMethodException e) {
                    Disattivato=false;
                    Toast.makeText(BollaConsegnaRighe.this, "Errore: "+e.toString()+".\n"+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Disattivato=false;
                Toast.makeText(BollaConsegnaRighe.this, "Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must stay public with one ArrayList parameter for the getMethod lookups. It replaces the
     * contents in place so holders of riga_lotti keep a valid list, then saves the lots to the CSV
     * file.
     */
    public void AggiornaLotti(ArrayList<RIGA_LOTTO> lotti_input)
    {
        //AGGIORNO L'ARRAY
        riga_lotti.clear();
        riga_lotti.addAll(lotti_input);
        Procedure.ScriviLotti("CLI_lotti.csv",riga_lotti,ScaricoLotti.act);
    }

    /**
     * The static fields are filled before InfoArticoloBollaConsegna opens so that screen can read
     * the selected article.
     */
    public void InfoArticolo(View view) {
        if(Disattivato)
            return;

        Disattivato=true;

        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                cod_articolo=riga.get(myCustomerAdapter.idselected).codice_articolo;
                quant_articolo_somma=riga.get(myCustomerAdapter.idselected).quantita;
                des_articolo=riga.get(myCustomerAdapter.idselected).descrizione;

                InfoArticoloBollaConsegna.Show(this,riga.get(myCustomerAdapter.idselected));
            }
            else
            {
                Disattivato=false;
                Toast.makeText(BollaConsegnaRighe.this, "Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Does not check or raise the guard; it passes the order filter and the current rows.
     */
    public void InfoOrdine(View view) {


        InfoOrdine.Show(this,num_of_conc,riga);

    }


    /**
     * Merges equal rows first so the compared quantities are totals, then compares them with the
     * rows of the selected orders.
     */
    public void confronta(View view) {

        if(Disattivato)
            return;

        Disattivato=true;
        //SOMMO LA QUANTITA' DEI PRODOTTI "uguali"
        SommaQuantEtic();
        //AVVIO IL CONFRONTO TRA QTA INSERITE E QUELLE RICHIESTE
        Procedure.ConfrontaOrdini("Select * from SITUA_ORDINATO_CLI where "+num_of_conc+" ",view,riga,listaarticoli);
        Disattivato=false;

    }


    /**
     * Procedure merges the rows in riga, and the adapter redraws because it shares that list.
     */
    public void SommaQuantEtic()
    {
        Procedure.SommaQuantEtic(riga,null,null,null);
        //SEGNALO L'AVVENUTA MODIFICA DEI DATI
        myCustomerAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the guard but never raises it. It opens ModificaRiga on the selected row, and label
     * editing is enabled only for BC documents.
     */
    public void modificariga(View view) {

        if(Disattivato)
            return;

        if (BollaConsegnaRighe.riga.size() != 0) {
            if (myCustomerAdapter.idselected != -1) {
                // con_lotti reports whether the selected row has lots, which ModificaRiga
                // receives.
                boolean con_lotti= Procedure.CtrlConLotti(BollaConsegnaRighe.riga_lotti,BollaConsegnaRighe.riga,myCustomerAdapter, BollaConsegnaRighe.this);
                boolean con_etic=false;
                if(Procedure.GetValList(String.valueOf(BollaConsegna.spinnertipodoc.getSelectedItem())).equals("BC"))
                  con_etic=true;
                ModificaRiga.Show(this, false,con_etic, BollaConsegnaRighe.riga,con_lotti, BollaConsegnaRighe.riga.get(myCustomerAdapter.idselected), myCustomerAdapter, listaarticoli);
                Disattivato=false;
            }
            else
            {
                Disattivato=false;
                Toast.makeText(BollaConsegnaRighe.this, "Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(BollaConsegnaRighe.this, "Non hai inserito nessun articolo!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the adapter's running total, for example "QTA TOT: 7", and does nothing once Ripulisci
     * has released the adapter.
     */
    @Override
    public void OnDataChanged() {

        if(myCustomerAdapter!=null)
            TotQTA.setText("QTA TOT: "+String.valueOf(myCustomerAdapter.TotQuantita));

    }
}
