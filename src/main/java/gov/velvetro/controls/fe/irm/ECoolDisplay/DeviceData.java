/*
 * Samples a set of devices periodically and raises an alarm when a device's spread of readings
 * drifts far from its first measured spread. run resolves the names to devices and starts a DaqJob
 * whose callback, reading, fills one slot per device in a circular buffer of nSamples slots. Once
 * as many readings as there are devices have arrived for a slot, calculateData recomputes each
 * device's standard deviation and makeAlarm notifies the frame. getReading and getReadings format
 * stored values for display, and reset restarts the baseline.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DeviceData extends Thread implements ReadingCallback {

	/**
	 * Maps a device name to its row in data and in the per-device deviation arrays.
	 */
	Hashtable<String, Integer> indexTable       = new Hashtable<String, Integer>();        
	/**
	 * Devices currently alarmed, each with the slot index at which its alarm was shown.
	 */
	Hashtable<String, Integer> inAlarm          = new Hashtable<String, Integer>();        
	/**
	 * data[device][slot] holds each device's value for each of the nSamples slots.
	 */
	double data[][];
	double sDev[];
	double prevSD[];
	double firstSD[];
	/**
	 * Static, so the threshold chosen by the most recent constructor applies to every instance.
	 */
	static double DERROR = 8.0;
	int dataIndex   = 0;
	int count       = 0; 
	int ignoreCount = 0; 
	DecimalFormat format;
	FieldPosition status = new FieldPosition(1);
	DaqJob job;
	DaqUser user;
	String names[];
	String frontend;
	ECoolDisplayFrame frame;
	int sampleCount = 0;
	boolean statusBar = false;
	int increase;
	boolean addDevices = true;
	int milliseconds = 5000;
	int nSamples = 20;

	
	public DeviceData(ECoolDisplayFrame frame, DaqUser user, String[] names, String frontend, int milliseconds, int nSamples, boolean status){
		this.frame = frame;
		this.user = user;
		this.names = names;
		this.frontend = frontend;
		this.milliseconds = milliseconds;
		this.nSamples = nSamples;
		this.statusBar = status;

		if( names[0].indexOf("QPS1") != -1) DERROR = 15.0; 
		else DERROR = 8.0;
	}

	public void run() { 
		// nSamples must be at least 1. With 20 samples each completed slot moves the bar 5%;
		// integer division gives 30 samples 3% steps, topping out at 87%.
		if(statusBar) {
			ECoolDisplayFrame.bar = 0;
			// we want the progress bar to increase by 100/nSamples each time a sample is collected
			increase = 100 / nSamples;
		}
		data  = new double[names.length][nSamples];
		sDev  = new double[names.length];
		prevSD  = new double[names.length];
		firstSD = new double[names.length];
		// -1 marks a baseline deviation not yet taken.
		for(int x = 0; x < firstSD.length; x++) firstSD[x] = -1.0;


		DaqJobControl control      = new DaqJobControl();
		AcceleratorSource source   = new AcceleratorSource();
		DelegatingCallbackDisposition callback = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem list = new AcceleratorDevicesItem();

		Preferences prefs = Preferences.userNodeForPackage(this.getClass() );
		byte []buffer = prefs.getByteArray(frontend, null);
		StringBuffer out = new StringBuffer();
		Vector devices = new Vector();
		// While addDevices is set the stored preference is ignored and the names are resolved
		// afresh.
		if(addDevices)buffer = null;

		// load devices found in key in preferences
		if(buffer != null && buffer.length > 0 ){ 
			String str = new String(buffer);

			int start = 0;
			int end = 0;
			int index = 0;
			String temp = null;
			// The stored string is device indexes each followed by '-', such as "1234-5678-".
			while(start < str.length()){
				end = str.indexOf('-', start);
				temp = str.substring(start,end);
				devices.addElement( new Integer( temp));
				start = end + 1;
			}
			// else load devices found in properties file and create key and store in preferences
		} else {                
			for(int j = 0; j < names.length; j++){ 
				try{
					Device device = Device.getDevice(names[j]);
					out.append(device.index+"-");
					indexTable.put(names[j], new Integer(j));
					devices.addElement(new Integer(device.index));
				}catch(Exception ex) { ex.printStackTrace(); }
			}
		}
		out.setLength(0);

		// add devices to list
		for(int k = 0; k < devices.size(); k++){
			try{ 
				Device device = Device.getDevice(((Integer)devices.elementAt(k)).intValue());
				list.addDevice( new AcceleratorDevice(device.name,12,device.getDefLength(Property.Constants.PRREAD),0));
				// Row k is tied to names[k], so the device at position k of devices is expected to
				// be the one named names[k].
				indexTable.put(names[k], new Integer(k));
			}catch(Exception ex) { ex.printStackTrace();}
		}

		// if devices found in properties file store in preferences
		if(buffer == null) 
			prefs.putByteArray(frontend, new String(out.toString()).getBytes());

		// Readings are requested every milliseconds ms.
		DeltaTimeEvent timer =  new DeltaTimeEvent(milliseconds);

		job = new DaqJob(source, callback, list, timer, user, control);

		try{
			job.start(); 
			System.out.println("job start");
		}catch(Exception ex){ ex.printStackTrace(); }
	} //end of run

	public void stopJob(){
		if(job != null)
			try{
				job.stop();
				System.out.println("job stop");
			}catch(Exception ex){ ex.printStackTrace(); }
	}


	/**
	 * Returns the value from the last completed slot, or the name itself until a first slot has
	 * been completed.
	 */
	public String getReading(String deviceName){

		// the run method may not have executed yet, return name until it does before 
		// executing rest of method
		if(sampleCount == 0) return deviceName;

		if(deviceName == null) return deviceName;

		Integer indexObject = indexTable.get(deviceName);

		if(indexObject == null) return new String(deviceName+" Not Found");

		// convert object to primative int
		int index = indexObject.intValue();

		// dataIndex wraps to 0 after the last sample slot is filled
		double val = data[index][(dataIndex == 0 ? nSamples : dataIndex) - 1];

		format = new DecimalFormat("####0.####");
		StringBuffer out = new StringBuffer(0);
		format.format(val,out,status);

		return out.toString();
	}

	/**
	 * sample is a 1-based slot number, with 0 meaning the last slot. Returns HTML giving that
	 * slot's value, the slot before it, and the current, previous and first standard deviations.
	 */
	public String getReadings(String deviceName, int sample){

		if(sampleCount == 0) return deviceName;

		if(deviceName == null) return deviceName;

		Integer indexObject = indexTable.get(deviceName);

		if(indexObject == null) return new String(deviceName+" Not Found");

		// convert object to primative int
		int index = indexObject.intValue();

		StringBuffer out = new StringBuffer();
		double val = 0;
		if(sample == 0)
			val = data[index][nSamples - 1];
		else val = data[index][sample - 1] ;

		format = new DecimalFormat("####0.#####");
		StringBuffer out1 = new StringBuffer(0);
		format.format(val,out1,status);

		String last = out1.toString();

		val = 0;
		// The previous slot wraps: sample 1 reads index nSamples - 1, sample 0 reads nSamples - 2,
		// and sample 5 reads index 3.
		if(sample != 0 && sample != 1)
			val = data[index][sample - 2] ;
		else
			val = data[index][nSamples -2 + sample];

		StringBuffer out2 = new StringBuffer(0);
		format.format(val,out2,status);

		String prev = out2.toString();

		String currentDev = formatDouble(sDev[index]);
		String prevDev    = formatDouble(prevSD[index]);
		// A first deviation not yet taken shows as -1.
		String firstDev   = formatDouble( firstSD[index]);


		out.append("<FONT FACE=\"Courier New\" COLOR=white>last  reading = ");        
		out.append("<FONT FACE=\"Courier New Bold\" COLOR=#88FF88>"+last);
		out.append("</FONT><BR><FONT FACE=\"Courier New\" COLOR=white>prev reading = ");        
		out.append("<FONT FACE=\"Courier New Bold\" COLOR=yellow>"+prev);
		out.append("</FONT><BR><FONT FACE=\"Courier New\" COLOR=white>last  &#963; = ");        
		out.append("<FONT FACE=\"Courier New Bold\" COLOR=#AAAA88>"+currentDev);
		out.append("</FONT><BR><FONT FACE=\"Courier New\" COLOR=white>prev &#963; = ");        
		out.append("<FONT FACE=\"Courier New Bold\" COLOR=#AAAAFF>"+prevDev);
		out.append("</FONT><BR><FONT FACE=\"Courier New\" COLOR=white>frst &#963; = ");        
		out.append("<FONT FACE=\"Courier New Bold\" COLOR=#FFAAAA>"+firstDev);
		out.append("</FONT>");

		return out.toString();

	}
	/**
	 * Makes getReading return names again and lets calculateData take a new baseline; stored
	 * values stay.
	 */
	void reset(){
		sampleCount = 0;
		for(int m = 0; m < firstSD.length ; m++) firstSD[m] = -1;
		dataIndex = 0;
	}

	/**
	 * Callback for each reading. A slot counts as complete when count reaches the number of
	 * devices, which relies on each device reporting once per period.
	 */
	public void reading(WhatDaq daq, int refId, int status, Date timestamp, CollectionContext ctx, double value) {

		//if  not a status success then get error text and display 
		if (status != 0) {
			try {
				// these statuses are ignored and the reading is dropped
				if( (status == -12999) || (status == -15559) || (status == -13255)) return;
				// Other error statuses show a dialog, and the reading still goes on to be recorded
				// below.
				AcnetError acnetError = AcnetError.getInstance(status);
				String errorText = acnetError.getVerboseText();
				JOptionPane pane = getNarrowOptionPane(50);
				pane.setMessage(daq.getDeviceName()+" "+errorText);
				pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
				JDialog dialog = pane.createDialog(null, "Error"+status);
				dialog.setVisible(true);
			}catch(Exception e){ e.printStackTrace(); }
		}

		// The first nine readings after construction are discarded.
		if(++ignoreCount < 10) return;

		int index = indexTable.get(daq.getDeviceName()).intValue();
		data[index][dataIndex] = value;
		if(++count == data.length){
			// sampleCount counts completed slots up to nSamples, so until the buffer has wrapped
			// once the statistics cover only the filled slots.
			if(++sampleCount > nSamples) sampleCount = nSamples;
			calculateData(sampleCount);
			if(statusBar){
				if(sampleCount == nSamples){
					frame.getWidget("Status").setText("Monitoring devices.");
					// With nSamples 20, finishing slot 7 sets the bar to 35%.
					frame.setProgressBar(dataIndex * increase); // equivalent to dataIndex * 100/nSamples
				}else {
					frame.getWidget("Status").setText("Monitoring disabled!  Collecting new data. "+(dataIndex * increase)+"%");
					frame.setProgressBar(dataIndex * increase); // equivalent to dataIndex * 100/nSamples 
				}
			}

			count = 0;
			// dataIndex advances only after the slot is complete and the statistics are done.
			if(++dataIndex == nSamples) dataIndex = 0;			
		} 
	}

	/**
	 * Uses the mean of absolute values and the population standard deviation over slots 0 to
	 * samples - 1. A device whose values are all zero, or whose deviation is zero, keeps its
	 * previous figures.
	 */
	void calculateData(int samples){

		for(int m = 0; m < data.length; m++){
			// calculate average
			double avg = 0.0;
			for(int n = 0; n < samples; n++) avg+= Math.abs(data[m][n]);
			if(avg == 0) continue;
			avg = avg / samples;

			double diff = 0.0;
			for(int n = 0; n < samples; n++) diff+= Math.pow(Math.abs(data[m][n]) - avg,2);

			double stdDev = Math.sqrt(Math.abs(diff/samples));

			if(stdDev == 0) continue;

			// Baseline and alarm checks run only on a full window.
			if(samples == nSamples){
				if(sDev[m] == 0) sDev[m] = stdDev;
				if(firstSD[m] == -1 && stdDev > 1.0e-08 ) firstSD[m] = stdDev;
				// While firstSD is still -1 the ratio is negative, so no alarm fires; with a first
				// deviation of 0.01 and DERROR 8, an alarm needs a deviation above 0.09.
				if(Math.abs(stdDev - firstSD[m]) / firstSD[m] > DERROR) //15.0 for QPS else  8.0
					makeAlarm( names[m], firstSD[m], stdDev);
			}
			// prevSD keeps the figure from the previous calculation.
			prevSD[m] = sDev[m];
			sDev[m] = stdDev;
		}
	}


	String formatDouble(double val){
		StringBuffer out = new StringBuffer(0);
		// Up to seven decimals, so 0.000012345678 shows as "0.0000123".
		format = new DecimalFormat("#0.#######");
		format.format(val,out,status);
		return out.toString();
	}


	/**
	 * Shows an alarm only for a device not already held in inAlarm. If shown at slot 12, later
	 * exceedances up to slot 19 are ignored; the first exceedance after dataIndex wraps below 12
	 * clears the entry, and the next one shows again.
	 */
	void makeAlarm(String devName, double first, double current){

		if(inAlarm.get(devName) == null ){
			inAlarm.put(devName,new Integer(dataIndex));
			frame.messagePanel.showAlarm(devName, formatDouble(first),formatDouble(current));
			if(frame.enablePlots) frame.plotData(devName);

		}
		else  if(inAlarm.get(devName).intValue() > dataIndex){
			inAlarm.remove(devName);
		}               

	}

	/**
	 * Returns an option pane that wraps long message strings at the given number of characters,
	 * since JOptionPane breaks them at getMaxCharactersPerLineCount.
	 */
	public static JOptionPane getNarrowOptionPane(int maxCharactersPerLineCount) {
		class NarrowOptionPane extends JOptionPane {

			private static final long serialVersionUID = 1L;

			int maxCharactersPerLineCount;

			NarrowOptionPane(int maxCharactersPerLineCount){
				this.maxCharactersPerLineCount = maxCharactersPerLineCount;
			}
			public int getMaxCharactersPerLineCount() {
				return maxCharactersPerLineCount;
			}
		}

		return new NarrowOptionPane(maxCharactersPerLineCount);
	}


}
