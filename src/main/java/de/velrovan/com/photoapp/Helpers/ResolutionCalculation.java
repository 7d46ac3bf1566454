/*
 * Works out how a bitmap is scaled to fit inside an image view while keeping its aspect ratio: the
 * shown width and height, the scale factor, and the size of the empty margin on the unfilled axis.
 * init stores the sizes and then runs getShownImageDimensions before marginCalculation, since the
 * margin needs the shown size and the marginType that calculateFactorSize sets. The getters return
 * results of the latest init on the shared instance; destroy drops that instance so the next
 * getInstance builds a fresh one. calculateMagGlassContainer uses only its arguments.
 */
package de.velrovan.com.photoapp.Helpers;

import android.graphics.Rect;

/**
 * This is a singleton class which provides the height and width of the image displayed
 * inside the image view, together with the size of its white margins
 */
public class ResolutionCalculation {
    private static ResolutionCalculation resolutionCalculation;


    int mImageViewHeight;
    int mImageViewWidth;
    int mBitmapHeight;
    int mBitmapWidth;

    /**
     * The current width of the displayed image in pixels.
     */
    float imageWidth;
    /**
     * The current height of the displayed image in pixels.
     */
    float imageHeight;
    float factorSize;
    float marginSize;
    int marginType = 0; //0 - top or bottom; 1 - left or right

    private void getShownImageDimensions() {

        factorSize = calculateFactorSize();

        if (marginType == 0) {
            imageWidth = mImageViewWidth;
            imageHeight = mBitmapHeight / factorSize;

        } else {
            imageHeight = mImageViewHeight;
            imageWidth = mBitmapWidth / factorSize;
        }
    }

    private void marginCalculation() {
        if (marginType == 0) {
            marginSize = (mImageViewHeight - imageHeight) / 2;
        } else {
            marginSize = (mImageViewWidth - imageWidth) / 2;
        }
    }

    /**
     * Takes the larger of the bitmap-to-view ratios so the whole bitmap fits. Example: a 1080 by
     * 1920 view and a 3000 by 4000 bitmap give 2.08 for height and 2.78 for width, so the factor
     * is 2.78, marginType 0, shown size 1080 by 1440 and margins of 240 above and below.
     */
    private float calculateFactorSize() {
        // Float division, so a zero view size yields Infinity or NaN instead of throwing.
        float factor1 = ((float) mBitmapHeight) / mImageViewHeight;
        float factor2 = ((float) mBitmapWidth) / mImageViewWidth;
        float finalFactor;
        if (factor1 > factor2) {
            finalFactor = factor1;
            marginType = 1;
        } else {
            finalFactor = factor2;
            marginType = 0;
        }
        return finalFactor;
    }

    public static ResolutionCalculation getInstance() {
        if (resolutionCalculation == null) {
            resolutionCalculation = new ResolutionCalculation();
        } else {
            return resolutionCalculation;
        }
        return resolutionCalculation;
    }


    private ResolutionCalculation() {

    }

    /**
     * Clears only the static reference; a caller still holding this object keeps its values.
     */
    public void destroy() {
        resolutionCalculation = null;
    }

    /**
     * Initializing the parameter for calculating the picture size in the imageView
     */

    public void init(int mImageViewWidth, int mImageViewHeight, int mBitmapWidth, int mBitmapHeight) {
        this.mImageViewHeight = mImageViewHeight;
        this.mImageViewWidth = mImageViewWidth;
        this.mBitmapHeight = mBitmapHeight;
        this.mBitmapWidth = mBitmapWidth;

        getShownImageDimensions();
        marginCalculation();
    }

    /**
     * Calculates the biggest possible container for MagnifyingGlassView
     */

    public Rect calculateMagGlassContainer(int mCanvasHeight, int mCanvasWidth, int mBitmapHeight, int mBitmapWidth) {
        // Takes height before width, unlike init. Example: an 800 wide by 1000 tall canvas and a
        // 400 by 400 bitmap give ratio 0.5, an 800 by 800 fit, 100-pixel margins top and bottom
        // and the rect (0, 100, 800, 900).
        float aspectRatioWidth = (float) mBitmapWidth / mCanvasWidth;
        float aspectRatioHeight = (float) mBitmapHeight / mCanvasHeight;

        float aspectRatio = aspectRatioWidth >= aspectRatioHeight ? aspectRatioWidth : aspectRatioHeight;

        int tmpHeight = (int) (mBitmapHeight / aspectRatio);
        int tmpWidth = (int) (mBitmapWidth / aspectRatio);

        // Ties choose left and right margins.
        int mMarginType = (mCanvasHeight - tmpHeight) > (mCanvasWidth - tmpWidth) ? 0 : 1;
        int mMarginSize;
        Rect mContainer = new Rect();
        if (mMarginType == 0) {
            mMarginSize = (mCanvasHeight - tmpHeight) / 2;
            mContainer.set(0, mMarginSize, mCanvasWidth, mCanvasHeight - mMarginSize);
        } else {
            mMarginSize = (mCanvasWidth - tmpWidth) / 2;
            mContainer.set(mMarginSize, 0, mCanvasWidth - mMarginSize, mCanvasHeight);
        }
        return mContainer;
    }


    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getFactorSize() {
        return factorSize;
    }

    public float getMarginSize() {
        return marginSize;
    }

    public int getMarginType() {
        return marginType;
    }
}
