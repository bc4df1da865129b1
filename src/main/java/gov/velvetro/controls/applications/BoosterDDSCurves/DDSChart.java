package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.Chart;
import cern.jdve.ChartInteractor;
import cern.jdve.InteractorsToolbar;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.DataSetEvent;
import cern.jdve.event.DataSetListener;
import cern.jdve.event.PointsSelectionEvent;
import cern.jdve.event.PointsSelectionListener;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.table.DataSourceTableModel;
import cern.jdve.table.JDVETable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is used to combine JDVE curve objects to a combination of
 * visual elements and DDSCurve commands.
 * 
 * It contains static/dynamic JDVE charts representing the DDSCurve.
 *  
 * It has an interactor toolbar to allow the user to perform quick
 * operations on the curve object.
 * 
 * It has an information table of the x,y elements of the DDSCurve.
 * 
 */
public class DDSChart {

	// Graphics panels
	private Chart 					chart;
	private Chart 					diffChart;
	private Chart 					abChart;
	private InteractorsToolbar 		interactorsToolbar;
	private DDSCurveEditInteractor 	editInteractor;

	// Rendered datasets
	private DefaultDataSource 		currentDds;
	private PolylineChartRenderer 	currentRnd;
	private PolylineChartRenderer 	cachedRnd;
	private DefaultDataSource 		cachedDds;
	
	// Static plot settings
	private static final Marker 	MARKER = MarkerFactory.getMarker(2);
	private static final int		MARKER_SIZE = 6;
	/**
	 * An alpha of 75 makes cached curves translucent behind the current curve.
	 */
	private static final Color 		cached_color = new Color(203, 96, 21, 75);
	private static final Style 		cached_style = new Style(new BasicStroke(1), cached_color, cached_color);
	private static final Color 		current_color = new Color(0, 76, 241, 255);
	private static final Style 		current_style = new Style(new BasicStroke(1), current_color, current_color);
	
	// DDSCurve table objects
	private JDVETable 					table;
	private DataSourceTableModel 		tableModel;
	private static DDSCurveTableCellRenderer 	cellRenderer = new DDSCurveTableCellRenderer();
	
	// Local curve
	private DDSCurve 			ddsCurve;
	
	// Edit history
	private Vector<Object> 		edits = new Vector<Object>();
	/**
	 * Static, so the accumulated delay and offset are shared by every DDSChart instance.
	 */
	private static int 			ri_delay = 0;	// accumulated delay of refreshed edits
	private static double 		rf_delay = 0;	// accumulated offset of refreshed edits

	// DDSChart listener
	private DDSChartListener 	listener;

	/*
	 *  These public fields control basic capability
	 */
	public boolean 	hasCurve = false;		// does this chart represent a curve? 	
	public boolean 	isDragging = false;		// are chart points currently selected? 	
	public boolean 	itbEnabled = false;		// is the toolbar enabled? 	    
	public boolean  eciEnabled = false;		// is editCurveInteractor enabled? 

	/**
	 * Empty constructor
	 */
	public DDSChart() {
		
		// Allocate
		chart = new Chart();
		chart.getMainPanel().setBackground( new Color(225,225,225));
		cachedRnd = new PolylineChartRenderer();
		currentRnd = new PolylineChartRenderer(MARKER, MARKER_SIZE);
		currentDds = new DefaultDataSource();
		cachedDds = new DefaultDataSource();

		// Placeholder curve
		DDSCurve c = new DDSCurve();
		// Placeholder data so the renderer, table and listeners have a data set at index 0.
		// hasCurve stays false.
		DefaultDataSet d = new DefaultDataSet(String.format("default"), c.getX(), c.getY());
		currentDds.addDataSet(d);
		
		// Set up the chart
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(false);
		chart.setXScaleTitle("pts");
		chart.setYScaleTitle("units");
		currentRnd.setDataSource(currentDds);
		currentRnd.setStyle(0, current_style);
		chart.addRenderer(currentRnd);
		cachedRnd.setDataSource(cachedDds);
		chart.addRenderer(cachedRnd);

		addDragInteractor();
		addDrawInteractor();
		addDDSCurveTable();
		addListeners();
		
	}
	
