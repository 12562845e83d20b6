/*
 * Android screen for entering the rows of a deposit document that moves goods from the warehouse
 * picked in BollaDeposito's first spinner to the one in its second. Article codes are typed or
 * scanned, and Procedure.inserisci adds them to the static list riga, which CustomAdapter shows.
 * Lots live in riga_lotti and are replaced through the reflected AggiornaLotti callback. On
 * creation, rows and lots left in crash files are read back. The shared Disattivato flag blocks
 * handlers from running while another action is still in progress.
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
import java.util.ArrayList;

/**
 * The activity also acts as a FormBase, so other screens can turn its Disattivato flag back off
 * through SetDisattivato, and as a MagDetachChanges, which gives it the OnDataChanged total
 * refresh.
 */
public class BollaDepositoRighe extends AppCompatActivity implements FormBase, MagDetachChanges{

    CustomAdapter myCustomerAdapter = null;
    /**
     * Static rows backing the list adapter; a new list is made in onCreate after Ripulisci has
     * cleared the one from any earlier instance.
     */
    public static ArrayList<RIGA_LETTURA> riga = null;
    private ListView listaarticoli;
    private Button bt_scan;
    private EditText txtquantita,txtprezzo, txtcodice;
    /**
     * Source warehouse code parsed in onCreate from the first spinner label; public static so
     * other classes can read it.
     */
    public static String Magazzino_sel = "";
    private String Magazzino_arr = "";
    private String Magazzino_des = "";
    public ArrayList<String> lista_codiciordini_articoli;
    public ArrayList<Integer> lista_codiciordini_quantita;
    /**
     * Declared and cleared nowhere in this class; only its null start value is set here.
     */
    public static ArrayList<MxRIGA_OF> righe = null;
    /**
     * Copied from the selected row by InfoArticolo just before the info screen opens.
     */
    public static String cod_articolo = "";
    public static int quant_articolo_somma = 0;
    public static String des_articolo = "";
    public static ArrayList<RIGA_LOTTO> riga_lotti;
    private          TextView tvCodice;
    private          TextView tvQuantita;
    TextView TotQTA;
    ImageButton btnBack;
    /**
     * Caller passed to Show; it is re-enabled in onCreatePanelView, handed on to the confirm
     * screen, and nulled by Ritorna.
     */
    public static AppCompatActivity context_orig;
    /**
     * Re-entry guard: each handler returns at once while it is true, and every early-exit branch
     * sets it back to false.
     */
    public boolean Disattivato = false;

    /**
     * Stores the caller before starting the activity, because onCreatePanelView casts it to
     * FormBase.
     */
    public static void Show(AppCompatActivity context) {
        context_orig=context;
        Intent activity2Intent = new Intent(context, BollaDepositoRighe.class);
        context.startActivity(activity2Intent);
    }

    @Override
    public void onBackPressed() { //intercetto il back e lo ignoro
        return;
    }

