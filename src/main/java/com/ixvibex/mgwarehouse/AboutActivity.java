/*
 * Opens the about screen through Show, which stores the calling menu in a static field, then fills
 * the app label and version name and releases that menu's busy flag once the layout is built.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the application name and version.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the Intent; it keeps the last menu passed to Show and must be a
     * FormBase, or the cast in onCreate throws ClassCastException.
     */
    public static AppCompatActivity context_orig = null;

    /**
     * Starting the activity without this call leaves context_orig null or pointing at an earlier
     * caller, so the current menu stays locked.
     */
    public static void Show(AppCompatActivity context) {
        context_orig = context;
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("Informazioni");

        ((TextView) findViewById(R.id.tvNomeApp)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.tvVersione)).setText("Versione " + BuildConfig.VERSION_NAME);

        // Unlocks the calling menu, which set its busy flag before Show.
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
    }
}
