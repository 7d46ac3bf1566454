/*
 * Declares the view side of the first camera screen: show or hide the flash option bar, set or
 * disable the flash button icon, show the help and photo-count dialogs, and re-enable buttons
 * while dismissing the help panel. Every method except the two dialog ones receives the widgets it
 * changes as arguments.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//Interface for camera flash option menu

public interface ICameraFragment1View {

    void setFlashMenuBarToVisible(ImageView flashSymbol1, ImageView flashSymbol2, ImageButton auto, ImageButton on, ImageButton off);
    void setFlashMenuBarToInvisible(ImageView flashSymbol1, ImageView flashSymbol2, ImageButton auto, ImageButton on, ImageButton off);
    void setFlashModeIcon(ImageButton buttonFlash, int resource);
    void disableFlashButton(ImageButton buttonFlash);
    void showHelpDialog(Activity activity);
    void activateButtonsAndDismissHelpPanel(ImageButton buttonPhoto, ImageButton buttonFlash, ImageButton buttonSwitch,RelativeLayout photoPreview);
    void showNumberOfPhotosDialog(String message);
}