	/**
	 * Generic constructor.  Requires a root curve.
	 */
	public DDSChart(DDSCurve c) {

		// Set the local curve
		ddsCurve = c;
		hasCurve = true;
		
		// Allocate
		chart = new Chart();
		chart.getMainPanel().setBackground( new Color(225,225,225));
		cachedRnd = new PolylineChartRenderer();
		currentRnd = new PolylineChartRenderer(MARKER, MARKER_SIZE);
		currentDds = new DefaultDataSource();
		cachedDds = new DefaultDataSource();

		// Create data sets from the current curve
		DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
		currentDds.addDataSet(d);
		
		// Set up the chart
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(false);
		chart.setXScaleTitle("pts");
		chart.setYScaleTitle("units");
		currentRnd.setDataSource(currentDds);
		currentRnd.setStyle(0, current_style);
		chart.addRenderer(currentRnd);
		cachedRnd.setDataSource(cachedDds);
		chart.addRenderer(cachedRnd);

		addDragInteractor();
		addDrawInteractor();
		addDDSCurveTable();
		addListeners();
		
	}
	
	/**
	 * Creates a chart object showing the buffer curve and the imported curve.
	 */
	public DDSChart(DDSCurve c1, DDSCurve c2) {

		// Prepare data set names
		String s1 = "buffer";
		String s2 = "imported";
		if (c1.getFileName() != null)
			s1 = c1.getFileName();
		if (c2.getFileName() != null)
			s2 = c2.getFileName();

		// Allocate
		abChart = new Chart();
		DataPickerInteractor abDpi =new DataPickerInteractor();
		ZoomInteractor abZi = new ZoomInteractor();
		abZi.setAnimationStep(1);
		cachedRnd = new PolylineChartRenderer(MARKER, MARKER_SIZE);
		cachedDds = new DefaultDataSource();
		
		// Create data sets from the current curve & buffer
		DefaultDataSet d1 = new DefaultDataSet(s1, c1.getX(), c1.getY());
		d1.setDataLabel(0, "current");
		DefaultDataSet d2 = new DefaultDataSet(s2, c2.getX(), c2.getY());
		d2.setDataLabel(0, "imported");
		cachedDds.addDataSet(d1);
		cachedDds.addDataSet(d2);
		
		// Set up the chart
		abChart.addInteractor(abZi);
		abChart.addInteractor(abDpi);
		abChart.addYAxis(true, false);
		abChart.setAntiAliasing(true);
		abChart.setAntiAliasingText(false);
		cachedRnd.setDataSource(cachedDds);
		abChart.addRenderer(cachedRnd);
		abChart.setLegendTitle("buffer & import");

	}
	
