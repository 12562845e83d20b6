/*
 * Holds one customer order row as eleven strings. MxDDT_BCOC joins them with '@' in the order of
 * the constructor parameters. All values are kept as text, quantities and ids included, and are
 * stored without checks.
 */
package com.ixvibex.mgwarehouse;

public class MxRIGA_OC {
    String Tipo_OC;
    String Numero_OC;
    String Sezionale_OC;
    String Data_OC;
    String Codice_art;
    String Num_riga;
    String Qta_ordinata;
    String Qta_letta;
    String Qta_rimamente;
    String Id_ubicazione;
    String Qta_tot_evasa;

    public MxRIGA_OC(String tipoOC, String numeroOC, String sezionaleOC, String dataOC,
                     String codiceArt, String numRiga, String qtaOrdinata, String qtaLetta,
                     String qtaRimamente, String idUbicazione, String qtaTotEvasa) {
        Tipo_OC = tipoOC;
        Numero_OC = numeroOC;
        Sezionale_OC = sezionaleOC;
        Data_OC = dataOC;
        Codice_art = codiceArt;
        Num_riga = numRiga;
        Qta_ordinata = qtaOrdinata;
        Qta_letta = qtaLetta;
        Qta_rimamente = qtaRimamente;
        Id_ubicazione = idUbicazione;
        Qta_tot_evasa = qtaTotEvasa;

    }

}
