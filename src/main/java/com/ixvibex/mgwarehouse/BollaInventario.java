/*
 * Collects the header of an inventory document (warehouse, inventory type, date, sezionale, note,
 * an optional adjustment check date and label-load mode), validates it and opens
 * BollaInventarioRighe. Show stores the calling activity and starts this one. onCreate fills the
 * spinners and defaults from ParmStandard, and listeners keep the check boxes, the start-date
 * field and the note consistent with the chosen type. procediINV copies the validated values into
 * the public static fields before opening the rows screen. The Disattivato flag makes back,
 * proceed and refresh ignore taps while one of them is running, and Ritorna releases adapters,
 * clears the function marker and finishes.
 */
package com.ixvibex.mgwarehouse;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BollaInventario extends AppCompatActivity implements FormBase {

    /**
     * The spinners are static, so Ritorna detaches their adapters through these shared references.
     */
    public static Spinner spinnermagazz_inv;
    public static Spinner spinnertipo_inv;
    public static CheckBox chkCaricoEtichette;
    /**
     * The static strings from here to DataControllo are filled by procediINV just before
     * BollaInventarioRighe opens, and they keep their last values across instances of this screen.
     */
    public static String magazzinosel = "";
    /**
     * Set in onCreate from ParmStandard.TipoInventario ("CL" when empty), then overwritten in
     * procediINV with the code taken from the chosen spinner entry.
     */
    public static String tipoinvsel = "";
    public static String flag_retifica = "";
    public static String notainv = "";
    public static String magazzino_nome = "";
    /**
     * Never left blank by procediINV: an empty sezionale field becomes "1".
     */
    public static String sezionale = "1";
    public static String Datainventario = "";
    /**
     * "S" when the adjustment check box is ticked at proceed time, otherwise "N".
     */
    public static String Calcoli = "N";
    /**
     * Empty unless the check box is ticked and a real date was entered; a literal DD/MM/YYYY
     * placeholder is also turned into "".
     */
    public static String DataControllo="";
    /**
     * The caller from Show; onCreatePanelView casts it to FormBase, so every caller must implement
     * FormBase. It is null when the system starts this activity in a new process.
     */
    public static AppCompatActivity context_orig=null;
/**
 * Keeps the caller in context_orig before starting the activity, so onCreatePanelView can reach it
 * later.
 */
public static void Show(AppCompatActivity context)
{
    context_orig =context;
    Intent intent = new Intent(context, BollaInventario.class);
    context.startActivity(intent);
}

    public ImageButton btnRefresh;
    ImageButton btnBack;
    EditText txtData;
    TextView txtnotadoc;
    EditText txtSezionale;
    TextView txtSezionale_txt;
    CheckBox chkCalcoli;
    TextView chkCalcoli_txt;
    EditText txtDataInizInventario;
    ArrayList<String> listamagazzino= new ArrayList<>();
    ArrayList<String> listatipi= new ArrayList<>();
    ArrayAdapter<String> adaptermagazzino=null;
    ArrayAdapter<String> adaptertipi=null;
    /**
     * Only 3 (the fourth entry, PR) or 0 (any other entry); ClickCheckRettifica and
     * ClickCheckEtichetta read it to decide whether the note and check box may be set.
     */
    public int selectedinv = 0; //3= PR - 0=inventario
    ArrayList<String> magazzino = null;
    /**
     * Busy flag set at the start of onBackPressed_ex, procediINV and RefreshForm so a repeated tap
     * returns at once; it is reset on each validation failure and by SetDisattivato.
     */
    public boolean Disattivato = false;
    /**
     * Shared by both date pickers, so either dialog opens on the date last picked in either field,
     * or on today before any pick.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Formatting watcher on the start-date field; the code removes it before clearing the field in
     * code and re-adds it afterwards, so the clearing does not pass through it.
     */
    TextWatcher tw2 = null;
    TextWatcher tw = null;
    TextView spinnertipo_inv_txt;

    /**
     * The system back key does nothing; onBackPressed_ex is the way out, and it goes through
     * Ritorna.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void SetDisattivato(boolean Disattivato_) {

        Disattivato = Disattivato_;
    }

    /**
     * Sets the flag before Ritorna so a second tap during cleanup is ignored; Ritorna clears it
     * again only if cleanup throws.
     */
    public void onBackPressed_ex(View v) {
        if (Disattivato == true)
        {
            return;
        }
        Disattivato=true;
        Ritorna();
    }

    @Override
    public void Ritorna() {

        // Adapters are detached from the spinners before their lists are cleared and dropped. On
        // an exception the flag is reset and the screen stays open, so the user can try again.
        try {
            if (spinnermagazz_inv!=null) {
                spinnermagazz_inv.setAdapter(null);
            }
            if (spinnertipo_inv!=null) {
                spinnertipo_inv.setAdapter(null);
            }
            if (listamagazzino != null) {
                listamagazzino.clear();
                listamagazzino=null;
            }
            if (listatipi!=null) {
                listatipi.clear();
                listatipi=null;
            }

            if (adaptermagazzino!=null) {
                adaptermagazzino.clear();
                adaptermagazzino=null;
            }

            if (adaptertipi!=null) {
                adaptertipi.clear();
                adaptertipi=null;
            }
            // Undoes the "INV" marker set in onCreate before the screen is finished.
            Procedure.CONTESTO.FunzioneCorrente = "";
            Procedure.FreeMem();
            this.finish();
        }
        catch(Exception ex){
            Disattivato = false;
            Toast.makeText(this, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolla_inventario);

        // Marks the current function as "INV" for as long as this screen is open.
        Procedure.CONTESTO.FunzioneCorrente = "INV";
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.INVENTARIO);
        spinnermagazz_inv = (Spinner) findViewById(R.id.spinnermagazz_inv);
        spinnertipo_inv = (Spinner) findViewById(R.id.spinnertipo_inv);
        chkCalcoli=(CheckBox)findViewById(R.id.chkCalcoli);
        chkCaricoEtichette=(CheckBox) findViewById(R.id.chkCaricoEtichette);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshForm();
            }
        });
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        txtData = findViewById(R.id.txtData);
        tw = Procedure.DataFormat(txtData);
        txtData.addTextChangedListener(tw);
        txtnotadoc=(TextView)findViewById(R.id.txtnotadoc);
        txtDataInizInventario=findViewById(R.id.txtDataInizInventario);
        tw2 = Procedure.DataFormat(txtDataInizInventario);
        txtDataInizInventario.addTextChangedListener(tw2);
        txtSezionale=(EditText)findViewById(R.id.txtSezionale);

        // The sezionale comes from ParmStandard.SezIN and falls back to "1" when that is empty;
        // RefreshForm repeats the same rule.
        if (ParmStandard.SezIN.equals("")==false)
        {
            txtSezionale.setText(ParmStandard.SezIN);
        }
        else {
            txtSezionale.setText("1");
        }
        txtSezionale_txt=findViewById(R.id.txtSezionale_txt);
        chkCalcoli_txt=findViewById(R.id.chkCalcoli_txt);
        spinnertipo_inv_txt = findViewById(R.id.spinnertipo_inv_txt);

        magazzino = Procedure.CaricaMagazzini(this);
        adaptermagazzino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, magazzino);
        adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermagazz_inv.setAdapter(adaptermagazzino);
        // The order of these four entries fixes positions 0 to 3. The selection code below and the
        // listener test for position 3 both depend on it, so reordering breaks both.
        this.listatipi.add(0,"Carico Lavorazione (..CL)"); //--> se seleziono CL TIPOINVETARIO=CL
        this.listatipi.add(1,"Inventario Annuale (..IN)"); //--> se seleziono IN TIPOINVETARIO=IN
        this.listatipi.add(2,"Rettifica Carico (..IC)"); //--> se seleziono IC TIPOINVETARIO=IC
        this.listatipi.add(3,"Inventario Anticipato (..PR)"); //--> se seleziono PR TIPOINVETARIO=PR
        adaptertipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listatipi);
        adaptertipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertipo_inv.setAdapter(adaptertipi);

        // Maps the configured code to a position. For example "" becomes "CL" and position 0, "PR"
        // gives position 3, and an unknown code such as "XX" also falls to position 0.
        tipoinvsel = (ParmStandard.TipoInventario.equals("")==true)?"CL":ParmStandard.TipoInventario;
        if(tipoinvsel.equals("CL")){spinnertipo_inv.setSelection(0);}
        else if (tipoinvsel.equals("IN")) {spinnertipo_inv.setSelection(1);}
        else if (tipoinvsel.equals("IC")){spinnertipo_inv.setSelection(2);}
        else if (tipoinvsel.equals("PR")){spinnertipo_inv.setSelection(3);}
        else{spinnertipo_inv.setSelection(0);}
        spinnermagazz_inv.setSelection(Procedure.GetMagazzinoSalvato(magazzino));

        spinnertipo_inv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Choosing PR unticks the adjustment check, clears and disables the start date, and
            // empties the note, which procediINV then refuses until one is typed. Any other type
            // refills the note with INVENTARIO.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position==3) //se seleziono PRI non attivo il checkbox
                {
                    selectedinv = 3;
                    Toast.makeText(getApplicationContext(),"Con il tipo inventario PRI non puoi eseguire il calcolo di rettifica! ", Toast.LENGTH_SHORT).show();
                    chkCalcoli.setChecked(false);
                    txtDataInizInventario.removeTextChangedListener(tw2);
                    txtDataInizInventario.setText("");
                    txtDataInizInventario.addTextChangedListener(tw2);
                    txtDataInizInventario.setEnabled(false);
                    txtnotadoc.setText("");
                }
                else
                {
                    selectedinv = 0;
                    txtnotadoc.setText("INVENTARIO");
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // txtData starts on today's date as dd/MM/yyyy in the default locale.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        txtData.setText(data_sistema.format(c));
        flag_retifica=ParmStandard.CalcoloRetifica;
        // With CalcoloRetifica equal to "1" the check starts ticked and the start date is filled
        // by CalcolaDataInv. Any other value leaves the check unticked and the date cleared and
        // disabled.
        if (flag_retifica.equals("1")){ //da configurazione
            chkCalcoli.setChecked(true);
            txtDataInizInventario.setEnabled(true);
            CalcolaDataInv();
        }
        else {
            chkCalcoli.setChecked(false);
            txtDataInizInventario.removeTextChangedListener(tw2);
            txtDataInizInventario.setText("");
            txtDataInizInventario.addTextChangedListener(tw2);
            txtDataInizInventario.setEnabled(false);
        }

        /** Creo Listener, entro nel listener con il tap, data impostata con il Load del form */
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Both listeners write the picked day into the shared myCalendar and let
                // Procedure.AggiornaTxtData write it into their own field.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Procedure.AggiornaTxtData(txtData, myCalendar);
            }
        };
        final DatePickerDialog.OnDateSetListener date_iniz_inventario = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Procedure.AggiornaTxtData(txtDataInizInventario, myCalendar);
            }
        };

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(BollaInventario.this, date,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        txtDataInizInventario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(BollaInventario.this, date_iniz_inventario,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        // GesEtichette equal to "1" starts the screen in label-load mode. The block below hides
        // the normal inventory fields and empties the note, so a note must be typed before
        // proceeding.
        if (ParmStandard.GesEtichette.equals("1")) //da configurazione
        {
            chkCaricoEtichette.setChecked(true);
        }
        else
        {
            chkCaricoEtichette.setChecked(false);
        }

        if (chkCaricoEtichette.isChecked())
        { //con il carico etichette nascondo i campi dell'inventario normale
            txtSezionale_txt.setVisibility(View.GONE);
            txtSezionale.setVisibility(View.GONE);
            chkCalcoli.setVisibility(View.GONE);
            chkCalcoli_txt.setVisibility(View.GONE);
            txtDataInizInventario.setVisibility(View.GONE);
            spinnertipo_inv_txt.setVisibility(View.GONE);
            spinnertipo_inv.setVisibility(View.GONE);
            txtnotadoc.setText("");
        }

    }

    @Override
    public View onCreatePanelView(int featureId) {
        // Each time the system builds a panel view here, it calls SetDisattivato(false) on the
        // calling screen so that screen accepts taps again; this is skipped when context_orig is
        // null.
        if (BollaInventario.context_orig != null) ((FormBase) BollaInventario.context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, the home button included, starts MainActivity for a result with
        // request code 0 instead of finishing this screen.
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(myIntent, 0);
        return true;
    }

    /**
     * Checks run in order: note not blank, busy flag, warehouse, type, inventory date, then the
     * adjustment date. Each failure shows a toast and releases the flag, except the blank-note
     * case, which never sets it.
     */
    public void procediINV(View v) {
        if (txtnotadoc.getText().toString().equals("") == false) {
            if (Disattivato == true) {
                return;
            }
            Disattivato = true;
            magazzino_nome = String.valueOf(spinnermagazz_inv.getSelectedItem());
            magazzinosel = String.valueOf(spinnermagazz_inv.getSelectedItem());
            // Keeps the code after "(.." and drops the ")". For example "Centrale (..01)" gives
            // "01"; if "(.." is absent, indexOf returns -1 and the substring starts at the third
            // character.
            magazzinosel = magazzinosel.substring(magazzinosel.indexOf("(..") + 3).replace(")", "");
            // The type code is derived by Procedure.GetValList from the entry text, for example
            // "Inventario Annuale (..IN)".
            tipoinvsel = Procedure.GetValList(String.valueOf(spinnertipo_inv.getSelectedItem()));
            notainv = String.valueOf(txtnotadoc.getText());
            sezionale = txtSezionale.getText().toString().trim();
            if (sezionale.equals("")) {
                sezionale = "1";
            }
            Datainventario = txtData.getText().toString().trim();
            DataControllo="";
            if (magazzinosel.equals("") == true) {
                Toast.makeText(this, "Bisogna Specificare un Magazzino!", Toast.LENGTH_LONG).show();
                Disattivato = false;
                return;
            }
            if (tipoinvsel.equals("")) {
                Toast.makeText(this, "Bisogna Specificare un Tipo Documento Inventario!", Toast.LENGTH_LONG).show();
                Disattivato = false;
                return;
            }

            // A date still containing a D, M or Y in any case, such as "dd/MM/yyyy", is rejected
            // before Procedure.checkDateFormat is even called.
            if ((Datainventario.toUpperCase().contains("D") || Datainventario.toUpperCase().contains("M") || Datainventario.toUpperCase().contains("Y"))) {
                Toast.makeText(this, "Bisogna Specificare una Data Inventario Valida per l'Inventario!", Toast.LENGTH_LONG).show();
                Disattivato = false;
                return;
            } else if (Procedure.checkDateFormat(Datainventario) == false) {
                Toast.makeText(this, "Bisogna Specificare una Data Inventario Valida per l'Inventario!", Toast.LENGTH_LONG).show();
                Disattivato = false;
                return;
            }

            //Data Controllo
            if (chkCalcoli.isChecked() == true) {
                Calcoli = "S";
                DataControllo = txtDataInizInventario.getText().toString().trim();
                // This test accepts two cases: the text is exactly DD/MM/YYYY (ignoring case),
                // which is later treated as no date, or it has no D, M or Y and passes
                // checkDateFormat. A mix such as "12/mm/2024" falls to the else branch and is
                // rejected.
                if (DataControllo.toUpperCase().trim().equals("DD/MM/YYYY") || (!DataControllo.toUpperCase().contains("D") && !DataControllo.toUpperCase().contains("M") && !DataControllo.toUpperCase().contains("Y"))) {
                    if (!DataControllo.toUpperCase().trim().equals("DD/MM/YYYY")) {
                        if (Procedure.checkDateFormat(DataControllo) == true) {
                        } else {
                            Toast.makeText(this, "Bisogna Specificare una Data Controllo AutoRettifiche Valida!", Toast.LENGTH_LONG).show();
                            Disattivato = false;
                            return;
                        }
                    }
                } else {
                    Toast.makeText(this, "Bisogna Specificare una Data Controllo AutoRettifiche Valida!", Toast.LENGTH_LONG).show();
                    Disattivato = false;
                    return;
                }
                if (DataControllo.toUpperCase().trim().equals("DD/MM/YYYY")) {
                    DataControllo = "";
                }
            } else {
                Calcoli = "N";
            }
            // On this path Disattivato stays true, so proceed, back and refresh ignore taps until
            // SetDisattivato(false) is called on this screen.
            BollaInventarioRighe.Show(this);
        }
        else {
            Toast.makeText(this, "Inserisci una nota/nome operatore!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty body of the FormBase method; nothing is inserted from this screen.
     */
    @Override
    public void inserisci(View myView)throws NoSuchMethodException{ }

    /**
     * Two passes run one after the other. For example, ticking with GesUbicazioni "1" is undone by
     * the first pass, and the second pass then clears the date and empties the note. Ticking with
     * PR is enabled by the first pass and undone by the second. Otherwise CalcolaDataInv runs
     * twice, and the second call does nothing because the field is already filled.
     */
    public void ClickCheckRettifica(View v)
    {
        if (chkCalcoli.isChecked())
        {
            if (ParmStandard.GesUbicazioni.equals("1"))
            {
                Toast.makeText(this,"Non puoi attivare il flag! E' attiva la gestione ubicazioni!",Toast.LENGTH_SHORT).show();
                chkCalcoli.setChecked(false);
            }
            else{
                txtDataInizInventario.setEnabled(true);
                CalcolaDataInv();
            }
        }
        else {
            txtDataInizInventario.removeTextChangedListener(tw2);
            txtDataInizInventario.setText("");
            txtDataInizInventario.addTextChangedListener(tw2);
            txtDataInizInventario.setEnabled(false);
        }

        if (chkCalcoli.isChecked())
        {
            if (selectedinv == 3) //se ho selezionato PRI non attivo lo spunta
            {
                Toast.makeText(this, "Calcolo di rettifica non ammesso con il tipo inventario PRI", Toast.LENGTH_SHORT).show();
                chkCalcoli.setChecked(false);
                txtDataInizInventario.removeTextChangedListener(tw2);
                txtDataInizInventario.setText("");
                txtDataInizInventario.addTextChangedListener(tw2);
                txtDataInizInventario.setEnabled(false);
                txtnotadoc.setText("");
            }
            else{
                txtDataInizInventario.setEnabled(true);
                CalcolaDataInv();
            }
        }
        else {
            // Any untick, including ones forced above, empties the note, so the user must type one
            // before procediINV will proceed.
            txtDataInizInventario.removeTextChangedListener(tw2);
            txtDataInizInventario.setText("");
            txtDataInizInventario.addTextChangedListener(tw2);
            txtDataInizInventario.setEnabled(false);
            txtnotadoc.setText("");
        }
    }

    /**
     * Ticking hides the normal inventory fields and empties the note. Unticking shows them again
     * and restores the note to INVENTARIO, unless the type is PR.
     */
    public void ClickCheckEtichetta(View v)
    {

        if(chkCaricoEtichette.isChecked())
        { //con il carico etichette nascondo i campi dell'inventario normale
            txtSezionale_txt.setVisibility(View.GONE);
            txtSezionale.setVisibility(View.GONE);
            chkCalcoli.setVisibility(View.GONE);
            chkCalcoli_txt.setVisibility(View.GONE);
            txtDataInizInventario.setVisibility(View.GONE);
            spinnertipo_inv_txt.setVisibility(View.GONE);
            spinnertipo_inv.setVisibility(View.GONE);
            txtnotadoc.setText("");
        }
        else
        {
            if (selectedinv==3) //tipo inventario = PRI
            {
                txtnotadoc.setText("");
            }
            else
            {
                txtnotadoc.setText("INVENTARIO");
            }
            txtSezionale_txt.setVisibility(View.VISIBLE);
            txtSezionale.setVisibility(View.VISIBLE);
            chkCalcoli.setVisibility(View.VISIBLE);
            chkCalcoli_txt.setVisibility(View.VISIBLE);
            txtDataInizInventario.setVisibility(View.VISIBLE);
            spinnertipo_inv_txt.setVisibility(View.VISIBLE);
            spinnertipo_inv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the start date only when it is blank, so an entered date is never overwritten.
     * GGInventario "30" or "-30" gives today minus 30 days, because the value is made positive
     * with Math.abs. An empty, zero or unparsable value gives today.
     */
    public void CalcolaDataInv()
    {
        if (txtDataInizInventario.getText().toString().trim().equals("")) {
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            int GGInve = 0;
            try {
                GGInve = (ParmStandard.GGInventario.equals("") ? 0 : Math.abs(Integer.parseInt(ParmStandard.GGInventario)));
            }
            catch (Exception e){
            }
            if (GGInve > 0) {
                Calendar c1  = Calendar.getInstance();
                c1.setTime(Calendar.getInstance().getTime());
                // Subtracting days of the year through Calendar.add also moves the month and year
                // back when needed; for example, 10 days before 5 January lands in the previous
                // December.
                c1.add(Calendar.DAY_OF_YEAR, -GGInve);
                txtDataInizInventario.setText(data_sistema.format(c1.getTime()));
            }
            else {
                Date c = Calendar.getInstance().getTime();
                txtDataInizInventario.setText(data_sistema.format(c));
            }
        }
    }

    /**
     * Restores the defaults: sezionale, today's date, a recomputed start date, a ticked check box
     * and type position 0. This ignores CalcoloRetifica and GesUbicazioni. It then reloads the
     * warehouse list into a new adapter.
     */
    private void RefreshForm()
    {
        if (Disattivato == true)
        {
            return;
        }
        Disattivato = true;
        try {

            if (ParmStandard.SezIN.equals("") == false) {
                txtSezionale.setText(ParmStandard.SezIN);
            } else {
                txtSezionale.setText("1");
            }
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat data_sistema = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            txtData.setText(data_sistema.format(c));
            // The watcher is removed before the field is cleared and put back before
            // CalcolaDataInv writes the new date, so only the computed date passes through it.
            txtDataInizInventario.removeTextChangedListener(tw2);
            txtDataInizInventario.setText("");
            txtnotadoc.setText("INVENTARIO");
            txtDataInizInventario.addTextChangedListener(tw2);
            txtDataInizInventario.setEnabled(true);
            chkCalcoli.setChecked(true); //di default spuntato
            CalcolaDataInv();
            spinnertipo_inv.setSelection(0); //Carico Lavorazione
            // The old list is emptied and its adapter notified before a freshly loaded list and a
            // new adapter replace them on the spinner.
            magazzino.clear();
            adaptermagazzino.notifyDataSetChanged();
            magazzino = Procedure.CaricaMagazzini(this);
            adaptermagazzino.clear();
            adaptermagazzino=null;
            adaptermagazzino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, magazzino);
            adaptermagazzino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnermagazz_inv.setAdapter(adaptermagazzino);
            txtData.requestFocus(); //resto fermo su txtData
            Toast.makeText(this, "Refreshing ultimato.", Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex){
            // Errors are reported through Procedure.MessaggioSys; the flag below is released
            // whether or not the refresh succeeded.
            Procedure.MessaggioSys(this, "ERRORE", "Errore: " + ex.toString() + ".\n" + ex.getMessage());
        }
        Disattivato = false;
    }
}
