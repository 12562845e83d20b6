/*
 * Stand-in for the Android device that hosts the app here (the app runs under Robolectric): it starts the
 * SQL Server and WebShaker stand-ins, writes the app's settings file as a user's Configurazione would, and
 * reads back what a screen shows. Used by the start (Start) and by the tests.
 */
package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.sqlserver.SqlServerStub;
import stubs.webshaker.WebShakerStub;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    public static final String SQL_USER = "sa";
    public static final String SQL_PASSWORD = "stand-in";
    public static final String ERP_USER = "admin";
    public static final String ERP_PASSWORD = "admin";
    public static final String DITTA = "IMP";

    public static SqlServerStub sql;
    public static WebShakerStub web;

    private Host() {
    }

    /** Starts both stand-ins once per class loader, each on a free port of 127.0.0.1. */
    public static synchronized void startStandIns() throws Exception {
        if (sql != null) return;
        sql = SqlServerStub.start(0, SQL_USER, SQL_PASSWORD, Paths.get("src/main/sql/mgwarehouse.sql"), Paths.get("stubs/seed.sql"));
        web = WebShakerStub.start(0, ERP_USER, ERP_PASSWORD, sql);
        // the first jTDS connection loads its classes: done here, outside the app's one-second login timeout
        java.util.Properties login = new java.util.Properties();
        login.setProperty("user", SQL_USER);
        login.setProperty("password", SQL_PASSWORD);
        new net.sourceforge.jtds.jdbc.Driver().connect("jdbc:jtds:sqlserver://127.0.0.1:" + sql.port() + ";DatabaseName=MxIntegrazione_" + DITTA, login).close();
    }

    /** The device: an Android id, as a real one has, and the phone-state permission granted by its user. */
    public static void device(Application application) {
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c0ffee042");
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** azienda.txt in ParmConfig's line order, pointing at the stand-ins. */
    public static void writeSettings(Context context) throws Exception {
        write(context, "azienda.txt", "127.0.0.1:" + web.port(), "127.0.0.1\\SQLEXPRESS", DITTA, ERP_USER, ERP_PASSWORD,
                String.valueOf(sql.port()), SQL_USER, SQL_PASSWORD);
    }

    public static void write(Context context, String file, String... lines) throws Exception {
        try (OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE))) {
            for (String line : lines) out.write(line + "\n");
        }
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) found.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }

    /** Runs the main looper until the condition holds (answers of the network threads arrive through it). */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
