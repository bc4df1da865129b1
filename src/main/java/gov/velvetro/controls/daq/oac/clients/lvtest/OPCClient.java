/*
 * Keeps one DCOM session to a single OPC DA server and manages one group of tags on it. The
 * constructor resolves the class id. createOPCServer then opens the session and server object and
 * registers a shutdown hook. initialize then creates the group, adds the tags through addItems,
 * and starts the update thread and the optional heartbeat thread. Three maps, shared by those
 * threads and by callers, link item ids, client handles and server handles, so an item can be
 * found by any of them; writes go through doSetting on the group's synchronous IO, and shutdown
 * stops the threads, removes items and group, and destroys the session.
 */
package gov.velvetro.controls.daq.oac.clients.lvtest;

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

/** The OPCClient class implements an OPC Client which will:
 * <ul>
 * <li> connect to a single OPC server over DCOM
 * <li> add the given tags to one group
 * <li> spawn an update thread and, if a heartbeat tag is given, a heartbeat thread
 * <li> write settings to tags
 * </ul>
 *
 * createOPCServer - responsible for connecting to a single OPC Server
 *
 */
public class OPCClient
{
    /**
     * Synchronous read and write interface of the group; set by initialize, passed to the update
     * thread and used by doSetting.
     */
    private OPCSyncIO _syncIO = null;
    private JISession _session = null;
    private IJIComObject serverObject = null;
    private org.openscada.opc.dcom.da.impl.OPCServer server = null;
    private String groupName = null;
    private UpdateThread updateThread = null;
    private HeartBeatThread heartBeatThread = null;
    /**
     * Set true by initialize once the group exists and before any thread starts; also changeable
     * through setAlive.
     */
    private boolean _alive = false;
    private boolean _debugUpdate = false;
    private boolean _debugTiming = false;
    /**
     * Defaults to 1 Hz, but initialize overwrites it with 15 during construction.
     */
    private float _updateFreqInHz = 1.0f;
    /**
     * Read only by initialize, which the constructor runs, so changing it after construction
     * neither starts nor stops an update thread.
     */
    private boolean autoUpdate = true;
    private OPCGroupStateMgt group = null;
    /**
     * Client handle to item; the primary store, filled only by getItem.
     */
    private HashMap<Integer,OPCClientItem> _clientHandleMap = new HashMap<Integer,OPCClientItem>();
    /**
     * Item id to client handle; an id is present once getItem has seen it, whether or not the
     * server accepted it.
     */
    private HashMap<String,Integer> _idClientHandleMap = new HashMap<String,Integer>();
    /**
     * Server handle to client handle, filled only for items the server accepted in addItems; its
     * keys are what cleanup deactivates and removes.
     */
    private HashMap<Integer,Integer> _serverClientHandleMap = new HashMap<Integer,Integer>();

    /*
     * Configuration Information
     */
    private String serverId = null;
    /**
     * Host of the OPC server; also used as the login domain when the user is opcclient.
     */
    private String opcServer = null;
    private String username = null;
    private String password = null;
    /**
     * Application name or class id as given; the constructor replaces it with the resolved class
     * id before connecting.
     */
    private String progID = null;
    /**
     * Optional extra tag for the heartbeat thread; blank or the text null means no heartbeat.
     */
    private String heartBeatTag = null;

    /** Tags to subscribe to */
    private ArrayList<String> OPCTagList = new ArrayList<String>();

