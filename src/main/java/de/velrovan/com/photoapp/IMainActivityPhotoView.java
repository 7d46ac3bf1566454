/*
 * Contract the presenter uses to make the view swap fragments or return a result.
 */
package de.velrovan.com.photoapp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface IMainActivityPhotoView {

    void navigateTo(Fragment fragment, Bundle args);
    void setResponse(int resultCode, Intent intent);
}
