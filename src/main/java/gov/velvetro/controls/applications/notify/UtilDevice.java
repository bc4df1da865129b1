/*
 * An accelerator device that is also its own acquisition callback, keeping the latest value as a
 * Double and as a string cut to MAXDEVICEDECLENGTH decimal digits, along with its status and
 * scaling units. After each accepted reading or setting it tells its parent, when that is a
 * TimeLinePanel, to refresh. Callbacks with status -5104 return before any field changes, and the
 * parent is not notified for them.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.applications.notify.tools.TimeLinePanel;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

import javax.swing.JPanel;

public class UtilDevice extends AcceleratorDevice implements Serializable, GenericCallback {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so one limit is shared by every UtilDevice: each use of the four-argument
     * constructor changes it for all devices, including ones already created.
     */
    public static transient int MAXDEVICEDECLENGTH = 2;
    public transient Double val = null;
    public transient String strValue = "";
    public transient int status = -1;
    public transient String units = "";

    private transient JPanel parent = null;

    public UtilDevice(String name, byte type, JPanel parent, int whole) {
	this(name, type, parent);

	if(whole == 0) {
	    // A value of -1 makes chopString drop the decimal point along with the fraction, leaving
	    // whole numbers only.
	    MAXDEVICEDECLENGTH = -1;
	}
	else MAXDEVICEDECLENGTH = whole;
    }

    public UtilDevice(String name, byte type, JPanel parent) {
	super(name, type, 0, 0);

	this.parent = parent;
    }

    UtilDevice(String name, JPanel parent) {
	this(name, (byte) 12, parent);
    }

    UtilDevice() {
	this("M:OUTTMP", (byte) 12, null);
    }

    // truncates the decimal digits to MAXDEVICEDECLENGTH, keeping any exponent part
    private String chopString(String str) {
	String toAppend = null;
	int index = str.indexOf("E");

	if(index != -1) {
	    toAppend = str.substring(index);
	    str = str.substring(0, index);
	}

	index = str.indexOf(".");
	if(index == -1) {
	    if(toAppend != null)
		return str + toAppend;
	    else return str;
	}

	// Index now points at the last kept fraction digit: for "12.345" with a limit of 2, the point
	// at 2 gives 4 and "12.34" is kept; digits are cut, not rounded, so "12.349" also gives
	// "12.34". With -1 the index lands before the point and "12" is kept.
	index += MAXDEVICEDECLENGTH;
	// Already short enough: "1.5" with a limit of 2 gives index 3, and 4 exceeds its length of 3,
	// so it is returned as is.
	if(index + 1 > str.length()) {
	    if(toAppend != null)
		return str + toAppend;
	    else return str;
	}

	str = str.substring(0, index + 1);

	if(toAppend != null) {
	    return str + toAppend;
	}
	else return str;
    }

    public void reading(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, double val) {
	if (status != 0 && status == -5104) return; // ignore...

	this.val = new Double(val);

	strValue = chopString(String.valueOf(val));

	this.status = status;
	if(what.getScaling() != null) {
	    try {
		String toLabel = what.getScaling().getLabel();
		// Units follow the scaling label; if fetching it throws AcnetException, the earlier units
		// are kept.
		if(!units.equals(toLabel))
		    units = toLabel;
	    } catch(AcnetException exc) {
		System.out.println("Caught in getting units 1 :" + exc);
	    }
	}

	if(status != 0) System.out.println(what + " " + what.getDefaultLength());
	// Any other parent, or none, gets no notification.
	if(parent instanceof TimeLinePanel)
	    ((TimeLinePanel)parent).updateDevice();
    }

    public void setting(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, double val) {

	if (status != 0 && status == -5104) return; // ignore...

	this.val = new Double(val);
	strValue = chopString(String.valueOf(val));

	this.status = status;
	if(what.getScaling() != null) {
	    try {
		String toLabel = what.getScaling().getLabel();
		if(!units.equals(toLabel))
		    units = toLabel;
	    } catch(AcnetException exc) {
		System.out.println("Caught in getting units 1 :" + exc);
	    }
	}

	if(parent instanceof TimeLinePanel)
	    ((TimeLinePanel)parent).updateSetting();
    }

    public void settingComplete(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx) {

	if (status != 0 && status == -5104) return; // ignore...
	System.out.println("AcceleratorDeviceWithCallback.settingComplete " + what.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
    }

    public void ping() {
    }

    public void analogAlarm(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, Object arg) {

	System.out.println("AcceleratorDeviceWithCallback analogAlarm " + what.getDeviceName());
    }

    public void digitalAlarm(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, Object arg) {

	System.out.println("AcceleratorDeviceWithCallback digitalAlarm " + what.getDeviceName());
    }

    public void digitalStatus(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, Object arg) {

	System.out.println("AcceleratorDeviceWithCallback digitalStatus " + what.getDeviceName());

    }

}
