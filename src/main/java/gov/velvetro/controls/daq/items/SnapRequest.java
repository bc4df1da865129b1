package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A snapshot request for one device: the device (a WhatDaq), its plot class code, the trigger,
 * the scope (sampling and points) and the rearm, and the plot callback the snapshot goes to.
 */
public class SnapRequest extends SnapDataItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private static boolean classBugs = false;
	private static int numRequests = 0;
	private static int numNameToWhatDaqFailed = 0;

	WhatDaq device;
	ClassCode plotClass;
	Trigger trigger;
	SnapScope scope;
	ReArm reArm;

	boolean delete = false;
	int error = 0;
	int completionParameterId = 0;

	/**
	 * Snapshot of a device named in an ACNET request string, with its front end's class code,
	 * armed at once, at the class code's highest rate, no rearm.
	 */
	public SnapRequest(String deviceName, PlotCallback callback) {
		this(ftpNameToWhatDaq(deviceName), null, null, null, callback, null);
	}

	public SnapRequest(String deviceName, ClassCode classCode, Trigger trigger, SnapScope scope, PlotCallback callback,
			ReArm reArm) {
		this(ftpNameToWhatDaq(deviceName), classCode, trigger, scope, callback, reArm);
	}

	/**
	 * @param device the device; a null device makes the request fail with error -3312
	 * @param classCode the plot class code, or null to have it looked up
	 * @param trigger arming of the snapshot (null: at once)
	 * @param scope sampling and points (null: the class code's highest rate)
	 * @param callback where the snapshot goes, or null
	 * @param reArm rearming (null: none)
	 */
	public SnapRequest(WhatDaq device, ClassCode classCode, Trigger trigger, SnapScope scope, PlotCallback callback,
			ReArm reArm) {
		super(DataItemDefinitions.DATAITEM_SNAP_REQUEST);
		numRequests++;
		this.device = device;
		this.plotClass = classCode;
		this.trigger = trigger == null ? new ClockTrigger() : trigger;
		this.reArm = reArm == null ? new ReArm(false) : reArm;
		if (device == null)
			error = -3312;
		else if (device.getError() != 0)
			error = device.getError();
		if (plotClass == null && device != null) {
			try {
				List<WhatDaq> devices = new LinkedList<WhatDaq>();
				devices.add(device);
				List<ClassCode> codes = PlotClassCode.getPlotClassCode(devices);
				if (codes != null && codes.size() == 1)
					plotClass = codes.get(0);
			} catch (Exception e) {
				if (classBugs)
					System.out.println("SnapRequest, class code of " + device + ": " + e);
			}
		}
		if (scope == null)
			scope = new SnapScope(plotClass == null ? 0 : plotClass.maxSnapRate());
		this.scope = scope;
		if (callback != null)
			ifDispositionCallback(callback);
		if (classBugs)
			System.out.println("SnapRequest " + this);
	}

	private static WhatDaq ftpNameToWhatDaq(String deviceName) {
		WhatDaq whatDaq = FTPRequest.ftpNameToWhatDaq(deviceName);
		if (whatDaq == null)
			numNameToWhatDaqFailed++;
		return whatDaq;
	}

	public WhatDaq getDevice() {
		return device;
	}

	public ClassCode getClassCode() {
		return plotClass;
	}

	/** The snapshot class code, 0 when the class code is not known. */
	public int getSnapShotClassCode() {
		return plotClass == null ? 0 : plotClass.getSnap();
	}

	/** The trigger when it is a clock trigger, else null. */
	public ClockTrigger getClockTrigger() {
		return trigger instanceof ClockTrigger ? (ClockTrigger) trigger : null;
	}

	public void setClassCode(ClassCode classCode) {
		this.plotClass = classCode;
	}

	public Trigger getTrigger() {
		return trigger;
	}

	public SnapScope getScope() {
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

 	/** "f,type=snp,&lt;scope&gt;;&lt;trigger&gt;;&lt;rearm&gt;", as the specification event. */
	public String getReconstructionString() {
		return "f,type=snp," + (scope == null ? "null" : scope.getReconstructionString()) + ";"
				+ (trigger == null ? "null" : trigger.getReconstructionString()) + ";"
				+ (reArm == null ? "null" : reArm.getReconstructionString());
	}

	public String dumpString() {
		return toString() + ", classCode: " + plotClass + ", error: " + error + ", delete: " + delete + ", "
				+ getReconstructionString();
	}

	public String toString() {
		return "SnapRequest(" + (device == null ? "null" : device.getDeviceName()) + ", " + scope + ")";
	}

	public static void setClassBugs(boolean classBugs) {
		SnapRequest.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		return "SnapRequest, requests: " + numRequests + ", devices not found: " + numNameToWhatDaqFailed;
	}
}
