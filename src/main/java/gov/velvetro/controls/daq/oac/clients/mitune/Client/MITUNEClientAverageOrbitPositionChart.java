/*
 * Plots the average orbit position of one correction setup against time, with one point for each
 * of the setup's sample events at that event's virtual delay. A red polyline shows the positions,
 * and a shaded band between two extra data sets shows the position plus and minus a chosen number
 * of sigmas. All three data sets start at NaN and are filled in later by setPosition and
 * setPositionSigma, which find the slot whose delay is within 1 of the given delay. The sigma band
 * is computed from the position already stored in the same slot, so a slot's position should be
 * set before its sigma. There are also setters for colours, visibility and axis ranges, and
 * repaint keeps an event label near the top right of the plot area.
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

public class MITUNEClientAverageOrbitPositionChart extends MITUNEClientChart {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MITUNEClientAverageOrbitPositionChart.class.getName());
	private MITUNEOrbit orbit;
	private ChartAnnotation eventAnnotation;
	private ChartAnnotation statusAnnotation;
	private MITUNEOrbitCorrectionSetup setup;
	/**
	 * Multiplier applied to each sigma value to get the band's half-width, and shown in the band's
	 * legend name as, for example, "Position 1σ".
	 */
	private int sigmaCount = 1;

	public MITUNEClientAverageOrbitPositionChart(final String title, final String annotation, final DataRange xDataRange, final DataRange yDataRange, MITUNEOrbitCorrectionSetup setup) {
		super(title);
		this.setup = setup;
		/* Empty orbit data set. */
		final double[] data = new double[this.setup.getSampleEvents().length];
		Arrays.fill(data, Double.NaN);
		final double[] delays = new double[this.setup.getSampleEvents().length];
		for (int i = 0; i < delays.length; i++) {
			delays[i] = this.setup.getSampleEvents()[i].getVirtualDelay().longValue();
		}
		/* Position renderer. */
		final PolylineChartRenderer plotRenderer = new PolylineChartRenderer(MarkerFactory.getMarker(2));
		plotRenderer.setMaxMarkersCount(setup.getSampleEvents().length);
		plotRenderer.setDataSource(new DefaultDataSource());
		plotRenderer.getDataSource().addDataSet(0, new DefaultDataSet("Position", delays, data));
		plotRenderer.setStyle(0, new Style(Color.RED.darker(), new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 200)));
		/* Position range renderer. */
		final DiffAreaChartRenderer diffAreaRenderer = new DiffAreaChartRenderer();
		diffAreaRenderer.setDataSource(new DefaultDataSource());
		// The two band data sets get their own copies of the NaN array, so the upper and lower
		// bounds and the position line never share storage.
		diffAreaRenderer.getDataSource().addDataSet(0, new DefaultDataSet(String.format("Position %1$d%2$c", sigmaCount, "\u03C3".charAt(0)), delays, Arrays.copyOf(data, data.length)));
		diffAreaRenderer.getDataSource().addDataSet(1, new DefaultDataSet("", delays, Arrays.copyOf(data, data.length)));
		diffAreaRenderer.setStyle(0, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100), new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
		diffAreaRenderer.setStyle(1, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100), new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
		((DefaultDataSet) diffAreaRenderer.getDataSource().getDataSet(1)).setProperty("visibleInLegend", false, false);

		/* Y-Axis settings. */
		getYAxis(0).setRange(yDataRange);
		getYAxis(0).setVisibleRange(yDataRange);
		getYAxis(0).setAutoRange(true);
		getYAxis(0).setAutoVisibleRange(true);
		getYScale(0).setTitle("Position (mm)");
		/* X-Axis settings. */
		getXAxis().setRange(xDataRange);
		getXAxis().setVisibleRange(xDataRange);
		getXScale().setTitle("Time (mS)");
		eventAnnotation = new ChartAnnotation(annotation, 0.0, 0.0, false);
		eventAnnotation.getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		eventAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
		eventAnnotation.setVisible(true);
		addDecoration(eventAnnotation);
		statusAnnotation = new ChartAnnotation("", 0.0, 0.0, false);
		statusAnnotation.getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		statusAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
		statusAnnotation.setVisible(true);
		addDecoration(statusAnnotation);
		/* Add renderers and make visible. */
		addRenderer(0, diffAreaRenderer);
		addRenderer(0, plotRenderer);
	    setDoubleBuffered(false);
		setVisible(true);
		setLegendVisible(true);
	}

	public void setPositionRendererColor(final Color color) {
		// The line gets the darker shade with alpha 200, and both band sets get alpha 100,
		// matching the styles set in the constructor.
		getRenderer(1).setStyle(0, new Style(color.darker(), new Color(color.getRed(), color.getGreen(), color.getBlue(), 200)));
		getRenderer(0).setStyle(0, new Style(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100), new Color(color.getRed(), color.getGreen(), color.getBlue(), 100)));
		getRenderer(0).setStyle(1, new Style(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100), new Color(color.getRed(), color.getGreen(), color.getBlue(), 100)));
	}

	@Override
	public void setTitle(final String text) {
		final JLabel label = new JLabel(text);
		label.setOpaque(true);
		label.setBackground(getBackground());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(getWidth(), 25));
        setHeader(label);
	}

	/**
	 * Stores the multiplier used by later setPositionSigma calls and renames the band's legend
	 * entry; existing band values are not recomputed.
	 */
	public void setSigmaCount(final int sigmaCount) {
		this.sigmaCount = sigmaCount;
		((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).setName(String.format("Position %1$d%2$c", sigmaCount, "\u03C3".charAt(0)));
	}

	/**
	 * Writes the position into the first sample event whose delay is within 1 of virtualDelay;
	 * with delays 100 and 200, a virtualDelay of 199 updates slot 1. If no event matches, nothing
	 * changes, and adjusting is still switched off at the end.
	 */
	public void setPosition(final double position, final long virtualDelay) {
		setAdjusting(true);
		for (int i = 0; i < setup.getSampleEvents().length; i++) {
			if (virtualDelay >= setup.getSampleEvents()[i].getVirtualDelay() - 1L && 
				virtualDelay <= setup.getSampleEvents()[i].getVirtualDelay() + 1L)	{
				if (getRenderer(1).getDataSource().getDataSet(0).getY(i) == Double.NaN) {
					((DefaultDataSet) getRenderer(1).getDataSource().getDataSet(0)).add(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), position);
				}
				else {
					((DefaultDataSet) getRenderer(1).getDataSource().getDataSet(0)).set(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), position);
				}
				break;
			}
		}
		setAdjusting(false);
	}

	/**
	 * Works only once the position data set has points. For the matching slot, upper = position +
	 * sigmaCount × sigma and lower = position − sigmaCount × sigma; with a stored position of 2.0,
	 * sigmaCount 2 and sigma 0.5, the band spans 1.0 to 3.0. A slot whose position is still NaN
	 * gives NaN bounds.
	 */
	public void setPositionSigma(final double position, final long virtualDelay) {
		setAdjusting(true);
		if (getRenderer(1).getDataSource().getDataSet(0).getDataCount() > 0) {
			for (int i = 0; i < setup.getSampleEvents().length; i++) {
				if (virtualDelay >= setup.getSampleEvents()[i].getVirtualDelay() - 1L && 
					virtualDelay <= setup.getSampleEvents()[i].getVirtualDelay() + 1L)	{
					final Double previousXPosition = getRenderer(1).getDataSource().getDataSet(0).getY(i);
					final double xVirtualPositionUpperValue = previousXPosition + sigmaCount * position;
					final double xVirtualPositionLowerValue = previousXPosition - sigmaCount * position;
					if (getRenderer(0).getDataSource().getDataSet(0).getY(i) == Double.NaN) {
						((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).add(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), xVirtualPositionUpperValue);
					}
					else {
						((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(0)).set(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), xVirtualPositionUpperValue);
					}
					if (getRenderer(0).getDataSource().getDataSet(1).getY(i) == Double.NaN) {
						((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(1)).add(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), xVirtualPositionLowerValue);
					}
					else {
						((DefaultDataSet) getRenderer(0).getDataSource().getDataSet(1)).set(i, setup.getSampleEvents()[i].getVirtualDelay().longValue(), xVirtualPositionLowerValue);
					}
					break;
				}
			}
		}
		setAdjusting(false);
	}

	/**
	 * Hides or shows the position line together with its legend entry.
	 */
	public void setPositionRendererVisible(final boolean isVisible) {
		getRenderer(1).setVisible(isVisible);
		getRenderer(1).setVisibleInLegend(isVisible);
	}

	public void setPositionSigmaRendererVisible(final boolean isVisible) {
		getRenderer(0).setVisible(isVisible);
		getRenderer(0).setVisibleInLegend(isVisible);
	}

	/**
	 * Fixes both the full and the visible y range to minimum..maximum and turns off the auto
	 * ranging that the constructor enabled.
	 */
	public void setPositionRange(double minimum, double maximum, boolean isAuto) {
		getYAxis(0).setRange(minimum, maximum);
		getYAxis(0).setVisibleRange(minimum, maximum);
		getYAxis(0).setAutoRange(false);
		getYAxis(0).setAutoVisibleRange(false);
	}

	@Override
	public void repaint() {
		// eventAnnotation is null until the constructor reaches it, and repaint can be called
		// before then. getGraphics() is null until the chart is shown, as there is no graphics
		// context before that.
		if (eventAnnotation != null && getGraphics() != null) {
			// Puts the label 75 pixels plus the text width left of the plot area's right edge, and
			// 10 below its top; for a right edge at 800 and a text 125 wide, x is 600.
			eventAnnotation.setLocation(getArea().getBounds().getMaxX() - (getGraphics().getFontMetrics().stringWidth(eventAnnotation.getText()) + 75), getArea().getBounds().getMinY() + 10.0, false);
		}
		super.repaint();
	}

	/**
	 * Auto ranging is switched off before the fixed time range is applied, so the explicit minimum
	 * and maximum are kept.
	 */
	public void setTimeRange(long minimum, long maximum) {
		getXAxis().setAutoRange(false);
		getXAxis().setAutoVisibleRange(false);
		getXAxis().setRange(minimum, maximum);
		getXAxis().setVisibleRange(minimum, maximum);
	}
}
