package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotAdapter;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Reads the tune device and the monitor names on one clock event and plots each complete set.
 * Slider moves become settings of the tune device. Row 0 of data and namesHt is the tune device;
 * monitor name i is row i+1.
 */
public class JobControl implements ReadingCallback, SettingCallback {
	LinacTuneFrame frame;
	DaqJob job, settingJob = null;
	DaqUser user;
	AcceleratorDevice settingDevice, ad;
	AcceleratorDevicesItem item;
	
	int eventValue = 0x52;
	ClockEvent event = new ClockEvent(eventValue);
	DataEvent dataEvent;
	
	PlotAdapter plotAdapter;
	BypassAlarm bypassAlarm;
	Hashtable<String, Integer> namesHt = new Hashtable<String, Integer>();
	Vector<String>  names;
	
	DecimalFormat format, format2;
	String unitsString;
	
	int dataMask, deviceMask, width = 0, count = 1, delay = 100;
	double [] data, averages, sums;
	double [][] maxReadings, minReadings;
	double gain, firstReading, setValue;
	double gains[]  = {.00006, .0001, .0003, .0006, 
							  .001, .003, .006, .01, .03, .06};
	boolean [] trends, peeks;
	boolean autoTune = false, increase = true, 
				   setScales = true, firstValue = true;
	static boolean sliderChanged;
	
	String tuneDevice;
	
	/**
	 * 
	 * @param f LinacTuneFrame
	 */
	public JobControl(LinacTuneFrame f) {
		frame = f;
		names = f.names;
        
		// initialize variables
		maxReadings = new double [names.size()][2];
		minReadings = new double [names.size()][2];
		averages = new double [names.size()];
		sums = new double [names.size()];
		trends = new boolean [names.size()];
		peeks = new boolean [names.size()];
		// One slot per monitor name, plus slot 0 for the tune device and slider.
		data = new double[names.size()+ 1];
		
		// Bit 0 stands for the tune device and bit i+1 for name i, so three names give 0b1111 =
		// 15. A plot update fires only when dataMask reaches this value.
		deviceMask = 1;
        for (int i = 0; i < names.size(); i++) {
            deviceMask |= 1 << (i+1);
        }
		
		format = new DecimalFormat("0.0000");
		format2 = new DecimalFormat("0.00");

	}
	
	/**
	 * set out plot adapter
	 * @param plot plotAdapter
	 */
	public void setPlotAdapter(PlotAdapter plot) {plotAdapter = plot;}
	
	/**
	 * set the osiliscope width
	 * @param w of oscilliscope
	 * @return w width int value
	 */
    public int setHSpace(int w) {return (width = w);}
    
    /**
     * set the maximum size of changes to the slider that cause an
     * change to the accelerator 
     * @param c char value, clamped to '1'..'9'
     * c = 1 .0001
     * c = 2 .0003
     * c = 3 .0006
     * c = 4 .001
     * c = 5 .003
     * c = 6 .006
     * c = 7 .01
     * c = 8 .03
     * c = 9 .06
     * @return c char value of increment
     */
    public char setGain(char c) {
    	// Clamping keeps the index in 1..9, so gains[0] is never used; '3' selects .0003.
    	if (c > '9') c = '9';
    	if (c < '1') c = '1';
    	gain = gains[Integer.valueOf(""+c).intValue()];
    	return c;
    }
    
    /**
     * set the event for data acquisition
     * @param s String value for event (hex)
     * @return ClockEvent(eventValue)
     */
    public ClockEvent setEvent(String s) {
    	// Parsed as hex, so "52" gives 0x52, and a non-hex string throws before the event changes.
    	// The running job is stopped so the next setItem and startJob pick up the new event.
    	eventValue = Integer.parseInt(s, 16); 
		event = new ClockEvent(eventValue);
		stopJob();
		return event;
    }
    
