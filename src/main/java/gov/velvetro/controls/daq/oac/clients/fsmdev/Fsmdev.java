/*
 * Runs state-machine and Petri-net DAQ jobs for an open-access client, driven by two tables loaded
 * from FsmDataBaseHandler. A completed download reloads those tables, rebuilds the emulator cache
 * and observers, creates one DaqJob per key and starts the jobs. Setting observers react to user
 * writes by stopping, restarting or messaging jobs, and ReadingDisposition writes job readings and
 * messages back into client data or into idsMap. Most shared maps and the start/stop lock array
 * are keyed by id + 1000 * max(mapId,0). A full rebuild must clear and cancel before
 * setAllObservers, and jobs start only afterwards.
 */
package gov.velvetro.controls.daq.oac.clients.fsmdev;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.FsmItem;
import gov.velvetro.controls.daq.items.PetriNetItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Fsmdev extends OpenAccessClientStub{
    /**
     * Each constructor overwrites this static reference, so the inner classes and helper methods
     * act on the most recently constructed instance.
     */
    public static Fsmdev thisClient = null;
    private OpenAccessClientLog clientLog = null;

    /**
     * Installs a new FsmServerInstance into the static FsmEmulator.serverInterface, which every
     * emulator shares, and fetches the log used for trouble reports.
     */
    public Fsmdev(OpenAccessClient c){
        super(c);
        FsmEmulator.serverInterface = new FsmServerInstance();
        thisClient = this;
        clientLog = getClientLogFile();
    }

    public static Fsmdev getFsmdev(){
        // Builds a new instance on each call, so each call also redirects thisClient to the new
        // object.
        return new Fsmdev(OpenAccessHost.getClient("FSMDEV"));
    }

// Dumps
    public static boolean classBugs = false;
    /**
     * classBugs only gates the dbg variants; pln always prints.
     */
    public static void setClassBugs(boolean b){classBugs = b;}
    public static boolean isClassBugs(){return classBugs;}
    protected static void pln(String s){System.out.println(s);}
    protected static void pln(String d, String s){System.out.println("Fsmdev : Device < " + d + " > : " + s);}
    protected static void dbg(String s){if(classBugs)pln(s);}
    protected static void dbg(String d, String s){if(classBugs)pln(d,s);}

// Downloading
    private static int numDownloadComplete = 0;
    private int numLocalDownloadComplete = 0;
    /**
     * Set by SettingObserver when the reset device is written, and consumed and cleared by the
     * next clientDownloadComplete, which then forces a full rebuild.
     */
    private boolean isRestart = false;
    /**
     * Example: the first call with b true and a count of 0 gives a full rebuild. A later call with
     * b true and a count of 1 or more is incremental, and only the observers are rebuilt. A call
     * with b false before any completed download is ignored. After a reset, any b gives a full
     * rebuild.
     */
    public void clientDownloadComplete(boolean b){
        boolean isIncrement = !isRestart && numLocalDownloadComplete >= 1 && b;
        boolean wasRestart = isRestart;
        isRestart = false;
        boolean ignore = !wasRestart && !b && numLocalDownloadComplete < 1;
        pln(this + " OAC Download Started ....." + b + " : " + isIncrement + " : " + wasRestart);
        if(ignore){pln(this + " OAC Download Ignored ..... " + numLocalDownloadComplete); return;}
        // A full rebuild drops the dispositions and the graphical data so that addDisposition
        // starts from empty sets.
        if(!isIncrement)currentDispositions.clear();
        if(!isIncrement)idsMap.clear();
        numDownloadComplete++;
        numLocalDownloadComplete++;
        // Existing jobs are stopped and cleared before setAllObservers recreates them under the
        // same keys.
        if(!isIncrement)cancelCurrentJobs();
        // Exceptions are swallowed here, so a failed load leaves the previous ids and table in
        // place.
        try{ids = FsmDataBaseHandler.isOnEngine(); oac = FsmDataBaseHandler.getOac();}
        catch(Exception e){}
        // Detaching the old setting observers first keeps each client data entry from collecting
        // duplicate observers across downloads.
        removeAllObservers();
        setAllObservers(isIncrement);
        // Only a full rebuild starts jobs, because an incremental pass skips the reading
        // properties and adds none.
        if(!isIncrement)initiateDataCollection();
        pln(this + " OAC Download Completed ..... " + numLocalDownloadComplete);
    }

// Observers
    private static String heartBeat = "G:OAC068";
    /**
     * A setting on this device, compared case-insensitively, triggers a reset instead of a job
     * action.
     */
    private static String resetName = "U:O68RST";
    /**
     * Both entries are overwritten from setup[5] and setup[6]. Property 12 of these devices is
     * then served from idsMap by a ReadingObserver.
     */
    private static String grName[] = {"Z:FSMDEV","Z:FSMDEV",};
    /**
     * Filled from the database on each download. Elements 0 to 3 feed setupCaching, element 4
     * turns graphics on, and elements 5 and 6 are the device indexes of the graphical devices.
     */
    private int[] setup = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
    private boolean isGraphicsOn = false;
    /**
     * Maps an id string to the FsmEmulator or PetriNetEmulator built for it. ReadingDisposition
     * reads the place count from it.
     */
    private HashMap cache = new HashMap();
    /**
     * Each row holds the device index in column 0, the property index in column 1 and thirteen
     * fields in columns 2 to 14. The array starts empty, so lookups return defaults until a
     * download loads it.
     */
    private String oac[][] = new String[0][];
    /**
     * Holds the id strings that are on the engine; the trimmed id field of a row is tested against
     * it.
     */
    private Vector ids = new Vector();
    /**
     * Rereads setup, rebuilds the whole cache on a full pass, then dispatches each repository
     * entry by property index. Because one try wraps the whole loop, an exception stops processing
     * of all remaining entries.
     */
    public void setAllObservers(boolean isIncrement){
        try{
            setup = FsmDataBaseHandler.getOacSetup();
            isGraphicsOn = (setup[4] > 0);
            grName[0] = DeviceNameIndex.deviceIndexToName(setup[5]);
            grName[1] = DeviceNameIndex.deviceIndexToName(setup[6]);
            if(!isIncrement)handleCaching(0);
            Iterator it = getClientRepository().getClientDataEntries();
            while(it.hasNext()){
                OpenAccessClientData cd = (OpenAccessClientData)it.next();
                WhatDaq w = cd.getDevice();
                String device = w.getDeviceName();
                int deviceIndex = w.getDeviceIndex();
                int propertyIndex = w.getPropertyIndex();
                boolean isGraphical = isGraphicsOn && (propertyIndex == 12) && (grName[0].equalsIgnoreCase(device) || grName[1].equalsIgnoreCase(device));
                // Row 0 is this property's own row and row 1 is the same device's property-12 row,
                // which supplies host, delta, mask and map id.
                String s[][] = {getOacDevice(deviceIndex,propertyIndex),getOacDevice(deviceIndex,12),};
                boolean onEngine = ids.contains(s[0][1].trim());
                // Properties 4 and 12 get reading handling and 3 and 13 get setting observers;
                // every other property is skipped.
                switch(propertyIndex){
                    case 4: case 12:
                        if(isIncrement){
                        }else if(isGraphical)setGraphicalObserver(device,propertyIndex);
                        else setReadingObserver(device,propertyIndex,s,onEngine,true);
                    break;
                    case 3: case 13: setSettingObserver(device,propertyIndex); break;
                }
            }
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * With id 0 it clears the cache and builds every uncached positive id; with a nonzero id it
     * rebuilds only that id, cached or not. It then registers all devices the built emulators
     * reference in a single AcceleratorDevicesItem.
     */
    public void handleCaching(int id){
        try{
            if(id == 0)cache.clear();
            Vector devices = new Vector();
            Iterator it = getClientRepository().getClientDataEntries();
            while(it.hasNext()){
                OpenAccessClientData cd = (OpenAccessClientData)it.next();
                WhatDaq w = cd.getDevice();
                String s[] = getOacDevice(w.getDeviceIndex(),w.getPropertyIndex());
                // A non-numeric field throws and abandons both the remaining entries and the
                // device registration below.
                boolean isPetriNet = (Integer.parseInt(s[10].trim()) > 0);
                int idI = Integer.parseInt(s[1].trim());
                boolean valid = (idI > 0);
                FsmEmulator fsm = null;
                // Example: with id 0 and no "7" key, an entry with id 7 is built; with id 7, the
                // entry with id 7 is rebuilt while an entry with id 9 is skipped.
                if(valid && ((id == 0 && !cache.containsKey("" + idI)) || id == idI)){
                    PetriNetEmulator pn = null;
                    fsm = new FsmEmulator();
                    pn = new PetriNetEmulator();
                    double d[][] = null;
                    // Type 6 selects Petri-net rows and type 1 state-machine rows, for both the
                    // name and the data read.
                    int type = (isPetriNet ? 6 : 1);
                    String sName = FsmDataBaseHandler.getName(type,idI);
                    d = FsmDataBaseHandler.read(type,idI);
                    // An expand failure is only printed, so the emulator is still named and
                    // cached.
                    try{int i = (isPetriNet ? pn.expand(d[0],0) : fsm.expand(d[0],0));}catch(Exception e){e.printStackTrace();}
                    if(isPetriNet)pn.setName(sName);
                    else fsm.setName(sName);
                    devices = (!isPetriNet ? FsmDefinitions.getDeviceCache(fsm,devices) : devices);
                    // For a Petri net, devices are collected from each transition's FsmEmulator
                    // and then from the FsmEmulator built for each place.
                    for(int i=0; isPetriNet && (i<pn.getNtransitions()); i++){
                        devices = FsmDefinitions.getDeviceCache(pn.getTransition(i).getFsm(),devices);
                    }
                    for(int i=0; isPetriNet && (i<pn.getNplaces()); i++){
                        fsm = (FsmEmulator)PetriNetComputeThread.getFsmDsp(pn,i)[0];
                        devices = FsmDefinitions.getDeviceCache(fsm,devices);
                        // The place keeps the FsmEmulator taken from getFsmDsp's first element, so
                        // the cached net carries it.
                        pn.getPlace(i).setFsm(fsm);
                    }
                    cache.remove("" + idI);
                    cache.put("" + idI,(isPetriNet ? pn : fsm));
                }
            }
// Cache For Normal Devices
            AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
            int ndev = devices.size();
            for(int i=0; i<ndev; i++){
                // Each collected entry is two integers separated by a colon, used as the first two
                // AcceleratorDevice arguments with zeros for the rest.
                StringTokenizer st = new StringTokenizer((String)devices.get(i),":");
                int ii[] = {Integer.parseInt(st.nextToken().trim()),Integer.parseInt(st.nextToken().trim()),};
                dev.addDevice(new AcceleratorDevice(ii[0],ii[1],0,0));
            }
            dev.setUseDefaultLength(false);
            dev.whatDaqs(0,null,null);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Linear search for the first row whose trimmed columns 0 and 1 match, copying columns 2 to 14
     * into the thirteen fields. When no row matches, the defaults remain, with id "0" and all
     * flags "0". Example: a matching row with columns 2 and 3 of "Name" and "7" gives s[0] "Name"
     * and s[1] "7".
     */
    private String[] getOacDevice(int deviceIndex, int propertyIndex){
        String s[] = {"","0","","0","0","","0","","","","0","0","0",};
        boolean found = false; int foundI = 0;
        for(int i=0; !found && (i<oac.length); i++){found = (oac[i][0].trim().equals("" + deviceIndex) && oac[i][1].trim().equals("" + propertyIndex)); foundI = (found ? i : foundI);}
        for(int i=0; found && (i<s.length); i++)s[i] = oac[foundI][i + 2];
        return s;
    }

    private String[] getOacDevice(int deviceIndex){
        String s[] = {"","0","","0","0","","0","","","","0","0","0",};
        boolean found = false; int foundI = 0;
        for(int i=0; !found && (i<s.length); i++){found = oac[i][3].trim().equals("" + deviceIndex); foundI = (found ? i : foundI);}
        for(int i=0; found && (i<s.length); i++)s[i] = oac[foundI][i + 2];
        return s;
    }

    private String[] getOac(int deviceIndex)throws Exception{
        try{
            String s[] = {"","0","","0","0","","0","","","","0","0","0",};
            int ii[] = {12,4,13,3,};
            for(int i=0; i<ii.length; i++){
                String s1[] = getOacDevice(deviceIndex,ii[i]);
                for(int j=0; j<s1.length; j++)s[j] = (s1[j].equals("") || s1[j].equals("0") ? s[j] : s1[j]);
            }
            return s;
        }catch(Exception e){throw e;}
    }

    public void setGraphicalObserver(String deviceName, int propertyIndex){
        // The ReadingObserver registers itself on the client data, which keeps it reachable. Any
        // failure, such as a missing entry, is ignored.
        try{OpenAccessClientData cd = thisClient.getClientRepository().getClientData(deviceName,propertyIndex); new ReadingObserver(deviceName,cd,idsMap);}catch(Exception e){}
    }

    /**
     * From the device's own row it takes name 0, id 1, parse 2, archive 3, disposition 4, Petri
     * flag 10, map id 12 and user 7. From the property-12 row it takes host 5, delta 6 and mask
     * 11, divided by 16. When isAlwaysArchive is true, archive and disposition also need onEngine;
     * restartJob passes false to skip that test.
     */
    public void setReadingObserver(String deviceName, int propertyIndex, String s[][], boolean onEngine, boolean isAlwaysArchive)throws Exception{
        try{
            String name = s[0][0].trim(); int id = Integer.parseInt(s[0][1].trim()); String parse = s[0][2].trim(); boolean archive = (Integer.parseInt(s[0][3].trim()) > 0 && (!isAlwaysArchive || onEngine)); boolean setHR = (Integer.parseInt(s[0][4].trim()) > 0); boolean disposition = (Integer.parseInt(s[0][4].trim()) > 0 && (!isAlwaysArchive || onEngine)); boolean isPetriNet = (Integer.parseInt(s[0][10].trim()) > 0); int jmask = Integer.parseInt(s[1][11].trim()) / 16; int mapId = Integer.parseInt(s[0][12].trim()); int osize = Integer.parseInt(s[1][12].trim()); String daqHost = s[1][5].trim(); int delta = Integer.parseInt(s[1][6].trim()); String user = s[0][7].trim();
            // The disposition is recorded even with the disposition flag off, so this device still
            // receives data from the shared job. A job is created only when both flags are set.
            if(archive)addDisposition(isPetriNet,disposition,deviceName,id,mapId,propertyIndex,parse);
            if(archive && disposition){
                boolean ok = addJob(isPetriNet,deviceName,id,name,daqHost,delta,jmask,user,mapId);
                if(ok && setHR)sendStatus(deviceName,archive);
            }
        }catch(Exception e){throw e;}
    }

    /**
     * One ReadingDisposition per key, shared by every device row mapped to the same id and map id.
     */
    private HashMap currentDispositions = new HashMap();
    private void addDisposition(boolean isPetriNet, boolean disposition, String deviceName, int id, int mapId, int propertyIndex, String parse){
        ReadingDisposition rd = null;
        // Example: id 7 with map id 2 gives key 2007; a negative map id counts as 0 and gives 7.
        int iD = id + (Math.max(mapId,0) * 1000);
        if(!currentDispositions.containsKey(new Integer(iD)))currentDispositions.put(new Integer(iD),new ReadingDisposition(isPetriNet,disposition,id,mapId,deviceName,propertyIndex,parse,idsMap));
        else{rd = (ReadingDisposition)currentDispositions.get(new Integer(iD)); rd.add(disposition,deviceName,propertyIndex,parse);}
    }

    private HashMap currentJobs = new HashMap();
    /**
     * jmask arrives already divided by 16. Example: 45 gives nibbles 13 and 2, so modeTrans is
     * {3,1} and modePlace is {0,2}, and a mode of 0 in either update mode becomes 1.
     */
    private boolean addJob(boolean isPetriNet, String deviceName, int id, String name, String daqHost, int delta, int jmask, String user, int mapId)throws Exception{
        boolean ok = false;
        int ii[] = {(jmask % 16),((jmask / 16) % 16),};
        int modeTrans[] = {ii[0] / 4,(ii[0] % 4),};
        int modePlace[] = {ii[1] / 4,(ii[1] % 4),};
        Integer cId = new Integer(id + (Math.max(mapId,0) * 1000));
        AcceleratorSource as = new AcceleratorSource();
        // Relies on addDisposition having run for this key first, which setReadingObserver
        // guarantees.
        ReadingDisposition rd = (ReadingDisposition)currentDispositions.get(cId);
        boolean underTest = thisClient.getClient().isUnderTest();
        FsmItem fi = null;
        try{fi = (isPetriNet ? null : new FsmItem(id,mapId,true,underTest,user));}catch(Exception e){fi = null;}
        // If item construction throws, no job is created, and the caller skips sending status.
        if(!isPetriNet && (fi == null))return false;
        if(!isPetriNet)fi.setTransmission(FsmDefinitions.getOacTransmit(isPetriNet,isGraphicsOn));
        if(!isPetriNet)fi.setTransmission(FsmDefinitions.getTransmit(false));
        if(!isPetriNet)fi.setUpdateMode(modeTrans[1] == 0 ? 1 : modeTrans[1]);
        if(!isPetriNet)fi.setupCaching(setup[0] > 0,setup[1],setup[2],setup[3]);
        PetriNetItem pi = null;
        try{ pi = (isPetriNet ? new PetriNetItem(id,true,underTest,user) : null);}catch(Exception e){pi = null;}
        if(isPetriNet && (pi == null))return false;
        if(isPetriNet)pi.setTransmission(FsmDefinitions.getOacTransmit(isPetriNet,isGraphicsOn));
        if(isPetriNet)pi.setUpdateMode((modeTrans[1] == 0 ? 1 : modeTrans[1]),(modeTrans[0] == 0 ? 1 : modeTrans[0]));
        if(isPetriNet)pi.setRunMode(modePlace[1],modePlace[0]);
        if(isPetriNet)pi.setupCaching(setup[0] > 0,setup[1],setup[2],setup[3]);
        DaqDataItem dItem = (isPetriNet ? (DaqDataItem)pi : (DaqDataItem)fi);
        DefaultDataEvent dde = new DefaultDataEvent();
        DeltaTimeEvent dte = new DeltaTimeEvent(delta);
        // Delta 0 gives an event-less default, and anything else repeats every delta.
        // transmitMessage later uses the event type to choose its pulse length.
        DataEvent de = (delta == 0 ? (DataEvent)dde : (DataEvent)dte);
        DaqUser du = getUser(name,daqHost);
        DaqJobControl dc = new DaqJobControl(null,null,null,false);
        DaqJob dj = new DaqJob(as,rd,dItem,de,du,dc);
        // A job whose DAQ user shares the client's DAE is marked local.
        if(thisClient.getDaqUser().getDAE().equals(du.getDAE()))dj.setLocalJob();
        if(!underTest)FsmDataBaseHandler.due28Start(cId);
        // The job is only stored here. initiateDataCollection or restartJob starts it.
        synchronized(currentJobs){currentJobs.put(cId,dj);}
        ok = true;
        return ok;
    }

    /**
     * Writes 0 for started or 1 for stopped as 4 bytes into property 4 of the device. An empty
     * name, as with a disposition that never got a starter, is skipped.
     */
    public void sendStatus(String deviceName, boolean isStarted){
        try{
            if("".equals(deviceName))return;
            OpenAccessClientData cd = thisClient.getClientRepository().getClientData(deviceName,4);
            byte b[] = Conversions.convertToBytes(4,(isStarted ? 0L : 1L));
            cd.setData(false,0,0,b,new Date(),true);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Shared with every ReadingDisposition, which writes "id : place" keys, and every
     * ReadingObserver, which reads them.
     */
    protected HashMap idsMap = new HashMap();

    private DaqUser getUser(String name, String daqHost){
        DaqUser du = thisClient.getDaqUser();
        // The client's own user is kept unless the host is non-empty, differs from the client's
        // DAE and does not start with "Default" or "localHost"; only then is a separate DaqUser
        // created.
        try{if(daqHost != null && daqHost.length() != 0 && !"".equals(daqHost) && !daqHost.equals(du.getDAE()) && !daqHost.startsWith("Default") && !daqHost.startsWith("localHost")){du = new DaqUser("OAC " + "Fsmdev" ,daqHost); pln("Fsmdev : FSM < " + name + " > : Started On DAQ < " + daqHost + " > On " + new Date());}}catch(Exception e){pln("Getting User : " + e);}
        return du;
    }

    /**
     * Keys are "Reset" for the reset device and "id : deviceIndex : propertyIndex : mapId"
     * otherwise. removeObserver callers rebuild names in the same format.
     */
    private HashMap currentObservers = new HashMap();
    /**
     * The id and map id come from the property-12 row, and the Petri flag from this property's
     * row. The current value is zeroed before the observer attaches. A later observer with the
     * same name replaces the map entry.
     */
    public void setSettingObserver(String deviceName, int propertyIndex){
        try{
            boolean isHeartBeat = resetName.equalsIgnoreCase(deviceName.trim());
            int deviceIndex = DeviceNameIndex.deviceNameToIndex(deviceName);
            String s1[] = getOacDevice(deviceIndex,propertyIndex);
            String s2[] = getOacDevice(deviceIndex,12);
            String s[][] = {s1,s2,};
            int id = Integer.parseInt(s[1][1].trim());
            int mId = Integer.parseInt(s[1][12].trim());
            boolean isPetriNet = (Integer.parseInt(s[0][10].trim()) > 0);
            String observerName = (isHeartBeat ? "Reset" : ("" + id + " : " + deviceIndex + " : " + propertyIndex + " : " + mId));
            OpenAccessClientData cd = thisClient.getClientRepository().getClientData(deviceName,propertyIndex);
            byte b[] = new byte[4];
            cd.setData(false,0,0,b,new Date(),true);
            SettingObserver so = new SettingObserver(isPetriNet,this,cd,id,mId);
            currentObservers.put(observerName,so);
        }catch(Exception e){pln("Setting Observer For " + deviceName + " : " + e); clientLog.troubleReport("Setting Observer For " + deviceName + " : " + e);}
    }

    /**
     * Marks the key busy so that waitForLockRelease callers wait. It stops the job, waits for
     * completion only when officially is set, then drops the job and disposition and reports
     * stopped. The lock is cleared after the catch, so a failure still releases it.
     */
    public void stopJob(String deviceName, int id, int mapId, boolean officially){
        synchronized(isStartStopLocked){isStartStopLocked[id + (Math.max(mapId,0) * 1000)] = true;}
        try{
            Integer cId = new Integer(id + (Math.max(mapId,0) * 1000));
            DaqJob dj = (DaqJob)currentJobs.get(cId);
            if(dj != null){dj.stop(); if(officially)dj.waitForCompletion(); if(!thisClient.getClient().isUnderTest())FsmDataBaseHandler.due28Stop(cId); synchronized(currentJobs){currentJobs.remove(cId);} currentDispositions.remove(cId); sendStatus(deviceName,false);}
        }catch(Exception e){pln("Stop Job ( " + id + " : " + mapId + " ) : " + e);}
        synchronized(isStartStopLocked){isStartStopLocked[id + (Math.max(mapId,0) * 1000)] = false;}
    }
    public void removeObserver(String observerName){
        // The observer is detached from its client data before the map entry goes, so no callback
        // stays attached to a discarded observer.
        if(currentObservers.containsKey(observerName)){SettingObserver so = (SettingObserver)currentObservers.get(observerName); so.remove(); currentObservers.remove(observerName); so = null;}
    }
    public void removeAllObservers(){
        try{
            Iterator it = getClientRepository().getClientDataEntries();
            // Copy the keys first since removeObserver modifies the map
            Object o[] = currentObservers.keySet().toArray();
            for(int i=0; i<o.length; i++)if(currentObservers.get(o[i]) instanceof SettingObserver)removeObserver((String)o[i]);
        }catch(Exception e){e.printStackTrace(); pln("Remove All Observers : " + e);}
    }

    /**
     * Indexed by id + 1000 * max(mapId,0); for example id 7 with map id 2 uses slot 2007. Keys
     * must stay below 65536.
     */
    protected boolean isStartStopLocked[] = new boolean[65536];
    public void restartJobThread(String deviceName, int oId, int nId, int mId){
        // Restarting on a new thread lets the setting callback return at once; the thread waits
        // one second before calling restartJob.
        try{new JobThread(this,deviceName,oId,nId,mId).start();}catch(Exception e){pln("Restarting Job : " + e);}
    }

    /**
     * Polls every 50 ms until the key's lock clears, with no timeout.
     */
    public void waitForLockRelease(int newId, int mapId){
        int waited = 0;
        boolean startStop = false;
        synchronized(isStartStopLocked){startStop = isStartStopLocked[newId + (Math.max(mapId,0) * 1000)];}
        while(startStop){
            try{Thread.sleep(50L);}catch(Exception e){}
            synchronized(isStartStopLocked){startStop = isStartStopLocked[newId + (Math.max(mapId,0) * 1000)];}
        }
    }

    /**
     * Stops the old and new jobs, then holds the new key's lock while it removes old setting
     * observers, reloads both tables and rebuilds the cache for nId. It then reinstalls observers
     * only for entries whose property-12 row matches nId and mId, and starts the new job if one
     * was created.
     */
    public void restartJob(String deviceName, int oId, int nId, int mId){
        if(oId != nId)stopJob(deviceName,oId,mId,true);
        stopJob(deviceName,nId,mId,true); synchronized(isStartStopLocked){isStartStopLocked[nId + (Math.max(mId,0) * 1000)] = true;}
        try{
            Iterator it = getClientRepository().getClientDataEntries();
            while(it.hasNext()){
                OpenAccessClientData cd = (OpenAccessClientData)it.next();
                WhatDaq w = cd.getDevice();
                int deviceIndex = w.getDeviceIndex();
                int propertyIndex = w.getPropertyIndex();
                // Observers under id 0 or below are left alone here; setupNewDevice replaces
                // those.
                if(oId <= 0 || (propertyIndex != 13 && propertyIndex != 3))continue;
                removeObserver("" + oId + " : " + deviceIndex + " : " + propertyIndex + " : " + mId);
            }
            ids = FsmDataBaseHandler.isOnEngine(); oac = FsmDataBaseHandler.getOac();
            handleCaching(nId);
            it = getClientRepository().getClientDataEntries();
            while(it.hasNext()){
                OpenAccessClientData cd = (OpenAccessClientData)it.next();
                WhatDaq w = cd.getDevice();
                String deviceName_i = w.getDeviceName();
                int deviceIndex = w.getDeviceIndex();
                int propertyIndex = w.getPropertyIndex();
                String s[][] = {getOacDevice(deviceIndex,propertyIndex),getOacDevice(deviceIndex,12),};
                boolean onEngine = ids.contains(s[0][1].trim());
                int id = Integer.parseInt(s[1][1].trim());
                int mapId = Integer.parseInt(s[1][12].trim());
                boolean isWanted = (id == nId && mapId == mId);
                // Forcing property 0 makes the switch skip entries that belong to other jobs.
                if(!isWanted)propertyIndex = 0;
                switch(propertyIndex){
                    case 4: case 12:
                        setReadingObserver(deviceName_i,propertyIndex,s,onEngine,false);
                    break;
                    case 3: case 13:
                        setSettingObserver(deviceName_i,propertyIndex);
                    break;
                }
            }
            DaqJob dj = (DaqJob)currentJobs.get(new Integer(nId + (Math.max(mId,0) * 1000)));
            // No job exists when the archive or disposition flags are off, so nothing starts.
            if(dj != null)dj.start();
        }catch(Exception e){pln("Restart Job ( " + oId + " : " + nId + " : " + mId + " ) : " + e); e.printStackTrace();}
        synchronized(isStartStopLocked){isStartStopLocked[nId + (Math.max(mId,0) * 1000)] = false;}
    }

    public static class JobThread extends Thread{
        private Fsmdev oac = null;
        private String device = "";
        private int oId = 0;
        private int nId = 0;
        private int mapId = 0;
        public JobThread(Fsmdev c, String d, int o, int n, int m){oac = c; device = d; oId = o; nId = n; mapId = m;}
        public void run(){try{Thread.sleep(1000L); oac.restartJob(device,oId,nId,mapId);}catch(Exception e){}}
    }

    /**
     * Reads the map id from the property-12 row, removes the id-0 setting observers and installs
     * new ones, which now pick up the device's updated id from the reloaded row.
     */
    public void setupNewDevice(String deviceName){
        try{
            int deviceIndex = DeviceNameIndex.deviceNameToIndex(deviceName);
            int mId = Integer.parseInt(getOacDevice(deviceIndex,12)[12].trim());
            removeObserver("0 : " + deviceIndex + " : " + 3 + " : " + mId);
            removeObserver("0 : " + deviceIndex + " : " + 13 + " : " + mId);
            setSettingObserver(deviceName,3);
            setSettingObserver(deviceName,13);
        }catch(Exception e){pln("Setup New Device : " + e);}
    }

// Jobs
    static int numInitiateDataCollection = 0;
    /**
     * Starts every stored job while holding the map's lock. A failure on one job is logged and the
     * rest still start.
     */
    public void initiateDataCollection(){
        numInitiateDataCollection++;
        try {
            synchronized ( currentJobs ) {
                for(Iterator it = currentJobs.values().iterator(); it.hasNext();){
                    try{((DaqJob)it.next()).start();} catch(Exception e){ dbg("Job Start  Failed " + e);clientLog.troubleReport("Job Start failed " + e);}
                }
            }
        }catch(Exception e){ dbg("initiateDataCollection failed "+e); clientLog.troubleReport("initiateDataCollection failed "+e);}
    }

//Explicitly Stopping All Jobs
    void cancelCurrentJobs(){
        try {
            synchronized ( currentJobs ) {
                // Each job is asked to stop without waiting for completion, and the map is emptied
                // afterwards.
                for(Iterator it = currentJobs.values().iterator(); it.hasNext();){try{((DaqJob)it.next()).stop();} catch(Exception e){ dbg("Job Stop  Failed " + e) ;clientLog.troubleReport("Job Start failed "+ e);}}
                currentJobs.clear();
            }
        }catch(Exception e){ dbg("Cancel Jobs Failed "+e);clientLog.troubleReport("Cancel Jobs failed "+e);}
    }

//Statistics
    static int numReportStatistics = 0;
    static public String reportStatistics() {
        numReportStatistics++;
        StringBuffer rpt = new StringBuffer() ;
        rpt.append("\r\nFsmDev OAC:") ;
        if(numDownloadComplete != 0 ) rpt.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        rpt.append("\r\n\tJobs Completed: " + statJobCompleted);
        // The counter is incremented just above, so this line is always appended.
        if(numReportStatistics != 0 ) rpt.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return rpt.toString() ;
    }


    /**
     * Fills graphical reads from idsMap before the data is returned. Example: offset 1032 gives
     * index 258 and key "2 : 1". That key matches setGraphicalData's "id : place" for id 2 and
     * place 1, so index = id + 256 * place. At most ten values are returned, and a missing key
     * yields zeros.
     */
    class ReadingObserver implements BeforeReadObserver{
        private String device = "";
        private HashMap idsMap = null;
        public ReadingObserver(String d, OpenAccessClientData cd, HashMap hIdsMap){device = d; idsMap = hIdsMap; cd.addObserver(this);}
        public int beforeReturningData(DataEvent de, OpenAccessClientData cd, WhatDaq w, int errorCode, Date date){
            try{
                String dev = device;
                int propertyIndex = w.getPropertyIndex();
                int offset = w.getOffset();
                int len = 10;
                len = Math.min(w.getLength() / 4,len);
                int index = offset / 4;
                int i1 = (index % 256);
                int i2 = (index / 256);
                String key = i1 + " : " + i2;
                double d[] = new double[len];
                if(idsMap.containsKey(key)){double dTemp[] = (double[])idsMap.get(key); for(int i=0; i<len; i++)d[i] = (i < dTemp.length ? dTemp[i] : 0);}
                OpenAccessClientReadingSettingData ccd = (OpenAccessClientReadingSettingData)thisClient.getClientRepository().getClientData(dev,propertyIndex);
                ccd.putScaled(index,d);
            }catch(Exception e){e.printStackTrace();}
            return 0;
        }
    }

    /**
     * Handles each user write to properties 3 and 13 and to the reset device, and turns it into a
     * reset, a job stop, start or restart, or a control message.
     */
    class SettingObserver implements AfterUserSettingObserver{
        private boolean isPetriNet = false;
        private OpenAccessClientStub myCaller = null;
        private OpenAccessClientData settingData = null;
        private int id = 0;
        private int mapId = 0;
        public SettingObserver(boolean isPn, OpenAccessClientStub c, OpenAccessClientData o, int i, int mId){
            isPetriNet = isPn;
            myCaller = c;
            settingData = o;
            id = i;
            mapId = mId;
            // With reflection turned off, this observer's handling takes the place of echoing the
            // written value.
            settingData.setReflectSettings(false);
            settingData.addObserver(this);
        }
        public void remove(){settingData.removeObserver(this);}
        public int afterUserSettingData(OpenAccessClientData cd, WhatDaq w, int utc, int offset, byte raw[], Date date){
            try{
                Integer cId = new Integer(id + (Math.max(mapId,0) * 1000));
                boolean isHeartBeat = w.getDeviceName().equalsIgnoreCase(resetName);
                int deviceIndex = w.getDeviceIndex();
                int propertyIndex = w.getPropertyIndex();
                // Here row 0 is the property-12 row and row 1 is this property's row, the reverse
                // of setReadingObserver.
                String s[][] = {getOacDevice(deviceIndex,12),getOacDevice(deviceIndex,propertyIndex),};
                int newId = Integer.parseInt(s[0][1].trim());
                int ii2 = Integer.parseInt(s[1][11].trim());
                int modePlace = (ii2 % 16);
                // Example: a mode field of 12290 gives modePlace 2 from the low 4 bits and
                // modeRepeat 3 from bits 12 to 15.
                int modeRepeat = ((ii2 / 4096) % 16);
                boolean jobRunning = currentJobs.containsKey(cId);
                boolean jobEnabled = (isHeartBeat ? true : Integer.parseInt(s[0][3].trim()) > 0);
                boolean controlEnabled = (isHeartBeat ? true : Integer.parseInt(s[1][3].trim()) > 0 && jobEnabled);
                boolean transmitEnabled = (isHeartBeat ? true : Integer.parseInt(s[0][4].trim()) > 0 && jobEnabled);
                // An observer created with id 0 belongs to a device that had no id at creation
                // time.
                boolean newJob = !isHeartBeat && id == 0;
                pln("Setting: " + id + " : " + newId + " : " + mapId + " : " + jobEnabled + " : " + controlEnabled + " : " + transmitEnabled);
                if(propertyIndex == 3 && newJob){
                    pln("Is New Device");
                    isPetriNet = (Integer.parseInt(s[1][10].trim()) > 0);
                    // Adopts the id now configured and re-keys, so this same write can go on to
                    // start the new job after setupNewDevice has replaced the observers.
                    id = newId;
                    cId = new Integer(id + (Math.max(mapId,0) * 1000));
                    thisClient.setupNewDevice(w.getDeviceName());
                }
                if(propertyIndex == 3 && isHeartBeat){
                    dbg(w.getDeviceName(),"OAC reset!");
                    // Under test, the full rebuild runs directly. Otherwise an additional download
                    // is requested, and its completion reaches clientDownloadComplete with
                    // isRestart set.
                    if(thisClient.getClient().isUnderTest()){
                        thisClient.isRestart = true;
                        thisClient.clientDownloadComplete(false);
                    }else{
                        thisClient.isRestart = true;
                        myCaller.getClientDownloadSource();
                        OpenAccessClientService ooac = OpenAccessClientService.getOpenAccessClientService(myCaller.getClient());
                        ooac.additionalDownload(null,true);
                    }
                }else if(transmitEnabled || controlEnabled){
// Restart Daq Job
                    if(propertyIndex == 3 && transmitEnabled){
                        // raw[0] of 1 stops and waits, then restarts; 2 starts only if no job is
                        // running; 4 only stops. Any other value does nothing.
                        boolean officially = (raw[0] == 1);
                        boolean startJob = (raw[0] == 2);
                        boolean stopJob = (raw[0] == 4);
                        // Waits out any stop or restart already in progress on this key before
                        // checking whether the job runs.
                        thisClient.waitForLockRelease(id,mapId);
                        boolean isRunning = (currentJobs.get(cId) != null);
                        pln(w.getDeviceName()," : fsmId = " + id + " : newId = " + newId + " : mapId = " + mapId + " : raw = " + raw[0]);
                        if(stopJob)thisClient.stopJob(w.getDeviceName(),id,mapId,officially);
                        if((!isRunning && startJob) || officially)thisClient.restartJobThread(w.getDeviceName(),id,newId,mapId);
                    }else if(propertyIndex == 3 && jobRunning && controlEnabled){
                        // Field 2 of the row is a hexadecimal offset, and the value is decoded
                        // from the raw bytes at the default length.
                        int offsetScaled = Integer.parseInt(s[1][2].trim(),16);
                        double d = Conversions.convertFromBytes(false,w.getDefaultLength(),raw);
                        dbg(w.getDeviceName(),"Control = " + d);
                        transmitMessage(cId,modeRepeat,modePlace,offsetScaled,d);
                    }else if(propertyIndex == 13 && jobRunning && (transmitEnabled || controlEnabled)){
                        OpenAccessClientReadingSettingData cData = (OpenAccessClientReadingSettingData)thisClient.getClientRepository().getClientData(w.getDeviceName(),w.getPropertyIndex());
                        // When transmitting, the written element number is both offset and source.
                        // Otherwise the message uses the row's fixed hexadecimal offset with the
                        // written element's value.
                        int offsetScaled = (transmitEnabled ? (offset / w.getDefaultLength()) : Integer.parseInt(s[1][2].trim(),16));
                        double d = cData.getScaled((transmitEnabled ? offsetScaled : offset / w.getDefaultLength()));
                        dbg(w.getDeviceName(),"Setting = " + d);
                        transmitMessage(cId,modeRepeat,modePlace,offsetScaled,d);
                    }
                }
            }catch(Exception e){dbg(w.getDeviceName(),"Exception = " + e); clientLog.troubleReport("Device : " + w.getDeviceName() +  e);}
            return 0;
        }
        /**
         * Builds a 3x1 header {0, lb, mb} and a 1x1 value matrix. For a Petri net the offset is
         * split: 131075 gives lb 3 and mb 2, and -5 gives lb 5 and mb 0, since integer division
         * truncates. Otherwise lb is the offset itself and mb is 0.
         */
        private Object genMessage(int offset, double d) throws Exception{
            try{
                int offsetPlace = Math.abs(offset);
                double ii[] = {d,};
                int dim[][] = {{3,1,},{1,1}};
                double lb = (isPetriNet ? (offsetPlace % 65536) : offset);
                double mb = (isPetriNet ? (double)(offset / 65536) : 0);
                double hb = 0;
                double b[] = {hb,lb,mb,};
                DefaultMatrixExpressionObject me[] = {new DefaultMatrixExpressionObject(dim[0],b),
                                                      new DefaultMatrixExpressionObject(dim[1],ii),};
                return me;
            }catch(Exception e){throw e;}
        }
        private void transmitMessage(Integer cId, int repeat, int place, int offset, double d)throws Exception{
            try{
                DaqJob dj = (DaqJob)currentJobs.get(cId);
                DataEvent de = dj.getEvent();
                // With a DeltaTimeEvent the pulse lasts the repeat rate times repeat, and repeat 0
                // counts as 2, so a 500 ms rate gives 1000 ms. Other events use 1000 ms.
                long repeatRate = (de instanceof DeltaTimeEvent ? ((DeltaTimeEvent)de).getRepeatRate() * (repeat == 0 ? 2 : repeat) : 1000L);
                Object o = genMessage(offset,d);
                dbg("Message = " + place + " : " + offset + " : " + d);
                switch(place){
                    // Places 0 and 3 pulse: the value is posted, and after the sleep, which blocks
                    // the calling thread, a zero is posted. Places 1 and 2 post once; any other
                    // place posts nothing.
                    case 0: case 3:
                        dj.postMessage(3,new MessageHolder((DefaultMatrixExpressionObject[])o));
                        try{Thread.sleep(repeatRate);}catch(Exception e){}
                        dj.postMessage(3,new MessageHolder((DefaultMatrixExpressionObject[])genMessage(offset,0)));
                    break;
                    case 1:
                        dj.postMessage(3,new MessageHolder((DefaultMatrixExpressionObject[])o));
                    break;
                    case 2:
                        dj.postMessage(3,new MessageHolder((DefaultMatrixExpressionObject[])o));
                    break;
                }
            }catch(Exception e){throw e;}
        }
    }
    protected static int statJobCompleted = 0;
    /**
     * Collects parallel lists of device, property and parse string, one entry per add call, for
     * every device sharing one job key. It routes the job's readings and posted messages to those
     * devices.
     */
    class ReadingDisposition extends MonitorChangeDisposition implements Serializable, MessagePostInterface{
        private Vector names = new Vector();
        private Vector property = new Vector();
        private Vector parsed = new Vector();
        private HashMap idsMap = null;
        private boolean isPetriNet = false;
        private int id = 0;
        private int mapId = 0;
        private int nPlaces = 0;
        private int mask = 0;
        private String starter = "";
        public ReadingDisposition(boolean isPn, boolean disposition, int i, int m, String device, int propertyIndex, String parse, HashMap iIdsMap){
            isPetriNet = isPn;
            id = i;
            mapId = m;
            idsMap = iIdsMap;
            if(isPetriNet && thisClient.isGraphicsOn){
                // The place count is loaded only with graphics on; setGraphicalData uses it to
                // place negative indices.
                try{nPlaces  = ((PetriNetEmulator)cache.get("" + id)).getNplaces();}catch(Exception e){}
            }
            try{
                // mask stays 0, so setDeviceError sees bits 0x1 and 0x2 clear.
                mask = 0;
            }catch(Exception e){}
            add(disposition,device,propertyIndex,parse);
        }
        public void add(boolean disposition, String device, int propertyIndex, String parse){
            // The last device added with the disposition flag set becomes the one that receives
            // status writes.
            if(disposition)starter = device;
            names.add(device);
            property.add(new Integer(propertyIndex));
            parsed.add(parse);
        }
        /**
         * Dispatches on the first field that FsmDefinitions parses from the device name. 5 logs
         * and reports an error, 2 drops this key's job and disposition, and 4 and 11 store data.
         * The alternate error code wins when nonzero, and exceptions are dropped.
         */
        public void reading(WhatDaq w, int errorCode, int altErrorCode, Date date, CollectionContext cc, double d){
            int vv[] = FsmDefinitions.parseFsmDevice(w.getDeviceName());
            int offsetPlace = vv[6];
            errorCode = ((altErrorCode == 0) ? w.getError() : altErrorCode);
            try{
                switch(vv[0]){
                    case 5:
                        logError(vv[3],vv[4],vv[5],errorCode);
                        setDeviceError(vv[3],vv[4],errorCode);
                    break;
                    case 2:
                        sendStatus(starter,false);
                        if(!thisClient.getClient().isUnderTest())FsmDataBaseHandler.due28Stop(id + (Math.max(mapId,0) * 1000));
                        synchronized(currentJobs){currentJobs.remove(new Integer(id + (Math.max(mapId,0) * 1000)));}
                        currentDispositions.remove(new Integer(id + (Math.max(mapId,0) * 1000)));
                    break;
// Disposition Reading Based On Daq Code
                    case 11:
                    case 4: setDeviceData(vv,offsetPlace,d); break;
                }
            }catch(Exception e){ }
        }
        /**
         * Header ee[0] and values ee[1] are flattened, and the header code selects the action.
         * ds[7] is overwritten with the value count before the header goes to setGraphicalData.
         * The method always returns null.
         */
        public Message messagePost(Object o){
            try{
                boolean isError = false;
                ExpressionObject ee[] = (ExpressionObject[])o;
                double ds[] = ee[0].compressObject();
                double vals[] = ee[1].compressObject();
                int vs[] = new int[ds.length];
                for(int i=0; i<ds.length; i++)vs[i] = (int)ds[i];
                switch((int)ds[0]){
                    case   2:
                        sendStatus(starter,false);
                        if(!thisClient.getClient().isUnderTest())
                            FsmDataBaseHandler.due28Stop(1000*Math.max(mapId,0)+id);
                        synchronized(currentJobs){
                            currentJobs.remove(new Integer(1000*Math.max(mapId,0)+id));
                        }
                        currentDispositions.remove(new Integer(1000*Math.max(mapId,0)+id));
                        break;
                    case   4:
                        ds[7] = vals.length;
                        for(int i=0; i<vals.length; i++)setDeviceData(vs,i,vals[i]);
                        break;
                    case   5:
                        isError = true;
                        logError(vs[4],vs[5],vs[6],vs[14]);
                        setDeviceError(vs[4],vs[5],vs[14]);
                        break;
                    case  11:
                        ds[7] = vals.length;
                        // Code 11 picks the element by vs[6]: 0 means consecutive elements; a
                        // positive value keeps element vs[6]-1 and bumps vs[5] per value; a
                        // negative value walks forward, so -2 writes elements 1, 2 and so on.
                        for(int i=0; vs[6] == 0 && i<vals.length; i++)setDeviceData(vs,i,vals[i]);
                        for(int i=0; vs[6] > 0 && i<vals.length; i++){setDeviceData(vs,vs[6] - 1,vals[i]); vs[5]++;}
                        for(int i=0; vs[6] < 0 && i<vals.length; i++){setDeviceData(vs,-vs[6] - 1,vals[i]); vs[6]--;}
                        break;
                }
                if(thisClient.isGraphicsOn)setGraphicalData(isError,ds);
            }catch(Exception e){e.printStackTrace();}
            return null;
        }
        private void setGraphicalData(boolean isError, double header[]){
            int ii = (isPetriNet ? (int)header[1] : 0);
            // Example: with four places, index -1 maps to 4 and -2 to 5, so negative indices
            // follow the places.
            String id_i = (ii < 0 ? id + " : " + (nPlaces - ii - 1) : id + " : " + ii);
            double data[] = new double[10];
            // Slot 0 holds the low 16 bits of the current time, and slots 1 to 9 hold header
            // values 0 to 8, with slot 9 replaced by header[14] on error.
            data[0] = System.currentTimeMillis() & 0xffffL;
            for(int i=1; i<10; i++)data[i] = (i <= header.length ? header[i - 1] : 0);
            data[9] = (isError ? header[14] : data[9]);
            idsMap.put(id_i,data);
        }
        /**
         * Caches, per key string, the target list from getVector, so the parse strings are matched
         * once per key.
         */
        private HashMap hashMap = new HashMap();
        private void setDeviceData(int vals[], int i, double d)throws Exception{
            try{
                int pnI = (isPetriNet ? vals[1] : -1);
                // The key combines the code, fields 3 to 5, the element and the Petri index, which
                // is -1 for a state machine.
                int keyI[] = {vals[0],vals[3],vals[4],vals[5],i,pnI,};
                if(!hashMap.containsKey(getKey(keyI)))hashMap.put(getKey(keyI),getVector(vals,i));
                setDeviceData(((Vector)hashMap.get(getKey(keyI))),d);
            }catch(Exception e){throw e;}
        }
        private Vector getVector(int vals[], int i)throws Exception{
            Vector vector = new Vector();
            try{
                int pnI = (isPetriNet ? vals[1] : -1);
                // The Petri index is shifted here so that isDataTransmitted's +1 yields -1 for a
                // state machine, since -1 becomes -2 and then -1, and 4 for Petri index 3.
                int keyI[] = {vals[0],vals[3],vals[4],vals[5],i,(pnI < 0 ? pnI - 1 : pnI),};
                Iterator its[] = {parsed.iterator(),names.iterator(),property.iterator(),};
                while(its[0].hasNext()){
                    String parse = (String)its[0].next();  String device = (String)its[1].next();  int propertyIndex = ((Integer)its[2].next()).intValue();  boolean isData = isDataTransmitted(keyI,parse);
                    if(isData)vector.add(new String[]{device,"" + propertyIndex,"" + i,});
                }
                return vector;
            }catch(Exception e){throw e;}
        }
        /**
         * Property 12 targets get a scaled value with error 0. Other properties get the value
         * truncated to int as 4 bytes. A failing target is printed as out of range and the
         * remaining targets are still written.
         */
        private void setDeviceData(Vector vector, double d){
            for(Iterator it = vector.iterator(); it.hasNext();){
                String s[] = (String[])it.next();
                String device = s[0];  int propertyIndex = Integer.parseInt(s[1].trim());  int offsetScaled = Integer.parseInt(s[2].trim());
                try{
                    if(propertyIndex == 12){OpenAccessClientReadingSettingData cData = (OpenAccessClientReadingSettingData)thisClient.getClientRepository().getClientData(device,propertyIndex); cData.putScaled(offsetScaled,d,0);}
                    else{
                        byte b[] = Conversions.convertToBytes(4,(int)d);
                        thisClient.getClientRepository().getClientData(device,propertyIndex).setData(false,0,0,b,new Date(),true);
                    }
                }catch(Exception e){pln("Device < " + device + " > Element ( " + offsetScaled + " ) : Out Of Range");}
            }
        }
        private String getKey(int keyI[]){
            String key = "";
            // Example: {4,1,2,3,0,-1} gives "4 : 1 : 2 : 3 : 0 : -1".
            for(int i=0; i<keyI.length; i++)key += (i == 0 ? ("" + keyI[i]) : (" : " + keyI[i]));
            return key;
        }
        private boolean isDataTransmitted(int keyI[], String parse){
            // Every field but the first is shifted by one before being compared with the parse
            // string read with 5.
            int vs[] = {keyI[0],keyI[1] + 1,keyI[2] + 1,keyI[3] + 1,keyI[4] + 1,keyI[5] + 1,};
            int ii[][] = FsmDefinitions.parse(parse,5);
            return FsmDefinitions.isDataTransmitted(vs,ii);
        }
        private int nErrors = 0;
        /**
         * Rewrites element 0 of each registered device with its current value plus the error code.
         * Types 2 and 3 are suppressed when their mask bit is clear. For type 2 the counter wraps
         * mod 16 and passes only at 0 or 1, so the 1st, 16th, 17th and 32nd errors pass the
         * counter.
         */
        private void setDeviceError(int type, int okPlaceI, int error){
            try{
                Iterator its[] = {names.iterator(),property.iterator(),};
                boolean isSetting = (type == 3);
                boolean isReading = (type == 2);
                nErrors = (isReading ? ((nErrors + 1) % 16) : nErrors);
                boolean notReported = (isSetting && ((mask & 0x2) == 0)) || (isReading && (((mask & 0x1) == 0) || nErrors > 1));
                if(notReported)return;
                while(its[0].hasNext()){
                    String device = (String)its[0].next();
                    int propertyIndex = ((Integer)its[1].next()).intValue();
                    OpenAccessClientReadingSettingData cData = (OpenAccessClientReadingSettingData)thisClient.getClientRepository().getClientData(device,propertyIndex);
                    cData.putScaled(0,cData.getScaled(0),error);
                }
            }catch(Exception e){}
        }
        /**
         * Resolved once, from the first device's row id, and kept out of serialization.
         */
        private transient String fsmName = null;
        private void logError(int type, int okPlaceI, int outI, int error){
            String firstDevice = (String)names.firstElement();
            String outN = (outI == 0 ? "" : DeviceNameIndex.deviceIndexToName(outI));
            if(fsmName == null){
                try{
                    int typeFsm = (isPetriNet ? 6 : 1);
                    int deviceIndex = DeviceNameIndex.deviceNameToIndex(firstDevice);
                    int propertyIndex = ((Integer)property.firstElement()).intValue();
                    String s[] = getOacDevice(deviceIndex,propertyIndex);
                    int fId = Integer.parseInt(s[1].trim());
                    fsmName = FsmDataBaseHandler.getName(typeFsm,fId).trim();
                }catch(Exception e){}
            }
            boolean isReading = (type == 2);
            boolean isSetting = (type == 3);
            // okPlaceI is negative for types 2 and 3, so -1 selects the first name. Setting errors
            // always print, while the others print only with classBugs on.
            String input = (isReading ? ("Reading " + FsmDefinitions.INPUT_NAMES[-okPlaceI - 1]) : (isSetting ? ("Setting " + FsmDefinitions.OUTPUT_NAMES[-okPlaceI - 1]) : "Initializing"));
            if(isPetriNet && isSetting)pln("Fsmdev : PN < " + fsmName + " > : " + input + " ( " + outN + " ) : " + Integer.toHexString(error));
            else if(isPetriNet)dbg("Fsmdev : PN < " + fsmName + " > : " + input + " ( " + outN + " ) : " + Integer.toHexString(error));
            else if(isSetting)pln("Fsmdev : FSM < " + fsmName + " > : " + input + " ( " + outN + " ) : " + Integer.toHexString(error));
            else dbg("Fsmdev : FSM < " + fsmName + " > : " + input + " ( " + outN + " ) : " + Integer.toHexString(error));
        }
    }
}
