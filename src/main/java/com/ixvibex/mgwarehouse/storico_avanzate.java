/*
 * Lets the user scan or type an article code, resolves it through Procedure.cercaarticolo, then
 * loads from SQL Server every list header whose rows contain that article, newest first, into a
 * selectable ListView. Show opens the screen and stores the caller in the static context_orig.
 * Seleziona writes the chosen header ID back into that caller and closes through Ritorna. The
 * Disattivato flag is the re-entry guard: scan, search, refresh and close return early while it is
 * set, set it while working and clear it on completion or error. System back is ignored.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class storico_avanzate extends AppCompatActivity implements FormBase {
    /**
     * Code of the last article resolved by inserisci_ex; it is bound as the query parameter and
     * appended to the title, and being static it outlives the activity instance.
     */
    public static String articolo_letto = "";

    Button bt_scan;
    Button btctrl;

    EditText txtcodice;
    ListView listaletture = null;

    TesteLettureAdapter testelettureadapter = null;
    public ArrayList<RIGA_TESTELETT> rigateste = new ArrayList<RIGA_TESTELETT>();
    /**
     * Caller recorded by Show; Seleziona and onCreatePanelView cast it, so Show must have run
     * first. It is nulled before Ritorna when the screen is left.
     */
    public static AppCompatActivity context_orig = null;
    public boolean Disattivato = false;

    public void onBackPressed_ex(View v){
        context_orig= null;
        Ritorna();
    }
    @Override
    public void onBackPressed() {

    }

    public static void Show(AppCompatActivity context1)
    {
        context_orig=context1;
        Intent intent  =  new Intent(context_orig, storico_avanzate.class);
        context_orig.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Clears the guard so the form accepts input again once the scanner activity returns its
        // result.
        Disattivato=false;
        Procedure.onActivityResult_ex(null, txtcodice, requestCode, resultCode,intent,this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storico_avanzate);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);//no back button
        actionBar.setTitle(R.string.AVANZATE_STORICO);


        txtcodice = (EditText) findViewById(R.id.txtcodice);

        bt_scan = (Button) findViewById(R.id.bt_scan);

        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Disattivato)
                    return;
                try {
                    // Guards against a second tap launching the scanner twice while the first
                    // launch is in progress.
                    Disattivato=true;
                    IntentIntegrator iInt = new IntentIntegrator(storico_avanzate.this);
                    Procedure.AvviaScan(iInt);
                    Disattivato=false;
                } catch (Exception ex) {
                    Disattivato=false;
                    Toast.makeText(storico_avanzate.this.bt_scan.getContext(),"Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btctrl = (Button) findViewById(R.id.btctrl);

        listaletture = (ListView) findViewById(R.id.listaletture);

        //adapter finale
        testelettureadapter = new TesteLettureAdapter(this, rigateste, R.layout.listview_letturecerca);

        listaletture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View viewItem, int pos, long l) {

                // A tap only records the position in the adapter's idselected and redraws;
                // Seleziona reads idselected later to pick the row.
                if (rigateste.size() > 0) {
                    if (pos >= 0) {
                        try {
                            viewItem.setSelected(true);
                            testelettureadapter.idselected=pos;
                            testelettureadapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                }


            }
        });

        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));
        txtcodice.requestFocus();
    }

    /**
     * Re-enables the calling form through FormBase whenever the panel view is built, which needs
     * context_orig to be set.
     */
    public View onCreatePanelView(int featureId) {
        ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Needs a non-empty list and idselected >= 0; after a search idselected is 0, so without a tap
     * the first and newest header is returned to the caller's ID_cercato.
     */
    public void Seleziona(View view){
        if (rigateste.size() > 0) {
            if (testelettureadapter.idselected>=0){
                RIGA_TESTELETT tempriga = testelettureadapter.getItem(testelettureadapter.idselected);
                ((Storico_letture) context_orig).ID_cercato=tempriga.ID;
                context_orig= null;
                Ritorna();
            }else{
                Toast.makeText(this, "Nessun Lettura selezionata!", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "Nessun Lettura da selezionare!", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Tears the form down: detaches and drops the adapter, clears and drops the row list, frees
     * memory and finishes. The guard stays set on success because the activity is ending, and is
     * reset only on failure so the user can retry.
     */
    public void Ritorna(){
        if (Disattivato)
            return;
        Disattivato=true;
        try {
            if (listaletture!=null) {
                listaletture.setAdapter(null);
                listaletture = null;
            }
            if (testelettureadapter!=null) testelettureadapter=null;
            if (rigateste!=null) {
                rigateste.clear();
                rigateste = null;
            }
            Procedure.FreeMem();

            finish();
        } catch (Exception ex) {
            Disattivato=false;
            Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void SetDisattivato(boolean disat)
    {
        Disattivato = disat;
    }

    /**
     * Strips one trailing newline from the code, e.g. "A123\n" becomes "A123", then looks it up.
     * An empty field only releases the guard.
     */
    public void inserisci(final View v) throws NoSuchMethodException {
        if (Disattivato)
            return;
        Disattivato=true;
        String ric_cod=txtcodice.getText().toString();
        ArrayList<String> trovato = null;
        String msg_err = "Articolo non presente in Anagrafica!";
        if (!ric_cod.matches("")) {
            if (ric_cod.charAt(ric_cod.length() - 1) == '\n')
                ric_cod = ric_cod.subSequence(0, ric_cod.length() - 1).toString();

            try {
                // The reflected handle must match inserisci_ex's parameter list exactly, or
                // getMethod throws NoSuchMethodException.
                trovato = Procedure.cercaarticolo(ric_cod,null,v.getContext(), storico_avanzate.class.getMethod("inserisci_ex", ArrayList.class, EditText.class, EditText.class, EditText.class, EditText.class, ArrayList.class, CustomAdapter.class, View.class, String.class, boolean.class), txtcodice, null, null, null, null,null, v, msg_err, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Disattivato=false;
                Toast.makeText(this, "Errore: " + e.toString() +".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // If the second entry of the lookup result is not "DESCRIZIONE", the result is loaded
            // here directly.
            if (!trovato.get(1).equals("DESCRIZIONE")) {
                inserisci_ex(trovato, txtcodice, null, null, null,null,null,v,msg_err,false);
            }

        }else
            Disattivato=false;

        Procedure.hideKeyboardFrom(v.getContext(), v);
    }

    /**
     * Index 0 of trovato holds the article code, and an empty code is treated as not found. The
     * other parameters are not used here; they match the signature handed to cercaarticolo. Every
     * path ends by clearing the field, refocusing it and releasing the guard.
     */
    public void inserisci_ex(ArrayList trovato, EditText campo1, EditText txtDescrizione, EditText txtQuantita, final EditText txtitem_grid, ArrayList nullrig, CustomAdapter nullgrid,final View v, String msg_err, boolean alleggerito) {

        articolo_letto = trovato.get(0).toString();
        if (!articolo_letto.equals("")) {
            //carica la listaletture
            Connection connect = null;
            try {
                // Detaching and clearing before the query means a failed query leaves an empty
                // list rather than the previous article's rows.
                listaletture.setAdapter(null);
                rigateste.clear();
                // A new list starts with its first row selected, as on opening.
                testelettureadapter.idselected = 0;

                ConnectionHelper connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();//Connection

                connect = Procedure.TentaRiconnessione(connect, connectionHelper);

                if (connect != null) {
                    // Joins headers to their rows, so a header holding the article in two rows
                    // appears twice. The date is formatted with style 103 (dd/mm/yyyy), nulls
                    // become defaults, and equal dates are ordered by descending ID.
                    String query = "select T.[NOME], convert(varchar(10), T.[DATA_CREAZIONE], 103) as data_creaz, "
                            + "isnull(T.[STAMPA], '0') as stampa, isnull(T.[TIPO_OPERAZIONE], '') as tipo_oper,"
                            +"ltrim(rtrim(isnull(T.[NOTE], ''))) as note, "
                            + "T.ID, R.QUANTITA "
                            + "from [gesListeMagazzino_T] T inner join [gesListeMagazzino_R] R on T.ID=R.ID_TESTATA "
                            + "where R.CODICE_ARTICOLO = ? ORDER BY T.DATA_CREAZIONE DESC, T.ID DESC";

                    //DATA_CREAZIONE nella testa e NOTE

                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    java.sql.PreparedStatement st = connect.prepareStatement(query);
                    st.setString(1, articolo_letto);
                    ResultSet rs = st.executeQuery();
                    boolean letttrov=false;

                    while (rs.next()) {
                        // STAMPA "1" sets the printed flag. Quantity and note are joined into one
                        // text, e.g. QUANTITA 5 and note "urgente" give "QTA TOT:5\nurgente".
                        rigateste.add(new RIGA_TESTELETT(rs.getString("NOME"), rs.getString("data_creaz"),rs.getString("tipo_oper"), (rs.getString("STAMPA").equals("1")), "QTA TOT:"+rs.getInt("QUANTITA")+"\n"+rs.getString("NOTE"), rs.getInt("ID")));
                        letttrov=true;
                    }

                    rs.close();
                    st.close();
                    listaletture.setAdapter(testelettureadapter);
                    testelettureadapter.notifyDataSetChanged();

                    if (!letttrov){
                        Toast.makeText(this, "Nessuna Lettura Individuata\nper l'Articolo cercato!", Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception ex) {
                Toast.makeText(this, "Errore: " + ex.toString() +".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                // Closes the connection whether the query succeeded or threw.
                if (connect != null) try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ef) {

                }
            }

            try {
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(false);//no back button
                // The title shows the searched article, e.g. code A123 gives the base title
                // followed by " (A123)".
                actionBar.setTitle(getString(R.string.AVANZATE_STORICO)+" ("+articolo_letto+")");
                actionBar.notifyAll();
            } catch (Exception e) {
            }

        } else {
            Toast.makeText(this, "Articolo non Trovato in Anagrafica!", Toast.LENGTH_LONG).show();
        }
        txtcodice.setText("");
        txtcodice.requestFocus();
        Disattivato=false;
    }

    /**
     * Clears the rows and reattaches the same adapter without querying the database, so the list
     * stays empty until the next search.
     */
    public void RefreshForm(View v) {
        if (Disattivato)
            return;
        Disattivato=true;
        listaletture.setAdapter(null);
        rigateste.clear();

        listaletture.setAdapter(testelettureadapter);
        Toast.makeText(this, "Refresh ultimato.", Toast.LENGTH_LONG).show();
        Disattivato=false;
        txtcodice.requestFocus();
    }
}
