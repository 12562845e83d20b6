package com.ixvibex.mgwarehouse;

/**
 * Transfer-document payload. Source and destination warehouse are both numeric, and there is no
 * line array.
 */
public class MxDDT_trasf {
    MxTipoBase NOME_LETTURA;
    MxTipoBase SEZ_DOCUM;
    MxTipoBase DAT_DOCUM;
    MxTipoBase DA_MAGAZZ;
    MxTipoBase A_MAGAZZ;
    MxTipoBase CLIENTE;
    MxTipoBase NOTE_VARIE;
    MxTipoBase CAUSALE;

    public MxDDT_trasf(String NomeLettura, String Sezionale, String DataDocumento,
                       String DaMagazz, String AMagazz, String Cliente, String Note, String Causale) {

        //Nome Lettura e tipo dati A-Alfabetici, N-Numerici
        NOME_LETTURA = new MxTipoBase("A", NomeLettura);


        //Sezionale
        SEZ_DOCUM = new MxTipoBase("N", Sezionale);


        //Data del Documento
        DAT_DOCUM = new MxTipoBase("A", DataDocumento);


        //Numero Magazzino scarico merci
        DA_MAGAZZ = new MxTipoBase("N", DaMagazz);


        //Numero Magazzino carico merci
        A_MAGAZZ = new MxTipoBase("N", AMagazz);


        //Cliente
        CLIENTE = new MxTipoBase("A", Cliente);


        //Note Varie
        NOTE_VARIE = new MxTipoBase("A", Note);


        //Causale
        CAUSALE = new MxTipoBase("N", Causale);

    }
}
