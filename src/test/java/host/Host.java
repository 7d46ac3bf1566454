package host;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part under Robolectric, and only that: what a phone's installer and system do for the app.
 * The start and the tests call it before the app's code runs.
 */
public final class Host {

    private Host() {
    }

    /** All of the host's part. */
    public static void prepare() throws Exception {
        grantPermissions();
    }

    /** Grants the permissions that the manifest asks for, as the installer does. */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
    }
}
