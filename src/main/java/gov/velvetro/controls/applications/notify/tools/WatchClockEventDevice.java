/*
 * Watches one device through data-acquisition callbacks and reports changes in its supercycle
 * length to a ClockEventPanel. The reading and setting callbacks keep the latest value in val and
 * the error code in status. The setting callback also tells the parent panel when a positive value
 * differs from the stored one. Callbacks with error -5104 return before any state changes, and the
 * alarm, status and completion callbacks only print a line.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

public class WatchClockEventDevice extends AcceleratorDevice implements
	java.io.Serializable, GenericCallback {
    private static final long serialVersionUID = 1L;

    public Double val = null;

    public int status = -1;

    /**
     * Marked transient, so it is left out of serialization.
     */
    transient ClockEventPanel parent = null;

    /**
     * Construct a device that watches a clock event
     * 
     * @param name
     *            the name of the device to watch
     */
    WatchClockEventDevice(String name, byte datatype, ClockEventPanel p,
	    Double v) {
	super(name, datatype, 0, 0);
	parent = p;
	val = v;
    }

    WatchClockEventDevice(Double v, ClockEventPanel p) {
	this("G:SCTIME", (byte) 13, p, v);
    }

    WatchClockEventDevice() {
	this("G:SCTIME", (byte) 13, null, new Double(0));
    }

    public void reading(WhatDaq daq, int status, int err, java.util.Date d,
	    CollectionContext cc, double value) {
	// Readings with error -5104 are ignored
	if (err != 0)
	    if (err == -5104) {
		return;
	    }

	// If we got this value, store it along with its status
	val = new Double(value);
	// Stores the err argument, not the status argument, so 0 means the reading had no error.
	this.status = err;
	if (err != 0) {
	    System.out.println(daq + " " + daq.getDefaultLength());
	}
    }

    public void setting(WhatDaq daq, int status, int err, java.util.Date d,
	    CollectionContext cc,
	    double value) {
	if (err != 0)
	    if (err == -5104) {
		return;
	    }
	// Zero or negative values are printed and dropped, leaving val and status as they were.
	if (value <= 0) {
	    System.out
		    .println("Don't seem to have a valid new supercycle: "
			    + value);
	    return;
	}

	Double newvalue = new Double(value);
	// now notify parent if there is a change!
	if (newvalue.compareTo(val) != 0) {
	    // For example, if val is 1.2 and the new value is 1.4, compareTo is nonzero and the panel
	    // is notified; a repeated 1.2 gives 0 and no call.
	    parent.gotNewSuperCycleLength(newvalue);
	    val = newvalue;
	}

	// In case it first happens to come this way!
	val = new Double(value);
	// val has just been reassigned, so it ends equal to value whether or not the parent was
	// notified.
	this.status = err;
    }

    public void settingComplete(WhatDaq daq, int status, int err,
	    java.util.Date d, CollectionContext cc) {
	if (err != 0)
	    if (err == -5104) {
		return;
	    }
	System.out.println("AcceleratorDeviceWithCallback.settingComplete "
		+ daq.getDeviceName() + ", err = 0x"
		+ Integer.toHexString(err));
    }

    public void analogAlarm(WhatDaq daq, int status, int err, java.util.Date d,
	    CollectionContext cc, Object alarm) {
	System.out
		.println("AcceleratorDeviceWithCallback analogAlarm "
			+ daq.getDeviceName());
    }

    public void digitalAlarm(WhatDaq daq, int status, int err,
	    java.util.Date d, CollectionContext cc, Object alarm) {
	System.out
		.println("AcceleratorDeviceWithCallback digitalAlarm "
			+ daq.getDeviceName());
    }

    public void digitalStatus(WhatDaq daq, int status, int err,
	    java.util.Date d, CollectionContext cc, Object state) {
	System.out
		.println("AcceleratorDeviceWithCallback digitalStatus "
			+ daq.getDeviceName());
    }

    public void ping() {
    }

}
