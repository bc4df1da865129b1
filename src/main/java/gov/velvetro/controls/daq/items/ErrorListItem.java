package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObjectHolder;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;

import java.io.Serializable;

/**
 * Class for getting error messages.
 * <p>
 */
public class ErrorListItem extends ObjectItem implements Serializable {
	private static final long serialVersionUID = 1L;
	int itemType;

	transient static boolean classBugs = false;

	// Item types that can be requested
	public final static int ERROR_PROCESS_STATS = 0;
	public final static int TASK_REPORT_LIST = 1;

	/**
	 * Class constructor.
	 *
	 * @param itemType the type of list to request:
	 * ErrorListItem.ERROR_PROCESS_STATS - to request output from ErrorEntry.reportStatistics()
	 * ErrorListItem.TASK_REPORT_LIST - to request output from ClientReport.getReports().
	 *
	 */
	public ErrorListItem(int itemType) {
		super(28);
		this.itemType = itemType;
	}

	/**
	 * Process an request for error statistics.
	 *
	 * @param scheduler an instance of ObjectScheduler
	 * @param rmi the RMI connection to the client
	 */
	public void processRequest(ObjectScheduler scheduler, ObjectRMI rmi) {

		ObjectRMIObjectHolder holder;

		try {
			// An unknown item type still sends a reply, carrying a message string.
			switch (itemType) {
			case ERROR_PROCESS_STATS:
				holder = new ObjectRMIObjectHolder(ErrorEntry.reportStatistics());
				break;
			case TASK_REPORT_LIST:
				holder = new ObjectRMIObjectHolder(ClientReport.getReports());
				break;
			default:
				holder = new ObjectRMIObjectHolder("Unknown item request");
				break;
			}
		}
		catch (Exception exception) {
			// A failure while building the report is sent to the client as the payload instead of
			// being thrown.
			holder = new ObjectRMIObjectHolder(exception);
		}
		try {
			// A callback failure is only printed. dispositionComplete below still runs either way.
			rmi.objectCallbackRMI(holder);
		}
		catch (Exception e) {
			System.out.println("ErrorListItem: Exception = " + e);
		}

		scheduler.dispositionComplete();
	}

	/**
	 * "Cancel" the error statistics request by returning true.
	 * Always required to implement this interface although
	 * when just returning some error statistics there
	 * isn't lot of actual work to be complete.
	 */
	public boolean cancelRequest(boolean cancelEstablish, int requestType) {
		// Nothing is pending to stop, so cancellation always reports success.
		return true;
	}

	public String toString() {
		return "ErrorListItem: itemType = " + itemType;
	}

	public static void setClassBugs(boolean state) {
		classBugs = state;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
}
