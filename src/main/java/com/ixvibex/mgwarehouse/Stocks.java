package com.ixvibex.mgwarehouse;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Stock items list: name and quantity; the FAB adds an item, a tap edits it (EditActivity).
 */
public class Stocks extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int STOCK_LOADER = 0;
    private static final String[] PROJECTION = {"_id", "name", "quantity"};
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenco);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAggiungi);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Stocks.this, EditActivity.class));
            }
        });

        ListView listView = (ListView) findViewById(R.id.elenco);
        listView.setEmptyView(findViewById(R.id.elenco_vuoto));
        adapter = new SimpleCursorAdapter(this, R.layout.list_item_customer, null,
                new String[]{"name", "quantity"}, new int[]{R.id.tvNome, R.id.tvDettaglio}, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Stocks.this, EditActivity.class);
                intent.setData(ContentUris.withAppendedId(InventoryContract.StocksEntry.CONTENT_URI_2, id));
                startActivity(intent);
            }
        });

        setTitle("Lista Articoli Magazzino");

        getLoaderManager().initLoader(STOCK_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this, InventoryContract.StocksEntry.CONTENT_URI_2, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
