/*
 * Opens a fixed 300 by 200 window that plots two channels against time on a TimePlot drawn in a
 * GridPanel, with a column of colored labels naming each channel and its top scale value. The
 * constructor sets the scales, builds and shows the window, then attaches the line drawing option
 * and draws the grid. Each upDate call feeds one sample pair: the first call starts the trace and
 * later calls extend it.
 */
package gov.velvetro.controls.fe.irm.marv;

import gov.velvetro.controls.fe.irm.FastTimePlot.FTPConstants;
import gov.velvetro.controls.fe.irm.FastTimePlot.GridPanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.LineOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotAdapter;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.TimePlot;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MARVPlot extends JFrame implements FTPConstants {

    private static final long serialVersionUID = 1L;

    JSplitPane basePane;
    JPanel scalePanel;
    GridPanel gridPanel;
    PlotAdapter plotAdapter;
    PlotOption option;
    PlotOption oldPlotOption;

    /**
     * Its length of two sets how many values upDate takes and matches the two channels given to
     * TimePlot.
     */
    Color[] colors = {Color.blue, Color.red};
    boolean firstPoint = true;
    boolean scroll = false;

    public MARVPlot() {
	plotAdapter = new TimePlot(true, 2);
	// The first scale spans -15 to 15 and the second -2 to 2, the same tops that the blue and red
	// labels below print.
	plotAdapter.setScale(15.,-15.,0);
	plotAdapter.setScale(2.,-2.,1);
	plotAdapter.setXScale (0.,15.);
	gridPanel = new GridPanel(colors);
	scalePanel = new JPanel();
	scalePanel.setLayout(new GridLayout(10,1));

	JLabel maxLabel1 = new JLabel();
	maxLabel1.setForeground(new Color(10, 10, 255));
	maxLabel1.setText("   15.0");
	scalePanel.add(maxLabel1);

	JLabel maxLabel2 = new JLabel();
	maxLabel2.setForeground(Color.red);
	maxLabel2.setText("   2.0");
	scalePanel.add(maxLabel2);	

	JLabel nameLabel1 = new JLabel();
	nameLabel1.setForeground(new Color(10, 10, 255));
	nameLabel1.setText("BVOLTS");
	scalePanel.add(nameLabel1);

	JLabel nameLabel2 = new JLabel();
	nameLabel2.setForeground(Color.red);
	nameLabel2.setText("Sensor");
	scalePanel.add(nameLabel2);


	basePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scalePanel, gridPanel);
	getContentPane().add(basePane);

	pack();
	setSize(300,200);
	setResizable(false);
	setVisible(true);
	plotAdapter.setPlotOption(new LineOption(gridPanel));
	gridPanel.drawGrid (plotAdapter);
	scalePanel.setBackground (gridPanel.getBackground());
	gridPanel.setHSpace (2, 1., 100., 0.);
    }

    public void upDate(double[] data) {
	// Only the first two entries of data are copied, so longer arrays are cut short and an array
	// of fewer than two throws ArrayIndexOutOfBoundsException.
	double[] d = new double[colors.length];
	for (int i=0 ; i < colors.length ; i++)
	    d[i] = data[i];
	if (firstPoint)
	    {
		plotAdapter.firstPoint(d);
		firstPoint = false;
	    }
	else 
	    plotAdapter.updatePlot(d);
    }

    public void scrollPlot(boolean b) {
	gridPanel.setOncePlus(b);
    }
}