    /**
     * Looks up Ritorna by name and passes it to Procedure.CallRipulisci, so Ritorna must stay
     * public and take no arguments. Any failure re-enables the screen.
     */
    public void onBackPressed_ex(View v)
    {
         if (Disattivato) return;
         try
         {
            Disattivato=true;
            Method metodo = BollaDepositoRighe.class.getMethod("Ritorna");
            Procedure.CallRipulisci(metodo,this,false);
         }
         catch (NoSuchMethodException e)
         {
             Disattivato = false;
             Toast.makeText(this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
         }
         catch (Exception e_gen)
         {
             Disattivato = false;
             Toast.makeText(this, "Errore: "+e_gen.toString()+".\n"+e_gen.getMessage(), Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * Called by reflection: the name and public, no-argument signature must match the getMethod
     * lookup in onBackPressed_ex.
     */
    public void Ritorna()
    {
        // Lists and adapter are released before the screen is finished.
        Ripulisci();
        try
        {
            context_orig=null;
            finish();
        }
        catch (Exception e)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void SetDisattivato(boolean Disattivato_)
    {
        Disattivato=Disattivato_;
    }

    /**
     * Each list is emptied and set to null, and the null checks make repeated calls harmless. The
     * static riga and riga_lotti belong to the class, so this also clears rows left by an earlier
     * instance.
     */
    public void Ripulisci()
    {
        try
        {
            if (listaarticoli != null) {listaarticoli.setAdapter(null); listaarticoli=null;}
            if (riga_lotti!=null) {riga_lotti.clear(); riga_lotti=null;}
            if (lista_codiciordini_articoli!=null) {lista_codiciordini_articoli.clear(); lista_codiciordini_articoli=null;}
            if (lista_codiciordini_quantita!=null) {lista_codiciordini_quantita.clear(); lista_codiciordini_quantita=null;}
            if (myCustomerAdapter!=null) {myCustomerAdapter=null;}
            if (riga!=null) {riga.clear(); riga=null;} //lo faccio per ultima!
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result of a scan started from bt_scan comes back here; it goes to Procedure along with
     * txtcodice, and the screen is re-enabled first.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Disattivato = false;
        Procedure.onActivityResult_ex(null, txtcodice, requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //tolgo il top
        if (getSupportActionBar()!=null) getSupportActionBar().hide(); //nascondo la actionbar, in particolare il tasto back di ritorno alla activity padre
        setContentView(R.layout.activity_bolla_deposito_righe);
        // Calling this before the new lists are made discards any rows from a previous visit; the
        // crash-file reads below then refill them.
        Ripulisci(); //FONDAMENTALE!!! Perché se le liste sono almeno settate a null, poi si può verificare che le canc mi ritornano vuoti senza crashare
        riga = new ArrayList<RIGA_LETTURA>();
        riga_lotti = new ArrayList<RIGA_LOTTO>();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false); //tolgo il back al titolo.
        actionBar.setTitle(R.string.DDT_DEPOSITO);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        TotQTA=(TextView)findViewById(R.id.TotQTA);

        listaarticoli = (ListView)findViewById(R.id.listaarticoli);
        txtcodice = (EditText) findViewById(R.id.txtcodice);
        txtquantita = (EditText) findViewById(R.id.txtquantita);
        txtprezzo = (EditText) findViewById(R.id.txtprezzo);
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvQuantita = (TextView) findViewById(R.id.tvQuantita);

        // The adapter holds the same riga instance that the inserts, deletes and crash recovery
        // work on, so those changes show up in the list.
        myCustomerAdapter = new CustomAdapter(BollaDepositoRighe.this, riga, R.layout.listview_noetich, listaarticoli);
        listaarticoli.setAdapter(myCustomerAdapter);

        tvCodice.setTextColor(Color.parseColor("red"));
        tvQuantita.setTextColor(Color.parseColor("red"));

        bt_scan = (Button)findViewById(R.id.bt_scan);
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Disattivato) return;
                try
                {
                    Disattivato=true;
                    IntentIntegrator scanIntegrator = new IntentIntegrator(BollaDepositoRighe.this);
                    Procedure.AvviaScan(scanIntegrator);
                    // The flag is cleared right after launching the scanner; onActivityResult also
                    // clears it when the result arrives.
                    Disattivato=false;
                }
                catch (Exception e_gen)
                {
                    Disattivato = false;
                    Toast.makeText(bt_scan.getContext(), "Errore: " + e_gen.toString() + ".\n" + e_gen.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both spinners on BollaDeposito must already exist, so this screen only works when opened
        // from there.
        String magazzino_scelto1 = String.valueOf(BollaDeposito.spinnermagazzino1.getSelectedItem());
        String magazzino_scelto2 = String.valueOf(BollaDeposito.spinnermagazzino2.getSelectedItem());

        Magazzino_sel = magazzino_scelto1.substring(magazzino_scelto1.indexOf("(..")+3).replace(")","");
        Magazzino_arr = magazzino_scelto2.substring(magazzino_scelto2.indexOf("(..")+3).replace(")","");
        // For labels "Main (..01)" and "Shop (..02)" this yields "Main >> Shop", which is passed
        // to the lot screens as the description.
        Magazzino_des = magazzino_scelto1.substring(0,magazzino_scelto1.indexOf("(..")).trim() + " >> " + magazzino_scelto2.substring(0,magazzino_scelto2.indexOf("(..")).trim();

        lista_codiciordini_articoli = new ArrayList<String>();
        lista_codiciordini_quantita = new ArrayList<Integer>();

        listaarticoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                if (Disattivato) return;
                Disattivato = true;
                view.setSelected(true);
                // idselected records the tapped position, which the delete, edit, info and lot
                // actions all read; -1 means no row is selected.
                myCustomerAdapter.idselected=position;
                myCustomerAdapter.notifyDataSetChanged();
                Disattivato = false;
            }
        });

        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));
        // The quantity field is set up with "1" as its default value.
        Procedure.FormattaEditNumero(txtquantita,"1",null);

        //ricavo il ddt dai crash
        String rit = Procedure.LeggiMovimCrash(getString(R.string.FILE_CRASH_BD),riga,BollaDepositoRighe.this,myCustomerAdapter);
        // Procedure reports success as the exact string "OK"; anything else only shows a toast,
        // and loading continues.
        if (!rit.equals("OK"))
        {
            Toast.makeText(this,"Si sono verificati dei problemi in fase\ndi recupero Righe Inserite",Toast.LENGTH_SHORT).show();
        }

        //ricavo i lotti dai crash
        rit = Procedure.LeggiLottiCrash(getString(R.string.LOTTI_CRASH_BD),riga_lotti,BollaDepositoRighe.this);
        if (!rit.equals("OK"))
        {
            Toast.makeText(this,"Si sono verificati dei problemi in fase\ndi recupero Lotti/Matricole Inseriti",Toast.LENGTH_SHORT).show();
        }
        txtcodice.requestFocus();
    }

    /**
     * Runs when the panel view is built and re-enables the calling form; context_orig must
     * implement FormBase or the cast throws.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        ((FormBase) context_orig).SetDisattivato(false); //riattivo la form chiamante
        return super.onCreatePanelView(featureId);
    }

    /**
     * An empty quantity resets the quantity, price and code fields. An empty code releases the
     * guard and adds nothing. Otherwise Procedure.inserisci receives the adapter, so it can
     * refresh the list.
     */
    public void inserisci(View view) throws NoSuchMethodException {
        if (txtquantita.getText().toString().equals("")) {
            Toast.makeText(this, "La quantità deve essere maggiore di 0!!!", Toast.LENGTH_LONG).show();
            txtquantita.setText("1"); txtprezzo.setText("0"); txtcodice.setText("");
            return;
        }
        else
        {
            if (Disattivato) return;
            Disattivato = true;
            String ricerca = txtcodice.getText().toString();
            if (ricerca.matches(""))
            {
                Disattivato = false;
                return; //codice vuoto: non inserisco nulla
            }
            else
            {
                Procedure.inserisci(view, txtcodice, txtquantita, null, null, riga, myCustomerAdapter, "Articolo non presente in Anagrafica! Articolo non inserito!", null, false);
            }
        }
    }


    /**
     * With at least one row, quantities are summed through Procedure and the confirm screen opens.
     * The guard stays set on this path.
     */
    public void procediConCreazioneBD(View view)
    {
        if (Disattivato) return;
        Disattivato = true;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        Procedure.SommaQuantEtic(riga,null,null,null);
        ConfermaBollaDepositoBD.Show(BollaDepositoRighe.this,context_orig);
    }

    /**
     * Both a non-empty list and a selected row are required. The confirmation text is
     * "description;quantity" followed by the lot text from StringaLotti, and the lot list is
     * passed along too.
     */
    public void eliminariga(View view){
        if (Disattivato) return;
        Disattivato = true;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        if (myCustomerAdapter.idselected==-1)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this,"Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            return;
        }

        // The lot text is built from the selected row, which is read through the adapter.
        String mess_agg = Procedure.StringaLotti(riga_lotti,riga,myCustomerAdapter,BollaDepositoRighe.this);

        Procedure.SmsElimina(this,riga.get(myCustomerAdapter.idselected).descrizione+";"+riga.get(myCustomerAdapter.idselected).quantita+mess_agg,riga,myCustomerAdapter,riga_lotti);
    }

    /**
     * The selected row's code, description and quantity are copied into the public static fields
     * before the info screen opens with that row.
     */
    public void InfoArticolo(View view)
    {
        if (Disattivato) return;
        Disattivato = true;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        if (myCustomerAdapter.idselected==-1)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this,"Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            return;
        }
        cod_articolo = riga.get(myCustomerAdapter.idselected).codice_articolo;
        des_articolo = riga.get(myCustomerAdapter.idselected).descrizione;
        quant_articolo_somma = riga.get(myCustomerAdapter.idselected).quantita;
        InfoArticoloBollaDeposito.Show(BollaDepositoRighe.this,riga.get(myCustomerAdapter.idselected));
    }

