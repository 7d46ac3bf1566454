/*
 * Runs an IBackgroundExecutor on AsyncTask's worker thread and wraps its result or error in a
 * BluePostBoxTaskResponse. onPostExecute then hands that response to the IDataReceiver on the main
 * thread.
 */
package ish.de.ibm.com.bluepostboxsdk.core;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Async task which executes generic code
 */
public class BluePostBoxTask extends AsyncTask<Void, Void, BluePostBoxTaskResponse> {

    private final String TAG = BluePostBoxTask.class.getName();

    protected IBackgroundExecutor executor;
    private IDataReceiver dataReceiver;

    public BluePostBoxTask(IBackgroundExecutor executor, IDataReceiver dataReceiver) {
        this.executor = executor;
        this.dataReceiver = dataReceiver;
    }

    @Override
    protected BluePostBoxTaskResponse doInBackground(Void... params) {
        LoggingUtil.debug(TAG, ".doInBackground()");
        BluePostBoxTaskResponse response = new BluePostBoxTaskResponse();
        try {
            // With no executor, the response comes back with both body and error null.
            if(executor != null){
                Object data = executor.executeInBackground();
                response.setBody(data);
            }
        } catch (Exception e) {
            LoggingUtil.error(TAG, ".doInBackground() Exception occured: " + e.getCause());
            e.printStackTrace();
            response.setError(ErrorManager.getBluePostBoxError(e));
        }
        return response;
    }

    @Override
    protected void onPostExecute(BluePostBoxTaskResponse bluePostBoxTaskResponse) {
        super.onPostExecute(bluePostBoxTaskResponse);
        // A null receiver silently drops the result.
        if(dataReceiver != null){
            dataReceiver.onReceiveResult(bluePostBoxTaskResponse);
        }

    }


}
