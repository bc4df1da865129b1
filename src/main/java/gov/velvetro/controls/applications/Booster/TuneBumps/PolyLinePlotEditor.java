package gov.velvetro.controls.applications.Booster.TuneBumps;

import cern.jdve.Chart;
import cern.jdve.ChartInteractor;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.data.EditableInBoundsEditionHint;
import cern.jdve.data.ExcMarginalPointsEditionHint;
import cern.jdve.demo.data.RandomDataGenerator;
import cern.jdve.event.PointsSelectionEvent;
import cern.jdve.event.PointsSelectionListener;
import cern.jdve.table.DataSourceTableModel;
import cern.jdve.table.JDVETable;
import cern.jdve.table.JDVETableRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class PolyLinePlotEditor extends JPanel{
	
	/**
	 * Only sizes the demo data built by generateX and generateY.
	 */
	private static int NUMBER_OF_POINTS=15;
	/**
	 * At this many points the add-point interactor is switched off.
	 */
	private static int MAX_EDITABLE_IN_DATASET=64;
	private Chart theChart;
	private JDVETable theTable;
	/**
	 * The source charted by this editor. The three-argument constructor assigns it when the given
	 * source is a DefaultDataSource, so the update and display methods act on the charted source.
	 */
	private DefaultDataSource theDataSource;
	private static PlotAxis axisInfo;

	/**
	 * Listener to highlight selected data set point(s) in the data table
	 */
	private PointsSelectionListener hiLiteTable = new PointsSelectionListener() {
		
		public void selectionChanged(PointsSelectionEvent event) {
			// Check for selected points
			int[] select = event.getSelection();
			// An empty selection clears every table highlight.
			if (select.length > 0){
				theTable.addHighlightedPoints(
						theChart.getEditionManager().getEditedDataSet(),
						select
					);				
			} else 
				theTable.clearHighlightedPoints();
			// Re-checked on every selection so the add-point interactor tracks the current point
			// count.
			checkForMaxPoints();
		}
		
	};
	
	/**
	 * Listener for change in edited plot selection
	 */
	private PropertyChangeListener selectedDataSet = new PropertyChangeListener(){

		public void propertyChange(PropertyChangeEvent event) {
			Object selected = event.getNewValue();
			// A null new value leaves the display unchanged, but the limit is still re-checked.
			if (selected != null)
				displaySelectedPlot(selected);
			checkForMaxPoints();
		}
		
	};
	
	/**
	 * Constructor with initial configuration
	 * @param title
	 * @param axisData
	 */
	public PolyLinePlotEditor(String title,PlotAxis axisData) {
		theDataSource = new DefaultDataSource();
		setupPlotEditor(title,axisData,theDataSource);
	}
	/***
	 * Constructor with existing data source
	 * @param title
	 * @param axisData
	 * @param dataSource
	 */
	public PolyLinePlotEditor(String title,PlotAxis axisData, DataSource dataSource) {
		if (dataSource instanceof DefaultDataSource)
			theDataSource = (DefaultDataSource) dataSource;
		setupPlotEditor(title,axisData,dataSource);
	}
	
	/**
	 * Re-load the specified data set
	 * @param i
	 * @param newDataSet
	 */
	public void updateDataSet(int i,DefaultDataSet newDataSet){
		// Each reload drops the first entry of the edit combo box, as setupPlotEditor does.
		theDataSource.setDataSet(i, newDataSet);
		theChart.getEditionManager().getEditComboBox().removeItemAt(0);
	}
	
	/**
	 * Re-load all data sets
	 * @param newDataSets
	 */
	public void updateDataSets(DefaultDataSet[] newDataSets){
		theDataSource.setDataSets( newDataSets );
		theChart.getEditionManager().getEditComboBox().removeItemAt(0);
	}
	
	/***
	 * Initialize the Chart and Table, attach the data source and
	 * lay out the panel components.
	 */
	private void setupPlotEditor(String title, PlotAxis axisData, DataSource dataSource){
		// Chart and table must exist before the source is attached and before initComponents
		// places them.
		theChart = createChart(title,axisData);
		theTable = createTable(dataSource);
		theChart.setDataSource(dataSource);
		initComponents();
		// Guarded so a source with no data sets removes nothing from the combo box.
		if (dataSource.getDataSetsCount() != 0 )
			theChart.getEditionManager().getEditComboBox().removeItemAt(0);
		}
	
	/***
	 * Compare the number of values/points for the current
	 * Editable DataSet with the maximum allowed points
	 * for the data table. Disable the AddPoint ChartInteractor
	 * if the limit is exceeded.
	 * This can be called from many locations
	 */
	private void checkForMaxPoints() {
		int checkCount = theChart.getEditionManager().getEditedDataSet().getDataCount();
		// 203 is the add point interactor type
	    ChartInteractor theInteractor = theChart.getEditionManager().getInteractorOfType(203);
		// For example, 63 points keeps adding enabled, and 64 or more disables it until the count
		// drops.
		if ( checkCount >= MAX_EDITABLE_IN_DATASET) {
			if (theInteractor.isActive())
				theInteractor.setActive(false);
		} else if (!theInteractor.isActive())
				theInteractor.setActive(true);
	}
	
	/***
	 * Make all data sets invisible except for the selected one
	 * @param selected
	 */
	private void displaySelectedPlot(Object selected)
	{
		// Hides every set first so only the selected one stays drawn, and the table follows that
		// set.
		DataSet[] allSets = theDataSource.getDataSets();
		for ( DataSet checked : allSets )
			checked.setProperty("visible", false, false);
		((DataSet)selected).setProperty("visible", true, false);
		theTable.getDataSourceTableModel().setDataSet((DataSet) selected);
		theChart.repaintChart();
	}
	
	/***
	 * Initialize the display panel
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		JSplitPane dataView = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The chart on top gets 67% of any extra height.
		dataView.setResizeWeight(.67);
		dataView.setBottomComponent(new JScrollPane(theTable));
		dataView.setTopComponent(theChart);
		add(dataView, BorderLayout.CENTER);
		add(theChart.getInteractorsToolbar(), BorderLayout.NORTH);
		this.setPreferredSize(new Dimension(900,900));
	}

	/***
	 * Generate random values around the mean
	 * @param mean
	 * @return
	 */
	private static double[] generateY(double mean){
		double[] array = RandomDataGenerator.generateDoubleArray(mean, 2, NUMBER_OF_POINTS);
		// The zero-mean set gets NaN at index 2, which ds1 declares as its undefined value.
		if (mean == 0.) // add undefined point
			array[2] = Double.NaN;
		return array;
	}
	
	/***
	 * Generate the x axis data values from [0,N)
	 * @return
	 */
	private static double[] generateX(){
		// With 15 points the values are 0 through 14.
		double[] array = new double[NUMBER_OF_POINTS];
		for (int i = 0; i < array.length; i++){
			array[i] = i;
		}
		return array;
	}

	/***
	 * Generate the data source for the chart with three different data sets
	 * using different edition hints
	 * @return
	 */
	private static DefaultDataSource generateDataSource(){
		DefaultDataSource dataSource = new DefaultDataSource();
		
		DefaultDataSet ds1 = new DefaultDataSet("SimpleDemoDS1",generateX(), generateY(0.));
		ds1.setUndefValue(new Double(Double.NaN));
		ds1.setEditionHint(new EditableInBoundsEditionHint());
		DefaultDataSet ds2 = new DefaultDataSet("SimpleDemoDS2",generateX(), generateY(1.));
		DefaultDataSet ds3 = new DefaultDataSet("SimpleDemoDS3",generateX(), generateY(2.));
		ds3.setEditionHint(new ExcMarginalPointsEditionHint());
		dataSource.addDataSet(ds1);
		dataSource.addDataSet(ds2);
		dataSource.addDataSet(ds3);
		return dataSource;
	}
	
	/***
	 * Create a chart with the given legend title
	 * @param chartTitle - Menu String for Plot Selection
	 * @return
	 */
	private Chart createChart(String chartTitle, PlotAxis plotData) {
		Chart chart = new Chart();
		chart.setRenderingType(2);
		
		chart.setInteractors(ChartInteractor.createEditIteractors());
		
		// Set up the x and y axes with labels and ranges
		chart.getXScale().setStepUnit(null, new Double(1.));		
		chart.getXAxis().setAutoRange(plotData.getXAxisAuto());
		// Limits left as NaN are not applied.
		if (!Double.isNaN(plotData.getXAxisMin()))
			chart.getXAxis().setMin( plotData.getXAxisMin() );
		if (!Double.isNaN(plotData.getXAxisMax()))
			chart.getXAxis().setMax( plotData.getXAxisMax() );
		chart.setXScaleTitle(plotData.getXAxisTitle());
		
		chart.getYScale().setStepUnit(null, new Double(1.));
		chart.getYAxis().setAutoRange(plotData.getYAxisAuto());
		if (!Double.isNaN(plotData.getYAxisMin()))
			chart.getYAxis().setMin( plotData.getYAxisMin() );
		if (!Double.isNaN(plotData.getYAxisMax()))
			chart.getYAxis().setMax( plotData.getYAxisMax() );
		chart.setYScaleTitle(plotData.getYAxisTitle());
		
		// Legend configured to show Edit selection options
		chart.setLegendPosition("South");
		chart.getLegend().setTitle(chartTitle);
		chart.setLegendVisible(true);
		
		// Establish linkage to point table
		chart.addPointsSelectionListener(hiLiteTable);
		chart.getEditionManager().addPropertyChangeListener(selectedDataSet);
		chart.setOpaque(false);

		chart.setRedrawAll(true);
		
		// Fit to common screen size
		chart.setPreferredSize(new Dimension(900,603));

		return chart;
	}

	/***
	 * Create a table view of the specified data source
	 * @return
	 */
	private JDVETable createTable(DataSource dataSource) {
		DataSourceTableModel tableModel = new DataSourceTableModel(dataSource);
		JDVETable table = new JDVETable(tableModel);
		// Doubles are shown with at most three decimals.
		table.setDefaultRenderer(Double.class, new JDVETableRenderer("#.###"));
		return table;
	}

	/***
	 * Create a polyline editor based on the default data source
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("Editor demo");
		JPanel thisPanel;
		
		// Built before construction and handed to the three-argument constructor.
		DefaultDataSource theDataSource = generateDataSource();
		axisInfo = new PlotAxis("Units","Random Values");
		thisPanel = new PolyLinePlotEditor("Demo Data Sets",axisInfo,theDataSource);
		f.getContentPane().add(thisPanel, BorderLayout.CENTER);
		((PolyLinePlotEditor) thisPanel).theChart.getInteractorsToolbar().selectInteractorButton("zoom");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setResizable(true);
		f.pack();
		f.setVisible(true);

	}

}
