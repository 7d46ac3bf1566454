/*
 * Finds the corner points of a document in an image with OpenCV and keeps the intermediate results
 * for later queries. getPoints(Mat) resets state through init and sets shared static tuning values
 * on LineGroup and AlgorithmsUtils. It then runs blur, Canny edges, dilation, Hough line finding
 * and the AlgorithmsUtils line and contour helpers on a half-size grayscale copy. detectDocument
 * sends a Bitmap down the same path. The getters without arguments return what the last
 * getPoints(Mat) call left in the fields, so they are null until that has run once.
 */
package de.velrovan.com.photoapp.DetectDocuments;

import android.graphics.Bitmap;

import de.velrovan.com.photoapp.DetectDocuments.Algorithms.AlgorithmsUtils;
import de.velrovan.com.photoapp.DetectDocuments.Algorithms.Line;
import de.velrovan.com.photoapp.DetectDocuments.Algorithms.LineGroup;
import de.velrovan.com.photoapp.DetectDocuments.Interfaces.IAllLines;
import de.velrovan.com.photoapp.DetectDocuments.Interfaces.ILargestSquare;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DetectDocuments implements ILargestSquare, IAllLines {
    private final long TIME_OUT = 10;
    Mat imgArray[];
    Mat orgImg;
    Mat processedImg;
    List<Line> lines;

    List<MatOfPoint> contours, linesContour, listContours;

    Point[] point;

    public DetectDocuments() {
    }

    @Override
    public List<MatOfPoint> getAllLines() {
        return linesContour;
    }

    @Override
    public Point[] getPoints() {
        return point;
    }

    @Override
    public Point[] getPoints(Mat openCVImg) {
        // Both fields hold the caller's Mat itself, so getProcessedImage returns the input object,
        // not a processed copy.
        this.orgImg = openCVImg;
        this.processedImg = openCVImg;
        // Must run first: it gives point four null entries and empties the lists the loop appends
        // to, so results from an earlier call do not carry into this one.
        init();

        // These are static fields, so the values are set again on every call and also apply to
        // every other user of LineGroup and AlgorithmsUtils.
        LineGroup.MAX_DISTANCE = 15;
        AlgorithmsUtils.PERIMETER_PROCENT = 0.85;
        AlgorithmsUtils.MIN_ANGLE = 80;
        AlgorithmsUtils.MAX_ANGLE = 100;
        AlgorithmsUtils.QUALITIES_WEIGHTS = new double[]{1, 3, 2};

        // Example: a 1000x750 input gives a 500x375 working image, and the same halved size goes
        // to findAllContours together with a factor of 2.0.
        int orgW = (int) openCVImg.cols(), orgH = (int) openCVImg.rows();
        // work on a half-size grayscale copy
        Size size = new Size(openCVImg.size().width / 2, openCVImg.size().height / 2);
        Mat imgEdge = new Mat(size,CvType.CV_8UC1);

        Imgproc.resize(openCVImg, imgEdge, new Size(orgW / 2.0, orgH / 2.0));
        Imgproc.cvtColor(imgEdge, imgEdge, Imgproc.COLOR_BGRA2GRAY);
        Mat dstMat = new Mat(size,CvType.CV_8UC1);
        // Median blur kernel sizes, tried in order: the 11 pass runs only if the 91 pass finds no
        // corner point.
        int[] blurImg = new int[]{91, 11};

        // The ten-second deadline is checked only before each pass, so a pass that has already
        // started always runs to the end.
        long endTime = System.currentTimeMillis() + (10 * 1000);

        for (int b : blurImg) {
            if (System.currentTimeMillis() > endTime){ // timeout
                point = null;
                break;
            }

            Imgproc.medianBlur(imgEdge, dstMat, b);
            Imgproc.Canny(dstMat, dstMat, 8, 12);
            Imgproc.dilate(dstMat, dstMat, new Mat(), new Point(-1, -1), 1);
            Imgproc.HoughLinesP(dstMat,dstMat, 1.0, 0.05, 80, 100, 10);
            lines = AlgorithmsUtils.convertHoughLinesToLine(dstMat);
            List<LineGroup> groups = AlgorithmsUtils.groupLines(lines);
            List<Line> regressionSegments = AlgorithmsUtils.calculateFitLine(groups);
            regressionSegments = AlgorithmsUtils.filterEdgeSegments(regressionSegments, orgW, orgH);

            // Each fitted segment is stored as a two-point contour for getAllLines, and segments
            // from both passes collect in the same list.
            for (Line l : regressionSegments) {
                linesContour.add(new MatOfPoint(new Point(l.x1, l.y1), new Point(l.x2, l.y2)));
            }

            List<Integer> direction = new ArrayList<>();

            contours = AlgorithmsUtils.findAllContours(regressionSegments, direction, new Size(
                    orgW / 2.0, orgH / 2.0), 2.0);

            if (contours.size() > 0) {
                // findAllContours fills direction, and its first entry is used as the index of the
                // chosen contour in contours.
                MatOfPoint p = contours.get(direction.get(0));
                point = p.toArray();
            }
            // point[0] stays null from init unless a contour was picked, so a first pass that
            // finds one skips the second kernel.
            if (point[0] != null){
                break;
            }
        }
        return point;
    }

    @Override
    public List<MatOfPoint> getSquare() {
        return contours;
    }

    @Override
    public Mat getProcessedImage() {
        return processedImg;
    }


    /**
     * Copies the bitmap into a mutable ARGB_8888 bitmap so bitmapToMat gets a format it supports,
     * leaves the caller's bitmap untouched, then runs the full detection.
     */
    public Point[] detectDocument(Bitmap mBitmap) {
        Bitmap bmp32 = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Mat bmpMat = new Mat();
        Utils.bitmapToMat(bmp32, bmpMat);
        return getPoints(bmpMat);
    }


    private void init() {
        point = new Point[4];
        contours = new ArrayList<>();
        lines = new ArrayList<>();
        linesContour = new ArrayList<>();
        imgArray = new Mat[10];
    }
}
