/*
 * Turns detected line segments into scored candidate document outlines. The methods chain by type.
 * convertHoughLinesToLine and filterEdgeSegments produce and prune Line lists. groupLines clusters
 * near-collinear lines into LineGroups, and calculateFitLine replaces each group by one fitted
 * segment. findAllContours then tries sets of four segments as the sides of a quadrilateral and
 * scores each accepted one. The public static thresholds are mutable shared values read at call
 * time, so changing one affects every later call.
 */
package de.velrovan.com.photoapp.DetectDocuments.Algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class AlgorithmsUtils {
	/**
	 * Minimum value of the weighted area score in findAllContours. Since that score is 4 times the
	 * area ratio, 0.10 rejects quadrilaterals covering less than 2.5% of the image.
	 */
	public static double MIN_AREA_IN_PERCENT = 0.10;
	
	/**
	 * Distance in pixels that each endpoint of a segment must keep from every image border to
	 * survive filterEdgeSegments.
	 */
	public static double EDGE_MARGIN = 20;
	/**
	 * Direction components of a fitted line at or below this magnitude are not used for clipping
	 * in calculateFitLine, since dividing by them would give huge or infinite parameters.
	 */
	public static double MINIMUM_VECTOR_SIZE = 0.2;
	/**
	 * ANGLE_ACC and RADIUS_ACC are passed to Imgproc.fitLine as its angle (aeps) and radius (reps)
	 * accuracies.
	 */
	public static double ANGLE_ACC = 0.01;
	public static double RADIUS_ACC = 0.01;
	/**
	 * Each corner angle of a candidate quadrilateral must lie strictly between MIN_ANGLE and
	 * MAX_ANGLE degrees.
	 */
	public static double MIN_ANGLE = 55;
	public static double MAX_ANGLE = 125;
	public static double PERIMETER_PROCENT=0.6;
	/**
	 * Weights of the perimeter-coverage, area and angle scores, in that order, which are summed
	 * into a candidate's quality.
	 */
	public static double[] QUALITIES_WEIGHTS = {1, 4, 3};
	
	AlgorithmsUtils() {}
	
	/**
	 * Law of cosines: a is the distance from the corner pt1 to pt3, b the side opposite the
	 * corner, and c the distance from pt1 to pt2, giving the angle at pt1 in degrees, 0 to 180.
	 * For pt3=(1,0), pt1=(0,0), pt2=(0,1): a=1, c=1, b=√2, cos=(1+1-2)/2=0, so 90.
	 */
	public static double angleInDeg(double[] pt3, double[] pt1, double[] pt2) { // second argument is the corner
	    double a = Math.sqrt((pt1[0] - pt3[0]) * (pt1[0] - pt3[0]) + (pt1[1] - pt3[1]) * (pt1[1] - pt3[1]));
	    double b = Math.sqrt((pt3[0] - pt2[0]) * (pt3[0] - pt2[0]) + (pt3[1] - pt2[1]) * (pt3[1] - pt2[1]));
	    double c = Math.sqrt((pt1[0] - pt2[0]) * (pt1[0] - pt2[0]) + (pt1[1] - pt2[1]) * (pt1[1] - pt2[1]));
	    
	    return Math.toDegrees(Math.acos((c*c + a*a - b*b) / (2 * c * a)));
	}

	/**
	 * Returns the absolute cosine of the angle at pt0 between pt1 and pt2, so 0 for a right angle
	 * and 1 for collinear points; acute and obtuse angles are not told apart.
	 */
	@Deprecated
	public static double angle(double[] pt1, double[] pt2, double[] pt0) {
		double dx1 = pt1[0] - pt0[0];
		double dy1 = pt1[1] - pt0[1];
		double dx2 = pt2[0] - pt0[0];
		double dy2 = pt2[1] - pt0[1];
		return Math.abs((dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2)));
	}

	/**
	 * Greedy first-fit clustering: each line joins the first existing group whose add accepts it,
	 * otherwise it seeds a new group. The result depends on input order, because a group's average
	 * line shifts as lines join.
	 */
	public static List<LineGroup> groupLines(List<Line> lines) {
		List<LineGroup> lineGroups = new ArrayList<LineGroup>();

		for (Line l : lines) {
			boolean isInGroup = false;

			for (LineGroup group : lineGroups) {
				if (group.add(l)) {
					isInGroup = true;
					break;
				}
			}

			if (!isInGroup)
				lineGroups.add(new LineGroup(l));
		}

		return lineGroups;
	}
	
	/**
	 * True only for points strictly inside the image; a point with x equal to 0 or cols counts as
	 * outside.
	 */
	public static boolean isVisible(Point intersectionPoint, int cols, int rows) {
		return !(intersectionPoint.x <= 0) && !(intersectionPoint.y <= 0) &&
				!(intersectionPoint.x >= cols) && !(intersectionPoint.y >= rows);
	}
	
	/**
	 * Coordinates are truncated toward zero before the test, so x=0.7 becomes 0 and is treated as
	 * outside.
	 */
	public static boolean isVisibleOCV(double[] intersectionPoint, int cols, int rows) {
		return isVisible(new Point((int)intersectionPoint[0], (int)intersectionPoint[1]), cols, rows);
	}
	
	/**
	 * Keeps a segment only if both endpoints are more than EDGE_MARGIN from all four borders,
	 * dropping lines that run along or end at the frame.
	 */
	public static List<Line> filterEdgeSegments(List<Line> regressionSegments, int cols, int rows) {
		List<Line> filteredLines = new ArrayList<Line>();
		for (Line l : regressionSegments) {
			if (l.x1 > EDGE_MARGIN && l.y1 > EDGE_MARGIN && Math.abs(l.x1 - cols) > EDGE_MARGIN && Math.abs(l.y1 - rows) > EDGE_MARGIN
					&& l.x2 > EDGE_MARGIN && l.y2 > EDGE_MARGIN && Math.abs(l.x2 - cols) > EDGE_MARGIN && Math.abs(l.y2 - rows) > EDGE_MARGIN)
				filteredLines.add(l);
		}
		return filteredLines;
	}

	public static boolean isInRange(double angle) {
		return MIN_ANGLE < angle && angle < MAX_ANGLE;
	}

	/**
	 * Replaces each group by one segment: a least-squares (L2) line is fitted through all
	 * endpoints of the group's lines and then clipped to the axis-aligned bounding box of those
	 * points.
	 */
	public static List<Line> calculateFitLine(List<LineGroup> lineGropus) {
		ArrayList<Line> lines1 = new ArrayList<Line>();
		for (LineGroup lg : lineGropus) {
			List<Point> points = Util.pointDoubleToOCV(lg.getPoints());
			// fitLine takes an N×2 float matrix, one point per row.
			Mat ocvPoints = new Mat(points.size(), 2, CvType.CV_32F);
			for(int p = 0; p < points.size(); ++p) {
				ocvPoints.put(p, 0, new double[]{points.get(p).x});
				ocvPoints.put(p, 1, new double[]{points.get(p).y});
			}
			
			Mat ocvLine = new Mat();
			
			Imgproc.fitLine(ocvPoints, ocvLine, Imgproc.CV_DIST_L2, 0, RADIUS_ACC, ANGLE_ACC);
			
			// clip the fitted line to the bounding box of the group's points
		    Line boundingBox = getBoundingBox(points);
		    
		    // For 2D input fitLine yields four values: a unit direction (vx, vy) followed by a
		    // point (x, y) on the line.
		    double vx = ocvLine.get(0, 0)[0];
		    double vy = ocvLine.get(1, 0)[0];
		    double x = ocvLine.get(2, 0)[0];
		    double y = ocvLine.get(3, 0)[0];
		   
		    double tminx, tmaxx;
		    // These are the parameters t at which x + t·vx reaches the box's left and right sides;
		    // for a near-zero vx that axis is left unconstrained. As the direction is a unit
		    // vector, at least one component exceeds 0.707 and so bounds the segment.
		    if (Math.abs(vx) > MINIMUM_VECTOR_SIZE) {
			    tminx =  ((boundingBox.get1()[0] - x) / vx);
			    tmaxx =  ((boundingBox.get2()[0] - x) / vx);
		    } else {
		    	tminx = Double.NEGATIVE_INFINITY;
		    	tmaxx = Double.POSITIVE_INFINITY;
		    }
		    
		    double tminy, tmaxy;
		    if (Math.abs(vy) > MINIMUM_VECTOR_SIZE) {
			    tminy =  ((boundingBox.get1()[1] - y) / vy);
			    tmaxy =  ((boundingBox.get2()[1] - y) / vy);
		    } else {
		    	tminy = Double.NEGATIVE_INFINITY;
		    	tmaxy = Double.POSITIVE_INFINITY;
		    }
		    
		    // After sorting, t[1] and t[2] bound the overlap of the x and y intervals, whatever
		    // the sign of the direction. Example: a horizontal fit with vy=0 gives {-∞, tminx,
		    // tmaxx, +∞}, so the segment spans exactly the box's x-range.
		    double[] t = {tminx, tminy, tmaxx, tmaxy};
		    Arrays.sort(t);

		    double x1 = x +  t[1] * vx;
		    double y1 = y +  t[1] * vy;
		    double x2 = x +  t[2] * vx;
		    double y2 = y +  t[2] * vy;
		    
		    Line segment = new Line(x1, y1, x2, y2);
		    
		    lines1.add(segment);
		}
		
		return lines1;
	}
	
	/**
	 * Returns the box as a Line from (xmin, ymin) to (xmax, ymax). The list must be non-empty,
	 * which holds for groups since each holds at least one line and so two points.
	 */
	private static Line getBoundingBox(List<Point> points) {
		double xmin, xmax, ymin, ymax;
		xmin = xmax = points.get(0).x;
		ymin = ymax = points.get(0).y;
		for (Point p: points) {
			if (p.x < xmin)
				xmin = p.x;
			if (p.y < ymin)
				ymin = p.y;
			
			if (p.x > xmax)
				xmax = p.x;
			if (p.y > ymax)
				ymax = p.y;
		}
		return new Line(xmin, ymin, xmax, ymax);
	}

	/**
	 * Reads each matrix element as x1, y1, x2, y2, the layout Imgproc.HoughLinesP produces, so
	 * every element must carry at least four values.
	 */
	public static List<Line> convertHoughLinesToLine(Mat lines) {
		List<Line> linesList = new ArrayList<Line>();
		
		for (int i = 0; i < lines.rows(); i++) {
			StringBuilder str = new StringBuilder();
			for (int j = 0; j < lines.cols(); j++) {
				str.append("[");
				for (double d : lines.get(i,j)) {
					str.append(String.format("%.2f ", (float)d));
				}
				str.append("] ");

				double[] d = lines.get(i,j);
				linesList.add(new Line(d[0], d[1], d[2], d[3]));
			}
		}

		return linesList;
	}

	/**
	 * Tries every set of four segments, in three cyclic side orders, as a quadrilateral and
	 * returns each accepted one with its corners multiplied by scale. At most one contour is kept
	 * per set. The index of the best-scoring contour in the returned list is appended to
	 * permieters; if nothing passes, 0 is appended and the list is empty. The search is O(n^4), so
	 * it stops once the 10-second deadline passes.
	 */
	public static List<MatOfPoint> findAllContours(List<Line> segments, List<Integer> permieters, Size dim, double scale) {
		long end = System.currentTimeMillis() + 1000 * 10; 
		
		int cols = (int) dim.width;
		int rows = (int) dim.height;
		
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		int contourIndex = 0, bestContourIndex = 0;
		double bestQuality = 0;
		for (int l1i=0; l1i < segments.size() && System.currentTimeMillis() < end; ++l1i)
			for (int l2i=l1i+1; l2i < segments.size() && System.currentTimeMillis() < end; ++l2i)
				for (int l3i=l2i+1; l3i < segments.size() && System.currentTimeMillis() < end; ++l3i)
					for (int l4i=l3i+1; l4i < segments.size(); ++l4i) {
						// the distinct cyclic orders in which four lines can bound a quadrilateral
						int[][] allPossiblePerms = {{0,1,2,3},{0,1,3,2},{0,2,1,3}};
						
						Line[] l = new Line[4];
						l[0] = segments.get(l1i);
						l[1] = segments.get(l2i);
						l[2] = segments.get(l3i);
						l[3] = segments.get(l4i);
						
						if (System.currentTimeMillis() >= end)
							break;
						
						for (int[] perm: allPossiblePerms) {
							if (System.currentTimeMillis() >= end)
								break;
						
							double[] p1 = l[perm[0]].intersection(l[perm[1]]);
							if (p1 == null)
								continue;
							// Each corner must lie strictly inside the image and must not fall in
							// the interior of either segment. hasPointT is true for a point inside
							// a segment's box yet farther than 5% of its length from both
							// endpoints, meaning the lines cross rather than meet near their ends.
							boolean isVisible = AlgorithmsUtils.isVisibleOCV(p1, cols, rows);
							boolean isOnLine1 = l[perm[0]].hasPointT(p1);
							boolean isOnLine2 = l[perm[1]].hasPointT(p1);
							if (p1 == null || !isVisible || isOnLine1 || isOnLine2)
								continue;
							
							double[] p2 = l[perm[1]].intersection(l[perm[2]]);
							if (p2 == null)
								continue;
							isVisible = AlgorithmsUtils.isVisibleOCV(p2, cols, rows);
							isOnLine1 = l[perm[1]].hasPointT(p2);
							isOnLine2 = l[perm[2]].hasPointT(p2);
							if (p2 == null || !isVisible || isOnLine1 || isOnLine2)
								continue;
							
							double[] p3 = l[perm[2]].intersection(l[perm[3]]);
							if (p3 == null)
								continue;
							isVisible = AlgorithmsUtils.isVisibleOCV(p3, cols, rows);
							isOnLine1 = l[perm[2]].hasPointT(p3);
							isOnLine2 = l[perm[3]].hasPointT(p3);
							if (p3 == null || !isVisible || isOnLine1 || isOnLine2)
								continue;
							
							double[] p4 = l[perm[3]].intersection(l[perm[0]]);
							if (p4 == null)
								continue;
							isVisible = AlgorithmsUtils.isVisibleOCV(p4, cols, rows);
							isOnLine1 = l[perm[3]].hasPointT(p4);
							isOnLine2 = l[perm[0]].hasPointT(p4);
							if (p4 == null || !isVisible || isOnLine1 || isOnLine2)
								continue;
							
							// The diagonals p1–p3 and p2–p4 cross within both their bounding boxes
							// only when the corners form a convex quadrilateral in cyclic order,
							// so self-intersecting orders fail here.
							Line diag1 = new Line(p1[0],p1[1],p3[0],p3[1]);
							Line diag2 = new Line(p2[0],p2[1],p4[0],p4[1]);
							
							double[] point = diag1.intersection(diag2);
							if (diag1.hasPoint(point) && diag2.hasPoint(point)) {
								// check are correctly positioned, and all the intersections are within segments
								if (l[perm[1]].isBetweenT(p1, p2) && l[perm[2]].isBetweenT(p2, p3) && 
										l[perm[3]].isBetweenT(p3, p4) && l[perm[0]].isBetweenT(p4, p1)) {
									
									// Each corner angle must lie in (55, 125). It is folded to
									// min(angle, 180-angle), divided by 90 and multiplied in, so
									// four right angles give 1, and corners of 60 and 120 give
									// (60/90)^4 ≈ 0.198. A corner out of range abandons this order
									// and tries the next permutation.
									double angle = angleInDeg(p1, p2, p3);
									double angleQuality = 1;
									if (isInRange(angle)) {
										if (angle > 90)
											angle = 180 - angle;
										
										angleQuality *= angle / 90;
									} else 
										continue;
									
									angle = angleInDeg(p2, p3, p4);
									if (isInRange(angle)) {
										if (angle > 90)
											angle = 180 - angle;
										
										angleQuality *= angle / 90;
									} else 
										continue;
									
									angle = angleInDeg(p3, p4, p1);
									if (isInRange(angle)) {
										if (angle > 90)
											angle = 180 - angle;
										
										angleQuality *= angle / 90;
									} else 
										continue;
									
									angle = angleInDeg(p4, p1, p2);
									if (isInRange(angle)) {
										if (angle > 90)
											angle = 180 - angle;
										
										angleQuality *= angle / 90;
									} else 
										continue;

									
									angleQuality *= QUALITIES_WEIGHTS[2];

									// Corners are rescaled here, so the segments may come from a
									// resized image while the contour uses the full-size
									// coordinates.
									Point pp1= new Point(p1[0]*scale, p1[1]*scale);
									Point pp2= new Point(p2[0]*scale, p2[1]*scale);
									Point pp3= new Point(p3[0]*scale, p3[1]*scale);
									Point pp4= new Point(p4[0]*scale, p4[1]*scale);
									
									// The first corner is repeated to close the polygon.
									MatOfPoint square = new MatOfPoint(pp1,pp2,pp3,pp4,pp1);
									
									double squareArea = Imgproc.contourArea(new MatOfPoint2f(pp1, pp2, pp3, pp4, pp1));

									// Image area is scaled the same way, so the area ratio does
									// not depend on scale. Example: a quadrilateral covering 30%
									// of the image scores 4×0.3 = 1.2.
									double imageArea = cols * rows * scale * scale;
									double areaQuality = QUALITIES_WEIGHTS[1] * squareArea / imageArea;
									if (areaQuality < MIN_AREA_IN_PERCENT)
										continue;
									
									// Perimeter score: the summed lengths of the four segments,
									// rescaled, over the closed polygon's perimeter, close to 1
									// when the segments cover the sides fully.
									double contourMaxPerimeter = Imgproc.arcLength(new MatOfPoint2f(pp1, pp2, pp3, pp4, pp1), true);
									double contourSegmentedPerimeter = 0;
									contourSegmentedPerimeter += l[0].getNorm();
									contourSegmentedPerimeter += l[1].getNorm();
									contourSegmentedPerimeter += l[2].getNorm();
									contourSegmentedPerimeter += l[3].getNorm();
								
									double currentQuality = QUALITIES_WEIGHTS[0] * contourSegmentedPerimeter * scale / contourMaxPerimeter + areaQuality + angleQuality;
									// Only a strictly higher score replaces the best, so on ties
									// the earlier contour keeps the index.
									if (bestQuality < currentQuality) {
										bestQuality = currentQuality;
										bestContourIndex = contourIndex;
									}
									
									contours.add(square);
									
									contourIndex++;
									// Leaves the permutation loop so that one set of four segments
									// yields at most one contour.
									break;
								} else
									continue;
							}  else
								continue;
						}
						
					}
		
		permieters.add(bestContourIndex);
		return contours;
	}
}
