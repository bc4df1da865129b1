/*
 * Draws one bar per loss monitor for a single buffer event, with annotations above the plot for
 * the event, its date, intensity and loss sum. It listens to an MIBLMBuffer: an index change
 * redraws all bars from the stored event, while live notifications update one bar, the intensity
 * or the loss sum as they arrive. Bars whose loss is at or above the Y axis maximum get a red
 * rendering hint and the rest get green, and negative losses are drawn as zero. Title and value
 * annotations stay hidden until setEvent first runs.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.ChartDecoration;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.UIManager;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * @class MIBLMEventLossesBarChart
 * Event losses bar chart class
 *
 */

public class MIBLMEventLossesBarChart extends Chart implements MIBLMBufferListener {
	/**
	 * Event annotation
	 */
	private ChartAnnotation chartEventAnnotation;
	/**
	 * Date annotation
	 */
	private ChartAnnotation chartDateAnnotation;
	/**
	 * Intensity annotation 
	 */
	private ChartAnnotation chartIntensityAnnotation;
	/**
	 * Events buffer
	 */
	private MIBLMBuffer buffer;
	/**
	 * Loss sum annotation
	 */
	private ChartAnnotation chartLossSumAnnotation;

	/**
	 * Data set ..   
	 */
	private DefaultDataSet dataSet;
	/**
	 * High loss rendering hint
	 */
	private DefaultRenderingHint highLossRenderingHint;
	/**
	 * Normal loss rendering hint
	 */
	private DefaultRenderingHint normalLossRenderingHint;

	
	/**
	 * Retrieve events buffer
	 * 
	 * @return MIBLMBuffer events
	 */
	public MIBLMBuffer getBuffer() {
		return this.buffer;
	}
	
