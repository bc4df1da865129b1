/*
 * Runs a one-shot analysis of a finished scan inside the constructor. It first checks that the
 * scan object exists, is idle, and has x, y and intensity grids larger than 10 by 10. It then
 * subtracts a corner pedestal, removes noise, and computes intensity-weighted means and second
 * moments. Those moments feed either an emittance and Twiss calculation for a phase-space scan or
 * a beam-ellipse calculation otherwise. Results stay in fields and are copied, inputs first, into
 * calculatedData for display. Each failure reports to the shared message window and returns early,
 * leaving goodCalculation false and calculatedData empty.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.ArrayList;

public class AnalyzeData {
ApplicationMessageWindow messageWindow;

Color darkGreen;
double ionMass;
double ionEnergy;
String noiseSubtractionType;
double manualNoiseSubtractionThreshold;
DoScan doScan;
/**
 * Set to true only after the moments and the derived quantities have been computed without an
 * early return.
 */
boolean goodCalculation;


double[][] xData;
double[][] yData;
double[][] intensityData;
/**
 * When true, the beam shows as negative values, so every threshold and extreme test below is
 * mirrored.
 */
boolean negativeIntensitySignal;
/**
 * Pedestal value and the half-open row [pedXL, pedXH) and column [pedYL, pedYH) bounds of the
 * corner it came from; automatic noise subtraction reuses this block as its noise sample.
 */
double pedestal;
int pedXL;
int pedXH;
int pedYL;
int pedYH;
double intTotal;
double xMean;
double yMean;
double sigXX;
double sigYY;
double sigXY;

double beamElipseSigma1;
double beamElipseSigma2;
double beamElipseAngle;

double relBetaGamma;
double emittance;
double normalizedEmittance;
double twissBeta;
double twissAlpha;
/**
 * Filled once by the constructor, after all calculations, and read by the display table in
 * insertion order.
 */
ArrayList<AnalysisDataItem> calculatedData;

