/*
 * Builds a panel of two jdve charts stacked in a one-column grid. The first chart puts three data
 * sets on three Y scales that are tied together; the second puts two data sets on two untied
 * scales with dashed grid lines. Each scale's title, labels and foreground take the stroke color
 * of the renderer drawn on it, so an axis can be matched to its curve. The data come from the
 * library's random generator and from two fixed trigonometric formulas, all over the same 51 x
 * positions, and main shows the panel in a frame.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.demo.data.RandomDataGenerator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

/**
 * Simple demo of a Chart with multiple YAxis.
 * 
 */
public class MultiAxisDemo extends JPanel {
	/**
	 * Every data array has this length, so x runs from 0 to 50 when it starts at 0.
	 */
	private final int NUMBER_OF_POINTS = 51;

	public MultiAxisDemo() {
		initComponents();
	}

	private void initComponents() {
		setPreferredSize(new Dimension(600, 500));
		// Zero rows and one column stack each added chart vertically at equal height.
		setLayout(new GridLayout(0,1));
		add(createChartWithSynchronizedScales());
		add(createChartWithNotSynchronizedScales());
	}

	private double[] generateY(double initialValue) {
		// Passes the start value, 1 and the point count to the library generator.
		return RandomDataGenerator.generateDoubleArray(initialValue, 1, NUMBER_OF_POINTS);
	}

	private double[] generateX(double initialValue) {
		double[] x = new double[NUMBER_OF_POINTS];
		for (int i = 0; i < x.length; i++)
			x[i] = ((double) i) + initialValue;
		return x;
	}

	private double[] generateY1(double initialValue) {
		double[] y = new double[NUMBER_OF_POINTS];
		for (int i = 0; i < y.length; i++) {
			// a steps through one period without reaching its end: i=0 gives 0 and i=50 gives
			// 2π·50/51.
			double a = 2 * Math.PI * (((double) i) / NUMBER_OF_POINTS);
			// At i=0 every sine is 0, the cosine is 1 and the power term is 0, so y = initialValue
			// + 1.
			y[i] = initialValue + 
				Math.sin(a) +  
				Math.cos(8 * a) +  
				Math.sin(13.5 * a) / 2 + 
				Math.pow(a / 10, 1.3);
		}
		return y;
	}

	private double[] generateY2(double initialValue) {
		double[] y = new double[NUMBER_OF_POINTS];
		for (int i = 0; i < y.length; i++) {
			double a = 2 * Math.PI * (((double) i) / NUMBER_OF_POINTS);
			// At i=0 tanh and both sines are 0 and cos(0)/4 is 0.25, so y = initialValue + 0.25.
			y[i] = initialValue + 
				Math.tanh(a) + 
				Math.cos(8 * a) / 4 + 
				Math.sin(6 * a) / 12 + 
				Math.sin(a) / 2;
		}
		return y;
	}

