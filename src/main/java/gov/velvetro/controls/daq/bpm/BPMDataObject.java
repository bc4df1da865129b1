package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

/**
 * BPMDataObject: BPM对象
 *
 */
public class BPMDataObject implements Serializable, ObjectRMIObject {
	private static final long serialVersionUID = 1L;
	
	public byte[] getData() { return raw; }

	private byte[] raw;

	public int getError() { return err; }

	private int err;

	public String getDevName() { return devName; }

	private String devName;

	/**
	 * Returns the file and collection index, or null when no SDA context was given.
	 * @return int[]
	 */
	public int[] getFICI() {
		if (fi < 0) return null;
		return new int[]{fi, ci};
	}

	private int fi;
	private int ci;

	/**
	 * A new Date is built from the stored milliseconds on every call.
	 */
	public Date getTimeStamp() { return new Date(ts); }

	private long ts;
	
	/**
	 * BPMDataObject: Creates a new instance 
	 *
	 * @param melt error code; data is copied only when it is 0
	 */
	public BPMDataObject(int melt, int offset, WhatDaq what, byte[] data, long timestamp, CollectionContext context) {
		devName = what.getDeviceName();
		err = melt;
		if (err != 0) {
			raw = null;
		} else {
			// Copies what.getLength() bytes starting at offset, so data must hold at least offset
			// plus that length. For example, offset 4 with length 8 copies bytes 4 through 11.
			raw = new byte[what.getLength()];
			System.arraycopy(data, offset, raw, 0, raw.length);
		}

		if (context != null && context instanceof SDAContext) {
			fi = ((SDAContext)context).getFileIndex();
			ci = ((SDAContext)context).getCollectionIndex();


		} else{
			// MIN_VALUE marks the absence of an SDA context. Because getFICI tests fi < 0, a
			// negative file index taken from a context also yields null.
			fi = Integer.MIN_VALUE;
			ci = Integer.MIN_VALUE;
		}
		ts = timestamp;
	}


}
