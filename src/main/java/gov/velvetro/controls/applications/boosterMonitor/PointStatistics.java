/*
 * Keeps running statistics for one stream of values: a count, a plain sum, and the sums of
 * squared, cubed and fourth-power deviations from the current mean. addPoint updates all of these
 * in one pass from their previous values, so no points are stored. The getters derive the mean,
 * the sample standard deviation and an estimate of that deviation's own spread. main runs two
 * self-checks that print computed results next to expected ones.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.text.DecimalFormat;

class  PointStatistics {
	/**
	 * The count is kept as a double so the update formulas divide in floating point; getNumber
	 * truncates it to an int.
	 */
	double  number;
	double  sum;
	/**
	 * Unlike sum, these three sums are central: each deviation is measured from the mean, not from
	 * zero.
	 */
	double  sumOfSquares;
	double  sumOfCubes;
	double  sumOfQuads;

	public PointStatistics() {
		reset();
	}

	/**
	 * Restores all five accumulators at once; s2 to s4 must be central sums in the same form
	 * addPoint keeps, not raw power sums.
	 */
	public void setAll (double n,double s,double s2,double s3,double s4) {
		number = n;
		sum = s;
		sumOfSquares = s2;
		sumOfCubes = s3;
		sumOfQuads = s4;
	}
	public void reset() {
		number = 0.0;
		sum = 0.0;
		sumOfSquares = 0.0;
		sumOfCubes = 0.0;
		sumOfQuads = 0.0;
	}
	public Integer getNumber() {
		return(new Integer((int) number));
	}
	public Boolean addPoint(double value) {
		// retain current values for recursive equations
		double An = sum;
		double Bn = sumOfSquares;
		double Cn = sumOfCubes;
		double Dn = sumOfQuads;

		double Am = An + value;
		double Bm =0.0;
		double Cm =0.0;
		double Dm =0.0;
		// The first point has zero deviation from its own mean, so the three central sums stay 0;
		// this guard also avoids dividing by a zero count.
		if (number > 0) {
			// bracket is the new value minus the mean of the earlier points. Each central sum is
			// then updated from the old lower-order sums, which is why all the new values are
			// worked out before any field is written.
			double bracket = (value - (An/number)); 
			// E.g. after 1 and 2 (n=2, mean 1.5, sum of squares 0.5), adding 3 gives bracket 1.5
			// and 0.5 + (2/3)*2.25 = 2.0.
			Bm = Bn + ((number/(number + 1.0))*bracket*bracket);
			Cm = Cn - ((3.0*bracket)*(Bn/(number + 1.0))) +
				
				(number/(number + 1.0)) * ((number - 1)/(number + 1.0))*bracket*bracket*bracket;
			Dm = Dn - ((4.0*bracket)*(Cn/(number + 1.0))) +
				((6.0*bracket)*(bracket/(number + 1.0))*(Bn/(number + 1.0))) +
				(bracket*(bracket/(number + 1.0))*(bracket/(number + 1.0))*(bracket/(number + 1.0)))*
				number*(number*number - number + 1.0);
		}
		number += 1.0;
		sum = Am;
		sumOfSquares = Bm;
		sumOfCubes = Cm;
		sumOfQuads = Dm;
		return(new Boolean(true));
	}
	public Double getStdDev() {
		double Bn = sumOfSquares;
		double stdDev = 0.0;
		// Divides by n - 1 to get the sample deviation; e.g. 1 to 10 gives 82.5/9 = 9.167 and a
		// deviation of 3.028. With fewer than two points the result is 0.
		if(number > 1) {
			stdDev = Math.sqrt(Bn / (number - 1)); 
		}
		return(new Double(stdDev));
	}
	public Double getStdDevOfStdDev() {
		double Bn = sumOfSquares;
		double stdDev2 = 0.0;
		double sdSquare = 0.0;
		// The variance of the sample variance is divided by the sample variance, so half the
		// square root of that over n is the spread of the deviation. For 1 to 10: 120.8625/9.167 -
		// (7/9)*9.167 = 6.055, and 0.5*sqrt(0.6055) = 0.389.
		if(number > 2) {
			sdSquare = Bn/(number - 1);
			stdDev2 = (sumOfQuads / number)/sdSquare - ((number - 3)/(number - 1))*sdSquare;
			// The estimate can come out negative for some data; it is reported and clamped to 0.
			if(stdDev2 < 0.0) {
				System.err.println("Warning variance of variance is negative! "+stdDev2);
				stdDev2 = 0.0;
			}else {
				stdDev2 = 0.5*Math.sqrt(stdDev2/number); 
				// All-equal values give 0/0 above; NaN fails the < 0 test, reaches this branch and
				// is turned into 0.
				if(Double.isNaN(stdDev2)) {
					stdDev2 = 0.0;
				}
			}
		}
		return(new Double(stdDev2));
	}
	public Double getAverage() {
		double An = sum;
		double average = 0;
		// An empty set averages to 0 instead of dividing by zero.
		if(number > 0) {
			average = An / number;
		}
		return(new Double(average));
	}
	public Double getCubeSum(){ 
		return(new Double(sumOfCubes));
	}
	public Double getQuadSum(){ 
		return(new Double(sumOfQuads));
	}

	/**
	 * Self-test entry point; it prints results for a reader to compare and does not assert them.
	 */
	public static void main(String[] args) {
		test1();
        test2();
	}
	public static void test1(){
		PointStatistics x1 = new PointStatistics();
		PointStatistics x2 = new PointStatistics();
		PointStatistics x3 = new PointStatistics();
		double []dx1 = {4.5,4.6,4.7,4.8,4.9,5.0,5.1,5.2,5.3,5.4,5.5};
		double []dx2 = {4.51,4.52,4.53,4.54,4.55};
		double []dx3 = {4,5,6,7,8,9};
		// Repeats each set 1000 times, so the counts end at 11000, 5000 and 6000.
		for(int j = 0 ; j < 1000; j++) {
			for(int i = 0; i < dx1.length; i++){
				x1.addPoint(dx1[i]);
			}
			for(int i = 0; i < dx2.length; i++){
				x2.addPoint(dx2[i]);
			}
			for(int i = 0; i < dx3.length; i++){
				x3.addPoint(dx3[i]);
			}
		}
		DecimalFormat myFormat = new DecimalFormat("#####.###");
		System.out.println("N="+x1.getNumber()+" Ave="+myFormat.format(x1.getAverage())+" sigma="+myFormat.format(x1.getStdDev())+" sigma of sigma="+myFormat.format(x1.getStdDevOfStdDev()));
		System.out.println("N="+x2.getNumber()+" Ave="+myFormat.format(x2.getAverage())+" sigma="+myFormat.format(x2.getStdDev())+" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev()));
		System.out.println("N="+x3.getNumber()+" Ave="+myFormat.format(x3.getAverage())+" sigma="+myFormat.format(x3.getStdDev())+" sigma of sigma="+myFormat.format(x3.getStdDevOfStdDev()));
	}
	public static void test2() {
		DecimalFormat myFormat = new DecimalFormat("#####.###");
		PointStatistics x4 = new PointStatistics();
		double []dx4 = {1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0,9.0,10.0};
		for(int i = 0; i < dx4.length; i++){
			x4.addPoint(dx4[i]);
		}
		System.out.println("Sigma of sigma test N="+x4.getNumber());
		// Symmetric data gives a zero cube sum; the fourth powers of the deviations ±0.5 to ±4.5
		// add up to 1208.625.
		System.out.println(" Expect CubeSum=0.0 QuadSum=1208.625");
		System.out.println("        CubeSum="+x4.getCubeSum()+" QuadSum="+x4.getQuadSum());
		System.out.println(" Expect Ave=5.5 Sigma=3.028 Sigma of Sigma=0.389");
		System.out.println("        Ave="+myFormat.format(x4.getAverage())+" sigma="+myFormat.format(x4.getStdDev())+" sigma of sigma="+myFormat.format(x4.getStdDevOfStdDev()));
		PointStatistics x5 = new PointStatistics();
		double []dx5 = {1,1,2,3,5,8,13,21};
		for(int i = 0; i < dx5.length; i++){
			x5.addPoint(dx5[i]);
		}
		System.out.println(" Expect CubeSum=2594.25 QuadSum=45665.15625");
		System.out.println("        CubeSum="+x5.getCubeSum()+" QuadSum="+x5.getQuadSum());
		System.out.println("Sigma of sigma test N="+x5.getNumber());
		System.out.println(" Expect Ave=6.75 Sigma=7.066 Sigma of Sigma=1.568");
		System.out.println("        Ave="+myFormat.format(x5.getAverage())+" sigma="+myFormat.format(x5.getStdDev())+" sigma of sigma="+myFormat.format(x5.getStdDevOfStdDev()));
	}
}
