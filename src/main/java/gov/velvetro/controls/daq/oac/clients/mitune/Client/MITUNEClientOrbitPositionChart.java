/*
 * Plots beam position against sample-event virtual delay as a line over a shaded band spanning the
 * lowest and highest position seen at each delay, plus two text annotations. The constructor
 * builds one point per sample event for the line and two matching data sets for the band's upper
 * and lower edges, all starting at NaN. setPosition writes each new sample into the line and
 * widens the band to include it, while the colour and visibility setters act on the same two
 * renderers. Axis spans start from the constructor values and can be fixed later with setTimeRange
 * and setPositionRange, and repaint moves the annotations into place before each draw.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.DiffAreaChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection.MITUNEOrbit;
import gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection.MITUNEOrbitCorrectionSetup;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Chart of orbit positions and position errors.
 *
 */
public class MITUNEClientOrbitPositionChart extends MITUNEClientChart
{
	private static final long serialVersionUID = 1L;

	/**
	 * Class logger
	 */
	private static final Logger logger = Logger.getLogger(MITUNEClientOrbitPositionChart.class.getName());

	/**
	 * Orbit
	 */
	private MITUNEOrbit orbit;

	/**
	 * Chart annotation for show event information
	 */
	private ChartAnnotation eventAnnotation;

	/**
	 * Chart annotation for show correction status
	 */
	private ChartAnnotation statusAnnotation;

	/**
	 * Orbit correction setup
	 */
	private MITUNEOrbitCorrectionSetup setup;

	/**
	 * Constructor
	 * 
	 * @param timeRange Time plottable range
	 * @param positionRange Position plottable range
	 */
	public MITUNEClientOrbitPositionChart(String title, String event, DataRange timeRange, DataRange positionRange, MITUNEOrbitCorrectionSetup setup)
	{
		super(title);

		this.setup = setup;
		
		// All three data sets share these x values, the virtual delays, and start with NaN
		// positions, so nothing is drawn until samples arrive.
		double[] positions = new double[this.setup.getSampleEvents().length];
		Arrays.fill(positions, Double.NaN);

		double[] times = new double[this.setup.getSampleEvents().length];
		for (int index = 0; index < times.length; index ++)
			times[index] = this.setup.getSampleEvents()[index].getVirtualDelay();

		// Create position renderer
		PolylineChartRenderer positionRenderer = new PolylineChartRenderer(MarkerFactory.getMarker(2));
		positionRenderer.setMaxMarkersCount(this.setup.getSampleEvents().length);
		positionRenderer.setDataSource(new DefaultDataSource());
		positionRenderer.getDataSource().addDataSet(0, new DefaultDataSet("Position", times, positions));
		positionRenderer.setStyle(0, new Style(Color.RED.darker(),
				new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 200)));

		// Create error renderer
		DiffAreaChartRenderer errorRenderer = new DiffAreaChartRenderer();
		errorRenderer.setDataSource(new DefaultDataSource());
		// Each band edge gets its own copy of the NaN array from Arrays.copyOf, so the line, upper
		// edge and lower edge never share one array.
		errorRenderer.getDataSource().addDataSet(
				0, new DefaultDataSet("Position Error", times, Arrays.copyOf(positions, positions.length)));
		errorRenderer.getDataSource().addDataSet(
				1, new DefaultDataSet("", times, Arrays.copyOf(positions, positions.length)));
		errorRenderer.setStyle(0, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100),
				new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
		// Both edges use the same translucent style (alpha 100), and the lower edge is then hidden
		// from the legend, so the band shows as the single "Position Error" entry.
		errorRenderer.setStyle(1, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100),
				new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
		((DefaultDataSet) errorRenderer.getDataSource().getDataSet(1)).setProperty("visibleInLegend", Boolean.FALSE, false);

		// Initialize Y axis
		getYAxis(0).setRange(positionRange);
		getYAxis(0).setVisibleRange(positionRange);
		// Auto ranging stays on here, so positionRange is only the starting span until
		// setPositionRange switches auto ranging off.
		getYAxis(0).setAutoRange(true);
		getYAxis(0).setAutoVisibleRange(true);

