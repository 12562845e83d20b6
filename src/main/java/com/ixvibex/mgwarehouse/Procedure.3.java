package com.ixvibex.mgwarehouse;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class Procedure {

    public static Contesto CONTESTO = new Contesto();
    public static String query;

    public static  ArrayList<String> cercaarticolo(String codicearticolo, ArrayList<String> query_specifica, Context oThis, Method elaborazione_ex, EditText txtcodice, EditText txtquantita,
                                       EditText txtprezzo, EditText txtetichetta, ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, View view,
                                       String MsgErr, boolean RichiediEtichetta) {

        Connection connect = null;
        String trovato = "";
        String TipoRicerca = "";

        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            Statement st = connect.createStatement();
            ResultSet rs = null;
            if (connect != null) {

                // local query, the static field is left untouched
                String query;

                //TENTA RICERCA A BARCODE
                query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE barcode='" + StringaRicSql(codicearticolo) + "' order by codice asc" : query_specifica.get(0);

                rs = st.executeQuery(query);

                while (rs.next()) {
                    trovato = rs.getString("codice");
                    OKSound();
                    TipoRicerca = "BARCODE";
                }

                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                    //TENTA RICERCA PER CODICE
                    String CodArtic = codicearticolo;
                    if (!ParmStandard.SplitCarART.equals("")) {
                        String[] Parti = codicearticolo.split(ParmStandard.SplitCarART);
                        CodArtic = Parti[0];
                    }

                    query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE codice='" + StringaRicSql(CodArtic) + "' order by codice asc" : query_specifica.get(1);

                    rs = st.executeQuery(query);

                    while (rs.next()) {
                        trovato = rs.getString("codice");
                        OKSound();
                        TipoRicerca = "CODART";
                    }

                }

                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {

                    query = query_specifica == null ? "Select top 1 ltrim(rtrim(codice)) as codice from ARTICOLI_LETTI WHERE alias='" + StringaRicSql(codicearticolo) + "' order by codice asc" : query_specifica.get(2);

                    rs = st.executeQuery(query);

                    while (rs.next()) {
                        trovato = rs.getString("codice");
                        OKSound();
                        TipoRicerca = "ALIAS";
                    }
                }

                if (ParmStandard.GesLotti.equals("1") && (CONTESTO.FunzioneCorrente.equals("BC") || CONTESTO.FunzioneCorrente.equals("INV"))) {

                    if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {

                        String CodArtic = codicearticolo;
                        if (!ParmStandard.SplitCarART.equals("")) {
                            String[] Parti = codicearticolo.split(ParmStandard.SplitCarART);
                            CodArtic = Parti[0];
                        }

                        query = query_specifica == null ? ParmStandard.GesLotti.equals("1")  ? "Select top 1 ltrim(rtrim(codice_articolo)) as codice from LOTTI_MATRICOLE WHERE lotto='" + StringaRicSql(CodArtic) + "' and esistenza>0 order by codice asc" : "select '' as codice" : query_specifica.get(1);

                        rs = st.executeQuery(query);

                        while (rs.next()) {
                            trovato = rs.getString("codice");
                            OKSound();
                            TipoRicerca = "CODLOTT";
                        }
                    }
                }

                //TENTA RICERCA PER DESCRIZIONE
                if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                    Dialog pd = Procedure.ScreenWait(txtcodice.getContext());

                    synchronized (pd) {
                        pd.notifyAll();
                        pd.show();
                    }

                    query = query_specifica == null ? "select distinct [codice], [descrizione] from [ARTICOLI_LETTI] where barcode like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or codice like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or alias like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " or descrizione like '%" + StringaRicSql(codicearticolo) + "%' "
                            + " ORDER BY codice asc" : query_specifica.get(3);

                    rs = st.executeQuery(query);

                    ArrayList<RIGA_ARTICOLI> RigaArticoli = new ArrayList<>();
                    while (rs.next()) {
                        RigaArticoli.add(new RIGA_ARTICOLI(rs.getString(1), rs.getString(2), "", "", "", "", ""));
                    }

                    if (RigaArticoli.size() > 0) {

                        TipoRicerca = "DESCRIZIONE";
                        trovato = "";

                        ListaArticoli.CaricaParam(elaborazione_ex, txtcodice, txtquantita, txtprezzo, txtetichetta,
                                riga, myCustomerAdapter, view, MsgErr, RigaArticoli, RichiediEtichetta, pd);

                        Intent intent = new Intent(oThis, ListaArticoli.class);
                        oThis.startActivity(intent);

                    } else {
                        TipoRicerca = "";
                        trovato = "";

                        pd.hide();
                        pd.cancel();
                    }

                }

            } else {
                Toast.makeText(oThis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                trovato = "";
                TipoRicerca = "";
            }

            rs.close();
            st.close();
        } catch (Exception ex) {
            Toast.makeText(oThis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            trovato = "";
            TipoRicerca = "";
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }
        }

        ArrayList<String> stringarray = new ArrayList<>();
        stringarray.add(0, trovato);
        stringarray.add(1, TipoRicerca);

        if (!TipoRicerca.equals("DESCRIZIONE")) {
            if (trovato.equals("") && !TipoRicerca.equals("COD_STR")) {
                if (trovato.equals("")) {
                    ErrorSound();
                }
            }
        }

        return stringarray;
    }

    public static int SommaQuantEtic(ArrayList<RIGA_LETTURA> riga, final ListView ListOrig, String Codart, String Idubic) {

        int record = -1;

        for (int i = 0; i < riga.size(); i++) {

            for (int j = 0; j < riga.size(); j++) {

                if ( (i != j && riga.get(i).codice_articolo.equals(riga.get(j).codice_articolo) ) ) {

                        double prezzo_ = riga.get(i).prezzo != 0 && riga.get(j).prezzo == 0 ? riga.get(i).prezzo : riga.get(j).prezzo;


                        boolean ammetti = riga.get(i).id_ubicazione == riga.get(j).id_ubicazione && riga.get(i).codice_articolo.equals(riga.get(j).codice_articolo);

                        if (ammetti) {

                            int somma_ = 0;
                            int etichetta_ = 0;

                            somma_ = riga.get(i).quantita + riga.get(j).quantita;
                            etichetta_ = riga.get(i).etichetta + riga.get(j).etichetta;


                            riga.set(i, new RIGA_LETTURA(riga.get(j).codice_articolo, somma_, etichetta_, prezzo_, riga.get(j).des_ubicazione, riga.get(j).id_ubicazione));
                            riga.remove(j);

                            j = 0;

                        }
                }

            }

        }

        if (Idubic == null) {
            Idubic = "0";
        }


        if (ListOrig != null && Codart != null) {

            try {
                for (int i1 = 0; i1 < riga.size(); i1++) {
                    if (riga.get(i1).codice_articolo.equals(Codart) && riga.get(i1).id_ubicazione == Integer.parseInt(Idubic)) {

                        record = i1;
                        break;

                    }
                }
            } catch (Exception ex) {

            }

            // not found: select the last row
            if (record < 0) {
                record = riga.size() - 1;
            }

            final int record_ = record;

            ListOrig.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        ListOrig.setSelection(record_);
                    } catch (Exception ex) {

                    }

                }
            });


            if (CONTESTO.FunzioneCorrente.equals("INV")) {

                try {
                    AppCompatActivity acti = (AppCompatActivity) ListOrig.getContext();
                    ActionBar ab = acti.getSupportActionBar();
                    ab.setTitle(acti.getString(R.string.INVENTARIO) + " (" + Codart + ")");
                    acti.notifyAll();
                } catch (Exception ex) {}
            }
        }

        try {
            AppCompatActivity acti = (AppCompatActivity) ListOrig.getContext();
            Procedure.AggiornaLettureFile(riga, acti);
        } catch (Exception ex) {}

        return record;
    }

    public static boolean IsConnect() {

        boolean connected_ = false;
        try {

            ConnectionHelper connectionHelper = new ConnectionHelper();
            Connection connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                connected_ = true;
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                st.close();
            }

        } catch (Exception e) {
            connected_ = false;
        }

        return connected_;
    }

    public static  ArrayList<String> magazzino = null;
    public static  ArrayList<String> valuta = null;
    public static  ArrayList<String> trasporto = null;
    public static  ArrayList<String> listino = null;
    public static  ArrayList<String> bene = null;
    public static  ArrayList<String> causali = null;

    public static  ArrayList<String> CaricaMagazzini(Context othis) {
        Connection connect = null;
        magazzino = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(Magazzino)) as Magazzino, NKY_DEP from MAGAZZINI order by NKY_DEP";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while (rs.next()) {
                    String val = rs.getString("Magazzino") + " (.." + rs.getString("NKY_DEP") + ")";
                    magazzino.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                magazzino.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            magazzino.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return magazzino;

    }

    public static  ArrayList<String> CaricaValute(Context othis) {
        Connection connect = null;
        valuta = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(valuta)) as valuta, NKY_VLT from VALUTE order by NKY_VLT";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                while (rs.next()) {
                    String val = rs.getString("valuta") + " (.." + rs.getString("NKY_VLT") + ")";
                    valuta.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                valuta.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            valuta.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return valuta;

    }

    public static  ArrayList<String> CaricaTrasporto(Context othis) {
        trasporto = new ArrayList<>();
        try {
            String val = "--Nessuna Selezione--";
            trasporto.add(val);

            val = "Mittente";
            trasporto.add(val);
            val = "Vettore";
            trasporto.add(val);
            val = "Destinatario";
            trasporto.add(val);

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            trasporto.clear();
        }

        return trasporto;

    }

    public static  ArrayList<String> CaricaListini(Context othis) {
        Connection connect = null;
        listino = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(listino)) as listino, NKY_LIS from LISTINI order by NKY_LIS";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                listino.add(val);

                while (rs.next()) {
                    val = rs.getString("listino") + " (.." + rs.getString("NKY_LIS") + ")";
                    listino.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                listino.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            listino.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return listino;

    }

    public static  ArrayList<String> CaricaBeni(Context othis) {
        Connection connect = null;
        bene = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select CDS_ASPBEN as bene , NKY_ASPBEN from ASPETTO_ESTERIORE_BENI order by NKY_ASPBEN";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                bene.add(val);

                while (rs.next()) {
                    val = rs.getString("BENE") + " (.." + rs.getString("NKY_ASPBEN") + ")";
                    bene.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                bene.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            bene.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return bene;

    }


    public static  ArrayList<String> CaricaCausali(Context othis) {
        Connection connect = null;
        causali = new ArrayList<>();
        try {
            ConnectionHelper connectionHelper = new ConnectionHelper();
            connect = connectionHelper.conectionclass();        //Connection Object
            connect = Procedure.TentaRiconnessione(connect, connectionHelper);

            if (connect != null) {
                String query = "Select ltrim(rtrim(CDS_CAUM)) as causale, NKY_CAUM from CAUSALI_MAG order by NKY_CAUM ";
                if (connect.isClosed()) connect = connectionHelper.conectionclass();

                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);

                String val = "--Nessuna Selezione--";
                causali.add(val);

                while (rs.next()) {
                    val = rs.getString("causale") + " (.." + rs.getString("NKY_CAUM") + ")";
                    causali.add(val);
                }

                rs.close();
                st.close();

            } else {
                Toast.makeText(othis, "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                causali.clear();
            }

        } catch (Exception ex) {
            Toast.makeText(othis, "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            causali.clear();
        } finally {
            try {
                if (!connect.isClosed()) {
                    connect.close();
                }
            } catch (Exception ex) {
            }

        }

        return causali;

    }


}
