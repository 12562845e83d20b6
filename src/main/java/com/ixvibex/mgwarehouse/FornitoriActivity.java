package com.ixvibex.mgwarehouse;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvibex.mgwarehouse.data.InventoryContract;

public class FornitoriActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // Costanti definizioni.
    private static final int FORNITORI_LOADER = 0;
    // Variabili di Lavoro
    private ListView listView;
    private FornitoriAdapter fornitoriAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fornitori);

        // Setup FAB to open EditFornitoriActivity
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabFornitori);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FornitoriActivity.this, EditFornitoriActivity.class);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.list_fornitori);
        fornitoriAdapter = new FornitoriAdapter(this, null);
        listView.setAdapter(fornitoriAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FornitoriActivity.this, EditFornitoriActivity.class);
                Uri currentFornitoreUri = ContentUris.withAppendedId(InventoryContract.FornitoriEntry.CONTENT_URI_2, id);
                intent.setData(currentFornitoreUri);
                startActivity(intent);
            }
        });

        // Setup title
        setTitle("List Fornitori");

        // Kick off the loader
        getLoaderManager().initLoader(FORNITORI_LOADER, null, this);
    }

    /**
     * Method for dummy data to be added in Inventory Database.
     */
    private void insertFornitore() {
        ContentValues values = new ContentValues();
        values.put("name", "Jone");
        values.put("codice", "123");
        values.put("address", "Country-city-Street");
        values.put("phone", "01234567890");
        values.put("email", "example@gmail.com");
        values.put("notes", "notes for this the customer");
        getContentResolver().insert(InventoryContract.FornitoriEntry.CONTENT_URI_2, values);
    }
    /**
     * Method to delete All data of Inventory Database.
     */
    private void deleteAll() {
        int deletAll = getContentResolver().delete(InventoryContract.FornitoriEntry.CONTENT_URI_2, null, null);
        Log.v("FornitoriActivity", deletAll + " rows deleted from Fornitori database");
    }
    /**
     * This method inflates the menu and add items to action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customers, menu);
        return true;
    }
    /**
     * This methods controls all the action bar item clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * This is called when a new Loader needs to be created.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Define a projection that specifies the columns from the table we care about.
        String[] projection = {
                "_id",
                "name",
                "phone"};

        // This loader will execute the ContentProvider's query method on a background thread
        return new CursorLoader(this,  // Parent activity context
                InventoryContract.FornitoriEntry.CONTENT_URI_2,   // Provider content URI to query
                projection,             // Columns to include in the resulting Cursor
                null,                   // No selection clause
                null,                   // No selection arguments
                null);                  // Default sort order
    }
    /**
     * Update {@link FornitoriAdapter} with this new cursor containing updated Fornitori data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Update {@link FornitoriAdapter} with this new cursor containing updated Fornitori data
        fornitoriAdapter.swapCursor(cursor);
    }
    /**
     * This is called when the last Cursor provided to onLoadFinished del adapter above
     * is about to be closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Release the adapter's cursor
        fornitoriAdapter.swapCursor(null);
    }
}
