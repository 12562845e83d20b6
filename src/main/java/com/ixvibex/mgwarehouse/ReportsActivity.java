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
 * Reports list (customers' debts): customer and amount owed; the FAB adds a report, a tap edits it (EditReportActivity).
 */
public class ReportsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int REPORT_LOADER = 0;
    private static final String[] PROJECTION = {"_id", "customer", "amount"};
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenco);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAggiungi);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ReportsActivity.this, EditReportActivity.class));
            }
        });

        ListView listView = (ListView) findViewById(R.id.elenco);
        listView.setEmptyView(findViewById(R.id.elenco_vuoto));
        adapter = new SimpleCursorAdapter(this, R.layout.list_item_customer, null,
                new String[]{"customer", "amount"}, new int[]{R.id.tvNome, R.id.tvDettaglio}, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReportsActivity.this, EditReportActivity.class);
                intent.setData(ContentUris.withAppendedId(InventoryContract.ReportsEntry.CONTENT_URI_2, id));
                startActivity(intent);
            }
        });

        setTitle("Lista Debiti Clienti");

        getLoaderManager().initLoader(REPORT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this, InventoryContract.ReportsEntry.CONTENT_URI_2, PROJECTION, null, null, null);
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
