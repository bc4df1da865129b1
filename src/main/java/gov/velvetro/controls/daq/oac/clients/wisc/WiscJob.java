/*
 * Runs a two-stage acquisition for the WISC client. A periodic setting job watches each configured
 * device. The first setting callback for a device starts a ReadingJob, which collects clock-event
 * readings and sends each large one as a UDP packet. ClockSetting links the two stages per device
 * by holding its ReadingJob. Each packet starts with text fields for the shared Wisc.seqNo, the
 * device name and a read index, followed by the raw bytes, and goes to Wisc.hostAddr and
 * Wisc.port.
 */
package gov.velvetro.controls.daq.oac.clients.wisc;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Date;

class WiscJob {
	final DaqUser daqUser;
	DaqJob		job = null;
	ClockSetting[] clockSettings;

	public WiscJob(DaqUser daqUser, String[] deviceNames) {
		this.daqUser = daqUser;
		// Indexed like deviceNames; if building a device throws before the assignment, its entry
		// stays null and that device is left out of the job.
		clockSettings = new ClockSetting[deviceNames.length];
		AcceleratorDevicesItem items = new AcceleratorDevicesItem();  
        for (int ii = 0; ii < deviceNames.length; ii++) {
			try {
				items.addDevice(
					new DelegatingAcceleratorDevice(
						DeviceRequest.changeProperty(
							deviceNames[ii],
							'_'),
						(clockSettings[ii] =
							new ClockSetting(deviceNames[ii]))));
			} catch (Exception e) {
			}
        }
		// The job starts inside the constructor; a start failure is only printed, and the
		// constructor still returns normally.
		job = new DaqJob(
			new AcceleratorSource(),
			new DelegatingCallbackDisposition(),
			items,
			new DeltaTimeEvent(1000L, true),
			daqUser,
			new DaqJobControl(null, null, null, true));
		try {
			job.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One per device: receives setting callbacks from the periodic job and owns that device's
	 * ReadingJob.
	 */
	class ClockSetting implements SettingCallback {
		String		deviceName;
		int			currentSetting = -1;
		long		settingCheckCount = 0;
		Date		lastSettingCheckTime = null;
		ReadingJob	readingJob = null;

		public ClockSetting(String deviceName) {
			this.deviceName = deviceName;
		}

		@Override
		public void setting(
			WhatDaq	device,
			int		ref,
			int		status,
			Date		timestamp,
			CollectionContext context,
			double	setting) {
			// Only a callback that finds no reading job starts one; if starting failed, readingJob
			// is null again, so the next callback retries.
			if (readingJob == null) {
				startReadingJob();
			}
			lastSettingCheckTime = timestamp;
			settingCheckCount++;
		}

		void startReadingJob() {
			// Any previous reading job is stopped before it is replaced; a stop failure is logged
			// and the replacement still goes ahead.
			if (readingJob != null) {
				try {
					readingJob.job.stop();
				} catch (Exception e) {
					System.out.println("WISC: error stopping job '"+e+"'");
				}
			}
			try {
				readingJob = new ReadingJob(deviceName, currentSetting);
			} catch (Exception e) {
				readingJob = null;
				System.out.println("WISC: error starting reading job '"+e+"'");
			}
		}
	}

	/**
	 * Reading stage: requests one other fixed device plus this device twice, each on a ClockEvent
	 * with different arguments, and receives raw data through queuedRawDataDelivery.
	 */
	class ReadingJob extends QueuedRawDataEngineDisposition {
		private static final long serialVersionUID = 1L;
		String			deviceName;
		byte[]			deviceNameBytes;
		DaqJob			job = null;
		byte[]			buf = new byte[8192];
		/**
		 * msg wraps buf, so every outgoing packet is built in place in this one buffer.
		 */
		AcnetMessage	msg = new AcnetMessage(buf, buf.length);
		DatagramSocket	socket;
		int				readNo = 0;
		
		public ReadingJob(String deviceName, int clockNo)
			throws AcnetException, RemoteException, SocketException {
			super(false);
			this.deviceName = deviceName;
			deviceNameBytes = deviceName.getBytes();
			AcceleratorDevicesItem items = new AcceleratorDevicesItem();  
			String d = DeviceRequest.changeProperty(deviceName, ':');
			items.addDevice(
				new AcceleratorDeviceOnEvent(
					"M:OUTTMP", new ClockEvent(2)));
			items.addDevice(
				new AcceleratorDeviceOnEvent(
					d,
					new ClockEvent(2, true, 100L)));
			items.addDevice(
				new AcceleratorDeviceOnEvent(
					d,
					new ClockEvent(2, true, 1700L)));
			job = new DaqJob(
				new AcceleratorSource(),
				this,
				items,
				new EmptyDataEvent(),
				WiscJob.this.daqUser,
				new DaqJobControl(null, null, null, true));
			// Binds an ephemeral local port so that each ReadingJob has its own socket; packets
			// are still sent to Wisc.port. The socket is closed again if the job fails to start.
			socket = new DatagramSocket();
			try {
				job.start();
			} catch (Exception e) {
				socket.close();
				throw e;
			}
		}
		
		@Override
		public void queuedRawDataDelivery(
			WhatDaq device,
			int status,
			byte[] rawData,
			Date timeStamp,
			CollectionContext context,
			boolean isLongReading) {
			// Deliveries over 400 bytes are sent as data; shorter ones are logged as event markers
			// and reset readNo. For example, after a marker the large readings are tagged 0, 1,
			// then 0 again, because readNo 2 is reset before use.
			if (rawData.length > 400) {
				// Rewinding the put index overwrites the previous packet's bytes.
				msg.setPutIndex(0);
				byte[] buf = Integer.toString(Wisc.seqNo).getBytes();
				msg.putNextBytes(buf, buf.length);
				msg.putNextByte((byte)' ');
				msg.putNextBytes(deviceNameBytes, deviceNameBytes.length);
				msg.putNextByte((byte)' ');
				if (readNo > 1) {
					readNo = 0;
				}
				String s = Integer.toString(readNo);
				// The digits are ASCII, so the string length equals its byte count.
				msg.putNextBytes(s.getBytes(), s.length());
				msg.putNextByte((byte)' ');
				msg.putNextBytes(rawData, rawData.length);
				// The counter is advanced before logging, so the log shows one more than the
				// number written into the packet.
				Wisc.seqNo++;
				System.out.println(
					"WISC: seq:"+Wisc.seqNo + " read:"+readNo + " len:"+rawData.length + " (" + timeStamp.getTime() + ") " + timeStamp);
				try {
					// Only the first getPutIndex bytes of the message are sent.
					DatagramPacket packet =
						new DatagramPacket(
							msg.getMessage(),
							msg.getPutIndex(),
							Wisc.hostAddr,
							Wisc.port);
					socket.send(packet);
					System.out.println(
						"WISC: sent " + msg.getPutIndex() + " bytes of data ");
				} catch (Exception e) {
					System.out.println("WISC: error sending data '"+e+"'");
				}
				readNo++;
			} else {
				System.out.println("WISC: ** 02 event marker ** (" + timeStamp.getTime() + ")");
				readNo = 0;
			}
		}
	}
}
