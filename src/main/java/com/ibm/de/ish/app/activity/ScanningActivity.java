/*
 * Shows a portrait camera preview for barcode scanning. onCreate inflates the layout and registers
 * this activity with the BarcodeEngineManager singleton. On each onResume, once the inherited
 * password check is done, onInitCameraView asks the manager's onScan for a scan view group, and
 * alignLayout grafts it into the scanning body with the cancel layer on top. onStop and onDestroy
 * both stop the SDK if one exists, and onStop also finishes, so leaving the screen ends the scan.
 */
package com.ibm.de.ish.app.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.barcode_scanning.BarcodeEngineManager;

public class ScanningActivity extends BaseActivity{

	private static final String TAG = ScanningActivity.class.getSimpleName();
	/**
	 * First bound from the layout in onCreate and handed to onScan; alignLayout then rebinds it to
	 * the copy found inside the SDK view group.
	 */
	private Button buttonCancel;
	private SharedPreferences sharedPreferences;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.scanning);
	    buttonCancel = (Button) findViewById(R.id.button_abbrechen);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    // Registration happens before any onResume, so the manager already knows the active
	    // activity when onScan later runs.
	    BarcodeEngineManager.getInstance().setActiveActivity(ScanningActivity.this, true);
        
		Log.d("BarcodeEngine", BarcodeEngineManager.getInstance().getSDK() + " " + BarcodeEngineManager.getInstance().isLicenseAcquired() + " ");
		
		sharedPreferences = getSharedPreferences("DataStore", 0);
    }
	
	@Override
	public void onResume() {
		super.onResume();

		if(isPasswordCheckCompleted) {
			onInitCameraView();

			// Clears the background marker in the DataStore file once the preview has been
			// rebuilt; commit writes synchronously.
			Boolean isAppInBackground = sharedPreferences.getBoolean("AppIsInBackground", false);
			if(isAppInBackground) {
				sharedPreferences.edit().putBoolean("AppIsInBackground", false).commit();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if(BarcodeEngineManager.getInstance().getSDK() != null) {
			BarcodeEngineManager.getInstance().getSDK().Stop();
		}
		
		super.onDestroy();
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(BarcodeEngineManager.getInstance().getSDK() != null) {
			BarcodeEngineManager.getInstance().getSDK().Stop();
		}
		// Finishing here means a return to scanning always goes through onCreate and a fresh
		// registration with the manager.
		finish();
	}

	public boolean onTouchEvent( MotionEvent event_p )
	{
		if ( event_p.getAction() == MotionEvent.ACTION_DOWN )
		{
			// Touching the preview triggers an auto-focus
			if(BarcodeEngineManager.getInstance().getSDK() != null) {
				BarcodeEngineManager.getInstance().getSDK().AutoFocus();
			}
		}
		// Returns true for every action, so all touches are consumed, not only the ACTION_DOWN
		// that triggers focus.
		return true;
	}

	private void onInitCameraView()
	{
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		Rect previewrect;

		// Both branches build the same full-display rectangle, so rotation does not change the
		// preview bounds.
		if (getWindowManager().getDefaultDisplay().getRotation() > Surface.ROTATION_0) {
			previewrect = new Rect(0, 0, width, height);
		} else
			previewrect = new Rect(0, 0, width, height);


		// Any exception from onScan or alignLayout ends in a long toast and a debug log; the
		// activity stays open without a preview.
		try {
			//This  member is the top   layer  of  the root UI  Group which has to  be  added to the scanning body layout.
			ViewGroup   sdkScanViewGroup = BarcodeEngineManager.getInstance().onScan(previewrect, 16, 0, 60, buttonCancel);

			if (sdkScanViewGroup != null)
				alignLayout(sdkScanViewGroup);
		} catch (Exception e) {
			Toast.makeText(ScanningActivity.this, "Es trat ein unbekannter Fehler beim Einsatz der Barcode engine auf.", Toast.LENGTH_LONG).show();
			Log.d(TAG, "Exception caught while calling onScan.", e);
		}
	}

	private void alignLayout(ViewGroup sdkScanViewGroup) {

		LinearLayout scanningViewBody = (LinearLayout) findViewById(R.id.scanning_body);
		scanningViewBody.addView(sdkScanViewGroup);

		RelativeLayout cancelButtonLayer = (RelativeLayout) findViewById(R.id.scan_cancel_layer);
		cancelButtonLayer.setGravity(1);
		// The layer must leave the body before it is added to the SDK group, because Android
		// rejects adding a view that still has a parent; being added last puts it above the
		// preview.
		scanningViewBody.removeView(cancelButtonLayer);
		sdkScanViewGroup.addView(cancelButtonLayer);

		buttonCancel = (Button) sdkScanViewGroup.findViewById(R.id.button_abbrechen);

		setContentView(scanningViewBody);

	}

	@SuppressWarnings("unused")
	public void onClickCancelScanning(View view){
		// Has no Java caller here; the public (View) signature is what a layout onClick attribute
		// requires.
		finish();
	}
}
