package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndServiceClientInterface;
import gov.velvetro.controls.daq.consolidate.FrontEndServiceHostInterface;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * OpenAccessHost, a class for defining an Open Access Framework remote host node, providing an
 * interface between the FrontEndServiceHost implementation used by the Front End Service DAE
 * and FE system, and the OpenAccessClients which are running on a common Host which connects
 * to a common FE node, in any combination of local and remote services
 */
public class OpenAccessHost implements
	Serializable, FrontEndServiceHostInterface, DbServer.Constants {

    /**
     * Only the host's AcnetNodeInfo is serialized; the static maps, counters and the ping-device
     * cache are transient and rebuilt locally.
     */
    private static final long serialVersionUID = 1L;

    private static transient boolean classBugs = false;

    private static transient int numInitializeHost = 0;
    private static transient int numInitializeHostComplete = 0;
    private static transient int numGetPingDevice = 0;
    private static transient int numGetPingDeviceLookup = 0;
    private static transient int numGetPingDeviceSuccess = 0;
    private static transient int numGetPingDeviceFail = 0;
    private static transient int numBigSaveYes = 0;
    private static transient int numBigSaveNo = 0;
    private static transient int numSupportsOpenAccessTrue = 0;
    private static transient int numSupportsOpenAccessFalse = 0;
    private static transient int numGetHostSuccess = 0;
    private static transient int numGetHostFail = 0;
    private static transient int numReportStatistics = 0;
    private static transient Date lastClearedStatistics = null;

    /**
     * Both client maps stay null until findClients runs from the static block below; they are then
     * filled once per class load.
     */
    private static transient HashMap<Integer, OpenAccessClient> hashByClass = null;
    private static transient TreeMap<String, OpenAccessClient> hashByName = null;
    /**
     * hashHosts must be initialized above the static block, because findClients calls getHost,
     * which reads and fills this map.
     */
    private static transient HashMap<Integer, OpenAccessHost> hashHosts = new HashMap<Integer, OpenAccessHost>();
    static {
	findClients();
    }



    private AcnetNodeInfo hostInfo;

    /**
     * Cached ping-device list, built on the first getPingDevice call and dropped by
     * initializeComplete so the next call looks it up again.
     */
    private transient Vector<Serializable> pingDevices = null;

    private OpenAccessHost(AcnetNodeInfo hostInfo) {
	this.hostInfo = hostInfo;
    }

    /**
     * initializeFrontEndServiceHost, Invoked as part of startup activities when a consolidated front
     * end subsystem is established to be first beginning its own process of initialization, allowing
     * a FrontEndServiceHostInterface instance to perform any necessary initializations of its own prior
     * to the normal operation of the front end subsystem.
     */
    public static void initializeFrontEndServiceHost() {
	numInitializeHost++;
    }

    /**
     * initializeFrontEndServiceHostComplete, Invoked as part of startup activities when a consolidated front
     * end subsystem is established to have completed its own process of initialization, allowing
     * a FrontEndServiceHostInterface instance to anticipate any remaining activities of its own
     * prior to the normal operation of the front end subsystem.
     */
    public static void initializeFrontEndServiceHostComplete() {
	numInitializeHostComplete++;
	// Locks hashHosts so no host is added while each host drops its cached ping devices.
	synchronized(hashHosts) {
	    OpenAccessHost oaHost = null;
	    for(Iterator<OpenAccessHost> iter = hashHosts.values().iterator(); iter.hasNext(); ) {
		oaHost = iter.next();
		oaHost.initializeComplete();
	    }
	}
    }

    public void initializeComplete() {
	// Clearing the cache makes the next getPingDevice repeat the FE lookup once initialization is
	// done.
	if(pingDevices != null) {
	    pingDevices = null;
	}
    }


    /**
     * getPingDevice, Returns a WHAT_DAQ Sub-System Device name to use for "pinging" the underlying FE system to acquire necessary
     * front end information, being the device whose first SSDN byte matches the service id of the given client.
     * 
     * @param serviceClient	: the FrontEndServiceClientInterface the ping device is sought for
     * @return String		: the device name, or null if none matches
     */
    @SuppressWarnings("rawtypes")
    @Override
    public String getPingDevice(FrontEndServiceClientInterface serviceClient) {
	numGetPingDevice++;
	// An empty list is cached and not retried until initializeComplete; a null result is retried
	// on every call.
	if(pingDevices == null) {
	    numGetPingDeviceLookup++;
	    pingDevices = 
		new FrontEndNodeItem(	
		    hostInfo.getTrunk(),
		    hostInfo.getNode(),
		    true,	// checkOnlineFE
		    false,	// checkAvailable
		    false,  // checkDuplicates
		    false,	// checkAsFrontEnd
		    false,	// checkOnlineDevice
		    true 	// doWhatDaq
		    ).whatDaqs(0, null, null);
	}
	if((pingDevices == null) || (pingDevices.size() == 0)) {
	    numGetPingDeviceFail++;
	    return(null);
	}
	// Clients are looked up by upper-cased name, so the match ignores case.
	OpenAccessClient oaClient = getClient(serviceClient.getServiceClientName());
	int serviceClientId = oaClient.getServiceClientId();
	Enumeration enum1 = pingDevices.elements();
	WhatDaq whatDaq = null;
	while(enum1.hasMoreElements()) {
	    whatDaq = (WhatDaq) enum1.nextElement();
	    // The service id is cut to its low 8 bits before comparing, e.g. id 300 (0x12C) matches an
	    // SSDN whose first byte is 0x2C.
	    if(whatDaq.getSSDN()[0] == (byte) serviceClientId) {
		numGetPingDeviceSuccess++;
		return(whatDaq.getDeviceName());
	    }
	}
	numGetPingDeviceFail++;
	return(null);
    }

    /**
     * getServiceHostName, returns a String which identifies the name or names which are associated with this
     * FrontEndServiceHostInterface instance, presumed to be AcnetNodeInfo names
     */
    @Override
    public String getServiceHostName() {
	return(hostInfo.getName());
    }

    /**
     * getAcnetNodeInfo, Returns the AcnetNodeInfo reference which is associated with this FrontEndServiceHostInterface instance
     */
    @Override
    public AcnetNodeInfo getAcnetNodeInfo() {
	return(hostInfo);
    }

    /**
     * getServiceHostDescription, returns a String which provides a description in plain text of the underlying FrontEndServiceHostInterface
     */
    @Override
    public String getServiceHostDescription() {
	return toString();
    }

    /**
     * doClientBigSave, returns a boolean which indicates whether a particular subclass implementation of the FrontEndServiceHostInterface
     * supports client node BigSave operations.  
     */
    @Override
    public boolean doClientBigSave() {
	numBigSaveYes++;
	return true;
    }


    /**
     * supportsOpenAccess, Returns boolean True if this node is arranged by its conventional nodename so as to support a major form of
     * Open Access, either DAE or Java support, else false
     * 
     * @param trunk 		: a integer being the trunk number
     * @param node 		: a integer being the node number
     * @return boolean 		: True or false
     */
    public static boolean supportsOpenAccess(int trunk, int node) {
	boolean result = false;
	AcnetNodeInfo aNodeInfo = AcnetNodeInfo.get(trunk, node);
	if(aNodeInfo == null) {
	    return(result);
	} else if(aNodeInfo.isOpenAccess() || aNodeInfo.isJava()) {
	    result = true;
	} else {
	    result = false;
	}
	return(result);
    }

    /**
     * getHost, Returns a FrontEndServiceHostInterface object corresponding to the specified trunk and node.  If no such
     * Host currently exists, a new Host for the specified node is constructed, and returned.  If the node is unknown,
     * null is returned.
     * 
     * @param trunk  			: a integer identifying the Acnet TRUNK for the Host being sought
     * @param node 			: a integer identifying the Acnet NODE for the Host being sought
     * @return FrontEndServiceHostInterface	: an instance of the requested host, or null if not available
     */
    public static OpenAccessHost getHost(int trunk, int node) {
	OpenAccessHost aHost = null;
	// The key packs trunk above node, e.g. trunk 9, node 0x21 gives 0x921; node is assumed to fit
	// in 8 bits.
	Integer hashKey = new Integer(trunk << 8 | node);
	aHost = hashHosts.get(hashKey);
	if(aHost == null) {
	    AcnetNodeInfo aInfo = AcnetNodeInfo.get(trunk, node);
	    if(aInfo == null) {
		String str = "No such node for OpenAccessHost, trunk: " + trunk +
		", node: " + node;
		System.out.println(str);
		numGetHostFail++;
		return(aHost);
	    } else if(aInfo == DAEStatus.getLocalEngineNodeInfo()) {
		System.out.println("Adding local node as OpenAccessHost");
	    }
	    aHost = new OpenAccessHost(aInfo);
	    // Built the same way as the lookup key, so later getHost calls for this node find this
	    // instance.
	    Integer hostKey = new Integer(aInfo.getTrunk() << 8 | aInfo.getNode());
	    synchronized(hashHosts) {
		// Marking the node lets areSameHost recognize it through isOpenAccessHost.
		aInfo.setOpenAccessHost(true);
		hashHosts.put(hostKey, aHost);
	    }
	}
	if(aHost == null) {
	    numGetHostFail++;
	} else {
	    numGetHostSuccess++;
	}
	return(aHost);
    }

    @Override
    public String toString() {
	StringBuffer s = new StringBuffer();
	s.append("\r\nOpenAccessClient host: " + getServiceHostName());
	return(s.toString());
    }


    /**
     * findClients, Searches the database for all currently defined D92/OAF OpenAccessClients, and 
     * builds HashMaps which identify all such currently defined OpenAccess Serviceable Clients, as
     * well as the trunk/node addresses of those FEs on which those clients are installed. 
     */
    public static void findClients() {
	// The maps are created only once; calling again adds or replaces entries and never removes
	// them.
	if(hashByClass == null) {
	    hashByClass = new HashMap<Integer, OpenAccessClient>(100);
	    hashByName = new TreeMap<String, OpenAccessClient>();
	}
	int oacTime;
	int oacRName;
	String oacAscName;
	String oacAbs;
	short oacOperTrunkNode;
	short oacClientTrunkNode;
	short oacTestTrunkNode;
	short oacErr;
	int oacClass;
	byte oacSubclass;
	byte	oaf_isOAF;
	byte	oaf_tester;
	String mailTo;
	boolean operEnabled;
	boolean testEnabled;
	int almDevice;
	ResultSet aResultSet = null;
	try {
	    DbServer dbServer = null;
	    dbServer = DbServer.getDbServer("adbs");
	    // Columns 5 and 6 both select oafr_oacnode, so oacClientTrunkNode and oacOperTrunkNode
	    // always read the same value.
	    aResultSet = dbServer.executeQuery(
		"select oafr_oactime, oafr_oacrname, oafr_oacasc_name, oafr_oacabs, " +
		    "oafr_oacnode, oafr_oacnode, oafr_oastest, " +
		    "oafr_oacclass, oafr_oacsubclass, oafr_oacerr, " +
		    "oafr_isoaf, oafr_tester, " +
		    "oafr_mailto, oafr_almdev, oafr_operenabled, oafr_testenabled " +
		"from oafowner.oaf_registration"
	    );
	    int numSelected = 0;
	    int numSkipped = 0;
	    int numFailures = 0;
	    while(aResultSet.next()) {
		try {
		    oacTime = aResultSet.getInt(1);
		    oacRName = aResultSet.getInt(2);
		    // A NULL string column makes trim throw; the per-row catch below then skips only that
		    // row.
		    oacAscName = aResultSet.getString(3).trim();
		    if(oacAscName.equalsIgnoreCase("BOOSTR")) {
			// the BOOSTR client is served under the name BOOOAC
			oacAscName = "BOOOAC";
		    }
		    oacAbs = aResultSet.getString(4).trim();
		    oacClientTrunkNode = aResultSet.getShort(5);
		    oacOperTrunkNode = aResultSet.getShort(6);
		    oacTestTrunkNode = aResultSet.getShort(7);
		    // Masking with octal 0377 keeps the class in 0..255, e.g. a stored byte of -1 becomes
		    // 255.
		    oacClass = aResultSet.getByte(8) & 0377;
		    oacSubclass = aResultSet.getByte(9);
		    oacErr = aResultSet.getShort(10);
		    oaf_isOAF = aResultSet.getByte(11);
		    oaf_tester = aResultSet.getByte(12);
		    mailTo = aResultSet.getString(13).trim();
		    almDevice = aResultSet.getInt(14);
		    operEnabled = aResultSet.getInt(15) != 0 ? true : false;
		    testEnabled = aResultSet.getInt(16) != 0 ? true : false;
		    OpenAccessHost oaHost;
		    // A zero trunk/node means no FE is assigned, so the row is skipped without creating a
		    // host.
		    if((oacClientTrunkNode == 0) || (oacOperTrunkNode == 0)) {
			System.out.println("OpenAccessHost, skipping bad D92 entry for client: " + oacAscName);
			continue;
		    } else {
			oaHost = 
			    OpenAccessHost.getHost(
				((oacOperTrunkNode >> 8) & 0377),
				(oacOperTrunkNode & 0377)
			    );
			if(oaHost == null) {
			    System.out.println("Cannot locate OpenAccessHost for name: " +
				oacAscName +
				", oacClientTrunkNode: " + Integer.toHexString(oacClientTrunkNode & 0xFFFF) +
				", oacOperTrunkNode: " + Integer.toHexString(oacOperTrunkNode)
			    );
			    continue;
			}
		    }
		    OpenAccessClient oaClient = new OpenAccessClient(
			oaHost,
			oacAscName,
			oacAbs,
			mailTo,
			oacTime,
			oacRName,
			almDevice,
			oacClientTrunkNode,
			oacOperTrunkNode,
			oacTestTrunkNode,
			oacErr,
			oacClass,
			oacSubclass,
			oaf_isOAF,
			oaf_tester,
			operEnabled,
			testEnabled
		    );
		    // A later row with the same class or name replaces the earlier client in that map.
		    hashByClass.put(new Integer(oacClass), oaClient);
		    // Names are stored upper-cased so getClient(String) can ignore case.
		    hashByName.put(oaClient.getServiceClientName().toUpperCase(), oaClient);
		} catch(Exception e) {
		    System.out.println("OpenAccessClient.findClients " + e);
		    e.printStackTrace();
		}
	    }
	    aResultSet.close();
	} catch(Exception e) {
	    System.out.println("OpenAccessClient.findClients " + e);
	    e.printStackTrace();
	}
    }

    /**
     * startLocalClients, Tells each OpenAccessClient which is known to the system to try and begin
     * servicing requests for its associated OpenAccess parameters, via local names on the current machine
     * which are unserved by any other disposition.
     */
    public static String startLocalClients() {
	StringBuffer s = new StringBuffer();
	s.append("\r\nStarting local clients:");
	// hashByName is a TreeMap, so clients are started in name order; only those that begin service
	// are listed.
	synchronized(hashByName) {
	    OpenAccessClient aClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		aClient = iter.next();
		if(aClient.beginLocalClientService()) {
		    s.append("\r\n\t" + aClient);
		}
	    }
	}
	return(s.toString());
    }

    /**
     * getClient, Returns the OpenAccessClient which corresponds to the provided name, or null
     * if no such client exists
     *  
     * @param 	name :	a String specifying the unique OpenAccessClient name being sought
     * @return OpenAccessClient
     */
    public static OpenAccessClient getClient(String name) {
	// name must not be null; the lookup ignores case.
	return hashByName.get(name.toUpperCase());
    }

    /**
     * getClient, Returns the OpenAccessClient which corresponds to the provided Acnet SSDN Class, or null
     * if no such client exists
     *  
     * @param classId	: a integer specifying the Acnet SSDN Class
     * @return OpenAccessClient
     */
    public static OpenAccessClient getClient(int classId) {
	// classId must be in 0..255 to match, since stored classes are masked to that range.
	return hashByClass.get(new Integer(classId));
    }


    /**
     * getClientList, Returns a LinkedList of all OpenAccessClients that are
     * explicitly defined for operation at the specified node
     *
     * @param info :		a AcnetNodeInfo object defining the domain of OpenAccessClients of
     * 				interest.
     * @return List<OpenAccessClient>	:	a LinkedList of matching OpenAccessClient objects matching the 
     * 				specified criteria, all having exact domain site correspondence with
     * 				the information provided in the <i>info</i> argument.
     */
    public static List<OpenAccessClient> getClientList(AcnetNodeInfo info) {
	List<OpenAccessClient> aList = new LinkedList<OpenAccessClient>();
	int oacNodeTrunk = info.getTrunk();
	int oacNode = info.getNode();
	synchronized(hashByName) {
	    OpenAccessClient aClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		aClient = iter.next();
		// A zero trunk or node in info acts as a wildcard, so trunk 0, node 0 returns every
		// client.
		if(
		    ((aClient.getOperationalFETrunk() == oacNodeTrunk) || (oacNodeTrunk == 0)) &&
		    ((aClient.getOperationalFENode() == oacNode) || (oacNode == 0))
		) {
		    aList.add(aClient);
		}
	    }
	}
	return aList;
    }

    /**
     * getFullClientList, Returns a LinkedList of all OpenAccessClients that are
     * explicitly defined for operation at the specified node, or defined for
     * testing at the specified node
     * 
     * @param info  			: an AcnetNodeInfo node of interest
     * @return List<OpenAccessClient>	: a List of matching OpenAccessClient instances
     */
    public static List<OpenAccessClient> getFullClientList(AcnetNodeInfo info) {
	List<OpenAccessClient> aList = new LinkedList<OpenAccessClient>();
	int oacNodeTrunk = info.getTrunk();
	int oacNode = info.getNode();
	synchronized(hashByName) {
	    OpenAccessClient aClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		aClient = iter.next();
		// Trunk and node are matched separately, so a client is included when its operational
		// trunk and its test node match, or the reverse.
		if(
		    ((aClient.getOperationalFETrunk() == oacNodeTrunk) ||
			(aClient.getTestFETrunk() == oacNodeTrunk) ||
			(oacNodeTrunk == 0)) &&
			((aClient.getOperationalFENode() == oacNode) ||
			    (aClient.getTestFENode() == oacNode) ||
			    (oacNode == 0))) {
		    aList.add(aClient);
		}
	    }
	}
	return aList;
    }

    /**
     * getClientCount, Returns a integer showing the number of known OpenAccessClients which are front end clients
     * @return int	: integer count of OpenAccessClients
     */
    public static int getClientCount() {
	int countClients = 0;
	synchronized(hashByName) {
	    OpenAccessClient aClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		aClient = iter.next();
		if(aClient.isFrontEndClient() ) {
		    countClients++;
		}
	    }
	}
	return countClients;
    }

    /**
     * getClientNames, Returns a String[] array of names associated with the set of OpenAccessClients currently
     * found on this host, leaving out front end clients if <i>excludeFE</i> is true.
     */
    public static String[] getClientNames(boolean excludeFE) {
	String aString[] = null;
	// The array is sized for every client and trimmed below to the names actually kept.
	aString = new String[ hashByName.size() ];
	int i = 0;
	synchronized(hashByName) {
	    OpenAccessClient aClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		aClient = iter.next();
		if(excludeFE && aClient.isFrontEndClient()) {
		    continue;
		}
		aString[ i++ ] = aClient.getServiceClientName();
	    }
	}
	// Copies only the filled slots, so excluded front end clients leave no null entries.
	String result[] = new String[i];
	for(int j = 0; j < i; j++) {
	    result[ j ] = aString[ j ];
	}
	return(result);
    }

    /**
     * getServiceId, Returns a integer specifying the Service ID for the Acnet use of the trunk/node provided, equivalent
     * to the Acnet SSDN which would be associated with the node,assuming the node is a service provider for the tasks
     * and host location functions which are associated with that node
     * 
     * @param trunk	: a integer specifying the trunk of the service provider node
     * @param node	: a integer specifying the node of the service provider node
     * @return int	: a integer specifying the Acnet service id (SSDN) 
     */
    public static int getServiceId(int trunk, int node) {
	// Returns 0 when the node is unknown, has no client registered under its name, or the lookup
	// throws.
	int result = 0;
	try {
	    AcnetNodeInfo aInfo = AcnetNodeInfo.get(trunk, node);
	    if(aInfo != null) {
		// The client is looked up by the node's toString name.
		OpenAccessClient aClient = getClient(aInfo.toString());
		if(aClient != null) {
		    result = aClient.getServiceClientId();
		}
	    }
	} catch(Exception e) {
	    System.out.println("OpenAccessHost, getServiceId " + e);
	    e.printStackTrace();
	}
	return(result);
    }

    /**
     * getServiceId, Returns a integer specifying the Service ID for for the provided AcnetHeader, equivalent
     * to the Acnet SSDN which would be used as a source Header address for a response to the provided 
     * request header.
     * 
     * @param header :	an AcnetHeader object which describes a request originating from a specific local Java client and targeted for a specific Acnet node.
     * @return int :	a integer specifying the resolved Acnet service id (SSDN) 
     */
    public static int getServiceId(AcnetHeader header) {
	return getServiceId(header.getDestinationTrunk(), header.getDestinationNode());
    }

    /**
     * areSameHost, Returns a boolean which is true only if the first pair of trunk and node refer to the same node as
     * the second pair of trunk and node, where this identity of the respective nodes is defined to be true if the equivalence
     * of their hosting environment is equivalent.
     * 
     * @param trunk1	: A integer specifying the trunk value of the first node being compared
     * @param node1	: A integer specifying the node value of the first node being compared
     * @param trunk2	: A integer specifying the trunk value of the second node being compared
     * @param node2	: A integer specifying the node value of the second node being compared
     * @return boolean	: True if both nodes are expected to run in the similar OpenAccess frameworks and operating environment, else False
     */
    public static boolean areSameHost(int trunk1, int node1, int trunk2, int node2) {
	AcnetNodeInfo aInfo1 = AcnetNodeInfo.get(trunk1, node1);
	AcnetNodeInfo aInfo2 = AcnetNodeInfo.get(trunk2, node2);
	// Both orders are tried, so the result does not depend on which pair is the host.
	if((aInfo1 == null) || (aInfo2 == null)) {
	    return(false);
	} else if(aInfo1.isOpenAccessHost() && aInfo2.isOpenAccessClient()) {
	    OpenAccessClient aClient = getClient(aInfo2.toString());
	    if(aClient != null) {
		AcnetNodeInfo directHost = aClient.getHostAcnetNodeInfo();
		// This compares references, so it holds only when both lookups yield the same
		// AcnetNodeInfo object.
		if(directHost == aInfo1) {
		    return true;
		}
	    }
	}

	if(aInfo2.isOpenAccessHost() && aInfo1.isOpenAccessClient()) {
	    OpenAccessClient aClient = getClient(aInfo1.toString());
	    if(aClient != null) {
		AcnetNodeInfo directHost = aClient.getHostAcnetNodeInfo();
		if(directHost == aInfo2) {
		    return true;
		}
	    }
	}

	return false;
    }

    /**
     * setClassBugs, Sets the class bugging flag for this common set of OpenAccess Framework classes to true
     * or false, as requested by the argument
     * 
     * @param flag 	: a boolean which is true if test bugging is desired, and false if not desired
     */
    public static void setClassBugs(boolean flag) {
	classBugs = flag;
    }

    /**
     * isClassBugs, Returns the setting of the class bugging flag for this common set of OpenAccess Framework classes
     * as true or false, as requested by an earlier user request
     * 
     * @return boolean	: boolean value of <i>true</i> if the setting has been previously established..
     */
    public static boolean isClassBugs() {
	return(classBugs);
    }

    /**
     * dumpPools, Returns a String which reports the content of the underlying pools which are used to support
     * the full set of interested OpenAccess client which are continuously serviced on the node. 
     */
    public static String dumpPools(
	boolean doSubscriptions, boolean doReadings, boolean doGets, boolean doSets,
	boolean doStats,
	boolean doRefs, 
	boolean doUnPool, boolean doHashByName) {
	StringBuffer s = new StringBuffer();
	s.append("OpenAccessHost[stats]:");
	synchronized(hashHosts) {
	    // Hosts are copied into a TreeMap so they are listed in name order.
	    TreeMap<String, OpenAccessHost> aMap = new TreeMap<String, OpenAccessHost>();
	    OpenAccessHost oaHost = null;
	    for(Iterator<OpenAccessHost> iter = hashHosts.values().iterator(); iter.hasNext(); ) {
		oaHost = iter.next();
		aMap.put(oaHost.getServiceHostName(), oaHost);
	    }
	    oaHost = null;
	    for(Iterator<OpenAccessHost> iter = aMap.values().iterator(); iter.hasNext(); ) {
		oaHost = iter.next();
		s.append("\r\n" + oaHost.getServiceHostName());
	    }
	}
	s.append("OpenAccessClients by class:");
	synchronized(hashByName) {
	    OpenAccessClient oaClient = null;
	    AcnetNodeInfo aInfo = null;
	    boolean obsolete_oos;
	    // The copy sorts clients by class number for the listing.
	    TreeMap<Integer, OpenAccessClient> aClassMap = new TreeMap<Integer, OpenAccessClient>(hashByClass);
	    for(Iterator<OpenAccessClient> iter = aClassMap.values().iterator(); iter.hasNext(); ) {
		oaClient = iter.next();
		aInfo = oaClient.getPseudoAcnetNodeInfo();
		// A client with no pseudo node info is reported as obsolete or out of service.
		if(
		    aInfo == null || 
		    aInfo.isObsolete() ||
		    aInfo.isOutOfService()
		    ) {
		    obsolete_oos = true;
		} else {
		    obsolete_oos = false;
		}
		s.append("\r\n" + oaClient.toString() + 
		    ", class: " + oaClient.getSSDNClass() +
		    ", obsoleteOrOutOfService: " + obsolete_oos);
	    }
	}
	s.append("\r\nOpenAccessHost, clients[stats]:");
	synchronized(hashByName) {
	    OpenAccessClient oaClient = null;
	    for(Iterator<OpenAccessClient> iter = hashByName.values().iterator(); iter.hasNext(); ) {
		oaClient = iter.next();
		s.append("\r\n" + oaClient.toVerboseString());
	    }
	}
	if(doStats) {
	    s.append("\r\n" + reportStatistics());
	}
	s.append("\r\n");
	return(s.toString());
    }


    /**
     * reportStatistics, Returns a String which reports statistics for this class
     * @return String	: a String reporting the operational attentions invoked by the service host as requested by the service clients hosted on it
     */
    public static String reportStatistics() {
	numReportStatistics++;
	StringBuffer s = new StringBuffer();
	s.append("\r\nOpenAccessHost statistics:");
	// Only counters that are non-zero are printed.
	if(numInitializeHost != 0) {
	    s.append("\r\n\tnumInitializeHost: " + numInitializeHost);
	}
	if(numInitializeHostComplete != 0) {
	    s.append("\r\n\tnumInitializeHostComplete: " + numInitializeHostComplete);
	}
	if(numGetPingDevice != 0) {
	    s.append("\r\n\tnumGetPingDevice: " + numGetPingDevice);
	}
	if(numGetPingDeviceLookup != 0) {
	    s.append("\r\n\tnumGetPingDeviceLookup: " + numGetPingDeviceLookup);
	}
	if(numGetPingDeviceSuccess != 0) {
	    s.append("\r\n\tnumGetPingDeviceSuccess: " + numGetPingDeviceSuccess);
	}
	if(numGetPingDeviceFail != 0) {
	    s.append("\r\n\tnumGetPingDeviceFail: " + numGetPingDeviceFail);
	}
	if(numBigSaveYes != 0) {
	    s.append("\r\n\tnumBigSaveYes: " + numBigSaveYes);
	}
	if(numBigSaveNo != 0) {
	    s.append("\r\n\tnumBigSaveNo: " + numBigSaveNo);
	}
	if(numSupportsOpenAccessTrue != 0) {
	    s.append("\r\n\tnumSupportsOpenAccessTrue: " + numSupportsOpenAccessTrue);
	}
	if(numSupportsOpenAccessFalse != 0) {
	    s.append("\r\n\tnumSupportsOpenAccessFalse: " + numSupportsOpenAccessFalse);
	}
	if(numGetHostSuccess != 0) {
	    s.append("\r\n\tnumGetHostSuccess: " + numGetHostSuccess);
	}
	if(lastClearedStatistics != null) {
	    s.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	}
	if(numReportStatistics != 0) {
	    s.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	}
	return(s.toString());
    }

    /**
     * clearStatistics, Clears all statistics which are counted as a consequence of the normal 
     * operation of this class
     */
    public static void clearStatistics() {
	// numGetHostFail and numReportStatistics are not reset here.
	lastClearedStatistics = new Date();

	numInitializeHost = 0;
	numInitializeHostComplete = 0;
	numGetPingDevice = 0;
	numGetPingDeviceLookup = 0;
	numGetPingDeviceSuccess = 0;
	numGetPingDeviceFail = 0;
	numBigSaveYes = 0;
	numBigSaveNo = 0;
	numSupportsOpenAccessTrue = 0;
	numSupportsOpenAccessFalse = 0;
	numGetHostSuccess = 0;
    }

    public static void main(String[] argv) {
	// The static initializer has already run findClients before this line, since main belongs to
	// this class.
	AcnetNodeInfo.lookupAllNodes();
	new Gets32Replier();
	new RetdatReplier();
	new Sets32Replier();
	startLocalClients();
    }

}
