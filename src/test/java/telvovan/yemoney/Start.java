/*
 * Runs the app's launcher screen as a program rather than as a check. It grants every permission
 * the manifest requests, signs in only when the un system property is set, then starts
 * Main2Activity and keeps starting whichever activity the current one asked for until none is
 * pending. It prints the final screen's title and the text of its visible text views, and tries to
 * save a PNG of the screen. Native graphics mode lets the decor view draw real pixels into the
 * bitmap.
 */
package telvovan.yemoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (build/start.sh), not a test: starts the launcher activity under Robolectric,
 * the host, follows the screens it opens, and prints the one the user sees, with a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // requestedPermissions is null when the manifest requests none, hence the null check
        // before granting.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        // With no un property the chain starts signed out, and up is read only when un is given.
        String un = System.getProperty("un", "");
        if (!un.isEmpty()) {
            TestSupport.login(un, System.getProperty("up", ""));
        }
        Activity activity = TestSupport.start(Main2Activity.class);
        Intent next;
        // Each pass starts the requested activity with its own intent, and the loop ends at the
        // first screen that requests nothing further.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = TestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (TextView text : TestSupport.views(screen, TextView.class)) {
            // An empty field prints its hint instead, so blank inputs still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // isShown is false for views under a hidden parent, so only what the user sees is
            // printed.
            if (text.isShown() && shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        try {
            // createBitmap throws when the window has zero width or height, and a LinkageError
            // arises when native graphics cannot load; both are caught so the printed text still
            // stands.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // mkdirs creates the target directory under the working directory if it is absent.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== no picture of the screen on this machine: " + e);
        }
    }
}
