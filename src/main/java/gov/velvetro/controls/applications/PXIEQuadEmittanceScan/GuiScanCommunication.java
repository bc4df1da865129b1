package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

public class GuiScanCommunication {
	 public static int nullScanType = -1;
	 public static int scanSectionScanType = 0;   // scan an entire beamline section
	 
	 // used for what to do for clicks on the stop button for the thread loop
	 public boolean stopButtonDoClick = false;
	 /**
	  * Scan type the stop-button click applies to; nullScanType means none.
	  */
	 public int stopButtonDoClickScanType = nullScanType;
	 
}
