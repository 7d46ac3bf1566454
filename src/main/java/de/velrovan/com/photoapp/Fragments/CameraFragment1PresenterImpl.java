/*
 * Decides what the camera screen shows and forwards the rest back to the view: which photo-count
 * warning to show, whether the flash is usable, which flash icon to set and whether the help
 * dialog appears. Camera parameter changes go to a CameraFragment1InteractorImpl the presenter
 * builds itself, and most methods just pass their arguments back to ICameraFragment1View.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.velrovan.com.photoapp.R;

import java.util.List;

public class CameraFragment1PresenterImpl implements IFragmentCamera1Presenter {
	ICameraFragment1View iCameraFragment1View;
	ICameraFragment1Interactor iCameraFragment1Interactor;

	public CameraFragment1PresenterImpl(ICameraFragment1View iCameraFragment1View) {
		this.iCameraFragment1View = iCameraFragment1View;
		this.iCameraFragment1Interactor = new CameraFragment1InteractorImpl();
	}

	@Override
	public void validateNumberOfPhotosDialog(Context context, int numberOfTakenPhotos, int maxPhotos) {
		// Exact matches only: with maxPhotos 50, 40 shows message_for_40, 45 shows message_for_45,
		// 50 shows message_for_50, and 41 shows nothing.
		if (numberOfTakenPhotos == maxPhotos - 10) {
			iCameraFragment1View.showNumberOfPhotosDialog(context.getString(R.string.message_for_40));
		}
		if (numberOfTakenPhotos == maxPhotos - 5) {
			iCameraFragment1View.showNumberOfPhotosDialog(context.getString(R.string.message_for_45));
		}
		if (numberOfTakenPhotos == maxPhotos) {
			iCameraFragment1View.showNumberOfPhotosDialog(context.getString(R.string.message_for_50));
		}
	}

	@Override
	public void setFlashMode(String flashMode, ImageButton flashButton, Camera mCamera) {
		// Cameras that report no current flash mode are left unchanged.
		if (mCamera.getParameters().getFlashMode() != null) {
			// The cases are the Android constants "on", "off" and "auto", the strings the fragment
			// stores; any other value changes neither camera nor icon.
			switch (flashMode) {
				case Camera.Parameters.FLASH_MODE_ON:
					iCameraFragment1Interactor.setFlashMode(mCamera, flashMode);
					iCameraFragment1View.setFlashModeIcon(flashButton, R.drawable.icon_flash_on_txt);
					break;
				case Camera.Parameters.FLASH_MODE_OFF:
					iCameraFragment1Interactor.setFlashMode(mCamera, flashMode);
					iCameraFragment1View.setFlashModeIcon(flashButton, R.drawable.icon_flash_off_txt);
					break;
				case Camera.Parameters.FLASH_MODE_AUTO:
					iCameraFragment1Interactor.setFlashMode(mCamera, flashMode);
					iCameraFragment1View.setFlashModeIcon(flashButton, R.drawable.icon_flash_auto_txt);
					break;
			}
		}
	}

	@Override
	public boolean checkIfFlashModeIsAvailable(ImageButton flashButton, Camera mCamera) {
		List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
		// Example: ["off"] disables the button and returns false, while ["off", "torch"] returns
		// true.
		if (flashModes == null || flashModes.isEmpty() || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
			iCameraFragment1View.disableFlashButton(flashButton);
			return false;
		}
		return true;
	}

	@Override
	public void showNumberOfPhotosDialog(String msg) {
		iCameraFragment1View.showNumberOfPhotosDialog(msg);
	}

	@Override
	public void rememberHelpDialogPreference(boolean isFirstCall, boolean isHelpButtonIsClicked, Activity activity) {
	/* show help dialog always when help button was clicked */
		if (!isFirstCall || isHelpButtonIsClicked) {
			iCameraFragment1View.showHelpDialog(activity);
		}
	}

	@Override
	public void setFlashMenuBarToInvisible(ImageView flash_popup,
										   ImageView flash_popup_arrow, ImageButton icon_flash_on2x,
										   ImageButton icon_flash_auto2x, ImageButton icon_flash_off2x) {
		iCameraFragment1View.setFlashMenuBarToInvisible(flash_popup, flash_popup_arrow,
				icon_flash_on2x, icon_flash_auto2x, icon_flash_off2x);
	}

	@Override
	public void setFlashMenuBarToVisible(ImageView flash_popup,
										 ImageView flash_popup_arrow, ImageButton icon_flash_on2x,
										 ImageButton icon_flash_auto2x, ImageButton icon_flash_off2x) {
		iCameraFragment1View.setFlashMenuBarToVisible(flash_popup, flash_popup_arrow, icon_flash_on2x,icon_flash_auto2x, icon_flash_off2x);
	}

	@Override
	public void activateButtonsAndDismissHelpPanel(ImageButton shutterButton, ImageButton flashButton, ImageButton helpButton, RelativeLayout backgroundPanel) {
		iCameraFragment1View.activateButtonsAndDismissHelpPanel(shutterButton, flashButton, helpButton, backgroundPanel);
	}
}
