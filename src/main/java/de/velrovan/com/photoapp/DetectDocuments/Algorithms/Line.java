/*
 * Holds a segment by its endpoints, together with derived slope–intercept and general-form (a·x +
 * b·y + c = 0) coefficients, in final fields. It supplies the geometric tests the contour search
 * uses: intersection of the infinite lines, bounding-box containment, ordering of points, and
 * endpoint matching within a tolerance proportional to the segment's length.
 */
package de.velrovan.com.photoapp.DetectDocuments.Algorithms;

public class Line {

	/**
	 * Fraction of this segment's length within which areEqualT counts two points as the same.
	 */
	public static double INTERSECTION_TOLLERANCE = 0.05;
	public final double x1;
	public final double y1; 
	public final double x2; 
	public final double y2; 
	final double slope;
	final double theta;
	final double intercept;
	
	public final double a; 
	public final double b; 
	public final double c; 
	
	

	public Line(double x1_, double y1_, double x2_, double y2_) {
		this.x1 = x1_;
		this.y1 = y1_;
		this.x2 = x2_;
		this.y2 = y2_;

		// Vertical segments get a denominator of 1 instead of 0, so slope stays finite and equals
		// y1-y2.
		if (x1 == x2)
			slope = (y1 - y2) / ((x1 - x2) + 1.);
		else
			slope = (y1 - y2) / (x1 - x2);

		theta = Math.atan(slope);

		intercept = y1 - slope * x1;
		
		// General form through both endpoints: substituting (x1, y1) or (x2, y2) into a·x + b·y +
		// c gives 0.
		a = y2 - y1;
		b = x1 - x2;
		c = x2 * y1  - x1 * y2;
	}

	/**
	 * Builds a line from {slope, intercept} alone. Its endpoints are all zero, so only slope,
	 * theta, intercept and a, b, c describe it.
	 */
	public Line(double[] l, double width, double height) {
		slope = l[0];
		theta = Math.atan(slope);

		intercept = l[1];

		x1 = 0;
		y1 = 0;
		x2 = 0;
		y2 = 0;
		
		a = slope;
		b = -1;
		c = intercept;
	}
	
	public Line(double slope, double intercept, int width, int height) {
		this(new double[] {slope, intercept}, width, height);
	}

	public Line(double[] p1, double[] p2) {
		this(p1[0], p1[1], p2[0], p2[1]);
	} 
	
	double getSlope() {
		return slope;
	}

	double getIntercept() {
		return intercept;
	}

	public double getTheta() {
		return theta;
	}

	@Override
	public String toString() {
		return String.format(
				"pts[%.0f; %.0f; %.0f; %.0f] Gen[%.1f %.1f %.1f] sti[%.2f %2f %.2f]",
				x1, y1, x2, y2, a, b, c, 
				slope, theta, intercept);
	}
	
	
	/**
	 * Intersects the two infinite lines through each segment's endpoints by the determinant
	 * formula and never returns null. For parallel lines the zero denominator yields infinite or
	 * NaN coordinates, which isVisibleOCV treats as outside the image.
	 */
	public double[] intersection(Line secondLine) {
		double[] intersection =  { 
				((x1*y2 - y1*x2)*(secondLine.x1 - secondLine.x2) 
				- (x1 -x2 )*(secondLine.x1*secondLine.y2 - secondLine.y1*secondLine.x2 ))/  
				((x1 -x2 )*(secondLine.y1 - secondLine.y2 ) - ((y1 - y2)*(secondLine.x1 - secondLine.x2 ))),
						((x1*y2 - y1*x2)*(secondLine.y1 -secondLine.y2 ) 
								- (y1 -y2)*(secondLine.x1*secondLine.y2 - secondLine.y1*secondLine.x2 ))/  
						((x1 -x2 )*(secondLine.y1 - secondLine.y2 ) - ((y1 - y2)*(secondLine.x1 - secondLine.x2 )))
		};
	
		return intersection;
	}
	
	/**
	 * True when the point is within the segment's box but not within tolerance of either endpoint.
	 */
	public boolean hasPointT(double[] intersection) {
		return this.hasPoint(intersection) &&
				!areEqualT(this.get1(), intersection) && !areEqualT(this.get2(), intersection);
	}
	
	/**
	 * Checks only the axis-aligned bounding box of the segment, not the distance to the line.
	 */
	public boolean hasPoint(double[] intersection) {
		boolean isOnX = (this.x1 <= intersection[0] &&  intersection[0] <= this.x2) || (this.x1 >= intersection[0] &&  intersection[0] >= this.x2);
		boolean isOnY = (this.y1 <= intersection[1] &&  intersection[1] <= this.y2) || (this.y1 >= intersection[1] &&  intersection[1] >= this.y2);
		
		return isOnX && isOnY;
	}
	
	public double getNorm() {
		double deltaX = this.x1 - this.x2;
		double deltaY = this.y1 - this.y2;
		return Math.sqrt(deltaX*deltaX + deltaY* deltaY);
	}
	
	public boolean isOrdered(double[] p1, double[] p, double[] p2) {
		boolean isX1ok =  (p1[0] <= p[0] &&  p[0] <= p2[0]) || (p1[0] >= p[0] &&  p[0] >= p2[0]);
		boolean isY1ok =  (p1[1] <= p[1] &&  p[1] <= p2[1]) || (p1[1] >= p[1] &&  p[1] >= p2[1]);
		return isX1ok && isY1ok;
	}
	
	/**
	 * True when both endpoints of this segment lie between p1 and p2 on each axis; an endpoint
	 * within tolerance of p1 or p2 also counts.
	 */
	public boolean isBetweenT(double[] p1, double[] p2) {
		boolean isOrdered1 = isOrderedT(p1 ,this.get1() ,p2);
		boolean isOrdered2 = isOrderedT(p1 ,this.get2() ,p2);
		return isOrdered1 && isOrdered2;
	}
	
	private boolean isOrderedT(double[] p1, double[] p2, double[] p3) {
		// a middle point that coincides with an end point within the tolerance counts as ordered
		if (areEqualT(p1, p2) || areEqualT(p2, p3))
			return true;
		
		return this.isOrdered(p1, p2 ,p3);
	}
	
	/**
	 * Example: for a segment 200 long the tolerance is 10, so points at most 10 apart count as
	 * equal.
	 */
	private boolean areEqualT(double[] p1, double[] p2) {
		double tollerance = this.getNorm() * INTERSECTION_TOLLERANCE; 
		return new Line(p1,p2).getNorm() <= tollerance;
	}

	public double[] get1(){
		double[] linePoint1 = {this.x1, this.y1};
		return linePoint1;
	}
	
	public double[] get2(){  
		double[] linePoint2 = {this.x2, this.y2};
		return linePoint2;
	}
	

}
