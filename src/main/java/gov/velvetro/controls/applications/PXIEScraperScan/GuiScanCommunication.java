package gov.velvetro.controls.applications.PXIEScraperScan;

//
//	GuiScanCommunication
//
//	Data shared between the GUI and a running scan.
//
public class GuiScanCommunication
{
	static public int nullScanType= -1;
	static public int scanSectionScanType= 0;
	
	public ScanPlotFrame plotFrame= null;
	
	/**
	 * Asks the GUI to click a stop button. The scan type tells which scan, and nullScanType means
	 * none.
	 */
	public boolean stopButtonDoClick= false;
	public int stopButtonDoClickScanType= nullScanType;
}
