/*
 * Launches the app's launcher activity under Robolectric and records what its first screen shows.
 * It starts SdkBackendStandIn, MessagesStandIn and WebServiceStandIn, then runs Host.prepare,
 * builds the activity named by the manifest's launch intent and lets the main looper run for a
 * second. It prints the texts of the screen, plus those of the latest dialog if one is showing,
 * and draws both into target/app-start.png. Both started backends are stopped in a finally block,
 * so a failing start does not leave them running.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ibm.de.ish.app.start.Journey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.MessagesStandIn;
import standin.SdkBackendStandIn;
import standin.WebServiceStandIn;

/**
 * The start command (README, "## Start"): starts the stand-ins, does the host's part, launches the
 * manifest's launcher activity under Robolectric, prints the texts the screen shows and writes a
 * screenshot to target/app-start.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backends are started before Host.prepare, whose bindServices already creates the
        // app's services and calls their onBind.
        SdkBackendStandIn.start(app);
        MessagesStandIn.install();
        WebServiceStandIn.start(app);
        try {
            Host.prepare();
            // The launch intent comes from the manifest, so the activity class is looked up by
            // name instead of being fixed here.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            // Runs one second of main-looper time, including delayed posts, so splash timers and
            // network replies have been handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View screen = activity.getWindow().getDecorView();
            // A dialog has its own window outside the activity's decor view, so its texts and its
            // drawing are added separately.
            Dialog dialog = ShadowDialog.getLatestDialog();
            StringBuilder texts = new StringBuilder(Journey.texts(screen));
            if (dialog != null && dialog.isShowing()) {
                texts.append(Journey.texts(dialog.getWindow().getDecorView()));
            }
            System.out.println("Screen " + activity.getClass().getName() + ":\n" + texts);

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Draws the dialog's window centred over the screen, where a dialog window
                // normally sits.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File png = new File("target/app-start.png");
            // Creates target/ when missing so the PNG can be written.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            WebServiceStandIn.stop();
            SdkBackendStandIn.stop();
        }
    }
}
