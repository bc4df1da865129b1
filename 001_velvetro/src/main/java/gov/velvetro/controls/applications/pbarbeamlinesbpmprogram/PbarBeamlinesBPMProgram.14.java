package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.JTextArea;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Control-system frame that receives readings and charts beam positions for the horizontal and
 * vertical planes, either against BPM location (meters or phase advance) or as one category per
 * named BPM.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements
		ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {
	
	private javax.swing.JRadioButton position;
	private javax.swing.JRadioButton positionMeters, positionPhase;
	private javax.swing.JRadioButton positionCategory;
	private javax.swing.JRadioButton viewBothPlanes, viewHoriz, viewVert;
	
	/**
	 * Shared by all instances and null until assigned. The category branches read it, so it must
	 * be set before they run.
	 */
	private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;
	
	private double[] allRmsValues = null;
	private double[] recalledRecord1RmsValues = null;
	private int[] horizontalIndexes = null;
	private int[] verticalIndexes = null;
	
	/**
	 * Row 0 holds the average position of each detector in plane order; only that row is read when
	 * drawing the RMS band.
	 */
	private double[][] horizontalPositionValues = null;
	private double[][] verticalPositionValues = null;
	private double[][] horizontalCategoryRmsData = null;
	private double[][] verticalCategoryRmsData = null;
	
	private DefaultStatisticalCategoryDataset horizontalDataSetRMS = new DefaultStatisticalCategoryDataset();
	private DefaultStatisticalCategoryDataset verticalDataSetRMS = new DefaultStatisticalCategoryDataset();
	
	private org.jfree.chart.plot.CombinedDomainCategoryPlot overlaidVerticalCategoryPlotHorizontal = null;
	private org.jfree.chart.plot.CombinedDomainCategoryPlot overlaidVerticalCategoryPlotVertical = null;
	private org.jfree.chart.plot.CategoryPlot positionValuesHorizontal = null;
	private org.jfree.chart.plot.CategoryPlot positionValuesVertical = null;
	private JFreeChart horizontalBPMPositionMeters = null;
	private JFreeChart horizontalBPMPositionPhaseAdvance = null;
	private JFreeChart verticalBPMPositionMeters = null;
	private JFreeChart verticalBPMPositionPhaseAdvance = null;
	
	private CombinedDomainXYPlot horizontalOverlaidXYPlot = null;
	private CombinedDomainXYPlot verticalOverlaidXYPlot = null;
	private XYPlot horizontalPositionsXYPlot = null;
	private XYPlot verticalPositionsXYPlot = null;
	
	private XYSeries[] horizontalPositionsRMS = null;
	private XYSeries[] verticalPositionsRMS = null;
	
	private XYSeriesCollection horizontalBPMPositionXYDataCollection = null;
	private XYSeriesCollection verticalBPMPositionXYDataCollection = null;
	
	private double[] horizontalBPMLocationsInMeters = null;
	private double[] horizontalBPMLocationsInPhaseAdvance = null;
	private double[] verticalBPMLocationsInMeters = null;
	private double[] verticalBPMLocationsInPhaseAdvance = null;
	
	private JTextArea horizontalBpmDataText = null;
	private JTextArea verticalBpmDataText = null;
	
	/**
	 * Detector counts per plane. They bound every loop in the RMS overlay, so with the default of
	 * 0 those loops do nothing. The index arrays, location arrays and RMS series arrays must each
	 * hold at least this many entries.
	 */
	public static int HORZ_BPM_DETECTORS = 0;
	public static int VERT_BPM_DETECTORS = 0;
	
	// Overlays the recalled RMS band (average -/+ RMS) on the beam position plots of the selected planes
	private void displayRmsBPMPosition(){
		
		// The same status line goes to the frame status area, the published messages and standard
		// output.
		displaySomeStatus("Time: " + timeStamper() + " displayRmsBPMPosition()");
		publishMessage("Time: " + timeStamper() + " displayRmsBPMPosition()");
		System.out.println("Time: " + timeStamper() + " displayRmsBPMPosition()");
		
		// The two outer branches differ only in positionCategory, so at most one of them runs.
		// When position is not selected, the method only logs.
		if(position.isSelected() && !positionCategory.isSelected()){
			
			// The single-plane branches require viewBothPlanes to be off, so the both-planes
			// branch is the only one that draws both planes in one call.
			if(viewHoriz.isSelected() && !viewBothPlanes.isSelected()){
			
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
    			
					// horizontalIndexes maps plane-local detector i to its slot in the all-plane
					// arrays, so both RMS arrays must be at least as long as the largest index it
					// holds. Copying the recalled value into allRmsValues means later readers of
					// allRmsValues see the recalled RMS.
					allRmsValues[horizontalIndexes[i]] = recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						// Each RMS series is a vertical segment: two points at the same x, from
						// the average minus the RMS to the average plus the RMS. With an average
						// of 1.5 and an RMS of 0.2, the segment runs from 1.3 to 1.7.
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
					// When neither x-axis button is selected, the series is still added, with no
					// points.
					if(positionPhase.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
		  			// Series are only appended here, never removed, so every call adds
		  			// HORZ_BPM_DETECTORS more segments to the collection.
		  			horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsRMS[i]);
		  			int count = horizontalBPMPositionXYDataCollection.getSeriesCount();
		  			horizontalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
		  			horizontalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
		  			// FORWARD draws series in index order, so the appended RMS segments are drawn
		  			// over the series that precede them.
		  			horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
    		
				horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					// Blocks the calling thread for 250 ms. An interruption is caught and ignored,
					// and the method carries on.
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				// The old legend and subtitles are cleared before addLegend below, so the chart
				// carries only the legend built in this call.
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				// Fixed legend items replace the automatic legend, which would otherwise list one
				// unnamed entry per RMS segment. Red stands for the averages and green for the RMS
				// band.
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				horizontalOverlaidXYPlot.setFixedLegendItems(collection);
				// The legend is built from the combined plot because that is where the fixed items
				// were set. The same LegendTitle is added to each selected chart.
				LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			if(viewVert.isSelected() && !viewBothPlanes.isSelected()){
			
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
  			
					allRmsValues[verticalIndexes[i]] = recalledRecord1RmsValues[verticalIndexes[i]];
					verticalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
				
					if(positionPhase.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
					verticalBPMPositionXYDataCollection.addSeries(verticalPositionsRMS[i]);
					
					int count = verticalBPMPositionXYDataCollection.getSeriesCount();
					verticalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
					verticalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
	
					verticalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
				verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.removeLegend();
					verticalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.removeLegend();
					verticalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				verticalOverlaidXYPlot.setFixedLegendItems(collection);
				LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(lt);
				}
	  		}
			
			// Both planes: the horizontal steps and then the vertical steps run in turn, each with
			// its own legend.
			if(viewBothPlanes.isSelected()){
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
	    			
					allRmsValues[horizontalIndexes[i]] = recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
					if(positionPhase.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
		  			horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsRMS[i]);
		  			int count = horizontalBPMPositionXYDataCollection.getSeriesCount();
		  			horizontalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
		  			horizontalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
		  			horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
	    		
				horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] horzLegendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection horzCollection = new LegendItemCollection();
				
				LegendItem horzItem = new LegendItem (horzLegendNames[0], horzLegendNames[0], horzLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horzItem = new LegendItem(horzLegendNames[1], horzLegendNames[1], horzLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horizontalOverlaidXYPlot.setFixedLegendItems(horzCollection);
				LegendTitle horzLt = new LegendTitle(horizontalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(horzLt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(horzLt);
				}
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] = recalledRecord1RmsValues[verticalIndexes[i]];
					verticalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
				
					if(positionPhase.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
					verticalBPMPositionXYDataCollection.addSeries(verticalPositionsRMS[i]);
					
					int count = verticalBPMPositionXYDataCollection.getSeriesCount();
					verticalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
					verticalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
	
					verticalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
				verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] vertLegendNames = {"Beam Positions Average", "Beam Positions RMS"};

				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.removeLegend();
					verticalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.removeLegend();
					verticalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection vertCollection = new LegendItemCollection();
				
				LegendItem vertItem = new LegendItem (vertLegendNames[0], vertLegendNames[0], vertLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				vertItem = new LegendItem(vertLegendNames[1], vertLegendNames[1], vertLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				verticalOverlaidXYPlot.setFixedLegendItems(vertCollection);
				LegendTitle vertLt = new LegendTitle(verticalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(vertLt);
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(vertLt);
				}
	  		}
		}
		
		if(position.isSelected() && positionCategory.isSelected()){
			
			if(viewHoriz.isSelected() && !viewBothPlanes.isSelected()){
				
				// Row 0 holds the lower bound (average minus RMS) and row 1 the upper bound for
				// each detector. A new array is built on every call.
				horizontalCategoryRmsData = new double[2][HORZ_BPM_DETECTORS];
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
		  			
					allRmsValues[horizontalIndexes[i]] =  recalledRecord1RmsValues[horizontalIndexes[i]];
				
					horizontalCategoryRmsData[0][i] = horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalCategoryRmsData[1][i] = horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]];
				}
					
				String[] categories = new String[HORZ_BPM_DETECTORS];
				
				// Names are matched to detectors by position i, so the returned array must hold at
				// least HORZ_BPM_DETECTORS names, in the same order as horizontalIndexes.
				categories = pbarBeamlinesBPMNames.getHorizontalBPMs();
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
					// Each detector gets two rows, "-RMS" and "+RMS", in the column named after
					// it, with a standard deviation of 0. Adding the same row and column keys
					// again overwrites the value, so repeated calls keep one pair per detector.
					horizontalDataSetRMS.add(horizontalCategoryRmsData[0][i], 0.0, "-RMS", categories[i]);
					horizontalDataSetRMS.add(horizontalCategoryRmsData[1][i], 0.0, "+RMS", categories[i]);
				}
				
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				// The RMS band goes into dataset slot 1 with its own renderer; slot 0 is left as
				// it is.
				positionValuesHorizontal.setDataset(1, horizontalDataSetRMS);
				positionValuesHorizontal.setRenderer(1, rmsRenderer);
				// FORWARD renders dataset 0 first, so the RMS markers in slot 1 are drawn on top
				// of it.
				positionValuesHorizontal.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
		
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(collection);
				
				LegendTitle lt = new LegendTitle(overlaidVerticalCategoryPlotHorizontal);
				// Category charts put the legend at the bottom inside a line border; the XY
				// legends keep the default placement.
				lt.setPosition(RectangleEdge.BOTTOM);
				lt.setFrame(new LineBorder());
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			if(viewVert.isSelected() && !viewBothPlanes.isSelected()){
				verticalCategoryRmsData = new double[2][VERT_BPM_DETECTORS];
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] =  recalledRecord1RmsValues[verticalIndexes[i]];
					
					verticalCategoryRmsData[0][i] = verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]];
					verticalCategoryRmsData[1][i] = verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]];
				}
						
				String[] categories1 = new String[VERT_BPM_DETECTORS];
				
				categories1 = pbarBeamlinesBPMNames.getVerticalBPMs();
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
					verticalDataSetRMS.add(verticalCategoryRmsData[0][i], 0.0, "-RMS", categories1[i]);
					verticalDataSetRMS.add(verticalCategoryRmsData[1][i], 0.0, "+RMS", categories1[i]);
				}
						
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesVertical.setDataset(1,verticalDataSetRMS);
				positionValuesVertical.setRenderer(1, rmsRenderer);
				positionValuesVertical.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				overlaidVerticalCategoryPlotVertical.setFixedLegendItems(collection);
				LegendTitle lt = new LegendTitle(overlaidVerticalCategoryPlotVertical);
				lt.setPosition(RectangleEdge.BOTTOM);
				lt.setFrame(new LineBorder());
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			// Both planes in category mode: horizontal first, then vertical, each with its own
			// dataset slot 1, renderer and legend.
			if(viewBothPlanes.isSelected()){
				
				horizontalCategoryRmsData = new double[2][HORZ_BPM_DETECTORS];
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
		  			
					allRmsValues[horizontalIndexes[i]] =  recalledRecord1RmsValues[horizontalIndexes[i]];
				
					horizontalCategoryRmsData[0][i] = horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalCategoryRmsData[1][i] = horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]];
				}
					
				String[] categories = new String[HORZ_BPM_DETECTORS];
				
				categories = pbarBeamlinesBPMNames.getHorizontalBPMs();
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
					horizontalDataSetRMS.add(horizontalCategoryRmsData[0][i], 0.0, "-RMS", categories[i]);
					horizontalDataSetRMS.add(horizontalCategoryRmsData[1][i], 0.0, "+RMS", categories[i]);
				}
				
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesHorizontal.setDataset(1, horizontalDataSetRMS);
				positionValuesHorizontal.setRenderer(1, rmsRenderer);
				positionValuesHorizontal.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
		
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection horzCollection = new LegendItemCollection();
				
				LegendItem horzItem = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horzItem = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(horzCollection);
				
				LegendTitle horzLt = new LegendTitle(overlaidVerticalCategoryPlotHorizontal);
				horzLt.setPosition(RectangleEdge.BOTTOM);
				horzLt.setFrame(new LineBorder());
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(horzLt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(horzLt);
				}
				
				verticalCategoryRmsData = new double[2][VERT_BPM_DETECTORS];
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] =  recalledRecord1RmsValues[verticalIndexes[i]];
					
					verticalCategoryRmsData[0][i] = verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]];
					verticalCategoryRmsData[1][i] = verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]];
				}
						
				String[] vertCategories = new String[VERT_BPM_DETECTORS];
				
				vertCategories = pbarBeamlinesBPMNames.getVerticalBPMs();
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
					verticalDataSetRMS.add(verticalCategoryRmsData[0][i], 0.0, "-RMS", vertCategories[i]);
					verticalDataSetRMS.add(verticalCategoryRmsData[1][i], 0.0, "+RMS", vertCategories[i]);
				}
						
				MyMinMaxCategoryRenderer vertRmsRenderer;
				
				vertRmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesVertical.setDataset(1, verticalDataSetRMS);
				positionValuesVertical.setRenderer(1, vertRmsRenderer);
				positionValuesVertical.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] vertLegendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				LegendItemCollection vertCollection = new LegendItemCollection();
				
				LegendItem vertItem = new LegendItem (vertLegendNames[0], vertLegendNames[0], vertLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				vertItem = new LegendItem(vertLegendNames[1], vertLegendNames[1], vertLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				overlaidVerticalCategoryPlotVertical.setFixedLegendItems(vertCollection);
				LegendTitle vertLt = new LegendTitle(overlaidVerticalCategoryPlotVertical);
				vertLt.setPosition(RectangleEdge.BOTTOM);
				vertLt.setFrame(new LineBorder());
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(vertLt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(vertLt);
				}
			}
		}
	}
}
