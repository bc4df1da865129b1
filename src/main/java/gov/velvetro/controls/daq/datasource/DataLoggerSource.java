package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.DataLoggerListItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.logger.MyLjTest;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 This class describes a data logger, based on its information in the DAQ
 specs tables.
 <p>
 Primary information item is a name, which is unique.
 <p>
 Secondary is ACNET node number, which is unique.
 <p>
 Tertiary is an integer id, which is unique.
 <p>
 There are 18 lists per logger, numbered 0-17.
 A subset of the lists are locked; accordingly they may be for
 specialized purposes or for client-use. Their properties are not changed.
 Another subset of lists are open for client use. When first addressed
 by a settings reply all other fields except rate and event are set.
 <p>
 Another purpose of this class is to lookup all devices on a logger,
 and all devices for a logger list.
 */
@SuppressWarnings("unchecked")
public class DataLoggerSource extends DataSource implements Serializable, DbServer.Constants {
    /**
     * Only loggerName, loggerIpName, loggerId and nodeNumber survive serialization. Node info,
     * lists and read flags are transient and null after deserialization, and getNode is the one
     * accessor that rebuilds its field.
     */
    private static final long serialVersionUID = 1L;

	// true turns on debug output for this class
    private static transient boolean classBugs = false;

    /**
     * Becomes true at the start of the first readSpecsTable call, whether or not that read
     * succeeds.
     */
    public static transient boolean haveReadSpecs = false;
    protected static transient StringBuffer complaints = null;

    private static transient int numConstructor = 0;
    private static transient int numNoSuchNode = 0;
    private static transient int numReadNameNodeHistId = 0;
    private static transient int numReadNodeListIdRateEventButtonBuckets = 0;
    private static transient int numReadNodeListIdRateEvents = 0;
    private static transient int numReadListDevicesOneNode = 0;
    private static transient int numReadForSearch = 0;
    private static transient int numReadAnotherSearch = 0;
    private static transient int numWriteDeleteClientDevices = 0;
    private static transient int numWriteAddClientDevice = 0;
    private static transient int numReportStatistics = 0;
    private static transient Date lastClearedStatistics = null;

    // all nodes indexed by name
    private static transient TreeMap<String, DataLoggerSource> hashByName = null;

    // all nodes indexed by name(node)
    private static transient HashMap<String, DataLoggerSource> hashByNameNode = null;

    // all nodes indexed by node number
    private static transient HashMap<Integer, DataLoggerSource> hashByNode = null;

    // all nodes indexed by ip name
    private static transient TreeMap<String, DataLoggerSource> hashByIpName = null;

    private static transient int numNodes = 0;
    private static transient int highestHistoricalId = 0;

    // special use loggers
    private static transient DataLoggerSource archiveLogger = null; // "ArkIv"
    private static transient DataLoggerSource settingsLogger = null; // "Sets"
    private static transient DataLoggerSource statesLogger = null; // "State"
    private static transient DataLoggerSource eventVLogger = null; // "EventV"
    private static transient DataLoggerSource eventCLogger = null; // "EventC"

    // name of data logger table entry
    protected String loggerName = null;

    // IP name
    protected String loggerIpName = null;

    // info about logger ACNET node
    private transient AcnetNodeInfo loggerNode = null;

    // flag may host multiple loggers
    private transient boolean hostsMultipleLoggers = false;

    // data logger ACNET historical (only) id number
    private int loggerId = 0;

    // data logger ACNET node number
    private int nodeNumber = 0;

    // array of lists
    protected transient DataLoggerListItem[] loggerLists = null;

    // flags for has had its list device readout done (0-17 lists)
    private transient boolean[] gotListDevices = null;

    /**
     Initialize. Find the logger based on the name, and pull the info
     from it into this item. Error if no logger so named.
     <p>
     @param logger  name of logger
     */
    public DataLoggerSource(String logger) throws AcnetException  {
        // Fields are copied from the cached instance found by get. The list and flag arrays are
        // shared by reference, so device reads through either object show in both. A later forced
        // readSpecsTable builds fresh cached instances, and this copy keeps the old arrays.
        super(1);
        if(classBugs) {
            System.out.println("DataLoggerSource, get("+logger+")");
        }
        DataLoggerSource src = DataLoggerSource.get(logger);
        if(classBugs) {
            System.out.println("DataLoggerSource, get("+logger+"), got "+src);
        }
        this.loggerName = src.loggerName;
        this.loggerIpName = src.loggerIpName;
        this.loggerNode = src.loggerNode;
        this.loggerId = src.loggerId;
        this.nodeNumber = src.nodeNumber;
        this.loggerLists = src.loggerLists;
        this.gotListDevices = src.gotListDevices;
        this.hostsMultipleLoggers = src.hostsMultipleLoggers;
    }

    /**
     Initialize. Find the logger based on the node, and pull the info
     from it into this item. Error if no logger at the node.
     <p>
     @param node AcnetNodeInfo of a node
     */
    public DataLoggerSource(AcnetNodeInfo node) throws AcnetException  {
        // Same copy as the name constructor: the arrays are shared with the cached instance, and
        // get may trigger a full specs read.
        super(1);
        if(classBugs) {
            System.out.println("DataLoggerSource, get node("+node+")");
        }
        DataLoggerSource src = DataLoggerSource.get(node);
        if(classBugs) {
            System.out.println("DataLoggerSource, get node("+node+"), got "+src);
        }
        this.loggerName = src.loggerName;
        this.loggerIpName = src.loggerIpName;
        this.loggerNode = src.loggerNode;
        this.loggerId = src.loggerId;
        this.nodeNumber = src.nodeNumber;
        this.loggerLists = src.loggerLists;
        this.gotListDevices = src.gotListDevices;
        this.hostsMultipleLoggers = src.hostsMultipleLoggers;
    }

    /**
     Initialize. Find the logger based on the id, and pull the info
     from it into this item. Error if no logger with the id.
     <p>
     @param id id number of logger
     */
    public DataLoggerSource(int id) throws AcnetException  {
        // Same copy as the name constructor: the arrays are shared with the cached instance, and
        // get may trigger a full specs read.
        super(1);
        if(classBugs) {
            System.out.println("DataLoggerSource, get("+id+")");
        }
        DataLoggerSource src = DataLoggerSource.get(id);
        if(classBugs) {
            System.out.println("DataLoggerSource, get("+id+"), got "+src);
        }
        this.loggerName = src.loggerName;
        this.loggerIpName = src.loggerIpName;
        this.loggerNode = src.loggerNode;
        this.loggerId = src.loggerId;
        this.nodeNumber = src.nodeNumber;
        this.loggerLists = src.loggerLists;
        this.gotListDevices = src.gotListDevices;
        this.hostsMultipleLoggers = src.hostsMultipleLoggers;
    }

