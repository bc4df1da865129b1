/*
 * Keeps a sliding window of the most recent doubles and computes their mean, sample standard
 * deviation and an estimate of the spread of that standard deviation. addPoint stores values
 * oldest-first in a fixed array, shifting everything left once the window is full. Each getter
 * recomputes from scratch over the first numPoints slots, and both deviation getters call
 * getAverage first. main runs two console checks, one of which prints expected values next to the
 * computed ones.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.text.DecimalFormat;

/**
 * holds state and allows for calculation of
 * statistics of a fifo of points.
 */
class PointStatisticsFifo {

	/**
	 * Default capacity for the no-argument constructor; it must be set before points is allocated,
	 * since the array length fixes the window.
	 */
	int windowSize = 10;

	/**
	 * Count of valid entries, kept between 0 and windowSize; points[0..numPoints-1] hold them
	 * oldest first.
	 */
	int numPoints = 0;

	double[] points;
	
	/**
	 * constructor
	 */
	public PointStatisticsFifo() {
		points = new double[windowSize];
		reset();
	}


	/**
	 * constructor
	 */
	public PointStatisticsFifo(int ws) {
		windowSize = ws;
		points = new double[windowSize];
		reset();
	}

	/**
	 * reset state
	 */
	public void reset() {
		// Slots at or beyond numPoints are never read by the getters, so zeroing them only tidies
		// the array.
		numPoints = 0;
		for (int ii = 0; ii < points.length; ii++) {
			points[ii] = 0;
		}

	}

	
	/**
	 * get number of points used in the calculation
	 * @return
	 */
	public Integer getNumber() {
		return new Integer(numPoints);
	}
	
	/**
	 * add a point to the FIFO, dropping the oldest one when it is full
	 * return false if the FIFO holds more points than its window
	 * @param value
	 * @return
	 */
	public Boolean addPoint(double value) {
		// Full window: drop points[0] by shifting left, then append. For example, a window of 3
		// holding 1,2,3 becomes 2,3,4 after adding 4.
		if (numPoints == windowSize) {
			for (int ii = 0; ii < numPoints - 1; ii++) {
				points[ii] = points[ii+1];
			}
			numPoints--;
			points[numPoints] = 0;
		}
		points[numPoints] = value;
		numPoints++;

		if (numPoints > windowSize) {
			return new Boolean(false);
		}

		return new Boolean(true);
	}


	
	/**
	 * get the standard deviation of the sample standard deviation
	 * @return
	 */
	public Double getStdDevOfStdDev() {
		double average = getAverage().doubleValue();
		double stdDev2 = 0.0;
		double V2 = 0.0;
		double delta = 0.0;
		double V4 = 0.0;
		double number = numPoints;
		// Fewer than three points returns 0 without computing anything.
		if (number > 2) {
			for (int i = 0; i < numPoints; i++) {
				delta = (points[i] - average);
				V2 += delta * delta;
				V4 += delta * delta * delta * delta;
			}
			// V2 is now the sample variance (n-1 divisor), while V4 stays a raw sum of fourth
			// powers; V4 / number below gives the fourth central moment.
			V2 /= (numPoints - 1);

			// variance of the sample variance, divided by the variance
			stdDev2 = V4 / V2 / number - (number - 3) / (number - 1) * V2;

			// Clamped to 0 with a warning when the (n-3)/(n-1) term outweighs the fourth-moment
			// term.
			if (stdDev2 < 0){
				System.err.println("Warning variance of variance is negative! " + stdDev2);
				stdDev2 = 0;
			} else {
				// Yields sqrt(Var(s^2)) / (2s). For 1..10: V2=9.1667, V4/n=120.8625,
				// 13.185-7.130=6.055, then 0.5*sqrt(6.055/10)=0.389, matching test2.
				stdDev2 =  0.5 * Math.sqrt(stdDev2 / number );
				// If all points are equal, V2 is 0 and V4/V2 is 0/0 = NaN, which fails the < 0
				// test and lands here; it is then mapped to 0.
				if (Double.isNaN(stdDev2)) {
					stdDev2 = 0;
				}
			}
		}
		return new Double(stdDev2);
	}
	/**
	 * get the sample standard deviation
	 */
	public Double getStdDev() {
		double average = getAverage().doubleValue();
		double stdDev = 0.0;
		double delta = 0.0;
		// One or zero points returns 0. For 1..10 the squared deviations sum to 82.5, and 82.5/9
		// gives sigma 3.028.
		if (numPoints > 1) {
			for (int i = 0; i < numPoints; i++) {
				delta = (points[i] - average);
				stdDev += delta * delta;
			}
			stdDev /= (numPoints - 1);
			stdDev = Math.sqrt(stdDev);
		}
		return new Double(stdDev);
	}
	/**
	 * get average
	 * 
	 * @return
	 */
	public Double getAverage() {
		double average = 0.0;
		// An empty window returns 0 rather than dividing by zero.
		if (numPoints > 0) {
			for (int i = 0; i < numPoints; i++) {
				average += points[i];
			}
			average /= numPoints;
		}
		return new Double(average);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		test1();
	    test2();
		
	}

