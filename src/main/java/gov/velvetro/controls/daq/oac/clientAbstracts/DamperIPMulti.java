/*
 * Manages a group of remote IP instruments behind one open-access client. After each download it
 * reads packed IPv4 addresses and a port from repository entries, replaces the RemoteIP
 * connections, and attaches each data entry to the instrument whose index is byte 6 of that
 * entry's SSDN. Observers from the previous round are kept in the "last round" arrays so they can
 * be removed before new ones are added, so findMakeConnection has to run before setAllObservers.
 * Only on the first download does it push stored settings, build the reset watcher and zero the
 * diff device. Plot requests are routed to instruments by the same SSDN index.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class DamperIPMulti extends OpenAccessClientStub implements DaqPoolObserverInterface{

    
    /**
     * Returns the fixed class code 11 for every entry, whatever device is passed.
     */
    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData device)
    {return 11;}
    
    /**
     * When true, the first download also pushes every stored property-13 setting to its instrument
     * through setAllSettings.
     */
    public boolean thisOneInitializesSettings=false;
    public boolean IWantToSupportAsciiReads=false;
    public boolean alwaysWaitsForReadReply=false;
    public int offsetLeapFactor=0;

    public boolean shuttingDown = false;
    /**
     * Set to this in the constructor; setAllObservers reaches the repository through it.
     */
    DamperIPMulti thisClient=null;

    /**
     * Assigned only in setAllObservers on the first download, which runs after findMakeConnection,
     * so instruments built in the first round receive null here and later rounds receive the
     * entry.
     */
    OpenAccessClientReadingSettingData diffDevice;
    
    
    String diffDeviceName = null;
    /**
     * Uses the last character of toString, so a client whose toString ends in "3" gets "I:D3DIFF";
     * an empty toString would throw.
     */
    public String getReadSetDiffDeviceName(){
        String me = this.toString();
        return "I:D"+me.charAt(me.length()-1)+"DIFF";
    }
    

    
    
    ConsReseter resetDevice;
    /**
     * Same pattern as the diff name: a trailing "3" gives "I:D3RST".
     */
    public String getResetDeviceName(){
        String me = this.toString();
        return "I:D"+me.charAt(me.length()-1)+"RST";
    }
    
    /**
     * True only while setAllSettings is running; the caller also clears it if that method throws.
     */
    public boolean DownloadSettingMode=false;
    OpenAccessClientLog clientLog;
    
    /**
     * The diff device name is computed once here, so toString must already return its final text
     * when the constructor runs.
     */
    public DamperIPMulti(OpenAccessClient client) {
        super(client);
        thisClient=this;
        clientLog=this.getClientLogFile();
        diffDeviceName=this.getReadSetDiffDeviceName();
        this.setDaqPoolObserver(this);

    }

    // we'll register an OAC connection for each IP address..

    static protected boolean classBugs = false;
    
    /**
     * Static counters shared by every instance; numLocalDownloadComplete below is per instance and
     * is what selects first-download behaviour.
     */
    static int numDownloadComplete=0;
    static int numReportStatistics=0;
	int numLocalDownloadComplete=0;


    /** limit to 1-254 */
    static final int MAX_CONNECTED = 254;
    /**
     * Indexed by SSDN byte 6 of each entry; slots at or beyond the current instrument count are
     * left as they are.
     */
    public RemoteIP[] instruments = new RemoteIP[MAX_CONNECTED];
    /** last set we constructed; used to remove obsolete observers */
    
    RemoteIP[] instrumentsLastRound = new RemoteIP[MAX_CONNECTED];
    
    RegularSetting[] setObserverObjects = new RegularSetting[MAX_CONNECTED];
    RegularSetting[] setObserverObjectsLastRound = new RegularSetting[MAX_CONNECTED];

    /**
     * Connections are rebuilt before observers are rewired, because setAllObservers reads both the
     * new and the last-round arrays filled by findMakeConnection.
     */
    public void clientDownloadComplete (boolean partialDownload) {
    	numDownloadComplete++;
    	numLocalDownloadComplete++;
    	findMakeConnection(numLocalDownloadComplete);
    	setAllObservers();
        // Settings are pushed only when the per-instance count is still 1 and this client is
        // flagged to initialize settings.
        if(this.numLocalDownloadComplete<2&&this.thisOneInitializesSettings){
        	try{
		         setAllSettings();
        	}catch(Exception e){
        		pln(" settings failure "+e);
        		DownloadSettingMode=false;
        	}
        }
    	pln(" OAC Download complete"+numLocalDownloadComplete);
    }
    
    /**
     * Scans all entries; a property-13 entry whose name contains NAME supplies 4 bytes per
     * instrument, so a length of 8 means two instruments. A PORT entry gives the port from SSDN
     * bytes 3 (high) and 2 (low): 0x1F and 0x90 give 8080. If several entries match, the last one
     * wins.
     */
    void findMakeConnection(int tries){
        int port=0;
        byte[] ipName = null;
        byte[] ssdn = null;
        int numIPinstruments=0;
		for (Iterator iterator = this.getClientRepository().getClientDataEntries(); iterator.hasNext();) {
			OpenAccessClientData device = (OpenAccessClientData) iterator.next();
            String instName = device.getDevice().getDeviceName().toUpperCase();
            int propertyIndex = device.getDevice().getPropertyIndex();

            if(instName.indexOf("NAME") >=0 && propertyIndex ==13){
                ipName = device.getData();
                numIPinstruments =device.getDevice().getLength()/4;
            }
            if(instName.indexOf("PORT") >= 0 ){
                int mask=0xFF;
            	ssdn = device.getDevice().getSSDN();
                port =  (( ssdn[3]& mask )<< 8) + (ssdn[2]& mask);
            }
		}
		// With no address entry, existing connections stay running and nothing is rebuilt.
		if(ipName == null){
			return;
		}
        // Every current connection within the new count is stopped before any replacement is
        // created.
        for(int i=0;i<numIPinstruments;i++)   if(instruments[i]!= null) instruments[i].stopIt();
        for(int i=0;i<numIPinstruments;i++){
            // The old objects are saved even when the slot gets no new instrument, so
            // setAllObservers can still detach them.
            instrumentsLastRound[i] = instruments[i];
            setObserverObjectsLastRound[i]=setObserverObjects[i];
        	byte[] dIPName = new byte[4];
        	System.arraycopy(ipName, i*4, dIPName, 0, 4);
        	// An all-zero address skips the slot, which keeps its previous, now stopped,
        	// instrument object.
        	if(dIPName[0]!=0 || dIPName[1]!=0 ||dIPName[2]!=0 ||dIPName[3]!=0){
	        	String dip = toIPName(dIPName);
	        	instruments[i] = getRemoteIP(dip,port,diffDevice,i);
	        	instruments[i].begin();
                setObserverObjects[i]=new RegularSetting(instruments[i]);
        	}
       }
    }
    
    /**
     * Factory for each connection, open to override by subclasses that need a different RemoteIP.
     */
    protected RemoteIP getRemoteIP(String ipName, int port,  OpenAccessClientReadingSettingData diff, int index) {
        return new RemoteIP(this,ipName,port,diff,index);
    }


    String toIPName(byte[] dIPName){
    	int mask=0xFF;
    	return ( dIPName[3]&mask)+"."+(dIPName[2]&mask)+"."+(dIPName[1]&mask)+"."+(dIPName[0]&mask); 
    }
    
    /**
     * Attaches each remaining entry to its instrument and, on the first download only, sets up the
     * reset watcher and zeroes the diff device. Address, port, G:OAC, U: and diff entries are
     * skipped, and so is any property other than 4, 12 or 13.
     */
    void setAllObservers(){
        int index=0;
        String name = null;
        OpenAccessClientData device = null;
        for (Iterator iterator = this.getClientRepository().getClientDataEntries(); iterator.hasNext();) {
			device = (OpenAccessClientData) iterator.next();
            name = device.getDevice().getDeviceName();
            index = device.getDevice().getDeviceIndex();
            int propIndex = device.getDevice().getPropertyIndex();
            if(name.indexOf("NAME") >= 0) continue;
            if(name.indexOf("PORT") >= 0) continue;
            if(name.indexOf("G:OAC") >= 0) continue;
            // Monitor Level I guys do not necessarily have a consistant name from device to device so we won't talk them
            if(name.indexOf("U:") >= 0) continue;
            // if name contains DIFF.
            if(name.indexOf(diffDeviceName)>= 0) continue;
            // only listen to READ and SET properties
            if(propIndex != 12 && propIndex != 4 && propIndex != 13) continue;
            // The SSDN byte is signed, so indexes 128 to 255 come out negative and fail the next
            // test with no message.
            int dmc = device.getDevice().getSSDN()[6];
            if(dmc > -1 ){
            	if(dmc < instruments.length){
            		// Old observers exist only after the first download, so removal is limited to
            		// later rounds.
            		if(instrumentsLastRound[dmc] != null && numLocalDownloadComplete > 1){
            			device.removeObserver(instrumentsLastRound[dmc]);
            			if(classBugs)System.out.println(this+" removing observer for "+name+" belonging to "+dmc+" "+instrumentsLastRound[dmc]);
            		}
            		if(instruments[dmc] != null){
                        // Property-13 entries get the setting forwarder. When a property-12 entry
                        // of the same name exists, only that forwarder is added and the instrument
                        // itself is not attached.
                        if(propIndex == 13){
                        	if(getClientRepository().getClientData(name,12) != null){
                        		if(classBugs)System.out.println(this+" SET-READ not adding READ observer for "+name+propIndex);
                        		// if  then READ will be merged withSET, so don't add the READ observer
                        		// if the READ is there, the SET will be there too
                        		// first remove the set observer that is there so we don't fill up with duplicates--and not the present observer either UGH!
                            	if(setObserverObjectsLastRound[dmc] != null && numLocalDownloadComplete>1){
                            		device.removeObserver(setObserverObjectsLastRound[dmc]);
                                }
                            	//now add the current observer
                        		device.addObserver(setObserverObjects[dmc]);
                        		continue;
                        	}
		                	if(setObserverObjectsLastRound[dmc] != null && numLocalDownloadComplete > 1){
	                                   device.removeObserver(setObserverObjectsLastRound[dmc]);
                            }
		                	device.addObserver(setObserverObjects[dmc]);
                        }

            		    // Every entry that reaches here, including property-13 entries without a
            		    // property-12 twin, also reports to the instrument.
            		    device.addObserver(instruments[dmc]);
        				if(classBugs)pln(" adding observer for "+name+" belonging to "+dmc+" :"+instruments[dmc]);
            		}else
        				pln(" Error -- non-existent remote IP for "+name);
            	}else
    				pln(" Error -- out-of-range remote IP for "+name);
            }
        }
        // Runs once per instance, on its first download.
        if(this.numLocalDownloadComplete<=1){
        	final String resetDeviceName = getResetDeviceName();
        	if(resetDeviceName!=null){
		        // A property-3 reset entry gets a ConsReseter. The property-4 entry of the same
		        // name then receives a 2-byte zero buffer, written as data and not as a setting.
		        OpenAccessClientData dReset = this.thisClient.getClientRepository().getClientData(resetDeviceName,3);
		        if(dReset != null){
		            resetDevice = new ConsReseter(this,dReset);
		        	dReset=this.thisClient.getClientRepository().getClientData(resetDeviceName,4);
		        	if(dReset != null){
		        		byte[] reAct = new byte[2];
		        		dReset.setData(false, 0, 0, reAct, new Date(), true);  //false->not a setting
		        	}
		        }else{
		        	if(classBugs)pln("Didn't make resetter ");
		        }
        	}
        	
        	// The cast assumes the diff entry is a reading/setting type; a failure from
        	// putScaled(0.0) is only logged.
        	diffDevice = (OpenAccessClientReadingSettingData) this.thisClient.getClientRepository().getClientData(diffDeviceName,12);
        	if(diffDevice != null){
        		try {
					diffDevice.putScaled(0.0);
				} catch (Exception e) {
					pln(" diff device failure "+e);
				}
        	}
        }
        
    }
    
   /**
    * Sends each downloadable property-13 value to its instrument. The address is built from SSDN
    * bytes 3, 2, 5 and 4, high to low: bytes 2..5 = 01,00,10,20 give 0x00012010.
    */
   void setAllSettings(){
    	OpenAccessClientData device = null;
    	int mask = 0xFF;
    	this.DownloadSettingMode=true;
    	for (Iterator it = this.getClientRepository().getClientDataEntries(); it.hasNext();) {
			device = (OpenAccessClientData) it.next();
    		int pI = device.getDevice().getPropertyIndex();

    		// Only property-13 entries are handled, which is what makes the cast on the next line
    		// hold.
    		if(pI != 13) continue;
    		OpenAccessClientReadingSettingData sd = (OpenAccessClientReadingSettingData)device;
            byte[] ssdn = sd.getDevice().getSSDN();
            int address = ((ssdn[3] & mask) << 24) + ((ssdn[2]& mask) << 16) + ((ssdn[5]&mask) << 8) + (ssdn[4] & mask);
    		byte[] dSettingBytes = sd.getData();
    		
    		// a word number of 0xFF in the SSDN marks an entry that is not downloaded
    		if(dSettingBytes == null || ssdn[7] == -1 ||  device.getDevice().getDeviceName().contains("NAME")) continue;
    		if(classBugs) pln(" Download setting "+device.getDevice().getDeviceName()+" "+dSettingBytes+" to address "+address);
            int iDMC = ssdn[6];
            // Entries whose index is out of range or whose slot is empty are skipped, not
            // reported.
            if(iDMC >= instruments.length || iDMC < 0 || instruments[iDMC]==null) continue;
            instruments[iDMC].request_set(address,dSettingBytes);
    	}
    	this.DownloadSettingMode=false;
    }

    void pln(String str){
        System.out.println(getClass().getSimpleName()+ " '" + this + "': "+str );
    }
    /**
     * Sets the flag first, then disconnects every non-null slot, including instruments already
     * stopped by a rebuild.
     */
    public void shutDown(){
        if(classBugs) pln("....shutdown");
        this.shuttingDown=true;
        for(int i=0;i<this.instruments.length;i++) if(instruments[i]!=null) this.instruments[i].disConnectInstrument();
        pln(" shutDown at "+new Date());
        
    }
   /**
    * The pool callbacks only log, and only when classBugs is on.
    */
   @Override
	public void daqPoolCreate(DaqPool daqPool) {
        if(classBugs) pln("daqPoolCreate: " + daqPool);
	}

	@Override
	public void daqPoolInitiate(DaqPool daqPool, List<Serializable> dataList) {
        if(classBugs) pln("daqPoolInitiate: " + daqPool + ", " + dataList.size() + " items");
	}

	@Override
	public void daqPoolCancel(DaqPool daqPool) {
        if(classBugs) pln("daqPoolCancel: " + daqPool);
	}

    @Override
    public void ftpInitiate(FtpCollector.FtpPlotCollectionSpecification plotSpec, OpenAccessClientData clientData, int msecDuration, ClassCode classCode, int audibleLevel)
    {
        // Routes by signed SSDN byte 6; negative, too large or empty indexes drop the request
        // without notice.
        byte dmc = clientData.getDevice().getSSDN()[6];
        if(dmc >= instruments.length || dmc < 0 || instruments[dmc]==null) return;
        instruments[dmc].ftpInitiate(plotSpec,clientData,msecDuration, classCode,  audibleLevel);
    }//ftpInitiate

    @Override
    public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification plotSpec)
    {
        // Routes the cancel through the client data held by the plot spec, using the same index
        // rules as ftpInitiate.
        byte dmc = plotSpec.getClientData().getDevice().getSSDN()[6];
        if(dmc >= instruments.length || dmc < 0 || instruments[dmc]==null) return;
        instruments[dmc].ftpCancel(plotSpec);
    }//ftpCancel

    /**
     * Snap requests are only logged; no instrument is involved.
     */
    @Override
    public void snapInitiate(SnapCollector.SnapPlotCollectionSpecification plotSpec, OpenAccessClientData device, int msecDuration, ClassCode classCode)
    {
        if(classBugs) pln("snapInitiate: " + plotSpec +", "+ device+", offset: "+msecDuration + ", " + classCode);
    }

    @Override
    public void snapCancel(SnapCollector.SnapPlotCollectionSpecification plotSpec)
    {
        if(classBugs) pln("snapCancel: "+plotSpec);

    }

    
    /**
     * classBugs is static, so switching it turns debug output on or off for every instance at
     * once.
     */
    static public boolean isClassBugs() {
		return classBugs;
	}


	static public void setClassBugs(boolean classBugs) {
		DamperIPMulti.classBugs = classBugs;
	}

	/**
	 * The count is raised before the test, so the count line is always included: the first call
	 * returns "\r\nDAMPER:\r\n\tnumReportStatistics: 1\r\n".
	 */
	public static String reportStatistics() {
		
		numReportStatistics++;
		
		StringBuffer sb = new StringBuffer();						
		sb.append("\r\nDAMPER:");

		if (numReportStatistics != 0)
		{
			sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		}

		sb.append("\r\n");
		
		return sb.toString();
		
	}
	/**
	 * Registers itself on the reset entry when constructed, so building it is enough to start
	 * watching.
	 */
	class ConsReseter implements AfterUserSettingObserver {
		 OpenAccessClientStub myCaller=null;
		 public ConsReseter(OpenAccessClientStub myCaller,OpenAccessClientData device){
			this.myCaller=myCaller;
			device.addObserver(this);
		}
	        
        /**
         * A setting on property 3 asks the client's service for an additional download, which runs
         * clientDownloadComplete again; the return value is always 0.
         */
        public int afterUserSettingData (OpenAccessClientData data, WhatDaq whatDaq, int flags, int index, byte[] buf, Date sent) {
    		if(whatDaq.getPropertyIndex() ==  3){
    			if(classBugs)pln(myCaller.toString()+" OAC reset!");
                myCaller.getClientDownloadSource();
                OpenAccessClientService service = OpenAccessClientService.getOpenAccessClientService(
                        myCaller.getClient());
                
    		    service.additionalDownload(null, true);
    		}
    		return 0;
        }
	}

    /**
     * Forwards user settings on an entry to the RemoteIP it was built for.
     */
    class RegularSetting implements AfterUserSettingObserver {
    	 RemoteIP myCaller;
    	 public RegularSetting(RemoteIP myCaller){
    		this.myCaller = myCaller;
    	}
        public int afterUserSettingData (OpenAccessClientData data, WhatDaq whatDaq, int flags, int index, byte[] buf, Date sent) {
        	int mask = 0xFF;
                    byte[] ssdn = data.getDevice().getSSDN();
                    int simpleAddress = ((ssdn[3] & mask) << 24) + ((ssdn[2]& mask) << 16) + ((ssdn[5]&mask) << 8) + (ssdn[4] & mask);
                    // index is a byte offset turned into words by integer division, so with base
                    // 0x12010 an offset of one word size gives 0x12011.
                    int address = simpleAddress+index/RemoteIP.WORDSIZE;
                    if(RemoteIP.classBugs)myCaller.pln("setting to 0x"+Integer.toHexString(address)+", device: "+data.getDevice().getDeviceName()+", offset="+index+", length="+buf.length+" bytes, 1st byte: 0x"+Integer.toHexString(buf[0]));
                    // Reserved addresses are dropped and report 0; otherwise the instrument's
                    // request_set result is returned.
                    if(RemoteIP.reserved(address))return 0;
                    return myCaller.request_set(address, buf);
        }
    }
}
