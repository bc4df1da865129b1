/*
 * Measures the timing and continuity of readings from two devices on clock event 12. Only readings
 * from G:S611C1 are examined: each must equal the previous one plus one or a line is logged to the
 * text area, and the time since the previous such reading is counted into a 10 ms histogram and
 * tracked as min and max. Start replaces the job, and Stop stops it and prints the histogram to
 * standard output.
 */
package gov.velvetro.controls.fe.irm.LinacMeter;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Test15Hz extends JControlsFrame implements ReadingCallback {
	private static final long serialVersionUID = 1L;
	Vector<String> devices = new Vector <String> ();
	DaqUser user;
	DaqJob job;
	double last;
	int count;
	long millsec, lastTime, diff, min, max;
	/**
	 * Bucket i counts gaps from 10*i to 10*i+9 ms; gaps of a second or more are not counted.
	 */
	long histogram [] = new long [100];
	JTextArea errorArea = new JTextArea(20, 25);
	JTextField countField = new JTextField(10);
	JButton start = new JButton("Start");
	JButton stop = new JButton("Stop");
	
	JTextField minField = new JTextField(8);
	JTextField maxField = new JTextField(8);
	
	public Test15Hz() {
		super();

		init();
	}

	void init() {
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				initJob();
			}
		});
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				stopJob();
			}
		});
		JPanel minMaxPanel = new JPanel(new GridLayout(2, 2));
		minMaxPanel.add(new JLabel("Min"));
		minMaxPanel.add(minField);
		minMaxPanel.add(new JLabel("Max"));
		minMaxPanel.add(maxField);
		
		JScrollPane scroll = new JScrollPane(errorArea);
		getContentPane().add(countField);
		getContentPane().add(scroll);
		getContentPane().add(start);
		getContentPane().add(stop);
		getContentPane().add(minMaxPanel);
		this.pack();
		devices.addElement("G:S611C1");
		devices.addElement("G:S611C2");
		user = (DaqUser)ApplicationManager.getDaqUser(true);
		// The job is started once here; the Start button stops it and starts a replacement.
		initJob();
		lastTime =System.currentTimeMillis();
		// Starting minimum is 5000 ms, so the first gap under that replaces it.
		min = 5000;
	}
    //--------------JOB Routines---------------------------------------------
	public void initJob() {
		ClockEvent clockEvent = new ClockEvent(12);
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < devices.size(); i++) {
				item.addDevice(new AcceleratorDevice(devices.elementAt(i)));
		}
		try {
			// Any running job is stopped before its replacement starts, and waitForSetup blocks
			// until the new job is set up.
			if (job != null) job.stop();
			job = new DaqJob(from, to, item, clockEvent, user, control);
			job.start();
			job.waitForSetup();
		} catch (Exception e) {
			System.err.println("initJob() err: "+e);
		}
	}

	public void stopJob() {
		try {
				job.stop();         // Stop the job.
				for (int i = 0; i < histogram.length; i++) {
					System.out.print((histogram[i])+" ");
				}
				System.out.println();
		}catch (Exception ex) {
		}
		
	}

	public static void main(String []args) {
		ApplicationManager.init(args);
		new Test15Hz();
	}
	
	public void reading(WhatDaq whatDaq, int status, int time, Date date, CollectionContext collectionContext, double reading) {
		// When the count reaches 20 the extremes restart, min from 500 and max from 0, so the
		// fields then reflect only later gaps.
		if (count == 20) {
			min = 500;
			max = 0;
		}
		
		if (whatDaq.getDeviceName().compareTo("G:S611C1") == 0) {
			if (reading != last) {
				errorArea.append("reading = "+reading+" last = "+last+"\n");
			}
			// The next reading is expected to be this one plus one, e.g. 41 after 40; last starts
			// at 0, so a first reading other than 0 is logged.
			last = reading +1;
			// The field shows the count before it is incremented.
			countField.setText(""+count++);
			millsec =System.currentTimeMillis();
			diff = millsec-lastTime;
			// E.g. a 67 ms gap goes into bucket 6.
			if (diff < 1000) histogram[(int) (diff/10)]++;
			if (diff > max) {
				max = diff;
				maxField.setText(""+max);
			}
			if (diff < min) {
				min = diff;
				minField.setText(""+min);
			}
			lastTime = millsec;	
		}
	} 
}
