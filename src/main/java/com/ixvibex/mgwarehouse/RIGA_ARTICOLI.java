/*
 * Holds one article row: code, description, location id and description, and ordered, read and
 * on-hand quantities. All values are kept as strings exactly as given, with no parsing or checks.
 * It has plain getters and setters only.
 */
package com.ixvibex.mgwarehouse;

public class RIGA_ARTICOLI {

    String codice_articolo;
    String descrizione;
    String id_ubicazione;
    /**
     * The quantities are strings, so any arithmetic on them needs parsing by the caller.
     */
    String qta_ordinata;
    String qta_letta;

    String qta_esistetnza;
    String des_ubicazione;


    public RIGA_ARTICOLI() {

    }

    /**
     * The third argument, ubicazione_, is stored as id_ubicazione, while the last one,
     * des_ubicazione_, holds the location description.
     */
    public RIGA_ARTICOLI(String codice_articolo_, String descrizione_, String ubicazione_,  String qta_ordinata_,String qta_letta_,String qta_esistetnza_,String des_ubicazione_) {
        this.codice_articolo=codice_articolo_;
        this.descrizione=descrizione_;
        this.id_ubicazione=ubicazione_;
        this.qta_ordinata = qta_ordinata_;
        this.qta_letta=qta_letta_;
        this.qta_esistetnza=qta_esistetnza_;
        this.des_ubicazione=des_ubicazione_;

    }

    public String getQta_esistetnza() {
        return qta_esistetnza;
    }

    public void setQta_esistetnza(String qta_esistetnza) {
        this.qta_esistetnza = qta_esistetnza;
    }

    public String getDes_ubicazione() {

        return des_ubicazione;
    }

    public void setDes_ubicazione(String des_ubicazione) {
        this.des_ubicazione = des_ubicazione;
    }

    public String getQta_letta() {
        return qta_letta;
    }

    public void setQta_letta(String qta_letta) {
        this.qta_letta = qta_letta;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getId_ubicazione() {
        return id_ubicazione;
    }

    public String getQta_ordinata() {
        return qta_ordinata;
    }


    public String getCodice_articolo() {
        return codice_articolo;
    }

    public void setCodice_articolo(String codice_articolo) {
        this.codice_articolo = codice_articolo;
    }
    /**
     * Reads and writes the same descrizione field as getDescrizione, so both getters always agree.
     */
    public String getDescrizione_articolo() { return this.descrizione; }
    public void setDescrizione_articolo( String Descrizione_art_ ) { this.descrizione = Descrizione_art_; }
}
