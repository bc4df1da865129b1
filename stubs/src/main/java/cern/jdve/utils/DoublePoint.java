/*
 * Stand-in for cern.jdve.utils.DoublePoint of the JDVE charting library (not served by any registry).
 */
package cern.jdve.utils;

public class DoublePoint {
	private double x;
	private double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
