/*
 * Shows inventory details for one article: code, description, read quantity and label count, plus
 * stock, ordered, committed and available figures for a warehouse picked from a spinner. Show
 * stores the article code and calling activity statically, and onCreate reads these and the static
 * fields of BollaInventarioRighe and BollaInventario. Picking a warehouse strips its display text
 * down to a code and passes it to CambiaMagazzino, which has Procedure fill the four stock views.
 * The refresh button rebuilds the warehouse list. One Disattivato flag stops the back handler, the
 * spinner listener and RefreshForm from running inside one another.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoArticoloBollaInventario extends AppCompatActivity {

    /**
     * Calling activity. onCreatePanelView clears its busy flag, and onBackPressed_ex nulls this
     * field.
     */
    public static AppCompatActivity context_orig=null;

    /**
     * Static layouts that Minimizza hides and shows together, assigned in onCreate.
     */
    public static LinearLayout linear1=null;
    public static LinearLayout linear2=null;

    TextView tvQuantLetta;
    TextView tvEsistenza;
    TextView tvOrdinato;
    TextView tvImpegnato;
    TextView tvDisponibilita;

    TextView tvCodice;
    TextView tvDescrizione;

    TextView tvQuantEtich;
    TextView tvEticEsistenza;

    public TextView TxtUbicazione;

    public static String cod_selezionato="";

    ImageButton btnBack;
    public ImageButton btnRefresh;

    Spinner spinnermagazz;
    ArrayList<String> listamagazzino =new ArrayList<>();
    /**
     * List returned by Procedure.CaricaMagazzini. An ArrayAdapter built on a List stores that list
     * itself, so clearing either the list or the adapter empties both.
     */
    ArrayList<String> magazzino=null;
    /**
     * Four-character slice of the inventory date text, shown in the stock label and passed to
     * Procedure.CambiaMagazzino.
     */
    private String sAnno_rif="";
    ArrayAdapter<String> adaptermagazzino=null;

    /**
     * Shared busy flag. The back handler, the spinner listener and RefreshForm each return at once
     * while it is true.
     */
    public boolean Disattivato = false;

    private ListView listaubicazioni;
    List<UBICAZIONE> ubicazioni = null;
    AdapterUbicazione adapter_ubic = null;

    public static void Show(AppCompatActivity context, RIGA_LETTURA riga_orig_) {
        cod_selezionato = riga_orig_.codice_articolo;
        context_orig = context;
        Intent intent = new Intent(context ,InfoArticoloBollaInventario.class);
        context.startActivity(intent);
    }

    //disable back button
    @Override
    public void onBackPressed() {
    }

    public void Minimizza(View view) {
        // Both layouts follow linear1's current state, so they toggle as a pair.
        if (linear1.getVisibility() == View.VISIBLE) {
            linear1.setVisibility(View.GONE);
            linear2.setVisibility(View.GONE);
        }
        else{
            linear1.setVisibility(View.VISIBLE);
            linear2.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed_ex(View view) {

        if (Disattivato)
            return;
        Disattivato = true;

        try {

            // Detaches the adapter before its data is cleared so the spinner is not left bound to
            // a list being emptied.
            if (spinnermagazz != null) {
                spinnermagazz.setAdapter(null);
            }
            if (listamagazzino != null) {
                listamagazzino.clear();
                listamagazzino = null;
            }
            if (magazzino != null) {
                magazzino.clear();
                magazzino = null;
            }
            if (adaptermagazzino != null) {
                adaptermagazzino.clear();
                adaptermagazzino = null;
            }

            // Drops the static reference so the calling activity is not held after this screen
            // closes.
            context_orig = null;

            finish();

        } catch (Exception ex)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_articolo_bolla_inventario);

        // abilito il titolo
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        String tit = "Info "+getString(R.string.INVENTARIO);
        actionBar.setTitle(tit);

        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (LinearLayout) findViewById(R.id.linear2);


        // Takes the characters at index 6 to 9 of BollaInventario.Datainventario. substring throws
        // if the text is shorter than 10 characters.
        sAnno_rif = BollaInventario.Datainventario.substring(6, 10);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        //refresh
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click goes straight to RefreshForm, whose own guard ignores it while another
                // action is running.
                RefreshForm();
            }
        });

        spinnermagazz = (Spinner) findViewById(R.id.spinnermagazzino);

        tvQuantLetta = (TextView) findViewById(R.id.tvQuantLetta);
        tvEsistenza = (TextView) findViewById(R.id.tvEsistenza);
        tvOrdinato = (TextView) findViewById(R.id.tvOrdinato);
        tvImpegnato = (TextView) findViewById(R.id.tvImpegnato);
        tvDisponibilita = (TextView) findViewById(R.id.tvDisponibilita);

        //Letto codice
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        //Letto descrizione
        tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);

        tvQuantEtich = (TextView) findViewById(R.id.tvQuantEtich);
        tvEticEsistenza = (TextView) findViewById(R.id.tvEticEsistenza);
        // The label names the slice taken above, e.g. "Esistenza (XXXX):" for the characters at
        // index 6 to 9.
        tvEticEsistenza.setText("Esistenza (" + sAnno_rif + "):");
        //Caricamento stringhe
        tvCodice.setText(BollaInventarioRighe.cod_articolo);
        tvDescrizione.setText(BollaInventarioRighe.des_articolo);
        // Read quantity and label count come from the sums in BollaInventarioRighe, not from the
        // row passed to Show.
        tvQuantLetta.setText(String.valueOf(BollaInventarioRighe.quant_articolo_somma));
        tvQuantEtich.setText(String.valueOf(BollaInventarioRighe.etic_articolo_somma));

        //CARICO SPINNER MAGAZZINO
        magazzino=Procedure.CaricaMagazzini(this);

        adaptermagazzino = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, magazzino);
        // The default warehouse is matched by its display text, and getPosition returns -1 when no
        // entry equals magazzino_nome.
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //assign adapter to spinner
        spinnermagazz.setAdapter(adaptermagazzino);
        //select default magazzino
        spinnermagazz.setSelection(((ArrayAdapter<String>) spinnermagazz.getAdapter()).getPosition(BollaInventario.magazzino_nome));


        TxtUbicazione = (TextView) findViewById(R.id.TxtUbicazione);

        // Locations load only when location handling is set to "1". Otherwise the location label
        // is blanked.
        if (ParmStandard.GesUbicazioni.equals("1")) {

            //carico ubicazioni
            listaubicazioni = (ListView) findViewById(R.id.ListaubicazioniInfoCaricoMerce);
            Procedure.CaricaUbicazioni(ubicazioni = new ArrayList<>(),cod_selezionato,null);
            adapter_ubic = new AdapterUbicazione(this, R.layout.ubicazione_item, ubicazioni,false);
            adapter_ubic.notifyDataSetChanged();
            listaubicazioni.setAdapter(adapter_ubic);
        }
        else {
            TxtUbicazione.setText("");
        }

        // The listener is attached after the default selection. Spinner reports its selection
        // after layout, so CambiaMagazzino also runs for the warehouse chosen here.
        spinnermagazz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                if (Disattivato)
                    return;
                Disattivato = true;
                String magazz = String.valueOf(spinnermagazz.getItemAtPosition(position));//fra parentesi
                // Keeps the text after the first "(.." and removes every ")", e.g. "Main (..01)"
                // becomes "01".
                magazz = magazz.substring(magazz.indexOf("(..")+3).replace(")","");
                CambiaMagazzino(magazz);
                Disattivato = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                if (Disattivato)
                    return;
                Disattivato = true;
                // With nothing selected, an empty warehouse code is passed on.
                CambiaMagazzino("");
                Disattivato = false;
            }

        });

    }

    /**
     * Gives the calling screen its input back by clearing its busy flag.
     */
    @Override public View onCreatePanelView(int featureId){

        //Libero l precendete
        ((FormBase)context_orig).SetDisattivato(false);

        return super.onCreatePanelView(featureId);
    }

    public void CambiaMagazzino(String magazzino) {

        // Passes the warehouse code, trimmed article code, year slice and the four stock views to
        // Procedure.CambiaMagazzino.
        Procedure.CambiaMagazzino(magazzino,BollaInventarioRighe.cod_articolo.trim(),tvEsistenza,tvOrdinato,tvImpegnato,tvDisponibilita,null,null,sAnno_rif,this);

    }

    /**
     * Re-reads the year slice and reloads the warehouse list, then reselects the default
     * warehouse. Disattivato is reset after both success and failure.
     */
    private void RefreshForm()
    {

        if (Disattivato)
            return;
        Disattivato = true;

        try {

            sAnno_rif = BollaInventario.Datainventario.substring(6, 10);
            tvEticEsistenza.setText("Esistenza (" + sAnno_rif + "):");

            //pulisco spinner
            spinnermagazz.setAdapter(null);
            // Clearing magazzino also empties the old adapter, which stores this list, and the
            // notify lets any view bound to it redraw.
            magazzino.clear();
            adaptermagazzino.notifyDataSetChanged();
            //ricarico magazzini
            magazzino=Procedure.CaricaMagazzini(this);
            // The old adapter still holds the old, already empty list. The fresh list from
            // CaricaMagazzini gets a new adapter of its own.
            adaptermagazzino.clear();
            adaptermagazzino=null;
            adaptermagazzino = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, magazzino);
            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //assign adapter to spinner
            spinnermagazz.setAdapter(adaptermagazzino);
            //select default magazzino
            spinnermagazz.setSelection(((ArrayAdapter<String>) spinnermagazz.getAdapter()).getPosition(BollaInventario.magazzino_nome));

            // Reported only when every step above succeeded. Any exception shows its text instead.
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Disattivato = false;

    }

}
