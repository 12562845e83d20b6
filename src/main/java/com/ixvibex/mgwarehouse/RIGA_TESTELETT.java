/*
 * Header of a reading: its name, date, type, a print flag, notes and a numeric ID, held in public
 * fields that the constructor sets all at once, with no checks or conversion.
 */
package com.ixvibex.mgwarehouse;

public class RIGA_TESTELETT {

    public String    	 nome_lettura;
    public String     	 data_lettura;
    public String     	 tipo_lettura;
    public boolean     	 con_stampa;
    public String        note_lettura;
    public int           ID;

    public RIGA_TESTELETT(String nome_lettura, String data_lettura, String tipo_lettura, boolean con_stampa,String note_lettura, int ID) {
        this.nome_lettura            	= nome_lettura;
        this.data_lettura            	= data_lettura;
        this.tipo_lettura            	= tipo_lettura;
        this.con_stampa            	    = con_stampa;
        this.note_lettura               = note_lettura;
        this.ID                         = ID;

    }
}
