/*
 * Passes fragment switches and result responses unchanged to the view given to the constructor,
 * which runs the fragment transaction or sets the result and finishes. The presenter also creates
 * an interactor of its own at construction.
 */
package de.velrovan.com.photoapp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class MainActivityPresenterImpl implements IMainActivityPresenter{
    IMainActivityPhotoView iMainActivityView;
    IMainActivityInteractor mainActivityInteractor;

    public MainActivityPresenterImpl(IMainActivityPhotoView iMainActivityView) {

        this.iMainActivityView = iMainActivityView;
        mainActivityInteractor = new MainActivityInteractorImlp();
    }

    @Override
    public void switchFragment(Fragment fragment, Bundle args) {
        iMainActivityView.navigateTo(fragment, args);
    }

    @Override
    public void setLibraryResponse(int resultCode,Intent intent) {
        iMainActivityView.setResponse(resultCode, intent);
    }


}
