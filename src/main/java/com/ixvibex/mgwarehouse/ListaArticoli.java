/*
 * A picker screen that lists articles and returns the chosen code to the calling form by
 * reflection. Before the screen starts, the caller must pass its callback Method, its input
 * fields, lists and waiting dialog to CaricaParam. These are held in static fields. Selecting
 * invokes the callback with the article code and "DESCRIZIONE". Cancelling invokes it with two
 * empty strings. Both buttons end in Ritorna, which clears the statics and finishes. The
 * Disattivato flag turns away repeated taps.
 */
package com.ixvibex.mgwarehouse;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ListaArticoli  extends AppCompatActivity implements FormBase {
    /**
     * Static because CaricaParam runs before this activity exists. onCreate and the button
     * handlers read these fields later, and Ripulisci2 resets them.
     */
    public static Method elaborazione_ex_ = null;
    public static EditText txtcodice_ = null, txtquantita_ = null, txtprezzo_ = null, txtetichetta_ = null;
    public static String art_result = "";
    public static ArrayList<String> trovato_obj_ = null;
    public static ArrayList<RIGA_LETTURA> riga_ = null;
    public static ArrayList<RIGA_ARTICOLI> riga = null;
    public static CustomAdapter myCustomerAdapter_ = null;
    public static View view_ = null;
    public static String msg_err_ = "";
    private ArtAdapter myCustomerAdapter;
    public static ArrayList<RIGA_ARTICOLI> riga_art_ = null;
    public static boolean RichiediEtichetta_ = false;
    public static Dialog waiting_ = null;
    public boolean Disattivato=false;
    /**
     * Back does nothing, so the screen is left only through the Annulla or Seleziona buttons.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Clears the instance and static state and closes the waiting dialog received from the caller
     * before finishing the screen. An error here only shows a toast.
     */
    @Override
    public void Ritorna() {
        try {
            Ripulisci();
            Ripulisci2();

            if (waiting_ != null) {
                waiting_.hide();
                waiting_.cancel();
                waiting_ = null;
            }
            Procedure.FreeMem();
            finish();
        } catch (Exception err) {
            Toast.makeText(this, "Errore: " + err.toString() + ".\n" + err.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void SetDisattivato(boolean Disattivato_){
        Disattivato = Disattivato_;
    }

    @Override
    public void inserisci(View v) throws NoSuchMethodException {

    }

    /**
     * Must run before the activity is started. onCreate reads riga_art_ for the list and view_ for
     * the caller's FormBase, and both buttons use elaborazione_ex_ and the fields.
     */
    public static void CaricaParam(Method elaborazione_ex, EditText txtcodice, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, View view, String msg_err, ArrayList<RIGA_ARTICOLI> riga_art, boolean RichiediEtichetta, Dialog waiting) {
        elaborazione_ex_ = elaborazione_ex;
        txtcodice_ = txtcodice;txtquantita_ = txtquantita;txtprezzo_ = txtprezzo;txtetichetta_ = txtetichetta;riga_ = riga;myCustomerAdapter_ = myCustomerAdapter;view_ = view;msg_err_ = msg_err;
        riga_art_ = riga_art;
        RichiediEtichetta_ = RichiediEtichetta;
        waiting_ = waiting;

    }

    /**
     * Detaches the adapter from the list and drops both references. onCreate also calls it, when
     * both are still null.
     */
    public void Ripulisci() {
        try {
            if (elencoarticoli != null) {
                    elencoarticoli.setAdapter(null);
                    elencoarticoli=null;
            }
            if (myCustomerAdapter != null) {
                myCustomerAdapter = null;
            }
        } catch (Exception err) {
            Toast.makeText(this, "Errore: " + err.toString() + ".\n" + err.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resets every static parameter except waiting_, which Ritorna closes and clears on its own.
     */
    public  void Ripulisci2() {
        elaborazione_ex_ = null;
        txtcodice_ = null; txtquantita_ = null; txtprezzo_ = null; txtetichetta_ = null;
        riga_ = null;
        myCustomerAdapter_ = null;
        view_ = null;
        msg_err_ = "";
        riga_art_ = null;
        RichiediEtichetta_ = false;
    }

    private ListView elencoarticoli;
    private Button btnannulla;
    private Button btnseleziona;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_articoli);

        Ripulisci();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Ricerca per Contenuto...");

        btnannulla = (Button) findViewById(R.id.btnannulla);
        btnannulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the flag and nothing on this instance clears it, so any later
                // tap on either button is ignored.
                if (Disattivato)
                    return;
                Disattivato = true;
                Annulla();
                Ritorna();
            }
        });

        btnseleziona = (Button) findViewById(R.id.btnseleziona);
        btnseleziona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Disattivato)
                    return;
                Disattivato = true;
                // With an empty list or no row tapped, only a toast is shown and the callback is
                // not invoked. Ritorna still runs below.
                if (riga.size() == 0) {
                    Toast.makeText(ListaArticoli.this, "Nessun articolo selezionato!", Toast.LENGTH_LONG).show();
                } else {
                    if (myCustomerAdapter.idselected == -1) {
                        Toast.makeText(ListaArticoli.this, "Nessun articolo selezionato!", Toast.LENGTH_LONG).show();
                    } else {
                        // The callback gets a two-element list. Index 0 is the article code of the
                        // tapped row and index 1 is the literal "DESCRIZIONE". The context of
                        // txtcodice_ is the object the method is invoked on, followed by the
                        // caller's own fields.
                        ArrayList<String> ret = new ArrayList<String>();
                        ret.add(0, riga.get(myCustomerAdapter.idselected).codice_articolo);
                        ret.add(1, "DESCRIZIONE");

                        try {
                            elaborazione_ex_.invoke(txtcodice_.getContext(), ret, txtcodice_, txtquantita_, txtprezzo_, txtetichetta_, riga_, myCustomerAdapter_, view_, msg_err_, RichiediEtichetta_);
                            Procedure.OKSound();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            Toast.makeText(btnseleziona.getContext(), "Errore: " + e.toString() + ".\n" + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            Toast.makeText(btnseleziona.getContext(), "Errore: " + e.toString() + ".\n" + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ex) {
                            android.widget.Toast.makeText(BollaConsegnaRighe.context_orig,"Error:"+ex.toString(),Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                            Toast.makeText(btnseleziona.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                Ritorna();
            }
        });

        // The rows come from riga_art_, so CaricaParam must have supplied a non-null list or the
        // adapter and the size check fail.
        riga = riga_art_;
        elencoarticoli = (ListView) findViewById(R.id.elencoarticoli);
        myCustomerAdapter = new ArtAdapter(this, riga);
        elencoarticoli.setAdapter(myCustomerAdapter); // add the adapter to the list

        elencoarticoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position becomes idselected, which the select button reads. The
                // refresh lets the adapter redraw the selection.
                myCustomerAdapter.idselected = position;
                myCustomerAdapter.notifyDataSetChanged();
            }

        });
        myCustomerAdapter.notifyDataSetChanged();

        ((FormBase) view_.getContext()).SetDisattivato(false);
    }

    /**
     * Sends two empty strings to the same callback to signal that no article was chosen. Any
     * failure only shows a toast.
     */
    private void Annulla() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(0, "");
        ret.add(1, "");

        try
        {
            elaborazione_ex_.invoke(txtcodice_.getContext(), ret, txtcodice_, txtquantita_, txtprezzo_, txtetichetta_, riga_, myCustomerAdapter_, view_, msg_err_, RichiediEtichetta_);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(this, "Errore: " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Toast.makeText(this, "Errore: " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Errore: " + ex.getMessage(), android.widget.Toast.LENGTH_LONG).show();
        }

    }


}