    /**
     Primary initialize.
     <p>
     @param loggerName  name of logger
     @param nNumber  node number of logger
     @param id id of logger
     */
    private DataLoggerSource(String loggerName, int nNumber, int id)  {
        super(1);
        // name of logger
        this.loggerName = loggerName;
        // id of logger
        this.loggerId = id;
        // node of data logger
        this.nodeNumber = nNumber;
        // make node info in case wanted
        // Not every table entry may resolve to a known node
        this.loggerNode = AcnetNodeInfo.get(this.nodeNumber);
        // Every constructed entry therefore has a non-null loggerNode. getNodeName, getNameNode
        // and the node lookups dereference it.
        if(this.loggerNode == null) {
            String err = "DataLoggerSource, no ACNET node info for nodeNumber: "+this.nodeNumber;
            System.out.println(err);
            throw new RuntimeException(err);
        }
        this.loggerIpName = AcnetNodeTables.getIpName(this.loggerNode.toString());
        this.hostsMultipleLoggers = false;
    }

    /**
     Equal if same logger name and id; other types decide for themselves.
     */
    @Override
    public boolean equals(Object x) {
        // Equality is by name and historical id only; node number and IP name are not compared.
        if(x instanceof DataLoggerSource) {
            DataLoggerSource y = (DataLoggerSource)x;
            if(y.loggerName.equals(this.loggerName) && y.loggerId == this.loggerId) {
                return true;
            } else {
                return false;
            }
        } else if(x == null) {
            return false;
        } else {
            return x.equals(this);
        }
    }

    /**
     Get the datalogger on the basis of the name
     <p>
     @param name of data logger
     @return corresponding datalogger
     @throws AcnetException No datalogger found with given name
     */
    public static DataLoggerSource get(String name) throws AcnetException {
        // Loads the specs once. On a miss the whole specs read is forced once and the lookup
        // retried, so a logger added to the table after the first load is still found. Lookups are
        // case-insensitive, e.g. ArkIv finds the key ARKIV.
        readSpecsTable(false);
        DataLoggerSource src = hashByName.get(name.trim().toUpperCase());
        if(src == null) {
            readSpecsTable(true);
            src = hashByName.get(name.trim().toUpperCase());
        }
        if(src == null) {
            throw new AcnetException("DataLoggerSource get(name) "+name+" is not a valid logger name");
        }
        return src;
    }

    /** get(name) for a special logger, or null (reported) if it cannot be found */
    private static DataLoggerSource getSpecial(String name) {
        try {
            return DataLoggerSource.get(name);
        } catch(Exception oops) {
            System.out.println("DataLoggerSource, cannot locate special logger "+name+": "+oops);
            return null;
        }
    }

    /**
     Get the datalogger list on the basis of the list id number.
     Don't complain if no list.
     @param listid list id
     @return corresponding data logger list
     */
    public DataLoggerListItem getList(int listid)  {
        readSpecsTable(false);
        // listid must be 0 to 17; other values throw ArrayIndexOutOfBoundsException. This returns
        // this instance's array entry, which belongs to an earlier read if the specs were forced
        // since.
        return loggerLists[listid];
    }

    /**
     Get the datalogger on the basis of the hashByNameNode name
     <p>
     @param name of data logger name(node)
     @return corresponding datalogger
     @throws AcnetException No datalogger found with given name
     */
    public static DataLoggerSource getByNameNode(String name) throws AcnetException {
        readSpecsTable(false);
        // There is no forced reread on a miss, unlike get(String). The key is the trimmed,
        // upper-cased getNameNode form, e.g. "AB    (XY   )" for logger AB on node XY, so callers
        // must pass the padded form.
        DataLoggerSource src = hashByNameNode.get(name.trim().toUpperCase());
        if(src == null) {
            throw new AcnetException("DataLoggerSource getByNameNode(name) "+name+" is not a valid logger name");
        }
        return src;
    }

    /**
     Get the datalogger on the basis of the trunk/node
     <p>
     @param trunk trunk number
     @param node node number
     @return corresponding datalogger
     @throws AcnetException No datalogger found at given trunk/node
     */
    public static DataLoggerSource getByNode(int trunk, int node) throws AcnetException {
        readSpecsTable(false);
        // Matches only when the combined trunk/node value equals a node number as stored in
        // lj_specs_table. There is no reread on a miss.
        DataLoggerSource src = hashByNode.get(new Integer(AcnetNodeInfo.getTrunkNode(trunk, node)));
        if(src == null) {
            throw new AcnetException("DataLoggerSource getByNode(trunk, node) "+trunk+", "+node+" is not a valid logger trunk/node");
        }
        return src;
    }

    /**
     Get the datalogger on the basis of the ACNET node
     <p>
     @param info  AcnetNodeInfo of  node
     @return corresponding datalogger
     @throws AcnetException No datalogger found on given node
     */
    public static DataLoggerSource get(AcnetNodeInfo info) throws AcnetException {
        readSpecsTable(false);
        // only one node/info per name
        DataLoggerSource src = null;
        // Linear scan in name order. If several loggers share one node, the alphabetically first
        // wins.
        for(Iterator itr=hashByName.values().iterator(); itr.hasNext(); ) {
            DataLoggerSource src_ = (DataLoggerSource)itr.next();
            if(src_.loggerNode.equals(info)) {
                src = src_;
                break;
            }
        }
        if(src == null) {
            throw new AcnetException("AcnetNodeInfo get(info) "+info+" is not a valid datalogger node");
        }
        return src;
    }

    /**
     Get the datalogger on the basis of its ID number.
     <p>
     @param id  id number of  node
     @return corresponding datalogger
     @throws AcnetException No datalogger found with given id
     */
    public static DataLoggerSource get(int id) throws AcnetException {
        readSpecsTable(false);
        // only one id per name
        DataLoggerSource src = null;
        // Linear scan in name order. If several loggers share an id, the alphabetically first
        // wins.
        for(Iterator itr=hashByName.values().iterator(); itr.hasNext(); ) {
            DataLoggerSource src_ = (DataLoggerSource)itr.next();
            if(src_.loggerId == id) {
                src = src_;
                break;
            }
        }
        if(src == null) {
            throw new AcnetException("DataLoggerSource get(id) "+id+" is not a valid data logger id");
        }
        return src;
    }

    /**
     Return a ComboBoxSearchPicker from the data in hashbyName.<p>
     Note: large number of items, so we reduce the row count viewed.
     @param addedentry if true add an entry at top
     @param entry the entry added at top
     */
    public static ComboBoxSearchPicker picker(boolean addedentry, String entry) {
        readSpecsTable(false);
        int j=0;
        int n = numNodes;
        ComboBoxSearchPicker cbsp = new ComboBoxSearchPicker();
        if(addedentry) {
            n = numNodes+1;
            j = 1;
        }
        String[] items = new String[n];
        if(addedentry) {
            items[0] = entry;
        }
        int i = 0;
        Iterator itr=hashByName.values().iterator();
        for(int k=j; k<n; k++) {
            items[k] = ((DataLoggerSource)itr.next()).getName();
            i++;
        }
        cbsp.setItems(items);
        cbsp.setMaximumRowCount(10);
        cbsp.setSelectedIndex(0);
        return cbsp;
    }

