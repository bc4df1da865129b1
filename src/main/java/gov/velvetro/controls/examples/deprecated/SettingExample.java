/*
 * A Swing frame that shows a repeating reading for each device in a fixed list and lets the user
 * send a setting to any of them. Start builds a repeating DaqJob whose results arrive in
 * reading(), which stores the latest value and units per device in two hashtables. A Timer task
 * copies those tables into the row labels every two seconds, so acquisition and display run on
 * separate threads and share only the tables. Each Set button builds and runs a one-shot setting
 * job for its own row, and the result is reported through settingComplete. The mirror flag chooses
 * model or accelerator endpoints for both kinds of job.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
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
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

public class SettingExample extends JControlsFrame implements ReadingCallback {

    private static final long serialVersionUID = -5826122009776641091L;
    
    /**
     * Each name becomes one display row, and the same name, trimmed, is the key that reading() and
     * Updater use in the hashtables.
     */
    static String [] devices = {"Z:JTEST1", "Z:JTEST2"};
    
    /**
     * Interval handed to DeltaTimeEvent when the reading job is built.
     */
    static long updateTime = 2000;
    
    /**
     * When true, readings come from the "MJRROR" model source and settings go to the model
     * disposition of the same name; when false, both use the accelerator, and settings must be
     * enabled explicitly.
     */
    private boolean mirror = true;
    
    /**
     * Written by the DAQ callback and read by the Timer thread; Hashtable synchronizes each single
     * call, so a row sees either the old entry or the new one.
     */
    Hashtable<String, DataPoint> readings = new Hashtable<String, DataPoint>();
    Hashtable<String, String> units = new Hashtable<String, String>();

    /**
     * Null before Start, after Stop, and when initJob returns early; Action checks it to decide
     * whether a start succeeded.
     */
    DaqJob job;

    JLabel timeLabel;
    
    /**
     * Parallel arrays indexed by row, with index i matching devices[i].
     */
    JLabel[] nameLabel;
    JLabel[] readingLabel;
    JLabel[] unitsLabel;
    JLabel[] updateLabel;
    JFormattedTextField[] settingField;
    JButton[] settingButton;

    JButton startButton;
    JButton stopButton;
    
    /**
     * Holds the text to show for one device: a formatted number on success, or the error text when
     * the status was nonzero.
     */
    private class DataPoint {
        public Date timestamp;
        public String reading;
        
        DataPoint(Date timestamp, String reading) {
            this.timestamp = timestamp;
            this.reading = reading;
        }
    }

    /**
     * Finds the row for each device by its label text, so rows with no reading yet keep "No Data
     * Yet".
     */
    class Updater extends TimerTask {
        public void run() {
            timeLabel.setText(new java.util.Date().toString());
            for (int i =0; i<nameLabel.length; i++) {
                String device = nameLabel[i].getText();
                DataPoint d = readings.get(device);
                if (d != null) {
                    unitsLabel[i].setText(units.get(device));
                    readingLabel[i].setText(d.reading);
                    updateLabel[i].setText(d.timestamp.toString());
                }
            }
        }
    }

    public SettingExample(String [] devices, long updateTime) {
        // The first update runs after 3000 ms and then repeats every 2000 ms.
        new Timer().schedule(new Updater(), 3000, 2000);
    }

    public static void main(String [] args) {
        // Must run first, because initJob and SettingAction get the DAE connection and DaqUser
        // from ApplicationManager.
        ApplicationManager.init(args);
        new SettingExample(devices, updateTime);
    }

    protected void jbInit() throws Exception {
        getContentPane().setLayout(new BorderLayout());
        
        timeLabel = new JLabel("No Data Yet");
        getContentPane().add(timeLabel, "North");
        
        JPanel centerPanel = new JPanel();
        // The 6 matches the six components added per row, in order: name, reading, units, update
        // time, setting field and Set button.
        centerPanel.setLayout(new PackedGridLayout(devices.length, 6, 10, 10));
        
        nameLabel = new JLabel[devices.length];
        readingLabel = new JLabel[devices.length];
        unitsLabel = new JLabel[devices.length];
        updateLabel = new JLabel[devices.length];
        settingField = new JFormattedTextField[devices.length];
        settingButton = new JButton[devices.length];
        
        // One shared listener works out its row by comparing the event source with each Set
        // button.
        SettingAction settingAction = new SettingAction();
        
        for (int i = 0; i<devices.length; i++) {
            nameLabel[i] = new JLabel(devices[i]);
            centerPanel.add(nameLabel[i]); 
            
            readingLabel[i] = new JLabel("No Data Yet");
            centerPanel.add(readingLabel[i]);
            
            unitsLabel[i] = new JLabel("No Data Yet");
            centerPanel.add(unitsLabel[i]);
            
            updateLabel[i] = new JLabel("No Data Yet");
            centerPanel.add(updateLabel[i]);
            
            // With setAllowsInvalid(false), keystrokes that would not parse under "#.#" are
            // rejected, and shown values keep at most one fraction digit.
            NumberFormatter nf = new NumberFormatter(new DecimalFormat("#.#"));
            nf.setAllowsInvalid(false);
            settingField[i] = new JFormattedTextField(nf);
            settingField[i].setPreferredSize(new Dimension(55,1));
            settingField[i].setHorizontalAlignment(SwingConstants.RIGHT); 
            // Seeds the field with a Double so that getValue returns a Number before the user
            // types anything.
            settingField[i].setValue(new Double(0));
            centerPanel.add(settingField[i]);
            
            settingButton[i] = new JButton("Set");
            settingButton[i].addActionListener(settingAction); 
            centerPanel.add(settingButton[i]);
        }
        getContentPane().add(centerPanel, "Center");
        
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout());
        startButton = new JButton("Start");
        stopButton = new JButton("Stop");
        // Stop stays disabled until a job has started, so the two buttons alternate.
        stopButton.setEnabled(false);
        Action action = new Action();
        startButton.addActionListener(action);
        stopButton.addActionListener(action);
        southPanel.add(startButton);
        southPanel.add(stopButton);
        
        getContentPane().add(southPanel, "South"); 
    }

    /**
     * Builds the repeating reading job but does not start it; if the DAE is not connected it
     * returns without touching job, so the caller sees null.
     */
    public void initJob(String [] devices, long updateTime) {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First connect to the DAE");
            return;
        }

        DaqUser node    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
  
        AcceleratorDevicesItem data = new AcceleratorDevicesItem();
        for (int i=0; i<devices.length; i++) {
            data.addDevice(new AcceleratorDevice(devices[i],12,0,0));
        }
        
        DataSource source;
        if (mirror) {
            source    = new ModelSource("MJRROR");
        }
        else {
            source    = new AcceleratorSource();
        }
        
        // Routes each reading back to this frame's reading() method.
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);

        DeltaTimeEvent event =  new DeltaTimeEvent(updateTime);

        DaqJobControl jobControl = new DaqJobControl();

        job = new DaqJob(source, disposition, data, event, node, jobControl);
        
    }
    /**
     * Any exception is printed and swallowed, so Action still toggles the buttons after a failed
     * start.
     */
    private void startJob() {
        try {
            job.start();
            job.waitForSetup();
            System.out.println("Job setup completed");
        }
        catch (Exception e) {
            System.out.println("Exception starting DaqJob"+": "+e.getMessage());
        }
    }
    
    /**
     * A zero status means success, and the value is stored as Double.toString text, so 3.5 becomes
     * "3.5"; any other status stores the AcnetError text in place of the value. The name is
     * trimmed before use as a key so that it matches the label text.
     */
    public void reading (WhatDaq whatDevice, int numReadings,
			   int status, Date dateStamp, 
			   CollectionContext context, double reading) {
        String msg    = null;
        if (status == 0) {            
            msg    = (new Double(reading)).toString();
            System.out.println(new java.util.Date()+": "+whatDevice.getDeviceName()+": "+msg+" "+whatDevice.getUnitsString(""));
        } else {
            msg    =  AcnetError.getText(status);
            System.out.println(msg);
        }
        
        String device = whatDevice.getDeviceName().trim();
        readings.remove(device);
        readings.put(device, new DataPoint(dateStamp, msg));
        units.remove(device);
        // Stored units default to "no units", while the console line above uses an empty default.
        units.put(device, whatDevice.getUnitsString("no units"));
        
    }
     
    /**
     * Serves as both the button listener and the completion callback; it is passed as `this` into
     * each DelegatingAcceleratorDevice so that settingComplete receives that device's result.
     */
    class SettingAction implements ActionListener, SettingCompleteCallback {
        public void actionPerformed (ActionEvent event) {
            for (int i = 0; i<devices.length; i++) {
                if (event.getSource() == settingButton[i]) {
                    System.out.println("Set device "+devices[i]+" to "+settingField[i].getValue());
                    // The cast relies on the NumberFormatter-backed field holding a Number; its
                    // value is copied into a Double for the SettingHolder.
                    Number n = (Number)settingField[i].getValue();
                    Double value = new Double(n.doubleValue());
                    
                    UserSettingSource source = new UserSettingSource();
                    
                    AcceleratorDisposition disposition;
                    if (mirror) {
                        disposition = new ModelDisposition("MJRROR");
                    }
                    else {
                        disposition = new AcceleratorDisposition();
                        disposition.enableSettings(true);
                    }
                    
        
                    AcceleratorDevicesItem data = new AcceleratorDevicesItem();
                    data.addDevice(new DelegatingAcceleratorDevice(devices[i],13,0,0, new SettingHolder(value), this));
                    
                    // The setting job fires once, immediately, unlike the repeating reading job.
                    OnceImmediateEvent event1 =  new OnceImmediateEvent();
                    
                    DaqUser node    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
                    
                    DaqJobControl jobControl = new DaqJobControl();
        
                    DaqJob settingJob = new DaqJob(source, disposition, data, event1, node, jobControl);
                    // Start, wait for setup, then wait for completion, all inside the button
                    // handler on the Swing event thread; failures are only printed.
                    try {
                        System.out.println("Starting setting job");
                        settingJob.start();
                        System.out.println("Waiting for setting job setup");
                        settingJob.waitForSetup();
                        System.out.println("Waiting for setting job completion");
                        settingJob.waitForCompletion();
                    }
                    catch (Exception e) {
                        System.out.println("Exception performing setting job"+e.getMessage());
                    }
                }
            }
        }
        
        public void settingComplete(WhatDaq whatDevice, int numSettings, 
                                        int status, Date dateStamp, CollectionContext context) {
            // A nonzero status is translated to text by AcnetError.
            if (status != 0) {
                System.out.println(new java.util.Date()+": setting failed "+AcnetError.getText(status));
            }
            else {
                System.out.println("setting worked");
            }
            
        }
        
    }
    
    /**
     * Start builds and starts the job, and the buttons toggle only if a job was actually built.
     */
    class Action implements ActionListener {
        public void actionPerformed(ActionEvent event){
            if (event.getSource() == startButton) {
                initJob(devices, updateTime);
                if (job != null) {
                    startJob();
                    startButton.setEnabled(false);
                    stopButton.setEnabled(true);
                }
            }
            else if (event.getSource() == stopButton) {
                if (job != null) {
                    try {
                        job.stop();
		 
                    }
                    catch (Exception e) {
                    }
                }
                // The job is cleared even if stop threw, so the next Start always builds a fresh
                // job.
                job = null;
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
            }
        }
    }
}// SettingExample
