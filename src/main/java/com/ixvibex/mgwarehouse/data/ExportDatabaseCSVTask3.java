package com.ixvibex.mgwarehouse.data;

import android.content.Context;
import android.provider.BaseColumns;

/** Exports the stock items table to "Stocks reports.csv" (same folder and format as ExportDatabaseCSVTask). */
public class ExportDatabaseCSVTask3 {

    private final Context context;

    public ExportDatabaseCSVTask3(Context context) {
        this.context = context;
    }

    public void exportDataBaseIntoCSV() {
        ExportDatabaseCSVTask.esporta(context, InventoryContract.StocksEntry.CONTENT_URI_2, new String[]{
                BaseColumns._ID, "name", "quantity", "price"}, "Stocks reports.csv");
    }
}
