/*
 * Holds one event number and a kind label derived when the object is built.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructEventValueData extends ValueData implements Serializable {

	private static final long serialVersionUID = 1L;

	int eventNumber;
	String eventKind;

	/**
	 * The kind is chosen from the inherited id after the superclass constructor runs. Ids 0xb8,
	 * 0xbd, 0x12d and 0x140 give MIBS; 0xb9, 0xbe, 0x12e and 0x141 give RRBS; 0xba and 0x12f give
	 * TVBS; any other id gives TCLK. For example, id 0x12f gives TVBS.
	 */
	public StructEventValueData(int offset, int nativeType, int eventNumber) {
		super(offset, nativeType);
		this.eventNumber = eventNumber;
		switch (id) {
		case 0xb8:
		case 0xbd:
		case 0x12d:
		case 0x140:
			eventKind = "MIBS";
			break;
		case 0xb9:
		case 0xbe:
		case 0x12e:
		case 0x141:
			eventKind = "RRBS";
			break;
		case 0xba:
		case 0x12f:
			eventKind = "TVBS";
			break;
		default:
			eventKind = "TCLK";
			break;
		}
	}

	/**
	 * @return the eventNumber
	 */
	public int getEventNumber() {
		return eventNumber;
	}

	/**
	 * @param eventNumber the eventNumber to set
	 */
	public void setEventNumber(int eventNumber) {
		this.eventNumber = eventNumber;
	}

	/**
	 * @return the eventKind
	 */
	public String getEventKind() {
		return eventKind;
	}

	/**
	 * @param eventKind the eventKind to set
	 */
	public void setEventKind(String eventKind) {
		this.eventKind = eventKind;
	}

	public String toString() {
		return "StructEventValueData [eventKind=" + eventKind + ", eventNumber="
				+ eventNumber + "]";
	}
	
	/**
	 * Returns a StructDoubleValueData with offset 0 and error 0, whose value is 0 for the minimum
	 * or 255 for the maximum.
	 */
	static ValueData getMinMax(int whatMinMax, boolean minTrue) {
		ValueData vd = null;
		if(minTrue) {
			vd = new StructDoubleValueData(0, 0, 0);
		} else {
			vd = new StructDoubleValueData(0, 0, 255);
		}
		return vd;
	}

}
