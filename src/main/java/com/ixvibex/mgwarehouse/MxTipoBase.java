/*
 * A single payload value with its type tag, always at level 0.
 */
package com.ixvibex.mgwarehouse;

public class MxTipoBase {
    String Tipo;
    int Livello;
    String Valore;

    public MxTipoBase(String tipo, String valore) {
        Tipo=tipo;
        Livello=0;
        Valore=valore;
    }
}
