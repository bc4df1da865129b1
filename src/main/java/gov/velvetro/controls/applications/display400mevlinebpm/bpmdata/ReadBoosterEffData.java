/*
 * Reads one efficiency value for each element of LineElementArrays.boosterEffArray and passes the
 * filled BoosterEffData to a BoosterEffDataReadCallback once all have replied. The constructor
 * builds a request per element, joining the "B:" device name and the event with "@", and starts a
 * DMQ reading job. The inner callback finds each reply's slot by its request string, stores the
 * value or logs the error, and delivers when no slot is waiting. After delivery, event "I"
 * disposes the job and clears state. Other events reset for another cycle.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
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

public class ReadBoosterEffData {
	private BoosterEffDataReadCallback callback = null;
	/**
	 * Built from the same array whose order the requests follow, so setEfficiency(i) fills request
	 * i's slot.
	 */
	private BoosterEffData boosterEffData = new BoosterEffData(LineElementArrays.boosterEffArray);
	private String[] deviceNames = null;
	private String[] dataRequests = null;
	private int nDevices = 0;
	/**
	 * A slot turns true on any reply for its device, value or error, and is cleared each cycle.
	 */
	private boolean[] doneIndiv = null;
	/**
	 * Holds the latest error code seen this cycle, or zero if every reply was a value.
	 */
	private int status = 0;
	private String daqEvent;
	
	private ReadingJob job;
	
	ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	
	public ReadBoosterEffData(BoosterEffDataReadCallback callback, String event) {
		String message;
		// If no DAE is connected, the reader stays idle: no job, no callback, and null arrays.
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			message = "Not Connected to a DAE---Please connect";
			System.out.println(message);
			messageWindow.warning(message, Color.RED);
			return;
		}
		this.callback = callback;
		daqEvent = new String(event);
		
		LineElementArray boosterEffArray = LineElementArrays.boosterEffArray;
		
		nDevices = boosterEffArray.size();
		deviceNames = new String[nDevices];
		dataRequests = new String[nDevices];
		doneIndiv = new boolean[nDevices];
		Arrays.fill(doneIndiv, false);
		
		for (int i = 0; i < nDevices; i++) {
			LineElement element = boosterEffArray.get(i);
			deviceNames[i] = "B:" + element.getName().trim();
			// For example, element "F2 " with event "E" becomes device "B:F2" and request
			// "B:F2@E".
			dataRequests[i] = new String(deviceNames[i]) + "@" + event;
		}
		
		try {
			// An exception here leaves job null. It is reported in the message window but nothing
			// retries.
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
		// Safe to call when the constructor returned early, because job is checked before dispose.
		if (job != null) job.dispose();
		doneIndiv = null;
		deviceNames = null;
		dataRequests = null;
		boosterEffData = null;
		job = null;
	}
	
	class DMQDeviceReadingCallback extends TimedNumberCallback {
		public void dataChanged(String dataRequest, TimedNumber number) {
			boolean breakFlag;
			if (dataRequest == null) return;
			int deviceIndex = -1;
			
			// Case-insensitive search of the request list. No match leaves deviceIndex at -1, so
			// the reply is skipped.
			for (int j = 0; j < nDevices; j++) {
				breakFlag = false;
				if (dataRequest.equalsIgnoreCase(dataRequests[j])) {
					deviceIndex = j;
					breakFlag = true;
				}
				if (breakFlag) break;
			}
			if (deviceIndex < 0 || deviceIndex >= nDevices) return;
			// An error reply still marks its slot done so the set can complete. That slot keeps
			// its starting value, and status keeps the latest error code of the current cycle.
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
				boosterEffData.setEfficiency(deviceIndex, (float) number.doubleValue());
			}
			// Returns while any device is still unanswered. Only the completing reply delivers.
			for (int j = 0; j < nDevices; j++) if (!doneIndiv[j]) return;
			callback.BoosterEffDataDataUpdate(boosterEffData, status);
			// A case-insensitive "I" means a single read: the job is disposed after this first
			// full set.
			if (daqEvent.equalsIgnoreCase("I")) {
				callback = null;
				doneIndiv = null;
				deviceNames = null;
				dataRequests = null;
				boosterEffData = null;
				job.dispose();
				job = null;
			}
			else {
				Arrays.fill(doneIndiv, false);
				status = 0;
				// Replacing the object rather than reusing it leaves the delivered data untouched
				// by later replies.
				boosterEffData = new BoosterEffData(LineElementArrays.boosterEffArray);
			}
			return;
		}
	}
}
