/*
 * Android screen where the user picks a warehouse, a price list, a document type and a customer
 * before the document lines are entered. Picking a customer suggestion opens a confirmation
 * dialog. For the type that maps to "BC", confirming also loads that customer's open orders from
 * the ORDCLI_ATT table into a spinner, and the user copies them into a chosen-orders list. Procedi
 * requires a confirmed customer, and for "BC" at least one chosen order unless the without-orders
 * box is ticked, before it opens BollaConsegnaRighe. Static fields keep the selections beyond this
 * instance. The Disattivato flag keeps handlers from running while another one is still working.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Implements FormBase, so other screens can clear its busy flag through SetDisattivato; this class
 * does the same to its own caller in onCreatePanelView.
 */
public class BollaConsegna extends AppCompatActivity implements FormBase{
     /**
      * Static so it outlives the instance; Procedi copies its selected text into magazzino_nome.
      */
     public static Spinner spinnermagazzino;
    public AutoCompleteTextView clientetext;
    /**
     * Text of the last tapped customer suggestion, set before the user confirms it.
     */
    public static String clienteselected = "";
    /**
     * Code found for clienteselected by Procedure.CercaCodice; the empty string means no customer,
     * and cercaordiniClienti refuses to query then.
     */
    public static   String cod_cliente_scelto ="";
    public ListView listviewordiniclienti;
    /**
     * Orders chosen for the document, backing arrayAdapterordinicliente; Ritorna sets it to null
     * and onCreate builds a new one.
     */
    public static ArrayList<String> listaordiniclienti = new ArrayList<>();
    public static String magazzino_nome = "";
    ArrayList<String> listaclienti = new ArrayList<>();
    ArrayList<String> magazzino  = null;
    /**
     * Last confirmed customer name; the customer field is reset to it when the dialog is refused
     * or cancelled.
     */
    public String UltimoCliente="";
    public ArrayAdapter<String> adaptermagazzino = null;
    public ArrayAdapter<String> adapterlistinodef = null;
    /**
     * 1 after the user confirms the customer, 0 otherwise; Procedi proceeds only when it is not 0.
     */
    public int confermaprocedi=0;
    public ArrayAdapter<String> adapter=null;
    public  Spinner spinnerordiniclienti;
    public  ArrayAdapter<String> emptyList=null;
    public static CheckBox checksenzaoc;
    /**
     * True until the document-type listener's first callback, which is skipped and only clears
     * this flag.
     */
    public boolean startup=true;
    ArrayAdapter<String> adaptertipidoc=null;
     public static Spinner spinnertipodoc;
    public ImageButton btnRefresh;
    public Button btnaggOC;
    public Button btncanOC;
    public ArrayList<String> elencotipidoc=null;
    public ArrayAdapter<String> adapterordiniclientidisponibili=null;
    /**
     * Orders available for the confirmed customer, filled by cercaordiniClienti and shown in
     * spinnerordiniclienti.
     */
    ArrayList<String> listaclientidisponibili = new ArrayList<>();
    public ArrayAdapter<String> arrayAdapterordinicliente = null;
    public int idselected = -1;
    /**
     * Screen passed to Show; cast to FormBase in onCreatePanelView.
     */
    public static AppCompatActivity context_orig= null;
    /**
     * Busy flag: guarded handlers return at once while it is true, set it while they work and
     * clear it when done.
     */
    public boolean Disattivato = false;
    ArrayList<String> listino_def = null;
    public static Spinner spinnerlistinodef;

    /**
     * Stores the caller before starting the activity, so onCreatePanelView can reach it later.
     */
    public static void Show(AppCompatActivity context) {
        context_orig = context;
        Intent intent = new Intent(context, BollaConsegna.class);
        context.startActivity(intent);

    }


    @Override
    public void  SetDisattivato(boolean Flag){
        Disattivato=Flag;
    }

    /**
     * The system back action does nothing; onBackPressed_ex is the exit, and it goes through
     * Ritorna.
     */
    @Override
    public void onBackPressed() {
        return;
     }


    public void onBackPressed_ex(View v) {
        if(Disattivato)return;
        // Set before Ritorna so a second tap is ignored; Ritorna clears it again only if cleanup
        // fails, since on success the activity finishes.
        Disattivato = true;
        Ritorna();
    }


