/*
 * Shows a camera's live preview on this surface and sets the camera to its largest supported
 * picture size while the view is built. The constructor only configures the camera and registers
 * the view as its own surface callback. The preview starts in surfaceCreated, once the surface
 * exists, and that is the only place in this class that turns the take-picture flag on. Callers
 * read the flag with isSafeToTakePicture and change it with setSafeToTakePicture.
 */
package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live camera picture. Pictures are taken at the camera's largest size; the preview runs in
 * portrait.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private long mPixelCount;
    /**
     * Starts false and becomes true only after the preview has started; nothing in this class sets
     * it back to false.
     */
    private boolean safeToTakePicture = false;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size largest = null;
        // Keeps the size with the most pixels. The areas are compared as long so that width times
        // height can't overflow int, and because the comparison is strict, the first listed size
        // wins a tie.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (largest == null || (long) size.width * size.height > (long) largest.width * largest.height) {
                largest = size;
            }
        }
        // With an empty size list the camera keeps its default picture size and mPixelCount stays
        // 0.
        if (largest != null) {
            mPixelCount = (long) largest.width * largest.height;
            parameters.setPictureSize(largest.width, largest.height);
            mCamera.setParameters(parameters);
        }
        // Turns the displayed preview by 90 degrees for portrait.
        mCamera.setDisplayOrientation(90);
    }

    public SurfaceHolder getmHolder() {
        return mHolder;
    }

    /**
     * Pixel count (width x height) of the largest picture size.
     */
    public long getMegapixels() {
        // Returns raw pixels despite the name: a 4000 x 3000 size gives 12000000, not 12.
        return mPixelCount;
    }

    public boolean isSafeToTakePicture() {
        return safeToTakePicture;
    }

    public void setSafeToTakePicture(boolean safeToTakePicture) {
        this.safeToTakePicture = safeToTakePicture;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If attaching or starting the preview fails, the error is only printed and the flag stays
        // false, so no picture counts as safe.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            safeToTakePicture = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
