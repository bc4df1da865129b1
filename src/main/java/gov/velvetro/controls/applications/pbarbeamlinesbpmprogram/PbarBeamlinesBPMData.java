/*
 * Holds one transfer line's BPM shot data and a few saved ACNET readings, with arrays sized when
 * the object is built. The constructor stores the beamline number and calls setupDataArrays. That
 * method writes the detector and device counts into static fields of PbarBeamlinesBPMProgram, then
 * allocates each array from those counts. The counts are shared across the whole program, so the
 * most recently built instance decides them for every reader. After construction, callers fill and
 * read the arrays through the getters and setters. Those methods pass array references straight
 * through.
 */
package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

/**
 * 
 * <p>
 * PbarBeamlinesBPMData class contains all the data constants used
 * by the associated BPM DAQ Job. Additionally, some of the shot data
 * and ACNET device readings are updated and saved in the private attributes
 * in the class.
 * </p>
 * @see PbarBeamlinesBPMProgram
 */
public final class PbarBeamlinesBPMData {
	

				
// Class debug flag
	private static boolean classBugs = false;
		
// Private data variables
	private int recordNumber = 0;   
	private int recordProtection = 0;
	private String recordTitle = new String();
	private String recordDateTime = new String();	
	private int beamPasses = 0;          
	/**
	 * Selects one of four fixed sizings in setupDataArrays. Only the values 0, 1, 2 and 3 are
	 * matched, and any other value leaves the shared counts untouched.
	 */
	private int BEAMLINE = 0;                      
	
	/**
	 * Each array stays null until setupDataArrays matches the beamline, so for a beamline outside
	 * 0–3 every array getter returns null.
	 */
	private double[] allBpmPositions = null;            
	private double[] allBpmIntensities = null;  
	private double[] allBpmRmsValues = null;  
	
	private double[] horizontalBpmPositions = null;   
	private double[] horizontalBpmIntensities = null;     
	private double[] horizontalBpmRmsValues = null; 	
		
	private double[] verticalBpmPositions = null;       
	private double[] verticalBpmIntensities = null;   	
	private double[] verticalBpmRmsValues = null; 
	
	/**
	 * The length is the SAVED_ACNET_DEVICES count for the beamline: 6 for beamline 0 and 4 for the
	 * others.
	 */
	private double savedAcnetDevices[] = null; 

//------------------------------------------------------------------------------------------------	
	
	
	/**
	* PbarBeamlinesBPMData class constructor to set the size of the BPM data arrays
	* based upon the selection of Transfer Line.
	*/
    public PbarBeamlinesBPMData(int beamline) {
    	
    	// Has to be assigned before the call below, because setupDataArrays picks its branch from
    	// this field.
    	this.BEAMLINE = beamline;   
    	setupDataArrays();
    	
    }  
    
    
//------------------------------------------------------------------------------------------------
    

        private void setupDataArrays() {
        	
        	// Reports the same status line to the program's display and to its message publisher,
        	// both stamped with timeStamper.
        	PbarBeamlinesBPMProgram.displaySomeStatus("Time: " + PbarBeamlinesBPMProgram.timeStamper()  + 
        			 " setupDataArrays() in PbarBeamlinesBPMData class Beamline = "  + this.BEAMLINE);
        										
        	PbarBeamlinesBPMProgram.publishMessage("Time: " + PbarBeamlinesBPMProgram.timeStamper() + 
        			 " setupDataArrays() in PbarBeamlinesBPMData class Beamline = "  + this.BEAMLINE);
       
        	// The console copy prints only when the static classBugs flag is true. It is
        	// initialised to false.
        	if(classBugs) System.out.println("Time: " + PbarBeamlinesBPMProgram.timeStamper() + 
            	" setupDataArrays() in PbarBeamlinesBPMData class Beamline = " + this.BEAMLINE);
        
       
        // Each branch writes the static counts first and then sizes the arrays from them. For
        // beamline 0 that gives 16 horizontal plus 18 vertical, or 34 detectors in all.
        if(this.BEAMLINE == 0) {
        	
        	// These are static fields on PbarBeamlinesBPMProgram, not on this object. Building a
        	// second instance for another beamline changes the counts for any code that reads
        	// them.
        	PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS = 34;
        	PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS = 16;
        	PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS = 18;
        	PbarBeamlinesBPMProgram.ALL_BPM_DAQ_JOB_DEVICES = 74;	
        	PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES = 6;
        	
        	// The combined arrays take the total count, while the horizontal and vertical arrays
        	// below each take their own plane's count.
        	allBpmPositions             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];            
        	allBpmIntensities           = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];  
        	allBpmRmsValues             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
        	
