/*
 * Mirrors the lattice setting record into reading devices and the client logger. The constructor
 * gets the setting device and registers for its setting callbacks, then applies the stored record
 * once. beforeUserSettingData checks that a proposed record deserializes. afterUserSettingData
 * applies it through update, which writes the time reading and six reference readings, then
 * through dataLog, which queues the record's floats to the client logger. run only idles, so all
 * shared state changes in the constructor and the callbacks.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.Threads;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSLattice;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSLatticeDevicesThreadSetup;
import gov.velvetro.controls.daq.oac.clients.miwirs.Miwirs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mirrors the I:8GLAT setting record into the reference readings and logs each record element to
 * the "Stats" client logger.
 */
public class MIWIRSLatticeDevicesThread extends MIWIRSThread implements BeforeUserSettingObserver, AfterUserSettingObserver {
	
	private static final Logger logger = Logger.getLogger(MIWIRSLatticeDevicesThread.class.getName());
	
	private static final long serialVersionUID = 1L;
	
	private MIWIRSLatticeDevicesThreadSetup setup;
	private OpenAccessClientData latticeSettingDevice;
	private OpenAccessClientData latticeReadingDevice;
	private OpenAccessClientReadingSettingData latticeHorizontalBetaReferenceReadingDevice;
	private OpenAccessClientReadingSettingData latticeHorizontalAlphaReferenceReadingDevice;
	private OpenAccessClientReadingSettingData latticeHorizontalFitChiSquaredReadingDevice;
	private OpenAccessClientReadingSettingData latticeVerticalBetaReferenceReadingDevice;
	private OpenAccessClientReadingSettingData latticeVerticalAlphaReferenceReadingDevice;
	private OpenAccessClientReadingSettingData latticeVerticalFitChiSquaredReadingDevice;
	/**
	 * Set by startDataLogging; while it is still null, dataLog starts logging first.
	 */
	private ClientLoggingItem dataLoggingItem;
	
