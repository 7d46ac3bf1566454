/*
 * Declares what the second camera screen asks of its presenter: start or cancel preparing a
 * preview bitmap, start or cancel finishing with the DrawingManager, path and rotation, enable or
 * disable three buttons, and decide on the help dialog from a requested flag and a shown flag.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.velrovan.com.photoapp.Graphical.DrawingManager;

// Interface for Camera Fragment 2 Presenter class
public interface ICameraFragment2Presenter  {
    void prepareCameraFragment2(Context context, ImageView imageView, Bitmap previewBitmap);
    void cancelPreparingTask();
    void finishCameraFragment2(DrawingManager drawingManager, String path,int rotation,Activity mActivity);
    void cancelEndingTask();
    void disableButtons(ImageButton button1,ImageButton button2,ImageButton button3);
    void enableButtons(ImageButton button1,ImageButton button2,ImageButton button3);
    void checkHelpDialogPreference(boolean helpDialogRequested,boolean helpDialogShown,Activity activity);
}