	/**
	 * Test a a small set of values
	 */
	public static void test1() {

		PointStatisticsFifo x1 = new PointStatisticsFifo();
		PointStatisticsFifo x2 = new PointStatisticsFifo();
		PointStatisticsFifo x3 = new PointStatisticsFifo();
		// Eleven values into a window of 10, so x1 ends holding 4.6..5.5.
		double dx1[] = { 4.5, 4.6, 4.7, 4.8, 4.9, 5.0, 5.1, 5.2, 5.3, 5.4, 5.5 };
		double dx2[] = { 4.51, 4.52, 4.53, 4.54, 4.55 };
		// Repeated six-value pattern; after the loop x3 holds the last ten inputs,
		// 6,7,8,9,4,5,6,7,8,9.
		double dx3[] = { 4.0, 5.0, 6.0, 7.0, 8.0, 9.0 };
		// Run the tests many times...
		for (int j = 0; j < 1000; j++) {
			for (int i = 0; i < dx1.length; i++) {
				x1.addPoint(dx1[i]);
			}
			for (int i = 0; i < dx2.length; i++) {
				x2.addPoint(dx2[i]);
			}
			for (int i = 0; i < dx3.length; i++) {
				x3.addPoint(dx3[i]);
			}

		}

		DecimalFormat myFormat = new DecimalFormat("#####.###");
		System.out.println("N=" + x1.getNumber() + " Ave="
				+ myFormat.format(x1.getAverage().doubleValue()) + " sigma="
				+ myFormat.format(x1.getStdDev().doubleValue())
				+ " sigma of sigma="
				+ myFormat.format(x1.getStdDevOfStdDev().doubleValue()));
		System.out.println("N=" + x2.getNumber() + " Ave="
				+ myFormat.format(x2.getAverage().doubleValue()) + " sigma="
				+ myFormat.format(x2.getStdDev().doubleValue())
				+ " sigma of sigma="
				+ myFormat.format(x2.getStdDevOfStdDev().doubleValue()));
		System.out.println("N=" + x3.getNumber() + " Ave="
				+ myFormat.format(x3.getAverage().doubleValue()) + " sigma="
				+ myFormat.format(x3.getStdDev().doubleValue())
				+ " sigma of sigma="
				+ myFormat.format(x3.getStdDevOfStdDev().doubleValue()));

	}
	/**
	 * Test against values with known expected results
	 */
	public static void test2() {

		DecimalFormat myFormat = new DecimalFormat("#####.###");
		

		PointStatisticsFifo x4 = new PointStatisticsFifo();
		double dx4[] = { 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0 };
		for (int i = 0; i < dx4.length; i++) {
			x4.addPoint(dx4[i]);
		}
		System.out.println("Sigma of sigma test N=" + x4.getNumber());
		System.out.println(" Expect Ave=5.5 Sigma=3.028 Sigma of Sigma=0.389");
		System.out.println("        Ave=" + myFormat.format(x4.getAverage().doubleValue()) + 
				" sigma="+ myFormat.format(x4.getStdDev().doubleValue()) + 
				" sigma of sigma="+myFormat.format(x4.getStdDevOfStdDev().doubleValue()));
		
		PointStatisticsFifo x5 = new PointStatisticsFifo();
		// Eight points fit inside the default window, so none are dropped.
		double dx5[] = { 1.0, 1.0, 2.0, 3.0, 5.0, 8.0, 13.0, 21.0 };
		for (int i = 0; i < dx5.length; i++) {
			x5.addPoint(dx5[i]);
		}
		System.out.println("Sigma of sigma test N=" + x5.getNumber());
		System.out.println(" Expect Ave=6.75 Sigma=7.066 Sigma of Sigma=1.568");
		System.out.println("        Ave=" + myFormat.format(x5.getAverage().doubleValue()) + 
				" sigma="+ myFormat.format(x5.getStdDev().doubleValue()) + 
				" sigma of sigma="+myFormat.format(x5.getStdDevOfStdDev().doubleValue()));
		
	
			
	}
			

}
