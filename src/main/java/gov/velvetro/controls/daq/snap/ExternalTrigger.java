package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A snapshot trigger on a device value: the front end arms when the arming device's data at
 * armOffset, masked with armMask, equals armValue, after the arm delay. No clock event arms it.
 * <p>
 * Reconstruction string: "trig=x,&lt;di/pi hex&gt;,&lt;offset&gt;,&lt;mask hex&gt;,&lt;value hex&gt;,
 * &lt;delay µs&gt;".
 */
public class ExternalTrigger implements Trigger, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private final WhatDaq armDevice;
	private final int armOffset;
	private final int armMask;
	private final int armValue;
	private final int armDelay;
	private final boolean armExternalSource = false;
	private final int armSourceModifier = 0;

	/**
	 * @param armDevice the device whose value arms the snapshot
	 * @param armOffset offset of the value in the device data
	 * @param armMask bits of the value compared
	 * @param armValue the value that arms
	 * @param delayMillis delay after the arming, in milliseconds (negative: points before it)
	 */
	public ExternalTrigger(WhatDaq armDevice, int armOffset, int armMask, int armValue, int delayMillis) {
		this.armDevice = armDevice;
		this.armOffset = armOffset;
		this.armMask = armMask;
		this.armValue = armValue;
		this.armDelay = delayMillis * 1000;
	}

	public WhatDaq getArmDevice() {
		return armDevice;
	}

	public int getArmOffset() {
		return armOffset;
	}

	public int getArmMask() {
		return armMask;
	}

	public int getArmValue() {
		return armValue;
	}

	/** The arm delay in microseconds. */
	public int getArmDelay() {
		return armDelay;
	}

	/** Arming on the front end's external source rather than on the device value. */
	public boolean isArmExternalSource() {
		return armExternalSource;
	}

	public int getArmSourceModifier() {
		return armSourceModifier;
	}

	/** No event arms it. */
	public List<DataEvent> getArmingEvents() {
		return new LinkedList<DataEvent>();
	}

	public boolean isArmImmediately() {
		return false;
	}

	public String getReconstructionString() {
		return "trig=x," + Integer.toHexString(armDevice == null ? 0 : armDevice.getDiPi()) + "," + armOffset + ","
				+ Integer.toHexString(armMask) + "," + Integer.toHexString(armValue) + "," + armDelay;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ExternalTrigger))
			return false;
		return ((ExternalTrigger) obj).getReconstructionString().equals(getReconstructionString());
	}

	public int hashCode() {
		return getReconstructionString().hashCode();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone ExternalTrigger " + e);
			return null;
		}
	}

	public String toString() {
		return getReconstructionString();
	}
}
