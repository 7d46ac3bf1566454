/*
 * Lazy singleton of helper methods that keep no camera state. The caller holds the Camera and
 * CameraPreview and stores the null that releaseCamera and releasePreview return, which clears its
 * reference in the same step. getCameraInstance can return null and setFocusMode needs a camera,
 * so the caller checks in between. The camera must be released before it can be opened again.
 */
package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Opens, sets up and releases the back camera and its preview for CameraFragment1.
 */
public class CameraClass {

    private static CameraClass cameraClass;

    public static CameraClass getInstance() {
        if (cameraClass == null) {
            cameraClass = new CameraClass();
        }
        return cameraClass;
    }

    private CameraClass() {
    }

    /**
     * Opens the first back-facing camera; null when there is none or it is in use.
     */
    public Camera getCameraInstance(Context context) {
        Camera camera = null;
        try {
            // Exceptions are printed and swallowed, so null is the only sign of failure the caller
            // gets.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Stops and releases the camera; returns null for the caller to store.
     */
    public Camera releaseCamera(Camera camera) {
        if (camera != null) {
            // The preview is stopped before release; a released camera can't be used again, which
            // is why null is returned for the caller to store.
            camera.stopPreview();
            camera.release();
        }
        return null;
    }

    /**
     * Takes the preview off the screen; returns null for the caller to store.
     */
    public CameraPreview releasePreview(CameraPreview preview) {
        // Removing the preview from its parent lets it be added to a frame again, since addView
        // rejects a view that already has a parent.
        if (preview != null && preview.getParent() != null) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
        return null;
    }

    /**
     * Auto focus where the camera has it, so the shutter can focus before each picture.
     */
    public void setFocusMode(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Devices without auto focus keep their default mode, and no parameters are written.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
    }

    /**
     * Puts the preview into its frame; it starts once its surface exists.
     */
    public void setAndStartThePreview(CameraPreview preview, FrameLayout frame) {
        frame.addView(preview);
    }
}
