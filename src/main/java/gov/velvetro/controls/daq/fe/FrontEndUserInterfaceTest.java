package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.List;

/**
* This is a test version of FrontEndUserInterface.
* Here we only test that the call was made.
*/
public class FrontEndUserInterfaceTest implements FrontEndUserInterface {
	/**
	 * The stub only logs when classBugs is set and returns 0. It never calls rrdi, so no data
	 * reaches the receiver.
	 */
	static transient boolean classBugs=true;

	public FrontEndUserInterfaceTest() {
	}

	public int downloadBegin(int contextNumber) {
		if(classBugs) System.out.println("FrontEndUserInterfaceTest, downloadBegin");
		return 0;
	}

	public int downloadEnd(int contextNumber) {
		if(classBugs) System.out.println("FrontEndUserInterfaceTest, downloadEnd");
		return 0;
	}

	/**
	 * A caller waiting on rrdi for data gets nothing from this version.
	 */
	public int readingInitiate(int contextNumber, List<WhatDaq> listOfNodes, String format, ReturnRawDataInterface rrdi) {
		if(classBugs) System.out.println("FrontEndUserInterfaceTest, Implement readingInitiate");
		return 0;
	}


	public int readingTerminate(int contextNumber, ReturnRawDataInterface rrdi) {
		if(classBugs) System.out.println("FrontEndUserInterfaceTest, Implement readingTerminate");
		return 0;
	}

	/**
	* Human comprehensible.
	*/
	public String toString() {
		return "FrontEndUserInterfaceTest";
	}

/**
* Get class bugs.
*/
	public static boolean isClassBugs() {
		return classBugs;
	}

/**
* Set class bugs.
* @param defaultValue Boolean.
*/
	public static void setClassBugs(boolean defaultValue) {
		classBugs=defaultValue;
	}

}
