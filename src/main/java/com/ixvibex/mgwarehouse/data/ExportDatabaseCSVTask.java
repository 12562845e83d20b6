package com.ixvibex.mgwarehouse.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports the customers table to "Customers reports.csv" in the app's folder of the device
 * storage (Context.getExternalFilesDir): one header line, then one line per record.
 */
public class ExportDatabaseCSVTask {

    private final Context context;

    public ExportDatabaseCSVTask(Context context) {
        this.context = context;
    }

    public void exportDataBaseIntoCSV() {
        esporta(context, InventoryContract.CustomersEntry.CONTENT_URI_2, new String[]{BaseColumns._ID,
                "name", "address", "phone", "email", "notes"}, "Customers reports.csv");
    }

    /** Writes the given columns of every row of the table Uri to the CSV file; returns it, or null on error. */
    static File esporta(Context context, Uri uri, String[] colonne, String nomeFile) {
        File file = new File(context.getExternalFilesDir(null), nomeFile);
        try (Cursor c = context.getContentResolver().query(uri, colonne, null, null, null);
             Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(riga(colonne));
            while (c != null && c.moveToNext()) {
                String[] valori = new String[colonne.length];
                for (int i = 0; i < colonne.length; i++) valori[i] = c.getString(i);
                w.write(riga(valori));
            }
            return file;
        } catch (Exception e) {
            Log.e(InventoryProvider.LOG_TAG, "Export " + nomeFile + ": " + e);
            return null;
        }
    }

    private static String riga(String[] valori) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valori.length; i++) {
            String v = valori[i] == null ? "" : valori[i];
            if (v.contains(",") || v.contains("\"") || v.contains("\n") || v.contains("\r")) {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            if (i > 0) sb.append(',');
            sb.append(v);
        }
        return sb.append('\n').toString();
    }
}
