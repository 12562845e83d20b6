/*
 * Shows the rows of one table through a CursorLoader and a SimpleCursorAdapter; subclasses reuse
 * it by passing their projection, edit activity, table Uri and title to the protected constructor.
 * onCreate wires the list and the FAB, then initLoader runs the query off the main thread;
 * onLoadFinished hands the cursor to the adapter and onLoaderReset takes it away. A tap passes the
 * edit activity the item Uri built from the row id, while the FAB starts it with no data, which
 * that form reads as a new record.
 */
package com.ixvibex.mgwarehouse;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Customers list: name and phone; the FAB adds a customer, a tap edits it (EditCustomersActivity).
 * The other local lists are this list on another table.
 */
public class CustomersActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int CUSTOMER_LOADER = 0;
    /**
     * Item 0 must be _id, which SimpleCursorAdapter needs and which becomes the tap id; items 1
     * and 2 are the two columns shown in each row.
     */
    private final String[] projection;
    private final Class<?> modifica;
    private final Uri tabella;
    private final String titolo;
    private SimpleCursorAdapter adapter;

    /**
     * Android creates activities through the public no-argument constructor, so each list subclass
     * declares one that calls the protected constructor.
     */
    public CustomersActivity() {
        this(new String[]{"_id", "name", "phone"}, EditCustomersActivity.class, InventoryContract.CustomersEntry.CONTENT_URI_2, "Lista Clienti");
    }

    protected CustomersActivity(String[] projection, Class<?> modifica, Uri tabella, String titolo) {
        this.projection = projection;
        this.modifica = modifica;
        this.tabella = tabella;
        this.titolo = titolo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenco);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAggiungi);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CustomersActivity.this, modifica));
            }
        });

        ListView listView = (ListView) findViewById(R.id.elenco);
        listView.setEmptyView(findViewById(R.id.elenco_vuoto));
        // Starts with no cursor; rows appear when the loader delivers one.
        adapter = new SimpleCursorAdapter(this, R.layout.list_item_customer, null,
                new String[]{projection[1], projection[2]}, new int[]{R.id.tvNome, R.id.tvDettaglio}, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersActivity.this, modifica);
                // id is the _id of the tapped row; appended to the table Uri it gives the item Uri
                // the provider matches, e.g. customers/5.
                intent.setData(ContentUris.withAppendedId(tabella, id));
                startActivity(intent);
            }
        });

        setTitle(titolo);

        // Reconnects to an existing loader with this id after a configuration change instead of
        // querying again.
        getLoaderManager().initLoader(CUSTOMER_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // No selection or sort order: every row of the table. The provider sets the notification
        // Uri, so saving in the edit form reloads this list.
        return new CursorLoader(this, tabella, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor, unlike changeCursor, does not close the old cursor, which the loader owns.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
