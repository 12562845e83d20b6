/*
 * Shows the reading history: a list of header records read from gesListeMagazzino_T, newest first,
 * and below it the detail rows of the header that is tapped, read from RIGHE_LETTURE. onCreate
 * loads the headers and binds both lists to adapters over rigateste and rigarighe. It then
 * simulates a click on the first header so its rows load at once. The public Disattivato flag is a
 * busy lock used by loading, the advanced search and closing, and each of those returns early
 * while it is set. Back presses are ignored; leaving goes through Ritorna, which restores the
 * caller's FunzioneCorrente and releases the lists.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class Storico_letture  extends AppCompatActivity implements FormBase {

    /**
     * Caller passed to Show, whose busy flag is cleared from onCreatePanelView; being static it
     * outlives the instance until Ritorna sets it back to null.
     */
    public static AppCompatActivity context_orig = null;
    /**
     * FunzioneCorrente value found on entry, before this screen replaced it with "STORICO";
     * Ritorna writes it back.
     */
    public static String tipo_funzione ="";

    //Variabili del form
    ImageButton btnBack;
    public ImageButton btnRefresh;
    ImageButton btnAvanzate;

    /**
     * Header ID to jump to on the next onResume, with 0 meaning none; public so another screen can
     * set it before this one resumes.
     */
    public int ID_cercato=0;


    /**
     * System back does nothing, so a back press cannot finish the screen without the cleanup in
     * Ritorna.
     */
    @Override
    public void onBackPressed() {
        //bloccato
    }

    public void onBackPressed_ex(View view){
        Ritorna();
    }

    @Override
    protected void onResume() {

        // Reset to 0 after use so a later resume does not repeat the jump.
        if(ID_cercato != 0){
            CercaLettura(ID_cercato);
            ID_cercato = 0;
        }
        super.onResume();

    }

    /**
     * Busy lock: CaricaTeste, CaricaRighe, RicAvanzata and Ritorna return at once while it is
     * true, and set it themselves while they work.
     */
    public boolean Disattivato = false;

    /**
     * Separate guard for RefreshForm, because CaricaTeste uses Disattivato and clears it again
     * before RefreshForm has finished.
     */
    public boolean OnRefresh = false;

    ListView listateste = null;
    ListView listarighe = null;

    TesteLettureAdapter testelettureadapter = null ;
    RigheLettureAdapter righelettureadapter = null ;

    /**
     * The adapters are given these same list objects, so clearing and filling them here changes
     * what the lists show after notifyDataSetChanged.
     */
    public ArrayList<RIGA_TESTELETT> rigateste = new ArrayList<RIGA_TESTELETT>();
    public ArrayList<RIGA_RIGHELETT> rigarighe = new ArrayList<RIGA_RIGHELETT>();


    @Override
    protected void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storico_letture);

        // Save the caller's function before marking this screen as the current one, so Ritorna can
        // restore it.
        tipo_funzione = Procedure.CONTESTO.FunzioneCorrente;
        Procedure.CONTESTO.FunzioneCorrente = "STORICO";

        //Setup Header Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.STORICO_LETTURE);

        //Setup Bottoni
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnAvanzate = (ImageButton) findViewById(R.id.btnAvanzate);

        //Setup Listview Teste
        //Leggo le teste
        CaricaTeste(false);
        // Headers are loaded before the views are looked up, which is why CaricaTeste gets false:
        // with true it would call setAdapter on listateste while it is still null.
        listateste = findViewById(R.id.listateste);
        listarighe = findViewById(R.id.listarighe);

        // The header adapter gets listview_storicoteste, the layout for which it spells out
        // operation codes and the print label.
        testelettureadapter = new TesteLettureAdapter(Storico_letture.this, rigateste, R.layout.listview_storicoteste);


        //Setup Listview Righe

        righelettureadapter = new RigheLettureAdapter(Storico_letture.this, rigarighe);


        //Settaggio Listviews
        listateste.setAdapter(testelettureadapter);
        listarighe.setAdapter(righelettureadapter);

        // Tapping a header moves the adapter's radio selection to it and reloads the detail rows
        // for that header's ID.
        listateste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (rigateste.size() > 0) {
                    if (position >= 0) {
                        try {
                            view.setSelected(true);
                            testelettureadapter.idselected = position;
                            testelettureadapter.notifyDataSetChanged();
                            // getItem returns the header at the tapped position; its ID is the ID
                            // column read from gesListeMagazzino_T.
                            CaricaRighe(testelettureadapter.getItem(position).ID);
                        } catch (Exception ex) {
                        }
                    }
                }

            }

        });


        // Select the first, newest header and fire its click so its rows show without a tap;
        // skipped when the query returned no headers.
        if (rigateste.size()>0) {

            listateste.setSelection(0);
            listateste.performItemClick(listateste, 0, 0);
        }


    }



    /**
     * Clears the caller's busy flag, when there is one: context_orig is set by Show and implements
     * FormBase, and is null when the system restarts this screen in a new process.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato( false);
        return super.onCreatePanelView(featureId);
    }



    /**
     * Stores the caller before starting the activity, so the new screen can reach it through
     * context_orig.
     */
    public static void Show (AppCompatActivity context) {

        context_orig = context;

        Intent intent = new Intent(context, Storico_letture.class);
        context.startActivity(intent);

    }

    @Override
    public void Ritorna() {

        // A second call while closing, or a call during a load, is ignored.
        if (Disattivato) {
            return;
        }

        Disattivato = true;



        try {

            // Detach the adapters and drop the lists before finish; after this the instance must
            // not be used for loading, as the lists are null.
            if (listateste != null) {
                listateste.setAdapter(null);
                listateste = null;
            }
            if (listarighe != null) {
                listarighe.setAdapter(null);
                listarighe = null;
            }
            if (testelettureadapter != null) {
                testelettureadapter = null;
            }
            if (righelettureadapter != null) {
                righelettureadapter = null;
            }
            if (rigateste != null) {
                rigateste.clear();
                rigateste = null;
            }
            if (rigarighe != null) {
                rigarighe.clear();
                rigarighe = null;
            }


            // Release the static caller reference and restore the caller's function before
            // finishing.
            context_orig = null;
            Procedure.CONTESTO.FunzioneCorrente = tipo_funzione;
            Procedure.FreeMem();
            finish();

        } catch (Exception ex) {
            // Clear the lock on failure so the user can try to leave again.
            Disattivato = false;
            Toast.makeText(Storico_letture.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void SetDisattivato(boolean Disattivato_) {
        Disattivato = Disattivato_;
    }

    @Override
    public void inserisci(View view) throws NoSuchMethodException {

    }


    /**
     * Reloads all headers into rigateste. With reset_adapter true the header list is detached
     * during the reload and reattached after it; pass false while listateste is still null, as
     * onCreate does.
     */
    public void CaricaTeste(boolean reset_adapter) {

        if (Disattivato) {
            return;
        }

        Disattivato = true;

        Connection connect = null;

        try {

            //Aggiorna Adapter
            if (reset_adapter){
                listateste.setAdapter(null);
            }

            //Resetto la lista Teste
            rigateste.clear();

            // A new connection is opened on each call and TentaRiconnessione may replace it; a
            // null result skips the query and leaves rigateste empty.
            ConnectionHelper conString = new ConnectionHelper();
            connect =  conString.conectionclass();        //Connection Object


            connect = Procedure.TentaRiconnessione(connect, conString);

            if (connect != null) {

                // isnull turns a missing STAMPA into '0' and a missing TIPO_OPERAZIONE or NOTE
                // into '', so these columns never arrive as null; headers created on the same date
                // are ordered by ID, highest first.
                String query = "select [NOME], convert(varchar(10), [DATA_CREAZIONE], 103) as data_creaz, isnull([STAMPA], '0') as stampa, isnull([TIPO_OPERAZIONE], '') as tipo_oper,ltrim(rtrim(isnull([NOTE], ''))) as note, ID " +
                                        "from [gesListeMagazzino_T] " +
                                        "ORDER BY DATA_CREAZIONE DESC, ID DESC";


                //Eseguo la query creata al punto precedente e salvo il risultato nel set.
                if (connect.isClosed())
                    connect = conString.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);



                //creo l'Aray.
                while (rs.next()) {

                    // JDBC column names are case-insensitive, so "STAMPA" and "NOTE" read the
                    // stampa and note aliases; only "1" sets the print flag, so a row whose STAMPA
                    // was null reads "0" and gives false.
                    rigateste.add(new RIGA_TESTELETT(rs.getString("NOME"),
                            rs.getString("data_creaz"),
                            rs.getString("tipo_oper"),
                            rs.getString("STAMPA").equals("1"),
                            rs.getString("NOTE"),
                            rs.getInt("ID")
                    ));
                }

                //Verifiche Finali
                rs.close();
                st.close();

            }

        } catch (Exception ex){

            // Any failure is shown as a toast; headers added before the error stay in rigateste.
            Toast.makeText(Storico_letture.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {

            //Chiudo la connessione sql
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored){

            }

        }

        //Aggiorna Adapter (also after a failed load, so the list is not left detached)
        if (reset_adapter){
            listateste.setAdapter(testelettureadapter);
            testelettureadapter.notifyDataSetChanged();
        }

        // Cleared after the finally block, so a failed load also leaves the form usable.
        Disattivato = false;

    }

    /**
     * Replaces rigarighe with the rows of header ID_testa, ordered by article code; for example
     * ID_testa 42 builds the condition ID_TESTATA =42.
     */
    public void CaricaRighe(int ID_testa) {

        if (Disattivato) {
            return;
        }

        Disattivato = true;

        Connection connect = null;

        try {

            //Aggiorna l'Adapter
            listarighe.setAdapter(null);

            //Resetto la lista delle Righe
            rigarighe.clear();

            // Same connection steps as CaricaTeste; a null connection leaves rigarighe empty and
            // still reattaches the adapter below.
            ConnectionHelper conString = new ConnectionHelper();
            connect =  conString.conectionclass();        //Connection Object


            connect = Procedure.TentaRiconnessione(connect, conString);

            if (connect != null) {

                String query = "select [CODICE_ARTICOLO], [descrizione], [quantita], [etichetta], [prezzo] " +
                                "FROM [RIGHE_LETTURE] " +
                                "WHERE ID_TESTATA ="+String.valueOf(ID_testa)+" " +
                                "order by CODICE_ARTICOLO";

                //Eseguo la query creata al punto precedente e salvo il risultato nel set.
                if (connect.isClosed())
                    connect = conString.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                // quantita and etichetta are read as int and prezzo as double.
                while (rs.next()) {
                    rigarighe.add(new RIGA_RIGHELETT(
                            rs.getString("CODICE_ARTICOLO"),
                            rs.getString("descrizione"),
                            rs.getInt("quantita"),
                            rs.getInt("etichetta"),
                            rs.getDouble("prezzo")
                    ));
                }


            }

            //Aggiorna Adapter
            listarighe.setAdapter(righelettureadapter);
            // The rows adapter is attached again only when no exception occurred; after an error
            // the rows list stays detached until the next load succeeds.
            righelettureadapter.notifyDataSetChanged();

        } catch (Exception ex){

            Toast.makeText(Storico_letture.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {

            //Chiudo la connessione sql
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored){

            }


        }

        // Cleared after the finally block, so the next header tap can load again even after a
        // failed load.
        Disattivato = false;

    }


    /**
     * Reloads the headers and selects the first again: both lists are detached, CaricaTeste(true)
     * reattaches the header list, and the click on row 0 reattaches the rows list through
     * CaricaRighe.
     */
    public void RefreshForm(View view) {

        if (OnRefresh) {
            return;
        }

        Toast.makeText(Storico_letture.this, "Ricaricamento Dati in corso...", Toast.LENGTH_SHORT).show();
        OnRefresh = true;

        listateste.setAdapter(null);
        listarighe.setAdapter(null);

        CaricaTeste(true);

        // With no headers nothing is clicked, so the rows list stays detached and shows nothing.
        if (rigateste.size()>0) {
            listateste.setSelection(0);
            listateste.performItemClick(listateste, 0, 0);
        }

        OnRefresh = false;

        Toast.makeText(Storico_letture.this, "Refresh Ultimato.", Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens the advanced search only when headers exist. On that path Disattivato stays true, so
     * this form ignores loads and Ritorna until SetDisattivato(false) is called on it.
     */
    public void RicAvanzata(View view) {

        if (Disattivato) {
            return;
        }

        Disattivato = true;

        if ( rigateste.size() != 0 ){
            //mostro la gestione ricerca avanzate
            storico_avanzate.Show(Storico_letture.this);
        } else {
            // Non ci sono movimenti
            Disattivato = false;
            Toast.makeText(Storico_letture.this, "NON è presente NESSUNA Lettura. ", Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * Scans the adapter in order and selects the first header whose ID equals ID; an ID of 0 or
     * less, or one not loaded, changes nothing. With IDs 9, 7, 5 loaded, ID 7 selects position 1
     * and loads its rows.
     */
    public void CercaLettura(int ID) {

        if (ID > 0){

            RIGA_TESTELETT riga;
            for(int i = 0; i < testelettureadapter.getCount(); i++){
                riga = testelettureadapter.getItem(i);
                if (riga.ID == ID){

                    final int rec = i;

                    // performItemClick runs the same listener as a tap, so the radio button moves
                    // and the rows reload.
                    listateste.setSelection(rec);
                    listateste.performItemClick(listateste, rec, 0);

                    // setSelection is queued on the list's message queue as well, so it is applied
                    // again after the pending layout pass.
                    listateste.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listateste.setSelection(rec);
                            } catch (Exception ignored){
                            }
                        }
                    });

                    testelettureadapter.notifyDataSetChanged();
                    listateste.post(null);

                    break;
                }
            }

        }


    }

}
