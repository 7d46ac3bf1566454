package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.velrovan.com.photoapp.Graphical.DrawingManager;
import de.velrovan.com.photoapp.Graphical.LoadingDialog;
import de.velrovan.com.photoapp.Helpers.PictureHelper;
import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.R;

import java.util.ArrayList;

/**
 * Screen that shows the captured photo with an adjustable crop rectangle. It leads on to Fragment3
 * or back to Fragment1. Corner detection and cropping run through ICameraFragment2Presenter, which
 * calls back into the ICameraFragment2View methods below.
 */
public class CameraFragment2 extends Fragment implements View.OnClickListener, ICameraFragment2View
{
    /* Variables for button Layout */
    ImageButton helpButton2;
    private ImageButton recaptureButton;
    ImageButton nextButton;
    RelativeLayout arrowLayout;
    RelativeLayout backgroundPanel2;
    /* Container of the the frame and image View */
    RelativeLayout frame;
    /* Image view for the image taken from camera */
    ImageView photo;
    DrawingManager drawingManager;
    /* URI of the image file */
    private String mPath = null;
    /* Rotation of the image */
    private int mRotation = 0;
    /* Loading spinner on the cropping task */
    LoadingDialog mLoadSpinner;
    /* Bitmap of the image that was taken */
    Bitmap bitmap;
    private boolean FRAGMENT_3_CALLED = false;

    /* Callbacks */
    OnFragmentInteractionListener2 mCallbacks;
    /* Container of this fragment */
    Context mContext;
    /* View of the fragment */
    View view;
    /* Presenter interface */
    ICameraFragment2Presenter iCameraFragment2Presenter;

    /** Callback for the drawing manger and help trigger */
    @Override
    public void showHelpDialog(Activity activity) {
        DialogConfirmation mHelpDialog = new DialogConfirmation();
        mHelpDialog.showDialog(activity, 2);
    }

