/*
 * Links one waveform device to the control device that holds its SDAQW argument. The constructor
 * registers a WaveformObserver on the waveform device. Each read of that device decodes the
 * argument into a master index and an address, then reads through the matching RemoteIP. The
 * RemoteIP array is static, is set by setRemoteIP and is shared by every instance.
 */
package gov.velvetro.controls.daq.oac.clients.linbpm;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.clientAbstracts.RemoteIP;

import java.util.Date;

public class WaveformDevices {

    /**
     * Instance flag gating the observer's debug output; nothing in this class sets it, so it stays
     * false unless it is set from outside.
     */
    public boolean classBugs;

	private OpenAccessClientData controlDevice;
	
	private static RemoteIP[] remoteIP = null;

	private class WaveformObserver implements BeforeReadObserver {

		public WaveformObserver() { }
		
		public int beforeReturningData(DataEvent theEvent,
				OpenAccessClientData cd,
				WhatDaq whatDaq,
				int cycle,
				Date now) {
			
			// The argument is read from the controlDevice
			int sdaqwArgument = controlDevice.getRawInt(0);
			// The low four bits encode the master
			int master = sdaqwArgument & 0x0F;
			// The upper 28 bits are the address
			int address = sdaqwArgument & 0xFFFFFFF0;
			
			// For example, the argument 0x01001233 gives master 3 and address 0x01001230, which
			// passes this check.
			if (!RemoteIPLinac.isValidAddress(address)) {
				if(classBugs) prln("Ignoring request to read address 0x" +
						Integer.toHexString(address) + " for waveform device " +
						cd.getDevice().getDeviceName());
				return Constants.BAD_ADDRESS;
			}
			// The array only arrives through setRemoteIP after a download, so a read that comes in
			// earlier ends here.
			if (remoteIP == null) {
				prln("Internal inconsistency! The attribute remoteIP is " +
				"not set yet, and it should be!! (cd=" + cd + ")");
				return Constants.INTERNAL_INCONSISTENCY;
			}
			// The master is a 0-15 nibble used directly as the index; each failed check returns
			// its own negative code before any read is tried.
			if (remoteIP[master] == null) {
				prln("No IP address for master=" + master +
				". (cd=" + cd + ")");
				return Constants.NO_MASTER_AVAILABLE;
			}
			int returnValue = remoteIP[master].ReadBuildSynch(
					address,
					whatDaq.getLength(),
					whatDaq.getOffset(),
					cd,
					theEvent);
			if(classBugs) prln("Finished with waveform device " +
					cd.getDevice().getDeviceName() +
					", it has a return value of 0x" +
					Integer.toHexString(returnValue & 0xFFFF));
			return returnValue;
		}
	}
	
	public WaveformDevices(OpenAccessClientData newController,
		OpenAccessClientData newWF)
	{
		// Only the reference is kept, so each read uses the control device's value at that moment.
		controlDevice = newController;
		newWF.addObserver(new WaveformObserver());
	}

	public static void setRemoteIP(final RemoteIP[] newRemoteIP) {
		remoteIP = newRemoteIP;
	}
	
	public static void prln(String line) {
		System.out.println(WaveformObserver.class.getSimpleName() + ": " + line);
	}
	
}
