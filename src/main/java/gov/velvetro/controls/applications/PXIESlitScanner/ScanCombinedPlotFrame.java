/*
 * Builds one scan window that shows either a phase-space plot or a contour plot beside a 1D plot,
 * with a row of live readouts below and a hidden grid for analysis results. The caller feeds each
 * reading through setDataPoint. That method passes the reading to whichever plot panels exist,
 * then refreshes the readouts and the saturation warning from the shared DoScan. When the scan
 * ends, plotComplete or plotIncomplete is passed on to the panels, and displayAnalysis then fills
 * the grid from the DoScan analysis results. The constructor builds every component, then packs
 * and shows the frame, before any of these calls can be made.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ScanCombinedPlotFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	ScanPlotPanel1D scanPlotPanel1D = null;
	
	ScanContourPlotPanel scanContourPlotPanel = null;
	
	ScanPhaseSpacePlotPanel scanPhaseSpacePlotPanel = null;

	/**
	 * At least one integer digit and up to three decimals, with trailing zeros dropped: 2.50 shows
	 * as "2.5" and 0.12345 as "0.123".
	 */
	NumberFormat nf = new DecimalFormat("#0.###");
	
	//Components to display latest data
	JLabelFixedSize slidingSlitDeviceDataData = null;
	JLabelFixedSize secondSlitDeviceDataData = null;
	JLabelFixedSize intensityDeviceDataData = null;
	JLabel intensitySaturationMessage = null;
	JPanel slidingSlitDeviceDataPanel = null;
	JPanel secondSlitDeviceDataPanel = null;
	JPanel intensityDeviceDataPanel = null;
	
	Color darkGreen = PXIESlitScanner.darkGreen;
	
	/**
	 * Source of the saturation threshold and polarity, the saturation count, the completion flag
	 * and the analysis results; it may be null, and every use below checks for that.
	 */
	DoScan doScan = null;
	
	//Components to display analysis
	int maxAnalysisCol = 5;
	int maxAnalysisRow = 4;
	/**
	 * 5 columns times 4 rows gives 20 analysis slots; displayAnalysis shows at most this many
	 * items.
	 */
	int maxAnalysisData = maxAnalysisCol * maxAnalysisRow;
	JPanel displayAnalysisPanel;
	JPanel[] analysisDataPanel = new JPanel[maxAnalysisData];
	JLabel[] analysisDataData = new JLabel[maxAnalysisData];
	
		
	ScanCombinedPlotFrame(boolean createPhaseSpace,double slidingSlitScaleFactor,
        double scaleSigma,int numScaleBins,
        String slidingSlitName,double slidingSlitMin,double slidingSlitMax,
        String secondSlitName,double secondSlitMin,double secondSlitMax,double secondSlitDistance,
        String intensityName,double intensityMin,double intensityMax,double autoRangeScale,
        boolean xAutoRange,boolean yAutoRange,boolean scaleXAxis,
        int maxPointsPlotInt,boolean showLines,boolean showPoints,
        int dotWidthInt,int dotHeightInt,boolean connectPoints,
        int connectWidthInt,double numStdDevVar,DoScan doScanVar) {
		doScan = doScanVar;
		
		// The second slit name is passed as the 1D panel's value label, and false goes in the
		// position where ScanPlotFrame1D passes true.
		scanPlotPanel1D = new ScanPlotPanel1D(slidingSlitName,slidingSlitMin,slidingSlitMax,
		    intensityName,intensityMin,intensityMax,xAutoRange,maxPointsPlotInt,
		    showLines,showPoints,dotWidthInt,dotHeightInt,connectPoints,connectWidthInt,
		    secondSlitName,numStdDevVar,false,doScan);
	    // The phase-space panel needs both the request and a positive scale factor; a zero or
	    // negative factor falls through to the contour panel below.
	    if(createPhaseSpace && slidingSlitScaleFactor > 0) {
	    	scanPhaseSpacePlotPanel = new ScanPhaseSpacePlotPanel(slidingSlitScaleFactor,scaleSigma,
	    	    slidingSlitName,slidingSlitMin,slidingSlitMax,
	            secondSlitName,secondSlitMin,secondSlitMax,secondSlitDistance,
	            intensityName,intensityMin,intensityMax,autoRangeScale,
	            xAutoRange,yAutoRange,scaleXAxis,false,doScan);
	    }
	    //Display Contour plot unless phase space plot is displayed
	    if(scanPhaseSpacePlotPanel == null) {
	        // Because this depends on the phase-space panel being null, exactly one of the two 2D
	        // panels exists after the constructor.
	        scanContourPlotPanel = new ScanContourPlotPanel(scaleSigma,numScaleBins,
	            slidingSlitName,slidingSlitMin,slidingSlitMax,
	            secondSlitName,secondSlitMin,secondSlitMax,secondSlitDistance,
	            intensityName,intensityMin,intensityMax,autoRangeScale,
	            xAutoRange,yAutoRange,scaleXAxis,false,doScan);
	    }
	    
	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(new BorderLayout());
	    
	    // Left to right, the box holds the 2D panel that was created, then the 1D panel.
	    Box plotBox = Box.createHorizontalBox();
	    if(scanPhaseSpacePlotPanel != null) {
	        plotBox.add(scanPhaseSpacePlotPanel);
	    }
	    if(scanContourPlotPanel != null) {
	        plotBox.add(scanContourPlotPanel);
	    }
	    plotBox.add(scanPlotPanel1D);	    
	    mainPanel.add(plotBox,BorderLayout.CENTER);
	    
	    JPanel bottomPanel = new JPanel();
	    bottomPanel.setLayout(new BorderLayout());
	    mainPanel.add(bottomPanel,BorderLayout.SOUTH);
	    
	    int dataRow = 0;
	    JPanel dataPanel = new JPanel();
	    GridBagLayout dataPanelGridBag = new GridBagLayout();
	    dataPanel.setLayout(dataPanelGridBag);
	    GridBagConstraints dataPanelC = new GridBagConstraints();
	    bottomPanel.add(dataPanel,BorderLayout.NORTH);    
	    
	    // Each of the three readouts pairs a right-aligned name label with a dark green value
	    // label in its own panel; setDataPoint writes the value label only while that panel is
	    // visible.
	    slidingSlitDeviceDataPanel = new JPanel();
	    JLabel slidingSlitDeviceDataLabel = new JLabel();
	    slidingSlitDeviceDataLabel.setText(slidingSlitName +": ");
	    slidingSlitDeviceDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    slidingSlitDeviceDataData = new JLabelFixedSize(8);
	    slidingSlitDeviceDataData.setText("");
	    slidingSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
	    slidingSlitDeviceDataData.setForeground(darkGreen);
	    slidingSlitDeviceDataLabel.setLabelFor(slidingSlitDeviceDataData);
	    slidingSlitDeviceDataPanel.add(slidingSlitDeviceDataLabel);
	    slidingSlitDeviceDataPanel.add(slidingSlitDeviceDataData);
	    dataPanelC.gridx = 0;
	    dataPanelC.gridy = dataRow;
	    dataPanelC.gridwidth = 1;
	    // WEST is set only here, but it stays in force for the later cells because the same
	    // constraints object is reused with just gridx changed; setConstraints stores a copy, so
	    // later edits do not move earlier cells.
	    dataPanelC.anchor = GridBagConstraints.WEST;
	    dataPanelGridBag.setConstraints(slidingSlitDeviceDataPanel,dataPanelC);
	    dataPanel.add(slidingSlitDeviceDataPanel);
	   	    
	    secondSlitDeviceDataPanel = new JPanel();
	    JLabel secondSlitDeviceDataLabel = new JLabel();
	    secondSlitDeviceDataLabel.setText(secondSlitName +": ");
	    secondSlitDeviceDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    secondSlitDeviceDataData = new JLabelFixedSize(8);
	    secondSlitDeviceDataData.setText("");
	    secondSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
	    secondSlitDeviceDataData.setForeground(darkGreen);
	    secondSlitDeviceDataLabel.setLabelFor(secondSlitDeviceDataData);
	    secondSlitDeviceDataPanel.add(secondSlitDeviceDataLabel);
	    secondSlitDeviceDataPanel.add(secondSlitDeviceDataData);
	    dataPanelC.gridx = 1;
	    dataPanelC.gridy = dataRow;
	    dataPanelC.gridwidth = 1;
	    dataPanelGridBag.setConstraints(secondSlitDeviceDataPanel,dataPanelC);
	    dataPanel.add(secondSlitDeviceDataPanel);
	    
	    intensityDeviceDataPanel = new JPanel();
	    JLabel intensityDeviceDataLabel = new JLabel();
	    intensityDeviceDataLabel.setText(intensityName +": ");
	    intensityDeviceDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    intensityDeviceDataData = new JLabelFixedSize(8);
	    intensityDeviceDataData.setText("");
	    intensityDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
	    intensityDeviceDataData.setForeground(darkGreen);
	    intensityDeviceDataLabel.setLabelFor(intensityDeviceDataData);
	    intensityDeviceDataPanel.add(intensityDeviceDataLabel);
	    intensityDeviceDataPanel.add(intensityDeviceDataData);
	    dataPanelC.gridx = 2;
	    dataPanelC.gridy = dataRow;
	    dataPanelC.gridwidth = 1;
	    dataPanelGridBag.setConstraints(intensityDeviceDataPanel,dataPanelC);
	    dataPanel.add(intensityDeviceDataPanel);
	    
	    // Starts hidden and empty; setDataPoint shows it once DoScan reports a saturation count
	    // above zero.
	    intensitySaturationMessage = new JLabel("");
	    intensitySaturationMessage.setForeground(Color.red);
	    intensitySaturationMessage.setVisible(false);
	    dataPanelC.gridx = 3;
	    dataPanelC.gridy = dataRow;
	    dataPanelC.gridwidth = 1;
	    dataPanelGridBag.setConstraints(intensitySaturationMessage,dataPanelC);
	    dataPanel.add(intensitySaturationMessage);
	   
	    //Analysis data
	    displayAnalysisPanel = new JPanel();
	    displayAnalysisPanel.setBorder(BorderFactory.createTitledBorder(
	        BorderFactory.createLineBorder(Color.blue),"Analsyis",
	        TitledBorder.CENTER,TitledBorder.TOP));
	    GridBagLayout displayAnalysisPanelGridBag = new GridBagLayout();
	    displayAnalysisPanel.setLayout(displayAnalysisPanelGridBag);
	    // Stays hidden until displayAnalysis has at least one item to show.
	    displayAnalysisPanel.setVisible(false);
	    GridBagConstraints displayAnalysisPanelC = new GridBagConstraints();
	    bottomPanel.add(displayAnalysisPanel,BorderLayout.CENTER);    
	    displayAnalysisPanelC.anchor = GridBagConstraints.WEST;
	    displayAnalysisPanelC.insets = new Insets(1,10,1,10);
	    int analysisRow = 0;
	    int analysisCol = 0;
	    // Slots are laid out row by row: index 7 lands at column 2, row 1, since 7 = 1*5 + 2.
	    for(int iData = 0;iData < maxAnalysisData;++iData) {
	    	analysisDataPanel[iData] = new JPanel();
	    	analysisDataPanel[iData].setVisible(false);
	    	analysisDataData[iData] = new JLabel();
	    	analysisDataData[iData].setText("");
	    	analysisDataPanel[iData].add(analysisDataData[iData]);
	        displayAnalysisPanelC.gridx = analysisCol;
	        displayAnalysisPanelC.gridy = analysisRow;
	        displayAnalysisPanelC.gridwidth = 1;
	        displayAnalysisPanelGridBag.setConstraints(analysisDataPanel[iData],displayAnalysisPanelC);
	        displayAnalysisPanel.add(analysisDataPanel[iData]);
	    	++analysisCol;
	    	if(analysisCol >= maxAnalysisCol) {
	    		analysisCol = 0;
	    		++analysisRow;
	    	}
	    }
	   
	    getContentPane().add(mainPanel);
	    
        // When scaleXAxis is set, the window is made taller (1100 instead of 700), at the same
        // 1200 width.
        int preferredHeight = 700;
        if(scaleXAxis) {
            preferredHeight = 1100;
        }
        int preferredWidth = 1200;
        setPreferredSize(new Dimension(preferredWidth,preferredHeight));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// pack uses the preferred size set above; the frame is then placed at (10,10) and shown.
		pack();
		setLocation(10, 10);
	    setVisible(true);
	}
	
	/**
	 * The 1D panel takes its arguments in the order sliding slit, intensity, second slit, while
	 * both 2D panels take sliding slit, second slit, intensity.
	 */
	public void setDataPoint(double slidingSlitReading,double secondSlitReading,double intensityReading) {
		if(scanPlotPanel1D != null) {
		    scanPlotPanel1D.addDataPoint(slidingSlitReading, intensityReading, secondSlitReading);
		}
		if(scanContourPlotPanel != null) {
		    scanContourPlotPanel.setDataPoint(slidingSlitReading, secondSlitReading, intensityReading);
		}
		if(scanPhaseSpacePlotPanel != null) {
		    scanPhaseSpacePlotPanel.setDataPoint(slidingSlitReading,secondSlitReading,intensityReading);
		}
		// The slit readouts change only while their panels are visible, so once plotComplete hides
		// them they keep their last values.
		if(slidingSlitDeviceDataData != null && slidingSlitDeviceDataPanel != null && slidingSlitDeviceDataPanel.isVisible()) {
		    slidingSlitDeviceDataData.setText(nf.format(slidingSlitReading));
		}
		if(secondSlitDeviceDataData != null && secondSlitDeviceDataPanel != null && secondSlitDeviceDataPanel.isVisible()) {
	        secondSlitDeviceDataData.setText(nf.format(secondSlitReading));
		}
		// The intensity colour is recomputed even while the panel is hidden; only the text update
		// depends on visibility.
		if(intensityDeviceDataData != null && intensityDeviceDataPanel != null) {
	        if(intensityDeviceDataPanel.isVisible()) {
		        intensityDeviceDataData.setText(nf.format(intensityReading));
	        }
			if(doScan != null) {
				Color textColor = darkGreen;
				// The test direction follows signal polarity. With a negative signal and threshold
				// -5, a reading of -6 turns red. With a positive signal and threshold 10, a
				// reading of 12 turns red. A reading equal to the threshold stays green, and a
				// later in-range reading turns the text green again.
				if(doScan.getNegativeIntensitySignal()) {
					if(intensityReading < doScan.getIntensitySaturation()) {
				        textColor = Color.red;
					}
				}
				else if(intensityReading > doScan.getIntensitySaturation()) {
			        textColor = Color.red;				
				}
		        intensityDeviceDataData.setForeground(textColor);
			}
		}
		// The text shows the cumulative count from DoScan; nothing in this class hides the message
		// again once it is shown.
		if(doScan != null && intensitySaturationMessage != null) {
			int saturationCount = doScan.getIntensitySaturationCount();
			if(saturationCount > 0) {
		        intensitySaturationMessage.setText("Intensity Saturated " + saturationCount + " Points");
		        intensitySaturationMessage.setVisible(true);
			}
		}
	}
	
	/**
	 * The readout panels are hidden only when DoScan reports the scan completed; with a null or
	 * unfinished DoScan they stay visible, but the plot panels are still told the plot is
	 * complete.
	 */
	public void plotComplete() {
		if(doScan != null && doScan.getCompleted()) {
	        if(slidingSlitDeviceDataPanel != null) {
		        slidingSlitDeviceDataPanel.setVisible(false);
	        }
	        if(secondSlitDeviceDataPanel != null) {
		        secondSlitDeviceDataPanel.setVisible(false);
	        }
	        if(intensityDeviceDataPanel != null) {
		        intensityDeviceDataPanel.setVisible(false);
	        }
		}
		if(scanPlotPanel1D != null) {
			scanPlotPanel1D.plotComplete();
		}
        if(scanContourPlotPanel != null) {
        	scanContourPlotPanel.plotComplete();
		}
		if(scanPhaseSpacePlotPanel != null) {
			scanPhaseSpacePlotPanel.plotComplete();
		}
	}
	
	/**
	 * Only forwards to the plot panels; the readout panels are left as they are.
	 */
	public void plotIncomplete() {
		if(scanPlotPanel1D != null) {
			scanPlotPanel1D.plotInComplete();
		}
        if(scanContourPlotPanel != null) {
        	scanContourPlotPanel.plotIncomplete();
		}
		if(scanPhaseSpacePlotPanel != null) {
			scanPhaseSpacePlotPanel.plotIncomplete();
		}
	}
	
	public void displayAnalysis() {
		// Every slot is cleared first, so a shorter result list leaves no stale entries from an
		// earlier call; each early return below leaves the grid hidden.
		displayAnalysisPanel.setVisible(false);
		for(int iData = 0;iData < maxAnalysisData;++iData) {
	    	analysisDataPanel[iData].setVisible(false);
	    	analysisDataData[iData].setText("");	    	
		}
		if(doScan == null) {
			return;
		}
		AnalyzeData analyzeData = doScan.getAnalyzeData();
		if(analyzeData == null) {
			return;
		}
		ArrayList<AnalysisDataItem> calculatedData = analyzeData.calculatedData;
		if(calculatedData.size() <= 0) {
			return;
		}
		int numberToDisplay = calculatedData.size();
		// A list longer than the grid is cut off: 25 items show only the first 20.
		if(numberToDisplay > maxAnalysisData) {
			numberToDisplay = maxAnalysisData;
		}
		for(int iData = 0;iData < numberToDisplay;++iData) {
		    AnalysisDataItem analysisDataItem = calculatedData.get(iData);
			analysisDataPanel[iData].setVisible(true);
			// Double values go through nf (1.23456 shows as "1.235"); any other type uses
			// toString. In both cases the label and value are joined by the text "&nbsp;&nbsp;".
			if(analysisDataItem.value instanceof Double) {
			    analysisDataData[iData].setText(analysisDataItem.label + "&nbsp;&nbsp;"
			        + nf.format(((Double)analysisDataItem.value).doubleValue()));
			}
			else {
				analysisDataData[iData].setText(analysisDataItem.label + "&nbsp;&nbsp;" + analysisDataItem.value.toString());
			}
		}
		displayAnalysisPanel.setVisible(true);
	}

}
