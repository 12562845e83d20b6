/*
 * The start: launches the real MainActivity in Robolectric (the app's host here) against the SQL Server and
 * WebShaker stand-ins, prints what the screens show and writes target/start.png.
 * Run it with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;

import com.ixvibex.mgwarehouse.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.startStandIns();
        Host.device(RuntimeEnvironment.getApplication());
        Host.writeSettings(RuntimeEnvironment.getApplication());
        System.out.println("SQL Server stand-in on 127.0.0.1:" + Host.sql.port() + ", WebShaker stand-in on 127.0.0.1:" + Host.web.port());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> true, 0);
        show(main.get());
        Host.screenshot(main.get(), new File("target/start.png"));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        if (next != null) {
            Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(started);
            Host.screenshot(started, new File("target/start-" + started.getClass().getSimpleName() + ".png"));
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        for (String text : Host.texts(activity)) System.out.println("  " + text.replace("\n", " / "));
    }
}
