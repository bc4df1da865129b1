/*
 * Plots corrector current against correction delay as a line of points on a time axis, with two
 * text annotations on the plot area. The constructor builds one data set holding one point per
 * correction delay from the setup, each starting at NaN. setCurrent later fills the point whose
 * delay lies within 1 of a sample's virtual delay. Axis spans come from the constructor and can be
 * replaced through setTimeRange and setCurrentRange, and repaint moves the annotations into place
 * before each draw.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection.MITUNEOrbitCorrectionSetup;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Chart of orbit correction corrector currents.
 *
 */
public class MITUNEClientOrbitCorrectionCorrectorChart extends MITUNEClientChart
{
	private static final long serialVersionUID = 1L;

	/**
	 * Class logger
	 */
	private static final Logger logger = Logger.getLogger(MITUNEClientOrbitCorrectionCorrectorChart.class.getName());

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
	 * @param currentRange Current plottable range
	 */
	public MITUNEClientOrbitCorrectionCorrectorChart(String title, String event, DataRange timeRange, DataRange currentRange, MITUNEOrbitCorrectionSetup setup)
	{
		super(title);

		this.setup = setup;
		
		// Each correction delay gets one point whose current starts as NaN, so no point is drawn
		// until setCurrent gives it a value.
		double[] currents = new double[this.setup.getCorrectionDelays().length];
		Arrays.fill(currents, Double.NaN);

		double[] times = new double[this.setup.getCorrectionDelays().length];
		for (int index = 0; index < times.length; index ++)
			times[index] = this.setup.getCorrectionDelays()[index];

		// Create current renderer
		PolylineChartRenderer currentRenderer = new PolylineChartRenderer(MarkerFactory.getMarker(2));
		currentRenderer.setMaxMarkersCount(this.setup.getSampleEvents().length);
		currentRenderer.setDataSource(new DefaultDataSource());
		currentRenderer.getDataSource().addDataSet(0, new DefaultDataSet("Current", times, currents));
		currentRenderer.setStyle(0, new Style(Color.RED.darker(),
				new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 200)));
		
		// Initialize Y axis
		getYAxis(0).setRange(currentRange);
		getYAxis(0).setVisibleRange(currentRange);
		// Auto ranging is left on here, so the given current range is only the starting span;
		// setCurrentRange is the call that switches auto ranging off.
		getYAxis(0).setAutoRange(true);
		getYAxis(0).setAutoVisibleRange(true);

		// Initialize Y scale
		getYScale(0).setTitle("Current (Amps)");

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
		addRenderer(0, currentRenderer);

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
		getXAxis().setRange(firstTime, lastTime);
		getXAxis().setVisibleRange(firstTime, lastTime);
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
	 * Set current
	 * 
	 * @param current Current
	 * @param virtualDelay Delay of the correction sample
	 */
	public void setCurrent(double current, long virtualDelay)
	{
		// setAdjusting(true) and setAdjusting(false) bracket the data change, and every path
		// through the loop (a match with break, or no match) reaches the closing call.
		setAdjusting(true);
		// Only the first correction delay within 1 either way of virtualDelay takes the value: for
		// delays 10, 11 and 20, a virtualDelay of 11 matches index 0 (10 ± 1) and the loop stops
		// there; with no match nothing changes.
		for (int index = 0; index < setup.getCorrectionDelays().length; index ++)
		{
			if (virtualDelay >= setup.getCorrectionDelays()[index] - 1 && virtualDelay <= setup.getCorrectionDelays()[index] + 1)
			{
				if (getRenderer(0).getDataSource().getDataSet(0).getY(index) == Double.NaN)
					((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).add(
							index, setup.getCorrectionDelays()[index], current);
				else ((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).set(
						index, setup.getCorrectionDelays()[index], current);

				break;
			}
		}
		setAdjusting(false);
	}

	/**
	 * Set current range
	 * 
	 * @param min Minimum current
	 * @param max Maximum current
	 * @param autoRange Auto range flag (ignored)
	 */
	public void setCurrentRange(double min, double max, boolean autoRange)
	{
		// The span is set first and auto ranging switched off afterwards, so min to max stays as
		// the fixed current range.
		getYAxis(0).setRange(min, max);
		getYAxis(0).setVisibleRange(min, max);
		getYAxis(0).setAutoRange(false);
		getYAxis(0).setAutoVisibleRange(false);
	}

	/**
	 * Repaint the chart
	 */
	@Override
	public void repaint()
	{
		// The null checks cover calls made before the annotations exist or before the chart has a
		// graphics context. The event text ends 75 pixels inside the plot's right edge and sits 10
		// pixels below its top: with a right edge at 600 and text 80 pixels wide, x is 600 - (80 +
		// 75) = 445.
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
