package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ScanPlotFrame extends JFrame {
	private static final long serialVersionUID = 1L;
    
    // some style and formatting items
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    
    // variables for the plot panel
    int numPts;
    boolean showPoints, connectPoints, grid;
    
    // label at the top of the plot
    JLabel titleLabel;
    
    // the plot panel
    PlotPanel plotPanel;
    
    // frame dimensions
    int preferredHeight, preferredWidth;
    
    // default plot marker size
    int plotMarkerSize = 3;
    
    // default plot line width
    int plotLineWidth = 1;
    
    // number formats
    DecimalFormat nf = new DecimalFormat("#0.####");
    DecimalFormat nsfFit = new DecimalFormat("0.###E0");
    
    // hash table to facilitate data set addition
    Hashtable<String,Integer> measurementDeviceHt = new Hashtable<String,Integer>();
    
    // array lists for data set addition
    ArrayList<Integer> rendererIndexA = new ArrayList<Integer>();
    ArrayList<Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();
    
    // total number of data sets, number of renderers, number of scales
    int numDataSets = 0;
    int numRenderers = 0;
    int numScales = 0;
    
    // plot colors
    Color[] plotColors = {Color.black, new Color(255,140,0), new Color(0,255,255), new Color(165,42,42),
              new Color(148,0,211), new Color(92,64,51), new Color(255,105,180), new Color(255,185,15),
              new Color(199,21,133), new Color(244,164,96), Color.green};
    int plotColorIndex = 0;
    
    // fit colors
    Color[] fitColors = {Color.red, Color.blue, new Color(0,100,0)};
  
    // marker index
    int[] markerIntArray = {2,6,3,5,1,4};
    int markerIndex = 0;
    
    int nLevel = 255;
    double exp = 1.0;
    
    /**
     * Builds the chart with the first device taken from yTitle and yMin..yMax, adds hidden panels
     * for fits, and shows the 1200 by 800 frame at once. fits must not be null, since its size is
     * read.
     */
    public ScanPlotFrame(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax,
    					 int numPts, boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid,
    					 ArrayList<BeamEnergyFit> fits) {
	super();
	
	// get plot arguments
	this.numPts = numPts;
	// These fields are set before the plot panel is built, because building it reads them to style
	// the first renderer and size its data set.
	this.showPoints = showPoints;
	this.connectPoints = connectPoints;
	this.plotMarkerSize = plotMarkerSize;
    this.plotLineWidth = plotLineWidth;
	this.grid = grid;
	
	// set initial/preferred frame dimensions
	preferredHeight = 800;
	preferredWidth = 1200;
	
	// set frame preferred size
	setPreferredSize(new Dimension(preferredWidth, preferredHeight));
	
	// create the plot panel
	plotPanel = new PlotPanel(xTitle, xMin, xMax, yTitle, yMin, yMax, fits);
	
	// add components
	getContentPane().add(plotPanel);
    
    // set title and default close operation
	setTitle("PIP2IT MEBT Movable BPM Scan");
	// Closing disposes only this frame.
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    
	// pack the frame
    pack();
    
    // set visible
	setVisible(true);
    }
    
    /**
     * dataSetIndex must be a number returned by one of the add methods; any other value is
     * ignored.
     */
    public void addDataPoint(int dataSetIndex, double x, double y) {
	plotPanel.addDataPoint(dataSetIndex, x, y);
    }
    
    public void plotComplete() {
    }
    
    public void plotIncomplete() {
    }
        
    // method to add an overlay data set to the plot for an already added measurement device 
    public int addMeasurementDeviceOverlayDataSet(String measurementDeviceName) {
	return plotPanel.addMeasurementDeviceOverlayDataSet(measurementDeviceName);
    }
    
    // method to add a data set to the plot for a newly selected measurement device 
    public int addMeasurementDeviceDataSet(String measurementDeviceName, double yMin, double yMax,
    							            ArrayList<BeamEnergyFit> fits) {
    	return plotPanel.addMeasurementDeviceDataSet(measurementDeviceName, yMin, yMax, fits);
    }
    
    // method to update beam size fits
    public void updateFits(ArrayList<BeamEnergyFit> fits, ArrayList<JCheckBox> fitSelectors) {
	plotPanel.updateFits(fits, fitSelectors);
    }
 
    // inner class for plot panel
    
    class PlotPanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	
    	// components
    	JPanel chartPanel;
    	Chart chart;
        DefaultDataSet[] fitDataSet;  
        double xMin, xMax;		
        int numDivFitPlot = 200;
        JPanel beamSizeFitsPanel;
	    JPanel[] fitPanel;
	    JLabelJTextField[][] fitFields;
        DecimalFormat nfFit = new DecimalFormat("#0.####");
        DecimalFormat nsfFit = new DecimalFormat("0.###E0");
        
        public PlotPanel(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax,
	    		         ArrayList<BeamEnergyFit> fits) {
	    super();
	    
	    this.xMin = xMin;
	    this.xMax = xMax;
	    
	    setLayout(new BorderLayout());
	    
	    JPanel northPanel = new JPanel();
	    GridBagLayout northLayout = new GridBagLayout();
	    northPanel.setLayout(northLayout);
	    GridBagConstraints northConstraints = new GridBagConstraints();
	    add(northPanel,BorderLayout.NORTH);
	    
	    // create and add title
	    JPanel titlePanel = new JPanel();
	    titlePanel.setLayout(new BorderLayout());
	    titleLabel = new JLabel("PIP2IT MEBT Movable BPM Scan");
	    Font titleFont = titleLabel.getFont();
	    Font largerFont = titleFont.deriveFont(titleFont.getSize()+6.0f);
	    titleLabel.setFont(largerFont);
	    titlePanel.add(titleLabel, BorderLayout.CENTER);
	    northConstraints.gridx = 0;
	    northConstraints.gridy = 0;
	    northConstraints.gridwidth = 1;
	    northConstraints.anchor = java.awt.GridBagConstraints.CENTER;
	    northConstraints.anchor = java.awt.GridBagConstraints.CENTER;
	    northLayout.setConstraints(titlePanel,northConstraints);
	    northPanel.add(titlePanel);
	    
	    // add current date and time in a label
	    JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
	    northConstraints.gridx = 0;
	    northConstraints.gridy = 1;
	    northConstraints.gridwidth = 1;
	    northConstraints.anchor = java.awt.GridBagConstraints.CENTER;
	    northLayout.setConstraints(dateLabel,northConstraints);
	    northPanel.add(dateLabel);
	
	    // create chart panel
	    chartPanel = new JPanel(new GridBagLayout());
	    
	    add(chartPanel,BorderLayout.CENTER);
	    
	    // create chart panel contraints
	    GridBagConstraints chartPanelConstraints = new GridBagConstraints();
	    chartPanelConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    chartPanelConstraints.anchor = java.awt.GridBagConstraints.CENTER;
	    chartPanelConstraints.weightx = 1.0;
	    chartPanelConstraints.gridwidth = 2;
	    chartPanelConstraints.gridx = 0;
	    chartPanelConstraints.weighty = 100.0;
	    chartPanelConstraints.gridy = 0;
	    
	    // The y title doubles as the first measurement device name, so that device is data set 0
	    // and its name is the key for its overlays.
	    createChart(xTitle, xMin, xMax, yTitle, yMin, yMax, fits);
	    chartPanel.add(chart,chartPanelConstraints);
	    
	    // create a panel for the beam size fits
	    beamSizeFitsPanel = new JPanel();
	    beamSizeFitsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
	    										"Beam Size Fit",TitledBorder.CENTER,TitledBorder.TOP));
	    GridBagLayout beamSizeFitPanelLayout = new GridBagLayout();
	    beamSizeFitsPanel.setLayout(beamSizeFitPanelLayout);
	    GridBagConstraints beamSizeFitPanelConstraints = new GridBagConstraints();
	    beamSizeFitPanelConstraints.insets = new Insets(0, 10, 0, 10);
	    add(beamSizeFitsPanel,BorderLayout.SOUTH);
	    
	    // Cells fill left to right and wrap after nCol columns. With 5 parameters, RMS lands in
	    // column 5, and energy and energy error wrap to row 1, columns 0 and 1.
	    int  nCol = 6;
	    JLabel l1;
	    String string;
	    int fitPanelRowIndex = 0;
	    int nFits = fits.size();
	    fitPanel = new JPanel[nFits];
	    fitFields = new JLabelJTextField[nFits][];
	    for(int i = 0; i < nFits; i++) {
            // add this fit panel
            BeamEnergyFit bestFit = fits.get(i);
            ArrayList<BeamEnergyFitParameter> bestFitParameters = bestFit.getOutputParameters();
            int npar = bestFitParameters.size();
            // Each fit's fields hold its npar output parameters at 0..npar-1, then RMS at npar,
            // energy at npar+1 and energy error at npar+2. updateFits writes to the same
            // positions, so it needs the same parameter count per fit as here.
            fitFields[i] = new JLabelJTextField[npar+3];
            fitPanel[i] = new JPanel();
	        GridBagLayout fitPanelLayout = new GridBagLayout();
	        fitPanel[i].setLayout(fitPanelLayout);
	        GridBagConstraints fitPanelConstraints = new GridBagConstraints();
	        fitPanelConstraints.insets = new Insets(0, 10, 0, 10);
	        fitPanelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	        string = bestFit.getFitTypeDescription();
            Color fitColor = fitColors[i%fitColors.length];
	        TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(fitColor),
	        			                                       string, TitledBorder.CENTER, TitledBorder.TOP);
	        tb.setTitleColor(fitColor);
	        fitPanel[i].setBorder(tb);
	        beamSizeFitPanelConstraints.gridx = 0;
	        beamSizeFitPanelConstraints.gridy = fitPanelRowIndex;
	        beamSizeFitPanelConstraints.gridwidth = 1;
	        beamSizeFitPanelLayout.setConstraints(fitPanel[i],beamSizeFitPanelConstraints);
	        beamSizeFitsPanel.add(fitPanel[i]);
	        // Each fit panel starts hidden, and the whole fits panel is hidden at the end;
	        // updateFits shows the panels of selected fits.
	        fitPanel[i].setVisible(false);
	        fitPanelRowIndex++;
	        
	        // create a panel for each fit parameter and place it in the grid
            int rowCount = 0;
            int columnCount = 0;
	        for(int j = 0; j < npar; j++) {
	    	     BeamEnergyFitParameter parameter = bestFitParameters.get(j);
	    	     JPanel csfPanel = new JPanel();
	    	     string = new String(parameter.label);
	    	     String unit =  parameter.unit;
	    	     if (unit.length() > 0) {
				   string += " (" + new String(unit) + ")";
            	 }
                 string += ":";
	    	     l1 = new JLabel(string);
                 DecimalFormat nf = nfFit;
                 // Magnitudes under 1E-3 switch to scientific notation, which #0.#### would round
                 // away: 0.00042 shows as 4.2E-4 instead of 0.0004, and 0.00004 as 4E-5 instead of
                 // 0. Zero also takes this branch and shows as 0E0.
                 if(Math.abs(parameter.value) < 1E-3) {
                     nf = nsfFit;
                 }
	    	     fitFields[i][j] = new JLabelJTextField(nf.format(parameter.value));
	    	     csfPanel.add(l1);
	    	     csfPanel.add(fitFields[i][j]);
	    	     fitPanelConstraints.gridx = columnCount;
	    	     fitPanelConstraints.gridy = rowCount;
	    	     fitPanelConstraints.gridwidth = 1;
	    	     fitPanelLayout.setConstraints(csfPanel,fitPanelConstraints);
	    	     fitPanel[i].add(csfPanel);
	    	     // increment panel element counter and columns/rows
	    	     columnCount++;
	    	     if(columnCount >= nCol) {
	    	   	     rowCount++;
	    	   	     columnCount = 0;
	    	     }
	        }
	        
	        // create and position RMS info field components
	        JPanel rmsPanel = new JPanel();
	        string = new String("RMS");
	        String unit = bestFit.getRMSUnit();
	        if (unit.length() > 0) {
	            string += " (" + new String(unit) + ")";
            }
	        string += ":";
	        l1 = new JLabel(string);
	        // RMS and energy always use the fixed format, so magnitudes below 0.00005 show as 0.
	        fitFields[i][npar] = new JLabelJTextField(nfFit.format(bestFit.getRMS()));
	        rmsPanel.add(l1);
	        rmsPanel.add(fitFields[i][npar]);
	        fitPanelConstraints.gridx = columnCount;
	        fitPanelConstraints.gridy = rowCount;
	        fitPanelConstraints.gridwidth = 1;
	        fitPanelLayout.setConstraints(rmsPanel,fitPanelConstraints);
            fitPanel[i].add(rmsPanel);
	        // increment panel element counter and columns/rows
	        columnCount++;
	        if(columnCount >= nCol) {
    	   	     rowCount++;
    	   	     columnCount = 0;
	        }
	        
	        // create and position beam energy info field components
	        JPanel beamEnergyPanel = new JPanel();
	        string = new String("Energy");
	        unit = bestFit.getBeamEnergyUnit();
	        if (unit.length() > 0) {
	            string += " (" + new String(unit) + ")";
            }
	        string += ":";
	        l1 = new JLabel(string);  
	        fitFields[i][npar+1] = new JLabelJTextField(nfFit.format(bestFit.getBeamEnergy()));
	        beamEnergyPanel.add(l1);
	        beamEnergyPanel.add(fitFields[i][npar+1]);  
	        fitPanelConstraints.gridx = columnCount;
	        fitPanelConstraints.gridy = rowCount;
	        fitPanelConstraints.gridwidth = 1;
	        fitPanelLayout.setConstraints(beamEnergyPanel,fitPanelConstraints);
            fitPanel[i].add(beamEnergyPanel);
	        // increment panel element counter and columns/rows
	        columnCount++;
	        if(columnCount >= nCol) {
    	   	     rowCount++;
    	   	     columnCount = 0;
	        }
	        
	        // create and position beam energy error info field components
	        JPanel beamEnergyErrorPanel = new JPanel();
	        string = new String("Energy Error");
	        unit = bestFit.getBeamEnergyUnit();
	        if (unit.length() > 0) {
	            string += " (" + new String(unit) + ")";
            }
	        string += ":";
	        l1 = new JLabel(string);  
	        DecimalFormat nf = nfFit;
            // Same small-value switch as the parameters, applied to the energy error.
            if(Math.abs(bestFit.getBeamEnergyError()) < 1E-3) {
                nf = nsfFit;
            }
	        fitFields[i][npar+2] = new JLabelJTextField(nf.format(bestFit.getBeamEnergyError()));
	        beamEnergyErrorPanel.add(l1);
	        beamEnergyErrorPanel.add(fitFields[i][npar+2]);  
	        fitPanelConstraints.gridx = columnCount;
	        fitPanelConstraints.gridy = rowCount;
	        fitPanelConstraints.gridwidth = 1;
	        fitPanelLayout.setConstraints(beamEnergyErrorPanel,fitPanelConstraints);
            fitPanel[i].add(beamEnergyErrorPanel);
	    }
	    
	    beamSizeFitsPanel.setVisible(false);
	    
	    }
	    
        // private helper method to create the chart 
        private void createChart(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax,
        		                 ArrayList<BeamEnergyFit> fits){
	       // create new chart
           chart = new Chart();

           // produce initial setup
           initialSetup();

           // set x scale parameters
           chart.getXScale().setTitle(xTitle);
           // Auto range is off so the x range stays as given, the same span the fit curves are
           // drawn over.
           chart.getXAxis().setAutoRange(false);
           chart.getXAxis().setRange(xMin, xMax);
           
           // set first y scale parameters
           chart.getYScale().setTitle(yTitle);
           
           // add the y axis scale and renderer
           addMeasurementDeviceDataSet(yTitle, yMin, yMax, fits);
       }

        public void initialSetup() {
	    // add interactors
	    DataPickerInteractor pickerInteractor = new DataPickerInteractor();
	    chart.addInteractor(pickerInteractor);
	    ZoomInteractor zoomInteractor = new ZoomInteractor();
	    zoomInteractor.setAnimationStep(0);
	    chart.addInteractor(zoomInteractor);
	    
	    // turn off double buffering and anti-aliasing
	    chart.setDoubleBuffered(false);
	    chart.setAutoAntiAliasing(false);
	    chart.setAntiAliasingText(false);
	    chart.setAntiAliasing(false);
	    
	    // set scale and axes visibility
	    chart.setXScaleVisible(true);
	    chart.setYScaleVisible(true);
	    
        // show/hide grid
        chart.setXGridVisible(grid);
        chart.setYGridVisible(grid);

        }
        
        // method to add a data set to the plot for a newly selected measurement device 
        public int addMeasurementDeviceDataSet(String measurementDeviceName, double yMin, double yMax,
        									    ArrayList<BeamEnergyFit> fits) {
        	// Data set numbers are positions in rendererIndexA and dataSourceDataSetIndexA, which
        	// always grow together, one entry per data set. The first call (from createChart)
        	// takes number 0 and then appends one entry per fit, so with 3 fits the next device
        	// added here gets number 4.
        	int iDSet = numDataSets;
        	int iScale = numScales;
	       
        	// create a new renderer
        	ScatterChartRenderer renderer = null;
        	// With connected points and showPoints false no marker is set; overlays copy whatever
        	// marker the renderer has.
        	if(connectPoints) {
        		renderer = new PolylineChartRenderer();
        		renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex],Color.white));
            	if(showPoints) {
            		renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
            		renderer.setMarkerSize(plotMarkerSize);
            	}
        	}
        	else {
        		renderer = new ScatterChartRenderer();
        		renderer.setStyle(0, new Style(plotColors[plotColorIndex],Color.white));
        		renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
        		renderer.setMarkerSize(plotMarkerSize);
        	}
        	renderer.setDataSource(new DefaultDataSource());
        	
        	// create a new data set for the measurement device
        	String string = new String(measurementDeviceName + " " + 0);
        	// Every device's first data set is named with suffix 0; overlays continue the
        	// numbering from the data source count.
        	DefaultDataSet dataSet = new DefaultDataSet(string,numPts,true);
        	    	
        	// create a unique vertical scale for this data set
        	if(iDSet != 0) {
        		// The first device uses the chart's existing y axis; each later device gets its
        		// own axis, synchronized with the main scale below.
        		chart.addYAxis(true, false);
        	}
        	
        	// add the renderer to this chart
        	chart.addRenderer(iScale, renderer);
            
            // add the data set to the renderer's data source
        	renderer.getDataSource().addDataSet(dataSet);
        	
        	// set the scale colors, title and range
        	chart.getYAxis(iScale).setRange(yMin, yMax);
        	chart.getYScale(iScale).setTitle(measurementDeviceName);
        	chart.getYScale(iScale).setForegroundColor(plotColors[plotColorIndex]);
        	chart.getYScale(iScale).getLabelRenderer().setForeground(plotColors[plotColorIndex]);
        	chart.getYScale(iScale).setTitleColor(plotColors[plotColorIndex]);
        	
        	// attach to the main y scale
        	if (iDSet != 0) chart.getYScale(iScale).synchronizeWith(chart.getYScale(), true);
         
        	// add data set entries consistent with this measurement device:
        	//    (1) add an entry to the measurement device hash table
        	//    (2) add an entry to the renderer index array list
        	//    (3) add an entry to the data source data set index array list
        	//
        	measurementDeviceHt.remove(measurementDeviceName);
        	// A repeated device name points the table at the newest renderer, while earlier data
        	// sets keep their list entries. Fit descriptions share this table, so an overlay
        	// requested by a fit description attaches to that fit's renderer.
        	measurementDeviceHt.put(measurementDeviceName, new Integer(numRenderers));
            rendererIndexA.add(new Integer(numRenderers));
            dataSourceDataSetIndexA.add(new Integer(0));
        	numRenderers++;
        	numDataSets++;
        	plotColorIndex++;
        	// Colors wrap after the 11 plot colors and markers after the 6 marker codes, so later
        	// devices repeat earlier styles.
        	if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
        	markerIndex++;
        	if (markerIndex >= markerIntArray.length) markerIndex = 0;
        	
    	    // only do the following one time
    	    if(iDSet == 0) {
                // add fit data sets
                int nFits = fits.size();
                // Fit curves are created only on the first call, on the first device's scale 0, so
                // fitDataSet is sized by the fits passed then; later calls do not use their fits
                // argument.
                fitDataSet = new DefaultDataSet[nFits];
                int fitColorsLength = fitColors.length;
                for(int i = 0; i < nFits; i++) {
                    // create a new renderer
                    ScatterChartRenderer fitRenderer = new PolylineChartRenderer();
                    // Fit curves cycle through the 3 fit colors with the same i as their panel
                    // borders, so each curve matches its panel.
                    fitRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), fitColors[i%fitColorsLength],Color.white));
                    fitRenderer.setDataSource(new DefaultDataSource());
                
                    // create a new data set for this fit
                    string = new String(fits.get(i).getFitTypeDescription());
                    // Sized numDivFitPlot+1 = 201, the number of points updateFits draws per
                    // curve.
                    fitDataSet[i] = new DefaultDataSet(string,numDivFitPlot+1,true);
                
                    // add the fit renderer to this chart
                    chart.addRenderer(iScale, fitRenderer);
                    
                    // add the fit data set to the plot
                    fitRenderer.getDataSource().addDataSet(fitDataSet[i]);
                    
                    // add data set entries consistent with this fit:
                    //    (1) add an entry to the hash table using fit description as key
                    //    (2) add an entry to the renderer index array list
                    //    (3) add an entry to the data source data set index array list
                    //
                    measurementDeviceHt.remove(string);
                    measurementDeviceHt.put(string, new Integer(numRenderers));
                    rendererIndexA.add(new Integer(numRenderers));
                    dataSourceDataSetIndexA.add(new Integer(0));
                    numRenderers++;
                    numDataSets++;
                } 	
    	    }
        	// The scale index advances once per device; fits stay on scale 0 since they are added
        	// only when iScale is 0.
        	numScales++;
         
        	// return this data set number
        	return iDSet;
        }
        
        public int addMeasurementDeviceOverlayDataSet(String measurementDeviceName) {
        	// current number of data sets
        	int iDSet = numDataSets;
        	 
        	// get your measurement device's renderer from the hash table
        	Integer ii = measurementDeviceHt.get(measurementDeviceName);
        	// An unknown name adds nothing and returns -1, which addDataPoint ignores as out of
        	// range.
        	if(ii == null) return -1;
        	int iRen = ii.intValue();
        	 
        	// get the renderer marker characteristics
        	ScatterChartRenderer renderer = (ScatterChartRenderer) chart.getRenderer(iRen);
        	Marker marker = renderer.getMarker();
        	int markerSize = renderer.getMarkerSize();
        	Style style = renderer.getStyle(0);
        	 
        	// add a new data set to the data source for this renderer
        	int index = renderer.getDataSource().getDataSetsCount();
        	DataSource dataSource = renderer.getDataSource();
        	String string = new String(measurementDeviceName + " " + index);
        	// index is the data set count before this add, so it is the new set's position in this
        	// data source; after one overlay on a device the next one gets 2 and is named with
        	// suffix 2.
        	dataSource.addDataSet(new DefaultDataSet(string,numPts,true));
        	 
        	// set renderer marker characteristics
        	renderer.setMarker(marker);
        	renderer.setMarkerSize(markerSize);
        	// This size is 1 only when a single device was added with no fits, because each fit
        	// also puts its description in measurementDeviceHt. Only then does an overlay take the
        	// next plot color; otherwise it keeps the renderer's style 0, color included.
        	if(measurementDeviceHt.size() == 1) {
        	     style = new Style(plotColors[plotColorIndex],Color.white);
        	     plotColorIndex++;
        	     if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
        	}
        	// The new data set's style goes in the slot equal to its position in the data source.
        	renderer.setStyle(index,style);
        	 
        	// update the renderer/data source index lists
        	rendererIndexA.add(new Integer(ii.intValue()));
        	dataSourceDataSetIndexA.add(new Integer(index));
        	numDataSets++;
        	 
        	// return this data set number
        	return iDSet;
        }
 
        public void setXScaleTitle(String title){
            this.chart.getXScale().setTitle(title);
        }
        
        // access method for adding a data point to an arbitrary data set
        public void addDataPoint(int dataSet, double x, double y) {
        	// ignore data set indices that are out of range
        	if(dataSet >= 0 && dataSet < numDataSets) {
        		// Maps the data set number to the renderer index stored when it was added (one
        		// renderer per device and per fit) and to its position in that renderer's data
        		// source.
        		int renderIndex = rendererIndexA.get(dataSet).intValue();
            	int dataSetIndex = dataSourceDataSetIndexA.get(dataSet).intValue();
            	chart.getRenderer(renderIndex).getDataSource().getDataSet(dataSetIndex).add(x, y);
        	}
        	else {
        		return;
        	}
        }
  
        // method to update beam size fit information
        public void updateFits(ArrayList<BeamEnergyFit> fits, ArrayList<JCheckBox> fitSelectors) {
    	    // loop through fits and set output parameters
    	    int nFits = fits.size();
    	    // fits, fitSelectors, fitPanel, fitFields and fitDataSet share index i. fitSelectors
    	    // needs at least fits.size() entries, and fits must not outnumber those given at
    	    // construction.
    	    for(int i = 0; i < nFits; i++) {
    	    	if(! fitSelectors.get(i).isSelected()) {
                     fitPanel[i].setVisible(false);
    	    	}
    	    	else {
    	    	    BeamEnergyFit bestFit = fits.get(i);
                    ArrayList<BeamEnergyFitParameter> bestFitParameters = bestFit.getOutputParameters();
                    int npar = bestFitParameters.size();
                    for(int j = 0; j < npar; j++) {
                    	 BeamEnergyFitParameter p = bestFitParameters.get(j);
                    	 DecimalFormat nf = nfFit;
                         if(Math.abs(p.value) < 1E-3) {
                              nf = nsfFit;
                         }
                    	 fitFields[i][j].setText(nf.format(p.value));
                    }
                    fitFields[i][npar].setText(nfFit.format(bestFit.getRMS()));
                    fitFields[i][npar+1].setText(nfFit.format(bestFit.getBeamEnergy()));
	                DecimalFormat nf = nfFit;
                    if(Math.abs(bestFit.getBeamEnergyError()) < 1E-3) {
                              nf = nsfFit;
                    }
	                fitFields[i][npar+2].setText(nf.format(bestFit.getBeamEnergyError()));
                    fitPanel[i].setVisible(true);
    	    	}
    	    }
    	    
    	    // repack the fit panel
    	    beamSizeFitsPanel.setVisible(false);
    	    // Hiding and reshowing the panel makes it lay out again after the fit panels above
    	    // changed visibility.
    	    beamSizeFitsPanel.setVisible(true);
    	    
    	    // loop through fits and set new data
	        for(int i = 0; i < nFits; i++) {
                // first reset histogram
                int numPts = fitDataSet[i].getDataCount();
                // Clears the previous curve. With 201 points this passes 0 and 200, the last valid
                // index; an empty set has no valid index, so it is skipped.
                if (numPts > 0) {
                    numPts--;
                    fitDataSet[i].remove(0,numPts);
                }
                if(fitSelectors.get(i).isSelected()) {
                    // create the fit histogram
                    double x = xMin;
                    // The curve spans the x range given at construction in numDivFitPlot steps,
                    // giving 201 points to match the data set size; for 0 to 10, dx is 0.05. x is
                    // summed step by step, so the last x can differ from xMax by rounding.
                    double dx = (xMax-xMin)/numDivFitPlot;
                    for (int j = 0; j <= numDivFitPlot; j++) {
                         double y = fits.get(i).calculate(x);
                         fitDataSet[i].add(x,y);
                         x += dx;
                    }
                }
            }
        }
    }
    
}
