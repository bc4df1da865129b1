package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The user wants one, or maybe more, data loggers to return data.
 */
public class DataLoggerAllRequest extends PlotDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so setClassBugs turns the constructor trace on or off for every instance at once.
	 */
	static boolean classBugs = false;

	String continueWithDeviceName;

	public DataLoggerAllRequest(PlotCallback threadedCallback) {
		this(threadedCallback, null);
	}
	
	/**
	 * Without a callback no plot callback is established; otherwise the given
	 * callback is wrapped in a PlotEstablishCallback.
	 */
	public DataLoggerAllRequest(PlotCallback noRMICallback, String continueWithDeviceName) {
		super(DataItemDefinitions.DATAITEM_DATALOGGER_REQUEST);
		this.continueWithDeviceName = continueWithDeviceName;

		// The two callback fields are either both null or both set, never one without the other.
		if (noRMICallback == null) {
			callback = null;
			this.noRMICallback = null;
		} else {
			this.callback = new PlotEstablishCallback(this, noRMICallback);
			this.noRMICallback = noRMICallback;
		}
		if (classBugs)
			System.out.println(this + " constructor ");
	}

	/**
	 * @return the device name given at construction, possibly null
	 */
	public String continueWithDeviceName() {
		return this.continueWithDeviceName;
	}

	@Override
	public String toString() {
		return "DataLoggerAllRequest ";
	}

	public static void setClassBugs(boolean classBugs) {
		DataLoggerAllRequest.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	@Override
	public List<Object> getPlotRequests() {
		// Returns a new empty list on every call, so this request adds no plot requests of its
		// own.
		return new LinkedList<Object>();
	}

}
