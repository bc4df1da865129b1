/*
 * Feeds one device's readings into a slot of the live beam chart. The constructor wraps the name
 * and event in a DelegatingAcceleratorDeviceOnEvent with this object as listener, then picks the
 * slot, scale factor and beam type from the name. Those three fields are set only during
 * construction. reading uses them on each delivery, scaling the value and rounding it to two
 * decimals before calling OperationsGISMO.GISMOLiveBeamChart.Update.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * 
 *          Display the last values for a device
 * 
 */

public class GISMODevice implements ReadingCallback {
	/**
	 * Built with this object as its listener, and handed out by
	 * getDelegatingAcceleratorDeviceOnEvent.
	 */
	private transient DelegatingAcceleratorDeviceOnEvent dad = null;

	/**
	 * Chart slot. Several names share one: L:TO4OUT and L:D7TOR both use 2, and M:TR105B and
	 * M:TOR105 both use 8 with different beam types.
	 */
	private transient int arrayIndex;

	private transient double scaleFactor;
	
	private transient String BeamType;
	
	public DecimalFormat DecimalFormat;
	
	/**
	 * 
	 * @param deviceName
	 * @param onEvent
	 */
	public GISMODevice(final String deviceName, final DataEvent onEvent) {

		dad = new DelegatingAcceleratorDeviceOnEvent(deviceName, onEvent, this);

		// Locale.ROOT keeps '.' as the decimal separator, so Double.parseDouble in reading can
		// parse the formatted text back.
		DecimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ROOT));

		setOutputArray(deviceName);

	}

	protected DelegatingAcceleratorDeviceOnEvent getDelegatingAcceleratorDeviceOnEvent() {
		return dad;
	}


	/**
	 * Names are matched exactly and case-sensitively. A name with no branch leaves arrayIndex 0,
	 * scaleFactor 0 and BeamType null.
	 */
	protected void setOutputArray(String deviceName) {
		if (deviceName.compareTo("L:ITOR1") == 0) {
			arrayIndex = 0;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("L:HTOR4") == 0) {
			arrayIndex = 1;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}
		
		
		else if (deviceName.compareTo("L:CTOR2") == 0) {
			arrayIndex = 3;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("L:TO4OUT") == 0) {
			arrayIndex = 2;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("L:D7TOR") == 0) {
			arrayIndex = 2;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("B:CHG0") == 0) {
			arrayIndex = 4;
			scaleFactor = 1;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("E:TR875L") == 0) {
			arrayIndex = 5;
			scaleFactor = 1;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("I:BEAM") == 0) {
			arrayIndex = 6;
			scaleFactor = 1;
			BeamType = "Proton";
		}

		else if (deviceName.compareTo("I:BEAMS") == 0) {
			arrayIndex = 6;
			scaleFactor = 0.01;
			BeamType = "Proton";
		}

		else if (deviceName.compareTo("E:TOR101") == 0) {
			arrayIndex = 7;
			scaleFactor = 1;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("M:TR105B") == 0) {
			arrayIndex = 8;
			scaleFactor = 1;
			BeamType = "Proton";
		}

		else if (deviceName.compareTo("M:TOR105") == 0) {
			BeamType = "Pbar";
			arrayIndex = 8;
			scaleFactor = 0.01;
		}
		
		else if (deviceName.compareTo("F:MW1SEM") == 0) {
			arrayIndex = 9;
			// Scales by 1e-12, so a raw reading of 5e12 becomes 5.00.
			scaleFactor = 0.000000000001;
			BeamType = "Proton";
		}

		else if (deviceName.compareTo("F:MC1SEM") == 0) {
			arrayIndex = 10;
			scaleFactor = 0.000000000001;
			BeamType = "Proton";
		}
		
		else if (deviceName.compareTo("A:BEAM") == 0) {
			arrayIndex = 11;
			scaleFactor = 0.01;
			BeamType = "Pbar";
		}
		
		else if (deviceName.compareTo("R:BEAM") == 0) {
			arrayIndex = 12;
			scaleFactor = 0.01;
			BeamType = "Pbar";
		}
		
		else if (deviceName.compareTo("C:FBIANG") == 0) {
			arrayIndex = 13;
			scaleFactor = 0.001;
			BeamType = "Pbar";
		}
		
		
		else if (deviceName.compareTo("C:FBIPNG") == 0) {
			arrayIndex = 13;
			scaleFactor = 0.001;
			BeamType = "Proton";
		}
		
	}

	@Override
	public synchronized void reading(final WhatDaq di, final int index,
			final int error, final Date when, final CollectionContext context,
			final double value) {
		if (error == 0) {

			// For example, L:ITOR1 with raw 123.456 gives 123.456 × 0.01 = 1.23456, formatted as
			// "1.23" and sent as 1.23 to slot 0 as Proton. Raw 0.5 gives 0.005, which is below
			// 0.01, so the next branch sends 0.
			if ((arrayIndex >= 0) && (value * scaleFactor >= 0.01)) {
				OperationsGISMO.GISMOLiveBeamChart.Update(Double.parseDouble(DecimalFormat.format(value * scaleFactor)), this.arrayIndex, BeamType);
			} else if ((arrayIndex >= 0) && (value * scaleFactor < 0.01)) { 
				OperationsGISMO.GISMOLiveBeamChart.Update(0,this.arrayIndex, BeamType);
			} else {
				System.out.println("arrayIndex, " + this);
			}

		} else {
			// Masks to the low 16 bits, so an error of -1 prints as 0xffff.
			System.out.println("error 0x" + Integer.toHexString(error & 0xffff)
					+ ", " + this);
		}
	}
}
