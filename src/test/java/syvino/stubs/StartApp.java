package syvino.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import syvino.apps.toro.PhoneTestBase;
import syvino.framework.app.FrameworkApplication;
import syvino.stubs.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/**
 * Starts the stand-in backend server at the address the settings name and launches the app in
 * Robolectric from the manifest's launcher activity, on a phone and on a tablet; lets the startup
 * run to the first screen, prints that screen's visible texts and saves a screenshot
 * (target/first-screen-phone.png, target/first-screen-tablet.png), and the dialog shown over it, if any. Not part of the test run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "normal")
    public void phone() throws Exception {
        show("phone");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tablet() throws Exception {
        show("tablet");
    }

    private static void show(String device) throws Exception {
        BackendServer server = new BackendServer(
                new URL(FrameworkApplication.getConfiguration().getString("Url.Confluence")).getPort());
        try {
            Activity screen = runToFirstScreen();
            save(screen.getWindow().getDecorView(), "First screen on the " + device + ": " + screen.getClass().getName(), device);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                save(dialog.getWindow().getDecorView(), "Dialog over it: " + dialog.getClass().getName(), device + "-dialog");
        } finally {
            server.stop();
        }
    }

    /** Prints the view's visible texts and saves it as target/first-screen-<name>.png. */
    private static void save(View decor, String title, String name) throws Exception {
        List<String> texts = PhoneTestBase.texts(decor);
        System.out.println(title + "\n  " + String.join("\n  ", texts));

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/first-screen-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Launches the manifest's launcher activity and follows the screens the app starts, letting the
     * main looper (its clock in step) and the network run, until a screen other than the launcher
     * has stayed for 8 s.
     */
    private static Activity runToFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
        long shownAt = System.currentTimeMillis();
        while (System.currentTimeMillis() - shownAt < 8000 || screen.getClass() == launcher) {
            if (System.currentTimeMillis() - shownAt > 60000)
                throw new AssertionError("Still on " + screen.getClass().getName() + " after 60 s.");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
                shownAt = System.currentTimeMillis();
            }
        }
        return screen;
    }
}
