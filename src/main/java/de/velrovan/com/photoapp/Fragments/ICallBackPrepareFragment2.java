package de.velrovan.com.photoapp.Fragments;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Call back interface to display the Drawing Manager
 */

public interface ICallBackPrepareFragment2 {
    void showProgressDialog(); //shows the processing progress dialog
    void dismissProgressDialog(int which);// dismiss the progress dialog
    /**
     * sampleSize goes with the corners so they can later be mapped back to the stored image.
     */
    void prepareDrawingManager(ArrayList<Point> detectedCorners,int sampleSize); //prepare the drawing manager with the detected corners.
}