        	horizontalBpmPositions      = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];   
        	horizontalBpmIntensities    = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];     
        	horizontalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];
        	
        	verticalBpmPositions        = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];       
        	verticalBpmIntensities      = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];   
        	verticalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS]; 
        	
        	savedAcnetDevices           = new double[PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES];
         				
        }
        
        
        // Beamline 1 has 21 horizontal plus 21 vertical, or 42 detectors, and 4 saved ACNET
        // devices.
        if(this.BEAMLINE == 1) {
        	
        	PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS = 42;
        	PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS = 21;
        	PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS = 21;
        	// In each branch the DAQ job device count equals twice the detector total plus the
        	// saved device count. Here that is 42 × 2 + 4 = 88, and for beamline 0 it is 34 × 2 +
        	// 6 = 74.
        	PbarBeamlinesBPMProgram.ALL_BPM_DAQ_JOB_DEVICES = 88;
        	PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES = 4;
        	
        	allBpmPositions             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];            
	        allBpmIntensities           = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];  
	        allBpmRmsValues             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
	        
	        horizontalBpmPositions      = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];   
	        horizontalBpmIntensities    = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];     
	        horizontalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];
        	
	        verticalBpmPositions        = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];       
	        verticalBpmIntensities      = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];   
	        verticalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS]; 
	        
		    savedAcnetDevices           = new double[PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES];
         				
        }
        
        
        // Beamline 2 has 35 horizontal plus 34 vertical, or 69 detectors. That gives 69 × 2 + 4 =
        // 142 DAQ job devices.
        if(this.BEAMLINE == 2) {
        	
        	PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS = 69;
        	PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS = 35;
        	PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS = 34;
        	PbarBeamlinesBPMProgram.ALL_BPM_DAQ_JOB_DEVICES = 142;
        	PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES = 4;
        	
        	allBpmPositions             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];            
	        allBpmIntensities           = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];  
	        allBpmRmsValues             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
	        
	        horizontalBpmPositions      = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];   
	        horizontalBpmIntensities    = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];     
	        horizontalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];
        	
	        verticalBpmPositions        = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];       
	        verticalBpmIntensities      = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];   
	        verticalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS]; 
	        
		    savedAcnetDevices           = new double[PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES];
         				
        }
        
        // Beamline 3 has 4 horizontal plus 3 vertical, or 7 detectors. That gives 7 × 2 + 4 = 18
        // DAQ job devices.
        if(this.BEAMLINE == 3) {
        	
        	PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS = 7;
        	PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS = 4;
        	PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS = 3;
        	PbarBeamlinesBPMProgram.ALL_BPM_DAQ_JOB_DEVICES = 18;
        	PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES = 4;
        	
        	allBpmPositions             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];            
	        allBpmIntensities           = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];  
	        allBpmRmsValues             = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
	        
	        horizontalBpmPositions      = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];   
	        horizontalBpmIntensities    = new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];     
	        horizontalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS];
        	
	        verticalBpmPositions        = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];       
	        verticalBpmIntensities      = new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS];   
	        verticalBpmRmsValues     	= new double[PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS]; 
	        
		    savedAcnetDevices           = new double[PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES];
         				
        }
        
    } // End of setupDataArrays() method  
    
   
    
