/*
 * Holds one storage location as a plain value object: description, stock on hand and maximum
 * quantity kept as text, plus a numeric id, with a getter and setter for each.
 */
package com.ixvibex.mgwarehouse;

public class UBICAZIONE {

    private String descrizione;
    private String esistenza;
    private String qta_massima;
    private int id;


    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getEsistenza() {
        return esistenza;
    }

    public void setEsistenza(String esistenza) {
        this.esistenza = esistenza;
    }

    public String getQta_massima() {
        return qta_massima;
    }

    public void setQta_massima(String qta_massima) {
        this.qta_massima = qta_massima;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; the two quantities stay strings, so no numeric check
     * happens here.
     */
    public UBICAZIONE(String descrizione, String esistenza, String qta_massima, int id) {
        this.descrizione = descrizione;
        this.esistenza = esistenza;
        this.qta_massima = qta_massima;
        this.id = id;
    }

}
