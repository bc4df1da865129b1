package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.text.DecimalFormat;
import java.util.BitSet;

/**
 * Frame that reads the debuncher 53 MHz BPMs and plots them. The mode flags are static, so every
 * instance shares one display state.
 */
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback,
                                                                          ReadingArrayCallback,
                                                                          SettingCompleteCallback,
                                                                          SettingCallback {

  private static boolean firstPlot = false;
  private static boolean updateLiveDataMinusRecalledRecord = false;
  private static boolean recordRecalled = false;
  private static boolean noQuadDisplay = true;
  private static boolean quadDiffPositionDisplayOnly = false;
  private static boolean quadAdjustedDiffPositionDisplayOnly = false;
  private static boolean quadDiffAndAdjustedPositionDisplay = false;
  private static boolean classBugs = false;
  private static int recalledRecordNumberOne = 0;
  private static int recalledRecordNumberTwo = 0;
  private BitSet quadDataPlotting = new BitSet(4);
  private String[] horizontalDevicesToPlot;
  private String[] verticalDevicesToPlot;
  private double[][] horizontalPositionValues = new double[1][60];
  private double[][] verticalPositionValues = new double[1][60];
  private double[][] horizontalIntensityValues = new double[1][60];
  private double[][] verticalIntensityValues = new double[1][60];
  private double[] differenceHorizMovableQuadStandValues = new double[15];
  private double[] differenceVertMovableQuadStandValues = new double[24];
  private double[] adjustedDiffHorizMovableQuadStandValues = new double[15];
  private double[] adjustedDiffVertMovableQuadStandValues = new double[24];
  /**
   * BPM slot (0..59) of each horizontal movable quad stand; entry i pairs with entry i of
   * horizontalMovableQuadsInTheDataBaseTable.
   */
  private static int[] horizontalMovableQuadLocations =
                           {1, 2, 5, 8, 11, 24, 28, 31, 35, 41, 44, 48, 51, 56, 57};
  private static int[] verticalMovableQuadLocations = 
                          {3, 9, 10, 13, 15, 18, 19, 21, 22, 25, 29, 30, 33, 35, 36, 41, 42, 45,
                           49, 50, 53, 54, 58, 59};
  private static int[] horizontalMovableQuadsInTheDataBaseTable =
                          {0, 1, 3, 4, 6, 13, 15, 17, 20, 22, 25, 27, 29, 32, 33};
  /**
   * Index into the quad stand difference array for each vertical slot. Repeats such as 5, 16 and
   * 28 give two BPM slots the same stand value. The largest index here is 35, so the input must
   * hold at least 36 values.
   */
  private static int[] verticalMovableQuadsInTheDataBaseTable = 
                          {2, 5, 5, 7, 8, 9, 10, 11, 12, 14, 16, 16, 18, 19, 21, 23,
                           24, 26, 28, 28, 30, 31, 34, 35};
  private double[] savedAcnetDevicesData = new double[10];
  private static double tor724ThresholdValue = 1.0;
  private static PbarDebuncher53MhzBPM pbarDebuncher53MhzBPM;
  private PbarDebuncher53MhzBPMHorizontalPlot pbarDebuncher53MhzBPMHorizontalPlot = null;
  private PbarDebuncher53MhzBPMVerticalPlot pbarDebuncher53MhzBPMVerticalPlot = null;
   
/**
 * assignMovableQuadDiffValues()
 * Copies the movable quad stand difference values into the position plot rows
 * for the selected quad display mode.  Values below 0.01 in magnitude are shown as zero.
 */ 
private void assignMovableQuadDiffValues(double[] quadStandsDiffValues) {
 displaySomeStatus("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 publishMessage("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 if(classBugs) System.out.println("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 // The modes are tested in order and the first true flag wins. If no flag is set, the rows are
 // left unchanged.
 if(noQuadDisplay) {
  return;
 }
 // Writes row 1 (and row 2 in the combined mode), so the position arrays must already have that
 // many rows of 60.
 if(quadDiffPositionDisplayOnly) {
  // Row 1 holds the movable quad difference data
  for(int i=0; i < 15; i++) {
   // The chained assignment stores the same value in the plot row and in the saved difference
   // array. Only the plot row is blanked below, so the saved array keeps small values.
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
   differenceHorizMovableQuadStandValues[i] = 
   quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] =
  differenceVertMovableQuadStandValues[i] = 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 // Blanking must follow the assignment loops, because it overwrites what they wrote. A difference
 // of 0.005 plots as 0, while one of 0.01 plots as is.
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
if(quadAdjustedDiffPositionDisplayOnly) {
 // Row 1 holds the BPM data of row 0 plus the movable quad difference data
 for(int i=0; i < 15; i++) {
  // Row 0 value plus stand difference. For example, row0[1] = 2.50 and diff[0] = 0.30 give row1[1]
  // = 2.80.
  horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
  adjustedDiffHorizMovableQuadStandValues[i] = 
  horizontalPositionValues[0][horizontalMovableQuadLocations[i]] + 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] =
  adjustedDiffVertMovableQuadStandValues[i] = 
  verticalPositionValues[0][verticalMovableQuadLocations[i]] + 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 // The test uses the raw difference, not the adjusted sum, so a stand that moved less than 0.01
 // blanks the whole adjusted point to 0 rather than leaving the row 0 reading.
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
if(quadDiffAndAdjustedPositionDisplay) {
 // Row 1 holds the movable quad difference data and row 2 holds the BPM data of
 // row 0 plus the movable quad difference data
 for(int i=0; i<15; i++) {
  horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 
  differenceHorizMovableQuadStandValues[i] = 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] = 
  differenceVertMovableQuadStandValues[i] = 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 // Row 2 must be filled from row 0, never from row 1, which already holds the bare differences.
 for(int i=0; i<15; i++) {
  horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 
  adjustedDiffHorizMovableQuadStandValues[i] = 
  horizontalPositionValues[0][horizontalMovableQuadLocations[i]] + 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[2][verticalMovableQuadLocations[i]] = 
  adjustedDiffVertMovableQuadStandValues[i] = 
  verticalPositionValues[0][verticalMovableQuadLocations[i]] + 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
  verticalPositionValues[2][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
}


/**
 * checkPositionData()
 * This routine removes out of range position data and assigns it a zero
 * value.
 */
private void checkPositionData() {
 displaySomeStatus("Time: " + timeStamper() + " checkPositionData()");
 publishMessage("Time: " + timeStamper() + " checkPositionData()");
 if(classBugs) System.out.println("Time: " + timeStamper() + " checkPositionData()");
 DecimalFormat position = new DecimalFormat("00.00");
 // Only row 0 (the BPM data) is checked; rows 1 and 2 are not clamped. The arrays must hold at
 // least 60 columns.
 for(int i=0; i < 60; i++) {
  // The limits are exclusive, so exactly 77.0 or -77.0 is kept. A NaN reading fails both
  // comparisons and also passes through.
  if(horizontalPositionValues[0][i] > 77.0 || horizontalPositionValues[0][i] < -77.0) {
   if(horizontalPositionValues[0][i] > 77.0) {
   displaySomeStatus("Time: " + timeStamper() + 
                     " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                     " = " + position.format(horizontalPositionValues[0][i]) + 
                     " and is > 77.0 mm .  Assigning 0.0 value for display"); 
   publishMessage("Time: " + timeStamper() + 
                  " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                  " = " + position.format(horizontalPositionValues[0][i]) + 
                  " and is > 77.0 mm.  Assigning 0.0 value for display"); 
  }
   if(horizontalPositionValues[0][i] < -77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                      " = " + position.format(horizontalPositionValues[0][i]) + 
                      " and is < -77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                   " = " + position.format(horizontalPositionValues[0][i]) + 
                   " and is < -77.0 mm.  Assigning 0.0 value for display");  
   }
   // The reading is overwritten in place, so the out-of-range value is lost after it has been
   // logged.
   horizontalPositionValues[0][i] = 0.0;
  }
  if(verticalPositionValues[0][i] > 77.0 || verticalPositionValues[0][i] < -77.0) {
  if(verticalPositionValues[0][i] > 77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                      " = " + position.format(verticalPositionValues[0][i]) + 
                      " and  is > 77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                   " = " + position.format(verticalPositionValues[0][i]) + 
                   " and  is > 77.0 mm.  Assigning 0.0 value for display");   
   }      
   if(verticalPositionValues[0][i] < -77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                      " = " + position.format(verticalPositionValues[0][i]) + 
                      " and  is < -77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                   " = " + position.format(verticalPositionValues[0][i]) + 
                   " and  is < -77.0 mm.  Assigning 0.0 value for display"); 
   } 
   verticalPositionValues[0][i] = 0.0;
  }
 }
 return;
}

/**
 * plotBPMData()
 * This routine performs the horizontal and vertical data plots for the 53 Mhz
 * BPM data.
 */
private void plotBPMData() {
 displaySomeStatus("Time: " + timeStamper() + " plotBPMData()");
 publishMessage("Time: " + timeStamper() + " plotBPMData()"); 
 if(classBugs) System.out.println("Time: " + timeStamper() + " plotBPMData()");
 // Skip the live data update when the D:724TOR reading is below the threshold level
 if(!recordRecalled && savedAcnetDevicesData[6] < tor724ThresholdValue) {
  displaySomeStatus("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
  publishMessage("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
  return;
 }
 // Update the numerical display
 numericalDataDisplay();
 // Create the horizontal and vertical plot objects
 pbarDebuncher53MhzBPMHorizontalPlot =
 new PbarDebuncher53MhzBPMHorizontalPlot("Debuncher BPM 53 Mhz Horizontal Data",
                                         pbarDebuncher53MhzBPM.plotFrame);
 pbarDebuncher53MhzBPMVerticalPlot =
 new PbarDebuncher53MhzBPMVerticalPlot("Debuncher BPM 53 Mhz Vertical Data",
                                       pbarDebuncher53MhzBPM.plotFrame); 
 // Print out the horizontal and vertical detector reading names and values when
  // class debugging is set to true
 if(classBugs) {
  // The debug dump indexes the device name arrays up to 59, so they must hold 60 entries.
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[i] + " = " + horizontalPositionValues[0][i]);
  }
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[i] + " = " + horizontalIntensityValues[0][i]);
  }  
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[i] + " = " + verticalPositionValues[0][i]);
  }
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[i] + " = " + verticalIntensityValues[0][i]);
  } 
 }
