package gov.velvetro.controls.applications.PXIEWireScan;

public class GuiScanCommunication {

	// Shared state used for communication between the GUI and the scan
	// application: the realtime plot frame and the stop button request.
	
	// Used to determine which scan is running.
    public static int nullScanType = -1;
    /**
     * Scan type codes. nullScanType means no scan is running.
     */
    public static int scanSectionScanType = 0;

	public ScanPlotFrame plotFrame = null;
	public boolean stopButtonDoClick = false;
	/**
	 * The value remains nullScanType until a scan type is recorded.
	 */
	public int stopButtonDoClickScanType = nullScanType;
}
