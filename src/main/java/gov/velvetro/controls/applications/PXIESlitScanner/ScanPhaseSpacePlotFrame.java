/*
 * Wraps a ScanPhaseSpacePlotPanel fed by a running scan in its own window. The constructor builds
 * the panel, and initialize adds it to the content pane, sizes the frame to 800 wide by 700 or 800
 * high, packs it and shows it. The other methods pass data points, completion state and analysis
 * requests on to the panel.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Dimension;

import javax.swing.JFrame;

public class ScanPhaseSpacePlotFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    int preferredHeight;
    int preferredWidth;
    
    ScanPhaseSpacePlotPanel scanPhaseSpacePlotPanel = null;

    
    //Constructor for plotting a scan
	public ScanPhaseSpacePlotFrame(double scaleFactor,double scaleFactorSigma,
	    String xLabel,double xMin,double xMax,
	    String yLabel,double yMin,double yMax,double ydDistance,
	    String zLabel,double zMin,double zMax,double autoRangeScale,
        boolean xAutoRange,boolean yAutoRange,boolean scaleXAxis,DoScan doScan) {
		// Passes true in the position where ScanCombinedPlotFrame passes false for the same panel.
		scanPhaseSpacePlotPanel = new ScanPhaseSpacePlotPanel(scaleFactor,scaleFactorSigma,
		    xLabel,xMin,xMax,yLabel,yMin,yMax,ydDistance,zLabel,zMin,zMax,
		    autoRangeScale,xAutoRange,yAutoRange,scaleXAxis,true,doScan);
		initialize(scaleXAxis);
	}

	void initialize(boolean scaleXAxis) {
		preferredHeight = 700;
		if(scaleXAxis) {
			preferredHeight = 800;
		}
		preferredWidth = 800;
		setPreferredSize(new Dimension(preferredWidth,preferredHeight));
		getContentPane().add(scanPhaseSpacePlotPanel);		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setLocation(50, 50);
	    setVisible(true);
	}
	
	/**
	 * The argument order matches the panel's setDataPoint, so the values pass straight through.
	 */
	public void setDataPoint(double slidingSlitReading,double secondSlitReading,double intensityReading) {
		if(scanPhaseSpacePlotPanel != null) {
	        scanPhaseSpacePlotPanel.setDataPoint(slidingSlitReading,secondSlitReading,intensityReading);
		}
	}
	
	public void plotComplete() {
		if(scanPhaseSpacePlotPanel != null) {
			scanPhaseSpacePlotPanel.plotComplete();
		}
	}
	
	public void plotIncomplete() {
		if(scanPhaseSpacePlotPanel != null) {
			scanPhaseSpacePlotPanel.plotIncomplete();
		}
	}

	public void displayAnalysis() {
		if(scanPhaseSpacePlotPanel != null) {
		    scanPhaseSpacePlotPanel.displayAnalysis();
		}
	}

}
