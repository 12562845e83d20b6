/*
 * Confirms a stock transfer between two warehouses. It collects the section, reason, note and
 * print choice, writes a header and its rows to the integration database, then sends a JSON
 * request to the web service that generates the transfer document. Show stores the two calling
 * screens in static fields, and a successful send closes both of them before closing this screen.
 * Input comes from static fields of BollaDeposito and BollaDepositoRighe. Disattivato is the
 * re-entry lock for every handler: each one sets it on entry and clears it on early exits and
 * failures.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class ConfermaBollaDepositoBD extends AppCompatActivity implements FormBase {
    /**
     * First calling screen, set by Show. It is cast to FormBase both when onCreatePanelView
     * unlocks it and when a successful confirmation closes it through Ritorna.
     */
    public static AppCompatActivity context_orig = null;
    /**
     * Second calling screen, set by Show. It is closed through FormBase.Ritorna after a successful
     * send, just before this screen.
     */
    public static  AppCompatActivity context_orig2 = null;
    EditText txtnotadocBD;
    EditText txtsezbollaBD;
    CheckBox chkStampa;
    /**
     * Reason list bound to the spinner; GeneraBollaTrasf treats the entry at position 0 as no
     * reason.
     */
    ArrayList<String> causali= new ArrayList<>();
    ArrayAdapter<String> adaptercausali = null;
    Spinner spinnercausaleBD;
    ImageButton btnBack;
    public ImageButton btnRefresh;

    /**
     * Re-entry lock; while true, GeneraBollaTrasf, RefreshForm and onBackPressed_ex return
     * immediately.
     */
    public boolean Disattivato = false;

    /**
     * The screen must be opened through this method, so that both caller references are in place
     * before the confirmation casts and closes them.
     */
    public static void Show(AppCompatActivity context, AppCompatActivity context_del){
        context_orig = context;
        context_orig2 = context_del;

        Intent intent = new Intent(context, ConfermaBollaDepositoBD.class);
        context.startActivity(intent);
    }

    /**
     * FormBase hook that lets other screens lock or unlock this one.
     */
    public void SetDisattivato(boolean val){
        Disattivato = val;
    }

    /**
     * The system back key does nothing; the screen can be left only through onBackPressed_ex or a
     * successful confirmation.
     */
    @Override
    public void onBackPressed() { }

    /**
     * Locks the form and hands Ritorna to Procedure.CallRipulisci; if the lookup or the call
     * throws, the lock is released and the error is shown. On success the lock stays set, because
     * Ritorna finishes the activity.
     */
    public void onBackPressed_ex(View view) {
        if (Disattivato) return;
        Disattivato = true;

        try{
            //l'onbackpressed e' disattivato: passo il metodo Ritorna alla procedura di pulizia.
            Method myMethod = ConfermaBollaDepositoBD.class.getMethod("Ritorna");

            Procedure.CallRipulisci(myMethod, ConfermaBollaDepositoBD.this, true);
        } catch (NoSuchMethodException e) {
            Disattivato = false;
            Toast.makeText(ConfermaBollaDepositoBD.this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Disattivato = false;
            Toast.makeText(ConfermaBollaDepositoBD.this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches and empties the spinner data, drops the caller references and closes the screen. If
     * something fails, the form is unlocked so it can be used again.
     */
    public void Ritorna(){
        try {
            // The adapter is detached before the list is emptied, so the spinner holds no adapter
            // whose data is being cleared.
            if (spinnercausaleBD != null) spinnercausaleBD.setAdapter(null);

            if (causali != null){
                causali.clear();
                causali = null;
            }

            if (adaptercausali != null){
                adaptercausali.clear();
                adaptercausali = null;
            }

            // Clearing the static fields keeps the calling screens from staying reachable after
            // this screen ends.
            context_orig = null;
            context_orig2 = null;
            finish();
        }catch (Exception e){
            Disattivato = false;
            Toast.makeText(ConfermaBollaDepositoBD.this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferma_bolla_deposito_bd);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.DDT_DEPOSITO);

        txtnotadocBD = (EditText) findViewById(R.id.txtnotadocBD);
        txtsezbollaBD = (EditText) findViewById(R.id.txtsezbollaBD);
        // The section defaults to ParmStandard.SezBD, or to "1" when that is empty; RefreshForm
        // applies the same rule.
        if (!ParmStandard.SezBD.equals(""))txtsezbollaBD.setText(ParmStandard.SezBD); else txtsezbollaBD.setText("1");
        spinnercausaleBD = (Spinner) findViewById(R.id.spinnercausaleBD);
        chkStampa = (CheckBox) findViewById(R.id.chkStampa);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshForm();
            }
        });

        causali = Procedure.CaricaCausali(ConfermaBollaDepositoBD.this);

        adaptercausali = new ArrayAdapter<>(ConfermaBollaDepositoBD.this, android.R.layout.simple_spinner_item, causali );
        adaptercausali.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnercausaleBD.setAdapter(adaptercausali);
    }

    /**
     * Each time this screen creates a panel view, it unlocks the first caller through
     * SetDisattivato(false).
     */
    @Override
    public View onCreatePanelView(int featureId) {
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Runs in three phases, each able to abort with the lock released. First it writes the header;
     * then it writes the rows in one database transaction; finally it adds the lots and sends the
     * web request. Only a received request closes the three screens.
     */
    public void GeneraBollaTrasf(View v) {
        if(Disattivato)return;
        Disattivato = true;

        String datadoc;
        String datasis;
        String MagDa;
        String MagA;
        String causale;
        String Nominativo;
        String Note;
        String Sezionale;

        String nome_lettura;
        int id_testata;
        boolean Stampa;

        String Nota;

        try {
            // One instant is formatted twice: yyyyMMdd is the document date sent to the web
            // service, and dd/MM/yyyy is the date stored on the header and put in the request
            // envelope.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat datadocumento = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            datadoc = datadocumento.format(c);
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            datasis = data_sistema.format(c);

            MagDa = BollaDeposito.magscelto1;
            MagA = BollaDeposito.magscelto2;
            causale = String.valueOf(spinnercausaleBD.getSelectedItem());
            // Position 0 gives an empty reason. Otherwise the text after "(.." is kept and every
            // ")" is removed, so an entry "TRASFERIMENTO (..12)" gives "12".
            if (spinnercausaleBD.getSelectedItemPosition() > 0) causale = causale.substring(causale.indexOf("(..")+3).replace(")", ""); else causale = "";
            Nominativo = BollaDeposito.cod_cliente_scelto;
            Note = txtnotadocBD.getText().toString().trim();
            Sezionale = txtsezbollaBD.getText().toString().trim();

            //preparo il nome assegnato alla testata.
            nome_lettura = Procedure.AggiornaLettura(ConfermaBollaDepositoBD.this);
            // An empty name from AggiornaLettura means no header name could be prepared, so
            // nothing is written.
            if (nome_lettura.equals("")) {Disattivato = false; return;}

            Stampa = chkStampa.isChecked();

            // Built from the raw field texts; Sezionale and Note above are the trimmed versions.
            Nota = "DA MAGAZZINO: " + BollaDeposito.magazzino_nome1 + "\n" +
                    "A MAGAZZINO: " + BollaDeposito.magazzino_nome2 + "(" + BollaDeposito.magscelto2 + ")" + "\n" +
                    "SEZIONALE: " + txtsezbollaBD.getText() + "\n" +
                    "CAUSALE: " + causale + "\n" +
                    "NOTA: " + txtnotadocBD.getText();

            if(!Procedure.InsertTestata(nome_lettura, "A", datasis, ParmConfig.Utente_mexal, ConfermaBollaDepositoBD.this, Stampa, "BD", Nota)){ Disattivato = false; return;}
            // The header id is looked up by name after the insert; 0 is taken as not found and
            // stops the flow.
            id_testata = Procedure.IdTestata(nome_lettura, ConfermaBollaDepositoBD.this);
            if (id_testata == 0) { Disattivato = false; return; }
        }catch (Exception e){
            e.printStackTrace();
            Procedure.MessaggioSys(ConfermaBollaDepositoBD.this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
            Disattivato = false; return;
        }

        ConnectionHelper connectionHelper;
        Connection connect = null;
        boolean tutto_ok = true;

        // Rows are written with auto-commit off and committed together at the end. The existing
        // rows of the header with this name are deleted first, so repeating the step replaces the
        // rows instead of adding them twice.
        try {
            //inserisco le righe della testata
            connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);
            connect.setAutoCommit(false);//cambio autocommit da true a false
            if (connect != null) {
                //cancello, prima di tutto, il dettaglio, mantenendo solo la testata
                String strQuery = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] R, [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] T where R.ID_TESTATA = T.ID and T.NOME = ?";
                PreparedStatement st = connect.prepareStatement(strQuery);
                st.setString(1, nome_lettura);
                if (connect.isClosed()) connect = connectionHelper.conectionclass();
                st.executeUpdate(); // Eseguo l'istruzione DML
                //inserisco il dettaglio delle righe, se ci sono
                for (int i = 0; i < BollaDepositoRighe.riga.size(); i++) {//Righe
                    // The article code is bound as a parameter. Quantity and location id are
                    // concatenated as values, and ETICHETTA and PREZZO are always 0.
                    strQuery = "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R](ID_TESTATA,CODICE_ARTICOLO,QUANTITA,ETICHETTA,PREZZO,ID_UBICAZIONE)\nvalues(" +
                            "" + id_testata + "," +
                            "?," +
                            "" + BollaDepositoRighe.riga.get(i).quantita + "," +
                            "0," +
                            "0," +
                            "" + BollaDepositoRighe.riga.get(i).id_ubicazione + ") ";
                    if (connect.isClosed()) connect = connectionHelper.conectionclass();
                    PreparedStatement stRiga = connect.prepareStatement(strQuery);
                    stRiga.setString(1, BollaDepositoRighe.riga.get(i).codice_articolo);
                    stRiga.executeUpdate(); // Eseguo l'istruzione DML
                    stRiga.close();
                }
                connect.commit();
                st.close();
            }
        } catch (Exception ex) {
            Log.d("Errore", "Errore: " + ex.toString());
            Toast.makeText(ConfermaBollaDepositoBD.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            tutto_ok = false;
            //rollback
            try {
                if(connect != null)if(!connect.isClosed()) connect.rollback();
            } catch (Exception e) {
            }
        }finally {
            try {
                if(connect != null)if(!connect.isClosed())connect.close();
            } catch (Exception e) {

            }
        }
        if (!tutto_ok) {Disattivato = false; return; }

        try{
            // Lot records are inserted under the same header name with the "SCARICO" type; false
            // aborts before anything is sent.
            if (!Procedure.InsertLottoMat(BollaDepositoRighe.riga_lotti, nome_lettura, ConfermaBollaDepositoBD.this, "SCARICO")){Disattivato = false; return;}

            //******************************************************************************************************************************************
            //invio il JSon per la generazione del DDT di trasferimento
            //******************************************************************************************************************************************
            String webshaker_json;
            Funzioni funzioni;
            MxWEBServer jwebsrv;

            // The transfer data is wrapped in an MxWEBServer envelope with the company, the system
            // date and the GENERA_DDT_TRASFER command, then serialised with Gson.
            MxDDT_trasf bcbd = new MxDDT_trasf(nome_lettura, Sezionale, datadoc, MagDa, MagA, Nominativo, Note, causale);
            jwebsrv = new MxWEBServer(ParmConfig.Ditta, datasis, "colrem", "GENERA_DDT_TRASFER", bcbd, "");
            Gson gs = new Gson();
            webshaker_json = gs.toJson(jwebsrv);
            funzioni = new Funzioni();

            boolean Ricevuto;
            try {
                String pf1 = getString(R.string.FILE_CRASH_BD);
                String pf2 = getString(R.string.LOTTI_CRASH_BD);
                // The payload is passed to connWebShaker along with two string resources. Any
                // exception counts as not received, after its message is shown.
                Ricevuto = funzioni.connWebShaker(webshaker_json, ConfermaBollaDepositoBD.this, null, pf1, pf2);
            } catch (AuthFailureError e) {
                e.printStackTrace();
                Procedure.MessaggioSys(ConfermaBollaDepositoBD.this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                Ricevuto = false;
            } catch (JSONException e) {
                e.printStackTrace();
                Procedure.MessaggioSys(ConfermaBollaDepositoBD.this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                Ricevuto = false;
            } catch (Exception e) {
                e.printStackTrace();
                Procedure.MessaggioSys(ConfermaBollaDepositoBD.this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                Ricevuto = false;
            }

            // When the request is not received, the rows of this header id are removed and the
            // form is unlocked, so the user can confirm again.
            if(!Ricevuto){
                //cancella le righe della testata
                Procedure.CancellaRigheTesta(ConfermaBollaDepositoBD.this, id_testata);

                Toast.makeText(ConfermaBollaDepositoBD.this, "SI CONSIGLIA DI RITENTARE LA CONFERMA.", Toast.LENGTH_SHORT).show();
                Disattivato = false;
            }else{
                //chiudo le form chiamanti
                ((FormBase) context_orig).Ritorna();

                ((FormBase) context_orig2).Ritorna();

                //infine
                Ritorna();
            }
        }catch (Exception e){
            e.printStackTrace();
            Procedure.MessaggioSys(ConfermaBollaDepositoBD.this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
            Disattivato = false;
        }
    }

    /**
     * Resets the note, section and print choice, reloads the reasons into a new adapter and
     * selects position 0. The lock is released at the end even if a step fails.
     */
    private void RefreshForm(){
        if(Disattivato)return;
        Disattivato = true;

        try {
            txtnotadocBD.setText("");
            if (!ParmStandard.SezBD.equals(""))txtsezbollaBD.setText(ParmStandard.SezBD); else txtsezbollaBD.setText("1");
            chkStampa.setChecked(true);

            //svuoto la causale ed il relativo campo
            spinnercausaleBD.setAdapter(null);
            causali.clear();
            adaptercausali.notifyDataSetChanged();

            // A new list comes from CaricaCausali. The old adapter still wraps the old, already
            // emptied list, so clearing it below does not touch the new one.
            causali = Procedure.CaricaCausali(ConfermaBollaDepositoBD.this);

            adaptercausali.clear();
            adaptercausali = null;
            adaptercausali  = new ArrayAdapter<>(ConfermaBollaDepositoBD.this, android.R.layout.simple_spinner_item, causali);
            adaptercausali.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnercausaleBD.setAdapter(adaptercausali);
            spinnercausaleBD.setSelection(0);
            txtsezbollaBD.requestFocus();

            Toast.makeText(ConfermaBollaDepositoBD.this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        }catch (Exception ex){
            Toast.makeText(ConfermaBollaDepositoBD.this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Disattivato = false;
    }

    @Override
    public void inserisci(View v) throws NoSuchMethodException {
    }
}
