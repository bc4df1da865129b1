/*
 * Reads the three IRM array devices listed in calcDevices on a configurable clock event, converts
 * each reading into SnapShotData, runs BucketCalculations on the three, and shows the results in a
 * value display frame and a plot frame. The constructor wires things up in a fixed order: first
 * the shared variables and DataUtilities settings, then the device list, then observer
 * registration for the reset and reading events, then the windows, and last the start of data
 * acquisition. After that, update drives all the work. Each reset event opens a new cycle, and
 * only the first reading event of a cycle refreshes the windows, until the update limit stops
 * reading.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

import java.awt.Point;

//Class supporting debugging of the IRM display
public class BucketCalcIRMMain implements DataEventObserver
{
	//Constant data
	private static final int NUMBER_OF_UPDATES = 65000;
	
	//Initialize variables
	private int eventTime;
	/**
	 * Starts at 1 and goes up by one per window refresh, so it is the number of refreshes plus
	 * one; it is checked against NUMBER_OF_UPDATES on each reset event.
	 */
	private int updateCount;
	/**
	 * Counts the reading events seen since the last reset event; a refresh happens only while it
	 * is zero.
	 */
	private int eventCount;
	/**
	 * Set while update handles a reading event, so any reading event that arrives during that
	 * handling is dropped.
	 */
	private boolean lock;
	private int bstrResetEvent = 0x12;
	private String[] calcDevices = {"B:IRMRFS[0:511]", "B:IRMCHG[0:511]", "B:IRMPDD[0:511]"};

	//Program variables
	private BucketCalcsDisplayFrame display;
	private BucketPlotFrame plot;
	private DataEvent readingEvent;
	private DataEvent resetEvent;
	private EventDataItem eventItem;
	private ControlsDeviceList controlsList;
	private DeviceReadings deviceReadings;
	private SnapShotData[] snapShotData;
	private ControlsDevice[] device;

	public BucketCalcIRMMain()
	{
		//Initialize some variables
		BucketCalcsVariables.initTheVariables();
		eventTime = BucketCalcsVariables.getEventTime();
		System.out.println("The current event value is: 0x" + Integer.toHexString(eventTime));
		// DataUtilities keeps these settings statically for the later fixUpIRMData calls, so they
		// must be set before any reading arrives.
		DataUtilities.setDataUtilities(false, false, false, 512, 80.0);
		readingEvent = new ClockEvent(eventTime, true, 0L);
		resetEvent = new ClockEvent(bstrResetEvent);
		updateCount = 1;
		eventCount = 0;
		lock = false;
			
		//Allocate data structures
		snapShotData = new SnapShotData[calcDevices.length];
		device = new ControlsDevice[calcDevices.length];
		
		//Initialize data structures and start the program running
		initDAQReading();
		initObserverEvent();
		displayWindows();
		startReading();
	}
	
	//Initialize connection to DAQ and set up devices for reading
	private void initDAQReading()
	{
		controlsList = new ControlsDeviceList();
		for(int i = 0; i < calcDevices.length; i = i + 1)
			controlsList.putDevice(calcDevices[i]);
	}
	
	private void initObserverEvent() 
	{
		eventItem = new EventDataItem();
		eventItem.add((ClockEvent) resetEvent, this);
		eventItem.add((ClockEvent) readingEvent, this);
	}
	
	private void displayWindows()
	{
		display = new BucketCalcsDisplayFrame("IRM");
		Point location = display.getLocation();
		display.setVisible(true);
		plot = new BucketPlotFrame("IRM");
		// Puts the plot 210 pixels to the right of the display frame, at the same height.
		plot.setLocation(location.x + 210, location.y);
		plot.setVisible(true);
	}
	
	private void updateWindows() 
	{
		// Each device ORs in 1 when it has no new reading or reports an error, so status stays 0
		// only if all three devices delivered good data for readingEvent.
		int status = 0;
		for(int i = 0; i < calcDevices.length; i = i + 1)
		{
			device[i] = controlsList.getDevice(calcDevices[i]);
			if(device[i].hasNewDeviceReading(readingEvent))
			{
				int deviceReadError;
				if((deviceReadError = device[i].getDeviceReadError(readingEvent)) == 0)
				{
					String deviceName = device[i].getDeviceName();
					snapShotData[i] = DataUtilities.fixUpIRMData(deviceName, device[i].getDeviceTimeStamp(readingEvent), (double[])device[i].getDeviceReading(readingEvent));
					status |= 0;
				}
				else
				{
					// Only negative codes are turned into ACNET error text, and the raw code is
					// printed if that lookup throws; positive codes are counted as failures but
					// print nothing.
					if(deviceReadError < 0)
					{
						try {
							String acnetErrorMessage = AcnetError.errorCodeToText(deviceReadError);
							System.out.println(" DeviceReading data ACNET Error " + deviceReadError + ": " + acnetErrorMessage);
						}
						catch(Exception e)
						{
							System.out.println(" DeviceReading data error code: " + deviceReadError);
						}
					}
					status |= 1;
				}
			}
			else
				status |= 1;
		}
		// If any device failed, the windows keep their previous values, and the older snapShotData
		// entries stay unused until a complete set arrives.
		if(status == 0)
		{
			//Calculate the bucket values and update the display
			BucketCalculations.calcBucketDevices(snapShotData[0], snapShotData[1], snapShotData[2]);
			display.put_boochrge(BucketCalculations.get_boochrge());
			display.put_bunch8gv(BucketCalculations.get_bunch8gv());
			display.put_lgemt8gv(BucketCalculations.get_lgemt8gv());
			display.put_bunchrot(BucketCalculations.get_bunchrot());
			display.put_lgemtrot(BucketCalculations.get_lgemtrot());
			display.put_bunchvar(BucketCalculations.get_bunchvar());
			display.put_lgemtvar(BucketCalculations.get_lgemtvar());
			
			//Publish the RF device values on the correct plot
			plot.updateRFPanel(BucketCalculations.get_bucketDevice(0), BucketCalculations.get_bucketDevice(1), 
					BucketCalculations.get_bucketDevice(2), BucketCalculations.get_bucketDevice(3), BucketCalculations.get_bucketDevice(4), 
					DataUtilities.extractOscillations((double[])device[1].getDeviceReading(readingEvent), (double[])device[2].getDeviceReading(readingEvent)));
			plot.updateBucketPanel(BucketCalculations.get_bucketDevice(0), BucketCalculations.get_bucketDevice(5), 
					BucketCalculations.get_bucketDevice(6), BucketCalculations.get_bucketDevice(7), BucketCalculations.get_bucketDevice(8));
		}
	}
	
	public void startReading()
	{
		// Reuses an existing DeviceReadings; a new one is built only after stopReading has set the
		// field back to null.
		if(deviceReadings == null)
		{
			deviceReadings = new DeviceReadings(controlsList, readingEvent);
			deviceReadings.startDaq();
		}
		if(eventItem != null)
			eventItem.startObserving(new AcceleratorSource(), 0L);
	}
	
	public void stopReading() 
	{
		if(eventItem != null)
			eventItem.stopObserving();
		if(deviceReadings != null)
		{
			deviceReadings.stopDaq();
			deviceReadings = null;
		}
        try 
        {
			// Blocks the calling thread for 1.5 s after stopping; an interrupt just ends the wait
			// early.
			Thread.sleep(1500);
		} 
        catch (InterruptedException ie) 
        {
		}
	}
	
	@Override
	public void update(DataEvent dataEvent, DataEvent arg1) 
	{
        if(dataEvent.equals(resetEvent))
        {
            // Because updateCount starts at 1, the limit is passed once 65000 refreshes are done:
            // after refresh 65000 it reads 65001, so the next reset event stops reading.
            if(updateCount > NUMBER_OF_UPDATES)
            	stopReading();
            if(eventCount != 0)
            	eventCount = 0;
            return;
        }

        if(lock)
                return;
        
        if(dataEvent.equals(readingEvent))
        {
            lock = true;
    		// Only the first reading event after a reset refreshes; later ones in the same cycle
    		// only raise eventCount. Before any reset arrives, eventCount is 0, so the very first
    		// reading event also refreshes.
    		if(eventCount == 0)
            {
    			updateWindows();
                updateCount = updateCount + 1;
            }
            eventCount = eventCount + 1;
    		lock = false;
       }
	}

}
