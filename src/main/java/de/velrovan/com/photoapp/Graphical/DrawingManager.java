package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.velrovan.com.photoapp.Helpers.ResolutionCalculation;
import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.Points.PointsDef;
import de.velrovan.com.photoapp.R;

import java.util.ArrayList;

/**
 * Overlay surface that draws the crop quadrilateral, dims the area outside it, can show a hint box
 * and shows a glass with the image under the finger. It also handles dragging the four corners.
 */
public class DrawingManager extends SurfaceView implements SurfaceHolder.Callback, MainActivityPhoto.CallAnimation {

    SurfaceHolder mHolder;
    Canvas mCanvas;
    Rect rectAux, rectA, rectB, rectD, rectC;
    private ArrayList<PointsDef> mList = new ArrayList<PointsDef>();
    public CropRectangle cropRectangle;
    public MagnifyingGlass magnifyingGlass;
    ImageView mImageView;
    Rect boundingRect;
    Path mPath;
    int cornerID = -1;
    public boolean zooming = false;
    private static final float magnifyingGlassRadius = 30;
    int mMagnifyingGlassRadius;
    Context mContext;
    boolean count = true;
    RelativeLayout mArrowLayout;
    private boolean isDefaultRectangle;
    Animation mAnimScale;

    /**
     * value which indicates the rotation for the arrows bound to the rectangle
     */
    private static int ARROW_ROTATION_OFFSET = 135;

    /**
     * Constructor for the DrawingManager class
     *
     * @param context
     * @param mBitmap is the loaded bitmap
     * @param detectedCorners the detected corners, or null if no invoice was detected
     * @param view
     * @param mSampleSize
     * @param mRotation
     * @param mArrowLayout layout holding the hint arrows
     * @param mStoragePath
     */
    public DrawingManager(final Context context, Bitmap mBitmap, ArrayList<Point> detectedCorners, ImageView view,
                          int mSampleSize, int mRotation, RelativeLayout mArrowLayout, String mStoragePath) {
        super(context);

        // Drawing starts in surfaceCreated. Until then mHolder stays null and there is nothing to
        // lock.
        getHolder().addCallback(this);
        // This must run before mContext is cast on the next line and before mImageView is read for
        // the crop rectangle size.
        initializeObjects(context, view, mArrowLayout);

        ((MainActivityPhoto)mContext).setmCallback(this);

        // Null corners mean no invoice was found, so the rectangle starts as the default one.
        checkIfInvoiceDetected(detectedCorners);

        cropRectangle = new CropRectangle(context, mBitmap, detectedCorners, mImageView.getWidth(), mImageView.getHeight(),
                mSampleSize, mRotation, mStoragePath);

        magnifyingGlass = new MagnifyingGlass(context, mBitmap);

        cropRectangle.defineRectanglePath(CropRectangle.a, CropRectangle.b,
                CropRectangle.c, CropRectangle.d);

        // This order fixes the corner IDs used everywhere: a=0 top left, b=1 top right, c=2 bottom
        // right, d=3 bottom left.
        initCornerTouchedArea(CropRectangle.a, CropRectangle.b,
                CropRectangle.c, CropRectangle.d);

        // Taken once here; every later corner move that leaves this rectangle is rejected.
        boundingRect = cropRectangle.getBoundingRect();

        determineMagnifyingGlassRadius();

        setRectangleStrokeWidth(determineRectangleStrokeWidth());
    }

    /**
     * Draws the cropping rectangle on the canvas using the coordinates of the
     * Point list of the cropping rectangle (the canvas is located on top of
     * the image view to show the rectangle). The path between the points of
     * the cropping rectangle is stored in the path variable and is clipped to
     * the canvas.
     */
    public void drawRectangle() {

        mCanvas.save();

        mCanvas.restore();


        // Callers must lock mCanvas from mHolder before calling and post it afterwards.
        Rect mRect = ResolutionCalculation.getInstance().calculateMagGlassContainer(mCanvas.getHeight(), mCanvas.getWidth(),
                magnifyingGlass.bitmap.getHeight(), magnifyingGlass.bitmap.getWidth());


        // The whole image is drawn before any clip, so the inside of the quad shows it undimmed.
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, mRect, null);

