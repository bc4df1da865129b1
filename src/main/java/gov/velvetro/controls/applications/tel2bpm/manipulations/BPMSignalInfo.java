package gov.velvetro.controls.applications.tel2bpm.manipulations;

import gov.velvetro.controls.applications.tel2bpm.graphs.GraphData;
import gov.velvetro.controls.applications.tel2bpm.graphs.properties.GraphDataPropeties;
import gov.velvetro.controls.applications.tel2bpm.ui.MessageLoggerDialog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** Provides information about spatial and TIME profiles of CH1 and CH2
 * provide functionality of TREATING new raw data, returning treated data
 *
 */
public class BPMSignalInfo {

	protected BPMPlateSignalInfo ch1;
	protected BPMPlateSignalInfo ch2;
	  
	protected double shift = 0.0;
	protected int nAverPoints = 40;
	protected int nPolynomPoints = 50;
	  
	protected double signalDifference = 0.0;

	
	public BPMSignalInfo() {
		// Data starts as null; calling any treatment or getter that reads the data before setData
		// throws NullPointerException.
		ch1 = new BPMPlateSignalInfo(null, nAverPoints, nPolynomPoints);
		ch2 = new BPMPlateSignalInfo(null, nAverPoints, nPolynomPoints);
	}
	    
	/**
	 * Calculates shift between two signals basing on their parabolic treatment results
	 */
	public void calculateShift() {
		// Difference of the centres of the two channels' fitted extrema. The added 0.5 makes the
		// later int cast round positive shifts to the nearest sample, for example 4.2 + 0.5 cast
		// gives 4. For negative shifts the cast truncates toward zero, so -2.7 + 0.5 gives -2.
		shift =	(ch2.getMaximum().polynomialPos 
				+ ch2.getMinimum().polynomialPos
				- (ch1.getMaximum().polynomialPos 
				+ ch1.getMinimum().polynomialPos)) / 2 + 0.5;
	}

	/**
	 * Returns difference of CH1 and CH2 normalized by their sum, around the extrema
	 * @return GraphData containing normalized difference signal of CH1 and CH2, or null if the
	 * 			extremum ranges are out of bounds
	 */
	public GraphData getVisualizedBeamPositionInfo(){
	    List<Double> xData = new ArrayList<>();
	    List<Double> yData = new ArrayList<>();
	    
		// Sample i of CH1 is paired with sample i + di of CH2.
		int di = (int)shift;
		
		double dp1[] = ch1.getDataPoints();
		double dp2[] = ch2.getDataPoints();
		
		int exStart = ch1.getMaximum().startIndex;
		int exEnd   = ch1.getMaximum().endIndex;
		// Only the shifted CH2 indices need checking; the CH1 borders were already clamped to
		// CH1's length.
		if (exStart + di >= 0 && exEnd + di < dp2.length)
		{
			for(int i = exStart; i <= exEnd; i++)
			{
			    xData.add(1. * i);
			    // Difference as a percentage of the mean of the two signals: 3 and 1 give 100. A
			    // zero sum gives an infinite or NaN point.
			    yData.add(200. * (dp1[i]-dp2[i+di]) / (dp1[i]+dp2[i+di]));
			}
		} else {
			// If either range is out of bounds the points gathered so far are dropped and null is
			// returned.
			MessageLoggerDialog.addMessage("Index of interest out of bound: " + (exStart + di) + "<0 or " + (exEnd + di) + ">=" + dp2.length + "\n");
			return null;
		}
		exStart = ch1.getMinimum().startIndex;
		exEnd   = ch1.getMinimum().endIndex;
		if(exStart + di >= 0 && exEnd + di < dp2.length) {
			for(int i = ch1.getMinimum().startIndex; 
					i <= ch1.getMinimum().endIndex; i++)
			{
			    xData.add(1. * i);
			    yData.add(200. * (dp1[i]-dp2[i+di]) / (dp1[i]+dp2[i+di]));
			}
		} else {
			MessageLoggerDialog.addMessage("Index of interest out of bound: " + (exStart + di) + "<0 or " + (exEnd + di) + ">=" + dp2.length + "\n");
			return null;
		}
		
		return new GraphData(xData, yData, 
				new GraphDataPropeties(false, new Color(200, 0, 200), 1.0, 2));
	}
	
	/**
	 * Calculates difference between treated signals from CH1 and CH2 
	 * (normalized and averaged substracted signals along their max or min)
	 * Basically shows value of shift of objects in view.
	 */
	protected void calculateSignalDifference() {
		List<Double> yData = new ArrayList<>();
	    
		int di = (int)shift;
		
		double dp1[] = ch1.getDataPoints();
		double dp2[] = ch2.getDataPoints();
		
		int exStart = ch1.getMaximum().startIndex;
		int exEnd   = ch1.getMaximum().endIndex;
		if (exStart + di >= 0 && exEnd + di < dp2.length) {
			for(int i = exStart; i <= exEnd; i++){
			    // Same ratio as in getVisualizedBeamPositionInfo, without the factor of 200.
			    yData.add((dp1[i]-dp2[i+di]) / (dp1[i]+dp2[i+di]));
			}
		} else {
			MessageLoggerDialog.addMessage("Index of interest out of bound: " + (exStart + di) + "<0 or " + (exEnd + di) + ">=" + dp2.length + "\n");
			// NaN marks a failed calculation for the current data.
			signalDifference = Double.NaN;
			return; 
		}
		exStart = ch1.getMinimum().startIndex;
		exEnd   = ch1.getMinimum().endIndex;
		if(exStart + di >= 0 && exEnd + di < dp2.length) {
			for(int i = exStart; i <= exEnd; i++) {
			    yData.add((dp1[i]-dp2[i+di]) / (dp1[i]+dp2[i+di]));
			}
		} else {
			MessageLoggerDialog.addMessage("Index of interest out of bound: " + (exStart + di) + "<0 or " + (exEnd + di) + ">=" + dp2.length + "\n");
			signalDifference = Double.NaN;
			return;
		}
		
		double summ = 0;
		for(Double temp: yData) {
			summ += temp;
		}
		
		// Plain mean over the samples of both ranges, so the wider range weighs more. If both
		// ranges are empty this is 0/0 and gives NaN.
		signalDifference = summ / yData.size();
		
	}
	
	public void setData(double ch1Data[], double ch2Data[])
	{
		// On a length mismatch nothing is stored: the previous data and shift stay, and only
		// signalDifference becomes NaN.
		if(ch1Data.length != ch2Data.length) {
			MessageLoggerDialog.addMessage("Not equal lengthes of data from BPM plates" + ch1Data.length + "!=" + ch2Data.length + "\n");
			signalDifference = Double.NaN;
			return;
		} 
		// The arrays are kept by reference and offset-corrected in place, so the caller's arrays
		// change.
		ch1.setDataPoints(ch1Data);
		ch2.setDataPoints(ch2Data);
		
		ch1.performBasicTreatment();
		ch2.performBasicTreatment();
		
		// The shift needs both channels' fits, and the difference needs the shift, so this order
		// is required.
		calculateShift();
		
		calculateSignalDifference();
	}
	
	public BPMPlateSignalInfo getCh1Info() {
		return ch1;
	}

	public BPMPlateSignalInfo getCh2Info() {
		return ch2;
	}

	public double getShift() {
		return shift;
	}

	public double getSignalDifference() {
		return signalDifference;
	}
}