    /**
     * set the scaling using the scales from the tune devices
     * @param data double array of start values 
     */
    public void setScales(double [] data) {
    	
    	for (int i = 0; i < names.size(); i++) {
	    	String s = names.elementAt(i);
		    
	    	try {
	    		
		    	// get read set scaling for the device to zero value
				ReadSetScaling scaling = new ReadSetScaling(s, 12);
				
				double [] d = scaling.getConstants();
				int priIndex = scaling.getPrimaryIndex();
		    	// For primary index 24 or 14, d[0] becomes the largest raw value for the data
		    	// length in bytes. A length of 1 gives 0xFF, 2 gives 0xFFFF, and anything else
		    	// gives 2^31.
		    	if (priIndex == 24 || priIndex == 14) {
					switch(scaling.pdulen()) {
						case 1: d[0] = 0xFF; break;
						case 2: d[0] = 0xFFFF; break;
						case 4: d[0] = 2.147483648E09; break;
						default: d[0] = 2.147483648E09; break;
					}
		    	}	
				// set scales in generic plotAdapter
				double upper = 100.0D;
				double lower = -100.0D;
				
				// Otherwise the bounds are 2.5 and -0.5 times the reading: 40 gives 100 and -20.
				// Without this they stay at ±100.
				if (data[i+1] != 0) {
					upper = data[i+1] + data[i+1] * 1.5;
					lower = data[i+1] - data[i+1] * 1.5;
				}
				// set min max vals for plotting graphs
				plotAdapter.setScale(upper, lower, i);
				
				if (ClassBugs.isClassBugs()) {
					System.out.println(s + " d[0] " + d[0] + " data[" + (i+1) + "] =" + format.format(data[i+1]) +
									   " upper " + format.format(upper) + " lower " + format.format(lower));
				}
				
	    	} catch(Exception ee) {
	    		ee.printStackTrace();
	    	}
    	}
    	// Scales are computed only once per run, from the first complete set of readings.
    	setScales = false; // turn off
    }
    
    /**
     * set the peek values that will be monitored
     * @param b boolean array of peek values
     */
    public void setPeeks(boolean [] b) {
    	// b may be shorter than peeks but not longer, or the indexing throws.
    	for (int i = 0; i < b.length; i++) peeks[i] = b[i];
    }
    
    /**
     * get settings for data acquisition plotting and monitoring of tune devices
     * @param device tune device
     * @return item acceleator devices item
     */
    public AcceleratorDevicesItem getSetting(String device) {
    	
    	// Resetting firstValue lets the next setting() callback take a new baseline and build the
    	// full job. OnceImmediateEvent makes this a single read.
    	item = new AcceleratorDevicesItem();
    	firstValue = true;
    	namesHt.clear();
    	tuneDevice = device;
    	
        dataEvent = new OnceImmediateEvent();	

    	try { 
        	// init the tune devices read set control
        	ad = new AcceleratorDevice(tuneDevice, 13, Device.getDevice(tuneDevice).getDefLength(Property.Constants.PRREAD), 0);
        	item.addDevice(ad);
        	// The tune device is always row 0.
        	namesHt.put(tuneDevice, new Integer(0));
        	
        } catch (Exception e) {e.printStackTrace();}
    	
		return item;
    }
    
    /**
     * set the item containing devices , plot devices, tune and monitor devices
     * @return item AcceleratorDevicesItem with configured expert settings
     */
    public AcceleratorDevicesItem setItem() {		
    	
		try {    
	        // get current event
	        event = new ClockEvent(eventValue);
	        dataEvent = event;
			item = new AcceleratorDevicesItem();
	
			// tune device first
			AcceleratorDeviceOnEvent adEvent = new AcceleratorDeviceOnEvent(frame.getTuneDevice(), event);
			item.addDevice(adEvent);
			
			for (int i = 0; i < names.size(); i++) {
		    	String s = names.elementAt(i);
		    	namesHt.put(s, new Integer(i+1));
		    	adEvent = new AcceleratorDeviceOnEvent(s, event);
		    	item.addDevice(adEvent);
			}
			// A fresh BypassAlarm records the alarm state again on its first callback.
			bypassAlarm = new BypassAlarm(frame);
			
        } catch (Exception e) {e.printStackTrace();}
        
        return item;
    }
    
