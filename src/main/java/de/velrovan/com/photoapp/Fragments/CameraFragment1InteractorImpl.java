/*
 * Sets the flash mode by reading Camera.Parameters, changing them and writing them back, since a
 * change takes effect only through setParameters.
 */
package de.velrovan.com.photoapp.Fragments;

import android.hardware.Camera;

/**
 * Camera work of CameraFragment1's presenter.
 */
public class CameraFragment1InteractorImpl implements ICameraFragment1Interactor {

    @Override
    public void setFlashMode(Camera mCamera, String flashMode) {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(flashMode);
        mCamera.setParameters(parameters);
    }
}
