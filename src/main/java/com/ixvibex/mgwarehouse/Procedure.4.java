package com.ixvibex.mgwarehouse;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Static database helpers. Each call opens its own connection through ConnectionHelper and closes
 * it in finally. Errors are shown as a Toast on the given Context, and the method returns a
 * neutral value ("", false or 0) instead of throwing.
 */
public class Procedure {
    public static String query;

    // RITORNA L'ULTIMO NUMERO GENERATO
    public static String AggiornaLettura(Context othis)
    {
        String ret = "";
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                String query = "exec RIT_NUMLETTURE";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                // Only the last row's codice is kept. With no rows, ret stays "" and the method
                // returns "".
                while(rs.next())
                {
                    ret = rs.getString("codice");
                }
                rs.close();
                st.close();
            }
            else
            {
                ret = "";
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = "";
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                // If the connection is still null, this throws NullPointerException, which the
                // empty catch absorbs. The same pattern appears in every finally block below.
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        String formatted_lettura = "";
        if (!ret.equals("")) {
            // The code is zero-padded to 20 digits: "57" becomes "00000000000000000057". This runs
            // outside the try, so a value that is not an int throws NumberFormatException to the
            // caller.
            int lettura_int = Integer.parseInt(ret);
            formatted_lettura = String.format("%020d", lettura_int);
        }
        return formatted_lettura;
    }

