/*
 * Decodes an image file into a Bitmap shrunk by a power-of-two sample size so it roughly fits the
 * default display, then rotates it by a given angle. getTransformedBitmap stores the path, context
 * and rotation in fields before anything else, because the private helpers read those fields
 * rather than parameters. One shared instance comes from getInstance, and getSampleSize reports
 * the sample size chosen by the latest decode.
 */
package de.velrovan.com.photoapp.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

/*Helper class used for setting the right sampleSize and correctly displaying the image on different screen sizes*/
public class PictureHelper {
    /**
     * Created on the first getInstance call and reused afterwards, so the fields below hold
     * whatever the latest getTransformedBitmap call set.
     */
    private static PictureHelper pictureHelper;
    private Context mContext;
    private String picturePath;
    private Integer mSampleSize;
    private Integer mRotation;


    public static PictureHelper getInstance() {
        if (pictureHelper == null) {
            pictureHelper = new PictureHelper();
        }
        return pictureHelper;
    }

    private PictureHelper() {

    }


    /**
     * Reads only the image bounds, picks the sample size, then decodes the pixels with it;
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and imageRotate
     * passes that null through.
     */
    public Bitmap getTransformedBitmap(Context context, String picturePath, Integer rotation) {
        this.picturePath = picturePath;
        mContext = context;
        mRotation = rotation;

        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mSampleSize = calculateSampleSize(getPictureParameters(), getDisplayParameters());
        mOptions.inSampleSize = mSampleSize;
        mOptions.inJustDecodeBounds = false;

        Bitmap mBitmap = BitmapFactory.decodeFile(picturePath, mOptions);
        mBitmap = imageRotate(mRotation, mBitmap);

        return mBitmap;
    }

    /**
     * Unboxes mSampleSize, so calling this before any getTransformedBitmap call throws a
     * NullPointerException.
     */
    public int getSampleSize() {
        return mSampleSize;
    }

    private HashMap<String, String> getPictureParameters() {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating
        // pixels; the numbers are stored as strings and parsed back in calculateSampleSize.
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, mOptions);

        int pictureHeight = mOptions.outHeight;
        int pictureWidth = mOptions.outWidth;
        String pictureType = mOptions.outMimeType;

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("pictureHeight", "" + pictureHeight);
        mHashMap.put("pictureWidth", "" + pictureWidth);
        mHashMap.put("pictureType", pictureType);

        return mHashMap;
    }


    private HashMap<String, Integer> getDisplayParameters() {
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();

        Point mDisplaySize = new Point();

        display.getSize(mDisplaySize);
        int mDisplayWidth = mDisplaySize.x;
        int mDisplayHeight = mDisplaySize.y;


        HashMap<String, Integer> mHashMap = new HashMap<>();
        mHashMap.put("displayHeight", mDisplayHeight);
        mHashMap.put("displayWidth", mDisplayWidth);
        return mHashMap;
    }

    /**
     * The two map arguments are not read; the picture bounds and display size are fetched again
     * here. Portrait pictures are compared with the display height and width as they are, other
     * pictures with them swapped.
     */
    private int calculateSampleSize(HashMap<String, String> mPictureHashMap, HashMap<String, Integer> mDisplayHashMap) {

        int mSampleSize = 1;
        HashMap<String, String> pictureParameters = getPictureParameters();
        int mPictureHeight = Integer.parseInt(pictureParameters.get("pictureHeight"));
        int mPictureWidth = Integer.parseInt(pictureParameters.get("pictureWidth"));
        String pictureType = pictureParameters.get("pictureType");

        HashMap<String, Integer> displayParameters = getDisplayParameters();
        int mDisplayHeight = displayParameters.get("displayHeight");
        int mDisplayWidth = displayParameters.get("displayWidth");

        if (mPictureHeight > mPictureWidth) {
            if ((mPictureHeight > mDisplayHeight) || mPictureWidth > mDisplayWidth) {

                final int halfHeight = mPictureHeight / 2;
                final int halfWidth = mPictureWidth / 2;

                // Doubles the sample size until half the picture fits the display on both axes.
                // Example: a 3000 wide by 4000 tall picture on a 1080 by 1920 display gives halves
                // 1500 and 2000; at 1, 2000 > 1920, so it becomes 2, where 1000 and 750 fit, and
                // the decode is 1500 by 2000.
                while ((halfHeight / mSampleSize) > mDisplayHeight
                        || (halfWidth / mSampleSize) > mDisplayWidth) {
                    mSampleSize *= 2;
                }
            }
        } else {
            if ((mPictureHeight > mDisplayWidth) || mPictureWidth > mDisplayHeight) {
                final int halfHeight = mPictureHeight / 2;
                final int halfWidth = mPictureWidth / 2;

                while ((halfHeight / mSampleSize) > mDisplayWidth
                        || (halfWidth / mSampleSize) > mDisplayHeight) {
                    mSampleSize *= 2;
                }
            }
        }
        return mSampleSize;
    }

    private Bitmap imageRotate(int mRotation, Bitmap mBitmap) {
        // A rotation of 0 returns the decoded bitmap unchanged; any other angle builds a new,
        // filtered bitmap turned by that many degrees.
        if (mRotation != 0) {
            Matrix mMatrix = new Matrix();
            mMatrix.postRotate(mRotation);
            if (null != mBitmap) {
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
            }

        }
        return mBitmap;
    }


}
