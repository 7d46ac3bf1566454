package de.velrovan.com.photoapp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface IMainActivityPresenter {
    // interface to manage communication between fragment and Activity to switch fragments.
    void switchFragment(Fragment fragment, Bundle args);
    /**
     * In the shown view, this sets the result and closes the activity, so calling it always ends
     * the screen.
     */
    void setLibraryResponse(int resultCode, Intent intent);
}
