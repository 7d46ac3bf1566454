/*
 * Shows a picture through a single matrix. fitImage resets the matrix to centre and fit the
 * picture whenever the drawable or the view size changes, and it records that scale as the 1x
 * baseline. Every touch event goes to a pinch detector, which scales about the fingers' focus
 * between 1x and 4x of the baseline, and a one-finger drag translates the matrix. After each
 * change, keepInView corrects the translation and applies the matrix to the view.
 */
package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture to the view and lets the user zoom it with two fingers (up to
 * four times) and move it with one.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    /**
     * The picture's only transform; fitImage overwrites it, which discards any zoom or pan the
     * user had.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Scale at which the whole picture fits the view; both zoom limits are multiples of it.
     */
    private float mFitScale = 1f;
    /**
     * Previous touch position, so each move translates by the distance since the last event.
     */
    private float mLastX, mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                // Clamps the step so the new scale stays within [fit, fit*4]. With fit 0.5, a
                // current scale of 1.8 and a gesture factor of 1.5, the upper bound is 0.5*4/1.8 ≈
                // 1.11, so the scale stops at 2.0.
                float factor = Math.max(mFitScale / scale, Math.min(detector.getScaleFactor(), mFitScale * MAX_ZOOM / scale));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    /**
     * Zoom factor relative to the fitted picture: 1 is fitted, up to 4.
     */
    public float getCurrentZoom() {
        return getCurrentScale() / mFitScale;
    }

    /**
     * Reads only the x scale. The code here only applies equal scales on both axes and no
     * rotation, so this one value stands for the whole zoom.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Skips until the view has a size; onSizeChanged calls it again once layout gives one.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER keeps the aspect ratio. A 2000x1000 picture in a 500x800 view gets scale
        // min(0.25, 0.8) = 0.25, so it is 500x250 and placed (800-250)/2 = 275 pixels down.
        mMatrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mFitScale = getCurrentScale();
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a running pinch blocks the drag branch below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running. The last position is still
                // updated during a pinch, so a later drag starts from the current finger position.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInView();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Always consumes the event, so the later moves of the same gesture keep arriving here.
        return true;
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one covering it.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            // Works per axis. A picture narrower than the view gets equal margins; a wider one is
            // pushed back only when an edge has pulled inward. For example, with a 500-wide view
            // and the picture spanning 100..1100, min(0,-100) = -100 and max(0,500-1100) = 0, so
            // dx = -100 and the left edge returns to 0.
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
            mMatrix.postTranslate(dx, dy);
        }
        // Applied even when there is no drawable, so the view always shows the current matrix.
        setImageMatrix(mMatrix);
    }
}
