/*
 * Shows a live reading on a JFreeChart dial gauge. The constructor builds the dial, its coloured
 * bands and the window, then starts a data acquisition job for two fixed devices on clock event
 * 12. Each value the job delivers through reading replaces the dataset value, which moves the
 * needle. The dataset field is shared between the chart and the callback, so it must be set before
 * the job starts, which init ensures by calling initJob last.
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

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.RectangleInsets;

public class LinacMeter extends JControlsFrame implements ReadingCallback {
	private static final long serialVersionUID = 1L;
	DefaultValueDataset data;
	MeterPlot plot;
	int n=25;
	double last;
	Vector<String> devices = new Vector<String> ();
	DaqUser user;
	DaqJob job = null;
	double [] results = new double[2];
	public LinacMeter() {
		super();
		init();
	}

	/**
	 * Any exception while building the chart or starting the job is printed and init returns,
	 * leaving the frame only partly built.
	 */
	void init() {
		try {
			double value=23;
			Object obj = null;

			String title="Meter Chart";

			devices.addElement("G:S611C1");
			devices.addElement("G:S611C2");

			// The needle shows 23 until the first reading arrives.
			data = new DefaultValueDataset(value);

			plot = new MeterPlot(data);

			// The dial spans -33000 to 33000; the bands mark -20000 to 20000 green, 20000 to 25000
			// on either side yellow and 25000 to 32000 on either side red, so values between 32000
			// and 33000 in size fall in no band.
			plot.setRange(new Range(-33000, 33000));
			plot.addInterval(new MeterInterval("Normal", new Range(-20000, 20000), Color.green,
					new BasicStroke(2.0f), Color.black));
			plot.addInterval(new MeterInterval("Warning", new Range(-25000, -20000), Color.yellow,
					new BasicStroke(2.0f), Color.black));
			plot.addInterval(new MeterInterval("Warning", new Range(20000, 25000), Color.yellow,
					new BasicStroke(2.0f), Color.black));
			plot.addInterval(new MeterInterval("Critical", new Range(-32000, -25000), Color.red,
					new BasicStroke(2.0f), Color.black));
			plot.addInterval(new MeterInterval("Critical", new Range(25000, 32000), Color.red,
					new BasicStroke(2.0f), Color.black));
			plot.setDialShape(DialShape.CHORD);
			// A 270 degree arc with a tick every 5000 units.
			plot.setMeterAngle(270);
			plot.setInsets(new RectangleInsets(4, 4, 4, 4));
			JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
			        		plot, false);

			//=========PLOT FEATURES =======================
			plot.setDialOutlinePaint(Color.gray);
			plot.setTickLabelsVisible(true);
			plot.setTickLabelFont(new Font("Dialog", Font.BOLD, 10));
			plot.setTickLabelPaint(Color.green.darker());
			plot.setTickSize(5000);

			plot.setValuePaint(Color.cyan);
			plot.setValueFont(new Font("Dialog", Font.BOLD, 14));
			//===========================================================

			chart.setBackgroundPaint(
			        new GradientPaint(0, 0,
			            Color.white, 0, 1000, Color.blue));
			ChartPanel chartPanel = new ChartPanel(chart);

			data = (DefaultValueDataset)plot.getDataset();

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(chartPanel, "North");

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					// Closing the window ends the whole JVM.
					System.exit(0);
				}
			});
			JButton xButton=new JButton("Change");
			xButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
				}
			});
			getContentPane().add(xButton, "South");
			this.pack();
			initJob();
		}
		catch (Exception e) {
			System.out.println("init() err: "+e);
		}
	}

	public static void main(String []args) {
		ApplicationManager.init(args);
		new LinacMeter();
	}

	//--------------JOB Routines---------------------------------------------
	public void initJob() {
		user = (DaqUser)ApplicationManager.getDaqUser(true);
		ClockEvent clockEvent = new ClockEvent(12);
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource from = new AcceleratorSource();
		// Readings are routed back to this object's reading method.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < devices.size(); i++) {
				item.addDevice(new AcceleratorDevice(devices.elementAt(i)));
		}
		System.out.println("from " +  from);
		System.out.println("to " +  to);
		System.out.println("item " +  item);
		System.out.println("clockEvent " +  clockEvent);
		System.out.println("user " +  user);
		System.out.println("control " +  control );
		try {
			// The job joins source, callback target, devices, clock event, user and control; a
			// failure to build or start it is printed and leaves job null.
			job = new DaqJob(from, to, item, clockEvent, user, control);
			job.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from stopping, including the one raised when no job was started, are discarded.
	 */
	public void stopJob() {
		try {
				job.stop();         // Stop the job.
		}catch (Exception ex) {
		}
	}

	/**
	 * The device is not checked, so with two devices the needle shows whichever reading arrived
	 * last.
	 */
	public void reading(WhatDaq whatDaq, int status, int time, Date date, CollectionContext collectionContext, double reading) {
		data.setValue(new Double(reading));
	}
}
