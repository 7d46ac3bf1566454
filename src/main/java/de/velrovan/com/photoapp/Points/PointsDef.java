/*
 * The getters and setters read and write the fields of the Point that was passed in, not a copy.
 * The touch rectangle is held separately: nothing here moves it along with the point, and setRect
 * replaces it as a whole.
 */
package de.velrovan.com.photoapp.Points;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One corner of the crop rectangle: its point, its touch area and its id. The point is shared by
 * reference, so moving it here moves the corner that CropRectangle draws.
 */
public class PointsDef {

    private Point mPoint;
    private Rect mRect;
    private int mID;

    public PointsDef(Point point, Rect rect, int id) {
        mPoint = point;
        mRect = rect;
        mID = id;
    }

    public int getX() {
        return mPoint.x;
    }

    public int getY() {
        return mPoint.y;
    }

    public void setX(int x) {
        mPoint.x = x;
    }

    public void setY(int y) {
        mPoint.y = y;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect rect) {
        mRect = rect;
    }

    public int getID() {
        return mID;
    }
}
