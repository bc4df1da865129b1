/*
 * Sends device settings through one DaqJob per device, property and offset key, then waits until a
 * completion has arrived for every key and returns each key's error code. transmitSettings first
 * resets the pending and error maps with emptyQueue. For each key it either starts a new job or
 * pushes the new value into the existing job, then polls areSettingsMade. Meanwhile
 * settingComplete, the callback handed to each UserSettingSource, fills the maps through
 * fillQueue. The poll loop and the callback share these maps, so every access to them is
 * synchronized on this object. stopSettingJobs stops every started job and drops the job tables,
 * and callers run it once the transmission is over.
 */
package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SettingJob implements SettingCompleteCallback {

	/**
	 * Key to Boolean: isFalse while a setting is pending, isTrue once its completion has arrived.
	 */
	private HashMap settingsMade = null;
	/**
	 * Key to the Integer error code reported by the completion, preset to 0 by emptyQueue.
	 */
	private HashMap settingsErrors = null;
	/**
	 * Every DaqJob started by createSettingJob, kept so stopSettingJobs can stop them; it is null
	 * until the first transmitSettings call and again after stopSettingJobs.
	 */
	private Vector settingJobs = null;
	/**
	 * Key to a two-element array holding the job's AcceleratorDevicesItem and its DaqJob, read
	 * back by queueSetting.
	 */
	private HashMap settingMap = null;

	/**
	 * Markers stored in settingsMade; containsValue finds them through equals.
	 */
	private Boolean isTrue = new Boolean(true);
	private Boolean isFalse = new Boolean(false);

	private DaqUser user = new DaqUser("test", "dse06");
	/**
	 * Besides all completions arriving and an interrupt, this is the only way out of the wait loop
	 * in transmitSettings. Nothing in this class sets it.
	 */
	protected boolean isCancelled = false;

	/**
	 * Field initializers run before this body, so user already exists when the unlock request goes
	 * out; unlockSettings only prints failures, so construction does not throw from it.
	 */
	public SettingJob() {
		unlockSettings(user);
	}

	public static void main(String args[]) {
		SettingJob set = new SettingJob();
		try {
			// Two devices on property 13, offset 0 and length 4, with set 0, so only the first
			// device receives its value 0.0.
			set.test(new int[] { 150613, 250518 }, new int[] { 13, 13 }, new int[] { 0, 0 }, new int[] { 4, 4 }, new Object[] { new Double(0d), new Double(1d) }, 0);
		}
		catch (Exception e) {}
	}

	/**
	 * Starts one DaqJob over all listed devices and waits two seconds. It then applies settings[i]
	 * to device i when set is -1 or equals i, and sends them together through processSettings. It
	 * does not wait for completions; they only appear as printed settingComplete lines.
	 */
	public void test(int[] deviceIndex, int[] propIndex, int[] offset, int[] length, Object[] settings, int set) throws Exception {
		try {
			emptyQueue(deviceIndex, propIndex, offset);
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			UserSettingSource source = new UserSettingSource(this);
			AcceleratorDisposition disp = new AcceleratorDisposition();
			KnobSettingEvent triggerEvent = new KnobSettingEvent();
			AcceleratorDevicesItem jobItem = new AcceleratorDevicesItem();
			jobItem.unscaleSettings(true);
			for (int i = 0; i < deviceIndex.length; i++)
				jobItem.addDevice(new AcceleratorDevice(deviceIndex[i], propIndex[i], length[i], offset[i], null));
			DaqJob setting = new DaqJob(source, disp, jobItem, triggerEvent, user, control);
			setting.start();
			try {
				// Fixed two-second pause between starting the job and reading back its item.
				Thread.sleep(2000);
			}
			catch (Exception e) {}
			AcceleratorDevicesItem itemS = (AcceleratorDevicesItem) setting.getItem();
			for (int i = 0; i < deviceIndex.length; i++) {
				((AcceleratorDevice) itemS.getDevices().get(i)).settingReady(true);
				if (set == -1 || set == i) {
					pli("Setting Device " + i);
					((AcceleratorDevice) itemS.getDevices().get(i)).setting(getSettingObject(settings[i]));
					if (!((AcceleratorDevice) itemS.getDevices().get(i)).settingReady()) {
						((AcceleratorDevice) itemS.getDevices().get(i)).settingReady(true);
					}
				}
			}
			itemS.processSettings();
			// Clears the ready flag only on devices that were set, after processSettings has been
			// called.
			for (int i = 0; i < deviceIndex.length; i++)
				if (set == -1 || set == i)
					((AcceleratorDevice) itemS.getDevices().get(i)).settingReady(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public int control(int deviceIndex, int control) throws Exception {
		try {
			// Maps the caller's control index to the value sent: control 0 sends 1, control 2
			// sends 0, control 4 sends 4; any index outside 0..4 throws
			// ArrayIndexOutOfBoundsException.
			int ONOFF_CODES[] = { 1, 2, 0, 3, 4 };

			// Every control request goes to property index 3.
			return transmitSettings(deviceIndex, 3, new Integer(ONOFF_CODES[control]));
		}
		catch (Exception e) {
			throw e;
		}
	}

	public int transmitSettings(int deviceIndex, int propIndex, Object a) throws Exception {
		try {
			// Wraps the single value as one-element arrays with offset 0 and length 0, and returns
			// that key's error code.
			return transmitSettings(new int[] { deviceIndex }, new int[] { propIndex }, new int[] { 0 }, new int[] { 0 }, new Object[] { a })[0];
		}
		catch (Exception e) {
			throw e;
		}
	}

	public int[] transmitSettings(int[] deviceIndex, int[] propIndex, int[] offset, int[] length, Object[] a) throws Exception {
		try {
			// Must run first: it discards results of earlier calls and marks every key pending, so
			// the wait below cannot end on stale completions.
			emptyQueue(deviceIndex, propIndex, offset);
			if (settingJobs == null)
				initializeSettingJobs();
			// Within one call, a repeated device, property and offset goes to queueSetting on its
			// second occurrence, because the first created the job. Keys ignore length, so entries
			// differing only in length share a job.
			for (int i = 0; i < deviceIndex.length; i++)
				if (isNewJob(deviceIndex[i], propIndex[i], offset[i]))
					createSettingJob(deviceIndex[i], propIndex[i], offset[i], length[i], a[i]);
				else
					queueSetting(deviceIndex[i], propIndex[i], offset[i], length[i], a[i]);
			// Polls every 50 ms. With empty input arrays no key is pending or done, so
			// areSettingsMade stays false and only isCancelled or an interrupt ends the wait.
			while (!isCancelled && !areSettingsMade())
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					dbi("SLEEP Interrupted");
					// Restores the interrupt flag before rethrowing, so callers further up can
					// still see it.
					Thread.currentThread().interrupt();
					throw e;
				}
			// If the loop ended through isCancelled, keys still pending report the preset 0.
			return getSettingsErrors(deviceIndex, propIndex, offset);
		}
		catch (Exception e) {
			pli("Sending Settings : " + e);
			throw e;
		}
	}

	// mark settings as not made and being transmitted
	public synchronized void emptyQueue(int[] deviceIndex, int[] propIndex, int[] offset) {
		// Clearing the maps rather than replacing them keeps the same instances in use by
		// fillQueue; duplicate keys in the input collapse into a single pending entry.
		String key;
		Integer errorCode = new Integer(0);
		if (settingsMade == null)
			settingsMade = new HashMap();
		if (settingsErrors == null)
			settingsErrors = new HashMap();
		settingsMade.clear();
		settingsErrors.clear();
		for (int i = 0; i < deviceIndex.length; i++) {
			// Length is always passed as 0, so a key names only device, property and offset, for
			// example "150613 : 13 : 0 : 0".
			key = generateUniqueKey(deviceIndex[i], propIndex[i], offset[i], 0);
			settingsMade.put(key, isFalse);
			settingsErrors.put(key, errorCode);
		}
	}

	// INITIALIZES THE HOLDING ARRAY FOR DAQ JOBS
	private void initializeSettingJobs() throws Exception {
		try {
			settingJobs = new Vector();
			settingMap = new HashMap();
		}
		catch (Exception e) {
			throw e;
		}
	}

	// RETRIEVE IF THIS IS A NEW JOB OR NOT (BASED ON DEVICE, PROPERTY AND
	// OFFSET)
	private boolean isNewJob(int deviceIndex, int propIndex, int offset) {
		// A key is new when settingMap holds no job for it; settingMap must already exist, which
		// transmitSettings ensures before calling this.
		return settingMap.get(generateUniqueKey(deviceIndex, propIndex, offset, 0)) == null;
	}

	// CREATES AND STARTS A DaqJob FOR A SINGLE DEVICE SETTING
	private void createSettingJob(int deviceIndex, int propIndex, int offset, int length, Object a) throws Exception {
		try {
			String KEY = generateUniqueKey(deviceIndex, propIndex, offset, 0);
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			UserSettingSource source = new UserSettingSource(this);
			AcceleratorDisposition disp = new AcceleratorDisposition();
			KnobSettingEvent triggerEvent = new KnobSettingEvent();
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			Setting sett = getSettingObject(a);
			// The value is on the device before the job starts, so the first transmission carries
			// it without a processSettings call.
			AcceleratorDevice setDev = new AcceleratorDevice(deviceIndex, propIndex, length, offset, sett);
			item.unscaleSettings(true);
			item.addDevice(setDev);
			DaqJob setting = new DaqJob(source, disp, item, triggerEvent, user, control);
			Object[] reqObject = new Object[] { item, setting };
			// Stored under the length-free key, so later requests for the same device, property
			// and offset reach this job through queueSetting.
			settingMap.put(KEY, reqObject);
			settingJobs.add(setting);
			setting.start();
		}
		catch (Exception e) {
			throw e;
		}
	}

	// UNLOCKS THE SETTINGS
	private void unlockSettings(DaqUser user) {
		try {
			SettingsState stateOrig, state;
			stateOrig = user.getWho().getCurrentSettingsState();
			pli("Are Settings Allowed : " + stateOrig.isSettingsAllowed());
			// Asks for settings to be allowed, passing 15 as the second argument; the result is
			// printed only when settings remain disallowed.
			state = user.getWho().modifySettingsState(new SettingsState(true, 15));
			if (!state.isSettingsAllowed()) {
				pli("After Unlock, Are Settings Allowed : " + state.isSettingsAllowed());
			}
		}
		catch (Exception e) {
			pli("Unlocking Setting : " + e);
		}
	}

	// QUEUES A SETTING TO THE QUEUE
	private void queueSetting(int deviceIndex, int propIndex, int offset, int length, Object a) throws Exception {
		try {
			String key = generateUniqueKey(deviceIndex, propIndex, offset, 0);
			// Callers reach this only after isNewJob returned false, so the entry exists.
			Object[] reqObject = (Object[]) settingMap.get(key);
			AcceleratorDevicesItem jobItem = (AcceleratorDevicesItem) reqObject[0];
			DaqJob job = (DaqJob) reqObject[1];
			Iterator iter = jobItem.getDevices().iterator();
			Setting sett = getSettingObject(a);
			while (iter.hasNext()) {
				AcceleratorDevice setDev = (AcceleratorDevice) iter.next();
				// Matches on the length-free key, so every device in the item with that device,
				// property and offset gets the new value.
				if (key.equals(generateUniqueKey(setDev))) {
					setDev.setting(sett);
				}
			}
			// Sends the updated values through the existing job instead of starting a new one.
			jobItem.processSettings();
		}
		catch (Exception e) {
			pli("queueSetting : " + e);
			throw e;
		}
	}

	// CONVERTS THE OBJECT PASSED TO A Setting
	private Setting getSettingObject(Object a) throws Exception {
		// int[] and short[] are widened element by element into double[]; for example int[] {3, 5}
		// becomes {3.0, 5.0}. A Double or an Integer gives a scalar holder. Anything else is cast
		// to double[], so a Float or String throws ClassCastException, while null passes the cast.
		try {
			if (a instanceof int[]) {
				int[] aTemp = (int[]) a;
				double[] aTemp_a = new double[aTemp.length];
				for (int b = 0; b < aTemp_a.length; b++) {
					aTemp_a[b] = aTemp[b];
				}
				a = aTemp_a;
			}
			else if (a instanceof short[]) {
				short[] aTemp = (short[]) a;
				double[] aTemp_a = new double[aTemp.length];
				for (int b = 0; b < aTemp_a.length; b++) {
					aTemp_a[b] = aTemp[b];
				}
				a = aTemp_a;
			}

			return a instanceof Double ? new SettingHolder(((Double) a).doubleValue()) : (a instanceof Integer ? new SettingHolder(((Integer) a).intValue()) : new SettingHolder((double[]) a));
		}
		catch (Exception e) {
			throw e;
		}
	}

	// cancels daq jobs
	public void stopSettingJobs() {
		try {
			if (settingJobs == null)
				return;
			// Nulling both tables afterwards makes the next transmitSettings rebuild them and
			// start fresh jobs for every key; any exception while stopping is discarded.
			for (Iterator iter = settingJobs.iterator(); iter.hasNext();)
				((DaqJob) iter.next()).stop();
			settingJobs = null;
			settingMap = null;
		}
		catch (Exception e) {}
	}

	public void settingComplete(WhatDaq request, int status, int error, Date timestamp, CollectionContext context) {
		pli("settingcomplete : " + request.getDeviceName() + " : " + error);
		fillQueue(request, error);
	}

	private synchronized void fillQueue(WhatDaq request, int error) {
		if (request == null) {
			return;
		}
		// The key is built with length 0 to match the ones from emptyQueue; a completion for a key
		// that was never queued adds a new entry already marked made.
		String KEY = generateUniqueKey(request.getDeviceIndex(), request.getPropertyIndex(), request.getOffset(), 0);
		settingsMade.put(KEY, isTrue);
		settingsErrors.put(KEY, new Integer(error));
	}

	// DETERMINES IF ALL QUEUED SETTINGS HAVE BEEN MADE
	public synchronized boolean areSettingsMade() {
		// True only when no key is pending and at least one is made: {A: true, B: false} gives
		// false.
		return !settingsMade.containsValue(isFalse) && settingsMade.containsValue(isTrue);
	}

	private synchronized int[] getSettingsErrors(int[] deviceIndex, int[] propIndex, int[] offset) {
		int results[] = new int[deviceIndex.length];
		for (int i = 0; i < deviceIndex.length; i++) {
			String KEY = generateUniqueKey(deviceIndex[i], propIndex[i], offset[i], 0);
			// Keys come from the same arrays given to emptyQueue, so each lookup finds an entry.
			results[i] = ((Integer) settingsErrors.get(KEY)).intValue();
		}
		return results;
	}

	// PRINTS TO THE CONSOLE
	private void pli(String a) {
		System.out.println(a);
	}

	// DEBUG PRINT TO THE CONSOLE
	private void dbi(String a) {
		pli(a);
	}

	private String generateUniqueKey(int deviceIndex, int propIndex, int offset, int length) {
		return deviceIndex + " : " + propIndex + " : " + offset + " : " + length;
	}

	private String generateUniqueKey(WhatDaq req) {
		// Unlike the other overloads, this one keeps the request's own length in the key.
		return generateUniqueKey(req.getDeviceIndex(), req.getPropertyIndex(), req.getOffset(), req.getLength());
	}

	private String generateUniqueKey(AcceleratorDevice dev) {
		return generateUniqueKey(dev.getDeviceIndex(), dev.getPropertyIndex(), dev.getDataOffset(), 0);
	}

}
