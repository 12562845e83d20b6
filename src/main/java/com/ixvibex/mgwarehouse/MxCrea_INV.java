/*
 * Packs the header of an inventory read into typed fields, each value tagged "A" or "N" through
 * MxTipoBase. The warehouse and sectional number are the only numeric ones. Values are stored
 * exactly as they are passed in.
 */
package com.ixvibex.mgwarehouse;

public class MxCrea_INV {
    MxTipoBase NOME_LETTURA;
    MxTipoBase DATA_LETTURA;
    MxTipoBase MAGAZZ_INV;
    MxTipoBase SEZIO_INV;
    MxTipoBase DOCUM_INV;
    MxTipoBase CALCOLI;
    MxTipoBase DATA_CONTROLLO;
    MxTipoBase NOTE_VARIE;

    public MxCrea_INV (String NomeLettura, String DataLettura, String Magazzino,
                       String Sezionale, String TipoDocumento, String Calcoli,
                       String DataControllo, String NotaInventario) {

        NOME_LETTURA = new MxTipoBase("A", NomeLettura);
        DATA_LETTURA = new MxTipoBase("A", DataLettura);
        MAGAZZ_INV = new MxTipoBase("N", Magazzino);
        SEZIO_INV = new MxTipoBase("N", Sezionale);
        DOCUM_INV = new MxTipoBase("A", TipoDocumento);
        CALCOLI = new MxTipoBase("A", Calcoli);
        DATA_CONTROLLO = new MxTipoBase("A", DataControllo);
        NOTE_VARIE = new MxTipoBase("A", NotaInventario);

    }
}
