/*
 * On process start, stores the Application in a static field and hands it to KeepApplication. It
 * then initialises BluePostBoxSDK without a backend, using parameters obtained from MemoryCache
 * with this context. Both initialisation callbacks are empty, so success and failure lead to no
 * further action. onLowMemory and onTerminate only defer to the superclass.
 */
package com.ibm.de.ish.app.allianz.prod;

import android.app.Application;

import com.KeepApplication;
import com.ibm.de.ish.app.activity.MemoryCache;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();

        myApplication = this;
        KeepApplication.getInstance().setApplication(myApplication);

        BluePostBoxSDK.getInstance().initWithoutBackend(this, MemoryCache.getInstance().getBluePostBoxParams(this), new InitialisationCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }

            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
