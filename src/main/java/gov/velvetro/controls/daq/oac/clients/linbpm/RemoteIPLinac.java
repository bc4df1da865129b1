/*
 * Tailors RemoteIP for Linac BPM instruments. The static setup picks the rdx/wrx commands, decimal
 * lengths and 2-byte words, and beforeReturningData screens each read before the superclass
 * performs it. Device types 1 and 2 pass straight through. Other devices get an address built from
 * their SSDN, and reads of SDAQW addresses must ask for the whole buffer.
 */
package gov.velvetro.controls.daq.oac.clients.linbpm;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clientAbstracts.RemoteIP;

import java.util.Date;

public class RemoteIPLinac extends RemoteIP {

	protected final static int SIZE_OF_WAVEFORM;

	static {
		// These fields are not declared here, so the assignments set inherited static state shared
		// across the RemoteIP hierarchy, not just this subclass.
		READ_COMMAND = "rdx ";
		SET_COMMAND = "wrx ";
		LENGTH_SPECIFIED_AS_DECIMAL = true;
		WORDSIZE = 2;
		SIZE_OF_WAVEFORM = 640 * WORDSIZE;
	}

	/**
	 * Declared after the static block, so SIZE_OF_WAVEFORM is already 1280 here: 4 * 1280 + 8 =
	 * 5128 bytes.
	 */
	protected final static int LENGTH_OF_SDAQW_BUFFER =
		Constants.WAVEFORMS_PER_ARRAY * SIZE_OF_WAVEFORM + 8;

	public RemoteIPLinac (Linbpm overlord,
		String remoteIP,
		int remotePort,
		OpenAccessClientReadingSettingData errorDevice,
		int errorBit)
	{
		super (overlord, remoteIP, remotePort, errorDevice, errorBit);
	}
	
	public int beforeReturningData (DataEvent theEvent,
			OpenAccessClientData currentData,
			WhatDaq whatDaq,
			int cycle,
			Date now)
	{
		byte[] address = currentData.getDevice().getSSDN();
		int type = address[7] & 0xFF;
		if((type == 1) || (type == 2)) {
			// Device types 1 and 2 need no work here
			return 0;
		} else {
			int length = whatDaq.getLength();
			int offset = whatDaq.getOffset();
			// The low nibble of SSDN byte 3 becomes bits 24-27, followed by bytes 2, 5 and 4. For
			// example, bytes 0x21, 0x00, 0x12 and 0x34 give 0x01001234, which is a valid SDAQW
			// address.
			int numericAddress = ((address[3] & 0x0F) << 24) 
					+ ((address[2] & 0xFF) << 16) 
					+ ((address[5] & 0xFF) << 8) 
					+ (address[4] & 0xFF);
			String name = currentData.getDevice().getDeviceName();
			if(classBugs) prln("Name, M/S, Addr, len, off = " + name + " " +
								(address[3] >> 4) + ", " +
								"0x" + Integer.toHexString(numericAddress) +
								", " + length + ", " + offset);

			if (isValidAddress(numericAddress)) {
				// SDAQW reads must take the whole buffer: the offset must be 0 and the length
				// exactly 5128, otherwise the request fails without reaching the superclass.
				if ((offset != 0) || (length != LENGTH_OF_SDAQW_BUFFER)) {
					if(classBugs) prln(currentData.getDevice().getDeviceName()
						+ " rejected! Must ask for " + LENGTH_OF_SDAQW_BUFFER +
						" bytes for an SDAQW device.");
					return AcnetErrors.DAE_OAC_INVALID_LENGTH;
				}
			}
			int returnValue = super.beforeReturningData (
					theEvent,
					currentData,
					whatDaq,
					cycle,
					now);
			if(classBugs) prln(name + " finished with a return value of 0x" +
					Integer.toHexString(returnValue & 0xFFFF));
			return returnValue;
		}
	}

	void prln(String line) {
        System.out.println(getClass().getSimpleName() + " " +
				this.toString().replace("OACStub ", "") + ": " + line);
	}

	public static boolean isValidAddress(int address) {
		return (address >= Constants.LOWEST_SDAQW_ADDRESS);
	}

} // end of class RemoteIPLinac
