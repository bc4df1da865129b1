/*
 * Shows wire scan turns as a JFreeChart line chart, with one series per turn. Each series is
 * shifted up by its turn number and left by half a unit per turn, so the traces stack into a
 * skewed waterfall. The turn range and the extra turns set the vertical axis bounds at once. The Y
 * scale and smoothing flag are only stored, and the scale is applied when later turns are added.
 * Callers set titles, clear with clearPlotTurns and add turns one at a time through addPlotTurn.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

// plots in absolute values an interpolation of voltage vs position to represent 3D plot

public class WSPlotPanel extends JPanel {
	private ChartPanel chartPanel = null; 
	private JFreeChart chart = null;
	private XYSeriesCollection dataset = null;
	private XYSeries series = null; 
	private XYPlot plot;
	private XYItemRenderer renderer;
	private int startTurn;
	private int endTurn;
	private int belowFloorTurns;
	private int aboveCeilingTurns;
	private double yScale;
	/**
	 * X spacing, taken from the first turn that yields a nonzero value and then kept for the
	 * panel's lifetime, even across clearPlotTurns.
	 */
	private double increment = 0;
	private boolean smoothingSelected;

	public WSPlotPanel() {

		dataset = new XYSeriesCollection();

		chart = ChartFactory.createXYLineChart(" ","Wire Position (MM)", "Turns",
				dataset, PlotOrientation.VERTICAL, false, true, false);

		plot = chart.getXYPlot();
		renderer = plot.getRenderer();

		// Order matters. Start and end set the axis while the extra turns are still zero, then
		// floor and ceiling widen it, so turns 1 to 40 end up on an axis from 1-11 = -10 to 40+10
		// = 50.
		setPlotStartTurn(1);
		setPlotEndTurn(40);
		setPlotYScale(50.0); 
		setPlotSmoothing(true);
		setPlotFloor(11);
		setPlotCeiling(10);

		chartPanel = new ChartPanel(chart);
		chartPanel.setDoubleBuffered(true);
		
		add(chartPanel);

	}

	public void setPlotDevice(String device) {

		TextTitle ttitle = null;
		ttitle = new TextTitle("Wire Scan Data for " + device);
		chart.setTitle(ttitle);

	}

	public void setPlotSubTitles(String takenPrint, String commentsPrint) {

		TextTitle sttitle = null;
		List<TextTitle> tl = null;

		sttitle = new TextTitle("Data taken: " + takenPrint + "    Comments: " + commentsPrint);

		tl = new ArrayList<TextTitle>();
		tl.add(sttitle);
		chart.setSubtitles(tl);

	}

	public int getPlotStartTurn() {

		return startTurn;
	}

	public void setPlotStartTurn(int startTurn) {

		this.startTurn =startTurn;
		plot.getRangeAxis().setLowerBound(this.startTurn - belowFloorTurns);

		// Paints renderer series indices startTurn-1 to endTurn-1, for example 0 to 39 for turns 1
		// to 40. While endTurn is still 0 during construction, the loop runs no times.
		for (int i = (this.startTurn - 1); i <= (endTurn - 1); i++) {
			renderer.setSeriesPaint(i, Color.BLUE);
		}
	}

	public int getPlotEndTurn() {

		return endTurn;
	}

	public void setPlotEndTurn(int endTurn) {

		this.endTurn =endTurn;	
		plot.getRangeAxis().setUpperBound(this.endTurn + aboveCeilingTurns);

		for (int i = (startTurn - 1); i <= (this.endTurn - 1); i++) {
			renderer.setSeriesPaint(i, Color.BLUE);
		}
	}

	public double getPlotYScale() {

		return yScale;
	}

	public void setPlotYScale(double scaleY) {

		// Only stored; series already in the dataset keep the scale they were built with.
		this.yScale =scaleY;	

		return;
	}

	public boolean getPlotSmoothing() {

		return smoothingSelected;
	}

	public void setPlotSmoothing(boolean smoothingSelected) {

		this.smoothingSelected = smoothingSelected;

	}

	public void clearPlotTurns() {

		dataset.removeAllSeries(); 

		return;
	}

	public int getPlotFloor() {

		return belowFloorTurns;
	}

	public void setPlotFloor(int belowFloorTurns) {

		this.belowFloorTurns =belowFloorTurns;	
		plot.getRangeAxis().setLowerBound(startTurn - this.belowFloorTurns);

		return;
	}

	public int getPlotCeiling () {

		return aboveCeilingTurns;
	}

	public void setPlotCeiling (int aboveCeilingTurns) {

		this.aboveCeilingTurns =aboveCeilingTurns;
		plot.getRangeAxis().setUpperBound(endTurn + this.aboveCeilingTurns);

		return;
	}

	public void addPlotTurn(int turn, ArrayList<Point2D.Double> datapoints) {

		int pts = 0; 
		double deltaX;
		double deltaY;
		double xPos = 0.0;
		double yPos = 0.0;
		double xOffset = -0.5;
		double yOffset = 1;

		// Turns outside the range add no series. datapoints must be non-empty, since its first and
		// last points are read.
		if( (turn < startTurn) || (turn > endTurn))  
			return;

		// A key-only XYSeries auto-sorts, so the points end up ordered by x.
		series = new XYSeries("Turn" + turn);

		pts = datapoints.size();
		double firstX = datapoints.get(0).getX();  
		double lastX = datapoints.get(pts-1).getX();

		// calculate point increment. Initially done once.
		if (increment == 0.0) {
			// Average spacing rounded down: x from 0 to 99 over 100 points gives floor(100/100) =
			// 1. A result of 0 is recomputed on the next turn.
			increment = Math.floor((lastX - firstX + 1) / pts);
		}

		//start fill from lowest signal x position
		xPos = (firstX - 2.0 * increment );

		// Fill in beyond beginning of wire scan
		series.add((xPos + (turn - 1)* xOffset), (0.0 + turn * yOffset));
		// Two baseline points at two and one increments before the first x, and two more after the
		// last, give each trace flat tails at its turn's height.
		xPos = (firstX - 1.0 * increment );
		series.add((xPos + (turn - 1) * xOffset), (0.0 + turn * yOffset));

		// pull value for add to series
		for( int i=0; i < pts; i++) {

			Point2D.Double point = datapoints.get(i);
			deltaX = point.getX();
			deltaY = point.getY();

			// For turn 3, point (10, 0.02) and yScale 50, this gives x = 10 - 1.0 = 9.0 and y =
			// 0.02 * 50 * 2.5 + 3 = 5.5.
			xPos = deltaX;
			//multiply by 2.5 to adjust shape 
			yPos = (deltaY * yScale * 2.5);

			// adjust offset for array - first turn is 0
			series.add((xPos + (turn - 1) * xOffset), (yPos + turn * yOffset));

		}

		// Fill in beyond end of wire scan
		xPos = (lastX + 1.0 * increment );
		series.add((xPos + (turn - 1) * xOffset), (0.0 + turn * yOffset));
		xPos = (lastX + 2.0 * increment );
		series.add((xPos + (turn - 1) * xOffset), (0.0 + turn * yOffset));

		// addSeries appends, so a series index counts the turns added since the last clear, not
		// the turn number.
		dataset.addSeries(series);

		return;
	}
}
