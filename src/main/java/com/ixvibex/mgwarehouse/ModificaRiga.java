/*
 * A full-screen Android screen that edits one read row's quantity, label count, price and, when
 * location management is on, its location. The caller invokes Show, which copies the row's values,
 * the shared row list, its adapter and its ListView into static fields and then starts the
 * activity. onCreate reads those statics to fill the views. ConfermaModificheRiga parses the
 * inputs, enforces the lot rule and hands everything to Procedure.ModificaRiga. Both confirm and
 * Annulla end in Ritorna, which clears the shared references and finishes.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ModificaRiga extends AppCompatActivity implements FormBase {
    /**
     * Set by Show on every call. When true, the price and label fields are made visible in
     * onCreate.
     */
    private static boolean con_prezzo = false;
    private static boolean con_etichetta = false;

    public TextView tvCodice = null;
    public TextView tvDescrizione = null;
    public TextView tvUbicazione = null;
    public EditText txtquantita = null;
    public EditText txtetichetta = null;
    public EditText txtprezzo = null;
    private ListView listaubicazioni;
    /**
     * Index into ubicazioni of the selected location, or -1 for none. onCreate starts it at the
     * row's current location.
     */
    public static int mSelectedPosition = -1;

    //Questa è una ArrayList contenente un oggetto del tipo soggetto da me creato !
    public static ArrayList<RIGA_LETTURA> riga_mod = null;
    public static CustomAdapter myCustomerAdapter_modificato = null;
    public static ListView Listariga = null;
    public static AppCompatActivity context_orig = null;
    /**
     * Show copies these from the original row. On confirm, etic_modificata and prezz_modificato
     * are overwritten with the parsed input.
     */
    public static String cod_modificato = "";
    public static String des_ubicazione = "";
    public static int id_ubicazione_sel = 0;
    public static int quant_modificata = 0;
    public static int etic_modificata = 0;
    public static double prezz_modificato = 0;
    public static boolean con_lotti = false;
    AdapterUbicazione adapter_ubic = null;
    List<UBICAZIONE> ubicazioni = null;

    /**
     * Passes the row to the new activity through static fields, because the Intent carries no
     * extras. The previous values are overwritten on each call.
     */
    public static void Show(AppCompatActivity context, boolean con_prz, boolean con_etic, ArrayList<RIGA_LETTURA> riga, boolean conlotti, RIGA_LETTURA riga_orig,
                            CustomAdapter myCustomerAdapter, ListView listariga) {
        con_prezzo = con_prz;
        con_etichetta = con_etic;
        riga_mod = riga;
        context_orig = context;
        cod_modificato = riga_orig.codice_articolo;
        des_ubicazione = riga_orig.des_ubicazione;
        id_ubicazione_sel = riga_orig.id_ubicazione;
        quant_modificata = riga_orig.quantita;
        etic_modificata = riga_orig.etichetta;
        prezz_modificato = riga_orig.prezzo;
        myCustomerAdapter_modificato = myCustomerAdapter;
        con_lotti = conlotti;
        Listariga = listariga;

        // onCreate reads the statics assigned above, so every assignment must come before
        // startActivity.
        Intent intent = new Intent(context, ModificaRiga.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Swallows the Back key. The screen closes only through Ritorna, reached from the confirm
        // or cancel handlers.
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Nasconde la barra del titolo di dove il telefono tiene l'orario e le icone notifiche..
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Nascondo il titolo sullo ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_modifica_riga);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.MODIFICA_ARTICOLO); //Cambio il titolo sullo ActionBar

        //Inizializzo VARIABILI !!
        tvUbicazione = (TextView) findViewById(R.id.tvUbicazione);

        // The location list is built only when GesUbicazioni is "1". Otherwise ubicazioni stays
        // null, and ConfermaModificheRiga checks the same flag before reading it.
        if (ParmStandard.GesUbicazioni.equals("1")) {
            listaubicazioni = findViewById(R.id.listaubicazioni);
            //Carico Tutte le eventuali ubicazioni dell'articolo passato in input in un ArrayList ! Lo faccio con un metodo esterno !
            ubicazioni = new ArrayList<UBICAZIONE>();
            Procedure.CaricaUbicazioni(ubicazioni, cod_modificato, null);

            adapter_ubic = new AdapterUbicazione(context_orig, R.layout.ubicazione_item, ubicazioni, true);
            adapter_ubic.notifyDataSetChanged();

            // If the row's location id is not in the loaded list, the position becomes -1. Confirm
            // then keeps the original location.
            mSelectedPosition = TrovaUbicSelezionata(ModificaRiga.id_ubicazione_sel);

            listaubicazioni.setAdapter(adapter_ubic);
            listaubicazioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        } else {
            tvUbicazione.setText("");
        }
        tvCodice = (TextView) findViewById(R.id.tvCodice);
        tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);
        txtquantita = (EditText) findViewById(R.id.txtquantita);
        txtetichetta = (EditText) findViewById(R.id.txtetichetta);
        txtprezzo = (EditText) findViewById(R.id.txtprezzo);

        tvCodice.setText(cod_modificato);
        // The description comes from the first row in the shared list whose article code matches.
        // If none matches, the text view keeps its layout value.
        for (RIGA_LETTURA s : riga_mod) {
            if (s.codice_articolo.equals(cod_modificato) ) {
                tvDescrizione.setText(s.descrizione);
                break;
            }
        }
        txtquantita.setText(String.valueOf(quant_modificata));
        // Keeps the starting quantity so the lot check on confirm can compare against it.
        QtaIniziale = quant_modificata;
        txtetichetta.setText(String.valueOf(etic_modificata));
        txtprezzo.setText(String.valueOf(prezz_modificato));

        // The price and label fields are filled even when hidden. Confirm parses them either way.
        if ((con_prezzo)) {
            TextView prezzo = findViewById(R.id.prezzo);
            prezzo.setVisibility(View.VISIBLE);
            txtprezzo.setVisibility(View.VISIBLE);
        }
        if ((con_etichetta)) {
            TextView etichetta = findViewById(R.id.etichetta);
            etichetta.setVisibility(View.VISIBLE);
            txtetichetta.setVisibility(View.VISIBLE);
        }

        txtquantita.setFilters(new InputFilter[]{new Procedure.CustomInputFilter("1")});
        txtetichetta.setFilters(new InputFilter[]{new Procedure.CustomInputFilter("0")});
        txtprezzo.setFilters(new InputFilter[]{new Procedure.CustomInputFilter("0")});

        txtquantita.requestFocus();
    }

    /**
     * Linear scan that returns the first index whose id matches, else -1. For example, with ids 4,
     * 9 and 12, searching 9 gives 1 and searching 7 gives -1.
     */
    private int TrovaUbicSelezionata(int id_da_cercare) {
        for (int i = 0; i <= ubicazioni.size() -1; i++) {
            if (ubicazioni.get(i).getId() == id_da_cercare) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Once true, ConfermaModificheRiga returns at once. Ritorna sets it before finish so that a
     * second tap does nothing.
     */
    public boolean Disattivato = false;
    @Override
    //Questa è una Callback, sarebbe una funzione interrupt !!!
    //fa parte della classe base Activity che eredita
    public View onCreatePanelView(int featureId) {
        ((FormBase) ModificaRiga.context_orig).SetDisattivato(false);
        if (con_lotti) Procedure.MessaggioSys(this, "Attenzione", "Lotti/Matricole Associate a questa Riga.\n" +
                "Quantità variabile SOLO in AUMENTO.");
        return super.onCreatePanelView(featureId);
    }

    //Funzione link a livello di XML dove le si dà un nome sul parametri android_onClick nell'item grafico !!!!!!!!
    public int quant_letta = 0;
    private int QtaIniziale = 0;
    /**
     * Runs in this order: parse the quantity, apply the lot check, parse the label count and
     * price, choose a location, apply the change, then close.
     */
    public void ConfermaModificheRiga(View v) {
        if (Disattivato) return;

        // Empty text counts as 0. Any other text goes to Integer.parseInt.
        if (txtquantita.getText().toString().equals("")) {
            quant_letta = 0;
        }
        else {
            quant_letta = Integer.parseInt(String.valueOf(txtquantita.getText()));
        }

        if (con_lotti) {
            // With lots, a smaller quantity is rejected and the screen stays open. For example,
            // with a starting quantity of 5, typing 3 shows the message, while 5 or 7 go through.
            if (quant_letta < QtaIniziale) {
                Procedure.MessaggioSys(this, "Quantità Errata con Lotti/Matricole", "La Quantità Immessa è INFERIORE\n" +
                        "alla Quantità Iniziale (" + String.valueOf(QtaIniziale) + ").\n" +
                        "Digitare un Quantità Uguale o Superiore.");
                return;
            }
        }

        if (txtetichetta.getText().toString().equals("")) {
            etic_modificata = 0;
        }
        else {
            etic_modificata = Integer.parseInt(String.valueOf(txtetichetta.getText()));
        }

        if (txtprezzo.getText().toString().equals("")) {
            prezz_modificato = 0;
        }
        else {
            // An empty price counts as 0. Other text is parsed as a double.
            prezz_modificato = Double.parseDouble(String.valueOf(txtprezzo.getText()));
        }

        // Without location management, the location goes out as an empty description and id 0.
        // With it and no location selected, the row keeps the location that it has.
        String des_ubic_mod = "";
        int id_ubic_mod = 0;
        if (ParmStandard.GesUbicazioni.equals("1")) {
            if (mSelectedPosition == -1) {
                des_ubic_mod = des_ubicazione;
                id_ubic_mod = id_ubicazione_sel;
            } else {
                des_ubic_mod = ubicazioni.get(mSelectedPosition).getDescrizione();
                id_ubic_mod = ubicazioni.get(mSelectedPosition).getId();
            }
        }

        // Passes the new location description and id, and also the row's original location id. The
        // edit is written into the shared row list through its adapter and ListView.
        String esito = Procedure.ModificaRiga(this, ModificaRiga.myCustomerAdapter_modificato, false, ModificaRiga.riga_mod,
                ModificaRiga.cod_modificato, quant_letta, ModificaRiga.etic_modificata,
                ModificaRiga.prezz_modificato, ModificaRiga.Listariga, des_ubic_mod, id_ubic_mod, id_ubicazione_sel);
        // A non-empty result only shows a toast. Ritorna still runs, so the screen closes whether
        // or not the edit was applied.
        if (esito != "") {
            Toast.makeText(this, "Non puoi modificare la riga in quanto " +
                    "già presente l'ubicazione selezionata!", Toast.LENGTH_LONG).show();
        }
        Ritorna();
    }
    public void Annulla(View view) {
        Toast.makeText(this, "Operazione Annullata dall'Utente.", Toast.LENGTH_LONG).show();
        Ritorna();
    }

    @Override
    public void inserisci(View v) throws NoSuchMethodException {
    }

    @Override
    public void Ritorna() {
        // Drops the static references to the caller's list, adapter and ListView once editing
        // ends.
        if (riga_mod != null) riga_mod = null;
        if (myCustomerAdapter_modificato != null) myCustomerAdapter_modificato = null;
        if (Listariga != null) Listariga = null;

        // Blocks further confirms before finishing. If finish throws, the flag is reset so the
        // user can try again.
        Disattivato = true;
        try {
            ModificaRiga.context_orig = null;
            finish();
        } catch (Exception e) {
            Disattivato = false;
            Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void SetDisattivato(boolean Disatt) {
        // Part of FormBase. It lets another form turn this screen's confirm handling off or on.
        Disattivato =  Disatt;
    }

}
