/*
 * Collects segments lying on roughly one line and keeps a running-average line in slope–intercept
 * form to test later candidates against. A segment is accepted when its angle is within 10 degrees
 * of the average and both endpoints lie within MAX_DISTANCE of the average line. getPoints then
 * hands every endpoint to the line fit.
 */
package de.velrovan.com.photoapp.DetectDocuments.Algorithms;

import java.util.ArrayList;
import java.util.List;

public class LineGroup {
	
	// 10 degrees in radians
	public static double SLOPE_ERR_IN_RADS = 0.17453292519943295;
	public static double thetaErrInRads = 0.17453292519943295;
	public static double MAX_DISTANCE = 25;

	public List<Line> lines = new ArrayList<Line>();
	Line averageLine = null;

	public LineGroup(Line line) {
		this.add(line);
	}

	/**
	 * The first line is always accepted and seeds the average. Slope and intercept are averaged
	 * with equal weight per member: with three lines, the new slope is (2·old + new)/3.
	 */
	boolean add(Line line) {
		
		if (averageLine != null 
				&& (!isSlopeWithinRange(line) || !isPointDistanceWithinRange(line.x1, line.y1) 
						|| !isPointDistanceWithinRange(line.x2, line.y2)))
			return false;
		
		lines.add(line);
		
		if (averageLine == null)
			averageLine = line;
		
		double slope = ((lines.size() - 1) * averageLine.getSlope() + line.getSlope()) / lines.size();
		double intercept = ((lines.size() - 1) * averageLine.getIntercept() + line.getIntercept()) / lines.size();
		
		averageLine = new Line(slope, intercept, 0, 0);
		
		return true;
	}
	
	private boolean isSlopeWithinRange(Line line) {
		// atan gives angles in (-π/2, π/2), so near-vertical lines of opposite sign are compared
		// across the wrap: 88° and -88° differ by 176°, which is taken as 4°.
		double diff = Math.abs(line.getTheta() - this.averageLine.getTheta()) % Math.PI;
		return Math.min(diff, Math.PI - diff) < SLOPE_ERR_IN_RADS;
	}
	
	private boolean isThetaWithinRange(Line line) {
		double diff = line.getTheta() - this.averageLine.getTheta();
		return Math.abs(diff) < thetaErrInRads;
	}
	
	private boolean isPointDistanceWithinRange(double x0, double y0) {
		double distance = this.getDistance(x0, y0);
		return  distance < MAX_DISTANCE;
	}
	
	/**
	 * Perpendicular distance from (x0, y0) to the average line, |a·x0 + b·y0 + c| / √(a² + b²).
	 */
	double getDistance(double x0, double y0) {
		double a = this.averageLine.a;
		double b = this.averageLine.b; 
		double c = this.averageLine.c;
		return Math.abs(a*x0 + b*y0 + c) / Math.sqrt(a*a + b*b);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("[avg(s; i)=(%.2f; %.2f)]", averageLine.getTheta(), averageLine.getIntercept()));
		sb.append("[Number of lines: " + lines.size()+ "]");
		for (Line l: lines)
			sb.append(l);
		
		return sb.toString();
	}
	
	public List<double[]> getPoints() {
		List<double[]> pts = new ArrayList<double[]>();
		for (Line l : lines) {
			pts.add(new double[]{l.x1,l.y1});
			pts.add(new double[]{l.x2,l.y2});
		}
		return pts;
	}

}
