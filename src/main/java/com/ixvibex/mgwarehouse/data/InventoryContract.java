package com.ixvibex.mgwarehouse.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uris, tables and columns of the local database served by InventoryProvider.
 * The authority must match the provider entry of the manifest.
 */
public final class InventoryContract {

    public static final String CONTENT_AUTHORITY = "com.ixvibex.mgwarehouse";
    /**
     * Parsed once; every table Uri is appended to it.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private InventoryContract() {
    }

    /** Customers: name, address, phone, email, notes. */
    public static final class CustomersEntry implements BaseColumns {
        /**
         * Also the path segment of the Uri, which the provider matches by this name, so renaming
         * it changes both the table and its Uri.
         */
        public static final String TABLE_NAME = "customers";
        /**
         * The _id column comes from BaseColumns; the provider creates it as the autoincrement key.
         */
        public static final Uri CONTENT_URI_2 = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_NOTES = "notes";
    }

    /** Suppliers: name, codice, address, phone, email, notes. */
    public static final class FornitoriEntry implements BaseColumns {
        public static final String TABLE_NAME = "fornitori";
        public static final Uri CONTENT_URI_2 = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String COLUMN_NAME = "name";
        /**
         * Created as TEXT, so a code keeps any leading zeros.
         */
        public static final String COLUMN_CODICE = "codice";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_NOTES = "notes";
    }

    /** Stock items: name, quantity, price. */
    public static final class StocksEntry implements BaseColumns {
        public static final String TABLE_NAME = "stocks";
        public static final Uri CONTENT_URI_2 = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String COLUMN_NAME = "name";
        /**
         * Created as INTEGER, and price as REAL.
         */
        public static final String COLUMN_QUANTITY = "quantity";
        public static final String COLUMN_PRICE = "price";
    }

    /** Reports (customer debts): customer, amount owed. */
    public static final class ReportsEntry implements BaseColumns {
        public static final String TABLE_NAME = "reports";
        public static final Uri CONTENT_URI_2 = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String COLUMN_CUSTOMER = "customer";
        /**
         * Created as REAL; the edit form writes trimmed text, which SQLite stores as a number when
         * the text reads as one, by column affinity.
         */
        public static final String COLUMN_AMOUNT = "amount";
    }
}
