/*
 * Sends save-file reports to a report scheduler and, for repetitive events, to a shared static
 * list of other instances. reportBegin either joins that list or, for a one-shot event, writes a
 * single report that lists the current observers and then tells the scheduler it is done.
 * reportUpdate delivers one message to this item and to each matching observer, and schedulerEnd
 * leaves the list. The four "and" flags pick which report kinds an item takes.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.schedulers.ReportScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SaveFileReportItem extends ReportItem implements Serializable {
	private static final long serialVersionUID = 1L;	
	/**
	 * Static, so every instance in the JVM shares one observer list.
	 */
	private static List<SaveFileReportItem> saveFileReportObservers = new LinkedList<SaveFileReportItem>();
	/**
	 * Each add, remove and iteration of the observer list synchronizes on this object.
	 */
	private static Integer observerLock = new Integer(0);
	
	public final static int INITIAL_REPORT = 1;
	public final static int FINAL_REPORT = 2;
	public final static int ERROR_REPORT = 3;
	public final static int PERIODIC_REPORT = 4;
	public final static int TROUBLE_REPORT = 5;
	public final static int UPDATE_REPORT = 6;
	
	public SaveFileReportItem(boolean initial, boolean andFinal, 
							  boolean andErrors, boolean andPeriodic) {
		super(21);
		setAndInitial(initial);
		setAndFinal(andFinal);
		setAndErrors(andErrors);
		setAndPeriodic(andPeriodic);
	}
	
	public SaveFileReportItem(int tag) {
		super(tag);
	}
	
	List<SaveFileReportItem> getObservers() { return saveFileReportObservers; }
	
	public void reportBegin(ReportScheduler scheduler) {
		List<SaveFileReportItem> observers = getObservers();
		firstReport = true;
		this.scheduler = scheduler;
		StringBuffer buffer = new StringBuffer();
		// Only repetitive events register this item; for a one-shot event it reports once and
		// finishes here.
		doMonitorChange = this.scheduler.getEvent().isRepetitive();
		if (doMonitorChange) addObserver();
		else {
			buffer.append("\r\nMonitorChange is off, just enumerating observers.");
			buffer.append("\r\n\tThere are "+observers.size()+" observers");
			synchronized (observerLock) {
				SaveFileReportItem observer = null;
				for (Iterator<SaveFileReportItem> iterator = observers.iterator();
					 iterator.hasNext(); ) {
					observer = iterator.next();
					buffer.append("\r\n\t\t"+observer.reportCallback+" "+this.reportRMI);
					}
				}
			initialReport(buffer.toString(), new Date());
			// Ends the one-shot path; a repetitive path relies on later reportUpdate calls and
			// schedulerEnd.
			this.scheduler.reportingComplete();
			}
		}
	
	public void schedulerEnd(int reason) {
		// Removes this item only if reportBegin added it.
		if (doMonitorChange) deleteObserver();
	}
	
	/**
	 * In each case this item reports first if its flag is set; a true result clears all four
	 * flags, so it takes no more reports. Each observer with the matching flag then gets the same
	 * string and date, and any whose report returns true is dropped from the shared list.
	 */
	public void reportUpdate(int tag, String string) {
		Date date = null;
		List<SaveFileReportItem> observers = getObservers();
		date = new Date();
		switch (tag) {
			case INITIAL_REPORT:
				if (isAndInitial()) if (initialReport(string, date)) {
					setAndInitial(false);
					setAndFinal(false);
					setAndErrors(false);
					setAndPeriodic(false);
				}
				// anyObservers only checks the size, so the lock is taken only when there is a
				// list to walk.
				if (anyObservers())
					synchronized(observerLock) {
					Iterator<SaveFileReportItem> iterator = observers.iterator();
					SaveFileReportItem saveFileItem = null;
					while (iterator.hasNext()) {
						saveFileItem = iterator.next();
						if (saveFileItem.isAndInitial())
							if (saveFileItem.initialReport(string, date))
								iterator.remove();
						}
					}
				break;
			case FINAL_REPORT:
				if (isAndFinal()) if (finalReport(string, date)) {
					setAndInitial(false);
					setAndFinal(false);
					setAndErrors(false);
					setAndPeriodic(false);
				}
				if (anyObservers())
					synchronized(observerLock) {
					Iterator<SaveFileReportItem> iterator = observers.iterator();
					SaveFileReportItem saveFileItem = null;
					while (iterator.hasNext()) {
						saveFileItem = iterator.next();
						if (saveFileItem.isAndFinal())
							if (saveFileItem.finalReport(string, date))
									iterator.remove();
						}
					}
				break;
			case TROUBLE_REPORT:
			// Trouble and error tags share one path gated by the errors flag.
			case ERROR_REPORT:
				if (isAndErrors()) if (troubleReport(string, date)) {
					setAndInitial(false);
					setAndFinal(false);
					setAndErrors(false);
					setAndPeriodic(false);
				}
				if (anyObservers())
					synchronized(observerLock) {
					Iterator<SaveFileReportItem> iterator = observers.iterator();
					SaveFileReportItem saveFileItem = null;
					while (iterator.hasNext()) {
						saveFileItem = iterator.next();
						if (saveFileItem.isAndErrors())
							if (saveFileItem.troubleReport(string, date))
									iterator.remove();
						}
					}
				break;
			case UPDATE_REPORT:
			// Update and periodic tags share one path gated by the periodic flag.
			case PERIODIC_REPORT:
				if (isAndPeriodic()) if (updateReport(string, date)) {
					setAndInitial(false);
					setAndFinal(false);
					setAndErrors(false);
					setAndPeriodic(false);
				}
				if (anyObservers())
					synchronized(observerLock) {
					Iterator<SaveFileReportItem> iterator = observers.iterator();
					SaveFileReportItem saveFileItem = null;
					while (iterator.hasNext()) {
						saveFileItem = iterator.next();
						if (saveFileItem.isAndPeriodic())
							if (saveFileItem.updateReport(string, date))
									iterator.remove();
						}
					}
				break;
			// Any other tag is ignored.
			default:
			}
		}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() { return "SaveFileReportItem "; }
	
	public void addObserver() {
		List<SaveFileReportItem> observers = getObservers();
		synchronized (observerLock) { observers.add(this); }
		}

	public void deleteObserver() {
		List<SaveFileReportItem> observers = getObservers();
		synchronized (observerLock) { observers.remove(this); }
		}
	
	public boolean anyObservers() {
		if (!(getObservers().size() == 0)) return true;
		return false;
		}
	
	public void invalidObserver(String string) {
		// Sends the text as an update report whatever the periodic flag is set to.
		updateReport(string, new Date());
	}
}
