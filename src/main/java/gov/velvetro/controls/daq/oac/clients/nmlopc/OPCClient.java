/*
 * Connects to a remote OPC DA server over DCOM, registers a list of tag ids in one group, and
 * hands their server handles to a polling thread and an optional heartbeat thread. The constructor
 * resolves the class id, then opens an NTLM session and server instance in createOPCServer, then
 * initialize adds the group and items. That order matters because initialize refuses a null
 * server. Three maps tie item ids, client handles and server handles to OPCClientItem objects;
 * getItem and addItems fill them, and the lookups, setActiveTagList and doSetting read them.
 * Writes go through the group's synchronous IO, and shutdown, which the JVM shutdown hook also
 * runs, stops both threads, removes the items and group once, and destroys the session.
 */
package gov.velvetro.controls.daq.oac.clients.nmlopc;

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
   * Mapping between "nice" names and progIds. Defining a global map here
   * makes OPCClient somewhat less than generic but this isn't being run
   * in a distributed computing environment, at least not yet. 
   */
  private static HashMap<String,String> appName2progIDMap = null;
  static {
    appName2progIDMap = new HashMap<>();
    // Keys are lowercase with no spaces because the constructor lowercases and trims the caller's
    // name before looking it up.
    appName2progIDMap.put("apacs", "87782911-389B-11d4-BE59-005004773FEE");
    appName2progIDMap.put("labview",  "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
    // Second key for the same value, so either name selects it.
    appName2progIDMap.put("lv",  "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
    appName2progIDMap.put("matrikon",  "unknown");    
  }
   
  /**
   * Taken from the group in initialize; every doSetting write goes through it.
   */
  private OPCSyncIO _syncIO = null;

  /**
   *Session returned by successful session creation.
   */
  private org.jinterop.dcom.core.JISession _session = null;
  /**
   * Raw COM instance from createInstance, which the OPCServer wrapper below is built on.
   */
  private org.jinterop.dcom.core.IJIComObject serverObject = null;
  private OPCServer server = null;  
  /**
   * Set in initialize and used later by cleanup to find the group again with getGroupByName.
   */
  private String groupName = null;

  /**
   *Update thread will be responsible for input (i.e. monitor items).
   */
  private UpdateThread updateThread = null;

  /**
   *Thread driving the heartbeat tag.
   */
  private HeartBeatThread heartBeatThread = null;

  /**
   * Set true by initialize just before the threads start; read through isAlive.
   */
  private boolean _alive = false;
  private boolean _debugUpdate = false;   // Debugging flag.
  private boolean _debugTiming = false;   // Debugging flag.

  /**
   * Update frequency, in Hz.
   */
 private float _updateFreqInHz = 1.0F;

  /**Automatically update items in group or leave it to user to setActiveTagList() at run time*/
  private boolean autoUpdate = true;

  /**
   * The single group created in initialize; its item management and sync IO back every item
   * operation.
   */
  private OPCGroupStateMgt group = null;

  /**Used to get internal object for item with a particular client handle.*/ 
  private HashMap<Integer, OPCClientItem> _clientHandleMap = new HashMap<Integer, OPCClientItem>();
 
  /**Used to retrieve client handle for item with a particular id.*/ 
  private HashMap<String, Integer> _idClientHandleMap = new HashMap<String, Integer>();

  /**Used to get client handle for item with particular server handle.*/
  private HashMap<Integer, Integer> _serverClientHandleMap = new HashMap<Integer, Integer>();
    
  private String serverId;
  private String opcServer;
  private String username;
  private String password;
  /**
   * After the constructor runs, this holds the resolved class id rather than the name the caller
   * passed.
   */
  private String progID;
  private String heartBeatTag;
    
  private ArrayList<String> OPCTagList = new ArrayList<String>();

  /**
   * Throws on any connection or group failure, so a constructed instance always has a session, a
   * server, a group and, if autoUpdate is on, a running update thread.
   */
  public OPCClient(String serverId, String opcServer, String username, String password, String progID, ArrayList<String> OPCTagList, String heartBeatTag) throws Exception
  {
    this.serverId = serverId;
    this.opcServer = opcServer;
    this.username = username;
    this.password = password;
    this.progID = progID;
    this.heartBeatTag = heartBeatTag;
    this.OPCTagList = OPCTagList;  
    // Example: "  LabVIEW " becomes "labview" and matches a key. A name with no key falls through
    // below and is used as the class id itself, trimmed but with its case kept.
    String progId = appName2progIDMap.get(progID.toLowerCase().trim());
    if(progId == null) {
       System.out.println("\nWARNING: can not find the pre-defined app name");
       System.out.println("\nApp Name:");
       for(String nn: appName2progIDMap.keySet()) {
          System.out.println(String.format("%-10s -> %s", nn, appName2progIDMap.get(nn)));
       }
    	progId = progID.trim();
    } 
    this.progID = progId;
System.out.println("\nUse |" + progID + "| as progID");

    // createOPCServer must come first, because initialize throws IllegalArgumentException when
    // server is still null.
    createOPCServer();
    initialize();
  }

  private void createOPCServer() throws Exception
  {
      // Lets j-Interop register the COM class and collect Java coclasses on its own, and limits
      // its own logging to warnings.
      JISystem.setAutoRegisteration ( true );
      JISystem.setJavaCoClassAutoCollection(true);
      JISystem.getLogger().setLevel(Level.WARNING);

      log.info("s1=" + opcServer + "| u=" + username + "| progID=" + progID);
      // The account domain is fixed unless the user name is "opcclient" in any case. In that case
      // the server's host name is used as the domain, so the account is treated as local to that
      // host.
      String domain = "corp.example";
      if ("opcclient".equalsIgnoreCase(username)) domain = opcServer;
       
      // Logs the jcifs NetBIOS and LM settings that the NTLM login below depends on.
      System.out.println("Config.getProperty(jcifs.netbios.cachePolicy)=" + Config.getProperty("jcifs.netbios.cachePolicy"));
      System.out.println("Config.getProperty(jcifs.smb.lmCompatibility)=" + Config.getProperty("jcifs.smb.lmCompatibility"));
      System.out.println("Config.getProperty(jcifs.netbios.hostname)=" + Config.getProperty("jcifs.netbios.hostname"));

      _session = JISession.createSession ( domain, username, password );  // Need permissions.
      log.info("s2=" + opcServer + " done createSession");
      // 15000 ms, so any DCOM socket call that stalls for 15 seconds fails instead of blocking.
      _session.setGlobalSocketTimeout( 15000 );
      _session.useNTLMv2 ( true );
      log.info("useNTLMv2=" + _session.isNTLMv2Enabled ());
      _session.useSessionSecurity(false); // << need this false otherwise "Only signed and sealed requests are acceptable"
      log.info("useSessionSecurity=" + _session.isSessionSecurityEnabled ());
     
      // progID must be a class id string at this point, either from the name map or as given by
      // the caller.
      final JIClsid classId = JIClsid.valueOf ( progID );
      JIComServer comServerObj = new JIComServer ( classId, opcServer,_session );
      log.info("s3=" + opcServer + " done instantiate JIComServer");
      serverObject = comServerObj.createInstance ();
      log.info("s4=" + opcServer + " done createInstance");

      server = new OPCServer ( serverObject );
      log.info("s5=" + opcServer + " done newOPCServer");
      
      // Add a shutdown hook to clean up on exit
      if (server != null)
      {
          log.info("s7=" + opcServer + " done OPCServer is not null");
          // The hook calls shutdown when the JVM exits, so the group and session are released even
          // without an explicit shutdown call.
          Runtime.getRuntime().addShutdownHook ( new ShutdownHook ( this ) );
          log.info("s8=" + opcServer + " done addShutdownHook");
      }
      else
      {
          log.warning("s7=" + opcServer + " not created!!!!!!!!!!!!!!!!");
          Nmlopc.getParametersFromDB();
          Nmlopc.sendmail(Nmlopc.alertEmails, "Restart NMLOPC:" + serverId + " failed", "Restart NMLOPC:" + serverId + " failed");
      }

      log.info("s9=" + opcServer + " done create OPCClient");
   }

/**
 * Locale 1033 matches the one initialize gives addGroup. The code prints as unsigned hex, so an
 * errorCode of -1 logs as "Error (FFFFFFFF)".
 */
public void showError ( org.openscada.opc.dcom.common.impl.OPCCommon common, int errorCode ) throws org.jinterop.dcom.common.JIException
{
    final String message = common.getErrorString ( errorCode, 1033 );
    log.severe(String.format ( "Error (%X): \'%s\'", errorCode, message ));
}

    public void showError(OPCServer server, int errorCode) throws JIException 
    {
        showError(server.getCommon(), errorCode);
    }

    
    /**
     * Prints one block per result and counts failures. It returns true only when none failed, so
     * an empty result set also returns true.
     */
    public boolean dumpOPCITEMRESULT(KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> itemResults) {
        int errors = 0;
        for (Iterator<KeyedResult<OPCITEMDEF, OPCITEMRESULT>> iterator = itemResults.iterator(); iterator.hasNext();) {
            KeyedResult<OPCITEMDEF, OPCITEMRESULT> item = iterator.next();
            System.out.println("==================================1");
            System.out.println(String.format("Item: '%s' ", item.getKey().getItemID()));
            System.out.println(String.format("Error Code: %08x", item.getErrorCode()));
            if (!item.isFailed()) {
                System.out.println(String.format("Server Handle: %08X", item.getValue().getServerHandle()));
                System.out.println(String.format("Data Type: %d", item.getValue().getCanonicalDataType()));
                System.out.println(String.format("Access Rights: %d", item.getValue().getAccessRights()));
                System.out.println(String.format("Reserved: %d", item.getValue().getReserved()));
            } 
            else
            {        
                errors++;
            }
        }
        return errors == 0;
    }
     
  private void initialize() throws IllegalArgumentException, UnknownHostException, JIException
  {
     // A null or empty tag list is rejected before any group is created on the server.
     if (OPCTagList == null || OPCTagList.size() == 0)
     {
        log.warning(serverId + ": initialize: OPCTagList can not be null or empty");
        throw new IllegalArgumentException("OPCTagList can not be null or empty");
     }
     if (server == null)
     {
        log.warning(serverId + ": initialize: opc server can not be null");
        throw new IllegalArgumentException("opc server can not be null");
     }
     log.info(serverId + ": initialize tagList: nTags=" + OPCTagList.size());

      // Overwrites the 1 Hz default every time initialize runs, so a rate set before construction
      // does not survive.
      _updateFreqInHz = 15.0F;

   // The loop runs once. A larger count would overwrite groupName, group, updateThread and
   // heartBeatThread on each pass, and cleanup would only reach the last group.
   int nUpdateThreads = 1;
   for(int i = 0; i < nUpdateThreads; i++)
   {
      final String[] OPCTagArray = OPCTagList.toArray(new String[OPCTagList.size()]);

      final Timestamp ts = new Timestamp(System.currentTimeMillis());
      // serverId, an underscore, then 12 digits of yyMMddHHmmss, so clients started in different
      // seconds get different group names.
      groupName = serverId + "_" + (new SimpleDateFormat("yyMMddHHmmss")).format(ts);
      // The largest ddHHmmss value is 31235959, which fits in an int. Day 9 at 14:03:07 gives
      // "09140307", parsed as 9140307.
      final int clientHandle = Integer.parseInt((new SimpleDateFormat("ddHHmmss")).format(ts));
      log.info(serverId + ": groupName=" + groupName + "| handle=" + clientHandle);
      // Adds an active group with a requested update rate of 3600*1000 = 3,600,000 ms, no time
      // bias and a 0.0 deadband.
      group = server.addGroup(groupName, true, 3600*1000, clientHandle, null, 0.0f, 1033);
     
      final OPCItemMgt itemManagement = group.getItemManagement();
      // Returns one server handle per tag the server accepted, in tag-list order. These handles
      // are the ones the update thread polls.
      Integer[] serverHandles = addItems(itemManagement, OPCTagArray);
      log.info(serverId + ": serverHandles.size()=" + serverHandles.length);

      _syncIO = group.getSyncIO();

      log.info(serverId + ": UpdateThread_" + i + " spawning");
      // Marks the client alive before either thread is started.
      setAlive(true);
      if(autoUpdate)
      {
          // The update thread gets only the handles of the tag list; the heartbeat handle added
          // below is not passed to it.
          updateThread = new UpdateThread(this, group, _syncIO);
          updateThread.setServerHandles(serverHandles);
          updateThread.start();   
          log.info(serverId + ": UpdateThread_" + i + " spawned");
      }
      else
      {
          log.warning(serverId + ": autoUpdate is disabled. No UpdateThread is spawned");         
      }

      try
      {
          // No heartbeat thread is started when the tag is null, blank or the literal text "null"
          // in any case.
          if(heartBeatTag == null || heartBeatTag.trim().length() <= 0 || "null".equalsIgnoreCase(heartBeatTag.trim()))
          {
              log.warning(serverId + ": No heartbeat tag for HeartBeatThread_" + i + ", do not spawn");       
          }
          else
          {
              // If the heartbeat tag is also in the tag list, addItems skips adding it again but
              // still returns its existing server handle.
              serverHandles = addItems(itemManagement, new String [] {heartBeatTag});
              log.info(serverId + ":heartBeatserverHandles.size()=" + serverHandles.length);     
              if(serverHandles.length > 0)
              {
                 log.info(serverId + ": HeartBeatThread_" + i + " spawning");
                 heartBeatThread = new HeartBeatThread(this, this.group, serverHandles[0]);
                 heartBeatThread.start();   
                 log.info(serverId + ": HeartBeatThread_" + i + " spawned");
              }
              else 
              {
                  log.warning(serverId + ": No handle for HeartBeatThread_" + i + ", do not spawn");         
              }
          }
      }catch(Throwable t)
      {
          log.log(Level.SEVERE, serverId + ": No heartbeat tag for HeartBeatThread_" + i + ", do not spawn", t);       
      }
   }
  }

    /**
     * itemIds must hold at least one id, because the first one is logged. The returned handles
     * follow itemIds order and include ids that were already known; ids the server rejected are left out.
     */
    private Integer[] addItems(OPCItemMgt itemManagement, String[] itemIds) throws JIException {
        log.fine("enter adding itemID=" + itemIds[0] + "|");
        final List<OPCITEMDEF> itemDefs = new ArrayList<OPCITEMDEF>();
        final List<Integer> clientHandleList = new ArrayList<Integer>();
        // Ids already in _idClientHandleMap are skipped. For each new id, getItem creates an
        // OPCClientItem and registers its client handle before the server is asked.
        for (int i = 0; i < itemIds.length; i++) {
          if (containsItem(itemIds[i]))          // Already have this one.
            continue;  
          final OPCClientItem item = getItem(itemIds[i]);
          final OPCITEMDEF itemDef = new OPCITEMDEF ();
          itemDef.setItemID ( itemIds[i] );
          log.fine("adding itemID=" + itemIds[i] + "|");

          itemDef.setClientHandle ( item.getClientHandle () );
          item.setOpcITEMDEF(itemDef);
          itemDefs.add ( itemDef );
          clientHandleList.add ( item.getClientHandle () );
        }
        // One add call covers every new id. The results are read below by index, matching the
        // order of itemDefs and clientHandleList.
        final KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> addResults = itemManagement.add ( itemDefs.toArray ( new OPCITEMDEF[itemDefs.size ()] ) );

        final List<Integer> addedServerHandles = new ArrayList<Integer>();
        final List<Integer> addedClientHandles = new ArrayList<Integer>();
        // A rejected id is logged and skipped, but it stays in the id map through getItem. A later
        // call with the same id therefore skips it as already known and returns no handle for it.
        for (int i = 0; i < itemDefs.size(); i++) {
            if (addResults.get(i).isFailed()) {
                log.warning(serverId + ": unable to add itemID=" + addResults.get(i).getKey().getItemID() + String.format(" error=%08x", addResults.get(i).getErrorCode()));
                continue;
            }
            final Integer serverHandle = new Integer(addResults.get ( i ).getValue ().getServerHandle ());
            // Only accepted items get a server handle and an entry in _serverClientHandleMap,
            // which getServerHandles, cleanup and getInstanceByServerHandle depend on.
            getItem(addResults.get(i).getKey ().getItemID ()).setServerHandle(serverHandle);
            _serverClientHandleMap.put(serverHandle, getItem(addResults.get(i).getKey ().getItemID ()).getClientHandle());
            addedServerHandles.add(serverHandle);
            addedClientHandles.add(clientHandleList.get(i));
        }
        log.fine("setActiveState");
        // Only accepted items are set active; rejected ones never reach the server's handle lists.
        itemManagement.setActiveState(true, addedServerHandles.toArray(new Integer[addedServerHandles.size()]));
        log.fine("Set clientHandles");
        // addedClientHandles was built in the same order as addedServerHandles, so they line up.
        itemManagement.setClientHandles(addedServerHandles.toArray(new Integer[addedServerHandles.size()]), addedClientHandles.toArray(new Integer[addedClientHandles.size()]));
        // The returned array covers every requested id so that ids skipped as already known still
        // return their handle.
        final List<Integer> requestedHandles = new ArrayList<Integer>();
        // An id is included only if its client handle has a server mapping. Example: ids {A, B, C}
        // where B is rejected return {hA, hC}, so positions shift after a rejected id.
        for (int i = 0; i < itemIds.length; i++) {
            if (_serverClientHandleMap.containsValue(getItem(itemIds[i]).getClientHandle()))
                requestedHandles.add(getItem(itemIds[i]).getServerHandle());
        }
        return requestedHandles.toArray(new Integer[requestedHandles.size()]);
    }

    /**
     * Every server handle ever accepted, heartbeat included, in HashMap order rather than tag
     * order.
     */
    private Integer[] getServerHandles() {
        return _serverClientHandleMap.keySet().toArray(new Integer[_serverClientHandleMap.keySet().size()]);
    }
    
  private boolean alreadyCleanedup = false;
  /**
   * synchronized together with the flag below, so the shutdown hook and shutdown cannot both run
   * the teardown.
   */
  private synchronized void cleanup()
  {
     if(alreadyCleanedup)
     {
          log.info("cleanup already done, skip");
          return;
     }
     // The flag is set before any work, so a cleanup that fails partway is not tried again.
     alreadyCleanedup = true;

     if (updateThread != null)
         updateThread.stopRun();

     try
     {
          // Looks the group up again by name rather than using the group field.
          final OPCGroupStateMgt groupStateMgt = this.server.getGroupByName ( groupName );
          if (groupStateMgt == null)
              return;

          final OPCItemMgt itemMgmt = groupStateMgt.getItemManagement ();
          if(itemMgmt != null)
          {
              log.info("In-Active");
              Integer[] svrH = getServerHandles();
              for (int i = 0; svrH != null && i < svrH.length; i++) {
                  log.fine("svrH[" + i + "]=" + svrH[i].intValue());
              }

              // Each step has its own catch, so a failed deactivation still lets the items and
              // then the group be removed.
              try { itemMgmt.setActiveState ( false, svrH ); } catch(Throwable t) {/*do not care*/}
              log.fine("Remove serverHandles");
              try { itemMgmt.remove ( svrH ); } catch(Throwable t) {/*do not care*/}
          }
         // Removes the group even if the server still holds references to it.
         try { this.server.removeGroup ( groupStateMgt, true ); } catch(Throwable t) {/*do not care*/}
      }
      catch(Throwable t)
      {
          // Outside FINE logging, a failure here is dropped without any message.
          if (log.isLoggable(Level.FINE))
            log.log(Level.WARNING, "Throwable in cleanup", t);
      }
  }

  /**
   * Logs the server's groups, the properties of "$System.Version" and its status. Every failure is
   * caught and logged, so it never throws.
   */
  private void dumpServerInfo(OPCServer opcServ)
  {
      try {
          log.info("opcServ=" + opcServ);
          log.info("getBrowser()=" + opcServ.getBrowser());
          OPCCommon comm = opcServ.getCommon();
          log.info("getCommon()=" + comm);
 
          EnumString gList = opcServ.getGroups(OPCENUMSCOPE.OPC_ENUM_ALL);
          log.info("getGroups(ALL=" + OPCENUMSCOPE.OPC_ENUM_ALL + ")=" + gList);
          Collection<String> gCol = gList.asCollection();
          log.info("gList.size()=" + gCol.size());
          // j keeps counting from the group loop into the property loop, so property indexes start
          // at the number of groups.
          int j = 0;
          for(String g: gCol)
          {
            log.info("gList[" + j + "]=|" + g + "|");         
            j++;
          }

          log.info("getItemIOService()=" + opcServ.getItemIOService());  

          OPCItemProperties iProperties = opcServ.getItemPropertiesService();
          log.info("getItemPropertiesService()=" + iProperties);
          if(iProperties != null)
          {
              try {
                  Collection<PropertyDescription> pList = iProperties.queryAvailableProperties("$System.Version");
                  log.info("$System.Version prop.size=" + pList.size());
                  for(PropertyDescription pd: pList)
                  {
                    log.info("pList[" + j + "].desc=|" + pd.getDescription() + "|");         
                    log.info("pList[" + j + "].Id=|" + pd.getId() + "|");         
                    log.info("pList[" + j + "].varType=|" + pd.getVarType() + "|");        
                    j++; 
                  }
              }catch(Throwable t)
              {
                  log.warning("Throwable when querying $System.Version:" + t.getMessage());
              }
          }

          OPCSERVERSTATUS sStatus = opcServ.getStatus();
          log.info("getStatus()=" + opcServ.getStatus());

          log.info("getStatus().getMajorVersion()=" + sStatus.getMajorVersion());
          log.info("getStatus().getMinorVersion()=" + sStatus.getMinorVersion());
          log.info("getStatus().getVendorInfo()=" + sStatus.getVendorInfo());
          log.info("getStatus().getServerState()=" + sStatus.getServerState().id()); 
          log.info("getStatus().getStartTime()=" + sStatus.getStartTime().asCalendar().toString());

      }catch(Throwable t)
      {
          log.log(Level.WARNING, "dumpServerInfo throwable:", t);
      }
  }

  /**
   * Each step has its own catch. A null thread, when autoUpdate is off or there is no heartbeat
   * tag, raises a NullPointerException that is logged and does not stop the later steps.
   */
  public void shutdown()
  {
     log.warning("shutdown procedure invoked");   

     try
     {
         updateThread.stopRun();
     }catch(Throwable t)
     {
         log.log(Level.WARNING, "Throwable in shutdown stopRun1", t);  
     }
          
     try
     {
         heartBeatThread.stopRun();
     }catch(Throwable t)
     {
         log.log(Level.WARNING, "Throwable in shutdown stopRun2", t);  
     }
          
     try
     {
         cleanup();
     }catch(Throwable t)
     {
         log.log(Level.WARNING, "Throwable in shutdown cleanup", t);  
     }

     try
     {
          // _session is cleared only if destroySession returns normally; if it throws, the field
          // keeps the old session.
          if ( (_session != null) )
              org.jinterop.dcom.core.JISession.destroySession(_session);
          _session = null;
      }
      catch(Throwable t)
      {
          log.log(Level.WARNING, "Throwable in shutdown destroySession", t);  
      }
  }

  /**
   * Returns the existing item for itemId, or creates and registers a new one. Once this has been
   * called for an id, containsItem reports it as known even if the server never accepted it.
   */
  public OPCClientItem getItem(String itemId) {
      OPCClientItem item = null;
      /* Any failure in the lookup falls through to creating a new item. */
      try {
           // An unknown id gives a null client handle, and HashMap.get(null) also returns null,
           // which leads to the creation branch below.
           item = _clientHandleMap.get(_idClientHandleMap.get(itemId));
      } catch (Throwable t) { /* Do nothing */ } 
      if(item == null)
      {
          item = new OPCClientItem(itemId);          
          _clientHandleMap.put(item.getClientHandle(), item);
          _idClientHandleMap.put(itemId, item.getClientHandle());
      }
      return item;
  }

  public OPCClientItem getInstanceByClientHandle(Integer clientHandle) {
      OPCClientItem item = null;
      item = _clientHandleMap.get(clientHandle);
      if(item == null)
      {
          throw new RuntimeException("Unable to find OPCClientItem in memory:clientHandle=" + clientHandle);
      }

      return item;
  }

  /**
   * Chains two lookups: server handle to client handle, then client handle to item. A handle that
   * was never accepted ends in a RuntimeException.
   */
  public OPCClientItem getInstanceByServerHandle(Integer serverHandle) {
      OPCClientItem item = null;
      item = _clientHandleMap.get(_serverClientHandleMap.get(serverHandle));
      if(item == null)
      {
          throw new RuntimeException("Unable to find OPCClientItem in memory:serverHandle=" + serverHandle);
      }

      return item;
  }

  public boolean containsItem(String itemId) {
      return _idClientHandleMap.containsKey(itemId);
  }
  
  /**
   * Every tag must already be known through getItem, or the null item throws a
   * NullPointerException. The handles go to the update thread in list order.
   */
  public void setActiveTagList(ArrayList<String> activeTagList)
  {
      Integer[] serverHandles = new Integer[activeTagList.size()];
      for(int i = 0; i < activeTagList.size(); i++)
      {
          log.info("activeTag=" + activeTagList.get(i) + "|");
          serverHandles[i] = _clientHandleMap.get(_idClientHandleMap.get(activeTagList.get(i))).getServerHandle();
      }
      updateThread.setServerHandles(serverHandles);
  }

  public boolean isAlive() { return _alive; }
  public void setAlive(boolean newVal) { _alive = newVal; }

  /**
   * Sends a single synchronous write through the group's sync IO. Any failure is logged with its
   * cause and rethrown as a RuntimeException that carries only the handle and value.
   */
  public void doSetting(int serverHandle, JIVariant settingValue)
  {
    try
    {
       WriteRequest[] wRequest = new WriteRequest[1];
       wRequest[0] = new WriteRequest(serverHandle, settingValue);
       log.fine("before doSetting handle=" + serverHandle + " settingType=" + settingValue.getType() + " v=" + settingValue);
       getSyncIO().write(wRequest);
       log.fine("after  doSetting handle=" + serverHandle + " settingType=" + settingValue.getType() + " v=" + settingValue);
    }
    catch(Throwable t)
    {
        log.log(Level.SEVERE, "exception when doSetting", t);
        throw new RuntimeException("Exception when doSetting(handle=\"" + serverHandle + "\", v=" + settingValue);
    }
  }

  /**
   * The lookup runs before the try in the handle overload, so an unknown itemId throws a
   * NullPointerException that is not wrapped or logged.
   */
  public void doSetting(String itemId, JIVariant settingValue)
  {
      doSetting(_clientHandleMap.get(_idClientHandleMap.get(itemId)).getServerHandle(), settingValue);
  }

  /**
   * The primitive overloads only wrap the value in a JIVariant and delegate, by server handle or
   * by itemId.
   */
  public void doSetting(int serverHandle, int intVal)
  {
      doSetting(serverHandle, new JIVariant(intVal));
  }

  public void doSetting(String itemId, int intVal)
  { 
      doSetting(itemId, new JIVariant(intVal));
  }

  public void doSetting(String itemId, double doubleVal)
  { 
      doSetting(itemId, new JIVariant(doubleVal));
  }

  public void doSetting(String itemId, boolean booleanVal)
  { 
      doSetting(itemId, new JIVariant(booleanVal));
  }

  public boolean debugUpdate() { return _debugUpdate; }
  public void doDebugUpdate(boolean newVal) { _debugUpdate = newVal; }

  public boolean debugTiming() { return _debugTiming; }
  public void doDebugTiming(boolean newVal) { _debugTiming = newVal; }

  public JISession getSession() { return _session; }
  public org.jinterop.dcom.core.IJIComObject getServerObject() { return serverObject; }

  public float getUpdateFreqInHz() { return _updateFreqInHz; }
  /**
   * Only useful after the constructor, because initialize overwrites the rate with 15 Hz.
   */
  public void setUpdateFreqInHz(float freqInHz) { _updateFreqInHz = freqInHz; }

  public boolean isAutoUpdate() { return autoUpdate; }
  /**
   * Must be set before construction to matter, because initialize decides there whether to start
   * the update thread.
   */
  public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }

  public OPCGroupStateMgt getGroup() { return group; }
  /**
   * Replaces only the field. cleanup still finds the group by groupName, and _syncIO keeps
   * pointing at the original group.
   */
  public void setGroup(OPCGroupStateMgt group) { this.group = group; }

  public OPCSyncIO getSyncIO() { return _syncIO; }

  public String getServerId() {  return serverId; }
  public void setServerId(String serverId) {  this.serverId = serverId; }

 /**
  * Shared by every instance and by the static name map code, under the logger name "nmlopc".
  */
 static Logger log = Logger.getLogger("nmlopc");
}
