package com.ixvibex.mgwarehouse;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Adds a customer, or edits the one whose item Uri is the Intent data.
 */
public class EditCustomersActivity extends AppCompatActivity {

    private static final String[] COLONNE = {"name", "address", "phone", "email", "notes"};
    private static final int[] CAMPI = {R.id.edit_name, R.id.edit_address, R.id.edit_phone, R.id.edit_email, R.id.edit_notes};
    /** Only the first CONTROLLATI fields count for the "every field empty" check. */
    private static final int CONTROLLATI = 5;

    // Null when adding; the item Uri set by the caller when editing.
    private Uri mCurrentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customers);

        mCurrentUri = getIntent().getData();
        setTitle(mCurrentUri == null ? "Nuovo Cliente" : "Modifica Cliente");
        if (mCurrentUri != null) carica();

        findViewById(R.id.btnSalva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salva();
            }
        });
    }

    private void carica() {
        Cursor cursor = getContentResolver().query(mCurrentUri, COLONNE, null, null, null);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            for (int i = 0; i < CAMPI.length; i++) {
                ((EditText) findViewById(CAMPI[i])).setText(cursor.getString(i));
            }
        }
        cursor.close();
    }

    private void salva() {
        ContentValues values = new ContentValues();
        boolean vuoto = true;
        for (int i = 0; i < CAMPI.length; i++) {
            String testo = ((EditText) findViewById(CAMPI[i])).getText().toString().trim();
            values.put(COLONNE[i], testo);
            if (i < CONTROLLATI && !TextUtils.isEmpty(testo)) vuoto = false;
        }
        // As MainActivity.uploadcliente: a new record with every field empty is refused.
        if (mCurrentUri == null && vuoto) {
            Toast.makeText(this, "please fill the fields", Toast.LENGTH_LONG).show();
            return;
        }

        if (mCurrentUri == null) {
            getContentResolver().insert(InventoryContract.CustomersEntry.CONTENT_URI_2, values);
        } else {
            getContentResolver().update(mCurrentUri, values, null, null);
        }
        Toast.makeText(this, "Salvato", Toast.LENGTH_SHORT).show();
        finish();
    }
}