    // APRO NOMINATIVI
    public static boolean caricaNominativi(String tipoNominativo,ArrayList<String> listanom,Context othis){

        // This is always true, so the list is emptied on every call. After a failure, the caller
        // gets an empty or partial list together with false.
        if(listanom.size()>=0){
            listanom.clear();
        }

        boolean ret = true;
        String query = "";
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                // Query Creation
                if(tipoNominativo.equals("F")) {
                    query = "Select * from FORNITORI_ATT ";
                }
                else if(tipoNominativo.equals("C")) {
                    query = "Select * from CLIENTI_ATT ";
                }
                else if(tipoNominativo.equals("CF")) {
                    query = "Select * from DESTINATARI ";
                }
                else if(tipoNominativo.equals("IS")) {
                    query = "Select * from INDIRIZZI_SPEDIZIONE ";
                }

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                //Reading Information
                while (rs.next())
                {
                    String ragionesociale = "";
                    // IS rows carry their description in CDS_DESCR. The other three tables use
                    // CDS_CNT_RAGSOC.
                    if(tipoNominativo.equals("IS")) {
                        ragionesociale = rs.getString("CDS_DESCR");
                    }
                    else {
                        ragionesociale = rs.getString("CDS_CNT_RAGSOC");
                    }
                    listanom.add(ragionesociale);
                }
                rs.close();
                st.close();
            }
            else
            {
                ret = false;
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = false;
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                    if (!connect.isClosed())
                        connect.close();
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA True SE CI RIESCE
    public static boolean InsertTestata(String nome_lettura, String stato, String data_creazione , String utente_creazione, Context cont,boolean Stampa,String tipo_operazione,String Note_operazione)
    {
        boolean ret = true;
        Connection connect = null;
        try {
            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            connect.setAutoCommit(false);
            if (connect != null)
            {
                String NOTE = Note_operazione.trim();
                // Notes are trimmed first. Anything longer than 500 characters is cut to its first
                // 499, so 600 characters become 499, while exactly 500 stays 500.
                if (!NOTE.equals(""))
                    if (NOTE.length() > 500)
                        NOTE = NOTE.substring(0,499);

                String query = "if exists(select NOME from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where NOME = ?) delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where NOME = ?; ";
                query += "insert into [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T]";
                query += "(NOME,STATO,DATA_CREAZIONE,UTENTE_CREAZIONE,STAMPA,TIPO_OPERAZIONE,NOTE)";
                // STAMPA is written as a literal 1 or 0, so there are eight placeholders in all.
                // The first two feed the exists/delete guard and the third is the inserted NOME,
                // which is why nome_lettura is bound three times.
                query += "values (?,?,?,?,";
                query += (Stampa ? "1" : "0");
                query += ",?,?)";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, nome_lettura);
                st.setString(2, nome_lettura);
                st.setString(3, nome_lettura);
                st.setString(4, stato);
                st.setString(5, data_creazione);
                st.setString(6, utente_creazione);
                st.setString(7, tipo_operazione);
                st.setString(8, NOTE);
                st.executeUpdate();
                // The delete of an existing header with the same name and the new insert are
                // committed together. On failure, the catch rolls back, so the old header stays.
                connect.commit();
                st.close();
            }
            else
            {
                ret = false;
                Toast.makeText(cont, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = false;
            Log.d("Errore", ex.toString());
            Toast.makeText(cont, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            try
            {
                if (connect != null)
                    if (!connect.isClosed())
                        connect.rollback();
            }
            catch (Exception ignoree) {}
        }
        finally {
            try
            {
                if (!connect.isClosed())
                    if (!connect.isClosed())
                        connect.close();
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA L'ID DELLA TESTATA RICAVANDOLO DA TABELLA
    public static int IdTestata(String nome_lettura,Context cont)
    {
        int ret = 0;
        Connection connect = null;
        try {

            ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
            connect = conStr.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,conStr);

            if (connect != null)
            {
                String query = "select ID from gesListeMagazzino_T where NOME=? ";

                if (connect.isClosed())
                    connect = conStr.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, nome_lettura);
                ResultSet rs = st.executeQuery();
                // The last matching row wins. A result of 0 means no header with that name, no
                // connection, or an error.
                while(rs.next())
                {
                    // ID is read as a string and parsed, so a non-numeric value lands in the catch
                    // and gives 0.
                    ret = Integer.parseInt(rs.getString("ID"));
                }

                rs.close();
                st.close();
            }
            else
            {
                ret = 0;
                Toast.makeText(cont, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = 0;
            Toast.makeText(cont, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA La Quantità SE ESISTE, Altrimenti restituisce 0
    // ESISTENZA SE E' PRESENTE NEL MAGAZZINO SCELTO, DALLA TABELLA ARTICOLI_LETTI
    public static int ControlloEsistenza(Context c,final String codice_articolo,String Magazzino)
    {
        int ret = 0;
        Connection connect = null;
        try
        {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,connectionHelper);

            boolean trovato = false;
            int esistenza = 0;
            int totsomm = 0;
            if (connect != null)
            {
                String query = "";
                // The lookup tries barcode, then codice, then alias, and stops at the first query
                // that returns a row. An empty Magazzino searches every deposit, and a non-empty
                // one is bound as the second parameter.
                if (!Magazzino.equals(""))
                    query = "select top 1 esistenza from ARTICOLI_LETTI where barcode=? and deposito = ? order by codice asc";
                else
                    query = "select top 1 esistenza from ARTICOLI_LETTI where barcode=? order by codice asc";

                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                PreparedStatement st = connect.prepareStatement(query);
                st.setString(1, codice_articolo);
                if (!Magazzino.equals(""))
                    st.setString(2, Magazzino);
                ResultSet rs = st.executeQuery();
                while (rs.next())
                {
                    trovato = true;
                    // The quantity is truncated toward zero: "12.7" gives 12 and "-3.5" gives -3.
                    // A null esistenza makes parseDouble throw, so the method returns 0 and shows
                    // a toast.
                    esistenza = (int)Double.parseDouble(rs.getString("esistenza"));
                    totsomm = esistenza;
                }
                ret = totsomm;
                rs.close();
                st.close();

                if (!trovato)
                {
                    if (Magazzino.equals(""))
                        query = "select top 1 esistenza from ARTICOLI_LETTI where codice =? order by codice asc";
                    else
                        query = "select top 1 esistenza from ARTICOLI_LETTI where codice =? and deposito = ? order by codice asc";

                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();

                    st = connect.prepareStatement(query);
                    st.setString(1, codice_articolo);
                    if (!Magazzino.equals(""))
                        st.setString(2, Magazzino);
                    rs = st.executeQuery();
                    totsomm = 0;

                    while (rs.next())
                    {
                        trovato = true;
                        esistenza = (int)Double.parseDouble(rs.getString("esistenza"));
                        totsomm = esistenza;
                    }
                    ret = totsomm;
                    rs.close();
                    st.close();
                }

                if (!trovato)
                {
                    if (!Magazzino.equals(""))
                        query = "select top 1 esistenza from ARTICOLI_LETTI where alias =? and deposito = ? order by codice asc";
                    else
                        query = "select top 1 esistenza from ARTICOLI_LETTI where alias =? order by codice asc";

                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();

                    st = connect.prepareStatement(query);
                    st.setString(1, codice_articolo);
                    if (!Magazzino.equals(""))
                        st.setString(2, Magazzino);
                    rs = st.executeQuery();
                    totsomm = 0;

                    // This is the last fallback, so it does not set trovato. If nothing matches
                    // here, 0 is returned, just as for zero stock or an error.
                    while (rs.next())
                    {
                        totsomm = (int)Double.parseDouble(rs.getString("esistenza"));
                    }
                    ret = totsomm;
                    rs.close();
                    st.close();
                }
            }
            else
            {
                Toast.makeText(c, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ret = 0;
            Toast.makeText(c, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // RITORNA IL NOME DEL MAGAZZINO CON IL NUMERO INDICATO
    public static String NomeMagazzino(Context c,String num_magazzino)
    {
        String ret = "";
        Connection connect = null;
        try
        {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = Procedure.TentaRiconnessione(connect,connectionHelper);

            if (connect != null) {
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();

                PreparedStatement st = connect.prepareStatement("select Magazzino from [MAGAZZINI] where [NKY_DEP] = ?");
                st.setString(1, num_magazzino);
                ResultSet rs = st.executeQuery();
                // The last matching row wins and the name is trimmed. With no match, the empty
                // string is returned. A null Magazzino value throws on trim and is caught.
                while (rs.next()) {
                    ret = rs.getString("Magazzino").trim();
                }
                rs.close();
                st.close();
            }
            else
            {
                Toast.makeText(c, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(c, "Errore: " + ex.toString(), Toast.LENGTH_LONG).show();
            ex.toString();
        }
        finally {
            try {
                if (!connect.isClosed())
                {
                    if (!connect.isClosed())
                        connect.close();
                }
            } catch (Exception ignore) {
            }
        }

        return ret;
    }

    // APRE LA FINESTRA CHIEDENDO SE CONFERMARE LA CANCELLAZIONE DELLA RIGA
    public static void SmsElimina(final Context c, String messaggio, final ArrayList<RIGA_LETTURA> riga, final CustomAdapter myCustomerAdapter, final ArrayList<RIGA_LOTTO> riga_lotti)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Cancella riga");
        builder.setMessage("Sei sicuro di cancellare la riga con questi dati: " + messaggio + "?");

        // The button roles are swapped. The positive button is labelled NO and only closes the
        // dialog. The negative button, labelled SI, performs the deletion.
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (riga_lotti != null)
                {
                    // This runs before riga.remove because it needs the selected row while it is
                    // still in the list.
                    Procedure.Rimuovi_agg(c,riga.get(myCustomerAdapter.idselected),riga_lotti);
                }

                riga.remove(myCustomerAdapter.idselected);
                myCustomerAdapter.notifyDataSetChanged();

                // Setting -1 marks that no row is selected any more, since the old index now
                // points at a different row or past the end.
                myCustomerAdapter.idselected = -1;

                try
                {
                    // If c is not an AppCompatActivity, the cast throws and the file update is
                    // skipped without any message.
                    AppCompatActivity acti = (AppCompatActivity)c;
                    Procedure.AggiornaLettureFile(riga,acti);
                } catch (Exception ignore) {
                }

                dialog.dismiss();
            }
        });

        // This runs on every dismissal (either button or back), so the form is always re-enabled,
        // whether or not a row was deleted.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                try
                {
                    ((FormBase)c).SetDisattivato(false);
                }
                catch (Exception ex){ }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // CANCELLA LA TESTATA ED I DETTAGLI DALLA TABELLA IN BASE ALL'ID DELLA TESTATA
    // (riprova finché la cancellazione non va a buon fine)
    public static void CancellaRigheTesta(Context oThis,int id_testata)
    {
        boolean ret = true;
        Connection connect = null;
        // The loop retries with no limit and no delay. Without a connection, it repeats the toast
        // on the calling thread until a delete succeeds.
        while (ret) {
            try {
                ConnectionHelper conStr=new ConnectionHelper();		//Connection Class Initialization
                connect = conStr.conectionclass();

                connect = Procedure.TentaRiconnessione(connect,conStr);

                if (connect != null)
                {
                    // Detail rows (_R) are deleted before the header (_T), in one batch. The id is
                    // an int, so concatenating it adds only digits.
                    query = "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_R] where ID_TESTATA = " + String.valueOf(id_testata) + ";";
                    query += "delete from [" + ParmConfig.DBMxIntegrazione + "].[dbo].[gesListeMagazzino_T] where ID = " + String.valueOf(id_testata);

                    if (connect.isClosed())
                        connect = conStr.conectionclass();

                    Statement st = connect.createStatement();
                    st.executeUpdate(query);

                    ret = false;
                    st.close();
                }
                else
                {
                    Toast.makeText(oThis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Log.d("Errore", "Errore: " + ex.toString());
                Toast.makeText(oThis, "Errore: " + ex.toString() + ".\n"+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            finally {
                try {
                    if (!connect.isClosed())
                        if (!connect.isClosed())
                            connect.close();
                } catch (Exception ignore) {}
            }
        }
    }

}
