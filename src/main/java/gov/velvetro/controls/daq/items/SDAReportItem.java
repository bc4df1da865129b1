/*
 * A save-file report item that uses id 22 when built with the four-flag constructor. Every
 * instance returns the same static observer list.
 */
package gov.velvetro.controls.daq.items;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SDAReportItem extends SaveFileReportItem implements Serializable {
  private static final long serialVersionUID = 1L; 

	/**
	 * Static, so every SDAReportItem shares one observer list.
	 */
	private static List<SaveFileReportItem> sdaReportObservers = new LinkedList<SaveFileReportItem>();

public SDAReportItem(boolean initial, boolean final_, boolean errors, boolean periodic) {
	// Sets only the initial, final, errors and periodic flags; all the other report flags keep
	// their defaults.
	super(22);
	this.setAndInitial(initial);
	this.setAndFinal(final_);
	this.setAndErrors(errors);
	this.setAndPeriodic(periodic);
}
public SDAReportItem(int id) {
	super(id);
}


	List<SaveFileReportItem> getObservers() {
		return sdaReportObservers;
	}
	
	public String toString() {
		return "SDAReportItem ";
	}
}
