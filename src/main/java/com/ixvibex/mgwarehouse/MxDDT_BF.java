/*
 * Builds the request payload for a supplier delivery note. Each supplier order row is flattened
 * into an '@'-separated string in ELENCO_ORDFOR, and the header values are wrapped as typed
 * MxTipoBase fields. NUM_ORDFOR takes NumRighe as given and is not checked against the list size.
 */
package com.ixvibex.mgwarehouse;

import java.util.ArrayList;

public class MxDDT_BF {
    MxTipoArray ELENCO_ORDFOR;
    MxTipoBase NUM_ORDFOR;
    MxTipoBase NOME_LETTURA;
    MxTipoBase NUM_DOCUM;
    MxTipoBase SEZ_DOCUM;
    MxTipoBase DAT_DOCUM;
    MxTipoBase VALUTA;
    MxTipoBase FORNITORE;
    MxTipoBase NUM_MAGAZZ;
    MxTipoBase NOTE_VARIE;
    MxTipoBase ORDINE_GENERICO;

    public MxDDT_BF(String NomeLettura, String NumDocum, String Sezionale, String DataDocumento,
                    String NumValuta, String Fornitore, String MagazzCarico, ArrayList<MxRIGA_OF> RigheOF, String NumRighe,
                    String Note, String OrdineGenerico) {
        // An empty RigheOF leaves ELENCO_ORDFOR as an empty list. A null RigheOF throws on size().
        ArrayList<String> valori = new ArrayList<String>() ;

        //Righe ordini fornitori....
        int DimRighe = RigheOF.size();
        if (DimRighe > 0) {
            for (int i = 0; i < DimRighe; i++) {
                MxRIGA_OF rigaobj = RigheOF.get(i);

                // Ten fields, each ending in '@'. This matches the customer layout minus the
                // leading order type. For example, the fields 12, 1, D, ART, 3, 10, 4, 6, 7, 4
                // give "12@1@D@ART@3@10@4@6@7@4@".
                String riga = rigaobj.Numero_OF + "@" + rigaobj.Sezionale_OF + "@" +
                        rigaobj.Data_OF + "@" + rigaobj.Codice_art + "@" + rigaobj.Num_riga + "@" +
                        rigaobj.Qta_ordinata + "@" + rigaobj.Qta_letta + "@" + rigaobj.Qta_rimamente +
                        "@" + rigaobj.Id_ubicazione + "@" + rigaobj.Qta_tot_evasa + "@";
                valori.add(riga);

            }
        }
        ELENCO_ORDFOR = new MxTipoArray(valori);

        //Dato per sapere quante sono le righe di ...
        NUM_ORDFOR = new MxTipoBase("N", NumRighe);

        //Nome Lettura e tipo dati A-Alfabetici, N-Numerici
        NOME_LETTURA = new MxTipoBase("A", NomeLettura);

        //Numero Documento fornitore
        NUM_DOCUM = new MxTipoBase("N", NumDocum);


        //Sezionale dell'ordine fornitore
        SEZ_DOCUM = new MxTipoBase("N", Sezionale);


        //Data del Documento
        DAT_DOCUM = new MxTipoBase("A", DataDocumento);


        //Valuta
        VALUTA = new MxTipoBase("N", NumValuta);


        //Fornitore
        FORNITORE = new MxTipoBase("A", Fornitore);


        //Numero Magazzino carico merci
        NUM_MAGAZZ = new MxTipoBase("N", MagazzCarico);


        //Note Varie
        NOTE_VARIE = new MxTipoBase("A", Note);


        // The generic order flag is tagged alphabetic.
        ORDINE_GENERICO = new MxTipoBase("A", OrdineGenerico);

    }
}
