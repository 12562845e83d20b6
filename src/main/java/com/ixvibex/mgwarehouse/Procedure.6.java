package com.ixvibex.mgwarehouse;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class Procedure {

    public static String query;




    public static boolean InsertLottoMat( ArrayList<RIGA_LOTTO> riga_lotti, String nome_lettura, Context othis, String TipoOperaz) {
        boolean result = true;

        if (riga_lotti.size() != 0 && (!TipoOperaz.equals("SCARICO") || CtrlLottiSEL(riga_lotti)) ) {
            ConnectionHelper connectionHelper;
            Connection connect = null;

            try {
                connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect,connectionHelper);

                connect.setAutoCommit(false);
                Statement st = connect.createStatement();
                if (connect != null) { // Controllo la connessione

                    String query = "delete from ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesLotti_ListeR] where ID_riga in (select R.id from [dbo].[gesListeMagazzino_R] R inner join [dbo].[gesListeMagazzino_T] T on R.ID_TESTATA = T.ID and T.NOME = '" + StringaRicSql(nome_lettura) + "')";
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    st.executeUpdate(query);

                    for (RIGA_LOTTO src : riga_lotti) {
                        if (src.selezionato || TipoOperaz.equals("CARICO") ) {
                            query = "insert into ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesLotti_ListeR] ([ID_RIGA],[lotto_matricola],[quantita],[id_lotto],[tipo_lotto]) select R.ID, '" + StringaRicSql(src.lotto_matricola) + "', 1, " + src.ID_lotto + ", ? from ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesListeMagazzino_R] R inner join ["+ParmConfig.DBMxIntegrazione+"].[dbo].[gesListeMagazzino_T] T on R.ID_TESTATA = T.ID WHERE ltrim(rtrim(R.CODICE_ARTICOLO)) = '" + StringaRicSql(src.codice_articolo) + "' and T.NOME = '" + StringaRicSql(nome_lettura) + "' and ID_UBICAZIONE=" + String.valueOf(src.id_ubicazione) + " ";
                            if (connect.isClosed())
                                connect = connectionHelper.conectionclass();
                            PreparedStatement psIns = connect.prepareStatement(query);
                            psIns.setString(1, String.valueOf(src.tipo_lotto));
                            psIns.executeUpdate();
                            psIns.close();
                        }
                    }



                    connect.commit();
                    st.close();
                } else {
                    Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    result = false;
                }

            } catch (Exception ex) {
                result = false;
                Log.d("Errore","Errore: " + ex.toString());
                Toast.makeText(othis,"Errore: " + ex.toString()+".\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();
                if (connect != null) { // Controllo la connessione
                    try {
                        if (!connect.isClosed())
                            connect.rollback();
                    } catch (Exception ignored) {}
                }
            } finally {
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ignored) {}
            }

        }
        return  result;
    }

    public static void Rimuovi_agg(Context c, RIGA_LETTURA elim, ArrayList<RIGA_LOTTO> riga_lotti ) {
        if (riga_lotti.size() > 0) {
            try {

                ArrayList<RIGA_LOTTO> rec = new ArrayList<>();

                for (int i=0; i < riga_lotti.size(); i++) {
                    if (!riga_lotti.get(i).codice_articolo.equals(elim.codice_articolo) || riga_lotti.get(i).id_ubicazione != elim.id_ubicazione)
                        rec.add(riga_lotti.get(i));
                }

                riga_lotti.clear();
                riga_lotti.addAll(rec);
            } catch (Exception e) {
                Toast.makeText(c,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static boolean AggiornaMatricole( final Context othis, final ArrayList<RIGA_LOTTO> lotti_attuali, final ArrayList<RIGA_LOTTO> lotti_prec, final Method aggiornaLottiEx, final Context context_orig, final String codice_articolo, final int id_ubicazione)
    {
        boolean ret = true;
        try
        {
            ArrayList<RIGA_LOTTO> lotti_agg = new ArrayList<>();

            for (RIGA_LOTTO src : lotti_prec) {
                if ( !src.codice_articolo.equals(codice_articolo) || src.id_ubicazione != id_ubicazione )
                    lotti_agg.add(src);
            }

            for (RIGA_LOTTO src : lotti_attuali) {
                lotti_agg.add(src);
            }

            aggiornaLottiEx.invoke(context_orig,lotti_agg);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(othis,"Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    public static void ConfermaLotti(final Context othis, final ArrayList<RIGA_LOTTO> lotti_attuali, final ArrayList<RIGA_LOTTO> lotti_prec, final int ContaQuantita, final int QtaPrec, final Method aggiornaLottiEx, final Context context_orig, final String codice_articolo, final int id_ubicazione)
    {
        if ( ContaQuantita == QtaPrec) {
            if (AggiornaMatricole(othis,lotti_attuali,lotti_prec,aggiornaLottiEx,context_orig,codice_articolo,id_ubicazione))
                ((FormBase) othis).Ritorna();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(othis);
            builder.setTitle("Controllo Input Lotti");
            builder.setMessage("Lotti/Matricole imputati INFERIORI alla Q.tà LETTA\nVuoi Proseguire?");
            builder.setPositiveButton("SÌ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean ret = AggiornaMatricole(othis,lotti_attuali,lotti_prec,aggiornaLottiEx,context_orig,codice_articolo,id_ubicazione);
                    dialog.dismiss();
                    if (ret)
                        ((FormBase) othis).Ritorna();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    ((FormBase) othis).SetDisattivato(false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static int GetMagazzinoSalvato(ArrayList<String> listamagazzini)
    {
        int ret = 0;

        for (int i=0; i<listamagazzini.size(); i++)
        {
            String spinner_precedente = listamagazzini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.Magazzino.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }

    public static int GetListinoINV(ArrayList<String> listalistini)
    {
        int ret = 0;
        for (int i=0; i < listalistini.size(); i++) {
            String spinner_precedente = listalistini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.ListinoINV.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }

    public static int GetListinoDEF(ArrayList<String> listalistini)
    {
        int ret = 0;
        for (int i=0; i < listalistini.size(); i++) {
            String spinner_precedente = listalistini.get(i);
            String valore_spinner = GetValList(spinner_precedente);
            if (ParmStandard.ListinoDEF.equals(valore_spinner))
                ret = i;
        }
        return ret;
    }


    // Restituisce il testo che segue "(.." senza le parentesi chiuse
    public static String GetValList(String ValoreItem)
    {
        String ret = ValoreItem.substring(ValoreItem.indexOf("(..") +3).replace(")","");
        return ret;
    }

    public static void ConfrontaOrdini(String QuerySpec, View view, ArrayList<RIGA_LETTURA> riga, ListView listaarticoli){

        ConnectionHelper connectionHelper;
        Connection connect = null;

        ArrayList<String> lista_codiciordini_articoli = new ArrayList<String>();
        ArrayList<Integer> lista_codiciordini_quantita = new ArrayList<Integer>();

        try{
            connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = TentaRiconnessione(connect,connectionHelper);
            if (connect != null) { // Controllo la connessione

                String query = QuerySpec;
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while(rs.next()) {
                    lista_codiciordini_articoli.add(rs.getString("CODICE_ARTICOLO").trim());
                    lista_codiciordini_quantita.add(rs.getInt("QUANTITA_ORDINATA"));
                }
                rs.close();
                st.close();
            } else
                Toast.makeText(view.getContext(), "Connessione SQL Fallita!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        //confrontiamo
        for (int i=0; i < riga.size(); i++){
            int quant_tot = 0;
            for (int j=0; j < lista_codiciordini_articoli.size(); j++) {
                if (riga.get(i).codice_articolo.equals(lista_codiciordini_articoli.get(j))) {
                    for (int k=0; k < riga.size(); k++) {
                        if (riga.get(k).codice_articolo.equals(lista_codiciordini_articoli.get(j)))
                            quant_tot += riga.get(k).quantita;
                    }

                    if ( quant_tot < Integer.parseInt(lista_codiciordini_quantita.get(j).toString()))
                       listaarticoli.getChildAt(i).setBackgroundColor(Color.rgb(254,184,194));
                    if ( quant_tot > Integer.parseInt(lista_codiciordini_quantita.get(j).toString()))
                        listaarticoli.getChildAt(i).setBackgroundColor(Color.YELLOW);
                    if ( quant_tot == Integer.parseInt(lista_codiciordini_quantita.get(j).toString()))
                        listaarticoli.getChildAt(i).setBackgroundColor(Color.GREEN);
                    // Conta solo la prima riga d'ordine corrispondente
                    break;
               }
            }
        }

    }

    public static String ListinoClienteScelto() {
        String ret = "";
        String ListinoClie = "";

        ConnectionHelper connectionHelper;
        Connection connect = null;
        try{
                connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect,connectionHelper);

                String query = "select ltrim(rtrim(cast([NGB_LIS] as varchar(5)))) as listino from [CLIENTI_ATT] where [CKY_CNT]='" + StringaRicSql(BollaConsegna.cod_cliente_scelto) + "'";

                if (connect != null) { // Controllo la connessione
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    Statement st = connect.createStatement();
                    ResultSet rs = st.executeQuery(query);

                    while(rs.next()) {
                        ListinoClie = rs.getString("listino");
                    }

                    rs.close();
                    st.close();
                } else {
                    ret = "Manca la Connessione!!!";
                }
        } catch (Exception e) {
            ret = "Errore: " + e.toString()+".\n"+e.getMessage();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        if (ret.equals(""))
            ret = ListinoClie;

        return ret;
    }

    public static boolean CTRLEsistenzaLotto(String codice_articolo, String codice_lotto, String Magazzino, Context othis, int id_ubicazione) {
        Boolean con_lotto = false;

        ConnectionHelper connectionHelper;
        Connection connect = null;
        try{
            connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();

            connect = TentaRiconnessione(connect,connectionHelper);

            String query;
            boolean conDeposito = false;
            if (Magazzino.equals(""))
            {
                query = "select ''";
                if (ParmStandard.GesUbicazioni.equals("1") || ParmStandard.GesLotti.equals("1"))
                    query = "select top 1 ID_lotto from [LOTTI_MATRICOLE_UBICAZIONI] where lotto = '" + StringaRicSql(codice_lotto) + "'";
            }
            else
            {
                query = "select ''";
                if (ParmStandard.GesUbicazioni.equals("1") || ParmStandard.GesLotti.equals("1")) {
                    query = "select top 1 ID_lotto from [LOTTI_MATRICOLE_UBICAZIONI] where lotto = '" + StringaRicSql(codice_lotto) + "' and deposito = ?";
                    conDeposito = true;
                }
            }


            if (connect != null) { // Controllo la connessione
                if (connect.isClosed())
                    connect = connectionHelper.conectionclass();
                PreparedStatement st = connect.prepareStatement(query);
                if (conDeposito)
                    st.setString(1, Magazzino);
                ResultSet rs = st.executeQuery();

                while(rs.next()) {
                    con_lotto = true;
                }

                rs.close();
                st.close();
            } else {
                Toast.makeText(othis,"Manca la Connessione!!!",Toast.LENGTH_SHORT).show();
                con_lotto = true;
            }
        } catch (Exception e) {
            Toast.makeText(othis, "Errore: " + e.toString()+".\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception ignored) {}
        }

        return con_lotto;
    }

    public static void MessaggioSys(Context c, String Titolo, String Messaggio)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(Titolo);
        builder.setMessage(Messaggio);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void CambiaMagazzino(String magazzino, String codice_articolo, TextView tvEsistenza, TextView tvOrdinato, TextView tvImpegnato, TextView tvDisponibilita, TextView tvUbicazione, TextView tvSubUbicazione, String sAnno_rif, Context othis ){

        String sEsistenza = "0";
        String sOrdinato = "0";
        String sImpegnato = "0";
        String sDisponibilita = "0";
        String sUbicazione = "";
        String sSottoUbicazione = "";

        if (!magazzino.equals("")) {

            String query = "select top 1 esistenza, ordfor, ordcli, (esistenza + ordfor - ordcli) as dispo, ubicazione, sottoubicazione from ARTICOLI_PROG_ANNO where codice='" + StringaRicSql(codice_articolo) + "' and deposito = ? and anno = ?";
            Connection connect = null;
            try {
                ConnectionHelper connectionHelper = new ConnectionHelper();
                connect = connectionHelper.conectionclass();

                connect = TentaRiconnessione(connect, connectionHelper);

                if (connect != null) { // Controllo la connessione
                    if (connect.isClosed())
                        connect = connectionHelper.conectionclass();
                    PreparedStatement st = connect.prepareStatement(query);
                    st.setString(1, magazzino);
                    st.setString(2, sAnno_rif);
                    ResultSet rs = st.executeQuery();

                    while (rs.next()) {
                        sEsistenza = rs.getString("esistenza").trim();
                        sOrdinato = rs.getString("ordfor").trim();
                        sImpegnato = rs.getString("ordcli").trim();
                        sDisponibilita = rs.getString("dispo").trim();
                    }

                    rs.close();
                    st.close();
                } else
                    Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(othis, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (!connect.isClosed())
                        connect.close();
                } catch (Exception ignored) {
                }
            }
        }

        tvEsistenza.setText(sEsistenza);
        tvOrdinato.setText(sOrdinato);
        tvImpegnato.setText(sImpegnato);
        tvDisponibilita.setText(sDisponibilita);

        if (tvUbicazione != null) {
            tvUbicazione.setText(sUbicazione);
        }
        if (tvSubUbicazione != null){
            tvSubUbicazione.setText(sSottoUbicazione);
        }
        if (Double.parseDouble(sEsistenza)<0) {
            tvEsistenza.setBackgroundColor(Color.RED);
            tvEsistenza.setTextColor(Color.WHITE);
        } else {
            tvEsistenza.setBackgroundColor(Color.WHITE);
            tvEsistenza.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sOrdinato)<0) {
            tvOrdinato.setBackgroundColor(Color.RED);
            tvOrdinato.setTextColor(Color.WHITE);
        } else {
            tvOrdinato.setBackgroundColor(Color.WHITE);
            tvOrdinato.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sImpegnato)<0) {
            tvImpegnato.setBackgroundColor(Color.RED);
            tvImpegnato.setTextColor(Color.WHITE);
        } else {
            tvImpegnato.setBackgroundColor(Color.WHITE);
            tvImpegnato.setTextColor(Color.BLACK);
        }
        if (Double.parseDouble(sDisponibilita)<0) {
            tvDisponibilita.setBackgroundColor(Color.RED);
            tvDisponibilita.setTextColor(Color.WHITE);
        } else {
            tvDisponibilita.setBackgroundColor(Color.WHITE);
            tvDisponibilita.setTextColor(Color.BLACK);
        }
    }

}