    /**
     * create daqjob and start it
     * @param user DaqUser
     */
    public void startJob(DaqUser user) {
    	if (ClassBugs.isClassBugs()) {
    		ClassBugs.arguments = new Object[1];
    		ClassBugs.arguments[0] = user.getName();
    		ClassBugs.printTrace(getClass(), "startJob");
    	}
    	
    	this.user = user;
    	DaqJobControl jobControl;
		DataSource src;
		DelegatingCallbackDisposition disp;
		
		jobControl = new DaqJobControl();
		src = new AcceleratorSource();
		disp = new DelegatingCallbackDisposition(this);
		
		try {
			// create a new job and start it
			job = new DaqJob(src, disp, item, dataEvent, user, jobControl);
			job.start();
		} catch (Exception e){e.printStackTrace();}
		
		System.out.println("job start");
		
    }
    
    /**
     * stop running daqjobs
     *
     */
    public void stopJob() {
    	try {
    		if (job != null) {
    			job.stop();
    		}
    		job = null; 
    		
    		if (settingJob != null) {
    			settingJob.stop();
    		}
			settingJob = null;
			
			// Puts the alarm bypass of the tune device back as it was found when tuning began.
			if (bypassAlarm != null) bypassAlarm.bypassAlarm(tuneDevice, true);
			
			System.out.println("job stop ");
			
    	} catch (Exception e){ e.printStackTrace();}
    }
	
    /**
     * 
     * @param device WhatDaq read device data
     * @param element iny value
     * @param error int value of error
     * @param timestamp of value
     * @param ctx CollectionCotext
     * @param reading double value
     * 
     * @see gov.velvetro.controls.daq.callback.ReadingCallback#
     * reading(gov.velvetro.controls.daq.items.WhatDaq, int, int, 
     * java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, double)
     */
    public void reading(WhatDaq device, int element, int error, 
    					Date timestamp, CollectionContext ctx, double reading) {
        // A device name missing from namesHt gives null here, and the unboxing throws.
        int row = namesHt.get(device.getDeviceName()).intValue();
    	dataMask |= 1 << row;
        
    	if (row > 0) {
    		data[row] = reading; // plotting and peak values
    	} else {
    		
    		// tuning device
    		if (sliderChanged) {
	    		// add increment/decrement to first value read and set it 
	    		setValue = firstReading + firstReading * (LinacTuneFrame.slider.getValue() * gain);
	    		doSetting(setValue);
	    		sliderChanged = false;
	    		if (ClassBugs.isClassBugs()) {
	            	System.out.println(device.getDeviceName() + " " + format.format(firstReading) + " " + format.format(setValue));
	    		}
		    	LinacTuneFrame.setField.setText(format2.format(setValue) + " " + unitsString);
    		}
	    	LinacTuneFrame.readField.setText(format2.format(reading)+ " " + unitsString);
	    	data[row] = reading; // plotting
    	}
    	
    	if (dataMask == deviceMask) {
			// set the scales for plots
			if (setScales) { 
				setScales(data);
				setMinMax(data);
			}
			
			// scope data (instead of timer)
    		data[0] = LinacTuneFrame.slider.getValue();
    		plotAdapter.updatePlot(data);
    		// reset mask for next readings
    		dataMask = 0;
    		
			if (autoTune) {
				// check data
				checkData(data);
				// autotune the device
				autoTune();
			}
    	}
    }
    
    /**
     * Seeds the extremes from the first complete set: peak channels start their maximum and the
     * others their minimum.
     */
    public void setMinMax (double [] data) {
    	for (int i = 0; i < minReadings.length; i++) {
    		if (peeks[i]) {
    			maxReadings[i][0] = data[i+1];
    		} else {	
    			minReadings[i][0] = data[i+1];
    		}
    	}
    }
    
