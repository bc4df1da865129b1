/*
 * Collects snapshot data for the three devices in calcDevices, each with its own collect rate and
 * interval, and triggers collection on a configurable clock event. When all three have fresh,
 * error-free data, it runs BucketCalculations and updates a value display frame and a plot frame.
 * The constructor sets up, in order, the shared variables, the snapshot device list, observer
 * registration for the reset and reading events, the windows, and then acquisition. update allows
 * at most one refresh per reset cycle and stops reading once more than 20 refreshes have run.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.DeviceSnapShot;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotDeviceList;

//Class supporting the debugging of SnapShot data
public class BucketCalcSnapMain implements DataEventObserver
{
	//Constant data
	private static final int NUMBER_OF_UPDATES = 20;

	//Initialize variables
	private int eventTime;
	private int updateCount;
	private int eventCount;
	private boolean lock;
	private int bstrResetEvent = 0x12;
	/**
	 * collectRate and collectInterval pair by index with calcDevices, so all three arrays must
	 * keep the same length and order.
	 */
	private int[] collectRate = {32, 32, 30};
	private int[] collectInterval = {50, 50, 54};
	private String[] calcDevices = {"B:RFSUM", "B:CHG0", "B:BLM181"};
	
	//Program variables
	private BucketCalcsDisplayFrame display;
	private BucketPlotFrame plot;
	private DataEvent resetEvent;
	private DataEvent readingEvent;
	private EventDataItem eventItem;
	private SnapShotDeviceList snapShotList;
	private DeviceSnapShot snapShotReadings;
	private SnapShotData[] snapShotData;
	private SnapShotDevice[] device;

	public BucketCalcSnapMain()
	{
		//Initialize some variables
		BucketCalcsVariables.initTheVariables();
		eventTime = BucketCalcsVariables.getEventTime();
		System.out.println("The current event value is: 0x" + Integer.toHexString(eventTime));
		readingEvent = new ClockEvent(eventTime, true, 0L);
		resetEvent = new ClockEvent(bstrResetEvent);
		updateCount = 1;
		eventCount = 0;
		lock = false;
		
		//Allocate data structures
		snapShotData = new SnapShotData[calcDevices.length];
		device = new SnapShotDevice[calcDevices.length];
		
		//Initialize data structures and start the program running
		initDAQReading();
		initObserverEvent();
		displayWindows();
		startReading();
	}
	
	//Initialize connection to DAQ and set up devices for reading
	private void initDAQReading()
	{
		snapShotList = new SnapShotDeviceList();
		for(int i = 0; i < calcDevices.length; i = i + 1)
			snapShotList.putDevice(calcDevices[i], collectRate[i], collectInterval[i]);
	}
	
	private void initObserverEvent() 
	{
		eventItem = new EventDataItem();
		eventItem.add((ClockEvent) resetEvent, this);
		eventItem.add((ClockEvent) readingEvent, this);
	}
	
	private void displayWindows()
	{
		display = new BucketCalcsDisplayFrame("Snap");
		display.setVisible(true);
		plot = new BucketPlotFrame("Snap");
		plot.setVisible(true);
	}

	private void updateWindows() 
	{
		// Each device ORs in 1 when it has no new snapshot or reports an error, so status stays 0
		// only if all three returned good data.
		int status = 0;
		for(int i = 0; i < calcDevices.length; i = i + 1)
		{
			device[i] = snapShotList.getDevice(calcDevices[i]);
			if(device[i].hasNewSnapShotData())
			{
				// Printed once for each device that has new data, so a single refresh attempt can
				// print up to three lines.
				System.out.println("Process SnapShot data  " + updateCount);
				int snapShotError;
				if((snapShotError = device[i].getSnapShotError()) == 0)
				{
					snapShotData[i] = DataUtilities.fixUpData(calcDevices[i], device[i].getSnapShotData());
					status |= 0;
				}
				else
				{
					// Only negative codes are turned into ACNET error text, and the raw code is
					// printed if that lookup throws; positive codes are counted as failures but
					// print nothing.
					if(snapShotError < 0)
					{
						try {
							String acnetErrorMessage = AcnetError.errorCodeToText(snapShotError);
							System.out.println(" SnapShot data ACNET Error " + snapShotError + ": " + acnetErrorMessage);
						}
						catch(Exception e)
						{
							System.out.println(" SnapShot data error code: " + snapShotError);
						}
					}
					status |= 1;
				}
			}
			else
				status |= 1;
		}
		// If any device failed, the display and plot keep their previous values until a complete
		// set of three arrives.
		if(status == 0)
		{
			//Calculate bucket values and update display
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
					DataUtilities.extractOscillations(device[1].getSnapShotData(), device[2].getSnapShotData()));
			plot.updateBucketPanel(BucketCalculations.get_bucketDevice(0), BucketCalculations.get_bucketDevice(5), 
					BucketCalculations.get_bucketDevice(6), BucketCalculations.get_bucketDevice(7), BucketCalculations.get_bucketDevice(8));
		}
	}
	
	public void startReading()
	{
		// Builds a fresh DeviceSnapShot on every call, with no check for an existing one.
		snapShotReadings = new DeviceSnapShot(snapShotList, (ClockEvent)readingEvent);
		snapShotReadings.startDaq();
		if(eventItem != null)
			eventItem.startObserving(new AcceleratorSource(), 0L);
	}
	
	public void stopReading() 
	{
		if(eventItem != null)
			eventItem.stopObserving();
		if(snapShotReadings != null)
		{
			snapShotReadings.stopDaq();
			snapShotReadings = null;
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
            // Because updateCount starts at 1, it reaches 21 after the twentieth refresh, so the
            // next reset event stops reading.
            if(updateCount > NUMBER_OF_UPDATES)
            	stopReading();
            if(eventCount != 0)
            	eventCount = 0;
            return;
        }

        // Set only during handling of a reading event; any reading event that arrives then is
        // dropped.
        if(lock)
                return;
        
        if(dataEvent.equals(readingEvent))
        {
            lock = true;
    		// Only the first reading event after each reset refreshes the windows, while later
    		// ones in the same cycle only raise eventCount.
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
