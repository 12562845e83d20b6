/*
 * CheckBox that carries one RIGA_LOTTO, stored by AddRigaLotti in the public field Riga_add and
 * null until set.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.widget.CheckBox;

public class CheckBoxLotti  extends CheckBox {
    public RIGA_LOTTO Riga_add = null;
    public CheckBoxLotti(Context context) {
        super(context);
    }
    public void AddRigaLotti(RIGA_LOTTO riga_input) {
        Riga_add = riga_input;
    }
}
