/*
 * Shows one row per device with its latest digital status and a dropdown and button that send a
 * basic control command to that device. Start builds and starts a repeating read job through
 * initJob and startJob. The job hands each reading to digitalStatus, which stores it in statuses
 * under the trimmed device name. A timer-driven Updater later copies those entries into the row
 * labels by matching each row's name label. Each Set Control press runs a separate one-shot
 * setting job and waits for it to finish, and settingComplete prints the result.
 */
package gov.velvetro.controls.examples.deprecated;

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
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This example periodically reads the digital status of the devices and lets the user
 * send basic control commands to them.
 */
public class BasicControlExample extends JControlsFrame implements DigitalStatusCallback
{
    private static final long serialVersionUID = 6903525906612932539L;
    
    // define our Controls Devices
    static String[] devices = {"Z:CACHE"};
    /**
     * Passed to DeltaTimeEvent as the repeat interval when Start builds the read job; the label
     * timer below does not use it.
     */
    static long updateTime = 2000L;
    /**
     * When true, reads come from ModelSource("MJRROR") and settings go to
     * ModelDisposition("MJRROR") instead of the accelerator source and disposition.
     */
    private boolean mirror = false;
    
    // holds the status readings
    Hashtable<String, DataPoint> statuses = new Hashtable<String, DataPoint>();
    
    /**
     * Null until Start builds a job; Stop sets it back to null, so the next Start builds a fresh
     * job.
     */
    DaqJob job;

    JLabel timeLabel;
    /**
     * nameLabel, statusLabel, updateLabel, controlField and controlButton are parallel arrays
     * indexed by position in devices, so row i of every array refers to devices[i].
     */
    JLabel nameLabel[];
    JLabel statusLabel[];
    JLabel updateLabel[];  // a field that shows when the last update arrived
    JComboBox controlField[];
    JButton controlButton[];
    JButton startButton, stopButton;

