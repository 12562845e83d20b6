/*
 * Holds one supplier order row as ten strings. MxDDT_BF concatenates them with '@' in this field
 * order. No conversion or validation happens; quantities and ids stay text.
 */
package com.ixvibex.mgwarehouse;

public class MxRIGA_OF {
    String Numero_OF;
    String Sezionale_OF;
    String Data_OF;
    String Codice_art;
    String Num_riga;
    String Qta_ordinata;
    String Qta_letta;
    String Qta_rimamente;
    String Id_ubicazione;
    String Qta_tot_evasa;

    public MxRIGA_OF(String numeroOF, String sezionaleOF, String dataOF, String codiceArt,
                     String numRiga, String qtaOrdinata, String qtaLetta, String qtaRimamente,
                     String idUbicazione, String qtaTotEvasa) {
        Numero_OF = numeroOF;
        Sezionale_OF = sezionaleOF;
        Data_OF = dataOF;
        Codice_art = codiceArt;
        Num_riga = numRiga;
        Qta_ordinata = qtaOrdinata;
        Qta_letta = qtaLetta;
        Qta_rimamente = qtaRimamente;
        Id_ubicazione = idUbicazione;
        Qta_tot_evasa = qtaTotEvasa;

    }

}
