/*
 * Looks up an item by a typed or scanned code, then shows its description and its stock figures
 * for the warehouse picked in the spinner. onCreate fills the spinner from
 * Procedure.CaricaMagazzini. inserisci hands the code to Procedure.cercaarticolo together with a
 * reflected handle to inserisci_ex. inserisci_ex reads the description from ARTICOLI_LETTI and
 * then calls CambiaMagazzino, which passes the figures on to Procedure.CambiaMagazzino. Most
 * handlers share the Disattivato flag: they return at once while it is set, set it while they work
 * and clear it at the end, so repeated taps are ignored.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class INFO_Articolo extends AppCompatActivity implements FormBase {
    /**
     * Launching activity, stored by Show; onCreatePanelView casts it to FormBase to clear that
     * screen's guard, and onBackPressed_ex sets it back to null.
     */
    public static AppCompatActivity context_orig = null;
    TextView tvEsistenza;
    TextView tvOrdinato;
    TextView tvImpegnato;
    TextView tvEticEsistenza;
    TextView tvDisponibilita;
    TextView tvUbicazione;
    TextView tvSubUbicazione;
    TextView tvCodice;
    TextView tvDescrizione;
    EditText txtcodice;
    Spinner spinnermagazzino;
     public  ImageButton btnRefresh;
    ImageButton btnBack;
    Button bt_scan;
    /**
     * Current year as four characters, set once in onCreate and used in the stock label and in
     * every stock query.
     */
    String sAnno_rif="";
    Button btctrl;
    /**
     * Code of the last item found; it stays empty until a lookup succeeds and RefreshForm empties
     * it again.
     */
    String articolo_letto="";
    ArrayList<String> listamagazzino = new ArrayList<String>();
    /**
     * List backing adaptermagazzino; RefreshForm replaces it, so the adapter must be rebuilt along
     * with it.
     */
    ArrayList<String> magazzino = null;
    ArrayAdapter<String> adaptermagazzino = null;

    public static void Show(AppCompatActivity context)
    {
        context_orig=context;
        Intent intent = new Intent(context_orig, INFO_Articolo.class);
        context_orig.startActivity(intent);
    }
    public boolean Disattivato=false;

    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // The guard is cleared without a check when the scanner returns, and the result and the
        // code field then go to Procedure.onActivityResult_ex.
        Disattivato=false;

        Procedure.onActivityResult_ex(null,txtcodice, requestCode, resultCode, intent,this);
    }

    /**
     * The system back key does nothing, so within this class the screen closes only through
     * onBackPressed_ex.
     */
    @Override
    public void onBackPressed() {

    }
    public void onBackPressed_ex(View view) {
        if (Disattivato)
            return;
        Disattivato = true;
        // Spinner adapter and lists are released before finish; the guard stays set on success
        // because the screen is closing, and it is cleared only on an exception so the user can
        // try again.
        try {
               if (spinnermagazzino != null)
               {
                   spinnermagazzino.setAdapter(null);
               }
               if (listamagazzino != null) {
                   listamagazzino.clear();
                   listamagazzino=null;
               }
               if (magazzino != null) {
                   magazzino.clear();
                   magazzino=null;
               }
               if (adaptermagazzino != null) {
                   adaptermagazzino.clear();
                   adaptermagazzino=null;
               }

               context_orig=null;
               // Clears the shared function marker that onCreate set to "INFO_ART".
               Procedure.CONTESTO.FunzioneCorrente="";
               Procedure.FreeMem();
               finish();


        } catch (Exception ex) {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_info_articolo);
        Procedure.CONTESTO.FunzioneCorrente="INFO_ART";
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        String tit="Info "+getString(R.string.INFO_ARTICOLO);
        actionBar.setTitle(tit);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
        // Characters 6 to 9 of the "dd/MM/yyyy" text are the yyyy part.
        sAnno_rif=data_sistema.format(c).substring(6,10);

        spinnermagazzino = (Spinner)findViewById(R.id.spinnermagazzino);

        tvEsistenza = (TextView) findViewById(R.id.tvEsistenza);
        tvOrdinato = (TextView) findViewById(R.id.tvOrdinato);
        tvImpegnato = (TextView) findViewById(R.id.tvImpegnato);
        tvDisponibilita = (TextView) findViewById(R.id.tvDisponibilita);
        tvEticEsistenza = (TextView) findViewById(R.id.tvEticEsistenza);
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);
        tvUbicazione = (TextView) findViewById(R.id.tvUbicazione);
        tvSubUbicazione = (TextView) findViewById(R.id.tvSubUbicazione);
        txtcodice=(EditText) findViewById(R.id.txtcodice);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btctrl = (Button) findViewById(R.id.btctrl);

        btnRefresh.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {
                 RefreshForm();
             }
         });

        tvEticEsistenza.setText("Esistenza (" + sAnno_rif +"):");

        bt_scan=(Button) findViewById(R.id.bt_scan);
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Disattivato)
                    return;
                try {
                    Disattivato = true;
                    IntentIntegrator scanIntegrator = new IntentIntegrator(INFO_Articolo.this);
                    // The guard is cleared as soon as the scan is launched; the result arrives
                    // later in onActivityResult.
                    Procedure.AvviaScan(scanIntegrator);
                    Disattivato=false;
                }catch(Exception ex){
                    Disattivato=false;
                    Toast.makeText(bt_scan.getContext(), "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        magazzino = Procedure.CaricaMagazzini(this);
        adaptermagazzino = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, magazzino);

        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnermagazzino.setAdapter(adaptermagazzino);
        spinnermagazzino.setSelection(0);
        spinnermagazzino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (Disattivato)
                    return;
                Disattivato=true;
                String magazz= String.valueOf(spinnermagazzino.getItemAtPosition(i));
                // Keeps the text after "(.." and drops ")", so "Centrale (..01)" becomes "01";
                // with no "(.." indexOf gives -1, so the text is cut from position 2.
                magazz=magazz.substring(magazz.indexOf("(..")+3).replace(")","");
                CambiaMagazzino(magazz);
                Disattivato=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (Disattivato)
                    return;
                Disattivato=true;
                CambiaMagazzino("");
                Disattivato=false;
            }
        });

        // Editor actions on the code field are handled by the listener that Procedure builds.
        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));


        txtcodice.requestFocus();

    }

    @Override
    public View onCreatePanelView(int featureId){
        // Re-enables the launching screen's guard; context_orig must implement FormBase, or the
        // cast throws ClassCastException.
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }
    public void Ritorna()
    {
        // Metodo finto senza alcuna utilita
    }
    public void SetDisattivato(boolean valore)
    {
        Disattivato=valore;
    }
    public void inserisci(View view)
    {
        if (Disattivato)
            return;
        Disattivato=true;

        String ricerca=txtcodice.getText().toString();

        // Only a non-empty field is searched; for an empty one the else branch clears the guard,
        // because inserisci_ex is not reached.
        if (!ricerca.matches("")) {
            // Drops one trailing newline, so "ABC\n" is searched as "ABC".
            if (ricerca.charAt(ricerca.length() - 1) == '\n') {
                ricerca = ricerca.subSequence(0, ricerca.length() - 1).toString();
            }

            ArrayList<String> trovato = null;
            String msg_err="Articolo non presente in Anagrafica!";
            try {
                // These parameter types must match inserisci_ex's signature exactly, or getMethod
                // throws NoSuchMethodException and the catch below runs.
                trovato = Procedure.cercaarticolo(ricerca, null, view.getContext(),
                       INFO_Articolo.class.getMethod("inserisci_ex",ArrayList.class, EditText.class,EditText.class,EditText.class, EditText.class,ArrayList.class,CustomAdapter.class,View.class,String.class,boolean.class),
                        txtcodice, null, null, null, null, null, view,msg_err,false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Disattivato=false;
                Toast.makeText(this, "Errore: "+e.toString()+".\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // inserisci_ex is called directly only when the second element of the result is not
            // the literal "DESCRIZIONE".
            if (!trovato.get(1).equals("DESCRIZIONE"))
            {
                inserisci_ex(trovato, txtcodice, null, null, null, null, null, view,msg_err,false);
            }
        }
        else
        {
           Disattivato=false;
        }
        // The keyboard is hidden on every path, even when the field was empty.
        Procedure.hideKeyboardFrom(view.getContext(), view);

    }

    public void inserisci_ex(ArrayList trovato, EditText campo1, EditText campo2, EditText campo3, EditText campo4, ArrayList lista, CustomAdapter adapter, View view,String msg_err,boolean esci_dopo )
    {
        // The first element holds the code that was found; an empty string means not found and
        // takes the toast branch.
        articolo_letto=trovato.get(0).toString();

        if (!articolo_letto.equals(""))
        {
            // Placeholders are reset first, so figures from the previous item never show next to
            // the new code.
            tvEsistenza.setText("PZ");
            tvOrdinato.setText("PZ");
            tvImpegnato.setText("PZ");
            tvDisponibilita.setText("PZ");
            tvUbicazione.setText("..");
            tvSubUbicazione.setText("..");

            tvCodice.setText(articolo_letto);
            Connection connect=null;
            String Descriz="";
            try
            {
                ConnectionHelper conStr=new ConnectionHelper();
                connect = conStr.conectionclass();        //Connection Object
                // If the retry gives null, the else branch shows the missing connection toast and
                // the description stays empty.
                connect=Procedure.TentaRiconnessione(connect,conStr);
                if (connect != null)
                {
                    // recupero il dato
                    String query="Select top 1 ltrim(rtrim([descrizione])) as descrizione from ARTICOLI_LETTI WHERE codice='"+Procedure.StringaRicSql(articolo_letto)+"'";
                    if (connect.isClosed())
                        connect=conStr.conectionclass();
                    Statement st = connect.createStatement();
                    ResultSet rs = st.executeQuery(query);
                    while (rs.next())
                    {
                        Descriz = rs.getString("descrizione");
                    }

                    rs.close();
                    st.close();
                }
                else
                {
                    Toast.makeText(this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                }

            }
            catch(Exception ex)
            {
                Toast.makeText(this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            finally
            {
                try
                {
                    // A null connection throws here, and the empty catch swallows it.
                    if (!connect.isClosed())
                        connect.close();
                }
                catch (Exception ex){}
            }

            tvDescrizione.setText(Descriz);
            // controllo esistenza
            String magazz= String.valueOf(spinnermagazzino.getSelectedItem());
            // Parses the selected spinner text the same way as the selection listener, then loads
            // the stock figures for this item in that warehouse.
            magazz=magazz.substring(magazz.indexOf("(..")+3).replace(")","");
            CambiaMagazzino(magazz);

        }
        else
           Toast.makeText(this, "Articolo non Trovato in Anagrafica!", Toast.LENGTH_LONG).show();

        // Runs on both the found and the not found paths; it ends the guard that inserisci set and
        // readies the field for the next code.
        txtcodice.setText("");
        txtcodice.requestFocus();
        Disattivato=false;
    }

    public void CambiaMagazzino(String magazzino)
    {
        // The code is trimmed, and the current year selects which stock figures are read.
        Procedure.CambiaMagazzino(magazzino,articolo_letto.trim(),tvEsistenza, tvOrdinato, tvImpegnato, tvDisponibilita, tvUbicazione,tvSubUbicazione,sAnno_rif,this);
    }

    private void RefreshForm()
    {
        if (Disattivato)
            return;
        Disattivato=true;
        try
        {

            tvEticEsistenza.setText("Esistenza (" + sAnno_rif +"):");
            // The item is forgotten first, so a later spinner change queries an empty code.
            articolo_letto="";

            // The spinner is detached before its list is cleared and replaced, so it never draws
            // from a list being changed.
            spinnermagazzino.setAdapter(null);

            magazzino.clear();
            adaptermagazzino.notifyDataSetChanged();
            magazzino = Procedure.CaricaMagazzini(this);

            // The old adapter still wraps the old list, so it is cleared and a new one is built
            // over the list just loaded.
            adaptermagazzino.clear();
            adaptermagazzino=null;
            adaptermagazzino = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, magazzino);

            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnermagazzino.setAdapter(adaptermagazzino);
            // Selection goes back to the first warehouse, and the views below return to the same
            // placeholders set when an item is loaded.
            spinnermagazzino.setSelection(0);

            tvEsistenza.setText("PZ");
            tvOrdinato.setText("PZ");
            tvImpegnato.setText("PZ");
            tvDisponibilita.setText("PZ");

            tvCodice.setText("codice articolo");
            tvDescrizione.setText("");
            tvUbicazione.setText("..");
            tvSubUbicazione.setText("..");

            txtcodice.setText("");
            txtcodice.requestFocus();

            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex)
        {
            Toast.makeText(this, "Errore: "+ex.toString()+".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The guard is cleared after both success and failure.
        Disattivato=false;
    }
}
