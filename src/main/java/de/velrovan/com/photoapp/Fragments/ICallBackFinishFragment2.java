package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;

/**
 * Callback interface for ending the Drawing Manager
 */

public interface ICallBackFinishFragment2 {
    void showProgressDialog(); //shows the processing progress dialog
    /**
     * which picks the progress dialog to dismiss, as in ICallBackPrepareFragment2.
     */
    void dismissProgressDialog(int which);// dismiss the progress dialog
    void prepareToSwitchFragment(String path, Activity activity); //prepare the switching to third fragment.
}
