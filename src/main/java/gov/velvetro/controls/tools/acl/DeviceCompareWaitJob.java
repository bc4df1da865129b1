/*
 * Runs a local acquisition job that collects two devices on a periodic DeltaTimeEvent, and wakes
 * the waiting caller once both devices last reported the same value. Each reading or setting
 * callback stores its value in a two-slot array and then compares the slots. start blocks on the
 * signal monitor for up to the timeout and then stops the job. signalComplete clears timedOut
 * under that same monitor, so start can tell a match from a timeout.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

/**
 * Waits until the readings of two devices become equal.
 */
class DeviceCompareWaitJob implements ReadingCallback, SettingCallback {
    DaqJob job;
    Object signal = new Object();
    /**
     * Starts true so that any end of the wait not caused by signalComplete (timeout, interrupt,
     * spurious wakeup) is reported as a timeout.
     */
    boolean timedOut = true;
    /**
     * Slots are addressed by item.getReceiveDataId(), so an id outside 0..1 would throw
     * ArrayIndexOutOfBoundsException inside the callback.
     */
    double values[] = new double[2];

    public DeviceCompareWaitJob(DaqUser user, String device1, String device2) {
        // The two seeds differ, so no match can occur before the devices report, unless a reading
        // happens to equal the seed still in the other slot.
        values[0] = Double.MIN_VALUE;
        values[1] = Double.MAX_VALUE;
        DaqJobControl control = new DaqJobControl(null, null, null, true);
        job = new DaqJob(new AcceleratorSource(),
                new DelegatingCallbackDisposition(this),
                new AcceleratorDevicesItem().addDevice(device1).addDevice(
                        device2), new DeltaTimeEvent(100L), user, control);
        job.setLocalJob();
    }

    /**
     * Returns null on a match, or the CLIB_TIMEOUT error value otherwise; per Object.wait, millis
     * 0 waits without limit, and a negative value throws IllegalArgumentException, which the
     * generic catch swallows, so start returns the timeout error.
     */
    public ErrorValue start(long millis) {
        try {
            job.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start the job is reported as the same timeout error.
            return AclServer.instance.getErrorValue("CLIB_TIMEOUT");
        }

        // If signalComplete runs before this block is entered, its notify is missed, but timedOut
        // is already false, so start still returns null once the wait ends.
        synchronized (signal) {
            try {
                signal.wait(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the result then depends only on
                // whether a match already cleared timedOut.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
            try {
                // The job is stopped while the monitor is held, and a failure to stop is ignored.
                job.stop();
            } catch (Exception e) {
            }
        }

        return timedOut ? AclServer.instance
                .getErrorValue("CLIB_TIMEOUT") : null;
    }

    public void reading(WhatDaq item, int channel, int status, Date eventId,
            CollectionContext collectionContext, double dataValue) {
        values[item.getReceiveDataId()] = dataValue;
        compare();
    }

    public void setting(WhatDaq item, int channel, int status, Date eventId,
            CollectionContext collectionContext, double dataValue) {
        values[item.getReceiveDataId()] = dataValue;
        compare();
    }

    void compare() {
        // Exact double equality: 1.0 and 1.0000001 do not match, and NaN never matches.
        if (values[0] == values[1])
            signalComplete();
    }

    void signalComplete() {
        synchronized (signal) {
            timedOut = false;
            signal.notify();
        }
    }
}
