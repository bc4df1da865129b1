/*
 * Subscribes to periodic readings of one named device and prints each one. The constructor wraps
 * the device in a single-entry item and starts a job on the accelerator source with a 1000 ms time
 * event, using itself as the disposition. It returns without waiting. Readings then arrive through
 * reading until stop ends the job.
 */
package gov.velvetro.controls.daq.items.examples;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class GetAcceleratorDeviceReadingCallbacksAtOneHertzExample extends MonitorChangeDisposition implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Static: the first instance creates the user and all later instances share it.
     */
    static transient DaqUser jobUser = null;
    transient DaqJob job = null;
    
    public GetAcceleratorDeviceReadingCallbacksAtOneHertzExample(String deviceName) {
        super(false);
        if (jobUser == null)
            jobUser = DaqWho.getEngineDaqUser("AnotherExample", "engine-host.example");
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDevice(deviceName, 12, 0, 0));    
        // read every 1000 ms
        job = new DaqJob(new AcceleratorSource(), this, item, new DeltaTimeEvent(1000L), jobUser, new DaqJobControl(null, null, null, true));
        
        try {
            // If start throws, job becomes null, so a later stop does nothing.
            job.start();
        }
        
        catch (Exception e) {
            System.out.println("GetAcceleratorDeviceReadingCallbacksAtOneHertzExample job.start failed: " + e);
            e.printStackTrace();
            job = null;
        }
    }
    
    @Override
    public void reading(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, double value) {
        // Unlike AcceleratorDeviceWithCallback, no error code is filtered: every reading is
        // printed, with the value and label only when scaling is present. Any exception raised
        // while printing is caught so it does not leave the callback.
        try {
            if (whatDaq.getScaling() != null)
                System.out.println("GetAcceleratorDeviceReadingCallbacksAtOneHertzExample reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + whatDaq.getScaling().getLabel());
            else
                System.out.println("GetAcceleratorDeviceReadingCallbacksAtOneHertzExample reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err));
        }
        catch (Exception e) {
            System.out.println("GetAcceleratorDeviceReadingCallbacksAtOneHertzExample reading exception " + e);
            e.printStackTrace();
        }
    }
    
    public void stop() {
        // Calling stop again, or after a failed start, returns at once because job is null; job is
        // cleared even when job.stop throws.
        if (job == null)
            return;
            
        try {
            job.stop();
        }
        catch (Exception e) {
            System.out.println("GetAcceleratorDeviceReadingCallbacksAtOneHertzExample stop exception " + e);
            e.printStackTrace();
        }

        job = null;
    }
}
