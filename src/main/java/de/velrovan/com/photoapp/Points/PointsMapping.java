package de.velrovan.com.photoapp.Points;

import android.graphics.Point;

import java.util.ArrayList;

public class PointsMapping {

    private static PointsMapping pointsMapping;
    /**
     * The instance is created on the first call, and later calls return the same instance.
     */
    public static PointsMapping getInstance(){
        if (pointsMapping == null) {
            pointsMapping = new PointsMapping();
            return pointsMapping;
        }
        else
            return pointsMapping;
    }

    private PointsMapping(){

    }

    /**
     *  force the points passed as argument into {Upper Left; Upper Right; Down Right; Down Left}
     * @param pointsArray ArrayList representing the points to be processed
     * @return Ordered points
     */
    public ArrayList<Point> OrderPoints(ArrayList<Point> pointsArray){
        // This tries all 24 orderings of indices 0 to 3. An ordering fits when a is above d, b
        // above c, d left of c and a left of b, that is, a and b form the upper pair and d and c
        // the lower pair. The first fit wins. At least four points are needed, and only indices 0
        // to 3 are read or rewritten. If no ordering fits, the list comes back unchanged.
        for (int a=0;a<4;a++)
            for (int b=0;b<4;b++)
                if (a!=b)
                    for (int c=0;c<4;c++)
                        if ((c!=a)&&(c!=b))
                            for (int d=0;d<4;d++)
                                if ((d!=a)&&(d!=b)&&(d!=c)){

                                    if ((pointsArray.get(a).y<pointsArray.get(d).y)&&(pointsArray.get(b).y<pointsArray.get(c).y)&&(pointsArray.get(d).x<pointsArray.get(c).x)&&(pointsArray.get(a).x<pointsArray.get(b).x))
                                    {
                                        // If a lies below c, the order is shifted to start at b
                                        // (b, c, d, a). If b lies below d, it is shifted to start
                                        // at d (d, a, b, c). Otherwise a, b, c, d is kept.
                                        if (pointsArray.get(a).y>pointsArray.get(c).y)
                                        {
                                            // The argument list itself is rewritten and returned,
                                            // not a new list.
                                            pointsArray = addOrderedPointsToArray(pointsArray,b, c, d, a);

                                            return pointsArray;
                                        }
                                        if (pointsArray.get(b).y>pointsArray.get(d).y)
                                        {
                                            pointsArray = addOrderedPointsToArray(pointsArray,d, a, b, c);

                                            return pointsArray;
                                        }
                                            pointsArray = addOrderedPointsToArray(pointsArray,a, b, c, d);

                                        return pointsArray;

                                    }
                                }
        return pointsArray;
    }

    /**
     * calcuate mapping from the Compressed Photo to the original One and get real coordinates of the points in the uncompressed picture
     * @param pointsArray ArrayList representing the points to be processed
     * @param sampleSize int representing the sample size of the picture (divide factor)
     * @param rotation int representing the rotation applied to the picture
     * @return mapped points
     */
    public ArrayList<Point> mapPointsResizedToStored(ArrayList<Point> pointsArray, int sampleSize, int rotation){

        // OrderPoints rewrites the argument list, and A to D are then mutated, so the caller's
        // list also ends up holding the scaled points. The points are fresh copies only when an
        // ordering was found; otherwise the caller's own Point objects change.
        pointsArray = OrderPoints(pointsArray);
        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        //get coordinates on the stored picture
        A.set(A.x*sampleSize,A.y*sampleSize);
        B.set(B.x*sampleSize,B.y*sampleSize);
        C.set(C.x*sampleSize,C.y*sampleSize);
        D.set(D.x*sampleSize,D.y*sampleSize);
        ArrayList<Point> finalPointsArray = new ArrayList<>();
        finalPointsArray = addPointsToArray(finalPointsArray,A,B,C,D);

        return finalPointsArray;
    }

