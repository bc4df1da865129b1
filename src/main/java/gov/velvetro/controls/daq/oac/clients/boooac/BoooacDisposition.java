/*
 * Collects the latest reading and digital status for each WhatDaq into two hashtables as the data
 * callbacks arrive, and traces selected readings to standard output when classBugs is set. Both
 * tables are transient, so readObject rebuilds them empty after deserialization.
 */
package gov.velvetro.controls.daq.oac.clients.boooac;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * BoooacDisposition<br>
 * subclass of MonitorChangeDisposition which records readings and statuses<br>
 */
public class BoooacDisposition extends MonitorChangeDisposition implements Serializable {

	private static final long serialVersionUID = 1L;
	public void reading(WhatDaq whatDaq, int returnCode, int dataset, Date timestamp, CollectionContext context, double obtainedReading) {
		// Each call replaces the earlier entry for this WhatDaq; the array holds the reading first
		// and the dataset value second.
		inputReadingTable.put(whatDaq, new Object[] {new Double(obtainedReading), new Integer(dataset)});
		// Traces only when dataset is nonzero or the device index matches one of two fixed
		// indexes; pt prints nothing unless classBugs is true.
		if (dataset != 0 || whatDaq.getDeviceIndex() == 252608 || whatDaq.getDeviceIndex() == 3679) {
			pt("Reading :  device=" + whatDaq.getDeviceName() + " reading=" + obtainedReading + " error=0x" + Integer.toHexString(dataset));
		}
	}

	public void digitalStatus(WhatDaq whatDaq, int returnCode, int dataset, Date timestamp, CollectionContext context, Object readStatus) {
		// Hashtable rejects null values, so null statuses are skipped and the last stored status
		// for this WhatDaq stays in place.
		if (readStatus != null) {
			statusTable.put(whatDaq, readStatus);
		}
	}
	
	public static void pt(String s) {
		if (classBugs) System.out.println("---BoooacDisposition\t" + s);
	}
	
	public static void setClassBugs(boolean classBugs) {
		BoooacDisposition.classBugs = classBugs;
	}

	/**
	 * @return Returns the classBugs.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
	transient Hashtable<WhatDaq, Object> statusTable = new Hashtable<WhatDaq, Object>();
	transient Hashtable<WhatDaq, Object[]> inputReadingTable = new Hashtable<WhatDaq, Object[]>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Field initializers do not run for a deserialized object, so without these lines both
		// transient tables would be null after reading.
		statusTable = new Hashtable<WhatDaq, Object>();
		inputReadingTable = new Hashtable<WhatDaq, Object[]>();
	}

	public static boolean classBugs = false;
}