    /**
     * Same as gest_lotti, but the row comes from the explicit poz argument instead of the adapter
     * selection.
     */
    public void AprilottiDiretti(View v, int poz)
    {
        if (Disattivato) return;
        Disattivato = true;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        if (poz==-1)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this,"Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            return;
        }
        try
        {
            // The callback is found by name with an ArrayList parameter, so AggiornaLotti must
            // keep that exact public signature.
            Method m = BollaDepositoRighe.class.getMethod("AggiornaLotti",ArrayList.class);
            // "TRASFERIMENTO", both warehouse codes, the route description and the row's location
            // id go to the lot screen, which is given m to send the chosen lots back.
            Procedure.ApriLotti(riga.get(poz).codice_articolo,riga.get(poz).quantita,"TRASFERIMENTO",Magazzino_sel,Magazzino_des,riga_lotti,this,m,Magazzino_arr,riga.get(poz).id_ubicazione,v);
        }
        catch (NoSuchMethodException e)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens lot entry for the row selected in the adapter, after the same empty-list and
     * no-selection checks as the other row actions.
     */
    public void gest_lotti(View v)
    {
        if (Disattivato) return;
        Disattivato = true;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        if (myCustomerAdapter.idselected==-1)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this,"Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            return;
        }
        try
        {
            Method m = BollaDepositoRighe.class.getMethod("AggiornaLotti",ArrayList.class);
            Procedure.ApriLotti(riga.get(myCustomerAdapter.idselected).codice_articolo,riga.get(myCustomerAdapter.idselected).quantita,"TRASFERIMENTO",Magazzino_sel,Magazzino_des,riga_lotti,this,m,Magazzino_arr,riga.get(myCustomerAdapter.idselected).id_ubicazione,v);
        }
        catch (NoSuchMethodException e)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refills the existing riga_lotti in place rather than replacing it, so every holder of that
     * reference sees the new lots. The list is then written to "BD_lotti.csv" using
     * ScaricoLotti.act.
     */
    public void AggiornaLotti(ArrayList<RIGA_LOTTO> lotti_input)
    {
        riga_lotti.clear();
        riga_lotti.addAll(lotti_input);
        Procedure.ScriviLotti("BD_lotti.csv",riga_lotti, ScaricoLotti.act);
    }

    /**
     * This handler checks the guard but never sets it, and sets it to false once ModificaRiga.Show
     * returns.
     */
    public void modificariga(View view)
    {
        if (Disattivato) return;
        if (BollaDepositoRighe.riga.size() == 0)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
            return;
        }
        if (myCustomerAdapter.idselected==-1)
        {
            Disattivato=false;
            Toast.makeText(BollaDepositoRighe.this,"Non hai selezionato nessun articolo!!!",Toast.LENGTH_LONG).show();
            return;
        }
        boolean conlotti;
        // Procedure checks whether the selected row has lots in riga_lotti; the edit screen is
        // told this through conlotti.
        conlotti = Procedure.CtrlConLotti(riga_lotti,riga,myCustomerAdapter,this);
        ModificaRiga.Show(BollaDepositoRighe.this,false,false,riga,conlotti,riga.get(myCustomerAdapter.idselected),myCustomerAdapter,listaarticoli);
        Disattivato=false;


    }

    @Override
    public void OnDataChanged() {
        if (myCustomerAdapter!=null) {TotQTA.setText("QTA TOT: "+String.valueOf(myCustomerAdapter.TotQuantita));}
    }
}
