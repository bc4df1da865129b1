package gov.velvetro.controls.applications.TempHum;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

//**********************************************************************************************
//
//  This class saves the current temp & hum readings to the database
//
//**********************************************************************************************

public class SaveRestore extends JFrame implements ReadingCallback, DbServer.Constants {

    private static final long serialVersionUID = 1L;

    JButton save_OkButton;
    JButton save_CancelButton;
    JTextField saveConfirmText;
    Date saveTime; //use to save the time of saved data
    Integer recNumber; //use to indicate the serial of saved data in database
    public int flag; //use to indicate the save success
    /**
     * Keyed by trimmed device name; written by the DAQ callback and read by moveData.
     */
    Hashtable<String,DataPoint> readings;
    private DaqJob job;
    /**
     * Milliseconds between readings, passed to DeltaTimeEvent.
     */
    private long updateTime = 1000; //use DAQ to get readings every second
    /**
     * Slot i holds devicesName[i]: 0-23 the MRTT devices, 24-47 MRTH and 48-71 MSBT, each block in
     * house order, so house[i] pairs with slots i, 24+i and 48+i.
     */
    public DataPoint[] readingData;
    //house[] used to display the name of houses
    static String[] house = {"A1","A2","A3","A4","B1","B2","B3","B4","C1","C2","C3","C4","D1","D2","D3","D4",
            "E1","E2","E3","E4","F1","F2","F3","F4"};
    //devicesName[] used to DAQ 72 different device data of 24 houses
    static String[] devicesName = {
            "M:A1MRTT","M:A2MRTT","M:A3MRTT","M:A4MRTT",
            "M:B1MRTT","M:B2MRTT","M:B3MRTT","M:B4MRTT",
            "M:C1MRTT","M:C2MRTT","M:C3MRTT","M:C4MRTT",
            "M:D1MRTT","M:D2MRTT","M:D3MRTT","M:D4MRTT",
            "M:E1MRTT","M:E2MRTT","M:E3MRTT","M:E4MRTT",
            "M:F1MRTT","M:F2MRTT","M:F3MRTT","M:F4MRTT",
            "M:A1MRTH","M:A2MRTH","M:A3MRTH","M:A4MRTH",
            "M:B1MRTH","M:B2MRTH","M:B3MRTH","M:B4MRTH",
            "M:C1MRTH","M:C2MRTH","M:C3MRTH","M:C4MRTH",
            "M:D1MRTH","M:D2MRTH","M:D3MRTH","M:D4MRTH",
            "M:E1MRTH","M:E2MRTH","M:E3MRTH","M:E4MRTH",
            "M:F1MRTH","M:F2MRTH","M:F3MRTH","M:F4MRTH",
            "M:A1MSBT","M:A2MSBT","M:A3MSBT","M:A4MSBT",
            "M:B1MSBT","M:B2MSBT","M:B3MSBT","M:B4MSBT",
            "M:C1MSBT","M:C2MSBT","M:C3MSBT","M:C4MSBT",
            "M:D1MSBT","M:D2MSBT","M:D3MSBT","M:D4MSBT",
            "M:E1MSBT","M:E2MSBT","M:E3MSBT","M:E4MSBT",
            "M:F1MSBT","M:F2MSBT","M:F3MSBT","M:F4MSBT"
    };

    /**
     * flag stays 0 until a save has run to its end.
     */
    public SaveRestore() {
        flag = 0;
        initframe();
        setSize(250,150);
        setVisible(true);
    }