		// Initialize Y scale
		getYScale(0).setTitle("Position (mm)");

		// Initialize X axis
		getXAxis().setRange(timeRange);
		getXAxis().setVisibleRange(timeRange);

		// Initialize X scale
		getXScale().setTitle("Time (mS)");

		// Create event annotation
		eventAnnotation = new ChartAnnotation(event, 0, 0, false);
		eventAnnotation.getLabelRenderer().setForeground(
				UIManager.getDefaults().getColor("Label.foreground"));
		eventAnnotation.getLabelRenderer().setBackground(new Color(
				Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
		eventAnnotation.setVisible(true);
		addDecoration(eventAnnotation);

		// Create status annotation
		statusAnnotation = new ChartAnnotation("", 0, 0, false);
		statusAnnotation.getLabelRenderer().setForeground(
				UIManager.getDefaults().getColor("Label.foreground"));
		statusAnnotation.getLabelRenderer().setBackground(new Color(
				Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
		statusAnnotation.setVisible(true);
		addDecoration(statusAnnotation);

		// Add renderers
		addRenderer(0, errorRenderer);
		// The band renderer is added before the line renderer; the rest of the class reads
		// renderer 0 as the band and renderer 1 as the line, so this order must stay in step with
		// those indices.
		addRenderer(0, positionRenderer);

		// Configure chart
		setDoubleBuffered(false);
		setVisible(true);
		setLegendVisible(true);
	}

	/**
	 * Set time range
	 */
	public void setTimeRange(long firstTime, long lastTime)
	{
		// Auto ranging is switched off before the span is set, so firstTime to lastTime stays as
		// the fixed time range.
		getXAxis().setAutoRange(false);
		getXAxis().setAutoVisibleRange(false);
		getXAxis().setRange(firstTime, lastTime);
		getXAxis().setVisibleRange(firstTime, lastTime);
	}

	/**
	 * Set color of the position renderer
	 * 
	 * @param color Color
	 */
	public void setPositionRendererColor(Color color)
	{
		// The line gets a darker outline with an alpha-200 fill of the colour, and both band edges
		// get the colour at alpha 100, matching the red styles the constructor sets.
		getRenderer(1).setStyle(0, new Style(color.darker(), new Color(color.getRed(), color.getGreen(),	color.getBlue(), 200)));
		getRenderer(0).setStyle(0, new Style(new Color(color.getRed(), color.getGreen(),	color.getBlue(), 100),
				new Color(color.getRed(), color.getGreen(), color.getBlue(), 100)));
		getRenderer(0).setStyle(1, new Style(new Color(color.getRed(), color.getGreen(),	color.getBlue(), 100),
				new Color(color.getRed(), color.getGreen(), color.getBlue(), 100)));
	}

	/**
	 * Set title
	 */
	@Override
	public void setTitle(String title)
	{
		// The title becomes a centred header label 25 pixels high, as wide as the chart is at the
		// time of the call, with the chart's own background colour.
		JLabel label = new JLabel(title);
		label.setOpaque(true);
		label.setBackground(getBackground());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(getWidth(), 25));

		setHeader(label);
	}

	/**
	 * Set position
	 * 
	 * @param position Position
	 * @param virtualDelay Delay of the sample event
	 */
	public void setPosition(double position, long virtualDelay)
	{
		setAdjusting(true);
		// The sample goes to the first event whose virtual delay lies within 1 of virtualDelay:
		// for events at 10 and 11, a sample at 11 lands on index 0 and the loop stops; with no
		// match nothing changes.
		for (int index = 0; index < setup.getSampleEvents().length; index ++)
		{
			if (virtualDelay >= setup.getSampleEvents()[index].getVirtualDelay() - 1 && virtualDelay <= setup.getSampleEvents()[index].getVirtualDelay() + 1)
			{
				// Save position sample
				if (getRenderer(1).getDataSource().getDataSet(0).getY(index) == Double.NaN)
					((DefaultDataSet) getRenderer(1).getDataSource().getDataSet(0)).add(
							index, setup.getSampleEvents()[index].getVirtualDelay(), position);
				else ((DefaultDataSet) getRenderer(1).getDataSource().getDataSet(0)).set(
						index, setup.getSampleEvents()[index].getVirtualDelay(), position);

				// Save position error samples
				Double errorDeltaHi = Double.NaN, errorDeltaLo = Double.NaN;
				// When both band data sets hold points, the stored edges at this index are read;
				// an edge still at NaN means this is the first sample there, so both edges start
				// at the sample itself, a band of zero width.
				if (getRenderer(0).getDataSource().getDataSet(0).getDataCount() > 0 &&
						getRenderer(0).getDataSource().getDataSet(1).getDataCount() > 0)
				{
					errorDeltaHi = getRenderer(0).getDataSource().getDataSet(0).getY(index);
					errorDeltaLo = getRenderer(0).getDataSource().getDataSet(1).getY(index);
					if (errorDeltaHi.isNaN() || errorDeltaLo.isNaN())
						errorDeltaHi = errorDeltaLo = position;
				}

				// The upper edge keeps the maximum and the lower edge the minimum of all samples
				// at this index: samples 1.2, then 0.8, then 1.5 give edges 1.2/1.2, then 1.2/0.8,
				// then 1.5/0.8. If either band data set was empty, the sample is appended to both
				// instead.
				if (!errorDeltaHi.isNaN() && !errorDeltaLo.isNaN())
				{
					getRenderer(0).getDataSource().getDataSet(0).set(
							index, setup.getSampleEvents()[index].getVirtualDelay(), Math.max(errorDeltaHi, position));
					getRenderer(0).getDataSource().getDataSet(1).set(
							index, setup.getSampleEvents()[index].getVirtualDelay(), Math.min(errorDeltaLo, position));
				}
				else
				{
					((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).add(
							index, setup.getSampleEvents()[index].getVirtualDelay(), position);
					((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(1)).add(
							index, setup.getSampleEvents()[index].getVirtualDelay(), position);
				}

				break;
			}
		}
		setAdjusting(false);
	}

	/**
	 * Set position renderer visibility
	 * 
	 * @param isVisible Visibility flag
	 */
	public void setPositionRendererVisible(boolean isVisible)
	{
		// Shows or hides the position line, renderer 1, together with its legend entry.
		getRenderer(1).setVisible(isVisible);
		getRenderer(1).setVisibleInLegend(isVisible);
	}

	/**
	 * Set position error renderer visibility
	 * 
	 * @param isVisible Visibility flag
	 */
	public void setPositionErrorRendererVisible(boolean isVisible)
	{
		// Shows or hides the error band, renderer 0, together with its legend entry.
		getRenderer(0).setVisible(isVisible);
		getRenderer(0).setVisibleInLegend(isVisible);
	}

	/**
	 * Set position range
	 * 
	 * @param min Minimum position
	 * @param max Maximum position
	 * @param autoRange Auto range flag (ignored)
	 */
	public void setPositionRange(double min, double max, boolean autoRange)
	{
		// Auto ranging is switched off before the span is set, so min to max stays as the fixed
		// position range.
		getYAxis(0).setAutoRange(false);
		getYAxis(0).setAutoVisibleRange(false);
		getYAxis(0).setRange(min, max);
		getYAxis(0).setVisibleRange(min, max);
	}

	/**
	 * Repaint the chart
	 */
	@Override
	public void repaint()
	{
		// The null checks cover calls made before the annotations exist or before the chart has a
		// graphics context. The event text ends 75 pixels inside the plot's right edge, 10 pixels
		// below its top.
		if (eventAnnotation != null && getGraphics() != null)
			eventAnnotation.setLocation(getArea().getBounds().getMaxX() -
					(getGraphics().getFontMetrics().stringWidth(eventAnnotation.getText()) + 75), getArea().getBounds().getMinY() + 10, false);

		// The status text is centred by subtracting half its width from the plot's horizontal
		// centre, at the plot's vertical centre.
		if (statusAnnotation != null && getGraphics() != null)
			statusAnnotation.setLocation(
					getArea().getBounds().getCenterX() - getGraphics().getFontMetrics().stringWidth(statusAnnotation.getText()) / 2,
					getArea().getBounds().getCenterY(), false);

		super.repaint();
	}

}
