/*
 * Plots losses over time as a scatter chart with two series, LMSUM losses and LXSUM averages, both
 * using epoch milliseconds on x. The two data sets share one data source on one renderer, so their
 * order there sets their style index. addLoss appends a loss and, when it lands past the visible
 * window, slides the window forward by a tenth of its length and drops points that fell off the
 * left. addLossAverage only appends, and setLosses reloads the LMSUM series in one batch.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.UIManager;

public class MIBLMLossesLineChart extends Chart {
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// VARIABLES
	/////////////////////////////////////////////////////////////////////////////////////////////
	private ChartAnnotation 				chartEventAnnotation, chartDateAnnotation, chartIntensityAnnotation, chartLossSumAnnotation;
	/**
	 * dataSet holds the LMSUM losses and averageDataSet the LXSUM averages; both keep x in
	 * milliseconds.
	 */
	private DefaultDataSet 					dataSet, averageDataSet;
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @param yMin
	 * @param yMax
	 * @param xMin
	 * @param xMax
	 * @param logarithmic
	 */
	public MIBLMLossesLineChart(Double yMin, Double yMax, Date xMin, Date xMax,
			Boolean logarithmic) {
		//Data		
		dataSet = new DefaultDataSet("LMSUM");
		averageDataSet  = new DefaultDataSet("LXSUM");
		
		ScatterChartRenderer signalRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
		signalRenderer.setDataSource(new DefaultDataSource());
		signalRenderer.getDataSource().addDataSet(dataSet);
		signalRenderer.getDataSource().addDataSet(averageDataSet);
		
		// Styles follow the order of addDataSet: index 0 (losses) is blue and index 1 (averages)
		// is green.
		signalRenderer.setStyle(0, new Style(new Color(0, 134, 198).darker(),
														new Color(0, 134, 198)));
		signalRenderer.setStyle(1, new Style(Color.GREEN.darker(),
				Color.GREEN));
		this.addRenderer(signalRenderer);
		
		//Tooltip for data
		DataPickerInteractor tooltipInteractor = new DataPickerInteractor();
			tooltipInteractor.setDisplayDataSetName(false);
			tooltipInteractor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
																							 Color.WHITE.getGreen(),
																							 Color.white.getBlue(),
																							 100));
		this.addInteractor(tooltipInteractor);	

		//Zoom
		ZoomInteractor zoomInteractor = new ZoomInteractor();
			// Zooms apply at once and cannot go outside the axis range. The left button zooms in,
			// the middle button zooms out and the right button returns to the origin.
			zoomInteractor.setAnimationStep(0);
			zoomInteractor.setOutOfRangeZoomAllowed(false);
			zoomInteractor.setZoomInMouseButton(MouseEvent.BUTTON1);
			zoomInteractor.setZoomOutMouseButton(MouseEvent.BUTTON2);
			zoomInteractor.setZoomOriginMouseButton(MouseEvent.BUTTON3);
			zoomInteractor.setZoomOriginMouseMask(MouseEvent.BUTTON3_DOWN_MASK);
		this.addInteractor(zoomInteractor);	
		
		// Data indicator
		DataIndicator xIndicator = new DataIndicator(2,
				0.75, "");
		xIndicator.setTextLocation(0.0);
		xIndicator.setStyle(new Style(new BasicStroke(1.0F,
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F,
				new float[] { 5.0F, 5.0F }, 5.0F), Color.GRAY, Color.GRAY));
		this.addDecoration(xIndicator);
		
		//Chart Annotation "Event"
		ChartAnnotation chartAnnotation = new ChartAnnotation("Event",10, 5, false);
			chartAnnotation.getLabelRenderer().setForeground(Color.DARK_GRAY);
			chartAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
																               Color.WHITE.getGreen(),
																               Color.white.getBlue(),
																               0));
		chartAnnotation.setVisible(false);
		this.addDecoration(chartAnnotation);
		
		//Chart Annotation for the actual Event
		chartEventAnnotation = new ChartAnnotation("", 10+getFontMetrics(getFont()).stringWidth("Event")+5, 6, false);
		chartEventAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
								  															 Color.WHITE.getGreen(),
								  															 Color.white.getBlue(),
								  															 0));

		Font font = new Font("Arial", Font.PLAIN, 12);
		chartEventAnnotation.getLabelRenderer().setFont(font);
		chartEventAnnotation.setVisible(false);
		this.addDecoration(chartEventAnnotation);
		
		//Chart Annotation "Date"
		ChartAnnotation chartAnnotationDate = new ChartAnnotation("Date",120, 5, false);
			chartAnnotationDate.getLabelRenderer().setForeground(Color.DARK_GRAY);
			chartAnnotationDate.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
					Color.WHITE.getGreen(),
					Color.white.getBlue(),
					0));
		chartAnnotationDate.setVisible(false);
		this.addDecoration(chartAnnotationDate);
		
		//Chart Annotation for the actual "Date"
		chartDateAnnotation = new ChartAnnotation("", 120+getFontMetrics(getFont()).stringWidth("Date")+5, 6, false);
		chartDateAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
				Color.WHITE.getGreen(),
				Color.white.getBlue(),
				0));
		chartDateAnnotation.getLabelRenderer().setFont(font);
		chartDateAnnotation.setVisible(false);
		this.addDecoration(chartDateAnnotation);
		
		//Size and margins
		this.getArea().setMargins(new Insets(10, 60, 50, 15)); //top,left, bottom,right
		
		//Y axis: Rad
		getYScale().setTitle("Rad");
		getYScale().getLabelRenderer().setTextAlignment(2);
		getYGrid().setVisible(false);
		// Both the range and the visible range are fixed to yMin..yMax. With the base-10 log scale
		// set at the end, yMin must be above zero.
		getYAxis().setRange(yMin, yMax);
		getYAxis().setVisibleRange(yMin, yMax);
		
		//X axis: Time
		getXAxis().setRange(xMin.getTime(), xMax.getTime());
		getXAxis().setVisibleRange(getXAxis().getRange());
		getXScale().setTitle("Time");
		
		//Chart
	    //Buffering
		this.setDoubleBuffered(true);		
		//use anti aliasing for text drawing
		this.setAntiAliasingText(true);

		//Color management
		getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		
		font = new Font("Arial", Font.BOLD, 12);
		getXScale().getLabelRenderer().setFont(font);
		getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		
		font = new Font("Arial", Font.BOLD, 12);
		getYScale().getLabelRenderer().setFont(font);
		
		//Abscissa steps: Time
		TimeStepsDefinition timeStepDefinition = new TimeStepsDefinition();
		// Time-based step definitions for the x scale match the millisecond x values.
		getXScale().setStepsDefinition(timeStepDefinition);
		
		//Logarithmic
		if (logarithmic)
			this.getYScale().setLogarithmic(10);			
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// DATA MANAGEMENT
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void addLoss(Date lossTime, Double lossAmount) {
		// The point is stored before the range check, even if it lies outside the view.
		dataSet.add(lossTime.getTime(), lossAmount);
		// Scroll the time axis forward when a point falls past the visible range
		if (lossTime.getTime() > getXAxis().getVisibleRange().getMax()) {
			// Adjusting mode holds back change events while the range shifts and both sets are
			// trimmed.
			dataSet.setAdjusting(true);
			averageDataSet.setAdjusting(true);
			// Shifts by 10% of the range length: a range of 0..1000 ms with a loss at 1005 becomes
			// 100..1100, and points below 100 are trimmed. There is one shift per call, so a loss
			// more than a tenth past the edge stays outside the view until later calls move the
			// window further.
			getXAxis().setRange(getXAxis().getRange().getMin() + getXAxis().getRange().getLength() * .1,
					getXAxis().getRange().getMax() + getXAxis().getRange().getLength() * .1);
			getXAxis().setVisibleRange(getXAxis().getRange());
			// Trims leading points that now lie left of the new minimum. The loop scans from the
			// end and stops at the last such point, for each set separately.
			for (int i = dataSet.getDataCount() - 1; i >= 0; i--) {
				// Relies on x rising with index, so every point before i is also below the
				// minimum.
				if (dataSet.getX(i) < getXAxis().getRange().getMin()) {
					dataSet.remove(0, i + 1);
					break;
				}
			}
			// Averages are trimmed only here, when addLoss shifts the window.
			for (int i = averageDataSet.getDataCount() - 1; i >= 0; i--) {
				if (averageDataSet.getX(i) < getXAxis().getRange().getMin()) {
					averageDataSet.remove(0, i + 1);
					break;
				}
			}
			dataSet.setAdjusting(false);
			averageDataSet.setAdjusting(false);
		}
	}
	
	/**
	 * Appends without moving the x range or trimming.
	 */
	public void addLossAverage(Date lossTime, Double lossAmount) {
		averageDataSet.add(lossTime.getTime(), lossAmount);
	}
	
	
	/**
	 * Reloads only the LMSUM series and leaves the averages and the x range unchanged. Change
	 * events are held back during the reload, one change event follows, and pairs beyond the
	 * shorter array are ignored.
	 */
	public void setLosses(Date[] lossTime, Double[] lossAmount) {
		dataSet.setAdjusting(true);
		dataSet.clear();
		for (int i = 0; i < lossTime.length && i < lossAmount.length; i++)
			dataSet.add(lossTime[i].getTime(), lossAmount[i]);
		dataSet.setAdjusting(false);
		dataSet.fireDataChanged(0, dataSet.getDataCount() - 1);
	}
}
