/*
 * Lets the user edit and store the app's connection settings: a web address, the SQL Server
 * instance, company, user and password, and the SQL Server port, user and password. Show puts
 * fallback values into static fields and starts the activity. onCreate fills the fields from
 * ParmConfig, falling back to those statics where a saved value is empty, then asks for the URL of
 * a JSON configuration file. If a URL is entered, DownloadFileTask fetches it in the background,
 * decrypts the two passwords, fills the fields and writes them to a private file. salva writes the
 * fields, reloads ParmConfig, tests a database connection and closes.
 */
package com.ixvibex.mgwarehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.sql.Connection;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurazione extends AppCompatActivity {

    /**
     * Stream used only by the write in onPostExecute; salva declares its own local stream with the
     * same name.
     */
    private FileOutputStream outputStreamWriter;
    public EditText txtWebShaker, txtIstanzaSqlServer,txtditta,txtUtente, txtPassword, txtPortaSqlServer,txtUtenteSqlServer, txtPasswordSqlServer;
    /**
     * Private file holding eight lines, one per field, in the order web address, instance,
     * company, user, password, port, SQL user, SQL password; onPostExecute and salva both write
     * this order and must stay aligned.
     */
    private String nome_file = "azienda.txt";
    /**
     * Fallback values, static so that Show can set them before the activity instance exists; a
     * downloaded configuration overwrites them.
     */
    private static String NomeDita_std="", UtenteMexal_std="",PasswordMexal_std="",PortaSql_std="",UtenteSql_std="",PasswordSql_std="";
    /**
     * Last URL typed in the popup; DownloadFileTask reads it, not its own parameter, to choose the
     * protocol.
     */
    private static String UrlConfigurazione = "";

    /**
     * Passphrase fed to PBKDF2 in generateKey to build the AES key used by decryptPassword.
     */
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    /**
     * Used as the PBKDF2 salt, and its first 16 characters also form the CBC IV, so it must be at
     * least 16 characters long or decryptPassword returns null.
     */
    private static final String Salt = "SALT_PLACEHOLDER_VALUE_0000";

    /**
     * Apre la schermata di configurazione
     * @param context contesto chiamante
     * @param NomeDita nome ditta standard
     * @param UtenteMexal utente mexal standard
     * @param PasswordMexal password mexal standard
     * @param PortaSql porta sql server
     * @param UtenteSql utente sql server
     * @param PasswordSql password sql server
     */
    public static void Show(AppCompatActivity context,
                            String NomeDita,
                            String UtenteMexal,
                            String PasswordMexal,
                            String PortaSql,
                            String UtenteSql,
                            String PasswordSql)
    {
        // Stored before starting the activity because the new instance's onCreate reads these
        // statics.
        NomeDita_std = NomeDita;
        UtenteMexal_std = UtenteMexal;
        PasswordMexal_std = PasswordMexal;
        PortaSql_std = PortaSql;
        UtenteSql_std = UtenteSql;
        PasswordSql_std = PasswordSql;
        // Kept so that onCreatePanelView can re-enable the calling screen.
        context_orig = context;
        Intent intent = new Intent(context,Configurazione.class);
        context.startActivity(intent);
    }

    //region Callbacks
    @Override
    public void onBackPressed() {}
    //endregion

    //region Callbacks Costruttori
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurazione);
        //disabilita il pulsante indietro nella action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Param. Configurazione");

        txtWebShaker = (EditText)findViewById(R.id.txtWebShaker);
        txtIstanzaSqlServer = (EditText)findViewById(R.id.txtIstanzaSqlServer);
        txtditta = (EditText)findViewById(R.id.txtditta);
        txtUtente = (EditText)findViewById(R.id.txtUtente);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        txtPortaSqlServer = (EditText)findViewById(R.id.txtPortaSqlServer);
        txtUtenteSqlServer = (EditText)findViewById(R.id.txtUtenteSqlServer);
        txtPasswordSqlServer = (EditText)findViewById(R.id.txtPasswordSqlServer);

        txtWebShaker.setText("");
        txtIstanzaSqlServer.setText("");
        txtditta.setText("");
        txtUtente.setText("");
        txtPassword.setText("");
        txtPortaSqlServer.setText("");
        txtUtenteSqlServer.setText("");
        txtPasswordSqlServer.setText("");

        txtWebShaker.setText(ParmConfig.WebShaker);
        txtIstanzaSqlServer.setText(ParmConfig.IstanzaSqlServer);

        // The same rule applies to each of the next six fields: a non-empty saved value wins,
        // otherwise the default from Show is used; for example Ditta "" and NomeDita "X" show "X".
        // The ParmConfig fields must be non-null for equals to work.
        if(ParmConfig.Ditta.equals(""))
        {
            txtditta.setText(NomeDita_std);
        }
        else {
            txtditta.setText(ParmConfig.Ditta);
        }
        if(ParmConfig.Utente_mexal.equals(""))
        {
            txtUtente.setText(UtenteMexal_std);
        }
        else {
            txtUtente.setText(ParmConfig.Utente_mexal);
        }
        if(ParmConfig.Password_mexal.equals(""))
        {
            txtPassword.setText(PasswordMexal_std);
        }
        else{
            txtPassword.setText(ParmConfig.Password_mexal);
        }

        if(ParmConfig.PortaSqlServer.equals(""))
        {
            txtPortaSqlServer.setText(PortaSql_std);
        }
        else {
            txtPortaSqlServer.setText(ParmConfig.PortaSqlServer);
        }

        if(ParmConfig.UtenteSqlServer.equals(""))
        {
            txtUtenteSqlServer.setText(UtenteSql_std);
        }
        else {
            txtUtenteSqlServer.setText(ParmConfig.UtenteSqlServer);
        }

        if(ParmConfig.PasswordSqlServer.equals(""))
        {
            txtPasswordSqlServer.setText(PasswordSql_std);
        }
        else {
            txtPasswordSqlServer.setText(ParmConfig.PasswordSqlServer);
        }

        // Asked each time onCreate runs, including when the activity is recreated.
        showPopup(this);
    }

    // Funzione per mostrare il popup di inserimento testo
    private void showPopup(Context context) {
        // Crea un AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Inserisci URL file Configurazione ");

        // Crea un EditText per inserire il testo
        final EditText input = new EditText(context);
        builder.setView(input);

        // Imposta il pulsante di conferma
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recupera il testo inserito dall'utente
                String userInput = input.getText().toString();

                // Fai qualcosa con il testo inserito, ad esempio stamparlo
                System.out.println("Testo inserito: " + userInput);
                // Copied into the static so that DownloadFileTask can inspect it.
                UrlConfigurazione = userInput;
                String destinationPath = Environment.getExternalStorageDirectory().getPath() +
                        "/"+
                        "fileconfigurazione.config";

                // An empty entry skips the download and leaves the fields as onCreate filled them.
                if(!UrlConfigurazione.equals(""))
                {
                    // AsyncTask runs the network work on a worker thread and delivers the parsed
                    // JSON to onPostExecute on the UI thread.
                    new Configurazione.DownloadFileTask().execute(UrlConfigurazione,destinationPath);
                }
                dialog.dismiss();
            }});

        // Imposta il pulsante di annullamento
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Mostra il dialog
        builder.show();
    }


    // Funzione per decrittare la password
    public static String decryptPassword(String encryptedPassword) {
        try {
            // The key is derived again on every call, with 10000 PBKDF2 iterations. onPostExecute
            // calls this twice on the UI thread.
            byte[] key = generateKey(SECRET_KEY, Salt);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            // AES-CBC needs a 16-byte IV; whatever produced the ciphertext must use the same
            // passphrase, salt and IV or doFinal fails.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(
                    Salt.substring(0, 16).getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // Expects Base64 text whose decoded length is a multiple of 16 bytes. Bad Base64 or
            // bad padding throws, and the catch turns that into null.
            byte[] data = Base64.decode(encryptedPassword, Base64.DEFAULT);

            byte[] decryptedBytes = cipher.doFinal(data);

            // trim also removes spaces a real password might start or end with.
            return new String(decryptedBytes, StandardCharsets.UTF_8).trim();  // Rimuovi spazi aggiuntivi
        } catch (Exception e) {
            e.printStackTrace();
            // null is the failure signal that onPostExecute checks for.
            return null;
        }
    }

    // Funzione per generare la chiave PBKDF2 in Java
    private static byte[] generateKey(String key, String salt) throws Exception {
        // 256 bits gives a 32-byte key, so the cipher runs as AES-256.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        KeySpec spec = new PBEKeySpec(
                key.toCharArray(),
                salt.getBytes(StandardCharsets.UTF_8),
                10000,
                256
        );
        SecretKey tmp = factory.generateSecret(spec);
        return tmp.getEncoded();
    }



    /**
     * Inner class so that onPostExecute can reach the activity's text fields and openFileOutput.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String fileUrl = params[0];

            if(UrlConfigurazione.indexOf("https://") != -1 ) {
                HttpsURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    // Crea un URL per il percorso del file JSON da scaricare
                    URL url = new URL(fileUrl);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.connect();

                    // Any status other than 200 yields null.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("TAG", "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        return null;
                    }

                    InputStream inputStream = connection.getInputStream();
                    // No charset is given, so the platform default is used, which on Android is
                    // UTF-8.
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // Lines are joined back with newlines; the whole body must be one JSON
                        // object, or JSONObject throws and null is returned.
                        buffer.append(line).append("\n");
                    }

                    return new JSONObject(buffer.toString());

                } catch (IOException | JSONException e) {
                    Log.e("TAG", "Error downloading or parsing JSON: " + e.getMessage());
                    return null;
                } finally {
                    // The reader is closed before disconnecting; errors on close are ignored,
                    // since the result is already decided.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            else if(UrlConfigurazione.indexOf("http://") != -1 )
            {
                // Plain HTTP branch, doing the same steps as the HTTPS branch.
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    // Crea un URL per il percorso del file JSON da scaricare
                    URL url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("TAG", "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        return null;
                    }

                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line).append("\n");
                    }

                    return new JSONObject(buffer.toString());

                } catch (IOException | JSONException e) {
                    Log.e("TAG", "Error downloading or parsing JSON: " + e.getMessage());
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else { return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread, so the text fields can be updated directly.
            super.onPostExecute(result);

            // Usa le informazioni JSON qui
            if (result != null) {
                try {
                    // getString throws on a missing key, and the assignments happen in order. If
                    // "UtenteMexal_std" is absent, the instance, web address and company are
                    // already replaced while the rest keep their old values.
                    ParmConfig.IstanzaSqlServer = result.getString("IstanzaSqlServer");
                    ParmConfig.WebShaker = result.getString("WebShaker");
                    NomeDita_std = result.getString("NomeDita_std");
                    UtenteMexal_std = result.getString("UtenteMexal_std");
                    PasswordMexal_std = decryptPassword(result.getString("PasswordMexal_std"));
                    PortaSql_std = result.getString("PortaSql_std");
                    UtenteSql_std = result.getString("UtenteSql_std");
                    PasswordSql_std = decryptPassword(result.getString("PasswordSql_std"));
                    // A password that can't be decrypted aborts here: the statics are already
                    // overwritten, but the text fields keep their previous contents and an error
                    // toast appears.
                    if (PasswordMexal_std == null || PasswordSql_std == null)
                        throw new JSONException("password non decifrabile");

                    // Downloaded values replace whatever onCreate loaded, including saved ones.
                    txtWebShaker.setText(ParmConfig.WebShaker);
                    txtIstanzaSqlServer.setText(ParmConfig.IstanzaSqlServer);
                    txtditta.setText(NomeDita_std);
                    txtUtente.setText(UtenteMexal_std);
                    txtPassword.setText(PasswordMexal_std);
                    txtPortaSqlServer.setText(PortaSql_std);
                    txtUtenteSqlServer.setText(UtenteSql_std);
                    txtPasswordSqlServer.setText(PasswordSql_std);

                    // Persists the downloaded values at once without pressing save.
                    // ParmConfig.Leggi_config isn't called here, so only IstanzaSqlServer and
                    // WebShaker change in ParmConfig until salva runs.
                    try {
                        //apre uno stream in scrittura verso il file
                        outputStreamWriter = openFileOutput(nome_file, Context.MODE_PRIVATE);

                        //scrittura della variabile sullo stream verso il file
                        outputStreamWriter.write((txtWebShaker.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtIstanzaSqlServer.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtditta.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtUtente.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtPassword.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtPortaSqlServer.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtUtenteSqlServer.getText().toString()+"\n").getBytes());
                        outputStreamWriter.write((txtPasswordSqlServer.getText().toString()+"\n").getBytes());

                        //forza il salvataggio sul file
                        outputStreamWriter.flush();

                    }
                    catch (IOException e) {

                        //scrive nel log di debug l' errore
                        Log.e("Configurazione APP", "Errore: " + e.getMessage());
                    }
                    finally {
                        //chiude lo stream
                        outputStreamWriter.close();
                    }
                    Log.d("TAG", "NomeDita_std: " + NomeDita_std);
                    // Shown even when the write above failed, because that IOException is only
                    // logged.
                    Toast.makeText(Configurazione.this, "CONFIGURAZIONE recuperata con successo", Toast.LENGTH_LONG).show();

                } catch (JSONException | IOException e) {
                    // Also catches an IOException thrown by close in the finally above.
                    Log.e("TAG", "Error parsing JSON: " + e.getMessage());
                    Toast.makeText(Configurazione.this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Se result è null, fornisci un messaggio di errore
                Toast.makeText(Configurazione.this, "ERRORE CONTROLLARE L'URL DEL FILE DI CONFIGURAZIONE", Toast.LENGTH_LONG).show();
                Log.e("TAG", "Errore durante il download o il parsing del file JSON");
            }
        }
    }

    /**
     * Re-enables the caller through SetDisattivato(false); the activity passed to Show must be a
     * FormBase, or the cast throws.
     */
    @Override
    public View onCreatePanelView(int featureId) {

        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
        return super.onCreatePanelView(featureId);
    }
    //endregion

    public void salva(View v) throws IOException
    {
        // Set by any failure while writing, closing or reloading. It decides whether the screen
        // closes.
        boolean con_errori = false;
        FileOutputStream outputStreamWriter = null;

        try {
            //apre uno stream in scrittura verso il file
            outputStreamWriter = openFileOutput(nome_file, Context.MODE_PRIVATE);

            //scrittura della variabile sullo stream verso il file
            outputStreamWriter.write((txtWebShaker.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtIstanzaSqlServer.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtditta.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtUtente.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtPassword.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtPortaSqlServer.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtUtenteSqlServer.getText().toString()+"\n").getBytes());
            outputStreamWriter.write((txtPasswordSqlServer.getText().toString()+"\n").getBytes());

            //forza il salvataggio sul file
            outputStreamWriter.flush();

        }
        catch (IOException e) {

            //scrive nel log di debug l' errore
            Log.e("Configurazione APP", "Errore: " + e.getMessage());

            //invia il messaggio di warning
            Procedure.MessaggioSys(this,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
            con_errori = true;
        }
        catch (Exception e) {

            //scrive nel log di debug l' errore
            Log.e("Configurazione APP", "Errore: " + e.getMessage());

            //invia il messaggio di warning
            Procedure.MessaggioSys(this,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
            con_errori = true;
        }
        finally {

            //chiama il close() solo se l' oggetto e' stato inizializzato
            if (outputStreamWriter != null){
                // ParmConfig is reloaded only after a successful close, so it reads the complete
                // file; a failure there also counts as an error.
                try {
                    outputStreamWriter.close();

                    //Ricarica i parametri di configurazione
                    ParmConfig.Leggi_config();

                } catch (Exception e) {

                    //scrive nel log di debug l' errore
                    Log.e("Configurazione APP", "Errore: " + e.getMessage());

                    //invia il messaggio di warning
                    Procedure.MessaggioSys(this,"ERRORE","Errore: " + e.toString() + ".\n" + e.getMessage());
                    con_errori = true;
                }
            }
        }

        // The connection is attempted even after an error, on the UI thread, using the freshly
        // reloaded ParmConfig values.
        ConnectionHelper conn = new ConnectionHelper();
        Connection esito = conn.conectionclass();

        // With no error the screen closes either way; a null connection only drops the "saved"
        // toast, while ConnectionHelper shows its own error toast.
        if(!con_errori)
        {

            if (esito != null){
                Toast.makeText(this, "CONFIGURAZIONE SALVATA", Toast.LENGTH_SHORT).show();
                chiudi();
            }
            else
            {
                chiudi();
            }

        }
        else
        {
            // On error the activity stays open, so the user can correct the values and try again.
            Toast.makeText(this, "OPERAZIONE ANNULLATA!", Toast.LENGTH_SHORT).show();
        }

        // Checked after every save attempt; on failure finishAffinity closes this activity
        // together with the activities below it in the task.
        if(!Procedure.ControlloLicenza())
        {
            Toast.makeText(this, "CONTROLLARE LICENZA APP!", Toast.LENGTH_LONG).show();
            this.finishAffinity();
        }

    }

    /**
     * Discards edits: nothing is written and ParmConfig is left unchanged.
     */
    public void annulla(View v)
    {
        Toast.makeText(this, "MODIFICHE ANNULLATE", Toast.LENGTH_SHORT).show();
        chiudi();
    }

    public void ClickCheckRettificaInv(View v)
    {

    }

    public void ClickCheckGestioneUbic(View v)
    {

    }

    /**
     * Every exit path from this screen goes through here.
     */
    private void chiudi()
    {
        Procedure.FreeMem();
        finish();
    }

    /**
     * Set by Show and read by onCreatePanelView; static, so it is shared by every instance.
     */
    public static AppCompatActivity context_orig = null;

    private static class PBKDF2 {
        private static byte[] generateKey(String key, byte[] salt) throws Exception {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            return mac.doFinal(salt);
        }
    }
}
