/*
 * Shows a live bar chart of readings from a fixed list of devices, collected by a data-acquisition
 * job that is triggered on a selectable clock event. init builds the chart and a control strip
 * with a beam-type combo box and a hex event field. The two controls stay in step through the ht
 * name-to-code table, and a change to either one parses the event code and calls initJob. initJob
 * zeroes the bars and replaces the running job, with every device reporting back to
 * receiveFermiData. receiveFermiData writes each reading into the dataset and clears noUpdate,
 * which ClearPlot polls so it can blank the chart when data stops.
 */
package gov.velvetro.controls.fe.irm.LinacToroids;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class LinacToroids extends JControlsFrame implements FermiDataListener {

	private static final long serialVersionUID = 1L;
	CategoryPlot plot;
	DefaultCategoryDataset dataset;

	/**
	 * Each name is a category on the chart's x axis and a device read by the job, so this order
	 * sets bar order; receiveFermiData matches readings to bars by device name.
	 */
	String[] devices = { "L:ATOR", "L:BTOR", "L:TO1IN", "L:TO3IN", "L:TO4IN",
			"L:TO4OUT", "L:TO5OUT", "L:D0TOR", "L:D1TOR", "L:D2TOR", "L:D3TOR",
			"L:D4TOR", "L:D5TOR", "L:D6TOR", "L:D7TOR", "L:D73TOR", "L:TORSI",
			"L:TORSD", "L:TORSO", "L:TORMD" };

	/**
	 * Pairs of combo-box label and two-digit hex event code; entry 0 is the fallback when a typed
	 * code matches nothing, and entry 1 is the initial selection. Matching is by exact string, so
	 * "a0" does not match "A0".
	 */
	String[][] beamType = { { "Non-Booster Event", "00" },
			{ "Generic Booster Beam", "10" }, { "Generic Linac Beam", "A0" },
			{ "NTF", "09" }, { "Linac Studies", "0A" },
			{ "Fixed Target", "13" }, { "8 GeV Studies", "16" },
			{ "Booster Studies", "17" }, { "NUMI Beam", "19" },
			{ "MI Studies", "1C" }, { "MiniBooNE", "1D" } };

	JComboBox beamComboBox;
	JTextField eventText;
	Hashtable<String, String> ht;
	/**
	 * Shared with ClearPlot, which sets it after each quiet interval; each reading clears it, and
	 * if it is still set at the next interval the chart is zeroed.
	 */
	boolean noUpdate = false;
	double count;
	/**
	 * Clock event the job triggers on; it starts as 0x10 and is replaced whenever the combo box or
	 * the event field fires.
	 */
	int event = 0x10;
	DaqUser user;
	/**
	 * Null until the first initJob, which stops any existing job before replacing it.
	 */
	DaqJob job = null;

	public LinacToroids() {
		init();
	}

	void init() {
		getContentPane().setLayout(new BorderLayout(10, 10));
		dataset = new DefaultCategoryDataset();
		// Seeds every device with 0 under one series, so the bars and labels exist before data
		// arrives and later setValue calls only update these cells.
		for (int i = 0; i < devices.length; i++)
			dataset.addValue(0.0, "Series", devices[i]);

		JFreeChart chart = ChartFactory.createBarChart("Linac Toroids", null,
				"Value", dataset, PlotOrientation.VERTICAL, false, true, false);

		System.out.println(dataset.getRowKeys().toString());

		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 1000,
				Color.cyan));

		plot = chart.getCategoryPlot();
		plot.setRangeGridlinesVisible(true);
		plot.getRenderer().setSeriesPaint(0, Color.green);
		// Fixed 0 to 80 range with auto-range off keeps a stable scale instead of rescaling on
		// each reading.
		plot.getRangeAxis().setLowerBound(0.0);
		plot.getRangeAxis().setUpperBound(80.0);
		plot.getRangeAxis().setAutoRange(false);
		plot.getDomainAxis().setCategoryLabelPositions(
				CategoryLabelPositions.UP_90);

		ChartPanel chartPanel = new ChartPanel(chart);
		JPanel beamPanel = new JPanel();
		beamPanel.setBackground(Color.black);
		JLabel beamLabel = new JLabel("Select beam type");
		beamLabel.setForeground(Color.white);
		Vector beamNames = new Vector();

		ht = new Hashtable<String,String>();
		for (int i = 0; i < beamType.length; i++) {
			beamNames.addElement(beamType[i][0]);
			ht.put(beamType[i][0], beamType[i][1]);
		}

		// Sorting affects display only; ht is keyed by name, so the name-to-code mapping is
		// unaffected.
		Collections.sort(beamNames);

		beamComboBox = new JComboBox(beamNames);
		beamComboBox.setEditable(false);
		// Set before the listener is attached, so this initial selection does not start a job.
		beamComboBox.setSelectedItem(beamType[1][0]);
		beamComboBox.setBackground(Color.white);
		beamComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				JComboBox source = (JComboBox) event.getSource();
				String code = ht.get((String) source.getSelectedItem());
				// Choosing the entry whose code is 00 leaves the field as it is, so the job
				// restarts on whatever code is already typed.
				if (code.compareTo("00") != 0)
					eventText.setText(code);
				// Parses the field as hex, so "A0" gives 160; non-hex text throws
				// NumberFormatException here and no new job starts.
				LinacToroids.this.event = Integer.parseInt(eventText.getText(), 0x10);
				initJob();
			}
		});

		JLabel eventLabel = new JLabel("Clock Event(HEX) = ");
		eventLabel.setForeground(Color.white);
		eventText = new JTextField(3);
		eventText.setHorizontalAlignment(JTextField.RIGHT);

		eventText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String text = eventText.getText();
				if (text.length() == 1) // never have single digit
					eventText.setText("0" + text.toUpperCase());
				// Linear search for the typed code; index ends equal to beamType.length when
				// nothing matches, for example "3F", which selects entry 0.
				int index = 0;
				for (int k = 0; k < beamType.length; k++) {
					if (eventText.getText().compareTo(beamType[k][1]) == 0)
						break;
					index++;
				}

				// setSelectedItem also fires the combo listener above, which runs its own initJob
				// before this handler reaches its own.
				if (index == beamType.length)
					beamComboBox.setSelectedItem(beamType[0][0]);
				else
					beamComboBox.setSelectedItem(beamType[index][0]);

				LinacToroids.this.event = Integer.parseInt(eventText.getText(), 0x10);
				initJob();
			}
		});

		// Fills the field from the default code (0x10 shows as "10") and reparses it, so the field
		// and event agree before the first job.
		eventText.setText(Integer.toHexString(event));
		event = Integer.parseInt(eventText.getText(), 0x10);
		beamPanel.add(beamLabel);
		beamPanel.add(beamComboBox);
		beamPanel.add(eventLabel);
		beamPanel.add(eventText);
		getContentPane().add(chartPanel, BorderLayout.NORTH);
		getContentPane().add(beamPanel, BorderLayout.SOUTH);
		pack();
		beamPanel.setMaximumSize(beamPanel.getSize());
		// ClearPlot starts before the first job, so its first check comes 15 seconds after
		// construction.
		new ClearPlot(this).start();
		// The DAQ user must be set before initJob, which passes it to every new job.
		user = (DaqUser) ApplicationManager.getDaqUser();
		initJob();
	}

	/**
	 * Resets every bar to 0 while keeping all categories; called on each job restart and by
	 * ClearPlot from its own thread.
	 */
	public void zeroPlot() {
		for (int i = 0; i < devices.length; i++) {
			dataset.setValue(new Double(0.0), "Series", devices[i]);
		}
	}

	/**
	 * Rebuilds the whole acquisition for the current event code: a new item holding one listening
	 * device per name, then stops the old job, starts the new one and blocks in waitForSetup.
	 * Errors are only printed.
	 */
	public void initJob() {
		zeroPlot();
		ClockEvent event = new ClockEvent(this.event);
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource source = new AcceleratorSource();
		FermiDataDisposition disposition = new FermiDataDisposition();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		for (int i = 0; i < devices.length; i++) {
			AcceleratorDevice device = new AcceleratorDevice(devices[i], 12, 2,
					0);
			device.addFermiDataListener(this);
			item.addDevice(device);
		}

		try {
			if (job != null)
				job.stop();
			job = new DaqJob(source, disposition, item, event, user, control);
			job.start();
			job.waitForSetup();
		} catch (Exception e) {
			System.err.println("startJob() err: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The source is the reporting device, and its name selects the bar. Any data that is not
	 * AnalogData, or any other failure inside the try, is dropped and leaves noUpdate unchanged.
	 */
	public synchronized void receiveFermiData(Object source, FermiData data) {
		AcceleratorDevice device = (AcceleratorDevice) source;
		try {
			AnalogData analog = (AnalogData) data;
			dataset.setValue(new Double(analog.getAnalog()), "Series",
					device.getName());
			noUpdate = false;
		} catch (Exception e) {
		}
	}

	/**
	 * The application manager is initialised before the frame because init fetches the DAQ user
	 * from it.
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new LinacToroids();
	}
}
