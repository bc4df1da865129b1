package gov.velvetro.controls.applications.PXIESlitScanner;

/**
 * Container for communication between scan collection thread and GUI.
 */
public class GuiScanCommunication {

	
	
	/**
	 * Flag set on the scan side for the GUI to act on as a stop button click.
	 */
	public boolean stopButtonDoClick = false;
	
			
}
