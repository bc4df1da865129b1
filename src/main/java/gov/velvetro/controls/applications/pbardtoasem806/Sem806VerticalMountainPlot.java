package gov.velvetro.controls.applications.pbardtoasem806;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.DataRangePickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

/**
 * A chart rendering vertical SEM806 data arriving in time.
 *
 */
public class Sem806VerticalMountainPlot  {

    /**
	 * Auto-generated serial version id
	 */
	private static final long serialVersionUID = 1L;
	
	private final int NUMBER_OF_WIRES = 30;

    private Chart verticalSem806Plot = null;

   
    private double[] xValues = null;

    private MountainDataSource verticalSemWireData = null;
    private DefaultDataSet verticalSemWireDataSet = null;

    private int NUMBER_OF_TRACES = 80;
    
    private String title = null;
    
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


	/**
     * Constructs a VerticalMountainPlot, used to handle, manipulate,
     * and show the vertical mountain graph, and adds it to the given panel.
     */
    public Sem806VerticalMountainPlot(JPanel topPanel) {
        Chart chart = this.createChart();
        chart.setPreferredSize(new Dimension(500, 270));
        topPanel.add(chart);
    }
    
    /**
     * Creates the initial data set to be used by the
     * MountainDataSource built in createChart.
     */
    private DefaultDataSet createMountainDataSource(String namePrefix) {

        verticalSemWireDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        // Every later trace reuses this array, so it must be filled before any
        // addVerticalSemDataset call. The constructor ensures that.
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        }

        // The all-zero y values make the first trace a flat line.
        verticalSemWireDataSet.set(xValues, yValues);

        return verticalSemWireDataSet;
    }

    /**
     * Passes a double array of data to the MountainDataSource
     * as a dataset. The graph shows up to the configured number
     * of the most recent datasets (80 by default); older datasets
     * are shifted off as new ones arrive.
     * The header text is updated with the current data type and time stamp.
     * 
     * @param semData -- New data to update the MountainPlot with.
     */
    public void addVerticalSemDataset(double[] semData) {
        // Each trace is a new data set sharing the same 30 x values. semData is paired with them
        // point for point, wire i at x = i.
        verticalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
                semData);

        // Once the count given to setMaxDataSetsCnt is reached, the oldest trace is shifted off.
        verticalSemWireData.addDataSet(verticalSemWireDataSet);
        
        title = verticalSem806Plot.getHeaderText();
        
        // Only an untagged header is appended to, so "Vertical SEM806 Data" becomes "Vertical
        // SEM806 Data New <time>". Once tagged, every later call rebuilds the full text, so time
        // stamps never pile up. If d_806typ is neither 1.0 nor 0.0, the header is left as it was.
        if (!(title.contains(" New") || title.contains(" Old")))
        {
	        StringBuffer newTitle = new StringBuffer(title);
	        if (Sem806.d_806typ == 1.0)     newTitle.append(" New " + Sem806.timeStamper());
	        if (Sem806.d_806typ == 0.0)     newTitle.append(" Old " + Sem806.timeStamper());
	        verticalSem806Plot.setHeaderText(newTitle.toString());
        }
		else if ((title.contains(" Old")) && (Sem806.d_806typ == 1.0)) { verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper()); }
		else if ((title.contains(" New")) && (Sem806.d_806typ == 0.0)) { verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper()); }
        else
        {
	        if (Sem806.d_806typ == 1.0)   verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper());
	        if (Sem806.d_806typ == 0.0)   verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper());
        }

    }
    
    /**
     * Passes a double array of data to the MountainDataSource
     * as a dataset. The graph shows up to the configured number
     * of the most recent datasets (80 by default); older datasets
     * are shifted off as new ones arrive.
     * The header text shows the logged time stamp at the given index.
     * 
     * @param semData -- New data to update the MountainPlot with. 
     * @param index -- Index of the logged time stamp.
     */
    public void addVerticalSemDataset(double[] semData, int index) {
        verticalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
                semData);

        verticalSemWireData.addDataSet(verticalSemWireDataSet);
        
        // Row 0 of d_806haTimes holds seconds. Multiplying by 1000L gives the milliseconds Date
        // takes, in long arithmetic, so counts past 2,147,483 seconds don't overflow int.
        // SimpleDateFormat is not thread-safe, so this shared field must be used from one thread
        // at a time.
        verticalSem806Plot.setHeaderText("Vertical SEM806 Data " + timeFormat.format(new Date(Sem806LoggedData.d_806haTimes[0][index] * 1000L)));
    }
  
    /**
     * Creates and turns on the vertical graph to be used in the
     * Profile Monitor.
     *
     */
    private Chart createChart() {
        verticalSem806Plot = new Chart();

        PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();

        verticalSemWireData = new MountainDataSource(createMountainDataSource("Sem Wires"));
        verticalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);

        polylineChartRenderer.setDataSource(verticalSemWireData);

        verticalSem806Plot.addRenderer(0, polylineChartRenderer);
        verticalSem806Plot.getYScale(0).setTitle("Value");
        verticalSem806Plot.getYScale(0).setVisible(false);

        verticalSem806Plot.setXScaleTitle("Wire Numbers");

        verticalSem806Plot.setHeaderText("Vertical SEM806 Data");


        verticalSem806Plot.setAntiAliasingText(true);
        verticalSem806Plot.setAntiAliasing(true);

        verticalSem806Plot.addInteractor(new DataPickerInteractor());
        verticalSem806Plot.addInteractor(new DataRangePickerInteractor());
        verticalSem806Plot.addInteractor(new ZoomInteractor());

        return verticalSem806Plot;
    }
    
    /**
     * Set how many visable datasets are to be shown.
     * The default value is 80.
     * 
     * @param howMany
     */
    public void setVisableDataSetsValue(int howMany) {
    	// Takes effect on the data source at once. The getter reads the source, not this field.
    	NUMBER_OF_TRACES = howMany;
    	verticalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
    }
    
    /**
     * How many datasets are visable and recorded.
     * 
     * @return the maximum number of datasets kept by the data source
     */
    public int getVisableDataSetsValue () {
    	return verticalSemWireData.getMaxDataSetsCnt();
    }
}
