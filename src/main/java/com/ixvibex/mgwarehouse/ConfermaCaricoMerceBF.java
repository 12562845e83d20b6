/*
 * Drives the confirmation screen of a goods receipt: it validates the supplier delivery-note data,
 * or supplier-order data when ParmStandard.CreaOfnoBF is "1", and submits it. The screen must be
 * opened through Show, which keeps the two calling screens in static fields and copies the
 * "without order" choice from CaricoMerce. GeneraBollaFornitore checks the date and rejects
 * duplicate notes through EsisteBollaFornitore, then creates a list header through Procedure. It
 * then rewrites the scanned rows in one database transaction and, per row, allocates quantities to
 * open order lines through CaricaArrayPerBF. Finally it sends a Gson-built request to the web
 * server, closing all three screens on success or deleting the header and rows on failure. The
 * Disattivato flag keeps handlers from running twice while one is busy.
 */
package com.ixvibex.mgwarehouse;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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

public class ConfermaCaricoMerceBF extends AppCompatActivity implements FormBase{
    ImageButton btnBack;
    EditText txtDataBF;
    Spinner spinnervaluta;
    private EditText txtnumbolla;
    private EditText txtsezbolla;
    private Button btngenerabolla;
    CheckBox checkordinegenerico;
    TextView txtnotadocbf;
    TextWatcher tw=null;
    /**
     * Calling screens set by Show. Both are cast to FormBase and closed through Ritorna after a
     * successful send; Ritorna on this screen nulls them.
     */
    public static AppCompatActivity context_orig=null, context_orig2=null;
    public ImageButton btnRefresh;
    private TextView txtnum, txtdat, txtsez, txtval;
    /**
     * Rows sent in the web request and rebuilt on every confirm: one entry per allocated order
     * line, or one empty placeholder per scanned row when SenzaOF is true.
     */
    public ArrayList<MxRIGA_OF> righe=null;
    /**
     * Copied from CaricoMerce.checksenzaof in Show. When true, no order allocation happens and the
     * row count in the request becomes "-1".
     */
    public static boolean SenzaOF=false;

    /**
     * Lets other screens clear this screen's busy flag.
     */
    @Override
    public void SetDisattivato(boolean val) {
        Disattivato=val;
    }

