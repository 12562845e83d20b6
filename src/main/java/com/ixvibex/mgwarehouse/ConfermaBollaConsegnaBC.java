/*
 * Runs the confirmation step of a delivery or order document. It collects header choices
 * (sezionale, currency, transport, price list, causal, goods, agent, carrier, recipient, weight,
 * parcels) and, in GeneraBollaCliente, turns them and the scanned rows held in BollaConsegnaRighe
 * into database rows and a JSON request sent through Funzioni.connWebShaker. Data is shared
 * through static fields: the parent BollaConsegna supplies client, warehouse and document type,
 * and the static cod_*_scelto codes carry the chosen agent, carrier and recipient. The Disattivato
 * flag serialises user actions: handlers return early while it is set, set it themselves, and
 * clear it on failure or when a dialog closes. Show must be used to open the screen, because it
 * stores the two parent activities that are later called back as FormBase.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements FormBase, so parents and helpers can call Ritorna, SetDisattivato and inserisci on it
 * without knowing the concrete class.
 */
public class ConfermaBollaConsegnaBC extends AppCompatActivity implements FormBase {

    //dichiarazioni variabili di classe
    private EditText txtsezdoc,txtpeso,txtnumcolli;
    /**
     * Each spinner is backed by one of the lists below, loaded through Procedure in onCreate and
     * again in RefreshForm.
     */
    Spinner spinnervaluta,spinnertrasporto,spinnerlistino,spinnercausaleBC,spinnerbeni;
    TextView txtnotadoc;
    ImageButton btnBack;
    public ImageButton btnRefresh;
    /**
     * chkStampa is passed to InsertTestata as the print flag; chkDestinatario switches recipient
     * lookups between the "IS" and "CF" lists.
     */
    CheckBox chkStampa,chkDestinatario;
    public AutoCompleteTextView txtagentedoc,txtvettore,txtdestinatario;
    /**
     * Null until onCreate loads them; Ritorna clears them and sets them back to null before
     * finishing.
     */
    ArrayList<String> valuta=null;                      //lista elenco valute
    ArrayList<String> trasporto=null;                   //lista elenco trasporto
    ArrayList<String> listino=null;                     //lista elenco listini
    ArrayList<String> causale=null;                     //lista elenco causali
    ArrayList<String> beni=null;                        //lista elenco beni
    /**
     * Backs both the agent and the carrier autocomplete, which share the same adapter.
     */
    ArrayList<String> listaagenti=new ArrayList<>();    //lista elenco agenti
    ArrayList<String> listadestinatari=new ArrayList<>();    //lista elenco destinatari

    /**
     * Last confirmed names; the confirmation dialog puts these back into the text fields when a
     * new pick is declined or cancelled.
     */
    public String UltimoAgente = "";
    public String UltimoVettore = "";
    public String UltimoDestinatario = "";
    /**
     * Name picked from a suggestion list, held while its confirmation dialog is open; the SI
     * button copies it into the matching Ultimo field.
     */
    public String agenteselected="";
    public String vettoreselected="";
    public String destinatarioselected="";
    /**
     * Static, so a code survives after this activity finishes and into the next instance; onCreate
     * does not reset them, while RefreshForm does, and GeneraBollaCliente blanks any whose text
     * field is empty.
     */
    public static String cod_agente_scelto="";
    public static String cod_vettore_scelto="";
    public static String cod_destin_scelto="";
    /**
     * adapter is shared by the agent and carrier fields, and adapterdestinatario serves the
     * recipient field.
     */
    public ArrayAdapter<String> adaptervaluta=null;
    public ArrayAdapter<String> adaptertrasporto=null;
    public ArrayAdapter<String> adapterlistino=null;
    public ArrayAdapter<String> adaptercausale=null;
    public ArrayAdapter<String> adapterbeni=null;
    public ArrayAdapter<String> adapter=null;
    public ArrayAdapter<String> adapterdestinatario=null;
    /**
     * Lets the transport listener ignore the first selection event, which the spinner raises when
     * it is first laid out, so the carrier fields keep their initial state.
     */
    public boolean startup=true;
    /**
     * Order-allocation rows built during GeneraBollaCliente and passed inside MxDDT_BCOC to the
     * web request.
     */
    public ArrayList<MxRIGA_OC> righe=null;
    /**
     * Busy lock for buttons and pickers: set when an action starts, cleared on errors, in the
     * dialog dismiss listener and at the end of RefreshForm.
     */
    public boolean Disattivato=false;
    /**
     * Copied from the parent checkbox in Show; when true, scanned rows are not allocated against
     * customer orders and the row count sent is "-1".
     */
    public static boolean SenzaOC=false;
    /**
     * Document type code read from the parent spinner; it drives the title suffix, the default
     * sezionale and which web function is called.
     */
    public String TipoDocSel;

    /**
     * Parent activities stored by Show; both are cast to FormBase, so they must implement it, and
     * Ritorna clears both.
     */
    public static AppCompatActivity context_orig=null;
    public static AppCompatActivity context_orig2=null;

    /**
     * Left empty so the hardware back key does nothing; the screen is left through
     * onBackPressed_ex or after a successful generation.
     */
    @Override
    public void onBackPressed(){
        // ------ il tasto back hardware non esegue alcuna azione.
    }

