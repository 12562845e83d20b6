/*
 * Holds one lot or serial-number row for an article: creation date, selection flag, stock figures,
 * deposit, lot id, an image resource id, lot type and location id. All fields are public and also
 * have getters and setters, so callers can change them either way. compareTo orders by the lot or
 * serial string against a plain String. Messaggio is a toast helper that uses no row data.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.widget.Toast;

import java.util.RandomAccess;

public class RIGA_LOTTO implements Comparable<String>, RandomAccess
{
    public String  codice_articolo;
    public String  lotto_matricola;
    public String data_creazione;
    /**
     * Selection state toggled through setSelezionato; the constructor stores its initial value.
     */
    public boolean selezionato;
    public int esistenza;
    public int ordinato;
    public int impegnato;
    /**
     * Stored as passed; it is not computed here from esistenza, ordinato or impegnato.
     */
    public int disponibilita;
    public String deposito;
    public String ID_lotto;
    /**
     * Image resource id kept as a plain int; this class never loads it.
     */
    public int ResIDImage;
    public String tipo_lotto;
    public int id_ubicazione;

    /**
     * Copies each argument as given, with no validation or null checks. Deposito_ is stored in
     * deposito.
     */
    public RIGA_LOTTO(String codice_articolo_,
              String lotto_matricola_,
              String data_creazione_,
              boolean selezionato_,
              int esistenza_,
              int ordinato_,
              int impegnato_,
              int disponibilita_,
              String Deposito_,
              String ID_lotto_,
              int ResIDImage_,
              String tipo_lotto_,
              int id_ubicazione_)
    {
        this.codice_articolo=codice_articolo_;
        this.lotto_matricola=lotto_matricola_;
        this.data_creazione=data_creazione_;
        this.selezionato=selezionato_;
        this.esistenza=esistenza_;
        this.ordinato=ordinato_;
        this.impegnato=impegnato_;
        this.disponibilita=disponibilita_;
        this.deposito=Deposito_;
        this.ID_lotto=ID_lotto_;
        this.ResIDImage=ResIDImage_;
        this.tipo_lotto=tipo_lotto_;
        this.id_ubicazione=id_ubicazione_;
    }
    public String getLotto_matricola() {
        return lotto_matricola;
    }

    public void  setLotto_matricola(String lotto_matricola)
    {
        this.lotto_matricola=lotto_matricola;
    }

    public String getData_creazione() {
        return data_creazione;
    }

    public void  setData_creazione(String data_creazione)
    {
        this.data_creazione=data_creazione;

    }

    public boolean isSelezionato() {
        return selezionato;
    }



    public int getEsistenza() {
        return esistenza;
    }

    public void setEsistenza(int esistenza) {
        this.esistenza = esistenza;
    }

    public int getOrdinato() {
        return ordinato;
    }

    public void setOrdinato(int ordinato) {
        this.ordinato = ordinato;
    }

    public int getImpegnato() {
        return impegnato;
    }

    public void setImpegnato(int impegnato) {
        this.impegnato = impegnato;
    }

    public int getDisponibilita() {
        return disponibilita;
    }

    public void setDisponibilita(int disponibilita) {
        this.disponibilita = disponibilita;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public String getID_lotto() {
        return ID_lotto;
    }

    public void setID_lotto(String ID_lotto) {
        this.ID_lotto = ID_lotto;
    }

    public int getResIDImage() {
        return ResIDImage;
    }

    public void setResIDImage(int resIDImage) {
        ResIDImage = resIDImage;
    }

    public String getTipo_lotto() {
        return tipo_lotto;
    }

    public void setTipo_lotto(String tipo_lotto) {
        this.tipo_lotto = tipo_lotto;
    }

    public int getId_ubicazione() {
        return id_ubicazione;
    }

    public void setId_ubicazione(int id_ubicazione) {
        this.id_ubicazione = id_ubicazione;
    }

    public String getCodice_articolo() {
        return codice_articolo;
    }

    public void setCodice_articolo(String codice_articolo) {
        this.codice_articolo = codice_articolo;
    }

    public void setSelezionato(boolean sel)
    {
        this.selezionato=sel;
    }
            /**
             * Compares lotto_matricola lexicographically with arg. For example, "A10" against "A9"
             * is negative, because '1' sorts before '9'. A null lotto_matricola or a null arg
             * throws NullPointerException.
             */
            @Override
            public int compareTo(String arg)
            {
                return this.lotto_matricola.compareTo(arg);
            }
    /**
     * Shows a short toast with the text given, using the context supplied by the caller rather
     * than any field of the row.
     */
    public void Messaggio(Context c,String messaggio)
    {

        Toast toast = Toast.makeText(c, messaggio, Toast.LENGTH_SHORT);
        toast.show();

    }


}
