/*
 * Reads one BPM value per element of a given LineElementArray and passes the filled BPMOrbit, with
 * a caller-chosen index and a status, to a BPMOrbitReadCallback. The constructor forms a request
 * per element and starts a DMQ reading job. Each reply is matched back to its slot by request
 * string. When all slots are done, the listener is called. Event "I" then disposes the job and
 * drops all state. Any other event starts a fresh orbit and clears the flags for the next cycle.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Arrays;

public class ReadBPMOrbitIndiv {
	private BPMOrbitReadCallback callback = null;
	/**
	 * Built from the same lineElements the requests come from, so slot i in setPosition matches
	 * request i.
	 */
	private BPMOrbit bpmOrbit;
	/**
	 * Kept so a new BPMOrbit can be built for each cycle.
	 */
	private LineElementArray lineElements;
	private String[] deviceNames = null;
	private String[] dataRequests = null;
	private int nDevices = 0;
	private boolean[] doneIndiv = null;
	private int status = 0;
	private String daqEvent;
	/**
	 * Passed back unchanged so one listener can tell several readers apart. ReadTotalOrbitIndiv
	 * uses 0, 1 and 2.
	 */
	private int callbackIndex;
	
	private ReadingJob job;
	
	ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	
	public ReadBPMOrbitIndiv(LineElementArray lineElements, BPMOrbitReadCallback callback, 
			String event, int callbackIndex) {
		String message;
		// With no DAE connection, bpmOrbit and the arrays stay null, no job starts and the
		// listener is never called.
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			message = "Not Connected to a DAE---Please connect";
			System.out.println(message);
			messageWindow.warning(message, Color.RED);
			return;
		}
		this.callback = callback;
		daqEvent = new String(event);
		this.lineElements = lineElements;
		this.callbackIndex = callbackIndex;
		bpmOrbit = new BPMOrbit(lineElements);
		nDevices = lineElements.size();
		deviceNames = new String[nDevices];
		dataRequests = new String[nDevices];
		doneIndiv = new boolean[nDevices];
		Arrays.fill(doneIndiv, false);
		for (int i = 0; i < nDevices; i++) {
			LineElement element = lineElements.get(i);
			deviceNames[i] = "B:" + element.getName().trim();
			// For example, an element "P1" with event "E" gives request "B:P1@E".
			dataRequests[i] = new String(deviceNames[i]) + "@" + event;
		}
		
		try {
			// On failure job stays null, so stop's null check still holds and no data will arrive.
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
		if (job != null) job.dispose();
		doneIndiv = null;
		deviceNames = null;
		dataRequests = null;
		bpmOrbit = null;
		job = null;
	}
	
	class DMQDeviceReadingCallback extends TimedNumberCallback {
		public void dataChanged(String dataRequest, TimedNumber number) {
			boolean breakFlag;
			if (dataRequest == null) return;
			int deviceIndex = -1;
			
			// A case-insensitive match of the reply string picks the slot. An unknown string
			// leaves -1 and the reply is dropped.
			for (int j = 0; j < nDevices; j++) {
				breakFlag = false;
				if (dataRequest.equalsIgnoreCase(dataRequests[j])) {
					deviceIndex = j;
					breakFlag = true;
				}
				if (breakFlag) break;
			}
			if (deviceIndex < 0 || deviceIndex >= nDevices) return;
			// An error still counts as an answer so the set can complete. status keeps the latest
			// error code of the current cycle.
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
				bpmOrbit.setPosition(deviceIndex, (float) number.doubleValue());
			}
			// Any slot still waiting ends the call here, so the listener fires once per complete
			// set.
			for (int j = 0; j < nDevices; j++) if (!doneIndiv[j]) return;
			callback.BPMOrbitDataUpdate(bpmOrbit, callbackIndex, status);
			// Event "I" is one-shot: after the first delivery the job is disposed and references
			// cleared.
			if (daqEvent.equalsIgnoreCase("I")) {
				callback = null;
				doneIndiv = null;
				deviceNames = null;
				dataRequests = null;
				bpmOrbit = null;
				job.dispose();
				job = null;
			}
			else {
				Arrays.fill(doneIndiv, false);
				status = 0;
				// The new orbit keeps later replies from altering the one just delivered.
				bpmOrbit = new BPMOrbit(lineElements);
			}
			return;
		}
	}
}
