package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStreamWriter;

/**
 * Activation screen, opened by Procedure.ControllaAutenticazione when authcode.txt holds no valid
 * code. It shows the device serial (Procedure.RetSerial, the input of the code check) to be sent
 * to whoever issues the activation code, writes the typed code as the first line of the private
 * file authcode.txt (where Procedure.CTRLAuthCode reads it) and closes only when
 * Procedure.CTRLAuthCode accepts it.
 */
public class Autenticazione extends AppCompatActivity {

    private EditText txtCodice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autenticazione);
        setTitle("Attivazione");

        TextView tvSeriale = (TextView) findViewById(R.id.tvSeriale);
        String seriale;
        try {
            seriale = Procedure.RetSerial();
        } catch (Exception e) {
            seriale = "Seriale non disponibile: " + e.getMessage();
        }
        tvSeriale.setText(seriale);

        txtCodice = (EditText) findViewById(R.id.txtCodice);
        Button btnConferma = (Button) findViewById(R.id.btnConferma);
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conferma();
            }
        });
    }

    private void Conferma() {
        String codice = txtCodice.getText().toString().trim();
        if (codice.equals("")) {
            Toast.makeText(this, "Inserire il codice di attivazione!", Toast.LENGTH_LONG).show();
            return;
        }
        // Same private file and context that CTRLAuthCode reads.
        try (OutputStreamWriter out = new OutputStreamWriter(
                MainActivity.MainContext.openFileOutput("authcode.txt", Context.MODE_PRIVATE))) {
            out.write(codice + "\n");
        } catch (Exception e) {
            Toast.makeText(this, "Errore: " + e.toString() + ".\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Procedure.CTRLAuthCode()) {
            Toast.makeText(this, "Applicazione attivata.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "Codice di attivazione non valido!", Toast.LENGTH_LONG).show();
        }
    }

    // Leaving without a valid code closes the app instead of returning to the menu.
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
