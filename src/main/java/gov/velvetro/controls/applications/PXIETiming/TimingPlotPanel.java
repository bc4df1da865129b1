/*
 * Draws timing pulses as stacked on/off traces, with dashed vertical marker lines on a chart
 * inside a Swing panel. updatePlot clears the chart, finds the span covered by every pulse and
 * every displayed marker, and pads that span by 10% on each side. It then passes the start time
 * and sample step to the inner ChartPanel, which builds one 4000-sample boolean data set per pulse
 * and places the marker labels. The outer range field is shared state: updatePlot sets it before
 * createMarkers, and markerVertDeltas reads it to decide when labels sit close enough to stagger.
 */
package gov.velvetro.controls.applications.PXIETiming;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.BooleanDataSet;
import cern.jdve.data.BooleanDataSource;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.interactor.ZoomInteractor;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class TimingPlotPanel extends JPanel {

	/**
	 * Every trace is sampled at this many points across the padded time window.
	 */
	private final int NUMBER_OF_POINTS = 4000;
	private static final long serialVersionUID = 1L;
	private ChartPanel timerChart;
	/**
	 * Ends up holding the padded plot width, which the label spacing in markerVertDeltas scales
	 * from.
	 */
	private double range;
	
	public TimingPlotPanel() {
		initComponents();
	}

	/**
	 * names, pulseLengths and pulseOffsets are read by the same index, as are markerNames,
	 * markerPositions and markerDisplay. Worked example: pulses at offset 10 with length 5 and at
	 * offset 20 with length 10 give min 10 and max 30. The range is 20, so the window runs from 8
	 * to 32 and the step is 24/4000 = 0.006.
	 */
	public void updatePlot(String names[], double[] pulseLengths, double[] pulseOffsets, String markerNames[], double[] markerPositions, boolean[] markerDisplay) {		

		clearPlot();
		double minPos = 1.0e+10;
		double maxPos = -1.0e+10;
		double deltaTotalTime = 0.;
		double minStartTime = 0.;
		// Both the start and the end of each pulse can extend the span, so a negative length still
		// counts at its true end.
		for (int ii  = 0; ii < pulseLengths.length; ii++) {
			if (pulseOffsets[ii] <= minPos)
				minPos = pulseOffsets[ii];
			if (pulseOffsets[ii] >= maxPos)
				maxPos =  pulseOffsets[ii];
			if ((pulseOffsets[ii] + pulseLengths[ii]) <= minPos)
				minPos = pulseOffsets[ii] + pulseLengths[ii];
			if ((pulseOffsets[ii] + pulseLengths[ii]) >= maxPos)
				maxPos =  pulseOffsets[ii] + pulseLengths[ii];
		}
		   
		for (int ii = 0; ii < markerPositions.length; ii++) {
			// Hidden markers are left out of the span, so they cannot widen the plot.
			if (!markerDisplay[ii])
				continue;
			if (markerPositions[ii] <= minPos)
				minPos = markerPositions[ii];
			if (markerPositions[ii] >= maxPos)
				maxPos =  markerPositions[ii];
		}
		   
		range = maxPos - minPos;
		minStartTime = minPos - .10 * range;
		// Padding is never allowed to push the start below time 0.
		if (minStartTime < 0)
			minStartTime = 0;
		double maxEndTime = maxPos + .10 * range;
		deltaTotalTime = (maxEndTime - minStartTime)/NUMBER_OF_POINTS;

		// range is reassigned to the padded width before createMarkers runs, because the label
		// spacing must be measured against what is actually shown.
		range = maxEndTime - minStartTime;
		timerChart.createTraces(minStartTime, deltaTotalTime, names, pulseLengths, pulseOffsets);
   
		timerChart.createMarkers(markerNames, markerPositions, markerDisplay);

		timerChart.setXRange(minStartTime, maxEndTime);
		return;
	}
		
	 public void clearPlot() {
		 // Called at the start of every updatePlot, so the renderers and markers from an earlier
		 // plot do not pile up.
		 timerChart.clear();
	 }
	   
	private void initComponents() {
	   
		setLayout(new BorderLayout());
	   
		timerChart = new ChartPanel();
		add(timerChart, BorderLayout.CENTER);				
	}

	private class ChartPanel extends JPanel {
	        
		private static final long serialVersionUID = 1L;
		private Chart chart;
		private double deltaMarkerPos = .04;	// input Panel range widths per slot
		private double deltaMarkerVertPosition = .05;	// input Panel range widths per slot
		   
		public ChartPanel() {
			initComponent();                
		}
	        
		//  Clear the chart
		public void clear() {

			chart.rescale();
			chart.removeAllRenderers();
			chart.removeAllDecorations();
		}
	        
		//  Update the chart using the input parameters
		public void createTraces(double minStartTime, double deltaTotalTime, String names[], double[] pulseLengths, double[] pulseOffsets) {
   
			// One extra slot holds the trailing all-zero trace.
			BooleanDataSet dataSets[] = new BooleanDataSet[names.length + 1];
			int ii, transition;
			   
			// The data sets are filled in reverse, so names[0] lands in the last pulse slot and
			// the last name lands in slot 0.
			for ( transition = names.length - 1, ii = 0; ii < names.length; ii++, transition--)
				dataSets[transition] = createPulseDataSet(minStartTime, deltaTotalTime, names[ii], pulseLengths[ii], pulseOffsets[ii]);
	            
			// end in a zero edge
			dataSets[names.length] = createPulseDataSet(minStartTime, deltaTotalTime, "", -1000., 0);
	            
			final BooleanDataSource dataSource = new BooleanDataSource(dataSets);
			chart.setDataSource(dataSource);
			ChartRenderer renderer = chart.getRenderer( 0 );
 
	        // make the line thicker
	        for (int i = 0; i < names.length; i++) 
	        	renderer.getStyle(i).setStroke(new BasicStroke(3));
	        
	        // Add colors to line traces
	        for (int i = 0; i < names.length; i++) 
	        	renderer.getStyle(i).setStrokeColor(plotColors[i]);
		}
			
	   //  Update the chart using the input parameters
		public void createMarkers(String[] markerNames, double[] markerPositions, boolean[] markerDisplay) {

			// Must run after range has been set, because the offsets depend on range times
			// deltaMarkerPos.
			double deltaVertical[] = markerVertDeltas(markerPositions, markerDisplay);

			for (int ii = 0; ii < markerNames.length; ii++) {
				       
				if (!markerDisplay[ii])
					continue;

				DataIndicator vline;
				vline = new DataIndicator(1, markerPositions[ii], markerNames[ii]);
				// Labels sit at 0.9 of the vertical extent, shifted by the stagger offset, so a
				// stagger of 1 gives 0.95 and -1 gives 0.85.
				vline.setTextLocation(.9 + deltaVertical[ii]);
				vline.getLabelRenderer().setBackground(Color.white);
				vline.getLabelRenderer().setBorder(new LineBorder(markerColor));
				// A 3-pixel line, drawn in 5-on, 5-off dashes, in markerColor.
				vline.setStyle(new Style(new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f
								   , new float[] {5.0f, 5.0f}, 5.0f), markerColor, Color.black));
				chart.addDecoration(vline);
			}
		}
			
		public void setXRange(double start, double end) {
			chart.setXRange(start, end);
		}
			
	   private void initComponent() {
	   
		   setLayout(new BorderLayout());		   
		   setPreferredSize(new Dimension(900, 400));
	
	        	// Create Chart
		   chart = new Chart();
		   chart.setXScaleTitle("mSec");
	            
		   // Add interactors
		   ZoomInteractor zoomInt = new ZoomInteractor();
		   zoomInt.setAnimationStep( 0 );
		   chart.addInteractor( zoomInt );
		   chart.setRenderingType( 10 );
		   chart.getYScale().setCategory( true );		

		   chart.getYGrid().setMajorStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f
	                   , new float[] {5.0f, 5.0f}, 0.0f));
	            
		   add(chart, BorderLayout.CENTER);

	   }
	        
		   /**
		    * Creates pulse train to build a trace for a set of pulses on the display
		    * @param xStart	Start time of the pulse train
		    * @param delta  Time step of the pulse train
		    * @param name   Name of the trace
		    * @param length Length of the pulse
		    * @param start  Start time of the pulse
		    */
	        private BooleanDataSet createPulseDataSet(double xStart, double delta, String name, double length, double start) {
	           
	        	// Sample i lies at xStart + i*delta, and the value is 1 inside the closed window
	        	// [start, start+length]. Example: xStart 8, delta 0.006, start 10 and length 5
	        	// give 1 from about sample 334 through sample 1166.
	        	double[] xValues = new double[NUMBER_OF_POINTS];
	           double[] yValues = new double[NUMBER_OF_POINTS];
	           for (int ii = 0; ii < NUMBER_OF_POINTS; ii++) {
	        	   xValues[ii] = xStart + ii * delta;
	        	   if (xValues[ii] >= start && xValues[ii] <= (start + length))
	        		   yValues[ii] = 1;
	        	   else
	        		   yValues[ii] = 0;
	           }
	           return new BooleanDataSet( name, xValues, yValues);
	        }

	        /**
	         * Sort the deltas for placing the labels above and below the line
	         * to avoid label overlap
	         * @return vertical label offsets, indexed like the marker positions
	         */
	        private double[] markerVertDeltas(double markerPos[], boolean markerDisplays[]) {
	        	
	           // Returns one offset per marker, and offsets stay 0 for hidden or isolated markers.
	           int numParameters = markerPos.length;
	        	 
	           double deltaPositionsVertical[] = new double[numParameters];
	           Arrays.fill(deltaPositionsVertical, 0.0);
	           
	           ArrayList<SortItem> unsortedList = new ArrayList<SortItem>();
	        		   
	           ArrayList<SortItem> sortedList = new ArrayList<SortItem>();

	           // add the positions to the list
	           for (int ii = 0; ii < numParameters; ii++)
	        	   unsortedList.add(new SortItem(ii, markerPos[ii], markerDisplays[ii]));
	           
	           int sortedValue;
	           double value;
	           
	           // sort the positions
	           for (int ii = 0; ii < numParameters; ii++) {
	        	   sortedValue = -1;
	        	   value = 1.0e+10;
	        	   for (int jj = 0; jj < unsortedList.size(); jj++) {
	        		   SortItem sortItem = unsortedList.get(jj);
	        		   if (sortItem.position < value) {
	        			   sortedValue = jj;
	        			   value = sortItem.position;
	        		   }
	        	   }
	        	   sortedList.add(unsortedList.get(sortedValue));
	        	   unsortedList.remove(sortedValue);
	           }
	           
	           // Assign vertical offsets to adjacent labels - start at top axis
	           int markerIndex;
	           double stagger = 0;
	           double lastPos = -1e+10;
	           double deltaMarker = range * deltaMarkerPos;
	           for (int ii = 0; ii < sortedList.size(); ii++) { 
	        	   SortItem sortItem = sortedList.get(ii);
	        	   if (!sortItem.display)
	        		   continue;
	        	   // Each displayed marker that lies closer than deltaMarker to the previous
	        	   // displayed one steps the stagger through 1, -1, 0, and then 1 again. Example:
	        	   // with range 100 the threshold is 4. Markers at 10, 12, 13 and 30 get offsets
	        	   // 0, 0.05, -0.05 and 0.
	        	   if ((sortItem.position - lastPos) < deltaMarker) {			// stagger marker labels
	        		   stagger++;
	        		   if (stagger > 1)
	        			   stagger = -1;
	        		   markerIndex = sortItem.index;
	        		   deltaPositionsVertical[markerIndex] = stagger * deltaMarkerVertPosition;
	        	   }
	        	   else 
	        		   stagger = 0;
	        	   // lastPos is updated only for displayed markers, because hidden ones have
	        	   // already been skipped.
	        	   lastPos = sortItem.position;
        	   }
			return deltaPositionsVertical;
		}	      
	}
	
	 /**
	  * Links a marker's position and visibility to its original index, so the offsets can be
	  * written back after sorting.
	  */
	 private class SortItem {
		int index;
		double position;
		boolean display;
			 
		SortItem(int indexValue, double posValue, boolean dispValue) {
			index = indexValue;
			position = posValue;
			display = dispValue;
		}
	 }
	
	Color markerColor = new Color(0xa5, 0x2a, 0x2a);  //brown
	/**
	 * Indexed by trace style number in createTraces, and it has 13 entries.
	 */
	Color []plotColors = {Color.black, Color.red, Color.blue, new Color(0x00, 0xff, 0xff), new Color(0x00, 0x64, 0x00), new Color(0xff, 0x8c, 0x00),
		       new Color(0x94, 0x00, 0xd3), new Color(0x5c, 0x40, 0x33), new Color(0xff, 0x69, 0xb4), new Color(0xff, 0xb9, 0x0f),
		       new Color(0xc7, 0x15, 0x85), new Color(0xf4, 0xa4, 0x60), new Color(0x00ff00)
	};

	
	  
}
