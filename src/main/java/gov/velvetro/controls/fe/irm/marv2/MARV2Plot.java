/*
 * Opens a fixed-size window that plots two channels over time, with a left-hand label panel naming
 * each channel and its range in the channel's color. The constructor sets up the TimePlot and its
 * axes, builds and shows the window, then attaches a line option and draws the grid. upDate feeds
 * one sample per channel; the first call starts the trace and later calls extend it.
 */
package gov.velvetro.controls.fe.irm.marv2;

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

public class MARV2Plot  extends JFrame implements FTPConstants {


	private static final long serialVersionUID = 1L;
	JSplitPane basePane;
	JPanel scalePanel;
	GridPanel gridPanel;
	PlotAdapter plotAdapter;
	PlotOption option,oldPlotOption;
	/**
	 * The length of this array sets the channel count that upDate copies.
	 */
	Color[] colors ={Color.blue,Color.red};
	boolean firstPoint = true,scroll = false;


	public MARV2Plot(){

		plotAdapter = new TimePlot(true,2);

		// Channel 0 spans 0 to 15 and channel 1 spans -2 to 2, matching the blue and red range
		// labels below.
		plotAdapter.setScale(15.0,0.0,0);					
		plotAdapter.setScale(2.0,-2.0,1);

		plotAdapter.setXScale(0.0,15.0);

		gridPanel = new GridPanel(colors);

		scalePanel = new JPanel();
		scalePanel.setLayout(new GridLayout(10,1));    

		JLabel maxLabel = new JLabel();
		maxLabel.setForeground(new Color(10,10,255));

		maxLabel.setText("0.0-15.0");
		scalePanel.add(maxLabel);

		maxLabel = new JLabel();
		maxLabel.setForeground(Color.red);
		maxLabel.setText("-2.0-2.0");		
		scalePanel.add(maxLabel);

		JLabel nameLabel = new JLabel();
		nameLabel.setForeground(new Color(10,10,255));
		nameLabel.setText("BVOLTS");				
		scalePanel.add(nameLabel);

		nameLabel = new JLabel();
		nameLabel.setForeground(Color.red);
		nameLabel.setText("Sensor");
		scalePanel.add(nameLabel);

		basePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,scalePanel, gridPanel);

		getContentPane().add(basePane);
		pack();
		setSize(300, 200);
		setResizable(false);
		setVisible(true);
		plotAdapter.setPlotOption(new LineOption(gridPanel));
		gridPanel.drawGrid(plotAdapter);
		scalePanel.setBackground(gridPanel.getBackground());

		gridPanel.setHSpace(2, 1.0, 100.0, 0.0);

	}

	public void upDate(double[] data){

		// Copies only the first two values; an input shorter than that throws
		// ArrayIndexOutOfBoundsException.
		final double[] d = new double[colors.length];

		for(int i = 0; i < colors.length;i++) {
			d[i] = data[i];					
		}

		// The first sample goes to firstPoint and every later one goes to updatePlot.
		if(firstPoint){
			plotAdapter.firstPoint(d);
			firstPoint = false;
		}else{
			plotAdapter.updatePlot(d);
		}
	}		

	public void scrollPlot(boolean on) {
		gridPanel.setOncePlus(on);
	}

}
