/*
 * Declares one operation: applying a flash mode string to a given Camera.
 */
package de.velrovan.com.photoapp.Fragments;

import android.hardware.Camera;

public interface ICameraFragment1Interactor {

    void setFlashMode(Camera mCamera,String flashMode);

}
