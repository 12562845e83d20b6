/*
 * Opens the help page through Show, which records the calling menu, then loads a raw HTML resource
 * by the Uri that Procedure.getResourceURL builds and releases that menu's busy flag.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help page: shows res/raw/indicazioni.html in a WebView.
 */
public class HelpActivity extends AppCompatActivity {

    /**
     * Holds the last menu passed to Show; it must be a FormBase for the cast in onCreate to
     * succeed.
     */
    public static AppCompatActivity context_orig = null;

    public static void Show(AppCompatActivity context) {
        context_orig = context;
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("Guida");

        WebView webHelp = (WebView) findViewById(R.id.webHelp);
        webHelp.loadUrl(Procedure.getResourceURL(R.raw.indicazioni, "html", this));

        // Unlocks the calling menu, which set its busy flag before Show.
        if (context_orig != null) ((FormBase) context_orig).SetDisattivato(false);
    }
}
