/*
 * Holds six integer fields of a data-source structure value beside the type and id kept by
 * ValueData, each with a getter and setter. Every number is stored as given, with no checking. No
 * toTerseString is declared here, and toString lists the fields alphabetically, for example
 * caseNumberOrStartTime first.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructDataSourceValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	int sourceType;
	int fileNumberOrNode;
	int caseNumberOrStartTime;
	int subcaseNumberOrAccuracy;
	int usageNumber;
	int tryNumber;

	/**
	 * The six values after valueId are assigned in parameter order, with no validation or range
	 * check.
	 */
	public StructDataSourceValueData(final int valueType, final int valueId, final int sourceType,
			final int fileNumberOrNode, final int caseNumberOrStartTime, final int subcaseNumberOrAccuracy,
			final int usageNumber, final int tryNumber) {
		super(valueType, valueId);
		this.sourceType = sourceType;
		this.fileNumberOrNode = fileNumberOrNode;
		this.caseNumberOrStartTime = caseNumberOrStartTime;
		this.subcaseNumberOrAccuracy = subcaseNumberOrAccuracy;
		this.usageNumber = usageNumber;
		this.tryNumber = tryNumber;
	}


	public int getSourceType() {
		return sourceType;
	}
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	public int getFileNumberOrNode() {
		return fileNumberOrNode;
	}
	public void setFileNumberOrNode(int fileNumberOrNode) {
		this.fileNumberOrNode = fileNumberOrNode;
	}
	public int getCaseNumberOrStartTime() {
		return caseNumberOrStartTime;
	}
	public void setCaseNumberOrStartTime(int caseNumberOrStartTime) {
		this.caseNumberOrStartTime = caseNumberOrStartTime;
	}
	public int getSubcaseNumberOrAccuracy() {
		return subcaseNumberOrAccuracy;
	}
	public void setSubcaseNumberOrAccuracy(int subcaseNumberOrAccuracy) {
		this.subcaseNumberOrAccuracy = subcaseNumberOrAccuracy;
	}
	public int getUsageNumber() {
		return usageNumber;
	}
	public void setUsageNumber(int usageNumber) {
		this.usageNumber = usageNumber;
	}
	public int getTryNumber() {
		return tryNumber;
	}
	public void setTryNumber(int tryNumber) {
		this.tryNumber = tryNumber;
	}


	/**
	 * tryNumber is printed before usageNumber, the reverse of their declared order, because the
	 * output follows alphabetical order.
	 */
	public String toString() {
		return "StructDataSourceValueData [caseNumberOrStartTime=" + caseNumberOrStartTime + ", fileNumberOrNode="
				+ fileNumberOrNode + ", sourceType=" + sourceType + ", subcaseNumberOrAccuracy="
				+ subcaseNumberOrAccuracy +", tryNumber=" + tryNumber + ", usageNumber=" + usageNumber + "]";
	}

}