    /**
     * 
     * @param data double array with data values
     */
    private void checkData(double [] data) {
		
		if (ClassBugs.isClassBugs()) System.out.print("" + data[0]);
		
		// averaging is skipped while L:TO5OUT reads below 15
    	Integer index = namesHt.get("L:TO5OUT");
		
		// index is null, and the unboxing throws, unless L:TO5OUT is among the names. count does
		// not advance on skipped sets.
		if (data[index.intValue()] < 15) return;
		// The window holds up to 9 sets, and count 1 reseeds sums and averages from the current
		// data.
		if (count >= 10) {count = 1;} // restart the averaging window
    	
		for (int i = 0; i < names.size(); i++) {
			sums[i] += data[i+1];
			if (count == 1) {
				sums[i] = data[i+1];
				averages[i] = data[i+1];
			} else {
				// see if average is above new average
				if (averages[i] > sums[i] / count) {
					if (peeks[i]) {
						trends[i] = false;
					} else {
						trends[i] = true;
						if (minReadings[i][0] > data[i+1]) {
							minReadings[i][0] = data[i+1];
							minReadings[i][1] = setValue;
						}
						if (ClassBugs.isClassBugs()) System.out.println("min" + i  + "\t" + minReadings [i][0]);
					}
				} else {
					if (peeks[i]) {
						trends[i] = true;
						if (maxReadings[i][0] < data[i+1]) {
							maxReadings[i][0] = data[i+1];
							maxReadings[i][1] = setValue;
						}
						if (ClassBugs.isClassBugs()) System.out.println("max" + i  + "\t" + maxReadings [i][0]);
					} else {
						trends[i] = false;
					}
				}
				// now replace average with new averages
				if (ClassBugs.isClassBugs()) System.out.print(" (" + i + ") " + format2.format(averages[i]) + " - " 
	                       + format2.format(sums[i]/count) + " " + trends[i] + " ");
				averages[i] = sums[i] / count;
			}
		}
		count++;
		if (ClassBugs.isClassBugs()) System.out.println();
	}
	
    /**
     * display the array for max and min readings
     *
     */
    public void printValues() {
    		
    	StringBuffer sb = new StringBuffer();
    		
		sb.append("Max Readings:\n");
		for (int i = 0; i < names.size(); i++) {
			// Only positive extremes are listed; zero or negative values are left out.
			if (maxReadings[i][0] > 0) sb.append(names.elementAt(i) + " " 
					+  format2.format(maxReadings[i][0]) + "@" 
					+  format2.format(maxReadings[i][1]) + " ");
		}
		
		sb.append("\n");
		sb.append("Min Readings:\n");
		for (int i = 0; i < names.size(); i++) {
			if (minReadings[i][0] > 0) sb.append(names.elementAt(i) + " " 
					+  format2.format(minReadings[i][0]) + "@" 
					+  format2.format(minReadings[i][1]) + " ");
		}
		
		if (ClassBugs.isClassBugs()) System.out.println(sb.toString());
		
		JOptionPane.showMessageDialog(null, sb.toString(), "Settings", JOptionPane.PLAIN_MESSAGE);
    }
    /**
     * automatically moves the slider unitl it reaches the end
     *
     */
	public void autoTune() {
    
		// The pause paces one slider step per complete reading set, and it runs on the callback
		// thread.
		try {Thread.sleep(delay); } catch (Exception e) {}
		int n = LinacTuneFrame.slider.getValue();
	
		// if at max change direction sign
		if (n == LinacTuneFrame.slider.getMaximum()) {increase = false;} 
		
		if (n == LinacTuneFrame.slider.getMinimum()) {
			// turn off autotune and panic
			frame.panicButton.doClick();
			autoTune = false; 
			printValues();
			return;
		}
		
		if (increase) {
			LinacTuneFrame.slider.setValue(n+1);
		} else {
			LinacTuneFrame.slider.setValue(n-1);
		}
    }
	