    /**
     * Both parameters are unused here; the rows come from the static devices array when the layout
     * is built. The Updater first runs after 3000 ms and then every 2000 ms, so the labels stay at
     * "No Data Yet" for at least three seconds.
     */
    public BasicControlExample(String[] names, long interval)
    {
        // Start the update task
        new Timer().schedule(new Updater(), 3000, 2000);
    }

    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        new BasicControlExample(devices, updateTime);
    }

    protected void jbInit() throws Exception
    {
        getContentPane().setLayout(new BorderLayout());

        timeLabel = new JLabel("No Data Yet");
        getContentPane().add(timeLabel, BorderLayout.NORTH);
        JPanel top = new JPanel();
        top.setLayout(new PackedGridLayout(devices.length, 6, 10, 10));

        nameLabel = new JLabel[devices.length];
        statusLabel = new JLabel[devices.length];
        updateLabel = new JLabel[devices.length];
        controlField = new JComboBox[devices.length];
        controlButton = new JButton[devices.length];
        // One listener serves every row's button; it finds the row by comparing the event source
        // against each controlButton.
        SettingAction sa = new SettingAction();

        for (int i=0; i < devices.length; i++)
        {
            nameLabel[i] = new JLabel(devices[i]);
            top.add(nameLabel[i]);

            statusLabel[i] = new JLabel("No Data Yet");
            top.add(statusLabel[i]);

            updateLabel[i] = new JLabel("No Data Yet");
            top.add(updateLabel[i]);

            // SettingAction casts the selected item to BasicControlDefs.BasicControlCommand, so
            // the combo must hold only entries of that type.
            controlField[i] = new JComboBox(BasicControlDefs.commands);
            top.add(controlField[i]);

            controlButton[i] = new JButton("Set Control");
            controlButton[i].addActionListener(sa);
            top.add(controlButton[i]);
        }

        getContentPane().add(top, BorderLayout.CENTER);

        JPanel bot = new JPanel();
        bot.setLayout(new FlowLayout());
        
        startButton = new JButton("Start");
        stopButton = new JButton("Stop");
        // Stop stays disabled until Start has built and started a job.
        stopButton.setEnabled(false);
        Action action = new Action();
        startButton.addActionListener(action);
        stopButton.addActionListener(action);
        bot.add(startButton);
        bot.add(stopButton);
        getContentPane().add(bot, BorderLayout.SOUTH);
    }

    /**
     * Builds the job but does not start it. If the DAE is not connected it returns without
     * touching job, and the Start handler relies on job still being null to skip starting.
     */
    public void initJob(String[] names, long updateRate)
    {
        if (!ApplicationManager.getDaeSupport().isConnected())
        {
            System.out.println("First connect to the DAE");
            return;
        }
        DaqUser daq_user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem daq_what = new AcceleratorDevicesItem();

        for (int i = 0; i < names.length; i++)
            daq_what.addDevice(new AcceleratorDevice(names[i], 0x04, 0, 0));

        DataSource daq_where;
        if (mirror)
            daq_where = new ModelSource("MJRROR");
        else
            daq_where = new AcceleratorSource();

        DelegatingCallbackDisposition daq_disp;
        // The frame itself implements DigitalStatusCallback, and readings come back to it through
        // this disposition.
        daq_disp = new DelegatingCallbackDisposition(this);

        DeltaTimeEvent daq_event = new DeltaTimeEvent(updateRate);
        DaqJobControl daq_control = new DaqJobControl();

        // The same DaqUser is reused for the setting jobs built in SettingAction.
        job = new DaqJob(daq_where , daq_disp, daq_what, daq_event, daq_user, daq_control);
    }

    /**
     * waitForSetup blocks the calling thread, here the button handler, until setup ends. Any
     * exception is only printed, and the caller still switches the buttons to the running state.
     */
    private void startJob()
    {
        try
        {
            job.start();
            job.waitForSetup();
            System.out.println("Job setup completed");
        } catch(Exception ex)
        {
            System.out.println("Exception starting DaqJob: "+ex.getMessage());
        }
    }

    /**
     * A status of 0 means value holds the reading and its text is stored. Any other status is
     * turned into error text by AcnetError.getText, and that text is stored in place of a reading,
     * so the row shows the error.
     */
    public void digitalStatus(WhatDaq ref_id, int position, int status, Date timestamp,
            CollectionContext context, Object value)
    {
        String val = null;
        if (status == 0)
        {
            val = value.toString();
            System.out.println((new Date()) + ": " + ref_id.getDeviceName() + ": " + val);
        } else
        {
            val = AcnetError.getText(status);
            System.out.println(val);
        }
        // The key is trimmed so it equals the name label text that Updater looks up; an untrimmed
        // device name would never be found.
        String dev = ref_id.getDeviceName().trim();
        statuses.remove(dev);
        statuses.put(dev, new DataPoint(timestamp,val));

        // The time label is set both here on each arrival and by Updater on every timer tick.
        timeLabel.setText((new java.util.Date()).toString());
    }
    
    /**
     * Holds the latest reading text, or error text, for one device along with the timestamp that
     * came with it.
     */
    private class DataPoint
    {
        public Date timestamp;
        public String reading = "";

        DataPoint(Date date, String s)
        {
            timestamp = date;
            reading = s;
        }
    }

    /**
     * Runs on the timer thread. Rows with no entry in statuses keep their previous text. Hashtable
     * synchronizes each get and put, so a lookup never sees a half-written entry from the
     * callback.
     */
    class Updater extends TimerTask
    {
        public void run()
        {
            timeLabel.setText((new java.util.Date()).toString());
            for (int i=0; i < nameLabel.length; i++)
            {
                String name = nameLabel[i].getText();
                DataPoint dp = statuses.get(name);
                if (dp != null)
                {
                    statusLabel[i].setText(dp.reading);
                    updateLabel[i].setText(dp.timestamp.toString());
                }
            }
        }
    }

    class Action implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Start only enables Stop if initJob produced a job; when the DAE is not connected the
            // buttons stay unchanged.
            if (e.getSource() == startButton)
            {
                initJob(devices, updateTime);
                if (job != null)
                {
                    startJob();
                    startButton.setEnabled(false);
                    stopButton.setEnabled(true);
                }
            } else
            {
                if (e.getSource() == stopButton)
                {
                    if (job != null)
                    {
                        try
                        {
                            // A failure while stopping is ignored, and the job and buttons are
                            // reset anyway, so Start is always available again.
                            job.stop();
                        } catch (Exception eex){}
                    }
                    job = null;
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                }
            }
        }
    }

    // User button pressed
    class SettingAction implements ActionListener, SettingCompleteCallback
    {
        /**
         * Builds a one-shot job that writes the selected command to the matching device.
         * UserSettingSource(this) supplies the setting, and settingComplete below receives the
         * outcome. The local job shadows the field, so the periodic read job is left alone.
         * waitForCompletion blocks the button thread until the setting job ends.
         */
        public void actionPerformed(ActionEvent e)
        {
            for (int i=0; i < devices.length; i++)
            {
                if (e.getSource() == controlButton[i])
                {
                    // Get the selected setting for this device and submit it
                    // to the DAE
                    Integer bc = ((BasicControlDefs.BasicControlCommand)controlField[i].getSelectedItem()).asInteger();
                    System.out.println("Basic Control device " + devices[i] + " " + controlField[i].getSelectedItem());

                    DataSource daq_where = new UserSettingSource(this);
                    AcceleratorDisposition daq_disp;
                    if (mirror)
                        daq_disp = new ModelDisposition("MJRROR");
                    else
                    {
                        daq_disp = new AcceleratorDisposition();
                        // Settings are enabled explicitly on the accelerator disposition; the
                        // model branch does not make this call.
                        daq_disp.enableSettings(true);
                    }

                    AcceleratorDevicesItem daq_what = new AcceleratorDevicesItem();
                    // The command value travels in the SettingHolder attached to the device.
                    daq_what.addDevice(new AcceleratorDevice(devices[i], 3, 0, 0, new SettingHolder(bc)));

                    OnceImmediateEvent daq_event = new OnceImmediateEvent();     // trigger this job immediately

                    DaqJob job = new DaqJob(daq_where , daq_disp, daq_what, daq_event, (DaqUser)ApplicationManager.getDaeSupport().getDaqUser(),
                            new DaqJobControl());

                    try
                    {
                        System.out.println("Starting setting job");
                        job.start();
                        System.out.println("Waiting for setting job setup");
                        job.waitForSetup();
                        System.out.println("Waiting for setting job completion");
                        job.waitForCompletion();
                    } catch(Exception ex){System.out.println("Exception performing setting job"+ex.getMessage());}
                }
            }
        }

        /**
         * A nonzero l is treated as an error code and printed as text through AcnetError.getText;
         * zero is reported as success.
         */
        public void settingComplete(WhatDaq setting, int option, int l, Date timestamp,
                CollectionContext context)
        {
            if (l != 0)
                System.out.println((new Date()) + ": setting failed " + AcnetError.getText(l));
            else
                System.out.println("setting worked");
        }
    }
}
