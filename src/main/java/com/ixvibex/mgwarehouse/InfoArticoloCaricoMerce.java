/*
 * Shows receipt details for one article on an incoming goods document: ordered total, quantity
 * read, quantity remaining and label count, each colour-coded, plus an optional location list.
 * Show stores the article code and calling activity statically before starting the activity.
 * onCreate takes the read totals from the static fields of CaricoMerceRighe. When the receipt is
 * tied to an order, onCreate also calls ControllaOrdinato, which sums the ordered quantity over a
 * JDBC connection. The back key is disabled, so the screen closes only through onBackPressed_ex,
 * and onCreatePanelView clears the caller's busy flag.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class InfoArticoloCaricoMerce extends AppCompatActivity {

    /**
     * Calling activity, used to clear its busy flag and as the context of the location adapter.
     */
    public static AppCompatActivity context_orig=null;

    public TextView tvCodice;
    public TextView tvDescrizione;

    public TextView tvQuantOrdinata;
    public TextView tvQuantLetta;
    public TextView tvQuantrimanente;

    public TextView tvEticLetta;

    public TextView TxtUbicazione;

    /**
     * Stays 0 when the receipt has no order (SenzaOF), which steers the colour rules below.
     */
    public int quant_tot_ordinato=0;
    public int quant_tot_letta=0;
    public int etic_tot_letta=0;

    public static String cod_selezionato="";

    ImageButton btnBack;

    /**
     * Re-entry guard for onBackPressed_ex, reset only if finish throws.
     */
    public boolean Disattivato = false;

    private ListView listaubicazioni;
    List<UBICAZIONE> ubicazioni = null;
    AdapterUbicazione adapter_ubic = null;

    public static void Show(AppCompatActivity context, RIGA_LETTURA riga_orig_) {
        cod_selezionato = riga_orig_.codice_articolo;
        context_orig = context;
        Intent intent = new Intent(context ,InfoArticoloCaricoMerce.class);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_articolo_carico_merce);


        // abilito il titolo
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The title depends on CreaOfnoBF: "1" picks the order label, and any other value picks
        // the delivery-note label.
        if (ParmStandard.CreaOfnoBF.equals("1")) {
            String tit = "Info "+getString(R.string.OF_ACQUISTO);
            actionBar.setTitle(tit);
        }
        else {
            String tit = "Info "+getString(R.string.DDT_ACQUISTO);
            actionBar.setTitle(tit);
        }

        // With no order, no query runs and the ordered total is 0. Otherwise the total is queried
        // from the database during onCreate, so the screen waits for it.
        quant_tot_ordinato = (!CaricoMerceRighe.SenzaOF ?  ControllaOrdinato(CaricoMerceRighe.cod_articolo,CaricoMerceRighe.numero_ord_for) : 0);
        quant_tot_letta  = CaricoMerceRighe.quant_articolo_somma;
        etic_tot_letta = CaricoMerceRighe.etic_articolo_somma;

        btnBack = (ImageButton) findViewById(R.id.btnBack);

        //Letto codice
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvCodice.setText(CaricoMerceRighe.cod_articolo);
        //Letto descrizione
        tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);
        tvDescrizione.setText(CaricoMerceRighe.des_articolo);

        tvQuantOrdinata = (TextView) findViewById(R.id.tvQuantOrdinata);
        tvQuantOrdinata.setText(String.valueOf(quant_tot_ordinato));

        tvQuantLetta = (TextView) findViewById(R.id.tvQuantLetta);
        tvQuantLetta.setText(String.valueOf(quant_tot_letta));

        tvQuantrimanente = (TextView) findViewById(R.id.tvQuantrimanente);
        // Remaining equals ordered minus read, e.g. 10 ordered and 4 read gives 6. Without an
        // order, "0" is shown.
        if (!CaricoMerceRighe.SenzaOF) {
            tvQuantrimanente.setText(String.valueOf(quant_tot_ordinato - quant_tot_letta));
        } else {
            tvQuantrimanente.setText("0");
        }

        //etichette
        tvEticLetta = (TextView) findViewById(R.id.tvEticLetta);
        tvEticLetta.setText( String.valueOf(etic_tot_letta) );

        // Read above ordered: read turns yellow. Remaining, which is negative here (5 ordered, 7
        // read gives -2), turns red when there is an order and yellow without one.
        if (quant_tot_letta > quant_tot_ordinato) {

            if (quant_tot_ordinato - quant_tot_letta > 0) {
                tvQuantLetta.setBackgroundColor(Color.YELLOW);
                tvQuantLetta.setTextColor(Color.BLACK);
                tvQuantrimanente.setBackgroundColor(Color.YELLOW);
                tvQuantrimanente.setTextColor(Color.BLACK);
            } else {
                tvQuantLetta.setBackgroundColor(Color.YELLOW);
                tvQuantLetta.setTextColor(Color.BLACK);
                if (!CaricoMerceRighe.SenzaOF) {
                    tvQuantrimanente.setBackgroundColor(Color.RED);
                    tvQuantrimanente.setTextColor(Color.WHITE);
                } else {
                    tvQuantrimanente.setBackgroundColor(Color.YELLOW);
                    tvQuantrimanente.setTextColor(Color.BLACK);
                }
            }
        }

        // Read below a positive ordered total marks read red and remaining green, e.g. 10 ordered
        // and 4 read.
        if (quant_tot_letta < quant_tot_ordinato) {
            if (quant_tot_ordinato > 0) {
                tvQuantLetta.setBackgroundColor(Color.RED);
                tvQuantLetta.setTextColor(Color.WHITE);
                tvQuantrimanente.setBackgroundColor(Color.GREEN);
                tvQuantrimanente.setTextColor(Color.BLACK);
            }
        }
        // An exact match turns both green, and that includes 0 read on a receipt without an order.
        if (quant_tot_letta == quant_tot_ordinato) {
            tvQuantLetta.setBackgroundColor(Color.GREEN);
            tvQuantLetta.setTextColor(Color.BLACK);
            tvQuantrimanente.setBackgroundColor(Color.GREEN);
            tvQuantrimanente.setTextColor(Color.BLACK);
        }
        // The label count shows yellow when no labels were read and green otherwise.
        if (etic_tot_letta <= 0) {
            tvEticLetta.setBackgroundColor(Color.YELLOW);
            tvEticLetta.setTextColor(Color.BLACK);
        }
        else{
            tvEticLetta.setBackgroundColor(Color.GREEN);
            tvEticLetta.setTextColor(Color.BLACK);
        }

        TxtUbicazione = (TextView) findViewById(R.id.TxtUbicazione);

        // Locations load only when location handling is set to "1". The adapter below is built
        // with the calling activity as its context.
        if (ParmStandard.GesUbicazioni.equals("1")) {

            //carico ubicazioni
            listaubicazioni = (ListView) findViewById(R.id.ListaubicazioniInfoCaricoMerce);
            Procedure.CaricaUbicazioni(ubicazioni = new ArrayList<>(),cod_selezionato,null);
            adapter_ubic = new AdapterUbicazione(context_orig, R.layout.ubicazione_item, ubicazioni,false);
            adapter_ubic.notifyDataSetChanged();
            listaubicazioni.setAdapter(adapter_ubic);
        }
        else {
            TxtUbicazione.setText("");
        }

    }

    /**
     * Clears the calling screen's busy flag so it accepts input again.
     */
    @Override public View onCreatePanelView(int featureId){

        //Libero l precendete
        ((FormBase)context_orig).SetDisattivato(false);

        return super.onCreatePanelView(featureId);
    }

    /**
     * Returns the summed ordered quantity for the article. It returns 0 when there is no
     * connection or the query fails, and both cases are shown as a toast. The order argument is
     * inserted unchanged inside parentheses as a WHERE condition, so it must already be an SQL
     * expression. The article code goes through Procedure.StringaRicSql.
     */
    public int ControllaOrdinato(String codice_articolo,String numero_ordinde_fornitore) {

        Statement st;
        ResultSet rs;
        int ret=0;
        int totsomm=0;
        String query="";

        Connection conn=null;
        try {

            ConnectionHelper conStr=new ConnectionHelper();
            conn= conStr.conectionclass();
            // The connection goes through Procedure.TentaRiconnessione, and only a non-null result
            // is used.
            conn = Procedure.TentaRiconnessione(conn,conStr);

            if (conn != null) {

                query = "SELECT SUM(QUANTITA_ORDINATA) AS QUANTITA_ORDINATA FROM " +
                        "SITUA_ORDINATO  " +
                        "WHERE CODICE_ARTICOLO='"+Procedure.StringaRicSql(codice_articolo)+"' and " +
                        "("+numero_ordinde_fornitore+")";

                // Reopens the connection if it was found closed just before the query.
                if (conn.isClosed())
                    conn = conStr.conectionclass();
                st = conn.createStatement();
                rs = st.executeQuery(query);
                // SUM yields a single row, and the loop keeps its value. The int cast truncates,
                // e.g. 12.7 becomes 12. A NULL sum over no matching rows reads as 0 through
                // getDouble.
                while(rs.next()) {
                    totsomm=(int) rs.getDouble("QUANTITA_ORDINATA");
                }
                ret = totsomm;
                rs.close();
                st.close();

            } else {
                Toast.makeText(this, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            ex.toString();
        } finally {
            try {
                // Runs on every path so the connection is closed. Any error while closing is
                // ignored.
                if (!conn.isClosed())
                    conn.close();
            } catch (Exception ex) {
                // do nothing
            }
        }

        return ret;

    }

}
