package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dio.DIO;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Example 7: Reading multi-devices using DIO, with SnapPlotGUI
 * and SnapFTPTrace. Each reading is plotted against its timestamp.
 * 
 * The data will be update-able at a custom rate.
 *
 * The device names may be given on the command line, separated by spaces.
 *
 * @see gov.velvetro.controls.tools.dio.DIO
 **/

public class DIOExample7 extends JControlsFrame implements FermiDataListener
{
	private static final long serialVersionUID = -1959072453869359473L;
	static String[] devices = new String[] { "M:OUTTMP", "M:OUTHUM" };
	static long updateTime = 20;

	SnapPlotGUI plotDisplay;

	SnapFTPTrace[] traces;
	long[] micro;
	double[] val;
	DaqJob job;
	JLabel timeLabel;
	JButton startButton, stopButton;

	/**
	 * Main entry point
	 */
	public static void main(String[] args)
	{
		if (args.length > 0)
		{
			// Turn the list of device names passed on the command line into
			// the correct format
			devices = new String[args.length];
			for (int i = 0; i < args.length; i++)
				devices[i] = args[i];
		}

		ApplicationManager.init(args);

		// Call the constructor.
		new DIOExample7();
	}

	/*
	 * Create GUI elements
	 */
	@Override
	protected void jbInit() throws Exception
	{
		getContentPane().setLayout(new BorderLayout());

		// Add a JLabel to the top area
		timeLabel = new JLabel("No Data Yet");
		getContentPane().add(timeLabel, BorderLayout.NORTH);

		// Add a plot to the center
		plotDisplay = new SnapPlotGUI(true);

		// create the array of traces to use, one per device
		traces = new SnapFTPTrace[devices.length];

		for (int i = 0; i < devices.length; i++)
		{
			traces[i] = new SnapFTPTrace();
			// Autoscaling is off so every device shares the fixed 0–120 range set below.
			traces[i].setAutoscaleX(false); // fixed x axis scale
			traces[i].setAutoscaleY(false);
			traces[i].setXIsTime(true);
			traces[i].setYExtrema(0, 120); // and y axis scale
			plotDisplay.addTrace(devices[i], traces[i]);
		}
		// Kept equal to each trace's y extrema so the axes agree.
		plotDisplay.setExtrema(0, 120);
		plotDisplay.showIndividualYLabels();
		getContentPane().add(plotDisplay, BorderLayout.CENTER);

		// Add panel with start and stop buttons to the bottom.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		startButton = new JButton("Start");
		stopButton = new JButton("Stop");
		stopButton.setEnabled(false);
		ActionListener al = new Action(); // attach button action listener
		startButton.addActionListener(al);
		stopButton.addActionListener(al);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Use DIO to queue up a list of devices with a callback
	 */
	public void initJob()
	{
		this.job = DIO.getDeviceList(devices, 12,
		        new DeltaTimeEvent(updateTime), this);
	}

	/**
	 * Method to process a reading as it is delivered from DIO
	 */
	@Override
	public void receiveFermiData(Object request, FermiData data)
	{
		WhatDaq whatdaq = (WhatDaq) request;
		AnalogData adata = (AnalogData) data;

		try
		{
			for (int i = 0; i < devices.length; i++)
			{
				// Matching uses the request's device name, not the name in the data. Every index
				// with an equal name receives the point.
				if (whatdaq.getDeviceName().trim().equals(devices[i]))
				{
					// single point, timestamp in microseconds
					micro = new long[]
					{ adata.getTimeStamp().getTime() * 1000 };
					val = new double[]
					{ adata.getAnalog() };

					// One point per call, so each reading is appended individually.
					traces[i].queueTrace(1, micro, null, val, false);
				}
			}

		}
		catch (AcnetException e)
		{
			// An error ends the device loop for this reading, but the time label is still
			// refreshed.
			System.out.println("Acnet Error: " + e.getMessage());
		}

		// make gui display the latest time
		timeLabel.setText((new Date()).toString());
	}

	/**
	 * Class to trigger action when the user hits the start and stop button
	 */
	class Action implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() == startButton)
			{
				initJob();
				if (job != null)
				{
					startButton.setEnabled(false);
					stopButton.setEnabled(true);
				}
			}
			else if (evt.getSource() == stopButton)
			{
				// Stopping goes through DIO rather than the job itself.
				if (job != null)
					DIO.stopJob(job);
				job = null;
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		}
	}
}
