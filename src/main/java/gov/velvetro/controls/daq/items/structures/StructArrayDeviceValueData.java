/*
 * Holds one structure value made of a device index, a property index and an index number, on top
 * of the type and id kept by ValueData. The terse form prints only the first two, while toString
 * adds the index number.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructArrayDeviceValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	int deviceIndex;
	int propertyIndex;
	int indexNumber;


	public StructArrayDeviceValueData(final int valueType, final int valueId, final int deviceIndex, final int propertyIndex, final int indexNumber) {
		super(valueType, valueId);
		this.deviceIndex = deviceIndex;
		this.propertyIndex = propertyIndex;
		this.indexNumber = indexNumber;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
	public int getPropertyIndex() {
		return propertyIndex;
	}
	public void setPropertyIndex(int propertyIndex) {
		this.propertyIndex = propertyIndex;
	}
	public int getIndexNumber() {
		return indexNumber;
	}
	public void setIndexNumber(int indexNumber) {
		this.indexNumber = indexNumber;
	}

	// Methods
	@Override
	public String toTerseString() {
		// indexNumber is left out, so two values that differ only in it give the same terse
		// string, for example "3, 7".
		return deviceIndex + ", " + propertyIndex;
	}

	public String toString() {
		return "StructArrayDeviceValueData [" + "deviceIndex=" + deviceIndex + ", indexNumber=" + indexNumber
				+ ", propertyIndex=" + propertyIndex + "]";
	}

}
