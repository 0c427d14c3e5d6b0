package testsupport;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneLauncherActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (not part of the test suite): starts the app from its launcher in the
 * Robolectric host, with the backend stand-in running, and prints the screen reached.
 *
 *   mvn -q test -Dtest=AppStart                        a first start (login screen)
 *   mvn -q test -Dtest=AppStart -Dstart.as=returning   a returning user (main screen)
 *
 * It writes a picture of the screen to target/start-screen.png (or -Dstart.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness harness = AppHarness.start();
        try {
            if ("returning".equals(System.getProperty("start.as"))) {
                Sessions.storeReturningUser(AppHarness.app(), harness.server, System.getProperty("start.user", "1001@demo.example"));
            }
            harness.launch(LinphoneLauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            harness.settle(15000);
            Activity shown = harness.current();
            System.out.println("== screen reached ==");
            System.out.println("activity:  " + (shown == null ? "none" : shown.getClass().getName()));
            if (shown != null) {
                System.out.println("fragments: " + AppHarness.fragments(shown));
                System.out.println("texts:     " + AppHarness.texts(shown));
                File png = AppHarness.screenshot(shown, new File(System.getProperty("start.png", "target/start-screen.png")));
                System.out.println("picture:   " + png.getAbsolutePath());
            }
        } finally {
            harness.stop();
        }
    }
}
