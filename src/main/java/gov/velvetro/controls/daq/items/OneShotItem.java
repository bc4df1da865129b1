package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.OneShotItemUpdateInterface;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * One instance serves two sides: on the engine side the inner disposition fills its setting and
 * status fields and the whole item is pushed through the RMI callback; on the client side
 * objectCallback copies from that received item. Transient fields are not carried across.
 */
public class OneShotItem extends ObjectItem
		implements 	Serializable, 
					ObjectCallbackInterface, 
					DataEventObserver,
					SettingCompleteCallback,
					DaqJobCompleting,
					ObjectRMIObject, 
					Property.Constants {

	private static final long serialVersionUID = 1L;

	private static transient boolean classBugs = false;
	
	/**
	 * Process-wide counters shared by all instances, shown by reportStatistics and zeroed by
	 * clearStatistics.
	 */
	private static transient int numBegin = 0;
	private static transient int numEnd = 0;
	private static transient int numException = 0;
	private static transient int numItem = 0;
	private static transient int numObjectCallback = 0;
	private static transient int numProcessRequest = 0;
	private static transient int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	
	
	/**
	 * Cached by getOneShotItemUser and used for settings made through setValue.
	 */
	private static transient DaqUser daqUser = null;
	
	/**
	 * This class does a one shot collection of a device. When the collection is
	 * complete, {@link #objectCallback objectCallback} is called.
	 */


	/**
	 * The acnet device name for this item.
	 */
	private String deviceName;

	/**
	 * The Pab reading, 0.0 if not yet collected.
	 */
	private double deviceSetting = 0.0;

	/**
	 * The Pab error, 0 if not yet collected.
	 */
	private int deviceSettingError = 0;
	
	/**
	 * The exception from the most recent failed job start, null if none.
	 */
	private Exception collectionException = null;
	
	/**
	 * The status object at collection time. null if nothing is collected.
	 */
	private BasicStatus deviceStatus = null;
	
	/**
	 * The status scaling for this collection. null if nothing is collected.
	 */
	private BasicStatusScaling deviceStatusScaling = null;
	
	/**
	 * The device status error. 0 if not collected yet.
	 */
	private int deviceStatusError = 0;

	/**
	 * true if the device has a setting (PRSET property).
	 */
	private boolean hasSetting = false;
	
	/**
	 * true if the device has a basic status (PRBSTS property).
	 */
	private boolean hasBasicStatus = false;
		
	/**
	 * true until the first collection comes in.
	 */
	private transient boolean firstCollection = true;

	/**
	 * true if the last collection had an error
	 */
	private transient boolean troubled = true;

	/**
	 * true if the setting was changed in the last collection
	 */
	private transient boolean changedSetting = false;
	
	/**
	 * true if the status was changed in the last collection
	 */
	private transient boolean changedStatus = false;
	
	/**
	 * The date-time stamp for the last collection.
	 */
	private transient Date lastCollectionTime = null;
	
	/**
	 * The event used for the callback update of the user interface.
	 */
	private transient DataEvent callbackEvent = null;

	/**
	 * True if data is available.
	 */
	private transient boolean dataReady = false;

	/**
	 * The source for the data collection.
	 */
	private transient DataSource dataSource;
	
	/**
	 * The trigger event for the data collection
	 */
	private transient DataEvent dataEvent;

	/**
	 * The update interface for this item. It will be called when a collection
	 * completes.
	 */
	private transient OneShotItemUpdateInterface updateInterface = null;

	/**
	 * The job for the client callback, reporting after the collection is
	 * complete. Available after begin() is called.
	 */
	private transient DaqJob clientJob = null;

	/**
	 * The job for the engine callback, reporting when the acquire is completed.
	 */
	private transient DaqJob engineJob = null;

	/**
	 * The callback for the engine callback for process request already
	 * reported.
	 */
	private transient ObjectRMI callback = null;

	/**
	 * The error reported from a setting operation.
	 */
	private transient int settingError = 0;
	
	/**
	 * true if we have registered as a job completing observer.
	 */
	private transient boolean jobCompletingObserver = false;
	
	/**
	 * The number of callbacks currently queued for update. Used to defer returning from the
	 * jobCompletingObserver until all updates are complete.
	 */
	private transient volatile int callbacksQueued = 0;
	
	/**
	 * The object scheduler for the collections. Used to send repetitive collection complete
	 * and collection complete messages to the scheduler state machine.
	 */
	private transient ObjectScheduler objectScheduler = null;


	/**
	 * Constructor uses defaults for dataSource and trigger
	 * @param deviceName - the device for the collections
	 */
	public OneShotItem(String deviceName){
		// Null source and trigger select AcceleratorSource and OnceImmediateEvent, so this form
		// returns only after the first read job has completed.
		this(deviceName,null,null);
	}

	/**
	 * DeviceItem constructor just calls begin.
	 */
	public OneShotItem(String deviceName, DataSource source, DataEvent trigger) {
		super(3);
		numItem++;
		// The name is normalised before any lookup, e.g. "x;y" becomes "X:Y".
		this.deviceName = deviceName.toUpperCase().replace(';', ':');
		this.dataSource = source;
		if (dataSource == null) {
			dataSource = new AcceleratorSource();
		}
		this.dataEvent = trigger;
		if (dataEvent == null) {
			dataEvent = new OnceImmediateEvent();
		}
		// Kept separate from dataEvent; observers are added to it in objectCallback and counted
		// down in update().
		callbackEvent = new OnceImmediateEvent();
		begin();
	}

	/**
	 * The begin() method starts a collection to get the device/property. When
	 * the collection is complete, {@link #objectCallback objectCallback} is
	 * called.
	 */
	public void begin() {
		numBegin++;
		try {
			// initialize class fields for this device
			Device device = Device.getDevice(deviceName);
			// These flags decide which properties processRequest asks for; a device with neither
			// gets an empty request list.
			hasSetting = device.hasProperty(PRSET);
			hasBasicStatus = device.hasProperty(PRBSTS);
			if (classBugs) {
				System.out.println("device " + deviceName + " has PRSET "
						+ hasSetting);
				System.out.println("device " + deviceName + " has PRBSTS "
						+ hasBasicStatus);
			}
			
			// stop any old job
			if (clientJob != null) {
				// The old client job is stopped so two jobs never deliver into the same item.
				clientJob.stop();
			}

			// set the job control for the DAQ job
			DaqJobControl initialControl = new DaqJobControl(
					null, 	// subsystemBegin
					null, 	// subsystemEnd
					null, 	// fENodeBegin
					true); 	// localJob
			
			// start a new job
			clientJob = new DaqJob(dataSource,
					new DelegatingCallbackDisposition(), this, dataEvent,
					DaqUser.get(), initialControl);
			clientJob.start();

			// if it is a job has an OnceImmediateEvent it will have stopped before
			// the object returns
			if (dataEvent instanceof OnceImmediateEvent) {
				// Only the immediate one-shot trigger is waited for; with any other trigger
				// begin() returns while the job keeps calling objectCallback.
				clientJob.waitForCompletion();
			}
		} catch (Exception e) {
			// client job creation failed
			numException++;
			// A stored exception keeps troubled true in every later objectCallback on this object;
			// only processRequest clears it.
			collectionException = e;
			System.out.println(this.toString() + ", jobStart: " + e);
			e.printStackTrace();
			
			// call objectCallback so update gets the report.
			objectCallback(null);
		}
	}

	/**
	 * The stop method will stop a collection already in progress due to a
	 * begin(). This can be called from within {@link #objectCallback
	 * objectCallback} to stop repetitive collection.
	 */
	public void end() {
		numEnd++;
		
		try {
			// stop any job current on this item
			if (clientJob != null) {
				clientJob.stop();
			}
			// Nulled so a later begin() does not stop this job a second time.
			clientJob = null;
			dataReady = false;
			// The item reads as not ready and troubled until the next callback arrives.
			troubled = true;
		} 
		catch (Exception e) {
			System.out.println(this.toString() + ", jobStop: " + e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Called by a scheduler to create an AcceleratorDevicesItem and run a job. This
	 * AcceleratorDevicesItem is run with a OneShotItemDisposition as the 
	 * disposition, which saves the setting and the basic status of the collection.
	 * </p><p>
	 * When the collection completes, the saved item is passed to the callback
	 * and the scheduler is advanced.
	 */
	public void processRequest(ObjectScheduler objectScheduler, ObjectRMI callback) {
		++numProcessRequest;
		// The scheduler and callback are kept for the inner disposition, which pushes the result
		// and advances the scheduler.
		this.objectScheduler = objectScheduler;
		this.callback = callback;
		// Cleared first so that a successful run on this item reports no exception.
		collectionException = null;
		try {
			// stop any old job
			if (engineJob != null) {
				engineJob.stop();
			}

			// set the job control for the DAQ job
			DaqJobControl initialControl = new DaqJobControl(
						null, 	// subsystemBegin
						null, 	// subsystemEnd
						null, 	// fENodeBegin
						false); 	// localJob
			
			AcceleratorDevicesItem adItem = new AcceleratorDevicesItem();
			adItem.setUseDefaultLength(false);
			// Only properties found by begin() are requested; trigger event and ndev are 0 for
			// both.
			if (hasSetting) {
				adItem.addDevice(new AcceleratorDevice(deviceName,
						PRSET.asInt(), 
						0, // trigger event 
						0)); // trigger ndev
			}
			if (hasBasicStatus) {
				adItem.addDevice(new AcceleratorDevice(deviceName, 
						PRBSTS.asInt(), 
						0, // trigger event 
						0)); // trigger ndev
			}
			
			// start a new job
			engineJob = new DaqJob(objectScheduler.getSource(), 
					new OneShotItemDisposition(this,classBugs), 
					adItem,
					objectScheduler.getEvent(),
					DaqUser.get(), 
					initialControl);
			engineJob.setLocalJob();
			// Does not wait; the disposition delivers the result when the collection completes.
			engineJob.start();
		} 
		catch (Exception e) {
			// engine job start failed
			numException++;
			// The failure is recorded and logged, then null is pushed to the callback, as begin()
			// does on a failed start, and the scheduler is advanced.
			collectionException = e;
			System.out.println(this.toString() + ", jobStart: " + e);
			e.printStackTrace();
			new OneShotItemDisposition(null, classBugs).receiveDataComplete();
		}
	}

	
	/**
	 * The cancelRequest method is called when the scheduler wishes to stop the
	 * collection in progress. 
	 */
	public boolean cancelRequest(boolean isRepetitive, int returnCode) {
		try {
			if (engineJob != null)
				engineJob.stop();
		} catch (Exception e) {
			System.out.println(this.toString() + ", jobStop: " + e);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.datasource.ObjectCallbackInterface#objectCallback(java.lang.Object)
	 */
	public void objectCallback(Object object) {
		++numObjectCallback;
		if (classBugs)
			System.out.println("Client callback " + object);
		// A null object still counts as a delivery: dataReady is set and firstCollection is
		// cleared, but the old values stay.
		dataReady = true;
		
		if (object == null) {
			troubled = true;
		} 
		else {
			OneShotItem s = (OneShotItem) object;
			if (hasSetting && classBugs) {
				System.out.println("my reading " + deviceSetting	+ ", his reading " + s.deviceSetting);
			}
			// The first collection is always reported as changed, even when the values equal the
			// defaults.
			if (!firstCollection && deviceSetting == s.deviceSetting && deviceSettingError == s.deviceSettingError) {
				changedSetting = false;
			} 
			else {
				deviceSetting = s.deviceSetting;
				deviceSettingError = s.deviceSettingError;
				changedSetting = true;
			}

			if (hasBasicStatus && classBugs && (deviceStatus != null) && (s.deviceStatus != null)) {
				System.out.println("my status " + deviceStatus.getRawInt() + ", his status " + s.deviceStatus.getRawInt());
			}
			// Integer.MAX_VALUE marks an absent status, so two absent statuses compare equal.
			// Absent versus present counts as a change unless the raw status itself is MAX_VALUE.
			int myRawStatus = Integer.MAX_VALUE;
			int hisRawStatus = Integer.MAX_VALUE;
			if (deviceStatus != null) {
				myRawStatus = deviceStatus.getRawInt();
			}
			if (s.deviceStatus != null) {
				hisRawStatus = s.deviceStatus.getRawInt();
			}
			if (!firstCollection && myRawStatus == hisRawStatus && deviceStatusError == s.deviceStatusError) {
				changedStatus = false;
			} 
			else {
				// Scaling is replaced only together with the status; an unchanged status keeps the
				// old scaling.
				deviceStatus = s.deviceStatus;
				deviceStatusScaling = s.deviceStatusScaling;
				deviceStatusError = s.deviceStatusError;
				changedStatus = true;
			}
			// Set only for non-null deliveries, so a failed collection leaves the previous time.
			lastCollectionTime = new Date();

			if (classBugs) {
				System.out.println("OneShotItem, deviceSetting: "
						+ deviceSetting
						+ ", err: "
						+ Integer.toHexString(deviceSettingError & 0xFFFF));
						if (deviceStatusScaling != null) {
					System.out.println("sts: " + deviceStatus + ", err: "
							+ Integer.toHexString(deviceStatusError & 0xFFFF));
				} 
				else {
					System.out
							.println("OneShotItem device has no status object");
				}

			}
			// troubled clears only when no exception is stored and both error codes are zero.
			if (collectionException == null && deviceSettingError == 0 && deviceStatusError == 0) {
				troubled = false;
			} else {
				troubled = true;
			}
		}
		// If the first delivery is null, the next real one is compared against the defaults. For
		// example, a reading of 0.0 with error 0 then reports changedSetting false.
		firstCollection = false;

		/*
		 * If the user has registered an interface to be updated when a
		 * collection completes, then enable the callbackEvent for this item
		 */
		if (updateInterface != null) {
			// register as a job completing observer.so we can know when to return.
			if (!jobCompletingObserver) {
				// Registered once per object and needs clientJob from begin(). jobCompleting then
				// holds the job until callbacksQueued returns to 0.
				clientJob.addJobCompletingObserver(this);
				jobCompletingObserver = true;
			}
			// count the number of events queued.
			synchronized (OneShotItem.class) {
				callbacksQueued++;
			}
			// this will call our update method when it is complete.
			callbackEvent.addObserver(this);
		}
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.events.DataEventObserver#update(gov.velvetro.controls.daq.events.DataEvent, gov.velvetro.controls.daq.events.DataEvent)
	 */
	public void update(DataEvent changed, DataEvent event) {
		// Only callbackEvent counts down the queue; other events are ignored.
		if (changed == callbackEvent) {
			// decrement the number of queued events
			synchronized (OneShotItem.class) {
				callbacksQueued--;
			}
		}
	}

	/**
	 * Returns true if the most recent collection reported a troubled state.
	 * This could be a Pab error, an object status error, or a collection
	 * failure.
	 * 
	 * @return true if troubled latched
	 */
	public boolean isTroubled() {
		// Starts true and stays true until a collection arrives with no stored exception and zero
		// errors.
		return troubled;
	}

	/**
	 * @return changedSetting
	 */
	public boolean isChangedSetting() {
		return changedSetting;
	}

	/**
	 * @return changedStatus
	 */
	public boolean isChangedStatus() {
		return changedStatus;
	}

	/**
	 * Returns the time representing the last complete collection. This can be
	 * used to calculate the age of the data.
	 * 
	 * @return lastCollectionTime
	 */
	public Date lastCollection() {
		return lastCollectionTime;
	}

	/**
	 * Returns true if the data has been collected.
	 * 
	 * @return dataReady
	 */
	public boolean isDataReady() {
		return dataReady;
	}
	
	/**
	 * Returns the error value from the most recent setting operation. 
	 */
	
	public int  getSettingError() {
		return settingError;
	}
		
    /**
     * jobCompleting is called by the job when it is still capable of obtaining collection context
     * @param daqJob
     * @param fate
     */
    public void jobCompleting(DaqJob daqJob, int fate){
    	// wait until all callbacks have completed, this creates a deadlock if
    	// used from within a callback.
        while (callbacksQueued > 0){
        	Thread.yield();
        }
    }
    
	/**
	 * Returns the device name used to collect this item.
	 * 
	 * @return name of device
	 */
	public String getName() {
		return deviceName;
	}

	
	/**
	 * Returns the status object for the most recent collection, or
	 * null if there is none.
	 * 
	 * @return status
	 */
	public BasicStatus getStatus() {
		return deviceStatus;
	}	
	

	/**
	 * Returns a String representation of the current status.
	 * Returns null if there isn't one.
	 * 
	 * @return status String
	 */
	public String getStatusString() {
		return (deviceStatus == null) ? null : deviceStatus.toString();
	}

	/**
	 * Returns the DaqUser shared by the one shot items, creating it on
	 * first use.
	 */
	public static synchronized DaqUser getOneShotItemUser() {
		// The lock makes concurrent first calls cache a single DaqUser.get() result for the life
		// of the class.
		if (daqUser == null) {
			daqUser = DaqUser.get();
		}
		return daqUser;
	}

	/**
	 * Utility method to format the current state of this object.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("OneShotItem: " + deviceName);
		return s.toString();
	}


		
	/**
	 * If this DeviceItem has a single OneShot collection defined by the
	 * trigger, then a new Job and one shot collection is started to get an
	 * up-to-date status about the object.
	 */
	public void updateData() {
		// Only an immediate one-shot trigger is rerun; for other triggers the running job already
		// delivers updates, so this does nothing.
		if (dataEvent instanceof gov.velvetro.controls.daq.events.OnceImmediateEvent) {
			begin();
		}
	}

	/**
	 * Set debugging bugs for all items of this class.
	 */
	public static void setClassBugs(boolean classBugs) {
		OneShotItem.classBugs = classBugs;
	}

	/**
	 * Return the value of debugging bugs for all devices.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
	
 
    /**
     * Only non-zero counters are listed, each on its own \r\n line.
     */
    public static String reportStatistics(){
    	++numReportStatistics;
   		StringBuffer sb = new StringBuffer();
   		sb.append("\r\nOneShotItem statistics:");	
   		if(numBegin != 0){
   			sb.append("\r\n\tnumBegin: " + numBegin);
  		}
   		if(numEnd != 0){
   			sb.append("\r\n\tnumEnd: " + numEnd);
  		}
   		if(numException != 0){
   			sb.append("\r\n\tnumException: " + numException);
  		}
   		if(numItem != 0){
   			sb.append("\r\n\tnumItem: " + numItem);
  		}
   		if(numObjectCallback != 0){
   			sb.append("\r\n\tnumObjectCallback: " + numObjectCallback);
  		}
   		if(numProcessRequest != 0){
   			sb.append("\r\n\tnumProcessRequest: " + numProcessRequest);
  		}
   		if(lastClearedStatistics != null){
   			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
  		}
   		if(numReportStatistics != 0){
   			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
  		}
   		sb.append("\r\n");
   		return sb.toString();
    }

    public static void clearStatistics(){
       // numReportStatistics is not reset and keeps counting across clears.
       lastClearedStatistics = new Date();
    	numBegin = 0;
    	numEnd= 0;
    	numException= 0;
    	numItem= 0;
    	numObjectCallback= 0;
    	numProcessRequest= 0;  	
    }

	/**
	 * The OneShotItemDisposition is called from within a collection to save
	 * the setting and the basic status into the enclosing item.
	 * <p>
	 * When the collection is complete, the item is pushed to the callback
	 * and the scheduler is informed.
	 */
	public class OneShotItemDisposition extends MonitorChangeDisposition {
		
		private static final long serialVersionUID = -5647114405079418474L;
		/**
		 * Created in processRequest with the enclosing item, so the fields written below and the
		 * object pushed are the same instance.
		 */
		OneShotItem oneShotItem;
		boolean innerBugs;

	    public OneShotItemDisposition(OneShotItem oneShotItem, boolean debugBugs){
	    	this.oneShotItem = oneShotItem;
	        this.innerBugs = debugBugs;
	    }

		public void setting(WhatDaq whatDaq, int status, int error,
				Date acceleratorTimestamp, CollectionContext dataContext,
				double data) {
			if (innerBugs) {
				System.out.println("OneShotItem.setting " + whatDaq + ", " + data);
			}
			// Each reply overwrites the previous one, so in a repetitive set the last reply
			// delivered wins.
			deviceSettingError = error;
			deviceSetting = data;
	        // super. bypasses the empty override below, so the base class still checks each reply;
	        // calls made elsewhere reach the override and do nothing.
	        super.completionCheck(whatDaq.getReceiveDataId());
		}
		
		public void digitalStatus(WhatDaq whatDaq, int status, int error, Date acceleratorTimestamp, CollectionContext dataContext, Object data) {
			if(innerBugs){
				System.out.println("OneShotItem.digitalStatus " + whatDaq + ", "+ data);
			}
			
			// save back the digital status error
			deviceStatusError = error;
			
			/*
			 * It was possible for a digital status callback to occur with a data object of null
			 * with no valid status, we assume that this was the result of having a status read
			 * attempted on a device with no status.
			 */
			if(data != null)
			{
				// A null data object leaves the previous status and scaling in place; only the
				// error above is updated.
				deviceStatus = (BasicStatus)data;
				deviceStatusScaling =  (BasicStatusScaling)whatDaq.getScaling();	
			}
			
			super.completionCheck(whatDaq.getReceiveDataId());
		}
			
		/* (non-Javadoc)
		 * @see gov.velvetro.controls.daq.datasource.MonitorChangeDisposition#completionCheck(int)
		 */
		@Override
		public void completionCheck(int receiveDataId) {
			// do nothing here instead let completionCheck only be called with the entire repetitive set is available.
		}
		
		
		/**
		 * The method will be called once for receiveData 
		 */
		public void receiveDataRepetitiveComplete(){
			if(innerBugs){
				System.out.println("OneShotItem receiveDataRepetitiveComplete");
			}
	    	// push data to the waiting object
	    	objectCallback();
	    	// The data is pushed before the scheduler advances, so the receiver sees this cycle's
	    	// values first.
	    	objectScheduler.dispositionRepetitiveComplete();
	    }
		
		/**
		 * The method will be called as the final call when this disposition.
		 */
		public void receiveDataComplete(){
			if(innerBugs){
				System.out.println("OneShotItem receiveDataComplete");
			}
	    	// push data to the waiting object
	    	objectCallback();
	    	// Final delivery; again the push happens before the scheduler is told the disposition
	    	// is complete.
	    	objectScheduler.dispositionComplete();
	    }
	    
	    /**
	     * This method pushes the filled 
	     * data object to the customer through the RMI callback, if there is one.
	     */
	    public void objectCallback(){
	        try{
	        	if (callback != null){
	        		// The item is serialized across RMI, so only its non-transient fields reach
	        		// the receiver.
	        		callback.objectCallbackRMI(oneShotItem);
	        	}
	        	else if(innerBugs){
	        		System.out.println("ObjectCallbackDisposition: object = '" + oneShotItem + "'");
	        	}
	        }
	        catch (Exception e){
	        	// A failed push is counted and logged without rethrowing, so the scheduler call
	        	// after it still runs.
	        	++numException;
	            System.out.println("OneShotItem rmi callback " + deviceName + " " + e);
	            e.printStackTrace();
	        }
	    }
	}

	public double getReading() {
		// 0.0 until a collection with a setting has arrived.
		return deviceSetting;
	}
	

	public int setValue(double value) {
		int returnValue = 0;
		// The lock serializes settings on this item, and the call blocks until the setting job
		// finishes.
		synchronized(this) {
			try {
				// create a UserSettingSource to do the setting
				UserSettingSource userSettingSource = new UserSettingSource(this);
				
				// Use a special AcceleratorDisposition to turn on settings.
				AcceleratorDisposition disposition = new AcceleratorDisposition();
				disposition.enableSettings(true);
				
				// create a series of settings which will collect nothing and only do settings.
				AcceleratorDevicesItem settingItem = new AcceleratorDevicesItem();
				SettingHolder holder = new SettingHolder(new Double(value));
				AcceleratorDevice ad = new AcceleratorDevice(deviceName, 13, 0, 0, holder);
				settingItem.addDevice(ad);
				
				
				// set the job control for the DAQ job
				DaqJobControl initialControl = new DaqJobControl(
						null, 	// subsystemBegin
						null, 	// subsystemEnd
						null, 	// fENodeBegin
						true); 	// localJob
								
				// make a new job.			
				DaqJob settingJob = new DaqJob(userSettingSource,
					disposition,
					settingItem,
					new OnceImmediateEvent(),
					getOneShotItemUser(),
					initialControl);
				settingJob.start();
				
				// use a simple job model, wait for it to complete.
				settingJob.waitForCompletion();
			}
			catch (Exception e) {
				// client job creation failed
				numException++;
				System.out.println(this.toString() + ", jobSetting: " + e);
				e.printStackTrace();
				// -1 only means the job could not be built or run; the device's own error is read
				// through getSettingError.
				returnValue = -1;
			}
		}
		return returnValue;
	}

	/**
	 * Called when a setting completes; saves the setting error.
	 */
	public void settingComplete(WhatDaq whatDaq, int status, int settingError,
			Date acceleratorTimestamp, CollectionContext dataContext) {
		// Overwritten by each completion, so only the latest setting's error is kept.
		this.settingError = settingError;
		if (classBugs) {
			System.out.println(this.toString() + ", settingComplete: " + Integer.toHexString(settingError & 0xFFFF));
		}
	}
	
	/**
	 * Turns the device on or off with a single basic control setting.
	 * 
	 * @param	on  true to turn the device on, false to turn it off
	 * @return 	zero if the setting job ran, -1 if it failed
	 */
	public int setOn(boolean on) {
		
		int returnValue = 0;
		synchronized(this) {
			try {
				
				UserSettingSource userSettingSource = new UserSettingSource(this);
				
				// Use a special AcceleratorDisposition to turn on settings.
				AcceleratorDisposition disposition = new AcceleratorDisposition();
				disposition.enableSettings(true);
				
				// create a setting of the basic control property.
				AcceleratorDevicesItem settingItem = new AcceleratorDevicesItem();
				// The basic control value is on or off, taken from BasicControlDefs.
				SettingHolder holder = new SettingHolder(on ? BasicControlDefs.on : BasicControlDefs.off);
				AcceleratorDevice ad = new AcceleratorDevice(deviceName, 3, 0, 0, holder);
				settingItem.addDevice(ad);
								
				// set the job control for the DAQ job
				DaqJobControl initialControl = new DaqJobControl(
						null, 	// subsystemBegin
						null, 	// subsystemEnd
						null, 	// fENodeBegin
						true); 	// localJob
								
				// make a new job.			
				DaqJob settingJob = new DaqJob(userSettingSource,
					disposition,
					settingItem,
					new OnceImmediateEvent(),
					DaqUser.get(),
					initialControl);
				settingJob.start();
				
				// use a simple job model, wait for it to complete.
				settingJob.waitForCompletion();
			}
			catch (Exception e) {
				// client job creation failed
				numException++;
				System.out.println(this.toString() + ", setOn: " + e);
				e.printStackTrace();
				// -1 only for a job failure; a device-side error is not reflected in the return
				// value.
				returnValue = -1;
			}
		}
		return returnValue;
	}

	/**
	 * Returns true if the status shows the device is on.
	 * 
	 * @return true if on
	 */
	public boolean isOn() {
		// Reports false unless a collection delivered a status: both deviceStatus and
		// deviceStatusScaling must be non-null.
		return deviceStatus != null && deviceStatusScaling != null
				&& deviceStatusScaling.isOn(deviceStatus.getRawInt());
	}
	
	public static void main(String[] argv) {
		
		String defaultEngine = "daq-engine.example";
		
		// Takes one or two arguments: the device and an optional engine.
		if (argv.length < 1 || argv.length > 2) { 
			System.out.println("Usage: java OneShotItem <device name> (engine name)");
			System.out.println("\tDefault engine = " + defaultEngine);
			System.exit(1);
		}
		
		String deviceName = argv[0];
		String engineName = (argv.length < 2) ? defaultEngine : argv[1];
		
		System.out.println("Using engine = " + engineName);

    	// The user is created before any item, because begin() calls DaqUser.get().
    	new DaqUser(System.getProperty("user.name"), engineName);
		setClassBugs(true);
		// The constructor already performs the first read; each loop then rereads through
		// updateData.
		OneShotItem item = new OneShotItem(deviceName);
		while (true) {
			System.out.println();
			System.out.println("reading device " + item.getName());
			item.updateData();
			System.out.println(item.getName() + " reading: " + item.getReading());
			System.out.println(item.getName() + " status:  " + item.getStatusString());
			System.out.println(item.getName() + " isOn:  " + item.isOn());
			try {
				// 10*1000 ms is a 10 second pause between reads.
				Thread.sleep(10*1000);
			}
			catch (InterruptedException e) {
				System.out.println("sleep over");
			}
		}
		
	}

}
