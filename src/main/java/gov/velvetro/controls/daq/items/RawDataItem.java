/*
 * Requests raw bytes for a set of accelerator devices and relays each reading to a remote client.
 * On the server side, processRequest starts a local DaqJob. Its disposition trims each reply to
 * the device length, packs it into an eight-slot content vector and sends the owning item back
 * through the RMI callback. On the client side, objectCallback unpacks that vector and hands the
 * values to a registered RawDataDispositionInterface, or otherwise to rawDataUpdate. cancelRequest
 * and schedulerEnd stop the job, jobEnd clears the item's references, and classBugs turns on
 * numbered trace lines that follow this call order.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.ObjectCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.util.Date;
import java.util.Vector;

public class RawDataItem 
	extends ObjectItem 
	implements Serializable, ObjectCallbackInterface,
		DataEventObserver, DaqJobCompleting, ObjectRMIObject {

	private static final long	serialVersionUID	= 1L;

	public RawDataItem() 
	{
		super( 8);
	}
	
	public RawDataItem( AcceleratorDevice accelDev)
	{
		this();
		addDevice( accelDev);
	}
	
	public RawDataItem( Vector<Serializable> accelDevs)
	{
		this();
		// A null vector keeps the empty default list rather than replacing it.
		if (accelDevs != null) this.accelDevs = accelDevs;
	}

    @Override
    public void jobCompleting( DaqJob job, int ccode) {
    	if (classBugs) 
    		System.out.println("------3.RawDataItem.jobCompleting()" + " is called.");
    }
    
    public void addDevice( AcceleratorDevice accelDev)
    {
		// Appends to the list that processRequest turns into an AcceleratorDevicesItem, so devices
		// must be added before the request is processed.
		accelDevs.add( accelDev);
    }
    
    public void processRequest( ObjectScheduler srvrScheduler, ObjectRMI srvrRmiCallback)
    {
    	try 
    	{
    		if (classBugs)
    			System.out.println("-----1.RawDataItem.processRequest() is called");
    	      
        	serverScheduler		= srvrScheduler;
            serverRmiCallback	= srvrRmiCallback;  

	  	    // A job left from an earlier request is stopped first, so it does not keep feeding
	  	    // this item.
	  	    if (engineJob != null) engineJob.stop();
	  	    DaqJobControl control = new DaqJobControl( null, null, null, false);  
	       
	        item = new AcceleratorDevicesItem( accelDevs);
	        item.setUseDefaultLength( true);    
	        
		    // A disposition bound to this item is built for each request; the default instance
		    // held in the disposition field has no item and is not the one given to the job.
		    RawDataItem.RawDataCallbackDisposition disposition = new RawDataItem.RawDataCallbackDisposition( this);
		        
	        engineJob = new DaqJob( serverScheduler.getSource(), disposition, item, 
	        					    serverScheduler.getEvent(), getRawDataUser(), control);
	        engineJob.setLocalJob();
	        // Reset before the job starts; receiveData then replaces it on each reply.
	        contentVector = new Vector<Serializable>();
	            
            engineJob.start();
	    } 
	    catch( Exception e) 
	    {
	    	if (classBugs)
	    		System.out.println(toString() + ", engine jobStart: " + e);
	        e.printStackTrace();
	        // The scheduler is advanced, as no job will complete.
	        if (serverScheduler != null)
	        	serverScheduler.dispositionComplete();
	    }
    }
    
    public boolean cancelRequest( boolean returnPartialData, final int status) 
    {
        try 
        {
            // The stop runs on its own thread, so this returns true at once, before the job has
            // stopped; receiveData calls it after a connect failure and does not wait for its own
            // job to stop, and both arguments are ignored.
            if (engineJob != null) 
        		new Thread(
        			new Runnable() {
        			   public void run() { 
        				   try
        			       {
	        				   engineJob.stop();
        			       }
        			       catch( Exception theException)
        			       {
        			    	   theException.printStackTrace();        			    	   
        			       }
        			   }
        			}
        		).start();
	    } 
        catch( Exception e) 
        {
           e.printStackTrace();
        }

        if (classBugs) 
        	System.out.println("------10.RawDataItem.cancelRequest() is called");

        return true;
    }


	
	public Vector<Serializable> whatDaqs (int infoID, ReceiveData poolData,
                                    	  DataSchedulerInterface scheduler) {
		
		if (classBugs) 
			System.out.println("-----4.RawDataItem.whatDaqs() is called");

		// Adds only a trace line and leaves the work to ObjectItem.
		return super.whatDaqs (infoID, poolData, scheduler);
	}
	@Override
	public void schedulerBegin (DataScheduler scheduler) {
		if (classBugs) System.out.println("------5.RawDataItem.schedulerBegin() --> " + scheduler.toString());
	}
	@Override
	public void schedulerEnd (int ccode) {
		if (classBugs) 	System.out.println("------6.RawDataItem.schedulerEnd() --> status = " + ccode);

		try {
           // When the scheduler ends, the job is stopped and the content vector dropped; ccode is
           // used only in the trace.
           if (engineJob != null) engineJob.stop();
        } catch( Exception e) { e.printStackTrace(); }

		contentVector = null;
	}
	public static void setClassBugs(boolean classBugs) {
		RawDataItem.classBugs = classBugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	@Override
	public void objectCallback( Object theObject) {
		if (classBugs) 	System.out.println("------7.RawDataItem.objectCallback()");

		// receiveData fixes the slot order: device, id, error, offset, bytes, time stamp, context
		// and changed flag; slots 1, 2, 3 and 7 must hold values for the unboxing below.
		clientVector  = ((RawDataItem)theObject).contentVector;
		
		WhatDaq	whatDaq		= clientVector.elementAt(0) == null ? null
			:((WhatDaq)clientVector.elementAt(0));
		int refID			= ((Integer)clientVector.elementAt(1)).intValue();
		int error			= ((Integer)clientVector.elementAt(2)).intValue();
		// Always 0 here, because receiveData has already cut out the bytes and stores 0.
		int offset			= ((Integer)clientVector.elementAt(3)).intValue();
		byte[] data				= clientVector.elementAt(4) == null ? null
			:((byte[])clientVector.elementAt(4));
		Date timeStamp			= clientVector.elementAt(5) == null ? null
			:((Date)clientVector.elementAt(5));
		CollectionContext		context	= clientVector.elementAt(6) == null ? null
			:((CollectionContext)clientVector.elementAt(6));
		boolean isChanged	= ((Boolean)clientVector.elementAt(7)).booleanValue();

		// A registered interface takes over from the default handler; without one, rawDataUpdate
		// only logs, and only when classBugs is on.
		if (dispositionInterface != null)
			dispositionInterface.RawDataUpdate( whatDaq, refID, error, offset,
                                             	data, timeStamp, context, isChanged);
		else
			rawDataUpdate( whatDaq, refID, error, offset, data, timeStamp, context, isChanged);				
	}

	/**
	 * Default handler: it only prints a trace line, and only when classBugs is set.
	 */
	public void rawDataUpdate (WhatDaq whatDaq, int id, int error, int offset,
                  byte[] data, Date timeStamp ,CollectionContext context,
                  boolean changed) {
			
		if (classBugs) System.out.println("------ RawDataItem.rawDataUpdate()" + ": device name = " + whatDaq.getDeviceName()
                						  + " id = " + id + " data length = " + data.length
                						  + " error = " + error);					
	}
	
	@Override
	public void update (DataEvent request, DataEvent reply) {
		if (classBugs) 	System.out.println("------8.RawDataItem.update() --> request = " + request);
		if (classBugs) 	System.out.println("------ .RawDataItem.update() --> reply = " + reply);
	}
	
	   /**
	    * Server-side receiver for the DaqJob; as an inner class it uses the enclosing item's
	    * scheduler, RMI callback and fields.
	    */
	   public class RawDataCallbackDisposition extends ObjectCallbackDisposition
	    {
			private static final long serialVersionUID = -4065685823289874992L;


			/**
			 * Used for the disposition field's default value, which leaves theItem null.
			 */
			public RawDataCallbackDisposition() {}

	    	public RawDataCallbackDisposition( RawDataItem theItem)
	    	{
	    		this();
	    		this.theItem = theItem;
	    	}

			transient RawDataItem theItem;
			transient DaqJob		dis_job;
			// Human readable disposition identifier
			@Override 
			public String toString() {
				return "RawDataItem--RawDataCallbackDisposition.toString()";
			}

			@Override		
		public void receiveData (WhatDaq whatDaq, int id, int error, int offset,
		                         byte[] data, Date timeStamp ,CollectionContext context,
		                         boolean changed) {
				if (classBugs) System.out.println("-----2.RawDataItem.disposion.receiveData()"
					 			+ " is called.");
				if (classBugs) System.out.println("id = " + id + " error = " + error + " isChanged = " + changed);
				if (classBugs) System.out.println("whatDaq =" + whatDaq +
				" data = " + data + " timeStamp = "+ timeStamp + " context = " + context);

				int dataLength			= 0;
				// The copy length comes from the device request, or is 0 when whatDaq is null,
				// which gives an empty array.
				if (whatDaq != null) dataLength = whatDaq.getLength (); 
	    		byte[]					putData = new byte[dataLength];
	    		// For a length of 4 and an offset of 2, bytes 2 to 5 are copied. When data is null
	    		// or shorter than offset plus length, putData stays all zeros.
	    		if (data != null && (data.length >= offset + dataLength)) {				    		     
	    			System.arraycopy (data, offset, putData, 0, dataLength);
    			}

	    		// A new vector is built for each reply, so the item sent below carries only this
	    		// reading.
	    		contentVector = new Vector<Serializable>();
	    		contentVector.add( whatDaq);
		        contentVector.add( new Integer( id));
		        contentVector.add( new Integer( error));
		        contentVector.add( new Integer( 0)); // reset offset
		        contentVector.add( putData);
		        contentVector.add( timeStamp);
		        contentVector.add( context);	        
		        contentVector.add( new Boolean( changed));

		        try
		        {
		        	
		    	       // The owning item is sent to the client, which reads its content vector in
		    	       // objectCallback.
		    	       serverRmiCallback.objectCallbackRMI( theItem);
		        }
		        catch (ConnectException ce) 
		        {
		        	ce.printStackTrace();
		        
		        	// The RMI client can't be reached; cancel the request
		        	System.out.println("RawDataItem, rmi problems, canceling request");
		        	cancelRequest(false, 0);  
		        }
		        catch (ConnectIOException cioe) 
                {
                      cioe.printStackTrace();
                    
                     // Handled the same way as a connect failure: the request is cancelled.
                     System.out.println("RawDataItem, rmi problems, canceling request");
                     cancelRequest(false, 0);  
                }
		        catch(Exception e)
		        {
		        	// Any other failure is only printed, and the reply is still counted below.
		        	e.printStackTrace();
		        }
		        
		        // Counts this reply toward completion whether or not the send succeeded.
		        super.completionCheck( id);			
			}

			public void receiveDataComplete () {	
				if (classBugs) System.out.println("----rawdataItem.receivedataComplete()");
				super.receiveDataComplete ();
	
				// Lets the scheduler move on once this disposition is done; it is skipped when the
				// scheduler is null, as it is after jobEnd.
				if (serverScheduler != null) 
					serverScheduler.dispositionComplete();
			}

			public void jobBegin( DaqJob job) {
				super.jobBegin( job);		  
				dis_job = job; // Save the current job
			}

			public void jobEnd() {
				if (classBugs) 	System.out.println("RawdataItem.jobEnd()");
				super.jobEnd();
				try
				{
					// Once the job ends, references to the item, devices, scheduler, RMI callback,
					// helper item and vectors are dropped, so another request needs a new device
					// list and a new processRequest call.
					theItem = null;
					
					accelDevs			= null;
					disposition			= null;
					serverScheduler		= null;
					serverRmiCallback	= null;
					item				= null;
					clientVector		= null;
					contentVector		= null;		
					
					dispositionInterface= null;
				}
				catch( Exception theException) 
				{ 
					theException.printStackTrace();
				}
			}
		}

		/**
		 * Created on first use and shared by all items; synchronized so concurrent first calls get
		 * the same user.
		 */
		public static synchronized DaqUser getRawDataUser() {
			if (rawDataUser == null) rawDataUser= DaqUser.get();
			return rawDataUser;
		}
		
		/**
		 * Set on the client before callbacks arrive, so the unpacked values go to this interface
		 * rather than to rawDataUpdate.
		 */
		public void setDispositionInterface( RawDataDispositionInterface theInterface)
		{
			dispositionInterface	= theInterface;
		}
		
		/**
		 * Not transient, so the device list is serialized with the item when it is sent over RMI.
		 */
		Vector<Serializable>		accelDevs	= new Vector<Serializable>();		
		transient DaqJob engineJob = null;
		static transient DaqUser rawDataUser = null;
	    /**
	     * Default disposition with no item attached; processRequest builds its own.
	     */
	    public RawDataItem.RawDataCallbackDisposition disposition 
	    					= new RawDataItem.RawDataCallbackDisposition();
		transient ObjectScheduler serverScheduler;		
		transient ObjectRMI	serverRmiCallback;		
	    transient AcceleratorDevicesItem			item;		
	    transient Vector<Serializable>				clientVector;
	    /**
	     * Unlike the client vector, this field is not transient, so the packed reading travels
	     * with the item to the client.
	     */
	    Vector<Serializable>				contentVector;
	    /**
	     * Trace switch shared by all instances and set through setClassBugs.
	     */
	    static transient boolean classBugs	= false;
	    transient RawDataDispositionInterface		dispositionInterface;
}
