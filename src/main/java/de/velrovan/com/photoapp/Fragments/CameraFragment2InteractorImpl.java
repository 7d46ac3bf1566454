/*
 * Runs the two background jobs of the crop screen on AsyncTask: PrepareCameraFragment2 finds the
 * four document corners in the captured bitmap, and FinishCameraFragment2 crops the image file
 * along the frame held by a DrawingManager. Both tasks report to a callback object (the presenter)
 * to show and dismiss the progress dialog and to hand over results: the found corners go to
 * prepareDrawingManager, and a finished crop goes to prepareToSwitchFragment. The interactor keeps
 * only the latest instance of each task, which the two cancel methods use.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.velrovan.com.photoapp.DetectDocuments.DetectDocuments;
import de.velrovan.com.photoapp.Graphical.DrawingManager;
import de.velrovan.com.photoapp.Helpers.PictureHelper;
import de.velrovan.com.photoapp.Helpers.ResolutionCalculation;
import de.velrovan.com.photoapp.ImageProcessing.ImageEdit;
import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.Points.PointsMapping;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment2InteractorImpl implements ICameraFragment2Interactor {
    /**
     * Replaced by a new instance on every load call, so the cancel methods can only reach the most
     * recently started task of each kind.
     */
    PrepareCameraFragment2 preparingTask;
    FinishCameraFragment2 endingTask;

    /**
     * Class that runs in background to detect the document corners
     */
    class PrepareCameraFragment2 extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when doInBackground sees the task cancelled after detection; onPostExecute then
         * starts MainActivityPhoto instead of dismissing the dialog.
         */
        boolean mCancelFlag = false;
        /**
         * Set after four corners were found and ordered; if doInBackground runs while it is set,
         * detection is skipped and the dialog is dismissed directly.
         */
        boolean mNotFinished = false;
        ImageView photoView;
        Bitmap bitmap;
        int mSampleSize;
        ICallBackPrepareFragment2 iCallBackPrepareFragment2;
        Context mContext;
        ArrayList<Point> detectedCorners;
        /**
         * Only stores the references; nothing runs until execute() is called.
         */
        public PrepareCameraFragment2(ICallBackPrepareFragment2 iCallBackPrepareFragment2, Context mContext, ImageView photoView, Bitmap bitmap) {
            /* Passed values from CameraFragment2 to the async task */
            this.iCallBackPrepareFragment2 = iCallBackPrepareFragment2;
            this.mContext = mContext;
            this.photoView = photoView;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the spinner is up
            // before detection starts.
            iCallBackPrepareFragment2.showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!mNotFinished) {
                // The sample size read from the PictureHelper singleton is passed on with the
                // corners so the drawing manager can match the bitmap's scale.
                mSampleSize = PictureHelper.getInstance().getSampleSize();
                DetectDocuments detectDocuments = new DetectDocuments();
                org.opencv.core.Point[] ocvDetectedDocPoints = detectDocuments.detectDocument(bitmap);
                ResolutionCalculation.getInstance().init(photoView.getWidth(), photoView.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                ResolutionCalculation.getInstance().destroy();
                detectedCorners = new ArrayList<>();
                boolean mIsNull = false;
                // Only indexes 0 to 3 are checked, so the detector's array must hold at least four
                // entries. Example: a result of [p0, p1, null, p3] sets mIsNull, and
                // detectedCorners becomes null.
                for (int i = 0; i < 4; i++) {
                    if (ocvDetectedDocPoints[i] == null) {
                        mIsNull = true;
                    }
                }
                if (!mIsNull) {
                    // The OpenCV points are converted to android Points and then put in the order
                    // that PointsMapping.OrderPoints defines.
                    detectedCorners = PointsMapping.getInstance().convertOCVPointsToPoints(ocvDetectedDocPoints);
                    detectedCorners = PointsMapping.getInstance().OrderPoints(detectedCorners);
                    mNotFinished = true;
                } else {
                    detectedCorners = null;
                }
                // Cancellation is checked only after detection has finished. Type 0 dismisses the
                // dialog directly, without the visibility check.
                if (isCancelled()) {
                    iCallBackPrepareFragment2.dismissProgressDialog(0);
                    mCancelFlag = true;
                    cancel(true);
                }

            } else {
                iCallBackPrepareFragment2.dismissProgressDialog(0);
            }
            return null;
        }

        /**
         * Restart the main activity if the task was cancelled, otherwise dismiss the loading dialog.
         * Then hand the detected corners over to the drawing manager.
         */
        @Override
        protected void onPostExecute(Void v) {
            if (mCancelFlag) {
                Intent mInt = new Intent(mContext, MainActivityPhoto.class);
                mContext.startActivity(mInt);
            }
            if (!mCancelFlag) {
                iCallBackPrepareFragment2.dismissProgressDialog(1);
            }
            // Runs in both branches, so the corners, which are null when detection failed, always
            // reach the view through the callback.
            iCallBackPrepareFragment2.prepareDrawingManager(detectedCorners, mSampleSize);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Type 1 dismisses the dialog only when it is visible and not already being removed.
            iCallBackPrepareFragment2.dismissProgressDialog(1);
        }
    }

    /**
     * Crops the image file in the background, asks the callback to switch to the next screen, and
     * then removes a leftover binarized.png next to the image.
     */
    class FinishCameraFragment2 extends AsyncTask<Void, Void, Void> {
        boolean result = false;
        DrawingManager drawingManager;
        ICallBackFinishFragment2 iCallBackFinishFragment2;
        String mPath;
        int mRotation;
        Activity activity;
        public FinishCameraFragment2(ICallBackFinishFragment2 iCallBackFinishFragment2, DrawingManager drawingManager, String mPath, int mRotation, Activity activity) {
            this.iCallBackFinishFragment2 = iCallBackFinishFragment2;
            this.drawingManager = drawingManager;
            this.mPath = mPath;
            this.mRotation = mRotation;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // result is never set to true in this class, so the spinner is shown on every run.
            if (!result) {
                iCallBackFinishFragment2.showProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from building the editor or cropping is printed and swallowed.
                // prepareToSwitchFragment is then skipped, but the file cleanup and onPostExecute
                // still run.
                ImageEdit mImageEdit = new ImageEdit(drawingManager);
                mImageEdit.cropImage(mPath, mRotation);
                iCallBackFinishFragment2.prepareToSwitchFragment(mPath, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* Delete files */
            if (((MainActivityPhoto) activity) != null) {
                if (((MainActivityPhoto) activity).getFocusStatus()) {
                    String photoFile = "binarized.png";
                    // mPath must contain a '/'. Example: "/a/b/photo.jpg" gives path "/a/b" and
                    // fileName "/a/b/binarized.png". With no '/', lastIndexOf returns -1 and
                    // substring throws.
                    int index = mPath.lastIndexOf("/");
                    String path = mPath.substring(0, index);
                    String fileName = path + "/" + photoFile;

                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            iCallBackFinishFragment2.dismissProgressDialog(1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            iCallBackFinishFragment2.dismissProgressDialog(1);
        }
    }

    @Override
    public void loadValuesForStartingTask(ICallBackPrepareFragment2 iCallBackPrepareFragment2, Context mContext, ImageView photoView, Bitmap bitmap) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        preparingTask = new PrepareCameraFragment2(iCallBackPrepareFragment2, mContext, photoView, bitmap);
        preparingTask.execute();
    }

    @Override
    public void loadValuesForEndingTask(ICallBackFinishFragment2 iCallBackFinishFragment2, DrawingManager drawingManager, String mPath, int mRotation, Activity activity) {
        endingTask = new FinishCameraFragment2(iCallBackFinishFragment2, drawingManager, mPath, mRotation, activity);
        endingTask.execute();
    }

    @Override
    public void cancelPreparingTask() {
        // The null check covers a task that was never started. cancel(true) may interrupt a
        // running doInBackground, and onCancelled then runs instead of onPostExecute.
        if (preparingTask != null && !preparingTask.isCancelled()) {
            preparingTask.cancel(true);
        }
    }

    @Override
    public void cancelEndingTask() {
        if (endingTask != null && !endingTask.isCancelled()) {
            endingTask.cancel(true);
        }
    }
}
