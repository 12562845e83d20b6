/*
 * Shows, for the item of a delivery note row, the quantity read so far, the stock on hand and what
 * remains, coloured by how read compares with stock, plus a locations list when that feature is
 * on. The header figures come from static fields of BollaConsegnaRighe and from
 * Procedure.ControlloEsistenza. The locations list uses cod_selezionato, which Show copies from
 * the row. No data travels in the Intent, so Show must run before the screen opens.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoArticoloBollaConsegna extends AppCompatActivity {

    public static AppCompatActivity context_orig = null;
    /**
     * Row code set by Show and used only for the locations list; the header uses
     * BollaConsegnaRighe.cod_articolo instead.
     */
    public static String cod_selezionato = "";
    public TextView TxtUbicazione;

    public TextView tvQuantLetta;

    ImageButton btnBack;

    public TextView tvCodice;

    public TextView tvEsistenza;

    public TextView tvRimanente;

    public TextView tvDescrizione;

    public int quant_tot_letta=0;

    public int esistenza=0;

    public boolean Disattivato=false;

    private ListView listaubicazioni;
    List<UBICAZIONE> ubicazioni = null;
    AdapterUbicazione adapter_ubic=null;

    public static void Show(AppCompatActivity context, RIGA_LETTURA riga_orig_)
    {
        // per passare parametri in una activity si fa cosi')
        cod_selezionato = riga_orig_.codice_articolo;
        context_orig=context;
        Intent intent = new Intent(context_orig, InfoArticoloBollaConsegna.class);
        context_orig.startActivity(intent);
    }

    public void onBackPressed_ex(View view) {
        if (Disattivato)
            return;
        Disattivato = true;
        try {
            // On success the guard stays set because the screen is finishing; only an exception
            // clears it.
            context_orig=null;
            finish();



        } catch (Exception ex) {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The system back key is ignored; leaving goes through onBackPressed_ex.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide(); // avendolo nascosto non serve andare avanti non lo leggera'
        }
        setContentView(R.layout.activity_info_articolo_bolla_consegna);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        String tit="Info "+getString(R.string.DDT_CONSEGNA);
        actionBar.setTitle(tit);

        // Stock is checked with an empty third argument, and the read total is copied from
        // BollaConsegnaRighe.
        esistenza=Procedure.ControlloEsistenza(this,BollaConsegnaRighe.cod_articolo,"");
        quant_tot_letta=BollaConsegnaRighe.quant_articolo_somma;

        tvCodice= (TextView) findViewById(R.id.tvCodice);
        tvQuantLetta= (TextView) findViewById(R.id.tvQuantLetta);
        tvEsistenza= (TextView) findViewById(R.id.tvEsistenza);
        tvRimanente= (TextView) findViewById(R.id.tvRimanente);
        tvDescrizione= (TextView) findViewById(R.id.tvDescrizione);
        btnBack= (ImageButton) findViewById(R.id.btnBack);

        tvCodice.setText(BollaConsegnaRighe.cod_articolo);
        tvDescrizione.setText(BollaConsegnaRighe.des_articolo);

        tvQuantLetta.setText(String.valueOf(quant_tot_letta));
        tvEsistenza.setText(String.valueOf(esistenza));
        // Remaining is stock minus read: 10 in stock and 12 read shows -2.
        tvRimanente.setText(String.valueOf(esistenza-quant_tot_letta));

        // sfondo rosso
        if ((quant_tot_letta>esistenza) && (esistenza>0))
        {
            tvQuantLetta.setBackgroundColor(Color.RED);
            tvQuantLetta.setTextColor(Color.WHITE);
            tvRimanente.setBackgroundColor(Color.RED);
            tvRimanente.setTextColor(Color.WHITE);
            tvEsistenza.setBackgroundColor(Color.GREEN);
            tvEsistenza.setTextColor(Color.BLACK);
        }
        else
        {
            // sfondo verde
            if ((quant_tot_letta==esistenza) && (esistenza>0))
            {
                tvEsistenza.setBackgroundColor(Color.GREEN);
                tvEsistenza.setTextColor(Color.BLACK);
                tvQuantLetta.setBackgroundColor(Color.GREEN);
                tvQuantLetta.setTextColor(Color.BLACK);
                tvRimanente.setBackgroundColor(Color.GREEN);
                tvRimanente.setTextColor(Color.BLACK);
            }
            else
            {
                // sfondo giallo
                if (quant_tot_letta < esistenza) {
                    tvQuantLetta.setBackgroundColor(Color.YELLOW);
                    tvQuantLetta.setTextColor(Color.BLACK);
                    tvEsistenza.setBackgroundColor(Color.YELLOW);
                    tvEsistenza.setTextColor(Color.BLACK);
                    tvRimanente.setBackgroundColor(Color.YELLOW);
                    tvRimanente.setTextColor(Color.BLACK);
                } else {
                    // Red everywhere for negative stock not caught above; zero stock with read 0
                    // or more, as 0 against 3, keeps the layout's default colours.
                    if (esistenza<0)
                    {
                        tvQuantLetta.setBackgroundColor(Color.RED);
                        tvQuantLetta.setTextColor(Color.WHITE);
                        tvRimanente.setBackgroundColor(Color.RED);
                        tvRimanente.setTextColor(Color.WHITE);
                        tvEsistenza.setBackgroundColor(Color.RED);
                        tvEsistenza.setTextColor(Color.WHITE);
                    }
                }
            }
        }

        TxtUbicazione=(TextView)findViewById(R.id.TxtUbicazione);

        // Locations are loaded only when GesUbicazioni is "1"; otherwise the label is blanked and
        // the list stays unfilled.
        if (ParmStandard.GesUbicazioni.equals("1")) {
            listaubicazioni = (ListView) findViewById(R.id.ListaubicazioniInfoCaricoMerce);
            ubicazioni = new ArrayList<UBICAZIONE>();
            // The list is filled for cod_selezionato before the adapter is attached.
            Procedure.CaricaUbicazioni(ubicazioni, cod_selezionato, null);
            adapter_ubic = new AdapterUbicazione(this, R.layout.ubicazione_item, ubicazioni, false);
            adapter_ubic.notifyDataSetChanged();
            listaubicazioni.setAdapter(adapter_ubic);
        }
        else
            TxtUbicazione.setText("");


    }

    @Override
    public View onCreatePanelView(int featureId){

        // Clears the launching screen's guard; context_orig must implement FormBase, or the cast
        // throws ClassCastException.
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
       return super.onCreatePanelView(featureId);
    }
}