    /**
     * Called once corner detection has finished. detectedCorners is null when fewer than four
     * corners were found. Nothing happens while the activity is detached or getFocusStatus is
     * true.
     */
    @Override
    public void createAndDisplayDrawingManager(ArrayList<Point> detectedCorners, int mSampleSize) {
        /* Create frame */
        if (getActivity() != null) {
            if (!((MainActivityPhoto) getActivity()).getFocusStatus()) {
                // The drawing manager is built only on the first call. Later calls reuse it and
                // add the same instance to the frame again.
                if (drawingManager == null) {
                    drawingManager = new DrawingManager(mContext, bitmap, detectedCorners, photo, mSampleSize, mRotation, arrowLayout, mPath);
                    // listenForCropRectangleUsage disabled the next button when the view was
                    // created. It becomes usable only once detection has delivered a result.
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.icon_check_capture);
                }
                // The button stays enabled but shows the disabled icon. onClick ignores the next
                // button while the rectangle is still the default one.
                if (drawingManager.isDefaultRectangle()) {
                    nextButton.setBackgroundResource(R.drawable.icon_check_capture_disabled);
                }
                frame.addView(drawingManager);
                // "Dialog 2" is read with a default of false, so the help dialog shows on every
                // visit until that preference is stored as true.
                iCameraFragment2Presenter.checkHelpDialogPreference(getActivity().getPreferences(0).getBoolean("Dialog 2", false), false, getActivity());
            }
        }
    }

    @Override
    public void createAndDisplayProgressDialog() {
        mLoadSpinner = new LoadingDialog();
        mLoadSpinner.show(getFragmentManager(), "helpDialog");
        mLoadSpinner.setCancelable(false);
    }

    /**
     * 1 is the path used from task callbacks that may run after the fragment's state was saved.
     * The visibility checks make a repeated dismiss harmless. 0 dismisses directly and needs
     * mLoadSpinner to exist already. Any other value does nothing.
     */
    @Override
    public void dismissProgressDialog(int typeOfDismiss) {
        /* Dismiss loading dialog: 1 allows state loss, 0 dismisses directly */
        if (typeOfDismiss == 1) {
            if (mLoadSpinner != null && mLoadSpinner.isVisible() && !mLoadSpinner.isRemoving()) {
                mLoadSpinner.dismissAllowingStateLoss();
            }
        } else if (typeOfDismiss == 0) {
            // Assumes createAndDisplayProgressDialog ran before. mLoadSpinner is not checked for
            // null on this path.
            mLoadSpinner.dismiss();
        }
    }

    @Override
    public void navigateToFragment3() {
        mCallbacks.goToFragment3();
    }

    /**
     * Acts on the buttons passed in, not on the fields, so the caller decides which buttons
     * change.
     */
    @Override
    public void enableButtons(ImageButton helpButton2, ImageButton recaptureButton, ImageButton nextButton) {
        /* Enable all buttons */
        helpButton2.setEnabled(true);
        recaptureButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    @Override
    public void disableButtons(ImageButton helpButton2, ImageButton recaptureButton, ImageButton nextButton) {
        helpButton2.setEnabled(false);
        recaptureButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Callbacks so that MainAcitivtyPhoto can implement them
     */
    public interface OnFragmentInteractionListener2 {
        /**
         * Switches to Fragment3.
         */
        void goToFragment3();

        /**
         * Switches back to Fragment1.
         */
        void goToFragment1();
    }

    /**
     * If the activity is attached to the fragment check if the callbacks are implemented.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (OnFragmentInteractionListener2) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * If the activity is detached from the fragment set the callbacks to null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     *
     * Inflate the fragment view and initialize all views. Get the passed arguments from MainActivity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Get view */
        view = inflater.inflate(R.layout.fragment_camera2, container,
                false);
        /* Get file URI that was passed from MainActivity */
        mPath = this.getArguments().getString("path");
        /* Get rotation of the image */
        mRotation = this.getArguments().getInt("rotation");
        /* Initiate views */
        mContext = getActivity();
        // The presenter must exist before prepareCameraFragment2 and onClick use it.
        iCameraFragment2Presenter = new CameraFragment2PresenterImpl(this);
        // Must run first: the next two calls use nextButton and the other button fields.
        initViews();
        listenForCropRectangleUsage();
        /* Assign onClick listeners */
        setOnClickListeners();
        /* Obtain bitmap */
        bitmap = PictureHelper.getInstance().getTransformedBitmap(mContext, mPath, mRotation);
        photo.setImageBitmap(bitmap);
        /* Execute async task */
        iCameraFragment2Presenter.prepareCameraFragment2(mContext, photo, bitmap);
        return view;
    }

    /**
     * Inititate all the relevant views from fragment_camera2.xml
     */
    private void initViews() {
        /* Initiate buttons and photo view */
        helpButton2 = (ImageButton) view.findViewById(R.id.helpBtn);
        recaptureButton = (ImageButton) view.findViewById(R.id.recaptureButton);
        nextButton = (ImageButton) view.findViewById(R.id.nextButton);
        backgroundPanel2 = (RelativeLayout) view.findViewById(R.id.backgroundPanel);
        photo = (ImageView) view.findViewById(R.id.photoView);
        /* Initiate frame */
        frame = (RelativeLayout) view.findViewById(R.id.frameView);
        arrowLayout = (RelativeLayout) view.findViewById(R.id.arrow_layout);
    }

    /**
     * Next starts disabled until detection completes. MainActivityPhoto reports when the user
     * moves the rectangle off its default. The icon is only ever switched to the enabled one here,
     * never back.
     */
    private void listenForCropRectangleUsage() {
        nextButton.setEnabled(false);
        ((MainActivityPhoto) getActivity()).setOnNoLongerDefault(new MainActivityPhoto.OnNoLongerDefault() {
            @Override
            public void noLongerDefault(boolean isDefaultRectangle) {
                if (!isDefaultRectangle) {
                    nextButton.setBackgroundResource(R.drawable.icon_check_capture);
                }
            }
        });
    }

    /**
     * Call the interface setOnClickListeners
     */
    private void setOnClickListeners() {
        nextButton.setOnClickListener(this);
        helpButton2.setOnClickListener(this);
        recaptureButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the buttons back on after a recapture or next tap disabled them and the fragment
        // comes back into view.
        iCameraFragment2Presenter.enableButtons(helpButton2, recaptureButton, nextButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancel the running background tasks
     */
    @Override
    public void onStop() {
        super.onStop();
        // The presenter's cancelEndingTask has an empty body, so only the preparing task is
        // cancelled from here.
        iCameraFragment2Presenter.cancelEndingTask();
        iCameraFragment2Presenter.cancelPreparingTask();
    }
    /**
     * Called when the view is clicked. Next button switches to fragment 3. Recapture returns to fragment 1.
     * Help button shows important hints to the user.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmBtn) {
            iCameraFragment2Presenter.enableButtons(helpButton2, recaptureButton, nextButton);
            backgroundPanel2.setVisibility(View.INVISIBLE);
        }
        if (v.getId() == R.id.helpBtn) {
            // from_help_button is true, so a tap always shows the dialog whatever the stored
            // preference is.
            iCameraFragment2Presenter.checkHelpDialogPreference(getActivity().getPreferences(0).getBoolean("Dialog 2", false), true, getActivity());
        }
        if (v.getId() == R.id.recaptureButton) {
            frame.destroyDrawingCache();
            iCameraFragment2Presenter.disableButtons(helpButton2, recaptureButton, nextButton);
            mCallbacks.goToFragment1();
        }
        // Does nothing until the drawing manager exists and the rectangle has been moved off its
        // default.
        if (v.getId() == R.id.nextButton && drawingManager != null) {
            if (!drawingManager.isDefaultRectangle()) {
                frame.destroyDrawingCache();
                // Buttons are disabled before the cropping task starts, so another tap cannot
                // start a second task. Navigation to Fragment3 is triggered from that task.
                iCameraFragment2Presenter.disableButtons(helpButton2, recaptureButton, nextButton);
                FRAGMENT_3_CALLED = true;
                photo.destroyDrawingCache();
                iCameraFragment2Presenter.finishCameraFragment2(drawingManager, mPath, mRotation, getActivity());
            }
        }
    }
}
