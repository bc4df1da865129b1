/*
 * Plots the summed loss and the intensity that a buffer reports for one event cycle, one point per
 * configured delay, with time in seconds on the X axis. The constructor builds two NaN-filled
 * series with one entry per delay and draws them with two renderers. Buffer callbacks then
 * overwrite single points, found by binary search in the sorted delays, and each new base event
 * blanks the loss series again.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class MIBLMEventCycleLossSumsLineChart extends Chart
		implements MIBLMBufferListener
{

	private ChartAnnotation chartEventAnnotation;
	private MIBLMBuffer buffer;
	private DefaultDataSet dataSet;
	/**
	 * Kept in ascending order and divided by 1000 to give seconds on the X axis. A point's index
	 * in each series equals its delay's index here, which the binarySearch lookups rely on.
	 */
	private Integer[] delays;
	private DefaultDataSet intensityDataSet;

	public MIBLMEventCycleLossSumsLineChart(double superCycleStart, double superCycleEnd,
	                                        boolean timeTag, Integer[] delays, MIBLMBuffer buffer)
	{
		super();

		// Sorts the caller's array in place, because the binarySearch lookups in the callbacks
		// need ascending order. An empty array fails when the axis range below reads delays[0].
		Arrays.sort(delays);
		this.delays = delays;
		this.buffer = buffer;
		this.buffer.addBufferListener(this);

		double[] xs = new double[delays.length];
		double[] ys = new double[delays.length];

		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = delays[i] / 1000.;
			// NaN is also set as the data set's undefined value below, so every point starts out
			// undefined until data for its delay arrives.
			ys[i] = Double.NaN;
		}

		this.dataSet = new DefaultDataSet("", xs, ys);
		dataSet.setUndefValue(Double.NaN);

		PolylineChartRenderer pcr = new PolylineChartRenderer(MarkerFactory.getMarker(2));
		pcr.setDataSource(new DefaultDataSource(this.dataSet));

		this.addRenderer(0, pcr);
		this.addYAxis(true, false);

		// Cloned arrays keep the intensity series from being handed the same arrays as the loss
		// series.
		this.intensityDataSet = new DefaultDataSet("", xs.clone(), ys.clone());
		intensityDataSet.setUndefValue(Double.NaN);

		PolylineChartRenderer pcr2 = new PolylineChartRenderer(MarkerFactory.getMarker(4));
		pcr2.setDataSource(new DefaultDataSource(this.intensityDataSet));

		// Loss is drawn by renderer 0 and intensity by renderer 1, each with its own marker.
		this.addRenderer(1, pcr2);


		DataPickerInteractor dpi = new DataPickerInteractor();
		dpi.setDisplayDataSetName(false);
		dpi.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
		                                                                   Color.WHITE.getGreen(),
		                                                                   Color.white
				                                                                   .getBlue(), 100));
		this.addInteractor(dpi);

		ZoomInteractor zi = new ZoomInteractor();
		zi.setAnimationStep(0);
		zi.setXZoomAllowed(true);
		zi.setYZoomAllowed(true);

		this.chartEventAnnotation = new ChartAnnotation("", 10, 10, false);
		chartEventAnnotation.getLabelRenderer()
		                    .setBorder(
				                    BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
				                                                     "Event",
				                                                     TitledBorder.CENTER,
				                                                     TitledBorder.DEFAULT_POSITION));
		chartEventAnnotation.getLabelRenderer()
		                    .setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(),
		                                             Color.white.getBlue(), 100));
		addDecoration(chartEventAnnotation);

		getArea().setMargins(new Insets(10, 60, 50, 60));

		this.getYScale(0).setTitle("Rad");
		this.getYScale(0).getLabelRenderer().setTextAlignment(2);
		this.getYGrid(0).setVisible(false);
		this.getYAxis(0).setMin(0);
		this.getYAxis(0).setVisibleMin(0);
		this.getYAxis(0).setMax(1);
		this.getYAxis(0).setVisibleMax(1);


		this.getYScale(1).setTitle("E12");
		this.getYScale(1).getLabelRenderer().setTextAlignment(2);
		this.getYAxis(1).setMin(0);
		this.getYAxis(1).setVisibleMin(0);
		this.getYAxis(1).setMax(1);
		this.getYAxis(1).setVisibleMax(1);
		// Only the second axis scales its maximum automatically; the first axis keeps the fixed 0
		// to 1 range set above.
		this.getYAxis(1).setAutoMax(true);
		this.getYAxis(1).setAutoVisibleRange(true);

		this.getXScale().setTitle("Time (Seconds)");
		// The X range runs from the first delay to the last: delays of 100 and 2000 give 0.1 s to
		// 2.0 s.
		this.getXAxis().setRange(delays[0] / 1000., delays[delays.length - 1] / 1000.);
		this.getXAxis().setVisibleRange(delays[0] / 1000., delays[delays.length - 1] / 1000.);

		this.setDoubleBuffered(true);
		this.setAntiAliasingText(true);

		this.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor
				                                                  ("Label.foreground"));
		this.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor
				                                                  ("Label.foreground"));
		this.getXScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		this.getYScale(0).getTitleRenderer().setForeground(UIManager.getDefaults().getColor
				                                                   ("Label.foreground"));
		this.getYScale(0).getLabelRenderer().setForeground(UIManager.getDefaults().getColor
				                                                   ("Label.foreground"));
		this.getYScale(0).getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		this.getYScale(1).getTitleRenderer().setForeground(UIManager.getDefaults().getColor
				                                                   ("Label.foreground"));
		this.getYScale(1).getLabelRenderer().setForeground(UIManager.getDefaults().getColor
				                                                   ("Label.foreground"));
		this.getYScale(1).getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
	}

	public void setEvent(DataEvent eventId)
	{
		// The event's terse string, in upper case, becomes both the annotation text and the name
		// of the chart's first data set.
		this.chartEventAnnotation.setText(eventId.toTerseString().toUpperCase());
		((DefaultDataSet) this.getDataSource().getDataSet(0)).setName(eventId.toTerseString()
		                                                                     .toUpperCase());
	}

	/**
	 * Replaces the first data set with one point per index from 0 to MI_BLM_COUNT-1. Negative
	 * values are clamped to zero in the caller's own array.
	 */
	public void set(double[] ys)
	{
		double[] xs = new double[Miblms.MI_BLM_COUNT];
		for (int i = 0; i < Miblms.MI_BLM_COUNT; i++)
		{
			xs[i] = i;
		}

		for (int i = 0; i < ys.length; i++)
		{
			ys[i] = Math.max(0, ys[i]);
		}

		((DefaultDataSet) this.getDataSource().getDataSet(0)).set(xs, ys);
	}


	/**
	 * Adds one more series, built point by point, to renderer 0's data source beside the loss
	 * series. A ys shorter than xs throws, and extra ys entries are ignored.
	 */
	public void add(Double[] xs, Double[] ys)
	{
		DefaultDataSet ds = new DefaultDataSet("");
		for (int i = 0; i < xs.length; i++)
		{
			ds.add(xs[i], ys[i]);
		}
		getRenderer(0).getDataSource().addDataSet(ds);
	}

	/**
	 * Sets the point at index to x = index and y = the value clamped to zero or more.
	 */
	public void set(int index, double y)
	{
		((DefaultDataSet) this.getDataSource().getDataSet(0)).set(index, index, Math.max(0, y));
	}

	@Override
	public void handleBufferEventIndexChanged(MIBLMBuffer source, Integer index)
	{

	}

	@Override
	public void handleBufferEventAdded(MIBLMBuffer source, MIBLMClockEvent event)
	{

	}

	@Override
	public void handleBufferLossesAdded(MIBLMBuffer source, MIBLMClockEvent event, Double[] losses)
	{

	}

	/**
	 * Ignores the single loss passed in and instead re-sums every non-null loss the buffer holds
	 * for the event, so the point shows the running total for that cycle. For example, losses
	 * {2.0, null, -0.5, 1.5} sum to 3.5.
	 */
	@Override
	public void handleBufferLossAdded(MIBLMBuffer source, MIBLMClockEvent event, Double loss,
	                                  Integer index)
	{
		SummaryStatistics stats = new SummaryStatistics();
		Double[] losses = source.getLosses(event);
		for (int i = 0; i < losses.length; i++)
		{
			if (losses[i] != null)
			{
				// negative losses are clamped to zero in the buffer's array as well
				losses[i] = Math.max(0, losses[i]);
				stats.addValue(losses[i]);
			}
		}

		// The event's delay must be one of the configured delays; otherwise binarySearch returns a
		// negative index. With delays {100, 500, 1000}, a delay of 500 updates point 1 at x = 0.5
		// s.
		this.dataSet.set(
				Arrays.binarySearch(delays, Long.valueOf(event.getDelay()).intValue()),
				event.getDelay() / 1000.0,
				stats.getSum());

	}

	/**
	 * Finds the point the same way as the loss series, but stores the intensity as given, without
	 * clamping.
	 */
	@Override
	public void handleBufferIntensityAdded(MIBLMBuffer source, MIBLMClockEvent event,
	                                       Double intensity)
	{
		this.intensityDataSet.set(
				Arrays.binarySearch(delays, Long.valueOf(event.getDelay()).intValue()),
				event.getDelay() / 1000.0,
				intensity);
	}

	@Override
	public void handleBufferCleared(MIBLMBuffer source)
	{

	}

	@Override
	public void handleBufferSuperCycleTimeAdded(MIBLMBuffer source, MIBLMClockEvent event,
	                                            Double superCycleTime)
	{

	}

	@Override
	public void handleBufferEventsSizeMaximumChanged(MIBLMBuffer source,
	                                                 Integer eventsSizeMaximum)
	{

	}

	/**
	 * A new base event sets every loss point back to NaN for the coming cycle; the intensity
	 * series keeps its values until they are overwritten.
	 */
	@Override
	public void handleBufferBaseEventAdded(MIBLMBuffer source, MIBLMClockEvent events)
	{
		double[] xs = new double[delays.length];
		double[] ys = new double[delays.length];

		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = delays[i] / 1000.;
			ys[i] = Double.NaN;
		}

		this.dataSet.set(xs, ys);
	}

	public MIBLMBuffer getBuffer()
	{
		return buffer;
	}

	/**
	 * Registers this chart as a listener on the new buffer so that the buffer's callbacks reach
	 * it.
	 */
	public void setBuffer(MIBLMBuffer buffer)
	{
		this.buffer = buffer;
		this.buffer.addBufferListener(this);
	}

	public Integer[] getDelays()
	{
		return delays;
	}

	/**
	 * Unlike the constructor, this neither sorts the array nor rebuilds the series. The caller
	 * must pass ascending delays, as many as before, for the index lookups to stay in step with
	 * the points.
	 */
	public void setDelays(Integer[] delays)
	{
		this.delays = delays;
		this.getXAxis().setRange(delays[0] / 1000., delays[delays.length - 1] / 1000.);
		this.getXAxis().setVisibleRange(delays[0] / 1000., delays[delays.length - 1] / 1000.);
	}
}
