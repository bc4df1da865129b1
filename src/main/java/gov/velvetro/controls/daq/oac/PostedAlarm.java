/*
 * Holds one alarm report for a WhatDaq device (reading, sos, status bits, parameters, the
 * AlarmPoster callback and a repost flag), all in final fields.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.items.WhatDaq;

public class PostedAlarm {

	final  	WhatDaq device;
	final  	byte[] parameters;
	final  	boolean isBad;
	final  	int statusBits;
	final  	AlarmPoster callback;
	final  	int reading;
	final  	int sos;
	final  	boolean isRepost;

	/**
	 * The parameters array is kept as passed, not copied.
	 */
	public PostedAlarm(WhatDaq device, byte[] parameters, int reading, int sos, boolean isBad, int statusBits, AlarmPoster callback, boolean isRepost) {
	    this.device = device;
	    this.parameters = parameters;
	    this.reading = reading;
	    this.sos = sos;
	    this.isBad = isBad;
	    this.statusBits = statusBits;
	    this.callback = callback;
	    this.isRepost = isRepost;
	}
	
	/**
	 * Always the inverse of isBad, so the good or bad state is fixed at construction.
	 */
	public boolean isGood() {
	    return(!isBad);
	}

	@Override
	public String toString() {
	    return("PostedAlarm: " + device + ", isBad: " + isBad + ", statusBits: " + 
		    Integer.toHexString(statusBits) + ", isRepost: " + isRepost);
	}
	

}
