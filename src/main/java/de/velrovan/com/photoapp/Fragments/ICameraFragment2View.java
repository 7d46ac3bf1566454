/*
 * Declares the second screen's view: enable or disable three buttons, create the progress dialog
 * and dismiss it by an int, show help, build the DrawingManager from detected corners and a
 * rotation, and move on to fragment 3.
 */
package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ImageButton;

import java.util.ArrayList;

public interface ICameraFragment2View {

    void enableButtons(ImageButton button1, ImageButton button2, ImageButton button3);
    void disableButtons(ImageButton button1, ImageButton button2, ImageButton button3);
    void navigateToFragment3();
    void dismissProgressDialog(int which);
    void showHelpDialog(Activity activity);
    void createAndDisplayDrawingManager(ArrayList<Point> detectedCorners, int rotation);
    void createAndDisplayProgressDialog();

}
