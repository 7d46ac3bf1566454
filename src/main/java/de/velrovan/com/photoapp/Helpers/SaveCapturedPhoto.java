/*
 * Camera picture callback that writes the received bytes to temp.jpg inside the folder given by
 * setTempPath, creating the folder when missing, and then hands the file path and a rotation based
 * on the display orientation to the registered SaveCapturedPhotoInterface. setTempPath and
 * setmCallback need to be called before a picture arrives; otherwise the resulting exception is
 * either thrown from onPictureTaken or caught and printed in saveCapturedPhoto.
 */
package de.velrovan.com.photoapp.Helpers;

import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

public class SaveCapturedPhoto implements Camera.PictureCallback {

    private final Context context;

    SaveCapturedPhotoInterface mCallback;
    private String tempPath;


    public void setmCallback(SaveCapturedPhotoInterface mCallback) {
        this.mCallback = mCallback;
    }

    public SaveCapturedPhoto(Context context) {
        this.context = context;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String filename = getFolderPath();

        // An empty path means the folder could neither be found nor created, and then nothing is
        // written and the callback is not called.
        if (!filename.equals("")) {
            saveCapturedPhoto(data);

        }

    }

    /**
     * Writes the captured data to the temporary file and passes its path and rotation to the callback
     */
    private void saveCapturedPhoto(byte[] mData) {

        try {
            File mPhotoFile = new File(getFolderPath());
            FileOutputStream mFileOutputStream = new FileOutputStream(mPhotoFile);
            mFileOutputStream.write(mData);
            mFileOutputStream.flush();
            mFileOutputStream.close();

            // Reached only after the write succeeds; any exception, including one from the
            // callback, is caught and printed.
            mCallback.callBack(getFolderPath(), getDisplayRotation());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Setup of the required directory structure
     */
    private String getFolderPath() {

        File mDir = getDir();
        String mPath = "";
        String mImageName = "";
        // mkdirs runs only when the folder does not exist yet.
        if (mDir.exists() || mDir.mkdirs()) {
            mImageName = Constants.TEMPORARY_PHOTO_NAME;
            mPath = mDir.getPath() + File.separator + mImageName;
        }
        return mPath;
    }

    /**
     * Depending on the display orientation the photo will be correctly displayed
     */

    private int getDisplayRotation() {
        int mRotation = 0;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        // Unknown values leave 0. Example: a device in its natural orientation reports ROTATION_0
        // and gets 90.
        switch (display.getRotation()) {
            case Surface.ROTATION_0: // This is display orientation
                mRotation = 90;
                break;
            case Surface.ROTATION_90:
                mRotation = 0;
                break;
            case Surface.ROTATION_180:
                mRotation = 270;
                break;
            case Surface.ROTATION_270:
                mRotation = 180;
                break;
        }
        return mRotation;
    }

    private File getDir() {

        File mDir = new File(tempPath);
        return mDir;

    }

    public void setTempPath(String path) {
        this.tempPath = path;
    }

    public interface SaveCapturedPhotoInterface {
        void callBack(String tempPath, int mRotation);
    }
}
