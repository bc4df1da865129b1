package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dio.DIO;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Example 6: Reading multi-devices using DIO, non-DIO trace plotting callbacks
 * Updates a plot of multiple devices at large delta rates by manually 
 * ensuring the correct array points. 
 * This allows for strategies where no FTP data is available, and data arrays
 * may need to dynamically change.
 * 
 * The data will be update-able at a custom rate. The example demonstrates the
 * usage of sequential traces.
 *
 * The device names may be given on the command line, separated by spaces.
 *
 * @see gov.velvetro.controls.tools.dio.DIO
 **/

public class DIOExample6 extends JControlsFrame implements FermiDataListener
{
	/**
	 * Fixed so the class keeps one serialized form across builds.
	 */
	private static final long serialVersionUID = -8111756220485980516L;
	/**
	 * Width of each trace's x axis. A device's sample counter wraps when it reaches this value.
	 */
	static final double MAX_POINTS = 1000;
	static String[] devices = new String[] { "G:OUTTMP", "G:HUMID" };
	static long updateTime = 20;
	Hashtable readings = new Hashtable();
	PlotDisplay plotDisplay;

	Trace[] traces;
	double[] points;
	DaqJob job;
	JLabel timeLabel;
	JButton startButton, stopButton;

	public DIOExample6(String[] devices, long updateTime)
	{
		// One sample counter per device. Its index lines up with devices and traces.
		this.points = new double[devices.length];
	}

	public static void main(String[] args)
	{
		// With no arguments the two default names are kept, so devices is never empty and
		// traces[0] exists below.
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
		new DIOExample6(devices, updateTime);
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
		plotDisplay = new PlotDisplay();
		// Sweep mode is set before any trace is added.
		plotDisplay.setSweep(true);

		// create the array of traces to use, one per device
		traces = new Trace[devices.length];
		double[] ygrid =
		{ 0.0, 0.25, 0.5, 1.0 };

		double[] xgrid =
		{ 0.0, 0.25, 0.5, 1.0 };

		// set-up each trace to be in its own plot on the gui.
		for (int i = 0; i < devices.length; i++)
		{
			traces[i] = new SequentialTrace();
			traces[i].setXExtrema(0, MAX_POINTS); // set x axis scale
			traces[i].setYExtrema(0, 100); // and y axis scale
			plotDisplay.addTrace(traces[i]); // add this trace to the plot
			plotDisplay.setNameLabel(traces[i], devices[i]); // set trace's name
			plotDisplay.setYAxis(traces[i], Side.LEFT); // use the left axis to display
			plotDisplay.setXLabel(traces[i], xgrid); // set x grid spacing
			plotDisplay.setYLabel(traces[i], ygrid); // and y grid spacing
		}

		// set the first trace to be red and the second to be green
		traces[0].setColor(Color.red);
		// Only the first two traces get explicit colours. A single device would have no second
		// trace to colour.
		if (traces.length > 1)
			traces[1].setColor(Color.green);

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
	public void initJob(String[] devices, long updateTime)
	{
		// The job is null when DIO could not set it up, and the start handler checks for that.
		this.job = DIO.getDeviceList(devices, new DeltaTimeEvent(updateTime), this);
	}

	/**
	 * Method to process a reading as it is delivered from DIO
	 */
	@Override
	public void receiveFermiData(Object request, FermiData data)
	{
		// Only analog readings are expected here. Any other data type fails this cast.
		AnalogData adata = (AnalogData) data;

		try
		{
			// If this read throws, the counter below is not advanced, so the trace keeps no gap
			// for the failed sample.
			double reading = adata.getAnalog();

			// add the reading to the trace of the matching device.
			for (int i = 0; i < devices.length; i++)
				if (adata.getName().trim().equals(devices[i]))
				{
					// manually set the correct array index to place the data
					// may need to wrap if number of samples exceeds max
					points[i] = points[i] + 1;
					// With MAX_POINTS 1000, x runs 2, 3, …, 999. The sample that would land on
					// 1000 clears the trace and is drawn at x = 1 instead.
					if (points[i] >= MAX_POINTS)
					{
						// use the queue methods to ensure data operations are
						// synchronized with system events. Asthetically, for
						// non-sweep plot, you could alternatively
						// use delay(200) to ensure the curve is seen before the data is
						// cleared
						traces[i].queueClear(traces[i]);
						traces[i].queueReset(traces[i]);
						// Restarting at 1 matches what the start button sets.
						points[i] = 1;
					}
					// for the clear/reset to be asthetic,
					// the queued version must be used
					traces[i].queuePoints(plotDisplay, points[i], reading);
				}

		}
		catch (AcnetException e)
		{
			// The label below is still updated even when the read failed.
			System.out.println("Error reading device " + adata.getName() + ": "
			        + e.getMessage());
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
				for (int i = 0; i < devices.length; i++)
				{
					// The traces are cleared and counters reset before the job starts, so a
					// restart never mixes old and new data.
					traces[i].queueClear(traces[i]);
					traces[i].queueReset(traces[i]);
					points[i] = 1;
				}
				initJob(devices, updateTime);
				// The buttons only swap once a job exists, so a failed start can be retried.
				if (job != null)
				{
					startButton.setEnabled(false);
					stopButton.setEnabled(true);
				}
			}
			else if (evt.getSource() == stopButton)
			{
				// Failures while stopping are ignored, so the buttons always return to the idle
				// state.
				if (job != null)
					try
					{
						job.stop();
					}
					catch (Exception e)
					{}
				job = null;
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		}
	}
}
