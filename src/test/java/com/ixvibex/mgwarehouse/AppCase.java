package com.ixvibex.mgwarehouse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Host;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the stand-ins running, the settings written, the app driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;

    @Before
    public void standIns() throws Exception {
        Host.startStandIns();
        app = RuntimeEnvironment.getApplication();
        Host.device(app);
        Host.writeSettings(app);
    }

    protected MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity with the activation screen that its start opened set aside. */
    protected MainActivity menu() {
        MainActivity main = main();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    protected static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Opens the screen that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() throws Exception {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        shown(activity, id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = shown(activity, id);
        field.setText(text);
    }

    /** Typed over the shown text, as a keyboard does (setText hands the fields' input filter an empty text). */
    protected static void typeOver(Activity activity, int id, String text) {
        EditText field = shown(activity, id);
        field.getText().replace(0, field.getText().length(), text);
    }

    /** A view that the user sees, as only those can be tapped or typed into. */
    private static <T extends View> T shown(Activity activity, int id) {
        T view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not shown in " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Reads an article on a rows screen: its code, the quantity typed over the shown one, then Inserisci. */
    protected static void read(Activity rows, String code, String quantity) {
        type(rows, R.id.txtcodice, code);
        typeOver(rows, R.id.txtquantita, quantity);
        click(rows, R.id.btn_inserisci);
    }

    /** Enters a lot or serial number on a lots screen. */
    protected static void lot(Activity lots, String code) {
        type(lots, R.id.txtcodice, code);
        click(lots, R.id.btn_inserisci);
    }

    /** Picks a suggestion of an autocomplete field and answers its confirmation ("SI" is the negative button). */
    protected static void pick(AutoCompleteTextView field, String text, int answer) {
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(new ArrayAdapter<>(field.getContext(), android.R.layout.simple_list_item_1, Collections.singletonList(text)));
        field.setText(text);
        field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        idle();
        ((AlertDialog) dialog()).getButton(answer).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list that shows the read row of this article. */
    protected static void select(Activity rows, int listId, List<RIGA_LETTURA> read, String code) {
        ListView list = rows.findViewById(listId);
        for (int i = 0; i < read.size(); i++) {
            if (read.get(i).codice_articolo.equals(code)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Rows of a query on the SQL Server stand-in's data, each row as its column values. */
    protected static List<List<Object>> rows(String sql, Object... params) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (Connection c = Host.sql.engine(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Runs one statement on the SQL Server stand-in's data, as another client of the database would. */
    protected static void sql(String statement) throws Exception {
        try (Connection c = Host.sql.engine(); PreparedStatement ps = c.prepareStatement(statement)) {
            ps.execute();
        }
    }
}
