/*
 * Queues device settings and sends them to the control system one at a time from a background
 * thread. Callers add name/value pairs with addValueToSendList, start the loop with
 * startDataSending and end it with stopDataSending. Each pass of the loop takes one entry, submits
 * it as a one-shot setting job and waits for it to finish. The single shared instance unlocks
 * settings when first created, and the loop unlocks again whenever the lock is lost or has under a
 * minute left. Failures of individual settings arrive through settingComplete and go to the
 * message log.
 */
package gov.velvetro.controls.applications.tel2bpm.ACNET;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.tel2bpm.ui.MessageLoggerDialog;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ACNETDataManager implements Runnable, SettingCompleteCallback{
    /**
     * Pending settings keyed by device name; re-adding a queued device replaces its value, e.g.
     * adding 1.0 then 2.0 for one name before the loop reaches it sends 2.0 once.
     */
    private HashMap<String,Double> dataBuffer = new HashMap<String,Double>();
    private Thread dataSender;
    DaqJob job;


    /**
     * Created eagerly when the class loads, so the unlock attempt and its three-second pause
     * happen on first use of the class.
     */
    private static ACNETDataManager ourInstance = new ACNETDataManager();

    public static ACNETDataManager getInstance() {
        return ourInstance;
    }

    private ACNETDataManager() {
        unlockSettings();
    }
    /**
     * Requests an unlock with argument 60, waits three seconds, then checks the result; a failed
     * request is only logged, and an error dialog appears if settings are still locked.
     */
    private void unlockSettings(){
        try {
            ApplicationManager.getDaeSupport().unlockSettings(60);
        } catch (Exception e) {
            e.printStackTrace();
            MessageLoggerDialog.addMessage("Error during ACNET unlocking\n");
        }
        try {
            Thread.sleep(3000);

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the run loop sees it and stops after the current
            // pass.
            Thread.currentThread().interrupt();
        }

        if (!ApplicationManager.getDaeSupport().isUnlocked()){
            MessageLoggerDialog.addMessage("Unable to unlock settings, check Kerberos tickets\n");

            JOptionPane.showMessageDialog(null, "Unable to unlock settings, check Kerberos tickets",
                    "Trying to unlock settings", JOptionPane.ERROR_MESSAGE);

        }
    }
    /**
     * Sends whichever key the iterator yields first, so insertion order is not kept. Because this
     * method holds the object lock until the job completes, addValueToSendList blocks during a
     * send, and the entry is removed even if the job failed.
     */
    private synchronized void selectAndSendValue(){
        Iterator it = dataBuffer.keySet().iterator();
        if (it.hasNext()){
            String key = (String)it.next();
            Double value = dataBuffer.get(key);
            sendValue(key,value);
            dataBuffer.remove(key);

        }
    }
    private synchronized void sendValue(String key, Double value){
            UserSettingSource source = new UserSettingSource();
            DataSource disposition = new AcceleratorDisposition();
            ((AcceleratorDisposition)disposition).enableSettings(true);
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            // The value travels in a SettingHolder, and this object is registered as the
            // completion callback, which routes results to settingComplete.
            item.addDevice(new DelegatingAcceleratorDevice(key, 13, 0, 0, new SettingHolder(value), this));


            OnceImmediateEvent event = new OnceImmediateEvent();
            DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
            DaqJobControl control = new DaqJobControl();
            DaqJob job = new DaqJob(source, disposition, item, event, user, control);

            try {
                // Blocks until the job is set up and completed; any exception only adds a line to
                // the message log.
                job.start();
                job.waitForSetup();
                job.waitForCompletion();
            } catch(Exception exc) {
                MessageLoggerDialog.addMessage("Exception performing setting job" +exc.getMessage());

            }
    }
    public void initializeACNETRelations(){

    }


    public void run() {
        final long TIME_1MIN_MS = 60000;
        // Runs until the sending thread is interrupted: sleeps 200 ms when the queue is empty,
        // otherwise sends one entry per pass.
        while(!Thread.currentThread().isInterrupted()){
            if(dataBuffer.isEmpty()){
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // interrupted by stopDataSending()
                    return;
                }
            }else {
                selectAndSendValue();
            }
            // renew the settings lock when it is about to expire or was lost
            long remainingTime_ms = ApplicationManager.getDaeSupport().getExpectedLockTime().getTime() - new Date().getTime();
            // Example: with 45 s left before the expected lock time, 45000 < 60000 ms, so the
            // unlock is renewed.
            if (remainingTime_ms < TIME_1MIN_MS || !ApplicationManager.getDaeSupport().isUnlocked())
                unlockSettings();
        }
    }
    /**
     * Each call starts a new thread and keeps only the latest reference, so stopDataSending
     * interrupts just the most recent one.
     */
    public void startDataSending(){
        dataSender = new Thread(this);
        dataSender.start();
    }
    public void stopDataSending(){
        if(dataSender != null)
            dataSender.interrupt();
    }
    public synchronized void addValueToSendList(String deviceName, Double value){
        dataBuffer.put(deviceName,value);
    }

    @Override
    public void settingComplete(WhatDaq whatDaq, int element, int error, Date date, CollectionContext collectionContext) {
        // Only nonzero error codes are reported, as a timestamped line with the error text.
        if (error != 0){
            MessageLoggerDialog.addMessage(new Date()+": setting failed "+ AcnetError.getText(error)+"\n");
        }
    }
}
