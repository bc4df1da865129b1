/*
 * Connects to one OPC data-access server over DCOM and keeps a single group of tags on it. The
 * constructor resolves a class id, opens an authenticated session, creates the server instance,
 * then adds every tag in the given list, plus an optional heartbeat tag, to one new group. Three
 * maps link item ids, client handles and server handles: addItems fills them, and lookups, writes
 * and cleanup read them. Reads are handed to an UpdateThread and the heartbeat to a
 * HeartBeatThread, while writes go straight through the group's synchronous I/O. shutdown stops
 * both threads, removes the group through cleanup and destroys the session.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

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

import jcifs.Config;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIClsid;
import org.jinterop.dcom.core.JIComServer;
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

public class OPCClient
{
	/**
	 * Maps a lower-case application alias to the class id string that the constructor puts in
	 * progID; several aliases may share one id.
	 */
	private static HashMap<String,String> appName2progIDMap = null;
	static {
		appName2progIDMap = new HashMap<String,String>();
		appName2progIDMap.put ("apacs", "87782911-389B-11d4-BE59-005004773FEE");
		appName2progIDMap.put ("labview", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
		appName2progIDMap.put ("lv", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
		appName2progIDMap.put ("ifix", "3C5702A2-EB8E-11D4-83A4-00105A984CBD");
		appName2progIDMap.put ("s7", "B6EACB30-42D5-11D0-9517-0020AFAA4B3C");
		appName2progIDMap.put ("matrikon", "unknown");
	}
	
	static Logger log = Logger.getLogger("opcoac");
	private OPCSyncIO _syncIO = null;
	private JISession _session = null;
	private IJIComObject serverObject = null;
	private OPCServer server = null;
	private String groupName = null;
	private UpdateThread updateThread = null;
	private HeartBeatThread heartBeatThread = null;
	/**
	 * Set true by initialize just before the worker threads are started; setAlive can change it
	 * later.
	 */
	private boolean _alive = false;
	private boolean _debugUpdate = false;
	private boolean _debugTiming = false;
	/**
	 * Only a starting value, because initialize overwrites it with 15 during construction.
	 */
	private float _updateFreqInHz = 1.0f;
	private boolean autoUpdate = true;
	private OPCGroupStateMgt group = null;
	/**
	 * Client handle to item, filled only by getItem; the other maps resolve to a client handle and
	 * then look up the item here.
	 */
	private HashMap<Integer,OPCClientItem> _clientHandleMap = new HashMap<Integer,OPCClientItem>();
	/**
	 * Item id to client handle; a key here makes containsItem true, so addItems skips that id from
	 * then on.
	 */
	private HashMap<String,Integer> _idClientHandleMap = new HashMap<String,Integer>();
	/**
	 * Server handle to client handle, filled only for items the server accepted; its keys are what
	 * cleanup deactivates and removes.
	 */
	private HashMap<Integer,Integer> _serverClientHandleMap = new HashMap<Integer,Integer>();
	private String serverId;
	private String opcServer;
	private String username;
	private String password;
	private String progID;
	private String heartBeatTag;
	private ArrayList<String> OPCTagList = new ArrayList<String>();

	/**
	 * The progID argument may be an alias from appName2progIDMap or a literal class id. Any
	 * failure during setup is rethrown as a RuntimeException after a best-effort teardown.
	 */
	public OPCClient(String serverId,
			String opcServer,
			String username,
			String password,
			String progID,
			ArrayList<String> OPCTagList,
			String heartBeatTag) throws Exception
	{
		this.serverId = serverId;
		this.opcServer = opcServer;
		this.username = username;
		this.password = password;
		this.progID = progID;
		this.heartBeatTag = heartBeatTag;
		this.OPCTagList = OPCTagList;

        // The alias is matched case-insensitively and without surrounding spaces, so " APACS "
        // finds the "apacs" entry.
        String p = appName2progIDMap.get(progID.toLowerCase().trim());
        if (p ==null) {
        	System.out.println("\nWARNING: can not find the pre-defined app name");
        	System.out.println("\nApp Name:");
        	Iterator<String> i = appName2progIDMap.keySet().iterator();
        	while (i.hasNext()) {
        		String k = i.next();
        		System.out.println(String.format("%-10s -> %s", k, appName2progIDMap.get(k)));
        	}
        	// An unknown alias is taken as the class id itself, after the known aliases have been
        	// printed for reference.
        	p = progID.trim();
        }
        this.progID = p;
        System.out.println("\nUse |"+ progID +"| as progID");
        
		try {
			// Reset before setup so the failure path below, and later shutdown, can each run
			// cleanup once.
			alreadyCleanedup = false;
			createOPCServer();
			initialize();
		}
		catch (Throwable t) {
	        // Each teardown step has its own try so that a failure in cleanup still lets the
	        // session be destroyed. The original cause is kept in the RuntimeException.
	        try {
	        	cleanup();
	        }
	        catch (Throwable tt) {
	        }
	        try {
	        	JISession.destroySession(_session);
	        }
	        catch (Throwable tt) {
	        }

	        throw new RuntimeException(": new OPCClient: exception when creating OPC instance", t);
		}
}
	
	/**
	 * Opens the DCOM session and creates the server object. It must run before initialize, which
	 * needs server.
	 */
	private void createOPCServer() throws Exception
	{
        JISystem.setAutoRegisteration( true );
        JISystem.setJavaCoClassAutoCollection(true);
        JISystem.getLogger().setLevel(Level.WARNING);

        log.info("s1="+opcServer+"| u="+username+"| progID="+progID);
        // The two named accounts authenticate against the OPC host itself. Any other user
        // authenticates against a fixed default domain.
        String domain = "ad.example";
        if ("opcclient".equalsIgnoreCase(username) ||
        	"temp_admin".equalsIgnoreCase(username))
			domain = opcServer;
        
		System.out.println("Config.getProperty(jcifs.netbios.cachePolicy)="+Config.getProperty("jcifs.netbios.cachePolicy"));
		System.out.println("Config.getProperty(jcifs.smb.lmCompatibility)="+Config.getProperty("jcifs.smb.lmCompatibility"));
		System.out.println("Config.getProperty(jcifs.netbios.hostname)="+Config.getProperty("jcifs.netbios.hostname"));
		
        _session = JISession.createSession(domain, username, password);
        log.info("s2="+opcServer + " done createSession");
        
        // Sets a 15000 ms socket timeout, so a stalled DCOM call fails after 15 seconds instead of
        // blocking setup.
        _session.setGlobalSocketTimeout(15000);
        _session.useNTLMv2(true);
        log.info("useNTLMv2="+_session.isNTLMv2Enabled());
        _session.useSessionSecurity(false);
        log.info("useSessionSecurity="+_session.isSessionSecurityEnabled());
        
        // create a new server object by giving its ProgID
        JIComServer comServer = new JIComServer(JIClsid.valueOf(progID), opcServer, _session);
        log.info("s3="+opcServer + " done instantiate JIComServer");
        
        // create OPCServer instance
        serverObject = comServer.createInstance();
        log.info("s4="+opcServer + " done createInstance");
        // progID here already holds the resolved class id from the constructor, not the alias.
        server = new OPCServer(serverObject);
        log.info("s5="+opcServer + " done newOPCServer");

        if (server != null) {
        	log.info("s7="+opcServer + " done OPCServer is not null");
	        // The hook receives this client, so a JVM exit can reach this instance after a
	        // successful connect.
	        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
	        log.info("s8="+opcServer + " done addShutdownHook");
        } else {
        	log.warning("s7="+opcServer + " not created!!!!!!!!!!!!!!!!");
            Phidgt.sendmail(Phidgt.alertEmails,
            		"Restart Phidgt:"+serverId+ " failed",
            		"Restart Phidgt:"+serverId+ " failed");
        }
        log.info("s9="+opcServer + " done create OPCClient");
	}
	
	/**
	 * Logs the code in hex with its text from the server. 0x0409 is the same value as the 1033
	 * passed to addGroup in initialize.
	 */
	public void showError(OPCCommon common, int errorCode) throws JIException
	{
	    log.severe(String.format (
	            "Error (%X): '%s'", 
	            errorCode, 
	            common.getErrorString ( errorCode, 0x0409 )
	            ));
	}
	
	public void showError(OPCServer server, int errorCode) throws JIException
	{
	    showError(server.getCommon(), errorCode);
	}

	/**
	 * Prints each add result. Failed items show only their id and error code, because they carry
	 * no value.
	 */
	public boolean dumpOPCITEMRESULT (KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> itemsResult)
	{
		int failedItemsCount=0;
        for (KeyedResult<OPCITEMDEF, OPCITEMRESULT> result :  itemsResult)
        {
            System.out.println ("==================================1");
            System.out.println ( String.format ( "Item: '%s' ", result.getKey().getItemID()) );
            
            System.out.println ( String.format ( "Error Code: %08x", result.getErrorCode()) );
            
            if(result.isFailed())
            {
            	failedItemsCount++;
            	continue;
            }
            
            System.out.println ( String.format ( "Server Handle: %08X", result.getValue().getServerHandle()) );
            System.out.println ( String.format ( "Data Type: %d", result.getValue().getCanonicalDataType()) );
            System.out.println ( String.format ( "Access Rights: %d", result.getValue().getAccessRights()) );
            System.out.println ( String.format ( "Reserved: %d", result.getValue().getReserved()) );
        }
        
        // True only when no item in the set failed, and also true for an empty set.
        return failedItemsCount == 0 ?  true : false;
	}

	/**
	 * Needs a non-empty tag list and a created server. It builds the group, registers the tags,
	 * then starts the reader thread and, if configured, the heartbeat thread.
	 */
	private void initialize()
	throws IllegalArgumentException, UnknownHostException, JIException
	{
        if (OPCTagList == null || OPCTagList.size() == 0) {
        	log.warning(serverId+": initialize: OPCTagList can not be null or empty");
        	throw new IllegalArgumentException("OPCTagList can not be null or empty");
        }
        if (server ==null) {
        	log.warning(serverId+": initialize: opc server can not be null");
        	throw new IllegalArgumentException("opc server can not be null");
        }
        
        log.info(serverId+": initialize tagList: nTags="+OPCTagList.size());

        // Overrides the field default on every construction, so each new client starts at 15 Hz.
        _updateFreqInHz = 15f;
        // With nSpawns fixed at 1, the loop runs once and tmpItemIds always receives the whole tag
        // list.
        int nSpawns = 1;
        for (int spawnNum=0; spawnNum<nSpawns; spawnNum++) {
        	
	        // Item IDs from the tag list
	        String[]	tmpItemIds  = null;
        	if (nSpawns<2)
        		tmpItemIds = OPCTagList.toArray(new String[OPCTagList.size()]);

            // generate unique groupname with date and time
	        Timestamp ts = new Timestamp(System.currentTimeMillis());
            // Appending the time to the second makes the name differ between restarts. For
            // example, "A" at 14:05:09 on day 31 of a month in year 24 gives a name such as
            // "A_240331140509" with yyMMdd filled in.
            groupName = serverId+"_"+new SimpleDateFormat("yyMMddHHmmss").format(ts);
            // ddHHmmss on that same moment gives 31140509. The largest value, 31235959, fits
            // easily in an int, and it becomes the group's client handle.
            int mytpar = Integer.parseInt(new SimpleDateFormat("ddHHmmss").format(ts));
            log.info(serverId+": groupName="+groupName+"| handle="+mytpar);
	        
	        // Add the bulk of tags that will be active from OPC request
	        group = server.addGroup(groupName, true, 3600000, mytpar, null, 0.0f, 1033);
	        
	        // The tag list and the heartbeat tag both go through this item manager, so they share
	        // one group.
	        OPCItemMgt OPCItemManagment = group.getItemManagement();
	        
	        // Returns handles only for accepted tags, so the array may be shorter than the tag
	        // list.
	        Integer[] serverHandles = addItems(OPCItemManagment, tmpItemIds);
	        
	        System.out.println("opcClient:"+serverHandles);
	        
	        for(int i=0; i<serverHandles.length;i++)
	        {
	        	System.out.println("opcclient:serverH["+i+"]:"+serverHandles[i]);
	        }
	        
	        log.info(serverId+": serverHandles.size()="+serverHandles.length);
	        _syncIO = group.getSyncIO();

	        // spawn the thread that reads values
	        log.info(serverId+": UpdateThread_"+spawnNum+" spawning");
	        // Marked alive before the threads start, so a thread that checks isAlive on start-up
	        // sees true.
	        setAlive(true);
	        if (autoUpdate) {
		        updateThread = new UpdateThread(this, group, _syncIO);
		        updateThread.setServerHandles(serverHandles);
		        updateThread.start();
		        log.info(serverId+": UpdateThread_"+spawnNum+" spawned");
	        } else {
	        	log.warning(serverId+": autoUpdate is disabled. No UpdateThread is spawned");
	        }
	        
	        //heart beat
	        try {
				// A null, blank or literal "null" heartbeat tag, in any case, means no heartbeat
				// thread.
				if (heartBeatTag!=null && heartBeatTag.trim().length()>0 && !"null".equalsIgnoreCase(heartBeatTag.trim())) {
					String[] heartBeatTags = new String[1];
					heartBeatTags[0] = heartBeatTag;
					// If the heartbeat tag is already one of the data tags, addItems skips adding
					// it again and returns the server handle it already has.
					Integer heartBeatserverHandles[] = addItems(OPCItemManagment, heartBeatTags);
					log.info(serverId+":heartBeatserverHandles.size()="+heartBeatserverHandles.length);
					if (heartBeatserverHandles.length>0) {
				        log.info(serverId+": HeartBeatThread_"+spawnNum+" spawning");
						heartBeatThread = new HeartBeatThread(this, group, heartBeatserverHandles[0]);
						heartBeatThread.start();
				        log.info(serverId+": HeartBeatThread_"+spawnNum+" spawned");
					} else {
						log.warning(serverId+": No handle for HeartBeatThread_"+spawnNum+", do not spawn");
					}
				} else {
					log.warning(serverId+": No heartbeat tag for HeartBeatThread_"+spawnNum+", do not spawn");
				}
	        }
	        catch (Throwable t) {
				// Any heartbeat setup failure is only logged, so the client still comes up with
				// its reader thread.
				log.log(Level.SEVERE, serverId+": No heartbeat tag for HeartBeatThread_"+spawnNum+", do not spawn", t);	        	
	        }
        }
	}

	/**
	 * Adds new ids in one server call, records the handles the server assigns, activates the
	 * accepted items and sets their client handles. itemIds must have at least one element,
	 * because the first element is logged.
	 */
	@SuppressWarnings("unchecked")
	private Integer[] addItems(OPCItemMgt OPCItemManagment, String[] itemIds) throws JIException
	{
        log.fine("enter adding itemID="+itemIds[0]+"|");
        System.out.println("enter adding itemID="+itemIds[0]+"|");
	    List<OPCITEMDEF> opcItems = new ArrayList<OPCITEMDEF>();
	    List<Integer> activeClientHandles = new ArrayList<Integer>();

	    //		 tags are added to the group
	    OPCClientItem item = null;    
	    for(int i=0; i < itemIds.length; i++)
	    {
	    	System.out.println("---------addItem:itemId["+i+"]="+itemIds[i]);
	    	
	    	//if added already, ignore this item
	    	if(containsItem(itemIds[i]))
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		// getItem creates and registers the item on first use. This is what makes a later
	    		// repeat of the same id pass containsItem.
	    		item = getItem(itemIds[i]);			// add to itemHashMap
	    		OPCITEMDEF newItem = new OPCITEMDEF();
	    		newItem.setItemID(itemIds[i]);
	            System.out.println("adding itemID="+itemIds[i]+"|");
	    		newItem.setClientHandle(item.getClientHandle());
	    		item.setOpcITEMDEF(newItem);
	
	    		opcItems.add(newItem);
	    		activeClientHandles.add(item.getClientHandle());
	    	}
	    }
	    
	    // Add all the new items in one call
	    KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> addedItems = OPCItemManagment.add(opcItems.toArray(new OPCITEMDEF[opcItems.size()]));
	    
	    // addedItems is read by index in the order of opcItems. activeClientHandles was filled in
	    // that same order, so index i refers to one item in all three.
	    List<Integer> serverHandles = new ArrayList<Integer>();
	    List<Integer> addedClientHandles = new ArrayList<Integer>();
	    for (int i=0; i<opcItems.size(); i++) {
	    	// An item the server rejected has no value; it is left out.
	    	if (addedItems.get(i).isFailed()) {
	    		System.out.println("---------addItem:failed itemID="+addedItems.get(i).getKey().getItemID()+String.format(" error=%08x", addedItems.get(i).getErrorCode()));
	    		continue;
	    	}
		    // The handle is stored on the item and in _serverClientHandleMap, which is how
		    // getInstanceByServerHandle finds the item later.
		    Integer serverHandle = new Integer(addedItems.get(i).getValue().getServerHandle());
	    	System.out.println("---------addItem:sH["+i+"]="+serverHandle);
		    getItem(addedItems.get(i).getKey().getItemID()).setServerHandle(serverHandle);
		    _serverClientHandleMap.put(serverHandle, getItem(addedItems.get(i).getKey().getItemID()).getClientHandle());
		    serverHandles.add(serverHandle);
		    addedClientHandles.add(activeClientHandles.get(i));
	    }
	
	    //Activate them at the server
	    log.fine("setActiveState");
	    // Only accepted items are activated. A rejected item stays registered by id but never gets
	    // a server handle.
	    OPCItemManagment.setActiveState(true, serverHandles.toArray(new Integer[serverHandles.size()]));
		
	    //Set the Client Handles
	    log.fine("Set clientHandles");
	    // serverHandles and addedClientHandles were filled in the same order, so index i pairs
	    // the same item.
	    OPCItemManagment.setClientHandles(serverHandles.toArray(new Integer[serverHandles.size()]), addedClientHandles.toArray(new Integer[addedClientHandles.size()]));
	    
	    // In itemIds order, including skipped repeats and leaving out rejected ids. For
	    // ["a","b","a"], two items are added but three handles are returned, the third equal to
	    // the first.
	    List<Integer> serverHandle = new ArrayList<Integer>();
	    // containsValue succeeds only for items the server accepted, in this call or an earlier
	    // one. That is why rejected ids are left out here.
	    for (int i=0; i<itemIds.length; i++)
	    	if (_serverClientHandleMap.containsValue(getItem(itemIds[i]).getClientHandle()))
	    		serverHandle.add(getItem(itemIds[i]).getServerHandle());

	    return serverHandle.toArray(new Integer[serverHandle.size()]);
	}

	/**
	 * Every server handle accepted so far, including the heartbeat tag, in HashMap order rather
	 * than tag order.
	 */
	@SuppressWarnings("unchecked")
	private Integer[] getServerHandles()
	{
		Integer[] _serverHandles = _serverClientHandleMap.keySet().toArray(new Integer[_serverClientHandleMap.keySet().size()]);
		return _serverHandles;
	}

	private boolean alreadyCleanedup = false;

    /**
     * Runs at most once per construction because of the flag. It stops the reader, deactivates and
     * removes every accepted item, removes the group by its generated name, then resets the maps.
     */
    private synchronized void cleanup() 
    {
    	if (alreadyCleanedup) {
    		log.info ("cleanup already done, skip");
    		return;
    	}
    	alreadyCleanedup = true;

    	// The reader is stopped before its items are removed from the group.
    	if (updateThread != null) {
    		try {
    			updateThread.stopRun();
    		}
            catch (Throwable t) {
            }
    	}

    	try {	
			// The group is looked up by the name set in initialize. If the server has no such
			// group, the method returns and the maps keep their contents.
			OPCGroupStateMgt mygroup = server.getGroupByName(groupName);
			if (mygroup == null)
				return;
			
			OPCItemMgt OPCItemManagment = mygroup.getItemManagement();
			if (OPCItemManagment != null) {
				log.info("In-Active");
				Integer[] serverHandles = getServerHandles();
				for (int i=0; serverHandles!=null && i<serverHandles.length; i++)
					log.fine("svrH["+i+"]="+serverHandles[i].intValue());
				try {
					// Each server call has its own try, so a failed deactivation still lets
					// removal and group removal run.
					OPCItemManagment.setActiveState(false, serverHandles );
				}
	            catch (Throwable t) {
	            }
				
				log.fine("Remove serverHandles");
				try {
					OPCItemManagment.remove(serverHandles);
				}
	            catch (Throwable t) {
	            }
			}
			
			try {
				// The second argument, true, is the force flag of the group-removal call.
				server.removeGroup(mygroup, true);
			}
            catch (Throwable t) {
            }

			System.out.println("deep cleaning 1");
			// New empty maps replace the old ones, so any later lookup or write by label finds
			// nothing.
			_clientHandleMap = new HashMap<Integer,OPCClientItem>();
			_idClientHandleMap = new HashMap<String,Integer>();
			_serverClientHandleMap = new HashMap<Integer,Integer>();
    	}
    	catch (Throwable t) {
	    	// Failures are reported only when FINE logging is enabled, and are then written at
	    	// WARNING level.
	    	if(log.isLoggable(Level.FINE))
		    	log.log(Level.WARNING, "Throwable in cleanup", t);
	
	    }
    }
    
    /**
     * Logs server, group, version-property and status details. Every failure is caught and logged,
     * so this never throws.
     */
    private void dumpServerInfo(OPCServer server)
    {
		try {
			// One counter numbers both lists. With two groups logged, the first property is
			// labelled pList[2].
			int i=0;
			log.info("opcServ="+server);
	    	log.info("getBrowser()="+server.getBrowser());
	    	OPCCommon opcCommon = server.getCommon();
	    	log.info("getCommon()="+opcCommon);
	    	EnumString groupEnums = server.getGroups(OPCENUMSCOPE.OPC_ENUM_ALL);
	    	log.info("getGroups(ALL="+OPCENUMSCOPE.OPC_ENUM_ALL+")="+groupEnums);
	    	@SuppressWarnings("rawtypes")
			Collection gList = groupEnums.asCollection();
	    	log.info("gList.size()="+gList.size());
	    	@SuppressWarnings("rawtypes")
			Iterator it = gList.iterator();
	    	while (it.hasNext()) {
	    		log.info("gList["+i+"]=|"+((String)it.next())+"|");
	    		i++;
	    	}
	    	log.info("getItemIOService()="+server.getItemIOService());
	    	OPCItemProperties opcItemProp = server.getItemPropertiesService();
	    	log.info("getItemPropertiesService()="+opcItemProp);
	    	if (opcItemProp != null) {
	    		try {
	    			@SuppressWarnings("unchecked")
					Collection<PropertyDescription> propsAvail = opcItemProp.queryAvailableProperties("$System.Version"); 
	    			// Properties are queried for the single item id "$System.Version". A failure
	    			// here is logged and the status part still runs.
	    			log.info("$System.Version prop.size="+propsAvail.size());
	    			@SuppressWarnings("rawtypes")
					Iterator i3 = propsAvail.iterator();
	    			while (i3.hasNext()) {
	    				PropertyDescription pd = (PropertyDescription)i3.next();
	    				log.info("pList["+i+"].desc=|"+pd.getDescription()+"|");
	    				log.info("pList["+i+"].Id=|"+pd.getId()+"|");
	    				log.info("pList["+i+"].varType=|"+pd.getVarType()+"|");
	    				i++;
	    			}
	    		}
	            catch (Throwable t) {
	            	log.warning("Throwable when querying $System.Version:"+t.getMessage());
	            }
	    	}
	    	OPCSERVERSTATUS serverStatus = server.getStatus();
	    	log.info("getStatus()="+server.getStatus());
	    	log.info("getStatus().getMajorVersion()="+serverStatus.getMajorVersion());
	    	log.info("getStatus().getMinorVersion()="+serverStatus.getMinorVersion());
	    	log.info("getStatus().getVendorInfo()="+serverStatus.getVendorInfo());
	    	log.info("getStatus().getServerState()="+serverStatus.getServerState().id());
	    	log.info("getStatus().getStartTime()="+serverStatus.getStartTime().asCalendar().toString());
		}
        catch (Throwable t) {
        	log.log(Level.WARNING, "dumpServerInfo throwable:", t);
        }
    }
	
	/**
	 * Stops the update and heartbeat threads, runs cleanup, then destroys the session. Each step
	 * is in its own try, so one failure does not skip the rest.
	 */
	public void shutdown()
	{
		log.warning("shutdown procedure invoked");
		try {
			updateThread.stopRun();
		}
        catch (Throwable t) {
	    	log.log(Level.WARNING, "Throwable in shutdown stopRun1: updateThread", t);
        }
        try {
        	if (heartBeatThread != null)
        		heartBeatThread.stopRun();
        }
        catch (Throwable t) {
        	log.log(Level.WARNING, "Throwable in shutdown stopRun2: heartBeatThread", t);
        }
        try {
        	cleanup();
        }
        catch (Throwable t) {
        	log.log(Level.WARNING, "Throwable in shutdown cleanup: cleanup", t);
        }
        // _session is set to null after destruction, so a repeated shutdown skips destroySession.
        try {
	        if (_session != null)
	        	JISession.destroySession(_session);
	        _session = null;
        }
        catch (Throwable t) {
        	log.log(Level.WARNING, "Throwable in shutdown destroySession", t);
        }
    }

	/**
	 * Never returns null. An unknown id gets a new OPCClientItem, registered under that item's
	 * client handle, so even a lookup has the side effect of adding the id.
	 */
	public OPCClientItem getItem(String id)
	{
		OPCClientItem myItem = null;
		try {
			myItem = _clientHandleMap.get(_idClientHandleMap.get(id));
		}
        catch (Throwable t) {
        }
		// An id that was never seen gives a null handle here. HashMap accepts the null key and
		// returns null, which leads to creation below.
		if (myItem == null) {
		    myItem = new OPCClientItem(id);
	        _clientHandleMap.put(myItem.getClientHandle(), myItem);
	        _idClientHandleMap.put(id, myItem.getClientHandle());
		}
		return myItem;
	}
	
	/**
	 * Throws RuntimeException when no item is registered for the handle, instead of returning
	 * null.
	 */
	public OPCClientItem getInstanceByClientHandle(Integer clientHandle)
     {
         OPCClientItem opcClientItemInstance = null;
         opcClientItemInstance = _clientHandleMap.get(clientHandle);
         if(opcClientItemInstance == null) {
             throw new RuntimeException("Unable to find OPCClientItem in memory:clientHandle="+clientHandle);
         }
         return opcClientItemInstance;
     }
     /**
      * Resolves through _serverClientHandleMap, so only handles of items the server accepted
      * succeed. Any other handle throws RuntimeException.
      */
     public OPCClientItem getInstanceByServerHandle(Integer serverHandle)
     {
         OPCClientItem opcClientItemInstance = null;

         opcClientItemInstance = _clientHandleMap.get(_serverClientHandleMap.get(serverHandle));
         if(opcClientItemInstance == null) {
        	 	throw new RuntimeException("Unable to find OPCClientItem in memory:serverHandle="+serverHandle);
         }
         return opcClientItemInstance;
     }
	
     /**
      * True for every id that has passed through getItem, including ids the server rejected.
      */
     public boolean containsItem(String id)
     {
 		return _idClientHandleMap.containsKey(id);
     }

	/**
	 * Replaces the set of handles the reader thread polls with those of the given tags, in list
	 * order. Every tag must have been registered, because an unknown label makes the lookup chain
	 * dereference null.
	 */
	public void setActiveTagList(ArrayList<String> activeTagList) {
		//set updateThread's serverHandles appropriately
		Integer[] serverHandles = new Integer[activeTagList.size()];
		for (int i=0; i<activeTagList.size(); i++) {
			log.info("activeTag="+activeTagList.get(i)+"|");
			serverHandles[i] = (_clientHandleMap.get(_idClientHandleMap.get(activeTagList.get(i)))).getServerHandle();
		}
		//set serverhandles to update
		updateThread.setServerHandles(serverHandles);
	}
	
	public boolean isAlive()
	{
		return _alive;
	}
	
	public void setAlive(boolean newBool)
	{
		_alive = newBool;
	}
	
	// writes a value to the tag with the given server handle
    public void doSetting(int serverIndex, JIVariant settingValue)
    {
        // Sends one WriteRequest through the group's synchronous I/O. Failures are logged at
        // SEVERE and rethrown as RuntimeException.
        try {
	        WriteRequest[] writeRequest = new WriteRequest[1];
			writeRequest[0] = new WriteRequest(serverIndex, settingValue);
	        
	        log.fine("before doSetting handle="+serverIndex+" settingType="+settingValue.getType()+" v="+settingValue);
		    getSyncIO().write(writeRequest);
	        log.fine("after  doSetting handle="+serverIndex+" settingType="+settingValue.getType()+" v="+settingValue);
		}
        catch (Throwable t) {
		    log.log(Level.SEVERE, "exception when doSetting", t);
			throw new RuntimeException("Exception when doSetting(handle=\""+serverIndex+"\", v="+settingValue);
		}
	}
    
	
	/**
	 * The label is resolved to a server handle through the id and client-handle maps, the same way
	 * setActiveTagList resolves it.
	 */
	public void doSetting(String label, JIVariant settingValue)
	{
		doSetting((_clientHandleMap.get(_idClientHandleMap.get(label))).getServerHandle(), settingValue);
	}
	
	/**
	 * The overloads below only wrap a primitive value in a JIVariant and delegate.
	 */
	public void doSetting(int serverHandle, int settingInt)
	{
		doSetting(serverHandle, new JIVariant(settingInt));
	}
	public void doSetting(String label, int settingInt)
	{
		doSetting(label, new JIVariant(settingInt));
	}
	public void doSetting(String label, double settingDouble)
	{
		doSetting(label, new JIVariant(settingDouble));
	}
	public void doSetting(String label, boolean settingBoolean)
	{
		doSetting(label, new JIVariant(settingBoolean));
	}
	// methods for debugging support
	public boolean debugUpdate()
	{
		return _debugUpdate;
	}
	/**
	 * Sets a flag that is exposed through debugUpdate.
	 */
	public void doDebugUpdate(boolean b)
	{
		_debugUpdate = b;
	}
	public boolean debugTiming()
	{
		return _debugTiming;
	}
	// toggles some extra time delay debug statements
	public void doDebugTiming(boolean b)
	{
		_debugTiming = b;
	}

	public JISession getSession()
	{
		return _session;
	}
	public IJIComObject getServerObject() 
	{
		return serverObject;
	}
	public float getUpdateFreqInHz() {
		return _updateFreqInHz;
	}
	public void setUpdateFreqInHz(float updateFreqInHz) {
		this._updateFreqInHz = updateFreqInHz;
	}
	public boolean isAutoUpdate() {
		return autoUpdate;
	}
	/**
	 * initialize reads this flag only during construction, so changing it afterwards neither
	 * starts nor stops an update thread.
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}
	public OPCGroupStateMgt getGroup() {
		return group;
	}
	/**
	 * Replaces only the field. cleanup finds the group by groupName, not through this reference.
	 */
	public void setGroup(OPCGroupStateMgt group) {
		this.group = group;
	}
	public OPCSyncIO getSyncIO() {
		return _syncIO;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
