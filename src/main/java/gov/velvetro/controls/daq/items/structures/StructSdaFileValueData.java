/*
 * Adds a file number to the case, subcase, try and usage numbers of StructSdaCaseValueData. The
 * constructor takes the file number fourth, between usage and case, and passes the remaining
 * numbers to the superclass in its own order.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructSdaFileValueData extends StructSdaCaseValueData implements Serializable {

	private static final long serialVersionUID = 1L;

	int fileNumber;
	
	public StructSdaFileValueData(int offset, int error, int usageNumber, int fileNumber,
			int caseNumber, int subcaseNumber, int tryNumber) {
		super(offset, error, usageNumber, caseNumber, subcaseNumber, tryNumber);
		this.fileNumber = fileNumber;
	}

	/**
	 * @return the fileNumber
	 */
	public int getFileNumber() {
		return fileNumber;
	}

	/**
	 * @param fileNumber the fileNumber to set
	 */
	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	/**
	 * Unlike the superclass toString, this version also prints the inherited arrayIndex and id
	 * fields.
	 */
	public String toString() {
		return "StructSdaFileValueData [fileNumber=" + fileNumber
				+ ", caseNumber=" + caseNumber + ", subcaseNumber="
				+ subcaseNumber + ", tryNumber=" + tryNumber
				+ ", usageNumber=" + usageNumber + ", arrayIndex=" + arrayIndex
				+ ", id=" + id + "]";
	}

}
