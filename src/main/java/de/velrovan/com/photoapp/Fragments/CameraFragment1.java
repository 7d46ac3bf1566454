/*
 * Runs a camera preview where the user picks a flash mode and takes a photo once the device is
 * held still and autofocus succeeds. onCreateView reads the "tmpPath" and "takenPhotos" arguments,
 * builds the presenter, inflates the layout and opens the camera through the CameraClass
 * singleton; only when a camera opened are click listeners set and the photo-count and help
 * dialogs checked. A shutter click starts a ShakeDetector, its callback starts autofocus, and
 * onAutoFocus takes the picture through SaveCapturedPhoto, whose callBack releases the camera and
 * hands path and rotation to the host activity. UI changes go through the presenter, which calls
 * back into this fragment as its view.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velrovan.com.photoapp.Graphical.CameraClass;
import de.velrovan.com.photoapp.Graphical.CameraPreview;
import de.velrovan.com.photoapp.Helpers.SaveCapturedPhoto;
import de.velrovan.com.photoapp.Helpers.ShakeDetector;
import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.R;

import java.util.List;

public class CameraFragment1 extends Fragment implements View.OnClickListener, SaveCapturedPhoto.SaveCapturedPhotoInterface,
		Camera.AutoFocusCallback, ShakeDetector.ShakeDetection,
		ICameraFragment1View {

	/**
	 * Created in onCreateView before prepareCameraAndPreview, which already calls it.
	 */
	IFragmentCamera1Presenter iFragmentCamera1Presenter;
	/**
	 * Host activity, set in onAttach and cleared in onDetach; callBack and
	 * checkCameraMegapixelsRequirement call it.
	 */
	OnFragmentInteractionListener mCallbacks;
	/**
	 * Null when no camera could be opened; every release call's return value is stored back here.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	View view;
	private String mTmpPath = null;
	/**
	 * Read from the arguments; the shutter only starts a capture while this is below maxPhotos,
	 * and the presenter warns at exactly 40, 45 and 50.
	 */
	private int numberOfTakenPhotos = 0;
	private int maxPhotos = 50;
	/**
	 * Holds "on", "off" or "auto" once set; saved in onDestroyView and read back in
	 * prepareCameraAndPreview with "on" as default, and stays empty when the camera has no usable
	 * flash and none was chosen.
	 */
	private String flashMode = "";
	/**
	 * True when onPause released an open camera, so onResume sets it up again.
	 */
	private boolean cameraReleasedOnPause = false;
	/**
	 * Gates every click in onClick; the shutter sets it false, and in this file only a failed
	 * autofocus sets it true again.
	 */
	Boolean activeButtons = true;

	ImageButton shutterButton, flashButton, helpButton, icon_flash_off2x,
			icon_flash_on2x, icon_flash_auto2x;

	ImageView flash_popup, flash_popup_arrow;

	RelativeLayout backgroundPanel, autoFocusFailed;

	/**
	 * A new detector is built for each accepted shutter press.
	 */
	ShakeDetector mDetector;

	/**
	 * Interface that needs to be implemented by controllers that uses this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * This method will be invoked when a photo is taken.
		 * 
		 * @param path
		 *            Path of the taken photo.
		 * @param rotation
		 *            Rotation of the taken photo.
		 */
		public void goToFragment2(String path, int rotation);

		public void disableFotoApp();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (OnFragmentInteractionListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * initViews must run before prepareCameraAndPreview, because that method reads flashButton and
	 * view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTmpPath = getArguments().getString(("tmpPath"));
		iFragmentCamera1Presenter = new CameraFragment1PresenterImpl(this);
		view = inflater.inflate(R.layout.fragment_camera1, container, false);
		initViews();
		prepareCameraAndPreview();
		// Without a camera the view is returned with no click listeners, so its buttons do
		// nothing.
		if (mCamera == null) {
			return view;
		} else {
			setOnClickListeners();
			numberOfTakenPhotos = getArguments().getInt("takenPhotos");
			// With maxPhotos 50, a warning appears only when exactly 40, 45 or 50 photos have been
			// taken.
			iFragmentCamera1Presenter.validateNumberOfPhotosDialog(getActivity().getApplicationContext(), numberOfTakenPhotos, maxPhotos);
			// The stored "Dialog 1" flag defaults to false, so the help dialog shows unless that
			// flag is true.
			iFragmentCamera1Presenter.rememberHelpDialogPreference(getActivity().getPreferences(0).getBoolean("Dialog 1", false), false, getActivity());
			return view;
		}
	}

	/**
	 * Implementation of method in interface to return information from
	 * SaveCapturedPhoto to the activity.
	 */

	@Override
	public void callBack(String path, int rotation) {
		// release camera and preview, then hand the taken photo to the activity
		mCamera = CameraClass.getInstance().releaseCamera(mCamera);
		mPreview = CameraClass.getInstance().releasePreview(mPreview);
		// Camera and preview are released before the handover; mCallbacks must still be attached
		// here.
		mCallbacks.goToFragment2(path, rotation);
	}

	@Override
	public void deviceIsShakingCallback(boolean isShaking) {
		Camera camera = mCamera;
		// Because of the short-circuit, unregisterListener runs only once the device is still, and
		// focusing goes on only if it returns true.
		if (!isShaking && mDetector.unregisterListener() && camera != null
				&& camera.getParameters() != null) {
			Camera.Parameters parameters = camera.getParameters();
			// A mode whose name contains "auto", such as "auto", is focused at once;
			// "continuous-picture" does not, so it takes the else branch.
			if (parameters.getFocusMode().contains("auto")) {
				// With an invalid preview surface nothing happens, so no photo is taken for this
				// press.
				if (mPreview.getmHolder().getSurface().isValid()) {
					camera.autoFocus(this);
				}
			} else {
				if (mPreview.getmHolder().getSurface().isValid()) {
					// use auto focus if supported, otherwise continuous-video
					List<String> supportedFocusModes = mCamera.getParameters()
							.getSupportedFocusModes();
					// Example: if the supported list contains "auto", the mode becomes "auto";
					// otherwise it becomes "continuous-video".
					boolean hasAutoFocus = (supportedFocusModes != null)
							&& supportedFocusModes
									.contains(Camera.Parameters.FOCUS_MODE_AUTO);
					if (hasAutoFocus)
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					else
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					// Parameters are applied before autoFocus so the chosen mode is used.
					camera.setParameters(parameters);
					camera.autoFocus(this);
				}
			}
		}
	}

	/**
	 * Method showing a dialog about the number of previously taken photos.
	 * 
	 * @param msg
	 *            - message to show
	 */
	@Override
	public void showNumberOfPhotosDialog(String msg) {
		// Builds a centred bold title and shows the message in a dialog that cannot be closed by
		// touching outside it.
		Context mContext = getActivity();
		TextView title = new TextView(mContext);
		title.setText(getString(R.string.aufname_titel));
		title.setTextSize(25f);
		title.setTypeface(null, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT)
				.setCustomTitle(title)
				.setMessage(msg)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						dialog.dismiss();
						// After OK the help-dialog check runs, so the help dialog may follow the
						// count warning.
						iFragmentCamera1Presenter.rememberHelpDialogPreference(getActivity().getPreferences(0).getBoolean("Dialog 1", false), false, getActivity());
					}
				});
		final AlertDialog alert = dialog.show();
		alert.setCanceledOnTouchOutside(false);
		// The message view exists only after show(), which is why it is looked up and centred
		// afterwards.
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	@Override
	public void setFlashModeIcon(ImageButton flashButton, int res) {
		flashButton.setBackgroundResource(res);
	}

	@Override
	public void showHelpDialog(Activity activity) {
		new DialogConfirmation().showDialog(activity, 1);
	}

	@Override
	public void disableFlashButton(ImageButton button) {
		button.setEnabled(false);
		// Greys the flashButton field by multiplying its background with grey.
		flashButton.getBackground().setColorFilter(Color.GRAY,
				PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void setFlashMenuBarToInvisible(ImageView flash_popup,
						ImageView flash_popup_arrow, ImageButton icon_flash_on2x,
						ImageButton icon_flash_auto2x, ImageButton icon_flash_off2x) {
		flash_popup.setVisibility(View.INVISIBLE);
		flash_popup_arrow.setVisibility(View.INVISIBLE);
		icon_flash_on2x.setVisibility(View.INVISIBLE);
		icon_flash_auto2x.setVisibility(View.INVISIBLE);
		icon_flash_off2x.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setFlashMenuBarToVisible(ImageView flash_popup,
						ImageView flash_popup_arrow, ImageButton icon_flash_on2x,
						ImageButton icon_flash_auto2x, ImageButton icon_flash_off2x) {
		flash_popup.setVisibility(View.VISIBLE);
		// Popup first, then each icon, so the icons end up drawn above the popup.
		flash_popup.bringToFront();
		flash_popup_arrow.setVisibility(View.VISIBLE);
		icon_flash_on2x.setVisibility(View.VISIBLE);
		icon_flash_on2x.bringToFront();
		icon_flash_auto2x.setVisibility(View.VISIBLE);
		icon_flash_auto2x.bringToFront();
		icon_flash_off2x.setVisibility(View.VISIBLE);
		icon_flash_off2x.bringToFront();
	}

	@Override
	public void activateButtonsAndDismissHelpPanel(ImageButton shutterButton,
						   ImageButton flashButton, ImageButton helpButton,
						   RelativeLayout backgroundPanel) {
		// Ends with shutter, flash and help buttons enabled and the help panel hidden.
		shutterButton.setEnabled(false);
		flashButton.setEnabled(false);
		shutterButton.setEnabled(true);
		flashButton.setEnabled(true);
		helpButton.setEnabled(true);
		backgroundPanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Method to set up the camera API and the camera preview. First check,
	 * whether the camera and preview is initialized and if so - release them. If
	 * the camera is set up check whether the camera supports the needed minimum
	 * of megapixels.
	 */
	private void prepareCameraAndPreview() {
		// chek if camera is not initialized, else releas the camera and preview
		mCamera = CameraClass.getInstance().releaseCamera(mCamera);
		mPreview = CameraClass.getInstance().releasePreview(mPreview);
		// initialize new camera and preview
		mCamera = CameraClass.getInstance().getCameraInstance(getActivity());
		// If no camera opened, flash, focus and preview setup are all skipped.
		if (mCamera != null) { // if the camera is set up successful,
			// Returns false and greys the flash button when the camera has no usable flash modes.
			boolean supportedFlah = iFragmentCamera1Presenter.checkIfFlashModeIsAvailable(flashButton, mCamera);
			// set focus mode
			CameraClass.getInstance().setFocusMode(mCamera);
			// get flash mode from sharedPreferences and set it to current mode
			if (supportedFlah) { // if the camera supports flash, set the flash
									// mode
				flashMode = getActivity().getSharedPreferences("flash_mode", 0)
						.getString("flash_mode", "on");
				iFragmentCamera1Presenter.setFlashMode(flashMode, flashButton, mCamera);
			}
			// quick solution for nexus 5X to rotate the camera picture
			if (Build.MODEL.equals("Nexus 5X")) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				// Example: a sensor orientation of 270 gives 270 - 90 = 180 as the picture
				// rotation.
				int rotate = (info.orientation - 90) % 360;
				Camera.Parameters params = mCamera.getParameters();
				params.setRotation(rotate);
				mCamera.setParameters(params);
			}
			// initialize new camera preview
			mPreview = new CameraPreview(getActivity().getBaseContext(), mCamera);
			FrameLayout preview = (FrameLayout) view
					.findViewById(R.id.camera_preview);
			// check camera megapixels for allowed minimum
			checkCameraMegapixelsRequirement();
			// set preview and start the preview
			CameraClass.getInstance().setAndStartThePreview(mPreview, preview);
		}
	}

	/**
	 * Method to check if the device supports the minimum requirement of the
	 * camera for the photoApp
	 */
	private void checkCameraMegapixelsRequirement() {
		// The host activity must be a MainActivityPhoto, or this cast fails.
		if (mPreview.getMegapixels() < ((MainActivityPhoto) getActivity()).getCameraLimit()) {
			mCallbacks.disableFotoApp();
		}
	}

	/**
	 * Method to initizalise all gui components of the fragment
	 */
	private void initViews() {
		autoFocusFailed = (RelativeLayout) view.findViewById(R.id.autoFocusFailed);
		backgroundPanel = (RelativeLayout) view.findViewById(R.id.backgroundPanel);
		shutterButton = (ImageButton) view.findViewById(R.id.shutterButton);
		flashButton = (ImageButton) view.findViewById(R.id.flashButton);
		helpButton = (ImageButton) view.findViewById(R.id.helpBtn);
		icon_flash_on2x = (ImageButton) view.findViewById(R.id.icon_flash_on);
		icon_flash_auto2x = (ImageButton) view.findViewById(R.id.icon_flash_auto);
		icon_flash_off2x = (ImageButton) view.findViewById(R.id.icon_flash_off);
		flash_popup = (ImageView) view.findViewById(R.id.flash_popup);
		flash_popup_arrow = (ImageView) view.findViewById(R.id.flash_popup_arrow);
	}

	/**
	 * Method to set click listeners to the respective buttons
	 */
	private void setOnClickListeners() {
		shutterButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		icon_flash_auto2x.setOnClickListener(this);
		icon_flash_off2x.setOnClickListener(this);
		icon_flash_on2x.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Release the camera so other apps can use it while this fragment is in the background.
		if (mCamera != null) {
			// Set only when a camera was open, so onResume reopens only what onPause released.
			cameraReleasedOnPause = true;
			mCamera = CameraClass.getInstance().releaseCamera(mCamera);
			mPreview = CameraClass.getInstance().releasePreview(mPreview);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view check keeps onResume from preparing a camera before onCreateView has inflated
		// the layout.
		if (cameraReleasedOnPause && view != null) {
			cameraReleasedOnPause = false;
			prepareCameraAndPreview();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Persists the chosen flash mode; commit writes synchronously before returning.
		SharedPreferences settings = getActivity().getSharedPreferences("flash_mode", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("flash_mode", flashMode);
		// Commit the edits
		editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases again in case the camera was reopened after the last pause.
		mCamera = CameraClass.getInstance().releaseCamera(mCamera);
		mPreview = CameraClass.getInstance().releasePreview(mPreview);
	}

	@Override
	public void onClick(View v) {
		if (activeButtons) {
			if (v.getId() == R.id.confirmBtn) {
				activateButtonsAndDismissHelpPanel();
			}
			if (v.getId() == R.id.icon_flash_off) {
				setFlashModeToOff();
				setFlashMenuBarToInvisible();
			}
			if (v.getId() == R.id.flashButton) {
				// The popup's visibility decides whether the flash menu is shown or hidden.
				if (flash_popup.getVisibility() == View.VISIBLE) {
					setFlashMenuBarToInvisible();
				} else {
					setFlashMenuBarToVisible();
				}
			}
			if (v.getId() == R.id.icon_flash_on) {
				setFlashModeToOn();
				setFlashMenuBarToInvisible();
			}
			if (v.getId() == R.id.icon_flash_auto) {
				setFlashModeToAuto();
				setFlashMenuBarToInvisible();
			}
			if (v.getId() == R.id.shutterButton) {
				activeButtons = false;
				// At the limit the dialog appears instead and activeButtons stays false, so
				// further clicks are ignored.
				if (numberOfTakenPhotos < maxPhotos) {
					mDetector = new ShakeDetector(getActivity(), view);
					mDetector.setmCallback(this);
				} else {
					iFragmentCamera1Presenter.showNumberOfPhotosDialog(getString(R.string.message_for_50));
				}
			}
			if (v.getId() == R.id.helpBtn) {
				// Passing true shows the help dialog whatever the stored preference is.
				iFragmentCamera1Presenter.rememberHelpDialogPreference(getActivity().getPreferences(0).getBoolean("Dialog 1", false), true, getActivity());
			}
		}
	}

	public void setFlashMenuBarToInvisible() {
		iFragmentCamera1Presenter.setFlashMenuBarToInvisible(flash_popup, flash_popup_arrow, icon_flash_on2x, icon_flash_auto2x, icon_flash_off2x);
	}

	public void setFlashMenuBarToVisible() {
		iFragmentCamera1Presenter.setFlashMenuBarToVisible(flash_popup, flash_popup_arrow, icon_flash_on2x, icon_flash_auto2x, icon_flash_off2x);
	}

	public void activateButtonsAndDismissHelpPanel() {
		iFragmentCamera1Presenter.activateButtonsAndDismissHelpPanel(shutterButton, flashButton, helpButton, backgroundPanel);
	}

	public void setFlashModeToOff() {
		// The field is updated first so the new mode is the one saved in onDestroyView.
		flashMode = "off";
		iFragmentCamera1Presenter.setFlashMode(flashMode, flashButton, mCamera);
	}

	public void setFlashModeToOn() {
		flashMode = "on";
		iFragmentCamera1Presenter.setFlashMode(flashMode, flashButton, mCamera);
	}

	public void setFlashModeToAuto() {
		flashMode = "auto";
		iFragmentCamera1Presenter.setFlashMode(flashMode, flashButton, mCamera);
	}

	/**
	 * Implementation of Camera.AutoFocusCallback to activate the camera
	 * shutter.
	 */

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// On success a SaveCapturedPhoto receives the temp path and this fragment as callback for
		// the finished photo.
		if (success) {
			SaveCapturedPhoto spp = new SaveCapturedPhoto(getActivity());
			spp.setTempPath(mTmpPath);
			spp.setmCallback(this);
			// The preview flag stops a second takePicture while one is pending; it is cleared
			// right after the call.
			if (mPreview.isSafeToTakePicture()) {
				mCamera.takePicture(null, null, spp);
				mPreview.setSafeToTakePicture(false);
			}
		} else {
			// On failure a notice shows for 1500 ms and the buttons are unlocked so the user can
			// press the shutter again.
			autoFocusFailed.setVisibility(View.VISIBLE);
			autoFocusFailed.postDelayed(new Runnable() {
				public void run() {
					autoFocusFailed.setVisibility(View.GONE);
				}
			}, 1500);
			activeButtons = true;
		}
	}
}
