/*
 * Decodes a device status reading into three in-beam flags, one for the wire as a whole and one
 * for each of its two planes. All three flags stay false until deserialize sets them.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MIWIRSWirePositionStatus {

	private boolean isHorizontalPlaneInBeam = false;
	private boolean isVerticalPlaneInBeam = false;
	private boolean isInBeam = false;

	public boolean isHorizontalPlaneInBeam() {
		return isHorizontalPlaneInBeam;
	}

	public void setHorizontalPlaneInBeam(boolean isHorizontalPlaneInBeam) {
		this.isHorizontalPlaneInBeam = isHorizontalPlaneInBeam;
	}

	public boolean isVerticalPlaneInBeam() {
		return isVerticalPlaneInBeam;
	}

	public void setVerticalPlaneInBeam(boolean isVerticalPlaneInBeam) {
		this.isVerticalPlaneInBeam = isVerticalPlaneInBeam;
	}

	public boolean isInBeam() {
		return isInBeam;
	}

	public void setInBeam(boolean isInBeam) {
		this.isInBeam = isInBeam;
	}

	/**
	 * Reads only the first two bytes, as a little-endian short, and ignores any further bytes.
	 * BasicStatusScaling interprets the bits: the on bit gives the overall in-beam flag, ready
	 * gives the horizontal plane and remote gives the vertical plane. A null or empty array prints
	 * a message and returns null rather than an object. A one-byte array makes getShort throw
	 * BufferUnderflowException.
	 */
	public static MIWIRSWirePositionStatus deserialize(final byte[] data, final String deviceName) throws AcnetException {
		MIWIRSWirePositionStatus deserialized = new MIWIRSWirePositionStatus();
		if ((null != data) && (0 != data.length)) {
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short statusWord = bb.getShort();
			BasicStatusScaling basicStatusScaling = new BasicStatusScaling(deviceName);
			deserialized.setInBeam(basicStatusScaling.isOn(statusWord));
			deserialized.setHorizontalPlaneInBeam(basicStatusScaling.isReady(statusWord));
			deserialized.setVerticalPlaneInBeam(basicStatusScaling.isRemote(statusWord));
			return deserialized;
		}
		System.out.println(deviceName + " data is null!");
		return null;
	}

}
