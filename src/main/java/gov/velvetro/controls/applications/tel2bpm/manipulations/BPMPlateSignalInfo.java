package gov.velvetro.controls.applications.tel2bpm.manipulations;

/**
 * BPMPlateSignalInfo - signal of one BPM plate and its treated extrema
 *
 */
public class BPMPlateSignalInfo {
	/**
	 * Shared with the caller, not copied; substructOffset changes the caller's array in place.
	 */
	private double dataPoints [];
	
	private int nAverPoints;
	private int nPolynomPoints;
	  
	private ExtremumInfo maximum = new ExtremumInfo();
	private ExtremumInfo minimum = new ExtremumInfo();
	  
	private int offsetRemovingMethod = 1;
	/**
	 * Count of leading samples averaged as the baseline; data shorter than this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int baseForOffsetRemoving = 50;

	public BPMPlateSignalInfo(double [] dataPoints, int nAverPoints, int nPolynomPoints) {
		this.dataPoints = dataPoints;
		
		this.nAverPoints = nAverPoints;
		this.nPolynomPoints = nPolynomPoints;
	}

	/** Offset removing, calculating most probable (average) points 
	 * of maximum and minimum and their boundaries and curvature
	 *
	 */
	public void performBasicTreatment() {
		// Order matters: the baseline must be removed before fitting, because the parabola roots
		// that set the borders depend on the zero level, and averPos must be known before the fit
		// window is placed around it.
		substructOffset();
		findAverMaximumMinimum();
		treatParaboloicExtremum(maximum);
		treatParaboloicExtremum(minimum);
	}
 
	/** Performs parabolic fitting at extremum point (max/min). During that fitting will append following 
	 * information to the extremum input:
	 * - position of extremum
	 * - extremum borders
	 * - polynomial coefficients of parabolic fit
	 * @param extremum info about extremum that will be treated
	 */
	public void treatParaboloicExtremum(ExtremumInfo extremum) {
		// Fit window of nPolynomPoints samples centred on averPos, end exclusive: averPos 100 and
		// 50 points give samples 75 to 124. Clipping at either edge shortens the window rather
		// than moving it.
		int nFirst = (int) (extremum.averPos - nPolynomPoints / 2);
		int nLast = nFirst + nPolynomPoints;
		if (nFirst < 0) {
			nFirst = 0;
		}
		if (nLast >= dataPoints.length) {
			nLast = dataPoints.length;
		}
		
		double x[], y[];
		x = new double[nLast - nFirst];
		y = new double[nLast - nFirst];
		
		for (int i = nFirst; i < nLast; i++) {
			x[i - nFirst] = i;
			y[i - nFirst] = dataPoints[i];
		}

		// Coefficients come back lowest power first, so index 2 is the x squared term.
		extremum.polynomialCoefs = PloynomialFit.fitByPolynom(x, y, 2);
		
		double a = extremum.polynomialCoefs[2];
		double b = extremum.polynomialCoefs[1];
		double c = extremum.polynomialCoefs[0];
		
		// Vertex of the fitted parabola.
		extremum.polynomialPos = - b / 2 / a;
		
		double d2 = b * b - 4 * a * c;
		// No two real roots: fall back to a fixed border of 10 samples on each side.
		if(d2 <= 0) {
			extremum.startIndex = (int) extremum.polynomialPos - 10;
			extremum.endIndex   = (int) extremum.polynomialPos + 10;
		} else {
			// Half the vertex-to-root distance: a = -1, b = 200, c = -9900 has roots 90 and 110,
			// vertex 100, giving borders 95 to 105.
			double halfWidth = Math.abs(Math.sqrt(d2) / 4 / a); //half width

			extremum.startIndex = (int)(extremum.polynomialPos - halfWidth);
			extremum.endIndex   = (int)(extremum.polynomialPos + halfWidth);
		}
		// Borders are clamped into the data, so they can be used directly as array indices.
		if(extremum.startIndex < 0) {
			extremum.startIndex = 0;
		}
		if(extremum.endIndex >= dataPoints.length) {
			extremum.endIndex = dataPoints.length - 1;
		}
	}


	/** 
	 * Finds most probable position of extrema (maximum and minimum  
	 * points of signal profile) - the position when moving mean is max/min.
	 */
	public void findAverMaximumMinimum() {
		double summ = 0.0;
		int halfNAver = nAverPoints / 2;
		
		// The window is forced to an odd size so it has a centre sample: 40 gives halfNAver 20 and
		// 41 samples.
		int realNAver = 2 * halfNAver + 1;
		
		// If the data is shorter than the window, fewer samples are summed but the sum is still
		// divided by realNAver.
		for(int i = 0; (i < dataPoints.length) && (i < realNAver); i++) {
			summ += dataPoints[i];
		}

		int iLast = realNAver;
		int iFirst = 0;
		
		// Stays 0 when no later window beats the first one.
		maximum.averPos = 0;
		minimum.averPos = 0;
		
		double averMaxVal = summ / realNAver; 
		double averMinVal = summ / realNAver; 
		
		// The sum is slid one sample per step, so i is the centre of the current window. Strict
		// comparisons keep the first of equal windows.
		for(int i = halfNAver + 1; i < (dataPoints.length - halfNAver - 1); i++) {
			summ += dataPoints[iLast];
			summ -= dataPoints[iFirst];
			iLast++;
			iFirst++;
			double aver = summ / realNAver;
			if(aver > averMaxVal) 
			{
				averMaxVal = aver;
				maximum.averPos = i;
			}
			if(aver < averMinVal) 
			{
				averMinVal = aver;
				minimum.averPos = i;
			}
		}
	}

	/**
	 * Substruct constant offset from data.
	 */
	public void  substructOffset() {
		Double zeroOffset = 0.0;
		for(int i = 0; i < baseForOffsetRemoving; i++) {
			zeroOffset += dataPoints[i];
		}
		// The mean of the baseline samples is subtracted from every sample in the array.
		zeroOffset = zeroOffset / baseForOffsetRemoving;
		
		for(int i = 0; i < dataPoints.length; i++) {
			dataPoints[i] = dataPoints[i] - zeroOffset;
		}
	}

	public void setDataPoints(double[] dataPoints) {
		this.dataPoints = dataPoints;
	}
	
	  
	public double[] getDataPoints() {
		return dataPoints;
	}

	public int getNAverPoints() {
		return nAverPoints;
	}

	public int getNPolynomPoints() {
		return nPolynomPoints;
	}

	public ExtremumInfo getMaximum() {
		return maximum;
	}

	public ExtremumInfo getMinimum() {
		return minimum;
	}

	public int getOffsetRemovingMethod() {
		return offsetRemovingMethod;
	}

	public int getBaseForOffsetRemoving() {
		return baseForOffsetRemoving;
	}
}