//------------------------------------------------------------------------------------------------     
    

    /**
    * Public getter/setter methods.
    * 
    */

    
    public int getRecordNumber()  {return this.recordNumber;}
    /**
     * The record fields start at 0 or an empty string and change only through these setters.
     */
    public int getRecordProtection() {return this.recordProtection;}
    public String getRecordTitle() {return this.recordTitle;}
    public String getRecordDateTime() {return this.recordDateTime;}
    public void setRecordNumber(int recordNumber) {this.recordNumber = recordNumber;}
    public void setRecordProtection(int recordProtection) {this.recordProtection = recordProtection;}
    public void setRecordTitle(String recordTitle) {this.recordTitle = recordTitle;}
    public void setRecordDateTime(String recordDateTime) {this.recordDateTime = recordDateTime;}
    
    public int getBeamPassesValue() {return this.beamPasses;}
 
    public void setBeamPassesValue(int beamPasses) {this.beamPasses = beamPasses;}
   
    /**
     * The array getters return the held array itself. Values a caller writes into it are what the
     * next caller reads.
     */
    public double[] getHorizontalBpmPositions() {return this.horizontalBpmPositions;}
  
    public double[] getVerticalBpmPositions() { return this.verticalBpmPositions;}     
  
    public double[] getHorizontalBpmIntensities() {return this.horizontalBpmIntensities;}

    public double[] getVerticalBpmIntensities() {return this.verticalBpmIntensities;}  
    
    public double[] getHorizontalBpmRmsValues() {return this.horizontalBpmRmsValues;} 
 
    public double[] getVerticalBpmRmsValues() {return this.verticalBpmRmsValues;}
    
    public double[] getAllBpmPositions() {return this.allBpmPositions;}  
             
    public double[] getAllBpmIntensities() {return this.allBpmIntensities;}
    
    public double[] getAllBpmRmsValues() {return this.allBpmRmsValues;} 

    public double[] getSavedAcnetDevices() {return this.savedAcnetDevices;}
    /**
     * The index must lie from 0 to the array length minus one, which is 0–5 for beamline 0 and 0–3
     * otherwise. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public double getSavedAcnetDevices(int nDevice) { return this.savedAcnetDevices[nDevice];}
    /**
     * Replaces the whole reference without checking its length against SAVED_ACNET_DEVICES, so
     * later indexed reads follow the new array's length.
     */
    public void setSavedAcnetDevices(double[] savedAcnetDevices) { this.savedAcnetDevices = savedAcnetDevices;}
 
   
    /**
     * The array setters swap the stored reference. They neither copy the array nor check its
     * length against the shared counts.
     */
    public void setHorizontalBpmPositions(double[] horizontalBpmPositions){this.horizontalBpmPositions=horizontalBpmPositions;}
   
    public void setVerticalBpmPositions(double[] verticalBpmPositions){this.verticalBpmPositions=verticalBpmPositions;}
 
    public void setVerticalBpmIntensities(double[] verticalBpmIntensities) {this.verticalBpmIntensities=verticalBpmIntensities;}
    
    public void setHorizontalBpmRmsValues(double[] horizontalBpmRmsValues) {this.horizontalBpmRmsValues=horizontalBpmRmsValues;}
  
    /**
     * This one-argument overload stores the given array as the vertical RMS values. The
     * no-argument form of the same name reads that array back.
     */
    public void getVerticalBpmRmsValues(double[] verticalBpmRmsValues) {this.verticalBpmRmsValues=verticalBpmRmsValues;}

    
    /**
     * After this call the combined positions array may no longer match ALL_BPM_DETECTORS in
     * length. Code that loops to that count can then run past the end or stop short.
     */
    public void setAllBpmPositions(double[] allBpmPositions) {this.allBpmPositions=allBpmPositions;}
   
    public void setAllBpmIntensities(double[] allBPMIntensities) {this.allBpmIntensities=allBPMIntensities;}
    
    public void setAllBpmRmsValues(double[] allBpmRmsValues) {this.allBpmRmsValues=allBpmRmsValues;}

    
  
//------------------------------------------------------------------------------------------------    
  
   @Override
   public String toString() {
          // Builds the class name and the hex identity hash, the same form as the default Object
          // string.
          return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }


    
} // End of PbarBeamlinesBPMData class
