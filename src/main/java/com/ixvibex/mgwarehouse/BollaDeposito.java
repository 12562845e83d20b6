/*
 * An Android screen that collects a client and two distinct warehouses, then hands off to
 * BollaDepositoRighe. onCreate fills a client autocomplete and two warehouse spinners through
 * Procedure. Picking a client opens a confirmation dialog, and procediBD checks that confirmation
 * and the two warehouse codes before moving on. The Disattivato flag is a busy guard: each user
 * action sets it first and clears it when it finishes, fails or its dialog closes, so a second tap
 * in that window is ignored. The chosen client and warehouses go into public static fields, which
 * outlive this instance.
 */
package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class BollaDeposito extends AppCompatActivity implements FormBase {
    ImageButton btnBack;
    public ImageButton btnRefresh;
    AutoCompleteTextView clientetext;
    ArrayList<String> listaclienti = new ArrayList<>();
    /**
     * Name of the last confirmed client, written back into the text field when the user declines
     * or cancels the confirmation.
     */
    public String UltimoCliente="";
    /**
     * Set to 1 only by the dialog's confirming button; while it is 0, procediBD refuses to
     * continue.
     */
    public int confermaprocedi=0;
    public String clienteselected="";
    ArrayList<String> magazzino = null;
    /**
     * Busy flag. Handlers return at once while it is true, and each one sets it before doing its
     * work.
     */
    public boolean Disattivato=false;
    public ArrayAdapter<String> adapter = null;
    public ArrayAdapter<String> adaptermagazzino = null;
    /**
     * Set in onItemClick from the chosen name through Procedure.CercaCodice.
     */
    public static String cod_cliente_scelto;
    /**
     * Warehouse codes taken from the spinner labels in procediBD, while the magazzino_nome fields
     * keep the full labels.
     */
    public static String magscelto1 = "";
    public static String magscelto2 = "";

    public static String magazzino_nome1 = "";
    public static String magazzino_nome2 = "";

    public static Spinner spinnermagazzino1 = null;
    public static Spinner spinnermagazzino2 = null;

    /**
     * Calling activity, stored by Show. It is used to re-enable that caller and is cleared in
     * Ritorna.
     */
    public static AppCompatActivity context_orig=null;

    public static void Show(AppCompatActivity context)
    {
        context_orig= context;
        Intent intent = new Intent(context, BollaDeposito.class);
        context.startActivity(intent);
    }

    @Override
    public void SetDisattivato(boolean Disattivato_) {Disattivato=Disattivato_;}

    @Override
    public void inserisci(View view) throws NoSuchMethodException {}

    /**
     * Left empty, so the system back key does nothing; the screen is left only through
     * onBackPressed_ex, which goes to Ritorna.
     */
    @Override
    public void onBackPressed() {
    }

    public void onBackPressed_ex(View view) {

        if (Disattivato) {return;}
        Disattivato = true;

        Ritorna();
    }

    @Override
    public void Ritorna()
    {
        try
        {
            // Adapters are detached from the static spinners before the lists behind them are
            // emptied, so the widgets keep no data from this instance.
            if (spinnermagazzino1 != null) {spinnermagazzino1.setAdapter(null);}
            if (spinnermagazzino2 != null) {spinnermagazzino2.setAdapter(null);}
            if (magazzino != null) {magazzino.clear();magazzino=null;}
            if (adapter != null) {adapter.clear(); adapter = null;}

            context_orig=null;
            Procedure.CONTESTO.FunzioneCorrente="";
            Procedure.FreeMem();

            finish();
        }
        catch (Exception e)
        {
            // On failure the busy flag is cleared again, so the user can retry going back.
            Disattivato=false;
            Toast.makeText(this,"Errore: "+e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolla_deposito);

        Procedure.CONTESTO.FunzioneCorrente="BD";

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.DDT_DEPOSITO);

        btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {RefreshForm();}
        });
        btnBack = findViewById(R.id.btnBack);

        // listaclienti is passed to Procedure with kind "C" before the autocomplete adapter wraps
        // that same list.
        Procedure.caricaNominativi("C",listaclienti,this);
        adapter = new ArrayAdapter
                (this,android.R.layout.select_dialog_item,listaclienti);
        clientetext = (AutoCompleteTextView)findViewById(R.id.clientetext);
        // Suggestions appear after the first typed character.
        clientetext.setThreshold(1);
        clientetext.setAdapter(adapter);
        clientetext.setTextColor(Color.RED);

        magazzino = Procedure.CaricaMagazzini(this);
        spinnermagazzino1 = (Spinner)findViewById(R.id.spinnermagazzino1);
        spinnermagazzino2 = (Spinner)findViewById(R.id.spinnermagazzino2);
        adaptermagazzino = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,magazzino);
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share one adapter and therefore one list of warehouses.
        spinnermagazzino1.setAdapter(adaptermagazzino);
        spinnermagazzino2.setAdapter(adaptermagazzino);

        clientetext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {
                if (Disattivato) {return;}
                // The flag stays set until the confirmation dialog closes, when its dismiss
                // listener clears it.
                Disattivato = true;

                Object item = parent.getItemAtPosition(index);
                clienteselected = item.toString();
                cod_cliente_scelto= Procedure.CercaCodice(clienteselected,"C",clientetext.getContext());

                smsDomandaConferma(clienteselected+" ("+cod_cliente_scelto+")");

            }
        });
        // Only the first spinner is moved to the position from Procedure.GetMagazzinoSalvato; the
        // second starts on its first item.
        spinnermagazzino1.setSelection(Procedure.GetMagazzinoSalvato(magazzino));

    }


    public View onCreatePanelView (int featureId)
    {
        // Re-enables the calling screen whenever this panel view is built.
        if (context_orig != null) ((FormBase)context_orig).SetDisattivato(false); //Elemento che serve per ritornare indietro
        return super.onCreatePanelView(featureId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options-menu item opens MainActivity, whatever the item is.
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(myIntent, 0);
        return true;
    }

    public void smsDomandaConferma(String cliente_long)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Conferma Cliente");
        builder.setMessage("Sei sicuro di voler procedere con il Cliente "+cliente_long+" ?");
        // The positive button is labelled "NO" and rejects the client; the negative button,
        // labelled "SI", accepts it.
        builder.setPositiveButton("NO",   new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clientetext.setText(UltimoCliente);
                confermaprocedi = 0;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("SI",   new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confermaprocedi = 1;
                UltimoCliente = clienteselected;
                dialog.dismiss();
            }
        });
        // A cancel (back key or touch outside) counts as a refusal, like "NO".
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clientetext.setText(UltimoCliente);
                confermaprocedi = 0;
                dialog.dismiss();
            }
        });
        // Runs after every way the dialog can close, so the busy flag set in onItemClick is always
        // cleared.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Disattivato=false;
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void procediBD(View view) {
        if (Disattivato) {return;}
        Disattivato = true;

        if (confermaprocedi == 0) {
            Toast.makeText(this, "Bisogna Indicare il Cliente!!", Toast.LENGTH_SHORT).show();
            Disattivato=false;
            return;
        }

        // The same labels are saved in full in magazzino_nome1 and 2, while magscelto1 and 2 are
        // reduced to codes below.
        magscelto1 = String.valueOf(spinnermagazzino1.getSelectedItem());
        magscelto2 = String.valueOf(spinnermagazzino2.getSelectedItem());

        magazzino_nome1 = String.valueOf(spinnermagazzino1.getSelectedItem());
        magazzino_nome2 = String.valueOf(spinnermagazzino2.getSelectedItem());

        // The code is the text after the "(.." marker with ")" removed. For example "Centrale
        // (..M01)" gives "M01". If there is no marker, indexOf returns -1, so the text is cut from
        // index 2: "ABCD" gives "CD".
        magscelto1=magscelto1.substring(magscelto1.indexOf("(..")+3).replace(")","");
        magscelto2=magscelto2.substring(magscelto2.indexOf("(..")+3).replace(")","");

        // The codes are compared, not the full labels, so the same code under two different labels
        // is still rejected.
        if (magscelto1.equals(magscelto2))
        {
            Toast.makeText(this, "I Magazzini devono essere Differenti!", Toast.LENGTH_LONG).show();
            Disattivato = false;
            return;
        }

        // Disattivato stays true here, so this screen ignores further taps after the next one
        // opens.
        BollaDepositoRighe.Show(this);

    }

    private void RefreshForm() {
        if (Disattivato) {return;}
        Disattivato = true;

        try {
            UltimoCliente = "";
            confermaprocedi = 0;
            clienteselected = "";
            clientetext.setText("");
            // The spinners are detached before their adapter is cleared and replaced below.
            spinnermagazzino1.setAdapter(null);
            spinnermagazzino2.setAdapter(null);
            listaclienti.clear();
            adapter.notifyDataSetChanged();
            // A new adapter, as the filter of the old one keeps its own copy of the names it first had.
            adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,listaclienti);
            clientetext.setAdapter(adapter);
            adaptermagazzino.notifyDataSetChanged();
            // magazzino is reassigned to a new list, while the old adapter still wraps the
            // previous one until it is replaced.
            magazzino = Procedure.CaricaMagazzini(this);

            // listaclienti is loaded again after the new adapter already wraps it, which is why
            // notifyDataSetChanged follows.
            Procedure.caricaNominativi("C",listaclienti,this);
            adapter.notifyDataSetChanged();

            adaptermagazzino.clear();
            adaptermagazzino=null;
            adaptermagazzino = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,magazzino);
            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnermagazzino1.setAdapter(adaptermagazzino);
            spinnermagazzino2.setAdapter(adaptermagazzino);
            adaptermagazzino.notifyDataSetChanged();
            // Both spinners go back to the first item, unlike onCreate, which restores the saved
            // warehouse for the first one.
            spinnermagazzino1.setSelection(0);
            spinnermagazzino2.setSelection(0);
            clientetext.requestFocus();
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Procedure.MessaggioSys(this,"ERRORE","Errore: "+e.toString()+".\n"+e.getMessage());
        }

        // Reached after success and after a caught error alike, so the form never stays locked.
        Disattivato = false;
    }




}