	/**
	 * this method makes the setting of the first read set device... 
	 * @param user DaqUser
	 * @param deviceName String
	 * @param value Object
	 */
	public void deviceSetting(DaqUser user, String deviceName, Object value) {
			
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[3];
			ClassBugs.arguments[0] = user.getName();
			ClassBugs.arguments[1] = deviceName;
			ClassBugs.arguments[2] = (Double) value;
			ClassBugs.printTrace(getClass(), "deviceSetting");
		}
		
		Double d = (Double)value;
		if (ClassBugs.isClassBugs()) System.out.println(format.format(d.doubleValue()));
		
		new DaqJobControl(null, null, null, true);
		DataSource src;
		AcceleratorDisposition disp;
		
		src = new UserSettingSource();
		disp = new AcceleratorDisposition();
	
		item = new AcceleratorDevicesItem();
		
		// The setting job is built only once, and later calls leave it in place. It is started
		// only when user is non-null.
		if (settingJob == null) {
			try {
				settingDevice = new AcceleratorDevice(deviceName, 13, 0, 0, 
					new SettingHolder((Double)value));
				item.addDevice(settingDevice);
				
				// create a new job and start it
				if (user != null) {
					settingJob = new DaqJob(src, disp, item, new KnobSettingEvent(), user, null);
					((AcceleratorDisposition)settingJob.getDisposition()).enableSettings(true);
					settingJob.start();
					settingJob.waitForSetup();
				}
				if (ClassBugs.isClassBugs()) System.out.println("Waiting for setting job setup");
			} catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * the setting of the device being tuned
	 * @param setting double value that needs to be set. 
	 */
	public void doSetting(double setting) {
		if (ClassBugs.isClassBugs()) {
				ClassBugs.arguments = new Object[1];
				ClassBugs.arguments[0] = new Double(setting);
				ClassBugs.printTrace(getClass(), "doSetting");
		}
		try {
			// Acts on settingDevice and the item built by deviceSetting; before that,
			// settingDevice is null and the exception is only printed.
			settingDevice.setting(new SettingHolder(new Double(setting)));
			settingDevice.settingReady(true);
			item.processSettings();
		} catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * call back for the setting of tune device
	 * @see gov.velvetro.controls.daq.callback.SettingCallback#setting
	 * (gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, 
	 * gov.velvetro.controls.daq.context.CollectionContext, double)
	 */
	public void setting(WhatDaq device, int element, int error, 
			            Date timestamp, CollectionContext ctx, double setting) {
		
		if (ClassBugs.isClassBugs()) {
    		ClassBugs.arguments = new Object[6];
    		ClassBugs.arguments[0] = device.getNameString();
    		ClassBugs.arguments[1] = new Integer(element);
    		ClassBugs.arguments[2] = new Integer(error);
    		ClassBugs.arguments[3] = new String("" + timestamp.getTime());
    		ClassBugs.arguments[4] = null;
    		ClassBugs.arguments[5] = new Double(setting);
    		ClassBugs.printTrace(getClass(), "setting");
		}
		
		// Only the first callback after getSetting runs this block. It takes the baseline that
		// slider steps are scaled from.
		if (firstValue) {
			firstReading = setting;
			if (ClassBugs.isClassBugs()) {
				System.out.println("user = " + user); 
				System.out.println("tuneDevice = " + tuneDevice); 
				System.out.println("pid = 13");
				System.out.println("setting = " + setting);
			}
			// get the units from these settings
			unitsString = device.getUnitsString(new String(""));
			LinacTuneFrame.setField.setText(format2.format(firstReading) + " " + unitsString);
			// Order matters here. setItem creates the bypassAlarm used next and fills item for
			// startJob. deviceSetting then replaces item with the setting item, so it must come
			// after startJob.
			setItem();
			// disable alarms first time through
			bypassAlarm.bypassAlarm(tuneDevice, false);
			
			startJob(user);
			deviceSetting(user, tuneDevice, setting);
			firstValue = false;
		}
	}
}