    /**
     * Lowercase short application names mapped to the class id strings later passed to
     * JIClsid.valueOf.
     */
    private static HashMap<String, String> appName2progIDMap =null;
    static
    {
        appName2progIDMap = new HashMap<String, String> ();
        appName2progIDMap.put("apacs", "87782911-389B-11d4-BE59-005004773FEE");
        appName2progIDMap.put("labview", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
        appName2progIDMap.put("lv", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
        appName2progIDMap.put("matrikon", "unknown");
    }

    static Logger log = Logger.getLogger( "lvtest" );

    /**
     * Resolves progID, then connects, then builds the group; createOPCServer must run first
     * because initialize rejects a null server. Any connection or setup failure propagates out of
     * the constructor.
     */
    public OPCClient(String serverId, String opcServer, String username, String password, String progID,
            ArrayList<String> listOfTags, String hbTag) throws Exception
    {
        this.serverId  = serverId;
        this.opcServer = opcServer;
        this.username  = username;
        this.password  = password;
        this.progID    = progID;
        this.heartBeatTag = hbTag;

        this.OPCTagList   = listOfTags;
        // Lookup is trimmed and case-insensitive, e.g. " LV " becomes "lv" and resolves to its
        // table entry; an unknown value is printed alongside the whole table and then used,
        // trimmed, as a class id itself.
        String appProgID = appName2progIDMap.get(progID.toLowerCase().trim());
        if (appProgID==null)
        {
            System.out.println("\nWARNING: can not find the pre-defined app name");
            System.out.println("\nApp Name:");
            Iterator<String> it = appName2progIDMap.keySet().iterator();
            String tmpName=null;
            while(it.hasNext())
            {
                tmpName = it.next();
                System.out.println(String.format("%-10s -> %s", tmpName, appName2progIDMap.get(tmpName)));
            }
            appProgID = progID.trim();
        }
        this.progID = appProgID;
        System.out.println("\nUse |"+progID+"| as progID");

        createOPCServer();
        initialize();
    }


    /**
     *
     * Connect to the OPC server over DCOM and register a shutdown hook
     *
     * @throws Exception
     */
    private void createOPCServer() throws Exception
    {
        // These are static j-Interop settings, so they apply to every session in the JVM, not just
        // this one.
        JISystem.setAutoRegisteration(true);
        JISystem.setJavaCoClassAutoCollection(true);
        org.jinterop.dcom.common.JISystem.getLogger().setLevel(Level.WARNING);

        log.info("s1="+opcServer+"| u="+username+"| progID="+progID);
        String domain = "corp.win.example";
        // The login domain is a fixed name unless the user is opcclient in any case, in which case
        // the server host itself is used as the domain.
        if ("opcclient".equalsIgnoreCase(username))
        {
            domain=opcServer;
        }

        // Prints the jCIFS settings in effect, which govern NetBIOS lookups and NTLM handling for
        // the session created below.
        System.out.println("Config.getProperty(jcifs.netbios.cachePolicy)="+jcifs.Config.getProperty("jcifs.netbios.cachePolicy"));
        System.out.println("Config.getProperty(jcifs.smb.lmCompatibility)="+jcifs.Config.getProperty("jcifs.smb.lmCompatibility"));
        System.out.println("Config.getProperty(jcifs.netbios.hostname)="+jcifs.Config.getProperty("jcifs.netbios.hostname"));

        // Create a JISession from which all our requests must be made
        _session                      = JISession.createSession ( domain, username, password );

        log.info("s2="+opcServer+" done createSession");

        // 15000 ms socket timeout for calls on this session, then NTLMv2 authentication with
        // session security turned off.
        _session.setGlobalSocketTimeout ( 15000 );
        _session.useNTLMv2 ( true );
        log.info("useNTLMv2="+_session.isNTLMv2Enabled());

        _session.useSessionSecurity(false);
        log.info("useSessionSecurity="+_session.isSessionSecurityEnabled());

        // The class id comes from the progID resolved in the constructor.
        JIComServer server = new JIComServer(JIClsid.valueOf(progID), opcServer, _session);
        log.info("s3="+opcServer+" done instantiate JIComServer");
        // createInstance contacts the remote host and activates the COM object, so authentication
        // or activation failures surface here as exceptions.
        serverObject = server.createInstance();
        log.info("s4="+opcServer+" done createInstance");

        this.server = new org.openscada.opc.dcom.da.impl.OPCServer(serverObject);
        log.info("s5="+opcServer+" done newOPCServer");

        if (this.server != null)
        {
            log.info("s7="+opcServer+" done OPCServer is not null");
            // The hook calls shutdown when the JVM exits, so the group and session are released
            // even if no caller does it.
            Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
            log.info("s8="+opcServer+" done addShutdownHook");
        }
        else
        {
            log.warning("s7="+opcServer+" not created!!!!!!!!!!!!!!!!");
            // Reports the failure through Lvtest by reloading its parameters and mailing the alert
            // addresses.
            Lvtest.getParametersFromDB();
            Lvtest.sendmail(Lvtest.alertEmails, "Restart NMLOPC:"+serverId+" failed", "Restart NMLOPC:"+serverId+" failed");
        }

        log.info("s9="+opcServer+" done create OPCClient");
    }

    /**
     * Logs the server's text for an OPC error code shown in hex, e.g. -2147024891 prints as Error
     * (80070005); getErrorString is a remote call, so it can itself throw JIException.
     */
    public void showError ( final OPCCommon common, final int errorCode ) throws JIException
    {
        final String msg = common.getErrorString ( errorCode, 0x409 );

        log.severe ( String.format ( "Error (%X): '%s'", errorCode, msg ) );
    }

    public void showError ( final OPCServer server, final int errorCode ) throws JIException
    {
        showError ( server.getCommon(), errorCode );
    }

    /**
     * Prints each add result, with handle, type and rights only for successes, and returns true
     * only when no item failed; an empty set returns true.
     */
    public boolean dumpOPCITEMRESULT(KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> results)
    {
        int kount=0;
        for ( final Iterator<KeyedResult<OPCITEMDEF, OPCITEMRESULT>> i = results.iterator (); i.hasNext (); ){
            final KeyedResult<OPCITEMDEF, OPCITEMRESULT> item = i.next ();
            System.out.println("==================================" + 1);
            System.out.println ( String.format ( "Item: '%s' ", item.getKey ().getItemID () ) );
            System.out.println ( String.format ( "Error Code: %08x", item.getErrorCode () ) );

            if ( !item.isFailed () ){
                System.out.println ( String.format ( "Server Handle: %08X", item.getValue ().getServerHandle () ) );
                System.out.println ( String.format ( "Data Type: %d", item.getValue ().getCanonicalDataType () ) );
                System.out.println ( String.format ( "Access Rights: %d", item.getValue ().getAccessRights () ) );
                System.out.println ( String.format ( "Reserved: %d", item.getValue ().getReserved () ) );
            }
            else
            {
                kount++;
            }
        }
        return (kount==0);
    }

    /**
     * Precondition: a non-empty tag list and a connected server, otherwise
     * IllegalArgumentException is thrown before any remote call.
     */
    private void initialize() throws IllegalArgumentException, UnknownHostException, JIException
    {
        if ( OPCTagList == null || OPCTagList.size()==0 )
        {
            log.warning(serverId+": initialize: OPCTagList can not be null or empty");
            throw new IllegalArgumentException("OPCTagList can not be null or empty");
        }

        if (server == null)
        {
            log.warning(serverId+": initialize: opc server can not be null");
            throw new IllegalArgumentException("opc server can not be null");
        }
        log.info(serverId+": initialize tagList: nTags=" + OPCTagList.size());

        this._updateFreqInHz = 15;

        int activeSubscriptions = 1;
        // Runs exactly once; the index only labels thread names in the log.
        for (int i=0;i<activeSubscriptions;i++)
        {
            String strArr[] = OPCTagList.toArray(new String[OPCTagList.size()]);
            final Timestamp now=new Timestamp(System.currentTimeMillis());
            // Group name and client handle come from the current time, e.g. 13:45:09 on the 7th
            // gives handle text "07134509", parsed as 7134509; the largest possible value,
            // 31235959, fits in an int.
            this.groupName = (serverId + "_" + (new SimpleDateFormat("yyMMddHHmmss")).format(now));
            int handle = Integer.parseInt((new SimpleDateFormat("ddHHmmss")).format(now));

            log.info(serverId+": groupName="+this.groupName+"| handle="+handle);

            // Creates the group in the active state; the returned object gives this group's item
            // management and sync IO.
            group      = server.addGroup(this.groupName, true, 3600000, handle, null, 0.0f, 1033);
            OPCItemMgt itemManagement = group.getItemManagement();
            // Server handles of the accepted tags only, in tag-list order; rejected tags are
            // logged and left out.
            Integer[] serverHandles   = addItems (itemManagement, strArr);
            log.info(serverId+": serverHandles.size()="+serverHandles.length);
            this._syncIO   = group.getSyncIO();

            log.info(serverId+": UpdateThread_"+i+" spawning");
            setAlive(true);
            if (autoUpdate)
            {
                // The update thread gets the sync IO and the accepted server handles, and is
                // created and started only here.
                updateThread = new UpdateThread(this, group, this._syncIO);
                updateThread.setServerHandles(serverHandles);
                updateThread.start();
                log.info(serverId+": UpdateThread_"+i+" spawned");
            }
            else
            {
                log.warning(serverId+": autoUpdate is disabled. No UpdateThread is spawned");
            }

            try
            {
                // Heartbeat runs only for a tag that is non-null, not blank and not the text null
                // in any case; it joins the same group, and only its first returned handle is
                // used.
                if (heartBeatTag!=null && heartBeatTag.trim().length()>0 && !"null".equalsIgnoreCase(heartBeatTag.trim()))
                {
                    Integer[] hbServerHandles   = addItems (itemManagement, new String[]{heartBeatTag});
                    log.info(serverId+":heartBeatserverHandles.size()="+hbServerHandles.length);

                    if (hbServerHandles.length>0)
                    {
                        log.info(serverId+": HeartBeatThread_"+i+" spawning");
                        heartBeatThread = new HeartBeatThread(this, group, hbServerHandles[0]);
                        heartBeatThread.start();
                        log.info(serverId+": HeartBeatThread_"+i+" spawned");
                    }
                    else
                    {
                        log.warning(serverId+": No handle for HeartBeatThread_"+i+", do not spawn");
                    }
                }
                else
                {
                    log.warning(serverId+": No heartbeat tag for HeartBeatThread_"+i+", do not spawn");
                }
            }
            catch (Throwable t)
            {
                log.log(Level.SEVERE, serverId+": No heartbeat tag for HeartBeatThread_"+i+", do not spawn", t);
            }
        }
    }

    /**
     * Registers the item ids that are not yet known, activates them, and returns one server handle
     * per entry of strArr the server accepted, in strArr order. strArr must be non-empty.
     */
    private Integer[] addItems(OPCItemMgt itemManagement, String[] strArr) throws JIException
    {
        // Reading strArr[0] here is why an empty array must not be passed.
        log.fine("enter adding itemID="+strArr[0]+"|");
        List<OPCITEMDEF> defs = new ArrayList<OPCITEMDEF> ();
        List<Integer> clientHandles = new ArrayList<Integer> ();

        OPCClientItem clientItem;
        OPCITEMDEF def;
        for ( int i=0; i < strArr.length; i++ )
        {
            // Ids already known, including ones the server rejected before, are not sent again;
            // getItem creates and registers the rest, so defs and clientHandles stay
            // index-aligned.
            if (!containsItem(strArr[i]))
            {
                clientItem = getItem(strArr[i]);
                def = new OPCITEMDEF();
                def.setItemID (strArr[i]);
                log.fine("adding itemID="+strArr[i]+"|");
                // The client handle travels with the definition, and setClientHandles below sets
                // it again for the accepted items.
                def.setClientHandle (clientItem.getClientHandle());
                // persist def in clientItem;
                clientItem.setOpcITEMDEF (def);
                defs.add(def);
                clientHandles.add(clientItem.getClientHandle());
            }
        }

        // One remote call adds every new definition; the array is empty when every id was already
        // known.
        final KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> results = itemManagement.add ( defs.toArray(new OPCITEMDEF[defs.size()]) );

        List<Integer> handles = new ArrayList<Integer> ();
        List<Integer> addedClientHandles = new ArrayList<Integer> ();
        // Results are indexed like defs, not like strArr. Items the server rejected are left out.
        for (int i=0;i<defs.size();i++)
        {
            if (results.get(i).isFailed())
            {
                log.warning(serverId+": unable to add itemID="+results.get(i).getKey().getItemID()+String.format(" error=%08x", results.get(i).getErrorCode()));
                continue;
            }
            Integer handle = new Integer(results.get(i).getValue().getServerHandle());
            // link the server handle to the client item
            this.getItem(results.get(i).getKey().getItemID()).setServerHandle(handle);
            this._serverClientHandleMap.put(handle,this.getItem(results.get(i).getKey().getItemID()).getClientHandle());
            handles.add(handle);
            addedClientHandles.add(clientHandles.get(i));
        }

        // Activates and assigns client handles only for the items accepted in this call; handles
        // and addedClientHandles are index-aligned.
        log.fine("setActiveState"); itemManagement.setActiveState ( true, handles.toArray(new Integer[handles.size()]));
        log.fine("Set clientHandles");itemManagement.setClientHandles ( handles.toArray(new Integer[handles.size()]) , addedClientHandles.toArray(new Integer[addedClientHandles.size()]) );

        // This also covers ids registered by an earlier call (not in defs), using the server
        // handle they got then; ids the server rejected, now or earlier, are left out.
        List<Integer> serverHandles = new ArrayList<Integer> ();
        for (int i=0;i<strArr.length;i++)
        {
            // Membership is tested by client handle among the map's values, a linear scan per id;
            // an id qualifies only if some accepted item carries its client handle.
            if (_serverClientHandleMap.containsValue(getItem(strArr[i]).getClientHandle()))
                serverHandles.add(getItem(strArr[i]).getServerHandle());
        }
        return serverHandles.toArray(new Integer[serverHandles.size()]);
    }

    /**
     * Every accepted server handle, heartbeat included, in HashMap order and without duplicates.
     */
    private Integer[] getServerHandles()
    {
        return _serverClientHandleMap.keySet().toArray(new Integer[this._serverClientHandleMap.keySet().size()]);
    }
    /**
     * Guard that lets cleanup run its body once per client, whether reached from shutdown or from
     * the hook.
     */
    private boolean alreadyCleanedup = false;

    /**
     * Synchronized with the flag so concurrent callers cannot both release the group. Stops the
     * update thread, then deactivates and removes every accepted item, then removes the group;
     * each remote step swallows its own failure so later steps still run, and a group the server
     * no longer knows ends cleanup early.
     */
    private synchronized void cleanup()
    {
        if (alreadyCleanedup)
        {
            log.info("cleanup already done, skip");
            return;
        }
        alreadyCleanedup = true;

        if (updateThread!=null)
        {
            updateThread.stopRun();
        }

        try
        {
            final OPCGroupStateMgt groupState = server.getGroupByName(this.groupName);
            if (groupState==null)
            {
                return;
            }
            final OPCItemMgt itemManagement = groupState.getItemManagement ();
            if ( itemManagement != null)
            {
                log.info("In-Active");
                Integer[] serverHandles = this.getServerHandles();
                int kk;
                for (kk=0; serverHandles!=null && kk<serverHandles.length; kk++)
                {
                    log.fine("svrH["+kk+"]="+serverHandles[kk].intValue());
                }
                try
                {
                    itemManagement.setActiveState ( false, serverHandles);
                }
                catch (java.lang.Throwable th) {}

                log.fine("Remove serverHandles");
                try
                {
                    itemManagement.remove ( serverHandles);
                }
                catch (java.lang.Throwable th) {}
            }

            try
            {
                server.removeGroup(groupState, true);
            }
            catch (java.lang.Throwable th) {}
        }
        catch (java.lang.Throwable e)
        {
            // Outer failures are logged only when FINE is enabled, so at default levels cleanup is
            // silent.
            if (log.isLoggable(Level.FINE))
            {
                log.log(Level.WARNING, "Throwable in cleanup", e);
            }
        }
    }

    /**
     * Logs diagnostic facts about the server: its services, every group name, the properties
     * available for $System.Version and the status fields. The counter kk carries on from the
     * group list into the property list. Any failure ends the dump with one warning and is not
     * rethrown.
     */
    private void dumpServerInfo ( final org.openscada.opc.dcom.da.impl.OPCServer server )
    {
        try
        {
            int kk = 0;
            log.info("opcServ=" + server);
            log.info("getBrowser()=" + server.getBrowser());
            //----------------------------------------------
            final OPCCommon common = server.getCommon();
            log.info("getCommon()=" + common);
            //----------------------------------------------
            final EnumString   gList = server.getGroups(OPCENUMSCOPE.OPC_ENUM_ALL);
            log.info("getGroups(ALL="+OPCENUMSCOPE.OPC_ENUM_ALL+")="+gList);
            //----------------------------------------------
            Collection<String> c = gList.asCollection();
            log.info("gList.size()="+c.size());
            Iterator<String> it = c.iterator();
            while (it.hasNext())
            {
                log.info("gList["+kk+"]=|"+it.next()+"|");
                kk++;
            }
            //----------------------------------------------
            log.info("getItemIOService()="+server.getItemIOService());
            //----------------------------------------------
            final OPCItemProperties p = server.getItemPropertiesService();
            log.info("getItemPropertiesService()="+p);
            if (p != null)
            {
                try
                {
                    // Property query failures are caught here so the status part still runs.
                    Collection<PropertyDescription> pList = (p.queryAvailableProperties("$System.Version"));
                    log.info("$System.Version prop.size="+pList.size());

                    Iterator<PropertyDescription> it2 = pList.iterator();
                    PropertyDescription pd;
                    while (it2.hasNext())
                    {
                        pd = it2.next();
                        log.info("pList["+kk+"].desc=|"+pd.getDescription()+"|");
                        log.info("pList["+kk+"].Id=|"+pd.getId()+"|");
                        log.info("pList["+kk+"].varType=|"+pd.getVarType()+"|");
                        kk++;
                    }
                }
                catch (Throwable t)
                {
                    log.warning("Throwable when querying $System.Version:"+t.getMessage());
                }
            }

            //----------------------------------------------
            final OPCSERVERSTATUS status = server.getStatus ();
            log.info("getStatus()="+server.getStatus ());
            log.info("getStatus().getMajorVersion()="+status.getMajorVersion ());
            log.info("getStatus().getMinorVersion()="+status.getMinorVersion ());
            log.info("getStatus().getVendorInfo()="+status.getVendorInfo ());
            log.info("getStatus().getServerState()="+status.getServerState().id());
            log.info("getStatus().getStartTime()="+status.getStartTime ().asCalendar().toString());
        }
        catch (Throwable e)
        {
            log.log(Level.WARNING, "dumpServerInfo throwable:", e);
        }
    }


    /**
     * Releases everything in a fixed order: stop the update and heartbeat threads, clean up items
     * and group, then destroy the session. Each step has its own try, so a failure is logged and
     * the later steps still run; a second call does not repeat cleanup, which is guarded, or
     * session destruction, since the session is nulled.
     */
    public void shutdown()
    {
        log.warning("shutdown procedure invoked");

        try
        {
            updateThread.stopRun();
        }
        catch (Throwable t)
        {
            log.log(Level.WARNING, "Throwable in shutdown stopRun1", t);
        }
        try
        {
            heartBeatThread.stopRun();
        }
        catch (Throwable t)
        {
            log.log(Level.WARNING, "Throwable in shutdown stopRun2", t);
        }
        try
        {
            this.cleanup();
        }
        catch (Throwable t)
        {
            log.log(Level.WARNING, "Throwable in shutdown cleanup", t);
        }
        try
        {
            if (_session!=null)
            {
                JISession.destroySession (_session );
            }
            _session = null;
        }
        catch (Throwable t)
        {
            log.log(Level.WARNING, "Throwable in shutdown destroySession", t);
        }
    }

    /**
     * Always returns an item: an id not yet seen gets a new OPCClientItem registered in both the
     * id map and the handle map, so the next call returns the same instance.
     */
    public OPCClientItem getItem(String itemID)
    {
        OPCClientItem item = null;
        try
        {
            item = _clientHandleMap.get(_idClientHandleMap.get(itemID));
        }
        catch (Throwable t){}

        if (item==null)
        {
            // never tried it before
            item = new OPCClientItem(itemID);
            _clientHandleMap.put(item.getClientHandle(), item);
            _idClientHandleMap.put(itemID, item.getClientHandle());
        }

        return item;
    }

    /**
     * Throws RuntimeException instead of returning null when the handle is unknown.
     */
    public OPCClientItem getInstanceByClientHandle(Integer clientHandle)
    {
        OPCClientItem returnItem = null;
        // if clientHandle is not in the map, _clientHandleMap.get(clientHandle) returns null.
        returnItem = _clientHandleMap.get(clientHandle);
        if (returnItem==null)
        {
            throw new RuntimeException("Unable to find OPCClientItem in memory:clientHandle="+clientHandle);
        }
        return returnItem;
    }

    public OPCClientItem getInstanceByServerHandle(Integer serverHandle)
    {
        OPCClientItem returnItem = null;
        // if serverHandle is not in the map,
        // 1st, _serverClientHandleMap returns null.
        // 2nd, _clientHandleMap.get(null) returns null
        returnItem = _clientHandleMap.get(_serverClientHandleMap.get(serverHandle));
        // Goes through the server-to-client map, so only items accepted by addItems are found.
        if (returnItem==null)
        {
            throw new RuntimeException("Unable to find OPCClientItem in memory:serverHandle="+serverHandle);
        }
        return returnItem;
    }

    /**
     * True once getItem has seen the id, including ids the server rejected.
     */
    public boolean containsItem(String itemID)
    {
        return this._idClientHandleMap.containsKey(itemID);
    }

    /**
     * Replaces the update thread's handle set with the handles of the given tags, in order. Every
     * tag must already have been added and accepted, and an update thread must exist; otherwise
     * the lookup or the call fails with an exception.
     */
    public void setActiveTagList(ArrayList<String> activeTags)
    {
        OPCClientItem clientItem;
        Integer[] serverHandles = new Integer[activeTags.size()];
        for (int i=0;i<activeTags.size();i++)
        {
            log.info("activeTag="+activeTags.get(i)+"|");
            clientItem     = _clientHandleMap.get(this._idClientHandleMap.get(activeTags.get(i)));
            serverHandles[i] = clientItem.getServerHandle();
        }
        this.updateThread.setServerHandles(serverHandles);
    }

    public boolean isAlive()
    {
        return _alive;
    }

    public void setAlive(boolean isAlive)
    {
        this._alive = isAlive;
    }

  //----------------------------------------------------
    public void doSetting(int serverHandle, final JIVariant v)
    {
        try
        {
            WriteRequest[] wReq = new WriteRequest[1];
            wReq[0] = new WriteRequest(serverHandle, v);
            log.fine("before doSetting handle="+serverHandle+" settingType="+v.getType()+" v="+v);
            this.getSyncIO().write(wReq);
            log.fine("after  doSetting handle="+serverHandle+" settingType="+v.getType()+" v="+v);
        }
        catch (Throwable t)
        {
            log.log(Level.SEVERE, "exception when doSetting", t);
            throw new RuntimeException("Exception when doSetting(handle=\""+serverHandle+"\", v="+v);
        }
    }

    /**
     * Maps id to client handle, then to item, then to server handle; the id must have been added,
     * otherwise the chain fails with an exception before any write.
     */
    public void doSetting(String itemID, final JIVariant v)
    {
        Integer tmpI1 = this._idClientHandleMap.get(itemID);
        Integer tmpI2 = this._clientHandleMap.get(tmpI1).getServerHandle();
        doSetting(tmpI2.intValue(), v);
    }
    /*
     *  This sets settings, when you know the type.
     */
    public void doSetting(int serverHandle, int value)
    {
        doSetting(serverHandle, new JIVariant(value));
    }

    /**
     * String-keyed overloads wrap the Java value in a JIVariant of the matching type and go
     * through the id lookup above, so the same precondition applies.
     */
    public void doSetting(String itemID, int value)
    {
        doSetting(itemID, new JIVariant(value));
    }

    public void doSetting(String itemID, double value)
    {
        doSetting(itemID, new JIVariant(value));
    }

    public void doSetting(String itemID, boolean value)
    {
        doSetting(itemID, new JIVariant(value));
    }

    public boolean debugUpdate()
    {
        return _debugUpdate;
    }

    public void doDebugUpdate(boolean v)
    {
        _debugUpdate = v;
    }

    public boolean debugTiming()
    {
        return _debugTiming;
    }

    public void doDebugTiming(boolean v)
    {
        _debugTiming = v;
    }

    public JISession getSession()
    {
        return _session;
    }

    public IJIComObject getServerObject()
    {
        return serverObject;
    }

    /**
     * Holds 15 after construction unless changed with setUpdateFreqInHz.
     */
    public float getUpdateFreqInHz()
    {
        return _updateFreqInHz;
    }

    public void setUpdateFreqInHz(float freq)
    {
        _updateFreqInHz = freq;
    }

    public boolean isAutoUpdate()
    {
        return this.autoUpdate;
    }

    public void setAutoUpdate(boolean auto)
    {
        this.autoUpdate = auto;
    }

    public OPCGroupStateMgt getGroup()
    {
        return group;
    }

    /**
     * Only replaces the reference; cleanup still finds the group on the server by groupName.
     */
    public void setGroup(OPCGroupStateMgt group)
    {
        this.group = group;
    }

    /**
     * Set by initialize during construction.
     */
    public OPCSyncIO getSyncIO()
    {
        return _syncIO;
    }

    public String getServerId()
    {
        return this.serverId;
    }
    /**
     * Changing the id after construction does not rename the group, which was named from the id in
     * initialize.
     */
    public void setServerId(String id)
    {
        this.serverId=id;
    }

}