    /**
     * Detaches the spinner and list adapters before clearing and dropping the lists (the customer
     * field's adapter is cleared while still attached). The static order list is set to null as
     * well, so it must be rebuilt, as onCreate does, before it is used again.
     */
    @Override
    public void Ritorna(){

        try{
            if(spinnermagazzino != null )
                spinnermagazzino.setAdapter(null);
            if(spinnerlistinodef != null)
                spinnerlistinodef.setAdapter(null);
            if(spinnertipodoc != null )
                spinnertipodoc.setAdapter(null);
            if(spinnerordiniclienti != null )
                spinnerordiniclienti.setAdapter(null);
            if(listviewordiniclienti != null )
                listviewordiniclienti.setAdapter(null);
            if(listaclienti != null ){
                listaclienti.clear();
                listaclienti = null;
            }
            if(adaptermagazzino != null){
                adaptermagazzino.clear();
                adaptermagazzino = null;
            }
            if(adapterlistinodef != null){
                adapterlistinodef.clear();
                adapterlistinodef = null;
            }
            if(adapter != null ) {
                adapter.clear();
                adapter = null;
            }
            if(arrayAdapterordinicliente != null ){
                arrayAdapterordinicliente.clear();
                arrayAdapterordinicliente = null;
            }
            if(magazzino != null ){
                magazzino.clear();
                magazzino = null;
            }
            if(listaordiniclienti != null ){
                listaordiniclienti.clear();
                listaordiniclienti = null;
            }
            if(adaptertipidoc != null ){
                adaptertipidoc.clear();
                adaptertipidoc = null;
            }
            if(listaclientidisponibili != null ){
                listaclientidisponibili.clear();
                listaclientidisponibili = null;
            }
            if(adapterordiniclientidisponibili != null ){
                adapterordiniclientidisponibili.clear();
                adapterordiniclientidisponibili = null;
            }
            if(elencotipidoc != null ){
                elencotipidoc.clear();
                elencotipidoc = null;
            }
            // Clears the marker that onCreate and the document-type listener set before the shared
            // memory is freed.
            Procedure.CONTESTO.FunzioneCorrente = "";
            Procedure.FreeMem();

            // Reached only after every list and adapter is released; if a step throws, the screen
            // stays open and an error toast is shown instead.
            this.finish();

        }catch(Exception e){
            Disattivato = false;
            Toast.makeText(BollaConsegna.this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolla_consegna);
        // Matches the default document type at index 0; the type listener replaces it when the
        // user picks another type.
        Procedure.CONTESTO.FunzioneCorrente = "BC";
        ActionBar ac = getSupportActionBar();
        ac.setDisplayHomeAsUpEnabled(false);
        ac.setTitle(R.string.DDT_CONSEGNA);

        btnaggOC = (Button) findViewById(R.id.btnaggOC);
        btncanOC = (Button) findViewById(R.id.btncanOC);
        spinnermagazzino = (Spinner) findViewById(R.id.spinnermagazzino);
        magazzino = Procedure.CaricaMagazzini(BollaConsegna.this);
        adaptermagazzino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, magazzino);
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermagazzino.setAdapter(adaptermagazzino);

        // Restores the saved warehouse position within the freshly loaded list.
        spinnermagazzino.setSelection(Procedure.GetMagazzinoSalvato(magazzino));

        spinnerlistinodef = (Spinner) findViewById(R.id.spinnerlistinodef);
        listino_def = Procedure.CaricaListini(BollaConsegna.this);

        adapterlistinodef = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listino_def);
        adapterlistinodef.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerlistinodef.setAdapter(adapterlistinodef);

        // Preselects the default price list within the loaded list.
        spinnerlistinodef.setSelection(Procedure.GetListinoDEF(listino_def));
        checksenzaoc = (CheckBox) findViewById((R.id.checksenzaoc));

