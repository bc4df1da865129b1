/*
 * Shows one ScanPlotPanel1D in its own 800 by 700 window, titled from the axis labels: labels "X"
 * and "Y" give the title "Y vs X". Data points, completion calls and analysis requests are passed
 * on to the panel.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Dimension;

import javax.swing.JFrame;

public class ScanPlotFrame1D extends JFrame {
	
    private static final long serialVersionUID = 1L;
    int preferredHeight;
    int preferredWidth;
    
    ScanPlotPanel1D scanPlotPanel1D = null;

	
	public ScanPlotFrame1D(String xLabel,double xMin,double xMax,
        String yLabel,double yMin,double yMax,boolean xAutoRange,
        int maxPointsPlot,boolean showLines,boolean showPoints,
        int dotWidth,int dotHeight,boolean connectPoints,int connectWidth,
        String valueLabel,double numStdDevs,DoScan doScan) {
        preferredHeight = 700;
        preferredWidth = 800;
        // The size is set before the panel is added so that pack uses it.
        setPreferredSize(new Dimension(preferredWidth,preferredHeight));

        scanPlotPanel1D = new ScanPlotPanel1D(xLabel,xMin,xMax,yLabel,yMin,yMax,xAutoRange,maxPointsPlot,
		    showLines,showPoints,dotWidth,dotHeight,connectPoints,connectWidth,valueLabel,numStdDevs,true,doScan);
		getContentPane().add(scanPlotPanel1D);		
		setTitle(yLabel + " vs " + xLabel);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setLocation(20, 20);
	    setVisible(true);
	}

	/**
	 * ScanCombinedPlotFrame calls the same panel method with intensity as y and the second slit
	 * reading as value.
	 */
	public void addDataPoint(double x,double y,double value) {
		if(scanPlotPanel1D != null) {
		    scanPlotPanel1D.addDataPoint(x, y, value);
		}
	}
	
	public void plotComplete() {
		if(scanPlotPanel1D != null) {
			scanPlotPanel1D.plotComplete();
		}
	}
	
	public void plotInComplete() {
		if(scanPlotPanel1D != null) {
			scanPlotPanel1D.plotInComplete();
		}
	}
	
	public void displayAnalysis() {
		if(scanPlotPanel1D != null) {
		    scanPlotPanel1D.displayAnalysis();
		}
	}

}