    /**
     Get the name
     <p>
     @return name
     */
    public String getName()  {
        return loggerName;
    }

    /**
     Get the IP name
     <p>
     @return IP name
     */
    public String getIpName()  {
        return loggerIpName;
    }

    /**
     Get the ACNET node
     <p>
     @return ACNET node
     */
    public AcnetNodeInfo getNode()  {
        // do lazy instantiation, in situation where calling thread
        // is constructing these
        if(loggerNode == null) {
            // loggerNode is transient, so it is null after deserialization. It is rebuilt from the
            // serialized nodeNumber, and stays null with a message if no node info exists.
            loggerNode = AcnetNodeInfo.get(nodeNumber);
            if(loggerNode == null) {
                System.out.println("DataLoggerSource, nodeInfo null, name: "+loggerName+", nodeNumber: "+nodeNumber);
            }
        }
        return loggerNode;
    }

    /**
     Get name of the ACNET node
     @return name of the ACNET node
     */
    public String getNodeName() {
        // Uses the field directly, not getNode, so loggerNode must already be set.
        return loggerNode.getName();
    }

    /**
     Get the node number
     <p>
     @return node number
     */
    public int getNodeNumber()  {
        return nodeNumber;
    }

    /**
     Get the Id
     <p>
     @return id
     */
    public int getId()  {
        return loggerId;
    }

    /**
     Return string of name and popular name for an ACNET node
      <p>
     @return name(nodename)
     */
    public String getNameNode()  {
        StringBuilder sb = new StringBuilder();
        // Pads or cuts the logger name to 6 characters and the node name to 5, e.g. ABCDEFGH on
        // node XY gives "ABCDEF(XY   )". This form is the hashByNameNode key.
        new Formatter(sb).format("%-6.6s(%-5.5s)", loggerName, loggerNode.getName());
        return sb.toString();
    }