        cropRectangle.defineRectanglePath(CropRectangle.a, CropRectangle.b,
                CropRectangle.c, CropRectangle.d);

        // Clipping to everything outside the quad makes drawColor dim only the surrounding area.
        mCanvas.clipPath(cropRectangle.mPath, Region.Op.DIFFERENCE);

        // Alpha 0x85 is 133 of 255, about 52% opaque black.
        mCanvas.drawColor(Color.parseColor("#85000000"));

        // The difference clip is still set, so only the part of the stroke outside the quad is
        // drawn.
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);

        Point screenMidPoint = cropRectangle.screenMetricsCalculation();
        // Moves the reference point up by the CropRectangle.dipToPixels value before it places the
        // hint box.
        screenMidPoint.y = screenMidPoint.y - (int) CropRectangle.dipToPixels(mContext);
        //displays the default message to the user
        if (cropRectangle.isDefault) {
            displayDefaultMessage(screenMidPoint);
        }

        // Reset on every draw so glass circles from earlier draws do not pile up in the path.
        mPath.reset();

        if(zooming) {
            // The left glass centre sits near the top left. A touch with x up to 32% of the
            // display width and y up to 33% of the display width uses the right-hand centre
            // instead.
            if(magnifyingGlass.mCurrentX<= (int)(magnifyingGlass.p.x*0.32) && magnifyingGlass.mCurrentY<=(int)(magnifyingGlass.p.x * 2*0.165)) {
                displayMagnifyGlassOnRightSide(mRect);
            } else {
                displayMagnifyGlassOnLeftSide(mRect);
            }
        }
    }

    /**
     * returns whether the rectangle is default or has ever been changed via TouchEvent
     */
    public boolean isDefaultRectangle() {
        return isDefaultRectangle;
    }

    /**
     * sets the boolean variable for the default - means if cropping rectangle has ever been touched
     */
    public void setIsDefaultRectangle(boolean isDefaultRectangle) {
        this.isDefaultRectangle = isDefaultRectangle;
    }

    /**
     * draws the magnify glass on the display and adds the translation so that magnify glass can move over the screen
     */
    private void displayMagnifyGlassOnLeftSide(Rect mRect) {
        // REPLACE drops the outside-the-quad clip, so the circle shows the image undimmed first.
        mPath.addCircle(magnifyingGlass.mCenter.x, magnifyingGlass.mCenter.y, magnifyingGlass.RADIUS, Path.Direction.CW);
        mCanvas.clipPath(mPath, Region.Op.REPLACE);
        // Shifts the canvas so the touch point lands on the glass centre. With centre (194,215)
        // and touch (500,800) this is translate(-306,-585).
        mCanvas.translate(magnifyingGlass.mCenter.x - magnifyingGlass.mCurrentX, magnifyingGlass.mCenter.y - magnifyingGlass.mCurrentY);
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, mRect, null);

        // Dimming and outline are repeated in the shifted coordinates, so the glass shows the quad
        // as the main view does.
        mCanvas.clipPath(cropRectangle.mPath, Region.Op.DIFFERENCE);
        mCanvas.drawColor(Color.parseColor("#85000000"));
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);
    }

    /**
     * draws the magnify glass on the display and adds the translation so that magnify glass can move over the screen
     */
    private void displayMagnifyGlassOnRightSide(Rect mRect) {
        // Same steps as the left side, but around mCenter2.
        mPath.addCircle(magnifyingGlass.mCenter2.x, magnifyingGlass.mCenter2.y, magnifyingGlass.RADIUS, Path.Direction.CW);
        mCanvas.clipPath(mPath, Region.Op.REPLACE);
        mCanvas.translate(magnifyingGlass.mCenter2.x - magnifyingGlass.mCurrentX, magnifyingGlass.mCenter2.y - magnifyingGlass.mCurrentY);
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, mRect, null);

        mCanvas.clipPath(cropRectangle.mPath, Region.Op.DIFFERENCE);
        mCanvas.drawColor(Color.parseColor("#85000000"));
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);
    }

    /**
     * sets the stroke width of the cropping rectangle in the rectangle class
     *
     * @param cropRectangleStrokeWidth is the stroke width for the rectangle
     */
    private void setRectangleStrokeWidth(int cropRectangleStrokeWidth) {
        cropRectangle.mPaint.setStrokeWidth(cropRectangleStrokeWidth);
    }

    /**
     * calculate and return the stroke width for the cropping rectangle
     */
    private int determineRectangleStrokeWidth() {
        // 5 dp rounded to whole pixels. Density 2.0 gives 10.5, stored as 10; density 2.75 gives
        // 14.25, stored as 14.
        return (int) (5 * getDisplayDensity() + 0.5f);
    }

    private void determineMagnifyingGlassRadius() {
        // 30 dp rounded to pixels; density 3.0 gives 90.
        mMagnifyingGlassRadius = (int) (magnifyingGlassRadius * getDisplayDensity() + 0.5f);
    }

    private float getDisplayDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.density;
    }


    private void checkIfInvoiceDetected(ArrayList<Point> detectedCorners) {
        if (detectedCorners == null) {
            setIsDefaultRectangle(true);
        } else {
            setIsDefaultRectangle(false);
        }
    }

    private void initializeObjects(Context context, ImageView view, RelativeLayout mArrowLayout) {

        this.mArrowLayout = mArrowLayout;
        mContext = context;
        mPath = new Path();
        mCanvas = new Canvas();
        mImageView = view;

    }


    /**
     * if the box is default, it will be removed after user touch the screen and the flag
     * will be set to false
     */
    private void dismissDefaultMessage() {
        // Clearing the flag first means the redraw below runs without the hint box.
        cropRectangle.setDefaultBoolean(false);
        // Redraws at once, so the hint box is gone on touch down, before any move.
        mCanvas = mHolder.lockCanvas();
        drawRectangle();
        mHolder.unlockCanvasAndPost(mCanvas);
        // Set before the activity callback on the next line, which therefore always receives
        // false.
        setIsDefaultRectangle(false);
        ((MainActivityPhoto) mContext).getOnNoLongerDefault().noLongerDefault(isDefaultRectangle());
    }

    /**
     * used to display the default message to the user on the screen
     * width and height of the message is calculated using rectangle variable
     * and multiplied with the screen metrics
     */
    private void displayDefaultMessage(final Point screenMidPoint) {
        // The box is built from fractions of the reference point. For (540,960) it spans x 108–432
        // and y 273–542. REPLACE lets the box cover the quad as well as the dimmed area.
        mCanvas.clipRect((int) (screenMidPoint.x * 0.2), (int) (screenMidPoint.y * 0.15 +
                        (screenMidPoint.x * 0.24)), (int) (screenMidPoint.x * 0.8), (int) (screenMidPoint.y * 0.7 -
                        (screenMidPoint.x * 0.24)), Region.Op.REPLACE
        );
        mCanvas.drawRect((int) (screenMidPoint.x * 0.2), (int) (screenMidPoint.y * 0.15 +
                (screenMidPoint.x * 0.24)), (int) (screenMidPoint.x * 0.8), (int) (screenMidPoint.y * 0.7 -
                (screenMidPoint.x * 0.24)), cropRectangle.mPaintBackground);
        // Text lines sit at half the reference x and are 0.05 of it apart, 27 px for x = 540.
        // Horizontal alignment comes from mPaintText.
        mCanvas.drawText("Beleg wurde nicht erkannt.",
                (int) (screenMidPoint.x * 0.5), (int) (screenMidPoint.y * 0.3 +
                        (screenMidPoint.x * 0.15)), cropRectangle.mPaintText);
        mCanvas.drawText("Bitte markieren Sie den",
                (int) (screenMidPoint.x * 0.5), (int) (screenMidPoint.y * 0.3 +
                        (screenMidPoint.x * 0.2)), cropRectangle.mPaintText);
        mCanvas.drawText("Beleg durch Ziehen des",
                (int) (screenMidPoint.x * 0.5), (int) (screenMidPoint.y * 0.3 +
                        (screenMidPoint.x * 0.25)), cropRectangle.mPaintText);
        mCanvas.drawText("Rahmens",
                (int) (screenMidPoint.x * 0.5), (int) (screenMidPoint.y * 0.3 +
                        (screenMidPoint.x * 0.3)), cropRectangle.mPaintText);
    }

    /**
     * initialize the rectangles which represent the invisible corners of the cropping rectangle
     *
     * @param topLeftCorner     saves the couple of coordinates for the upper left corner
     * @param topRightCorner    saves the couple of coordinates for the upper right corner
     * @param bottomRightCorner saves the couple of coordinates for the bottom right corner
     * @param bottomLeftCorner  saves the couple of coordinates for the bottom left corner
     */
    private void initCornerTouchedArea(Point topLeftCorner, Point topRightCorner, Point bottomRightCorner,
                                       Point bottomLeftCorner) {

        // The hit area is a square of side 2*mOffset around the corner. Corner (100,200) with
        // mOffset 40 gives Rect(60,160,140,240).
        rectC = new Rect(bottomRightCorner.x - cropRectangle.mOffset,
                bottomRightCorner.y - cropRectangle.mOffset,
                bottomRightCorner.x + cropRectangle.mOffset,
                bottomRightCorner.y + cropRectangle.mOffset);

        rectA = new Rect(topLeftCorner.x - cropRectangle.mOffset,
                topLeftCorner.y - cropRectangle.mOffset,
                topLeftCorner.x + cropRectangle.mOffset,
                topLeftCorner.y + cropRectangle.mOffset);

        rectB = new Rect(topRightCorner.x - cropRectangle.mOffset,
                topRightCorner.y - cropRectangle.mOffset,
                topRightCorner.x + cropRectangle.mOffset,
                topRightCorner.y + cropRectangle.mOffset);

        rectD = new Rect(bottomLeftCorner.x - cropRectangle.mOffset,
                bottomLeftCorner.y - cropRectangle.mOffset,
                bottomLeftCorner.x + cropRectangle.mOffset,
                bottomLeftCorner.y + cropRectangle.mOffset);

        rectAux = new Rect();

        // Each ID must equal its index in mList, because onTouchEvent reads mList.get(cornerID).
        // The same ID is passed to setCropRectanglePoint.
        mList.add(new PointsDef(topLeftCorner, rectA, 0));
        mList.add(new PointsDef(topRightCorner, rectB, 1));
        mList.add(new PointsDef(bottomRightCorner, rectC, 2));
        mList.add(new PointsDef(bottomLeftCorner, rectD, 3));
    }


    /**
     * selects a corner on touch down, moves it while dragging and redraws the rectangle
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction() carries the pointer index for multi-touch, so secondary-pointer events match
        // no case and fall to default.
        int eventType = event.getAction();

        int x = (int)event.getX();

        int y = (int)event.getY();

        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                // After the first touch, a recreated surface no longer starts the arrows.
                count = false;

                magnifyingGlass.setCoordinates(x, y);

                // Touching removes the hint arrows and stops their looping animation.
                mArrowLayout.clearAnimation();
                mArrowLayout.removeAllViews();
                if (cropRectangle.isDefault) {
                    dismissDefaultMessage();
                }
                // Find which corner the user selected.
                cornerID = -1;
                // cornerID is reset to -1 above, so a touch outside every corner makes later moves
                // do nothing. Where areas overlap, the first corner in list order wins.
                for (PointsDef p : mList) {
                    rectAux = p.getRect();
                    if (rectAux.contains(x, y)) {
                        // Set the corner which the user selected.
                        cornerID = p.getID();
                        //zooming on surfaceview
                        zooming = true;
                        postInvalidate();
                        break;
                    }
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                //disabling zooming on surfaceview
                zooming = false;
                // Clears the surface to transparent and redraws; zooming is now false, so no glass
                // is drawn.
                mCanvas = mHolder.lockCanvas();
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                drawRectangle();
                mHolder.unlockCanvasAndPost(mCanvas);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                // Only a drag that started on a corner moves anything.
                if (cornerID > -1) {

                    magnifyingGlass.setCoordinates(x, y);
                    // The crop rectangle's default flag is cleared even if the checks below reject
                    // the move.
                    cropRectangle.setDefaultBoolean(false);
                    // Get the selected corner that was moved.
                    rectAux = mList.get(cornerID).getRect();
                    // The old position is kept so a rejected move can be undone.
                    int xS = mList.get(cornerID).getX();
                    int yS = mList.get(cornerID).getY();

                    // Set the new corner location.
                    mList.get(cornerID).setX(x);
                    mList.get(cornerID).setY(y);
                    //undo the move if the intersection check of the corners fails
                    if (!cropRectangle.intersection(CropRectangle.a, CropRectangle.b,
                            CropRectangle.c, CropRectangle.d)) {
                        mList.get(cornerID).setX(xS);
                        mList.get(cornerID).setY(yS);
                        // Leaving through break skips the redraw, so the quad stays as last drawn.
                        break;
                    }

                    // Corners may not leave the bounding rectangle taken in the constructor; the
                    // old position is restored the same way.
                    if(!boundingRect.contains(mList.get(cornerID).getX(), mList.get(cornerID).getY())) {
                        mList.get(cornerID).setX(xS);
                        mList.get(cornerID).setY(yS);
                        break;
                    }

                    // Set a new rectangle for drawing the current corner.
                    rectAux.set(mList.get(cornerID).getX() - cropRectangle.mOffset, mList.get(cornerID).getY() -
                                    cropRectangle.mOffset, mList.get(cornerID).getX() +
                                    cropRectangle.mOffset
                            , mList.get(cornerID).getY() + cropRectangle.mOffset);

                    mList.get(cornerID).setRect(rectAux);
                    cropRectangle.setCropRectanglePoint(cornerID, mList.get(cornerID).getX(),
                            mList.get(cornerID).getY());

                    // Redraws at once with zooming still true, so the glass follows the finger.
                    mCanvas = mHolder.lockCanvas();

                    drawRectangle();

                    mHolder.unlockCanvasAndPost(mCanvas);

                    postInvalidate();
                }
                break;
            default:
                postInvalidate();
                break;
        }
        // Every event also schedules an invalidate. Returning true keeps the moves and up event of
        // the gesture coming.
        postInvalidate();

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // The transparent format lets pixels cleared on ACTION_UP show what lies beneath.
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mCanvas = mHolder.lockCanvas();

        drawRectangle();

        mHolder.unlockCanvasAndPost(mCanvas);
        // Arrows start only while no touch has happened yet.
        if (count) {
            startArrowAnimation();
        }

        postInvalidate();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * method is used to start the animation for the bounding arrows which
     * surround the cropping rectangle
     */
    private void startArrowAnimation() {

        ImageView ivArrow1 = new ImageView(mContext);
        ImageView ivArrow2 = new ImageView(mContext);
        ImageView ivArrow3 = new ImageView(mContext);
        ImageView ivArrow4 = new ImageView(mContext);

        // Loops until ACTION_DOWN clears the layout's animation.
        mAnimScale = AnimationUtils.loadAnimation(mContext, R.anim.fade);
        mAnimScale.setRepeatCount(Animation.INFINITE);

        // Arrows at a and c follow the a–c diagonal, those at b and d the b–d diagonal. atan2
        // gives -180 to 180, so adding 360 keeps the angle at 315 to 675.
        double theta = computeAngle(CropRectangle.a, CropRectangle.c);
        double theta2 = computeAngle(CropRectangle.b, CropRectangle.d);
        double rotationAngleAC = 360 + theta + ARROW_ROTATION_OFFSET;
        double rotationAngleBD = 360 + theta2 + ARROW_ROTATION_OFFSET;

        setImageOnLayout(ivArrow1, (float) rotationAngleAC, CropRectangle.a);
        setImageOnLayout(ivArrow2, (float) rotationAngleBD, CropRectangle.b);
        // Adding 180 turns the opposite corner's arrow the other way along the same diagonal. For
        // a=(0,0) and c=(100,100), theta is 45: a's arrow gets 540 (same as 180) and c's gets 720
        // (same as 0).
        setImageOnLayout(ivArrow3, (float) rotationAngleAC + 180, CropRectangle.c);
        setImageOnLayout(ivArrow4, (float) rotationAngleBD + 180, CropRectangle.d);

        // Each call adds four new arrow views to mArrowLayout.
        mArrowLayout.startAnimation(mAnimScale);
        mArrowLayout.bringToFront();
        invalidate();


    }

    /**
     * compute angle between two points
     * @param firstPoint arrow head is set to this point
     * @param secondPoint the point the angle is measured towards
     * @return return the angle in degrees at firstPoint
     */
    private double computeAngle(Point firstPoint, Point secondPoint) {
        // Screen y grows downward, so a positive angle turns clockwise on screen.
        return Math.atan2(secondPoint.y - firstPoint.y, secondPoint.x - firstPoint.x) * 180 / Math.PI;
    }

    /**
     * rotate the arrow to a given angle
     * @param mImv is the imageview for the arrow
     * @param mRotation is the angle for rotation
     * @return rotated imageview
     */
    private ImageView rotateImage(ImageView mImv, float mRotation) {

        // Decodes a new bitmap on every call. The filter flag smooths the rotated edges.
        Bitmap mRotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_hint_arrow);
        Matrix mRotationMat = new Matrix();
        mRotationMat.postRotate(mRotation);
        Bitmap rotatedBit = Bitmap.createBitmap(mRotBitmap, 0, 0, mRotBitmap.getWidth(), mRotBitmap.getHeight(), mRotationMat, true);
        mImv.setImageBitmap(rotatedBit);
        return mImv;
    }

    /**
     * method used to set arrow to the corners of the rectangle
     * @param arrow is the imageview to set
     * @param rotationAngle is the angle used to rotate the arrow
     * @param p corner point defines the position
     */
    private void setImageOnLayout(ImageView arrow, float rotationAngle, Point p) {

        Drawable mDrawable = getResources().getDrawable(R.drawable.grid_hint_arrow);
        ImageView view = rotateImage(arrow, rotationAngle);
        // The layout box keeps the unrotated drawable's intrinsic size. A rotated bitmap is larger
        // for angles that are not multiples of 90, so the ImageView scales it into that box.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(mDrawable.getIntrinsicWidth(),
                mDrawable.getIntrinsicHeight());
        // Centres the arrow on the corner: a 48×48 arrow at (200,300) gets margins 176 and 276.
        mParams.leftMargin = p.x - mDrawable.getIntrinsicWidth() / 2;
        mParams.topMargin = p.y - mDrawable.getIntrinsicHeight() / 2;
        mArrowLayout.addView(view, mParams);
    }

    @Override
    public void callAnim() {
        startArrowAnimation();
    }
}
