package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

/**
 * Stores the usage, case, subcase and try numbers exactly as given, with no range checks. toString
 * lists them in a different order from the constructor parameters.
 */
public class StructSdaCaseValueData extends ValueData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	int usageNumber;
	int caseNumber;
	int subcaseNumber;
	int tryNumber;
	
	public StructSdaCaseValueData(int offset, int error,int usageNumber,int caseNumber,int subcaseNumber,int tryNumber) {
		super(offset,error);
		this.usageNumber = usageNumber;
		this.caseNumber = caseNumber;
		this.subcaseNumber = subcaseNumber;
		this.tryNumber = tryNumber;
	}

	public String toString() {
		return "StructSdaCaseValueData [caseNumber=" + caseNumber
				+ ", subcaseNumber=" + subcaseNumber + ", tryNumber="
				+ tryNumber + ", usageNumber=" + usageNumber + "]";
	}

	/**
	 * @return the usageNumber
	 */
	public int getUsageNumber() {
		return usageNumber;
	}

	/**
	 * @param usageNumber the usageNumber to set
	 */
	public void setUsageNumber(int usageNumber) {
		this.usageNumber = usageNumber;
	}

	/**
	 * @return the caseNumber
	 */
	public int getCaseNumber() {
		return caseNumber;
	}

	/**
	 * @param caseNumber the caseNumber to set
	 */
	public void setCaseNumber(int caseNumber) {
		this.caseNumber = caseNumber;
	}

	/**
	 * @return the subcaseNumber
	 */
	public int getSubcaseNumber() {
		return subcaseNumber;
	}

	/**
	 * @param subcaseNumber the subcaseNumber to set
	 */
	public void setSubcaseNumber(int subcaseNumber) {
		this.subcaseNumber = subcaseNumber;
	}

	/**
	 * @return the tryNumber
	 */
	public int getTryNumber() {
		return tryNumber;
	}

	/**
	 * @param tryNumber the tryNumber to set
	 */
	public void setTryNumber(int tryNumber) {
		this.tryNumber = tryNumber;
	}

}
