package gov.velvetro.controls.applications.PXIEScraperScanRead;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class BeamSizeRMS {
	
	String currentDevice;
	double[] scraperPosition;
	double[] current;
	int nAvg = 5;
	int minSize = 10;
	
	double beamPosition = 0.0; // a location relative to scraper positions
	double rmsBeamSize = 0.0;
	double beamCurrent = 0.0; // a number relative to current amplitudes
	double offsetCurrent = 0.0;
	boolean calculatedOk = false;
	double offsetSmall = 0.0;
	double offsetLarge = 0.0;
	int indexSmall = 0;
	int indexLarge = 0;
	int nPoints; // make it available outside
	
	int iStart = 0;
	int iStop = 0;
	
	/**
	 * The arrays are kept by reference, not copied, and calculate runs at once. Each value getter
	 * returns 0.0 unless calculatedOk.
	 */
	public BeamSizeRMS(String currentDevice, double[] scraperPosition, double[] current) {
		
		this.currentDevice = new String(currentDevice);
		this.scraperPosition = scraperPosition;
		this.current = current;
		calculate();
	}
	
	double getBeamPosition() {
		if (!calculatedOk) {
			return 0.0;
		}
		return beamPosition;
	}
	
	double getRMSBeamSize() {
		if (!calculatedOk) {
			return 0.0;
		}
		return rmsBeamSize;
	}
	
	double getBeamCurrent() {
		if (!calculatedOk) {
			return 0.0;
		}
		return beamCurrent;
	}

	double getOffsetCurrent() {
		if (!calculatedOk) {
			return 0.0;
		}
		return offsetCurrent;
	}
	
	boolean getCalculatedOk() {
		return calculatedOk;
	}
	
	void calculate() {
		// Fewer than minSize points, or mismatched lengths, leave calculatedOk false.
		if (current.length < minSize) {
			return;
		}
		if (current.length != scraperPosition.length) {
			return; // it's an error
		}
		
        // Go through and find the first point>3 sigma away from the average of the first nAvg points
		nPoints = current.length;
		double nAvgValue = nAvg;
		double diff;
		int i;
		
        DescriptiveStatistics stats = new DescriptiveStatistics();
		for (i = 0; i < nAvg; i++) {
			stats.addValue(current[i]);
		}
        double mean = stats.getMean();
        // This is the spread of a mean of nAvg points, sqrt(variance / 5), because it is compared
        // against a rolling mean of nAvg points.
        double standardDeviation = Math.sqrt(stats.getPopulationVariance()/nAvgValue);
        
        // The window keeps only the last nAvg values, and the baseline values are already in it.
        stats.setWindowSize(nAvg); // create a rolling window average
		boolean edgeFound = false;
		for (i = nAvg; i < current.length; i++) {
			stats.addValue(current[i]);
			diff = Math.abs(stats.getMean() - mean);
			if (diff > 3.0 * standardDeviation) {
				edgeFound = true;
				break;
			}
		}
		if (!edgeFound) {
			return;
		}
	
		// set the first offset
		indexSmall = i - 3;
		// The rolling mean trips late, so the edge start is set three points back. i is at least
		// nAvg here, so indexSmall is never negative.
		stats = new DescriptiveStatistics(); // get a new statistics for the summation
		for (i = 0; i <= indexSmall; i++) {
			stats.addValue(current[i]);
		}
		offsetSmall = stats.getMean();
		
		// Repeat going from the back, in search for the end edge
		
		int k = nPoints - nAvg - 1;
		// The end baseline is the last nAvg points. The search then resumes at k, just before
		// them.
		stats = new DescriptiveStatistics();
		for (i = nPoints - 1; i > k; i--) {
			stats.addValue(current[i]);
		}
        mean = stats.getMean();
        standardDeviation = Math.sqrt(stats.getPopulationVariance()/nAvgValue);
        stats.setWindowSize(nAvg);
		edgeFound = false;
		for (i = k; i >= 0; i--) {
			stats.addValue(current[i]);
			diff = Math.abs(stats.getMean() - mean);
			if (diff > 3.0 * standardDeviation) {
				edgeFound = true;
				break;
			}
		}
		if (!edgeFound) {
			return;
		}
		
		indexLarge = i + 3;
		stats = new DescriptiveStatistics();
		for (i = indexLarge; i < nPoints; i++) {
			stats.addValue(current[i]);
		}
		offsetLarge = stats.getMean();
		
		// Now, bring out the errors
		if ((indexLarge - indexSmall) < 10) {
			// The edge must span at least 10 points.
			return;
		}
		// Equal baselines would make beamCurrent zero and divide by zero below.
		if (offsetLarge == offsetSmall) {
			// the beam is ON all the time!!!
			return;
		}
		
		beamCurrent = offsetLarge - offsetSmall;
		offsetCurrent = offsetSmall;
		
		// Subtract the baseline
        double currentCorrected[] = new double[nPoints];
		for (i = 0; i < nPoints; i++) {
			currentCorrected[i] = current[i] - offsetCurrent;
		}	
		
		// Moments are taken about the far end of the edge, where the corrected current equals
		// beamCurrent.
		double iScraper = scraperPosition[indexLarge];
		double scraperSquared = iScraper * iScraper;
        double a = 0.0;
        double b = 0.0;
        double amplitude;
        double position;
        
		// Trapezoidal integrals of the corrected current and of the position-weighted current across the edge
		for(i = indexSmall + 1; i <= indexLarge; i++) {
			amplitude = 0.5 * (currentCorrected[i] + currentCorrected[i - 1]);
			position = 0.5 * (scraperPosition[i] * currentCorrected[i] + scraperPosition[i - 1] * currentCorrected[i - 1]);
			a += amplitude * (scraperPosition[i] - scraperPosition[i - 1]);
			b += position * (scraperPosition[i] - scraperPosition[i - 1]);
		}
		
		// By parts, the edge's centroid is x_L - a/I. Example: a step of 2 at x=3, integrated to
		// x_L=10, gives a=14 and a position of 10-14/2=3.
		beamPosition = iScraper - a / beamCurrent;
		// The variance is x_L^2 - 2b/I - mean^2. Noise can make it negative, which is reported as
		// a failure.
		double iRmsBeamSize2 = scraperSquared - (2 / beamCurrent) * b - beamPosition * beamPosition;
		if (iRmsBeamSize2 < 0.0) {
			return;
		}
		rmsBeamSize = Math.sqrt(iRmsBeamSize2);
		calculatedOk = true;
	}
}
