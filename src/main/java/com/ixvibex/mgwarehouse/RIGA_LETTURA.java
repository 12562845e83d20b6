/*
 * Represents one read line (article code, quantity, label, price and location) and fills in extra
 * article data from SQL Server while it is being built. For a non-empty code, the constructor
 * opens a connection through ConnectionHelper, retries it through Procedure.TentaRiconnessione,
 * then runs up to three queries: the description, a lot check gated by the ParmStandard flags, and
 * a numeric custom field stored in cXp. The connection is closed in a finally block. Because the
 * queries run inside the constructor, creating an instance blocks the calling thread for the time
 * the database takes. ParmStandard.Leggi_config should have run first, or the lot flags are empty.
 */
package com.ixvibex.mgwarehouse;

import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RIGA_LETTURA {

    String codice_articolo;
    int quantita;
    int etichetta;
    double prezzo;
    String des_ubicazione;
    int id_ubicazione;
    String descrizione;
    /**
     * NMP_001 value from CAMPO_PERSONALIZZATO for this article, or 0 when there is no row or the
     * query fails.
     */
    int cXp;
    /**
     * Set to true by any row from the lot query. It stays false when the connection could not be
     * obtained.
     */
    boolean con_lotti=false;

    public RIGA_LETTURA() {

    }

    public String getDes_ubicazione() {
        return des_ubicazione;
    }

    /**
     * A null article code throws NullPointerException at the equals check, before any database
     * work.
     */
    public RIGA_LETTURA(String codice_articolo_, int quantita_, int etichetta_, double prezzo_,String ubicazione_,int id_ubicazione_) {
        this.codice_articolo=codice_articolo_;
        this.quantita=quantita_;
        this.etichetta = etichetta_;
        this.prezzo=prezzo_;
        this.des_ubicazione=ubicazione_;
        this.id_ubicazione =id_ubicazione_;



        if(!codice_articolo_.equals("")) {


            Connection connect = null;
            ConnectionHelper conn;

            String queri = "";
            try {
                conn = new ConnectionHelper();

                connect = conn.conectionclass();
                connect = Procedure.TentaRiconnessione(connect,conn);

                // If no connection is obtained, no query runs: descrizione stays null, con_lotti
                // stays false and cXp stays 0.
                if(connect!=null) {

                    queri = "select top 1 ltrim(rtrim([descrizione])) as descrizione from [dbo].[ARTICOLI_LETTI] WHERE codice=? order by codice asc";
                    // Reopens through ConnectionHelper if the retried connection came back closed.
                    if(connect.isClosed())
                    {

                        connect = conn.conectionclass();

                    }

                    PreparedStatement st = connect.prepareStatement(queri);
                    st.setString(1, this.codice_articolo);
                    ResultSet rs = st.executeQuery();

                    // top 1 yields at most one row. If the article is not in ARTICOLI_LETTI,
                    // descrizione stays null rather than "".
                    while (rs.next()) {

                        this.descrizione = rs.getString("descrizione");
                    }
                    rs.close();
                    st.close();


//Cerco se questo articolo è gestito a lotti

                    if (ParmStandard.GesUbicazioni.equals("1") && ParmStandard.GesLotti.equals("1")) {

                        // top 1 is enough because only the existence of a lot row for the article
                        // matters, not its value.
                        queri = "select top 1 ID_lotto from [LOTTI_MATRICOLE_UBICAZIONI] where codice_articolo=?";
                        st = connect.prepareStatement(queri);
                        st.setString(1, this.codice_articolo);

                    } else {
                        queri = "select ''";
                        st = connect.prepareStatement(queri);

                    }

                    rs = st.executeQuery();

                    while (rs.next()) {

                        this.con_lotti=true;
                    }
                    rs.close();
                    st.close();

                    // A nested try, so a failure reading the custom field only resets cXp and does
                    // not discard the description or lot flag already read.
                    try {

                        cXp=0;
                        queri = "select [NMP_001] from CAMPO_PERSONALIZZATO where CKY_ART_ZZZ=?";

                        st = connect.prepareStatement(queri);
                        st.setString(1, this.codice_articolo);
                        rs = st.executeQuery();
                        while (rs.next()) {

                            // The JDBC getInt returns 0 for an SQL NULL, so a null NMP_001 also
                            // gives cXp 0.
                            this.cXp = rs.getInt("nmp_001");
                        }
                        rs.close();
                        st.close();
                    }catch (Exception ecXp)
                    {
                      this.cXp=0;
                    }
                }

            } catch (Exception e) {
                // Any failure in connecting or in the first two queries shows a toast and replaces
                // the description with "". It does not reset con_lotti or cXp.
                Toast.makeText(MainActivity.MainContext,"Errore: " +e.toString()+".\n"+e.getMessage() , Toast.LENGTH_SHORT).show();

                this.descrizione = "";
            }finally{

                // Close errors are swallowed, so they never reach the caller of the constructor.
                try {

                    if(connect!=null) {

                        if (!connect.isClosed()) {

                            connect.close();
                        }
                    }

                } catch(Exception esp3){}
            }
        }else
        {

            // With an empty code no connection is opened, and the description is set to "" rather
            // than left null.
            this.descrizione="";
        }
    }

    public int getId_ubicazione() {
        return id_ubicazione;
    }

    public void setId_ubicazione(int id_ubicazione) {
        this.id_ubicazione = id_ubicazione;
    }

    public void setDes_ubicazione(String des_ubicazione) {
        this.des_ubicazione = des_ubicazione;
    }

    public String getCodice_articolo() {
        return codice_articolo;
    }

    public void setCodice_articolo(String codice_articolo) {
        this.codice_articolo = codice_articolo;
    }

    public int getQuantita() {
        return quantita;
    }

    public void setQuantita(int quantita) {
        this.quantita = quantita;
    }

    public int getEtichetta() {
        return etichetta;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public int getcXp() {
        return cXp;
    }

    public void setEtichetta(int etichetta) {
        this.etichetta = etichetta;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }
    public String getDescrizione() { return this.descrizione; }
}
