/*
 * Connects to an OPC Data Access server over DCOM and keeps a registry of tag items by id, client
 * handle and server handle. The constructor resolves an application name to a progID, opens an
 * NTLM session, instantiates the COM server and registers a JVM shutdown hook. It then creates a
 * data group holding every tag and, when a heartbeat tag is given, a second group polled by a
 * HeartBeatThread that marks the client dead through setAlive. Writes go through the data group's
 * synchronous IO, and shutdown stops the heartbeat, removes items and the group once, and destroys
 * the session.
 */
package gov.velvetro.controls.daq.oac.clients.trrec;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIClsid;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JIProgId;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.common.KeyedResultSet;
import org.openscada.opc.dcom.common.impl.EnumString;
import org.openscada.opc.dcom.common.impl.OPCCommon;
import org.openscada.opc.dcom.da.OPCENUMSCOPE;
import org.openscada.opc.dcom.da.OPCITEMDEF;
import org.openscada.opc.dcom.da.OPCITEMRESULT;
import org.openscada.opc.dcom.da.OPCSERVERSTATUS;
import org.openscada.opc.dcom.da.PropertyDescription;
import org.openscada.opc.dcom.da.WriteRequest;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCItemMgt;
import org.openscada.opc.dcom.da.impl.OPCItemProperties;
import org.openscada.opc.dcom.da.impl.OPCServer;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class OPCClient {
    /**
     * Keys are lower-case application names; two aliases resolve to the same string. A name not
     * found here is used as given.
     */
    private static HashMap<String,String> appName2progIDMap = null;
    static {
	appName2progIDMap = new HashMap<String,String>();
	appName2progIDMap.put("apacs","APACSOPCDeviceServer.1");
	appName2progIDMap.put("labview", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
	appName2progIDMap.put("lv", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
	appName2progIDMap.put("matrikon", "unknown");
    }
    private static Logger log = Logger.getLogger("trrec");
    /**
     * HeartBeatThread copies this level onto its own logger when it is built, so a later change
     * does not reach a running thread.
     */
    private Level logLevel = Level.INFO;

    private OPCSyncIO _syncIO = null;

    private JISession _session = null;
    private IJIComObject serverObject = null;
    private OPCServer server = null;
    private String groupName = null;
    private HeartBeatThread heartBeatThread = null;

    /**
     * Set true only after the constructor's connect and group steps all succeed; set false by the
     * heartbeat thread on a stop request or persistent read failures.
     */
    private boolean _alive = false;
    private boolean _debugUpdate = false;
    private boolean _debugTiming = false;

    private float _updateFreqInHz = 1;
    private boolean autoUpdate = true;
    private OPCGroupStateMgt group = null;
    private OPCGroupStateMgt hbgroup = null;
    /**
     * Items are linked in two steps: id to client handle to item, and server handle to client
     * handle. getItem fills the first two maps; addItems fills the third only for items the server
     * accepted.
     */
    private HashMap<Integer, OPCClientItem> _clientHandleMap = new HashMap<Integer, OPCClientItem>();
    private HashMap<String, Integer> _idClientHandleMap = new HashMap<String, Integer>();
    private HashMap<Integer, Integer> _serverClientHandleMap = new HashMap<Integer,Integer>();
    
    private String serverId;
    private String opcServer;
    private String username;
    private String password;
    private String progID;
    private String heartBeatTag;
    private ArrayList<String> OPCTagList = new ArrayList<String>();
    
    /**
     * Private, so any outside instance goes through the connecting constructor.
     */
    private OPCClient() {}

    /**
     * Any exception from connecting or from an empty tag list leaves the constructor, and alive is
     * then never set. The given tag list is kept by reference.
     */
    public OPCClient(String serverId, String opcServer, String username, String password, String progID,
	ArrayList<String> OPCTagList, String heartBeatTag) throws Exception {
	this.serverId = serverId;
	this.opcServer = opcServer;
	this.username = username;
	this.password = password;
	this.progID = progID;
	this.heartBeatTag = heartBeatTag;
	this.OPCTagList = OPCTagList;

	// resolve the progID
	String trimmedProgID = progID.toLowerCase().trim();
	// Lowercasing and trimming make the lookup ignore case and outer spaces, so " LV " finds the
	// same entry as "labview".
	String resolvedProgID = appName2progIDMap.get(trimmedProgID);
	if (resolvedProgID == null) {
	    System.out.println("\nWARNING: can not find the pre-defined app name");
	    System.out.println("\nApp Name:");
	    for (String key : appName2progIDMap.keySet()) {
		System.out.println(String.format("%-10s -> %s", key, appName2progIDMap.get(key)));
	    }
	    // Fallback keeps the original case, only trimmed.
	    resolvedProgID = progID.trim();
	}
	this.progID = resolvedProgID;
	System.out.println("\nUse |"+progID+"| as progID");
	// Order matters: initialize needs the server object made by createOPCServer, and alive is set
	// only after both return.
	createOPCServer();
	initialize();
	setAlive(true);
    }
    private void createOPCServer() throws Exception {
	JISystem.setAutoRegisteration(true);
	JISystem.getLogger().setLevel(Level.WARNING);
	log.warning("s1="+opcServer+"| u="+username+"| progID="+progID);
	String domainName = "corp.win.example";
	// The user name opcclient authenticates with the server host as its domain; every other user
	// uses the fixed default domain.
	if ("opcclient".equalsIgnoreCase(username)) {
	    domainName = opcServer;
	}
	_session = JISession.createSession(domainName, username, password);
	log.warning("s2="+opcServer+" done createSession");
	// Fifteen-second socket timeout for DCOM calls made on this session.
	_session.setGlobalSocketTimeout(15000);
	_session.useNTLMv2(true);
	System.out.println("useNTLMv2="+_session.isNTLMv2Enabled());

	_session.useSessionSecurity(false);
	System.out.println("useSessionSecurity="+_session.isSessionSecurityEnabled());

	// The resolved progID is used as a CLSID when it has CLSID form, otherwise as a progID.
	JIComServer comServer = progID.matches("[0-9A-Fa-f]{8}(-[0-9A-Fa-f]{4}){3}-[0-9A-Fa-f]{12}")
	    ? new JIComServer(JIClsid.valueOf(progID), opcServer, _session)
	    : new JIComServer(JIProgId.valueOf(progID), opcServer, _session);
	log.warning("s3="+opcServer+" done instantiate JIComServer");
	// This is the first step that contacts the remote host; its failures propagate out of the
	// constructor.
	serverObject = comServer.createInstance();
	log.warning("s4="+opcServer+" done createInstance");
	server = new OPCServer(serverObject);
	log.warning("s5="+opcServer+" done newOPCServer");
	if (server != null) {
	    log.warning("s7="+opcServer+" done OPCServer is not null");
	    // The hook runs shutdown when the JVM exits, so the group and session are released without
	    // an explicit call.
	    Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
	    log.warning("s8="+opcServer+" done addShutdownHook");
	}
	log.warning("s9="+opcServer+" done create OPCClient");
    }

    public Level getLogLevel() {
	return logLevel;
    }

    public void setLogLevel(Level logLevel) {
	this.logLevel = logLevel;
    }

    /**
     * Throws JIException when the server cannot supply the message text.
     */
    public void showError(final OPCCommon common, final int errorCode) throws JIException {
        // read error string for locale en
        final String str = common.getErrorString(errorCode, 0x0409);
        log.severe(String.format("Error (%X): '%s'", errorCode, str));
    }

    public void showError(final OPCServer server, final int errorCode) throws JIException {
        showError(server.getCommon(), errorCode);
    }

    /**
     * Prints each result to stdout and counts failures; returns true only when none failed, which
     * includes an empty set.
     */
    public boolean dumpOPCITEMRESULT(KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> rs) {
      int errors = 0;
      for (final Iterator<KeyedResult<OPCITEMDEF, OPCITEMRESULT>> i = rs.iterator(); i.hasNext();)
        {
            final KeyedResult<OPCITEMDEF, OPCITEMRESULT> line = i.next();
            System.out.println("==================================1");
            System.out.println(String.format("Item: '%s' ", line.getKey().getItemID()));
            System.out.println(String.format("Error Code: %08x", line.getErrorCode()));

            if (!line.isFailed())
            {
                System.out.println(String.format("Server Handle: %08X", line.getValue().getServerHandle()));
                System.out.println(String.format("Data Type: %d", line.getValue().getCanonicalDataType()));
                System.out.println(String.format("Access Rights: %d", line.getValue().getAccessRights()));
                System.out.println(String.format("Reserved: %d", line.getValue().getReserved()));
            }
            else
            {
                errors++;
            }
        }
        boolean allSuccess = (errors == 0 ? true : false);
        
      return allSuccess;
    }

    /**
     * Checks run before any server call. One data group is built (groupCount is 1), all tags are
     * added to it and its sync IO is kept for writes; an optional heartbeat group follows.
     */
    private void initialize()
        throws IllegalArgumentException, UnknownHostException, JIException
    {
	if (OPCTagList == null || OPCTagList.size() == 0) {
	  log.warning(serverId+": initialize: OPCTagList can not be null or empty");
	  throw new IllegalArgumentException("OPCTagList can not be null or empty");
	}
	
        if (server == null) {
	  log.warning(serverId+": initialize: opc server can not be null");
	  throw new IllegalArgumentException("opc server can not be null");
	}

	log.info(serverId+": initialize tagList: nTags="+OPCTagList.size());

	// Overrides the field default of 1 Hz.
	_updateFreqInHz = 15.0f;
	// number of groups supported, just to test
	int groupCount = 1;

	for (int i = 0; i < groupCount; i++) {
	    // add items to create
	    String[] itemIDs = OPCTagList.toArray(new String[OPCTagList.size()]);

	    Timestamp ts = new Timestamp(System.currentTimeMillis());
	    groupName = "G_" + new SimpleDateFormat("yyMMddHHmmss").format(ts);
	    // Client group handle is the time of day read as a number, e.g. 14:03:07 gives 140307.
	    int handle = Integer.parseInt(new SimpleDateFormat("HHmmss").format(ts));
	    System.out.println(serverId+": groupName="+groupName+"| handle="+handle);
	    // Active group with an update rate of 3600000 ms (one hour), no time bias, zero deadband
	    // and locale 0x0409.
	    group = server.addGroup(groupName, true, 3600000, handle, null, 0.0f, 0x0409);
	    // add items to the group
	    Integer[] groupServerHandles = addItems(group.getItemManagement(), itemIDs);
	    log.info(serverId+": serverHandles.size()="+groupServerHandles.length);
	    // doSetting writes through this sync IO, so it reaches only items of the data group.
	    _syncIO = group.getSyncIO();

	    // Any heartbeat setup failure is logged and swallowed, so the client stays usable without
	    // a heartbeat.
	    try {
		// the heart beat tag is optional
		if (heartBeatTag != null && heartBeatTag.trim().length() > 0 && !"null".equalsIgnoreCase(heartBeatTag.trim())) {
		    // start a HeartBeatThread
		    String hbgroupName = "HB_" + new SimpleDateFormat("yyMMddHHmmss").format(ts);
		    // One more than the data group handle, e.g. 140308, so the two groups get different
		    // handles.
		    handle = Integer.parseInt(new SimpleDateFormat("HHmmss").format(ts))+1;
		    System.out.println(serverId+": hbgroupName="+hbgroupName+"| handle="+handle);
		    hbgroup = server.addGroup(hbgroupName, true, 3600000, handle, null, 0.0f, 0x0409);
		    // addItems skips ids already known, so a heartbeat tag that also appears in the tag
		    // list is not added to this group, and the handle it returns comes from the data
		    // group.
		    Integer[] count = addItems(hbgroup.getItemManagement(), new String[]{heartBeatTag});
		    log.info(serverId+":heartBeatserverHandles.size()="+count.length);
		    // An empty result means the server rejected the tag, and no thread is started.
		    if (count.length > 0) {
			log.info(serverId+": HeartBeatThread_"+i+" spawning");
			// The thread reads this item from the device about every five minutes; after a minute
			// of failed retries it sets alive false and ends.
			heartBeatThread = new HeartBeatThread(this, hbgroup, count[0].intValue());
			heartBeatThread.start();
			log.info(serverId+": HeartBeatThread_"+i+" spawned");
		    } else {
			log.info(serverId+": No handle for HeartBeatThread_"+i+", do not spawn");
		    }
		} else {
		    log.info(serverId+": No heartbeat tag for HeartBeatThread_"+i+", do not spawn");
		}
	    } catch (Throwable t) {
		log.severe(serverId+": failed to start HeartBeatThread_"+i);
		t.printStackTrace();
	    }
	}
    }

    /**
     * Sends to the server only ids not yet known to this client; duplicates within one call are
     * added once. Returns server handles for every given id the server accepted, in input order,
     * including ids added earlier. An empty array fails on itemIDs[0].
     */
    private Integer[] addItems(OPCItemMgt itemMgt, String[] itemIDs) throws JIException {

	// add it only if the OPC Server does not contains it
	System.out.println("enter adding itemID="+itemIDs[0]+"|");

        final List<OPCITEMDEF> itemDefs = new ArrayList<OPCITEMDEF>();
        final List<Integer> clientHandles = new ArrayList<Integer>();
	OPCClientItem item = null;
	
        for (int i = 0; i < itemIDs.length; i++) {
	    // getItem registers a new id at once, so an id repeated within the same call counts as
	    // known the second time and is sent only once.
	    if (!containsItem(itemIDs[i])) {
		item = getItem(itemIDs[i]);
		final OPCITEMDEF itemDef = new OPCITEMDEF();
		itemDef.setItemID(itemIDs[i]);
		System.out.println("adding itemID="+itemIDs[i]+"|");
		log.fine("adding itemID="+itemIDs[i]+"|");
		itemDef.setClientHandle(item.getClientHandle());
		// The item keeps its definition alongside its client handle.
		item.setOpcITEMDEF(itemDef);
		
		itemDefs.add(itemDef);
		clientHandles.add(new Integer(item.getClientHandle()));
	    }
	}
	// add them to the group
	final KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> results = itemMgt.add(itemDefs.toArray(new OPCITEMDEF[itemDefs.size()]));

        // read results from result set
        // use server handles and client handles for syncIO
	final List<Integer> serverHandles = new ArrayList<Integer>();
	final List<Integer> addedClientHandles = new ArrayList<Integer>();
        for(int i=0; i<itemDefs.size(); i++) {
            // Results are read by position, assuming they come back in itemDefs order. An item
            // the server rejected has no value and is left out.
            if (results.get(i).isFailed()) {
		log.warning(serverId+": unable to add itemID="+results.get(i).getKey().getItemID()+String.format(" error=%08x", results.get(i).getErrorCode()));
		continue;
            }
            // Only accepted items get a server handle and an entry in the server-to-client map,
            // and cleanup later removes every key of that map.
            Integer serverHandle =  new Integer(results.get(i).getValue().getServerHandle());
	    getItem(results.get(i).getKey().getItemID()).setServerHandle(serverHandle);
	    _serverClientHandleMap.put(serverHandle,
	      getItem(results.get(i).getKey().getItemID()).getClientHandle());
	    serverHandles.add(serverHandle);
	    addedClientHandles.add(clientHandles.get(i));
        }
	
	// enable items
	log.fine("setActiveState");
	// Activates only the accepted items, in the same order as the client handles set below.
	itemMgt.setActiveState(true, serverHandles.toArray(new Integer[serverHandles.size()]));

	log.fine("Set clientHandles");
	// set client id's.
	itemMgt.setClientHandles(serverHandles.toArray(new Integer[serverHandles.size()]),
				 addedClientHandles.toArray(new Integer[addedClientHandles.size()]));

	final List<Integer> retList = new ArrayList<Integer>();
	for (int i = 0; i < itemIDs.length; i++) {
	    // An id is returned when its client handle appears in the server map, so accepted now or
	    // earlier; rejected ids are skipped and the array can be shorter than itemIDs.
	    if (_serverClientHandleMap.containsValue(getItem(itemIDs[i]).getClientHandle()))
		retList.add(getItem(itemIDs[i]).getServerHandle());
	}
	return retList.toArray(new Integer[retList.size()]);
    }

    /**
     * Server handles of every accepted item, from both groups, in the map's hash order.
     */
    private Integer[] getServerHandles() {
	Object[] objArray =  _serverClientHandleMap.keySet().toArray();
	Integer[] handles = new Integer[objArray.length];
	int index = 0;
	for (Object obj : objArray) {
	    handles[index++] = (Integer)obj;
	}
	return handles;
    }

    private boolean alreadyCleanedup = false;

    /**
     * The flag together with synchronized makes this run at most once, even when shutdown is
     * called directly and again from the hook. The flag is set before any work, so a failed
     * attempt is not repeated.
     */
    private synchronized void cleanup() {
	if (alreadyCleanedup) {
	    return;
	}
	alreadyCleanedup = true;

        try {
	    // Found by the name kept from initialize; if the server no longer has it, nothing is
	    // removed.
	    OPCGroupStateMgt grp = server.getGroupByName(groupName);
	    if (grp == null) {
		return;
	    }
            final OPCItemMgt itemMgt = grp.getItemManagement();
	    if (itemMgt != null) {
		
		Integer[] serverHandles = getServerHandles();
		
		for (int i = 0; (serverHandles != null) && (i < serverHandles.length); i++) {
		}
		
		// deactivate items
		itemMgt.setActiveState(false, serverHandles); 
		log.info("Remove");
		itemMgt.remove(serverHandles);
	    }
	    
	    // Force flag true asks the server to remove the group even if references to it remain.
	    server.removeGroup(grp, true);
        } catch (final Throwable e) {
	  // Failures are only logged, so shutdown still goes on to destroy the session.
	  log.log(Level.WARNING, "Throwable in cleanup", e);
        }
    }

    /**
     * Diagnostic dump of browser, groups, $System.Version properties and server status, with every
     * error caught and logged. The counter i carries on from the group list into the property
     * list.
     */
    private void dumpServerInfo(OPCServer serv) {
	try {
	    int i=0;
	    log.info("opcServ="+serv);
	    log.info("getBrowser()="+serv.getBrowser());
	    OPCCommon cmn = serv.getCommon();
	    log.info("getCommon()="+cmn);
	    OPCENUMSCOPE scope = OPCENUMSCOPE.OPC_ENUM_ALL;
	    EnumString enumString = serv.getGroups(scope);
	    log.info("getGroups(ALL="+OPCENUMSCOPE.OPC_ENUM_ALL+")="+enumString);
	    Collection gList = enumString.asCollection();
	    log.info("gList.size()="+gList.size());
	    Iterator iter = gList.iterator();
	    
	    while (iter.hasNext()) {
		String groupName = (String)iter.next();
		log.info("gList["+i+"]=|"+groupName+"|");
		i++;
	    }
	    
	    log.info("getItemIOService()="+serv.getItemIOService());
	    
	    OPCItemProperties props = serv.getItemPropertiesService();
	    log.info("getItemPropertiesService()="+props);
	    if (props != null) {
		try {
		    // Caught on its own so the status part still runs when the property query fails.
		    Collection pList = props.queryAvailableProperties("$System.Version");
		    log.info("$System.Version prop.size="+pList.size());
		    Iterator it = pList.iterator();
		    while (it.hasNext()) {
			PropertyDescription descr = (PropertyDescription)it.next();
			log.info("pList["+i+"].desc=|"+descr.getDescription()+"|");
			log.info("pList["+i+"].Id=|"+descr.getId()+"|");
			log.info("pList["+i+"].varType=|"+descr.getVarType()+"|");
			i++;
		    }
		} catch (Throwable t) {
		    log.warning("Throwable when querying $System.Version:"+t.getMessage());
		}
	    }
	    
	    OPCSERVERSTATUS status = serv.getStatus();
	    log.info("getStatus()="+serv.getStatus());
	    log.info("getStatus().getMajorVersion()="+status.getMajorVersion());
	    log.info("getStatus().getMinorVersion()="+status.getMinorVersion());
	    log.info("getStatus().getVendorInfo()="+status.getVendorInfo());
	    log.info("getStatus().getServerState()="+status.getServerState().id());
	    log.info("getStatus().getStartTime()="+status.getStartTime().asCalendar().toString());
	} catch (Throwable t) {
	    log.log(Level.WARNING, "dumpServerInfo throwable:", t);
	}	
    }

    /**
     * Stops the heartbeat before cleanup and session teardown. The thread only sees the request at
     * its next loop, which can come after a sleep of up to five minutes.
     */
    public void shutdown() {
	try {
	    log.warning("shutdown procedure invoked");
	    if (heartBeatThread != null) {
		heartBeatThread.stopRun();
	    }
	    cleanup();
	    if (_session != null) {
		JISession.destroySession(_session);
	    }
	    _session = null;
	} catch (Throwable t) {
	  log.log(Level.WARNING, "Throwable in shutdown", t);
	}
    }

    /**
     * Never returns null: an unknown id yields a null handle, the map lookup of null yields null,
     * and a new item is created and registered under both maps.
     */
    public OPCClientItem getItem(String item_id) {
	OPCClientItem item = null;
	try {
	    item = _clientHandleMap.get(_idClientHandleMap.get(item_id));
	} catch (Throwable t) {
	    // if not found
	}

	if (item == null) {
	    item = new OPCClientItem(item_id);
	    _clientHandleMap.put(Integer.valueOf(item.getClientHandle()), item);
	    _idClientHandleMap.put(item_id, Integer.valueOf(item.getClientHandle()));
	}
	return item;
    }

    /**
     * Unlike getItem, throws instead of creating an item.
     */
    public OPCClientItem getInstanceByClientHandle(Integer clientHandle) {
	OPCClientItem item = null;
	item = _clientHandleMap.get(clientHandle);
	if (item == null) {
	    throw new RuntimeException("Unable to find OPCClientItem in memory:clientHandle=" + clientHandle);
	}
	return item;
    }

    /**
     * Goes server handle to client handle to item; throws for handles of items that were never
     * accepted.
     */
    public OPCClientItem getInstanceByServerHandle(Integer serverHandle) {
	OPCClientItem item = null;
	item = _clientHandleMap.get(_serverClientHandleMap.get(serverHandle));
	if (item == null) {
	    throw new RuntimeException("Unable to find OPCClientItem in memory:serverHandle=" + serverHandle);
	}
	return item;
    }

    /**
     * True once getItem has run for the id, even if the server rejected the item.
     */
    public boolean containsItem(String item_id) {
	return _idClientHandleMap.containsKey(item_id);
    }

    public boolean isAlive() {
	return _alive;
    }

    /**
     * Dead transitions are also printed to stdout with the server id.
     */
    public void setAlive(boolean value) {
	if (value == false) {
	    System.out.println("********************** set alive=dead:"+serverId);
	}
	_alive = value;
    }

    /**
     * Writes one value synchronously; any failure is printed and rethrown as a RuntimeException
     * naming the handle and value.
     */
    public void doSetting(int serverHandle, JIVariant value) {
	try {
	    // WriteRequest(serverHandle, value)
	    WriteRequest[] writeRequests = new WriteRequest[1];
	    writeRequests[0] = new WriteRequest(serverHandle, value);
	    
	    getSyncIO().write(writeRequests);
	} catch (Throwable t) {
	    System.out.println("exception when doSetting");	    
	    t.printStackTrace();
	    throw new RuntimeException("Exception when doSetting(handle="+"\""+serverHandle+"\", v="+value);
	}
    }

    public void doSetting(String item_id, JIVariant value) {
	// An id never registered gives a null item and a NullPointerException on the next line.
	OPCClientItem item = _clientHandleMap.get(_idClientHandleMap.get(item_id));
	int serverHandle = item.getServerHandle();
	doSetting(serverHandle, value);
    }

    /**
     * These overloads only wrap the value in a JIVariant and pass it on.
     */
    public void doSetting(int serverHandle, int value) {
	doSetting(serverHandle, new JIVariant(value));
    }

    public void doSetting(String item_id, int value) {
	doSetting(item_id, new JIVariant(value));
    }

    public void doSetting(String item_id, double value) {
	doSetting(item_id, new JIVariant(value));
    }

    public void doSetting(String item_id, boolean value) {
	doSetting(item_id, new JIVariant(value));
    }

    public boolean debugUpdate() {
	return _debugUpdate;
    }

    public void doDebugUpdate(boolean state) {
	_debugUpdate = state;
    }

    public boolean debugTiming() {
	return _debugTiming;
    }

    public void doDebugTiming(boolean state) {
	_debugTiming = state;
    }

    public JISession getSession() {
	return _session;
    }

    public IJIComObject getServerObject() {
	return serverObject;
    }

    public float getUpdateFreqInHz() {
	return _updateFreqInHz;
    }
    
    public void setUpdateFreqInHz(float freqInHz) {
	_updateFreqInHz = freqInHz;
    }
    public boolean isAutoUpdate() {
	return autoUpdate;
    }
    
    public void setAutoUpdate(boolean autoUpdate) {
	this.autoUpdate = autoUpdate;
    }

    public OPCGroupStateMgt getGroup() {
	return group;
    }
    
    /**
     * Replaces only what getGroup returns; writes still use the sync IO taken in initialize, and
     * cleanup finds the group by name.
     */
    public void setGroup(OPCGroupStateMgt group) {
	this.group = group;
    }
    
    /**
     * Null until initialize has created the data group.
     */
    public OPCSyncIO getSyncIO() {
	return _syncIO;
    }
    
}
