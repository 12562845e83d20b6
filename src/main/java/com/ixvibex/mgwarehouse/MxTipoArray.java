/*
 * A list-valued payload field, always tagged "A" at level 1.
 */
package com.ixvibex.mgwarehouse;

import java.util.ArrayList;

public class MxTipoArray {
    String Tipo="A";
    int Livello=1;
    ArrayList<String> Valori ;

    public MxTipoArray(ArrayList<String> valori) {
        Valori=valori;
    }
}