	/**
	 * Set events buffer
	 * 
	 * @param buffer
	 */
	public void setBuffer(MIBLMBuffer buffer) { 
		// Registers this chart with the new buffer, and handleBufferEventIndexChanged reads
		// events, losses and intensity from this field.
		this.buffer = buffer;
		this.buffer.addBufferListener(this);
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param minLoss
	 * @param maxLoss
	 * @param stretch
	 * @param buffer
	 */
	public MIBLMEventLossesBarChart(double minLoss, double maxLoss, boolean stretch, MIBLMBuffer buffer) {
		// minLoss and maxLoss fix the Y range, which also sets the red threshold, since setLoss
		// and setLosses compare against the Y axis maximum. When stretch is true, the Y scale
		// becomes base-10 logarithmic as the last step.
		super();
		this.buffer = buffer; 
		// Register buffer listener. 
		this.buffer.addBufferListener(this);
		// Create data set ..
		// Initialize dataset to zero
		double[] xValues = new double[Miblms.MI_BLM_COUNT];
		double[] yValues = new double[Miblms.MI_BLM_COUNT];
		for(int i = 0; i < Miblms.MI_BLM_COUNT; i++) {
			xValues[i] = i;
			yValues[i] = 0D;
		}
		// The data set holds MI_BLM_COUNT points, one per monitor, all starting at zero. setLosses
		// and setLoss later write point i at X value i.
		this.dataSet = new DefaultDataSet("",yValues);
		// Create bar renderer 
		BarChartRenderer renderer = new BarChartRenderer();
		renderer.setDataSet(this.dataSet);
		this.addRenderer(renderer);
		// Chart data pick interactor ....
		DataPickerInteractor interactor = new DataPickerInteractor();
		interactor.setDisplayDataSetName(false);
		interactor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),100));
		this.addInteractor(interactor);
		// Chart zoom interactor
		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep(0);
		zoomInteractor.setXZoomAllowed(true);
		zoomInteractor.setYZoomAllowed(true);
		this.addInteractor(zoomInteractor);
		// Create annotations using graphic element ...
		// Event
		ChartAnnotation eventTitle = new ChartAnnotation("Event",10,5,false);
		eventTitle.getLabelRenderer().setForeground(Color.DARK_GRAY);
		eventTitle.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		// Titles start hidden; setEvent makes every decoration visible, these titles included.
		eventTitle.setVisible(false);	
		this.addDecoration(eventTitle);
		// Each value annotation starts 5 pixels right of its title, measured with this component's
		// font. Example: if "Event" measures 30 pixels, the value goes at 10 + 30 + 5 = 45. The
		// titles sit at fixed x positions of 10, 120, 300 and 415.
		this.chartEventAnnotation = new ChartAnnotation("",(int)10 + this.getFontMetrics(this.getFont()).stringWidth("Event") + 5,6,false);
		this.chartEventAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		this.chartEventAnnotation.getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.chartEventAnnotation.setVisible(false);		
		this.addDecoration(this.chartEventAnnotation);
		// Date ...
		ChartAnnotation dateTitle = new ChartAnnotation("Date",120,5,false);
		dateTitle.getLabelRenderer().setForeground(Color.DARK_GRAY);
		dateTitle.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		dateTitle.setVisible(false);	
		this.addDecoration(dateTitle);
		this.chartDateAnnotation = new ChartAnnotation("",(int)120 + this.getFontMetrics(this.getFont()).stringWidth("Date") + 5,6,false);
		this.chartDateAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		this.chartDateAnnotation.getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.chartDateAnnotation.setVisible(false);		
		this.addDecoration(this.chartDateAnnotation);
		// Intensity		
		ChartAnnotation intensityTitle = new ChartAnnotation("Intensity",300,5,false);
		intensityTitle.getLabelRenderer().setForeground(Color.DARK_GRAY);
		intensityTitle.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		intensityTitle.setVisible(false);	
		this.addDecoration(intensityTitle);
		this.chartIntensityAnnotation = new ChartAnnotation("",(int)300 + this.getFontMetrics(this.getFont()).stringWidth("Intensity") + 5,6,false);
		this.chartIntensityAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		this.chartIntensityAnnotation.getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.chartIntensityAnnotation.setVisible(false);		
		this.addDecoration(this.chartIntensityAnnotation);
		// Loss sum
		ChartAnnotation lossSumTitle = new ChartAnnotation("Loss Sum",415,5,false);
		lossSumTitle.getLabelRenderer().setForeground(Color.DARK_GRAY);
		lossSumTitle.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		lossSumTitle.setVisible(false);	
		this.addDecoration(lossSumTitle);
		this.chartLossSumAnnotation = new ChartAnnotation("",(int)415 + this.getFontMetrics(this.getFont()).stringWidth("Loss Sum") + 5,6,false);
		this.chartLossSumAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),0));
		this.chartLossSumAnnotation.getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.chartLossSumAnnotation.setVisible(false);		
		this.addDecoration(this.chartLossSumAnnotation);
		// Graphic flags
		this.getArea().setMargins(new Insets(10,60,50,10));
		this.getYScale().setTitle("Rad");
		this.getYScale().getLabelRenderer().setTextAlignment(2);
		this.getYGrid().setVisible(false);
		this.getYAxis().setRange(minLoss,maxLoss);
		this.getYAxis().setVisibleRange(minLoss,maxLoss);
		// The X range spans monitor indices 0 to MI_BLM_COUNT - 1, one unit per bar.
		this.getXAxis().setRange(0,Miblms.MI_BLM_COUNT - 1);
		this.getXAxis().setVisibleRange(0,Miblms.MI_BLM_COUNT - 1);
		this.getXScale().setTitle("Location");
		this.setDoubleBuffered(true);
		this.setAntiAliasingText(true);
		// Set color scheme
		this.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		this.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		this.getYScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		// Customization of steps definition ...
		MIBLMChartLocationsStepsDefinition definition = new MIBLMChartLocationsStepsDefinition(Miblms.MI_BLM_LOCATIONS);
		this.getXScale().setStepsDefinition(definition);
		// Define hinting 
		this.normalLossRenderingHint = new DefaultRenderingHint(new Style(Color.GREEN.darker(),Color.GREEN));
		this.highLossRenderingHint = new DefaultRenderingHint(new Style(Color.RED.darker(),Color.RED));
		// Set scale
		if(stretch) { this.getYScale().setLogarithmic(10D); }
	}

	/**
	 * Set event data
	 * 
	 * @param event
	 */
	public void setEvent(MIBLMClockEvent event) {
		// Make annotations visible
		ChartDecoration[] decorations = this.getDecorations();
		// Shows every decoration, titles and value annotations alike.
		for(ChartDecoration decoration : decorations) { decoration.setVisible(true); }
		// The clock event number is printed in hex and the delay in decimal, e.g. 0x2A and 500
		// give "E,2A,E,500".
		this.chartEventAnnotation.setText(String.format("E,%1$X,E,%2$d",event.getClockEventNumber(),event.getDelay()));
		// Formats the date as year-month-day hour:minute:second.milliseconds through %t
		// conversions, so getDate must return a type those conversions accept.
		this.chartDateAnnotation.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL",event.getDate()));
	    this.dataSet.setName(event.toString());
		
	}

	/**
	 * Format and raise intensity
	 * 
	 * @param intensity
	 */
	public void setIntensity(Double intensity) {
		// Prints two decimals followed by " E12", e.g. 3.456 shows "3.46 E12". A null value prints
		// "null E12".
		this.chartIntensityAnnotation.setText(String.format("%1$.2f E12",intensity));
	}

	/**
	 * Format and raise loss sum
	 * 
	 * @param lossSum
	 */
	public void setLossSum(Double lossSum) {
		// Prints two decimals followed by " Rad", e.g. 12.345 shows "12.35 Rad".
		this.chartLossSumAnnotation.setText(String.format("%1$.2f Rad",lossSum));
	}

	/**
	 * Set losses data
	 *  
	 * @param losses
	 */
	public void setLosses(Double[] losses) {
		// Make sure ...
		if(losses != null) {
		   // Raise dataset 
		   this.dataSet.setAdjusting(true);
		   // Raise losses ... 
		   for(int i = 0; i < losses.length; i++) {
			   // A null array does nothing, and null entries are skipped, so their bars keep their
			   // previous value and hint.
			   try { 
				   if(losses[i] != null) {
					   // The hint is chosen from the raw loss before clamping. Example: with Y max
					   // 10, a loss of 12 is red and stored as 12, while -0.5 is green and stored
					   // as 0.
					   this.getRenderer(0).setRenderingHint(this.dataSet, i, losses[i] >= this.getYAxis().getMax() ? this.highLossRenderingHint : this.normalLossRenderingHint);
					   this.dataSet.set(i, i, Math.max(0D,losses[i])); 
					}
			   } catch(Exception xca) { 
				   // Prints the index and data count, then the loop goes on, so a failure at one
				   // index does not stop the remaining bars.
				   System.out.println(i + " " + this.dataSet.getDataCount());
				   xca.printStackTrace();
			   }
		   }
		   this.dataSet.setAdjusting(false);
		   // One notification over all points redraws the bars after every write is done.
		   this.dataSet.fireDataChanged(0, this.dataSet.getDataCount() - 1);
		}
	}
	
	/**
	 * Set specified loss at location
	 * 
	 * @param index
	 * @param loss
	 */
	public void setLoss(int index, Double loss) {
		// Apply default style
		if(loss >= this.getYAxis().getMax()) {
			 // loss must be non-null because the comparison unboxes it. A value at or above the
			 // current Y axis maximum gets the red hint.
			 this.getRenderer(0).setRenderingHint(this.dataSet, index,this.highLossRenderingHint);
		} else {
			 this.getRenderer(0).setRenderingHint(this.dataSet, index,this.normalLossRenderingHint);
		}
		// Set data 
		this.dataSet.set(index, index, Math.max(0D,loss));
	}

	@Override
	public void handleBufferEventIndexChanged(MIBLMBuffer aBuffer, Integer index) {
		// Reads from the buffer field, not from aBuffer. Updates the event annotations, all bars
		// and the intensity; the loss sum changes only in handleBufferLossesAdded.
		MIBLMClockEvent event = this.buffer.getEvent(index);
		this.setEvent(event);
		this.setLosses(this.buffer.getLosses(event));
		this.setIntensity(this.buffer.getIntensity(event));
	}

	@Override
	public void handleBufferEventAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event) {
		
	}

	@Override
	public void handleBufferLossAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double loss, Integer index) {
		// Each live loss also refreshes the event annotations, and the value is clamped to zero
		// before setLoss sees it.
		this.setEvent(event);
		this.setLoss(index,Math.max(0D,loss));
	}

	@Override
	public void handleBufferLossesAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double[] losses) {
		// Create loss sum ...
		SummaryStatistics statistics = new SummaryStatistics();
		// Sums the non-null losses after raising negatives to zero, e.g. {1.5, -0.2, null, 2.0}
		// gives 3.5. The losses array itself must be non-null for the loop.
		for(Double loss : losses) { if(loss != null) { statistics.addValue(Math.max(0D,loss)); } }
		this.setLossSum(statistics.getSum());
	}

	@Override
	public void handleBufferIntensityAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double intensity) {
		// Live intensity also refreshes the event annotations before updating the intensity text.
		this.setEvent(event);
		this.setIntensity(intensity);
	}

	@Override
	public void handleBufferCleared(MIBLMBuffer aBuffer) {
		
	}

	@Override
	public void handleBufferEventsSizeMaximumChanged(MIBLMBuffer aBuffer, Integer size) {
		
	}

	@Override
	public void handleBufferBaseEventAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event) {
		
	}
	

	@Override
	public void handleBufferSuperCycleTimeAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double superCycleTime) {
		
	}
}