    public void initframe() {
        getContentPane().setLayout(new BorderLayout());
        saveConfirmText = new JTextField ("Do you wish to save the data to the database?");
        getContentPane().add(saveConfirmText,BorderLayout.CENTER);
        save_OkButton = new JButton ("Save");
        save_CancelButton = new JButton ("Cancel");
        ActionListener al = new Action();
        save_OkButton.addActionListener(al);
        save_CancelButton.addActionListener(al);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(save_OkButton);
        buttonPanel.add(save_CancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Blocks its caller until the last device has reported. Without a started job it returns at
     * once and saves nothing. It is called from the Save button's listener.
     */
    public void saveParams() {

        readings = new Hashtable<String,DataPoint>();
        saveTime = new Date();//use to indicate the time of this save data
        recNumber = new Integer(0);//use to indicate the specific serial number of these data
        // Every slot is seeded with 1.0; moveData takes 1.0 in slot 71 to mean no reading yet, so
        // this seed value is the completion test.
        readingData = new DataPoint[72];
        for (int i = 0; i < 72; i++) {
            readingData[i] = new DataPoint(new Date(),1.0);//initialize the global data structure
        }

        //This section will find the record with the oldest save time in the data table and make current
        //save data overwrite it.

        try {
            // Picks the record with the oldest save_time so each save overwrites the oldest stored
            // set. If the query throws, recNumber stays 0.
            CachedResultSet result = ADBS.executeQuery(
                    "SELECT rec_number FROM  apvdb.dbuser.temphum_saving HAVING save_time=MIN(save_time)");
            recNumber = (Integer) result.get(0,"rec_number");
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        System.out.println(recNumber.toString());
        System.out.println("Min query ok");

        //Initial the job: connect the SaveRestore with  DAQ, use AcceleratorSource to find devices we
        //should get the 72 data from
        boolean started = false;
        try {
            // Without a DAE connection, initJob returns without building a job, and startJob is
            // skipped.
            initJob(devicesName);
            if  (job != null) {
                started = startJob();
                System.out.println("job ok");
            }
        }
        catch (Exception e) {
            System.out.println(e);
        }
        // No job reports into slot 71, so the wait below would never end: nothing is saved and
        // flag stays 0.
        if (!started) {
            return;
        }

        //Make the program wait, until the job has installed successfully
        boolean stop = false;
        // Polls once a second and ends only when moveData returns nonzero, that is, when slot 71
        // differs from the 1.0 seed.
        while (stop == false) {
            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {
            }
            //get the error indicator of data_moving process
            stop = (moveData() != 0);
        }

        //this part is used for debugging, if everything is ok, then there are 72 data points with correct
        //timestamp in readingData[data,timestamp]
        System.out.println("move ok");
        System.out.println(readingData[0].timestamp);

        //move successfully then save it into database
        try {
            // save_time is stamped first, so this record becomes the newest even if a per-house
            // update below fails.
            ADBS.execute("UPDATE apvdb.dbuser.temphum_saving SET save_time= GETDATE() WHERE rec_number=" + recNumber);
            // One row per house, for example B1 (i=4) takes slots 4, 28 and 52.
            for (int i = 0; i < 24; i++) {
                ADBS.execute("UPDATE apvdb.dbuser.temphum_saving SET tunnel_temp= " + readingData[i].reading
                        + ",tunnel_hum=" + readingData[24+i].reading
                        + ", house_temp= " + readingData[i+48].reading + " WHERE house = '" + house[i]
                        + "' AND rec_number=" + recNumber);
            }
        }
        catch (SQLException ex) {
            System.out.println(ex.getMessage());
        }
        System.out.println("save ok");

        //job is mission done, stop it
        stopJob();

        //set the indicator
        flag = 1;
    }

    //This method sets up a data acquisition job for the given devices
    public void initJob(String[] devicesName) throws Exception {


        // Without a connection, job keeps its previous value and nothing is thrown.
        if  (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println ("First connect to the DAE");
            return;
        }
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        if  (user == null) {
            throw new Exception ("connection is unavailable");
        }

        //use AcceleratorDevicesItem to build the connection between SaveRestore and DAQ
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        //add every device to the item
        for (int i = 0; i < devicesName.length; i++){
            item.addDevice(new AcceleratorDevice(devicesName[i], 12, 0, 0));
        }

        //use AcceleratorSource to disclose the properties of devices to CallBack method
        DataSource from = new AcceleratorSource();
        // Readings are delivered to this object's reading method.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        // Requests readings from every device each updateTime ms.
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
        DaqJobControl control = new DaqJobControl();
        //initial the job with these parameters
        job = new DaqJob(from, to, item, event, user, control);
    }

    //This method starts the job and waits for its setup; it returns false if the start failed
    public boolean startJob() {
        try {
            job.start();
            // Failures are only printed and returned as false, so saveParams skips its wait loop.
            job.waitForSetup();
        }

        catch (Exception e) {
            System.out.println ("job not start");
            System.out.println("exception =" + e);
            return false;
        }
        return true;
    }

    // This method stops the job.
    public void stopJob() {
        try {
            job.stop();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    //This method is the callback: store the newest reading of each device in the readings table.
    //If an error occurs, its text is printed and the value is set to 0.

    @Override
    public void reading(WhatDaq device,int element,int error,Date timestamp, CollectionContext context,double reading) {

        // An errored reading is stored as 0.0. In slot 71 it still ends the wait in saveParams,
        // and it is saved as 0.
        double value = 0.0;
        String errorSign = null;

        //if no error, then set the value as real reading
        if (error == 0) {
            value = reading;
        }
        else {
            //if an error occurs, print the error text
            errorSign = AcnetError.getText(error);
            System.out.println(errorSign);
        }

        //replace the previous reading of this device
        String key = device.getDeviceName().trim();
        readings.remove(key);
        readings.put(key,new DataPoint(timestamp,value));
    }



    //Notice here!!!!!!!
    //DAQ application will continuously get devices readings from 72 devices, Hashtable readings[] will
    //continuously collect the newest updated data. They are operated dynamically not one time

    private int moveData() {

        //use readingData[] (global public variable) to store the data I need: 72 data points with timestamp
        //collecting data when this one is finished then do not change unless Restore or another Save
        //happening
        for (int i = 0; i < 72; i++) {
            // A slot whose device has not reported keeps its previous value, at first the 1.0
            // seed.
            String key = devicesName[i];
            DataPoint data = readings.get(key);
            if (data != null) {
                readingData[i].reading = data.reading;
                readingData[i].timestamp = data.timestamp;
            }
        }
        // Only slot 71 is tested; other slots may still hold the seed when this returns 1.
        if (readingData[71].reading == 1.0) {
            return 0;
        }
        else {
            return 1;
        }
    }


    /**
     * Returns 1 once saveParams has finished, and 0 before that.
     */
    public int isSaveOK() {
        if (flag == 0) {
            return 0;
        }
        else {
            return 1;
        }

    }

    class Action implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // The whole save, including the wait, runs before the dialog closes.
            if (evt.getSource() == save_OkButton){
                saveParams();
                dispose();
            }
            else if (evt.getSource() == save_CancelButton){
                dispose();
            }
        }
    }
}
