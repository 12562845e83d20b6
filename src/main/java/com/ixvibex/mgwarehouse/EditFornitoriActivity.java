package com.ixvibex.mgwarehouse;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Adds a supplier, or edits the one whose item Uri is the Intent data (FornitoriActivity). As in
 * MainActivity.uploadFornitore, the code is not part of the empty check.
 */
public class EditFornitoriActivity extends EditCustomersActivity {

    public EditFornitoriActivity() {
        super(new String[]{"name", "address", "phone", "email", "notes", "codice"},
                new int[]{R.id.edit_name, R.id.edit_address, R.id.edit_phone, R.id.edit_email, R.id.edit_notes, R.id.edit_codice}, 5,
                R.layout.activity_edit_fornitori, "Fornitore", InventoryContract.FornitoriEntry.CONTENT_URI_2);
    }
}
