package de.velrovan.com.photoapp.ImageProcessing;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * contains all Openc Cv operations
 */

public class OpenCVProcessing {

    /**
     * get Length of the 2D vector
     * @param x1 X of first point
     * @param y1 Y of first point
     * @param x2 X of second point
     * @param y2 Y of second point
     * @return double representing the desired length
     */
    private static double getLineLength(double x1, double y1, double x2, double y2){
        double deltaX = x1-x2;
        double deltaY = y1-y2;
        // This is the Euclidean distance; (0,0) to (3,4) gives 5.
        return Math.sqrt(deltaX*deltaX + deltaY*deltaY);
    }

    /**
     * allow to calculate and apply Keystone on the input image
     * @param orgImg Original Mat
     * @param point points of the rectangles
     */
    public static void keystoneImage(Mat orgImg, Point[] point){
        Point [] points4 = new Point[4];
        double l1,l2,l3,l4,width,height;
        Mat correctionMatrix;

        // get the length of each side of the shape
        l1 = getLineLength(point[0].x,point[0].y,point[1].x,point[1].y);
        l2 = getLineLength(point[1].x,point[1].y,point[2].x,point[2].y);
        l3 = getLineLength(point[2].x,point[2].y,point[3].x,point[3].y);
        l4 = getLineLength(point[3].x,point[3].y,point[0].x,point[0].y);

        // get average width and height
        width = (l1+l3)/2;
        height = (l2+l4)/2;

        // define the desired output width and height
        double ratio = 1654/width;
        double potentialWidth = 1654;
        double potentialHeight = height*ratio;

        // source positions of the points
        points4[0] = new Point(point[0].x,point[0].y);
        points4[1] = new Point(point[1].x,point[1].y);
        points4[2] = new Point(point[2].x,point[2].y);
        points4[3] = new Point(point[3].x,point[3].y);

        // final desired positions of the points
        Point[] quadPts4 = new Point[4];
        // Source index i maps to corner i here, so the input must be ordered upper left, upper
        // right, lower right, lower left, or the output is mirrored or distorted.
        quadPts4[0] = new Point(0,0);
        quadPts4[3] = new Point(0,potentialHeight);
        quadPts4[2] = new Point(potentialWidth,potentialHeight);
        quadPts4[1] = new Point(potentialWidth,0);

        // get the image correction transformation mat and apply it to original image
        correctionMatrix = Imgproc.getPerspectiveTransform(new MatOfPoint2f(points4), new MatOfPoint2f(quadPts4));
        // orgImg is both source and destination, so the caller's Mat is replaced by the warped
        // image of potentialWidth by potentialHeight.
        Imgproc.warpPerspective(orgImg,orgImg,correctionMatrix,new Size(potentialWidth,potentialHeight));

    }

    /**
     * Apply Binarization algorithm on the mat input image
     * @param mMat input mat
     * @return input mat Binarized
     */
    public static Mat binarize(Mat mMat){

        int maxValue = 255;
        int adaptMethod = Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C;
        int thresholdMode = Imgproc.THRESH_BINARY;
        // Adaptive thresholding needs an odd block size above 1. Each pixel becomes 255 if it is
        // above the Gaussian-weighted mean of its 81x81 neighbourhood minus c, and 0 otherwise.
        int blockSize = 81;
        double c = 7;


        // This works in place: the input Mat is overwritten and the same object is returned, so
        // callers may ignore the return value.
        Imgproc.cvtColor(mMat, mMat, Imgproc.COLOR_BGRA2GRAY);
        Imgproc.adaptiveThreshold(mMat, mMat, maxValue, adaptMethod, thresholdMode, blockSize, c);

        return mMat;
    }
}
