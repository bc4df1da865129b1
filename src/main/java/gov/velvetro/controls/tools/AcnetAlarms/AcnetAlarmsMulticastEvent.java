/*
 * Wraps one received datagram and slices its buffer anew on each call: multicast header bytes 0 to
 * 30, EDM header bytes 32 to 47, and EDM data from byte 40 to the byte before the buffer's end.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import java.net.DatagramPacket;
import java.util.Arrays;

public class AcnetAlarmsMulticastEvent {

	public static final int EDM_TYPE_ALARMS = 0x01;
	public static final int EDM_TYPE_HEARTBEAT = 0x21;

	private DatagramPacket datagramPacket;

	public AcnetAlarmsMulticastEvent(DatagramPacket datagramPacket) {
		this.datagramPacket = datagramPacket;
	}
	
	public byte[] getEDMData() {
		// Offsets use the whole backing array, not the received length; with the 1440-byte receive
		// buffer this gives 1399 bytes.
		return Arrays.copyOfRange(getDatagramPacket().getData(), 40, getDatagramPacket().getData().length - 1);
	}

	public byte[] getEDMHeaderData() {
		return Arrays.copyOfRange(getDatagramPacket().getData(), 32, 48);
	}

	public int getEDMType() {
		byte[] EDMHeaderData = getEDMHeaderData();
		// The type is the byte at buffer offset 32, sign-extended, which is matched against 0x01
		// and 0x21.
		return EDMHeaderData[0];
	}

	public byte[] getMulticastHeaderData() {
		return Arrays.copyOfRange(getDatagramPacket().getData(), 0, 31);
	}

	public boolean isAlarmsEDMType() {
		return (getEDMType() == EDM_TYPE_ALARMS);
	}

	public boolean isHeartbeatEDMType() {
		return (getEDMType() == EDM_TYPE_HEARTBEAT);
	}

	public DatagramPacket getDatagramPacket() {
		return datagramPacket;
	}

}