    /**
     * Detaches every spinner adapter, empties and drops all lists and adapters, clears the static
     * parent references and finishes; errors release the lock and show a toast instead of
     * finishing.
     */
    @Override
    public void Ritorna(){
        try{
            // Adapters are detached first, so clearing them below does not refresh spinners that
            // are still on screen.
            if(spinnervaluta!=null) spinnervaluta.setAdapter(null);
            if(spinnerlistino!=null) spinnerlistino.setAdapter(null);
            if(spinnercausaleBC!=null) spinnercausaleBC.setAdapter(null);
            if(spinnerbeni!=null) spinnerbeni.setAdapter(null);
            if(spinnertrasporto!=null) spinnertrasporto.setAdapter(null);
            if(valuta!=null){
                valuta.clear();
                valuta=null;
            }
            if(trasporto!=null){
                trasporto.clear();
                trasporto=null;
            }
            if(listino!=null){
                listino.clear();
                listino=null;
            }
            if(causale!=null){
                causale.clear();
                causale=null;
            }
            if(beni!=null){
                beni.clear();
                beni=null;
            }
            if(listaagenti!=null){
                listaagenti.clear();
                listaagenti=null;
            }
            if(listadestinatari!=null){
                listadestinatari.clear();
                listadestinatari=null;
            }
            if(adaptervaluta!=null){
                adaptervaluta.clear();
                adaptervaluta=null;
            }
            if(adaptertrasporto!=null){
                adaptertrasporto.clear();
                adaptertrasporto=null;
            }
            if(adapterlistino!=null){
                adapterlistino.clear();
                adapterlistino=null;
            }
            if(adaptercausale!=null){
                adaptercausale.clear();
                adaptercausale=null;
            }
            if(adapterbeni!=null){
                adapterbeni.clear();
                adapterbeni=null;
            }
            if(adapter!=null){
                adapter.clear();
                adapter=null;
            }
            if(adapterdestinatario!=null){
                adapterdestinatario.clear();
                adapterdestinatario=null;
            }
            if(righe!=null){
                righe.clear();
                righe=null;
            }
            // Dropped here, so any call that needs the parents must happen before this method
            // runs.
            context_orig=null;
            context_orig2=null;
            finish();
        }
        catch (Exception ex) {
            // ---- in caso di errore sblocca il passaggio attraverso i pulsanti.
            Disattivato=false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FormBase hook that lets other code set or clear this form's lock, as this form does for its
     * parent in onCreatePanelView.
     */
    @Override
    public void SetDisattivato(boolean valore){
        Disattivato=valore;
    }

    /**
     * Locks, looks up Ritorna by reflection and hands it to Procedure.CallRipulisci with this
     * form; only the error paths release the lock, because on success the activity is expected to
     * close.
     */
    public void onBackPressed_ex(View v) {
        if(Disattivato) return;
        Disattivato=true;                           // ---- blocca il passaggio attraverso i pulsanti.
        try {
            // ---- esegue l'azione.
            Method metodo= ConfermaBollaConsegnaBC.class.getMethod("Ritorna");
            Procedure.CallRipulisci(metodo, this,true);
        } catch (NoSuchMethodException ex){
            Disattivato=false;                              // ---- in caso di errore sblocca il passaggio attraverso i pulsanti.
            Toast.makeText(this, "Errore: " + ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Disattivato=false;                              // ---- in caso di errore sblocca il passaggio attraverso i pulsanti.
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static entry point: records both parents and snapshots the parent's "without order" checkbox
     * before starting the activity, so these values exist by the time onCreate and
     * onCreatePanelView run.
     */
    public static void Show(AppCompatActivity context,AppCompatActivity context2) {
        context_orig = context;
        context_orig2 = context2;
        SenzaOC=BollaConsegna.checksenzaoc.isChecked();
        Intent intent = new Intent(context, ConfermaBollaConsegnaBC.class);
        context.startActivity(intent);
    }

    //metodi della classe
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferma_bolla_consegna_bc);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setTitle(R.string.DDT_CONSEGNA);
        // Must be set before SettaSezionale, which switches on it; a switch on a null String
        // throws a NullPointerException.
        TipoDocSel = Procedure.GetValList(String.valueOf(BollaConsegna.spinnertipodoc.getSelectedItem()));
        String TipoTitolo = " ("+TipoDocSel+")";
        ab.setTitle(ab.getTitle()+TipoTitolo);

        righe=new ArrayList<>();                            //inizializzazione lista righe front-end
        txtsezdoc = findViewById(R.id.txtsezdoc);           //lettura controllo: numero sezionale
        txtpeso = findViewById(R.id.txtpeso);               //lettura controllo: peso
        txtnumcolli = findViewById(R.id.txtnumcolli);       //lettura controllo: numero colli

        SettaSezionale();
        spinnervaluta = findViewById(R.id.spinnervaluta);       //lettura controllo: valuta
        spinnerlistino = findViewById(R.id.spinnerlistino);     //lettura controllo: listino
        spinnercausaleBC = findViewById(R.id.spinnercausaleBC); //lettura controllo: causale
        spinnerbeni = findViewById(R.id.spinnerbeni);           //lettura controllo: beni
        spinnertrasporto = findViewById(R.id.spinnertrasporto); //lettura controllo: trasporto
        txtnotadoc = findViewById(R.id.txtnotadoc);             //lettura controllo: nota doc.
        btnBack = findViewById(R.id.btnBack);                   //lettura controllo: settato su indietro
        chkStampa = findViewById(R.id.chkStampa);  //lettura controllo: stampa
        chkDestinatario = findViewById(R.id.chkDestinatario);  //lettura controllo: destinatario

        // Each loader returns a new list, which the adapters below are built on.
        valuta=Procedure.CaricaValute(this);                    //carica valute
        trasporto=Procedure.CaricaTrasporto(this);              //carica tipo di trasporto
        listino=Procedure.CaricaListini(this);                  //carica listini
        causale=Procedure.CaricaCausali(this);                  //carica causali
        beni=Procedure.CaricaBeni(this);                        //carica beni
        btnRefresh = findViewById(R.id.btnRefresh);             //lettura controllo: settato su refresh
        btnRefresh.setOnClickListener(new View.OnClickListener() {
                 public void onClick (View v){
                     RefreshForm();
                 }
             }
        );

        // spinner valute
        adaptervaluta=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valuta);
        adaptervaluta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnervaluta.setAdapter(adaptervaluta);
        // spinner tipo di trasporto
        adaptertrasporto=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, trasporto);
        adaptertrasporto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertrasporto.setAdapter(adaptertrasporto);
        // spinner listini
        adapterlistino=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listino);
        adapterlistino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerlistino.setAdapter(adapterlistino);
        // Preselects the default price list; AssociaListino may then replace it with the client's
        // own list.
        spinnerlistino.setSelection(Procedure.GetListinoDEF(listino));
        // spinner causale
        adaptercausale=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, causale);
        adaptercausale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnercausaleBC.setAdapter(adaptercausale);
        // spinner beni
        adapterbeni=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beni);
        adapterbeni.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerbeni.setAdapter(adapterbeni);

        // AutoCompleteTextView agente
        adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,listaagenti);
        adapterdestinatario = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,listadestinatari);
        txtagentedoc = (AutoCompleteTextView) findViewById(R.id.txtagentedoc);
        // Suggestions start after the first typed character.
        txtagentedoc.setThreshold(1);
        txtagentedoc.setAdapter(adapter);
        txtagentedoc.setTextColor(Color.RED);
        Procedure.caricaNominativi("F", listaagenti,this);
        txtagentedoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                // Locks until the confirmation dialog is dismissed, so a second pick cannot open
                // another dialog.
                if(Disattivato) return;
                Disattivato=true;
                // i dati agente
                Object item = arg0.getItemAtPosition(arg2);
                agenteselected=item.toString();
                // The code is looked up before confirmation; if the user declines, the dialog puts
                // back the code of UltimoAgente.
                cod_agente_scelto = Procedure.CercaCodice(agenteselected,"F",txtagentedoc.getContext());
                smsDomandaConferma(agenteselected+" ("+cod_agente_scelto+")","AGENTE");
            }
        });

        // AutoCompleteTextView vettore
        txtvettore = (AutoCompleteTextView) findViewById(R.id.txtvettore);
        txtvettore.setThreshold(1);
        txtvettore.setAdapter(adapter);
        txtvettore.setTextColor(Color.RED);
        Procedure.caricaNominativi("F", listaagenti,this);
        txtvettore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                // Same flow as the agent picker, but for the carrier: the lock is held until the
                // dialog closes and the code is looked up in the "F" list.
                if(Disattivato) return;
                Disattivato=true;
                // i dati vettore
                Object item = arg0.getItemAtPosition(arg2);
                vettoreselected=item.toString();
                cod_vettore_scelto = Procedure.CercaCodice(vettoreselected,"F",txtvettore.getContext());
                smsDomandaConferma(vettoreselected+" ("+cod_vettore_scelto+")","VETTORE");
            }
        });

        // AutoCompleteTextView destinatario
        txtdestinatario = (AutoCompleteTextView) findViewById(R.id.txtdestinatario);
        txtdestinatario.setThreshold(1);
        txtdestinatario.setAdapter(adapterdestinatario);
        txtdestinatario.setTextColor(Color.RED);
        // Starts with "CF" names, the list used while chkDestinatario is unchecked.
        Procedure.caricaNominativi("CF", listadestinatari,this);
        txtdestinatario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                if(Disattivato) return;
                Disattivato=true;
                // i dati destinatario
                Object item = arg0.getItemAtPosition(arg2);
                destinatarioselected=item.toString();
                // The lookup type must match the list currently loaded by
                // OnClickCheckDestinatario: "IS" when checked, "CF" otherwise.
                if(chkDestinatario.isChecked()) {
                    cod_destin_scelto = Procedure.CercaCodice(destinatarioselected, "IS", txtdestinatario.getContext());
                }else{
                    cod_destin_scelto = Procedure.CercaCodice(destinatarioselected, "CF", txtdestinatario.getContext());
                }
                smsDomandaConferma(destinatarioselected+" ("+cod_destin_scelto+")","DESTINATARIO");
            }
        });

        //gli elementi del tipo di trasporto.
        spinnertrasporto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // After the initial event, choosing the carrier option restores the last confirmed
                // carrier and its code and enables the carrier views; any other option clears the
                // carrier text and code and disables them.
                if (startup == false){
                    if (String.valueOf(spinnertrasporto.getSelectedItem()) == "Vettore"){
                        txtvettore.setText(UltimoVettore);
                        txtvettore.setText(UltimoVettore);
                        if (UltimoVettore != ""){
                            cod_vettore_scelto = Procedure.CercaCodice(UltimoVettore,"F",txtvettore.getContext());
                        }else{
                            cod_vettore_scelto = "";
                        }
                        // Both the carrier field and the view with id txtvettore_ are switched
                        // together.
                        TextView txttipotrasp = (TextView) findViewById(R.id.txtvettore);
                        txttipotrasp.setEnabled(true);
                        txttipotrasp = (TextView) findViewById(R.id.txtvettore_);
                        txttipotrasp.setEnabled(true);
                    }else{
                        txtvettore.setText("");
                        cod_vettore_scelto = "";
                        TextView txttipotrasp = (TextView) findViewById(R.id.txtvettore);
                        txttipotrasp.setEnabled(false);
                        txttipotrasp = (TextView) findViewById(R.id.txtvettore_);
                        txttipotrasp.setEnabled(false);
                    }
                }else{
                    startup = false;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                TextView txttipotrasp = (TextView) findViewById(R.id.txtvettore);
                txttipotrasp.setEnabled(true);
                txttipotrasp = (TextView) findViewById(R.id.txtvettore_);
                txttipotrasp.setEnabled(true);
            }
        });

        //funzioni
        Procedure.FormattaEditNumero(txtpeso,"0",new Procedure.ControlloDecimali(8,3));
        Procedure.FormattaEditNumero(txtnumcolli,"0",new Procedure.ControlloDecimali(6,1));
        txtsezdoc.setFocusableInTouchMode(true);

        //associa il listino del cliente
        AssociaListino();
    }

    /**
     * Either branch clears the recipient state (last confirmed name, pick and code) and the text,
     * detaches the adapter while its list is emptied, builds a new adapter on the same list, and
     * reloads it with "IS" when checked or "CF" when unchecked; only the checked branch moves
     * focus to the field.
     */
    public void OnClickCheckDestinatario(View v)
    {
        if(chkDestinatario.isChecked())
        {
            //carica i nominativi di tipo IS
            UltimoDestinatario = "";
            destinatarioselected = "";
            cod_destin_scelto = "";
            txtdestinatario.setAdapter(null);
            txtdestinatario.setText("");
            listadestinatari.clear();
            adapterdestinatario = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listadestinatari);
            adapterdestinatario.notifyDataSetChanged();
            txtdestinatario.setAdapter(adapterdestinatario);
            Procedure.caricaNominativi("IS", listadestinatari, this);
            adapterdestinatario.notifyDataSetChanged();
            txtdestinatario.requestFocus();
            return;
        }else {
            //carica i nominativi di tipo CF
            UltimoDestinatario = "";
            destinatarioselected = "";
            cod_destin_scelto = "";
            txtdestinatario.setAdapter(null);
            txtdestinatario.setText("");
            listadestinatari.clear();
            adapterdestinatario = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listadestinatari);
            adapterdestinatario.notifyDataSetChanged();
            txtdestinatario.setAdapter(adapterdestinatario);
            Procedure.caricaNominativi("CF", listadestinatari, this);
            adapterdestinatario.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Reads the client's price list and agent from CLIENTI_ATT for
     * BollaConsegna.cod_cliente_scelto; if several rows come back, the last one wins. It then
     * selects the first spinner entry whose GetValList value equals the price list, and presets
     * the agent only when both code and name are non-empty. Setting UltimoAgente means declining a
     * later agent pick restores this agent.
     */
    public void AssociaListino()
    {
        String ListinoClie = "";
        String AgenteClie = "";
        String NomAgeClie = "";
        Connection con = null;
        try {
            ConnectionHelper conStr = new ConnectionHelper();
            con = conStr.conectionclass();
            // Gives Procedure a chance to obtain a connection when the first attempt failed.
            con = Procedure.TentaRiconnessione(con,conStr);

            String sql = "select ltrim(rtrim(cast([NGB_LIS] as varchar(5)))) as listino, ltrim(rtrim([CKY_CNT_AGENTE])) as agente, ltrim(rtrim(nom_agente)) as nom_agente from [CLIENTI_ATT] where [CKY_CNT]='"+Procedure.StringaRicSql(BollaConsegna.cod_cliente_scelto)+"'";
            if (con != null)
            {
                if(con.isClosed()){
                    con = conStr.conectionclass();
                }
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(sql);
                while(rs.next()){
                    // A stored price list of "1" is replaced by ParmStandard.ListinoDEF; for
                    // example "3" stays "3", and the loop below looks for the entry whose value is
                    // "3".
                    if(!rs.getString("listino").equals("1"))
                    {
                        ListinoClie = rs.getString("listino");
                    }else{
                        ListinoClie = ParmStandard.ListinoDEF;
                    }
                    AgenteClie = rs.getString("agente");
                    NomAgeClie = rs.getString("nom_agente");
                }
                rs.close();
                st.close();
            }
            else
            {
                // Without a connection, the price list keeps its default and no agent is preset.
                Toast.makeText(this, "Manca la Connessione!!!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally
        {
            // Errors while closing are ignored, so cleanup never hides the result above.
            try {
                if(!con.isClosed()){
                    con.close();
                }
            } catch (Exception ex) {
            }
        }

        // When no entry matches, the spinner keeps its current selection.
        if(!ListinoClie.equals("")) {
            for (int i = 0; i < listino.size(); i++) {
                if (Procedure.GetValList(listino.get(i)).equals(ListinoClie)) {
                    //seleziona listino
                    spinnerlistino.setSelection(i);
                    break;
                }
            }
        }
        if(!AgenteClie.equals("") && !NomAgeClie.equals(""))
        {
            agenteselected=NomAgeClie;
            cod_agente_scelto=AgenteClie;
            UltimoAgente=NomAgeClie;
            txtagentedoc.setText(NomAgeClie);
        }
    }

    /**
     * Releases the parent's lock through FormBase once this screen builds its panels; context_orig
     * must have been set by Show.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        // ---- reimposta il valore al padre.
        ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Runs the whole generation under the lock: reading ID, header insert, header ID,
     * transactional row insert with order allocation, lot insert, then the web request. Each
     * failing step releases the lock and returns. On failure of the web request the header and
     * rows are deleted. On success both parents and this form run Ritorna, and the lock is left
     * set because the screen closes.
     */
    public void GeneraBollaCliente(View vista)
    {
        if(Disattivato) return;
        Disattivato=true;
        try{
            //connessione
            ConnectionHelper conStr;
            Connection con = null;

            //dichiarazioni variabili di lettura
            Date currentTime = Calendar.getInstance().getTime();
            //definisce oggetti data
            SimpleDateFormat datadocumento = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            String data_documento = datadocumento.format(currentTime);
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
            String data_sist = data_sistema.format(currentTime);

            String magazzino_scelto = Procedure.GetValList(String.valueOf(BollaConsegna.spinnermagazzino.getSelectedItem()));
            String valuta_scelta = Procedure.GetValList(String.valueOf(spinnervaluta.getSelectedItem()));
            String trasporto_scelto="";
            if (String.valueOf(spinnertrasporto.getSelectedItem()) == "Mittente"){
                trasporto_scelto = "M";
            }else if (String.valueOf(spinnertrasporto.getSelectedItem()) == "Vettore"){
                trasporto_scelto = "V";
            }else if (String.valueOf(spinnertrasporto.getSelectedItem()) == "Destinatario"){
                trasporto_scelto = "D";
            }
            // Position 0 of the price list, causal and goods spinners counts as no choice and
            // leaves the value empty; any other position sends the GetValList value of its text.
            String listino_scelto="";
            String listino_scelto1=String.valueOf(spinnerlistino.getSelectedItem());
            if (spinnerlistino.getSelectedItemPosition()!=0){
                listino_scelto = Procedure.GetValList(listino_scelto1);
            }
            String causale_scelta="";
            String causale_scelta1=String.valueOf(spinnercausaleBC.getSelectedItem());
            if (spinnercausaleBC.getSelectedItemPosition()!=0) {
                causale_scelta = Procedure.GetValList(causale_scelta1);
            }
            String bene_scelto="";
            String bene_scelto1=String.valueOf(spinnerbeni.getSelectedItem());
            if (spinnerbeni.getSelectedItemPosition()!=0){
                bene_scelto = Procedure.GetValList(bene_scelto1);
            }
            // Static codes can outlive the text they came from, so an empty field blanks its code
            // here.
            if(txtagentedoc.getText().toString().equals("")){
                cod_agente_scelto="";
            }
            if(txtvettore.getText().toString().equals("")){
                cod_vettore_scelto="";
            }
            if(txtdestinatario.getText().toString().equals("")){
                cod_destin_scelto="";
            }

            //--------------- 1) prende il numero file di lettura dal gestionale per i file situaz
            String ID_Lettura = Procedure.AggiornaLettura(this);
            if(ID_Lettura.equals("")){
                Disattivato=false;
                return;     //se non riesce ad aggiornare
            }
            //--------------------- 2) CREO LE STRINGHE DA PASSARE ALLA TESTATA
            boolean StampaDocum=chkStampa.isChecked();
            // Summary text stored with the header: warehouse, sezionale, type, order-less flag and
            // note, one per line.
            String DatiNote="MAGAZZINO: "+BollaConsegna.magazzino_nome+"\nSEZIONALE: "+txtsezdoc.getText().toString()+"\nTIPO DOCUM: "+TipoDocSel+"\nSENZA EVASIONE: "+SenzaOC+"\nNOTA: "+txtnotadoc.getText().toString();
            //--------------------- 3) INSERISCO LA TESTATA DELLA LETTURA SUL DATABASE
            if(!Procedure.InsertTestata(ID_Lettura,"A",data_sist,ParmConfig.Utente_mexal,this,StampaDocum,TipoDocSel,DatiNote)){
                Disattivato=false;
                return;     //se non riesce ad inserire la testata
            }
            //--------------------- 4) recupero l'id della testata appena creata
            int id_testata=Procedure.IdTestata(ID_Lettura,this);
            if(id_testata==0){
                Disattivato=false;
                return;     //se da errore
            }
            boolean righe_ok=true;
            //-----------INIZIO TRY
            try {

                //------------ inizio serializzazione oggetto su server remoto
                //connessione db
                con = null;
                righe.clear();
                //ConnectionHelper
                conStr = new ConnectionHelper();
                con = conStr.conectionclass();
                con = Procedure.TentaRiconnessione(con,conStr);
                //connesso al db
                if(con==null){
                    Toast.makeText(this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    righe_ok=false;
                }
                else{
                    con.setAutoCommit(false);
                    //controlla stato connessione
                    //prima di passare le righe.
                    Statement st = con.createStatement();
                    String query="";
                    // Removes rows already stored under any header named with this reading ID, so
                    // rows are replaced rather than added to.
                    query = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] R, [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] T where R.ID_TESTATA = T.ID and T.NOME = '" + ID_Lettura + "'";
                    if(con.isClosed()) {
                        con = conStr.conectionclass();
                    }
                    st.executeUpdate(query);
                    // One insert per scanned row, with price fixed at 0; each row then either gets
                    // allocated against order lines or adds a blank placeholder to righe.
                    for (int j=0; j<BollaConsegnaRighe.riga.size();j++){
                        query ="insert into ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesListeMagazzino_R](ID_TESTATA,CODICE_ARTICOLO,QUANTITA,ETICHETTA,PREZZO,ID_UBICAZIONE) values("+String.valueOf(id_testata)+",'"+Procedure.StringaRicSql(BollaConsegnaRighe.riga.get(j).codice_articolo)+"',"+BollaConsegnaRighe.riga.get(j).quantita+","+BollaConsegnaRighe.riga.get(j).etichetta+",0,"+BollaConsegnaRighe.riga.get(j).id_ubicazione+") ";
                        if(con.isClosed()){
                            con = conStr.conectionclass();
                        }
                        st.executeUpdate(query);
                        // Allocation runs only when the form is not in order-less mode and the
                        // parent supplied an order filter; CaricaArrayPerBC uses its own
                        // connection and throws on failure, which sends control to the rollback
                        // below.
                        if(!SenzaOC && !BollaConsegnaRighe.num_of_conc.equals("")){
                            //scarica il carico dal carrello
                            CaricaArrayPerBC(BollaConsegnaRighe.riga.get(j).codice_articolo,BollaConsegnaRighe.riga.get(j).quantita,BollaConsegnaRighe.riga.get(j).id_ubicazione);
                        }else{
                            //bolla emessa senza scarico del carrello
                            righe.add(new MxRIGA_OC("","","","","","0","0","0","0","0","0"));
                        }
                    }
                    // Reached only after every row has been inserted and allocated.
                    con.commit();
                    st.close();
                }
            }
            catch (Exception ex){
                // Any failure rolls back the pending delete and inserts and marks the rows as
                // failed, so the method stops after the finally block.
                Log.d("Errore", "Errore: " + ex.toString());
                Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                if(con!=null){
                    try {
                        if(!con.isClosed()){
                            con.rollback();
                        }
                    } catch (Exception ex2) {
                    }
                }
                righe_ok=false;
            }
            finally {
                // Close errors are ignored.
                try {
                    if(!con.isClosed()){
                        con.close();
                    }
                } catch (Exception ex) {
                }
            }
            if(!righe_ok){
                Disattivato=false;
                return;     //se da errore
            }

            //inserisce lotti
            if(!Procedure.InsertLottoMat(BollaConsegnaRighe.riga_lotti,ID_Lettura,this,"SCARICO")){
                Disattivato=false;
                return;     //se da errore
            }

            //fine serializzazione oggetto su server remoto
            String TipoDoc=Procedure.GetValList(String.valueOf(BollaConsegna.spinnertipodoc.getSelectedItem()));
            MxDDT_BCOC elemento = null;
            MxWEBServer Gen_Doc = null;
            //crea i dati da mandare al json
            if(TipoDoc.equals("BC")){
                elemento = new MxDDT_BCOC(ID_Lettura,txtsezdoc.getText().toString(),data_documento,magazzino_scelto,cod_agente_scelto,BollaConsegna.cod_cliente_scelto,txtnotadoc.getText().toString(),listino_scelto,valuta_scelta,"BC",righe,(SenzaOC==false)?String.valueOf(BollaConsegnaRighe.riga.size()):"-1",cod_destin_scelto,bene_scelto,txtnumcolli.getText().toString(),trasporto_scelto,cod_vettore_scelto,causale_scelta,txtpeso.getText().toString());
                Gen_Doc = new MxWEBServer(ParmConfig.Ditta,data_sist,"colrem","GENERA_BC_APP", elemento,"");
            }else{
                elemento = new MxDDT_BCOC(ID_Lettura,txtsezdoc.getText().toString(),data_documento,magazzino_scelto,cod_agente_scelto,BollaConsegna.cod_cliente_scelto,txtnotadoc.getText().toString(),listino_scelto,valuta_scelta,TipoDoc,righe,"-1",cod_destin_scelto,bene_scelto,txtnumcolli.getText().toString(),trasporto_scelto,cod_vettore_scelto,causale_scelta,txtpeso.getText().toString());
                Gen_Doc = new MxWEBServer(ParmConfig.Ditta,data_sist,"colrem","GENERA_ORDCLI", elemento,"");
            }

            String json = "";
            //chiama il json
            Gson gs = new Gson();
            // The whole request envelope, with the document and its righe, is serialised with
            // Gson.
            json = gs.toJson(Gen_Doc);
            Funzioni fun = new Funzioni();
            boolean esito = false;
            String file_crash = "";
            String lotti_crash = "";
            //esegue la connessione a webshaker
            try{
                // Resource names passed to connWebShaker along with the JSON.
                file_crash = getString(R.string.FILE_CRASH_CLICONS);
                lotti_crash = getString(R.string.LOTTI_CRASH_CLICONS);
                // Any exception shows a system message and counts as a failed send, the same as a
                // false result.
                esito = fun.connWebShaker(json, this,null,file_crash,lotti_crash);
            }
            catch (AuthFailureError error) {
                error.printStackTrace();
                Procedure.MessaggioSys(this,"ERRORE","Errore: " + error.toString() + ".\n" + error.getMessage());
                esito = false;
            }
            catch (JSONException error){
                error.printStackTrace();
                Procedure.MessaggioSys(this,"ERRORE","Errore: " + error.toString() + ".\n" + error.getMessage());
                esito = false;
            }
            catch (Exception error){
                error.printStackTrace();
                Procedure.MessaggioSys(this,"ERRORE","Errore: " + error.toString() + ".\n" + error.getMessage());
                esito = false;
            }
            //fine esegue la connessione a webshaker

            if (esito == false){
                //cancella documento
                Procedure.CancellaRigheTesta(this,id_testata);
                Toast.makeText(this, "SI CONSIGLIA DI RITENTARE LA CONFERMA.", Toast.LENGTH_SHORT).show();
                Disattivato=false;                           // ---- riabilita l'uso dei pulsanti.
                return;
            }
            ((FormBase)context_orig).Ritorna();
            ((FormBase)context_orig2).Ritorna();
            Ritorna();
        } catch (Exception ex) {
            ex.printStackTrace();
            Procedure.MessaggioSys(this,"ERRORE","Errore: " + ex.toString() + ".\n" + ex.getMessage());
            Disattivato=false;
            return;
        }
    }

    /**
     * Asks the user to confirm a picked agent, carrier or recipient. The positive button, labelled
     * "NO", and a cancel both put back the last confirmed name and its code, or an empty code when
     * there is none. The negative button, labelled "SI", makes the pick the new confirmed name.
     * Whichever way the dialog closes, the dismiss listener releases the lock set by the picker.
     */
    public void smsDomandaConferma(String dato_notifica, String dato_cli_for)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Conferma "+dato_cli_for);
        builder.setMessage("Sei sicuro di voler usare ("+dato_cli_for+") "+dato_notifica+" ?");
        builder.setPositiveButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Restores the previous recipient and looks its code up again in the list
                        // that matches the checkbox.
                        if (dato_cli_for==("DESTINATARIO")) {
                            txtdestinatario.setText(UltimoDestinatario);
                            if (UltimoDestinatario!= ""){
                                cod_destin_scelto = Procedure.CercaCodice(UltimoDestinatario,chkDestinatario.isChecked()?"IS":"CF",txtdestinatario.getContext());
                            }else{
                                cod_destin_scelto = "";
                            }
                        } else if (dato_cli_for==("VETTORE")) {
                            txtvettore.setText(UltimoVettore);
                            if (UltimoVettore!= ""){
                                cod_vettore_scelto = Procedure.CercaCodice(UltimoVettore,"F",txtvettore.getContext());
                            }else{
                                cod_vettore_scelto = "";
                            }
                        }else if (dato_cli_for==("AGENTE")){
                            txtagentedoc.setText(UltimoAgente);
                            if (UltimoAgente!= ""){
                                cod_agente_scelto = Procedure.CercaCodice(UltimoAgente,"F",txtagentedoc.getContext());
                            }else{
                                cod_agente_scelto = "";
                            }
                        }
                        dialog.dismiss();
                    }
                });
        // Accepts the pick: the code already looked up by the picker stays, and the name becomes
        // the one to restore next time.
        builder.setNegativeButton("SI",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dato_cli_for==("DESTINATARIO")) {
                            UltimoDestinatario = destinatarioselected;
                        } else if (dato_cli_for==("VETTORE")) {
                            UltimoVettore = vettoreselected;
                        }else if (dato_cli_for==("AGENTE")){
                            UltimoAgente = agenteselected;
                        }
                        dialog.dismiss();
                    }
                });
        // Back key or outside tap: same restore as the "NO" button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dato_cli_for==("DESTINATARIO")) {
                    txtdestinatario.setText(UltimoDestinatario);
                    cod_destin_scelto = UltimoDestinatario.equals("") ? "" : Procedure.CercaCodice(UltimoDestinatario,chkDestinatario.isChecked()?"IS":"CF",txtdestinatario.getContext());
                } else if (dato_cli_for==("VETTORE")) {
                    txtvettore.setText(UltimoVettore);
                    cod_vettore_scelto = UltimoVettore.equals("") ? "" : Procedure.CercaCodice(UltimoVettore,"F",txtvettore.getContext());
                }else if (dato_cli_for==("AGENTE")){
                    txtagentedoc.setText(UltimoAgente);
                    cod_agente_scelto = UltimoAgente.equals("") ? "" : Procedure.CercaCodice(UltimoAgente,"F",txtagentedoc.getContext());
                }
                dialog.dismiss();
            }
        });
        // Runs after any of the three outcomes, so the picker lock is always released.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Disattivato=false;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets the form to a fresh state: clears all names and codes, resets the sezionale, detaches
     * and empties every adapter and list, reloads the lists from Procedure, rebuilds the adapters
     * and selects position 0, then reapplies the client's price list and agent. The lock is
     * released even when an error toast is shown.
     */
    private void RefreshForm()
    {
        if(Disattivato) return;
        Disattivato=true;                           // ---- blocca il passaggio attraverso i pulsanti.
        try{
            UltimoAgente = "";
            UltimoVettore = "";
            UltimoDestinatario = "";
            agenteselected = "";
            vettoreselected = "";
            destinatarioselected = "";
            cod_agente_scelto = "";
            cod_vettore_scelto = "";
            cod_destin_scelto = "";
            SettaSezionale();
            spinnervaluta.setAdapter(null);
            spinnertrasporto.setAdapter(null);
            spinnerlistino.setAdapter(null);
            spinnercausaleBC.setAdapter(null);
            spinnerbeni.setAdapter(null);

            txtagentedoc.setAdapter(null);
            txtvettore.setAdapter(null);
            txtdestinatario.setAdapter(null);

            txtagentedoc.setText("");
            txtvettore.setText("");
            txtdestinatario.setText("");
            txtnotadoc.setText("");
            txtnumcolli.setText("");
            txtpeso.setText("");
            // Print is checked and the recipient checkbox unchecked, matching the "CF" recipient
            // reload below.
            chkStampa.setChecked(true);
            chkDestinatario.setChecked(false);

            valuta.clear();
            trasporto.clear();
            listino.clear();
            causale.clear();
            beni.clear();
            listaagenti.clear();
            listadestinatari.clear();

            adapterdestinatario = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,listadestinatari);
            adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,listaagenti);
            adapter.notifyDataSetChanged();
            txtagentedoc.setAdapter(adapter);
            txtvettore.setAdapter(adapter);

            adapterdestinatario.notifyDataSetChanged();
            txtdestinatario.setAdapter(adapterdestinatario);

            adaptervaluta.notifyDataSetChanged();
            adaptertrasporto.notifyDataSetChanged();
            adapterlistino.notifyDataSetChanged();
            adaptercausale.notifyDataSetChanged();
            adapterbeni.notifyDataSetChanged();

            // New list objects replace the ones just cleared; the spinner adapters are rebuilt on
            // them further down.
            valuta=Procedure.CaricaValute(this);                    //carica valute
            trasporto=Procedure.CaricaTrasporto(this);              //carica tipo di trasporto
            listino=Procedure.CaricaListini(this);                  //carica listini
            causale=Procedure.CaricaCausali(this);                  //carica causali
            beni=Procedure.CaricaBeni(this);                        //carica beni

            Procedure.caricaNominativi("F", listaagenti,this);
            Procedure.caricaNominativi("CF", listadestinatari,this);

            adapterdestinatario.notifyDataSetChanged();
            adapter.notifyDataSetChanged();

            adaptervaluta.clear();
            adaptervaluta = null;
            adaptervaluta=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valuta);
            adaptervaluta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnervaluta.setAdapter(adaptervaluta);
            adaptervaluta.notifyDataSetChanged();
            // Position 0 is the "no choice" entry that GeneraBollaCliente skips; AssociaListino
            // may then change the price list.
            spinnervaluta.setSelection(0);

            adaptertrasporto.clear();
            adaptertrasporto = null;
            adaptertrasporto=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, trasporto);
            adaptertrasporto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnertrasporto.setAdapter(adaptertrasporto);
            adaptertrasporto.notifyDataSetChanged();
            spinnertrasporto.setSelection(0);

            adapterlistino.clear();
            adapterlistino = null;
            adapterlistino=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listino);
            adapterlistino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerlistino.setAdapter(adapterlistino);
            adapterlistino.notifyDataSetChanged();
            spinnerlistino.setSelection(0);

            adaptercausale.clear();
            adaptercausale = null;
            adaptercausale=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, causale);
            adaptercausale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnercausaleBC.setAdapter(adaptercausale);
            adaptercausale.notifyDataSetChanged();
            spinnercausaleBC.setSelection(0);

            adapterbeni.clear();
            adapterbeni = null;
            adapterbeni=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beni);
            adapterbeni.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerbeni.setAdapter(adapterbeni);
            adapterbeni.notifyDataSetChanged();
            spinnerbeni.setSelection(0);

            //associa il listino del cliente
            AssociaListino();

            // Focus ends on the recipient field, the last one to request it.
            txtagentedoc.requestFocus();
            txtvettore.requestFocus();
            txtdestinatario.requestFocus();

            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Released on both the success path and the error path.
        Disattivato=false;
    }
    /**
     * Required by FormBase; this form does nothing here.
     */
    @Override
    public void inserisci(View vista) throws NoSuchMethodException {
    }

    /**
     * Allocates one scanned quantity of an article across open customer order lines, ordered by
     * number, appending to righe. Lines are consumed whole while the remaining quantity exceeds
     * them; the first line that can hold the rest gets a partial row, and allocation stops. For
     * example, 10 read against lines of 4 and 8 gives rows (ordered 4, read 4, residual 0) and (8,
     * 6, 2). If the lines run out first, the remainder gets no row. Errors show a message and are
     * rethrown.
     */
    public void CaricaArrayPerBC(String cod_articolo,Integer quantita_letta,Integer id_ubicazione) throws Exception{
        //scarica il carico (lista situaz) se esiste
        //se la ricerca fallisce lancia l'errore, cosi' il chiamante annulla le righe e non genera il documento

        //I NOMI DEI CAMPI DEVONO CORRISPONDERE A QUELLI PRESENTI NEL DATABASE
        //somma le quantita lette per l'articolo
        int tot_qta_letta = 0;
        // Total read for this article over all scanned rows; every allocation row of the article
        // carries this same total.
        for(int i=0;i<BollaConsegnaRighe.riga.size();i++) {
            if (cod_articolo.equals(BollaConsegnaRighe.riga.get(i).codice_articolo)) {
                tot_qta_letta+=BollaConsegnaRighe.riga.get(i).quantita;
            }
        }
        Connection con = null;
        try {
            //connesso al db
            ConnectionHelper conStr = new ConnectionHelper();
            con = conStr.conectionclass();
            con = Procedure.TentaRiconnessione(con,conStr);
            if (con == null){
                throw new Exception("Manca la connessione!!!");
            }
            else{
                String query="";
                // num_of_conc is inserted as a ready-made condition inside parentheses.
                if(!BollaConsegnaRighe.num_of_conc.equals("")){
                    query="select TIPO,NUMERO,SEZIONALE,CONVERT(VARCHAR,DATA,112) AS DATA,PRG_RIGA,LTRIM(RTRIM(CODICE_ARTICOLO)) AS CODICE_ARTICOLO,QUANTITA_ORDINATA from SITUA_ORDINATO_CLI WHERE CODICE_ARTICOLO='"+Procedure.StringaRicSql(cod_articolo)+"' and ("+BollaConsegnaRighe.num_of_conc+") ORDER BY NUMERO";
                }else{
                    query="select TIPO,NUMERO,SEZIONALE,CONVERT(VARCHAR,DATA,112) AS DATA,PRG_RIGA,LTRIM(RTRIM(CODICE_ARTICOLO)) AS CODICE_ARTICOLO,QUANTITA_ORDINATA from SITUA_ORDINATO_CLI WHERE CODICE_ARTICOLO='"+Procedure.StringaRicSql(cod_articolo)+"' ORDER BY NUMERO";
                }
                if(con.isClosed()){
                    con = conStr.conectionclass();
                }
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query);
                int controllo=0;
                while(rs.next()){
                    // The ordered quantity is parsed as decimal text and truncated, so "12.000"
                    // gives 12 and "2.5" gives 2.
                    int quantita_ordinata = (int)Double.parseDouble(rs.getString("QUANTITA_ORDINATA"));
                    // After controllo becomes 1, the remaining rows are read but ignored.
                    if (controllo == 0){
                        String documento = rs.getString("NUMERO");
                        String cod_sezionale = rs.getString("SEZIONALE");
                        String data_doc = rs.getString("DATA");
                        String cod_articolo_conc = rs.getString("CODICE_ARTICOLO");
                        String num_prog = rs.getString("PRG_RIGA");
                        String TipoDoc=rs.getString("TIPO");

                        int cod_qta_letta=quantita_letta;
                        // Fits in this line: the row records what was read and the residual still
                        // on order.
                        if (cod_qta_letta <= quantita_ordinata){
                            int nuova_qta_ordinata = quantita_ordinata-cod_qta_letta;
                            righe.add(new MxRIGA_OC(TipoDoc, documento, cod_sezionale, data_doc, cod_articolo_conc, num_prog, String.valueOf(quantita_ordinata), String.valueOf(cod_qta_letta), String.valueOf(nuova_qta_ordinata),String.valueOf(id_ubicazione),String.valueOf(tot_qta_letta)));
                            controllo=1;
                        } else{
                            //la quantita residua passa alla riga d'ordine successiva
                            quantita_letta = cod_qta_letta - quantita_ordinata;
                            righe.add(new MxRIGA_OC(TipoDoc, documento, cod_sezionale, data_doc, cod_articolo_conc, num_prog, String.valueOf(quantita_ordinata), String.valueOf(quantita_ordinata), "0",String.valueOf(id_ubicazione),String.valueOf(tot_qta_letta)));
                        }
                    }
                }
                rs.close();
                st.close();
            }
        }
        catch (Exception ex){
            // Rethrown so that GeneraBollaCliente rolls back its row transaction and stops.
            Procedure.MessaggioSys(this,"ERRORE","Errore: " + ex.toString() + ".\n" + ex.getMessage());
            throw ex;
        }
        finally {
            try {
                if(!con.isClosed()){
                    con.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Starts from "1" and replaces it with the configured sezionale for BC, OC, OX, PR or PX when
     * that setting is non-empty; any other type, or an empty setting, keeps "1".
     */
    public void SettaSezionale(){
        txtsezdoc.setText("1");
        // TipoDocSel must already be set, since a switch on a null String throws.
        switch (TipoDocSel) {
            case "BC":
                //recupera il sezionale
                if(!ParmStandard.SezBC.equals("")) {
                    txtsezdoc.setText(ParmStandard.SezBC);
                }
                break;
            case "OC":
                //recupera il sezionale
                if(!ParmStandard.SezOC.equals("")) {
                    txtsezdoc.setText(ParmStandard.SezOC);
                }
                break;
            case "OX":
                //recupera il sezionale
                if(!ParmStandard.SezOX.equals("")) {
                    txtsezdoc.setText(ParmStandard.SezOX);
                }
                break;
            case "PR":
                //recupera il sezionale
                if(!ParmStandard.SezPR.equals("")) {
                    txtsezdoc.setText(ParmStandard.SezPR);
                }
                break;
            case "PX":
                //recupera il sezionale
                if(!ParmStandard.SezPX.equals("")) {
                    txtsezdoc.setText(ParmStandard.SezPX);
                }
                break;
        }
    }
}
