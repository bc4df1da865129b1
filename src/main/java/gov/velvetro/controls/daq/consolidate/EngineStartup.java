/*
 * Boots a data-acquisition engine by initializing the ACNET interface, then running a fixed
 * sequence of lookup tasks on a thread pool. The tasks load node information, find a ping device
 * for each front end, read the consolidation assignment and switch files, and start front-end
 * status monitoring. The inner tasks share this instance's node lists, which each stage fills,
 * prunes or sets to null, so they must run in the order startEngine waits on them. After startup
 * the instance observes three state events and device-database news. In response it restarts or
 * stops this engine or Tomcat, refreshes node tables, or reruns startup to reload assignments,
 * while log lines collect in static buffers that reportStatistics returns.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetInterfaceType;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.schedulers.ConsolidationReplier;
import gov.velvetro.controls.daq.schedulers.ConsolidationReplier32;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.servers.dae.DAE;
import gov.velvetro.controls.service.proto.Dbnews;

import java.io.BufferedReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class EngineStartup implements DataEventObserver, DbServer.Constants, DeviceDatabaseListObserver {
   /**
    * True when this engine monitors consolidated front ends; it gates the database, ping,
    * assignment and switch stages in startEngine and the rerun in updateConsolidationAssignments.
    */
   private final boolean consolidated;
   /**
    * Can only be true when consolidated; when false, GetAssignments sets suppressPing on every
    * FrontEndStatus it builds.
    */
   private final boolean pingFrontEnds;

   /**
    * Codes matched against the low 16 bits of the V:DAE and V:TOMCAT state values in update; a
    * value matching none of these cases is compared with the local node's trunk/node value
    * instead.
    */
   public static final int RESTART_ALL = 0x1;
   public static final int RESTART_DAE = 0x2;
   public static final int RESTART_DPE = 0x3;
   public static final int RESTART_DSE = 0x4;
   public static final int RESTART_DUE = 0x5;
   public static final int SHUTDOWN_ALL = 0x7;
   public static final int SHUTDOWN_DAE = 0x8;
   public static final int SHUTDOWN_DPE = 0x9;
   public static final int SHUTDOWN_DSE = 0xa;
   public static final int SHUTDOWN_DUE = 0xb;
   public static final int RESTART_DCE = 0xd;
   public static final int SHUTDOWN_DCE = 0xe;
   public static final int TRUNK_NODE_BEGIN = 0xf;

   /**
    * Enables extra diagnostic logging in the lookup and assignment tasks; set through
    * setClassBugs.
    */
   private static boolean classBugs = false;
   private static boolean shuttingDown = false;

   /**
    * Captured when the class loads and printed as the start time by reportStatistics.
    */
   private final static long started = System.currentTimeMillis();
   /**
    * Problems found while resolving ping devices; static, so they accumulate across startup reruns
    * until clearStatistics replaces the buffer.
    */
   private static StringBuffer complaints = new StringBuffer();
   /**
    * Every line passed to log is appended here, making this the text of the startup report.
    */
   private static StringBuffer startupReport = new StringBuffer();
   /**
    * Created at the end of startEngine; update tells the three events apart by reference identity,
    * not by name.
    */
   private static StateEvent engineRestartEvent = null;
   private static StateEvent tomcatRestartEvent = null;
   private static StateEvent acnetNodeInfoChangeEvent = null;

   /**
    * Filled in node-name order, because LookupAcnetNodeInfo iterates a TreeMap; a backup engine's
    * position in this list is the index passed to FrontEndStatus.get.
    */
   private ArrayList<AcnetNodeInfo> consolidatingFrontEndEngines = null;
   /**
    * Built by GetAssignments from the assignment file and handed to DAEStatus.monitor.
    */
   private FrontEndStatus [] daeFrontEnds = null;
   private List<AcnetNodeInfo> monitoredClusteredEngines = null;
   private List<AcnetNodeInfo> consolidatedFrontEnds = null;
   /**
    * Front ends still without a ping device; also the lock the lookup tasks share, and rebuilt by
    * each LookupAcnetNodeInfo run after LookupMissingPings sets it to null.
    */
   private List<AcnetNodeInfo> lacksPingDevice = null;
   /**
    * Parallel to pingableDevices: entry i of this list owns device name i, an alignment that
    * LookupPingDevices relies on.
    */
   private List<AcnetNodeInfo> pingableFrontEnds = null;
   private Vector<String> pingableDevices = null;
   /**
    * Set of trunk/node pairs that have devices in the database, keyed by trunk << 8 | node; for
    * example trunk 9, node 33 gives 2337.
    */
   private Map<Integer,Integer> dbEntries = Collections.synchronizedMap(new HashMap<Integer,Integer>(500));
   /**
    * Trimmed local engine name; update uses its prefix and the two characters at positions 3 and
    * 4.
    */
   private String engName = null;
   private static int numReportStatistics = 0;

   /**
    * Pinging is forced off unless consolidated; the dae.acnetimpl property picks the local daemon,
    * which is given the dae.vnode value, or the Java implementation.
    */
   public EngineStartup(boolean consolidated, boolean pingEnabled) throws Exception {
      this.consolidated = consolidated;
      if (!consolidated)
         pingFrontEnds = false;
      else
         pingFrontEnds = pingEnabled;
      String dae_vnode = System.getProperty("dae.vnode", "");
      if (System.getProperty("dae.acnetimpl", "java").equalsIgnoreCase("localdaemon"))
         AcnetInterface.initialize(AcnetInterfaceType.LOCAL_ACNET_DAEMON, dae_vnode);
      else
         AcnetInterface.initialize(AcnetInterfaceType.JAVA, "");
      // Full first startup, including security, repliers and multicast news.
      startEngine(false);
   }

   /**
    * Runs only the node lookup and assignment reading, synchronously on the caller's thread,
    * without initializing ACNET or starting monitoring.
    */
   public EngineStartup() throws Exception {
      consolidated = true;
      pingFrontEnds = false;
      (new LookupAcnetNodeInfo()).run();
      (new GetAssignments()).run();
   }

   /**
    * Runs the startup stages; when updateConsolidationAssignments is true (a rerun from an ACNET
    * state event) the one-time setup steps are skipped. An exception in any stage is logged and
    * the remaining stages are abandoned, but the event registration and security steps after the
    * try block still run.
    */
   private void startEngine(boolean updateConsolidationAssignments) {
      long start = System.currentTimeMillis();
      ExecutorService exec = Executors.newFixedThreadPool(10);
      log("Using classpath: " + System.getProperty("java.class.path"));
      try {
         /*
          * Get the device index -> name hashcache loaded
          */
         exec.submit(new DeviceIndexName());

         Future lookupFromNetwork = exec.submit(new LookupAcnetNodeInfo());
         // The database query runs in parallel with the network lookup, since nothing reads
         // dbEntries until LookupMissingPings.
         Future getDbEntries = consolidated ? exec.submit(new LookupDBEntries()) : null;
         Future getFrontEnds = null;
         Future getAssignments = null;
         DAEStatus [] moniterEngines = null;
         // Must finish first: it creates the shared lists and the local node information that
         // every later step reads.
         lookupFromNetwork.get();

         System.out.println("EngineStartup, " + DAEStatus.getLocalEngineNodeInfo());
         System.out.println("DAE Version: " + System.getProperty("dae.version", "unknown"));

         DaqWho.setDaqWho(this, DAEStatus.getLocalEngineNodeInfo());

         if (!updateConsolidationAssignments)
         	 DataAcquisitionSupport.establishSecurity();

         // Resolves ping devices through the front-end services API for nodes in lacksPingDevice,
         // adding them to the pingable lists before LookupPingDevices validates those lists.
         getFrontEnds = exec.submit(new LookupFrontEndServices());
         getFrontEnds.get();
         if (consolidated) {
            Future lookupPingDevices = exec.submit(new LookupPingDevices());
            lookupPingDevices.get();
         }
         // LookupMissingPings reads dbEntries, so the parallel query must be complete here.
         if (getDbEntries != null)
            getDbEntries.get();
         if (consolidated) {
            Future lookupMissingPings = exec.submit(new LookupMissingPings());
            lookupMissingPings.get();
         }
         if (consolidated) {
            // Built in the same order as consolidatingFrontEndEngines, so array indexes agree with
            // the backup indexes that GetAssignments computes.
            moniterEngines = new DAEStatus[consolidatingFrontEndEngines.size()];
            for (int i=0;i<moniterEngines.length;i++)
               moniterEngines[i] = DAEStatus.get(consolidatingFrontEndEngines.get(i));
            DAEStatus.configureLocalEngine(moniterEngines);
            // Depends on the ping devices set by the three previous stages.
            getAssignments = exec.submit(new GetAssignments());
            getAssignments.get();
            Future switchCfg = exec.submit(new GetSwitchConfigurations());
            switchCfg.get();
         }
       
         if (!updateConsolidationAssignments)
        	new DataAcquisitionSupport(false);

         if (consolidated) {
            // Starts monitoring only after GetAssignments has filled daeFrontEnds.
            DAEStatus.monitor(moniterEngines, daeFrontEnds);
            if (!updateConsolidationAssignments) {
               new ConsolidationReplier();
               new ConsolidationReplier32();
            }
         } else
            DAEStatus.simpleStatus();

         if (!updateConsolidationAssignments) {
				MulticastNews.initiateMulticastNews();
				TimeStamper.getCurrentSuperCycle();
         }
        	
			// Waits up to 20 seconds, mainly for the device cache reload; whether it finished in
			// time is not checked.
			exec.shutdown();
			exec.awaitTermination(20, TimeUnit.SECONDS);
      } catch(Exception e) {
         log("EngineStartup ", e);
      }

      /*
       * Create implicit events to invoke EngineRestart in the appropriate
       * engines.
       */
      engName = DAEStatus.getLocalEngineNodeInfo().getName().trim();
      // Each call, including each rerun, creates new event objects; update compares against
      // whichever objects were created last.
      engineRestartEvent = new StateEvent("V:DAE", 0, 0L, (byte) 4);
      engineRestartEvent.addObserver(this);
      tomcatRestartEvent = new StateEvent("V:TOMCAT", 0, 0L, (byte) 4);
      tomcatRestartEvent.addObserver(this);
      acnetNodeInfoChangeEvent = new StateEvent("V:ACNET", 1, 0L, (byte) 4);
      acnetNodeInfoChangeEvent.addObserver(this);
      // Device database edits arrive at deviceDatabaseListChange.
      MulticastNews.addDatabaseEditObserver(this);

      // Only the engine with this exact name enables the logger.
      if (engName.equals("DCE07"))
          FrontEndStatus.establishGets32Logger();

      System.out.println("Turning security on");
      // Runs on every call, including reruns that skipped the earlier establishSecurity call.
      DataAcquisitionSupport.establishSecurity();
      log("EngineStartup done in " + (System.currentTimeMillis() - start));
   }

   /**
    * Rebuilds every shared node list from scratch and sorts front ends into pingable and ping-less
    * groups.
    */
   private class LookupAcnetNodeInfo implements Runnable {

		@Override
		public void run() {
			AcnetNodeInfo.lookupAllNodes();
			FrontEndServices.initializeFrontEndServices();
         // Copying into a TreeMap orders the nodes by name, fixing the order of
         // consolidatingFrontEndEngines.
         Iterator iter = new TreeMap<String,AcnetNodeInfo>(AcnetNodeInfo.hashByName).values().iterator();
			consolidatingFrontEndEngines = new ArrayList<AcnetNodeInfo>();
			monitoredClusteredEngines = new LinkedList<AcnetNodeInfo>();
			consolidatedFrontEnds = new LinkedList<AcnetNodeInfo>();
			lacksPingDevice = new LinkedList<AcnetNodeInfo>();
			pingableFrontEnds = new LinkedList<AcnetNodeInfo>();
			pingableDevices = new Vector<String>();
         
			// Holds the shared lock so other tasks cannot walk the lists while they are being
			// filled.
			synchronized(lacksPingDevice) {
            while (iter.hasNext()) {
               AcnetNodeInfo anIP = (AcnetNodeInfo) iter.next();
				/*
				 * Look for engines that can be front-ended by a DAE, and steal the list out of the network.
				 */
               if (anIP.isConsolidatingFrontEnd()) {
                  if (!consolidatingFrontEndEngines.contains(anIP)) {
                     if (classBugs)
                        log("EngineStartup, adding consolidating " + anIP);
                     consolidatingFrontEndEngines.add(anIP);
                  }
               }
				/*
				 * Look for the machines which are monitored clustered engines and steal the list out of the network.
				 */
               if (anIP.isMonitoredClusteredEngine()) {
                  if (!monitoredClusteredEngines.contains(anIP)) {
                     if (classBugs)
                        log("EngineStartup, adding monitored clustered " + anIP);
                     monitoredClusteredEngines.add(anIP);
                  }
               }
				/*
				 * Build the list of front-ends names and their ping device.
				 */
               if (anIP.isFrontEnd()) {
						// Skipped nodes join no list, so they are never monitored or reported as
						// unassigned ping candidates.
						if (anIP.getAreaType().startsWith("Out of Scope"))
							continue;
                  String pseudoDeviceName = anIP.getReadableDevice();
						// A non-operational node is kept only if its status type begins with
						// "Test".
						if (!anIP.isOperational() && !anIP.getStatusType().startsWith("Test")) // don't allow front-ends with bogus status
							continue;
						consolidatedFrontEnds.add(anIP);
						// A readable device of a single space means none is configured, so the
						// node waits for the services lookup or the database search.
						if (pseudoDeviceName.equals(" ")) {
							lacksPingDevice.add(anIP);
						} else {
                     anIP.setPingDeviceName(pseudoDeviceName);
							pingableDevices.add(pseudoDeviceName);
							pingableFrontEnds.add(anIP);
						}
               }
				}
			}
		}
   }

   /**
    * Clears and reloads the device information cache; run on the pool as a plain Runnable, not
    * started as its own thread.
    */
   private class DeviceIndexName extends Thread {
      public void run() {
         DeviceInfoCache.clear();
         DeviceInfoCache.cacheAllValidDevices();
      }
   }

   /**
    * Warms the name index with the STATE front end's devices, then asks the front-end services API
    * for the ping devices of nodes still in lacksPingDevice.
    */
   private class LookupFrontEndServices implements Runnable {
		@Override
      public void run() {
			FrontEndServices.initializeFrontEndServices();
			/*
			 * Preload the device name index cache with the devices of the STATE front-end.
			 */
			FrontEndNodeItem fe = new FrontEndNodeItem("STATE", true, false, false, false, false, true);
			if (fe != null) {
				// Each returned WhatDaq contributes its device name to one batch lookup, which
				// fills the name index cache.
				Vector whatDaqs= fe.whatDaqs(0, null, null);
				if (whatDaqs == null || whatDaqs.size()  == 0)
					;
				else {
					String [] names = new String[whatDaqs.size()];
					int n = 0;
					for (Iterator i=whatDaqs.iterator();i.hasNext();)
						names[n++] =((WhatDaq)i.next()).getDeviceName();
					DeviceNameIndex.getDeviceNameIndex(names);
					System.out.println("EngineStartup, cached " + whatDaqs.size() + " names from STATE front-end");
				}
			} else
				System.out.println("Cannot LookupFrontEndServices STATE");

         synchronized(lacksPingDevice) {
				/*
				 * Look for front-ends that support the "Front End Services" API.
				 */
            for (Iterator i = lacksPingDevice.iterator();i.hasNext();) {
               AcnetNodeInfo anIP = (AcnetNodeInfo) i.next();
					// Out-of-service and obsolete nodes are dropped from lacksPingDevice, so the
					// database search never sees them.
					if (anIP.isOutOfService() || anIP.isObsolete()) {
						i.remove();
						continue;
					}
					// Nodes that are neither Open Access clients nor pseudo nodes stay in
					// lacksPingDevice for the database search in LookupMissingPings.
					if (!anIP.isOpenAccessClient() && !anIP.isPseudoNode()) 
						continue;
            	FrontEndServiceClientInterface serviceClient = FrontEndServices.getClient(anIP);
					if (serviceClient == null) {
						System.out.println("EngineStartup, cannot locate client for " + anIP);
						continue;
					}
					AcnetNodeInfo hostFE = serviceClient.getHostAcnetNodeInfo();
					if (classBugs)
						log("EngineStartup, preparing ping for " + anIP + ", host: " + hostFE);
					if (serviceClient == null) {
						complaints.append("AcnetNodeInfo, cannot find front end services client " + anIP);
						complaints.append("\nAcnetNodeInfo, cannot find front end services client " + anIP);
						continue;
					}	
					String pingDeviceName = serviceClient.getPingDevice();
               anIP.setPingDeviceName(pingDeviceName);
					// A null ping device is still stored on the node, and such a node is not added
					// to the pingable lists.
					if (pingDeviceName == null) {
						log("EngineStartup, lacks ping device, no ping device for client " + serviceClient);
					} else {
						pingableDevices.add(pingDeviceName);
						pingableFrontEnds.add(anIP);
					}
					if (classBugs)
						log("EngineStartup, setting ping device name for " + anIP + " to " + pingDeviceName);
					// Removed even without a ping device, so the database search is not tried for
					// it either.
					i.remove();
            }
         }
      }
   }

   /**
    * Resolves every pingable device name in one batch; the lookups array is index-aligned with
    * pingableDevices and pingableFrontEnds.
    */
   private class LookupPingDevices implements Runnable {
		@Override
      public void run() {
			DeviceNameIndex [] lookups = DeviceNameIndex.getDeviceNameIndex(pingableDevices);
			synchronized(lacksPingDevice) {
				for (int i=0;i<pingableDevices.size();i++) {
					AcnetNodeInfo anIP = pingableFrontEnds.get(i);
					// A device index of 0 is treated as a nonexistent device, so the node goes
					// back to lacksPingDevice for the database search.
					if (lookups[i].getDeviceIndex() == 0) {
						complaints.append("\nAcnetNodeInfo: non-existent ping device " +  pingableDevices.get(i) + " for " + anIP);
						lacksPingDevice.add(anIP);
					} else {
						// Stores the name as the index returned it, along with the resolved index
						// itself.
						anIP.setPingDeviceName(lookups[i].getDeviceName());
						anIP.setPingDevice(lookups[i]);
					} 
				}
				// Both lists are released here, once their entries have been moved onto the nodes
				// or back into lacksPingDevice.
				pingableFrontEnds = null;
				pingableDevices  = null;
			}
      }
   }

   /**
    * Fills dbEntries with every trunk/node pair owning at least one device that passes the flags
    * mask in the query.
    */
   private class LookupDBEntries implements Runnable {
		@Override
      public void run() {
			// Cleared first, so on a query failure the map holds only the rows read before the
			// error.
			dbEntries.clear();
			ResultSet rs = null;
			try {
				DbServer db = DbServer.getDbServer("adbs");
				String query = "select distinct trunk, node from accdb.device where (flags & 192) = 0";
				rs = db.executeQuery(query);
				while (rs.next()) {
					// Masking keeps each value in 0..255; for example a signed -1 becomes 255.
					int trunk = rs.getInt(1) & 0xFF;  // don't propagate the sign bit
					int node = rs.getInt(2) & 0xFF; // don't propagate the sign bit
					// Same packing as LookupMissingPings uses for its lookups, so keys from both
					// places match.
					Integer entry = new Integer(trunk << 8 | node);
					dbEntries.put(entry, entry);
				}
			} catch(Exception e) {
				log("EngineStartup, fe with database entries ", e);
				return;
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e) {}
			}
      }
   }

   /**
    * First prunes consolidatedFrontEnds and lacksPingDevice against dbEntries, then finds a ping
    * device in the database for each node still lacking one, using one combined query.
    */
   private class LookupMissingPings implements Runnable {
		@Override
      public void run() {
			synchronized(lacksPingDevice) {
				for (Iterator i=consolidatedFrontEnds.iterator();i.hasNext();) {
					AcnetNodeInfo anIP = (AcnetNodeInfo) i.next();
					if (anIP.isOutOfService() || anIP.isObsolete()) {
						i.remove();
						continue;
					}
					Integer entry = new Integer(anIP.getTrunk() << 8 | anIP.getNode());
					// A node with no database devices is dropped from both lists unless it is an
					// Open Access host or client.
					if (!dbEntries.containsKey(entry) && !anIP.isOpenAccessHost() && !anIP.isOpenAccessClient()) {
						i.remove();
						lacksPingDevice.remove(anIP);
						continue;
					} else if (anIP.isJava() && (anIP.isOpenAccessHost() || anIP.isOpenAccessClient())) { // assume these nodes have ping devices defined
						lacksPingDevice.remove(anIP);
					}
				}
			
				if (lacksPingDevice.size() != 0) {
					StringBuffer query = new StringBuffer();
					query.append("SELECT name, di, trunk, node FROM ( ");
					// rank() restarts for each trunk/node pair and orders by device index, so rank
					// 1 keeps the lowest-index matching device of each node.
					query.append("SELECT d.name,d.di,d.trunk,d.node, rank() OVER ( PARTITION BY d.trunk, d.node ORDER BY d.di ) AS rank ");
					query.append("FROM accdb.device d JOIN accdb.property p ON d.di=p.di WHERE p.pi=12 AND (flags & 192) = 0 AND (");
					boolean first = true;
					for (Iterator i=lacksPingDevice.iterator();i.hasNext();) {
						AcnetNodeInfo anIP = (AcnetNodeInfo) i.next();
						// This node is removed from the search and gets no ping device from it.
						if (anIP.toString().equals("CENTRA")) {
							i.remove();
							continue;
						}
						System.out.println("EngineStartup, lookup missing ping for " + AcnetNodeInfo.dumpEntry(anIP, true, true, true));
						Integer entry = new Integer(anIP.getTrunk() << 8 | anIP.getNode());
						if (!dbEntries.containsKey(entry)) {
							log(anIP + " again, has no database entries to ping");
							consolidatedFrontEnds.remove(anIP);
							i.remove();
							continue;
						}
						if (!first)
							query.append(" or ");
						else
							first = false;
						log("Search for missing ping for " + anIP);
						// Clauses are joined with " or ", giving for example "(d.trunk = 9 and
						// d.node = 33) or (d.trunk = 9 and d.node = 34)".
						query.append("(d.trunk = " + anIP.getTrunk() + " and d.node = " + anIP.getNode() + ")");
					}
					// first is still true when no clause was added, and then no query is sent,
					// since empty parentheses would not parse.
					if (!first) {
						query.append(")) AS foo WHERE rank = 1");
						log(query.toString());
						ResultSet rs = null;
						try {
							DbServer db = DbServer.getDbServer("adbs");
							rs = db.executeQuery(query.toString());
							String pingDeviceName = null;
							while (rs.next()) {
								pingDeviceName = rs.getString(1).trim();
								// Each row is mapped back to its node through the trunk and node
								// columns.
								AcnetNodeInfo anIP = AcnetNodeInfo.get(rs.getInt(3), rs.getInt(4));
								anIP.setPingDeviceName(pingDeviceName);
								complaints.append("\nAcnetNodeInfo, setting read device for " + anIP + " to " + pingDeviceName);
							}
						} catch (Exception e) {
							log("AcnetNodeInfo ping devices " + query + " ", e);
						} finally {
							try {
								if (rs != null)
									rs.close();
							} catch (Exception e) {}
						}
					}
					// Reset only when the list was non-empty; the next LookupAcnetNodeInfo run
					// recreates it.
					lacksPingDevice = null;
				}
			}
      }
   }

   /**
    * Registers the monitored engines with DAEStatus, then turns each line of the
    * ConsolidationAssignments file into FrontEndStatus entries for a front end and its service
    * clients. Afterwards it logs front ends and Open Access clients that no line assigned, and
    * clients whose host engine disagrees with their assigned engine.
    */
   private class GetAssignments implements Runnable {
		@Override
      public void run() {
			StringBuffer unassigned = new StringBuffer();
			List<AcnetNodeInfo> unassignedFE = null;
			List<AcnetNodeInfo> unassignedOAC = null;
			List<AcnetNodeInfo> mismatchedOAC = null;

         try {
            int count = 0;
            DAEStatus [] monitoredEngines = new DAEStatus[consolidatingFrontEndEngines.size()];
				/*
				 * Configure the DAE, cache all its status info.
				 */
				for (Iterator i=consolidatingFrontEndEngines.iterator();i.hasNext();)
		        monitoredEngines[count++] = DAEStatus.get((AcnetNodeInfo)i.next());
				DAEStatus.setEngines(monitoredEngines);
            try {
					// Starts as every front end; each assigned node is removed, so what remains is
					// reported as unassigned.
					unassignedFE = AcnetNodeInfo.getFrontEnds(true, false, false);
					unassignedOAC = AcnetNodeInfo.getFrontEnds(true, false, true);
					mismatchedOAC = AcnetNodeInfo.getFrontEnds(true, false, true);
               BufferedReader br = Monitor.daeBufferedReader("startup", "ConsolidationAssignments");
               String line,fe=null,dae=null,backupDAE=null;
               AcnetNodeInfo feNode;
               StringTokenizer st;
               List<FrontEndStatus> daeFEs=new LinkedList<FrontEndStatus>();
					DeviceNameIndex daeDevice;
					DeviceNameIndex blankPingDevice = new DeviceNameIndex(" ", 0);
					Map<String,String> addedClients = Collections.synchronizedMap(new HashMap<String,String>());

				/*
				 * Iterate through the consolidation assignments, and connect the named front-end to the named
				 * monitored engine (host).
				 */
				for (;(line = br.readLine()) != null;) {
					try {
                  // Reads up to three whitespace-separated tokens: front end, primary engine,
                  // backup engine. A blank line runs count to 3 with nulls and is skipped below; a
                  // shorter non-blank line is logged and skipped; tokens past the third are
                  // ignored.
                  for (st = new StringTokenizer(line, "\t "),count=0,fe=null,dae=null,backupDAE=null;count < 3;) {
                     if (st.hasMoreTokens()) {
                        String value = st.nextToken();
								if (count == 0) 
									fe = value;
								else if (count == 1) 
									dae = value;
								else 
									backupDAE = value;
                        count++;
                     } else {
                        if (line.trim().length() != 0) {
                           log("ConsolidationAssignments file error " + line);
                           break;
                        }
								count++;
                     }
                  }
						if (fe == null || dae == null || backupDAE == null)
							continue;
						// An unknown front-end name is appended as "null", because feNode is null
						// in that case.
						if ((feNode = AcnetNodeInfo.get(fe)) == null || feNode.isOutOfService() || feNode.isObsolete()) {
							unassigned.append(", "+ feNode);
							continue;
						}
						if (unassignedFE != null)
							unassignedFE.remove(feNode);
						if (unassignedOAC != null)
							unassignedOAC.remove(feNode);
						DAEStatus daeEngine = DAEStatus.getDAE(dae);
						// Logged only for front ends whose primary engine is this engine.
						if (daeEngine ==  DAEStatus.getLocalEngine())
							log("Front-ending: " + feNode);
						DAEStatus gemEngine = DAEStatus.getDAE(backupDAE);
						if (feNode == null || daeEngine == null || gemEngine == null) {
							log("Assignments could not locate FE " + fe + " or DAE: " + line + ", engine " + daeEngine + ", backup " + backupDAE);
						} else {
                     // The backup engine is identified by its position in
                     // consolidatingFrontEndEngines; a backup that is not in that list causes the
                     // line to be skipped.
                     int gem = consolidatingFrontEndEngines.indexOf(gemEngine.getLocalNode());
                     if (gem == -1) {
								log("Assignments cannot find backup engine, skipping " + line);
								continue;
							}
							int pingProperty = 12;
							daeDevice = feNode.getPingDevice();
							// A status is still created without a ping device, using the blank
							// index.
							if (daeDevice == null) {
								if (classBugs)
									log("Assignments, no ping device for " + feNode);
								daeDevice = blankPingDevice;
							}
                     FrontEndStatus feStatus = FrontEndStatus.get(feNode, 0, daeEngine, daeDevice, pingProperty, gem);
                     daeFEs.add(feStatus);
	                  // Each service client of the front end also gets a status entry, on the same
	                  // primary engine and with the same backup index.
	                  if (feNode.supportsServices()) {
							for (Iterator i=FrontEndServices.getClientList(feNode).iterator();i.hasNext();) {
								FrontEndServiceClientInterface serviceClient = (FrontEndServiceClientInterface) i.next();
								AcnetNodeInfo serviceNode = AcnetNodeInfo.get(serviceClient.getServiceClientName());
								if (serviceNode != null && (serviceNode.isObsolete() || serviceNode.isOutOfService()))
									continue;
								if (serviceNode == null) {
									log("no AcnetNodeInfo for client " + serviceClient);
									daeDevice = blankPingDevice;
								} else {
									daeDevice = serviceNode.getPingDevice();
									AcnetNodeInfo hostFE = serviceClient.getHostAcnetNodeInfo();
									if (daeDevice == null) {
										daeDevice = blankPingDevice;
										log("No ping device for client " + serviceClient + ", hostFE: " + hostFE + ", clientFE: " + serviceNode);
									}
									if (hostFE == null) {
										log("EngineStartup, cannot find node information for " + serviceClient);
									} else if (!addedClients.containsKey(serviceClient.toString())) {
										if (classBugs)
											System.out.println("EngineStartup, adding " + serviceClient + ", hostFE: " + hostFE + ", id: " + serviceClient.getServiceClientId() + ", ping: " + daeDevice + 
											", from " + feNode);
										daeFEs.add(FrontEndStatus.get(hostFE, serviceClient.getServiceClientId(), daeEngine, daeDevice, pingProperty, gem));
										addedClients.put(serviceClient.toString(),serviceClient.toString());
									}
								}
							}
	                  }
						}
					} catch(Exception e) {
						log("EngineStartup, error processing line: " + line + ", ", e);
					}
				}
				if (unassigned.length() != 0)
					System.out.println("Obsolete or OutOfService clients" + unassigned.toString());
                br.close();
                // Copies the list into the array, marking each status as created during startup.
                daeFrontEnds = new FrontEndStatus[daeFEs.size()];
                int ii=0;
                for (Iterator i=daeFEs.iterator();ii<daeFEs.size();ii++) {
                   daeFrontEnds[ii] = (FrontEndStatus) i.next();
						 daeFrontEnds[ii].fromEngineStartup = true;
					}
					// Released here because no later stage reads it.
					consolidatedFrontEnds=null;
					if (!pingFrontEnds) {
						log("Suppressing front end heartbeats");
						for (int i=0;i<daeFrontEnds.length;i++)
							daeFrontEnds[i]. suppressPing = true;
					}
            } catch(Exception e) {
               log("DAE assignments: cannot read a file ",e);
            }
         } catch(Exception e) {
            log("GetAssignments: ",e);
         }

			// Leaves out-of-service, obsolete and Open Access nodes and CENTRA from the unassigned
			// report.
			boolean unassignedPrinted = false;
			if (unassignedFE == null || unassignedFE.size() == 0)
				;
			else {
				StringBuffer aBuffer = new StringBuffer();
				aBuffer.append("Front-ends without consolidation assignments: ");
				for (Iterator i=unassignedFE.iterator();i.hasNext();) {
					AcnetNodeInfo node = (AcnetNodeInfo) i.next();
					String nodeName = node.toString();
					if (node.isOutOfService() || node.isObsolete() || node.isOpenAccess() || nodeName.equals("CENTRA"))
						continue;
					unassignedPrinted = true;
					aBuffer.append("\n\t" + node.toString());
				}
				if (unassignedPrinted)
					log(aBuffer.toString());
			}

			unassignedPrinted = false;
			if (unassignedOAC == null || unassignedOAC.size() == 0)
				;
			else {
				StringBuffer aBuffer = new StringBuffer();
				aBuffer.append("Open Access clients without consolidation assignments: ");
				for (Iterator i=unassignedOAC.iterator();i.hasNext();) {
					AcnetNodeInfo node = (AcnetNodeInfo) i.next();
					// Only operational Open Access clients are reported as unassigned.
					if (node.isOutOfService() || node.isObsolete() || !node.isOpenAccess() || !node.isOpenAccessClient() || !node.isOperational())
						continue;
					unassignedPrinted = true;
					aBuffer.append("\n\t" + node.toString());
				}
				if (unassignedPrinted)
					log(aBuffer.toString());
			}

			boolean mismatchedPrinted = false;
			if (mismatchedOAC == null || mismatchedOAC.size() == 0)
				;
			else {
				OpenAccessClient oac;
				FrontEndStatus feStatus;
				DAEStatus daeStatus;
				StringBuffer aBuffer = new StringBuffer();
				aBuffer.append("Open Access clients with mismatched consolidation assignments: ");
				for (Iterator i=mismatchedOAC.iterator();i.hasNext();) {
					AcnetNodeInfo node = (AcnetNodeInfo) i.next();
					if (!node.isOpenAccess() || !node.isOpenAccessClient() || !node.isOperational())
						continue;
					oac = OpenAccessHost.getClient(node.getName());
					if (oac == null)
						continue;
					feStatus = FrontEndStatus.get(node.getName());
					if (feStatus == null)
						continue;
					daeStatus = feStatus.dae();
					if (daeStatus == null)
						continue;
					// Reported when the client's host is a monitored clustered engine other than
					// the engine its FrontEndStatus points to.
					if (oac.getHostAcnetNodeInfo() != null && oac.getHostAcnetNodeInfo()!= daeStatus.getLocalNode() && oac.getHostAcnetNodeInfo().isMonitoredClusteredEngine()) {
						mismatchedPrinted = true;
						aBuffer.append("\n\t" + node.toString() + ", host: " + oac.getHostAcnetNodeInfo() + ", dae: " + daeStatus.getLocalNode());
					}
				}
				if (mismatchedPrinted)
					log(aBuffer.toString());
			}
      }
   }

   /**
    * Joins two startup files, MacToSwitch (MAC, switch) and IpToMac (IP, MAC), into an
    * IP-to-switch-name map for FrontEndStatus.
    */
   private class GetSwitchConfigurations implements Runnable {
		@Override
		public void run() {
			Map<String,String> macToSwitch = Collections.synchronizedMap(new HashMap<String,String>());
			Map<String,String> ipToSwitch = Collections.synchronizedMap(new HashMap<String,String>());
			BufferedReader br;
			String	line,mac=null,current=null,switchName=null;
			StringTokenizer st;
			try {
				br = Monitor.daeBufferedReader("startup", "MacToSwitch");
				// A blank line goes twice through the token loop without storing anything.
				while ((line = br.readLine()) != null) {
					try {
						st = new StringTokenizer(line, "\t ");
						for (int i=0; i<2;) {
							if (!st.hasMoreTokens()) {
								if (line.trim().length() == 0)
									;
								else {
									log("SwitchConfiguration file error " + line);
									break;
								}
							} else {
								String value = st.nextToken();
								if (i == 0)
									mac = value;
								else if (i == 1)
									switchName = value;
								macToSwitch.put(mac, switchName);
							}
							i++;
						}
					} catch(Exception e) {
						log("EngineStartup, switch error processing line: " + line + ", ", e);
					}
				}
				// Read second because each IP needs the complete MAC-to-switch map; an unknown MAC
				// maps the IP to null.
				br = Monitor.daeBufferedReader("startup", "IpToMac");
				while ((line = br.readLine()) != null) {
					try {
						st = new StringTokenizer(line, "\t ");
						for (int i=0; i<2;) {
							if (!st.hasMoreTokens()) {
								if (line.trim().length() == 0)
									;
								else {
									log("SwitchConfiguration file error " + line);
									break;
								}
							} else {
								String value = st.nextToken();
								if (i == 0)
									current = value;
								else if (i == 1)
									mac = value;
								ipToSwitch.put(current,macToSwitch.get(mac));
							}
							i++;
						}
					} catch(Exception e) {
						log("EngineStartup, switch error processing line: " + line + ", ", e);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Called even when reading failed, so the map may be partial or empty.
			FrontEndStatus.establishIpNameToNetworkSwitchMap(ipToSwitch);
		}
   }

	/**
	 * Forwards device database edits to both device caches, then to clients; errors from the
	 * client notification are swallowed so they do not reach the news source.
	 */
	public void deviceDatabaseListChange(Dbnews.Info [] entries) {
		DeviceInfoCache.notifyDeviceDatabaseListChange(entries);
		AcceleratorDevicesItem.notifyDeviceDatabaseListChange(entries);
		try {
			DataAcquisitionSupport.notifyClientsNotifyDeviceDatabaseListChange(entries);
		} catch (Exception e) {}
	}

   /**
    * Acts on whichever of the three state events fired, identified by reference.
    */
   public void update(DataEvent source, DataEvent arg1) {
      int stateValue;
		/*
		 * Hook to restart or shut down the engines selected by the state value.
		 */
       if (source == engineRestartEvent) {
	        // Only the low 16 bits select the action, so the value can carry a trunk/node pair.
	        stateValue = 0xFFFF & ((StateEvent) arg1).state();
			System.out.println("EngineStartup, engineRestartEvent: " + Integer.toHexString(stateValue & 0xFFFF));
	        try {
	        	int num = 0;
	        	// Staggers engines by the number in characters 3 and 4 of the name, e.g. "DPE03"
	        	// gives 3 and a 15 second pause; a name that is too short or not numeric there
	        	// skips the pause.
	        	String s = engName.substring(3,5);
	        	num = new Integer(s);
	        	System.out.println("Pausing on engineRestartEvent: " + engName + ", num: " + s + ", int: " + num);
	        	Thread.currentThread().sleep(5000*num);
	        } catch(Exception e) {}
	        switch(stateValue) {
			default:
				// A value that matches no code is compared with the local trunk/node, so a single
				// engine can be targeted by its node value.
				if (DAEStatus.getLocalEngineNodeInfo().getTrunkNode() == stateValue)
					EngineRestart.attemptRestart();
				break;
			case RESTART_ALL:
				// The ALL cases act on every engine whose name begins with one of the five
				// prefixes.
				if (engName.startsWith("DAE") || engName.startsWith("DCE") || engName.startsWith("DSE") || engName.startsWith("DUE") || engName.startsWith("DPE"))
					EngineRestart.attemptRestart();
				break;
			case RESTART_DAE:
				if (engName.startsWith("DAE"))
					EngineRestart.attemptRestart();
				break;
			case RESTART_DPE:
				if (engName.startsWith("DPE"))
					EngineRestart.attemptRestart();
				break;
			case RESTART_DSE:
				if (engName.startsWith("DSE"))
					EngineRestart.attemptRestart();
				break;
			case RESTART_DUE:
				if (engName.startsWith("DUE"))
					EngineRestart.attemptRestart();
				break;
			case RESTART_DCE:
				if (engName.startsWith("DCE"))
					EngineRestart.attemptRestart();
				break;
			case SHUTDOWN_ALL:
				if (engName.startsWith("DAE") || engName.startsWith("DCE") || engName.startsWith("DSE") || engName.startsWith("DUE") || engName.startsWith("DPE"))
					DAE.stopEngine();
				break;
			case SHUTDOWN_DAE:
				if (engName.startsWith("DAE") )
					DAE.stopEngine();
				break;
			case SHUTDOWN_DCE:
				if (engName.startsWith("DCE"))
					DAE.stopEngine();
				break;
			case SHUTDOWN_DPE:
				if (engName.startsWith("DPE"))
					DAE.stopEngine();
				break;
			case SHUTDOWN_DSE:
				if (engName.startsWith("DSE"))
					DAE.stopEngine();
				break;
			case SHUTDOWN_DUE:
				if (engName.startsWith("DUE"))
					DAE.stopEngine();
				break;
	        }
		/*
		 * Respond to database changes for updates which affect the front-ends or status of the locally running engine.
		 */
       } else if (source == acnetNodeInfoChangeEvent) {
			// Milliseconds per engine number, read from the first line of Delay.txt; with the
			// default 10000, engine number 3 waits 30 seconds before acting.
			int delay = 10000; //default the pause for 10 seconds
	        try {
	        	BufferedReader rdr = Monitor.daeBufferedReader("startup", "Delay.txt");
	        	String line = rdr.readLine();
	        	delay = Integer.parseInt(line);
	        } catch(Exception e) {}
	        try {
	        	int num = 0;
	        	String s = engName.substring(3,5);
	        	num = new Integer(s);
		        System.out.println("Pausing on acnetNodeInfoChangeEvent: " + engName + ", num: " + s + ", int: " + num + ", stateValue: " + ((StateEvent)arg1).state() + ", delay: " + delay);
	        	Thread.currentThread().sleep(delay*num);
	        } catch(Exception e) {}
			// The state value picks the refresh: 1 reloads all nodes, 2 reloads node tables, 5
			// reruns startup, 7 clears IP lookups; any other value is only printed.
			if (((StateEvent)arg1).state() == 1) {
				AcnetNodeInfo.updateAllNodes();
			} else if (((StateEvent)arg1).state() == 2) {
				AcnetNodeTables.updateAcnetNodeTables();
			} else if (((StateEvent)arg1).state() == 5) {
					updateConsolidationAssignments();
			} else if (((StateEvent)arg1).state() == 7) {
				AcnetNodeTables.clearIPLookups();
			} else
				System.out.println("EngineStartup unhandled acnetNodeInfoChangeEvent: " + arg1);
		/*
		 * Restart an apache tomcat server.
		 */
       } else if (source == tomcatRestartEvent) {
		   // Chooses one of two fixed scripts by the same state-value rules as the engine restart
		   // and shutdown branch, but without a stagger pause.
		   String restartScript = "/usr/home/console/.vnc/restart_tomcat";
		   String stopScript = "/usr/home/console/.vnc/stop_tomcat";
		   String actual = null;
		   stateValue = 0xFFFF & ((StateEvent) arg1).state();
		   System.out.println("EngineStartup, tomcatRestartEvent: " + Integer.toHexString(stateValue));
		   switch(stateValue) {
			default:
				if (DAEStatus.getLocalEngineNodeInfo().getTrunkNode() == stateValue)
					actual = restartScript;
				break;
			case RESTART_ALL:
				if (engName.startsWith("DAE") || engName.startsWith("DCE") || engName.startsWith("DSE") || engName.startsWith("DUE") || engName.startsWith("DPE"))
					actual = restartScript;
				break;
			case RESTART_DAE:
				if (engName.startsWith("DAE"))
					actual = restartScript;
				break;
			case RESTART_DPE:
				if (engName.startsWith("DPE"))
					actual = restartScript;
				break;
			case RESTART_DSE:
				if (engName.startsWith("DSE"))
					actual = restartScript;
				break;
			case RESTART_DUE:
				if (engName.startsWith("DUE"))
					actual = restartScript;
				break;
			case RESTART_DCE:
				if (engName.startsWith("DCE"))
					actual = restartScript;
				break;
			case SHUTDOWN_ALL:
				if (engName.startsWith("DAE") || engName.startsWith("DCE") || engName.startsWith("DSE") || engName.startsWith("DUE") || engName.startsWith("DPE"))
					actual = stopScript;
				break;
			case SHUTDOWN_DAE:
				if (engName.startsWith("DAE") )
					actual = stopScript;
				break;
			case SHUTDOWN_DCE:
				if (engName.startsWith("DCE"))
					actual = stopScript;
				break;
			case SHUTDOWN_DPE:
				if (engName.startsWith("DPE"))
					actual = stopScript;
				break;
			case SHUTDOWN_DSE:
				if (engName.startsWith("DSE"))
					actual = stopScript;
				break;
			case SHUTDOWN_DUE:
				if (engName.startsWith("DUE"))
					actual = stopScript;
				break;
					}
		   // actual stays null when the state value does not select this engine, and then nothing
		   // runs.
		   if (actual != null) {
			   Process p;
			   try {
				   System.out.println("EngineStartup: exec " + actual);
				   p = Runtime.getRuntime().exec(actual);
				   // Blocks the event thread until the script exits, then prints its exit value.
				   p.waitFor();
				   System.out.println("EngineStartup: exec " + actual + " returned " + p.exitValue());
			   } catch(Exception e) {
				   System.out.println("EngineStartup exec " + actual + " failed");
				   System.out.println(e.getMessage());
			   }
		   }
       }		
   }

	/**
	 * Reruns startup without the one-time setup steps; an engine that is not consolidated ignores
	 * the request.
	 */
	private void updateConsolidationAssignments() {
		System.out.println("EngineStartup, updateConsolidationAssignments()");
		if (consolidated)
			startEngine(true);
	}

   public static void setClassBugs(boolean enable) {
      classBugs = enable;
   }

   public static boolean isClassBugs() {
      return (classBugs);
   }

   /**
    * Prints the line and also adds it to the startup report.
    */
   private final void log(String s) {
      System.out.println(s);
       startupReport.append("\n" + s);
   }

   /**
    * Also prints the stack trace, though only the message goes into the report.
    */
   private final void log(String s, Exception e) {
      System.out.println(s+e);
      e.printStackTrace(System.out);
      startupReport.append("\n" + s + e);
   }

   @SuppressWarnings("deprecation")
	public static String reportStatistics() {
		++numReportStatistics;
	    StringBuffer aBuffer = new StringBuffer("Engine Started: " + new Date(started));
	    aBuffer.append("\n\nEngineStartup, startupReport: " + startupReport.toString() +
      		"\nEngineStartup, complaintReport: " + complaints.toString());
	    if(numReportStatistics != 0)
	    	aBuffer.append("\n\tnumReportStatistics: " + numReportStatistics);
		return(aBuffer.toString());
    }

    /**
     * Replaces both buffers with new ones beginning with "emptied", so later reports show that a
     * clear took place.
     */
    public static void clearStatistics() {
		complaints = new StringBuffer("emptied");
		startupReport = new StringBuffer("emptied");
	}

	/**
	 * Falls back to the default when nothing is specified and ensures a trailing separator, e.g.
	 * "/opt/dae" becomes "/opt/dae/" on Unix.
	 */
	private static String makeRoot(String specified, String defaultRoot) {
		if (specified == null)
			specified = defaultRoot;
		String slash = System.getProperty("file.separator");
		if (!specified.endsWith(slash))
			specified = specified + slash;
		return(specified);
   }

   /**
    * The dae.root property wins; otherwise the classpath decides: a path containing "releases"
    * maps to a fixed drive root, otherwise the first entry is used, split on ";" before ":". For
    * example "/opt/dae/classes:/opt/x.jar" yields "/opt/dae/classes/".
    */
   public static String getDaeFSRoot() {
      String class_path = System.getProperty("java.class.path");
      String defaultRoot = class_path;

      if (class_path.indexOf("releases") != -1)
         defaultRoot = "p:/";
	 else if (class_path.indexOf(";") != -1)
		 defaultRoot = class_path.substring(0, class_path.indexOf(";"));
	 else if (class_path.indexOf(":") != -1)
		 defaultRoot = class_path.substring(0, class_path.indexOf(":"));
	  System.out.println("EngineStartup, getDaeFSRoot, establish dae.root as: " + defaultRoot);
      return (makeRoot(System.getProperty("dae.root"), defaultRoot));
   }

   /**
    * The engines.files.root property wins over the fixed default share.
    */
   public static String getEnginesFilesRoot() {
      return (makeRoot(System.getProperty("engines.files.root"), "//files.example/engines/"));
   }

   /**
    * Only sets the static flag; the reason string is not kept.
    */
   public static void classShutdown(String why) {
	   shuttingDown = true;
   }
}
