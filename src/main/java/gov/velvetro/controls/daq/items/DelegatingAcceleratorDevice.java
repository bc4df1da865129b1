/*
 * An AcceleratorDevice that is itself a callback for readings, settings, arrays, objects, alarms
 * and status. Each such call goes through a private Delegatee built from the user's
 * DaqDataCallback. For each callback interface the Delegatee holds a field that points at the user
 * callback if it implements that interface, and at the Delegatee otherwise. The Delegatee's own
 * methods print the event to standard output. Array calls the user does not handle are split into
 * single reading or setting calls, which are routed the same way. The delegatee is transient and
 * is set only in the constructors shown, which all build it right after the superclass
 * constructor.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

public class DelegatingAcceleratorDevice extends AcceleratorDevice implements Serializable, GenericCallback, ReadingArrayCallback, SettingArrayCallback, ReadingObjectCallback, SettingObjectCallback
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by all instances. It is set and read through setClassBugs and
	 * isClassBugs.
	 */
	static public boolean classBugs = false;

	/**
	 * Per-instance flag. Being transient, it reverts to false when an instance is deserialized.
	 */
	transient boolean bugs = false;

	public void ping() {}

	// Forwards each kind of callback to the user's callback if it handles it, otherwise prints it.
	private class Delegatee implements ReadingCallback, SettingCallback, AnalogAlarmCallback, DigitalAlarmCallback, DigitalStatusCallback, ReadingArrayCallback, SettingArrayCallback, SettingCompleteCallback, ReadingObjectCallback, SettingObjectCallback
	{
		/**
		 * Every routing field defaults to this Delegatee, so any callback kind the user does not
		 * implement falls back to the printing methods below.
		 */
		public AnalogAlarmCallback analogAlarmCallback = this;
		public DigitalAlarmCallback digitalAlarmCallback = this;
		public DigitalStatusCallback digitalStatusCallback = this;
		public ReadingCallback readingCallback = this;
		public SettingCallback settingCallback = this;
		public ReadingArrayCallback readingArrayCallback = this;
		public SettingArrayCallback settingArrayCallback = this;
		public SettingCompleteCallback settingCompleteCallback = this;
		public ReadingObjectCallback readingObjectCallback = this;
		public SettingObjectCallback settingObjectCallback = this;

		public Delegatee(DaqDataCallback ddc)
		{
			// A null ddc leaves all ten fields pointing at the Delegatee. A ddc that implements
			// several interfaces fills every matching field, not just the first.
			if (ddc != null)
			{
				if (ddc instanceof AnalogAlarmCallback)
				{
					analogAlarmCallback = (AnalogAlarmCallback) ddc;
				}
				if (ddc instanceof DigitalAlarmCallback)
				{
					digitalAlarmCallback = (DigitalAlarmCallback) ddc;
				}
				if (ddc instanceof DigitalStatusCallback)
				{
					digitalStatusCallback = (DigitalStatusCallback) ddc;
				}
				if (ddc instanceof ReadingCallback)
				{
					readingCallback = (ReadingCallback) ddc;
				}
				if (ddc instanceof SettingCallback)
				{
					settingCallback = (SettingCallback) ddc;
				}
				if (ddc instanceof ReadingArrayCallback)
				{
					readingArrayCallback = (ReadingArrayCallback) ddc;
				}
				if (ddc instanceof SettingArrayCallback)
				{
					settingArrayCallback = (SettingArrayCallback) ddc;
				}
				if (ddc instanceof SettingCompleteCallback)
				{
					settingCompleteCallback = (SettingCompleteCallback) ddc;
				}
				if (ddc instanceof ReadingObjectCallback)
				{
					readingObjectCallback = (ReadingObjectCallback) ddc;
				}
				if (ddc instanceof SettingObjectCallback)
				{
					settingObjectCallback = (SettingObjectCallback) ddc;
				}
			}
		}

		/**
		 * Fallback for single readings. Error -5104 is dropped silently. With scaling, it prints
		 * index, name, error in hex, value and unit label, and if getLabel throws AcnetException
		 * it prints that exception instead. Without scaling, the value is not printed. Any nonzero
		 * error also prints the WhatDaq and its default length.
		 */
		public void reading(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double value)
		{
			if (err != 0)
			{
				if (err == -5104)
				{
					return;
				}
			}
			String what;
			if (wd.getScaling() != null)
			{
				try
				{
					what = "" + wd.getDeviceIndex() + " " + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + wd.getScaling().getLabel();
					System.out.println("DelegatingCallback reading " + what);
				}
				catch (AcnetException ae)
				{
					System.out.println("DelegatingAcceleratorDevice.reading: " + ae);
				}
			}
			else
			{
				what = "" + wd.getDeviceIndex() + " " + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err);
				System.out.println("DelegatingCallback reading " + what);
			}
			if (err != 0)
			{
				System.out.println(wd + " " + wd.getDefaultLength());
			}
		}

		/**
		 * Same filtering and output as reading, but without the device index and without the extra
		 * line on error.
		 */
		public void setting(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double value)
		{
			if (err != 0)
			{
				if (err == -5104)
				{
					return;
				}
			}
			String what;
			if (wd.getScaling() != null)
			{
				try
				{
					what = "" + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + wd.getScaling().getLabel();
					System.out.println("DelegatingCallback setting " + what);
				}
				catch (AcnetException ae)
				{
					System.out.println("DelegatingAcceleratorDevice.setting: " + ae);
				}
			}
			else
			{
				what = "" + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err);
				System.out.println("DelegatingCallback setting " + what);
			}
		}

		/**
		 * Alarm and status fallbacks print only the device name. The payload and the error code
		 * are not shown.
		 */
		public void analogAlarm(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object alarm)
		{
			System.out.println("DelegatingCallback analogAlarm " + wd.getDeviceName());
		}

		public void digitalAlarm(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object alarm)
		{
			System.out.println("DelegatingCallback digitalAlarm " + wd.getDeviceName());
		}

		public void digitalStatus(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object status)
		{
			System.out.println("DelegatingCallback digitalStatus " + wd.getDeviceName());
		}

		/**
		 * Splits the array into single calls with consecutive indices: index 4 with three values
		 * gives 4, 5, 6. It calls readingCallback, so a callback that implements only
		 * ReadingCallback receives the elements. An empty array reports nothing.
		 */
		public void readings(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double[] values)
		{
			int currentIndex = index;
			for (double value : values)
			{
				// Post-increment, so the first element keeps the incoming index.
				readingCallback.reading(wd, currentIndex++, err, d, cc, value);
			}
		}

		/**
		 * Splits the array the same way as readings, calling settingCallback's setting.
		 */
		public void settings(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double[] values)
		{
			int currentIndex = index;
			for (double value : values)
			{
				settingCallback.setting(wd, currentIndex++, err, d, cc, value);
			}
		}

		/**
		 * Has no -5104 filter, so every completion is printed, including errors, under the
		 * "setting" prefix.
		 */
		public void settingComplete(WhatDaq wd, int index, int err, Date d, CollectionContext cc)
		{
			String what = "" + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err);
			System.out.println("DelegatingCallback setting " + what);
		}

		/**
		 * Like reading, but prints the Object value's string form. The label reads "readingObject"
		 * only in the scaled branch.
		 */
		public void readingObject(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object value)
		{
			if (err != 0)
			{
				if (err == -5104)
				{
					return;
				}
			}
			String what;
			if (wd.getScaling() != null)
			{
				try
				{
					what = "" + wd.getDeviceIndex() + " " + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + wd.getScaling().getLabel();
					System.out.println("DelegatingCallback readingObject " + what);
				}
				catch (AcnetException ae)
				{
					System.out.println("DelegatingAcceleratorDevice.reading: " + ae);
				}
			}
			else
			{
				what = "" + wd.getDeviceIndex() + " " + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err);
				System.out.println("DelegatingCallback reading " + what);
			}
			if (err != 0)
			{
				System.out.println(wd + " " + wd.getDefaultLength());
			}
		}

		/**
		 * Like setting, but for Object values. The label reads "settingObject" only in the scaled
		 * branch.
		 */
		public void settingObject(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object value)
		{
			if (err != 0)
			{
				if (err == -5104)
				{
					return;
				}
			}
			String what;
			if (wd.getScaling() != null)
			{
				try
				{
					what = "" + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + wd.getScaling().getLabel();
					System.out.println("DelegatingCallback settingObject " + what);
				}
				catch (AcnetException ae)
				{
					System.out.println("DelegatingAcceleratorDevice.setting: " + ae);
				}
			}
			else
			{
				what = "" + wd.getDeviceName() + ", err = 0x" + Integer.toHexString(err);
				System.out.println("DelegatingCallback setting " + what);
			}
		}
	}

	/**
	 * Not serialized. It exists only on instances created through the constructors here.
	 */
	transient private Delegatee delegatee;

	/**
	 * Each constructor passes its device arguments to the superclass and then builds the
	 * Delegatee. ddc may be null, in which case all events are printed.
	 */
	public DelegatingAcceleratorDevice(String name, DaqDataCallback ddc)
	{
		super(name);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(DeviceNameIndex dni, int range, int event, int readingRate, DaqDataCallback ddc)
	{
		super(dni, range, event, readingRate);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(int deviceNumber, int sub, int range, int event, DaqDataCallback ddc)
	{
		super(deviceNumber, sub, range, event);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(String deviceName, int range, int event, int readingRate, DaqDataCallback ddc)
	{
		super(deviceName, range, event, readingRate);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(String deviceName, int event, int cycleCount, DaqDataCallback ddc)
	{
		super(deviceName, event, cycleCount);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(int deviceNumber, int event, int cycleCount, int sub, Setting item, DaqDataCallback ddc)
	{
		super(deviceNumber, event, cycleCount, sub, item);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(String deviceName, int deviceNumber, int event, int cycleCount, Setting item, DaqDataCallback ddc)
	{
		super(deviceName, deviceNumber, event, cycleCount, item);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(String deviceName, Setting setting, DaqDataCallback ddc) throws AcnetException
	{
		super(deviceName, setting);
		delegatee = new Delegatee(ddc);
	}

	public DelegatingAcceleratorDevice(AcceleratorDevice ad, DaqDataCallback ddc)
	{
		super(ad);
		delegatee = new Delegatee(ddc);
	}

	public static void setClassBugs(boolean b) {classBugs = b;}
	public static boolean isClassBugs() { return classBugs;}

	public void setBugs(boolean b) {bugs = b;}
	public boolean isBugs(){ return bugs;}

	/**
	 * The public callback methods only look up the matching routing field. For example, if ddc
	 * implements only ReadingCallback, readings with index 2 and values [1.0, 5.0] reach the
	 * Delegatee, which calls ddc.reading with index 2 and then index 3.
	 */
	public void reading(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double value) { delegatee.readingCallback.reading(wd, index, err, d, cc, value); }

	public void setting(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double value) { delegatee.settingCallback.setting(wd, index, err, d, cc, value); }

	public void analogAlarm(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object alarm) { delegatee.analogAlarmCallback.analogAlarm(wd, index, err, d, cc, alarm); }

	public void digitalAlarm(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object alarm) { delegatee.digitalAlarmCallback.digitalAlarm(wd, index, err, d, cc, alarm); }

	public void digitalStatus(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object status) { delegatee.digitalStatusCallback.digitalStatus(wd, index, err, d, cc, status); }

	/**
	 * Completions go to the user if ddc implements SettingCompleteCallback; otherwise the
	 * Delegatee prints them.
	 */
	public void settingComplete(WhatDaq wd, int index, int err, Date d, CollectionContext cc) { delegatee.settingCompleteCallback.settingComplete(wd, index, err, d, cc); }

	public void readings(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double[] array) { delegatee.readingArrayCallback.readings(wd, index, err, d, cc, array); }

	public void settings(WhatDaq wd, int index, int err, Date d, CollectionContext cc, double[] array) { delegatee.settingArrayCallback.settings(wd, index, err, d, cc, array); }

	public void readingObject(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object obj) { delegatee.readingObjectCallback.readingObject(wd, index, err, d, cc, obj); }

	public void settingObject(WhatDaq wd, int index, int err, Date d, CollectionContext cc, Object obj) { delegatee.settingObjectCallback.settingObject(wd, index, err, d, cc, obj); }
}