	public MIWIRSLatticeDevicesThread(String name, MIWIRSLatticeDevicesThreadSetup setup) {
		super(name);
		this.setup = setup;
		// The reading and setting handles share one device name and differ only in the number
		// passed, 12 or 13, so user writes arrive on the second and are reflected on the first.
		latticeReadingDevice = Miwirs.getDevice("I:8GLAT", 12);
		latticeSettingDevice = Miwirs.getDevice("I:8GLAT", 13);
		// Makes the before and after setting callbacks fire for this device.
		latticeSettingDevice.addObserver(this);
		// These casts throw in the constructor unless getDevice returns the reading-setting type
		// for these names.
		latticeHorizontalBetaReferenceReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATHB", 12);
		latticeHorizontalAlphaReferenceReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATHA", 12);
		latticeHorizontalFitChiSquaredReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATHX2", 12);
		latticeVerticalBetaReferenceReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATVB", 12);
		latticeVerticalAlphaReferenceReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATVA", 12);
		latticeVerticalFitChiSquaredReadingDevice = (OpenAccessClientReadingSettingData)Miwirs.getDevice("I:8GLATVX2", 12);
		try {
			// startDataLogging runs only after the stored record deserializes and updates without
			// error. If either step throws, dataLog starts it at the first setting.
			MIWIRSLattice lat = MIWIRSLattice.deserialize(latticeSettingDevice.getData());
			// At startup the readings are stamped with the current time, while later settings
			// stamp them with the setting's own date.
			update(lat, new Date());
			startDataLogging();
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "An Exception occured while trying initial update of devices from lattice settings record.", e);
		}
	}
	
	@Override	
	public int afterUserSettingData(OpenAccessClientData device, WhatDaq daq, int index, int xdiv, byte[] data, Date date) {
		logger.log(Level.FINE, "User performed device setting...");
		if(device.equals(latticeSettingDevice) && index == 0) {
			logger.log(Level.FINE, "Setting is lattice device...");
			try {
				MIWIRSLattice lat = MIWIRSLattice.deserialize(data);
				if(lat != null) {
					update(lat, date);
					dataLog(data, date);
					return 0;
				}
				else {
					logger.log(Level.FINE, "Lattice is null!");
					return AcnetErrors.ACNET_INVARG;
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "An Exception occured while attempting to set lattice reflected devices.", e);
				return AcnetErrors.ACNET_CANCELLED;
			}
		}	
		else {
			return AcnetErrors.ACNET_CANCELLED;
		}
	}
	
	/**
	 * Queues one float per 4 bytes as I_8GLAT[0], [1], and so on. A 12-byte record gives three
	 * entries. A length that is not a multiple of 4 makes the last getFloat throw before flush.
	 */
	private void dataLog(byte[] data, Date date) throws AcnetException, RemoteException {
		// i is the byte offset and v the element number. For 8 bytes, the loop runs with i=0,v=0
		// and then i=4,v=1.
		int i=0;
		int v=0;
		ByteBuffer buf = ByteBuffer.wrap(data);
		String deviceName;
		if(dataLoggingItem == null) {
			startDataLogging();
		}
		// The absolute getFloat(i) leaves the buffer position alone, so i alone tracks progress.
		// The buffer reads big-endian by default.
		while(i < data.length) {
			deviceName = String.format("I_8GLAT[%1$d]", v);
			dataLoggingItem.queue(deviceName, date, buf.getFloat(i));
			i+=4;
			v++;
		}
		// Queued entries are sent together once per record, not once per float.
		dataLoggingItem.flush();
	}
	
	@Override
	public int beforeUserSettingData(OpenAccessClientData device, WhatDaq daq, int index, int xdiv, byte[] data, Date date) {
		logger.log(Level.FINE, "User attempting device setting...");
		if(device.equals(latticeSettingDevice)) {
			logger.log(Level.FINE, "Setting is lattice device...");
			try {
				MIWIRSLattice lat = MIWIRSLattice.deserialize(data);
				if(lat != null) {
					logger.log(Level.FINEST, lat.toString());
					return 0;
				}
				else {
					logger.log(Level.FINE, "Lattice is null!");
					return AcnetErrors.ACNET_INVARG;
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "An Exception occured while attempting to set lattice device.", e);
				return AcnetErrors.ACNET_CANCELLED;
			}
		}	
		else {
			return AcnetErrors.ACNET_CANCELLED;
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
			// Idles; all work happens in the setting callbacks.
			while(!Thread.currentThread().isInterrupted()) {
				Thread.sleep(1000);
			}
		}
		catch(InterruptedException e) {
			// Interruption ends the thread; the logging job started by startDataLogging is not
			// stopped here.
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}
	
	/**
	 * Starts a client logging job that sends to the "Stats" disposition with a DefaultDataEvent.
	 * Failures are logged and swallowed, so callers never see them. dataLoggingItem is assigned
	 * before the job is built and started, so if either of those steps throws, the field is
	 * already set and dataLog will not call this again.
	 */
	private void startDataLogging() {
		try {
			ClientLoggingSource source = new ClientLoggingSource();
			ClientLoggingDisposition disposition = new ClientLoggingDisposition("Stats");
			dataLoggingItem = new ClientLoggingItem(false, null);
			DefaultDataEvent event = new DefaultDataEvent();
			new DaqJob(source, disposition, dataLoggingItem, event, DaqUser.get(), new DaqJobControl(null,null,null,true)).start();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "An Exception occured while initializing datalogging.", e);
		}
	}
	
	/**
	 * Writes the time reading and then the six reference readings. An exception from the first
	 * setData stops the method before any putScaled runs. Example: a lattice time of 90,500 ms
	 * becomes 90 s; reverseBytes(90) is 0x5A000000, which putInt writes as 5A 00 00 00.
	 */
	private void update(MIWIRSLattice lat, Date date) throws AcnetException {
		// Lattice time in whole seconds, byte-reversed so the 4 bytes are written little-endian.
		latticeReadingDevice.setData(false, 0, 0, ByteBuffer.allocate(4).putInt(Integer.reverseBytes((int)(lat.getDate().getTime() / 1000))).array(), date, false);
		// Slot 0 holds the value and slot 1 its error. The chi-squared devices use only slot 0.
		latticeHorizontalBetaReferenceReadingDevice.putScaled(0, lat.getHorizontalPlane().getReferenceBeta());
		latticeHorizontalBetaReferenceReadingDevice.putScaled(1, lat.getHorizontalPlane().getReferenceBetaError());
		latticeHorizontalAlphaReferenceReadingDevice.putScaled(0, lat.getHorizontalPlane().getReferenceAlpha());
		latticeHorizontalAlphaReferenceReadingDevice.putScaled(1, lat.getHorizontalPlane().getReferenceAlphaError());
		latticeHorizontalFitChiSquaredReadingDevice.putScaled(0, lat.getHorizontalPlane().getChiSquared());
		// The vertical plane is written in the same order as the horizontal one: beta, alpha, then
		// chi-squared.
		latticeVerticalBetaReferenceReadingDevice.putScaled(0, lat.getVerticalPlane().getReferenceBeta());
		latticeVerticalBetaReferenceReadingDevice.putScaled(1, lat.getVerticalPlane().getReferenceBetaError());
		latticeVerticalAlphaReferenceReadingDevice.putScaled(0, lat.getVerticalPlane().getReferenceAlpha());
		latticeVerticalAlphaReferenceReadingDevice.putScaled(1, lat.getVerticalPlane().getReferenceAlphaError());
		latticeVerticalFitChiSquaredReadingDevice.putScaled(0, lat.getVerticalPlane().getChiSquared());
	}
}