// Plot titles
// Live data acquisition title
 if(!recordRecalled && recalledRecordNumberOne == 0) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                   "Live Data DAQ");
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Live Data DAQ");
 }
// Displaying the live data acquisition minus a recalled record.  The updateLiveDataMinusRecalledRecord
// flag is true
 if(recordRecalled && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Live Data DAQ Minus Recalled Record " +
                                                   recalledRecordNumberOne);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Live Data DAQ Minus Recalled Record " +
                                                  recalledRecordNumberOne);                                              
 }
 // Plotting a recalled data record from a single record number
 if(recordRecalled && recalledRecordNumberOne != 0 && !updateLiveDataMinusRecalledRecord) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Recalled Record " + recalledRecordNumberOne);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Recalled Record " + recalledRecordNumberOne);                                           
 }
 // The two recalled records are not zero and the display is of the difference
  if(recordRecalled && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Recalled Record " + recalledRecordNumberOne + " Minus " +
                                                  recalledRecordNumberTwo);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Recalled Record " + recalledRecordNumberOne + " Minus " +
                                                 recalledRecordNumberTwo);                                       
 }
// Set the plot position and intensity arrays.
 quadDataPlotting.set(1);
 // Check the position data elements for out of range values and assign them a zero value
 checkPositionData();
// Plot the horizontal position and intensity arrays  
 pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
 pbarDebuncher53MhzBPMHorizontalPlot.setIntensityDataset(horizontalIntensityValues);
// Plot the vertical position and intensity arrays 
 pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
 pbarDebuncher53MhzBPMVerticalPlot.setIntensityDataset(verticalIntensityValues); 
// Mark that a plot has been made
 firstPlot = true; 
return;
}
}
