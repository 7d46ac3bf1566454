/*
 * Holds a four-corner crop shape for an image shown in a view and converts its corners between
 * view and bitmap coordinates. The constructor stores its inputs and makes fresh corner points. It
 * then places them either from detected corners, scaled by ResolutionCalculation's factor and
 * shifted by its margin, or at a default frame sized from the screen, and finally builds the
 * border, text and text-background paints. Corners a to d and the sample size are static, so all
 * instances share them and each new instance replaces the points. getModifiedPoints runs the
 * mapping in reverse.
 */
package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import de.velrovan.com.photoapp.Helpers.ResolutionCalculation;
import de.velrovan.com.photoapp.Points.PointsMapping;
import de.velrovan.com.photoapp.R;

import java.util.ArrayList;

public class CropRectangle {

    /**
     * Only its width and height are read here, to set up ResolutionCalculation against the view
     * size.
     */
    Bitmap mBitmap;
    // corners of the crop rectangle: top left, top right, bottom right, bottom left
    public static Point a, b, c, d;
    Paint mPaint, mPaintText, mPaintBackground;
    Context mContext;
    Path mPath = new Path();
    int mImageViewHeight, mImageViewWidth, mOffset, mRotation;
    /**
     * Static, so getModifiedPoints on any instance uses the sample size of the most recently
     * constructed one.
     */
    static int mSampleSize;
    String mStoragePath;
    /**
     * True after setCropRectangleDefaultPosition, false after setCropRectanglePosition;
     * setCropRectanglePoint leaves it as it is.
     */
    boolean isDefault;
    /**
     * Static result holder; intersection() writes only its x, so y stays at the 0 set in
     * initializePoints.
     */
    static Point intersection;
    Rect mBoundingRect;
    /**
     * Starts as detected corners in stored-bitmap terms and is replaced by the mapped display
     * list; null selects the default frame.
     */
    ArrayList<Point> mDetectedCorners;

    public CropRectangle(Context context, Bitmap bitmap, ArrayList<Point> detectedCorners, int imageViewWidth, int imageViewHeight, int sampleSize, int rotation, String storagePath) {

        initializeObjects(context, bitmap, detectedCorners, imageViewWidth, imageViewHeight, sampleSize, rotation, storagePath);
        // Must run before mapping, because the mapping writes into these new shared points and any
        // corners left by an earlier instance are discarded.
        initializePoints();
        // Integer arithmetic truncates: a 1080-pixel-wide view gives 1080*8/100 = 86.
        mOffset = (mImageViewWidth*8)/100;
        // if-else logic to consider the case of failed detection
        mapCropRectangleToScreen();
        setRectanglePaint();
    }

    private void initializeObjects(Context context, Bitmap bitmap, ArrayList<Point> detectedCorners, int imageViewWidth, int imageViewHeight, int sampleSize, int rotation, String storagePath) {
        mContext = context;
        mStoragePath = storagePath;
        mImageViewHeight = imageViewHeight;
        mImageViewWidth = imageViewWidth;
        mSampleSize = sampleSize;
        mRotation = rotation;
        mBitmap=bitmap;
        mDetectedCorners = detectedCorners;
    }

    private void initializePoints() {
        a = new Point();
        b = new Point();
        c = new Point();
        d = new Point();
        intersection = new Point(0, 0);


    }

    private void mapCropRectangleToScreen() {

        // The singleton must be set up with view and bitmap sizes before the margin and factor
        // getters below, and destroyed afterwards; getModifiedPoints uses the same bracket.
        ResolutionCalculation.getInstance().init(mImageViewWidth, mImageViewHeight, mBitmap.getWidth(), mBitmap.getHeight());
            calculateBoundingRect(mImageViewHeight, mImageViewWidth, getMarginType(), getMarginSize());
            if (mDetectedCorners != null) {
                // Scales the corners to display size first, then adds the margin for the current
                // margin type and size.
                mDetectedCorners = PointsMapping.getInstance().mapPointsResizedToDisplay(mDetectedCorners, getFactorSize());
                mDetectedCorners = PointsMapping.getInstance().addMargin(mDetectedCorners, getMarginType(), getMarginSize());
                setCropRectanglePosition(mDetectedCorners);
            } else setCropRectangleDefaultPosition();
        ResolutionCalculation.getInstance().destroy();
    }