    /**
     * map points from displayed to resized
     * @param pointsArray ArrayList representing the points to be processed
     * @param factorValue float representing the scale factor
     * @return mapped points
     */
    public ArrayList<Point> mapPointsDisplayedToResized(ArrayList<Point> pointsArray, float factorValue){

        pointsArray = OrderPoints(pointsArray);
        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        //get coordinates on the resized picture
        A.set((int)(A.x*factorValue),(int)(A.y*factorValue));
        B.set((int)(B.x*factorValue),(int)(B.y*factorValue));
        C.set((int)(C.x*factorValue),(int)(C.y*factorValue));
        D.set((int)(D.x*factorValue),(int)(D.y*factorValue));
        ArrayList<Point> finalPointsArray = new ArrayList<>();
        finalPointsArray = addPointsToArray(finalPointsArray,A,B,C,D);

        return finalPointsArray;
    }

    /**
     *  map points from resized (compressed) to displayed
     * @param pointsArray ArrayList representing the points to be processed
     * @param factorValue float representing the scale factor
     * @return mapped points
     */
    public ArrayList<Point> mapPointsResizedToDisplay(ArrayList<Point> pointsArray, float factorValue){

        pointsArray = OrderPoints(pointsArray);
        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        //get coordinates on the displayed picture
        A.set((int)(A.x/factorValue),(int)(A.y/factorValue));
        B.set((int)(B.x/factorValue),(int)(B.y/factorValue));
        C.set((int)(C.x/factorValue),(int)(C.y/factorValue));
        D.set((int)(D.x/factorValue),(int)(D.y/factorValue));
        ArrayList<Point> finalPointsArray = new ArrayList<>();
        finalPointsArray = addPointsToArray(finalPointsArray,A,B,C,D);

        return finalPointsArray;
    }

    /**
     * map Points from displayed to stored (uncompressed)
     * @param pointsArray ArrayList representing the points to be processed
     * @param factorValue float representing the scale factor
     * @param sampleSize int representing the sample size of the picture (divide factor)
     * @return mapped points
     */
    public ArrayList<Point> mapPointDisplayedToStored(ArrayList<Point> pointsArray, float factorValue, int sampleSize){
        pointsArray = OrderPoints(pointsArray);

        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        // Both factors are combined before a single truncation, which can differ from chaining the
        // two mappings. With factor 0.5 and sampleSize 4, x=101 becomes 202 here, but 50 and then
        // 200 when going through the resized step.
        float factorvalueSum = factorValue*sampleSize;
        //get coordinates on the stored picture
        A.set((int)(A.x*factorvalueSum),(int)(A.y*factorvalueSum));
        B.set((int)(B.x*factorvalueSum),(int)(B.y*factorvalueSum));
        C.set((int)(C.x*factorvalueSum),(int)(C.y*factorvalueSum));
        D.set((int)(D.x*factorvalueSum),(int)(D.y*factorvalueSum));
        ArrayList<Point> finalPointsArray = new ArrayList<>();
        finalPointsArray = addPointsToArray(finalPointsArray,A,B,C,D);
        return finalPointsArray;
    }

    /**
     *  map a point from displayed to resized
     * @param point Point to be processed
     * @param factorValue float representing the scale factor
     * @return mapped point
     */
    public Point mapPointDisplayedToResized(Point point, float factorValue){
        // Unlike the list methods, this does not reorder and leaves the input point untouched.
        Point finalPoint = new Point();
        finalPoint.set((int)(point.x*factorValue),(int)(point.y*factorValue));
        return finalPoint;
    }


    /**
     * Convert OpenCV Points to android.points
     * @param mPoint Contains the Points
     * @return Points
     */
    public ArrayList<Point> convertOCVPointsToPoints(org.opencv.core.Point[] mPoint){
        ArrayList<Point> convertedArray = new ArrayList<Point>();
        int i=0;
        // At most the first four points are kept, with each coordinate truncated toward zero: 12.9
        // becomes 12 and -0.5 becomes 0.
        for (org.opencv.core.Point point: mPoint) {
            if (i<4){
                convertedArray.add(convertOCVPointToPoint(point));
                i++;
            }
        }

        return convertedArray;
    }

