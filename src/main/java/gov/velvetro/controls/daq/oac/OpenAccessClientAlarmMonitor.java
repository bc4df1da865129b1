/*
 * Keeps alarm-block client data paired with the reading or status data it watches, and scans each
 * pair to evaluate and report alarm conditions. The constructor registers this object with the
 * stub's client repository, so dataConstructor receives the client data items; property 1 and 5
 * items become AnalogMonitor and DigitalMonitor entries, and property 12 and 4 items are attached
 * to monitors that are still missing their monitor data. Scans are triggered by settings on either
 * side of a pair, by downloadEnd, and by two one-second timers: PeriodicAlarmScan and
 * ContinuousAlarmScan. Results return through scannedAlarmUpdate, which writes the alarm bytes
 * back, notifies observers and optionally posts through AeolusRequest. The alarmScanActive flag
 * gates every scan path, and reportAlarms gates posting.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.Scalable;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

// This class manages any access to clientData for monitoring alarms.
// When the stub is created, an observer is added to the client repository.
// This will get called on any clientData that the stub requests. In
// the dataConstructor, clientData is wrapped in different ways for the
// monitoring functions needed for alarms.
//
// Analog and digital alarms are monitored.
public class OpenAccessClientAlarmMonitor implements DataConstructorObserver {
	
	/**
	 * Static, so one switch turns the diagnostic println output on or off for every instance and
	 * inner class.
	 */
	static boolean classBugs = false;
	
	/**
	 * Static counters shared by all instances; reportStatistics prints the nonzero ones.
	 */
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	static int numDownloadEnd = 0;
	static int numAlarmScanAdd = 0;
	static int numAlarmScanAddFailure = 0;
	/**
	 * The two virtual-machine counters split scannedAlarmUpdate calls into those whose slot lies
	 * past the end of the alarm data and those that copied bytes into it.
	 */
	static int numVirtualMachineScannedNoUpdate = 0;
	static int numVirtualMachineScannedUpdate = 0;
	
	/**
	 * Holds only AnalogMonitor objects because only the property 1 branch adds to it; the list
	 * object is also the lock for adds, attaches and dumpAlarmMonitor.
	 */
	transient LinkedList<AlarmMonitor> analogAlarms = new LinkedList<AlarmMonitor>();
	transient LinkedList<AlarmMonitor> digitalAlarms = new LinkedList<AlarmMonitor>();
	/**
	 * Both scanners are created in the constructor and read by the inner monitor classes through
	 * the outer instance.
	 */
	private PeriodicAlarmScan periodicAlarmScan = null;
	private ContinuousAlarmScan continuousAlarmScan = null;
	
	OpenAccessClientStub clientStub;
	/**
	 * reportAlarms only decides whether alarms are posted; observers are notified either way.
	 */
	boolean reportAlarms;
	/**
	 * Read by every scan path, so clearing it stops timer scans and event scans without removing
	 * any monitor.
	 */
	boolean alarmScanActive;
	
	public OpenAccessClientAlarmMonitor(OpenAccessClientStub clientStub, boolean reportAlarms, boolean alarmScanActive) {
		numStub++;
		this.clientStub = clientStub;
		this.reportAlarms = reportAlarms;
		this.alarmScanActive = alarmScanActive;
		// After this registration the repository calls dataConstructor for client data, which is
		// how monitors are created.
		this.clientStub.getClientRepository().addConstructorObserver(this);
		periodicAlarmScan = new PeriodicAlarmScan();
		continuousAlarmScan = new ContinuousAlarmScan();
	}
	
	/**
	 * Only sets the flag; alarms are scanned at the next setting, download end or timer tick.
	 */
	public void startAlarmScan() {
		alarmScanActive = true;
	}
	
	public void stopAlarmScan() {
		alarmScanActive = false;
	}
	
	/**
	 * Only nonzero counters are printed; with numStub at 2 and every other counter at 0, the
	 * result is the header plus one numStub line. numReportStatistics is counted here but not
	 * printed.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer b = new StringBuffer();
		b.append("\r\nOpenAccessClientStub:");
		if(numStub != 0) b.append("\r\n\tnumStub: " + numStub);
		if(numDownloadComplete != 0) b.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if(numActivation != 0) b.append("\r\n\tnumActivation: " + numActivation);
		if(numTermination != 0) b.append("\r\n\tnumTermination: " + numTermination);
		if(numDownloadEnd != 0) b.append("\r\n\tnumDownloadEnd: " + numDownloadEnd);
		if(numAlarmScanAdd != 0) b.append("\r\n\tnumAlarmScanAdd: " + numAlarmScanAdd);
		if(numAlarmScanAddFailure != 0) b.append("\r\n\tnumAlarmScanAddFailure: " + numAlarmScanAddFailure);
		if(numVirtualMachineScannedNoUpdate != 0) b.append("\r\n\tnumVirtualMachineScannedNoUpdate: " + numVirtualMachineScannedNoUpdate);
		if(numVirtualMachineScannedUpdate != 0) b.append("\r\n\tnumVirtualMachineScannedUpdate: " + numVirtualMachineScannedUpdate);
		return b.toString();
	}
	
	/**
	 * Dispatches on property index: 1 and 5 create monitors, 12 and 4 supply monitor data to
	 * existing ones, and any other index is ignored.
	 */
	public void dataConstructor(OpenAccessClientData clientData, WhatDaq what) {
		// Property 1: analog alarm block.
		if(what.getPropertyIndex() == 1) {
			WhatDaq alarmDevice = what;
			// When the incoming item has no scaling, a fresh WhatDaq is built for the same device
			// and property, and its scaling is used instead; if that one also lacks scaling, no
			// monitor is created.
			if(alarmDevice.getScaling() == null) {
				AcceleratorDevicesItem x = new AcceleratorDevicesItem();
				AcceleratorDevice d = 
				    new AcceleratorDevice(what.getDeviceIndex(), what.getPropertyIndex(), 0);
				x.addDevice(d);
				// Only one device was added to the item, so the first element of the returned
				// vector is the WhatDaq for it.
				WhatDaq aad = (WhatDaq)x.whatDaqs(0, null, null).elementAt(0);
				if(aad.getScaling() == null) {
					// No scaling is available for this device.
					System.out.println("OpenAccessClientAlarmMonitor, no scaling for: " + clientData);
					return;
				}
				else {
					alarmDevice = aad;
				}
			}
			// The constructor registers on clientData and looks up the property 12 data for the
			// same device, which may still be absent.
			AnalogMonitor aa = new AnalogMonitor(clientData, alarmDevice);
			synchronized(analogAlarms) {
				if(classBugs) System.out.println("dataConstructor, analogAlarms.add() " + aa);
				analogAlarms.add(aa);
				// Scanning right away evaluates the new alarm without waiting for a setting or a
				// timer tick.
				if(alarmScanActive) aa.scan();
			}
		}
		// Property 5: digital alarm block.
		else
		if(what.getPropertyIndex() == 5) {
			WhatDaq alarmDevice = what;
			// Same scaling fallback as the analog branch, so the DigitalMonitor constructor
			// captures a non-null scaling from alarmDevice.
			if(alarmDevice.getScaling() == null) {
				AcceleratorDevicesItem x = new AcceleratorDevicesItem();
				AcceleratorDevice d = 
					new AcceleratorDevice(what.getDeviceIndex(), what.getPropertyIndex(), 0);
				x.addDevice(d);
				WhatDaq aad = (WhatDaq)x.whatDaqs(0, null, null).elementAt(0);
				if(aad.getScaling() == null) {
					// No scaling is available for this device.
					System.out.println("OpenAccessClientAlarmMonitor, no scaling for: " + clientData);
					return;
				}
				else {
					alarmDevice = aad;
				}
			}
			DigitalMonitor da = new DigitalMonitor(clientData, alarmDevice);
			synchronized(digitalAlarms) {
				if(classBugs) System.out.println("dataConstructor, digitalAlarms.add() " + da);
				digitalAlarms.add(da);
				if(alarmScanActive) da.scan();
			}
		}
		else
		if(what.getPropertyIndex() == 12) {
			// Attach the monitored data to analog alarms still missing it.
			int deviceIndex = what.getDeviceIndex();
			synchronized(analogAlarms) {
				// The raw double cast is sound only because analogAlarms receives AnalogMonitor
				// objects alone.
				for(AnalogMonitor a : (LinkedList<AnalogMonitor>)(LinkedList)analogAlarms) {
					// Only monitors without monitor data are attached here; a monitor that already
					// holds data keeps it, though getMonitorData may swap it later.
					if(a.monitorData.get() == null) {
						if(a.alarmDevice.getDeviceIndex() == deviceIndex) {
							if(classBugs) System.out.println("dataConstructor, setMonitorDevice() " + a + ", clientData: " + clientData);
							// The monitor is passed as its own observer so its afterSettingData
							// sees updates to the attached data.
							a.setMonitorDevice(clientData, a);
						}
					}
				}
			}
		}
		else
		if(what.getPropertyIndex() == 4) {
			// Attach the monitored data to digital alarms still missing it.
			int deviceIndex = what.getDeviceIndex();
			synchronized(digitalAlarms) {
				for(DigitalMonitor a : (LinkedList<DigitalMonitor>)(LinkedList)digitalAlarms) {
					if(a.monitorData.get() == null) {
						if(a.alarmDevice.getDeviceIndex() == deviceIndex) {
							if(classBugs) System.out.println("dataConstructor, setMonitorDevice() " + a + ", clientData: " + clientData);
							a.setMonitorDevice(clientData, a);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects the alarm items marked both alarm-monitored and scan-when-monitored, hands them to
	 * the continuous scanner, then scans every monitor when scanning is active.
	 */
	public void downloadEnd(Iterator<OpenAccessClientData> i) {
		numDownloadEnd++;
		if(classBugs) System.out.println("OpenAccessClientAlarmMonitor downloadEnd");
		LinkedList<AlarmMonitor> scannedAlarms = new LinkedList<AlarmMonitor>();
		for(OpenAccessClientData d = null; i.hasNext(); ) {
			d = i.next();
			if(d.isAlarmMonitored() && d.isAlarmScanWhenMonitored()) {
				// We need to alarm scan this data, find it's AlarmMonitor.
				AlarmMonitor am = getMonitor(d);
				// getMonitor compares by identity, so an item counts as found only when it is the
				// same object given to dataConstructor.
				if(am != null) {
					numAlarmScanAdd++;
					scannedAlarms.add(am);
				}
				else {
					numAlarmScanAddFailure++;
					System.out.println("Cannot find AlarmMonitor for " + d);
				}
			}
		}
		// The list is always passed, even when empty, which removes any continuous scanning set up
		// by an earlier download.
		continuousAlarmScan.monitor(scannedAlarms);
		if(alarmScanActive) {
			for(AlarmMonitor a : analogAlarms) {
				a.scan();
			}	
			for(AlarmMonitor a : digitalAlarms) {
				a.scan();
			}
		}
	}
	
	// Return the AlarmMonitor for the alarm data, 
	// the Analog and Digital lists are scanned.
	public AlarmMonitor getMonitor(OpenAccessClientData alarm) {
		// Analog monitors are searched before digital ones, and null is returned when neither list
		// holds the item.
		for(AlarmMonitor a : analogAlarms) {
			if(a.alarmData == alarm) return a;
		}
		for(AlarmMonitor a : digitalAlarms) {
			if(a.alarmData == alarm) return a;
		}
		return null;
	}
	
	// This class is responsible for tracking the device for
	// monitoring the alarm condition, the data for the alarm and
	// supporting the add/remove from the scanned alarm lists.
	abstract class AlarmMonitor implements 
	// Register for updates to the alarm data.
	AfterUserSettingObserver,
	// Scann alarm callbacks.
	ScannedAlarmCallback,
	// Posting alarms to the Aeolus server.
	AlarmPoster
	{
		/**
		 * Null until data for the watched property is found; getMonitorData and setMonitorDevice
		 * replace it as the repository changes.
		 */
		AtomicReference<OpenAccessClientData> monitorData  = new AtomicReference<OpenAccessClientData>();
		final OpenAccessClientData alarmData;
		final WhatDaq alarmDevice;
		/**
		 * Updated only by scannedAlarmUpdate, and skipped when that method returns early on an
		 * alarming, non-transition update.
		 */
		int lastStatusOfStatus = 0;
		/**
		 * Tracks membership in periodicAlarmScan so one monitor is added once and removed when it
		 * alarms steadily.
		 */
		boolean inPeriodicScan = false;
		
		public AlarmMonitor(OpenAccessClientData alarmData, WhatDaq alarmDevice) {
			this.alarmData = alarmData;
			this.alarmDevice = alarmDevice;
			// Registering here routes settings on the alarm block to afterUserSettingData.
			this.alarmData.addObserver(this);
			
			if(classBugs) System.out.println("AlarmMonitor, constructor " + this.alarmDevice);
		}
		
		// Sets the data under observation; it can change during
		// monitoring.
		public void setMonitorDevice(OpenAccessClientData monitorData, 
			ClientDataObserver scan) 
		{
			// A null value is stored without registering anything, which leaves the monitor
			// without data until a later attach or lookup.
			if(monitorData != null) {
				if(classBugs) System.out.println("AlarmMonitor, addObserver " + alarmDevice);
				monitorData.setAlarmMonitor(true);
				monitorData.addObserver(scan);
			}
			this.monitorData.set(monitorData);
		}
		
		// *********************************
		// AfterUserSettingObserver methods
		// *********************************
		public int afterUserSettingData(OpenAccessClientData clientData, 
				    WhatDaq whatDaq, int returnValue, int deviceStatus,
				    byte[] rawData, Date date) {

			// Settings on any other client data are ignored; the result is always 0.
			if(clientData == alarmData) {
				if(alarmScanActive) {
					scan();
				}
			}
			return 0;
		}		
		
		public abstract void scan();
		
		public String toString() {
			return "AlarmMonitor: " + alarmDevice + ", monitorData: " + monitorData;
		}

		// ************************************
		// Methods from ScannedAlarmCallback
		// ************************************
		public void scannedAlarmUpdate(byte[] currentAlarms,
				int status, int statusOfStatus, 
				int postIndex, boolean alarming, boolean transition, boolean suppressed) {
			
			if(alarmData.isVirtualMachineControlled()) {
				// The current alarms go into a 20-byte slot at offset value × 20 only when that
				// slot fits: with value 2 and data length 60, (2 + 1) × 20 = 60 is not greater
				// than 60, so bytes 40 to 59 are overwritten; with length 40 the copy is skipped.
				if(((alarmData.getVirtualMachineValue() + 1) * 20 ) > alarmData.getDataLength()) {
					numVirtualMachineScannedNoUpdate++;
					if(classBugs) System.out.println("OpenAccessClientAlarmMonitor, scannedAlarmUpdate, bad vm value, " + alarmData);
				}
				else {
					numVirtualMachineScannedUpdate++;
					System.arraycopy(currentAlarms, 0, 
						alarmData.getData(), alarmData.getVirtualMachineValue() * 20, 20);
				}
			}
			// The incoming alarm bytes are stored in every case, before any notification, so
			// observers and the post see the new block.
			alarmData.setData(false, 0, 0, currentAlarms, new Date(), false);
			// The early return also skips the lastStatusOfStatus update at the end.
			if(alarming && !transition) {
				// Leave the periodic scan and report once more.
				inPeriodicScan = false;
				periodicAlarmScan.remove(this);
				
				byte[] payLoad = alarmData.notifyClientAlarmObservers();
				
				if(reportAlarms) {
					AeolusRequest.post(alarmDevice, payLoad, 
						status, statusOfStatus, transition, postIndex, this, suppressed);
				}
				return;
			}
			// Any update that is not a steady alarm, whether clear or a transition, keeps the
			// monitor in the one-second periodic rescan.
			if(!inPeriodicScan) {
				// Not yet in the periodic scan, add it.
				inPeriodicScan = true;
				periodicAlarmScan.add(this);
			}
			// An alarming transition is notified and posted like a steady alarm, but the monitor
			// stays in the periodic scan.
			if(alarming) {
				// Notify the observers.
				byte[] payLoad = alarmData.notifyClientAlarmObservers();
				if(reportAlarms) {
					AeolusRequest.post(alarmDevice, payLoad, 
							status, statusOfStatus, transition, postIndex, this, suppressed);
				}
			}
			if(statusOfStatus != lastStatusOfStatus) {
				// Remember the latest status of status.
				lastStatusOfStatus = statusOfStatus;

			}
		}
		
		/**
		 * Base version does nothing; both subclasses override it to reset their scaling's scan
		 * state.
		 */
		public void clear() {
		}
		
		/**
		 * Analog monitors report false; DigitalMonitor returns true.
		 */
		public boolean isStatusOfStatus() {
			return false;
		}
		
		// **************************
		// Methods from AlarmPoster
		// **************************
		public boolean isAlarmEvent() {
			// Every monitor reports false here; neither subclass overrides it.
			return false;
		}
	}
	
	// Monitors an alarm. This object has the real data for the alarm
	// data, while the monitorData has the updates for the
	// alarm status and status of status event.
	class AnalogMonitor 
	extends AlarmMonitor
	implements
	// Clears the alarm scan before a VM change.
	BeforeVirtualMachineChangeObserver,
	// Clears the alarm scan after a VM change.
	AfterVirtualMachineChangeObserver,
	// Monitors the status or status of status.
	AfterSetObserver
	{
		/**
		 * The super constructor registers on the alarm data first; the property 12 lookup can
		 * return null, and dataConstructor then attaches the data when it arrives.
		 */
		public AnalogMonitor(OpenAccessClientData data, WhatDaq what) {
			super(data, what);
			OpenAccessClientData monitorData = clientStub.getClientRepository()
				.getClientData(alarmDevice.getDeviceIndex(), 12);
			setMonitorDevice(monitorData, this);
		}
		
		// This is the updated device status or status of status for the device
		// under monitor.
		public int afterSettingData(OpenAccessClientData clientData, 
			    WhatDaq whatDaq, int returnValue, int deviceStatus,
			    byte[] rawData, Date date) {

			// Compared against the current reference, so updates from data that has been swapped
			// out no longer trigger scans.
			if(clientData == monitorData.get()) {
				// The monitor device has been updated.
				if(classBugs) {
					System.out.println("AlarmMonitor, monitor device has changed " + alarmDevice);
					Thread.dumpStack();
				}
				if(alarmScanActive) {
					scan();
				}
			}
			return 0;
		}
		
		// Called before a VM change, clears the alarm scan.
		public int beforeVirtualMachineChange(StateEvent se, OpenAccessClientData clientData,
			int wasVirtualMachine, int isVirtualMachine) {
			
			// The length check guards the diagnostics, which read up to index 3 × 20 + 11 = 71, so
			// at least 80 bytes are needed.
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"OpenAccessClientAlarmMonitor, beforeVirtualMachineChange:\r\n\t" + this +
				"\r\n\tevent: " + se + "" + ", was: " + wasVirtualMachine +
				", is: " + isVirtualMachine + "\r\n\tcalling clear()");
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"beforeVirtualMachineChange, before clear(), tries needed: " + clientData.getData()[(0 * 20) + 11] + 
				", " + clientData.getData()[(1 * 20) + 11] + ", " + clientData.getData()[(2 * 20) + 11] + ", " + clientData.getData()[(3 * 20) + 11] +
				", now: " + + clientData.getData()[(0 * 20) + 10] + ", " + 
				clientData.getData()[(1 * 20) + 10] + ", " + clientData.getData()[(2 * 20) + 10] + ", " + clientData.getData()[(3 * 20) + 10]);
			// clear resets the analog scan state and rescans when active, so the alarm is
			// evaluated against the new virtual-machine state.
			clear();
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"beforeVirtualMachineChange, after clear(), tries needed: " + 
				clientData.getData()[(0 * 20) + 11] + ", " + 
				clientData.getData()[(1 * 20) + 11] + ", " + 
				clientData.getData()[(2 * 20) + 11] + ", " + 
				clientData.getData()[(3 * 20) + 11] + ", now: " +  
				clientData.getData()[(0 * 20) + 10] + ", " + 
				clientData.getData()[(1 * 20) + 10] + ", " + 
				clientData.getData()[(2 * 20) + 10] + ", " + 
				clientData.getData()[(3 * 20) + 10]);
			return 0;
		}
		
		// Called after a VM change, clears the alarm scan.
		public int afterVirtualMachineChange(StateEvent se, OpenAccessClientData clientData,
			int wasVirtualMachine, int isVirtualMachine) {
			
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"OpenAccessClientAlarmMonitor, afterVirtualMachineChange:\r\n\t" + this +
				"\r\n\tevent: " + se + 
				", was: " + wasVirtualMachine + ", is: " + isVirtualMachine + "\r\n\tcalling clear()");
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"afterVirtualMachineChange, before clear(), tries needed: " + 
				clientData.getData()[(0 * 20) + 11] + 
				", " + clientData.getData()[(1 * 20) + 11] + ", " + 
				clientData.getData()[(2 * 20) + 11] + ", " + 
				clientData.getData()[(3 * 20) + 11] + ", now: " +  
				clientData.getData()[(0 * 20) + 10] + ", " + 
				clientData.getData()[(1 * 20) + 10] + ", " + 
				clientData.getData()[(2 * 20) + 10] + ", " + 
				clientData.getData()[(3 * 20) + 10]);
			// The same clear runs after the change, so state set between the two callbacks is also
			// reset.
			clear();
			if(classBugs && clientData.getData().length >= (4 * 20)) System.out.println(
				"afterVirtualMachineChange, after clear(), tries needed: " + 
				clientData.getData()[(0 * 20) + 11] + ", " +
				clientData.getData()[(1 * 20) + 11] + ", " +
				clientData.getData()[(2 * 20) + 11] + ", " +
				clientData.getData()[(3 * 20) + 11] + ", now: " +  
				clientData.getData()[(0 * 20) + 10] + ", " + 
				clientData.getData()[(1 * 20) + 10] + ", " + 
				clientData.getData()[(2 * 20) + 10] + ", " + 
				clientData.getData()[(3 * 20) + 10]);
			return 0;
		}
		
		/**
		 * Each call looks up the repository again and adopts whatever object it now returns,
		 * including null, so a replaced data item is picked up at scan time.
		 */
		OpenAccessClientData getMonitorData() {
			OpenAccessClientData monitorData = this.monitorData.get();
			OpenAccessClientData newData = clientStub.getClientRepository()
				.getClientData(alarmDevice.getDeviceIndex(), 12);
			if(newData != monitorData) {
				System.out.println("AnalogMonitor, updating monitor data for " + alarmDevice);
				setMonitorDevice(newData, this);
			}
			monitorData = this.monitorData.get();
			return monitorData;
		}
		
		/**
		 * Scans only when monitor data exists and both scalings are present; ignored conditions
		 * clear the scan, and device errors mark the alarm bad instead of scanning.
		 */
		public void scan() {
			OpenAccessClientData monitor = getMonitorData();
			if(monitor != null) {
				Scalable monitorScaled = monitor.getDevice().getScaling();
				AnalogAlarmScaling alarmScan = (AnalogAlarmScaling)alarmData.getDevice().getScaling();
				
				if(classBugs) System.out.println(
						"AnalogMonitor, scan() " + alarmDevice + ", monitorScaled: " + monitorScaled + 
						", alarmScan: " + alarmScan);
				
				if((monitorScaled != null) && (alarmScan != null)) {
					if(alarmData.ignoreAlarmCondition() || monitor.ignoreAlarmCondition()) {
						// The alarm condition is ignored, clear the scan.
						alarmScan.clear(this);
						return;
					}
					
					try {
						// Scale the alarm block before scanning.
						alarmScan.scale(alarmData.getData() , 0, 20);
						
						// A nonzero device error means the reading is not scanned; markItBad is
						// reported through this monitor's callbacks instead.
						if(monitor.getDeviceError() == 0) {
							// No device errors, perform the scan.
							Object scaledReading = monitorScaled.scale(
								monitor.getData(), 0,
				                monitor.getDevice().getDefaultLength());
							if(classBugs) {
								System.out.println("AnalogMonitor, alarmScan.scan() " + alarmDevice);
								System.out.println("AnalogMonitor scaledReading: " + 
								((Double)scaledReading).doubleValue());
							}
							// The scaled reading must be a Double; any other type throws, is
							// caught below, and the scan ends without a result.
							alarmScan.scan((Double)scaledReading, this);
						}
						else {
							if(classBugs) System.out.print(
								"Trying to alarm " + alarmDevice + " on error " + 
								monitor.getDeviceError() + " " + new Date());
							// Device error, mark the alarm bad.
							alarmScan.markItBad(this);
						}
					} catch (Exception e) {
						// Exceptions from scaling or scanning are dropped here and only printed
						// when classBugs is on.
						if(classBugs) System.out.println("AlarmMonitor, scale for scan: " + e);
					}
				}
			}
		}
		
		/**
		 * Skips the reset when the alarm device has no scaling, but still rescans when scanning is
		 * active.
		 */
		public void clear() {
			AnalogAlarmScaling alarmScan = (AnalogAlarmScaling)alarmData.getDevice().getScaling();
			if(alarmScan != null) alarmScan.clear(this);
			if(alarmScanActive) scan();
		}
	}
	
	class DigitalMonitor 
	extends AlarmMonitor 
	implements
	// Monitors the status or status of status.
	AfterSetObserver
	{
		/**
		 * Captured once in the constructor from alarmDevice, so later scaling changes on the alarm
		 * data's device are not seen.
		 */
		final DigitalAlarmScaling alarmScan;
		
		public DigitalMonitor(OpenAccessClientData data, WhatDaq what) {
			super(data, what);
			OpenAccessClientData monitorData = clientStub.getClientRepository()
				.getClientData(alarmDevice.getDeviceIndex(), 4);
			setMonitorDevice(monitorData, this);
			// Assigned after setMonitorDevice, so the final field is still null while the monitor
			// data is being attached.
			alarmScan = (DigitalAlarmScaling)alarmDevice.getScaling();
		}
		
		// This is the updated device status or status of status for the device
		// under monitor.
		public int afterSettingData(OpenAccessClientData clientData, 
			    WhatDaq whatDaq, int returnValue, int deviceStatus,
			    byte[] rawData, Date date) {

			if(clientData == monitorData.get()) {
				// The monitor device has been updated.
				if(classBugs) System.out.println("DigitalMonitor, status has changed " + whatDaq);
				if(alarmScanActive) scan();
			}
			return 0;
		}
		
		OpenAccessClientData getMonitorData() {
			OpenAccessClientData monitorData = this.monitorData.get();
			OpenAccessClientData newData = clientStub.getClientRepository()
				.getClientData(alarmDevice.getDeviceIndex(), 4);
			if(newData != monitorData) {
				System.out.println("DigitalMonitor, updating monitor data for " + alarmDevice);
				setMonitorDevice(newData, this);
			}
			monitorData = this.monitorData.get();
			return monitorData;
		}
		
		public void scan() {
			OpenAccessClientData monitor = getMonitorData();
			if(monitor != null) {
				GenericRMITransferValueScalable monitorScaled = monitor.getDevice().getScaling();
				
				if(classBugs) System.out.println("DigitalMonitor, scan() " + alarmDevice);
				
				if((monitorScaled != null) && (alarmScan != null)) {
					if(alarmData.ignoreAlarmCondition() || monitor.ignoreAlarmCondition()) {
						// The alarm condition is ignored, clear the scan.
						alarmScan.clear(this);
						return;
					}
					try {
						// Scale the alarm block before scanning.
						alarmDevice.getScaling().scale(alarmData.getData() , 0, 20);
						
						if(monitor.getDeviceError() == 0) {
						// No device errors, perform the scan.	
						int currentReading = OpenAccessClientData.getRawIntNotSignExtended(monitor.getData(), 0, monitor.getDevice().getDefaultLength());	
						if(classBugs) System.out.println("DigitalMonitor, alarmScan.scan() " + alarmDevice);
						alarmScan.scan(currentReading, this);
						}
						else {
							if(classBugs) System.out.println("Trying to alarm " + alarmDevice);
							// Device error, mark the alarm bad.
							alarmScan.markItBad(this);
							if(classBugs) System.out.println(alarmScan);
						}
					} catch (Exception e) {
						if(classBugs) System.out.println("AlarmMonitor, scale for scan: " + e);
					}
				}
			}
		}
		
		public void clear() {
			if(classBugs) System.out.println("DigitalMonitor, clear() " + alarmDevice);
			// Resets the digital scan state held by the scaling captured at construction, then
			// rescans if active.
			alarmScan.clear(this);
			if(alarmScanActive) scan();
		}
		
		/**
		 * Marks digital monitors as status-of-status monitors.
		 */
		public boolean isStatusOfStatus() {
			return true;
		}

	}
	
	/**
	 * Holds monitors that need a rescan every second; a single timer registration serves the whole
	 * list and is dropped when the list empties.
	 */
	private class PeriodicAlarmScan implements DataEventObserver {
		
		LinkedList<AlarmMonitor> scannedAlarms = new LinkedList<AlarmMonitor>();
		
		// The wakeup is every 1000ms.
		DataEvent wakeupEvent = new DeltaTimeEvent(1000L);
		
		/**
		 * Guards the timer so the observer is registered once however many monitors are added.
		 */
		boolean waking = false;

		public PeriodicAlarmScan() {
		}
		
		public void add(AlarmMonitor am) {
			synchronized(scannedAlarms) {
				if(classBugs) System.out.println("PeriodicAlarmScan, add() " + am);
				// New alarms are added to the tail.
				scannedAlarms.add(am);
				// Register for wakeups only once.
				if(!waking) {
					waking = true;
					wakeupEvent.addObserver(this);
				}
			}
		}
		
		/**
		 * Removing a monitor that is not in the list changes nothing, but an empty list still
		 * drops the timer registration.
		 */
		public void remove(AlarmMonitor am) {
			synchronized(scannedAlarms) {
				if(classBugs) System.out.println("PeriodicAlarmScan, remove() " + am);
				scannedAlarms.remove(am);
				if(scannedAlarms.size() == 0) {
					waking = false;
					wakeupEvent.deleteObserver(this);
				}
			}
		}

		/**
		 * The length is read once and elements are fetched by index without the lock; a failed
		 * fetch ends the pass early, and a throwing scan ends it as well.
		 */
		public void update(DataEvent triggerEvent, DataEvent disableEvent) {
			if(alarmScanActive) {
				try {
					int len = scannedAlarms.size();
					for(int i = 0; i < len; i++) {
						AlarmMonitor a = null;
						try {
							a = scannedAlarms.get(i);
						}
						catch(Exception e) {
							// The list can change size on the fly.
							return;
						}
						if(classBugs) System.out.println("PeriodicAlarmScan, scan() " + a);
						a.scan();
					}
				}
				catch(Exception e) {
					// Exceptions during the scan are suppressed.
				}
			}
		}
		
	}
	
	/**
	 * Scans the list chosen at the last downloadEnd every second; a new list replaces the old one
	 * and its timer.
	 */
	private class ContinuousAlarmScan implements DataEventObserver {
		
		LinkedList<AlarmMonitor> scannedAlarms = null;
		
		// The wakeup is every 1000ms while there are alarms to scan.
		DataEvent wakeupEvent = null;

		public ContinuousAlarmScan() {
			scannedAlarms = new LinkedList<AlarmMonitor>();
		}
		
		// Called at download end with the alarms to scan continuously.
		public void monitor(LinkedList<AlarmMonitor> continuousScans) {
			// The previous timer is deregistered first so only one timer drives this scanner.
			if(wakeupEvent != null) wakeupEvent.deleteObserver(this);
			wakeupEvent = null;
			synchronized(scannedAlarms) {
				// The caller's list becomes the scan list, so later downloadEnd calls replace it
				// as a whole.
				scannedAlarms = continuousScans;
				// An empty list leaves wakeupEvent null, so no timer runs until a later download
				// supplies alarms.
				if(scannedAlarms.size() == 0) return;
				wakeupEvent = new DeltaTimeEvent(1000L);
				// There is a single wake signal for the whole list.
				wakeupEvent.addObserver(this);
				if(classBugs) System.out.println("ContinuousAlarmScan, monitor() " + continuousScans.size());
			}
		}

		public void update(DataEvent triggerEvent, DataEvent disableEvent) {
			// Same pass as the periodic scanner: the length is read once, a failed fetch ends it,
			// and scan exceptions are dropped.
			if(alarmScanActive) {
				try {
					int len = scannedAlarms.size();
					for(int i = 0; i < len; i++) {
						AlarmMonitor a = null;
						try {
							a = scannedAlarms.get(i);
						}
						catch(Exception e) {
							// The list can change size on the fly.
							return;
						}
						if(classBugs) System.out.println("ContinuousAlarmScan, scan() " + a);
						a.scan();
					}
				}
				catch(Exception e) {
					// Exceptions during the scan are suppressed.
				}
			}
		}
		
	}	
	
	/**
	 * Static, so the switch changes diagnostic output for every instance at once.
	 */
	public static void setClassBugs(boolean classBugs) {
		OpenAccessClientAlarmMonitor.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * Lists both monitor lists and both scanner lists under the analogAlarms lock, marking a
	 * scanner empty when it is null or has no entries.
	 */
	public String dumpAlarmMonitor() {
		StringBuffer s = new StringBuffer();
		s.append("OpenAccessClientAlarmMonitor:");
		synchronized(analogAlarms) {
			s.append("\r\n\tAnalogAlarms:");
			Iterator<AlarmMonitor> i = analogAlarms.iterator();
			while(i.hasNext()) {
				s.append("\r\n\t\t" + i.next());
			}
			s.append("\r\n\tDigitalAlarms:");
			i = digitalAlarms.iterator();
			while(i.hasNext()) {
				s.append("\r\n\t\t" + i.next());
			}
			// The null check keeps the dump usable even if the scanners have not been created.
			if((periodicAlarmScan == null) || (periodicAlarmScan.scannedAlarms.size() == 0)) {
				s.append("\r\n\tEmpty periodicAlarmScan");
			}
			else {
				s.append("\r\n\tPeriodicAlarmScan:");
				i = periodicAlarmScan.scannedAlarms.iterator();
				while(i.hasNext()) {
					s.append("\r\n\t\t" + i.next());
				}
			}
			if((continuousAlarmScan == null) || (continuousAlarmScan.scannedAlarms.size() == 0)) {
				s.append("\r\n\tEmpty continuousAlarmScan");
			}
			else {
				s.append("\r\n\tContinuousAlarmScan:");
				i = continuousAlarmScan.scannedAlarms.iterator();
				while(i.hasNext()) {
					s.append("\r\n\t\t" + i.next());
				}
			}
		}
		s.append("\r\n");
		return s.toString();
	}
}