    /**
     Read the specs table. Want to get:
     <b>
     <pre>
     name of data logger
     id of data logger
     node, list, data rate
     list name
     list event
     <p>
     Second read: devices
     name of device (in the main database)
     name of node (in the main database)
     <p>
     (Third not done here) Daq data info. The name would have been the
     primary access

     */
    public static synchronized void readSpecsTable(boolean force)  {
        haveReadSpecs = true;
        // Forcing drops the map, so everything below is rebuilt as new instances. Instances handed
        // out earlier keep their old list arrays and are no longer in any map.
        if(force) {
            hashByName = null;
        }
        // Any read that got as far as creating the maps counts as done, even if a query below
        // failed. Later unforced calls return here without retrying.
        if(hashByName != null) {
            return;
        }
        complaints = new StringBuffer();

        hashByName = new TreeMap<String, DataLoggerSource>();
        hashByNameNode = new HashMap<String, DataLoggerSource>();
        hashByNode = new HashMap<Integer, DataLoggerSource>();
        hashByIpName = new TreeMap<String, DataLoggerSource>();

        ResultSet results = null;
        String command = "select node_name, node, historic_ID"+
        " from dlowner.lj_specs_table";
        complaints.append("\r\nDataLoggerSource, readSpecsTable begin "+new Date());
        try {
            numReadNameNodeHistId++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(command);
            DataLoggerSource src = null;
            numNodes = 0;
            while(results.next()) {
                // The constructor throws if the node number has no ACNET node info. Such a row is
                // counted and skipped.
                try {
                    src =  new DataLoggerSource(results.getString(1).trim(),
                    // node
                    results.getInt(2),
                    // histId
                    results.getInt(3)
                    );
                } catch(RuntimeException noNode) {
                    numNoSuchNode++;
                    continue;
                }
                if(classBugs) {
                    System.out.println("DataLoggerSource, add "+src);
                }
                // might get into a state where no info for node number?
                if(src.loggerNode == null) {
                    numNoSuchNode++;
                    continue;
                }
                // Keys are trimmed and upper-cased, so lookups by name ignore case. A later row
                // with the same name replaces the earlier one.
                hashByName.put(src.loggerName.trim().toUpperCase(), src);
                if(classBugs) {
                    System.out.println("DataLoggerSource, hashByName "+src.loggerName.trim().toUpperCase());
                }
                // The key is the padded getNameNode form. trim only strips the outer ends, so the
                // inner padding stays part of the key.
                hashByNameNode.put(src.getNameNode().trim().toUpperCase(), src);
                // entries with the same IP name replace each other
                hashByIpName.put(src.loggerIpName, src);
                if(classBugs) {
                    System.out.println("DataLoggerSource, hashByNameNode "+src.getNameNode().trim().toUpperCase());
                }
                // Keyed by the raw node number from lj_specs_table. The list, event and device
                // passes match logger_node against these keys.
                hashByNode.put(new Integer(src.nodeNumber), src);
                if(classBugs) {
                    System.out.println("DataLoggerSource, hashByNode "+src.nodeNumber);
                }
                // highestHistoricalId is never reset, so after a forced reread it holds at least
                // the largest id ever seen. It only sizes the lookup arrays.
                if(src.loggerId > highestHistoricalId) {
                    highestHistoricalId = src.loggerId;
                }
                numNodes++;
            }
            results.close();
            complaints.append("\r\nDataLoggerSource, readSpecsTable build lookup"+new Date());
            /**
             Create a DataLoggerSource array lookup indexed by (historical) id,
             so don't have to build another hash.
             */
            DataLoggerSource[] lookup = new DataLoggerSource[highestHistoricalId+1];
            for(Iterator itr=hashByName.values().iterator(); itr.hasNext(); ) {
                src = (DataLoggerSource)itr.next();
                // Each logger gets all 18 lists up front as empty items, so the passes below only
                // fill fields. listid values in the tables must be 0 to 17.
                src.loggerLists = new DataLoggerListItem[DataLoggerDisposition.NUM_LISTS];
                src.gotListDevices = new boolean[DataLoggerDisposition.NUM_LISTS];
                for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                    src.loggerLists[i] = DataLoggerListItem.getEmptyItem(src.loggerId, i);
                    src.gotListDevices[i] = false;
                }
                lookup[src.loggerId] = src;
            }
            complaints.append("\r\nDataLoggerSource, readSpecsTable get list info"+new Date());
            /**
             Get list rate, event and positional name.
             <p>
             This is done as one execute, not a prepared statement.
             */
            String command1 =
            "select logger_node, listid, logger_rate, list_data_event," +
            " button_name, max_entries" +
            " from dlowner.lj_dlg_table";
            // Caches the last node lookup so consecutive rows for one node reuse it. Rows in any
            // order still resolve, because a change of node always looks up again. prevLoggerNode
            // and src carry over into the events pass, which stays consistent since src always
            // belongs to prevLoggerNode.
            int prevLoggerNode = -1;
            int loggerNode_;
            numReadNodeListIdRateEventButtonBuckets++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(command1);
            src = null;
            while(results.next()) {
                loggerNode_ = results.getInt(1);
                if(loggerNode_ != prevLoggerNode) {
                    src = hashByNode.get(new Integer(loggerNode_));
                    prevLoggerNode = loggerNode_;
                }
                // Rows for nodes not in the specs table are only noted in complaints.
                if(src == null) {
                    complaints.append("\r\ndlg not in hashByNode "+loggerNode_);
                } else {
                    // lookup[src.getId()] is src itself unless two loggers share an id, since
                    // lookup was filled from the same map.
                    DataLoggerListItem item = lookup[src.getId()].loggerLists[results.getInt(2)];
                    item.set(
                    results.getInt(3),
                    results.getString(4),
                    results.getString(5),
                    results.getInt(6)
                    );
                    // Names starting with FTP or SNAP both mark each list read from this table
                    // through setFTP.
                    if(src.getName().toUpperCase().trim().startsWith("FTP")) {
                        item.setFTP();
                    }
                    if(src.getName().toUpperCase().trim().startsWith("SNAP")) {
                        item.setFTP();
                    }
                }
            }

            /**
             Get list rate and full event.
             */
            complaints.append("\r\nDataLoggerSource, readSpecsTable get event info"+new Date());
            String commandEvents =
            "select logger_node, listid, logger_rate,"+
            " data_events_1, data_events_2, data_events_3,"+
            " data_events_4, data_events_5, data_events_6 "+
            " from dlowner.lj_data_events_table";
            numReadNodeListIdRateEvents++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(commandEvents);
            while(results.next()) {
                loggerNode_ = results.getInt(1);
                if(loggerNode_ != prevLoggerNode) {
                    src = hashByNode.get(new Integer(loggerNode_));
                    prevLoggerNode = loggerNode_;
                }
                if(src == null) {
                    complaints.append("\r\nevents not in hashByNode "+loggerNode_);
                } else {
                    DataLoggerListItem item = lookup[src.getId()].loggerLists[results.getInt(2)];
                    // Runs after the dlg pass, so for a list present in both tables this set call
                    // is the last to touch it.
                    item.set(
                    results.getInt(3),
                    results.getString(4),
                    results.getString(5),
                    results.getString(6),
                    results.getString(7),
                    results.getString(8),
                    results.getString(9)
                    );
                    if(classBugs) {
                        System.out.println(lookup[src.getId()].toString()+"\r\n\t"+"item: "+item.toString());
                    }
                }
            }
        } catch(Exception outer) {
            complaints.append("\r\nDataLoggerSource: readSpecsTable Query : "+outer);
            outer.printStackTrace();
        }
        // see if there are nodes that host multiple loggers
        DataLoggerSource prev = null;
        for(Iterator itr=hashByIpName.values().iterator(); itr.hasNext(); ) {
            DataLoggerSource dls = (DataLoggerSource)itr.next();
            if(prev == null) {
                prev = dls;
            } else {
                if(prev.loggerIpName.equals(dls.loggerIpName)) {
                    prev.hostsMultipleLoggers = true;
                    dls.hostsMultipleLoggers = true;
                } else {
                    prev = dls;
                }
            }
        }
        complaints.append("\r\nDataLoggerSource, readSpecsTable complete, numNodes: "+numNodes+" "+new Date());
        // The log is printed on every real read, whatever classBugs says.
        System.out.println(complaints);
    }

    /**
     Read the list devices table. This is done on a per data logger basis;
     there are many null entries that are ignored. Read all where not previously read.
     <p>
     folderData style name is "[<devicename>... < g <r_property> >..."
     <p>
     @param force read regardless
     */
    public static void readListDevices(boolean force)  {
        readListDevices(null, force, false);
    }

    /**
     Read the list devices table. This is done on a per data logger basis;
     there are many null entries that are ignored. Read all where not previously read.
     <p>
     folderData style name is "[<devicename>... < g <r_property> >..."
     <p>
     @param force read regardless
     @param wantsClient true if client lists to be read
     */
    public static void readListDevices(boolean force, boolean wantsClient)  {
        readListDevices(null, force, wantsClient);
    }

    /**
     given a device, startup the search.<p>
     Danger: this only searches for sensible datalogger nodes.
     @return a LinkedList of DataLoggerFoundLoggedDevice
     */
    public static List<DataLoggerFoundLoggedDevice> search(String device)  {
        // Special loggers are resolved once, each on its own, so a missing name leaves only its
        // own logger null. The block runs again while archiveLogger is null.
        if(archiveLogger == null) {
            archiveLogger = getSpecial("ArkIv");
            settingsLogger = getSpecial("Sets");
            statesLogger = getSpecial("State");
            eventVLogger = getSpecial("EventV");
            eventCLogger = getSpecial("EventC");
        }
        ResultSet results = null;
        // The device must have at least two characters after trimming, or the charAt(1) test below
        // throws StringIndexOutOfBoundsException before the query runs.
        String deviceName = device.trim().toUpperCase();
        // Only lists with logger_rate 1 are searched. The name is a SIMILAR TO prefix match, so
        // '_' and '%' in the device also act as wildcards.
        String command =
        "select S.node, S.historic_ID, I.logger_rate, I.button_name,"+
        " I.list_data_event, N.dnx_devname, S.node_name,"+
        " N.dsp_index, I.listid"+
        " from dlowner.lj_specs_table S, dlowner.lj_dlg_table I,"+
        " dlowner.lj_device_name_table N where"+
        " (I.logger_rate = 1) and"+
        " (I.listid = N.listid) and"+
        " (I.logger_node = N.logger_node) and"+
        " (S.node = I.logger_node) and"+
        " N.dnx_devname similar to "+
        DbServer.PQLQuote(deviceName+"%");

        // Return data: add for each combo box choice.
        LinkedList buckets = new LinkedList<DataLoggerFoundLoggedDevice>();
        // do the archive, settings and statesLists manually, faster than data base lookup
        if(archiveLogger != null) {
            buckets.add(new DataLoggerFoundLoggedDevice(
                archiveLogger.loggerNode.getTrunkNode(),
                archiveLogger.loggerName,
                archiveLogger.loggerId,
                archiveLogger.loggerLists[0].getCollectionName().toString(),
                archiveLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                deviceName,
                archiveLogger.loggerLists[0].getCollectionEvent().toTerseString()
            ));
        }
        // Fixed entries come first in this order, each only if its logger was resolved: ArkIv always,
        // Sets when the second character is '-' or '_', then State and EventV for names starting
        // with V. Database rows follow.
        if(settingsLogger != null && (deviceName.charAt(1) == '-' || deviceName.charAt(1) == '_')) {
            buckets.add(new DataLoggerFoundLoggedDevice(
                settingsLogger.loggerNode.getTrunkNode(),
                settingsLogger.loggerName,
                settingsLogger.loggerId,
                settingsLogger.loggerLists[0].getCollectionName().toString(),
                settingsLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                deviceName,
                settingsLogger.loggerLists[0].getCollectionEvent().toTerseString()
            ));
        }
        if(statesLogger != null && deviceName.charAt(0) == 'V') {
            buckets.add(new DataLoggerFoundLoggedDevice(
                statesLogger.loggerNode.getTrunkNode(),
                statesLogger.loggerName,
                statesLogger.loggerId,
                statesLogger.loggerLists[0].getCollectionName().toString(),
                statesLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                deviceName,
                statesLogger.loggerLists[0].getCollectionEvent().toTerseString()
            ));
        }
        if(eventVLogger != null && deviceName.charAt(0) == 'V') {
            buckets.add(new DataLoggerFoundLoggedDevice(
                eventVLogger.loggerNode.getTrunkNode(),
                eventVLogger.loggerName,
                eventVLogger.loggerId,
                eventVLogger.loggerLists[0].getCollectionName().toString(),
                eventVLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                deviceName,
                eventVLogger.loggerLists[0].getCollectionEvent().toTerseString()
            ));
        }
        // A failure part way returns the fixed entries plus the rows read so far, with only a
        // printed message.
        try {
            numReadForSearch++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(command);
            int node;
            int historicIt;
            int rate;
            String devName;
            while(results.next()) {
                node = results.getInt(1);
                historicIt = results.getInt(2);
                rate = results.getInt(3);
                String eventName = results.getString(4);
                String event = results.getString(5).trim();
                devName = results.getString(6).trim();
                String dataLoggerName = results.getString(7).trim();
                int index = results.getInt(8);
                int listid = results.getInt(9);
                // dsp_index reduced mod 5 picks one of the list's display event choices, e.g.
                // index 12 gives 12-(2*5)=2. A negative index gives a negative result. The get
                // call may force a full specs reread if the name is not yet known.
                String title =
                DataLoggerSource.get(dataLoggerName).loggerLists[listid].getDisplayEventChoices()[index-(index/5)*5];
                DataLoggerFoundLoggedDevice bucket =
                new DataLoggerFoundLoggedDevice(node, dataLoggerName,
                historicIt, eventName, event, devName, title);
                buckets.add(bucket);
            }
        } catch(Exception outer) {
            System.out.println("\r\nDataLoggerSource: search: "+device+", "+outer);
        }
        return buckets;
    }

    /**
     given a device, startup the search.<p>
     Pattern rules
     _  underscore match exactly one character
     % percent sign means match zero or more characters
     Also included special bracket character [ defines [<devicename>...<p>
     [ or ^ is used for specifying punch-out of a folder of the ACNET name. Can emulate this.<p>
     @param deviceName appropriate device name
     @return a LinkedList of DataLoggerFoundLoggedDevice, or null if nothing found
     */
    public static List<DataLoggerFoundLoggedDevice> yetAnotherSearch(String deviceName)  {
        String upper = deviceName.toUpperCase().trim();
        // Names shorter than three characters return null, which also keeps the charAt(1) tests in
        // range.
        if(upper.length() < 3) {
            return null;
        }
        // pat1 rewrites the input into the stored form that readListDevices builds: '^' becomes
        // '|', a second-character '-' becomes '_', and '>' becomes '[' with a closing ']' added.
        // pat2 rewrites the other way. For example, T-X>Y gives pat1 T_X[Y] and pat2 T-X>Y, and
        // both are searched.
        String pat1 = upper;
        pat1 = pat1.replace('^', '|');

        if(pat1.charAt(1) == '-') {
            pat1 = pat1.replaceFirst("-", "_");
        }
        // deal with possible [ specification
        pat1 = pat1.replace('>', '[');
        if(pat1.indexOf('[') != -1) {
            if(pat1.indexOf(']') == -1) {
                pat1 = pat1+"]";
            }
        }
        String pat2 = upper;
        pat2 = pat2.replace('|', '^');

        if(pat2.charAt(1)== '_') {
            pat2 = pat2.replaceFirst("_", "-");
        }
        // deal with possible [ specification
        pat2 = pat2.replace('[', '>');
        pat2 = pat2.replace(']', ' ');
        pat2 = pat2.trim();

        StringBuffer sb = new StringBuffer();
        // Both patterns go to SIMILAR TO, where '_', '%', '|', '[' and ']' are pattern characters,
        // not literals.
        sb.append("(N.dnx_devname similar to "+
        DbServer.PQLQuote(pat1+"%"));
        // The second pattern is only added when it differs from the first.
        if(!pat2.equals(pat1)) {
            sb.append(" or N.dnx_devname similar to "+
            DbServer.PQLQuote(pat2+"%"));
        }
        sb.append(")");
        ResultSet results = null;
        String command =
        "select S.node, S.historic_ID, I.logger_rate, I.button_name,"+
        " I.list_data_event, N.dnx_devname, S.node_name,"+
        " N.dsp_index, I.listid"+
        " from dlowner.lj_specs_table S, dlowner.lj_dlg_table I,"+
        " dlowner.lj_device_name_table N where"+
        " (I.logger_rate = 1) and"+
        " (I.listid = N.listid) and"+
        " (I.logger_node = N.logger_node) and"+
        " (S.node = I.logger_node) and "+
        sb.toString();

        // return data: add for each combo box choice.
        LinkedList buckets = null;

        if(archiveLogger == null) {
            archiveLogger = getSpecial("ArkIv");
            settingsLogger = getSpecial("Sets");
            statesLogger = getSpecial("State");
            eventVLogger = getSpecial("EventV");
            eventCLogger = getSpecial("EventC");
        }
        int node;
        DataLoggerFoundLoggedDevice bucket;
        try {
            numReadAnotherSearch++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(command);
            while(results.next()) {
                // buckets stays null when no row matches, so callers get null rather than an empty
                // list.
                if(buckets == null) {
                    buckets = new LinkedList<DataLoggerFoundLoggedDevice>();
                }
                node = results.getInt(1);
                int historicIt = results.getInt(2);
                int rate = results.getInt(3);
                String eventName = results.getString(4);
                String event = results.getString(5).trim();
                String devName = results.getString(6).trim();
                String dataLoggerName = results.getString(7).trim();
                int index = results.getInt(8);
                int listid = results.getInt(9);
                // Same mod-5 selection of the display event choice as in search.
                String title =
                DataLoggerSource.get(dataLoggerName).loggerLists[listid].getDisplayEventChoices()[index-(index/5)*5];
                System.out.println("Found "+dataLoggerName+", "+Integer.toHexString(node)+", "+historicIt+", "+
                eventName+", "+event+", "+devName+", "+sb.toString()+", rate: "+rate);
                bucket =
                new DataLoggerFoundLoggedDevice(node, dataLoggerName,
                historicIt, eventName, event, devName, title);
                buckets.add(bucket);
            }
        } catch(Exception outer) {
            System.out.println("\r\nDataLoggerSource: yetAnotherSearch: "+deviceName+", "+outer+"\r\n\t"+command);
        }
        // hard wire the ArkIv, Backup, Sets, State and EventV loggers if non-null buckets
        if(buckets != null) {
            if(settingsLogger != null && (upper.charAt(1) == '-' || upper.charAt(1) == '_')) {
                buckets.addFirst(new DataLoggerFoundLoggedDevice(
                    settingsLogger.loggerNode.getTrunkNode(),
                    settingsLogger.loggerName,
                    settingsLogger.loggerId,
                    settingsLogger.loggerLists[0].getCollectionName().toString(),
                    settingsLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                    upper,
                    settingsLogger.loggerLists[0].getCollectionEvent().toTerseString()
                ));
            }
            if(statesLogger != null && upper.charAt(0) == 'V') {
                buckets.addFirst(new DataLoggerFoundLoggedDevice(
                    statesLogger.loggerNode.getTrunkNode(),
                    statesLogger.loggerName,
                    statesLogger.loggerId,
                    statesLogger.loggerLists[0].getCollectionName().toString(),
                    statesLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                    upper,
                    statesLogger.loggerLists[0].getCollectionEvent().toTerseString()
                ));
            }
            if(eventVLogger != null && upper.charAt(0) == 'V') {
                buckets.addFirst(new DataLoggerFoundLoggedDevice(
                    eventVLogger.loggerNode.getTrunkNode(),
                    eventVLogger.loggerName,
                    eventVLogger.loggerId,
                    eventVLogger.loggerLists[0].getCollectionName().toString(),
                    eventVLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                    upper,
                    eventVLogger.loggerLists[0].getCollectionEvent().toTerseString()
                ));
            }
            // A missing Backup logger is skipped without any message.
            try {
                DataLoggerSource backLogger = DataLoggerSource.get("Backup");
                if(backLogger != null) {
                    buckets.addFirst(new DataLoggerFoundLoggedDevice(
                        backLogger.loggerNode.getTrunkNode(),
                        backLogger.loggerName,
                        backLogger.loggerId,
                        backLogger.loggerLists[0].getCollectionName().toString(),
                        backLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                        upper,
                        backLogger.loggerLists[0].getCollectionEvent().toTerseString()
                    ));
                }
            } catch(AcnetException oops) {
            }
            if(archiveLogger != null) {
                buckets.addFirst(new DataLoggerFoundLoggedDevice(
                    archiveLogger.loggerNode.getTrunkNode(),
                    archiveLogger.loggerName,
                    archiveLogger.loggerId,
                    archiveLogger.loggerLists[0].getCollectionName().toString(),
                    archiveLogger.loggerLists[0].getCollectionEvent().toTerseString(),
                    upper,
                    archiveLogger.loggerLists[0].getCollectionEvent().toTerseString()
                ));
            }
        }
        return buckets;
    }

    /**
     Read the list devices table. This is done on a per data logger basis;
     there are many null entries that are ignored. Read where not previously read.
      <p>
     <pre>
     if neither force non clients, OR force clients then do nothing
     if read any list on a node, then read all lists on the node
     if item == null or wants clients, then read all client lists
     <pre>
     Sequence number: assume that 0,1,2... come in proper order so don't need to sort
     <p>
     @param item list to be read, or null for all
     @param force read regardless
     @param wantClient true if client lists to be read
     */
    public static void readListDevices(DataLoggerListItem item, boolean force, boolean wantClient)  {
        readSpecsTable(false);
        ResultSet results = null;
        boolean readAll = false;
        String stdCmd =
        "select logger_node, listid, dsp_index, dnx_devname, dnx_active"+
        " from dlowner.lj_device_name_table";
        String command;
        if(item != null) {
            if(classBugs) {
                System.out.println("DataLoggerSource, readListDevices for "+
                " "+item+", forceRead: "+force+", wantClient: "+wantClient+
                " at "+new Date());
            }
            // leave quickly if the user doesn't want this
            if(!wantClient && item.isClientLoggingList()) {
                return;
            }
            DataLoggerSource src = item.getDataLoggerSource();
            if(src == null) {
                System.out.println("DataLoggerSource, readListDevices, no source "+item);
                return;
            }
            // Do the zone of not forced or item, not want client and read is needed
            //
            // Readout all logger lists if at least one of the lists for a logger not known.
            boolean readNeeded = false;
            if(force) {
                readNeeded = true;
            }
            if(!readNeeded) {
                // A single unread list on the node makes the whole node read again.
                for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                    if(!src.gotListDevices[i]) {
                        if(classBugs) {
                            System.out.println("DataLoggerSource, readListDevices, readNeeded "+
                            src+", list: "+i+" at "+new Date());
                        }
                        readNeeded = true;
                        break;
                    }
                }
                if(!readNeeded) {
                    // if all previously obtained, skip the read
                    return;
                }
            }
            command = stdCmd+" where logger_node = "+src.nodeNumber+" and dnx_devname != '' ";
            // to be cautious, mark entire node read
            for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                // Flags are set and lists cleared before the query runs. If the query fails, the
                // lists stay empty and are not read again without force.
                src.gotListDevices[i] = true;
                src.loggerLists[i].clear();
            }
        } else {
            if(classBugs) {
                System.out.println("DataLoggerSource, readingAll, forceRead: "+force+
                ", wantClient: "+wantClient+" at "+new Date());
            }
            // read all lists on all nodes
            readAll = true;
            // With no item, every logger's lists are read and wantClient plays no part.
            command = stdCmd+" where dnx_devname != '' ";
            // reading everything. Do so if at least 1 is missed on any logger
            if(!force) {
                boolean readNeeded = false;
                DataLoggerSource src;
                for(Iterator itr=hashByName.values().iterator(); itr.hasNext(); ) {
                    src = (DataLoggerSource)itr.next();
                    for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                        if(!src.gotListDevices[i]) {
                            readNeeded = true;
                            if(classBugs) {
                                System.out.println("DataLoggerSource, readListDevices all, readNeeded "+
                                src+", list: "+i+" at "+new Date());
                            }
                            break;
                        }
                    }
                    if(readNeeded) {
                        break;
                    }
                }
                if(!readNeeded) {
                    return;
                }
            }
        }
        // Now do the database read, building lookup by id
        DataLoggerSource[] lookup = new DataLoggerSource[highestHistoricalId+1];
        DataLoggerSource src;
        for(Iterator itr=hashByName.values().iterator(); itr.hasNext(); ) {
            src = (DataLoggerSource)itr.next();
            // For the read-all case, clearing happens only here, after the decision that a read is
            // needed.
            if(readAll) {
                for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                    src.gotListDevices[i] = true;
                    src.loggerLists[i].clear();
                }
            }
            // Same id-indexed lookup as readSpecsTable. Ids must be non-negative and no larger
            // than highestHistoricalId.
            lookup[src.getId()] = src;
        }
        int numDevices = 0;
        int numActivated = 0;
        int prevLoggerNode = -1;
        int loggerNode_;
        src = null;
        int skipped = 0;
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("\r\nDataLoggerSource, readListDevices get device info\r\n"+command+" "+new Date());
            if(classBugs) {
                System.out.println("DataLoggerSource, doing "+command+" at "+new Date());
            }
            numReadListDevicesOneNode++;
            results = null;
            results = DbServer.getDbServer("adbs").executeQuery(command);
            // Want to use the [ special character as a special character. So don't complain if finds one.
            // Special: a name beginning with blank(s) is ignored and is OK. There are many of these.
            // The non-generated "folderData" style name is "[<devicename>... < g <r_property> >..."
            String space = new String(" ");
            while(results.next()) {
                numDevices++;
                String deviceNameIn = results.getString(4).trim();
                // Names shorter than three characters after trimming are skipped and counted. This
                // also keeps the charAt(1) test below in range.
                if(deviceNameIn.length() < 3 || deviceNameIn.startsWith(space)) {
                    skipped++;
                    System.out.println("DataLoggerSource, skipping bad name "+deviceNameIn+", from nodeNumber: "+results.getInt(1));
                    continue;
                }
                // [<devicename>... < g <r_property> >..."
                // old style ACNET name begins with the character, and the g, r go frozen to that character
                deviceNameIn = deviceNameIn.replace('^', '|');
                if(deviceNameIn.charAt(1)== '-') {
                    deviceNameIn = deviceNameIn.replaceFirst("-", "_");
                }
                deviceNameIn = deviceNameIn.replace('>', '[');
                if(deviceNameIn.indexOf("[") != -1) {
                    if(deviceNameIn.indexOf("]") == -1) {
                        deviceNameIn = deviceNameIn+"]";
                    }
                }
                // Hoping that all names appear contiguously
                loggerNode_ = results.getInt(1);
                // Cached lookup across consecutive rows of one node, as in readSpecsTable.
                if(loggerNode_ != prevLoggerNode) {
                    src = hashByNode.get(new Integer(loggerNode_));
                    prevLoggerNode = loggerNode_;
                }
                // Rows whose node is not in the specs table are only logged.
                if(src == null) {
                    sb.append("\r\ndevice_name not in hashByNode "+loggerNode_);
                } else {
                    DataLoggerListItem item_ = lookup[src.getId()].loggerLists[results.getInt(2)];
                    // dnx_active counts as activated only when it is exactly 1.
                    boolean activated = results.getInt(5)==1;
                    if(activated) {
                        numActivated++;
                    }
                    // Rows are added in arrival order. The query has no ORDER BY, so dsp_index
                    // order depends on the database.
                    item_.add(results.getInt(3),          // sequence number
                    deviceNameIn,                    // name as in mcnet list file
                    activated);                      // activation state
                }
            }
        } catch(Exception outer) {
            sb.append("\r\nDataLoggerSource: readListDevices Query: "+command+" "+outer);
            outer.printStackTrace();
        }
        sb.append("\r\nDataLoggerSource, readListDevices complete, numNodes: "+numNodes+
        ", numDatabase: "+numDevices+
        ", numActive: "+numActivated+
        ", skipped: "+skipped+
        " "+new Date());
        // The summary, including any query error, is printed only when classBugs is on.
        if(classBugs) {
            System.out.println(sb);
        }
    }

    /**
     Write device_name_table.<p>
     Caller must be MyLjTest, or DataLoggerClientLoggingAssignmentInterface (create from a screen)<br>
     or a DataLoggerDisposition (a disposition).
     <p>
     @param node data logger node
     @param listid data logger list
     @param requests DeviceRequests, assumed to be id 0....n
     @param flags activation flags
     @param caller who is calling
     @throws AcnetException
     */
    public static void writeListDevices(int node, int listid, DeviceRequest[] requests, int[] flags, Object caller)
    throws AcnetException {
        // Only callers passing an instance of one of these three types may write. The check is on
        // the object passed in.
        if( !(caller instanceof MyLjTest) &&
        !(caller instanceof DataLoggerClientLoggingAssignmentInterface) &&
        !(caller instanceof DataLoggerDisposition) ) {
            throw new AcnetException("No privilege");
        }

        String errorDeviceName = "            ";
        String command;
        numWriteDeleteClientDevices++;
        // All rows for the node and list are deleted first, then one insert is made per request.
        // No rollback is issued here, so a failure part way leaves only the rows inserted so far.
        command = "delete from dlowner.lj_device_name_table where logger_node = "+node
        +" and listid = "+listid;
        try {
            DbServer.getDbServer("adbs").executeUpdate(command);
            // flags must have at least requests.length entries. dsp_index is the array position, 0
            // to n-1.
            for(int i=0; i<requests.length; i++) {
                errorDeviceName = requests[i].toString().trim();
                command = "insert into dlowner.lj_device_name_table values("+
                // logger_node
                node+","+
                // listid
                listid+","+
                // dsp_index
                i+","+
                // dnx_devname
                DbServer.PQLQuote(errorDeviceName)+","+
                // dnxraw
                DeviceNameIndex.deviceNameToIndex(requests[i].getDeviceName())+","+
                // dnx_property
                requests[i].getProperty()+","+
                // dnx_array
                requests[i].getFirstArrayIndex()+","+
                // dnx_size
                requests[i].getArraySize()+","+
                // dnx_lock
                1+","+
                // dnx_active
                flags[i]+", "+
                // modified_device
                "03378"+", "+
                // timestamp
                "CURRENT_TIMESTAMP(2)"+", "+
                // primary_device
                0+ " );";

                numWriteAddClientDevice++;
                DbServer.getDbServer("adbs").executeUpdate(command);
            }
        } catch(Exception oops) {
            // Every failure sends an alert and is rethrown wrapped. The printed command is the
            // last one attempted.
            Monitor.alertEngineMail("SQL insert fail", "client logging device insert failed");
            String err = "DataLoggerSource, writeListDevices "+oops.toString();
            System.out.println(err+"\r\nlast"+command);
            throw new AcnetException(err, oops);
        }
    }

    /**
     Return toString
     @return description
     */
    @Override
    public String toString() {
        return "DataLoggerSource: "+loggerName+", id: "+loggerId+", node: "+loggerNode+", hostsMultiple: "+hostsMultipleLoggers;
    }

    /**
     Turn debug output for this class on or off.
     @param classBugs true for debug output
     */
    public static void setClassBugs(boolean classBugs) {
        DataLoggerSource.classBugs = classBugs;
    }

    /**
     Return if debug output for this class is on.
     @return true if debug output is on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     Picker callback; looks up the chosen name(node) entry, ignoring failures.
     @param index selected index
     @param name selected name(node)
     */
    public void comboxBoxSearchPickerCallback(int index, String name) {
        try {
            getByNameNode(name);
        } catch(Exception oops) {
        }
    }

    /**
     Return iterator sorted by name
     @return iterator sorted by name
     */
    public static Iterator<DataLoggerSource> loggerNodesByName() {
        readSpecsTable(false);
        // Iterates the current map. A forced reread swaps in a new map, and an existing iterator
        // keeps walking the old one.
        return hashByName.values().iterator();
    }

    /**
     Dump details of DataLoggerSource info and statistics. Display only such flagged calls.<p>
     Use true flags for the others if want to see this.
     */
    static public String  dumpPools(boolean demoPool, boolean pool, boolean consolidateStuff,
    boolean clientLoggingPool, boolean wantClient, boolean wantClearStats,
    boolean browseStuff, boolean moreBrowseStuff) {
        StringBuffer sb = new StringBuffer();
        sb.append("DataLoggerSource[entries][details][stats]:");
        if(wantClient) {
            DataLoggerSource dls;
            readSpecsTable(false);
            for(Iterator itr=loggerNodesByName(); itr.hasNext(); ) {
                dls = (DataLoggerSource)itr.next();
                sb.append("\r\n"+dls);
                for(int i=0; i<DataLoggerDisposition.NUM_LISTS; i++) {
                    sb.append("\r\n\t"+dls.getList(i));
                    int nCol = 0;
                    if(moreBrowseStuff) {
                        for(Iterator itr2=dls.getList(i).getSortedDevices(); itr2.hasNext(); ) {
                            int col = nCol++;
                            // Devices are written five to a line, with a break before the 1st,
                            // 6th, 11th and so on.
                            if(col%5 == 0) {
                                sb.append("\r\n\t");
                            }
                            sb.append(itr2.next()+"\t");
                        }
                    }
                }
            }
        }
        if(wantClearStats) {
            // Appends the statistics report; counters are not reset here.
            sb.append(reportStatistics());
        }
        return sb.toString();
    }

    /**
     Report statistics
     */
    public static String reportStatistics() {
        // Counted before reporting, so numReportStatistics always shows.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDataLoggerSource statistics:");
        // complaints is null after clearStatistics until the next actual specs read.
        if(complaints != null) {
            sb.append("\r\n\tcomplaints: "+complaints);
        }
        if(numNoSuchNode != 0) {
            sb.append("\r\n\tnumNoSuchNode: "+numNoSuchNode);
        }
        if(numConstructor != 0) {
            sb.append("\r\n\tnumConstructor: "+numConstructor);
        }
        if(numReadNameNodeHistId != 0) {
            sb.append("\r\n\tnumReadNameNodeHistId: "+numReadNameNodeHistId);
        }
        if(numReadNodeListIdRateEventButtonBuckets != 0) {
            sb.append("\r\n\tnumReadNodeListIdRateEventButtonBuckets: "+numReadNodeListIdRateEventButtonBuckets);
        }
        if(numReadNodeListIdRateEvents != 0) {
            sb.append("\r\n\tnumReadNodeListIdRateEvents: "+numReadNodeListIdRateEvents);
        }
        if(numReadListDevicesOneNode != 0) {
            sb.append("\r\n\tnumReadListDevicesOneNode: "+numReadListDevicesOneNode);
        }
        if(numReadForSearch != 0) {
            sb.append("\r\n\tnumReadForSearch: "+numReadForSearch);
        }
        if(numReadAnotherSearch != 0) {
            sb.append("\r\n\tnumReadAnotherSearch: "+numReadAnotherSearch);
        }
        if(numWriteDeleteClientDevices != 0) {
            sb.append("\r\n\tnumWriteDeleteClientDevices: "+numWriteDeleteClientDevices);
        }
        if(numWriteAddClientDevice != 0) {
            sb.append("\r\n\tnumWriteAddClientDevice: "+numWriteAddClientDevice);
        }
        if(lastClearedStatistics != null) {
            sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
        }
        if(numReportStatistics != 0) {
            sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     Clear statistics.
     */
    public static void clearStatistics() {
        // numReportStatistics is left as is.
        lastClearedStatistics = new Date();
        complaints = null;
        numNoSuchNode = 0;
        numConstructor = 0;
        numReadNameNodeHistId = 0;
        numReadNodeListIdRateEventButtonBuckets = 0;
        numReadNodeListIdRateEvents = 0;
        numReadListDevicesOneNode = 0;
        numReadForSearch = 0;
        numReadAnotherSearch = 0;
        numWriteDeleteClientDevices = 0;
        numWriteAddClientDevice = 0;
    }

    /**
     Just have a class with two integers.
     */
    static class LoggerList {
        final int node;
        final int listId;
        /**
         Save the params.
         */
        LoggerList(int node, int listId) {
            this.node = node;
            this.listId = listId;
        }

        /**
         Return the hash code based on node number and list id.
         @return the hash code
         */
        @Override
        public int hashCode() {
            // Hash and equals both use only node and listId, so the two stay consistent for use as
            // map keys.
            return Objects.hash(node, listId);
        }

        /**
         Return equality depending on node number and list id.
         @param object object to compare with this one
         @return true if equal
         */
        @Override
        public boolean equals(Object object) {
            if(object == this) {
                return true;
            } else if(object instanceof LoggerList) {
                final LoggerList l1 = (LoggerList)object;
                LoggerList l2 = this;
                return l1.node == l2.node && l1.listId == l2.listId;
            }
            return false;
        }
    }

    /**
     Return if string is all lower case
     @return if string is all lower case.
     */
    static boolean isAllLowerCase(String str) {
        // An empty string counts as all lower case, and non-letters never fail the test.
        for(int i=0; i<str.length(); i++) {
            if(Character.isUpperCase(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        // Forces a fresh specs read, then a forced read of every list, client lists included.
        readSpecsTable(true);
        DataLoggerSource src = get("QRayT");
        System.out.println(src.loggerNode.toString());
        readListDevices(null, true, true);
        System.out.println("Done");
    }
}
