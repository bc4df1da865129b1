package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

/**
 * Starts with no plot frame, no abort and the scan type at nullScanType (-1).
 */
public class GuiScanCommunication {

    public TimeScanPlotFrame plotFrame;            //Frame object which displays the plot    
    public boolean stopButtonDoClick;              //Flag to determine if user has clicked abort button
    public int stopButtonDoClickScanType;          //Flag to determine which scan type button was clicked
    
    /**
     * These are static but not final, so reassigning one changes it for every instance.
     */
    public static int nullScanType = -1;           //Flag for user not clicking abort button
    public static int scanScanType = 0;            //Flag for user clicking the scan abort button
    
    
    //Default constructor which also initializes the above values.
    public GuiScanCommunication()
    {
        plotFrame = null;
        stopButtonDoClick = false;
        stopButtonDoClickScanType = nullScanType;
    }

}
