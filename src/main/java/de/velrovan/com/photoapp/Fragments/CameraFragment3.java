/*
 * Shows the cropped result, deletes the temporary files it was built from, and lets the user save
 * it and add another page, finish, or recapture. onCreateView decodes the image at the temporary
 * path into the zoomable view and deletes both temporary files. A saveAsyncTask then writes the
 * bitmap into that file's directory in the background, records the photo name on
 * MainActivityPhoto, and navigates through the activity callbacks once the save succeeds. The host
 * activity must implement OnFragmentInteractionListener3. onStop cancels a running save, and the
 * cancel path drops the last entry of the activity's path list.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.velrovan.com.photoapp.Graphical.LoadingDialog;
import de.velrovan.com.photoapp.Graphical.TouchImageView;
import de.velrovan.com.photoapp.Helpers.SaveBinarizedImage;
import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.R;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment3 extends Fragment implements View.OnClickListener {
    /* Save task */
    saveAsyncTask mTask;
    /* Callbacks for this fragment */
    private OnFragmentInteractionListener3 mCallbacks;
    /* The view of this fragment */
    View view;
    /* Image view of the resulting cropped picture */
    private TouchImageView imageView;
    /* Save path */
    private String savePath;
    /**
     * Decoded from the temporary file in deleteTemporaries. It stays null if that file did not
     * exist, and this is the bitmap saveAsyncTask saves.
     */
    private Bitmap bitmap;
    ImageButton recaptureButton;
    ImageButton finishButton;
    ImageButton addPageButton;
    ImageButton helpButton;


    public interface OnFragmentInteractionListener3 {
        /**
         * Called when the picture was saved and capturing is finished.
         */
        void saveAndFinish();

        /**
         * Switches back to Fragment1.
         */
        void goToFragment1();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is cast here, and a failed cast is rethrown as a ClassCastException
            // with a message.
            mCallbacks = (OnFragmentInteractionListener3) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling makes onCancelled run instead of onPostExecute, so no navigation follows a
        // stopped save.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Get the view of this fragment */
        view = inflater.inflate(R.layout.fragment_camera3, container,
                false);
        // initViews must come first, because deleteTemporaries puts the decoded bitmap into
        // imageView.
        initViews();
        deleteTemporaries();
        setOnClickListeners();
        helpDialog(false);
        return view;
    }

    private void initViews() {
        recaptureButton = (ImageButton) view.findViewById(R.id.recapture);
        addPageButton = (ImageButton) view.findViewById(R.id.add_page);
        finishButton = (ImageButton) view.findViewById(R.id.finish);
        helpButton = (ImageButton) view.findViewById(R.id.help);
        imageView = (TouchImageView) view.findViewById(R.id.image_picture);
    }

    /**
     * The arguments must hold "tempFilePath" and "tempJpgPath", and the first must contain a '/'.
     * Otherwise lastIndexOf returns -1 and substring throws.
     */
    private void deleteTemporaries() {
        /* Get and set the path of the UnCropped image */
        String mTempPath = getArguments().getString("tempFilePath");
        String mTempJpg = getArguments().getString("tempJpgPath");

        /* Obtain the path that we will save the image to */
        int index = mTempPath.lastIndexOf("/");
        // Example: "/x/y/tmp.png" gives savePath "/x/y", the directory the saved page is written
        // to.
        savePath = mTempPath.substring(0, index);

        /* Delete UnCropped image */
        File imgFile = new File(mTempPath);
        Log.d("mTempPath: ", "" + mTempPath);
        if (imgFile.exists()) {
            // The file is decoded before it is deleted, so the bitmap stays in memory after the
            // file is removed.
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgFile.delete();
            imageView.setImageBitmap(bitmap);
        }

        /* Delete tempJpeg file */
        File mTempFile = new File(mTempJpg);
        Log.d("path2", "" + mTempJpg);
        if (mTempFile.exists()) {
            mTempFile.delete();
        }

    }

    private void setOnClickListeners() {
        /* No action is taken when the image is clicked on */
        recaptureButton.setOnClickListener(this);
        addPageButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    private void helpDialog(boolean from_help_button) {
        // The "Dialog 3" preference is read with a default of false, so the dialog shows while the
        // flag is unset.
        boolean show = getActivity().getPreferences(0).getBoolean("Dialog 3", false);
        // Show dialog only one time
        if (!show || from_help_button) {
            DialogConfirmation mHelpDialog = new DialogConfirmation();
            mHelpDialog.showDialog(getActivity(), 3);
        }
    }

    /**
     * Called when the view is clicked.
     *
     * @param v the view that was clicked
     */

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help) {
            helpDialog(true);
        }
        /* Save the picture and add another page (flag 1) */
        if (v.getId() == R.id.add_page) {
            // The other navigation buttons are disabled while the save runs; help stays usable.
            finishButton.setEnabled(false);
            recaptureButton.setEnabled(false);
            // Flag 1 leads to goToFragment1 after a successful save.
            mTask = new saveAsyncTask(1);
            mTask.execute();
        }
        /* Save the picture and finish (flag 2) */
        if (v.getId() == R.id.finish) {
            recaptureButton.setEnabled(false);
            addPageButton.setEnabled(false);
            // Flag 2 leads to saveAndFinish after a successful save.
            mTask = new saveAsyncTask(2);
            mTask.execute();
        }
        if (v.getId() == R.id.recapture) {
            finishButton.setEnabled(false);
            addPageButton.setEnabled(false);
            // No save happens here; the cropped bitmap is left unsaved.
            mCallbacks.goToFragment1();
        }
    }

    class saveAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean result = false;
        /**
         * Field initializers run when the task is constructed in onClick, so the manager and the
         * dialog are captured on the UI thread.
         */
        FragmentManager fragmentManager = getFragmentManager();
        LoadingDialog mLoadSpinner = new LoadingDialog();
        boolean mSaved = false;
        int flag;

        public saveAsyncTask(int mFlag) {
            flag = mFlag;
        }

        @Override
        protected void onPreExecute() {
            // result is never set to true, so the spinner is shown on every run.
            if (!result) {
                mLoadSpinner.show(fragmentManager, "helpDialog");
                mLoadSpinner.setCancelable(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (flag == 1) {
                // Both flags save the same way; the flag only changes where onPostExecute
                // navigates.
                SaveBinarizedImage mSave = new SaveBinarizedImage(getActivity());
                mSaved = mSave.SaveImage(bitmap, savePath);
                // getActivity is null once the fragment is detached, and then the photo name is
                // not recorded.
                if (getActivity() != null)
                    ((MainActivityPhoto) getActivity()).setPathsInArray(mSave.getPhotoName());
            } else {
                SaveBinarizedImage mSave = new SaveBinarizedImage(getActivity());
                mSaved = mSave.SaveImage(bitmap, savePath);
                if (getActivity() != null)
                    ((MainActivityPhoto) getActivity()).setPathsInArray(mSave.getPhotoName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Without an activity, the dialog is left alone and no navigation happens.
            if (mLoadSpinner != null && getActivity() != null) {
                mLoadSpinner.dismissAllowingStateLoss();
                // Navigation only follows a successful save. When SaveImage returns false, the
                // dialog closes, the screen stays, and the buttons disabled in onClick stay
                // disabled.
                if (flag == 1 && mSaved) {
                    mCallbacks.goToFragment1();
                } else if (flag == 2 && mSaved) {
                    mCallbacks.saveAndFinish();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mLoadSpinner != null && mLoadSpinner.isVisible() && !mLoadSpinner.isRemoving()) {
                mLoadSpinner.dismissAllowingStateLoss();
            }
            // Removes the last path the activity recorded. A null or empty list is left as it is.
            ArrayList<String> pathList = null;
            if (getActivity() != null) {
                pathList = ((MainActivityPhoto) getActivity()).getPathList();
            }
            if (pathList != null && !pathList.isEmpty()) {
                pathList.remove(pathList.size() - 1);
            }
        }
    }
}
