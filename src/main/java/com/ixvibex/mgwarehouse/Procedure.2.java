package com.ixvibex.mgwarehouse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Procedure {
    /**
     * Shared by every screen; FunzioneCorrente ("BF", "BD", "BC", "INV") selects the warehouse and
     * the lot dialog below.
     */
    public static Contesto CONTESTO=new Contesto();
    /**
     * Overwritten on every location load and on a location pick in INV.
     */
    private static String magazzino_sel="";
    public static String query;
    /**
     * Adds a scanned row for the article in trovato.get(0). In INV with ListinoINV set, the price
     * comes from the price list; otherwise it comes from txtprezzo, or is 0 when there is no price
     * field. With GesUbicazioni "1" and function BC, BF or INV, the row is added by the location
     * dialog instead. The dialog does not block, so the fields are reset before a location is
     * picked. Non-numeric quantity or label text throws NumberFormatException; only the price-list
     * branch catches it and shows it in a toast.
     */
    public static void ConfermaInsRiga(ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter, ArrayList<String> trovato, EditText txtquantita, EditText txtprezzo, EditText txtetichetta, EditText txtcodice, View view) {

        if(txtprezzo!=null)
        {
            // in inventario con listino impostato recupero il prezzo da listino
            if(CONTESTO.FunzioneCorrente.equals("INV")&&!ParmStandard.ListinoINV.equals(""))
            {
                // recupero listino
                String codart=trovato.get(0);
                // Stays 0 when the article has no row in the chosen list.
                double prezzoart = 0;
                // esegui query recupero prezzo
                Connection connect = null;
                PreparedStatement st = null;
                ResultSet rs = null;
                try {
                    ConnectionHelper conStr = new ConnectionHelper();
                    connect = conStr.conectionclass();
                    connect = TentaRiconnessione(connect, conStr);
                    if (connect != null) {
                        String listino = ParmStandard.ListinoINV;
                        // The number of bound parameters follows listino: one when it is empty,
                        // two when it is not.
                        query = "Select top 1 [NPZ_LIS] from [ARTICOLI_LISTINI] where [CKY_ART] = ?";
                        if (listino.equals(""))
                            query = query + " and [PRG_LISTINI]= 0";
                        else
                            query = query + " and [PRG_LISTINI]= ?";


                        if (connect.isClosed())
                            connect = conStr.conectionclass();
                        st = connect.prepareStatement(query);
                        st.setString(1, codart);
                        if (!listino.equals(""))
                            st.setString(2, listino);
                        rs = st.executeQuery();
                        // TOP 1 gives at most one row. A NULL price makes parseDouble throw, which
                        // ends up in the error toast.
                        while (rs.next()) {
                            prezzoart = Double.parseDouble(rs.getString("NPZ_LIS"));
                        }
                        rs.close();
                        st.close();
                        // chiudo la connessione prima di aggiungere la riga
                        try {
                            // Closed here because the location dialog opens its own connection
                            // through CaricaUbicazioni.
                            if (!connect.isClosed())
                                connect.close();
                        } catch (Exception e) {
                        }

                        if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                            // controllo se bisogna gestire l'ubicazione
                            ChiamataUbicazioni(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), Double.parseDouble(txtprezzo.getText().toString()), riga, myCustomerAdapter, trovato, view);
                        }else {
                            // aggiungo riga anche con prezzo
                            riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), prezzoart, "", 0));
                            // notifico adapter e sommo quantità
                            myCustomerAdapter.notifyDataSetChanged();
                            SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");

                        }
                    } else {
                        Toast.makeText(txtcodice.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(txtcodice.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        // A null connection throws inside this try and is ignored, so no error
                        // escapes the finally.
                        if (!connect.isClosed())
                            connect.close();
                    } catch (Exception e) {
                    }
                }
            }else
            {
                // uso prezzo
                if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                    // controllo se bisogna gestire l'ubicazione
                    ChiamataUbicazioni(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), Double.parseDouble(txtprezzo.getText().toString()), riga, myCustomerAdapter, trovato, view);
                }else {
                    // aggiungo riga anche con prezzo
                    riga.add(new RIGA_LETTURA(trovato.get(0), Integer.parseInt(txtquantita.getText().toString()), Integer.parseInt(txtetichetta.getText().toString()), Double.parseDouble(txtprezzo.getText().toString()), "", 0));
                    // notifico adapter e sommo quantità
                    myCustomerAdapter.notifyDataSetChanged();
                    SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");
                }
            }
        }else
        {
            // nessun campo prezzo
            if(ParmStandard.GesUbicazioni.equals("1")&&(CONTESTO.FunzioneCorrente.equals("BC")||CONTESTO.FunzioneCorrente.equals("BF")||CONTESTO.FunzioneCorrente.equals("INV"))) {
                // controllo se bisogna gestire l'ubicazione
                ChiamataUbicazioni(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),Integer.parseInt(txtetichetta.getText().toString()),0,riga,myCustomerAdapter,trovato,view);
            }else {
                // aggiungo riga senza prezzo
                riga.add(new RIGA_LETTURA(trovato.get(0),Integer.parseInt(txtquantita.getText().toString()),Integer.parseInt(txtetichetta.getText().toString()), 0, "", 0));
                // notifico adapter e sommo quantità
                myCustomerAdapter.notifyDataSetChanged();
                SommaQuantEtic(riga,myCustomerAdapter.ListOrig,trovato.get(0),"");
            }
        }
        // soliti parametri reset
        ResetTxtQta(txtquantita,txtetichetta,txtcodice,txtprezzo);
    }


    public static String ControllaData(View view)
    {
        String ret="";
        Connection connect = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            // tento riconnessione se non connesso
            connect = TentaRiconnessione(connect, conStr);
            if (connect != null) {
                String query = "";
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                st = connect.createStatement();
                rs = st.executeQuery(query);
                while (rs.next()) {
                }
                rs.close();
                st.close();
            } else {
                Toast.makeText(view.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(view.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (!connect.isClosed())
                    connect.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }


    /**
     * Appends to the caller's list. On a missing connection or an error the list stays empty or
     * partly filled, and the caller still shows the dialog.
     */
    public static void CaricaUbicazioni(List<UBICAZIONE> ubicazioni, String cod_articolo, View view){

        Connection connect = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            ConnectionHelper conStr = new ConnectionHelper();
            connect = conStr.conectionclass();
            // tento riconnessione se non connesso
            connect = TentaRiconnessione(connect, conStr);
            if (connect != null) {
                magazzino_sel="";
                // Any other function leaves the warehouse empty, so the query runs with "" as
                // magazzino.
                switch(CONTESTO.FunzioneCorrente)
                {
                    case"BF":
                        magazzino_sel=CaricoMerceRighe.Magazzino_sel;
                        break;
                    case"BD":
                        magazzino_sel=BollaDepositoRighe.Magazzino_sel;
                        break;
                    case"BC":
                        magazzino_sel=BollaConsegnaRighe.Magazzino_sel;
                        break;
                    case"INV":
                        magazzino_sel=BollaInventarioRighe.Magazzino_sel;
                        break;
                }
                // esegui query recupero ubicazioni disponibili
                String query="select trim(A.CDS_DESC) as des_ubicazione,isnull(B.esistenza,'') as esistenza,isnull(B.qta_massima,'') as qta_massima,A.NGL_ID as id_ubicazione  from [imp_rp].[dbo].[IMP_ANAUBI] A\n" +
                        "left join [MxIntegrazione_IMP].[dbo].[ESISTENZA_UBICAZIONE] B on A.NGL_ID=B.id_ubicazione and B.codice_articolo=? and B.magazzino=? order by (qta_massima-esistenza) desc";

                if (connect.isClosed())
                    connect = conStr.conectionclass();
                st = connect.prepareStatement(query);
                st.setString(1, cod_articolo);
                st.setString(2, magazzino_sel);
                rs = st.executeQuery();
                while (rs.next()) {
                    ubicazioni.add(new UBICAZIONE(rs.getString("des_ubicazione"),rs.getString("esistenza"),rs.getString("qta_massima"),rs.getInt("id_ubicazione")));
                }
                rs.close();
                st.close();

            } else {
                // in caso sia nullo
                Toast.makeText(view.getContext(), "Manca la connessione!!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(view.getContext(), "Errore: " + ex.toString() + ".\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {

                if (!connect.isClosed())
                    connect.close();
            } catch (Exception e) {
            }
        }
    }


    public static void ChiamataUbicazioni(String codice_articolo_,int quantita_,int etichetta_, double prezzo_,ArrayList<RIGA_LETTURA> riga, CustomAdapter myCustomerAdapter,ArrayList<String> trovato,View view)
    {
        // Copies handed to the dialog listeners below.
        final String codice_articolo=codice_articolo_;
        final int quantita=quantita_;
        final int etichetta=etichetta_;
        final double prezzo=prezzo_;
        List<UBICAZIONE> ubicazioni=new ArrayList<UBICAZIONE>();
        // Runs on the calling thread and finishes before the dialog is built.
        CaricaUbicazioni(ubicazioni,codice_articolo,view);
        AdapterUbicazione adapter = new AdapterUbicazione(view.getContext(), R.layout.ubicazione_item,ubicazioni,false);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Seleziona ubicazione");

        // -1 means no item is preselected.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                UBICAZIONE ub_sel = (UBICAZIONE) adapter.getItem(i);
                // aggiungo riga con ubicazione
                riga.add(new RIGA_LETTURA(codice_articolo, quantita, etichetta, prezzo, ub_sel.getDescrizione(), ub_sel.getId()));
                //notifico adapter e sommo quantità
                myCustomerAdapter.idselected = SommaQuantEtic(riga, myCustomerAdapter.ListOrig, trovato.get(0), String.valueOf(ub_sel.getId()));
                // chiudo mini dialog
                dialog.dismiss();
                myCustomerAdapter.notifyDataSetChanged();
                // ctrl nel caso avessi aprilottiDiretti
                switch(CONTESTO.FunzioneCorrente)
                {
                    case "BF":
                        CaricoMerceRighe caricoMerceRighe=new CaricoMerceRighe();
                        caricoMerceRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BD":
                        BollaDepositoRighe bollaDepositoRighe=new BollaDepositoRighe();
                        bollaDepositoRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BC":
                        BollaConsegnaRighe bollaConsegnaRighe=new BollaConsegnaRighe();
                        bollaConsegnaRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    // Inventory opens no lot dialog; it only refreshes the shared warehouse.
                    case "INV":
                        magazzino_sel=BollaInventarioRighe.Magazzino_sel;
                        break;
                }
            }
        });
        // su chiudi senza selezione aggiungo e sommo ma di default è 0
        builder.setNeutralButton("Chiudi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Without a choice the row gets an empty location and id 0.
                riga.add(new RIGA_LETTURA(codice_articolo, quantita, etichetta, prezzo, "", 0));
                // notifico adapter e sommo quantità
                myCustomerAdapter.idselected = SommaQuantEtic(riga, myCustomerAdapter.ListOrig, trovato.get(0), "");


                myCustomerAdapter.notifyDataSetChanged();
                // ctrl nel caso avessi aprilottiDiretti
                switch(CONTESTO.FunzioneCorrente)
                {
                    // INV has no case here, so closing without a choice in inventory does nothing
                    // more.
                    case "BF":
                        CaricoMerceRighe caricoMerceRighe=new CaricoMerceRighe();
                        caricoMerceRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BD":
                        BollaDepositoRighe bollaDepositoRighe=new BollaDepositoRighe();
                        bollaDepositoRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                    case "BC":
                        BollaConsegnaRighe bollaConsegnaRighe=new BollaConsegnaRighe();
                        bollaConsegnaRighe.AprilottiDiretti(view,myCustomerAdapter.idselected);
                        break;
                }
            }
        });




        AlertDialog dialog = builder.create();
        dialog.show();
    }




    /**
     * Quantity goes back to 1 and price and label to 0. Null price or label fields are skipped.
     * The last requestFocus wins, so the cursor always ends on the code field.
     */
    public static void ResetTxtQta(EditText txtquantita,EditText txtetichetta,EditText txtcodice,EditText txtprezzo)
    {
        txtquantita.setText("1");
        if(txtprezzo!=null)
            txtprezzo.setText("0");
        txtcodice.setText("");
        if(txtetichetta!=null)
            txtetichetta.setText("0");
        txtquantita.requestFocus();
        if(txtprezzo!=null)
            txtprezzo.requestFocus();
        txtcodice.requestFocus();
    }

    /**
     * True means use is allowed. With no connection the answer is true. Any error while reading or
     * parsing the date gives false.
     */
    public static boolean ControlloLicenza()
    {
        boolean ret = false;

        ConnectionHelper conStr = new ConnectionHelper();
        Connection connect = conStr.conectionclass();


        if (connect != null) {
            try {
                // The expiry date is compared with the server date, not the device clock.
                String datascadenza="2050-12-31";
                String dataattualestr=null;
                long Diff=0;
                // recupero data attuale
                String query="SELECT FORMAT( GETDATE(), 'yyyy-MM-dd', 'en-US' ) AS 'dataattuale'";
                if (connect.isClosed())
                    connect = conStr.conectionclass();
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(query);
                while (rs.next()) {
                    dataattualestr=rs.getString("dataattuale");
                }
                rs.close();
                st.close();

                // confronto data attuale con scadenza
                LocalDate oggi = LocalDate.parse(dataattualestr);
                LocalDate scadenza = LocalDate.parse(datascadenza);
                // Convert both dates to LocalDateTime
                // by adding the zero hour, zero minute
                // zero second and zero nano of second
                Duration dur = Duration.between(oggi.atStartOfDay(),
                        scadenza.atStartOfDay());

                Diff=dur.toDays();


                // The expiry must be strictly after today. On 2050-12-30 the difference is 1 day
                // and use is allowed; on 2050-12-31 it is 0 and use is refused.
                if(Diff>0)
                {
                    // con una licenza valida;
                    ret= true;
                }
            }
            catch(Exception ex)
            {
                ret= false;
            }
        }
        else
        {
            // senza connessione non blocco l'uso
            ret= true;
        }



        return ret;
    }
}
