package com.ixvibex.mgwarehouse.data;

import android.content.Context;
import android.provider.BaseColumns;

/** Exports the suppliers table to "Suppliers reports.csv" (same folder and format as ExportDatabaseCSVTask). */
public class ExportDatabaseCSVTask2 {

    private final Context context;

    public ExportDatabaseCSVTask2(Context context) {
        this.context = context;
    }

    public void exportDataBaseIntoCSV() {
        ExportDatabaseCSVTask.esporta(context, InventoryContract.FornitoriEntry.CONTENT_URI_2, new String[]{
                BaseColumns._ID, "name", "codice", "address", "phone", "email", "notes"}, "Suppliers reports.csv");
    }
}
