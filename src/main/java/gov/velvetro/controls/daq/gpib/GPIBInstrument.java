/*
 * Wraps one GPIB instrument reached through its ACNET device and drives it by running DaqJobs:
 * write() sends a newline-terminated setting, setControl() reads the basic status and then clears,
 * sets local or triggers, and poll() reports the status byte on a caller's event. A read crosses
 * two sides. On the client, read() starts a job carrying this instrument; on the engine,
 * processRequest() reads the ranged device request, and GPIBReadFetchDisposition fills the reading
 * fields and sends the instrument back over RMI. objectCallback() then copies those fields and
 * update() hands them to the GPIBReadingCallback. Static counters record calls and failures for
 * reportStatistics().
 */
package gov.velvetro.controls.daq.gpib;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.WhatDb;
import gov.velvetro.controls.daq.items.WhatDbTune;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;

/*
 * Define a GPIB instrument.
 * This class is used to interact with an instrument
 * through its ACNET device.
 * 
 */

public class GPIBInstrument  extends ObjectItem implements
				 Serializable,
				 ObjectCallbackInterface,
				 DbServer.Constants,
				 DigitalStatusCallback,
				 GPIBPollCallback,
				 GPIBReadingCallback,
				 SettingCompleteCallback,
				 DataEventObserver,
				 ObjectRMIObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Static debug switch that gates the console traces and is also passed to GPIBDeviceAddress;
     * it is changed through setClassBugs() and affects every instance at once.
     */
    private static transient boolean            classBugs                     = false;
    /**
     * Call and failure counters shared by all instances, listed by reportStatistics() and zeroed
     * by clearStatistics().
     */
    private static transient int                numCancelPoll                = 0;
    private static transient int                numDeviceName                = 0;
    private static transient int                numException                 = 0;
    private static transient int                numInstrument                = 0;
    private static transient int                numObjectCallback            = 0;
    private static transient int                numPoll                      = 0;
    private static transient int                numPollException             = 0;
    private static transient int                numPollStop                  = 0;
    private static transient int                numProcessRequest            = 0;
    private static transient int                numProcessRequestException   = 0;
    private static transient int                numRead                      = 0;
    private static transient int                numReadDevices               = 0;
    private static transient int                numReadException             = 0;
    private static transient int                numSendClear                 = 0;
    private static transient int                numSet4Rd                    = 0;
    private static transient int                numSetControlException       = 0;
    private static transient int                numSetLocal                  = 0;
    private static transient int                numTrigger                   = 0;
    private static transient int                numWrite                     = 0;
    private static transient int                numWriteException            = 0;
    
    /**
     * Time of the last clearStatistics() call; it stays null until the first clear, so until then
     * the report leaves it out.
     */
    private static transient Date               lastClearedStatistics        = null;
    private static transient int                numReportStatistics          = 0;
    
    /**
     * One-byte newline that write() appends to every string it sends to the instrument.
     */
    private static final byte                   PMT[]                        = { '\n' };
    /**
     * The same newline as an int for String.indexOf; receiveData() cuts the reading string at its
     * first occurrence.
     */
    private static final int                    GPIB_TERMINATOR              = '\n';
    
    /**
     * ACNET device name with ';' replaced by ':'; the poll and control jobs further swap ':' for
     * '|' when they address the device.
     */
    private String                              instrumentDeviceName;
    /**
     * Device name plus a byte range, built by read() and used by processRequest(); it is not
     * transient, so it is part of the serialized instance.
     */
    private String					    	      instrumentDeviceRequestString;
    /**
     * Either the caller's DaqUser or a derived one with settings enabled, as chosen by the
     * constructor.
     */
    private transient DaqUser                   user;
    private transient WhatDaq                   whatDaq;
    private transient WhatDb                    whatDb;
    /**
     * One job handle per activity; pollJob, clientReadingJob and engineReadingJob are each stopped
     * before being replaced by a new job of the same kind.
     */
    private transient DaqJob                    pollJob                      = null;
    private transient DaqJob                    controlJob                   = null;
    private transient DaqJob                    clientReadingJob             = null;
    private transient DaqJob                    engineReadingJob             = null;
    private transient GPIBReadingCallback       readingCallback              = null;
    private transient GPIBPollCallback          pollCallback                 = null;
    /**
     * Completion code of the last write(): reset to 0 before each write, then overwritten by
     * settingComplete() or by -16062 on an exception.
     */
    private transient int                       settingError                 = 0;
    /**
     * Reading results, filled on the engine side by GPIBReadFetchDisposition (or by
     * processRequest() on failure) and copied into the client instance by objectCallback(); they
     * are not transient, so they travel with the serialized instrument.
     */
    private Exception                           engineReadingException       = null;
    private String                              readingString                = null;
    private byte[]			    				          rawReading                   = null;
    private int                                 readingError                 = 0;
    private Date                                readingTimeStamp             = null;
    /**
     * Last basic-status reply and its error code; digitalStatus() stores them and setControl()
     * acts on them.
     */
    private transient int                       basicStatusError             = 0;
    private transient BasicStatus 		          basicStatus                  = null;
    /**
     * Engine-side links saved by processRequest(): the RMI client to notify and the scheduler
     * whose disposition must be completed.
     */
    private transient ObjectRMI                 clientCallback               = null;
    private transient ObjectScheduler           objectScheduler              = null;
    /**
     * Non-null from objectCallback() until update() has delivered the reading; read() with
     * waitForCallback spins on it.
     */
    private transient DataEvent                 callbackEvent                = null;
    
    
    /*
     * Constructor.
     * The instrument is identified by its ACNET device name.
     * If set-for-read is not requested, the DaqUser
     * is used, otherwise a new DaqUser is constructed
     * that has settings enabled.
     */
    
    public GPIBInstrument(String instrumentDeviceName, DaqUser user, boolean setForRead)
        throws AcnetException
    {
        super(3);
        
        GPIBInstrument.numInstrument++;

        // Normalises ';' to ':', so 'G;ABC' is stored as 'G:ABC'; the device lookup below still
        // uses the name exactly as passed.
        this.instrumentDeviceName = instrumentDeviceName.replace(';', ':');

        // Without setForRead the caller's DaqUser is shared as it is.
        if (!setForRead)
            this.user = user;
        else
        {
        		GPIBInstrument.numSet4Rd++;

            // Derived user named after the caller plus '_Set4Rd', on the same DAE, so settings can
            // be enabled without changing the caller's own user.
            this.user = new DaqUser(user.getName() + "_Set4Rd", user.getDAE());
            
            try
            {
                // A failure here is only printed; construction goes on with the derived user in
                // whatever settings state it has.
                this.user.getWho().modifySettingsState(new SettingsState(true, Integer.MAX_VALUE));
            }
            
            catch (Exception e)
            {
        	      GPIBInstrument.numException++;
            	  
                System.out.println("GPIBInstrument, modifySettingsState " + e);
                e.printStackTrace();
            } // catch (Exception e)
            
        } // else
        
        AcceleratorDevicesItem pl = new AcceleratorDevicesItem().addDevice(instrumentDeviceName);
        
        pl.setWhatDbTune(new WhatDbTune());

        // Takes the first WhatDaq of the one-device list; whatDb comes from that WhatDaq.
        this.whatDaq = (WhatDaq)pl.whatDaqs(0, null, null).get(0);
        this.whatDb  = this.whatDaq.getWhatDb();
        
        final String type = this.whatDb.getDeviceTypeLabel();
        final String desc = this.whatDb.getDeviceTypeDescription();
        
        // Accepts the device when either the type label or the type description contains 'GPIB';
        // otherwise the constructor throws, so no instance is built for a non-GPIB device.
        if (type.indexOf("GPIB") != -1 || desc.indexOf("GPIB") != -1)
            ;
        else
            throw new AcnetException("GPIBInstrument, device type not GPIB");

        if (GPIBInstrument.classBugs)
            System.out.println("GPIBInstrument constructor " + instrumentDeviceName + "\r\n" + "\twhatDaq: " + this.whatDaq + "\r\n" + "\twhatDb: " + this.whatDb);
        
        return;

    } // GPIBInstrument(String, DaqUser, boolean)
    
    
    /*
     * To get the name of the device connected to an instrument
     * using an ACNET node name and a GPIB address.
     */
    
    public static String getGPIBInstrumentDeviceName(String acnetNode, int address)
        throws AcnetException
    {
    	GPIBInstrument.numDeviceName++;
    	
        if (GPIBInstrument.classBugs)
            System.out.println("getGPIBInstrument, ACNET node: " + acnetNode + ", GPIB addr: " + address);
            
        // Maps a node name and bus address to a device name: the node info gives node and trunk,
        // GPIBDeviceAddress combines them with the address into a device index, and
        // DeviceNameIndex turns that index into the name.
        final AcnetNodeInfo info = AcnetNodeInfo.get(acnetNode);
        
        final GPIBDeviceAddress devAddress = new GPIBDeviceAddress(info.getNode(), info.getTrunk(), address, GPIBInstrument.classBugs);
        
        final int index = devAddress.getDeviceIndex();

        final DeviceNameIndex nameIndex = new DeviceNameIndex(index);
        
        return (nameIndex.getDeviceName());
        
    } // getGPIBInstrumentDeviceName(String, int)
    
    
    /*
     * Allow access to what DAQ info.
     */
    
    public WhatDaq getWhatDaq()
    {
        return (this.whatDaq);
        
    } // getWhatDaq
    
    /*
     * Allow access to what DB info.
     */
    
    public WhatDb getWhatDb()
    {
        return (this.whatDb);
        
    } // getWhatDb
    
    
    /*
     * Send a 'clear' control command to an instrument.
     */
    
    public int sendClear()
    {
    	GPIBInstrument.numSendClear++;
    	
        return (setControl(0));
        
    } // sendClear
    
    
    /*
     * Send a 'local' control command to an instrument.
     */
    
    public int setLocal()
    {
    	GPIBInstrument.numSetLocal++;
    	
        // Like sendClear() and trigger(), this blocks until setControl() finishes, including its
        // status read, and returns setControl()'s code.
        return (setControl(2));
        
    } // setLocal
    
    /*
     * Trigger an instrument.
     */
    
    public int trigger()
    {
    	GPIBInstrument.numTrigger++;
    	
        return (setControl(4));
        
    } // trigger
    
    
    /*
     * Set a control mode: 0 = clear, 2 = local, 4 = trigger.
     */
    
    private int setControl(int control)
    {
        // Locked on the instance so two control calls never share controlJob and basicStatus; the
        // job first reads a fresh BasicStatus, because reset, setOn and setPositive act on that
        // reply.
        synchronized (this)
        {
            try
            {
                // One-shot status read of the '|' form of the name; the reply comes through
                // digitalStatus(), which stores basicStatus and basicStatusError and also notifies
                // any poll callback set by poll().
                this.controlJob = new DaqJob(new AcceleratorSource(), 
                                         new DelegatingCallbackDisposition(this),
                                         new AcceleratorDevicesItem().addDevice(
                                                    this.instrumentDeviceName.replace(':', '|')),
                                         new OnceImmediateEvent(),
                                         this.user,
                                         new DaqJobControl(null, null, null, true));
                
                this.controlJob.start();
                // Waiting is required, because the status fields read below are set only once the
                // reply has arrived.
                this.controlJob.waitForCompletion();
                
                // The control is applied only when the status read succeeded; otherwise that
                // read's error is returned. Example: control 4 calls setPositive(false), while an
                // unsupported code such as 1 yields -3.
                if (this.basicStatusError == 0)
                {
                    if (control == 0)
                        this.basicStatusError = this.basicStatus.reset();
                    else if (control == 2)
                        this.basicStatusError = this.basicStatus.setOn(false);
                    else if (control == 4)
                        this.basicStatusError = this.basicStatus.setPositive(false);
                    else
                        this.basicStatusError = -3;
                } // if
                
            } // try
            
            catch (Exception e)
            {
            	GPIBInstrument.numSetControlException++;
            	
                // Any exception becomes the fixed code -16062, the same code used by read(),
                // poll(), write() and processRequest().
                this.basicStatusError = -16062;
                
                System.out.println("GPIBInstrument setControl " + e);
                e.printStackTrace();
            } // catch (Exception e)
             
            return (this.basicStatusError);
        } // synchronized
        
    } // setControl
    
    
    /*
     * This method implements the interface needed for
     * a poll request, which needs a BasicStatus response,
     * rather than a digitized reading.
     */

    public void digitalStatus(WhatDaq whatDaq, 
            int numPoints, 
            int error, 
            Date timeStamp ,
            CollectionContext context, 
            Object dataReply)
    {
        /*
         * Save the status, then pass the call back to
         * the interested party.
         */
        
        this.basicStatusError = error;
        // dataReply is cast to BasicStatus, so a reply of another type throws ClassCastException
        // here.
        this.basicStatus = (BasicStatus)dataReply;
        
        // The status byte stays 0 when the reply is null or carries an error, so the poll callback
        // then gets 0 together with the error code.
        byte statusByte = 0;
        
        if (this.basicStatus != null && error == 0)
        {
            byte statReply[] = this.basicStatus.getRawBytes();
            statusByte = statReply[0];
        } // if
        
        // Forwarded only while a poll callback is set; status replies from setControl() also pass
        // through here.
        if (this.pollCallback != null)
            this.pollCallback.poll(this, error, statusByte, timeStamp);
        
    } // digitalStatus
    
    
    /*
     * Read a bunch of characters from the instrument.
     */

    public void read(GPIBReadingCallback readingCallback, int numBytes, boolean waitForCallback)
    {
    	GPIBInstrument.numRead++;
    	
        try
        {
            /*
             * Save the call-back address; the update() method later
             * will use the address to pass the call-back back to
             * the client.
             */
            
            this.readingCallback = readingCallback;
            
            /*
             * Append the number of characters to the device name.
             */
            
            this.instrumentDeviceRequestString = this.instrumentDeviceName +
            		                              "{0:" + (numBytes - 1) + "}";
            
            /*
             * Discard previous reading job.
             */
            
            if (this.clientReadingJob != null)
        	      this.clientReadingJob.stop();
            
            /*
             * Allocate a new job to do the actual instrument read.
             */
            
            final DaqJobControl control = new DaqJobControl(null, null, null, true);
            
            // The instrument itself is passed as the job's ObjectCallbackInterface, so the reply
            // comes back through objectCallback() on this instance.
            this.clientReadingJob = new DaqJob(new AcceleratorSource(),
                    						         new MonitorChangeDisposition(),
                    						         this,				/* ObjectCallbackInterface */
                    						         new OnceImmediateEvent(),
                    						         this.user,
                    						         control);
            
            // The job starts before the waitForCallback check, so with waiting off the call
            // returns at once and the reading arrives later through the callback.
            this.clientReadingJob.start();
            
            /*
             * If we wait for the job completion,
             * make sure that we also wait for the callback
             * to the client (on an Acnet thread) to complete.
             */
            
            if (waitForCallback)
            {
            	// waitForCompletion() alone is not enough, because objectCallback() only schedules
            	// the client callback; the loop then checks every 50 ms until update() clears
            	// callbackEvent.
            	this.clientReadingJob.waitForCompletion();
                
                while (this.callbackEvent != null)
                {
                	try
                	{
                		Thread.sleep(50L);
                	} // try
                	
                	catch (Exception e)
                	{
                	} // catch (Exception e)
                	
                	Thread.yield();
                	
                } // while (this.callbackEvent != null)
            } // if
            
        } // try
        
        catch (Exception e)
        {
            // On failure the caller's callback gets -16062, the exception text as the reading
            // string, no raw bytes and the current time.
            GPIBInstrument.numReadException++;
            
            System.out.println(toString() + ", reading jobStart: " + e);
            e.printStackTrace();

            /*
             * Create and send an error response.
             */

            readingCallback.reading(this, -16062, e.toString(),  null, new Date());
            
        } // catch (Exception e)
        
        return;

    } // read
    
    
    /*
     * Now that we have a reading, send it back to the client
     * on an Acnet thread.
     */
    
    public void objectCallback(Object replyingObject)
    {
    	GPIBInstrument.numObjectCallback++;
    	
        // replyingObject must be a GPIBInstrument carrying the reading; its five reading fields
        // are copied into this instance before the client callback is scheduled.
        final GPIBInstrument clobj = (GPIBInstrument)replyingObject;
        
        // These copies are what update() later passes to the client callback.
        this.readingString           = clobj.readingString;
        this.rawReading              = clobj.rawReading;
        this.engineReadingException  = clobj.engineReadingException;
        this.readingError            = clobj.readingError;
        this.readingTimeStamp        = clobj.readingTimeStamp;
        
    		if (GPIBInstrument.classBugs)
    		{
            System.out.println(toString() + ", client callback: " + replyingObject +
                               "\r\n\t" + "len: " + this.readingString.length() +
                               ", readingString: " + this.readingString);

    		} // if
        
    		/*
    		 * Arrange to do the callback to the client
    		 * on another Acnet pool thread. That way, we
    		 * don't hold up completion of the DaqJob initiated
    		 * by the client.
    		 */
    		
    		this.callbackEvent = new OnceImmediateEvent();
    		// Registering as observer makes update() run for the new event; the reading fields
    		// have to be copied before this, because update() reads them.
    		this.callbackEvent.addObserver(this);
        
        return;

    } // objectCallback
    
	/* 
	 *  (non-Javadoc)
	 * @see gov.velvetro.controls.daq.events.DataEventObserver#update(gov.velvetro.controls.daq.events.DataEvent, gov.velvetro.controls.daq.events.DataEvent)
     */
    
    public void update(DataEvent source, DataEvent event) 
    {
    	// Acts only on the event created by the latest objectCallback(), and only while a reading
    	// callback is set; every other event is ignored.
    	if (source == this.callbackEvent && this.readingCallback != null)
    	{
        this.readingCallback.reading(this, 
        									                this.readingError, 
        									                this.readingString,
        									                this.rawReading, 
        									                this.readingTimeStamp);
        
        // Clearing the event releases a read() that is waiting for the callback.
        this.callbackEvent = null;
    	} // if
    	
    	return;
    	
    } // update
    
    
    /*
     * To request polling of the instrument, which basically
     * consists of reading the GPIB status byte.
     * 
     * A DaqJob is created, which begins the polling on the
     * supplied event; replies arrive via digitalStatus().
     */
    
    public void poll(GPIBPollCallback pollCallback, DataEvent event)
    {
    	GPIBInstrument.numPoll++;
    	
        try
        {
            /*
             * Save the call-back address; the digitalStatus() method later
             * will use the address to pass the call-back back to
             * the client.
             */
            
            this.pollCallback = pollCallback;
            
            /*
             * Discard any current poll.
             */

            if (this.pollJob != null)
        	      this.pollJob.stop();
        	
            /*
             * Prepare a DaqJob to schedule the poll job
             * on the requested event.
             */
                        
            final DaqJobControl control = new DaqJobControl(null, null, null, true);
            
            // Unlike read(), the poll job runs on the caller's event, so that event sets how often
            // status replies pass through digitalStatus() to pollCallback.
            this.pollJob = new DaqJob(new AcceleratorSource(), 
            				              new DelegatingCallbackDisposition(this),
                                  new AcceleratorDevicesItem().addDevice(this.instrumentDeviceName.replace(':', '|')),
                                  event,
                                  this.user,
                                  control);
            
            this.pollJob.start();

        } // try
        
        catch (Exception e)
        {
        	GPIBInstrument.numPollException++;
        	
            System.out.println(toString() + ", poll jobStart: " + e);
            e.printStackTrace();

            /*
             * Create and send an error response.
             */

            this.pollCallback.poll(this, -16062, (byte)0, new Date());
            
        } // catch (Exception e)

        return;

    } // poll

    
    /*
     * To cancel polling of the instrument device, which
     * is basically canceling the DAQ job.
     */
    
    public void cancelPoll()
    {
    	GPIBInstrument.numCancelPoll++;
    	
        // With no active poll only the counter changes. pollJob is cleared only after stop()
        // succeeds, and pollCallback is kept, so later status replies from setControl() still
        // reach it.
        if (this.pollJob != null)
        {
            try
            {
            	GPIBInstrument.numPollStop++;
            	
                this.pollJob.stop();
                this.pollJob = null;
            } // try
            
            catch (Exception e)
            {
            	GPIBInstrument.numException++;
            	
                System.out.println("GPIBInstrument cancelPool " + e);
                e.printStackTrace();         
            } // catch (Exception e)
        } // if

        return;

    } // cancelPoll
    
    
    /*
     * Write a string to the instrument, which sends
     * an array of chars to a specific Accelerator
     * device, Waits for the setting to complete and
     * then returns the completion code.
     */

    public int write(String string)
    {
    	GPIBInstrument.numWrite++;
    	
        if (GPIBInstrument.classBugs)
            System.out.println("GPIBInstrument, write: " + string);
        
        // Reset before the job, since settingComplete() overwrites it only when the setting
        // reports back.
        this.settingError = 0;
         
        // Appends the newline terminator: 'ABC' becomes 'ABC\n' and is sent as 4 bytes in the
        // platform default charset.
        String str1    = new String(PMT);
        String str2    = string + str1;
        byte[] rawData = str2.getBytes();
         
        // The setting length is the full byte count, terminator included, with the bytes wrapped
        // in a SettingHolder.
        final AcceleratorDevice device = new AcceleratorDevice(this.instrumentDeviceName, 
            13, rawData.length, 0, new SettingHolder(rawData));
        
        final AcceleratorDisposition disposition = new AcceleratorDisposition();
        
        disposition.enableSettings(true);
         
        final AcceleratorDevicesItem deviceList = new AcceleratorDevicesItem();
        
        deviceList.addDevice(device);
        
        deviceList.unscaleSettings(false);
        
        final OnceImmediateEvent event = new OnceImmediateEvent ();
        
        // UserSettingSource(this) ties the job to this instance, whose settingComplete() records
        // the code that write() returns after waitForCompletion().
        final DaqJob job = new DaqJob(new UserSettingSource(this), 
        								              disposition,
        								              deviceList,
        								              event,
        								              this.user,
        								              new DaqJobControl());
        
        try
        {
            job.start();
            job.waitForCompletion();
            } // try
         
        
        catch (Exception e)
        {
        	GPIBInstrument.numWriteException++;
        	
            this.settingError = -16062;
            
            System.out.println("GPIBInstrument write: " + e);
            e.printStackTrace ();
        } // catch (Exception e)
        
        return (this.settingError);
        
    } // write
    
    
    /*
     * The returned completion code is passed to the write() method
     * via a call back.
     */

    public void settingComplete(WhatDaq whatDaq, 
                                int numPoints, 
                                int error, 
                                Date timeStamp,
                                CollectionContext context)
    {
        // The debug trace prints only the low 16 bits in hex, so -1 prints as ffff.
        this.settingError = error;
        
        if (GPIBInstrument.classBugs)
        {
            System.out.println(toString() + ", settingComplete: " + Integer.toHexString(error & 0xffff));
        } // if

        return;

    } // settingComplete

    
    /*
     * Produce a nice-looking string representation
     * of the object for purposes of debugging.
     */
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("GPIBInstrument: " + this.instrumentDeviceName);
        
        return (sb.toString());
        
    } // toString
    
    
	/*
	 *  (non-Javadoc)
	 * @see gov.velvetro.controls.daq.pool.PoolItem#processRequest(gov.velvetro.controls.daq.schedulers.ObjectScheduler, gov.velvetro.controls.daq.callback.ObjectRMI)
	 */

	public void processRequest(ObjectScheduler objectScheduler, ObjectRMI clientCallback)
	{
    	GPIBInstrument.numProcessRequest++;
    	
    		// Saves the scheduler and RMI client that GPIBReadFetchDisposition uses once data
    		// arrives, and clears any exception left by an earlier request.
    		this.objectScheduler   = objectScheduler;
    		this.clientCallback    = clientCallback;
    		this.engineReadingException  = null;

        try
        {
	        	// Only one engine read runs per instance; the previous one is stopped first.
	        	if (this.engineReadingJob != null)
	        		this.engineReadingJob.stop();
	        	
            // Built with false as the last DaqJobControl flag, where the client-side jobs pass
            // true.
            final DaqJobControl control = new DaqJobControl(null, null, null, false);
            
            /*
             * Generate a DAQ request job to read the instrument,
             * and supply the current DaqEvent. The response will
             * be delivered, via a ReceiveData Disposition,
             * on the current event.
             */
            
            this.engineReadingJob = new DaqJob(objectScheduler.getSource(),
            							   			  				new GPIBReadFetchDisposition(this),
            							   			  				new AcceleratorDevicesItem().addDevice(this.instrumentDeviceRequestString),
            							   			  				objectScheduler.getEvent(),
            							   			  				DaqWho.getEngineDaqUser("GPIB"),
            							   			  				control);
            
            // The job reads the ranged request string with the scheduler's source and event and
            // the engine's 'GPIB' user; its reply goes to GPIBReadFetchDisposition.receiveData(),
            // and the completion methods send the RMI callback.
            this.engineReadingJob.start();
            
        } // try

        catch (Exception e)
        {
	        	GPIBInstrument.numProcessRequestException++;
	        	
        		// On a start failure the reading fields carry the error instead: -16062, the
        		// exception text and no raw bytes.
        		this.engineReadingException = e;
        		this.readingError       = -16062;
        		this.readingString      = e.toString();
        		this.rawReading         = null;
        	
            System.out.println(toString() + "processRequest, jobStart: " + e);
            e.printStackTrace();
            
            /*
             * Send the callback, with the error info
             * to the client.
             */
            
            try
            {
            	// Sends the scheduler's item; a failure of this call is ignored, so the scheduler
            	// still gets completed below.
            	this.clientCallback.objectCallbackRMI(objectScheduler.getItem());
            } // try
            
            catch (Exception e2)
            {
            } // catch (Exception e2)
            
            // The scheduler is advanced too, as no job will complete.
            if (objectScheduler != null)
            	objectScheduler.dispositionComplete();
            
        } // catch (Exception e)
        
        return;
        
	} // processRequest


	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.pool.PoolItem#cancelRequest(boolean, int)
	 */
	
	public boolean cancelRequest(boolean interrupt, int reason) {

		// Stops engineReadingJob, then reports success.
		try
		{
			// Returns true whether or not a job existed or stop() succeeded; the interrupt flag
			// and reason do not change what it does.
			if (this.engineReadingJob != null)
				this.engineReadingJob.stop();
		}
		catch (Exception e)
		{
			System.out.println(toString() + ", jobStop: " + e);
		}
		return (true);
		
	} // cancelRequest
	
	
	/*
	 * Discover the list of GPIB devices from the GPIB devices
	 * table, joined with the GPIB types table for a
	 * human-recognizable type name.
	 */
	
	public static void readGPIBDevices()
    {
    	    GPIBInstrument.numReadDevices++;
    	
        if (GPIBInstrument.classBugs)
            System.out.println("GPIBInstrument readGPIBDevices");
            
        try
        {
            // Queries the 'adbs' database server through DbServer.
            final DbServer adbServer = DbServer.getDbServer("adbs");

            String query;
            ResultSet info;
            
            /*
             * Build a query for the devices of interest.
             */
            
            query  = "select node, address, device_index, t.name, t.manufacturer, location, id_string, owner";
            // Joins each GPIB device row to its type row by type_id to get the model name and
            // manufacturer.
            query += " from lab_owner.gpib_devices d, lab_owner.gpib_types t";
            query += " where d.type_id = t.type_id";

            info = adbServer.executeQuery(query);
            
            if (GPIBInstrument.classBugs)
                System.out.println("GPIBInstrument readGPIBDevices return from query " + info);
             
            // Rows are only printed, and only when classBugs is set; nothing is kept, so without
            // debugging the method just runs the query.
            while (info.next())
            {
                int    node        = info.getInt(1);
                int    address     = info.getInt(2);
                int    index       = info.getInt(3);
                String modelName   = info.getString(4);
                String manuName    = info.getString(5);
                String location    = info.getString(6);
                String idString    = info.getString(7);
                String owner       = info.getString(8);
                
                if (GPIBInstrument.classBugs)
                    System.out.println("GPIBInstrument, node: " + node +
                                       ", address: " + address +
        				               ", deviceIndex: " + index +
                                       ", modelName: " + modelName +
                                       ", manufacturer: " + manuName +
                                       ", location: " + location +
                                       ", idString: " + idString +
                                       ", owner: " + owner);
                
            } // while
            
            // The result set is closed only when the loop ends normally; an exception jumps
            // straight to the catch.
            info.close();
            
        } // try
        
        catch (Exception e)
        {
        	GPIBInstrument.numException++;
        	
            System.out.println("GPIBInstrument readGPIBDevices " + e);
            e.printStackTrace();
        } // catch
        
        if (GPIBInstrument.classBugs)
            System.out.println("GPIBInstrument readGPIBDevices return");
            
        return;
        
    } // readGPIBDevices


	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.gpib.GPIBReadingCallback#reading(gov.velvetro.controls.daq.gpib.GPIBInstrument, int, java.lang.String, byte[], java.util.Date)
	 */
	
	public void reading(GPIBInstrument instrument, int error, String readingString, 
		                 byte[] rawReading, Date timestamp) {
		
        // Default callback that only prints; the error shows as its low 16 bits in hex.
        System.out.println("GPIBInstrument reading" +
                           ", instrument: " + instrument +
                           ", error: " + Integer.toHexString(error & 0xffff) +
                           ", reading: " + readingString +
                           ", at: " + timestamp);

        return;
        
	} // reading


	/*
	 *  (non-Javadoc)
	 * @see gov.velvetro.controls.daq.gpib.GPIBPollCallback#poll(gov.velvetro.controls.daq.gpib.GPIBInstrument, int, byte, java.util.Date)
	 */

    public void poll(GPIBInstrument instrument, int error, byte statusBytes, 
    							Date timestamp)
    {
        // Masking with 0xff prints a status byte of (byte)0x81 as 81 rather than the sign-extended
        // ffffff81.
        System.out.println("GPIBInstrument poll" +
                           ", instrument: " + instrument +
                           ", error: " + Integer.toHexString(error & 0xffff) +
                           ", value: " + Integer.toHexString(statusBytes & 0xff) +
                           ", at: " + timestamp);

        return;

    } // poll

	
    /*
	 *  Dump the class statistics, when requested.
	 */

	public static String dumpPools(boolean entries, boolean info, boolean details,
			                         boolean events, boolean dialog, boolean statistics,
			                         boolean broadcast, boolean asciiOutput) {

		StringBuffer buf = new StringBuffer();
		
		// Always returns the header line; of the flags, only statistics adds anything, namely the
		// statistics report.
		buf.append("GPIBInstrument[entries][details][stats]:");
		
		if (statistics)
			buf.append("\r\n" + GPIBInstrument.reportStatistics());
		
		buf.append("\r\n");
		
		return (buf.toString());
		
	} // dumpPools

	
    /*
     * A method for reporting statistics about what
     * user requests have been processed.
     */
    
    public static String reportStatistics()
    {
    	// Counted before the report is built, so numReportStatistics is at least 1 and always
    	// listed.
    	GPIBInstrument.numReportStatistics++;
    	
        StringBuffer sb = new StringBuffer();
        
        sb.append("\r\nDAEStatus statistics:");
        
        // Each counter is listed only when non-zero, so right after clearStatistics() the report
        // shows just the clear time and the report count.
        if (GPIBInstrument.numCancelPoll != 0)
        	    sb.append("\r\n\tnumCancelPoll: " + GPIBInstrument.numCancelPoll);

        if (GPIBInstrument.numDeviceName != 0)
        	    sb.append("\r\n\tnumDeviceName: " + GPIBInstrument.numDeviceName);

        if (GPIBInstrument.numException != 0)
        	    sb.append("\r\n\tnumException: " + GPIBInstrument.numException);

        if (GPIBInstrument.numInstrument != 0)
        	    sb.append("\r\n\tnumInstrument: " + GPIBInstrument.numInstrument);

        if (GPIBInstrument.numObjectCallback != 0)
        	    sb.append("\r\n\tnumObjectCallback: " + GPIBInstrument.numObjectCallback);

        if (GPIBInstrument.numPoll != 0)
        	    sb.append("\r\n\tnumPoll: " + GPIBInstrument.numPoll);

        if (GPIBInstrument.numPollException != 0)
        	    sb.append("\r\n\tnumPollException: " + GPIBInstrument.numPollException);

        if (GPIBInstrument.numPollStop != 0)
        	    sb.append("\r\n\tnumPollStop: " + GPIBInstrument.numPollStop);

        if (GPIBInstrument.numProcessRequest != 0)
        	    sb.append("\r\n\tnumProcessRequest: " + GPIBInstrument.numProcessRequest);

        if (GPIBInstrument.numProcessRequestException != 0)
        	    sb.append("\r\n\tnumProcessRequestException: " + GPIBInstrument.numProcessRequestException);

        if (GPIBInstrument.numRead != 0)
        	    sb.append("\r\n\tnumRead: " + GPIBInstrument.numRead);

        if (GPIBInstrument.numReadDevices != 0)
        	    sb.append("\r\n\tnumReadDevices: " + GPIBInstrument.numReadDevices);

        if (GPIBInstrument.numReadException != 0)
        	    sb.append("\r\n\tnumReadException: " + GPIBInstrument.numReadException);

        if (GPIBInstrument.numSendClear != 0)
        	    sb.append("\r\n\tnumSendClear: " + GPIBInstrument.numSendClear);

        if (GPIBInstrument.numSet4Rd != 0)
        	    sb.append("\r\n\tnumSet4Rd: " + GPIBInstrument.numSet4Rd);

        if (GPIBInstrument.numSetControlException != 0)
        	    sb.append("\r\n\tnumSetControlException: " + GPIBInstrument.numSetControlException);

        if (GPIBInstrument.numSetLocal != 0)
        	    sb.append("\r\n\tnumSetLocal: " + GPIBInstrument.numSetLocal);

        if (GPIBInstrument.numTrigger != 0)
        	    sb.append("\r\n\tnumTrigger: " + GPIBInstrument.numTrigger);

        if (GPIBInstrument.numWrite != 0)
        	    sb.append("\r\n\tnumWrite: " + GPIBInstrument.numWrite);

        if (GPIBInstrument.numWriteException != 0)
        	    sb.append("\r\n\tnumWriteException: " + GPIBInstrument.numWriteException);

        if (GPIBInstrument.lastClearedStatistics != null)
        	    sb.append("\r\n\tlastClearedStatistics: " + GPIBInstrument.lastClearedStatistics);

        if (GPIBInstrument.numReportStatistics != 0)
        	    sb.append("\r\n\tnumReportStatistics: " + GPIBInstrument.numReportStatistics);

        sb.append("\r\n");
         
        return (sb.toString());
        
    } // reportStatistics
     
	
    /*
     * A method to clear the statistics that
     * we have saved.
     */
    
    public static void clearStatistics()
    {
    	// numReportStatistics is not reset here, so it keeps counting across clears.
    	GPIBInstrument.lastClearedStatistics       = new Date();
    	GPIBInstrument.numCancelPoll             = 0;
    	GPIBInstrument.numDeviceName             = 0;
    	GPIBInstrument.numException              = 0;
    	GPIBInstrument.numInstrument             = 0;
    	GPIBInstrument.numObjectCallback         = 0;
    	GPIBInstrument.numPoll                   = 0;
    	GPIBInstrument.numPollException          = 0;
    	GPIBInstrument.numPollStop               = 0;
    	GPIBInstrument.numProcessRequest         = 0;
    	GPIBInstrument.numProcessRequestException = 0;
    	GPIBInstrument.numRead                   = 0;
    	GPIBInstrument.numReadDevices            = 0;
    	GPIBInstrument.numReadException          = 0;
    	GPIBInstrument.numSendClear              = 0;
    	GPIBInstrument.numSet4Rd                 = 0;
    	GPIBInstrument.numSetControlException    = 0;
    	GPIBInstrument.numSetLocal               = 0;
    	GPIBInstrument.numTrigger                = 0;
    	GPIBInstrument.numWrite                  = 0;
    	GPIBInstrument.numWriteException         = 0;
    	
        return;
        
    } // clearStatistics
     
	
	/*
	 * Disposition that receives the engine reading
	 * and passes it on to the client.
	 */

	class GPIBReadFetchDisposition extends MonitorChangeDisposition
											    implements ReceiveData
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Non-static inner class: besides the instrument passed in, it writes the reading fields
		 * of the enclosing instance through GPIBInstrument.this, which is the same instrument
		 * because processRequest() passes this.
		 */
		GPIBInstrument gpibInstrument;
		/**
		 * Local debug flag, false by default and independent of classBugs.
		 */
		boolean bugs;

		GPIBReadFetchDisposition(GPIBInstrument gpibInstrument)
		{
			super();
			
			this.gpibInstrument = gpibInstrument;
			
			return;
			
		} // GPIBReadFetchDisposition
		
		
		/* 
		 * (non-Javadoc)
		 * @see gov.velvetro.controls.daq.pool.ReceiveData#receiveData(gov.velvetro.controls.daq.items.WhatDaq, int, int, int, byte[], java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, boolean)
         */
		
		public void receiveData(WhatDaq whatDaq, int index, int error, int
				offset, byte[] data, Date timestamp, CollectionContext context,
				boolean collectionEnabled) {

			if (this.bugs)
				System.out.println("GPIBReadFetchDisposition, receiveData " + whatDaq);
			
            // Errors are printed in hex even with debugging off.
            if (error != 0)
            	    System.out.println("GPIBReadFetchDisposition, error = 0x" + Integer.toHexString(error));
            
			if (this.bugs)
			{
				// The trace prints every byte of data, not just the slice that becomes the
				// reading.
				System.out.println("GPIBReadFetchDisposition, error/data length: " + data.length);
				System.out.print("GPIBReadFetchDisposition, error/raw data: ");
				
				for (int i = 0; i < data.length; i++)
					System.out.print(" 0x" + Integer.toHexString(data[i] & 0xff));
				
				System.out.println();
			} // if

			// Error and timestamp are always recorded; on an error the reading string becomes a
			// fixed message and rawReading is cleared.
			GPIBInstrument.this.readingError       = error;
			GPIBInstrument.this.readingTimeStamp   = timestamp;

			if (error != 0)
			{
				GPIBInstrument.this.readingString      = "data acquisition error";
				GPIBInstrument.this.rawReading          = null;
			} // if	
					
			else 
			{
				// Copies exactly whatDaq.getLength() bytes starting at offset, so the raw reading
				// keeps everything the device returned, including bytes after a terminator.
				GPIBInstrument.this.rawReading = new byte[whatDaq.getLength()];
				
				System.arraycopy(data, offset, GPIBInstrument.this.rawReading, 0, whatDaq.getLength());

				// Decoded with the platform default charset, then cut at the first newline: raw
				// bytes '1.25\n' followed by other bytes give '1.25', while rawReading keeps them
				// all.
				GPIBInstrument.this.readingString = new String(GPIBInstrument.this.rawReading);

				if (this.bugs)
				{
					System.out.println("GPIBInstrument, rawLen: " + GPIBInstrument.this.rawReading.length +
									   ", readLen: " + GPIBInstrument.this.readingString.length() +
							               "\r\n" + GPIBInstrument.this.readingString + "., term: " +
							               GPIBInstrument.this.readingString.indexOf(GPIBInstrument.GPIB_TERMINATOR) + "\r\n");
				} // if

				 /*
				  * Clean up the readingString, by removing anything starting
				  * with the first terminator.
				  */
				
				if (GPIBInstrument.this.readingString.indexOf(GPIBInstrument.GPIB_TERMINATOR) != -1)
					GPIBInstrument.this.readingString = GPIBInstrument.this.readingString.substring(0, 
							                 GPIBInstrument.this.readingString.indexOf(GPIBInstrument.GPIB_TERMINATOR));
				
				if (this.bugs)
				{
					System.out.println("GPIBInstrument, rawLen: " + GPIBInstrument.this.rawReading.length +
									   ", readLen: " + GPIBInstrument.this.readingString.length() +
							               "\r\n" + GPIBInstrument.this.readingString + ".\r\n");
				} // if

			} // else
			
			if (this.bugs)
				System.out.println("GPIBReadFetchDisposition, error: " + Integer.toHexString(error & 0xffff) +
	                 	 			       ", readLen: " + GPIBInstrument.this.readingString.length() +
			       	 				         ", readingString: " + GPIBInstrument.this.readingString + ".");

			// Lets the base MonitorChangeDisposition check completion for this index.
			super.completionCheck(index);
			
			return;
			
		} // receiveData
		
		
	    /*
	     * At this point, the reading from the ACNET device
	     * is complete, so send the RMI callback with the
	     * instrument to the client.
	     */
		
		public void objectCallback()
		{
            if (this.bugs)
                System.out.println("GPIBReadFetchDisposition, client RMI callback " +
                                   this.gpibInstrument);

            // The instrument itself is the RMI payload, so the fields just filled by receiveData()
            // travel with it; nothing is sent when processRequest() has not set a client.
            try
            {
            	    /*
            	     * Send the callback, with the instrument
            	     * reading and error info to the client.
            	     */
            	    
            	    if (GPIBInstrument.this.clientCallback != null)
            	    	   GPIBInstrument.this.clientCallback.objectCallbackRMI(this.gpibInstrument);
            } // try

            catch (Exception e)
            {
                System.out.println("GPIBReadFetchDisposition rmi callback " + e);
                e.printStackTrace();
            } // catch
			
			return;
			
		} // objectCallback
		
		
	    /*
	     * At this point, the once-only completion is done,
	     * so we can handle any clean-up.
	     */
		
		public void receiveDataComplete()
		{
			if (this.bugs)
				System.out.println("GPIBReadFetch receiveDataComplete");

			// The client is called back before the scheduler is told the disposition is complete.
			objectCallback();
			GPIBInstrument.this.objectScheduler.dispositionComplete();
			
		} // receiveDataComplete
		
		
	    /*
	     * At this point, the repetitive completion
	     * is done, so we can handle any clean-up.
	     */
		
		public void receiveDataRepetitiveComplete ()
		{
			if (this.bugs)
				System.out.println ("GPIBReadFetch receiveDataRepetitiveComplete");

			// Same order as the once-only case, but reported to the scheduler as a repetitive
			// completion.
			objectCallback();
			GPIBInstrument.this.objectScheduler.dispositionRepetitiveComplete();
			
		} // receiveDataRepetitiveComplete
		
	} // GPIBReadFetchDisposition
			                 
	
	/*
	 * Setter & getter for the class bugs flag.
	 */
	
	public static void setClassBugs(boolean classBugs)
	{
		// Turns the console traces of every instance on or off at once, because the flag is
		// static.
		GPIBInstrument.classBugs = classBugs;
		
		return;
	} // setClassBugs
	
	
	public static boolean isClassBugs()
	{
		return classBugs;
	} // isClassBugs
		
} // GPIBInstrument
