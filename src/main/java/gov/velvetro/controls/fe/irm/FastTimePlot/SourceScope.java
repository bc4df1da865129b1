/*
 * Opens a fixed-size window that plots four preset devices on one GridPanel through a MemoryPlot
 * with a LineOption. init builds the window, sets trace colours and grid spacing, and registers
 * each device's name, index and scale limits. It then starts a JobControl that feeds the plot. The
 * frame exits the JVM on close, and the window listener stops the job first.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class SourceScope implements
		WindowListener {

	JFrame scopeFrame;

	Vector<String> names = new Vector<String>();

	Hashtable<Object, Integer> nameHT = new Hashtable<Object, Integer>();

	/**
	 * deviceNames, minScales and maxScales are parallel arrays indexed by device, with
	 * numberofDevices entries each.
	 */
	String[] deviceNames = { "L:HEXTVD", "L:HARCID", "L:HARCVD", "L:HGASVD" };

	final static int numberofDevices = 4;

	double[] minScales = { 21, -100, -500, -5 };

	double[] maxScales = { -5, 80, 10, 200 };

	GridPanel gridPanel;

	JobControl jobControl;

	int nSamples = 200;

	public SourceScope() {
		super();
		gridPanel = new GridPanel(FTPConstants.colors,
				FTPConstants.pColors);
		init();
	}

	void init() {
		scopeFrame = new JFrame();
		scopeFrame.setTitle("Source Scope");
		scopeFrame.setResizable(false);
		scopeFrame.addWindowListener(this);
		scopeFrame
				.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		scopeFrame.getContentPane().add(gridPanel);
		gridPanel.zoomEnable = false;
		gridPanel.setUpdate(true);
		scopeFrame.pack();
		scopeFrame.setVisible(true);
		scopeFrame.setSize(400, 350);
		gridPanel.setSize(400, 350);
		PlotAdapter plotAdapter;
		gridPanel.saveScale(false);
		gridPanel.drawColors[0] = FTPConstants.colors[2];
		gridPanel.persisColors[0] = FTPConstants.pColors[2];
		gridPanel.drawColors[1] = FTPConstants.colors[7];
		gridPanel.persisColors[1] = FTPConstants.pColors[7];
		gridPanel.drawColors[2] = FTPConstants.colors[6];
		gridPanel.persisColors[2] = FTPConstants.pColors[6];
		plotAdapter = new MemoryPlot(numberofDevices, gridPanel);
		plotAdapter.setBackground(Color.black);
		plotAdapter.setForeground(new Color(65, 65, 65));
		plotAdapter.setOnce(false);
		gridPanel.drawGrid(plotAdapter);
		plotAdapter.setPlotOption(new LineOption(gridPanel));
		// setSize has already set the panel width to 400, so each of the 200 samples gets 2.0
		// pixels.
		gridPanel.setHSpace((float) gridPanel.getWidth() / (float) nSamples);
		try {
			DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
			jobControl = new JobControl(plotAdapter);
			jobControl.setGridPanel(gridPanel);
			jobControl.setFrame(null);
			jobControl.persistence = true;
			gridPanel.setThread(jobControl);
			// Each device's position in names matches the index stored in nameHT. maxScales is
			// passed as the full scale and minScales as the offset, and then both are set as the
			// plot limits.
			for (int i = 0; i < numberofDevices; i++) {
				names.add(deviceNames[i]);
				nameHT.put(deviceNames[i], new Integer(i));
				plotAdapter.setFullScale(maxScales[i], minScales[i], i);
				plotAdapter.setScale(maxScales[i], minScales[i], i);
			}

			// Any exception from getting the DAQ user or starting the job is only printed, and the
			// window stays open without data.
			jobControl.startJob(names, nameHT, user, 12, 0,
					nSamples, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 public static void main(String[] args){
	
	 ApplicationManager.init(args);
	 new SourceScope();
	 }

	public void windowActivated(WindowEvent event) {

	}

	public void windowClosed(WindowEvent event) {

	}

	public void windowClosing(WindowEvent event) {
		// The job is stopped while the window is still closing. The one-second pause delays the
		// exit that EXIT_ON_CLOSE performs once the listeners return.
		jobControl.stopJob();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}

	}

	public void windowDeactivated(WindowEvent event) {

	}

	public void windowDeiconified(WindowEvent event) {

	}

	public void windowIconified(WindowEvent event) {
		// Restores the window as soon as it is iconified, so the scope cannot stay minimised.
		scopeFrame.setState(JFrame.NORMAL);

	}

	public void windowOpened(WindowEvent event) {

	}

}