public AnalyzeData(double ionMass, double ionEnergy,  String noiseSubtractionType, double manualNoiseSubtractionThreshold,  DoScan doScan){
	
	darkGreen = PXIESlitScanner.darkGreen;
	goodCalculation = false;
	calculatedData = new ArrayList<AnalysisDataItem>();
	messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	this.ionMass = ionMass;
	this.ionEnergy = ionEnergy;
	this.noiseSubtractionType = new String (noiseSubtractionType);
	this.manualNoiseSubtractionThreshold = manualNoiseSubtractionThreshold;
	this.doScan = doScan;
	// Each check below returns before any field is derived, so a failed instance has null or zero
	// results and an empty list.
	if (doScan == null) {
		messageWindow.severe("No Data to Analyze", Color.red);
		return;
	}
	if (doScan.getScanning()) {
		messageWindow.severe("Cannot Analyze Data while scanning", Color.red);
		return;
	}
	xData = doScan.getAnalysisXData();
	if (xData == null) {
		messageWindow.severe("No Data to Analyze.  No Second Slit Data ", Color.red);
		return;
	}
	yData = doScan.getAnalysisYData();
	if (yData == null) {
		messageWindow.severe("No Data to Analyze. No Sliding Slit Data ", Color.red);
		return;
	}
	intensityData = doScan.getAnalysisIntensityData();
	if (intensityData == null) {
		messageWindow.severe("No Data to Analyze. No Intensity Data ", Color.red);
		return;
	}
	// Corner blocks are at most 6 wide, so requiring more than 10 rows, and more than 10 columns
	// in the first row, keeps each corner inside the grid.
	if (intensityData.length <= 10) {
		messageWindow.severe("Not enough data to analyze second slit " 
		                       + intensityData.length  , Color.red);
		return;
	}
	if (intensityData[0].length <= 10) {
		messageWindow.severe("Not enough data to analyze sliding slit " 
		                       + intensityData[0].length  , Color.red);
		return;
	}
	
	// Order matters: the noise thresholds assume the pedestal is already removed, and the moments
	// use only the points that survive noise subtraction.
	negativeIntensitySignal = doScan.getNegativeIntensitySignal();
	subtractPedestal();
	noiseSubtraction();
	
	// computeMeanSigmas returns true on failure, that is, when the surviving intensity sums to
	// exactly zero.
	if (computeMeanSigmas()) {
		messageWindow.severe("zero intensity", Color.red);
		return;
	}
	// For a phase-space scan the y grid holds X', so the second moments form the beam matrix used
	// for emittance.
	if (doScan.getPhaseSpaceScan())  calculateEmittanceTwiss();
	else                             calculateBeamElipse();
	goodCalculation = true;
	
	// Four input rows come first, followed by 11 phase-space rows or 9 ellipse rows; the table
	// shows them in this order.
	calculatedData.add(new AnalysisDataItem ( AnalysisDataItem.inputType, 
			 "<html>Ion Mass:", 
			"Ion Mass",
		    new Double(ionMass) ));
	
	calculatedData.add(new AnalysisDataItem ( AnalysisDataItem.inputType, 
	 "<html>Ion Energy:",
	 "Ion Energy",
	 new Double(ionEnergy)));
	
	calculatedData.add(new AnalysisDataItem (AnalysisDataItem.inputType, 
	        "<html>Noise Subtraction:", 
	        "Noise Subtraction Type",
	        new String(noiseSubtractionType)));
	
	calculatedData.add(new AnalysisDataItem (AnalysisDataItem.inputType, 
	        "<html>Noise Threshold:", 
	        "Manual Noise Threshold",
	        new Double(manualNoiseSubtractionThreshold)));
	if (doScan.getPhaseSpaceScan() ) {
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				   "<html>Int<sub>total</sub>:", 
				   "Total Intensity",
				   new Double(intTotal)));
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				   "<html>&lt;X&gt;:", 
				   "X Average",
				   new Double(xMean)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				   "<html>&lt;X'&gt;:", 
				    "X' Average",
				    new Double (yMean)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				   "<html>&sigma;<sub>X</sub><sup>2</sup>:", 
				    "Sigma X squared",
				    new Double (sigXX)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				           "<html>&sigma;<sub>X'</sub><sup>2</sup>:",
				           "Sigma X' Squared",
				           new Double (sigYY)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				           "<html>&sigma;<sub>XX'</sub><sup>2</sup>:",
				           "Sigma XX'",
				           new Double (sigXY) ));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
							"<html>&beta;<sub>rel</sub>&gamma;<sub>rel</sub>:",
							"Rel Beta Gamma",
							new Double (relBetaGamma)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    	   "<html>&epsilon;<sub>rms_g</sub>:", 
				    	    "RMS Emittance",
				    	    new Double (emittance)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 		 
				  "<html>&epsilon;<sub>rms_n</sub>:", 
				  "Normaliced RMS Emittance",
				  new Double (normalizedEmittance)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    	  "<html>Twiss &beta;:",
				    	   "Twiss Beta",
				    	    new Double (twissBeta)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType,
						 "<html>Twiss &alpha;:",
						 "Twiss Alpha",
						 new Double (twissAlpha)));
		
		
	}
	else {
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>Int<sub>total</sub>:", 
				    "Total Intensity",
				    new Double(intTotal)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>&lt;X&gt;:", 
				    "X Average",
				    new Double (xMean)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>&lt;Y&gt;:", 
				    "Y Average",
				    new Double(yMean)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>&sigma;<sub>X</sub><sup>2</sup>:", 
				    "Sigma X Squared",
				    new Double (sigXX)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>&sigma;<sub>Y</sub><sup>2</sup>:", 
				    "Sigma Y Squared",
				    new Double (sigYY)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>&sigma;<sub>XY</sub><sup>2</sup>:",
				    "Sigma XY",
				    new Double(sigXY)));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>Beam Elipse &sigma;<sub>1</sub>:", 
				    "Beam Elipse Sigma 1",
				    new Double (beamElipseSigma1 ) ));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				    "<html>Beam Elipse &sigma;<sub>2</sub>:",
				    "Beam Elipse Sigma 2",
				  new Double (beamElipseSigma2)  ));
		
		calculatedData.add(new AnalysisDataItem (AnalysisDataItem.calculatedType, 
				  "<html>Beam Elipse &theta;<sub>X</sub>:", 
				  "Elipse Angle X",
				  new Double ( beamElipseAngle))  );
		
		
	}
	messageWindow.info("Data Analysis Completed", darkGreen );
	
}
	// Estimates the pedestal from the four corners and subtracts it from all data
	void subtractPedestal() {
		
		
			// Corner block size is 10% of each dimension, clamped to 1..6; for example, 50 rows by
			// 80 columns gives nb = 5, and nby = 8 clamped to 6.
			int nb = (int) (0.1 * intensityData.length);
			if (nb > 6) nb = 6;
			if (nb < 1)nb = 1;
			int nby = (int) (0.1 * intensityData[0].length);
			if (nby > 6) nby = 6;
			if (nby < 1)nby = 1;
			int xL1 = 0;
			int xH1 = nb;
			int yL1 = 0;
			int yH1 = nby;
			double ped1 = 0.0;
			int nsum = 0;
			for(int i=0; i<nb;  i++){
				for (int j=0; j < nby; j++) {
					// The j test skips rows shorter than the first row, and nsum counts only the
					// cells actually added.
					if (j < intensityData[i].length) {
						ped1 = ped1 + intensityData[i][j];
						nsum = nsum + 1;
					}
				}
				
				
			}
			
			ped1 = ped1/nsum;
						
			 // Second corner: the last nb rows and the first nby columns.
			 int xL2 = intensityData.length - nb;
		     int xH2 = intensityData.length;
		     int yL2 = 0;
		     int yH2 = nby;
		     
		   double  ped2 = 0.0;
			 nsum = 0;
				for(int i= (intensityData.length - nb); i<intensityData.length;  i++){
					for (int j=0; j < nby; j++) {
						if(j < intensityData[i].length){
						 ped2 = ped2 + intensityData[i][j];
						 nsum = nsum + 1;
						}
					}
				}
				
				ped2 = ped2/nsum;
				
				 int xL3 = 0;
			     int xH3 = nb;
			     // Third corner: the first nb rows and the last nby columns, measured from the
			     // first row's length.
			     int yL3 = intensityData[0].length - nby;
			     int yH3 = intensityData[0].length;
				
				double ped3 = 0.0;
				nsum = 0;
					
					for(int i = 0; i < nb;  i++){
						for (int j= (intensityData[0].length - nby); j<intensityData[0].length; j++) {
							if( j < intensityData[i].length){
							 ped3 = ped3 + intensityData[i][j];
							 nsum = nsum + 1;
						}
						}
					}
				ped3 = ped3/nsum;
				
				 int xL4 = intensityData.length - nb;
			     int xH4 = intensityData.length;
			     // Fourth corner: the last nb rows, with the column range taken from the last
			     // row's length.
			     int yL4 = intensityData[intensityData.length-1].length - nby;
			     int yH4 = intensityData[intensityData.length-1].length;
			     
			        double ped4 = 0.0;
					nsum = 0;
					
					for(int i= (intensityData.length-nb); i<intensityData.length;  i++){
						for (int j= (intensityData[intensityData.length-1].length - nby); j
						<intensityData[intensityData.length-1].length; j++) {
							if( j < intensityData[i].length){
							ped4 = ped4 + intensityData[i][j];
							 nsum = nsum + 1;
						}
						}
					}
					
					ped4 = ped4/nsum;
					
				// The pedestal is the most background-like corner: the highest average for a
				// negative signal and the lowest for a positive one. Comparisons are strict, so on
				// a tie the earlier corner wins, and its bounds are kept for automatic noise
				// subtraction.
				if(  negativeIntensitySignal ) {
					pedestal = ped1;
					 pedXL = xL1;
					 pedXH = xH1;
					 pedYL = yL1;
					 pedYH = yH1;
					 
					 if(ped2 > pedestal){
						 pedestal = ped2;
						 pedXL = xL2;
						 pedXH = xH2;
						 pedYL = yL2;
						 pedYH = yH2;
					 }
					 if(ped3 > pedestal){
						 pedestal = ped3;
						 pedXL = xL3;
						 pedXH = xH3;
						 pedYL = yL3;
						 pedYH = yH3;
					 }
					 if(ped4 > pedestal){
						 pedestal = ped4;
						 pedXL = xL4;
						 pedXH = xH4;
						 pedYL = yL4;
						 pedYH = yH4;
					 }
				}
				else {
					 pedestal = ped1;
					 pedXL = xL1;
					 pedXH = xH1;
					 pedYL = yL1;
					 pedYH = yH1;
					 
					 if(ped2 < pedestal){
						 pedestal = ped2;
						 pedXL = xL2;
						 pedXH = xH2;
						 pedYL = yL2;
						 pedYH = yH2;
					 }
					 if(ped3 < pedestal){
						 pedestal = ped3;
						 pedXL = xL3;
						 pedXH = xH3;
						 pedYL = yL3;
						 pedYH = yH3;
					 }
					 if(ped4 < pedestal){
						 pedestal = ped4;
						 pedXL = xL4;
						 pedXH = xH4;
						 pedYL = yL4;
						 pedYH = yH4;
					 }
				}
				
				// Subtracting from every cell brings the chosen corner's average to zero.
				for(int i = 0; i<intensityData.length; i++){
					for (int j = 0; j< intensityData[i].length; j++){
						intensityData[i][j] = intensityData[i][j] - pedestal;
					}
				}
			}
			
			void noiseSubtraction(){
				// Any type string other than Automatic, compared ignoring case, selects the manual
				// fraction-of-peak threshold.
				if(noiseSubtractionType.equalsIgnoreCase("Automatic"))automaticNoiseSubtraction();
				else manualNoiseSubtraction();
			}
			
			void  automaticNoiseSubtraction(){
				
				// RMS over the pedestal block, which has zero mean after subtraction, so this
				// measures its noise spread.
				double rmsNoise = 0.0;
				int numNoise = 0;
				for(int i = pedXL; i < pedXH; i++)
					for(int j = pedYL; j < pedYH; j++){
						if(j < intensityData[i].length){
							rmsNoise += intensityData[i][j]* intensityData[i][j];
							numNoise += 1;
						}
					}
				 rmsNoise = Math.sqrt(rmsNoise/numNoise);
				 
				// The threshold takes the signal's sign. For example, rms 4 gives 10 for a
				// positive signal, zeroing values below 10, and -10 for a negative one, zeroing
				// values above -10; survivors all share the signal's sign.
				if(negativeIntensitySignal) rmsNoise =  - rmsNoise;
				double noiseThreshold = 2.5 * rmsNoise;
				for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j< intensityData[i].length; j++){
						if(negativeIntensitySignal ) {
							if(intensityData[i][j] > noiseThreshold) intensityData[i][j] = 0.0;
						}
						else {
							if(intensityData[i][j] < noiseThreshold) intensityData[i][j] = 0.0;
						}
					}
				}
				// Zero isolated points that have no nonzero neighbour
				for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j< intensityData[i].length; j++){
						if( intensityData[i][j] != 0.0 ){
							// One flag per 3x3 slot, indexed 3*(k+1)+(l+1). The centre slot and
							// out-of-grid neighbours stay true, and any nonzero in-grid neighbour
							// clears its slot.
							boolean[] dp = {true,true,true,true,true,true,true,true,true};
							for(int k=-1; k<=1; k++){
								for(int l=-1; l <=1; l++){
									if( !(k == 0 && l == 0) ){
										int ii = i + k;
										int jj = j + l;
										if( checkIndices(ii,jj) ){
											if( intensityData[ii][jj] != 0.0 )
												dp[3*(k+1)+(l+1)] = false;
										}
									}
								}
							}
							boolean dpp = true;
							for(int k=0; k<9;k++){
								if( !dp[k] ) dpp = false;
							}
							if(dpp)intensityData[i][j] = 0.0;
						}
					}
				}
				
				
			}
			
			/**
			 * True when (i, j) lies inside the possibly ragged grid; i is range-checked before it
			 * is used to select a row.
			 */
			boolean checkIndices(int i, int j){
				if( i < 0) return false;
				if( j < 0) return false;
				if( i >= intensityData.length ) return false;
				if( j >= intensityData[i].length ) return false;
				return true;
			}
			
			
			void manualNoiseSubtraction(){
				
				// extreme starts at 0, so it ends as the largest positive value (or most negative
				// value for a negative signal), or stays 0 if there is none.
				double extreme = 0;
				for(int i = 0; i <intensityData.length; i++){
					for(int j = 0; j < intensityData[i].length; j++){
						if(negativeIntensitySignal ){
							if(intensityData[i][j] < extreme)extreme = intensityData[i][j];
						}
						else {
							if(intensityData[i][j] > extreme)extreme = intensityData[i][j];
						}
							
						
					}
				}
				// For example, fraction 0.05 with peak 200 gives threshold 10, zeroing values
				// below 10; with peak -200 it gives -10, zeroing values above -10.
				double threshold = manualNoiseSubtractionThreshold * extreme;
				
				for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j< intensityData[i].length; j++){
						if(negativeIntensitySignal){
							if(intensityData[i][j] > threshold) intensityData[i][j] = 0.0;
						}
						else {
							if(intensityData[i][j] < threshold) intensityData[i][j] = 0.0;
						}
					}
				}
			}
				
		boolean computeMeanSigmas(){
				
				// The weights are the surviving intensities. For a negative signal they are all
				// negative and so is intTotal, so the signs cancel in each ratio below.
				intTotal = 0.0;
				for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j < intensityData[i].length; j++){
						intTotal = intTotal + intensityData[i][j];
					}
				}
				if(intTotal == 0.0) return true;
				 
				 xMean = 0.0;
				 yMean = 0.0;
				 
				 for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j < intensityData[i].length; j++){
						// xData and yData are indexed with the intensity grid's shape, so they
						// must cover every intensity cell.
						xMean += xData[i][j] * intensityData[i][j];
						yMean += yData[i][j] * intensityData[i][j];
					}
				 }
				 
				 xMean = xMean/intTotal;
				 yMean = yMean/intTotal;
				 
				  sigXX = 0.0;
				  sigYY = 0.0;
				  sigXY = 0.0;

				 for(int i = 0; i < intensityData.length; i++){
					for (int j = 0; j < intensityData[i].length; j++){
						// Second central moments: the variances of x and y and their covariance,
						// each divided by the total intensity.
						sigXX +=  (xData[i][j] - xMean) * (xData[i][j] - xMean) * intensityData[i][j];
						 sigYY +=  (yData[i][j] - yMean)   * (yData[i][j] - yMean) * intensityData[i][j];
						 sigXY +=  (xData[i][j] - xMean)   * (yData[i][j] - yMean) * intensityData[i][j];
					}
				 }
				 
				 
					sigXX = sigXX/intTotal;
					sigYY = sigYY/intTotal;
					sigXY = sigXY/intTotal;
					
					return false;
				
			}
		void calculateBeamElipse(){
			
			 // sigma1 and sigma2 are the square roots of the larger and smaller eigenvalues of the
			 // matrix [[sigXX, sigXY], [sigXY, sigYY]], and the angle in radians is that of the
			 // major axis. Example: sigXX = sigYY = 2 and sigXY = 1 give an inner root of 2,
			 // sigma1 = sqrt 3, sigma2 = 1 and angle atan(1) = pi/4.
			 beamElipseSigma1 = Math.sqrt(0.5 * (sigXX + sigYY + Math.sqrt( 
					 (sigXX - sigYY) * (sigXX - sigYY)  + 4.0 * sigXY * sigXY )));
			
			 beamElipseSigma2 = Math.sqrt(0.5 * (sigXX + sigYY - Math.sqrt( 
					 (sigXX - sigYY) * (sigXX - sigYY)  + 4.0 * sigXY * sigXY )));
			
			 beamElipseAngle = Math.atan( (sigXX -  sigYY  + Math.sqrt( ( sigXX - sigYY) * (sigXX - sigYY)  
			    + 4.0 * sigXY * sigXY) )/( 2.0 * sigXY));
			    
		}
		
		void calculateEmittanceTwiss(){
			
			// relBetaGamma equals sqrt(gamma^2 - 1) with gamma = 1 + ionEnergy/ionMass, expanded
			// as 2T/m times (1 + T/2m). For example, T/m = 0.01 gives about 0.1418.
			relBetaGamma = Math.sqrt(2.0 * ionEnergy / ionMass * (1.0 +  0.5 * ionEnergy/ionMass) );
			// RMS emittance is the square root of the beam-matrix determinant. For example, sigXX
			// 4, sigYY 1 and sigXY 1 give emittance sqrt 3 ≈ 1.732, Twiss beta ≈ 2.309 and alpha ≈
			// -0.577.
			emittance = Math.sqrt(sigXX * sigYY - sigXY * sigXY );
			 normalizedEmittance = relBetaGamma * emittance;
			twissBeta = sigXX/emittance;
			twissAlpha = -sigXY/emittance;
			
		}
	
}
