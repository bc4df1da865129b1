/*
 * Reads one loss value for each element of the BLM array through a DMQ reading job and passes the
 * filled BLMOrbit to a BLMOrbitReadCallback after every device has replied. The constructor builds
 * one request string per element and starts the job. The inner callback matches each reply to its
 * slot by that string, stores the value or records the error, and calls the listener when the last
 * slot is done. For event "I" the callback then drops all state. For any other event it resets the
 * flags, the status and the orbit for the next cycle.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.BLMArray;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Arrays;

public class ReadBLMOrbit {
	private BLMOrbitReadCallback callback = null;
	/**
	 * Built from the same BLM array the constructor walks, so index i in setLoss is the slot of
	 * request i.
	 */
	private BLMOrbit blmOrbit = new BLMOrbit(LineElementArrays.getBLMArray());
	private String[] deviceNames = null;
	private String[] dataRequests = null;
	private int nDevices = 0;
	/**
	 * One flag per device, set when its reply arrives, whether a value or an error.
	 */
	private boolean[] doneIndiv = null;
	/**
	 * Zero unless an error reply arrived during the current cycle.
	 */
	private int status = 0;
	private String daqEvent;
	
	private ReadingJob job;
	
	ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	
	public ReadBLMOrbit(BLMOrbitReadCallback callback, String event) {
		String message;
		// Without a DAE connection the constructor returns before any field is set, so no job
		// starts and the listener is never called.
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			message = "Not Connected to a DAE---Please connect";
			System.out.println(message);
			messageWindow.warning(message, Color.RED);
			return;
		}
		this.callback = callback;
		daqEvent = new String(event);
		
		BLMArray blmArray = LineElementArrays.getBLMArray();
		
		nDevices = blmArray.size();
		deviceNames = new String[nDevices];
		dataRequests = new String[nDevices];
		doneIndiv = new boolean[nDevices];
		Arrays.fill(doneIndiv, false);
		
		for (int i = 0; i < nDevices; i++) {
			LineElement element = blmArray.get(i);
			// For example, an element named "X1 " with event "E" gives device "B:X1" and request
			// "B:X1@E".
			deviceNames[i] = "B:" + element.getName().trim();
			dataRequests[i] = new String(deviceNames[i]) + "@" + event;
		}
		
		try {
			// If this throws, job stays null and the error is only reported, so no reply will ever
			// reach the callback.
			job = DIODMQ.readDeviceList(dataRequests, new DMQDeviceReadingCallback());
		}
		catch (Exception e) {
			messageWindow.severe("Error in establishing BPM read", Color.RED);
			messageWindow.severe("  " + e.getMessage(), Color.RED);
			e.printStackTrace();
		}
	}
	
	public void stop() {
		callback = null;
		// The null check lets stop run after the constructor returned early or failed to start the
		// job.
		if (job != null) job.dispose();
		doneIndiv = null;
		deviceNames = null;
		dataRequests = null;
		blmOrbit = null;
		job = null;
	}
	
	class DMQDeviceReadingCallback extends TimedNumberCallback {
		public void dataChanged(String dataRequest, TimedNumber number) {
			boolean breakFlag;
			if (dataRequest == null) return;
			int deviceIndex = -1;
			
			// Finds the slot by a case-insensitive match against the request strings. A reply
			// matching none leaves deviceIndex at -1 and is ignored below.
			for (int j = 0; j < nDevices; j++) {
				breakFlag = false;
				if (dataRequest.equalsIgnoreCase(dataRequests[j])) {
					deviceIndex = j;
					breakFlag = true;
				}
				if (breakFlag) break;
			}
			if (deviceIndex < 0 || deviceIndex >= nDevices) return;
			// An error reply still marks its slot done so the cycle can complete. That slot keeps
			// the value the new BLMOrbit started with, and status keeps the latest error code
			// of the current cycle.
			doneIndiv[deviceIndex] = true;
			if (number instanceof TimedError) {
				TimedError e = (TimedError) number;
                int errorNumber = e.getErrorNumber();
                int facilityCode = e.getFacilityCode();
                messageWindow.severe("Error on Reading " + deviceNames[deviceIndex] + "  " +
                					 facilityCode + " " + errorNumber, Color.red);                
                messageWindow.severe("       " + e.getMessage(), Color.red);
                status = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
			}
			else {
				blmOrbit.setLoss(deviceIndex, (float) number.doubleValue());
			}
			// Only the reply that fills the last empty slot gets past this loop.
			for (int j = 0; j < nDevices; j++) if (!doneIndiv[j]) return;
			callback.BLMOrbitDataUpdate(blmOrbit, status);
			// Event "I" reads once: after the first full set the job is disposed and every
			// reference dropped.
			if (daqEvent.equalsIgnoreCase("I")) {
				callback = null;
				doneIndiv = null;
				deviceNames = null;
				dataRequests = null;
				blmOrbit = null;
				job.dispose();
				job = null;
			}
			else {
				Arrays.fill(doneIndiv, false);
				status = 0;
				// A fresh orbit each cycle means later replies don't write into the object already
				// handed to the listener.
				blmOrbit = new BLMOrbit(LineElementArrays.getBLMArray());
			}
			return;
		}
	}
}
