/*
 * Hosts a three-step camera flow built from fragments and hands the captured page paths back to
 * the activity that launched it. onCreate reads the temp directory, row id, camera limit and photo
 * count from the intent extras, loads the OpenCV native library and shows CameraFragment1. The
 * fragments then call the goToFragment methods, which go through the presenter and back to
 * navigateTo. Saved pages collect in pathList. saveAndFinish and disableFotoApp build a result
 * intent that the presenter passes to setResponse, which sets the result and finishes. Each pause
 * calls saveAndFinish, and onStop removes the temp images from the temp directory.
 */
package de.velrovan.com.photoapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import de.velrovan.com.photoapp.Fragments.CameraFragment1;
import de.velrovan.com.photoapp.Fragments.CameraFragment2;
import de.velrovan.com.photoapp.Fragments.CameraFragment3;
import de.velrovan.com.photoapp.Helpers.Constants;

import java.io.File;
import java.util.ArrayList;

public class MainActivityPhoto extends Activity implements CameraFragment1.OnFragmentInteractionListener, CameraFragment2.OnFragmentInteractionListener2, CameraFragment3.OnFragmentInteractionListener3 , IMainActivityPhotoView{

    public interface CallAnimation{

        void callAnim();

    }

    public interface OnNoLongerDefault{
        public void noLongerDefault(boolean defaultCard);
    }

    IMainActivityPresenter iMainActivityPresenter;

    /**
     * Each listener slot holds one object at a time: the setter replaces it, and the getter
     * returns null until something is set.
     */
    CallAnimation mCallback;
    OnNoLongerDefault onNoLongerDefault;
    public int mGroupPos;
    public String savePathFromIntent;

    /**
     * Set true in onPause and false in onResume, and read through getFocusStatus.
     */
    public Boolean appIsInBackground = false;
    String tempFile = "";
    /**
     * Default that applies when the intent has no extras; otherwise it is replaced by the
     * CAMERA_LIMIT string extra.
     */
    int cameraLimit = 7962624;
    public ArrayList<String> pathList = new ArrayList<String>();
    public boolean saveFlag = true;

    private int numberOfTakenPhotos = 0;

    public int getCameraLimit() {
        return cameraLimit;
    }

    public int getNumberOfTakenPhotos() {
        return numberOfTakenPhotos;
    }

    public void setmCallback(CallAnimation mCallback) {

        this.mCallback = mCallback;
    }

    public CallAnimation getmCallback() {
        return mCallback;
    }

    public OnNoLongerDefault getOnNoLongerDefault() {
        return onNoLongerDefault;
    }

    public void setOnNoLongerDefault(OnNoLongerDefault onNoLongerDefault) {
        this.onNoLongerDefault = onNoLongerDefault;
    }

