package com.ixvibex.mgwarehouse;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Adds a stock item, or edits the one whose item Uri is the Intent data (Stocks).
 */
public class EditActivity extends EditCustomersActivity {

    public EditActivity() {
        super(new String[]{"name", "quantity", "price"},
                new int[]{R.id.edit_name, R.id.edit_quantity, R.id.edit_price}, 3,
                R.layout.activity_edit, "Articolo", InventoryContract.StocksEntry.CONTENT_URI_2);
    }
}
