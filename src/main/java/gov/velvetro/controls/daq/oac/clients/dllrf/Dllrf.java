/*
 * Serves OpenAccess reads and settings for up to ten network-attached target boards plus an uptime
 * device, passing each request to a per-target BoardTalker whose host and port come from the
 * device SSDN. The constructor starts a one-shot local DAQ job over the uptime and target devices,
 * and setting() hands each returned target value to updateTgt, which opens or closes that board's
 * connection. Once clientDownloadComplete has attached this object as observer, reads arrive
 * through beforeReturningData and settings through afterUserSettingData. Both handlers decode the
 * SSDN into an owner number, a target index and an address, and both share the Tgt array and its
 * error counters.
 */
package gov.velvetro.controls.daq.oac.clients.dllrf;

import gov.velvetro.controls.daq.oac.clients.ap2bpm.Util;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;

public class Dllrf
extends OpenAccessClientStub
implements BeforeReadObserver, AfterUserSettingObserver, DataEventObserver,
           DaqDataCallback, ReadingCallback, SettingCallback
{
    /**
     * Owner number that the top 16 bits of an SSDN must equal for a read or setting to be handled
     * here.
     */
    static int myOacNum = 54;
    static String devNameUptime = "D:LLOUPT";
    static String devNameTarget = "D:LLOTG";
    /**
     * Sizes the target array and bounds tgtDevName; the SSDN target field is four bits, so indices
     * 10 to 15 fall outside it and go to the non-board branches of the handlers.
     */
    static int numTargets = 10;

    static boolean classBugs = false;

    long initTime;

    // Connection state of one target board; the IP address and port
    // number are taken from the target device's SSDN.
    class Tgt
    {
	boolean enabled;
	int [] ipaddr = {0, 0, 0, 0};
	int port;

	/**
	 * Total failures, reset only when updateTgt opens a new connection; the status reading reports
	 * it multiplied by 100.
	 */
	int errorCount;
	/**
	 * Consecutive read or write failures, cleared by the next success; ten in a row on the read
	 * path close the talker.
	 */
	int successiveErrorCount;

	/**
	 * Null until the target is first enabled; disabling a target closes its talker but keeps the
	 * reference.
	 */
	BoardTalker talker;
    }
    Tgt [] targets = new Tgt [numTargets];

    // Name of target device i, or null if i is out of range
    public static String tgtDevName(int i) {
	// Example: i = 3 gives D:LLOTG3, which is how the callers map a device name back to its target
	// index.
	if (i>=0 && i<numTargets) {
	    return  devNameTarget + i;
	} else {
	    return null;
	}
    }
    
    // Assembles the 8 SSDN bytes (byte-swapped 16-bit words) into a long
    public static long toLong(byte [] ssdn) {
	// Each pair of bytes is swapped as it is placed, so ssdn[1] lands in the top byte; for example
	// ssdn[0] = 0x36 and ssdn[1] = 0 put 0x0036 = 54 into bits 48 to 63, the owner field compared
	// with myOacNum.
	long longssdn = 
	    ((ssdn[1]&0xFFL)<<56) | 
	    ((ssdn[0]&0xFFL)<<48) |
	    ((ssdn[3]&0xFFL)<<40) |
	    ((ssdn[2]&0xFFL)<<32) |
	    ((ssdn[5]&0xFFL)<<24) |
	    ((ssdn[4]&0xFFL)<<16) |
	    ((ssdn[7]&0xFFL)<< 8) |
	    ((ssdn[6]&0xFFL)<< 0);
	    
	    return longssdn;
    }

    // This main() is here for testing.
    public static void main(String [] args) throws Exception
    {
	BoardTalker talker = new BoardTalker("dllrf1", 1024);
	System.out.println("BoardTalker open!");

	// Reads board addresses 0, 1 and 2 repeatedly and prints each value in hex, then closes the
	// connection.
	for (int i = 0; i < 1000; ++i) {
	    System.out.println(Util.intToHex(talker.busRdQ(0)));
	    System.out.println(Util.intToHex(talker.busRdQ(1)));
	    System.out.println(Util.intToHex(talker.busRdQ(2)));
	}
	talker.close();
    }

    // Init
    // Creates the targets and reads the current target settings once.
    public Dllrf(OpenAccessClient client)
    {
	super(client);
	
	initTime = System.currentTimeMillis();

	// Every slot is filled before the job starts, because setting() and updateTgt index targets
	// without a null check.
	for (int i = 0; i < numTargets; ++i)
	    targets[i] = new Tgt();
	
	System.out.println("Dllrf::Dllrf()");
	
	// Set up Observer list using OnceImmediateEvent().
	AcceleratorDevicesItem item = new AcceleratorDevicesItem();

	// The uptime device uses property 12 and each target uses 13, the two property indices that
	// the observer handlers filter on.
	item.addDevice(new AcceleratorDevice(devNameUptime, 12, 0, 0));
	
	for (int i=0; i<numTargets; i++) {
	    item.addDevice(new AcceleratorDevice(tgtDevName(i), 13, 0, 0));
	}
	
	// The job runs once immediately with this object given to its callback disposition; a start
	// failure is only logged, leaving every target disabled until a user setting arrives.
	DaqJob job = new DaqJob(new AcceleratorSource(),
				new DelegatingCallbackDisposition(this), item,
				new OnceImmediateEvent(),
				getDaqUser(), new DaqJobControl(null, null, null, true));
	job.setLocalJob();
	try {
	    job.start();
	}
	catch (Exception e) {
	    System.out.println("Dllrf:job.start: " + e);
	}// TBD: else set this to some kind of non-existent state?
    }

    // Instantiate and return.
    public static Dllrf getDllrf() 
    {
	return new Dllrf(OpenAccessHost.getClient("DLLRF"));
    }

    @Override
    public boolean doSettingReflection() {  return false; }

    // Closes all board connections
    public void shutDown() {
	// Entries become null afterwards; the board paths of both handlers test for null before using
	// a target.
	for (int i = 0; i < numTargets; ++i) {
	    if (targets[i] != null && targets[i].talker != null)
		targets[i].talker.close();
	    targets[i] = null;
	}
    }

    // device uptime, in seconds...
    public double uptime()
    {
	// Seconds since construction; the read handler truncates this to an int before sending it.
	return (System.currentTimeMillis() - initTime) / 1000.0;
    }

    // update() - not used
    @Override
    public void update(DataEvent request, DataEvent reply)
    {
    }
    
    // readingCallback()
    public ReadingCallback readingCallback() { return this; }
    
    // settingCallback()
    public SettingCallback settingCallback() { return this; }
    
    // reading()
    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext ctx, double data)
    {
	return;
    }

    // setting()
    @Override
    public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext ctx, double data)
    {
        // A failed setting becomes -1, which updateTgt treats as disabled, so a target whose
        // setting can't be read ends up with no open connection.
        if (error != 0) data = -1.0;

	for (int i=0; i<numTargets; i++) {
	    if( device.getDeviceName().equals(tgtDevName(i)) ) {

		long ssdn = toLong(device.getSSDN());

		updateTgt(i, ssdn, (int)data);
	    }
	}
    }

    // clientDownloadComplete()
    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload)
    {
	System.out.println("Dllrf::clientDownloadComplete()");
			
	// Walks every client data entry in the repository.
	final Iterator<OpenAccessClientData> devs = getClientRepository().getClientDataEntries();
	OpenAccessClientData dev = null;
	int pindex;
		
	while (devs.hasNext()) {
	    dev = devs.next();
	    pindex = dev.getDevice().getPropertyIndex();
	    
	    // Only entries with property 12 or 13 get this object as observer; removing it first keeps
	    // a repeated download from registering it twice.
	    if ((pindex == 12) || (pindex == 13)) {
		System.out.println("dev=" + dev);
		
		dev.removeObserver(this);
		dev.addObserver(this);
	    }
	} // while(devs.hasNext())
    }

    // beforeReturningData() - called in response to a readDAQ
    @Override
    public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData cd, 
				   WhatDaq whatDaq, int errorCode, Date timestamp)
    {
	int pindex = cd.getDevice().getPropertyIndex();
	if (pindex != 12) return 0;
	
	String name = cd.getDevice().getNameString();
	long ssdn = toLong(cd.getDevice().getSSDN());
	// The low four bits pick the target and bits 48 to 63 hold the owner; for example, an SSDN of
	// 0x0036000001000003 gives target 3 and owner 54.
	int tgtNum = (int)(ssdn & 0xF);
	int usn = (int)((ssdn >> 48) & 0xFFFF);
    
	if (usn != myOacNum) return 0; // not for us 
	// Check for target device #, else uptime device
	if(tgtNum < 0 || tgtNum >= numTargets) {
	    if (cd.getDevice().getDeviceName().equals(devNameUptime)) {
		byte [] bytes = OpenAccessClientData.getRawBytes((int)uptime(), 4);
		cd.setData(false,0,0,bytes, new Date(), true);
	    } else {

		for(int i=0; i<numTargets; i++) {
		    String devnam = cd.getDevice().getDeviceName();
		    if( devnam.equals(tgtDevName(i)) ) {
			
			// Packs both counters into one value: 2 total and 3 successive errors give 203, sent
			// as -203 when the target is enabled but its talker has been closed.
			int cnt = targets[i].errorCount*100;
			cnt += targets[i].successiveErrorCount;
			if (cnt > 0 && targets[i].enabled && 
			    targets[i].talker != null && !targets[i].talker.isOpen()) 
			    {
				cnt = -cnt; // negative value indicates a closed connection
			    }
			byte [] bytes = OpenAccessClientData.getRawBytes(cnt, 4);
			cd.setData(false,0,0,bytes, new Date(), true);
		    }
		}
	    }
	} else { // real target device
	    // With no usable connection the reading is left unset, and an enabled target's total error
	    // count rises.
	    if (targets[tgtNum] == null || !targets[tgtNum].enabled 
		|| targets[tgtNum].talker == null 
		|| !targets[tgtNum].talker.isOpen())  {
		if (targets[tgtNum] != null && targets[tgtNum].enabled)
		    ++targets[tgtNum].errorCount;
	    } else { // read of target = read VME board
		// Bits 16 to 47 give the board address; with the SSDN above this is 0x100.
		int addr = (int)((ssdn >> 16) & 0xFFFFFFFF);
			    
		Tgt t = targets[tgtNum];
		int x = t.talker.busRdQ(addr);

		if (t.talker.rwError()) {
		    ++t.errorCount;
		    ++t.successiveErrorCount;
		    // Ten consecutive read failures close the connection, and after that reads only count
		    // errors until updateTgt opens a new one.
		    if (t.successiveErrorCount >= 10) {
			t.talker.close();
		    }
		} else {
		    t.successiveErrorCount = 0;
		}
		
		System.out.println("dllrf: " + name + " read(" + tgtNum + "," + 
				   Integer.toHexString(addr) + ") => " +
				   Integer.toHexString(x));
		
		// Packs the value low byte first: 0x12345678 becomes 78 56 34 12.
		byte [] dd = { 0, 0, 0, 0 };
		for (int i = 0; i < 4; ++i) {
		    dd[i] = (byte) ((x >>> (8*i)) & 0x0FF);
		}
		cd.setData(false, 0, 0, dd, new Date(), true);
	    } // = no error
	} // else not uptime
 	return 0;
    }
    
    // afterUserSettingData()
    @Override
    public int afterUserSettingData(OpenAccessClientData cd,
				    WhatDaq whatDaq,
				    int errorCode,
				    int offset,
				    byte[] data,
				    Date timestamp)
    {
	int pindex = cd.getDevice().getPropertyIndex();
	if (pindex != 13) return 0;
	
	String name = cd.getDevice().getNameString();
	long ssdn = toLong(cd.getDevice().getSSDN());
	int tgtNum = (int)(ssdn & 0xF);
	int usn = (int)((ssdn >> 48) & 0xFFFF);

	byte [] d = cd.getData();
	// Setting bytes are read low byte first, the same order the read path writes, and the data
	// must hold at least four bytes.
	int intd =
	    ((d[0] & 0xFF) | 
	     (d[1] & 0xFF) << 8 |
	     (d[2] & 0xFF) << 16 |
	     (d[3] & 0xFF) << 24 );

	if (usn != myOacNum) return 0; // not for us 

	// Check for target device #
	if (tgtNum >= 0 && tgtNum < numTargets) {
	    if (targets[tgtNum] == null || !targets[tgtNum].enabled 
		|| targets[tgtNum].talker == null 
		|| !targets[tgtNum].talker.isOpen())  {

		if (targets[tgtNum] != null && targets[tgtNum].enabled) ++targets[tgtNum].errorCount;
	    } else { // real write to board-talker
		int addr = (int)((ssdn >> 16) & 0xFFFFFFFF);

		Tgt t = targets[tgtNum];
                // Unlike the read path, write failures never close the connection.
                t.talker.busWrQ(addr, intd);
		
		if (t.talker.rwError()) {
		    ++t.errorCount;
		    ++t.successiveErrorCount;
		} else {
		    t.successiveErrorCount = 0;
		}
		
		System.out.println("dllrf: " + name + " write(" + tgtNum + "," + 
				   Integer.toHexString(addr) + "," +
				   Integer.toHexString(intd) + ")");
	
	    }
	} else { // not target device: new ip, port, enabled bit
	    // Target devices with an index field of 10 to 15 carry configuration: the written value
	    // sets the matching target's enabled state and reopens its connection.
	    for(int i=0; i<numTargets; i++) {
		String devnam = cd.getDevice().getDeviceName();
		if( devnam.equals(tgtDevName(i)) ) {
		    updateTgt(i, ssdn, intd);
		}
	    }
	}
 	return 0;
    }

    // utils
    // Sets IP address, port and enabled state of target i and reopens its connection
    void updateTgt(int i, long ssdn, int setting)
    {
	// Bits 32 to 47 give the last two IP octets and bits 16 to 31 the port; for example,
	// 0x00000A141389000A gives octets 10 and 20 with port 5001. A setting above zero enables the
	// target.
	int iplow = (int)((ssdn >> 32) & 0xFFFF);
	int port  = (int)((ssdn >> 16) & 0xFFFF);
	boolean enabled = (setting > 0) ? true : false;

	// The first two octets are fixed; only the last two come from the SSDN.
	targets[i].ipaddr[0] = 131;
	targets[i].ipaddr[1] = 225;
	targets[i].ipaddr[2] = (iplow>>8)&0xFF;
	targets[i].ipaddr[3] = iplow&0xFF;
	targets[i].port = port;
	targets[i].enabled = enabled;

	System.out.println("Dllrf:updateTgt: target #" + i +
			   " ip=203.0." + ((iplow>>8)&0xFF) + "." + (iplow&0xFF) + 
			   " port=" + port + " enabled=" + enabled);

	// Any existing connection is closed before reconfiguring, so a disabled target is left with no
	// open talker and an enabled one gets a fresh connection with both error counts cleared.
	if (targets[i].talker != null) {
	    targets[i].talker.close();
	}
	if (targets[i].enabled) {
	    String addr = targets[i].ipaddr[0]+"."+targets[i].ipaddr[1]+"."+
		targets[i].ipaddr[2]+"."+targets[i].ipaddr[3];
	    targets[i].talker = new BoardTalker(addr, port);
	    if (targets[i].talker != null) {
		targets[i].errorCount = 0;
		targets[i].successiveErrorCount = 0;
	    }
	    else
		targets[i].errorCount += 1000;
	}
    }
    
    // getClientFastTimePlotClassCode()
    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData data) { return 22; }
    
    // getClientSnapShotPlotClassCode()
    @Override
    public int getClientSnapShotPlotClassCode(OpenAccessClientData data) { return 22; }

} // class
