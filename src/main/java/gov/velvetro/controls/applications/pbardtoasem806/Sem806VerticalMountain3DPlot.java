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
 * This class will display a 3D type of plot of Vertical SEM Wire array data,
 * using JDVE Data Visualization Extensions.
 * 
 */
public class Sem806VerticalMountain3DPlot {
	private static final long serialVersionUID = 1L;

	// The calculations for wire arrays is done from numbers 0-29
	private final int NUMBER_OF_WIRES = 30;
	private Chart verticalSem806Plot = null;
	private double xValues[] = null;
	private MountainDataSource verticalSemWireData = null;
	private DefaultDataSet verticalSemWireDataSet = null;
	private int NUMBER_OF_TRACES = 80;
	private String title = null;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/**
	 * Constructor
	 * 
	 * @param topPanel
	 *          JPanel the chart is added to
	 */
	public Sem806VerticalMountain3DPlot(JPanel topPanel) {
		// createChart sets xValues and verticalSemWireData. Both addVerticalSemDataset methods
		// depend on them, so the chart must be built before any dataset is added.
		Chart chart = createChart();
		chart.setPreferredSize(new Dimension(500, 270));
		topPanel.add(chart);
	}

	/**
	 * This method will create the initial dataset values for the Vertical SEM
	 * dataset.
	 * 
	 * @param name
	 *          String name of the dataset
	 * @return DefaultDataSet initial vertical SEM dataset
	 */
	private DefaultDataSet createMountainDataSource(String name) {
		verticalSemWireDataSet = new DefaultDataSet(name);
		// The first trace has all-zero Y values. It acts as a flat placeholder until real data
		// arrives.
		double yValues[] = new double[NUMBER_OF_WIRES];
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; ++i) { // Build X-axis values
			xValues[i] = i;
		}
		verticalSemWireDataSet.set(xValues, yValues);

		return verticalSemWireDataSet;
	}

	/**
	 * This method will add a new vertical dataset to the SEM sampling plot. It
	 * will add a string, to the current title value. This string will mark the
	 * plot as being, either D:806TYP=1 new algorithm, or D:806TYP=0 old
	 * algorithm, and the machine time, that it was taken at.
	 * 
	 * @param yPoints
	 *          double array that makes up the plot
	 */
	public void addVerticalSemDataset(double yPoints[]) {
		// Each yPoints element is paired with the wire number at the same index. xValues has 30
		// entries, 0 through 29.
		verticalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues, yPoints);
		verticalSemWireData.addDataSet(verticalSemWireDataSet); // Plot it
		title = verticalSem806Plot.getHeaderText();

		/* Check to see if title already has previous algorithm type data in it */

		/* The title doesn't contain any previous type information */
		if ((title.contains(" New") == false) && (title.contains(" Old") == false)) {
			StringBuffer newTitle = new StringBuffer(title); // Create a Buffer
																												// object to hold new
																												// title value
			if (Sem806.d_806typ == 1.0) { // New algorithm, D:806TYP = 1.0
				newTitle.append(" New " + Sem806.timeStamper());
			}
			if (Sem806.d_806typ == 0.0) { // Old algorithm, D:806TYP = 0.0
				newTitle.append(" Old " + Sem806.timeStamper());
			}
			verticalSem806Plot.setHeaderText(newTitle.toString()); // Set new title value
			return;
		}

		/* The title contains previous 'Old' type value type information */
		if ((title.contains(" Old") == true) && (Sem806.d_806typ == 1.0)) {
			verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper());
			return;
		}

		/* The title contains previous 'New' type value type information */
		if ((title.contains(" New") == true) && (Sem806.d_806typ == 0.0)) {
			verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper());
			return;
		}

		/*
		 * Otherwise, reset the title to the standard text for the current type.
		 */
		if (Sem806.d_806typ == 1.0) {
			verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper());
		}
		if (Sem806.d_806typ == 0.0) {
			verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper());
		}
	}

	/**
	 * This method will add a new vertical dataset to the SEM sampling plot. It
	 * will replace the current title value. This method accepts the time the
	 * display will display.
	 * 
	 * @param yPoints
	 *          double array that makes up the plot.
	 * @param plotIndex
	 *          int passed to this method, and used to get machine time at that specific logged
	 *          data point.
	 */
	public void addVerticalSemDataset(double yPoints[], int plotIndex) {
		verticalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues, yPoints);
		verticalSemWireData.addDataSet(verticalSemWireDataSet); // Plot it
		// The time comes from the D:806HA time row, even for vertical data. plotIndex must be
		// below the number of HA samples, and the seconds are scaled by 1000L to milliseconds.
		verticalSem806Plot.setHeaderText("Vertical SEM806 Data "
				+ timeFormat.format(new Date(Sem806LoggedData.d_806haTimes[0][plotIndex] * 1000L)));
	}

	/**
	 * This method will build up the chart used to plot the vertical SEM data.
	 * 
	 * @return Chart the vertical SEM plot
	 */
	private Chart createChart() {
		verticalSem806Plot = new Chart(); // the main component

		// the renderer for x/y plots
		PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();

		// data source
		verticalSemWireData = new MountainDataSource(createMountainDataSource("Sem Wires"));
		verticalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES); // maximum visible number
		// of traces (unles you keep
		// calling
		// .addDataSet(...)
		// traces are being
		// replaced)

		verticalSemWireData.setXOffset(0.02); // default 0

		polylineChartRenderer.setDataSource(verticalSemWireData);

		// add renderer to the chart
		verticalSem806Plot.addRenderer(0, polylineChartRenderer);

		// some chart initialization hints and information
		// this is for changing some default values for the Y-axis
		verticalSem806Plot.getYScale(0).setTitle("Value");
		// The Y axis is hidden, so the traces are compared by shape only.
		verticalSem806Plot.getYScale(0).setVisible(false);

		// this is for changing some default values for the X-axis
		verticalSem806Plot.setXScaleTitle("Wire Numbers");

		verticalSem806Plot.setHeaderText("Vertical SEM806 Data");
		verticalSem806Plot.setAntiAliasingText(true); // very nice
		verticalSem806Plot.setAntiAliasing(true); // warning - might be slow

		verticalSem806Plot.addInteractor(new DataPickerInteractor());
		verticalSem806Plot.addInteractor(new DataRangePickerInteractor());
		verticalSem806Plot.addInteractor(new ZoomInteractor());

		return verticalSem806Plot;
	}

	/**
	 * This method will set the upper limit of SEM traces that can be
	 * visualized/displayed on the SEM Visual plot. The default value is 80.
	 * 
	 * @param howMany
	 *          int maximum number of visible traces
	 */
	public void setVisableDataSetsValue(int howMany) {
		// Both the field and the data source are updated, so they stay in agreement.
		NUMBER_OF_TRACES = howMany;
		verticalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
	}

	/**
	 * This method will return then current visable data sets limit value.
	 * 
	 * @return limit upper value of visable data sets that will be displayed on
	 *         SEM plot.
	 */
	public int getVisableDataSetsValue() {
		// This reads the limit from the data source, not from NUMBER_OF_TRACES.
		return verticalSemWireData.getMaxDataSetsCnt();
	}
}