	/**
	 * Creates a chart object with the desired buffer curves
	 * and the difference curve.
	 */
	public DDSChart(DDSCurve c1, DDSCurve c2, DDSCurve cd) {

		// Prepare data set names
		double [] yymm = cd.getYMinMax();
		// Pads the diff range by 10% and makes it symmetric and whole. For example, min -2.3 and
		// max 1.0 give yl -2.53, yu 1.1 and md 3, so the axis runs -3..3.
		double yl = 1.1 * yymm[0];
		double yu = 1.1 * yymm[1];
		double md = Math.max(Math.abs(yl), Math.abs(yu));
		md = Math.ceil(md);
		String s2 = "imported";
		if (c2.getFileName() != null)
			s2 = c2.getFileName();

		// Allocate
		diffChart = new Chart();
		abChart = new Chart();
		DataPickerInteractor diffDpi =new DataPickerInteractor();
		ZoomInteractor diffZi = new ZoomInteractor();
		diffZi.setAnimationStep(1);		
		DataPickerInteractor abDpi =new DataPickerInteractor();
		ZoomInteractor abZi = new ZoomInteractor();
		abZi.setAnimationStep(1);
		cachedRnd = new PolylineChartRenderer(MARKER, MARKER_SIZE);
		currentRnd = new PolylineChartRenderer(MARKER, MARKER_SIZE);
		currentDds = new DefaultDataSource();
		cachedDds = new DefaultDataSource();
		
		// Create data sets from the current curve & buffer
		DefaultDataSet d2 = new DefaultDataSet("buffer", c1.getX(), c1.getY());
		d2.setDataLabel(0, "current");
		DefaultDataSet d3 = new DefaultDataSet(s2, c2.getX(), c2.getY());
		d3.setDataLabel(0, "imported");
		DefaultDataSet d4 = new DefaultDataSet("diff", cd.getX(), cd.getY());
		cachedDds.addDataSet(d2);
		cachedDds.addDataSet(d3);
		currentDds.addDataSet(d4);
		
		// Set up the chart
		diffChart.addInteractor(diffZi);
		diffChart.addInteractor(diffDpi);
		diffChart.addYAxis(true, false);
		diffChart.getYAxis().setRange(-md, md);
		diffChart.setAntiAliasing(true);
		diffChart.setAntiAliasingText(false);
		abChart.addInteractor(abZi);
		// Ties an abChart axis to diffChart so zooming one moves the other.
		abChart.synchronizeAxis(diffChart, 1, true);
		abChart.addInteractor(abDpi);
		abChart.addYAxis(true, false);
		abChart.setAntiAliasing(true);
		abChart.setAntiAliasingText(false);
		currentRnd.setDataSource(currentDds);
		diffChart.addRenderer(currentRnd);
		diffChart.setLegendTitle("Diff");
		cachedRnd.setDataSource(cachedDds);
		abChart.addRenderer(cachedRnd);
		abChart.setLegendTitle("buffer & import");

	}
	
	/**
	 * Register the DDSChartListener
	 */
	public void addDDSChartListener(DDSChartListener d) {
		listener = d;
	}
	
