/*
 * Stores a black-and-white bitmap in a folder as two encrypted files: a full-size 1-bit palette
 * PNG written with PNGJ and a 160 by 240 PNG thumbnail from Bitmap.compress. SaveImage sets both
 * file names from the photo count of the MainActivityPhoto context, encodes the full image into
 * the shared baos buffer, and savePhoto then empties that buffer before saveThumbnail fills it
 * again. Its return value reflects only the full-size write. getPhotoName and getThumbnailName
 * give the paths from the latest save.
 */
package de.velrovan.com.photoapp.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;

import de.velrovan.com.photoapp.MainActivityPhoto;

import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBinarizedImage {
    Context mContext;
    String mPhotoName;
    String mThumbName;
    String mSavePathFromIntent;
    boolean mPhotoSaved;

    public SaveBinarizedImage(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shared by both encoders; it must be reset after each read, or the thumbnail bytes would
     * follow the photo bytes in one array.
     */
    ByteArrayOutputStream baos = new ByteArrayOutputStream(200000);

    /**
     * Saves the binarized photo and its thumbnail as encrypted PNG files in the given folder
     */
    public boolean SaveImage(Bitmap mBinarized, String mSavePathFromIntent) {
        this.mSavePathFromIntent = mSavePathFromIntent;
        setPictureName();

        reduceImageSize(mBinarized);

        savePhoto();
        saveThumbnail(mBinarized);
        return mPhotoSaved;
    }

    private File getFolder() {

        File mFolder = new File(mSavePathFromIntent);
        return mFolder;
    }

    private void reduceImageSize(Bitmap mBinarized) {
        // 1-bit depth, no alpha, not grayscale, indexed, so each pixel is an index into the
        // two-entry palette below: 0 black, 1 white.
        ImageInfo i = new ImageInfo(mBinarized.getWidth(), mBinarized.getHeight(), 1, false,false,true);
        PngChunkPLTE p = new PngChunkPLTE(i);
        p.setNentries(2);
        p.setEntry(0, 0, 0, 0);
        p.setEntry(1, 255, 255, 255);
        PngWriter png = new PngWriter(baos, i);
        png.setCompLevel(9);
        // Queued so the writer emits the palette ahead of the image rows.
        png.getChunksList().queue(p);

        for (int row = 0; row < i.rows; row++) {
            ImageLineInt iline = new ImageLineInt(i);
            for (int j = 0; j < i.cols; j++) {
                // getPixel returns ARGB, and the mask keeps the blue byte; any nonzero value
                // becomes white. Example: 0xFF000000 gives 0, black, while 0xFF808080 gives 0x80,
                // white.
                int t = mBinarized.getPixel(j, row) & 0xFF;
                t = t > 0 ? 1 : 0;
                iline.getScanline()[j] = t;
            }
            png.writeRow(iline);
        }
        png.end();
    }

    private void savePhoto() {

        File mPhotoFile = new File(getFolder(), mPhotoName);

        byte[] photo = baos.toByteArray();
        baos.reset();
        byte [] encryptedPhoto = SecurityCore.getInstance().byteEncryptToBytes(photo);
        // Reset before writing so a failed write reports false.
        mPhotoSaved = false;
        try {
            FileOutputStream mPhotoFileOutputStream = new FileOutputStream(mPhotoFile);
            mPhotoFileOutputStream.write(encryptedPhoto);
            mPhotoFileOutputStream.flush();
            mPhotoFileOutputStream.close();
            mPhotoSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveThumbnail(Bitmap mBinarized) {
        File mThumbFile = new File(getFolder(), mThumbName);
        // Arguments run height then width, so the thumbnail is 160 wide and 240 tall, stretched
        // regardless of the source aspect ratio.
        Bitmap mThumbnail = getResizedBitmap(mBinarized, 240, 160);

        // PNG is lossless, so the quality value 100 has no effect.
        mThumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] thumb = baos.toByteArray();
        baos.reset();
        byte [] encryptedThumb = SecurityCore.getInstance().byteEncryptToBytes(thumb);

        try {
            FileOutputStream mThumbFileOutputStream = new FileOutputStream(mThumbFile);
            mThumbFileOutputStream.write(encryptedThumb);
            mThumbFileOutputStream.flush();
            mThumbFileOutputStream.close();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    private void setPictureName() {
        int photosNumber = numberOfPhotosInFolder();
        mPhotoName = photosNumber + "_pic.png";
        mThumbName = photosNumber + "_thumb.png";

    }

    private int numberOfPhotosInFolder() {

        File[] files = getFolder().listFiles();
        // listFiles returns null when the path is not a readable directory, which gives 0;
        // otherwise the count comes from the activity, so the context must be a MainActivityPhoto.
        // Example: a count of 3 names the files 3_pic.png and 3_thumb.png.
        int numOfPercorsi = files != null ? ((MainActivityPhoto) mContext).getNumberOfTakenPhotos() : 0;
        return numOfPercorsi;
    }

    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    public String getPhotoName() {
        return getFolder().toString() + "/" + mPhotoName;
    }

    public String getThumbnailName() {
        return getFolder().toString() + "/" + mThumbName;
    }
}
