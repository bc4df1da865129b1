package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Time chart of the readbacks: one stairs renderer per device, each on its own Y axis with the
 * range given for it. Only the devices switched on with setRendererVisible are drawn.
 */
public class LSReadbacksChart extends Chart
{
	private final Map<String, StairsChartRenderer> renderers = new LinkedHashMap<String, StairsChartRenderer>();
	private final Map<String, DefaultDataSet> dataSets = new LinkedHashMap<String, DefaultDataSet>();
	private LSReadbacksChartLabelsGrid labelsGrid;

	/**
	 * @param devices rows of {device name (String), Y range (DataRange)}
	 */
	public LSReadbacksChart(Object[][] devices)
	{
		super();
		setHeaderText("");
		getHeader().setVisible(false);
		getArea().setBackground(Color.WHITE);

		TimeStepsDefinition timeSteps = new TimeStepsDefinition();
		timeSteps.setDateFormat(LSConstants.DATE_FORMAT_LARGE);
		getXScale().setStepsDefinition(timeSteps);
		getXScale().setTitleVisible(false);
		getXScale().setLabelFont(new Font("Arial", Font.PLAIN, 12));

		for (int i = 0; i < devices.length; i++)
		{
			String name = (String) devices[i][0];
			DataRange range = (DataRange) devices[i][1];
			int axis = i == 0 ? 0 : addYAxis(false, false);
			getYAxis(axis).setRange(range);
			DefaultDataSet ds = new DefaultDataSet(name);
			StairsChartRenderer renderer = new StairsChartRenderer();
			renderer.setDataSource(new DefaultDataSource(ds));
			renderer.setVisible(false);
			addRenderer(axis, renderer);
			renderers.put(name, renderer);
			dataSets.put(name, ds);
		}

		labelsGrid = new LSReadbacksChartLabelsGrid(this);
		labelsGrid.setDrawOrder(1);
		setYGrid(labelsGrid);
	}

	public void setTimeRange(double start, double end)
	{
		getXAxis().setRange(start, end);
	}

	/**
	 * Shows (or hides) the named device's curve; showing one hides the others, as the readbacks
	 * table's check boxes act like radio buttons.
	 */
	public void setRendererVisible(String name, boolean visible)
	{
		for (Map.Entry<String, StairsChartRenderer> e : renderers.entrySet())
		{
			if (e.getKey().equals(name))
			{
				e.getValue().setVisible(visible);
			}
			else if (visible)
			{
				e.getValue().setVisible(false);
			}
		}
		repaint();
	}

	public void setScalesVisible(boolean visible)
	{
		getXScale().setAxisVisible(visible);
		getXScale().setLabelVisible(visible);
		getXScale().setMajorTickVisible(visible);
		getYScale().setAxisVisible(visible);
		getYScale().setLabelVisible(visible);
		getYScale().setMajorTickVisible(visible);
		getArea().setMargins(visible ? new Insets(20, 20, 35, 40) : new Insets(20, 20, 20, 20));
		repaint();
	}

	/**
	 * Adds a reading to the named device's curve; unknown names are ignored.
	 */
	public void addRendererData(String name, double time, double value)
	{
		DefaultDataSet ds = dataSets.get(name);
		if (ds != null)
		{
			ds.add(time, value);
		}
	}

	public LSReadbacksChartLabelsGrid getLabelsGrid()
	{
		return labelsGrid;
	}
}
