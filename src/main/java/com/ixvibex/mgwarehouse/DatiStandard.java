/*
 * Edits the app's standard settings: onCreate fills the spinners (fixed lists, plus warehouses and
 * price lists from Procedure) and the fields with defaults, then overlays saved values when
 * ParmStandard.Leggi_config returns true. spinnerConfigurazione switches between the linear_inv
 * and linear_std panels. The click handlers stop rettifica calculation from being on together with
 * location handling or the PR inventory type. salva writes 22 values, one per line, to a private
 * file and then calls Leggi_config again. Only a clean save or annulla reaches chiudi, which
 * empties lists and adapters and finishes.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DatiStandard extends AppCompatActivity {

    /**
     * Launching activity stored by Show; it is static so that the new instance's onCreatePanelView
     * can reach it. It stays null if this activity is started any other way.
     */
    public static AppCompatActivity context_orig = null;
    public EditText txtGGInventario, txtSezBC, txtSezOC, txtSezOX, txtSezPR, txtSezPX, txtSezBF, txtSezBD, txtSezIN, txtCarSplitting;
    public Spinner spinner_magazzino, spinnerlis_inv, spinnerlis_def, spinnertipo_inv;
    public CheckBox chkNoEticINV, chkNoEticBF, chkNoEticBC, chkGesUbic, chkOFnoBF, chkGesLotti, chkGesEtichette,chkCalcoli_inv;
    private LinearLayout linear_inv, linear_std;
    public Spinner spinnerConfigurazione;
    /**
     * Holds only 0 or 3: it is 3 while the inventory type at position 3 (..PR) is selected,
     * otherwise 0. ClickCheckRettificaInv reads it to refuse rettifica calculation.
     */
    public int selectedinv = 0;

    public ArrayList<String> elencoconfig = null;
    ArrayAdapter<String> adapterconfig = null;
    /**
     * True until spinnerConfigurazione's first onItemSelected, which Android delivers for the
     * initial selection. That call is absorbed, so the panels keep the visibility the layout gives
     * them.
     */
    public boolean startup = true;

    ArrayList<String> listatipi = new ArrayList<String>();
    ArrayList<String> listalistini = new ArrayList<String>();
    ArrayAdapter<String> adaptertipi = null,adaptermagazzino = null,adapterlistini = null;
    ArrayList<String> listamagazzini = new ArrayList<String>();
    /**
     * salva overwrites this private file in MODE_PRIVATE, so each save replaces the whole file
     * rather than appending to it.
     */
    private String nome_file = "config_standard.txt";

    /**
     * Stores the caller in context_orig before starting this activity, so onCreatePanelView can
     * later call SetDisattivato(false) on it. The caller must therefore implement FormBase.
     */
    public static void Show(AppCompatActivity context) {
        context_orig = context;
        Intent intent = new Intent(context, DatiStandard.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, and the Up arrow is disabled in onCreate. The screen therefore leaves
        // only through chiudi, reached from a successful salva or from annulla.
        ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dati_standard);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Param. Standard");

        chkCalcoli_inv = (CheckBox) findViewById(R.id.chkCalcoli_inv);
        txtGGInventario = (EditText) findViewById(R.id.txtGGInventario);
        txtSezBC = (EditText) findViewById(R.id.txtSezBC);
        txtSezOC = (EditText) findViewById(R.id.txtSezOC);
        txtSezOX = (EditText) findViewById(R.id.txtSezOX);
        txtSezPR = (EditText) findViewById(R.id.txtSezPR);
        txtSezPX = (EditText) findViewById(R.id.txtSezPX);
        txtSezBF = (EditText) findViewById(R.id.txtSezBF);
        txtSezBD = (EditText) findViewById(R.id.txtSezBD);
        txtSezIN = (EditText) findViewById(R.id.txtSezIN);
        txtCarSplitting = (EditText) findViewById(R.id.txtCarSplitting);
        chkNoEticINV = (CheckBox) findViewById(R.id.chkNoEticINV);
        chkNoEticBF = (CheckBox) findViewById(R.id.chkNoEticBF);
        chkNoEticBC = (CheckBox) findViewById(R.id.chkNoEticBC);
        chkGesUbic = (CheckBox) findViewById(R.id.chkGesUbic);
        chkOFnoBF = (CheckBox) findViewById(R.id.chkOFnoBF);
        chkGesLotti = (CheckBox) findViewById(R.id.chkGesLotti);
        chkGesEtichette = (CheckBox) findViewById(R.id.chkGesEtichette);

        //CARICO LA LISTA TIPOINV IN SPINNER.
        spinnertipo_inv = (Spinner) findViewById(R.id.spinnertipo_inv);
        // Each entry's index is what the saved type code maps to further down (CL 0, IN 1, IC 2,
        // PR 3). The type listener treats position 3 specially.
        listatipi.add(0, "Carico Lavorazione (..CL)");
        listatipi.add(1, "Inventario Annuale (..IN)");
        listatipi.add(2, "Rettifica Carico (..IC)");
        listatipi.add(3, "Inventario Anticipato (..PR)");
        adaptertipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listatipi);

        adaptertipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertipo_inv.setAdapter(adaptertipi);

        //CARICO I MAGAZZINI
        spinner_magazzino = (Spinner) findViewById(R.id.spinner_magazzino);

        listamagazzini = Procedure.CaricaMagazzini(this);

        // ArrayAdapter uses the list passed to it as its backing data, so chiudi clearing
        // listamagazzini also empties this adapter.
        adaptermagazzino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listamagazzini);
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_magazzino.setAdapter(adaptermagazzino);

        //CARICO I LISTINI
        spinnerlis_inv = (Spinner) findViewById(R.id.spinnerlis_inv);
        spinnerlis_def = (Spinner) findViewById(R.id.spinnerlis_def);

        listalistini = Procedure.CaricaListini(this);
        adapterlistini = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listalistini);

        adapterlistini.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerlis_inv.setAdapter(adapterlistini);
        // One adapter serves both price-list spinners, so they always offer the same entries.
        spinnerlis_def.setAdapter(adapterlistini);

        //SET DI DEFAULT
        txtGGInventario.setText("");
        // These are the values that remain when Leggi_config returns false: empty fields, the
        // first entry in each spinner, and all flags off except rettifica calculation, which
        // starts on.
        spinnertipo_inv.setSelection(0);
        spinner_magazzino.setSelection(0);
        spinnerlis_inv.setSelection(0);
        spinnerlis_def.setSelection(0);

        txtSezBC.setText("");
        txtSezOC.setText("");
        txtSezOX.setText("");
        txtSezPR.setText("");
        txtSezPX.setText("");
        txtSezBF.setText("");
        txtSezBD.setText("");
        txtSezIN.setText("");
        txtCarSplitting.setText("");
        chkNoEticINV.setChecked(false);
        chkNoEticBC.setChecked(false);
        chkGesUbic.setChecked(false);
        chkOFnoBF.setChecked(false);
        chkGesLotti.setChecked(false);
        chkGesEtichette.setChecked(false);
        chkNoEticBF.setChecked(false);
        chkCalcoli_inv.setChecked(true);

        // Saved values override the defaults only when Leggi_config returns true. Each flag counts
        // as checked only for "1" and as unchecked for anything else, and an unknown type code
        // falls back to position 0.
        boolean leggi = ParmStandard.Leggi_config ();
        if(leggi) {
            if (ParmStandard.CalcoloRetifica.equals("1"))
                chkCalcoli_inv.setChecked(true);
            else
                chkCalcoli_inv.setChecked(false);

            txtGGInventario.setText(ParmStandard.GGInventario);

            if (ParmStandard.TipoInventario.equals("CL"))
                spinnertipo_inv.setSelection(0);
            else if (ParmStandard.TipoInventario.equals("IN"))
                spinnertipo_inv.setSelection(1);
            else if (ParmStandard.TipoInventario.equals("IC"))
                spinnertipo_inv.setSelection(2);
            else if (ParmStandard.TipoInventario.equals("PR"))
                spinnertipo_inv.setSelection(3);
            else
                spinnertipo_inv.setSelection(0);

            // The Procedure helpers return the spinner index of the saved price lists and
            // warehouse within the lists loaded above.
            spinnerlis_inv.setSelection(Procedure.GetListinoINV(listalistini));
            spinnerlis_def.setSelection(Procedure.GetListinoDEF(listalistini));

            spinner_magazzino.setSelection(Procedure.GetMagazzinoSalvato(listamagazzini));

            txtSezBC.setText(ParmStandard.SezBC);
            txtSezOC.setText(ParmStandard.SezOC);
            txtSezOX.setText(ParmStandard.SezOX);
            txtSezPR.setText(ParmStandard.SezPR);
            txtSezPX.setText(ParmStandard.SezPX);
            txtSezBF.setText(ParmStandard.SezBF);
            txtSezBD.setText(ParmStandard.SezBD);
            txtSezIN.setText(ParmStandard.SezIN);
            txtCarSplitting.setText(ParmStandard.SplitCarART);

            if (ParmStandard.NoEticINV.equals("1"))
                chkNoEticINV.setChecked(true);
            else
                chkNoEticINV.setChecked(false);
            if (ParmStandard.NoEticBF.equals("1"))
                chkNoEticBF.setChecked(true);
            else
                chkNoEticBF.setChecked(false);
            if (ParmStandard.NoEticBC.equals("1"))
                chkNoEticBC.setChecked(true);
            else
                chkNoEticBC.setChecked(false);
            if (ParmStandard.GesUbicazioni.equals("1")) {
                chkGesUbic.setChecked(true);
            } else {
                chkGesUbic.setChecked(false);
            }
            if (ParmStandard.CreaOfnoBF.equals("1")) {
                chkOFnoBF.setChecked(true);
            } else {
                chkOFnoBF.setChecked(false);
            }
            if (ParmStandard.GesLotti.equals("1")) {
                chkGesLotti.setChecked(true);
            } else {
                chkGesLotti.setChecked(false);
            }
            if (ParmStandard.GesEtichette.equals("1")) {
                chkGesEtichette.setChecked(true);
            } else {
                chkGesEtichette.setChecked(false);
            }
        }

        linear_inv = (LinearLayout) findViewById(R.id.linear_inv);
        linear_std = (LinearLayout) findViewById(R.id.linear_std);
        spinnerConfigurazione = (Spinner) findViewById(R.id.spinnerConfigurazione);
        //CARICO L'ELENCO DELLE CONFIGURAZIONI
        elencoconfig = new ArrayList<String>();
        elencoconfig.add(0, "Dati Inventario (..INV)");
        elencoconfig.add(1, "Dati Standard (..STD)");
        adapterconfig = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elencoconfig);
        adapterconfig.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerConfigurazione.setAdapter(adapterconfig);

        spinnerConfigurazione.setSelection(0);

        // The listener is registered after the restore, so Android's initial selection callback
        // also runs it. If the saved type is PR, the toast appears and rettifica calculation is
        // cleared as soon as the screen opens.
        spinnertipo_inv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Switching to position 3 unchecks rettifica calculation. Switching away from it
                // only resets selectedinv and leaves the checkbox as it is.
                if (position == 3) {
                    selectedinv = 3;
                    Toast.makeText(getApplicationContext(), "Con il tipo inventario PRI non puoi eseguire il calcolo di rettifica! ", Toast.LENGTH_SHORT).show();
                    chkCalcoli_inv.setChecked(false);
                } else {
                    selectedinv = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerConfigurazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

                // The shown item's text is turned white on every call, before this check. The
                // first call only clears startup. Later calls take the INV or STD suffix code via
                // GetValList, show the matching panel (neither for any other code), hide the
                // keyboard and copy the code into Procedure.CONTESTO.FunzioneCorrente.
                if (startup == false) {
                    String selectedconfig = elencoconfig.get(position);
                    String tipconfig = Procedure.GetValList(selectedconfig);

                    if (tipconfig.equals("INV")) {
                        linear_inv.setVisibility(View.VISIBLE);
                        linear_std.setVisibility(View.GONE);
                        Procedure.hideKeyboardFrom(view.getContext(), view);
                    } else if (tipconfig.equals("STD")) {
                        linear_inv.setVisibility(View.GONE);
                        linear_std.setVisibility(View.VISIBLE);
                        Procedure.hideKeyboardFrom(view.getContext(), view);
                    } else {
                        linear_inv.setVisibility(View.GONE);
                        linear_std.setVisibility(View.GONE);
                        Procedure.hideKeyboardFrom(view.getContext(), view);
                    }
                    //TRASFERISCO LA SCELTA NELLO STATO DEL PROGRAMMA
                    Procedure.CONTESTO.FunzioneCorrente = tipconfig;
                } else {
                    startup = false;
                }
            }

            @Override
            public void onNothingSelected (AdapterView < ? > parent){
                // With nothing selected, both panels are hidden.
                linear_inv.setVisibility(View.GONE);
                linear_std.setVisibility(View.GONE);
                Procedure.hideKeyboardFrom(parent.getContext(), parent);
            }
        });
    }

    /**
     * Runs every time a panel view is created and re-enables the launching form, when there is
     * one (none when the system restarts this screen in a new process).
     */
    @Override
    public View onCreatePanelView(int featureId) {

        // The cast throws ClassCastException if the launching activity does not implement
        // FormBase.
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    public void salva(View view) throws IOException {
        // Assigned only once openFileOutput succeeds. If opening fails it stays null, so the
        // finally block neither closes the stream nor calls Leggi_config.
        FileOutputStream outputStreamWriter = null;
        // Set by any failure while writing, closing or calling Leggi_config; it decides whether
        // the screen closes or stays open.
        boolean con_errori = false;

        // Writes 22 lines in a fixed order: rettifica flag, inventory days, inventory type,
        // inventory price list, default price list, warehouse, the eight Sez fields BC, OC, OX,
        // PR, PX, BF, BD, IN, the splitting character, and then seven flags: NoEticINV, NoEticBF,
        // NoEticBC, GesUbic, OFnoBF, GesLotti, GesEtichette. Every flag is written as "1" or "0".
        try {
            // MODE_PRIVATE truncates the file, so a failure partway through leaves only the lines
            // written so far.
            outputStreamWriter = openFileOutput(nome_file, MODE_PRIVATE);

            //SALVATAGGIO
            if (chkCalcoli_inv.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());

            //SALVATAGGIO
            outputStreamWriter.write((txtGGInventario.getText().toString() + "\n").getBytes());
            String tipoinvsel = Procedure.GetValList(String.valueOf(spinnertipo_inv.getSelectedItem()));
            outputStreamWriter.write((tipoinvsel + "\n").getBytes());
            String ListinoINVsel =  Procedure.GetValList(String.valueOf(spinnerlis_inv.getSelectedItem()));
            // At position 0 an empty line is written instead of the value, but it is still one
            // line, so every later value keeps its place.
            if (spinnerlis_inv.getSelectedItemPosition() != 0) {
                outputStreamWriter.write((ListinoINVsel + "\n").getBytes());
            }
            else {
                outputStreamWriter.write(("\n").getBytes());
            }

            String ListinoDEFsel = Procedure.GetValList(String.valueOf(spinnerlis_def.getSelectedItem()));
            if (spinnerlis_def.getSelectedItemPosition() != 0) {
                outputStreamWriter.write((ListinoDEFsel + "\n").getBytes());
            }
            else {
                outputStreamWriter.write(("\n").getBytes());
            }

            String magazzinosel = Procedure.GetValList(String.valueOf(spinner_magazzino.getSelectedItem()));
            outputStreamWriter.write((magazzinosel + "\n").getBytes());
            outputStreamWriter.write((txtSezBC.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezOC.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezOX.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezPR.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezPX.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezBF.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezBD.getText().toString() + "\n").getBytes());
            outputStreamWriter.write((txtSezIN.getText().toString() + "\n").getBytes());

            outputStreamWriter.write((txtCarSplitting.getText().toString() + "\n").getBytes());

            if (chkNoEticINV.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkNoEticBF.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkNoEticBC.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkGesUbic.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkOFnoBF.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkGesLotti.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());
            if (chkGesEtichette.isChecked())
                outputStreamWriter.write(("1" + "\n").getBytes());
            else
                outputStreamWriter.write(("0" + "\n").getBytes());

            outputStreamWriter.flush();
        } catch (IOException e) {
            // IOException and every other exception are handled the same way: logged, shown
            // through Procedure.MessaggioSys and recorded in con_errori.
            Log.e("Configurazione APP", "Errore: " + e.getMessage());
            Procedure.MessaggioSys(this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
            con_errori = true;
        } catch (Exception e) {
            Log.e("Configurazione APP", "Errore: " + e.getMessage());
            Procedure.MessaggioSys(this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
            con_errori = true;
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                    // Called only after close has succeeded; an exception from either call also
                    // counts as a failed save.
                    ParmStandard.Leggi_config ();
                }
                catch (Exception e) {
                    Log.e("Configurazione APP", "Errore: " + e.getMessage());
                    Procedure.MessaggioSys(this, "ERRORE", "Errore: " + e.toString() + ".\n" + e.getMessage());
                    con_errori = true;
                }
            }
        }

        // On success the screen closes. On failure it stays open with the user's edits still in
        // the fields, so they can retry or cancel.
        if(con_errori == false) {
            Toast.makeText(this, "CONFIGURAZIONE SALVATA", Toast.LENGTH_SHORT).show();
            chiudi();
        }
        else
            Toast.makeText(this, "OPERAZIONE ANNULLATA!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Discards the edits simply by writing nothing, then closes through the same cleanup as a
     * successful save.
     */
    public void annulla(View view) {
        Toast.makeText(this, "MODIFICHE ANNULLATE", Toast.LENGTH_SHORT).show();
        chiudi();
    }

    /**
     * When rettifica is turned on while location handling is on, or while type position 3 is
     * selected, this box is unchecked again. The two settings therefore never stay on together.
     */
    public void ClickCheckRettificaInv(View view){
        //CONTROLLO COMPATIBILITA' DELLA SELEZIONE
        if (chkGesUbic.isChecked()&&chkCalcoli_inv.isChecked()){
            Toast.makeText(this, "Non puoi attivare in contemporanea la gestione ubicazioni e il calcolo rettifica!", Toast.LENGTH_SHORT).show();
            chkCalcoli_inv.setChecked(false);
        }
        if (selectedinv == 3 && chkCalcoli_inv.isChecked()){
            Toast.makeText(this, "Calcolo di rettifica non ammesso con il tipo inventario PRI", Toast.LENGTH_SHORT).show();
            chkCalcoli_inv.setChecked(false);
        }

    }

    /**
     * Mirrors ClickCheckRettificaInv, but here the location box is the one unchecked, so whichever
     * box the user clicked last is the one that gives way.
     */
    public void ClickCheckGestioneUbic(View view){
    //CONTROLLO COMPATIBILITA' DELLA SELEZIONE
        if (chkGesUbic.isChecked()&&chkCalcoli_inv.isChecked()){
            Toast.makeText(this, "Non puoi attivare in contemporanea la gestione ubicazioni e il calcolo rettifica!", Toast.LENGTH_SHORT).show();
            chkGesUbic.setChecked(false);
        }

    }

    public void ClickCheckCreaOFnoBF(View view){
                if(chkOFnoBF.isChecked())
            chkOFnoBF.setChecked(true);
        else
            chkOFnoBF.setChecked(false);

    }

    public void ClickCheckGesLotti(View view){
        if(chkGesLotti.isChecked())
            chkGesLotti.setChecked(true);
        else
            chkGesLotti.setChecked(false);

    }

    public void ClickGesEtichette(View view){
        if(chkGesEtichette.isChecked())
            chkGesEtichette.setChecked(true);
        else
            chkGesEtichette.setChecked(false);

    }


    /**
     * The spinners drop their adapters first, so they are no longer observing when the backing
     * lists and adapters are emptied and nulled. After that Procedure.FreeMem runs and finish ends
     * the activity.
     */
    private void chiudi(){

        //ELIMINAZIONE COMPLETA DEGLI ADAPTER PER LO SVUOTAMENTO DELLA MEMORIA
        if(spinnertipo_inv!=null)
            spinnertipo_inv.setAdapter(null);
        if(spinnerConfigurazione!=null)
            spinnerConfigurazione.setAdapter(null);
        if(spinner_magazzino!=null)
            spinner_magazzino.setAdapter(null);
        if(spinnerlis_inv!=null)
            spinnerlis_inv.setAdapter(null);
        if(spinnerlis_def!=null)
            spinnerlis_def.setAdapter(null);
        if(listatipi!=null)
        {
            // Clearing the list also empties the adapter built on it, so the later
            // adaptertipi.clear() finds nothing left to remove.
            listatipi.clear();
            listatipi=null;
        }

        if(listamagazzini!=null)
        {
            listamagazzini.clear();
            listamagazzini=null;
        }

        if(listalistini!=null)
        {
            listalistini.clear();
            listalistini=null;
        }

        if(adaptertipi!=null)
        {
            adaptertipi.clear();
            adaptertipi=null;
        }

        if(adaptermagazzino!=null)
        {
            adaptermagazzino.clear();
            adaptermagazzino=null;
        }

        if(adapterlistini!=null)
        {
            adapterlistini.clear();
            adapterlistini=null;
        }

        Procedure.FreeMem();

        //CHIUSURA ATTIVITA
        finish();

    }

}
