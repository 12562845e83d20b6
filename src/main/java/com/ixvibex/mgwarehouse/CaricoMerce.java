/*
 * Lets the user pick a supplier, confirm it in a dialog, optionally collect that supplier's
 * pending orders from a SQL database into a chosen list, pick a warehouse, and then open
 * CaricoMerceRighe. Show stores the calling activity in context_orig and starts this screen.
 * onCreate wires the supplier autocomplete, the order spinner for available orders, the list of
 * chosen orders, and the warehouse spinner. Picking a supplier opens smsDomandaConferma; its SI
 * answer sets procediconferma and, unless checksenzaof is ticked, runs CaricaListaForn, which
 * empties the chosen list and queries ORDFOR_ATT. Most handlers share the Disattivato flag as a
 * busy guard: they return at once when it is set, and set it while they work.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import java.util.Collections;

public class CaricoMerce extends AppCompatActivity implements FormBase {
    /**
     * Code of the chosen supplier, filled by Procedure.CercaCodice from the autocomplete text;
     * cercaordiniFornitori treats the empty string as no supplier and refuses to query.
     */
    public static String cod_fornitore_scelto = "";
    public String fornitoreselected, codicefornitore, ragionesocialefornitore;
    public AutoCompleteTextView actv;
    /**
     * Activity that opened this screen, stored by Show; onCreatePanelView casts it to FormBase, so
     * Show must be called from an activity implementing FormBase or the cast throws.
     */
    public static AppCompatActivity context_orig = null;
    public ImageButton btnRefresh;
    public Button btnaggOF, btncanOF;
    /**
     * Backing list of the supplier autocomplete adapter, filled by Procedure.caricaNominativi.
     */
    ArrayList<String> listafornitori = new ArrayList<>();
    /**
     * Orders returned by the database for the chosen supplier, shown in the order spinner through
     * adapterordinifornitoridisponibili.
     */
    ArrayList<String> listafornitoridisponibili = new ArrayList<>();
    public static CheckBox checksenzaof;
    /**
     * Orders the user has chosen, shown in the list view; procedi needs at least one unless
     * checksenzaof is ticked.
     */
    public static ArrayList<String> listaordinifornitori;
    /**
     * Stays 0 until SI is pressed in the supplier dialog; procedi refuses to continue while it is
     * 0.
     */
    public int procediconferma = 0;
    /**
     * Set by procedi from the warehouse spinner; String.valueOf turns a missing selection into the
     * text "null".
     */
    public static String magazzino_nome = "";
    public static Spinner spinnermagazzino;
    ArrayAdapter<String> adaptermagazzino = null;
    ArrayList<String> magazzino = null;
    public ArrayAdapter<String> arrayAdapterordinifornitore = null;
    public ArrayAdapter<String> adapterordinifornitoridisponibili = null;
    /**
     * Adapter over an immutable empty list, put on the order spinner while the no-order box is
     * ticked.
     */
    public ArrayAdapter<String> emptyList = null;
    /**
     * Position of the tapped row in the chosen-orders list; -1 means none, and eliminariga then
     * removes nothing.
     */
    public int idselected = -1;
    public boolean Disattivato = false;
    private ListView listviewordinifornitori;
    private Spinner spinnerordinifornitori;
    ImageButton btnBack;
    ArrayAdapter<String> adapter = null;
    /**
     * Text of the last confirmed supplier; NO and cancel in the dialog put the field back to it.
     */
    public String codicecliente = "", UltimoFornitore = "";
    public int idpos = -1;

    /**
     * The caller is stored before startActivity so the new screen can later reach it through
     * context_orig.
     */
    public static void Show(AppCompatActivity _actcontext) {
        context_orig = _actcontext;
        Intent myIntent = new Intent(_actcontext, CaricoMerce.class);
        _actcontext.startActivity(myIntent);
    }

    /**
     * Lets another screen set or clear this screen's busy flag through FormBase.
     */
    @Override
    public void SetDisattivato(boolean pvalue)
    {
        this.Disattivato = pvalue;
    }

    @Override
    public void inserisci(View view) throws NoSuchMethodException {

    }

    /**
     * Empty so the system back key does nothing; the screen is left through onBackPressed_ex,
     * which cleans up first.
     */
    @Override
    public void onBackPressed()
    {
    }

    public void onBackPressed_ex(View view)
    {
        // The flag is not cleared on success because Ritorna finishes the activity; Ritorna clears
        // it only on error.
        if (this.Disattivato == true)
            return;
        this.Disattivato = true;
        Ritorna();
    }


    /**
     * Detaches every adapter from its view, empties and nulls the lists and adapters, resets the
     * shared function marker, frees memory through Procedure and finishes the activity.
     */
    @Override
    public void Ritorna()
    {
        try
        {
            //Parametri
            if(spinnermagazzino!=null)
                spinnermagazzino.setAdapter(null);
            if(listviewordinifornitori!=null)
                listviewordinifornitori.setAdapter(null);
            if(spinnerordinifornitori!=null)
                spinnerordinifornitori.setAdapter(null);
            if (magazzino != null) {
                magazzino.clear();
                magazzino = null;
            }
            if (listafornitori != null) {
                listafornitori.clear();
                listafornitori = null;
            }
            if (listafornitoridisponibili != null) {
                listafornitoridisponibili.clear();
                listafornitoridisponibili = null;
            }
            if (listviewordinifornitori != null) {
                listviewordinifornitori = null;
            }
            if (listaordinifornitori != null) {
                listaordinifornitori.clear();
                listaordinifornitori = null;
            }
            if (arrayAdapterordinifornitore != null) {
                arrayAdapterordinifornitore.clear();
                arrayAdapterordinifornitore = null;
            }
            if (adapterordinifornitoridisponibili != null) {
                adapterordinifornitoridisponibili.clear();
                adapterordinifornitoridisponibili = null;
            }
            if (emptyList != null) {
                emptyList.clear();
                emptyList = null;
            }
            if (adapter != null) {
                adapter.clear();
                adapter = null;
            }
            if (adaptermagazzino != null) {
                adaptermagazzino.clear();
                adaptermagazzino = null;
            }
            // Undoes the "BF" marker that onCreate sets, so shared code no longer sees this
            // function as current.
            Procedure.CONTESTO.FunzioneCorrente="";
            Procedure.FreeMem();
            finish();
            return;
        }
        catch (Exception ex) {
            // Releases the flag so the user can try leaving again after the error.
            Disattivato=false;
            //Spiegazione problema
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Builds the screen: title, supplier autocomplete, order spinner and list, and warehouse
     * spinner with the saved choice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carico_merce);
        Procedure.CONTESTO.FunzioneCorrente="BF";
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

       // The title and the pre-ticked no-order box both follow ParmStandard.CreaOfnoBF being "1".
       if(ParmStandard.CreaOfnoBF.equals("1")) {
           getSupportActionBar().setTitle(R.string.OF_ACQUISTO);
       }
        else {
           getSupportActionBar().setTitle(R.string.DDT_ACQUISTO);
      }

        btnBack = findViewById(R.id.btnBack);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshForm();
            }
        });
        // The adapter is built over listafornitori itself, so the names caricaNominativi adds to
        // that list afterwards become the suggestions.
        adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listafornitori);
        spinnermagazzino=findViewById(R.id.spinnermagazzino);
        actv =  findViewById(R.id.clientetext);
            // Suggestions appear from the first typed character.
            actv.setThreshold(1);
            actv.setAdapter(adapter);
        actv.setTextColor(Color.RED);
        Procedure.caricaNominativi("F",listafornitori, this);
        listaordinifornitori= new ArrayList<>();//Array x elenco
        listviewordinifornitori = findViewById(R.id.listordinifornitori);
        spinnerordinifornitori = findViewById(R.id.spinnerordinifornitori);
        checksenzaof=(CheckBox)findViewById(R.id.checksenzaof);
        btnaggOF=(Button)findViewById(R.id.btnaggOF);
        btncanOF=(Button)findViewById(R.id.btncanOF);
        // Built over listaordinifornitori, so aggiungi and eliminariga change the list directly
        // and then only need notifyDataSetChanged.
        arrayAdapterordinifornitore = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, listaordinifornitori);
        //Spinner senza niente
        emptyList = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_single_choice,  Collections.<String>emptyList());
        adapterordinifornitoridisponibili = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listafornitoridisponibili);
        spinnerordinifornitori.setAdapter(adapterordinifornitoridisponibili);
        listviewordinifornitori.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listviewordinifornitori.setAdapter(arrayAdapterordinifornitore);
        // Only records the tapped position; eliminariga removes the row later.
        listviewordinifornitori.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                view.setSelected(true);
                idselected = i;
            }
        });
        //Al clic sulla ricerca fornitore
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores a pick while another action or the confirm dialog is running.
            if(Disattivato==true)
                return;
            Disattivato=true;
            Object item = parent.getItemAtPosition(position);
            fornitoreselected =  item.toString();

            // Turns the shown name into its code; the dialog then asks about, for example, "Name
            // (code)".
            cod_fornitore_scelto=Procedure.CercaCodice(fornitoreselected,"F", actv.getContext());
               smsDomandaConferma(fornitoreselected + " (" + cod_fornitore_scelto + ")");
            // show() returns at once, so the flag is cleared here while the dialog is still open;
            // the dismiss listener clears it again.
            Disattivato=false;
        }
    });
        //Caricamento magazzini e selezione di quello salvato
        magazzino= new ArrayList<>();//Array x elenco
        // The list returned by CaricaMagazzini replaces the empty one created just before.
        magazzino=Procedure.CaricaMagazzini(this);
        adaptermagazzino = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, magazzino);
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermagazzino.setAdapter(adaptermagazzino);
        // Selects the position returned by GetMagazzinoSalvato, so the saved warehouse is
        // preselected.
        spinnermagazzino.setSelection(Procedure.GetMagazzinoSalvato(magazzino));
        // Pre-ticked so procedi can continue with no orders chosen.
        if(ParmStandard.CreaOfnoBF.equals("1")) {
            checksenzaof.setChecked(true);
        }
    }

    /**
     * Runs while this screen builds its panels and clears the opening screen's busy flag, so that
     * screen accepts taps again.
     */
    @Override
    public View onCreatePanelView(int featureId)
    {
        if (context_orig != null) ((FormBase)context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Adds the spinner's selected order to the chosen list unless it is already there; for
     * example, choosing an order that is already listed makes indexOf return its position, so
     * nothing is added. The size check keeps getSelectedItem from running on an empty spinner.
     */
    public void aggiungi(View view) {
        if(Disattivato==true)
            return;
        Disattivato=true;
        //Controllo di non aver lasciato il campo Fornitore vuoto
        if(actv.getText().toString().equals("")){
            Toast.makeText(this,"Devi scegliere il fornitore!!!",Toast.LENGTH_SHORT).show();
        }
        else {
            //SE ESISTE ALMENO UN VALORE
            if (listafornitoridisponibili.size() > 0) {
                //SE IL VALORE IN LISTA  NON ESISTE, LO AGGUNGE
                if (listaordinifornitori.indexOf(spinnerordinifornitori.getSelectedItem().toString()) == -1) {
                    listaordinifornitori.add(spinnerordinifornitori.getSelectedItem().toString());
                   arrayAdapterordinifornitore.notifyDataSetChanged();
                }
            }
        }
        Disattivato=false;
    }

    /**
     * Asks the user to confirm the picked supplier; only SI commits it, while NO or cancel restore
     * the previous supplier text.
     */
    public void smsDomandaConferma(String pfornitoredescri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Conferma Fornitore");
        builder.setMessage("Sei sicuro di voler procedere con il Fornitore " + pfornitoredescri + " ?");

        //Pulsante NO: ripristina l'ultimo fornitore confermato
        builder.setPositiveButton("NO", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        actv.setText(UltimoFornitore);
                        dialog.dismiss();
                    }
                });
        //Pulsante SI: conferma il fornitore
        builder.setNegativeButton("SI", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Dico che è stato confermato il fornitore
                        procediconferma = 1;
                        //Per caricare la lista ordini se il check non è spuntato
                        if (checksenzaof.isChecked() == false) {
                            // With the box unticked, the order list is rebuilt for the newly
                            // confirmed supplier.
                            CaricaListaForn();
                        }
                        UltimoFornitore = fornitoreselected;
                        //Dico che non sono più in attività di Dialog
                        dialog.dismiss();
                    }
                });
        // The back key or a tap outside the dialog acts like NO.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                actv.setText(UltimoFornitore);
                dialog.dismiss();
            }
        });
        //REIMPOSTA I VALORI DI ON DISMISS ED EVENTO!!!
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the dialog closes, so the flag is released after SI, NO or cancel.
                Disattivato=false;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Detaches the adapter, empties the chosen list through ArrayAdapter.clear (which removes from
     * the backing list), and attaches it again; idselected is reset because the old position no
     * longer exists.
     */
    public void SvuotaListaOrdini()
    {
       listviewordinifornitori.setAdapter(null);
            idselected = -1;
            arrayAdapterordinifornitore.clear();
            arrayAdapterordinifornitore.notifyDataSetChanged();
        listviewordinifornitori.setAdapter(arrayAdapterordinifornitore);
    }

    /**
     * Opens a connection, tries once more through TentaRiconnessione if needed, and refills
     * listafornitoridisponibili with the orders of cod_fornitore_scelto.
     */
    public void cercaordiniFornitori(){
        if(cod_fornitore_scelto.equals("")){
            //Non è stato scelto nessun Fornitore
            Toast.makeText(this,"Non \u00e8 stato selezionato Nessun Fornitore!",Toast.LENGTH_SHORT).show();
            return;
        }
        //VERIFICO GLI ORDINI IN ARRIVO
        Connection con=null;
        String query="";
        try {
            ConnectionHelper conSTR = new ConnectionHelper();
            con = conSTR.conectionclass();        //Connection
            //Se non sono riuscito faccio un'altro tentativo
            con= Procedure.TentaRiconnessione(con, conSTR);
            if (con == null) {
                //Manca la connessione a rete
                Toast.makeText(this, "Manca la connessione!!!",  Toast.LENGTH_LONG).show();
            }
            else {
                // The old supplier's orders are removed before the refill, so they never mix with
                // the new ones.
                spinnerordinifornitori.setAdapter(null);
                adapterordinifornitoridisponibili.clear();
                // CONVERT style 103 gives the date as dd/mm/yyyy text.
                query="Select NGB_SR_DOC,NGL_DOC, CONVERT(varchar, DTT_DOC, 103) as DTT_DOC FROM ORDFOR_ATT where CKY_CNT_CLFR='" + Procedure.StringaRicSql(cod_fornitore_scelto)+"'";
                // Opens a new connection if the one returned is already closed.
                if (con.isClosed()) {
                    con = conSTR.conectionclass();
                }
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query);
                while (rs.next()) {
                    // Each entry is series/number followed by the date, for example "A/12
                    // dd/mm/yyyy".
                    String ordine=rs.getString("NGB_SR_DOC")+"/"+rs.getString("NGL_DOC")+" "+rs.getString("DTT_DOC");
                    listafornitoridisponibili.add(ordine);
                }
                rs.close();
                st.close();
                arrayAdapterordinifornitore.notifyDataSetChanged();
                // Attaching the adapter again makes the spinner show the refilled list.
                spinnerordinifornitori.setAdapter(adapterordinifornitoridisponibili);
            }
        }
        catch (Exception ex)
        {
            //Spiegazione problema
            Procedure.MessaggioSys(this,"ERRORE", "Errore: "+ ex.toString() + ".\n"+ ex.getMessage());
        }
        finally {
            // Closes the connection whatever happened above; any exception while closing is
            // ignored.
            try {
                if (!con.isClosed()) {
                    con.close();
                }
            }
            catch (Exception ex) {
            }
        }


    }

    /**
     * Removes the row last tapped in the chosen list, then resets idselected so a second tap on
     * delete removes nothing.
     */
    public void eliminariga(View view) {
        if(Disattivato==true)
            return;
        Disattivato=true;
        if (idselected != -1) {

            listaordinifornitori.remove(idselected);
            arrayAdapterordinifornitore.notifyDataSetChanged();
            idselected=-1;
        }
        Disattivato=false;
    }

    /**
     * Continues to the rows screen only after the supplier is confirmed and when there is at least
     * one order or the no-order box is ticked.
     */
    public void procedi(View view) {
        if(Disattivato==true)
            return;
        Disattivato=true;
        if(procediconferma!=0) {
            //SE CI SONO ORDINI IN LISTA
            magazzino_nome = String.valueOf(spinnermagazzino.getSelectedItem());
            if (listaordinifornitori.size() != 0 || checksenzaof.isChecked() == true) {
                // The flag stays set after opening the rows screen, so further taps are ignored
                // until SetDisattivato(false) is called.
                CaricoMerceRighe.Show(this);
            } else {
                Disattivato = false;
                Toast.makeText(this, "Seleziona Almeno un Ordine Fornitore", Toast.LENGTH_LONG).show();
            }
        }
        else{
            //Il fornitore non è stato confermato...
            Disattivato=false;
            Toast.makeText(this, "Non hai confermato il Fornitore!!!",  Toast.LENGTH_LONG).show();
        }

    }

    public void CkeckSenzaOrd(View view) {

        // In this mode the box is forced back on even if the user unticks it.
        if(ParmStandard.CreaOfnoBF.equals("1")) {
            checksenzaof.setChecked(true);
            Toast.makeText(this, "Configurato gli OF al posto di BF",Toast.LENGTH_LONG).show();
            return;
        }
        // Ticked: the chosen orders are dropped and the order controls are disabled, with the
        // spinner showing the empty adapter.
        if (checksenzaof.isChecked() == true) {
            //reset lista se non è vuota
            if (listaordinifornitori.size() != 0) {
                //vuoto l'elenco
                listaordinifornitori.clear();
                idselected = -1;
                arrayAdapterordinifornitore.notifyDataSetChanged();
            }
            //spengo i 2 tasti per la procedura con gli ordini
            btnaggOF.setEnabled(false);
            btncanOF.setEnabled(false);
            spinnerordinifornitori.setAdapter(emptyList);
            spinnerordinifornitori.setEnabled(false);
        } else {
            //riaccendo i 2 tasti per la procedura con gli ordini
            btnaggOF.setEnabled(true);
            // Unticked: the controls come back and the orders of the current supplier are loaded
            // again.
            btncanOF.setEnabled(true);
            spinnerordinifornitori.setEnabled(true);
            spinnerordinifornitori.setAdapter(adapterordinifornitoridisponibili);
            Disattivato=true;
            CaricaListaForn();
            Disattivato=false;
        }
    }

    /**
     * Emptying first drops orders chosen for a previous supplier before the available ones are
     * queried again.
     */
    public void CaricaListaForn() {
        this.SvuotaListaOrdini();
        cercaordiniFornitori();
    }

    /**
     * Resets the form to its state on opening: supplier cleared, lists emptied, adapters rebuilt,
     * and warehouses and supplier names loaded again.
     */
    private void RefreshForm() {
        if (Disattivato == true)
            return;
        Disattivato = true;
        try {
            idselected = -1;
            actv.setText("");
            // The no-order box and the order controls go back to their state on opening.
            checksenzaof.setChecked(ParmStandard.CreaOfnoBF.equals("1"));
            btnaggOF.setEnabled(true);
            btncanOF.setEnabled(true);
            spinnerordinifornitori.setEnabled(true);
            fornitoreselected = "";
            cod_fornitore_scelto = "";
            UltimoFornitore = "";
            // The spinner is detached before its list is replaced by a freshly loaded one.
            spinnermagazzino.setAdapter(null);
            magazzino.clear();
            magazzino = Procedure.CaricaMagazzini(this);
            adaptermagazzino.notifyDataSetChanged();
            // The autocomplete is detached while its list is emptied and refilled.
            actv.setAdapter(null);
            listafornitori.clear();
            adapter.notifyDataSetChanged();
            listviewordinifornitori.setAdapter(null);
            listaordinifornitori.clear();
            arrayAdapterordinifornitore.notifyDataSetChanged();
            spinnerordinifornitori.setAdapter(null);
            listafornitoridisponibili.clear();
            adapterordinifornitoridisponibili.notifyDataSetChanged();
            // The list view gets a new adapter over the same, now empty, chosen-order list.
            arrayAdapterordinifornitore.clear();
            arrayAdapterordinifornitore = null;
            arrayAdapterordinifornitore = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, listaordinifornitori);
            listviewordinifornitori.setAdapter(arrayAdapterordinifornitore);
            adaptermagazzino.clear();
            adaptermagazzino = null;
            //Magazzini
            adaptermagazzino = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, magazzino);
            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnermagazzino.setAdapter(adaptermagazzino);
            emptyList.clear();
            emptyList = null;
            emptyList = new ArrayAdapter<String>(
                    this, android.R.layout.simple_list_item_single_choice, Collections.<String>emptyList());
            adapterordinifornitoridisponibili.clear();
            adapterordinifornitoridisponibili = null;
            adapterordinifornitoridisponibili = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listafornitoridisponibili);
            spinnerordinifornitori.setAdapter(adapterordinifornitoridisponibili);
            adapter.clear();
            adapter = null;
            //Fornitori
            adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listafornitori);
            //Nominativi
            Procedure.caricaNominativi("F", listafornitori, this);
            actv.setAdapter(adapter);
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();

        }catch(Exception ex){
            Procedure.MessaggioSys(this, "ERRORE", "Errore: "+ ex.toString() + ".\n"+ ex.getMessage());
        }
        // Reached after both success and error, so the flag is always released.
        Disattivato = false;
    }

}
