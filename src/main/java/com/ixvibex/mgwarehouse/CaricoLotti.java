/*
 * Android screen for entering lot or serial numbers for one article at one location. A caller
 * first stores its data in the static fields through CaricaParam, then opens this activity.
 * onCreate reads those fields, and FiltroDati copies the matching rows of lotti_prec_ into
 * lotti_finale, which the list shows. Scanned or typed codes are added by inserisci after
 * duplicate checks, and eliminariga removes the selected row after a prompt. Conferma hands the
 * lists and counts to Procedure.ConfermaLotti, and Annulla leaves through Ritorna, which clears
 * the statics. The Disattivato flag makes every handler ignore taps while another action is
 * running.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class CaricoLotti extends AppCompatActivity implements FormBase, CountBase {
    Button btnconferma;
    Button btnannulla;
    Button bt_scan;
    ListView elencoLotti;
    Button btnElimina;
    TextView txtDeposito;
    EditText txtcodice;

    TextView tvquantita_letta;
    TextView tvquantita_lotti;
    public LottoCreaAdapter myCustomerAdapter;
    /**
     * Working list bound to the adapter; inserisci, eliminariga and Conferma all act on this same
     * instance.
     */
    public ArrayList<RIGA_LOTTO> lotti_finale;
    /**
     * Busy flag: each handler returns at once while it is true and sets it true while it works, so
     * double taps do nothing.
     */
    public boolean Disattivato = false;

    /**
     * Rows counted into lotti_finale; CambiaConta keeps it at or below quantita_.
     */
    int ContaQuantita = 0;
    private String DataCorrente = "";

    /**
     * Detaches the adapter from the list and drops both references; any error is only shown as a
     * toast.
     */
    public void Ripulisci() {
        try {
            if (elencoLotti != null) {
                elencoLotti.setAdapter(null);
                elencoLotti = null;
            }
            if (myCustomerAdapter != null) {
                myCustomerAdapter = null;
            }
        } catch (Exception Ex) {
            Toast.makeText(this, "Errore: " + Ex.toString() + ".\n" + Ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets every static parameter, so a later opening needs CaricaParam to be called again
     * first.
     */
    public void Ripulisci2() {
        act = null;
        lotti_prec_ = null;
        lotti_finale = null;
        codice_articolo_ = "";
        id_ubicazione_ = 0;
        quantita_ = 0;
        deposito_ = "";
        context_orig_ = null;
        AggiornaLotti_ex_ = null;
        deposito_des_ = "";
        tipo_lotto_ = "";
    }

    /**
     * Empty body, so the back key does not close the screen; leaving goes through Annulla or
     * Conferma.
     */
    public void onBackPressed() {  }

    /**
     * Must run before the activity starts, because onCreate and FiltroDati read these statics; the
     * list is stored by reference, so FiltroDati's sort reorders the caller's own list.
     */
    public static void CaricaParam(ArrayList<RIGA_LOTTO> riga_lotti, String codice_articolo, int quantita, String Deposito, Context context_orig, Method AggiornaLotti_ex, String Deposito_des, String Tipo_lotto, int id_ubicazione) {
        lotti_prec_ = riga_lotti;
        codice_articolo_ = codice_articolo;
        id_ubicazione_ = id_ubicazione;
        quantita_ = quantita;
        deposito_ = Deposito;
        context_orig_ = context_orig;
        AggiornaLotti_ex_ = AggiornaLotti_ex;
        deposito_des_ = Deposito_des;
        tipo_lotto_ = Tipo_lotto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the screen after the scanner returns, then passes the result and the code
        // field to Procedure.
        Disattivato = false;
        Procedure.onActivityResult_ex(null, txtcodice, requestCode, resultCode, data, this);
    }
    /**
     * Holds the open instance of this screen, statically, until Ripulisci2 clears it.
     */
    public static AppCompatActivity act = null;
    /**
     * Caller data set by CaricaParam; being static, it is shared by every instance of this screen.
     */
    public static ArrayList<RIGA_LOTTO> lotti_prec_;
    public static String codice_articolo_;
    public static int id_ubicazione_;
    public static int quantita_;
    public static String deposito_;
    public static Context context_orig_;
    public static Method AggiornaLotti_ex_;
    public static String deposito_des_;
    public static String tipo_lotto_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carico_lotti);
        act = this;
        Ripulisci();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("LOTTI/MATRIC. (" + codice_articolo_ + ")");
        btnannulla = (Button) findViewById(R.id.btnannulla);
        btnconferma = (Button) findViewById(R.id.btnconferma);
        tvquantita_letta = (TextView)findViewById(R.id.tvquantita_letta);
        tvquantita_lotti = (TextView)findViewById(R.id.tvquantita_lotti);
        elencoLotti = (ListView)findViewById(R.id.elencolotti);
        btnElimina = findViewById(R.id.btnElimina);
        txtDeposito = findViewById(R.id.txtDeposito);
        txtDeposito.setText(deposito_des_);
        txtcodice = findViewById(R.id.txtcodice);
        bt_scan = findViewById(R.id.bt_scan);

        // Today's date as dd/MM/yyyy, used as the creation date of lots entered on this screen.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        DataCorrente = data_sistema.format(c);

        bt_scan.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (Disattivato) {
                    return;
                }
                try {
                    Disattivato = true;
                    IntentIntegrator intentIntegrator = new IntentIntegrator(CaricoLotti.this);
                    Procedure.AvviaScan(intentIntegrator);
                    // Cleared as soon as the scan is launched, so the button is not left blocked
                    // while the scanner is open.
                    Disattivato = false;
                } catch (Exception Ex) {
                    Disattivato = false;
                    Toast.makeText(bt_scan.getContext(), "Errore: " + Ex.toString() + ".\n" + Ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtcodice.setOnEditorActionListener(Procedure.CodiceListener(txtcodice));

        tvquantita_letta.setText(String.valueOf(quantita_));
        lotti_finale = new ArrayList<RIGA_LOTTO>();
        // If filtering fails, the screen closes at once and the item click listener is never
        // attached.
        if (FiltroDati() == false) {
            Ritorna();
            return;
        }

        elencoLotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                if (Disattivato) {
                    return;
                }
                Disattivato = true;
                view.setSelected(true);
                // The adapter's idselected is what eliminariga deletes; -1 means no row is
                // selected.
                myCustomerAdapter.idselected = position;
                myCustomerAdapter.notifyDataSetChanged();
                Disattivato = false;
            }
        });
    }

    /**
     * Rebuilds lotti_finale from lotti_prec_ and sets ContaQuantita to the number of rows copied.
     * For example, three rows for the article at location 5 and one at location 7 give three
     * copies, and the label shows 3.
     */
    public boolean FiltroDati() {
        boolean ret = true;
        ContaQuantita = 0;
        try
        {
            lotti_finale.clear();
            // Sorts the caller's list in place; a null lotti_prec_ throws here, the catch runs and
            // false is returned.
            Collections.sort(lotti_prec_, (t1, t2) ->
                    t1.codice_articolo.compareTo(t2.codice_articolo));
            for (RIGA_LOTTO src : lotti_prec_) {
                if (src.codice_articolo.equals(codice_articolo_) && src.id_ubicazione == id_ubicazione_) {
                    // Copies keep the source's lot, date, stock figures and deposit, but always
                    // start with false, "0" and 0 in the fixed fields.
                    lotti_finale.add(new RIGA_LOTTO(codice_articolo_, src.lotto_matricola, src.data_creazione, false, src.esistenza, src.ordinato, src.impegnato, src.disponibilita, src.deposito, "0", 0, src.tipo_lotto, id_ubicazione_));
                    ContaQuantita++;
                }
            }
            Collections.sort(lotti_finale, (t1, t2) ->
                    t1.lotto_matricola.compareTo(t2.lotto_matricola));
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ret = false;
        }
        // The adapter is bound even after an error, so the list shows whatever rows were
        // collected.
        myCustomerAdapter = new LottoCreaAdapter(this, lotti_finale);
        elencoLotti.setAdapter(myCustomerAdapter);
        myCustomerAdapter.notifyDataSetChanged();
        tvquantita_lotti.setText(String.valueOf(ContaQuantita));
        return ret;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        ((FormBase)context_orig_).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }
    @Override
    public boolean CambiaConta(int Conta) {
        boolean ctrl = true;
        if (Conta <= quantita_) {
            ContaQuantita = Conta;
            tvquantita_lotti.setText(String.valueOf(Conta));
        }
        else {
            Toast.makeText(this, "Numero di Lotti/Matric. Caricati \nSUPERIORE alla Quantità LETTA.", Toast.LENGTH_SHORT).show();
            ctrl = false;
        }
        return ctrl;
    }

    public void Ritorna() {
        // The caller is kept aside first, as Ripulisci2 clears it.
        Context chiamante = context_orig_;
        try {
            Ripulisci();
            Ripulisci2();
            Procedure.FreeMem();
            finish();
        } catch (Exception Ex) {
            Toast.makeText(this, "Errore: " + Ex.toString() + ".\n" + Ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            // Re-enables the caller even if cleanup failed; any error here, such as a null caller,
            // is ignored.
            try {
                ((FormBase) chiamante).SetDisattivato(false);
            } catch (Exception x) {
            }
        }
    }

    public void SetDisattivato(boolean Disattivato_) {
        Disattivato = Disattivato_;
    }

    /**
     * Adds the typed or scanned code as a new lot after three duplicate checks, and resets the
     * field in every case.
     */
    public void inserisci(View v) throws NoSuchMethodException {
        if (Disattivato)
            return;
        Disattivato = true;
        String ricerca = txtcodice.getText().toString().trim();
        // Empty input skips all checks, but the field is still cleared and the flag reset below.
        if (ricerca.matches("")) {
        } else {
            try {
                // Codes are compared in upper case, so "abc " is checked and stored as "ABC".
                ricerca = ricerca.toUpperCase();
                boolean con_lotti = false;
                // The stream check needs API 24; on older versions con_lotti stays false and this
                // first check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final String finalRicerca = ricerca;
                    try {
                        con_lotti = lotti_finale.stream().filter(riga_lotto -> riga_lotto.lotto_matricola.equals(finalRicerca)).count() > 0;
                    } catch (Exception Ex) {
                        Toast.makeText(this, "Errore: " + Ex.toString() + ".\n" + Ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                if (!con_lotti) {
                    // Second check: the lot must not already be recorded for this article.
                    Boolean con_lotto = Procedure.CTRLEsistenzaLotto(codice_articolo_, ricerca, "", this, id_ubicazione_);
                    if (!con_lotto) {
                        long riga_presente_con_lotto = 0;
                        // Scans the whole lotti_prec_, whatever the article or location, for rows
                        // with the same lot number.
                        for (RIGA_LOTTO obj : lotti_prec_) if (obj.getLotto_matricola().equals(ricerca)) riga_presente_con_lotto++;
                        if (riga_presente_con_lotto == 0) {
                            // The row is added only when the count can grow, so the list and
                            // ContaQuantita stay in step.
                            if (CambiaConta(ContaQuantita + 1)) {
                                //CALCOLO anche id_ubicazione
                                lotti_finale.add(new RIGA_LOTTO(codice_articolo_, ricerca, DataCorrente, false, 0, 0, 0, 0, deposito_, "0", 0, tipo_lotto_, id_ubicazione_));
                            }
                        } else {
                            Toast.makeText(this, "Lotto/Matricola già presente \nper questo Articolo!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Lotto/Matricola GIÀ CARICATO!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Lotto/Matricola GIÀ PRESENTE\nnella Selezione Corrente!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Every error inside is caught above, so these steps always run and the flag is always
        // reset.
        myCustomerAdapter.notifyDataSetChanged();
        txtcodice.setText("");
        Disattivato = false;
    }

    //----------- ELIMINA RIGA -------------------------
    public void eliminariga(View view) {
        if (Disattivato) {
            return;
        }
        Disattivato = true;
        // Both early exits reset the flag themselves, because no dialog will be shown to reset it.
        if (lotti_finale.size() == 0) {
            Disattivato = false;
            Toast.makeText(this, "Non hai inserito nessun Lotto/Matricola!!!", Toast.LENGTH_LONG).show();
        } else {
            if (myCustomerAdapter.idselected == -1) {
                Disattivato = false;
                Toast.makeText(this, "Non hai selezionato nessun Lotto/Matricola!!!", Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Cancella riga");
                builder.setMessage("Sei sicuro di cancellare la riga del Lotto/Matric. " + lotti_finale.get(myCustomerAdapter.idselected).lotto_matricola + "?");
                builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Deletion is bound to the "SI" button even though it is set as the negative one.
                builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        lotti_finale.remove(myCustomerAdapter.idselected);
                        myCustomerAdapter.notifyDataSetChanged();
                        ContaQuantita--;
                        tvquantita_lotti.setText(String.valueOf(ContaQuantita));
                        // Selection is cleared, so deleting another row needs a new tap on the
                        // list.
                        myCustomerAdapter.idselected = -1;
                        dialog.dismiss();
                    }
                });
                // Runs after either button or a cancel, so the flag is reset however the dialog
                // closes.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Disattivato = false;
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void Annulla(View view) {
        if (Disattivato) {
            return;
        }
        // Stays set, since Ritorna finishes this activity and only re-enables the caller.
        this.Disattivato = true;
        Ritorna();
        return;
    }

    public void Conferma(View view) {
        if (Disattivato) {
            return;
        }
        this.Disattivato = true;
        // Nothing here resets Disattivato afterwards, so later taps are ignored unless
        // SetDisattivato(false) or onActivityResult clears it.
        Procedure.ConfermaLotti(this, lotti_finale, lotti_prec_, ContaQuantita, quantita_, AggiornaLotti_ex_, context_orig_, codice_articolo_, id_ubicazione_);
        return;
    }
}
