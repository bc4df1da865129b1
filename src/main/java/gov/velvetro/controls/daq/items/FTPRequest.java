package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.Trigger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A fast time plot request for one device: the device (a WhatDaq), its plot class code, the
 * trigger, the scope (rate and duration) and the rearm, and the plot callback the points go to.
 * The collection state (points collected, waiting for the arm, completed) is kept here for the
 * FTP pool.
 */
public class FTPRequest extends FTPDataItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private static boolean classBugs = false;
	private static int numRequests = 0;
	private static int numNameToWhatDaq = 0;
	private static int numNameToWhatDaqFailed = 0;
	private static int numNameToClassCode = 0;

	WhatDaq device;
	ClassCode plotClass;
	Trigger trigger;
	FTPScope scope;
	ReArm reArm;

	boolean delete = false;
	int error = 0;
	int completionParameterId = 0;

	/** Points the plot holds, the next point to fill, and the rate (Hz) and duration (s) used. */
	int maxPoints = 0;
	int nextPoint = 0;
	double ftpRate = 0.0;
	double ftpDuration = 0.0;

	/** Waiting for the arming event, watching for it, and done. */
	boolean watchArm = false;
	boolean waitArm = false;
	boolean completed = false;

	/**
	 * Continuous plot of a device named in an ACNET request string.
	 */
	public FTPRequest(String deviceName, ClassCode classCode, FTPScope scope, PlotCallback callback) {
		this(ftpNameToWhatDaq(deviceName), classCode, scope, callback);
	}

	/**
	 * Continuous plot, armed at once, no rearm.
	 */
	public FTPRequest(WhatDaq device, ClassCode classCode, FTPScope scope, PlotCallback callback) {
		this(device, classCode, new ClockTrigger(), scope, callback, new ReArm(false));
	}

	/**
	 * @param device the device; a null device makes the request fail with error -3312
	 * @param classCode the plot class code, or null to have it looked up
	 * @param trigger arming of the plot (null: at once)
	 * @param scope rate and duration
	 * @param callback where the points go, or null
	 * @param reArm rearming (null: none)
	 */
	public FTPRequest(WhatDaq device, ClassCode classCode, Trigger trigger, FTPScope scope, PlotCallback callback,
			ReArm reArm) {
		super(DataItemDefinitions.DATAITEM_FTP_REQUEST);
		numRequests++;
		this.device = device;
		this.plotClass = classCode;
		this.trigger = trigger == null ? new ClockTrigger() : trigger;
		this.scope = scope;
		this.reArm = reArm == null ? new ReArm(false) : reArm;
		if (device == null)
			error = -3312;
		else if (device.getError() != 0)
			error = device.getError();
		if (scope != null) {
			ftpRate = scope.getRate();
			ftpDuration = scope.getDuration();
			maxPoints = scope.getNumberPoints();
		}
		if (callback != null)
			ifDispositionCallback(callback);
		if (classBugs)
			System.out.println("FTPRequest " + this);
	}

	/**
	 * The WhatDaq of a device named in an ACNET request string (its scaling and front end looked
	 * up in the database), or null when the device is not known.
	 */
	public static WhatDaq ftpNameToWhatDaq(String deviceName) {
		numNameToWhatDaq++;
		try {
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			item.addDevice(new AcceleratorDevice(deviceName));
			Vector<Serializable> whatDaqs = item.whatDaqs(0, null, null);
			if (whatDaqs != null && whatDaqs.size() > 0)
				return (WhatDaq) whatDaqs.get(0);
		} catch (Exception e) {
			if (classBugs)
				System.out.println("FTPRequest.ftpNameToWhatDaq " + deviceName + ": " + e);
		}
		numNameToWhatDaqFailed++;
		return null;
	}

	/** The plot class code of a named device, from its front end; null when it cannot be had. */
	public static ClassCode ftpNameToClassCode(String deviceName) {
		List<ClassCode> codes = ftpNameToClassCode(new String[] { deviceName });
		return codes == null ? null : codes.get(0);
	}

	/** The plot class codes of named devices, by position; null when they cannot be had. */
	public static List<ClassCode> ftpNameToClassCode(String[] deviceNames) {
		numNameToClassCode++;
		List<WhatDaq> devices = new LinkedList<WhatDaq>();
		for (String name : deviceNames) {
			WhatDaq whatDaq = ftpNameToWhatDaq(name);
			if (whatDaq == null)
				return null;
			devices.add(whatDaq);
		}
		try {
			List<ClassCode> codes = PlotClassCode.getPlotClassCode(devices);
			if (codes == null || codes.size() != deviceNames.length)
				return null;
			return codes;
		} catch (Exception e) {
			if (classBugs)
				System.out.println("FTPRequest.ftpNameToClassCode: " + e);
			return null;
		}
	}

	public WhatDaq getDevice() {
		return device;
	}

	public ClassCode getClassCode() {
		return plotClass;
	}

	public void setClassCode(ClassCode classCode) {
		this.plotClass = classCode;
	}

	public Trigger getTrigger() {
		return trigger;
	}

	public FTPScope getScope() {
		return scope;
	}

	public ReArm getReArm() {
		return reArm;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setDelete() {
		delete = true;
	}

	public boolean getDelete() {
		return delete;
	}

	public int getCompletionParameterId() {
		return completionParameterId;
	}

	public void setCompletionParameterId(int id) {
		completionParameterId = id;
	}

	public void setCallback(PlotCallback callback) {
		this.callback = null;
		ifDispositionCallback(callback);
	}

	/** Just this request. */
	@Override
	public List<Object> getPlotRequests() {
		List<Object> requests = new LinkedList<Object>();
		requests.add(this);
		return requests;
	}

	/** "f,type=ftp,&lt;scope&gt;;&lt;trigger&gt;;&lt;rearm&gt;", as the specification event. */
	public String getReconstructionString() {
		return "f,type=ftp," + (scope == null ? "null" : scope.getReconstructionString()) + ";"
				+ (trigger == null ? "null" : trigger.getReconstructionString()) + ";"
				+ (reArm == null ? "null" : reArm.getReconstructionString());
	}

	public String dumpString() {
		return toString() + ", classCode: " + plotClass + ", error: " + error + ", maxPoints: " + maxPoints
				+ ", nextPoint: " + nextPoint + ", rate: " + ftpRate + ", duration: " + ftpDuration + ", watchArm: "
				+ watchArm + ", waitArm: " + waitArm + ", completed: " + completed + ", delete: " + delete + ", "
				+ getReconstructionString();
	}

	public String toString() {
		return "FTPRequest(" + (device == null ? "null" : device.getDeviceName()) + ", " + scope + ")";
	}

	public static void setClassBugs(boolean classBugs) {
		FTPRequest.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		return "FTPRequest, requests: " + numRequests + ", name to WhatDaq: " + numNameToWhatDaq + " (failed "
				+ numNameToWhatDaqFailed + "), name to class code: " + numNameToClassCode;
	}
}
