/*
 * Shows stock details for one article on a transfer document between two warehouses: code,
 * description, total quantity read, stock in the source and destination warehouses, and each
 * warehouse's figure after the move, plus an optional location list. Show stores the article code
 * and calling activity in static fields and then starts the activity. onCreate reads these and the
 * static fields of BollaDepositoRighe and BollaDeposito rather than Intent extras. The system back
 * key does nothing, so the screen closes only through onBackPressed_ex. onCreatePanelView hands
 * the calling screen its input back.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoArticoloBollaDeposito extends AppCompatActivity {

    /**
     * Calling activity, kept static so onCreatePanelView can reach it through
     * FormBase.SetDisattivato; it stays null until Show runs.
     */
    public static AppCompatActivity context_orig=null;

    public static LinearLayout linear1=null;

    public TextView tvCodice;
    public TextView tvDescrizione;

    public TextView tvQuantLetta;

    public TextView tvMagazzino_DA;
    public TextView tvEsistenza_DA;
    public TextView tvRimanente_DA;

    public TextView tvMagazzino_A;
    public TextView tvEsistenza_A;
    public TextView tvRimanente_A;

    public TextView TxtUbicazione;

    public int quant_tot_letta=0;
    public int esistenza=0;

    public static String cod_selezionato="";

    ImageButton btnBack;

    /**
     * Re-entry guard for onBackPressed_ex: once set, further taps are ignored while the screen
     * finishes; it is reset only if finish throws.
     */
    public boolean Disattivato = false;

    private ListView listaubicazioni;
    List<UBICAZIONE> ubicazioni = null;
    AdapterUbicazione adapter_ubic = null;

    public static void Show(AppCompatActivity context, RIGA_LETTURA riga_orig_) {

        // These statics must be set before startActivity because the new instance reads them in
        // onCreate instead of Intent extras.
        cod_selezionato = riga_orig_.codice_articolo;

        context_orig = context;
        Intent intent = new Intent(context ,InfoArticoloBollaDeposito.class);
        context.startActivity(intent);
    }

    public void onBackPressed_ex(View view) {

        if (Disattivato)
            return;
        Disattivato = true;

        try {

            finish();

        } catch (Exception ex)
        {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    //disable back button
    @Override
    public void onBackPressed() {
        //do nothing
    }

    public void Minimizza(View view) {

        // Switches linear1 between VISIBLE and GONE, and GONE also releases its layout space.
        // linear1 is static and assigned in onCreate, so this needs onCreate to have run.
        if (linear1.getVisibility() == View.VISIBLE) {
            linear1.setVisibility(View.GONE);
        }
        else{
            linear1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_articolo_bolla_deposito);


        // abilito il titolo
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        String tit = "Info "+getString(R.string.DDT_DEPOSITO);
        actionBar.setTitle(tit);


        linear1 = (LinearLayout) findViewById(R.id.linear1);

        // The summed read quantity from BollaDepositoRighe drives both figures after the move
        // below.
        quant_tot_letta = BollaDepositoRighe.quant_articolo_somma;

        //Letto codice
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvCodice.setText(BollaDepositoRighe.cod_articolo);
        //Letto descrizione
        tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);
        tvDescrizione.setText(BollaDepositoRighe.des_articolo);

        tvQuantLetta = (TextView) findViewById(R.id.tvQuantLetta);
        tvQuantLetta.setText(String.valueOf(quant_tot_letta));

        btnBack = (ImageButton) findViewById(R.id.btnBack);

        //DA
        String Maga1=Procedure.NomeMagazzino(this,BollaDeposito.magscelto1);
        tvMagazzino_DA = (TextView) findViewById(R.id.tvMagazzino_DA);
        // Shows the raw warehouse code when NomeMagazzino returns an empty name.
        tvMagazzino_DA.setText(!(Maga1.equals("")) ? Maga1 : BollaDeposito.magscelto1);

        int Esist_DA = Procedure.ControlloEsistenza(this, BollaDepositoRighe.cod_articolo, BollaDeposito.magscelto1);

        tvEsistenza_DA = (TextView) findViewById(R.id.tvEsistenza_DA);
        tvEsistenza_DA.setText( String.valueOf(Esist_DA));

        // Source stock after the move is stock minus read, e.g. 10 in stock and 4 read gives 6,
        // and it can go negative.
        int Rimanenza_DA = Esist_DA-quant_tot_letta;
        tvRimanente_DA = (TextView) findViewById(R.id.tvRimanente_DA);
        tvRimanente_DA.setText( String.valueOf(Rimanenza_DA));

        //A
        String Maga2=Procedure.NomeMagazzino(this,BollaDeposito.magscelto2);
        tvMagazzino_A = (TextView) findViewById(R.id.tvMagazzino_A);
        tvMagazzino_A.setText(!(Maga2.equals("")) ? Maga2 : BollaDeposito.magscelto2);

        int Esist_A = Procedure.ControlloEsistenza(this, BollaDepositoRighe.cod_articolo, BollaDeposito.magscelto2);

        tvEsistenza_A = (TextView) findViewById(R.id.tvEsistenza_A);
        tvEsistenza_A.setText( String.valueOf(Esist_A));

        // The destination gains the same quantity, e.g. 3 in stock plus 4 read gives 7.
        int Rimanenza_A = Esist_A+quant_tot_letta;
        tvRimanente_A = (TextView) findViewById(R.id.tvRimanente_A);
        tvRimanente_A.setText( String.valueOf(Rimanenza_A));

        TxtUbicazione = (TextView) findViewById(R.id.TxtUbicazione);

        // Locations load only when location handling is set to "1". Otherwise the location label
        // is blanked and the list gets no adapter.
        if (ParmStandard.GesUbicazioni.equals("1")) {

            //carico ubicazioni
            listaubicazioni = (ListView) findViewById(R.id.ListaubicazioniInfoCaricoMerce);
            // The new list is assigned to ubicazioni inside the call, so the adapter wraps the
            // same list that CaricaUbicazioni filled.
            Procedure.CaricaUbicazioni(ubicazioni = new ArrayList<>(),cod_selezionato,null);
            adapter_ubic = new AdapterUbicazione(this, R.layout.ubicazione_item, ubicazioni,false);
            adapter_ubic.notifyDataSetChanged();
            listaubicazioni.setAdapter(adapter_ubic);
        }
        else {
            TxtUbicazione.setText("");
        }


    }

    /**
     * Clears the caller's busy flag so the previous screen accepts input again. The null check
     * covers a start that did not go through Show.
     */
    @Override public View onCreatePanelView(int featureId){

        //Libero l precendete
        if (context_orig != null) ((FormBase)context_orig).SetDisattivato(false);

        return super.onCreatePanelView(featureId);
    }

}
