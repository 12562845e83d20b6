/*
 * Serves as the app's home screen: onCreate loads two configuration sets, wires the toolbar,
 * drawer and floating button, and then routes taps on tiles and drawer items to other activities
 * or to forms opened through static Show calls. Those forms follow a shared handshake: the handler
 * sets Disattivato and shows the waiting dialog, and SetDisattivato, part of the FormBase
 * contract, later clears the flag and hides that dialog. Static fields publish the current
 * instance for code elsewhere. Two helpers read rows changed since a given date from the database
 * reached through ConnectionHelper and insert or update them through the local customer and
 * supplier content providers.
 */
package com.ixvibex.mgwarehouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixvibex.mgwarehouse.data.ExportDatabaseCSVTask;
import com.ixvibex.mgwarehouse.data.ExportDatabaseCSVTask2;
import com.ixvibex.mgwarehouse.data.ExportDatabaseCSVTask3;
import com.ixvibex.mgwarehouse.data.InventoryContract;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,FormBase   {
    /**
     * Static, so it is shared by every instance; onCreate sets it back to false each time the
     * activity is created.
     */
    public static boolean inizio = false ;
    /**
     * Static handles assigned in onCreate to the newest instance, so other classes can reach the
     * activity and its context without one being passed in; they keep pointing at it until another
     * onCreate replaces them.
     */
    public static AppCompatActivity ActivityContext = null;
    public static Context MainContext = null;
    /**
     * Built by Procedure.ScreenWait near the end of onCreate, shown just before a form opens and
     * hidden in SetDisattivato; it is null until then, which is why SetDisattivato checks it.
     */
    private Dialog waiting = null;
    private LinearLayout INFOArticolo;
    private LinearLayout customer;
    private LinearLayout bollaConsegna;
    private LinearLayout bollaDeposito;
    private LinearLayout caricomerce;
    private LinearLayout excel;
    private LinearLayout bollaInventario;

    private LinearLayout fornitori;
    private LinearLayout callView;
    private LinearLayout smsView;
    private LinearLayout storico_letture;
    /**
     * Re-entry guard: while true, the form-opening handlers and two drawer entries return at once,
     * so a quick double tap cannot open the same form twice. Outside the catch blocks, only
     * SetDisattivato clears it in this class.
     */
    public boolean Disattivato=false;
    private TextView ofbf_procedura ;
    private LinearLayout reports ;
    /**
     * When null, the upload helpers insert a new row; when set, they update the row this URI
     * points to instead. Both are public, so other code can set them.
     */
    public   Uri  mCurrentCustomerUri=null ;
    public Uri mCurrentFornitoreUri = null ;


    /**
     * Procedure.FreeMem runs before the superclass teardown; finishAndRemoveTask then also takes
     * the activity's task out of the recent-tasks list.
     */
    @Override
    public void onDestroy() {
        Procedure.FreeMem();

        super.onDestroy();
        finishAndRemoveTask();
   }



    /**
     * A back press first closes the drawer if it is open; only a press with the drawer closed
     * reaches the default handling, which finishes the activity. Ritorna goes through this same
     * path.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inizio = false ;
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates without the default action
        // bar, leaving room for the Toolbar installed as support action bar below.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);
        ActivityContext=this;
        MainActivity.MainContext = this ;
        // The boolean results only decide whether each configuration is read a second time; the
        // values they load, such as IstanzaSqlServer and CreaOfnoBF, are consulted at the end of
        // onCreate.
        boolean risultato = ParmConfig.Leggi_config();
        if ( risultato ) ParmConfig.Leggi_config() ;
        risultato = ParmStandard.Leggi_config();
        if ( risultato ) ParmStandard.Leggi_config() ;

        bollaDeposito =(LinearLayout) findViewById(R.id.bolla_deposito);
        caricomerce =(LinearLayout) findViewById(R.id.caricomerce);
        ofbf_procedura =(TextView) findViewById(R.id.ofbf_procedura);

        customer =(LinearLayout) findViewById(R.id.customer);
        fornitori =(LinearLayout) findViewById(R.id.suppliers);
        excel =(LinearLayout) findViewById(R.id.excel);

        bollaConsegna =(LinearLayout) findViewById(R.id.bolla_consegna);
        bollaInventario =(LinearLayout) findViewById(R.id.bolla_inventario);
        INFOArticolo =(LinearLayout) findViewById(R.id.info_articolo);
        storico_letture =(LinearLayout) findViewById(R.id.storico_letture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Starts an ACTION_SEND intent with an empty recipient and placeholder subject and body;
        // because setType runs after setData, the Intent clears the mailto data and is matched
        // only by its type.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setData(Uri.parse("mailto:"));
                String[] to = {""};
                i.putExtra(Intent.EXTRA_EMAIL, to);
                i.putExtra(Intent.EXTRA_SUBJECT, "This is subject");
                i.putExtra(Intent.EXTRA_TEXT, "This is body");
                i.setType("plain/text");
                startActivity(i);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the DrawerLayout; syncState aligns the
        // icon with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Reads the stored date of the last customer import from the app's private
        // dateclienti.txt; if the file is missing or unreadable, the error is logged and the value
        // stays empty.
        String  dataclienti = "" ;
        String  datafornitori = "" ;
        try {
            InputStream inputStream = openFileInput("dateclienti.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so the lines are joined with nothing between
                // them.
                while ( (  receiveString= bufferedReader.readLine() ) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream. close();
                dataclienti = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch ( Exception e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        // Same read for the supplier date from datefornitori.txt, with the same empty default on
        // failure.
        try {
            InputStream inputStream = openFileInput("datefornitori.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (  receiveString= bufferedReader.readLine() ) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream. close();
                datafornitori = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch ( Exception e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        // Strips any newline characters so only the date text, in dd-MM-yyyy form, remains.
        datafornitori = datafornitori.replace("\n","");
        dataclienti = dataclienti.replace("\n","");
        // The automatic import of customers and suppliers is switched off
        boolean boolcaricaclienti = false ;
        boolean boolcaricafornitori = false ;

        // When enabled, this writes today's date as dd-MM-yyyy into dateclienti.txt; MODE_PRIVATE
        // overwrites the previous content, so the file read above then holds only the latest
        // stamp. It does not itself call caricaclienti.
        if (boolcaricaclienti) {
            String FORMAT = "dd-MM-yyyy";
            String Data = "" ;

            try {
                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
                Data = sdf.format(new Date());
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("dateclienti.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(Data);
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e("login activity", "Can not read file: " + e.toString());
                Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Same date stamp for suppliers, written to datefornitori.txt.
        if (boolcaricafornitori) {
            String FORMAT = "dd-MM-yyyy";
            String Data = "" ;

            try {
                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
                Data = sdf.format(new Date());
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("datefornitori.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(Data);
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e("login activity", "Can not read file: " + e.toString());
                Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // The waiting dialog is created here, after the views are wired; the authentication check
        // runs right after.
        waiting = Procedure.ScreenWait(this) ;
        Procedure.ControllaAutenticazione();
        // When CreaOfnoBF is exactly "1", the ofbf_procedura label is replaced with the two-line
        // text "Ordine" over "Fornitore".
        if (ParmStandard.CreaOfnoBF.equals("1")) {
            ofbf_procedura.setText("Ordine\nFornitore");
        }
        // The license check runs only when a server instance is configured, that is, a non-empty
        // IstanzaSqlServer; on failure a long toast is shown and the activity finishes.
        if ( !ParmConfig.IstanzaSqlServer.equals("") ) {
            if ( !Procedure.ControlloLicenza() ) {
                Toast.makeText(this, "CONTROLLARE LICENZA APP!", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }


    /**
     * Selects every CLIENTI_ATT row whose DTT_ULT_AGG is on or after Data, bound as a string, and
     * passes each row's CDS_CNT_RAGSOC and CDS_INDIR to uploadcliente with empty phone, email and
     * notes. It returns true once all rows are processed, false after any exception (shown as a
     * toast), and true after the connection-failure toast.
     */
    public boolean caricaclienti(String Data) {
        boolean risultato = false ;
        Connection con = null ;
        try {
            PreparedStatement statement;

            ConnectionHelper conStr = new ConnectionHelper();
            con = conStr.conectionclass();
            // TentaRiconnessione gets the first connection attempt and the helper, and its result
            // replaces con; only a null result counts as failure here.
            con = Procedure.TentaRiconnessione(con,conStr) ;
            if (con == null) {
                Toast.makeText(this, "Connessione a SQL fallita!",
                        Toast.LENGTH_LONG).show();
                return true;
            }

            String query = "Select * from CLIENTI_ATT where DTT_ULT_AGG>=?";
            // A connection that came back closed is reopened once before the statement is
            // prepared.
            if ( con.isClosed() ) con = conStr.conectionclass();
            statement = con.prepareStatement(query);
            statement.setString(1, Data);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                String ragionesociale = rs.getString("CDS_CNT_RAGSOC");
                rs.getString("CDS_LOC") ;
               String indirizzo = rs.getString("CDS_INDIR") ;
                uploadcliente(ragionesociale, indirizzo, "", "", "") ;
            }
            rs.close();
            statement.close();
            risultato = true ;
        } catch (Exception e) {
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            // Closes the connection if still open; any exception raised while closing is swallowed
            // so it cannot replace the method's result.
            try {
                if (!con.isClosed()) con.close();
            } catch (Exception e) { }
        }
        return risultato;
    }

    /**
     * Same flow as caricaclienti against FORNITORI_ATT, also passing CKY_CNT as the supplier code
     * to uploadFornitore; the return values follow the same three cases.
     */
    public boolean caricafornitori(String Data) {
        boolean risultato = false ;
        Connection con = null ;
        try {
            PreparedStatement statement;

            ConnectionHelper conStr = new ConnectionHelper();
            con = conStr.conectionclass();
            con = Procedure.TentaRiconnessione(con,conStr) ;
            if (con == null) {
                Toast.makeText(this, "Connessione a SQL fallita!",
                        Toast.LENGTH_LONG).show();
                return true;
            }
            String query = "Select * from FORNITORI_ATT where DTT_ULT_AGG>=?";
            if ( con.isClosed() ) con = conStr.conectionclass();
            statement = con.prepareStatement(query);
            statement.setString(1, Data);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                String codicefornitore = rs.getString("CKY_CNT");
                String ragionesociale = rs.getString("CDS_CNT_RAGSOC");
                rs.getString("CDS_LOC") ;
                String indirizzo = rs.getString("CDS_INDIR") ;
                rs.getString("CDS_CAP") ;
                uploadFornitore(ragionesociale, codicefornitore, indirizzo, "", "", "") ;
            }
            rs.close();
            statement.close();
            risultato = true ;
        } catch (Exception e) {
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!con.isClosed()) con.close();
            } catch (Exception e) { }
        }
        return risultato;
    }

    /**
     * Rejects the call with a toast only when there is no target URI and all five fields are
     * empty; TextUtils.isEmpty treats null and "" alike. For example, name "Rossi" with the other
     * four "" passes and is written; with mCurrentCustomerUri set, the check never rejects.
     */
    private void uploadcliente(String name, String indirizzo, String phone, String email, String notes) {
        if (mCurrentCustomerUri==null && TextUtils.isEmpty(name) &&
                TextUtils.isEmpty(indirizzo) && TextUtils.isEmpty(phone) &&
                TextUtils.isEmpty(email) && TextUtils.isEmpty(notes)) {
            Toast.makeText(this,"please fill the fields",Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", indirizzo);
        values.put("phone", phone);
        values.put("email", email);
        values.put("notes", notes);

        // Without a target URI a new row goes to CustomersEntry.CONTENT_URI_2; otherwise the null
        // selection and arguments update only the row the URI names.
        if (mCurrentCustomerUri == null) {
            getContentResolver().insert(InventoryContract.CustomersEntry.CONTENT_URI_2, values);

        } else {
            getContentResolver().update(mCurrentCustomerUri, values, null, null);

        }

    }
    /**
     * Same insert-or-update rule for suppliers, adding the "codice" column. The code is not part
     * of the emptiness check, so a call with only codice filled and no URI is still rejected.
     */
    private void uploadFornitore(String name, String codice, String indirizzo, String phone, String email, String notes) {

        if (mCurrentFornitoreUri==null && TextUtils.isEmpty(name) &&
                TextUtils.isEmpty(indirizzo) && TextUtils.isEmpty(phone) &&
                TextUtils.isEmpty(email) && TextUtils.isEmpty(notes)) {
            Toast.makeText(this,"please fill the fields",Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("codice", codice);
        values.put("address", indirizzo);
        values.put("phone", phone);
        values.put("email", email);
        values.put("notes", notes);

        if (mCurrentFornitoreUri == null) {
            getContentResolver().insert(InventoryContract.FornitoriEntry.CONTENT_URI_2, values);
        } else {
            getContentResolver().update(mCurrentFornitoreUri, values, null, null);
        }

    }
    /**
     * Form handlers share this pattern: return if a form is already opening, set the guard, show
     * the waiting dialog, then open the form with Show(this). On an exception the guard is cleared
     * so the tile works again and the error is toasted.
     */
    public void bollaDeposito(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            BollaDeposito.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guarded pattern, opening BollaInventario.
     */
    public void bollaInventario(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            BollaInventario.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guarded pattern, opening INFO_Articolo.
     */
    public void INFO_articolo(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            INFO_Articolo.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guarded pattern, opening BollaConsegna.
     */
    public void bollaConsegna(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            BollaConsegna.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts CustomersActivity directly, with no guard or waiting dialog, so repeated taps can
     * start it more than once.
     */
    public void customer(View view) {
        Intent intent = new Intent(this, CustomersActivity.class);
        startActivity(intent);
    }

    /**
     * Same guarded pattern, opening CaricoMerce.
     */
    public void CaricoMerce(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            CaricoMerce.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guarded pattern, opening Storico_letture.
     */
    public void StoricoLetture(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            waiting.show();
            Storico_letture.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts FornitoriActivity directly, with no guard.
     */
    public void Fornitori(View view) {
        Intent intent = new Intent(MainActivity.this, FornitoriActivity.class);
        startActivity(intent);
    }


    /**
     * The dialog's item index selects the exporter: 0 runs ExportDatabaseCSVTask, 1 runs
     * ExportDatabaseCSVTask2, and 2 runs ExportDatabaseCSVTask3. Each exporter gets the
     * application context rather than the activity, and the toast appears as soon as
     * exportDataBaseIntoCSV returns.
     */
    public void excel(View view) {

        String[] reports = {"Customers ", "  Suppliers  "," Stocks"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a Reports");
        builder.setItems(reports, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    ExportDatabaseCSVTask cs = new ExportDatabaseCSVTask(getApplicationContext());
                    cs.exportDataBaseIntoCSV();
                    Toast.makeText(getApplicationContext(),"check your storage file name is Customers reports.csv",Toast.LENGTH_LONG).show();
                }else if(which == 1){
                    ExportDatabaseCSVTask2 cs2 = new ExportDatabaseCSVTask2(getApplicationContext());
                    cs2.exportDataBaseIntoCSV();
                    Toast.makeText(getApplicationContext(),"check your storage file name is Suppliers reports.csv",Toast.LENGTH_LONG).show();
                }else if(which == 2){
                    ExportDatabaseCSVTask3 cs3 = new ExportDatabaseCSVTask3(getApplicationContext());
                    cs3.exportDataBaseIntoCSV();
                    Toast.makeText(getApplicationContext(),"check your storage file name is Stocks reports.csv",Toast.LENGTH_LONG).show();

                }
            }
        });
        builder.show();
    }

    public void customersDebit(View view) {
        Intent intent = new Intent(this, ReportsActivity.class);
        startActivity(intent);
    }

    public void suppliers(View view) {
        Intent intent = new Intent(this, Suppliers.class);
        startActivity(intent);
    }

    public void stocks(View view) {
        Intent intent = new Intent(this, Stocks.class);
        startActivity(intent);
    }


    /**
     * Uses the guard but shows no waiting dialog before HelpActivity.Show.
     */
    public void Help(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            HelpActivity.Show(this);
        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same as Help, opening AboutActivity.
     */
    public void About(View view) {
        if (Disattivato) return ;
        Disattivato =true ;
        try {
            AboutActivity.Show(this);

        } catch ( Exception e) {
            Disattivato =false ;
            Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each branch handles one drawer item id; the guarded branches return true early while a form
     * is opening, which leaves the drawer open. Every other path reaches the drawer close at the
     * end.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.Main_Menu) {
            // Main menu: only the drawer is closed
        } else if (id == R.id.list_goods) {
            // Opens DatiStandard with no guard and no connection check, unlike the dati_standard
            // entry below.
            DatiStandard.Show(this);
        } else if (id == R.id.add_production) {
            Intent intent = new Intent(MainActivity.this, EditActivity.class);
            startActivity(intent);
        } else  if (id == R.id.dati_standard) {
            if (Disattivato) return true ;
            Disattivato =true ;
            try {
                // DatiStandard opens only when Procedure.IsConnect reports a connection; otherwise
                // the guard is cleared right away because no form will call SetDisattivato.
                if ( Procedure.IsConnect() ) {
                    DatiStandard.Show(this);
                } else {
                    Toast.makeText(this, "Connessione Database Incompleta!",
                            Toast.LENGTH_SHORT).show();
                    Disattivato =false ;
                }

            } catch ( Exception e) {
                Disattivato =false ;
                Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else  if (id == R.id.salva_config) {
            if (Disattivato) return true ;
            Disattivato =true ;
            try {
                // Opens the configuration form with fixed default values, then rechecks the
                // license as soon as Show returns; a failed check finishes the activity.
                Configurazione.Show(this,"IMP","admin","admin", "1433", "sa", "YOUR_SQL_PASSWORD");
                if ( !Procedure.ControlloLicenza() ) {
                    Toast.makeText(this, "CONTROLLARE LICENZA APP!", Toast.LENGTH_LONG).show();
                    finish();
                };
            } catch ( Exception e) {
                Disattivato =false ;
                Toast.makeText(this, "Errore: " +e.toString()  + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.add_customer) {
            Intent intent = new Intent(MainActivity.this, EditCustomersActivity.class);
            startActivity(intent);
        }else if (id == R.id.add_report) {
            Intent intent = new Intent(MainActivity.this, EditReportActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_call) {
            // An empty tel: URI opens the dialer with no number filled in.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
            startActivity(intent);

        } else if (id == R.id.nav_send_sms) {

            // An empty sms: URI opens a messaging app with no recipient.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            startActivity(sendIntent);
        }

        // Returning true tells NavigationView to show the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }




    /**
     * Delegates to onBackPressed, so a form calling it closes an open drawer first instead of
     * leaving the activity.
     */
    @Override
    public void Ritorna() {
        onBackPressed();

    }

    /**
     * Hides the waiting dialog whatever value is passed, and stores that value in the guard;
     * SetDisattivato(false) makes the tiles and guarded drawer entries respond again.
     */
    @Override
    public void SetDisattivato(boolean Disattivato_) {
        Disattivato = Disattivato_ ;
        if ( waiting != null ) waiting.hide();
    }

    @Override
    public void inserisci(View v) throws NoSuchMethodException {

    }
}
