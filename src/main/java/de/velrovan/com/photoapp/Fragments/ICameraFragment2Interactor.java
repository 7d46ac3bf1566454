/*
 * Declares two start-and-cancel pairs of background work: preparing, which reports through
 * ICallBackPrepareFragment2, and ending, which takes the DrawingManager, a temporary file path and
 * a rotation and reports through ICallBackFinishFragment2.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import de.velrovan.com.photoapp.Graphical.DrawingManager;

//Interactor Class
public interface ICameraFragment2Interactor {
    void loadValuesForStartingTask(ICallBackPrepareFragment2 callback, Context context, ImageView imageView, Bitmap previewBitmap);
    void cancelPreparingTask();
    void loadValuesForEndingTask(ICallBackFinishFragment2 callback, DrawingManager drawingManager ,String destFilePathTemp, int rotation, Activity activity);
    void cancelEndingTask();
}
