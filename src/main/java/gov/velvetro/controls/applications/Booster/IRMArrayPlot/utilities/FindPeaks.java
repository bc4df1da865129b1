package gov.velvetro.controls.applications.Booster.IRMArrayPlot.utilities;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class FindPeaks {

	/**
	 * find all peaks within a given range in the data array points
	 * 
	 * @param points
	 *            - the array of points to be searched
	 * @param lowIndex
	 *            - lower bound index into points
	 * @param highIndex
	 *            - upper bound index into points
	 * @return array of indices into points of all extrema found, empty if
	 *         none were found
	 */
	public static Integer[] findAllPeaks(Point2D.Double[] points, int lowIndex,
			int highIndex) {

		// left and right are the distance from point[i] to its left and right
		// neighbors
		int i = 0;
		// Only indices lowIndex..highIndex-1 are examined, so highIndex itself is never reported.
		// highIndex must exceed lowIndex, because an empty range fails at left[0].
		int iSize = highIndex - lowIndex;
		double[] right = new double[iSize];
		double[] left = new double[iSize];
		ArrayList peakList = new ArrayList(); // list of indices of extrema

		// With zero slopes at both ends, the first and last examined index are reported whenever
		// the slope next to them is nonzero. For example, y = 0,1,0,1 over 0..3 gives right =
		// 1,-1,0 and left = 0,1,-1, so 0, 1 and 2 are all reported.
		left[0] = 0.0;
		right[iSize - 1] = 0.0;

		for (i = 0; i < iSize - 1; i++) {
			right[i] = points[lowIndex + i + 1].y - points[lowIndex + i].y;
			left[i + 1] = right[i];
		}
		// we look for changes in sign between left and right as an indication
		// of an extrema
		for (i = 0; i < iSize; i++) {
			// A flat step also counts, since a zero slope next to a nonzero one differs in sign,
			// so both ends of a plateau are reported. Indices are added in ascending order and
			// never repeat.
			if ((Math.signum(right[i]) != Math.signum(left[i]))) {

				peakList.add(Integer.valueOf(lowIndex + i));

			}
		}
		peakList.trimToSize();
		Integer[] iarray = (Integer[]) peakList.toArray(new Integer[peakList
				.size()]);

		return iarray;

	}

	/**
	 * takes an array of peak-valley indices and returns the distances between
	 * every second extremum, i.e. from peak to peak
	 * 
	 * @param peaks
	 *            - indices of the extrema
	 * @return the peak to peak distances in indices
	 */
	public static Integer[] deltaPeakToPeak(Integer[] peaks) {
		// finds the distences between peak and peak in indeces
		int len = peaks.length - 2;
		Integer temp = null;
		ArrayList list = new ArrayList();
		// This pairs entries two apart, which are peak to peak only while peaks and valleys
		// alternate. Example: extrema 0,3,6,9,12 give 6,6. Fewer than three entries give an empty
		// result. Because findAllPeaks returns distinct ascending indices, each distance is at
		// least 2.
		for (int i = 0; i < len; i = i + 2) {
			temp = peaks[i + 2] - peaks[i];
			list.add(temp);
		}
		list.trimToSize();
		Integer[] iarray = (Integer[]) list.toArray(new Integer[list.size()]);
		return iarray;
	}

	/*
	 * moving average of the second column over a window of 2N+1 points. The
	 * result is 2N rows shorter than the data, since the first and last N
	 * rows have no full window
	 */
	public static double[][] smoothData(double data[][], int windowSize) {
		int a = 0, b = 0;
		double I = 0, sum = 0;

		// A non-positive window returns the input array itself, not a copy.
		if (windowSize <= 0) {
			return data;
		}
		// the window is 2N+1 long and is slid one element at a time as long
		// as there are still enough elements
		// technically its a crude way of saying this is window size
		I = 2 * windowSize + 1;
		a = windowSize;
		// reduces the length
		b = data.length - windowSize;
		// data needs at least 2N+1 rows. With fewer, this size is negative or the first-window
		// loop reads past the end.
		double slicedArray[][] = new double[b - a][2];

		// The first window averages rows 0..2N and is stored against the x of its centre row N.
		for (int i = 0; i < I; i++)
			sum = sum + data[i][1];

		sum = sum / I;
		slicedArray[0][0] = data[a][0];
		slicedArray[0][1] = sum;
		for (int i = a + 1; i < b; i++) {
			// Running mean: add the row entering at i+N and drop the row leaving at i-N-1. Example
			// with N=1 and y=3,6,9,12: first mean (3+6+9)/3=6 at row 1, then 6+(12-3)/3=9 at row
			// 2.
			sum = sum + (((data[i + a][1]) - (data[i - a - 1][1])) / I);

			slicedArray[i - a][0] = data[i][0];

			slicedArray[i - a][1] = sum;

		}
		return slicedArray;
	}

	// time divided by the peak to peak distance (in indices) gives the
	// frequency at each node; the node values are padded with zeros on both
	// sides and then smoothed
	public static void calcFrequencies(double time, Point2D.Double points[],
			Point2D.Double frequencies[]) {
		// variable declerations
		double smoothArray[][] = null;
		int sliceRange = 10;
		Integer nodetonode[] = null;
		double tuneFreq = 0;
		int maxPoint = 0;
		int minPoint = 0;

		// sets range of index now since this is a total relitive to points
		int lowIndex = 0;
		int highIndex = points.length - 1;

		// step 1 run peaksearch
		Integer peaksFound[] = findAllPeaks(points, lowIndex, highIndex);
		// If there ar less then 3 extrema, return all zeros
		if (peaksFound == null || peaksFound.length < 3) {
			// frequencies must be at least as long as points.
			for (int i = 0; i <= highIndex; i++) {
				frequencies[i] = new Point2D.Double(points[i].x, 0f);
			}
			return;
		}

		// Get node list
		nodetonode = FindPeaks.deltaPeakToPeak(peaksFound);
		// k extrema give (k-1)/2 distances, and distance i ends at peaksFound[2i+2]. So maxPoint
		// is one past the last node that gets a value.
		int nodeFinalIndex = nodetonode.length;
		// starts N spots before the first node
		minPoint = peaksFound[2] - sliceRange;
		// one past the last node
		maxPoint = peaksFound[nodeFinalIndex * 2] + 1;
		// creates array that is small when preforming smooth data
		// the smoothing function starts N + 1 in, so N spaces are added on
		// both sides of the node values
		double sliceArray[][] = new double[nodeFinalIndex + (sliceRange * 2)][2];
		// sets the x and y for the sliceRange number of values before the
		// first node
		for (int i = 0; i < sliceRange; i++) {
			sliceArray[i][0] = points[Math.max(0, minPoint + i)].x;
			sliceArray[i][1] = 0;
		}
		for (int i = 0; i < nodeFinalIndex; i++) {
			// This never divides by zero, since each distance is at least 2.
			tuneFreq = time / (double) nodetonode[i];
			// frequency x is the x point at the current node

			sliceArray[i + (sliceRange)][0] = points[peaksFound[(i * 2) + 2]].x;

			sliceArray[i + (sliceRange)][1] = tuneFreq;

		}
		// sets x and y for the last sliceRange number of values after the last
		// node value
		for (int i = nodeFinalIndex; i < nodeFinalIndex + sliceRange; i++) {
			sliceArray[i + (sliceRange)][0] = points[Math.min(highIndex, maxPoint + (i - nodeFinalIndex))].x;
			sliceArray[i + (sliceRange)][1] = 0.0;
		}

		// The data has 10 zero rows on each side of one row per node, so smoothing with N=10 trims
		// exactly those 20 rows and leaves one output per node, centred on it. Each mean still
		// divides by 21, so three nodes all at f give 3f/21 each.
		smoothArray = smoothData(sliceArray, sliceRange);
		int smoothLen = smoothArray.length;
		for (int i = 0; i < smoothLen; i++) {

			frequencies[i] = new Point2D.Double(smoothArray[i][0],
					smoothArray[i][1]);

		}
		// Slots beyond the smoothed values repeat the last smoothed point.
		if(frequencies.length > smoothLen) {
			double xvalue = smoothArray[smoothLen - 1][0];
			double yvalue = smoothArray[smoothLen - 1][1];
			for(int i = smoothLen; i < frequencies.length; i++)
				frequencies[i] = new Point2D.Double(xvalue, yvalue);
		}
	}
	
	public static void freqCalculation(double time, Point2D.Double points[],
			Point2D.Double frequencies[]) {
		// variable declerations
		double smoothArray[][] = null;
		// every point that is a node gets the time divided by the distance to
		// the next node, all other points get zero
		
		int sliceRange = 10; 
		Integer nodetonode[] = null;
		int pointsLength = points.length;


		// sets range of index now since this is a total relitive to points
		int lowIndex = 0;
		int highIndex = points.length - 1;

		// step 1 run peaksearch
		Integer peaksFound[] = findAllPeaks(points, lowIndex, highIndex);
		// If there ar less then 3 extrema, return all zeros
		if (peaksFound == null || peaksFound.length < 3) {
			for (int i = 0; i <= highIndex; i++) {
				frequencies[i] = new Point2D.Double(points[i].x, 0f);
			}
			return;
		}

		// Get node list
		nodetonode = FindPeaks.deltaPeakToPeak(peaksFound);
		int checker = 0;
		// Nodes are the extrema at even positions from 2 on, and each gets the distance from the
		// extremum two before it.
		int nextNode = peaksFound[(checker * 2) + 2];
		// creates array of points that match the size of the points array
		double rawArray[][] = new double[pointsLength][2];
		
		for (int i = 0; i < points.length; i++) {
			double xPoint = points[i].x;
			// sets the yOut for each index in the rawArray we are creating two slots in the array
			// where we store my x and y values
			if(i == nextNode){	
				double timeTemp = time / (double) nodetonode[checker];
				rawArray[i][0] = xPoint;
				rawArray[i][1] = timeTemp;
				checker++;
				// After the last node, checker is stepped back so nodetonode is not read past its
				// end. nextNode then stays behind i and never matches again.
				if(checker < nodetonode.length)
					nextNode = peaksFound[(checker * 2) + 2];
				else
					checker--;
			}
			//any points that dont cross a node are zero for y
			else
			{
				rawArray[i][0] = xPoint;
				rawArray[i][1] = 0.0;
			}
			
		}
		//smooths the raw array; the first column is x, the second the node value
		smoothArray = smoothData(rawArray, sliceRange);
		// Output row j is centred on point j+10, so points needs at least 21 entries and the
		// result is 20 rows shorter. A lone node of value v becomes a 21-point box of height v/21.
		int smoothLen = smoothArray.length;
		for (int i = 0; i < smoothLen; i++) {

			frequencies[i] = new Point2D.Double(smoothArray[i][0],
					smoothArray[i][1]);

		}
		if(frequencies.length > smoothLen) {
			double xvalue = smoothArray[smoothLen - 1][0];
			double yvalue = smoothArray[smoothLen - 1][1];
			for(int i = smoothLen; i < frequencies.length; i++)
				frequencies[i] = new Point2D.Double(xvalue, yvalue);
		}
	}

}
