/*
 * Shared constants: integer codes 100 and 101, string keys for passing paths, photo counts and a
 * row id, flash mode values, the native library name and fixed file names.
 */
package de.velrovan.com.photoapp.Helpers;

public class Constants {
    public final static int ADD_NEW_FOTO = 100;

    public final static int ADD_NEW_FOTO_IN_EXISTENT_BILL = 101;
    public final static String ACTIVE_SCREEN_SHOT = "activeScreenshots";
    public final static String INACTIVE_SCREEN_SHOT = "inactiveScreenshots";
    public static String PATH_KEY = "path_key";
    public static String TAKEN_PHOTOS_NUMBER = "photos_number";
    public static String BILL_ROW_ID_KEY = "bill_row_id_key";
    public static String PHOTOS_PATH_KEY = "photos_path";
    public final static String CAMERA_LIMIT = "camera_limit_key";
    /**
     * Held as a String, unlike the integer codes 100 and 101 above, so comparisons with it need
     * string equality.
     */
    public final static String CAMERA_LESS_THAN_8_MEGAPIXELS = "102";
    public final static String OPENCV_LIBRARY_NAME = "opencv_java3";
    public final static String FILE_NAME = "picture.jpg";
    public final static String BINARIZED_PHOTO_NAME = "binarized.png";
    public final static String FLASH_AUTO = "auto";
    public final static String FLASH_OFF = "off";
    public final static String FLASH_ON = "on";
    public final static String TEMPORARY_PHOTO_PATH_NAME = "tmpPath";
    public final static String TEMPORARY_PHOTO_NAME = "temp.jpg";
}
