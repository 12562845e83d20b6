package com.ixvibex.mgwarehouse;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Stock items list: name and quantity; the FAB adds an item, a tap edits it (EditActivity).
 */
public class Stocks extends CustomersActivity {

    public Stocks() {
        super(new String[]{"_id", "name", "quantity"}, EditActivity.class, InventoryContract.StocksEntry.CONTENT_URI_2, "Lista Articoli Magazzino");
    }
}
