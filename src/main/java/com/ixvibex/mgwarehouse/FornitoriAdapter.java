/*
 * Cursor adapter for the supplier list: newView inflates a list_item_customer row and bindView
 * fills it from the current cursor row by column name, so the cursor must contain name and phone
 * but their order is free.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Supplier rows of FornitoriActivity: name and phone from the loader cursor.
 */
public class FornitoriAdapter extends CursorAdapter {

    public FornitoriAdapter(Context context, Cursor c) {
        // Flags 0 turn off auto-requery; a new cursor must be given through swapCursor or
        // changeCursor.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_customer, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvNome = view.findViewById(R.id.tvNome);
        TextView tvDettaglio = view.findViewById(R.id.tvDettaglio);
        tvNome.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        tvDettaglio.setText(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
    }
}
