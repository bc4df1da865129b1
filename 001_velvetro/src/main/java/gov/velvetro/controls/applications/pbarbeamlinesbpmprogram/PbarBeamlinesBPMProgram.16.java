package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import java.util.Date;
import javax.swing.JRadioButton;

/**
 * This class=PbarBeamlinesBPMProgram is a JControls JFrame program that is used 
 * to display the BPM positions and intensities of the selected beamline.
 */
 
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements
   ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver
{
   // radio buttons
   private JRadioButton position;
   /**
    * When this is selected together with position, the category plot is used instead of the XY
    * plot.
    */
   private JRadioButton positionCategory;
   /**
    * Intensity mode refreshes the category plot on every pass. At the end of a run it averages
    * before the last refresh.
    */
   private JRadioButton intensity;
   
   // debug
   private static boolean classBugs = false;
    
   // # of beam passes and beam passes number
   private boolean circularDAQ  = false;
   /**
    * This flag is set in circular mode once requestedBeamPasses passes have been plotted.
    */
   private boolean circularDAQBeamPasses = false;
   /**
    * Together with circularDAQ, this selects the timeDelta-gated branches at the end of reading().
    */
   private boolean repeatEventsOnly = false;
   /**
    * Passes are kept in rows 0 to requestedBeamPasses - 1 of each data array. With 4, rows 0 to 3
    * are filled and the run ends when beamPassNumber reaches 4.
    */
   private int requestedBeamPasses = 4;
   /**
    * This is the row index written by every reading. It is raised only after a pass closes and
    * passes the threshold.
    */
   private int beamPassNumber = 0;
   
   /**
    * This counts the distinct devices stored in the current pass. It is compared with
    * ALL_BPM_DAQ_JOB_DEVICES and reset to 0 when the pass closes.
    */
   private int allValues = 0;
   /**
    * This counts non-zero status readings. It is not reset by completed passes, only after the
    * error stop.
    */
   private int badAcnetDeviceCount = 0;
   
   // beam position plot analysis data  
   private double [][] horizontalPositionValues = null;
   /**
    * The vertical columns are numbered densely per beamline: 18 for AP2, 21 for 120 GeV, 34 for 8
    * GeV and 3 for D to A.
    */
   private double [][] verticalPositionValues = null;
   /**
    * The columns use the shared position numbering P, which mixes both planes. Its width must be
    * at least 34, 42, 69 or 7 depending on the beamline.
    */
   private double [][] allPositionValues = null;
   
   // beam intensity plot analysis data
   private double [][] allIntensityValues = null;
    
   // analog Acnet devices data
   private double [][] acnetDevicesData = null;
		    
   /**
    * This is compared with 0 and 6000 in repeat-events circular mode. Zero means no plot for that
    * pass.
    */
   private long timeDelta = 0;
   
   // intensity threshold param
   private int intensityThresholdDetectorIndex = 0;
   /**
    * The default is 1000. A pass whose chosen intensity column is below this is not counted in
    * non-circular mode and not plotted in circular mode.
    */
   private double intensityThresholdValue = 1000D;
                
   // beamline flag and daq job device count
   public static int BEAMLINE = 3; // AP2 = 0, 120 GeV = 1, 8 GeV = 2, D to A = 3
   /**
    * A pass closes only when allValues equals this number exactly. Each device adds at most one
    * per pass, so allValues can reach 74 for AP2, 88 for 120 GeV, 142 for 8 GeV and 18 for D to A.
    * A larger value never closes a pass. It is also the base of the error limit: half of it plus
    * one.
    */
   public static int ALL_BPM_DAQ_JOB_DEVICES = 0;  
  
   // one bit per DAQ job device, set once its reading for the current beam pass arrived
   private BitSet bpmReadingDataReturned = null;
        
   /**
    * Handles one device reading. Only the first good reading of each device in a beam pass is
    * stored, in row beamPassNumber. When allValues reaches ALL_BPM_DAQ_JOB_DEVICES the pass is
    * closed: the data is plotted, checked against the intensity threshold and counted. Each
    * beamline numbers its slots the same way. A position monitor has its allPositionValues column
    * k and bit k. Its intensity reading has the same column k in allIntensityValues and bit P + k.
    * Extra device j has column j in acnetDevicesData and bit 2P + j. P is 34 for AP2, 42 for 120
    * GeV, 69 for 8 GeV and 7 for D to A. For example, the 8 GeV D:BPH902 is column 67 and bit 67,
    * and its intensity D:BIH902 is column 67 and bit 69 + 67 = 136.
    */
   @Override
   public void reading(WhatDaq ref, int index, int status, java.util.Date stamp,
                       CollectionContext cc, double value) { 
      // The device name is the only key used to choose a slot. compareTo returns 0 only for an
      // exact, case-sensitive match.
      String deviceName = ref.getDeviceName();
      int deviceIndex = ref.getDeviceIndex();
        
      // Debug output only. classBugs is false by default.
      if (classBugs)
         System.out.println("Time: " + timeStamper() +
                            " Device name: " + deviceName +
                            " Device index: " + deviceIndex + 
                            " Device value = " + value);                        
       
      // This debug line reads row 0 of allPositionValues and acnetDevicesData, so both must
      // already be allocated when classBugs is on.
      if (classBugs)
         System.out.println("beampassnumber: " + beamPassNumber  + 
                            " allPositionValues length: " + allPositionValues.length + " : " + allPositionValues[0].length + 
                            " acnetDevicesData length = " + acnetDevicesData.length + " : " + acnetDevicesData[0].length);
                            
       
       // Only status 0 readings are stored or counted. All other statuses go to the error handling
       // below.
       if (status == 0) {
       
          // AP2 readings 
          if (this.BEAMLINE == 0) {
             // AP2 numbers slots by station: bit = station - 701. D:BPM704 is bit 3 and
             // allPositionValues column 3. Horizontal monitors also fill horizontalPositionValues
             // densely, 16 columns from 0 to 15.
             if (deviceName.compareTo("D:BPM704") == 0) {
	        // A second reading from the same device in the same pass leaves the whole method here.
	        // The first value is kept, allValues is not raised again, and the completion check at
	        // the end is skipped. So allValues counts distinct devices, never readings.
	        if (bpmReadingDataReturned.get(3)) return;
	        allPositionValues[beamPassNumber][3] = value;
		horizontalPositionValues[beamPassNumber][0] = value;
		bpmReadingDataReturned.set(3);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM704 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM705") == 0) {
                if (bpmReadingDataReturned.get(4)) return;
                allPositionValues[beamPassNumber][4] = value;
		horizontalPositionValues[beamPassNumber][1] = value;
		bpmReadingDataReturned.set(4);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM705 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM707") == 0) {
                if (bpmReadingDataReturned.get(6)) return;
                allPositionValues[beamPassNumber][6] = value;
		horizontalPositionValues[beamPassNumber][2] = value;
		bpmReadingDataReturned.set(6);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM707 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM709") == 0) {
                if (bpmReadingDataReturned.get(8)) return;
	        allPositionValues[beamPassNumber][8] = value;
		horizontalPositionValues[beamPassNumber][3] = value;
		bpmReadingDataReturned.set(8);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM709 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM711") == 0) {
	        if (bpmReadingDataReturned.get(10)) return;
	        allPositionValues[beamPassNumber][10] = value;
		horizontalPositionValues[beamPassNumber][4] = value;
		bpmReadingDataReturned.set(10);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM711 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM713") == 0) {
	        if (bpmReadingDataReturned.get(12)) return;
	        allPositionValues[beamPassNumber][12] = value;
		horizontalPositionValues[beamPassNumber][5] = value;
		bpmReadingDataReturned.set(12);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM713 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM716") == 0) {
	        if (bpmReadingDataReturned.get(15)) return;
	        allPositionValues[beamPassNumber][15] = value;
		horizontalPositionValues[beamPassNumber][6] = value;
		bpmReadingDataReturned.set(15);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM716 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM717") == 0) {
	         if (bpmReadingDataReturned.get(16)) return;
	    	 allPositionValues[beamPassNumber][16] = value;
		 horizontalPositionValues[beamPassNumber][7] = value;
		 bpmReadingDataReturned.set(16);
		 allValues++;
		if (classBugs)
		   System.out.println("D:BPM717 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM719") == 0) {
                 if (bpmReadingDataReturned.get(18)) return;
		 allPositionValues[beamPassNumber][18] = value;
		 horizontalPositionValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(18);
		 allValues++;
		 if (classBugs)
		   System.out.println("D:BPM719 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM722") == 0) {
		  if (bpmReadingDataReturned.get(21)) return;
		  allPositionValues[beamPassNumber][21] = value;
		  horizontalPositionValues[beamPassNumber][9] = value;
		  bpmReadingDataReturned.set(21);
		  allValues++;
		  if (classBugs)
		    System.out.println("D:BPM722 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM723") == 0) {
		 if (bpmReadingDataReturned.get(22)) return;
		 allPositionValues[beamPassNumber][22] = value;
		 horizontalPositionValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(22);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM723 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM726") == 0) {
                 if (bpmReadingDataReturned.get(25)) return;
                 allPositionValues[beamPassNumber][25] = value;
		 horizontalPositionValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(25);
		 allValues++;             
		 if (classBugs)
		    System.out.println("D:BPM726 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM728") == 0) {
 		 if (bpmReadingDataReturned.get(27)) return;
                 allPositionValues[beamPassNumber][27] = value;
		 horizontalPositionValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(27);
		 allValues++;
		if (classBugs)
		  System.out.println("D:BPM728 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM730") == 0) {
		 if (bpmReadingDataReturned.get(29)) return;
                 allPositionValues[beamPassNumber][29] = value;
		 horizontalPositionValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(29);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM730 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM732") == 0) {
	   	 if (bpmReadingDataReturned.get(31)) return;
		 allPositionValues[beamPassNumber][31] = value;
		 horizontalPositionValues[beamPassNumber][14] = value;
		 bpmReadingDataReturned.set(31);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM732 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM734") == 0) {
		 if (bpmReadingDataReturned.get(33)) return;
                 allPositionValues[beamPassNumber][33] = value;
		 horizontalPositionValues[beamPassNumber][15] = value;
		 bpmReadingDataReturned.set(33);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM734 allValues = " + allValues);
	     }
             // AP2 intensities use bit 34 + position column, and store in the same column as their
             // position monitor. D:BPI704 is bit 37 and column 3.
             if (deviceName.compareTo("D:BPI704") == 0) {
                 if (bpmReadingDataReturned.get(37)) return;
		 allIntensityValues[beamPassNumber][3] = value;
                 bpmReadingDataReturned.set(37);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI704 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI705") == 0) {
	         if (bpmReadingDataReturned.get(38)) return;
		 allIntensityValues[beamPassNumber][4] = value;
		 bpmReadingDataReturned.set(38);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI705 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI707") == 0) {
	         if (bpmReadingDataReturned.get(40)) return;
		 allIntensityValues[beamPassNumber][6] = value;
		 bpmReadingDataReturned.set(40);
		 allValues++;
		 if (classBugs) 
		    System.out.println("D:BPI707 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI709") == 0) {
		 if (bpmReadingDataReturned.get(42)) return;
		 allIntensityValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(42);
		 allValues++;
		if (classBugs)
			System.out.println("D:BPI709 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI711") == 0) {
		 if (bpmReadingDataReturned.get(44)) return;
		 allIntensityValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(44);
		 allValues++;
                 if (classBugs)
		    System.out.println("D:BPI711 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI713") == 0) {
		 if (bpmReadingDataReturned.get(46)) return;
		 allIntensityValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(46);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI713 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI716") == 0) {
		 if (bpmReadingDataReturned.get(49)) return;
		 allIntensityValues[beamPassNumber][15] = value;
		 bpmReadingDataReturned.set(49);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI716 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI717") == 0) {
		 if (bpmReadingDataReturned.get(50)) return;
		 allIntensityValues[beamPassNumber][16] = value;
		 bpmReadingDataReturned.set(50);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI717 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI719") == 0) { 
		 if (bpmReadingDataReturned.get(52)) return;
		 allIntensityValues[beamPassNumber][18] = value;
		 bpmReadingDataReturned.set(52);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI719 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI722") == 0) {
		  if (bpmReadingDataReturned.get(55)) return;
		  allIntensityValues[beamPassNumber][21] = value;
		  bpmReadingDataReturned.set(55);
		  allValues++;
		  if (classBugs)
		    System.out.println("D:BPI722 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI723") == 0) {
                 if (bpmReadingDataReturned.get(56)) return;
                 allIntensityValues[beamPassNumber][22] = value;
		 bpmReadingDataReturned.set(56);
	         allValues++;              
                 if (classBugs)
                    System.out.println("D:BPI723 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI726") == 0) {
       		 if (bpmReadingDataReturned.get(59)) return;
		 allIntensityValues[beamPassNumber][25] = value;
		 bpmReadingDataReturned.set(59);
		 allValues++;		 
                if (classBugs)
                    System.out.println("D:BPI726 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI728") == 0) {
    		 if (bpmReadingDataReturned.get(61)) return;
		 allIntensityValues[beamPassNumber][27] = value;
    		 bpmReadingDataReturned.set(61);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI728 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI730") == 0) {
		 if (bpmReadingDataReturned.get(63)) return;
 		 allIntensityValues[beamPassNumber][29] = value;
    	         bpmReadingDataReturned.set(63);
	         allValues++;              
		if (classBugs)
		    System.out.println("D:BPI730 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI732") == 0) {
		 if (bpmReadingDataReturned.get(65)) return;
		 allIntensityValues[beamPassNumber][31] = value;
    		 bpmReadingDataReturned.set(65);
   	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI732 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI734") == 0) {
		 if (bpmReadingDataReturned.get(67)) return;
                 allIntensityValues[beamPassNumber][33] = value;
		 bpmReadingDataReturned.set(67);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI734 allValues = " + allValues);
	     }
	     // vertical readings
             if (deviceName.compareTo("D:BPM701") == 0) {
	         // AP2 vertical monitors keep the station numbering for bits and allPositionValues
	         // columns. verticalPositionValues is dense, with 18 columns from 0 to 17. D:BPM706 is
	         // bit 5 and vertical column 3.
	         if (bpmReadingDataReturned.get(0)) return;
	   	 allPositionValues[beamPassNumber][0] = value;
		 verticalPositionValues[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(0);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM701 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM702") == 0) {
                 if (bpmReadingDataReturned.get(1)) return;
		 allPositionValues[beamPassNumber][1] = value;
		 verticalPositionValues[beamPassNumber][1] = value;
		 bpmReadingDataReturned.set(1);
	         allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM702 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM703") == 0) {
		 if (bpmReadingDataReturned.get(2)) return;
 		 allPositionValues[beamPassNumber][2] = value;
		 verticalPositionValues[beamPassNumber][2] = value;	
    	         bpmReadingDataReturned.set(2);
	         allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM703 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM706") == 0) {
		 if (bpmReadingDataReturned.get(5)) return;
		 allPositionValues[beamPassNumber][5] = value;
		 verticalPositionValues[beamPassNumber][3] = value;
    		 bpmReadingDataReturned.set(5);
		 allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM706 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM708") == 0) {
		 if (bpmReadingDataReturned.get(7)) return;
		 allPositionValues[beamPassNumber][7] = value;
		 verticalPositionValues[beamPassNumber][4] = value;
    		 bpmReadingDataReturned.set(7);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM708 allValues = " + allValues); 
	     }
	     if (deviceName.compareTo("D:BPM710") == 0) {
		 if (bpmReadingDataReturned.get(9)) return;
		 allPositionValues[beamPassNumber][9] = value;
		 verticalPositionValues[beamPassNumber][5] = value;
    		 bpmReadingDataReturned.set(9);
	         allValues++; 
		 if (classBugs)
		    System.out.println("D:BPM710 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM712") == 0) {
		 if (bpmReadingDataReturned.get(11)) return;
		 allPositionValues[beamPassNumber][11] = value;
		 verticalPositionValues[beamPassNumber][6] = value;
    		 bpmReadingDataReturned.set(11);
	         allValues++; 
		 if (classBugs)
		    System.out.println("D:BPM712 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM714") == 0) {
		 if (bpmReadingDataReturned.get(13)) return;
		 allPositionValues[beamPassNumber][13] = value;
		 verticalPositionValues[beamPassNumber][7] = value;
    		 bpmReadingDataReturned.set(13);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM714 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM715") == 0) {
		 if (bpmReadingDataReturned.get(14)) return;
		 allPositionValues[beamPassNumber][14] = value;
                 verticalPositionValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(14);
	         allValues++;
                 if (classBugs)
		    System.out.println("D:BPM715 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM718") == 0) {
		 if (bpmReadingDataReturned.get(17)) return;
		 allPositionValues[beamPassNumber][17] = value;
		 verticalPositionValues[beamPassNumber][9] = value;
 		 bpmReadingDataReturned.set(17);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM718 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM720") == 0) {
		 if (bpmReadingDataReturned.get(19)) return;
		 allPositionValues[beamPassNumber][19] = value;
		 verticalPositionValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(19);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM720 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM721") == 0) {
		 if (bpmReadingDataReturned.get(20)) return;
		 allPositionValues[beamPassNumber][20] = value;		 
		 verticalPositionValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(20);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM721 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM724") == 0) {
		 if (bpmReadingDataReturned.get(23)) return;
		 allPositionValues[beamPassNumber][23] = value;
		 verticalPositionValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(23);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM724 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM725") == 0) {
		 if (bpmReadingDataReturned.get(24)) return;
		 allPositionValues[beamPassNumber][24] = value;
		 verticalPositionValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(24);
                 allValues++;		 
		 if (classBugs)
		    System.out.println("D:BPM725 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM727") == 0) {
		 if (bpmReadingDataReturned.get(26)) return;
		 allPositionValues[beamPassNumber][26] = value;
		 verticalPositionValues[beamPassNumber][14] = value;
    		 bpmReadingDataReturned.set(26);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM727 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM729") == 0) {
		 if (bpmReadingDataReturned.get(28)) return;
		 allPositionValues[beamPassNumber][28] = value;
		 verticalPositionValues[beamPassNumber][15] = value;
                 bpmReadingDataReturned.set(28);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM729 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM731") == 0) {
	         if (bpmReadingDataReturned.get(30)) return;
		 allPositionValues[beamPassNumber][30] = value;
		 verticalPositionValues[beamPassNumber][16] = value;
                 bpmReadingDataReturned.set(30);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM731 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM733") == 0) {
		 if (bpmReadingDataReturned.get(32)) return;
		 allPositionValues[beamPassNumber][32] = value;
		 verticalPositionValues[beamPassNumber][17] = value;
		 bpmReadingDataReturned.set(32);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM733 allValues = " + allValues);
	     }
             // Vertical intensities follow the same rule: bit 34 + column. D:BPI701 is bit 34 and
             // column 0.
             if (deviceName.compareTo("D:BPI701") == 0) {
		 if (bpmReadingDataReturned.get(34)) return;
		 allIntensityValues[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(34);
		 allValues++; 
		 if (classBugs)
		    System.out.println("D:BPI701 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI702") == 0) {
	         if (bpmReadingDataReturned.get(35)) return;
		 allIntensityValues[beamPassNumber][1] = value;
		 bpmReadingDataReturned.set(35);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI702 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI703") == 0) {
		 if (bpmReadingDataReturned.get(36)) return;
                 allIntensityValues[beamPassNumber][2] = value;
	         bpmReadingDataReturned.set(36);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI703 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI706") == 0) { 
		 if (bpmReadingDataReturned.get(39)) return;
		 allIntensityValues[beamPassNumber][5] = value;
                 bpmReadingDataReturned.set(39);
	         allValues++;
		if (classBugs)
		    System.out.println("D:BPI706 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI708") == 0) {
		 if (bpmReadingDataReturned.get(41)) return;
                 allIntensityValues[beamPassNumber][7] = value;
		 bpmReadingDataReturned.set(41);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI708 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI710") == 0) {
		 if (bpmReadingDataReturned.get(43)) return;
		 allIntensityValues[beamPassNumber][9] = value;
		 bpmReadingDataReturned.set(43);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI710 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI712") == 0) {
		 if (bpmReadingDataReturned.get(45)) return;
		 allIntensityValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(45);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI712 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("D:BPI714") == 0) {
		 if (bpmReadingDataReturned.get(47)) return;
		 allIntensityValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(47);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI714 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI715") == 0) {
		 if (bpmReadingDataReturned.get(48)) return;
    		 allIntensityValues[beamPassNumber][14] = value;
		 bpmReadingDataReturned.set(48);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI715 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("D:BPI718") == 0) {
		 if (bpmReadingDataReturned.get(51)) return;
    		 allIntensityValues[beamPassNumber][17] = value;
		 bpmReadingDataReturned.set(51);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI718 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI720") == 0) {
		 if (bpmReadingDataReturned.get(53)) return;
		 allIntensityValues[beamPassNumber][19] = value;
		 bpmReadingDataReturned.set(53);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI720 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI721") == 0) {
		 if (bpmReadingDataReturned.get(54)) return;
		 allIntensityValues[beamPassNumber][20] = value;
		 bpmReadingDataReturned.set(54);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI721 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI724") == 0) {
		 if (bpmReadingDataReturned.get(57)) return;
                 allIntensityValues[beamPassNumber][23] = value;
		 bpmReadingDataReturned.set(57);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI724 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI725") == 0) {
		 if (bpmReadingDataReturned.get(58)) return;
	         allIntensityValues[beamPassNumber][24] = value;
		 bpmReadingDataReturned.set(58);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI725 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI727") == 0) {
		 if (bpmReadingDataReturned.get(60)) return;
		 allIntensityValues[beamPassNumber][26] = value;
		 bpmReadingDataReturned.set(60);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI727 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI729") == 0) {
		 if (bpmReadingDataReturned.get(62)) return;
        	 allIntensityValues[beamPassNumber][28] = value;
		 bpmReadingDataReturned.set(62);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI729 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI731") == 0) {
		 if (bpmReadingDataReturned.get(64)) return;
		 allIntensityValues[beamPassNumber][30] = value;
		 bpmReadingDataReturned.set(64);
 	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI731 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI733") == 0) {
		 if (bpmReadingDataReturned.get(66)) return;
		 allIntensityValues[beamPassNumber][32] = value;
		 bpmReadingDataReturned.set(66);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI733 allValues = " + allValues);
	     }
   	     // The acnetDevicesData columns are numbered separately for each beamline, so the same
   	     // device lands in different columns. M:TOR105 is column 0 here and column 1 on 120 GeV.
   	     // V:APSMOD is column 3 here and column 2 on the other lines. A:BEAM is column 4 here and
   	     // column 3 on 120 and 8 GeV. Bits 68 to 73 are 68 + column.
   	     if (deviceName.compareTo("M:TOR105") == 0) {
		 if (bpmReadingDataReturned.get(68)) return;
         	 acnetDevicesData[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(68);
		 allValues++;
		 if (classBugs)
		    System.out.println("M:TOR105 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:IBEAMH") == 0) { 
		 if (bpmReadingDataReturned.get(69)) return;
		 acnetDevicesData[beamPassNumber][1] = value;
                 bpmReadingDataReturned.set(69);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:IBEAMH allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:IC728") == 0) {
	         if (bpmReadingDataReturned.get(70)) return;
                 acnetDevicesData[beamPassNumber][2] =  value;
		 bpmReadingDataReturned.set(70);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:IC728 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("V:APSMOD") == 0) {
		 if (bpmReadingDataReturned.get(71)) return;
                 acnetDevicesData[beamPassNumber][3] = value;
    		 bpmReadingDataReturned.set(71);
	         allValues++;
		 if (classBugs)
		    System.out.println("V:APSMOD allValues = " + allValues);
	     }
             if (deviceName.compareTo("A:BEAM") == 0) {
		 if (bpmReadingDataReturned.get(72)) return;
		 acnetDevicesData[beamPassNumber][4] = value;
		 bpmReadingDataReturned.set(72);
                 allValues++;
		 if (classBugs)
		    System.out.println("A:IBEAM allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BEAM") == 0) {
		 if (bpmReadingDataReturned.get(73)) return;
		 acnetDevicesData[beamPassNumber][5] = value;
		 bpmReadingDataReturned.set(73);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:IBEAM allValues = " + allValues);
	     }
             // This message is shown on the same reading that closes the pass. It runs before the
             // shared completion block below resets allValues, so the number it prints is the full
             // count.
             if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
                displaySomeStatus("Time: " + timeStamper() +
	           " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	            ".  The value expected.");
	         publishMessage("Time: " + timeStamper() +
	             " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	             ".  The value expected.");
                System.out.println("Time: " + timeStamper() +
	           " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	            ".  The value expected.");
	     }
        }
       
        // 120 GeV readings
        if (this.BEAMLINE == 1) {
           // On 120 GeV, horizontal and vertical monitors alternate in the shared numbering.
           // I:HP702 is bit 1, and I:VP701 takes bit 0. horizontalPositionValues has 21 dense
           // columns, from 0 to 20.
           if (deviceName.compareTo("I:HP702") == 0) {
	       if (bpmReadingDataReturned.get(1)) return;
	       allPositionValues[beamPassNumber][1] = value;
     	       horizontalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(1);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP702 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HP704") == 0) {
	       if (bpmReadingDataReturned.get(3)) return;
	       allPositionValues[beamPassNumber][3] = value;
	       horizontalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(3);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP704 allValues = " + allValues);
     	   }
           if (deviceName.compareTo("I:HP706") == 0) {
	       if (bpmReadingDataReturned.get(5)) return;
	       allPositionValues[beamPassNumber][5] = value;
	       horizontalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(5);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP706 allValues = " + allValues);
           }
           if (deviceName.compareTo("I:HP708") == 0) {
	       if (bpmReadingDataReturned.get(7)) return;
	       allPositionValues[beamPassNumber][7] = value;
	       horizontalPositionValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(7);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP710") == 0) {
	       if (bpmReadingDataReturned.get(9)) return;
	       allPositionValues[beamPassNumber][9] = value;
	       horizontalPositionValues[beamPassNumber][4] = value;
	       bpmReadingDataReturned.set(9);	
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP710 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP712") == 0) {
	       if (bpmReadingDataReturned.get(11)) return;
	       allPositionValues[beamPassNumber][11] = value;
	       horizontalPositionValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(11);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP714") == 0) {
	       if (bpmReadingDataReturned.get(13)) return;
	       allPositionValues[beamPassNumber][13] = value;
	       horizontalPositionValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(13);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714 allValues = " + allValues);
	   }
	   // I:HP714B takes bit 14 right after I:HP714 at bit 13. The gap before I:HPF11 comes from
	   // the vertical slots interleaved with these.
	   if (deviceName.compareTo("I:HP714B") == 0) {
	       if (bpmReadingDataReturned.get(14)) return;
	       allPositionValues[beamPassNumber][14] = value;	
	       horizontalPositionValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(14);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF11") == 0) {
	       if (bpmReadingDataReturned.get(15)) return;
	       allPositionValues[beamPassNumber][15] = value;
	       horizontalPositionValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(15);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF11 allValues = " + allValues);
	   }
           // Bits 16 and 17 belong to I:VPF11 and I:VPF12, so I:HPF13 starts at bit 18.
           if (deviceName.compareTo("I:HPF13") == 0) {
	      if (bpmReadingDataReturned.get(18)) return;
	      allPositionValues[beamPassNumber][18] = value;
	      horizontalPositionValues[beamPassNumber][9] = value;
    	      bpmReadingDataReturned.set(18);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HPF13 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HPF15") == 0) {
	      if (bpmReadingDataReturned.get(20)) return;
	      allPositionValues[beamPassNumber][20] = value;
	      horizontalPositionValues[beamPassNumber][10] = value;
      	      bpmReadingDataReturned.set(20);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HPF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF17") == 0) {
	      if (bpmReadingDataReturned.get(22)) return;
	      allPositionValues[beamPassNumber][22] = value;
	      horizontalPositionValues[beamPassNumber][11] = value;
      	      bpmReadingDataReturned.set(22);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP517 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH100") == 0) {
   	       if (bpmReadingDataReturned.get(24)) return;
               allPositionValues[beamPassNumber][24] = value;
	       horizontalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(24);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH101") == 0) {
	       if (bpmReadingDataReturned.get(26)) return;
	       allPositionValues[beamPassNumber][26] = value;
	       horizontalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(26);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH102") == 0) {
	       if (bpmReadingDataReturned.get(28)) return;
               allPositionValues[beamPassNumber][28] = value;
	       horizontalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(28);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH103") == 0) {
  	       if (bpmReadingDataReturned.get(30)) return;
	       allPositionValues[beamPassNumber][30] = value;
	       horizontalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(30);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH104") == 0) {
	       if (bpmReadingDataReturned.get(32)) return;
	       allPositionValues[beamPassNumber][32] = value;
	       horizontalPositionValues[beamPassNumber][16] = value;   
	       bpmReadingDataReturned.set(32);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH105") == 0) {
	       if (bpmReadingDataReturned.get(34)) return;
	       allPositionValues[beamPassNumber][34] = value;
	       horizontalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(34);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH106") == 0) {
	       if (bpmReadingDataReturned.get(36)) return;
               allPositionValues[beamPassNumber][36] = value;
	       horizontalPositionValues[beamPassNumber][18] = value;
   	       bpmReadingDataReturned.set(36);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH107") == 0) {
	       if (bpmReadingDataReturned.get(38)) return;
	       allPositionValues[beamPassNumber][38] = value;
	       horizontalPositionValues[beamPassNumber][19] = value;
    	       bpmReadingDataReturned.set(38);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH108") == 0) {
	       if (bpmReadingDataReturned.get(40)) return;
	       allPositionValues[beamPassNumber][40] = value;
	       horizontalPositionValues[beamPassNumber][20] = value;
               bpmReadingDataReturned.set(40);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH108 allValues = " + allValues);
	   }		
           // 120 GeV intensities use bit 42 + position column. I:HI702 is bit 43 and column 1, the
           // same column as I:HP702.
           if (deviceName.compareTo("I:HI702") == 0) {
	       if (bpmReadingDataReturned.get(43)) return;
	       allIntensityValues[beamPassNumber][1] = value;
      	       bpmReadingDataReturned.set(43);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI702 allValues = " + allValues);
	   }
	  
           if (deviceName.compareTo("I:HI704") == 0) {
	       if (bpmReadingDataReturned.get(45)) return;
   	       allIntensityValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(45);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI704 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI706") == 0) {
	       if (bpmReadingDataReturned.get(47)) return;
	 	allIntensityValues[beamPassNumber][5] = value;
    	       	bpmReadingDataReturned.set(47);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI706 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI708") == 0) {
	       if (bpmReadingDataReturned.get(49)) return;
	       allIntensityValues[beamPassNumber][7] = value;
    	       bpmReadingDataReturned.set(49);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI710") == 0) {
	       if (bpmReadingDataReturned.get(51)) return;
	       allIntensityValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(51);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI710 allValues = " + allValues);
	   }                                                     
   	   if (deviceName.compareTo("I:HI712") == 0) {
	       if (bpmReadingDataReturned.get(53)) return;
	       allIntensityValues[beamPassNumber][11] = value;
	       bpmReadingDataReturned.set(53);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714") == 0) {
	       if (bpmReadingDataReturned.get(55)) return;
	       allIntensityValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(55);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714B") == 0) {
	       if (bpmReadingDataReturned.get(56)) return;
    	       allIntensityValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(56);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF11") == 0) {
	       if (bpmReadingDataReturned.get(57)) return; 
	       allIntensityValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(57);
	       allValues++;
 	       if (classBugs)
	          System.out.println("I:HIF11 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HIF13") == 0) {
	       if (bpmReadingDataReturned.get(60)) return;
	       allIntensityValues[beamPassNumber][18] = value;
    	       bpmReadingDataReturned.set(60);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF15") == 0) {
	       if (bpmReadingDataReturned.get(62)) return;
	       allIntensityValues[beamPassNumber][20] = value;
	       bpmReadingDataReturned.set(62);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF17") == 0) {
	       if (bpmReadingDataReturned.get(64)) return;
    	       allIntensityValues[beamPassNumber][22] = value;
	       bpmReadingDataReturned.set(64);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF17 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH100") == 0) {
	      if (bpmReadingDataReturned.get(66)) return;
	      allIntensityValues[beamPassNumber][24] = value;
	      bpmReadingDataReturned.set(66);
	      allValues++;
	      if (classBugs)
	         System.out.println("M:BIH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH101") == 0) {
	       if (bpmReadingDataReturned.get(68)) return;
	       allIntensityValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(68);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH102") == 0) {
	       if (bpmReadingDataReturned.get(70)) return;
	       allIntensityValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(70);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH103") == 0) {
	       if (bpmReadingDataReturned.get(72)) return;
	       allIntensityValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(72);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH104") == 0) {
	       if (bpmReadingDataReturned.get(74)) return;
	       allIntensityValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(74);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH105") == 0) {
	       if (bpmReadingDataReturned.get(76)) return;
	       allIntensityValues[beamPassNumber][34] = value;
	       bpmReadingDataReturned.set(76);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH106") == 0) {
	       if (bpmReadingDataReturned.get(78)) return;
	       allIntensityValues[beamPassNumber][36] = value;
	       bpmReadingDataReturned.set(78);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH107") == 0) {
	       if (bpmReadingDataReturned.get(80)) return;
	       allIntensityValues[beamPassNumber][38] = value;
	       bpmReadingDataReturned.set(80);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH108") == 0) {
	       if (bpmReadingDataReturned.get(82)) return;
	       allIntensityValues[beamPassNumber][40] = value;
	       bpmReadingDataReturned.set(82);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH108 allValues = " + allValues);
	   }			
	   // vertical readings
           if (deviceName.compareTo("I:VP701") == 0) {
	       // 120 GeV vertical monitors fill the even bits and the F-series gaps.
	       // verticalPositionValues has 21 dense columns, from 0 to 20.
	       if (bpmReadingDataReturned.get(0)) return;
	       allPositionValues[beamPassNumber][0] = value;
               verticalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(0);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP703") == 0) {
	       if (bpmReadingDataReturned.get(2)) return;
	       allPositionValues[beamPassNumber][2] = value;
	       verticalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(2);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP705") == 0) {
	       if (bpmReadingDataReturned.get(4)) return;
	       allPositionValues[beamPassNumber][4] = value;
	       verticalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(4);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VP707") == 0) {
	       if (bpmReadingDataReturned.get(6)) return;
	       allPositionValues[beamPassNumber][6] = value;
	       verticalPositionValues[beamPassNumber][3] = value;
               bpmReadingDataReturned.set(6);
 	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP707 allValues = " + allValues);
	   }
            if (deviceName.compareTo("I:VP709") == 0) {
		if (bpmReadingDataReturned.get(8)) return;
                allPositionValues[beamPassNumber][8] = value;
	        verticalPositionValues[beamPassNumber][4] = value;
 	        bpmReadingDataReturned.set(8);
                allValues++;
		if (classBugs)
		    System.out.println("I:VP709 allValues = " + allValues);
	    }
	    if (deviceName.compareTo("I:VP711") == 0) {
 	        if (bpmReadingDataReturned.get(10)) return;
	        allPositionValues[beamPassNumber][10] = value;
 		verticalPositionValues[beamPassNumber][5] = value;
	        bpmReadingDataReturned.set(10);
	        allValues++;
	        if (classBugs)
		  System.out.println("I:VP711 allValues = " + allValues);
	     }
	     // I:VP714 takes bit 12, ahead of I:HP714 at bit 13.
	     if (deviceName.compareTo("I:VP714") == 0) {
		if (bpmReadingDataReturned.get(12)) return;
		allPositionValues[beamPassNumber][12] = value;
		verticalPositionValues[beamPassNumber][6] = value;
 		bpmReadingDataReturned.set(12);
		allValues++;
		if (classBugs)
		   System.out.println("I:VP714 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("I:VPF11") == 0) {
		 if (bpmReadingDataReturned.get(16)) return;
		 allPositionValues[beamPassNumber][16] = value;
		 verticalPositionValues[beamPassNumber][7] = value;
    		 bpmReadingDataReturned.set(16);
		 allValues++;
		 if (classBugs)
		    System.out.println("I:VPF11 allValues = " + allValues);
	     }
             if (deviceName.compareTo("I:VPF12") == 0) {
		 if (bpmReadingDataReturned.get(17)) return;
		 allPositionValues[beamPassNumber][17] = value;
    		 verticalPositionValues[beamPassNumber][8] = value;
	         bpmReadingDataReturned.set(17);
	         allValues++;
                 if (classBugs)
		    System.out.println("I:VPF12 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("I:VPF14") == 0) {
		 if (bpmReadingDataReturned.get(19)) return;
		 allPositionValues[beamPassNumber][19] = value;
    		 verticalPositionValues[beamPassNumber][9] = value;
	    	 bpmReadingDataReturned.set(19);
	         allValues++;
		 if (classBugs)
		    System.out.println("I:VPF14 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("I:VPF16") == 0) {
	         if (bpmReadingDataReturned.get(21)) return;
	    	 allPositionValues[beamPassNumber][21] = value;
    		 verticalPositionValues[beamPassNumber][10] = value;
	         bpmReadingDataReturned.set(21);
		 allValues++;
                 if (classBugs)
		    System.out.println("I:VPF16 allValues = " + allValues);
	     }
             if (deviceName.compareTo("I:VPF17") == 0) {
     	         if (bpmReadingDataReturned.get(23)) return;
	         allPositionValues[beamPassNumber][23] = value;
    	         verticalPositionValues[beamPassNumber][11] = value;
	         bpmReadingDataReturned.set(23);
       	         allValues++;
		 if (classBugs)
		    System.out.println("I:VPF17 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("M:BPV100") == 0) {
	       if (bpmReadingDataReturned.get(25)) return;
	       allPositionValues[beamPassNumber][25] = value;
	       verticalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(25);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV101") == 0) {
	       if (bpmReadingDataReturned.get(27)) return;
	       allPositionValues[beamPassNumber][27] = value;
	       verticalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(27);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV102") == 0) {
	       if (bpmReadingDataReturned.get(29)) return;
	       allPositionValues[beamPassNumber][29] = value;
	       verticalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(29);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV103") == 0) {
	       if (bpmReadingDataReturned.get(31)) return;
	       allPositionValues[beamPassNumber][31] = value;
	       verticalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(31);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV104") == 0) {
	       if (bpmReadingDataReturned.get(33)) return;
	       allPositionValues[beamPassNumber][33] = value;
	       verticalPositionValues[beamPassNumber][16] = value;   
	       bpmReadingDataReturned.set(33);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV105") == 0) {
	       if (bpmReadingDataReturned.get(35)) return;
	       allPositionValues[beamPassNumber][35] = value;
	       verticalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(35);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV106") == 0) {
	       if (bpmReadingDataReturned.get(37)) return;
	       allPositionValues[beamPassNumber][37] = value;
	       verticalPositionValues[beamPassNumber][18] = value;
               bpmReadingDataReturned.set(37);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV107") == 0) {
	       if (bpmReadingDataReturned.get(39)) return;
	       allPositionValues[beamPassNumber][39] = value;
	       verticalPositionValues[beamPassNumber][19] = value;
    	       bpmReadingDataReturned.set(39);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV108") == 0) {
	       if (bpmReadingDataReturned.get(41)) return;
	       allPositionValues[beamPassNumber][41] = value;
	       verticalPositionValues[beamPassNumber][20] = value;
               bpmReadingDataReturned.set(41);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV108 allValues = " + allValues);
	   }
           // I:VI701 is bit 42 and column 0. It is the first intensity slot and the default
           // threshold column on this line.
           if (deviceName.compareTo("I:VI701") == 0) {
	       if (bpmReadingDataReturned.get(42)) return;
	       allIntensityValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(42);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VI703") == 0) {
	       if (bpmReadingDataReturned.get(44)) return;
	       allIntensityValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(44);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VI705") == 0) {
	       if (bpmReadingDataReturned.get(46)) return;
	       allIntensityValues[beamPassNumber][4] = value;
	       bpmReadingDataReturned.set(46);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI707") == 0) {
	       if (bpmReadingDataReturned.get(48)) return;
	       allIntensityValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(48);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI707 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI709") == 0) {
	       if (bpmReadingDataReturned.get(50)) return;
	       allIntensityValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(50);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI709 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI711") == 0) {
	       if (bpmReadingDataReturned.get(52)) return;
	       allIntensityValues[beamPassNumber][10] = value;
	       bpmReadingDataReturned.set(52);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI711 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI714") == 0) {
	       if (bpmReadingDataReturned.get(54)) return;
	       allIntensityValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(54);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF11") == 0) {
	       if (bpmReadingDataReturned.get(58)) return;
	       allIntensityValues[beamPassNumber][16] = value;
	       bpmReadingDataReturned.set(58);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF11 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF12") == 0) {
	       if (bpmReadingDataReturned.get(59)) return;
	       allIntensityValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(59);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF12 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VIF14") == 0) {
	       if (bpmReadingDataReturned.get(61)) return;
	       allIntensityValues[beamPassNumber][19] = value;
	       bpmReadingDataReturned.set(61);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF14 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF16") == 0) {
	       if (bpmReadingDataReturned.get(63)) return;
	       allIntensityValues[beamPassNumber][21] = value;
	       bpmReadingDataReturned.set(63);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF16 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF17") == 0) {
	       if (bpmReadingDataReturned.get(65)) return;
	       allIntensityValues[beamPassNumber][23] = value;
	       bpmReadingDataReturned.set(65);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF17 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV100") == 0) {
	       if (bpmReadingDataReturned.get(67)) return;
	       allIntensityValues[beamPassNumber][25] = value;
	       bpmReadingDataReturned.set(67);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV101") == 0) {
	       if (bpmReadingDataReturned.get(69)) return;
	       allIntensityValues[beamPassNumber][27] = value;
	       bpmReadingDataReturned.set(69);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV102") == 0) {
	       if (bpmReadingDataReturned.get(71)) return;
	       allIntensityValues[beamPassNumber][29] = value;
	       bpmReadingDataReturned.set(71);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV103") == 0) {
	       if (bpmReadingDataReturned.get(73)) return;
	       allIntensityValues[beamPassNumber][31] = value;
	       bpmReadingDataReturned.set(73);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV104") == 0) {
	       if (bpmReadingDataReturned.get(75)) return;
	       allIntensityValues[beamPassNumber][33] = value;
	       bpmReadingDataReturned.set(75);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV105") == 0) {
	       if (bpmReadingDataReturned.get(77)) return;
	       allIntensityValues[beamPassNumber][35] = value;
	       bpmReadingDataReturned.set(77);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV106") == 0) {
	       if (bpmReadingDataReturned.get(79)) return;
	       allIntensityValues[beamPassNumber][37] = value;
	       bpmReadingDataReturned.set(79);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV107") == 0) {
	       if (bpmReadingDataReturned.get(81)) return;
	       allIntensityValues[beamPassNumber][39] = value;
	       bpmReadingDataReturned.set(81);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV108") == 0) {
	       if (bpmReadingDataReturned.get(83)) return;
	       allIntensityValues[beamPassNumber][41] = value;
	       bpmReadingDataReturned.set(83);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV108 allValues = " + allValues);
	   }			
           // The 120 GeV extra devices use bits 84 to 87. That is 2 × 42 + column, so the last
           // slot is bit 87 and the full pass count is 88.
           if (deviceName.compareTo("I:TOR702") == 0) {
	       if (bpmReadingDataReturned.get(84)) return;
	       acnetDevicesData[beamPassNumber][0] = value; 
	       bpmReadingDataReturned.set(84);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:TOR702 allValues = " + allValues);
	   }
           // On 120 GeV, M:TOR105 is acnet column 1, after I:TOR702 in column 0. On AP2 and D to A
           // it is column 0.
           if (deviceName.compareTo("M:TOR105") == 0) {
	       if (bpmReadingDataReturned.get(85)) return;
	       acnetDevicesData[beamPassNumber][1] = value; 
	       bpmReadingDataReturned.set(85);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:TOR105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("V:APSMOD") == 0) {
	       if (bpmReadingDataReturned.get(86)) return;
	       acnetDevicesData[beamPassNumber][2] = value; 
	       bpmReadingDataReturned.set(86);
	       allValues++;
	       if (classBugs)
	          System.out.println("V:APSMOD allValues = " + allValues);
	   }
           if (deviceName.compareTo("A:BEAM") == 0) {
	       if (bpmReadingDataReturned.get(87)) return;
	       acnetDevicesData[beamPassNumber][3] = value; 
	       bpmReadingDataReturned.set(87);
	       allValues++;
	       if (classBugs)
	          System.out.println("A:IBEAM allValues = " + allValues);
	   }  
	   if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
	       displaySomeStatus("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
	       publishMessage("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
	       System.out.println("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
         }
       }
       
       // 8 GeV readings
       if (this.BEAMLINE == 2) {
           
	   // 8 GeV reuses the 120 GeV numbering for bits 0 to 37 and then continues with the D-series
	   // monitors. Both use the same bits for the shared names, but the totals differ.
	   if (deviceName.compareTo("I:HP702") == 0) {
	       if (bpmReadingDataReturned.get(1)) return;
	       allPositionValues[beamPassNumber][1] = value;
	       horizontalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(1);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP702 allValues = " + allValues);
          }
	  if (deviceName.compareTo("I:HP704") == 0) {
	      if (bpmReadingDataReturned.get(3)) return;
	      allPositionValues[beamPassNumber][3] = value;
	      horizontalPositionValues[beamPassNumber][1] = value;
	      bpmReadingDataReturned.set(3);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP704 allValues = " + allValues);
          }
          if (deviceName.compareTo("I:HP706") == 0) {
	      if (bpmReadingDataReturned.get(5)) return;
              allPositionValues[beamPassNumber][5] = value;
	      horizontalPositionValues[beamPassNumber][2] = value;
	      bpmReadingDataReturned.set(5);
     	      allValues++;
	      if (classBugs)
	 	 System.out.println("I:HP706 allValues = " + allValues);
	 }
         if (deviceName.compareTo("I:HP708") == 0) {
	     if (bpmReadingDataReturned.get(7)) return;
	     allPositionValues[beamPassNumber][7] = value;
	     horizontalPositionValues[beamPassNumber][3] = value;
	     bpmReadingDataReturned.set(7);
	     allValues++;
	     if (classBugs)
                System.out.println("I:HP708 allValues = " + allValues);		  		 
          }
          if (deviceName.compareTo("I:HP710") == 0) {
	      if (bpmReadingDataReturned.get(9)) return;
	      allPositionValues[beamPassNumber][9] = value;
	      horizontalPositionValues[beamPassNumber][4] = value;
	      bpmReadingDataReturned.set(9);	
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP710 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP712") == 0) {
	       if (bpmReadingDataReturned.get(11)) return;
	       allPositionValues[beamPassNumber][11] = value;
	       horizontalPositionValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(11);
	       allValues++;
	       if (classBugs)
	         System.out.println("I:HP712 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP714") == 0) {
	       if (bpmReadingDataReturned.get(13)) return;
	       allPositionValues[beamPassNumber][13] = value;
	       horizontalPositionValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(13);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP714B") == 0) {
	       if (bpmReadingDataReturned.get(14)) return;
	       allPositionValues[beamPassNumber][14] = value;	
	       horizontalPositionValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(14);	       
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF11") == 0) {
	       if (bpmReadingDataReturned.get(15)) return;
	       allPositionValues[beamPassNumber][15] = value;
	       horizontalPositionValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(15);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF11 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF13") == 0) {
	       if (bpmReadingDataReturned.get(18)) return;
	       allPositionValues[beamPassNumber][18] = value;
	       horizontalPositionValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(18);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF15") == 0) {
	       if (bpmReadingDataReturned.get(20)) return;
	       allPositionValues[beamPassNumber][20] = value;
	       horizontalPositionValues[beamPassNumber][10] = value;    
	       bpmReadingDataReturned.set(20);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF17") == 0) {
	       if (bpmReadingDataReturned.get(22)) return;
	       allPositionValues[beamPassNumber][22] = value;
	       horizontalPositionValues[beamPassNumber][11] = value;    
	       bpmReadingDataReturned.set(22);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP517 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH100") == 0) {
	       if (bpmReadingDataReturned.get(24)) return;
               allPositionValues[beamPassNumber][24] = value;
	       horizontalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(24);
    	       allValues++;
      	       if (classBugs)
	          System.out.println("M:BPH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH101") == 0) {
	       if (bpmReadingDataReturned.get(26)) return;
	       allPositionValues[beamPassNumber][26] = value;
	       horizontalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(26);
    	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH102") == 0) {
	       if (bpmReadingDataReturned.get(28)) return;
               allPositionValues[beamPassNumber][28] = value;
	       horizontalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(28);
	       allValues++;
	       if (classBugs)
       	          System.out.println("M:BPH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH103") == 0) {
	       if (bpmReadingDataReturned.get(30)) return;
	       allPositionValues[beamPassNumber][30] = value;
               horizontalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(30);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH104") == 0) {
	       if (bpmReadingDataReturned.get(32)) return;
	       allPositionValues[beamPassNumber][32] = value;
	       horizontalPositionValues[beamPassNumber][16] = value;
	       bpmReadingDataReturned.set(32);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH105") == 0) {
	       if (bpmReadingDataReturned.get(34)) return;
               allPositionValues[beamPassNumber][34] = value;
	       horizontalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(34);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH106") == 0) {
	       if (bpmReadingDataReturned.get(36)) return; 
  	       allPositionValues[beamPassNumber][36] = value;
	       horizontalPositionValues[beamPassNumber][18] = value;
	       bpmReadingDataReturned.set(36);	   
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH106 allValues = " + allValues);
	   }
	   // From here the D-series stations are taken in falling order. D:BPH929 is bit 38 and
	   // horizontal column 19.
	   if (deviceName.compareTo("D:BPH929") == 0) {
		   if (bpmReadingDataReturned.get(38)) return; 
	  	   allPositionValues[beamPassNumber][38] = value;
	       horizontalPositionValues[beamPassNumber][19] = value;
	       bpmReadingDataReturned.set(38);	   
		   allValues++;
		   if (classBugs)
			System.out.println("D:BPH929 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH928") == 0) {
		   if (bpmReadingDataReturned.get(40)) return; 
	  	   allPositionValues[beamPassNumber][40] = value;
	       horizontalPositionValues[beamPassNumber][20] = value;
	       bpmReadingDataReturned.set(40);	   
		   allValues++;
		   if (classBugs)
			System.out.println("D:BPH928 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH926") == 0) {
		   if (bpmReadingDataReturned.get(42)) return; 
	  	   allPositionValues[beamPassNumber][42] = value;
	       horizontalPositionValues[beamPassNumber][21] = value;
	       bpmReadingDataReturned.set(42);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH926 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH924") == 0) {
		   if (bpmReadingDataReturned.get(44)) return; 
	  	   allPositionValues[beamPassNumber][44] = value;
	       horizontalPositionValues[beamPassNumber][22] = value;
	       bpmReadingDataReturned.set(44);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH924 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH922") == 0) {
		   if (bpmReadingDataReturned.get(46)) return; 
	  	   allPositionValues[beamPassNumber][46] = value;
	       horizontalPositionValues[beamPassNumber][23] = value;
	       bpmReadingDataReturned.set(46);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH922 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH920") == 0) {
		   if (bpmReadingDataReturned.get(48)) return; 
	  	   allPositionValues[beamPassNumber][48] = value;
	       horizontalPositionValues[beamPassNumber][24] = value;
	       bpmReadingDataReturned.set(48);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH920 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH918") == 0) {
		   if (bpmReadingDataReturned.get(50)) return; 
	  	   allPositionValues[beamPassNumber][50] = value;
	       horizontalPositionValues[beamPassNumber][25] = value;
	       bpmReadingDataReturned.set(50);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH918 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH916") == 0) {
		   if (bpmReadingDataReturned.get(52)) return; 
	  	   allPositionValues[beamPassNumber][52] = value;
	       horizontalPositionValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(52);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH916 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH914") == 0) {
		   if (bpmReadingDataReturned.get(54)) return; 
	  	   allPositionValues[beamPassNumber][54] = value;
	       horizontalPositionValues[beamPassNumber][27] = value;
	       bpmReadingDataReturned.set(54);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH914 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH913") == 0) {
		   if (bpmReadingDataReturned.get(55)) return; 
	  	   allPositionValues[beamPassNumber][55] = value;
	       horizontalPositionValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(55);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH913 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH911") == 0) {
		   if (bpmReadingDataReturned.get(57)) return; 
	  	   allPositionValues[beamPassNumber][57] = value;
	       horizontalPositionValues[beamPassNumber][29] = value;
	       bpmReadingDataReturned.set(57);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH911 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH909") == 0) {
		   if (bpmReadingDataReturned.get(59)) return; 
	  	   allPositionValues[beamPassNumber][59] = value;
	       horizontalPositionValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(59);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH909 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH907") == 0) {
		   if (bpmReadingDataReturned.get(61)) return; 
	  	   allPositionValues[beamPassNumber][61] = value;
	       horizontalPositionValues[beamPassNumber][31] = value;
	       bpmReadingDataReturned.set(61);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH907 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH905") == 0) {
		   if (bpmReadingDataReturned.get(63)) return; 
	  	   allPositionValues[beamPassNumber][63] = value;
	       horizontalPositionValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(63);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH905 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH904") == 0) {
		   if (bpmReadingDataReturned.get(64)) return; 
	  	   allPositionValues[beamPassNumber][64] = value;
	       horizontalPositionValues[beamPassNumber][33] = value;
	       bpmReadingDataReturned.set(64);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH904 allValues = " + allValues);
	   }
	   // D:BPH902 is bit 67. Bits 65 and 66 belong to the vertical D:BPV93B and D:BPV93A.
	   if (deviceName.compareTo("D:BPH902") == 0) {
		   if (bpmReadingDataReturned.get(67)) return; 
	  	   allPositionValues[beamPassNumber][67] = value;
	       horizontalPositionValues[beamPassNumber][34] = value;
	       bpmReadingDataReturned.set(67);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH902 allValues = " + allValues);
	   }
   	   // 8 GeV intensities use bit 69 + position column. I:HI702 is bit 70 and column 1.
   	   if (deviceName.compareTo("I:HI702") == 0) {
	       if (bpmReadingDataReturned.get(70)) return;
	       allIntensityValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(70);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI702 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HI704") == 0) {
	       if (bpmReadingDataReturned.get(72)) return;
	       allIntensityValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(72);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI704 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI706") == 0) {
	       if (bpmReadingDataReturned.get(74)) return;
	       allIntensityValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(74);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI706 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI708") == 0) {
	       if (bpmReadingDataReturned.get(76)) return;
	       allIntensityValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(76);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI710") == 0) {
	       if (bpmReadingDataReturned.get(78)) return;
	       allIntensityValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(78);
	       allValues++;
    	       if (classBugs)
	          System.out.println("I:HI710 allValues = " + allValues);
	   }                                                     
   	   if (deviceName.compareTo("I:HI712") == 0) {
	       if (bpmReadingDataReturned.get(80)) return;
	       allIntensityValues[beamPassNumber][11] = value;
	       bpmReadingDataReturned.set(80);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714") == 0) {
	       if (bpmReadingDataReturned.get(82)) return;
	       allIntensityValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(82);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714B") == 0) {
	       if (bpmReadingDataReturned.get(83)) return;
    	       allIntensityValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(83);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF11") == 0) {
	       if (bpmReadingDataReturned.get(84)) return;
	       allIntensityValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(84);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF11 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HIF13") == 0) {
	       if (bpmReadingDataReturned.get(87)) return;
	       allIntensityValues[beamPassNumber][18] = value;
    	       bpmReadingDataReturned.set(87);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF15") == 0) {
	       if (bpmReadingDataReturned.get(89)) return;
	       allIntensityValues[beamPassNumber][20] = value;
    	       bpmReadingDataReturned.set(89);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF17") == 0) {
	       if (bpmReadingDataReturned.get(91)) return;
	       allIntensityValues[beamPassNumber][22] = value;
    	       bpmReadingDataReturned.set(91);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF17 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH100") == 0) {
	      if (bpmReadingDataReturned.get(93)) return;
	      allIntensityValues[beamPassNumber][24] = value;
	      bpmReadingDataReturned.set(93);
	      allValues++;
	      if (classBugs)
	         System.out.println("M:BIH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH101") == 0) {
	       if (bpmReadingDataReturned.get(95)) return;
	       allIntensityValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(95);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH102") == 0) {
	       if (bpmReadingDataReturned.get(97)) return;
	       allIntensityValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(97);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH103") == 0) {
	       if (bpmReadingDataReturned.get(99)) return;
	       allIntensityValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(99);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH103 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH104") == 0) {
	       if (bpmReadingDataReturned.get(101)) return; 
	       allIntensityValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(101);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH104 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH105") == 0) {
	       if (bpmReadingDataReturned.get(103)) return;
	       allIntensityValues[beamPassNumber][34] = value;
    	       bpmReadingDataReturned.set(103);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH106") == 0) {
	       if (bpmReadingDataReturned.get(105)) return;
	       allIntensityValues[beamPassNumber][36] = value;
	       bpmReadingDataReturned.set(105);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH106 allValues = " + allValues);
	   }
	   // D:BIH929 is bit 69 + 38 = 107 and column 38, the same column as D:BPH929.
	   if (deviceName.compareTo("D:BIH929") == 0) {
		   if (bpmReadingDataReturned.get(107)) return;
		   allIntensityValues[beamPassNumber][38] = value;
		   bpmReadingDataReturned.set(107);
		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH929 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH928") == 0) {
		   if (bpmReadingDataReturned.get(109)) return;
		   allIntensityValues[beamPassNumber][40] = value;
		   bpmReadingDataReturned.set(109);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH928 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH926") == 0) {
		   if (bpmReadingDataReturned.get(111)) return;
		   allIntensityValues[beamPassNumber][42] = value;
		   bpmReadingDataReturned.set(111);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH926 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH924") == 0) {
		   if (bpmReadingDataReturned.get(113)) return;
		   allIntensityValues[beamPassNumber][44] = value;
		   bpmReadingDataReturned.set(113);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH924 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH922") == 0) {
		   if (bpmReadingDataReturned.get(115)) return;
		   allIntensityValues[beamPassNumber][46] = value;
		   bpmReadingDataReturned.set(115);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH922 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH920") == 0) {
		   if (bpmReadingDataReturned.get(117)) return;
		   allIntensityValues[beamPassNumber][48] = value;
		   bpmReadingDataReturned.set(117);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH920 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH918") == 0) {
		   if (bpmReadingDataReturned.get(119)) return;
		   allIntensityValues[beamPassNumber][50] = value;
		   bpmReadingDataReturned.set(119);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH918 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH916") == 0) {
		   if (bpmReadingDataReturned.get(121)) return;
		   allIntensityValues[beamPassNumber][52] = value;
		   bpmReadingDataReturned.set(121);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH916 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH914") == 0) {
		   if (bpmReadingDataReturned.get(123)) return;
		   allIntensityValues[beamPassNumber][54] = value;
		   bpmReadingDataReturned.set(123);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH914 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH913") == 0) {
		   if (bpmReadingDataReturned.get(124)) return;
		   allIntensityValues[beamPassNumber][55] = value;
		   bpmReadingDataReturned.set(124);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH913 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH911") == 0) {
		   if (bpmReadingDataReturned.get(126)) return;
		   allIntensityValues[beamPassNumber][57] = value;
		   bpmReadingDataReturned.set(126);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH911 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH909") == 0) {
		   if (bpmReadingDataReturned.get(128)) return;
		   allIntensityValues[beamPassNumber][59] = value;
		   bpmReadingDataReturned.set(128);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH909 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH907") == 0) {
		   if (bpmReadingDataReturned.get(130)) return;
		   allIntensityValues[beamPassNumber][61] = value;
		   bpmReadingDataReturned.set(130);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH907 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH905") == 0) {
		   if (bpmReadingDataReturned.get(132)) return;
		   allIntensityValues[beamPassNumber][63] = value;
		   bpmReadingDataReturned.set(132);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH905 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH904") == 0) {
		   if (bpmReadingDataReturned.get(133)) return;
		   allIntensityValues[beamPassNumber][64] = value;
		   bpmReadingDataReturned.set(133);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH904 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH902") == 0) {
		   if (bpmReadingDataReturned.get(136)) return;
		   allIntensityValues[beamPassNumber][67] = value;
		   bpmReadingDataReturned.set(136);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH902 allValues = " + allValues);
	   }
	   // vertical readings
           if (deviceName.compareTo("I:VP701") == 0) {
	       // 8 GeV vertical monitors use verticalPositionValues with 34 dense columns, from 0 to
	       // 33.
	       if (bpmReadingDataReturned.get(0)) return;
	       allPositionValues[beamPassNumber][0] = value;
               verticalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(0);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP703") == 0) {
	       if (bpmReadingDataReturned.get(2)) return;
	       allPositionValues[beamPassNumber][2] = value;
	       verticalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(2);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP705") == 0) {
	       if (bpmReadingDataReturned.get(4)) return;
	       allPositionValues[beamPassNumber][4] = value;
	       verticalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(4);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VP707") == 0) {
	       if (bpmReadingDataReturned.get(6)) return;
	       allPositionValues[beamPassNumber][6] = value;
	       verticalPositionValues[beamPassNumber][3] = value;
               bpmReadingDataReturned.set(6);
 	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP707 allValues = " + allValues);
	   }
            if (deviceName.compareTo("I:VP709") == 0) {
		if (bpmReadingDataReturned.get(8)) return;
                allPositionValues[beamPassNumber][8] = value;
	        verticalPositionValues[beamPassNumber][4] = value;
 	        bpmReadingDataReturned.set(8);
                allValues++;
		if (classBugs)
		    System.out.println("I:VP709 allValues = " + allValues);
	    }
		if (deviceName.compareTo("I:VP711") == 0) {
		 	if (bpmReadingDataReturned.get(10)) return;
			allPositionValues[beamPassNumber][10] = value;
		 	verticalPositionValues[beamPassNumber][5] = value;
			bpmReadingDataReturned.set(10);
			allValues++;
			if (classBugs)
			    System.out.println("I:VP711 allValues = " + allValues);
		}
		if (deviceName.compareTo("I:VP714") == 0) {
			if (bpmReadingDataReturned.get(12)) return;
			allPositionValues[beamPassNumber][12] = value;
		 	verticalPositionValues[beamPassNumber][6] = value;
	 		bpmReadingDataReturned.set(12);
			allValues++;
			if (classBugs)
			   System.out.println("I:VP714 allValues = " + allValues);
		}
		if (deviceName.compareTo("I:VPF11") == 0) {
			if (bpmReadingDataReturned.get(16)) return;
			allPositionValues[beamPassNumber][16] = value;
	    	 	verticalPositionValues[beamPassNumber][7] = value;
		    	bpmReadingDataReturned.set(16);
			allValues++;
			if (classBugs)
	  		     System.out.println("I:VPF11 allValues = " + allValues);
		}
             if (deviceName.compareTo("I:VPF12") == 0) {
	    	 	if (bpmReadingDataReturned.get(17)) return;
	   	 	allPositionValues[beamPassNumber][17] = value;
	  	 	verticalPositionValues[beamPassNumber][8] = value;
		     	bpmReadingDataReturned.set(17);
	  	 	allValues++;
	 	 	if (classBugs)
		  		System.out.println("I:VPF12 allValues = " + allValues);
			}
		if (deviceName.compareTo("I:VPF14") == 0) {
			if (bpmReadingDataReturned.get(19)) return;
			allPositionValues[beamPassNumber][19] = value;
	  	 	verticalPositionValues[beamPassNumber][9] = value;
	    		bpmReadingDataReturned.set(19);
			allValues++;
			if (classBugs)
	  		   System.out.println("I:VPF14 allValues = " + allValues);
			}
		if (deviceName.compareTo("I:VPF16") == 0) {
	         	if (bpmReadingDataReturned.get(21)) return;
			allPositionValues[beamPassNumber][21] = value;
    		 	verticalPositionValues[beamPassNumber][10] = value;
	        		bpmReadingDataReturned.set(21);
			allValues++;
			if (classBugs)
	  		   System.out.println("I:VPF16 allValues = " + allValues);
		}
             if (deviceName.compareTo("I:VPF17") == 0) {
     			if (bpmReadingDataReturned.get(23)) return;
	         		allPositionValues[beamPassNumber][23] = value;
    	 		verticalPositionValues[beamPassNumber][11] = value;
	      		bpmReadingDataReturned.set(23);
       			allValues++;
			if (classBugs)
			   System.out.println("I:VPF17 allValues = " + allValues);
		}
		if (deviceName.compareTo("M:BPV100") == 0) {
	      		if (bpmReadingDataReturned.get(25)) return;
	       	 	allPositionValues[beamPassNumber][25] = value;
	       		verticalPositionValues[beamPassNumber][12] = value;
	       		bpmReadingDataReturned.set(25);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV100 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BPV101") == 0) {
		 	if (bpmReadingDataReturned.get(27)) return;
	       		allPositionValues[beamPassNumber][27] = value;
	       		verticalPositionValues[beamPassNumber][13] = value;
	       		bpmReadingDataReturned.set(27);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV101 allValues = " + allValues);
	   	}
            	if (deviceName.compareTo("M:BPV102") == 0) {
	       		if (bpmReadingDataReturned.get(29)) return;
	       		allPositionValues[beamPassNumber][29] = value;
	       		verticalPositionValues[beamPassNumber][14] = value;
	       		bpmReadingDataReturned.set(29);
	       		allValues++;
	       		if (classBugs)
	           	System.out.println("M:BPV102 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("M:BPV103") == 0) {
	       		if (bpmReadingDataReturned.get(31)) return;
	       		allPositionValues[beamPassNumber][31] = value;
	        		verticalPositionValues[beamPassNumber][15] = value;
	        		bpmReadingDataReturned.set(31);
		 	allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV103 allValues = " + allValues);
	   	}
 		if (deviceName.compareTo("M:BPV104") == 0) {
			if (bpmReadingDataReturned.get(33)) return;
	       		allPositionValues[beamPassNumber][33] = value;
	       		verticalPositionValues[beamPassNumber][16] = value;   
	       		bpmReadingDataReturned.set(33);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV104 allValues = " + allValues);
	    	}
 		if (deviceName.compareTo("M:BPV105") == 0) {
	      		if (bpmReadingDataReturned.get(35)) return;
	       		allPositionValues[beamPassNumber][35] = value;
	       		verticalPositionValues[beamPassNumber][17] = value;
	       		bpmReadingDataReturned.set(35);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV105 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BPV106") == 0) {
	       		if (bpmReadingDataReturned.get(37)) return;
	       		allPositionValues[beamPassNumber][37] = value;
	       		verticalPositionValues[beamPassNumber][18] = value;
               		bpmReadingDataReturned.set(37);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV106 allValues = " + allValues);
	   	}
             // The D-series vertical monitors also go in falling order. D:BPV929 is bit 39 and
             // vertical column 19.
             if (deviceName.compareTo("D:BPV929") == 0) {
		 	if (bpmReadingDataReturned.get(39)) return;
		 	allPositionValues[beamPassNumber][39] = value;
		 	verticalPositionValues[beamPassNumber][19] = value;
		 	bpmReadingDataReturned.set(39);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV929 allValues = " + allValues);
	     		} 
             if (deviceName.compareTo("D:BPV927") == 0) {
		 	if (bpmReadingDataReturned.get(41)) return;
		 	allPositionValues[beamPassNumber][41] = value;
		 	verticalPositionValues[beamPassNumber][20] = value;
		 	bpmReadingDataReturned.set(41);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV927 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV925") == 0) {
		 	if (bpmReadingDataReturned.get(43)) return;
		 	allPositionValues[beamPassNumber][43] = value;
		 	verticalPositionValues[beamPassNumber][21] = value;
		 	bpmReadingDataReturned.set(43);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV925 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV923") == 0) {
		 	if (bpmReadingDataReturned.get(45)) return;
		 	allPositionValues[beamPassNumber][45] = value;
		 	verticalPositionValues[beamPassNumber][22] = value;
		 	bpmReadingDataReturned.set(45);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV923 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV921") == 0) {
		 	if (bpmReadingDataReturned.get(47)) return;
		 	allPositionValues[beamPassNumber][47] = value;
		 	verticalPositionValues[beamPassNumber][23] = value;
		 	bpmReadingDataReturned.set(47);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV921 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV919") == 0) {
		 	if (bpmReadingDataReturned.get(49)) return;
		 	allPositionValues[beamPassNumber][49] = value;
		 	verticalPositionValues[beamPassNumber][24] = value;
		 	bpmReadingDataReturned.set(49);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV919 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV917") == 0) {
		 	if (bpmReadingDataReturned.get(51)) return;
		 	allPositionValues[beamPassNumber][51] = value;
		 	verticalPositionValues[beamPassNumber][25] = value;
		 	bpmReadingDataReturned.set(51);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV917 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV915") == 0) {
		 	if (bpmReadingDataReturned.get(53)) return;
		 	allPositionValues[beamPassNumber][53] = value;
		 	verticalPositionValues[beamPassNumber][26] = value;
		 	bpmReadingDataReturned.set(53);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV915 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV912") == 0) {
		 	if (bpmReadingDataReturned.get(56)) return;
		 	allPositionValues[beamPassNumber][56] = value;
		 	verticalPositionValues[beamPassNumber][27] = value;
		 	bpmReadingDataReturned.set(56);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV912 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV910") == 0) {
		 	if (bpmReadingDataReturned.get(58)) return;
		 	allPositionValues[beamPassNumber][58] = value;
		 	verticalPositionValues[beamPassNumber][28] = value;
		 	bpmReadingDataReturned.set(58);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV910 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV908") == 0) {
		 	if (bpmReadingDataReturned.get(60)) return;
		 	allPositionValues[beamPassNumber][60] = value;
		 	verticalPositionValues[beamPassNumber][29] = value;
		 	bpmReadingDataReturned.set(60);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV908 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV906") == 0) {
		 	if (bpmReadingDataReturned.get(62)) return;
		 	allPositionValues[beamPassNumber][62] = value;
		 	verticalPositionValues[beamPassNumber][30] = value;
		 	bpmReadingDataReturned.set(62);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV906 allValues = " + allValues);
		 	}
             // D:BPV93B and D:BPV93A sit at bits 65 and 66, between D:BPH904 at 64 and D:BPH902 at
             // 67.
             if (deviceName.compareTo("D:BPV93B") == 0) {
		 	if (bpmReadingDataReturned.get(65)) return;
		 	allPositionValues[beamPassNumber][65] = value;
		 	verticalPositionValues[beamPassNumber][31] = value;
		 	bpmReadingDataReturned.set(65);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV93B allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV93A") == 0) {
		 	if (bpmReadingDataReturned.get(66)) return;
		 	allPositionValues[beamPassNumber][66] = value;
		 	verticalPositionValues[beamPassNumber][32] = value;
		 	bpmReadingDataReturned.set(66);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV93A allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV901") == 0) {
		 	if (bpmReadingDataReturned.get(68)) return;
		 	allPositionValues[beamPassNumber][68] = value;
		 	verticalPositionValues[beamPassNumber][33] = value;
		 	bpmReadingDataReturned.set(68);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV901 allValues = " + allValues);
		 	}
	   	// I:VI701 is bit 69 and column 0, the first 8 GeV intensity slot.
	   	if (deviceName.compareTo("I:VI701") == 0) {
	       		if (bpmReadingDataReturned.get(69)) return;
	       		allIntensityValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(69);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI701 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("I:VI703") == 0) {
	       		if (bpmReadingDataReturned.get(71)) return;
	       		allIntensityValues[beamPassNumber][2] = value;
	       		bpmReadingDataReturned.set(71);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI703 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI705") == 0) {
	       		if (bpmReadingDataReturned.get(73)) return;
	       		allIntensityValues[beamPassNumber][4] = value;
	       		bpmReadingDataReturned.set(73);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI705 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI707") == 0) {
	       		if (bpmReadingDataReturned.get(75)) return;
	       		allIntensityValues[beamPassNumber][6] = value;
	       		bpmReadingDataReturned.set(75);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI707 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI709") == 0) {
	       		if (bpmReadingDataReturned.get(77)) return;
               		allIntensityValues[beamPassNumber][8] = value;
	       		bpmReadingDataReturned.set(77);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI709 allValues = " + allValues);
	   	}
 		if (deviceName.compareTo("I:VI711") == 0) {
	       		if (bpmReadingDataReturned.get(79)) return;
	       		allIntensityValues[beamPassNumber][10] = value;
	       		bpmReadingDataReturned.set(79);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI711 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI714") == 0) {
	       		if (bpmReadingDataReturned.get(81)) return;
	      		allIntensityValues[beamPassNumber][12] = value;
	       		bpmReadingDataReturned.set(81);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI714 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VIF11") == 0) {
	       		if (bpmReadingDataReturned.get(85)) return;
	       		allIntensityValues[beamPassNumber][16] = value;
	       		bpmReadingDataReturned.set(85);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF11 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VIF12") == 0) {
	       		if (bpmReadingDataReturned.get(86)) return;
	       		allIntensityValues[beamPassNumber][17] = value;
	       		bpmReadingDataReturned.set(86);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF12 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("I:VIF14") == 0) {
	       		if (bpmReadingDataReturned.get(88)) return;
	       		allIntensityValues[beamPassNumber][19] = value;
	      		bpmReadingDataReturned.set(88);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF14 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("I:VIF16") == 0) {
	       		if (bpmReadingDataReturned.get(90)) return;
	       		allIntensityValues[beamPassNumber][21] = value;
	       		bpmReadingDataReturned.set(90);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF16 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("I:VIF17") == 0) {
		 	if (bpmReadingDataReturned.get(92)) return;
		 	allIntensityValues[beamPassNumber][23] = value;
		 	bpmReadingDataReturned.set(92);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("I:VIF17 allValues = " + allValues);
		 	}
		if (deviceName.compareTo("M:BIV100") == 0) {
	      		if (bpmReadingDataReturned.get(94)) return;
	     		allIntensityValues[beamPassNumber][25] = value;
	       		bpmReadingDataReturned.set(94);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV100 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BIV101") == 0) {
	       		if (bpmReadingDataReturned.get(96)) return;
	       		allIntensityValues[beamPassNumber][27] = value;
	       		bpmReadingDataReturned.set(96);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV101 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BIV102") == 0) {
	       		if (bpmReadingDataReturned.get(98)) return;
	       		allIntensityValues[beamPassNumber][29] = value;
	       		bpmReadingDataReturned.set(98);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV102 allValues = " + allValues);
	       	}
             if (deviceName.compareTo("M:BIV103") == 0) {
	       		if (bpmReadingDataReturned.get(100)) return;
		  	allIntensityValues[beamPassNumber][31] = value;
	       		bpmReadingDataReturned.set(100);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV103 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("M:BIV104") == 0) {
	       		if (bpmReadingDataReturned.get(102)) return;
	       		allIntensityValues[beamPassNumber][33] = value;
	       		bpmReadingDataReturned.set(102);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV104 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("M:BIV105") == 0) {
	       		if (bpmReadingDataReturned.get(104)) return;
	       		allIntensityValues[beamPassNumber][35] = value;
	       		bpmReadingDataReturned.set(104);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV105 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("M:BIV106") == 0) {
	       		if (bpmReadingDataReturned.get(106)) return;
	       		allIntensityValues[beamPassNumber][37] = value;
	       		bpmReadingDataReturned.set(106);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV106 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("D:BIV929") == 0) {
		 	if (bpmReadingDataReturned.get(108)) return;
		 	allIntensityValues[beamPassNumber][39] = value;
		 	bpmReadingDataReturned.set(108);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV929 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV927") == 0) {
		 	if (bpmReadingDataReturned.get(110)) return;
		 	allIntensityValues[beamPassNumber][41] = value;
    		 	bpmReadingDataReturned.set(110);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV927 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV925") == 0) {
		 	if (bpmReadingDataReturned.get(112)) return;
		 	allIntensityValues[beamPassNumber][43] = value;
    		 	bpmReadingDataReturned.set(112);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV925 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV923") == 0) {
		 	if (bpmReadingDataReturned.get(114)) return;
		 	allIntensityValues[beamPassNumber][45] = value;
    		 	bpmReadingDataReturned.set(114);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV923 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV921") == 0) {
		 	if (bpmReadingDataReturned.get(116)) return;
		 	allIntensityValues[beamPassNumber][47] = value;
    		 	bpmReadingDataReturned.set(116);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV921 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV919") == 0) {
		 	if (bpmReadingDataReturned.get(118)) return;
		 	allIntensityValues[beamPassNumber][49] = value;
    		 	bpmReadingDataReturned.set(118);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV919 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV917") == 0) {
		 	if (bpmReadingDataReturned.get(120)) return;
		 	allIntensityValues[beamPassNumber][51] = value;
    		 	bpmReadingDataReturned.set(120);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV917 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV915") == 0) {
		 	if (bpmReadingDataReturned.get(122)) return;
		 	allIntensityValues[beamPassNumber][53] = value;
    		 	bpmReadingDataReturned.set(122);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV915 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV912") == 0) {
		 	if (bpmReadingDataReturned.get(125)) return;
		 	allIntensityValues[beamPassNumber][56] = value;
    		 	bpmReadingDataReturned.set(125);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV912 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV910") == 0) {
		 	if (bpmReadingDataReturned.get(127)) return;
		 	allIntensityValues[beamPassNumber][58] = value;
    		 	bpmReadingDataReturned.set(127);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV910 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV908") == 0) {
		 	if (bpmReadingDataReturned.get(129)) return;
		 	allIntensityValues[beamPassNumber][60] = value;
    		 	bpmReadingDataReturned.set(129);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV908 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV906") == 0) {
		 	if (bpmReadingDataReturned.get(131)) return;
		 	allIntensityValues[beamPassNumber][62] = value;
    		 	bpmReadingDataReturned.set(131);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV906 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV93B") == 0) {
		 	if (bpmReadingDataReturned.get(134)) return;
		 	allIntensityValues[beamPassNumber][65] = value;
    		 	bpmReadingDataReturned.set(134);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV93B allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV93A") == 0) {
		 	if (bpmReadingDataReturned.get(135)) return;
		 	allIntensityValues[beamPassNumber][66] = value;
    		 	bpmReadingDataReturned.set(135);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV93A allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV901") == 0) {
		 	if (bpmReadingDataReturned.get(137)) return;
		 	allIntensityValues[beamPassNumber][68] = value;
    		 	bpmReadingDataReturned.set(137);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV901 allValues = " + allValues);
		 	}
	   	// The 8 GeV extra devices use bits 138 to 141. That is 2 × 69 + column, which gives a full
	   	// pass count of 142.
	   	if (deviceName.compareTo("I:TOR702") == 0) {
	       		if (bpmReadingDataReturned.get(138)) return;
	       		acnetDevicesData[beamPassNumber][0] = value; 
	       		bpmReadingDataReturned.set(138);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:TOR702 allValues = " + allValues);
	   	}
           	// D:TOR910 takes acnet column 1 on 8 GeV. On 120 GeV that column holds M:TOR105.
           	if (deviceName.compareTo("D:TOR910") == 0) {
	       		if (bpmReadingDataReturned.get(139)) return;
	       		acnetDevicesData[beamPassNumber][1] = value; 
	       		bpmReadingDataReturned.set(139);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("D:TOR910 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("V:APSMOD") == 0) {
	       		if (bpmReadingDataReturned.get(140)) return;
	       		acnetDevicesData[beamPassNumber][2] = value; 
	       		bpmReadingDataReturned.set(140);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("V:APSMOD allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("A:BEAM") == 0) {
	       		if (bpmReadingDataReturned.get(141)) return;
	       		acnetDevicesData[beamPassNumber][3] = value; 
	       		bpmReadingDataReturned.set(141);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("A:IBEAM allValues = " + allValues);
	   	}
           	if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
               		displaySomeStatus("Time: " + timeStamper() +
                 	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
                 	".  The value expected.");
	       		publishMessage("Time: " + timeStamper() +
	         	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         	".  The value expected.");
	       		System.out.println("Time: " + timeStamper() +
	         	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         	".  The value expected.");
         	}
       	}
	       
		// D to A beamline readings
		if (this.BEAMLINE == 3) {
		    // D to A has 7 positions, so P is 7. Bits 0 to 6 are positions, 7 to 13 are
		    // intensities and 14 to 17 are extra devices. horizontalPositionValues has 4 columns.
		    if (deviceName.compareTo("D:BPM801") == 0) {
			if (bpmReadingDataReturned.get(0)) return;
			allPositionValues[beamPassNumber][0] = value;
			horizontalPositionValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(0);
		  	allValues++;
			if (classBugs)
			   System.out.println("D:BPM801 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM802") == 0) {
			if (bpmReadingDataReturned.get(1)) return;
			allPositionValues[beamPassNumber][1] = value;
			horizontalPositionValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(1);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM802 allValues = " + allValues);
		    }			
		    if (deviceName.compareTo("D:BPM806") == 0) {
			    if (bpmReadingDataReturned.get(5)) return;
			    allPositionValues[beamPassNumber][5] = value;
			    horizontalPositionValues[beamPassNumber][2] = value;
			    bpmReadingDataReturned.set(5);
			    allValues++;
			if (classBugs)
			   System.out.println("D:BPM806 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM807") == 0) {
			    if (bpmReadingDataReturned.get(6)) return;
			    allPositionValues[beamPassNumber][6] = value;
			    horizontalPositionValues[beamPassNumber][3] = value;
			    bpmReadingDataReturned.set(6);
			    allValues++;
			if (classBugs)
			   System.out.println("D:BPM807 allValues = " + allValues);
		    }
		    // D:BPI801 is bit 7 + 0 and column 0, paired with D:BPM801.
		    if (deviceName.compareTo("D:BPI801") == 0) {
			if (bpmReadingDataReturned.get(7)) return;
			allIntensityValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(7);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI801 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI802") == 0) {
			if (bpmReadingDataReturned.get(8)) return;
			allIntensityValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(8);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI802 allValues = " + allValues);
	    	    }
		    if (deviceName.compareTo("D:BPI806") == 0) {
			if (bpmReadingDataReturned.get(12)) return;
			allIntensityValues[beamPassNumber][5] = value;
			bpmReadingDataReturned.set(12);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI806 allValues = " + allValues);
 	    	    }
		    if (deviceName.compareTo("D:BPI807") == 0) {
			if (bpmReadingDataReturned.get(13)) return;
			allIntensityValues[beamPassNumber][6] = value;
			bpmReadingDataReturned.set(13);
    		   	allValues++;
			if (classBugs)
		   	   System.out.println("D:BPI807 allValues = " + allValues);
		    }
		    // D to A vertical monitors take bits 2 to 4, between the horizontal ones.
		    // verticalPositionValues has 3 columns.
		    if (deviceName.compareTo("D:BPM803") == 0) {
			if (bpmReadingDataReturned.get(2)) return;
			allPositionValues[beamPassNumber][2] = value;
			verticalPositionValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(2);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM803 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM804") == 0) {
			if (bpmReadingDataReturned.get(3)) return;
			allPositionValues[beamPassNumber][3] = value;
			verticalPositionValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(3);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM804 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM805") == 0) {
			if (bpmReadingDataReturned.get(4)) return;
			allPositionValues[beamPassNumber][4] = value;
			verticalPositionValues[beamPassNumber][2] = value;
			bpmReadingDataReturned.set(4);
    		   	allValues++;
			if (classBugs)
		   	   System.out.println("D:BPM805 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI803") == 0) {
			if (bpmReadingDataReturned.get(9)) return;
			allIntensityValues[beamPassNumber][2] = value;
			bpmReadingDataReturned.set(9);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI803 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI804") == 0) {
			if (bpmReadingDataReturned.get(10)) return;
			allIntensityValues[beamPassNumber][3] = value;
			bpmReadingDataReturned.set(10);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI804 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI805") == 0) {
			if (bpmReadingDataReturned.get(11)) return;
			allIntensityValues[beamPassNumber][4] = value;
			bpmReadingDataReturned.set(11);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI805 allValues = " + allValues);
		    }
	            // The D to A extra devices use bits 14 to 17. That is 2 × 7 + column, which gives
	            // a full pass count of 18.
	            if (deviceName.compareTo("M:TOR105") == 0) {
			if (bpmReadingDataReturned.get(14)) return;
		       	acnetDevicesData[beamPassNumber][0] = value; 
			bpmReadingDataReturned.set(14);
			allValues++;
			if (classBugs)
			   System.out.println("M:TOR105 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:IC728") == 0) {
			if (bpmReadingDataReturned.get(15)) return;
       			acnetDevicesData[beamPassNumber][1] = value; 
			bpmReadingDataReturned.set(15);
			allValues++;
			if (classBugs)
		  	   System.out.println("D:IC728 allValues = " + allValues);
		    }
	  	    if (deviceName.compareTo("V:APSMOD") == 0) {
		   	if (bpmReadingDataReturned.get(16)) return;
       			acnetDevicesData[beamPassNumber][2] = value; 
       			bpmReadingDataReturned.set(16);
			allValues++;
			if (classBugs)
		  	   System.out.println("V:APSMOD allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BEAM") == 0) {
			if (bpmReadingDataReturned.get(17)) return;
		  	acnetDevicesData[beamPassNumber][3] = value; 
		  	bpmReadingDataReturned.set(17);
		 	allValues++;
		 	if (classBugs)
		    		System.out.println("D:IBEAM allValues = " + allValues);
		    }			    
 		    if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
				displaySomeStatus("Time: " + timeStamper() +
				" Returned D to A DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
				publishMessage("Time: " + timeStamper() +
				" Returned D to A DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
				System.out.println("Time: " + timeStamper() +
				" Returned D to A Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
			}
	    	}		
	}
          
   	// A reading with a non-zero status is not stored and does not set its bit. The device can
   	// still fill its slot later in the same pass with a good reading.
   	if (status != 0) {         
           	badAcnetDeviceCount++;
           	displaySomeStatus("Time: " + timeStamper() +
                   " ERROR reading acnet device: " + deviceName +
                   " with reading property!  Error = " + status);
           	publishMessage("Time: " + timeStamper() +
                   " ERROR reading acnet device: " + deviceName +
                   " with reading property!  Error = " + status);
           	if (classBugs)
              	System.out.println("Time: " + timeStamper() +
                 	" ERROR reading acnet device: " + deviceName +
                 	" with reading property!  Error = " + status);     			    	                  
       		// The limit uses integer division. For 18 devices it is 18 / 2 + 1 = 10 errors, for 74
       		// it is 38, for 88 it is 45, and for 142 it is 72. The test is equality, so it fires
       		// once per count cycle. The count is not reset when a pass completes, so errors add up
       		// across passes.
       		if (badAcnetDeviceCount == (this.ALL_BPM_DAQ_JOB_DEVICES / 2) + 1) {
          		stopBPMJob("Stopped on reading callback acnet devices errors -> " + 
                           badAcnetDeviceCount + " errors");
          		postErrorMessage("Acnet Error Device Count = " + badAcnetDeviceCount + 
               			" in the reading callback method\n" + 
               			".  Stopping DAQ job!" +
               			"  See the messages window for errors.");
		     	// The count starts over only after a stop. A job that is started again gets the
		     	// full error allowance back.
		     	badAcnetDeviceCount = 0;
       		}             
        } // end status if 
     		
    	// This completion block is shared by all beamlines. It runs on every call, including error
    	// readings, and acts only when the count matches exactly.
    	if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
       		if (classBugs)
	  		System.out.println("Beam pass number when allValues == this.ALL_BPM_DAQ_JOB_DEVICES = " + beamPassNumber);
       		if (classBugs)
	  		System.out.println("allValues in reading() callback = " + allValues);	     
       		// The count is reset before any threshold test. The next pass therefore counts from
       		// zero even when this pass fails the threshold and is not kept.
       		allValues = 0;
       		// The threshold is tested on the row just filled, because beamPassNumber is only
       		// raised further down. Column intensityThresholdDetectorIndex is a per-beamline
       		// intensity column. Column 0 is D:BPI701 on AP2, I:VI701 on 120 and 8 GeV, and
       		// D:BPI801 on D to A. A pass below the threshold does not advance beamPassNumber, so
       		// the next pass writes over the same row.
       		if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && !circularDAQ) {
	   		// In position mode, positionCategory chooses between the XY plot and the category
	   		// plot. Each plot refresh also clears every bit, so all devices can report again for
	   		// the next pass.
	   		if (position.isSelected() && !positionCategory.isSelected()) {
			 	updateBeamlineBPMXYPlot();
			 	bpmReadingDataReturned.clear();
		 	}
           		if (position.isSelected() && positionCategory.isSelected()) {
   		     		updateBeamlineBPMCategoryPlot();
		     		bpmReadingDataReturned.clear();
	   		}
		   	// Intensity mode always uses the category plot.
		   	if (intensity.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
		   	}			    
       			// The pass number advances only in non-circular mode and only when the threshold
       			// is met.
       			beamPassNumber++;
       			// The last pass is only counted once it has passed the threshold. stopBPMJob is
       			// called first, then the averages and the final plot refresh follow. Averaging
       			// happens only here, once per non-circular run.
       			if (beamPassNumber == requestedBeamPasses) {
		    		stopBPMJob("Last beam pass of data collected ok");
		    		// In position mode the positions are averaged before the final plot call. The
		    		// position RMS, intensity averages and acnet averages follow afterwards, in
		    		// that order.
		    		if (position.isSelected()) {
				 	calculateAverageBPMPositions();
					if (!positionCategory.isSelected()) {
					    	updateBeamlineBPMXYPlot();
						bpmReadingDataReturned.clear();
					}
					else {
				    		updateBeamlineBPMCategoryPlot();
						bpmReadingDataReturned.clear();
					}
					calculateAndDisplayRmsBPMPosition();
		     			calculateAverageBPMIntensities();
					calculateAcnetAverageValues();
		 		}
		 		// In intensity mode all three averages are computed before the category plot
		 		// refresh. The position RMS comes last.
		 		if (intensity.isSelected()) {
		    			calculateAverageBPMPositions();
		    			calculateAverageBPMIntensities();
		    			calculateAcnetAverageValues();
		    			updateBeamlineBPMCategoryPlot();
					bpmReadingDataReturned.clear();
					calculateRmsBPMPositions();
		 		}
		 		// Both calls use the argument 2, which appears only on this end-of-run path.
		 		setRadioButtons(2);
		 		setIntensityThresholdParamsMenuItem(2);
			}			 		 
		}	
	        // circular DAQ
        	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && !repeatEventsOnly) {
	   		// Circular collection plots every pass that meets the threshold and does not stop the
	   		// job. Its end is marked by circularDAQBeamPasses instead.
	   		if (position.isSelected() && !positionCategory.isSelected()) {
				updateBeamlineBPMXYPlot();
				bpmReadingDataReturned.clear();
	   		}
          		if (position.isSelected() && positionCategory.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
	   		}
	   		if (intensity.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
	   		}
	   		// In circular mode the pass number stops rising at requestedBeamPasses and then stays
	   		// there. Later passes keep using that row.
	   		if (beamPassNumber != requestedBeamPasses) {
		       		beamPassNumber++;
			}
	   		// This flag is set once the circular run has filled requestedBeamPasses passes. It
	   		// stays set, because this method never clears it.
	   		if (beamPassNumber == requestedBeamPasses) {
		       		circularDAQBeamPasses = true;
	   		}
		}
	   	// This branch needs a non-zero timeDelta below 6000. Any negative value also passes the
	   	// test. Zero goes to the branch below instead.
	   	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && repeatEventsOnly && this.timeDelta != 0 && this.timeDelta < 6000) {
	   		// The 6000 limit is repeated in these messages. If the limit changes, change the text
	   		// with it.
	   		displaySomeStatus("Time: " + timeStamper() +
		   	" this.timeDelta < 6000...updating plot");
	   		publishMessage("Time: " + timeStamper() +
	           	" this.timeDelta < 6000...updating plot");
		   	if (classBugs)
		      	System.out.println("Time: " + timeStamper() +
			" this.timeDelta < 6000...updating plot");
	           	if (position.isSelected() && !positionCategory.isSelected()) {
				updateBeamlineBPMXYPlot();
				bpmReadingDataReturned.clear();
	           	}
	           		if (position.isSelected() && positionCategory.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
			 	bpmReadingDataReturned.clear();	
			}
         		if (intensity.isSelected()) {
			 	updateBeamlineBPMCategoryPlot();
			 	bpmReadingDataReturned.clear();	
			}
         		if (beamPassNumber != requestedBeamPasses) {
			 	beamPassNumber++;
			}
         		if (beamPassNumber == requestedBeamPasses) {
			 	circularDAQBeamPasses =  true;
			}
    	   	}
	   	// When timeDelta is 0 the slots are freed, but nothing is plotted and the pass number does
	   	// not advance. The next pass writes over this row.
	   	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && repeatEventsOnly && this.timeDelta == 0) {
	   		bpmReadingDataReturned.clear();
		}
	} // end allValues if
    }
}
