/*
 * Derives zoom-lens geometry from the default display size: the constructor fills p with the
 * display size, sizes mRect to the full display, places two lens centres near the top corners, and
 * sets RADIUS. setCoordinates stores the current touch position. setRectangle must run first,
 * because it is the step that fills p, which the later steps read.
 */
package de.velrovan.com.photoapp.Graphical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

public class MagnifyingGlass {

    private Path mPath;
    public  int RADIUS;
    public Rect mRect;
    public int mCurrentX, mCurrentY;
    public Context context;
    public Point mCenter;
    public Point mCenter2;
    public Point p;
    public Bitmap bitmap;

    public MagnifyingGlass(Context context, Bitmap bitmap) {
        mPath = new Path();
        this.context = context;
        setRectangle();
        determineCenterOfCircles();
        addCircleToPath();
        this.bitmap = bitmap;
    }

    public void setCoordinates(int mCurrentX, int mCurrentY) {
        this.mCurrentX = mCurrentX;
        this.mCurrentY = mCurrentY;
    }

    private void determineCenterOfCircles() {
        // Centres mirror across the width; on a 1080x1920 display, mCenter is (194,215) and
        // mCenter2 is (886,215).
        mCenter = new Point((int)(p.x * 0.18), (int) (p.y * 0.112));
        mCenter2 = new Point(p.x - (int)(p.x * 0.18), (int) (p.y * 0.112));
    }

    private void addCircleToPath() {
        // Radius is a sixth of display width, so 1080 pixels gives 180.
        RADIUS = p.x / 6;
        mPath.addCircle(mCenter.x, mCenter.y, RADIUS, Path.Direction.CW);
    }

    private void setRectangle() {
        mRect = new Rect();
        // Each getDisplaySize call replaces p with a new Point; the last one is kept.
        mRect.set(0, 0, getDisplaySize().x, getDisplaySize().y);
    }

    private Point getDisplaySize() {
        WindowManager mWindow = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindow.getDefaultDisplay();
        p = new Point(0, 0);
        mDisplay.getSize(p);
        return p;
    }

}