    /**
     * Copies coordinates into the existing shared points instead of keeping the list's objects.
     * The list needs at least four entries, since ArrayList.get throws otherwise; entries after
     * the fourth are ignored.
     */
    public void setCropRectanglePosition(ArrayList<Point> inputPoints) {
        a.x=inputPoints.get(0).x;
        a.y=inputPoints.get(0).y;
        b.x=inputPoints.get(1).x;
        b.y=inputPoints.get(1).y;
        c.x=inputPoints.get(2).x;
        c.y=inputPoints.get(2).y;
        d.x=inputPoints.get(3).x;
        d.y=inputPoints.get(3).y;
        isDefault=false;
    }

    /**
     * Index 0 to 3 selects corner a to d; any other index changes nothing.
     */
    public void setCropRectanglePoint(int pointIndex, int xUpdated, int yUpdated) {
        switch (pointIndex) {
            case 0:
                a.x = xUpdated;
                a.y = yUpdated;
                break;
            case 1:
                b.x = xUpdated;
                b.y = yUpdated;
                break;
            case 2:
                c.x = xUpdated;
                c.y = yUpdated;
                break;
            case 3:
                d.x = xUpdated;
                d.y = yUpdated;
                break;
        }
    }

    /**
     * Uses the full display size, not the view size, less 60dp of height. Example: 1080x1920 at
     * density 3 gives 1920-180 = 1740, so a=(216,261), b=(864,261), c=(864,1218), d=(216,1218).
     */
    public void setCropRectangleDefaultPosition() {
        Point screenDimension = screenMetricsCalculation();
        screenDimension.y=screenDimension.y-(int)dipToPixels(mContext);
        a.x = (int) (.2 * screenDimension.x);
        a.y = (int) (.15 * screenDimension.y);
        b.x = (int) (.8 * screenDimension.x);
        b.y =(int) (.15 * screenDimension.y);
        c.x = (int) (.8 * screenDimension.x);
        c.y =(int) (.7 * screenDimension.y);
        d.x = (int) (.2 * screenDimension.x);
        d.y = (int) (.7 * screenDimension.y);
        isDefault = true;
    }

    public Point screenMetricsCalculation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager mWindowsManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowsManager.getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    // Checks whether the x coordinate of the intersection of the diagonals lies strictly between the corners of both diagonals
    public boolean intersection(Point point_1, Point point_2, Point point_3, Point point_4) {
        // Parts of the x coordinate where line point_1–point_3 meets line point_2–point_4.
        // Example: (0,0),(10,0),(10,10),(0,10) gives 1000/200 = 5, which lies strictly inside both
        // x ranges, so the result is true.
        double numerator =
                (point_1.x * point_3.y - point_1.y * point_3.x) * 1.0 *
                        (point_2.x - point_4.x) - (point_1.x - point_3.x) * 1.0
                        * (point_2.x * point_4.y - point_2.y * point_4.x);
        // Zero for parallel lines; the double division then yields infinity or NaN, which the int
        // cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        double denominator = (point_1.x - point_3.x) *
                (point_2.y - point_4.y) -
                (point_1.y - point_3.y) * (point_2.x - point_4.x);
        intersection.x = (int) (numerator / denominator);
        // The comparisons are strict, so a diagonal whose two ends share the same x never passes
        // its half and the result is false.
        boolean result = ((point_1.x < intersection.x && intersection.x < point_3.x)
                || (point_1.x > intersection.x && intersection.x > point_3.x))
                && ((point_2.x < intersection.x && intersection.x < point_4.x)
                || (point_2.x > intersection.x && intersection.x > point_4.x));
        return result;
    }

