/*
 * Runs a local acquisition job for one device and wakes the waiting caller when a value lands
 * inside [min, max] or, when a status name is given, when the device's digital status has that
 * name set. Readings and settings go through checkRange. Digital status data goes through
 * digitalStatus, which builds a DigitalStatusValue and asks it whether the named state is true.
 * start, signalComplete and the timedOut flag follow a wait-with-timeout protocol on the signal
 * monitor. start begins the job, waits until signalComplete notifies it or the timeout passes, and
 * then stops the job.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.util.Date;

class DeviceMinMaxWaitJob implements ReadingCallback, SettingCallback,
        DigitalStatusCallback {
    /**
     * Null means only the numeric range test can finish the wait.
     */
    String statusText;
    /**
     * Inclusive bounds; if min is greater than max, no value can match.
     */
    double min, max;

    DaqJob job;
    Object signal = new Object();
    boolean timedOut = true;

    public DeviceMinMaxWaitJob(DaqUser user, String device, double min,
            double max, String status) {
        this.min = min;
        this.max = max;
        statusText = status;

        // With a status name, the request is rewritten through DeviceRequest.changeProperty before
        // the job is built.
        if (status != null)
            device = DeviceRequest.changeProperty(device, '|');

        DaqJobControl control = new DaqJobControl(null, null, null, true);
        job = new DaqJob(new AcceleratorSource(),
                new DelegatingCallbackDisposition(this),
                new AcceleratorDevicesItem().addDevice(device),
                new DeltaTimeEvent(100L), user, control);
        job.setLocalJob();
    }

    /**
     * Returns null once a condition was met, else the CLIB_TIMEOUT error value; a failure in
     * job.start gives the same error without waiting.
     */
    public ErrorValue start(long millis) {
        try {
            job.start();
        } catch (Exception e) {
            e.printStackTrace();
            return AclServer.instance.getErrorValue("CLIB_TIMEOUT");
        }

        // A signalComplete that happens before this block is entered misses its notify, but it has
        // already cleared timedOut, so the result is still null after the wait.
        synchronized (signal) {
            try {
                signal.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
            try {
                job.stop();
            } catch (Exception e) {
            }
        }

        return timedOut ? AclServer.instance
                .getErrorValue("CLIB_TIMEOUT") : null;
    }

    public void reading(WhatDaq item, int channel, int status, Date eventId,
            CollectionContext collectionContext, double dataValue) {
        checkRange(dataValue);
    }

    public void setting(WhatDaq item, int channel, int status, Date eventId,
            CollectionContext collectionContext, double dataValue) {
        checkRange(dataValue);
    }

    void checkRange(double value) {
        // With min 2 and max 5, values 2.0 and 5.0 finish the wait, 5.01 does not, and NaN never
        // does.
        if (value >= min && value <= max)
            signalComplete();
    }

    void signalComplete() {
        synchronized (signal) {
            timedOut = false;
            signal.notify();
        }
    }

    /**
     * Any exception is swallowed and the job keeps waiting. For example, a ClassCastException when
     * dataValue is not a BasicStatus. Or a NullPointerException from the Hashtable lookup when
     * statusText is null.
     */
    public void digitalStatus(WhatDaq item, int channel, int status,
            Date eventId, CollectionContext collectionContext,
            Object dataValue) {
        try {
            // The wrapper has no token or error, so it serves only the is(String) lookup, which
            // returns false for an unknown status name.
            if ((new DigitalStatusValue(null, (BasicStatus) dataValue, null))
                    .is(statusText))
                signalComplete();
        } catch (Exception e) {
        }
    }
}
