package gov.velvetro.controls.daq.items.rampdevice;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.RampDeviceUpdateInterface;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for the ramp card devices (453, 465 and 466 types).
 * <p>
 * @see #createRampDevice(String)
 */
public class RampDevice extends ObjectItem implements Serializable, ObjectCallbackInterface, DataEventObserver,
                                                         SettingCompleteCallback, DaqJobCompleting, 
                                                         ObjectRMIObject, Property.Constants
{

	/**
	 * Fields marked transient are not carried across serialization. Only the raw data arrays,
	 * errors, names and levels are.
	 */
	private static final long serialVersionUID = 1L;
		
    /** Max devices in family */
    public static final int NUM_DEVICES_IN_FAMILY    = 12;  
    
	/** Interrupt levels */
	public static final int INTERRUPT_LEVELS		 = 32;
	
	/** Clock events per interrupt level */
	public static final int INTERRUPT_CLOCK_EVENTS	 = 8;
	
	/** Interrupt level clock event null value */
    public static final int NULL_CLOCK_EVENT = 0xFE;    
	
	// Functions and tables on Ramp cards
    
	/** 
	 * Number of F(t) tables in Ramp 46X
	 */
	public static final int NUM_TABLES_46X			= 15;
	
	/**
	 * Number of F(t) tables in Ramp 45X
	 */
	public static final int NUM_TABLES_45X			= 15;
	
	/** Maximum scale factor value */
	public static final double FULL_SCALE			= 10.0;
	
	/** Rows per F(t) table */
	public static final int TABLE_LENGTH_46X		= 64;
	/**
	 * 64 rows. An F(t) map uses 64 * 4 = 256 bytes (value and time words), and a G or H ordinate
	 * map uses 64 * 2 = 128 bytes.
	 */
	public static final int TABLE_LENGTH_45X        = 64;
	
	/** Function index used in {@link #getTable} */
	public static final int F_TABLE					= 0;
	
	/** Function index used in {@link #getTable} */
	public static final int G_TABLE					= 1;
	
	/** Function index used in {@link #getTable} */
	public static final int H_TABLE					= 2;
		
    // Sub-devices
    public static final int ROOT_OTHER_DEVICE       = 0x01;
    /**
     * These values equal the high nibble of SSDN byte 6 and key deviceTable and controlScaling.
     * controlScaling has MDAT_DEVICE + 1 slots, so types up to 0x0C fit.
     */
    public static final int FT_DEVICE               = 0x02;
    public static final int G_ORDINATE_DEVICE       = 0x03;
    public static final int H_ORDINATE_DEVICE       = 0x04;
    public static final int MAP_DEVICE              = 0x05;
    public static final int SCALE_FACTOR_DEVICE     = 0x06;
    public static final int VERSION_DEVICE          = 0x07;
    public static final int REFERENCE_DEVICE        = 0x08;
    public static final int G_ABSCISSA_DEVICE       = 0x09;
    public static final int H_ABSCISSA_DEVICE       = 0x0A;
    public static final int CLOCK_EVENTS_DEVICE     = 0x0B;
    public static final int MDAT_DEVICE             = 0x0C;
    
    // (Sub)device offset values
    public static final int SUBDEVICE_TYPE_MAX      = MDAT_DEVICE;

    /**
     * Word offsets into the map sub-device, each block holding one word per interrupt level (32
     * words). Byte offset = 2 * (block + level); for example, G MDAT for level 3 is 2 * (0x40 + 3)
     * = 134.
     */
    public static final int MAPS_WORD_OFFSET        = 0;
    public static final int F_MDAT_WORD_OFFSET      = 0x20;
    public static final int G_MDAT_WORD_OFFSET      = 0x40;
    public static final int H_MDAT_WORD_OFFSET      = 0x60;
    public static final int F_SCALE_WORD_OFFSET     = 0x80;
    public static final int G_SCALE_WORD_OFFSET     = 0xA0;
    public static final int H_SCALE_WORD_OFFSET     = 0xC0;
    
    // Number of F(t) tables and rows per table for this card
	protected int numTables;
	/**
	 * Set once in the constructor before any data is read. Offsets for F, G and H maps and scale
	 * indices all scale with these.
	 */
	protected int tableLength;
    
    private String rootName; // ramp devices name
    private double rampValue = 0; // last setting value received
    // basic control scaling per sub-device, created on demand
    private BasicControlScaling controlScaling[] = new BasicControlScaling[MDAT_DEVICE+1];
    // names of the devices and their sub-device types
    private Hashtable<Integer, Device> deviceTable = new Hashtable<Integer, Device>();
    
    /* The raw data collected from the device. The data is collected in parts
     * and some methods are available for building it.
     */
    protected byte[] uDeviceData, cDeviceData, mDeviceData, sDeviceData;
    /**
     * Raw bytes per sub-device, filled by RampDeviceDisposition: u version, c clock events, m
     * maps, s scale factors, d MDAT, t F(t), g and h ordinates, x and y G and H abscissae, f
     * reference status.
     */
    protected byte[] dDeviceData, tDeviceData, gDeviceData, hDeviceData;
    protected byte[] xDeviceData, yDeviceData, fDeviceData; 
    
    /** Application level error, such as timeout */
    protected int deviceError;
    
    /* Protected data error values */
    protected int uDeviceError, cDeviceError, mDeviceError, sDeviceError, dDeviceError, tDeviceError,
                        gDeviceError, hDeviceError, xDeviceError, yDeviceError, fDeviceError;
    
    /** Used internally */
    private int cardType;
    
    /** Card firmware revision, expressed in the form "h.l" */
    private String version;
    
    
    /** List of register objects */
    private ArrayList<InterruptLevel> interruptLevelList = new ArrayList<InterruptLevel>(INTERRUPT_LEVELS);
    
    /** Any error we encountered during data collection */
    Exception collectionException = null;
    
    /** first collection flag, so we know when we are first read at start-up */
    transient boolean firstCollection = true;
    
    /** we were in trouble during the last data collection */
    transient boolean troubled = true;
    
    /** did the data change value during the last collection? */
    transient boolean changedValue = false;
    
    /** last data collection time */
    transient Date lastCollectionTime = null;
    
    /** callback event */
    transient DataEvent callbackEvent = null;
    
    /** data is ready to be used */
    transient boolean dataReady = false;

    /** The data source used for this ramp device. */
    transient DataSource dataSource;
    
    /** The collection event used for this ramp device. */
    transient DataEvent dataEvent;
    
    /** interface to the client. Set to null if no set callback desired **/
    transient RampDeviceUpdateInterface updateInterface = null;
    
    /**
     * The {@link gov.velvetro.controls.daq.acquire.DaqJob} object representing 
     * the current repetitive collection job.
     */
    transient DaqJob clientJob = null;
    /**
     * clientJob is the job begin() runs with this object as item. engineJob is the job
     * processRequest builds from the per-sub-device requests.
     */
    transient DaqJob engineJob = null;
    
    /* Object callback handler */
    transient ObjectRMI callback = null;
    
    /** Holds any error encountered during a ramp card setup */
    transient int settingError = 0;
    
    /** needed to ensure we get all the callbacks for a scan completion */
    transient boolean jobCompletingObserver = false;
    
    /** count callbacks waiting to be serviced by our client */
    transient volatile int callbacksQueued = 0;
    
    /** remote object used to call callback handler */
    transient ObjectScheduler objectScheduler = null;
    
    /**
     * Debug output switch shared by all instances; it also gates the constructor's device-table
     * dump.
     */
    static transient boolean classBugs = false;
    
    /**
     * Created lazily by getRampDeviceUser and shared by every instance's engine jobs.
     */
    static transient DaqUser rampDeviceUser = null;
    
    /**
     * Construct an instance with the given name and use the default data
     * collection source and event respectively, {@link gov.velvetro.controls.daq.datasource.AcceleratorSource}
     * and {@link gov.velvetro.controls.daq.events.OnceImmediateEvent}.  This constructor will do a 
     * complete data collection for the given device.
     */
    protected RampDevice(String name) {
    	// Null source and event select AcceleratorSource and OnceImmediateEvent, so this
    	// constructor blocks until the first read completes.
    	this(name, null, null, null);
    }

    /**
     * Construct an instance with the given name, data source and event
     * respectively.  This constructor will do a complete data collection for 
     * the given device.
     * 
     * @param name
     * @param dSource
     * @param dEvent
     * @param updateInterface
     */
    protected RampDevice(String name, DataSource dSource, DataEvent dEvent,
    		RampDeviceUpdateInterface updateInterface) {
    	
    	super(INTERRUPT_LEVELS);
    	this.rootName = name.toUpperCase();
    	this.updateInterface = updateInterface;
    	
    	// instanceof sees the runtime subclass even here in the base constructor, so numTables and
    	// tableLength are set before begin() reads data. Subclass field initializers have not run
    	// yet while begin() executes below.
    	if (this instanceof RampDevice465 || this instanceof RampDevice466) {
    		numTables = NUM_TABLES_46X;
        	tableLength = TABLE_LENGTH_46X;
        } else if (this instanceof RampDevice453) {
        	numTables = NUM_TABLES_45X;
        	tableLength = TABLE_LENGTH_45X;
        } else {
        	// default to 465-like
        	numTables = NUM_TABLES_46X;
        	tableLength = TABLE_LENGTH_46X;
        }
        
        // make device table
        deviceTable = makeDeviceTable(rootName);	
        if(RampDevice.classBugs) {
        	Enumeration <Integer>e = deviceTable.keys();
        	while(e.hasMoreElements()) {
        		Integer x = e.nextElement();
        		pln("device "+deviceTable.get(x).toString()+ " sub-device type "+x.intValue());
        	}
        }

        // Build the interrupt level objects in index order
        for (int i = 0; i < INTERRUPT_LEVELS; i++) {
        	// Levels are added in index order, so getInterruptLevel(i) returns level i.
        	interruptLevelList.add(new InterruptLevel(this, i));
        }
        
        // assign data source
        this.dataSource = dSource;
        if (this.dataSource == null) this.dataSource = new AcceleratorSource();
        
        // assign collection event
        this.dataEvent = dEvent;
        if (this.dataEvent == null) this.dataEvent = new OnceImmediateEvent();
        
        this.updateInterface = updateInterface;
        
        // Created before begin() because objectCallback may add observers to it during the first
        // collection.
        callbackEvent = new OnceImmediateEvent();

        // go read the device
        begin();
    } // end of constructor
    
    /** 
     * Using the family defined by the given string name, a Hashtable linking
     * sub device types to the device objects is created.
     * 
     * @param familyName the family name (not including the 'Z')
     * @return <code>Hashtable</code> of Device objects, or <code>null</code> on error.
     */
    private Hashtable<Integer, Device> makeDeviceTable(String familyName) {
		ArrayList<Device> v = new ArrayList<Device>();
    	Hashtable<Integer, Device> returnValue = new Hashtable<Integer, Device>();
    	String zDeviceName = familyName+"Z";
    	
    	// ResultSet to hold results from our query
    	CachedResultSet cachedResultSet;
    	
    	// query string for the family members
        String queryString = "SELECT b.member_di FROM accdb.device a, accdb.family b " +
                "WHERE a.name=" + DbServer.PQLQuote(zDeviceName) +
                " AND b.di=a.di ORDER BY b.di";
    	// do the query
    	try {
    	    // Members come back ordered by di. With duplicate types, the member with the highest
    	    // di is the one kept.
    	    cachedResultSet = DbServer.getDbServer("adbs").executeQuery(queryString);

    		// for each family member
    		while(cachedResultSet.next()) {

    			// get the Device object address; store the Device instance in v
    			v.add(Device.getDevice(cachedResultSet.getInt(1)));
    		}// in the end, in an array we have all the device in a family
    		
    		cachedResultSet.close();
    	} catch(Exception e) {
    		collectionException = e;
    		pln("In RampDevice construction, error getting devices for family device = "+zDeviceName+"\n"+e);
    		pln("query = "+queryString);
    		return null;
    	}
    	
    	// there should be NUM_DEVICES_IN_FAMILY devices in the family
    	if(v.size() < NUM_DEVICES_IN_FAMILY) {
    		// Fewer than NUM_DEVICES_IN_FAMILY members yields null, and no sub-device query is
    		// made.
    		pln("Unexpected # devices = "+v.size()+" for "+zDeviceName);
    		return null;    		
    	} else {

    		for(Device d: v) {
    			queryString = "SELECT ssdn FROM accdb.property WHERE di=" + d.asInt() + " AND pi=" +
                        Property.Constants.PRSET.asInt();

    			try {
    			    cachedResultSet = DbServer.getDbServer("adbs").executeQuery(queryString);

    				while(cachedResultSet.next()) { // get all the sub devices types for each device
    					byte[] ssdn = cachedResultSet.getBytes(1);


    					// make the key
    					// and then put it and the device object into the returnValues hashtable
    					// sub-devices are numbered 01 - 0F, where typically 0 isn't used
    					int subDeviceType = ((ssdn[6] & 0xFF) >> 4);
    					// The sub-device type is the high nibble of byte 6 of the SSDN. For
    					// example, 0x5A gives 5 (MAP_DEVICE). getSubDeviceType applies the same
    					// rule to incoming replies, so the two must stay identical or replies will
    					// not reach the matching data array. A later row with the same type
    					// replaces the earlier device under that key.
    					returnValue.put(new Integer(subDeviceType), d);
    				}

    				cachedResultSet.close();
    			} catch(Exception e) {
    				collectionException = e;
    				pln("In makeDeviceTable, error in makeDeviceTable getting devices for family device = "+zDeviceName+"\n"+e);
    				pln("query = "+queryString);
    				return null;
    			}
    		}// end of stepping through the array of devices in a family

    		// Counts distinct sub-device types, not devices. Two members with the same type leave
    		// fewer keys and fail this check.
    		int tableSize = returnValue.size();
    		if( tableSize < NUM_DEVICES_IN_FAMILY) {
    			pln("Unexpected # devices in table = "+tableSize+" retrieved from db for "+zDeviceName);
    			return null;
    		}

    	}

        return returnValue;
    } // end of makeDeviceTable
  
    /**
     * Provide a deep reference to the internal table containing all the
     * device data; this should be used very  carefully, and <em>never</em>
     * items added or removed from the table.
     * @return the Hashtable containing the device data
     */
    public Hashtable<Integer, Device> getDeviceTable() {
    	return deviceTable;
    }
    
    /**
     * Returns the specified sub-device.
     * 
     * @param subDeviceType the type of sub-device t be returned.
     * @return the device.
     */
    public Device getDevice(int subDeviceType) {
        return deviceTable.get(subDeviceType);    
    }
    
    /**
     * This static method creates a RampDevice instance corresponding to the
     * device type to which <em>name</em> applies.
     * 
     * @param name the device name
     * @return <code>RampDevice</code> corresponding to the device described 
     * by <em>name</em>.
     */
    public final static RampDevice createRampDevice(String name) {
    	// A name with no matching row leaves deviceType 0, which falls to the default branch. The
    	// same happens after a query error. Only 453, 465 and 466 produce an instance; any other
    	// type returns null.
    	RampDevice rampDevice = null;
    	int deviceType = 0;
    	String uname = name.toUpperCase();

    	String queryString = 
    			"select dt.device_type_id "+ // where clause selects unique device_type ID
    			"from accdb.device d, "+ 
    			"accdb.property p, "+ 
    			"accdb.device_class dc, "+ 
    			"accdb.device_type dt "+ 
    			"where d.name = "+DbServer.PQLQuote(uname)+"and d.di = p.di and p.pi = 13 "+
    			"and p.device_class_id = dc.device_class_id "+
    			"and dc.device_type_id = dt.device_type_id ";
    	
    	try {
    	    CachedResultSet cachedResultSet = DbServer.getDbServer("adbs").executeQuery(queryString);
    		while(cachedResultSet.next()) {
    			// If several rows match, the last one decides the type.
    			deviceType = cachedResultSet.getInt(1);
    			if (RampDevice.classBugs) {
    					pln(uname + " device_type_id = "+deviceType);
    			}
    			
    		}
    		cachedResultSet.close();
    	} catch(Exception e) {
    		pln("error getting device_type_id for "+uname+"\n"+e);
    		pln("query = "+queryString);
    	}	
		if (RampDevice.classBugs) pln("\n");

    	switch(deviceType) {
    		case(453):
    			rampDevice = new RampDevice453(uname);
    			break;
    		case(465):
    			rampDevice = new RampDevice465(uname);
    			break;
    		case(466):
    			rampDevice = new RampDevice466(uname);
    			break;
    		default:
    		    {
    		        pln("The "+deviceType+" cards/devices are not yet fully supported.");    	
    		    }
    		    break;		
    	}
    	
    	return rampDevice;
    }
    
    /** 
     * Start collection on an externally supplied DataEvent.
     * 
     * @see gov.velvetro.controls.daq.acquire.DaqJob
     */
    public void read() {
    	begin();
    }
    
    /** 
     * Start collection.  Call from any thread.  If the data event is a
     * {@link gov.velvetro.controls.daq.events.OnceImmediateEvent}, this call
     * waits for the collection to complete.
     * @see #end()
     * @see #updateData()
     * @see #read()
     * @see gov.velvetro.controls.daq.acquire.DaqJob
     **/
    public void begin() {
       	try {	
       		// Only one client job runs per instance; the previous one is stopped before its
       		// replacement is built.
       		if (clientJob != null) clientJob.stop();
       		DaqJobControl control = new DaqJobControl(null, null, null, true);
            clientJob = new DaqJob(dataSource, new MonitorChangeDisposition(),
              		this, dataEvent, DaqUser.get(), control);
            deviceError = 0;
            // deviceError was reset just before, so a status recorded during this job is not
            // masked by an earlier one.
            clientJob.start();
            // Only a one-shot event blocks the caller; a repetitive event returns at once, and
            // data arrives later through objectCallback.
            if (dataEvent instanceof OnceImmediateEvent)	
                  clientJob.waitForCompletion();
      			
       	} catch(Exception e) {
       		collectionException = e;
       		System.out.println(toString()+", jobStart: "+e);
       		e.printStackTrace();
       		// Reports the failure through the normal path: troubled and dataReady become true,
       		// with the exception kept in collectionException.
       		objectCallback(null);
       	}
    }

    /**
     * Stop collection.
     * 
     * @see #begin()
     * 
     * @see gov.velvetro.controls.daq.acquire.DaqJob
     */
    public void end() {
    	try {
    		if(clientJob != null) clientJob.stop();
    		clientJob = null;
    		// dataReady goes false so getTrouble reports "data not ready" until the next callback.
    		dataReady = false;
    		troubled = true;
    	} catch(Exception e) {
    		System.out.println(toString()+", jobStop: "+e);
    		e.printStackTrace();
    	}
    }

	/**
	 * A device the item rejects with IllegalArgumentException is logged and left out. The rest of
	 * the request is still built and started.
	 */
	private static void addDeviceToItem(AcceleratorDevicesItem item, Device device, Property property) {
		try {
			item.addDevice(new AcceleratorDevice(device.asInt(), property.asInt(), device.getMaxLength(property), 0));
		} catch (IllegalArgumentException e) {
			System.out.println("Error adding device property " + e.getMessage());
			System.out.println("Device " + device.toString() + " Property " + property.toString());
		}
	}
	
	/*
	 * This routine is called for a read request from OAAS.
	 * 
	 */
	@Override
    public void processRequest(ObjectScheduler objectScheduler, ObjectRMI callback) {
		this.objectScheduler = objectScheduler;
		this.callback = callback;
		collectionException = null;
		try {
			// Only one engine job runs per instance; a repeated request stops the previous one
			// first.
			if(engineJob != null) engineJob.stop();
			DaqJobControl control = new DaqJobControl(null, null, null, false);
			// build the request:
        	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        	// step through the devices in the deviceTable, build a device
        	// and put it in the aDevItem
        	Enumeration <Integer>en = deviceTable.keys();
        	while(en.hasMoreElements()) {
        		Integer key = en.nextElement();
        		Device device = deviceTable.get(key);
        		
        		// use the tag to build a request suitable for the device
        		switch(key) {
        			// The root device is added by name with length 0. Every other type is added by
        			// device number with its maximum PRSET length.
        			case ROOT_OTHER_DEVICE:
                        item.addDevice(new AcceleratorDevice(device.toString(), PRSET.asInt(), 0, 0));
                        break;
        			case FT_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        			    break;
        			case G_ORDINATE_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case H_ORDINATE_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case MAP_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case SCALE_FACTOR_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case VERSION_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case REFERENCE_DEVICE:
                        addDeviceToItem(item, device, PRSET);
                        // Two requests for this sub-device. receiveData separates their replies by
                        // property index.
                        addDeviceToItem(item, device, PRBSTS);
        				break;
        			case G_ABSCISSA_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case H_ABSCISSA_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case CLOCK_EVENTS_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			case MDAT_DEVICE:
                        addDeviceToItem(item, device, PRSET);
        				break;
        			default:
    				    pln("Nothing to read for "+ device.toString()+" key value is "+key.intValue());
        				break;
        		}
    			
        	}

        	// The disposition gets the classBugs value current at this moment; a later
        	// setClassBugs does not affect it. Every engine job uses the one shared user from
        	// getRampDeviceUser.
        	engineJob = new DaqJob(objectScheduler.getSource(), new RampDeviceDisposition(this, RampDevice.classBugs),
        			item, objectScheduler.getEvent(), getRampDeviceUser(), control);
        	engineJob.setLocalJob();

        	deviceError = 0;
		    // start the job
		    engineJob.start();
		} catch(Exception e) {
			collectionException = e;
			System.out.println(toString()+", jobStart: "+e);
			e.printStackTrace();
			// null is pushed to the callback and the scheduler is advanced.
			new RampDeviceDisposition(null, RampDevice.classBugs).receiveDataComplete();
		}
	}
	
	@Override
	public boolean cancelRequest(boolean mayInterruptRunning, int receiveDataId) {
		try {
			if(engineJob != null) engineJob.stop();
		} catch(Exception e) {
			System.out.println(toString()+", jobStop: "+e);
		}
		return true;
	}
    
    /**
     * This method is called when the internal collection job has updated.
     */
	@Override
    public void objectCallback(Object object) {
    	if(classBugs) System.out.println("Client callback "+object);
    	dataReady = true;
    	// Null comes from begin() when starting the job throws. dataReady is still set, so
    	// getTrouble reports the error rather than "not ready".
    	if(object == null) {
    		troubled = true;
    	} else {
    		// if the values have changed, capture them
    		RampDevice ramp = (RampDevice)object;
    		if(classBugs) {
    			 pln("my delay "+ rampValue + ", his delay "+ramp.rampValue);
    		}
    		// rampValue, deviceError and the raw arrays are compared. New table bytes are copied
    		// whenever they differ from the last collection. The array references are shared
    		// with the other instance, not cloned.
    		if(firstCollection || (rampValue != ramp.rampValue) || (deviceError != ramp.deviceError)
    				|| !sameRawData(this, ramp)) { // don't compare collectionException
    			rampValue = ramp.rampValue;
                uDeviceData = ramp.uDeviceData;
                cDeviceData = ramp.cDeviceData;
                mDeviceData = ramp.mDeviceData;
                sDeviceData = ramp.sDeviceData;
                dDeviceData = ramp.dDeviceData;
                tDeviceData = ramp.tDeviceData;
                gDeviceData = ramp.gDeviceData;
                hDeviceData = ramp.hDeviceData;
                xDeviceData = ramp.xDeviceData;
                yDeviceData = ramp.yDeviceData;
                fDeviceData = ramp.fDeviceData;
                deviceError = ramp.deviceError;
                uDeviceError = ramp.uDeviceError;
                cDeviceError = ramp.cDeviceError;
                mDeviceError = ramp.mDeviceError;
                sDeviceError = ramp.sDeviceError;
                dDeviceError = ramp.dDeviceError;
                tDeviceError = ramp.tDeviceError;
                gDeviceError = ramp.gDeviceError;
                hDeviceError = ramp.hDeviceError;
                xDeviceError = ramp.xDeviceError;
                yDeviceError = ramp.yDeviceError;
                fDeviceError = ramp.fDeviceError;
                
                // we have a valid new data, so translate the raw data
                translateData();
    			// translateData has run by now on the freshly copied uDeviceData, because version,
    			// cardType and the interrupt levels are derived from it.
    			changedValue = true; 
    		} else changedValue = false;
    		// Taken on every callback, even when the data did not change, so getTrouble always
    		// reflects the latest scan.
    		collectionException = ramp.collectionException;
    		
    		lastCollectionTime = new Date();
    		    		
    		if(classBugs) {
    			System.out.println("RampDevice, rampValue: "+rampValue+", err: "+
    				Integer.toHexString(deviceError & 0xFFFF)
    			);
    		}
    		
    		// no error set working
    		if(collectionException == null && deviceError == 0) {
    			troubled = false;
    		} else {
    			troubled = true;
    		}
    	}
    	// Cleared even after a null (failed) callback. The next successful callback then copies
    	// only if the value, the status or the raw data differs.
    	firstCollection = false; // only first one is true, all others false
    	if(updateInterface != null) {
    		// The job-completing observer is registered once per instance, on the first callback
    		// that has an update interface.
    		if(!jobCompletingObserver) { // only do this once per scan
    			clientJob.addJobCompletingObserver(this);
    			jobCompletingObserver = true;
    		}
    		// Counts callbacks handed to callbackEvent; jobCompleting yields until this count
    		// reaches zero.
    		synchronized (RampDevice.class) {
    			callbacksQueued++;
    		}
    		callbackEvent.addObserver(this); // call when done, guaranteed to be called after job completing, as job completing should be called
    		// fire and go
    	}
    }
    
    private void translateData() {
		if(classBugs) pln("In translate data...");

        // The atomic length comes from the version sub-device.
        int atomLength = deviceTable.get(VERSION_DEVICE).getAtomicLength(Property.Constants.PRSET);
    	if(uDeviceData != null) {
            // Minor byte 0 and major byte 1 become "major.minor" in hex; bytes {0x03, 0x02} give
            // "2.3".
            version = Integer.toHexString(uDeviceData[1]) + "." + Integer.toHexString(uDeviceData[0]);
            // The card model is read at byte 0x18, with the width taken from the version
            // sub-device's atomic length.
            cardType = OpenAccessClientData.getRawInt(uDeviceData, 0x18, atomLength);
    	} else {
    		System.out.println("No U Device Data; set defaults");
    		version = "0.0";
    		// Without version data the card is treated as a 465 with version "0.0".
    		cardType = 465;  // nothing? set a default, use this non-sensical info
    	}
        
        // Levels are refreshed after version and cardType are set, on every changed collection.
        for(int i=0; i<INTERRUPT_LEVELS; i++) {
        	interruptLevelList.get(i).update();
        }
    	
    }

    /**
     * Non-static inner class. Bare field names such as deviceError, uDeviceData, callback and
     * objectScheduler refer to the enclosing RampDevice, so replies fill that instance's arrays
     * before objectCallback passes it on.
     */
    public class RampDeviceDisposition extends MonitorChangeDisposition implements ReceiveData {
		
		private static final long serialVersionUID = 1L;
		RampDevice rampDevice;
        boolean innerBugs;
        
		public RampDeviceDisposition(RampDevice rampDevice, boolean bugs) {
			super(false);
			this.rampDevice = rampDevice;
			this.innerBugs = bugs;
		}
		
		public void receiveData(WhatDaq aDaq, int offset, int status, int timeZeroOffset, byte buffer[], 
				Date timeStamp, CollectionContext context, boolean writable) 
		{
			if (innerBugs) System.out.println("RampDevice, receiveData "+aDaq);
			int subDevice = RampDevice.getSubDeviceType(aDaq);
			int aProperty = aDaq.getPropertyIndex();
			if (innerBugs) pln("subdevice type = "+subDevice);
            if (innerBugs) pln("id tag = " + aDaq.getReceiveDataId());
			
			// Keeps only the first nonzero status of a scan. A later good reply never clears an
			// earlier error, and a later error never replaces the first one. setting() below
			// overwrites it unconditionally.
			if (deviceError == 0) deviceError = status; // record any bad status from scanner
			
			switch (subDevice) {
				case VERSION_DEVICE:
				    // A null buffer still leaves a zero-filled array of the requested length.
				    // Later getters then read zeros rather than failing on null.
				    uDeviceData = new byte[aDaq.getLength()];
				    if (buffer != null) {
                        // Copies from timeZeroOffset, not from offset. The length is the request
                        // length, not the buffer size.
                        System.arraycopy(buffer, timeZeroOffset, uDeviceData, 0, aDaq.getLength());
                    }
                    if (innerBugs) pln("U-device data length = "+uDeviceData.length);
				    uDeviceError = status;
				    // Calls the superclass check directly, because this class overrides
				    // completionCheck with an empty body.
				    super.completionCheck(aDaq.getReceiveDataId());
				    break;
				case CLOCK_EVENTS_DEVICE:
					cDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, cDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("C-device data length = "+cDeviceData.length);
					cDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case MAP_DEVICE:
					mDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, mDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("M-device data length = "+mDeviceData.length);
					mDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case SCALE_FACTOR_DEVICE:
					sDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, sDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("S-device data length = "+sDeviceData.length);
					sDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case MDAT_DEVICE:
					dDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, dDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("D-device data length = "+dDeviceData.length);
					dDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case FT_DEVICE:
					tDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, tDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("T-device data length = "+tDeviceData.length);
					tDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case G_ABSCISSA_DEVICE:
					xDeviceData = new byte[aDaq.getLength()];
					if(buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, xDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("X-device data length = "+xDeviceData.length);
					xDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case H_ABSCISSA_DEVICE:
					yDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, yDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("Y-device data length = "+yDeviceData.length);
					yDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case G_ORDINATE_DEVICE:
					gDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, gDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("G-device data length = "+gDeviceData.length);
					gDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case H_ORDINATE_DEVICE:
					hDeviceData = new byte[aDaq.getLength()];
					if (buffer != null) {
                        System.arraycopy(buffer, timeZeroOffset, hDeviceData, 0, aDaq.getLength());
                    }
					if (innerBugs) pln("H-device data length = "+hDeviceData.length);
					hDeviceError = status;
				    super.completionCheck(aDaq.getReceiveDataId());
					break;
				case REFERENCE_DEVICE:
					// The reference sub-device is requested twice (see processRequest). Only the
					// property-4 reply is kept in fDeviceData; the other goes to the superclass.
					if(aProperty == 4) { // property 4 is missing, clock, and trigger bits
						fDeviceData = new byte[aDaq.getLength()];
						if (buffer != null) {
                            System.arraycopy(buffer, timeZeroOffset, fDeviceData, 0, aDaq.getLength());
                        }
						if (innerBugs) pln("F-device data length = "+fDeviceData.length);
						fDeviceError = status;
					    super.completionCheck(aDaq.getReceiveDataId());
					} else {
						super.receiveData(aDaq, offset, status, timeZeroOffset, buffer, timeStamp, context, writable);
					}
					break;
				default:
					super.receiveData(aDaq, offset, status, timeZeroOffset, buffer, timeStamp, context, writable);
					break;
			}
		}
		

		/**
		 * A setting reply overwrites deviceError rather than keeping the first error, and records
		 * the scaled value compared in objectCallback.
		 */
		public void setting(WhatDaq aDaq, int offset, int status, Date timeStamp, CollectionContext context, double scaledSetting){
			if (innerBugs) System.out.println("RampDevice.setting "+aDaq+", "+scaledSetting);
			deviceError = status;
			rampValue = scaledSetting;
		    super.completionCheck(aDaq.getReceiveDataId());
		}
		
		public void digitalStatus(WhatDaq aDaq, int offset, int status, Date timeStamp, CollectionContext context, Object digStatus)
		{
		    super.completionCheck(aDaq.getReceiveDataId());
		}
		
		/**
		 * Left empty so that only the explicit super.completionCheck calls in this class take part
		 * in completion tracking.
		 */
		public void completionCheck(int id) { /*Overriding, so do not call */ }

		public void receiveDataRepetitiveComplete() {
			if (innerBugs) System.out.println("RampDevice receiveDataRepetitiveComplete");
			// The client callback runs before the scheduler is told the scan is complete.
			objectCallback();
			objectScheduler.dispositionRepetitiveComplete();
		}

		public void receiveDataComplete() {
			if (innerBugs) System.out.println("RampDevice receiveDataComplete");
			objectCallback();
			objectScheduler.dispositionComplete();
		}

		public void objectCallback() {
			if (innerBugs) pln("rampDevice = "+rampDevice);
			
			// call the specific client code here
			try {
		        // With no callback registered, the result is only logged when debugging is on.
		        if (callback != null) {
		        	callback.objectCallbackRMI(rampDevice);
		        } else {
		        	if (innerBugs) System.out.println("ObjectCallbackDisposition: object = '"+rampDevice+"'");
		        }
			} catch (Exception e) {
				System.out.println("RampDevice rmi callback "+e);
				e.printStackTrace();
			}

		}	
		
	}// end of inner class RampDeviceDisposition
    
	private static boolean sameRawData(RampDevice a, RampDevice b) {
		return Arrays.equals(a.uDeviceData, b.uDeviceData) && Arrays.equals(a.cDeviceData, b.cDeviceData)
			&& Arrays.equals(a.mDeviceData, b.mDeviceData) && Arrays.equals(a.sDeviceData, b.sDeviceData)
			&& Arrays.equals(a.dDeviceData, b.dDeviceData) && Arrays.equals(a.tDeviceData, b.tDeviceData)
			&& Arrays.equals(a.gDeviceData, b.gDeviceData) && Arrays.equals(a.hDeviceData, b.hDeviceData)
			&& Arrays.equals(a.xDeviceData, b.xDeviceData) && Arrays.equals(a.yDeviceData, b.yDeviceData)
			&& Arrays.equals(a.fDeviceData, b.fDeviceData);
	}

	// needed to find the actual subdevice type
	private static int getSubDeviceType(WhatDaq aDaq) {
		// Must decode the SSDN exactly as makeDeviceTable does (high nibble of byte 6).
		// receiveData dispatches on this value and compares it with the sub-device constants.
		return ((aDaq.getSSDN()[6] & 0xFF) >> 4);
	}

	/**
     * Validate the given interrupt level.
     * @param level the interrupt level index 
     * @throws IllegalArgumentException if the given index is invalid
     */
    protected void checkLevel(int level) {
        // Valid levels are 0 to 31.
        if (level >= 0 && level < INTERRUPT_LEVELS) return;
        throw new IllegalArgumentException("Invalid interrupt level " + level);
    }
    
    /**
     * Validate the given scale factor index.
     * @param index the scale factor index 
     * @throws IllegalArgumentException if the given index is invalid
     */
    protected void checkScaleIndex(int index) {
        // Accepts 0 through numTables inclusive, which is 16 values when there are 15 tables.
        if (index >= 0 && index <= numTables) return;
        throw new IllegalArgumentException("Invalid scale factor index " + index);
    }
    
    /**
     * Validate the given map number.
     * @param mapNumber the map number
     * @throws IllegalArgumentException if the given number is invalid
     */
    protected void checkMapNumber(int mapNumber) {
        // Map 0 passes here. The table getters return null for map 0 before calling this.
        if (mapNumber >= 0 && mapNumber <= numTables) return;
        throw new IllegalArgumentException("Invalid map index " + mapNumber);
    }
    
    /**
     * Validate the given MDAT frame number.
     * @param mdat the MDAT frame number
     * @throws IllegalArgumentException if the given number is invalid
     */
    protected void checkMdat(int mdat) {
        // MDAT multipliers must fit in one byte, 0 to 0xFF.
        if (mdat >= 0 && mdat <= 0xFF) return;
        throw new IllegalArgumentException("Invalid MDAT frame number $" + 
        								   Integer.toHexString(mdat));
    }
    
    /**
     * Returns the ramp device name.
     * @return the name
     */
    public String getName() {
    	return rootName;
    }
    

    /**
     * Returns a list of the interrupt level objects, in level order.
     * @return an ArrayList of data access objects
     */
    public ArrayList<InterruptLevel> getInterruptLevelList() {
    	return interruptLevelList;
    }
    
    /**
     * Returns the interrupt level data access object for the given level.
     * @param index the interrupt level
     * @return the object
     */
    public InterruptLevel getInterruptLevel(int index) {
    	return interruptLevelList.get(index);
    }
    
    /**
     * Returns an integer matching the cards model.
     * @return the model number
     */
    public int getCardType() {
    	return cardType;
    }
    
    /**
     * Returns the card's firmware version.
     * @return the firmware version string
     */
    public String getFirmwareVersion() {
    	return version;
    }
    
    /**
     * Returns the current F(t) update frequency code.
     * @return the raw update frequency code
     * @see #setScaledUpdateFrequency(int)
     */
    public int getUpdateFrequency() {
        // The frequency code sits at byte 0x16 of the version data.
        return OpenAccessClientData.getRawInt(uDeviceData, 0x16, 2);
    }
    
    /**
     * Returns the current F(t) update frequency in Hz.
     * @return the updates per second (scaled)
     * @see #setScaledUpdateFrequency(int)
     */
    public int getScaledUpdateFrequency() { 
        // Raw code 0, 1 and 2 give 1000, 5000 and 10000 Hz. Any other code throws
        // ArrayIndexOutOfBoundsException.
        return new int[]{ 1000, 5000, 10000 } [OpenAccessClientData.getRawInt(uDeviceData, 0x16, 2)];
    }
    
    /**
     * Sets the F(t) update frequency in Hz, which must be one of 1000, 5000
     * or 10000.
     * @param freq the update rate in Hz
     * @throws AcnetException encapsulates the ACNET status
     * @see #getScaledUpdateFrequency()
     */
    public void setScaledUpdateFrequency(int freq) throws AcnetException {
        // The inverse of getScaledUpdateFrequency: only these three rates have a code, and
        // anything else throws before a setting is sent.
        short raw[] = new short[1];
        if (freq == 1000) raw[0] = 0;
        else if (freq == 5000) raw[0] = 1;
        else if (freq == 10000) raw[0] = 2;
        else throw new IllegalArgumentException("Invalid frequency " + freq);
        setRawArray(VERSION_DEVICE, 13, 0x16, raw);
    }


    /**
     * Returns the F(t) table MDAT multiplier for the given interrupt level.
     * @param index the interrupt level index
     * @return the MDAT mulitplier value
     */
    public int getFtMdatMultiplier(int index) {
        int offset = (2 * (F_MDAT_WORD_OFFSET + index));
        checkLevel(index);
        return OpenAccessClientData.getRawInt(mDeviceData, offset, 2);
    }
    
    /**
     * Sets the F(t) table MDAT multiplier for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param multiplier the MDAT multiplier
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtMdatMultiplier(int index, int multiplier) throws AcnetException {
    	checkLevel(index);
        checkMdat(multiplier);
        // Word F_MDAT_WORD_OFFSET + index of the map sub-device; for example, level 2 is at byte 2
        // * (0x20 + 2) = 68.
        setRawArray(MAP_DEVICE, 13, 2 * (F_MDAT_WORD_OFFSET + index), new short[]{(short)multiplier});
    }
    
    /**
     * Sets all the F(t) table MDAT multipliers to the given integer values.
     * The array length must equal the cards interrupt level count.
     * @param multipliers the MDAT multiplier array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtMdatMultiplier(int[] multipliers) throws AcnetException {
    	// Entry i goes to level i, starting at level 0. Each value is checked, but the array
    	// length is not checked here.
    	short[] shorts = new short[multipliers.length];
    	for (int i = 0; i < multipliers.length; i++) {	
    		checkMdat(multipliers[i]);
    		shorts[i] = (short)multipliers[i];
    	}
    	// The write starts at F MDAT level 0, so the array length decides how many levels change.
    	setRawArray(MAP_DEVICE, 13, 2 * F_MDAT_WORD_OFFSET, shorts);
    }
    
    /**
     * Returns the G(i) table MDAT multiplier for the given interrupt level.
     * @param index the interrupt level index
     * @return the MDAT mulitplier value
     */
    public int getGiMdatMultiplier(int index) {
    	checkLevel(index);
        return OpenAccessClientData.getRawInt(mDeviceData, 2 * (G_MDAT_WORD_OFFSET + index), 2);   
    }
    
    /**
     * Sets the G(i) table MDAT multiplier for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param multiplier the MDAT multiplier
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGiMdatMultiplier(int index, int multiplier) throws AcnetException {
    	checkLevel(index);
        checkMdat(multiplier);
    	setRawArray(MAP_DEVICE, 13, 2 * (G_MDAT_WORD_OFFSET + index), new short[]{(short)multiplier});
    }
    
    /**
     * Sets all the G(i) table MDAT multipliers to the given integer values.
     * The array length must equal the cards interrupt level count.
     * @param multipliers the MDAT multiplier array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGiMdatMultiplier(int[] multipliers) throws AcnetException {
    	short[] shorts = new short[multipliers.length];
    	for (int i = 0; i < multipliers.length; i++) {	
    		checkMdat(multipliers[i]);
    		shorts[i] = (short)multipliers[i];
    	}
    	setRawArray(MAP_DEVICE, 13, 2 * G_MDAT_WORD_OFFSET, shorts);
    }

    /**
     * Returns the H(i) table MDAT multiplier for the given interrupt level.
     * @param index the interrupt level index
     * @return the MDAT mulitplier value
     */
    public int getHiMdatMultiplier(int index) {
    	checkLevel(index);
        return OpenAccessClientData.getRawInt(mDeviceData, 2 * (H_MDAT_WORD_OFFSET + index), 2);   
    }
    
    /**
     * Sets the H(i) table MDAT multiplier for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param multiplier the MDAT multiplier
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHiMdatMultiplier(int index, int multiplier) throws AcnetException {
    	checkLevel(index);
        checkMdat(multiplier);
    	setRawArray(MAP_DEVICE, 13, 2 * (H_MDAT_WORD_OFFSET + index), new short[]{(short)multiplier});
    }

    /**
     * Sets all the H(i) table MDAT multipliers to the given integer values.
     * The array length must equal the card's interrupt level count.
     * @param multipliers the MDAT multiplier array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHiMdatMultiplier(int[] multipliers) throws AcnetException {
    	short[] shorts = new short[multipliers.length];
    	for (int i = 0; i < multipliers.length; i++) {	
    		checkMdat(multipliers[i]);
    		shorts[i] = (short)multipliers[i];
    	}
    	setRawArray(MAP_DEVICE, 13, 2 * H_MDAT_WORD_OFFSET, shorts);
    }
    
    /**
     * Returns the F(t) table scale factor for the given interrupt level.
     * @param index the interrupt level index
     * @return the table scale factor            
     */
    public int getFtScaleFactor(int index) {
    	checkLevel(index);
        return OpenAccessClientData.getRawInt(mDeviceData, 2 * (F_SCALE_WORD_OFFSET + index), 2);
    }
    
    /**
     * Sets the F(t) table scale factor for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param factor the scale factor
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtScaleFactor(int index, int factor) throws AcnetException {
    	checkLevel(index);
        checkScaleIndex(factor);
        // One 16-bit word, low byte first: the factor in the low byte and 0 in the high byte.
        setRawArray(MAP_DEVICE, 13, 2 * (F_SCALE_WORD_OFFSET + index),
        				new byte[]{(byte)factor, 0} );
    }
    
    /**
     * Sets all the the F(t) table scale factors to the given integer values.
     * The array length must equal the card's interrupt level count.
     * @param factors the scale factor array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtScaleFactor(int[] factors) throws AcnetException {
        short[] shorts = new short[factors.length];
        for (int i = 0; i < factors.length; i++) {	
            checkScaleIndex(factors[i]);
            shorts[i] = (short)factors[i];
        }
        setRawArray(MAP_DEVICE, 13, 2 * F_SCALE_WORD_OFFSET, shorts);
    }
    
    /**
     * Returns the raw scale factor for the given scale index
     * @param index the scale factor index (1-16)
     * @return the raw value for the scale factor
     */
    public int getRawScaleFactor(int index) {
        checkScaleIndex(index);
        // Scale indices start at 1; index 1 reads bytes 0 and 1, and index 3 reads bytes 4 and 5.
        return OpenAccessClientData.getRawInt(sDeviceData, 2 * (index - 1), 2);        
    }
    
    /**
     * Returns the unsigned floating point value of the scale factor for the
     * given scale factor index.
     * @param index the scale factor index (1-16)
     * @return the scale factor as a double
     */
    public double getScaleFactor(int index) {
        checkScaleIndex(index);
        // Read unsigned in units of 1/256; a raw 0x0180 (384) gives 1.5.
        return (double)OpenAccessClientData.getRawIntNotSignExtended(sDeviceData, 2 * (index - 1), 2) / 256.0;
    }
    
    /**
     * Sets the scale factor for the given scale index to the given
     * floating point value, which must lie between -128 (inclusive) and
     * 128 (exclusive).  The value is stored in units of 1/256.
     * @param index the scale factor index (1-16)
     * @param factor the scale factor as a double
     * @throws IllegalArgumentException if the factor is too large
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setScaleFactor(int index, double factor) throws AcnetException {
        checkScaleIndex(index);
        if (factor < -128 || factor >= 128) throw new IllegalArgumentException(
                                                    "Invalid scale factor: " + factor);
        // Multiplying by 256 and casting truncates toward zero. For example, 1.5 gives 384 and is
        // sent as {0x80, 0x01}, and -0.5 gives -128, sent as {0x80, 0xFF}.
        short mantissa = (short)(factor * 256.0);
        byte[] bytes = new byte[] {(byte)(mantissa & 0xFF), 
                                   (byte)((mantissa >> 8) & 0xFF)};
        setRawArray(SCALE_FACTOR_DEVICE, 13, 2 * (index - 1), bytes);
    }
    
    /**
     * Sets all the scale factors using the given floating point array
     * @param factors an array of scale factors; this may be smaller the table
     * length, in which case some of the scale factors will not be changed
     * @throws IllegalArgumentException if the array is too long
     * @throws IllegalArgumentException if any of the factors are too large
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setScaleFactor(double[] factors) throws AcnetException {
        // A shorter array rewrites only the first factors.
        if (factors.length > numTables)
            throw new IllegalArgumentException("Invalid scale factor array length: " + 
                                                factors.length);
        byte[] bytes = new byte[2 * factors.length];
        for (int i = 0; i < factors.length; i++) {
            if (factors[i] < -128 || factors[i] >= 128) 
                throw new IllegalArgumentException("Invalid scale factor: " + factors[i]);
            short mantissa = (short)(factors[i] * 256.0);
            bytes[2 * i] = (byte)(mantissa & 0xFF);
            bytes[2 * i + 1] = (byte)((mantissa >> 8) & 0xFF);
        }
        // Offset 0 is scale index 1, so factors[0] goes to index 1.
        setRawArray(SCALE_FACTOR_DEVICE, 13, 0, bytes);
    }

    /**
     * Returns the G(i) table scale factor for the given interrupt level.
     * @param index the interrupt level index
     * @return the table scale factor            
     */
    public int getGiScaleFactor(int index) {
    	checkLevel(index);
    	return OpenAccessClientData.getRawInt(mDeviceData, 2 * (G_SCALE_WORD_OFFSET  + index), 2);    
    }
    
    /**
     * Sets the G(i) table scale factor for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param factor the scale factor
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGiScaleFactor(int index, int factor) throws AcnetException {
    	checkLevel(index);
        checkScaleIndex(factor);
        setRawArray(MAP_DEVICE, 13, 2 * (G_SCALE_WORD_OFFSET + index),
				new byte[]{(byte)factor, 0} );
    }
    
    /**
     * Sets all the the G(i) table scale factors to the given integer values.
     * The array length must equal the card's interrupt level count.
     * @param factors the scale factor array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGiScaleFactor(int[] factors) throws AcnetException {
    	short[] shorts = new short[factors.length];
    	for (int i = 0; i < factors.length; i++) {	
    		checkScaleIndex(factors[i]);
    		shorts[i] = (short)factors[i];
    	}
    	setRawArray(MAP_DEVICE, 13, 2 * G_SCALE_WORD_OFFSET, shorts);
    }
    
    /**
     * Returns the H(i) table scale factor for the given interrupt level.
     * @param index the interrupt level index
     * @return the table scale factor            
     */
    public int getHiScaleFactor(int index) {
    	checkLevel(index);
        return OpenAccessClientData.getRawInt(mDeviceData, 2 * (H_SCALE_WORD_OFFSET + index), 2);    
    }
    
    /**
     * Sets the H(i) table scale factor for the given interrupt level to the
     * given integer value.
     * @param index the interrupt level index
     * @param factor the scale factor
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHiScaleFactor(int index, int factor) throws AcnetException {
    	checkLevel(index);
        checkScaleIndex(factor);
        setRawArray(MAP_DEVICE, 13, 2 * (H_SCALE_WORD_OFFSET + index),
				new byte[]{(byte)factor, 0} );
    }
    
    /**
     * Sets all the the H(i) table scale factors to the given integer values.
     * The array length must equal the card's interrupt level count.
     * @param factors the scale factor array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHiScaleFactor(int[] factors) throws AcnetException {
    	short[] shorts = new short[factors.length];
    	for (int i = 0; i < factors.length; i++) {	
    		checkScaleIndex(factors[i]);
    		shorts[i] = (short)factors[i];
    	}
    	setRawArray(MAP_DEVICE, 13, 2 * H_SCALE_WORD_OFFSET, shorts);
    }
    
    /**
     * Returns the given clock event value for the given interrupt level. Each
     * interrupt level has a fixed (8) number of associated clock events.
     * @param index the interrupt level index
     * @param evntIndex the event table index
     * @return the clock event number
     * @throws IllegalArgumentException if the clock event index is invalid
     */
    public int getClockEvent(int index, int evntIndex) {
        checkLevel(index);
        if (evntIndex < 0 || evntIndex >= INTERRUPT_CLOCK_EVENTS)
            throw new IllegalArgumentException("Invalid clock event index " + evntIndex);
        // Eight words per level; level 2, event 3 is at byte 2 * (8 * 2 + 3) = 38. Read unsigned.
        return OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, 
        									2 * (INTERRUPT_CLOCK_EVENTS * index + evntIndex), 2);
    }
    
    /**
     * Returns the clock event array for the given interrupt level.
     * @param index the interrupt level index
     * @return the clock event table
     */
    public int[] getClockEvents(int index) {
        checkLevel(index);
        int offset = 2 * (INTERRUPT_CLOCK_EVENTS * index);
        int[] events = new int[INTERRUPT_CLOCK_EVENTS];
        for (int i = 0; i < INTERRUPT_CLOCK_EVENTS; i++) {
            events[i] = OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, 
					offset + 2 * i, 2);
        }
        return events;
    }
    
    /**
     * Sets the clock events for the given interrupt level.  The array length
     * may be shorter than eight (the number of events), in which case the
     * array values are installed and used and the remaining events are
     * disabled; extra values are ignored.
     * @param index the interrupt level index
     * @param events the clock events
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setClockEvents(int index, short[] events) throws AcnetException {
        checkLevel(index);
        short arr[] = new short[INTERRUPT_CLOCK_EVENTS];
        for (int i = 0; i < arr.length; i++) {
            // Unused slots are filled with NULL_CLOCK_EVENT. Entries past the eighth are never
            // copied.
            if (i < events.length) arr[i] = events[i];
            else arr[i] = NULL_CLOCK_EVENT;
        }
        setRawArray(CLOCK_EVENTS_DEVICE, 13, 
                    2 * INTERRUPT_CLOCK_EVENTS * index, arr);
    }
    
    /**
     * Sets the clock events for the interrupt levels starting at level zero,
     * one row per level.  A row may be shorter than eight (the number of
     * events), in which case the remaining events are disabled.
     * @param events the clock events
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setClockEvents(short[][] events) throws AcnetException {
        // Rows start at level 0, and the row count sets how many levels are written.
        short arr[] = new short[events.length * INTERRUPT_CLOCK_EVENTS];
        for (int i = 0; i < events.length; i++) {
            for (int n = 0; n < INTERRUPT_CLOCK_EVENTS; n++) {
                if (n < events[i].length) arr[i * INTERRUPT_CLOCK_EVENTS + n] = events[i][n];
                else arr[i * INTERRUPT_CLOCK_EVENTS + n] = NULL_CLOCK_EVENT;
            }
        }
        setRawArray(CLOCK_EVENTS_DEVICE, 13, 0, arr);
    }
    
    /**
     * Searches for the given clock event in all interrupt levels and returns
     * the index of the first one using it, or -1 if the event is not found.
     * @param event the given event number
     * @return the interrupt level index or -1
     * @throws IllegalArgumentException if the clock event number is invalid     
     */
    public int findClockEvent(int event) {
        // NULL_CLOCK_EVENT is rejected because it fills unused slots and would match almost every
        // level.
        if (event < 0 || event > 0xFF || event == NULL_CLOCK_EVENT)
            throw new IllegalArgumentException("Illegal clock event number " + event);
        for (int i = 0; i < INTERRUPT_LEVELS; i++) {
            for (int n = 0; n < INTERRUPT_CLOCK_EVENTS; n++) {
                // Scans all 32 * 8 slots and returns the lowest level that uses the event.
                if (getClockEvent(i, n) == event) return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the F(t) map for the given interrupt level.
     * @param index the interrupt level index
     * @return the F(t) map index
     */
    public int getFtMap(int index) {
    	checkLevel(index);
        // Each level has one map word. The F map is the high nibble of its first byte, and the G
        // and H maps are the low and high nibbles of its second byte.
        return ((mDeviceData[2 * (MAPS_WORD_OFFSET + index)] >> 4) & 0xF);        
    }
    
    /**
     * Returns the G(i) map for the given interrupt level.
     * @param index the interrupt level index
     * @return the G(i) map index
     */
    public int getGiMap(int index) {
    	checkLevel(index);
        return (mDeviceData[2 * (MAPS_WORD_OFFSET + index) + 1] & 0xF);        
    }

    /**
     * Returns the H(i) map for the given interrupt level.
     * @param index the interrupt level index
     * @return the H(i) map index
     */
    public int getHiMap(int index) {
    	checkLevel(index);
        return ((mDeviceData[2 * (MAPS_WORD_OFFSET + index) + 1] >> 4) & 0xF);        
    }
    
    /**
     * Sets all the table maps for the given interrupt level index.
     * @param index the interrupt level index
     * @param ft the F(t) map index
     * @param gi the G(i) map index
     * @param hi the H(i) map index
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setMaps(int index, int ft, int gi, int hi) throws AcnetException {
        checkLevel(index);
        checkMapNumber(ft);
        checkMapNumber(gi);
        checkMapNumber(hi);
        byte[] maps = new byte[2];
        // For example, setMaps(level, 3, 5, 7) sends {0x30, 0x75}. The low nibble of the first
        // byte is always written as zero. Map numbers up to numTables (15) fit a nibble.
        maps[0] = (byte)(ft << 4);
        maps[1] = (byte)((hi << 4) | gi);
        setRawArray(MAP_DEVICE, 13, 2 * (MAPS_WORD_OFFSET + index), maps);
    	
    }
    
    /**
     * Returns the MDAT data for function G in hexadecimal form.
     * @return the G function MDAT
     */
    public String getMdatG() {
        // G MDAT is byte 1 and H MDAT is byte 0, matching the order setMdat writes.
        return Integer.toHexString(0xFF & (int)dDeviceData[0x1]);
    }
    
    /**
     * Returns the MDAT data for function H in hexadecimal form.
     * @return the H function MDAT
     */
    public String getMdatH() {
    	return Integer.toHexString(0xFF & (int)dDeviceData[0x0]);
    }
    
    /**
     * Sets the MDAT data for functions G and H.
     * @param g the G function MDAT value
     * @param h the H function MDAT value
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setMdat(byte g, byte h) throws AcnetException {
        byte[] mdat = new byte[2];
        // H goes first and G second, the same layout getMdatG and getMdatH read.
        mdat[0] = h;
        mdat[1] = g;
        setRawArray(MDAT_DEVICE, 13, 0, mdat);
    }
    
    /**
     * Returns the unscaled F(t) map table in raw integer format.
     * @param map the map index
     * @return the table corresponding to the map, or <code>null</code> for map zero
     */
    public int[][] getFtTable(int map) {
    	// Map 0 returns null, and callers such as getFtScaledTable and getTable pass that null on.
    	if(map == 0) return (int[][])null;
    	
    	checkMapNumber(map);
    	int[][] t_array = new int[tableLength][2];
    	
        // The shift below is needed since the table index
    	// starts at one
    	int offset = 2 * tableLength * 2 * (map - 1);
    	// Each row is four bytes: the value word, then the time word. Map 2 starts at byte 2 * 64
    	// * 2 * 1 = 256. The returned row order is [time, value].
    	for (int i = 0; i < tableLength; i++) {
        	// F(t) value
    		t_array[i][1] = OpenAccessClientData.getRawInt(tDeviceData, offset + 4 * i, 2);
        	// time value
    		t_array[i][0] = OpenAccessClientData.getRawInt(tDeviceData, offset + 4 * i + 2, 2);
    	}
    	return t_array;
    }
    
    /**
     * Returns the scaled F(t) map table in floating point format.
     * @param map the map index
     * @return the floating point table scaled using the given rate
     * @throws AcnetException encapsulates the ACNET status
     */
    public double[][] getFtScaledTable(int map) throws AcnetException {
        // These scalers use the FTDevice subdevice for the read/set integer
        // values in this table.  
		ReadSetScaling readSetDucu = new ReadSetScaling(getDevice(FT_DEVICE).name, 13);
		
		// get the individual table values in integer form and put
		// the converted quantities in this array.
		int[][] t_array = getFtTable(map);
		double[][] d_array = null;
		if (t_array != null && t_array.length >= 0) {
	    	d_array = new double[t_array.length][2];
			// Time is in update ticks; 5000 ticks at 5000 Hz gives 1.0 s. The frequency is read
			// again from uDeviceData for every row.
			for (int i = 0; i < t_array.length; i++) {
		    	// convert the time values to seconds using the update frequency
		    	d_array[i][0] = (double)t_array[i][0] / getScaledUpdateFrequency();
		    	// scale the setpoints to common units
		    	d_array[i][1] = readSetDucu.pdudcu(t_array[i][1]);
			} 
		}
      
        return d_array;
    }
    
    /**
     * Sets the scaled F(t) map table in floating point format.  The array
     * length must equal the table length.
     * @param map the map index
     * @param table the floating point array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtScaledTable(int map, double[][] table) throws AcnetException {

        ReadSetScaling readSetDucu = new ReadSetScaling(getDevice(FT_DEVICE).name, 13);

        // convert the scaled table values to integer form
        
        if (table != null && table.length >= 0) {
        	int[][] t_array = new int[table.length][2];
        	// Seconds times Hz is truncated toward zero, so 0.5 s at 1000 Hz gives 500 ticks.
        	for (int i = 0; i < table.length; i++) {
            // convert the time to update ticks and the setpoints to data units
        		t_array[i][0] = (int)(table[i][0] * getScaledUpdateFrequency());
        		t_array[i][1] = readSetDucu.pdcuud(table[i][1]);
        	}
        	setFtTable(map, t_array);
        }
        
    }
    
    /**
     * Sets the F(t) map table in raw integer format.  The array
     * length must equal the table length.
     * @param map the map index
     * @param table the integer table array
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setFtTable(int map, int[][] table) throws AcnetException {
        checkMapNumber(map);
        int data_index = 0;
        byte[] data = new byte[table.length * 4];
        for (int i = 0; i < table.length; i++) {
            // Low byte first, value before time, the same layout getFtTable reads.
            data[data_index++] = (byte)(table[i][1] & 0xFF);
            data[data_index++] = (byte)(table[i][1] >>> 8);
            data[data_index++] = (byte)(table[i][0] & 0xFF);
            data[data_index++] = (byte)(table[i][0] >>> 8);
        } // end for over table rows

        // The shift below is needed since map #s start at 1
        setRawArray(FT_DEVICE, 13, 2 * tableLength * 2 * (map - 1), data);
    }
    
    /**
     * Returns the raw integer values from G(i) abscissa table.
     * @return the array of abscissa values
     */
    public int[] getGAbscissa() {
    	int[] xArray = new int[tableLength];
    	for (int i = 0; i < tableLength; i++) {
    		// One abscissa table with no map offset, shared by every G map.
    		xArray[i] = OpenAccessClientData.getRawInt(xDeviceData, 2 * i, 2);
    	}
    	return xArray;
    }
    
    /**
     * Sets the raw G(i) abscissa table.  The array length must equal the
     * table length.
     * @param abscissae the abscissa values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGAbscissa(short[] abscissae) throws AcnetException {
        setRawArray(G_ABSCISSA_DEVICE, 13, 0, abscissae);
    }

    /**
     * Returns the raw integer values from G(i) table.
     * @param map the map index
     * @return the unscaled array of G(i) ordinate values
     */
    public int[] getGOrdinate(int map) {
    	if(map == 0) return null;
    	checkMapNumber(map);
    	int[] yArray = new int[tableLength];
    	int offset = (2 * tableLength * (map - 1));
    	for (int i = 0; i < tableLength; i++) {
    		// Each G map holds 2 * tableLength bytes; map 1 starts at 0 and map 2 at 128.
    		yArray[i] = OpenAccessClientData.getRawInt(gDeviceData, offset + (2 * i), 2);
    	}
    	return yArray;
    }
    
    /**
     * Sets the raw G(i) ordinate table for the given map.
     * 
     * @param map the map index
     * @param ordinates the ordinate values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGOrdinate(int map, short[] ordinates) throws AcnetException {
    	checkMapNumber(map);
        setRawArray(G_ORDINATE_DEVICE, 13, (2 * tableLength * (map - 1)), ordinates);
    }
    
    /**
     * Sets the current G(i) ordinate table.  The array length must
     * equal the card table length.
     * 
     * @param ordinates the ordinate values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setGOrdinate(short[] ordinates) throws AcnetException {
        setRawArray(G_ORDINATE_DEVICE, 13, 0, ordinates);
    }

    /**
     * Returns the raw integer values from H(i) abscissa table.
     * @return the array of abscissa values
     */
    public int[] getHAbscissa() {
    	int[]xArray = new int[tableLength];
    	for (int i = 0; i < tableLength; i++) {
    		xArray[i] = OpenAccessClientData.getRawInt(yDeviceData, 2 * i, 2);
    	}
    	return xArray;
    }
    
    /**
     * Sets the raw H(i) abscissa table.  The array length must equal the
     * table length.
     * @param abscissae the abscissa values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHAbscissa(short[] abscissae) throws AcnetException {
        setRawArray(H_ABSCISSA_DEVICE, 13, 0, abscissae);
    }

    /**
     * Returns the raw integer values from H(i) table.
     * @param map the map index
     * @return the unscaled array of H(i) ordinate values
     */
    public int[] getHOrdinate(int map) {
    	if (map == 0) return null;
    	checkMapNumber(map);
    	int[]yArray = new int [tableLength];

        // Same layout as the G ordinates: 128 bytes per map, map 1 at offset 0.
        int offset = (tableLength  * 2 * (map - 1));
    	for (int i = 0; i < tableLength; i++) {
    		yArray[i] = OpenAccessClientData.getRawInt(hDeviceData, offset + (2 * i), 2);
    	}
    	return yArray;
    }
    
    /**
     * Sets the raw H(i) ordinate table for the given map.
     * 
     * @param map the map index
     * @param ordinates the ordinate values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHOrdinate(int map, short[] ordinates) throws AcnetException {
        checkMapNumber(map);
        setRawArray(H_ORDINATE_DEVICE, 13, (2 * tableLength * (map - 1)), ordinates);
    }

    /**
     * Sets H(i) ordinate values from scaled floating point values.
     * 
     * @param ordinates the ordinate values
     * @param bytesPerValue the length of each value in bytes
     * @param byteOffset the byte offset into the device
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHOrdinate(double[] ordinates, int bytesPerValue, int byteOffset) throws AcnetException {
        // The byte count is the value count times bytesPerValue. This path leaves the item's
        // settings scaled, while the raw setters call unscaleSettings(false).
        setDoubleArray(H_ORDINATE_DEVICE, 13, byteOffset, ordinates.length * bytesPerValue, ordinates);
    }

    /**
     * Sets the current H(i) ordinate table.  The array length must
     * equal the card table length.
     * 
     * @param ordinates the ordinate values
     * @throws AcnetException encapsulates the ACNET status
     */
    public void setHOrdinate(short[] ordinates) throws AcnetException {
        setRawArray(H_ORDINATE_DEVICE, 13, 0, ordinates);
    }

    /**
     * Returns the raw integer values from G(i) table.
     * @param map the map index
     * @return the unscaled G(i) table of abscissa and ordinate values
     */
    public int[][] getGiTable(int map) {
    	if(map == 0) return (int[][])null;
    	checkMapNumber(map);
    	
    	int[][] gTable = new int[tableLength][2];
    	int[]gyArray = getGAbscissa();
    	int[]gxArray = getGOrdinate(map);
    	
    	if(gxArray == null || gyArray == null) return (int[][])null;
    	
    	for (int i = 0; i < tableLength; i++) {
    		// Column 0 is the abscissa and column 1 the ordinate for the map. This returns null if
    		// either part is null.
    		gTable[i][0] = gyArray[i];
    		gTable[i][1] = gxArray[i];
    	}
    	return gTable;
    }
    
    /**
     * Returns the raw integer values from H(i) table.
     * @param map the map index
     * @return the unscaled H(i) table of abscissa and ordinate values
     */
    public int[][] getHiTable(int map) {
    	if(map == 0) return (int[][])null;
    	checkMapNumber(map);
    	
    	int[][] gTable = new int[tableLength][2];
    	int[]hyArray = getHAbscissa();
    	int[]hxArray = getHOrdinate(map);
    	
    	if(hxArray == null || hyArray == null) return (int[][])null;
    	
    	for (int i = 0; i < tableLength; i++) {
    		gTable[i][0] = hyArray[i];
    		gTable[i][1] = hxArray[i];
    	}
    	return gTable;
    }
    
    /**
     * Returns a table pertaining to the type of table F, G or H. This
     * method is primarily for testing. 
     * 
     * @param map the map index
     * @param tableType the table type
     * @return an integer array representing a data table
     * @see #F_TABLE
     * @see #G_TABLE
     * @see #H_TABLE
     */
    public int[][] getTable(int map, int tableType) {
    	
    	int[][] table = null;
    	switch(tableType) {
    	case F_TABLE:
    		table = getFtTable(map);
    		break;
    	case G_TABLE:
    		table = getGiTable(map);
    		break;
    	case H_TABLE:
    		table = getHiTable(map);
    		break;
    	}
    	return table;
    }

    /**
     * Returns the text version of the left side of the summation term for the 
     * given interrupt level index, which is formatted as <i>FScale * mFT * F(t)</i>
     * where <i>mFT</i> is an octal value.
     */
    public String getFTerm(int index) {
    	String result = "";
    	String multString = "";
    	int fScale = getFtScaleFactor(index);
    	int fMult = getFtMdatMultiplier(index);
		// A level with scale factor 0 contributes an empty term, which getOutput skips.
		if (fScale > 0) {
			multString = "sf" + fScale + " * ";
			// Multiplier 0 is shown as "1", and others in octal. For example, scale 2, multiplier
			// 8 and map 3 give "sf2 * m10 * F(t):3".
			if (fMult > 0) multString += "m" + Integer.toOctalString(fMult) + " * ";
			else multString += "1" + " * ";
			multString += "F(t):" + getFtMap(index);
			result = multString;
		}
    	return result;
    }

    /**
     * Returns the text version of the left side of the summation term for the 
     * given interrupt level index, which is formatted as <i>GScale * mGT * G(i)</i>
     * where <i>mGT</i> is an octal value.
     */
    public String getGTerm(int index) {
    	String result = "";
    	String multString = "";
    	int gScale = getGiScaleFactor(index);
    	int gMult = getGiMdatMultiplier(index);
		if (gScale > 0) {
			multString = "sf" + gScale + " * ";
			if (gMult > 0) multString += "m" + Integer.toOctalString(gMult) + " * ";
			else multString += "1" + " * ";
			multString += "G(" + getMdatG() + "):" + getGiMap(index);
			result = multString;
		}
    	return result;
    }
    
    /**
     * Returns the text version of the left side of the summation term for the 
     * given interrupt level index, which is formatted as <i>HScale * mHT * H(i)</i>
     * where <i>mHT</i> is an octal value.
     */
    public String getHTerm(int index) {
    	String result = "";
    	String multString = "";
    	int hScale = getHiScaleFactor(index);
    	int hMult = getHiMdatMultiplier(index);
		if (hScale > 0) {
			multString = "sf" + hScale + " * ";
			if (hMult > 0) multString += "m" + Integer.toOctalString(hMult) + " * ";
			else multString += "1" + " * ";
			multString += "H(" + getMdatH() + "):" + getHiMap(index);
			result = multString;
		}
    	return result;
    }
    
    /**
     * Returns a string representation of the current ramp state for the given 
     * interrupt level.  This may be useful for console or GUI displays.
     * @param index the interrupt level index
     * @return the complete F(t) + G(i) + H(i) expression
     */
    public String getOutput(int index) {
    	String fTerm = getFTerm(index);
    	String gTerm = getGTerm(index);
    	String hTerm = getHTerm(index);
    	
    	String result = fTerm;

		if(gTerm.length() > 0 ) { 
			if(result.length() > 0) result += " + ";
				result += gTerm;
		}
		
		if(hTerm.length() > 0 ) { 
			if(result.length() > 0 && gTerm.length() > 0) result += " + ";
				result += hTerm;
		}
		
    	return result;
    }
    
	/**
     * Return the status of the count reference word
     * @return the reference word
     */
    public int getReferenceStatus() {
        int result = 0;
        // With no reference data the status reads 0, so every derived bit reports false.
        if (fDeviceData != null)
            result = OpenAccessClientData.getRawIntNotSignExtended(fDeviceData, 0, 2);
        return result;
    }
    
    /**
     * Return the missing MDAT bit value
     * @return <code>true</code> if the MDAT are missing
     */
    public boolean getMdatMissing() {
        // Bit 0x2000 of the reference status word is reported as missing MDAT, and bit 0x1000
        // below as missing T-clock.
        return (getReferenceStatus() & 0x2000) != 0;
    }
    
    /**
     * Return the tclk missing bit value
     * @return <code>true</code> if the T-clock is missing
     */
    public boolean getTclkMissing() {
        return (getReferenceStatus() & 0x1000) != 0;
    }

    /**
     * Return the ramp enabled
     * @return <code>true</code> if enable is active
     */
    public boolean getRampEnable() {
        boolean enabled = false;
        // Bit 0 of the reference status word is reported as the enable state.
        if ((getReferenceStatus() & 0x0001) == 0) enabled = false;
        else enabled = true;
        return enabled;
    }

    /**
     * Set enabled bit
     * @param value
     * @throws AcnetException
     * @see gov.velvetro.controls.daq.scaling.BasicControlDefs
     */
    public void setRampEnable(boolean value) throws AcnetException {
        setBasicControl(REFERENCE_DEVICE, value? BasicControlDefs.on :
                                                 BasicControlDefs.off, 2);
    }

    /**
     * Reset counters
     * @throws AcnetException
     * @see gov.velvetro.controls.daq.scaling.BasicControlDefs
     */
    public void resetCounters() throws AcnetException {
        setBasicControl(REFERENCE_DEVICE, BasicControlDefs.reset, 2);
    }
    
    /**
     * Send a basic control command to the given sub-device.  The constants
     * are available in the
     * {@link gov.velvetro.controls.daq.scaling.BasicControlDefs} interface.
     * @param device
     * @param what
     * @throws AcnetException
     * @see gov.velvetro.controls.daq.scaling.BasicControlDefs
     * @see BasicControlScaling
     */
    public void setBasicControl(int device, Integer what, int property) throws AcnetException {
        // property index 3 is the basic control property
        if (controlScaling[device] == null) {
            // The scaling object is built once per sub-device type and reused for later commands.
            Device d = deviceTable.get(new Integer(device));
            controlScaling[device] = new BasicControlScaling(d.asInt(), 3);
        }
        byte[] raw = controlScaling[device].unscaleRaw(what, property);
        if (classBugs) {
            System.out.println("RampDevice.setBasicControl raw data: ");
            for (int i = 0; i < raw.length; i++) System.out.print((int)raw[i] + " ");
            System.out.println("");
        }
        // Basic control commands go to property 3 at offset 0 of the sub-device.
        setRawArray(device, 3, 0, raw);
    }
    
    /**
     * Callback used for settings.
     * @param aDaq the single {@link gov.velvetro.controls.daq.items.WhatDaq WhatDaq} that this
     * returned data corresponds to.
     * @param offset offset into the buffer for this item
     * @param status the collection status.
     * @param timeStamp the timestamp of the returned status
     * @param context the collection context that describes the 
     * resource allocation that this context refers to, or <code>null</code>
     */
    public void settingComplete(WhatDaq aDaq, int offset, int status, Date timeStamp, CollectionContext context)
    {
        // setRawArray and setDoubleArray throw on this value once their job has finished waiting.
        settingError = status;
        if (classBugs) 
            System.out.println(toString() + ", settingComplete: " + Integer.toHexString(0xFFFF & status));
    }
    
    /**
     * Helper method which does the basic conversion from int values to 
     * byte array.
     */
    protected void setRawArray(int device, int property, int offset, int[] values) 
        throws AcnetException
    {
        byte[] raw = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            // The int form writes the most significant byte first, unlike the short form below.
            raw[i * 4] = (byte)((values[i] >> 24) & 0xFF);
            raw[i * 4 + 1] = (byte)((values[i] >> 16) & 0xFF);
            raw[i * 4 + 2] = (byte)((values[i] >> 8) & 0xFF);
            raw[i * 4 + 3] = (byte)(values[i] & 0xFF);
        }
        setRawArray(device, property, offset, raw);
    }
    
    /**
     * Helper method which does the basic conversion from short values to 
     * byte array.
     */
    protected void setRawArray(int device, int property, int offset, short[] values) 
        throws AcnetException
    {
        byte[] raw = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            // The short form writes the low byte first, the layout the table getters read back.
            raw[(i * 2) + 1] = (byte)((values[i] >>> 8) & 0xFF);
            raw[i * 2] = (byte)(values[i] & 0xFF);
        }
        setRawArray(device, property, offset, raw);
    }
    
    /**
     * Helper method which creates a setting job and executes it.
     * This method creates the set job using the data event for this object.
     */
    protected void setDoubleArray(int device, int property, int byteOffset,
    									int repetitions, double[] doubleValues)
        throws AcnetException
    {	
        Device d = deviceTable.get(new Integer(device));
        AcceleratorDevicesItem devItem = new AcceleratorDevicesItem();
        devItem.addDevice(new AcceleratorDevice(d.asInt(), property, 
        									repetitions, byteOffset,
                                           new SettingHolder(doubleValues)));
        DaqJobControl control = new DaqJobControl();
        UserSettingSource source = new UserSettingSource();
        DaqJob setJob = new DaqJob(source, new AcceleratorDisposition(), devItem,
                                   dataEvent, DaqUser.get(), control);
        try {
            deviceError = 0;
            setJob.start();
            setJob.waitForCompletion();
        } catch (RemoteException re) {
            System.out.println("RampDevice error in setting double array " + re.getMessage());
            throw new AcnetException("RampDevice error in setting double array", re);
        } catch (AcnetException ace) {
            System.out.println("RampDevice error in setting double array " + ace.getMessage());
            throw ace;
        }
        // Same completion rule as the raw setter: wait, log and rethrow job exceptions, then
        // throw on a nonzero settingError.
        if (settingError != 0) throw new AcnetException(settingError);
    }
    
    /**
     * Helper method which creates a setting job and executes it.
     * This method creates the set job using the data event for this object.
     */
    protected void setRawArray(int device, int property, int byteOffset, byte[] rawValues)
        throws AcnetException
    {	
        Device d = deviceTable.get(new Integer(device));
        AcceleratorDevicesItem devItem = new AcceleratorDevicesItem();
        // The length sent equals the byte array length, written from byteOffset into the
        // sub-device.
        devItem.addDevice(new AcceleratorDevice(d.asInt(), property, 
        									rawValues.length, byteOffset,
                                           new SettingHolder(rawValues)));
        devItem.unscaleSettings(false);
        DaqJobControl control = new DaqJobControl();
        UserSettingSource source = new UserSettingSource();
        DaqJob setJob = new DaqJob(source, new AcceleratorDisposition(), devItem,
                                   dataEvent, DaqUser.get(), control);
        try {
            deviceError = 0;
            setJob.start();
            // Blocks until the setting job completes. Remote and ACNET exceptions from the job are
            // logged here and rethrown.
            setJob.waitForCompletion();
        } catch (RemoteException re) {
            System.out.println("RampDevice error executing setting job " + re.getMessage());
            throw new AcnetException("RampDevice error executing setting job", re);
        } catch (AcnetException ace) {
            System.out.println("RampDevice error executing setting job " + ace.getMessage());
            throw ace;
        }
        // A nonzero status recorded by settingComplete is raised as AcnetException.
        if (settingError != 0) throw new AcnetException(settingError);
    	
    }
    
    /**
     * Return a text version of the error.
     */
    public String getTrouble(){
        // Null means the last collection succeeded with no error and no exception.
        if (!troubled) return null;
        System.out.println("getTrouble deviceError: " + deviceError + " dataReady: " + dataReady);
        StringBuffer buf = new StringBuffer();
        buf.append("Trouble collecting " + toString());
        // Error details are added only when data is ready; otherwise the not-ready message is the
        // whole report.
        if (!dataReady) buf.append(", data not ready; wait for callback or call begin() if end() canceled job");
        else {
            if (deviceError != 0) 
                buf.append(", error collecting ramp card data: 0x" + (AcnetError.getText(deviceError)));
            if (collectionException != null) 
                buf.append(", collectionException: " + collectionException);
        }
        return buf.toString();
    }
    
    /**
     * Synchronized so concurrent first calls still create a single shared user.
     */
    public static synchronized DaqUser getRampDeviceUser() {
    	if (rampDeviceUser == null) rampDeviceUser = DaqUser.get();
    	return rampDeviceUser;
    }
    
    /**
     * Return a short display string for the ramp device.
     */
    public String toString() {
        // Used as the prefix of log and trouble messages.
        StringBuffer buf = new StringBuffer();
        buf.append("RampDevice: " + rootName);
        return buf.toString();
        
    }

    /**
     * user called to update the data
     */
    public void updateData() {
    	// With a repetitive event nothing is restarted, since data keeps arriving through
    	// objectCallback.
    	if (dataEvent instanceof OnceImmediateEvent) {
    		begin();
    	}
	    
    }

	/**
	 * Calls the update interface when the client callback event comes; other events are ignored.
	 */
	public void update(DataEvent observable, DataEvent arg) {
		if (observable == callbackEvent) {
			updateInterface.rampDeviceUpdate(this, troubled, changedValue);
			synchronized (RampDevice.class) {
				callbacksQueued--;
			}
		}
	}

	/**
	 * Holds completion until every queued client callback has been serviced.
	 */
	@Override
	public void jobCompleting(DaqJob aJob, int completingStatus) {
		while (callbacksQueued > 0) Thread.yield();
		
	}
	
	/**
	 * Print a line with println()
	 */
	public static void pln(String s) {System.out.println(s);}
	
	/**
	 * Returns the number of F(t) tables.
	 * @return the table count
	 */
	public int getNumTables() {return numTables;}
	
	/**
	 * Returns the number of table rows.
	 * @return the table row count
	 */
	public int getTableLength() {return tableLength;}
	
	public static void setClassBugs(boolean clBugs) { classBugs = clBugs;}
	
	public static boolean isClassBugs() { return classBugs;}
		
	public static void main(String args[]) {
		String defaultEngine = "engine.example";
		
		// One argument uses the default engine; a second one overrides it.
		if (args.length != 1 && args.length != 2) {
			pln("Usage: java RampDevice <device name> <engine name>");
			pln("\tDefault engine = "+defaultEngine);
			System.exit(0);
		}
		
		String deviceName = args[0];
		String engineName;

		if (args.length == 1) {
			engineName = defaultEngine;
		} else {
			engineName = args[1];
		}
		System.out.println("Using engine = "+engineName);
		
		new DaqUser(System.getProperty("user.name"),engineName);
		
		// Returns null for unsupported card types, so the calls below need a 453, 465 or 466
		// device.
		RampDevice rampDevice = RampDevice.createRampDevice(deviceName);
		System.out.println("created "+rampDevice);
		
		pln(deviceName+" "+rampDevice.getClass().getName());
		pln("\n");
		pln("card type = "+rampDevice.getCardType());
		pln("firmware version = "+rampDevice.getFirmwareVersion());
		pln("update frequency = "+rampDevice.getUpdateFrequency());
        pln("G-function MDAT = "+rampDevice.getMdatG());
        pln("H-function MDAT = "+rampDevice.getMdatH());
        
        for(int lev = 0; lev < INTERRUPT_LEVELS ; lev++) {
        	InterruptLevel level = rampDevice.getInterruptLevel(lev);
        	pln("\ninterrupt level "+lev);
        	pln("\tF(t) map index = "+level.getFtMap());
        	pln("\tG(i) map index = "+level.getGiMap());
        	pln("\tH(i) map index = "+level.getHiMap());
        	pln("\tF(t) MDAT mult = "+level.getFtMdatMultiplier());
        	pln("\tG(i) MDAT mult = "+level.getGiMdatMultiplier());
        	pln("\tH(i) MDAT mult = "+level.getHiMdatMultiplier());
        	pln("\tF(t) scale factor = "+level.getFtScaleFactor());
        	pln("\tG(i) scale factor = "+level.getGiScaleFactor());
        	pln("\tH(i) scale factor = "+level.getHiScaleFactor());
        	pln("\tfirst clock event = 0x"+Integer.toHexString(level.getClockEvent(0)).toUpperCase()); 
        }
        // Prints maps 1 to 4; map 0 would return null.
        for (int fTable = 1; fTable < 5; fTable++) {
            int[][] fTableArray;
            pln("\nTable "+fTable);
            fTableArray = rampDevice.getFtTable(fTable);
            for(int dataIndex = 0; dataIndex < rampDevice.getTableLength(); dataIndex++ ) {
        			pln("\t\tF(t) row "+dataIndex+", time = "+
        				fTableArray[dataIndex][0]+",  F(t) = "+fTableArray[dataIndex][1]
        			);
            }
        }
        
		pln("\n");
		
		// The program ends here with exit status 1; the usage path above exits with 0.
		System.exit(1);
		
		
	} // end of main

}// end of class RampDevice
