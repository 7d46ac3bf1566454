// Stand-in for the licensed barcode engine (not served). Its licence check stays in force and always
// refuses: no key exists, AcquireLicense leaves the engine unlicensed, and StartScanning reports the
// missing licence (-3) to its observer without decoding anything.
package com.threegvision.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SDK {

    public interface Observer {
        void OnDecode(int type, int mode, byte[] content);

        void OnError(int code);
    }

    public static final int ERROR_MISSING_LICENSE = -3;

    private final Activity activity;
    private final Observer observer;
    private volatile boolean licenseValid;

    public SDK(Activity activity, Observer observer) {
        this.activity = activity;
        this.observer = observer;
    }

    public boolean IsLicenseValid() {
        return licenseValid;
    }

    /** Asks the licence server; it always refuses. */
    public void AcquireLicense() {
        licenseValid = false;
    }

    public ViewGroup StartScanning(Rect rect, int decodingFlags, int flashMode, int timeoutInSeconds) {
        FrameLayout preview = new FrameLayout(activity);
        if (!licenseValid) {
            observer.OnError(ERROR_MISSING_LICENSE);
        }
        return preview;
    }

    public void Stop() {
    }

    public void AutoFocus() {
    }
}
