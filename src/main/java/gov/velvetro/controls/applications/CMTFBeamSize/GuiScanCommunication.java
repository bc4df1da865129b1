package gov.velvetro.controls.applications.CMTFBeamSize;

// this class contains the critical scan information required to run a scan
public class GuiScanCommunication {
	public static int nullScanType = -1;
	public static int scanSectionScanType = 0;

	public BeamSizePlotFrame plotFrame = null;
	public boolean stopButtonDoClick = false;
	public int stopButtonDoClickScanType = nullScanType;

}