    /**
     * The new list holds the shared a, b, c, d objects themselves. The margin is removed first,
     * then display coordinates are mapped back to stored ones using the factor and the static
     * sample size.
     */
    public ArrayList<Point> getModifiedPoints() {
        ArrayList<Point> modifiedPoints = new ArrayList<>();
        modifiedPoints = setPointsIntoArrayList(modifiedPoints);
        ResolutionCalculation.getInstance().init(mImageViewWidth, mImageViewHeight, mBitmap.getWidth(), mBitmap.getHeight());
            modifiedPoints = PointsMapping.getInstance().subtractMargin(modifiedPoints, getMarginType(), getMarginSize());
            modifiedPoints = PointsMapping.getInstance().mapPointDisplayedToStored(modifiedPoints, ResolutionCalculation.getInstance().getFactorSize(), mSampleSize);
        ResolutionCalculation.getInstance().destroy();
        return modifiedPoints;
    }

    private ArrayList<Point> setPointsIntoArrayList(ArrayList<Point> modifiedPoints) {
        modifiedPoints.add(a);
        modifiedPoints.add(b);
        modifiedPoints.add(c);
        modifiedPoints.add(d);
        return modifiedPoints;
    }

    private int getMarginType() {
        return ResolutionCalculation.getInstance().getMarginType();
    }

    private int getMarginSize() {
        // Truncates the margin to whole pixels.
        return (int) ResolutionCalculation.getInstance().getMarginSize();
    }

    private float getFactorSize() {
        return ResolutionCalculation.getInstance().getFactorSize();
    }

    /**
     * Pass the corners in perimeter order, such as a, b, c, d; close() joins the last corner back
     * to the first.
     */
    public void defineRectanglePath(Point firstUpperCornerPoint, Point secondUpperCornerPoint, Point secondBottomCornerPoint, Point firstBottomCornerPoint) {
        mPath.reset();
        mPath.moveTo(firstUpperCornerPoint.x, firstUpperCornerPoint.y);
        mPath.lineTo(firstUpperCornerPoint.x, firstUpperCornerPoint.y);
        mPath.lineTo(secondUpperCornerPoint.x, secondUpperCornerPoint.y);
        mPath.lineTo(secondBottomCornerPoint.x, secondBottomCornerPoint.y);
        mPath.lineTo(firstBottomCornerPoint.x, firstBottomCornerPoint.y);
        mPath.close();
    }

    private void setRectanglePaint() {
        setBorderPaint();
        setDisplayedMessagePaint(getTextSize());
        setDisplayedMessageBackgroundPaint(getCustomerColor());
    }

    private void setBorderPaint() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setPathEffect(new CornerPathEffect(5));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getCustomerColor());
    }

    private void setDisplayedMessagePaint(int textSize) {
        mPaintText = new Paint();
        mPaintText.setTextSize(textSize);
        mPaintText.setAntiAlias(true);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setColor(Color.WHITE);
    }

    /**
     * setAlpha has to follow setColor, because setColor replaces the alpha with the colour's own;
     * 150 of 255 leaves the background partly see-through.
     */
    private void setDisplayedMessageBackgroundPaint(int mColor) {
        mPaintBackground = new Paint();
        mPaintBackground.setColor(mColor);
        mPaintBackground.setAlpha(150);
        mPaintBackground.setFilterBitmap(true);
    }

    private int getTextSize() {
        // Five percent of the display width, truncated: 1080 gives 54.
        return (int) (screenMetricsCalculation().x*0.05);
    }

    private int getCustomerColor() {
        return mContext.getResources().getColor(R.color.rectangle_color);
    }

    /**
     * Converts a fixed 60dp to pixels at the display's density, 180 at density 3; the default
     * frame subtracts it from the screen height.
     */
    public static float dipToPixels(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dipValue = 60;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Margin type 0 trims the top and bottom; any other type trims the left and right. Example: a
     * 1080x1500 view, margin 100, type 0 gives Rect(0, 100, 1080, 1400).
     */
    private void calculateBoundingRect(int imageViewHeight, int imageViewWidth, int marginType, int marginSize){
        mBoundingRect= new Rect();
        if (marginType==0){
            //rectangle at the bottom and top
            mBoundingRect.set(0,marginSize,imageViewWidth,imageViewHeight-marginSize);
        }
        else mBoundingRect.set(marginSize,0,imageViewWidth-marginSize,imageViewHeight);
    }

    public Rect getBoundingRect(){
        return mBoundingRect;
    }

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setDefaultBoolean(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
