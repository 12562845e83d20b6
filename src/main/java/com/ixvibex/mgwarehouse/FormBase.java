/*
 * Callback contract for launching forms; DatiStandard calls SetDisattivato(false) on its launcher.
 */
package com.ixvibex.mgwarehouse;

import android.view.View;

public interface FormBase {
    void SetDisattivato(boolean esito);
    void inserisci(View view)throws  NoSuchMethodException;
    void Ritorna();
}
