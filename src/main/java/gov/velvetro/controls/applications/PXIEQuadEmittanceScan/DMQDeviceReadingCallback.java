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
 * Callback to process the reading for the device in the scan, the data is
 * maintained for each device.
 */
public class DMQDeviceReadingCallback extends TimedNumberCallback {

	boolean first = true;
	Hashtable<String, DAQDataPoint > scanReadings;
	ApplicationMessageWindow messageWindow;

	//character used to delimit the name from the rest of the device request
	//@ for reading, . for basic status
	int nameParseSeparator = '@';

	DMQDeviceReadingCallback(Hashtable<String, DAQDataPoint > scanReadings) {
		this.scanReadings = scanReadings;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}


	public void dataChanged(String request, TimedNumber value) {
		if (request == null) return;
		DAQDataPoint dataPoint;
		long now;
		int error;
		int errno;
		int facility;
		double reading;
		long count;
		long time;
		String name;
		now = (new Date().getTime());

		//catch pseudo data requests
		if (request.trim().startsWith("FAKE")) {
			name = request.trim();
			reading = value.doubleValue();
			time = value.getTime();
			error = 0;
			synchronized(scanReadings) {
				dataPoint = scanReadings.get(name);
				if (dataPoint == null) count = 0;
				else {
					count = dataPoint.count;
					if (count == Long.MAX_VALUE) count = 0;
				}
				count +=1;
				scanReadings.remove(name);
				scanReadings.put(name, new DAQDataPoint(error, reading, time, count));
			}

			return;
		}

		//decode real data
		int index = request.indexOf(nameParseSeparator);
		if (index < 0) {
			messageWindow.severe("Bad Data Request on data read callback", Color.red);
			messageWindow.severe("    " + request, Color.red);
			return;
		}
		String rawName = request.substring(0, index);
		name = rawName.trim();
		if (value instanceof gov.velvetro.controls.tools.timed.TimedError) {

			//the number is an acquisition error
			TimedError error2 = (TimedError) value;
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
			error = AcnetError.facilityErrorToErrorCode(facility, errno);
			reading = 0;
			time = value.getTime();
			synchronized(scanReadings) {
				dataPoint = scanReadings.get(name);
				if (dataPoint == null) count = 0;
				else {
					count = dataPoint.count;
					if (count == Long.MAX_VALUE) count = 0;
				}
				count +=1;
				scanReadings.remove(name);
				scanReadings.put(name, new DAQDataPoint(error, reading, time, count ));
			}


		} else {
			//the number is not an error, it should contain numerical data
			if (value == null) {
				messageWindow.severe("bad data returned for device " + name,Color.red);
				System.out.println("bad data for request " + request);
				return;
			}
			reading = value.doubleValue();
			time = value.getTime();
			error = 0;

			//successful acquisition, return the reading
			synchronized(scanReadings) {
				dataPoint = scanReadings.get(name);
				if (dataPoint == null) count = 0;
				else {
					count = dataPoint.count;
					if (count == Long.MAX_VALUE) count = 0;
				}
				count +=1;
				scanReadings.remove(name);
				scanReadings.put(name, new DAQDataPoint(error, reading, time, count));
			}

		}
	}



}
