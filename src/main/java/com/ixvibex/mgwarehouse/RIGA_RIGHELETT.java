/*
 * One row of a reading: article code, description, quantity, label count and price, all public
 * fields set by the constructor and read as text by RigheLettureAdapter.
 */
package com.ixvibex.mgwarehouse;

public class RIGA_RIGHELETT {

    public String     	 codice_articolo;
    public String     	 descrizione;
    public int           quantita;
    public int           etichette;
    public double		 prezzo;


    public RIGA_RIGHELETT(String codice_articolo, String descrizione, int quantita,int etichette,double prezzo) {
        this.codice_articolo            	    = codice_articolo;
        this.descrizione            	        = descrizione;
        this.quantita            	        	= quantita;
        this.etichette                          = etichette;
        this.prezzo                          = prezzo;


    }
}
