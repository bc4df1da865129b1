/*
 * Draws per-device standard deviations as a line plot in a separate window placed just below the
 * data frame. openPlot takes the frame for its selection, size and position, the device names for
 * the axis labels, and an stdDev array. With deviceSelection 2 it draws two traces, reading the
 * second from the part of stdDev after the first deviceCount entries. The window object is kept in
 * a field and reused, its contents rebuilt on each call.
 */
package gov.velvetro.controls.fe.irm.LinacBPMData;

import gov.velvetro.controls.fe.irm.FastTimePlot.GridPanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.HScalePanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.SymbolLineOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.TimePlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class LinacBPMDataPlot  {
JFrame frame;

	LinacBPMDataPlot() {
	}
	//---------------------------openPlot--------------------------------
	void openPlot(BPMDataFrame bpmDataFrame, Vector <String> names, int deviceCount, double stdDev []) {
		try  {
			JSplitPane timeSplit;
			GridPanel gridPanel;
			TimePlot timePlot;
			Color colors[];
			boolean [] isDecimal;
			int traceCount=1;
			// Selection 2 gives a second trace; the colour and isDecimal arrays are sized to
			// match, so every trace index used below needs an entry.
			if  (bpmDataFrame.deviceSelection == 2)  traceCount=2;
			//required parameters for TimePlot creation
			colors= new Color[traceCount];
			isDecimal = new boolean[traceCount];
			isDecimal[0]=true;   //decimal values
			colors[0] = Color.yellow;
			if (traceCount ==2){
				 colors[1] =new Color(100, 255, 100);
				 isDecimal[1]=true;
			}
			// Created on the first call only; later calls clear and refill the same window.
			if (frame==null) frame = new JFrame("BPM Data StdDev.");
	 	    gridPanel = new GridPanel(colors);
			//GridPanel to TimePlot
			gridPanel.reset();
			GridPanel.setXValue(0);
			timePlot = new TimePlot(true, deviceCount);
			timePlot.setPlotOption(new SymbolLineOption(gridPanel));
			timePlot.setBackground(Color.black);
			timePlot.setForeground(Color.lightGray);
			timePlot.setIsDecimal(isDecimal);   //values are decimal
			// Vertical range runs from -0.1 at the bottom to 0.7 at the top, the same values
			// written as labels at the end.
			timePlot.setScale(0.7, -0.1, 0);
			if (traceCount ==2) timePlot.setScale(0.7, -0.1, 1);  //trace 2
			// Width is 18 pixels per vertical name, e.g. 40 names give 720 pixels; height is fixed
			// at 350, of which the grid prefers 230 and the name scale 90.
			int h = (bpmDataFrame.vNames.size() * 18);
			int v = 200+150;
			HScalePanel hScalePanel;
		 	hScalePanel = new HScalePanel(null);
		 	//plot frame location
			Point p = bpmDataFrame.getLocation();
			Dimension d = bpmDataFrame.getSize();
			Point loc = new Point(p.x, p.y+d.height);
			frame.setLocation(loc);
		    frame.setSize(h, v);
		    frame.setResizable(false);
			timeSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			gridPanel.setPreferredSize(new Dimension(h, v-40-80));
			gridPanel.setMinimumSize(new Dimension(h, 50));
			gridPanel.setMaximumSize(new Dimension(h, v-40-80));
			hScalePanel.setPreferredSize(new Dimension(h, 40+50));
			hScalePanel.setMinimumSize(new Dimension(h, 40+50));
			hScalePanel.setMaximumSize(new Dimension(h, 40+50));
			timeSplit.setBottomComponent(hScalePanel);
			timeSplit.setTopComponent(gridPanel);
			timeSplit.setEnabled(false);
			frame.getContentPane().removeAll();
			frame.getContentPane().add(timeSplit);
		    frame.pack();
			frame.setVisible(true);
			gridPanel.setHashMarks(false);
			// Integer spacing per device, e.g. 720 / 40 = 18 pixels; a deviceCount of zero throws
			// here, and the catch below only prints it.
			gridPanel.setHSpace(h/deviceCount);
			hScalePanel.setImageGraphics( hScalePanel.createImage(h, v) );
			if (traceCount ==2)
				hScalePanel.drawNames(h, bpmDataFrame.hNames);
			else
				hScalePanel.drawNames(h, names);
			//clear the grid
			gridPanel.drawGrid(timePlot);
			hScalePanel.repaint();
			gridPanel.setStrokeWidth(2f);   //line wideness
			//update the plot
			double data[] = new double[traceCount];
			data[0]=stdDev[0];
			// With two traces the second value comes from offset deviceCount, e.g. deviceCount 3
			// pairs stdDev[0] with stdDev[3] and stdDev[1] with stdDev[4].
			if (data.length ==2) data[1]=stdDev[deviceCount];
			timePlot.firstPoint(data);
			for (int i=0;i<deviceCount; i++)  {
				data[0]=stdDev[i];
				if (data.length ==2) data[1]=stdDev[deviceCount+i];
				timePlot.updatePlot(data);
			}
			gridPanel.addText("-0.1", new Point(10, gridPanel.getHeight()-10)); //bottom
			gridPanel.addText("0.7", new Point(10, 15));   //top
			gridPanel.setTextColor(colors[0]); //color same as dataX line
			String  name ="Hor. BPM";
			if (bpmDataFrame.deviceSelection==1) name ="Ver. BPM";
			// Label placed at 60% of the grid height; it reads "Hor. BPM" unless selection 1 picks
			// vertical.
			gridPanel.addText(name, new Point(10, (int)(gridPanel.getHeight()*0.6)));
			if (traceCount ==2) {
				gridPanel.setTextColor(colors[1]);
				gridPanel.addText("Ver. BPM", new Point(10, (int)(gridPanel.getHeight()*0.7)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