    /**
     * convert point openCV to android.point
     * @param mPoint Contains the Points
     * @return Points
     */
    private Point convertOCVPointToPoint(org.opencv.core.Point mPoint){
        Point finalPoint = new Point();
        finalPoint.set((int)mPoint.x,(int)mPoint.y);
        return finalPoint;
    }

    /**
     * add margin to the points
     * @param pointsArray Contains the Points
     * @param orientation int selecting the axis: 0 shifts y, otherwise x
     * @param margin int representing the margin to add
     * @return mapped Points
     */
    public ArrayList<Point> addMargin(ArrayList<Point> pointsArray,int orientation,int margin){
        pointsArray = OrderPoints(pointsArray);
        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        ArrayList<Point> finalArray = new ArrayList<>();

        // All four points shift by the same amount, in place. orientation 0 moves them along y,
        // and any other value along x. For example, margin 20 on y takes (5,10) to (5,30).
        if (orientation == 0){
            A.y+=margin;
            B.y+=margin;
            C.y+=margin;
            D.y+=margin;
            finalArray = addPointsToArray(finalArray,A,B,C,D);
        }
        else {
            A.x+= margin;
            B.x += margin;
            C.x += margin;
            D.x += margin;
            finalArray = addPointsToArray(finalArray,A,B,C,D);
        }
        return finalArray;
    }

    /**
     * remove margin from the Points of a specific amount
     * @param pointsArray Contains the Points
     * @param orientation int selecting the axis: 0 shifts y, otherwise x
     * @param margin int representing the margin to remove
     * @return mapped Points
     */
    public ArrayList<Point> subtractMargin(ArrayList<Point> pointsArray,int orientation,int margin){
        pointsArray = OrderPoints(pointsArray);
        Point A = pointsArray.get(0);
        Point B = pointsArray.get(1);
        Point C = pointsArray.get(2);
        Point D = pointsArray.get(3);

        ArrayList<Point> finalArray = new ArrayList<>();

        // This is the exact inverse of addMargin with the same orientation and margin.
        if (orientation == 0){
            A.y-=margin;
            B.y-=margin;
            C.y-=margin;
            D.y-=margin;
            finalArray = addPointsToArray(finalArray,A,B,C,D);
        }
        else {
            A.x-= margin;
            B.x -= margin;
            C.x -= margin;
            D.x -= margin;
            finalArray = addPointsToArray(finalArray,A,B,C,D);
        }
        return finalArray;
    }

    /**
     * convert 4 points to ArrayList<Points>
     * @param pointsArray Array
     * @param A first point
     * @param B second point
     * @param C third point
     * @param D fourth point
     * @return mapped Points
     */
    private ArrayList<Point> addPointsToArray(ArrayList<Point> pointsArray, Point A, Point B, Point C, Point D){    pointsArray.add(A);
        pointsArray.add(B);
        pointsArray.add(C);
        pointsArray.add(D);
        return pointsArray;
    }

    /**
     * insert points so that they are ordered into {Upper Left; Upper Right; Down Right; Down Left}
     * @param pointsArray Array
     * @param a index a
     * @param b index b
     * @param c index c
     * @param d index d
     * @return mapped ArrayList<Point>
     */
    private ArrayList<Point> addOrderedPointsToArray(ArrayList<Point> pointsArray,int a,int b,int c,int d){
        // Every point is read before any slot is written, since set(0, ...) could replace a point
        // still needed for a later slot. The copies are new objects, so later in-place scaling
        // leaves the caller's originals alone.
        Point A = new Point(pointsArray.get(a).x,pointsArray.get(a).y);
        Point B = new Point(pointsArray.get(b).x,pointsArray.get(b).y);
        Point C = new Point(pointsArray.get(c).x,pointsArray.get(c).y);
        Point D = new Point(pointsArray.get(d).x,pointsArray.get(d).y);

        pointsArray.set(0,A);
        pointsArray.set(1,B);
        pointsArray.set(2,C);
        pointsArray.set(3,D);
        return pointsArray;
    }
}
