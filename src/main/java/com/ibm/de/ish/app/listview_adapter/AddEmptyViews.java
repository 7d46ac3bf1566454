/*
 * Counts how many blank filler rows of a fixed height fit in the screen height left over after the
 * other views, so that a list can be padded to fill the display. The constructor reads the display
 * height and converts it and the other views' height from pixels to dp once. Both counting methods
 * then work only from those stored values and the item height. If the context is null no field is
 * set, everything stays 0 and both methods return 0.
 */
package com.ibm.de.ish.app.listview_adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.ibm.de.ish.app.utils.Utils.ConvertPixels;

public class AddEmptyViews {


    private int heightOtherViews;
    private int height;
    private int emptyHeight;

    public AddEmptyViews(Context context, int itemHeight, int otherHeight) {

        if (context != null) {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // The item height is stored unconverted, while the two heights below are converted
            // from pixels to dp.
            this.emptyHeight = itemHeight;

            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            this.height = ConvertPixels.convertPixelsToDp(size.y, context);
            this.heightOtherViews = ConvertPixels.convertPixelsToDp(otherHeight, context);

        }


    }
    //empty views in the listview that includes all the lists


    public int firstListViewEmpty() {


        // Each pass removes one row height, and the row is counted only if a full row height still
        // remains after it, so the result is one less than the rows that fit: 500 free with rows
        // of 100 gives 400, 300, 200 and 100, returns 4, and 550 also returns 4.
        float heightScreen = height - heightOtherViews;
        int elements = 0;

        while (heightScreen > emptyHeight) {
            heightScreen = heightScreen - emptyHeight;

            if (heightScreen < emptyHeight) {
                break;
            }

            elements++;
        }

        return elements;
    }

    //views with elements needed to be deducted from the screen height
    public int firstListViewWithElements(int number) {

        float heightScreen = height - heightOtherViews;

        // Rows already in the list are removed first: 500 free, rows of 100 and number 2 leave
        // 300, which counts to 2. If number rows take all the space, heightScreen is at most 0 and
        // the result is 0.
        heightScreen = heightScreen - (emptyHeight * number);
        int elements = 0;

        while (heightScreen > emptyHeight) {
            heightScreen = heightScreen - emptyHeight;

            if (heightScreen < emptyHeight) {
                break;
            }

            elements++;
        }

        return elements;


    }
}
