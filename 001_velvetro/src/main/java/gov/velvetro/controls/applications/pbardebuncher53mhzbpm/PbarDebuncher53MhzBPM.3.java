package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMData;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Frame that takes reading, array reading and setting callbacks, sorts the returned BPM arrays
 * into combined and per-plane buffers, and plots or updates the plot.
 */
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback{

	// Operational states
	 private static boolean firstPlot = false;
	 private static boolean updateLiveDataMinusRecalledRecord = false;
	 private static boolean canSaveData = false;
     private static boolean noQuadDisplay = true;
     /**
      * These three flags choose how many rows the difference position arrays get.
      */
     private static boolean quadDiffPositionDisplayOnly = false;
     private static boolean quadAdjustedDiffPositionDisplayOnly = false;
     private static boolean quadDiffAndAdjustedPositionDisplay = false;
     // For development and testing use only  when true
     private static boolean classBugs = false;
     private static int allValues = 0;
     // Use a BitSet to identify the data was returned
     private BitSet bpmReadingsDataReturned = new BitSet(12);
     private BitSet bpmReadingDataReturned = new BitSet(43);
     private BitSet bpmSettingDataReturned = new BitSet(3);
     /**
      * Six arrays of 20, stored in map index order 0 to 5.
      */
     private double[] allPositionValues = new double[120];
     private double[] allIntensityValuesVolts = new double[120];
     // Horizontal and vertical plane values, row 0 holds the sorted BPM data
     private double[][] horizontalPositionValues = new double[1][60];
     private double[][] verticalPositionValues   = new double[1][60];
     private double[][] horizontalIntensityValues  = new double[1][60];
     private double[][] verticalIntensityValues  = new double[1][60];
     // Used for Movable Quads data buffering
     private double[] movableQuadData = new double[50];
     private double[] differenceMovableQuadStandValues = new double[50];
     // ACNET device values stored with the saved data
     private double[] savedAcnetDevicesData = new double[10];
     // Place names and data into the Hash Map
     private HashMap<String, double[]> bpmDataArrays;
     // For saving current data
     private PbarDebuncherBPMData currentBPMData = null;
     // For data recall and display
     private PbarDebuncherBPMData recalledRecordData = null;
     // Scale factor applied to the position values
     private static double positionScaleFactor = 1.0d;
	
	/**
	 * Builds the 120-value position and intensity buffers from the twelve map arrays, splits them
	 * into horizontal and vertical planes, optionally fills the save record and the
	 * live-minus-recalled differences, then plots. Each map array must hold at least 20 values and
	 * no key may be missing, or the exception stops DAQ and nothing is plotted.
	 */
	private void sortBPMData(){

        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmSettingDataReturned.cardinality() = " + this.bpmSettingDataReturned.cardinality());
        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmReadingsDataReturned.cardinality() = " + this.bpmReadingsDataReturned.cardinality());
        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmReadingDataReturned.cardinality() = " + this.bpmReadingDataReturned.cardinality());
        
        int x = 0;

        // Rearrange the buffered data into channel and plane arrays
        try{
        	//Create an object to hold the current BPM data
        	if(this.currentBPMData == null)this.currentBPMData = new PbarDebuncherBPMData();
        	// The record carries 0.274 as its scale factor. The live positions are multiplied by
        	// positionScaleFactor instead, and the debug prints apply 0.274 by hand.
        	this.currentBPMData.setPositionScaleFactor(0.274d);
        	
            //Reverse data arrays for beam direction
            if(classBugs)System.out.println("Time: " + this.timeStamper() + " sortBPMData()");

            // Position arrays 1, 3 and 5 are reversed together with intensity arrays 7, 9 and 11.
            // This keeps each position at the same index as its intensity.
            for(int ii = 1, jj = 7 ; ii < 6 ; ii+=2, jj+=2 ){

                int ll, mm, j;
                double[] bpmDataTempArray1 = new double[20];
                double[] bpmDataTempArray2 = new double[20];
                //Test data
                if(classBugs){
                    double[] testArray = new double[20];
                    
                    if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Before array copy in sort method");
                    testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                     System.out.println();
					if(ii == 1){
						x = 39;
						System.out.println("20 Sector front end values");
					}
					if(ii == 3){
						x = 79;
						System.out.println("40 Sector front end values");
					}
					if(ii == 5){
						x = 119;
						System.out.println("60 Sector front end values");
					}
					for(int t = 0 ; t < 20; t++, x--){
                        System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + (testArray[t]*0.274d));
                    }
                    System.out.println();
                }
                //Copy data into arrays for reversal due to reversal of direction of beam around the Debunchers
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, bpmDataTempArray1, 0, 20);
                
                if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After array copy and before swap in sort method\n");
                
                if(classBugs){
                	if(ii == 1)x = 39;
					if(ii == 3)x = 79;
					if(ii == 5)x = 119;

					for(int t = 0 ; t < 20; t++, x--){
						System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + "bpmDataTempArray1[  t  ] = " + (bpmDataTempArray1[t]*0.274d));
					}
                }

                //Reverse the order of the 20 values
                if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Begin swap for beam direction order\n");
                if(classBugs)System.out.println("Time: " + this.timeStamper() + " " + PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                // Element ll takes old element 19 - ll, for example new[0] = old[19] and new[19] =
                // old[0].
                for(ll = 0, mm = 19, j = 39; ll < 20; mm--, ll++, j-- ){
                    if(classBugs)System.out.print("Array1 " + mm + " = " + (bpmDataTempArray1[mm]*0.274d));
                    bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
                    if(classBugs)System.out.println(" Array2 " + ll + " = " + (bpmDataTempArray2[ll]*0.274d));
                }
                // The map entry is replaced by the reversed copy, so each call reverses whatever
                // is stored now. The map must hold freshly read arrays before every call, because
                // a second call on the same data undoes the reversal.
                bpmDataArrays.put(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii), bpmDataTempArray2);
                bpmDataTempArray1 = new double[20];
                bpmDataTempArray2 = new double[20];

                // The matching intensity array is ii + 6, reversed the same way.
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj)), 0, bpmDataTempArray1, 0, 20);
                if(classBugs)System.out.println(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj));
                for(ll = 0, mm = 19; ll < 20; mm--, ll++ ){
                    if(classBugs)System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
                    bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
                    if(classBugs)System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
                }
                bpmDataArrays.put(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj), bpmDataTempArray2);
                //Test data
                if(classBugs){
                    double[] testArray = new double[20];

                    if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After swap in sort method");
                    testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                     System.out.println();
					if(ii == 1){
						x = 39;
						System.out.println("20 Sector swaped values");
					}
					if(ii == 3){
						x = 79;
						System.out.println("40 Sector swaped values");
					}
					if(ii == 5){
						x = 119;
						System.out.println("60 Sector swaped values");
					}
					for(int t = 0 ; t < 20; t++, x--){
                        System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + (testArray[t]*0.274d));
                    }
                    System.out.println();
                }
            }
            
            int ii = 0;
            int jj = 0;
            //Combine the six position arrays into allPositionValues 0 - 119
            for( ; ii < 6 ; ii ++ ){
                
              if(classBugs){
                  
                  if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Before loading into allPositionValues array\n");
                  
                  double[] testArray = new double[20];
                  testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                  
                  for(int t = 0 ; t < 20; t++){
                      System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(t + 20) + " = " + (testArray[t]*0.274d));
                  }
              }
                // Array ii fills slots 20*ii to 20*ii+19, for example array 3 fills 60 to 79.
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, this.allPositionValues, jj, 20);
                jj += 20;
            }
            if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After loading into allPositionValues array\n");
            for(int t = 0 ; t < 120; t++){
              if(classBugs)System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(t) + " allPositionValues t = " + t + " " + (this.allPositionValues[t]*0.274d));
            }
            ii = 6;
            jj = 0;
            for(  ; ii < 12 ;  ii++){
                // Intensity arrays 6 to 11 fill the same slots, so allIntensityValuesVolts[k]
                // belongs to the same detector as allPositionValues[k].
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, this.allIntensityValuesVolts, jj, 20);
                jj += 20;
            }
        	//Apply the position scale factor
            for(int i = 0 ; i < 120; i++){
        		// Scaling is done in place. It does not compound across calls because the copies
        		// above overwrite every slot first. Intensities are not scaled.
        		this.allPositionValues[i] *= this.positionScaleFactor;
        	}
            //Split the positions and intensities into horizontal and vertical planes
        	int kk = 0;
        	int ii1 = 0;
        	int jj1 = 0;
        	// Within 0-19, 40-59 and 80-99 even indices go horizontal and odd go vertical. Within
        	// the other blocks this flips, so kk 19 and 20 are both vertical. Each block gives 10
        	// values per plane. The loop ends only through the break at kk = 119, when the 60th
        	// horizontal value is stored.
        	for(  ; ii1 < 121 ; kk++ ){

                if(kk >= 0 && kk <= 19  || kk >= 40 && kk <= 59 || kk >= 80 && kk <= 99){
                	if(kk == 0 || (kk % 2) == 0){
    						this.horizontalPositionValues[0][jj1] = this.allPositionValues[kk];
        					this.horizontalIntensityValues[0][jj1] = this.allIntensityValuesVolts[kk];
        					if(classBugs)System.out.println("Odd sector horizontal kk = " + kk);
        					jj1++;
                	} else {
                		this.verticalPositionValues[0][ii1] = this.allPositionValues[kk];
        				this.verticalIntensityValues[0][ii1] = this.allIntensityValuesVolts[kk];
    					if(classBugs)System.out.println("Odd sector vertical kk = " + kk);
        				ii1++;
                	}
                }
                
                if(kk >= 20 && kk <= 39  || kk >= 60 && kk <= 79 || kk >= 100 && kk <= 119){
                	
                	if((kk % 2) != 0){
            				this.horizontalPositionValues[0][jj1] = this.allPositionValues[kk];
        					this.horizontalIntensityValues[0][jj1] = this.allIntensityValuesVolts[kk];
        					if(classBugs)System.out.println("Even sector horizontal kk = " + kk);
        					if(++jj1 == 60 )break;
                	} else {
                		this.verticalPositionValues[0][ii1] = this.allPositionValues[kk];
        				this.verticalIntensityValues[0][ii1] = this.allIntensityValuesVolts[kk];
    					if(classBugs)System.out.println("Even sector vertical kk = " + kk);
    					ii1++;
                	}
            	}
        	}
								
            // Debug output only, for example 1.5 is shown as "01.500".
            DecimalFormat nfPosition = new DecimalFormat("00.000");
            for(x = 0 ; x < 120; x++){
               if(classBugs)System.out.println("Time: " + this.timeStamper() + " " + PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + nfPosition.format(this.allPositionValues[x]));
            }
            // The record is filled only when saving is enabled, after scaling and the plane split.
            if(this.canSaveData){
                this.currentBPMData.setAllBpmPositions(this.allPositionValues);
                this.currentBPMData.setAllBpmIntensitiesVolts(this.allIntensityValuesVolts);
                this.currentBPMData.setHorizontalBpmPositions(this.horizontalPositionValues);
                this.currentBPMData.setHorizontalBpmIntensitiesVolts(this.horizontalIntensityValues);
                this.currentBPMData.setVerticalBpmPositions(this.verticalPositionValues);
                this.currentBPMData.setVerticalBpmIntensitiesVolts(this.verticalIntensityValues);
                this.currentBPMData.setMovableQuadData(this.movableQuadData);		
                this.currentBPMData.setSavedAcnetDevices(this.savedAcnetDevicesData);
            } 

            // Determine difference values 
            if(this.updateLiveDataMinusRecalledRecord){

                double[] recalledBPMPositions = new double[120];
                double[] recalledBPMIntensitiesVolts = new double[120];
                double[] differenceBPMPositionValues = new double[120];
                double[] differenceBPMIntensitiesVolts = new double[120];
                double[] recalledMovableQuadStandValues = new double[50];

                // This needs recalledRecordData to be set, with at least 120 positions and
                // intensities and 50 quad values. Otherwise the catch below stops DAQ.
                recalledBPMPositions = this.recalledRecordData.getBpmPositions();
                recalledBPMIntensitiesVolts = this.recalledRecordData.getBpmIntensitiesVolts();
                recalledMovableQuadStandValues = this.recalledRecordData.getbpmMovableQuads();

                for(int i = 0 ; i < 120; i++){

                   if(classBugs)System.out.println("Recalled position value " + i + " = " + recalledBPMPositions[i]);
                   if(classBugs)System.out.println("Current position value " + i + " = " + this.allPositionValues[i]);

                   // The difference is live minus recalled, for example 1.250 - 1.000 = 0.250.
                   differenceBPMPositionValues[i] = this.allPositionValues[i] - recalledBPMPositions[i];

                   if(classBugs)System.out.println("Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[i]);

                   if(classBugs)System.out.println("Recalled intensity values "+ i + " = " + recalledBPMIntensitiesVolts[i]);
                   if(classBugs)System.out.println("Current intensity values "+ i + " = " + this.allIntensityValuesVolts[i]);

                   differenceBPMIntensitiesVolts[i] = this.allIntensityValuesVolts[i] - recalledBPMIntensitiesVolts[i];

                   if(classBugs)System.out.println("Current intensity values - Recalled intensity values "+ i + " = " + differenceBPMIntensitiesVolts[i]);
                }

                for(int i = 0 ; i < 50; i++){

                   if(classBugs)System.out.println("Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[i]);
                   if(classBugs)System.out.println("Current movable quad value mm " + i + " = " + this.movableQuadData[i]);

                   differenceMovableQuadStandValues[i] = this.movableQuadData[i] - recalledMovableQuadStandValues[i];

                   if(classBugs)System.out.println("Current movable quad value mm - Recalled movable quad value mm " + i + " = " + differenceMovableQuadStandValues[i]);
                }
                // Row count follows the display mode: 1, 2 or 3 rows. A later matching test
                // replaces an earlier one. Only row 0 is filled here and the other rows stay zero.
                // Only the position arrays are replaced; the intensity arrays keep their single
                // row and are overwritten in place with the differences.
                if(this.noQuadDisplay){
                	this.horizontalPositionValues = new double[1][60];
                    this.verticalPositionValues = new double[1][60];
                }
                
                if(this.quadDiffPositionDisplayOnly || this.quadAdjustedDiffPositionDisplayOnly){
                	this.horizontalPositionValues = new double[2][60];
                    this.verticalPositionValues = new double[2][60];
                }
                
                if(this.quadDiffAndAdjustedPositionDisplay){
                	this.horizontalPositionValues = new double[3][60];
                    this.verticalPositionValues = new double[3][60];
                }

            	//Difference data arrays
            	int kk1 = 0;
            	int ii4 = 0;
            	int jj4 = 0;
            	// Same split as above, except that ii4 counts horizontal slots and jj4 counts
            	// vertical slots. It also ends through the break at kk1 = 119.
            	for(  ; jj4 < 121 ; kk1++ ){

                    if(kk1 >= 0 && kk1 <= 19  || kk1 >= 40 && kk1 <= 59 || kk1 >= 80 && kk1 <= 99){
                    	if(kk1 == 0 || (kk1 % 2) == 0){
        						this.horizontalPositionValues[0][ii4] = differenceBPMPositionValues[kk1];
            					this.horizontalIntensityValues[0][ii4] = differenceBPMIntensitiesVolts[kk1];
            					if(classBugs)System.out.println("Odd sector horizontal kk = " + kk1);
            					ii4++;
                    	} else {
                    		this.verticalPositionValues[0][jj4] = differenceBPMPositionValues[kk1];
            				this.verticalIntensityValues[0][jj4] = differenceBPMIntensitiesVolts[kk1];
        					if(classBugs)System.out.println("Odd sector vertical kk = " + kk1);
            				jj4++;
                    	}
                    }
                    
                    if(kk1 >= 20 && kk1 <= 39  || kk1 >= 60 && kk1 <= 79 || kk1 >= 100 && kk1 <= 119){
                    	
                    	if((kk1 % 2) != 0){
                				this.horizontalPositionValues[0][ii4] = differenceBPMPositionValues[kk1];
            					this.horizontalIntensityValues[0][ii4] = differenceBPMIntensitiesVolts[kk1];
            					if(classBugs)System.out.println("Even sector horizontal kk = " + kk1);
            					if(++ii4 == 60 )break;
                    	} else {
                    		this.verticalPositionValues[0][jj4] = differenceBPMPositionValues[kk1];
            				this.verticalIntensityValues[0][jj4] = differenceBPMIntensitiesVolts[kk1];
        					if(classBugs)System.out.println("Even sector vertical kk = " + kk1);
        					jj4++;
                    	}
                	}
            	}
                
                // Runs only after all difference arrays are filled.
                this.assignMovableQuadDiffValues(this.differenceMovableQuadStandValues);         
            }
        }catch(Exception sortException){
            // The return below skips plotting and leaves the returned-data flags and allValues
            // set.
            sortException.printStackTrace();
            this.postErrorMessage("Data sorting routine sortBPMData() has an exception error!\nSee Messages window (  lower right-hand corner  ) for further details.\nStopping DAQ.");
            // Stop DAQ reading request
            this.stopBPMJob();
            // Publish/Post error message
            this.publishMessage(sortException.toString());
            sortException.toString();
            return;
        }

        // The first pass builds the plot and later passes update it. Only one branch runs.
        if(!this.firstPlot){
            
            this.plotBPMData();
            // Clearing the flags and count starts collection for the next cycle.
            this.bpmReadingsDataReturned.clear();
            this.bpmReadingDataReturned.clear();
            this.bpmSettingDataReturned.clear();
            allValues = 0;
            return;
        }
        
        if(firstPlot){
		        
        	this.updatePlot();
            this.bpmReadingsDataReturned.clear();
            this.bpmReadingDataReturned.clear();
            this.bpmSettingDataReturned.clear();
            allValues = 0;
            return;
        }
        
	}
	
		

}
