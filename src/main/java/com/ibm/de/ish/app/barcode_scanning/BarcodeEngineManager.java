/*
 * Singleton that wraps the barcode SDK. onInitializeBarcodeSDK creates the SDK with this manager
 * as its observer, keeps the first result listener and starts background license acquisition if
 * needed. setActiveActivity must name the screen that later receives toasts and may be finished.
 * onScan starts scanning and returns the camera view. The SDK then calls OnDecode or OnError,
 * which use the shared activity, listener and cancel button. clear drops the activity and the
 * listener, but keeps the SDK.
 */
package com.ibm.de.ish.app.barcode_scanning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.async.AsyncToast;
import com.ibm.de.ish.app.value_object.InvoiceVO;
import com.threegvision.products.inigma_sdk_pro.sdk_pro.SDK;

import java.util.ArrayList;
import java.util.List;

public class BarcodeEngineManager implements SDK.Observer {

    private static final String TAG = BarcodeEngineManager.class.getSimpleName();

    /**
     * Volatile so that a value written on one thread is seen by code reading it on another, such
     * as SDK callbacks.
     */
    private volatile SDK _sdk;

    private volatile Activity _activeActivity;
    /**
     * When true, OnError finishes the active activity after posting a toast for any code that maps
     * to a message.
     */
    private boolean _isCloseOnError;

    /**
     * Created in the constructor with no arguments, so it is bound to the Looper of the thread
     * that first calls getInstance. That thread must have a Looper.
     */
    private final Handler _handler;

    private IBarcodeEngineResult _resultListener;
    private volatile List<InvoiceVO> invoices;
    private Button cancelButton;

    /**
     * Private so that the only instance is the one held by InstanceHandler.
     */
    private BarcodeEngineManager() {
        this._handler = new Handler();
        this.invoices = new ArrayList<InvoiceVO>();
    }

    @SuppressWarnings("synthetic-access")
    public static BarcodeEngineManager getInstance() {
        return (InstanceHandler.INSTANCE);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation happen once.
     */
    private static class InstanceHandler {
        public static final BarcodeEngineManager INSTANCE = new BarcodeEngineManager();
    }

    /**
     * Returns null if onInitializeBarcodeSDK has not yet created the SDK. With an invalid license
     * it starts acquisition in the background but calls StartScanning at once without waiting. In
     * that case an active activity must already be set, or the task's constructor throws
     * IllegalArgumentException.
     */
    public ViewGroup onScan(Rect rect, int decodingFlags, int flashMode, int timeoutInSeconds, Button cancelButton) throws Exception {
        ViewGroup retVal = null;
        // Kept so that OnDecode can hide this button after a successful read.
        this.cancelButton = cancelButton;
        if (_sdk != null) {
            if (!_sdk.IsLicenseValid()) {
                AsnycBCEngineInitialize bcInit = new AsnycBCEngineInitialize(_sdk, _activeActivity);
                bcInit.execute();
            }
            retVal = _sdk.StartScanning(rect, decodingFlags, flashMode, timeoutInSeconds);
        }

        return retVal;
    }

    public void onInitializeBarcodeSDK(Activity sdkActivity, IBarcodeEngineResult resultListener) throws Exception {
        // The SDK is created only once; later calls reuse it even when a different activity is
        // passed.
        if (_sdk == null) {
            this._sdk = new SDK(sdkActivity, this);
        }

        // Only the first listener is kept; a new one is accepted only after clear resets the field
        // to null.
        if (this._resultListener == null) {
            this._resultListener = resultListener;
        }

        if (!isLicenseAcquired()) {
            AsnycBCEngineInitialize bcInit = new AsnycBCEngineInitialize(_sdk, sdkActivity);
            bcInit.execute();
        }
    }

    public boolean isLicenseAcquired() {
        // Reports false while no SDK exists, which makes onInitializeBarcodeSDK start a license
        // request.
        return _sdk != null ? _sdk.IsLicenseValid() : false;
    }

    public void setActiveActivity(Activity activeActivity, boolean isCloseOnError) {
        this._activeActivity = activeActivity;
        this._isCloseOnError = isCloseOnError;
    }

    /**
     * Leaves the SDK and the cancel button in place, so a later initialise call reuses the same
     * engine.
     */
    public void clear() {
        this._activeActivity = null;
        this._resultListener = null;
    }

    @Override
    public void OnDecode(int pType, int mode, byte[] pContent) {
        Activity activity = this._activeActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hide the cancel button once a code has been decoded
                    cancelButton.setVisibility(View.INVISIBLE);
                }
            });
        }
        try {
            if (this._resultListener != null) {
                this._resultListener.onDecodeResult(pType, pContent);
                this._activeActivity.finish();
                Log.d("andreiDebug", "barcode_activity closed");
            }
        } catch (Exception e) {
            if (this._activeActivity != null) {
                Log.d(TAG, "Exception caught while calling onDecodeResult", e);
            }

            e.printStackTrace();
        }
    }

    public SDK getSDK() {
        return this._sdk;
    }

    @Override
    public void OnError(int code) {
        // Maps SDK error codes to message resources. For example, -2 gives scan_timeout and -4
        // falls to unknown_error. Code 0 leaves msg null, so no toast appears and nothing is
        // finished. Nothing happens while no activity is set.
        String msg = null;

        Activity activity = this._activeActivity;

        try {
            if (activity != null) {
                switch (code) {
                    case 0:
                        msg = null;
                        break;
                    case -1:
                        msg = this._activeActivity.getResources().getString(R.string.open_camera);
                        break;
                    case -3:
                        msg = this._activeActivity.getResources().getString(R.string.missing_license);
                        break;
                    case -2:
                        msg = this._activeActivity.getResources().getString(R.string.scan_timeout);
                        break;
                    case -5:
                        msg = this._activeActivity.getResources().getString(R.string.general_error);
                        break;
                    case -6:
                        msg = this._activeActivity.getResources().getString(R.string.api_error);
                        break;
                    default:
                        msg = this._activeActivity.getResources().getString(R.string.unknown_error);
                        break;
                }
                if (msg != null) {
                    // Posted through the Handler rather than shown directly, because this callback
                    // may not run on the UI thread.
                    this._handler.post(new AsyncToast(this._activeActivity, msg));

                    if (_isCloseOnError) {
                        this._activeActivity.finish();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the SDK license off the UI thread; the constructor rejects a null SDK or activity
     * before any work starts.
     */
    private class AsnycBCEngineInitialize extends AsyncTask<Void, Void, Void> {

        private final String TAG = AsnycBCEngineInitialize.class.getSimpleName();
        private final SDK _sdk;
        private final Activity _dialogActivity;
        private ProgressDialog _progressDialog;

        public AsnycBCEngineInitialize(SDK sdk, Activity dialogActivity) {
            super();
            if (sdk == null) {
                throw new IllegalArgumentException("SDK: null");
            }

            if (dialogActivity == null) {
                throw new IllegalArgumentException("Activity: null");
            }

            this._sdk = sdk;
            this._dialogActivity = dialogActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are only logged, so the license stays invalid and the next onScan or
                // initialise call starts another request.
                this._sdk.AcquireLicense();
            } catch (Exception e) {

                Log.d(TAG, "Es trat ein Fehler beim Ermitteln der Engine Lizenz auf.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                this._progressDialog.dismiss();
            } catch (Exception ex) {
            }
            super.onPostExecute(param);
        }
    }

    /**
     * Returns the shared list itself rather than a copy, so every caller sees the same contents
     * through the singleton.
     */
    public List<InvoiceVO> getInvoices() {
        return invoices;
    }
}
