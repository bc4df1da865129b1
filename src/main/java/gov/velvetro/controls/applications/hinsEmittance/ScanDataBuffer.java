/*
 * Holds the results of an emittance scan, indexed by slit step: for each step, the wire scan
 * amplitudes, wire positions and wire locations, plus the slit position and location. The
 * constructor sizes every per-step array from the slit step count, and addWireScanData fills in
 * one step at a time.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import java.util.Arrays;

public class ScanDataBuffer {

	private double [][][] amplitudes; 

	private int [] settings = new int[7];
	
	/*
	 * plotting the emittance involves the X Location on the wire scan as well
	 * as the X position of the slit
	 */
	private double[][] wirePosData;
	private double [][]wireLocData;
	private double[] slitPosition;
	private double []slitLocation;
	
	private double numScans;
	
	public ScanDataBuffer(int nmbSlitSteps, int nmbWireSteps, boolean slitPlane){
		amplitudes = new double[nmbSlitSteps][][];
		wirePosData = new double[nmbSlitSteps][nmbWireSteps];
		wireLocData = new double[nmbSlitSteps][nmbWireSteps];
		slitPosition = new double[nmbSlitSteps];
		slitLocation = new double[nmbSlitSteps];
		numScans = nmbSlitSteps;
	}
	
	public void addWireScanData(int slitStep, double slitPos, double slitLoc
			, double[] wirePos, double[] wireLoc, double[][] scanAmps){
		System.out.println("addingWireScanData to ScanDataBuffer"
				+ " where slitStep =" + slitStep);
		// Copies the outer arrays, so later reuse of the caller's arrays leaves stored steps
		// unchanged; the rows of scanAmps are still shared. slitStep must be below the
		// constructor's step count.
		amplitudes[slitStep] = Arrays.copyOf(scanAmps, scanAmps.length);
		wirePosData[slitStep] = Arrays.copyOf(wirePos, wirePos.length);
		wireLocData[slitStep] = Arrays.copyOf(wireLoc, wireLoc.length);
		slitPosition[slitStep] = slitPos;
		slitLocation[slitStep] = slitLoc;	
	}
	
	public int [] getSettingData(){
		return settings;
	}
	public double[][][] getPlotData(){
		return amplitudes;
	}
	
}
