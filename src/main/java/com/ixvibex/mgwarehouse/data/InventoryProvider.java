/*
 * Serves four SQLite tables through one ContentProvider by mapping each Uri to a table index and a
 * flag for single-row access. Every operation calls match, which rejects unknown Uris, and for an
 * item Uri replaces the caller's selection with an _id filter taken from the last path segment.
 * The helper is built in onCreate and opens the database on the first read or write. Queries
 * register their Uri for change notifications, and inserts, updates and deletes that change rows
 * notify it, so loaders on those Uris reload.
 */
package com.ixvibex.mgwarehouse.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixvibex.mgwarehouse.data.InventoryContract.CustomersEntry;
import com.ixvibex.mgwarehouse.data.InventoryContract.FornitoriEntry;
import com.ixvibex.mgwarehouse.data.InventoryContract.ReportsEntry;
import com.ixvibex.mgwarehouse.data.InventoryContract.StocksEntry;

/**
 * Provider of the local SQLite database (customers, suppliers, stock items, reports).
 * Each table answers on its Uri (CONTENT_URI_2) and on the item Uri with the _id appended.
 */
public class InventoryProvider extends ContentProvider {

    public static final String LOG_TAG = InventoryProvider.class.getSimpleName();

    // Match code: table index * 2 for the table Uri, + 1 for the item Uri.
    private static final String[] TABELLE = {CustomersEntry.TABLE_NAME, FornitoriEntry.TABLE_NAME,
            StocksEntry.TABLE_NAME, ReportsEntry.TABLE_NAME};
    /**
     * NO_MATCH is -1, which match turns into an exception.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Example: fornitori has index 1, so fornitori gives 2 and fornitori/7 gives 3; m / 2
        // recovers the index and m % 2 tells the item form.
        for (int i = 0; i < TABELLE.length; i++) {
            sUriMatcher.addURI(InventoryContract.CONTENT_AUTHORITY, TABELLE[i], i * 2);
            // # matches only digits, so an item Uri with a non-numeric last segment is not
            // matched.
            sUriMatcher.addURI(InventoryContract.CONTENT_AUTHORITY, TABELLE[i] + "/#", i * 2 + 1);
        }
    }

    private DbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new DbHelper(getContext());
        // Returning true reports the provider loaded; the database itself is opened by the first
        // query.
        return true;
    }

    private static int match(Uri uri) {
        int m = sUriMatcher.match(uri);
        // An unknown Uri throws instead of returning null or 0.
        if (m < 0) throw new IllegalArgumentException("Uri sconosciuto " + uri);
        return m;
    }

    private static String[] argsId(Uri uri) {
        // parseId reads the last path segment as a long; the match already ensured it is numeric.
        return new String[]{String.valueOf(ContentUris.parseId(uri))};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int m = match(uri);
        if (m % 2 == 1) {
            // For an item Uri the caller's selection and arguments are discarded, not combined
            // with the id.
            selection = BaseColumns._ID + "=?";
            selectionArgs = argsId(uri);
        }
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABELLE[m / 2], projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets a loader holding this cursor reload when notifyChange is sent for this Uri or one
        // of its items.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        // Insert takes only the table Uri, since the row id is assigned by AUTOINCREMENT.
        if (m % 2 == 1) throw new IllegalArgumentException("Insert non ammesso su " + uri);
        long id = mDbHelper.getWritableDatabase().insert(TABELLE[m / 2], null, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; the caller then
        // receives null.
        if (id == -1) {
            Log.e(LOG_TAG, "Failed to insert row for " + uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row's item Uri, e.g. customers/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = match(uri);
        if (m % 2 == 1) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = argsId(uri);
        }
        int rows = mDbHelper.getWritableDatabase().update(TABELLE[m / 2], values, selection, selectionArgs);
        // Notifies only when a row changed, so an update that matches nothing does not reload
        // lists.
        if (rows != 0) getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int m = match(uri);
        if (m % 2 == 1) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = argsId(uri);
        }
        // With a table Uri and a null selection, every row of the table is deleted.
        int rows = mDbHelper.getWritableDatabase().delete(TABELLE[m / 2], selection, selectionArgs);
        if (rows != 0) getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        int m = match(uri);
        // Example: customers gives vnd.android.cursor.dir/com.ixvibex.mgwarehouse/customers;
        // customers/3 gives the vnd.android.cursor.item form of the same string.
        return (m % 2 == 0 ? ContentResolver.CURSOR_DIR_BASE_TYPE : ContentResolver.CURSOR_ITEM_BASE_TYPE)
                + "/" + InventoryContract.CONTENT_AUTHORITY + "/" + TABELLE[m / 2];
    }

    /** Creates the four tables on first use. */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // File inventory.db at version 1; onCreate runs only when the file does not yet exist,
            // so editing the statements below leaves a database already on the device unchanged.
            super(context, "inventory.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Shared prefix: every table starts with an autoincrement _id, which the item Uris and
            // the list adapters rely on.
            String id = BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
            db.execSQL("CREATE TABLE " + CustomersEntry.TABLE_NAME + " (" + id
                    + CustomersEntry.COLUMN_NAME + " TEXT, " + CustomersEntry.COLUMN_ADDRESS + " TEXT, "
                    + CustomersEntry.COLUMN_PHONE + " TEXT, " + CustomersEntry.COLUMN_EMAIL + " TEXT, "
                    + CustomersEntry.COLUMN_NOTES + " TEXT)");
            db.execSQL("CREATE TABLE " + FornitoriEntry.TABLE_NAME + " (" + id
                    + FornitoriEntry.COLUMN_NAME + " TEXT, " + FornitoriEntry.COLUMN_CODICE + " TEXT, "
                    + FornitoriEntry.COLUMN_ADDRESS + " TEXT, " + FornitoriEntry.COLUMN_PHONE + " TEXT, "
                    + FornitoriEntry.COLUMN_EMAIL + " TEXT, " + FornitoriEntry.COLUMN_NOTES + " TEXT)");
            db.execSQL("CREATE TABLE " + StocksEntry.TABLE_NAME + " (" + id
                    + StocksEntry.COLUMN_NAME + " TEXT, " + StocksEntry.COLUMN_QUANTITY + " INTEGER, "
                    + StocksEntry.COLUMN_PRICE + " REAL)");
            db.execSQL("CREATE TABLE " + ReportsEntry.TABLE_NAME + " (" + id
                    + ReportsEntry.COLUMN_CUSTOMER + " TEXT, " + ReportsEntry.COLUMN_AMOUNT + " REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
