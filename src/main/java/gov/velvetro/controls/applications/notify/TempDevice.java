/*
 * An accelerator device that is also its own acquisition callback, keeping the latest reading or
 * setting in val and status. Readings and settings with status -5104 are dropped, so the previous
 * values stay; until the first accepted callback val is null and status is -1. Alarm, digital
 * status and setting-complete callbacks only log.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class TempDevice extends AcceleratorDevice implements Serializable, GenericCallback {

	private static final long	serialVersionUID	= 1L;
	public Double				val					= null;
	public int					status				= -1;

	TempDevice(String s, byte c) {
		super(s, c, 0, 0);
	}

	TempDevice(String s) {
		this(s, (byte) 12);
	}

	TempDevice() {
		// Default device name, with the same type byte the one-argument constructor uses.
		this("M:OUTTMP", (byte) 12);
	}

	public void reading(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, double val) {
		if (status != 0 && status == -5104) {
			return; // ignore...
		}
		// A nonzero status other than -5104 is still stored along with its value, so callers must
		// check status before relying on val.
		this.val = new Double(val);
		this.status = status;
		if (status != 0) {
			System.out.println(what + " " + what.getDefaultLength());
		}
	}

	public void setting(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx, double val) {

		if (status != 0 && status == -5104)
			return; // ignore...
		this.val = new Double(val);
		this.status = status;
	}

	public void settingComplete(WhatDaq what, int ref_id, int status, Date when, CollectionContext cx) {

		if (status != 0 && status == -5104)
			return; // ignore...
		// The status is printed in hex: 0 prints as 0x0, and a negative status such as -1 prints
		// as 0xffffffff.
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
