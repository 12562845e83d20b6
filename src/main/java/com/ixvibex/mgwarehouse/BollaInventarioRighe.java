/*
 * Collects the article rows of one inventory reading and saves them, either as a label batch or as
 * a stored reading followed by a web-service inventory generation. Codes are typed or scanned and
 * added through Procedure helpers into the static list riga, which a CustomAdapter shows. The
 * adapter's idselected drives the row actions: info, delete, edit and lots. The static fields are
 * shared with other screens, and Disattivato blocks re-entrant clicks. Show must be called from
 * the caller so context_orig is set, and BollaInventario's spinners, checkbox and static values
 * must already be filled before onCreate runs.
 */
package com.ixvibex.mgwarehouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class BollaInventarioRighe extends AppCompatActivity implements FormBase,MagDetachChanges {
    private String Magazzino_des = "";
    /**
     * Holds the warehouse code taken from the selected warehouse label in onCreate; it is public
     * static so it can be read from outside, and gest_lotti passes it to the lot screen.
     */
    public static String Magazzino_sel = "";
    private EditText txtcodice, txtquantita,txtetichetta,txtprezzo;
    private TextView txtetichettaINV_txt;
    private Button bt_scan,btn_gen_inventario;
    private ImageButton btnBack;
    private ListView listaarticoli;
    /**
     * The activity that opened this one, stored by Show; it is cast to FormBase in
     * onCreatePanelView and after a successful confirmation, so it must implement FormBase, and
     * Ritorna sets it back to null.
     */
    public static AppCompatActivity context_orig;
    /**
     * Rows of the current reading, shared statically; Ripulisci sets it to null and onCreate
     * recreates it, so code reading it after Ritorna finds null.
     */
    public static ArrayList<RIGA_LETTURA> riga=null;
    CustomAdapter myCustomerAdapter=null;
    public static int idselected=-1;
    /**
     * Filled by InfoArticolo from the selected row just before the info screen opens, so that
     * screen can read the article's code, description and totals statically.
     */
    public static String cod_articolo="",des_articolo="";
    public static int  quant_articolo_somma=0,etic_articolo_somma=0;
    TextView TotQTA;
    TextView tvCodice,tvQuantita,tvEtichetta;
    /**
     * Lot entries for the reading; AggiornaLotti replaces them, and they are used for delete
     * messages and saved with InsertLottoMat on confirmation.
     */
    public static ArrayList<RIGA_LOTTO> riga_lotti;
    /**
     * Document type read from BollaInventario's type spinner through GetValList in onCreate; later
     * passed to InsertTestata.
     */
    public String TipoDocSel;
    /**
     * Guard against double taps: handlers return at once when it is true, set it while working and
     * reset it to false on their error paths; SetDisattivato lets other screens clear it.
     */
    public boolean Disattivato = false;
    @Override
    public void SetDisattivato(boolean _Disattivato)
    {
        Disattivato=_Disattivato;
    }
    /**
     * The caller is stored before the activity starts, so the new instance can reach it from
     * onCreatePanelView and on confirmation.
     */
    public static void Show(
            AppCompatActivity Context_Orig) {
        context_orig = Context_Orig;
        Intent intent = new Intent(Context_Orig, BollaInventarioRighe.class);
        Context_Orig.startActivity(intent);
    }

    /**
     * Back-button handler: it looks up Ritorna by reflection and gives it to
     * Procedure.CallRipulisci together with this activity; on success the guard stays set because
     * the screen is closing.
     */
    public void onBackPressed_ex(View view){
        if (Disattivato) return;
        Disattivato=true;
        try {
            // getMethod finds only public methods, so Ritorna must stay public and take no
            // arguments; otherwise NoSuchMethodException is caught below and the screen is
            // re-enabled.
            Method RitornaCall = BollaInventarioRighe.class.getMethod("Ritorna");
                Procedure.CallRipulisci(RitornaCall,this,false);
        } catch (NoSuchMethodException ex) {
            Disattivato=false;
            Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Disattivato=false;
            Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * System back does nothing here, so leaving the screen goes only through onBackPressed_ex and
     * its CallRipulisci step.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
    }

    @Override
    public void Ritorna()
    {
        // Lists and adapter are released before finish so the static rows of this reading do not
        // survive the activity.
        Ripulisci();
        try
        {
            context_orig = null;
            finish();

        } catch (Exception ex) {
            Disattivato=false;
            Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the list view, the adapter and both static lists; every step checks for null, so
     * calling it again, or before onCreate has built anything, changes nothing.
     */
    public void Ripulisci() {
        try {
            if (listaarticoli != null) {
                listaarticoli.setAdapter(null);
                listaarticoli = null;
            }
            if (myCustomerAdapter != null) {
                myCustomerAdapter = null;
            }
            if (riga != null)
            {
                // clear empties the list object itself, so any other reference to the same
                // ArrayList also sees it empty, not just this field.
                riga.clear();
                riga = null;
            }
            if (riga_lotti!= null)
            {
                riga_lotti.clear();
                riga_lotti = null;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from any activity started for a result re-enables the screen; the scan
        // result and the code field are then handed to Procedure.onActivityResult_ex.
        Disattivato=false;
        Procedure.onActivityResult_ex(null,txtcodice,requestCode,resultCode,data,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen with the action bar hidden; the bar is still configured below, since
        // getSupportActionBar returns the same bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_bolla_inventario_righe);
        // Reads BollaInventario's static spinner, so BollaInventario must already have created its
        // views before this screen opens.
        TipoDocSel = Procedure.GetValList(String.valueOf(BollaInventario.spinnertipo_inv.getSelectedItem()));
        // Ripulisci drops any rows left statically by an earlier instance before fresh empty lists
        // are made.
        Ripulisci();
        riga = new ArrayList<>();
        riga_lotti = new ArrayList<>();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.INVENTARIO);
        // The selected warehouse reads "description (..code)"
        String Magazzino = String.valueOf(BollaInventario.spinnermagazz_inv.getSelectedItem());
        // Example: for "Main store (..01)", "(.." is at index 11, the code is taken from index 14
        // as "01)" and the ")" is removed, giving "01"; the description is characters 0 to 10
        // trimmed, "Main store". Without "(.." the description substring gets end -1 and throws.
        Magazzino_sel = Magazzino.substring((Magazzino.indexOf("(..") + 3  )).replace(")","");
        Magazzino_des = Magazzino.substring(0,(Magazzino.indexOf("(.."))).trim();
        listaarticoli = (ListView) findViewById(R.id.listaarticoliINV);
        this.txtcodice = (EditText) findViewById(R.id.txtcodiceINV);
        this.txtquantita = (EditText) findViewById(R.id.txtquantitaINV);
        this.txtetichetta = (EditText) findViewById(R.id.txtetichettaINV);
        this.txtetichettaINV_txt = (TextView) findViewById(R.id.txtetichettaINV_txt);
        this.txtprezzo = (EditText) findViewById(R.id.txtprezzoINV);
        this.TotQTA = (TextView) findViewById(R.id.TotQTA);
        this.tvCodice = (TextView) findViewById(R.id.tvCodiceinv);
        this.tvQuantita = (TextView) findViewById(R.id.tvQuantitainv);
        this.tvEtichetta = (TextView) findViewById(R.id.tvEtichettainv);
        this.bt_scan=(Button) findViewById(R.id.bt_scan);
        this.btn_gen_inventario = (Button) findViewById(R.id.btn_gen_inventario);
        this.btnBack=(ImageButton) findViewById(R.id.btnBack);
        this.bt_scan.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guard is set and cleared around starting the scanner; the scanned
                        // value comes back later through onActivityResult.
                        if (Disattivato) return;
                        try
                        {
                            Disattivato=true;
                            IntentIntegrator integrator=new IntentIntegrator(BollaInventarioRighe.this);
                            Procedure.AvviaScan(integrator);
                            Disattivato=false;
                        } catch (Exception ex) {
                            Disattivato=false;
                            Toast.makeText(bt_scan.getContext(), "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The adapter is bound to the same riga object, and its idselected is the selection that
        // all row actions read.
        myCustomerAdapter=new CustomAdapter(this, riga,R.layout.listview_item,listaarticoli);
        listaarticoli.setAdapter(myCustomerAdapter);
        listaarticoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the position as the adapter's selection and notifies it so
                // the list redraws with the new selection.
                if (Disattivato) return;
                Disattivato=true;
                view.setSelected(true);
                myCustomerAdapter.idselected=position;
                myCustomerAdapter.notifyDataSetChanged();
                Disattivato=false;
            }
        });
        // Editor actions on the code field are handled by the listener Procedure.CodiceListener
        // builds for that field.
        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));
        // Quantity gets "1" and the label field "0" as the values given to FormattaEditNumero.
        Procedure.FormattaEditNumero(txtquantita, "1",null);
        Procedure.FormattaEditNumero(txtetichetta, "0",null);
        // Rows saved in the inventory crash file are read back into riga through the adapter; any
        // result other than "OK" only shows a warning, and the screen stays usable with whatever
        // was read.
        String ReadRecovery=Procedure.LeggiMovimCrash(getString(R.string.FILE_CRASH_INVENTARIO),riga,this,myCustomerAdapter);
        if (!ReadRecovery.equals("OK")) Toast.makeText(this,"Si sono verificati dei problemi in fase\ndi recupero Righe Inserite",Toast.LENGTH_SHORT).show();
        txtcodice.requestFocus();
        // In label-loading mode the label input is hidden and the confirm button is relabelled;
        // procediConGenerazioneINV checks the same checkbox to choose its save path.
        if (BollaInventario.chkCaricoEtichette.isChecked()) {
            txtetichetta.setVisibility(View.GONE);
            txtetichettaINV_txt.setVisibility(View.GONE);
            btn_gen_inventario.setText("CARICA ETICHETTE");
        }
    }

    /**
     * Each time the framework builds the panel view the caller is re-enabled; context_orig must be
     * a non-null FormBase here or the cast or call throws.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        ((FormBase)BollaInventarioRighe.context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Copies the selected row's code, description, quantity and label into the static fields and
     * opens the info screen; on success the guard stays set until SetDisattivato or
     * onActivityResult clears it.
     */
    public void InfoArticolo(View view) {
        if (Disattivato) return;
        Disattivato=true;
        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                cod_articolo = riga.get(myCustomerAdapter.idselected).codice_articolo;
                des_articolo = riga.get(myCustomerAdapter.idselected).descrizione;
                quant_articolo_somma=riga.get(myCustomerAdapter.idselected).quantita;
                etic_articolo_somma=riga.get(myCustomerAdapter.idselected).etichetta;
                InfoArticoloBollaInventario.Show(this,riga.get(myCustomerAdapter.idselected));
            }
            else
            {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void inserisci(View view) throws NoSuchMethodException
    {
        // Only an empty quantity field is rejected here, before the guard is checked; the fields
        // are then reset to quantity 1, label 0, price 0 and an empty code.
        if (!txtquantita.getText().toString().equals(""))
        {
            if (Disattivato) return;
            Disattivato=true;
            String Campo = this.txtcodice.getText().toString();
            // An empty code adds nothing and just re-enables the screen.
            if (Campo.matches("")==false)
            {
                // The lookup and insert are left to Procedure.inserisci with the guard still set;
                // inserisci_ex clears it on its direct-insert and not-found branches.
                Procedure.inserisci(view,txtcodice,txtquantita,txtprezzo,txtetichetta,riga,myCustomerAdapter,"Articolo non presente in Anagrafica! Articolo non inserito!",null,false);
            }
            else Disattivato=false;
        }
        else
        {
            Toast.makeText(this, "La quantità deve essere maggiore di 0!!!", Toast.LENGTH_LONG).show();
            txtquantita.setText("1");
            txtetichetta.setText("0");
            txtprezzo.setText("0");
            txtcodice.setText("");
        }
    }

    /**
     * Receives the lookup result in filtrato: element 0 is the found value, empty when nothing
     * matched, and element 1 is the search type. BARCODE and ALIAS matches are added at once with
     * ConfermaInsRiga; any other type goes through RichiestaEtichette.
     */
    public void inserisci_ex(ArrayList<String> filtrato,EditText txtcodice,EditText txtquantita,EditText txtprezzo,EditText txtetichetta,
                             ArrayList<RIGA_LETTURA> riga,CustomAdapter myCustomerAdapter,
                             View view,String msg_err,boolean RichiediEtichetta)
    {
        // An empty first element means the code was not found, so msg_err is shown and the input
        // fields are reset.
        if(!filtrato.get(0).equals(""))
        {
            String tipo_ricerca=filtrato.get(1);
            if(tipo_ricerca.equals("BARCODE")||tipo_ricerca.equals("ALIAS"))
            {
                Procedure.ConfermaInsRiga(riga,myCustomerAdapter,filtrato,txtquantita,txtprezzo,txtetichetta,txtcodice,view);
                Disattivato=false;
            }
            else
            {
                Procedure.RichiestaEtichette(txtetichetta, txtquantita, txtprezzo, riga, myCustomerAdapter,filtrato,view,txtcodice);
            }
        }
        else
        {
            Toast.makeText(view.getContext(), msg_err, Toast.LENGTH_LONG).show();
            Procedure.ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
            Disattivato=false;
        }
    }

    /**
     * Asks for confirmation before deleting the selected row; the text has the form
     * description;quantity;label, followed by the lot text StringaLotti returns, e.g. "Pen;3;1"
     * plus lots, and SmsElimina gets the lists to change.
     */
    public void eliminariga(View view)
    {
        if (Disattivato) return;
        Disattivato=true;
        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                String mess_agg=Procedure.StringaLotti(riga_lotti,riga,myCustomerAdapter,this);
                Procedure.SmsElimina(this,riga.get(myCustomerAdapter.idselected).descrizione+ ";"
                        + riga.get(myCustomerAdapter.idselected).quantita+ ";"
                        + riga.get(myCustomerAdapter.idselected).etichetta+ mess_agg,
                        riga,myCustomerAdapter,riga_lotti);
            }
            else
            {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirms the reading in one of two ways chosen by BollaInventario's label checkbox: load the
     * rows as a label batch, or store the reading and ask the web service to generate the
     * inventory. On success both the caller and this screen are closed; on failure the guard is
     * cleared and the rows stay on screen.
     */
    public void procediConGenerazioneINV(View view) {
        if (BollaInventario.chkCaricoEtichette.isChecked()) {
            if (Disattivato) return;
            Disattivato=true;
            // With no rows in label mode, the database step is skipped and the code goes straight
            // to deleting the crash file and closing both screens.
            if(BollaInventarioRighe.riga.size() > 0) {
                Connection con = null;
                boolean ConfermaValidata = true;
                int id_testata=0;
                try {
                    ConnectionHelper connectionHelper = new ConnectionHelper();
                    con = connectionHelper.conectionclass();
                    con=Procedure.TentaRiconnessione(con,connectionHelper);
                    if (con != null) {
                        // Auto-commit is off, so the header and its rows are committed together
                        // or rolled back together on error.
                        con.setAutoCommit(false);
                        // Header row: the reading name comes from notainv, the creation date from
                        // Datainventario and the store from magazzino_nome, while the other
                        // columns are fixed to 0, empty text and 0.
                        String CaricoEti = "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesEtichetta_T](NOME_LETTURA,DATA_CREAZIONE,NEGOZIO,ORDINE_FORNITORE,FORNITORE,STAMPATO) VALUES(?,?,?,0,'',0)";
                        PreparedStatement st_testata = con.prepareStatement(CaricoEti);
                        st_testata.setString(1, BollaInventario.notainv);
                        st_testata.setString(2, BollaInventario.Datainventario);
                        st_testata.setString(3, BollaInventario.magazzino_nome);
                        if (con.isClosed()) {
                            con = connectionHelper.conectionclass();
                        }
                        st_testata.executeUpdate();
                        st_testata.close();

                        // The new header id is taken as the highest ID for that store, read inside
                        // the same uncommitted transaction; getInt gives 0 if MAX returns SQL
                        // NULL.
                        String newIdSelectEti = "select MAX(gesEtichetta_T.ID) as maxid from gesEtichetta_T where NEGOZIO=?";
                        PreparedStatement stid = con.prepareStatement(newIdSelectEti);
                        ResultSet rs_newId;
                        if (con != null) {
                            stid.setString(1, BollaInventario.magazzino_nome);
                            rs_newId = stid.executeQuery();
                            while (rs_newId.next()) {
                                id_testata = rs_newId.getInt("maxid");
                            }
                        }
                        stid.close();

                        // One detail row per read line with the header id, article code and
                        // quantity; label and price are not stored in this mode.
                        String CaricoEti1 = "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesEtichetta_R](ID_TESTATA,CODICE,QUANTITA) VALUES(?,?,?)";
                        PreparedStatement st_righe = con.prepareStatement(CaricoEti1);
                        for (int indice = 0; indice < BollaInventarioRighe.riga.size(); indice++) {
                            if (con.isClosed()) {
                                con = connectionHelper.conectionclass();
                            }
                            st_righe.setInt(1, id_testata);
                            st_righe.setString(2, BollaInventarioRighe.riga.get(indice).codice_articolo);
                            st_righe.setInt(3, BollaInventarioRighe.riga.get(indice).quantita);
                            st_righe.executeUpdate();
                        }
                        // The commit comes only after every row is inserted; an exception before
                        // it reaches the catch, which rolls the whole batch back.
                        con.commit();
                        st_righe.close();
                        con.close();
                    } else {
                        Procedure.MessaggioSys(this,"ERRORE","Manca la connessione!!!");
                        ConfermaValidata = false;
                    }
                }
                catch(Exception exc){
                    Log.d("Errore","Errore: " + exc.toString());
                    Procedure.MessaggioSys(this,"ERRORE","Errore: " + exc.toString() +".\n" + exc.getMessage());
                    if (con != null) {
                        try {
                            if (!con.isClosed())
                                con.rollback();
                        } catch (Exception ignored) {
                        }
                    }
                    ConfermaValidata = false;
                } finally {
                    try    {
                        if (!con.isClosed())    con.close();    }
                    catch (Exception ignored) {}
                }

                // On failure the method returns without deleting the crash file, so the rows can
                // still be recovered.
                if (!ConfermaValidata) {
                    Disattivato=false;
                    return;
                }
            }
            // The crash file is deleted only after a successful save, then the caller closes
            // before this screen.
            Procedure.CancellaFileCrash(this);
            ((FormBase)BollaInventarioRighe.context_orig).Ritorna();
            Ritorna();
        } else {
            if (Disattivato) return;
            Disattivato=true;
            if(BollaInventarioRighe.riga.size()!=0){
                try {
                    boolean ConfermaValidata = true;
                    int id_testata=0;
                    // SommaQuantEtic is called on riga with the other three arguments null before
                    // anything is saved.
                    Procedure.SommaQuantEtic(BollaInventarioRighe.riga,null,null,null);
                    // Turns a dd/MM/yyyy string into yyyyMMdd by taking characters 6-9, then 3-4,
                    // then 0-1; a value shorter than 10 characters throws, which the outer catch
                    // reports.
                    String datainvREG = BollaInventario.Datainventario.substring(6,10) + BollaInventario.Datainventario.substring(3,5)
                            + BollaInventario.Datainventario.substring(0,2) + "";
                    String datacontrolloREG = "";
                    // The check date is optional: an empty DataControllo stays empty instead of
                    // being converted.
                    if (!BollaInventario.DataControllo.equals(""))
                        datacontrolloREG = BollaInventario.DataControllo.substring(6,10) + BollaInventario.DataControllo.substring(3,5)
                                + BollaInventario.DataControllo.substring(0,2) + "";
                    // Today's date as dd/MM/yyyy in the device locale, used both for the header
                    // and for the web-service request.
                    Date dateNow = Calendar.getInstance().getTime();
                    SimpleDateFormat DataSis = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String DataSisForUP = DataSis.format(dateNow);
                    String magazzinosel = BollaInventario.magazzinosel;
                    String sezionale = BollaInventario.sezionale;
                    String tipoinvsel = BollaInventario.tipoinvsel;
                    String notainv = BollaInventario.notainv;
                    String rettifica = BollaInventario.Calcoli;
                    // AggiornaLettura supplies the reading name; an empty name, a failed
                    // InsertTestata or a header id of 0 stops the confirmation before any rows are
                    // written.
                    String NomeLetturaReg = Procedure.AggiornaLettura(this);
                    if (!NomeLetturaReg.equals("")) {
                        if (Procedure.InsertTestata(NomeLetturaReg, "A", DataSisForUP, ParmConfig.Utente_mexal, this, false,TipoDocSel, "MAGAZZINO: " + BollaInventario.magazzino_nome + " (" + BollaInventario.magazzinosel + ")" +
                                "\nSEZIONALE: " + BollaInventario.sezionale + "\nDATA INVENTARIO: " + BollaInventario.Datainventario + "" + "\nTIPO DOCUM: " + BollaInventario.tipoinvsel + "" +
                                "\nRETTIFICA: " + rettifica + "" + "\nNOTA: " + BollaInventario.notainv.trim())) {
                            id_testata=Procedure.IdTestata(NomeLetturaReg,this);
                            if (id_testata==0)  {
                                ConfermaValidata=false;
                            }
                        }
                        else
                        {
                            ConfermaValidata=false;
                        }
                    }
                    else ConfermaValidata=false;
                    if (!ConfermaValidata)
                    {
                        Disattivato=false;
                        return;
                    }
                    Connection con = null;
                    try {
                        ConnectionHelper connectionHelper = new ConnectionHelper();
                        con = connectionHelper.conectionclass();
                        con=Procedure.TentaRiconnessione(con,connectionHelper);
                        if (con != null) {
                            con.setAutoCommit(false);
                            // Rows already stored under this reading name are deleted first, in
                            // the same transaction as the inserts, so confirming the same reading
                            // again does not duplicate its rows.
                            String query = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] R," +
                                    " [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] T where R.ID_TESTATA = T.ID and T.NOME = ?";
                            PreparedStatement st = con.prepareStatement(query);
                            if (con.isClosed()) {
                                con = connectionHelper.conectionclass();
                            }
                            st.setString(1, NomeLetturaReg);
                            st.executeUpdate();
                            if(BollaInventarioRighe.riga.size() > 0){
                                for (int indice = 0; indice < BollaInventarioRighe.riga.size(); indice++) {
                                    // The article code is bound as a parameter, while quantity,
                                    // label, price and location id are written into the SQL text
                                    // as numbers.
                                    query = "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R](ID_TESTATA,CODICE_ARTICOLO,QUANTITA,ETICHETTA,PREZZO,ID_UBICAZIONE)\n" +
                                            "values(" + id_testata + ",?," + BollaInventarioRighe.riga.get(indice).quantita + "," +
                                            BollaInventarioRighe.riga.get(indice).etichetta + "," + BollaInventarioRighe.riga.get(indice).prezzo + "," + BollaInventarioRighe.riga.get(indice).id_ubicazione + ") ";
                                    if (con.isClosed()) {
                                        con = connectionHelper.conectionclass();
                                    }
                                    PreparedStatement st_riga = con.prepareStatement(query);
                                    st_riga.setString(1, BollaInventarioRighe.riga.get(indice).codice_articolo);
                                    st_riga.executeUpdate();
                                    st_riga.close();
                                }
                            }
                            // Delete and all inserts are committed together; any exception before
                            // this rolls both back.
                            con.commit();
                            st.close();
                            if (!con.isClosed())
                                con.close();
                        } else {
                            Procedure.MessaggioSys(this,"ERRORE","Manca la connessione!!!");
                            ConfermaValidata = false;
                        }
                    } catch (Exception exc) {
                        Log.d("Errore", "Errore: " + exc.toString());
                        Procedure.MessaggioSys(this,"ERRORE","Errore: " + exc.toString() +".\n" + exc.getMessage());
                        if (con != null) {
                            try {
                                if (!con.isClosed())
                                    con.rollback();
                            } catch (Exception ignored) {
                            }
                        }
                        ConfermaValidata = false;
                    } finally {
                        try {
                            if (!con.isClosed())
                                con.close();
                        } catch (Exception ignored) {
                        }
                    }

                    // A database failure stops here with the guard cleared and the rows still on
                    // screen.
                    if (!ConfermaValidata) {
                        Disattivato=false;
                        return;
                    }
                    // Lots are saved under the reading name as "CARICO" only after the rows are
                    // committed; if this fails the method stops and the committed rows stay in the
                    // database.
                    ConfermaValidata = Procedure.InsertLottoMat(riga_lotti, NomeLetturaReg, this,"CARICO");
                    if (!ConfermaValidata) {
                        Disattivato=false;
                        return;
                    }
                    // The request carries the reading name, the converted inventory and check
                    // dates, warehouse, section, type, the Calcoli value and the note.
                    MxCrea_INV bmagv = new MxCrea_INV(NomeLetturaReg,datainvREG,magazzinosel,sezionale,tipoinvsel,rettifica,datacontrolloREG,notainv);
                    // Asks the web service to generate the inventory from the saved reading. The
                    // crash file is deleted once the generation succeeds.
                    MxWEBServer bmag = new MxWEBServer(ParmConfig.Ditta,DataSisForUP,"colrem","GENERA_INVENTARIO_APP",bmagv,"");
                    Gson gson = new Gson();
                    // Gson turns the request object into the JSON string that connWebShaker sends,
                    // together with the inventory crash-file name.
                    String jsonString_r = gson.toJson(bmag);
                    Funzioni funzioni = new Funzioni();
                    try {
                        ConfermaValidata= funzioni.connWebShaker(jsonString_r,this,null,getString(R.string.FILE_CRASH_INVENTARIO),"");
                    } catch (AuthFailureError ex) {
                        ex.printStackTrace();
                        Procedure.MessaggioSys(this,"ERRORE","Errore: " + ex.toString() +".\n" + ex.getMessage());
                        ConfermaValidata=false;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Procedure.MessaggioSys(this,"ERRORE","Errore: " + ex.toString() +".\n" + ex.getMessage());
                        ConfermaValidata=false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Procedure.MessaggioSys(this,"ERRORE","Errore: " + ex.toString() +".\n" + ex.getMessage());
                        ConfermaValidata=false;
                    }
                    // If generation fails, CancellaRigheTesta is called with the header id and the
                    // user is told to retry, so a later confirmation starts again from the header.
                    if (!ConfermaValidata) {
                        Procedure.CancellaRigheTesta(this, id_testata);
                        Toast.makeText(this, "SI CONSIGLIA DI RITENTARE LA CONFERMA.", Toast.LENGTH_SHORT).show();
                        Disattivato=false;
                        return;
                    }
                    ((FormBase)BollaInventarioRighe.context_orig).Ritorna();
                    Ritorna();
                } catch (Exception ex) {
                    Disattivato=false;
                    ex.printStackTrace();
                    Procedure.MessaggioSys(this, "ERRORE",  "Errore: " + ex.toString()+".\n" + ex.getMessage());
                }
            } else {
                Disattivato=false;
                Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens lot management for the selected row's code, quantity and location in the current
     * warehouse; AggiornaLotti is found by reflection, so it must stay public with one ArrayList
     * parameter.
     */
    public void gest_lotti(View view)
    {
        if (Disattivato) return;
        Disattivato=true;
        if(riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                try {
                    Method CallGestLottiAggiornaLotti = BollaInventarioRighe.class.getMethod("AggiornaLotti",ArrayList.class);
                    Procedure.ApriLotti(riga.get(myCustomerAdapter.idselected).codice_articolo,
                            riga.get(myCustomerAdapter.idselected).quantita,
                            "INVENTARIO",
                            Magazzino_sel,
                            Magazzino_des,
                            riga_lotti,
                            this,
                            CallGestLottiAggiornaLotti,
                            "",
                            riga.get(myCustomerAdapter.idselected).id_ubicazione,
                            view);
                } catch (NoSuchMethodException e) {
                    Disattivato=false;
                    Toast.makeText(this, "Errore: " + e.toString() +".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the lot list's contents in place, so other holders of the same list see the new
     * entries; empty input clears it. riga_lotti must not be null, which holds from onCreate until
     * Ripulisci.
     */
    public void AggiornaLotti(ArrayList<RIGA_LOTTO> lotti_input) {
        riga_lotti.clear();
        riga_lotti.addAll(lotti_input);
    }

    /**
     * Unlike the other row actions this one does not set the guard; it opens ModificaRiga for the
     * selected row with lots turned off and passes the list, adapter and list view.
     */
    public void modificariga(View view)
    {
        if (Disattivato) return;
        if(BollaInventarioRighe.riga.size()!=0)
        {
            if(myCustomerAdapter.idselected!=-1)
            {
                boolean con_lotti = false;
                ModificaRiga.Show(this,false,true,riga,con_lotti,riga.get(myCustomerAdapter.idselected),myCustomerAdapter, listaarticoli);
                Disattivato=false;
            }
            else
            {
                Disattivato=false;
                Toast.makeText(this, "Non hai selezionato nessun articolo!!!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Disattivato=false;
            Toast.makeText(this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the total label from the adapter's TotQuantita; the null check covers calls after
     * Ripulisci has dropped the adapter.
     */
    @Override
    public void OnDataChanged() {
        if(myCustomerAdapter!=null) {
            TotQTA.setText("QTA TOT: " + String.valueOf(myCustomerAdapter.TotQuantita));
        }
    }

    /**
     * Opens the reading history screen; the guard is cleared right after Storico_letture.Show
     * returns.
     */
    public void RichiamaStorico(View view) {
        if (Disattivato) return;
        Disattivato=true;
        Storico_letture.Show(this);
        Disattivato=false;
    }
}
