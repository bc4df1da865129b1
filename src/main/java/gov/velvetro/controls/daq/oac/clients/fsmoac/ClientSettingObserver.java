/*
 * Handles user settings on FSM client devices. It decodes each device's SSDN into Fsmoac.Type and
 * looks up the FSM's job by its ID. On a starter device's property 3, the first setting byte
 * becomes a "Task:<verb>:<id>" command that is handed to the shared action. On downloadable
 * devices that already have a job, it turns property 3 bytes or property 13 scaled values into a
 * vector. That vector is posted to the job as MessageData, named through the FSM's setting
 * index-to-name map. It returns the given offset, or -1 after any exception.
 */
package gov.velvetro.controls.daq.oac.clients.fsmoac;

import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;

public class ClientSettingObserver implements AfterUserSettingObserver {
	/**
	 * Shared with the owner and keyed by the FSM number as a decimal string; an entry exists only
	 * once a job has been built.
	 */
	private final HashMap<String, DaqJob> jobs;
	/**
	 * Setting index-to-name map for one FSM, looked up by the client ID as a decimal string.
	 */
	private final HashMap<String, String> map;
	private final HashMap<String, Boolean> isPersistent;
	private final AbstractAction		  action;
	
	public ClientSettingObserver(HashMap<String, DaqJob> jobs, HashMap<String, String> map, HashMap<String, Boolean> isPersistent, AbstractAction action) {
		this.jobs 			= jobs;
		this.map			= map;
		this.isPersistent	= isPersistent;
		this.action			= action;
	}

	// AfterUserSettingObserver
	// The offset (normally 0) is returned as the status, -1 on failure.
	public int	afterUserSettingData(OpenAccessClientData oacData, WhatDaq whatDaq, int arrayOffset, int byteCount, byte[] data, Date when) {
		try {
			Fsmoac.Type type  = new Fsmoac.Type(whatDaq.getSSDN());
			// job is null when no job has been built for this FSM yet.
			DaqJob  job   = jobs.get(type.fsmID);
			boolean taskReceived = job != null;
			
			// Devices that are not both active and settable are ignored, and the offset is
			// returned unchanged.
			if (type.isActive && type.isSettable) {
				// A starter device on property 3 always goes to controlJob, even without a job;
				// the later branches apply only to non-starter devices.
				if (type.isStarter  && 															// control ?
					whatDaq.getPropertyIndex() == 3) {
					controlJob(oacData.isReflectSettings(), type.fsmID, job, data);
				} else if (taskReceived &&														// running ?
						   whatDaq.getPropertyIndex() == 3) {		
					          if (type.isDownloadable) sendMessage(type, job, whatDaq, data);
				} else if (taskReceived &&														
						   whatDaq.getPropertyIndex() == 13    && type.isDownloadable) {
					sendMessage(type, job, whatDaq, oacData);
				}
			}
		} catch (Exception e) {
			// Any failure replaces the returned offset with -1.
			arrayOffset = -1;
		}
		return arrayOffset;
	}
	
	private void	controlJob(boolean inDaq, String id, DaqJob job, byte[] state) throws Exception {
		try {
			boolean taskReceived = job != null;
			// Only the first byte is read: 4 stops, 1 resets, 2 starts, and any other value sends
			// nothing.
			boolean stopping = state[0] == 4;
			boolean resetting= state[0] == 1;
			boolean starting = state[0] == 2;

			// Every command below also needs a job, so with job null nothing is sent.
			if ((taskReceived || ! stopping)) {
				if      ( taskReceived && resetting)  action("Task:Reset:" +id);
				else if ( taskReceived && starting)   action("Task:Start:" +id); 
				else if ( taskReceived && stopping)   action("Task:Stop:"  +id);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void 	sendMessage(Fsmoac.Type type, DaqJob job, WhatDaq device, byte[] data) throws Exception {
		try {
			int	    size = device.getDefaultLength();
			// Each value takes getDefaultLength bytes; for example, 32 bytes with size 8 give 4
			// values, and trailing bytes that do not fill a whole value are dropped.
			double[]vector= new double[data.length/size];
			
			// v advances inside the loop body, and index moves one value width each pass.
			for (int v=0,index=0; v<vector.length; index+=size) {
				byte[] first = new byte[size];
				System.arraycopy(data, index, first, 0, size);
				vector[v++] = FsmUtilities.byteToDouble(first, size);
			}
			// The message ID comes from the setting map for this client ID and is null when the
			// map has no entry.
			job.postMessage(3, 
				     new MessageHolder(new MessageData(map.get(""+type.clientID), MatrixData.buildVector(vector))));
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void 	sendMessage(Fsmoac.Type type, DaqJob job, WhatDaq device, OpenAccessClientData data) throws Exception {
		try {
			OpenAccessClientReadingSettingData	reading	= 
				   (OpenAccessClientReadingSettingData)data;
			// The vector length is max length over default length, for example 64 / 8 = 8, read
			// from scaled indices 0..7.
			double[]vector= new double[device.getMaxLength()/device.getDefaultLength()];
			
			for (int i=0; i<vector.length; i++) {
				vector[i] = reading.getScaled(i);
			}
			job.postMessage(3, 
					  new MessageHolder(new MessageData(map.get(""+type.clientID), MatrixData.buildVector(vector))));
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void	action(String command) {
		// The command string travels as the event source, and Fsmoac.action parses it from there.
		action.actionPerformed(new ActionEvent(command, 0, ""));
	}
}