    public String tempPath;


    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots and screen capture are blocked only when the flag_secure_prevent_screenshots
        // resource reads inactiveScreenshots.
        if (getString(R.string.flag_secure_prevent_screenshots)
                .contentEquals("inactiveScreenshots"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        // Loaded before any fragment is created, because the detection code builds OpenCV Mats.
        System.loadLibrary("opencv_java3");
        iMainActivityPresenter = new MainActivityPresenterImpl(this);

        if(getIntent().getExtras() != null) {
            tempFile = getIntent().getExtras().getString(Constants.PATH_KEY);
            savePathFromIntent = tempFile;
            mGroupPos = getIntent().getExtras().getInt(Constants.BILL_ROW_ID_KEY);
            // The limit arrives as a string, so a non-numeric value makes parseInt throw
            // NumberFormatException inside onCreate.
            cameraLimit = Integer.parseInt(getIntent().getExtras().getString(Constants.CAMERA_LIMIT, "7962624"));
            numberOfTakenPhotos = getIntent().getExtras().getInt(Constants.TAKEN_PHOTOS_NUMBER);
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("tmpPath", tempFile);
            CameraFragment1 cameraFragment1 = new CameraFragment1();
            bundle.putInt("takenPhotos", numberOfTakenPhotos);
            cameraFragment1.setArguments(bundle);
            //show initial fragment in container
            getFragmentManager().beginTransaction()
                    .add(R.id.container, cameraFragment1)
                    .commit();
        }

        sharedPreferences = getSharedPreferences("DataStore", 0);
        // Cleared on every create so that the first onResume of the new activity does not finish
        // it.
        sharedPreferences.edit().putBoolean("appStartsFromBackground", false).commit();
    }

    @Override
    protected void onResume() {
        appIsInBackground = false;
        super.onResume();

        // The flag is set to true after each resume, so the first resume after onCreate goes ahead
        // and any later resume, such as a return from the background, finishes the activity.
        if (sharedPreferences.getBoolean("appStartsFromBackground", false))
            finish();
        sharedPreferences.edit().putBoolean("appStartsFromBackground", true).commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the flow, because saveAndFinish returns the current pathList
        // and finishes.
        saveAndFinish();
        this.setResult(RESULT_CANCELED);
        appIsInBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // tempFile is null when the extras lack PATH_KEY, and it stays the empty string when there
        // are no extras at all.
        if (tempFile != null) {
            File file = new File(tempFile);
            deleteDirectory(file);
        }
    }

    public Boolean getFocusStatus() {
        if (appIsInBackground == null) {
            return false;
        } else {
            return appIsInBackground;
        }
    }

    /**
     * Deletes only the working images temp.jpg and binarized.png directly inside the directory;
     * the directory itself, other files and subdirectories stay.
     */
    public void deleteDirectory(File file) {
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals("temp.jpg")) {
                    files[i].delete();
                }
                if (files[i].getName().equals("binarized.png")) {
                    files[i].delete();
                }
            }
        }
    }

    @Override
    public void saveAndFinish() {

        // The result holds every page saved so far plus the row id from the launch intent, and the
        // presenter hands it to setResponse, which also finishes.
        Intent mLibraryResponse = new Intent();
        mLibraryResponse.putStringArrayListExtra(Constants.PHOTOS_PATH_KEY, pathList);
        mLibraryResponse.putExtra(Constants.BILL_ROW_ID_KEY, mGroupPos);
        iMainActivityPresenter.setLibraryResponse(RESULT_OK, mLibraryResponse);
    }

    @Override
    public void disableFotoApp(){
        // Returns only the CAMERA_LESS_THAN_8_MEGAPIXELS flag and no paths, and it finishes
        // through the same presenter route.
        Intent mLibraryResponse = new Intent();
        mLibraryResponse.putExtra(Constants.CAMERA_LESS_THAN_8_MEGAPIXELS, true);
        iMainActivityPresenter.setLibraryResponse(RESULT_OK, mLibraryResponse);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save actual activity state
        super.onSaveInstanceState(outState);

    }


    /**
     * Fragment Navigation
     */
    @Override
    public void goToFragment1() {

        // The result is set without finishing, so the paths are returned whenever the activity
        // ends. The count is the one passed in plus the pages saved here, so a recapture does
        // not count.
        if (!pathList.isEmpty()) {
            Intent mLibraryResponse = new Intent();
            mLibraryResponse.putStringArrayListExtra(Constants.PHOTOS_PATH_KEY, pathList);
            mLibraryResponse.putExtra(Constants.BILL_ROW_ID_KEY, mGroupPos);
            // Example: if the activity was launched with TAKEN_PHOTOS_NUMBER 2 and three paths are
            // saved, the count becomes 5; a missing extra counts as 0.
            numberOfTakenPhotos = getIntent().getIntExtra(Constants.TAKEN_PHOTOS_NUMBER, 0) + pathList.size();
            setResult(RESULT_OK, mLibraryResponse);
        }

        saveFlag = false;

        Bundle bundle = new Bundle();
        CameraFragment1 cameraFragment1 = new CameraFragment1();
        bundle.putString("tmpPath", tempFile);
        bundle.putInt("takenPhotos", numberOfTakenPhotos);
        // The new first fragment receives the temp directory and the updated count.
        iMainActivityPresenter.switchFragment(cameraFragment1,bundle);

    }

    @Override
    public void goToFragment2(String path, int rotation) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("rotation", rotation);
        iMainActivityPresenter.switchFragment(new CameraFragment2(), bundle);
    }

    @Override
    public void goToFragment3() {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", "picture.jpg");
        // binarized.png in the temp directory is one of the two files onStop deletes, and
        // tempJpgPath is null until putTempPath has been called.
        bundle.putString("tempFilePath", tempFile + "/binarized.png");
        bundle.putString("tempJpgPath", tempPath);
        iMainActivityPresenter.switchFragment(new CameraFragment3(), bundle);
    }

    public void setPathsInArray(String mPhoto) {

        Log.d("mPhoto", mPhoto + " ");
        // Paths are appended in call order, and duplicates are kept and returned too.
        pathList.add(mPhoto);
    }

    public void putTempPath(String iPath) {
        tempPath = iPath;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }



    @Override
    public void navigateTo(Fragment fragment, Bundle bundle) {
        // Arguments are set before the transaction commits, and replace leaves only the new
        // fragment in the container.
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void setResponse(int resultCode, Intent intent) {
        // The activity finishes right after the result is set, so every presenter response ends
        // it.
        setResult(resultCode, intent);
        finish();
    }
}
