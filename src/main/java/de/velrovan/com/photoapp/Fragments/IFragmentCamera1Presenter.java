/*
 * Declares the first camera screen's presenter: apply a flash mode and update the flash button,
 * check the photo-count input against a progress value, and remember the help preference. Its
 * flash bar, help panel and photo-count dialog methods have the same parameters as those in
 * ICameraFragment1View.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Interface for Camera Fragment Presenter
 */
public interface IFragmentCamera1Presenter {
    void setFlashMode(String flashMode,ImageButton buttonFlash,Camera camera);
    void validateNumberOfPhotosDialog(Context context, int numberOfPhotos, int progress);
    void rememberHelpDialogPreference(boolean setHelpDialogRequested,boolean helpDialogShown,Activity mActivity);
    /**
     * The only member that returns a value; it receives the flash button along with the camera.
     */
    boolean checkIfFlashModeIsAvailable(ImageButton buttonFlash,Camera mCamera);
    void setFlashMenuBarToVisible(ImageView flashSymbol1, ImageView flashSymbol2, ImageButton auto, ImageButton on, ImageButton off);
    void setFlashMenuBarToInvisible(ImageView flashSymbol1, ImageView flashSymbol2, ImageButton auto, ImageButton on, ImageButton off);
    void activateButtonsAndDismissHelpPanel(ImageButton buttonPhoto, ImageButton buttonFlash, ImageButton buttonSwitch,RelativeLayout photoPreview);
    void showNumberOfPhotosDialog(String mOptionalNumberOfPhotos);
}
