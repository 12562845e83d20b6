/*
 * Lets the user pick which lots or serial numbers of one article to unload, up to the quantity
 * read. The caller must fill the static fields through CaricaParam before starting the screen;
 * onCreate reads them, and MergeDati combines the freshly loaded lots with the ones picked earlier
 * so previous selections survive, then shows the result through LottoAdapter. Typing or scanning a
 * code selects a lot in inserisci, ApplicaFiltro toggles between lots in stock and all lots, and
 * RefreshForm reloads from the database with query_load_. Conferma hands the final list to
 * Procedure.ConfermaLotti, and Ritorna clears the statics and re-enables the caller. The
 * Disattivato flag keeps handlers from overlapping.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

// MG.Warehouse
//Form per la selezione dei lotti/matricole da scaricare
public class ScaricoLotti extends AppCompatActivity implements FormBase, CountBase {

    /**
     * Busy flag: each handler returns at once while it is true, sets it while working and clears
     * it at the end; other forms can set it through SetDisattivato.
     */
    public boolean                              Disattivato         = false;
    /**
     * Number of lots currently selected; changed one up or down through CambiaConta, and set
     * directly by MergeDati and RefreshForm.
     */
    int                                         ContaQuantita       = 0;
    /**
     * Names the next filter action, and is shown on btnFiltro: "ESISTENTI" means all lots are
     * listed and the next press keeps only those with esistenza above zero; "TUTTI" means the list
     * is filtered and the next press restores it.
     */
    public String                               TipoFiltro          = "ESISTENTI";

    /**
     * Set to the running instance in onCreate and reset by Ripulisci2.
     */
    public static AppCompatActivity act = null;
    /**
     * Static because CaricaParam fills them before the activity exists; lotti_nuovi_ holds the
     * lots just loaded, and lotti_prec_ the earlier picks, which can belong to other articles or
     * locations.
     */
    public static ArrayList<RIGA_LOTTO>         lotti_nuovi_        = null;
    public static ArrayList<RIGA_LOTTO>         lotti_prec_         = null;
    /**
     * Merged list shown on screen; it is kept sorted by lotto_matricola, because every lookup on
     * it is a binary search.
     */
    public ArrayList<RIGA_LOTTO>                lotti_finale        = null;
    public static String                        codice_articolo_;
    /**
     * Location of the article; RefreshForm uses it, with the article code, to pick which earlier
     * rows to deselect.
     */
    public static int                           id_ubicazione_      = 0;
    /**
     * Quantity read, the ceiling that CambiaConta puts on the number of selected lots.
     */
    public static int                           quantita_           = 0;
    public static String                        deposito_;
    public static Context                       context_orig_       = null;
    /**
     * Handed unchanged to Procedure.ConfermaLotti together with the caller context.
     */
    public static Method                        AggiornaLotti_ex_   = null;
    public static String                        deposito_des_;
    /**
     * Query run by RefreshForm; its rows must carry the columns lotto, creazione, esistenza,
     * ordinato, impegnato, disponibile, deposito, ID_lotto and tipo_lotto.
     */
    public static String                        query_load_;
    /**
     * Arrival warehouse code; when it is not empty, inserisci refuses a lot that
     * Procedure.CTRLEsistenzaLotto reports as already there.
     */
    public static String                         deposito_arr_;
    public LottoAdapter                         myCustomerAdapter;
    ListView                                    elencoLotti;
    Button                                      btnannulla,btnconferma,btnFiltro,bt_scan;
    ImageButton                                 btnRefresh;
    TextView                                    tvquantita_letta,tvquantita_lotti,txtDeposito;
    NestedScrollView                            ScrollView1;
    EditText                                    txtcodice;
    /**
     * Full list kept aside while the "in stock" filter is on, so that ApplicaFiltro can rebuild
     * the complete list afterwards.
     */
    public ArrayList<RIGA_LOTTO>    lotti_copia;


    //Il tasto indietro non fa nulla
    @Override
    public void onBackPressed() {}

    //Ritorna al chiamante
    @Override
    public void Ritorna() {

        // Order: release views and lists, clear the static parameters, then close the screen.
        // The caller is kept aside first, as Ripulisci2 clears context_orig_.
        Context chiamante = context_orig_;
        // The finally block re-enables the caller even when cleanup throws; a null caller, or one
        // that is not a FormBase, fails the call and the exception is swallowed.
        try {
            Ripulisci();
            Ripulisci2();
            Procedure.FreeMem();
            finish();
        } catch (Exception ex) {
            Toast.makeText(ScaricoLotti.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                ((FormBase) chiamante).SetDisattivato(false);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Releases the list view, its adapter and lotti_copia; on a new instance, as at the start of
     * onCreate, all three are still null and nothing happens.
     */
    public void Ripulisci() {

        try {
            if (elencoLotti != null) {
                elencoLotti.setAdapter(null);
                elencoLotti = null;
            }

            if (lotti_copia != null) {
                lotti_copia.clear();
                lotti_copia = null;
            }

            if(myCustomerAdapter != null) {myCustomerAdapter = null;}

        } catch (Exception ex) {
            Toast.makeText(ScaricoLotti.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only drops references, so lists owned by the caller are not emptied; after this call,
     * CaricaParam must run again before the screen is opened another time.
     */
    public void Ripulisci2() {
        act                    = null;
        lotti_nuovi_           = null;
        lotti_prec_            = null;
        lotti_finale           = null;
        codice_articolo_    = "";
        id_ubicazione_         = 0;
        quantita_           = 0;
        deposito_           = "";
        context_orig_        = null;
        AggiornaLotti_ex_     = null;
        deposito_des_        = "";
        query_load_         = "";
        deposito_arr_       = "";
    }

    /**
     * Must run before the activity starts, since onCreate reads these fields; the lists are stored
     * by reference, so MergeDati and RefreshForm later sort, change and empty the caller's own
     * lists.
     */
    public static void CaricaParam(ArrayList<RIGA_LOTTO> lotti_nuovi, ArrayList<RIGA_LOTTO> lotti_prec, String codice_articolo,int qta , String deposito, Context context_orig , Method AggiornaLotti_ex, String deposito_des,String query_load,String deposito_arr,int id_ubicazione){
        lotti_nuovi_           = lotti_nuovi;
        lotti_prec_            = lotti_prec;
        codice_articolo_       = codice_articolo;
        id_ubicazione_         = id_ubicazione;
        quantita_              = qta;
        deposito_              = deposito;
        context_orig_          = context_orig;
        AggiornaLotti_ex_      = AggiornaLotti_ex;
        deposito_des_          = deposito_des;
        query_load_            = query_load;
        deposito_arr_          = deposito_arr;
    }

    /**
     * Lets other forms block or release this screen through FormBase.
     */
    @Override
    public void SetDisattivato(boolean turnon_off) {
        Disattivato = turnon_off;
    }


    /**
     * The scanner returns here; the busy flag is released and the result is passed with the code
     * field to Procedure.onActivityResult_ex.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Disattivato = false;
        Procedure.onActivityResult_ex(null, txtcodice, requestCode, resultCode, data, this);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scarico_lotti);
        // Published before anything can fail, so code outside the instance can reach the screen
        // through act.
        act = this;

        // Clears leftovers of an earlier instance; the fields are still null at this point, so
        // this does nothing.
        Ripulisci();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The title uses codice_articolo_, so it is empty or null unless CaricaParam ran first.
        actionBar.setTitle("LOTTI/MATRIC. (" + codice_articolo_ + ")");

        lotti_copia     =new ArrayList<>();

        btnannulla = (Button) findViewById(R.id.btnannulla);
        btnconferma = (Button) findViewById(R.id.btnconferma);
        tvquantita_letta = (TextView) findViewById(R.id.tvquantita_letta);
        tvquantita_lotti= (TextView) findViewById(R.id.tvquantita_lotti);
        ScrollView1 = (NestedScrollView) findViewById(R.id.ScrollView1);
        elencoLotti = (ListView) findViewById(R.id.elencolotti);
        // The list sits inside a NestedScrollView, so nested scrolling is needed for both views to
        // scroll together.
        elencoLotti.setNestedScrollingEnabled(true);
        btnFiltro= (Button) findViewById(R.id.btnFiltro);
        txtDeposito =(TextView) findViewById(R.id.txtDeposito);
        txtDeposito.setText(deposito_des_);
        btnRefresh     = (ImageButton) findViewById(R.id.btnRefresh);
        txtcodice       = (EditText) findViewById(R.id.txtcodice);
        bt_scan         = (Button) findViewById(R.id.bt_scan);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshForm();
            }
        });

        //Scan lotto/matricola------------------------------------
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is held only while the scanner is launched and released right after;
                // onActivityResult releases it again when the scan returns.
                if (Disattivato) { return; } else { try {
                    Disattivato = true;
                    IntentIntegrator intentIntegrator = new IntentIntegrator(ScaricoLotti.this);
                    Procedure.AvviaScan(intentIntegrator);
                    Disattivato = false; } catch (Exception ex) { Disattivato = false;
                    Toast.makeText(bt_scan.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));


        // Shows the quantity read, the upper limit for selected lots.
        tvquantita_letta.setText(String.valueOf(quantita_));

        // A new empty list that MergeDati fills; if the merge fails, the screen closes at once
        // through Ritorna.
        lotti_finale = new ArrayList<>();
        if (!MergeDati()) {
            Ritorna();
            return;
        }

    }//FINE ONCREATE()

    /**
     * Re-enables the caller form each time the framework asks for a panel view, then uses the
     * default behaviour.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        ((FormBase) context_orig_).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }


    public void Annulla(View view) {
        if (Disattivato) { return; }
        // The flag is set before closing so that a second tap during Ritorna is ignored.
        Disattivato = true;
        Ritorna();
    }//FINE annulla


    /**
     * Accepts a new count only if it does not exceed quantita_: with quantita_ 3 and a count of 2,
     * a request for 3 is accepted and 4 is rejected with a message, leaving the counter and its
     * label unchanged.
     */
    @Override
    public boolean CambiaConta(int Conta) {
        boolean ctrl = true;

        if (Conta <= quantita_) {
            ContaQuantita = Conta;
            tvquantita_lotti.setText(String.valueOf(Conta));
        }
        else {
            Toast.makeText(this, "Numero di Lotti/Matric. Scaricati \n" +
                    "SUPERIORE alla Quantità LETTA.", Toast.LENGTH_SHORT).show();
            ctrl = false;
        }
        return ctrl;
    }

    public void ApplicaFiltro(View view) {
        if (Disattivato) { return; }
        Disattivato = true;

        try {
            // Filtering: the full list is saved into lotti_copia, then only rows with esistenza
            // above zero are kept; these are the same objects, so a selection made while filtered
            // changes the saved rows too.
            if (TipoFiltro.equals("ESISTENTI")) {
                lotti_copia.clear();
                lotti_copia.addAll(lotti_finale);
                lotti_finale.clear();
                for (int i = 0; i < lotti_copia.size(); i++) {
                    if (lotti_copia.get(i).esistenza > 0) { lotti_finale.add(lotti_copia.get(i)); }
                }
                TipoFiltro = "TUTTI";

            } else {
                // Restoring: each saved row missing from the filtered list is kept as saved, and
                // each one found is rebuilt with the selection state of the filtered row. For
                // example, saved A (stock 0) and B (stock 2) with B picked while filtered give
                // back A unchanged and a new B marked selected.
                ArrayList<RIGA_LOTTO> recupero = new ArrayList<>();
                // Binary search needs the list in the same lot order that Procedure.CompLotto
                // expects, so it is sorted first.
                Collections.sort(lotti_finale, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));
                for (int i = 0; i < lotti_copia.size(); i++) {
                    String Codlot   = lotti_copia.get(i).lotto_matricola;
                    int idx = Collections.binarySearch(lotti_finale, Procedure.NewLottoComp("" ,Codlot, 0), Procedure.CompLotto);
                    if (idx < 0) { recupero.add(lotti_copia.get(i)); }
                    else {
                        // The image is worked out again from the saved quantities for the rebuilt
                        // row.
                        int Immagine =Procedure.ValutaIMGLotto(lotti_copia.get(i).esistenza,lotti_copia.get(i).ordinato,lotti_copia.get(i).impegnato,lotti_copia.get(i).disponibilita);
                        recupero.add(new RIGA_LOTTO(lotti_copia.get(i).codice_articolo, lotti_copia.get(i).lotto_matricola,lotti_copia.get(i).data_creazione,lotti_finale.get(idx).selezionato,lotti_copia.get(i).esistenza,lotti_copia.get(i).ordinato,lotti_copia.get(i).impegnato,lotti_copia.get(i).disponibilita,lotti_copia.get(i).deposito,lotti_copia.get(i).ID_lotto ,Immagine,lotti_copia.get(i).tipo_lotto,lotti_copia.get(i).id_ubicazione ));

                    }
                }
                lotti_finale.clear();
                lotti_finale.addAll(recupero);
                recupero.clear();
                TipoFiltro = "ESISTENTI";
            }
            btnFiltro.setText(TipoFiltro);
            // Both branches end sorted by lot code, so later binary searches in inserisci still
            // work.
            Collections.sort(lotti_finale, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));
            // lotti_finale is changed in place and never reassigned, so the list given to the
            // adapter in MergeDati is the one shown here.
            myCustomerAdapter.notifyDataSetChanged();
        }catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reached after an error as well, since the catch does not return, so the screen never
        // stays blocked.
        Disattivato = false;
    }

    private void RefreshForm() {
        if (Disattivato) { return; }
        Disattivato = true;


        try {
            //Elimino i Vecchi Lotti presenti all'interno
            elencoLotti.setAdapter(null);
            myCustomerAdapter.notifyDataSetChanged();
            myCustomerAdapter = null;
            // Only earlier picks of this article and location are deselected, so the refreshed
            // list starts with nothing selected while picks for other articles stay intact.
            for (int i = 0; i < lotti_prec_.size(); i++) {
                if (lotti_prec_.get(i).codice_articolo.equals(codice_articolo_) && lotti_prec_.get(i).id_ubicazione == id_ubicazione_) {
                    lotti_prec_.get(i).selezionato = false;
                }
            }
            lotti_finale.clear();
            lotti_copia.clear();
            // lotti_nuovi_ is the caller's list; it is emptied here and refilled in place below.
            lotti_nuovi_.clear();
            TipoFiltro          = "ESISTENTI";
            ContaQuantita       = 0;
            btnFiltro.setText("ESISTENTI");
            tvquantita_lotti.setText("0");
            ConnectionHelper conStr  			= new ConnectionHelper();
            Connection connect  = null;

            try {

                connect = conStr.conectionclass();
                // Procedure.TentaRiconnessione may return another connection, and a closed one is
                // opened again before it is used.
                connect=Procedure.TentaRiconnessione(connect,conStr);
                if (connect != null) {
                    if (connect.isClosed()) { connect = conStr.conectionclass(); }
                    Statement st        = connect.createStatement(); // create statement to be executed
                    ResultSet rs        = st.executeQuery(query_load_);

                    while (rs.next()) {
                        // Numeric columns are read as floats and cut to int, so a stock of 2.7
                        // becomes 2.
                        int Immagine =Procedure.ValutaIMGLotto((int)rs.getFloat("esistenza"),(int)rs.getFloat("ordinato"),(int)rs.getFloat("impegnato"),(int)rs.getFloat("disponibile"));
                        // New rows start unselected and carry the current article and location,
                        // not values from the query.
                        lotti_nuovi_.add( new RIGA_LOTTO(codice_articolo_ ,rs.getString("lotto"),rs.getString("creazione"),false ,(int)rs.getFloat("esistenza"),(int)rs.getFloat("ordinato"),(int)rs.getFloat("impegnato"),(int)rs.getFloat("disponibile"),rs.getString("deposito"),rs.getString("ID_lotto") ,Immagine,rs.getString("tipo_lotto"),id_ubicazione_));

                    }
                    rs.close(); st.close();
                    MergeDati();
                } else {
                    Toast.makeText(this, "Manca la Connessione!!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                try {

                    // If no connection was obtained, connect is null and the exception thrown here
                    // is swallowed.
                    if (!connect.isClosed())
                    {
                        connect.close();
                    }


                } catch (Exception ignored) {
                }
            }
            // Shown even after a load error, because the inner catch does not rethrow.
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Disattivato = false;
    }


    private boolean MergeDati() {
        // Counts earlier picks found again among the new lots; it becomes the starting count.
        int selezione = 0;
        ContaQuantita = 0;

        try {
            //Merge tra i lotti precedentemente  letti ed i nuovi per mantenere la quantita seleziona nella vecchia struttura
            Collections.sort(lotti_prec_, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));
            for (int i = 0; i < lotti_nuovi_.size(); i++) {
                String Codlot   = lotti_nuovi_.get(i).lotto_matricola;
                int idx = Collections.binarySearch(lotti_prec_, Procedure.NewLottoComp("" ,Codlot, 0), Procedure.CompLotto);
                // A lot with no earlier match goes in as the loaded object itself, unselected.
                if (idx < 0) {lotti_finale.add(lotti_nuovi_.get(i));}
                else {
                    int Immagine =Procedure.ValutaIMGLotto(lotti_nuovi_.get(i).esistenza,lotti_nuovi_.get(i).ordinato,lotti_nuovi_.get(i).impegnato,lotti_nuovi_.get(i).disponibilita);
                    // Keeps identity and selection from the previous row; the quantities, and the
                    // image computed from them, come from the new reading.
                    lotti_finale.add(new RIGA_LOTTO(lotti_prec_.get(idx).codice_articolo, lotti_prec_.get(idx).lotto_matricola,lotti_prec_.get(idx).data_creazione,lotti_prec_.get(idx).selezionato,lotti_nuovi_.get(i).esistenza,lotti_nuovi_.get(i).ordinato,lotti_nuovi_.get(i).impegnato,lotti_nuovi_.get(i).disponibilita,lotti_prec_.get(idx).deposito,lotti_prec_.get(idx).ID_lotto ,Immagine,lotti_prec_.get(idx).tipo_lotto,lotti_prec_.get(idx).id_ubicazione ));
                    if (lotti_prec_.get(idx).selezionato) {selezione++;}
                }
            }
            Collections.sort(lotti_finale, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The adapter receives the starting count along with the arrival warehouse.
        myCustomerAdapter = new LottoAdapter(ScaricoLotti.this, lotti_finale, selezione,deposito_arr_);
        elencoLotti.setAdapter(myCustomerAdapter);
        myCustomerAdapter.notifyDataSetChanged();

        tvquantita_lotti.setText(String.valueOf(selezione));
        // The counter is set directly, without the CambiaConta check against quantita_.
        ContaQuantita = selezione;
        return true;
    }

    public void Conferma(View view) {
        if (Disattivato) { return; }
        // The flag is not released here; the rest of the confirmation is left to
        // Procedure.ConfermaLotti, which receives all of the state.
        Disattivato = true;
        Procedure.ConfermaLotti(this, lotti_finale, lotti_prec_,ContaQuantita, quantita_,AggiornaLotti_ex_,context_orig_,codice_articolo_,id_ubicazione_);

    }//FINE CONFERMA

    @Override
    public void inserisci(View view) throws NoSuchMethodException {
        if (Disattivato) { return; }


        Disattivato = true;


        String ricerca = txtcodice.getText().toString().trim();
        // An empty code after trimming does no lookup; it only clears the field and releases the
        // flag below.
        if (!ricerca.matches("")) {
            try {
                // Sorted first, because both lookups below are binary searches.
                Collections.sort(lotti_finale, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));
                int idx = Collections.binarySearch(lotti_finale, Procedure.NewLottoComp("" ,ricerca, 0), Procedure.CompLotto);
                if (idx < 0) {
                    // The second try uses the upper-case code and the rows' own compareTo against
                    // a string; the upper-case code is also the one later checked in the arrival
                    // warehouse.
                    ricerca = ricerca.toUpperCase();
                    idx = Collections.binarySearch(lotti_finale, ricerca);
                }//FINE SE IDX<0

                if (idx >= 0) {
                    // idx is a position in lotti_finale and is used as an adapter position; a lot
                    // that is already selected is left alone, with no sound or message.
                    if (!((RIGA_LOTTO) myCustomerAdapter.getItem(idx)).selezionato) {
                        //Se c'è un magazzino Arrivo digitato
                        boolean con_lotto = false;
                        // The lot is checked in the arrival warehouse only when one is set; if it
                        // is found there, it is refused.
                        if (!deposito_arr_.equals("")) {
                            con_lotto = Procedure.CTRLEsistenzaLotto(codice_articolo_, ricerca, deposito_arr_, this,id_ubicazione_);
                        }
                        if (!con_lotto) {
                            // The counter goes up only if the limit allows it: with quantita_ 2
                            // and two lots already selected, the request for 3 is refused and the
                            // row stays unselected.
                            if (CambiaConta(ContaQuantita + 1)) {
                                ((RIGA_LOTTO) myCustomerAdapter.getItem(idx)).selezionato = true;
                                myCustomerAdapter.notifyDataSetChanged();
                                // Keeps the adapter's own count in step with the screen counter.
                                myCustomerAdapter.contaQuantita = ContaQuantita;
                                Procedure.OKSound();
                            }
                        }
                        else {
                            Procedure.ErrorSound();
                            Toast.makeText(this, "MAGAZZINO " + deposito_arr_ + ":\nLotto/Matricola GIÀ CARICATO\n" +
                                    "per questo Articolo!", Toast.LENGTH_SHORT).show();
                        }
                    }//FINE SE NON E' SELEZIONATO
                }//FINE SE IDX>=0
                else {
                    Procedure.ErrorSound();
                    Toast.makeText(this, "Lotto/Matricola NON TROVATO\n" +
                            "nella Selezione Corrente!", Toast.LENGTH_SHORT).show();
                }//FINE SE IDX<0
            } catch (Exception e) {
                Procedure.ErrorSound();
                Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }//FINE TRY-CATCH
        }//FINE SE RICERCA NON VUOTA
        // Runs on every path, including empty input and errors, so the field is cleared and the
        // screen is released each time.
        txtcodice.setText("");
        Disattivato = false;
    }//FINE INSERISCI
}//FINE CLASSE
