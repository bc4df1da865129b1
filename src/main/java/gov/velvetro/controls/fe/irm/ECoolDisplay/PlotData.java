/*
 * Opens a window that plots one array of doubles on a GridPanel, with a left column of white
 * labels giving the padded top, bottom and middle of the vertical scale. The constructor titles
 * the window and hands the data to showPlot. showPlot computes the scale from the data, lays out
 * the labels and grid, shows the window, and only then builds a MemoryPlot sized to the array and
 * draws it once.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import gov.velvetro.controls.fe.irm.FastTimePlot.GridPanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.MemoryPlot;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotAdapter;
import gov.velvetro.controls.fe.irm.FastTimePlot.SymbolLineOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.VScalePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class PlotData extends JFrame
{

	private static final long serialVersionUID = 1L;
	public PlotData(String title, double[] dataSet, int index)
	{
		setTitle(title + " index=" + index);
		setResizable(false);
		addWindowListener(new WindowAdapter()
		{

			public void windowClosing(WindowEvent evt)
			{

				dispose();
			}

		});
		showPlot(dataSet);
	}
	void showPlot(double[] dataSet)
	{
		DecimalFormat	decForm;
		double max;
		double min;
		double hiScale;
		double	loScale;
		double	midScale;
		FieldPosition fPos = new FieldPosition(DecimalFormat.FRACTION_FIELD);
		JLabel	lbl;
		JLabel	lbl2;
		JLabel	lbl3;
		JPanel scalePanel = new JPanel();
		// Needs at least one value; the first element seeds both the max and the min scans.
		max = dataSet[0];
		for(int i=0; i<dataSet.length; i++)
			if(dataSet[i] > max)
				max = dataSet[i];
		min = dataSet[0];
		for(int i=0; i<dataSet.length; i++)
			if(dataSet[i] < min)
				min = dataSet[i];
		// Moves each bound outward: a minimum drops by 10% of itself if non-negative or 5% if
		// negative, a maximum rises by 5% or 10% likewise. With main's data, max 10.0 gives 10.5
		// and min -2.0345 gives -2.136225.
		if(min >= 0)
			loScale = min*0.9;
		else 
			loScale = -(Math.abs(min)*1.05);
		if(max >= 0)
			hiScale = max*1.05;
		else
			hiScale = -(Math.abs(max)*0.9);
		decForm = new DecimalFormat("####0.00");
		StringBuffer	strBuff = new StringBuffer("");

		scalePanel.setBackground(Color.black);
		scalePanel.setLayout(new BorderLayout());
		decForm.format(hiScale, strBuff, fPos);
		lbl = new JLabel("Max " + strBuff.toString());
		lbl.setAlignmentX(1.0f);
		lbl.setForeground(Color.white);
		scalePanel.add(lbl, BorderLayout.NORTH);
		strBuff.setLength(0);
		decForm.format(loScale, strBuff, fPos);
		lbl2 = new JLabel("Min " + strBuff.toString());
		lbl2.setAlignmentX(1.0f);
		lbl2.setForeground(Color.white);
		scalePanel.add(lbl2, BorderLayout.SOUTH);
		strBuff.setLength(0);
		// Midpoint of the padded range: (10.5 + 2.136225)/2 - 2.136225 = 4.1818875, shown as
		// "4.18".
		midScale = ((hiScale-loScale)/2.0) + loScale;
		decForm.format(midScale, strBuff, fPos);
		lbl3 = new JLabel("     " + strBuff.toString());
		lbl3.setAlignmentX(1.0f);
		lbl3.setForeground(Color.white);
		scalePanel.add(lbl3, BorderLayout.CENTER);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(scalePanel, BorderLayout.WEST);
		grid.setBorder(new BevelBorder(BevelBorder.LOWERED));
		grid.setSize(200,300);
		this.getContentPane().add(grid, BorderLayout.CENTER);
		pack();
		// The window is sized and shown before the plot is built, so the grid has its laid-out
		// width when getWidth is read below.
		this.setSize(400,300);
		this.setVisible(true);
		plot = new MemoryPlot(2, grid);
		plot.setOnce(true);
		grid.setHashMarks(false);
		grid.drawGrid(plot);
		// Integer pixels per sample: a 200-pixel-wide grid and ten samples give 20.
		grid.setHSpace(grid.getWidth()/dataSet.length);
		plot.setPlotOption(new SymbolLineOption(grid));
		( (MemoryPlot) plot ).deviceCount = 1;
		( (MemoryPlot) plot ).size = dataSet.length;
		( (MemoryPlot) plot ).setScale( (float) hiScale, (float) loScale,
				0);
		( (MemoryPlot) plot ).pointValues = new int[dataSet.length];
		// The MemoryPlot fields set just above (one trace, the sample count, the hi/lo scale and a
		// pixel buffer of the array's length) must be in place before this call draws trace 0.
		plot.updatePlot(dataSet, 0, false);
		grid.repaint();
	}
	PlotAdapter plot;
	Color[] lineColors = {Color.blue};
	/**
	 * Field initializers run before the constructor body, so grid already exists when showPlot
	 * uses it.
	 */
	GridPanel grid = new GridPanel(lineColors);
	VScalePanel scalePanel = new VScalePanel(null);
	JPanel panel = new JPanel();

	public static void main(String[] args)
	{
		// Test data with a negative minimum, which takes the negative branch of the scale padding.
		double[] values = {1.23, 5.5, -2.0345, 6.133, 7.88, 10.0, 5.6, 1.33, 1.314, 2.345};
		new PlotData("test", values, 5);
	}
}