    ArrayList<String> valuta = null;
    ArrayAdapter<String> adaptervaluta = null;
    /**
     * Re-entry guard: each handler returns at once while it is true. Every exit path of a handler
     * must set it back to false, or the screen stays locked.
     */
    public boolean Disattivato = false;
    /**
     * The system back action does nothing; the screen is left only through onBackPressed_ex or
     * after a successful send.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Releases the spinner adapter, the lists and the static caller references before finishing.
     * On an exception it only clears the busy flag and shows the error.
     */
    @Override
    public void Ritorna() {
        try {
            // The spinner is detached first so it no longer shows the adapter that is cleared
            // below.
            if (spinnervaluta != null)
                spinnervaluta.setAdapter(null);
            if (righe != null) {
                righe.clear();
                righe = null;
            }
            if (valuta != null) {
                valuta.clear();
                valuta = null;
            }
            if (adaptervaluta != null){
                adaptervaluta.clear();
                adaptervaluta = null;
            }
            context_orig = null;
            context_orig2 = null;
            finish();
        } catch (Exception ex)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void inserisci(View v) throws NoSuchMethodException {
    }

    /**
     * Back button handler: it looks up Ritorna by reflection and passes it to
     * Procedure.CallRipulisci with this activity. The flag is reset only on failure, because
     * Ritorna ends the screen.
     */
    public void onBackPressed_ex (View v) {
        if (Disattivato) return;
        Disattivato = true;
        try {
            Method metodo = ConfermaCaricoMerceBF.class.getMethod("Ritorna");
            Procedure.CallRipulisci(metodo, this, true);
        } catch (NoSuchMethodException ex)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void CheckOrdineGenerico(View v)
    {
    }

    /**
     * Entry point for opening the screen. It fills the static fields that onCreatePanelView and
     * GeneraBollaFornitore rely on, so starting the activity another way leaves them null.
     */
    public static void Show(AppCompatActivity context, AppCompatActivity context_orig2)
    {
        ConfermaCaricoMerceBF.context_orig =context;
        ConfermaCaricoMerceBF.context_orig2 =context_orig2;
        SenzaOF = CaricoMerce.checksenzaof.isChecked();
        Intent i = new Intent(context, ConfermaCaricoMerceBF.class);
        context.startActivity(i);
    }

    /**
     * Holds the last date picked in the dialog, and the dialog reopens on it. It starts at the
     * current time.
     */
    final Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferma_carico_merce_bf);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The title follows the mode: "1" means a supplier order, any other value means a delivery
        // note.
        if (!ParmStandard.CreaOfnoBF.equals("1")) {
            actionBar.setTitle(R.string.DDT_ACQUISTO);
        }
        else
        {
            actionBar.setTitle(R.string.OF_ACQUISTO);
        }
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        txtnumbolla = (EditText) findViewById(R.id.txtnumbolla);
        txtnotadocbf = (TextView) findViewById(R.id.txtnotadocbf);
        checkordinegenerico = (CheckBox) findViewById(R.id.checkordinegenerico);
        txtsezbolla = (EditText) findViewById(R.id.txtsezbolla);
        btngenerabolla = (Button) findViewById(R.id.btngenerabolla);
        txtnum = (TextView) findViewById(R.id.txtnum);
        txtdat = (TextView) findViewById(R.id.txtdat);
        txtsez = (TextView) findViewById(R.id.txtsez);
        txtval = (TextView) findViewById(R.id.txtval);
        // The section defaults to ParmStandard.SezBF, or "1" when that is empty; RefreshForm
        // repeats the same rule.
        if (!ParmStandard.SezBF.equals(""))
            txtsezbolla.setText(ParmStandard.SezBF);
        else
            txtsezbolla.setText("1");
        spinnervaluta = (Spinner) findViewById(R.id.spinnervaluta);
        txtDataBF = (EditText) findViewById(R.id.txtDataBF);
        // The watcher is attached before the field is filled, so the default date below also
        // passes through it.
        tw = Procedure.DataFormat(txtDataBF);
        txtDataBF.addTextChangedListener(tw);
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        txtDataBF.setText(data_sistema.format(c));
        righe = new ArrayList<MxRIGA_OF>();
        valuta = new ArrayList<String>();
        // Replaces the list created on the line above with the currencies loaded by Procedure.
        valuta = Procedure.CaricaValute(this);
        btnRefresh=(ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(
                new Button.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        RefreshForm();
                    }
                }
        );
        // The adapter wraps the currency list directly; RefreshForm throws it away and builds a
        // new one after reloading.
        adaptervaluta = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valuta);
        adaptervaluta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnervaluta.setAdapter(adaptervaluta);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Procedure.AggiornaTxtData(txtDataBF, myCalendar);
            }

        };
        txtDataBF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ConfermaCaricoMerceBF.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // In order mode the number field is disabled, because GeneraBollaFornitore forces it to
        // "0".
        if (ParmStandard.CreaOfnoBF.equals("1")) {
            txtnumbolla.setEnabled(false);
            btngenerabolla.setText("GENERA ORDINE FORNITORE");
            txtnum.setText("Numero Ordine Fornitore");
            txtdat.setText("Data Ordine Fornitore");
            txtsez.setText("Sezionale Ordine Fornitore");
            txtval.setText("Valuta Ordine Fornitore");
        }
    }

    /**
     * Clears the calling screen's busy flag once this screen builds its panels. This needs
     * context_orig to have been set by Show.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    /**
     * Returns true when at least one BF document with this number, section and year exists in the
     * company's MMA_D table. A missing connection or any exception shows a message and returns
     * false, so the caller then treats the note as new.
     */
    public boolean EsisteBollaFornitore(int numero, int sezionale, int anno)
    {
        boolean ret=false;
        Connection connect=null;
        try
        {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            connect = Procedure.TentaRiconnessione(connect, conStr);
            if (connect != null)
            {
                String query = "select NGL_DOC FROM [" + ParmConfig.Ditta + "_rp].[dbo].[" + ParmConfig.Ditta + "_MMA_D] where CSG_DOC='BF' and NGL_DOC=" + numero + " and NGB_SR_DOC=" + sezionale + " and ANNO=" + anno;
                // A connection returned closed by the reconnection attempt is opened again before
                // the query.
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                // Any row at all marks the note as existing; the number of rows does not matter.
                while (rs.next())
                {
                    ret=true;
                }
                rs.close();
                st.close();
            } else
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ret=false;
        } finally {
            try
            {
                if (!connect.isClosed())
                    connect.close();
            }catch(Exception ex)
            {}
        }
        return ret;
    }

    /**
     * Confirm button handler. Its steps run in a fixed order: checks, duplicate lookup, header,
     * transactional rows with order allocation, lots, then the web request. Each step that fails
     * after the header exists deletes the header and rows through CancellaRigheTesta.
     */
    public void GeneraBollaFornitore (View v)
    {
        if (Disattivato) return;
        Disattivato = true;
        try
        {
            // Order mode has no number of its own; "0" lets the parseInt below succeed, and the
            // duplicate check then uses 0.
            if ( ParmStandard.CreaOfnoBF.equals("1") )
                txtnumbolla.setText("0");
            if (CaricoMerceRighe.riga.size()==0)
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Non hai inserito nessun articolo!!!", Toast.LENGTH_LONG).show();
                Disattivato=false;
                return;
            }
            String DataBF = txtDataBF.getText().toString();
            if (DataBF.equals(""))
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Manca la Data del DDT!", Toast.LENGTH_SHORT).show();
                Disattivato = false;
                return;
            }
            // a date still containing D, M or Y is rejected like a badly formatted one
            if ( ( DataBF.toUpperCase().contains("D") || DataBF.toUpperCase().contains("M") ||  DataBF.toUpperCase().contains("Y")) || ! Procedure.checkDateFormat(DataBF) )
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Bisogna Specificare una Data DDT Valida per il Documento!", Toast.LENGTH_LONG).show();
                Disattivato = false;
                return;
            }
            // The text is dd/MM/yyyy, so characters 6–9 give the year, 3–4 the month and 0–1 the
            // day, which together give the yyyyMMdd form that goes into the document.
            String datadoc = DataBF.substring(6, 10) + DataBF.substring(3, 5) + DataBF.substring(0, 2);
            // A non-numeric number or section makes parseInt throw. The outer catch then shows the
            // error, and the flag is reset at the end of the method.
            if (EsisteBollaFornitore(Integer.parseInt(txtnumbolla.getText().toString()), Integer.parseInt(txtsezbolla.getText().toString()), Integer.parseInt(DataBF.substring(6, 10))))
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Bolla fornitore esistente con i dati inseriti!!!", Toast.LENGTH_LONG).show();
                Disattivato=false;
                return;
            }
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String datasis = data_sistema.format(c);
            String magazzino_scelto = String.valueOf(CaricoMerce.spinnermagazzino.getSelectedItem());
            // Items hold their code after "(..". For example, "Main (..01)" becomes "01". If "(.."
            // is missing, indexOf gives -1, so the text is taken from index 2 on.
            magazzino_scelto = magazzino_scelto.substring(magazzino_scelto.indexOf("(..") + 3).replace(")", "");
            String valuta_scelta = String.valueOf(spinnervaluta.getSelectedItem());
            valuta_scelta = valuta_scelta.substring(valuta_scelta.indexOf("(..") + 3).replace(")", "");
            // An empty reading name stops the confirm before anything is written.
            String nome_lettura=Procedure.AggiornaLettura(this);
            if (nome_lettura.equals(""))
            {
                Disattivato=false;
                return;
            }
            // A summary of the screen values stored as the note of the list header.
            String Note = "MAGAZZINO: " + CaricoMerce.magazzino_nome + "\n" + "SENZA EVASIONE: " + SenzaOF + "\n" + "DATA BOLLA: " + txtDataBF.getText() + "\n" + "NUMERO BOLLA: " + txtnumbolla.getText() + "\n" + "SEZIONALE: " + txtsezbolla.getText() + "\n" + "NOTA: " + txtnotadocbf.getText();
            String tipo_oper = "BF";
            if (ParmStandard.CreaOfnoBF.equals("1"))
                tipo_oper = "OF";
            if (! Procedure.InsertTestata(nome_lettura, "A", datasis, ParmConfig.Utente_mexal, this, false, tipo_oper, Note))
            {
                Disattivato=false;
                return;
            }
            // An id of 0 is treated as failing to find the header just inserted.
            int id_testata = Procedure.IdTestata(nome_lettura, this);
            if (id_testata == 0)
            {
                Disattivato=false;
                return;
            }
            boolean result = true;
            Connection connect = null;
            try
            {
                // Cleared so that a retry after a failed send does not add the previous attempt's
                // rows again.
                righe.clear();
                ConnectionHelper conStr = new ConnectionHelper();
                connect = conStr.conectionclass();
                connect = Procedure.TentaRiconnessione(connect, conStr);
                if (connect != null)
                {
                    // Auto-commit is off so that the delete and all the inserts become visible
                    // together, and the catch below can roll them back.
                    connect.setAutoCommit(false);
                    Statement st = connect.createStatement();
                    String query = "";
                    // Existing rows of the header with this reading name are deleted first, so a
                    // repeated confirm rewrites them instead of adding to them.
                    query = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] R, [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] T where R.ID_TESTATA = T.ID and T.NOME = '" + nome_lettura + "'";
                    if (connect.isClosed())
                        connect = conStr.conectionclass();
                    st.executeUpdate(query);
                    for (int i=0; i < CaricoMerceRighe.riga.size(); i++)
                    {
                        // One row per scanned item, with single quotes in the article code doubled
                        // for the SQL literal.
                        query = "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R](ID_TESTATA,CODICE_ARTICOLO,QUANTITA,ETICHETTA,PREZZO,ID_UBICAZIONE) values(" + id_testata + ",'" + String.valueOf(CaricoMerceRighe.riga.get(i).codice_articolo).replace("'", "''") + "'," + CaricoMerceRighe.riga.get(i).quantita + "," + CaricoMerceRighe.riga.get(i).etichetta + "," + CaricoMerceRighe.riga.get(i).prezzo + "," + CaricoMerceRighe.riga.get(i).id_ubicazione + ") ";
                        st.executeUpdate(query);
                        // The allocation call comes before "&& result", so it still runs for every
                        // later row after one row has failed. Each call opens its own connection
                        // outside this transaction.
                        if (!SenzaOF)
                            result = CaricaArrayPerBF(CaricoMerceRighe.riga.get(i).codice_articolo, CaricoMerceRighe.riga.get(i).quantita, CaricoMerceRighe.riga.get(i).id_ubicazione) && result;
                        else
                        {
                            // Without orders, each scanned row gets an empty placeholder.
                            righe.add(new MxRIGA_OF("", "", "", "", "", "0", "0", "0", "0", "0"));
                        }
                    }
                    connect.commit();
                    st.close();
                } else
                {
                    Toast.makeText(ConfermaCaricoMerceBF.this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    result = false;
                }
            } catch (Exception ex) {
                Log.d("Errore","Errore: " + ex.toString());
                Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                if (connect != null) {
                    try {
                        if (!connect.isClosed())
                            connect.rollback();
                    } catch (Exception ignored) {}
                }
                result = false;
            } finally {
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ignored) {}
            }
            // Lots are sent only when every row and allocation succeeded. A lot failure deletes
            // the header and rows.
            if (result)
            {
                if (!Procedure.InsertLottoMat(CaricoMerceRighe.riga_lotti, nome_lettura, this, "CARICO"))
                {
                    Procedure.CancellaRigheTesta(this, id_testata);
                    Disattivato=false;
                    return;
                }
                String ordgen="FALSE";
                if (checkordinegenerico.isChecked())
                    ordgen="TRUE";
                // The row count is "-1" without orders; otherwise it is the number of scanned
                // rows. The generic-order choice is passed as the text "TRUE" or "FALSE".
                MxDDT_BF ddt = new MxDDT_BF(nome_lettura, txtnumbolla.getText().toString(), txtsezbolla.getText().toString(), datadoc, valuta_scelta, CaricoMerce.cod_fornitore_scelto, magazzino_scelto, righe, SenzaOF ? "-1" : String.valueOf(CaricoMerceRighe.riga.size()),  txtnotadocbf.getText().toString(), ordgen);
                // Wraps the document for the EVADI_ORDFOR_BF operation. It is sent as JSON through
                // connWebShaker together with the crash file names from the resources.
                MxWEBServer webServer = new MxWEBServer(ParmConfig.Ditta, datasis, "colrem", "EVADI_ORDFOR_BF", ddt, "");
                Gson gson = new Gson();
                String json = gson.toJson(webServer);
                boolean ris=false;
                Funzioni funzioni = new Funzioni();
                try {
                    String file_crash = getString(R.string.FILE_CRASH_BF);
                    String lotti_crash = getString(R.string.LOTTI_CRASH_BF);
                    ris = funzioni.connWebShaker(json, this, null, file_crash, lotti_crash);
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                    Procedure.MessaggioSys(this, "ERRORE", "Errore: " + authFailureError.toString() + ".\n" + authFailureError.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Procedure.MessaggioSys(this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Procedure.MessaggioSys(this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                }
                // On success both calling screens are closed before this one.
                if (ris) {
                    ((FormBase) context_orig).Ritorna();
                    ((FormBase) context_orig2).Ritorna();
                    Ritorna();
                    return;
                } else {
                    // Removes the header and rows so the user can retry the confirm from scratch.
                    Procedure.CancellaRigheTesta(this, id_testata);
                    Toast.makeText(ConfermaCaricoMerceBF.this, "SI CONSIGLIA DI RITENTARE LA CONFERMA.", Toast.LENGTH_SHORT).show();
                    Disattivato = false;
                }

            }
            else
                Procedure.CancellaRigheTesta(this, id_testata);
        } catch (Exception ex) {
            ex.printStackTrace();
            Procedure.MessaggioSys(this, "ERRORE", "Errore: " + ex.toString() + ".\n" + ex.getMessage());
        }
        // Reached after a failed send or after an exception; the early returns above reset the
        // flag themselves.
        Disattivato=false;
    }

    /**
     * Spreads one scanned row's quantity over the open order lines for the article, oldest NUMERO
     * first. Order lines are appended to righe until one line can cover what is left. For example,
     * reading 10 against lines of 4 and 8 gives rows evading 4 (0 left on that line) and then 6 (2
     * left), and then the loop stops adding. It returns false on a missing connection or an
     * exception.
     */
    public boolean CaricaArrayPerBF (String cod_articolo, Integer quantita_letta, Integer id_ubicazione)
    {
        boolean ret = true;
        int tot_qta_letta = 0;
        // Total read for this article over all scanned rows. It is sent with every resulting order
        // line, while quantita_letta covers only the current row.
        for (int i=0; i < CaricoMerceRighe.riga.size(); i++)
        {
            if (cod_articolo.equals(CaricoMerceRighe.riga.get(i).codice_articolo))
                tot_qta_letta = tot_qta_letta + CaricoMerceRighe.riga.get(i).quantita;
        }
        Connection connect = null;
        try
        {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            connect = Procedure.TentaRiconnessione(connect, conStr);
            if (connect != null)
            {
                // CaricoMerceRighe.num_of_conf is inserted as a ready-made condition that limits
                // the search to the chosen orders.
                String query = "select NUMERO,SEZIONALE,CONVERT(VARCHAR,DATA,112) AS DATA,PRG_RIGA,LTRIM(RTRIM(CODICE_ARTICOLO)) AS CODICE_ARTICOLO,QUANTITA_ORDINATA from SITUA_ORDINATO WHERE CODICE_ARTICOLO='" + Procedure.StringaRicSql(cod_articolo) + "' and (" + CaricoMerceRighe.num_of_conf + ") ORDER BY NUMERO";
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                boolean controllo=false;
                while (rs.next()) {
                    // The ordered quantity is parsed as a decimal and truncated, so "7.5" counts
                    // as 7.
                    int quantita_ordinata = (int)Double.parseDouble(rs.getString("QUANTITA_ORDINATA"));
                    // Once one order line has absorbed the rest of the quantity, the remaining
                    // result rows are read but ignored.
                    if (!controllo)
                    {
                        String NUMERO = rs.getString("NUMERO");
                        String SEZIONALE = rs.getString("SEZIONALE");
                        String DATA = rs.getString("DATA");
                        String CODICE_ARTICOLO = rs.getString("CODICE_ARTICOLO");
                        String PRGRIGA = rs.getString("PRG_RIGA");
                        if (quantita_letta<=quantita_ordinata)
                        {
                            int quant_rimanenente = quantita_ordinata - quantita_letta;
                            righe.add(new MxRIGA_OF(NUMERO, SEZIONALE, DATA, CODICE_ARTICOLO, PRGRIGA, String.valueOf(quantita_ordinata), String.valueOf(quantita_letta), String.valueOf(quant_rimanenente), String.valueOf(id_ubicazione), String.valueOf(tot_qta_letta)));
                            controllo=true;
                        } else
                        {
                            // This order line is fully evaded, and what it could not take carries
                            // over to the next line.
                            quantita_letta = quantita_letta - quantita_ordinata;
                            righe.add(new MxRIGA_OF(NUMERO, SEZIONALE, DATA, CODICE_ARTICOLO, PRGRIGA, String.valueOf(quantita_ordinata), String.valueOf(quantita_ordinata), "0", String.valueOf(id_ubicazione), String.valueOf(tot_qta_letta)));
                        }
                    }
                }
                rs.close();
                st.close();
            } else
            {
                Toast.makeText(ConfermaCaricoMerceBF.this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                ret = false;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ret = false;
        } finally {
            try
            {
                if (!connect.isClosed())
                    connect.close();
            }catch(Exception ex)
            {}
        }
        return ret;
    }

    /**
     * Puts the form back to its defaults: empty number and note, default section, today's date,
     * and freshly loaded currencies. It is guarded by the same busy flag as the other handlers.
     */
    private void RefreshForm()
    {
        if (Disattivato) return;
        Disattivato = true;
        try {
            txtnumbolla.setText("");
            if (!ParmStandard.SezBF.equals(""))
                txtsezbolla.setText(ParmStandard.SezBF);
            else
                txtsezbolla.setText("1");
            // The spinner is detached and the old list emptied before the currencies are reloaded.
            // A new adapter is then built around the new list, because the old one still wraps the
            // old list.
            spinnervaluta.setAdapter(null);
            valuta.clear();
            adaptervaluta.notifyDataSetChanged();
            valuta = Procedure.CaricaValute(this);
            adaptervaluta.clear();
            adaptervaluta=null;
            adaptervaluta = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valuta);
            adaptervaluta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnervaluta.setAdapter(adaptervaluta);
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            txtDataBF.setText(data_sistema.format(c));
            txtnotadocbf.setText("");
            txtnumbolla.requestFocus();
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex)
        {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Disattivato = false;
    }
}
