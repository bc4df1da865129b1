/*
 * Runs a load test of the native getValues call. Four int settings (rate, total devices, devices
 * per call and update-message count) are read from the setting device at construction, and a user
 * write to property 13 replaces them one at a time. applySettings rebuilds the timer only when the
 * rate changes. On each timer tick, update calls getValues total ÷ per-call times and writes
 * consecutive integers to the result device.
 */
package gov.velvetro.controls.daq.oac.clients.bpmjni;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;

class JniLoadTest implements AfterUserSettingObserver, DataEventObserver {

    OpenAccessClientData settingDevice;
    OpenAccessClientData resultDevice;

    DeltaTimeEvent timer;

    /**
     * Each slot is indexed by one of the four constants below.
     */
    int settings[] = new int[4];
    int updateMsgCount;

    static final int RATE = 0;
    static final int TOTAL_DEVICES = 1;
    static final int DEVICES_PER_CALL = 2;
    static final int UPDATE_MSG_COUNT = 3;

    public JniLoadTest(OpenAccessClientData settingDevice, OpenAccessClientData resultDevice) {
	this.settingDevice = settingDevice;
	this.resultDevice = resultDevice;

	settingDevice.addObserver(this);

	for (int ii = 0; ii < settings.length; ii++) {
	    settings[ii] = settingDevice.getRawInt(ii);
	}

	applySettings();
    }

    public int afterUserSettingData(OpenAccessClientData settingDevice, WhatDaq whatDaq, int error, int offset,
	    byte[] data, java.util.Date timeStamp) {
	if (whatDaq.getPropertyIndex() == 13) {
	    try {
		int setting = OpenAccessClientData.getRawInt(data, 0, data.length);
		// The slot is chosen by offset ÷ data.length: a 4-byte write at offset 8 goes to
		// settings[2], which is DEVICES_PER_CALL. A write at offset 16 falls outside the array,
		// and the exception is swallowed, so the settings stay unchanged.
		settings[offset / data.length] = setting;
		applySettings();
	    } catch (Exception e) {
	    }
	}
	// reset update counter
	updateMsgCount = 0;

	return 0;
    }

    public void applySettings() {
	if (timer == null) {
	    newTimer();
	} else if (timer.getRepeatRate() != settings[RATE]) {
	    // The observer is detached from the old timer first, so that timer stops calling update
	    // before the new one is attached.
	    timer.deleteObserver(this);
	    newTimer();
	}
    }

    void newTimer() {
	timer = new DeltaTimeEvent(settings[RATE]);
	timer.addObserver(this);
    }

    public void update(DataEvent request, DataEvent reply) {
	Date d = new Date();

	int values[] = null;

	// decide whether this update period sends a message
	boolean updateMsg = false;
	// If UPDATE_MSG_COUNT is 3, ticks 1 and 2 leave updateMsg false, and tick 3 sets it true and
	// resets the count. If the count is 0, the counter resets on every tick but updateMsg stays
	// false.
	if (++updateMsgCount >= settings[UPDATE_MSG_COUNT]) {
	    updateMsgCount = 0;
	    if (settings[UPDATE_MSG_COUNT] != 0)
		updateMsg = true;
	}

	// These lines clamp devices-per-call into the range 1 to total and write the result back into
	// settings, which also rules out division by zero in the loop below. For example, total 10
	// with per-call 0 becomes 1, giving 10 calls; total 10 with per-call 3 gives 10 ÷ 3 = 3 calls.
	if (settings[DEVICES_PER_CALL] > settings[TOTAL_DEVICES])
	    settings[DEVICES_PER_CALL] = settings[TOTAL_DEVICES];
	if (settings[DEVICES_PER_CALL] <= 0)
	    settings[DEVICES_PER_CALL] = 1;

	// Only the array returned by the last call is kept.
	for (int ii = 0; ii < settings[TOTAL_DEVICES] / settings[DEVICES_PER_CALL]; ii++) {
	    values = getValues(settings[DEVICES_PER_CALL]);
	}

	// generate reply data
	if (values != null) {
	    AcnetMessage msg = new AcnetMessage(4);
	    // Only values[0] is used, as the starting value. The put index is reset on each pass, so
	    // the same 4-byte message carries one integer per setData. For example, values[0] = 100
	    // with total 3 writes 100, 101 and 102, all with the same timestamp.
	    for (int ii = 0, currentValue = values[0]; ii < settings[TOTAL_DEVICES]; ii++, currentValue++) {
		msg.setPutIndex(0);
		msg.putNextInt(currentValue);
		resultDevice.setData(false, 0, 0, msg.getMessage(), d, false);
	    }
	}
    }

    public native int[] getValues(int devicesPerCall);
}
