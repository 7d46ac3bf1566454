/*
 * Converts {x, y} arrays into OpenCV Points, keeping their order.
 */
package de.velrovan.com.photoapp.DetectDocuments.Algorithms;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class Util {
	
	public static List<Point> pointDoubleToOCV(List<double[]> points) {
		List<Point> pts = new ArrayList<Point>();
		
		for(double[] p:points)
			pts.add(new Point(p[0], p[1]));
		
		return pts;
	}

}
