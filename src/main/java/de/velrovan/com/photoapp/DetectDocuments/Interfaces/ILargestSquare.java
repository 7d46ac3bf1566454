package de.velrovan.com.photoapp.DetectDocuments.Interfaces;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

/**
 * Interface which has all methods that a SquareDetector class has to implement
 *
 */
public interface ILargestSquare {

    /**
     * Method to return a list where the largest square is saved(only one square is saved here)
     * @return list where largest square is saved
     */
    List<MatOfPoint> getSquare();

    /**
     * Method to return the corner points of the largest square(only points of one square
     * are saved in the resulted array) from another input image
     * @param targetImage
     * @return array with the corner points
     */
    Point[] getPoints(Mat targetImage);

    /**
     * Method to return the corner points of the largest square(only points of one square
     * are saved in the resulted array)
     * @return array with the corner points
     */
    Point[] getPoints();

    /**
     * Method to return the processed image
     * @return processed Mat image
     */
    Mat getProcessedImage();
}
