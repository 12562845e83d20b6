/*
 * Builds the request payload for a customer delivery note. Each customer order row becomes one
 * '@'-separated string in ELENCO_ORDCLI, and every header value is wrapped in an MxTipoBase tagged
 * "A" or "N". The row count in NUM_ORDCLI comes from NumRighe as passed in, not from
 * RigheOC.size().
 */
package com.ixvibex.mgwarehouse;

import java.util.ArrayList;

public class MxDDT_BCOC {
    MxTipoArray ELENCO_ORDCLI;
    MxTipoBase NUM_ORDCLI;
    MxTipoBase NOME_LETTURA;
    MxTipoBase SEZ_DOCUM;
    MxTipoBase DAT_DOCUM;
    MxTipoBase NUM_MAGAZZ;
    MxTipoBase AGENTE;
    MxTipoBase CLIENTE;
    MxTipoBase NOTE_VARIE;
    MxTipoBase NUM_LISTINO;
    MxTipoBase VALUTA;
    MxTipoBase TIPO_DOC;
    MxTipoBase DESTINATARIO;
    MxTipoBase BENE;
    MxTipoBase NUM_COLLI;
    MxTipoBase TIPO_TRASPORTO;
    MxTipoBase VETTORE;
    MxTipoBase CAUSALE;
    MxTipoBase PESO;

    public MxDDT_BCOC(String NomeLettura, String Sezionale, String DataDocumento,
                      String NumMagazz, String Agente, String Cliente, String Note, String NumListino, String NumValuta,
                      String TipoDoc, ArrayList<MxRIGA_OC> RigheOC, String NumRighe,
                      String Destinatario, String bene, String NumColli, String TipoTrasporto, String Vettore, String Causale, String Peso)  {
        // Stays empty when RigheOC has no rows, so ELENCO_ORDCLI is then an empty list. A null
        // RigheOC throws a NullPointerException on size().
        ArrayList<String> valori = new ArrayList<String>() ;

        //Righe Ordini clienti....
        int DimRighe = RigheOC.size();
        if (DimRighe > 0) {
            for (int i = 0; i < DimRighe; i++) {
                MxRIGA_OC rigaobj = RigheOC.get(i);

                // Eleven fields in a fixed order, each followed by '@'. For example, the fields T,
                // 12, 1, D, ART, 3, 10, 4, 6, 7, 4 give "T@12@1@D@ART@3@10@4@6@7@4@". A null field
                // is written as the text "null".
                String riga = rigaobj.Tipo_OC + "@" + rigaobj.Numero_OC + "@" + rigaobj.Sezionale_OC + "@" +
                        rigaobj.Data_OC + "@" + rigaobj.Codice_art + "@" + rigaobj.Num_riga + "@" +
                        rigaobj.Qta_ordinata + "@" + rigaobj.Qta_letta + "@" + rigaobj.Qta_rimamente +
                        "@" + rigaobj.Id_ubicazione + "@" + rigaobj.Qta_tot_evasa + "@";
                valori.add(riga);

            }
        }
        ELENCO_ORDCLI = new MxTipoArray(valori);

        //Dato per sapere quante sono le righe di ...
        NUM_ORDCLI = new MxTipoBase("N", NumRighe);

        //Nome Lettura e tipo dati A-Alfabetici, N-Numerici
        NOME_LETTURA = new MxTipoBase("A", NomeLettura);

        //Sezionale del documento
        SEZ_DOCUM = new MxTipoBase("N", Sezionale);

        //Data del Documento
        DAT_DOCUM = new MxTipoBase("A", DataDocumento);

        //Numero Magazzino
        NUM_MAGAZZ = new MxTipoBase("N", NumMagazz);

        //Agente
        AGENTE = new MxTipoBase("A", Agente);

        //Cliente
        CLIENTE = new MxTipoBase("A", Cliente);

        //Note Varie
        NOTE_VARIE = new MxTipoBase("A", Note);

        // Price list, currency, goods, package count, reason and weight are tagged numeric. The
        // other header values are alphabetic.
        NUM_LISTINO = new MxTipoBase("N", NumListino);

        VALUTA = new MxTipoBase("N", NumValuta);

        TIPO_DOC = new MxTipoBase("A", TipoDoc);

        DESTINATARIO = new MxTipoBase("A", Destinatario);

        BENE = new MxTipoBase("N", bene);

        NUM_COLLI = new MxTipoBase("N", NumColli);

        TIPO_TRASPORTO = new MxTipoBase("A", TipoTrasporto);

        VETTORE = new MxTipoBase("A", Vettore);

        CAUSALE = new MxTipoBase("N", Causale);

        PESO = new MxTipoBase("N", Peso);
    }
}
