package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Procedure {

    public static String query;
    public static MediaPlayer error = null;
    public static MediaPlayer ok = null;

    /**
     * Fa riprodurre il suono di 'Errore'.
     */
    public static void ErrorSound() {
        try {
            error = MediaPlayer.create(MainActivity.MainContext, R.raw.error);

            error.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    error.reset();
                    error.release();
                    error = null;
                }
            });

            error.setVolume(1, 1);

            error.start();
        } catch (Exception ex) { }
    }

    /**
     * Fa riprodurre il suono di 'Ok'.
     */
    public static void OKSound() {

        try {
            ok = MediaPlayer.create(MainActivity.MainContext, R.raw.ok);

            ok.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    ok.reset();
                    ok.release();
                    ok = null;
                }
            });

            ok.setVolume(1, 1);

            ok.start();
        } catch (Exception ex) { }
    }

    /** INTERVALLO DEL TIMER DI CONTROLLO DELLA CONNESSIONE (in millisecondi)
     */
    public static int IntervalNet = 3000;

    /** Tenta Riconnessione a mano! (in certi casi serve far subito una riconnessione a mano)
     * @param connect
     * @param connectionHelper
     * @return
     */
    public static Connection TentaRiconnessione(Connection connect, ConnectionHelper connectionHelper) {
        // Primo tentativo di riconnessione:
        if (connect == null) {
            try {
                SystemClock.sleep(Procedure.IntervalNet);
                connect = connectionHelper.conectionclass();  // Va in riconnessione prima!
            } catch (Exception ex) {

                Toast.makeText(MainActivity.MainContext, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        // Ritenta Riconnessione (sicurezza):
        if (connect == null) {
            try {
                SystemClock.sleep(Procedure.IntervalNet);
                connect = connectionHelper.conectionclass();  // Va in riconnessione prima!
            } catch (Exception ex) {

                Toast.makeText(MainActivity.MainContext, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        return connect;   // La passa indietro!
    }

    /** Chiede conferma e richiama il metodo di pulizia della form corrente.
     *
     * @param Ripulisci : Quella corrente che va a ripulire a mano le sue mem occupate!
     * @param c
     * @param NoCancFileCrash : se true non cancella il file di crash
     */

    public static void CallRipulisci(Method Ripulisci, Context c, boolean NoCancFileCrash)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Annulla e Ritorna");
        builder.setMessage("Sei sicuro di voler Annullare e Ritornare?\n(Ogni Dato non processato verr\u00e0 perso)");
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FormBase f = (FormBase)c;
                    f.SetDisattivato(false);
                } catch (Exception ex) { }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NoCancFileCrash) {
                    CancellaFileCrash(c);
                }
                CallRipulisci_ex(Ripulisci, c);
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    FormBase f = (FormBase)c;
                    f.SetDisattivato(false);
                } catch (Exception ex) { }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    // Prosegue:
    private static void CallRipulisci_ex(Method Ripulisci, Context c) {
        try {
            Ripulisci.invoke(c);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
            Toast.makeText(c, "Errore: " + e.toString() + "." + '\n' + e.getMessage(), Toast.LENGTH_SHORT).show();

        } catch (InvocationTargetException e) {

            e.printStackTrace();
            Toast.makeText(c, "Errore: " + e.toString() + "." + '\n' + e.getMessage(), Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {

            Toast.makeText(c, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Richiama il GarbageCollector, per liberare la memoria RAM.
     */
    public static void FreeMem() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /** Sistema la stringa per Query
     * @param val
     * @return
     */
    public static String StringaRicSql(String val) {
        String ret = val.replaceAll("'","''").replaceAll(",","");
        return ret;
    }

    /**
     * Richiama lo scanner per la lettura del barcode.
     */
    public static void AvviaScan(IntentIntegrator intentIntegrator) {
        intentIntegrator.setPrompt("Per il flash usa Volume Su");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setCaptureActivity(Capture.class);
        intentIntegrator.initiateScan();
        FreeMem();
    }

    /**
     * SAPERE!!! --> DA ATTIVARE NELLA FORM, LA SEGUENTE FUNZIONE:
     * protected void onActivityResult(int requestCode, int resultCode, Intent data)
     */
    public static void onAcrivityResult_ex(IntentResult intentResult, EditText txtcodice, int requestCode, int resultCode, Intent data, Context othis) {

        try {
            intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        if (intentResult.getContents() != null) {
            txtcodice.setText( intentResult.getContents());

            // Inserisci:
            if (txtcodice.getText().toString().length() > 0) {
                try {
                    FormBase f = (FormBase)othis;
                    f.inserisci(txtcodice);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                    Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                    toast1.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast toast1 = Toast.makeText(othis, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                    toast1.show();
                }
            } else {
                txtcodice.setText("");
                Toast toast = Toast.makeText(othis, "Codice Scansionato VUOTO!", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            txtcodice.setText("");
            Toast toast = Toast.makeText(othis, "Si sono verificati dei problemi con la Telecamera!", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Funzione per il formato della data nei campi EditText!!!
     * Bisogna passare il nome della variabile Campo Text che riguarda un campo data da riempire!
     * @param txtCampoData
     * @return
     */
    public static TextWatcher DataFormat(EditText txtCampoData) {

        return (new TextWatcher() {
            private String current = "";
            private String ddmmyyyy = "DDMMYYYY";
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        if (mon < 1) {
                            mon = 1;
                        } else if (mon > 12) {
                            mon = 12;
                        }
                        cal.set(Calendar.MONTH, mon - 1);
                        if (year<1900) {
                            year = 1900;
                        } else if (year>2100) {
                            year = 2100;
                        }
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012

                        day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE):day;
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    txtCampoData.setText(current);
                    txtCampoData.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /** Vedi resource URL, dentro una WebView
     * @param resourceId  : Esempio --> (R.raw.indicazioni)
     * @param extension   : Esempio --> "html"
     * @return
     */
    public static String getResourceURL(int resourceId, String extension, AppCompatActivity othis) {
        String result = "";
        try {

            String resName = othis.getResources().getResourceName(resourceId);

            int index = resName.indexOf("/");
            resName = resName.substring(0, index);

            index = resName.indexOf(":");
            String resType = resName.substring(index + 1);

            StringBuilder link = new StringBuilder(128);
            link.append("file:///android_res/");
            link.append(resType).append("/");
            link.append(othis.getResources().getResourceEntryName(resourceId));
            link.append(".").append(extension);
            result = link.toString();
        } catch (Exception ex) {

            Toast.makeText(othis, "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }

        return result;
    }

    // ====================================================================================================================================
    // GESTIONE LOTTI E MATRICOLE BASE:
    // ====================================================================================================================================

    /**
     * Funzioni per Popolamento, lista dei lotti/matricole, usare con Context "othis" appena prima della chiamata alla Form relativa!
     * @param codice_articolo
     * @param quantita
     * @param Deposito
     * @param othis
     * @param view
     */
    public static void ApriLotti(String codice_articolo, int quantita, String tipo_elab, String Deposito, String Deposito_des, ArrayList<RIGA_LOTTO> riga_lotti, Context othis, Method AggiornaLotti_ex, String Deposito_arr, int id_ubicazione, View view)
    {

        Connection connect = null;
        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            // Tentativi di riconnessione:
            connect = TentaRiconnessione(connect, connectionHelper);

            if (connect == null) {
                Toast.makeText(view.getContext(),"Manca la connessione!!!",Toast.LENGTH_LONG).show();
                FormBase f = (FormBase) view.getContext();
                f.SetDisattivato(false);
                return;
            }

            String query = "";
            String lotto_gestito = "";

            if (connect.isClosed())
                connect = connectionHelper.conectionclass();

            PreparedStatement ps = connect.prepareStatement("select data_gestione, tipo_lotto from CTRL_LOTTI_ART where codice_articolo=?");
            ps.setString(1, codice_articolo.replaceAll(",", ""));
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                if (!rs.getString("data_gestione").equals("") && !rs.getString("tipo_lotto").equals(""))
                    lotto_gestito = rs.getString("tipo_lotto");
            }

            rs.close();
            ps.close();

            if (lotto_gestito.equals("")) {
                Toast.makeText(view.getContext(), "Questo Articolo NON GESTISCE\nLotti/Matricole!", Toast.LENGTH_LONG).show();
                FormBase f = (FormBase) view.getContext();
                f.SetDisattivato(false);
                return;
            }

            // SCARICO o Trasferimento:
            if (tipo_elab.equals("SCARICO") || tipo_elab.equals("TRASFERIMENTO")) {

                // (Carico gestito a parte!!!)

                if (!Deposito.equals("")) {

                    // Con Deposito:
                    // Gestisce lotti e matricole -- con ubicazioni
                    if (ParmStandard.GesUbicazioni.equals("1") && ParmStandard.GesLotti.equals("1")) {
                        if (ParmStandard.GesUbicazioni.equals("1")) {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto,id_ubicazione " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and deposito = '" + Deposito.replace("'", "''") + "'" + " and esistenza >= 0" + " and id_ubicazione=" + String.valueOf(id_ubicazione) + " order by lotto";
                        } else {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and deposito = '" + Deposito.replace("'", "''") + "'" + " and esistenza >= 0 order by lotto";
                        }
                    } else {
                        query = "select ''";
                    }
                } else {

                    // Senza Deposito:
                    // Gestisce lotti e matricole -- con ubicazioni
                    if (ParmStandard.GesUbicazioni.equals("1") && ParmStandard.GesLotti.equals("1")) {
                        if (ParmStandard.GesUbicazioni.equals("1")) {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto,id_ubicazione " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and esistenza >= 0" + " and id_ubicazione=" + String.valueOf(id_ubicazione) + " order by lotto";
                        } else {
                            query = "select ID_lotto,lotto, creazione, esistenza, impegnato, ordinato, (esistenza + ordinato - impegnato) as disponibile, cast(deposito as varchar(10)) as deposito, tipo_lotto " +
                                    "from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo='" + StringaRicSql(codice_articolo) + "' and esistenza >= 0 order by lotto";
                        }
                    } else {
                        query = "select ''";
                    }
                }

                // Controllo connessione:
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                // =================================================
                Statement st = connect.createStatement();
                rs = st.executeQuery(query);
                // =================================================
                int id_ubic = 0;
                ArrayList<RIGA_LOTTO> lotti = new ArrayList<>();

                while (rs.next()) {

                    if (ParmStandard.GesUbicazioni.equals("1"))
                        id_ubic = rs.getInt("id_ubicazione");

                    int Immagine = ValutaIMGLotto(( int ) rs.getFloat("esistenza"), ( int ) rs.getFloat("ordinato"), ( int ) rs.getFloat("impegnato"), ( int ) rs.getFloat("disponibile"));
                    lotti.add(new RIGA_LOTTO(codice_articolo, rs.getString("lotto"), rs.getString("creazione"), false, ( int ) rs.getFloat("esistenza"), ( int ) rs.getFloat("ordinato"), (int ) rs.getFloat("impegnato"), (int ) rs.getFloat("disponibile"), rs.getString("deposito"), rs.getString("ID_lotto"), Immagine, rs.getString("tipo_lotto"), id_ubic));
                }

                rs.close();
                st.close();

                if (lotti.size() > 0) {

                    // Ordina:
                    Collections.sort(lotti, (t1, t2) -> t1.lotto_matricola.compareTo(t2.lotto_matricola));

                    // Carica esistenti:
                    if (riga_lotti.size() == 0)
                        riga_lotti.addAll(lotti);
                } else {
                    Toast.makeText(view.getContext(), "Nessun Lotto/Matricola TROVATO\nper questo Articolo!", Toast.LENGTH_LONG).show();
                    FormBase f = (FormBase) view.getContext();
                    f.SetDisattivato(false);
                    return;  // Esce se "lotti" vuoto!
                }

                if (tipo_elab.equals("SCARICO")) {
                    //  Passa i parametri tramite "ScaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    ScaricoLotti.CaricaParam(lotti, riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, query, "", id_ubicazione);
                    Intent intent = new Intent(view.getContext(), ScaricoLotti.class);
                    view.getContext().startActivity(intent);
                } else {
                    //  Passa i parametri tramite "ScaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    ScaricoLotti.CaricaParam(lotti, riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, query, Deposito_arr, id_ubicazione);
                    Intent intent = new Intent(view.getContext(), ScaricoLotti.class);
                    view.getContext().startActivity(intent);
                }

            } else {

                if (tipo_elab.equals("CARICO") || tipo_elab.equals("INVENTARIO")) {
                    // Passa i parametri tramite "CaricoLotti.CaricaParam", che li usa solo per settare il tutto nella classe in questione!
                    CaricoLotti.CaricaParam(riga_lotti, codice_articolo, quantita, Deposito, othis, AggiornaLotti_ex, Deposito_des, lotto_gestito, id_ubicazione);
                    Intent intent = new Intent(view.getContext(), CaricoLotti.class);
                    view.getContext().startActivity(intent);
                }
            }

        } catch (Exception ex) {

            Toast.makeText(view.getContext(),
                    "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();

            FormBase f = null;
            try {
                f = (FormBase)view.getContext();
                f.SetDisattivato(false);
            } catch (Exception exxx) {
                // Rilancia l'eccezione senza dichiararla
                throw rethrow$(exxx);
            }

        } finally {
            try {
                // Chiusura della connessione (per evitare problemi).
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ex) { }
        }
    }

    // Valuta il risultato di una certa riga, generando la relativa immagine! :
    public static int ValutaIMGLotto(int esistenza, int ordinato, int impegnato, int disponibilita) {
        if (esistenza < 0)
            return android.R.drawable.ic_delete;
        else if (esistenza <= 0 && disponibilita > 0)
            return android.R.drawable.presence_busy;
        else if (esistenza > 0 && disponibilita <= 0)
            return R.drawable.ic_help;
        else if (esistenza <= 0 && disponibilita <= 0)
            return android.R.drawable.ic_lock_lock;
        else
            return android.R.drawable.presence_online;  // default
    }

    // ====================================================================================================================================
    // GESTIONE SEL
    // ====================================================================================================================================

    /**
     * Listener per il campo EditText del codice: alla pressione di Invio richiama "inserisci" della form.
     * @return
     */
    public static TextView.OnEditorActionListener CodiceListener(EditText txtcodice) {

        return(TextView.OnEditorActionListener) new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            event.setSource(32);
                            return true;
                        case KeyEvent.ACTION_UP:
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_ENTER: {

                                    // Laddove avviene la pressione del tasto (Enter):
                                    if (txtcodice.getText().toString().length() > 0) {
                                        try {


                                            FormBase f = (FormBase)(txtcodice.getContext());
                                            f.inserisci(v);

                                        } catch (NoSuchMethodException ex) {
                                            ex.printStackTrace();
                                            Toast toast1 = Toast.makeText(txtcodice.getContext(), "Errore: " + ex.getMessage(), Toast.LENGTH_LONG);
                                            toast1.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(txtcodice.getContext(), "Errore: " + ex.toString() + "." + '\n' + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    event.setSource(32);
                                    return true;
                                }
                                default:
                                    return true;
                            }
                        default:
                            break;
                    }
                }
                return false;
            }
        };
    }

    // La rende cliccabile solo se c'è qualche lotto selezionato!
    public static boolean CtrlLottiSEL(ArrayList<RIGA_LOTTO> riga) {
        for (RIGA_LOTTO r : riga) {
            if (r.selezionato) return true;
        }
        return false;
    }
}
