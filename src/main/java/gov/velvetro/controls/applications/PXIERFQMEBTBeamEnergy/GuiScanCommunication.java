package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

/**
 * Safe and sane communication bus between the Gui and the Scan objects.
 */
public class GuiScanCommunication {
    // Scan Types
    public static int nullScanType  = -1;
    public static int scanSectionScanType = 0;

    public ScanPlotFrame plotFrame = null;       // Optionally has an attached live updating Scan Plot GUI
    public boolean stopButtonDoClick = false;
    /**
     * Starts at nullScanType; scanSectionScanType is the only other type defined here.
     */
    public int stopButtonDoClickScanType = nullScanType;

  }
