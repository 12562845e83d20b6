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
 * Adds a customer, or edits the one whose item Uri is the Intent data. The other edit forms of the
 * local lists are this form on another table.
 */
public class EditCustomersActivity extends AppCompatActivity {

    private final String[] colonne;
    private final int[] campi;
    /** Only the first controllati fields count for the "every field empty" check. */
    private final int controllati;
    private final int layout;
    private final String nome;
    private final Uri tabella;

    public EditCustomersActivity() {
        this(new String[]{"name", "address", "phone", "email", "notes"},
                new int[]{R.id.edit_name, R.id.edit_address, R.id.edit_phone, R.id.edit_email, R.id.edit_notes}, 5,
                R.layout.activity_edit_customers, "Cliente", InventoryContract.CustomersEntry.CONTENT_URI_2);
    }

    protected EditCustomersActivity(String[] colonne, int[] campi, int controllati, int layout, String nome, Uri tabella) {
        this.colonne = colonne;
        this.campi = campi;
        this.controllati = controllati;
        this.layout = layout;
        this.nome = nome;
        this.tabella = tabella;
    }

    // Null when adding; the item Uri set by the caller when editing.
    private Uri mCurrentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        mCurrentUri = getIntent().getData();
        setTitle((mCurrentUri == null ? "Nuovo " : "Modifica ") + nome);
        if (mCurrentUri != null) carica();

        findViewById(R.id.btnSalva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salva();
            }
        });
    }

    private void carica() {
        Cursor cursor = getContentResolver().query(mCurrentUri, colonne, null, null, null);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            for (int i = 0; i < campi.length; i++) {
                ((EditText) findViewById(campi[i])).setText(cursor.getString(i));
            }
        }
        cursor.close();
    }

    private void salva() {
        ContentValues values = new ContentValues();
        boolean vuoto = true;
        for (int i = 0; i < campi.length; i++) {
            String testo = ((EditText) findViewById(campi[i])).getText().toString().trim();
            values.put(colonne[i], testo);
            if (i < controllati && !TextUtils.isEmpty(testo)) vuoto = false;
        }
        // As MainActivity.uploadcliente: a new record with every field empty is refused.
        if (mCurrentUri == null && vuoto) {
            Toast.makeText(this, "please fill the fields", Toast.LENGTH_LONG).show();
            return;
        }

        if (mCurrentUri == null) {
            getContentResolver().insert(tabella, values);
        } else {
            getContentResolver().update(mCurrentUri, values, null, null);
        }
        Toast.makeText(this, "Salvato", Toast.LENGTH_SHORT).show();
        finish();
    }
}