        spinnertipodoc = (Spinner) findViewById(R.id.spinnertipodoc);
        // Each label is passed to Procedure.GetValList and the result compared with "BC", so
        // editing a label can change which branch the listener and Procedi take.
        elencotipidoc = new ArrayList<>();
        elencotipidoc.add(0, "DDT di Scarico (..BC)");
        elencotipidoc.add(1, "Ordine Cliente (..OC)");
        elencotipidoc.add(2, "Ordine Cliente Ivato (..OX)");
        elencotipidoc.add(3, "Preventivo Cliente (..PR)");
        elencotipidoc.add(4, "Preventivo Cliente Ivato (..PX)");
         adaptertipidoc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elencotipidoc);
        adaptertipidoc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertipodoc.setAdapter(adaptertipidoc);
        spinnertipodoc.setSelection(0);
        spinnertipodoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback is skipped and only clears startup; after that, each type
                // change enables or disables the order controls.
                if(!startup){
                    String tipodocsel = Procedure.GetValList(elencotipidoc.get(position));
                    if(tipodocsel.equals("BC")){
                        checksenzaoc.setEnabled(true);
                        spinnerordiniclienti.setEnabled(true);
                        listviewordiniclienti.setEnabled(true);
                        btnaggOC.setEnabled(true);
                        btncanOC.setEnabled(true);
                        // The busy flag is held around the database query, so other guarded
                        // handlers are ignored while it runs.
                        Disattivato = true;
                        CaricaListaClie();
                        Disattivato = false;
                     }else {
                        // Any type whose value is not "BC" empties both order lists and disables
                        // the order controls.
                        DisattivaScelteBC();
                    }
                    Procedure.CONTESTO.FunzioneCorrente = tipodocsel;
                }else
                    startup=false;
             }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                DisattivaScelteBC();
            }
        });

        spinnerordiniclienti = (Spinner) findViewById(R.id.spinnerordiniclienti);
        // The spinner of orders available to the customer; cercaordiniClienti fills it through
        // this adapter.
        adapterordiniclientidisponibili = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listaclientidisponibili);
        spinnerordiniclienti.setAdapter(adapterordiniclientidisponibili);

        listaordiniclienti = new ArrayList<>();
        // Single-choice list of chosen orders; aggiungi adds rows to it and eliminariga removes
        // them.
        arrayAdapterordinicliente = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, listaordiniclienti);

        listviewordiniclienti = (ListView) findViewById(R.id.listviewordiniclienti);

        listviewordiniclienti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listviewordiniclienti.setAdapter(arrayAdapterordinicliente);

        listviewordiniclienti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                 view.setSelected(true);
                // Remembered for eliminariga. It stays -1 until a row is tapped, and is -1 again
                // whenever the list is emptied.
                idselected = position;
            }
        });

        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RefreshForm();

            }
        });

        btnBack = (ImageButton) findViewById(R.id.btnBack);

        // Suggestion adapter over listaclienti; caricaNominativi fills that list below with the
        // "C" kind of names.
        adapter  = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, listaclienti);

        // Getting the instance of AutoCompleteTextView
        clientetext = (AutoCompleteTextView) findViewById(R.id.clientetext);
        clientetext.setThreshold(1);//will start working from first character
        clientetext.setAdapter(adapter);

        clientetext.setTextColor(Color.RED);

        Procedure.caricaNominativi( "C", listaclienti, BollaConsegna.this );


        clientetext.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The suggestion's text is turned into a code and shown in the confirmation
                // dialog, for example "Name (code)".
                if(Disattivato) return;
                Disattivato =true;

                Object item = parent.getItemAtPosition(position);
                clienteselected = item.toString();
                cod_cliente_scelto = Procedure.CercaCodice(clienteselected,"C",clientetext.getContext());
                smsDomandaConferma(clienteselected+" ("+cod_cliente_scelto+")");
                // show does not block, so the flag is cleared while the dialog is still open; the
                // dialog's dismiss listener clears it again.
                Disattivato =false;
             }
        });

    }

    /**
     * Used for every type other than "BC" and when nothing is selected: empties both order lists,
     * resets the selected row, unticks the checkbox and disables the order controls.
     */
    public void  DisattivaScelteBC(){
        listaclientidisponibili.clear();
        adapterordiniclientidisponibili.notifyDataSetChanged();
        listaordiniclienti.clear();
        arrayAdapterordinicliente.notifyDataSetChanged();
        idselected=-1;
        checksenzaoc.setChecked(false);
        checksenzaoc.setEnabled(false);
        spinnerordiniclienti.setEnabled(false);
        listviewordiniclienti.setEnabled(false);
        btnaggOC.setEnabled(false);
        btncanOC.setEnabled(false);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // context_orig is the FormBase screen that called Show, or null in a new process.
        FormBase context = (FormBase) context_orig;
        if (context != null) context.SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Every menu item opens MainActivity with request code 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(myIntent, 0);
        return true;
    }

    /**
     * Example: with type "BC", no chosen orders and the box unticked, a toast is shown and the
     * flag is cleared; with any other type it opens the next screen at once. On the paths that
     * open BollaConsegnaRighe the flag stays true, and SetDisattivato is the way to clear it.
     */
    public void Procedi(View view){
        if(Disattivato)return;
        Disattivato = true;
        if(confermaprocedi !=0){
            magazzino_nome = String.valueOf(spinnermagazzino.getSelectedItem());

            if(Procedure.GetValList(String.valueOf(spinnertipodoc.getSelectedItem())).equals("BC")) {
                if (listaordiniclienti.size() == 0 && !checksenzaoc.isChecked()) {
                    Disattivato = false;
                    Toast.makeText(BollaConsegna.this, "Seleziona Almeno un Ordine Cliente", Toast.LENGTH_LONG).show();
                } else {
                    BollaConsegnaRighe.Show(this);
                }
            }else{
                BollaConsegnaRighe.Show(this);
            }

        }else {
            Disattivato =false;
            Toast.makeText(BollaConsegna.this, "Non hai confermato il Cliente!!!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Empties the chosen orders first, then reloads the orders available for the confirmed
     * customer.
     */
    public void CaricaListaClie(){
        SvuotaListaOrdini();
        cercaordiniClienti();

    }

    /**
     * The connection comes from ConnectionHelper and is passed through
     * Procedure.TentaRiconnessione; a null result only shows a toast. The spinner is detached
     * while its adapter is emptied and filled, then attached again. Each row becomes
     * "CSG_DOC-NGB_SR_DOC/NGL_DOC date", with the date in SQL Server style 103 (dd/mm/yyyy). For
     * example, the values A, 1 and 25 give "A-1/25 dd/mm/yyyy". Any error is reported through
     * Procedure.MessaggioSys, and the finally block closes the connection.
     */
    public void cercaordiniClienti(){
     if(cod_cliente_scelto.equals("")){
            Toast.makeText(BollaConsegna.this, "Non è stato selezionato Nessun Cliente!", Toast.LENGTH_SHORT).show();
        }else{
        Connection connect = null;
        ResultSet rs = null;
        Statement st= null;
        String  sql_cerca_ord_clienti = "";
        try
        {
            ConnectionHelper cn = new ConnectionHelper();

            connect = cn.conectionclass();
            connect = Procedure.TentaRiconnessione(connect,cn);
            if (connect != null) {
               spinnerordiniclienti.setAdapter(null);
               // ArrayAdapter keeps the list it was given, so this also empties
               // listaclientidisponibili, which the loop below refills.
               adapterordiniclientidisponibili.clear();
               sql_cerca_ord_clienti = "Select CSG_DOC,NGB_SR_DOC,NGL_DOC, CONVERT(varchar, DTT_DOC, 103) as DTT_DOC FROM ORDCLI_ATT where CKY_CNT_CLFR='"+Procedure.StringaRicSql(cod_cliente_scelto)+"'";
               // Opens a new connection if the one returned by the reconnect attempt is already
               // closed.
               if(connect.isClosed()) connect = cn.conectionclass();
               st = connect.createStatement();
               rs = st.executeQuery(sql_cerca_ord_clienti);

               while(rs.next()) {
                  String doc = rs.getString("CSG_DOC") + "-" + rs.getString("NGB_SR_DOC") +"/"+ rs.getString("NGL_DOC")+" "+rs.getString("DTT_DOC");
                  listaclientidisponibili.add(doc);
                }
                rs.close();
                rs = null;
                st.close();
                st=null;

                spinnerordiniclienti.setAdapter(adapterordiniclientidisponibili);
                adapterordiniclientidisponibili.notifyDataSetChanged();
            } else {
                Toast.makeText(BollaConsegna.this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            Procedure.MessaggioSys(BollaConsegna.this, "ERRORE", "Errore: "+ex.toString()+".\n"+ex.getMessage());
        }
        finally {
            try{
                if(!connect.isClosed()) connect.close();
            }catch(Exception ex){}
         }
        }
    }

    /**
     * Clearing the adapter also empties listaordiniclienti. The selected row is reset, so
     * eliminariga cannot remove a row that no longer exists.
     */
    public void SvuotaListaOrdini(){

        listviewordiniclienti.setAdapter(null);
        arrayAdapterordinicliente.clear();
        arrayAdapterordinicliente.notifyDataSetChanged();
        idselected=-1;
        listviewordiniclienti.setAdapter(arrayAdapterordinicliente);
    }

    /**
     * The positive slot is labelled NO and restores the last confirmed customer. The negative slot
     * is labelled SI and confirms. Cancelling acts like NO, and each way out clears the busy flag
     * through the dismiss listener.
     */
    public void smsDomandaConferma(String RagSociale){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Conferma Cliente");
        builder.setMessage("Sei sicuro di voler procedere con il Cliente "+RagSociale+" ?");
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clientetext.setText(UltimoCliente);
                confermaprocedi=0;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                confermaprocedi=1;
              // Orders are loaded only for "BC" with the box unticked; in every other case the
              // chosen orders are just emptied.
              if(Procedure.GetValList(String.valueOf(spinnertipodoc.getSelectedItem())).equals("BC") && !checksenzaoc.isChecked()){
                 CaricaListaClie();
              }else
                  SvuotaListaOrdini();

                // Updated only on confirmation, so a later refusal returns the field to this
                // customer.
                UltimoCliente = clienteselected;
                dialog.dismiss();


            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                clientetext.setText(UltimoCliente);
                confermaprocedi=0;
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new  DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Disattivato = false;
             }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    ImageButton btnBack;

    /**
     * Resets the customer and the confirmation, then reloads customers and warehouses. The
     * customer list is refilled in place under a new adapter, as the filter of the old one keeps
     * its own copy of the names it first had. CaricaMagazzini
     * returns a new list, so the warehouse adapter must be rebuilt over it; the old adapter would
     * keep showing the old list.
     */
    private void RefreshForm()
    {
        // Guarded so a second tap during the reload is ignored.
        if(Disattivato)return;
        Disattivato = true;
        try {
            clienteselected = "";
            UltimoCliente = "";
            confermaprocedi=0;
            cod_cliente_scelto ="";
            clientetext.setText("");
            clientetext.setAdapter(null);
            checksenzaoc.setChecked(false);
            spinnermagazzino.setAdapter(null);
            listaclienti.clear();
            // Empties the old warehouse list while the spinner is detached; CaricaMagazzini then
            // returns a new list for the new adapter.
            magazzino.clear();
            adapter.notifyDataSetChanged();
            adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, listaclienti);
            clientetext.setAdapter(adapter);
            Procedure.caricaNominativi( "C", listaclienti, BollaConsegna.this );
            adapter.notifyDataSetChanged();
            magazzino  = Procedure.CaricaMagazzini(BollaConsegna.this);
             adaptermagazzino.notifyDataSetChanged();
            adaptermagazzino.clear();
            adaptermagazzino = null;
            adaptermagazzino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, magazzino);
            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnermagazzino.setAdapter(adaptermagazzino);
            adaptermagazzino.notifyDataSetChanged();
            // Position 0 is selected here, not the saved warehouse that onCreate restores.
            spinnermagazzino.setSelection(0);

            spinnertipodoc = (Spinner) findViewById(R.id.spinnertipodoc);
            elencotipidoc = new ArrayList<>();
            elencotipidoc.add(0, "DDT di Scarico (..BC)");
            elencotipidoc.add(1, "Ordine Cliente (..OC)");
            elencotipidoc.add(2, "Ordine Cliente Ivato (..OX)");
            elencotipidoc.add(3, "Preventivo Cliente (..PR)");
            elencotipidoc.add(4, "Preventivo Cliente Ivato (..PX)");
            adaptertipidoc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elencotipidoc);
            adaptertipidoc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnertipodoc.setAdapter(adaptertipidoc);
            spinnertipodoc.setSelection(0);
            // The available-orders adapter is rebuilt over the same emptied list, so the next
            // query fills the adapter that is attached.
            spinnerordiniclienti.setAdapter(null);
            adapterordiniclientidisponibili.clear();
            adapterordiniclientidisponibili = null;
            listaclientidisponibili.clear();
            adapterordiniclientidisponibili = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listaclientidisponibili);
            spinnerordiniclienti.setAdapter(adapterordiniclientidisponibili);
            listviewordiniclienti.setAdapter(null);
            arrayAdapterordinicliente.clear();
            arrayAdapterordinicliente = null;
            listaordiniclienti.clear();
            // The chosen orders are emptied, so the tapped row is reset to match.
            idselected=-1;
            arrayAdapterordinicliente = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_single_choice, listaordiniclienti);
            listviewordiniclienti.setAdapter(arrayAdapterordinicliente);
            clientetext.requestFocus();
            Toast.makeText(BollaConsegna.this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex)
        {
            Procedure.MessaggioSys(BollaConsegna.this, "ERRORE", "Errore: "+ex.toString()+".\n"+ex.getMessage());
        }
        // Cleared after both success and error, so the screen never stays locked after a refresh.
        Disattivato =false;
    }

        /**
         * Required by FormBase; it does nothing on this screen.
         */
        @Override
        public void inserisci(View v) throws NoSuchMethodException{

    }


    /**
     * Toggling the box: ticked drops the chosen orders and disables adding; unticked enables the
     * order controls again and reloads the customer's orders.
     */
    public void CkeckSenzaOrd(View v) {

      // Without customer orders: empty the selected orders and disable order selection
      if(checksenzaoc.isChecked()){
          if(listaordiniclienti.size() != 0 ){
              listaordiniclienti.clear();
              arrayAdapterordinicliente.notifyDataSetChanged();
          }
          idselected=-1;
          btnaggOC.setEnabled(false);
          btncanOC.setEnabled(false);
          spinnerordiniclienti.setAdapter(emptyList);
          spinnerordiniclienti.setEnabled(false);
      }else{
          btnaggOC.setEnabled(true);
          btncanOC.setEnabled(true);
          spinnerordiniclienti.setEnabled(true);
          spinnerordiniclienti.setAdapter(adapterordiniclientidisponibili);
          // The busy flag is held during the query, as in the document-type listener.
          Disattivato =true;
          CaricaListaClie();
          Disattivato =false;
      }

    }

    /**
     * Removes the tapped row. Example: with three rows, tapping the second gives idselected 1;
     * removing index 1 leaves two rows, and the reset to -1 means another press does nothing until
     * a row is tapped again.
     */
    public void eliminariga(View view) {
        if(Disattivato)return;
        Disattivato = true;
        if(idselected != -1){
            listaordiniclienti.remove(idselected);
            arrayAdapterordinicliente.notifyDataSetChanged();
            idselected=-1;
        }
        Disattivato =false;
        Disattivato =false;
    }

    /**
     * Checks only that the customer field has text, not that the customer was confirmed.
     */
    public void aggiungi(View view) {
        if(Disattivato)return;
        Disattivato =true;
        if(!clientetext.getText().toString().equals("")){
            if(listaclientidisponibili.size() > 0){
                // Compares by text, so an order already in the list is not added a second time;
                // for example, "A-1/25 dd/mm/yyyy" is skipped if it is already present.
                if(listaordiniclienti.indexOf(spinnerordiniclienti.getSelectedItem().toString()) == -1 ){
                    listaordiniclienti.add(spinnerordiniclienti.getSelectedItem().toString());
                    arrayAdapterordinicliente.notifyDataSetChanged();
                }
            }
        }else
            Toast.makeText(BollaConsegna.this, "Devi scegliere il Cliente!!!", Toast.LENGTH_SHORT).show();
        Disattivato =false;
    }
}
