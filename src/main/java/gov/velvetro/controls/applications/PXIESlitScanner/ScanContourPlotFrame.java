/*
 * Wraps a ScanContourPlotPanel in its own window, fed either by a running scan through DoScan or
 * by fixed x, y and z arrays. Both constructors create the panel first and then call initialize,
 * which adds the panel to the content pane, sizes, packs and shows the frame. The remaining
 * methods pass scan progress and analysis requests on to the panel, and do nothing when it is
 * null.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Dimension;

import javax.swing.JFrame;

public class ScanContourPlotFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    int preferredHeight;
    int preferredWidth;
    
    //Put the plot in a panel to be displayed within a frame
    ScanContourPlotPanel scanContourPlotPanel = null;

	//Constructor for plotting a scan
	public ScanContourPlotFrame(double scaleSigma,int numScaleBins,
	    String slidingSlitName,double slidingSlitMin,double slidingSlitMax,
	    String secondSlitName,double secondSlitMin,double secondSlitMax,double secondSlitDistance,
	    String intensityName,double intensityMin,double intensityMax,double autoRangeScale,
        boolean xAutoRange,boolean yAutoRange,boolean scaleXAxis,DoScan doScan) {
		// Passes true in the position where ScanCombinedPlotFrame passes false for the same panel.
		scanContourPlotPanel = new ScanContourPlotPanel(scaleSigma,numScaleBins,slidingSlitName,slidingSlitMin,slidingSlitMax,
		    secondSlitName,secondSlitMin,secondSlitMax,secondSlitDistance,intensityName,intensityMin,intensityMax,
            autoRangeScale,xAutoRange,yAutoRange,scaleXAxis,true,doScan);		
		initialize(scaleXAxis);
	}
	
	//Constructor for given x, y and z values
	public ScanContourPlotFrame(String slidingSlitName,double slidingSlitMin,double slidingSlitMax,
	    String secondSlitName,double secondSlitMin,double secondSlitMax,
	    String intensityName,double intensityMin,double intensityMax,
	    boolean xAutoRange,double[] xValues,double[] yValues,double[] zValues,
	    boolean yAutoRange,boolean scaleXAxis,boolean zAutoRange,boolean logIntensityAxis,
	    double autoRangeScale,int numContours,int numScaleBins) {
		// This form draws the given arrays and also takes the contour count, z auto-ranging and
		// log-intensity options; no DoScan is passed.
		scanContourPlotPanel = new ScanContourPlotPanel(slidingSlitName,slidingSlitMin,slidingSlitMax,
		    secondSlitName,secondSlitMin,secondSlitMax,
		    intensityName,intensityMin,intensityMax,
		    xAutoRange,xValues,yValues,zValues,
		    yAutoRange,scaleXAxis,zAutoRange,logIntensityAxis,autoRangeScale,
		    numContours,numScaleBins,false);
		initialize(scaleXAxis);
	}
	
	/**
	 * Must run after scanContourPlotPanel is assigned, because it adds that panel to the content
	 * pane. The frame is 800 wide and 700 high, or 800 high when scaleXAxis is set.
	 */
	void initialize(boolean scaleXAxis) {
		preferredHeight = 700;
		if(scaleXAxis) {
			preferredHeight = 800;
		}
		preferredWidth = 800;
		setPreferredSize(new Dimension(preferredWidth,preferredHeight));
		getContentPane().add(scanContourPlotPanel);		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setLocation(50, 50);
	    setVisible(true);
	}
	
	public void setDataPoint(double slidingSlitReading,double secondSlitReading,double intensityReading) {
		if(scanContourPlotPanel != null) {
		    scanContourPlotPanel.setDataPoint(slidingSlitReading,secondSlitReading,intensityReading);
		}
	}
	
	public void plotComplete() {
		if(scanContourPlotPanel != null) {
			scanContourPlotPanel.plotComplete();
		}
	}
	
	public void plotIncomplete() {
		if(scanContourPlotPanel != null) {
			scanContourPlotPanel.plotIncomplete();
		}
	}
	
	public void displayAnalysis() {
		if(scanContourPlotPanel != null) {
		    scanContourPlotPanel.displayAnalysis();
		}
	}

}
