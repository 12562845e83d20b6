/*
 * Shows the rows of one order for the customer chosen in BollaConsegna, with the total quantity
 * already read for each article. Show stores the read rows, the order filter and the calling
 * activity in static fields, then starts the activity. onCreate later reads those fields. onCreate
 * loads the order rows with Procedure.CaricaOrdine(filtro) and binds them to the list.
 * ConfrontaOrdiniInfo then writes the read totals into the rows through the adapter.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class InfoOrdine extends AppCompatActivity {
    public boolean Disattivato=false;
    private ListView listView;
    public static AppCompatActivity context_orig = null;
    public static String filtro = "";
    TextView ClienteOrd;
    public static ArrayList<RIGA_ARTICOLI> lista_art_ord = new ArrayList<RIGA_ARTICOLI>();
    /**
     * The static fields must be set before startActivity, because the new instance's onCreate
     * reads filtro and riga_letta from them rather than from the Intent.
     */
    public static void Show (AppCompatActivity context,String filtro_ordini,ArrayList<RIGA_LETTURA> riga)
    {
        riga_letta = riga;
        filtro = filtro_ordini;
        context_orig = context;
        Intent intent = new Intent(context_orig, InfoOrdine.class);
        context.startActivity(intent);
    }
    public void onBackPressed_ex (View v)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ordine);

        ClienteOrd  = (TextView) findViewById(R.id.ClienteOrd);
        ClienteOrd.setText( "Cliente: " +BollaConsegna.clienteselected);
        lista_art_ord = Procedure.CaricaOrdine(filtro);

        listView = (ListView) findViewById(R.id.elencoarticoli_ord);
        ArticoloOrdAdapter adapter = new ArticoloOrdAdapter(this.getApplicationContext(), 0, lista_art_ord);

        listView.setAdapter(adapter);
        adapter = (ArticoloOrdAdapter) listView.getAdapter();
        this.ConfrontaOrdiniInfo(adapter);

    }

    public static ArrayList<RIGA_LETTURA> riga_letta = new ArrayList<RIGA_LETTURA>();
    /**
     * For each order row, every read row with the same article code triggers an inner sum over all
     * read rows with that code. For example, reads A:2 and A:3 make qta_letta "5" for article A,
     * written twice with the same value. Rows with no matching read keep their loaded qta_letta.
     */
    public void ConfrontaOrdiniInfo(com.ixvibex.mgwarehouse.ArticoloOrdAdapter adapter){
        for (int i = 0; i < adapter.getCount(); i++) {
            RIGA_ARTICOLI item = adapter.getItem(i);
            int indexToUpdate = i;
            //somma delle quantità lette per l'articolo dell'ordine
            for (int j = 0; j < riga_letta.size(); j++) {
                int sommaqta = 0;
                if (item.getCodice_articolo().equals(riga_letta.get(j).codice_articolo)) {
                    for (int k = 0; k < riga_letta.size(); k++) {
                        if (riga_letta.get(j).codice_articolo.equals(riga_letta.get(k).codice_articolo)) {
                            sommaqta += riga_letta.get(k).quantita;
                        }
                    }
                    RIGA_ARTICOLI itemToUpdate = adapter.getItem(indexToUpdate);
                    itemToUpdate.setQta_letta(String.valueOf(sommaqta));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