	/**
	 * Create the Chart with three synchronized YAxis.
	 * 
	 * @return the new Chart
	 */
	private Chart createChartWithSynchronizedScales() {
		String[] scaleTitles = {
				"\u0394",
				"\u03A3",
				"\u03A9" };

		Chart chart = new Chart();
        chart.setHeaderText("Chart with synchronized scales");
		BarChartRenderer renderer1 = new BarChartRenderer();
		// The three sets are generated from start values 0, 20 and 40, so their curves sit at
		// different heights.
		renderer1.setDataSet(new DefaultDataSet("DS1", generateX(0), generateY(0)));
		ScatterChartRenderer renderer2 = new ScatterChartRenderer();
		renderer2.setDataSet(new DefaultDataSet("DS2", generateX(0), generateY(20)));
		PolylineChartRenderer renderer3 = new PolylineChartRenderer(MarkerFactory.getMarker(3));
		renderer3.setDataSet(new DefaultDataSet("DS3", generateX(0), generateY(40)));
		chart.addInteractor(207);
		chart.addInteractor(new ZoomInteractor());
		// Two added Y axes plus the default one make three, indexed 0 to 2 for both renderers and
		// scales.
		chart.addYAxis(true, false);
		chart.addYAxis(true, false);
		chart.addRenderer(renderer1);
		// Renderers are bound to axes by index: the bar renderer to 0, the scatter renderer to 1
		// and the polyline renderer to 2.
		chart.addRenderer(1, renderer2);
		chart.addRenderer(2, renderer3);
		// Only axis 0 gets an explicit range; scales 1 and 2 are then synchronized to the scale
		// returned by getYScale().
		chart.getYAxis(0).setRange(-10, 80);

		chart.getYScale(0).setTitle(scaleTitles[0]);
		chart.getYScale(0).getTitleRenderer().setRotation(0);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 16));
		// The color is read from the renderer's first style so that it matches the drawn data.
		Color color = renderer1.getStyle(0).getStrokeColor();
		chart.getYScale(0).setForegroundColor(color);
		chart.getYScale(0).setTitleColor(color);
		chart.getYScale(0).getLabelRenderer().setForeground(color);

		chart.getYScale(1).setTitle(scaleTitles[1]);
		chart.getYScale(1).getTitleRenderer().setRotation(0);
		chart.getYScale(1).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 16));
		color = renderer2.getStyle(0).getStrokeColor();
		chart.getYScale(1).setForegroundColor(color);
		chart.getYScale(1).getLabelRenderer().setForeground(color);
		chart.getYScale(1).setTitleColor(color);
		chart.getYScale(1).synchronizeWith(chart.getYScale(), true);

		chart.getYScale(2).setTitle(scaleTitles[2]);
		chart.getYScale(2).getTitleRenderer().setRotation(0);
		chart.getYScale(2).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 16));
		color = renderer3.getStyle(0).getStrokeColor();
		chart.getYScale(2).setForegroundColor(color);
		chart.getYScale(2).getLabelRenderer().setForeground(color);
		chart.getYScale(2).setTitleColor(color);
		chart.getYScale(2).synchronizeWith(chart.getYScale(), true);
		return chart;
	}

	/**
	 * Create the Chart with two independent YAxis.
	 * 
	 * @return the new Chart
	 */
	private Chart createChartWithNotSynchronizedScales() {
		String[] scaleTitles = {
				"I(t)",
				"V(t)" };

		Chart chart = new Chart();
		JLabel label = new JLabel("Chart with NOT synchronized scales", SwingConstants.CENTER);
		label.setBackground(new Color(204, 204, 255));
		label.setOpaque(true);
		label.setBorder(new LineBorder(Color.black));
		chart.setHeader(label);
		PolylineChartRenderer renderer1 = new PolylineChartRenderer();
		renderer1.setDataSet(new DefaultDataSet("Current", generateX(0), generateY1(0)));
		ScatterChartRenderer renderer2 = new ScatterChartRenderer();
		renderer2.setDataSet(new DefaultDataSet("Voltage", generateX(0), generateY2(0)));
		chart.addInteractor(207);
		chart.addInteractor(new ZoomInteractor());
		// One added axis makes two, indexed 0 and 1, and no synchronization is set between them.
		chart.addYAxis(true, true);
		chart.addRenderer(renderer1);
		chart.addRenderer(1, renderer2);
		// Only axis 0 gets a range here; axis 1 is given none in this code.
		chart.getYAxis(0).setRange(15, 55);

		chart.getYScale(0).setTitle(scaleTitles[0]);
		chart.getYScale(0).getTitleRenderer().setRotation(0);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 16));
		Color color = renderer1.getStyle(0).getStrokeColor();
		chart.getYScale(0).setForegroundColor(color);
		chart.getYScale(0).setTitleColor(color);
		chart.getYScale(0).getLabelRenderer().setForeground(color);
		chart.getYGrid(0).setMajorColor(color);
		// The dash {4,4} draws 4 units on and 4 off for axis 0's grid, while axis 1 uses the finer
		// {2,2}, so the two grids can be told apart.
		chart.getYGrid(0).setMajorStroke(
				new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 4, 4 }, 1));

		chart.getYScale(1).setTitle(scaleTitles[1]);
		chart.getYScale(1).getTitleRenderer().setRotation(0);
		chart.getYScale(1).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 16));
		color = renderer2.getStyle(0).getStrokeColor();
		chart.getYScale(1).setForegroundColor(renderer2.getStyle(0).getStrokeColor());
		chart.getYScale(1).getLabelRenderer().setForeground(color);
		chart.getYScale(1).setTitleColor(color);
		chart.getYGrid(1).setMajorColor(color);
		chart.getYGrid(1).setMajorStroke(
				new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 2, new float[] { 2, 2 }, 2));
		return chart;
	}

	/**
	 * A standalone entry point: the JVM exits when the frame closes, and pack sizes the frame from
	 * the panel's preferred size of 600 by 500.
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame("SimpleDemo");
		frame.getContentPane().add(new MultiAxisDemo());
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
