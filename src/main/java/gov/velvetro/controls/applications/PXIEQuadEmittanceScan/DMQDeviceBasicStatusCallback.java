/*
 * Records the basic status of each scanned device as data arrives from the data service, keeping
 * one latest entry per device in a table shared with the code that created the callback. For each
 * callback, the device name is taken from the request text before the first '.', and the reply
 * becomes an entry holding the integer status or an error code. Each entry carries a count of
 * updates for that device. Acquisition errors are also reported in red to the application message
 * window.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
 * Callback to process the basic sattus for the device in the scan, the data is
 * maintained for each device.
 */
public class DMQDeviceBasicStatusCallback extends TimedNumberCallback {

	/**
	 * Cleared after the first error reply, so the single facility/error pair below goes unreported
	 * only if it is the first error seen.
	 */
	boolean first = true;
	/**
	 * Keyed by trimmed device name; locked on itself for each read-modify-write, so the caller
	 * should lock it too when reading.
	 */
	Hashtable<String, DAQIntegerDataPoint> scanBasicStatus;
	ApplicationMessageWindow messageWindow;

	//character used to delimit the name from the rest of the device request
	//@ for reading, . for basic status
	int nameParseSeparator = '.';

	DMQDeviceBasicStatusCallback(Hashtable<String, DAQIntegerDataPoint> scanBasicStatus) {
		this.scanBasicStatus = scanBasicStatus;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}


	public void dataChanged(String request, TimedNumber number) {
		if (request == null) return;
		DAQIntegerDataPoint basicStatus;
		int error;
		int errno;
		int facility;
		int value;
		long count;
		long now = (new Date().getTime());
		long time;
		String name;


		// For "Q1.STATUS" the index is 2, so the name is "Q1".
		int index = request.indexOf(nameParseSeparator);
		if (index < 0) {
			messageWindow.severe("Bad Data Request on basic status callback", Color.red);
			messageWindow.severe("    " + request, Color.red);
			return;
		}
		String rawName = request.substring(0, index);
		name = rawName.trim();

		if (number instanceof gov.velvetro.controls.tools.timed.TimedError) {
			TimedError error2 = (TimedError) number;
			errno = error2.getErrorNumber();
			facility = error2.getFacilityCode();
			if (first) {
				if (facility == 72 && errno == 1) {
					//we do not know what this means.
				} else {
					//this was a valid error
					messageWindow.severe("Error on Reading " + rawName + "  " + facility + " " + errno, Color.red);
					messageWindow.severe("       " + error2.getMessage(), Color.red);
				}
			} else {
				messageWindow.severe("Error on Reading " + rawName + "  " + facility + " " + errno, Color.red);
				messageWindow.severe("       " + error2.getMessage(), Color.red);
			}
			first = false;
			// Error replies store status 0 with the converted error code.
			error = AcnetError.facilityErrorToErrorCode(facility, errno);
			value = 0;
			time = number.getTime();
			synchronized(scanBasicStatus) {
				basicStatus = scanBasicStatus.get(name);
				if (basicStatus == null) count = 0;
				else {
					count = basicStatus.count;
					// At Long.MAX_VALUE the count restarts, so the increment below gives 1 instead
					// of overflowing.
					if (count == Long.MAX_VALUE) count = 0;
				}
				count +=1;
				scanBasicStatus.remove(name);
				scanBasicStatus.put(name, new DAQIntegerDataPoint(error, value, time, count));
			}


			//the number is not an error, it should contain numerical data
		} else {
			// A null number is not an instance of TimedError, so it falls through to this branch.
			if (number == null) {
				messageWindow.severe("bad basic stauts data returned for device " + name, Color.red);
				System.out.println("bad data for request " + request);
				return;
			}
			value = number.intValue();
			time = number.getTime();
			error = 0;
			synchronized(scanBasicStatus) {
				basicStatus = scanBasicStatus.get(name);
				if (basicStatus == null) count = 0;
				else {
					count = basicStatus.count;
					if (count == Long.MAX_VALUE) count = 0;
				}
				count +=1;
				scanBasicStatus.remove(name);
				scanBasicStatus.put(name, new DAQIntegerDataPoint(error, value, time, count));
			}
		}
	}



}
