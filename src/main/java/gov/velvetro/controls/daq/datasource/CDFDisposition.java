/*
 * Relays data-acquisition events from a monitor-change disposition to a single downstream
 * GenericCallback that is installed by establishCallback. Until that call, every event is dropped,
 * though reading still logs. Array readings are split into single readings with consecutive
 * indices, and reading screens error codes and scaling before it forwards anything. The callback
 * and the per-instance flag are transient, so after deserialization they are unset and the
 * callback must be installed again.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

public class CDFDisposition extends MonitorChangeDisposition implements GenericCallback, ReadingArrayCallback, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static boolean classBugs = false;
	transient boolean bugs = false;
	/**
	 * The only downstream receiver. It is null until establishCallback runs, and null again after
	 * deserialization.
	 */
	transient GenericCallback cdfCallback;
	
	public CDFDisposition() {
		// Uses sensitivity 10 and a low limit of true for MonitorChangeDisposition.
		super(10, true);
	}
	
	public CDFDisposition(int sensitivity, boolean lowLimit) {
		super(sensitivity, lowLimit);
	}
	
	public CDFDisposition(boolean lowLimit) {
		super(10, lowLimit);
	}

	public static void setClassBugs(boolean flag) { classBugs = flag; }
	public static boolean isClassBugs() { return classBugs; }
	
	public void setBugs(boolean flag) { bugs = flag; }
	public boolean isBugs() { return bugs; }
	
	public String toString() {
		return "CDF ";
	}
	
	/**
	 * Element i goes to reading with index s + i, sharing err and t; for example, s = 4 with three
	 * values gives indices 4, 5 and 6.
	 */
	public void readings(WhatDaq item, int s, int err, Date t, CollectionContext col, double data[]) {
		for (int i = 0; i < data.length; i++) {
			reading(item, s + i, err, t, col, data[i]);
		}
	}
	
	/**
	 * Successful readings are forwarded only when the item has scaling; a null scaling is logged
	 * instead.
	 */
	public void reading(WhatDaq item, int s, int err, Date t, CollectionContext col, double data) {
		if (err != 0) {
			// Error -5104 is dropped entirely, with no logging or forwarding.
			if (err == -5104) {
				return;
			}
		}

		if (item.getScaling() != null) {
			try {
				// keeps the AcnetException handler reachable for the compiler
				if (false) {
					throw (AcnetException) null;
				}
				if (err == 0 && cdfCallback != null) cdfCallback.reading(item, s, err, t, col, data);
				
			} catch (AcnetException ex) {
				System.out.println("CDFDisposition.reading exception: " + ex);
								
			}

		} else {
			System.out.println("CDF Disposition reading exception: " + item.getDeviceIndex() + " " + item.getDeviceName() + ", err = 0x" + Integer.toHexString(err));

		}

		// Runs after the scaling branch, so any other non-zero error is logged and forwarded
		// exactly once, whatever the scaling.
		if (err != 0) {
			System.out.println(item + " " + item.getDefaultLength());
			if (cdfCallback != null) cdfCallback.reading(item, s, err, t, col, data);
		}
	}
	
	public void setting(WhatDaq item, int s, int err, Date t, CollectionContext col, double data) {
		if (cdfCallback != null) cdfCallback.setting(item, s, err, t, col, data);
	}
	
	public void analogAlarm(WhatDaq item, int s, int err, Date t, CollectionContext col, Object info) {
		if (cdfCallback != null) cdfCallback.analogAlarm(item, s, err, t, col, info);
	}
	
	public void digitalAlarm(WhatDaq item, int s, int err, Date t, CollectionContext col, Object info) {
		if (cdfCallback != null) cdfCallback.digitalAlarm(item, s, err, t, col, info);
	}
	
	public void digitalStatus(WhatDaq item, int s, int err, Date t, CollectionContext col, Object info) {
		if (cdfCallback != null) cdfCallback.digitalStatus(item, s, err, t, col, info);
	}
	
	public void settingComplete(WhatDaq item, int s, int err, Date t, CollectionContext col) {
		if (cdfCallback != null) cdfCallback.settingComplete(item, s, err, t, col);

	}
	
	/**
	 * Replaces any earlier receiver, so later events go only to the new one.
	 */
	public void establishCallback(GenericCallback callback) {
		cdfCallback = callback;
	}

}
