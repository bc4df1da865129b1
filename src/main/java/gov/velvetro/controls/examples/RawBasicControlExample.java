/*
 * Shows a Swing window with one row per device in devices: its latest digital status reading, when
 * that reading arrived, a hex entry field and a button that writes the entered value. Start builds
 * a repeating DaqJob whose readings arrive in digitalStatus, which stores them in the statuses
 * table. A java.util.Timer runs Updater every two seconds to copy those entries into the labels.
 * Each Set Control press builds and runs a separate setting job, whose outcome comes back through
 * settingComplete, and Stop ends the reading job and clears it so Start can build a fresh one.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

public class RawBasicControlExample extends JControlsFrame implements DigitalStatusCallback {

    private static final long serialVersionUID = 6728914370360935969L;

    /**
     * Sizes every per-row array and the grid; these names are also the keys that Updater looks up
     * in statuses.
     */
    static String[] devices = { "Z:CACHE"
		        };

    /**
     * Interval in milliseconds for the reading job's DeltaTimeEvent; the label refresh timer uses
     * its own 2000 ms period.
     */
    static long updateTime = 2000L;  // 2 seconds

    /**
     * When true, both the reading and the setting jobs go through ModelSource and ModelDisposition
     * instead of the accelerator classes.
     */
    private boolean mirror = false;

    /**
     * Written by digitalStatus and read by Updater on the Timer thread; Hashtable's synchronized
     * methods keep each get and put whole.
     */
    Hashtable<String, DataPoint> statuses = new Hashtable<String, DataPoint>();

    /**
     * Null until Start succeeds in initJob, and null again after Stop; Action checks it before
     * starting or stopping.
     */
    DaqJob job;

    JLabel timeLabel;
    JLabel[] nameLabel;
    JLabel[] statusLabel;
    JLabel[] updateLabel;

    JFormattedTextField[] controlField;
    JButton[] controlButton;

    JButton startButton;
    JButton stopButton;

    public RawBasicControlExample(String[] devices, long updateTime) {
	// First refresh after 3 s, then every 2 s; the parameters are not stored, so jbInit and Action
	// read the static fields instead.
	new Timer().schedule(new Updater(), 3000, 2000);
    }

    public static void main(String[] args) {
	ApplicationManager.init(args);
	new RawBasicControlExample(devices, updateTime);
    }

    protected void jbInit() throws Exception {
	getContentPane().setLayout(new BorderLayout());
	timeLabel = new JLabel("No Data Yet");
	getContentPane().add(timeLabel, BorderLayout.NORTH);
	JPanel panel = new JPanel();
	panel.setLayout(new PackedGridLayout(devices.length, 6, 10, 10));

	nameLabel = new JLabel[devices.length];
	statusLabel = new JLabel[devices.length];
	updateLabel = new JLabel[devices.length];
	controlField = new JFormattedTextField[devices.length];
	controlButton = new JButton[devices.length];

	SettingAction settAction = new SettingAction();

	for (int i=0; i<devices.length; i++) {
	    nameLabel[i] = new JLabel(devices[i]);
	    panel.add(nameLabel[i]);

	    statusLabel[i] = new JLabel("No Data Yet");
	    panel.add(statusLabel[i]);

	    updateLabel[i] = new JLabel("No Data Yet");
	    panel.add(updateLabel[i]);

	    // Eight hex digits after a literal 0x prefix; stringToValue and valueToString below
	    // convert between that text and an Integer.
	    MaskFormatter m = new HexFormatter("0xHHHHHHHH");
	    m.setValueClass((new Integer(0)).getClass());
	    // Partial text is allowed while editing; HexFormatter keeps the field's current value for
	    // anything it cannot parse.
	    m.setAllowsInvalid(true);
	    m.setOverwriteMode(false);
	    controlField[i] = new JFormattedTextField(m);
	    controlField[i].setPreferredSize(new Dimension(77,1));
	    controlField[i].setHorizontalAlignment(JTextField.RIGHT);
	    // Each field starts at 0x12345678, which valueToString shows in uppercase hex.
	    controlField[i].setValue(Integer.decode("0x12345678"));
	    panel.add(controlField[i]);

	    controlButton[i] = new JButton("Set Control");
	    controlButton[i].addActionListener(settAction);
	    panel.add(controlButton[i]);
	
	}
	getContentPane().add(panel, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new FlowLayout());
	startButton = new JButton("Start");
	stopButton = new JButton("Stop");
	stopButton.setEnabled(false);
	Action statAction = new Action();
	startButton.addActionListener(statAction);
	stopButton.addActionListener(statAction);
	buttonPanel.add(startButton);
	buttonPanel.add(stopButton);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public void initJob(String[] devices, long interval) {
	// Without a DAE connection, job is left as it was, so Action sees null and keeps Start
	// enabled.
	if  (! ApplicationManager.getDaeSupport().isConnected()) {
	    System.out.println("First connect to the DAE");
	    return;
	}
	DaqUser theGuy =
	    (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();

	// make the item
	AcceleratorDevicesItem items = new AcceleratorDevicesItem();
	for (int i=0; i<devices.length; i++) {
	    // One reading device per name, with the same numeric arguments for every device.
	    AcceleratorDevice ad = new AcceleratorDevice(devices[i],
				   4, 0, 0);
	    items.addDevice(ad);
	}

	// make the source
	DataSource data;
	if (mirror) {
	    data = new ModelSource("MJRROR");
	} else {
	    data = new AcceleratorSource();
	}

	// make the disposition
	DelegatingCallbackDisposition disposition =
	    new DelegatingCallbackDisposition(this);


	// make the event
	DeltaTimeEvent event = new DeltaTimeEvent(interval);

	// make the control
	DaqJobControl control = new DaqJobControl();

	// make the thing
	job = new DaqJob(data, disposition, items, event, theGuy,
			 control);
    }
    
    private void startJob() {
	try {
	    job.start();
	    // Errors from start or setup are only printed; the caller still switches the buttons as if
	    // the job were running.
	    job.waitForSetup();
	    System.out.println("Job setup completed");
	} catch (Exception e) {
	    System.out.println("Exception starting DaqJob: " + e.getMessage());
	}
    }
    
    public void digitalStatus(WhatDaq whatDaq, int userId, 
			      int status, Date date,
			      CollectionContext context, Object data) {
	String value = null;
	// Status 0 carries a BasicStatus whose text is shown followed by its raw bytes in lowercase
	// hex in parentheses; any other status is replaced by its AcnetError text.
	if (status == 0) {
	    String baseVal = data.toString();
	    String raw = Integer.toHexString(ToFromBytes.bytes2int(((BasicStatus)data).getRawBytes()));
	    value = baseVal + "(" + raw + ")";
	    System.out.println(new Date() + ": " + whatDaq.getDeviceName() +
		    ": " + value);
	} else {
	    value = AcnetError.getText(status);
	    System.out.println(value);
	}
	// Keyed by the trimmed device name so that it matches the label text Updater looks up; the
	// newest reading replaces the old one.
	String key = whatDaq.getDeviceName().trim();
	statuses.remove(key);
	statuses.put(key, new DataPoint(date, value));
    }

    private class DataPoint {
	public Date	timestamp;
	public String	reading;

	DataPoint(Date timestamp, String reading) {
	    this.timestamp = timestamp;
	    this.reading = reading;
	}
    }
    
    private static class HexFormatter extends MaskFormatter {
	private static final long serialVersionUID = -1320131803363486035L;

	public HexFormatter(String mask) throws ParseException {
            super(mask);
        }
    
	/**
	 * Values above 0x7FFFFFFF such as 0x80000000 map to their two's complement int; text that
	 * cannot be parsed keeps the field's current value instead of raising a ParseException.
	 */
	public Object stringToValue(String value) {
	    Object result = null;
	    Integer iv;
	    try {
		// A partly typed value that still holds MaskFormatter's placeholder spaces fails decode,
		// so the catch keeps the current value; a field with no Integer value yields 0.
		iv = new Integer(Long.decode(value).intValue());
	    } catch (NumberFormatException nfe) {
		JFormattedTextField ftf = getFormattedTextField();
		iv = (ftf != null && ftf.getValue() instanceof Integer)
		    ? (Integer)ftf.getValue() : new Integer(0);
	    }
	    result = iv;
	    return result;
	}

	/**
	 * Null or non-Integer values show as 0x0; negative values show in two's complement, so -1
	 * shows as 0xFFFFFFFF, which stringToValue turns back into -1.
	 */
	public String valueToString(Object value) {
	    String result = "0x0";
	    if (value != null && (value instanceof Integer)) {
		result = "0x" + Integer.toHexString(((Integer)value).intValue()).toUpperCase();
	    }
	    return result;
	}
    }

    class Updater extends TimerTask {
	public void run() {
	    timeLabel.setText(new Date().toString());
	    // Labels of a device with no stored reading keep their No Data Yet text.
	    for (int i=0; i<nameLabel.length; i++) {
		String key = nameLabel[i].getText();
		DataPoint point = statuses.get(key);
		if (point != null) {
		    statusLabel[i].setText(point.reading);
		    updateLabel[i].setText(point.timestamp.toString());
		}
	    }
	}
    }

    class Action implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    if (e.getSource() == startButton) {
		initJob(devices, updateTime);
		// initJob leaves job null when not connected, and then the buttons stay unchanged.
		if (job != null) {
		    startJob();
		    startButton.setEnabled(false);
		    stopButton.setEnabled(true);
		}
	    } else if (e.getSource() == stopButton) {
		if (job != null) {
		    try {
			// Any stop error is ignored; job is cleared and the buttons reset either way.
			job.stop();
		    } catch (Exception ex) {
		    }
		}
		job = null;
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
	    }
	}
    }

    class SettingAction implements ActionListener, SettingCompleteCallback {

	public void actionPerformed(ActionEvent e) {
	    // Scans every row and acts only on the one whose button fired, so one listener serves all
	    // rows.
	    for (int i=0; i<devices.length; i++) {
		if (e.getSource() == controlButton[i]) {
		    Number value = (Number)controlField[i].getValue();
		    Integer dataBytes = new Integer(value.intValue());
		    System.out.println("Basic Control device " + devices[i] +
			    " to " + dataBytes);
		    // Passing this makes settingComplete receive the outcome of this setting.
		    UserSettingSource source = new UserSettingSource(this);
		    AcceleratorDisposition destination;
		    if (mirror) {
			destination = new ModelDisposition("MJRROR");
		    } else {
			destination = new AcceleratorDisposition();
			destination.
						    enableSettings(true);
		    }
		    AcceleratorDevicesItem daItem = 
					    new AcceleratorDevicesItem();
		    daItem.unscaleSettings(false);
		    daItem.addDevice(new AcceleratorDevice(devices[i],
					3,
					0,
					0,
					new SettingHolder(dataBytes)));
		    OnceImmediateEvent trigger = new OnceImmediateEvent();
		    DaqUser who = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser(); 
		    DaqJobControl control = new DaqJobControl();
		    DaqJob setter = new DaqJob(source, destination, daItem,
					       trigger, who, control);
		    // start, waitForSetup and waitForCompletion run in order inside the button handler,
		    // which returns only after these calls return or one throws; failures are printed
		    // rather than shown in the window.
		    try {
			System.out.println("Starting setting job");
			setter.start();
			System.out.println("Waiting for setting job setup");
			setter.waitForSetup();
			System.out.println("Waiting for setting job completion");
			setter.waitForCompletion();
		    } catch (Exception ex) {
			System.out.println("Exception performing " +
				"setting job" + ex.getMessage());
		    }
		}
	    }
	}

	public void settingComplete(WhatDaq whatDaq,
				    int userId,
				    int status,
				    Date effectiveTime,
				    CollectionContext ctx) {
	    // Only printed to the console; the row's labels change only when the reading job later
	    // reports a new status.
	    if (status != 0) {
		System.out.println(new Date() + ": setting failed " +
				AcnetError.getText(status));
	    } else {
		System.out.println("setting worked");
	    }
	}

    }
}
