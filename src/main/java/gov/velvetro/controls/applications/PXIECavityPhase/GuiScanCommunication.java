/*
 * Public mutable holder for a plot frame, a stop-click request flag and its scan type, -1 meaning
 * none.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

public class GuiScanCommunication {
	
	public static int nullScanType = -1;
	public static int scanSectionScanType = 0;
	
	public PhasePlotFrame plotFrame = null;
	public boolean stopButtonDoClick = false;
	public int stopButtonDoClickScanType = nullScanType;

}