	public void addListeners() {
		
		// Cache the table values locally upon dragging
		chart.addPointsSelectionListener(new PointsSelectionListener() {
			public void selectionChanged(PointsSelectionEvent e) {
				// Caches the data only when the toolbar allows edits, so a drag can be undone.
				if (e.getSelection().length >= 1) {
					if (itbEnabled){
						cacheSets(true);
					}
				}
			}
		});

		// Bind chart selections to the table
		chart.addPointsSelectionListener(new PointsSelectionListener() {
			public void selectionChanged(PointsSelectionEvent e) {
				int[] selId = e.getSelection();		
				// Assumes selection indices are ascending, so the first and last bound the table
				// rows to select.
				if (selId.length > 0){
					isDragging = true;
					int minId = selId[0];
					int maxId = selId[selId.length-1];
					table.setRowSelectionInterval(minId, maxId);
				}
				else{
					isDragging = false;
					table.clearSelection();
				}
			}
		});

		// Add DataSet listeners to monitor shifts
		chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
			// Reacts only when first and last index match, so a single point changed, for example
			// one dragged point or one table cell. It is skipped while a selection is held or the
			// edit interactor is drawing. cacheSets(false) runs before syncCurve so the cached
			// copy still holds the curve's values from before the change.
			public void dataSetChanged(DataSetEvent arg0) {
				if ( !isDragging && !editInteractor.drawing)
					if( (arg0.getLastIndex() - arg0.getFirstIndex()) == 0){
						cacheSets(false);
						syncCurve();
					}
			}			
		});

	}	
	
	/**
	 * Create the DDSCurve table
	 */
	public void addDDSCurveTable() {
		
		// Instantiate table
		tableModel = new DataSourceTableModel(chart.getDataSource());
		table = new JDVETable(tableModel);
		table.setEnabled(false);
		table.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);

	}
	
	/**
	 * Interactor object which allows the end-user to drag the curve elements.  
	 */
	public void addDragInteractor() {
		
		// Add selected on-board ChartInteractor edit modes
		chart.setInteractors(ChartInteractor.createEditIteractors());

		// Disable the zoom animation
		ZoomInteractor zi = (ZoomInteractor) chart.getInteractorOfType(201);
		// The cast assumes this lookup returns the ZoomInteractor among the edit interactors. A
		// step of 0 turns off the zoom animation.
		zi.setAnimationStep(0);
	
		// Obtain handle to chart toolbar
		interactorsToolbar = chart.getInteractorsToolbar();
		
	}
	
	/**
	 * Chart Drawing Interactor to draw a curve.
	 */
	public void addDrawInteractor() {
		editInteractor = new DDSCurveEditInteractor(this);
		chart.addInteractor(editInteractor);
	}
	
	/**
	 * Return the toolbar object 
	 */
	public InteractorsToolbar getToolBar() {
		return interactorsToolbar;
	}
	
	/**
	 * Return the property panel
	 */
	public JPanel getPropPanel() {

		// Retrieve properties
		String[] props = getCurveHeader();
		
		// Allocate and load the properties panel
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Curve Properties:"));
		panel.setLayout(new GridLayout(7,2));
		JLabel l;
		l = new JLabel("  descr:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[0]));
		l = new JLabel("  id:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[1]));
		l = new JLabel("  pts:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[2]));
		l = new JLabel("  scaling:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[3]));
		l = new JLabel("  offset:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[4]));
		l = new JLabel("  delay:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); panel.add(new JLabel(props[5]));
		l = new JLabel("  x-y units:  ");
		l.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel.add(l); 
		String [] unts = {"N/A","N/A"};
		// Without a curve the units stay "N/A"; getCurve would return null.
		if (hasCurve) { unts = getCurve().getUnits(); }
		panel.add(new JLabel(String.format("%s :: %s", unts[0], unts[1])));
		
		return panel;
		
	}
	
	/**
	 * Enable the DDSCurve table edit options
	 */
	public void enableTableEdits() {
		table.setEnabled(true);
	}
	
	/**
	 * Disable the DDSCurve table edit options
	 */
	public void disableTableEdits() {
		table.setEnabled(false);
	}
	
	/**
	 * Enable ECI allowing the user to edit the curve
	 */
	public void enableEciEdits() {
		editInteractor.enable();
		eciEnabled = true;
	}
	
	/**
	 * Disable ECI preventing the user from editing the curve
	 */
	public void disableEciEdits() {
		editInteractor.disable();
		eciEnabled = false;
	}
	
	/**
	 * Enable the edit capabilities of the chart toolbar
	 */
	public void enableToolbarEdits() {
		// Toggled through both states. The last call decides the result, and itbEnabled mirrors
		// it.
		interactorsToolbar.setEditionEnabled(true);
		interactorsToolbar.setEditionEnabled(false);
		interactorsToolbar.setEditionEnabled(true);
		itbEnabled = true;

	}
	
	/**
	 * Disable the edit capabilities of the chart toolbar
	 */
	public void disableToolbarEdits() {
		// As in enableToolbarEdits, the last call decides the result.
		interactorsToolbar.setEditionEnabled(false);
		interactorsToolbar.setEditionEnabled(true);
		interactorsToolbar.setEditionEnabled(false);
		itbEnabled = false;
	}
	
	/**
	 * Push the currently selected or defined dataset to the top buffer
	 */
	public void cacheSets(boolean selectOrDefined) {

		if (selectOrDefined) { // True if caching a selection

			// Store the current chart data in the data source.
			DefaultDataSet currentSelectedDataSet = (DefaultDataSet) chart.getDataSource().getDataSet(0);
			double [] xv = currentSelectedDataSet.getXValues();
			double [] yv = currentSelectedDataSet.getYValues();
			DefaultDataSet d = new DefaultDataSet("base", xv, yv);

			// Store curve and style
			int count = cachedDds.getDataSetsCount();
			// The style is set for index count before the add, so the new set lands on the index
			// that already has cached_style.
			cachedRnd.setStyle(count, cached_style);
			cachedDds.addDataSet(d);
			edits.add(0, "");
		}
		
		else { // False if caching defined curve
			// With no curve there is nothing to cache, so edits also stays unchanged.
			if (hasCurve) {
				double [] xv = ddsCurve.getX();
				double [] yv = ddsCurve.getY();
				DefaultDataSet d = new DefaultDataSet("base", xv, yv);
				
				// Store curve and style
				int count = cachedDds.getDataSetsCount();
				cachedRnd.setStyle(count, cached_style);
				cachedDds.addDataSet(d);
				edits.add(0, "");
				
			}
		}
	}
	
	/**
	 * Utility routine for undoCurveEdit() 
	 */
	public void removeEdit() {
	
		// Pop and invert the first edit element
		if (!edits.isEmpty()) {
			// Edits hold an Integer from shiftCurve, a Double from offsetCurve, or an empty String
			// from cacheSets, newest at index 0. The sign is inverted and the amounts folded in by
			// refreshEdit are added, e.g. top edit 5 with ri_delay 3 gives setDelay(-8).
			if (edits.elementAt(0).getClass().equals(Integer.class)) {
				int tempForConversion = Integer.parseInt(String.format("%d", edits.elementAt(0)));
				tempForConversion += ri_delay;
				ddsCurve.setDelay(-tempForConversion);
			}
			if (edits.elementAt(0).getClass().equals(Double.class)) {
				// Going through "%f" rounds the offset to six decimals, e.g. 0.1234567 becomes
				// 0.123457 before it is negated.
				double tempForConversion = Double.parseDouble(String.format("%f", edits.elementAt(0)));
				tempForConversion += rf_delay;
				ddsCurve.setYOffset(-tempForConversion);
			}
			// String markers from cacheSets carry no amount, so only the entry is popped.
			if (edits.elementAt(0).getClass().equals(String.class)) {
			}
			edits.remove(0);
		}
		
	}
	
	/**
	 * Pop the latest curve element off the buffer and push it to the top set.
	 */
	public void undoCurveEdit() {
	
		// Pop and draw the first data set
		int count = cachedDds.getDataSetsCount();
		if (count > 0) {
			currentDds.removeDataSet(0);
			// cachedDds grows at the end, so count-1 is the newest cached curve.
			currentDds.addDataSet(cachedDds.getDataSet(count-1));
			
			// Re-add dataset listener and remove top edit buffer
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});
			cachedDds.removeDataSet(count-1);
			
			// Undo the latest edit
			removeEdit();

			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();		
			if (itbEnabled) {
				interactorsToolbar.setEditionEnabled(true);
			}
			
			// Reset delay and offset counters
			ri_delay = 0;
			rf_delay = 0.0;
		}
	
	}
	
	/**
	 * Quick edit utility that is similar to removeEdit()
	 */
	public void refreshEdit(int i) {
	
		// Accumulate and remove the edit at the given index
		if (!edits.isEmpty()) {
			// elementAt(i) needs edits to hold more than i entries. The empty check alone does not
			// guarantee that.
			if (edits.elementAt(i).getClass().equals(Integer.class)) {
				int tempForConversion = Integer.parseInt(String.format("%d", edits.elementAt(i)));
				ri_delay += tempForConversion;
			}
			if (edits.elementAt(i).getClass().equals(Double.class)) {
				double tempForConversion = Double.parseDouble(String.format("%f", edits.elementAt(i)));
				rf_delay += tempForConversion;
			}
			if (edits.elementAt(i).getClass().equals(String.class)) {
			}
			edits.remove(i);
		}
		
	}
	
	/**
	 * Removes old curves and integrates their edits to restore the base
	 */
	public void refreshCurves() {
		int count = cachedDds.getDataSetsCount();
		
		// Remove the curves
		if (count > 1) {
			// Removes cached sets from the newest down to index 1 and keeps set 0 as the base. For
			// example, count 4 removes sets 3, 2 and 1 and folds their three edits into ri_delay
			// and rf_delay.
			for (int i = 1; i < count; i++) {
				cachedDds.removeDataSet(count - i);
				refreshEdit(0);
				
				if (itbEnabled) {
					interactorsToolbar.setEditionEnabled(true);
				}
			}
			
			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();
						
		}
	}
	
	/**
	 * Synchronize DDSCurve object with the current JDVE chart data.
	 */
	public void syncCurve() {
		
		// Reads the chart's data even when hasCurve is false, so chart must exist.
		DefaultDataSet data = (DefaultDataSet) chart.getDataSet();
		double[] xv = data.getXValues();
		double[] yv = data.getYValues();
		if (hasCurve) {
			ddsCurve.setX(xv);		
			ddsCurve.setY(yv);		
		}
		
	}
	
	/**
	 * Synchronize the table with the current chart data.
	 */
	public void syncTable() {
		
		// Upload curve data to the table
		tableModel = new DataSourceTableModel(currentDds);
		// A new model is needed because currentDds now holds a different set. setModel rebuilds
		// the columns and drops their renderers, so the renderers are applied again.
		table.setModel(tableModel);
		table.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
		
	}
	
	/**
	 * Call the listener to update the current chart
	 */
	public void requestDDSChartUpdate(DDSCurve c, String command, boolean unc) {
		// listener is null until addDDSChartListener has been called.
		listener.updateDDSChart(c, command, unc);
	}
	
	/**
	 * Return the DDSChart panel 
	 */
	public Chart getChart() {
		return chart;
	}
	
	/**
	 * Return the diff DDSChart panel 
	 */
	public Chart getDiffChart() {
		return diffChart;
	}
	
	/**
	 * Return the ab-DDSChart panel 
	 */
	public Chart getABChart() {
		return abChart;
	}
	
	/**
	 * Return the table panel 
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Return the stored DDSCurve object
	 */
	public DDSCurve getCurve() {
		// Returns null when the chart has no curve, so callers must check.
		if (hasCurve) { return ddsCurve; }
		else { return null; }
	}
	
	/**
	 * Return the stored DDSCurve object data
	 */
	public String[] getCurveHeader() {
		if (hasCurve) { return ddsCurve.getHeader(); }
		else { return new String[] {"N/A","N/A","N/A", "N/A","N/A","N/A"}; }
	}
	
	/**
	 * Return the suitable title for this chart
	 */
	public String getTitle() {
		
		// Format a title:
		String d = String.format("%s", ddsCurve.getDscr(), ddsCurve.getIndex());
		
		return d;
	}
	
	/**
	 * Load the correct X/Y axis units onto the DDSChartPanel.
	 */
	public void setUnits() {
		
		// Retrieve the units:
		String x = String.format("%s", ddsCurve.getUnits()[0]);
		String y = String.format("%s", ddsCurve.getUnits()[1]);
		
		// Set units:
		chart.setXScaleTitle(x);
		chart.setYScaleTitle(y);
	
	}
		
	/**
	 * Shift curve by number of units.  
	 */
	public void shiftCurve(int delay) {

		// Shift the curve
		if (hasCurve) {

			// Cache old data
			DefaultDataSet currentSelectedDataSet = (DefaultDataSet) chart.getDataSet();
			double [] xv = currentSelectedDataSet.getXValues();
			double [] yv = currentSelectedDataSet.getYValues();
			cachedDds.addDataSet(new DefaultDataSet("base", xv, yv));
			ddsCurve.shift(delay);
			// Recorded as an Integer so removeEdit knows to undo it through setDelay.
			edits.add(0, delay);

			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);

			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});
			
			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();

		}
	}
	
	/**
	 * Offset curve by number of user units.  
	 */
	public void offsetCurve(double offset) {

		// Offset the curve
		if (hasCurve) {

			// Cache old data
			DefaultDataSet currentSelectedDataSet = (DefaultDataSet) chart.getDataSet();
			double [] xv = currentSelectedDataSet.getXValues();
			double [] yv = currentSelectedDataSet.getYValues();
			cachedDds.addDataSet(new DefaultDataSet("base", xv, yv));
			ddsCurve.offset(offset);
			// Recorded as a Double so removeEdit knows to undo it through setYOffset.
			edits.add(0, offset);

			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);

			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});
			
			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();

		}
	}
	
	/**
	 * Smooth the curve
	 */
	public void smoothCurve(double damp) {

		// Smooth the curve
		if (hasCurve) {
	
			// Pulls edits made in the chart into ddsCurve before smoothing, so the smoothing
			// starts from what is on screen.
			syncCurve();
			
			// Cache data:
			cachedDds.addDataSet(currentDds.getDataSet(0));
			ddsCurve.smooth(damp);
			edits.add(0, "");
			
			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);
			
			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});
	
			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();
	
		}
	}
	
	/**
	 * Convert the curve to its 20Hz form
	 */
	public void twentyHzCurve() {

		// Convert the curve
		if (hasCurve) {
	
			// Pulls chart edits into ddsCurve first, as in smoothCurve.
			syncCurve();
			
			// Cache data:
			cachedDds.addDataSet(currentDds.getDataSet(0));
			ddsCurve.create20Hz();
			edits.add(0, "");
			
			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);
			
			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});
	
			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();
	
		}
	}
	
	/**
	 * Synthesize a new frequency curve.
	 */
	public void genFreqCurve(double highFreq, double lowFreq, double thresh) {

		if (hasCurve) {
		
			// Pulls chart edits into ddsCurve first, as in smoothCurve.
			syncCurve();
	
			// Cache data:
			cachedDds.addDataSet(currentDds.getDataSet(0));
			ddsCurve.createFreqCurve(highFreq, lowFreq, thresh);
			edits.add(0, "");
			
			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);
	
			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});

			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();
			
		}
		
	}
	
	/**
	 * Modify the current DDSCurve in response to another subordinate curve
	 */
	public void minFreqCurve(double freq, DDSCurve imp) {

		if (hasCurve) {
	
			// Pulls chart edits into ddsCurve first, as in smoothCurve.
			syncCurve();
	
			// Cache data:
			cachedDds.addDataSet(currentDds.getDataSet(0));
			ddsCurve.reduceFreqCurveError(freq, imp);
			edits.add(0, "");
			
			// Refresh the canvas
			currentDds.removeDataSet(0);
			DefaultDataSet d = new DefaultDataSet(ddsCurve.getDscr(), ddsCurve.getX(), ddsCurve.getY());
			currentDds.addDataSet(d);
	
			// Re-add dataset listener
			chart.getDataSource().getDataSet(0).addDataSetListener(new DataSetListener(){
				public void dataSetChanged(DataSetEvent edit) {
					if ( !isDragging && !editInteractor.drawing)
						if( (edit.getLastIndex() - edit.getFirstIndex()) == 0){
							cacheSets(false);
							syncCurve();
						}
				}			
			});

			// Synchronize with the JTable & Toolbar
			syncCurve();
			syncTable();
			
			// Compare the modified curve with the subordinate curve
			new DDSCurveCompare(ddsCurve, imp);
			
		}
		
	}
	
	/**
	 * Upsample the curve to the specified length
	 */
	public void upsampleCurve(int index) {
		
		if (hasCurve) {
			
			// Both bounds are strict. With clen 256, 512 is accepted, while 256 and 1024 are
			// rejected.
			if (ddsCurve.clen < index && index < 1024)
			{
				// Generate report content
				StringBuilder report = new StringBuilder();
				report.append("CURVE\n");
				DDSCurve nc = ddsCurve.upsample(index);
				for (String field: nc.getHeader()){
					report.append(String.format("%s\n",field));
				}
				double [] nx = nc.getX();
				double [] ny = nc.getY();
				// The report prints eight decimals. The exported file below uses %f, which prints
				// six.
				for (int i = 0; i < nc.clen; i++) {
					report.append(String.format("%2.8f,%2.8f\n", nx[i], ny[i]));
				}
				report.append('\n');
				
				// Build the report window
				final JFrame frame = new JFrame("Upsampled Curve:");
				final JButton exp = new JButton("Export to file");
				final JButton cpy = new JButton("Copy to buffer");
				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
				buttonPanel.add(Box.createGlue());
				buttonPanel.add(exp);
				buttonPanel.add(Box.createRigidArea(new Dimension(24,0)));
				buttonPanel.add(cpy);
				buttonPanel.add(Box.createGlue());
				JTextArea text1 = new JTextArea();
				text1.setText(report.toString());
				text1.setCaretPosition(0);
				text1.setEditable(false);						
				JScrollPane scrollPane = new JScrollPane(text1);		
				scrollPane.setPreferredSize(new Dimension(325, 480));
				scrollPane.setViewportView(text1);
				scrollPane.setVerticalScrollBarPolicy(
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);	
				frame.add(scrollPane,BorderLayout.CENTER);
				frame.add(buttonPanel,BorderLayout.SOUTH);
				frame.setSize(new Dimension(640, 480));
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setVisible(true);
				
				// Export button listener:
				exp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {

						// Export to a text file:
						File f;
						PrintWriter pw;
						String cpath;
				        String os = System.getProperty("os.name").toLowerCase();
				        // This default folder is used only when os.name is "linux". Other systems
				        // start in the user's home folder.
				        String dpath = "/usr/local/cbs_files/cns_write/brfdds";
				        if (os.equals("linux"))
				        	cpath = dpath;
				        else
				        	cpath = System.getProperty("user.home");
						JFileChooser fc = new JFileChooser();
						fc.setCurrentDirectory(new File(cpath));
						int returnVal = fc.showSaveDialog(frame);
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							try {	
								String s = fc.getSelectedFile().getAbsoluteFile().getParent();
								String t = fc.getSelectedFile().getName();
								// The path is joined by hand with a separator chosen by the same
								// OS test.
								if (os.equals("linux"))
									f = new File( String.format("%s/%s", s, t));
								else 
									f = new File( String.format("%s\\%s", s, t));
								// If the file already exists this returns false, and PrintWriter
								// then truncates the file.
								f.createNewFile();
								pw = new PrintWriter(f);
								pw.format("CURVE\n");
								pw.format("%s\n", nc.getDscr());
								pw.format("%d\n", nc.getIndex());
								pw.format("%d\n", nc.getLength());
								pw.format("%f\n", nc.getSlope());
								pw.format("%f\n", nc.getOffset());
								for (int i = 0; i < nc.getLength(); i++) {
									pw.format("%f,%f\n",nx[i], ny[i]);
								}
								pw.close();
								JOptionPane.showMessageDialog(frame, 
										String.format("Successfully exported the %s curve.", nc.getDscr()), "Success!", 
										JOptionPane.INFORMATION_MESSAGE);
							} catch (IOException f1) {
								JOptionPane.showMessageDialog(frame, 
										String.format("Failed to export the curve,\n%s", 
												f1.getMessage()), 
												"Failure!", JOptionPane.INFORMATION_MESSAGE);
							}
						}
						
					}
				});
				
				// Copy button listener
				cpy.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {

						// Upsample to chart	
						requestDDSChartUpdate(nc, "Upsampled", nc.getType());
						frame.dispose();
						
					}
				});
				
			}
			else
				JOptionPane.showMessageDialog(chart, String.format("Incorrect curve length!\n" +
						"         %d < %d < 1024", ddsCurve.clen, index), 
						"Failure!", JOptionPane.WARNING_MESSAGE);

		}
		
	}	

	/**
	 * Private class for table cell renderer
	 */
	private static class DDSCurveTableCellRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 1L;
		private final DecimalFormat xf = new DecimalFormat ("#0.0000");
		private final DecimalFormat yf = new DecimalFormat ("#0.000000");
		public DDSCurveTableCellRenderer() {
			setHorizontalAlignment(JLabel.CENTER);
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object obj,
				boolean isSel, boolean hasFocus, int row, int col) {
			if (obj instanceof Number) {
				// Column 0 shows x with four decimals and the other columns show y with six.
				// Values that are not numbers pass through unchanged.
				if (col > 0) obj = yf.format((Number)obj);
				else         obj = xf.format((Number)obj);
			}
			return super.getTableCellRendererComponent(table, obj, isSel, hasFocus, row, col);
		}
		
	}

}
