package de.velrovan.com.photoapp.DetectDocuments.Interfaces;

import java.util.List;

import org.opencv.core.MatOfPoint;

/**
 * Interface which has all methods that a line detector class has to implement
 *
 */
public interface IAllLines {

    /**
     * Method to return a list of all lines
     * @return list of all lines
     */
    List<MatOfPoint> getAllLines();

}
