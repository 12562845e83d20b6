/*
 * Shows a full-screen animated GIF in a WebView as a busy indicator, with the action bar hidden
 * and back ignored. Show starts it from the given activity. onCreate stores the running instance
 * in the static mostrata, and Close finishes that instance and clears it, so a Close issued before
 * onCreate runs finishes nothing.
 */
package com.ixvibex.mgwarehouse;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class wait_screen extends AppCompatActivity {

    WebView webimage;
    // The screen that the system started, which Close finishes; the object that Show runs on is not it.
    private static wait_screen mostrata = null;
    public void Show(AppCompatActivity context1)
    {
        Intent intent  =  new Intent(context1, wait_screen.class);
        context1.startActivity(intent);
    }

    public void Close()
    {
        // The null check makes a repeated Close, or a Close with no screen showing, do nothing.
        if (mostrata != null) mostrata.finish();
        mostrata = null;
    }
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_screen);
        mostrata = this;

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();//nasconde l'action bar

        webimage = (WebView) findViewById(R.id.webimage);
        // The GIF is read from the app's drawable resources through the android_res file path.
        webimage.loadUrl("file:///android_res/drawable/circles_menu_1_192.gif");
    }
}
