/*
 * Connects the crop fragment's view to the interactor. It forwards the view's requests to start,
 * finish or cancel the background tasks, and routes the tasks' callbacks (show or dismiss the
 * progress dialog, the detected corners, the finished crop) back to the view. It passes itself as
 * the callback when starting either task, so every task result comes back through this object.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.velrovan.com.photoapp.Graphical.DrawingManager;
import de.velrovan.com.photoapp.MainActivityPhoto;

import java.util.ArrayList;

public class CameraFragment2PresenterImpl implements ICameraFragment2Presenter, ICallBackPrepareFragment2, ICallBackFinishFragment2 {

    ICameraFragment2View iCameraFragment2View;
    ICameraFragment2Interactor iCameraFragment2Interactor;

    /**
     * Each presenter owns its own interactor, so the tasks it tracks belong to this presenter
     * only.
     */
    public CameraFragment2PresenterImpl(ICameraFragment2View iCameraFragment2View){
        this.iCameraFragment2View = iCameraFragment2View;
        this.iCameraFragment2Interactor = new CameraFragment2InteractorImpl();
    }

    @Override
    public void cancelEndingTask() {

    }

    @Override
    public void disableButtons(ImageButton helpButton2, ImageButton recaptureButton, ImageButton nextButton){
        // Forwards the button references the fragment passes in; the view enables or disables
        // exactly those three.
        iCameraFragment2View.disableButtons(helpButton2,recaptureButton,nextButton);
    }

    @Override
    public void enableButtons(ImageButton helpButton2, ImageButton recaptureButton, ImageButton nextButton){
        iCameraFragment2View.enableButtons( helpButton2,  recaptureButton,  nextButton);
    }

    @Override
    public void prepareDrawingManager(ArrayList<Point> detectedCorners, int mSampleSize) {
        // detectedCorners is null when fewer than four corners were found, and it is passed
        // through unchanged.
        iCameraFragment2View.createAndDisplayDrawingManager(detectedCorners,mSampleSize);
    }

    @Override
    public void showProgressDialog(){
        iCameraFragment2View.createAndDisplayProgressDialog();
    }

    @Override
    public void dismissProgressDialog(int typeOfDismiss) {
        iCameraFragment2View.dismissProgressDialog(typeOfDismiss);
    }

    @Override
    public void prepareToSwitchFragment(String mPath, Activity activity) {
        ((MainActivityPhoto)activity).putTempPath(mPath);
        // The cropped path is stored on MainActivityPhoto before navigating, so it is already set
        // when the switch is requested.
        iCameraFragment2View.navigateToFragment3();
    }

    @Override
    public void checkHelpDialogPreference(boolean show, boolean from_help_button, Activity activity){
        // Show dialog only one time
        if(!show || from_help_button) {
            // Example: with the stored flag false, the dialog opens on its own; with it true, only
            // a press of the help button (from_help_button true) opens it.
            iCameraFragment2View.showHelpDialog(activity);
        }
    }

    @Override
    public void prepareCameraFragment2(Context mContext, ImageView photo, Bitmap bitmap) {
        // Passes this presenter as the ICallBackPrepareFragment2 the task reports to.
        this.iCameraFragment2Interactor.loadValuesForStartingTask(this,mContext,photo,bitmap);
    }

    @Override
    public void finishCameraFragment2(DrawingManager drawingManager, String mPath, int mRotation, Activity activity) {
        this.iCameraFragment2Interactor.loadValuesForEndingTask(this,drawingManager,mPath,mRotation,activity);
    }

    @Override
    public void cancelPreparingTask() {
        // Delegates to the interactor, which cancels only the latest preparing task, and only if
        // one was started.
        this.iCameraFragment2Interactor.cancelPreparingTask();
    }
}
